package Telbetix.smeui.uicommon.uixmlservice;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

/**
 * Voce della cronologia degli xml letti: la funzione eseguita e l'xml ricevuto.
 */
public class UIXmlHistoryElement {

	private UIFunInputStructure iFun;
	private String iXmlRead;

	/**
	 * Both values are stored as given; the xml may be null.
	 */
	public UIXmlHistoryElement(UIFunInputStructure aFun, String aXmlRead) {
		iFun = aFun;
		iXmlRead = aXmlRead;
	}

	public UIFunInputStructure getFun() {
		return iFun;
	}

	public String getXmlRead() {
		return iXmlRead;
	}
}
