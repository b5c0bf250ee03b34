package Telbetix.smeui.uimainmodule;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uiserverside.LoocupServerDispatcher;

import Telbetix.smeui.uimainmodule.session.SessionManager;

import host.HostStandIn;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The queue server started as --server:NAME against the stand-in host: a caller writes a request
 * on the server's host queue and reads the function's XML on the reply queue under its key.
 */
public class ServerModesTest {

	@Rule
	public TemporaryFolder iTmp = new TemporaryFolder();

	private HostStandIn iHost;
	private MainGuiFrame iFrame;

	@After
	public void tearDown() throws Exception {
		if (MainApplication.getLoocupServer() != null) {
			MainApplication.getLoocupServer().close();
		}
		if (iFrame != null) {
			iFrame.dispose();
		}
		MainApplication.ARGS = new String[0];
		MainApplication.SERVER = false;
		MainApplication.MODE = 0;
		System.clearProperty("Telbetix.smec_s.net.server");
		System.clearProperty("Telbetix.smeui.uiserverside.port");
		System.clearProperty("Telbetix.smeui.uiserverside.name");
		if (iHost != null) {
			iHost.stop();
		}
	}

	@Test(timeout = 120000)
	public void requestOnTheServerQueueGetsTheFunctionsXmlBack() throws Exception {
		File vData = iTmp.newFolder("data");
		Files.copy(new File("stubs/host/data/COL_CHG_.xml").toPath(), new File(vData, "COL_CHG_.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.write(new File(vData, "XML_SRVTEST_ECO.xml").toPath(),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><UiTelbetix><Oggetto Tipo=\"\" Parametro=\"\" Codice=\"ECO\" Testo=\"risposta dal file\"/></UiTelbetix>"
						.getBytes(StandardCharsets.UTF_8));
		Properties vSettings = new Properties();
		vSettings.setProperty("port", "0");
		vSettings.setProperty("user", "DEMO");
		vSettings.setProperty("password", "demo");
		vSettings.setProperty("data", vData.getPath());
		iHost = new HostStandIn(vSettings);
		iHost.start();

		int vNodePort;
		try (ServerSocket vFree = new ServerSocket(0)) {
			vNodePort = vFree.getLocalPort();
		}
		System.setProperty("Telbetix.smec_s.net.server", "ASUP");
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
}
