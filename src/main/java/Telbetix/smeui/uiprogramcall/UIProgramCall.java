package Telbetix.smeui.uiprogramcall;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smeui.uidisplay.UI5250MultiSessionManager;
import Telbetix.smeui.uidisplay.UI5250Session;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.events.ProgramCallEvent;

/**
 * Chiamata di un programma in una sessione 5250 libera. La risposta restituita dalla sessione a fine
 * programma viene girata al richiedente e registrata come risultato dell'evento.
 */
public class UIProgramCall {

	private MainGuiFrame iMainGuiFrame;
	private UIProgramCallListener iRequester;
	private ProgramCallEvent iEvent;
	private UI5250Session iSession = null;

	public UIProgramCall(MainGuiFrame aMainGuiFrame, UIProgramCallListener aRequester, ProgramCallEvent aEvent) {
		iMainGuiFrame = aMainGuiFrame;
		iRequester = aRequester;
		iEvent = aEvent;
	}

	/**
	 * Avvia il programma; se non c'e' una sessione disponibile avvisa l'utente e il richiedente
	 * riceve una risposta nulla.
	 */
	public void execute() {
		UI5250MultiSessionManager vManager = iMainGuiFrame.get5250SessionManager();
		// A null session means the program did not start.
		iSession = vManager.requestAction(iMainGuiFrame, iEvent.getFunInputStructure(), this, iEvent, iEvent.isShowFatherOnUndo());
		if (iSession == null) {
			// The dialog appears only if the manager gave a message. Either way, the requester is
			// answered with null.
			if (vManager.getErrorMessage() != null) {
				ExtendedOptionPane.showErrorDialog(iMainGuiFrame, vManager.getErrorTitle(), vManager.getErrorMessage());
			}
			process5250Response(null);
		}
	}

	/**
	 * Risposta del programma: passa al richiedente e chiude la chiamata attiva del frame.
	 */
	public String process5250Response(String aResponse) {
		LogManager.logSYSOUT("UIProgramCall: risposta " + (aResponse == null ? "NULL" : aResponse));
		// The result is stored on the event before the active call is cleared and the requester is
		// notified, so the event already holds it at that point.
		iEvent.setOriginatedResult(aResponse);
		if (iMainGuiFrame != null) {
			iMainGuiFrame.setActiveProgramCall(null);
		}
		if (iRequester != null) {
			iRequester.returnedAnswerFromProgramCall(aResponse);
		}
		// The response is returned unchanged.
		return aResponse;
	}
}
