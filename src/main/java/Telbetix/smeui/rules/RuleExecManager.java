package Telbetix.smeui.rules;

import Telbetix.djava.cfweb.CfWebRule;
import Telbetix.smeui.uidoc.rulesbuild.RuleEnviroment;
import Telbetix.smeui.uidoc.rulesbuild.RuleException;
import Telbetix.smeui.uidoc.rulesbuild.RuleParser;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Esecuzione delle regole richiesta dal servizio interno JA_00_61: la regola (l'input della
 * funzione) viene eseguita dal motore delle regole dei questionari (RuleParser) su una sezione con
 * una domanda per ogni parametro della funzione, che ha per risposta il valore del parametro.
 * La risposta riporta un Oggetto per domanda (Codice il valore dopo la regola, Testo "codice = valore") e
 * i messaggi emessi dalla regola; un errore della regola e' la risposta di errore.
 */
public class RuleExecManager {

	public String getResult(UIFunInputStructure aFunInputStructure) throws Exception {
		Document vXMLDocument = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
		Document vForm = DocumentHelper.createDocument();
		// The form tree is F > S1 > one Oggetto per parameter; the rules run on S1.
		Element vSection = vForm.addElement("Form").addElement("Oggetto").addAttribute("Codice", "F")
				.addElement("Oggetto").addAttribute("Codice", "S1");
		// Parameters are taken in the order buildOrdererParamVarsList returns, which fixes the
		// order of the result Oggetti.
		for (Map.Entry<String, String> vValue : UIFunInputStructure.buildOrdererParamVarsList(aFunInputStructure.getParametro()).entrySet()) {
			Element vQst = vSection.addElement("Oggetto").addAttribute("Codice", vValue.getKey());
			vQst.addElement("Proprieta");
			vQst.addElement("Risposte").addElement("Risposta").addAttribute("Dom", vValue.getKey()).addAttribute("Ris", vValue.getValue());
		}
		RuleParser vParser = new RuleParser(new RuleEnviroment(vForm.asXML()), false, null);
		vParser.executeRulesNew(null, vSection, new CfWebRule(aFunInputStructure.getInput()), "RUL_POS", "S");
		// On a rule error no Oggetto or message is added; the error response replaces them.
		if (vParser.hasError())
			return UIXmlUtilities.getMessageFromException(new RuleException(0, vParser.getErrorMessage()), vXMLDocument, aFunInputStructure);
		// Each question is read back after the rules. A missing Risposta or Ris gives an empty
		// value, e.g. Testo "X = ".
		for (Object vQst : vSection.elements("Oggetto")) {
			Element vRis = (Element) ((Element) vQst).selectSingleNode("Risposte/Risposta");
			String vValue = vRis == null ? "" : vRis.attributeValue("Ris", "");
			UIXmlUtilities.addOggetto(vXMLDocument.getRootElement(), "", "", vValue, ((Element) vQst).attributeValue("Codice") + " = " + vValue);
		}
		// Messages are collected anywhere below the section. Tipo "Terminale" maps to level 90 and
		// any other type to 30.
		for (Object vMsg : vSection.selectNodes(".//Messaggio"))
			UIXmlUtilities.addMessage("Terminale".equals(((Element) vMsg).attributeValue("Tipo")) ? 90 : 30,
					((Element) vMsg).attributeValue("Testo"), vXMLDocument);
		return UIXmlUtilities.writeToStringFromDocument(vXMLDocument);
	}
}
