package Telbetix.webapp;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Avvia in Jetty una web application di questa build (cartella con WEB-INF/web.xml, per esempio
 * webapps/provider o webapps/smeww) con le classi e le librerie del class path corrente.
 * Uso: WebAppRunner cartella porta [contesto]; porta 0 = una porta libera.
 */
public class WebAppRunner {

	public static void main(String[] args) throws Exception {
		Server vServer = start(new File(args[0]), Integer.parseInt(args[1]), args.length > 2 ? args[2] : "/");
		vServer.join();
	}

	/**
	 * Avvia il server su localhost e lo restituisce avviato (la porta dal suo connettore).
	 */
	public static Server start(File aWebAppDir, int aPort, String aContextPath) throws Exception {
		Server vServer = new Server();
		ServerConnector vConnector = new ServerConnector(vServer);
		vConnector.setHost("localhost");
		vConnector.setPort(aPort);
		vServer.addConnector(vConnector);
		WebAppContext vContext = new WebAppContext(aWebAppDir.getAbsolutePath(), aContextPath);
		// classi e librerie dal class path del programma, non da WEB-INF
		vContext.setParentLoaderPriority(true);
		vContext.setThrowUnavailableOnStartupException(true);
		// il supporto JSP (apache-jsp) si registra come inizializzatore del contenitore
		vContext.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
		Configuration.ClassList.setServerDefault(vServer).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		vServer.setHandler(vContext);
		vServer.start();
		System.out.println("WebAppRunner: " + aWebAppDir + " su http://localhost:" + vConnector.getLocalPort() + aContextPath);
		return vServer;
	}
}
