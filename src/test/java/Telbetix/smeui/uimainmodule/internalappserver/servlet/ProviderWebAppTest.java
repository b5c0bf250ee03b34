package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uiutilities.probes.ProbesUtility;
import Telbetix.webapp.WebAppRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.HostStandIn;
import host.TestHost;

import org.eclipse.jetty.server.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * La web app del provider (webapps/provider) in Jetty contro lo stand-in host, con il net server
 * JSON: le verifiche di /ProbesService/allcheck passano dal socket JSON con la password vera della
 * configurazione, che /ProbesService/config mostra mascherata (la verifica delle code, prima che il
 * client sia server di code, risponde un errore); un messaggio IoT a /A37/CAMPO.HTTP
 * arriva al connettore HTTP della sezione.
 */
public class ProviderWebAppTest {

	@Rule
	public TemporaryFolder iTmp = new TemporaryFolder();

	@Test
	public void allCheckSignsOnWithTheRealPassword() throws Exception {
		HostStandIn vHost = TestHost.start("DEMO", "demo");
		System.setProperty("Telbetix.smec_s.net.server", "ASUP");
		// configurazione del contesto /provider gia' copiata (non e' il primo deploy)
		System.setProperty("user.home", iTmp.getRoot().getPath());
		File vConfig = new File(iTmp.getRoot(), "etc/provider/provider/configuration.properties");
		vConfig.getParentFile().mkdirs();
		Files.write(vConfig.toPath(), ("server=localhost:" + vHost.getPort() + "\nuser=DEMO\npassword=demo\nenv=0001\nserverQName=PRVT\n").getBytes(StandardCharsets.ISO_8859_1));
		// nessun server di code ancora in questa JVM: /ProbesService/queues risponde ERROR, non un 500
		assertEquals("{\"Status\":\"ERROR\",\"Text\":\"Queues Check Error\"}", ProbesUtility.checkServerQueueList());
		Server vServer = WebAppRunner.start(new File("webapps/provider"), 0, "/provider");
		try {
			String vBase = "http://localhost:" + LocalServer.port(vServer) + "/provider/ProbesService/";
			String vConfigInfo = get(vBase + "config");
			for (int i = 0; i < 60 && !vConfigInfo.contains("password"); i++) {
				Thread.sleep(500);
				vConfigInfo = get(vBase + "config");
			}
			assertTrue(vConfigInfo, vConfigInfo.contains("\"password\":\"**********\""));
			String vCheck = get(vBase + "allcheck");
			assertTrue(vCheck, vCheck.startsWith("{\"Status\":\"OK\"") && vCheck.contains("utente DEMO valido"));
			// i testi delle colonne di InfoService dal file di lingua della cartella del provider
			String vInfo = get(vBase.replace("ProbesService/", "InfoService"));
			assertTrue(vInfo, vInfo.contains("Txt=\"Informazione\""));
			// senza finestra principale CommandService esegue il G53 come evento e risponde il PDF prodotto
			String vG53 = get(vBase.replace("ProbesService/", "CommandService?codcon=_DEFAULT&hash=x&fun=") + URLEncoder.encode("F(G53;JA_00_00;XML.REA) 1(J1;PATHFILE;"
					+ new File("stubs/host/data/files/g53.xml").getAbsolutePath() + ")", "UTF-8"));
			assertTrue(vG53, vG53.matches("(?s).*<Link URL=\"[^\"]*G53_\\d+\\.pdf\"/>.*"));
			// senza app server interno il framework IoT parte lo stesso e /A37 della web app porta il messaggio al connettore
			String vIoT = "";
			for (int i = 0; i < 60 && !vIoT.startsWith("Evento"); i++) {
				Thread.sleep(500);
				HttpURLConnection vPost = (HttpURLConnection) new URL(vBase.replace("ProbesService/", "A37/CAMPO.HTTP")).openConnection();
				vPost.setDoOutput(true);
				vPost.getOutputStream().write("temperatura=21.5".getBytes(StandardCharsets.UTF_8));
				vIoT = vPost.getResponseCode() == 200 ? new String(vPost.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "" + vPost.getResponseCode();
			}
			assertEquals("Evento ricevuto per CAMPO.HTTP.HTTP: {temperatura=21.5}", vIoT);
		} finally {
			vServer.stop();
			vHost.stop();
		}
	}

	private static String get(String aUrl) throws Exception {
		try (InputStream vIn = new URL(aUrl).openStream()) {
			return new String(vIn.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
