package Telbetix.smeui.uiparg30;

/**
 * Esito del controllo di una riga di uno script di configurazione: numero di riga, stato
 * (UISectionSelectorSCH.MSG_TYPE_OK / WARN / ERR), codice e testo del messaggio, riga controllata.
 */
public class ResultCheckScript {

	private int iRowNumber = 0;
	/**
	 * These defaults are overwritten by the only constructor, so a null code, message or row
	 * passed in stays null.
	 */
	private int iStatus = UISectionSelectorSCH.MSG_TYPE_OK;
	private String iMsgErrorCode = "";
	private String iMessage = "";
	private String iCheckedRow = "";

	public ResultCheckScript(int aRowNumber, int aStatus, String aMsgErrorCode, String aMessage, String aCheckedRow) {
		iRowNumber = aRowNumber;
		iStatus = aStatus;
		iMsgErrorCode = aMsgErrorCode;
		iMessage = aMessage;
		iCheckedRow = aCheckedRow;
	}

	public int getRowNumber() {
		return iRowNumber;
	}

	public int getStatus() {
		return iStatus;
	}

	public String getMsgErrorCode() {
		return iMsgErrorCode;
	}

	public String getMessage() {
		return iMessage;
	}

	public String getCheckedRow() {
		return iCheckedRow;
	}
}
