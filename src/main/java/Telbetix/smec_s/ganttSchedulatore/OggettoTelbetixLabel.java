package Telbetix.smec_s.ganttSchedulatore;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;

/**
 * Valore di una cella del foglio dello schedulatore: l'oggetto (tipo, parametro, codice) da cui si
 * puo' aprire un nuovo foglio, mostrato con il suo testo.
 */
public class OggettoTelbetixLabel extends Oggetto {

	/**
	 * The text is stored as the description, and toString shows it, so the cell display follows
	 * setDescrizione.
	 */
	public OggettoTelbetixLabel(String aTipo, String aParametro, String aCodice, String aTesto) {
		super(aTipo, aParametro, aCodice, aTesto);
	}

	/** Testo mostrato nella cella. */
	public String toString() {
		return getDescrizione();
	}
}
