package Telbetix.smec_s.utility.thread;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ThreadUtilityTest {

	/** An idle event thread waits for its next event and is free; one held on a lock is not. */
	@Test
	public void idleEventThreadIsNotLocked() throws Exception {
		final Thread[] vEdt = new Thread[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				vEdt[0] = Thread.currentThread();
			}
		});
		waitForState(vEdt[0], Thread.State.WAITING);
		assertFalse(ThreadUtility.isThreadAWTLocked());

		final Object vLock = new Object();
		synchronized (vLock) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					synchronized (vLock) {
					}
				}
			});
			waitForState(vEdt[0], Thread.State.BLOCKED);
			assertTrue(ThreadUtility.isThreadAWTLocked());
		}
	}

	private static void waitForState(Thread aThread, Thread.State aState) throws InterruptedException {
		for (int i = 0; i < 500 && aThread.getState() != aState; i++) {
			Thread.sleep(10);
		}
	}
}
