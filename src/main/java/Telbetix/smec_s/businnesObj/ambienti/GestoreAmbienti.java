package Telbetix.smec_s.businnesObj.ambienti;

import Telbetix.smec_s.businnesObj.oggetti.GestoreOggetti;

/**
 * <h1>GESTORE AMBIENTI</h1> Lista degli ambienti (oggetti IU dell'utente) letta con il messaggio
 * degli ambienti.<br>
 * Riferimento alla struttura di messaggio: A000*JA*DATAMB *.
 */
public class GestoreAmbienti extends GestoreOggetti {

	public GestoreAmbienti(String aConnectionKey, String aTipo, String aParametro) {
		super(aConnectionKey, aTipo, aParametro);
	}

	/**
	 * Only the message code is chosen here. Connection key, type and parameter go to
	 * GestoreOggetti unchanged.
	 */
	protected String getMessaggio() {
		return "DATAMB";
	}
}
