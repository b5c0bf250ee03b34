package Telbetix.smeui.uimainmodule;

/**
 * Errore nella lettura del primo menu' dell'ambiente.
 */
public class ErrorReadingFirstMenuException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This carries a message only, because there is no constructor that takes a cause.
	 */
	public ErrorReadingFirstMenuException(String aMessage) {
		super(aMessage);
	}
}
