package Telbetix.smeui.inputpanelg30;

import Telbetix.smeui.uiparg30.UIAbstractFormPanelInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Pannello senza finestra del questionario, usato dal servizio dell'input panel G30: raccoglie i
 * messaggi di avvertimento e di errore prodotti dal runtime e la domanda su cui portare il focus,
 * che il servizio restituisce al chiamante.
 */
public class UIFormHeadlessPanel implements UIAbstractFormPanelInterface {

	private final List<String[]> iWarningMessages = new ArrayList<String[]>();
	private String iErrorMessage = null;
	private String iErrorTitle = null;
	private String iFocusableQuestion = null;
	private boolean iEnabled = true;
	private int iLastRefreshType = -1;

	@Override
	public void refresh(int aRefreshType) {
		iLastRefreshType = aRefreshType;
	}

	@Override
	public void showErrorMessage(String aMessaggio, String aTitolo) {
		setErrorMessage(aMessaggio, aTitolo);
	}

	@Override
	public void showWarningMessage(String aMessaggio, String aTitolo) {
		iWarningMessages.add(new String[] { aTitolo, aMessaggio });
	}

	@Override
	public void addWarningMessage(String aMessaggio, String aTitolo, int aFrom) {
		iWarningMessages.add(new String[] { aTitolo, aMessaggio });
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

	public String getFocusableQuestion() {
		return iFocusableQuestion;
	}

	@Override
	public void setEnabledQuestionPanel(boolean aEnabled) {
		iEnabled = aEnabled;
	}

	public boolean isEnabledQuestionPanel() {
		return iEnabled;
	}

	@Override
	public String getQuestionCodeGotFocus() {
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

	/**
	 * @return i messaggi di avvertimento come {titolo, messaggio}
	 */
	public List<String[]> getWarningMessages() {
		return iWarningMessages;
	}

	public int getLastRefreshType() {
		return iLastRefreshType;
	}
}
