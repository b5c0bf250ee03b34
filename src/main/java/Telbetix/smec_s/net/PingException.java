package Telbetix.smec_s.net;

/**
 * Errore nel ping di una coda di una connessione.
 */
public class PingException extends Exception {
	private String iConnectionKey;
	private String iQueueName;

	/**
	 * Carries the connection key and queue name, so a listener can tell which queue failed.
	 */
	public PingException(Exception aCause, String aConnectionKey, String aQueueName) {
		super(aCause);
		iConnectionKey = aConnectionKey;
		iQueueName = aQueueName;
	}

	/**
	 * Same as above, with a text message instead of a cause.
	 */
	public PingException(String aMessage, String aConnectionKey, String aQueueName) {
		super(aMessage);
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
