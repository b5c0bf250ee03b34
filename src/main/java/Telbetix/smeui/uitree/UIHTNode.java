package Telbetix.smeui.uitree;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import org.dom4j.Element;

/**
 * Nodo della vista ad albero di un documento: l'elemento Oggetto e la funzione che ha prodotto
 * l'albero.
 */
public class UIHTNode {

	private final Element iElement;
	private final UIFunInputStructure iFunInput;

	public UIHTNode(Element aElement, UIFunInputStructure aFunInput) {
		iElement = aElement;
		iFunInput = aFunInput;
	}

	public Element getElement() {
		return iElement;
	}

	public UIFunInputStructure getFunInputContenuta() {
		return iFunInput;
	}

	/**
	 * A missing attribute gives "", so these getters never return null for an existing element.
	 */
	public String getTipo() {
		return iElement.attributeValue(UIXmlUtilities.TIPO, "");
	}

	public String getParametro() {
		return iElement.attributeValue(UIXmlUtilities.PARAMETRO, "");
	}

	public String getCodice() {
		return iElement.attributeValue(UIXmlUtilities.CODICE, "");
	}

	public String getDescrizione() {
		return iElement.attributeValue(UIXmlUtilities.TESTO, "");
	}

	/** Il nome mostrato: la descrizione o, se vuota, il codice. */
	public String getName() {
		// If both the description and the code are empty, the name is "".
		return getDescrizione().length() > 0 ? getDescrizione() : getCodice();
	}

	/**
	 * JTree shows this string as the node label.
	 */
	public String toString() {
		return getName();
	}
}
