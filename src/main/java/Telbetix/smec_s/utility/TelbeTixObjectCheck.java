package Telbetix.smec_s.utility;

/**
 * Esito del controllo di un oggetto: validita', codice (eventualmente normalizzato),
 * decodifica e messaggio d'errore.
 */
public class TelbeTixObjectCheck {

	/**
	 * Starts invalid: the object counts as valid only after setValidObject(true).
	 */
	private Boolean iValidObject = Boolean.FALSE;
	private String iCode = null;
	private String iDec = null;
	private String iErrorMessage = null;

	public boolean isValidObject() {
		// A null set through setValidObject(Boolean) also counts as invalid.
		return iValidObject != null && iValidObject.booleanValue();
	}

	public void setValidObject(Boolean aValidObject) {
		iValidObject = aValidObject;
	}

	public void setValidObject(boolean aValidObject) {
		iValidObject = Boolean.valueOf(aValidObject);
	}

	public String getCode() {
		return iCode;
	}

	public void setCode(String aCode) {
		iCode = aCode;
	}

	public String getDec() {
		return iDec;
	}

	public void setDec(String aDec) {
		iDec = aDec;
	}

	public String getErrorMessage() {
		return iErrorMessage;
	}

	public void setErrorMessage(String aErrorMessage) {
		iErrorMessage = aErrorMessage;
	}
}
