package Telbetix.smeui.uicommon.uiexternalservices.http;

/**
 * Credenziali rifiutate dal provider.
 */
public class InvalidCredentialException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers are not forced to declare or catch it.
	 */
	public InvalidCredentialException(String aMessage) {
		super(aMessage);
	}
}
