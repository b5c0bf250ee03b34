package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.businnesObj.oggetti.TipoParametro;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.LoocupSystemColor;
import Telbetix.smec_s.utility.TelbeTixObjectCheck;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * wrapper di un elemento della form
 */
public class UIQuestionObject {

  public static final String CATEG_SINGOLA = "01";

  public static final String CATEG_SCE_LIST = "02";

  public static final String CATEG_GES_LIST = "03";

  public static final String CATEG_AGG_LIST = "04";

  public static final String PROP_CATDOM = "TACFDD";

  public static final String PROP_PARPRES = "TACFDL";

  public static final String PROP_MULTI = "TACFDA";

  public static final String PROP_OBB = "TACFDB";

  public static final String PROP_FORZ = "TACFDM";

  public static final String PROP_OGG = "TACFDC";

  public static final String PROP_LUNG = "TACFDN";

  public static final String PROP_NDEC = "TACFDO";

  public static final String PROP_FILRIS = "TACFDF";

  public static final String PROP_FILPAR = "TACFDG";

  public static final String PROP_CONRIS = "TACFDE";

  public static final String PROP_CONPAR = "TACFDI";

  public static final String PROP_DYNAMIC = "TACFDH";

  public static final String PROP_VISIBLE = "VI";

  /**
   * Costanti per la proprieta PARPRES
   */
  public static final int PARPRES_CARATT1 = 0;

  public static final int PARPRES_EMETTERE = 1;

  public static final int PARPRES_NOTA = 2;

  public static final int PARPRES_TIPO_COMP = 3;

  public static final int PARPRES_SOG_COND = 4;

  public static final int PARPRES_OGG_COND = 5;

  public static final int PARPRES_PROTEZIONE = 6;

  public static final int PARPRES_RICARICA = 7;

  public static final int PARPRES_ACCETTA_MIN = 8;

  public static final int PARPRES_IMMAGINE = 9;

  public static final int PARPRES_RISALITA = 10;

  public static final int PARPRES_SKIP_RULE = 11;

  public static final int PARPRES_SORT_VALUES = 12;

  public static final int PARPRES_NO_VISIBLE = 13;

  /**
   * int 0
   */
  public static final char CARATT1_EXTENDED = 'E';

  public static final char CARATT1_ONLY_DESC = 'D';

  public static final char CARATT1_ONLY_DESC_EXT = 'F';

  public static final char CARATT1_SUBSECTION = 'S';

  public static final char CARATT1_SUBSECTION_EXT = 'T';

  public static final char CARATT1_STD_QST = ' ';

  /**
   * Cosa emettere PARPRES
   */
  public static final char EMETTERE_COD_DECOD = ' ';

  public static final char EMETTERE_COD = 'C';

  public static final char EMETTERE_DECOD = 'D';

  public static final char EMETTERE_COD_DECOD_IMG_DEFAULT = 'M';

  public static final char EMETTERE_COD_IMG_DEFAULT = 'N';

  public static final char EMETTERE_DECOD_IMG_DEFAULT = 'O';

  public static final char EMETTERE_COD_DECOD_IMG_SMALL = 'H';

  public static final char EMETTERE_COD_IMG_SMALL = 'I';

  public static final char EMETTERE_DECOD_IMG_SMALL = 'L';

  public static final char EMETTERE_COD_DECOD_IMG_MEDIUM = 'E';

  public static final char EMETTERE_COD_IMG_MEDIUM = 'F';

  public static final char EMETTERE_DECOD_IMG_MEDIUM = 'G';

  public static final char EMETTERE_COD_DECOD_IMG_BIG = 'P';

  public static final char EMETTERE_COD_IMG_BIG = 'Q';

  public static final char EMETTERE_DECOD_IMG_BIG = 'R';

  /**
   * protezione campo in parpres pos 7
   */
  public static final char PROTEZIONE_MODIFICA = ' ';

  public static final char PROTEZIONE_BLOCCCATO = '1';

  public static final char PROTEZIONE_LAVORO = '2';

  /**
   * Gestione nota
   */
  public static final char NOTA_NON_GESTITA = ' ';

  public static final char NOTA_GESTITA = 'N';

  public static final char NOTA_GESTITA_COME_DOMANDA = 'I';

  /**
   * Tipi compilazione
   */
  // inserimento con tabella
  public static final char TIPO_COMP_TAB = 'T';

  // Layer 10
  public static final char TIPO_COMP_L10 = 'A';

  public static final char TIPO_COMP_L15 = 'B';

  // check box
  public static final char TIPO_COMP_CHK1 = '1';

  public static final char TIPO_COMP_CHK2 = '2';

  public static final char TIPO_COMP_CHK3 = '3';

  public static final char TIPO_COMP_CHK4 = '4';

  public static final char TIPO_COMP_CHKA = 'Z';

  // double striscia (singola selezione)
  public static final char TIPO_COMP_SING_SEL = 'S';

  /**
   * Conversione caratteri in PARPRES pos 9
   */
  public static final char CARATT_CONV_MINUS = 'L';

  public static final char CARATT_CONV_MAIUS = 'U';

  public static final char CARATT_NON_CONV = ' ';

  // nodo della form con la configurazione
  public static final String PARAM_CONFIG_DOM = "CFD_CFG";

  // nome del nodo Oggetto
  public static final String OGGETTO = "Oggetto";

  public static final String CFG_QST_PREFIX = "CFG_PREFIX_";

  /**
   * Costanti per configurazione immagini
   */
  public static final char IMAGE_NO = ' ';

  public static final char IMAGE_SIZE_1 = '1';

  public static final char IMAGE_SIZE_2 = '2';

  public static final char IMAGE_SIZE_3 = '3';

  public static final char IMAGE_FREE = 'L';

  public static final char IMAGE_DEFAULT = 'D';

  public static final char RISALITA_IMG_SI = '1';

  public static final char RISALITA_IMG_NO = ' ';

  /**
   * Attributi xml
   */
  public static final String AT_T = "Tipo";

  public static final String AT_P = "Parametro";

  public static final String AT_K = "Codice";

  public static final String AT_D = "Testo";

  public static final String AT_POS_INPUT = "POS";

  public static final String AT_POS_DEC = "PDE";

  public static final String AT_POS_TXT = "PIN";

  /**
   * Configurazione del nodo
   */
  public static final int CONFIG_FUN = 0;

  public static final int CONFIG_STD = 1;

  public static final int CONFIG_NO = 2;

  public static final int CFG_RESP_TREE = 10;

  public static final int CFG_RESP_STRING = 11;

  public static final int CFG_RESP_UNDEF = -1;

  // Attributi Pre e Pos

  public static final String HAS_NO_RULE = "_NORUL";

  public static final String HAS_PRE_RULE = "_PRE";

  public static final String HAS_POS_RULE = "_POS";

  public static final String HAS_PRE_POS_RULE = "_PRE_POS";

  // Tipi di risposta
  public static final int RESP_DEC = 1;

  public static final int RESP_CODE = 2;

  public static final int RESP_CODDEC = 3;

  public static final int RESP_CODDEC_SEP = 4;

  public static final int RESP_FLG = 5;

  public static final String CODDEC_SEP = "__S_E_P__";

  public static final String NON_CTRL_PREFIX = "NON_CTRL_";

  private static Hashtable<String, String> iHashtableImagePath = new Hashtable<String, String>();

  // indice della domanda tra quelle visibili
  private int iQstVisibleIndex = -1;

  protected UILoocUpRuntime iRuntime = null;

  // nodo xml che rappresenta la domanda come da specifiche LooCup
  protected Element iXML = null;

  // nodo xml con le proprieta della domanda
  protected Element iXMLProprieta = null;

  protected boolean iIsConfigured = false;

  protected boolean iIsCfgSingle = false;

  protected char iCarattere1ParPres = ' ';

  protected char iCosaEmettere = ' ';

  protected boolean iIsSubSection = false;

  protected boolean iIsOnlyTextQst = false;

  protected boolean iIsExtDesc = false;

  // se la nota é in popup oppure è una domanda pre-definita
  protected char iIsNotaGestita = ' ';

  protected char iTipoCompilazione = ' ';

  protected char iOggettoCondizionamento = ' ';

  protected char iSoggettoCondizionamento = ' ';

  // booleano che indica se la domanda in output ed è in protezione
  protected boolean iIsOutputField = false;

  // booleano che indica se la domanda in protezione come variabile di lavoro
  protected boolean iIsWorkQuestion = false;

  protected char iFormatoCarattere = ' ';

  protected char iImageType = ' ';

  // se true allora è attivo il salto della regola post
  protected boolean iIsSkipRuleEnabled = false;

  // se true allora è abilitata la risalita delle immagini
  protected boolean iIsRisalitaAbilitata = false;

  protected String iFieldControlMode = " ";

  protected boolean iIsObbligatoria = false;

  protected boolean iIsMultipla = false;

  protected int iLunghezza = 0;

  protected int iNumeroDecimali = 0;

  // indice della domanda
  protected int iQuestionIndex = -1;

  protected boolean iIsSubQuestion = false;

  int iColText = 0;

  String iErrorMsg = null;

  /**
   * @param aXML nodo xml che rappresenta la domanda come da specifiche LooCup
   */
  public UIQuestionObject(Element aXML, Document aXmlForm) {
    this(aXML, null, -1, "");
  }

  /**
   * @param aXML nodo xml che rappresenta la domanda come da specifiche LooCup
   * @param aRuntime UILoocUpRuntime a cui l'oggetto appartiene
   * @param aQuestionIndex indice della domanda nel modello
   * @param aQuestionPrefix prefisso da usare nel caso la domanda sia nella configurazione di un altra domanda*/
  public UIQuestionObject(Element aXML, UILoocUpRuntime aRuntime, int aQuestionIndex, String aQuestionPrefix) {
    iXML = aXML;
    iRuntime = aRuntime;
    iQuestionIndex = aQuestionIndex;
    // The question element may carry its properties directly or under a nested "Oggetto" node; if
    // neither exists iXMLProprieta stays null and every later getProprieta call throws.
    iXMLProprieta = iXML.element("Proprieta");
    if (iXMLProprieta == null) {
      try {
        iXMLProprieta = iXML.element("Oggetto").element("Proprieta");
      } catch (Exception e) {
      }
    }

    // Dependencies are registered before PARPRES is parsed, so they depend only on the bracketed
    // references in the property attributes, not on the presentation flags.
    if (iRuntime != null)
      iRuntime.setDependency(this, getDependecyList());

    iIsConfigured = false;

    // PARPRES is a positional string with one character per PARPRES_* index; for example "E M"
    // gives extended description at 0 and emits code+description with the medium image at 1.
    String vParamPres = getProprieta(PROP_PARPRES);
    if (StringUtility.isNotEmpty(vParamPres)) {

      try {
        // isNotEmpty has already been checked, so this catch only matters if isNotEmpty accepts a
        // zero-length string.
        iCarattere1ParPres = vParamPres.charAt(PARPRES_CARATT1);
      } catch (Exception exc) {
        // non c'è il parametro
        iCarattere1ParPres = ' ';
      }
      // 'T' counts both as a subsection and as extended-description, and 'F' both as only-text and
      // extended, so these flags can be true together.
      iIsSubSection = iCarattere1ParPres == CARATT1_SUBSECTION || iCarattere1ParPres == CARATT1_SUBSECTION_EXT;
      iIsOnlyTextQst = iCarattere1ParPres == CARATT1_ONLY_DESC || iCarattere1ParPres == CARATT1_ONLY_DESC_EXT;
      iIsExtDesc = iCarattere1ParPres == CARATT1_EXTENDED || iCarattere1ParPres == CARATT1_SUBSECTION_EXT
          || iCarattere1ParPres == CARATT1_ONLY_DESC_EXT;

      iCosaEmettere = getCosaEmettere(vParamPres);
      try {
        // Each position has its own try block, so a short PARPRES only leaves the trailing flags
        // at their defaults. For example, a 3-character string still sets the note mode but leaves
        // the compilation type at ' '.
        iIsNotaGestita = vParamPres.charAt(PARPRES_NOTA);
      } catch (Exception e) {
      }
      // per le domande con tabella da gestire l'inserimento imposto "tipo
      // compilazione" uguale a " " ossia normale riga di testo
      try {
        // A table compilation type is turned into a plain text row here, so getTipoCompilazione
        // never returns TIPO_COMP_TAB.
        iTipoCompilazione = vParamPres.charAt(PARPRES_TIPO_COMP);
        if (iTipoCompilazione == TIPO_COMP_TAB)
          iTipoCompilazione = ' ';
      } catch (Exception exc) {
        iTipoCompilazione = ' ';
      }
      try {
        // Position 5 is the condition object and position 4 is the condition subject. They are
        // read in that order, but the order has no effect.
        iOggettoCondizionamento = vParamPres.charAt(PARPRES_OGG_COND);
      } catch (Exception e) {
      }
      try {
        iSoggettoCondizionamento = vParamPres.charAt(PARPRES_SOG_COND);
      } catch (Exception e) {
      }
      // in protezione?
      try {
        // Position 6 gives at most one of output-only ('1') or work variable ('2'). Any other
        // character, including ' ', makes the field editable.
        iIsOutputField = (vParamPres.charAt(PARPRES_PROTEZIONE) == PROTEZIONE_BLOCCCATO);
        iIsWorkQuestion = (vParamPres.charAt(PARPRES_PROTEZIONE) == PROTEZIONE_LAVORO);
      } catch (Exception e) {
      }

      try {
        // Position 7 (PARPRES_RICARICA) is not read in the constructor, so the character format
        // comes from position 8.
        iFormatoCarattere = vParamPres.charAt(PARPRES_ACCETTA_MIN);
      } catch (Exception e) {
      }
      // configurazione immagine
      try {
        iImageType = vParamPres.charAt(PARPRES_IMMAGINE);
      } catch (Exception e) {
      }
      // configurazione risalita immagine
      try {
        iIsRisalitaAbilitata = (vParamPres.charAt(PARPRES_RISALITA) == RISALITA_IMG_SI);
      } catch (Exception e) {
      }

      // The skip flag at position 11 is read only when the question has a POST rule. Without
      // Pos="1", iIsSkipRuleEnabled stays false whatever PARPRES says.
      boolean vExistPostRule = "1".equals(iXML.attributeValue("Pos", ""));
      if (vExistPostRule) {
        // la domanda ha anche la regola POST quindi cerco il salto della regola
        // post se è attivo
        try {
          iIsSkipRuleEnabled = (vParamPres.charAt(PARPRES_SKIP_RULE) == '1');
        } catch (Exception e) {
        }
      }
    } // if (StringUtility.isNotEmpty(vParamPres))

    // Only the exact value "1" counts as true. setObbligatoria writes " " for false, and that also
    // reads as false.
    iIsMultipla = StringUtility.equals(getProprieta(PROP_MULTI), "1");
    iIsObbligatoria = StringUtility.equals(getProprieta(PROP_OBB), "1");
    iFieldControlMode = getProprieta(PROP_FORZ);
    try {
      // If the length or decimals are missing or not numeric, they stay 0. Number formatting later
      // uses these values.
      iLunghezza = Integer.parseInt(getProprieta(PROP_LUNG));
    } catch (Exception e) {
    }
    try {
      iNumeroDecimali = Integer.parseInt(getProprieta(PROP_NDEC));
    } catch (Exception e) {
    }
  }

  /**
   * Estrae tutti i riferimenti alle domande utilizzate nella gestione delle regole. Si cercano tutte le occorrenze fra
   * parentesi quadre.
   */
  public Vector<String> getDependecyList() {
    // Returns null instead of an empty vector when there are no properties. Callers such as
    // setDependency receive that null.
    if (iXMLProprieta == null)
      return null;

    Vector<String> vResult = new Vector<String>(0, 1);
    for (int i = 0; i < iXMLProprieta.attributeCount(); i++) {
      Attribute vAtr = iXMLProprieta.attribute(i);
      // Only attributes containing '[' are scanned. getDependecyCode starts from the first bracket
      // and then follows every later ']'.
      int vPosDependency = StringUtility.indexOf(vAtr.getText(), "[");
      if (vPosDependency >= 0)
        getDependecyCode(vPosDependency, vAtr.getText(), vResult);
    }
    return vResult;
  }

  /**
   * In base all'indice della prima [ estrae eventualmente le codifiche delle domande delle regole.
   * 
   * @param aPosDep posizione della [
   * @param aAtrValue Valore dell'attributo
   * @param aResult Risultato eventuale
   */
  private void getDependecyCode(int aPosDep, String aAtrValue, Vector<String> aResult) {
    // Scans the [...] pairs in sequence. Each code runs from vStart up to the next ']'. A ']' at
    // index 0 stops the loop, because vEnd must be greater than 0.
    int vStart = aPosDep + 1;
    int vEnd = StringUtility.indexOf(aAtrValue, ']', vStart);
    while ((vEnd <= aAtrValue.length()) && (vEnd > 0)) {
      String vCode = aAtrValue.substring(vStart, vEnd);
      // guardo se c'è una regola composta...
      // questa serve nella formula aritmentica per generare l'errore nel numero
      // di decimali:
      // [TACP2V2Q:=1] suona un campanello e il campo non gestisce i decimali.
      int vNewEnd = StringUtility.indexOf(vCode, ':');
      // For a compound reference, only the part before the first ':' is kept. For example
      // "[2AZB:8:1]" gives "2AZB".
      if (vNewEnd > 0)
        vCode = vCode.substring(0, vNewEnd);

      /** dipendenze da tabella o da tabelle estese **/
      int vPosTable = vCode.indexOf(".T");
      // Table references ".T" and extended table references ".E" are cut to the question code. For
      // example "ABC.TXYZ" becomes "ABC". A match at index 0 is left as it is.
      if (vPosTable > 0) {
        vCode = vCode.substring(0, vPosTable);
      } else {
        int vPosE = vCode.indexOf(".E");
        if (vPosE > 0) {
          vCode = vCode.substring(0, vPosE);
        } else //dipendenze da oggetti con parametro di tre caratteri
        if (StringUtility.startsWith(vCode, "TA") && vCode.length() >= 5 && TelbetixUtility.existObject(MainGuiFrame
            .getClientSessionID(), "OG", "TA", vCode.substring(2))) {
          vCode = null;
        }
      }
      if (vCode != null) {
        aResult.addElement(vCode);
      }
      // riparto 2 posizioni dopo cosi' evito le doppie parentesi e aggiunge
      // codice anche per i campi ":n"...
      // [2AZB:8:1]
      vStart = vEnd + 2;
      vEnd = StringUtility.indexOf(aAtrValue, ']', vStart);
    }

  }

  /**
   * @return testo della domanda
   */
  public String getQuestionText() {
    return iXML.attributeValue(AT_D);
  }

  /**
   * Ritorna una lista con i nodi "Oggetto" con parametro "CFD_VAL" che sono i nodi relativi ai valori ammessi
   * 
   * @return
   */
  public List<Element> getValueList() {
    // Only allowed values marked visible (VI="1") are returned. getValueListElement returns the
    // container even when it holds no visible values.
    return iXML.selectNodes("Oggetto[@Parametro='CFD_VAL']/Oggetto[@VI='1']");
  }

  /** Restituisce il nodo contenitore delle colonne della lista di valori */
  public Element getValueListElement() {
    return (Element) iXML.selectSingleNode("Oggetto[@Parametro='CFD_VAL']");
  }

  /**
   * cerca un valore fra i valori ammessi
   * 
   * @param aCode codice del valore
   * @return valore ammesso quello con aCode oppure null se non lo trova
   */
  public Element getValue(String aCode) {
    if (aCode == null)
      return null;

    // The code is placed directly inside a single-quoted XPath literal. A code that contains an
    // apostrophe makes an invalid expression, which dom4j rejects with an exception.
    StringBuffer vXPath = new StringBuffer("Oggetto[@Parametro='CFD_VAL']");
    vXPath.append("/Oggetto[@Codice='");
    vXPath.append(aCode);
    vXPath.append("' and @VI='1']");

    return (Element) iXML.selectSingleNode(vXPath.toString());
  }

  /**
   * @return booolean che indica se la domanda è multipla
   */
  public boolean isMultipla() {
    return iIsMultipla;
  }

  /**
   * @return booolean che indica se la domanda è obbligatoria
   */
  public boolean isObbligatoria() {
    return iIsObbligatoria;
  }

  /**
   * @return Valore controllo, per adesso possible valori "1"|"N", "I", "*", "S"
   */
  public String getFieldControlMode() {
    return iFieldControlMode;
  }

  public boolean isNonControllato() {
    // "1" and "N" both mean not controlled. setNonControllato always writes "1".
    return "1".equals(getFieldControlMode()) || "N".equals(getFieldControlMode());
  }

  public boolean ammettiSoloNonEsistente() {
    return "I".equals(getFieldControlMode());
  }

  public boolean accettaAncheAsteriscoAsterisco() {
    return "*".equals(getFieldControlMode());
  }

  public boolean accettaSoloSeEsiste() {
    return "S".equals(getFieldControlMode());
  }

  /**
   * Imposta il valore controllo, per adesso possible valori "1"|"N", "I", "*", "S"
   */
  protected void setFieldControlMode(String aFieldControlMode) {
    iFieldControlMode = aFieldControlMode;
    // The mode is kept in the field and also written back into the properties, so a new
    // UIQuestionObject built on the same XML sees the same mode.
    setProprieta(PROP_FORZ, aFieldControlMode);
  }

  /**
   * Forza la domanda non controllata
   */
  public void setNonControllato() {
    setFieldControlMode("1");
  }

  /**
   * Forza la domanda per ammettere solo valori nn esistenti
   */
  public void setAmmettiSoloNonEsistente() {
    setFieldControlMode("I");
  }

  /**
   * Forza la domanda per accettarere solo *-*
   */
  public void setAccettaAncheAsteriscoAsterisco() {
    setFieldControlMode("*");
  }

  /**
   * Forza la domanda per accettare solo se esiste già
   */
  public void setAccettaSoloSeEsiste() {
    setFieldControlMode("S");
  }

  /** @return true se è attiva la Skip della regola post. */
  public boolean isSkipRuleEnabled() {
    return iIsSkipRuleEnabled;
  }

  /**
   * valore PROPRIA.descrizione es. TAABC se vuoto ** default
   * 
   * @return String con codice tabella della domanda
   */
  public String getTipoParametroOggettoRisposta() {
    String vTPOggRis = getProprieta(PROP_OGG);

    // A response type with '[' is an expression. With a runtime the runtime evaluates it,
    // otherwise it is evaluated against this XML document.
    if ((vTPOggRis != null) && (vTPOggRis.indexOf('[') >= 0)) {
      if (iRuntime != null) {
        vTPOggRis = iRuntime.evaluateExpression(vTPOggRis);
      } else {
        vTPOggRis = UIG30Utility.evaluateExpression(vTPOggRis, null, iXML.getDocument());
      }
    }

    if (StringUtility.isEmpty(vTPOggRis)) {
      // If the response type is empty after evaluation, "**" is used, so this method never returns
      // empty or null.
      vTPOggRis = "**";
    }

    return vTPOggRis;
  }

  /**
   * Object Tipo Parametro that contain tipo parameter of Response object of this question
   * 
   * @return
   */
  public TipoParametro getTipoParametroOggRis() {
    return new TipoParametro(getTipoParametroOggettoRisposta());
  }

  /**
   * [] tipoParametroOggettoRisposta 0=tipo 1=parametro
   * 
   * @return
   */
  public String[] getTipoParOggRisArr() {
    String[] vTipoParOggRisArr = { "**", "" };// default ** senza parametro
    String vTPar = getTipoParametroOggettoRisposta();
    if (vTPar != null) {
      // If the split gives no type, "**" is used as the default. The parameter keeps whatever the
      // split returned.
      vTipoParOggRisArr = TelbetixUtility.getTipoParametroAsVariable(vTPar);
      if (StringUtility.isEmpty(vTipoParOggRisArr[0]))
        vTipoParOggRisArr[0] = "**";// default ** senza parametro
    }
    return vTipoParOggRisArr;
  }

  /**
   * @return String tipo oggetto della domanda impostata a livello di LooCup
   */
  public String getTipoOggettoRisposta() {
    String vTipoParam = getTipoParametroOggettoRisposta();
    if ((vTipoParam != null) && (!StringUtility.isEmptyString(vTipoParam))) {
      // The first two characters are the object type. For example "TAABC" gives "TA".
      return vTipoParam.substring(0, 2);
    }
    return "**";
  }

  /**
   * @return String parametro oggetto della domanda impostata a livello di LooCup
   */
  public String getParametroOggettoRisposta() {
    String vTipoParam = getTipoParametroOggettoRisposta();
    if ((vTipoParam != null) && (!StringUtility.isEmptyString(vTipoParam)) && (vTipoParam.length() > 2)) {
      // The parameter is everything after the type, trimmed. For example "TAABC " gives "ABC".
      return vTipoParam.substring(2).trim();
    }
    return "";
  }

  /**
   * @return String codice domanda
   */
  public String getQuestionCode() {
    return iXML.attributeValue(AT_K);
  }

  /**
   * @return id della domanda, se non c'è il codice della domanda
   */
  public String getQuestionId() {
    String vQstId = iXML.attributeValue("QstId", "");
    if (StringUtility.isEmpty(vQstId)) {
      vQstId = getQuestionCode();
    }
    return vQstId;
  }

  /**
   * @return String tipo (sempre **) ma potrebbe servire per differenziare questionari...
   */
  public String getQuestionType() {
    return iXML.attributeValue(AT_T);
  }

  /**
   * @return String parametro della domanda
   */
  public String getQuestionParameter() {
    return iXML.attributeValue(UIQuestionObject.AT_P);
  }

  /**
   * @return Oggetto di tipo LooCup per le domande standard o confugurate
   */
  public Oggetto getObjQuestion() {
    Oggetto vObj = new Oggetto(iXML.attributeValue(UIQuestionObject.AT_T), iXML.attributeValue(UIQuestionObject.AT_P),
        iXML.attributeValue(UIQuestionObject.AT_K), iXML.attributeValue(UIQuestionObject.AT_D));
    return vObj;
  }

  /**
   * Ritorna la lunghezza della risposta
   */
  public int getLunghezza() {
    return iLunghezza;
  }

  /**
   * Ritorna il numero di decimali per la risposta alla domanda
   */
  public int getDecimali() {
    return iNumeroDecimali;
  }

  /**
   * Controlla che la domanda abbia i valori ammessi
   * 
   * @return true se la domanda ha dei valori ammessi
   */
  public boolean hasValues() {
    Node vNode = iXML.selectSingleNode("Oggetto[@Parametro='CFD_VAL']");
    return vNode != null;
  }

  /**
   * Controlla che l'oggetto in una domanda booleana con lo swutch SI/NO
   * 
   * @return true se la domanda č booleana secondo SI/NO
   */
  public boolean isBoolean() {
    String vObjectType = getTipoParametroOggettoRisposta();
    // The boolean question is recognised only by the exact type plus parameter "V2SI/NO", with
    // case ignored.
    return StringUtility.equalsIgnoreCase(vObjectType, "V2SI/NO");
  }

  /** @return true if question response is object that is not boolean */
  public boolean isObjectQuestion() {
    String vObjectType = getTipoParametroOggettoRisposta();
    if (vObjectType == null)
      return false;

    if (StringUtility.isEmptyString(vObjectType))
      return false;

    // Any type starting with "**", including the "**" default, counts as not an object.
    if (vObjectType.startsWith("**"))
      return false;

    return true;
  }

  /** @return true if question response refers to graphical object */
  public boolean isGraphicalObject() {
    String vObjectType = getTipoParametroOggettoRisposta();
    if (StringUtility.startsWith(vObjectType, "J1"))
      return true;
    return false;
  }

  /** @return integer the number of values in value list oppure -1 */
  public int countValues() {
    try {
      // With dom4j selectNodes returns a list, possibly empty. The -1 is returned only if a
      // NullPointerException happens in that call.
      return getValueList().size();
    } catch (NullPointerException e) {
      return -1;
    }
  }

  /**
   * Estrae il tipo di configurazione della domanda in base al contenuto del nodo xml
   * 
   * @return int il tipo di configurazione
   */
  public int getTipoConfigurazione() {
    Element vFunzione = iXML.element("Funzione");
    // A "Funzione" child comes before the configured flag. iIsConfigured is never set to true in
    // this class, so without Funzione the result is CONFIG_NO unless a subclass changes it.
    if (vFunzione != null)
      return CONFIG_FUN;
    else if (isConfigured())
      return CONFIG_STD;

    return CONFIG_NO;
  }

  public boolean isConfiguredInDialog() {
    return false;
  }

  /**
   * restituisce la funzione da eseguire per creare una nuova domanda...
   * 
   * @return
   */
  public UIFunInputStructure getFunInputNewQuestion() {
    Element vFunzione = iXML.element("Funzione");
    if (vFunzione == null)
      return null;

    String vStrFun = vFunzione.getText();
    UIFunctionDecoder vFD = new UIFunctionDecoder(vStrFun);
    return vFD.getFunInput();
  }

  /** @return true se la domanda č del gruppo "01 - Risposta singola" */
  public boolean isQuestionSingle() {
    return CATEG_SINGOLA.equals(getCategDom());
  }

  /** @return true se la domanda č del gruppo "02 - Scelta da lista" */
  public boolean isChooseInList() {
    return CATEG_SCE_LIST.equals(getCategDom());
  }

  /**
   * restituisce vero se l'ordine cosa emettere indica di ottenere la scelta in lista con le immagini.
   * 
   * @param aCosaEmettere
   * @return
   */
  public static boolean isChooseByImage(char aCosaEmettere) {
    return (aCosaEmettere == EMETTERE_COD_IMG_DEFAULT || aCosaEmettere == EMETTERE_DECOD_IMG_DEFAULT
        || aCosaEmettere == EMETTERE_COD_DECOD_IMG_DEFAULT || aCosaEmettere == EMETTERE_COD_IMG_BIG
        || aCosaEmettere == EMETTERE_DECOD_IMG_BIG || aCosaEmettere == EMETTERE_COD_DECOD_IMG_BIG
        || aCosaEmettere == EMETTERE_COD_IMG_MEDIUM || aCosaEmettere == EMETTERE_DECOD_IMG_MEDIUM
        || aCosaEmettere == EMETTERE_COD_DECOD_IMG_MEDIUM || aCosaEmettere == EMETTERE_COD_IMG_SMALL
        || aCosaEmettere == EMETTERE_DECOD_IMG_SMALL || aCosaEmettere == EMETTERE_COD_DECOD_IMG_SMALL);
  }

  /**
   * Restituisce true se la domanda è una scelta in lista emessa per immagine.
   * 
   * @return boolean se è single a scelta con lista
   */
  public boolean isChooseByImage() {
    return isChooseByImage(iCosaEmettere);
  }

  /**
   * @return int cosa emettere nella scelta in lista con immagine AB. EMETTERE_COD, EMETTERE_DECOD,
   *         EMETTERE_COD_DECOD, oppure ' ' stringa vuota
   */
  public char getChooseTextType() {
    return getChooseTextType(iCosaEmettere);
  }

  public static char getChooseTextType(char aCosaEmettere) {
    char vDefaultLabelWidth = ' ';
    // Maps every emit mode that has an image size back to its text part, code only or description
    // only. Modes that show code and description, and unknown modes, give ' '.
    switch (aCosaEmettere) {
      case UIQuestionObject.EMETTERE_COD:
      case UIQuestionObject.EMETTERE_COD_IMG_BIG:
      case UIQuestionObject.EMETTERE_COD_IMG_MEDIUM:
      case UIQuestionObject.EMETTERE_COD_IMG_SMALL:
        vDefaultLabelWidth = UIQuestionObject.EMETTERE_COD;
        break;
      case UIQuestionObject.EMETTERE_DECOD:
      case UIQuestionObject.EMETTERE_DECOD_IMG_BIG:
      case UIQuestionObject.EMETTERE_DECOD_IMG_MEDIUM:
      case UIQuestionObject.EMETTERE_DECOD_IMG_SMALL:
        vDefaultLabelWidth = UIQuestionObject.EMETTERE_DECOD;
        break;
    }

    return vDefaultLabelWidth;
  }

  /** @return true se la domanda č del gruppo "03 - Gestione da lista" */
  public boolean isManageInList() {
    return CATEG_GES_LIST.equals(getCategDom());
  }

  /** @return true se la domanda č del gruppo "04 - Aggiunta in lista" */
  public boolean isAddToList() {
    return CATEG_AGG_LIST.equals(getCategDom());
  }

  /**
   * @return String categoria domanda
   */
  public String getCategDom() {
    return getProprieta(PROP_CATDOM);
  }

  public List<Element> getDependent() {
    List<Element> vDependent = null;
    try {
      // A missing DependencyList gives null through the exception, not an empty list, so callers
      // must check for null.
      vDependent = iXML.element("DependencyList").elements("Dependency");
    } catch (Exception ex) {
      vDependent = null;
    }

    return vDependent;
  }

  /**
   * @return boolean true se PROP_CONRIS = "LD"
   */
  public boolean isDynamicList() {
    String vConRis = getProprieta(PROP_CONRIS);
    return StringUtility.equals("LD", vConRis);
  }

  /**
   * @return booleano check se la domanda va messa a lavoro come domanda dinamica.
   */
  public boolean isDynamic() {
    String vDynamic = getProprieta(PROP_DYNAMIC);
    // A question that has a condition subject is never treated as dynamic, even when TACFDH is
    // set.
    return (iSoggettoCondizionamento == ' ') && (StringUtility.isNotEmpty(vDynamic));
  }

  /**
   * @return Codice della domanda dinamica
   */
  public String getDynamicCode() {
    return getProprieta(PROP_DYNAMIC);
  }

  /**
   * @return Valore "Oggetto condizionamento" se spazio allora la domanda non della sezione configurazione
   */
  public char getOggettoCondizionamento() {
    return iOggettoCondizionamento;
  }

  /**
   * @return Valore "Soggetto condizionamento" se spazio allora la domanda non della sezione configurazione
   */
  public char getSoggettoCondizionamento() {
    return iSoggettoCondizionamento;
  }

  /**
   * Controlla che sia un campo in output
   * 
   * @return
   */
  public boolean isOutputField() {
    return iIsOutputField;
  }

  /**
   * Controlla che sia un campo editabile
   * 
   * @return boolean true se il campo č editabile
   */
  public boolean isEditable() {
    return (!iIsOutputField);
  }

  /**
   * controlla che a domanda sia stata configurata per valorizzare una variabile di lavoro.
   * 
   * @return
   */
  public boolean isWorkQuestion() {
    return iIsWorkQuestion;
  }

  /** Ritorna true se presente l'attributo visibile */
  public boolean isVisible() {
    String vIsVisible = getProprieta(PROP_VISIBLE);
    return StringUtility.equals("1", vIsVisible);
  }

  /**
   * Imposta la risposta in posizione aRespNum tramite il runtime.
   * 
   * @param aTipo Tipo della risposta
   * @param aParametro Parametro della risposta
   * @param aValue Codice della risposta
   * @param aDec Testo della risposta
   * @param aRespNum posizione della risposta
   */
  public void setResponseAt(String aTipo, String aParametro, String aValue, String aDec, int aRespNum) {
    if (iRuntime != null) {
      iRuntime.setResponseAt(this, aTipo, aParametro, aValue, aDec, aRespNum);
    }
  }

  /**
   * Aggiunge una nuova risposta.
   * 
   * @param aTipo Tipo della risposta
   * @param aParametro Parametro della risposta
   * @param aValue Codice della risposta
   * @param aDec Testo della risposta
   */
  public void addResponse(String aTipo, String aParametro, String aValue, String aDec) {
    if (iRuntime != null) {
      iRuntime.addResponse(this, aTipo, aParametro, aValue, aDec);
    }
  }

  public void removeResponse(String aValue) {
    if (iRuntime != null) {
      iRuntime.removeResponse(this, aValue);
    }
  }

  /**
   * richiede al runtime di rimuovere tutte le risposte dalla domanda
   */
  public void removeAllResponse() {
    if (iRuntime != null) {
      iRuntime.removeAllResponse(this);
    }
  }

  /**
   * ritorna la risposta alla N-esima posizione oppure null
   * 
   * @return risposta
   */
  public Element getXmlResponseAt(int aResponseIndex) {
    if (aResponseIndex < 0)
      return null;

    // Response indexes are 0-based here. XPath positions start at 1, so index 0 selects the first
    // Risposta.
    String vXPath = "Risposte/Risposta[position()=" + (aResponseIndex + 1) + "]";
    return (Element) iXML.selectSingleNode(vXPath);
  }

  /**
   * ritorna la risposta con valore aValue oppure null
   * 
   * @return risposta
   */
  public Element getXmlResponse(String aValue) {
    Element vXmlResponse = null;
    StringBuffer vXPath = new StringBuffer();
    if (aValue != null) {
      // Numeric answers cannot be matched by text. For example "1.50" stored as Ris="1.5" only
      // matches after both are normalised, so they are compared as formatted code and as a double.
      boolean vIsNumeric = TelbetixUtility.isNumericObject(getTipoOggettoRisposta());
      boolean vInvalidXpath = true;
      if (vIsNumeric) {
        if (StringUtility.isEmpty(aValue)) {
          // il dato e' vuoto
          return null;
        }
        int vNumCifre = getLunghezza();
        int vNumDecimali = getDecimali();

        List<Element> vRespList = iXML.selectNodes("Risposte/Risposta[@Ris!='']");
        for (int i = 0; i < vRespList.size(); i++) {
          Element vResp = vRespList.get(i);
          try {
            // Responses whose Ris does not parse, or which need a null runtime, are skipped
            // silently by the empty catch.
            Double vRespValue = new Double(vResp.attributeValue("Ris"));
            String vCode = TelbetixUtility.doubleToCode(vRespValue, vNumCifre, vNumDecimali, iRuntime
                .isNumberAsFixedLength());
            if ((aValue != null) && (aValue.equalsIgnoreCase(vCode))) {
              vXmlResponse = vResp;
              break;
            }

            Double vDoubleValue = TelbetixUtility
                .codeToDouble(aValue, vNumCifre, vNumDecimali, iRuntime.isNumberAsFixedLength());
            if (vDoubleValue.compareTo(vRespValue) == 0) {
              vXmlResponse = vResp;
              break;
            }
          } catch (Exception e) {
          }
        }
        return vXmlResponse;
      }
      vInvalidXpath = false;

      // The quote style is chosen to avoid the character inside the value. A value with both ' and
      // " makes an invalid XPath, which is handled by the linear scan below.
      if (aValue.indexOf('\"') >= 0) {
        vXPath.append("Risposte/Risposta[@Ris='");
        vXPath.append(aValue);
        vXPath.append("']");
      } else {
        vXPath.append("Risposte/Risposta[@Ris=\"");
        vXPath.append(aValue);
        vXPath.append("\"]");
      }

      if (!vInvalidXpath)
        try {
          vXmlResponse = (Element) iXML.selectSingleNode(vXPath.toString());
        } catch (Exception exc) {
          vInvalidXpath = true;
        }

      // Fallback search by exact string comparison, used when the XPath cannot be compiled or
      // evaluated.
      if (vInvalidXpath) {
        List vRespList = iXML.selectNodes("Risposte/Risposta");
        for (int i = 0; i < vRespList.size(); i++) {
          Element vResp = (Element) vRespList.get(i);
          if (aValue.equals(vResp.attributeValue("Ris"))) {
            vXmlResponse = vResp;
            break;
          }
        }

      }
    }
    return vXmlResponse;
  }

  @SuppressWarnings("unchecked")
  public List<Element> getFlatResponsesList() {
    StringBuffer vXPath = new StringBuffer();
    List<Element> vRespList = null;

    vXPath.append("Risposte/Risposta");

    vRespList = (List<Element>) iXML.selectNodes(vXPath.toString());

    return vRespList;
  }

  public List<Element> getResponsesList() {
    return iXML.selectNodes("Risposte/Risposta");
  }

  /** @return il nodo root che rappresenta le possibili repsonse alla domanda */
  public Element getXmlResponses() {
    return iXML.element("Risposte");
  }

  /** @return il nodo Oggetto che rappresenta la domanda */
  public Element getXmlQuestion() {
    return iXML;
  }

  /** @return Ritorna il nodo che reprisenta la sezione */
  public Element getXmlSection() {
    // When the question sits inside another question's CFD_CFG configuration node, the section is
    // the grandparent and not that config node.
    Element vParent = iXML.getParent();
    if (vParent == null) {
      if (XmlUtility.isLogRuntimeEnabled()) {

        XmlUtility.out("parent nullo.");
      }
    } else {
      if (XmlUtility.isLogRuntimeEnabled()) {
        XmlUtility.out("vParent.attributeValue(\"Parametro\")=" + vParent.attributeValue("Parametro"));
      }
      if (StringUtility.equals(vParent.attributeValue("Parametro"), UIQuestionObject.PARAM_CONFIG_DOM)) {
        return vParent.getParent();
      }
    }
    return vParent;
  }

  @SuppressWarnings("unchecked")
  public Vector<String> getPathsImages() {
    Vector<String> vResult = new Vector<String>(0, 1);
    List<Attribute> vPathsImages = (List<Attribute>) iXML.selectNodes("Risposte/Risposta/@Img");
    if ((vPathsImages != null) && (vPathsImages.size() > 0)) {
      for (int i = 0; i < vPathsImages.size(); i++) {
        vResult.addElement(vPathsImages.get(i).getValue());
      }
    }
    return vResult;
  }

  public char getImageType() {
    return iImageType;
  }

  public boolean isRisalitaAbilitata() {
    // A null runtime causes a NullPointerException here only when the PARPRES flag is off, because
    // || evaluates left to right.
    return iIsRisalitaAbilitata || iRuntime.isEseguiRisalitaImmagini();
  }

  /**
   * ritorna la descrizione del valore dell'oggetto con aValue
   * 
   * @return descrizione del valore ammesso oppure null se non trovato
   */
  public String getDecFromValues(String aValue) {
    // questo č un uso improprio dell'XPath...
    String vXPath = "Oggetto/Oggetto[@Codice=" + XmlUtility.toXPathLiteral(String.valueOf(aValue)) + "]";
    Element vElemValue = (Element) iXML.selectSingleNode(vXPath);
    if (vElemValue == null)
      return null;

    return vElemValue.attributeValue("Testo");
  }

  /**
   * @return true se č un campo da visualizzare, non in dettaglio
   */
  public boolean isOnlyTextQuestion() {
    return iIsOnlyTextQst;
  }

  /**
   * Duplica la N-esima risposta
   * 
   * @param aIndex indice della risposta da duplicare
   */
  public void duplicateResponse(int aIndex) {
    String vXPath = null;

    // The index is 1-based here, unlike getXmlResponseAt. The copy is added at the end of the list
    // and not next to the original.
    vXPath = "Risposte/Risposta[" + aIndex + "]";
    Element vRisposta = (Element) iXML.selectSingleNode(vXPath);
    if (vRisposta != null) {
      Element vParent = vRisposta.getParent();
      @SuppressWarnings("unchecked")
      List<Element> vContent = vParent.content();
      // Changing the live content list adds the copy directly to the Risposte node.
      vContent.add((Element) vRisposta.clone());
    }
  }

  /**
   * Scambia due posizioni di risposta.
   * 
   * @param aPos1 indice della risposta da scambiare
   * @param aPos2 indice della risposta con cui scambiare
   */
  @SuppressWarnings("unchecked")
  public void switchResponse(int aPos1, int aPos2) {
    int vNumResp = 0;
    String vXPathPos1 = null;
    String vXPathPos2 = null;
    Element vRisposta1 = null;
    Element vRisposta2 = null;
    List<Element> vRespList;
    Element vNewRespList;
    Element vParent;

    if (aPos1 == aPos2)
      return;

    vNumResp = iXML.selectNodes("Risposte/Risposta").size();
    if (vNumResp <= 0) {
      return;
    }
    // Positions are 1-based and positions past the end are clamped to the last response. Clamping
    // can make the two positions equal, so that case is checked again.
    if (aPos1 > vNumResp)
      aPos1 = vNumResp;
    if (aPos2 > vNumResp)
      aPos2 = vNumResp;
    if (aPos1 == aPos2)
      return;

    vXPathPos1 = "Risposte/Risposta[" + aPos1 + "]";
    vRisposta1 = (Element) iXML.selectSingleNode(vXPathPos1);
    if (vRisposta1 != null) {

      vParent = vRisposta1.getParent();
      vRisposta1 = vRisposta1.createCopy();

      vXPathPos2 = "Risposte/Risposta[" + aPos2 + "]";
      // This assumes aPos2 exists. A position of 0 or below throws a NullPointerException at this
      // point.
      vRisposta2 = ((Element) iXML.selectSingleNode(vXPathPos2)).createCopy();

      vRespList = vParent.elements();
      // A new "Risposte" element is built next to the old one and the old one is then detached.
      // The response order is rebuilt and cfgModified is set, which needs a non-null runtime.
      vNewRespList = iXML.addElement("Risposte");
      for (int i = 0; i < vRespList.size(); i++) {
        if ((i + 1) == aPos1)
          vNewRespList.add(vRisposta2);
        else if ((i + 1) == aPos2)
          vNewRespList.add(vRisposta1);
        else
          vNewRespList.add(vRespList.get(i).createCopy());
      }
      vParent.detach();
      iRuntime.setCfgModified(true);
    } // if (vRisposta1 != null)
  }

  /**
   * Sposta una riposta da una posiizone all'altra
   * 
   * @param aFromIndex indice della risposta da muovere
   * @param aToIndex indice della posizione in cui metterla
   */
  @SuppressWarnings("unchecked")
  public void moveResponse(int aFromIndex, int aToIndex) {
    int vNumResp = 0;
    String vXPathPos1 = null;
    Element vRisposta1 = null;
    List<Element> vRespList;
    Element vNewRespList;
    Element vParent;

    if (aFromIndex == aToIndex)
      return;

    vNumResp = iXML.selectNodes("Risposte/Risposta").size();
    if (vNumResp <= 0)
      return;
    if (aFromIndex == aToIndex)
      return;

    vXPathPos1 = "Risposte/Risposta[" + aFromIndex + "]";
    vRisposta1 = (Element) iXML.selectSingleNode(vXPathPos1);
    if (vRisposta1 != null) {

      vParent = vRisposta1.getParent();
      vRisposta1 = vRisposta1.createCopy();

      vRespList = vParent.elements();
      vNewRespList = iXML.addElement("Risposte");
      for (int i = 0; i < vRespList.size(); i++) {
        // aToIndex is a 0-based slot and aFromIndex is 1-based. For example, moving from 3 to 0
        // with A,B,C gives C,A,B. The (i==0 && aToIndex==0) part is already covered by
        // i==aToIndex.
        if ((i == aToIndex) || ((i == 0) && (aToIndex == 0)))
          vNewRespList.add(vRisposta1);

        if ((i + 1) != aFromIndex)
          vNewRespList.add(vRespList.get(i).createCopy());
      }
      // A target at or past the end appends the moved response after all the others.
      if (aToIndex >= vRespList.size())
        vNewRespList.add(vRisposta1);
      vParent.detach();
      iRuntime.setCfgModified(true);
    } // if (vRisposta1 != null)
  }

  /**
   * Lascia la risposta in copia e la toglie dalla lista
   * 
   * @param aIndex indice di quella da staccare
   */
  public void cutResponse(int aIndex) {
    String vXPath = null;

    // The index is 1-based here. The removed element is not returned, so the caller must have read
    // it before.
    vXPath = "Risposte/Risposta[position()=" + aIndex + "]";
    Element vRisposta = (Element) iXML.selectSingleNode(vXPath);
    if (vRisposta != null) {
      Element vParent = vRisposta.getParent();
      vParent.remove(vRisposta);
    }
  }

  /** @return il numero di risposte fornite alla domanda oppure zero se non ce ne sono */
  public int getNumResponses() {
    try {
      return iXML.selectNodes("Risposte/Risposta").size();
    } catch (NullPointerException e) {
      // non c'è il responses
      return 0;
    }
  }

  /**
   * Se č in configurazione imposta la domanda per sapere che vale in singolo con "Heap" della lista
   * 
   * @param aIsCfgSingle true se risposta singola
   */
  public void setIsCfgSingle(boolean aIsCfgSingle) {
    iIsCfgSingle = aIsCfgSingle;
  }

  /**
   * Restituisce vero se č in configurazione oppure č una vera domanda di tipo 01,02,03 e singola
   * 
   * @return TRUE or FALSE
   */
  public boolean isCfgSingle() {
    return iIsCfgSingle;
  }

  /**
   * Ritorna il tipo di cominpilazione per l'inserimento
   * 
   * @return char tipo compilazione, ' ' normale riga di testo
   */
  public char getTipoCompilazione() {
    return iTipoCompilazione;
  }

  /**
   * Controlla se la nota associata alla domanda è gestita in popup
   * 
   * @return booolean true se la nota è gestita in popup
   */
  public boolean isNotaGestitaInPopup() {
    return iIsNotaGestita == NOTA_GESTITA;
  }

  /**
   * Controlla se la nota deve essere gestita come una domanda testuale
   * 
   * @return boolean true se è gestita come un una domanda testuale
   */
  public boolean isNotaGestitaComeDomanda() {
    return iIsNotaGestita == NOTA_GESTITA_COME_DOMANDA;
  }

  public boolean isNotaPresente() {
    boolean vResult = false;
    Element vElemNota = (Element) iXML.selectSingleNode("descendant::Nota");
    if ((vElemNota != null) && (StringUtility.isNotEmpty(vElemNota.getTextTrim()))) {
      vResult = true;
    }
    return vResult;
  }

  /**
   * Estrae il testo della nota associata alla domanda
   * 
   * @return String testo della nota
   */
  public String getNota() {
    String vNota = "";
    Element vElemNota = iXML.element("Nota");
    if (vElemNota != null) {
      // getData is cast to String. This relies on the node holding text or CDATA content.
      vNota = (String) vElemNota.getData();
    }
    return vNota;
  }

  /**
   * Imposta un testo come nota
   * 
   * @param aNota testo della nota
   */
  public void setNota(String aNota) {
    Element vElemNota = iXML.element("Nota");
    // Any existing note is replaced and not added to, so there is always at most one Nota child. A
    // null aNota may be rejected by addCDATA.
    if (vElemNota != null)
      vElemNota.detach();
    vElemNota = iXML.addElement("Nota");

    if (XmlUtility.isLogRuntimeEnabled())
      LogManager.info(UILoocUpRuntime.LOG_CODE, "aggiunta nota =" + aNota);
    vElemNota.addCDATA(aNota);

    if (XmlUtility.isLogRuntimeEnabled())
      LogManager.info(UILoocUpRuntime.LOG_CODE, "UiQuestionObject.setNota XML=" + iXML.asXML());

    if (iRuntime != null)
      iRuntime.setCfgModified(true);
  }

  /**
   * true se il carattere 1 di PARPRES è una S o T e la domanda non deve avere una risposta perché contiene altre
   * domande
   * 
   * @return
   */
  public boolean isSubSection() {
    return iIsSubSection;
  }

  public boolean isDescriptionExtendedEnabled() {
    return iIsExtDesc;
  }

  /**
   * @return String con la descrizione estesa della domanda
   */
  public String getDescriptionExtendedPre() {
    return getDescriptionExtended(0, false);
  }

  /**
   * @return String con la descrizione estesa della domanda
   */
  public String getDescriptionExtendedPreFull() {
    return getDescriptionExtended(0, true);
  }

  /**
   * @return String con la descrizione estesa della domanda
   */
  public String getDescriptionExtendedPos() {
    return getDescriptionExtended(1, false);
  }

  /**
   * @return String con la descrizione estesa della domanda
   */
  public String getDescriptionExtendedPosFull() {
    return getDescriptionExtended(1, true);
  }

  /**
   * Legge la descrizione estesa PRE oppure POST e ritorna la stringa.
   * 
   * @param aType 0 - Pre, 1 - Post
   * @param aFull se true allora usa il servizio completo con le note legate al capitolo
   * @return la descrizione estesa gestita dal runtime
   */
  private String getDescriptionExtended(int aType, boolean aFull) {
    String vDescExt = null;
    String vTipoCont = null;
    String vCapitolo = null;
    if (isDescriptionExtendedEnabled()) {
      vTipoCont = "CS";
      String vSubsettoreCapitoli = "CF";
      Element vExtDescElem = null;

      if (aType == 0) {
        vExtDescElem = iXML.element("ExtDescPre");
        vCapitolo = "DPR";
      } else {
        vExtDescElem = iXML.element("ExtDescPos");
        vCapitolo = "DPO";
      }
      // A cached ExtDescPre or ExtDescPos node avoids the server call. When the server returns
      // nothing no node is created, so the call is repeated on every request.
      if (vExtDescElem != null && vExtDescElem.getData() != null) {
        vDescExt = ((String) vExtDescElem.getData());
        if (StringUtility.isEmpty(vDescExt)) {
          return null;
        }

        // A lone " <br> " counts as no description. One trailing "<br>" is removed, and a text
        // that is only "<br>" becomes null.
        if (" <br> ".equalsIgnoreCase(vDescExt))
          vDescExt = null;

        if (vDescExt != null)
          vDescExt = StringUtility.rightTrim(vDescExt);
        if (vDescExt != null && vDescExt.endsWith("<br>")) {
          if (vDescExt.length() > 4) {
            vDescExt = vDescExt.substring(0, vDescExt.length() - 4);
          } else {
            vDescExt = null;
          }
        }
      } else {
        // leggo la descrizione estesa
        String vFunToCall = "F(TXT;JATRE_34C;DOC) 1(TA;NSC;" + vTipoCont + ")2(;;" + iRuntime.getFormParametro() + ")3("
            + ";;" + iRuntime.getFormCodice() + ")4(;;" + getQuestionCode() + ")5(TA;NSI" + vSubsettoreCapitoli + ";"
            + vCapitolo + ")";

        UIFunInputStructure vStruct = new UIFunctionDecoder(vFunToCall).getFunInput();
        String vXml = UIXmlProvider.readXml(vStruct);

        Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
        Element vNota = null;
        if (vDoc != null)
          vNota = (Element) vDoc.selectSingleNode("/*/Contenuto");

        if (vNota != null && vNota.getData() != null) {
          vDescExt = ((String) vNota.getData());
          if (" <br> ".equalsIgnoreCase(vDescExt))
            vDescExt = null;

          if (vDescExt != null)
            vDescExt = StringUtility.rightTrim(vDescExt);
          if (vDescExt != null && vDescExt.endsWith("<br>")) {
            if (vDescExt.length() > 4) {
              vDescExt = vDescExt.substring(0, vDescExt.length() - 4);
            } else {
              vDescExt = null;
            }
          }

          if (StringUtility.isEmpty(vDescExt)) {
            vDescExt = null;
          }
        }
        // solo se ho una descrizione estesa creo un nodo
        if (vDescExt != null) {
          if (aType == 0) {
            vExtDescElem = iXML.addElement("ExtDescPre");
          } else {
            vExtDescElem = iXML.addElement("ExtDescPos");
          }
          vExtDescElem.addCDATA(vDescExt);
        }
      }
    } // if (isDescriptionExtendedEnabled())
    // Every path, including a disabled extended description, goes through the runtime, so a null
    // iRuntime always throws here.
    return iRuntime.manageExtDesc(vDescExt);
  }

  /**
   * @return String con la prima risposta associata alla domanda in formato 2.2
   */
  public String getResponse() {
    return getResponseAt(0, iRuntime.isNumberAsFixedLength());
  }

  /**
   * @return String con l'attributo Ris della prima risposta associata alla domanda
   */
  public String getResponseAttributeRis() {

    return getResponseAt(0, false, true);
  }

  /**
   * @return String con l'N-esima risposta associata alla domanda in formato 2.2
   */
  public String getResponseAt(int aIndex, boolean aNumberInAS400Format) {
    return getResponseAt(aIndex, aNumberInAS400Format, false);
  }

  /**
   * @return String con l'N-esima risposta associata alla domanda in formato 2.2
   */
  private String getResponseAt(int aIndex, boolean aNumberInAS400Format, boolean aGetAttrbuteRis) {
    String vResp = null;

    // Risposte/Risposta[1]
    Element vElemResp = (Element) iXML.selectSingleNode("Risposte/Risposta[" + (aIndex + 1) + "]");
    if (vElemResp != null) {

      if (!aGetAttrbuteRis && TelbetixUtility.isNumericObject(getTipoOggettoRisposta())) {
        // la domanda e' numerica
        if (StringUtility.isEmptyString(vResp)) {
          vResp = vElemResp.attributeValue("Ris");

          // A decimal comma is changed to a point before parsing. A value that does not parse
          // becomes 0 and is then formatted with the configured length and decimals.
          if (StringUtility.isNotEmpty(vResp))
            vResp = vResp.replace(',', '.');

          Double vNumberAsDouble = null;
          try {
            vNumberAsDouble = new Double(vResp);
          } catch (NumberFormatException ex) {
            vNumberAsDouble = new Double(0);
          }

          vResp = TelbetixUtility.doubleToCode(vNumberAsDouble, getLunghezza(), getDecimali(), aNumberInAS400Format);
        }
      } else {
        vResp = vElemResp.attributeValue("Ris");
      }
    }
    return vResp;
  }

  public boolean isConfigured() {
    return iIsConfigured;
  }

  /**
   * ritorna la proprietā della domanda corrispondente al nome passato come parametro es. TACFDB per sapere se è
   * obbligatoria
   * 
   * @return stringa con il valore della proprietā
   */
  protected String getProprieta(String aPropName) {
    // Throws a NullPointerException when the question has no Proprieta node. The constructor calls
    // this method for every question.
    return iXMLProprieta.attributeValue(aPropName);
  }

  /** Aggiunge l'attributo richiesto se il valore non č nullo. */
  protected void setProprieta(String aPropName, String aPropValue) {
    if (aPropValue != null) {
      iXMLProprieta.addAttribute(aPropName, aPropValue);
    }
  }

  /**
   * @return La decodifica della risposta numero aRespNum, se non c'č ritorna stringa vuota.
   */
  public String getResponseDecAt(int aRespNum) {
    return getResponseAt(aRespNum, RESP_DEC);
  }

  /**
   * @return String con la Flg della risposta in posizione aRespNum, se non c'č ritorna stringa vuota
   */
  public String getResponseFlgAt(int aRespNum) {
    return getResponseAt(aRespNum, RESP_FLG);
  }

  /**
   * @return Il codice della risposta numero aRespNum, se non c'č ritorna stringa vuota
   */
  protected String getResponseAt(int aRespNum, int aType) {
    String vRespAt = "";
    StringBuffer vXPath = new StringBuffer("Risposte/Risposta[position()=");
    // Converts the 0-based position to a 1-based XPath position.
    aRespNum++;
    vXPath.append(aRespNum);
    vXPath.append("]");

    Element vRisposta = (Element) iXML.selectSingleNode(vXPath.toString());
    String[] vTP = getTipoParOggRisArr();
    String vTipo = vTP[0];
    if (vRisposta != null) {
      if (aType != RESP_FLG) {
        // per risposte a oggetti numerici ritorno il dato formattato in 2.2
        if (TelbetixUtility.isNumericObject(vTipo)) {
          String vRis = vRisposta.attributeValue("Ris");
          if (StringUtility.isNotEmpty(vRis)) {
            // Unlike the private getResponseAt, a Ris that is not numeric (for example with a
            // comma) throws a NumberFormatException here.
            Double d = Double.parseDouble(vRis);
            vRespAt = TelbetixUtility.doubleToCode(d, getLunghezza(), getDecimali(), true);
          }
          else
            vRespAt = "";
        }
        // per un oggetto generico ritorno direttamente il codice
        else if (TelbetixUtility.isGenericObject(vTipo)) {
          vRespAt = vRisposta.attributeValue("Ris");
        }
        // gestione caso specifico oggetti diversi da *-* e diversi da 2-3
        else if (aType == RESP_DEC) {
          vRespAt = vRisposta.attributeValue("Dec");

          // A missing description is decoded from the server and stored back as Dec, so later
          // calls skip the lookup. If decoding fails the code is returned instead.
          if (StringUtility.isEmptyString(vRespAt)) {
            vRespAt = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), vTP[0], vTP[1], vRisposta
                .attributeValue("Ris"));

            if (StringUtility.isEmptyString(vRespAt))
              vRespAt = vRisposta.attributeValue("Ris");
            else
              vRisposta.addAttribute("Dec", vRespAt);

          }
        } else if (aType == RESP_CODE) {
          vRespAt = vRisposta.attributeValue("Ris");
        } else {
          vRespAt = vRisposta.attributeValue("Ris");

          String vDec = vRisposta.attributeValue("Dec");
          if (StringUtility.isEmptyString(vDec)) {
            vDec = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), vTP[0], vTP[1], vRespAt);
            if (StringUtility.isNotEmptyString(vDec)) {
              vRisposta.addAttribute("Dec", vDec);
            }
          }

          if (StringUtility.isNotEmpty(vDec)) {
            // The separated form lets callers split code and description again. " - " is only for
            // display and may be ambiguous when the code contains " - ".
            if (aType == RESP_CODDEC_SEP) {
              vRespAt += CODDEC_SEP + vDec;
            }
            else {
              vRespAt += " - " + vDec;
            }
          }
        }
      } else {
        vRespAt = vRisposta.attributeValue("Flg", "");
      }
    } else if (TelbetixUtility.isNumericObject(vTipo) && aType != RESP_FLG)
      vRespAt = "0";
    return vRespAt;
  }

  public ImageIcon getResponseImageAt(int aRespNum) {
    if (UIQuestionObject.IMAGE_NO == iImageType)
      return null;

    String vImageType = "";
    StringBuffer vXPath = new StringBuffer("Risposte/Risposta[position()=");
    aRespNum++;
    vXPath.append(aRespNum);
    vXPath.append(" and @Ris!='']");

    Element vRisposta = (Element) iXML.selectSingleNode(vXPath.toString());

    if (vRisposta == null)
      return null;

    String vImgPath = null;
    Attribute vImg = null;

    vImg = vRisposta.attribute("Img");

    if (vImg != null) {

      vImgPath = vImg.getValue();
      if (MainApplication.DEBUG)
        LogManager.info(UILoocUpRuntime.LOG_CODE, "vImgPath=" + vImgPath);
    }
    // An Img attribute present but empty stores a lookup that already failed, so this returns
    // early without trying to resolve it again.
    if ((vImg != null) && (StringUtility.isEmptyString(vImgPath))) {
      return null;
    }
    // se non ho l'attributo di path
    if (vImg == null) {
      String vRis = vRisposta.attributeValue("Ris", "");
      String[] vTP = getTipoParOggRisArr();
      // This cached path is overwritten two lines below by a direct getImageUrl call. Its only
      // effect is to fill the static cache.
      vImgPath = getImagePath(vTP[0], vTP[1], vRis, iImageType, isRisalitaAbilitata());

      if (iImageType == UIQuestionObject.IMAGE_DEFAULT || iImageType == UIQuestionObject.IMAGE_FREE)
        vImageType = "";
      else
        vImageType = String.valueOf(iImageType);

      vImgPath = TelbetixImageUtility.getImageUrl(vTP[0], vTP[1], vRis, vImageType, isRisalitaAbilitata());
      if (vImgPath == null)
        vImgPath = "";

      // The resolved path is written back, even when empty, so later calls either use it or skip
      // straight to null.
      vRisposta.addAttribute("Img", vImgPath);
      if (MainApplication.DEBUG)
        LogManager.info(UILoocUpRuntime.LOG_CODE, "ILoocUpRuntime.execActionOnResponse vImgPath=" + vImgPath);
    }

    if (StringUtility.isEmpty(vImgPath))
      return null;

    return UIAbstractQuestionGUI.getImageAndResize(vImgPath, iImageType);
  }

  public void setAttributeParamPres(int aFlag, char aValue) {
    String vParPres = getProprieta(PROP_PARPRES);
    // If PARPRES is missing or too short, it is padded to aFlag characters and aValue is appended.
    // Any existing characters are kept.
    if (StringUtility.isEmptyString(vParPres)) {
      vParPres = "";
    }
    if (vParPres.length() < (aFlag + 1)) {
      vParPres = StringUtility.toSizedString(vParPres, aFlag, true);
      vParPres = vParPres + String.valueOf(aValue);
    } else
      vParPres = vParPres.substring(0, aFlag) + String.valueOf(aValue) + vParPres.substring(aFlag + 1);

    iXMLProprieta.addAttribute(PROP_PARPRES, vParPres);
  }

  /**
   * Aggiunge questo elemento come Reposta View ma non controlla il tipo di oggetto e l'attributo Forza il Tenendo conto
   * del valore del numero
   * 
   * @param aNewRespElem Nuova risposta (view element)
   * @param aRespNum Posizione della risposta da aggiornare
   * @param aDeselectOther true per deselezionare le altre risposte
   */
  @SuppressWarnings("unchecked")
  protected void setRespNoControlNumberAsFixedLength(Element aNewRespElem, int aRespNum, boolean aDeselectOther) {
    Element vRespNode;
    Element vRespList;
    Element vRespList2 = getXmlResponses();
    if (vRespList2 == null) {
      vRespList = iXML.addElement("Risposte");
    } else
      vRespList = vRespList2;

    if (aNewRespElem == null) {
      // creo il nodo nuovo
      vRespNode = null;
      // aRespNum indexes content(), which may include text nodes as well as Risposta elements.
      if (aRespNum >= 0)
        // recupero posizione richiesta
        vRespNode = (Element) vRespList.content().get(aRespNum);
      else {
        // aggiungo
        vRespNode = vRespList.addElement("Risposta");
      }

      if (TelbetixUtility.isNumericObject(getTipoOggettoRisposta())) {
        vRespNode.addAttribute("Dom", getQuestionCode()).addAttribute("Ris", "").addAttribute("Dec", "").addAttribute(
            "Cfg", "").addAttribute("Flg", "").addAttribute("Who", "USR");
      } else {
        vRespNode.addAttribute("Dom", getQuestionCode()).addAttribute("Ris", "").addAttribute("Dec", "").addAttribute(
            "Cfg", "").addAttribute("Flg", "").addAttribute("Who", "USR");
      }
    } else {
      aNewRespElem.addAttribute("Who", "USR");
      // se la domanda rappresenta un numero allora formatto il valore della
      // risposta
      if (TelbetixUtility.isNumericObject(getTipoOggettoRisposta())) {
        String vRis = aNewRespElem.attributeValue("Ris");
        if (StringUtility.isEmptyString(vRis))
          vRis = "";
        else {
          // Incoming numeric values are always parsed as fixed length and stored as
          // Double.toString. For example a fixed-length code may be stored as "12.5".
          final boolean vIsFixedLength = true;
          Double vValue = TelbetixUtility.codeToDouble(vRis, getLunghezza(), getDecimali(), vIsFixedLength);
          vRis = vValue.toString();
        }
        aNewRespElem.addAttribute("Ris", vRis);
      }

      vRespNode = (Element) aNewRespElem.clone();

      String vDomCode = vRespNode.attributeValue("Dom");
      // The CFG_PREFIX_ marker is removed so the stored response refers to the plain question
      // code.
      if (StringUtility.startsWith(vDomCode, CFG_QST_PREFIX)) {
        vDomCode = vDomCode.substring(CFG_QST_PREFIX.length());
        vRespNode.addAttribute("Dom", vDomCode);
      }

      int vRespListSize = vRespList.content().size();
      if ((aRespNum >= 0) && (aRespNum < vRespListSize)) {
        // setto la risposta
        vRespList.content().set(aRespNum, vRespNode);
      } else if (aRespNum >= 0 && (aRespNum >= vRespListSize)) {
        // ci sono meno risposte di quelle richieste
        for (int i = vRespListSize; i < aRespNum; i++) {
          Element vNewEmptyResp = vRespNode.createCopy();
          vNewEmptyResp.addAttribute("Ris", "");
          vNewEmptyResp.addAttribute("Dec", "");
          vRespList.content().add(vNewEmptyResp);
        }
        vRespList.content().add(vRespNode);
      } else {
        // aggiungo se non c'è posizione
        vRespList.content().add(vRespNode);
      }

      if (aDeselectOther)
        for (int i = 0; i < vRespListSize; i++) {
          if (i != aRespNum) {
            Element vRis = (Element) vRespList.content().get(i);
            vRis.addAttribute("Ris", "");
            vRis.addAttribute("Dec", TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "V2", "SI/NO", ""));
          }
        }
    } // if (aNewRespElem != null)
  }

  /**
   * Ritorna la posizione Y della domanda, non č la forma ma il modello
   * 
   * @return
   */
  public int getRowAS() {
    int vRow = -1;
    try {
      String vRowStr = iXML.attributeValue("Row", "-1");
      vRow = Integer.parseInt(vRowStr);
    } catch (Exception ex) {
      vRow = -1;
    }
    return vRow;
  }

  /**
   * Ritorna la posizione X della domanda, non č la forma ma il modello
   * 
   * @return
   */
  public int getColAS() {
    int vCol = -1;
    try {
      String vColStr = iXML.attributeValue("Col", "-1");
      vCol = Integer.parseInt(vColStr);
    } catch (Exception ex) {
      vCol = -1;
    }
    return vCol;
  }

  /**
   * @return Formato carattere
   */
  public char getFormatoCarattere() {
    return iFormatoCarattere;
  }

  /**
   * @return true se il formato carattere è ' ' oppure minuscolo
   */
  public boolean isCaseSensitive() {
    char vFormato = getFormatoCarattere();
    return vFormato == ' ' || vFormato == CARATT_CONV_MINUS;
  }

  /**
   * True se con l'attributo SkipRule con valore 1
   * 
   * @return
   */
  public boolean getSkipPostRule() {
    return StringUtility.equals(iXML.attributeValue("SkipRule"), "1");
  }

  /**
   * Setta il bollino per la domanda di saltare la regola in associazione
   * 
   * @param aSkipPostRule
   */
  public void setSkipPostRule(boolean aSkipPostRule) {
    iXML.addAttribute("SkipRule", aSkipPostRule ? "1" : "");
  }

  /**
   * @return carattere che identifica il tipo di risposta (EMETTERE_COD,EMETTERE_COD_DECOD,EMETTERE_DECOD,...) Stringa
   *         Vuota se non PARPRES č uguale a "" o if(StringUtility.isEmptyString(PARPRES))
   */
  public char getCosaEmettere() {
    return iCosaEmettere;
  }

  public char getCaratt1ParamPres() {
    return iCarattere1ParPres;
  }

  /**
   * @return String con il testo delle in formazioni sulle regole
   */
  public String getRuleInfo() {
    String vRuleInfo;
    vRuleInfo = HAS_NO_RULE;
    if (!iIsOnlyTextQst) {
      String vPre = iXML.attributeValue("Pre");
      String vPos = iXML.attributeValue("Pos");
      if ("1".equals(vPre) && "1".equals(vPos)) {
        vRuleInfo = HAS_PRE_POS_RULE;
      } else if ("1".equals(vPre)) {
        vRuleInfo = HAS_PRE_RULE;
      } else if ("1".equals(vPos)) {
        vRuleInfo = HAS_POS_RULE;
      }
    }
    return vRuleInfo;
  }

  /**
   * Restituisce il tooltip con le informazioni di PRE, POST o PRE E POST a seconda della regola
   * 
   * @param aBaseToolTip
   * @param aRuleInfo informazione sulle regole "_PRE", "_POS", "_PRE_POS"
   * @return
   */
  public String getToolTip(String aBaseToolTip, String aRuleInfo) {
    String vToolTipExt = null;
    if ((StringUtility.isEmpty(aRuleInfo) || (StringUtility.equals(aRuleInfo, HAS_NO_RULE)))) {
      vToolTipExt = "";
    } else if (StringUtility.equals(aRuleInfo, HAS_PRE_RULE)) {
      vToolTipExt = LangManager.getMessage("LAB.0275");
    } else if (StringUtility.equals(aRuleInfo, HAS_POS_RULE)) {
      vToolTipExt = LangManager.getMessage("LAB.0276");
    } else {
      vToolTipExt = LangManager.getMessage("LAB.0277");
    }

    StringBuffer vToolTip = new StringBuffer();
    if (StringUtility.isNotEmpty(aBaseToolTip) && StringUtility.isNotEmpty(vToolTipExt)) {
      vToolTip.append("<html>");
      vToolTip.append(aBaseToolTip);
      vToolTip.append("<br>");
      vToolTip.append(vToolTipExt);
      vToolTip.append("</html>");
    } else if (StringUtility.isEmpty(aBaseToolTip) && StringUtility.isNotEmpty(vToolTipExt)) {
      vToolTip.append(vToolTipExt);
    } else if (StringUtility.isNotEmpty(aBaseToolTip) && StringUtility.isEmpty(vToolTipExt)) {
      vToolTip.append(aBaseToolTip);
    }
    return vToolTip.toString();
  }

  public void setValueCheckNonControllare(boolean aValueCheckNonControllare) {
    String vNonCtrl = aValueCheckNonControllare ? "1" : "";
    Element vRis = getXmlResponses();
    if (vRis != null)
      vRis = vRis.element("Risposta");

    if (vRis != null) {
      String vFlg = vRis.attributeValue("Flg");
      // Flg is positional and character 0 holds the no-control check. Other flag characters are
      // kept.
      if (StringUtility.isEmpty(vFlg)) {
        vRis.addAttribute("Flg", vNonCtrl);
      } else {
        char[] vFlgArray = vFlg.toCharArray();
        vFlgArray[0] = (aValueCheckNonControllare ? '1' : ' ');
        vRis.addAttribute("Flg", new String(vFlgArray));
      }
    }
    iXML.addAttribute("NonCtrl", vNonCtrl);
  }

  public boolean getValueCheckNonControllare() {
    String vNonCtrl = null;
    Element vRis = getXmlResponses();
    if (vRis != null)
      vRis = vRis.element("Risposta");
    if (vRis != null) {
      vNonCtrl = vRis.attributeValue("Flg");
    }
    // The NonCtrl attribute on the question is read only when there is no response. The result is
    // then written back, so both stay in step.
    if (vRis == null) {
      Attribute vAtrNonCtrl = iXML.attribute("NonCtrl");
      if (vAtrNonCtrl != null)
        vNonCtrl = vAtrNonCtrl.getValue();
    }
    boolean vValueCheckNonCtrl;
    try {
      vValueCheckNonCtrl = (vNonCtrl.charAt(0) == '1');
    } catch (Exception ex) {
      vValueCheckNonCtrl = false;
    }
    iXML.addAttribute("NonCtrl", vValueCheckNonCtrl ? "1" : "");
    return vValueCheckNonCtrl;
  }

  public String getChekNonCtrlName() {
    return NON_CTRL_PREFIX + getQuestionCode();
  }

  /**
   * @return Returns the iColText.
   */
  public int getColText() {
    return iColText;
  }

  /**
   * @param aColText The iColText to set.
   */
  public void setColText(int aColText) {
    this.iColText = aColText;
  }

  /**
   * Imposta il messaggio di errore dell'ultimo controllo effettuato
   * 
   * @param aErrorMsg Messaggio di errore
   */
  public void setErrorMsg(String aErrorMsg) {
    iErrorMsg = aErrorMsg;
  }

  /**
   * @return Ritorna il messaggio di errore dell'ultimo controllo effettuato
   */
  public String getErrorMsg() {
    if (iErrorMsg == null)
      return "";

    return iErrorMsg;
  }

  /**
   * [+codice.par1.par2] con il codice del filtro separato da punto dai parametri
   * 
   * @return null se non c'é il filtro
   */
  public String getFunRicercaFiltro() {
    Element vFiltro = iXML.element("Filtro");
    if (vFiltro == null)
      return null;

    String vCodFiltro = vFiltro.attributeValue(AT_K);
    if (vCodFiltro == null || vCodFiltro.trim().length() == 0)
      return null;

    String[] vTP = getTipoParOggRisArr();
    String vQuery = "+" + vCodFiltro;
    // Filtro1, Filtro2, … are added in order and stop at the first gap. For example code X,
    // Filtro1=a, Filtro2=b gives "+X.a.b".
    for (int i = 0; i < vFiltro.attributeCount(); i++) {
      Attribute vAttr = vFiltro.attribute("Filtro" + (i + 1));
      if (vAttr == null)
        break;
      vQuery += "." + vFiltro.attributeValue("Filtro" + (i + 1), "");
    }
    String vServizioFiltro = "JASER_02";
    // The service and method can be overridden by attributes. The defaults are JASER_02 and
    // OGG.LIS.
    if (vFiltro.attribute("ServizioFiltro") != null)
      vServizioFiltro = vFiltro.attributeValue("ServizioFiltro", "JASER_02");

    String vFunMetFiltro = "OGG.LIS";
    if (vFiltro.attribute("FunMetFiltro") != null)
      vFunMetFiltro = vFiltro.attributeValue("FunMetFiltro", "OGG.LIS");

    String vFunRicerca = "F(QRY;" + vServizioFiltro + ";" + vFunMetFiltro + ")" + " 1(" + vTP[0] + ";" + vTP[1] + ";)"
        + " P(" + vQuery + ")";

    return vFunRicerca;
  }

  /**
   * @return null se la domanda non ha il filtro
   */
  public String getCodiceFiltro() {
    Element vFiltro = iXML.element("Filtro");
    String vCodFiltro = null;
    if (vFiltro != null) {
      vCodFiltro = vFiltro.attributeValue(AT_K);
    }
    return vCodFiltro;
  }

  /**
   * @return i parametri da passare al filtro
   */
  public String[] getParametriFiltro() {
    String[] vParametri = null;
    Element vFiltro = iXML.element("Filtro");
    if (vFiltro != null) {
      ArrayList<String> vArrParam = new ArrayList<String>();
      for (int i = 0; i < vFiltro.attributeCount(); i++) {
        Attribute vAttr = vFiltro.attribute("Filtro" + (i + 1));
        if (vAttr == null)
          break;
        vArrParam.add(vFiltro.attributeValue("Filtro" + (i + 1), ""));
      }
      vParametri = new String[vArrParam.size()];
      vParametri = vArrParam.toArray(vParametri);
      return vParametri;
    }
    return vParametri;
  }

  /**
   * Controlla che il nodo passsato come parametro sia una domanda di tipo normale oppure una sottosezione o solo testo
   * 
   * @param aQuestion nodo che rappresenta la domanda
   * @return
   */
  public static boolean isSubSectionOrOnlyText(Element aQuestion) {
    boolean vIsSubSectionOrOnlyText = false;
    try {
      String vParamPres = aQuestion.element("Proprieta").attributeValue(PROP_PARPRES);
      // A missing Proprieta node or an empty PARPRES makes this return false through the catch.
      vIsSubSectionOrOnlyText = (vParamPres.charAt(PARPRES_CARATT1) == CARATT1_SUBSECTION
          || vParamPres.charAt(PARPRES_CARATT1) == CARATT1_SUBSECTION_EXT || vParamPres.charAt(PARPRES_CARATT1) == CARATT1_ONLY_DESC || vParamPres
          .charAt(PARPRES_CARATT1) == CARATT1_ONLY_DESC_EXT);
    } catch (Exception e) {
    }
    return vIsSubSectionOrOnlyText;
  }

  /**
   * @return indice della domanda nell'oggetto
   */
  public int getQuestionIndex() {
    return iQuestionIndex;
  }

  public int getQstVisibleIndex() {
    return iQstVisibleIndex;
  }

  public void setQstVisibleIndex(int aQstVisibleIndex) {
    iQstVisibleIndex = aQstVisibleIndex;
  }

  /**
   * Numero massimo domande decodificate sulla stessa riga
   * 
   * @return
   */
  public int getNumFieldsOnRows() {

    if (iRuntime != null)
      return iRuntime.getNumFieldsPerRow(iQuestionIndex);
    return 1;
  }

  /**
   * Controlla se per la domanda non va emessa l'etichetta di decodifica
   * 
   * @return true se manca l'etichetta di decodifica
   */
  public boolean isMissingDecodeLabel() {
    boolean vIsMissing = false;
    // Questions with allowed values always hide the decode label when they emit code+description
    // or are multiple.
    if ((hasValues()) && ((getCosaEmettere() == ' ') || (isMultipla())))
      // se ha i valori e non emette qualcosa di diverso dalla sola decodifica
      // senza margini
      return true;
    String vTipoRis = getTipoParametroOggettoRisposta();
    String vParamRis = "";

    if ((vTipoRis != null) && (vTipoRis.length() > 2)) {
      vParamRis = vTipoRis.substring(2);
      vTipoRis = vTipoRis.substring(0, 2);
    }

    if (TelbetixUtility.isGenericObject(vTipoRis) || StringUtility.isEmpty(vTipoRis) || iIsConfigured || iIsSubSection
        || iIsWorkQuestion || iIsOnlyTextQst || TelbetixUtility.isPathDirObject(vTipoRis, vParamRis) || TelbetixUtility
        .isPathFileObject(vTipoRis, vParamRis) || TelbetixUtility.isRuleObject(vTipoRis, vParamRis) || TelbetixUtility
        .isSqlObject(vTipoRis, vParamRis) || TelbetixUtility.isWizardObject(vTipoRis, vParamRis) || TelbetixUtility
        .isLoocupFunctionObject(vTipoRis, vParamRis) || TelbetixUtility.isTextObject(vTipoRis, vParamRis)) {
      vIsMissing = true;
    }
    return vIsMissing;
  }

  /** @return Numero di valori ammessi oppure -1 */
  public int getValuesCount() {
    int vValuesCount;
    try {
      vValuesCount = iXML.selectNodes("Oggetto/Oggetto[@VI='1']").size();
    } catch (Exception ex) {
      vValuesCount = -1;
    }
    return vValuesCount;
  }

  /**
   * @param aIsMultipla True se la domanda č multipla
   */
  void setMultipla(boolean aIsMultipla) {
    iXMLProprieta.addAttribute(PROP_MULTI, (aIsMultipla ? "1" : ""));
  }

  public void setIsSubQuestion(boolean aIsSubQuestion) {
    iIsSubQuestion = aIsSubQuestion;
  }

  public boolean isSubQuestion() {
    return iIsSubQuestion;
  }

  /**
   * Restituisce il percorso dell'immagine dell'oggetto, memorizzandolo in una cache
   * 
   * @param aTipo
   * @param aParametro
   * @param aCodice
   * @param aImageType
   * @param aIsRisalitaAbilitata
   * @return stringa vuota se non trovata, null se i parametri non sono validi
   */
  public static String getImagePath(String aTipo, String aParametro, String aCodice, char aImageType,
      boolean aIsRisalitaAbilitata) {
    if (aTipo == null || aParametro == null || aCodice == null || aImageType == ' ')
      return null;

    String vImagePath = null;
    String vImageType = "";
    // The default and free image types share the unsized key, so they use the same cache entry.
    if (aImageType != IMAGE_DEFAULT && aImageType != IMAGE_FREE)
      vImageType = String.valueOf(aImageType);

    // Entries in the static cache are never removed, and "" is stored for images that were not
    // found, so a missing image is never looked up again.
    String vKey = aTipo + "_" + aParametro + "_" + aCodice + "_" + vImageType;
    vImagePath = iHashtableImagePath.get(vKey);
    if (vImagePath == null) {
      vImagePath = TelbetixImageUtility.getImageUrl(aTipo, aParametro, aCodice, vImageType, aIsRisalitaAbilitata);

      if (vImagePath == null)
        vImagePath = "";
      iHashtableImagePath.put(vKey, vImagePath);
    }
    return vImagePath;
  }

  public boolean isCaseUpper() {
    return UIQuestionObject.CARATT_CONV_MAIUS == getFormatoCarattere();
  }

  @Override
  public String toString() {
    StringBuffer str = new StringBuffer();

    str.append("Tipo: " + getQuestionType());

    str.append(", Parametro: " + getQuestionParameter());

    str.append(", Codice: " + getQuestionCode());

    str.append(", Descrizione: " + getQuestionText());
    str.append("\nnumero risposte fornite:").append(getNumRisposte());
    str.append("\n\tTipo risposta: " + getTipoParametroOggettoRisposta());

    if (CATEG_SCE_LIST.equals(getCategDom())) {
      str.append("\n\tTipo Domanda: " + getCategDom() + ", Scelta in lista");
    }
    if (CATEG_GES_LIST.equals(getCategDom())) {
      str.append("\n\tTipo Domanda: " + getCategDom() + ", Gestione in lista");
    }
    if (CATEG_AGG_LIST.equals(getCategDom())) {
      str.append("\n\tTipo Domanda: " + getCategDom() + ", Aggiunta in lista");
    }
    if (CATEG_SINGOLA.equals(getCategDom())) {
      str.append("\n\tTipo Domanda: " + getCategDom() + ", A risposta singola");
    }
    if (isConfigured()) {
      str.append(", Configurata");
    }
    if (isMultipla()) {
      str.append(", Multipla");
    }

    str.append("\n**************************\nXML = \n");
    str.append(iXML.asXML());
    str.append("\n**************************");
    return str.toString();
  }

  /**
   * @return il numero di risposte date
   */
  private int getNumRisposte() {
    try {
      return iXML.selectNodes("Risposte/Risposta").size();
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * Restituisce la lunghezza della label maggiore nella tendina per stabilire la colonna del dettaglio
   * 
   * @return
   */
  public int getChooseMaxLabelLength() {
    int vMaxLabelLength = -1;
    List vValueList = getValueList();
    Element vValue;
    for (int i = 0; i < vValueList.size(); i++) {
      vValue = (Element) vValueList.get(i);
      int vLength = 0;
      switch (getChooseTextType()) {
        case UIQuestionObject.EMETTERE_COD:
          vLength = vValue.attributeValue("Codice", "").length();
          break;
        case UIQuestionObject.EMETTERE_DECOD:
          vLength = vValue.attributeValue("Testo", "").length();
          break;
        default:
          // The default label is code + 2 separator characters + description. For example "A1" and
          // "Uno" give 7. An empty list gives -1.
          vLength = vValue.attributeValue("Codice", "").length() + 2 + vValue.attributeValue("Testo", "").length();
          break;
      }
      if (vLength > vMaxLabelLength)
        vMaxLabelLength = vLength;
    }

    return vMaxLabelLength;
  }

  boolean isMultiRowEditing() {
    // Only answers longer than 255 characters of a text-like type get multi-row editing.
    if (getLunghezza() > 255) {
      TipoParametro tp = getTipoParametroOggRis();
      if (TelbetixUtility.isGenericObject(tp.getTipo()) || TelbetixUtility.isRuleObject(tp.getTipo(), tp.getParametro())
          || TelbetixUtility.isSqlObject(tp.getTipo(), tp.getParametro()) || TelbetixUtility.isWizardObject(tp.getTipo(), tp
          .getParametro()) || TelbetixUtility.isTextObject(tp.getTipo(), tp.getParametro()))
        return true;
    }
    return false;
  }

  public void setObbligatoria(boolean aObbligatoria) {
    iIsObbligatoria = aObbligatoria;
    setProprieta(PROP_OBB, (aObbligatoria ? "1" : " "));
  }

  public void setVisibleAttributeVI(boolean aVisible) {
    setProprieta(PROP_VISIBLE, (aVisible ? "1" : " "));
  }

  public void setProtezione(char aProtezione) {
    iIsOutputField = (aProtezione == PROTEZIONE_BLOCCCATO);
    iIsWorkQuestion = (aProtezione == PROTEZIONE_LAVORO);
    setAttributeParamPres(PARPRES_PROTEZIONE, aProtezione);
  }

  public void setAttivatoDaRegole(boolean aAttivato) {
    setAttributeParamPres(PARPRES_NO_VISIBLE, aAttivato ? '1' : ' ');
  }

  public Color getEnabledColor() {
    return getColor("EnabledColor", null);
  }

  private Color getColor(String attributeValue, Color defaultColor) {
    Color c = null;
    if (iRuntime != null && attributeValue != null) {
      String color = iRuntime.getSetupValue(attributeValue);
      if (StringUtility.isNotEmpty(color)) {
        // Values starting with "*" name a system color. Other values are decoded as RGB, and a
        // code that cannot be decoded gives null.
        if (color.startsWith("*"))
          c = LoocupSystemColor.getSystemColorAsColor(color);
        else {
          // TODO memorizzare nel nodo del form e non fare il decode del colore
          // ogni volta
          int[] vRgb = TelbetixFormatUtility.colorCodeToInt(color, false);
          if (vRgb != null)
            c = new Color(vRgb[0], vRgb[1], vRgb[2]);
        }
      }
    }
    if (c == null && defaultColor != null)
      c = defaultColor;
    return c;
  }

  public Color getDisabledColor() {
    return getColor("DisabledColor", null);
  }

  public boolean isSingleSeclection() {
    return TIPO_COMP_SING_SEL == getTipoCompilazione();
  }

  /**
   * @param aParPres ParPres
   * @return carattere che identifica il tipo di risposta (EMETTERE_COD,EMETTERE_COD_DECOD,EMETTERE_DECOD,...) Stringa
   *         Vuota se non PARPRES č uguale a "" o if(StringUtility.isEmptyString(PARPRES))
   */
  public static char getCosaEmettere(String aParPres) {
    char iCosaEmettere;
    try {
      iCosaEmettere = aParPres.charAt(PARPRES_EMETTERE);
    } catch (Exception ex) {
      iCosaEmettere = ' ';
    }
    return iCosaEmettere;

  }

  public String getResponseForWeb() {
    return getResponseAt(0, false);
  }

  public boolean isValidResponse(String aResponse) {
    if (hasValues()) {
      // With allowed values, an unknown answer is rejected only if the question is mandatory, and
      // it is accepted otherwise.
      if (getDecFromValues(aResponse) != null)
        return true;
      if (isObbligatoria())
        return false;
    }
    else {
      TelbeTixObjectCheck chk = TelbetixUtility.isValidObject(MainGuiFrame.getClientSessionID(), getTipoOggettoRisposta(),
          getParametroOggettoRisposta(), aResponse, getLunghezza(), getDecimali(), "");
      if (chk.isValidObject())
        return true;
      return false;
    }

    return true;
  }

  public TelbeTixObjectCheck checkResponse(String aResponse) {

    if (hasValues()) {
      TelbeTixObjectCheck chk = new TelbeTixObjectCheck();
      chk.setValidObject(Boolean.FALSE);
      String vDec = getDecFromValues(aResponse);
      if (vDec != null) {
        chk.setDec(vDec);
        chk.setValidObject(Boolean.TRUE);
      }
      else {
        if (isObbligatoria())
          return chk;
      }
      // Mandatory unknown answers returned invalid just above. In every other case the result is
      // forced valid, so a non-mandatory unknown answer has no Dec.
      chk.setValidObject(Boolean.TRUE);
      return chk;
    }
    else {
      TelbeTixObjectCheck chk = TelbetixUtility.isValidObject(MainGuiFrame.getClientSessionID(), getTipoOggettoRisposta(),
          getParametroOggettoRisposta(), aResponse, getLunghezza(), getDecimali(), "");
      return chk;

    }
  }

}
