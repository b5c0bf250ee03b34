package Telbetix.smeui.uimainmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import host.HostStandIn;
import host.TestHost;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JA_00_55 e JA_00_57 contro una seconda istanza del programma avviata come dice il README (server
 * con app server sulla sua porta, stesso host): il client scarica un file di PROVIDER_PATHS e legge
 * un log della seconda istanza con una sua funzione.
 */
public class SecondAppServerTest {

	@Rule
	public TemporaryFolder iTmp = new TemporaryFolder();

	@Test(timeout = 240000)
	public void resourceAndLogAreReadFromASecondAppServer() throws Exception {
		HostStandIn vHost = TestHost.start("DEMO", "demo");
		String vSettings = "server=localhost:" + vHost.getPort() + "\nuser=DEMO\npassword=demo\nenv=\nxmlini=\n";
		File vFirst = iTmp.newFile(), vSecond = iTmp.newFile(), vHome = iTmp.newFolder();
		Files.write(vFirst.toPath(), vSettings.getBytes(StandardCharsets.ISO_8859_1));
		String vUrl = "https://localhost:" + freePort();
		Files.write(vSecond.toPath(), (vSettings + "httpPort=" + vUrl.substring(vUrl.lastIndexOf(':') + 1) + "\n").getBytes(StandardCharsets.ISO_8859_1));
		// A JVM of its own with user.home at vHome, so its session logs are written under vHome,
		// and a node port of its own.
		Process vServer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + vHome, "-DTelbetix.smec_s.net.server=ASUP", "-DTelbetix.smeui.uiserverside.port=" + freePort(),
				MainApplication.class.getName(), "--server:PRVT", "--appserver", "--settings:" + vSecond).redirectErrorStream(true).redirectOutput(iTmp.newFile()).start();
		MainGuiFrame vFrame = null;
		try {
			// Set before start so this instance uses the ASUP net server too.
			System.setProperty("Telbetix.smec_s.net.server", "ASUP");
			MainApplication.readArguments(new String[0]);
			MainApplication.readSettings(vFirst);
			vFrame = MainApplication.start();
			String vXml = "";
			// the second instance answers once started: until then the resource is not reached
			for (int i = 0; i < 90 && !vXml.contains("PATHFILE"); i++, Thread.sleep(1000))
				vXml = run("F(TRE;JA_00_55;GET) 2(J9;FIL;telbetix;" + vUrl + ";stubs/host/data/files/testo.txt)");
			// The Codice of the PATHFILE object is the path of the downloaded copy.
			String vFile = vXml.replaceAll("(?s).*Parametro=\"PATHFILE\" Codice=\"([^\"]*)\".*", "$1");
			assertArrayEquals(vXml, Files.readAllBytes(new File("stubs/host/data/files/testo.txt").toPath()), Files.readAllBytes(new File(vFile).toPath()));
			// a session log of the second instance (its own home), read there by JA_00_39
			File[] vLogs = new File(vHome, ".Loocup/LOG").listFiles((d, n) -> n.endsWith("_loses.log"));
			vXml = run("F(EXB;JA_00_57;FUN.RMT) INPUT(PRVURL(" + vUrl + ") FUN(F(EXB;JA_00_39;FIL.REA) 1(J1;PATHFILE;" + vLogs[0] + ")))");
			assertTrue(vXml, vXml.contains("SES_INI") && vXml.contains("Try connection"));
		} finally {
			if (vFrame != null)
				vFrame.dispose();
			SessionManager.getInstance().closeTransaction();
			// Waits up to 10 s for the second instance to end before the host it uses stops.
			vServer.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
			vHost.stop();
		}
	}

	private static String run(String aFun) {
		return UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(aFun), true);
	}

	/**
	 * The port is free when asked; the socket closes on return, so it is only likely to be free
	 * when used.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket vFree = new ServerSocket(0)) {
			return vFree.getLocalPort();
		}
	}
}
