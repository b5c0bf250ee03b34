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
import Telbetix.djava.cfwebexec.CfWebExecVariable;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiparg30.UIG30Utility;
import java.util.Calendar;
import org.dom4j.Attribute;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smeui.uiparg30.UIG30Exception;
import org.dom4j.Node;
import Telbetix.smec_s.utility.Chronograph;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uiparg30.guiPanel.UICfgQuestionObject;
import org.dom4j.DocumentHelper;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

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

  public void setEndSummaryCurrSection(boolean aIsSummaryCurrSection) {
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

	
/**
 * Method cloneCfWebForm. Esegue la clonazione dell'oggetto.
 * @param aLastSectionCode String, il codice dell'ultima sezione da registrare nel clone.
 * @return CfWebForm, il clone dell'istanzia dell'oggetto chiamante.
 * Questo metodo genera una istanza di questo oggetto e clona le variabili
 * membro implementando il pattern della copia.
 */	
	public CfWebForm cloneCfWebForm(String aLastSectionCode) {
		// The clone gets its own copies of the XML, the form object, the separator and the number
		// format, so changes made to the clone do not reach this form, and the other way round.
		CfWebForm vClone = new CfWebForm(iRuntime);
		vClone.setFormOgg(iFormOgg);
		// The clone is taken before LastSectionCode is added, so the attribute appears only on the
		// clone's root and never on this form's document.
		vClone.iXML = (Document)iXML.clone();
		//aggiunge LastSectionCode solo nel clone
		vClone.iXML.getRootElement().addAttribute(LAST_SECTION_CODE, aLastSectionCode);
		vClone.iFormType = iFormType;
		vClone.iAuxSecDefined = iAuxSecDefined;
		vClone.iDecimalSeparator = new String(iDecimalSeparator);
		if(iFormOgg != null) {
			// This replaces the instance set by setFormOgg above with a new Oggetto built from
			// type, parameter, code and description, so the two forms do not share one Oggetto.
			vClone.iFormOgg = new Oggetto(iFormOgg.getTipo(), iFormOgg.getParametro(), iFormOgg.getCodice(), iFormOgg.getDescrizione());
		}
		if(iNumberFormat != null) vClone.iNumberFormat = (NumberFormat)iNumberFormat.clone();
		return vClone;
	}
	
/**
 * clearAllValue(). Annulla l'oggetto del form, il documento XML e la comunicazione.
 * @return void
 */	
	public void clearAllValue() {
		iFormOgg = null;
		iXML = null;
		iCom = null;
	}		
/**	
 * Method updateResponseForHtml.
 * @param aDomanda Element, la domanda la cui ArrayRisp deve essere aggiornata.  
 * @param aExecVar CfWebExecVariable, l'oggetto da cui leggere le risposte.  
 * Questo metodo crea per la domanda una nuova sezione contenente le risposte 
 * alla domanda.
 */
	private void updateResponseForHtml ( Element aDomanda,CfWebExecVariable aExecVar) {
		if(XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("CfWebForm.updateResponseForHtml 1");
		if(aExecVar==null||aExecVar.getRisposte()==null) return;
		if(XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("CfWebForm.updateResponseForHtml 2");
		StringBuffer vXPath;

		String vCodDomanda=aDomanda.element("Oggetto").attributeValue("Codice");
		if (vCodDomanda == null) return;
		// se c'e' la sostituisce con i dati aggiornati
	    Element vArrayRisp=aDomanda.element("ArrayRisp");
		if (vArrayRisp != null) aDomanda.remove(vArrayRisp);
		vArrayRisp=aDomanda.addElement("ArrayRisp");
			// Response j is paired with the sub-question at Oggetto[j+1], because XPath positions
			// start at 1.
			for(int j=0;j<aExecVar.getRisposte().size();j++) {
	 		    //gestisce la decodifica
	 		    vXPath=new StringBuffer("Oggetto[");
		  	    vXPath.append(j+1);
		  	    vXPath.append("]");
		  	    Element vSubDom=(Element) aDomanda.selectSingleNode(vXPath.toString());

		  	    String vCodice = getCase(aExecVar.getRispCodice(j),vSubDom);

		  	    //gestione del separatore dei decimali nei campi numerici
		  	    String vTParam="";
		  	    // A sub-question without Proprieta/@TACFDC, or a missing sub-question, ends up
		  	    // here and is treated as non-numeric.
		  	    try {
		  	    	vTParam=vSubDom.selectSingleNode("Proprieta/@TACFDC").getText();
		  	    } catch (Exception exc) {
		  	    	if(XmlUtility.isLogRuntimeEnabled()) XmlUtility.error(exc);
		  	    	vTParam = "";
		  	    }
		  	    // Number text is rewritten to the runtime's decimal separator, and the other mark,
		  	    // taken as a thousands mark, is removed. With separator "." the value "1,234.5"
		  	    // becomes "1234.5" and "12,5" becomes "12.5". In the else branch "1.234,5" becomes
		  	    // "1234,5" and "12.5" becomes "12,5".
		  	    if(StringUtility.isNotEmpty(vCodice) && TelbetixUtility.isNumericObject(vTParam)) {
		
		  			String vDecSep = iRuntime.getEIDecimalSeparator();
		  			// A null or empty runtime separator falls back to ".".
		  			if(vDecSep == null || StringUtility.isEmpty(vDecSep)) {
		  				vDecSep = ".";
		  			}
		    		if (".".equals(vDecSep) && vCodice.indexOf(",")>= 0)
		    		{
		    			if (vCodice.indexOf(".")>= 0)
		    		    {
		    				vCodice = StringUtility.replace(vCodice, ",", "");
		    			}    		
		    		    else
		    			{
		    		    	vCodice = StringUtility.change(vCodice, ",", ".");
		    			}			    				
		    		}
		    		else 
		    		{
		    		  		if (vCodice.indexOf(".")>= 0)
		    		  		{
		    		  			if (vCodice.indexOf(",")>= 0)
		    		  			{
		    		  				vCodice = StringUtility.replace(vCodice, ".", "");
		    		  			}			    
		    		  			else
		    		  			{
		    		  				vCodice = StringUtility.change(vCodice, ".", ",");
		    		  			}		    		  		
		    		  		}
		    		}

		  	    }

		  		// An ArrayRow is four quoted fields separated by commas: forzatura, code, an empty
		  		// field, and the cfg-as-input flag, e.g. 'X','12.5','','Y'.
		  		StringBuffer vRespRow = new StringBuffer();
		  		vRespRow.append("'"+aExecVar.getForzatura(j)+"',");
		  		vRespRow.append("'"+vCodice+"',");
		  		vRespRow.append("'"+"',");
		  		vRespRow.append("'"+aExecVar.getCfgAsInput(j)+"'");
		  		Element vArrayRow=vArrayRisp.addElement("ArrayRow");
		  		vArrayRow.setText(vRespRow.toString());
		  		if(XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("CfWebForm.updateResponseForHtml 3 - domanda configurata =" + vCodDomanda +" aggiunto elemento ArrayRow ->" + new String(vRespRow));
	    	}
	}
	
/**	
 * Method updateDecodeResponses.
 * @return void
 * 
 *   
 * Questo metodo decodifica le risposte inralizzate nella struttura
 * XML che descrive il questionario.
 * N.B. il metodo modifica direttamente la struttura XML.
 */
	public void updateDecodeResponses() {
		//Recupera il nodo delle risposte impostate
		String aDecodifica = null;
		StringBuffer vXPath = new StringBuffer();
		vXPath.append("//Oggetto/Risposte/Risposta[@Ris!='']");
		List vRisposte = iXML.selectNodes(vXPath.toString());
		for(int i = 0; i < vRisposte.size(); i++)
		{ 	
			Element vRisposta = null;
			vRisposta=(Element) vRisposte.get(i);
			// A Risposta sits in Risposte inside the question Oggetto, so its grandparent is the
			// question. Questions without Proprieta are skipped.
			Element vDomanda = vRisposta.getParent().getParent();
			if(vDomanda.element("Proprieta")!= null)
			{	
				//recupera il tipo di lista su cui e' vincolata la domanda	
				Element vProp = vDomanda.element("Proprieta");
				String vTipoParamOgg = vProp.attributeValue("TACFDC");
				String vTipo = "**";
				String vParam = "";
				// Se la lunghezza e' uguale a 2 e' solo il tipo,
				// altrimenti otteniamo il tipo e il parametro
				if(!StringUtility.isEmpty(vTipoParamOgg))
				{
					// TACFDC holds the object type in its first two characters and the parameter
					// after them. For example "ABXYZ" gives type "AB" and parameter "XYZ". A value
					// shorter than two characters leaves the type as "**".
					if(vTipoParamOgg.length() > 2)
					{ 
						vTipo = vTipoParamOgg.substring(0,2);
				    	vParam = vTipoParamOgg.substring(2);
					}
					else
					{ 
						if(vTipoParamOgg.length() == 2)
						{	
							vTipo = vTipoParamOgg;
						}
					}
				}
				 			
				// A choice list counts only if the question has a CFD_VAL child with at least one
				// visible choice (VI='1').
				Element vListaScelte=(Element)vDomanda.selectSingleNode("Oggetto[@Parametro='CFD_VAL' and Oggetto/@VI='1']");
				String vRis = vRisposta.attributeValue("Ris");
				//var booleana per indicare se la domanda ha un elenco di scelte
                boolean vExistListaScelte = true;
                if(vListaScelte == null) {
                	vExistListaScelte=false;
                }
               
				//se la domanda ha un elenco di scelte decodifica con il testo della scelta
				if(vExistListaScelte) 
				{
					vXPath=new StringBuffer("Oggetto[@Codice='");
					vXPath.append(vRis);
					vXPath.append("' and @VI='1']");
					// Only a visible choice whose Codice equals the response is used. Its Testo
					// becomes the decoded value.
					Element vScelta=(Element)vListaScelte.selectSingleNode(vXPath.toString());
					if (vScelta != null) {
						vRisposta.addAttribute("Dec", vScelta.attributeValue("Testo"));
					}else {
						//aggiungi un messaggio
						addWarningMessage(vDomanda, vRis);
					}
				} 
				else if(TelbetixUtility.isNumericObject(vTipo))
				{
					//si tratta di un tipo numerico
					//recupera l'elenco delle scelte se esiste.
					if (vExistListaScelte) {
						vXPath=new StringBuffer("Oggetto[@Codice='").append(vRis).append("' and @VI='1']");
						Element vScelta=(Element)vListaScelte.selectSingleNode(vXPath.toString());
						if (vScelta != null) {
							vRisposta.addAttribute("Dec", vScelta.attributeValue("Testo"));
						}else {
							//aggiungi un messaggio
							addWarningMessage(vDomanda, vRis);
						}
						
					} else {
						//se la domanda e' una free question copia il codice con la decodifica
						if(vRis == null) vRis = "";
							vRisposta.addAttribute("Dec", vRis);
						
					}
					
				}
				else
				{
					//si tratta di un tipo oggetto qualunque
					if(vExistListaScelte){
						vXPath=new StringBuffer("Oggetto[@Codice='").append(vRis).append("' and @VI='1']");
						Element vScelta=(Element)vListaScelte.selectSingleNode(vXPath.toString());
						if (vScelta != null) {
							vRisposta.addAttribute("Dec", vScelta.attributeValue("Testo"));
						}else {
							//aggiungi un messaggio
							addWarningMessage(vDomanda, vRis);
						}
						
					} else {
						// Any other object type is decoded through the current session. A null
						// result means no decoding, and the warning text then names the TACFDC
						// type.
						aDecodifica = TelbetixUtility.decodeObject(SessionManager.getInstance().getTransaction().getClientSessionID(), vTipo, vParam, vRis);
						if(aDecodifica == null) {
	                       //decodifica non riuscita, scrivi un messaggio di avviso
							addWarningMessage(vDomanda, vRis,LangManager.getMsgDef("MSG.0490", "Oggetto di tipo %0 non esiste.", vTipoParamOgg));	
						} else {
							vRisposta.addAttribute("Dec", aDecodifica);
						}
						
					}	
				}
			}		
		}
	}	

/**	
 * Method addWarningMessage.
 * Aggiunge un messaggio di avvertimento in un sub-nodo Messaggi
 * della Domanda indicata.
 * @param aDomanda Element, la domanda a cui aggiungere il messaggio.  
 * @param aRisposta String, la risposta che non è valida.
 *  
 */
	private void addWarningMessage(Element aDomanda, String aRisposta) {
		addWarningMessage(aDomanda, aRisposta, null); 
	}
/**	
 * Method addWarningMessage.
 * Aggiunge un messaggio di avvertimento in un sub-nodo Messaggi
 * della Domanda indicata.
 * @param aDomanda Element, la domanda a cui aggiungere il messaggio.  
 * @param aRisposta String, la risposta che non è valida.
 * @param aTesto String, il testo da aggiungere al messaggio di avvertimento.
 *  
 */
	private void addWarningMessage(Element aDomanda, String aRisposta, String aTesto) {
		 Element vMsgs =  aDomanda.element("Messaggi");
		 if(vMsgs == null)  vMsgs =  aDomanda.addElement("Messaggi");
		 Element vMsg = vMsgs.addElement("Messaggio");
		 vMsg.addAttribute("Tipo", "Warning");
		 String vTesto = LangManager.getMsgDef("MSG.0491", "Attenzione: una regola ha impostato il valore %0. Valore non valido per la domanda %1 %2.", aRisposta ,  aDomanda.attributeValue("Codice"), aDomanda.attributeValue("Testo"));
		 if(aTesto != null)   vTesto +=  aTesto;
		 vMsg.addAttribute("Testo", vTesto);
	}
	/**
	 * Indica se la chiave Key/K<aKeyNum> ha un tipo valorizzato.
	 * @param aKeyNum il numero della chiave
	 * @return true se il tipo della chiave non e' vuoto
	 * */
	public boolean isKeyDefined (int aKeyNum)
	{
		String vXPath = "Key/K"+aKeyNum;
		Element vKey = (Element)iXML.getRootElement().selectSingleNode(vXPath);
		boolean vIsDefined = true;
		try
		{
			vIsDefined = StringUtility.isNotEmpty(vKey.attributeValue("Tipo").trim());
		}
		catch (Exception ex)
		{
			vIsDefined = false;
		}
		return vIsDefined;
	}


	/**  Method setNextResponse. 
	 * @param  aNextSect la sezione prossima della struttura xml.
	 * @param  aSiteEnvironment ambiente del sito, se non nullo aggiorna anche i dati per html.
	 * 
	 * Questo metodo aggiorna la sezione corrente con le risposte impostate nella
	 *  prossima sezione.
	 */
	public void setNextResponse(Element aNextSect, String aSiteEnvironment) {
		if(aNextSect == null) {
			out("setNextResponse: sezione nulla");
			return;
		}
		String vNextSecCode = aNextSect.attributeValue("SecId");
		if(vNextSecCode == null) {
			out("setNextResponse: codice sezione nullo");
			return;
		}
		
		Element vCurrSection = getXmlSection(vNextSecCode, false);
		if(vCurrSection == null) {
			out("setNextResponse: sezione prossima nulla");
			return;
		}
		boolean vIsOnWeb = aSiteEnvironment != null;
		StringBuffer vXPath = new StringBuffer(); 
		//recupera la lista delle domande e carica le risposte della sezione considerate come impostazioni delle domande
		List vListaDomande = vCurrSection.elements("Oggetto");
		for(int i=0; i < vListaDomande.size(); i++)
		{
			Element vDom = (Element)vListaDomande.get(i);
			//se la domanda e' una cfg
			//recupera la lista delle sotto domande (caratteristiche della cfg) se ci sono e copia
			//le risposte della sezione successiva nelle Risposte della sezione corrente
			if("CFD_CFG".equals(vDom.attributeValue("Parametro")))
			{
			
					// Single-response CFG: sub-questions are matched by position. The k-th
					// sub-question here takes the responses of the k-th Oggetto under the matching
					// question in the next section, so both sections need the same sub-question
					// layout.
					List vSubDomList = vDom.elements("Oggetto");
					Element vMasterSubDom = vDom.element("Oggetto");
					if(XmlUtility.isSingleResponse(vMasterSubDom )){
						//risposta singola scelta
						//per ogni sotto domanda recupera la domanda omonima della sezione successiva
						//e da li recupera le risposte				        
						vXPath=new StringBuffer("Oggetto[@Parametro!='CFD_VAL']/Oggetto[@Codice='");
			        	vXPath.append(vMasterSubDom.attributeValue("Codice"));
			        	vXPath.append("']");
			        	Element vNextDom = (Element)aNextSect.selectSingleNode(vXPath.toString());			        	
						List vSubNextDomList = vNextDom.getParent().elements("Oggetto");						
						for(int k = 0 ; k < vSubDomList.size(); k++)
						{
							Element vSubDom = (Element)vSubDomList.get(k);
							Element vNextSubDom = (Element)vSubNextDomList.get(k);
							setResponseCurrDom(vSubDom, vNextSubDom);
						}	
						if(aSiteEnvironment!=null){
							//aggiorna per html l'ArrayRisp della cfdcfg del DC o del run-time
							updateResponseForHtmlNextDom(vDom);			
						}
					}
					else{
		        	// Multi-response CFG: on the web, rows are merged and matched by Cfg as well.
		        	// Otherwise whole rows of related responses are copied from the other section.
		        	vXPath=new StringBuffer("Oggetto[@Parametro!='CFD_VAL']/Oggetto[@Codice='");
		        	vXPath.append(vMasterSubDom.attributeValue("Codice"));
		        	vXPath.append("']");
		        	Element vNextDom = (Element)aNextSect.selectSingleNode(vXPath.toString());
				
					if(aSiteEnvironment!=null)
					{
						updateRespQstCfgForHtmlNextQst(vMasterSubDom,vNextDom, vIsOnWeb);
						//aggiorna per html l'ArrayRisp della cfdcfg del DC o del run-time
						updateResponseForHtmlNextDom(vDom);			
					}
					else
					{
						updateRespQstCfgWithPrevQst(vMasterSubDom,vNextDom);
					}
					}
			
			}
			// se la domanda non e' una CFG allora Aggiorna le risposte alla domanda con le risposte della sezione successiva
			else
			{
			   vXPath=new StringBuffer("Oggetto[@Codice='");
		       vXPath.append(vDom.attributeValue("Codice"));
		       vXPath.append("']");
		       Element vNextDom = (Element)aNextSect.selectSingleNode(vXPath.toString());
		      
			   setResponseCurrDom(vDom, vNextDom);

			}
        }
	}
	
	/**
	 * This copies the responses of aNextDom into aCurrDom, unless aCurrDom already has a non-empty
	 * response. A Nota from aNextDom is copied in any case, even when there are no responses.
	 */
	private void setResponseCurrDom(Element aCurrDom, Element aNextDom) {
 		StringBuffer vXPath;
 		   	if(XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("aCurrDom= "+aCurrDom.asXML());
 		   	if(XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("aNextDom= "+aNextDom.asXML());
 		   	List vNextRespList = null;
 		   	try {
 		   		vNextRespList = aNextDom.selectNodes("Risposte/Risposta");
 		   	}
 		   	catch(Exception ex) {
 		   		return;
 		   	}
 		   	Element vNota = aNextDom.element("Nota");
	 		if(vNota!=null)aCurrDom.add(vNota.createCopy());
 		    // The Nota copy above runs before this early return on purpose, so a note still
 		    // arrives when there are no responses.
 		    if(vNextRespList.isEmpty()) return;
	 		String vTipoParam = aCurrDom.element("Proprieta").attributeValue("TACFDC");
	 	    String vTipo="**";
	 	    try {
	 	    	// A missing or short TACFDC leaves the type as "**".
	 	    	vTipo = vTipoParam.substring(0,2);
	 	    }
	 	    catch(Exception e){
	 	    	
	 	    }
	 	    
 		   	if(aCurrDom.selectSingleNode("Risposte/Risposta[@Ris!='']")!= null) {
 		   			if(XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("saltato aggiornamento domanda=\n"+aCurrDom.asXML()); 		   	
			}
 		   	else {
				aCurrDom.element("Proprieta").attributeValue("TACFDD");
					
				Element vValueListElement = (Element)aCurrDom.selectSingleNode("Oggetto[@Parametro='CFD_VAL']"); 
				List vValueList = aCurrDom.selectNodes("Oggetto[@Parametro='CFD_VAL']/Oggetto");
				vXPath = new StringBuffer();
				for(int j = 0 ; j < vNextRespList.size(); j++) 
				{
					Element vNextResp = (Element)vNextRespList.get(j);
					// In aCurrDom non deve essere copiata la risposta RUL perchè
					// se si annulla la regola non dovrebbe piu' esserci ed il riferimento ad una
					// regola non cancellata invalida la risposta
					try
					{
						if(StringUtility.startsWith(vNextResp.attributeValue("Who"), "RUL")) continue;
					}
					catch(Exception e){
						
					}
					if(vValueList != null && !vValueList.isEmpty()){
						// With a value list and TACFDM empty or "*", only responses that match a
						// visible value are taken. Other TACFDM values accept any response.
						if(StringUtility.isEmpty(aCurrDom.element("Proprieta").attributeValue("TACFDM")) || "*".equals(aCurrDom.element("Proprieta").attributeValue("TACFDM"))){
							vXPath = new StringBuffer("Oggetto/Oggetto[");
							vXPath.append("@VI='1' and @Codice='");
							vXPath.append(vNextResp.attributeValue("Ris"));
							vXPath.append("']");
							if(aCurrDom.selectSingleNode(vXPath.toString()) == null) continue;
						}
					}
					Element vRisposte = aCurrDom.element("Risposte");
					if(vRisposte!= null && vRisposte.element("Risposta")!=null)
					{
						
						List vListaRisposte = vRisposte.elements("Risposta");
						if(vListaRisposte != null && !vListaRisposte.isEmpty() )
						{
							vXPath = new StringBuffer("Risposta[@Ris=");
							vXPath.append(XmlUtility.toXPathLiteral(vNextResp.attributeValue("Ris", "")));
							vXPath.append("]");
							// A response whose Ris is already present is not added again. For a
							// single-response question the existing responses are cleared first,
							// so only one remains.
							Element vRisposta = (Element)vRisposte.selectSingleNode(vXPath.toString());
							if(vRisposta == null) {
								//aggiungi la risposta successiva
								if(XmlUtility.isSingleResponse(aCurrDom)) {
									//se e' SINGLE scarta le risposte eventualmente gia' impostate deve comunque esserci solo una risposta
									vRisposte.clearContent();
								}
								vRisposte.content().add((Element)vNextResp.clone());
							}
						}
						else vRisposte.content().add((Element)vNextResp.clone());
					}
					else {
						if(vRisposte == null) vRisposte = aCurrDom.addElement("Risposte");
						vRisposte.content().add((Element)vNextResp.clone());
					}
				}
		  }
		
 		  
	}		
/**  Method updateRespQstCfgForHtmlNextQst.
 * 
 *  @param  aMasterSubQst Sottodomanda della Cfg della sezione corrente su cui aggiornare le Risposte.
 *  @param  aNextQst Domanda della sezione successiva da cui prendere le risposte.
 *  @param  aIsOnWeb se true la risposta deve coincidere anche sull'attributo Cfg.
 *  @return  void.
 * 
 * Questo metodo aggiorna le Risposte della sottodomanda della Cfg della sezione corrente
 * con le risposte gia' impostate sulla sottodomanda della CFG della sezione successiva.
 * Se la sottodomanda successiva ha un insieme di sottodomande anche le sotto domande della CFG della
 * sezione corrente vengono aggiornate . 
 * Le risposte gia' presenti nella sezione corrente non vengono aggiunte di nuovo.
 * 
 * Questo metodo modifica direttamente la struttura XML.
 * 
 */  
	private void updateRespQstCfgForHtmlNextQst(Element aMasterSubQst, Element aNextQst, boolean aIsOnWeb) {
		List vNextResp = aNextQst.selectNodes("Risposte/Risposta");
		Element vMasterSubResp = aMasterSubQst.element("Risposte");
		if(vMasterSubResp == null) vMasterSubResp = aMasterSubQst.addElement("Risposte");
		StringBuffer vXPath;	
		Element vValori = (Element)aMasterSubQst.selectSingleNode("Oggetto[@Parametro='CFD_VAL']");
		//ciclo sulle risposte della sotto domanda
		for(int i=0;i< vNextResp.size();i++) {
			Element vNextRisp=(Element)vNextResp.get(i);
			
			vXPath = null;
			//se c'e' l'elenco verifica che la risposta sia nell' elenco
			if(vValori != null){
				// When a value list exists, responses not among its visible codes are skipped.
				vXPath = new StringBuffer("Oggetto[@Codice='");
			    vXPath.append(vNextRisp.attributeValue("Ris"));
			    vXPath.append("' and @VI='1']");
			    if(vValori.selectSingleNode(vXPath.toString()) == null) continue;
			}
			vXPath =  new StringBuffer("Risposte/Risposta[@Ris=");
			vXPath.append(XmlUtility.toXPathLiteral(vNextRisp.attributeValue("Ris", "")));
			// On the web a response counts as present only if both Ris and Cfg match. Otherwise
			// Ris alone decides.
			if(aIsOnWeb){
				vXPath.append(" and @Cfg=");
				vXPath.append(XmlUtility.toXPathLiteral(vNextRisp.attributeValue("Cfg", "")));
			}
			vXPath.append("]");
			Element vSubResp=(Element) aMasterSubQst.selectSingleNode(vXPath.toString());
			if(vSubResp==null) {
				vMasterSubResp.add((Element)vNextRisp.clone());
				//Aggiunge le Risposte della gerarchia di sotto domande (se esistono)
				List vSubDomList = aMasterSubQst.selectNodes("following-sibling::Oggetto");
				for(int l=0 ; l < vSubDomList.size(); l++)
				{
					Element vSubDom = (Element)vSubDomList.get(l);
					if(XmlUtility.isLogRuntimeEnabled())XmlUtility.out("CfWebForm.updateRespQstCfgForHtmlNextQst   subDomCode =", vSubDom.attributeValue("Codice"));
					Element vSubDomRisp = vSubDom.element("Risposte");
					//Cerca le Risposte alla sotto domanda successiva
					if (vSubDomRisp == null) vSubDomRisp = vSubDom.addElement("Risposte");
					vXPath=new StringBuffer("following-sibling::Oggetto[position()=");
					vXPath.append(l+1);
					vXPath.append("]");
					Element vNextSubDom = (Element)aNextQst.selectSingleNode(vXPath.toString());											
					//Aggiunge nella CFG di 1 livello della sezione corrente le risposte della 
					//CFG della sezione successiva
					vXPath= new StringBuffer("Risposte/Risposta[position()=").append(i+1).append("]");
					Element vNextSubRisp = (Element)vNextSubDom.selectSingleNode(vXPath.toString());
					if(XmlUtility.isLogRuntimeEnabled())XmlUtility.out("CfWebForm.updateRespQstCfgForHtmlNextQst   nextSubRisp =", vNextSubRisp.asXML());
					vSubDomRisp.add((Element)vNextSubRisp.clone());
				}		
			}
		}
	}
	
 /**  Method updateRespQstCfgWithPrevQst.
	 * 
	 *  @param  aMasterSubQst Sottodomanda della Cfg della sezione corrente su cui aggiornare le Risposte.
	 *  @param  aPrevQst Domanda della sezione precedente da cui prendere le risposte.
	 *  @return  void.
	 * 
	 * Questo metodo aggiorna le Risposte della sottodomanda della Cfg della sezione corrente
	 * con le risposte gia' impostate sulla sottodomanda della CFG della sezione precedente.
	 * Anche le sotto domande della CFG della sezione corrente vengono aggiornate . 
	 * Le righe di risposte gia' presenti nella sezione corrente non vengono aggiunte di nuovo.
	 * 
	 * Questo metodo modifica direttamente la struttura XML.
	 * 
	 */ 

	private void updateRespQstCfgWithPrevQst(Element aMasterSubQst, Element aPrevQst){
		List vCurrQstList;
		List vPrevQstList;
		List vPrevRespListAt;
		int vQuestionCount;
		int vPrevRespCount;
		int vCurrRespCount;
		StringBuffer vXPath;	
		Element vCurrParent = aMasterSubQst.getParent();
		Element vPrevParent = aPrevQst.getParent();
		vXPath = new StringBuffer();		
		// For a subsection or text-only question the first Oggetto is left out of both lists, so
		// the questions compared start from the second one.
		boolean vIsSubSection = UIQuestionObject.isSubSectionOrOnlyText(aPrevQst);
		if(vIsSubSection) { 
			vXPath.append("Oggetto");
			vXPath.append("[position()>1]");
		}
		else {
			vXPath.append("Oggetto");
		}
		vCurrQstList = vCurrParent.selectNodes(vXPath.toString());
		vPrevQstList = vPrevParent.selectNodes(vXPath.toString());
		
		// The first question's response count sets how many rows are read. If it has none, nothing
		// is copied.
		Element vQst = (Element)vPrevQstList.get(0);
		vPrevRespCount = vQst.selectNodes("Risposte/Risposta").size();
		if(vPrevRespCount==0) return;
		vQuestionCount = vCurrQstList.size();
		vQst = (Element)vCurrQstList.get(0);
		vCurrRespCount = vQst.selectNodes("Risposte/Risposta").size();

		for(int i = 1 ; i <= vPrevRespCount; i ++) //posizione risposta
		{
			vXPath = new StringBuffer();
			for(int j = 0 ; j < vQuestionCount; j ++) //posizione domanda
			{        
				// A union XPath gathers position i from every question. For three questions that
				// is A/...[position()=2 and @Who!='RUL'] | B/... | C/.... The position is counted
				// before the Who filter, so a RUL response at position i drops that question from
				// the row.
				vXPath.append("Oggetto[@Codice='");
				vXPath.append(((Element)vPrevQstList.get(j)).attributeValue("Codice", ""));
				vXPath.append("']");
				vXPath.append("/Risposte/Risposta[position()=");
				vXPath.append(i);
				vXPath.append(" and @Who!='RUL']");
				
				if(j+1<vQuestionCount)vXPath.append("|");
			}
			vPrevRespListAt = vPrevParent.selectNodes(vXPath.toString());
			if(vPrevRespListAt.isEmpty()) continue;
			// A row is used only when it has one response per question. A partial row is logged
			// and skipped.
			if(vPrevRespListAt.size() != vQuestionCount) {
				XmlUtility.out("--- CfWebForm.updateRespQstCfgWithPrevQst() ---");
				XmlUtility.out(" errore: selezionate" +vPrevRespListAt.size()+" risposte invece di "+vQuestionCount);
				XmlUtility.out("XPath ="+vXPath);
				continue;
			}
			boolean vIsNewRespList = true;
			//scorre tutte le posizioni delle risposte nella sezione corrente corrispondente alla posizione selezionata delle risposte della sezione precedente
			for(int r = 1 ; r <= vCurrRespCount; r ++)//posizioni delle risposte alle domande selezionate
			{
				//scorre tutte le domande per verificare se le risposte sono correlate 
				vXPath = new StringBuffer();
				for(int j = 0 ; j < vQuestionCount; j ++)//quantita' domande
				{
					// The union result is in document order, so index j is taken to match the j-th
					// question in both lists.
					Element vPrevResp = (Element)vPrevRespListAt.get(j);
					String vRisPrevRespAt = vPrevResp.attributeValue("Ris","");
					Element vCurrQst = (Element)vCurrQstList.get(j);
					vXPath.append("Oggetto[@Codice='");
					vXPath.append(vCurrQst.attributeValue("Codice", ""));
					vXPath.append("']");
					vXPath.append("/Risposte/Risposta[@Ris=");
					vXPath.append(XmlUtility.toXPathLiteral(vRisPrevRespAt));
					vXPath.append(" and position()=");
					vXPath.append(r);
					vXPath.append("]");
					if(j+1<vQuestionCount)vXPath.append("|");
				}
				List vCurrQstRespListAt = vCurrParent.selectNodes(vXPath.toString());
				//tutte le risposte correlate sono gia' presenti nella sezione corrente
				if(vCurrQstRespListAt.size()==vQuestionCount) {
					vIsNewRespList = false;
					break;
				}
			}
			// Cloned responses are appended at the end, so the new row takes the next position in
			// every current question.
			if(vIsNewRespList) {//crea la nuova lista di risposte correlate
				for(int j = 0 ; j < vQuestionCount; j ++) //scorre le domande sulla riga di risposte in posizione i
				{
					Element vCurrQst = (Element)vCurrQstList.get(j);
					Element vPrevResp = (Element)vPrevRespListAt.get(j);
					Element vRisposte = vCurrQst.element("Risposte");
					if(vRisposte == null) vRisposte = vCurrQst.addElement("Risposte");
					vRisposte.add((Element)vPrevResp.clone());
				}
			}
		}
	}
    
    private void out( String aMsg )
     {
         if( XmlUtility.isLogRuntimeEnabled() || iIsDebugMode )
         XmlUtility.out( "CfWebForm.",aMsg );
     }

/**
 *  Si occupa di costruire automaticamente un DOM ArrayRisp da interpretare a runtime per ottenere
 *  le risposte in funzione degli oggetti finali di tipo CFD_CFG.
 * 
 * @param aCfgDom   Elemento XML del DOM di configurazione della sezione corrente
 */
    private void updateResponseForHtmlNextDom( Element aCfgDom )
    {
/* Se non esiste il codice del DOM sotto configurazione non c'è nulla da fare */
        String vCodDomanda = aCfgDom.element("Oggetto").attributeValue("Codice");

        // Only a configuration whose inner Oggetto has a Codice is processed; a missing Oggetto
        // element throws before this test.
        if ( vCodDomanda == null)
            return;
        
        Element vArrayRisp = aCfgDom.element("ArrayRisp");

/* Se il DOM di configurazione contiene già un ArrayRisp lo cancello e lo rigenero */
        if ( vArrayRisp != null )
            aCfgDom.remove(vArrayRisp);

        // The ArrayRisp is always rebuilt from scratch, so it stays empty when there are no
        // Risposte, and old rows never survive.
        vArrayRisp = aCfgDom.addElement("ArrayRisp");

/*  Ora processa le righe, ognuna nella forma
 *  <ArrayRisp>
 *      <ArrayRow>'Flg','Ris','','Cfg'</ArrayRow>
 *  </ArrayRisp>
 */
        Element vMasterDom = aCfgDom.element("Oggetto");

        if ( vMasterDom.element("Risposte") == null )
            return;

/* Per ogni risposta crea un ElementoArrayRisp nel DOM di programmazione */
        List vRespList = vMasterDom.element("Risposte").elements("Risposta");

        if ( (vRespList == null) || (vRespList.isEmpty()) )
            return;
       
        for ( int j=0; j<vRespList.size(); j++ )
        {
            Element vResp = (Element)vRespList.get(j);
            StringBuffer vRespRow = new StringBuffer();

            // Each row has four quoted, comma-separated fields: Flg, Ris, an empty advanced
            // decode, and Cfg. For example Flg="1", Ris="A" and no Cfg give '1','A','',''. Values
            // are not escaped, so a quote inside a value ends up in the row as it is.
            vRespRow.append("'");
            String vTmp = vResp.attributeValue("Flg");
            if ( vTmp == null )  vTmp = "";
            vRespRow.append( vTmp );
            vRespRow.append("',");

            vRespRow.append("'");
            vTmp = vResp.attributeValue("Ris");
            if ( vTmp == null )  vTmp = "";
            vRespRow.append( vTmp );
            vRespRow.append("',");
            
            vRespRow.append("'',"); //Decodifica avanzata non gestita

/* Se presente attributo Cfg metto subito l'istanza di overloading per il DOM */           
            vRespRow.append("'");
            vTmp = vResp.attributeValue("Cfg","");
            if ( vTmp == null )  vTmp = ""; 
            vRespRow.append( vTmp );
            vRespRow.append("'");

            Element vArrayRow = vArrayRisp.addElement("ArrayRow");
            vArrayRow.setText( new String(vRespRow));

            if ( XmlUtility.isLogRuntimeEnabled() ) XmlUtility.out( "CfWebForm.updateResponseForHtmlNextDom NEXT DOM - forward - 3 aggiunto ->" + new String(vRespRow) );
        }
    }
    
    
/**
 * Imposta se il Riepilogo è l'ultimo step
 * @param aRiepilogo  "NO" per disattivarlo, altrimenti viene impostato "SI" nell'attributo dell'elemento root
 */
    public void setRiepilogoAsLastSection( String aRiepilogo )
    {
        Element vRoot = iXML.getRootElement();
        // Only the exact string "NO" turns the flag off; null or any other value stores "SI".
        if ( "NO".equals( aRiepilogo ) ) 
            vRoot.addAttribute(SUMMARY_IS_LAST_PAGE,"NO");
        else
            vRoot.addAttribute(SUMMARY_IS_LAST_PAGE,"SI");
    }    
    
/**
 * Restituisce il valore di SummaryIsLastPage come stringa della sezione di riepilogo
 */
    public String isRiepilogoLastSectionAsString() 
    { 
        String vResult = "SI";

        // A missing attribute, or a document without a root, reads as "SI", the same default that
        // isRiepilogoLastSection applies.
        try { vResult = iXML.getRootElement().attributeValue(SUMMARY_IS_LAST_PAGE,"SI"); }
            catch( Exception exc ) { vResult = "SI"; }
        
        return vResult;
    }    
        
/**
 * Restituisce true se la sezione di riepilogo è l'ultimo step della struttura 
 */
    public boolean isRiepilogoLastSection()
    {
        try
        {
            String vRp = iXML.getRootElement().attributeValue( SUMMARY_IS_LAST_PAGE );
            // Only an explicit "NO" makes this false; a missing attribute or any exception counts
            // as true.
            return !"NO".equals( vRp );
        }
        catch(Exception e) { return true; }
    }
    
    public boolean isLastSection( Element aSection )
    {
        boolean vIsLastSection = false;
        
        Element vNextSec = getXmlNextSection( aSection );
        // A section is the last one exactly when no following section is found.
        if ( vNextSec == null ) 
            vIsLastSection = true; 
        
        return vIsLastSection; 
    }

/**
 * @return Il testo dei messaggi di terminale separati da a capo, null se vuoto
 */
public String getTerminalMessage()
{
    // Messages are joined with newlines and none is added after the last; a missing Testo adds an
    // empty string, and an all-empty result is returned as null.
    String vResult = "";

    List    vMsgList = getMessageList( 0 );

    for ( int i=0; i<vMsgList.size(); i++ )
    {
        Element vMessage = (Element)vMsgList.get(i);
        vResult += vMessage.attributeValue( "Testo","" );
        
        if ( i+1 < vMsgList.size() )
            vResult += "\n"; //newLine
    }
    
    if ( StringUtility.isEmptyString( vResult ) )
        vResult = null;
    
    return vResult;
}
/**
 * Restituisce il formatter per i numeri double
 */
public NumberFormat getNumberFormat()
{
    return iNumberFormat;
}

/**
 * Viene restituita la sezione dell'anteprima dell'EMAIL
 */
public Element getSezioneAnteprima()
{
  String vXPath = "/*/Oggetto/Oggetto[@Codice='EMAIL']";
  
  Element vSezAntep = (Element)iXML.selectSingleNode( vXPath );

  if ( vSezAntep == null )
      return null;

  // The returned section is marked with AnteprimaEmail="1" in the form DOM itself, so every call
  // leaves that mark behind.
  vSezAntep.addAttribute( "AnteprimaEmail","1" );
    
    return vSezAntep;    
}


/**
 * Gestione stampa via e-mail che tiene conto di un filtro
 * @param aFormFiltro   Oggetto del filtro di riferimento
 */
public Element getSezionePrintEmail( Oggetto aFormFiltro )
{
    Element vSezPrintEmail = null;
    
    if ( aFormFiltro == null )
        return vSezPrintEmail;
        
    String vTipo      = aFormFiltro.getTipo();
    String vParametro = aFormFiltro.getParametro();
    String vCodice    = aFormFiltro.getCodice();

    if ( StringUtility.isNotEmpty( vTipo ) && StringUtility.isNotEmpty( vCodice ) )
    {        
/* Testa nell'XML corrente se esiste già il filtro richiesto */
        String vKey = vTipo + vParametro + "_" + vCodice;

        vSezPrintEmail = getSezFiltro( vTipo,vParametro,vCodice,vKey );

        if ( vSezPrintEmail != null )
        {
/* Elimina le risposte delle sottosezioni */
            List vRespList = vSezPrintEmail.selectNodes("Oggetto/Risposte");
            for ( int i=0; i<vRespList.size(); i++ )
            {
                Element vResp = (Element)vRespList.get(i);
                Element vParent = vResp.getParent();
                vParent.remove( vResp );
            }
           
            vRespList = vSezPrintEmail.selectNodes("Oggetto/Oggetto/Risposte");
            for ( int i=0; i<vRespList.size(); i++ )
            {
                Element vResp = (Element)vRespList.get(i);
                Element vParent = vResp.getParent();
                vParent.remove( vResp );
            }

            vSezPrintEmail.addAttribute( "PrintEmail","1" );

            // Proprieta must exist on the section, otherwise this throws.
            vSezPrintEmail.element("Proprieta").addAttribute("VI","");
        }
    }

    return vSezPrintEmail;    
}
    
/*
 * Restituisce solo la struttura analizzata
 */
public Element getSezionePrintEmail()
{
  String vXPath = "/*/Oggetto/Oggetto[@Codice='MULT']";
  
  Element vSezPrintEmail = (Element)iXML.selectSingleNode( vXPath );

  if ( vSezPrintEmail == null )
      return null;

  vSezPrintEmail.addAttribute( "PrintEmail","1" );

/* 
 * Elimina le risposte che servono solo a rispettare la gestione standard
 */
      List vRespList = vSezPrintEmail.selectNodes("Oggetto/Risposte");
      for ( int i=0; i<vRespList.size(); i++ )
      {
          Element vResp = (Element)vRespList.get(i);
          Element vParent = vResp.getParent();
          vParent.remove( vResp );
      }
      
      vRespList = vSezPrintEmail.selectNodes("Oggetto/Oggetto/Risposte");
      for ( int i=0; i<vRespList.size(); i++ )
      {
          Element vResp = (Element)vRespList.get(i);
          Element vParent = vResp.getParent();
          vParent.remove( vResp );
      }

    return vSezPrintEmail;    
}

    
/**
 * Restituisce la risposta in maiuscolo o minuscolo secondo il nono carattere di TACFDL della domanda
 */
    private String getCase( String aCodRisposta,Element aDomanda )
{
    if ( aCodRisposta == null )
        return aCodRisposta;
    
    if ( aDomanda == null )
        return aCodRisposta;

    Element vProp = aDomanda.element("Proprieta");
    
    if ( vProp == null )
        return aCodRisposta;
    
    String vParamPres = vProp.attributeValue( "TACFDL" );

    if ( ( vParamPres != null ) && (vParamPres.length() > 8) )
    {
        // The ninth character of TACFDL, index 8, selects the case: 'U' for upper and 'L' for
        // lower; any other character, or a shorter value, leaves the answer unchanged.
        if ( vParamPres.charAt(UIQuestionObject.PARPRES_ACCETTA_MIN) == 'U' )
            aCodRisposta = aCodRisposta.toUpperCase();
        else if ( vParamPres.charAt(UIQuestionObject.PARPRES_ACCETTA_MIN) == 'L' )
            aCodRisposta = aCodRisposta.toLowerCase();
    } 
    
    return aCodRisposta;
}
    

/**
 * Restituisce la sezione filtro MULT_<aKey>; se non presente la legge dal server e la aggiunge al documento corrente
 */
    private Element getSezFiltro( String aTipo,String aParametro,String aCodice,String aKey )
{
    String vXPath = "Oggetto/Oggetto[@Codice='MULT_" + aKey + "']";

    Element vSezFiltro = (Element)iXML.getRootElement().selectSingleNode(vXPath);
    
    if ( vSezFiltro == null )
    {
        // The section is read from the server only on the first request; later calls find it under
        // MULT_<key> in the current document.
        Document vDocFiltro = iCom.readForm( "STR.LET",new Oggetto( aTipo,aParametro,aCodice,"" ),null,null,null,iRuntime.getUserCode() );
        
        if ( vDocFiltro != null )
        {
            if ( XmlUtility.isLogRuntimeEnabled() ) XmlUtility.out( "CfWebForm - getSezFiltro(T=" +aTipo + " P=" + aParametro + " K=" + aCodice + " Key=" + aKey + ") letto FORM  -  \n" + vDocFiltro.asXML() );
           
            vXPath = "Oggetto/Oggetto";
           
/* Ricerca la prima sezione interno alla struttura di ritorno, sarà l'elemento contenitore della ricerca */ 
            vSezFiltro = (Element)vDocFiltro.getRootElement().selectSingleNode(vXPath);

            if ( vSezFiltro != null )
            {           
                vSezFiltro.addAttribute( "Codice"    ,"MULT_" + aKey );
                vSezFiltro.addAttribute( "CodiceL"   ,"MULT_" + aKey );
                
                // The section is detached from the server document and appended under the root's
                // first Oggetto, then found again by its new Codice, so the element returned
                // belongs to iXML.
                iXML.getRootElement().element("Oggetto").add((Element)vSezFiltro.detach());
                vXPath += "[@Codice='MULT_" + aKey + "']";
                vSezFiltro = (Element)iXML.getRootElement().selectSingleNode(vXPath);            
                
                // The added section is analysed at once, so it is in the same state as the
                // sections already loaded.
                analizzaSezione( null,vSezFiltro,false,"",0,true,iRuntime.getRules(),false,null );
            }
        }        
    }

    return vSezFiltro;
}
    
    public void setKeys( String[] aKeys )
    {
        if ( aKeys == null )
            return;
        
        Element vKey  = iXML.getRootElement().element("Key");
        
        try
        {
            // Keys are numbered from K1 onwards and aKeys[i-1] fills Ki; an empty key stores "",
            // and elements beyond the existing K elements are skipped. A missing Key element makes
            // this throw, which is silently ignored.
            for ( int i=1; i<=aKeys.length; i++ )
            {
                Element vKeyElemX = vKey.element( "K" + String.valueOf( i ) );
                if ( vKeyElemX != null )
                {
                    if ( StringUtility.isEmptyString( aKeys[i-1] ) )
                        vKeyElemX.addAttribute( "Codice",     "" );
                    else
                        vKeyElemX.addAttribute( "Codice",     aKeys[i-1] );
                }
            }
        }
        catch( Exception e ) {}
        
/* Aggiorna le keyvar */

        iRuntime.setSaveInfoCurrCfg( vKey );
    }

    public String[] getKeys()
    {
        Element vKeyElem = iXML.getRootElement().element("Key");

        // Always three slots, K1 to K3; a slot stays null when its K element or its Codice is
        // missing.
        String[] vKeys   = new String[3];
        
        for ( int i=1; i<=vKeys.length; i++ )
        {
            Element vKeyElemX = vKeyElem.element( "K" + String.valueOf( i ) );
            if ( vKeyElemX != null )
            {
               vKeys[i-1] = vKeyElemX.attributeValue( "Codice" );
            }
        }
        
        return vKeys;
    }
    
/**
 *  Restituisce l'elemento Key del documento XMl corrispondente se esiste
 * @return  Elementoe Key del docuemnto
 */
    public Element getKeyElement()
    {
        return iXML.getRootElement().element("Key");
    }

    public void setCfgKey1Code_( String aCode )
    {
        Element vKeys = iXML.getRootElement().element("Key");
        Element vKey  = vKeys.element("K1");

        if ( vKey != null ) 
            vKey.addAttribute( "Codice",aCode );
    }

/**
 * Memorizza le chiavi di salvataggio del documento XML
 * @param aCfgKey1
 * @param aCfgKey2
 * @param aCfgKey3
 */
    public void setChiaviSalvataggio(Oggetto aCfgKey1,Oggetto aCfgKey2,Oggetto aCfgKey3)
    {
        Element vKeys = iXML.getRootElement().element("Key");

        Element vKey = null;
        
        vKey = vKeys.element("K1");
        if ( vKey != null )
        {
            // A key is written only when its Oggetto has a type; otherwise the previous Tipo,
            // Parametro and Codice stay as they were.
            if ( aCfgKey1 != null && !StringUtility.isEmptyString(aCfgKey1.getTipo() ) )
            {
                vKey.addAttribute( "Tipo",     aCfgKey1.getTipo() );
                vKey.addAttribute( "Parametro",aCfgKey1.getParametro() );
                vKey.addAttribute( "Codice",   aCfgKey1.getCodice() );
            }
        }

        vKey = vKeys.element("K2");
        if ( vKey != null )
        {
            if ( aCfgKey2 != null && !StringUtility.isEmptyString(aCfgKey2.getTipo() ) )
            {
                vKey.addAttribute( "Tipo",     aCfgKey2.getTipo() );
                vKey.addAttribute( "Parametro",aCfgKey2.getParametro() );
                vKey.addAttribute( "Codice",   aCfgKey2.getCodice() );
            }
        }

        vKey = vKeys.element("K3");
        if ( vKey != null )
        {
            if ( aCfgKey3 != null && !StringUtility.isEmptyString(aCfgKey3.getTipo() ) )
            {
                vKey.addAttribute( "Tipo",     aCfgKey3.getTipo() );
                vKey.addAttribute( "Parametro",aCfgKey3.getParametro() );
                vKey.addAttribute( "Codice",   aCfgKey3.getCodice() );
            }
        }
    }
    
    public void clearKey()
    {
        // All children of Key are blanked, whatever their names, and the elements themselves are
        // kept.
        List vKeys = iXML.getRootElement().selectNodes("Key/*");
        
        for ( int i=0; i<vKeys.size(); i++ )
        {
            Element vKey = (Element)vKeys.get(i);
            vKey.addAttribute( "Tipo",     "" );
            vKey.addAttribute( "Parametro","" );
            vKey.addAttribute( "Codice",   "" );
        }
    }

/**
 * Imposta le risposte del form locale                  <br>
 * @param   aFForm      Form delle risposte correnti     <br>
 * @param   aSetMode    la regola di set del form        <br>
 */
    public void setResponses(CfWebFilledForm aFForm,String aSetMode) throws CfWebException
    {
        if ( iXML == null )
            return;

    Element vFFormRoot     = null;
    Element vSetup         = null;
    Element vRespSecList   = null;
    
    if ( (aFForm != null) && (aFForm.getXML() != null) )
    {
        vFFormRoot    = aFForm.getXML();
/*
 <SecList Versione=" ">
  <Setup Dress="3" NomDress="MUL_APP" Smp_wrpf="1" Disp="3" NomDisp="MULT" Smp_PgmNr="0" Smp_WrpR2="0" Smp_ExtW="0" Smp_SubmitCode="2" OBJAUT="SZSZCFDDS0" SDCLive="2" Smp_ExtInf="1" Smp_Window="1" />
 </SecList>
 */
        vRespSecList  = vFFormRoot.element("SecList");
       
        if ( vRespSecList != null ) 
        {
            vSetup = vRespSecList.element("Setup");
           
            // When there is no Setup element, a SecList holding exactly one child whose name is
            // three characters long is treated as the Setup; any other shape leaves vSetup null.
            if ( vSetup == null )
            {
                List vListaSez = vRespSecList.elements();
                
                if ( vListaSez != null && vListaSez.size() == 1 )
                {
                    String vName = ((Element)vListaSez.get(0)).getName();

                    if ( vName.length() == 3 )
                    {
                        vSetup = (Element)vListaSez.get(0);
                    }
                }
            }
        }

        // With response input type 3, a SecList that carries Sec elements and a form that is not a
        // new configuration, the method stops here, before the existing user responses are
        // removed, so the current DOM keeps its answers untouched.
        if (    ( iRuntime.getXmlResponseTypeInput() == 3 )
            &&  ( vRespSecList    != null )
            &&  ( vRespSecList.element("Sec") != null ) 
            &&  !aFForm.isNewConfig() )
        {
            return;
        }
    }

    // Existing user responses are cleared before anything is loaded, so every path below starts
    // from an empty answer set; the early returns above are the only ways to keep the previous
    // answers.
    UIG30Utility.removeUserResponse( getDocumentXML(),null );

/* Casistica di Pagina proveniente dalla menuistica, quindi anche FO di ingresso, quindi con DOM nullo */
    if (    ( iFormType == 11 
        &&  ((aFForm == null) 
        ||   (aFForm.getXML() == null) 
        ||   (aFForm.isNewConfig()) )  ) )
    {   
        if ( XmlUtility.isLogRuntimeEnabled() ) XmlUtility.out( "CfWebForm.setValue --> Xml Risposte NULLO" );
        
        // Default answers are added only when iAuxSecDefined is set; any failure while building
        // them is swallowed, so a partial set of defaults can remain.
        if ( iAuxSecDefined )
        {
        try {
            String vRis = TelbetixUtility.dateToCode( Calendar.getInstance(),"*YYMD" );
            String vDec = TelbetixUtility.decodeObject( SessionManager.getInstance().getTransaction().getClientSessionID(),"D8","*YYMD",vRis );
            
/* Risposte predefinite: data odierna, pi greco, e, utente */
            XmlUtility.addDefaultResp( iXML.getRootElement(),"OGGI",vRis,vDec ); 
        
            XmlUtility.addDefaultResp( iXML.getRootElement(),"*PI", String.valueOf( Math.PI ),"" );
            XmlUtility.addDefaultResp( iXML.getRootElement(),"*E", String.valueOf( Math.E ),"" );
            String user   = null;
            String desc   = null;

            // The runtime user code wins when present; otherwise the user is taken from
            // MainGuiFrame with an empty description.
            if ( iRuntime != null && StringUtility.isNotEmpty(iRuntime.getUserCode()) )
                {
                user = iRuntime.getUserCode();
                desc = iRuntime.getUserDec();
                }
            else
                {
                user = MainGuiFrame.getUser();
                desc = "";
                }
            addDefaultResponse( "_USER", user, desc );
        } catch( Exception e ){}
        }
        
        return;
    }
    
/*  se non sono ne di tipo xml standard nè positional skippa */
    if ( vFFormRoot == null )
        return;
        
/* Analisi e recupero delle risposte, si parte considerando il formato XML
 *  <Risposte>
 *      <Risposta> .....
 *
 * Se esiste <DATI> devo trattarlo come positional
 *  <DATI> 4200262520</DATI>
 */
    Element   vXmlRisposte    = null;
    
    Element   vDati           = (Element)vFFormRoot.selectSingleNode("Risposte/DATI");

    Element   vWizard         = (Element)vFFormRoot.selectSingleNode("Risposte/WIZARD");

    Element   vVarValue       = (Element)vFFormRoot.selectSingleNode("Risposte/VARVALUE");

    // The response formats are tested in this order, DATI, WIZARD, VARVALUE, Setup, and only the
    // first one present is converted; a conversion error sets vXmlRisposte to null and is logged,
    // not thrown.
    if ( vDati != null )
    {
        try
        {
            if ( iIsDebugMode ) out( "setResponses ricevuto XML come DATI=\n" + vDati.asXML() + " \n ------ fine XML ---- " );            
            
            vXmlRisposte = UIG30Utility.convertPositional2RisResponses( aFForm.getXML(),this.iXML );

            if ( iIsDebugMode ) out( "setResponses convertito in XML=\n" + vXmlRisposte+ " \n ------ fine XML ---- " );
        }
        catch( Exception ex )
        {
            vXmlRisposte = null;
            XmlUtility.error( ex );
        }
    }
    else if ( vWizard != null )
    {
        try
        {
            if ( iIsDebugMode ) XmlUtility.out( "setResponses ricevuto XML come WIZARD=\n" + vWizard.asXML() + " \n ------ fine XML ---- " );            
            
            vXmlRisposte = UIG30Utility.convertWizardResponses( aFForm.getXML(),this.iXML );

            if ( iIsDebugMode ) XmlUtility.out( "setResponses convertito in XML=\n" + vXmlRisposte.asXML()+ " \n ------ fine XML ---- " );
        }
        catch( Exception ex )
        {
            vXmlRisposte = null;
            XmlUtility.error( ex );
        }
    }
    else if ( vVarValue != null )
    {
        List    vVarValueList = vVarValue.attributes();
        
        try
        {
            if ( iIsDebugMode ) XmlUtility.out( "setResponses ricevuto XML come VARVALUE=\n" + vVarValue.asXML()+ " \n ------ fine XML ---- " );
            
            Element vRisposte = vFFormRoot.element("Risposte");
            
            // Each VARVALUE attribute becomes a Risposta with Dom as the attribute name and Ris as
            // its value, appended to the existing Risposte; VARVALUE is then detached, so it is
            // not processed a second time.
            for ( int i=0; i<vVarValueList.size(); i++ )
            {
                Attribute  vAtr = (Attribute)vVarValueList.get(i);
                vRisposte.addElement("Risposta")
                         .addAttribute("Dom", vAtr.getName() )
                         .addAttribute("Ris", vAtr.getValue() );
            }
            
            vXmlRisposte = vFFormRoot;
            
            vVarValue.detach();

            if ( iIsDebugMode ) XmlUtility.out( "setResponses convertito in XML=\n" + vXmlRisposte.asXML()+ " \n ------ fine XML ---- " );
        }
        catch( Exception ex )
        {
            vXmlRisposte = null;
            XmlUtility.error( ex );
        }
    }
    else if ( vSetup != null )
    {
        List    vVarValueList = vSetup.attributes();
        
        // In the Setup case the answers are written into the received form's own root, inside a
        // newly added Risposte element.
        vXmlRisposte = aFForm.getXML();

        try
        {
            if ( iIsDebugMode ) XmlUtility.out( "setResponses ricevuto XML come VARVALUE=\n" + vSetup.asXML()+ " \n ------ fine XML ---- " );
            
            Element vRisposte = vXmlRisposte.addElement("Risposte");
            
            for ( int i=0; i<vVarValueList.size(); i++ )
            {
                Attribute  vAtr = (Attribute)vVarValueList.get(i);
                // The return value is not used here; getQuestionProp below looks the question up
                // again.
                getQuestion( vAtr.getName() );
                Element    vPropDom = getQuestionProp( vAtr.getName() );

                // Attributes that match no question are only logged and are dropped from the
                // answers.
                if ( vPropDom != null )
                {
/* Analisi esame se la risposta è multipla da gestire */
                    String vTipoParam = UIG30Utility.evaluateExpression( vPropDom.attributeValue("TACFDC",""),null,iXML );
                    
                    // TACFDC evaluates to a type of two characters followed by an optional
                    // parameter; for example "CNCLI" gives type "CN" and parameter "CLI". A
                    // shorter value gives a type of two blanks and an empty parameter.
                    String vTipo = ((vTipoParam != null) && (vTipoParam.length() >= 2)  ) ? vTipoParam.substring( 0,2 ) : "  ";
                    String vParametro = ((vTipoParam != null) && (vTipoParam.length() > 2 )  ) ? vTipoParam.substring( 2 ) : "";  
                    
                    // When TACFDA evaluates to "1" the flat value is a multiple answer and is
                    // split into several Risposta elements; any other value yields a single
                    // Risposta.
                    if ( "1".equals( UIG30Utility.evaluateExpression( vPropDom.attributeValue("TACFDA" ),null,iXML ) ) )
                    {
                        UIG30Utility.splitFlatMultiResponseToRisposteRisposta( 
                                             vAtr.getName(),
                                             vTipo,
                                             vParametro,
                                             vAtr.getValue(),
                                             vRisposte );
                    }
                    else
                    {
                        vRisposte.addElement("Risposta")
                        .addAttribute("Dom", vAtr.getName() )
                        .addAttribute("Ris", vAtr.getValue() );
                    }
                }
                else
                {
                    XmlUtility.out( "Fornita risposta non definita: " + vAtr.getName() + " valore:" + vAtr.getValue() );
                }
            }

            if ( iIsDebugMode ) XmlUtility.out( "setResponses convertito in XML=\n" + vXmlRisposte.asXML()+ " \n ------ fine XML ---- " );
        }
        catch( Exception ex )
        {
            vXmlRisposte = null;
            XmlUtility.error( ex );
        }
        
        // The SecList is detached after conversion, so the later test for an external SecList
        // finds vRespSecList without a parent; the Sec check still runs on the element itself.
        vRespSecList.detach();
    }    
    
/*  Altrimenti formato standard da considerare */
    Element   vRespStd       = (Element)vFFormRoot.selectSingleNode("Risposte/Risposta");
    boolean   vIsRespSecListExt = false;
    
    // An external SecList is one without Sec children; only then, and only when there is no
    // standard Risposta, are answers taken from the emulated DOM.
    if ( vRespStd == null && vRespSecList != null )
        vIsRespSecListExt = ( vRespSecList.element("Sec") == null );

/* Senza risposte standard e con SecList senza Sec le risposte vengono prese dal DOM emulato */
    if ( vRespStd == null && vIsRespSecListExt )
    {
        try
        {
            setAllEmuDomResp(vFFormRoot);

/* Se presente la chiave web aggiorna gli ArrayRisp delle domande CFD_CFG */
            if ( iCom.iWebKey != null )
            {
                List  vDomande = iXML.getRootElement().selectNodes("//Oggetto[@Parametro='CFD_CFG']");
                for (int i=0; i<vDomande.size(); i++)
                    updateResponseForHtmlNextDom( (Element)vDomande.get(i) );
            }
        }
/*  Gestione dell'errore se presenti problemi sulle conversioni */
        catch( Exception ex )
        {
            // When the exception carries no message, its class name is used, so the CfWebException
            // always has some text; the received XML is attached for diagnosis.
            String vErrMsg = ex.getMessage();
            if ( StringUtility.isEmptyString( vErrMsg ) ) vErrMsg = ex.getClass().getName(); 
        
            String vXmlResp = "";
            if ( vFFormRoot != null )
                vXmlResp = vFFormRoot.asXML();

            XmlUtility.error( ex );
            
            throw( new CfWebException( vErrMsg + "\nXML usato:\n",  "Errore aggiornamento risposte Setup.",vXmlResp ) );
        }
    }
    else
    {
/* Se proveniente dalle gestioni sopra ho comunque il DOM delle risposte */
        if ( vXmlRisposte == null )
            vXmlRisposte = aFForm.getXML();
        
        if ( vXmlRisposte == null )
            return;

/* Sostituisce i Buttons del form con quelli ricevuti */
        Element vNewButtons = vXmlRisposte.element("Buttons");
        // The form's Buttons are always removed and are replaced only when the received XML
        // carries its own; a response without Buttons leaves the form with none.
        Element vButtons = iXML.getRootElement().element("Buttons");
        iXML.getRootElement().remove(vButtons);
        
        if ( vNewButtons != null )
        {
            iXML.getRootElement().content().add(vNewButtons.createCopy());
        }
       
        // Without a standard Risposta the Buttons swap above is the only change made.
        if ( vRespStd  == null )
            return;

        if ( XmlUtility.isLogRuntimeEnabled() )
        {
            out( "setResponse XML risposte=\n "     + vXmlRisposte.asXML() );
            out( "setResponse XML Form prima caricamento risposte=\n "     + iXML.asXML() + "\n--------------  fine XML PRIMA ----------\n" );
        }
        
/* Inizializza le risposte standard direttamente sul DOM corrente */
        setResponse_RisposteRisposta( vXmlRisposte.element("Risposte"),false,aSetMode );

        if ( XmlUtility.isLogRuntimeEnabled() )
        {
            out( "setResponse XML Form DOPO caricamento risposte=\n "     + iXML.asXML() + "\n--------------  fine XML DOPO ----------\n" );
        }
    }
}
    
    private Element getQuestionProp( String aQuestionCode )
    {
        Element vQuestion = getQuestion(aQuestionCode);

        if ( vQuestion != null )
            {
            return vQuestion.element("Proprieta");
            }

        return null;
    }

	
  
	private Element getQuestion(String aQuestionCode) {
		try {
			if (aQuestionCode!=null) 
			{
				//Ricerca domanda
				Element vDom = (Element) iXML.selectSingleNode("/*/Oggetto/Oggetto/Oggetto[@Codice='" + aQuestionCode + "']");
				if (vDom!=null) {
					return vDom;
				}
				else {
					XmlUtility.out("getQuestion. Non trovata domanda con codice" + aQuestionCode);  
								  
				}
			} else {
				XmlUtility.out("getQuestion. Impossibile cercare domanda nulla");  
			}
		}
		catch(Exception exc) {
			XmlUtility.out("getQuestion", exc);
		}
		return null;
	}
	
	/**
	 * Imposta le risposte
	 */
	public void setResponse_RisposteRisposta(Element aXmlRisposte, boolean aCleanResponse, String aSetMode) 
	{
		if (aXmlRisposte==null) {
			return;
		}
		
		List<Element> vRisposte = aXmlRisposte.elements("Risposta");

		// The form is marked as saved before any response is processed. An early return for a null
		// input leaves it untouched.
		setSaved(true);
		
		//Inizializzo a null perché se ho trovato domande sbagliate (risposte arrivate e salvate in modo errato
		//devo fare confronti nel corpo del for e poi
		List<Element> vQstList=null;
		ArrayList<Element> vSkipQst = new ArrayList();
		
		//Cache domande per velocizzare l'elaborazione
		Hashtable<String, Element> vCacheDomande = new Hashtable();
		boolean vIsSceInListCfg = false;
		Element vParent = null;
	

		for (int i=0; i<vRisposte.size(); i++) 
		{
			Element vRisposta = vRisposte.get(i);
			if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("CfWebForm.setResponse vRisposta = " + vRisposta.asXML());

			//Domanda correlata alla risposta 
			String vDomCode = vRisposta.attributeValue("Dom");

			// Responses without a Dom attribute are skipped entirely, including their note.
			if (StringUtility.isEmptyString( vDomCode) == false )
			{

				//Cerco la domanda nella cache.
				Element vDomanda = vCacheDomande.get(vDomCode);
				//Determina vIsSceInListCfg
				//Se ho già trovato la domanda la cerco nella cache. Leggo solo il parametro configurato e la categoria di domanda
				if (vDomanda!=null) {
					vParent = vDomanda.getParent();
					if ( vParent!=null && "CFD_CFG".equals( vParent.attributeValue("Parametro") ) ) {
						String vCategDomanda = ((Element) vDomanda.selectSingleNode("Proprieta")).attributeValue("TACFDD");
						vIsSceInListCfg= "02".equals( vCategDomanda.trim() );
					}
				}
				
				//Se non la cerco nella cache la trovo e la memorizzo nella cache
				if (vDomanda==null) {
					vDomanda = XmlUtility.getDomanda(iXML.getRootElement(), vDomCode);
					
					//Se runtime in dialog e ancora non ho trovato domanda codice sbagliato: recupero le domande al primo giro e poi cerco
					//progressivamente nel dialog
					if (vDomanda==null) {
						// The fuzzy match is tried only when the runtime was called from a dialog.
						// The node list is read once, on the first miss, and reused.
						if (iRuntime!=null && iRuntime.iIsCalledFromDialog==true) {
							if (vQstList==null) {
								vQstList = iXML.selectNodes("/*/Oggetto/Oggetto/Oggetto");
							}							
							vDomanda = cercaDomanda(vQstList, vSkipQst, vDomCode);
						}
						
						if (vDomanda==null) {
							// A response whose question cannot be found is dropped without a note
							// or an answer.
							continue;
						} else {
							// From here on the resolved question's real code is used, so the cache
							// is keyed by the real code, not the wrong one.
							vDomCode = vDomanda.attributeValue("Codice");
						}	
					}
					
					//Rimuovo le risposte se gestito pulisci e domanda semplice o in griglia
					if (aCleanResponse) {
					
						Element vOldResponse = vDomanda.element("Risposte");
						if (vOldResponse!=null) {
							vDomanda.remove(vOldResponse);
						}
						
				   	}
					
					//Memorizzo la domanda nella cache
					vCacheDomande.put(vDomCode, vDomanda);
					
					vParent = vDomanda.getParent();
					vIsSceInListCfg = false;
					
					//Agisce sui nodi figli Oggetto
					String vCategDomanda = ((Element) vDomanda.selectSingleNode("Proprieta")).
									attributeValue("TACFDD");
					
					if ( vParent!=null && "CFD_CFG".equals( vParent.attributeValue("Parametro") ) ) {
						
						
						// Category "02" under a CFD_CFG parameter: every listed value of the
						// question is first turned into a Risposta carrying Ris=Codice and
						// Dec=Testo, and applied as a response.
						if ("02".equals(vCategDomanda.trim())) 
						{
							vIsSceInListCfg = true;
							try 
							{
							
								List<Element> vListaValori  =  vDomanda.selectNodes("Oggetto/Oggetto");
								for (int j=0; j < vListaValori.size(); j++)
								{
									Element vValore=vListaValori.get(j);	
							        Element vRis = UIXmlUtilities.buildElementFromString("<Risposta/>");
							        vRis.addAttribute("Ris", vValore.attributeValue("Codice"));
							        vRis.addAttribute("Dec", vValore.attributeValue("Testo"));
							        setQuestionResponseCfgMult(vDomanda, vRis, vIsSceInListCfg, aSetMode); 
							
								 }
							
								
							}
							catch(Exception exc)
							{
								 XmlUtility.error(exc);
							}	
						
						}//end if CFD_CFG multi.
						else
						{
							if (aCleanResponse)
							{
						  
								//se la categoria e' 01
								if ("01".equals(vCategDomanda.trim())) {
									//Cerco nodo risposte direttamente sotto a domanda
									Element vRespEl = vDomanda.element("Risposte");
								}
								else {
									//Recupero tutti i nodi risposte SENZA specificare primo o secondo nodo
									//perché il secondo deve diventare primo quando il primo ènodo viene cancellato
									List vRespList = vParent.selectNodes("descendant::Risposte");
									for (int j=vRespList.size()-1; j>=0; j--) {
										((Element)vRespList.get(j)).detach();
									}
									
								}
							}
				        
						} //end else CFD_CFG != multi
												
						
					} //end if vParent.attributeValue("Parametro") =  CFD_CFG
					else
					{
					    if (aCleanResponse){
							//Cerco nodo risposte direttamente sotto a domanda
							Element vRespEl = vDomanda.element("Risposte");							    	
					    }
					}//end else vParent.attributeValue("Parametro") != CFD_CFG
					   
				}//end if vDomanda==null
				
				//Memorizzo la domanda sbagliata in una struttura interna in modo da escluderla alla prossima ricerca.
				vSkipQst.add(vDomanda);
				
				//Note nel West - salvo la nota indipendentemente dal tipo di domanda (CFD_CFG oppure no)
		        Element vNota = vRisposta.element("Nota");
				// A missing Nota still calls setQuestionNote with an empty string, so any earlier
				// note is overwritten.
				String vTestoNota = "";
				if (vNota!=null) {
			         vTestoNota = vNota.getText();
				} 
				setQuestionNote(vDomanda , vTestoNota);

				// vParent comes from the current question. It is set either from the cache branch
				// or right after lookup.
				if (vParent!=null && "CFD_CFG".equals(vParent.attributeValue("Parametro"))) {
					if (XmlUtility.isLogRuntimeEnabled()) out("setResponse: domanda configurata="+ vDomCode +"imposto risposta=\n" + vRisposta.asXML() + " \ndomanda=\n"+vDomanda.asXML() );
					setQuestionResponseCfgMult(vDomanda, vRisposta,  vIsSceInListCfg, aSetMode); 
					if (XmlUtility.isLogRuntimeEnabled()) out("ottengo domanda step2 =\n"+vParent.asXML() );
				}
				else {
						setQuestionResponse_Risposta(vDomanda, vRisposta, aSetMode);
				}

			}//end check of vDomCode=null
			
		} //end of FOR risposte

        //Cancella il nodo risposte perche` non e` piu` utilizzabile per il next dom.
        if (iXML.getRootElement()!=null)
		{
			//Remove Node Risposte della Root
			Element vRispList = iXML.getRootElement().element("Risposte");
			// The root Risposte node is removed after processing. Responses are read from
			// aXmlRisposte, not from this node.
			if (vRispList!=null) {
				vRispList.detach();
			}
		}
        
        //Aggiorna il nodo Risposte per il prossimo dom.
        //Se la domanda fa parte di un parametro configurato.
        if (iCom.iWebKey!=null)
        {
               
			// Done only when iCom.iWebKey is set. Every CFD_CFG parameter in the document is
			// refreshed, not only the ones touched by this call.
			List vDomande = iXML.getRootElement().selectNodes("//Oggetto[@Parametro='CFD_CFG']");
			for (int i=0; i<vDomande.size(); i++) {
				Element vDomCfg = (Element)vDomande.get(i);
				 
				 if (XmlUtility.isLogRuntimeEnabled()) out(".setResponse domanda configurata prima di updateResponseForHtmlNextDom =\n" + vDomCfg.asXML()+"\n" );
				updateResponseForHtmlNextDom(vDomCfg);
				 if (XmlUtility.isLogRuntimeEnabled()) out(".setResponse domanda configurata DOPO di updateResponseForHtmlNextDom =\n" + vDomCfg.asXML()+"\n\n" );
				
			}
	    }//end if
    }//end setResponse

	
    /**
     * Riceve una struttura dati di domande e di domande saltate e cerca tra di
     * loro quella maggiormente affine con il domCode sbagliato passato
     * 
     * @param aQstList struttura contenente le domande tra cui effettuare la ricerca
     * @param aSkipList lista delle domande da skippare. Possibile avere lista vuota
     * @param aWrongDomCode domCode sbagliato
     * @return Ritorna null se non riesce a trovarla
     */
    private Element cercaDomanda(List aQstList, ArrayList aSkipList, String aWrongDomCode) {
    	
		// Codes of null or of one character never reach the fuzzy search. A code of length 0 is
		// let through.
		if (aWrongDomCode==null || aWrongDomCode.length()==1) {
			return null;
		}
	 							 
		Element vDomanda = null;
		
		// Returns the first candidate that matches, in document order, so when two questions are
		// equally close to the wrong code the earlier one wins.
		for (int i=0; i<aQstList.size(); i++) {
			vDomanda = (Element)aQstList.get(i);
			String vDomCode = vDomanda.attributeValue("Codice");
			
			//Escludo le domande da skippare
			for (int j=0; aSkipList!=null && j<aSkipList.size(); j++) {
				Element vSkipDom = (Element)aSkipList.get(j);
				if (vDomCode.equals(vSkipDom.attributeValue("Codice"))) {
					vDomCode=null;
					break;
				}
			}
					 
			//Controllo la differenza dimensionale tra i due codici domanda
			if (vDomCode==null || Math.abs(aWrongDomCode.length() - vDomCode.length())>2) {
				continue;
			}
			
			// Dots become underscores before the codes are used as regular expressions, so a dot
			// in a code matches only itself. The dots added afterwards are the wildcards, one per
			// differing character. Case is ignored.
			vDomCode = vDomCode.replace('.', '_').toLowerCase();
			aWrongDomCode = aWrongDomCode.replace('.', '_').toLowerCase();
			// One pattern per position of the longer code minus one. For codes of 5 and 6
			// characters this gives 5 patterns. For two one-character codes it gives 0, and
			// writing vPattern[0] then throws.
			int vPatternCount = Math.max(aWrongDomCode.length(), vDomCode.length())-1;
			
			//Controllo tutte le possibili differenze
			//- 1char
			//+ 1char
			//substituted char

			String[] vPattern = new String[vPatternCount];
			
			if (aWrongDomCode.length() > vDomCode.length()) {
				 
				// vAdd holds one wildcard dot per extra character of the wrong code. For "ab1"
				// against "ab12_" that is "..".
				String vAdd = StringUtility.toSizedString(".", (aWrongDomCode.length() - vDomCode.length()), true, '.');

				//Intestazione (caso in più in testa)
				vPattern[0] = StringUtility.toSizedString(vDomCode, vPatternCount+1, false, '.');
				
				//Casi in più fra una lettera e l'altra 
				for (int j=1; j<vPatternCount-1; j++) {
					vPattern[j] = vDomCode.substring(0, j) + vAdd + vDomCode.substring(j);
				}
				
				//Casi in più in coda (l'aggiunta del char in più prima del finale si copre nei casi in più in testa
				vPattern[vPatternCount-1] = vDomCode + vAdd;
				
				if (match(vPattern, aWrongDomCode)==true) {
					return vDomanda;
				}
			}
			else if (aWrongDomCode.length() == vDomCode.length()) {
			
				// Equal lengths: each pattern replaces exactly one character with a dot. For
				// "abcd": ".bcd", "a.cd", "ab.d", "abc.".
				vPattern = new String[vPatternCount+1];
				vPattern[0] = "." + vDomCode.substring(1);
				
				for (int j=1; j<vPatternCount; j++) {
					vPattern[j] = vDomCode.substring(0, j) + "." + vDomCode.substring(j+1);
				}
				
				//(è il casi finale di sultuzione carattere finale)
				vPattern[vPatternCount] = vDomCode.substring(0, vPatternCount) + ".";
				if (match(vPattern, aWrongDomCode)==true) {
					return vDomanda;
				}
			}
			else {							
				// Mirror of the longer-wrong-code case. The patterns are built from the wrong code
				// and matched against the candidate, so a wrong code that is missing characters
				// still matches.
				String vAdd = StringUtility.toSizedString(".", (vDomCode.length()-aWrongDomCode.length()), true, '.');
				
				//Intestazione (caso in più in testa)
				vPattern[0] = StringUtility.toSizedString(aWrongDomCode, vPatternCount+1, false, '.');
				
				//Casi in più fra una lettera e l'altra 
				for (int j=1; j<vPatternCount-1; j++) {
					vPattern[j] = aWrongDomCode.substring(0, j) + vAdd + aWrongDomCode.substring(j);
				}
				
				//Casi in più in coda (l'aggiunta del char in più prima del finale si copre nei casi in più in testa
				vPattern[vPatternCount-1] = aWrongDomCode + vAdd;
				if (match(vPattern, vDomCode)==true) {
					return vDomanda;
				}
			}
				 
		}
		
		return null;
    }
    
    private boolean match(String[] aPattern, String aDomCode) {
    	// Matcher.matches requires the whole code to match, not a substring. A pattern is compiled
    	// again for every call.
    	for (int j=0; j<aPattern.length; j++) {
    		// regular expression - create a Pattern object
    		Pattern p = Pattern.compile(aPattern[j]);
    		// match a string against a pattern using a Matcher
    		Matcher m = p.matcher(aDomCode);
    		if (m.matches()==true) {
    			return true;
    		}
    	}
    	
    	return false;
    }
    

	/**
	 * Imposta la risposta giusta per le domande legate a parametri (domande configurate)
	 */
 private void setQuestionResponseCfgMult(Element aDomanda, Element aRisposta,  boolean aIsSceInListCfgMult, String vSetMode) {
	 		int vStart = 0;
			int vEnd = 0;
			String vCfgForWeb= new String();
			String vRispostaCFG= aRisposta.attributeValue("Cfg");
			
			//se si tratta di domanda con griglia e sono arrivati i valori della configurazione in modo multiplo
			//(cioe sono arrivate più risposte), le stacco dal nodo Oggetto della configurazione.Queste stesse risposte
			//verranno attacate, qui di seguito al nodo Oggetto nella parte iniziale del "parametro configutato"
			if (aIsSceInListCfgMult) {
					
				//cerco la risposta uguale a quella arrivata e la cancello (per non tenere i doppi valori)	
				List<Element>  vRespList = aDomanda.selectNodes("Risposte/Risposta");
				// Indexes into vRespList stay valid after a detach because the list is a snapshot.
				// Position i+1 in the following siblings therefore assumes that the grids were
				// aligned before any removal.
				for (int i=0; i<vRespList.size(); i++) {
					
					Element vResp = vRespList.get(i);
					
					if (vResp.attributeValue("Ris").equals(aRisposta.attributeValue("Ris"))) {
					   vResp.detach();
					   
					   //a questo punto , cancello la stessa risposta (posizione i) dalle griglie successive presenti
					   //nella sezione parametro configurato.
					   String vXPath="following-sibling::Oggetto";
					   List<Element> vNextSiblings = aDomanda.selectNodes(vXPath);
					   for (int j=0; j<vNextSiblings.size(); j++) {
							Element vDom = vNextSiblings.get(j);
							// Throws if a following sibling has no Risposta at that position.
							vDom.selectSingleNode( "Risposte/Risposta[position()=" + (i+1) + "]").detach();
					   	}
			   		
					}
				}
			}
				
			// Cfg is a fixed-width string. Each following sibling takes TACFDN characters in
			// order. With widths 3 and 2, "AB 12" gives "AB" and "12".
			if (StringUtility.isNotEmpty(vRispostaCFG) || aIsSceInListCfgMult) 
			{
				if (XmlUtility.isLogRuntimeEnabled())	XmlUtility.out( "setValueDomCfg valore attributo Cfg = " + vRispostaCFG);	

				String vXPath="following-sibling::Oggetto";
				List<Element> vNextSiblings = aDomanda.selectNodes(vXPath);
	
				for (int j=0; j<vNextSiblings.size(); j++) 
				{
					Element vDom = vNextSiblings.get(j);
					Element vProp = vDom.element("Proprieta");
					int vLung = Integer.parseInt(vProp.attributeValue("TACFDN"));
					vEnd = vStart + vLung;
					String vValue ="";
					boolean vException = false;
					
					try {
						// A last field that is shorter than its width makes substring fail. The
						// rest of the string is taken instead, and an empty value results if
						// vStart is past the end.
						vValue = (vRispostaCFG.substring(vStart, vEnd)).trim();
					}
					catch (Exception exc) {
						vException = true;
					}
		
					//E' successo perche' l'ultimo campo ha il numero di caratteri corretto (non manca lo spazio)
					//ma e' l'ultimo restituito Quindi si prende tutto il resto della stringa
					if (vException) {
						try {
							vValue = (vRispostaCFG.substring(vStart)).trim();
						}
						catch (Exception exc) {
							vValue = "";
						}
					}
					
					//Definisco il tipo della domanda.
					String vTipoParametroOgg = vProp.attributeValue("TACFDC");  
					String vTipo = "";
					if (StringUtility.isNotEmpty(vTipoParametroOgg) && (vTipoParametroOgg.length() >= 2)) {
						vTipo = vTipoParametroOgg.substring(0,2);
					}
					
					boolean vIsNumeric = TelbetixUtility.isNumericObject(vTipo);
					
					//si tratta di un valore numerico
					if (vIsNumeric) {
						 int  iNumDecAsInt = UIG30Utility.getResponseNumDec(vProp, 0);
						 int iLength  = UIG30Utility.getResponseLength(vProp, 0);
						 try {
							 // A value like 5.0 is shown as "5". The dot is then replaced with
							 // iDecimalSeparator. A conversion failure keeps the raw value.
							 Double vNumberAsDouble = TelbetixUtility.codeToDouble(vValue,  iLength,  iNumDecAsInt, true);
							 String vNumber = vNumberAsDouble.toString();
							 //Tolgo i ".0"...
							 if (StringUtility.endsWith(vNumber, ".0")==true) {
								 vNumber = vNumber.substring(0, vNumber.length()-2); 
							 }
							vValue = StringUtility.replace( vNumber, ".", iDecimalSeparator);
						 } catch (Exception exc2) {
						 }
					} else {
						if (TelbetixUtility.isDateObject(vTipo)) {
							
						}
					}							
						
					
					String vDec = null;
					if ( vIsNumeric==false && StringUtility.isNotEmpty(vValue)) {
						vDec = TelbetixUtility.decodeObject(SessionManager.getInstance().getTransaction().getClientSessionID(),
														 vTipoParametroOgg, 
														 vValue);
					}


						Element vRisposteDomanda = vDom.element("Risposte");
						if (vRisposteDomanda==null) {
							vRisposteDomanda = vDom.addElement("Risposte");
						}
						Element vRispostaDomanda = vRisposteDomanda.addElement("Risposta");

						// A value starting with "!" is stored as an empty answer. It is still
						// added to vCfgForWeb as empty.
						if (StringUtility.startsWith( vValue, "!" ))
						{
							vValue = "";
						}
						
						vRispostaDomanda.addAttribute("Ris",vValue);
						if(StringUtility.isNotEmpty(vDec)){
							vRispostaDomanda.addAttribute("Dec",vDec);
						}
						String vMsg = "XMLUtility.setValueDomCfg aggiunta risposta domanda = " +
									vDom.attributeValue("Codice") +" valore =" + vValue;
						if (XmlUtility.isLogRuntimeEnabled())	{
							XmlUtility.out(vMsg);
						}				
						// The rebuilt Cfg separates the values with "|" and keeps a trailing "|".
						// For two values: "AB|12|". It replaces the incoming Cfg attribute.
						vCfgForWeb += (vValue + "|"); 				
						vStart = vEnd;
				}//i-EsimO oggetto
				aRisposta.addAttribute("Cfg",vCfgForWeb);	
			}	
			else 
			{
				//se la risposta contiene sotto risposte dei sottoquesiti vuol dire che la domanda e' composta
				// un solo parametro e piu' domande che riguardano la stessa classe.
				if( aRisposta != null && !aRisposta.elements("Risposta").isEmpty() ){
					Element vXmlDom = aDomanda.getParent();
					List vSubRespList = aRisposta.elements("Risposta");
					for (int i = 0; i < vSubRespList.size(); i++) 
					{
						if (XmlUtility.isLogRuntimeEnabled())	XmlUtility.out("vSubRespList.size()=" + vSubRespList.size());	
						Element vSubResp = (Element)vSubRespList.get(i);
						// The sub-responses map by position to the parent's children, starting at
						// the 2nd Oggetto. Child 1 is assumed to be this question.
						StringBuffer vXPath = new StringBuffer()
								.append("Oggetto[")
								.append("position()").append("=").append(i+2)
								.append("]");
						if (XmlUtility.isLogRuntimeEnabled())	XmlUtility.out("XmlUtility aggiunta sub domande XPath=" + vXPath.toString());
						Element vSubDom = (Element)vXmlDom.selectSingleNode(vXPath.toString());
						Element vSubDomResp = vSubDom.element("Risposte");
						if (vSubDomResp==null) {
							vSubDomResp=vSubDom.addElement("Risposte");
						}
						if (XmlUtility.isLogRuntimeEnabled())	 XmlUtility.out("aggiunta risposta =" + vSubResp.attributeValue("Ris"));
						if (XmlUtility.isLogRuntimeEnabled())	 XmlUtility.out("alla domanda =" + vSubDom.attributeValue("Codice"));
						vSubDomResp.content().add((Element)vSubResp.clone());
					}
				}
			}

			Element vRisposteDomanda = aDomanda.element("Risposte");
			//se non ci sono le risposte le creo.
			if (vRisposteDomanda==null) {
				vRisposteDomanda = aDomanda.addElement("Risposte");
			}

			// A copy of the response, with the rewritten Cfg, is always appended to the question
			// itself.
			vRisposteDomanda.content().add((Element)aRisposta.clone());

	}


	@SuppressWarnings("unchecked")
	private void setQuestionResponse_Risposta(Element aQuestion,
			Element aResponse, String aSetMode) {
		boolean vSkipPostRule = false;
		String vTipoControllo = aQuestion.element("Proprieta").attributeValue(
				"TACFDM");
		boolean vNonControlloDaStruttura = "N".equals(vTipoControllo)
				|| "1".equals(vTipoControllo);
		boolean vNonControlRisposta = false;

		String vFlg = aResponse.attributeValue("Flg", "");
		// For form type 11 the TACFDM control type is ignored. The first character of Flg decides
		// it instead: '1' gives "1", and anything else, including an empty Flg, gives a single
		// space.
		if (iFormType == 11) {
			if (vFlg.length() >= 1) {
				vTipoControllo = vFlg.charAt(0) == '1' ? "1" : " ";
			} else
				vTipoControllo = " ";
		}
		boolean vAccettaAsteriscoAsterisco = "*".equals(vTipoControllo);
		@SuppressWarnings("unused")
		boolean vAccettaSoloInList = "I".equals(vTipoControllo);
		boolean vAccettaSoloEsistente = StringUtility.isEmpty(vTipoControllo);

		if (XmlUtility.isLogRuntimeEnabled()) {
			XmlUtility.out("domanda =" + aQuestion.asXML());
			XmlUtility.out("risposta=" + aResponse.asXML());
		}

		// The third character of Flg set to '1' marks the question to skip post rules. A Flg
		// shorter than three characters leaves SkipRule empty.
		if (vFlg.length() >= 3) {
			vSkipPostRule = vFlg.charAt(2) == '1';
		}
		// SkipRule is always rewritten here. When a question gets several responses through
		// setQuestionResponse_DomRis, the last response's Flg wins and replaces any Frz value set
		// there.
		aQuestion.addAttribute("SkipRule", vSkipPostRule ? "1" : "");

		Element vRisposteDomanda = aQuestion.element("Risposte");
		Element vDefault = null;
		Element vPropDom = aQuestion.element("Proprieta");
		if (vPropDom == null) {
			if (XmlUtility.isLogRuntimeEnabled()) {
				XmlUtility.out("trovata domanda senza proprieta ="
						+ aQuestion.asXML());
			}
			XmlUtility.error("Trovata domanda senza proprieta ="
					+ aQuestion.asXML());
			return;
		}
		String vTipoParam = UIG30Utility.evaluateExpression(
				vPropDom.attributeValue("TACFDC", ""), null, iXML);
		String vTipo = null;
		String vParametro = null;

		if (TelbetixUtility.isVariable(vTipoParam)) {
			String[] vTP = TelbetixUtility.getTipoParametroAsVariable(vTipoParam);
			vTipo = vTP[0];
			vParametro = vTP[1];
		} else {
			// A plain type/parameter splits after two characters: "AR123" gives type "AR" and
			// parameter "123". A value shorter than two characters gives type "  " (two spaces)
			// and an empty parameter.
			vTipo = (vTipoParam != null && vTipoParam.length() >= 2) ? vTipoParam
					.substring(0, 2)
					: "  ";
			vParametro = (vTipoParam != null && vTipoParam.length() > 2) ? vTipoParam
					.substring(2)
					: "";
		}

		boolean vIsMultipla = false;
		boolean vIsDynamic = StringUtility.isNotEmpty(vPropDom.attributeValue(
				"TACFDH", ""));
		if (iCheckMultiAssignement) {
			String vStrIsMultipla = vPropDom.attributeValue("TACFDA");
			vIsMultipla = "1".equals(vStrIsMultipla);
		}
		// A default answer (Who='DEF') is always dropped once a real response arrives. Without a
		// default, single-assignment checking drops the first existing Risposta, so the new one
		// replaces it.
		if (vRisposteDomanda != null) {
			vDefault = (Element) vRisposteDomanda
					.selectSingleNode("Risposta[@Who='DEF']");
			if (vDefault != null) {
				vRisposteDomanda.remove(vDefault);
			} else {
				if (iCheckMultiAssignement && !vIsMultipla) {
					Element vRisposta = vRisposteDomanda.element("Risposta");
					if (vRisposta != null)
						vRisposteDomanda.remove(vRisposta);
				}
			}
		}

		if (vRisposteDomanda == null)
			vRisposteDomanda = aQuestion.addElement("Risposte");

		int vLength = UIG30Utility.getResponseLength(vPropDom, 0);
		int vNumDec = UIG30Utility.getResponseNumDec(vPropDom, 0);

		Element vValuesElement = aQuestion.element("Oggetto");
		Element vNewRisp = (Element) aResponse.clone();
		String vValue = vNewRisp.attributeValue("Ris");

		// A value with search characters is stored unvalidated with Src="1" when a set mode is
		// given. Without a set mode it is discarded, unless the type is "**" or empty, in which
		// case it goes on to normal validation.
		if (!TelbetixUtility.isVariable(vTipoParam)) {
			if (TelbetixUtility.hasSearchCharacter(vTipo, vParametro, vValue)) {
				if (aSetMode != null) {
					vNewRisp.addAttribute("Src", "1");
					vRisposteDomanda.add(vNewRisp);
					return;
				} else {
					if (!"**".equals(vTipo) && !StringUtility.isEmpty(vTipo))
						return;
				}
			}
		}

		String vDec = null;
		vDec = vNewRisp.attributeValue("Dec");
		String vErrorMessage = null;
		String vErrorMessageLong = null;
		String vErrorTitle = null;
		// isValidResponse returns the decoding, or throws with the error texts. On an exception
		// vDec stays null, which selects the error branch below.
		try{
			vDec = UIG30Utility.isValidResponse(SessionManager.getInstance().getTransaction().getClientSessionID(),
				vTipo, vParametro, vValue, vDec, vLength, vNumDec,
				vTipoControllo, vValuesElement,
				vIsDynamic, aQuestion.attributeValue("Testo"));
		} catch(UIG30Exception e){
			vDec = null;
			vErrorMessage = e.getMessage();
			vErrorTitle = e.getTitolo();
			vErrorMessageLong = e.getMsgLong();
		}

		// For numeric objects the raw code is turned into a plain number, and Dec is not set. For
		// example, 5.0 becomes "5". A failed conversion stores an empty value.
		if (vDec != null) {
			if (TelbetixUtility.isNumericObject(vTipo)) {
				String vAS400Code = vNewRisp.attributeValue("Ris");
				if (vAccettaSoloEsistente || vAccettaAsteriscoAsterisco) {
					if (StringUtility.isNotEmpty(vAS400Code)) {

						try {
							Double vNumberAsDouble = TelbetixUtility.codeToDouble(
									vAS400Code, vLength, vNumDec,
									iNumberInTableFormat);
							vValue = vNumberAsDouble.toString();
							if (StringUtility.endsWith(vValue, ".0"))
								vValue = vValue.substring(0,
										vValue.length() - 2);
						} catch (Exception exc) {
							vValue = "";
						}

						// With the "*" control, "**" or a code ending in "**" is kept as typed
						// instead of the converted number.
						if (vAccettaAsteriscoAsterisco
								&& ("**".equals(vAS400Code) || StringUtility
										.endsWith(vAS400Code, "**")))
							vValue = vAS400Code;

						vNewRisp.addAttribute("Ris", vValue);
					}
				} else {
					if (vNonControlRisposta && vValue == null)
						vNewRisp.addAttribute("Ris", "");
				}
			} else
				vNewRisp.addAttribute("Dec", vDec);

			vRisposteDomanda.add(vNewRisp);
		} else
		{
			// The invalid response is attached with an Err attribute only when the question has no
			// Oggetto element. Otherwise the response is not stored at all.
			if (vErrorMessage == null)
				vErrorMessage = "Risposta non valida!";
			if (vValuesElement == null)
			{
				vNewRisp.addAttribute("Err", vErrorMessage);
				vRisposteDomanda.add(vNewRisp);
			}
			// Nothing is added when the exception carried no long message, because addErrorMessage
			// ignores a null message.
			addErrorMessage(vErrorMessageLong, vErrorTitle);
		}

	}

	/**
	 * Each Ris child of the question/response element becomes a Risposta with Dom, Ris and Flg.
	 * Each one is then run through the same validation as a single response. A Nota child is
	 * moved, not copied, onto the question.
	 */
	@SuppressWarnings("unchecked")
	private void setQuestionResponse_DomRis(Element aQuestion,
			Element aQstResp, String aSetMode) {
		if (aQstResp == null)
			return;
		if (XmlUtility.isLogRuntimeEnabled()) {
			XmlUtility.out("cfWebForm.setQuestionResponseNew domanda "
					+ aQuestion.attributeValue("QstId") + " - "
					+ aQuestion.attributeValue("Testo") + " risposta "
					+ aQstResp.asXML());
		}
		Element vNota = aQstResp.element("Nota");
		if (vNota != null) {
			aQuestion.add((Element) vNota.detach());
		}

		String vQstForz = aQstResp.attributeValue("Frz", "");
		aQuestion.addAttribute("SkipRule", vQstForz);
		List vRespList2 = aQstResp.elements("Ris");
		for (int i = 0; i < vRespList2.size(); i++) {
			Element vResp = (Element) vRespList2.get(i);
			Element vRisposta = UIXmlUtilities
					.buildElementFromString("<Risposta/>");
			vRisposta.addAttribute("Dom", aQstResp.attributeValue("Code"));
			vRisposta.addAttribute("Ris", vResp.attributeValue("Code"));
			vRisposta.addAttribute("Flg", vResp.attributeValue("Flg", ""));
			setQuestionResponse_Risposta(aQuestion, vRisposta, aSetMode);
		}
	}

	/**
	 * Each Ris child is written straight into Risposte without validation. Numeric codes are
	 * converted to plain numbers, and other codes get a decoded Dec.
	 */
	@SuppressWarnings("unchecked")
	private void setQuestionResponse_DomRis_OLD(Element aQuestion,
			Element aQstResp) {
		if (aQstResp == null)
			return;
		if (XmlUtility.isLogRuntimeEnabled()) {
			XmlUtility.out("cfWebForm.setQuestionResponseNew domanda "
					+ aQuestion.attributeValue("QstId") + " - "
					+ aQuestion.attributeValue("Testo") + " risposta "
					+ aQstResp.asXML());
		}
		Element vNota = aQstResp.element("Nota");
		if (vNota != null) {
			aQuestion.add((Element) vNota.detach());
		}

		String vQstForz = aQstResp.attributeValue("Frz", "");
		aQuestion.addAttribute("SkipRule", vQstForz);
		List vRespList = aQstResp.elements("Ris");
		if (!vRespList.isEmpty()) {
			Element vRisposteDomanda = aQuestion.element("Risposte");

			Element vPropDom = aQuestion.element("Proprieta");
			String vTipoParam = vPropDom.attributeValue("TACFDC");
			String vTipo = "**";
			if (vTipoParam != null && vTipoParam.length() >= 2)
				vTipo = vTipoParam.substring(0, 2);

			// The default answer is looked up and removed only once, before the first response is
			// added.
			Node vDefault;
			boolean vDefaultRemovedOrMissing = false;
			for (int i = 0; i < vRespList.size(); i++) {
				Element vResponse = (Element) vRespList.get(i);
				if (vRisposteDomanda == null)
					vRisposteDomanda = aQuestion
							.addElement("Risposte");
				else
					if (!vDefaultRemovedOrMissing) {
						vDefault = vRisposteDomanda
								.selectSingleNode("Risposta[@Who='DEF']");
						vDefaultRemovedOrMissing = true;
					if (vDefault != null)
						vRisposteDomanda.remove(vDefault);
				}

				String vFlg = vResponse.attributeValue("Flg", "");
				if (TelbetixUtility.isNumericObject(vTipo)) {
					Element vNumRisp = vRisposteDomanda.addElement("Risposta");
					String vAS400Code = vResponse.attributeValue("Code", "");
					int vLength = UIG30Utility.getResponseLength(vPropDom, 0);
					int vNumDec = UIG30Utility.getResponseNumDec(vPropDom, 0);
					String vValue = null;
					if (StringUtility.isNotEmpty(vAS400Code)) {
						try {
							Double vNumberAsDouble = TelbetixUtility.codeToDouble(
									vAS400Code, vLength, vNumDec,
									iNumberInTableFormat);
							vValue = vNumberAsDouble.toString();
							if (StringUtility.endsWith(vValue, ".0"))
								vValue = vValue.substring(0, vValue.length() - 2);
						} catch (Exception exc) {
							vValue = "";
						}
						vNumRisp.addAttribute("Ris", vValue);
						vNumRisp.addAttribute("Flg", vFlg);
					} else
						vNumRisp.addAttribute("Ris", "");

				} else {
					Element vNewRisp = vRisposteDomanda.addElement("Risposta");
					String vValue = vResponse.attributeValue("Code", "");
					// A value starting with "!" is blanked for typed objects. For "**" or empty
					// types it is blanked too, unless all characters are allowed in generic
					// objects.
					if (StringUtility.startsWith(vValue, "!")
							&& ((!iAllowAllCharInGenericObject && ("**".equals(vTipo) || "".equals(vTipo)))
							|| (!"**".equals(vTipo) && !"".equals(vTipo)))) {
						vNewRisp.addAttribute("Ris", "");
					} else {
						vNewRisp.addAttribute("Ris", vValue);
						if (StringUtility.isEmpty(vNewRisp
								.attributeValue("Dec"))) {
							String vDec = TelbetixUtility.decodeObject(
									SessionManager.getInstance().getTransaction().getClientSessionID(),
									vTipoParam, vValue);
							vNewRisp.addAttribute("Dec", vDec);
						}
						vNewRisp.addAttribute("Flg", vFlg);
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void setAllEmuDomResp(Element aFFormRoot) {
		if (XmlUtility.isLogRuntimeEnabled())
			XmlUtility.out("CfWebForm.setAllEmuDomResp( aFFormRoot=\n"
					+ aFFormRoot.asXML() + "\n)");
		List vRespSecList = aFFormRoot.selectNodes("SecList/*");
		// A single Setup child under SecList is unwrapped, so its children are read as the
		// sections.
		if (vRespSecList.size() == 1) {
			Element vElem = (Element) vRespSecList.get(0);
			if (vElem != null && StringUtility.equals(vElem.getName(), "Setup")) {
				vRespSecList = vElem.elements();
			}
		}
		for (int respsecindex = 0; respsecindex < vRespSecList.size(); respsecindex++) {
			Element vRespSec = null;
			try {
				vRespSec = (Element) vRespSecList.get(respsecindex);
			} catch (Exception ex) {
				continue;
			}
			String vRespSecCode = vRespSec.getName();
			StringBuffer vXPath = new StringBuffer();
			// Sections are matched by element name against any Oggetto Codice in the whole form.
			vXPath.append("//Oggetto[@Codice='");
			vXPath.append(vRespSecCode);
			vXPath.append("']");
			Element vSection = (Element) iXML.selectSingleNode(vXPath
					.toString());
			if (vSection != null) {
				List vRespDomList = vRespSec.elements();
				for (int vDomIndex = 0; vDomIndex < vRespDomList.size(); vDomIndex++) {
					Element vRespDom = null;
					try {
						vRespDom = (Element) vRespDomList.get(vDomIndex);
					} catch (Exception ex) {
						continue;
					}
					String vDomCode = vRespDom.getName();
					vXPath = new StringBuffer();
					vXPath.append("Oggetto[@Codice='");
					vXPath.append(vDomCode);
					vXPath.append("']");
					Element vDom = (Element) vSection.selectSingleNode(vXPath
							.toString());
					// A question code with no matching Oggetto is handled as a configuration
					// question.
					boolean vIsDomCfg = true;
					if (vDom != null) {
						vIsDomCfg = StringUtility.equals(vDom
								.attributeValue("Parametro"), "CFD_CFG");
					}
					if (!vIsDomCfg) {
						if (StringUtility.isNotEmpty(vRespDom.getText())) {
							setEMUDomResp(vDom, vRespDom.getText());
						}
					} else {
						List vSubRespList = vRespDom.elements();
						// An empty configuration element with attributes is read as one answer per
						// attribute. The attribute name is the sub-question code and its value is
						// the answer.
						if (vSubRespList.isEmpty()
								&& !vRespDom.attributes().isEmpty()) {
							vXPath = new StringBuffer();
							vXPath.append("Oggetto[@Parametro='CFD_CFG' and @Codice='");
							vXPath.append(vDomCode);
							vXPath.append("']");
							Element vDomCFG = (Element) vSection
									.selectSingleNode(vXPath.toString());
							if (vDomCFG != null) {
								for (int atrindex = 0; atrindex < vRespDom
										.attributeCount(); atrindex++) {
									Attribute vAtr = vRespDom
											.attribute(atrindex);
									vXPath = new StringBuffer();
									vXPath.append("Oggetto[@Codice='");
									vXPath.append(vAtr.getName());
									vXPath.append("']");
									vDom = (Element) vDomCFG
											.selectSingleNode(vXPath.toString());
									if (vDom == null) {
										XmlUtility
												.out("CfWebform.setEmuDomResp non trovata domanda sub domanda "
														+ vDomCode);
									} else {
										setEMUDomResp(vDom, vAtr.getValue());
									}
								}
							} else {
								XmlUtility
										.out("CfWebform.setEmuDomResp non trovata domanda "
												+ vDomCode);
							}
						} else {
							for (int rispindex = 0; rispindex < vSubRespList
									.size(); rispindex++) {
								Element vSubRisp = (Element) vSubRespList
										.get(rispindex);
								String vSubDomCode = vSubRisp.getName();
								// A child without attributes carries its answer as text. The
								// configuration object is found through a child Oggetto whose
								// Codice equals the question code.
								if (vSubRisp.attributeCount() == 0) {
									vXPath = new StringBuffer();
									vXPath
											.append("Oggetto[@Parametro='CFD_CFG' and Oggetto/@Codice='");
									vXPath.append(vDomCode);
									vXPath.append("']");
									Element vDomCFG = (Element) vSection
											.selectSingleNode(vXPath.toString());
									if (vDomCFG != null) {
										vXPath = new StringBuffer();
										vXPath.append("Oggetto[@Codice='");
										vXPath.append(vSubDomCode);
										vXPath.append("']");
										vDom = (Element) vDomCFG
												.selectSingleNode(vXPath
														.toString());
										setEMUDomResp(vDom, vSubRisp.getText());
									} else {
										XmlUtility
												.out("CfWebform.setEmuDomResp non trovata domanda "
														+ vDomCode);
									}
								} else
								{
									vXPath = new StringBuffer();
									vXPath.append("Oggetto[@Parametro='CFD_CFG' and @Codice='");
									vXPath.append(vDomCode);
									vXPath.append("']");
									Element vDomCFG = (Element) vSection
											.selectSingleNode(vXPath.toString());
									if (vDomCFG != null) {
										for (int atrindex = 0; atrindex < vSubRisp
												.attributeCount(); atrindex++) {
											Attribute vAtr = vSubRisp
													.attribute(atrindex);
											vXPath = new StringBuffer();
											vXPath.append("Oggetto[@Codice='");
											vXPath.append(vAtr.getName());
											vXPath.append("']");
											vDom = (Element) vDomCFG
													.selectSingleNode(vXPath
															.toString());
											setEMUDomResp(vDom, vAtr.getValue());
										}
									} else {
										XmlUtility
												.out("CfWebform.setEmuDomResp non trovata domanda "
														+ vDomCode);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Appends a new Risposta to the question; existing answers are kept. Flg and Cfg are always
	 * empty.
	 */
	private void setEMUDomResp(Element aDom, String aValue) {
		Element vRis = aDom.element("Risposte");
		if (vRis == null)
			vRis = aDom.addElement("Risposte");
		vRis = vRis.addElement("Risposta");
		vRis.addAttribute("Dom", aDom.attributeValue("Codice"));
		if (aValue == null)
			aValue = "";
		vRis.addAttribute("Ris", aValue);

		Element vProp = aDom.element("Proprieta");
		if (vProp == null)
			XmlUtility.out("trovata domanda con proprieta nulla:"
					+ aDom.asXML());
		String vTipoParam = vProp.attributeValue("TACFDC");
		String vTipo = "**";
		if (vTipoParam != null && vTipoParam.length() >= 2)
			vTipo = vTipoParam.substring(0, 2);
		if (TelbetixUtility.isNumericObject(vTipo)) {
			if (StringUtility.isNotEmpty(aValue)) {
				String vValue = null;
				int vLength = UIG30Utility.getResponseLength(vProp, 0);
				int vNumDec = UIG30Utility.getResponseNumDec(vProp, 0);
				try {
					Double vNumberAsDouble = TelbetixUtility.codeToDouble(aValue,
							vLength, vNumDec, iNumberInTableFormat);
					vValue = vNumberAsDouble.toString();
					if (StringUtility.endsWith(vValue, ".0"))
						vValue = vValue.substring(0, vValue.length() - 2);
				} catch (Exception exc) {
					vValue = "";
				}

				// Numbers are shown with the form's decimal separator: 3.5 becomes "3,5" when
				// iDecimalSeparator is ",".
				vValue = StringUtility.replace(vValue, ".", iDecimalSeparator);
				vRis.addAttribute("Ris", vValue);
			}
		} else if (TelbetixUtility.isGraphicObject(vTipoParam)
				|| TelbetixUtility.isGenericObject(vTipoParam))
		{
			if(TelbetixUtility.isColorGraphicObject(vTipoParam))
				vRis.addAttribute("Ris", TelbetixFormatUtility.codeColorNewFromOld(aValue));
		}
		else
			vRis.addAttribute("Dec", TelbetixUtility.decodeObject(SessionManager.getInstance().getTransaction().getClientSessionID(),
					vTipoParam, aValue));
		vRis.addAttribute("Flg", "");
		vRis.addAttribute("Cfg", "");
	}

	/**
	 * Marks every stored answer in the form as checked. Any exception is swallowed, so a form
	 * without a document is left unchanged.
	 */
	@SuppressWarnings("unchecked")
	public void setChecked() {
		try {
			List vRespList = iXML.selectNodes("//Risposte/Risposta");
			for (int i = 0; i < vRespList.size(); i++) {
				Element vResp = (Element) vRespList.get(i);
				vResp.addAttribute("Checked", "1");
			}
		} catch (Exception e) {
		}
	}

	public int getFormType() {
		return iFormType;
	}

	public boolean isAuxSectionDefined() {
		return iAuxSecDefined;
	}

	/**
	 * Messages are detached from aMessaggi, so they are moved into this form, not copied. A
	 * Messaggi element is created on first use.
	 */
	public void addMessages(Element aMessaggi) {
		if (iXML != null && aMessaggi != null) {
			Element vMsgList = iXML.getRootElement().element("Messaggi");
			if (vMsgList == null)
				vMsgList = iXML.getRootElement().addElement("Messaggi");

			@SuppressWarnings("unchecked")
			List vNewMsgList = aMessaggi.elements("Messaggio");
			for (int i = 0; i < vNewMsgList.size(); i++) {
				Element vNewMsg = (Element) vNewMsgList.get(i);
				vMsgList.add((Element) vNewMsg.detach());
			}
		}

	}

	/**
	 * The text is "title: message", so a null title shows as "null: ...". Level 30 is fixed for
	 * every message added here. A null message or a form without a document adds nothing.
	 */
	public void addErrorMessage(String aMessage, String aTitle) {
		if (iXML != null && aMessage != null) {
			Element vMsgList = iXML.getRootElement().element("Messaggi");
			if (vMsgList == null)
				vMsgList = iXML.getRootElement().addElement("Messaggi");
			Element vMsg = vMsgList.addElement("Messaggio");
			vMsg.addAttribute("Testo", aTitle + ": " + aMessage);
			vMsg.addAttribute("Livello", "30");
		}
	}

	/**
	 * Returns null when there is no document or the attribute is missing.
	 */
	public String getCurrSectionCode() {
		String vCurrSection = null;
		try {
			vCurrSection = iXML.getRootElement()
					.attributeValue("CurrSection");
		} catch (Exception ex) {
			vCurrSection = null;
		}
		return vCurrSection;
	}

	/**
	 * A null code is stored as an empty CurrSection. Failures, such as a missing document, are
	 * ignored.
	 */
	public void setCurrSectionCode(String aCode) {
		if (aCode == null)
			aCode = "";
		try {
			iXML.getRootElement().addAttribute("CurrSection", aCode);
		} catch (Exception e) {
		}
	}

 /**
  * Sets iFormType (10 tab, 11 tree, 12 single section, 0 otherwise) and the auxiliary-section flag
  * from Setup/Pres, or failing that Setup/Program/G30/Setup. When neither gives a FormType, the
  * type comes from iFormOgg. A null aIsRiepilogoLastSection means the XML or object default
  * applies.
  */
 private void setup(Boolean aIsRiepilogoLastSection) {
    iFormType = 0;
    java.lang.String vNodeXPath = "/*/Setup/Pres"; //$NON-NLS-1$
    Element vPresElem =  (Element)iXML.selectSingleNode(vNodeXPath);
    // parametri API Parg30
    vNodeXPath = "/*/Setup/Program/G30/Setup";  //$NON-NLS-1$
    Element vSetupProgramG30 = (Element)iXML.selectSingleNode(vNodeXPath);
    String vPres = null;
    if( vPresElem!=null ) {
      vPres = vPresElem.attributeValue("FormType"); //$NON-NLS-1$
      if( StringUtility.equals(vPres, FORM_PRES_TREE)){
        iFormType = 11;
        // For TREE, AddAuxSection defaults to "1" when the attribute is missing; for TAB at 58 it
        // defaults to "" and therefore to false.
        iAuxSecDefined = "1".equals(vPresElem.attributeValue("AddAuxSection", "1")); //$NON-NLS-1$  //$NON-NLS-2$
        // In the XML paths, the summary flag for a tree is set only when a runtime with a site
        // environment exists; otherwise it keeps its previous value.
        if( iRuntime!=null && iRuntime.getEISiteEnvironment()!=null ){
          if( aIsRiepilogoLastSection==null )
            setRiepilogoAsLastSection("1".equals(vPresElem.attributeValue("ShowRiepilogo", "1"))?"SI":"NO"); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
          else
            setRiepilogoAsLastSection(aIsRiepilogoLastSection.booleanValue()?"SI":"NO"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
      }else if( StringUtility.equals(vPres, FORM_PRES_TAB)){
        iFormType = 10;
        iAuxSecDefined = "1".equals(vPresElem.attributeValue("AddAuxSection", "")); //$NON-NLS-1$  //$NON-NLS-2$
        setRiepilogoAsLastSection("NO"); //$NON-NLS-1$
      }else if( StringUtility.equals(vPres, FORM_PRES_ONESEC)){
        iFormType = 12;
        iAuxSecDefined = false;
        setRiepilogoAsLastSection("NO"); //$NON-NLS-1$
      }
    }else if( vSetupProgramG30!=null ) {
      vPres = vSetupProgramG30.attributeValue("FormType"); //$NON-NLS-1$
      if( StringUtility.equals(vPres, FORM_PRES_TREE)){
        iFormType = 11;
        iAuxSecDefined = "1".equals(vSetupProgramG30.attributeValue("AddAuxSection", "1")); //$NON-NLS-1$ //$NON-NLS-2$
        if( iRuntime!=null && iRuntime.getEISiteEnvironment()!=null ){
          if( aIsRiepilogoLastSection==null )
            setRiepilogoAsLastSection("1".equals(vSetupProgramG30.attributeValue("ShowRiepilogo", "1"))?"SI":"NO"); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
          else
            setRiepilogoAsLastSection(aIsRiepilogoLastSection.booleanValue()?"SI":"NO"); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
        }
      }else if( StringUtility.equals(vPres, FORM_PRES_TAB)){
        iFormType = 10;
        iAuxSecDefined = "1".equals(vSetupProgramG30.attributeValue("AddAuxSection", ""));  //$NON-NLS-1$ //$NON-NLS-2$
        setRiepilogoAsLastSection("NO"); //$NON-NLS-1$
      }else if( StringUtility.equals(vPres, FORM_PRES_ONESEC)){
        iFormType = 12;
        iAuxSecDefined = false;
        setRiepilogoAsLastSection("NO"); //$NON-NLS-1$
      }
    }
    // nel caso in cui manchi la parte di setup mi baso sull' oggetto iSeries
    if (iFormOgg!=null && vPres==null) {
      iFormType = 0;
      if (StringUtility.equals(iFormOgg.getTipo(),"RE")
          && StringUtility.equals(iFormOgg.getParametro(),"Q-")) //$NON-NLS-1$  //$NON-NLS-2$
      {
        //FORM = ALBERO
        iFormType = 11;
        iAuxSecDefined = true;
        if( aIsRiepilogoLastSection==null )
          setRiepilogoAsLastSection("SI");
        else
          setRiepilogoAsLastSection(aIsRiepilogoLastSection.booleanValue()?"SI":"NO");  //$NON-NLS-1$  //$NON-NLS-2$
      }else if (StringUtility.equals(iFormOgg.getTipo(),"RE")
          && StringUtility.equals(iFormOgg.getParametro(),"T-")) //$NON-NLS-1$  //$NON-NLS-2$
      {
        //FORM = SEZIONE UNICA
        iFormType = 12;
        setRiepilogoAsLastSection("NO"); //$NON-NLS-1$
        iAuxSecDefined = false;
      }else{
        //FORM = TABELLA
        iFormType = 10;
        setRiepilogoAsLastSection("NO"); //$NON-NLS-1$
        iAuxSecDefined = false;
      }
    }
    // Appends a synthetic closing section with code and SecId ZZZZZZ and NodeType 100, always
    // visible. Calling setup twice would append it twice.
    if( isRiepilogoLastSection() ) {
      Element vSecList = iXML.getRootElement().element("Oggetto"); //$NON-NLS-1$
      if( vSecList!=null ){
        // aggiungo dopo l'ultima sezione l' oggetto che simula la fine del questionario
        Element vNewSec = DocumentHelper.createElement("Oggetto"); //$NON-NLS-1$
        vNewSec.addAttribute("Tipo", "TA").addAttribute("Parametro", "CFS") //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
        .addAttribute("Codice", "ZZZZZZ").addAttribute("Testo", "Fine") //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
        .addAttribute("SecId", "ZZZZZZ").addAttribute("NodeType", "100");  //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        Element vProp = vNewSec.addElement("Proprieta"); //$NON-NLS-1$
        vProp.addAttribute("TACFSC", ""); //$NON-NLS-1$ //$NON-NLS-2$
        vProp.addAttribute("TACFSB", ""); //$NON-NLS-1$ //$NON-NLS-2$
        vProp.addAttribute("TACFSA", ""); //$NON-NLS-1$ //$NON-NLS-2$
        vProp.addAttribute("VI", "1"); // l' oggetto è sempre visibile //$NON-NLS-1$ //$NON-NLS-2$
        vSecList.add(vNewSec);
      }
    }
  }

  /**
   * Ritorna l' elemento xml Setup che contiene i parametri di configurazione del form.
   * @return  Element
   */
  public Element getSetupElement(){
    Element vSetup = null;
    try{
      vSetup = iXML.getRootElement().element("Setup"); //$NON-NLS-1$
    }catch(Exception e){
      vSetup = null;
    }
    return vSetup;
  }

  /**
   * Ritorna un oggetto di tipo ScpFormInfo che permette di accedere ai dati di testata
   * del Form e alle relative informazioni aggiuntive (regole caricate dinamicamente).
   * @return ScpFormInfo
   */
  public ScpFormInfo getScpFormInfo(){
    Element vScpFormInfo = null;
    try{
      vScpFormInfo = iXML.getRootElement().element("FormInfo"); //$NON-NLS-1$
    }catch(Exception e){
    }
    ScpFormInfo vFormInfo = new ScpFormInfo();
    vFormInfo.setScpElementFormInfo(vScpFormInfo);
    return vFormInfo;
  }

  public void setFormPresentation(int aFormPres){
    iFormType = aFormPres;
  }

  /**
   * Ricerca la sezione con codice aSectionCode e restituisce
   * la definizione della domanda con codice aQstCode.
   * @param aSectionCode
   * @param aQstCode
   * @return Element
   */
  public Element getQstCfg(String aSectionCode, String aQstCode){
    Element vSec = getXmlSection(aSectionCode);
    Element vQstCfg = null;
    if( vSec!=null )
      vQstCfg = (Element)vSec.selectSingleNode("Oggetto[Oggetto/@Codice='" + aQstCode + "']"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    return vQstCfg;
  }
  /**
   *  Cancella tutti i messaggi di tipo terminale generati dalle regole
   *  a partire dall'elemento radice del form
   */
  public void clearAllMsgT(){
    // Requires a non-null iRuntime; no null check is made here.
    iRuntime.iRuleParser.clearAllMsgT(iXML.getRootElement());
  }
  /**
   * Cancella tutti i messaggi presenti nel Request.
   */
  public void clearAllMsg(){
    clearAllMsgT();
    try {
        // Only the first Messaggio is detached. A missing Messaggi or Messaggio throws, and the
        // exception is swallowed, so a form without messages is not an error.
        iXML.getRootElement()
            .element("Messaggi") //$NON-NLS-1$
            .element("Messaggio") //$NON-NLS-1$
            .detach();
    }catch(Exception e){
    }
  }

  /**
   * Restituisce una lista di elementi <Messaggio> del tipo specificato
   * @param aMsgType - <0> all' elenco dei messaggi vengono aggiunti i messaggi con tipo = "Terminale"
   *                   <1> all' elenco dei messaggi vengono aggiunti i messaggi con tipo = "Info"
   *                   <2> all' elenco dei messaggi vengono aggiunti i messaggi con tipo = "Warning"
   * @return List
   */
  public List<Element> getMessageList(int aMsgType) {
    String vXPath = "//Messaggi/Messaggio[@Tipo='"; //$NON-NLS-1$
    // An aMsgType other than 0, 1 or 2 leaves an unclosed quote in the XPath, which is then not a
    // valid expression.
    switch (aMsgType) {
      case 0: //messaggi Terminali o di livello superiore a 89
        // The level tests sit outside the quoted Tipo, so any message with Livello >= 90 matches
        // type 0 whatever its Tipo.
        vXPath += "Terminale' or @Livello>=90"; //$NON-NLS-1$
        break;
      case 1: //messaggi Informativi
        vXPath += "Info' or @Livello<=30"; //$NON-NLS-1$
        break;
      case 2: //messaggi Warning
        vXPath += "Warning' or ( @Livello>30 and @Livello < 90 )"; //$NON-NLS-1$
        break;
    }
    vXPath+="]"; //$NON-NLS-1$
    return iXML.getRootElement().selectNodes(vXPath);
  }

  /**
   * Cancella il nodo di messaggio dall' Xml del Form.
   */
  public void clearRootMessage(){
    try{
        iXML.getRootElement().
          element("Messaggi"). //$NON-NLS-1$
          element("Messaggio"). //$NON-NLS-1$
          detach();
    }catch(Exception e){
    }
  }

  /**
   * Aggiunge o aggiorna la risposta relativa all'oggetto *SPR -Salta regole post.
   * Il valore è determinato in base al valore dell'attributo SkipRule delle domande del form
   */
  public void updateSkipPostRuleResponse(){
    Element vFormRoot = iXML.getRootElement();
    String vXPath = "Oggetto/Oggetto[@Codice='ZZZAUX']/Oggetto[@Codice='*SPR']"; //$NON-NLS-1$
    Element vQst = (Element)vFormRoot.selectSingleNode(vXPath);
    Element vRespList;
    // When *SPR is absent from ZZZAUX nothing happens. Otherwise its answers are replaced by one
    // Risposta: "1" if any question has SkipRule='1', else "".
    if( vQst!=null ){
      vRespList = vQst.element("Risposte"); //$NON-NLS-1$
      if( vRespList!=null )
        vQst.remove(vRespList);
      vRespList = vQst.addElement("Risposte"); //$NON-NLS-1$
      vXPath = "Oggetto/Oggetto/Oggetto[@SkipRule='1']"; //$NON-NLS-1$
      //determino se esiste almeno una domanda provocato dal salto
      String vRis = "";
      if( vFormRoot.selectSingleNode(vXPath)!=null ){
        vRis = "1";
      }
      vRespList.addElement("Risposta").addAttribute("Dom", "*SPR").addAttribute("Ris", vRis);
    }
  }

  /**
   * Modifica le note presenti nel questionario inserendo il tag <br> invece del
   * carattere "\n", in questo modo è possibile visualizzare eventuali ritorni a capo.
   */
  public void updateNotePerRiepilogo(){
     Element vFormRoot = iXML.getRootElement();
     String vXPath = "//Oggetto[string-length(Nota)>0]"; //$NON-NLS-1$
     List vDomandeConNota = vFormRoot.selectNodes(vXPath);
     for( int i=0; i<vDomandeConNota.size(); i++ ){
        Element vDomanda = (Element)vDomandeConNota.get(i);
        // Skips questions that already have NotaFormatoHTML, so repeated calls do not convert the
        // notes again.
        if( vDomanda!=null && vDomanda.element("NotaFormatoHTML")==null ){
          Element vNotaHTML = vDomanda.addElement("NotaFormatoHTML"); //$NON-NLS-1$
//         Se presente la nota nel formato "vecchio"
          Element vElemNota = vDomanda.element("Nota"); //$NON-NLS-1$
          if( vElemNota!=null ){
             String vNota = (String)vElemNota.getData();
             vNota = StringUtility.replace(vNota, "\n", "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
             vNotaHTML.setData(vNota);
          }
        }
    }
  }

  /**
   * Aggiunge il tag DefResp="aResp" Dec="aDec" alla domanda con codice aQstCode.
   * @param aQstCode
   * @param aResp  Risposta che dovrà essere usata al reset/cancel del questioanrio
   * @param aDec   Testo della risposta nel caso in cui la tabella risposte permetta di ricevere più testi per la stessa.
   */
  public void addDefaultResponse(String aQstCode, String aResp, String aDec){
     XmlUtility.addDefaultResp(iXML.getRootElement(), aQstCode, aResp, aDec);
  }

  /**
   * Restituisce il titolo1.
   * @return java.lang.String
   */
  public String getTitolo1() {
    // Throws a NullPointerException if the root has no Service element.
    return iXML.getRootElement().element("Service").attributeValue("Titolo1");  //$NON-NLS-1$
  }

  /**
   * Restituisce il titolo2.
   * @return java.lang.String
   */
  public String getTitolo2() {
    return iXML.getRootElement().element("Service").attributeValue("Titolo2");  //$NON-NLS-1$
  }

  /**
   * @return List
   */
  public List getFirstLevelSectionList() {
    return iXML.selectNodes("/*/Oggetto/Oggetto");
  }

  /**
   * @return List
   */
  public List getAllSection() {
    return iXML.selectNodes("//Oggetto[@NodeType='100']");
  }

  /**
   * Restituisce l' attributo LastSectionCode del form che identifica l'ultimo codice di sezione inserito
   * @return String
   */
  public String getLastSectionCode(){
    return iXML.getRootElement().attributeValue(LAST_SECTION_CODE, "");
  }

  /**
   * Imposta l' attributo LastSectionCode
   * @param aSectionCode
   */
  public void setLastSectionCode(String aSectionCode){
    iXML.getRootElement().addAttribute(LAST_SECTION_CODE, aSectionCode);
  }

  /**
   * Indica se il panello di navigazione deve essere visualizzato
   * @return boolean
   */
  public boolean isNavioTreeVisible(){
      // Defaults to false when ShowNavioTree is missing, while isNavioTreeVisibleAsString defaults
      // to "SI"; the two disagree on a missing attribute.
      return "SI".equals(getWebOptionElement().attributeValue(SHOW_NAVIO_TREE,"")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Indica se il panello di navigazione deve essere visualizzato restituendo la stringa SI/NO
   * @return String
   */
  public String isNavioTreeVisibleAsString(){
      return getWebOptionElement().attributeValue(SHOW_NAVIO_TREE,"SI");
  }

  /**
   * Imposta il flag per indicare se il panello di navigazione deve essere visualizzato
   * @param aIsVisible  true : il panello deve essere visualizzato.
   */
  public void setNavioTreeVisible(boolean aIsVisible){
      getWebOptionElement().addAttribute(SHOW_NAVIO_TREE, aIsVisible?"SI":"NO"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  /**
   * @param aOnlyMult
   * @param aXmlRespType
   * @param aUtente  - Utente da inserire nella risposta UM solo se definito nella configurazione del form
   * @return java.lang.String
   */
  public String getResponse(boolean aOnlyMult, int aXmlRespType, String aUtente) {
    StringBuffer vXmlRis = new StringBuffer();
    // The *SPR answer is refreshed only while rules are running, before the sections are read, so
    // that it is included in the output.
    if( iRuntime.isRulesRunning() ){
      // aggiorna la risposta della domanda *SPR della sezione ausiliaria
      updateSkipPostRuleResponse();
    }

    String vXPath = null;
    if (aOnlyMult) {
      // aOnlyMult selects only sections whose code starts with MULT; otherwise those are excluded,
      // along with the closing section ZZZZZZ added by setup.
      vXPath = "/*/Oggetto/Oggetto[starts-with(@Codice,'"+ "MULT" + "')]"; //$NON-NLS-1$  //$NON-NLS-2$
    } else {
      vXPath = "/*/Oggetto/Oggetto[not(starts-with(@Codice,'"+ "MULT" + "')) and @Codice!='ZZZZZZ']"; //$NON-NLS-1$  //$NON-NLS-2$
    }
    vXmlRis.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>"); //$NON-NLS-1$  //$NON-NLS-2$
    vXmlRis.append("<Base Testo=\"Risposte / Scrittura - \">"); //$NON-NLS-1$
    vXmlRis.append("<Service Funzione=\"\"/>"); //$NON-NLS-1$
    vXmlRis.append("<Header><Livello Caratteristiche=\"A01\"/>"); //$NON-NLS-1$
    vXmlRis.append("</Header>"); //$NON-NLS-1$
    // Types 3, 4 and 5 wrap sections in <SecList>; every other type uses <Risposte>. The closing
    // tag chosen at 424 must match the one opened here.
    switch( aXmlRespType ){
    case 3:
    case 4:
    case 5:
      vXmlRis.append("<SecList>"); //$NON-NLS-1$
      break;
    default:
      vXmlRis.append("<Risposte>"); //$NON-NLS-1$
    }

    List vSecList = iXML.selectNodes(vXPath);
    String vXPathRespStdQst = "Risposte/Risposta"; //$NON-NLS-1$
    // Type 0 also keeps unanswered questions that have a Nota; all other types drop answers with
    // an empty Ris.
    switch( aXmlRespType ){
    case 0:
      vXPathRespStdQst += "[@Ris!='' or Nota]";  //$NON-NLS-1$
      break;
    default:
      // Elimino dalla lista delle domande tutte quelle che non hanno risposte
      vXPathRespStdQst += "[@Ris!='']";  //$NON-NLS-1$
    }

    for (int i = 0; i < vSecList.size(); i++) {
      switch( aXmlRespType ){
      case 3:
        vXmlRis.append(getSectionResponse_SecDomRis((Element)vSecList.get(i)));
        break;
      case 4:
      case 5:
        vXmlRis.append(getSectionResponse_TagNameIsSecDom((Element)vSecList.get(i)));
        break;
      default:
        Element vSecElem = (Element)vSecList.get(i);
        vXmlRis.append(getSectionResponse_RisposteRisposta(vSecElem, vXPathRespStdQst, aXmlRespType));
        break;
      }
    }
    switch( aXmlRespType ){
    case 3:
    case 4:
    case 5:
      vXmlRis.append("</SecList>"); //$NON-NLS-1$
      break;
    default:
      // Inserimento automatico dell'utente nelle risposte del questionario
      boolean vAddresponseUser = false;
      if( iRuntime!=null )
        vAddresponseUser = iRuntime.addResponseUser();
      if( StringUtility.isNotEmpty(aUtente) && vAddresponseUser ){
        // The user line *UM is added when there is no auxiliary section, or when the auxiliary
        // section produced no *UM answer, so the same question never appears twice.
        if( !iAuxSecDefined || vXmlRis.indexOf("Dom=\"*UM\"")<0 ){ //$NON-NLS-1$
          // l'utente viene inserito come valore di attributo xml
          String vUtente = aUtente.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
          vXmlRis.append("<Risposta Dom=\"*UM\" Ris=\""+vUtente+"\"></Risposta>");  //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
      vXmlRis.append("</Risposte>"); //$NON-NLS-1$
      break;
    }
    vXmlRis.append("</Base>"); //$NON-NLS-1$

    if( aXmlRespType==3 || aXmlRespType==4 || aXmlRespType==5 ){
      return vXmlRis.toString();
    }else if(aXmlRespType==6){
      Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlRis.toString());
      String vResult = null;
      if( vDoc!=null ){
        Element vRoot = vDoc.getRootElement();
        if( vRoot!=null ){
          List vListaRisposte = vRoot.selectNodes("Risposte/Risposta[@Ris!='' or @Cfg!='']"); //$NON-NLS-1$
          List vQstList = iXML.selectNodes("/*/Oggetto/Oggetto/Oggetto");  //$NON-NLS-1$
          Element vQst = null;
          // Wizard output: with exactly one question in the whole form the string holds only
          // values ("Ris|Cfg", or just Cfg for a subsection); otherwise each item is
          // "Dom=Ris|Cfg". Items are joined by ';', e.g. "A=1;B=2|X".
          boolean vIsWizardMonoQuestion = vQstList.size()==1;
          boolean vIsSubSection = false;
          if( vIsWizardMonoQuestion ){
            vQst = (Element)vQstList.get(0);
            Element vProp = null;
            if( "CFD_CFG".equals(vQst.attributeValue("Parametro")) ) { //$NON-NLS-1$ //$NON-NLS-2$
              vProp = vQst.element("Oggetto").element("Proprieta"); //$NON-NLS-1$ //$NON-NLS-2$
              String vParPres = vProp.attributeValue("TACFDL"); //$NON-NLS-1$
              // A federated question counts as a subsection only when TACFDL starts with 'S'; an
              // empty or missing value means a normal question.
              vIsSubSection = vParPres!=null && vParPres.length()>0 && vParPres.charAt(0)=='S';
            }else{
              vProp = vQst.element("Proprieta"); //$NON-NLS-1$
            }
          }
          vResult = ""; //$NON-NLS-1$
          for( int i=0; i<vListaRisposte.size(); i++ ) {
            Element vRisposta = (Element)vListaRisposte.get(i);
            if( vIsWizardMonoQuestion ){
              if( vIsSubSection ){
                vResult += vRisposta.attributeValue("Cfg");                   //$NON-NLS-1$
              }else{
                vResult += vRisposta.attributeValue("Ris");                   //$NON-NLS-1$
                String vCfg = vRisposta.attributeValue("Cfg");
                if( StringUtility.isNotEmpty(vCfg) )
                  vResult += "|"+ vCfg;
              }
            }else{
              vResult += vRisposta.attributeValue("Dom") + "=" + vRisposta.attributeValue("Ris"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
              String vCfg = vRisposta.attributeValue("Cfg"); //$NON-NLS-1$
              if( StringUtility.isNotEmpty(vCfg) )
                vResult += "|" + vCfg; //$NON-NLS-1$
            }
            if( i+1<vListaRisposte.size() )
              vResult += ";"; //$NON-NLS-1$
          }
          //viene costruita la stringa di risposta del wizard
          return UIG30Utility.buildResponseWIZARD(vResult);
        }
      }
    }else if(aXmlRespType == 8){
      Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlRis.toString());
      if( vDoc!=null ){
        Element vRoot = vDoc.getRootElement();
        if( vRoot!=null ){
          // Empty answers are kept only for questions on object V2SI/NO, so an unanswered yes/no
          // still reaches the variable/value string.
          List vListaRisposte = vRoot.selectNodes("Risposte/Risposta[@Ris!='' or @Cfg!='' or @Ris='' and @Ogg='V2SI/NO']"); //$NON-NLS-1$
          return UIG30Utility.buildResponseSEC_VAR_VAL(vListaRisposte);
        }
      }
    }else if(aXmlRespType != 10){
      // Compact form: rebuilds a DOM from the XML text and strips Dec, Flg without any '1' and
      // blank Cfg. On any exception the uncompacted XML is returned instead.
      String vXmlRisCompact = null;
      try{
        Chronograph.reset();
        // Eliminiamo gli attributi Dec, i Flg senza valori '1' e i Cfg vuoti
        Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlRis.toString());
        List vRespList = vDoc.getRootElement().element("Risposte").elements("Risposta"); //$NON-NLS-1$  //$NON-NLS-2$
        Iterator iter = vRespList.iterator();
        while( iter.hasNext() ) {
           Element element = (Element)iter.next();
           Attribute atr = element.attribute("Dec"); //$NON-NLS-1$
           if( atr!=null ){
             atr.detach();
           }
           atr = element.attribute("Flg"); //$NON-NLS-1$
           if( atr!=null ){
             String vValue = atr.getValue();
             boolean vDetach = true;
             // Flg survives only if at least one of its characters is '1'; a value made only of
             // other characters, or an empty one, is detached.
             for( int i=0; vValue!=null && i<vValue.length(); i++ ){
               if( vValue.charAt(i)=='1' ){
                 vDetach = false;
                 break;
               }
             }
             if( vDetach )
               atr.detach();
           }
           atr = element.attribute("Cfg"); //$NON-NLS-1$
           if(atr!=null){
         	  String vCfgAtrVal=atr.getValue();
         	  // Keeps Cfg only when its trimmed value is non-empty; a null, empty or blank Cfg is
         	  // detached.
         	  if(vCfgAtrVal!=null && (vCfgAtrVal==null || !StringUtility.isEmpty(vCfgAtrVal.trim()))){
         
         	  }else{
         		  atr.detach();
         	  }
           }
        }
        vXmlRisCompact = UIXmlUtilities.writeToStringFromDocument(vDoc);
        if( XmlUtility.isLogRuntimeEnabled() ){
          XmlUtility.out("RISPOSTE compatte=" + vXmlRisCompact);
          Chronograph.printPartialTime("fine eliminazione campi risposte inutili");
        }
      }catch (Exception e){}
      if( vXmlRisCompact!=null )
        return vXmlRisCompact;
    }
    return vXmlRis.toString();
  }

  /** Determina la sequenza di risposte da una sezione e genera una risposta xml con nome del tag come il codice domanda
   * @param aSec - Elemento che definisce una sezione o una sottosezione
   * @return StringBuffer */
  private StringBuffer getSectionResponse_TagNameIsSecDom(Element aSec){
    StringBuffer vXmlRis = new StringBuffer();
    String vNodeType = aSec.attributeValue("NodeType"); //$NON-NLS-1$
    String vSecCode = aSec.attributeValue("Codice", ""); //$NON-NLS-1$ //$NON-NLS-2$
    String vLevel = aSec.attributeValue("Level", "0"); //$NON-NLS-1$ //$NON-NLS-2$
    String vBelongForm = aSec.attributeValue("BelongForm", ""); //$NON-NLS-1$ //$NON-NLS-2$
    // NodeType 100 marks a leaf section, written as <SecCode>...</SecCode>. Any other node is a
    // grouping whose child sections are written recursively inside the tag opened by
    // addXmlSecBaseInfoTag.
    if( "100".equals(vNodeType) ){ //$NON-NLS-1$
      vXmlRis.append("<"); vXmlRis.append(vSecCode); vXmlRis.append(">");
      // nella sezione ausiliaria escludo le domande OGGI, *PI e *E
      String vXPathQst = "Oggetto"; //$NON-NLS-1$
      // In the auxiliary section ZZZAUX, the questions OGGI, *PI and *E are left out of the
      // output.
      if( StringUtility.equals(vSecCode, "ZZZAUX") )
        vXPathQst = "Oggetto[@Codice!='OGGI' and @Codice!='*PI' and @Codice!='*E']";
      List vQstList = aSec.selectNodes(vXPathQst);
      for( int i=0; i<vQstList.size(); i++ ){
        Element vQst = (Element)vQstList.get(i);
        if( StringUtility.equals(vQst.attributeValue("Parametro"), "CFD_CFG") ){  //$NON-NLS-1$ //$NON-NLS-2$
            // Attraverso l'uso di un oggetto di tipo UICfgQuestionObject posso recuperare le Risposte di tutte le domande di una federata.
            UICfgQuestionObject vCfg = new UICfgQuestionObject(vQst);
            // Federated questions (CFD_CFG) return all their sub-answers through
            // UICfgQuestionObject in format 5.
            vXmlRis.append(vCfg.getAllResponse(5, iNumberInTableFormat));
        }else{
          StringBuffer vBuf = getQuestionResponse_TagNameIsQuestion(vQst);
          // A question that gives a null buffer adds nothing to the output.
          if( vBuf!=null )
            vXmlRis.append(vBuf);
        }
      }
      vXmlRis.append("</"); vXmlRis.append(vSecCode); vXmlRis.append(">");
    }else{
      vXmlRis.append(addXmlSecBaseInfoTag(vLevel, vBelongForm, vSecCode));
      List vSubSecList = aSec.elements("Oggetto");
      for( int i=0; i<vSubSecList.size(); i++ ){
        vXmlRis.append(getSectionResponse_TagNameIsSecDom((Element)vSubSecList.get(i)));
      }
      // The closing tag must match the tag opened by addXmlSecBaseInfoTag for vSecCode.
      vXmlRis.append("</"); vXmlRis.append(vSecCode); vXmlRis.append(">");
    }
    return vXmlRis;
  }

  private StringBuffer getQuestionResponse_TagNameIsQuestion (Element aQst)
  //-------------------------------------------------------------------------
  // Restituisce il tag <Codice [Flg="1"]>risposta</Codice> costruito
  // sull'ultima risposta non vuota della domanda
  //-------------------------------------------------------------------------
  { 
    // Answers whose Ris is empty or a single space are excluded here, so a question with only
    // blank answers yields null.
    List vRespList = aQst.selectNodes("Risposte/Risposta[@Ris!='' and @Ris!=' ']");
    StringBuffer vXmlQstResp = null;
    if (!vRespList.isEmpty())
    {
      String vQstCode = aQst.attributeValue("Codice","");
      Element vProp = aQst.element("Proprieta");
      String vTP = vProp.attributeValue("TACFDC");
      //Tipo parametro espresso come espressione da valutare
      if (vTP.indexOf('[') >= 0)
      {
        Document vForm = aQst.getDocument();
        vTP = UIG30Utility.evaluateExpression(vTP, null, vForm);
      }
      // Each pass rebuilds the buffer, so only the tag built from the last non-empty answer is
      // returned; earlier answers are discarded.
      for (int i=0; i<vRespList.size(); i++)
      {
        Element vResp = (Element) vRespList.get(i);
        vXmlQstResp = new StringBuffer();
        vXmlQstResp.append("<");
        vXmlQstResp.append(vQstCode);
        String vAS400Ris = "";
        boolean vNonControllare = false;
        int vLung = UIG30Utility.getResponseLength(vProp, 0);
        String vRis = vResp.attributeValue("Ris");
        vNonControllare = StringUtility.startsWith(vResp.attributeValue("Flg", ""), "1");
        
        // The question is treated as numeric when the first two characters of the resolved
        // parameter type form a numeric object code; a type shorter than two characters is always
        // treated as a string.
        if (vTP.length() >= 2 && TelbetixUtility.isNumericObject(vTP.substring(0, 2)))
        { //domanda numerica
          if (StringUtility.isEmpty(vRis)) 
          {
            //Non è presente un valore numerico
            if (iNumberInTableFormat)
              vAS400Ris = StringUtility.toSizedString("0" ,vLung, true, '0');
            else
              vAS400Ris = "";
          }
          else
          {
            Double vDouble =  null;
            // A value that does not parse as a number falls through to the non-numeric branch
            // below instead of propagating the exception.
            try { vDouble = new Double(vRis); } catch (Exception ex) {vDouble = null;};      
            if (vDouble != null && !vDouble.isNaN())
            {
              int vNumDec = UIG30Utility.getResponseNumDec(vProp, 0);
              vAS400Ris = TelbetixUtility.doubleToCode(vDouble, vLung, vNumDec, iNumberInTableFormat);
            }
            else
            {
              // With Flg starting with "1" an unparseable numeric answer is passed through as
              // typed; otherwise it is replaced by the empty-number value.
              if (vNonControllare)
                vAS400Ris = vRis;
              else
              {
                //Non è presente un valore numerico
                if (iNumberInTableFormat)
                  vAS400Ris = StringUtility.toSizedString("0" ,vLung, true, '0');
                else
                  vAS400Ris = "";
              }
            }
          }
        }
        else 
        {//domanda stringa
          vAS400Ris = StringUtility.rightTrim(vRis);
          // Only the string branch is XML-encoded; numeric values are written as formatted by
          // doubleToCode.
          vAS400Ris = UIXmlUtilities.encodeString(vAS400Ris); //Sostituisce caratteri sensibili per XML
        }//if numeric
        if (vNonControllare) vXmlQstResp.append(" Flg=\"");
        if (vNonControllare) vXmlQstResp.append("1");
        if (vNonControllare) vXmlQstResp.append("\"");
        vXmlQstResp.append(">");
        vXmlQstResp.append(vAS400Ris);
        vXmlQstResp.append("</");
        vXmlQstResp.append(vQstCode);
        vXmlQstResp.append(">");
      } //loop on responses
    }
    return vXmlQstResp;
  }
  
  /**
   * Container sections recurse into their child Oggetto nodes and wrap them in a Sec tag; only
   * NodeType 100 holds questions directly.
   */
  private StringBuffer getSectionResponse_SecDomRis (Element aSec)
  //-------------------------------------------------------------------------
  // Formato XML ridotto
  // <Sec Lev="00" Frm="..." Code="Q01">
  //   <Dom Code="...">...</Dom>
  // </Sec>
  //-------------------------------------------------------------------------
  { 
    StringBuffer vXmlRis = new StringBuffer();

    String vNodeType = aSec.attributeValue("NodeType");
    String vSecCode = aSec.attributeValue("Codice","");
    String vLevel = aSec.attributeValue("Level", "0");
    String vFormId = aSec.attributeValue("FormId","");
    String vBelongForm = aSec.attributeValue("BelongForm", "");
    int vPos = vFormId.lastIndexOf("_:_");
    if ("100".equals(vNodeType))
    {
      vXmlRis.append("<Sec");
      vXmlRis.append(" Lev=\"");
      vXmlRis.append(vLevel);
      vXmlRis.append("\" Frm=\"");
      vXmlRis.append(vBelongForm);
      vXmlRis.append("\" Code=\"");
      vXmlRis.append(vSecCode);
      vXmlRis.append("\">"); 
      
      //Sezione ZZZAUX: escluse le domande OGGI, *PI e *E
      String vXPathQst = "Oggetto";
      if (StringUtility.equals(vSecCode, "ZZZAUX"))
        vXPathQst = "Oggetto[@Codice!='OGGI' and @Codice!='*PI' and @Codice!='*E']";
      List vQstList = aSec.selectNodes(vXPathQst);
      String vNumRipSez = aSec.attributeValue("SecId", "");
      // The repeat number is the integer after the last "_:_" of SecId, e.g. "S1_:_003" gives "3";
      // a missing separator or a non-integer suffix leaves it empty.
      vPos = vNumRipSez.lastIndexOf("_:_");
      if (vPos > 0)
      {
        try
        {
          int vNRip = Integer.parseInt(vNumRipSez.substring(vPos + 3));
          vNumRipSez = String.valueOf(vNRip);
        } catch (Exception ex) {vNumRipSez = "";};
      }
      else vNumRipSez = "";
      
      for (int i=0; i<vQstList.size(); i++)
      {
        Element vQst = (Element)vQstList.get(i); 
        // A configured question is written as one Dom wrapping the Dom tags of its sub-questions,
        // and is omitted when none of them produced output.
        if (StringUtility.equals(vQst.attributeValue("Parametro"), "CFD_CFG"))
        {//Domande configurate
          List vSubQstList = vQst.elements("Oggetto");
          boolean vQstIsEmpty = true;
          StringBuffer vQstCfgRis = new StringBuffer();
          for (int j=0; j<vSubQstList.size(); j++)
          {
            Element vSubQst = (Element) vSubQstList.get(j);
            StringBuffer vQstRis = getQuestionResponse_DomRis(vSubQst);
            if (vQstRis != null)
            {
              vQstCfgRis.append(vQstRis);
              vQstIsEmpty = false;
            }
          }
          if (!vQstIsEmpty)
          {
            vXmlRis.append("<Dom Code=\"");
            vXmlRis.append(vQst.attributeValue("Codice", ""));
            vXmlRis.append("\">");
            vXmlRis.append(vQstCfgRis);
            vXmlRis.append("</Dom>");
          }
        }
        else
        {
          StringBuffer vBuf = getQuestionResponse_DomRis(vQst);
          if (vBuf != null)
            vXmlRis.append(vBuf);

        }
      }
      vXmlRis.append("</Sec>");
    }
    else
    {
      vXmlRis.append(addXmlSecBaseInfo(vLevel, vBelongForm , vSecCode));
      List vSubSecList = aSec.elements("Oggetto");
      for (int i=0; i<vSubSecList.size(); i++)
        vXmlRis.append(getSectionResponse_SecDomRis((Element) vSubSecList.get(i)));
      vXmlRis.append("</Sec>");
    }
    return vXmlRis;    
  }  

  private StringBuffer getQuestionResponse_DomRis (Element aQst)
  {
    boolean vSkipRule = StringUtility.equals(aQst.attributeValue("SkipRule"), "1");
    Element vNota = aQst.element("Nota");
    boolean vAddNota = vNota != null && StringUtility.isNotEmpty(vNota.getTextTrim()); 
    
    List vRespList = aQst.selectNodes("Risposte/Risposta[@Ris!='' and @Ris!=' ']");
    StringBuffer vXmlQstResp = null;
    // A Dom tag is produced even without answers when there is a non-blank note or the skip rule
    // is set; Frz="1" marks the skip rule.
    if (vAddNota || vSkipRule || !vRespList.isEmpty())
    {
      vXmlQstResp = new StringBuffer();
      vXmlQstResp.append("<Dom Code=\"");
      vXmlQstResp.append(aQst.attributeValue("Codice"));
      if (vSkipRule) vXmlQstResp.append("\" Frz=\"1");
      vXmlQstResp.append("\">");
      if (vAddNota)
      {
        vXmlQstResp.append("<Nota><![CDATA[");
        vXmlQstResp.append(vNota.getTextTrim());
        vXmlQstResp.append("]]></Nota>");
      }
      for (int i=0; i<vRespList.size(); i++)
      {
        Element vResp = (Element) vRespList.get(i);
        vXmlQstResp.append("<Ris Code=\"");
        vXmlQstResp.append(XmlUtility.getAS400Ris(aQst, vResp, true, true, false, iNumberInTableFormat));
        vXmlQstResp.append("/>");
      }      
      vXmlQstResp.append("</Dom>");
    }
    return vXmlQstResp;    
  }

  private StringBuffer addXmlSecBaseInfo(String aLevel, String aFormCode, String aSecCode)
  //---------------------------------------------------------------------------------
  // Costruisce il tag iniziale <Sec Lev="00" Frm="..." Code="Q01">
  //---------------------------------------------------------------------------------
  {
    StringBuffer vXmlSecTag = new StringBuffer();
    vXmlSecTag.append("<Sec");
    vXmlSecTag.append(" Lev=\"");
    vXmlSecTag.append(aLevel);
    vXmlSecTag.append("\" Frm=\"");
    vXmlSecTag.append(aFormCode);
    vXmlSecTag.append("\" Code=\"");
    vXmlSecTag.append(aSecCode);
    vXmlSecTag.append("\">");
    return vXmlSecTag;
  }    
  
  private StringBuffer addXmlSecBaseInfoTag(String aLevel, String aFormCode, String aSecCode)
  //---------------------------------------------------------------------------------
  // Costruisce il tag iniziale con il codice sezione come nome del tag
  //---------------------------------------------------------------------------------
  {
    StringBuffer vXmlSecTag = new StringBuffer();
    vXmlSecTag.append("<");
    vXmlSecTag.append(aSecCode);
    vXmlSecTag.append(" Lev=\"");
    vXmlSecTag.append(aLevel);
    vXmlSecTag.append("\" Frm=\"");
    vXmlSecTag.append("\">");
    return vXmlSecTag;
  }

  /**
   * For configured questions the first child Oggetto is the master question and the following
   * children supply the Cfg values, one per child, in order.
   */
  private StringBuffer getSectionResponse_RisposteRisposta (Element aSec, String aXPathRespStdQst, int aXmlRespType)

  //aXmlRespType indica il formato delle risposte configurate (6 e 8 con separatori |)
  //-------------------------------------------------------------------------
  {
    StringBuffer vXmlRis = new StringBuffer();
    
    String vNodeType = aSec.attributeValue("NodeType");
    if (StringUtility.equals(vNodeType, "100"))
    {
      String vSecCode = aSec.attributeValue("Codice","");
      String vXPathQst = "Oggetto";
      if (StringUtility.equals(vSecCode, "ZZZAUX"))
        vXPathQst = "Oggetto[@Codice!='OGGI' and @Codice!='*PI' and @Codice!='*E']";
      List vQstList = aSec.selectNodes(vXPathQst);
      for (int i=0; i<vQstList.size(); i++)
      {
        Element vParent = (Element)vQstList.get(i);
		Element vNota = vParent.element("Nota");
		if (StringUtility.equals(vParent.attributeValue("Parametro"), "CFD_CFG"))
        {
          List vSubQstList = vParent.elements("Oggetto");
          // Assumes a configured question has at least one child Oggetto; an empty list throws
          // here.
          Element vMasterQuestion = (Element) vSubQstList.get(0);
          boolean vIsSubSec = UIG30Utility.isSubSection(vMasterQuestion);
          int vNumeroRisposte = 0;
          List vRespList = null;
          Element vProp = vMasterQuestion.element("Proprieta");
          // Multi-response questions emit one Risposta per answer position of the master, or of
          // the second child when the master is a sub-section.
          boolean vIsMultiResponse = vProp != null && "1".equals(vProp.attributeValue("TACFDA"));
          String vCategoriaDomanda = vProp.attributeValue("TACFDD");
          if (vIsMultiResponse)
          {
            if (vIsSubSec)
            {
              if (vSubQstList.size() > 1)
              {
				Element vChild = (Element) vSubQstList.get(1);
                vRespList = vChild.selectNodes("Risposte/Risposta");
				vNota = vChild.element("Nota");
              }
            }
            else
            {
              vRespList= vMasterQuestion.selectNodes("Risposte/Risposta");
			  vNota = vMasterQuestion.element("Nota");
            }

            vNumeroRisposte = 0;
            if (vRespList != null) vNumeroRisposte = vRespList.size();
            for (int j=0; j<vNumeroRisposte; j++)
            {
              // con categoria domanda 02, se sono vuote tutte le risposte
              // delle sottodomande, la risposta viene saltata
              if ("02".equals(vCategoriaDomanda)) 
              {
                boolean vIsEmpty = true;
                // With category 02 an answer position is skipped when every sub-question is empty
                // there: a non-numeric answer, a numeric answer other than zero, or a blank
                // V2SI/NO counts as filled, while zero or an unparseable number counts as empty.
                for (int k=1; k<vSubQstList.size(); k++)
                {
                  Element vQst = (Element) vSubQstList.get(k);
                  Element vPropQst = vQst.element("Proprieta");
                  String vTipoParametro = vPropQst.attributeValue("TACFDC");
                  // Assumes each sub-question has an answer at every position counted on the
                  // master; a shorter list makes vRisElem null here.
                  Element vRisElem = (Element) vQst.selectSingleNode("Risposte/Risposta[position()="+(j+1)+"]");
                  String vRis = vRisElem.attributeValue("Ris");
                  if (StringUtility.isNotEmpty(vRis)) 
                  {
                    if (!TelbetixUtility.isNumericObject(vTipoParametro))
                    {
                      vIsEmpty = false;
                      break;
                    }
                    else
                    {
                      try
                      {
                        Double vDouble = new Double(vRis);
                        if (vDouble.doubleValue() != 0d)
                        {
                          vIsEmpty = false;
                          break;
                        }
                      }
                      catch (Exception e) {}
                    }
                  }
                  else if ("V2SI/NO".equalsIgnoreCase(vTipoParametro)) 
                  {
                    // per domande tipo V2SI/NO la risposta vuota non conta come vuota
                    vIsEmpty = false;
                    break;
                  }
                }
                if (vIsEmpty) continue;
              }
              
              vXmlRis.append("<Risposta");
              vXmlRis.append(" Dom=\"");
              vXmlRis.append(vMasterQuestion.attributeValue("Codice"));
              // For a sub-section master the Ogg, Ris, Dec and Flg attributes are written empty
              // and only Cfg is filled.
              if (vIsSubSec)
              {
                vXmlRis.append("\" Ogg=\"");
                vXmlRis.append("\" Ris=\"");
                vXmlRis.append("\" Dec=\"");
                vXmlRis.append("\" Flg=\"");
                vXmlRis.append("\" Cfg=\"");
              }
              else
              {
                vXmlRis.append("\" Ris=\"");
                Element vRis = (Element) vMasterQuestion.selectSingleNode("Risposte/Risposta[position()="+(j + 1)+"]");
                String vTmp = XmlUtility.getAS400Ris(vMasterQuestion, vRis, true, true, true, iRuntime.isNumberAsFixedLength());
                vXmlRis.append(vTmp);
                vXmlRis.append(" Cfg=\"");
                
              }
            	
              for (int k=1; k<vSubQstList.size(); k++)
              {
                if (aXmlRespType == 6)
                {          	
                  Element vQst = (Element) vSubQstList.get(k);
                  Element vRis = (Element) vQst.selectSingleNode("Risposte/Risposta[position()="+(j + 1)+"]");
                  vXmlRis.append(XmlUtility.getAS400Ris(vQst, vRis, true, false, false, true));
                  // Format 6 joins sub-question values with '|', with no separator after the last,
                  // e.g. "A|B|C" for three sub-questions.
                  if (k+1 < vSubQstList.size())
                    vXmlRis.append('|');
                }
                else
                {
                  vXmlRis.append(XmlUtility.getAS400Ris((Element) vSubQstList.get(k), j, false, false, false));
                }
              }
              // The note is attached only to the first answer position, so it is written once per
              // question.
              if (j == 0 && vNota != null && StringUtility.isNotEmpty(vNota.getText()))
              {
				vXmlRis.append("\">");
				vXmlRis.append("<Nota><![CDATA[");
				vXmlRis.append(vNota.getText());
				vXmlRis.append("]]></Nota></Risposta>");
			  }
              else
                vXmlRis.append("\"/>");
            }
			// When there are no answer positions but a note exists, an empty Risposta is written
			// only to carry the note.
			if (vNumeroRisposte <= 0 && vNota != null && StringUtility.isNotEmpty(vNota.getText()))
			{
				vXmlRis.append("<Risposta");
				vXmlRis.append(" Dom=\"");
				vXmlRis.append(vMasterQuestion.attributeValue("Codice"));
				vXmlRis.append("\" Ogg=\"");
				vXmlRis.append("\" Ris=\"");
				vXmlRis.append("\" Dec=\"");
				vXmlRis.append("\" Flg=\"");
				vXmlRis.append("\" Cfg=\"");
				vXmlRis.append("\">");
				vXmlRis.append("<Nota><![CDATA[");
				vXmlRis.append(vNota.getText());
				vXmlRis.append("]]></Nota></Risposta>");
			}
          }
          else
          {
            if (vIsSubSec)
            {
              if (vSubQstList.size() > 1)
              {
				Element vChild = (Element) vSubQstList.get(1);
				vNota = vChild.element("Nota");
              }
            }
            else
            {
			  vNota = vMasterQuestion.element("Nota");
            }

            // In the single-response case any answer under any child Oggetto is enough to produce
            // the Risposta tag; the master's own value is read from its first answer.
            vRespList = vParent.selectNodes("Oggetto/Risposte/Risposta");
            if (vRespList != null && !vRespList.isEmpty())
            {

              vXmlRis.append("<Risposta");
              vXmlRis.append(" Dom=\"");
              vXmlRis.append(vMasterQuestion.attributeValue("Codice"));
              if (vIsSubSec)
              {
                vXmlRis.append("\" Ogg=\"");
                vXmlRis.append("\" Ris=\"");
                vXmlRis.append("\" Dec=\"");
                vXmlRis.append("\" Flg=\"");
                vXmlRis.append("\" Cfg=\"");
              }
              else
              {
                vXmlRis.append("\" Ris=\"");
                Element vRis = (Element) vMasterQuestion.selectSingleNode("Risposte/Risposta[position()=1]");
                String vTmp = XmlUtility.getAS400Ris(vMasterQuestion, vRis, true, true, true, iRuntime.isNumberAsFixedLength());
                vXmlRis.append(vTmp);
                vXmlRis.append(" Cfg=\"");
              }
              for (int k=1; k<vSubQstList.size(); k++)
              {
                if (aXmlRespType == 6 || aXmlRespType == 8)
                {
                  Element vQst = (Element) vSubQstList.get(k);
                  Element vRis = (Element) vQst.selectSingleNode("Risposte/Risposta");
                  // Format 6 formats sub-question numbers at fixed length while format 8 does not;
                  // both use '|' separators.
                  boolean vNrRespFmtTypeFixedLength = (aXmlRespType == 6);
                  vXmlRis.append(XmlUtility.getAS400Ris(vQst, vRis, true, false, false, vNrRespFmtTypeFixedLength));
                  if (k+1 < vSubQstList.size())
                    vXmlRis.append('|');
                	
                }
                else
                  vXmlRis.append(XmlUtility.getAS400Ris((Element) vSubQstList.get(k), 0, false, false, false));
              }
          		
              if (vNota != null && StringUtility.isNotEmpty(vNota.getText()))
              {
				vXmlRis.append("\">");
				vXmlRis.append("<Nota><![CDATA[");
				vXmlRis.append(vNota.getText());
				vXmlRis.append("]]></Nota></Risposta>");
			  }
              else
                vXmlRis.append("\"/>");
            } //if vRespList not empty
			else
            if (vNota != null && StringUtility.isNotEmpty(vNota.getText()))
			{
				vXmlRis.append("<Risposta");
				vXmlRis.append(" Dom=\"");
				vXmlRis.append(vMasterQuestion.attributeValue("Codice"));
				vXmlRis.append("\" Ogg=\"");
				vXmlRis.append("\" Ris=\"");
				vXmlRis.append("\" Dec=\"");
				vXmlRis.append("\" Flg=\"");
				vXmlRis.append("\" Cfg=\"");
				vXmlRis.append("\">");
				vXmlRis.append("<Nota><![CDATA[");
				vXmlRis.append(vNota.getText());
				vXmlRis.append("]]></Nota></Risposta>");
			}
          }
        }
        else
        {
          List vRespList = vParent.selectNodes(aXPathRespStdQst);
          boolean vSkipRule = "1".equals(vParent.attributeValue("SkipRule"));
          int vRespListSize = vRespList.size();
          boolean vIsV2SINOBlank = false;
          
          
          if (vRespList.isEmpty())
          {
            // The V2SI/NO check applies only while rules run; the parameter type may be an
            // expression and is resolved against the form XML.
            if (iRuntime.isRulesRunning())
            {
              String vOggRis = vParent.element("Proprieta").attributeValue("TACFDC", "");
              vOggRis = UIG30Utility.evaluateExpression(vOggRis, null, iXML);
              vIsV2SINOBlank = "V2SI/NO".equalsIgnoreCase(vOggRis);
            }
            // Every standard question emits at least one Risposta loop pass even with no answers;
            // whether a tag is actually written is decided by the condition below.
            vRespListSize = 1; //Occorre di qualunque domanda aggiungere la risposta
          }
          for (int j=0; j<vRespListSize; j++)
          {
            Element vRisElem = null;
            if (!vRespList.isEmpty()) vRisElem = (Element) vRespList.get(j);
			// For a standard question without its own Nota, the note of the first answer is used,
			// and only on the first tag.
			if (j == 0 && vNota == null && vRisElem != null)
				vNota = vRisElem.element("Nota");
            String vRis = "";
            if (vRisElem != null)
              vRis = vRisElem.attributeValue("Ris", "");
            // Any non-zero aXmlRespType writes the tag even for an empty answer, so those formats
            // carry one Risposta per question.
            if (vSkipRule || vIsV2SINOBlank || (vNota != null && !StringUtility.isEmpty(vNota.getText())) || !StringUtility.isEmpty(vRis) || aXmlRespType != 0)
            {
              vXmlRis.append("<Risposta");
              vXmlRis.append(" Dom=\""); 
              vXmlRis.append(vParent.attributeValue("Codice"));
              vXmlRis.append("\" Ris=\"");

              // For a blank V2SI/NO answer while rules run, Ris is written as a single space and
              // Ogg is fixed, so the blank is kept instead of being dropped.
              if (vIsV2SINOBlank) 
                vXmlRis.append(" \" Ogg=\"V2SI/NO\"");
              else  
                vXmlRis.append(XmlUtility.getAS400Ris(vParent, vRisElem, true, false, true, iRuntime.isNumberAsFixedLength()));

              vXmlRis.append(" Flg=\"");
              
              String vFlg = getFlgValue(vRisElem, vSkipRule);
              vXmlRis.append(vFlg);
              vXmlRis.append("\" Cfg=\"\"");

              if (j == 0 && vNota != null && StringUtility.isNotEmpty(vNota.getText()))
              {
                vXmlRis.append(">");
                vXmlRis.append("<Nota><![CDATA[");
                vXmlRis.append(vNota.getText());
                vXmlRis.append("]]></Nota></Risposta>");
              }
              else
                vXmlRis.append("/>");
            }
          }
        }
      }
    }
    return vXmlRis;    
  }

  private String getFlgValue(Element aResponse, boolean aSkipRule)
  {
    String vFlg = "";
    // A null response, as in the single forced iteration for a question without answers, yields an
    // empty Flg even when the skip rule is set.
    if (aResponse != null)
    {
      String vRisFlg = aResponse.attributeValue("Flg", "");
      // The third character of Flg is the skip-rule marker: shorter flags are padded with '0' to
      // two characters before '1' is added, e.g. "" becomes "001" and "1" becomes "101"; a longer
      // flag keeps its first two characters and has its third replaced by "1", e.g. "1234" becomes
      // "1214".
      switch (vRisFlg.length())
      {
        case 0:
          vFlg = "00";
          if (aSkipRule) vFlg += "1";
          break;
        case 1:
          vFlg += vRisFlg + "0";
          if (aSkipRule) vFlg += "1";
          break;
        case 2:
          vFlg = vRisFlg; 
          if (aSkipRule) vFlg += "1";
          break;
        default:
          if (aSkipRule) 
            vFlg = vRisFlg.substring(0, 2) + "1" + vRisFlg.substring(3);
          else
            vFlg = vRisFlg;
          break;
      }
    }   
    return vFlg;
  }

	public void analizzaSezione(Document aResponseDoc, Element aSection, boolean aIsFirstSection, String aFormId, int aSecLevel, boolean aIsStandardForm, CfWebRules aRules, boolean aCheckXPath, String aSetMode)
	{

		if (aSection == null) {
			return;
		}

		// Every section gets a Proprieta element before SectionProperties reads it.
		if (aSection.element("Proprieta") == null) {
			aSection.addElement("Proprieta").addAttribute("VI", "1");
		}

		String vSectionId = aFormId;
		if (StringUtility.isEmpty(vSectionId)) {
			vSectionId = aSection.attributeValue("Codice", "");
		} else {
			vSectionId = vSectionId + "_:_" + aSection.attributeValue("Codice", "");
		}
		// For standard forms a negative level is derived from the id depth, e.g. "F_:_S1_:_S2" has
		// two separators so level 2.
		if (aSecLevel < 0 && aIsStandardForm) {
			aSecLevel = StringUtility.countMatches(vSectionId, "_:_");
		}
		aSection.addAttribute("SecId", vSectionId);
		aSection.addAttribute("FormId", aFormId);
		aSection.addAttribute("Level", String.valueOf(aSecLevel));

		SectionProperties vSP = new SectionProperties(aSection);
		vSP.setVisibility(true);

		if (!vSP.isForm() && !vSP.isRipetibile()) {
			// SEZIONE (NON OGGETTO RIPETUTO E NON CONTENITORE FORM)

			if (XmlUtility.isLogRuntimeEnabled()) {
				XmlUtility.out("analizzata sezione " + vSectionId + " testo=" + aSection.attributeValue("Testo"));
			}

			aSection.addAttribute("NodeType", "100"); // E' LA SEZIONE
			if (aSection.element("Messaggi") == null) { // INIZIALIZZO I MESSAGGI
				aSection.addElement("Messaggi");
			}

			addIdtoQst(aSection, aFormId, vSectionId, aIsStandardForm, aCheckXPath);

			vSP.setCompilata(false); // sempre compilata a false

			if (StringUtility.equals("ZZZAUX", aSection.attributeValue("Codice"))) {
				vSP.setVisibility(false);
			}

			// Free characters in generic objects are allowed unless the parameter is exactly "T-";
			// the flag is recomputed for every plain section.
			iAllowAllCharInGenericObject = !"T-".equals(getParametro());

			// The DOM-RIS format is recognised by having SecList/Sec and no Risposte/Risposta;
			// other response formats are not applied here.
			if (aResponseDoc != null && aResponseDoc.selectSingleNode("/*/Risposte/Risposta") == null && aResponseDoc.selectSingleNode("/*/SecList/Sec") != null) { // RISPOSTA A FORMATO DOM-RIS
				setSectionResponse_SecDomRis(aSection, aResponseDoc, aSetMode);
			}

		} else if (vSP.isForm() && vSP.isRipetibile()) {
			// FORM RIPETIBILE
			aSection.addAttribute("NodeType", "130"); // CONTENITORE DI UN SUB-FORM
			// CALCOLA IL NUMERO DI OGGETTI RIPETUTI
			int vNumRip = vSP.getNumeroRipetizioni();
			String vQstCodeRepDep = null;
			// Assignment inside the condition: the dependent question code is read only when no
			// fixed repetition count is set, and it is null otherwise.
			if (vNumRip <= 0 && (vQstCodeRepDep = vSP.getNumRepQstDepend()) != null) {
				// lega la ripetizione alla domanda
				setRepDependency(vQstCodeRepDep, aSection, aFormId);

				String vResp = null;
				if (aResponseDoc != null) {
					// With a response document the count comes from its stored answer, defaulting
					// to 0; without one it is read from the form itself and a non-numeric answer
					// leaves 0 repetitions.
					vNumRip = getResponseNr(aResponseDoc, aFormId, vQstCodeRepDep, 0);
				} else {
					vResp = getRespFromForm(aFormId, vQstCodeRepDep);
					vNumRip = 0;
					try {
						// Parsing as double and truncating accepts decimal answers, so "3.0" or
						// "3.7" both give 3 repetitions.
						vNumRip = (int) Double.parseDouble(vResp);
					} catch (Exception vE) {
					}
				}
			}

			// OGGETTI RIPETUTI
			List vSecRipList = aSection.elements("Oggetto");
			Element vSubFormSecListBase = null;
			if (vNumRip > 0) {
				Document vDocSubForm = iCom.getXmlSubForm(vSP.getFormCode(), aRules);
				if (vDocSubForm != null) {
					vSubFormSecListBase = vDocSubForm.getRootElement().element("Oggetto");
				}
			}

			int vCurrRepNum = 0;
			// Existing repetitions are the Oggetto children already present; only the missing ones
			// up to vNumRip are generated, so repeated analysis does not duplicate them.
			if (!vSecRipList.isEmpty()) {
				vCurrRepNum = vSecRipList.size();
			}
			if (vSubFormSecListBase != null && vCurrRepNum < vNumRip) {
				// A negative level means levels are not tracked; it stays negative instead of
				// being incremented.
				if (aSecLevel >= 0) {
					aSecLevel++;
				}
				for (int i = vCurrRepNum; i < vNumRip; i++) {
					// Each repetition is cloned from the sub-form base so the children are
					// independent; its FormId gets the 1-based index, e.g. "S1_:_2" for the
					// second.
					Element vSubFormSecListElem = (Element) vSubFormSecListBase.clone();
					vSubFormSecListElem.addAttribute("NodeType", "131");
					vSubFormSecListElem.addAttribute("Level", String.valueOf(aSecLevel));
					String vSubFormId = vSectionId + "_:_" + (i + 1);
					vSubFormSecListElem.addAttribute("FormId", vSubFormId); // id APPARTIENE IL SUB FORM
					vSubFormSecListElem.addAttribute("BelongForm", vSP.getFormCode()); // Codice del sub form
					aSection.add(vSubFormSecListElem);
					// dentro vSubFormSecListElem ci sono tutti gli oggetti del subform
					List vSubFormSecList = vSubFormSecListElem.elements("Oggetto");
					for (int j = 0; j < vSubFormSecList.size(); j++) {
						// ricorsivamente analizza le sezioni del subform
						Element vSubSec = (Element) vSubFormSecList.get(j);
						vSubSec.addAttribute("BelongForm", vSP.getFormCode()); // Codice del sub form
						analizzaSezione(aResponseDoc, vSubSec, aIsFirstSection, vSubFormId, aSecLevel + 1, true, aRules, true, aSetMode);
					}
				}
			}
			// Surplus repetitions are detached from the end, so the first vNumRip keep their
			// answers.
			if (vCurrRepNum > vNumRip && !vSecRipList.isEmpty()) {
				for (int i = vCurrRepNum - 1; i >= vNumRip; i--) {
					((Element) vSecRipList.get(i)).detach();
				}
			}
		} else if (vSP.isForm() && !vSP.isRipetibile()) {
			// FORM
			aSection.addAttribute("NodeType", "120"); // CONTENITORE DI UN SUB-FORM che non va ripetuto
			// Non-repeated sub-forms are expanded only for the first section pass; ZZZAUX
			// auxiliary objects of the sub-form are skipped.
			if (aIsFirstSection) {
				Document vDocSubForm = iCom.getXmlSubForm(vSP.getFormCode(), aRules);
				if (vDocSubForm != null) {
					if (aSecLevel >= 0) {
						aSecLevel++;
					}
					List vSubFormSecList = vDocSubForm.selectNodes("/*/Oggetto/Oggetto[@Codice!='ZZZAUX']");
					for (int i = 0; i < vSubFormSecList.size(); i++) {
						Element vSubFormSec = ((Element) vSubFormSecList.get(i)).createCopy();

						vSubFormSec.addAttribute("BelongForm", vSP.getFormCode()); // Codice del sub form
						aSection.add(vSubFormSec);
						analizzaSezione(aResponseDoc, vSubFormSec, aIsFirstSection, vSectionId, aSecLevel, true, aRules, true, aSetMode);
					}
				}
			}
		} else if (!vSP.isForm() && vSP.isRipetibile()) {
			aSection.addAttribute("NodeType", "110"); // CONTENITORE DI N SEZIONI GENERATE DALLA RIPETIZIONE

			int vNumRip = vSP.getNumeroRipetizioni();
			String vQstCodeRepDep = null;

			if (vNumRip <= 0 && (vQstCodeRepDep = vSP.getNumRepQstDepend()) != null) {

				// lega la ripetizione alla domanda
				setRepDependency(vQstCodeRepDep, aSection, aFormId);

				String vResp = null;
				if (aResponseDoc != null) {
					vNumRip = getResponseNr(aResponseDoc, aFormId, vQstCodeRepDep, 0);
				} else {
					vResp = getRespFromForm(aFormId, vQstCodeRepDep);
					vNumRip = 0;
					try {
						vNumRip = (int) Double.parseDouble(vResp);
					} catch (Exception vE) {
						vNumRip = 0;
					}
				}
			}

			// Only children with NodeType count as repetitions; the Clone and other children are
			// ignored.
			List vSecRipList = aSection.selectNodes("Oggetto[@NodeType]");
			Element vSubSecCopy = null;
			int vCurrRepNum = vSecRipList.size();

			// aSection elemento padre delle sezioni ripetute

			if (aSection.element("Clone") == null) {
				// clone dell'oggetto ripetuto, usato come modello per generare i nuovi blocchi ripetuti
				Element vClone = aSection.createCopy("Clone");
				Element vCloneProp = vClone.element("Proprieta");
				vCloneProp.addAttribute("TACFSC", "");
				vCloneProp.addAttribute("TACFSB", "");
				vCloneProp.addAttribute("TACFSA", "");
				vCloneProp.addAttribute("Compilata", "");
				vCloneProp.addAttribute("VI", "1");
				aSection.add(vClone);
				// Domande direttamente sotto il contenitore dell'oggetto ripetuto: vengono rimosse
				List vQstList = aSection.selectNodes("Oggetto[Proprieta/@TACFDC]|Oggetto[@Parametro='CFD_CFG']");
				for (int jj = 0; jj < vQstList.size(); jj++) {
					((Element) vQstList.get(jj)).detach();
				}
			}
			// adeguo le repliche al numero di ripetizioni necessarie
			if (vNumRip > vCurrRepNum) {
				vSubSecCopy = aSection.element("Clone").createCopy("Oggetto");
				// Answers are stripped from the model once, so every new repetition starts empty
				// before setSectionResponse_SecDomRis fills it.
				clearResponse(vSubSecCopy);
				String vBelongForm = aSection.attributeValue("BelongForm", "");

				for (int i = vCurrRepNum; i < vNumRip; i++) {
					Element vSubSec = vSubSecCopy.createCopy();

					vSubSec.addAttribute("NodeType", "100");
					vSubSec.addAttribute("Level", String.valueOf(aSecLevel + 1));
					vSubSec.addAttribute("SecId", vSectionId + "_:_" + (i + 1));
					vSubSec.addAttribute("FormId", aFormId);
					vSubSec.addAttribute("BelongForm", vBelongForm);

					// Question prefix is FormId plus index, or just the index when there is no
					// FormId; e.g. no FormId, third copy gives "3".
					String vPrefix = aFormId;
					if (StringUtility.isNotEmpty(vPrefix)) {
						vPrefix = vPrefix + "_:_";
					}
					vPrefix = vPrefix + (i + 1);
					String vId = vSectionId + "_:_" + (i + 1); // SectionId

					addIdtoQst(vSubSec, vPrefix, vId, aIsStandardForm, true);

					aSection.add(vSubSec);
					// imposto le risposte
					setSectionResponse_SecDomRis(vSubSec, aResponseDoc, aSetMode);
				}

			} else if (vNumRip < vCurrRepNum) {
				// Excess repetitions are detached from the last one backwards, keeping the first
				// vNumRip.
				for (int i = vCurrRepNum - 1; i >= vNumRip; i--) {
					((Element) vSecRipList.get(i)).detach();
				}
			}

		}

	}

	private void setSectionResponse_SecDomRis(Element aSection, Document aXmlResp, String aSetMode)
	{
		if (aXmlResp == null) {
			return;
		}

		StringBuffer vXPath = new StringBuffer();
		String vSecId = aSection.attributeValue("SecId", "");
		Element vSectionResponse = null;
		vXPath.append(getXPathResponse(vSecId));
		vSectionResponse = (Element) aXmlResp.selectSingleNode(vXPath.toString());
		if (vSectionResponse == null) {
			return;
		}
		Element vQst = null;
		List vQstList = aSection.selectNodes("Oggetto[Proprieta/@TACFDC]");

		for (int i = 0; i < vQstList.size(); i++) {
			vQst = (Element) vQstList.get(i);

			// Question codes go straight into the XPath literal, so a code containing a quote
			// would break the lookup.
			String vXPath2 = "Dom[@Code='" + vQst.attributeValue("Codice") + "']";
			Element vQstResp = (Element) vSectionResponse.selectSingleNode(vXPath2);

			setQuestionResponse_DomRis(vQst, vQstResp, aSetMode);
		}

		// domande sotto a un oggetto contenitore
		vQstList = aSection.selectNodes("Oggetto/Oggetto[Proprieta/@TACFDC]");
		for (int i = 0; i < vQstList.size(); i++) {
			vQst = (Element) vQstList.get(i);
			Element vQstParent = vQst.getParent();

			// Questions under a container are answered as a Dom nested in the container's Dom.
			String vXPath2 = "Dom[@Code='" + vQstParent.attributeValue("Codice") + "']/Dom[@Code='" + vQst.attributeValue("Codice") + "']";
			Element vQstResp = (Element) vSectionResponse.selectSingleNode(vXPath2);

			setQuestionResponse_DomRis(vQst, vQstResp, aSetMode);
		}
	}

	/**
	 * Converte l'id di sezione nell'XPath della risposta di sezione.
	 */
	public static String getXPathResponse(String aSecId)
	{
		StringBuffer vXPath = new StringBuffer("/*/SecList");
		if (aSecId.indexOf("_:_") > 0) {
			String[] vToken = aSecId.split("_:_");
			for (int i = 0; i < vToken.length; i++) {
				int vPosition = -1;
				try {
					vPosition = Integer.parseInt(vToken[i]);
				} catch (Exception e) {
					vPosition = -1;
				}
				// Numeric tokens are repetition indexes (1-based, as built in analizzaSezione with
				// i + 1) and become positional steps; any token that fails to parse as an int is
				// matched by code instead.
				if (vPosition >= 0) {
					vXPath.append("/Sec[position()=");
					vXPath.append(vToken[i]);
					vXPath.append("]");
				} else {
					vXPath.append("/Sec[@Code='");
					vXPath.append(vToken[i]);
					vXPath.append("']");
				}
			}
		} else {
			vXPath.append("/Sec[@Code='" + aSecId + "']");
		}

		return vXPath.toString();
	}

	private void addIdtoQst(Element aSection, String aFormId, String aSectionId, boolean aIsStandardForm, boolean aCheckXPath)
	{
		Object vPrevXPath;
		String vBR = "\n";
		StringBuffer vXPath = new StringBuffer();

		vXPath.append(XmlUtility.getXPathFromCode(aSectionId, aIsStandardForm));

		List vQstList;
		// DOMANDE DIRETTAMENTE SOTTO A...
		vQstList = aSection.selectNodes("Oggetto[Proprieta/@TACFDC]");
		for (int i = 0; i < vQstList.size(); i++) {
			Element vQst = (Element) vQstList.get(i);
			XmlUtility.addVIaddNullOggToValueList(vQst);

			StringBuffer vQstXPath = new StringBuffer();
			vQstXPath.append(vXPath);
			vQstXPath.append("/Oggetto[@Codice='");
			vQstXPath.append(vQst.attributeValue("Codice"));
			vQstXPath.append("']");

			String vQstId = null;
			if (aIsStandardForm) {
				vQstId = aSectionId + "_:_" + vQst.attributeValue("Codice");
			} else {
				vQstId = vQst.attributeValue("Codice");
			}
			vQst.addAttribute("QstId", vQstId);
			vQst.addAttribute("FormId", aFormId);
			vPrevXPath = null;
			if (StringUtility.isEmpty(aFormId)) {
				vPrevXPath = XmlUtility.addXPathQst(vQst.attributeValue("Codice"), vQstXPath.toString());
			} else {
				vPrevXPath = XmlUtility.addXPathQst(aFormId + "_:_" + vQst.attributeValue("Codice"), vQstXPath.toString());
			}
			// A clash is reported only when the code was already registered under a different
			// XPath and that earlier XPath still resolves in the current form document;
			// re-registering the same path is not a duplicate.
			if (aCheckXPath && vPrevXPath != null && !vPrevXPath.equals(vQstXPath.toString()) && iXML.getRootElement().selectSingleNode((String) vPrevXPath) != null) {
				String vQstCode = vQst.attributeValue("Codice");

				// Messages accumulate across calls: the header is fetched only the first time,
				// then each clash appends one line separated by a newline.
				String vMsg = iErrorMsgDuplicateQstCode;
				if (vMsg == null) {
					vMsg = LangManager.getMessage("MSG.0328");
				}
				Element vParent = vQst.getParent();
				// When the parent carries TACFDN the question sits inside a replica, so the
				// message names the replica's container instead.
				if (vParent.selectSingleNode("Proprieta[@TACFDN]") != null) {
					// domanda sotto replica
					vParent = vParent.getParent();
				}
				try {
					Element vPrevQst = XmlUtility.getDomanda(iXML.getRootElement(), vQstCode);
					if (vPrevQst != null) {
						Element vPrevParent = vPrevQst.getParent();
						if (vPrevParent.selectSingleNode("Proprieta[@TACFDN]") != null) {
							// domanda sotto replica
							vPrevParent = vPrevParent.getParent();
						}
						vMsg += vBR + LangManager.getMessage("MSG.0329", vQst.attributeValue("Testo", "").trim(), vQstCode, vParent.attributeValue("Testo", "").trim(), vPrevParent.attributeValue("Testo", "").trim());
						iErrorMsgDuplicateQstCode = vMsg;
					}
				} catch (Exception exc) {
					XmlUtility.error(exc);
				}
			}
		}

		// DOMANDE SOTTO A 'CFD_CFG' direttamente sotto a ...
		vXPath.append("/Oggetto[@Parametro='CFD_CFG']/");

		vQstList = aSection.selectNodes("Oggetto[@Parametro='CFD_CFG']");
		for (int i = 0; i < vQstList.size(); i++) {
			XmlUtility.addVIaddNullOggToValueList((Element) vQstList.get(i));
		}

		//DOMANDA
		for (int j = 0; j < vQstList.size(); j++) {
			Element vQstCfg = (Element) vQstList.get(j);
			List vSubQstList = vQstCfg.selectNodes("Oggetto[Proprieta/@TACFDC]");

			for (int i = 0; i < vSubQstList.size(); i++) {
				Element vQst = (Element) vSubQstList.get(i);

				StringBuffer vQstXPath = new StringBuffer();
				vQstXPath.append(vXPath);
				vQstXPath.append("Oggetto[@Codice='");
				vQstXPath.append(vQst.attributeValue("Codice"));
				vQstXPath.append("']");

				String vQstId = null;
				if (aIsStandardForm) {
					vQstId = aSectionId + "_:_" + vQst.attributeValue("Codice");
				} else {
					vQstId = vQst.attributeValue("Codice");
				}
				vQst.addAttribute("QstId", vQstId);
				vQst.addAttribute("FormId", aFormId);
				vPrevXPath = null;
				if (StringUtility.isEmpty(aFormId)) {
					vPrevXPath = XmlUtility.addXPathQst(vQst.attributeValue("Codice"), vQstXPath.toString());
				} else {
					vPrevXPath = XmlUtility.addXPathQst(aFormId + "_:_" + vQst.attributeValue("Codice"), vQstXPath.toString());
				}
				if (aCheckXPath && vPrevXPath != null && !vPrevXPath.equals(vQstXPath.toString()) && iXML.getRootElement().selectSingleNode((String) vPrevXPath) != null) {
					String vQstCode = vQst.attributeValue("Codice");

					String vMsg = iErrorMsgDuplicateQstCode;
					if (vMsg == null) {
						vMsg = LangManager.getMessage("MSG.0328");
					}
					Element vParent = vQst.getParent();
					if (vParent.selectSingleNode("Proprieta[@TACFDN]") != null) {
						// domanda sotto replica
						vParent = vParent.getParent();
					}
					try {
						Element vPrevQst = XmlUtility.getDomanda(iXML.getRootElement(), vQstCode);
						if (vPrevQst != null) {
							Element vPrevParent = vPrevQst.getParent();
							if (vPrevParent.selectSingleNode("Proprieta[@TACFDN]") != null) {
								// domanda sotto replica
								vPrevParent = vPrevParent.getParent();
							}
							vMsg += vBR + LangManager.getMessage("MSG.0329", vQst.attributeValue("Testo", "").trim(), vQstCode, vParent.attributeValue("Testo", "").trim(), vPrevParent.attributeValue("Testo", "").trim());
							iErrorMsgDuplicateQstCode = vMsg;
						}
					} catch (Exception exc) {
						XmlUtility.error(exc);
					}
				}
			}

		}
	}

	void setRepDependency(String aQstCode, Element aSection, String aFormId)
	{
		Element vQst = getXmlQuestionFromForm(iXML, aFormId, aQstCode);
		if (vQst != null) {
			if (XmlUtility.isLogRuntimeEnabled()) {
				XmlUtility.out("setRepDependency(aQstCode=" + aQstCode + " aSection code=" + aSection.attributeValue("Codice") + " aFormId=" + aFormId);
			}
			Element vRipDepList = vQst.element("RipDepList");
			if (vRipDepList == null) {
				vRipDepList = vQst.addElement("RipDepList");
			}
			String vSectionCode = aFormId;
			if (StringUtility.isNotEmpty(vSectionCode)) {
				vSectionCode = vSectionCode + "_:_" + aSection.attributeValue("Codice", "");
			} else {
				vSectionCode = aSection.attributeValue("Codice", "");
			}

			if (vRipDepList.selectSingleNode("RipDep[@SecCode='" + vSectionCode + "']") == null) {
				vRipDepList.addElement("RipDep").addAttribute("SecCode", vSectionCode);
			}
		}
	}

	public Element getXmlQuestionFromForm(Document aFormDoc, String aFormId, String aQstCode)
	{
		String vXPath = null;
		Element vQstSection = null;
		if (StringUtility.isNotEmpty(aFormId)) {
			// cerco prima FormId
			vXPath = XmlUtility.getXPathFromCode(aFormId);
			vQstSection = (Element) aFormDoc.selectSingleNode(vXPath);
		}
		Element vQst = null;
		if (vQstSection != null) {
			// The leading two characters of the generated path are dropped so it can be searched
			// as a descendant of the found section.
			vXPath = "descendant::" + XmlUtility.getXPathFromCode(aQstCode, true, 3).substring(2);
			vQst = (Element) vQstSection.selectSingleNode(vXPath);
		} else {
			// prova con la ricerca della domanda
			vXPath = XmlUtility.getXPathFromCode(aQstCode, true, 2);
			vQst = (Element) aFormDoc.selectSingleNode(vXPath);
		}
		return vQst;
	}

	private void clearResponse(Element aSection)
	{
		List vRespList = aSection.selectNodes("descendant::Oggetto/Risposte/Risposta");
		for (int i = 0; i < vRespList.size(); i++) {
			Element vResp = (Element) vRespList.get(i);
			vResp.detach();
		}
	}

	public String getRespFromForm(String aFormId, String aQstCode)
	{
		String vResp = null;
		try {
			Element vFormRoot = iXML.getRootElement();
			if (StringUtility.isNotEmpty(aFormId)) {
				String v = XmlUtility.getXPathFromCode(aFormId);
				vFormRoot = (Element) iXML.selectSingleNode(v);
				v = "descendant::Oggetto[@Codice='" + aQstCode + "']";
				Element aQst = (Element) vFormRoot.selectSingleNode(v);
				// Any missing section, question or answer throws and is caught, so the method
				// returns "" rather than null in that case.
				Element vR = (Element) aQst.selectSingleNode("Risposte/Risposta");
				vResp = vR.attributeValue("Ris");
			} else {
				vResp = iRuntime.iRuleParser.getVarValue(vFormRoot, aQstCode, null);
			}
		} catch (Exception exc) {
			vResp = "";
		}
		return vResp;
	}

	private int getResponseNr(Document aResponseDoc, String aFormId, String aQstCode, int aDefaultValue)
	{
		int vResponseNr = aDefaultValue;
		Element vXmlRisposta = null;
		String vXPath = "";
		Element vQst = getXmlQuestionFromForm(iXML, aFormId, aQstCode);
		if (vQst == null) {
			XmlUtility.error("errore:" + iXML);
			XmlUtility.error("errore:" + aFormId);
			XmlUtility.error("errore:" + aQstCode);
			return aDefaultValue;
		}
		String vSecId = null;
		// Assumes the question lies inside a NodeType 100 section; the answer path is built from
		// that section's SecId.
		Element vSec = (Element) vQst.selectSingleNode("ancestor::Oggetto[@NodeType='100']");
		vSecId = vSec.attributeValue("SecId", "");

		vXPath = getXPathResponse(vSecId);
		// Questions inside a CFD_CFG container have their answer one Dom level deeper.
		if ("CFD_CFG".equals(vQst.getParent().attributeValue("Parametro", ""))) {
			vXPath += "/Dom";
		}
		vXPath += "/Dom[@Code='" + vQst.attributeValue("Codice", "") + "']/Ris";

		vXmlRisposta = (Element) aResponseDoc.selectSingleNode(vXPath);
		String vRespStr = null;

		if (vXmlRisposta != null) {
			vRespStr = vXmlRisposta.attributeValue("Code", "");
			try {
				// An unparsable or non-integer answer keeps the default value.
				vResponseNr = Integer.parseInt(XmlUtility.getResponseAsDouble(vQst, vRespStr, iNumberInTableFormat));
			} catch (Exception vE) {
			}
		}

		return vResponseNr;
	}

	public void setQuestionNote(Element aDomanda, String aTestoNota)
	{
		setNota(aDomanda, aTestoNota, iIsOnWeb);
	}

	/**
	 * imposta o annulla la nota della domanda; se sul web aggiunge anche la
	 * nota suddivisa in righe
	 */
	public static void setNota(Element aDomanda, String aTestoNota, boolean aIsOnWeb)
	{
		if (aDomanda == null)
			return;

		// valorizza o annulla la nota della domanda
		Element vNota = aDomanda.element("Nota");
		Element vNotaFormatoHtml = null;

		if (aIsOnWeb)
			vNotaFormatoHtml = aDomanda.element("NotaFormatoHTML");

		if (vNota != null)
			vNota.detach();

		if (vNotaFormatoHtml != null)
			vNotaFormatoHtml.detach();

		// The old Nota and NotaFormatoHTML are always detached first, so an empty or null text
		// leaves the domanda with no note at all.
		if (!StringUtility.isEmpty(aTestoNota))
		{
			vNota = aDomanda.addElement("Nota");
			StringBuffer vBufferNota = new StringBuffer();

			if (aIsOnWeb)
				vNotaFormatoHtml = aDomanda.addElement("NotaFormatoHTML");

			int vInizioRiga = 0;

			char[] vArrayNota = aTestoNota.toCharArray();

			// Each line break becomes one "\n" in the Nota text and closes one Riga; "\r\n" and
			// "\n\r" are taken as a single break, and a lone "\r" or "\n" as one break. For
			// "a\r\nb" this gives the CDATA "a\nb" and the Riga elements "a" and "b".
			for (int i = 0; i < vArrayNota.length; i++)
			{
				try
				{
					// The i + 1 bound check must come first: it keeps the lookahead inside the
					// array when a "\r" is the last char.
					if ((i + 1 < vArrayNota.length) && (vArrayNota[i] == '\r') && (vArrayNota[i + 1] == '\n'))
					{
						vBufferNota.append("\n");

						if (aIsOnWeb)
							vNotaFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayNota, vInizioRiga, i - vInizioRiga));

						// Skips the second char of the two-char break, so the next line starts two
						// positions after i; "ab\r\ncd" has the break at 2 and the next line
						// starting at 4.
						i++;
						vInizioRiga = i + 1;
					}
					else if ((i + 1 < vArrayNota.length) && (vArrayNota[i + 1] == '\r') && (vArrayNota[i] == '\n'))
					{
						vBufferNota.append("\n");

						if (aIsOnWeb)
							vNotaFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayNota, vInizioRiga, i - vInizioRiga));

						i++;
						vInizioRiga = i + 1;
					}
					else if (vArrayNota[i] == '\r')
					{
						vBufferNota.append("\n");

						if (aIsOnWeb)
							vNotaFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayNota, vInizioRiga, i - vInizioRiga));

						vInizioRiga = i + 1;
					}
					else if (vArrayNota[i] == '\n')
					{
						vBufferNota.append("\n");

						if (aIsOnWeb)
							vNotaFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayNota, vInizioRiga, i - vInizioRiga));

						vInizioRiga = i + 1;
					}
					else
						vBufferNota.append(vArrayNota[i]);
				}
				catch (Exception ex)
				{
					break;
				}
			}

			// Writes the text left after the last break. A text with no break at all gives one
			// Riga with the whole text. A text that ends on a break gives no empty trailing Riga,
			// because vInizioRiga then equals the length.
			if (aIsOnWeb)
			{
				if ((vInizioRiga > 0) && (vInizioRiga < vArrayNota.length))
					vNotaFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayNota, vInizioRiga, vArrayNota.length - vInizioRiga));
				else
					if ((vInizioRiga == 0) && (vArrayNota.length > 0))
						vNotaFormatoHtml.addElement("Riga").setText(aTestoNota);
			}

			// The note is stored as CDATA with breaks normalised to "\n"; the Riga elements keep
			// each line without its break chars.
			vNota.addCDATA(vBufferNota.toString());
		}
	}

	public void setWebOptButtonType(String aString)
	{
		setWebOptAttributeValue(BUTTON_TYPE, aString);
	}

	/**
	 * setWebOptMetodo: imposta nelle opzioni web il flag e il nome del metodo
	 * da chiamare e annulla l'url di uscita
	 * 
	 * @param aMetodo nome del metodo da eseguire
	 */
	public void setWebOptMetodo(String aMetodo)
	{
		if (StringUtility.isNotEmpty(aMetodo))
		{
			Element vWebOpt = getWebOptionElement();
			// FlagMetodo and Metodo are set together, and UrlExitButton is blanked so the method
			// takes its place; an empty aMetodo changes nothing.
			vWebOpt.addAttribute(WO_FLAG_METODO, "1");
			vWebOpt.addAttribute(WO_METODO, aMetodo);
			//se setto il metodo devo stare sicuro che non ci sia urlpaginafine
			vWebOpt.addAttribute(WO_URL_EXIT_BTN, "");
		}
	}
	
	public void setWebOptUrlPaginaFine(String aUrlPaginaFine)
	{
		// An empty URL leaves any earlier UrlExitButton in place, so it cannot blank one that
		// setWebOptMetodo did not clear.
		if (StringUtility.isNotEmpty(aUrlPaginaFine))
		{
			Element vWebOpt = getWebOptionElement();
			vWebOpt.addAttribute(WO_URL_EXIT_BTN, aUrlPaginaFine);
		}
	}

	/**
	 * imposta un attributo delle opzioni web a "1" se vero, altrimenti vuoto
	 */
	public void setWebOptAttributeValue(String aAttributeName, boolean aValue)
	{
		// Does nothing before iXML is set; a false value writes an empty attribute rather than
		// removing it.
		if (iXML == null)
			return;
		if (aAttributeName == null)
			return;

		Element vWebOption = getWebOptionElement();
		vWebOption.addAttribute(aAttributeName, aValue ? "1":"");

	}

	/**
	 * imposta un attributo delle opzioni web; un valore null diventa vuoto
	 */
	public void setWebOptAttributeValue(String aAttributeName, String aValue)
	{
		if (iXML == null)
			return;
		if (aAttributeName == null)
			return;

		Element vWebOption = getWebOptionElement();
		vWebOption.addAttribute(aAttributeName, aValue == null ? "" : aValue);

	}

	/**
	 * Reads only the cached element: until getWebOptionElement has run once, the default comes
	 * back even if WebOption exists in the xml.
	 */
	private String getWebOptAtrValue(String aAtrName, String aDefValue)
	{
		// prima controllo che l'xml a cui appoggiare sia impostato altrimetni
		// torno null
		if (iXML == null)
			return null;

		// se l'elemento delle opzioni web non è ancora stato letto restituisco
		// il valore di default
		if (iWebOptionElement == null)
			return aDefValue;

		return iWebOptionElement.attributeValue(aAtrName, aDefValue);
	}

	/**
	 * Looks up WebOption under the root and creates it if missing, so calling this changes the
	 * document; it also refreshes the cache used by getWebOptAtrValue.
	 */
	public Element getWebOptionElement()
	{
		// prima controllo che l'xml a cui appoggiare sia impostato altrimetni
		// torno null
		if (iXML == null)
			return null;

		iWebOptionElement = iXML.getRootElement().element(WEB_OPTION);
		if (iWebOptionElement == null)
			iWebOptionElement = iXML.getRootElement().addElement(WEB_OPTION);

		return iWebOptionElement;
	}

	public String getWebOptActionRequired()
	{
		return getWebOptAtrValue("ActionRequired", "");
	}

	public String getAsString()
	{
		StringBuffer q = new StringBuffer("Classe = CfWebForm \n");

		// Lists every declared field through reflection, so a new field shows up in this dump
		// without further change.
		Field vFields[] = getClass().getDeclaredFields();
		for (int i = 0; i < vFields.length; i++)
		{
			Field f = vFields[i];
			try
			{
				Object vCfD = this;
				q.append(f.getName()).append(" =").append(f.get(vCfD)).append(" ").append(" tipo=" + f.getType().toString()).append("\n");
			} catch (IllegalArgumentException e)
			{
				XmlUtility.error(e);
			}
			catch (IllegalAccessException e)

			{
				XmlUtility.error(e);
			}
		}

		q.append("XML form=\n");
		if (iXML != null)
			q.append(iXML.asXML() + "\n");
		else
			q.append(" NULLO \n");
		return q.toString();
	}

	public String getAsHTMLString()
	{
		StringBuffer q = new StringBuffer("Classe = CfWebForm <br>");
		Field vFields[] = getClass().getDeclaredFields();
		for (int i = 0; i < vFields.length; i++)
		{
			Field f = vFields[i];
			try
			{
				Object vCfD = this;
				q.append(f.getName()).append(" =").append(f.get(vCfD)).append(" ").append(" tipo=" + f.getType().toString()).append("<br>");
			}
			catch (IllegalArgumentException e)
			{
				XmlUtility.error(e);
			}
			catch (IllegalAccessException e)
			{
				XmlUtility.error(e);
			}
		}
		q.append("XML form=<br>");
		if (iXML != null)
			q.append(iXML.asXML() + "<br>");
		else
			q.append(" NULLO <br>");
		return q.toString();
	}

	public Element addTempSection(String aTipo, String aParametro, String aCodice, String aTesto)
	{
		// prima controllo che l'xml a cui appoggiare sia impostato
		// altrimetni torno null
		if (iXML == null)
			return null;

		if (aCodice == null)
			return null;

		// The section is appended under the root's Oggetto element, and that element must exist.
		// Codice and CodiceL both get aCodice, and IsTempSection="1" marks it for
		// removeTempSection.
		Element vTemp = iXML.getRootElement().element("Oggetto").addElement("Oggetto").addAttribute("Tipo", aTipo == null ? "" : aTipo)
				.addAttribute("Parametro", aParametro == null ? "" : aParametro).addAttribute("Codice", aCodice).addAttribute("CodiceL", aCodice)
				.addAttribute("Testo", aTesto == null ? "" : aTesto).addAttribute("IsTempSection", "1");

		return vTemp;
	}

	public void removeTempSection(String aCodice)
	{
		// prima controllo che l'xml a cui appoggiare sia impostato
		// altrimetni esco
		if (iXML == null)
			return;
		if (aCodice == null)
			return;

		// cerco la sezione temporanea col codice richiesto
		Element vTmp = null;
		// Only sections marked IsTempSection="1" are searched, and only the first whose Codice
		// matches is removed.
		List vTempList = iXML.selectNodes("/*/Oggetto/Oggetto[@IsTempSection='1']");
		for (int i = 0; i < vTempList.size(); i++)
		{
			Element vCandidate = (Element) vTempList.get(i);
			if (aCodice.equals(vCandidate.attributeValue("Codice")))
			{
				vTmp = vCandidate;
				break;
			}
		}
		if (vTmp == null)
			return;
		Element vParent = vTmp.getParent();
		vParent.remove(vTmp);

	}

	public void checkIfCurrSectionIsLast(Element aSection)
	{
		// The IsLastSection flag is added only when the summary is not the last section; iXML must
		// be set.
		if (!isRiepilogoLastSection() && isLastSection(aSection))
		{
			// aggiungo il flag di fine
			iXML.getRootElement().addAttribute(IS_LAST_SECTION, "1");
		}

	}

	public void setWebOptStampaEmailEnabled(boolean aEnabled)
	{
		// Only true is ever written, so passing false never clears an earlier StampaEmailEnabled.
		if (aEnabled)
			setWebOptAttributeValue(WO_STAMPA_EMAIL_ENABLED, aEnabled);
	}



	/**
	 * restituisce true se il form è una copia di uno già esistente su tabelle
	 */
	public boolean isCopyOfTableElement()
	{
		boolean vIsCopy = false;
		if (iXML != null)
			vIsCopy = iXML.getRootElement().element("CopyOf") != null;
		return vIsCopy;
	}
	
	/**
	 * restituisce un oggetto con le info del CopyFrom
	 */
	public Oggetto getCopyFrom()
	{
		Oggetto vOggetto=null;
		if (iXML != null)
		{
			// Both CopyOf/From and CopyOf/To are turned into a TA object built from their
			// Parametro and Codice attributes.
			Element vFrom = ((Element) iXML.getRootElement().selectSingleNode("CopyOf/From"));
			if (vFrom!=null)
				vOggetto =new Oggetto("TA",vFrom.attributeValue("Parametro"),vFrom.attributeValue("Codice"),""); 
		}
		return vOggetto;
	}
	
	/**
	 * restituisce un oggetto con le info del CopyTo
	 */
	public Oggetto getCopyTo()
	{
		Oggetto vOggetto=null;
		if (iXML != null)
		{
			Element vTo = ((Element) iXML.getRootElement().selectSingleNode("CopyOf/To"));
			if (vTo!=null)
				vOggetto =new Oggetto("TA",vTo.attributeValue("Parametro"),vTo.attributeValue("Codice"),""); 
		}
		return vOggetto;
	}

	
	/**
	 * getChangedResponses restituisce l'xml correttamente formattato xe la
	 * tabella di UI
	 * 
	 * @param aStartResponses risposte iniziali con cui confrontare
	 * @return xml della tabella delle differenze
	 */
	public String getChangedResponses(Document aStartResponses)
	{
		String vResult = null;

		UIGridColumn[] vCols = {

								new UIGridColumn("DIF01", LangManager.getMsgDef("MSG.0492", "Sezione"), "", 15, "", "", "", ""),
								new UIGridColumn("DIF02", LangManager.getMsgDef("MSG.0493", "Desc.Sezione"), "", 35, "", "", "", ""),
								new UIGridColumn("DIF03", LangManager.getMsgDef("MSG.0494", "Domanda"), "", 15, "", "", "", ""),
								new UIGridColumn("DIF04", LangManager.getMsgDef("MSG.0495", "Risposta vecchia"), "", 100, "", "", "", ""),
								new UIGridColumn("DIF05", LangManager.getMsgDef("MSG.0496", "Risposta nuova"), "", 100, "", "", "", ""),
								new UIGridColumn("DIF06", LangManager.getMsgDef("MSG.0497", "CFG vecchia"), "", 100, "", "", "", ""),
								new UIGridColumn("DIF07", LangManager.getMsgDef("MSG.0498", "CFG nuova"), "", 100, "", "", "", "")

								};

		Vector vRowsVector = new Vector();
		UIGridRow[] vRows = null;

		if (aStartResponses != null)
		{
			Element vFormRoot = getFormRootElement();
			List vSecList = vFormRoot.selectNodes("Oggetto/Oggetto");
			for (int k = 0; k < vSecList.size(); k++)
			{
				Element vSec = (Element) vSecList.get(k);

				// controllare la sezione iniziale
				int vNodeType = getNodeType(vSec);
				// The previous Risposte element is the same for every section, so answers matched
				// and detached in one section are no longer compared in later ones.
				Element vPrevRisposte = (Element) aStartResponses.selectSingleNode("/*/Risposte");
				switch (vNodeType)
				{
					// sezione normale; la controllo
					case 0:
						// Only node type 0 (a normal section) is compared; every other type adds
						// no rows.
						checkChangedResponses(vRowsVector, vPrevRisposte, vSec, false);
						break;
					default:

				}
			}
		}

		if (vRowsVector.size() > 0)
		{
			XmlUtility.error("trovate " + vRowsVector.size() + " differenze ");
			vRows = new UIGridRow[vRowsVector.size()];
			for (int i = 0; i < vRows.length; i++)
				vRows[i] = (UIGridRow) vRowsVector.elementAt(i);

		}

		// With no differences vRows stays null and the grid has columns only.
		UIGridXmlObject vTable = new UIGridXmlObject(vCols, vRows);
		vResult = vTable.getXml();

		FileUtility.write(vResult, new File("c:\\test\\xml_differenze.xml"));

		return vResult;
	}

	/**
	 * Adds one row per changed answer of aSec to vRowsVector. An unchanged previous answer (same
	 * Ris and Cfg) is detached from vPrevRisposte, so the caller's start document is modified.
	 */
	private void checkChangedResponses(Vector vRowsVector, Element vPrevRisposte, Element aSec, boolean aIsCfgQuestion)
	{

		String vSectionCode = aSec.attributeValue("Codice");
		String vSectionDesc = aSec.attributeValue("Testo");

		// vPrevRisposte must not be null here, because it is dereferenced before the later null
		// check.
		if (vPrevRisposte.selectSingleNode("Risposta") == null)
			return; // niente da fare

		List vQstList = aSec.elements("Oggetto");

		for (int i = 0; i < vQstList.size(); i++)
		{
			Element vDom = (Element) vQstList.get(i);
			Element vProp = null;

			// le domande del gruppo CFD_CFG si controllano ricorsivamente,
			// per le altre considero la proprietà
			if ("CFD_CFG".equals(vDom.attributeValue("Parametro")))
			{
				checkChangedResponses(vRowsVector, vPrevRisposte, vDom, true);
			}
			else
				vProp = vDom.element("Proprieta");

			String vMulti = null;
			if (vProp != null)
			{
				vMulti = vProp.attributeValue("TACFDA");
				boolean vIsQstMulti = "1".equals(vMulti);

				// prendo le risposte della domanda corrente
				List vRespList = vDom.selectNodes("Risposte/Risposta");
				for (int k = 0; k < vRespList.size(); k++)
				{
					// una singola risposta; contolrare il domcode e il Ris e il Cfg
					Element vCurrResp = (Element) vRespList.get(k);
					String vDomCode = vCurrResp.attributeValue("Dom", "");
					// Ris is right-trimmed on both sides before comparing, so trailing blanks
					// alone never count as a change.
					String vRisCode = StringUtility.rightTrim(vCurrResp.attributeValue("Ris", ""));

					// cerco tra le vecchie risposte quelle della stessa domanda
					List vPrevRespList = new Vector();
					List vPrevAllList = vPrevRisposte.elements("Risposta");
					for (int j = 0; j < vPrevAllList.size(); j++)
					{
						Element vCandidate = (Element) vPrevAllList.get(j);
						// Every previous answer with the same Dom is compared, so a multiple
						// question with n old answers can add up to n rows for one new answer.
						if (vDomCode.equals(vCandidate.attributeValue("Dom")))
							vPrevRespList.add(vCandidate);
					}
					if (vPrevRespList.isEmpty())
						vPrevRespList.add(null);

					for (int j = 0; j < vPrevRespList.size(); j++)
					{
						Element vPrevResp = (Element) vPrevRespList.get(j);

						if (vPrevResp != null)
						{

							// ok domanda trovata; controllare il ris
							String vPrevRisCode = StringUtility.rightTrim(vPrevResp.attributeValue("Ris", ""));

							if (StringUtility.equals(vRisCode, vPrevRisCode))
							{
								// stessa risposta; controllare il CfgCode se uguale lo
								// cancello sennò lo metto tra quelle diverse
								String vCfgCode = vCurrResp.attributeValue("Cfg", "");

								if (StringUtility.equals(vCfgCode, vPrevResp.attributeValue("Cfg", "")))
								{
									// ok cancello la vecchia risposta che non mi
									// interessa
									vPrevResp.detach();

								}
								else
								{
									// diverso cfg code; creare una riga riportando i
									// nuovi valori configurazione
									UIGridRow vRow = new UIGridRow("", "", "", new String[] {
																							vSectionCode,
																							vSectionDesc,
																							vDomCode,
																							vRisCode,
																							vRisCode,
																							vCfgCode,
																							vPrevResp.attributeValue("Cfg", "") });
									// Same Ris but different Cfg: the new and old Ris columns both
									// show the same code.
									vRowsVector.addElement(vRow);
								}

							}
							else
							{
								// diverso ris code; creare una riga riportando i
								// nuovi valori
								UIGridRow vRow = new UIGridRow("", "", "", new String[] {
																						vSectionCode,
																						vSectionDesc,
																						vDomCode,
																						vRisCode,
																						vPrevRisCode,
																						vCurrResp.attributeValue("Cfg", ""),
																						vPrevResp.attributeValue("Cfg", "") });
								vRowsVector.addElement(vRow);

							}
						}
						else
						{
							// la risposta non esisteva; creo la riga
							UIGridRow vRow = new UIGridRow("", "", "", new String[] {
																					vSectionCode,
																					vSectionDesc,
																					vDomCode,
																					vRisCode,
																					"",
																					vCurrResp.attributeValue("Cfg", ""),
																					"" });
							vRowsVector.addElement(vRow);

						}
					}
				} // end foreach risposta domanda

			}
		} // end foreach domanda
		

		// se ci sono ancora delle vecchie responses nuove sono state tolte
		if (vPrevRisposte != null)
		{
			List vOldRespList = vPrevRisposte.elements("Risposta");
			for (int i = 0; i < vOldRespList.size(); i++)
			{
				// risposta cancellata; creo la riga di differenza tra le vecchie le nuove
				Element vOldResp = (Element) vOldRespList.get(i);
				String vDomCode = vOldResp.attributeValue("Dom");
				// Only questions of this section left with no answer; the others were compared above.
				if (aSec.selectSingleNode("Oggetto[@Codice='" + vDomCode + "' and not(Risposte/Risposta)]") == null)
					continue;
				UIGridRow vRow = new UIGridRow("", "", "", new String[] {
																		vSectionCode,
																		vSectionDesc,
																		vDomCode,
																		"",
																		vOldResp.attributeValue("Ris", ""),
																		"",
																		vOldResp.attributeValue("Cfg", "") });
				vRowsVector.addElement(vRow);
				
			}

		}
	}

	public String getErrorMsgDuplicateQstCode()
	{
		return iErrorMsgDuplicateQstCode;
	}
	
	
	
	/**
	 * setExtDesc: imposta o annulla la descrizione estesa della domanda,
	 * prima ("PRE") o dopo di essa
	 * 
	 * @param aDomanda
	 * @param aExtDesc
	 * @param aIsOnWeb
	 * @param aType
	 */
	public static void setExtDesc(Element aDomanda, String aExtDesc, boolean aIsOnWeb,String aType)
	{
		if (aDomanda == null)
			return;

		
		String vElementName="ExtDescPos";
		String vElementNameHTM="ExtDescPosHTML";

		// Any aType other than "PRE" (case-insensitive), null included, uses the ExtDescPos
		// element names.
		if ("PRE".equalsIgnoreCase(aType))
		{
			vElementName="ExtDescPre";
			vElementNameHTM="ExtDescPreHTML";
		}
		// valorizza o annulla la descrizione estesa della domanda
		Element vExtDesc = aDomanda.element(vElementName);
		Element vExtDescFormatoHtml = null;

		if (aIsOnWeb)
			vExtDescFormatoHtml = aDomanda.element(vElementNameHTM);

		if (vExtDesc != null)
			vExtDesc.detach();

		if (vExtDescFormatoHtml != null)
			vExtDescFormatoHtml.detach();

		// The old elements for the chosen position are always removed first; an empty text leaves
		// none. Elements of the other position are left as they are.
		if (!StringUtility.isEmpty(aExtDesc))
		{
			vExtDesc = aDomanda.addElement(vElementName);
			StringBuffer vBufferExtDesc = new StringBuffer();

			if (aIsOnWeb)
				vExtDescFormatoHtml = aDomanda.addElement(vElementNameHTM);

			int vInizioRiga = 0;

			char[] vArrayExtDesc = aExtDesc.toCharArray();

			// Same line splitting as setNota: "\r\n" and "\n\r" count as one break, a lone "\r" or
			// "\n" as one. The CDATA gets "\n" for each break, and each finished line becomes one
			// Riga.
			for (int i = 0; i < vArrayExtDesc.length; i++)
			{
				try
				{
					if ((i + 1 < vArrayExtDesc.length) && (vArrayExtDesc[i] == '\r') && (vArrayExtDesc[i + 1] == '\n'))
					{
						vBufferExtDesc.append("\n");

						if (aIsOnWeb)
							vExtDescFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayExtDesc, vInizioRiga, i - vInizioRiga));

						i++;
						vInizioRiga = i + 1;
					}
					else if ((i + 1 < vArrayExtDesc.length) && (vArrayExtDesc[i + 1] == '\r') && (vArrayExtDesc[i] == '\n'))
					{
						vBufferExtDesc.append("\n");

						if (aIsOnWeb)
							vExtDescFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayExtDesc, vInizioRiga, i - vInizioRiga));

						i++;
						vInizioRiga = i + 1;
					}
					else if (vArrayExtDesc[i] == '\r')
					{
						vBufferExtDesc.append("\n");

						if (aIsOnWeb)
							vExtDescFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayExtDesc, vInizioRiga, i - vInizioRiga));

						vInizioRiga = i + 1;
					}
					else if (vArrayExtDesc[i] == '\n')
					{
						vBufferExtDesc.append("\n");

						if (aIsOnWeb)
							vExtDescFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayExtDesc, vInizioRiga, i - vInizioRiga));

						vInizioRiga = i + 1;
					}
					else
						vBufferExtDesc.append(vArrayExtDesc[i]);
				}
				catch (Exception ex)
				{
					break;
				}
			}

			// The tail after the last break is added as the final Riga; a text with no break
			// becomes a single Riga.
			if (aIsOnWeb)
			{
				if ((vInizioRiga > 0) && (vInizioRiga < vArrayExtDesc.length))
					vExtDescFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayExtDesc, vInizioRiga, vArrayExtDesc.length - vInizioRiga));
				else
					if ((vInizioRiga == 0) && (vArrayExtDesc.length > 0))
						vExtDescFormatoHtml.addElement("Riga").setText(aExtDesc);
			}

			vExtDesc.addCDATA(vBufferExtDesc.toString());
		}
	}	
public static void main(String []aa)
{
	if ("*".equals("S"))
		XmlUtility.out("uguali 1");
	if ("*".equals("*S"))
		XmlUtility.out("uguali 2");
	if ("*".equals("*"))
		XmlUtility.out("uguali 3");
}
}
