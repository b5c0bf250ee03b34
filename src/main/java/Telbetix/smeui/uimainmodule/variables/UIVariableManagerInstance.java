package Telbetix.smeui.uimainmodule.variables;

import Telbetix.smec_s.utility.StringUtility;

import java.util.List;
import java.util.TreeMap;

import org.dom4j.Element;

/**
 * Lista di variabili locale a chi la crea (per esempio un generatore di documenti), letta dagli
 * elementi Variable (Cod, Txt, Value) di un setup. Non tocca le variabili di sessione.
 */
public class UIVariableManagerInstance {

	private TreeMap<String, UIVariable> iVariableList = new TreeMap<String, UIVariable>();

	public UIVariableManagerInstance() {
	}

	/**
	 * Sostituisce la lista con le variabili dell'elemento; a parita' di codice vale la prima.
	 */
	public void setVariableList(Element aVariablesElem) {
		// The old list is discarded even when the element is null, which leaves the list empty.
		iVariableList = new TreeMap<String, UIVariable>();
		if (aVariablesElem == null) {
			return;
		}
		List vNodes = aVariablesElem.selectNodes("Variable");
		// Walks backwards so an earlier duplicate overwrites a later one: with Cod A twice, the
		// first value wins.
		for (int i = vNodes.size() - 1; i >= 0; i--) {
			Element vVarNode = (Element) vNodes.get(i);
			String vCode = vVarNode.attributeValue("Cod");
			// Elements with a missing or empty Cod are skipped.
			if (StringUtility.isNotEmptyString(vCode)) {
				iVariableList.put(vCode.toUpperCase(), new UIVariable(vCode.toUpperCase(), vVarNode.attributeValue("Txt"), vVarNode.attributeValue("Value")));
			}
		}
	}

	/**
	 * Valore della variabile, null se non e' in questa lista.
	 */
	public String getVarValue(String aCode) {
		if (aCode == null) {
			return null;
		}
		// Codes are stored upper-cased, so the lookup ignores case.
		UIVariable vVar = iVariableList.get(aCode.toUpperCase());
		return vVar != null ? vVar.getValore() : null;
	}
}
