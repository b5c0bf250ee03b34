package Telbetix.smeui.inputpanelg30;

import Telbetix.smeui.uiparg30.UIAbstractFormPanelInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Pannello senza finestra del questionario, usato dal servizio dell'input panel G30: raccoglie i
 * messaggi di avvertimento e di errore prodotti dal runtime, che il servizio restituisce al chiamante.
 */
public class UIFormHeadlessPanel implements UIAbstractFormPanelInterface {

	private final List<String[]> iWarningMessages = new ArrayList<String[]>();
	private String[] iErrorMessage = null;
	private int iLastRefreshType = -1;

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
		iErrorMessage = new String[] { aTitolo, aMessaggio };
	}

	@Override
	public void refresh(int aRefreshType) {
		iLastRefreshType = aRefreshType;
	}

	/**
	 * @return i messaggi di avvertimento come {titolo, messaggio}
	 */
	public List<String[]> getWarningMessages() {
		return iWarningMessages;
	}

	/**
	 * @return il messaggio di errore come {titolo, messaggio}, null se nessuno
	 */
	public String[] getErrorMessage() {
		return iErrorMessage;
	}

	public int getLastRefreshType() {
		return iLastRefreshType;
	}
}
