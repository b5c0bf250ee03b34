package Telbetix.smec_s.net.check;

import Telbetix.smec_s.net.asup.JsonSocketClient;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400JPing;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.QSYSObjectPathName;
import com.telbetix.asup.comobj.AbstractRequestBean;
import com.telbetix.asup.comobj.PingRequestBean;
import com.telbetix.asup.comobj.QueueRequestBean;
import com.telbetix.asup.comobj.SignoffRequestBean;
import com.telbetix.asup.comobj.SignonRequestBean;
import com.telbetix.asup.comobj.json.JsonHelper;

import java.io.File;
import java.net.InetAddress;
import java.util.LinkedList;

/**
 * Verifiche della configurazione del provider verso il server: indirizzo, servizio AS400,
 * credenziali, ambiente o XML ini, coda del server, cartella di mapping. Ogni verifica aggiunge un
 * ProviderCheckResult il cui messaggio inizia con OK, WARN o ERROR.
 * Con il net server JSON (-DTelbetix.smec_s.net.server=ASUP, come SessionManager.createNetServer)
 * il server e' host:porta e servizio, credenziali e coda passano dal socket JSON.
 */
public class ProviderCheckConnection {
	/** Libreria delle code del server. */
	public static final String QUEUE_LIBRARY = "SMEUPUIDQ";
	/** Attesa delle risposte del server JSON, in millisecondi. */
	private static final long ASUP_WAIT = 10000;

	private String iServer;
	private String iUser;
	private String iPassword;
	private String iServerQName;
	private String iEnv;
	private String iXmlIni;
	/**
	 * Each check appends exactly one result in call order, and the list is never cleared.
	 */
	private LinkedList<ProviderCheckResult> iResult = new LinkedList<ProviderCheckResult>();

	public ProviderCheckConnection(String aServer, String aUser, String aPassword, String aServerQName, String aEnv, String aXmlIni) {
		iServer = aServer;
		iUser = aUser;
		iPassword = aPassword;
		iServerQName = aServerQName;
		iEnv = aEnv;
		iXmlIni = aXmlIni;
	}

	/** Il nome del server si risolve in un indirizzo. */
	public boolean checkInetAddress() {
		// Added before any test, so even an early failure leaves an entry for getLastResult.
		ProviderCheckResult vResult = add("Indirizzo del server");
		if (isEmpty(iServer)) {
			vResult.setMessaggio("ERROR: server non definito");
			return false;
		}
		try {
			// In ASUP mode the trailing ":port" is dropped before resolving, so "srv:9000"
			// resolves "srv".
			InetAddress vAddress = InetAddress.getByName(isAsup() ? iServer.replaceFirst(":\\d+$", "") : iServer);
			vResult.setMessaggio("OK: " + iServer + " = " + vAddress.getHostAddress());
			return true;
		} catch (Exception e) {
			vResult.setMessaggio("ERROR: server " + iServer + " non raggiungibile: " + e.getMessage(), e);
			return false;
		}
	}

	/** Il servizio di accesso (signon) dell'AS400 risponde. */
	public boolean checkAS400Service() {
		// The ASUP branch records its own "Servizio Asup" result instead of "Servizio AS400".
		if (isAsup())
			return checkAsupService();
		ProviderCheckResult vResult = add("Servizio AS400");
		try {
			AS400JPing vPing = new AS400JPing(iServer);
			if (vPing.ping(AS400.SIGNON)) {
				vResult.setMessaggio("OK: servizio signon attivo su " + iServer);
				return true;
			}
			vResult.setMessaggio("ERROR: servizio signon non attivo su " + iServer);
		} catch (Exception e) {
			vResult.setMessaggio("ERROR: servizio signon non verificato su " + iServer + ": " + e.getMessage(), e);
		}
		return false;
	}

	/** Utente e password sono validi sul server. */
	public boolean checkUserCredential() {
		ProviderCheckResult vResult = add("Credenziali utente");
		// Blank values count as missing because isEmpty trims.
		if (isEmpty(iUser) || isEmpty(iPassword)) {
			vResult.setMessaggio("ERROR: utente o password non definiti");
			return false;
		}
		if (isAsup()) {
			try {
				if (SessionManager.getInstance().validateUser(iServer, iUser, iPassword)) {
					vResult.setMessaggio("OK: utente " + iUser + " valido");
					return true;
				}
				vResult.setMessaggio("ERROR: utente " + iUser + " non valido");
			} catch (Exception e) {
				vResult.setMessaggio("ERROR: utente " + iUser + " non valido: " + e.getMessage(), e);
			}
			return false;
		}
		AS400 vAS400 = null;
		try {
			vAS400 = new AS400(iServer, iUser, iPassword);
			// Without a GUI, a failed validateSignon reports failure instead of prompting for a
			// sign-on.
			vAS400.setGuiAvailable(false);
			if (vAS400.validateSignon()) {
				vResult.setMessaggio("OK: utente " + iUser + " valido");
				return true;
			}
			vResult.setMessaggio("ERROR: utente " + iUser + " non valido");
		} catch (Exception e) {
			vResult.setMessaggio("ERROR: utente " + iUser + " non valido: " + e.getMessage(), e);
		} finally {
			// Releases whatever validateSignon connected, on success, failure or exception.
			if (vAS400 != null)
				vAS400.disconnectAllServices();
		}
		return false;
	}

	/** E' indicato l'ambiente oppure un file XML ini esistente. */
	public boolean checkEnv_or_XmlIni() {
		ProviderCheckResult vResult = add("Ambiente o XML ini");
		// A set XML ini takes precedence: if the file is missing the check fails even when an
		// environment is given.
		if (!isEmpty(iXmlIni)) {
			if (new File(iXmlIni).exists()) {
				vResult.setMessaggio("OK: XML ini " + iXmlIni);
				return true;
			}
			vResult.setMessaggio("ERROR: XML ini " + iXmlIni + " non trovato");
			return false;
		}
		if (!isEmpty(iEnv)) {
			vResult.setMessaggio("OK: ambiente " + iEnv);
			return true;
		}
		vResult.setMessaggio("ERROR: ne' ambiente ne' XML ini definiti");
		return false;
	}

	/** La coda del server esiste nella libreria delle code; senza coda indicata solo un avviso. */
	public boolean checkServerQueues() {
		ProviderCheckResult vResult = add("Coda del server");
		// A missing queue name is only a warning and returns true, in both AS400 and ASUP mode.
		if (isEmpty(iServerQName)) {
			vResult.setMessaggio("WARN: coda del server non definita");
			return true;
		}
		if (isAsup())
			return checkAsupServerQueue(vResult);
		AS400 vAS400 = null;
		try {
			vAS400 = new AS400(iServer, iUser, iPassword);
			vAS400.setGuiAvailable(false);
			// The name is used as given here; unlike the ASUP branch it is not upper-cased,
			// prefixed or truncated.
			DataQueue vQueue = new DataQueue(vAS400, QSYSObjectPathName.toPath(QUEUE_LIBRARY, iServerQName, "DTAQ"));
			if (vQueue.exists()) {
				vResult.setMessaggio("OK: coda " + QUEUE_LIBRARY + "/" + iServerQName);
				return true;
			}
			vResult.setMessaggio("ERROR: coda " + QUEUE_LIBRARY + "/" + iServerQName + " non trovata");
		} catch (Exception e) {
			vResult.setMessaggio("ERROR: coda " + QUEUE_LIBRARY + "/" + iServerQName + " non verificata: " + e.getMessage(), e);
		} finally {
			if (vAS400 != null)
				vAS400.disconnectAllServices();
		}
		return false;
	}

	/** La cartella di mapping, se indicata, esiste. */
	public boolean checkMapping(String aMappingPath) {
		ProviderCheckResult vResult = add("Cartella di mapping");
		// The mapping folder is optional, so no path is only a warning.
		if (isEmpty(aMappingPath)) {
			vResult.setMessaggio("WARN: cartella di mapping non definita");
			return true;
		}
		if (new File(aMappingPath).isDirectory()) {
			vResult.setMessaggio("OK: " + aMappingPath);
			return true;
		}
		vResult.setMessaggio("ERROR: cartella " + aMappingPath + " non trovata");
		return false;
	}

	/** Il servizio JSON risponde (a un ping, anche senza accesso). */
	private boolean checkAsupService() {
		ProviderCheckResult vResult = add("Servizio Asup");
		try {
			JsonSocketClient vClient = new JsonSocketClient(iServer);
			try {
				// Only that a reply arrives in ASUP_WAIT is checked; its content is ignored. No
				// signon is needed.
				send(vClient, new PingRequestBean());
			} finally {
				// Closed even when the ping throws, so a failed check leaves no open socket.
				vClient.close();
			}
			vResult.setMessaggio("OK: servizio JSON attivo su " + iServer);
			return true;
		} catch (Exception e) {
			vResult.setMessaggio("ERROR: servizio JSON non attivo su " + iServer + ": " + e.getMessage(), e);
		}
		return false;
	}

	/**
	 * La coda delle richieste del server (SMEUPUIDQ/ESTC e il nome, troncato a 6 come in
	 * UILoocupServer) si crea, come la crea il net server JSON (CRTQUE; una coda esistente resta).
	 */
	private boolean checkAsupServerQueue(ProviderCheckResult aResult) {
		String vName = iServerQName.trim().toUpperCase();
		// For example "myserver1" becomes "MYSERVER1" and then "ESTC" + "MYSERV" = "ESTCMYSERV",
		// 10 characters at most.
		vName = "ESTC" + (vName.length() > 6 ? vName.substring(0, 6) : vName);
		try {
			JsonSocketClient vClient = new JsonSocketClient(iServer);
			try {
				SignonRequestBean vSignon = new SignonRequestBean();
				vSignon.setSystem(iServer);
				vSignon.setUser(iUser);
				vSignon.setPassword(iPassword);
				vSignon.setConnect(true);
				QueueRequestBean vQueue = new QueueRequestBean();
				vQueue.setOperation("CRTQUE");
				vQueue.setLibrary(QUEUE_LIBRARY);
				vQueue.setQueueName(vName);
				// The description uses the full name, not the truncated one.
				vQueue.setQueueDescription("Server " + iServerQName.trim().toUpperCase() + " - AS to Loocup Server");
				// The queue request is sent only after the signon returns a receipt. Signoff is
				// sent only when both succeed; otherwise the socket is just closed.
				if (send(vClient, vSignon).isReturnedReceipt() && send(vClient, vQueue).isReturnedReceipt()) {
					send(vClient, new SignoffRequestBean());
					aResult.setMessaggio("OK: coda " + QUEUE_LIBRARY + "/" + vName);
					return true;
				}
			} finally {
				vClient.close();
			}
			aResult.setMessaggio("ERROR: coda " + QUEUE_LIBRARY + "/" + vName + " non creata");
		} catch (Exception e) {
			aResult.setMessaggio("ERROR: coda " + QUEUE_LIBRARY + "/" + vName + " non verificata: " + e.getMessage(), e);
		}
		return false;
	}

	/** La richiesta con il suo tipo messaggio, come la invia JsonAsupNetServer. */
	private static AbstractRequestBean send(JsonSocketClient aClient, AbstractRequestBean aRequest) throws Exception {
		// Sets the message type from the bean on every request, so callers never set it
		// themselves.
		aRequest.setMessageType(JsonHelper.getRequestBeanType(aRequest));
		return aClient.sendRequest(aRequest, ASUP_WAIT);
	}

	private static boolean isAsup() {
		// Read on every call, so a change to the property affects the next check.
		return "ASUP".equalsIgnoreCase(System.getProperty("Telbetix.smec_s.net.server"));
	}

	public LinkedList<ProviderCheckResult> getResult() {
		// The live list is returned, not a copy.
		return iResult;
	}

	/** Ultima verifica eseguita, null se nessuna. */
	public ProviderCheckResult getLastResult() {
		return iResult.isEmpty() ? null : iResult.getLast();
	}

	/** Esiti delle verifiche, uno per riga. */
	public String getResultToString() {
		StringBuilder b = new StringBuilder();
		for (ProviderCheckResult vResult : iResult) {
			// Results are separated by a newline, with no trailing newline.
			if (b.length() > 0)
				b.append("\n");
			b.append(vResult.toString());
		}
		return b.toString();
	}

	private ProviderCheckResult add(String aDescTest) {
		ProviderCheckResult vResult = new ProviderCheckResult(aDescTest);
		iResult.add(vResult);
		// Logged when the check starts, before its outcome is known.
		LogManager.logSYSOUT("ProviderCheckConnection: " + aDescTest);
		return vResult;
	}

	private static boolean isEmpty(String aValue) {
		return aValue == null || aValue.trim().length() == 0;
	}
}
