package Telbetix.smeui.uiserverside;

import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.net.NetCommunicationException;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;

/**
 * Invia comandi da un client a un Looc.Up server tramite le sue code: la richiesta va sulla coda
 * ESTC+nome server, la risposta si legge dalla coda ECTS+nome server con la chiave della richiesta
 * (messa nel codice dell'oggetto 6), ricomponendo i blocchi fino a quello "FINE". Il server e'
 * indicato dal client della funzione nella forma SERVER.nome (solo SERVER = server di default).
 */
public class LoocupServerDispatcher {

	private static final String QUEUE_LIB = "SMEUPUIDQ";
	private static final String DEFAULT_SRV_NAME = "SERVER";
	private static final int KEY_LENGTH = 15;

	/**
	 * @param aFunInpStr funzione da eseguire sul server
	 * @param aTimeout   attesa massima di ogni blocco di risposta, in secondi
	 * @return la risposta del server
	 */
	public String sendCommand(UIFunInputStructure aFunInpStr, int aTimeout) throws LoocupServerDispatcherException {
		String vServerName = getServerName(aFunInpStr.getClient());
		// The random 15-digit key tags this request, and the same key selects its reply blocks on
		// the keyed queue.
		String vKey = StringUtility.randomNumericSimple(KEY_LENGTH);

		UIFunInputStructure vFun = aFunInpStr.cloneIt();
		// Only the copy gets the empty client, so the caller's structure is left unchanged.
		vFun.setClient("");
		UIServerRequest vRequest = new UIServerRequest(vFun);
		vRequest.setCodice6(vKey);

		AbstractNetServer vNetServer = AbstractNetServer.getInstance();
		String vSessionID = SessionManager.getInstance().getDefaultSessionID();
		String vInput = vFun.getInput() == null ? "" : vFun.getInput();
		try {
			vNetServer.writeToQueue(vSessionID, QUEUE_LIB, "ESTC" + vServerName, vRequest.toString());
			// L'input oltre il primo blocco viaggia in blocchi successivi
			for (int vOffset = UIServerRequest.MAX_INPUT_LENGTH; vOffset < vInput.length(); vOffset += UIServerRequest.MAX_INPUT_LENGTH) {
				vRequest.setInput(vInput.substring(vOffset, Math.min(vInput.length(), vOffset + UIServerRequest.MAX_INPUT_LENGTH)));
				// Every extra block is marked CONT except the last, which is marked FINE. For
				// example, with a limit of 1000 and 2500 characters, two extra blocks go out:
				// characters 1000 to 2000 as CONT and 2000 to 2500 as FINE.
				vRequest.setMsgCont(vOffset + UIServerRequest.MAX_INPUT_LENGTH < vInput.length() ? "CONT" : "FINE");
				vNetServer.writeToQueue(vSessionID, QUEUE_LIB, "ESTC" + vServerName, vRequest.toString());
			}

			StringBuilder vResponse = new StringBuilder();
			// The key is read back in its sized 15-character form, the same length used when
			// generating it.
			String vSizedKey = StringUtility.toSizedString(vKey, KEY_LENGTH, false);
			while (true) {
				// The timeout applies to each block separately, so a reply made of several blocks
				// can take longer than aTimeout in total.
				String vBlock = vNetServer.readFromKeyedQueue(vSessionID, vSizedKey, QUEUE_LIB, "ECTS" + vServerName, aTimeout);
				if (vBlock == null) {
					throw new LoocupServerDispatcherException("Nessuna risposta dal server " + vServerName + " entro " + aTimeout + " secondi");
				}
				// The first ten characters of each block carry the continuation marker and are
				// dropped. A block of ten characters or fewer adds nothing.
				vResponse.append(vBlock.length() > 10 ? vBlock.substring(10) : "");
				// The loop stops at the first block that does not start with CONT, whatever that
				// block contains.
				if (!vBlock.startsWith("CONT")) {
					break;
				}
			}
			LogManager.logSYSOUT("LoocupServerDispatcher: eseguito " + vFun.toString() + " su " + vServerName);
			return vResponse.toString();
		} catch (NetCommunicationException exc) {
			throw new LoocupServerDispatcherException("Errore di comunicazione con il server " + vServerName, exc);
		}
	}

	/**
	 * "SERVER.NOME" -> "NOME"; "SERVER" o vuoto -> server di default.
	 */
	static String getServerName(String aClient) {
		if (aClient == null) {
			return DEFAULT_SRV_NAME;
		}
		String vClient = aClient.trim().toUpperCase();
		// The client is upper-cased first. "SERVER." on its own, other forms such as "X.Y", and
		// blank values all fall back to the default server.
		if (vClient.startsWith(DEFAULT_SRV_NAME + ".") && vClient.length() > DEFAULT_SRV_NAME.length() + 1) {
			return vClient.substring(DEFAULT_SRV_NAME.length() + 1);
		}
		return DEFAULT_SRV_NAME;
	}
}
