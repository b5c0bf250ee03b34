package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Il servizio di eco del server interno, montato su Jetty come fa InternalAppServerManager, risponde
 * a una richiesta su localhost.
 */
public class EchoServletTest {

	private Server iServer;
	private int iPort;

	@Before
	public void startServer() throws Exception {
		ServletContextHandler vContext = new ServletContextHandler();
		vContext.addServlet(new ServletHolder(new EchoServlet()), "/EchoService");
		iServer = LocalServer.start(vContext);
		iPort = LocalServer.port(iServer);
	}

	@After
	public void stopServer() throws Exception {
		iServer.stop();
	}

	private String get(String aQuery) throws Exception {
		HttpURLConnection vConn = (HttpURLConnection) new URL("http://localhost:" + iPort + "/EchoService" + aQuery).openConnection();
		assertEquals(200, vConn.getResponseCode());
		try (InputStream vIn = vConn.getInputStream()) {
			return new String(vIn.readAllBytes(), Charset.defaultCharset());
		}
	}

	@Test
	public void echoesTheMessage() throws Exception {
		assertEquals("hello", get("?msg=hello"));
	}

	@Test
	public void answersEchoWithoutMessage() throws Exception {
		assertEquals("ECHO", get(""));
	}

	@Test
	public void echoesAFormPostInLatin1Once() throws Exception {
		HttpURLConnection vConn = (HttpURLConnection) new URL("http://localhost:" + iPort + "/EchoService").openConnection();
		vConn.setDoOutput(true);
		vConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
		vConn.getOutputStream().write("msg=1%2B1%3D2".getBytes("ISO-8859-1"));
		try (InputStream vIn = vConn.getInputStream()) {
			assertEquals("1+1=2", new String(vIn.readAllBytes(), Charset.defaultCharset()));
		}
	}
}
