package Telbetix.smeui.uitree;

import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uitree.event.SelectionEvent;
import Telbetix.smeui.uitree.event.SelectionEventListener;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Albero costruito dagli elementi Oggetto annidati di un documento XML (il nodo mostra il Testo o,
 * se manca, il Codice). La selezione di un nodo e' notificata ai listener con il suo elemento.
 */
public class UITreePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Nodo dell'albero: l'elemento Oggetto che rappresenta. */
	public static class UIXmlTreeNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = 1L;

		/**
		 * The element is the user object, while the label is kept apart so the tree shows text
		 * instead of the element.
		 */
		public UIXmlTreeNode(Element aElement, String aText) {
			super(aElement);
			iText = aText;
		}

		private final String iText;

		public Element getElement() {
			return (Element) getUserObject();
		}

		/**
		 * The default JTree renderer draws this string.
		 */
		public String toString() {
			return iText;
		}
	}

	protected final AbstractModulePanel iModule;
	protected final JTree iTree = new JTree();
	private final Vector<SelectionEventListener> iListeners = new Vector<SelectionEventListener>();
	private final String iRootText;

	/**
	 * aRootVisible mostra la radice, aSingleSelection permette un solo nodo scelto, aProperty e'
	 * l'attributo scritto come suggerimento dei nodi, aBorder incornicia l'albero con aTitle.
	 */
	public UITreePanel(AbstractModulePanel aModule, Document aXmlTree, boolean aRootVisible, boolean aSingleSelection, String aProperty,
			boolean aBorder, String aTitle) {
		super(new BorderLayout());
		iModule = aModule;
		// A null title becomes "", so neither the root node nor the border ever gets null text.
		iRootText = aTitle == null ? "" : aTitle;
		iTree.setRootVisible(aRootVisible);
		if (aSingleSelection)
			iTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// This also fires on deselection. With nothing selected the component is null and no
		// listener is called.
		iTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				Object vNode = iTree.getLastSelectedPathComponent();
				if (vNode instanceof UIXmlTreeNode)
					notifySelection(((UIXmlTreeNode) vNode).getElement());
			}
		});
		if (aBorder)
			setBorder(BorderFactory.createTitledBorder(iRootText));
		add(new JScrollPane(iTree), BorderLayout.CENTER);
		// A null document still installs a model holding only the root.
		filterTreeContent(aXmlTree == null ? null : aXmlTree.getRootElement());
	}

	/** Ricostruisce l'albero dagli Oggetto figli di aRoot. */
	public void filterTreeContent(Element aRoot) {
		// The root node shows the panel title, not its own Testo, and may hold a null element.
		UIXmlTreeNode vRoot = new UIXmlTreeNode(aRoot, iRootText);
		if (aRoot != null)
			addChildren(vRoot, aRoot);
		// A new model drops the current selection and expansion.
		iTree.setModel(new DefaultTreeModel(vRoot));
	}

	private static void addChildren(DefaultMutableTreeNode aParent, Element aElement) {
		// Only direct Oggetto children become nodes. An Oggetto nested inside another kind of
		// element, such as Header, is never reached.
		for (Iterator<?> vIt = aElement.elementIterator(UIXmlUtilities.OGGETTO); vIt.hasNext();) {
			Element vChild = (Element) vIt.next();
			// The label is Testo, falling back to Codice and then to "".
			String vText = vChild.attributeValue(UIXmlUtilities.TESTO, vChild.attributeValue(UIXmlUtilities.CODICE, ""));
			UIXmlTreeNode vNode = new UIXmlTreeNode(vChild, vText);
			aParent.add(vNode);
			addChildren(vNode, vChild);
		}
	}

	public JTree getTree() {
		return iTree;
	}

	public void expandAllTree() {
		// getRowCount grows as rows open, so a single pass also expands the children revealed by
		// earlier expansions.
		for (int vRow = 0; vRow < iTree.getRowCount(); vRow++)
			iTree.expandRow(vRow);
	}

	public void addSelectionEventListener(SelectionEventListener aListener) {
		iListeners.add(aListener);
	}

	protected void notifySelection(Element aElement) {
		SelectionEvent vEvent = new SelectionEvent(this, aElement);
		// Listeners are iterated on a copy, so one may add a listener during notification without
		// a ConcurrentModificationException.
		for (SelectionEventListener vListener : new Vector<SelectionEventListener>(iListeners))
			vListener.notification(vEvent, this);
	}

	/** L'elemento del nodo scelto; null se nessuno. */
	public Element getSelectedElement() {
		// With multiple selection, only the last selected path counts.
		Object vNode = iTree.getLastSelectedPathComponent();
		return vNode instanceof UIXmlTreeNode ? ((UIXmlTreeNode) vNode).getElement() : null;
	}
}
