/*
 * Holds one filled form: the form object, up to three configuration keys, an identifier object and
 * the XML document of its configuration or answers. readDocument asks the CfWebComunication for
 * the document using those keys, and setXML normalises the result. setXML either swaps in the
 * embedded Cfg tree, keeps the raw DATI text as previous answers, or checks the Risposte/SecList
 * layout and seeds default answers. The keys and form must be set before readDocument, setXML with
 * defaults enabled, or freeCfgLock are called, because all of them read iForm and the key fields.
 * The other members read back, compare or copy this state.
 */
package Telbetix.djava.cfweb;

import Telbetix.djava.cfwebexec.CfWebRuntime;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeww.IncFilter.UserInfo;

import java.util.Calendar;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class CfWebFilledForm {
  /**
   * Response-type code for a configuration read; setXML then never seeds default answers and only
   * accepts a Risposte/DATI block.
   */
  public static final int XML_RESP_CFG = 1;

  /**
   * Response-type code that setXML does not list among the types forcing answer processing, so a
   * document without Risposte or SecList is rejected for it.
   */
  public static final int XML_RESP_LEV = 2;

  /**
   * Working document, replaced on every setXML call and set to null first, so a failed call leaves
   * no stale content.
   */
  protected Document iXML = null;

  CfWebComunication iCom = null;

  protected Oggetto iFFormKey1 = null;

  protected Oggetto iFFormKey2 = null;

  protected Oggetto iFFormKey3 = null;

  protected Oggetto iForm = null;

  protected Oggetto iIDOJ = null;

  protected String iImageURL = null;

  /**
   * Written as the FormPage root attribute by setXML; the constructor turns null into an empty
   * string.
   */
  protected String iFormPages = null;

  /**
   * When null, setXML adds neither FormPage nor Environ to the root.
   */
  protected String iSiteEnvironment = null;

  protected String iUtente = "";

  protected String iDescrizione = "";

  /**
   * Text of the Risposte/DATI element captured by setXML; stays null when the document had none.
   */
  protected String iPrevRisposte = null;

  /**
   * True when the first Risposta of the last accepted document carries a Cfg attribute; forced to
   * false for the SecList layout.
   */
  protected boolean iXmlRespWithCfg = false;

  public CfWebFilledForm(CfWebComunication aCom, String aFormPages, String aSiteEnvironment) {
    iCom = aCom;
    iFormPages = aFormPages;
    if (iFormPages == null) {
      iFormPages = "";
    }
    iSiteEnvironment = aSiteEnvironment;
  }

  public Oggetto getFFormKey1() {

    return iFFormKey1;
  }

  public Oggetto getFFormKey2() {

    return iFFormKey2;
  }

  public Oggetto getFFormKey3() {

    return iFFormKey3;
  }

  public Oggetto getIDOJ() {

    return iIDOJ;
  }

  public String getFormTipo() {

    return iForm.getTipo();
  }

  public String getFormParametro() {

    return iForm.getParametro();
  }

  public String getFormCode() {

    return iForm.getCodice();
  }

  public String getDescription() {

    return iDescrizione;
  }

  public void setDescription(String aDescrizione) {

    iDescrizione = aDescrizione;
    if (iDescrizione == null) {
      iDescrizione = "";
    }
  }

  public void setFormOgg(Oggetto aFormOgg) {

    iForm = aFormOgg;
  }

  public void setFFormKey1(Oggetto aConfigKey1) {

    iFFormKey1 = aConfigKey1;
  }

  public void setFFormKey2(Oggetto aConfigKey2) {

    iFFormKey2 = aConfigKey2;
  }

  public void setFFormKey3(Oggetto aConfigKey3) {

    iFFormKey3 = aConfigKey3;
  }

  public void setCfgIDOJ(Oggetto aIDOJ) {

    iIDOJ = aIDOJ;
  }

  /**
   * With no user info the name comes from MainGuiFrame, and any exception in either source leaves
   * an empty user name rather than propagating.
   */
  public void setUser(UserInfo aUserInfo) {
    if (aUserInfo == null) {
      try {
        iUtente = MainGuiFrame.getUser();
      } catch (Exception ex) {
        iUtente = "";
      }
    } else {
      try {
        iUtente = aUserInfo.getUtente();
      } catch (Exception ex) {
        iUtente = "";
      }
    }
  }

  public void setImageUrl(String aImageURL) {

    iImageURL = aImageURL;
  }

  public String getImageUrl() {

    return iImageURL;
  }

  public boolean isResponseWithCfg() {
    return iXmlRespWithCfg;
  }

  public void readFromFile(String aPath) {

    iXML = XmlUtility.readFile(aPath);
  }

  /**
   * aMetodo and all key objects are passed unchanged to readConfig; a null reply returns false and
   * leaves iXML as it was, while a non-null one goes through setXML with default answers enabled.
   */
  public boolean readDocument(String aMetodo, int aXmlRespTypeInput) {
    Document vTmpDoc = iCom.readConfig(aMetodo, iForm, iFFormKey1, iFFormKey2, iFFormKey3, iIDOJ);
    boolean vIsValidXml = false;
    if (vTmpDoc != null) {
      if (CfWebRuntime.DEBUG_LOOC_UP) {
        LogManager.log(UILoocUpRuntime.LOG_CODE, "configurazione letta = \n" + vTmpDoc.asXML());
      }
      vIsValidXml = setXML(vTmpDoc, aXmlRespTypeInput, true);
    }
    return vIsValidXml;
  }

  /**
   * Returns null until a document has been loaded or accepted.
   */
  public Element getXML() {
    if (iXML == null) {
      return null;
    }
    return iXML.getRootElement();
  }

  public Document getXmlDocument() {
    return iXML;
  }

  /**
   * Works on a clone, so detaching Oggetto and adding attributes or answers do not touch aXML.
   * Returns true when a Cfg tree was found, when answers were accepted, or when DATI text was
   * read.
   */
  public boolean setXML(Document aXML, int aXmlRespTypeInput, boolean aAddDefaultResp) {
    iXML = null;
    if (aXML == null) {
      return false;
    }

    iXML = (Document)aXML.clone();
    Element vRoot = iXML.getRootElement();
    Element vDati;
    boolean vIsValidXml = false;

    // in caso sia definita la parte oggetto, lo tolgo
    try{
      Element vSecList = vRoot.element("Oggetto");
      if (vSecList!=null)
        vSecList.detach();
    }catch(Exception e){
    }
    
    if (iSiteEnvironment!=null){
      vRoot.addAttribute("FormPage",iFormPages);
      vRoot.addAttribute("Environ",iSiteEnvironment);
    }

    // Se c'è la parte Cfg, il documento diventa il suo contenuto come albero di configurazione
    try {
      Element vCfg = vRoot.element("Cfg");
      if (vCfg != null) {
        // The Cfg text is spliced into the markup unescaped, so it must itself be well-formed XML
        // for parseText to succeed.
        String vXmlCfg = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?><Base>"
                + "<CfgAsTree>" + (String) vCfg.getData() + "</CfgAsTree></Base>";
        iXML = UIXmlUtilities.parseText(vXmlCfg);
        vIsValidXml = true;
      }
    } catch (NullPointerException ex) {
      XmlUtility.out("Configurazione setup nulla");
    } catch (Exception ex) {
      XmlUtility.error(ex);
    }
    if (vIsValidXml) {
      return vIsValidXml;
    }

    try {
      vDati = (Element) vRoot.selectSingleNode("Risposte/DATI");
    } catch (Exception ex) {
      XmlUtility.error(ex);
      vDati = null;
    }

    // A DATI block, or the CFG response type, selects the plain-text branch below; every other
    // case goes through the structured answer checks.
    if (vDati == null && aXmlRespTypeInput != CfWebFilledForm.XML_RESP_CFG) {
      // Elaboro le risposte se presenti (Risposte o SecList) o se il tipo di risposta atteso lo prevede
      boolean vHasResponses = (iXML.getRootElement().element("Risposte") != null)
              || (iXML.getRootElement().element("SecList") != null)
              || aXmlRespTypeInput == 0 || aXmlRespTypeInput == 3 || aXmlRespTypeInput == 10;
      if (vHasResponses) {
        Element elemRespList = vRoot.element("Risposte");
        // Creating the missing Risposte here means a type 0 or 10 document with no answers still
        // fails the next check, while later defaults always have a container to write into.
        if (aAddDefaultResp) {
          if (elemRespList == null) {
            elemRespList = vRoot.addElement("Risposte");
          }
        }
        // Controllo se aspetto le risposte come elementi Risposta o come SecList
        if (aXmlRespTypeInput == 0 || aXmlRespTypeInput == 10) {
          if (elemRespList == null || elemRespList.element("Risposta") == null) {
            return false;
          }
          Element firstResp = elemRespList.element("Risposta");
          if (firstResp != null) {
            iXmlRespWithCfg = (firstResp.attribute("Cfg") != null);
          }
        } else {
          if (vRoot.element("SecList") == null) {
            return false;
          }
          iXmlRespWithCfg = false;
        }

        if (aAddDefaultResp) {
          // La descrizione è la risposta alla domanda *DE
          if (elemRespList != null) {
            // Looks up the answer whose Dom attribute is *DE and uses its Ris value as the
            // description; a missing answer keeps the previous description.
            StringBuffer vXPath = new StringBuffer("Risposta[@Dom='");
            vXPath.append("*DE");
            vXPath.append("']");
            Element vRispTemp = (Element) elemRespList.selectSingleNode(vXPath.toString());
            if (vRispTemp != null) {
              iDescrizione = vRispTemp.attributeValue("Ris");
            }
          } else {
            elemRespList = (Element) vRoot.selectSingleNode("SecList/Sec[@Code='ZZZAUX']");
            StringBuffer vXPath = new StringBuffer("Dom[@Code='");
            vXPath.append("*DE");
            vXPath.append("']/Ris");
            Element vRispTemp = (Element) elemRespList.selectSingleNode(vXPath.toString());
            if (vRispTemp != null) {
              iDescrizione = vRispTemp.attributeValue("Code");
            }
          }
        }

        if (aAddDefaultResp) {
          // Adds the constants, user and date values; calls passing false keep an answer already
          // in the document, calls passing true replace it.
          String vRis = String.valueOf(Math.PI);
          addDefaultResponse(elemRespList, "*PI", vRis, "", true);
          vRis = String.valueOf(Math.E);
          addDefaultResponse(elemRespList, "*E", vRis, "", true);
          vRis = DateTimeUtility.getDataOdierna(false);
          // Picks characters from index 6 onward, then 3 to 4, then 0 to 1, so a value laid out as
          // DD/MM/YYYY becomes YYYYMMDD; a shorter string would throw.
          vRis = vRis.substring(6) + vRis.substring(3, 5) + vRis.substring(0, 2);
          // The decoded text comes from the session's client ID through decodeObject with the D8
          // and *YYMD codes, and is stored as Dec on the date answers.
          String vDec = TelbetixUtility.decodeObject(SessionManager.getInstance().getTransaction().getClientSessionID(),
                  "D8", "*YYMD", vRis);
          addDefaultResponse(elemRespList, "OGGI", vRis, vDec, true);
          addDefaultResponse(elemRespList, "*UC", iUtente, "", false);
          addDefaultResponse(elemRespList, "*UM", iUtente, "", true);
          addDefaultResponse(elemRespList, "_USER", iUtente, "", true);
          addDefaultResponse(elemRespList, "*QU", iForm.getCodice(), "", false);
          // Key answers are only added for keys whose code is non-empty, so a missing key leaves
          // no CFG_K entry at all.
          if (iFFormKey1 != null && StringUtility.isNotEmpty(iFFormKey1.getCodice())) {
            addDefaultResponse(elemRespList, "CFG_K1", iFFormKey1.getCodice(), "", false);
          }
          if (iFFormKey2 != null && StringUtility.isNotEmpty(iFFormKey2.getCodice())) {
            addDefaultResponse(elemRespList, "CFG_K2", iFFormKey2.getCodice(), "", false);
          }
          if (iFFormKey3 != null && StringUtility.isNotEmpty(iFFormKey3.getCodice())) {
            addDefaultResponse(elemRespList, "CFG_K3", iFFormKey3.getCodice(), "", false);
          }
          addDefaultResponse(elemRespList, "*DC", vRis, vDec, false);
          addDefaultResponse(elemRespList, "*DM", vRis, vDec, true);
          vRis = TelbetixUtility.dateToHourCode(Calendar.getInstance(), "I1", "2");
          // Splits the six-character hour code into pairs, for example 093015 becomes 09:30:15.
          vDec = vRis.substring(0, 2) + ":" + vRis.substring(2, 4) + ":" + vRis.substring(4, 6);
          addDefaultResponse(elemRespList, "*IC", vRis, vDec, false);
          addDefaultResponse(elemRespList, "*IM", vRis, vDec, true);
        }
        vIsValidXml = true;
      }
    } else {
      try {
        if (vDati != null) {
          // Only the text content of DATI is kept; the method then reports success without
          // touching the answer layout.
          iPrevRisposte = (String) vDati.getData();
          vIsValidXml = true;
        }
      } catch (Exception ex) {
        iPrevRisposte = null;
        XmlUtility.out("ERRORE - Errore nel recupero delle risposte per la tabella.");
        vIsValidXml = false;
      }
    }
    // iXML cannot be null here because the clone was taken above.
    if (CfWebRuntime.DEBUG_LOOC_UP) {
      LogManager.log(UILoocUpRuntime.LOG_CODE, "CfWebFilledForm.setXml = " + iXML.asXML());
    }
    return vIsValidXml;
  }

  /**
   * Finds the Risposta whose Dom matches aQstCode and creates one when absent; an existing answer
   * is rewritten only when aOverwrite is true. Writing resets Flg, Cfg and Img to empty strings.
   */
  private void addDefaultResponse(Element aElemRespList, String aQstCode, String aRis, String aDec,
          boolean aOverwrite) {

    StringBuffer vXPath = new StringBuffer("Risposta[@Dom='");
    vXPath.append(aQstCode);
    vXPath.append("']");
    Element vRispTemp = (Element) aElemRespList.selectSingleNode(vXPath.toString());
    boolean vIsPresent = true;
    if (vRispTemp == null) {
      vIsPresent = false;
      vRispTemp = aElemRespList.addElement("Risposta");
    }

    // Se la risposta non esisteva o va sovrascritta...
    if (!vIsPresent || aOverwrite) {
      vRispTemp.addAttribute("Ris", aRis).addAttribute("Dec", aDec).addAttribute("Dom", aQstCode)
              .addAttribute("Flg", "").addAttribute("Cfg", "").addAttribute("Img", "");
    }
  }

  /**
   * SecList-layout variant: finds or creates a Dom child with the given Code and its Ris child,
   * setting Ris Code on creation, or on an existing Ris when the Dom was new or aOverwrite is
   * true.
   */
  private void addDefaultResponseExt(Element aElemRespList, String aQstCode, String aRis, String aDec,
          boolean aOverwrite) {

    StringBuffer vXPath = new StringBuffer("Dom[@Code='");
    vXPath.append(aQstCode);
    vXPath.append("']");
    Element vDom = (Element) aElemRespList.selectSingleNode(vXPath.toString());
    boolean vIsPresent = true;
    if (vDom == null) {
      vIsPresent = false;
      vDom = aElemRespList.addElement("Dom").addAttribute("Code", aQstCode);
    }
    Element vRispTemp = vDom.element("Ris");
    if (vRispTemp == null) {
      vRispTemp = vDom.addElement("Ris").addAttribute("Code", aRis);
    } else if (!vIsPresent || aOverwrite) {
      vRispTemp.addAttribute("Code", aRis);
    }
  }

  /**
   * Compares each key by tipo, parametro and codice. For example, equal first keys with both
   * second and both third keys null gives false, while equal first keys and second keys that
   * differ only in codice fall through to true.
   */
  public boolean isNewConfig(Oggetto aCfgKey1, Oggetto aCfgKey2, Oggetto aCfgKey3) {

    // No first key to compare always counts as not new, even when the stored keys differ.
    if (aCfgKey1 == null) {
      return false;
    }
    if (iFFormKey1 == null) {
      return true;
    }
    // A key present on one side and absent on the other is treated as a different configuration.
    if (iFFormKey2 == null && aCfgKey2 != null || iFFormKey2 != null && aCfgKey2 == null) {
      return true;
    }
    if (iFFormKey3 == null && aCfgKey3 != null || iFFormKey3 != null && aCfgKey3 == null) {
      return true;
    }

    if (iFFormKey1 != null && aCfgKey1 != null && iFFormKey1.getTipo().equals(aCfgKey1.getTipo())
            && iFFormKey1.getParametro().equals(aCfgKey1.getParametro())
            && iFFormKey1.getCodice().equals(aCfgKey1.getCodice())) {
      if (iFFormKey2 == null && aCfgKey2 == null) {
        return false;
      }
      if (iFFormKey2 != null && aCfgKey2 != null && iFFormKey2.getTipo().equals(aCfgKey2.getTipo())
              && iFFormKey2.getParametro().equals(aCfgKey2.getParametro())
              && iFFormKey2.getCodice().equals(aCfgKey2.getCodice())) {
        if (iFFormKey3 == null && aCfgKey3 == null) {
          return false;
        }
        if (iFFormKey3 != null && aCfgKey3 != null && iFFormKey3.getTipo().equals(aCfgKey3.getTipo())
                && iFFormKey3.getParametro().equals(aCfgKey3.getParametro())
                && iFFormKey3.getCodice().equals(aCfgKey3.getCodice())) {
          return false;
        }
      }
    } else
      return true;

    return true;
  }

  /**
   * Searches the whole document for the first Messaggio and returns its Testo; a null document, no
   * message or any other failure yields an empty string.
   */
  public String getInitMessage() {

    String vInitMessage = "";

    try {
      Element vMessaggio = (Element) iXML.selectSingleNode("//Messaggio");
      vInitMessage = vMessaggio.attributeValue("Testo");
    } catch (Exception e) {
    }

    return vInitMessage;
  }

  /**
   * Only looks at Messaggi/Messaggio directly under the root, and returns null on a missing node
   * or a null document.
   */
  public Element getMessageElement() {
    try {
      return (Element) iXML.selectSingleNode("/*/Messaggi/Messaggio");
    } catch (Exception e) {
    }
    return null;
  }

  public void freeCfgLock() {
    // Hands the form and the three current keys to liberaCfg with an empty last argument.
    iCom.liberaCfg(iForm, iFFormKey1, iFFormKey2, iFFormKey3, "");
  }

  /**
   * Always three slots in key order; a slot stays null when that key is absent or has an empty
   * code.
   */
  public String[] getKeys() {
    String[] vKeys = new String[3];
    if (iFFormKey1 != null && StringUtility.isNotEmpty(iFFormKey1.getCodice())) {
      vKeys[0] = iFFormKey1.getCodice();
    }
    if (iFFormKey2 != null && StringUtility.isNotEmpty(iFFormKey2.getCodice())) {
      vKeys[1] = iFFormKey2.getCodice();
    }
    if (iFFormKey3 != null && StringUtility.isNotEmpty(iFFormKey3.getCodice())) {
      vKeys[2] = iFFormKey3.getCodice();
    }

    return vKeys;
  }

  /**
   * Copies only the form, keys and identifier as new objects with an empty fourth field. The copy
   * has no document, user, description or image URL, and its null environment stops setXML from
   * adding FormPage and Environ.
   */
  public CfWebFilledForm cloneKeys() {
    CfWebFilledForm vFForm = new CfWebFilledForm(iCom, null, null);
    if (iForm != null) {
      vFForm.iForm = new Oggetto(iForm.getTipo(), iForm.getParametro(), iForm.getCodice(), "");
    }
    if (iFFormKey1 != null) {
      vFForm.iFFormKey1 = new Oggetto(iFFormKey1.getTipo(), iFFormKey1.getParametro(), iFFormKey1.getCodice(), "");
    }
    if (iFFormKey2 != null) {
      vFForm.iFFormKey2 = new Oggetto(iFFormKey2.getTipo(), iFFormKey2.getParametro(), iFFormKey2.getCodice(), "");
    }
    if (iFFormKey3 != null) {
      vFForm.iFFormKey3 = new Oggetto(iFFormKey3.getTipo(), iFFormKey3.getParametro(), iFFormKey3.getCodice(), "");
    }
    if (iIDOJ != null) {
      vFForm.iIDOJ = new Oggetto(iIDOJ.getTipo(), iIDOJ.getParametro(), iIDOJ.getCodice(), "");
    }
    return vFForm;
  }

  public String getPrevResponsesAsString() {
    return iPrevRisposte;
  }

  /**
   * Se il nodo dell'XML delle risposte precedenti contiene solamente la data è considerata come una configurazione nuova
   * 
   * @return true se la configurazione è da considerarsi nuova
   */
  public boolean isNewConfig() {
    boolean vIsNewCfg = false;
    if (iXML == null) {
      vIsNewCfg = true;
    } else if (iXML.getRootElement().element("SecList") == null) {
      // Cerco i nodi Risposte che contengono elementi Risposta o DATI
      List vListaRisposte = iXML.selectNodes("/*/Risposte[Risposta or DATI]");
      if (vListaRisposte.isEmpty()) {
        vIsNewCfg = true;
      } else if (vListaRisposte.size() == 1) {
        // A single matching block with exactly one child whose Dom is OGGI is treated as new,
        // since that answer is one of the defaults setXML seeds.
        List vFigli = ((Element) vListaRisposte.get(0)).elements();
        Element vRis = vFigli.size() == 1 ? (Element) vFigli.get(0) : null;
        // A single matching node is also treated as new when its only child has Dom equal to OGGI.
        if (vRis != null && StringUtility.equals("OGGI", vRis.attributeValue("Dom", ""))) {
          vIsNewCfg = true;
        }
      }
    }
    return vIsNewCfg;
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    if (iXML != null) {
      // Counts Risposta elements at any depth, including those created as defaults.
      List vRespList = iXML.getRootElement().selectNodes("//Risposta");
      b.append("numero risposte: ").append(vRespList.size()).append("XML: ").append(iXML.asXML());
    } else {
      b.append("Nessuna risposta definita");
    }
    return b.toString();
  }
}
