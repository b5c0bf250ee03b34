package Telbetix.webapp;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Avvia in Jetty una web application di questa build (cartella con WEB-INF/web.xml, per esempio
 * webapps/provider o webapps/smeww) con le classi e le librerie del class path corrente.
 * Uso: WebAppRunner cartella porta [contesto [cartella contesto]...]; porta 0 = una porta libera.
 * Come un contenitore, piu' web application nello stesso server (ognuna nel suo contesto)
 * condividono le classi e quindi la sessione del client: le servlet di webapps/smeww usano quella
 * che il provider (webapps/provider) ha avviato.
 */
public class WebAppRunner {

	public static void main(String[] args) throws Exception {
		// Arguments are dir port [context [dir context]...]. Example: "a 8080 /p b /s" gives a on
		// /p and b on /s; "a 8080" gives a on "/".
		File[] vDirs = new File[Math.max(1, args.length / 2)];
		String[] vContexts = new String[vDirs.length];
		for (int i = 0; i < vDirs.length; i++) {
			// la prima cartella e' seguita dalla porta, le altre dal loro contesto
			vDirs[i] = new File(args[i == 0 ? 0 : 2 * i + 1]);
			// A missing context defaults to "/".
			vContexts[i] = 2 * i + 2 < args.length ? args[2 * i + 2] : "/";
		}
		// args[1] is always the port; 0 asks for a free one.
		Server vServer = start(Integer.parseInt(args[1]), vDirs, vContexts);
		vServer.join();
	}

	/**
	 * Avvia il server su localhost e lo restituisce avviato (la porta dal suo connettore).
	 */
	public static Server start(File aWebAppDir, int aPort, String aContextPath) throws Exception {
		return start(aPort, new File[] { aWebAppDir }, new String[] { aContextPath });
	}

	/**
	 * Avvia le web application aWebAppDirs, ognuna nel suo contesto aContextPaths, nello stesso
	 * server su localhost e lo restituisce avviato.
	 */
	public static Server start(int aPort, File[] aWebAppDirs, String[] aContextPaths) throws Exception {
		Server vServer = new Server();
		ServerConnector vConnector = new ServerConnector(vServer);
		vConnector.setHost("localhost");
		vConnector.setPort(aPort);
		vServer.addConnector(vConnector);
		ContextHandlerCollection vContexts = new ContextHandlerCollection();
		for (int i = 0; i < aWebAppDirs.length; i++) {
			WebAppContext vContext = new WebAppContext(aWebAppDirs[i].getAbsolutePath(), aContextPaths[i]);
			// classi e librerie dal class path del programma, non da WEB-INF
			vContext.setParentLoaderPriority(true);
			// A web application that fails at startup makes start() throw, instead of leaving an
			// unavailable context.
			vContext.setThrowUnavailableOnStartupException(true);
			// il supporto JSP (apache-jsp) si registra come inizializzatore del contenitore
			vContext.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
			vContexts.addHandler(vContext);
		}
		// AnnotationConfiguration runs before JettyWebXmlConfiguration so container initializers,
		// such as the JSP support matched above, are found.
		Configuration.ClassList.setServerDefault(vServer).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		vServer.setHandler(vContexts);
		vServer.start();
		for (int i = 0; i < aWebAppDirs.length; i++)
			System.out.println("WebAppRunner: " + aWebAppDirs[i] + " su http://localhost:" + vConnector.getLocalPort() + aContextPaths[i]);
		return vServer;
	}
}
