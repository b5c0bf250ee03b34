package Telbetix.smec_s.utility.log;

/**
 * Informazioni lette dal file di stato di una sessione di log: utente e chiusura avvenuta (sessione e
 * percorso del file di log completo non sono tenuti).
 */
public class LogAllFileInfo {

	/**
	 * Null until setUserName is called.
	 */
	private String iUserName;
	/**
	 * Defaults to false, so an entry reads as open until setClosed(true).
	 */
	private boolean iClosed;

	public void setSessionId(String aSessionId) {
	}

	public String getUserName() {
		return iUserName;
	}

	public void setUserName(String aUserName) {
		iUserName = aUserName;
	}

	public void setAllFilePath(String aAllFilePath) {
	}

	public boolean isClosed() {
		return iClosed;
	}

	public void setClosed(boolean aClosed) {
		iClosed = aClosed;
	}
}
