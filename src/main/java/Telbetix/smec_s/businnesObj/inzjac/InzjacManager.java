package Telbetix.smec_s.businnesObj.inzjac;

import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetDataField;
import Telbetix.smec_s.utility.LogManager;

/**
 * <h1>INIZIALIZZAZIONE JAC</h1> Comunica al server il CCSID del client (e l'utente applicativo)
 * dopo la connessione. <br>
 * Riferimento alla struttura di messaggio: A000*JA*INZJAC *.
 */
public class InzjacManager {
	/** Chiave di connessione. */
	String iConnectionKey = null;

	/**
	 * The connection key is kept and used by every call this manager makes.
	 */
	public InzjacManager(String aConnectionKey) {
		iConnectionKey = aConnectionKey;
	}

	/**
	 * Same as the full version without an application user, so Codice2 is left unset.
	 */
	public void initCCSID(int aCcsid, boolean aThrowExceptionOnExecute) {
		initCCSID(aCcsid, aThrowExceptionOnExecute, null);
	}

	/**
	 * Con aThrowExceptionOnExecute un errore della chiamata e' lanciato subito
	 * (NetBaseObjectExecuteException) invece di riprovare.
	 */
	public void initCCSID(int aCcsid, boolean aThrowExceptionOnExecute, String aApplicationUser) {
		InzjacBO vBO = new InzjacBO();
		vBO.setTipoMessaggio("JA");
		vBO.setMessaggio("INZJAC");
		vBO.setFunzione("CCSID");
		// The CCSID travels as decimal text in Codice1, for example 1144 becomes "1144".
		vBO.setCodice1("" + aCcsid);
		if (aApplicationUser != null)
			vBO.setCodice2(aApplicationUser);
		vBO.setThrowExceptionOnExcute(aThrowExceptionOnExecute);
		vBO.execute(iConnectionKey);
		// The return receipt is logged whether or not the server accepted the CCSID.
		LogManager.log(LogManager.LOGGER.QUE, "INZJAC CCSID " + aCcsid + " " + vBO.getRicevutaRitorno());
	}

	/** Chiamata JA*INZJAC: i valori viaggiano nelle condizioni di input, senza campi dati. */
	static class InzjacBO extends NetBaseObject {
		public NetDataField[] getAllInputDataFields() {
			return null;
		}

		public NetDataField[] getAllResponseDataFields() {
			return null;
		}
	}
}
