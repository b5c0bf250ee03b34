package Telbetix.smeww.servlets;

import static org.junit.Assert.assertTrue;

import Telbetix.webapp.WebAppRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.HostStandIn;
import host.TestHost;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Le web app dei tag (webapps/smeww) e del provider nello stesso server, come dice il README: il
 * tag WTX_ESEFUN e la servlet di esecuzione leggono la funzione FU G1 SCHEDA dallo stand-in host
 * con la sessione del client avviato dal provider; la form del tag controlla ed esegue la funzione.
 */
public class FunctionServletsTest {

	@Rule
	public TemporaryFolder iTmp = new TemporaryFolder();

	@Test(timeout = 240000)
	public void esefunTagAndServletShowTheFunctionFromTheHost() throws Exception {
		HostStandIn vHost = TestHost.start("DEMO", "demo");
		// Both properties stay set for the rest of the JVM. user.home points at the temporary
		// folder, and the configuration below is written under it.
		System.setProperty("Telbetix.smec_s.net.server", "ASUP");
		System.setProperty("user.home", iTmp.getRoot().getPath());
		File vConfig = new File(iTmp.getRoot(), "etc/provider/provider/configuration.properties");
		vConfig.getParentFile().mkdirs();
		Files.write(vConfig.toPath(), ("server=localhost:" + vHost.getPort() + "\nuser=DEMO\npassword=demo\nenv=0001\nserverQName=PRVW\n").getBytes(StandardCharsets.ISO_8859_1));
		Server vServer = WebAppRunner.start(0, new File[] { new File("webapps/provider"), new File("webapps/smeww") }, new String[] { "/provider", "/" });
		try {
			String vBase = "http://localhost:" + ((ServerConnector) vServer.getConnectors()[0]).getLocalPort();
			String vHtml = "", vCookie = null;
			// la pagina risponde quando il provider ha avviato il client (prima: errore 500)
			for (int i = 0; i < 60 && !vHtml.contains("<td>Magazzino</td>"); i++, Thread.sleep(1000)) {
				HttpURLConnection vPage = (HttpURLConnection) new URL(vBase + "/funzione.jsp?WTX_LANG=it&WTX_CODICE=A01").openConnection();
				// Only the first name=value pair of the cookie is kept. A response without
				// Set-Cookie throws NullPointerException here.
				vCookie = vPage.getHeaderField("Set-Cookie").split(";")[0];
				try (InputStream vIn = vPage.getResponseCode() == 200 ? vPage.getInputStream() : vPage.getErrorStream()) {
					vHtml = new String(vIn.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
			// il campo di input della funzione, dal suo file dati
			assertTrue(vHtml, vHtml.contains("<td>Magazzino</td>"));
			HttpURLConnection vRun = (HttpURLConnection) new URL(vBase
					+ "/servlet/EseFunctionExecutionServlet?WTX_TIPO=AR&WTX_PARAMETRO=ART&WTX_GRUPPO=G1&WTX_CODAZIONE=SCHEDA&WTX_RESULTPAGE=/risultato.jsp").openConnection();
			// Redirects are not followed, so the Location header can be checked.
			vRun.setInstanceFollowRedirects(false);
			vRun.setRequestProperty("Cookie", vCookie);
			String vLocation = vRun.getHeaderField("Location");
			// la prima riga della funzione nei campi di output
			assertTrue(vLocation, vLocation != null && vLocation.endsWith("/risultato.jsp?WTX_OUTPUT0=Vite+M6&WTX_OUTPUT1=MG1&WTX_OUTPUT2=120&"));
			// la form del tag inviata alla sua servlet: la prima riga nella pagina di risultato
			Matcher vField = Pattern.compile("name=\"(WTX_[A-Z]+)\" value=\"([^\"]*)\"").matcher(vHtml);
			String vForm = "WTX_QSTRISPOSTA0=MG1";
			while (vField.find())
				vForm += "&" + vField.group(1) + "=" + URLEncoder.encode(vField.group(2), StandardCharsets.UTF_8);
			// The leading greedy .* makes this take the action of the last form on the page.
			String vAction = vBase + vHtml.replaceAll("(?s).*<form [^>]*action=\"([^\"]*)\".*", "$1");
			vLocation = post(vAction, vCookie, vForm).getHeaderField("Location");
			assertTrue(vLocation, vLocation != null && vLocation.endsWith("/risultato.jsp?WTX_OUTPUT0=Vite+M6&WTX_OUTPUT1=MG1&WTX_OUTPUT2=120&"));
			// una funzione che il VER respinge: di nuovo la form, con il messaggio dell'host
			vLocation = post(vAction, vCookie, vForm.replace("WTX_CODICEFUNZIONE=SCHEDA", "WTX_CODICEFUNZIONE=NOFUN")).getHeaderField("Location");
			HttpURLConnection vPage = (HttpURLConnection) new URL(vLocation).openConnection();
			vPage.setRequestProperty("Cookie", vCookie);
			try (InputStream vIn = vPage.getInputStream()) {
				vHtml = new String(vIn.readAllBytes(), StandardCharsets.UTF_8);
			}
			// &#39; is the HTML-escaped apostrophe.
			assertTrue(vHtml, vHtml.contains("<H4>La funzione FU G1 NOFUN non e&#39; eseguita da questo host</H4>"));
			// la pagina iniziale di una sessione nuova chiede la lingua; poi il suo collegamento porta alla scheda
			vPage = (HttpURLConnection) new URL(vBase + "/?WTX_CODICE=A01").openConnection();
			vCookie = vPage.getHeaderField("Set-Cookie").split(";")[0];
			vHtml = new String(vPage.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(vHtml, vHtml.contains("<a href=\"/?WTX_CODICE=A01&amp;WTX_LANG=it\">"));
			vHtml = get(vBase + "/?WTX_CODICE=A01&WTX_LANG=it", vCookie);
			// The greedy regex follows the last link on the page.
			vHtml = get(vBase + vHtml.replaceAll("(?s).*<a href=\"([^\"]*)\".*", "$1"), vCookie);
			assertTrue(vHtml, vHtml.contains("name=\"WTX_INPUT0\" value=\"MG1\""));
		} finally {
			// The web apps stop before the host they talk to.
			vServer.stop();
			vHost.stop();
		}
	}

	private static String get(String aUrl, String aCookie) throws Exception {
		HttpURLConnection vGet = (HttpURLConnection) new URL(aUrl).openConnection();
		vGet.setRequestProperty("Cookie", aCookie);
		try (InputStream vIn = vGet.getInputStream()) {
			return new String(vIn.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static HttpURLConnection post(String aUrl, String aCookie, String aBody) throws Exception {
		HttpURLConnection vPost = (HttpURLConnection) new URL(aUrl).openConnection();
		// setDoOutput makes this a POST. The request is sent when the caller reads the response,
		// for example with getHeaderField.
		vPost.setInstanceFollowRedirects(false);
		vPost.setRequestProperty("Cookie", aCookie);
		vPost.setDoOutput(true);
		vPost.getOutputStream().write(aBody.getBytes(StandardCharsets.UTF_8));
		return vPost;
	}
}
