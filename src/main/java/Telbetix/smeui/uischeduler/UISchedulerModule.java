package Telbetix.smeui.uischeduler;

import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Modulo schedulatore Gantt (componente GNT, programma GNT).
 * Stand-in: il motore grafico del modulo non fa parte di questo programma; il pannello mostra il
 * documento XML ricevuto per la funzione, con i titoli del servizio.
 */
public class UISchedulerModule extends AbstractModulePanel {

	private static final long serialVersionUID = 1L;

	/** Traccia di debug del modello dati. */
	public static boolean DEBUG = false;
	/** Inizio e fine del filtro temporale; null se non c'e' filtro. */
	public static java.util.Date START = null;
	public static java.util.Date END = null;
	/** Modalita' di raggruppamento delle celle: 3 = un solo gruppo con chiave vuota. */
	public static int GROUPS_FLAG = 0;
	/** Gruppi e colonne filtro indicati nel setup; null se non indicati. */
	public String[] GROUPS_LIST_FROM_SETUP = null;
	public String[] FILTERS_LIST_FROM_SETUP = null;
	private String iTitolo1 = null;
	private String iTitolo2 = null;

	public UISchedulerModule(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument) {
		super(aMainFrame, aFunInputStructure, aXmlDocument);
		if (aXmlDocument != null) {
			iXMLDocument = aXmlDocument;
		} else if (aFunInputStructure != null) {
			iXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(aMainFrame, aFunInputStructure));
		}
		JTextArea vText = new JTextArea();
		vText.setEditable(false);
		if (iXMLDocument != null && iXMLDocument.getRootElement() != null) {
			Element vService = iXMLDocument.getRootElement().element("Service");
			if (vService != null) {
				iTitolo1 = vService.attributeValue("Titolo1");
				iTitolo2 = vService.attributeValue("Titolo2");
			}
			vText.setText(iXMLDocument.asXML());
		}
		setLayout(new BorderLayout());
		add(new JScrollPane(vText), BorderLayout.CENTER);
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
		return "SCHEDULER_MODULE";
	}
}
