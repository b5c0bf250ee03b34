package Telbetix.smeui.uiparg30;

import Telbetix.smeui.uiparg30.guiPanel.UIAbstractQuestionGUI;

/**
 * Eccezione del runtime G30 (questionari).
 * Porta il messaggio, un eventuale messaggio esteso, il titolo della finestra di errore e le
 * indicazioni per il pannello: tipo di refresh richiesto, domanda su cui posizionare il focus,
 * errore emerso dopo il controllo 5250.
 */
public class UIG30Exception extends Exception {

	private static final long serialVersionUID = 1L;

	private String iTitolo = null;
	private String iMsgLong = null;
	/** -1 = nessun refresh richiesto al pannello */
	private int iFormRefreshType = -1;
	private String iQuestionFocusOn = null;
	private UIAbstractQuestionGUI iAbstractQuestionGui = null;
	private boolean iIsAfter5250Control = false;

	public UIG30Exception(String aMessaggio, String aTitolo) {
		super(aMessaggio);
		iTitolo = aTitolo;
	}

	public UIG30Exception(String aMessaggio, String aMsgLong, String aTitolo) {
		// Each extra constructor goes through the two-argument one, so message and title are
		// always set and only one further field leaves its default.
		this(aMessaggio, aTitolo);
		iMsgLong = aMsgLong;
	}

	public UIG30Exception(String aMessaggio, String aTitolo, int aFormRefreshType) {
		this(aMessaggio, aTitolo);
		// A refresh type of -1, the default, means the panel is asked for no refresh.
		iFormRefreshType = aFormRefreshType;
	}

	public UIG30Exception(String aMessaggio, String aTitolo, UIAbstractQuestionGUI aQuestionGui) {
		this(aMessaggio, aTitolo);
		iAbstractQuestionGui = aQuestionGui;
	}

	public UIG30Exception(String aMessaggio, String aTitolo, boolean aIsAfter5250Control) {
		this(aMessaggio, aTitolo);
		// False unless this constructor is used with true; every other constructor leaves it
		// false.
		iIsAfter5250Control = aIsAfter5250Control;
	}

	public String getMessaggi() {
		// Same text as getMessage.
		return getMessage();
	}

	public String getTitolo() {
		return iTitolo;
	}

	/**
	 * @return il messaggio esteso, o il messaggio se non definito
	 */
	public String getMsgLong() {
		return (iMsgLong != null) ? iMsgLong : getMessage();
	}

	public int getFormRefreshType() {
		return iFormRefreshType;
	}

	public String getQuestionFocusOn() {
		return iQuestionFocusOn;
	}

	public UIAbstractQuestionGUI getAbstracQuestionGui() {
		return iAbstractQuestionGui;
	}

	public boolean isAfter5250Control() {
		return iIsAfter5250Control;
	}
}
