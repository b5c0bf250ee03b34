package Telbetix.smeui.uibasemodule;

import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Modulo base della console: primo pannello mostrato all'avvio, sotto il primo modulo del menu.
 * Stand-in: mostra il documento XML di avvio; il primo modulo viene aperto dal frame.
 */
public class UIBaseModule extends AbstractModulePanel {

	private static final long serialVersionUID = 1L;

	private GenericGuiEvent iFirstModuleEvent = null;
	private String iTitolo1 = null;
	private String iTitolo2 = null;

	public UIBaseModule(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument, GenericGuiEvent aFirstModuleEvent) {
		super(aMainFrame, aFunInputStructure, aXmlDocument);
		iFirstModuleEvent = aFirstModuleEvent;
		iXMLDocument = aXmlDocument;
		JTextArea vText = new JTextArea();
		vText.setEditable(false);
		if (aXmlDocument != null && aXmlDocument.getRootElement() != null) {
			Element vService = aXmlDocument.getRootElement().element("Service");
			if (vService != null) {
				iTitolo1 = vService.attributeValue("Titolo1");
				iTitolo2 = vService.attributeValue("Titolo2");
			}
			vText.setText(aXmlDocument.asXML());
		}
		setLayout(new BorderLayout());
		add(new JScrollPane(vText), BorderLayout.CENTER);
	}

	/**
	 * @return l'evento del primo modulo aperto sopra la console
	 */
	public GenericGuiEvent getFirstModuleEvent() {
		return iFirstModuleEvent;
	}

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
		return "BASE_MODULE";
	}
}
