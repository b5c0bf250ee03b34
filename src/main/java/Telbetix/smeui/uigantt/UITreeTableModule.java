package Telbetix.smeui.uigantt;

import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;

import com.dlsc.djt.table.DjtTableEntry;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Modulo tabella ad albero (componente GND): una riga per oggetto dell'albero del documento, con
 * i valori delle colonne della griglia, aperta al primo livello.
 */
public class UITreeTableModule extends AbstractModulePanel {

	private static final long serialVersionUID = 1L;

	private String iTitolo1 = null;
	private String iTitolo2 = null;

	public UITreeTableModule(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument) {
		super(aMainFrame, aFunInputStructure, aXmlDocument);
		// A document passed in takes precedence. Otherwise the document is read from the server
		// for the function input.
		if (aXmlDocument != null) {
			iXMLDocument = aXmlDocument;
		} else if (aFunInputStructure != null) {
			iXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(aMainFrame, aFunInputStructure));
		}
		setLayout(new BorderLayout());
		// The layout is set before this return, so a module without a document is still an empty
		// BorderLayout panel.
		if (iXMLDocument == null || iXMLDocument.getRootElement() == null) {
			return;
		}
		Element vRoot = iXMLDocument.getRootElement();
		Element vService = vRoot.element("Service");
		if (vService != null) {
			iTitolo1 = vService.attributeValue("Titolo1");
			iTitolo2 = vService.attributeValue("Titolo2");
		}
		UIGanttTable vTable = new UIGanttTable(aMainFrame, iXMLDocument, 0);
		vTable.setCategories(UIGanttUtil.getCategories(vTable.getColumns()));
		// The document root becomes the root entry, labelled by its Testo attribute.
		DjtTableEntry vRootEntry = new DjtTableEntry(vRoot.attributeValue("Testo", ""));
		vTable.buildEntry(vRoot, vRootEntry, null);
		vTable.addEntry(vRootEntry);
		vTable.addTableListener(new UIGanttTableAdapter(aMainFrame, vTable.getColumns(), vTable.getObjColZero()));
		// Opening the root entry shows the first level expanded.
		vTable.open(vRootEntry);
		add(vTable, BorderLayout.CENTER);
	}

	/**
	 * A missing Service element or title attribute gives an empty string, never null.
	 */
	public String getTitolo1() {
		return iTitolo1 != null ? iTitolo1 : "";
	}

	public String getTitolo2() {
		return iTitolo2 != null ? iTitolo2 : "";
	}

	public boolean isMenuModule() {
		return true;
	}

	public String getModuleCode() {
		return "TREETABLE_MODULE";
	}
}
