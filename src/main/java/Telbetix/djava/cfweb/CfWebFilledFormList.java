/*
 * Builds the XML list of the configurations tied to one form, and caches the PDF documents printed
 * for chosen rows of that list. read gets the list text through iCom and parses it into iXML. It
 * tags the root with the form key, icons and a WebOption element, then appends one Configurazione
 * and one ArrayLink element per top-level Oggetto child. The other methods that use iXML expect
 * read to have run first, and read expects setFormOgg to have been called, since it dereferences
 * iFormOgg. readXmlPdf fills iListaXmlPdf, which getXmlPdfUnique and getXmlPdf then read, and
 * cached entries are reused for five minutes.
 */
package Telbetix.djava.cfweb;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * L'oggetto raccoglie la lista delle configurazioni (Oggetto) legate ad una form.
 * Per ogni Oggetto vengono aggiunti un elemento Configurazione, con i valori
 * delle colonne di HeaderTabella, e un elemento ArrayLink con il link codificato.
 * KeyNum della colonna:
 *       0     = Attributo dell'elemento CampiExtra
 *       1     = Chiave Primaria
 *       2, 3  = Chiave di Oggetto di secondo e terzo livello
 */
public class CfWebFilledFormList {
  /**
   * Document built by read; it stays null until read parses a response.
   */
  protected Document iXML = null;
  private CfWebComunication iCom = null;
  /**
   * Form whose configurations are listed; links and PDFs fall back to it when a configuration has
   * no Form child.
   */
  protected Oggetto iFormOgg = null;
  private String iFormPages;
  protected String iSiteEnvironment = null;
  /**
   * Cache from the key built in readXmlPdf to a printed document; readXmlPdf creates it lazily on
   * its first call.
   */
  private Hashtable iListaXmlPdf = null;
  
  
/**
 * Null arguments become an empty pages string and the "DEFAULT" environment, so later calls can
 * write them as attributes.
 */
public CfWebFilledFormList(CfWebComunication aCom, String aFormPages, String aSiteEnvironment) {
  iCom = aCom;
  iFormPages = aFormPages;
  if (iFormPages==null)
    iFormPages="";
  iSiteEnvironment = aSiteEnvironment;
  if (iSiteEnvironment==null)
    iSiteEnvironment = "DEFAULT";
}

public void setFormOgg(Oggetto aFormOgg) {
  iFormOgg = aFormOgg;
}

public Oggetto getFormOgg() {
  return iFormOgg;
}

public void read(String aResponse, String[] aAllImgInfo, String aLanguage, String aAs400LangCode, String aWebupLangFolder, 
                 String aPaginaTop, String aMostraRiepilogo, String aTipoParamQstFiltro, String aCodiceQstFiltro, 
                 String aPaginaFine, String aShowNavioTree, String aUnloadCheched) {
  String vResult = iCom.readConfigListAsString(iFormOgg, aResponse);
  // A parse error is only passed to XmlUtility.error, and execution goes on with whatever iXML
  // already held.
  try {
    iXML = UIXmlUtilities.parseText(vResult);
  } catch(Exception exc) {
    XmlUtility.error(exc);
  }
  XmlUtility.liraReplace(iXML);
  // With Tipo F, Parametro P and Codice C this gives "&WTX_TIPO=F&WTX_PARAMETRO=P&WTX_CODICE=C",
  // untrimmed and not URL-encoded, unlike the ArrayLink text.
  String vFormKey = "&WTX_TIPO="+iFormOgg.getTipo()+"&WTX_PARAMETRO="+iFormOgg.getParametro()+"&WTX_CODICE="+iFormOgg.getCodice();
  iXML.getRootElement().addAttribute("FormKey",vFormKey);
  XmlUtility.addListObjIcons(iXML.getRootElement(), aAllImgInfo);
  Element vWebOption = iXML.getRootElement().addElement("WebOption");
  XmlUtility.setExtraInfo(vWebOption, aLanguage, aAs400LangCode, aWebupLangFolder, iFormPages, iSiteEnvironment, "","",aUnloadCheched);
  
  Element vRoot = iXML.getRootElement();
  List vCols = vRoot.selectNodes("HeaderTabella/Colonna");
  // With no columns in the response, three default columns read Codice at key levels 1, 2 and 3,
  // so each Configurazione still gets Col0, Col1 and Col2.
  if (vCols.size()==0) {
    Element vHeader = vRoot.addElement("HeaderTabella");
    Element vCol = vHeader.addElement("Colonna");
    vCol.addAttribute("Nome", "Chiave1");
    vCol.addAttribute("KeyNum", "1");
    vCol.addAttribute("Attributo", "Codice");
    vCol = vHeader.addElement("Colonna");
    vCol.addAttribute("Nome", "Chiave2");
    vCol.addAttribute("KeyNum", "2");
    vCol.addAttribute("Attributo", "Codice");
    vCol = vHeader.addElement("Colonna");
    vCol.addAttribute("Nome", "Chiave3");
    vCol.addAttribute("KeyNum", "3");
    vCol.addAttribute("Attributo", "Codice");
  }
  
  // The loop appends only Configurazione and ArrayLink elements, so the Oggetto list taken here is
  // not extended while it is walked. Each configuration yields one pair, in the same order as the
  // Oggetto children.
  List vListaOggCfg = vRoot.elements("Oggetto");
  for (int i=0; i<vListaOggCfg.size(); i++) {
    Element vOggCfg = (Element)vListaOggCfg.get(i);    
    addCfgElement(vRoot,vOggCfg);
    addArrayLinkElement(vRoot,vOggCfg,aPaginaTop,aMostraRiepilogo,aTipoParamQstFiltro,aCodiceQstFiltro,aPaginaFine,aShowNavioTree);
  }
}

/**
 * Attributes are named by column position, so the value of the i-th Colonna is stored as Col<i>.
 * Without a HeaderTabella an empty Configurazione is still added, which keeps it paired with its
 * ArrayLink.
 */
private void addCfgElement(Element aRoot, Element aCfg) {
  Element vHeaderTabella = aRoot.element("HeaderTabella");
  Element vNewCfg = aRoot.addElement("Configurazione");
  if (vHeaderTabella != null) {
    List vCols = vHeaderTabella.elements("Colonna");
    for (int i = 0; i < vCols.size(); i++) {
      Element vCol = (Element)vCols.get(i);
      String vAtrName = "Col" + String.valueOf(i);
      vNewCfg.addAttribute(vAtrName,getValue(aCfg,vCol));      
    }
  }
}

private String getValue(Element aCfg, Element aCol) {
  String vKeyNumStr = aCol.attributeValue("KeyNum");
  String vAtrName = aCol.attributeValue("Attributo");
  int vKeyNum = 0;
  try {
    vKeyNum = Integer.parseInt(vKeyNumStr);
  }
  catch (Exception ex) {
    vKeyNum = 0;
  }
  String vXPath = null;
  switch (vKeyNum) {
    case 0:
      vXPath = "CampiExtra/@";
      break;
    case 1:
      vXPath = "@";
      break;
    case 2:      
      vXPath = "Oggetto/@";
      break;
    case 3:      
      vXPath = "Oggetto/Oggetto/@";
      break;
    default:
      break;
  }
  vXPath = vXPath + vAtrName;
  Attribute vAtr = (Attribute)aCfg.selectSingleNode(vXPath);
  if (vAtr == null) {
    return "";
  } else {
    return vAtr.getValue();
  }
}

/**
 * Builds the link query string in this order: form key, configuration key at up to three nesting
 * levels, QUEST_KEY, then the optional page parameters. The whole string is URL-encoded and stored
 * as the ArrayLink text.
 */
private void addArrayLinkElement(Element aRoot, Element aCfg, String aPaginaTop, String aMostraRiepilogo, String aTipoParamQstFiltro, String aCodiceQstFiltro, String aPaginaFine, String aShowNavioTree) {
  Element vArrayLink = aRoot.addElement("ArrayLink");
  StringBuffer vLink = new StringBuffer();
  Element vFormOggElem = aCfg.element("Form");
  Oggetto vFormOgg = iFormOgg;
  // A Form child in the configuration overrides iFormOgg for this link only.
  if (vFormOggElem != null)
    vFormOgg = new Oggetto(vFormOggElem.attributeValue("Tipo"),vFormOggElem.attributeValue("Parametro"),vFormOggElem.attributeValue("Codice"),"");
  vLink.append("&WTX_TIPO=");
  String vTmp = vFormOgg.getTipo();
  if (vTmp != null)
    vLink.append(vTmp.trim());
  vLink.append("&WTX_PARAMETRO=");
  vTmp = vFormOgg.getParametro();
  if (vTmp != null)
    vLink.append(vTmp.trim());
  vLink.append("&WTX_CODICE=");
  vTmp = vFormOgg.getCodice();
  if (vTmp != null)
    vLink.append(vTmp.trim());
  
  vLink.append("&WTX_TIPO_CFG=");
  vTmp = aCfg.attributeValue("Tipo");
  if (vTmp != null)
    vLink.append(vTmp.trim());
  vLink.append("&WTX_PARAMETRO_CFG=");
  vTmp = aCfg.attributeValue("Parametro");
  if (vTmp != null)
    vLink.append(vTmp.trim());
  vLink.append("&WTX_CODICE_CFG=");
  vTmp = aCfg.attributeValue("Codice");
  if (vTmp != null)
    vLink.append(vTmp.trim());
  
  // aCfg now walks down the nested Oggetto chain, so the level-2 and level-3 parameters appear
  // only when that nesting exists.
  aCfg = aCfg.element("Oggetto");
  if (aCfg != null) {
    vLink.append("&WTX_TIPO2_CFG=");
    vTmp = aCfg.attributeValue("Tipo");
    if (vTmp != null)
      vLink.append(vTmp.trim());
    vLink.append("&WTX_PARAMETRO2_CFG=");
    vTmp = aCfg.attributeValue("Parametro");
    if (vTmp != null)
      vLink.append(vTmp.trim());
    vLink.append("&WTX_CODICE2_CFG=");
    vTmp = aCfg.attributeValue("Codice");
    if (vTmp != null)
      vLink.append(vTmp.trim());
    
    aCfg = aCfg.element("Oggetto");
    if (aCfg != null) {
      vLink.append("&WTX_TIPO3_CFG=");
      vTmp = aCfg.attributeValue("Tipo");
      if (vTmp != null)
        vLink.append(vTmp.trim());
      vLink.append("&WTX_PARAMETRO3_CFG=");
      vTmp = aCfg.attributeValue("Parametro");
      if (vTmp != null)
        vLink.append(vTmp.trim());
      vLink.append("&WTX_CODICE3_CFG=");
      vTmp = aCfg.attributeValue("Codice");
      if (vTmp != null)
        vLink.append(vTmp.trim());
    }
  }
  // QUEST_KEY is the current time in milliseconds followed by a random number with its dot changed
  // to an underscore. For example, 1000 ms and 0.5 give "10000_5".
  vLink.append("&QUEST_KEY=");
  GregorianCalendar vCale = new GregorianCalendar();
  vLink.append(vCale.getTimeInMillis());
  String vRnd = String.valueOf(Math.random());
  vRnd = vRnd.replace('.','_');
  vLink.append(vRnd);
  
  // Each optional value is appended only when non-null, and appended as given, without trimming.
  if (aPaginaTop != null) {
    vLink.append("&WTX_PAGINA_TOP=");
    vLink.append(aPaginaTop);  
  }
  if (aMostraRiepilogo != null) {
    vLink.append("&WTX_MOSTRA_RIEPILOGO=");
    vLink.append(aMostraRiepilogo);  
  }
  if (aTipoParamQstFiltro != null) {
    vLink.append("&WTX_TPARAM_QSTFILTRO=");
    vLink.append(aTipoParamQstFiltro);  
  }

  if (aCodiceQstFiltro != null) {
    vLink.append("&WTX_CODICE_QSTFILTRO=");
    vLink.append(aCodiceQstFiltro);  
  }
  
  if (aPaginaFine != null) {
    vLink.append("&WTX_PAGINE_FINE=");
    vLink.append(aPaginaFine);  
  }
  
  if (aShowNavioTree!= null) {
    vLink.append("&WTX_SHOW_NAVIO_TREE=");
    vLink.append(aShowNavioTree);  
  }

  // Encoding the whole string also turns the & and = separators into %26 and %3D. UTF-8 must be
  // supported by every Java platform, so the catch branch leaves vURL null only in theory.
  String vURL = null;
  try {
    vURL = URLEncoder.encode(vLink.toString(),"UTF-8");
  }
  catch (UnsupportedEncodingException e) {
    XmlUtility.error(e);    
  }
  vArrayLink.setText(vURL);
}

/**
 * Returns null instead of throwing when serialisation fails.
 */
public String getXmlString() {
  try {
    return UIXmlUtilities.writeToStringFromDocument(iXML);
  } catch (Exception e) {
    return null;
  }
}

public Element getXml() {
  return iXML.getRootElement();
}

/**
 * The XPath is evaluated from the root element, and a match that is not an Element fails the cast.
 */
public Element getCfg(String aXPath) {
  return (Element)iXML.getRootElement().selectSingleNode(aXPath);
}

/**
 * A null value or "SI" gives SI, and any other value gives NO.
 */
public void setCompilaQuestionario(String aCompQst) {
  if ((aCompQst == null) || ("SI".equals(aCompQst))) {
    iXML.getRootElement().addAttribute("CompilaQuestionario", "SI");
  } else {
    iXML.getRootElement().addAttribute("CompilaQuestionario", "NO");
  }
}

public void setRiepilogoLastSection(String aValue) {
  iXML.getRootElement().addAttribute("SummaryIsLastPage", aValue);
}

/**
 * Each index selects the index-th Oggetto child of the root, 1-based as in XPath, and indexes with
 * no match are skipped. The cache key joins the Codice of each nesting level, then the CampiExtra
 * attribute values, each followed by "_", then "_index_" and the index. For example, Codice A,
 * nested B, no extras and index 2 give "A_B__index_2". The returned keys follow the order of
 * aCfgIndex.
 */
private Vector readXmlPdf(String[] aCfgIndex) {
  Vector vResultKeys = new Vector(0, 1);
  for (int i = 0; i < aCfgIndex.length; i++) {
    StringBuffer vPdfKey = new StringBuffer();
    String vXPath = "/*/Oggetto[" + aCfgIndex[i] + "]";
    Element vCfg = (Element)iXML.selectSingleNode(vXPath);
    if (vCfg != null) {
      Element vFormElem = vCfg.element("Form");
      Oggetto vFormOgg = iFormOgg;
      if (vFormElem != null)
        vFormOgg = new Oggetto(vFormElem.attributeValue("Tipo"),vFormElem.attributeValue("Parametro"),vFormElem.attributeValue("Codice"),"");
      Oggetto vKey1 = new Oggetto(vCfg.attributeValue("Tipo"),vCfg.attributeValue("Parametro"),vCfg.attributeValue("Codice"),"");
      vPdfKey.append(vCfg.attributeValue("Codice"));
      vPdfKey.append("_");
      Element vCfg2 = vCfg.element("Oggetto");
      Oggetto vKey2 = null;
      Oggetto vKey3 = null;
      if(vCfg2 != null) {
        vKey2 = new Oggetto(vCfg2.attributeValue("Tipo"),vCfg2.attributeValue("Parametro"),vCfg2.attributeValue("Codice"),"");
        vPdfKey.append(vCfg2.attributeValue("Codice"));
        vPdfKey.append("_");
        Element vCfg3 = vCfg2.element("Oggetto");
        if (vCfg3 != null) {
          vKey3 = new Oggetto(vCfg3.attributeValue("Tipo"),vCfg3.attributeValue("Parametro"),vCfg3.attributeValue("Codice"),"");
          vPdfKey.append(vCfg3.attributeValue("Codice"));
          vPdfKey.append("_");
        }
      }
      
      // Extra values enter the key in attribute order, so two rows differing only in CampiExtra
      // get separate cache entries.
      Element vExtraParam = vCfg.element("CampiExtra");
      if (vExtraParam != null) {
        for (int j = 0; j < vExtraParam.attributes().size(); j++) {
          Attribute vAtr = (Attribute)vExtraParam.attributes().get(j);
          vPdfKey.append(vAtr.getValue());
          vPdfKey.append("_");
        }
      }
      vPdfKey.append("_index_");
      vPdfKey.append(aCfgIndex[i]);
      
      // Controllo se disponibile il pdf per visualizzarlo
      long vCurrTime = Calendar.getInstance().getTimeInMillis();
      if (iListaXmlPdf == null)
        iListaXmlPdf = new Hashtable();
      Document vTmpPdf = (Document)iListaXmlPdf.get(vPdfKey.toString());
      if (vTmpPdf != null) {
        // An unparseable or missing timestamp becomes 0, which always counts as expired.
        String vCreationTimeStr = vTmpPdf.getRootElement().attributeValue("Creation_Time_");
        long vCreationTime = 0;
        try {
          vCreationTime = Long.parseLong(vCreationTimeStr);
        }
        catch (Exception ex) {
          vCreationTime = 0;
        }
        // il pdf in memoria scade dopo 5 minuti
        if ((vCurrTime - vCreationTime) > 300000)
          vTmpPdf = null;
        else {
          // A fresh entry is reused as is. An expired one drops to the branch below with vTmpPdf
          // null, is printed again and replaces the old entry under the same key.
          vResultKeys.addElement(vPdfKey.toString());
          if(XmlUtility.isLogRuntimeEnabled())
            XmlUtility.out("CfWebFilledFormList readXmlPdf -da hash- chiave = ",vPdfKey.toString());
        }
          
      }
      if (vTmpPdf == null) {
        // vKey2 and vKey3 stay null when the configuration has fewer nesting levels. A null result
        // adds no key, so that row is left out of the returned keys.
        vTmpPdf = iCom.stampaPDF(vFormOgg,vKey1,vKey2,vKey3);
        vCurrTime = Calendar.getInstance().getTimeInMillis();
        // Memorizzo il pdf
        if (vTmpPdf != null) {
          // The timestamp sits on the cached document's own root, so it also appears in the clone
          // made by getXmlPdfUnique.
          vTmpPdf.getRootElement().addAttribute("Creation_Time_",String.valueOf(vCurrTime));
          iListaXmlPdf.put(vPdfKey.toString(),vTmpPdf);
          vResultKeys.addElement(vPdfKey.toString());
          if(XmlUtility.isLogRuntimeEnabled())
            XmlUtility.out("CfWebFilledFormList readXmlPdf -da AS - chiave= ",vPdfKey.toString());
        }
      }      
    }
  }
  return vResultKeys;
}

/**
 * The first available document is cloned whole. Each later one gets a blank TXT/PAR separator,
 * then clones of its BODY content appended to the result's BODY. Every document is expected to
 * have a BODY element under its root. The result is null when no PDF was obtained.
 */
public Document getXmlPdfUnique(String[] aCfgIndex) {
  Vector vKeys = readXmlPdf(aCfgIndex);
  Document vXmlPdfResult = null;
  for (int i = 0; i < vKeys.size(); i++) {    
    String vKey = (String)vKeys.elementAt(i);
    Document vTmpPdf = (Document)iListaXmlPdf.get(vKey);
    if (vTmpPdf != null) {
      if (vXmlPdfResult == null)
        vXmlPdfResult = (Document)vTmpPdf.clone();
      else {
        Element vBody = vXmlPdfResult.getRootElement().element("BODY");
        // devo accodare
        Element vText = vBody.addElement("TXT").addAttribute("Text", " ");
        vText.addElement("PAR").addAttribute("Style", "[S03]").addAttribute("Text", " ");
        // content() is the element's live child list in dom4j, so adding to it appends children.
        // Cloning the nodes leaves the cached documents untouched.
        List vList = vBody.content();
        List vListNewElems = vTmpPdf.getRootElement().element("BODY").content();
        for (int j = 0; j < vListNewElems.size(); j++) {
          vList.add(((Node)vListNewElems.get(j)).clone());
        }
      }
    } // if (vTmpPdf != null)
  } // for (int i = 0; i < vKeys.size(); i++)
  return vXmlPdfResult;
}


/**
 * Returns the first cached key that ends with "_index_" plus aIndexRow. Hashtable
 * iteration order is unspecified, so when several keys match, the one returned is not fixed.
 */
public Document getXmlPdf(String aIndexRow) {
  // Reads only the cache and never prints. It expects iListaXmlPdf to exist already from an
  // earlier readXmlPdf call.
  Enumeration vKeys = iListaXmlPdf.keys();
  String vKey = null;
  while (vKeys.hasMoreElements()) {
    vKey = (String)vKeys.nextElement();
    if (vKey.endsWith("_index_" + aIndexRow))
      break;
    // Clearing vKey here means that if the loop ends without a match, null is returned.
    vKey = null;
  }
  if (vKey != null)
    return (Document)iListaXmlPdf.get(vKey);
  return null;
}

@Override
public String toString() {
  StringBuffer b = new StringBuffer(" - CfWebFilledFormList - ");
  if (iXML != null)
    b.append("Xml="+iXML.asXML());
  else
    b.append("Xml nullo.");
  return b.toString();
}
}
