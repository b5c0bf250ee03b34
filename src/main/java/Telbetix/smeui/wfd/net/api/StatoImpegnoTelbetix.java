package Telbetix.smeui.wfd.net.api;

/**
 * Stato di una transizione di un ordine: eseguito, impegno e stato, come arrivano dal server.
 */
public class StatoImpegnoTelbetix {

	private String iId;
	private String iEseguito;
	private String iImpegno;
	private String iStato;

	public StatoImpegnoTelbetix(String aId) {
		iId = aId;
	}

	public String getId() {
		return iId;
	}

	public String getEseguito() {
		return iEseguito;
	}

	public void setEseguito(String aEseguito) {
		iEseguito = aEseguito;
	}

	public void setImpegno(String aImpegno) {
		iImpegno = aImpegno;
	}

	public void setStato(String aStato) {
		iStato = aStato;
	}
}
