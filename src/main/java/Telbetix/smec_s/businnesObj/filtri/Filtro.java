package Telbetix.smec_s.businnesObj.filtri;

import java.util.Hashtable;

/**
 * Filtro di ricerca: codice e campi, indicizzati per posizione (0, 1, ...).
 */
public class Filtro {
	private String iCodice;
	private Hashtable iCampi;

	public Filtro(String aCodice, Hashtable aCampi) {
		iCodice = aCodice;
		// A null table becomes an empty one, so contaCampiFiltro returns 0 instead of failing.
		iCampi = aCampi != null ? aCampi : new Hashtable();
	}

	public String getCodice() {
		return iCodice;
	}

	public int contaCampiFiltro() {
		return iCampi.size();
	}

	public CampoFiltro getCampo(int aIndex) {
		// Keys must be Integer positions; a field stored under another key type is never found
		// here.
		return (CampoFiltro) iCampi.get(new Integer(aIndex));
	}

	/** Valore del campo in posizione aIndex, null se il campo non esiste. */
	public String getValoreCampo(int aIndex) {
		CampoFiltro vCampo = getCampo(aIndex);
		return vCampo != null ? vCampo.getValore() : null;
	}

	/** Imposta il valore del campo in posizione aIndex, se esiste. */
	public void setValoreCampo(int aIndex, String aValore) {
		CampoFiltro vCampo = getCampo(aIndex);
		// A position with no field is ignored without notice.
		if (vCampo != null)
			vCampo.setValore(aValore);
	}
}
