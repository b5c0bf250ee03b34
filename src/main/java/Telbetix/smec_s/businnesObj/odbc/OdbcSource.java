package Telbetix.smec_s.businnesObj.odbc;

/**
 * Origine dati ODBC: nome (codice) e descrizione.
 */
public class OdbcSource {
	private String iCodice;
	private String iDescrizione;

	/**
	 * Both values are stored exactly as given. Null is not replaced with an empty string.
	 */
	public OdbcSource(String aCodice, String aDescrizione) {
		iCodice = aCodice;
		iDescrizione = aDescrizione;
	}

	public String getCodice() {
		return iCodice;
	}

	public String getDescrizione() {
		return iDescrizione;
	}
}
