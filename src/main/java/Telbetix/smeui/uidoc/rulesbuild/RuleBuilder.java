/*
 * Builds rule text for a rule editor one step at a time. It takes the text typed so far, finds
 * which block (condition, action list or lone function) the end of the text belongs to, and
 * appends the next piece, asking the user through modal dialogs. buildRuleString is the entry
 * point and sends the text to the condition handler, the action handler, the single-function
 * handler or a start-from-nothing tree dialog. The handlers count the words after the last opening
 * bracket to pick the next prompt, and pass each prompt to one RuleObjectSelector or to dialogs
 * parented on the stored window. Each call resets the result and error fields first, so callers
 * read getResult, hasError and getErrorMessage after buildRuleString.
 */
package Telbetix.smeui.uidoc.rulesbuild;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.UIFunctionPreview;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
 * Keeps one parent window and one environment and is reused across calls; each buildRuleString
 * call clears the previous result and error before it works.
 */
public class RuleBuilder {

  // Token
  private static final String NONE = "NONE";

  /**
   * Block keywords found in the rule text; searchBlockType requires SE to be followed by a space
   * or '(', but checks no following character for ALLORA or ALTRIMENTI.
   */
  private static final String IF_ITEM = "SE";
  private static final String THEN_ITEM = "ALLORA";
  private static final String ELSE_ITEM = "ALTRIMENTI";

  /**
   * Action lists sit between '[' and ']' with '|' between actions; manageActionItem edits only the
   * text after the last '[' and then after the last '|'.
   */
  private static final String ACTION_START = "[";
  private static final String ACTION_END = "]";
  private static final String ACTION_SEPARATOR = "|";
  /**
   * Quote around literal values; an opening quote with no closing one marks a value still being
   * typed, which the handlers replace with a value picked from the selector.
   */
  private static final String VALUE_DELIMITIER = "'";

  private static final String CONDITION_START = "(";
  private static final String CONDITION_END = ")";

  /**
   * Placeholder message text appended to the message functions for the user to overwrite.
   */
  private static final String FREE_TEXT = "'Testo'";

  private static final String ASSIGNMENT_OPERATOR = "=";

  /**
   * Words are joined by one space, and the word count of the part being edited decides which
   * prompt comes next.
   */
  private static final String TOKEN_BREAK = " ";

  // Bool operator
  private static final String[] LOGIC_OPERATORS = RuleParser.iBoolOperators;
  static {
    System.arraycopy(RuleParser.iBoolOperators, 0, LOGIC_OPERATORS, 0, RuleParser.iBoolOperators.length);
  }

  private static final int OP_TYPE_CONF = 3;
  /**
   * Operator type that makes a two-word condition ask for two values, written as first..second and
   * then closed with ')'.
   */
  private static final int OP_TYPE_LIST = 3;
  private static final int OP_TYPE_RANGE = 2;

  /**
   * LOGIC_OPERATORS and LOGIC_OP_TYPE are the same arrays as RuleParser.iBoolOperators and
   * iBoolOperatorsType, not copies; getOperatorType reads both at the same index, so entry i of
   * the type array must be the type of operator i.
   */
  private static final int[] LOGIC_OP_TYPE = RuleParser.iBoolOperatorsType;

  // Aritmetich operator
  private static final String[] ARITMETIC_OPERATORS = { "+", "-", "*", "/" };

  // Value separator
  private static final String SEPARATOR_VALUE = ";";

  /**
   * isValidAsFunction matches upper-cased text against these as prefixes, and searchBlockType
   * returns the first one in this order that is contained in the rule; the three VARIABLE entries
   * are item texts the selection dialogs can return.
   */
  private static final String TOKEN_FUNCTION[] = { "ADDVAL(", "RMVVAL(", "ADDFUNVAL(", "RMVFUNVAL(", "ADDALL(",
      "RMVALL(", "ADDMSGT(", "ADDMSGW(", "ADDMSGI(", "CLRMSG(", "SETFILTRO(", "RESETFILTRO(", "SETNEXTSECTION(",
      "SETRESPAT(", "SETRESPATINDEX(", "SETCFGDESC(", "PRINTVAL(", "SETNOTA(", "VARIABLE = VARIABLE", "VARIABLE = VALUE", "VARIABLE = EXPRESSION" };

  // Variabili instanza
  private RuleEnviroment iRuleEnv = null;
  /**
   * Performs the variable, operator, value and keyword prompts; setEnviroment replaces it, so it
   * uses the current environment and parent window.
   */
  private RuleObjectSelector iObjSelector = null;
  /**
   * Rule text from the last buildRuleString call; it stays empty when the user cancels the start
   * dialog.
   */
  private String iResult = "";
  /**
   * Set together with iErrorMessage when no help can be given or a prompt fails; the text returned
   * in that case is the rule as far as it was built.
   */
  private boolean iErrorState = false;
  /**
   * Parent of every dialog opened here; a window that is not a Frame is cast to Dialog, and
   * anything else, including null, is passed as a Frame.
   */
  private Window iFather = null;
  private String iErrorMessage = "";

  public RuleBuilder(Window aFather, RuleEnviroment aRuleEnv) {
    super();
    iFather = aFather;
    // iFather must be assigned before this call, because setEnviroment hands it to the new
    // RuleObjectSelector.
    setEnviroment(aRuleEnv);
  }

  public void setEnviroment(RuleEnviroment aEnv) {
    // inizializzo ogni volta lo stato dell'oggetto all'I/O
    iResult = "";
    iErrorState = false;

    iRuleEnv = aEnv;
    iErrorMessage = "";
    iObjSelector = new RuleObjectSelector(iFather, aEnv);
  }

  /**
   * E' il metodo che viene richiamato dalle altre classi, rappresenta il punto di partenza della costruzione della regola
   * 
   * @param aRule
   *          la stringa della regola
   */
  public void buildRuleString(String aRule) {
    // inizializzo ogni volta lo stato dell'oggetto all'I/O
    iResult = "";
    iErrorState = false;
    iErrorMessage = "";

    // Empty or one-character input starts a rule from nothing; the single character, if any, is
    // dropped and the result is only what the user selects.
    if (aRule.length() == 0 || aRule.length() == 1) { // regola vuota o di un solo carattere

      String vSelectionStart = "";
      // Same parent choice as everywhere in the class: a non-Frame window uses the Dialog
      // constructor, otherwise the Frame one, also when iFather is null.
      SelectionRulesTreeDialog vSelStart = null;
      // start selection
      if (iFather != null && !(iFather instanceof Frame)) {
        vSelStart = new SelectionRulesTreeDialog((Dialog) iFather, iRuleEnv);
      } else {
        vSelStart = new SelectionRulesTreeDialog((Frame) iFather, iRuleEnv);
      }
      vSelStart.startsTreeView();
      vSelectionStart = vSelStart.getSelectedItem();
      if (vSelectionStart == null) {
        // Cancel button
        return;
      }
      // A direct action opens the actions tree; pseudo-items such as VARIABLE = VALUE are expanded
      // into full text by further prompts, while any other item is used as written.
      if (vSelectionStart.equalsIgnoreCase("AZIONE DIRETTA")) {
        vSelStart.actionsTreeView();
        vSelectionStart = vSelStart.getSelectedItem();
        if (vSelectionStart == null) {
          // Cancel button
          return;
        }
        if (vSelectionStart.equalsIgnoreCase("VARIABLE = VARIABLE")) {
          vSelectionStart = assignVariable("");
        } else if (vSelectionStart.equalsIgnoreCase("VARIABLE = VALUE")) {
          vSelectionStart = assignValue("");
        } else if (vSelectionStart.equalsIgnoreCase("EXPRESSION")) {
          vSelectionStart = manageSingleExpression();
        } else if (vSelectionStart.equalsIgnoreCase("VARIABLE = EXPRESSION")) {
          vSelectionStart = assignExpression("");
        } else {
          // A plain function item, for example ADDVAL(, is taken exactly as selected and completed
          // on a later call.
          vSelectionStart = vSelStart.getSelectedItem();
        }
      }
      if (vSelectionStart == null) {
        // Cancel button
        return;
      }
      // iResult was cleared at the start, so this sets it to the selection.
      iResult += vSelectionStart;
      return;
    }

    // For 'SE (' this returns SE and the condition handler runs; a rule whose latest block is
    // ALLORA or ALTRIMENTI goes to the action handler, and a rule holding only a function prefix
    // goes whole to manageSingleFunction.
    String vBlockType = searchBlockType(aRule).trim();

    if (vBlockType.equals(IF_ITEM)) {
      iResult = manageConditionItem(aRule);
    } else if (vBlockType.equals(THEN_ITEM) || vBlockType.equals(ELSE_ITEM)) {
      iResult = manageActionItem(aRule);
    } else if (isValidAsFunction(vBlockType)) {
      iResult = manageSingleFunction(aRule);
    } else {
      // NONE and any other unknown block leave the rule unchanged and set the no-help message.
      notifyNoHelpAvailable();
      iResult = aRule;
    }
  }

  /** Flag di stato dell'aiuto, ritorna vero se c'e' stato un errore nell'aiuto */
  public boolean hasError() {
    return iErrorState;
  }

  /**
   * Ritorna il risultato dell'aiuto
   * 
   * @return la stringa contenente la regola di definita
   */
  public String getResult() {
    return iResult;
  }

  /**
   * Ritorna il messaggio di errore elaborato dall'aiuto, torna una stringa vuota se non ci sono stati errori
   * 
   * @return la stringa contenente il messaggio dell'aiuto
   */
  public String getErrorMessage() {
    return iErrorMessage;
  }

  /**
   * Shared path for cursor positions with no known next step; callers return the text they already
   * have.
   */
  private void notifyNoHelpAvailable() {
    iErrorMessage = "Nessun aiuto disponibile nella posizione attuale del cursore";
    iErrorState = true;
  }

  /**
   * Metodo porta di metodi aggiuntivi per la gestione della condizione
   */
  private String manageConditionItem(String aRule) {
    // CASI
    // 0 LETTERA = "SE ("
    // 1 OPERANDO = "SE ($name"
    // 2 OPERANDO OP. LOG. AUTO = "SE ($name EQ"
    // 3 OPERANDO OP. LOG. [OPERANDO/DATO/VALORE] = "SE ($name EQ $name1"
    // 4 OPERANDO OP. AR. OPERANDO OP. LOG. = "SE ($name + $name1 EQ"
    // 5 OPERANDO OP. AR. OPERANDO OP. LOG. OPERANDO = "SE ($name + $name1 EQ $name2"
    // 6 OPERANDO OP. AR. OPERANDO OP. LOG. OPERANDO OP. AR. = "SE ($name + $name1 EQ $name2 *"
    // 7 OPERANDO OP. AR. OPERANDO OP. LOG. OPERANDO OP. AR. OPERANDO = "SE ($name + $name1 EQ $name2 * $name3"

    String vCondition = "";
    String vOp = "";
    int vNumOpoeratori = 0;
    int vPos = 0;

    // Trimming lets the endsWith checks below ignore trailing spaces.
    String vRule = aRule.trim();

    // A closed condition gets the keyword chosen through the selector appended after a space.
    if (vRule.endsWith(CONDITION_END)) {
      // condizione chiusa
      return vRule + TOKEN_BREAK + iObjSelector.getConditionKeyword();
    }

    // Caso vRule = "... (CONDITION) E" oppure vRule = "... (CONDITION) O": si apre una nuova condizione
    if (vRule.endsWith(") E") || vRule.endsWith(") O")) {
      // Example: SE (A EQ 'x') E becomes SE (A EQ 'x') E ( and the recursive call then finds zero
      // words after the new bracket, so it asks for the first variable.
      vRule = vRule + TOKEN_BREAK + CONDITION_START;
      return manageConditionItem(vRule);
    }

    // Only the text after the last '(' is analysed, so earlier conditions in the rule do not
    // change the word count.
    vPos = StringUtility.lastIndexOf(vRule, CONDITION_START);
    if (vPos == -1) {
      // nessuna condizione aperta
      notifyNoHelpAvailable();
      return vRule;
    }

    vCondition = StringUtility.substring(vRule, vPos + 1);
    // The word count selects the step listed above; for 'SE (' the text after the bracket is
    // empty, the count is 0 and a variable is requested.
    vNumOpoeratori = StringUtility.numWords(vCondition);

    switch (vNumOpoeratori) {
      case 0:
        String vSelVar = requestVariable(vRule);
        vRule = vRule + TOKEN_BREAK + vSelVar;
        return vRule;

      case 1:
        vOp = StringUtility.word(vCondition, 0);

        // The first word must look like a variable before an operator is offered.
        if (!isValidAsVariable(vOp)) {
          iErrorState = true;
          iErrorMessage = "La stringa " + vOp + " non è compatibile con il formato variabile";
          return vRule;
        }

        vRule += TOKEN_BREAK + iObjSelector.getOperator();

        return vRule;

      case 2:
        vOp = StringUtility.word(vCondition, 0);

        if (!isValidAsVariable(vOp)) {
          // A first word that is not a variable returns the rule unchanged without setting an
          // error.
          return vRule;
        }

        String vOperator = StringUtility.word(vCondition, 1);
        // 1 controllo che sia un operatore aritmetico
        if (isValidAsAritmeticOperator(vOperator)) {
          // After an arithmetic operator a second variable is requested, e.g. SE (A + becomes SE
          // (A + B.
          vRule += TOKEN_BREAK + requestVariable(vRule);
          return vRule;
        }

        // 2 controllo che sia un operatore logico automatico
        int vOperatorType = getOperatorType(vOperator);
        // getOperatorType gives -1 for anything that is not a logic operator, so only logic
        // operators pass.
        if (vOperatorType >= 0) {
          String vValueB = "";

          // Two values are asked for and closed at once; with values '1' and '9', SE (A OP becomes
          // SE (A OP '1'..'9').
          if (vOperatorType == OP_TYPE_LIST) {

            try {
              vValueB = requestValore(vOp);
            } catch (RuleException exc) {
              iErrorState = true;
              iErrorMessage = exc.getMessage();
              return vRule;
            }

            vRule += TOKEN_BREAK + vValueB + "..";

            try {
              vValueB = requestValore(vOp);
            } catch (RuleException exc) {
              iErrorState = true;
              iErrorMessage = exc.getMessage();
              return vRule;
            }

            vRule += vValueB + CONDITION_END;

            return vRule;
          }

          try {
            // Any other logic operator takes one value and closes the condition, e.g. SE (A EQ
            // becomes SE (A EQ 'x').
            vValueB = requestValore(vOp);
          } catch (RuleException exc) {
            iErrorState = true;
            iErrorMessage = exc.getMessage();
            return vRule;
          }

          vRule += TOKEN_BREAK + vValueB + CONDITION_END;
          return vRule;

        }

        // An operator that is neither arithmetic nor logical returns the rule unchanged, with no
        // error flag.
        return vRule;

      case 3:
        vOp = StringUtility.word(vCondition, 0);

        if (isValidAsVariable(vOp)) {
          // 1 operando
          String vOp2 = StringUtility.word(vCondition, 1);

          String vOp3 = StringUtility.word(vCondition, 2);
          // Variable, arithmetic operator, variable, as in SE (A + B, leads to a logic operator
          // prompt.
          if (isValidAsAritmeticOperator(vOp2) && isValidAsVariable(vOp3)) {
            vRule += TOKEN_BREAK + iObjSelector.getOperator();

            return vRule;
          }

          if (isValidAsLogicOperator(vOp2)) {
            // 2 operando

            if (vOp3.startsWith(VALUE_DELIMITIER) && (!vOp3.endsWith(VALUE_DELIMITIER) || vOp3.length() == 1)) {
              String vCopia = "";

              // Reached when the third word starts with a quote and is either a lone quote or has
              // no closing quote, as in SE (A EQ 'ab; the text from that last quote on is cut off
              // and replaced by the value picked for A, written between quotes.
              int k = StringUtility.lastIndexOf(vRule, VALUE_DELIMITIER);
              vRule = vRule.substring(0, k);

              try {
                vCopia = iObjSelector.getValore(vOp);
              } catch (RuleException exc) {
                iErrorState = true;
                iErrorMessage = exc.getMessage();
                return vRule;
              }

              return vRule + TOKEN_BREAK + VALUE_DELIMITIER + vCopia + VALUE_DELIMITIER;
            }
            // prosegue con i controlli dei casi successivi
          } else {
            iErrorState = true;
            iErrorMessage = vOp2 + " non è un operatore logico";
            return vRule;
          }

        } else {
          iErrorState = true;
          iErrorMessage = "La stringa " + vOp + " non è compatibile con il formato variabile";
          return vRule;
        }

      case 4:
        // Cases 4 to 7 re-check every word of the pattern from the first; when a check fails,
        // control continues into the next case, and a failure in case 7 ends in the no-help
        // message.
        if (isValidAsVariable(StringUtility.word(vCondition, 0))
            && isValidAsAritmeticOperator(StringUtility.word(vCondition, 1))
            && isValidAsVariable(StringUtility.word(vCondition, 2))
            && isValidAsLogicOperator(StringUtility.word(vCondition, 3))) {
          vRule += TOKEN_BREAK + requestVariable(vRule);
          return vRule;
        }

      case 5:
        if (isValidAsVariable(StringUtility.word(vCondition, 0))
            && isValidAsAritmeticOperator(StringUtility.word(vCondition, 1))
            && isValidAsVariable(StringUtility.word(vCondition, 2))
            && isValidAsLogicOperator(StringUtility.word(vCondition, 3))
            && isValidAsVariable(StringUtility.word(vCondition, 4))) {
          vRule += TOKEN_BREAK + iObjSelector.getOperator();
          return vRule;
        }

      case 6:
        if (isValidAsVariable(StringUtility.word(vCondition, 0))
            && isValidAsAritmeticOperator(StringUtility.word(vCondition, 1))
            && isValidAsVariable(StringUtility.word(vCondition, 2))
            && isValidAsLogicOperator(StringUtility.word(vCondition, 3))
            && isValidAsVariable(StringUtility.word(vCondition, 4))
            && isValidAsAritmeticOperator(StringUtility.word(vCondition, 5))) {
          vRule += TOKEN_BREAK + requestVariable(vRule);
          return vRule;
        }

      case 7:
        if (isValidAsVariable(StringUtility.word(vCondition, 0))
            && isValidAsAritmeticOperator(StringUtility.word(vCondition, 1))
            && isValidAsVariable(StringUtility.word(vCondition, 2))
            && isValidAsLogicOperator(StringUtility.word(vCondition, 3))
            && isValidAsVariable(StringUtility.word(vCondition, 4))
            && isValidAsAritmeticOperator(StringUtility.word(vCondition, 5))
            && isValidAsVariable(StringUtility.word(vCondition, 6))) {
          // Seven valid words are the longest pattern handled, so the condition is closed here; a
          // longer condition reaches default and gets no help.
          vRule += CONDITION_END;
          return vRule;
        }
        notifyNoHelpAvailable();
        return vRule;

      default:

        notifyNoHelpAvailable();
        return vRule;
    }
  }

  /**
   * Suggests the next piece of an ALLORA or ALTRIMENTI block, working on the last action after the
   * last '[' and '|'.
   */
  private String manageActionItem(String aRule) {

    String vRule = aRule.trim();

    // A closed action list under ALLORA is followed by ALTRIMENTI and a new '['; a closed
    // ALTRIMENTI list has no further step.
    if (vRule.endsWith(ACTION_END)) {
      // Caso Allora [...]
      if (searchBlockType(vRule) == THEN_ITEM) {
        vRule += TOKEN_BREAK + ELSE_ITEM + TOKEN_BREAK + ACTION_START;
      } else {
        notifyNoHelpAvailable();
      }
      return vRule;
    }

    int vPos = StringUtility.lastIndexOf(vRule, ACTION_START);
    // No '[' yet means the block keyword was just typed, e.g. SE (A EQ 'x') ALLORA becomes SE (A
    // EQ 'x') ALLORA [.
    if (vPos == -1) {
      //caso IF (CONDITION) Allora
      return vRule + TOKEN_BREAK + ACTION_START;
    }

    String vActionList = StringUtility.substring(vRule, vPos + 1);
    String vAction = "";

    // For [ADDMSGT('a')| X the text after '[' is ADDMSGT('a')| X and the action being edited is
    // the part after '|', namely X.
    vPos = StringUtility.lastIndexOf(vActionList, ACTION_SEPARATOR);
    if (vPos == -1) {
      vAction = vActionList;
    } else {
      vAction = StringUtility.substring(vActionList, vPos + 1);
    }

    // A finished action such as a closed function call gets the next action keyword appended
    // directly, without a space.
    if (vAction.endsWith(CONDITION_END)) {
      return vRule + iObjSelector.getActionKeyword();
    }

    int vNumOpoeratori = StringUtility.numWords(vAction);

    String vOp = "";
    switch (vNumOpoeratori) {
      case 0:
        // Apertura tipo di azioni (function-action || variabile assegnata)
        SelectionRulesTreeDialog vSelActTreDia = null;
        // type actions selection
        if (iFather != null && !(iFather instanceof Frame)) {
          vSelActTreDia = new SelectionRulesTreeDialog((Dialog) iFather, iRuleEnv);
        } else {
          vSelActTreDia = new SelectionRulesTreeDialog((Frame) iFather, iRuleEnv);
        }
        // With no words yet, the user first chooses the kind of action; FUNZIONE leads to a second
        // dialog listing the functions.
        vSelActTreDia.typeActionsTreeView();
        String vChoice = vSelActTreDia.getSelectedItem();
        if (vChoice == null) {
          // Cancel button
          return vRule;
        }
        if (vChoice.equalsIgnoreCase("FUNZIONE")) {
          SelectionRulesTreeDialog vSelRulTreeDia = null;
          // action selection
          if (iFather != null && !(iFather instanceof Frame)) {
            vSelRulTreeDia = new SelectionRulesTreeDialog((Dialog) iFather, iRuleEnv);
          } else {
            vSelRulTreeDia = new SelectionRulesTreeDialog((Frame) iFather, iRuleEnv);
          }
          vSelRulTreeDia.actionsTreeView();
          String vSelectedFunction = vSelRulTreeDia.getSelectedItem();
          if (vSelectedFunction == null) {
            // Cancel button
            return vRule;
          }
          // The pseudo-items are turned into full assignment or expression text by further
          // prompts; a plain function item is appended as selected.
          if (vSelectedFunction.equalsIgnoreCase("VARIABLE = VARIABLE")) {
            vSelectedFunction = assignVariable("");
          }
          if (vSelectedFunction.equalsIgnoreCase("VARIABLE = VALUE")) {
            vSelectedFunction = assignValue("");
          }
          if (vSelectedFunction.equalsIgnoreCase("EXPRESSION")) {
            vSelectedFunction = manageSingleExpression();
          }
          if (vSelectedFunction.equalsIgnoreCase("VARIABLE = EXPRESSION")) {
            vSelectedFunction = assignExpression("");
          }
          return vRule + TOKEN_BREAK + vSelectedFunction;
        }
        // Any kind other than FUNZIONE asks for the variable to be assigned.
        String vSelVar = requestVariable(vRule);
        vRule += TOKEN_BREAK + vSelVar;
        return vRule;

      case 1:
        vOp = StringUtility.word(vAction, 0);

        if (isValidAsVariable(vOp)) {
          // A lone variable is followed by the assignment operator, e.g. [X becomes [X = .
          vRule += TOKEN_BREAK + ASSIGNMENT_OPERATOR + TOKEN_BREAK;
          return vRule;
        }

        if (isValidAsFunction(vOp)) {
          String vOpToUpperCase = vOp.toUpperCase();

          // The message functions get the placeholder text and are closed at once, so ADDMSGT(
          // becomes ADDMSGT('Testo').
          if (vOpToUpperCase.startsWith("ADDMSGT(") || vOpToUpperCase.equalsIgnoreCase("ADDMSGW(") || vOpToUpperCase.equalsIgnoreCase("ADDMSGI(")) {
            vRule += FREE_TEXT + CONDITION_END;
            return vRule;
          }

          if (vOpToUpperCase.startsWith("CLRMSG(")) {
            vRule += CONDITION_END;
            return vRule;
          }

          // These take one question variable and are closed in the same step.
          if (vOpToUpperCase.startsWith("ADDALL(") || vOpToUpperCase.startsWith("RMVALL(") || vOpToUpperCase.startsWith("RESETFILTRO(")) {
            String vColonna = requestQuestionVariable(vRule);
            vRule += vColonna + CONDITION_END;
            return vRule;
          }

          // These take their question variable now and their value on the next call, when the
          // action has two words, e.g. ADDVAL( becomes ADDVAL( Q.
          if (vOpToUpperCase.startsWith("ADDVAL(") || vOpToUpperCase.startsWith("RMVVAL(")
              || vOpToUpperCase.startsWith("ADDFUNVAL(") || vOpToUpperCase.startsWith("RMVFUNVAL(")
              || vOpToUpperCase.startsWith("SETFILTRO(")) {
            String vColonna = requestQuestionVariable(vRule);
            vRule += TOKEN_BREAK + vColonna;
            return vRule;
          }

          if (vOpToUpperCase.startsWith("ADDMSGWSD(") || vOpToUpperCase.startsWith("ADDMSGISD(")) {
            String vVariabile = requestVariable(vRule);
            if (!vVariabile.startsWith("S.")) {
              vVariabile = "D." + vVariabile;
            }
            vRule += vVariabile + SEPARATOR_VALUE + FREE_TEXT + CONDITION_END;
            return vRule;
          }

          // The section name is followed by ';' before the closing bracket.
          if (vOpToUpperCase.startsWith("SETNEXTSECTION(")) {
            String vNome = requestSection(vRule);
            vRule += vNome + SEPARATOR_VALUE + CONDITION_END;
            return vRule;
          }

        }

      case 2:
        vOp = StringUtility.word(vAction, 0);

        // A variable followed by '=' is an assignment waiting for its value; any other second word
        // is reported as an error.
        if (isValidAsVariable(vOp)) {

          String vOperator = StringUtility.word(vAction, 1);

          if (vOperator.equals(ASSIGNMENT_OPERATOR)) {

            String vValore = "";

            try {
              vValore = requestValore(vOp);
            } catch (RuleException exc) {
              iErrorState = true;
              iErrorMessage = exc.getMessage();
              return vRule;
            }

            vRule += TOKEN_BREAK + vValore;
            // e' una assegnazione
            return vRule;

          } else {
            iErrorState = true;
            iErrorMessage = "La stringa " + vOperator + " non è un operatore di assegnamento";
            return vRule;
          }

        } else if (!isValidAsFunction(vOp)) {
          iErrorState = true;
          iErrorMessage = "La stringa " + vOp + " non è compatibile con il formato variabile o con il formato funzione";
          return vRule;
        } else {

          vOp = vOp.toUpperCase();

          // These functions need nothing more at two words, so the rule is returned as it is.
          if (vOp.startsWith("ADDALL(")
              || vOp.startsWith("RMVALL(")
              || vOp.startsWith("ADDMSGT(")
              || vOp.startsWith("CLRMSG(") || vOp.startsWith("ADDMSGW(") || vOp.startsWith("ADDMSGI(")) {
            return vRule;
          }

          if (vOp.startsWith("ADDMSGWSD(") || vOp.startsWith("ADDMSGISD(")) {
            vRule += ACTION_SEPARATOR + FREE_TEXT + CONDITION_END;
            return vRule;
          }

          // Second step of the two-call functions: the second word is the question variable whose
          // values are offered; with values a and b, ADDVAL( Q becomes ADDVAL( Q;'a'; 'b' ).
          if (vOp.startsWith("ADDVAL(") || vOp.startsWith("RMVVAL(") || vOp.startsWith("SETFILTRO(")) {
            String vSelVal = "";
            String vQuestion = StringUtility.word(vAction, 1);

            try {
              vSelVal = requestValoreComposto(vQuestion);
            } catch (RuleException exc) {
              iErrorState = true;
              iErrorMessage = exc.getMessage();
              return vRule;
            }

            vRule += SEPARATOR_VALUE + vSelVal + TOKEN_BREAK + CONDITION_END;
            return vRule;
          }

          // The function built in the function dialog is written in quotes and followed by a
          // placeholder for the filter field; a null result from the dialog is reported as an
          // error.
          if (vOp.startsWith("ADDFUNVAL(") || vOp.startsWith("RMVFUNVAL(")) {
            String vFun = requestFunzione();
            if (vFun == null) {
              iErrorState = true;
              iErrorMessage = "Funzione non definita";
              return vRule;
            }
            vRule += SEPARATOR_VALUE + "'" + vFun + "'" + TOKEN_BREAK + "'campo filtro'" + CONDITION_END;
            return vRule;
          }

        }
      case 3:
        vOp = StringUtility.word(vAction, 0);
        String vOp2 = StringUtility.word(vAction, 2);

        if (isValidAsVariable(vOp)) {
          String vOperator = StringUtility.word(vAction, 1);
          if (vOperator.equals(ASSIGNMENT_OPERATOR)) {
            // As in the condition handler, an unclosed quoted value is replaced: for X = 'ab the
            // rule is cut at its last space, dropping the partial value, and the value picked for
            // X is appended between quotes.
            if (vOp2.startsWith(VALUE_DELIMITIER) && (!vOp2.endsWith(VALUE_DELIMITIER) || vOp2.length() == 1)) {
              String vCopia = "";

              int k = StringUtility.lastIndexOf(vRule, TOKEN_BREAK);
              vRule = vRule.substring(0, k);

              try {
                vCopia = iObjSelector.getValore(vOp);
              } catch (RuleException exc) {
                iErrorState = true;
                iErrorMessage = exc.getMessage();
                return vRule;
              }

              return vRule + TOKEN_BREAK + VALUE_DELIMITIER + vCopia + VALUE_DELIMITIER;
            }

            // A complete assignment gets the next action keyword appended.
            vRule += iObjSelector.getActionKeyword();
            return vRule;

          } else {
            iErrorState = true;
            iErrorMessage = "La stringa " + vOperator + " non è un operatore di assegnamento";
            return vRule;
          }
        }

        if (isValidAsFunction(vOp)) {

          String vVar = StringUtility.word(vAction, 1);

          // Only ADDVAL( and RMVVAL( are checked here, case-sensitively on the word as typed; a
          // third word ending in ')' means the call is finished, otherwise one value for the
          // second word is requested and the call is closed.
          if (vOp.startsWith(TOKEN_FUNCTION[0]) || vOp.startsWith(TOKEN_FUNCTION[1])) {
            if (vOp2.endsWith(CONDITION_END) && vOp2.length() != 1) {
              vRule += iObjSelector.getActionKeyword();
              return vRule;
            }

            String vSelVal = "";

            try {
              vSelVal = requestValore(vVar);
            } catch (RuleException exc) {
              iErrorState = true;
              iErrorMessage = exc.getMessage();
              return vRule;
            }

            vRule += SEPARATOR_VALUE + vSelVal + TOKEN_BREAK + CONDITION_END;
            return vRule;

          } else {
            // Other functions with three words are treated as finished and get the next action
            // keyword.
            vRule += iObjSelector.getActionKeyword();
            return vRule;
          }
        }

        iErrorState = true;
        iErrorMessage = "La stringa " + vOp + " non è compatibile con il formato variabile";
        return vRule;
      default:
        notifyNoHelpAvailable();
        return vRule;
    }
  }

  private String manageDoubleExpression() {
    String vDoubleExpression = "";
    // LEFT
    ExpressionComposerDialog vLeftComposerDialog = null;
    // selection
    if (iFather != null && !(iFather instanceof Frame)) {
      vLeftComposerDialog = new ExpressionComposerDialog((Dialog) iFather, "Left ", iObjSelector);
    } else {
      vLeftComposerDialog = new ExpressionComposerDialog((Frame) iFather, "Left ", iObjSelector);
    }
    String vLeftExpression = new String("");
    vLeftExpression = vLeftComposerDialog.getExpressionComposed().trim();
    LogManager.logSYSOUT("vLeftExpression=" + vLeftExpression);
    if (vLeftExpression.equalsIgnoreCase("")) {
      vDoubleExpression += "LEFT_EXPRESSION";
    } else {
      vDoubleExpression += vLeftExpression;
    }
    // RIGHT
    ExpressionComposerDialog vRightComposerDialog = null;
    // selection
    if (iFather != null && !(iFather instanceof Frame)) {
      vRightComposerDialog = new ExpressionComposerDialog((Frame) iFather, "Right ", iObjSelector);
    } else {
      vRightComposerDialog = new ExpressionComposerDialog((Frame) iFather, "Right ", iObjSelector);
    }
    String vRightExpression = new String("");
    vRightExpression = vRightComposerDialog.getExpressionComposed().trim();
    vDoubleExpression += " " + "=" + " ";
    LogManager.logSYSOUT("vRightExpression=" + vRightExpression);
    if (vRightExpression.equalsIgnoreCase("")) {
      vDoubleExpression += "RIGHT_EXPRESSION";
    } else {
      vDoubleExpression += vRightExpression;
    }
    // action definition ended
    return vDoubleExpression;
  }

  /**
   * Opens the expression composer and returns its trimmed text, or the placeholder EXPRESSION when
   * that text is empty.
   */
  private String manageSingleExpression() {
    ExpressionComposerDialog vExpressionComposerDialog = null;
    // selection
    if (iFather != null && !(iFather instanceof Frame)) {
      vExpressionComposerDialog = new ExpressionComposerDialog((Dialog) iFather, "", iObjSelector);
    } else {
      vExpressionComposerDialog = new ExpressionComposerDialog((Frame) iFather, "", iObjSelector);
    }
    String vSingleExpression = new String("");
    vSingleExpression = vExpressionComposerDialog.getExpressionComposed().trim();
    LogManager.logSYSOUT("vSingleExpression=" + vSingleExpression);
    if (vSingleExpression.equalsIgnoreCase("")) {
      vSingleExpression += "EXPRESSION";
    }
    // action definition ended
    return vSingleExpression;
  }

  /**
   * Metodo che ritorna il nome del blocco più "vicino" verso la fine della stringa
   * 
   * @param aRule
   *          la stringa della regola
   * @return il nome del blocco
   */
  private String searchBlockType(String aRule) {
    int vIf = StringUtility.indexOf(aRule, IF_ITEM, true);
    // Controllo che sia una 'SE' autonoma, cioè che SE sia seguita da spazio
    // oppure da "("
    if (vIf >= 0) {
      try {
        // SE counts only when the character after its two letters is a space or '('; reading past
        // the end of the text throws, and that case is also taken as no SE.
        if (aRule.charAt(vIf + 2) != ' ' && aRule.charAt(vIf + 2) != '(') {
          vIf = -1;
        }
      } catch (Exception e) {
        vIf = -1;
      }
    }

    int vThen = -1;
    // ALLORA is looked for only when SE was found, and ALTRIMENTI only when ALLORA was found after
    // position 0.
    if (vIf >= 0) {
      vThen = StringUtility.indexOf(aRule, THEN_ITEM, true);
    }

    int vElse = -1;
    if (vThen > 0) {
      vElse = StringUtility.indexOf(aRule, ELSE_ITEM, true);
    }

    // Devo riconoscere le seguenti situazioni
    // SE
    // ALLORA
    // ALTRIMENTI

    if (vIf >= 0 && vIf > vThen && vIf > vElse) {
      return IF_ITEM;
    }

    if (vThen > 0 && vThen > vIf && vThen > vElse) {
      return THEN_ITEM;
    }

    if (vElse >= 0 && vElse > vIf && vElse > vThen) {
      return ELSE_ITEM;
    }

    // With no block keyword, the first function token contained anywhere in the text is returned,
    // checked in array order and case-sensitively.
    for (int i = 0; i < TOKEN_FUNCTION.length; i++) {
      if (aRule.indexOf(TOKEN_FUNCTION[i]) != -1) {
        return TOKEN_FUNCTION[i];
      }
    }

    return NONE;
  }

  private boolean endsWithLogicOperator(String aRule) {
    for (int i = 0; i < LOGIC_OPERATORS.length; i++) {
      if (StringUtility.endsWith(aRule, LOGIC_OPERATORS[i], false)) {
        return true;
      }
    }
    return false;
  }

  private String getStringFromEnd(String aStr, String aDelimitier) {
    return null;
  }

  /**
   * Completes a rule that is only a function prefix; aFunction is the whole rule text and is
   * compared with equalsIgnoreCase, so a branch runs only when the text is exactly the prefix,
   * e.g. ADDALL( becomes ADDALL(Q) with Q the picked question variable. The VARIABLE = VARIABLE
   * and VARIABLE = VALUE items return a fully prompted assignment, and text matching no branch
   * comes back trimmed.
   */
  private String manageSingleFunction(String aFunction) {

    String vRule = aFunction;

    if (isValidAsFunction(aFunction)) {
      if (aFunction.endsWith(CONDITION_END)) {
        notifyNoHelpAvailable();
        iResult = vRule;
      }
    }

    if (aFunction.equalsIgnoreCase("VARIABLE = VARIABLE")) {
      return assignVariable("");
    }

    if (aFunction.equalsIgnoreCase("VARIABLE = VALUE")) {
      return assignValue("");
    }

    if (aFunction.equalsIgnoreCase("ADDMSGT(")
        || aFunction.equalsIgnoreCase("ADDMSGW(")
        || aFunction.equalsIgnoreCase("ADDMSGI(")) {

      vRule += FREE_TEXT + CONDITION_END;

    } else if (aFunction.equalsIgnoreCase("CLRMSG(")) {

      vRule += CONDITION_END;

    } else if (aFunction.equalsIgnoreCase("ADDALL(")
        || aFunction.equalsIgnoreCase("RMVALL(")
        || aFunction.equalsIgnoreCase("RESETFILTRO(")) {

      String vVariabile = requestQuestionVariable(vRule);

      vRule += vVariabile + CONDITION_END;

    } else if (aFunction.equalsIgnoreCase("ADDMSGW(")
        || aFunction.equalsIgnoreCase("ADDMSGI(")) {

      String vVariabile = requestVariable(vRule);
      if (!vVariabile.startsWith("S.")) {
        vVariabile = "D." + vVariabile;
      }

      vRule += vVariabile + SEPARATOR_VALUE + FREE_TEXT + CONDITION_END;

    } else if (aFunction.equalsIgnoreCase("ADDVAL(")
        || aFunction.equalsIgnoreCase("RMVVAL(")
        || aFunction.equalsIgnoreCase("SETFILTRO(")) {

      // With question variable Q and value 'v', ADDVAL( becomes ADDVAL(Q;'v'); a RuleException
      // leaves the rule ending in the variable.
      String vVariabile = requestQuestionVariable(vRule);
      vRule += vVariabile;

      String vSelVal = "";
      try {
        vSelVal = requestValore(vVariabile);
      } catch (RuleException exc) {
        iErrorState = true;
        iErrorMessage = exc.getMessage();
        return vRule;
      }

      vRule += SEPARATOR_VALUE + vSelVal + CONDITION_END;

    } else if (aFunction.equalsIgnoreCase("ADDFUNVAL(")
        || aFunction.equalsIgnoreCase("RMVFUNVAL(")) {

      String vVariabile = requestQuestionVariable(vRule);
      vRule += vVariabile;

      String vSelVal = requestFunzione();
      if (vSelVal == null) {
        iErrorState = true;
        iErrorMessage = "Funzione non definita";
        return vRule;
      }

      // With question variable Q and function f, ADDFUNVAL( becomes
      // ADDFUNVAL(Q;'f';'colonna_con_valori').
      vRule += SEPARATOR_VALUE + "'" + vSelVal + "'" + SEPARATOR_VALUE + "'colonna_con_valori'" + CONDITION_END;
    }

    return vRule.trim();
  }

  /**
   * Builds target = source from two question-variable prompts, both started from the same rule
   * text.
   */
  private String assignVariable(String aRule) {
    String vTargetVar = requestQuestionVariable(aRule);
    String vSourceVar = requestQuestionVariable(aRule);
    return vTargetVar + TOKEN_BREAK + ASSIGNMENT_OPERATOR + TOKEN_BREAK + vSourceVar;
  }

  /**
   * Prompts for a question variable and then its value, giving e.g. Q = 'v'; on a RuleException it
   * records the error and returns aRule, which is empty when called from the dialogs here.
   */
  private String assignValue(String aRule) {
    String vSelVar = requestQuestionVariable(aRule);

    String vValue = "";
    try {
      vValue = requestValore(vSelVar);
    } catch (RuleException exc) {
      iErrorState = true;
      iErrorMessage = exc.getMessage();
      return aRule;
    }

    return vSelVar + TOKEN_BREAK + ASSIGNMENT_OPERATOR + TOKEN_BREAK + vValue;
  }

  /**
   * Question variable followed by an expression from the composer, with EXPRESSION as placeholder
   * when the composer returns nothing.
   */
  private String assignExpression(String aRule) {
    String vSelVar = requestQuestionVariable(aRule);
    String vExpression = manageSingleExpression();
    return vSelVar + TOKEN_BREAK + ASSIGNMENT_OPERATOR + TOKEN_BREAK + vExpression;
  }

  /**
   * Accepts a word as a variable when it is not a function prefix and contains no '(', ')', '!' or
   * logic operator string, so ADDMSGW('Testo') or any bracketed text is rejected.
   */
  private boolean isValidAsVariable(String aString) {
    if (isValidAsFunction(aString)) { // Caso ADDMSGW('Testo')
      return false;
    }

    if (StringUtility.contentChar(aString, '(')) {
      return false;
    }

    if (StringUtility.contentChar(aString, ')')) {
      return false;
    }

    if (StringUtility.contentChar(aString, '!')) {
      return false;
    }

    for (int j = 0; j < LOGIC_OPERATORS.length; j++) {
      if (StringUtility.contains(aString, LOGIC_OPERATORS[j])) {
        return false;
      }
    }

    return true;
  }

  /**
   * The text is upper-cased before the prefix test, so addval(x matches ADDVAL(.
   */
  private boolean isValidAsFunction(String aString) {
    for (int i = 0; i < TOKEN_FUNCTION.length; i++) {
      if (aString.toUpperCase().startsWith(TOKEN_FUNCTION[i])) {
        return true;
      }
    }
    return false;
  }

  /**
   * Whole-word, case-insensitive match against the shared operator list.
   */
  private boolean isValidAsLogicOperator(String aString) {
    for (int i = 0; i < LOGIC_OPERATORS.length; i++) {
      if (aString.equalsIgnoreCase(LOGIC_OPERATORS[i])) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the type stored at the same index as the matching operator, or -1 when the word is not
   * a logic operator.
   */
  private int getOperatorType(String aOperator) {
    for (int i = 0; i < LOGIC_OPERATORS.length; i++) {
      if (aOperator.equalsIgnoreCase(LOGIC_OPERATORS[i])) {
        return LOGIC_OP_TYPE[i];
      }
    }
    return -1;
  }

  /**
   * True only for exactly +, -, * or /.
   */
  private boolean isValidAsAritmeticOperator(String aString) {
    for (int i = 0; i < ARITMETIC_OPERATORS.length; i++) {

      if (aString.equalsIgnoreCase(ARITMETIC_OPERATORS[i])) {
        return true;
      }
    }
    return false;
  }

  /**
   * These wrappers send every prompt through the one selector created in setEnviroment.
   */
  private String requestVariable(String aRule) {
    return iObjSelector.getVariable(aRule);
  }

  private String requestQuestionVariable(String aRule) {
    return iObjSelector.getQuestionVariable(aRule);
  }

  private String requestSection(String aRule) {
    return iObjSelector.getSectionVariable(aRule);
  }

  /**
   * Shows the function preview dialog over the main frame and returns the text of the function it
   * built, or null when there is no input structure; callers treat null as an undefined function.
   */
  private String requestFunzione() {
    UIFunctionPreview vFunPreview = null;
    if (iFather != null && !(iFather instanceof Frame)) {
      vFunPreview = new UIFunctionPreview((Dialog) iFather, MainGuiFrame.getFramePrincipale(), "", "", "", "", "", "");
    } else {
      vFunPreview = new UIFunctionPreview((Frame) iFather, MainGuiFrame.getFramePrincipale(), "", "", "", "", "", "");
    }
    vFunPreview.show();
    UIFunInputStructure vFunInput = vFunPreview.getFunInputStructure();
    String vFunzione = null;
    if (vFunInput != null) {
      vFunzione = vFunInput.toString();
    }
    return vFunzione;
  }

  /**
   * Asks through the selector how the value is to be given: VALORE returns a quoted value for
   * aVar, VARIABILE returns a variable name without quotes, and any other answer gives a quoted
   * blank. The variable OGGI gets the placeholder 'ValoreData' instead of a value prompt. A
   * RuleException from the selector propagates, and callers turn it into the error state.
   */
  private String requestValore(String aVar) throws RuleException {

    String vSel = iObjSelector.getTipoValore();

    if (vSel.equalsIgnoreCase("VALORE")) {
      if (aVar.equalsIgnoreCase("OGGI")) {
        return "'ValoreData'";
      }
      return "'" + iObjSelector.getValore(aVar) + "'";
    }

    if (vSel.equalsIgnoreCase("VARIABILE")) {
      return iObjSelector.getVariable();
    }

    return "' '";
  }

  /**
   * Same choice as requestValore, but VALORE accepts several values, each quoted and joined by ';
   * ', so a and b give 'a'; 'b'; an empty array gives an empty string and other answers give the
   * placeholder 'Valore'.
   */
  private String requestValoreComposto(String aVar) throws RuleException {

    String vSel = iObjSelector.getTipoValore();

    if (vSel.equalsIgnoreCase("VALORE")) {
      String[] vValues = iObjSelector.getValoreComposto(aVar);
      String vResponse = "";
      for (int i = 0; i < vValues.length; i++) {
        vResponse += "'" + vValues[i] + "'";
        if (i != vValues.length - 1) {
          vResponse += SEPARATOR_VALUE + TOKEN_BREAK;
        }
      }
      return vResponse;
    }

    if (vSel.equalsIgnoreCase("VARIABILE")) {
      return iObjSelector.getVariable();
    }

    return "'Valore'";
  }

  /** Test MAIN */
  public static void main(String[] args) {
    // Opens the condition prompts for an empty condition against an environment built from an
    // empty string; the result is not printed.
    RuleBuilder vRuleBuilder = new RuleBuilder(new Frame(), new RuleEnviroment(""));
    vRuleBuilder.buildRuleString("SE (");
  }

}
