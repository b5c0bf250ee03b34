package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.GridBagUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeui.uipopupmenu.UIPopupMenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.dom4j.Element;

/**
 *
 * !Sintesi Interfaccia Grafica domanda di tipo 'Selezione a scelta'
 *
 * !Descrizione<p> Interfaccia grafica utilizzata per presentare ed acquisire i
 * valori inerenti la domanda di tipo 'Selezione a scelta' Viene costruita una
 * lista di 'CheckBoxes' dove l'utente pupo' selezionare una o piu' voci.
 */

public class UICheckQuestionGUI extends UIAbstractQuestionGUI {

    protected static final int NR_ROW = 5;

    /** componente grafico che contiene le checkBoxes. */
    protected Vector<JCheckBox> iCheckList = new Vector<JCheckBox>();

    /** componente grafico che contiene l 'icona del LookUp. */
    protected JLabel iIconLabel = null;

    /** pannello che contiene le checkBoxes. */
    protected JPanel iPanelCheck = null;

    protected boolean iIsInSingleCfgQst = false;

    protected int iBaseCheckWidth = -1;

    boolean iPutCheckInColumns = false;

    // Background for deselected elements.
    private Color iBGDeselected = null;

    FocusEvent iFocusEvent = null;

    FocusEvent iFocusEvent2 = null;

    private int iColumnCount = 1;

    public UICheckQuestionGUI(UIQuestionPanel aQuestionPanel, UIQuestionObject aQuestionObj) {

        this(aQuestionPanel, aQuestionObj, 202, false);

    }

    /**
     * Costruttore
     */
    public UICheckQuestionGUI(UIQuestionPanel aQuestionPanel, UIQuestionObject aQuestionObj, int aBaseWidth,
            boolean aIsInSingleCfgQst) {

        super(aQuestionPanel, aQuestionObj);

        iPanelBorder = new JPanel(new BorderLayout());
        iPanelBorder.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        iPanelCheck = new JPanel(true);
        // get the list of the values to be displayed
        List vValueList = getQuestionObj().getValueList();
        // verifica dimensionamento del check
        char vCosaEmettere = iQuestionObj.getCosaEmettere();
        // caso utilizzato da questionario, visualizza una colonna, in base alla setup fatta
        // per la selezione multipla
        iColumnCount = 1;

        // controllo dimensionamento
        int vMaxLength = iQuestionObj.getChooseMaxLabelLength();
        // necessita di sapere se chiamata nell'ambito di configurazione
        iIsInSingleCfgQst = aIsInSingleCfgQst;

        int vCheckHeight = 25;
        // Chiamata da finestra
        if (iQuestionObj.iRuntime.iIsCalledFromDialog && iIsInSingleCfgQst == false) {
            // se il numero di elementi presenti nella check e' superiore dell'altezza base
            // della check quetion (5 righe) il check si sdoppia su due colonne
            if (vMaxLength <= 20 && vValueList.size() >= 4) {
                iColumnCount = 2;
                iPutCheckInColumns = true;

            } else {
                iColumnCount = 1;
            }

            // Se non chiamato da configurazione, il numero di colonne
            // dipende dal tipo di compilazione
        } else if (!iIsInSingleCfgQst) {

            switch (iQuestionObj.getTipoCompilazione()) {
            case '2':
                iColumnCount = 2;
                iPutCheckInColumns = true;
                break;
            case '3':
                iColumnCount = 3;
                iPutCheckInColumns = true;
                break;
            case '4':
                iColumnCount = 4;
                iPutCheckInColumns = true;
                break;
            case 'Z':

                int vQuestionPanelWidth = aQuestionPanel.getWidth();
                // A panel that has not been laid out yet reports width 0, so the screen width less
                // 300 is used as an estimate instead. Without it the division below would always
                // yield 0 columns.
                if (vQuestionPanelWidth == 0) {
                    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                    vQuestionPanelWidth = dim.width - 300;
                }

                // Integer division gives as many columns as fit, each column estimated at 6.7
                // pixels per label character plus 50 for the box and padding. Example: a
                // 1000-pixel panel with 20-character labels gives 1000 / (134 + 50) = 5 columns.
                iColumnCount = vQuestionPanelWidth / (int) (vMaxLength * 6.7 + 50);
                // almeno una colonna, anche se le etichette sono piu' larghe del pannello
                if (iColumnCount < 1) {
                    iColumnCount = 1;
                }
                iPutCheckInColumns = true;
                break;
            default:

            }
        }

        // Verifica come si dovrebbe dimensionare
        if (iPutCheckInColumns) {

            iPanelCheck.setLayout(new GridBagLayout());
        } else {
            // A single column uses a GridLayout with one row per value, so every check gets the
            // same height.
            iPanelCheck.setLayout(new GridLayout(vValueList.size(), 1));
        }

        Border vBorder = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(134, 134, 134));
        iPanelCheck.setBorder(vBorder);

        // Preferred 202
        int vWidth = aBaseWidth;

        boolean vIsPosDefined = iQuestionObj.iRuntime.isPosFieldsDefined();
        if (vIsPosDefined) {
            int vQstIndex = iQuestionObj.getQstVisibleIndex();
            int vDecExt = iQuestionObj.iRuntime.getQstDecExt(vQstIndex);
            int vInpExt = iQuestionObj.iRuntime.getQstInputExt(vQstIndex);
            // With positioned fields, the width comes from the input length at 5 pixels per
            // character, plus 4 per character for the decode length and 2 separators. Example:
            // input 10 and decode 20 give 40 + 50 + 88 = 178.
            vWidth = 40 + vInpExt * 5;

            vCosaEmettere = 'D';

            if (vDecExt > 0) {
                vWidth += (vDecExt + 2) * 4;
                vCosaEmettere = ' ';
            }
        } else {// Non siamo in UIDTEsecuteRuntime
            if (iQuestionObj.iRuntime.iIsCalledFromDialog || iIsInSingleCfgQst) {
                // ... le dimensioni della checkBox nel questionario possono intanto essere determinate dalla numerosita' dei valori e
                // dalla lunghezza stringa piu' lunga fra tutte le risposte possibili
                // Nel caso si utilizzi lo standard il testo e' piu' lungo
                vWidth = ((80 + (int) (vMaxLength * 6.3)) * iColumnCount);

            } else {
                vCosaEmettere = iQuestionObj.getCosaEmettere();
                // The standard text shows code and description, so it needs a fixed wider base
                // before being multiplied by the compilation type below.
                if (vCosaEmettere == ' ')
                    vWidth = 280; // Testo standard
                // abbiamo deciso che solo in questo caso
                // il check si multiplica

                switch (iQuestionObj.getTipoCompilazione()) {
                case '2':
                    vWidth *= 2;
                    break;
                case '3':
                    vWidth *= 3;

                    break;
                case '4':
                    vWidth *= 4;
                    break;
                case 'Z':
                    // For 'Z', iColumnCount was already computed from the panel width in the
                    // earlier switch. Here it only scales the width.
                    vWidth *= iColumnCount;
                    break;
                default:
                    break;
                }
            }
        }

        int vPanelHeight = 0;
        int vRow = 0;
        int vCol = 0;
        for (int i = 0; i < vValueList.size(); i++) {
            Element vValue = (Element) vValueList.get(i);
            // get the value and the decoded value linked to the value to be displayed
            String vValueCode = vValue.attributeValue("Codice");
            String vValueDecode = vValue.attributeValue("Testo");

            // Analyze the way in which the value has to be displayed
            switch (iQuestionObj.getChooseTextType()) {
            case ' ':
                // The ' ' text type shows "code: text". 'C' shows only the code, and 'T' keeps the
                // "Testo" attribute unchanged.
                vValueDecode = vValueCode + ": " + vValueDecode;
                break;
            case 'C':
                // Solo codice
                vValueDecode = vValueCode;
                break;
            case 'T':
                // Solo testo
                break;
            default:
                break;
            }

            JCheckBox vCheck = null;
            vCheck = new JCheckBox(vValueDecode);
            vPanelHeight += vCheckHeight;

            // As the name of each CheckBox: we set the code of the question object
            vCheck.setName(aQuestionObj.getQuestionCode());
            // As the tooltip of each CheckBox, we set the description of the question object
            if (aQuestionObj.isMultipla()) {
                vCheck.setToolTipText(aQuestionObj.getQuestionCode() + ": " + LangManager.getMessage("MSG.0062")
                + " - " + aQuestionObj.getTipoParametroOggettoRisposta());
            } else {
                vCheck.setToolTipText(aQuestionObj.getQuestionCode() + ": " + LangManager.getMessage("MSG.0061")
                + " - " + aQuestionObj.getTipoParametroOggettoRisposta());
            }
            // The action command carries the value code. Selection, responses and focus matching
            // all identify a check by this code, not by its label.
            vCheck.setActionCommand(vValueCode);

            // associa action Listener alla CheckBox, che aggiorna le risposte
            // e, se la scelta non e' multipla, deseleziona le altre
            vCheck.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    JCheckBox vSourceCheck = (JCheckBox) evt.getSource();
                    String vValue = evt.getActionCommand();
                    if (vSourceCheck.isSelected()) {
                        if (DEBUG_GUI) {
                            LogManager.info(UILoocUpRuntime.LOG_CODE, "UiCheckQuestionGui --> setResponse di=" + vValue);
                        }
                        // If the check with the focus is selected, than the "checkWithFocus" will marked as selected.
                        // In this way, during the form panel refresh of the check questions, the next "checkWithFocus"
                        // wil be selected.
                        getQuestionPanel().getFormPanel().setCheckWithFocus(vValue);

                        // If this check doesn't allow multi choice, than
                        // we deselect the other checks.
                        if (iQuestionObj.isMultipla() != true) {
                            // In single-choice mode, every other selected check is cleared so that
                            // at most one stays selected. setSelected does not fire an
                            // ActionEvent, so this loop does not re-enter the listener.
                            for (int j = 0; j < iCheckList.size(); j++) {
                                JCheckBox vCheck = iCheckList.get(j);
                                if (!StringUtility.equals(vCheck.getActionCommand(), vValue) && vCheck.isSelected()) {
                                    vCheck.setSelected(false);
                                }
                            }
                        }
                        // The response is recorded after the other checks are cleared. The decode
                        // label is filled only in single-choice mode, because with several answers
                        // one decode would be misleading.
                        iQuestionObj.setResponseAt(null, null, vValue, "", -1);
                        // get the decoded label to be added to the question
                        if (iQuestionObj.isMultipla() != true) {
                            Element vResponse = iQuestionObj.getXmlResponse(vValue);
                            if (vResponse != null) {
                                getQuestionDecodeLabel().setText(vResponse.attributeValue("Dec", ""));
                            }
                        }

                    } else {
                        getQuestionDecodeLabel().setText("");

                        if (DEBUG_GUI) {
                            LogManager.info(UILoocUpRuntime.LOG_CODE, "UiCheckQuestionGui --> removeResponse di=" + vValue);

                        }
                        // The check which has been deselected is the one with the focus.
                        // In this way, during the form panel refresh of the check
                        // questions,
                        // this check will be selected.
                        getQuestionPanel().getFormPanel().setCheckWithFocus(vValue);
                        iQuestionObj.removeResponse(vValue);
                    }
                }
            });

            // Ask for event of type Focus
            vCheck.addFocusListener(this);

            // Aggiungo il comportamento da tenere sulla selezione di dati
            vCheck.addMouseListener(new CheckMouseAdapter(vCheck));

            // Aggiungo la checkBox
            iCheckList.addElement(vCheck);

            if (iPutCheckInColumns) {
                // The row advances on every multiple of iColumnCount, and vRow starts at 0 before
                // the loop, so the first row is 1 and vRow ends up equal to the number of rows
                // used. Example: 7 values in 3 columns fill rows 1..3, with the last row holding
                // one check.
                if (i % iColumnCount == 0) {
                    vRow++;
                    vCol = 0;
                } else {
                    vCol++;

                }

                JPanel vPanelSingleCheck = new JPanel(new BorderLayout());
                vPanelSingleCheck.add(vCheck, BorderLayout.CENTER);
                vPanelSingleCheck.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

                GridBagUtility.addGui(iPanelCheck, vPanelSingleCheck, vCol, vRow, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL,
                        GridBagConstraints.CENTER, new Insets(0, 0, 0, 2));

            } else {
                iPanelCheck.add(vCheck);
            }
        }

        // Aggiungo il pannello del check al pannello con il bordo
        iPanelBorder.add(iPanelCheck, BorderLayout.CENTER);

        // Inserisce nel pannello QuestionElement anche un'Icona a rappresentare il QUERY di questa domanda
        // in modo che la stessa possa essere 'attivata' cliccandoci sopra
        iPanelInputField = new JPanel(new GridBagLayout());

        String vTipo = aQuestionObj.getTipoOggettoRisposta();
        String vParametro = aQuestionObj.getParametroOggettoRisposta();
        Oggetto vOggetto = new Oggetto(vTipo, vParametro, "", "");
        iIconLabel = new JLabel();
        iIconLabel.setIcon(vOggetto.getImmagineAsIcon());
        String vToolTip = LangManager.getMessage("LAB.0329") + ": " + vTipo + vParametro;
        iIconLabel.setToolTipText(vToolTip);

        // Aggiungo il comportamento da tenere sul click del mouse
        iIconLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {

                if (SwingUtilities.isRightMouseButton(e)) {
                    // Il tasto destro chiama il popup che permette di accedere al dizionario.
                    UIPopupMenu vPopup = null;
                    String[] vTPar = iQuestionObj.getTipoParOggRisArr();
                    vPopup = new UIPopupMenu(getWindowContainer(), getGuiEventListener(),
                            (java.awt.Component) iQuestionObj.iRuntime.getContainer(), MainGuiFrame.getServerSessionID(),
                            new Oggetto(vTPar[0], vTPar[1], "", ""));
                    vPopup.show(iIconLabel, e.getX(), e.getY());
                }
            }

        });

        GridBagUtility.addGui(iPanelInputField, iIconLabel, -1, -1, 1, 1, 0.0, 1.1, GridBagConstraints.NONE, GridBagConstraints.CENTER,
                new Insets(1, 1, 1, 1));

        GridBagUtility.addGui(iPanelInputField, iPanelBorder, -1, -1, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
                GridBagConstraints.NORTHWEST, new Insets(3, 3, 3, 3));

        // Calculate the total height depending by the number of checkboxes
        // the size of the panel can taken with the answers
        int vHmin = 0;

        int vExtraHMin = 0;

        if (iPutCheckInColumns) {
            // The height comes from the row count, not from the value count, because the checks
            // are spread across columns. Example: 3 rows of 25 pixels give 80.
            vHmin = vCheckHeight * vRow + 5; // Altezza
            vExtraHMin = 5;
            // Di default serve altrimenti si sforerebbe
            // non in UIDTEsecuteRuntime la dimensione
            // quella base (5 righe) + 5 di protezione
            if (!vIsPosDefined) {
                // A panel with no rows still reserves the height of one check.
                if (vHmin < vCheckHeight)
                    vHmin = vCheckHeight;

                Dimension vDim = new Dimension(vWidth, vHmin);
                iPanelCheck.setMinimumSize(vDim);
                // Il controllo va disabilitato in configurazione
                if (iQuestionObj.iRuntime.iIsCalledFromDialog) {
                    // The size is fixed only when called from a dialog. In configuration the panel
                    // can still grow.
                    iPanelCheck.setMaximumSize(vDim);
                }
            }
        } else if (iColumnCount > 1) {
            // This branch is reached only when checks are not in columns but iColumnCount is above
            // 1, which the constructor never sets. The extra vCheckHeight rounds the division up
            // by one check for odd counts.
            vHmin = (vPanelHeight + vCheckHeight) / iColumnCount;

        } else {
            vHmin = vPanelHeight;

        }

        if (vHmin < vCheckHeight)
            vHmin = vCheckHeight;

        // The 6 extra pixels match the 3-pixel insets on each side of iPanelBorder inside
        // iPanelInputField.
        Dimension vDim = new Dimension(vWidth + 6, vHmin + 6 + vExtraHMin);

        // Each component in a container has a preferred size information.
        // For example, the preferred size of JButton is big enough to display the button text.
        // Layout managers use preferred size in calculating the sizes of components in a container.
        // You can also specify minimum and maximum size for any Swing component.
        // Not all layout managers honor component preferred, minimum, and maximum size.
        // However, GridBagLayout does.
        // The bad is that if we use a container with a GridBagLayout (here iPanelInputField)
        // as component of another container with GridBagLayout (here questionElement)
        // with the constant fill defined with GridBagConstraints.HORIZONTAL
        // (or GridBagConstraints.BOTH) this component will be rezised using the preferred size
        // instead of the max size !!!
        // First the component iPanelInputField is added to questionElement using GridBagConstraints.HORIZONTAL.
        // After, is cretaed the layout used for iPanelInputField and is set the new preferred size.
        // The component is added to questionElement (using GridBagConstraints.HORIZONTAL).
        // The layout of questionElement will interogate iPanelInputField calling
        // iPanelInputField.getPreferredSize() and it will use this value for
        // resizing the component iPanelInputField (instead of the max size).
        // To avoid that there are two possible solutions:
        // - we didn't use GridBagLayout in this related container (overriding
        // getPreferredSize() in the definition of the class
        // - or we set as preferred size the max given size.
        // Now we chose this second solution.

        // To save space on the form, the main QuestionElement tries to avoid to be too large.
        // If it is needed, the container can be maximized (to do this, we click on the button
        // on the right with the 3 arrows)
        iPanelInputField.setPreferredSize(vDim);

        if (vIsPosDefined == false) {
            // With positioned fields, only the preferred size is set, so the positioning layout
            // can resize the panel.
            iPanelInputField.setMinimumSize(vDim);
            if (iQuestionObj.iRuntime.iIsCalledFromDialog) {
                iPanelInputField.setMaximumSize(vDim);
            }
        }
        // Se la domanda e' un campo di output, le checkBoxes non sono modificabili
        if (getQuestionObj().isOutputField()) {
            // This runs after all checks and the icon exist, because setEditable iterates over
            // both.
            setEditable(false);
        }
    }

    @Override
    public void focusLost(FocusEvent e) {

        // Temporary focus losses, such as a popup opening, keep the red focus border.
        if (e.isTemporary())
            return;
        try {
            // Every check is named with the question code, so moving the focus between checks of
            // the same question keeps the border. A null opposite component throws an exception,
            // which is caught, and the border is reset.
            if (StringUtility.equals(e.getOppositeComponent().getName(), iQuestionObj.getQuestionCode())) {
                return;
            }
            // to handle selection of checks outside of the questionElements
            // e.g. checks in the header of the in ANSWER question panel
        } catch (Exception ex) {
            // nothing to do, the focus is set by the question panel.
        }

        iPanelBorder.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        super.focusLost(e);
    }

    /**
     * to ge by field name the bounds
     */
    public Rectangle getQuestionPanelBounds() {
        Rectangle vBounds = null;
        if (iIsInSingleCfgQst == false) {
            // In column layout, the bounds of the enclosing container are returned instead of
            // those of the input panel. Inside a single configuration question the result is
            // always null.
            if (iPutCheckInColumns) {
                vBounds = iPanelInputField.getParent().getBounds(); // aQuestionPanel as a QuestionElement container
            } else {
                vBounds = iPanelInputField.getBounds(); // aQuestionPanel as a QuestionElement container
            }
        }

        return vBounds;
    }

    @Override
    public void focusGained(FocusEvent e) {

        iPanelBorder.setBorder(BorderFactory.createLineBorder(Color.RED, 1));

        iPanelBorder.repaint();
        super.focusGained(e);
    }

    public void setDefaultBorder() {

    }

    @Override
    public String getQuestionType() {
        return "CHECK";
    }

    @Override
    public JComponent buildQuestionElement() {
        return iPanelInputField;
    }

    @Override
    public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        // This question does not provide a table cell renderer.
        return null;
    }

    @Override
    public Object getResponseValue() {
        // This returns only the first selected code, in list order, or null when nothing is
        // selected. getValues returns all selected codes.
        Enumeration vEnum = iCheckList.elements();
        while (vEnum.hasMoreElements()) {
            JCheckBox vCheckItem = (JCheckBox) vEnum.nextElement();
            if (vCheckItem.isSelected()) {
                return vCheckItem.getActionCommand();
            }
        }

        // Altrimenti...
        return null;
    }

    public List getValues() {
        Vector vResponse = new Vector();
        Enumeration vEnum = iCheckList.elements();
        while (vEnum.hasMoreElements()) {
            JCheckBox vCheckItem = (JCheckBox) vEnum.nextElement();
            if (vCheckItem.isSelected()) {
                vResponse.addElement(vCheckItem.getActionCommand());
            }
        }
        return vResponse;
    }

    @Override
    public void setGUIResponse(Object aValue) {

        // Deseleziono tutti i check
        Enumeration vEnum = iCheckList.elements();
        while (vEnum.hasMoreElements()) {
            JCheckBox vCheckItem = (JCheckBox) vEnum.nextElement();
            vCheckItem.setSelected(false);
        }

        // Se abbiamo memorizzata una risposta allora la utilizzo per settare
        // il check cui corrisponde..
        vEnum = iCheckList.elements();

        int vCount = 0;
        while (vEnum.hasMoreElements()) {
            JCheckBox vCheckItem = (JCheckBox) vEnum.nextElement();

            String vCode = vCheckItem.getActionCommand();

            // Proviamo a verificare se avevamo una risposta xml
            Element vResponse = iQuestionObj.getXmlResponse(vCode);
            if (vResponse != null) {
                vCheckItem.setSelected(true);

                // preleva la parte decodificata solo per la prima risposta
                if (++vCount == 1) {

                    String vDec = vResponse.attributeValue("Dec", "");
                    if (StringUtility.isEmpty(vDec)) { // Se e' vuoto tanto vale...
                        Element vValue = iQuestionObj.getValue(vCode);
                        if (vValue != null) {
                            vDec = vValue.attributeValue("Testo", "");
                        }

                        if (StringUtility.isNotEmpty(vDec)) {
                            vResponse.addAttribute("Dec", vDec);
                        }
                    }
                    getQuestionDecodeLabel().setText(vDec);
                } else {
                    // in caso di selezioni multiple la decodifica non viene visualizzata
                    // anche se resta in memoria
                    getQuestionDecodeLabel().setText("");
                }
            }

        }
    }

    @Override
    public void setGUIResponses(List aRespList) {
        // The list argument is ignored. Selection is rebuilt from the XML responses stored on the
        // question object.
        setGUIResponse(null);
    }

    /**
     * Sfinciate le varie componenti gradiche del set per abilitarne o meno
     * l'editing.
     *
     * @param aEditable
     *            boolean - true abilita l'editing, altrimenti lo nega.
     */
    @Override
    public void setEditable(boolean aEditable) {
        for (int i = 0; i < iCheckList.size(); i++) {
            JCheckBox vCheck = iCheckList.elementAt(i);
            vCheck.setEnabled(aEditable);
        }

        iIconLabel.setEnabled(aEditable);

        super.setEditable(aEditable);
    }

    @Override
    public void setFocusOnInputField() {
        JCheckBox vCheckItem = null;

        try {
            String vResponse = iQuestionObj.getResponse();
            String vValue = null;

            // In single choice the stored response is the code to focus. In multiple choice the
            // focus uses the value last recorded by the check listener, because the first selected
            // check may not be the one that was being edited.
            if (StringUtility.isNotEmpty(vResponse) && iQuestionObj.isMultipla() != true) {
                vValue = vResponse;
            } else if (StringUtility.isNotEmpty(vResponse)) {
                // The record is in update: first selected check is not always the the right one.
                vValue = getQuestionPanel().getFormPanel().getCheckWithFocus();
            }

            Enumeration vEnum = iCheckList.elements();
            boolean vFound = false;
            while (vValue != null && vEnum.hasMoreElements()) {
                vCheckItem = (JCheckBox) vEnum.nextElement();
                String vCode = vCheckItem.getActionCommand();
                // Codes are compared here ignoring case, while the action listener compares them
                // exactly.
                if (vCode.equalsIgnoreCase(vValue)) {
                    vFound = true;
                    break;
                }
            }

            if (vFound == false) {
                // With no match, or no response at all, the first check gets the focus. With an
                // empty value list, get(0) throws and the exception is only logged, but the border
                // below is still set.
                vCheckItem = iCheckList.get(0);
            }

            // The focus goes to vCheckItem
            // after it is selected, FormPanelKeyListener will be activated.
            vCheckItem.requestFocus();

        } catch (Exception ex) {
            LogManager.error(LogManager.LOGGER.G30, ex);
        }

        iPanelBorder.setBorder(BorderFactory.createLineBorder(Color.RED, 1));
        iPanelBorder.repaint();
    }

    public void addListenerKey() {
    }

    /**
     * This is the listener used in "mouse clicked" events.
     */
    class CheckMouseAdapter extends MouseAdapter {

        JCheckBox iCheck = null;

        CheckMouseAdapter(JCheckBox aCheck) {
            iCheck = aCheck;
        }

        @Override
        public void mouseClicked(java.awt.event.MouseEvent e) {

            if (javax.swing.SwingUtilities.isRightMouseButton(e)) {

                String vCodice = iCheck.getActionCommand();
                // Tiene solo la parte prima di ": "
                int vPos = StringUtility.indexOf(vCodice, ": ");
                // Only the part before ": " is kept, and only when that separator is not at
                // position 0. The action command holds the raw code, so it is normally unchanged.
                if (vPos > 0) {
                    vCodice = vCodice.substring(0, vPos);
                }

                // Determino il popup da presentare
                // Il tasto destro chiama il popup che permette di accedere al dizionario.
                UIPopupMenu vPopup = null;
                String[] vTPar = iQuestionObj.getTipoParOggRisArr();
                vPopup = new UIPopupMenu(getWindowContainer(), getGuiEventListener(), (java.awt.Component) iQuestionObj.iRuntime.getContainer(),
                        MainGuiFrame.getServerSessionID(), new Oggetto(vTPar[0], vTPar[1], vCodice, ""));

                vPopup.show(iCheck, e.getX(), e.getY());
            } else {
                // La stessa chiamata aggiunge il comportamento di trovare
                // il check con FOCUS, e di selezionarlo
                setFocusOnInputField();
            }
        }
    }
    
    /**
     * Sets the error state. For now only an error is logged when the error
     * state is set.
     * 
     * @param aErrorState Indicate if the error state must be set on o off (true
     *        vers. otherwise)
     */
    @Override
    public void setErrorState(boolean aErrorState) {
        // TODO da testare e completare
        if (aErrorState) {
            LogManager.error(LogManager.LOGGER.G30, "UicheckQuestionGuin.setErrorState() --> completare");
        }
    }

    @Override
    public String getResponseForControl() {
        return (String) getResponseValue();
    }
}
