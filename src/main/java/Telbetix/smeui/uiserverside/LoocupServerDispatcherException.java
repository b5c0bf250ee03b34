package Telbetix.smeui.uiserverside;

/**
 * Errore nell'invio di un comando a un Looc.Up server o nella lettura della sua risposta.
 */
public class LoocupServerDispatcherException extends Exception {

	private static final long serialVersionUID = 1L;

	public LoocupServerDispatcherException(String aMessage) {
		super(aMessage);
	}

	/**
	 * Keeps the underlying error as the cause, so its stack trace is logged along with the
	 * message.
	 */
	public LoocupServerDispatcherException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
