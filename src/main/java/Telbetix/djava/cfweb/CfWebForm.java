package Telbetix.djava.cfweb;

import Telbetix.djava.cfwebexec.CfWebRuntime;
import Telbetix.djava.cfwebexec.CfWebRuntimeException;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import org.dom4j.Document;
import org.dom4j.Element;

public class CfWebForm {
  public static final String OGGETTO = "Oggetto";
  public static final String OBJ_T = "Tipo";
  public static final String OBJ_P = "Parametro";
  public static final String OBJ_K = "Codice";
  public static final String OBJ_D = "Testo";
  public static final String DOM_CFG = "CFD_CFG";
  public static final String RESP_LST = "Risposte";
  public static final String RESPONSE = "Risposta";
  public static final String PROP = "Proprieta";

  //FORM_PRES: istruisce CfWeb a presentare il form in modo particolare.
  public static final String FORM_PRES_TREE = "TREE";
  public static final String FORM_PRES_TAB = "TAB";
  public static final String FORM_PRES_ONESEC = "ONESEC";

  public final static int SEC = 0;
  public final static int SEC_REP = 1;
  public final static int SEC_FORM = 2;
  public final static int SEC_FORM_REP = 3;

  public static final String WEB_OPTION = "WebOption";
  public static final String BUTTON_TYPE = "ButtonType";
  public static final String WO_METODO = "Metodo";
  public static final String WO_FLAG_METODO = "FlagMetodo";
  public static final String WO_URL_EXIT_BTN = "UrlExitButton";
  public static final String WO_STAMPA_EMAIL_ENABLED = "StampaEmailEnabled";
  public static final String SHOW_NAVIO_TREE = "ShowNavioTree";
  public static final String CURR_SECTION_IS_END_SUMMARY = "CurrentSectionIsEndSummary";
  public static final String SUMMARY_IS_LAST_PAGE = "SummaryIsLastPage";
  public static final String IS_FIRST_SECTION = "IsFirstSection";
  public static final String IS_LAST_SECTION = "IsLastSection";
  public static final String LAST_SECTION_CODE = "LastSectionCode";

  static final String XPathFollow = "following::Oggetto[Proprieta/@VI='1' and (@NodeType='100' or @NodeType='110' or @NodeType='130')]";
  static final String XPathFollowSec = "following::Oggetto[Proprieta/@VI='1' and @NodeType='100']";
  private static final boolean XML_RESPONSE_IS_COMPACT = true;

  Document iXML = null;
  CfWebComunication iCom = null;
  protected Oggetto iFormOgg = null;
  protected boolean iError = false;
  protected String iErrorMsg = null;
  protected NumberFormat iNumberFormat = null;
  public String iDecimalSeparator = ".";
  protected CfWebRuntime iRuntime = null;
  private boolean iCheckMultiAssignement = false;
  private boolean iNumberInTableFormat = true;

  private int iFormType = -1;

  private boolean iAuxSecDefined = false;
  private boolean iIsOnWeb = false;
  private Element iWebOptionElement = null;
  String XPathSecStdVis = "Oggetto[Proprieta/@VI='1' and @NodeType='100']";
  String XPathFollowSib = "following-sibling::" + OGGETTO + "[Proprieta/@VI='1' and @NodeType]";
  private boolean iIsDebugMode = false;
  private boolean iAllowAllCharInGenericObject = false;
  private String iErrorMsgDuplicateQstCode = null;

  /**
   * Costruttore.
   * @param aXmlForm - XML contenente il form.
   * @param aXmlResp - XML contenente le configurazioni del form.
   * @param aCom - oggetto di connessione al server
   * @param aRules - regole da applicare al form
   * @param aIsCalledFromDialog - se true indica che il form e' stato
   * chiamato da Dialog.
   * @param aNumberInTableFormat se true indica che le risposte di tipo numerico sono in formato tabellare.
   * @param aXmlRespType indica se l'xml passato e' in formato classico
   * oppure in formato multilivello (3, 4, 5).
   * @param aSetMode modalita' di impostazione delle risposte
   */
  public CfWebForm(Document aXmlForm, Document aXmlResp,
      CfWebComunication aCom, CfWebRules aRules,
      boolean aIsCalledFromDialog, boolean aNumberInTableFormat, int aXmlRespType,
      String aSetMode) throws CfWebRuntimeException {
    iCom = aCom;
    iCheckMultiAssignement = aIsCalledFromDialog;
    iNumberInTableFormat = aNumberInTableFormat;
    // Debug output of the processed XML is enabled either by the *G30DBG variable set to "1" (any
    // case) or by the global debug mode.
    iIsDebugMode = "1".equalsIgnoreCase(UIVariableManager.getVarValue("*G30DBG"))||LogManager.isDebugMode();
    setXml(aXmlForm, aXmlResp, aRules, null, aXmlRespType, aSetMode);
  }

  /**
   * Costruttore per l'uso su web
   * @param aRuntime - runtime
   */
  public CfWebForm(CfWebRuntime aRuntime) {
    iRuntime = aRuntime;
    iCom = iRuntime.getComObj();
    iIsOnWeb = true;
    if (iRuntime.getEILocale() != null) {
      iNumberFormat = NumberFormat.getInstance(iRuntime.getEILocale());
      // The cast assumes the locale's NumberFormat is a DecimalFormat. Without a locale, the
      // separator stays "." and iNumberFormat stays null.
      iDecimalSeparator = String.valueOf(((DecimalFormat)iNumberFormat).getDecimalFormatSymbols().getDecimalSeparator());
    }
  }

  public void setRuntime(CfWebRuntime aRuntime) {
    iRuntime = aRuntime;
  }

  /**
  * Ritorna l'oggetto del form
  * @return oggetto del form.
  */
  public Oggetto getFormOgg() {
    return iFormOgg;
  }

  /**
  * Permette di impostare l'oggetto del form
  * @param aFormOgg - oggetto da impostare.
  */
  public void setFormOgg(Oggetto aFormOgg) {
    iFormOgg = aFormOgg;
  }

  /**
  * Ritorna il tipo dell'oggetto del configuratore
  * @return tipo dell'oggetto configuratore.
  */
  public String getTipo() {
    if (iFormOgg == null) {
      return null;
    }
    return iFormOgg.getTipo();
  }

  /**
  * Ritorna il parametro dell'oggetto del configuratore
  * @return parametro dell'oggetto configuratore.
  */
  public String getParametro() {
    if (iFormOgg == null) {
      return null;
    }
    return iFormOgg.getParametro();
  }

  /**
  * Ritorna il codice dell'oggetto del configuratore
  * @return codice dell'oggetto configuratore.
  */
  public String getCode() {
    if (iFormOgg == null) {
      // The code falls back to an empty string, unlike the other getters, so it is safe to use as
      // an attribute value or in comparisons.
      return "";
    }
    return iFormOgg.getCodice();
  }

  /**
  * Ritorna la descrizione dell'oggetto del configuratore
  * @return descrizione dell'oggetto configuratore.
  */
  public String getDescription() {
    if (iFormOgg == null) {
      return null;
    }
    return iFormOgg.getDescrizione();
  }

  /**
  * Ritorna una sezione del FORM
  * @param aSectionCode codice della sezione
  * @return sezione
  */
  public CfWebSection getWebSection(String aSectionCode) {
    Element vS = getXmlSection(aSectionCode);
    if (vS == null) {
      return null;
    }
    return new CfWebSection(vS, iCom);
  }

  /**
  * Legge il form da file
  * @param aPath percorso del file
  */
  public void readFromFile(String aPath) throws CfWebRuntimeException {
    setXml(XmlUtility.readFile(aPath), null, null, null, -1, null);
  }


  /**
  * Imposta l'XML del form e ne analizza le sezioni.
  */
  public void setXml(Document aXmlForm, Document aXmlResp, CfWebRules aRules, Boolean aIsRiepilogoLastSection, int aXmlRespType,
                     String aSetMode) throws CfWebRuntimeException {
    iXML = aXmlForm;
    if (iXML != null) {
      //TOGLIAMO L'XML DELLE SEZIONI
      Element vSectionList = (Element) iXML.selectSingleNode("/*/UISezG30");
      if (vSectionList != null) {
        vSectionList.detach();
      }
    }
    Exception exc = null;
    List<Element> vSectionList = null;
    try {
      // The root-level UISezG30 list was detached above, so only Oggetto sections remain here; an
      // XPath failure or an empty result is reported as the same missing-form error. A null form
      // document also lands here, because the NullPointerException is caught.
      vSectionList = iXML.selectNodes("/*/Oggetto/Oggetto");
    }
    catch (Exception e) {
      exc = e;
    }

    if (exc != null || vSectionList == null || vSectionList.size() == 0) {
      throw new CfWebRuntimeException(LangManager.getMessage("LAB.0196"));
    }
    Element vRoot = iXML.getRootElement();

    setLastSectionCode("");

    // This fails with a NullPointerException if the root has no Service element. The form object
    // is built from the T1/P1/K1 of the Funzione string, and the loop below then reads its code
    // for every section.
    String vFunInputStr = vRoot.element("Service").attributeValue("Funzione");
    UIFunctionDecoder vFunInput = new UIFunctionDecoder(vFunInputStr);
    if (vFunInput != null) {
      iFormOgg = new Oggetto(vFunInput.getT1(), vFunInput.getP1(),
          vFunInput.getK1(), "");
    }


    // setup must run before the auxiliary section is added, because iAuxSecDefined is read right
    // after it and also decides how many auxiliary questions addAuxSection creates.
    setup(aIsRiepilogoLastSection);

    if (iAuxSecDefined) {
      addAuxSection();
    }
    // ZZZZZZ sections are skipped here, but the auxiliary section ZZZAUX, appended above, is
    // included and analysed like any other.
    List vSecList = iXML.selectNodes("/*/Oggetto/Oggetto[@Codice!='ZZZZZZ']");
    Element vSec = null;
    // Response types 3, 4 and 5 are the multilevel formats; every other value, including -1 from
    // readFromFile, is treated as the classic format.
    boolean vMultiLevelResp = aXmlRespType==3 || aXmlRespType==4 || aXmlRespType==5;

    for (int i = 0; i < vSecList.size(); i++) {
      vSec = (Element) vSecList.get(i);
      vSec.addAttribute("BelongForm", iFormOgg.getCodice());
      String vQstCode =  vSec.attributeValue("Codice");
      // A section code containing "_:_" marks a non-standard form section; any other code is
      // analysed as a standard form.
      boolean vIsStandardForm = vQstCode.indexOf("_:_")<0;
      // Only the first section in document order gets the first-section flag, and analysis starts
      // at level 0 with an empty parent path.
      analizzaSezione(aXmlResp, vSec, i == 0, "", 0, vIsStandardForm, aRules, !vMultiLevelResp, aSetMode);
    }


    // The EMAIL and MULT sections are forced non-visible by clearing VI after analysis, so the
    // visible-section XPaths (VI='1') never return them. Their SecId is fixed to the section code.
    vSec = (Element) vRoot.selectSingleNode("Oggetto/Oggetto[@Codice='EMAIL']");
    if (vSec != null) {
      vSec.element("Proprieta").addAttribute("VI", "");
      vSec.addAttribute("SecId", "EMAIL");
    }

    vSec = (Element) vRoot.selectSingleNode("Oggetto/Oggetto[@Codice='MULT']");
    if (vSec != null) {
      vSec.element("Proprieta").addAttribute("VI", "");
      vSec.addAttribute("SecId", "MULT");
    }

    // Removing unused elements
    Element vResp = vRoot.element("SecList");
    if (vResp != null) {
      vResp.detach();
    }
    vResp = vRoot.element("SecTree");
    if (vResp != null) {
      vResp.detach();
    }
    if ((iIsDebugMode)) {
      out("CfWebForm XML Elaborato da setXml =\n" + iXML.asXML());
    }
  }


  public void addAuxSection() {
    addAuxSection(true, false);
  }

  public void addAuxSection(boolean aAddUserResponse, boolean aIsAuxSectionVisible) {
    // Form type 12 never gets the auxiliary section.
    if (this.iFormType==12) { return; }
    Element vRoot = iXML.getRootElement();
    // This needs both iXML and iFormOgg to be set, so it must be called after setXml has parsed
    // the Service function.
    iFormOgg.setDescrizione(vRoot.attributeValue(OBJ_D));
    Element vSecList = vRoot.element(OGGETTO);
    if (vSecList == null) {
      iAuxSecDefined = false;
      return;
    }
    Element vSecAux = (Element)vRoot.selectSingleNode("Oggetto/Oggetto[@Codice='ZZZAUX']");
    // This makes the method idempotent: calling it twice never adds a second ZZZAUX section.
    if (vSecAux != null) { return; } //Esiste già
    vSecAux = XmlUtility.addOggElem(vSecList, "", "CFS", "ZZZAUX", LangManager.getMsgDef("MSG.0474","Domande ausiliarie"));
    if (vSecAux == null) {
      iAuxSecDefined = false;
      return;
    }
    // VI is "1" (hidden from the visible-section searches? no: marked visible-standard) only when
    // aIsAuxSectionVisible is false; passing true clears VI so the section is excluded from the
    // VI='1' XPaths.
    vSecAux.addElement("Proprieta").addAttribute("VI", aIsAuxSectionVisible?"":"1");
    vSecAux.addAttribute("SecId", "ZZZAUX");
    vSecAux.addAttribute("NodeType", "100");
    //domande ausiliare
    addAuxQuestion(vSecAux, "*DE", LangManager.getMsgDef("MSG.0475","Descrizione"),"**",30);
    addAuxQuestion(vSecAux, "*UM", LangManager.getMsgDef("MSG.0476","Utente"),"**",15);
    // Only *DE and *UM are always added. The remaining auxiliary questions depend on
    // iAuxSecDefined, which is cleared above whenever the section cannot be created.
    if (iAuxSecDefined) {
      addAuxQuestion(vSecAux, "OGGI", LangManager.getMsgDef("MSG.0477","Oggi"),"D8*YYMD",8);
      // *E and *PI are numeric questions of length 15 with 14 decimals, so only one integer digit
      // remains.
      addAuxQuestion(vSecAux, "*E", "","NR",15,14);
      addAuxQuestion(vSecAux, "*PI", "","NR",15,14);
      addAuxQuestion(vSecAux, "*UC", LangManager.getMsgDef("MSG.0478","Utente Creazione"),"**",15);
      addAuxQuestion(vSecAux, "*DC", LangManager.getMsgDef("MSG.0479","Data Creazione"),"D8*YYMD",8);
      addAuxQuestion(vSecAux, "*IC", LangManager.getMsgDef("MSG.0480","Ora Creazione"),"I12",6);
      addAuxQuestion(vSecAux, "*DM", LangManager.getMsgDef("MSG.0481","Data Modifica"),"D8*YYMD",8);
      addAuxQuestion(vSecAux, "*IM", LangManager.getMsgDef("MSG.0482","Ora Modifica"),"I12",6);
      addAuxQuestion(vSecAux, "*DF", "Default","V2SI/NO",1);
      addAuxQuestion(vSecAux, "*QU", LangManager.getMsgDef("MSG.0483","Questionario"),"**",15);
      addAuxQuestion(vSecAux, "CFG_K1", "CFG_K1","**",15);
      addAuxQuestion(vSecAux, "CFG_K2", "CFG_K2","**",15);
      addAuxQuestion(vSecAux, "CFG_K3", "CFG_K3","**",15);
      addAuxQuestion(vSecAux,"*MM", LangManager.getMsgDef("MSG.1208","Domande Obbligatorie Mancanti"),"V2SI/NO",1);
      addAuxQuestion(vSecAux,"*SPR", LangManager.getMsgDef("MSG.1209","Post Regole Forzate"),"V2SI/NO",1);
      addAuxQuestion(vSecAux,"*SFPR", LangManager.getMsgDef("MSG.1210","Post Regole Configuratore Forzate"),"V2SI/NO",1);
      addAuxQuestion(vSecAux,"_USER", LangManager.getMsgDef("MSG.1211","Utente compilazione"),"",30);
    }
  }

  private void addAuxQuestion(Element aSec, String aQstCode, String aQstDesc, String aTipoParam, int aLength) {
    Element vDom = XmlUtility.addOggElem(aSec, "", "CFD", aQstCode, aQstDesc);
    XmlUtility.addDomPropElem(vDom, aTipoParam, aLength, false);
  }

  /**
   * This overload is for numeric questions. It passes the decimal count through the longer
   * property builder, where the shorter overload only passes a type and length.
   */
  private void addAuxQuestion(Element aSec, String aQstCode, String aQstDesc, String aTipoParam, int aLength, int aNumDec) {
    Element vDom = XmlUtility.addOggElem(aSec, "", "CFD", aQstCode, aQstDesc);
    XmlUtility.addDomPropElem(vDom, "01", "", false, false, false , aTipoParam, aLength, aNumDec, false);
  }


  /**
   * @return il riferimento all'oggetto CfWebComunication usato per
   * comunicare con il server.
   */
  public CfWebComunication getComObject() {
    return iCom;
  }

  /**
   * @return true se il configuratore acceduto richiede una configurazione diversa da
   * quella correntemente aperta.
   */
  public boolean isNewForm(Oggetto aForm) {
    // A null request is never a new form. A missing current form object or XML always counts as
    // new. Otherwise the type, parameter and code are compared ignoring case, and all three must
    // match.
    boolean vResult = true;
    if (aForm == null) { vResult = false; }
    else if (iFormOgg==null) { vResult = true;}
    else if (iXML == null) { vResult = true; }
    else {
      if ( getTipo().equalsIgnoreCase(aForm.getTipo()) &&
          getParametro().equalsIgnoreCase(aForm.getParametro()) &&
          getCode().equalsIgnoreCase(aForm.getCodice())) { vResult = false; }
    }
    return vResult;
  }

  /**
   * Ritorna l'elemento root del XML del form come Element.
   * @return oggetto Element root del form.
   */
  public Element getFormRootElement() {
    return iXML.getRootElement();
  }

  /**
   * Ritorna il documento XML del form.
   * @return oggetto Document documento XML.
   */
  public Document getDocumentXML() {
    return iXML;
  }

  /**
   * Ritorna l'XML del form come stringa; con separatore decimale ','
   * le risposte numeriche sono riportate con la virgola.
   */
  public String getXmlAsString() {
    String vXmlFormAsString = null;
    try {
      // The conversion works on a clone, so the live document keeps '.' as its decimal separator.
      // With separator ',' a response such as "12.5" is written as "12,5". Only NR/NP responses
      // with a non-empty Ris are changed.
      Document vDoc = (Document) iXML.clone();
      if (",".equals(iDecimalSeparator)) {
        List vNumberResponsesList = vDoc.getRootElement().selectNodes(
            "//Oggetto[Proprieta/@TACFDC='NR' or Proprieta/@TACFDC='NP']/Risposte/Risposta[@Ris!='']");
        Iterator iter = vNumberResponsesList.iterator();
        while (iter.hasNext()) {
          Element vResp = (Element) iter.next();
          String vRis = vResp.attributeValue("Ris", "");
          vRis = vRis.replace('.', ',');
          vResp.addAttribute("Ris", vRis);
        }
      }
      vXmlFormAsString = UIXmlUtilities.writeToStringFromDocument(vDoc);
    }
    catch (Exception ex) {
      XmlUtility.error("--- ERRORE -- CfWebForm.getXmlAsString()");
      XmlUtility.error(ex);
    }
    // On any failure the error is logged and null is returned, not an empty string.
    return vXmlFormAsString;
  }

  public void setTagOpzioneOggetti(String aFunzione, Oggetto aOggKey1, Oggetto aOggKey2, Oggetto aOggKey3) {
    Element vOpzOgg = iXML.getRootElement().element("OpzioneOggetti");
    if (vOpzOgg != null) {
      // Any previous OpzioneOggetti element is replaced, so there is at most one per document.
      iXML.getRootElement().remove(vOpzOgg);
    }
    vOpzOgg = iXML.getRootElement().addElement("OpzioneOggetti");
    vOpzOgg.addAttribute("FU", aFunzione);
    vOpzOgg.addAttribute("T1", getTipo());
    vOpzOgg.addAttribute("P1", getParametro());
    vOpzOgg.addAttribute("K1", getCode());
    // Key 1 always describes the form object itself; the three optional objects fill keys 2 to 4,
    // and a null argument leaves that key's attributes absent.
    vOpzOgg.addAttribute("S1", getDescription());

    //Chiave 2
    if (aOggKey1 != null) {
      vOpzOgg.addAttribute("T2", aOggKey1.getTipo());
      vOpzOgg.addAttribute("P2", aOggKey1.getParametro());
      vOpzOgg.addAttribute("K2", aOggKey1.getCodice());
      vOpzOgg.addAttribute("S2", aOggKey1.getDescrizione());
    }

    //Chiave 3
    if (aOggKey2 != null) {
      vOpzOgg.addAttribute("T3", aOggKey2.getTipo());
      vOpzOgg.addAttribute("P3", aOggKey2.getParametro());
      vOpzOgg.addAttribute("K3", aOggKey2.getCodice());
      vOpzOgg.addAttribute("S3", aOggKey2.getDescrizione());
    }

    //Chiave 4
    if (aOggKey3 != null) {
      vOpzOgg.addAttribute("T4", aOggKey3.getTipo());
      vOpzOgg.addAttribute("P4", aOggKey3.getParametro());
      vOpzOgg.addAttribute("K4", aOggKey3.getCodice());
      vOpzOgg.addAttribute("S4", aOggKey3.getDescrizione());
    }
    StringBuffer vM = new StringBuffer("setParametriConfigurazione: vOpzioneOggetti=");
    vM.append(vOpzOgg.asXML());
    if (XmlUtility.isLogRuntimeEnabled()) {
      XmlUtility.out("CfWebForm.setTagOpzioneOggetti - " + vM.toString());
    }
  }

  /**
   * Ritorna l'elemento OpzioneOggetti come stringa XML.
   * La stringa e' generata dagli attributi dell'elemento XML e non dai valori
   * Oggetto
   * @return string OpzioneOggetti (se non esistesse ritornera' una stringa vuota).
   */
  public String getTagOpzioneOggetti_OLD() {
    Element vTagOpzOgg = iXML.getRootElement().element("OpzioneOggetti");
    String vTagAsXml = "";
    if (vTagOpzOgg != null) {
      vTagAsXml = vTagOpzOgg.asXML();
    }
    return vTagAsXml;
  }

  /**
   * Imposta OpzioneOggetti
   * @param aFu   - Funzione da associare al tag opzioneOggetti
   * @param aK1   - Chiave 1 (Applicazione) , se nullo verra messo il valore di default
   * @param aK2   - Chiave 2 (Opzione) , se nullo verra messo il valore di default
   * @param aK3   - Chiave 3 (Utente) , se nullo verra messo il valore di default
   */
  public void setTagOpzioneOggetti(String aFu, String aK1, String aK2, String aK3) {
    Element vOpzOgg = iXML.getRootElement().element("OpzioneOggetti");
    if (vOpzOgg != null) {
      iXML.getRootElement().remove(vOpzOgg);
    }
    vOpzOgg = iXML.getRootElement().addElement("OpzioneOggetti");

    // With a null function the tag is left empty but still present, and the previous content has
    // already been removed.
    if (aFu == null) {
      return;
    }
    vOpzOgg.addAttribute("T1", iFormOgg.getTipo());
    vOpzOgg.addAttribute("P1", iFormOgg.getParametro());
    vOpzOgg.addAttribute("K1", iFormOgg.getCodice());

    String vKeys[] = {
        aK1, aK2, aK3};

    vOpzOgg.addAttribute("FU", aFu);

    // Per ogni chiave da aggiungere (K2, K3, K4)
    Element vKeysElem = iXML.getRootElement().element("Key");

    for (int i = 0; i < 3; i++) {
      Element vKeyElem = vKeysElem.element("K" + String.valueOf(i + 1));

      String vKeyTipo = null;
      String vKeyParam = null;
      String vKeyCodice = vKeys[i];

      //Se e' previsto un elemento di Key nel form lo rileggo
      if (vKeyElem != null) {
        vKeyTipo = vKeyElem.attributeValue("Tipo");
        vKeyParam = vKeyElem.attributeValue("Parametro");
        // An explicit argument overrides the code stored in the form. Missing values become empty
        // strings, so all nine attributes are always written.
        if (vKeyCodice == null) {
          vKeyCodice = vKeyElem.attributeValue("Codice");
        }
      }

      if (vKeyTipo == null) {
        vKeyTipo = "";
      }
      if (vKeyParam == null) {
        vKeyParam = "";
      }
      if (vKeyCodice == null) {
        vKeyCodice = "";
      }

      vOpzOgg.addAttribute("T" + String.valueOf(i + 2), vKeyTipo);
      vOpzOgg.addAttribute("P" + String.valueOf(i + 2), vKeyParam);
      vOpzOgg.addAttribute("K" + String.valueOf(i + 2), vKeyCodice);
    }
  }

  public void isEndSummaryCurrSection(boolean aIsSummaryCurrSection) {
    setWebOptAttributeValue(CURR_SECTION_IS_END_SUMMARY, aIsSummaryCurrSection);
  }

  /**
   * Imposta lo stato di salvataggio della configurazione.
   *
   * @param aStatus - Attivo inattivo
   */
  public void setSaved(boolean aStatus) {
    setWebOptAttributeValue("ConfigurazioneSalvata", aStatus);
  }

  /**
   * Elimina le risposte memorizzate su ogni oggetto
   *
   */
  public void clearResponse_OLD() {
    List vRespList = iXML.selectNodes("/*//" + OGGETTO + "[Risposte]");
    for (int i = 0; i < vRespList.size(); i++) {
      Element vOgg = (Element) vRespList.get(i);

      Element vRisp = vOgg.element(RESP_LST);
      vOgg.remove(vRisp);
    }
  }

  /**
   * Elimina le risposte memorizzate su ogni oggetto
   *
   */
  public void clearResponse() {
    // Detaching every Risposte list, at any depth, removes all responses in one pass, including
    // the ones under sections.
    List vRespList = iXML.selectNodes("//" + RESP_LST);
    for (int i = 0; i < vRespList.size(); i++) {
      Element vRisp = (Element) vRespList.get(i);
      vRisp.detach();
    }
  }

  /**
   * Ritorna lo stato d'errore se ci sono i problemi
   * @return true se si son riscontrati degli errori, false diversamente
   * @see getErrorMessage()
   */
  public boolean getErrorState() {
    return iError;
  }

  /**
   * Ritorna il messaggio d'errore
   * @return messaggio d'errore
   * @see getErrorState()
   */
  public String getErrorMessage() {
    return iErrorMsg;
  }

  /**
   * ritorna lo stato del salvataggio della configurazione
   * @return vero se la configurazione e' stata salvata*/
  public boolean getSaved() {
    Element vElem = iXML.getRootElement().element(WEB_OPTION);
    if (vElem == null) {
      return false;
    }
    String vSaved = vElem.attributeValue("ConfigurazioneSalvata");
    // Only the exact value "1" counts as saved; a missing WebOption element or attribute means not
    // saved.
    if (vSaved != null && vSaved.equals("1")) {
      return true;
    }
    return false;
  }


  /**
  * Ritorna la prossima sezione del FORM
  * @param aCurrSection sezione corrente
  * @return sezione
  */
  public Element getXmlNextSection(Element aCurrSection) {
    Element vNext = null;
    if (aCurrSection==null) {
      // A null current section returns the first visible standard section (NodeType 100) anywhere
      // under the form.
      return (Element)iXML.selectSingleNode("/*/" + OGGETTO + "/descendant::" +
                                            this.XPathSecStdVis);
    }
    if (XmlUtility.isLogRuntimeEnabled()) {
      XmlUtility.out("CfWebForm.getXmlNextSection(): Sezione corrente",
                     " Codice= ", aCurrSection.attributeValue("Codice"),
                     " SecId= ", aCurrSection.attributeValue("SecId"),
                     " Testo= ", aCurrSection.attributeValue("Testo"));
    }
    // This uses the following axis, not following-sibling, so the next section may be nested at
    // another level; it returns null after the last visible section.
    vNext = (Element) aCurrSection.selectSingleNode("following::" + OGGETTO +
                                                    "[Proprieta/@VI='1' and @NodeType='100']");
    if (vNext != null) {
      if (XmlUtility.isLogRuntimeEnabled()) {
        XmlUtility.out(
            "CfWebForm.getXmlNextSection(): sezione prossima= ",
            " Codice= ", vNext.attributeValue("Codice"),
            " SecId= ", vNext.attributeValue("SecId"),
            " Testo= ", vNext.attributeValue("Testo"));
      }
      return vNext;
    }
    return vNext;
  }

  /**
   * @param aSec - Elemento da testare
   * @return il nodetype dell'elemento aSec (0 se non esiste o
   * non e' convertibile in int)
   */
  int getNodeType(Element aSec) {
    int vNodeType = 0;
    // A missing attribute defaults to "0", and a value that does not parse also yields 0.
    try { vNodeType = Integer.parseInt(aSec.attributeValue("NodeType", "0")); }
    catch(Exception e){};
    return vNodeType;
  }

  /**
  * Torna l'elemento XML di una determinata sezione visibile del
  * form configurato.
  * @param aSecCode Codice della sezione da recuperare.
  * @return Sezione dell'XML selezionata
  */
  public Element getXmlSection(String aSecCode) {
    return getXmlSection(aSecCode, true);
  }


  /**
   * Torna l'elemento XML di una determinata sezione del
   * form configurato.
   * @param aSecCode Codice della sezione da recuperare.
   * @param aOnlyVisible se vero cerca solo tra le sezioni visibili (senza codice)
   * @return Sezione dell'XML selezionata
   */
  private Element getXmlSection(String aSecCode, boolean aOnlyVisible) {
    Element vSection = null;
    // Without a code, the first matching section with empty TACFSA and TACFSC is taken; failing
    // that, the first top-level section with the requested VI value. For aOnlyVisible=false the
    // filter is VI='', not "any VI".
    if (StringUtility.isEmpty(aSecCode)) {
      //Ricerca della sezione visibile e con il codice non definito o vuoto
      vSection = (Element) iXML.selectSingleNode("/*/" + OGGETTO +
                                                 "/descendant::"+OGGETTO+
                                                 "[Proprieta/@VI='" + ((aOnlyVisible)?"1":"") + "' and Proprieta/@TACFSA='' and Proprieta/@TACFSC='']");
      if (vSection == null) {
        vSection = (Element) iXML.selectSingleNode("/*/" + OGGETTO +
                                                   "/"+OGGETTO+"[Proprieta/@VI='" + ((aOnlyVisible)?"1":"") + "']");
      }
    }
    else { //Ricerca per codice
      // A given code is resolved only through its XPath, so the visibility flag has no effect on
      // the search.
      vSection = (Element) iXML.selectSingleNode(XmlUtility.getXPathFromCode(aSecCode));
    }
    return vSection;
  }

}
