package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Server su una porta di questa macchina a cui i moduli esterni mandano le loro richieste e
 * risposte, una riga per messaggio, nella forma |TIPO|dato|dato...:
 * <ul>
 * <li>|RSP|id|risposta - risposta a una richiesta di servizio (vedi UIExternalInvoker), conservata
 * finche' non viene letta</li>
 * <li>|FUN|modulo richiedente|funzione - esecuzione di una funzione nel frame principale</li>
 * <li>|XML|funzione - xml della funzione, restituito come risposta</li>
 * </ul>
 * Ad ogni messaggio si risponde con una riga (OK, l'xml richiesto o ERR).
 */
public class UISocketServer extends Thread {

	/** Modulo che ha fatto l'ultima richiesta di funzione */
	public static String LAST_REQUESTER_MODULE = null;

	private static UISocketServer INSTANCE = null;

	private ServerSocket iServerSocket = null;
	private Hashtable<String, String> iExternalResponses = new Hashtable<String, String>();

	private UISocketServer() {
		super("UISocketServer");
		// As a daemon thread, the server does not keep the application alive on exit.
		setDaemon(true);
	}

	public static synchronized UISocketServer getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new UISocketServer();
		}
		return INSTANCE;
	}

	/**
	 * Apre il server sulla porta indicata (0 = una porta libera) e lo avvia, se non e' gia' attivo.
	 * Lo avvia MainApplication all'avvio sulla porta MainGuiFrame.JAVA_PORT (impostazione javaPort).
	 */
	public synchronized void startServer(int aPort) throws IOException {
		// When the server is already running, a call with a different port is ignored.
		if (iServerSocket != null) {
			return;
		}
		// The server is bound to loopback with a backlog of 50, so only processes on this machine
		// can connect.
		iServerSocket = new ServerSocket(aPort, 50, InetAddress.getLoopbackAddress());
		LogManager.logSYSOUT("UISocketServer: in ascolto sulla porta " + iServerSocket.getLocalPort());
		// la porta che i moduli esterni ricevono all'avvio (/SERVERPORT, vedi UIExternalModule)
		MainGuiFrame.JAVA_PORT = iServerSocket.getLocalPort();
		start();
	}

	/**
	 * Porta su cui il server ascolta, -1 se non e' avviato.
	 */
	public int getPort() {
		return iServerSocket == null ? -1 : iServerSocket.getLocalPort();
	}

	public void run() {
		// stopServer closes the socket and sets it to null. That makes accept throw and ends the
		// loop, and the closed check keeps that expected error out of the log.
		while (iServerSocket != null && !iServerSocket.isClosed()) {
			try {
				final Socket vSocket = iServerSocket.accept();
				// Each connection is served on its own thread, so a slow XML request does not hold
				// up accept.
				new Thread("UISocketServer request") {
					public void run() {
						serve(vSocket);
					}
				}.start();
			} catch (IOException exc) {
				if (iServerSocket != null && !iServerSocket.isClosed()) {
					LogManager.error(exc);
				}
			}
		}
	}

	private void serve(Socket aSocket) {
		try (Socket vSocket = aSocket) {
			BufferedReader vIn = new BufferedReader(new InputStreamReader(vSocket.getInputStream(), StandardCharsets.UTF_8));
			String vLine = vIn.readLine();
			// Each connection carries exactly one message and gets exactly one answer line.
			String vAnswer = handleMessage(vLine);
			Writer vOut = new OutputStreamWriter(vSocket.getOutputStream(), StandardCharsets.UTF_8);
			// A null answer is sent as an empty line. Line breaks are flattened so the xml stays
			// on one line.
			vOut.write(vAnswer == null ? "" : vAnswer.replace('\n', ' ').replace('\r', ' '));
			vOut.write('\n');
			vOut.flush();
		} catch (IOException exc) {
			LogManager.error(exc);
		}
	}

	/**
	 * Elabora un messaggio e restituisce la risposta.
	 */
	public String handleMessage(String aMessage) {
		if (aMessage == null || !aMessage.startsWith("|")) {
			return "ERR";
		}
		// The limit of 3 keeps any "|" in the last field, e.g. "|RSP|7|a|b" gives RSP, 7 and
		// "a|b".
		String[] vParts = aMessage.substring(1).split("\\|", 3);
		String vType = vParts[0];
		if ("RSP".equalsIgnoreCase(vType) && vParts.length == 3) {
			// A second answer with the same id replaces the first one.
			iExternalResponses.put(vParts[1], vParts[2]);
			return "OK";
		}
		if ("FUN".equalsIgnoreCase(vType) && vParts.length == 3) {
			// The requester is recorded even when the function is then refused.
			LAST_REQUESTER_MODULE = vParts[1];
			MainGuiFrame vFrame = MainGuiFrame.getFramePrincipale();
			if (vFrame == null || !UIFunctionDecoder.isValidSyntaxFormat(vParts[2])) {
				return "ERR";
			}
			vFrame.guiActionRequested(vParts[2]);
			return "OK";
		}
		if ("XML".equalsIgnoreCase(vType) && vParts.length >= 2) {
			// The two remaining fields are joined back, so a function text that contains "|"
			// arrives whole.
			String vFun = vParts.length == 3 ? vParts[1] + "|" + vParts[2] : vParts[1];
			String vXml = UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(vFun), true);
			return vXml == null ? "ERR" : vXml;
		}
		return "ERR";
	}

	/**
	 * Risposta arrivata per la richiesta con l'id indicato, null se non e' ancora arrivata.
	 */
	public String getExternalResponse(String aId) {
		// Reading does not remove the answer. The caller has to call removeExternalResponse.
		return aId == null ? null : iExternalResponses.get(aId);
	}

	public void removeExternalResponse(String aId) {
		if (aId != null) {
			iExternalResponses.remove(aId);
		}
	}

	public synchronized void stopServer() {
		if (iServerSocket != null) {
			try {
				iServerSocket.close();
			} catch (IOException exc) {
				LogManager.error(exc);
			}
			iServerSocket = null;
		}
	}
}
