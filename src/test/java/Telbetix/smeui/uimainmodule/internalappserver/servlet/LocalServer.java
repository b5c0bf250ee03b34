package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import java.io.IOException;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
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

	/** As start, but each request seems to come from another host, as a remote caller's does. */
	public static Server startFromAnotherHost(ServletContextHandler aContext) throws Exception {
		aContext.addFilter(new FilterHolder(new Filter() {
			public void init(FilterConfig aConfig) {
			}

			public void doFilter(ServletRequest aRequest, ServletResponse aResponse, FilterChain aChain) throws IOException, ServletException {
				aChain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) aRequest) {
					@Override
					public String getRemoteAddr() {
						return "192.0.2.1";
					}
				}, aResponse);
			}

			public void destroy() {
			}
		}), "/*", EnumSet.of(DispatcherType.REQUEST));
		return start(aContext);
	}

	public static int port(Server aServer) {
		return ((ServerConnector) aServer.getConnectors()[0]).getLocalPort();
	}
}
