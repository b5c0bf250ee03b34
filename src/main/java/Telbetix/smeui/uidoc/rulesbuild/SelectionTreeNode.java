package Telbetix.smeui.uidoc.rulesbuild;

import javax.swing.tree.DefaultMutableTreeNode;

import org.dom4j.Element;

/**
 * Nodo dell'albero di scelta delle parole chiave e delle variabili delle regole: mostra la
 * descrizione (Dec) del nodo xml e restituisce il contenuto (Content) scelto.
 */
public class SelectionTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private final String iContentCode;

	public SelectionTreeNode(Element aNode) {
		// The label falls back to Content when Dec is missing, and to "" when both are missing;
		// the content code never falls back to Dec.
		super(aNode.attributeValue("Dec", aNode.attributeValue("Content", "")));
		iContentCode = aNode.attributeValue("Content", "");
	}

	public String getContentCode() {
		return iContentCode;
	}
}
