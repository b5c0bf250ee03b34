package Telbetix.smec_s.net;

/**
 * Errore su un campo dati della struttura di comunicazione.
 * Codici: 1 = valore non convertibile nel tipo del campo, 2 = tipo del campo sconosciuto,
 * 3 = campo non trovato.
 */
public class NetDataFieldException extends Exception {
	public static final int WRONG_VALUE_TYPE = 1;
	public static final int UNKNOWN_FIELD_TYPE = 2;
	public static final int FIELD_NOT_FOUND = 3;

	private int iErrorCode;

	public NetDataFieldException(String aFieldName, int aErrorCode) {
		// For example, field "QTY" with code 1 gives "NetDataField QTY: errore 1". The name part
		// is left out when null.
		super("NetDataField" + (aFieldName != null ? " " + aFieldName : "") + ": errore " + aErrorCode);
		iErrorCode = aErrorCode;
	}

	public int getErrorCode() {
		return iErrorCode;
	}
}
