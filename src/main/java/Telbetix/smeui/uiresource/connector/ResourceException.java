package Telbetix.smeui.uiresource.connector;

/**
 * Errore nell'accesso a una risorsa remota di un provider.
 */
public class ResourceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so connector calls need no throws clause.
	 */
	public ResourceException(Throwable aCause) {
		super(aCause);
	}

	public ResourceException(String aMessage) {
		super(aMessage);
	}
}
