package Telbetix.smeui.uitree;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import org.dom4j.Element;

/**
 * Utilita' degli alberi XML.
 */
public class UITreeUtility {

	/**
	 * I valori da passare alla funzione di un nodo: gli attributi Val1, Val2, ... dell'elemento,
	 * in ordine, fino al primo mancante; in loro assenza i codici degli oggetti 1-3 della funzione
	 * che ha prodotto l'albero.
	 */
	public static String[] getArrayValori(Element aElement, UIFunInputStructure aFunInput) {
		java.util.ArrayList<String> vValues = new java.util.ArrayList<String>();
		// Scanning stops at the first gap: with Val1 and Val3 present, only Val1 is taken. A null
		// element yields no values.
		for (int vI = 1; aElement != null && aElement.attributeValue("Val" + vI) != null; vI++)
			vValues.add(aElement.attributeValue("Val" + vI));
		// The fallback always gives exactly three values, with a null code passed as "".
		if (vValues.isEmpty() && aFunInput != null)
			for (int vI = 1; vI <= 3; vI++)
				vValues.add(aFunInput.getCodiceOggetto(vI) == null ? "" : aFunInput.getCodiceOggetto(vI));
		return vValues.toArray(new String[vValues.size()]);
	}
}
