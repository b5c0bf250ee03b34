/*
 * Runs a rule editor as a dialog: the user types a rule, has it checked by a remote service, can
 * call a wizard to fill it in, and confirms it to make it available through getResult.
 * Construction runs init, which builds the check function string and the setup function string
 * from SERVIZIO and the rule type, reads setup XML to add extra buttons and the wizard function,
 * loads the starting rule, lays out the components and calls show() last. F7 sends the rule to the
 * check service and shows the reported outcome. F4 runs the wizard, either synchronously or as a
 * GUI event whose reply comes back through onFinishedGuiEvent. F6 (actionOK) runs the check and
 * hides the dialog only after it passes; any rule containing '?' is sent to the wizard instead.
 */
package Telbetix.smeui.uiparg30;

import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UILoocUpDialog;
import Telbetix.smeui.uicommand.UILoocupButton;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * <p>Description: Finestra per l'immissione delle regole (Dialog)</p>
 */

public class UIG30J1RulDialog extends UILoocUpDialog implements GuiEventFinishedListener {
    private static final long serialVersionUID = -4867379885105369023L;
    
    /** la classe che contiene il controllo della regola */
	public static final String SERVIZIO = EncodingManager.filterForbiddenChars("B£SER_17");

	/** il metodo che controlla la regola */
	public         static final String VERIFICA = "RUL.VER";
	
	/** il metodo che legge i parametri di setup (es. bottoni per wizard) */
	private        static final String LEGGI_SETUP = "RUL.FUN";

	/** la configurazione dell' applicazione */
	String iConfiguration = null;

	/** l' elemento con i dati che servono a completare la chiave */
	Element iKey = null;

	/** il documento con la configurazione dell' applicazione  */
	Document iXmlCfg = null;

	/** il frame contenitore della finestra */
	private Window iContainer = null;

	/** la struttura che descrive la tabella del DB */
	String iXmlFormStruct = null;

	/** la stringa da usare nella risposta */
	private String iResult = null;

	JPanel        iPanelMain = new JPanel();
	JPanel        iPanelObject = new JPanel();

	GridBagLayout gridBagLayoutMain    = new GridBagLayout();
	JLabel        iLabelRule           = new JLabel();
	JLabel        iLabelMsg            = new JLabel();
	/**
	 * Holds the rule being edited; the check, the wizard and actionOK read it, and the check or a
	 * wizard reply may replace its text.
	 */
	JTextArea     iRuleArea            = new JTextArea();
	JScrollPane   iScrollMsgArea;
	JScrollPane   iScrollRuleArea;

	/**
	 * Read-only after init; shows the check outcome, in green when the state is OK and in red when
	 * it is ERRORE.
	 */
	JTextArea     iMessageArea      = new JTextArea();

	FlowLayout  flowLayout1         = new FlowLayout();

	JLabel iLabelRisCompil = new JLabel();

	/**
	 * F4, F6 and F7 are bound in jbInit to their function keys for the whole focused window, so
	 * they also work while the text area has focus.
	 */
	UILoocupButton iButtonWizard_F4    = new UILoocupButton();	
	UILoocupButton iButtonConferma_F6  = new UILoocupButton();
	UILoocupButton iButtonControlla_F7 = new UILoocupButton();

	private GuiEventListener iGuiEventListener = null;

	/**
	 * Flipped by the debug handler; addGraphicalComponent applies it to the message scroll pane.
	 */
	private boolean iScrollMsgAreaVisible = true;

	/** ultimo esito ricevuto dalla compilazione della regola */
	boolean iCompileOk = false;

	/**
	 * Goes into both function strings built in init, e.g. type RUL gives the part "1(J1;RUL;)".
	 */
	private	String	iRuleType;
	/**
	 * Taken from the Exec attribute of the *F04 setup button; while it is empty, both wizard
	 * methods only print a message.
	 */
	private String 	iFunWizard;
	private String 	iFunControl;

	/**
	 * Construct the frame
	 */
	public UIG30J1RulDialog(Dialog aFrame, String aRuleType, String aConfiguration, Document aXmlCfg, Element aKey, GuiEventListener aGuiEventListener) {
		super(aFrame, true);
		iRuleType = aRuleType;
    	setTitle("Editor regole");
		iConfiguration = aConfiguration;
		iKey = aKey;
		iXmlCfg = aXmlCfg;
		iGuiEventListener = aGuiEventListener;
		iContainer = aFrame;
		// Must run after the fields are set, because it reads iRuleType, iConfiguration and
		// iXmlCfg.
		init();
	}

	/**
	 * Same as the Dialog-owner constructor but takes a Frame owner; main uses this one.
	 */
	public UIG30J1RulDialog(Frame aFrame, String aRuleType, String aConfiguration, Document aXmlCfg, Element aKey, GuiEventListener aGuiEventListener) {
		super(aFrame, true);
		iRuleType = aRuleType;
    	setTitle("Editor regole");
		iConfiguration = aConfiguration;
		iKey = aKey;
		iXmlCfg = aXmlCfg;
		iGuiEventListener = aGuiEventListener;
		iContainer = aFrame;
		init();
	}
	
	private void init() {
		// With rule type RUL this gives "F(TRE;" + SERVIZIO + ";RUL.VER) 1(J1;RUL;)"; the F7
		// tooltip shows the same string.
		iFunControl = "F(TRE;" + SERVIZIO +";" + VERIFICA + ") 1(J1;" + iRuleType + ";)";
		String vFunPopup = "F(TRE;" + SERVIZIO +";" + LEGGI_SETUP + ") 1(J1;" + iRuleType + ";)";
		UIFunctionDecoder  vFunDec = new UIFunctionDecoder(vFunPopup);
		// Read synchronously; if parsing fails the error is only logged and vSetupDoc stays null,
		// so no setup buttons are added.
		String 			   vXml    = UIXmlProvider.readXml(vFunDec.getFunInput());
		Document vSetupDoc = null;
		try {
			vSetupDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml , true);
		} catch (Exception exc) {
			LogManager.error(LogManager.LOGGER.G30, exc);
		}

		// If both iConfiguration and iXmlCfg are null, iConfiguration stays null here.
		if (iConfiguration == null){
			if (iXmlCfg != null){
				Element vDATI = (Element) iXmlCfg.selectSingleNode("/*/Risposte/DATI");
				if (vDATI != null)
					iConfiguration = vDATI.getText();
				else
					iConfiguration = "";
			}
		}
		
		iConfiguration = UIXmlUtilities.xmlAttributeToString(iConfiguration);		
		
		try {
			// A failure in building the components is only logged; the dialog is still sized and
			// shown.
			jbInit();
		} catch (Exception e) {
			LogManager.error(LogManager.LOGGER.G30, e);
		}

		pack();
		// The fixed 800x600 size replaces the size that pack() computed from the preferred sizes.
		setSize(800,600);

		// Replaces the placeholder message that jbInit put in the area.
		iMessageArea.setText("");
		iMessageArea.setEditable(false);
		iMessageArea.setLineWrap(true);
		iMessageArea.setWrapStyleWord(true);

		// Replaces the placeholder rule text that jbInit set.
		iRuleArea.setText(iConfiguration);
		iRuleArea.setLineWrap(true);
		iRuleArea.setWrapStyleWord(true);

		// The base dialog's OK button is hidden and disabled; confirmation goes through F6, which
		// calls actionOK.
		getOKButton().setVisible(false);
		getOKButton().setEnabled(false);
		
		// Creazione dei bottoni definiti nella funzione LEGGI SETUP
		if (vSetupDoc != null) {
			// Selects each Oggetto of type J1 with Parametro KEY under UIPopup; their Codice
			// values decide what addButtonList does with them.
			List vBtnList = vSetupDoc.selectNodes("/*/UIPopup/Oggetto[@Tipo='J1' and @Parametro='KEY']");
			addButtonList(vBtnList);
		}
		
		FrameUtilites.centraFinestra(this);
		// Called last, after layout, sizing and centering are complete.
		show();
	}
	
	/**
	 * Reads the Codice of each setup element: *F03, *F06, *F07 and *ENTER are skipped because the
	 * dialog already handles those keys. *F04 only sets iFunWizard and the F4 tooltip, so with
	 * several *F04 entries the last one wins. Any other code becomes a new button, but only when
	 * getKeyStroke returns a keystroke for it.
	 */
	protected void addButtonList(List aBtnList) {
		if (aBtnList != null && !aBtnList.isEmpty()) {
			for (int i=0; i<aBtnList.size(); i++) {
				Element vButElem = (Element)aBtnList.get(i);
				String  vKey     = vButElem.attributeValue("Codice");
				
				// Bottoni saltati in quanto funzionalità di default da non ripetere
				if ("*F03".equals(vKey) || "*F06".equals(vKey) || "*F07".equals(vKey) || "*ENTER".equals(vKey)) {
					continue;
				}
				if ("*F04".equals(vKey)) {
					// Bottone di default del WIZARD 
					// Associazione dell'azione specifica all'evento
					iFunWizard = vButElem.attributeValue("Exec");
					iButtonWizard_F4.setToolTipText("F4=Wizard - " + iFunWizard);
				} else {
					KeyStroke vStroke = getKeyStroke(vButElem);
					if (vStroke != null) {
						UILoocupButton vBtn = new UILoocupButton(vStroke, vButElem, this, iGuiEventListener, false);
						getButtonPanel().add(vBtn, null);
					}
				}
			}
		}
	}

	/**
	 * Component initialization
	 */
	private void jbInit() throws Exception {
		getCenterPanel().setLayout(gridBagLayoutMain);

		iLabelRule.setForeground(Color.red);
		iLabelRule.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
		iLabelRule.setText(LangManager.getMessage("LAB.0063") + ": ");

		iLabelMsg.setForeground(Color.red);
		iLabelMsg.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
		iLabelMsg.setText(LangManager.getMessage("LAB.0074") + ": ");
		
		iRuleArea.setText(LangManager.getMessage("LAB.0064"));
		iRuleArea.setEditable(true);
		iRuleArea.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}

			// The End key moves the caret to the end of the whole text, not just the current line;
			// checking CHAR_UNDEFINED limits this to the action key. Empty text is skipped and
			// exceptions are ignored.
			public void keyPressed(KeyEvent e) {
				// Tasto Fine: porta il cursore in fondo al testo
				if ((e.getKeyCode() == KeyEvent.VK_END) && (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED)){
					try {
						if (iRuleArea.getText().length() > 0)
							iRuleArea.setCaretPosition(iRuleArea.getText().length());
					} catch (Exception e1) {
						// ignorata
					}										
				}
			}

			public void keyReleased(KeyEvent e) {
			}
		});

		// Columns and rows are only size hints; addGraphicalComponent later sets the scroll pane's
		// preferred size.
		iRuleArea.setColumns(120);
		iRuleArea.setLineWrap(true);
		iRuleArea.setRows(5);
		iRuleArea.setWrapStyleWord(true);

		iLabelRisCompil.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
		iLabelRisCompil.setForeground(Color.blue);
		iLabelRisCompil.setText(LangManager.getMessage("LAB.0066"));

		flowLayout1.setAlignment(FlowLayout.RIGHT);
		getButtonPanel().setLayout(flowLayout1);

		iButtonWizard_F4.setToolTipText(LangManager.getMessage("LAB.0290"));
		iButtonWizard_F4.setText("F4=" + LangManager.getMessage("LAB.0290"));
		iButtonWizard_F4.setName("BTN_WIZARD");
		iButtonWizard_F4.addActionListener(new UIG30J1RulDialog_iButtonWizard_F4_actionAdapter(this));
		// Associate to ActionMap and InputMap the action to do when the corresponding key is pressed
		iButtonWizard_F4.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, false),"F4");
		iButtonWizard_F4.getActionMap().put("F4", new UIG30J1RulDialog_iButtonWizard_F4_actionAdapter(this));

		getButtonPanel().add(iButtonWizard_F4, null);

		iButtonConferma_F6.setToolTipText("F6=" + LangManager.getMessage("LAB.0345"));
		iButtonConferma_F6.setText("F6=" + LangManager.getMessage("LAB.0345"));
		iButtonConferma_F6.addActionListener(new UIG30J1RulDialog_iButtonConferma_F6_actionAdapter(this));
		// Associate to ActionMap and InputMap the action to do when the corresponding key is pressed
		iButtonConferma_F6.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, false),"F6");
		iButtonConferma_F6.getActionMap().put("F6", new UIG30J1RulDialog_iButtonConferma_F6_actionAdapter(this));
		getButtonPanel().add(iButtonConferma_F6, null);

		// The tooltip shows the full check function string, which is useful when tracing which
		// service a check calls.
		iButtonControlla_F7.setToolTipText("F7=" + LangManager.getMessage("LAB.0346") + " " + iFunControl);
		iButtonControlla_F7.setText("F7=" + LangManager.getMessage("LAB.0346"));
		iButtonControlla_F7.setName("BTN_VER");
		iButtonControlla_F7.addActionListener(new UIG30J1RulDialog_iButtonControlla_F7_actionAdapter(this));
		// Associate to ActionMap and InputMap the action to do when the corresponding key is pressed
		iButtonControlla_F7.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0, false),"F7");
		iButtonControlla_F7.getActionMap().put("F7", new UIG30J1RulDialog_iButtonControlla_F7_actionAdapter(this));
		getButtonPanel().add(iButtonControlla_F7, null);

		iMessageArea.setText(LangManager.getMessage("LAB.0065"));

		// Both scroll panes must exist before addGraphicalComponent, which adds them and sets them
		// up.
		iScrollMsgArea = new JScrollPane(iMessageArea);

		iScrollRuleArea = new JScrollPane(iRuleArea);
		addGraphicalComponent();
	}

	/**
	 * Lays out four rows in a two-column grid: rule label, rule area, message label, message area.
	 * The rule area has weighty 1.0 and the message area 0.5, so 90 extra pixels of height go 60
	 * to the rule and 30 to the messages.
	 */
	void addGraphicalComponent() {
		getCenterPanel().setLayout(new GridBagLayout());

		getCenterPanel().add(iLabelRule, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		getCenterPanel().add(iScrollRuleArea,new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		getCenterPanel().add(iLabelMsg, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		getCenterPanel().add(iScrollMsgArea, new GridBagConstraints(0, 3, 2, 1, 1.0,0.5, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		// Sets the text area again as the viewport's view.
		iScrollRuleArea.getViewport().add(iRuleArea);
		iScrollRuleArea.setPreferredSize(new Dimension(750, 250));

		iScrollMsgArea.setVisible(iScrollMsgAreaVisible);
		iScrollMsgArea.getViewport().add(iMessageArea);
		iScrollMsgArea.setPreferredSize(new Dimension(750, 150));
	}

	/**
	 * Removes the rule label, both scroll panes and the F7 button, and detaches the message area;
	 * the message label stays. addGraphicalComponent adds the center items back but not the F7
	 * button.
	 */
	void removeGraphicalComponent() {
		getCenterPanel().remove(iLabelRule);
		getCenterPanel().remove(iScrollRuleArea);
		getCenterPanel().remove(iScrollMsgArea);
		getButtonPanel().remove(iButtonControlla_F7);
		iScrollMsgArea.getViewport().remove(iMessageArea);
	}

	/**
	 * <br>Description: azione del bottone di controllo (F7)</a>
	 */
	void iButtonControlla_F7_actionPerformed(ActionEvent e) {
		// Puts the status label text in place before the check request runs.
		iLabelRisCompil.setText(LangManager.getMessage("LAB.0070"));
		controlla();
	}

	/**
	 * <br>Description: mostra/nasconde l'area dei messaggi</a>
	 */
	void iButtonDebug_actionPerformed(ActionEvent e) {
		// The message area and the result label are shown and hidden together; the window is
		// resized to 800x500 or 800x150 before pack() runs.
		iScrollMsgAreaVisible = !iScrollMsgAreaVisible;
		if (iScrollMsgAreaVisible){
			setSize(800,500);
		}else{
			setSize(800,150);
		}
		iScrollMsgArea.setVisible(iScrollMsgAreaVisible);
		iLabelRisCompil.setVisible(iScrollMsgAreaVisible);
		pack();
		invalidate();
		repaint();
	}

	/**
	 * <br>Description: azione del bottone wizard</a>
	 */
	void jButtonWizard_actionPerformed(ActionEvent e) {
		wizard();
	}

	/**
	 * <br>Description: azione del bottone completa riga</a>
	 */
	void jButtonCompletaRiga_actionPerformed(ActionEvent e) {
		build();
	}

	/**
	 * <br>Description: azione del bottone traduci</a>
	 */
	void jButtonTraduci_actionPerformed(ActionEvent e) {
		iLabelRisCompil.setText(LangManager.getMessage("LAB.0071"));
		traduci();
	}

	/**
	 * <br>Description: svuota regola e messaggi</a>
	 */
	void jButtonDelete_actionPerformed(ActionEvent e) {
		// Clears both the rule area and the message area, without sending any request.
		iMessageArea.setText("");
		iRuleArea.setText("");
	}

	/**
	 * <br>Description: annulla e chiude la finestra</a>
	 */
	void jButtonCancel_actionPerformed(ActionEvent e) {
		iResult = null;
		setVisible(false);
	}

	/**
	* <br>Description: ricupera la regola come selezionata dall' utente</a>
	 */
 	public String getResult() {
 		// Null until F6 is pressed or after a cancel; after F6 it holds the rule text even when
 		// the check failed.
 		return iResult;
 	}

	/**
	 * <br>Description: Controlla regola</a>
	 */
 	public boolean controlla() {
		// The rule is right-trimmed first; e.g. "A ? B" goes to the wizard and returns true
		// without any check, while "A = B" is sent to controlla(String).
		boolean vResult = false;
		String  vRegola = StringUtility.rightTrim(iRuleArea.getText());
		// Se la regola richiede una risposta...
		if (StringUtility.contains(vRegola, "?")) {
			// Esegue le azioni richieste
			wizard();
			// Mantiene true in quanto il dialog di chiamata riceverà l'esito tramite i metodi di risposta
			vResult = true;
		} else {
			vResult = controlla(vRegola);
		}
		return vResult;
	}

 	/**
 	 * An empty rule clears the messages and returns false without a request. Otherwise one request
 	 * is sent, its Messaggi block sets iCompileOk, the message text and its colour, and any Rul
 	 * element in the reply replaces the rule text.
 	 */
 	private boolean controlla(String aRegola) {
		iMessageArea.setText("");
		iCompileOk = false;
		if (StringUtility.isNotEmpty(aRegola)) {
			String vControlResult = "";
			// Carica la funzione TRE per richiedere il controllo della regola
			UIFunctionDecoder  vFunDec   = new UIFunctionDecoder(iFunControl);
			UIFunInputStructure vFunInput = vFunDec.getFunInput();
			boolean vEseguiControllo = false;
			do {
				int vPosSearch = -1;
				// Ricerca delle richieste grazie alla presenza dei simboli ! e ?
				int vPosA      = aRegola.indexOf('!');
				int vPosB      = aRegola.indexOf('?');
				// Caso di presenza di una sola richiesta (punto esclamativo o domanda)
				if (vPosA >= 0 && vPosB < 0) {
					vPosSearch = vPosA;
				} else if (vPosA < 0 && vPosB >= 0) {
					vPosSearch = vPosB;
				} else if (vPosA > vPosB && vPosB >= 0) {
					// Il punto di domanda viene prima
					vPosSearch = vPosB;
				} else if (vPosB > vPosA && vPosA >= 0) {
					// Il punto esclamativo viene prima
					vPosSearch = vPosA;
				}
				// Impostazione dell'input
				String vInput = "<Rul><![CDATA[" + aRegola + "]]></Rul>";
				vFunInput.setInput(vInput);

				// richiede controllo regola
				vEseguiControllo = false;
				UIXmlService vS = new UIXmlService(vFunInput);
				LogManager.info(UILoocUpRuntime.LOG_CODE,"richiesto: " + vFunInput);
				// A blocking request that carries the client and server session IDs held by
				// MainGuiFrame.
				vControlResult = vS.requestXML(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID());
				LogManager.info(UILoocUpRuntime.LOG_CODE,"restituito: " + vControlResult);
				Document vControl = UIXmlUtilities.buildDocumentFromXmlString(vControlResult, true);
				// An unparseable reply is shown raw, and iCompileOk stays false.
				if (vControl == null) {
					iMessageArea.setText("restituito" + vControlResult);
				} else {
					// Controllo esito
					Element vMsgs = vControl.getRootElement().element("Messaggi");
					if (vMsgs != null) {
						Element vEsitoElem = vMsgs.element("Esito");
						if (vEsitoElem != null) {
							String vStatoEsito = vEsitoElem.attributeValue("Stato", "");
							Element vMsgElem = vMsgs.element("Messaggio");
							if (vMsgElem != null) {
								String vText        = vMsgElem.attributeValue("Testo", "");
								String vTestoCompleto = vMsgElem.attributeValue("TestoCompleto");
								// The full text is appended after the MSG.0355 line only when it
								// is present and differs from Testo.
								if (!vText.equals(vTestoCompleto) && vTestoCompleto != null) {
									vText += "\n" + LangManager.getMessage("MSG.0355") + "\n" + vTestoCompleto;
								}								
								iMessageArea.setText(vText);
							}
							// OK is compared case-insensitively and ERRORE exactly; any other
							// state leaves iCompileOk false and keeps the previous text colour.
							if ("OK".equalsIgnoreCase(vStatoEsito)) {
								iCompileOk = true;
								iMessageArea.setForeground(new Color(0, 184, 0));
								if (vMsgElem == null) {
									iMessageArea.setText(LangManager.getMessage("MSG.0193"));
								}
							} else if ("ERRORE".equals(vStatoEsito)) {
								iCompileOk = false;
								iMessageArea.setForeground(Color.RED);
								if (vMsgElem == null) {
									iMessageArea.setText("Generic error.");
								}
							}
						}
					}				
				}
				// Controllo potenziale regola proposta
				if (vControl != null) {
					// The service can propose a rewritten rule; non-empty Rul content replaces the
					// text whatever the outcome.
					Element vRuleElem = vControl.getRootElement().element("Rul");
					if (vRuleElem != null) {
						String vUpdatedRule = (String)vRuleElem.getData();
						if (StringUtility.isNotEmpty(vUpdatedRule)) {
							aRegola = vUpdatedRule;
						}
					}
				}
				iRuleArea.setText(aRegola);
			} while (vEseguiControllo);		
		}
		// Reports the outcome of the last reply; actionOK closes the dialog only when this is
		// true.
		return iCompileOk;
	}
 	
	/**
	 * <br>Description: completa regola</a>
	 */
	public void build() {
		// Clears both areas: the rule area receives the right-trim of an empty string.
		iMessageArea.setText("");
		String vResult = "";
		iRuleArea.setText(StringUtility.rightTrim(vResult));
	}

	/**
	 * Each pass records the current text and writes an empty string; the loop stops once the
	 * recorded text was already empty. So "abc" takes two passes and ends cleared.
	 */
	public void wizard__REGOLE_TEST() {
		iMessageArea.setText("");
		String vCurrRule = iRuleArea.getText();
		String vResult;
		do {
			vCurrRule = iRuleArea.getText();
			vResult = "";
			vResult = StringUtility.rightTrim(vResult);
			iRuleArea.setText(vResult);
		} while (!StringUtility.equals(vCurrRule, vResult));
		if (vResult.endsWith(" ALTRIMENTI [")) {
			vResult = vResult.substring(0, vResult.length()-13);
			iRuleArea.setText(vResult);
		}
	}

	/**
	 * <br>Description: chiama la funzione di wizard e legge la risposta (versione vecchia)</a>
	 */
	public void wizard_OLD() {
  	  	// Synchronous variant: sends the rule to iFunWizard, shows the raw reply in the message
  	  	// area and takes the Ris attribute of Risposta[@Dom='PAR'] as the new rule. Without that
  	  	// node the rule is left unchanged.
  	  	if (!StringUtility.isEmptyString(iFunWizard)){
  	  		String vRegola = "<Rul><![CDATA[" + iRuleArea.getText() + "]]></Rul>";
  	  		UIFunctionDecoder  vFunDec   = new UIFunctionDecoder(iFunWizard);
  	  		UIFunInputStructure vFun = vFunDec.getFunInput();
  	  		vFun.setInput(vRegola); 	  		
			String vXml = UIXmlProvider.readXml(vFun);
			iMessageArea.setText("Funzione eseguita: " + iFunWizard + "\n" + "Risposta wizard:\n" + vXml);
			if (vXml != null){
				Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml,true);
				if (vDoc != null){
					Element vDom = (Element)vDoc.selectSingleNode("/*/Risposte/Risposta[@Dom='PAR']");
					if (vDom != null){
						iRuleArea.setText(vDom.attributeValue("Ris"));
					}
				}
			}		  		
  	  	}else{
			iMessageArea.setText("Fuzione per Wizard non definita. Annulla operazione.");
  	  	}

	}
	
	/**
	 * <br>Description: chiama la funzione di wizard tramite evento (versione senza wait)</a>
	 */
	public void wizard() {
  	  	// Chooses the event path only when "W(" occurs after position 0 and "W()" does not occur.
  	  	// For example "F(...) W(X)" uses the event path, while "F(...) W()", or a string without
  	  	// "W(", falls back to wizard_OLD.
  	  	if (!StringUtility.isEmptyString(iFunWizard)){
  	  		String vRegola = "<Rul><![CDATA[" + iRuleArea.getText() + "]]></Rul>";

  	  		// Senza W(...) valorizzato si usa la versione vecchia
  	  		int vPos1 = iFunWizard.indexOf("W()");
  	  		int vPos2 = iFunWizard.indexOf("W(");
  	  		boolean vWait = vPos2 > 0 && vPos1 < 0;
  	  		if (!vWait){
  	  			wizard_OLD();
  	  			return;
  	  		}
  	  		
  	  		// lancio l'evento
  	  		UIFunctionDecoder  vFunDec   = new UIFunctionDecoder(iFunWizard);
  	  		UIFunInputStructure    vFun  = vFunDec.getFunInput();
  	  		vFun.setInput(vRegola);
  	  		FunctionToGuiEventDecoder vGuiDec = new FunctionToGuiEventDecoder(this);
  	  		GenericGuiEvent           vEvt = vGuiDec.getGuiEvent(vFun);
  	  		// Registering this dialog means the reply reaches onFinishedGuiEvent, which fills in
  	  		// the rule and brings the window back to the front.
  	  		vEvt.addGuiEventFinishedListener(this);
  	  		iGuiEventListener.guiActionRequested(vEvt);

  	  	} else {
			iMessageArea.setText("Fuzione per Wizard non definita. Annulla operazione.");
  	  	}
	}

 	/**
	 * <br>Description: traduce regola</a>
	 */
	public boolean traduci() {
		// Sends no request: it clears the messages, sets the green colour and always returns true.
		iMessageArea.setText("");
		iMessageArea.setForeground(new Color(0, 184, 0));
		return true;
	}

	/**
	* <br>Description: prova finestra</a>
	 */
 	public static void main(String[] arg) {
 		JFrame p = new JFrame();
 		// Test start with rule type RUL and every other argument null, so iConfiguration stays
 		// null in init.
 		UIG30J1RulDialog vdlg = new UIG30J1RulDialog(p, "RUL", null, null, null, null);
 		vdlg.setSize(400,500);
 		vdlg.show();
 	}
 	
    /**
     * A null response only calls show(). Otherwise the Codice of each top-level Oggetto is joined
     * with a trailing ";", e.g. A and B give "A;B;". If there is none, if parsing fails or if an
     * exception occurs, the raw response goes into the rule area.
     */
    public void onFinishedGuiEvent(GenericGuiEvent finishedEvent, String response){
        if (response != null) {
            try {
				String vText = "";
            	Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(response);
				if (vDoc != null) {
					List vNodes = vDoc.selectNodes("/*/Oggetto");
					for (int i=0; i<vNodes.size(); i++) {
						Element vNode = (Element) vNodes.get(i);
						vText += vNode.attributeValue("Codice") + ";";
					}
					if (StringUtility.isNotEmpty(vText)) {
						iRuleArea.setText(vText);
					} else {
						iRuleArea.setText(response);
					}
				} else {
	            	iRuleArea.setText(response);
				}
			} catch (Exception exc) {
            	iRuleArea.setText(response);
			}
        }
        // riporta la finestra in primo piano
        show();
    }
 	
 	@Override
	public void actionOK(ActionEvent evt)	{
		// iResult is set before any checks, so an empty rule or a wizard call leaves the dialog
		// open while getResult already holds that text.
		iResult   = new String();
		iResult = iRuleArea.getText();
		if (StringUtility.isNotEmpty(iResult)) {
			if (StringUtility.contains(iResult, "?")) {
				// Esegue le azioni richieste
				wizard();
			} else {
				// controlla() right-trims the text and may replace it with the service's proposed
				// rule, which is why iResult is read again after a pass.
				controlla();
				if (iCompileOk) {
					iResult = iRuleArea.getText();
					setVisible(false);
				}
			}
		}
	}

	/**
	 * Each adapter forwards to one handler of the dialog; as an AbstractAction, the same class
	 * serves both as the button's ActionListener and as the ActionMap entry for the key.
	 */
	class UIG30J1RulDialog_iButtonConferma_F6_actionAdapter extends AbstractAction {
		private static final long serialVersionUID = 1L;
		UIG30J1RulDialog adaptee;

		UIG30J1RulDialog_iButtonConferma_F6_actionAdapter(UIG30J1RulDialog adaptee) {
			this.adaptee = adaptee;
		}
		public void actionPerformed(ActionEvent e) {
			adaptee.actionOK(e);
		}
	}	
	
	
	class UIG30J1RulDialog_iButtonControlla_F7_actionAdapter extends AbstractAction {
		private static final long serialVersionUID = 1L;
		UIG30J1RulDialog adaptee;

		UIG30J1RulDialog_iButtonControlla_F7_actionAdapter(UIG30J1RulDialog adaptee) {
			this.adaptee = adaptee;
		}
		public void actionPerformed(ActionEvent e) {
			adaptee.iButtonControlla_F7_actionPerformed(e);
		}
	}

	class UIG30J1RulDialog_iButtonWizard_F4_actionAdapter extends AbstractAction {
		private static final long serialVersionUID = 1L;
		UIG30J1RulDialog adaptee;

		UIG30J1RulDialog_iButtonWizard_F4_actionAdapter(UIG30J1RulDialog adaptee) {
			this.adaptee = adaptee;
		}
		public void actionPerformed(ActionEvent e) {
			adaptee.jButtonWizard_actionPerformed(e);
		}
	}

	/**
	 * Forwards to iButtonDebug_actionPerformed, which toggles the message area.
	 */
	class UIG30J1RulDialog_iButtonDebug_actionAdapter extends AbstractAction {
		private static final long serialVersionUID = 1L;
		UIG30J1RulDialog adaptee;

		UIG30J1RulDialog_iButtonDebug_actionAdapter(UIG30J1RulDialog adaptee) {
			this.adaptee = adaptee;
		}
		public void actionPerformed(ActionEvent e) {
			adaptee.iButtonDebug_actionPerformed(e);
		}
	}
}
