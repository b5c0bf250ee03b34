package Telbetix.smeui.uitable;

/**
 * Campo del tracciato di un record di tabella: codice, descrizione e lunghezza.
 */
public class CampoRecord {

	private final String iCodice;
	private final String iDescrizione;
	private final int iLunghezza;

	/**
	 * Nothing is checked: the length can be zero or negative, and the code can be null.
	 */
	public CampoRecord(String aCodice, String aDescrizione, int aLunghezza) {
		iCodice = aCodice;
		iDescrizione = aDescrizione;
		iLunghezza = aLunghezza;
	}

	public String getCodice() {
		return iCodice;
	}

	public String getDescrizione() {
		return iDescrizione;
	}

	public int getLunghezza() {
		return iLunghezza;
	}
}
