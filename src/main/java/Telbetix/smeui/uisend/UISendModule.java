package Telbetix.smeui.uisend;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smens.manager.MailManager;
import Telbetix.smeui.uichart.UIChartModule;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.SendEvent;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Modulo di invio (componente SND): lavora alla creazione, senza pannello. La risposta porta il
 * messaggio nell'elemento Mail (della radice o del Setup, come nei documenti: To, From, Cc, Bcc,
 * Obj, Txt, Att, Server, Notif; indirizzi e allegati separati da ';'), che viene inviato per posta.
 * Una copia del messaggio (.eml) resta nella cartella temporanea SND; l'esito va nella barra di
 * stato e l'evento termina con la risposta del file del messaggio.
 */
public class UISendModule extends AbstractModulePanel {

	private static final long serialVersionUID = 1L;

	private String iTitolo1 = null;
	private String iTitolo2 = null;

	public UISendModule(SendEvent aEvent, MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument) {
		this(aMainFrame, aFunInputStructure, aXmlDocument);
		setGuiEvent(aEvent);
		// The message is sent inside the constructor, before the caller receives the instance. The
		// event still finishes when nothing was sent, with a null result.
		String vSaved = send();
		if (aEvent != null) {
			aEvent.setOriginatedResult(vSaved != null ? UIXmlUtilities.getXmlResponseForFilePath(vSaved).asXML() : null);
			MainGuiFrame.notifyFinishedGuiEvent(aEvent);
		}
	}

	public UISendModule(MainGuiFrame aMainFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument) {
		super(aMainFrame, aFunInputStructure, aXmlDocument);
		// The document comes from UIChartModule.readDocument. If it is null, no titles are read
		// and send reports that there is no recipient.
		iXMLDocument = UIChartModule.readDocument(aMainFrame, aFunInputStructure, aXmlDocument);
		Element vService = iXMLDocument != null ? iXMLDocument.getRootElement().element("Service") : null;
		if (vService != null) {
			iTitolo1 = vService.attributeValue("Titolo1");
			iTitolo2 = vService.attributeValue("Titolo2");
		}
	}

	/**
	 * Invia il messaggio della risposta.
	 *
	 * @return il file con la copia del messaggio, null se la risposta non ha un messaggio
	 */
	private String send() {
		Element vMail = iXMLDocument != null ? iXMLDocument.getRootElement().element("Mail") : null;
		Element vSetup = iXMLDocument != null ? iXMLDocument.getRootElement().element("Setup") : null;
		// A Mail element on the root takes precedence over one inside Setup.
		if (vMail == null && vSetup != null) {
			vMail = vSetup.element("Mail");
		}
		// If To is missing or blank, nothing is sent and null is returned.
		if (vMail == null || vMail.attributeValue("To", "").trim().length() == 0) {
			status("Nessun destinatario nella risposta: messaggio non inviato");
			return null;
		}
		// The millisecond timestamp in the file name keeps copies from successive sends apart
		// within the session's SND temp folder.
		File vSaved = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "SND", "SND_" + System.currentTimeMillis() + ".eml");
		MailManager vMailer = new MailManager();
		vMailer.sendMail(list(vMail, "To"), vMail.attributeValue("From"), vMail.attributeValue("Server"), list(vMail, "Att"),
				vMail.attributeValue("Txt", ""), vMail.attributeValue("Obj", ""), false, false, (File) null, list(vMail, "Bcc"), (String) null,
				list(vMail, "Cc"), vMail.attributeValue("Notif"), -1, false, vSaved.getAbsolutePath(), false, (String) null, (String) null, null);
		status(vMailer.isGoodEnd() ? "Messaggio inviato a " + vMail.attributeValue("To") : "Invio a " + vMail.attributeValue("To")
				+ " non riuscito; il messaggio e' in " + vSaved.getAbsolutePath());
		// The path is returned whenever the copy file exists, even after a failed send. If no file
		// was written, the result is null.
		return vSaved.isFile() ? vSaved.getAbsolutePath() : null;
	}

	private static String[] list(Element aMail, String aName) {
		// Both ';' and ',' separate entries. A blank attribute gives an empty array, not one empty
		// entry.
		return aMail.attributeValue(aName, "").trim().length() == 0 ? new String[0] : aMail.attributeValue(aName).split("[;,]");
	}

	private void status(String aText) {
		// Every outcome is logged under SND and, when a frame exists, also shown in its status
		// bar.
		LogManager.log(getLogCode(), LogManager.T_INFO, aText);
		if (getMainFrame() != null) {
			getMainFrame().setTextStatusBarLabel(aText);
		}
	}

	public String getLogCode() {
		return "SND";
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
		return "SEND_MODULE";
	}
}
