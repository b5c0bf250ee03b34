package Telbetix.smec_s.businnesObj.datses;

/**
 * Sessione creata sul server: codice sessione, codice del lavoro e ambiente.
 */
public class Sessione {
	private String iSessionID;
	private String iWorkID;
	private String iAmbiente;

	/**
	 * Values are stored as given; creaSessioneMaster passes empty strings when the reply cannot be
	 * read.
	 */
	public Sessione(String aSessionID, String aWorkID, String aAmbiente) {
		iSessionID = aSessionID;
		iWorkID = aWorkID;
		iAmbiente = aAmbiente;
	}

	public String getSessionID() {
		return iSessionID;
	}

	public String getWorkID() {
		return iWorkID;
	}

	public String getAmbiente() {
		return iAmbiente;
	}
}
