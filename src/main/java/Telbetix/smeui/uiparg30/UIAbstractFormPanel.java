package Telbetix.smeui.uiparg30;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UIDialogSave;
import Telbetix.smeui.uicommand.UISaveInfo;
import Telbetix.smeui.uicommand.uimessage.UIMessageInfo;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uicommon.XmlDebug;
import Telbetix.smeui.uidatastructure.XmlHelp;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uiobjectfield.UIObjectField;
import Telbetix.smeui.uiparg30.guiPanel.UIAbstractQuestionGUI;
import Telbetix.smeui.uiparg30.guiPanel.UICheckQuestionGUI;
import Telbetix.smeui.uiparg30.guiPanel.UIObjectQuestionGUI;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionObject;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionPanel;
import Telbetix.smeui.uiparg30.guiPanel.UISectionObject;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.dom4j.Element;

/**
 * Superclasse di tutti i runtime di uiparametri
 */
public abstract class UIAbstractFormPanel extends JPanel implements FocusListener, UIProgramCallListener, UIAbstractFormPanelInterface {
	private static final long serialVersionUID = 1L;

	/* Costanti relative alla presentazione */
	public final static int FORM_TABBED = 10;
	public final static int FORM_TREE = 11;
	public final static int FORM_ONESEC = 12;
	public final static int FORM_UNDEFINED = 0;

	public final static int REFRESH_FORM_NO = -1;
	public final static int REFRESH_FORM_FULL = 0;
	public final static int REFRESH_FORM_IMG = 1;

	/*
	 * Dati sul messaggio da mostrare dopo il controllo delle rispote alle
	 * domande.
	 */
	protected int iMessageType = -1;
	protected String iMessageAfterControl = null;
	protected String iTitleAfterControl = null;

	/** Codice 1 presente prima del controllo e di un eventuale salvataggio */
	private String iKey1CodeBeforeControl = null;

	MainGuiFrame iMainFrame = null;
	Object iContainer = null;
	UILoocUpRuntime iRuntime = null;
	UIQuestionPanel iQuestionPanel = null;
	String iQuestionCodeGotFocus = null;
	public String iQuestionCodeLostFocus = null;
	String iQuestionCodeOpposite = null;
	FocusEvent iFocusEvent = null;
	Component iOppositeComponent = null;
	String iFocusableQuestion = null;

	// Tool bar
	JToolBar iToolBar = null;
	JButton iBtnPrevCfg = null;
	JButton iBtnNextCfg = null;
	JButton iBtnNewCfg = null;
	JButton iBtnDeleteCfg = null;
	JButton iBtnChangeCfg = null;
	JButton iBtnFormStruct = null;
	JButton iBtnResponsesGrid = null;
	JButton iBtnShowDiff = null;

	JButton iBtnNextSection = new JButton();
	JButton iBtnPrevSection = new JButton();

	JButton iBtnAutoCompletion = new JButton();
	JButton iBtnFirstSection = new JButton();
	JButton iBtnLastSection = new JButton();
	JButton iBtnXmlRiepilogo = new JButton();
	JButton iBtnXmlRiepilogoStd = new JButton();
	JButton iBtnXmlRiepilogoEmu = new JButton();
	JButton iBtnXmlRiepilogoG30 = new JButton();
	JButton iBtnClearExecHistory = new JButton();
	JToggleButton iBtnDisableExecHistory = new JToggleButton();
	JButton iBtnSyntaxControl = new JButton();
	JButton iBtnBuildRules = new JButton();

	JButton iBtnFindInRules = new JButton();

	JButton iBtnTranslateRules = new JButton();
	JButton iBtnCheckDuplicate = new JButton();
	JButton iBtnMatrixExecHistory = new JButton();

	/* Serve la finestra iniziale per posizionare la dialog di salvataggio */
	Window iParentFrame = null;

	// Scroll parameters
	protected int iVertScrollBarValue = -1;
	protected int iHorizScrollBarValue = -1;

	/* Domanda che deve ricevere il focus a render della pagina completato */
	private String iValueCheckWithFocus = null;

	// Messaggi da mostrare alla'apertura del programma
	G30MessageList iInfoMsgList = new G30MessageList();
	G30MessageList iWarningMsgList = new G30MessageList();
	boolean iThereIsNewInfoMessage = false;
	boolean iThereIsNewWarningMessage = false;
	Hashtable<String, String> iShowedMessages = new Hashtable<String, String>();

	boolean iToolbarIsVisible = true;

	// Listener per il main GUI frame della vista G30
	public GuiEventListener iGuiEventListener;

	/**
	 * Deve essere utilizzato per specificare se si vogliono mostrare dei popup
	 * con i messaggi
	 */
	private boolean iSilentMode = MainApplication.isMessagesDisabled();

	/**
	 * Lista di messaggi da inviare alla fine del controllo
	 */
	Vector<UIMessageInfo> iMessageList;

	private int iMaxMessageLevel;

	/**
	 * flag che se impostato indica di non mostrare il dialog di fine salvataggio
	 */
	boolean iHideDialogSave = false;

	/**
	 * Costruttore
	 * 
	 * @param Telbetix/smeui.uimainmodule.MainGuiFrame
	 * @param Telbetix/smeui.uiparg30.UILoocUpRuntime
	 * @param java.awt.Window
	 */
	public UIAbstractFormPanel(MainGuiFrame aMainFrame, UILoocUpRuntime aRuntime, Window aParentFrame) {
		iMainFrame = aMainFrame;
		iRuntime = aRuntime;
		iParentFrame = aParentFrame;
		iContainer = aRuntime.iContainer;

		setLayout(new BorderLayout());
		iToolBar = new JToolBar();
		iToolbarIsVisible = iRuntime.isFunctionEnabled("TB");
		if (iToolbarIsVisible) { // aggiungo la toolbar solo se serve
			add(iToolBar, BorderLayout.NORTH);
		}

	}

	/**
	 * Mostra o nasconde la tool bar in base alla funzione "TB"
	 */
	public void updateToolBarStatus() {
		iToolbarIsVisible = iRuntime.isFunctionEnabled("TB");
		if (!iToolbarIsVisible) {
			if (iToolBar != null) {
				iToolBar.setVisible(false);
				remove(iToolBar);
			}
		} else {
			// aggiungo iToolBar solo se si è abilitati
			iToolBar = null;
			iToolBar = new JToolBar();
			add(iToolBar, BorderLayout.NORTH);
			addToolBarButtons();
		}
	}

	/**
	 * Add the buttons to the tool bar. This method is called when the menu toolbar
	 * is enabled.
	 */
	abstract void addToolBarButtons();

	/**
	 * Pagina su
	 */
	public abstract void pageUp();

	/**
	 * Pagina giù
	 */
	public abstract void pageDown();

	/**
	 * Forza il refresh del pannello
	 */
	@Override
	public abstract void refresh(int aRefreshType);

	/**
	 * Ritorna la prima linea del titolo
	 * 
	 * @return String
	 */
	public String getTitolo1() {
		String vTitolo1 = iRuntime.getTitolo1();
		if (vTitolo1 == null) {
			return "";
		}
		return vTitolo1;
	}

	public String getTitolo2() {
		String vTitolo2 = iRuntime.getTitolo2();
		if (vTitolo2 == null) {
			return "";
		}
		return vTitolo2;
	}

	/**
	 * Da ridefinire
	 */
	public void functionCTRL_MPerformed() {
	}

	/**
	 * Da ridefinire
	 */
	public void functionF10Performed() {
	}

	/**
	 * Esegue l'azione relativa a F12.
	 * 
	 * @return int
	 */
	public int functionF12Performed() {
		// Returns 11 (stay on the panel) unless a branch below decides to leave; 10 means leave,
		// and on every path that returns 10 the configuration lock has been released first.
		int vAction = 11;

		if (iRuntime.isCfgModified() && (iRuntime.isBtnSaveEnabled() || iRuntime.isBtnSaveAsEnabled())) {
			// Modificati e autorizzato a salvare
			int vResult = UIMessageShower.displayYesNoCancelMessage(this, LangManager.getMessage("MSG.0031"),
					iMainFrame);
			if (vResult == JOptionPane.YES_OPTION) {
				// Salvo e se non ho errori esco
				if (iRuntime.isNewCfg()) {
					functionSaveAsPerformed();
				} else {
					functionSavePerformed();
				}
				// The save methods leave the configuration marked as modified when saving failed
				// or was cancelled, so this check tells a successful save apart from one that did
				// not happen.
				if (iRuntime.isCfgModified()) {
					vResult = showConfirmDialog(LangManager.getMessage("MSG.0032"),
							LangManager.getMessage("TIT.0042"), JOptionPane.YES_NO_OPTION);
					if (vResult == JOptionPane.YES_OPTION) {
						// Se faccio abbandona devo liberare il lock
						iRuntime.freeCfgLock();
						vAction = 10;
					}
				} else {
					iRuntime.freeCfgLock();
					vAction = 10;
				}
			} else if (vResult == JOptionPane.NO_OPTION) {
				// Abbandono senza salvare
				iRuntime.freeCfgLock();
				vAction = 10;
			}
		} else {
			// The lock is released when the form is editable, or when it is read-only but delete
			// or save is enabled.
			if (iRuntime.isEditable()) {
				// Non modificati e non autorizzati a salvare
				iRuntime.freeCfgLock();
			} else {
				// Non editabili
				if (iRuntime.isBtnDeleteEnabled() || iRuntime.isBtnSaveEnabled()) {
					iRuntime.freeCfgLock();
				}
			}
			// When nothing was modified, or saving is not allowed, F12 always leaves the panel,
			// whatever the lock handling above did.
			vAction = 10;
		}
		return vAction;
	}

	public void functionF1PerformedPreV3R1() {
		functionF1PerformedPreV3R1(null, null, null);
	}

	/**
	 * Esegue l'azione relativa a F1 sulla struttura della domanda <br>
	 * - Controllo il valore alla risposta <br>
	 * - Individuo la cella in cui è il cursore
	 */
	public void functionF1PerformedPreV3R1(Oggetto aOggetto1, String aFrom, String aSec) {
		if (iQuestionPanel == null)
			return;

		try {

			updateObjectFieldResponse(false);

		} catch (UpdateResponseException e) {
			// Non faccio nulla
		}

		//
		// CALCOLA IL COMANDO DI ESECUZIONE F1
		//

		// 1 Parm=(Tipo,Parm,Codice) dell'ogetto sul quale è complessa la
		// struttura del pannello
		String vFunzione = "F(EXD;*SCO;) 1(";

		Oggetto vFormOgg = aOggetto1;
		if (vFormOgg == null) {
			vFormOgg = iRuntime.getFormOgg();
		}

		if (vFormOgg != null) {
			vFunzione = vFunzione + vFormOgg.getTipo() + ";" + vFormOgg.getParametro() + ";" + vFormOgg.getCodice() + ")";
		} else {
			vFunzione = vFunzione + ";;)";
		}

		// 2 è la MB;SCP_SCH;HELP
		vFunzione = vFunzione + " 2(MB;SCP_SCH;HELP)";

		// Provenienza della chiamata
		if (aFrom != null) {
			// Provenienza indicata dal chiamante
			vFunzione = vFunzione + " P(From(" + aFrom + ")";
		} else if (iContainer instanceof UIG30Module) {
			// Chiamato da G30MODULE
			vFunzione = vFunzione + " P(From(G30)";
		} else {
			// Chiamato da un UIG30DIalog
			vFunzione = vFunzione + " P(From(DIALOG)";
		}

		// Individuo la sezione
		String vSecCode = aSec;
		if (vSecCode == null) {
			vSecCode = iRuntime.getCurrSectionObject().getCodice();
		}
		// "**" is replaced by the first key code of the current configuration, but only when that
		// code is not empty.
		if ("**".equals(vSecCode) && StringUtility.isNotEmpty(iRuntime.getSaveInfoCurrCfg().getCodice1())) {
			vSecCode = iRuntime.getSaveInfoCurrCfg().getCodice1();
		}
		if (StringUtility.isNotEmpty(vSecCode)) {
			vFunzione = vFunzione + " Sect(" + vSecCode + ")";
		}

		// 7 E' la posizione
		int vPos = -1;
		String vQuestionCode = "";
		// The focused question takes precedence over the one that last lost focus. A code that
		// contains "CFG_PREFIX_" is cut by the prefix length from the start of the string, not
		// from where the prefix was found, so the prefix is assumed to lead the code.
		if (iQuestionCodeGotFocus != null) {
			vPos = iQuestionCodeGotFocus.indexOf("CFG_PREFIX_");
			if (vPos >= 0) {
				vQuestionCode = iQuestionCodeGotFocus.substring("CFG_PREFIX_".length());
			} else {
				vQuestionCode = iQuestionCodeGotFocus;
			}
		} else if (iQuestionCodeLostFocus != null) {
			vPos = iQuestionCodeLostFocus.indexOf("CFG_PREFIX_");
			if (vPos >= 0) {
				vQuestionCode = iQuestionCodeLostFocus.substring("CFG_PREFIX_".length());
			} else {
				vQuestionCode = iQuestionCodeLostFocus;
			}
		}

		// The extra ")" closes the "P(" group opened for From; Sect and Posi sit inside it.
		// Example: " P(From(G30) Sect(S1) Posi(Q1) )".
		vFunzione = vFunzione + " Posi(" + vQuestionCode + ") )";

		// G(NFI)
		vFunzione = vFunzione + " G(NFI)";
		LogManager.info(UILoocUpRuntime.LOG_CODE, "UIAbstractFormPanel.functionF1Performed --> funzione= " + vFunzione);

		//
		// ESCUTO L'ACTION
		//
		MainGuiFrame vFrame = MainGuiFrame.getFocusedGuiFrame();
		if (vFrame != null) {
			vFrame.guiActionRequested(vFunzione);
		} else if (iGuiEventListener != null) {
			FunctionToGuiEventDecoder vDec = new FunctionToGuiEventDecoder(this);
			iGuiEventListener.guiActionRequested(vDec.getGuiEvent(vFunzione));
		} else if (iMainFrame != null) {
			iMainFrame.guiActionRequested(vFunzione);
		}
	}

	public UIQuestionObject getQuestionRequestedHelp() {
		// Individuo la domanda
		UIQuestionObject vQuestionObject = null;

		String vQuestionCode = "";
		int vPos = -1;
		if (iQuestionCodeGotFocus != null) {
			vPos = iQuestionCodeGotFocus.indexOf("CFG_PREFIX_");
			if (vPos >= 0) {
				vQuestionCode = iQuestionCodeGotFocus.substring("CFG_PREFIX_".length());
			} else {
				vQuestionCode = iQuestionCodeGotFocus;
			}
		} else if (iQuestionCodeLostFocus != null) {
			vPos = iQuestionCodeLostFocus.indexOf("CFG_PREFIX_");
			if (vPos >= 0) {
				vQuestionCode = iQuestionCodeLostFocus.substring("CFG_PREFIX_".length());
			} else {
				vQuestionCode = iQuestionCodeLostFocus;
			}
		}

		// vQuestionCode is never null here. An empty code, or one with no question GUI, makes the
		// lookup throw, and the catch then leaves the result null.
		if (vQuestionCode != null) {
			try {
				vQuestionObject = getQuestionPanel().getAbstractQuestionGui(vQuestionCode).getQuestionObj();
			} catch (Exception ex) {
			}
		}

		return vQuestionObject;

	}

	/**
	 * 
	 * @param aPanel AbstractModulePanel
	 * @return
	 */
	public XmlHelp getXmlHelp(AbstractModulePanel aPanel) {
		XmlHelp vXmlHelp = new XmlHelp(aPanel);
		return getXmlHelp(vXmlHelp);
	}

	protected XmlHelp getXmlHelp(XmlHelp vXmlHelp) {
		// T1
		vXmlHelp.setVariable("T1", iRuntime.getFormTipo());

		// P1
		vXmlHelp.setVariable("P1", iRuntime.getFormParametro());

		// K1
		vXmlHelp.setVariable("K1", iRuntime.getFormCodice());

		// Section
		String[] vSecList = iRuntime.getForm().getScpFormInfo().getSectionList();

		// From
		if (getContainer() instanceof UIG30Module) {
			// Chiamato da G30MODULE
			vXmlHelp.setVariable("From", "G30Module");
		} else {
			// Chiamato da un UIG30DIalog
			vXmlHelp.setVariable("From", "DIALOG");
		}

		// Individuo la sezione
		if (!"T-".equals(iRuntime.getFormParametro())) {
			// A form with exactly one section always reports that section. Otherwise the current
			// section is used, and when it cannot be read Sect is left unset. Forms whose
			// parameter is "T-" never set Sect.
			if (vSecList != null && vSecList.length == 1) {
				vXmlHelp.setVariable("Sect", vSecList[0]);
			} else {
				try {
					String vSecCode = iRuntime.getCurrSectionObject().getCodice();
					vXmlHelp.setVariable("Sect", vSecCode);
				} catch (Exception ex) {
					// Sezione corrente non disponibile
				}
			}
		}

		// Posi
		UIQuestionObject vObj = getQuestionRequestedHelp();
		if (vObj != null) {
			vXmlHelp.setVariable("Posi", vObj.getObjQuestion().getCodice());
		}

		return vXmlHelp;
	}

	/**
	 * Esegue l'azione relativa a F15.
	 */
	public void functionF15Performed() {

	}

	/**
	 * Rimuove il bordo rosso dalla domanda del componente che ha il focus, se il
	 * componente appartiene a una domanda del pannello
	 */
	protected void removeQuestionRedBorder() {
		KeyboardFocusManager vKFM = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Component vFO = vKFM.getFocusOwner();
		// The focus owner can be null or have fewer than two parent levels; any exception that
		// follows is treated as "not a question", so nothing is changed.
		try {
			String vCodiceOggetto = vFO.getName();
			// Object fields wrap their editor one or two levels deep, so the question code is the
			// name of the UIObjectField ancestor rather than the name of the inner component.
			if (vFO.getParent().getParent() instanceof UIObjectField) {
				vCodiceOggetto = vFO.getParent().getParent().getName();
			} else if (vFO.getParent() instanceof UIObjectField) {
				vCodiceOggetto = vFO.getParent().getName();
			}

			if (iQuestionPanel != null && StringUtility.isNotEmpty(vCodiceOggetto)
					&& iQuestionPanel.getAbstractQuestionGui(vCodiceOggetto) != null) {
				// Only the got-focus code is kept, so that a later help lookup resolves to this
				// question and not to a stale lost-focus code.
				iQuestionCodeLostFocus = null;
				iQuestionCodeOpposite = null;
				// iQuestionCodeGotFocus è usato da getQuestionRequestedHelp()
				iQuestionCodeGotFocus = vCodiceOggetto;
				iQuestionPanel.removeQuestionRedBorder(vCodiceOggetto);

			}
		} catch (Exception e) {
			// Il componente non appartiene a una domanda
		}
	}

	/**
	 * Esegue l'azione relativa a F2.
	 */
	public void functionF2Performed(String aMetodo) {
		if (iQuestionPanel != null) {
			try {
				// Pending object-field input must be validated before the runtime runs F2. If it
				// is invalid, the exception skips F2 completely.
				updateObjectFieldResponse(false);
				removeQuestionRedBorder();
				iRuntime.functionF2Performed(aMetodo);
			} catch (UpdateResponseException e) {
				// Il controllo lo fa il metodo updateObjectFieldResponse
			}
		}
	}

	/**
	 * Esegue l'azione relativa a Save As.
	 * 
	 * @return G30EditResult Risultato dell'esecuzione di chiusura dipannello
	 */
	public G30EditResult functionSaveAsPerformed() {
		G30EditResult vEditResult = new G30EditResult();
		// Default action 11 means stay on the panel; the result is changed to 10 only on paths
		// that leave.
		vEditResult.setRequiredAction(11);

		if (iRuntime.isBtnSaveAsEnabled()) {
			try {
				// aggiorno la risposta
				updateObjectFieldResponse(false);
				removeQuestionRedBorder();
				// Controllo le domande obb.
				Vector vMandatoryQuestion = iRuntime.controlMandatoryResponse();
				int vSaveAnyway = JOptionPane.CANCEL_OPTION;
				// The question of saving despite missing mandatory answers is asked only for tree
				// forms, and only when function SAVNOERR is disabled. The answer is written to the
				// *MM default response as "1"/"Si" or ""/"No".
				if (iRuntime.getFormPresentation() == UIAbstractFormPanel.FORM_TREE && vMandatoryQuestion != null
						&& !iRuntime.isFunctionEnabled("SAVNOERR")) {
					vSaveAnyway = getSaveAnyway(vMandatoryQuestion);
					if (vSaveAnyway == JOptionPane.YES_OPTION)
						iRuntime.addDefaultResponse("*MM", "1", "Si");
					else
						iRuntime.addDefaultResponse("*MM", "", "No");
				}
				int vSaveAnywayOnErrorInRules = JOptionPane.CANCEL_OPTION;
				String vSkipFormPostRule = "";
				String vSkipFormPostRuleDesc = "";
				// A non-null error message from the post-form rules means the user must confirm
				// before saving. *SFPR is always written, with "1" only when the user chose to
				// skip the rules.
				if (iRuntime.getPostFormRuleExecutionErrorMessage() != null) {
					vSaveAnywayOnErrorInRules = getSaveAnywayOnRuleError(iRuntime.getPostFormRuleExecutionErrorMessage());
					if (vSaveAnywayOnErrorInRules == JOptionPane.YES_OPTION) {
						vSkipFormPostRule = "1";
					}
				}

				vSkipFormPostRuleDesc = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "V2", "SI/NO",
						vSkipFormPostRule);
				iRuntime.addDefaultResponse("*SFPR", vSkipFormPostRule, vSkipFormPostRuleDesc);

				// Saving stops and the panel stays open when a blocking problem was not overridden
				// with YES. Both NO and CANCEL count as "not overridden" here, unlike in
				// functionSavePerformed.
				if ((vMandatoryQuestion != null && vSaveAnyway != JOptionPane.YES_OPTION)
						|| (iRuntime.getPostFormRuleExecutionErrorMessage() != null
								&& vSaveAnywayOnErrorInRules != JOptionPane.YES_OPTION)) {
					if (vMandatoryQuestion != null) {
						setErrorQuestion(vMandatoryQuestion); // ritorna al posto
																// della prima dom
																// obb. senza risp
					}
					vEditResult.setEsito(0);
					return vEditResult;

				} else {
					// creo finestra di dialogo per salvare
					if (iRuntime.isKeyPredefined()) {
						Element vElementSaveInfo = iRuntime.getSaveInfo();

						UISaveInfo vSaveInfo = new UISaveInfo(vElementSaveInfo);
						vSaveInfo.setActionRequired(41);
						// La chiave è preimpostata
						vSaveInfo.setCodice1(iRuntime.getKey1Predefined());
						// La chiave è preimpostata
						vSaveInfo.setCodice2(iRuntime.getKey2Predefined());
						// La chiave è preimpostata
						vSaveInfo.setCodice3(iRuntime.getKey3Predefined());
						CursorUtility.setCursor(new Cursor(Cursor.WAIT_CURSOR), this);

						Element vMsg = iRuntime.saveAs(vSaveInfo);
						CursorUtility.setCursor(new Cursor(Cursor.DEFAULT_CURSOR), this);

						// A result that holds a "Messaggio" child counts as failure (esito 2).
						// Otherwise esito is 1.
						if (vMsg != null && vMsg.element("Messaggio") != null) {
							showAS400ErrorMessage(vMsg, LangManager.getMessage("LAB.0013"));
							vEditResult.setEsito(2);
						} else {
							vEditResult.setEsito(1);
						}
						if (iRuntime.getExitAfterSavePredefined()) {
							if (iRuntime.isBtnSaveEnabled()) {
								// Se faccio abbandona devo liberare il lock
								iRuntime.freeCfgLock();
							}
							vEditResult.setRequiredAction(10);
						}

						vEditResult.setXMLResult(iRuntime.getXmlAsString());
						return vEditResult;
					} else {
						Element vElementSaveInfo = iRuntime.getSaveInfo();
						// The K4 key is removed before the save-info is built, so the save-as
						// dialog only deals with keys 1 to 3.
						if (vElementSaveInfo != null && vElementSaveInfo.element("K4") != null) {
							vElementSaveInfo.element("K4").detach();
						}

						UISaveInfo vSaveInfo = new UISaveInfo(vElementSaveInfo);
						iRuntime.updateSaveInfo(vSaveInfo);

						vSaveInfo.setActionRequired(41);
						if (!vSaveInfo.isDescriptionRequired() && iRuntime.isRequestDescription() != null) {
							vSaveInfo.setRequestDescription(iRuntime.isRequestDescription());
						}
						vSaveInfo.setFieldsVisible(!iRuntime.isAllKeyNotEditable());

						// With automatic save or no-control save the dialog is skipped, and
						// vSaveInfo stays non-null with its current flags.
						if (iRuntime.isSaveAuto() || iRuntime.checkSaveNoControl()) {
							// Salvataggio senza dialogo
						} else {
							/**
							 * Per consentire l'apertura sempre corretta del Form salvataggio si verificano
							 * le condizioni del caso specifico e poi si instanzia l'oggetto dialogo
							 */

							UIDialogSave vDlgSave = null;
							// UIDialogSave needs a Dialog or a Frame owner. Any non-Frame window
							// is cast to Dialog, so a window of another type would throw
							// ClassCastException here, and a null parent goes to the Frame
							// constructor.
							if (iParentFrame != null && !(iParentFrame instanceof Frame)) {
								vDlgSave = new UIDialogSave((Dialog) iParentFrame, vSaveInfo);
							} else {
								vDlgSave = new UIDialogSave((Frame) iParentFrame, vSaveInfo);
							}
							vSaveInfo = vDlgSave.getResponse();
						}
						// A null response (dialog dismissed) returns action 11 with esito
						// unchanged, and the lock is kept.
						if (vSaveInfo == null) {
							return vEditResult;
						} else if (!vSaveInfo.getExitWithoutSave()) {
							// ho premuto OK
							CursorUtility.setCursor(new Cursor(Cursor.WAIT_CURSOR), this);
							Element vMsg = iRuntime.saveAs(vSaveInfo);
							CursorUtility.setCursor(new Cursor(Cursor.DEFAULT_CURSOR), this);

							vEditResult.setEsito(1);

							if (vMsg != null && vMsg.element("Messaggio") != null) {
								showAS400ErrorMessage(vMsg, LangManager.getMessage("LAB.0013"));
								vEditResult.setEsito(2);
							} else {
								// il salvataggio è andato a buon fine
								if (vSaveInfo.getExitAfterSave() || "YES".equals(iRuntime.getSetupValue("AZISAV", "YES"))) {
									if (iRuntime.isBtnSaveEnabled()) {
										// Se faccio abbandona devo liberare il
										// lock
										iRuntime.freeCfgLock();
									}
									vEditResult.setRequiredAction(10);
								}
							}
							vEditResult.setXMLResult(iRuntime.getXmlResponseAsString());
							return vEditResult;
						} else {
							// ho premuto ESCI
							if (iRuntime.isBtnSaveEnabled()) {
								// Se faccio abbandona devo liberare il lock
								iRuntime.freeCfgLock();
							}
							vEditResult.setRequiredAction(10);
							// "*NONE" as the XML result marks an exit without saving, for the
							// caller.
							vEditResult.setXMLResult("*NONE");
							return vEditResult;
						}
					}
				}
			} catch (UpdateResponseException ex) {
				// The wait cursor may still be on if the save threw, so it is always reset here.
				CursorUtility.setCursor(new Cursor(Cursor.DEFAULT_CURSOR), this);
				// viene preso dal GUIMODULE per ritornare apertura ricerca eventuale
				if (!ex.isSearchRequested()) {
					showErrorMessage(LangManager.getMessage("MSG.0185", ex.getMessage()),
							LangManager.getMessage("MSG.0002"));
				}
				vEditResult.setEsito(0);
				// iQGui is dereferenced without a check, so every UpdateResponseException that
				// reaches this point is expected to carry the failing question GUI.
				ex.iQGui.setFocusOnInputField();
				return vEditResult;
			} catch (UIG30Exception ex) {
				CursorUtility.setCursor(new Cursor(Cursor.DEFAULT_CURSOR), this);
				if (StringUtility.isNotEmpty(ex.getMessaggi())) {
					showErrorMessage(ex.getMessaggi(), ex.getTitolo());
				}
				vEditResult.setEsito(0);
				return vEditResult;
			}
		} else {
			// Il pulsante save non è abilitato
			showWarningMessage(LangManager.getMessage("MSG.0198"), LangManager.getMessage("MSG.0127"));
			return vEditResult;
		}

	}

	/**
	 * Esegue l'azione relativa a Save;
	 * 
	 * 
	 * @return G30EditResult Risultato dell'esecuzione di chiusura dipannello
	 */
	public G30EditResult functionSavePerformed() {
		G30EditResult vResult = new G30EditResult();
		vResult.setRequiredAction(11);

		if (iRuntime.isBtnSaveEnabled()) {
			try {
				updateObjectFieldResponse(false);
				removeQuestionRedBorder();

				Vector vMandatoryQuestion = iRuntime.controlMandatoryResponse();
				// In tree forms whose SAVEACTION setup is AUTOCOMPILE, a form with every mandatory
				// answer filled is first auto-completed, and it is saved only if auto-completion
				// reaches the last section. Otherwise the UIG30Exception below aborts the save.
				if (iRuntime.getFormPresentation() == UIAbstractFormPanel.FORM_TREE && vMandatoryQuestion == null
						&& "AUTOCOMPILE".equalsIgnoreCase(iRuntime.getSetupValue("SAVEACTION"))) {
					// Esegue l'autocompilazione
					functionCTRL_APerformed();

					UISectionObject vSectionObject = (iQuestionPanel != null) ? iQuestionPanel.getSectionObject() : null;
					// se la pagina risultante non è l'ultima non salvo
					if (vSectionObject == null || !vSectionObject.isLastSection()) {
						throw new UIG30Exception("Errore nella validazione delle risposte fornite!", "ERRORE");
					}
				}

				int vSaveAnyway = JOptionPane.CANCEL_OPTION;
				if (iRuntime.getFormPresentation() == UIAbstractFormPanel.FORM_TREE && vMandatoryQuestion != null
						&& !iRuntime.isFunctionEnabled("SAVNOERR")) {
					vSaveAnyway = getSaveAnyway(vMandatoryQuestion);
					if (vSaveAnyway == JOptionPane.YES_OPTION) {
						iRuntime.addDefaultResponse("*MM", "1", "Si");
					} else {
						// The default "No" value is " " (a single blank) here, while save-as
						// writes "". Code that reads *MM sees different values depending on the
						// path.
						iRuntime.addDefaultResponse("*MM", " ", "No");
					}
				}
				int vSaveAnywayOnErrorInRules = JOptionPane.CANCEL_OPTION;
				String vSkipFormPostRule = "";
				String vSkipFormPostRuleDesc = "";
				if (iRuntime.getPostFormRuleExecutionErrorMessage() != null) {
					vSaveAnywayOnErrorInRules = getSaveAnywayOnRuleError(iRuntime.getPostFormRuleExecutionErrorMessage());
					if (vSaveAnywayOnErrorInRules == JOptionPane.YES_OPTION) {
						vSkipFormPostRule = "1";
					}
				}

				vSkipFormPostRuleDesc = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "V2", "SI/NO",
						vSkipFormPostRule);
				iRuntime.addDefaultResponse("*SFPR", vSkipFormPostRule, vSkipFormPostRuleDesc);

				// NO on either prompt means leave without saving: the lock is freed and "*NONE" is
				// returned. CANCEL keeps the panel open on the first missing question.
				if (vSaveAnyway == JOptionPane.NO_OPTION || vSaveAnywayOnErrorInRules == JOptionPane.NO_OPTION) {
					// Esco senza salvare
					iRuntime.freeCfgLock();
					vResult.setRequiredAction(10);
					vResult.setXMLResult("*NONE");
					return vResult;
				} else if ((vMandatoryQuestion != null && vSaveAnyway == JOptionPane.CANCEL_OPTION)
						|| (iRuntime.getPostFormRuleExecutionErrorMessage() != null
								&& vSaveAnywayOnErrorInRules == JOptionPane.CANCEL_OPTION)) {
					if (vMandatoryQuestion != null) {
						setErrorQuestion(vMandatoryQuestion); // ritorna al
																// posto della
																// prima dom obb
																// senza risp
					}
					vResult.setEsito(0);
					return vResult;
				} else {
					// Aggiunta richiesta del valore della domanda *DE
					if (iRuntime.getFormPresentation() == UIAbstractFormPanel.FORM_TREE && iRuntime.isAddAuxSection()) {
						// Chiedo la descrizione ed elimino la chiave da
						// Key
						Element vElementSaveInfo = iRuntime.getSaveInfo();

						Element vResponseDec = iRuntime.getResponseDecElem();
						if (vResponseDec != null) {
							UISaveInfo vSaveInfo = new UISaveInfo(vElementSaveInfo);
							vSaveInfo.setActionRequired(40);
							vSaveInfo.setDescrizione(vResponseDec.attributeValue("Ris", ""));
							vSaveInfo.setRequestDescription(true);
							vSaveInfo.setFieldsVisible(false);
							if (!iHideDialogSave) {

								/**
								 * Per consentire l'apertura sempre corretta del Form salvataggio si verificano
								 * le condizioni del caso specifico e poi si instanzia l'oggetto dialogo
								 */

								UIDialogSave vDlgSave = null;

								// The dialog is shown only when key 1 has mandatory level 3 and is
								// not editable. In any other case the description is not asked for
								// and the save goes ahead.
								if (vSaveInfo.getMandatoryLevel1() == 3 && !vSaveInfo.isCodice1Editable()) {
									if (iParentFrame != null && !(iParentFrame instanceof Frame)) {
										vDlgSave = new UIDialogSave((Dialog) iParentFrame, vSaveInfo);
									} else {
										vDlgSave = new UIDialogSave((Frame) iParentFrame, vSaveInfo);
									}
									UISaveInfo vUISaveInfo = vDlgSave.getResponse();
									// A null response cancels the save and the panel stays open;
									// exit-without-save leaves instead.
									if (vUISaveInfo == null) {
										vResult.setRequiredAction(11);
										vResult.setXMLResult("*NONE");
										return vResult;
									} else if (vUISaveInfo.getExitWithoutSave()) {
										if (iRuntime.isBtnSaveEnabled()) {
											// Se faccio abbandona devo liberare il
											// lock
											iRuntime.freeCfgLock();
										}
										vResult.setRequiredAction(10);
										vResult.setXMLResult("*NONE");
										return vResult;
									} else {
										// Scrivo la descrizione nella risposta
										vResponseDec.addAttribute("Ris", vUISaveInfo.getDescrizione());
									}
								}
							}
						}
					}

					CursorUtility.setCursor(new Cursor(Cursor.WAIT_CURSOR), this);
					Element vMsg = iRuntime.save();
					CursorUtility.setCursor(new Cursor(Cursor.DEFAULT_CURSOR), this);

					if (vMsg != null && vMsg.element("Messaggio") != null) {
						showAS400ErrorMessage(vMsg, LangManager.getMessage("LAB.0012"));
						vResult.setEsito(2);
					} else {
						// il salvataggio è andato a buon fine
						if ("YES".equals(iRuntime.getSetupValue("AZISAV", "YES"))) {
							if (iRuntime.isBtnSaveEnabled()) {
								// Se faccio abbandona devo liberare il lock
								iRuntime.freeCfgLock();
							}
							vResult.setRequiredAction(10);

						}
					}
					vResult.setXMLResult(iRuntime.getXmlResponseAsString());
					return vResult;

				}

			} catch (UpdateResponseException ex) {
				CursorUtility.setCursor(new Cursor(Cursor.DEFAULT_CURSOR), this);
				// viene preso dal GUIMODULE per ritornare apertura ricerca
				// eventuale
				if (!ex.isSearchRequested()) {
					showErrorMessage(LangManager.getMessage("MSG.0185", ex.getMessage()),
							LangManager.getMessage("MSG.0002"));
				}

				ex.iQGui.setFocusOnInputField();
				vResult.setEsito(0);
				return vResult;
			} catch (UIG30Exception ex) {
				CursorUtility.setCursor(new Cursor(Cursor.DEFAULT_CURSOR), this);
				vResult.setEsito(0);
				showErrorMessage(ex.getMessaggi(), ex.getTitolo());

				return vResult;
			}
		} else {
			// Il pulsante save non è abilitato
			showWarningMessage(LangManager.getMessage("MSG.0199"), LangManager.getMessage("MSG.0127"));
			return vResult;
		}
	}

	/**
	 * Esegue l'azione relativa a Delete.
	 * 
	 * @return int azione richiesta
	 */
	public int functionDeletePerformed() {
		int vAction = 11;

		// Only a delete the user confirms has effect. The lock is freed and action 10 is returned
		// even when the server sends back a message, because the message is only shown.
		if (iRuntime.isBtnDeleteEnabled()) {
			removeQuestionRedBorder();
			int vRes = showConfirmDialog(LangManager.getMessage("MSG.0033"), LangManager.getMessage("TIT.0042"),
					JOptionPane.YES_NO_OPTION);

			if (vRes == JOptionPane.YES_OPTION) {
				try {
					Element vMsg = iRuntime.deleteCfg();
					iRuntime.freeCfgLock();
					vAction = 10;

					if (vMsg != null && vMsg.element("Messaggio") != null) {
						showAS400ErrorMessage(vMsg, LangManager.getMessage("LAB.0012"));
					}
				} catch (UIG30Exception ex) {
					vAction = 11;
					showErrorMessage(ex.getMessaggi(), ex.getTitolo());
				}
			}
		} else {
			showWarningMessage(LangManager.getMessage("MSG.0197"), LangManager.getMessage("MSG.0127"));
		}

		if (vAction == 10 && XmlUtility.isLogRuntimeEnabled()) {
			LogManager.info(UILoocUpRuntime.LOG_CODE, "UiabstractFormPanel ELIMINA: azione LEAVE");
		}

		return vAction;
	}

	/**
	 * Da ridefinire
	 */
	public void functionCTRL_KPerformed() {
	}

	/**
	 * Da ridefinire
	 */
	public void functionCTRL_APerformed() {
	}

	/**
	 * Da ridefinire
	 */
	public void functionCTRL_BPerformed() {
	}

	/**
	 * Cleans the section responses.
	 */
	public void functionCTRL_DPerformed() {
		if (iRuntime.isEditable()) {
			iRuntime.clearCurrentSectionResponse();
			setFocusOnFirstQuestionGUI();
		}
	}

	/**
	 * Da ridefinire
	 */
	public void functionCTRL_dxPerformed() {
	}

	/**
	 * Da ridefinire
	 */
	public void functionCTRL_FPerformed() {
	}

	/**
	 * Da ridefinire
	 */
	public void functionCTRL_LPerformed() {
	}

	/**
	 * Esegue la funzione CTRL-R per mostare l'excel delle risposte.
	 */
	public void functionCTRL_RPerformed() {
		removeQuestionRedBorder();

		UIFunInputStructure vFunInput = new UIFunInputStructure("FUN", "EXB", "", "", iRuntime.getFormTipo(),
				iRuntime.getFormParametro(), iRuntime.getFormCodice(),
				iRuntime.getSaveInfoCurrCfg().getTipo1(), iRuntime.getSaveInfoCurrCfg().getParametro1(),
				iRuntime.getSaveInfoCurrCfg().getCodice1(), iRuntime.getSaveInfoCurrCfg().getTipo2(),
				iRuntime.getSaveInfoCurrCfg().getParametro2(), iRuntime.getSaveInfoCurrCfg().getCodice2(),
				iRuntime.getSaveInfoCurrCfg().getTipo3(), iRuntime.getSaveInfoCurrCfg().getParametro3(),
				iRuntime.getSaveInfoCurrCfg().getCodice3(), iRuntime.getFunInput().getTipoOggetto5(),
				iRuntime.getFunInput().getParametroOggetto5(), iRuntime.getFunInput().getCodiceOggetto5(), "", "", "",
				"", "", "", "NFI");

		String vInput = iRuntime.getRiepilogoPerGriglia(vFunInput.toString());
		if (vInput != null) {
			iMainFrame.loadModuleFromXML(vInput);
		}
	}

	/**
	 * Carica la configurazione successiva
	 */
	public boolean functionCTRL_pageDownPerformed() throws UIG30Exception {
		boolean vCfgChanged = false;
		try {
			// The configuration is changed only when checkLoadNewCfg allows it. Argument 0 moves
			// to the next configuration, 1 to the previous one.
			boolean vLoadNewCfg = checkLoadNewCfg();
			if (vLoadNewCfg) {
				iRuntime.loadNewCfg(0);
				vCfgChanged = true;
			}
		} catch (UpdateResponseException ex) {
			String vMessage = null;
			if (iRuntime.isTableManagement()) {
				vMessage = LangManager.getMessage("MSG.0183", ex.getMessage());
			} else {
				vMessage = LangManager.getMessage("MSG.0184", ex.getMessage());
			}
			showErrorMessage(vMessage, LangManager.getMessage("MSG.0002"));
			// Unlike page-up, the error message is shown here even when a search was requested.
			ex.iQGui.setFocusOnInputField();
		}
		return vCfgChanged;
	}

	/**
	 * Esegue i controlli per vedere se si può caricare il nuovo init/cfg/...<br>
	 * 1) esegue i controlli di obbligatorietà sulle domande<br>
	 * 2) esegue le regole post delle domande<br>
	 * 3) se nuova chiede se salvare, altrimenti salva se abilitato<br>
	 * 4) libera il lock <br>
	 * <br>
	 * In caso di errori viene chiesto se abbandonare comunque<br>
	 * 
	 * @return boolean true se bisogna caricare il nuovo cfg
	 * @throws UpdateResponseException
	 * @throws UIG30Exception
	 */
	private boolean checkLoadNewCfg() throws UpdateResponseException, UIG30Exception {
		boolean vLoadNewCfg = false;
		boolean vErrorFound = false;
		// Read-only forms can always move on without checks.
		if (iRuntime.isEditable()) {
			updateObjectFieldResponse(false);

			Vector vQstWithError = iRuntime.controlMandatoryResponse();
			// Mandatory answers are checked first, and post rules run only when all of them are
			// filled, so only one kind of error is reported at a time.
			if (vQstWithError != null) {
				setErrorQuestion(vQstWithError); // ritorna al posto della
													// prima dom obb senza risp
				vErrorFound = true;
			} else {
				// Controllo le regole post
				vQstWithError = iRuntime.executeAllQuestionPostRules();
				if (vQstWithError != null) {
					setQuestionErrRule(vQstWithError);
					vErrorFound = true;
				} else {
					if (iRuntime.isNewCfg() && iRuntime.isBtnSaveAsEnabled()) {
						int vResult = 0;
						// One-section forms skip the question and leave vResult at 0. In
						// JOptionPane, YES_OPTION is also 0, so they go straight to the save
						// dialog.
						if (iRuntime.getFormPresentation() != UIAbstractFormPanel.FORM_ONESEC) {
							vResult = showConfirmDialog(LangManager.getMessage("MSG.0031"),
									LangManager.getMessage("TIT.0042"), JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE);
						}
						if (vResult == JOptionPane.YES_OPTION) {
							// Mostro la finestra per salvare questi valori

							Element vElementSaveInfo = iRuntime.getSaveInfo();
							if (iRuntime.getFormPresentation() == UIAbstractFormPanel.FORM_TREE) {
								// For tree forms the K1 text of the save-info is set from the *DE
								// answer of the ZZZAUX auxiliary object.
								Element vKey1 = vElementSaveInfo.element("K1");
								if (vKey1 != null) {
									Element vResponseDec = (Element) iRuntime.getXmlForm().selectSingleNode(
											"/*/Oggetto/Oggetto[@Codice='ZZZAUX']/Oggetto[@Codice='*DE']/Risposte/Risposta");

									if (vResponseDec != null) {
										vKey1.addAttribute("Testo", vResponseDec.attributeValue("Ris", ""));
									}
								}
							}
							UISaveInfo vSaveInfo = new UISaveInfo(vElementSaveInfo);
							if (iRuntime.isAddAuxSection()) {
								// in questo caso ho la K1.Testo con il valore
								// informato nella descrizione
								iRuntime.updateSaveInfo(vSaveInfo);
							}

							else if (vSaveInfo.getMandatoryLevel1() == 3
									&& !vSaveInfo.isCodice1Editable()) {
								vSaveInfo.setCodice1("");
							}

							vSaveInfo.setActionRequired(41);

							UIDialogSave vDlgSave = new UIDialogSave(iMainFrame, vSaveInfo);
							UISaveInfo vUISaveInfo = vDlgSave.getResponse();
							if (vUISaveInfo != null) {
								if (vUISaveInfo.getExitWithoutSave()) {
									// Exiting from the save dialog refuses the load outright and
									// skips the abandon prompt below.
									return false;
								} else {

									Element vMsg = iRuntime.saveAs(vUISaveInfo);
									if (iRuntime.isTableManagement() == false && vMsg != null
											&& vMsg.element("Messaggio") != null) {
										showAS400ErrorMessage(vMsg, LangManager.getMessage("TIT.0066"));
									}
								}
							}
						}
					} else if (iRuntime.isBtnSaveEnabled()) {
						Element vMsg = null;
						// A save runs only in table management or when the configuration was
						// modified; the lock is freed in either case.
						if (iRuntime.isTableManagement() || iRuntime.isCfgModified()) {
							vMsg = iRuntime.save();
						}
						if (iRuntime.isTableManagement() == false && vMsg != null
								&& vMsg.element("Messaggio") != null) {
							showAS400ErrorMessage(vMsg, LangManager.getMessage("TIT.0066"));
						}
						iRuntime.freeCfgLock();
					} else {
						iRuntime.freeCfgLock();
					}
				}

			}
			// Se sono in errore o modificato devo richiedere l'abbandono
			if (vErrorFound || iRuntime.isCfgModified()) {
				if (iRuntime.isBtnSaveAsEnabled() || iRuntime.isBtnSaveEnabled()) {
					// Almeno uno dei pulsanti salvataggio è abilitato
					if (iRuntime.isTableManagement()) {
						// Sono in un programma di elenco sono direttamente
						// in TABLEMANAGEMENT
						vLoadNewCfg = false;
					} else {
						// Sono in gestione configuratore
						int vResult = showConfirmDialog(LangManager.getMessage("MSG.0218"),
								LangManager.getMessage("TIT.0042"), JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
						if (vResult == JOptionPane.YES_OPTION) {
							// L'utente ha detto che vuole abbandonare
							vLoadNewCfg = true;
							// The lock is freed here only when an error was found, because the
							// save branch above already freed it when there were no errors.
							if (vErrorFound && iRuntime.isBtnSaveEnabled()) {
								iRuntime.freeCfgLock();
							}
						} else {
							// Non vuole abbandonare in questo caso
						}
					}
				} else {
					// Nessun pulsante di salvataggio abilitato
					if (iRuntime.isBtnSaveEnabled()) {
						vLoadNewCfg = false;
					} else {
						vLoadNewCfg = true;
					}
				}
			} else {
				// Se non ho fatto modifiche
				vLoadNewCfg = true;
			}
		} else {
			vLoadNewCfg = true;
		}
		return vLoadNewCfg;

	}

	/**
	 * Carica la configurazione precedente
	 */
	public boolean functionCTRL_pageUpPerformed() throws UIG30Exception {
		boolean vCfgChanged = false;
		try {
			boolean vLoadNewCfg = checkLoadNewCfg();
			if (vLoadNewCfg) {
				iRuntime.loadNewCfg(1);
				vCfgChanged = true;
			}
		} catch (UpdateResponseException ex) {
			// A requested search hides the message, but the focus still goes back to the failing
			// field.
			if (ex.isSearchRequested() == false) {
				String vMessage = null;
				if (iRuntime.isTableManagement()) {
					vMessage = LangManager.getMessage("MSG.0183", ex.getMessage());
				} else {
					vMessage = LangManager.getMessage("MSG.0184", ex.getMessage());
				}
				showErrorMessage(vMessage, LangManager.getMessage("MSG.0002"));
			}
			ex.iQGui.setFocusOnInputField();
		}
		return vCfgChanged;
	}

	/**
	 * Esegue l'azione relativa all'oggetto.
	 */
	public void functionCTRL_SPerformed() {
		removeQuestionRedBorder();
		iMainFrame.guiActionRequested("F(EXD;*SCO;) 1(" + iRuntime.getFormTipo() + ";" + iRuntime.getFormParametro() + ";"
				+ iRuntime.getFormCodice() + ") 2(;;) 3(;;) 4(;;) 5(;;) 6(;;) G(NFI)");
	}

	/**
	 * Da ridefinire
	 */
	public void functionCTRL_sxPerformed() {
	}

	/**
	 * Esegue l'azione relativa al controllo.
	 */
	public void functionCTRL_UPerformed() {
		showMessage(LangManager.getMessage("MSG.0034"), LangManager.getMessage("TIT.0034"), JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Richiede la lista dei programmi disponibili con UiCfg
	 */
	public void functionCTRL_TPerformed() {
		UIFunInputStructure vFunInput = iRuntime.getFunInputConfigList();
		GenericGuiEvent vEvent = new FunctionToGuiEventDecoder(this).getGuiEvent(vFunInput.toString());
		iMainFrame.guiActionRequested(vEvent, true);
	}

	/**
	 * Esegue la funzione CTLR+P
	 */
	public void functionCTRL_PPerformed() {
	}

	/**
	 * Esegue la funzione CTLR+Q: mostra l'xml delle risposte
	 */
	public void functionCTRL_QPerformed() {
		CursorUtility.setWaitCursor(iMainFrame);
		String vXmlRisposta = iRuntime.getXmlResponseAsString();
		XmlDebug vDbg = new XmlDebug();
		vDbg.showXml(vXmlRisposta);
		CursorUtility.setDefaultCursor(iMainFrame);
	}

	/**
	 * Esegue la funzione ENTER
	 */
	public G30EditResult functionENTERPerformed() {
		G30EditResult vResult = new G30EditResult();
		vResult.setRequiredAction(11);
		return vResult;
	}

	/**
	 * Mostra in window message l'informazione.
	 * 
	 * @param java.lang.String
	 * @param java.lang.String
	 */
	public void showInfoMessage(String aMessaggio, String aTitolo) {
		showMessage(aMessaggio, aTitolo, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Mostra in window message l'errore.
	 * 
	 * @param java.lang.String
	 * @param java.lang.String
	 */
	@Override
	public void showErrorMessage(String aMessaggio, String aTitolo) {
		showMessage(aMessaggio, aTitolo, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Mostra in window message l'warning.
	 * 
	 * @param java.lang.String
	 * @param java.lang.String
	 */
	@Override
	public void showWarningMessage(String aMessaggio, String aTitolo) {
		showMessage(aMessaggio, aTitolo, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Imposta l'oggetto che ha il focus
	 * 
	 * @param Telbetix/smeui.uiparg30.guiPanel.UIAbstractQuestionGUI
	 */
	public void setQuestionGotFocus(UIAbstractQuestionGUI aQuestionGUI) {
		iQuestionCodeGotFocus = null;
		if (aQuestionGUI != null) {
			iQuestionCodeGotFocus = aQuestionGUI.getQuestionObj().getQuestionCode();
			// This code is also kept as the question to refocus later through
			// setFocusOnInputField.
			iFocusableQuestion = iQuestionCodeGotFocus; // When returning from
														// the 5250 session call
														// focus on
														// field
		}
	}

	/**
	 * Imposta l'oggetto che ha perso il focus
	 * 
	 * @param Telbetix/smeui.uiparg30.guiPanel.UIAbstractQuestionGUI
	 * @param java.awt.event.FocusEvent
	 */
	public void setQuestionLostFocus(UIAbstractQuestionGUI aQuestionGUI, FocusEvent e) {
		iQuestionCodeLostFocus = null;
		iQuestionCodeOpposite = null;
		if (aQuestionGUI != null) {
			iQuestionCodeLostFocus = aQuestionGUI.getQuestionObj().getQuestionCode();
			iFocusEvent = e;
			// The event must not be null when a question GUI is given. A null opposite component,
			// or one with too few parent levels, ends in the catch and clears the opposite code.
			iOppositeComponent = e.getOppositeComponent();
			try {
				if (iOppositeComponent.getParent().getParent() instanceof UIObjectField) {
					iQuestionCodeOpposite = iOppositeComponent.getParent().getParent().getName();
				} else {
					iQuestionCodeOpposite = iOppositeComponent.getName();
				}
			} catch (Exception exc) {
				iQuestionCodeOpposite = null;
			}

			// Verifico che il campo opposto sia effettivamente una domanda
			// valida
			if (iQuestionPanel.getAbstractQuestionGui(iQuestionCodeOpposite) == null) {
				iQuestionCodeOpposite = null;
			}

		}
	}

	/**
	 * setta opposing component altrimenti per l'objectField non funziona
	 * correttamente focusLost prelevato da fieldLostFocus
	 * 
	 * @param Component
	 */
	public void setOppositeComponent(Component aOpposite) {

		iOppositeComponent = aOpposite;
	}

	/**
	 * Imposta il focus sull'oggetto di input della domanda su cui devo posizionare
	 * il focus.
	 */
	public void setFocusOnInputField() {
		iQuestionPanel.setFocusAndScroll(iFocusableQuestion);
	}

	/**
	 * Imposta il focus sulla prima domanda.
	 */
	public void setFocusOnFirstQuestionGUI() {
		if (iQuestionPanel == null) {
			return;
		}
		iQuestionPanel.setFocusOnFirstQuestionGUI();
	}

	/**
	 * Controlla le risposte dei campi oggetto del pannello domande.
	 * 
	 * @param aRefreshPanel non utilizzato
	 * @throws UpdateResponseException
	 */
	public void updateObjectFieldResponse(boolean aRefreshPanel) throws UpdateResponseException {
		// aRefreshPanel is ignored. The method throws NullPointerException if the question panel
		// is not set yet.
		iQuestionPanel.controlObjectFieldResponse();
	}

	/**
	 * Set the code of the question that must receive the focus.
	 * 
	 * @param aFocusableQuestion the focusable iFocusableQuestion to set
	 */
	@Override
	public void setFocusableQuestion(String aFocusableQuestion) {
		iFocusableQuestion = aFocusableQuestion;
	}

	public UIQuestionPanel getQuestionPanel() {
		return iQuestionPanel;
	}

	void setCustomButtons() {
		if (iContainer instanceof UIG30Module) {
			((UIG30Module) iContainer).setCustomButtons();
		}

	}

	/**
	 * Salva una informazione.
	 * 
	 * @param aMessaggio
	 * @param aTitolo
	 */
	public void addInfoMessage(String aMessaggio, String aTitolo, int aFrom) {
		iInfoMsgList.addInfoMessage(aMessaggio, aTitolo, aFrom);
		iThereIsNewInfoMessage = true;
	}

	/**
	 * Salva una warning.
	 * 
	 * @param aMessaggio
	 * @param aTitolo
	 */
	@Override
	public void addWarningMessage(String aMessaggio, String aTitolo, int aFrom) {
		iWarningMsgList.addWarningMessage(aMessaggio, aTitolo, aFrom);
		iThereIsNewWarningMessage = true;
	}

	public String getErrorMessage() {
		return iMessageAfterControl;
	}

	// Setta l'errore
	@Override
	public void setErrorMessage(String aMessaggio, String aTitolo) {
		iMessageType = JOptionPane.ERROR_MESSAGE;
		iMessageAfterControl = aMessaggio;
		iTitleAfterControl = aTitolo;
	}

	// Pulisce l'errore
	@Override
	public void clearErrorMessage() {
		iMessageAfterControl = null;
		iTitleAfterControl = null;
	}

	// Mostra il messaggio
	public void showMessage() {
		// The stored control message is shown once and then dropped. Its title and type stay as
		// they were.
		if (iMessageAfterControl != null) {
			showMessage(iMessageAfterControl, iTitleAfterControl, iMessageType);
			iMessageAfterControl = null;
		}

		List vMsgList = null;

		// PER I MESSAGGI DI WARNING PRESENTI SULLA SEZIONE
		try {

			vMsgList = iRuntime.getCurrSectionObject().getWarningMsgList();
		} catch (Exception ex) {
		}

		if (vMsgList != null && !vMsgList.isEmpty()) {
			String vTitle = LangManager.getMessage("TIT.0067");
			// Aggiungo tutti i warning alla lista
			Iterator vMsgIter = vMsgList.iterator();
			// The section's warning elements are moved into the panel list and detached from the
			// XML, so a later call cannot add them twice.
			while (vMsgIter.hasNext()) {
				Element vMsgElem = (Element) vMsgIter.next();
				addWarningMessage(vMsgElem.attributeValue("Testo", ""), "", 10);
				// Rimuovo il messaggio dall'xml
				vMsgElem.detach();
			}
			// Mostro a video tutti i messaggi non ancora mostrati

			String vMsg = "";
			for (int i = 0; i < iWarningMsgList.getMessageCount(); i++) {
				G30Message vG30Msg = iWarningMsgList.getMessageAt(i);
				// Each message is shown at most once, and its text is also recorded with the
				// "WARNING_" prefix, so the same text is not shown again even when it is added
				// again later.
				if (!vG30Msg.iIsShowed) {
					vG30Msg.iIsShowed = true;
					if (iShowedMessages.get("WARNING_" + vG30Msg.iMessage) == null) {
						iShowedMessages.put("WARNING_" + vG30Msg.iMessage, vG30Msg.iMessage);
						vMsg += vG30Msg.iMessage + "\n";
					}
				}
			}
			if (StringUtility.isNotEmpty(vMsg)) {
				showMessage(vMsg, vTitle, JOptionPane.WARNING_MESSAGE);
			}
		}

		// PER I MESSAGGI DI INFORMAZIONE PRESENTI SULLA SEZIONE
		vMsgList = null;
		try {
			vMsgList = iRuntime.getCurrSectionObject().getInfoMsgList();
		} catch (Exception ex) {
		}

		if (vMsgList != null && !vMsgList.isEmpty()) {
			String vTitle = LangManager.getMessage("TIT.0068");
			// Aggiungo tutte le informazioni alla lista
			Iterator vMsgIter = vMsgList.iterator();
			while (vMsgIter.hasNext()) {
				Element vMsgElem = (Element) vMsgIter.next();
				addInfoMessage(vMsgElem.attributeValue("Testo", ""), "", 10);
				// Rimuovo il messaggio dall'xml
				vMsgElem.detach();
			}
			// Mostro a video tutti i messaggi non ancora mostrati
			String vMsg = "";
			for (int i = 0; i < iInfoMsgList.getMessageCount(); i++) {
				G30Message vG30Msg = iInfoMsgList.getMessageAt(i);
				if (!vG30Msg.iIsShowed) {
					vG30Msg.iIsShowed = true;
					if (iShowedMessages.get("INFO_" + vG30Msg.iMessage) == null) {
						iShowedMessages.put("INFO_" + vG30Msg.iMessage, vG30Msg.iMessage);
						vMsg += vG30Msg.iMessage + "\n";
						// vTitle comes from TIT.0068 and can only be empty if that text is empty;
						// only then is the first message's own title used.
						if (StringUtility.isEmpty(vTitle)) {
							vTitle = vG30Msg.iTitle;
						}
					}
				}
			}
			if (StringUtility.isNotEmpty(vMsg)) {
				showMessage(vMsg, vTitle, JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	/**
	 * Mostra il messaggio o, in modalità silenziosa, lo registra nella lista
	 * 
	 * @param aMessaggio
	 * @param aTitolo
	 * @param aMsgType tipo di messaggio (JOptionPane.xxx_MESSAGE)
	 */
	public void showMessage(String aMessaggio, String aTitolo, int aMsgType) {
		if (iSilentMode) {
			// inserisco il messaggio nella lista
			if (iMessageList == null) {
				iMessageList = new Vector<UIMessageInfo>();
			}
			// iMaxMessageLevel is only ever raised, below, so it holds the highest level seen so
			// far (40, 60 or 99).
			int vMessageLevel = 40;
			if (JOptionPane.ERROR_MESSAGE == aMsgType) {
				vMessageLevel = 99;
				if (iRuntime.getFunInput() != null) {
					aMessaggio = LangManager.getMessage("MSG.0307", iRuntime.getFunInput().toString(),
							aMessaggio);
				}
			} else if (JOptionPane.WARNING_MESSAGE == aMsgType) {
				vMessageLevel = 60;
				if (iRuntime.getFunInput() != null) {
					aMessaggio = LangManager.getMessage("MSG.0306", iRuntime.getFunInput().toString(),
							aMessaggio);
				}
			} else {
				if (iRuntime.getFunInput() != null) {
					aMessaggio = LangManager.getMessage("MSG.0305", iRuntime.getFunInput().toString(),
							aMessaggio);
				}
			}

			if (vMessageLevel > iMaxMessageLevel) {
				iMaxMessageLevel = vMessageLevel;
			}
			// inserisco il messaggio nella lista
			String vMsgRepaced = StringUtility.replace(aMessaggio.replaceAll("\n", "<br>"), "\\n", "<br>");
			String vMsgShort = "<br>" + vMsgRepaced;
			String vMsgLong = "<br>" + aTitolo + ": <br>" + vMsgRepaced;
			// The list entry always carries level 30; vMessageLevel is only logged and used for
			// iMaxMessageLevel.
			UIMessageInfo vMessageInfo = new UIMessageInfo(30, getContainer(), vMsgShort, vMsgLong);
			iMessageList.addElement(vMessageInfo);
			XmlUtility.out("Registrato messaggio di livello(" + vMessageLevel + ")" + " Testo("
					+ vMsgShort + ")" + " Testo Completo(" + vMsgLong + ")");

		} else {
			int vLivello = 30;

			switch (aMsgType) {
			case JOptionPane.ERROR_MESSAGE:
				vLivello = 90;
				break;
			case JOptionPane.WARNING_MESSAGE:
				vLivello = 65;
				break;
			}

			String vMessageShort = StringUtility.replace(aMessaggio.replaceAll("\n", "<br>"), "\\n", "<br>");
			String vMessageLong = "";
			int vMaxMessageLength = 150;

			// Texts longer than 150 characters are shown as the generic MSG.0405 short text, with
			// the full text moved to the long part.
			if (aMessaggio.length() > vMaxMessageLength) {
				vMessageLong = vMessageShort;
				vMessageShort = LangManager.getMessage("MSG.0405").replaceAll("\n", "<br>");
			}

			UIMessageShower.displayMessage(this, vMessageShort, vMessageLong, aTitolo, vLivello, iMainFrame);

			XmlUtility.out("Mostrato messaggio di livello(" + vLivello + ")" + " Testo(" + vMessageShort + ")"
					+ " Testo Completo(" + vMessageLong + ")");
		}
	}

	/**
	 * Mostra un messaggio di errore con elaborazione del messaggio passato come
	 * elemento
	 * 
	 * @param Element aMessage Element con gli attributi del messaggio
	 */
	public void showAS400ErrorMessage(Element aMessaggi, String aTitle) {
		Element vMsg = aMessaggi.element("Messaggio");

		if (vMsg != null) {
			String vTesto = vMsg.attributeValue("Testo");
			// The level is read from the Livello attribute: 30 or more is shown as an error, 10 to
			// 29 as a warning, anything lower as information. A missing or non-numeric level
			// counts as 0.
			String vLivelloStr = vMsg.attributeValue("Livello", "0");
			int vLivello = 0;
			try {
				vLivello = Integer.parseInt(vLivelloStr);
			} catch (Exception ex) {
				vLivello = 0;
			}

			if (vLivello >= 30) {
				showErrorMessage(vTesto, aTitle);
			} else if (vLivello >= 10) {
				showMessage(vTesto, aTitle, JOptionPane.WARNING_MESSAGE);
			} else {
				showMessage(vTesto, aTitle, JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	public abstract void setErrorQuestion(Vector aErrorQuestions);

	void iLoadPrevCfg_actionPerformed(ActionEvent e) {
		try {
			iRuntime.loadNewCfg(1);
		} catch (UIG30Exception ex) {
			showErrorMessage(ex.getMessaggi(), ex.getTitolo());
		}
	}

	void iLoadNextCfg_actionPerformed(ActionEvent e) {
		try {
			iRuntime.loadNewCfg(0);
		} catch (UIG30Exception ex) {
			showErrorMessage(ex.getMessaggi(), ex.getTitolo());
		}
	}

	public AbstractModulePanel getModulePanel() {
		if (iContainer instanceof UIG30Module) {
			return (AbstractModulePanel) iContainer;
		} else {
			return null;
		}

	}

	int getSaveAnyway(Vector aMandatoryQuestions) {
		int vSaveAnyway = JOptionPane.CANCEL_OPTION;

		// A null or empty list returns CANCEL without asking, which the save methods treat as "not
		// overridden".
		if (aMandatoryQuestions != null && aMandatoryQuestions.size() > 0) {
			StringBuffer vErrMessage = new StringBuffer(LangManager.getMessage("MSG.0187"));
			vErrMessage.append('\n');
			for (int i = 0; i < aMandatoryQuestions.size(); i++) {
				Element vDom = (Element) aMandatoryQuestions.elementAt(i);
				String vTextDom = vDom.attributeValue("Testo");
				vErrMessage.append(vTextDom);
				vErrMessage.append("\n");
			}
			vErrMessage.append(LangManager.getMessage("MSG.0219"));
			vSaveAnyway = showConfirmDialog(vErrMessage.toString(), LangManager.getMessage("TIT.0042"),
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

		}
		return vSaveAnyway;
	}

	int getSaveAnywayOnRuleError(String aErrorMessage) {
		int vSaveAnyway = JOptionPane.CANCEL_OPTION;

		if (aErrorMessage != null) {
			StringBuilder vErrMessage = new StringBuilder(LangManager.getMsgDef("MSG.0936",
					"Errore nell'esecuzione delle regole: %0", aErrorMessage));

			vErrMessage.append("\r\n");
			vErrMessage.append(LangManager.getMessage("MSG.0219"));
			vSaveAnyway = showConfirmDialog(vErrMessage.toString(), LangManager.getMessage("TIT.0042"),
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

		}
		return vSaveAnyway;
	}

	// Mostra gli errori delle regole e porta il focus sulla prima domanda in errore
	public void setQuestionErrRule(Vector aErrorQuestions) {
		if (aErrorQuestions != null && aErrorQuestions.size() > 0) {
			StringBuffer vErrMessage = new StringBuffer();
			UIAbstractQuestionGUI vQuestionFocusOn = null;
			for (int i = 0; i < aErrorQuestions.size(); i++) {
				UIQuestionObject vDom = (UIQuestionObject) aErrorQuestions.elementAt(i);
				UIAbstractQuestionGUI vQGui = iQuestionPanel.getAbstractQuestionGui(vDom.getQuestionCode());
				// The first question in the list gets the focus. If its GUI is not on the panel,
				// the dereference below throws NullPointerException.
				if (i == 0)
					vQuestionFocusOn = vQGui;
				vErrMessage.append(vDom.getQuestionText());
				vErrMessage.append(": ");
				vErrMessage.append(vDom.getErrorMsg());
				vErrMessage.append("\n");
			}
			showErrorMessage(vErrMessage.toString(), LangManager.getMessage("TIT.0043"));
			vQuestionFocusOn.setFocusOnInputField();
			if (iQuestionPanel.iScrollPaneQuestion != null) {
				iQuestionPanel.iScrollPaneQuestion.scrollRectToVisible(vQuestionFocusOn.getContainerBounds());
			}

		}
	}

	/**
	 * Da ridefinire
	 */
	public void functionCTRL_EPerformed() {
	}

	public void functionCTRL_WPerformed() {
	}

	public void functionCTRL_XPerformed() {
		CursorUtility.setWaitCursor(iMainFrame);
		String vXmlRisposta = iRuntime.getXMLRisposte(null, null, null, null, 0);
		if (StringUtility.isNotEmpty(vXmlRisposta)) {
			XmlDebug vDbg = new XmlDebug();
			vDbg.showXml(vXmlRisposta);
			CursorUtility.setDefaultCursor(iMainFrame);
		} else {
			CursorUtility.setDefaultCursor(iMainFrame);
			showMessage(LangManager.getMessage("MSG.0175"), LangManager.getMessage("TIT.0034"), JOptionPane.WARNING_MESSAGE);

		}
	}

	// Mostra l'xml delle risposte
	public void functionCTRL_YPerformed() {
		CursorUtility.setWaitCursor(iMainFrame);
		String vXmlRisposta = iRuntime.getXMLRisposte(null, null, null, null, 3);
		if (vXmlRisposta != null) {
			XmlDebug vDbg = new XmlDebug();
			vDbg.showXml(vXmlRisposta);
			CursorUtility.setDefaultCursor(iMainFrame);
		} else {
			CursorUtility.setDefaultCursor(iMainFrame);
			showMessage(LangManager.getMessage("MSG.0175"), LangManager.getMessage("TIT.0034"), JOptionPane.WARNING_MESSAGE);
		}
	}

	public void functionCTRL_GPerformed() {
	}

	public void functionCTRL_HPerformed() {
	}

	public void functionCTRL_IPerformed() {
	}

	public void functionCTRL_JPerformed() {
	}

	/**
	 * Imposta il bordo rosso e scorre sulla domanda che ha ricevuto il focus
	 * 
	 * @param FocusEvent
	 */
	public void focusGained_OLD(FocusEvent e) {
		try {
			String vCompName = e.getComponent().getName();
			UIAbstractQuestionGUI vAQ = iQuestionPanel.getAbstractQuestionGui(vCompName);
			if (vAQ != null && vAQ instanceof UICheckQuestionGUI) {
				// SETTA IL FOCUS
				iQuestionCodeGotFocus = vCompName;
				vAQ.setRedBorder();
				iQuestionPanel.scrollRectToVisible(vAQ.getContainerBounds());
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * Scorre sulla domanda che ha ricevuto il focus
	 * 
	 * @param FocusEvent
	 */
	@Override
	public void focusGained(FocusEvent e) {
		try {
			String vCompName = e.getComponent().getName();
			UIAbstractQuestionGUI vAQ = iQuestionPanel.getAbstractQuestionGui(vCompName);
			if (vAQ != null && vAQ instanceof UICheckQuestionGUI) {
				// scroll sulla domanda
				Rectangle vB = ((UICheckQuestionGUI) vAQ).getQuestionPanelBounds();
				if(vB != null) {
					iQuestionPanel.scrollRectToVisible(vB);
				}
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * Non fa nulla
	 * 
	 * @param FocusEvent
	 */
	@Override
	public void focusLost(FocusEvent e) {
	}

	/**
	 * Rimuove il bordo rosso dalla domanda che ha perso il focus
	 * 
	 * @param FocusEvent
	 */
	public void focusLost__(FocusEvent e) {
		// Temporary focus losses, and moves between components with the same name (one question),
		// leave the border in place.
		if (e.isTemporary()) {
			return;
		}
		try {
			if (StringUtility.equals(e.getOppositeComponent().getName(), e.getComponent().getName())) {
				return;
			}
		} catch (Exception ex) {
		}
		try {
			String vCompName = e.getComponent().getName();
			UIAbstractQuestionGUI vAQ = iQuestionPanel.getAbstractQuestionGui(vCompName);
			if (vAQ != null && vAQ instanceof UICheckQuestionGUI) {
				vAQ.removeRedBorder();
				((UICheckQuestionGUI) vAQ).setDefaultBorder();
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * Before refresh
	 */
	protected void setOldScrollBarValue() {
		// -1 marks a position that could not be read; setScrollPos skips any value below 0.
		iHorizScrollBarValue = -1;
		try {
			iHorizScrollBarValue = iQuestionPanel.iScrollPaneQuestion.getHorizontalScrollBar().getValue();
		} catch (Exception ex) {
			iHorizScrollBarValue = -1;
		}

		iVertScrollBarValue = -1;
		try {
			iVertScrollBarValue = iQuestionPanel.iScrollPaneQuestion.getVerticalScrollBar().getValue();
		} catch (Exception ex) {
			iVertScrollBarValue = -1;
		}
	}

	/**
	 * After refresh
	 */
	public void setScrollPos() {
		if (iQuestionPanel != null && iQuestionPanel.iScrollPaneQuestion != null) {

			if (iHorizScrollBarValue >= 0) {
				try {
					iQuestionPanel.iScrollPaneQuestion.getHorizontalScrollBar().setValue(iHorizScrollBarValue);
				} catch (Exception e) {
				}
			}
			if (iVertScrollBarValue >= 0) {
				try {
					iQuestionPanel.iScrollPaneQuestion.getVerticalScrollBar().setValue(iVertScrollBarValue);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * @param aValue valore di check con focus
	 */
	public void setCheckWithFocus(String aValue) {
		iValueCheckWithFocus = aValue;
	}

	/**
	 * @return valore di check con focus
	 */
	public String getCheckWithFocus() {
		return iValueCheckWithFocus;
	}

	/**
	 * @return the iKey1Code
	 */
	public String getKey1CodeBeforeControl() {
		return iKey1CodeBeforeControl;
	}

	/**
	 * @param aKey1CodeBeforeControl the iKey1Code to set
	 */
	public void setKey1CodeBeforeControl(String aKey1CodeBeforeControl) {
		iKey1CodeBeforeControl = aKey1CodeBeforeControl;
	}

	public void startNewCfg() {
		if (iContainer instanceof UIG30Module) {
			int vResult = 0;
			// A configuration that is already saved skips the question, because vResult starts at
			// 0, which equals YES_OPTION.
			if (!iRuntime.isCfgSaved()) {
				vResult = showConfirmDialog(LangManager.getMessage("MSG.0220"), LangManager.getMessage("TIT.0042"),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			}
			if (vResult == JOptionPane.YES_OPTION) {
				if (iRuntime.isEditable()) {
					iRuntime.freeCfgLock();
				} else {
					if (iRuntime.isBtnDeleteEnabled() || iRuntime.isBtnSaveEnabled()) {
						iRuntime.freeCfgLock();
					}
				}
				// The input is cloned before undo, then objects 2 to 5 are cleared, so the new
				// request keeps only the form object.
				UIFunInputStructure vFunInput = iRuntime.getFunInput().cloneIt();
				((UIG30Module) iContainer).undo(false);
				vFunInput.setTipoOggetto2("");
				vFunInput.setParametroOggetto2("");
				vFunInput.setCodiceOggetto2("");
				vFunInput.setTipoOggetto3("");
				vFunInput.setParametroOggetto3("");
				vFunInput.setCodiceOggetto3("");
				vFunInput.setTipoOggetto4("");
				vFunInput.setParametroOggetto4("");
				vFunInput.setCodiceOggetto4("");
				vFunInput.setTipoOggetto5("");
				vFunInput.setParametroOggetto5("");
				vFunInput.setCodiceOggetto5("");

				iMainFrame.guiActionRequested(vFunInput.toString());
			}
		}
	}

	public void saveAndStartNewCfg() {
		functionSavePerformed();
		startNewCfg();
	}

	/**
	 * @return the iContainer
	 */
	public Object getContainer() {
		return iContainer;
	}

	/**
	 * @param aGuiEventListener the iGuiEventListener to set
	 */
	public void setGuiEventListener(GuiEventListener aGuiEventListener) {
		iGuiEventListener = aGuiEventListener;
	}

	public int showConfirmDialog(String aMessage, String aTitle, int aOption) {
		return showConfirmDialog(aMessage, aTitle, aOption, -1);
	}

	public int showConfirmDialog(String aMessage, String aTitle, int aOption, int aMessageType) {
		// aMessageType is ignored. Any option value other than 0 (YES_NO_OPTION) is passed on as
		// true, so YES_NO_CANCEL_OPTION enables the cancel choice.
		return UIMessageShower.displayYesNoCancelMessage(this, aMessage, iMainFrame, aOption != 0);
	}

	/**
	 * @param aSilentMode the iSilentMode to set
	 */
	public void setSilentMode(boolean aSilentMode) {
		iSilentMode = aSilentMode;
	}

	/**
	 * @return the iSilentMode
	 */
	public boolean getSilentMode() {
		return iSilentMode;
	}

	/**
	 * @return the iMessageList
	 */
	public Vector<UIMessageInfo> getMessageList() {
		return iMessageList;
	}

	/**
	 * @return the iMaxMessageLevel
	 */
	public int getMaxMessageLevel() {
		return iMaxMessageLevel;
	}

	public void clearMessageList() {
		// Throws NullPointerException if no message has been logged yet in silent mode, because
		// the list is created lazily.
		iMessageList.clear();
	}

	/**
	 * @param aHide the iHideDialogSave to set
	 */
	public void hideDialogSave(boolean aHide) {
		iHideDialogSave = aHide;
	}

	public void applySetup() {
		updateToolBarStatus();
		String vColorStr = iRuntime.getSetupValue("BGC");
		try {
			setBackground(TelbetixFormatUtility.colorCodeToColorObj(vColorStr));
		} catch (Exception ex) {
			LogManager.error(LogManager.LOGGER.G30,ex);
		}

		vColorStr = iRuntime.getSetupValue("FOC");
		try {
			setForeground(TelbetixFormatUtility.colorCodeToColorObj(vColorStr));
		} catch (Exception ex) {
			LogManager.error(LogManager.LOGGER.G30,ex);
		}

		refresh(UIAbstractFormPanel.REFRESH_FORM_FULL);
	}

	/**
	 * 
	 * @param oggetto Oggetto
	 * @return
	 */
	public XmlHelp getXmlHelp(Oggetto oggetto) {
		XmlHelp vXmlHelp = new XmlHelp(oggetto);
		return getXmlHelp(vXmlHelp);
	}

	@Override
	public void returnedAnswerFromProgramCall(String aAnswer) {
		// do nothing
	}

	public Element execute5250Control(UISaveInfo aSaveInfo, int aActionAfterControl) throws UIG30Exception {
		// do nothing
		return null;
	}

	@Override
	public void setEnabledQuestionPanel(boolean enabled) {
		if (iQuestionPanel != null) {
			iQuestionPanel.setEnabledInputFields(enabled);
		}

		if (iContainer != null && iContainer instanceof UIG30Module) {
			((UIG30Module) iContainer).getButtonPanel().setEnabledButton(enabled);
		}

		// The toolbar is always created in the constructor, so this loop never meets a null
		// toolbar.
		Component c[] = iToolBar.getComponents();
		for (int i = 0; i < c.length; i++) {
			c[i].setEnabled(enabled);
		}

	}

	/**
	 * @return the iRuntime
	 */
	public UILoocUpRuntime getRuntime() {
		return iRuntime;
	}

	/*
	 * Inizio Classi interne
	 */
	class ChangeCfgActionListener implements ActionListener {
		UIAbstractFormPanel iFormPanel = null;

		public ChangeCfgActionListener(UIAbstractFormPanel aFormPanel) {
			iFormPanel = aFormPanel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (iFormPanel.iRuntime.getContainer() instanceof UIG30Module) {
				JButton vBtn = (JButton) e.getSource();
				UIG30Module vModule = (UIG30Module) iFormPanel.iRuntime.getContainer();
				// Only a button named G30_PREV_CFG goes back. Any other source is taken as the
				// next-configuration button.
				if ("G30_PREV_CFG".equals(vBtn.getName())) {
					// Apro la scheda precedente
					vModule.functionCTRL_pageUpPerformed();
				} else {
					// Apro la scheda succesiva
					vModule.functionCTRL_pageDownPerformed();
				}
			}

		}
	}

	@Override
	public String getMessageAfterControl() {
		return iMessageAfterControl;
	}

	@Override
	public String getTitleAfterControl() {
		return iTitleAfterControl;
	}

	@Override
	public String getQuestionCodeGotFocus() {
		return iQuestionCodeGotFocus;
	}

	@Override
	public String getQuestionCodeOpposite() {
		return iQuestionCodeOpposite;
	}

	@Override
	public String getQuestionCodeLostFocus() {
		return iQuestionCodeLostFocus;
	}

	/**
	 * Azzera il valore del campo oggetto della domanda indicata
	 * 
	 * @param String aQuestionCode codice della domanda
	 */
	@Override
	public void cleanObjectField(String aQuestionCode) {
		try {
			// Se è un campo oggetto ne azzera il valore
			UIAbstractQuestionGUI vGUI = getQuestionPanel().getAbstractQuestionGui(aQuestionCode);
			if (vGUI instanceof UIObjectQuestionGUI) {
				((UIObjectQuestionGUI) vGUI).getObjectField().setValue("");
			}
		} catch (Exception exc) {
			if (MainApplication.DEBUG) {
				LogManager.error(LogManager.LOGGER.G30,"Eccezione gestita: mostrata solo in quanto si \u00e8 in modalit\u00e0 di debug.");
				LogManager.error(LogManager.LOGGER.G30,exc);
			}
		}
	}

}
