package Telbetix.smeui.uigraph;

import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Modulo grafo (componente GRF).
 * Il documento della funzione (albero di oggetti) e' convertito in grafo e mostrato nel browser
 * del grafo.
 */
public class UIGraphModule extends AbstractModulePanel {

	private static final long serialVersionUID = 1L;

	/** Documento di destinazione delle navigazioni del grafo. */
	public Document iDestDoc = null;
	private String iTitolo1 = null;
	private String iTitolo2 = null;

	public UIGraphModule(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument) {
		super(aMainFrame, aFunInputStructure, aXmlDocument);
		// A document passed in takes precedence. Otherwise the document is read from the server
		// for the function input.
		if (aXmlDocument != null) {
			iXMLDocument = aXmlDocument;
		} else if (aFunInputStructure != null) {
			iXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(aMainFrame, aFunInputStructure));
		}
		// Titles and conversion need a root element. Without one, iDestDoc stays null and
		// smeaElaborateXML returns at once, leaving an empty graph.
		if (iXMLDocument != null && iXMLDocument.getRootElement() != null) {
			Element vService = iXMLDocument.getRootElement().element("Service");
			if (vService != null) {
				iTitolo1 = vService.attributeValue("Titolo1");
				iTitolo2 = vService.attributeValue("Titolo2");
			}
			// Already in NODESET form, the document is used as it is.
			iDestDoc = UIGraphXMLDriver.convert(iXMLDocument);
		}
		// The browser is always added, so the module has its panel even with no graph.
		UIGraphLinkBrowser vBrowser = new UIGraphLinkBrowser(aMainFrame);
		setLayout(new BorderLayout());
		add(vBrowser, BorderLayout.CENTER);
		vBrowser.smeaElaborateXML(iDestDoc);
	}

	/**
	 * A null title becomes an empty string.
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
		return "GRAPH_MODULE";
	}
}
