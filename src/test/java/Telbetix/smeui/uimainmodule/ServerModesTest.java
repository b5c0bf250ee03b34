package Telbetix.smeui.uimainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Telbetix.smec_s.net.asup.JsonAsupNetServer;
import Telbetix.smec_s.utility.HTTPSRequester;
import Telbetix.smeui.iotspi.SPIIoTFramework;
import Telbetix.smeui.iotspi.SPIIoTFrameworkManager;
import Telbetix.smeui.loa38.UILOA38FrameworkManager;
import Telbetix.smeui.loa39.UILOA39FrameworkManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiserverside.LoocupServerDispatcher;
import Telbetix.smeui.uiserverside.UIServerRequest;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uiserverside.nodes.NodeMessage;
import Telbetix.smeui.uiserverside.nodes.NodeServer;
import Telbetix.smeui.uiserverside.nodes.NodeServerTest;
import Telbetix.smeui.wscspi.SPIWsCFrameworkManager;

import com.sun.net.httpserver.HttpServer;

import host.HostStandIn;
import host.TestHost;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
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
	private final List<Process> iProcesses = new ArrayList<Process>();
	private NodeServerTest.TestNode iWatcher;
	private boolean iTransaction;

	/** Settings of an earlier start in the same JVM (standalone) would be kept by readSettings. */
	@Before
	public void setUp() {
		// These are static fields, kept across tests in one JVM.
		MainApplication.XMLINI_PATH_FILE = null;
		MainApplication.STANDALONE = false;
		MainApplication.NO_SERVER_QUEUE = false;
		MainApplication.IS_TELBETIX_ENV = true;
		SessionManager.getInstance().setDefaultXmlIni(null);
	}

	@After
	public void tearDown() throws Exception {
		// Child processes and node connections go first; the static flags and properties are reset
		// after; the host and the endpoint stop last, after everything that could still call them.
		for (Process vProcess : iProcesses) {
			vProcess.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
		if (iWatcher != null) {
			iWatcher.stopNode();
		}
		if (iTransaction) {
			SessionManager.getInstance().closeTransaction();
		}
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
		// JVM-wide state: reset so the next test reads only its own arguments.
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
	 * --service:NAME --appserver: the frameworks start headless with the networks of the host's data
	 * files; a web-service connector call goes out to a local endpoint and back, a public
	 * function answers through /A39Service, and an IoT message posted to /A37/<section> is made an
	 * event by the section's HTTP connector and forwarded to the host by the framework's queue.
	 */
	@Test(timeout = 120000)
	public void serviceStartsTheFrameworksWithTheHostsNetworks() throws Exception {
		// Port 0 lets the system pick a free loopback port. The body is "eco <path> <query>":
		// /saluto?testo=ciao gives "eco /saluto testo=ciao".
		iEndpoint = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		iEndpoint.createContext("/", aExchange -> {
			byte[] vBody = ("eco " + aExchange.getRequestURI().getPath() + " " + aExchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
			aExchange.sendResponseHeaders(200, vBody.length);
			aExchange.getResponseBody().write(vBody);
			aExchange.close();
		});
		iEndpoint.start();
		File vData = iTmp.newFolder("data");
		// Copies the host data files, pointing localhost:8973 in them at the endpoint's actual
		// port.
		for (File vFile : new File("stubs/host/data").listFiles()) {
			if (vFile.isFile()) {
				String vText = new String(Files.readAllBytes(vFile.toPath()), StandardCharsets.UTF_8);
				vText = vText.replace("http://localhost:8973/", "http://localhost:" + iEndpoint.getAddress().getPort() + "/");
				Files.write(new File(vData, vFile.getName()).toPath(), vText.getBytes(StandardCharsets.UTF_8));
			}
		}
		startHost(vData);
		// Free when asked; the socket closes before the app server binds it.
		try (ServerSocket vFree = new ServerSocket(0)) {
			MainGuiFrame.HTTP_PORT = vFree.getLocalPort();
		}
		// Host address, user and password, then the options, as on the command line.
		MainApplication.ARGS = new String[] { "localhost:" + iHost.getPort(), "DEMO", "demo", "--service:SVCTEST", "--appserver" };
		MainApplication.readArguments(MainApplication.ARGS);
		MainApplication.readSettings(new File(MainApplication.SETTINGS_FILE));
		iFrame = MainApplication.start();
		assertNotNull("avvio del servizio fallito", iFrame);

		// Exactly one network per framework, taken from the copied data files.
		assertEquals(Collections.singleton("CAMPO"), SPIIoTFrameworkManager.getInstance().getFramework().getNetworkMap().keySet());
		assertEquals(Collections.singleton("WEB"), UILOA38FrameworkManager.getInstance().getFramework().getNetworkMap().keySet());
		assertEquals(Collections.singleton("WEB"), SPIWsCFrameworkManager.getInstance().getFramework().getNetworkMap().keySet());
		assertEquals(Collections.singleton("PUB"), UILOA39FrameworkManager.getInstance().getFramework().getNetworkMap().keySet());

		String vCall;
		// The call runs in a transaction of the default session, closed in finally so a failure
		// leaves none open.
		SessionManager.getInstance().openTransaction(SessionManager.getInstance().getDefaultSessionID());
		try {
			vCall = UIXmlProvider.readXml(UIFunInputStructure.getFunInputStructure(
					"F(EXB;JA_00_52;SND.OUT) 1(;;WEB) 2(;;WEB.ECO) 3(;;WEB.ECO.ECO) 4(;;saluto) INPUT(MSGOUT(testo(ciao)))"));
		} finally {
			SessionManager.getInstance().closeTransaction();
		}
		// *OK, the HTTP status, then the endpoint's body.
		assertTrue(vCall, vCall.contains("Fld=\"*OK|200|eco /saluto testo=ciao\""));

		String vPublic = HTTPSRequester.get("https://localhost:" + MainGuiFrame.HTTP_PORT + "/A39Service",
				"codcon=_DEFAULT&hash=x&fun=" + URLEncoder.encode("F(EXB;JA_00_54;NTW.LST)", "UTF-8"));
		assertTrue(vPublic, vPublic.contains("Fld=\"LOA39_PUB|PUB|Funzioni pubbliche\""));

		Properties vMessage = new Properties();
		vMessage.setProperty("temperatura", "21.5");
		String vPosted = HTTPSRequester.postEncodedParameters("https://localhost:" + MainGuiFrame.HTTP_PORT + "/A37/CAMPO.HTTP", vMessage);
		assertEquals("Evento ricevuto per CAMPO.HTTP.HTTP: {temperatura=21.5}", vPosted);
		SPIIoTFramework vIoT = SPIIoTFrameworkManager.getInstance().getFramework();
		// Waits up to 20 s for the queue to empty and one event to be consumed; the loop ends
		// either way, and the asserts after it say which.
		long vEnd = System.currentTimeMillis() + 20000;
		while ((vIoT.iEventQueue.size() > 0 || vIoT.getStatisticalUtility().getTotalConsumedEvents() < 1) && System.currentTimeMillis() < vEnd) {
			Thread.sleep(200);
		}
		assertEquals(Long.valueOf(1), vIoT.getStatisticalUtility().getTotalIncomingEvents());
		assertEquals("evento non inoltrato all'host", 0, vIoT.iEventQueue.size());
		SessionManager.getInstance().openTransaction(SessionManager.getInstance().getDefaultSessionID());
		try {
			// The event's fields as the host received them.
			vCall = UIXmlProvider.readXml(UIFunInputStructure.getFunInputStructure("F(EXB;JA_00_51;SND.OUT) 1(;;CAMPO) 2(;;CAMPO.HTTP) 3(;;CAMPO.HTTP.HTTP)"));
		} finally {
			SessionManager.getInstance().closeTransaction();
		}
		assertTrue(vCall, vCall.contains("Fld=\"temperatura|21.5\""));
	}

	/**
	 * --server:NAME, --client and --batch, each started as its own program: the client and the batch
	 * find their server at the address of the settings (*BCServerIP, *BCServerPort) and log in to it
	 * as nodes; the client runs a command sent to it through the server (BC_CLIENT CMD.KILL closes
	 * it), the batch runs the function sent to it and closes when it ends; a caller writes a request on the
	 * server's host queue (ESTC+NAME) and reads the function's XML on the reply queue (ECTS+NAME)
	 * under its key, once the server reads its queue (a minute after its start), also for a request
	 * that names the client node, which asks the host for the XML.
	 */
	@Test(timeout = 240000)
	public void serverTakesQueueRequestsAndItsClients() throws Exception {
		int vNodePort;
		try (ServerSocket vFree = new ServerSocket(0)) {
			vNodePort = vFree.getLocalPort();
		}
		File vData = iTmp.newFolder("data");
		String vEnv = new String(Files.readAllBytes(new File("stubs/host/data/COL_CHG_.xml").toPath()), StandardCharsets.UTF_8);
		// The node port goes into *BCServerPort so the client and the batch find this server; the
		// backup server address is emptied.
		vEnv = vEnv.replaceAll("(Cod=\"\\*BCServerPort\"[^>]*Value=)\"9999\"", "$1\"" + vNodePort + "\"");
		vEnv = vEnv.replaceAll("(Cod=\"\\*BCBackupServerIP\"[^>]*Value=)\"localhost\"", "$1\"\"");
		Files.write(new File(vData, "COL_CHG_.xml").toPath(), vEnv.getBytes(StandardCharsets.UTF_8));
		// The answer expected below for F(XML;SRVTEST;ECO).
		Files.write(new File(vData, "XML_SRVTEST_ECO.xml").toPath(),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><UiTelbetix><Oggetto Tipo=\"\" Parametro=\"\" Codice=\"ECO\" Testo=\"risposta dal file\"/></UiTelbetix>"
						.getBytes(StandardCharsets.UTF_8));
		startHost(vData);
		// the caller's session (a node keeps its name in a session variable too)
		LoocupSession vCaller = SessionManager.getInstance().createSession("localhost:" + iHost.getPort(), "DEMO", "demo", "", false, null);
		SessionManager.getInstance().openTransaction(vCaller.getClientSessionID());
		// Tells tearDown to close this transaction.
		iTransaction = true;
		startProgram("-DTelbetix.smeui.uiserverside.port=" + vNodePort, "--server:QTEST");

		NodeServerTest.TestNode vWatcher = null;
		// The server needs time to open the node port: retries every 500 ms; an IOException after
		// 90 s fails the test.
		long vEnd = System.currentTimeMillis() + 90000;
		while (vWatcher == null) {
			try {
				vWatcher = new NodeServerTest.TestNode("WATCHER", vNodePort);
			} catch (IOException exc) {
				assertTrue("il server non apre la porta dei nodi", System.currentTimeMillis() < vEnd);
				Thread.sleep(500);
			}
		}
		iWatcher = vWatcher;

		Process vClient = startProgram("--client");
		// Programs start one at a time so the next NEWNODE notification belongs to the one just
		// started.
		String vClientNode = newNode(vWatcher);

		Process vBatch = startProgram("--batch");
		String vBatchNode = newNode(vWatcher);
		vWatcher.sendMessage(vBatchNode, NodeServer.COMMAND, UIFunInputStructure.getFunInputStructure("F(FBK;JA_00_31;STR.T64) P(VAL(hello))"));
		// The batch ends on its own after the function, so its exit shows it ran it.
		assertTrue("il batch non ha eseguito la funzione del server", vBatch.waitFor(60, TimeUnit.SECONDS));

		UIFunInputStructure vFun = UIFunInputStructure.getFunInputStructure("F(XML;SRVTEST;ECO) 1(;;ABC)");
		// Routed to the server QTEST rather than run in this JVM.
		vFun.setClient("SERVER.QTEST");
		JsonAsupNetServer vNet = new JsonAsupNetServer();
		// iNetServer is private, so it is set by reflection; the net server is then connected to
		// the host for the queues.
		Field vNetField = LoocupSession.class.getDeclaredField("iNetServer");
		vNetField.setAccessible(true);
		vNetField.set(vCaller, vNet);
		vNet.connect(SessionManager.getInstance().getDefaultSessionID(), "localhost:" + iHost.getPort(), "DEMO", "demo", "", "*LIBL", "JAJAC0", false, 0);
		// Up to 120 s, since the server starts reading its queue only a minute after its start.
		String vAnswer = new LoocupServerDispatcher().sendCommand(vFun, 120);
		assertTrue(vAnswer, vAnswer.contains("risposta dal file"));

		// a placeholder of object 1 takes its value from the input sent in more than one block
		char[] vFill = new char[UIServerRequest.MAX_INPUT_LENGTH];
		// MAX_INPUT_LENGTH filler characters push the input past one block.
		Arrays.fill(vFill, 'x');
		UIFunInputStructure vLong = UIFunInputStructure.getFunInputStructure("F(XML;SRVTEST;NONE) 1(;;[K1])");
		vLong.setInput("K1(ABC) FIL(" + new String(vFill) + ")");
		vLong.setClient("SERVER.QTEST");
		vAnswer = new LoocupServerDispatcher().sendCommand(vLong, 120);
		// Only the first 500 characters go in the message, since the answer can hold the long
		// input.
		assertTrue(vAnswer.substring(0, Math.min(vAnswer.length(), 500)), vAnswer.contains("1(;;ABC)"));

		// a request for the client node: the server passes it to the node, which asks the host
		UIServerRequest vRequest = new UIServerRequest(UIFunInputStructure.getFunInputStructure("F(XML;SRVTEST;ECO) 1(;;ABC)"));
		vRequest.setClient(vClientNode);
		// The key under which readFromKeyedQueue finds the reply.
		vRequest.setCodice6("000000000000001");
		// Requests go on ESTC+QTEST; the reply is read from ECTS+QTEST, waiting up to 60 s.
		vNet.writeToQueue(SessionManager.getInstance().getDefaultSessionID(), "SMEUPUIDQ", "ESTCQTEST", vRequest.toString());
		vAnswer = vNet.readFromKeyedQueue(SessionManager.getInstance().getDefaultSessionID(), "000000000000001", "SMEUPUIDQ", "ECTSQTEST", 60);
		assertTrue(vAnswer, vAnswer.contains("risposta dal file"));

		vWatcher.sendMessage(vClientNode, NodeServer.COMMAND, UIFunInputStructure.getFunInputStructure("F(INT;BC_CLIENT;CMD.KILL)"));
		assertTrue("il client non ha eseguito il comando del server", vClient.waitFor(60, TimeUnit.SECONDS));
	}

	/** Starts the program in a process of its own against the test's host, as the README does. */
	private Process startProgram(String... aOptions) throws IOException {
		// Each process gets a user.home of its own, so none shares another's settings or logs.
		List<String> vCommand = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Duser.home=" + iTmp.newFolder().getPath(), "-DTelbetix.smec_s.net.server=ASUP"));
		// -D options go before the main class, -- options after the address, user and password.
		for (String vOption : aOptions) {
			if (vOption.startsWith("-D")) {
				vCommand.add(vOption);
			}
		}
		vCommand.addAll(Arrays.asList(MainApplication.class.getName(), "localhost:" + iHost.getPort(), "DEMO", "demo"));
		for (String vOption : aOptions) {
			if (vOption.startsWith("--")) {
				vCommand.add(vOption);
			}
		}
		Process vProcess = new ProcessBuilder(vCommand).redirectErrorStream(true).redirectOutput(iTmp.newFile()).start();
		iProcesses.add(vProcess);
		return vProcess;
	}

	/** The name of the next node that logs in to the server. */
	private static String newNode(NodeServerTest.TestNode aWatcher) throws InterruptedException {
		NodeMessage vMsg;
		// Skips other messages until a NEWNODE_NOTIFY; a poll that waits 90 s with nothing fails
		// the test.
		do {
			vMsg = aWatcher.iReceived.poll(90, TimeUnit.SECONDS);
			assertNotNull("nessun nodo si e' collegato al server", vMsg);
		} while (vMsg.getOperationCode() != NodeServer.NEWNODE_NOTIFY);
		return (String) vMsg.getMsgContent();
	}

	private void startHost(File aData) throws Exception {
		iHost = TestHost.start("DEMO", "demo", aData);
		// JVM-wide; tearDown clears it.
		System.setProperty("Telbetix.smec_s.net.server", "ASUP");
	}
}
