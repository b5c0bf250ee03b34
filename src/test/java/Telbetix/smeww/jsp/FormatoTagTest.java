package Telbetix.smeww.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Telbetix.webapp.WebAppRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

/**
 * La pagina di esempio della web app dei tag (webapps/smeww), avviata in Jetty come dice il README,
 * passa dalla servlet JSP: il tag formato sostituisce il tag WTX_LNKEXTFUN con il collegamento alla
 * servlet di esecuzione, con il codice letto dalle variabili web della richiesta.
 */
public class FormatoTagTest {

	@Test
	public void pageTagsRenderedThroughJspServlet() throws Exception {
		// Port 0 lets Jetty pick a free port, read back from the first connector. The relative
		// path requires the project root as working directory.
		Server vServer = WebAppRunner.start(new File("webapps/smeww"), 0, "/");
		try {
			int vPort = ((ServerConnector) vServer.getConnectors()[0]).getLocalPort();
			HttpURLConnection vConn = (HttpURLConnection) new URL("http://localhost:" + vPort + "/index.jsp?WTX_LANG=it&WTX_CODICE=A01").openConnection();
			assertEquals(200, vConn.getResponseCode());
			String vHtml;
			try (InputStream vIn = vConn.getInputStream()) {
				vHtml = new String(vIn.readAllBytes(), StandardCharsets.UTF_8);
			}
			assertTrue(vHtml, vHtml.contains("href=\"/servlet/ExtFunctionExecutionServlet?WTX_TIPO=AR&WTX_PARAMETRO=ART&WTX_CODICE=A01&"));
			// No tag may be left unexpanded in the page.
			assertTrue(vHtml, !vHtml.contains("[WTX_"));
		} finally {
			vServer.stop();
		}
	}
}
