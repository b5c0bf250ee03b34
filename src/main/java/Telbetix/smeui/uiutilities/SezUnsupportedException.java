package Telbetix.smeui.uiutilities;

/**
 * Sezione di un framework non gestita dal client.
 */
public class SezUnsupportedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is carried, with no cause.
	 */
	public SezUnsupportedException(String aMessage) {
		super(aMessage);
	}
}
