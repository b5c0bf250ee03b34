package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import host.HostStandIn;
import host.TestHost;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Il servizio di autenticazione, montato su Jetty come fa InternalAppServerManager, apre la sessione
 * e restituisce quanto i client (A39Client, XMLStatelessServlet) leggono per firmare le richieste.
 */
public class AuthenticateServletTest {

	private Server iServer;

	@Before
	public void setUp() throws Exception {
		ServletContextHandler vContext = new ServletContextHandler();
		vContext.addServlet(new ServletHolder(new AuthenticateServlet()), "/AuthenticateService");
		iServer = LocalServer.start(vContext);
	}

	@After
	public void tearDown() throws Exception {
		iServer.stop();
	}

	@Test
	public void answersConnectionCodeAndProviderTime() throws Exception {
		// senza host: rete stand-alone, come all'avvio senza credenziali
		boolean vStandalone = MainApplication.STANDALONE, vNoQueue = MainApplication.NO_SERVER_QUEUE;
		MainApplication.STANDALONE = true;
		MainApplication.NO_SERVER_QUEUE = true;
		try {
			long t0 = System.currentTimeMillis();
			HttpURLConnection vConn = (HttpURLConnection) new URL("http://localhost:" + LocalServer.port(iServer)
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
			MainApplication.STANDALONE = vStandalone;
			MainApplication.NO_SERVER_QUEUE = vNoQueue;
		}
	}

	/** Con la finestra del client (non in modalita' server) una password errata risponde 403 con il rifiuto dell'host, senza chiedere a nessuno. */
	@Test
	public void wrongPasswordAnswersForbiddenWithoutPrompt() throws Exception {
		HostStandIn vHost = TestHost.start("DEMO", "demo");
		System.setProperty("Telbetix.smec_s.net.server", "ASUP");
		try {
			HttpURLConnection vConn = (HttpURLConnection) new URL("http://localhost:" + LocalServer.port(iServer)
					+ "/AuthenticateService?usr=DEMO&pwd=errata&server=localhost:" + vHost.getPort()).openConnection();
			vConn.setReadTimeout(30000);
			assertEquals(403, vConn.getResponseCode());
			assertTrue(new String(vConn.getErrorStream().readAllBytes(), "ISO-8859-1").contains("Utente o password non validi"));
		} finally {
			System.clearProperty("Telbetix.smec_s.net.server");
			vHost.stop();
		}
	}
}
