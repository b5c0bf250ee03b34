package Telbetix.smec_s.datiBase;

/**
 * Oggetto tipizzato del sistema (tipo e parametro significativi).
 */
public class OggettoTelbeTix extends OggettoGenerico {
	/** indica se la descrizione e' gia' quella decodificata dal server */
	protected boolean iDecodificato = false;

	/**
	 * GestoreOggetti passes true, since its descriptions come straight from the server reply.
	 */
	public OggettoTelbeTix(String aTipo, String aParametro, String aCodice, String aDescrizione, boolean aDecodificato) {
		super(aTipo, aParametro, aCodice, aDescrizione);
		iDecodificato = aDecodificato;
	}

	/** Sottotipo degli oggetti semplici. */
	public int getSubtipoOggetto() {
		return 0;
	}
}
