package Telbetix.smeui.uimainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Telbetix.smec_s.utility.HTTPSRequester;
import Telbetix.smeui.iotspi.SPIIoTFrameworkManager;
import Telbetix.smeui.loa38.UILOA38FrameworkManager;
import Telbetix.smeui.loa39.UILOA39FrameworkManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiserverside.LoocupServerDispatcher;
import Telbetix.smeui.wscspi.SPIWsCFrameworkManager;

import com.sun.net.httpserver.HttpServer;

import host.HostStandIn;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server modes started as the program starts them (MainApplication), against the stand-in host
 * started by the test on a free port.
 */
public class ServerModesTest {

	@Rule
	public TemporaryFolder iTmp = new TemporaryFolder();

	private HostStandIn iHost;
	private MainGuiFrame iFrame;
	private HttpServer iEndpoint;

	@After
	public void tearDown() throws Exception {
		if (MainApplication.getLoocupServer() != null) {
			MainApplication.getLoocupServer().close();
		}
		SessionManager.getInstance().closeListener_Server_A37_A38_A39();
		if (InternalAppServerManager.getInstance().isActive()) {
			InternalAppServerManager.getInstance().stopServer();
		}
		if (iFrame != null) {
			iFrame.dispose();
		}
		MainApplication.ARGS = new String[0];
		MainApplication.SERVER = false;
		MainApplication.SERVICE = false;
		MainApplication.START_APP_SERVER = false;
		MainApplication.SERVICE_NAME = "";
		MainApplication.MODE = 0;
		System.clearProperty("Telbetix.smec_s.net.server");
		System.clearProperty("Telbetix.smeui.uiserverside.port");
		System.clearProperty("Telbetix.smeui.uiserverside.name");
		if (iHost != null) {
			iHost.stop();
		}
		if (iEndpoint != null) {
			iEndpoint.stop(0);
		}
	}

	/**
	 * --server:NAME: a caller writes a request on the server's host queue (ESTC+NAME) and reads the
	 * function's XML on the reply queue (ECTS+NAME) under its key.
	 */
	@Test(timeout = 120000)
	public void requestOnTheServerQueueGetsTheFunctionsXmlBack() throws Exception {
		File vData = iTmp.newFolder("data");
		Files.copy(new File("stubs/host/data/COL_CHG_.xml").toPath(), new File(vData, "COL_CHG_.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.write(new File(vData, "XML_SRVTEST_ECO.xml").toPath(),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><UiTelbetix><Oggetto Tipo=\"\" Parametro=\"\" Codice=\"ECO\" Testo=\"risposta dal file\"/></UiTelbetix>"
						.getBytes(StandardCharsets.UTF_8));
		startHost(vData);

		int vNodePort;
		try (ServerSocket vFree = new ServerSocket(0)) {
			vNodePort = vFree.getLocalPort();
		}
		System.setProperty("Telbetix.smeui.uiserverside.port", String.valueOf(vNodePort));
		MainApplication.ARGS = new String[] { "localhost:" + iHost.getPort(), "DEMO", "demo", "--server:QTEST" };
		MainApplication.readArguments(MainApplication.ARGS);
		MainApplication.readSettings(new File(MainApplication.SETTINGS_FILE));
		iFrame = MainApplication.start();
		assertNotNull("avvio del server fallito", iFrame);
		assertNotNull(MainApplication.getLoocupServer());
		// il server attende un minuto prima di leggere la coda: l'attesa si interrompe
		for (Thread vThread : Thread.getAllStackTraces().keySet()) {
			if ("UILoocupServer".equals(vThread.getName())) {
				vThread.interrupt();
			}
		}

		UIFunInputStructure vFun = UIFunInputStructure.getFunInputStructure("F(XML;SRVTEST;ECO) 1(;;ABC)");
		vFun.setClient("SERVER.QTEST");
		SessionManager.getInstance().openTransaction(SessionManager.getInstance().getDefaultSessionID());
		String vAnswer;
		try {
			vAnswer = new LoocupServerDispatcher().sendCommand(vFun, 30);
		} finally {
			SessionManager.getInstance().closeTransaction();
		}
		assertTrue(vAnswer, vAnswer.contains("risposta dal file"));
	}

	/**
	 * --service:NAME --appserver: the frameworks start headless with the networks of the host's data
	 * files; a web-service connector call goes out to a local endpoint and back, and a public
	 * function answers through /A39Service.
	 */
	@Test(timeout = 120000)
	public void serviceStartsTheFrameworksWithTheHostsNetworks() throws Exception {
		iEndpoint = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		iEndpoint.createContext("/", aExchange -> {
			byte[] vBody = ("eco " + aExchange.getRequestURI().getPath() + " " + aExchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
			aExchange.sendResponseHeaders(200, vBody.length);
			aExchange.getResponseBody().write(vBody);
			aExchange.close();
		});
		iEndpoint.start();
		File vData = iTmp.newFolder("data");
		for (File vFile : new File("stubs/host/data").listFiles()) {
			if (vFile.isFile()) {
				String vText = new String(Files.readAllBytes(vFile.toPath()), StandardCharsets.UTF_8);
				vText = vText.replace("http://localhost:8973/", "http://localhost:" + iEndpoint.getAddress().getPort() + "/");
				Files.write(new File(vData, vFile.getName()).toPath(), vText.getBytes(StandardCharsets.UTF_8));
			}
		}
		startHost(vData);
		try (ServerSocket vFree = new ServerSocket(0)) {
			MainGuiFrame.HTTP_PORT = vFree.getLocalPort();
		}
		MainApplication.ARGS = new String[] { "localhost:" + iHost.getPort(), "DEMO", "demo", "--service:SVCTEST", "--appserver" };
		MainApplication.readArguments(MainApplication.ARGS);
		MainApplication.readSettings(new File(MainApplication.SETTINGS_FILE));
		iFrame = MainApplication.start();
		assertNotNull("avvio del servizio fallito", iFrame);

		assertEquals(Collections.singleton("CAMPO"), SPIIoTFrameworkManager.getInstance().getFramework().getNetworkMap().keySet());
		assertEquals(Collections.singleton("WEB"), UILOA38FrameworkManager.getInstance().getFramework().getNetworkMap().keySet());
		assertEquals(Collections.singleton("WEB"), SPIWsCFrameworkManager.getInstance().getFramework().getNetworkMap().keySet());
		assertEquals(Collections.singleton("PUB"), UILOA39FrameworkManager.getInstance().getFramework().getNetworkMap().keySet());

		String vCall;
		SessionManager.getInstance().openTransaction(SessionManager.getInstance().getDefaultSessionID());
		try {
			vCall = UIXmlProvider.readXml(UIFunInputStructure.getFunInputStructure(
					"F(EXB;JA_00_52;SND.OUT) 1(;;WEB) 2(;;WEB.ECO) 3(;;WEB.ECO.ECO) 4(;;saluto) INPUT(MSGOUT(testo(ciao)))"));
		} finally {
			SessionManager.getInstance().closeTransaction();
		}
		assertTrue(vCall, vCall.contains("Fld=\"*OK|200|eco /saluto testo=ciao\""));

		String vPublic = HTTPSRequester.get("https://localhost:" + MainGuiFrame.HTTP_PORT + "/A39Service",
				"codcon=_DEFAULT&hash=x&fun=" + URLEncoder.encode("F(EXB;JA_00_54;NTW.LST)", "UTF-8"));
		assertTrue(vPublic, vPublic.contains("Fld=\"LOA39_PUB|PUB|Funzioni pubbliche\""));
	}

	private void startHost(File aData) throws Exception {
		Properties vSettings = new Properties();
		vSettings.setProperty("port", "0");
		vSettings.setProperty("user", "DEMO");
		vSettings.setProperty("password", "demo");
		vSettings.setProperty("data", aData.getPath());
		iHost = new HostStandIn(vSettings);
		iHost.start();
		System.setProperty("Telbetix.smec_s.net.server", "ASUP");
	}
}
