/*
 * Runs one internal questionnaire service, chosen by the method code of the function input, and
 * leaves its XML answer in iResult. The constructor stores the frame and input and calls execute()
 * at once, so getResult() can be read as soon as the object exists. execute() either calls one of
 * the private handlers (attribute summary, form cache, script checks, configuration check, rule
 * wizard and rule check) or parses the input and the SEZ(...) part of the parameter to open the
 * questionnaire dialog or the section selector. The grid handlers fill a UIGridXmlObject and
 * return its XML, and the rule handlers write into a lookup document built from the same function
 * input.
 */
package Telbetix.smeui.uiparg30;

import Telbetix.djava.cfwebexec.CfWebRuntimeException;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.XmlResponseType;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidoc.rulesbuild.RuleEnviroment;
import Telbetix.smeui.uidoc.rulesbuild.RuleParser;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionObject;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Gestore di un servizio interno al programma G30
 */
public class UIG30InternalServiceManager {
  
  /**
   * Prefix tested with StringUtility.startsWith in execute(): a method code that matches none of
   * the fixed codes and starts with "G30" opens the questionnaire dialog, and any other unmatched
   * code opens the section selector.
   */
  public static final String SERVICE_MET_G30_PREF = "G30";//trucco per invocare il programma questionari in automatico
  public static final String SERVICE_MET_SCP_PREF = "SCP";
  /**
   * Parent frame for the dialogs and selectors opened here, and the frame passed to UIXmlProvider
   * when reading the member list.
   */
  MainGuiFrame iMainFrame; 
  /**
   * Source of every request value (program, method, parameter, input and the objects), read again
   * by each handler.
   */
  UIFunInputStructure iFunInput;
  /**
   * Stays null until execute() assigns it, and stays null for CLR.CAH or when the G30 dialog
   * returns no result.
   */
  String iResult = null;
  /**
   * The whole service runs synchronously inside the constructor, so the caller needs no other call
   * before getResult().
   */
  public UIG30InternalServiceManager(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
    iMainFrame = aFrame;
    iFunInput = aFunInputStructure;
    execute();
  }

  /**
   * Method codes are compared exactly and are case-sensitive, and the first matching branch
   * decides the handler. Only the final else branch parses the input and the parameter, so the
   * fixed codes never look at SEZ(...).
   */
  private void execute() {
    String vProgramma = iFunInput.getProgramma();
    String vMetodo = iFunInput.getMetodo();
    String vParametro = iFunInput.getParametro();
    String vFormCode=iFunInput.getCodiceOggetto1();
    String vInput = iFunInput.getInput();
    Document vInputDoc = null;
    Document vCfgDoc = null;
    boolean vCfgIsInInputDoc = false;
    if ("ATR.ALL".equals(vMetodo)) {
      iResult = getAllAttribute();     
    } else if ("CLR.CAH".equals(vMetodo)) {
        // Empties the form cache that visualizzaFormCache() lists, and the answer is deliberately
        // null.
        UIG30Utility.clearFormCache();
      iResult = null; 
    } else if ("VIS.CAH".equals(vMetodo)) {
      iResult = visualizzaFormCache(); 
    }
    else if ("VER.SCP".equals(vMetodo)) {
        // VER.SCP with no code for object 1 checks every script of the library, and with a code it
        // checks only that script. VER.ALL always takes the library path.
        if( StringUtility.isEmpty(iFunInput.getCodiceOggetto1())) {
            iResult = verificaScriptLib();
        } else {
            iResult = verificaScriptSingolo();
        }    
    }
    else if ("VER.ALL".equals(vMetodo)) {
      iResult = verificaScriptLib();
      
    }else if ("VER.CFG".equals(vMetodo)) {
      // The method code is passed on as the set mode of the lookup runtime used when no section
      // check ran.
      iResult = verificaConfigurazione(vMetodo);
      
    } else if ("RUL.COS".equals(vMetodo)) {
        iResult = wizardRegola();
    } else if ("RUL.VER".equals(vMetodo)) {
        iResult = verificaRegola();
    
    }
    else {

      // Classifies the input. With no Proprieta[@TACFDC] at the third or fourth Oggetto level and
      // no Righe/Riga, a root with a SecList or Risposte child becomes the configuration document.
      // When those nodes are present, the same children only raise vCfgIsInInputDoc. A parsed
      // input with neither child stays a plain input document.
      try {
        vInputDoc = UIXmlUtilities.parseText(vInput);
        if (vInputDoc != null && vInputDoc.getRootElement().selectSingleNode("Oggetto/Oggetto/Oggetto/Proprieta[@TACFDC]|Oggetto/Oggetto/Oggetto/Oggetto/Proprieta[@TACFDC]") == null 
          && vInputDoc.getRootElement().selectSingleNode("Righe/Riga") == null) {
          Element vSecList = vInputDoc.getRootElement().element("SecList");
          if (vSecList == null) {
            Element vRisposte = vInputDoc.getRootElement().element("Risposte");
            if (vRisposte != null) {
              vCfgDoc = vInputDoc;
            }
          } else
            vCfgDoc = vInputDoc;
        } else if(vInputDoc != null) {
          Element vSecList = vInputDoc.getRootElement().element("SecList");
          if (vSecList == null) {
            Element vRisposte = vInputDoc.getRootElement().element("Risposte");
            if (vRisposte != null) {
              vCfgIsInInputDoc = true;            
            }
          } else
            vCfgIsInInputDoc = true;            
          
        }
      } catch (Exception e) {//oggetto di input generico
        // Input that is not XML is treated as a generic object and continues with no document,
        // which later selects the STR.RIS load.
        vInputDoc = null;
      }
      String vCfgAsStr = null;
      int vPosCfg1 = -1;
      int vPosCfg2 = -1;
      if (!vCfgIsInInputDoc && vParametro != null) {
        vPosCfg1 = vParametro.indexOf("CFG(");
        if (vPosCfg1 >= 0) {
          vPosCfg2 = vParametro.lastIndexOf(")");
          if (vPosCfg2 > vPosCfg1) {
            vCfgAsStr = vParametro.substring(vPosCfg1 + "CFG(".length(), vPosCfg2);
            if (vCfgAsStr != null && vCfgAsStr.indexOf("SEZ(") > 0)
              vCfgAsStr = vCfgAsStr.substring(0, vCfgAsStr.indexOf("SEZ("));
          }
        }
          
      }
      int vPosSez1 = -1;
      int vPosSez2 = -1;
      String vSezList=null;
      // Takes the text between the first "SEZ(" and the first ")" after it, trimmed. For example
      // "X SEZ( S1|S2 ) Y" gives "S1|S2". If there is no closing parenthesis, vPosSez2 stays -1
      // and vSezList stays null.
      if (vParametro != null) {
        vPosSez1 = vParametro.indexOf("SEZ(");
        if (vPosSez1 >= 0) {
          vPosSez2 = vParametro.indexOf(")", vPosSez1);
          if (vPosSez2 > vPosSez1)
            vSezList=vParametro.substring(vPosSez1+"SEZ(".length(),vPosSez2).trim();
        }
      }
      // G30 branch: opens the questionnaire dialog in the mode chosen by the form code, the
      // SEZ(...) list and the input classification above.
      if( StringUtility.startsWith(vMetodo, SERVICE_MET_G30_PREF)) {
          UIG30Dialog vG30Dialog = null;
          String[] vSezListArr=null;
          // The direct form-and-sections constructor needs both a form code and a well-formed
          // SEZ(...). An empty list leaves vSezListArr null, and a list such as "S1|S2" splits on
          // the literal '|' into {"S1","S2"}.
          if (StringUtility.isNotEmpty(vFormCode) && vPosSez1 >= 0 && vPosSez2 > vPosSez1) {
              if (StringUtility.isEmpty(vSezList))
                  vSezList=null;
            else
              vSezListArr = vSezList.split("[|]");
            vG30Dialog = new UIG30Dialog(iMainFrame, vFormCode, vSezListArr,
                null, null, 0);
          } else {
              // A copy of the request with function CFSER_02 is handed to the dialog, so iFunInput
              // itself is not changed by setFunzione or setMetodo.
              UIFunInputStructure vG30FunInput = new UIFunInputStructure(iFunInput);          
              vG30FunInput.setFunzione("CFSER_02");
              if(vCfgDoc != null) {
                if (StringUtility.isNotEmpty(vFormCode) && vPosSez1 >= 0 && vPosSez2 > vPosSez1) {
                  vG30Dialog = new UIG30Dialog(iMainFrame, vFormCode, vSezList, vCfgDoc);
                } else {
                  // STR.LET is the method used when a configuration document was found in the
                  // input, REC.LET when only a plain input document parsed, and STR.RIS when
                  // nothing parsed.
                  vG30FunInput.setMetodo("STR.LET");
                  vG30Dialog = new UIG30Dialog(iMainFrame, vG30FunInput, null, vCfgDoc); 
                }
              } else if(vInputDoc != null) {
                vG30FunInput.setMetodo("REC.LET");
                vG30Dialog = new UIG30Dialog(iMainFrame, vG30FunInput, vInputDoc, null);
              } else {
                vG30FunInput.setMetodo("STR.RIS");
                vG30Dialog = new UIG30Dialog(iMainFrame, vG30FunInput, null, null);
              }  
            }
          // A null dialog result is returned as is, with no wrapping for HTM or EXB.
          iResult = vG30Dialog.getResult();
          if (iResult != null) {
              StringBuffer t = new StringBuffer();
            t.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
            // For HTM the answer is a Base document with header, titles, a readable indented view
            // in Contenuto and the raw result in XmlNonConvertito.
            if( "HTM".equals(vProgramma)) {            
              t.append("<Base Testo=\"Risposte Wizard\">");
              t.append("<Header><Livello Caratteristiche=\"A01\"/></Header>");
              t.append("<Service Titolo1=\"Risposte Wizard Form ");
              t.append(StringUtility.stringToHTMLString(vFormCode,false));
              t.append("\" Titolo2=\"");
              // Each section code is followed by ", ", so the title ends with a separator; with no
              // sections the Titolo2 attribute stays empty.
              if (vSezListArr != null && vSezListArr.length > 0) {
                t.append("Sezioni: ");
                for(int i=0;i<vSezListArr.length;i++){
                    t.append(vSezListArr[i]);
                    t.append(", ");
                }
              }
              t.append("\" Funzione=\"");
              t.append(StringUtility.stringToHTMLString(iFunInput.toString(),false));
              t.append("\" Servizio=\"JA_00_07\"/>");
              t.append("<Contenuto>");
              // A CDATA section cannot contain another CDATA section, so a result that already has
              // one is appended unchanged instead of being wrapped.
              if (iResult.indexOf("<![CDATA[") >= 0 ){
                t.append(iResult);
              } else {
                t.append("<![CDATA[");
                // Skips as many leading characters as the declaration this class writes, which
                // lines up only when the result begins with exactly that declaration.
                int vPosStart = 0;
                if (iResult.startsWith("<?xml"))
                  vPosStart= ("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>").length();
                char vCharAt;
                char vCharAt1;
                int vLength = iResult.length();
                int vTabCount = 0;
                // Turns tags into indented lines. '<' writes four &nbsp; per level and then goes
                // one level deeper; "</" goes up one level, indents and writes "fine "; "/>" goes
                // up one level and writes " <br>"; '>' writes "<br>". For example "<A><B/></A>"
                // becomes "A<br>", then four &nbsp; with "B <br>", then "fine A<br>".
                for (int i = vPosStart; i < vLength; i++) {
                  vCharAt=iResult.charAt(i);
                  vCharAt1=' ';
                  if (i+1<vLength)
                    vCharAt1=iResult.charAt(i+1);
                  if (vCharAt == '<' && vCharAt1 == '/' ) {
                    vTabCount--;
                    // Consumes the '/' so that only the tag name follows "fine ".
                    i++;
                    for (int j = 0; j < vTabCount; j++) {
                        t.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                    }
                    t.append("fine ");                                
                  } else if (vCharAt == '<' ) {
                    for (int j = 0; j < vTabCount; j++) {
                        t.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                    }
                    vTabCount++;
                  } else if (vCharAt == '/' && vCharAt1 == '>') {
                    vTabCount--;
                    // Consumes the '>' of "/>" so that the closing branch does not also emit
                    // "<br>".
                    i++;
                    t.append(" <br>");
                  } else if (vCharAt == '>') {
                    t.append("<br>");
                  } else {
                    t.append(vCharAt);
                  }
                }
                t.append("]]>");
              }
              t.append("</Contenuto>");
              t.append("<Messaggi/>");
              // Always keeps the unformatted result next to the readable view, wrapped in CDATA
              // unless it already contains one.
              t.append("<XmlNonConvertito>");
              if (iResult.indexOf("<![CDATA[") >= 0 ){
                t.append(iResult);
              } else {
                t.append("<![CDATA[");
                t.append(iResult);
                t.append("]]>");
              }
              t.append("</XmlNonConvertito>");
              t.append("<Esito Stato=\"OK\"/>");
              t.append("</Base>");            
              iResult = t.toString();
            } else if( "EXB".equals(vProgramma)) {
              // For EXB the dialog gives its own matrix form. For any other program the raw dialog
              // result is returned.
              iResult = vG30Dialog.getResultAsMatrix(iFunInput.toString());
            }
          }
        } else {
            // Methods without the G30 prefix are handed whole to the section selector, whose XML
            // becomes the answer.
            UISectionSelector vSectionSelector = new UISectionSelector(iMainFrame, iFunInput);
            iResult = vSectionSelector.getResultAsXml();
        }
    }
  }
  
  /**
   * Opens the rule dialog on the RULE input parameter, or on the whole input when that parameter
   * is missing or empty. The first rule returned is stored as a J6 object keyed by the parametro
   * and codice of object 1. When the dialog returns nothing, the value written is null. A
   * serialization IOException is logged and null is returned.
   */
  private String wizardRegola() {
      Document vDoc = UIXmlUtilities.buildLoocupDocument(iFunInput);
      String vResult =null;
      String vRegola = iFunInput.getParamInputValue("RULE");
      if(vRegola==null || vRegola.isEmpty())
          vRegola = iFunInput.getInput();
      Oggetto vForm = iFunInput.getOggetto(1);
      UIG30RuleDialog vDlg = new UIG30RuleDialog(iMainFrame, vRegola, vForm, true);
      String[] vRegole = vDlg.getResult();
      
      if ( vRegole != null && vRegole.length > 0 )
          vResult =vRegole[0];
      UIXmlUtilities.addOggetto(vDoc.getRootElement(), "J6", vForm.getParametro() + vForm.getCodice(), vResult, "");
      try {
          return UIXmlUtilities.writeToStringFromDocument(vDoc);
      } catch (IOException e) {
          LogManager.error(e);
      }
      return null;
  }

  /**
   * Asks the server, through a synchronous JS/FUN request to DOC *DOCLET, for the document of the
   * given form object, identified by its type, parametro and codice and sent with the current
   * client and server session IDs.
   */
  private String readXmlForm(Oggetto aForm) {     
    
      UIXmlService vService = new UIXmlService();
    vService.setTipoMessaggio("JS");
    vService.setMessaggio("FUN");
    vService.setProgramma("DOC");
    vService.setFunzione("*DOCLET");
    vService.setMetodo("");
    vService.setTipo1(aForm.getTipo());
    vService.setParametro1(aForm.getParametro());
    vService.setCodice1(aForm.getCodice());
    String vXml = vService.requestXML(MainGuiFrame.getClientSessionID(), MainGuiFrame
        .getServerSessionID(), true);   
    
    return vXml;
  }

  /**
   * Checks a rule against the form of object 1. The rule text comes from RULE or, failing that,
   * the input. On a parse error the original text is stored in the J6 object with a level 90
   * message, and otherwise the parser's processed text is stored. Any exception while reading or
   * parsing is logged, and the lookup document is then returned with no J6 object.
   */
  private String verificaRegola() {
      Document vDoc = UIXmlUtilities.buildLoocupDocument(iFunInput);
      String vResult =null;
      String vRegola = iFunInput.getParamInputValue("RULE");
      if(vRegola==null || vRegola.isEmpty())
          vRegola = iFunInput.getInput();
      Oggetto vForm = iFunInput.getOggetto(1);
      
      try {
          String vXmlForm = readXmlForm(vForm);

          // The rule environment is built from the XML of the form just read, so parsing needs
          // that server round trip to succeed first.
          RuleEnviroment iRuleEnviroment = new RuleEnviroment(vXmlForm);

          RuleParser iRuleParser = new RuleParser(null, iRuleEnviroment);
          iRuleParser.doParse(vRegola);
          String vManagedText = vRegola;
          String vErrorMessage = null;
          if( iRuleParser.hasError() )
              vErrorMessage = iRuleParser.getErrorMessage();
          else
              vManagedText = iRuleParser.getRegolaElaborata();
          
          UIXmlUtilities.addOggetto(vDoc.getRootElement(), "J6", vForm.getParametro()
                  + vForm.getCodice(), vManagedText, "");
          if (vErrorMessage != null) {
              UIXmlUtilities.addMessage(90, vErrorMessage, vDoc);
          }
    
      } catch (Exception exc) {
          LogManager.error(LogManager.LOGGER.G30, exc);
      }
      try {
          return UIXmlUtilities.writeToStringFromDocument(vDoc);
      } catch (IOException e) {
          LogManager.error(e);
      }
      return null;
  }

  public String getResult() {
    return iResult;
  }

  /**
   * Builds a five-column grid that reports a configuration check. For wizard objects it runs the
   * section selector in VALID mode when a section is given. Otherwise it loads the questionnaire
   * with its answers into the lookup runtime, whose exception message becomes the error. The grid
   * text is "Controllo OK" or the first error found.
   */
  private String verificaConfigurazione(String aSetMode){
    UIGridColumn[] vCols = {new UIGridColumn("VERCFG01", LangManager.getMsgDef("MSG.0635", "Parametro script"), "", "12", "H", "MB", "",""),
        new UIGridColumn("VERCFG02", LangManager.getMsgDef("MSG.0783", "Codice script"), "", "15", "O", "MB[VERCFG01]", "",""),
        new UIGridColumn("VERCFG03", LangManager.getMsgDef("MSG.0784", "Desc.script"), "", "35", "O", "", "",""),
        new UIGridColumn("VERCFG08", LangManager.getMsgDef("MSG.0785", "Tip.Mess."), "", "5", "O", "", "",""),
        new UIGridColumn("VERCFG09", LangManager.getMsgDef("MSG.0570", "Testo"), "", "255", "O", "", "","")};
    UIGridXmlObject vTable = new UIGridXmlObject(vCols);
    String vFormCode = null;
    String vSectionCode = null;
    String vFormato = null;
    String vErrorMessage = null;
    boolean vControlloEseguito = false;
    if(TelbetixUtility.isWizardObject(iFunInput.getTipoOggetto1(), null)) {
      if(StringUtility.isNotEmpty(iFunInput.getParametroOggetto1())) {
        // Parametro of object 1 has the form "FORM/SECTION;FORMAT". For example "F1/S1;X" gives
        // form F1, section S1 and format X, while "F1;" gives form F1 and the error "Formato non
        // riconosciuto" because nothing follows ';'. A '/' or ';' in first position is not taken
        // as a separator.
        int vPosSec = iFunInput.getParametroOggetto1().indexOf('/') ;
        if (vPosSec > 0) {
          vSectionCode = iFunInput.getParametroOggetto1().substring(vPosSec +1);
          vFormCode = iFunInput.getParametroOggetto1().substring(0, vPosSec);
          int vPosFormat = vSectionCode.indexOf(';') ;
          if (vPosFormat > 0) {
            if (vPosFormat + 1 < vSectionCode.length() )
              vFormato = vSectionCode.substring(vPosFormat + 1);
            else vErrorMessage = "Formato non riconosciuto";
            vSectionCode = vSectionCode.substring(0, vPosFormat);
          }
        } else {
          vFormCode = iFunInput.getParametroOggetto1();
          int vPosFormat = vFormCode.indexOf(';') ;
          if (vPosFormat > 0) {
            if (vPosFormat + 1 < vFormCode.length() )
              vFormato = vFormCode.substring(vPosFormat + 1);
            else vErrorMessage = "Formato non riconosciuto";
            vFormCode = vFormCode.substring(0, vPosFormat);
          }
          
        }
      } else{
        // Without a parametro the form, section and format come from the SCP, SEC and FORJ5
        // function parameters.
        vFormCode=iFunInput.getParamValue("SCP");
        vSectionCode=iFunInput.getParamValue("SEC");
        vFormato = iFunInput.getParamValue("FORJ5");
      }
      if (vErrorMessage == null) {
        // An empty format defaults to "P". The format must exist as a V2 FORJ5 object, and the
        // form as an RE L- object, before any section is checked.
        if (StringUtility.isEmpty(vFormato))
          vFormato = "P";
        if (!TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), "V2", "FORJ5", vFormato))
          vErrorMessage = "Formato non riconosciuto"; 
        else if (!StringUtility.isEmpty(vFormCode) &&
            TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), new Oggetto("RE", "L-", vFormCode, "")) ) {
          String vCfg = null;
          if(StringUtility.isNotEmpty(vSectionCode)) {
            // Only a run with a section marks the check as done. Otherwise the questionnaire check
            // below runs as well, even after a format or script error.
            vControlloEseguito = true;
            // The selector configuration is "::" plus the section plus a space plus the raw input,
            // so section S1 with input "A=1" gives "::S1 A=1".
            vCfg = "::"+ vSectionCode+" "+iFunInput.getInput();
            UISectionSelector vSectionSelector = new UISectionSelector((JFrame)null, "FRM", "VALID", vFormCode, vSectionCode, vCfg ,null ,null ,-1,vFormato);
            String[] vResult = vSectionSelector.getResults();
            if (vResult != null) {
              for (int i =0 ; i < vResult.length;i++) {
                if (vResult[i] != null) {
                  // A result starting with "ERR::" becomes an Error row carrying the text after
                  // those five characters and sets the error message. Any other non-null result
                  // also loses its first five characters, and a null result is reported as OK with
                  // the configuration string.
                  if (StringUtility.startsWith(vResult[i],"ERR::")) {
                    UIGridRow vRow = new UIGridRow("", "", "", new String[] { "SCP_CFG", vFormCode, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(),"MB","SCP_CFG",vFormCode), "Error" , vResult[i].substring(5)});
                    vTable.addRow(vRow);
                    vErrorMessage = "Errore nelle risposte fornite";
                  } else {
                    UIGridRow vRow = new UIGridRow("", "", "", new String[] { "SCP_CFG", vFormCode, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(),"MB","SCP_CFG",vFormCode), "OK" , vResult[i].substring(5)});
                    vTable.addRow(vRow);
                  }
                } else {
                  UIGridRow vRow = new UIGridRow("", "", "", new String[] { "SCP_CFG", vFormCode, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(),"MB","SCP_CFG",vFormCode), "OK" , vCfg});
                  vTable.addRow(vRow);
                }
              }
            }
          } 
        } else
          vErrorMessage = "Script non definito";
      }

    }
    /**
     * verifica della coerenza delle risposte fornite nel questionario con il relativo script 
     */
    if (!vControlloEseguito) {
      Document vXMLForm = null;
      if (vXMLForm == null && iFunInput != null) {
        // A clone is changed so that the G30 CFSER_02 STR.RIS request does not alter iFunInput.
        UIFunInputStructure vFunInput = iFunInput.cloneIt();
        vFunInput.setProgramma("G30");
        vFunInput.setFunzione("CFSER_02");
        vFunInput.setMetodo("STR.RIS");
        vXMLForm = UIG30Utility.getXmlQuestionario(vFunInput, MainGuiFrame.getServerSessionID());
      } else {
        vXMLForm = UIXmlUtilities.buildDocumentFromXmlString(iFunInput.getInput());
      }
      if( vXMLForm != null) {
        Document vXmlResponses = null;
        // Answers are looked for in order as Risposte/DATI, Risposte/Risposta and then SecList.
        // The Risposte or SecList element found is detached from the form and placed under a new
        // <Base/> root. With none found, vXmlResponses stays null.
        Element vRisElem = (Element) vXMLForm.getRootElement().selectSingleNode("Risposte/DATI");
        if(vRisElem != null){
          vXmlResponses = UIXmlUtilities.buildDocumentFromXmlString("<Base/>");
          vXmlResponses.getRootElement().add(vRisElem.getParent().detach());
        } else {
          vRisElem = (Element) vXMLForm.getRootElement().selectSingleNode("Risposte/Risposta");
          if (vRisElem != null) {
            vXmlResponses = UIXmlUtilities.buildDocumentFromXmlString("<Base/>");
            vXmlResponses.getRootElement().add(vRisElem.getParent().detach());
          }  else {
            vRisElem = (Element) vXMLForm.getRootElement().selectSingleNode("SecList");
            if (vRisElem != null) {
              vXmlResponses = UIXmlUtilities.buildDocumentFromXmlString("<Base/>");
              vXmlResponses.getRootElement().add(vRisElem.detach());
            }
          }
        }
        String vPrePopulateIfStatusEmpty = null;
        boolean vNumberAsFixedFormat = false;
        // A missing G30 setup is replaced by an empty Setup element, so the attribute read below
        // returns null instead of failing.
        Element vSetup = (Element) vXMLForm.selectSingleNode("/*/Setup/Program/G30/Setup");
        if (vSetup == null)
          vSetup=UIXmlUtilities.buildElementFromString("<Setup/>");

          // The XMLRS setup attribute takes precedence over the XMLRS function parameter.
          String vXmlResponseTypeStr = vSetup.attributeValue("XMLRS");
          if (vXmlResponseTypeStr == null)
            vXmlResponseTypeStr = iFunInput.getParamValue("XMLRS");
          int vXmlResponseType = -1;
          // The response type is 5 when the code of object 1 is GRA_EMU and 1 when its parametro
          // is T-, both compared ignoring case. Otherwise it is decoded from XMLRS, and it stays
          // -1 when no XMLRS is given.
          if ("GRA_EMU".equalsIgnoreCase(iFunInput.getCodiceOggetto1())) {
            vXmlResponseType = 5; 
          }else if("T-".equalsIgnoreCase(iFunInput.getParametroOggetto1())){ 
            vXmlResponseType = 1;
          }else if (vXmlResponseTypeStr != null) {
            vXmlResponseType = XmlResponseType.decodeXmlRespType(vXmlResponseTypeStr);
          }
          String vFunzione = "CFSER_02";
          /**
           * realizzo il documento xlm al fine di effettuare i controlli
           * relativi alle sezioni passate
           */
          try {
            // The runtime's response is only logged. A CfWebRuntimeException raised while building
            // it is what turns this check into an error.
            UILoocUpRuntime vRuntime = new UILoocUpRuntime(vXMLForm, vXmlResponses, null, null, vPrePopulateIfStatusEmpty, vXmlResponseType, vFunzione, vNumberAsFixedFormat,aSetMode);
            Document vDocResp = UIXmlUtilities.buildDocumentFromXmlString(vRuntime.getXmlResponseAsString());
            LogManager.info(UILoocUpRuntime.LOG_CODE, "input: " + (vXmlResponses != null ? vXmlResponses.asXML() : null) );
            LogManager.info(UILoocUpRuntime.LOG_CODE, "output: " + vDocResp.asXML() );
          } catch (CfWebRuntimeException e) {
            LogManager.error(LogManager.LOGGER.G30,e);
            vErrorMessage = e.getMessage();
          }
      } else
        vErrorMessage = "Impossibile caricare la struttura del questionario";
    }
    String vTesto=null;
    if( vErrorMessage == null )
        vTesto = "Controllo OK";
    else 
        vTesto=vErrorMessage;
    
    String vFun=iFunInput.toString();
    String vTitolo1 = "", vTitolo2="";
    // A failure is reported twice: as the grid text and as a level 90 message of type INFORMATION
    // attached to the grid.
    if (vErrorMessage != null) {
      Element vMsgElem = UIXmlUtilities.buildMessageElement(vErrorMessage,vErrorMessage,90 , UIMessageObject.TYPE.INFORMATION);
      vTable.addMessage(vMsgElem);
    }
    return vTable.getXml(vTesto,vFun,vTitolo1,vTitolo2);
  }

  
  /**
   * verifica tutti gli script associati alla libreria 
   * presente nel parametro della funznione
   * @return
   */
  private String verificaScriptLib() {
    String vXmlFormCache =null;
    if ("MB".equalsIgnoreCase(iFunInput.getTipoOggetto1()) && TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(),"OG","MB", iFunInput.getParametroOggetto1() )){
      /**colonne della tabella per la gestione degli errori*/
      UIGridColumn[] vCols = getVerificaScriptCols();
      /** dichiarazione ed instanziazione dell'oggetto tabella*/
      UIGridXmlObject vTable = new UIGridXmlObject(vCols);
      UIFunInputStructure vFunInput;
      String vErrorMessage = null;
      try{
        vFunInput = new  UIFunInputStructure();      
        // When the LOA10_SE program exists, the member list comes from an EQR query on it, and
        // otherwise from JASER_02 OGG.LIS. The two sources put the member code and library in
        // different Fld positions, which the loop below handles.
        boolean vExistLoa10=TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(),"OJ","*PGM", "LOA10_SE");
        if (vExistLoa10) {
            vFunInput.setMessaggio("FUN");
            vFunInput.setProgramma("EXB");
            vFunInput.setFunzione("LOA10_SE");
            vFunInput.setMetodo("EQR");
            vFunInput.setOggetto(1, "", "", "");
            vFunInput.setOggetto(2, "", "", "");
            StringBuilder vInput = new StringBuilder("Q1Tip(").append(iFunInput.getTipoOggetto1())
                    .append(") Q1Par(").append(iFunInput.getParametroOggetto1())
                    .append(") Q1Qry(*KEY) Qry(Yes) Focus() NAg() Q1cNre(9999)");
            // The query is narrowed to one library only when object 2 is an existing OJ object
            // whose parametro passes this test, using its code in both filter clauses.
            if ("OJ".equalsIgnoreCase(iFunInput.getTipoOggetto2())
                    && "*LIB".endsWith(iFunInput.getParametroOggetto2())
                    && TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), iFunInput.getOggetto(2))) {
                vInput.append(" ").append("£G75NL(")
                        .append(iFunInput.getCodiceOggetto2()).append(") Q1cFlt(£G75NL(")
                        .append(iFunInput.getCodiceOggetto2()).append(") )");
            }
            vFunInput.setInput(vInput.toString());
        } else {
            vFunInput.setMessaggio("FUN");
            vFunInput.setProgramma("EXB");
            vFunInput.setFunzione("JASER_02");
            vFunInput.setMetodo("OGG.LIS");
            vFunInput.setOggetto(1, new Oggetto("MB", iFunInput.getParametroOggetto1(), "*KEY", ""));
            vFunInput.setOggetto(2, new Oggetto("MB", iFunInput.getParametroOggetto1(), "*G75/01", ""));
            vFunInput.setOggetto(4, new Oggetto("MB", iFunInput.getParametroOggetto1(), "", ""));
        vFunInput.setInput("");
        }
        String vXmlMatriceMembri = UIXmlProvider.readXml(iMainFrame, vFunInput );
        Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlMatriceMembri);
        if (vDoc !=null) {
          // A reply with no Righe element throws here, and the catch below turns the exception
          // into a grid message instead of aborting the answer.
          List<Element> vRowList =vDoc.getRootElement().element("Righe").elements();
          Element vRow;
          LogManager.info(LogManager.LOGGER.G30, "UIG30InternalServiceManage verifica  di "+ vRowList.size() +" scritp");
          for ( int i = 0; i < vRowList.size(); i++) {
            vRow = vRowList.get(i);
            /**lettura dei campi della riga per costruire la fun di lettura dello script */
            String vFldStr = vRow.attributeValue("Fld", "");
            // Puts a space between adjacent separators so that an empty field becomes a single
            // space and the fields after it keep their positions for the indexes below.
            vFldStr=StringUtility.replace(vFldStr, "||","| |");
            String[] vFld = vFldStr.split("[|]");
            UIFunInputStructure vFunLetMB = new UIFunInputStructure();
            vFunLetMB.setMessaggio("FUN");
            vFunLetMB.setProgramma("EDT");
            vFunLetMB.setFunzione("*EDTLET");
            vFunLetMB.setMetodo("LET");
            // The member code and library are Fld fields 4 and 6 in the LOA10_SE reply, and fields
            // 0 and 2 in the JASER_02 reply.
            String vMemberCode = vExistLoa10 ? vFld[4] : vFld[0];
            String vMemberLib = vExistLoa10 ? vFld[6] : vFld[2];
            vFunLetMB.setOggetto(1, new Oggetto("MB",iFunInput.getParametroOggetto1(), vMemberCode, ""));
            vFunLetMB.setOggetto(2, new Oggetto("OJ","*LIB", vMemberLib, ""));
            // verificaScript catches its own exceptions, so one unreadable member does not stop
            // the loop over the others.
            verificaScript(vFunLetMB, vTable);
          }
        }
      } catch (Exception exc) {
        // A failure outside verificaScript ends the loop early. Rows already added stay in the
        // grid and the message is added next to them.
        vErrorMessage = exc.getLocalizedMessage();
        if (vErrorMessage == null)
          vErrorMessage = exc.getMessage();
      }
      if (vErrorMessage!= null) {
        Element vMessage = UIXmlUtilities.buildMessageElement(vErrorMessage, vErrorMessage,90 , UIMessageObject.TYPE.INFORMATION);
        vTable.addMessage(vMessage);
      }
      vXmlFormCache =vTable.getXml("",iFunInput.toString(),"", "");
      return vXmlFormCache;
    } else {
      Document vDoc = UIXmlUtilities.buildLoocupDocument(iFunInput);
      UIXmlUtilities.addMessage(90, LangManager.getMessage("MSG.0856"),vDoc);
      try {
        return UIXmlUtilities.writeToStringFromDocument(vDoc);
      } catch (Exception e) {
        LogManager.error("Errore controllato nella creazione dellla risposta alla fun " + iFunInput.toString(), e );
      }
    }
    return null;
  }

  
  /**
   * restituiesce l'insieme delle colonne relative alla 
   * tabella degli script verificati
   * @return
   */
  private UIGridColumn[] getVerificaScriptCols() {
    UIGridColumn[] vGridColumns = {new UIGridColumn("VERSCP01", LangManager.getMsgDef("MSG.0636", "Libreria"), "", "15", "", "OJ*LIB", "","")
                                ,new UIGridColumn("VERSCP02", LangManager.getMessage("VAL.0002"), "", "12", "H", "MB", "","")
                                ,new UIGridColumn("VERSCP03", LangManager.getMessage("VAL.0003"), "", "15", "O", "MB[VERSCP02]", "","")
                                ,new UIGridColumn("VERSCP04", LangManager.getMessage("VAL.0031"), "", "35", "O", "", "","")
                                ,new UIGridColumn("VERSCP05", LangManager.getMessage("MSG.0407"), "", "10", "O", "NR", "","")
                                ,new UIGridColumn("VERSCP06", LangManager.getMessage("VAL.0064"), "", "15", "O", "VOLOBASE", "","")
                                ,new UIGridColumn("VERSCP07", LangManager.getMessage("MSG.0408"), "", "25", "O", "", "","")
                                ,new UIGridColumn("VERSCP08", LangManager.getMessage("LAB.0224"), "", "255", "O", "", "","")
                                ,new UIGridColumn("VERSCP09", LangManager.getMsgDef("LAB.0262","Riga"), "", "1024", "O", "", "","")};
    return vGridColumns;
  }

  
  /**
   * esegue la verifica del singolo script
   * @return
   */
  private String verificaScriptSingolo() {
    String vXmlFormCache =null;
    /**colonne della tabella per la gestione degli errori*/
    UIGridColumn[] vCols = getVerificaScriptCols();
    /** dichiarazione ed instanziazione dell'oggetto tabella*/
    UIGridXmlObject vTable = new UIGridXmlObject(vCols);
    String vFun = "F(EDT;*EDTLET;LET) 1("+iFunInput.getTipoOggetto1()+";"+ iFunInput.getParametroOggetto1()+";"+iFunInput.getCodiceOggetto1()+") 2("+iFunInput.getTipoOggetto2()+";"+ iFunInput.getParametroOggetto2()+";"+iFunInput.getCodiceOggetto2()+")";
    UIFunInputStructure vFunInputStructure = UIFunctionDecoder.getFunInputStructure(vFun);
    verificaScript(vFunInputStructure, vTable);
    vXmlFormCache = vTable.getXml("", iFunInput.toString(),null, null);
    return vXmlFormCache;
  }

  /**
   * recupera lo script richiesto dalla funzione 
   * e lo verifica riempendo la tabella dell'xml generato
   * @param aFunInput
   * @param aTable
   */
  private void verificaScript(UIFunInputStructure aFunInput, UIGridXmlObject aTable) {
    try{
      String vXmlDoc = UIXmlProvider.readXml(MainGuiFrame.getFramePrincipale(), aFunInput,true);
      Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlDoc);
      Element vSetup = (Element)vDoc.getRootElement().selectSingleNode("Setup/Program/EDT");
      String vFormCode = vSetup.attributeValue("Control");
      String vScpDes=TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), aFunInput.getOggetto(1));
      // The script arrives in Contenuto with "<br>" line breaks, which are turned back into
      // newlines before checking.
      String vScript = StringUtility.replace((String)vDoc.getRootElement().element("Contenuto").getData(), "<br>", "\n");
      UISectionSelector vSectionSelector = new UISectionSelector(iMainFrame, "FRM","VALID.BCH",vFormCode, null, vScript,null ,iMainFrame ,-1,null);
      ResultCheckScript res;
      ResultCheckScriptList vResult = vSectionSelector.getCheckScriptList();
      if( vResult == null )
          return;
      Iterator<ResultCheckScript> iterator=vResult.getIterator();
      while (iterator.hasNext() ) {
        res=iterator.next();
          // solo gli esiti con stato 30 o 20 vengono riportati in tabella
          if (res.getStatus() == 30 || res.getStatus() == 20)
            {       
              UIGridRow vRow = new UIGridRow("", "", "", new String[] { aFunInput.getCodiceOggetto2(), aFunInput.getParametroOggetto1(), aFunInput.getCodiceOggetto1(), vScpDes,""+ res.getRowNumber(),res.getMsgErrorCode(),UISectionSelector.decodeMessageStatus(res.getStatus()),res.getMessage(),res.getCheckedRow()});           
              aTable.addRow(vRow);
            }
        }
    }catch (Exception exc)
    {LogManager.error(LogManager.LOGGER.G30, exc);}
  }
  

  /**
   * genera il file xml relativo alla cache form utilizzata fino ad ora
   * @return
   */
  private String visualizzaFormCache() {
    String vXmlFormCache=null;
    UIGridColumn[] vCols = {new UIGridColumn("FRMCAC01", LangManager.getMsgDef("MSG.0786", "Tipo script"), "", "15", "H", "OG", "","")
                            ,new UIGridColumn("FRMCAC02", LangManager.getMsgDef("MSG.0635", "Parametro script"), "", "15", "H", "[FRMCAC01]", "","")
                            ,new UIGridColumn("FRMCAC03", LangManager.getMsgDef("MSG.0783", "Codice script"), "", "15", "O", "[FRMCAC01][FRMCAC02]", "","")
                            ,new UIGridColumn("FRMCAC04", LangManager.getMsgDef("MSG.0787", "desc.script"), "", "35", "O", "**", "","")
                            ,new UIGridColumn("FRMCAC05", LangManager.getMsgDef("MSG.0788", "Codice tag"), "", "15", "O", "**", "","")
                            ,new UIGridColumn("FRMCAC06", LangManager.getMsgDef("MSG.0789", "Desc.tag"), "", "35", "O", "**", "","")
                            ,new UIGridColumn("FRMCAC07", LangManager.getMsgDef("MSG.0790", "Vedi form"), "", "255", "O", "J1FUN", "","")};
    UIGridXmlObject vTable = new UIGridXmlObject(vCols);
    Oggetto vOggForm;
    String[] vCodiceTag;
    Document vDoc;
    String vFun;
    String vDescTag;
    String[] vValues;
    Enumeration<XmlFormType> vFormCache =UIG30Utility.getFormCacheElements();
    while(vFormCache.hasMoreElements()){
        XmlFormType vXmlFormType = vFormCache.nextElement();
      vOggForm = vXmlFormType.getOggForm();
      vCodiceTag = vXmlFormType.getSectionCodeArray();
      vDoc = vXmlFormType.getDocument();
      
        // The editor function for form S1 with first section A is "F(G30;JA_00_01;GES.EDT) 1(J5;;)
        // P(SCP(S1) SEC(A))". Without section codes the SEC part is left out, and only the first
        // section code is ever used.
        vFun = "F(G30;JA_00_01;GES.EDT) 1(J5;;) P(SCP(" + vOggForm.getCodice() + ")";
        vDescTag = "";
        if( vCodiceTag != null && vCodiceTag.length > 0 ) {
            vFun += " SEC(" + vCodiceTag[0] + ")";
            if (vDoc != null) {
                // The section text is looked up in the cached document by the Codice of the first
                // section, and it stays empty when the document or the node is missing.
                Element vSec = (Element)vDoc.selectSingleNode("/*/Oggetto/Oggetto[@Codice='"+vCodiceTag[0]+"']");
                if (vSec != null) {
                    vDescTag = vSec.attributeValue("Testo", "");
                }
            }
        }
        vFun += ")";
        vValues = new String[] { vOggForm.getTipo(), vOggForm.getParametro(), vOggForm.getCodice(),TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID() ,vOggForm)
                         , (vCodiceTag !=null && vCodiceTag.length > 0 )? vCodiceTag[0]: "", vDescTag,vFun};
      UIGridRow vRow = new UIGridRow("", "", "", vValues);
      vTable.addRow(vRow);
    } //end while
    vXmlFormCache =vTable.getXml();
    return vXmlFormCache;
  }

  
  /**
   * funzione per getire tutti gli attributi corrispondenti ad una
   * combinazione Form Sezione Configurazione
   * @return
   */
  private String getAllAttribute(){
    // Re-decoding the request's own string gives an independent copy, so the program, function and
    // method changes do not touch iFunInput.
    UIFunctionDecoder vFunDec = new UIFunctionDecoder(iFunInput.toString());
    UIFunInputStructure vFunInput = vFunDec.getFunInput();
    vFunInput.setProgramma("EXB");
    vFunInput.setFunzione("CFSER_02");
    vFunInput.setMetodo("STR.LET");
    StringBuffer vDoc;
    vDoc = new StringBuffer();
    vDoc.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
    vDoc.append("<UiTelbetix><Service Titolo1=\"");
    vDoc.append("Riepilogo Configurazione - Questionario: ");
    vDoc.append("\" Titolo2=\"");
    vDoc.append("\" Funzione=\"");
    vDoc.append(vFunInput);
    vDoc.append("\"/>");
    vDoc.append(XmlUtility.XML_POPUP_MATRICE);
    vDoc.append("<Griglia>");
    vDoc.append("<Colonna Cod='SEZCOD' Txt='"+LangManager.getMsgDef("MSG.0637", "Cod.Quest.")+"' Tip='' Lun='15' IO='O' Ogg='' Dpy='' Fill=''/>");
    vDoc.append("<Colonna Cod='SEZDES' Txt='"+LangManager.getMsgDef("MSG.0638", "Nr.Rip.Quest.")+"' Tip='' Lun='5' IO='O' Ogg='NR' Dpy='' Fill=''/>");
    vDoc.append("<Colonna Cod='DOMCOD' Txt='"+LangManager.getMsgDef("MSG.0639", "Cod.Sez.")+"' Tip='' Lun='15' IO='O' Ogg='' Dpy='' Fill=''/>");
    vDoc.append("<Colonna Cod='DOMDES' Txt='"+LangManager.getMsgDef("MSG.0640", "Nr.Rip.Sez.")+"' Tip='' Lun='5' IO='O' Ogg='NR' Dpy='' Fill=''/>");
    vDoc.append("<Colonna Cod='SEZDES' Txt='"+LangManager.getMsgDef("MSG.0641", "Desc. Sezione")+"' Tip='' Lun='30' IO='O' Ogg='' Dpy='' Fill=''/>");
    vDoc.append("<Colonna Cod='CFGDES' Txt='"+LangManager.getMsgDef("MSG.0642", "Sub.Sez.")+"' Tip='' Lun='30' IO='O' Ogg='' Dpy='' Fill=''/>");
    vDoc.append("<Colonna Cod='DOMCOD' Txt='"+LangManager.getMsgDef("MSG.0643", "Codice Domanda")+"' Tip='' Lun='15' IO='O' Ogg='' Dpy='' Fill=''/>");
    vDoc.append("<Colonna Cod='DOMDES' Txt='"+LangManager.getMsgDef("MSG.0644", "Desc. Domanda")+"' Tip='' Lun='30' IO='O' Ogg='' Dpy='' Fill=''/>");
    vDoc.append("<Colonna Cod='RISTIP' Txt='"+LangManager.getMsgDef("MSG.0645", "Tipo Parametro Risposta")+"' Tip='' Lun='15' IO='H' Ogg='OG' Dpy='' Fill=''/>");
    vDoc.append("<Colonna Cod='RISCOD' Txt='"+LangManager.getMsgDef("MSG.0646", "Codice Risposta")+"' Tip='' Lun='15' IO='O' Ogg='[RISTIP]' Dpy='' Fill=''/>");
    vDoc.append("<Colonna Cod='RISFRZ' Txt='"+LangManager.getMsgDef("MSG.0647", "Forz.Ogg.")+"' Tip='' Lun='1' IO='O' Ogg='' Dpy='' Fill=''/>");
    vDoc.append("<Colonna Cod='RISDES' Txt='"+LangManager.getMsgDef("MSG.0648", "Desc. Risposta")+"' Tip='' Lun='30' IO='O' Ogg='' Dpy='' Fill=''/>");
    vDoc.append("<Colonna Cod='FRZRUL' Txt='"+LangManager.getMsgDef("MSG.0649", "Forz.Reg.")+"' Tip='' Lun='1' IO='O' Ogg='' Dpy='' Fill=''/>");
    vDoc.append("<Colonna Cod='RISNOT' Txt='"+LangManager.getMsgDef("LAB.0358","Nota")+"' Tip='' Lun='100' IO='O' Ogg='' Dpy='' Fill=''/>");
    vDoc.append("</Griglia>");
    vDoc.append("<Righe>");
    try {
      UILoocUpRuntime vRuntime = new UILoocUpRuntime(vFunInput, UIG30Utility.getXmlQuestionario(vFunInput, MainGuiFrame.getServerSessionID()), this, MainGuiFrame.getFramePrincipale(), MainGuiFrame.getFramePrincipale(), true, true, null);
      Element vRoot = vRuntime.getXmlForm();
      List<Element> vSecList = vRoot.selectNodes("Oggetto/Oggetto");
      for (int s = 0; s < vSecList.size(); s++) {
        vDoc.append(getXmlRiepSezPerGrid(vSecList.get(s), s));
      }
    } catch (CfWebRuntimeException exc) {
      LogManager.error(LogManager.LOGGER.G30, exc);
    }
    vDoc.append("</Righe>");
    vDoc.append("</UiTelbetix>");
    return vDoc.toString();
  }
  
  
  /**
   * Writes grid rows for one section. A section with NodeType "100" gives one row per question, or
   * one row per sub-question when UIG30Utility.isConfigured accepts the question. Any other node
   * type gives a row for the section itself and then recurses into each child Oggetto.
   */
  private StringBuffer getXmlRiepSezPerGrid(Element aSec, int aPos) {
    StringBuffer vDoc = new StringBuffer();
    String vNodeType = aSec.attributeValue("NodeType");
    if (StringUtility.equals(vNodeType, "100")) {// una sola sezione (sectionNodeType = 100) 
      String vXPath = "Oggetto";
      // For the ZZZAUX section the questions coded OGGI, *E and *PI are left out of the summary.
      if(StringUtility.equals(aSec.attributeValue("Codice"), "ZZZAUX")) {
        vXPath = "Oggetto[@Codice!='OGGI' and "+
                        " @Codice!='*E' and "+
                        " @Codice!='*PI']";
      }
      List vQstList = aSec.selectNodes(vXPath);
      Element vQst;
      for (int q = 0; q < vQstList.size(); q++) {
        vQst = (Element)vQstList.get(q);
        if (UIG30Utility.isConfigured(vQst)) {
          List vSubQstList = vQst.elements("Oggetto");
          Element vSubQst;
          for (int sq = 0; sq < vSubQstList.size(); sq++) {
            vSubQst = (Element)vSubQstList.get(sq);
            // The first sub-object is skipped only when it is a sub-section. Sub-sections in any
            // later position still get a row.
            if (!(sq == 0 && UIG30Utility.isSubSection(vSubQst))) {
              vDoc.append(getRow(aSec, vQst, vSubQst));
            }
          }
        } else {// se nella quest non c'e' una sotto sezione, visualizzo solo la riga della quest
          vDoc.append(getRow(aSec, vQst, null));
        }
      }
    } else {// piu' sezioni
      vDoc.append(getRow(aSec, null, null));
      List vSubSecList = aSec.elements("Oggetto");
      Element vSubSec;
      for (int i = 0; i < vSubSecList.size(); i++) {
        vSubSec = (Element)vSubSecList.get(i);
        vDoc.append(getXmlRiepSezPerGrid(vSubSec, i));
      }
    }
    return vDoc;
  }

  /**
   * Builds one Riga with twelve '|'-separated Fld values: section code and text, question code and
   * text, then eight answer properties.
   */
  private StringBuffer getRow(Element sec, Element qst, Element subQst) {
    StringBuffer vRow = new StringBuffer();
    // Fld values are joined with '|' and only the section and question texts are escaped, so
    // text containing '|' changes the row's fields.
    vRow.append("<Riga Nome='' Tipo='' Parametro='' Codice='' Fld='");
    vRow.append(sec.attributeValue("Codice"));
    vRow.append('|');
    vRow.append(XmlUtility.convChar(sec.attributeValue("Testo")));
    vRow.append('|');
    vRow.append(qst.attributeValue("Codice"));
    vRow.append('|');
    vRow.append(XmlUtility.convChar(qst.attributeValue("Testo")));
    vRow.append('|');
    UIQuestionObject vObj = null;
    if (subQst != null) {
      // The answer properties come from the sub-question when one is given and from the question
      // otherwise. The two booleans are appended as "true" or "false".
      vObj = new UIQuestionObject(subQst, null);
    } else {
      vObj = new UIQuestionObject(qst, null);
    }
    vRow.append(vObj.getCategDom());
    vRow.append('|');
    vRow.append(vObj.getCaratt1ParamPres());
    vRow.append('|');
    vRow.append(vObj.getCosaEmettere());
    vRow.append('|');
    vRow.append(vObj.getLunghezza());
    vRow.append('|');
    vRow.append(vObj.getDecimali());
    vRow.append('|');
    vRow.append(vObj.isNonControllato());
    vRow.append('|');
    vRow.append(vObj.isObbligatoria());
    vRow.append('|');
    vRow.append(vObj.getTipoParametroOggettoRisposta());
    vRow.append("'/>");
    return vRow;
  }
  
}
