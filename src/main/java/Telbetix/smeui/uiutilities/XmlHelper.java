package Telbetix.smeui.uiutilities;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uidatastructure.XmlHelp;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Costruzione dell'XML della guida contestuale.
 */
public class XmlHelper {

	/** &lt;Help&gt; con l'Oggetto della guida e le sue variabili (Variables/Variable Cod Value). */
	public static String buildHelpXml(XmlHelp aHelp) {
		Document vDoc = DocumentHelper.createDocument();
		Element vRoot = vDoc.addElement("Help");
		Oggetto vOgg = aHelp.getOggetto();
		if (vOgg != null)
			UIXmlUtilities.addOggetto(vRoot, vOgg);
		// Variables is written even when the help has no variables.
		Element vVars = vRoot.addElement(UIXmlUtilities.VARIABLES);
		for (Map.Entry<String, String> vEntry : aHelp.getVariables().entrySet()) {
			Element vVar = vVars.addElement("Variable");
			vVar.addAttribute("Cod", vEntry.getKey());
			vVar.addAttribute("Value", vEntry.getValue());
		}
		// Returns the root element's XML, so it has no XML declaration.
		return vDoc.getRootElement().asXML();
	}
}
