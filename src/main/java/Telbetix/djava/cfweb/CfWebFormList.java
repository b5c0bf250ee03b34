/*
 * Loads the list of forms through iCom, filtered by tipo and parametro only when both are set, and
 * keeps a clone tagged with FormPage and Environ attributes. getXmlString then adds icons and a
 * WebOption element and serialises the list. Callers set the filters, call read or readDocument,
 * then getXmlString.
 */
package Telbetix.djava.cfweb;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * L'oggetto contiene la lista delle form, letta per tipo e parametro
 * (se entrambi impostati) oppure senza filtro.
 */
public class CfWebFormList {
  protected Document iXML = null;
  private CfWebComunication iCom = null;
  private String iTipo = null;
  private String iParametro = null;
  private String iFormPages = null;
  private String iSiteEnvironment = null;
    
public CfWebFormList(CfWebComunication aCom, String aFormPages, String aSiteEnvironment) {
  iCom = aCom;
  iFormPages = aFormPages;
  if (iFormPages == null)
    iFormPages = "";
  iSiteEnvironment = aSiteEnvironment;
  if (iSiteEnvironment == null)
    iSiteEnvironment = "DEFAULT";  
}

/**
 * aLock is not used; the call behaves exactly like readDocument.
 */
public void read(boolean aLock) throws NetException {
  readDocument();
}

public void readDocument() throws NetException {
  Document vTmpDoc = null;
  // If only one of the two filters is set, the list is read unfiltered with empty strings.
  if (iTipo != null && iParametro != null)
    vTmpDoc = iCom.readFormList(iTipo,iParametro);
  else
    vTmpDoc = iCom.readFormList("","");
  // A null response leaves iXML as it was, so an earlier list survives a failed reload.
  if(vTmpDoc != null) {
    iXML = (Document)vTmpDoc.clone();
    iXML.getRootElement().addAttribute("FormPage",iFormPages);
    iXML.getRootElement().addAttribute("Environ",iSiteEnvironment);
  }
}

/**
 * aAllImgInfo[1] is passed as the language folder, so the array needs at least two entries. iXML
 * is modified in place, so every call adds another set of icons and another WebOption element.
 */
public String getXmlString(String[] aAllImgInfo, String aLanguage, String aAs400LangCode, String aUnloadCheched) {
  if (iXML == null)
    return null;
  XmlUtility.addListObjIcons(iXML.getRootElement(), aAllImgInfo);
  Element vWebOption = iXML.getRootElement().addElement("WebOption");
  XmlUtility.setExtraInfo(vWebOption, aLanguage, aAs400LangCode, aAllImgInfo[1], iFormPages, iSiteEnvironment, "","",aUnloadCheched);
  try {
    return UIXmlUtilities.writeToStringFromDocument(iXML);
  } catch (Exception e) {
    return null;
  }
}

public void setTipo(String aTipo) {
  iTipo = aTipo;
}
public void setParametro(String aParametro) {
  iParametro = aParametro;
}
@Override
public String toString() {
  StringBuffer b = new StringBuffer();
  b.append("Tipo="+iTipo+"\n");
  b.append("Parametro="+iParametro+"\n");
  if (iXML != null)
    b.append("XML="+iXML.asXML()+"\n");
  else
    b.append("XML NULLO");
  return b.toString();
}
}
