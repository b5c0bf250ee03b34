package Telbetix.smeui.uidbmigration;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Errore della migrazione: il messaggio e' quello da mostrare all'utente, il messaggio
 * lungo riporta il dettaglio dell'eccezione originale.
 */
public class UIDBMigrationException extends Exception {

	private static final long serialVersionUID = 1L;

	public UIDBMigrationException(Throwable aCause, String aMsg) {
		super(aMsg, aCause);
	}

	/**
	 * Dettaglio dell'eccezione originale (messaggio e stack trace).
	 */
	public String getLongMsg() {
		Throwable vCause = getCause();
		// Without a cause the long message is the user message; with one it is only the cause's
		// stack trace, without the user message.
		if (vCause == null)
			return getLocalizedMessage();
		StringWriter vWriter = new StringWriter();
		vCause.printStackTrace(new PrintWriter(vWriter));
		return vWriter.toString();
	}
}
