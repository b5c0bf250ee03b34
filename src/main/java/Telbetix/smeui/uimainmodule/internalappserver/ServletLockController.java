package Telbetix.smeui.uimainmodule.internalappserver;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Blocchi con cui una richiesta http attende la fine dell'evento d'interfaccia che ha avviato. La
 * chiave e' la connessione piu' la funzione, cosi' che chi termina l'evento trovi lo stesso
 * oggetto di chi attende.
 */
public class ServletLockController {

	private static final ConcurrentHashMap<String, Object> LOCK_OBJECTS = new ConcurrentHashMap<String, Object>();
	private static final ConcurrentHashMap<String, Boolean> LOCKED = new ConcurrentHashMap<String, Boolean>();

	private ServletLockController() {
	}

	private static String getKey(UIFunInputStructure aFun, String aCodConn) {
		return String.valueOf(aCodConn) + "|" + (aFun == null ? "" : aFun.toString());
	}

	/**
	 * Oggetto su cui sincronizzarsi per la coppia connessione-funzione (sempre lo stesso).
	 */
	public static Object getLockObj(UIFunInputStructure aFun, String aCodConn) {
		String vKey = getKey(aFun, aCodConn);
		Object vLock = LOCK_OBJECTS.get(vKey);
		if (vLock == null) {
			Object vNew = new Object();
			vLock = LOCK_OBJECTS.putIfAbsent(vKey, vNew);
			if (vLock == null) {
				vLock = vNew;
			}
		}
		return vLock;
	}

	public static boolean isLocked(UIFunInputStructure aFun, String aCodConn) {
		Boolean vLocked = LOCKED.get(getKey(aFun, aCodConn));
		return vLocked != null && vLocked.booleanValue();
	}

	/**
	 * Imposta lo stato di attesa; sbloccando si libera anche l'oggetto di blocco non piu' usato.
	 */
	public static void setLocked(UIFunInputStructure aFun, String aCodConn, boolean aLocked) {
		String vKey = getKey(aFun, aCodConn);
		if (aLocked) {
			LOCKED.put(vKey, Boolean.TRUE);
		} else {
			LOCKED.remove(vKey);
		}
	}
}
