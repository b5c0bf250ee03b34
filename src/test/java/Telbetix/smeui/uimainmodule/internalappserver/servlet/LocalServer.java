package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Jetty on localhost and a free port, serving the servlets of aContext at the root, as the tests
 * mount the internal server's services.
 */
public final class LocalServer {

	private LocalServer() {
	}

	public static Server start(ServletContextHandler aContext) throws Exception {
		Server vServer = new Server();
		ServerConnector vConnector = new ServerConnector(vServer);
		vConnector.setHost("localhost");
		vConnector.setPort(0);
		vServer.addConnector(vConnector);
		aContext.setContextPath("/");
		vServer.setHandler(aContext);
		vServer.start();
		return vServer;
	}

	public static int port(Server aServer) {
		return ((ServerConnector) aServer.getConnectors()[0]).getLocalPort();
	}
}
