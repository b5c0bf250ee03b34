package Telbetix.smec_s.net;

/**
 * Errore nella funzione di ping di una connessione.
 */
public class PingFunException extends Exception {
	private String iConnectionKey;
	private String iQueueName;

	/**
	 * Wraps the cause together with the connection key and queue name of the ping function.
	 */
	public PingFunException(Exception aCause, String aConnectionKey, String aQueueName) {
		super(aCause);
		iConnectionKey = aConnectionKey;
		iQueueName = aQueueName;
	}

	public String getConnectionKey() {
		return iConnectionKey;
	}

	public String getQueueName() {
		return iQueueName;
	}
}
