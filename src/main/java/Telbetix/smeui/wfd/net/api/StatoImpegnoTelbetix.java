package Telbetix.smeui.wfd.net.api;

/**
 * Stato di una transizione di un ordine: eseguito, come arriva dal server (impegno e stato non sono
 * tenuti).
 */
public class StatoImpegnoTelbetix {

	private String iId;
	private String iEseguito;

	public StatoImpegnoTelbetix(String aId) {
		iId = aId;
	}

	public String getId() {
		return iId;
	}

	/**
	 * Any non-blank value other than "0" makes the transition show as done when the net is
	 * painted.
	 */
	public String getEseguito() {
		return iEseguito;
	}

	public void setEseguito(String aEseguito) {
		iEseguito = aEseguito;
	}

	public void setImpegno(String aImpegno) {
	}

	public void setStato(String aStato) {
	}
}
