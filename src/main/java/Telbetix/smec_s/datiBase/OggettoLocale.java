package Telbetix.smec_s.datiBase;

/**
 * Valore locale (codice e descrizione) senza corrispondenza con un oggetto del server, come i
 * valori ammessi di una domanda.
 */
public class OggettoLocale extends OggettoNonTipizzato {

	public OggettoLocale(String aCodice, String aDescrizione) {
		super(aCodice, aDescrizione);
	}

	/** Sottotipo degli oggetti locali. */
	public int getSubtipoOggetto() {
		// Uses the same subtype 0 as OggettoTelbeTix, so the subtype does not tell the two apart.
		return 0;
	}
}
