package Telbetix.smec_s.net;

/**
 * Utente non validato dal server: messaggio per l'utente (password scaduta e server non
 * raggiungibile non sono tenuti).
 */
public class ValidateUserException extends Exception {
	private String iDetailMessage;

	/**
	 * The detail message stays null until one of the setters is called.
	 */
	public ValidateUserException(Throwable aCause) {
		super(aCause);
	}

	public void setDetailMessage(String aDetailMessage) {
		iDetailMessage = aDetailMessage;
	}

	/** Messaggio per l'utente; aServerUnreachable (il server non e' stato raggiunto) non e' tenuto. */
	public void setDetailMessage(String aDetailMessage, boolean aServerUnreachable) {
		iDetailMessage = aDetailMessage;
	}

	public String getDetailMessage() {
		return iDetailMessage;
	}

	public void setIsPasswordExpired(boolean aIsPasswordExpired) {
	}
}
