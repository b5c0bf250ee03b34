package Telbetix.smeww.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Telbetix.webapp.WebAppRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.HostStandIn;
import host.TestHost;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * La pagina di esempio della web app dei tag (webapps/smeww), avviata in Jetty come dice il README,
 * passa dalla servlet JSP: il tag formato sostituisce il tag WTX_LNKEXTFUN con il collegamento alla
 * servlet di esecuzione, con il codice letto dalle variabili web della richiesta.
 */
public class FormatoTagTest {

	@Rule
	public TemporaryFolder iTmp = new TemporaryFolder();

	@Test
	public void pageTagsRenderedThroughJspServlet() throws Exception {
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
			assertTrue(vHtml, !vHtml.contains("[WTX_"));
		} finally {
			vServer.stop();
		}
	}

	/**
	 * Il tag WTX_DSPOBJLST legge il formato di cella dal CONTROLLO_PATH del sito (/controllo/) nella
	 * cartella della web app, con la sessione del client avviato dal provider (come in FunctionServletsTest):
	 * lo stand-in host non ha oggetti, quindi la lista e' vuota e il tag non lascia errori.
	 */
	@Test(timeout = 240000)
	public void listCellFormatReadFromWebAppFolder() throws Exception {
		HostStandIn vHost = TestHost.start("DEMO", "demo");
		System.setProperty("Telbetix.smec_s.net.server", "ASUP");
		System.setProperty("user.home", iTmp.getRoot().getPath());
		File vConfig = new File(iTmp.getRoot(), "etc/provider/provider/configuration.properties");
		vConfig.getParentFile().mkdirs();
		Files.write(vConfig.toPath(), ("server=localhost:" + vHost.getPort() + "\nuser=DEMO\npassword=demo\nenv=0001\nserverQName=PRVL\n").getBytes(StandardCharsets.ISO_8859_1));
		File vApp = iTmp.newFolder("smeww");
		FileUtils.copyDirectory(new File("webapps/smeww"), vApp);
		Files.write(new File(vApp, "lista.jsp").toPath(), "<%@ taglib uri=\"/smeww\" prefix=\"wtx\" %><wtx:formato>[WTX_DSPOBJLST WTX_TIPO=AR]</wtx:formato>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(vApp, "controllo/listaricerca01.txt").toPath(), "<b>cella</b>".getBytes(StandardCharsets.UTF_8));
		Server vServer = WebAppRunner.start(0, new File[] { new File("webapps/provider"), vApp }, new String[] { "/provider", "/" });
		try {
			int vPort = ((ServerConnector) vServer.getConnectors()[0]).getLocalPort();
			String vHtml = null;
			// la pagina risponde quando il provider ha avviato il client (prima: errore 500)
			for (int i = 0; i < 60 && vHtml == null; i++, Thread.sleep(1000)) {
				HttpURLConnection vConn = (HttpURLConnection) new URL("http://localhost:" + vPort + "/lista.jsp?WTX_LANG=it").openConnection();
				if (vConn.getResponseCode() == 200)
					try (InputStream vIn = vConn.getInputStream()) {
						vHtml = new String(vIn.readAllBytes(), StandardCharsets.UTF_8);
					}
			}
			assertEquals("", vHtml.trim());
		} finally {
			vServer.stop();
			vHost.stop();
		}
	}
}
