package Telbetix.smeui.uidoc;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.dom4j.Document;

/**
 * Modulo dei documenti (documentazione e regole): legge il documento della funzione e lo presenta
 * nel pannello UIDocPanel, che scrive il testo modificato tramite write.
 */
public class UIDocAbstract extends AbstractModulePanel {

	private static final long serialVersionUID = 1L;

	/** scrittura con nuovo nome */
	public static final int SAVE_AS = 0;
	/** scrittura sul documento corrente */
	public static final int SAVE = 1;

	private UIDocPanel iDocPanel = null;
	/** xml dell'evento (XML.RUN), letto al posto di quello della funzione */
	private Document iXmlDocument = null;

	public UIDocAbstract(MainGuiFrame aMainFrame, UIFunInputStructure aFunInput, Document aXmlDocument) {
		super(aMainFrame, aFunInput);
		// Must be set before the panel is built, since its constructor reads getDocXML.
		iXmlDocument = aXmlDocument;
		setLayout(new BorderLayout());
		iDocPanel = new UIDocPanel(this, getDocXML(), aFunInput);
	}

	/**
	 * Presenta il pannello come contenuto del modulo.
	 */
	public void enableAsInnerPanel(JPanel aPanel) {
		// Removing first keeps a single panel as content; revalidate lays out the change.
		removeAll();
		add(aPanel, BorderLayout.CENTER);
		revalidate();
	}

	/**
	 * @return l'xml del documento dell'evento o, se manca, della funzione
	 */
	public String getDocXML() {
		// The event document takes precedence; otherwise the function XML is read again on each
		// call.
		if (iXmlDocument != null)
			return iXmlDocument.asXML();
		return UIXmlProvider.readXml(getMainFrame(), getFunInputStructure());
	}

	public UIDocPanel getDocPanel() {
		return iDocPanel;
	}

	/**
	 * Scrive il testo del documento con il servizio della funzione: metodo SAV per il documento
	 * corrente (SAVE), SAVAS per un nuovo documento (SAVE_AS).
	 */
	public void write(String aText, int aCondition) {
		UIXmlService vService = new UIXmlService(getFunInputStructure());
		// Any value other than SAVE, including unknown ones, writes with SAVAS.
		vService.setMetodo(aCondition == SAVE ? "SAV" : "SAVAS");
		vService.setInput(aText);
		String vAnswer = vService.requestXML(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID());
		// The answer is only logged; nothing is returned to the caller.
		LogManager.info(LogManager.LOGGER.ALL, "UIDocAbstract.write: " + vAnswer);
	}
}
