package Telbetix.smeui.uimainmodule;

import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Utilita' sullo stack delle finestre aperte.
 */
public class UIStackUtility {

	private UIStackUtility() {
	}

	/**
	 * Albero delle finestre aperte: per ogni frame un nodo con il titolo, e sotto i moduli del suo
	 * stack (codice di stack e funzione, con la funzione come Exec).
	 */
	public static Document buildWindowsStackAsXMLDocument() {
		Document vDoc = DocumentHelper.createDocument();
		Element vRoot = vDoc.addElement("UITelbetix").addAttribute("Testo", "Stack finestre");
		vRoot.addElement("Service").addAttribute("Titolo1", "Stack finestre").addAttribute("Titolo2", "");
		Hashtable<String, MainGuiFrame> vFrames = MainGuiFrame.getOpenedFramesList();
		// With no frame list, the document holds only the root and the Service header.
		if (vFrames == null) {
			return vDoc;
		}
		// Hashtable enumeration has no fixed order, so frames may appear in any order.
		for (Enumeration<String> vKeys = vFrames.keys(); vKeys.hasMoreElements();) {
			String vFrameCode = vKeys.nextElement();
			MainGuiFrame vFrame = vFrames.get(vFrameCode);
			Element vFrameEl = UIXmlUtilities.oggettoToXmlElement("J1", "FRM", vFrameCode, vFrame.getTitle(), "");
			vRoot.add(vFrameEl);
			Stack<UIStackableObject> vModules = vFrame.getOpenedModulesList();
			if (vModules == null) {
				continue;
			}
			// Index 0 is the bottom of the stack, so modules are listed from the first opened to
			// the latest.
			for (int i = 0; i < vModules.size(); i++) {
				UIStackableObject vModule = vModules.get(i);
				// A module without a structure is shown with an empty function.
				String vFun = vModule.getFunInputStructure() != null ? vModule.getFunInputStructure().toString() : "";
				vFrameEl.add(UIXmlUtilities.oggettoToXmlElement("J1", "STK", vModule.getStackCode(),
						vModule.getStackCode() + " " + vModule.getObjectType() + " " + vFun, vFun));
			}
		}
		return vDoc;
	}
}
