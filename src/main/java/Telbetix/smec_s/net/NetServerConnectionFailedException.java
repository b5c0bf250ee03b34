package Telbetix.smec_s.net;

/**
 * Connessione al server non riuscita; i flag dicono se l'utente ha rinunciato, se e' un errore di
 * sicurezza o di I/O.
 */
public class NetServerConnectionFailedException extends RuntimeException {
	private boolean iConnectionRefusedByUser = false;
	private boolean iSecurityError = false;
	private boolean iIOError = false;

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
		iIOError = aIOError;
	}
}
