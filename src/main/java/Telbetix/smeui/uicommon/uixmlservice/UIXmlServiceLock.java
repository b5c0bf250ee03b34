/*
 * ReentrantLock exposing when its current holder asked for it; the value is -1 while unlocked.
 */
package Telbetix.smeui.uicommon.uixmlservice;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Lock che memorizza l'istante dell'ultima
 * richiesta del lock.
 *
 */
public class UIXmlServiceLock extends ReentrantLock {
	
	private volatile long iTimestampStartLock = -1;

	@Override
	public void lock() {
		// Taken before blocking, so it marks the request time, not the acquisition time.
		long lTimestamp = System.currentTimeMillis();
		super.lock();
		iTimestampStartLock = lTimestamp;
	}

	@Override
	public void unlock() {
		iTimestampStartLock = -1;
		super.unlock();
	}

	public long getTimestampStartLock() {
		return iTimestampStartLock;
	}

}
