package Telbetix.smeui.uisetup;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.Iterator;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Integra i setup dati da una richiesta con quelli salvati (UIDialogSetupEngine) per lo stesso
 * nodo di setup e contesto.
 */
public class UISetupIntegrator {

	/** Il setup salvato del nodo, per il contesto e l'utente della sessione. */
	private static Element getSavedSetup(String aSetupNodeName, String aContext) {
		Document vDoc = UIDialogSetupEngine.getXmlSetupModule(new Oggetto("RE", "L-", aSetupNodeName, ""), aContext, MainGuiFrame.getUser());
		if (vDoc == null)
			return null;
		Element vRoot = vDoc.getRootElement();
		// The node is searched anywhere in the saved document; if it is not found, the whole root
		// is used.
		Element vNode = (Element) vRoot.selectSingleNode("//" + aSetupNodeName);
		return vNode != null ? vNode : vRoot;
	}

	/**
	 * Il setup aInput completato al suo posto con gli attributi e i figli del setup salvato che non
	 * vi compaiono: resta nel suo documento (Setup/Program/FRM), dove lo legge
	 * UIDocGenerator.applyDocumentSetup; senza setup salvato resta aInput.
	 */
	public static Element getCompletedSetup(MainGuiFrame aFrame, String aSetupNodeName, String aContext, Element aInput) {
		Element vSaved = getSavedSetup(aSetupNodeName, aContext);
		if (aInput == null)
			return vSaved == null ? null : vSaved.createCopy();
		// Not a copy: the saved values are merged into aInput and its own document.
		Element vRet = aInput;
		if (vSaved != null) {
			for (Iterator<?> vIt = vSaved.attributeIterator(); vIt.hasNext();) {
				Attribute vAttr = (Attribute) vIt.next();
				// Input values win; only attributes missing from aInput are taken from the saved
				// setup.
				if (vRet.attribute(vAttr.getName()) == null)
					vRet.addAttribute(vAttr.getName(), vAttr.getValue());
			}
			for (Iterator<?> vIt = vSaved.elementIterator(); vIt.hasNext();) {
				Element vChild = (Element) vIt.next();
				// Children are matched by name only, so one child with that name blocks every
				// saved child of the same name; copies leave the saved tree untouched.
				if (vRet.element(vChild.getName()) == null)
					vRet.add(vChild.createCopy());
			}
		}
		return vRet;
	}

	/**
	 * Il setup di default di un form: il nodo aSetupNodeName del setup salvato per il form aFormName
	 * con nome aName, completato dall'XML aInput; un nodo vuoto se non c'e' nulla.
	 */
	public static Element getDefaultSetup(MainGuiFrame aFrame, String aFormName, String aName, String aSetupNodeName, String aInput) {
		// A null or empty node name means "Setup".
		String vNode = aSetupNodeName == null || aSetupNodeName.length() == 0 ? "Setup" : aSetupNodeName;
		Element vInput = aInput == null || aInput.trim().length() == 0 ? null : UIXmlUtilities.buildElementFromString(aInput);
		Document vDoc = UIDialogSetupEngine.getXmlSetupModule(new Oggetto("RE", "L-", aFormName, ""), aName, MainGuiFrame.getUser());
		// descendant-or-self also matches the root element itself.
		Element vSaved = vDoc == null ? null : (Element) vDoc.getRootElement().selectSingleNode("descendant-or-self::" + vNode);
		Element vRet = vSaved != null ? vSaved.createCopy() : DocumentHelper.createElement(vNode);
		if (vInput != null) {
			for (Iterator<?> vIt = vInput.attributeIterator(); vIt.hasNext();) {
				Attribute vAttr = (Attribute) vIt.next();
				// Unlike getCompletedSetup, here input attributes overwrite the saved ones, and
				// children of aInput are ignored.
				vRet.addAttribute(vAttr.getName(), vAttr.getValue());
			}
		}
		return vRet;
	}
}
