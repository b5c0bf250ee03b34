package Telbetix.djava.cfweb;

/**
 * Errore di comunicazione nella lettura dei form.
 */
public class NetException extends Exception {

	/**
	 * Only the message text is kept; there is no cause.
	 */
	public NetException(String aMessage) {
		super(aMessage);
	}
}
