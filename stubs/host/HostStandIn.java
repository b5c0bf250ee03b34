/*
 * Stand-in for the back-end host (an IBM i running the ERP's programs), which cannot be had here.
 * A plain program that lets the client's own code run its normal, connected path: it speaks the
 * wire form of JsonAsupNetServer/JsonSocketClient (one JSON object of the com.telbetix.asup.comobj
 * beans a line over a socket) and answers:
 * - sign-on (user and password checked against its settings), sign-off, ping;
 * - data queues, held in memory (HostQueues);
 * - program calls (*LIBL/JAJAC0) made at the start: JA INZJAC, JA SMEVER, DATAMB (NUM, LIS, VER),
 *   DATSES (CRE, AMB, STP), in the layouts the client reads; JA ESEFUN, the function calls of
 *   GestoreEsefun, from the function's data file (see esefun); JA DATOGG VER, the description of
 *   an object (see describe); any other program gets an empty answer;
 * - function requests of a session, written on queue ECTS<session> in blocks (CONT/FINE) and
 *   answered on ESTC<session> under the same key: a scheda F(EXD;*SCO;) as a form (see scheda),
 *   a save F(EXB;control;SAV) kept in memory (see save), the form of a script F(G30;CFSER_02;STR.LET)
 *   1(RE;L-;name) with data/SCP_CFG/name.xml, a function F(C;S;M) with the data file data/C_S_M.xml
 *   if it exists (see dataFile; with the saved Contenuto of its key, see saved), otherwise
 *   with a message saying that this host does not run it (kept as the session's messages). The
 *   environment XML is data/COL_CHG_.xml (function F(COL;CHG;)).
 *
 * Start (from the repository root, after the build):
 *   java -cp "target/classes:$(cat target/classpath.txt)" host.HostStandIn [key=value ...]
 * Settings: stubs/host/host.properties (port, user, password, environment, version, data); each
 * can be given on the command line as key=value.
 */
package host;

import com.telbetix.asup.comobj.AbstractRequestBean;
import com.telbetix.asup.comobj.ChgpwdRequestBean;
import com.telbetix.asup.comobj.PgmcRequestBean;
import com.telbetix.asup.comobj.PingRequestBean;
import com.telbetix.asup.comobj.QueueRequestBean;
import com.telbetix.asup.comobj.SignoffRequestBean;
import com.telbetix.asup.comobj.SignonRequestBean;
import com.telbetix.asup.comobj.json.JsonHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HostStandIn {

	public static final String SETTINGS_FILE = "stubs/host/host.properties";
	/** Library of the session queues, as the client names it. */
	static final String QUEUE_LIB = "SMEUPUIDQ";
	/** Block layout of the function queues (UIXMLQueueService): control 10, message type 10, answer flag 1. */
	static final int CONTROL_LENGTH = 10;
	static final int HEADER_LENGTH = 21;
	static final int BLOCK_LENGTH = 25000;
	/** Code of the one user entry (IU) of the environment. */
	static final String USER_ENTRY = "0001";
	/** Field widths of the input conditions (NetInputCondition), up to the second code. */
	private static final int[] CONDITION_WIDTHS = { 10, 5, 10, 2, 10, 15, 15, 35, 2, 10, 15 };
	private static final Pattern FUNCTION = Pattern.compile("^\\s*F\\(([^;)]*);([^;)]*);([^)]*)\\)");
	/** An object N(type;parameter;code) of a function. */
	private static final Pattern OBJECT = Pattern.compile("\\b([1-6])\\(([^;)]*);([^;)]*);([^)]*)\\)");

	private final Properties iSettings;
	private final HostQueues iQueues = new HostQueues();
	private final Map<String, Thread> iJobs = new HashMap<String, Thread>();
	/** The messages of each session's answers, that its scheda MSG shows. */
	private final Map<String, List<String>> iMessages = new ConcurrentHashMap<String, List<String>>();
	/** The contents saved (F(EXB;control;SAV)) under the member of their key K1. */
	private final Map<String, String> iSaved = new ConcurrentHashMap<String, String>();
	private int iLastSession = 0;
	private ServerSocket iServer;

	public HostStandIn(Properties aSettings) {
		iSettings = aSettings;
	}

	public static void main(String[] aArgs) throws IOException {
		Properties vSettings = new Properties();
		File vFile = new File(SETTINGS_FILE);
		if (vFile.isFile()) {
			try (InputStream vIn = new FileInputStream(vFile)) {
				vSettings.load(vIn);
			}
		}
		for (String vArg : aArgs) {
			int vSep = vArg.indexOf('=');
			if (vSep > 0)
				vSettings.setProperty(vArg.substring(0, vSep).trim(), vArg.substring(vSep + 1).trim());
		}
		HostStandIn vHost = new HostStandIn(vSettings);
		vHost.start();
		System.out.println("Stand-in host listening on port " + vHost.getPort() + ", data in " + vHost.getDataFolder().getAbsolutePath());
	}

	/** Opens the port (0 = any free port) and accepts connections on a background thread. */
	public void start() throws IOException {
		iServer = new ServerSocket(Integer.parseInt(iSettings.getProperty("port", "8472")), 50, InetAddress.getLoopbackAddress());
		Thread vAccept = new Thread(() -> {
			while (!iServer.isClosed()) {
				try {
					Socket vSocket = iServer.accept();
					Thread vConn = new Thread(() -> serve(vSocket), "host-conn-" + vSocket.getPort());
					vConn.setDaemon(true);
					vConn.start();
				} catch (IOException exc) {
					// closed
				}
			}
		}, "host-accept");
		vAccept.start();
	}

	public int getPort() {
		return iServer.getLocalPort();
	}

	public void stop() throws IOException {
		iServer.close();
		synchronized (iJobs) {
			for (Thread vJob : iJobs.values())
				vJob.interrupt();
			iJobs.clear();
		}
	}

	File getDataFolder() {
		return new File(iSettings.getProperty("data", "stubs/host/data"));
	}

	/** One connection: a request a line, an answer a line; an unreadable request closes it. */
	private void serve(Socket aSocket) {
		boolean[] vSignedOn = { false };
		// records of the connection's last POS call, read on by LET (the program's cursor)
		Deque<String> vCursor = new ArrayDeque<String>();
		try (Socket vSocket = aSocket;
				BufferedReader vIn = new BufferedReader(new InputStreamReader(vSocket.getInputStream(), StandardCharsets.UTF_8));
				Writer vOut = new OutputStreamWriter(vSocket.getOutputStream(), StandardCharsets.UTF_8)) {
			String vLine;
			while ((vLine = vIn.readLine()) != null) {
				AbstractRequestBean vRequest = JsonHelper.fromJson(vLine);
				vRequest.setReturnedReceipt(false);
				vRequest.setReturnedMessage(null);
				answer(vRequest, vSignedOn, vCursor);
				vOut.write(JsonHelper.toJson(vRequest) + "\n");
				vOut.flush();
				if (vRequest instanceof SignoffRequestBean)
					break;
			}
		} catch (IOException | ClassNotFoundException | RuntimeException exc) {
			System.out.println("Connection closed: " + exc);
		}
	}

	private void answer(AbstractRequestBean aRequest, boolean[] aSignedOn, Deque<String> aCursor) {
		if (aRequest instanceof SignonRequestBean) {
			SignonRequestBean vSignon = (SignonRequestBean) aRequest;
			boolean vValid = iSettings.getProperty("user", "").equalsIgnoreCase(vSignon.getUser() == null ? "" : vSignon.getUser().trim())
					&& iSettings.getProperty("password", "").equals(vSignon.getPassword());
			vSignon.setReturnedReceipt(vValid);
			vSignon.setReturnedMessage(vValid ? "" : "Utente o password non validi");
			vSignon.setPassword(null);
			if (aRequest instanceof ChgpwdRequestBean) {
				String vNew = ((ChgpwdRequestBean) aRequest).getNewPassword();
				vValid = vValid && vNew != null && vNew.length() > 0;
				if (vValid)
					iSettings.setProperty("password", vNew);
				vSignon.setReturnedReceipt(vValid);
				vSignon.setReturnedMessage(vValid ? "" : "Cambio password non eseguito: utente, password o nuova password non validi");
				((ChgpwdRequestBean) aRequest).setNewPassword(null);
			} else {
				aSignedOn[0] = vValid && vSignon.isConnect();
			}
		} else if (!aSignedOn[0]) {
			aRequest.setReturnedMessage("Connessione senza accesso: eseguire prima il sign-on");
		} else if (aRequest instanceof PingRequestBean || aRequest instanceof SignoffRequestBean) {
			aRequest.setReturnedReceipt(true);
		} else if (aRequest instanceof QueueRequestBean) {
			queue((QueueRequestBean) aRequest);
		} else if (aRequest instanceof PgmcRequestBean) {
			program((PgmcRequestBean) aRequest, aCursor);
		}
	}

	/** Queue operations: CRT(K)QUE, EXI(K)QUE, WRI(K)QUE, REA(K)QUE, PEK(K)QUE, CLRQUE, DELQUE. */
	private void queue(QueueRequestBean aRequest) {
		String vOp = aRequest.getOperation() == null ? "" : aRequest.getOperation().toUpperCase();
		String vLib = aRequest.getLibrary();
		String vName = aRequest.getQueueName();
		boolean vKeyedOp = vOp.length() == 7 && vOp.charAt(3) == 'K';
		long vTimeout = aRequest.getTimeout() == null ? 0 : aRequest.getTimeout().longValue();
		boolean vDone;
		try {
			switch (vOp.replace("KQUE", "QUE")) {
			case "CRTQUE":
				vDone = iQueues.create(vLib, vName, vKeyedOp);
				break;
			case "EXIQUE":
				Boolean vKeyed = iQueues.isKeyed(vLib, vName);
				vDone = vKeyed != null && (vKeyed.booleanValue() || !vKeyedOp);
				break;
			case "WRIQUE":
				vDone = iQueues.write(vLib, vName, aRequest.getQueueKey(), aRequest.getValue());
				break;
			case "REAQUE":
				aRequest.setValue(iQueues.read(vLib, vName, vKeyedOp ? aRequest.getQueueKey() : null, vTimeout, true));
				vDone = true;
				break;
			case "PEKQUE":
				aRequest.setValue(iQueues.read(vLib, vName, vKeyedOp ? aRequest.getQueueKey() : null, 0, false));
				vDone = true;
				break;
			case "CLRQUE":
				vDone = iQueues.clear(vLib, vName);
				break;
			case "DELQUE":
				vDone = iQueues.delete(vLib, vName);
				break;
			default:
				aRequest.setReturnedMessage("Operazione " + vOp + " sconosciuta");
				return;
			}
		} catch (IllegalArgumentException exc) {
			aRequest.setReturnedMessage(exc.getMessage());
			return;
		}
		aRequest.setReturnedReceipt(vDone);
		if (!vDone)
			aRequest.setReturnedMessage("Operazione " + vOp + " non eseguita sulla coda " + vLib + "/" + vName);
	}

	/** Program call: fields 0-5 message header, 6 input conditions; the answer goes in 7 (receipt) and 8 (data). */
	private void program(PgmcRequestBean aRequest, Deque<String> aCursor) {
		String[] vFields = aRequest.getFields();
		aRequest.setReturnedReceipt(true);
		if (vFields == null || vFields.length < 9)
			return;
		String vCall = vFields[0].trim() + "/" + vFields[1].trim() + "/" + vFields[2].trim() + "/" + vFields[3].trim();
		String[] vCond = conditions(vFields[6]);
		String vReceipt = "";
		String vData = "";
		String vEnv = iSettings.getProperty("environment", "STANDIN");
		String vEnvDesc = pad(vEnv, 10) + "Ambiente dello stand-in host";
		if (vCall.startsWith("JA/SMEVER/JAC/")) {
			vData = iSettings.getProperty("version", "V5R1");
		} else if (vCall.startsWith("JA/DATAMB/NUM/")) {
			vData = "1";
		} else if (vCall.equals("JA/DATAMB/LIS/POS")) {
			vData = pad(USER_ENTRY, 15) + pad(vEnvDesc, 50);
		} else if (vCall.equals("JA/DATAMB/LIS/LET")) {
			vReceipt = "FINE";
		} else if (vCall.startsWith("JA/DATAMB/VER/")) {
			if (USER_ENTRY.equals(vCond[5]) || vEnv.equalsIgnoreCase(vCond[5]))
				vData = pad(vEnvDesc, 50);
			else
				vReceipt = "Ambiente " + vCond[5] + " non valido";
		} else if (vCall.startsWith("JA/DATSES/CRE/")) {
			vData = pad(newSession(), 10) + pad("000001/" + iSettings.getProperty("user", "") + "/STANDIN", 28) + pad(vEnv, 10);
		} else if (vCall.startsWith("JA/DATSES/STP/")) {
			endSession(vCond[5]);
		} else if (vCall.startsWith("JA/DATOGG/VER/")) {
			String vDesc = describe(vCond[3], vCond[4], vCond[5]);
			if (vDesc == null)
				vReceipt = "Oggetto " + vCond[3] + " " + vCond[4] + " " + vCond[5] + " inesistente";
			else
				vData = vDesc;
		} else if (vCall.startsWith("JA/ESEFUN/")) {
			String[] vAnswer = esefun(vFields[2].trim(), vFields[3].trim(), vCond, vFields[8], aCursor);
			vReceipt = vAnswer[0];
			vData = vAnswer[1];
		}
		// JA/INZJAC/CCSID, JA/DATSES/AMB and any other program: empty answer
		// fixed-width parameters, as the program returns them: receipt 128, data 1024
		vFields[7] = pad(vReceipt, 128);
		vFields[8] = pad(vData, 1024);
	}

	/**
	 * JA ESEFUN: the function FU group code of the conditions' second key, from its data file
	 * FU_group_code.xml (see dataFile): STRINP and STROUT answer its field descriptions (Parg30BO:
	 * POS the first, LET the next ones, then a record with flag "+"), ESE its rows (POS the first,
	 * LET the next ones, each value sized to its STROUT field); when the records are read out the
	 * receipt is FINE (at once, at POS, for a function without fields or rows). VER answers the
	 * input as checked, INI the initial values of the input fields. A function without a data
	 * file has no fields and no rows, and VER answers an error.
	 * @return receipt and data
	 */
	private String[] esefun(String aFunction, String aMethod, String[] aCond, String aInput, Deque<String> aCursor) {
		Element vFun = null;
		File vFile = dataFile(aCond[8], aCond[9], aCond[10]);
		if (vFile.isFile()) {
			try {
				vFun = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(vFile).getDocumentElement();
			} catch (Exception exc) {
				System.out.println("Data file " + vFile + " not readable: " + exc);
			}
		}
		if ("VER".equals(aFunction))
			return vFun != null ? new String[] { "", aInput } : new String[] { pad("ERROR", 12) + "La funzione " + aCond[8] + " " + aCond[9] + " " + aCond[10] + " non e' eseguita da questo host", "" };
		if ("INI".equals(aFunction)) {
			StringBuilder vInit = new StringBuilder();
			for (Element vField : children(vFun, "StrInp", "Campo"))
				vInit.append(pad(vField.getAttribute("Valore"), Integer.parseInt(vField.getAttribute("Lunghezza"))));
			return new String[] { "", vInit.toString() };
		}
		if ("POS".equals(aMethod)) {
			aCursor.clear();
			if ("STRINP".equals(aFunction) || "STROUT".equals(aFunction)) {
				for (Element vField : children(vFun, aFunction.equals("STRINP") ? "StrInp" : "StrOut", "Campo"))
					aCursor.add(" " + pad(vField.getAttribute("Descrizione"), 50) + pad(vField.getAttribute("Tipo"), 1) + pad(vField.getAttribute("TipoOggetto"), 2)
							+ pad(vField.getAttribute("Parametro"), 10) + pad(vField.getAttribute("Lunghezza"), 3) + pad(vField.getAttribute("Decimali"), 1)
							+ pad(vField.getAttribute("Valore"), 30));
				if (!aCursor.isEmpty())
					aCursor.add("+");
			} else if ("ESE".equals(aFunction)) {
				List<Element> vOut = children(vFun, "StrOut", "Campo");
				for (Element vRow : children(vFun, "Righe", "Riga")) {
					StringBuilder vData = new StringBuilder();
					NodeList vValues = vRow.getElementsByTagName("Valore");
					for (int i = 0; i < vOut.size() && i < vValues.getLength(); i++)
						vData.append(pad(vValues.item(i).getTextContent(), Integer.parseInt(vOut.get(i).getAttribute("Lunghezza"))));
					aCursor.add(vData.toString());
				}
			}
		}
		String vRecord = aCursor.poll();
		return vRecord == null ? new String[] { "FINE", "" } : new String[] { "", vRecord };
	}

	/** The elements aChild of the first element aList of a data file (none without the file). */
	private static List<Element> children(Element aRoot, String aList, String aChild) {
		List<Element> vResult = new ArrayList<Element>();
		NodeList vLists = aRoot == null ? null : aRoot.getElementsByTagName(aList);
		if (vLists != null && vLists.getLength() > 0) {
			NodeList vNodes = ((Element) vLists.item(0)).getElementsByTagName(aChild);
			for (int i = 0; i < vNodes.getLength(); i++)
				vResult.add((Element) vNodes.item(i));
		}
		return vResult;
	}

	/** Input conditions split by NetInputCondition's widths: [0] context ... [3] type 1, [4] parameter 1, [5] code 1, [10] code 2. */
	private static String[] conditions(String aCond) {
		String[] vResult = new String[CONDITION_WIDTHS.length];
		int vPos = 0;
		for (int i = 0; i < CONDITION_WIDTHS.length; i++) {
			int vEnd = Math.min(aCond.length(), vPos + CONDITION_WIDTHS[i]);
			vResult[i] = vPos < vEnd ? aCond.substring(vPos, vEnd).trim() : "";
			vPos += CONDITION_WIDTHS[i];
		}
		return vResult;
	}

	private static String pad(String aValue, int aLength) {
		StringBuilder vSb = new StringBuilder(aValue.length() > aLength ? aValue.substring(0, aLength) : aValue);
		while (vSb.length() < aLength)
			vSb.append(' ');
		return vSb.toString();
	}

	/** A new session: its queues ECTS/ESTC and the job that answers its function requests. */
	private String newSession() {
		String vSession;
		synchronized (iJobs) {
			vSession = String.format("%06d", ++iLastSession);
		}
		iQueues.create(QUEUE_LIB, "ECTS" + vSession, true);
		iQueues.create(QUEUE_LIB, "ESTC" + vSession, true);
		Thread vJob = new Thread(() -> job(vSession), "host-job-" + vSession);
		vJob.setDaemon(true);
		synchronized (iJobs) {
			iJobs.put(vSession, vJob);
		}
		vJob.start();
		return vSession;
	}

	private void endSession(String aSession) {
		Thread vJob;
		synchronized (iJobs) {
			vJob = iJobs.remove(aSession);
		}
		if (vJob != null)
			vJob.interrupt();
		iQueues.delete(QUEUE_LIB, "ECTS" + aSession);
		iQueues.delete(QUEUE_LIB, "ESTC" + aSession);
		iMessages.remove(aSession);
	}

	/** The session's job: reads ECTS<session>, consumes PING messages, joins each key's blocks up to FINE and answers. */
	private void job(String aSession) {
		Map<String, StringBuilder> vPending = new HashMap<String, StringBuilder>();
		while (!Thread.currentThread().isInterrupted()) {
			String[] vMsg = iQueues.take(QUEUE_LIB, "ECTS" + aSession, 1000);
			if (vMsg == null || "PING".equals(vMsg[1]) || vMsg[1].length() < HEADER_LENGTH)
				continue;
			String vKey = vMsg[0] == null ? "" : vMsg[0];
			StringBuilder vRequest = vPending.computeIfAbsent(vKey, k -> new StringBuilder());
			vRequest.append(vMsg[1].substring(HEADER_LENGTH));
			if (vMsg[1].startsWith("CONT"))
				continue;
			vPending.remove(vKey);
			if (vMsg[1].charAt(HEADER_LENGTH - 1) != '1')
				continue;
			String vXml = function(vRequest.toString(), aSession);
			String vHead = vMsg[1].substring(CONTROL_LENGTH, HEADER_LENGTH);
			int vMax = BLOCK_LENGTH - HEADER_LENGTH;
			for (int vPos = 0; vPos == 0 || vPos < vXml.length(); vPos += vMax) {
				boolean vLast = vPos + vMax >= vXml.length();
				iQueues.write(QUEUE_LIB, "ESTC" + aSession, vKey, pad(vLast ? "FINE" : "CONT", CONTROL_LENGTH) + vHead
						+ vXml.substring(vPos, Math.min(vXml.length(), vPos + vMax)));
			}
		}
	}

	/** The answer to a function request "F(C;S;M) 1(..) P(..) INPUT(..)" of a session: a scheda, a save, its data file, or a message. */
	String function(String aRequest, String aSession) {
		Matcher vMatcher = FUNCTION.matcher(aRequest);
		boolean vFound = vMatcher.find();
		String vFun = vFound ? "F(" + vMatcher.group(1).trim() + ";" + vMatcher.group(2).trim() + ";" + vMatcher.group(3).trim() + ")" : aRequest.trim();
		String vScheda = vFound && vFun.startsWith("F(EXD;*SCO;") ? scheda(aRequest, aSession) : null;
		if (vScheda != null)
			return vScheda;
		String vSaved = vFun.startsWith("F(EXB;") && vFun.endsWith(";SAV)") ? save(aRequest) : null;
		if (vSaved != null)
			return vSaved;
		File vFile = vFound ? dataFile(vMatcher.group(1), vMatcher.group(2), vMatcher.group(3)) : null;
		String[] vForm = vFun.equals("F(G30;CFSER_02;STR.LET)") ? object(aRequest, 1) : null;
		if (vForm != null)
			vFile = dataFile("SCP_CFG/", vForm[2]);
		String vText = read(vFile);
		if (vText != null)
			return saved(vText);
		vText = "La funzione " + vFun + " non e' eseguita da questo host";
		iMessages.computeIfAbsent(aSession, k -> new ArrayList<String>()).add(vText);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><UiTelbetix><Service Funzione=\"" + escape(aRequest.trim()) + "\"/><Messaggi><Messaggio Testo=\"" + escape(vText) + "\" TestoCompleto=\"" + escape("Lo stand-in dell'host esegue solo le funzioni dei suoi file dati ("
				+ getDataFolder().getPath() + "); la funzione " + vFun + " non e' eseguita da questo host.") + "\" Livello=\"50\" Tipo=\"INFO\"/></Messaggi></UiTelbetix>";
	}

	/**
	 * The scheda F(EXD;*SCO;) as the G30 module shows it: a form (Service, Key, answers, a section
	 * of read-only questions). 2(MB;SCP_SCH;MSG) lists the messages of the session's answers; another
	 * script 2(MB;SCP_SCH;name) is the data file data/SCP_SCH/name.xml; without a script, 1(T;P;K) is
	 * the object: name, folder and picture of a file (J1 PATHFILE, its path as the client sent it),
	 * or the object and its description (see describe). null for a scheda this host does not have.
	 */
	private String scheda(String aRequest, String aSession) {
		String[] vObject = object(aRequest, 1);
		String[] vScript = object(aRequest, 2);
		String vName = vScript != null && "MB".equals(vScript[0]) ? vScript[2] : "";
		String vTitle;
		// text, answer and picture of each question
		List<String[]> vRows = new ArrayList<String[]>();
		if ("MSG".equals(vName)) {
			vTitle = "Messaggi";
			for (String vMsg : iMessages.getOrDefault(aSession, new ArrayList<String>()))
				vRows.add(new String[] { "Messaggio " + (vRows.size() + 1), vMsg, null });
			if (vRows.isEmpty())
				vRows.add(new String[] { "Messaggi", "Nessun messaggio", null });
		} else if (!vName.isEmpty()) {
			return read(dataFile("SCP_SCH/", vName));
		} else if (vObject != null && "J1".equals(vObject[0]) && "PATHFILE".equals(vObject[1])) {
			File vFile = new File(vObject[2]);
			vTitle = vFile.getName();
			vRows.add(new String[] { "Nome", vFile.getName(), null });
			vRows.add(new String[] { "Cartella", vFile.getParent() == null ? "" : vFile.getParent(), null });
			vRows.add(new String[] { "Immagine", vObject[2], vObject[2] });
		} else if (vObject != null && !vObject[0].isEmpty()) {
			String vDesc = describe(vObject[0], vObject[1], vObject[2]);
			vTitle = vObject[2];
			vRows.add(new String[] { "Oggetto", vObject[0] + " " + vObject[1] + " " + vObject[2], null });
			vRows.add(new String[] { "Descrizione", vDesc == null ? "Oggetto inesistente" : vDesc, null });
		} else {
			return null;
		}
		StringBuilder vAnswers = new StringBuilder();
		StringBuilder vQuestions = new StringBuilder();
		for (int i = 0; i < vRows.size(); i++) {
			String[] vRow = vRows.get(i);
			String vCode = String.format("D%02d", i + 1);
			vAnswers.append("<Risposta Dom=\"" + vCode + "\" Ris=\"" + escape(vRow[1]) + "\"" + (vRow[2] == null ? "" : " Img=\"" + escape(vRow[2]) + "\"") + "/>");
			// TACFDL: output only (7th character), picture of the default size (10th)
			vQuestions.append("<Oggetto Codice=\"" + vCode + "\" Testo=\"" + escape(vRow[0]) + "\"><Proprieta TACFDC=\"**\" TACFDN=\"" + Math.max(10, vRow[1].length())
					+ "\" TACFDO=\"0\" TACFDM=\"\" TACFDL=\"      1  " + (vRow[2] == null ? " " : "D") + "\" VI=\"1\"/></Oggetto>");
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><UiTelbetix Testo=\"Scheda\"><Service Funzione=\"" + escape(aRequest.trim()) + "\" Titolo1=\"Scheda\" Titolo2=\""
				+ escape(vTitle) + "\"/><Key><K1 Codice=\"\"/><K2 Codice=\"\"/><K3 Codice=\"\"/></Key><Risposte>" + vAnswers + "</Risposte><Oggetto Codice=\"SCH\" Testo=\"Scheda\"><Oggetto Codice=\"S1\" Testo=\""
				+ escape(vTitle) + "\"><Proprieta VI=\"1\"/>" + vQuestions + "</Oggetto></Oggetto></UiTelbetix>";
	}

	/**
	 * A save F(EXB;control;SAV) INPUT(<Salvataggio><Key>..</Key><Contenuto>..</Contenuto></Salvataggio>), as
	 * UISavingService sends it: the Contenuto is kept under the member of its key K1 (see saved). null for another input.
	 */
	private String save(String aRequest) {
		int vStart = aRequest.indexOf("<Salvataggio");
		int vEnd = aRequest.lastIndexOf("</Salvataggio>");
		try {
			Element vInput = parse(aRequest.substring(vStart, vEnd + "</Salvataggio>".length()));
			iSaved.put(member(vInput), vInput.getElementsByTagName("Contenuto").item(0).getTextContent());
		} catch (Exception exc) {
			return null;
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><UiTelbetix><Service Funzione=\"" + escape(aRequest.substring(0, vStart).trim()) + "\"/></UiTelbetix>";
	}

	/** An answer whose key K1 names a saved member carries the saved Contenuto in place of its own. */
	private String saved(String aXml) {
		if (iSaved.isEmpty())
			return aXml;
		try {
			String vMember = member(parse(aXml));
			String vContent = vMember.isEmpty() ? null : iSaved.get(vMember);
			if (vContent != null)
				return aXml.replaceFirst("(?s)<Contenuto>.*?</Contenuto>", Matcher.quoteReplacement("<Contenuto>" + escape(vContent) + "</Contenuto>"));
		} catch (Exception exc) {
			System.out.println("Answer not readable: " + exc);
		}
		return aXml;
	}

	/** The member that the key K1 of the first Key element names (type;parameter;code); "" without it. */
	private static String member(Element aRoot) {
		Element vK1 = (Element) aRoot.getElementsByTagName("K1").item(0);
		return vK1 == null ? "" : vK1.getAttribute("Tipo") + ";" + vK1.getAttribute("Parametro") + ";" + vK1.getAttribute("Codice");
	}

	private static Element parse(String aXml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(aXml))).getDocumentElement();
	}

	/** Type, parameter and code (trimmed) of the first object aNumber(T;P;K) of a function; null without it. */
	private static String[] object(String aRequest, int aNumber) {
		Matcher vMatcher = OBJECT.matcher(aRequest);
		while (vMatcher.find())
			if (vMatcher.group(1).equals(String.valueOf(aNumber)))
				return new String[] { vMatcher.group(2).trim(), vMatcher.group(3).trim(), vMatcher.group(4).trim() };
		return null;
	}

	/**
	 * The description of an object from the object list of the data (QRY_JASER_02_OGG.LIS.xml): the
	 * column after the code column whose Ogg is the object's type and parameter. "" for an object
	 * whose type the list does not hold (nothing known of it), null for a code the list lacks.
	 */
	private String describe(String aType, String aParameter, String aCode) {
		Element vList = null;
		try {
			vList = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile("QRY", "JASER_02", "OGG.LIS")).getDocumentElement();
		} catch (Exception exc) {
			System.out.println("Object list not readable: " + exc);
		}
		List<Element> vColumns = children(vList, "Griglia", "Colonna");
		for (int i = 0; i < vColumns.size(); i++) {
			if (!(aType + aParameter).equals(vColumns.get(i).getAttribute("Ogg")))
				continue;
			for (Element vRow : children(vList, "Righe", "Riga")) {
				String[] vFields = vRow.getAttribute("Fld").split("\\|", -1);
				if (vFields.length > i + 1 && vFields[i].trim().equals(aCode))
					return vFields[i + 1].trim();
			}
			return null;
		}
		return "";
	}

	/**
	 * Data file of a function F(C;S;M): data/C_S_M.xml, the three parts trimmed and joined by "_"
	 * (an empty part stays empty), each character other than a letter, digit, '.', '_' or '-'
	 * written as '-'. F(COL;CHG;) gives COL_CHG_.xml, F(TRE;*MNU;) gives TRE_-MNU_.xml,
	 * F(TRE;LOA37_SE;LIS.GRU) gives TRE_LOA37_SE_LIS.GRU.xml.
	 */
	File dataFile(String aComponent, String aService, String aMethod) {
		return dataFile("", aComponent.trim() + "_" + aService.trim() + "_" + aMethod.trim());
	}

	/** The data file aFolder + aName + ".xml", each character of aName other than a letter, digit, '.', '_' or '-' as '-'. */
	private File dataFile(String aFolder, String aName) {
		return new File(getDataFolder(), aFolder + aName.replaceAll("[^A-Za-z0-9._-]", "-") + ".xml");
	}

	/** The text of a data file; null where there is none or it can't be read. */
	private static String read(File aFile) {
		if (aFile == null || !aFile.isFile())
			return null;
		try {
			return new String(Files.readAllBytes(aFile.toPath()), StandardCharsets.UTF_8);
		} catch (IOException exc) {
			System.out.println("Data file " + aFile + " not readable: " + exc);
			return null;
		}
	}

	private static String escape(String aText) {
		return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
