package Telbetix.smec_s.businnesObj.filtri;

import Telbetix.smec_s.businnesObj.attributi.Attributo;

/**
 * Campo di un filtro: l'attributo che lo descrive e il valore impostato.
 */
public class CampoFiltro {
	private String iCodiceFiltro;
	private Attributo iAttributo;
	private String iValore = "";

	public CampoFiltro(String aCodiceFiltro, Attributo aAttributo) {
		iCodiceFiltro = aCodiceFiltro;
		iAttributo = aAttributo;
	}

	public String getCodiceFiltro() {
		return iCodiceFiltro;
	}

	public Attributo getAttributo() {
		return iAttributo;
	}

	public String getValore() {
		return iValore;
	}

	public void setValore(String aValore) {
		iValore = aValore;
	}
}
