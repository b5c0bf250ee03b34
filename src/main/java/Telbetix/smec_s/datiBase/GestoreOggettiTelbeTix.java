package Telbetix.smec_s.datiBase;

/**
 * Gestore di liste di oggetti di un tipo e parametro.
 */
public abstract class GestoreOggettiTelbeTix extends GestoreOggettiGenerici {
	/** Tipo degli oggetti della lista. */
	protected String iTipo = null;
	/** Parametro degli oggetti della lista. */
	protected String iParametro = null;

	/**
	 * Type and parameter are kept as given, null included. GestoreOggetti sends them on every
	 * read.
	 */
	public GestoreOggettiTelbeTix(String aConnectionKey, String aTipo, String aParametro) {
		super(aConnectionKey);
		iTipo = aTipo;
		iParametro = aParametro;
	}

	public String getTipo() {
		return iTipo;
	}

	public String getParametro() {
		return iParametro;
	}
}
