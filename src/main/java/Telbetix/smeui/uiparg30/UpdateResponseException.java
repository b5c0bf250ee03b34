package Telbetix.smeui.uiparg30;

import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uiparg30.guiPanel.UIAbstractQuestionGUI;

/**
 * Eccezione sollevata quando la risposta digitata in una domanda non può essere aggiornata:
 * risposta non valida, oppure richiesta di ricerca sul campo (in tal caso nessun errore va mostrato).
 * iQGui è la domanda su cui riportare il focus.
 */
public class UpdateResponseException extends UIG30Exception {

	private static final long serialVersionUID = 1L;

	public UIAbstractQuestionGUI iQGui = null;
	private boolean iIsSearchRequested = false;

	public UpdateResponseException(String aMessaggio, UIAbstractQuestionGUI aQGui) {
		super(aMessaggio, LangManager.getMessage("MSG.0002"), aQGui);
		iQGui = aQGui;
	}

	/**
	 * Used for a search request. The message is null because no error is to be shown in this case,
	 * and isSearchRequested() tells the two uses apart.
	 */
	public UpdateResponseException(boolean aIsSearchRequested, UIAbstractQuestionGUI aQGui) {
		super(null, LangManager.getMessage("MSG.0002"), aQGui);
		iIsSearchRequested = aIsSearchRequested;
		iQGui = aQGui;
	}

	public boolean isSearchRequested() {
		return iIsSearchRequested;
	}
}
