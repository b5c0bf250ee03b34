package Telbetix.smec_s.datiBase;

/**
 * Gestore di liste di oggetti senza tipo e parametro.
 */
public abstract class GestoreOggettiNonTipizzati extends GestoreOggettiGenerici {

	/**
	 * Adds no state. Lists of this kind have no type or parameter.
	 */
	public GestoreOggettiNonTipizzati(String aConnectionKey) {
		super(aConnectionKey);
	}
}
