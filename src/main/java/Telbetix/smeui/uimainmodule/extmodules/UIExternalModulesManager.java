package Telbetix.smeui.uimainmodule.extmodules;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Registro dei moduli esterni (eseguibili a cui vengono girate le funzioni del loro programma),
 * letti dagli elementi ExternalModule di una configurazione; ogni modulo ascolta su una porta
 * (attributo port) e si dichiara pronto quando ha finito di avviarsi.
 */
public class UIExternalModulesManager {

	private static final List<UIExternalModule> MODULES = new ArrayList<UIExternalModule>();

	private UIExternalModulesManager() {
	}

	/**
	 * Sostituisce i moduli con quelli degli elementi ExternalModule figli di aConfig.
	 */
	public static synchronized void loadExternalModules(Element aConfig) {
		MODULES.clear();
		if (aConfig == null) {
			return;
		}
		List vElements = aConfig.elements("ExternalModule");
		for (int i = 0; i < vElements.size(); i++) {
			Element vEl = (Element) vElements.get(i);
			UIExternalModule vModule = new UIExternalModule(vEl);
			try {
				vModule.setPort(Integer.parseInt(vEl.attributeValue("port", "-1").trim()));
			} catch (NumberFormatException exc) {
				vModule.setPort(-1);
			}
			MODULES.add(vModule);
		}
	}

	public static synchronized void addExternalModule(UIExternalModule aModule) {
		if (aModule != null) {
			MODULES.add(aModule);
		}
	}

	/**
	 * Modulo in ascolto sulla porta indicata, null se non c'e'.
	 */
	public static synchronized UIExternalModule getExternalModule(int aPort) {
		for (UIExternalModule vModule : MODULES) {
			if (vModule.getPort() == aPort) {
				return vModule;
			}
		}
		return null;
	}

	/**
	 * Modulo che gestisce il programma indicato, null se non c'e'.
	 */
	public static synchronized UIExternalModule getExternalModuleByProgramCode(String aProgramCode) {
		for (UIExternalModule vModule : MODULES) {
			if (aProgramCode != null && aProgramCode.equalsIgnoreCase(vModule.getProgramCode())) {
				return vModule;
			}
		}
		return null;
	}

	/**
	 * Vero se tutti i moduli registrati sono pronti (anche se non ce n'e' nessuno).
	 */
	public static synchronized boolean isAllExternalModulesReady() {
		for (UIExternalModule vModule : MODULES) {
			if (!vModule.isReady()) {
				return false;
			}
		}
		return true;
	}
}
