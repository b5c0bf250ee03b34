/*
 * Builds one panel that groups the sub-questions of a configuration question into side-by-side
 * columns, with question labels on row 0 and answer widgets on row 1. The constructor picks a
 * widget type for each sub-question and stores each widget under its question code in
 * iGUIQuestList, in insertion order. The other methods fan out to those child widgets:
 * editability, focus, reading responses, and writing responses matched by question code. Index 0
 * of iGUIQuestList is the first sub-question that was not skipped.
 */
package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.smec_s.icone.IconUtility;
import Telbetix.smec_s.utility.GridBagUtility;
import Telbetix.smec_s.utility.HashVector;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uiobjectfield.UIObjectField;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.dom4j.Element;

public class UISingleCfgQuestionGUI extends UIAbstractQuestionGUI {

    /**
     * Holds every label, widget and decode label of the sub-questions, and is returned as this
     * question's element.
     */
    JPanel iPanel = new JPanel(new GridBagLayout());
    HashVector iQuestList = new HashVector(0, 1);
    /**
     * Child widgets keyed by question code and read back by position, so index order matches
     * column order.
     */
    HashVector iGUIQuestList = new HashVector();

    JLabel iFirstQuestionDecLabel = null;

    public UISingleCfgQuestionGUI(UIQuestionPanel aQuestionPanel, UICfgQuestionObject aQuestionObj) {
        super(aQuestionPanel, aQuestionObj);

        // trovo le domande associate
        iQuestList = aQuestionObj.getSubQuestions();
        // trovo gli oggetti GUI corrispondenti alle domande associate
        int vGridX = 0;
        for (int i = 0; i < iQuestList.size(); i++) {
            UIQuestionObject vQuestionObj = (UIQuestionObject) iQuestList.elementAt(i);
            vQuestionObj.setIsCfgSingle(true);
            UIAbstractQuestionGUI vQuestionGui = null;
            // Text-only questions and subsections get no widget, no label and no column, and
            // vGridX does not advance.
            if (vQuestionObj.isOnlyTextQuestion() || vQuestionObj.isSubSection()) {
                continue;
            }
            if (vQuestionObj.hasValues()) {
                int vCountValues = vQuestionObj.countValues();
                if (vQuestionObj.isMultipla()) {
                    // A list of 1 to 5 values shows as check boxes; zero or more than 5 falls back
                    // to a list (multiple choice) or a combo (single choice).
                    if (vCountValues <= 5 && vCountValues != 0) {
                        vQuestionGui = new UICheckQuestionGUI(aQuestionPanel, vQuestionObj, 120, true);
                    } else {
                        vQuestionGui = new UIListQuestionGUI(aQuestionPanel, vQuestionObj);
                    }
                } else {
                    if (vCountValues <= 5 && vCountValues != 0) {
                        vQuestionGui = new UICheckQuestionGUI(aQuestionPanel, vQuestionObj, 120, true);
                    } else {
                        vQuestionGui = new UIComboQuestionGUI(aQuestionPanel, vQuestionObj);
                    }
                }
            } else if (vQuestionObj.isGraphicalObject()) {
                String vTipoParametro = vQuestionObj.getTipoParametroOggettoRisposta();
                // Only the part of the parameter type after its first two characters is compared;
                // for example "xxTXT" gives a text field.
                if (vTipoParametro.substring(2).equalsIgnoreCase("TXT")) {
                    vQuestionGui = new UITextFieldGUI(aQuestionPanel, vQuestionObj);
                } else {
                    vQuestionGui = new UIObjectQuestionGUI(aQuestionPanel, vQuestionObj);
                }
            } else if (vQuestionObj.isBoolean()) {
                vQuestionGui = new UIBooleanQuestionGUI(aQuestionPanel, vQuestionObj, true);
            } else {
                // The flag is true only when this is position 0 of the raw sub-question list, even
                // if that entry was skipped above.
                vQuestionGui = new UIObjectQuestionGUI(aQuestionPanel, vQuestionObj, i == 0);
            }
            // costruisco il testo della domanda
            JLabel vQuestionLabel = new JLabel(vQuestionObj.getQuestionText());
            if (vQuestionObj.isObbligatoria()) {
                vQuestionLabel.setIcon(new ImageIcon(IconUtility.getIcon("G30_QUESTMANDATORY")));
            }
            // Only the first added question can have vGridX == 0. If it has a decode label, its
            // label spans two columns so the decode label can sit beside the input. Example: A
            // with a decode label, then B. A's label is at x=0 with span 2, A's input at x=0, A's
            // decode label at x=1, and B starts at x=2.
            if (vGridX == 0 && !vQuestionObj.isMissingDecodeLabel()) {
                GridBagUtility.addGui(iPanel, vQuestionLabel, vGridX, 0, 2, 1, 1.0, 0.0,
                        0, 18,
                        new Insets(2, 2, 2, 2));
                // inserisco l'oggetto grafico che rappresenta la risposta associabile alla domanda
                JComponent vQuestionSpecificGraphObj = vQuestionGui.buildQuestionElement();
                // The child is given the shared panel as its input-field container, so it lives
                // inside this panel rather than its own.
                vQuestionGui.iPanelInputField = iPanel;
                GridBagUtility.addGui(iPanel, vQuestionSpecificGraphObj, vGridX, 1, 1, 1, 1.0,
                        0.0, 0, 18,
                        new Insets(2, 2, 2, 2));
                // Takes the extra column for the decode label; the increment after the if/else
                // then moves past it.
                vGridX++;
                GridBagUtility.addGui(iPanel, vQuestionGui.getQuestionDecodeLabel(), vGridX, 1,
                        1, 1, 1.0, 0.0, 0, 17,
                        new Insets(2, 2, 2, 2));
            } else {
                GridBagUtility.addGui(iPanel, vQuestionLabel, vGridX, 0, 1, 1, 1.0, 0.0,
                        0, 18,
                        new Insets(2, 2, 2, 2));
                // inserisco l'oggetto grafico che rappresenta la risposta associabile alla domanda
                JComponent vQuestionSpecificGraphObj = vQuestionGui.buildQuestionElement();
                vQuestionGui.iPanelInputField = iPanel;
                GridBagUtility.addGui(iPanel, vQuestionSpecificGraphObj, vGridX, 1, 1, 1, 1.0,
                        0.0, 0, 18,
                        new Insets(2, 2, 2, 2));
            }
            vGridX++;
            iGUIQuestList.put(vQuestionObj.getQuestionCode(), vQuestionGui);
        }// end for
    }

    /**
     * Children are switched before the base class handles this question itself.
     */
    public void setEditable(boolean aEditable) {
        for (int i = 0; i < iGUIQuestList.size(); i++) {
            UIAbstractQuestionGUI vGui = (UIAbstractQuestionGUI) iGUIQuestList
                    .elementAt(i);
            vGui.setEditable(aEditable);
        }
        super.setEditable(aEditable);
    }

    public JComponent buildQuestionElement() {
        return iPanel;
    }

    public String getQuestionType() {
        return "CFG_SINGLE";
    }

    /**
     * Accepts null, an empty List, or a List of dom4j Elements. Null or empty clears every child.
     * Otherwise each Element's "Dom" attribute is matched against child question codes, and its
     * "Ris" value is set on the match. Children with no matching Element keep their current value.
     * If two Elements share a code, the later one wins.
     */
    public void setGUIResponse(Object aValue) {
        if (aValue == null) {
            for (int i = 0; i < iGUIQuestList.size(); i++) {
                UIAbstractQuestionGUI vQst = (UIAbstractQuestionGUI) iGUIQuestList.elementAt(i);
                vQst.setGUIResponse(null);
            }
        } else if (aValue instanceof List && ((List) aValue).isEmpty()) {
            for (int i = 0; i < iGUIQuestList.size(); i++) {
                UIAbstractQuestionGUI vQst = (UIAbstractQuestionGUI) iGUIQuestList.elementAt(i);
                vQst.setGUIResponse(null);
            }
        } else {
            List vListaRisposte = (List) aValue;
            for (int j = 0; j < vListaRisposte.size(); j++) {
                Element vRisposta = (Element) vListaRisposte.get(j);
                for (int i = 0; i < iGUIQuestList.size(); i++) {
                    // individuo il tipo di domanda inserita
                    UIAbstractQuestionGUI vQst = (UIAbstractQuestionGUI) iGUIQuestList
                            .elementAt(i);
                    // confronto i codici delle domande
                    if (StringUtility.equals(vRisposta.attributeValue("Dom"), vQst.getQuestionObj().getQuestionCode())) {
                        // valore risposta
                        String vValore = vRisposta.attributeValue("Ris");
                        vQst.setGUIResponse(vValore);
                    }
                }
            }
        }
    }

    public void setGUIResponses(List aRespList) {
        setGUIResponse(aRespList);
    }

    /**
     * Returns one value per child in column order, without question codes, so callers must rely on
     * position.
     */
    public Object getResponseValue() {
        Vector vResponse = new Vector(0, 1);
        for (int i = 0; i < iGUIQuestList.size(); i++) {
            UIAbstractQuestionGUI vQst = (UIAbstractQuestionGUI) iGUIQuestList.elementAt(i);
            vResponse.addElement(vQst.getResponseValue());
        }
        return vResponse;
    }

    /**
     * Focuses the first child widget, which is the leftmost column.
     */
    public void setFocusOnInputField() {
        UIAbstractQuestionGUI vGui = (UIAbstractQuestionGUI) iGUIQuestList.elementAt(0);
        vGui.setFocusOnInputField();
    }

    /**
     * Any exception from the lookup is turned into null, so callers only need a null check.
     */
    public UIAbstractQuestionGUI getQuestionGui(String aQuestionCode) {
        UIAbstractQuestionGUI vAQGui = null;
        try {
            vAQGui = (UIAbstractQuestionGUI) iGUIQuestList.get(aQuestionCode);
        } catch (Exception e) {
            vAQGui = null;
        }
        return vAQGui;
    }

    public void addListenerKey() {

    }

    /**
     * Only logs an error when the flag is true; no visual state changes either way.
     */
    public void setErrorState(boolean aErrorState) {
        if (aErrorState) {
            LogManager.error(LogManager.LOGGER.G30, "UIQuestionCfGSingleGuin.setErrorState() ---> terminare");
        }
    }

    public Vector getSubQuestionsGUI() {
        return iGUIQuestList.getElements();
    }

    /**
     * Looks at the first built widget, not at the first entry of the raw sub-question list.
     */
    public boolean isFirstQuestionAnObjectField() {
        return iGUIQuestList.elementAt(0) instanceof UIObjectQuestionGUI;
    }

    // Il campo input sta nella prima domanda di questa CFG_SINGLE.
    // Lo recupero con l'aiuto del cast.
    public UIObjectField getFirstQuestionAsObjectField() {
        UIObjectField vResult = null;
        try {
            // If the first child is not an object-question widget, the cast throws and null is
            // returned.
            vResult = ((UIObjectQuestionGUI) iGUIQuestList.elementAt(0)).iObjectField;
        } catch (Exception exc) {
            vResult = null;
        }
        return vResult;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Returns no renderer component.
        return null;
    }

}
