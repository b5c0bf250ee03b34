package Telbetix.smec_s.datiBase;

/**
 * Oggetto senza tipo e parametro: solo codice e descrizione.
 */
public abstract class OggettoNonTipizzato extends OggettoGenerico {

	public OggettoNonTipizzato(String aCodice, String aDescrizione) {
		// Type and parameter are fixed to empty strings, never null.
		super("", "", aCodice, aDescrizione);
	}
}
