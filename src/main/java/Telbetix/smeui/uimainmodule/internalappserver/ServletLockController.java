package Telbetix.smeui.uimainmodule.internalappserver;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Blocchi con cui una richiesta http attende la fine dell'evento d'interfaccia che ha avviato. La
 * chiave e' l'oggetto funzione della richiesta (non il suo testo, che i servizi possono cambiare
 * durante l'esecuzione), cosi' che chi termina l'evento trovi lo stesso oggetto di chi attende; le
 * voci se ne vanno con la funzione.
 */
public class ServletLockController {

	private static final Map<UIFunInputStructure, Object> LOCK_OBJECTS = Collections.synchronizedMap(new WeakHashMap<UIFunInputStructure, Object>());
	private static final Map<UIFunInputStructure, Boolean> LOCKED = Collections.synchronizedMap(new WeakHashMap<UIFunInputStructure, Boolean>());

	private ServletLockController() {
	}

	/**
	 * Oggetto su cui sincronizzarsi per la funzione (sempre lo stesso).
	 */
	public static Object getLockObj(UIFunInputStructure aFun, String aCodConn) {
		// Synchronizing on the map's own monitor makes check-and-create atomic, so two callers for
		// the same function get the same lock object.
		synchronized (LOCK_OBJECTS) {
			Object vLock = LOCK_OBJECTS.get(aFun);
			if (vLock == null) {
				vLock = new Object();
				LOCK_OBJECTS.put(aFun, vLock);
			}
			return vLock;
		}
	}

	public static boolean isLocked(UIFunInputStructure aFun, String aCodConn) {
		// A missing entry reads as not locked.
		return Boolean.TRUE.equals(LOCKED.get(aFun));
	}

	/**
	 * Imposta lo stato di attesa.
	 */
	public static void setLocked(UIFunInputStructure aFun, String aCodConn, boolean aLocked) {
		// Unlocking removes the entry, so unknown and unlocked functions both read as not locked.
		if (aLocked) {
			LOCKED.put(aFun, Boolean.TRUE);
		} else {
			LOCKED.remove(aFun);
		}
	}
}
