package Telbetix.djava.cfwebexec;

import Telbetix.djava.cfweb.CfWebComunication;
import Telbetix.djava.cfweb.CfWebFilledForm;
import Telbetix.djava.cfweb.CfWebFilledFormList;
import Telbetix.djava.cfweb.CfWebForm;
import Telbetix.djava.cfweb.CfWebRule;
import Telbetix.djava.cfweb.CfWebRules;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UISaveInfo;
import Telbetix.smeui.uidoc.rulesbuild.RuleParser;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeww.IncFilter.UserInfo;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * CfWebRuntime
 * <p>
 * The CfWebRuntime manages the workflow of a single session (or compilation) of a web questionnaire.
 * <ul>
 *   <li>it performs in runtime the single forms (folder/questions) inserting answers</li>
 *   <li>it can remove a configuration or end the session</li>
 * </ul>
 */
public class CfWebRuntime
{
  protected boolean iEndState=false;
  protected CfWebForm iForm=null;
  protected CfWebFilledForm iFilledForm=null;
  protected CfWebFilledFormList iFilledFormList=null;
  /**Extra messages used for displaying information in the final summary (eg number of default values)*/
  protected StringBuffer iExtraMessage=null;
  /**As400 communication object*/
  protected CfWebComunication iCom=null;
  /**Path for the questionnaire pages*/
  protected String iPathFormPages=null;
  /**Contains all relative paths for images to be displayed (one for each possible answer)*/
  protected String[] iAllImgInfo=null;
  /**Website key for AS400 communication*/
  protected String iWebKey=null;
  /**User information*/
  protected UserInfo iUserInfo=null;
  /**Web session language*/
  protected String iLanguage=null;
  /**AS400 language code*/
  protected String iAs400LangCode=null;
 
  /**Stack containing forward forms*/
  protected Stack<CfWebForm> iWebStack=null;
  /**Secondary stack of forms*/
  protected Stack<CfWebForm> iSecondaryWebStack=null;
  /**Determines whether we are at the beginning (true if we have to go from the first page, false if we are within the questionnaire)*/
  protected boolean iDirectStart=true;
  
  protected Locale iLocale=null;
  /**NumberFormatter for formatting and parsing values depending on the locale*/
  protected NumberFormat iNumberFormatter=null;
  /**Language decimal separator*/
  protected String iDecimalSeparator=".";
   /**Question type for inserting new question at the highest level   **/
  protected String iTPQstNew=null;
  /**Question key for inserting new question at the highest level   **/
  protected String iKQstNew=null;
  /**Configurations type for creating a new configuration   **/
  protected String iTPCfgNewKey1=null;
  /**Configurations key for creating a new configuration */
  protected String iKCfgNewKey1=null;
  /**Configurations type for creating a new configuration */
  protected String iTPCfgNewKey2=null;
  /**Configurations key for creating a new configuration */
  protected String iKCfgNewKey2=null;
  /**Configurations type for creating a new configuration*/
  protected String iTPCfgNewKey3=null;
  /**Configurations key for creating a new configuration  */
  protected String iKCfgNewKey3=null;
  /**Question type for loading questions above the current one **/
  protected String iTPQstFiltro=null;
  /**Question key for loading questions above the current one  **/
  protected String iKQstFiltro=null;
  /**End Page*/
  protected String iPaginaFine=null;
   /**Pdf  Link */
  protected String iLinkPdf=null; 
  /**First Page*/
  protected String iPaginaTop=null;
  /**Delete operation enabled*/
  protected boolean iDeleteEnabled=false;
  /**Save operation enabled*/
  protected boolean iSaveEnabled=false;
  /**Save As operation enabled*/
  protected boolean iSaveAsEnabled=false;
  /**Execution key*/
  protected String iRuntimeKey=null;
  
  
  private UIFunInputStructure iFunInput=null;
  private boolean iIsRulesRunning=true;
  boolean iCfgSaved=false;
  CfWebRules iRules=null;
  
  protected String iInitMessage=null;
   
  RuleExecInfoVector iRuleExecInfoVector=new RuleExecInfoVector(0,1);
  private String iLastQueryString=null;
  
  private UISaveInfo iSaveInfoCurrCfg=null;

  public Class iFormClass=null;
  public RuleParser iRuleParser=null;
  
  /**
   * Moves forward or back through the sections until the requested section is reached,
   * stopping early on terminal errors or missing mandatory answers.
   */
  private CfWebEngineResponse goTo(Hashtable aListaRisposte,String aSectionCode,boolean aDirectionForward){
    if(XmlUtility.isLogRuntimeEnabled())
        XmlUtility.out("CfWebRuntime.goTo");
    // The caller's table is copied so the loop can replace it after the first step without
    // altering the caller's map.
    Hashtable vCurListaRisposte=new Hashtable();
    Enumeration vKeys = aListaRisposte.keys();
    while (vKeys.hasMoreElements()){
      Object vKey = vKeys.nextElement();
      vCurListaRisposte.put(vKey,aListaRisposte.get(vKey));
    }
    CfWebEngineResponse vResponse=new CfWebEngineResponse();
    Element vCurrSec;
    while (true){
      if (aDirectionForward){
        vResponse=forward(vCurListaRisposte,false,true);
      }else{
        vResponse=back(vCurListaRisposte,true);
      }
      // Any result other than type 2 (a section view) ends navigation at once and is passed back
      // unchanged.
      if (vResponse.getResType()!=2){
        return vResponse;
      }

      Element vRoot=null;   
      vRoot=vResponse.getXML();
      // Stops on any message of type Terminale or level 90 or above; such a section is shown as is
      // instead of moving on.
      StringBuffer vXPath=new StringBuffer("//Messaggi/Messaggio[@Tipo='");
      vXPath.append("Terminale");
      vXPath.append("' or @Livello>=90]");
      List vErrorList = vRoot.selectNodes(vXPath.toString());
      if (!vErrorList.isEmpty()){
        vResponse=new CfWebEngineResponse();
        vResponse.setSectionViewState(vRoot);
        return vResponse;
      }
      String vNewSecCode = vRoot.attributeValue("SecId");
      vCurrSec=iForm.getXmlSection(vNewSecCode);
      boolean vSecFound=false;
      // Stops when the engine has landed exactly on the requested section. With a null section
      // code this never matches, so the loop goes on until an error, a mandatory question or a
      // non-section response.
      if (aSectionCode!=null && StringUtility.equals(vNewSecCode,aSectionCode)){
         vSecFound=true;
      } else if (aDirectionForward && aSectionCode!=null){
        //Calcolo della sezione precedente
        Element vPrevSec = (Element)vCurrSec.selectSingleNode("preceding-sibling::Oggetto[position()=1 and Proprieta/@VI='' and @Codice='"+aSectionCode+"']");
        if (vPrevSec!=null){
          vSecFound=true;
        } else if (!getForm().isRiepilogoLastSection()) {
          Element vNextSec = (Element)vCurrSec.selectSingleNode("following-sibling::Oggetto[Proprieta/@VI='1']");
          if (vNextSec==null){
            vSecFound=true;
          }
        }
      }
      if (vSecFound){
        vResponse=new CfWebEngineResponse();
        vResponse.setSectionViewState(vCurrSec);
        return vResponse;
      }
      //Verifica se ci sono domande obbligatorie
      vXPath = new StringBuffer("Oggetto[Proprieta/@VI='1' and ");
      vXPath.append("Proprieta/@TACFDB='1' and ");
      vXPath.append("Proprieta/@TACFDC!='V2SI/NO' and ");
      vXPath.append("(not(Risposte)  or ");
      vXPath.append("Risposte/Risposta/@Ris=''");
      vXPath.append(")]");
      vXPath.append("|Oggetto[@Parametro='CFD_CFG']/");
      vXPath.append("Oggetto[Proprieta/@VI='1' and ");
      vXPath.append("Proprieta/@TACFDB='1' and ");
      vXPath.append("Proprieta/@TACFDC!='V2SI/NO' and ");
      vXPath.append("(not(Risposte)  or ");
      vXPath.append("Risposte/Risposta/@Ris=''");
      vXPath.append(")]");
      List vListaDomObb =
             vCurrSec.selectNodes(vXPath.toString());
      for (int i=0;i<vListaDomObb.size();i++){
        Element vCurrQuest=(Element)vListaDomObb.get(i);
        // Each unanswered mandatory question adds a Terminale message to the section, and that
        // section is returned so the user sees every missing question at once.
        iRuleParser.addMsg(vCurrSec,"Terminale",
          LangManager.getMsgDef("MSG.0525","Errore: la domanda %0 è obbligatoria!",vCurrQuest.attributeValue("Testo")));
      }
      if (!vListaDomObb.isEmpty()){
        break;
      }
      // Later steps send only the current section code, so answers already sent are not submitted
      // again on each hop.
      vCurListaRisposte=new Hashtable();
      vCurListaRisposte.put("_WTX_CURR_SEC_CODE_", vNewSecCode);
    }
    vResponse=new CfWebEngineResponse();
    vResponse.setSectionViewState(vCurrSec);
    return vResponse;
  }



/**
 * Ends the session. It sets the end state, builds the exit message, releases the configuration
 * lock and drops the form. This order matters because freeCfgLock runs while iForm and iFilledForm
 * are still set.
 */
public CfWebEngineResponse exit(){
    if (XmlUtility.isLogRuntimeEnabled())
        LogManager.log(UILoocUpRuntime.LOG_CODE,"cfwebruntime.exit");
    if (XmlUtility.isLogRuntimeEnabled())
        XmlUtility.out("CfWebRuntime.exit (terminazione questionario");
    setEndState(true);
    CfWebEngineResponse vResponse = new CfWebEngineResponse();
    // iCfgSaved decides whether the user is told the configuration ended or the compilation was
    // cancelled.
    if (iCfgSaved)
      vResponse.setExitMessage(
                   LangManager.getMsgDef("MSG.0526","Configurazione Terminata."),
                   iLanguage);
    else
     vResponse.setExitMessage(
                  LangManager.getMsgDef("MSG.0527","Compilazione questionario Annullata"),
                                        iLanguage);
    // When an end page is set, the response is replaced, so the exit message is dropped and only
    // the redirect URL is returned.
    if (StringUtility.isNotEmpty(iPaginaFine)){
      vResponse= new CfWebEngineResponse();
     vResponse.setUrlExitButton(iPaginaFine);
    }
   freeCfgLock();
    //Distruzione del form
    try{
      // Errors while clearing the form are ignored so that the references below are still
      // released.
      iForm.clearAllValue();
    }catch(Exception ex1){}
    setForm(null);
    setFilledForm(null);
    iWebStack=null;
    System.gc();

    return vResponse;
  }

  /**
   * Drops every reference the runtime holds. After this call almost every method fails with a
   * NullPointerException, so it must be the last one used on the instance.
   */
  public void freeAllObject(){
    try {
      iAllImgInfo = null;
      iAs400LangCode = null;
      iCom = null;
      iDecimalSeparator = null;
      iDeleteEnabled = false;
      iExtraMessage = null;
      iFilledForm = null;
      iFilledFormList = null;
      iForm = null;
      iPathFormPages = null;
      iFunInput = null;
      iInitMessage = null;
      iKCfgNewKey1 = null;
      iKCfgNewKey2 = null;
      iKCfgNewKey3 = null;
      iKQstFiltro = null;
      iKQstNew = null;
      iLanguage = null;
      iLastQueryString = null;
      iLinkPdf = null;
      iLocale = null;
      iNumberFormatter = null;
      iPaginaFine = null;
      iPaginaTop = null;
      iRuntimeKey = null;
      iRuleExecInfoVector = null;
      iRules = null;
      iSaveAsEnabled = false;
      iSaveEnabled = false;
      iSecondaryWebStack = null;
      iTPCfgNewKey1 = null;
      iTPCfgNewKey2 = null;
      iTPCfgNewKey3 = null;
      iTPQstFiltro = null;
      iTPQstNew = null;
      iUserInfo = null;
      iWebKey = null;
      iWebStack = null;
      iRuleParser = null;
      System.gc();
    }catch(Exception ex1){
      XmlUtility.out("ERRORE - errore nella distruzione delgi oggetti usati dal runtime");
    }
  }


/**
 * Deletes a configuration identified by the questionnaire and up to three keys. Arguments left
 * null are filled in from the current form, then the filled form, then the saved-configuration
 * info.
 */
public CfWebEngineResponse deleteCfg(String aFunzione,
                        Oggetto aQuest,
                        Oggetto aCfgKey1,
                        Oggetto aCfgKey2,
                        Oggetto aCfgKey3){
    CfWebEngineResponse vResponse = new CfWebEngineResponse();
    Oggetto vQuest=aQuest;
    Oggetto vCfgKey1=aCfgKey1;
    Oggetto vCfgKey2=aCfgKey2;
    Oggetto vCfgKey3=aCfgKey3;
    Oggetto vIDOJ=null;
    try{
      // There may be no filled form; vIDOJ then stays null and is only used when releasing the
      // lock.
      vIDOJ=iFilledForm.getIDOJ();
    }catch(Exception ex){}
    if (vQuest==null) vQuest=this.iForm.getFormOgg();
    // A questionnaire object with no code is rebuilt from the form's type, parameter and code.
    if (vQuest==null || StringUtility.isEmptyString(vQuest.getCodice())){
      vQuest=new Oggetto(this.iForm.getTipo(),this.iForm.getParametro(),
                          this.iForm.getCode(),"");
    }
    try{
        if (vCfgKey1==null) vCfgKey1=this.iFilledForm.getFFormKey1();
        if (vCfgKey2==null) vCfgKey2=this.iFilledForm.getFFormKey2();
        if (vCfgKey3==null) vCfgKey3=this.iFilledForm.getFFormKey3();
    }catch(Exception ex){}
    if (this.iForm!=null && this.iSaveInfoCurrCfg!=null){
        // Saved keys replace a key only when it is missing or has an empty code, so keys the
        // caller supplies always win.
        if (iSaveInfoCurrCfg.existKey("K1") &&
            (vCfgKey1==null || (vCfgKey1!=null &&
                                StringUtility.isEmptyString(vCfgKey1.getCodice())))){
            vCfgKey1=iSaveInfoCurrCfg.getKeyObject("K1");
        }
        if (iSaveInfoCurrCfg.existKey("K2") &&
            (vCfgKey2==null || (vCfgKey2!=null &&
                                StringUtility.isEmptyString(vCfgKey2.getCodice())))){
            vCfgKey2=iSaveInfoCurrCfg.getKeyObject("K2");
        }
        if (iSaveInfoCurrCfg.existKey("K3") &&
            (vCfgKey3==null || (vCfgKey3!=null &&
                                StringUtility.isEmptyString(vCfgKey3.getCodice())))){
            vCfgKey3=iSaveInfoCurrCfg.getKeyObject("K3");
        }
    }
    String vMetodo="REC.DEV";
    // A null reply from the AS400 call is treated as a failed deletion and produces an error-close
    // response.
    Document vRispostaAS=iCom.eliminaConfigurazione(vMetodo,vQuest,
                                                    vCfgKey1,
                                                    vCfgKey2,
                                                    vCfgKey3);
    boolean vIsDeleted=false;
    if (vRispostaAS!=null){
        Element vRoot=vRispostaAS.getRootElement();
        // WebOption is added before the XML is serialized so the client gets the extra options
        // with the result.
        Element vWebOption=vRoot.addElement("WebOption");
        setExtraInfo(vWebOption);
        Element vEsito=(Element)vRoot.selectSingleNode("//Esito");
        Element vMessaggi=(Element)vRoot.element("Messaggi");
        vResponse.setAS400Message(vRoot.asXML());
        if (vEsito!=null){
           // With an Esito element, only Stato OK (any case) counts as deleted; a missing Stato
           // attribute throws here.
           if (vEsito.attributeValue("Stato").equalsIgnoreCase("OK")){
              vIsDeleted=true;
   	   	      if (this.iForm!=null){
   	   	    	  this.iForm.clearResponse();
   	      		  this.iForm.clearKey();
   	      	  }
	          setFilledForm(null);
           }
        }else{
          // With no Esito and no Messaggi the reply is taken as success, and OK elements are added
          // so the client sees a normal result.
          if (vMessaggi==null){
              //Risposta Buona comunque
              vIsDeleted=true;
              vMessaggi=
                  vRoot.addElement("Messaggi").addElement("Messaggio").addAttribute("Stato","OK").addAttribute("Testo","Configurazione eliminata");
              vEsito =vRoot.addElement("Esito").addAttribute("Stato","OK");
              if (this.iForm!=null){
                this.iForm.clearResponse();
                this.iForm.clearKey();
              }
              setFilledForm(null);
              vResponse.setAS400Message(vRoot.asXML());
          }
        }
    }else{
        vResponse.setErrorClose(LangManager.getMsgDef("MSG.0528","Attenzione: impossibile eliminare!"),
                                iLanguage);
    }
    // The lock is released only after a successful deletion, so a failed attempt keeps the
    // configuration locked.
    if (vIsDeleted) {
      freeCfgLock(vQuest,vCfgKey1,vCfgKey2,vCfgKey3,vIDOJ);
    }
    return vResponse;
}


/**
 * Same flow as deleteCfg, but the configuration is identified by its object id instead of three
 * keys, and that id is what the lock is released by.
 */
public CfWebEngineResponse elimina(String aFunzione,Oggetto aQuest,Oggetto aIDOjCfg){
    CfWebEngineResponse vResponse = new CfWebEngineResponse();
    Oggetto vQuest=aQuest;
    if (vQuest==null) vQuest=this.iForm.getFormOgg();
    if (vQuest==null || StringUtility.isEmptyString(vQuest.getCodice())){
      vQuest=new Oggetto(this.iForm.getTipo(),this.iForm.getParametro(),
                          this.iForm.getCode(),"");
    }
    String vMetodo="REC.DEV";
    Document vRispostaAS=iCom.eliminaConfigurazione(aFunzione,vMetodo,vQuest,aIDOjCfg);
    boolean vIsDeleted=false;
    if (vRispostaAS!=null){
        Element vRoot=vRispostaAS.getRootElement();
        Element vWebOption=vRoot.addElement("WebOption");
        setExtraInfo(vWebOption);
        Element vEsito=(Element)vRoot.selectSingleNode("//Esito");
        Element vMessaggi=(Element)vRoot.element("Messaggi");
        vResponse.setAS400Message(vRoot.asXML());
        if (vEsito!=null){
           if (vEsito.attributeValue("Stato").equalsIgnoreCase("OK")){
              vIsDeleted=true;
   	   	      if (this.iForm!=null){
   	   	    	  this.iForm.clearResponse();
   	      		  this.iForm.clearKey();
   	      	  }
	          setFilledForm(null);
           }
        }else{
          if (vMessaggi==null){
              //Risposta Buona comunque
              vIsDeleted=true;
              vMessaggi=
                  vRoot.addElement("Messaggi").addElement("Messaggio").addAttribute("Stato","OK").addAttribute("Testo","Configurazione eliminata");
              vEsito =vRoot.addElement("Esito").addAttribute("Stato","OK");
              if (this.iForm!=null){
                this.iForm.clearResponse();
                this.iForm.clearKey();
              }
              setFilledForm(null);
              vResponse.setAS400Message(vRoot.asXML());
          }
        }
    }else{
        vResponse.setErrorClose(LangManager.getMsgDef("MSG.0528","Attenzione: impossibile eliminare!"),
                                iLanguage);
    }
    if (vIsDeleted) {
        freeCfgLock(vQuest,null,null,null,aIDOjCfg);
    }
    return vResponse;
}


  /**
   * Gives every answered response with no Img attribute an image path for the current web key and
   * language. Answers that already have an image are left alone.
   */
  private void updateResponsesImages(Element aSection){
    //tutte le domande con risposte;
    List vDomSenzaImg=null;
    if (aSection==null)
        vDomSenzaImg=getXmlForm().selectNodes("//Oggetto[Risposte/Risposta/@Ris!='']");
    else
        vDomSenzaImg=
              aSection.selectNodes("//Oggetto[Risposte/Risposta/@Ris!='']");
    for (int i=0;i<vDomSenzaImg.size();i++){
        Element vDom=(Element)vDomSenzaImg.get(i);
        Element vRespListElem=vDom.element("Risposte");
        if (vRespListElem==null) continue;
        List vListaRisposte=vRespListElem.elements("Risposta");
        for (int j=0;j<vListaRisposte.size();j++){
          Element vRisposta=(Element)vListaRisposte.get(j);
          if (StringUtility.isEmptyString(vRisposta.attributeValue("Img"))){
            String vPathImg=XmlUtility.getResponseImage(vDom,
                                                        vRisposta.attributeValue("Ris"),
                                                        iWebKey,
                                                        iLanguage);
            if (XmlUtility.isLogRuntimeEnabled())
              XmlUtility.out("Riepilogo : aggiornamento domande senza immagine:"+vPathImg);
            vRisposta.addAttribute("Img",vPathImg);
          }
        }
    }
  }




//getter and setter methods

public void setEndState(boolean aState){
  iEndState=aState;
}


public boolean isEndState(){
  return iEndState;
}

public CfWebFilledForm getActualFilledForm(){
  return iFilledForm;
}

public CfWebComunication getComObj(){
  return iCom;
}


    protected void setForm(CfWebForm aForm){
      iForm=aForm;
    }


    protected void setFilledForm(CfWebFilledForm aFilledForm){
      iFilledForm=aFilledForm;
    }

    protected CfWebForm getForm(){
      return iForm;
    }

    protected CfWebFilledForm getFilledForm(){
      return iFilledForm;
    }

public void setDirectStart(boolean vStartUpType){
  this.iDirectStart=vStartUpType;
}

public boolean getDirectStart(){
  return this.iDirectStart;
}

   /**
    * Runs the form-level PRE rules, compiled (kind 1, phase 1) or interpreted. Any exception is
    * swallowed, so a failing rule never stops the page flow.
    */
   protected void executeFormPreRule() {
   	 if (!iIsRulesRunning) return;
     try{
        if (isCompiledRules()){
            execCompiledRule(1,
                             1,
                             iForm.getFormRootElement());
        }else{
            CfWebRule vWebRule=iRules.getPreRule(iForm.getFormRootElement());
            if (vWebRule!=null)
                execRules(null,vWebRule,"RUL_PRE",
                          "Q");
        }
     }catch(Exception ex){
     }
   }


 public void execRules(Element aObject,CfWebRule aRules,
                        String aPreOrPos,String aTipoOggQst){
	 if (aRules!=null){
	 	 // Execution time is measured in nanoseconds and logged with the rule rows joined by ';'.
	 	 // An empty parser error is logged as OK.
	 	 long t0=System.nanoTime();
         this.addExecInfo(iRuleParser.executeRulesNew(this,aObject,aRules,aPreOrPos,aTipoOggQst));
         String vElementName=(aObject==null)?"FORM":aObject.attributeValue("Codice");
   		 String vErrorMessage=iRuleParser.getErrorMessage();
	   	 if (vErrorMessage==null || vErrorMessage.trim().length()==0) vErrorMessage="OK";
	   	LogManager.logRuleGlob(System.nanoTime()-t0,vElementName,aPreOrPos,aTipoOggQst,
	   						vErrorMessage,aRules.getAllRows(";"));
	 }
 }

  /**
   * Passes the XML form to the static setForm method of the form class.
   */
 protected void setElementFormInFormClass(){
    try{
      // Looks up a public setForm method taking the XML form's exact runtime class and calls it
      // with the class as target, which works for a static method. Reflection errors are ignored.
      Class[] vClassParamList=new Class[1];
      vClassParamList[0]=getXmlForm().getClass();
      Method vM=iFormClass.getMethod("setForm",vClassParamList);
      Object[] vParamList=new Object[1];
      vParamList[0]=getXmlForm();
      vM.invoke(iFormClass,vParamList);
    }catch(Exception ex){

    }
  }

  /**
   * Method to set the debug mode of the rule parser.**/
  public void setDebugMode(boolean aIsDebugMode){
    if (iRuleParser!=null)
       iRuleParser.setDebugRule(aIsDebugMode);
  }
  
  public boolean isDebugRuleModeEnabled(){
    return iRuleParser!=null && iRuleParser.isDebugRule();
  }
  
  /**
   * Run the POST rules of the form.
   */
  protected void executeFormPostRule(){
    if (!iIsRulesRunning) return;
     try {
        if (isCompiledRules()){
            execCompiledRule(1,
                             2,
                             iForm.getFormRootElement());
        }else{
            CfWebRule vWebRule=iRules.getPosRule(iForm.getFormRootElement());
            if (vWebRule!=null)
                execRules(null,vWebRule,"RUL_POS",
                         "Q");
        }
      } catch (Exception ex) {

      }
  }

  public boolean isRulesRunning(){
	  return iIsRulesRunning;
  }

   /**
    * Runs the PRE rules of each direct child question of the section, in document order. It does
    * nothing when rules are off or the section is null.
    */
   private void execAllQstPreRules(Element aSection){
   	  if (iIsRulesRunning){
	   	if (aSection!=null){
	   	 List vDomList=aSection.elements("Oggetto");
	   	 for (int i=0;i<vDomList.size();i++){
	   	    	Element vDomanda=(Element)vDomList.get(i);
	   	 	    execQstPreRules(vDomanda);
	   	    }	
	   	}
	  }
  }

}
