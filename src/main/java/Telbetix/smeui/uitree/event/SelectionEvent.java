package Telbetix.smeui.uitree.event;

import java.util.EventObject;

import org.dom4j.Element;

/**
 * Selezione di un nodo di un albero XML: l'elemento del nodo scelto.
 */
public class SelectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Element iElement;

	/**
	 * aSource is the firing panel. The element is null for a root node built without a document.
	 */
	public SelectionEvent(Object aSource, Element aElement) {
		super(aSource);
		iElement = aElement;
	}

	public Element getElement() {
		return iElement;
	}
}
