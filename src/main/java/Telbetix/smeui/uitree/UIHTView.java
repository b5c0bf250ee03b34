package Telbetix.smeui.uitree;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.dom4j.Element;

/**
 * Vista ad albero degli elementi Oggetto di un documento; i nodi sono UIHTNode.
 */
public class UIHTView extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTree iTree;

	public UIHTView(Element aRoot, UIFunInputStructure aFunInput) {
		super(new BorderLayout());
		DefaultMutableTreeNode vRoot = new DefaultMutableTreeNode(new UIHTNode(aRoot, aFunInput));
		// The root node wraps aRoot itself. Below it, only elements named Oggetto are followed,
		// and any other element hides its whole subtree.
		add(vRoot, aRoot, aFunInput);
		iTree = new JTree(vRoot);
		add(new JScrollPane(iTree), BorderLayout.CENTER);
	}

	private static void add(DefaultMutableTreeNode aParent, Element aElement, UIFunInputStructure aFunInput) {
		// Depth-first in document order, so siblings keep their order in the XML.
		for (Iterator<?> vIt = aElement.elementIterator(UIXmlUtilities.OGGETTO); vIt.hasNext();) {
			Element vChild = (Element) vIt.next();
			DefaultMutableTreeNode vNode = new DefaultMutableTreeNode(new UIHTNode(vChild, aFunInput));
			aParent.add(vNode);
			add(vNode, vChild, aFunInput);
		}
	}

	public JTree getTree() {
		return iTree;
	}

	/** Il nodo sotto il puntatore dell'evento (coordinate dell'albero); null se nessuno. */
	public UIHTNode getNodeUnderTheMouse(MouseEvent aEvent) {
		// The event coordinates must be relative to the tree; events from another component need
		// converting first.
		TreePath vPath = iTree.getPathForLocation(aEvent.getX(), aEvent.getY());
		// The cast holds because every node built in this class carries a UIHTNode.
		return vPath == null ? null : (UIHTNode) ((DefaultMutableTreeNode) vPath.getLastPathComponent()).getUserObject();
	}
}
