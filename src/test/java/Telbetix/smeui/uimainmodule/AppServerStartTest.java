package Telbetix.smeui.uimainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

/**
 * Il client avviato con --appserver e le impostazioni standalone (come dice il README) apre il
 * server https interno con il certificato di LOOCUP_SET/SPR/SSL e risponde alle funzioni.
 */
public class AppServerStartTest {

	@Test
	public void appServerAnswersFunctionsOverHttps() throws Exception {
		// HTTP_PORT is static and shared with other tests, so it is saved here and restored in
		// finally.
		int vHttpPort = MainGuiFrame.HTTP_PORT;
		MainApplication.readArguments(new String[] { "--appserver", "--settings:LOOCUP_SET/CFG/configuration.standalone.properties" });
		MainApplication.readSettings(new java.io.File(System.getProperty("user.dir"), MainApplication.SETTINGS_PATH));
		// Port 0 gives a free port. The socket is closed before the client binds it, so the port
		// is only free at that moment.
		try (ServerSocket vFree = new ServerSocket(0)) {
			MainGuiFrame.HTTP_PORT = vFree.getLocalPort();
		}
		MainGuiFrame vFrame = MainApplication.start();
		try {
			assertNotNull("avvio fallito", vFrame);
			// il server parte nel suo thread
			for (int i = 0; i < 100 && !InternalAppServerManager.getInstance().getServer().isStarted(); i++) {
				Thread.sleep(100);
			}
			String vBase = "https://localhost:" + MainGuiFrame.HTTP_PORT;
			String vFun = "fun=" + URLEncoder.encode("F(EXB;JA_00_31;STR.T64) P(VAL(hello))", "UTF-8");
			// il servizio interno calcola il Base64 dell'input
			String vXml = get(vBase + "/XMLProviderService?codcon=_DEFAULT&hash=x&" + vFun);
			// The Base64 of "hello" is "aGVsbG8=".
			assertTrue(vXml, vXml.contains("Fld=\"aGVsbG8=\""));
			// autenticazione, funzione e chiusura chiamando il proprio indirizzo https
			vXml = get(vBase + "/XMLStatelessService?usr=U&pwd=P&env=E&" + vFun);
			assertTrue(vXml, vXml.contains("Fld=\"aGVsbG8=\""));
			// la griglia si apre nella finestra principale e la richiesta ha risposta
			vXml = get(vBase + "/CommandService?codcon=_DEFAULT&hash=x&" + vFun);
			assertTrue(vXml, vXml.contains("<Messaggio") && vXml.contains("JA_00_31"));
			// una risposta con messaggi torna nell'xml senza attendere l'utente nella finestra principale
			File vMsgFile = File.createTempFile("msg", ".xml");
			vMsgFile.deleteOnExit();
			Files.write(vMsgFile.toPath(), ("<UiTelbetix><Service Funzione=\"F(EXB;X;Y)\"/><Messaggi>"
					+ "<Messaggio Testo=\"messaggio della risposta\" Livello=\"50\" Tipo=\"INFO\"/></Messaggi></UiTelbetix>").getBytes("UTF-8"));
			// The message file's path goes inside the function, and the whole function is
			// URL-encoded as the fun parameter.
			vXml = get(vBase + "/XMLService?codcon=_DEFAULT&hash=x&fun="
					+ URLEncoder.encode("F(EXB;JA_00_00;XML.REA) 1(J1;PATHFILE;" + vMsgFile.getPath() + ")", "UTF-8"));
			assertTrue(vXml, vXml.contains("messaggio della risposta"));
		} finally {
			InternalAppServerManager.getInstance().stopServer();
			// The --appserver argument above left static state, which is reset for the tests that
			// run after this one in the same JVM.
			MainApplication.START_APP_SERVER = false;
			MainGuiFrame.HTTP_PORT = vHttpPort;
			if (vFrame != null) {
				vFrame.dispose();
			}
		}
	}

	/** GET che accetta il certificato self-signed del provider */
	private static String get(String aUrl) throws Exception {
		// Every certificate chain and host name is accepted, so the self-signed certificate on
		// localhost does not fail the handshake.
		SSLContext vSsl = SSLContext.getInstance("TLS");
		vSsl.init(null, new TrustManager[] { new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
			public void checkClientTrusted(X509Certificate[] c, String a) { }
			public void checkServerTrusted(X509Certificate[] c, String a) { }
		} }, null);
		HttpsURLConnection vConn = (HttpsURLConnection) new URL(aUrl).openConnection();
		vConn.setSSLSocketFactory(vSsl.getSocketFactory());
		vConn.setHostnameVerifier((h, s) -> true);
		vConn.setReadTimeout(30000);
		// The URL is the assertion message, so a failure names the request that failed.
		assertEquals(aUrl, 200, vConn.getResponseCode());
		try (InputStream vIn = vConn.getInputStream()) {
			// The body is decoded with the platform charset. The checks only look for ASCII
			// substrings.
			return new String(vIn.readAllBytes(), Charset.defaultCharset());
		}
	}
}
