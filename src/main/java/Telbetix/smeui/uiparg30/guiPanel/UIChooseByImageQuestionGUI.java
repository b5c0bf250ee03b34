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
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.dom4j.Element;

public class UIChooseByImageQuestionGUI extends UIAbstractQuestionGUI{

    // numero di righe della lista
    protected static final int NR_ROW = 5;
    protected Vector<JCheckBox> iCheckList = new Vector();
    protected JLabel iIconLabel            = null;
    protected JPanel iPanelCheck           = null;
    private int iColumnCount = 1;

    public UIChooseByImageQuestionGUI(UIQuestionPanel aQuestionPanel, UIQuestionObject aQuestionObj){
        super(aQuestionPanel, aQuestionObj);

        List vValueList = getQuestionObj().getValueList();
        String vCosaEmettere = String.valueOf(iQuestionObj.getCosaEmettere());
        iColumnCount = 1;

        // ricerco lunghezza massima cella
        JCheckBox vCheck = new JCheckBox("");
        // ***************************************************************************************
        // determino laltezza massima della label
        // questo serve per avere tutte le celle con altezza minima (a non inf ki
        // vValue ha i ritorni a capo
        int vMaxLabelLength = getMaxValuesTextLength(vCheck.getFontMetrics(vCheck.getFont()), iQuestionObj.getCosaEmettere());

        // se la domanda è multipla in quanto sto selezionando più immagini 
        // la classe è mio racipe, quindi devo usare QLF e QN
        String[] vTP = iQuestionObj.getTipoParOggRisArr();
        String vImageTypeForQLF = String.valueOf(iQuestionObj.getImageType());
        boolean vIsRisalitaAbilitata = iQuestionObj.isRisalitaAbilitata();

        int vCheckHeight = 23;
        int vCheckWidth = 202;
        int vPanelChekWidth = 202;
        // In a dialog, short labels (at most 130 pixels) with at least 4 values go in two columns.
        // The tipoCompilazione switch below can still override this.
        if (iQuestionObj.iRuntime.iIsCalledFromDialog) {
            if (vMaxLabelLength <= 130 && vValueList.size() >= 4) {
                iColumnCount = 2;
            } else {
                iColumnCount = 1;
            }
        }

        // Numero di colonne in cui sistemare la lista delle risposte
        switch (iQuestionObj.getTipoCompilazione()) {
            case '2':
                iColumnCount = 2;
                break;
            case '3':
                iColumnCount = 3;
                break;
            case '4':
                iColumnCount = 4;
                break;
            case 'Z':
                int vQuestionPanelWidth = aQuestionPanel.getWidth();
                // Before the panel is laid out its width is still 0, so the screen width minus 300
                // is used instead.
                if (vQuestionPanelWidth == 0) {
                    Toolkit toolkit = Toolkit.getDefaultToolkit();
                    Dimension dim = toolkit.getScreenSize();
                    vQuestionPanelWidth = dim.width - 300;
                }
                // con il +10 assicuro che una immagine sola mi restituisce riga 1 e colonna 1
                iColumnCount = vQuestionPanelWidth / (getChooseImageWidth() + 10);
                break;
        }
        // FINE gestione tipoCompilazione

        if (iQuestionObj.iRuntime.iIsCalledFromDialog) {
            // se sono più di una colonna devo calcolare la larghezza del pannello
            vPanelChekWidth = 80 + (vMaxLabelLength) * iColumnCount;
        } else {
            // Negli schemi di domanda complessi devo ridefinire 
            // la dimensione del pannello delle cella perche cè uno Sczrol solamente
            // orizzontale
            switch (iQuestionObj.getTipoCompilazione()) {
                // Outside a dialog the panel is exactly as wide as the chosen number of image
                // cells, because only a horizontal scroll is available.
                case '2':
                    vPanelChekWidth = getChooseImageWidth() * 2;
                    break;
                case '3':
                    vPanelChekWidth = getChooseImageWidth() * 3;
                    break;
                case '4':
                    vPanelChekWidth = getChooseImageWidth() * 4;
                    break;
                case 'Z':
                    int vQuestionPanelWidth = aQuestionPanel.getWidth();
                    if (vQuestionPanelWidth == 0) {
                        Toolkit toolkit = Toolkit.getDefaultToolkit();
                        Dimension dim = toolkit.getScreenSize();
                        vQuestionPanelWidth = dim.width - 300;
                    }
                    vPanelChekWidth = vQuestionPanelWidth;
                    break;
            }
            // FINE tipo compilazione
        }

        // inizializzo il layout per il pannello esterno
        iPanelBorder = new JPanel(new GridBagLayout());

        // inizializzo il layout per il pannello interno
        iPanelCheck = new JPanel(true);
        GridBagLayout vLayout = new GridBagLayout();
        iPanelCheck.setLayout(vLayout);

        int vPanelHeight = 0;

        int vRow = 0;
        int vCol = 0;

        // Inizializzo la lista dei value con le immagini
        for (int i = 0; i < vValueList.size(); i++) {
            Element vValue = (Element) vValueList.get(i);
            String vImageTextLabel = "";
            String vValueImg = null;
            // *******************************************************************************
            // determino la stringa. per il momento ce sono 3 guise di mostrare
            // in quanto valgo V=value, C=Code, VC=value:Code, NO=sia V<>C
            // *******************************************************************************
            switch (iQuestionObj.getChooseTextType()) {
                case ' ':
                    vImageTextLabel = vValue.attributeValue("Codice") + ": " + vValue.attributeValue("Testo");
                    break;
                case 'C':
                    vImageTextLabel = vValue.attributeValue("Codice");
                    break;
                default:
                    vImageTextLabel = vValue.attributeValue("Testo");
                    break;
            }// fine switch
            // *******************************************************************************
            // devo preparare il path per il recupero dellicona
            // ma la preparazione dipende se la domanda è mio recipe oppure memnu
            // in quanto per il primo devo usare la classe QLF e poi il file, mentre
            // per il secondo devo usare il rta della domanda di mymenu
            // *******************************************************************************

            // La domanda è di tipo mymenu con le domande rta???N1
            vValueImg = UIQuestionObject.getImagePath(vTP[0], vTP[1], vValue.attributeValue("Codice"), 'D', vIsRisalitaAbilitata);

            // ora abbiamo il path. Si carica la imageICON con la dimensione are
            ImageIcon vImage = getImageForChooseAndResize(vValueImg, getChooseImageWidth());

            // Every value must have an image. A missing one stops construction of the whole
            // question with the question text and code in the message.
            if (vImage == null) {
                throw new RuntimeException("ERROR: Image of question " + iQuestionObj.getQuestionText() + " ( " + iQuestionObj.getQuestionCode() + " ) not found. Check definition.");
            }

            // The label text is converted to HTML before wrapping, so that line breaks and special
            // characters in the value show correctly under the image.
            vCheck = new JCheckBox("<html>" + StringUtility.stringToHTMLString(vImageTextLabel, false) + "</html>", vImage);
            vCheck.setVerticalTextPosition(SwingConstants.BOTTOM);
            vCheck.setHorizontalTextPosition(SwingConstants.CENTER);
            
            // calcolo laltezza del check
            vCheckHeight = getChooseImageWidth() + 40;
            vCheckWidth = getChooseImageWidth() + 10;
            
            // length è il max prendere tra label e corpo (testo+image)
            vCheck.setMinimumSize(new Dimension(vCheckWidth, vCheckHeight));
            vCheck.setPreferredSize(new Dimension(vCheckWidth, vCheckHeight));

            // sommo laltezza
            vPanelHeight += getChooseImageWidth() + 45;

            vCheck.setName(aQuestionObj.getQuestionCode());
            if (aQuestionObj.isMultipla()) {
                vCheck.setToolTipText(aQuestionObj.getQuestionCode() + ": " + LangManager.getMessage("MSG.0062") + " - " + aQuestionObj.getTipoParametroOggettoRisposta());
            } else {
                vCheck.setToolTipText(aQuestionObj.getQuestionCode() + ": " + LangManager.getMessage("MSG.0061") + " - " + aQuestionObj.getTipoParametroOggettoRisposta());
            }

            // The action command holds the value code. The listeners, getValues, getResponseValue
            // and setFocusOnInputField all identify a cell by it.
            vCheck.setActionCommand(vValue.attributeValue("Codice"));

            // per gestire il dato di risposta setto un lissener
            vCheck.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    JCheckBox vSourceCheck = (JCheckBox) evt.getSource();
                    String vValue = evt.getActionCommand();
                    if (vSourceCheck.isSelected()) {
                        if (DEBUG_GUI) {
                            LogManager.info(UILoocUpRuntime.LOG_CODE, "UiCheckQuestionGui --> setResponse di=" + vValue);
                        }
                        getQuestionPanel().getFormPanel().setCheckWithFocus(vValue);
                        // se questradio button non fa parte di un gruippo deseleziono 
                        // i pre-selezionati. Non serve se è un gruppo
                        if (!iQuestionObj.isMultipla()) {
                            // For a single-choice question, checking one cell unchecks every other
                            // cell, so the check boxes behave like radio buttons.
                            for (int j = 0; j < iCheckList.size(); j++) {
                                JCheckBox vCheck = iCheckList.get(j);
                                if (!StringUtility.equals(vCheck.getActionCommand(), vValue)) {
                                    if (vCheck.isSelected()) {
                                        vCheck.setSelected(false);
                                    }// fine if
                                }
                            }// fine for
                        }//fine if
                        // fine gestione update selazione radio button
                        // memorizzo il valore selezionato
                        iQuestionObj.setResponseAt(null, null, vValue, "", -1);

                        // se la domanda è una one shot in quanto il gruppo
                        // deve avere un solo radioButton selezionato
                        // riscrivo il decodifica SOLO se ho pouche colonne
                        if (!iQuestionObj.isMultipla()) {
                            Element vResponse = iQuestionObj.getXmlResponse(vValue);
                            // recupero la label di decodifica
                            if (vResponse != null && iColumnCount > 2) {
                                getQuestionDecodeLabel().setText(vResponse.attributeValue("Dec", ""));
                            }// fina if che codifica la label
                        }// fine if question oneShot
                    } else {
                        // reset della label di decodifica
                        if (iColumnCount > 2) {
                            getQuestionDecodeLabel().setText("");
                        }

                        if (DEBUG_GUI) {
                            LogManager.info(UILoocUpRuntime.LOG_CODE, "UiCheckQuestionGui --> removeResponse di=" + vValue);
                        }

                        // Unchecking also records this cell as the one holding focus before its
                        // response is removed.
                        getQuestionPanel().getFormPanel().setCheckWithFocus(vValue);
                        iQuestionObj.removeResponse(vValue);
                    }
                }// fine actionListener
            });
            vCheck.addFocusListener(this);
            vCheck.addMouseListener(new CheckMouseAdapter(vCheck));

            iCheckList.addElement(vCheck);

            // **********************************************************************************************************
            // DEVO decidere il Column e Row secondo lDI MOD di colonne
            // **********************************************************************************************************
            if ((i % iColumnCount) == 0) {
                vRow = vRow + 1; // quando salto di riga
                vCol = 0; // quando salto di riga
            } else {
                vCol++; // quando NON salto di riga
            }

            JPanel vParent = new JPanel(new BorderLayout());
            vParent.add(vCheck, BorderLayout.CENTER);
            vParent.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            GridBagUtility.addGui(iPanelCheck, vParent, vCol, vRow, 1, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));

        }// fine for che popola la lista

        // **********************************************************************************************************
        // costruisco il pannello corretto e infine setto il pannello
        // **********************************************************************************************************
        // Aggiungo il pannello al panello esterno
        GridBagUtility.addGui(iPanelBorder, iPanelCheck, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(1, 1, 1, 1));

        iPanelInputField = new JPanel(new GridBagLayout());

        // Grazie al parametro della domanda riesco ad estrarre il tipo di oggetto di risposta
        // e la sua icona ma io voglio solamente lapertura della visualizzazione
        String vTipo = aQuestionObj.getTipoOggettoRisposta();
        String vParametro = aQuestionObj.getParametroOggettoRisposta();
        Oggetto vOggetto = new Oggetto(vTipo, vParametro, "", "");
        iIconLabel = new JLabel();
        iIconLabel.setIcon(vOggetto.getImmagineAsIcon());
        String vToolTip = LangManager.getMessage("LAB.0329") + ": " + vTipo + vParametro;
        iIconLabel.setToolTipText(vToolTip);

        iIconLabel.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    UIPopupMenu vPopup = null;
                    // Cambiato, ora surrogo con una domanda con qte a codice domanda
                    // chiamo la nunzio la qte per il pop-up
                    String[] vTPar = iQuestionObj.getTipoParOggRisArr();
                    // On the icon label the popup gets an object with an empty code, because it
                    // refers to the answer type as a whole.
                    vPopup = new UIPopupMenu(getWindowContainer(),
                            getGuiEventListener(),
                            (java.awt.Component) iQuestionObj.iRuntime.getContainer(),
                            MainGuiFrame.getServerSessionID(),
                            new Oggetto(vTPar[0], vTPar[1], "", ""));
                    vPopup.show(iIconLabel, e.getX(), e.getY());
                }
            }
        });

        // **********************************************************************************************************
        // aggiungo il pannello principale al pannello esterno dellinputField
        // e infine abilito o meno gli specifici valori
        // **********************************************************************************************************
        
        GridBagUtility.addGui(iPanelInputField, iIconLabel, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0, 1.1, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(1, 1, 1, 1));
        GridBagUtility.addGui(iPanelInputField, iPanelBorder, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, new Insets(1, 1, 1, 1));

        // **********************************************************************************************************
        // Dimensiono il pannello delle celle dei check
        // NB per evitare lo scrol alla fine del SetEditable
        // Altezza di un check * vRow che rappresenta la chiave di linea
        // **********************************************************************************************************
        int vPanelChekHeight = 0;
        int vExtraHMin = 0;

        // The panel height is one cell height times the number of rows. This stops a scrollbar
        // appearing once setEditable has run. vCheckHeight is the last cell height (image width +
        // 40), or 23 when there are no values.
        vPanelChekHeight = vCheckHeight * vRow;
        vExtraHMin = 20 ;

        // con nessuna riga vPanelChekHeight è pari a zero: uso almeno l'altezza di un check
        if (vPanelChekHeight < vCheckHeight) {
            vPanelChekHeight = vCheckHeight;
        }
        Dimension vDim = new Dimension(vPanelChekWidth, vPanelChekHeight);
        iPanelCheck.setMinimumSize(vDim);
        // The maximum size is fixed only in a dialog. Elsewhere the cell panel may grow.
        if (iQuestionObj.iRuntime.iIsCalledFromDialog == true){
            iPanelCheck.setMaximumSize(vDim);
        }

        // The outer input panel adds 6 pixels for the 1-pixel insets and borders, plus 20 extra
        // pixels of height.
        vDim = new Dimension(vPanelChekWidth + 6, vPanelChekHeight + 6 + vExtraHMin);
        iPanelInputField.setPreferredSize(vDim);
        iPanelInputField.setMinimumSize(vDim);
        if (iQuestionObj.iRuntime.iIsCalledFromDialog == true){
            iPanelInputField.setMaximumSize(vDim);
        }

        if (getQuestionObj().isOutputField()) {
            setEditable(false);
        }
    }// FINECostruttore

    /**
     * Restiuisce la stringa adeguata a 2 righe
     */
    private String splitValue(String aImageText, int aMaxLength, JCheckBox check) {

        // The words are packed onto the first line while their width stays under aMaxLength. The
        // word that passes it starts the second line.
        String[] vWords = StringUtility.words(aImageText);

        int vLength = 0;
        String vLine0 = "";
        String vLine1 = "";

        for (int i = 0; i < vWords.length; i++) {

            vLength += getTextLength(vWords[i] + " ", check.getFontMetrics(check.getFont()));
            if (vLine1.length() == 0) {
                if (vLength < aMaxLength) {
                    vLine0 += vWords[i] + " ";
                } else {
                    vLine1 += vWords[i] + " ";
                    vLength = 0;
                }// fine if
            } else {
                // On the second line, 16 pixels are kept free for the "...". Once that space would
                // be used, the text is cut and the remaining words are dropped.
                if (vLength + 16 >= aMaxLength) {
                    vLine1 += "...";
                    break;
                }
                vLine1 += vWords[i] + " ";
            }// fine if
        }// fine for

        return "<html>" + vLine0 + "<br/>" + vLine1 + "</html>";
    }// fine splitValue

    @Override
    public void focusLost(FocusEvent e) {
        // Temporary focus loss, for example to a popup, is not treated as leaving the question.
        if (e.isTemporary()) {
            return;
        }
        try {
            // When focus moves to another check of the same question (same name as the question
            // code), the question does not lose focus. A null opposite component raises an
            // exception that is ignored, and then the normal focus loss follows.
            if (StringUtility.equals(e.getOppositeComponent().getName(), iQuestionObj.getQuestionCode())) {
                return;
            }
        } catch (Exception e1) {
        }
        super.focusLost(e);
    }

    // -------------------------
    // ***************************************
    // PUBLIC
    // ***************************************
    // -------------------------
    public Rectangle getQuestionPanelBounds() {
        return iPanelInputField.getParent().getBounds();
    }

    @Override
    public void focusGained(FocusEvent e) {
        super.focusGained(e);
    }

    /**
     * Restiruisce il tipo di domanda
     */
    @Override
    public String getQuestionType() {
        return "CHECK";
    }

    /**
     * Invocato per costruire il componente grafico che conterrà l'oggetto di input
     */
    @Override
    public JComponent buildQuestionElement() {
        return iPanelInputField;
    }

    /**
     * Restituisce il codice del primo check selezionato
     */
    @Override
    public Object getResponseValue() {
        // This returns the first checked code in list order, or null when nothing is checked. For
        // multiple questions, any other selections are left out.
        Enumeration vEnum = iCheckList.elements();
        while (vEnum.hasMoreElements()) {
            JCheckBox vCheckItem = (JCheckBox) vEnum.nextElement();
            if (vCheckItem.isSelected()) {
                return vCheckItem.getActionCommand();
            }// fine if
        }// fine while
        return null;
    }// fine getResponseValue

    /**
     * restituisce la lista completa delle risposte recuperati dallo stato della
     * list gui nel caso di input mode
     */
    public List getValues() {
        Vector vResponse = new Vector();
        Enumeration vEnum = iCheckList.elements();
        while (vEnum.hasMoreElements()) {
            JCheckBox vCheckItem = (JCheckBox) vEnum.nextElement();
            if (vCheckItem.isSelected()) {
                vResponse.addElement(vCheckItem.getActionCommand());
            }// fine if
        }// fine while
        return vResponse;
    }

    /**
     * Aggiorna la lista delle check
     */
    @Override
    public void setGUIResponse(Object aValue) {

        Enumeration vEnum = iCheckList.elements();
        // Reset dei radio button
        while (vEnum.hasMoreElements()) {
            JCheckBox vCheckItem = (JCheckBox) vEnum.nextElement();
                vCheckItem.setSelected(false);
            // With 3 or more columns a selection is marked by a red border on the cell's wrapper
            // panel instead of the decode label. This step clears all borders first.
            if (getColumnCount() >= 3) {
                ((JPanel) vCheckItem.getParent()).setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                ((JPanel) vCheckItem.getParent()).repaint();
            }
        }// fine for reset

        // codifica dei radio button
        vEnum = iCheckList.elements();
        String vCode;
        Element vResponse;
        int vCount = 0;
        while (vEnum.hasMoreElements()) {
            JCheckBox vCheckItem = (JCheckBox) vEnum.nextElement();
            vCode = vCheckItem.getActionCommand();
            vResponse = iQuestionObj.getXmlResponse(vCode);
            if (vResponse != null) {
                // A cell is checked exactly when the question object holds an XML response for its
                // code. The aValue argument is not used.
                vCheckItem.setSelected(true);
                if (getColumnCount() >= 3) {
                    ((JPanel) vCheckItem.getParent()).setBorder(BorderFactory.createLineBorder(Color.RED, 1));
                    ((JPanel) vCheckItem.getParent()).repaint();
                } else {
                    // Only the first selected cell sets the decode label. Any further selection
                    // clears it, because one decode cannot describe several answers.
                    if (++vCount == 1) {
                        String vDec = vResponse.attributeValue("Dec", "");
                        // When the response has no "Dec" attribute, the value's "Testo" is used
                        // and saved back into the response as "Dec", so later reads find it
                        // directly.
                        if (StringUtility.isEmpty(vDec)) {
                            Element vValue = iQuestionObj.getValue(vCode);
                            if (vValue != null) {
                                vDec = vValue.attributeValue("Testo", "");
                            }
                            if (StringUtility.isNotEmpty(vDec)) {
                                vResponse.addAttribute("Dec", vDec);
                            }
                        }
                        // recupero la label di decodifica
                        getQuestionDecodeLabel().setText(vDec);
                    } else {
                        // siccome CE PIù DI UNO SELEZIONATO cancello 
                        // il labelDi decode 
                        getQuestionDecodeLabel().setText("");
                    }
                }
            }// fine if
        }// fine while
    }

    private int getColumnCount() {
        return iColumnCount;
    }

    @Override
    public void setGUIResponses(List aRespList) {
        // The list passed in is ignored. The cells are rebuilt from the responses already held by
        // the question object.
        setGUIResponse(null);
    }

    /**
     * Rende i check editabili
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

    /**
     * Mette il focus sull'oggetto di input
     */
    @Override
    public void setFocusOnInputField() {
        try {

            String vResponse = iQuestionObj.getResponse();
            String vValue = null;
            // A single-choice question focuses its answer. A multiple question focuses the cell
            // last recorded by the form panel, and only when some response exists.
            if (StringUtility.isNotEmpty(vResponse) && !iQuestionObj.isMultipla()) {
                vValue = vResponse;
            } else if (StringUtility.isNotEmpty(vResponse)) {
                vValue = getQuestionPanel().getFormPanel().getCheckWithFocus();
            }

            // *****************************************************************
            // erodo dalla lista ed estraggo lelemente che ha il value da
            // matchare
            // *****************************************************************
            JCheckBox vCheckItem = null;
            Enumeration vEnum = iCheckList.elements();
            boolean vFound = false;
            while (vValue != null && vEnum.hasMoreElements()) {
                vCheckItem = (JCheckBox) vEnum.nextElement();
                String vCode = vCheckItem.getActionCommand();
                if (vCode.equalsIgnoreCase(vValue)) {
                    vFound = true;
                    break;
                }
            }//fine for

            // *****************************************************************
            // DEVO ricevere un puntatore di un oggetto cioè il value
            // *****************************************************************
            if (!vFound) {
                // When no cell matches, focus goes to the first cell. An empty list raises an
                // exception here, and the catch below logs it.
                vCheckItem = iCheckList.get(0);
            }
            vCheckItem.requestFocus();
        } catch (Exception ex) {
            LogManager.error(LogManager.LOGGER.G30, ex);
        }
    }//fine setFocusOnInputField()

    public void addListenerKey() {
        return;
    }

    /**
     * Gestione del colore dello sfondo nel caso di errore di validazione
     * NON ISTANZIATO
     */
    @Override
    public void setErrorState(boolean aErrorState) {
        if (aErrorState) {
            LogManager.error(LogManager.LOGGER.G30, "UicheckQuestionGuin.setErrorState() --> completare");
        }
    }

    /**
     * Restituisce la risposta formattata in modo da essere uguagliata executable
     *
     * Questo metodo restituisce la risposta per il controllo logico della domanda, non quando
     * c'e da emeterla all'indietro
     */
    @Override
    public String getResponseForControl() {
        // The cast holds because getResponseValue returns only an action command String or null.
        return (String) getResponseValue();
    }

    
    
    
    // ************************************************************************************
    // CLASSE check MOUSE ADAPTER
    // ************************************************************************************
    class CheckMouseAdapter extends MouseAdapter {

        JCheckBox iCheck = null;

        CheckMouseAdapter(JCheckBox aCheck) {
            iCheck = aCheck;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isRightMouseButton(e)) {
                // *******************************
                // ricavo il codice
                // *******************************

                String vCodice = iCheck.getActionCommand();
                // Only the part before ": " is kept as the code, and only when the separator is
                // not at the start. This lets the popup receive the object code.
                int vPos = StringUtility.indexOf(vCodice, ": ");
                if (vPos > 0) {		
                    vCodice = vCodice.substring(0, vPos);
                }
                
                UIPopupMenu vPopup = null;
                // Chiamo la nunzio la qte per il pop-up
                String[] vTPar = iQuestionObj.getTipoParOggRisArr();
                vPopup = new UIPopupMenu(getWindowContainer(),
                        getGuiEventListener(),
                        (java.awt.Component) iQuestionObj.iRuntime.getContainer(),
                        MainGuiFrame.getServerSessionID(),
                        new Oggetto(vTPar[0], vTPar[1], vCodice, ""));
                vPopup.show(iCheck, e.getX(), e.getY());
            }
        }
    }//FINE INNER CLASS

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // This question is not rendered inside a table, so it provides no renderer component.
        return null;
    }
}
