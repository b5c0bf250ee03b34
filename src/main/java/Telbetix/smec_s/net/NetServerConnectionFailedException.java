package Telbetix.smec_s.net;

/**
 * Connessione al server non riuscita; i flag dicono se l'utente ha rinunciato o se e' un errore di
 * sicurezza (l'errore di I/O non e' tenuto).
 */
public class NetServerConnectionFailedException extends RuntimeException {
	private boolean iConnectionRefusedByUser = false;
	private boolean iSecurityError = false;

	/**
	 * This is a RuntimeException, so callers are not forced to catch it. Both flags start false
	 * and change only through their setters.
	 */
	public NetServerConnectionFailedException(String aMessage) {
		super(aMessage);
	}

	public void setConnctionRefusedByUser(boolean aRefused) {
		iConnectionRefusedByUser = aRefused;
	}

	public boolean getConnctionRefusedByUser() {
		return iConnectionRefusedByUser;
	}

	public void setSecurityError(boolean aSecurityError) {
		iSecurityError = aSecurityError;
	}

	public boolean getSecurityError() {
		return iSecurityError;
	}

	public void setIOError(boolean aIOError) {
	}
}
