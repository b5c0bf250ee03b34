package Telbetix.smec_s.businnesObj.datses;

import Telbetix.smec_s.net.NetDataFieldException;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;

/**
 * <h1>GESTORE DATI SESSIONE</h1> Crea, cambia d'ambiente e chiude le sessioni (master e
 * secondarie) sul server. <br>
 * Riferimento alla struttura di messaggio: A000*JA*DATSES *.
 */
public class GestoreDatSes {
	/** Chiave di connessione. */
	String iConnectionKey = null;
	/** Codice della sessione master a cui si riferiscono le sessioni secondarie. */
	String iMasterKey = "";
	/** Business object delle chiamate. */
	DatSesBO iDatSesBO = null;

	public GestoreDatSes(String aConnectionKey) {
		iConnectionKey = aConnectionKey;
		// One business object is reused for every call. Each reply overwrites the previous one, so
		// calls on the same instance must not overlap.
		iDatSesBO = new DatSesBO();
		iDatSesBO.setTipoMessaggio("JA");
		iDatSesBO.setMessaggio("DATSES");
	}

	public void setMasterKey(String aMasterKey) {
		iMasterKey = aMasterKey;
	}

	/** Crea la sessione master dell'utente, con i codici restituiti dal server (vuoti se mancano). */
	public Sessione creaSessioneMaster(String aUser) {
		esegui("CRE", "MAS", aUser, "", "");
		try {
			// The master key changes only when the server returns a non-empty session code;
			// otherwise the earlier key stays.
			String vSessionID = iDatSesBO.getSessionID();
			if (StringUtility.isNotEmptyString(vSessionID))
				iMasterKey = vSessionID;
			return new Sessione(vSessionID, iDatSesBO.getWorkID(), iDatSesBO.getAmbiente());
		} catch (NetDataFieldException exc) {
			LogManager.error(exc);
			return new Sessione("", "", "");
		}
	}

	/** Crea una sessione secondaria nell'ambiente indicato; ne ritorna il codice, vuoto se non creata. */
	public String creaSessioneSecondaria(String aUser, String aAmbiente) {
		// The secondary session is tied to the current master key, so creaSessioneMaster or
		// setMasterKey must run first.
		esegui("CRE", "SEC", aUser, aAmbiente, iMasterKey);
		try {
			return iDatSesBO.getSessionID();
		} catch (NetDataFieldException exc) {
			// A field error is logged and the caller gets an empty code, the same as "not
			// created".
			LogManager.error(exc);
			return "";
		}
	}

	/** Comunica al server il cambio d'ambiente della sessione master. */
	public void cambiaAmbiente(String aUser, String aAmbiente) {
		// The master key goes both as Codice1 and, through esegui, as Codice2.
		esegui("AMB", "MAS", aUser, aAmbiente, iMasterKey);
	}

	/** Chiude la sessione secondaria. */
	public void stopSessioneSecondaria(String aSessionID, String aUser) {
		esegui("STP", "SEC", aUser, "", aSessionID);
	}

	/** Chiude la sessione master. */
	public void stopSessioneMaster(String aSessionID, String aUser) {
		esegui("STP", "MAS", aUser, "", aSessionID);
	}

	private void esegui(String aFunzione, String aMetodo, String aUser, String aAmbiente, String aSessionID) {
		iDatSesBO.setFunzione(aFunzione);
		iDatSesBO.setMetodo(aMetodo);
		iDatSesBO.setMittente(aUser);
		iDatSesBO.setContesto(aAmbiente);
		iDatSesBO.setTipo1("SE");
		iDatSesBO.setCodice1(aSessionID);
		// Codice2 always carries the current master key, whatever the call. Codice1 carries the
		// session the call acts on.
		iDatSesBO.setCodice2(iMasterKey);
		// The outcome is not checked here; the getters called afterwards read whatever the reply
		// holds.
		iDatSesBO.execute(iConnectionKey);
	}
}
