package Telbetix.smec_s.datiBase;

import java.util.Vector;

/**
 * Lettura sequenziale di una lista di oggetti dal server: posizionamento sul primo, letture
 * successive, lettura completa.
 */
public abstract class GestoreOggettiGenerici {
	/** Chiave di connessione. */
	protected String iConnectionKey = null;

	/**
	 * The key is stored as given. Subclasses pass it to execute on their business objects.
	 */
	public GestoreOggettiGenerici(String aConnectionKey) {
		iConnectionKey = aConnectionKey;
	}

	/** Legge tutti gli oggetti. */
	public abstract Vector readAll();

	/** Si posiziona e legge il primo oggetto; null se non ce ne sono. */
	public abstract OggettoGenerico readFirst();

	/** Legge l'oggetto successivo. */
	public abstract OggettoGenerico readNext();
}
