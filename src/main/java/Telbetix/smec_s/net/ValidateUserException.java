package Telbetix.smec_s.net;

/**
 * Utente non validato dal server: messaggio per l'utente, password scaduta, server non raggiungibile.
 */
public class ValidateUserException extends Exception {
	private String iDetailMessage;
	private boolean iIsPasswordExpired = false;
	private boolean iIsServerUnreachable = false;

	public ValidateUserException(Throwable aCause) {
		super(aCause);
	}

	public void setDetailMessage(String aDetailMessage) {
		iDetailMessage = aDetailMessage;
	}

	/** Messaggio per l'utente; aServerUnreachable indica che il server non e' stato raggiunto. */
	public void setDetailMessage(String aDetailMessage, boolean aServerUnreachable) {
		iDetailMessage = aDetailMessage;
		iIsServerUnreachable = aServerUnreachable;
	}

	public String getDetailMessage() {
		return iDetailMessage;
	}

	public void setIsPasswordExpired(boolean aIsPasswordExpired) {
		iIsPasswordExpired = aIsPasswordExpired;
	}
}
