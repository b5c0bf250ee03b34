package Telbetix.smeui.uiparg30;

/**
 * Pannello di presentazione di un questionario G30 usato dal runtime: riceve i messaggi da
 * mostrare, le richieste di aggiornamento e di focus, e riporta lo stato del focus delle domande.
 */
public interface UIAbstractFormPanelInterface {

	void refresh(int aRefreshType);

	void showErrorMessage(String aMessaggio, String aTitolo);

	void showWarningMessage(String aMessaggio, String aTitolo);

	/**
	 * Same arguments as G30MessageList.addWarningMessage; aFrom records where the message came
	 * from, as in G30Message.
	 */
	void addWarningMessage(String aMessaggio, String aTitolo, int aFrom);

	void setErrorMessage(String aMessaggio, String aTitolo);

	void clearErrorMessage();

	String getMessageAfterControl();

	String getTitleAfterControl();

	/**
	 * Gives the code of the question that should take focus.
	 */
	void setFocusableQuestion(String aFocusableQuestion);

	void setEnabledQuestionPanel(boolean aEnabled);

	String getQuestionCodeGotFocus();

	String getQuestionCodeOpposite();

	String getQuestionCodeLostFocus();

	void cleanObjectField(String aQuestionCode);
}
