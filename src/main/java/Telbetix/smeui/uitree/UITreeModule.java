package Telbetix.smeui.uitree;

import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uipopupmenu.UIPopupMenu;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Modulo ad albero: mostra l'albero XML della funzione (letto dal server se non e' dato). Il
 * doppio click su un nodo esegue la sua funzione (Exec) con i valori del nodo; il tasto destro su un
 * nodo con un oggetto (Tipo) apre il menu dell'oggetto.
 */
public class UITreeModule extends AbstractModulePanel {

	private static final long serialVersionUID = 1L;

	private UITreePanel iTreePanel;
	private final String iSubType;

	public UITreeModule(MainGuiFrame aMainFrame, UIFunInputStructure aFunInput) {
		// With no document the tree is not built here; setGuiEvent or addNotify builds it later.
		this(aMainFrame, aFunInput, null, false, null);
	}

	/** Senza documento l'albero si costruisce con l'xml statico dell'evento (setGuiEvent) o, se manca, con quello letto dal server. */
	public UITreeModule(MainGuiFrame aMainFrame, UIFunInputStructure aFunInput, Document aXmlDocument, boolean aCanCloseLoocup, String aSubType) {
		super(aMainFrame, aFunInput, aXmlDocument, aCanCloseLoocup);
		iSubType = aSubType;
		setLayout(new BorderLayout());
		// Without a document iTreePanel stays null, which is the signal that setGuiEvent and
		// addNotify use to build the tree.
		if (aXmlDocument != null)
			buildTree(aXmlDocument);
	}

	public void setGuiEvent(GenericGuiEvent aGuiEvent) {
		super.setGuiEvent(aGuiEvent);
		// Only the first source wins: once a tree exists, static XML from a later event is
		// ignored.
		if (iTreePanel == null && aGuiEvent != null && aGuiEvent.hasStaticXML())
			buildTree(aGuiEvent.getXMLAsDocument());
	}

	public void addNotify() {
		// This is the last fallback. The server is read only if neither the constructor nor
		// setGuiEvent supplied a document before the panel is shown.
		if (iTreePanel == null)
			buildTree(UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(getMainFrame(), getFunInputStructure())));
		super.addNotify();
	}

	private void buildTree(Document aXmlDocument) {
		setXMLDocument(aXmlDocument);
		iTreePanel = new UITreePanel(this, getXMLDocument(), false, true, null, false, getTitolo1());
		add(iTreePanel, BorderLayout.CENTER);
		iTreePanel.getTree().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a double click runs the node's function; a single click just selects it.
				if (e.getClickCount() == 2)
					execSelectedNode();
			}

			public void mouseReleased(MouseEvent e) {
				// Any button other than the right one gives -1. So does a click below the last
				// row, so the menu opens only over a node.
				int vRow = SwingUtilities.isRightMouseButton(e) ? iTreePanel.getTree().getRowForLocation(e.getX(), e.getY()) : -1;
				if (vRow < 0 || getMainFrame() == null)
					return;
				// The row under the pointer is selected first, so getSelectedElement returns it
				// rather than the earlier selection.
				iTreePanel.getTree().setSelectionRow(vRow);
				Element vEl = iTreePanel.getSelectedElement();
				// Nodes with an empty Tipo get no menu. This covers the chronology group nodes,
				// which set Tipo to "".
				if (vEl == null || vEl.attributeValue(UIXmlUtilities.TIPO, "").length() == 0)
					return;
				new UIPopupMenu(getMainFrame(), getMainFrame(), UITreeModule.this, MainGuiFrame.getServerSessionID(),
						UIXmlUtilities.oggettoFromXmlElement(vEl), vEl.attributeValue(UIXmlUtilities.TESTO), vEl.attributeValue(UIXmlUtilities.ICO), vEl.attributeValue("Exec"),
						vEl.attributeValue("FontStyle"), UITreeUtility.getArrayValori(vEl, getFunInputStructure())).show(e.getComponent(), e.getX(), e.getY());
			}
		});
	}

	public String getSubType() {
		return iSubType;
	}

	/** Esegue la funzione del nodo scelto. */
	protected void execSelectedNode() {
		Element vEl = iTreePanel.getSelectedElement();
		String vExec = vEl == null ? null : vEl.attributeValue("Exec");
		// Nodes with a missing or empty Exec do nothing, as does any click when there is no main
		// frame.
		if (vExec == null || vExec.length() == 0 || getMainFrame() == null)
			return;
		GenericGuiEvent vEvent = new FunctionToGuiEventDecoder(this).getGuiEvent(vExec, UITreeUtility.getArrayValori(vEl, getFunInputStructure()),
				vEl.attributeValue(UIXmlUtilities.ICO), vEl.attributeValue(UIXmlUtilities.TESTO));
		// A null event from the decoder is dropped without notice.
		if (vEvent != null)
			getMainFrame().guiActionRequested(vEvent);
	}

	/** Aggiorna la cronologia del pannello dei preferiti del modulo. */
	public void reloadChronology() {
		if (getPreferredPanel() != null && getPreferredPanel().iChronPanel != null)
			getPreferredPanel().iChronPanel.filterTreeContent();
	}

	/** Aggiorna i carrelli del pannello dei preferiti del modulo. */
	public void reloadCartsPanel() {
		if (getPreferredPanel() != null) {
			// The trees are rebuilt from the carts' current contents.
			getPreferredPanel().iPreferredPanel.filterTreeContent(Telbetix.smeui.uicart.UICart.getFunctionsAsXmlDoc().getRootElement());
			getPreferredPanel().iObjectCartPanel.filterTreeContent(Telbetix.smeui.uicart.UICart.getObjectsAsXmlDoc().getRootElement());
		}
	}
}
