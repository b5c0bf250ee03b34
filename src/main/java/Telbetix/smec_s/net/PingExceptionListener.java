package Telbetix.smec_s.net;

/**
 * Ascoltatore degli errori di ping delle code.
 */
public interface PingExceptionListener {
	/**
	 * Called for a ping error; the connection key and queue name are in exc.
	 */
	public void managePingException(PingException exc);
}
