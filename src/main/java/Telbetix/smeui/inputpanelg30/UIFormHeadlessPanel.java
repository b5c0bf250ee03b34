package Telbetix.smeui.inputpanelg30;

import Telbetix.smeui.uiparg30.UIAbstractFormPanelInterface;

/**
 * Pannello senza finestra del questionario, usato dal runtime dell'input panel G30: tiene
 * l'ultimo messaggio di errore (con il titolo) e la domanda su cui portare il focus e li rende
 * dai metodi dell'interfaccia; avvertimenti, refresh e abilitazione, senza finestra, sono ignorati.
 */
public class UIFormHeadlessPanel implements UIAbstractFormPanelInterface {

	/**
	 * Only the last error is kept: each set or show replaces message and title together, and clear
	 * resets both to null.
	 */
	private String iErrorMessage = null;
	private String iErrorTitle = null;
	private String iFocusableQuestion = null;

	@Override
	public void refresh(int aRefreshType) {
		// senza finestra non c'e' nulla da ridisegnare
	}

	@Override
	public void showErrorMessage(String aMessaggio, String aTitolo) {
		// Showing an error only stores it, so the caller reads it back through
		// getMessageAfterControl and getTitleAfterControl.
		setErrorMessage(aMessaggio, aTitolo);
	}

	@Override
	public void showWarningMessage(String aMessaggio, String aTitolo) {
		// senza finestra l'avvertimento non si mostra
	}

	@Override
	public void addWarningMessage(String aMessaggio, String aTitolo, int aFrom) {
		// senza finestra l'avvertimento non si mostra
	}

	@Override
	public void setErrorMessage(String aMessaggio, String aTitolo) {
		iErrorMessage = aMessaggio;
		iErrorTitle = aTitolo;
	}

	@Override
	public void clearErrorMessage() {
		iErrorMessage = null;
		iErrorTitle = null;
	}

	@Override
	public String getMessageAfterControl() {
		return iErrorMessage;
	}

	@Override
	public String getTitleAfterControl() {
		return iErrorTitle;
	}

	@Override
	public void setFocusableQuestion(String aFocusableQuestion) {
		iFocusableQuestion = aFocusableQuestion;
	}

	@Override
	public void setEnabledQuestionPanel(boolean aEnabled) {
		// senza finestra non ci sono campi da abilitare
	}

	@Override
	public String getQuestionCodeGotFocus() {
		// Returns the question last passed to setFocusableQuestion, or null before any. With no
		// real focus, the opposite and lost questions are always null.
		return iFocusableQuestion;
	}

	@Override
	public String getQuestionCodeOpposite() {
		return null;
	}

	@Override
	public String getQuestionCodeLostFocus() {
		return null;
	}

	@Override
	public void cleanObjectField(String aQuestionCode) {
		// senza finestra non ci sono campi oggetto da pulire
	}
}
