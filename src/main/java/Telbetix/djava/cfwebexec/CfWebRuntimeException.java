package Telbetix.djava.cfwebexec;

import java.util.ArrayList;

/**
 * Errore del motore di esecuzione del form (caricamento o compilazione delle regole, valori
 * dinamici).
 */
public class CfWebRuntimeException extends Exception {

	public CfWebRuntimeException(String aMessage) {
		super(aMessage);
	}

	public CfWebRuntimeException(Throwable aCause, String aMessage) {
		super(aMessage, aCause);
	}

	/** Testo di una lista di avvisi (ad esempio gli errori delle regole), uno per riga. */
	public static String getMessage(ArrayList aWarningList) {
		// A null list gives an empty string, and null entries appear as the text "null".
		StringBuilder vMsg = new StringBuilder();
		if (aWarningList != null) {
			for (int i = 0; i < aWarningList.size(); i++) {
				// The newline goes only between entries, never after the last one.
				if (i > 0)
					vMsg.append("\n");
				vMsg.append(String.valueOf(aWarningList.get(i)));
			}
		}
		return vMsg.toString();
	}
}
