/*
 * Lets a rule editor pick the parts of a rule text through dialogs, and checks typed values
 * against the objects that rule variables require. A rule environment gives each variable's kind,
 * its type and parameter, and a connection key. From it the class builds one variable picker and
 * one tree picker, and these serve every keyword, operator and variable request. Value entry goes
 * through getValore or getValoreComposto: they resolve the variable to a type and parameter, then
 * hand off to selection or selectionComposta, which open a typed input dialog or an object search.
 * controllaValore walks the same path in reverse, checking that a typed value or a from..to range
 * names existing objects.
 */
package Telbetix.smeui.uidoc.rulesbuild;

import Telbetix.smec_s.businnesObj.attributi.Attributo;
import Telbetix.smec_s.businnesObj.oggetti.GestoreOggetti;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.objectSelection.ObjSelectionDialog;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiobjectselection.UITelbetixObjectSearch;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Keeps only the parent window, the environment and the two pickers built from them, so every
 * picker method depends on setEnviroment having run; the constructor calls it.
 */
public class RuleObjectSelector {

    /**
     * Gives variable kinds, the question and attribute metadata, and the connection key that the
     * existence checks and object managers use.
     */
    private RuleEnviroment iRuleEnvironment = null;

    /**
     * Dialog that every getVariable-style method uses to choose a variable; it is rebuilt on each
     * setEnviroment call.
     */
    private VarObjectSelectorDialog iVarSelector = null;

    /**
     * Single tree dialog shared by the condition keyword, action keyword, operator, operator range
     * and value type pickers; each caller first switches it to the matching tree view.
     */
    private SelectionRulesTreeDialog iLogOperatorSelector = null;

    /**
     * Parent for every dialog opened here; a null parent takes the Frame branch wherever the code
     * branches on the parent's type.
     */
    private Window iFather = null;

    // -----------------------------------------------------------------------
    public RuleObjectSelector(Window aFather, RuleEnviroment aEnviroment) {
        super();
        iFather = aFather;
        // Called after iFather is stored, because building the pickers picks the Frame or Dialog
        // constructor from the parent.
        setEnviroment(aEnviroment);
    }

    // -----------------------------------------------------------------------
    public void setEnviroment(RuleEnviroment aEnviroment) {
        iRuleEnvironment = aEnviroment;
        // Both pickers are cleared before rebuilding, so an exception while building cannot leave
        // a picker bound to the previous environment; the exception itself is swallowed here.
        try {
            iVarSelector = null;
            iLogOperatorSelector = null;
            // A null parent also goes down the Frame branch, since casting null to Frame succeeds;
            // any other Window is cast to Dialog.
            if (iFather == null || iFather instanceof Frame) {
                iVarSelector = new VarObjectSelectorDialog(aEnviroment, (Frame) iFather);
                iLogOperatorSelector = new SelectionRulesTreeDialog((Frame) iFather, aEnviroment);
            } else {
                iVarSelector = new VarObjectSelectorDialog(aEnviroment, (Dialog) iFather);
                iLogOperatorSelector = new SelectionRulesTreeDialog((Dialog) iFather, aEnviroment);
            }
        } catch (Exception ex) {
        }
    }

    // -----------------------------------------------------------------------
    public String getVariable(String aRule) {
        // Shows the picker seeded with the given rule and returns its selection as is, so a
        // cancelled choice can reach the caller as null, unlike the no-argument getVariable.
        iVarSelector.selectObject(aRule);
        return iVarSelector.getSelectedObject();
    }

    // -----------------------------------------------------------------------
    public String getQuestionVariable(String aRule) {
        // Goes through the same picker call as getVariable(String); nothing here restricts the
        // choice to questions.
        iVarSelector.selectObject(aRule);
        return iVarSelector.getSelectedObject();
    }

    // -----------------------------------------------------------------------
    public String getSectionVariable(String aRule) {
        // Same delegation as getVariable(String); no section-specific filtering takes place in
        // this method.
        iVarSelector.selectObject(aRule);
        return iVarSelector.getSelectedObject();
    }

    // -----------------------------------------------------------------------
    public String getConditionKeyword() {
        // The dialog must be switched to the condition keyword tree before the selection is read,
        // because the same dialog also serves operators and action keywords.
        iLogOperatorSelector.conditionKeywordsTreeView();
        String vSel = iLogOperatorSelector.getSelectedItem();
        if (vSel == null) {
            return "";
        }
        // Turns the chosen keyword into the text to insert: "E" or "O" (any case) become the
        // keyword followed by an open parenthesis, and any other non-null choice becomes "ALLORA
        // [" with an open bracket; a cancelled choice inserts nothing.
        if (vSel.equalsIgnoreCase("E")) {
            return "E (";
        }
        if (vSel.equalsIgnoreCase("O")) {
            return "O (";
        }
        return "ALLORA [";
    }

    // -----------------------------------------------------------------------
    public String getActionKeyword() {
        // Returns the chosen action keyword unchanged, or an empty string when nothing was chosen.
        iLogOperatorSelector.actionKeywordsTreeView();
        String vSel = iLogOperatorSelector.getSelectedItem();
        if (vSel == null) {
            vSel = "";
        }
        return vSel;
    }

    // -----------------------------------------------------------------------
    public String getVariable() {
        // Opens the variable picker without a rule and maps a missing choice to an empty string,
        // so callers can append the result directly.
        iVarSelector.selectObject();
        String vSel = iVarSelector.getSelectedObject();
        if (vSel == null) {
            vSel = "";
        }
        return vSel;
    }

    // -----------------------------------------------------------------------
    public String getOperator() {
        // Opens the operator tree; returns the chosen operator text or an empty string.
        iLogOperatorSelector.operatorsTreeView();
        String vSel = iLogOperatorSelector.getSelectedItem();
        if (vSel == null) {
            vSel = "";
        }
        return vSel;
    }

    // -----------------------------------------------------------------------
    public String getOperatorRange() {
        // Opens the tree of range operators; returns the choice or an empty string.
        iLogOperatorSelector.operatorsRangeTreeView();
        String vSel = iLogOperatorSelector.getSelectedItem();
        if (vSel == null) {
            vSel = "";
        }
        return vSel;
    }

    // -----------------------------------------------------------------------
    public String getTipoValore() {
        // Opens the value type tree; returns the choice or an empty string.
        iLogOperatorSelector.valueTypeTreeView();
        String vSel = iLogOperatorSelector.getSelectedItem();
        if (vSel == null) {
            vSel = "";
        }
        return vSel;
    }

    // -----------------------------------------------------------------------
    public void controllaValore(String aVar, String aValue) throws RuleException {
        // The variable kind decides where the expected type and parameter come from; a kind
        // outside the four handled below returns without any check.
        int vVarType = iRuleEnvironment.getVariableType(aVar);
        RuleEnvObject vObj = null;
        if (vVarType == RuleEnviroment.VAR_QUESTION) {
            vObj = iRuleEnvironment.getQuestion(aVar);
            String vTipo = vObj.getTipo();
            // A question with an empty type is untyped, so any value is accepted without a lookup.
            if (StringUtility.isEmptyString(vTipo)) {
                return;
            }
            // Controllo se e' presente un range utente
            int vPos = StringUtility.indexOf(aValue, "..");
            // A ".." anywhere in the value makes it a range; only question variables accept
            // ranges, and the attribute kinds below check the whole string as one value.
            if (vPos >= 0) {
                String vVal1 = null;
                String vVal2 = null;
                // Splits the range at the first "..": "A..B" gives A and B, "..B" gives an empty
                // lower bound and B, "A.." gives A and an empty upper bound, and a bare ".."
                // (length 2) leaves vVal1 null and raises the error below.
                if (aValue.length() > 2) {
                    if (vPos == 0) {
                        vVal1 = "";
                        vVal2 = aValue.substring(2);
                    } else if (vPos > 0) {
                        vVal1 = aValue.substring(0, vPos);
                        vVal2 = aValue.substring(vPos + 2);
                    }
                }
                if (vVal1 == null) {
                    throw new RuleException(1, "Il range " + aValue + "non è valido.");
                }
                boolean vVal1IsValid = false;
                boolean vVal2IsValid = false;
                // An empty bound counts as valid, so an open-ended range needs only its other
                // bound to exist as an object.
                if (StringUtility.isNotEmpty(vVal1)) {
                    vVal1IsValid = TelbetixUtility.existObject(iRuleEnvironment.getConnectionKey(), vTipo, vObj.getParametro(), vVal1);
                } else {
                    vVal1IsValid = true;
                }
                if (StringUtility.isNotEmpty(vVal2)) {
                    vVal2IsValid = TelbetixUtility.existObject(iRuleEnvironment.getConnectionKey(), vTipo, vObj.getParametro(), vVal2);
                } else {
                    vVal2IsValid = true;
                }
                // The three branches tell the user which bound failed: only the first, only the
                // second, or both.
                if (!vVal1IsValid && vVal2IsValid) {
                    throw new RuleException(1, "Il valore " + vVal1 + " specificato nel range " + aValue + "non è un oggetto di tipo " + vObj.getTipo() + vObj.getParametro() + " come richiesto dalla variabile "
                            + aVar);
                } else if (vVal1IsValid && !vVal2IsValid) {
                    throw new RuleException(1, "Il valore " + vVal2 + " specificato nel range " + aValue + "non è un oggetto di tipo " + vObj.getTipo() + vObj.getParametro() + " come richiesto dalla variabile "
                            + aVar);
                } else if (!vVal1IsValid && !vVal2IsValid) {
                    throw new RuleException(1, "I valori specificato nel range " + aValue + " non sono oggetti di tipo " + vObj.getTipo() + vObj.getParametro() + " come richiesto dalla variabile " + aVar);
                }
            } else {
                // A plain value must exist as an object of the question's type and parameter on
                // the environment's connection.
                if (!TelbetixUtility.existObject(iRuleEnvironment.getConnectionKey(), vTipo, vObj.getParametro(), aValue)) {
                    throw new RuleException(1, "Il valore " + aValue + " non è un oggetto tipo " + vObj.getTipo() + vObj.getParametro() + " come richiesto dalla variabile " + aVar);
                }
            }
        } else if (vVarType == RuleEnviroment.VAR_QUESTION_ATTRIBUTE) {
            // The attribute code is the text after the last dot; with no dot, lastIndexOf gives -1
            // and the whole variable name is used as the code.
            int j = StringUtility.lastIndexOf(aVar, '.');
            String vAttCode = aVar.substring(j + 1);
            vObj = iRuleEnvironment.getAttributeForQuestion(vAttCode);
            String vTipo = vObj.getTipo();
            if (StringUtility.isEmptyString(vTipo)) {
                return;
            }
            if (!TelbetixUtility.existObject(iRuleEnvironment.getConnectionKey(), vTipo, vObj.getParametro(), aValue)) {
                throw new RuleException(1, "Il valore " + aValue + " non è un oggetto di tipo " + vObj.getTipo() + vObj.getParametro() + " come richiesto dalla variabile " + aVar);
            }
        } else if (vVarType == RuleEnviroment.VAR_SECTION_ATTRIBUTE) {
            // Same lookup as the question attribute branch, but the attribute is resolved against
            // the section.
            int j = StringUtility.lastIndexOf(aVar, '.');
            String vAttCode = aVar.substring(j + 1);
            vObj = iRuleEnvironment.getAttributeForSection(vAttCode);
            String vTipo = vObj.getTipo();
            if (StringUtility.isEmptyString(vTipo)) {
                return;
            }
            if (!TelbetixUtility.existObject(iRuleEnvironment.getConnectionKey(), vTipo, vObj.getParametro(), aValue)) {
                throw new RuleException(1, "Il valore " + aValue + " non è un oggetto di tipo " + vObj.getTipo() + vObj.getParametro() + " come richiesto dalla variabile " + aVar);
            }
        } else if (vVarType == RuleEnviroment.VAR_VALUE_ATTRIBUTE) {
            // Expects at least two dots: for "X.Q.A", k is 1 and j is 3, so the question code is
            // "Q" and the attribute code is "A".
            int k = StringUtility.indexOf(aVar, '.');
            int j = StringUtility.lastIndexOf(aVar, '.');
            String vQuestionCode = aVar.substring(k + 1, j);
            String vAttCode = aVar.substring(j + 1);
            Attributo vAttributo = iRuleEnvironment.getAttributeForValue(vQuestionCode, vAttCode);
            // Here the type and parameter come from the attribute's value type and value
            // parameter, not from a RuleEnvObject.
            String vTipoValore = vAttributo.getTipoValore();
            if (StringUtility.isEmptyString(vTipoValore)) {
                return;
            }
            if (!TelbetixUtility.existObject(iRuleEnvironment.getConnectionKey(), vTipoValore, vAttributo.getParametroValore(), aValue)) {
                throw new RuleException(1, "Il valore " + aValue + " non è un oggetto di tipo " + vAttributo.getTipoValore() + vAttributo.getParametroValore() + " come richiesto dalla variabile " + aVar);
            }
        }
    }

    // -----------------------------------------------------------------------
    public String getValore(String aVar) throws RuleException {
        // Resolves the variable the same way controllaValore does, then hands the type and
        // parameter to selection; an unknown kind returns an empty string.
        int vVarType = iRuleEnvironment.getVariableType(aVar);
        RuleEnvObject vObj = null;
        if (vVarType == RuleEnviroment.VAR_QUESTION) {
            vObj = iRuleEnvironment.getQuestion(aVar);
            String vTipo = vObj.getTipo();
            // Untyped variables get a fixed placeholder text instead of a dialog.
            if (StringUtility.isEmptyString(vTipo)) {
                return "Valore non tipizzato";
            }
            return selection(vObj);
        } else if (vVarType == RuleEnviroment.VAR_QUESTION_ATTRIBUTE) {
            int j = StringUtility.lastIndexOf(aVar, '.');
            String vAttCode = aVar.substring(j + 1);
            vObj = iRuleEnvironment.getAttributeForQuestion(vAttCode);
            String vTipo = vObj.getTipo();
            if (StringUtility.isEmptyString(vTipo)) {
                return "Valore non tipizzato";
            }
            return selection(vObj);
        } else if (vVarType == RuleEnviroment.VAR_SECTION_ATTRIBUTE) {
            int j = StringUtility.lastIndexOf(aVar, '.');
            String vAttCode = aVar.substring(j + 1);
            vObj = iRuleEnvironment.getAttributeForSection(vAttCode);
            String vTipo = vObj.getTipo();
            if (StringUtility.isEmptyString(vTipo)) {
                return "Valore non tipizzato";
            }
            return selection(vObj);
        } else if (vVarType == RuleEnviroment.VAR_VALUE_ATTRIBUTE) {
            // Splits "X.Q.A" into question code "Q" and attribute code "A", exactly as in
            // controllaValore.
            int k = StringUtility.indexOf(aVar, '.');
            int j = StringUtility.lastIndexOf(aVar, '.');
            String vQuestionCode = aVar.substring(k + 1, j);
            String vAttCode = aVar.substring(j + 1);
            Attributo vAttributo = iRuleEnvironment.getAttributeForValue(vQuestionCode, vAttCode);
            String vTipoValore = vAttributo.getTipoValore();
            if (StringUtility.isEmptyString(vTipoValore)) {
                return "Valore non tipizzato";
            }
            // selection needs a RuleEnvObject, so one is built on the fly from the attribute's
            // code, description, value type and value parameter.
            return selection(new RuleEnvObject(5, vAttCode, vAttributo.getDescrizione(), vTipoValore, vAttributo.getParametroValore()));
        } else {
            return "";
        }
    }

    // -----------------------------------------------------------------------
    public String[] getValoreComposto(String aVar) throws RuleException {
        // Multi-value counterpart of getValore; every untyped case, unknown kinds included,
        // returns a one-element array holding the placeholder text.
        int vVarType = iRuleEnvironment.getVariableType(aVar);
        RuleEnvObject vObj = null;
        if (vVarType == RuleEnviroment.VAR_QUESTION) {
            vObj = iRuleEnvironment.getQuestion(aVar);
            String vTipo = vObj.getTipo();
            if (StringUtility.isEmptyString(vTipo)) {
                String[] vRet = new String[1];
                vRet[0] = "Valore non tipizzato";
                return vRet;
            }
            // May return null, passed through from selectionComposta when the object search yields
            // no XML.
            return selectionComposta(vObj);
        } else if (vVarType == RuleEnviroment.VAR_QUESTION_ATTRIBUTE) {
            int j = StringUtility.lastIndexOf(aVar, '.');
            String aAttCode = aVar.substring(j + 1);
            vObj = iRuleEnvironment.getAttributeForQuestion(aAttCode);
            String vTipo = vObj.getTipo();
            if (StringUtility.isEmptyString(vTipo)) {
                String[] vRet = new String[1];
                vRet[0] = "Valore non tipizzato";
                return vRet;
            }
            return selectionComposta(vObj);
        } else if (vVarType == RuleEnviroment.VAR_SECTION_ATTRIBUTE) {
            int j = StringUtility.lastIndexOf(aVar, '.');
            String aAttCode = aVar.substring(j + 1);
            vObj = iRuleEnvironment.getAttributeForSection(aAttCode);
            String vTipo = vObj.getTipo();
            if (StringUtility.isEmptyString(vTipo)) {
                String[] vRet = new String[1];
                vRet[0] = "Valore non tipizzato";
                return vRet;
            }
            return selectionComposta(vObj);
        } else if (vVarType == RuleEnviroment.VAR_VALUE_ATTRIBUTE) {
            int k = StringUtility.indexOf(aVar, '.');
            int j = StringUtility.lastIndexOf(aVar, '.');
            String vQuestionCode = aVar.substring(k + 1, j);
            String vAttCode = aVar.substring(j + 1);
            Attributo vAttributo = iRuleEnvironment.getAttributeForValue(vQuestionCode, vAttCode);
            String vTipoValore = vAttributo.getTipoValore();
            if (StringUtility.isEmptyString(vTipoValore)) {
                String[] vRet = new String[1];
                vRet[0] = "Valore non tipizzato";
                return vRet;
            }
            // Wraps the attribute's value type and parameter in a RuleEnvObject, as getValore
            // does, so selectionComposta can treat all four kinds alike.
            return selectionComposta(new RuleEnvObject(5, vAttCode, vAttributo.getDescrizione(), vTipoValore, vAttributo.getParametroValore()));
        } else {
            String[] vRet = new String[1];
            vRet[0] = "Valore non tipizzato";
            return vRet;
        }
    }

    // -----------------------------------------------------------------------
    public String selection__OLD(RuleEnvObject aObj) {
        // Chooses a dialog by the same rules as selection, but the object branch opens an
        // ObjSelectionDialog over a GestoreOggetti for the type and parameter.
        String vSingle = "";
        // The V2 check compares the parameter too, so both the type and parameter must be non-null
        // when the type is V2.
        if (aObj.getTipo().equalsIgnoreCase("V2") && aObj.getParametro().equalsIgnoreCase("SI/NO")) {
            UIInsertSingleDialogValue vUIInsSingle = new UIInsertSingleDialogValue("V2");
            vSingle = vUIInsSingle.returnSingleValue();
            return vSingle.trim();
        } else if (TelbetixUtility.isDateObject(aObj.getTipo())) {
            UIInsertSingleDialogValue vUIInsSingle = new UIInsertSingleDialogValue(aObj.getTipo());
            vSingle = vUIInsSingle.returnSingleValue();
            return vSingle.trim();
        } else if (TelbetixUtility.isNumericObject(aObj.getTipo())) {
            UIInsertSingleDialogValue vUIInsSingle = new UIInsertSingleDialogValue(aObj.getTipo());
            vSingle = vUIInsSingle.returnSingleValue();
            return vSingle.trim();
        } else if (aObj.getTipo().equalsIgnoreCase("**")) {
            return "Valore di tipo libero";
        } else {
            LogManager.logSYSOUT("aObj.getTipo(): " + aObj.getTipo());
            GestoreOggetti vGesObj = new GestoreOggetti(iRuleEnvironment.getConnectionKey(), aObj.getTipo(), aObj.getParametro());
            ObjSelectionDialog vObjectTable = null;
            // Builds the table dialog with the Frame or Dialog constructor to match the parent, as
            // setEnviroment does.
            if (iFather == null || iFather instanceof Frame) {
                vObjectTable = new ObjSelectionDialog((Frame) iFather, vGesObj, 0, 2, 0, 0, "",
                        "",
                        "",
                        true);
            } else {
                vObjectTable = new ObjSelectionDialog((Dialog) iFather, vGesObj, 0, 2, 0, 0, "",
                        "",
                        "",
                        true);
            }
            vObjectTable.show();
            // Returns the selected object's code trimmed, or an empty string when the table was
            // closed without a selection.
            if (vObjectTable.getSelectedObject() != null) {
                return vObjectTable.getSelectedObject().getCodice().trim();
            } else {
                return "";
            }
        }
    }

    // -----------------------------------------------------------------------
    public String selection(RuleEnvObject aObj) {
        String vSingle = "";
        // Branch order matters: V2 with the SI/NO parameter (any case) is tested before the date
        // and numeric checks, so it always gets the V2 single-value dialog.
        if (aObj.getTipo().equalsIgnoreCase("V2") && aObj.getParametro().equalsIgnoreCase("SI/NO")) {
            UIInsertSingleDialogValue vUIInsSingle = new UIInsertSingleDialogValue("V2");
            vSingle = vUIInsSingle.returnSingleValue();
            return vSingle.trim();
        } else if (TelbetixUtility.isDateObject(aObj.getTipo())) {
            // Date and numeric types get a single-value dialog for that type, and the entered text
            // is trimmed.
            UIInsertSingleDialogValue vUIInsSingle = new UIInsertSingleDialogValue(aObj.getTipo());
            vSingle = vUIInsSingle.returnSingleValue();
            return vSingle.trim();
        } else if (TelbetixUtility.isNumericObject(aObj.getTipo())) {
            UIInsertSingleDialogValue vUIInsSingle = new UIInsertSingleDialogValue(aObj.getTipo());
            vSingle = vUIInsSingle.returnSingleValue();
            return vSingle.trim();
        } else if (aObj.getTipo().equalsIgnoreCase("**")) {
            return "Valore di tipo libero";
        } else {
            UITelbetixObjectSearch vObjSearch;
            // Any other type is treated as an object type and searched by type and parameter, with
            // the main application frame passed next to the parent.
            vObjSearch = new UITelbetixObjectSearch(iFather, MainGuiFrame.getFramePrincipale(), aObj.getTipo(), aObj.getParametro(), "");
            vObjSearch.doSearch();
            Oggetto vCfgSelected = vObjSearch.getSelectedObject();
            if (vCfgSelected != null) {
                // The code is returned untrimmed here, unlike in the dialog branches above and in
                // selection__OLD.
                return vCfgSelected.getCodice();
            } else {
                return "";
            }
        }
    }

    // -----------------------------------------------------------------------
    public String[] selectionComposta_OLD(RuleEnvObject aObj) {
        String[] vValoreRitorno = null;
        // Numeric and date types ask for an interval, and the two ends are joined as "from..to",
        // the range syntax that controllaValore splits at "..".
        if (TelbetixUtility.isNumericObject(aObj.getTipo()) || TelbetixUtility.isDateObject(aObj.getTipo())) {
            UIInsertIntervalDialogValue vUIInsInterval = new UIInsertIntervalDialogValue(aObj.getTipo());
            String[] vInterval = vUIInsInterval.returnIntervalValue();
            // With ends "5" and "10" the single returned element is "5..10"; an empty end gives an
            // open range such as "..10".
            String vRitorno = vInterval[0].trim() + ".." + vInterval[1].trim();
            String[] vRet = new String[1];
            vRet[0] = vRitorno;
            return vRet;
        } else if (aObj.getTipo().equalsIgnoreCase("**")) {
            String[] vRet = new String[1];
            vRet[0] = "Testo libero";
            return vRet;
        } else {
            // Object types open a multi-selection table; the codes of all chosen objects are
            // trimmed and collected.
            GestoreOggetti vObjGes = new GestoreOggetti(iRuleEnvironment.getConnectionKey(), aObj.getTipo(), aObj.getParametro());
            ObjSelectionDialog vObjectTable = null;
            if (iFather == null || iFather instanceof Frame) {
                vObjectTable = new ObjSelectionDialog((Frame) iFather, vObjGes, 1, 3, 0, 0, "",
                        "",
                        "",
                        true);
            } else {
                vObjectTable = new ObjSelectionDialog((Dialog) iFather, vObjGes, 1, 3, 0, 0, "",
                        "",
                        "",
                        true);
            }
            vObjectTable.show();
            // ho comunque una serie di oggetti selezionati
            Vector vOggettiSelezionati = vObjectTable.getSelectedObjects();
            vValoreRitorno = new String[vOggettiSelezionati.size()];
            for (int i = 0; i < vOggettiSelezionati.size(); i++) {
                vValoreRitorno[i] = ((Oggetto) vOggettiSelezionati.elementAt(i)).getCodice().trim();
            }

            // se la struttura e' una D8 devo andare a verificare che non sia gia' un intervallo
            Arrays.sort(vValoreRitorno);
            List vListaOrdinata = Arrays.asList(vValoreRitorno);
            vValoreRitorno = (String[]) vListaOrdinata.toArray(new String[0]);
            // For D8 the result is built from the vSequence collection instead of the sorted
            // array; every other object type returns all sorted codes.
            if (aObj.getTipo().equalsIgnoreCase("D8")) {
                // devo estrarre intervalli di elementi consecutivi
                Vector vSequence = new Vector();
                for (int i = 0; i < (vOggettiSelezionati.size() - 1); i++) {
                    String vCurrent = vValoreRitorno[i];
                    String vNext = vValoreRitorno[i + 1];
                    if (vNext != (vCurrent + 1)) {
                        vSequence.addElement(vCurrent);
                    }
                }
                String[] vValoreRitornoSequence = null;
                vValoreRitornoSequence = new String[vSequence.size()];
                for (int i = 0; i < vSequence.size(); i++) {
                    vValoreRitornoSequence[i] = vSequence.get(i).toString();
                }
                return vValoreRitornoSequence;
            } else {
                return vValoreRitorno;
            }
        }
    }
    
    public String[] selectionComposta(RuleEnvObject aObj) {
        String[] vValoreRitorno = null;
        // Same dispatch as selectionComposta_OLD: an interval for numeric and date types, fixed
        // text for "**", and an object search otherwise.
        if (TelbetixUtility.isNumericObject(aObj.getTipo()) || TelbetixUtility.isDateObject(aObj.getTipo())) {
            UIInsertIntervalDialogValue vUIInsInterval = new UIInsertIntervalDialogValue(aObj.getTipo());
            String[] vInterval = vUIInsInterval.returnIntervalValue();
            String vRitorno = vInterval[0].trim() + ".." + vInterval[1].trim();
            String[] vRet = new String[1];
            vRet[0] = vRitorno;
            return vRet;
        } else if (aObj.getTipo().equalsIgnoreCase("**")) {
            String[] vRet = new String[1];
            vRet[0] = "Testo libero";
            return vRet;
        } else {
            UITelbetixObjectSearch vObjSearch;
            vObjSearch = new UITelbetixObjectSearch(iFather, MainGuiFrame.getFramePrincipale(), aObj.getTipo(), aObj.getParametro(), "");
            // The search hands back its selection as an XML string, which is parsed into Oggetto
            // instances below.
            vObjSearch.doSearch();
            // ho comunque una serie di oggetti selezionati
            String vXmlSelObj = vObjSearch.getSelectedObjectsAsXML();
            // No XML from the search ends the method with null instead of an empty array, so
            // callers of getValoreComposto can receive null.
            if (vXmlSelObj == null) {
                return null;
            }
            LogManager.logSYSOUT("RuleObjectSelector -- selectionComposta" + vXmlSelObj);
            Document vDocSelObj = UIXmlUtilities.buildDocumentFromXmlString(vXmlSelObj);
            Vector vOggettiSelezionati = new Vector(0, 1);
            // Selected objects are read from the elements at path Base/Oggetto/Oggetto, and each
            // is converted with the shared XML utility in document order.
            List vElementiSelezionati = vDocSelObj.selectNodes("Base/Oggetto/Oggetto");
            for (int i = 0; i < vElementiSelezionati.size(); i++) {
                vOggettiSelezionati.addElement(UIXmlUtilities.oggettoFromXmlElement((Element) vElementiSelezionati.get(i)));
            }

            vValoreRitorno = new String[vOggettiSelezionati.size()];
            for (int i = 0; i < vOggettiSelezionati.size(); i++) {
                // Codes are trimmed before sorting, so surrounding spaces do not change the order.
                vValoreRitorno[i] = ((Oggetto) vOggettiSelezionati.elementAt(i)).getCodice().trim();
            }

            // se la struttura e' una D8 devo andare a verificare che non sia gia' un intervallo
            Arrays.sort(vValoreRitorno);
            List vListaOrdinata = Arrays.asList(vValoreRitorno);
            // Copying through asList and toArray gives an array with the same sorted order.
            vValoreRitorno = (String[]) vListaOrdinata.toArray(new String[0]);
            // A D8 type returns the vSequence array built below; any other type returns the full
            // sorted code list.
            if (aObj.getTipo().equalsIgnoreCase("D8")) {
                // devo estrarre intervalli di elementi consecutivi
                Vector vSequence = new Vector();
                // The loop runs one time fewer than the number of selected objects, so with one or
                // no selection vSequence stays empty and the D8 result is an empty array.
                for (int i = 0; i < (vOggettiSelezionati.size() - 1); i++) {
                    String vCurrent = vValoreRitorno[i];
                    String vNext = vValoreRitorno[i + 1];
                    if (vNext != (vCurrent + 1)) {
                        vSequence.addElement(vCurrent);
                    }
                }
                String[] vValoreRitornoSequence = null;
                vValoreRitornoSequence = new String[vSequence.size()];
                for (int i = 0; i < vSequence.size(); i++) {
                    vValoreRitornoSequence[i] = vSequence.get(i).toString();
                }
                return vValoreRitornoSequence;
            } else {
                return vValoreRitorno;
            }
        }
    }
}
