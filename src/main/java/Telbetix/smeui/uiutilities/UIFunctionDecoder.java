/*
 * Decodes a textual command such as "F(a;b;c) 1(t;p;k) SP(...) K(...)" into fixed result slots,
 * which it exposes through getters or a UIFunInputStructure. The constructor runs the whole
 * pipeline in order. It optionally substitutes [n] and [name] placeholders from the value array or
 * UIVariableManager, encodes nested parentheses with eliminaParentesiAnnidate, and picks the
 * message code from the first letter. setValues then pulls each keyword block out with
 * getSottostringa and stores it in iR. Static helpers check a command's syntax, build tooltip
 * text, and swap free-text spans out and back in.
 */
package Telbetix.smeui.uiutilities;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Each instance decodes one command in its constructor; afterwards only getFunInput changes its
 * state, by rewriting iMessaggio.
 */
public class UIFunctionDecoder
{
  /**
   * Size of iR, one slot per *_INDEX constant from 0 to 34, so it must stay at least RQPORT_INDEX
   * + 1 or setValues throws when it writes RQPORT_INDEX.
   */
  public static int     MAX_NUM_RESULT = 35;
  /**
   * Number of numbered object blocks read, "1(" through "6("; each fills three consecutive iR
   * slots, so a value above 6 would collide with the slots from PARAMETRO_P_INDEX on.
   */
  public static int     MAX_INPUT_OBJ = 6;
  /**
   * Length of the value array made when none is given; parseString indexes it from 1, so
   * placeholders [1] to [20] address it.
   */
  public static int     MAX_INPUT_VALUE = 20;

  /**
   * Head letters: the constructor maps F to FUN, A and R to AZI, M to MNU, W to WRI, C to CLO, and
   * a leading # to #.
   */
  public final static String FUNCTION_F = "F";
  public final static String FUNCTION_A = "A";
  public final static String FUNCTION_M = "M";
  public final static String FUNCTION_W = "W";
  public final static String FUNCTION_C = "C";
  public final static String FUNCTION_R = "R";
  
  /**
   * Slot layout of iR: 0 to 2 hold the three ;-separated parts of the head block, 3 to 20 hold
   * type, parameter and code of objects 1 to 6, and 21 to 34 hold the keyword blocks. Example:
   * TIPO_2_INDEX is 6, so object 2 fills slots 6, 7 and 8.
   */
  public final static int FUNZIONE_TIPO_INDEX      = 0;
  public final static int FUNZIONE_PARAMETRO_INDEX = FUNZIONE_TIPO_INDEX      + 1;
  public final static int FUNZIONE_CODICE_INDEX    = FUNZIONE_PARAMETRO_INDEX + 1;
  public final static int TIPO_1_INDEX             = FUNZIONE_CODICE_INDEX    + 1;
  public final static int PARAMETRO_1_INDEX        = TIPO_1_INDEX             + 1;
  public final static int CODICE_1_INDEX           = PARAMETRO_1_INDEX        + 1;
  public final static int TIPO_2_INDEX             = CODICE_1_INDEX           + 1;
  public final static int PARAMETRO_2_INDEX        = TIPO_2_INDEX             + 1;
  public final static int CODICE_2_INDEX           = PARAMETRO_2_INDEX        + 1;
  public final static int TIPO_3_INDEX             = CODICE_2_INDEX           + 1;
  public final static int PARAMETRO_3_INDEX        = TIPO_3_INDEX             + 1;
  public final static int CODICE_3_INDEX           = PARAMETRO_3_INDEX        + 1;
  public final static int TIPO_4_INDEX             = CODICE_3_INDEX           + 1;
  public final static int PARAMETRO_4_INDEX        = TIPO_4_INDEX             + 1;
  public final static int CODICE_4_INDEX           = PARAMETRO_4_INDEX        + 1;
  public final static int TIPO_5_INDEX             = CODICE_4_INDEX           + 1;
  public final static int PARAMETRO_5_INDEX        = TIPO_5_INDEX             + 1;
  public final static int CODICE_5_INDEX           = PARAMETRO_5_INDEX        + 1;
  public final static int TIPO_6_INDEX             = CODICE_5_INDEX           + 1;
  public final static int PARAMETRO_6_INDEX        = TIPO_6_INDEX             + 1;
  public final static int CODICE_6_INDEX           = PARAMETRO_6_INDEX        + 1;
  /**
   * P and G take slots 21 and 22, while their setup blocks SP and SG come after them at 23 and 24;
   * getParametro, getModoGrafico, getSetupFunzione and getSetupGrafico read these four slots in
   * that order.
   */
  public final static int PARAMETRO_P_INDEX        = CODICE_6_INDEX           + 1;
  public final static int PARAMETRO_G_INDEX        = PARAMETRO_P_INDEX        + 1;
  public final static int PARAMETRO_SP_INDEX       = PARAMETRO_G_INDEX        + 1;
  public final static int PARAMETRO_SG_INDEX       = PARAMETRO_SP_INDEX       + 1;
  public final static int STATO_TASTI_INDEX        = PARAMETRO_SG_INDEX       + 1;
  public final static int NOTIFY_INDEX             = STATO_TASTI_INDEX        + 1;
  public final static int SERVER_INDEX             = NOTIFY_INDEX             + 1;
  public final static int LISTENER_INDEX           = SERVER_INDEX             + 1;
  public final static int CLIENT_INDEX             = LISTENER_INDEX           + 1;
  public final static int INPUT_INDEX              = CLIENT_INDEX             + 1;
  public final static int WAIT_INDEX               = INPUT_INDEX              + 1;
  public final static int SETUP_SETUP__INDEX       = WAIT_INDEX               + 1;
  public final static int CRO_INDEX                = SETUP_SETUP__INDEX       + 1;
  public final static int RQPORT_INDEX             = CRO_INDEX                + 1;

  /**
   * Parts per object block and the stride used in setValues: object i, counted from 0, starts at
   * slot i * 3 + 3.
   */
  public final static int NUMERO_IDENTIFICATORI_OGGETTI = 3;
  
  /**
   * Length handed to StringUtility.toSizedString for every input value in the constructor.
   */
  public final static int FIXED_VALORE_LENGTH = 256;
  
  //INPUTS
  String iFunzione    = "";
  /**
   * Values addressed by numeric placeholders. When the caller passes an array, this is that same
   * array, so the constructor's normalization rewrites the caller's elements in place.
   */
  String[] iValori = null;
  
  //OUTPUTS
  String iMessaggio  = "";
  /**
   * Decoded slots indexed by the *_INDEX constants; unset slots stay null and the getters turn
   * them into empty strings.
   */
  String [] iR       = null;

  /**
   * When false, parseString returns its argument unchanged, both for the whole command and for
   * each extracted part.
   */
  private boolean iExecValueSubstitute;
 
  /**
   * Form used by getFunInputStructure: substitution on, with MAX_INPUT_VALUE empty values.
   */
  public UIFunctionDecoder (String aFunzione) { this(aFunzione, new String[MAX_INPUT_VALUE]); }
  public UIFunctionDecoder (String aFunzione, boolean aExecValueSubstitute) { this(aFunzione, new String[MAX_INPUT_VALUE], aExecValueSubstitute); }
  public UIFunctionDecoder (String aFunzione, String[] aValori) { this(aFunzione, aValori, true); }
  /**
   * Order matters here. iValori and iExecValueSubstitute must be set before parseString runs,
   * substitution runs before nested parentheses are encoded, and iMessaggio must be chosen before
   * setValues reads it.
   */
  public UIFunctionDecoder (String aFunzione, String[] aValori, boolean aExecValueSubstitute)
  {
    iFunzione = aFunzione;

    // A null array is replaced by a fresh one of MAX_INPUT_VALUE slots, which the loop below then
    // fills.
    if (aValori == null)
    {
      iValori = new String[MAX_INPUT_VALUE];
    }
    else
    {
      iValori = aValori;
    }

    for (int i = 0; i < iValori.length; i++)
    {
      // Null elements become empty strings first, so toSizedString and the later substring calls
      // in parseString never get null.
      if (iValori[i] == null) iValori[i] = "";
      iValori[i] = StringUtility.toSizedString(iValori[i], FIXED_VALORE_LENGTH, true);
    }

    iExecValueSubstitute = aExecValueSubstitute;
    if (iExecValueSubstitute)
    {
      // Substitution runs on the raw text, so parentheses or semicolons inside an inserted value
      // are read as part of the command by the steps below.
      iFunzione = parseString(iFunzione);
    }
    
    // From here on nested parentheses are encoded, so every later search for a block's closing ')'
    // finds the outer one. Example: CRO(a(b;c)) becomes CRO(a*{*b*^*c*}*).
    iFunzione = eliminaParentesiAnnidate(iFunzione);
    // Only the first non-blank character decides the message. If none of these letters match,
    // iMessaggio stays empty and setValues leaves every slot null.
    if (iFunzione.trim().startsWith(FUNCTION_F)) iMessaggio = "FUN";
    else
    if (iFunzione.trim().startsWith(FUNCTION_A)) iMessaggio = "AZI";
    else
    if (iFunzione.trim().startsWith(FUNCTION_M)) iMessaggio = "MNU";
    else
    if (iFunzione.trim().startsWith(FUNCTION_W)) iMessaggio = "WRI";
    else
    if (iFunzione.trim().startsWith(FUNCTION_C)) iMessaggio = "CLO";
    else
    if (iFunzione.trim().startsWith(FUNCTION_R)) iMessaggio = "AZI";
    else
    if (iFunzione.trim().startsWith("#")) iMessaggio = "#";

    // A fresh result array for this instance, which setValues fills.
    iR = new String[MAX_NUM_RESULT];

    setValues();
  }


  /**
   * Fills iR from iFunzione in three passes. The head block chosen by iMessaggio gives slots 0 to
   * 2, blocks "1(" to "6(" give the object slots, and the other keyword blocks fill slots 21 to
   * 34. Most parts go through parseString again, which does nothing when substitution is off.
   */
  private void setValues()
  {
    // Without a command or a recognised message, iR is reset to all null, so every getter returns
    // an empty string.
    if (StringUtility.isEmptyString(iFunzione) || iMessaggio == null || "".equalsIgnoreCase(iMessaggio))
    {
      iR = new String[MAX_NUM_RESULT];
      return;
    }

    String vFunzione = null;
    if (iMessaggio.equalsIgnoreCase("FUN"))
    {
      vFunzione = getSottostringa(FUNCTION_F);
    }
    else if (iMessaggio.equalsIgnoreCase("AZI"))
    {
      vFunzione = getSottostringa(FUNCTION_A);
      // An AZI message can come from an R head, so when no A( block is found the R( block is used
      // instead.
      if (vFunzione == null)
      {
        vFunzione = getSottostringa(FUNCTION_R);
      }
    }
    else if (iMessaggio.equalsIgnoreCase("MNU"))
    {
      vFunzione = getSottostringa(FUNCTION_M);
    }
    else if (iMessaggio.equalsIgnoreCase("WRI"))
    {
      vFunzione = getSottostringa(FUNCTION_W);
    }
    else if (iMessaggio.equalsIgnoreCase("CLO"))
    {
      vFunzione = getSottostringa(FUNCTION_C);
    }
    else if (iMessaggio.equalsIgnoreCase("#"))
    {
      vFunzione = getSottostringa("#");
    }

    int vP1;
    int vP2;

    vP1 = 0; vP2 = 0;

    if (vFunzione != null)
    {
      // The text before the first ';' is slot 0; with no ';' the whole block is slot 0. Example:
      // "EXB;JA_00_19;MAT.XLS" gives EXB, JA_00_19 and MAT.XLS.
      vP1 = vFunzione.indexOf(';');
      if (vP1 < 0) { vP1 = vFunzione.length(); }
      iR[FUNZIONE_TIPO_INDEX] = parseString(vFunzione.substring(0, vP1));

      vP2 = vFunzione.indexOf(';', vP1 + 1);
      // With fewer than two ';', slots 1 and 2 are both left empty, so for "A;B" only A is kept;
      // isValidSyntaxFormat accepts a head only with exactly two ';'.
      if (vP2 < 0)
      {
        iR[FUNZIONE_PARAMETRO_INDEX] = "";
        iR[FUNZIONE_CODICE_INDEX] = "";
      }
      else
      {
        iR[FUNZIONE_PARAMETRO_INDEX] = parseString(vFunzione.substring(vP1 + 1, vP2));
        // The code slot takes everything after the second ';', further ';' included.
        iR[FUNZIONE_CODICE_INDEX]    = parseString(vFunzione.substring(vP2 + 1));
      }
    }

    // Slots for absent or empty object blocks are left null.
    String vObj[] = getOggetti();

    for (int i=0; i<MAX_INPUT_OBJ; i++)
    {
      String vSplitter = ";";

      if (vObj[i] != null)
      {
        if (!StringUtility.isEmptyString(vObj[i]))
        {
          vP1 = vObj[i].indexOf(vSplitter);
          // With no ';' the whole block is the type, trimmed but not substituted, and the
          // parameter and code slots are empty.
          if (vP1 < 0)
          {
            iR[(i * NUMERO_IDENTIFICATORI_OGGETTI) + 3 + 0] = vObj[i].trim();
            iR[(i * NUMERO_IDENTIFICATORI_OGGETTI) + 3 + 1] = "";
            iR[(i * NUMERO_IDENTIFICATORI_OGGETTI) + 3 + 2] = "";
          }
          else
          {
            // Type and parameter are trimmed after substitution, but the code after the second ';'
            // is not. Example: "J1;PATHFILE;" gives J1, PATHFILE and an empty code.
            iR[(i * NUMERO_IDENTIFICATORI_OGGETTI) + 3 + 0] = parseString(vObj[i].substring(0, vP1)).trim();
            vP2 = vObj[i].indexOf(vSplitter, vP1 + vSplitter.length());
            if (vP2 < 0)
            {
              iR[(i * NUMERO_IDENTIFICATORI_OGGETTI) + 3 + 1] = parseString(vObj[i].substring(vP1 + vSplitter.length())).trim();
              iR[(i * NUMERO_IDENTIFICATORI_OGGETTI) + 3 + 2] = "";
            }
            else
            {
              iR[(i * NUMERO_IDENTIFICATORI_OGGETTI) + 3 + 1] = parseString(vObj[i].substring(vP1 + vSplitter.length(), vP2)).trim();
              iR[(i * NUMERO_IDENTIFICATORI_OGGETTI) + 3 + 2] = parseString(vObj[i].substring(vP2 + vSplitter.length()));
            }
          }
        }
      }
    }

    // SP is read before P because its length is needed to step over it.
    iR[PARAMETRO_SP_INDEX] = getSottostringa("SP");
    // The lookup of P( rejects the one inside SP( because 'S' precedes it, so P is searched in the
    // text before SP( and then in the text after it. Example: in "SP(abc) P(x)" vPos is 0 and the
    // second search starts at 0 + 3 + 3, at ") P(x)", which gives x.
    int vPos = iFunzione.indexOf("SP(");
    {
      iR[PARAMETRO_P_INDEX] = parseString(getSottostringa("P", vPos, 3, iR[PARAMETRO_SP_INDEX]));
    }

    iR[PARAMETRO_SG_INDEX] = getSottostringa("SG");
    // G is found around SG in the same way, but unlike P its value is not passed through
    // parseString.
    vPos = iFunzione.indexOf("SG(");
    {
      iR[PARAMETRO_G_INDEX]  = getSottostringa("G", vPos, 3, iR[PARAMETRO_SG_INDEX]);
    }

    // These blocks are stored as found and stay null when absent; the getters map null to "".
    iR[STATO_TASTI_INDEX] = getSottostringa("K");
    iR[NOTIFY_INDEX]      = getSottostringa("NOTIFY");
    iR[SERVER_INDEX]      = getSottostringa("SERVER");
    iR[LISTENER_INDEX]    = getSottostringa("LISTENER");
    iR[CLIENT_INDEX]      = getSottostringa("CLIENT");
    iR[INPUT_INDEX]       = getSottostringa("INPUT");
    // From here on a missing block is stored as "" rather than null.
    String vW = getSottostringa("W");
    if (vW == null) vW = "";
    iR[WAIT_INDEX]        = vW;
    String vSS = getSottostringa("SS");
    if (vSS == null) vSS = "";
    iR[SETUP_SETUP__INDEX]  = vSS;
    String vCRO = getSottostringa("CRO");
    if (vCRO == null) vCRO = "";
    iR[CRO_INDEX]         = vCRO;
    String vRQPTNR = getSottostringa("RQPORT");
    if (vRQPTNR == null) vRQPTNR = "";
    iR[RQPORT_INDEX]      = vRQPTNR;
  }

  private String parseString(String aValue, boolean aOld)
  {
    if (aValue == null || StringUtility.isEmptyString(aValue)) return aValue;
    String vResult = aValue;

    String vTemp, vPreStr, vPostStr;
    int  vInizio, vFine;
    int  vPointer = 0;
    
    while (true)
    {
      vInizio = aValue.indexOf('[', vPointer);
      vFine   = aValue.indexOf(']', vPointer + 1);
      
      if (vInizio == -1 || vFine == -1 )
      {
        break; // loop esterno
      }

      vPointer = vFine;

      vPreStr = aValue.substring(0, vInizio);
      vPostStr = aValue.substring(vFine+1);

      try
      {
        vTemp = aValue.substring(vInizio + 1, vFine);
        int vP1 = vTemp.indexOf(':');
        if (vP1 > -1)
        {
          String vCode = null;
          int    vIndex = 0;
          String vValue = null;
          int    vP2 = 0;
          int    vIS = 0;
          int    vLS = 0;

          try
          {
            vCode   = vTemp.substring(0, vP1);
            vIndex  = Integer.parseInt(vCode);
            vValue  = iValori[vIndex - 1];
          }
          catch (NumberFormatException exc)
          {
            vValue = UIVariableManager.getVarValue(vCode);
            if (vValue == null) return aValue;
          }

          try
          {
            vP2     = vTemp.indexOf(':', vP1+1);
            vIS     = Integer.parseInt(vTemp.substring(vP1+1, vP2))-1;
            vLS     = vIS + Integer.parseInt(vTemp.substring(vP2+1));
          }
          catch (NumberFormatException exc) { return aValue; }

          vResult = vPreStr + vValue.substring(vIS, vLS) + vPostStr;
        }
        else
        {
          String vValue = null;
          int vIndex = 0;
          
          try
          {
            vIndex = Integer.parseInt(vTemp);
            vValue = iValori[vIndex - 1];
          }
          catch (NumberFormatException exc)
          {
            vValue = UIVariableManager.getVarValue(vTemp);
            if (vValue == null) return aValue;
          }

          vResult = vPreStr + vValue.trim() + vPostStr;
        }
      }
      catch (IndexOutOfBoundsException exc)
      {
        return aValue;
      }
    }

    return StringUtility.rightTrim(vResult);
  }


  /**
   * Replaces placeholders in aValue. [n] becomes iValori[n - 1] trimmed and [name] becomes
   * UIVariableManager.getVarValue(name). [n:s:l] or [name:s:l] becomes l characters of that value,
   * untrimmed, from the 1-based position s. An unknown variable, bad number or out-of-range index
   * makes it return aValue whole, with nothing substituted. The result is right-trimmed.
   */
  private String parseString(String aValue)
  {
    if (aValue == null || StringUtility.isEmptyString(aValue) || !iExecValueSubstitute)
    {
      return aValue;
    }
    
    // Every piece after the first began with '['; the text after its matching ']' is kept as
    // literal text.
    String [] vSplitted = aValue.split("\\[");
    // No '[' at all means there is nothing to substitute.
    if (vSplitted.length < 2) return aValue;
    
    String vResult = aValue;
    // Text before the first '[' is copied as it is.
    vResult = vSplitted[0];
    
    for (int i = 1; i < vSplitted.length; i++)
    {
      String vSubstituted = "";
      String vTempString = vSplitted[i];
      
      int vClosingIndex = vTempString.indexOf("]");
      if (vClosingIndex > -1)
      {
        int    vIndex    = 0;
        String vPars     = vTempString.substring(0, vClosingIndex);
        String vPost     = vTempString.substring(vClosingIndex+1);
        int    vP1       = vPars.indexOf(':');
        String vValue    = null;
        
        // Range form. Example: with value 1 = "ABCDEFGHIJ", [01:02:07] gives start 1 and end 8, so
        // substring(1, 8) is "BCDEFGH".
        if (vP1 > -1)
        {
          String vCode = null;
          int    vP2 = 0;
          int    vIS = 0;
          int    vLS = 0;

          try
          {
            vCode   = vTempString.substring(0, vP1);
            vIndex  = Integer.parseInt(vCode);
            // Leading zeros parse, so [01] and [1] both read the first value; [0] gives index -1
            // and ends in the IndexOutOfBounds branch.
            vValue  = iValori[vIndex - 1];
          }
          catch (NumberFormatException exc)
          {
            // A code that is not a number is looked up as a variable name.
            vValue = UIVariableManager.getVarValue(vCode);
            if (vValue == null) return aValue;
          }
          catch (IndexOutOfBoundsException exc)
          {
            return aValue;
          }

          try
          {
            // A missing second ':' leaves vP2 at -1, so the substring below throws and the catch
            // returns aValue.
            vP2     = vTempString.indexOf(':', vP1+1);
            vIS     = Integer.parseInt(vTempString.substring(vP1+1, vP2))-1;
            int vCloseTagIndex = vTempString.indexOf("]");
            String vX        = vTempString.substring(vP2+1, vCloseTagIndex);
            vLS     = vIS + Integer.parseInt(vX);
          }
          catch (NumberFormatException exc)
          {
            return aValue;
          }
          catch (IndexOutOfBoundsException exc)
          {
            return aValue;
          }
          
          try
          {
            vSubstituted = vValue.substring(vIS, vLS) + vPost;
          }
          catch (IndexOutOfBoundsException exc)
          {
            return aValue;
          }
        }
        else
        {
          try
          {
            // Plain form: the whole text between the brackets is the index or the variable name.
            vIndex = Integer.parseInt(vPars);
            vValue = iValori[vIndex - 1];
          }
          catch (NumberFormatException exc)
          {
            vValue = UIVariableManager.getVarValue(vTempString.substring(0, vClosingIndex));
            if (vValue == null) return aValue;
          }
          catch (IndexOutOfBoundsException exc)
          {
            return aValue;
          }

          // Unlike the range form, a plain value is trimmed before the following text is attached.
          vSubstituted = vValue.trim() + vPost;
        }
        vResult += vSubstituted;
      }
      else
      {
        // A piece with no ']' is appended as it is, without its leading '['.
        vResult += vSplitted[i];
      }
    }
    
    return StringUtility.rightTrim(vResult);
  }

  //para 1: stringa o carattere da cercare
  //para 2: escludi o posizione da escludere
  private String getSottostringa(String aRicerca, int aEscludi, int aLength, String aSkipString)
  {
    String vResult = null;
    // aEscludi marks a block that would hide the wanted one. The search runs on the text before it
    // and, if that finds nothing, on the text from aEscludi + aLength + the length of aSkipString
    // on. -1 searches the whole command.
    if (aEscludi == -1)
    {
      vResult = getSottostringa(iFunzione, aRicerca);
    }
    else
    {
      int vSkipChar = 0;
      if (aSkipString != null) vSkipChar = aSkipString.length();
      vResult = getSottostringa(iFunzione.substring(0, aEscludi), aRicerca);
      if (vResult == null)
      {
        vResult = getSottostringa(iFunzione.substring(aEscludi + aLength + vSkipChar), aRicerca);
      }
    }

    return vResult;
  }

  //para : stringa o carattere da cercare
  private String getSottostringa(String aRicerca)
  {
    return getSottostringa(iFunzione, aRicerca);
  }

  private static String getSottostringa(String aString, String aRicerca)
  {
    // -1 asks for the keyword lookup with the check on the preceding character.
    return getSottostringa(aString, aRicerca, - 1);
  }

  public static String getSottostringa(String aString, String aRicerca, int aInizio)
  {
    // Returns the text between aRicerca + "(" and the next ')', or null when the keyword or the
    // ')' is missing. A given aInizio is taken as the keyword's position directly, with none of
    // the checks below.
    int vInizio = aInizio;
    //Controllo che la funzione iniziale sia preceduta da spazio affinche' non sia tagliata ad esempio della KOUT
    if (vInizio == -1)
    {
      try
      {
        // Only the first occurrence is examined. If it fails the check below, the result is null
        // even when a valid occurrence follows; a match at position 0 is always accepted.
        vInizio = aString.indexOf(aRicerca + "(");
        if (vInizio > 0)
        {
          char vChar = aString.charAt(vInizio - 1);

          boolean vIsDummyBlank = aString.getBytes()[vInizio - 1] == -96; //spazio dummy -> 160

          // Any other preceding character, such as a letter or digit, rejects the match, so P(
          // inside SP( or 1( inside 11( is not taken for the P or object 1 block; a byte of -96
          // there counts like a space.
          if (!vIsDummyBlank && vChar != ' ' && vChar != ')' && vChar != '*')
          {
            vInizio = -1;
          }
        }
      }
      catch (IndexOutOfBoundsException exc)
      {
      }
    }

    int vFine = - 1;

    try
    {
      // The closing ')' is the first one after the keyword, so nested parentheses must already be
      // encoded or the block is cut short.
      vFine = aString.indexOf(')', vInizio);
    }
    catch (IndexOutOfBoundsException exc)
    {
    }

    String vSubstr = null;
    if (vInizio == - 1 || vFine == - 1)
    {
      vSubstr = null;
    }
    else
    {
      try
      {
        // Skips the keyword and its '('. Example: for "F(A;B;C)", vInizio is 0 and the offset 2,
        // so the result is "A;B;C".
        int vOffset = vInizio + aRicerca.length() + 1;
        vSubstr = aString.substring(vOffset, vFine);
      }
      catch (IndexOutOfBoundsException exc)
      {
        vSubstr = "";
      }

      // Undoes what eliminaParentesiAnnidate encoded, so callers get the inner parentheses and
      // semicolons back.
      vSubstr = StringUtility.replace(vSubstr, "*{*", "(");
      vSubstr = StringUtility.replace(vSubstr, "*}*", ")");
      vSubstr = StringUtility.replace(vSubstr, "*^*", ";");
    }

    return vSubstr;
  }

  private String[] getOggetti()
  {
    // Slot i holds the block named i + 1, "1(" to "6(", or null when that block is absent or
    // rejected by the preceding-character check.
    String[] vObj = (String[]) Array.newInstance(String.class, MAX_INPUT_OBJ);
    for (int i = 0; i < MAX_INPUT_OBJ; i++)
    {
      vObj[i] = getSottostringa(Integer.toString(i + 1));
    }

    return vObj;
  }

  public String getMessaggio()       { return iMessaggio; }
  /**
   * Each getter reads the slot of its *_INDEX constant, written here as a literal number, and
   * returns "" for null.
   */
  public String getProgramma()       { return iR[0] != null ? iR[0] : ""; }
  public String getFunzione()        { return iR[1] != null ? iR[1] : ""; }
  public String getMetodo()          { return iR[2] != null ? iR[2] : ""; }
  public String getT1()              { return iR[3] != null ? iR[3] : ""; }
  public String getP1()              { return iR[4] != null ? iR[4] : ""; }
  public String getK1()              { return iR[5] != null ? iR[5] : ""; }
  public String getT2()              { return iR[6] != null ? iR[6] : ""; }
  public String getP2()              { return iR[7] != null ? iR[7] : ""; }
  public String getK2()              { return iR[8] != null ? iR[8] : ""; }
  public String getT3()              { return iR[9] != null ? iR[9] : ""; }
  public String getP3()              { return iR[10] != null ? iR[10] : ""; }
  public String getK3()              { return iR[11] != null ? iR[11] : ""; }
  public String getT4()              { return iR[12] != null ? iR[12] : ""; }
  public String getP4()              { return iR[13] != null ? iR[13] : ""; }
  public String getK4()              { return iR[14] != null ? iR[14] : ""; }
  public String getT5()              { return iR[15] != null ? iR[15] : ""; }
  public String getP5()              { return iR[16] != null ? iR[16] : ""; }
  public String getK5()              { return iR[17] != null ? iR[17] : ""; }
  public String getT6()              { return iR[18] != null ? iR[18] : ""; }
  public String getP6()              { return iR[19] != null ? iR[19] : ""; }
  public String getK6()              { return iR[20] != null ? iR[20] : ""; }
  /**
   * Slots 21 to 24 are P, G, SP and SG, in that order.
   */
  public String getParametro()       { return iR[21] != null ? iR[21] : ""; }
  public String getModoGrafico()     { return iR[22] != null ? iR[22] : ""; }
  public String getSetupFunzione()   { return iR[23] != null ? iR[23] : ""; }
  public String getSetupGrafico()    { return iR[24] != null ? iR[24] : ""; }
  public String getStatoTasti()      { return iR[25] != null ? iR[25] : ""; }
  public String getNotify()          { return iR[26] != null ? iR[26] : ""; }
  public String getServer()          { return iR[27] != null ? iR[27] : ""; }
  public String getListener()        { return iR[28] != null ? iR[28] : ""; }
  public String getClient()          { return iR[29] != null ? iR[29] : ""; }
  public String getInput()           { return iR[30] != null ? iR[30] : ""; }
  public String getWaitParameter()           { return iR[31] != null ? iR[31] : ""; }
  public String getSetupSetup()      { return iR[32] != null ? iR[32] : ""; }
  public String getCronologia()      { return iR[33] != null ? iR[33] : ""; }
  public String getRequesterPort()   { return iR[34] != null ? iR[34] : ""; }

  public UIFunInputStructure getFunInput()
  {
    UIFunInputStructure vStr = new UIFunInputStructure();

    // A FUN head whose first part is COL, in any case, turns this decoder's message into COM for
    // good, so later getMessaggio calls return COM too.
    if ("FUN".equalsIgnoreCase(getMessaggio()) && "COL".equalsIgnoreCase(getProgramma()))
    {
      iMessaggio = "COM";
    }

    vStr.setMessaggio(getMessaggio());
    vStr.setProgramma(getProgramma());
    vStr.setFunzione(getFunzione());
    vStr.setMetodo(getMetodo());
    vStr.setTipoOggetto1(getT1());
    vStr.setParametroOggetto1(getP1());
    vStr.setCodiceOggetto1(getK1());
    vStr.setTipoOggetto2(getT2());
    vStr.setParametroOggetto2(getP2());
    vStr.setCodiceOggetto2(getK2());
    vStr.setTipoOggetto3(getT3());
    vStr.setParametroOggetto3(getP3());
    vStr.setCodiceOggetto3(getK3());
    vStr.setTipoOggetto4(getT4());
    vStr.setParametroOggetto4(getP4());
    vStr.setCodiceOggetto4(getK4());
    vStr.setTipoOggetto5(getT5());
    vStr.setParametroOggetto5(getP5());
    vStr.setCodiceOggetto5(getK5());
    vStr.setTipoOggetto6(getT6());
    vStr.setParametroOggetto6(getP6());
    vStr.setCodiceOggetto6(getK6());
    vStr.setParametro(getParametro());
    vStr.setModoGrafico(getModoGrafico());
    vStr.setSetupFunzione(getSetupFunzione());
    vStr.setSetupGrafico(getSetupGrafico());
    vStr.setSetupSetup(getSetupSetup());    
    vStr.setStatoTasti(getStatoTasti());

    // This is the command after substitution and parenthesis encoding, not the text passed to the
    // constructor.
    vStr.setOriginalFunction(iFunzione);

    vStr.setNotify(getNotify());
    vStr.setServer(getServer());
    vStr.setListener(getListener());
    vStr.setClient(getClient());

    vStr.setInput(getInput());
    vStr.setWaitParameter(getWaitParameter());
    vStr.setCronologia(getCronologia());
    vStr.setRequesterPort(getRequesterPort());

    return vStr;
  }

  public static String eliminaParentesiAnnidate(String aString)
  {
    // Rewrites parentheses inside an outer pair as *{* and *}*, and semicolons after an inner '('
    // as *^*, leaving the outer parentheses and the block's own ';' plain. getSottostringa can
    // then stop at the first ')' and restore the inner text afterwards.
    StringBuffer vResult = new StringBuffer("");

    boolean vInParentesi = false;
    boolean vInParentesiGraffa = false;
    int     vLevel = 0;

    char[] vArr = aString.toCharArray();

    for (int i = 0; i < vArr.length; i++)
    {
      char vChar = vArr[i];

      if (vChar == '(')
      {
        // Each '(' met while already inside counts one level deeper and is encoded.
        if (vInParentesi)
        {
          vLevel++;
          vResult = vResult.append("*{*");
          vInParentesiGraffa = true;
          continue;
        }
        else
        {
          vInParentesi = true;
        }
      }

      // Semicolons are encoded only while the inner-parenthesis flag is set, so the separators of
      // the outer block stay plain ';'.
      if (vChar == ';' && vInParentesiGraffa)
      {
        vResult = vResult.append("*^*");
        continue;
      }

      if (vChar == ')' && vInParentesi)
      {
        // Only the ')' at level 0 closes the outer block; inner ones are encoded.
        if (vLevel > 0)
        {
          vResult = vResult.append("*}*");
          vInParentesiGraffa = false;
          vLevel--;
          continue;
        }
        else
        {
          vInParentesi = false;
        }
      }

      vResult = vResult.append(vChar);
    }

    return vResult.toString();
  }

  public static String getTooltipText(String aTipo, String aParametro, String aCodice, String aExec, String[] aArr)
  {
    // Example: ("T", "P", "K", "", {"a", null, "b"}) gives "Oggetto: T-P-K Exec: No Exec", then a
    // new line and "Ogg[]:[a; ; b]".
    String vToolText = "Oggetto: " + aTipo + "-" + aParametro + "-" + aCodice + " Exec: " + (StringUtility.isEmptyString(aExec) ? "No Exec" : aExec);
    if (aArr == null) return vToolText;

    vToolText += "\n";
    vToolText += "Ogg[]:[";

    for (int j = 0; j < aArr.length; j++)
    {
      if (aArr[j] == null)
      {
        vToolText += "";
      }
      else
      {
        vToolText += aArr[j];
      }

      if (j < (aArr.length - 1))
      {
        vToolText += "; ";
      }
    }

    vToolText += "]";

    return vToolText;
  }

  public static Boolean isValidSyntaxFormatObj(String aFunStr)
  {
	  // Boxed wrapper of isValidSyntaxFormat.
	  return new Boolean(isValidSyntaxFormat(aFunStr));
  }
	  
  public static boolean isValidSyntaxFormat(String aFunStr)
  {
    //se ci sono parentesi annidate prima le elimino e poi posso calcolare la posizione lastChekedElement in modo preciso.
    aFunStr = eliminaParentesiAnnidate(aFunStr).trim();

    // Unlike the constructor, this rejects a head starting with C or #.
    if (!aFunStr.startsWith("F") && !aFunStr.trim().startsWith("A") && !aFunStr.startsWith("M") && !aFunStr.startsWith("W") && !aFunStr.startsWith("R"))
    {
      return false;
    }

    int vLastChekedElement = - 1;
    String vFunzione = null;
    //Controllo la funzione da eseguire verificando la correttezza.
    if (aFunStr.startsWith("F"))
    {
      vFunzione = getSottostringa(aFunStr, "F");
    }
    else
    if (aFunStr.startsWith("A"))
    {
      vFunzione = getSottostringa(aFunStr, "A");
    }
    else
    if (aFunStr.startsWith("M"))
    {
      vFunzione = getSottostringa(aFunStr, "M");
    }
    else
    if (aFunStr.startsWith("W"))
    {
      vFunzione = getSottostringa(aFunStr, "W");
    }
    else
    if (aFunStr.startsWith("R"))
    {
      vFunzione = getSottostringa(aFunStr, "R");
    }

    // The head must hold exactly two ';'. Example: "F(A;B) 1(C;D;E)" fails here, while "F(A;B;C)
    // 1(D;E;F)" passes.
    if (StringUtility.isNotEmptyString(vFunzione) && StringUtility.countMatches(vFunzione, ";") == 2)
    {
      vLastChekedElement = aFunStr.indexOf(vFunzione);
    }
    else
    {
      return false;
    }

    //Controllo i parametri degli oggetti da eseguire verificando la correttezza.
    String vLastToken = null;
    String vSub = null;
    int vPos = -1;
    for (int i = 1; i <= 6; i++)
    {
      // The test uses contains, but the extraction checks the preceding character. Each object
      // block whose name appears must extract with at least two ';'.
      if (StringUtility.contains(aFunStr,i + "("))
      {
        vSub = getSottostringa(aFunStr,i + "");
        if (StringUtility.isEmptyString(vSub) || StringUtility.countMatches(vSub,";") < 2)
        {
          return false;
        }

        //Verifico la posizione per capire se sono posizionato su un altro elemento.
        vPos = aFunStr.indexOf(vSub);
        if (vPos > vLastChekedElement)
        {
          vLastChekedElement = vPos;
          vLastToken = vSub;
        }
      }
    }

    //Controllo i parametri del parametro SP ("SP(")
    int vPosSP = aFunStr.indexOf("SP(");
    if (vPosSP >= 0)
    {

      // SP is read at its own position, so only a missing ')' can fail it.
      vSub = getSottostringa(aFunStr, "SP",vPosSP);
      if (vSub == null)
      {
        //SP non e' stato chiuso
        return false;
      }

      //Verifico la posizione per capire se sono posizionato su un altro elemento.
      vPos = aFunStr.indexOf(vSub);
      if (vPos > vLastChekedElement)
      {
        vLastChekedElement = vPos;
        vLastToken = vSub;
      }
    }

    //Controllo i parametri del parametro P ("P(")
    int vPosP = aFunStr.indexOf("P(");
    // The first P( may be the one inside SP(; then the last P( in the string is checked, or none
    // if that is the same one. Example: in "F(a;b;c) SP(x) P(y)" SP( is at 9 and the first P( at
    // 10, so the one at 15 is checked.
    if (vPosSP > -1 && vPosSP + 1 == vPosP)
    {
      //Se la posizione vPosP e' proprio la posizione dopo l'SP cerco il successivo.
      int vPosP2 = aFunStr.lastIndexOf("P(");
      if (vPosP2 != vPosSP + 1)
      {
        vPosP = vPosP2;
      }
      else
      {
        vPosP = -1;
      }
    }
    // Position 0 is skipped; a command that got this far starts with its head letter there.
    if (vPosP > 0)
    {
      vSub = getSottostringa(aFunStr, "P",vPosP);
      if (vSub == null)
      {
        //P non e' stato chiuso
        return false;
      }

      //Verifico la posizione per capire se sono posizionato su un altro elemento.
      vPos = aFunStr.indexOf(vSub, vPosP);
      if (vPos > vLastChekedElement)
      {
        vLastChekedElement = vPos;
        vLastToken = vSub;
      }
    }

    int vPosSG = aFunStr.indexOf("SG(");
    if (vPosSG > -1)
    {
      //Controllo i parametri del parametro SG ("SG(")
      vSub = getSottostringa(aFunStr, "SG",vPosSG);
      if (vSub == null)
      {
        //SG non e' stato chiuso
        return false;
      }

      //Verifico la posizione per capire se sono posizionato su un altro elemento.
      vPos = aFunStr.indexOf(vSub, vPosSG);
      if (vPos > vLastChekedElement)
      {
        vLastChekedElement = vPos;
        vLastToken = vSub;
      }
    }
    
    int vPosG = aFunStr.indexOf("G(");
    // G( inside SG( is handled the same way as P( inside SP(.
    if (vPosSG > -1 && vPosG == vPosSG + 1)
    {
      //Se la posizione vPosG e' proprio la posizione dopo l'SG cerco il successivo.
      int vPosG2 = aFunStr.lastIndexOf("G(");
      if (vPosG2 != vPosSG + 1)
      {
        vPosG = vPosG2;
      }
      else
      {
        vPosG = -1;
      }
    }
    
    if (vPosG > 0)
    {
      //Controllo i parametri del parametro G ("G(")
      vSub = getSottostringa(aFunStr, "G",vPosG);
      if (vSub == null)
      {
        //G non e' stato chiuso
        return false;
      }

      //Verifico la posizione per capire se sono posizionato su un altro elemento.
      vPos = aFunStr.indexOf(vSub, vPosG);
      if (vPos > vLastChekedElement)
      {
        vLastChekedElement = vPos;
        vLastToken = vSub;
      }
    }

    // The remaining blocks use the lookup with the preceding-character check. K( right after a
    // letter, for example, gives null and makes the function invalid; otherwise only a missing ')'
    // fails.
    if (StringUtility.contains(aFunStr,"K("))
    {
      //Controllo i parametri del parametro K ("K(")
      vSub = getSottostringa(aFunStr, "K");
      if (vSub == null)
      {
        //K non e' stato chiuso
        return false;
      }

      //Verifico la posizione per capire se sono posizionato su un altro elemento.
      vPos = aFunStr.indexOf(vSub);
      if (vPos > vLastChekedElement)
      {
        vLastChekedElement = vPos;
        vLastToken = vSub;
      }
    }

    if (StringUtility.contains(aFunStr,"NOTIFY("))
    {
      //Controllo i parametri del parametro NOTIFY ("NOTIFY(")
      vSub = getSottostringa(aFunStr, "NOTIFY");
      if (vSub == null)
      {
        //NOTIFY non e' stato chiuso
        return false;
      }

      //Verifico la posizione per capire se sono posizionato su un altro elemento.
      vPos = aFunStr.indexOf(vSub);
      if (vPos > vLastChekedElement)
      {
        vLastChekedElement = vPos;
        vLastToken = vSub;
      }
    }

    if (StringUtility.contains(aFunStr,"SERVER("))
    {
      //Controllo i parametri del parametro SERVER ("SERVER(")
      vSub = getSottostringa(aFunStr, "SERVER");
      if (vSub == null)
      {
        //SERVER non e' stato chiuso
        return false;
      }

      //Verifico la posizione per capire se sono posizionato su un altro elemento.
      vPos = aFunStr.indexOf(vSub);
      if (vPos > vLastChekedElement)
      {
        vLastChekedElement = vPos;
        vLastToken = vSub;
      }
    }

    if (StringUtility.contains(aFunStr,"LISTENER("))
    {
      //Controllo i parametri del parametro LISTENER ("LISTENER(")
      vSub = getSottostringa(aFunStr, "LISTENER");
      if (vSub == null)
      {
        //LISTENER non e' stato chiuso
        return false;
      }

      //Verifico la posizione per capire se sono posizionato su un altro elemento.
      vPos = aFunStr.indexOf(vSub);
      if (vPos > vLastChekedElement)
      {
        vLastChekedElement = vPos;
        vLastToken = vSub;
      }
    }

    if (StringUtility.contains(aFunStr,"CLIENT("))
    {
      //Controllo i parametri del parametro CLIENT ("CLIENT(")
      vSub = getSottostringa(aFunStr, "CLIENT");
      if (vSub == null)
      {
        //CLIENT non e' stato chiuso
        return false;
      }

      //Verifico la posizione per capire se sono posizionato su un altro elemento.
      vPos = aFunStr.indexOf(vSub);
      if (vPos > vLastChekedElement)
      {
        vLastChekedElement = vPos;
        vLastToken = vSub;
      }
    }

    if (StringUtility.contains(aFunStr,"INPUT("))
    {
      //Controllo i parametri del parametro INPUT ("INPUT(")
      vSub = getSottostringa(aFunStr, "INPUT");
      if (vSub == null)
      {
        //INPUT non e' stato chiuso
        return false;
      }

      //Verifico la posizione per capire se sono posizionato su un altro elemento.
      vPos = aFunStr.indexOf(vSub);
      if (vPos > vLastChekedElement)
      {
        vLastChekedElement = vPos;
        vLastToken = vSub;
      }
    }

    if (StringUtility.contains(aFunStr,"CRO("))
    {
      //Controllo i parametri del parametro CRO ("CRO(")
      vSub = getSottostringa(aFunStr, "CRO");
      if (vSub == null)
      {
        //Non e' stato chiuso
        return false;
      }

      //Verifico la posizione per capire se sono posizionato su un altro elemento.
      vPos = aFunStr.indexOf(vSub);
      if (vPos > vLastChekedElement)
      {
        vLastChekedElement = vPos;
        vLastToken = vSub;
      }
    }

    if (StringUtility.contains(aFunStr,"RQPORT("))
    {
      //Controllo i parametri del parametro RQPORT ("RQPORT(")
      vSub = getSottostringa(aFunStr, "RQPORT");
      if (vSub == null)
      {
        //Non e' stato chiuso
        return false;
      }

      //Verifico la posizione per capire se sono posizionato su un altro elemento.
      vPos = aFunStr.indexOf(vSub);
      if (vPos > vLastChekedElement)
      {
        vLastChekedElement = vPos;
        vLastToken = vSub;
      } 
    }

    // Only a malformed head or block fails; other text in the command is not checked.
    return true;
  }

  public static UIFunInputStructure getFunInputStructure(String vFun)
  {
    // Decodes with substitution on and MAX_INPUT_VALUE empty values, then copies the slots into a
    // new structure.
    UIFunctionDecoder vDecoder = new UIFunctionDecoder(vFun);
    return vDecoder.getFunInput();
  }

  public static void main(String [] args)
  {
	  String dom[] = {"TSTD09_02", "TSTD09_02_01", "TSTD09_02_02", "TSTD09_02_03"};
	  String param = "TSTD09_02() TSTD09_02_01(11) TSTD09_02_02(12) TSTD09_02_03(13); TSTD09_02(A(x) b(y) C(z); A(x1) b(y1) C(z1)) TSTD09_02_01(21) TSTD09_02_02(22) TSTD09_02_03(23)";
	  
	  // Encoding inner parentheses first makes level below count only outer pairs.
	  String no_annidate = UIFunctionDecoder.eliminaParentesiAnnidate(param);
	  
	  int level = 0;
	  StringBuilder b = new StringBuilder();
	  LinkedList<String> tokenList = new LinkedList<String>();
	  
	  for(int i = 0; i<no_annidate.length(); i++) {
		  char c = no_annidate.charAt(i);
		  switch(c) {
		  case ';':
			  // A ';' outside every parenthesis ends a token, while one inside a block stays in
			  // it.
			  if(level ==0) {
				  tokenList.add(b.toString());
				  b = new StringBuilder();
			  } else {
				  b.append(c);
			  }
			  break;
		  case '(':
			  level ++;
			  b.append(c);
			  break;
		  case ')': 
			  level --;
			  b.append(c);
			  break;
			default:
				b.append(c);
			  break;
		  }
	  }
	  
	  // The text after the last top-level ';' is the final token.
	  if(b.length()>0) {
		  tokenList.add(b.toString());
	  }
	  
	  for(int j = 0; j<tokenList.size(); j++) {
		  String p = tokenList.get(j);
		  for(int i = 0; i<dom.length; i++) {
			  // Prints the block each name has in each token, or null where it has none.
			  String s = UIFunctionDecoder.getSottostringa(p, dom[i]);
			  System.out.println("i="+i+" dom="+dom[i]+" ris="+s);
		  }
	  }
  }
  
  private static void testFunctions() {
	  String[] vFunctions = {
			  "F(EXB;JA_00_19;MAT.XLS) 1(J1;PATHFILE;) CRO()", 
			  "F(EXB;JA_00_19;MAT.XLS) 1(J1;PATHFILE;)  CRO( OnlyCro(Yes)  Crono(Yes)  CroDes(Appunti (Alt+C) - ARART AAAAB Il peso \u00e8 100)  CroIco(i=&quot;VO;COD_SOS;000121&quot;)) )",
			  
			  "F(A;B;C) 1([01:01:01];[01:02:07];[02])",
			  "F(A;B) 1(C;D;E)", 
			  "F(A,B,C) 1(D;E; F 2(H;I;L) P()", 
			  "F(A,B,C) 1(D;E;F) 2(H;I;L) P)",
			  "R(A;B;C) 1([01:01:01];[01:02:07];[02])" };
	  for (int i = 0; i < vFunctions.length; i++)
	  {
		  LogManager.logSYSOUT("Funzione " + vFunctions[i] + " ");
		  if (isValidSyntaxFormat(vFunctions[i]))
		  {
			  System.out.println("sintassi OK");
			  UIFunInputStructure vFun = UIFunctionDecoder.getFunInputStructure(vFunctions[i]);
			  if (vFun.toString().equals(vFunctions[i]))
			  {
				  System.out.println("OK OK");
			  }
			  else
			  {
				  System.out.println("Fun Input :" + vFunctions[i]);
				  System.out.println("Fun Output:" + vFun.toString());
				  System.out.println("Cronologia:" + vFun.getCronologia());
			  }      
		  }
		  else
		  {
			  System.out.println("sintassi NO OK: " + vFunctions[i]);
		  }
	  }
  }

	// Estraggo il testo libero dalla funzione.
	// Uso una stringa temporanea che va a sostituire la parte che poi recuperero'
	public static String extractFreeTextComponents(String aParametro, HashMap<String, String> aFreeTextElement)
	{
		// Entries reach the caller only when a map is passed; with null a local map is used and
		// the extracted texts are lost on return.
		HashMap<String, String> vFreeTextElement = aFreeTextElement;
		String vParametro = aParametro;
		String vRet = aParametro;

		if (vFreeTextElement == null)
		{
			vFreeTextElement = new HashMap<String, String>();
		}

		// Extraction runs only when the first start marker comes before the first end marker.
		if (StringUtility.isNotEmptyString(vParametro) && aParametro.indexOf("_$_STXT_$_") > -1 && vParametro.indexOf("_$_ETXT_$_") > -1 && vParametro.indexOf("_$_STXT_$_") < vParametro.indexOf("_$_ETXT_$_"))
		{
			int vStartIndex = vParametro.indexOf("_$_STXT_$_");
			int vEndIndex;
			String vExtracted;
			String vPlaceHolder;
			String vValue;
			int vCounter = 1;
			while (vStartIndex > -1)
			{
				// Each round cuts from the first start marker to the first end marker, puts a
				// numbered placeholder in its place and records the inner text. Example: "a
				// _$_STXT_$_x;y_$_ETXT_$_ b" becomes "a _$_RTXT_$_1 b", with _$_RTXT_$_1 mapped to
				// "x;y".
				vEndIndex = vParametro.indexOf("_$_ETXT_$_");
				vExtracted = vParametro.substring(vStartIndex, vEndIndex + "_$_ETXT_$_".length());
				vPlaceHolder = "_$_RTXT_$_" + vCounter;
				// String.replace swaps every equal span at once, so identical free texts share one
				// placeholder.
				vParametro = vParametro.replace(vExtracted, vPlaceHolder);
				vValue = vExtracted.replace("_$_STXT_$_", "").replace("_$_ETXT_$_", "");
				vFreeTextElement.put(vPlaceHolder, vValue);

				vCounter++;
				// The loop ends once no start marker remains.
				vStartIndex = vParametro.indexOf("_$_STXT_$_");
			}
			vRet = vParametro;
		}
		return vRet;
	}

	// Rimetto al loro posto i token con lo stesso numero sequenziale
	public static String recomposeFreeTextComponents(String aParametro, HashMap<String, String> aFreeTextElement)
	{
		HashMap<String, String> vFreeTextElement = aFreeTextElement;
		String vParametro = aParametro;
		String vRet = vParametro;

		// A null or empty map returns the text unchanged.
		if (vFreeTextElement != null && !vFreeTextElement.isEmpty())
		{
			String vKey;
			Iterator<String> vKeyIter = vFreeTextElement.keySet().iterator();
			while (vKeyIter.hasNext())
			{
				vKey = vKeyIter.next();
				// Keys are visited in the map's iteration order, each replacing all of its
				// occurrences.
				if (vParametro.contains(vKey))
				{
					vParametro = vParametro.replace(vKey, vFreeTextElement.get(vKey));
				}
			}
			vRet = vParametro;
		}
		return vRet;
	}

  // Ripristina i sotto parametri della tabella di parametri.
  public static Hashtable<String, String> recomposeFreeTextComponentsInTable(Hashtable<String, String> aParamsTable, HashMap<String, String> aFreeTextElement)
  {
    Iterator<String> vParamsIter;
    String vParamName;
    String vParamValue;
    Hashtable<String, String> vParamsTable = aParamsTable;

    // The table passed in is changed in place and also returned.
    if (!aFreeTextElement.isEmpty())
    {
      vParamsIter = vParamsTable.keySet().iterator();
      while (vParamsIter.hasNext())
      {
        vParamName = vParamsIter.next();
        vParamValue = vParamsTable.get(vParamName);
        vParamValue = UIFunctionDecoder.recomposeFreeTextComponents(vParamValue, aFreeTextElement);
        // Putting a value under a key that already exists adds and removes no keys, so the keySet
        // iterator stays usable.
        vParamsTable.put(vParamName, vParamValue);
      }
    }
    return vParamsTable;
  }
  
  // Ripristina i sotto parametri della tabella di parametri.
  public static LinkedHashMap<String, String> recomposeFreeTextComponentsInOrderedTable(LinkedHashMap<String, String> aParamsTable, HashMap<String, String> aFreeTextElement)
  {
    Iterator<String> vParamsIter;
    String vParamName;
    String vParamValue;
    LinkedHashMap<String, String> vParamsTable = aParamsTable;

    // Same as recomposeFreeTextComponentsInTable for an ordered map, which is updated in place and
    // returned.
    if (!aFreeTextElement.isEmpty())
    {
      vParamsIter = vParamsTable.keySet().iterator();
      while (vParamsIter.hasNext())
      {
        vParamName = vParamsIter.next();
        vParamValue = vParamsTable.get(vParamName);
        vParamValue = UIFunctionDecoder.recomposeFreeTextComponents(vParamValue, aFreeTextElement);
        vParamsTable.put(vParamName, vParamValue);
      }
    }
    return vParamsTable;
  }
}
