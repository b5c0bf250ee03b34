package Telbetix.smeui.uidatastructure.uitreexml;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;

import java.util.ArrayList;
import java.util.List;

/**
 * Nodo di un albero XML: l'oggetto del nodo e i nodi figli.
 */
public class UITreeNode {

	private final Oggetto iOggetto;
	private final List<UITreeNode> iChildren = new ArrayList<UITreeNode>();

	public UITreeNode(Oggetto aOggetto) {
		iOggetto = aOggetto;
	}

	public Oggetto getOggetto() {
		return iOggetto;
	}

	/**
	 * The live list is returned: children are added through it, as the node has no other way to
	 * add them.
	 */
	public List<UITreeNode> getChildren() {
		return iChildren;
	}
}
