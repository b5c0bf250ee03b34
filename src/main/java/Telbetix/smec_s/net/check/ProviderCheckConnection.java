package Telbetix.smec_s.net.check;

import Telbetix.smec_s.utility.LogManager;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400JPing;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.QSYSObjectPathName;

import java.io.File;
import java.net.InetAddress;
import java.util.LinkedList;

/**
 * Verifiche della configurazione del provider verso il server: indirizzo, servizio AS400,
 * credenziali, ambiente o XML ini, coda del server, cartella di mapping. Ogni verifica aggiunge un
 * ProviderCheckResult il cui messaggio inizia con OK, WARN o ERROR.
 */
public class ProviderCheckConnection {
	/** Libreria delle code del server. */
	public static final String QUEUE_LIBRARY = "SMEUPUIDQ";

	private String iServer;
	private String iUser;
	private String iPassword;
	private String iServerQName;
	private String iEnv;
	private String iXmlIni;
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
		ProviderCheckResult vResult = add("Indirizzo del server");
		if (isEmpty(iServer)) {
			vResult.setMessaggio("ERROR: server non definito");
			return false;
		}
		try {
			InetAddress vAddress = InetAddress.getByName(iServer);
			vResult.setMessaggio("OK: " + iServer + " = " + vAddress.getHostAddress());
			return true;
		} catch (Exception e) {
			vResult.setMessaggio("ERROR: server " + iServer + " non raggiungibile: " + e.getMessage(), e);
			return false;
		}
	}

	/** Il servizio di accesso (signon) dell'AS400 risponde. */
	public boolean checkAS400Service() {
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
		if (isEmpty(iUser) || isEmpty(iPassword)) {
			vResult.setMessaggio("ERROR: utente o password non definiti");
			return false;
		}
		AS400 vAS400 = null;
		try {
			vAS400 = new AS400(iServer, iUser, iPassword);
			vAS400.setGuiAvailable(false);
			if (vAS400.validateSignon()) {
				vResult.setMessaggio("OK: utente " + iUser + " valido");
				return true;
			}
			vResult.setMessaggio("ERROR: utente " + iUser + " non valido");
		} catch (Exception e) {
			vResult.setMessaggio("ERROR: utente " + iUser + " non valido: " + e.getMessage(), e);
		} finally {
			if (vAS400 != null)
				vAS400.disconnectAllServices();
		}
		return false;
	}

	/** E' indicato l'ambiente oppure un file XML ini esistente. */
	public boolean checkEnv_or_XmlIni() {
		ProviderCheckResult vResult = add("Ambiente o XML ini");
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
		if (isEmpty(iServerQName)) {
			vResult.setMessaggio("WARN: coda del server non definita");
			return true;
		}
		AS400 vAS400 = null;
		try {
			vAS400 = new AS400(iServer, iUser, iPassword);
			vAS400.setGuiAvailable(false);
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

	public LinkedList<ProviderCheckResult> getResult() {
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
			if (b.length() > 0)
				b.append("\n");
			b.append(vResult.toString());
		}
		return b.toString();
	}

	private ProviderCheckResult add(String aDescTest) {
		ProviderCheckResult vResult = new ProviderCheckResult(aDescTest);
		iResult.add(vResult);
		LogManager.logSYSOUT("ProviderCheckConnection: " + aDescTest);
		return vResult;
	}

	private static boolean isEmpty(String aValue) {
		return aValue == null || aValue.trim().length() == 0;
	}
}
