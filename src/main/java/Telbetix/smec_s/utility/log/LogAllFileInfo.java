package Telbetix.smec_s.utility.log;

/**
 * Informazioni lette dal file di stato di una sessione di log: sessione, utente, percorso del
 * file di log completo e chiusura avvenuta.
 */
public class LogAllFileInfo {

	private String iSessionId;
	private String iUserName;
	private String iAllFilePath;
	private boolean iClosed;

	public void setSessionId(String aSessionId) {
		iSessionId = aSessionId;
	}

	public String getUserName() {
		return iUserName;
	}

	public void setUserName(String aUserName) {
		iUserName = aUserName;
	}

	public void setAllFilePath(String aAllFilePath) {
		iAllFilePath = aAllFilePath;
	}

	public boolean isClosed() {
		return iClosed;
	}

	public void setClosed(boolean aClosed) {
		iClosed = aClosed;
	}
}
