package Telbetix.smeui.uiobjectselection;

import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.MainGuiFrame;

/**
 * Servizi sugli oggetti che il client non gestisce: la funzione e' eseguita dal server.
 */
public class UIObjectTelbetixServiceManager extends UIObjectServiceManager {

	public String requestService() {
		if (iFunInput == null)
			return "";
		// Falls back to the main frame when setMainFrame was never called or was given null.
		MainGuiFrame vFrame = iMainFrame != null ? iMainFrame : MainGuiFrame.getFramePrincipale();
		return UIXmlProvider.readXml(vFrame, iFunInput);
	}
}
