package Telbetix.smec_s.utility;

import java.util.HashMap;

/**
 * Fornisce un oggetto di sincronizzazione per ogni chiave: la stessa chiave da' sempre lo
 * stesso oggetto.
 */
public class MutexProvider {

	private final HashMap<String, Object> iMutexes = new HashMap<String, Object>();

	/**
	 * Synchronized so two callers with the same key never get different objects; entries are never
	 * removed.
	 */
	public synchronized Object getMutex(String aKey) {
		Object vMutex = iMutexes.get(aKey);
		if (vMutex == null) {
			vMutex = new Object();
			iMutexes.put(aKey, vMutex);
		}
		return vMutex;
	}
}
