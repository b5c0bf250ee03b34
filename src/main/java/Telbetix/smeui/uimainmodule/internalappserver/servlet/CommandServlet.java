package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.IOException;

import org.dom4j.Document;

/**
 * Esegue una funzione come comando dell'interfaccia (nel frame principale) e, a fine esecuzione,
 * restituisce l'xml prodotto. Una funzione che apre un modulo e' eseguita quando il modulo e'
 * mostrato: la risposta e' allora un messaggio che lo dice (la richiesta non attende che
 * l'utente chiuda il modulo). Senza frame principale la funzione e' eseguita come evento senza
 * interfaccia (ExecGuiEvent).
 * Parametri: codcon (connessione), fun, timestamp e hash (non richiesti per le richieste locali).
 */
public class CommandServlet extends FunctionServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected String execute(UIFunInputStructure aFun, String aCodConn) throws IOException {
		MainGuiFrame vFrame = MainGuiFrame.getFramePrincipale();
		if (vFrame == null) {
			// Without a main frame there is no window to run the event in, so it runs through
			// ExecGuiEvent, named after this class.
			return new ExecGuiEvent(getClass().getSimpleName()).execGuiEvent(aFun, aCodConn);
		}
		GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(vFrame).getGuiEvent(aFun);
		// Arrays let the listener lambda store values that the request thread reads after the call
		// below returns.
		final String[] vResult = new String[1];
		final boolean[] vFinished = new boolean[1];
		vEvt.addGuiEventFinishedListener((aEvent, aResponse) -> {
			vFinished[0] = true;
			// The result of the originating event wins over the listener's response.
			vResult[0] = aEvent.getOriginatedResult() != null ? aEvent.getOriginatedResult() : aResponse;
		});
		// sul thread della richiesta, come il thread di guiActionRequested: ritorna a evento concluso o modulo mostrato
		vFrame.guiActionRequestedProc(vEvt, true);
		// If the event is not finished here, the function opened a module that is now shown. The
		// answer is then a message built on the function's document, not its result.
		if (vFinished[0]) {
			return vResult[0];
		}
		Document vDoc = UIXmlUtilities.buildLoocupDocument(aFun);
		UIXmlUtilities.addMessage(20, LangManager.getMsgDef("NON.TRAD", "Funzione mostrata nella finestra principale: ") + aFun, vDoc);
		return UIXmlUtilities.writeToStringFromDocument(vDoc);
	}
}
