/*
 * Stand-in for the back-end host (see HostStandIn): its data queues, held in memory.
 * A queue is named by library and name; it is keyed or not. Messages are read first in, first out;
 * a keyed read takes the first message with an equal key. Reads and peeks remove/leave the message;
 * a read waits for a message up to its timeout (milliseconds, negative = no limit, 0 = no wait).
 */
package host;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class HostQueues {

	/** One data queue: its messages with their keys (null for a queue without keys). */
	static class Queue {
		final boolean keyed;
		final LinkedList<String[]> messages = new LinkedList<String[]>();

		Queue(boolean aKeyed) {
			keyed = aKeyed;
		}
	}

	private final Map<String, Queue> iQueues = new HashMap<String, Queue>();

	private static String name(String aLib, String aName) {
		return (aLib == null ? "" : aLib.trim().toUpperCase()) + "/" + (aName == null ? "" : aName.trim().toUpperCase());
	}

	/** Creates the queue; false if it exists already. */
	public synchronized boolean create(String aLib, String aName, boolean aKeyed) {
		// as on the host, a queue that exists (left by a program that stopped) is there to be used
		if (iQueues.containsKey(name(aLib, aName)))
			return true;
		iQueues.put(name(aLib, aName), new Queue(aKeyed));
		return true;
	}

	/** Null if the queue does not exist, else whether it is keyed. */
	public synchronized Boolean isKeyed(String aLib, String aName) {
		Queue vQueue = iQueues.get(name(aLib, aName));
		return vQueue == null ? null : Boolean.valueOf(vQueue.keyed);
	}

	public synchronized boolean delete(String aLib, String aName) {
		Queue vQueue = iQueues.remove(name(aLib, aName));
		notifyAll();
		return vQueue != null;
	}

	public synchronized boolean clear(String aLib, String aName) {
		Queue vQueue = iQueues.get(name(aLib, aName));
		if (vQueue == null)
			return false;
		vQueue.messages.clear();
		return true;
	}

	/** Writes the message; false if the queue does not exist. */
	public synchronized boolean write(String aLib, String aName, String aKey, String aValue) {
		Queue vQueue = iQueues.get(name(aLib, aName));
		if (vQueue == null)
			return false;
		vQueue.messages.add(new String[] { vQueue.keyed ? key(aKey) : null, aValue == null ? "" : aValue });
		notifyAll();
		return true;
	}

	/**
	 * Reads (aRemove) or peeks the first message with the key (any message for a null key),
	 * waiting up to aTimeout ms for one to arrive. Returns null if none came; throws if the queue
	 * does not exist.
	 */
	public synchronized String read(String aLib, String aName, String aKey, long aTimeout, boolean aRemove) throws IllegalArgumentException {
		long vEnd = aTimeout < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + aTimeout;
		while (true) {
			Queue vQueue = iQueues.get(name(aLib, aName));
			if (vQueue == null)
				throw new IllegalArgumentException("Coda " + name(aLib, aName) + " inesistente");
			for (Iterator<String[]> vIt = vQueue.messages.iterator(); vIt.hasNext();) {
				String[] vMsg = vIt.next();
				if (aKey == null || !vQueue.keyed || key(aKey).equals(vMsg[0])) {
					if (aRemove)
						vIt.remove();
					return vMsg[1];
				}
			}
			long vLeft = vEnd - System.currentTimeMillis();
			if (vLeft <= 0)
				return null;
			try {
				wait(Math.min(vLeft, 1000));
			} catch (InterruptedException exc) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	/** Reads the first message of any key, with its key: {key, value}; null after the wait. */
	public synchronized String[] take(String aLib, String aName, long aTimeout) {
		long vEnd = System.currentTimeMillis() + aTimeout;
		while (true) {
			Queue vQueue = iQueues.get(name(aLib, aName));
			if (vQueue == null)
				return null;
			if (!vQueue.messages.isEmpty())
				return vQueue.messages.removeFirst();
			long vLeft = vEnd - System.currentTimeMillis();
			if (vLeft <= 0)
				return null;
			try {
				wait(vLeft);
			} catch (InterruptedException exc) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	private static String key(String aKey) {
		return aKey == null ? "" : aKey.trim();
	}
}
