package Telbetix.smec_s.net;

/**
 * Ascoltatore degli errori della funzione di ping.
 */
public interface PingFunExceptionListener {
	/**
	 * Called for an error in the ping function; the connection and queue are in exc.
	 */
	public void managePingFunException(PingFunException exc);
}
