package Telbetix.smec_s.businnesObj.filtri;

import Telbetix.smec_s.businnesObj.attributi.Attributo;

/**
 * Campo di un filtro: il codice del filtro e il valore impostato.
 */
public class CampoFiltro {
	private String iCodiceFiltro;
	/**
	 * Starts empty, so getValore returns null only after setValore stores null.
	 */
	private String iValore = "";

	public CampoFiltro(String aCodiceFiltro, Attributo aAttributo) {
		iCodiceFiltro = aCodiceFiltro;
	}

	public String getCodiceFiltro() {
		return iCodiceFiltro;
	}

	public String getValore() {
		return iValore;
	}

	public void setValore(String aValore) {
		iValore = aValore;
	}
}
