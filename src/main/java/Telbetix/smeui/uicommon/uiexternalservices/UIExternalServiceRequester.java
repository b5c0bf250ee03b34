package Telbetix.smeui.uicommon.uiexternalservices;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import org.dom4j.Document;

/**
 * Esegue una funzione destinata a un server esterno (indicato nel server della funzione) e mostra
 * nel frame il modulo descritto dall'xml di risposta.
 */
public class UIExternalServiceRequester {

	private UIExternalServiceRequester() {
	}

	public static void requestService(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
		String vServerCode = aFunInput.getServer();
		UIAbstractExternalServer vServer = UIExternalServersManager.getServer(vServerCode);
		// getServer has already tried to start it. This branch covers unknown, disabled and failed
		// servers, with the stored error appended when there is one.
		if (vServer == null || vServer.getWrapper() == null || !vServer.isInitialized()) {
			String vMsg = "Server esterno " + vServerCode + " non disponibile"
					+ (vServer != null && vServer.getErrorMessage() != null ? ": " + vServer.getErrorMessage() : "");
			LogManager.logSYSOUT(vMsg);
			UIMessageShower.displayErrorMessage(aFrame, vMsg, aFrame);
			return;
		}
		String vXml = vServer.getWrapper().readExtServiceXml(aFunInput);
		// An empty answer means nothing to show, and no message is given.
		if (StringUtility.isEmptyString(vXml)) {
			return;
		}
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		// When no document is built, nothing is loaded and the user is not told.
		if (vDoc != null) {
			MainGuiFrame.loadModuleFromXMLDocument(aFrame, vDoc);
		}
	}
}
