package Telbetix.smec_s.datiBase;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;

/**
 * Oggetto letto dal server (tipo, parametro, codice, descrizione) con il suo sottotipo.
 */
public abstract class OggettoGenerico extends Oggetto {

	/**
	 * Null arguments become empty strings through the Oggetto setters.
	 */
	public OggettoGenerico(String aTipo, String aParametro, String aCodice, String aDescrizione) {
		super(aTipo, aParametro, aCodice, aDescrizione);
	}

	/** Sottotipo dell'oggetto. */
	public abstract int getSubtipoOggetto();
}
