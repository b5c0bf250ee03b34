package Telbetix.smeui.uicommon.uiexternalservices;

/**
 * Parametro di configurazione di un server o di un listener esterno.
 */
public class UIServerParameter {

	private String iCode;
	private String iDescrizione;
	private boolean iMandatory;
	private String iValue;

	public UIServerParameter(String aCode, String aDescrizione, boolean aMandatory, String aValue) {
		iCode = aCode;
		iDescrizione = aDescrizione;
		iMandatory = aMandatory;
		iValue = aValue;
	}

	public String getCode() {
		return iCode;
	}

	public String getDescrizione() {
		return iDescrizione;
	}

	public boolean isMandatory() {
		return iMandatory;
	}

	public String getValue() {
		return iValue;
	}

	/**
	 * Only the value can change; code, description and the mandatory flag are fixed at
	 * construction.
	 */
	public void setValue(String aValue) {
		iValue = aValue;
	}

	@Override
	public String toString() {
		// Code PORT with value 8080 prints PORT=8080.
		return iCode + "=" + iValue;
	}
}
