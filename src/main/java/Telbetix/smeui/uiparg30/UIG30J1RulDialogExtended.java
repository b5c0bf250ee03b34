package Telbetix.smeui.uiparg30;

import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SwingWorker;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UIAbstractAction;
import Telbetix.smeui.uicommand.UILoocUpDialogExtended;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.CustomActionKeyFunction;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.FunctionKeyObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiobjectfield.UIObjectSelector;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Editor delle regole J1. La regola viene verificata con il servizio
 * SERVIZIO / "RUL.VER"; il setup del componente e dei pulsanti viene letto
 * con SERVIZIO / "RUL.FUN".
 */
public class UIG30J1RulDialogExtended extends UILoocUpDialogExtended {
    private static final long serialVersionUID = -4867379885105369023L;

    public static final String SERVIZIO = EncodingManager.filterForbiddenChars("B\u00a3SER_17");

    public static final String VERIFICA = "RUL.VER";

    private static final String LEGGI_SETUP = "RUL.FUN";

    String iConfiguration = null;

    Element iKey = null;

    Document iXmlCfg = null;

    private Window iContainer = null;

    String iXmlFormStruct = null;

    JPanel iPanelMain = new JPanel();

    JPanel iPanelObject = new JPanel();

    GridBagLayout gridBagLayoutMain = new GridBagLayout();

    JComboBox iComboRule = new JComboBox();

    JLabel iLabelMsg = new JLabel();

    JLabel iLabelDbgMsg = new JLabel();

    JTextArea iRuleArea = new JTextArea();

    JScrollPane iScrollMsgArea;

    JScrollPane iScrollRuleArea;

    JTextArea iDebugArea = new JTextArea();

    JComboBox iComboMsg = new JComboBox();

    FlowLayout flowLayout1 = new FlowLayout();

    JLabel iLabelRisCompil = new JLabel();

    private GuiEventListener iGuiEventListener = null;

    private boolean iScrollMsgAreaVisible = false;

    boolean iCompileOk = false;

    private String iRuleType;

    /** mantiene la function associata al pulsante F4 (il wizard) */
    private String iFunWizard;

    /** mantiene la function di Controllo */
    private String iFunControl;

    /** mantiene la function di F10 */
    private String iFunF10;

    /** mantiene la scritta della F10 (da popup) */
    private String iF10Desc;

    /** mantiene la scritta del pulsante F4 (da popup) */
    private String iTextBtnF4;

    /**
     * Costruttore.
     *
     * @param aDialog      Dialog
     * @param aRuleType    personalizzatzione interfaccia (tipo di regola)
     * @param aConfiguration regola editata da eseguire
     * @param aXmlCfg        Document
     * @param aKey           chiave regola
     * @param aGuiEventListener evento di gui
     */
    public UIG30J1RulDialogExtended(Dialog aDialog, String aRuleType, String aConfiguration, Document aXmlCfg, Element aKey, GuiEventListener aGuiEventListener) {
        super(aDialog, true);

        iRuleType = aRuleType;
        iConfiguration = aConfiguration;
        iKey = aKey;
        iXmlCfg = aXmlCfg;
        iContainer = aDialog;
        // When the parent dialog is a UIObjectSelector, its parent listener is used and the
        // aGuiEventListener argument is ignored.
        if (iContainer instanceof UIObjectSelector) {
            iGuiEventListener = ((UIObjectSelector) iContainer).getParentGuiEventListener();
        } else {
            iGuiEventListener = aGuiEventListener;
        }
        if (iGuiEventListener == null) {
            // vediamo se riesco a tirare su la funzione globale di invocazione
            // della
            // gestione eventi...
            iGuiEventListener = MainGuiFrame.getFramePrincipale();
        }
        init();
    }

    /**
     * Costruttore.
     *
     * @param aFrame       Frame
     * @param aRuleType    personalizzatzione interfaccia (tipo di regola)
     * @param aConfiguration regola editata da eseguire
     * @param aXmlCfg        Document
     * @param aKey           chiave regola
     * @param aGuiEventListener evento di gui
     */
    public UIG30J1RulDialogExtended(Frame aFrame, String aRuleType, String aConfiguration, Document aXmlCfg, Element aKey, GuiEventListener aGuiEventListener) {
        super(aFrame, true);
        iRuleType = aRuleType;
        setTitle("Editor regole");
        iConfiguration = aConfiguration;
        iKey = aKey;
        iXmlCfg = aXmlCfg;
        iGuiEventListener = aGuiEventListener;
        if (iGuiEventListener == null) {
            // vediamo se riesco a tirare su la funzione globale di invocazione
            // della
            // gestione eventi...
            iGuiEventListener = MainGuiFrame.getFramePrincipale();
        }
        iContainer = aFrame;
        init();
    }

    /**
     * Inizializza i campi.
     */
    private void init() {

        // costruisce la stringa che indica la funzione di controllo
        iFunControl = "F(TRE;" + SERVIZIO + ";" + VERIFICA + ") 1(J1;" + iRuleType + ";)";

        String vFunPopup = "F(TRE;" + SERVIZIO + ";" + LEGGI_SETUP + ") 1(J1;" + iRuleType + ";)";

        // The setup is read synchronously during construction, before the dialog is built, so the
        // title and key bindings are known when jbInit runs.
        UIFunctionDecoder vFunDec = new UIFunctionDecoder(vFunPopup);
        String vXml = UIXmlProvider.readXml(vFunDec.getFunInput());
        // ---- Aggiungo personalizzazioni pulsanti ----
        Document vSetupDoc = null;
        try {
            vSetupDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml, true);
        } catch (Exception exc) {
            LogManager.error(LogManager.LOGGER.G30, exc);
        }

        // An explicit configuration wins over the XML one. With neither, the XML DATI text is
        // used, or the editor starts empty.
        if (iConfiguration == null && iXmlCfg != null) {
            // copio la vera regola dal campo giusto
            Element vDATI = (Element) iXmlCfg.selectSingleNode("/*/Risposte/DATI");

            if (vDATI != null) {
                // c'è l'elemento DATI, quindi c'è il rul di input
                iConfiguration = vDATI.getText();
            } else {
                // qui non ho valori iniziali da mostrare
                iConfiguration = "";
            }
        }
        // The rule is unescaped from its XML attribute form before it is shown. This also applies
        // to a rule passed in directly.
        iConfiguration = UIXmlUtilities.xmlAttributeToString(iConfiguration);
        iDebugArea.setText("");
        iDebugArea.append("Configurazione iniziale:" + iConfiguration);

        iDebugArea.append("\nFunzione di controllo:" + iFunControl);
        iDebugArea.append("\nLettura setup componente e pulsanti con funzione:" + vFunPopup);
        iDebugArea.append("\nRestituito:\n");
        iDebugArea.append(vXml);

        iComboMsg.setModel(new DefaultComboBoxModel());
        iDebugArea.setEditable(false);
        iDebugArea.setLineWrap(true);
        iDebugArea.setWrapStyleWord(true);

        iRuleArea.setText(iConfiguration);
        iRuleArea.setLineWrap(true);
        iRuleArea.setWrapStyleWord(true);

        if (vSetupDoc != null) {
            String vTitle = "Editor regole";
            Element vSetup = (Element) vSetupDoc.selectSingleNode("/*/Setup/Program");
            if (vSetup != null) {
                // controllo se deve cmbiare il titolo
                vTitle = vSetup.attributeValue("Title", "Editor regole");
                if (StringUtility.isEmpty(vTitle)) {
                    vTitle = "Editor regole";

                }

            }
            // The title is reset only when a setup document exists. The Dialog constructor sets no
            // title of its own.
            setTitle(vTitle);

            // ora cerco i pulsanti non fissi...
            String vXPath = "/*/UIPopup/Oggetto[@Tipo='J1' and @Parametro='KEY' and @Codice!='*F04' and @Codice!='*F03' and @Codice!='*F06' and @Codice!='*F07' and @Codice!='*F10' and @Codice!='*ENTER']";

            // questi pulsanti sono vietati
            String vXPathNonAmmessi = "/*/UIPopup/Oggetto[@Tipo='J1' and @Parametro='KEY' and ( @Codice='*F03' or @Codice='*F06' or @Codice='*F07' or @Codice='*ENTER')]";

            // The forbidden entries are only reported and then removed from the result list; the
            // XPath above already keeps them out of the buttons that are added.
            List vBtnListNonAmmessi = vSetupDoc.selectNodes(vXPathNonAmmessi);
            if (!vBtnListNonAmmessi.isEmpty()) {
                LogManager.error(LogManager.LOGGER.G30, "Non \u00e8 possibile cambiare la funzione dei pulsanti ENTER, F03, F06 e F07. Controlla l'XML restituito dalla funzione: " + vFunPopup);
                ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"), LangManager.getMessage("MSG.0356", vFunPopup));
                for (int i = vBtnListNonAmmessi.size() - 1; i >= 0; i--) {
                    vBtnListNonAmmessi.remove(i);
                }
            }

            List vBtnList = vSetupDoc.selectNodes(vXPath);
            addButtonList(vBtnList, iGuiEventListener);

            // Prendo la funzione per il pulsante F4
            vXPath = "/*/UIPopup/Oggetto[@Tipo='J1' and @Parametro='KEY' and @Codice='*F04']";
            Element vBtnF4 = (Element) vSetupDoc.selectSingleNode(vXPath);

            if (vBtnF4 != null) {
                // rendo accessibile la funzione da eseguire
                iFunWizard = vBtnF4.attributeValue("Exec");

                // rendo visibile la label del pulsante F4
                iTextBtnF4 = vBtnF4.attributeValue("Testo");
                // An F4 entry with no Testo gets the default localized label. The key is bound in
                // jbInit only when Exec is not empty.
                if (StringUtility.isEmpty(iTextBtnF4)) {
                    iTextBtnF4 = "F4=" + LangManager.getMessage("LAB.0290");

                }
            }
            if (StringUtility.isEmpty(iFunWizard)) {
            }

            // Prendo la funzione per il pulsante F10
            vXPath = "/*/UIPopup/Oggetto[@Tipo='J1' and @Parametro='KEY' and @Codice='*F10']";
            Element vBtnF10 = (Element) vSetupDoc.selectSingleNode(vXPath);

            if (vBtnF10 != null) {
                // rendo accessibile la funzione da eseguire
                iFunF10 = vBtnF10.attributeValue("Exec");

                // rendo visibile la label del pulsante F10
                iF10Desc = vBtnF10.attributeValue("Testo");
                // Without Testo, the F10 label falls back to "F10". The key is bound below only
                // when Exec is not empty.
                if (StringUtility.isEmpty(iF10Desc)) {
                    iF10Desc = "F10";

                }
            }
        }
        // Ctrl+F5 mostra/nasconde l'area di debug
        KeyStroke vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.CTRL_DOWN_MASK, true);
        UIAbstractAction vAction = new UIAbstractAction(getModulePanel()) {
            private static final long serialVersionUID = 1L;

            public void performLoocupAction() {
                iButtonDebug_actionPerformed();
            }
        };

        addCustomAction(vStroke, null, vAction);

        if (StringUtility.isNotEmpty(iFunF10)) {
            // attivo il tasto F10 per richiedere l'esecuzione della funzione
            vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, false);
            FunctionKeyObject vFunKey = new FunctionKeyObject(vStroke, iF10Desc);

            vAction = new UIAbstractAction(getModulePanel()) {
                private static final long serialVersionUID = 1L;

                public void performLoocupAction() {
                    f10_actionPerformed();
                }
            };

            addCustomAction(vStroke, vFunKey, vAction);
        }

        try {
            jbInit();
        } catch (Exception e) {
            LogManager.error(LogManager.LOGGER.G30, e);
        }

        // The fixed 800x350 size overrides the packed size. It matches the size that the debug
        // toggle restores.
        pack();
        this.setSize(800, 350);

        // posiziona la finestra rispetto all'ultima apertura
        Point vPrevPos = getLastOpenedTopLeftCorner();
        // Positioning depends on the last opened position, which is read before the dialog status
        // is registered.
        FrameUtilites.apriSpostataInBassoADestra(this, vPrevPos);

        setDialogStatus(this);

        // init ends by showing the modal dialog, so the constructor returns only after the dialog
        // is closed.
        show();
    }

    /**
     * Gestisce la visibilità della finestra.
     *
     * @param visible true per mostrare la finestra
     */
    public void setVisible(boolean visible) {
        // Every visibility change, including hiding, unregisters the dialog status first.
        removeDialogStatus();

        super.setVisible(visible);
    }

    /**
     * Inizializza i componenti grafici e i tasti funzione.
     *
     * @throws Exception eccezione
     */
    private void jbInit() throws Exception
    {
        getCenterPanel().setLayout(gridBagLayoutMain);
        iLabelMsg.setForeground(Color.red);
        iLabelMsg.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        iLabelMsg.setText(LangManager.getMessage("LAB.0074") + ": ");

        iLabelDbgMsg.setForeground(Color.red);
        iLabelDbgMsg.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        iLabelDbgMsg.setText(LangManager.getMessage("LAB.0310") + ": ");

        iRuleArea.setEditable(true);
        Dimension screenSize = FrameUtilites.getScreenSize();
        Dimension workArea = FrameUtilites.getWorkAreaSize();
        // On screens or work areas up to 1024 pixels wide, the area keeps no fixed character
        // grid; its scroll pane sets the visible size, and the area grows with the text.
        if (Math.min(screenSize.getWidth(), workArea.getWidth()) > 1024) {
            iRuleArea.setColumns(128);
            iRuleArea.setRows(15);
        }
        iRuleArea.setLineWrap(true);
        iRuleArea.setWrapStyleWord(true);

        iLabelRisCompil.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        iLabelRisCompil.setForeground(Color.blue);
        iLabelRisCompil.setText(LangManager.getMessage("LAB.0066"));

        KeyStroke vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, false);

        FunctionKeyObject vFunKey = new FunctionKeyObject(vStroke, iTextBtnF4);

        if (StringUtility.isNotEmpty(iFunWizard)) {
            // The F4 action is registered only when the setup supplied an Exec function. Otherwise
            // F4 has no handler, even though a key object is built.
            addCustomAction(vStroke, vFunKey, new UIAbstractAction((AbstractModulePanel) getCenterPanel()) {
                private static final long serialVersionUID = 1L;

                public void performLoocupAction() {
                    // Attiva lo swingworker che eseguirà la funzione
                    SwingWorker vWorker = new SwingWorker() {
                        public Object construct() {
                            wizard();
                            return null;
                        }
                    };
                    // parte lo swingworker per l'azione del wizard
                    vWorker.start();
                }
            });
        }

        vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, false);
        vFunKey = new FunctionKeyObject(vStroke, "F6=" + LangManager.getMessage("LAB.0345"));

        addCustomAction(vStroke, vFunKey, new UIG30J1RulDialog_iButtonConferma_F6_actionAdapter(this));

        vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0, false);
        vFunKey = new FunctionKeyObject(vStroke, "F7=" + LangManager.getMessage("LAB.0346"));

        addCustomAction(vStroke, vFunKey, new UIAbstractAction((AbstractModulePanel) getCenterPanel()) {
            private static final long serialVersionUID = 1L;

            public void performLoocupAction() {
                f7_actionPerformed_Controlla();
            }
        });

        vStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, false);
        vFunKey = new FunctionKeyObject(vStroke, "F8=" + LangManager.getMessage("LAB.0348"));
        addCustomAction(vStroke, vFunKey, new UIG30J1RulDialog_iButtonForzatura_F8_actionAdapter(this));

        iScrollMsgArea = new JScrollPane(iDebugArea);
        iScrollRuleArea = new JScrollPane(iRuleArea);
        // Aggiungiamo i componenti grafici definiti singolarmente.
        addGraphicalComponent();
    }

    /**
     * Appende i componenti.
     */
    void addGraphicalComponent() {
        // This replaces the layout set at the start of jbInit. The area sizes below override the
        // values set earlier.
        getCenterPanel().setLayout(new GridBagLayout());
        getCenterPanel().add(iScrollRuleArea, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        getCenterPanel().add(iLabelMsg, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        getCenterPanel().add(iComboMsg, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        getCenterPanel().add(iLabelDbgMsg, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        getCenterPanel().add(iScrollMsgArea, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // The debug label and area start hidden. Ctrl+F5 toggles both together with the window
        // height.
        iLabelDbgMsg.setVisible(iScrollMsgAreaVisible);
        iScrollRuleArea.getViewport().add(iRuleArea);
        iScrollRuleArea.setPreferredSize(new Dimension(750, 250));
        iScrollMsgArea.setVisible(iScrollMsgAreaVisible);
        iScrollMsgArea.getViewport().add(iDebugArea);
        iScrollMsgArea.setPreferredSize(new Dimension(750, 150));
    }

    /**
     * Rimuove i componenti.
     */
    void removeGraphicalComponent() {
        getCenterPanel().remove(iComboRule);
        getCenterPanel().remove(iScrollRuleArea);
        getCenterPanel().remove(iScrollMsgArea);
        iScrollMsgArea.getViewport().remove(iDebugArea);
    }

    /**
     * Gestisce l'azione sul pulsante F8: conferma la regola corrente senza
     * controllarla.
     */
    public void functionF8Performed() {
        // F8 forces acceptance: iCompileOk is set without calling the verification service.
        iCompileOk = true;

        String vRegola = iRuleArea.getText();
        // Guarantees that a forced confirm returns an empty string rather than null; null is the
        // result only for cancel.
        if (vRegola == null) {
            vRegola = "";
        }

        iResult = vRegola;
        setVisible(false);
    }

    /**
     * Controlla la validità del rul.
     */
    public void f7_actionPerformed_Controlla() {
        // Attiva lo swingworker che eseguirà la funzione
        SwingWorker vWorker = new SwingWorker() {
            public Object construct() {
                // forza la notifica di compilazione iniziale
                iLabelRisCompil.setText(LangManager.getMessage("LAB.0070"));
                String vRegola = iRuleArea.getText();
                // A rule containing '?' is sent to the wizard instead of the verification service,
                // so it is never checked in that state.
                if (StringUtility.contains(vRegola, "?")) {
                    wizard();
                } else {
                    controlla(vRegola);
                }
                return null;
            }
        };
        // parte lo swingworker per l'azione di controllo
        vWorker.start();
    }

    /**
     * Mostra o nasconde l'area di debug.
     */
    void iButtonDebug_actionPerformed() {
        // accende o spegne il pannello
        iScrollMsgAreaVisible = !iScrollMsgAreaVisible;
        if (iScrollMsgAreaVisible) {
            // The height grows from 350 to 550 to make room for the 150-pixel debug area.
            setSize(800, 550);
        } else {
            setSize(800, 350);
        }

        iScrollMsgArea.setVisible(iScrollMsgAreaVisible);
        iLabelDbgMsg.setVisible(iScrollMsgAreaVisible);

        invalidate();
        repaint();
        FrameUtilites.centraFinestra(this);
    }

    /**
     * jButtonTraduci_actionPerformed
     *
     * @param e
     *            ActionEvent
     */
    void jButtonTraduci_actionPerformed(ActionEvent e) {
        // forza la notifica di compilazione iniziale
        iLabelRisCompil.setText(LangManager.getMessage("LAB.0071"));
        traduci();
    }

    /**
     * jButtonDelete_actionPerformed
     *
     * @param e
     *            ActionEvent
     */
    void jButtonDelete_actionPerformed(ActionEvent e) {
        iRuleArea.setText("");

    }

    /**
     * Gestisce l'azione sul pulsante Abbandona senza restituire una regola.
     *
     * @param e
     *            ActionEvent
     */
    void jButtonCancel_actionPerformed(ActionEvent e) {
        // A null result is how callers tell "abandoned" apart from an empty rule.
        iResult = null;
        setVisible(false);
    }

    /**
     * Ritorna la regola.
     *
     * @return String
     */
    public String getResult() {
        return iResult;
    }

    /**
     * Controlla la regola con la funzione di verifica e riporta nell'editor
     * la regola restituita.
     *
     * @param aRegola
     *            La regola da controllare
     * @return iCompileOk
     */
    private boolean controlla(String aRegola) {
        // resetta l'interruttore della compilazione corretta
        iCompileOk = false;
        // pulisce l'area dei messaggi
        iComboMsg.removeAllItems();
        // azzero il risultato...
        String vControlResult = "";

        UIFunctionDecoder vFunDec = new UIFunctionDecoder(iFunControl);
        UIFunInputStructure vFunInput = vFunDec.getFunInput();

        boolean vEseguiControllo = false;
        do {
            // posizione del primo carattere '!' o '?'
            int vPosSearch = -1;
            // The position of the first '!' or '?' is computed here (-1 when neither appears) but
            // is not used further in this loop body.
            int vPosA = aRegola.indexOf('!');
            int vPosB = aRegola.indexOf('?');
            if ((vPosA >= 0) && (vPosB < 0)) {
                vPosSearch = vPosA;
            } else if ((vPosA < 0) && (vPosB >= 0)) {
                vPosSearch = vPosB;
            } else if ((vPosA > vPosB) && (vPosB >= 0)) {
                vPosSearch = vPosB;
            } else if ((vPosB > vPosA) && (vPosA >= 0)) {
                vPosSearch = vPosA;
            }

            // The rule is wrapped in a CDATA section, so the service receives it verbatim; a rule
            // text containing "]]>" would end the section early and produce malformed input.
            String vInput = "<Rul><![CDATA[" + aRegola + "]]></Rul>";
            vFunInput.setInput(vInput);
            iDebugArea.append("\nControllo con funzione:" + vFunInput);
            iDebugArea.append("\ndella regola:" + aRegola);

            // The flag is reset on every pass and nothing sets it back to true, so the do/while
            // body runs exactly once.
            vEseguiControllo = false;

            if (MainApplication.DEBUG) {
                LogManager.info(UILoocUpRuntime.LOG_CODE, "richiesto: " + vFunInput);
                LogManager.info(UILoocUpRuntime.LOG_CODE, "restituito: " + vControlResult);
            }

            new UIXmlProvider();
            vControlResult = UIXmlProvider.readXml(vFunInput);
            iDebugArea.append("\nControllo: restituito" + vControlResult);

            Document vControl = UIXmlUtilities.buildDocumentFromXmlString(vControlResult, true);
            if (vControl == null) {
                iDebugArea.append("\nrestituito" + vControlResult);
            } else {
                Element vMsgs = vControl.getRootElement().element("Messaggi");
                if (vMsgs != null) {
                    Element vEsitoElem = vMsgs.element("Esito");
                    if (vEsitoElem != null) {
                        // prendo lo stato
                        String vStatoEsito = vEsitoElem.attributeValue("Stato", "");
                        List vMsgElemList = vMsgs.elements("Messaggio");
                        String vMsg = null;

                        if (vMsgElemList != null) {
                            if (vMsgs.element("Messaggio") != null) {
                                // adesso estraggo la lista dei messaggi
                                for (int i = 0; i < vMsgElemList.size(); i++) {
                                    Element vMsgElem = (Element) vMsgElemList.get(i);
                                    String vText = vMsgElem.attributeValue("Testo", "");

                                    iComboMsg.addItem(vText);
                                }
                                // Selecting index 0 is safe here because this branch is reached
                                // only when at least one Messaggio was added.
                                iComboMsg.setSelectedIndex(0);
                            }
                        }

                        // se ho stato OK
                        if ("OK".equalsIgnoreCase(vStatoEsito)) {
                            iCompileOk = true;
                            iDebugArea.append("\n\n****************   OK   *****************\n" + vControlResult);

                            if (vMsgs.element("Messaggio") == null) {
                                iDebugArea.append("\n" + LangManager.getMessage("MSG.0193"));
                                // The default message is inserted at index 0 only when the service
                                // returned no Messaggio, so it never pushes real messages down.
                                iComboMsg.insertItemAt(LangManager.getMessage("MSG.0193"), 0);
                                iComboMsg.setSelectedIndex(0);
                            }
                        } else if ("ERRORE".equals(vStatoEsito)) {
                            iCompileOk = false;
                            iDebugArea.append("\n\n*************** ERRORE ****************" + vControlResult);

                            if (vMsgs.element("Messaggio") == null) {
                                iDebugArea.append("\nGeneric error.");
                                iComboMsg.insertItemAt("Generic error.", 0);
                                iComboMsg.setSelectedIndex(0);
                            }
                        }
                    }
                } else {
                    // A response with no Messaggi element counts as a successful check.
                    iCompileOk = true;
                }
            }

            // reperisco la regola risultante
            Element vRuleElem = vControl != null ? vControl.getRootElement().element("Rul") : null;
            if (vRuleElem != null) {
                String vUpdatedRule = (String) vRuleElem.getData();
                // An empty or missing Rul text from the service keeps the submitted rule instead
                // of clearing the editor.
                if (StringUtility.isNotEmpty(vUpdatedRule)) {
                    aRegola = vUpdatedRule;
                }
            }
            // The editor always shows the rule after the check, rewritten by the service when it
            // returned a non-empty Rul.
            iRuleArea.setText(aRegola);
        } while (vEseguiControllo);

        return iCompileOk;
    }

    /**
     * build.
     */
    public void build() {

        String vResult = "";

        iRuleArea.setText(vResult);
    }

    /**
     * wizard.
     *
     */
    private void wizard() {

        if (StringUtility.isNotEmptyString(iFunWizard)) {

            // ricavo la regola corrente con il formato necessario per
            // andare nel wizard
            String vRegola = "<Rul><![CDATA[" + iRuleArea.getText() + "]]></Rul>";
            UIFunctionDecoder vFunDec = new UIFunctionDecoder(iFunWizard);
            UIFunInputStructure vFun = vFunDec.getFunInput();
            vFun.setInput(vRegola);

            String vXml = UIXmlProvider.readXml(vFun);
            iDebugArea.append("\nFunzione eseguita: " + iFunWizard + "\nRisposta wizard:\n" + vXml);

            if (vXml != null) {
                Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml, true);
                if (vDoc != null) {
                    Element vDom = (Element) vDoc.selectSingleNode("/*/Risposte/Risposta[@Dom='PAR']");
                    if (vDom != null) {
                        String vRule = vDom.attributeValue("Ris");
                        // A null Ris, or a Ris equal to *NONE ignoring case and surrounding
                        // spaces, leaves the editor unchanged.
                        if (!(vRule == null || "*NONE".equalsIgnoreCase(vRule.trim()))) {
                            iRuleArea.setText(vRule);
                        }
                    }
                }
            }
        } else {
            iDebugArea.append("\nFunzione di wizard non definita. Verifica voci popup");
        }
    }

    /**
     * f10_actionPerformed.
     *
     */
    public void f10_actionPerformed() {

        // Attiva lo swingworker che eseguirà la funzione
        final SwingWorker vWorker = new SwingWorker() {
            public Object construct() {

                // This is checked again inside the worker, although F10 is bound only when iFunF10
                // is not empty.
                if (!(StringUtility.isEmptyString(iFunF10))) {

                    // ricavo la regola corrente con il formato necessario per
                    // andare nella F10
                    String vRegola = "<Rul><![CDATA[" + iRuleArea.getText() + "]]></Rul>";

                    UIFunctionDecoder vFunDec = new UIFunctionDecoder(iFunF10);
                    UIFunInputStructure vFun = vFunDec.getFunInput();
                    vFun.setInput(vRegola);

                    String vXml = UIXmlProvider.readXml(vFun);

                    iDebugArea.append("\nFunzione eseguita: " + iFunF10 + "\nRisposta wizard:\n" + vXml);

                    if (vXml != null) {
                        Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml, true);
                        if (vDoc != null) {
                            Element vDom = (Element) vDoc.selectSingleNode("/*/Risposte/Risposta[@Dom='PAR']");
                            if (vDom != null) {
                                String vRule = vDom.attributeValue("Ris");
                                // Same reply handling as wizard: the Ris of Risposta Dom='PAR'
                                // replaces the rule unless it is missing or *NONE.
                                if (!(vRule == null || "*NONE".equalsIgnoreCase(vRule.trim()))) {
                                    iRuleArea.setText(vRule);
                                }
                            }
                        }
                    }
                } else {
                    iDebugArea.append("\nFunzione di F10 non definita. Verifica voci popup");
                }
                return null;
            }
        };
        // Parte lo swingworker per l'azione
        vWorker.start();

    }

    /**
     * traduci.
     *
     * @return boolean
     */
    public boolean traduci() {
        iDebugArea.setForeground(new Color(0, 184, 0));
        return true;
    }

    // Di prova
    public static void main(String[] arg) {
        JFrame p = new JFrame();
        UIG30J1RulDialogExtended vdlg = new UIG30J1RulDialogExtended(p, "RUL", null, null, null, null);
        vdlg.setSize(400, 500);
        vdlg.show();
    }

    /**
     * Bound to F6 through the adapter below; the event argument is not used, so it is called with
     * null.
     */
    public void actionOK(ActionEvent evt) {
        // iResult takes the editor text before the check. When the check passes, iResult takes
        // the rule shown in the editor, as rewritten by the service.
        iResult = new String();
        iResult = iRuleArea.getText();

        // Attiva lo swingworker che eseguirà la funzione
        final SwingWorker vWorker = new SwingWorker() {
            public Object construct() {
                // Same branching as F7. The dialog closes only when the check sets iCompileOk; the
                // wizard path never closes it.
                if (StringUtility.contains(iResult, "?")) {
                    wizard();
                } else {
                    controlla(iResult);

                    if (iCompileOk) {
                        iResult = iRuleArea.getText();
                        setVisible(false);
                    }
                }
                return null;
            }
        };
        // parte lo swingworker per l'azione di controllo
        vWorker.start();
    }

    /**
     * Any completed GUI event overwrites the whole rule text with its response, including a null
     * response.
     */
    public void onFinishedGuiEvent(GenericGuiEvent finishedEvent, String response) {
        // scrivo nella rul il risultato
        iRuleArea.setText(response);

        iDebugArea.append("\nTerminato evento: " + finishedEvent + ".\nRestituito: " + response);
    }

    class UIG30J1RulDialog_iButtonConferma_F6_actionAdapter extends UIAbstractAction {
        private static final long serialVersionUID = 1L;

        UIG30J1RulDialogExtended adaptee;

        UIG30J1RulDialog_iButtonConferma_F6_actionAdapter(UIG30J1RulDialogExtended adaptee) {
            super((AbstractModulePanel) adaptee.getCenterPanel());
            this.adaptee = adaptee;
        }

        public void performLoocupAction() {
            adaptee.actionOK(null);
        }
    }

    class UIG30J1RulDialog_iButtonForzatura_F8_actionAdapter extends UIAbstractAction {
        private static final long serialVersionUID = 1L;

        UIG30J1RulDialogExtended adaptee;

        UIG30J1RulDialog_iButtonForzatura_F8_actionAdapter(UIG30J1RulDialogExtended adaptee) {
            super((AbstractModulePanel) adaptee.getCenterPanel());
            this.adaptee = adaptee;
        }

        public void performLoocupAction() {
            adaptee.functionF8Performed();
        }
    }

    public ArrayList<CustomActionKeyFunction> getAddedCustomActionList() {
        return iAddedCustomActionList;
    }

    /**
     * Definisce i tasti funzionali abilitati e le relative esecuzioni: può essere
     * reimplementata dalle classi che estendono questa classe base per abilitare i
     * tasti funzionali desiderati.
     *
     * @return una hash table di key code -> boolean dove il boolean indica se il
     *         tasto in questione attiva il submit o no (F12 sta a true, F10
     *         sta a false, per esempio)
     */
    public Hashtable<FunctionKeyObject, Boolean> getAddedFixFunctionActivationHash() {

        Hashtable<FunctionKeyObject, Boolean> vFunctionMap = new Hashtable<FunctionKeyObject, Boolean>();

        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F01_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F02_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F04_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F05_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F06_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F07_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F08_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F09_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F10_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F11_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F13_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F14_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F15_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F16_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F17_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F18_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F19_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F20_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F21_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F22_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F23_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F24_KEY, ""), Boolean.FALSE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.CTRL_KEY, ""), Boolean.FALSE);

        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F03_KEY, LangManager.getMessage("LAB.0010")), Boolean.TRUE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.F12_KEY, LangManager.getMessage("LAB.0015")), Boolean.TRUE);
        vFunctionMap.put(new FunctionKeyObject(AbstractModulePanel.ENTER_KEY, ""), Boolean.TRUE);

        return (vFunctionMap);

    }

    /**
     * Notifies the current preview text to the loocup.
     *
     * @param aText
     *            The current preview text.
     */
    public void notifyFunctionPreviewText(String aText) {
    }

    /**
     * This method calls the gui event listener.
     *
     * @param aEvent
     *            The gui event.
     */
    public void guiActionRequested(GenericGuiEvent aEvent) {
        // Events are forwarded only when a listener was found. The constructors fall back to the
        // main frame when none is given.
        if (iGuiEventListener != null) {
            iGuiEventListener.guiActionRequested(aEvent);
        }
    }

    /**
     * Controlla se è consentita la visualizzazione di questa finestra.
     */
    public void onLoad() {
        // chiude la finestra se i messaggi sono disabilitati e la sessione del
        // client non è quella di default
        if (MainApplication.isMessagesDisabled() && !SessionManager.getInstance().getDefaultSessionID().equalsIgnoreCase(MainGuiFrame.getClientSessionID())) {
            onAutoClose();
        }
    }
}
