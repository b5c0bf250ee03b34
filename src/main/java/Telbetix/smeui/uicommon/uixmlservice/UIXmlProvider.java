package Telbetix.smeui.uicommon.uixmlservice;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageAdministrator;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.internalservices.UIInternalServiceManager;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import org.dom4j.Document;
import org.dom4j.Element;
import org.eclipse.jetty.server.HttpConnection;

/**
 * Punto unico di lettura dell'xml di una funzione. Le funzioni dei servizi interni sono eseguite
 * dal client stesso; le altre sono chieste al server della sessione corrente tramite le code.
 * Ogni risposta finisce nella cronologia degli xml letti e nelle statistiche della sessione e,
 * salvo richiesta contraria, i messaggi che contiene vengono mostrati all'utente (e conservati
 * nell'elenco dei messaggi); la funzione di un'opzione scelta dall'utente viene eseguita. Una
 * richiesta http del server applicativo riceve i messaggi solo nel suo xml: nessuno la attende.
 */
public class UIXmlProvider {

	public static String readXml(UIFunInputStructure aFunInput) {
		// The shorter overloads use the main frame, show messages, send no input document, keep
		// the input whole and pass no request id.
		return readXml(MainGuiFrame.getFramePrincipale(), aFunInput, false, null);
	}

	public static String readXml(UIFunInputStructure aFunInput, boolean aNoMsgControl) {
		return readXml(MainGuiFrame.getFramePrincipale(), aFunInput, aNoMsgControl, null);
	}

	public static String readXml(UIFunInputStructure aFunInput, Document aXmlDocument) {
		return readXml(MainGuiFrame.getFramePrincipale(), aFunInput, false, aXmlDocument);
	}

	public static String readXml(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
		return readXml(aFrame, aFunInput, false, null);
	}

	public static String readXml(MainGuiFrame aFrame, UIFunInputStructure aFunInput, Document aXmlDocument) {
		return readXml(aFrame, aFunInput, false, aXmlDocument);
	}

	public static String readXml(MainGuiFrame aFrame, UIFunInputStructure aFunInput, boolean aNoMsgControl) {
		return readXml(aFrame, aFunInput, aNoMsgControl, null);
	}

	public static String readXml(MainGuiFrame aFrame, UIFunInputStructure aFunInput, boolean aNoMsgControl, Document aXmlDocument) {
		return readXml(aFrame, aFunInput, aNoMsgControl, aXmlDocument, false, null);
	}

	/**
	 * @param aFrame        frame che richiede l'xml (per i servizi interni e i messaggi)
	 * @param aFunInput     funzione da eseguire; se nulla si restituisce l'xml del documento passato
	 * @param aNoMsgControl true per non mostrare i messaggi della risposta
	 * @param aXmlDocument  xml in ingresso alla funzione
	 * @param aUseXmlCut    spezza l'input da inviare senza tagliare i tag
	 * @param aNumRequest   identificativo della richiesta per i servizi interni
	 */
	public static String readXml(MainGuiFrame aFrame, UIFunInputStructure aFunInput, boolean aNoMsgControl, Document aXmlDocument,
			boolean aUseXmlCut, String aNumRequest) {
		if (aFunInput == null) {
			// Without a function, the input document is returned as text, or null if there is
			// none. Nothing is recorded.
			return aXmlDocument != null ? aXmlDocument.asXML() : null;
		}
		long vStart = System.currentTimeMillis();
		// Internal services run even without a session; queue requests need one.
		LoocupSession vSession = SessionManager.getInstance().getTransaction();
		String vXml;
		if (UIInternalServiceManager.isLoocupInternalService(aFunInput)) {
			vXml = UIInternalServiceManager.manageInternalservice(aFrame, aFunInput, aXmlDocument, aNumRequest);
		} else if (vSession == null) {
			LogManager.logSYSOUT("UIXmlProvider: nessuna sessione aperta per " + aFunInput.toString());
			vXml = null;
		} else {
			UIXmlService vService = new UIXmlService(aFunInput);
			// The cache is used with its own lifetime and level (-1 each). A session timeout of
			// zero or less becomes -1, meaning no limit.
			vXml = vService.requestXML(vSession.getClientSessionID(), vSession.getServerSessionID(), false, -1L, -1, aUseXmlCut,
					vSession.getTimeout() > 0 ? vSession.getTimeout() : -1);
		}

		// Every call is recorded, null answers included.
		UIGlobalHistoryManager.getInstance().getHistoryManager().addXML(aFunInput, vXml);
		if (vSession != null) {
			// Records the elapsed milliseconds and the answer length, which is 0 when there is no
			// answer.
			vSession.addFunExecTime(aFunInput, System.currentTimeMillis() - vStart, vXml == null ? 0 : vXml.length());
		}

		// Messages are shown only interactively: not in server mode, not in batch, and not on a
		// Jetty request thread, whose caller gets them inside the xml.
		if (!aNoMsgControl && aFrame != null && !MainApplication.SERVER && !MainGuiFrame.isBatchMode(aFunInput) && HttpConnection.getCurrentConnection() == null
				&& existMessages(vXml)) {
			// existMessages has already parsed this xml, so the root and the Messaggi element
			// exist here.
			Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
			Element vMessaggi = vDoc.getRootElement().element(UIXmlUtilities.MESSAGGI);
			UIMessageAdministrator.getInstance().addMessagesGroup(vMessaggi);
			// An option of the message may carry a function chosen by the user: it is run
			String vExec = new UIMessageShower(aFrame).displayGroupMessage(vMessaggi);
			if (vExec != null && UIFunctionDecoder.isValidSyntaxFormat(vExec)) {
				aFrame.guiActionRequested(vExec);
			}
		}
		return vXml;
	}

	/**
	 * Vero se l'xml contiene almeno un messaggio nell'elemento Messaggi della radice.
	 */
	public static boolean existMessages(String aXml) {
		// The text search avoids parsing answers that cannot contain the element.
		if (aXml == null || aXml.indexOf(UIXmlUtilities.MESSAGGI) < 0) {
			return false;
		}
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(aXml, false);
		if (vDoc == null || vDoc.getRootElement() == null) {
			return false;
		}
		Element vMessaggi = vDoc.getRootElement().element(UIXmlUtilities.MESSAGGI);
		// An empty Messaggi element does not count as having messages.
		return vMessaggi != null && vMessaggi.element(UIXmlUtilities.MESSAGGIO) != null;
	}
}
