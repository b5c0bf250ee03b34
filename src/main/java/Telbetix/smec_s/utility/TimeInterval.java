package Telbetix.smec_s.utility;

/**
 * Misura del tempo trascorso da start().
 */
public class TimeInterval {

	/**
	 * Counting starts at construction, so start() is only needed to restart.
	 */
	private long iStart = System.currentTimeMillis();

	public void start() {
		iStart = System.currentTimeMillis();
	}

	/** Millisecondi trascorsi dall'ultimo start() */
	public long getElapsedTime() {
		return System.currentTimeMillis() - iStart;
	}
}
