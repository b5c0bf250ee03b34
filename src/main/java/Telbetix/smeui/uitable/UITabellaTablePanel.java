package Telbetix.smeui.uitable;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidatastructure.uigridxml.tablepanel.UIGridXmlTablePanel;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uipopupmenu.UIPopupMenu;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

import org.dom4j.Document;

/**
 * Modulo tabella: mostra la griglia XML della funzione (letta dal server se non e' data) con le
 * colonne di codice e descrizione fisse; il click destro su una riga apre il menu del suo
 * oggetto.
 */
public class UITabellaTablePanel extends AbstractModulePanel {

	private static final long serialVersionUID = 1L;

	private final UIGridXmlTablePanel iTablePanel;

	public UITabellaTablePanel(MainGuiFrame aMainFrame, UIFunInputStructure aFunInput, boolean aCanCloseLoocup, Document aXmlDocument) {
		// With no document given, the XML is read from the server during construction.
		super(aMainFrame, aFunInput, aXmlDocument != null ? aXmlDocument
				: UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(aMainFrame, aFunInput)), aCanCloseLoocup);
		setLayout(new BorderLayout());
		// Uses the document held by the superclass, either the given one or the one just read.
		iTablePanel = new UIGridXmlTablePanel(aMainFrame, aMainFrame, new UIGridXmlObject(getXMLDocument()),
				UIGridXmlTablePanel.CODE_DESC_FIXED_VIEW, UIGridXmlTablePanel.SINGLE_SELECTION);
		add(iTablePanel, BorderLayout.CENTER);
		iTablePanel.addMouseListenerToTables(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				// The popup trigger fires on press on some platforms and on release on others, so
				// button 3 is also checked here.
				if (!e.isPopupTrigger() && e.getButton() != MouseEvent.BUTTON3)
					return;
				// A right click does not select: the row under the mouse is selected (the other table follows it).
				JTable vTable = (JTable) e.getComponent();
				int vRow = vTable.rowAtPoint(e.getPoint());
				// Outside any row the selection is left unchanged, and the menu follows the
				// previous selection.
				if (vRow >= 0)
					vTable.setRowSelectionInterval(vRow, vRow);
				Object vSel = iTablePanel.getSelectedObject();
				// No menu when the selection is not an Oggetto or there is no main frame.
				if (vSel instanceof Oggetto && getMainFrame() != null)
					new UIPopupMenu(getMainFrame(), getMainFrame(), e.getComponent(), MainGuiFrame.getServerSessionID(), (Oggetto) vSel)
							.show(e.getComponent(), e.getX(), e.getY());
			}
		});
	}
}
