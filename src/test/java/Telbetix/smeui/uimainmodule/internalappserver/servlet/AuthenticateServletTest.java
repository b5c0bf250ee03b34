package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * Il servizio di autenticazione, montato su Jetty come fa InternalAppServerManager, apre la sessione
 * e restituisce quanto i client (A39Client, XMLStatelessServlet) leggono per firmare le richieste.
 */
public class AuthenticateServletTest {

	@Test
	public void answersConnectionCodeAndProviderTime() throws Exception {
		// senza host: rete stand-alone, come all'avvio senza credenziali
		boolean vStandalone = MainApplication.STANDALONE, vNoQueue = MainApplication.NO_SERVER_QUEUE;
		MainApplication.STANDALONE = true;
		MainApplication.NO_SERVER_QUEUE = true;
		Server vServer = new Server();
		ServerConnector vConnector = new ServerConnector(vServer);
		vConnector.setHost("localhost");
		vConnector.setPort(0);
		vServer.addConnector(vConnector);
		ServletContextHandler vContext = new ServletContextHandler();
		vContext.setContextPath("/");
		vContext.addServlet(new ServletHolder(new AuthenticateServlet()), "/AuthenticateService");
		vServer.setHandler(vContext);
		vServer.start();
		try {
			long t0 = System.currentTimeMillis();
			HttpURLConnection vConn = (HttpURLConnection) new URL("http://localhost:" + vConnector.getLocalPort()
					+ "/AuthenticateService?usr=USR&pwd=PWD&env=01&server=localhost").openConnection();
			assertEquals(200, vConn.getResponseCode());
			String vXml;
			try (InputStream vIn = vConn.getInputStream()) {
				vXml = new String(vIn.readAllBytes(), Charset.defaultCharset());
			}
			Document vDoc = DocumentHelper.parseText(vXml);
			Element vOggetto = vDoc.getRootElement().element("Oggetto");
			assertNotNull(SessionManager.getInstance().getSession(vOggetto.attributeValue("Codice")));
			long vProviderTime = Long.parseLong(vOggetto.attributeValue("ProviderTime"));
			assertTrue(vProviderTime >= t0 && vProviderTime <= System.currentTimeMillis());
		} finally {
			vServer.stop();
			MainApplication.STANDALONE = vStandalone;
			MainApplication.NO_SERVER_QUEUE = vNoQueue;
		}
	}
}
