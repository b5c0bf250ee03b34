package Telbetix.smeui.uiutilities.database.export.exceptions;

/**
 * Errore nella creazione o nella scrittura del database di destinazione.
 */
public class DBCreatorException extends Exception {

	/**
	 * Fixed because Exception is Serializable; change it only with the serial form.
	 */
	private static final long serialVersionUID = 1L;

	public DBCreatorException(String aMessage) {
		super(aMessage);
	}

	public DBCreatorException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
