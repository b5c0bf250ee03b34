package Telbetix.smeui.uifield;

import Telbetix.smeui.iotspi.SPIIoTFramework;
import Telbetix.smeui.iotspi.SPIIoTFrameworkManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.SezUnsupportedException;

/**
 * Interfaccia col campo. Il framework del campo e' quello IOTSPI: avvio, arresto e funzioni
 * passano al suo gestore.
 */
public class UIFieldFrameworkManager {

	/**
	 * Holds no state of its own. Each call goes to the IOTSPI manager singleton at the moment of
	 * the call.
	 */
	private static UIFieldFrameworkManager sInstance = null;

	private UIFieldFrameworkManager() {
	}

	public static synchronized UIFieldFrameworkManager getInstance() {
		if (sInstance == null)
			sInstance = new UIFieldFrameworkManager();
		return sInstance;
	}

	public boolean init() {
		return SPIIoTFrameworkManager.getInstance().init();
	}

	public SPIIoTFramework getFramework() {
		return SPIIoTFrameworkManager.getInstance().getFramework();
	}

	public boolean unplugAll() {
		return SPIIoTFrameworkManager.getInstance().unplugAll();
	}

	public String executeFun(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) throws SezUnsupportedException {
		return SPIIoTFrameworkManager.getInstance().executeFun(aFunInputStructure, aFrame);
	}
}
