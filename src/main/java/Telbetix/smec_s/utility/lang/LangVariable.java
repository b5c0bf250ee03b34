package Telbetix.smec_s.utility.lang;

/**
 * Variabile di lingua: codice e valore (testo tradotto).
 */
public class LangVariable {

	private String iCodice;
	private String iValore;

	/**
	 * Code and value are kept as given, with no null or empty check.
	 */
	public LangVariable(String aCodice, String aValore) {
		iCodice = aCodice;
		iValore = aValore;
	}

	public String getCodice() {
		return iCodice;
	}

	public String getValore() {
		return iValore;
	}
}
