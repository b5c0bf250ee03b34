package Telbetix.smeui.uiparg30;

/**
 * Pannello di presentazione di un questionario G30 usato dal runtime: riceve i messaggi da
 * mostrare e le richieste di aggiornamento.
 */
public interface UIAbstractFormPanelInterface {

	void showWarningMessage(String aMessaggio, String aTitolo);

	void addWarningMessage(String aMessaggio, String aTitolo, int aFrom);

	void setErrorMessage(String aMessaggio, String aTitolo);

	void refresh(int aRefreshType);
}
