package Telbetix.smeui.uimainmodule.extmodules;

import java.util.ArrayList;
import java.util.List;

/**
 * Registro dei moduli esterni (eseguibili in ascolto su una porta, pronti quando hanno finito di
 * avviarsi). Nessuna configurazione lo riempie: il registro e' vuoto, getExternalModule risponde
 * null e isAllExternalModulesReady vero.
 */
public class UIExternalModulesManager {

	/**
	 * Guarded by the class lock held by the synchronized static methods.
	 */
	private static final List<UIExternalModule> MODULES = new ArrayList<UIExternalModule>();

	private UIExternalModulesManager() {
	}

	/**
	 * Modulo in ascolto sulla porta indicata, null se non c'e'.
	 */
	public static synchronized UIExternalModule getExternalModule(int aPort) {
		// If several modules share a port, the first registered one is returned.
		for (UIExternalModule vModule : MODULES) {
			if (vModule.getPort() == aPort) {
				return vModule;
			}
		}
		return null;
	}

	/**
	 * Vero se tutti i moduli registrati sono pronti (anche se non ce n'e' nessuno).
	 */
	public static synchronized boolean isAllExternalModulesReady() {
		// An empty registry counts as all ready.
		for (UIExternalModule vModule : MODULES) {
			if (!vModule.isReady()) {
				return false;
			}
		}
		return true;
	}
}
