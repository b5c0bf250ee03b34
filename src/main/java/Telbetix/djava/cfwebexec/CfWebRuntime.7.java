package Telbetix.djava.cfwebexec;

import Telbetix.djava.cfweb.CfWebComunication;
import Telbetix.djava.cfweb.CfWebFilledForm;
import Telbetix.djava.cfweb.CfWebForm;
import Telbetix.djava.cfweb.CfWebRule;
import Telbetix.djava.cfweb.CfWebRules;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uicommand.UISaveInfo;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeww.IncFilter.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import org.codehaus.janino.SimpleCompiler;
import org.dom4j.Document;
import org.dom4j.Element;

public class CfWebRuntime 
{	
	
	//Solo per debugging: se true logga molte info relative al looc up.
  public static boolean DEBUG_LOOC_UP = LogManager.isDebugMode(); 
  
  /**
   * Percorso della classe java delle regole del configuratore corrente
   */
  String iPathRulesClass = null;

  
  /**
   * Package della classe delle regole
   */
  String iPackageRulesClass = null;

  /**
   * definizione del configuratore
   */
  protected CfWebForm iForm = null;

  /**
   * configurazione valorizzata
   */
  protected CfWebFilledForm iFilledForm = null;

  /**
   * Interfaccia Web - As/400 
   */
  protected CfWebComunication iCom = null;
  
  /**
   * Informazioni sui gruppi di stati delle immagini 
   */
  protected String[] iAllImgInfo = null;
  
  /**
   * Userinfo restituito dalla login
   */
  protected UserInfo iUserInfo = null;
  
  /**
   * Costante con la variabile d'ambiente rel. al sito Europa/Extra Europa
   */
  private static final String WEBUP1_SITE_ENVIRONMENT = null;
  
  /**
   * Separatore dei decimali utilizzato
   */
  protected String iDecimalSeparator = ".";
  
  /**
   * E' abilitato il bottone per la cancellazione
   */
  protected boolean iDeleteEnabled = false;
  
  /**
   * E' abilitato il bottone per il salvataggio
   */
  protected boolean iSaveEnabled = false;
  
  /**
   * E' abilitato il bottone per il salvataggio con nome
   */
  protected boolean iSaveAsEnabled = false;
  
  /**
   * Se true le regole sono cercate come metodi della classe compilata,
   * altrimenti sono cercate nell'elenco delle regole.
   */  
  private boolean iCompileRule = false;
  
  
  /**
   * Rappresenta un elenco di regole come presentate al web
   */
  CfWebRules iRules = null;
  
  /**
   * Contiene il Messaggio che viene visualizzato dopo l'esecuzione
   * delle regole di inizializzazione.
   */
  protected String iInitMessage = null;
  
  /**
   * Vettore contenente l'elenco delle regole eseguite, delle keys 
   */
  RuleExecInfoVector iRuleExecInfoVector = new RuleExecInfoVector(0,1);
  
  /**
   * Informazioni di salvataggio della configurazione corrente
   */
  private UISaveInfo iSaveInfoCurrCfg = null;
  
  /**
   * Classe delle regole della form
   */
  public Class iFormClass = null;
  
  /**
   * Modalita' di ricostruzione delle regole (se != null)
   * NEVER = non ricostruire mai
   * ALLTIMES = ricostruire ad ogni accesso
   * diversamente, ricostruire se sono passate piu' di 24 H
   */
  private String iRebuildMode = null;

  
  /**
   * Compilatore indipendente di classe java
   */   
   private SimpleCompiler iSimpleCompiler;
   


/**
   * Ritorna il tipo di sito di utilizzo in formato interno
   * @return Sito di utilizzo in formato codice interno
   */
  public String getEISiteEnvironment()
  {
    return WEBUP1_SITE_ENVIRONMENT;
  }
  
  /**
   * @return Returns the decimalSeparator.
   */
  public String getEIDecimalSeparator()
  {
    return iDecimalSeparator;
  }
  
  /**
   * @return Returns the allImgInfo.
   */
  public String[] getEIAllImgInfo()
  {
  	return iAllImgInfo;
  }  
  
  
  
  /**
   * @return Returns the userInfo.
   */
  public UserInfo getUserInfo()
  {
  	return iUserInfo;
  }

  /**
   * Recupera il codice utente dall'UserInfo o, in sua assenza,
   * dalla transazione della sessione corrente.
   * @return codice utente, mai null
   */
  public String getUserCode()
  {
    // Without UserInfo the user comes from the current session transaction; a null result becomes
    // an empty string.
    String vUserCode = "";
    if ( iUserInfo != null ) 
    {
      vUserCode = iUserInfo.getUtente();
    }
    else
    {
    	vUserCode = SessionManager.getInstance().getTransaction().getUser();
    }
    
    if ( vUserCode == null ) vUserCode = "";
    return vUserCode;
  }
  
  /**
   * Recupera l'utente dall'UserInfo
   * @return utente, mai null
   */
  public String getUserDec()
  {
    String vUserDec = "";
    // Unlike getUserCode there is no session fallback: without UserInfo this returns an empty
    // string.
    if ( iUserInfo != null ) vUserDec = iUserInfo.getUtente();
    if ( vUserDec == null ) vUserDec = "";
    return vUserDec;
  }    
  
  
  
  
  
  
  /**
   * Liberazione della configurazione
   *   
   */
  public void freeCfgLockAfterNewTableElement()
  {
  	freeCfgLock(true);
  }  
  
  /**
   * Liberazione della configurazione
   *   
   */
  public void freeCfgLockAfterNewTableElement(Oggetto aKey)
  {
  	if ( XmlUtility.isLogRuntimeEnabled() )
    {                  
      LogManager.log(UILoocUpRuntime.LOG_CODE, "CfWebRuntime.freeCfgLockAfterNewTableElement: " + aKey);
    }    	
  	// The empty string as the last argument means the unlock is done only by aKey.
  	iCom.liberaCfg(iForm.getFormOgg(), aKey, null, null, "");
  }
  
  /**
   * Liberazione della configurazione
   *   
   */
  public void freeCfgLock()
  {
  	freeCfgLock(false);
  }
  
  /**
   * Liberazione della configurazione
   *   
   */
  private void freeCfgLock(boolean aForceFree)
  {
  	// Without forcing, no unlock is sent unless Save or Delete is enabled, since otherwise the
  	// configuration was presumably never locked for editing.
  	if (!aForceFree){
  		if (!isBtnSaveEnabled() && !isBtnDeleteEnabled())
  			return;
  	}
  	Oggetto vKey1 = null;
  	Oggetto vKey2 = null;
  	Oggetto vKey3 = null;
  	//memorizzo l'IDOJ (se presente) per poter consentire lo sblocco.
  	Oggetto vIDOj = null;
  	
  	if (getFilledForm() != null)
   	{
  		vIDOj = getFilledForm().getIDOJ();
   	}
   	// Keys come from the filled form only when there is neither save info nor an IDOJ code; this
   	// branch requires getFilledForm() to be non-null.
   	if ((iSaveInfoCurrCfg == null) && ((vIDOj == null) || (StringUtility.isEmpty(vIDOj.getCodice()))))
    {
    	vKey1 = getFilledForm().getFFormKey1();
    	vKey2 = getFilledForm().getFFormKey2();
    	vKey3 = getFilledForm().getFFormKey3();
    }
    else
    {
    	if (iSaveInfoCurrCfg.existKey("K1"))
    	{
    		vKey1 = iSaveInfoCurrCfg.getKeyObject("K1"); 
    	}
    	if (iSaveInfoCurrCfg.existKey("K2"))
    	{
    		vKey2 = iSaveInfoCurrCfg.getKeyObject("K2");
    	}
    	if (iSaveInfoCurrCfg.existKey("K3"))
    	{
    		vKey3 = iSaveInfoCurrCfg.getKeyObject("K3");
    	}
    	if (((vKey1 != null) && (StringUtility.isNotEmpty(vKey1.getCodice())))
        	||
        	((vKey2 != null) && (StringUtility.isNotEmpty(vKey2.getCodice())))
        	||
        	((vKey3 != null) && (StringUtility.isNotEmpty(vKey3.getCodice())))  )
    	{
    		//Solo se una delle keys e' impostata, passo a null l'IDOJ perche' potrebbe 
    		//riferirsi alla ex cfg iniziale.
    		vIDOj = null;
    	}
    	
    }
  	
  freeCfgLock(vKey1, vKey2, vKey3, vIDOj);  	
  }
  
  /**
   * Liberazione della configurazione
   *   
   */
  private Document freeCfgLock(Oggetto aKey1, Oggetto aKey2, Oggetto aKey3, Oggetto aIDOj)
  { 	
  	return freeCfgLock(iForm.getFormOgg(), aKey1, aKey2, aKey3, aIDOj);
  }
  /**
   * Liberazione della configurazione
   * 
   * Se e' presente l'IDOJ la liberazione avviene per IDOJ,
   * altrimenti per chiavi.
   * 
   */
  private Document freeCfgLock(Oggetto aForm, Oggetto aKey1, Oggetto aKey2, Oggetto aKey3, Oggetto aIDOj)
  {
  	String vXMLRisp = null;
  	Document vResponse = null;
  	
  	// A non-null IDOJ takes precedence: the keys are then ignored and the unlock is done by IDOJ
  	// alone.
  	if (aIDOj != null)
  	{
  		vResponse = iCom.liberaCfg(aForm, null, null, null, aIDOj);
  		
  		if ( XmlUtility.isLogRuntimeEnabled() )
      {                  
        LogManager.log(UILoocUpRuntime.LOG_CODE, "CfWebRuntime.freeCfgLock IDOJ=" + aIDOj + " risposta AS400=" + vResponse.asXML());
      }  
    }
    else
    {  	
  		// vXMLRisp is always null in this method.
  		vResponse = iCom.liberaCfg(aForm, aKey1, aKey2, aKey3, vXMLRisp);
  		//log dei parametri della richiesta
    		if ( XmlUtility.isLogRuntimeEnabled())
    		{
    			LogManager.log(UILoocUpRuntime.LOG_CODE, "CfWebRuntime.freeCfgLock key1= " + ((aKey1 != null) ? aKey1 : "NULL ") + "key2= " + ((aKey2 != null) ? aKey2 : "NULL ") + "key3= " + ((aKey3 != null) ? aKey3 : "NULL ")
   					           + " risposta AS400=" + vResponse.asXML());
    		}    	
    }
  	return vResponse;
  }
  
  /**
  * Liberazione della configurazione
  */
	public CfWebEngineResponse freeCfgLockAfterSintesi(Oggetto aForm, Oggetto aCfgKey1,Oggetto aCfgKey2, Oggetto aCfgKey3)
	{
		// Only when Save is enabled is the REC.SBL response built and the unlock sent; the return
		// value is always null.
		if ( isBtnSaveEnabled() ) {
			String vXMLRisp = UIG30Utility.getXmlResponsesForUnlockCfg("REC.SBL", aForm, aCfgKey1, aCfgKey2, aCfgKey3);
			iCom.liberaCfg(aForm, aCfgKey1, aCfgKey2, aCfgKey3, vXMLRisp);
		}
		return null;
	}	
	
	/**
   * Dice se il bottone di "Salva con nome" e' abilitato
   * @return
   */
  public boolean isBtnSaveAsEnabled()
  {
    return iSaveAsEnabled;
  }
  
  /**
   * Dice se il bottone di "Salva" e' abilitato
   * @return
   */
  public boolean isBtnSaveEnabled()
  {
    return iSaveEnabled;
  }
  
  /**
   * Dice se il bottone di cancellazione e' abilitato
   * @return
   */
  public boolean isBtnDeleteEnabled()
  {
    return iDeleteEnabled;
  }
  
  /**
   * Restituisce la regola relativa all'oggetto selezionato
   * @param aOggType
   * @param aRuleType indica il tipo di regola da cercare
   * @param aOgg oggetto di cui si cerca la regola
   * @return la regola, null se non trovata
   */
  public CfWebRule getRule(int aOggType, int aRuleType, Element aOgg)
  {
    // Any failure, for example iRules still null, is reported as "rule not found".
    try
    {
      return iRules.getRule(aOgg, aRuleType);
    }
    catch (Exception ex1)
    {
      return null;
    }
  }
  
  /**
   * Verifica se esiste la regola relativa all'oggetto selezionato
   * @param aOggType
   * @param aRuleType indica il tipo di regola da cercare
   * VERO se la regola:
   * - con regole compilate, esiste come metodo della classe delle regole
   * - con regole non compilate, e' presente nell'elenco delle regole 
   * @param aOgg oggetto di cui si cerca la regola
   * @return
   */
  public boolean existRule(int aOggType, int aRuleType, Element aOgg)
  {
  	
  	boolean vExistRule = false;
  	// With compiled rules a rule exists if the class has a public no-argument method with the
  	// generated name; getMethod throws rather than returning null when it is missing.
  	if(isCompiledRules())
  	{
  		//ricerca del metodo all'interno della classe delle regole	
  		String vRuleName = getRuleName(aOggType, aRuleType, aOgg);
  		Class[] vParamType = new Class[0];
  		
  		try
  		{
  			if(iFormClass.getMethod(vRuleName,vParamType)!=null)
  			{
  				vExistRule = true;  				
  			}	
  		}
  		catch(Exception e)
  		{
  			vExistRule = false;
  		}
  	}
  	else	
  	{
    // The arguments are fixed at 3 and 2, so aOggType and aRuleType are not used on this path.
    if (getRule(3, 2, aOgg)!=null)
    {
      vExistRule = true;
    }
  	}
    
   return vExistRule;
  }

  
  /**
	 * Dice se le regole sono compilate o no
	 * 
	 * @return TRUE se le regole sono compilate
	 */
	 private boolean isCompiledRules()
	 {
	  	return iCompileRule;	  	
	 }	  
  
  /**
   * Restituisce un enumeration con la lista completa di tutte le regole
   * @return
   */
  public Enumeration getAllRules()
  {
    try
    {
      return iRules.getAllRules();
    }
    catch (Exception ex1)
    {
      return null;
    }
  }
  
  /**
   * @return Returns the initMessage.
   */
  public String getInitMessage()
  {
	return iInitMessage;
  }
  
  /**
   * Restituisce un clone delle chiavi della filledform
   * @return
   */
  public CfWebFilledForm getFFormForUnlock()
  {
  	// Only a clone of the keys is returned, so unlocking does not alter the current filled form.
  	CfWebFilledForm vFForm = iFilledForm.cloneKeys();
  	return vFForm;
  }
  
  /**
   * Aggiunge il vettore passato a quello del motore
   * @param RuleExecInfoVector da aggiungere
   */
	public void addExecInfo(RuleExecInfoVector aRuleInfoVector)
	{
		if (aRuleInfoVector != null)
		{
			// WEBUP1_SITE_ENVIRONMENT is a constant null, so this branch always runs.
			if (WEBUP1_SITE_ENVIRONMENT == null)
			{
				// An empty history takes the passed vector itself, not a copy, so later additions
				// are shared with the caller's object.
				if (iRuleExecInfoVector.isEmpty())
				{
					iRuleExecInfoVector = aRuleInfoVector;
				}
				else
				{
					for (int i = 0; i < aRuleInfoVector.size(); i++)
					{
						iRuleExecInfoVector.addElement(aRuleInfoVector.getInfoAt(i));
					}
				}			
			}				
		}
	}  
  
  /**
   * restituisce il vettore contenente lo stack di esecuzione delle regole, e delle keys
   * @return vettore degli HistInfo
   */
  public RuleExecInfoVector getExecInfoVector()
  {
    return iRuleExecInfoVector;
    
  }
  
  /**
   * Cancella la storia di tutte le regole eseguite
   *
   */
  public void clearHistory()
  {
    iRuleExecInfoVector = new RuleExecInfoVector(0,1);    
  }
  
  /**
   * Restituisce la tipologia della security/configuratore
   * @return
   */
  public String getFormTipo()
  {
    try
    {
      return iForm.getTipo();
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  /**
   * Restituisce il parametro  della security/configuratore
   * @return
   */
  public String getFormParametro()
  {
    try
    {
      return iForm.getParametro();
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  /**
   * Restituisce il codice security/configuratore
   * @return
   */
  public String getFormCodice()
  {
    try
    {
      return iForm.getCode();
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  public boolean isAddAuxSection()
  {
    return iForm.isAuxSectionDefined();
  }
  
  public void setButtonsStatus()
  {
  	/* Con due pulsantiere si elimina la prima; altrimenti,
  	 * per una configurazione esistente, si usa quella della filledform.
  	 * */
  	List vBtnList = getXmlForm().elements("Buttons");
  	Element vButtons = null;
  	// With exactly two Buttons elements the first one is removed and the second stays in force.
  	if (vBtnList.size() == 2)
  	{
  		vButtons = (Element)vBtnList.get(0);
  		vButtons.detach();
  	}
  	else
  	{
	  	vButtons = (Element)getXmlForm().element("Buttons");
  	  // For an existing configuration the filled form's Buttons replace the form's; a copy is
  	  // added so the filled form's XML is not altered.
  	  if (iFilledForm != null && !iFilledForm.isNewConfig())
  	  {
  	  	Element vFFButtons = null;
  	  	try
  	  	{
  	  		vFFButtons = (Element)iFilledForm.getXML().element("Buttons");
  	  	}
  	  	catch(Exception ex)
  	  	{
  	  		vFFButtons = null;
  	  	}
  	  	if (vButtons != null && vFFButtons != null)
  	  		getXmlForm().remove(vButtons);
  	  	if (vFFButtons != null)
  	  		getXmlForm().add(vFFButtons.createCopy());
  	  	
  	  }
  	}
	  	
  	// The button flags are always recomputed after the XML changes.
  	updateButtonStatus();
  }
  
  public void updateButtonStatus()
  {
  	// All flags are reset first, so a button that is missing counts as disabled; only Status "1"
  	// enables it.
  	iSaveAsEnabled = false;
  	iSaveEnabled = false;
  	iDeleteEnabled = false;
  	
  	Element vFormRoot = getXmlForm();
  	String vXPath = "Buttons/Button[@Name='Salva con nome']";	
  	Element vBtn = (Element) vFormRoot.selectSingleNode(vXPath);
  	if (vBtn != null)
  		iSaveAsEnabled = StringUtility.equals(vBtn.attributeValue("Status",""),"1");
  	
  	vXPath = "Buttons/Button[@Name='Salva']";	
  	vBtn = (Element) vFormRoot.selectSingleNode(vXPath);
  	if (vBtn != null)
  	  iSaveEnabled = StringUtility.equals(vBtn.attributeValue("Status",""),"1");
  	
  	vXPath = "Buttons/Button[@Name='Cancella']";	
  	vBtn = (Element) vFormRoot.selectSingleNode(vXPath);
  	if (vBtn != null)
  	  iDeleteEnabled = StringUtility.equals(vBtn.attributeValue("Status",""),"1");
  }
  
  /**
   * Genera il sorgente della classe contenente le regole 
   * del Configuratore richiesto.
   * 
   * @return sorgente java della classe delle regole
   */
  private String buildRules(ArrayList aErrorList, boolean aWithSyntaxCheck)  
  {
    StringBuffer vJavaRules = new StringBuffer();
    
    vJavaRules.append("package ");
    vJavaRules.append(iPackageRulesClass);
    vJavaRules.append(";\n\n");
    
    vJavaRules.append("import org.dom4j.*;\n");
    vJavaRules.append("import org.dom4j.tree.*;\n");
    vJavaRules.append("import java.util.*;\n");
    vJavaRules.append("import Telbetix.djava.cfweb.*;\n");
    vJavaRules.append("import Telbetix.djava.cfwebexec.*;\n");
    vJavaRules.append("import Telbetix.djava.utility.*;\n");
    
    // The class extends RuleFunction and imports these packages, so rule bodies may use their
    // types without qualifying them.
    vJavaRules.append("\npublic class "+getFormClassName());
    vJavaRules.append(" extends RuleFunction");
    
    vJavaRules.append("\n{\n\n");
    
    Element vForm = getXmlForm();
    //Regole della form
    translateRules(vJavaRules,1,1,vForm, aErrorList, aWithSyntaxCheck);
    
    //Regole delle sezioni e delle relative domande
    List vSecList = getSections();
    // Order of generated methods: form rule type 1, then per section type 1, its questions,
    // section type 2, and finally form type 2.
    for (int i = 0; i< vSecList.size(); i++)
    {
      Element vSec = (Element) vSecList.get(i);
      translateRules(vJavaRules,2,1,vSec, aErrorList, aWithSyntaxCheck);
      List vQstList = vSec.elements("Oggetto");
      for (int j = 0; j < vQstList.size(); j++)
      {
        Element vQst = (Element) vQstList.get(j);
        //Gestione "CFG multipli": le regole sono sulle sotto-domande
        if("CFD_CFG".equals(vQst.attributeValue("Parametro")))
        {
        	List vSubQstList = vQst.elements("Oggetto");
        	for (int k = 0; k < vSubQstList.size(); k++)
          {        	  
        		Element vSubQst = (Element) vSubQstList.get(k);
        		translateRules(vJavaRules,4,1,vSubQst, aErrorList, aWithSyntaxCheck);
            translateRules(vJavaRules,4,2,vSubQst, aErrorList, aWithSyntaxCheck);
          }
        }
        else
        {
          translateRules(vJavaRules,3,1,vQst, aErrorList, aWithSyntaxCheck);
          translateRules(vJavaRules,3,2,vQst, aErrorList, aWithSyntaxCheck);
        }
        
      }
      translateRules(vJavaRules,2,2,vSec, aErrorList, aWithSyntaxCheck);
    }
    
    translateRules(vJavaRules,1,2,vForm, aErrorList, aWithSyntaxCheck);

    vJavaRules.append("\n}");
    
    return vJavaRules.toString();
  }
  

  /**
   * Costruisce e compila la classe delle regole
   * @return lista con la descrizione degli errori di generazione 
   */
  public ArrayList buildRuleClass() throws CfWebRuntimeException
	{
  	// The old class is cleared first: if generation or compilation fails, iFormClass stays null
  	// and loadRuleClass will try again.
  	iFormClass = null;
  	// Removes any previous .txt, .java and .class so stale sources are never compiled.
  	this.deleteWorkFiles(false);
  	
  	File vFile = null;
  	ArrayList vErrorList = new ArrayList();
  	
  	try
    {
  		File vDirFile = new File(iPathRulesClass);
      vDirFile.mkdirs();
      
      vFile = new File(iPathRulesClass+SystemUtils.FILE_SEPARATOR+getFormClassName()+".java");
      if (vFile.exists())
      {
        vFile.delete();
      }
      
      // The creation time is stored beside the source so loadRuleClass can expire it after 24
      // hours.
      long vCurrTimeInMillis = Calendar.getInstance().getTimeInMillis();
      //crea un file con lo stesso nome del .java ma con estensione txt.
	    //in tale file memorizza la data di creazione delle regole.
      
      File vCreationTime = new File(iPathRulesClass+SystemUtils.FILE_SEPARATOR+getFormClassName()+".txt");
      FileUtility.write(Double.toString(vCurrTimeInMillis) , vCreationTime);
      
      //il sorgente generato puo' contenere errori, raccolti in vErrorList
      String vRulesAsString = buildRules(vErrorList, true);
      FileUtility.write(vRulesAsString, vFile);
    }
    catch (Exception exc)
    {
      XmlUtility.error(exc);      
      throw new CfWebRuntimeException(exc.getCause(), exc.getMessage());
    }
  	
  	// vErrorList is created locally and is never null; only an empty list leads to compilation.
  	if ( (vErrorList == null) || (vErrorList.isEmpty()))
  	{
  		//compilazione regole
  		boolean vCompileOK = false;
  		Exception vExc = null;
  		try
  		{
  			if (DEBUG_LOOC_UP)
    		{
    			LogManager.log(UILoocUpRuntime.LOG_CODE, "path file da compilare=" + vFile.getCanonicalPath());
    		}
  			iSimpleCompiler = new SimpleCompiler(vFile.getCanonicalPath());
  			if (DEBUG_LOOC_UP)
    		{
  				XmlUtility.error("compilato motore configuratore in metodo buildRuleClass");
    		}
  			vCompileOK = true;
  		}
  		catch(Exception exc)
  		{
  			vExc = exc;
  			XmlUtility.error(exc);
  		}
  		
  		if(!vCompileOK)
  		{
  			// A failed compile keeps the source as a timestamped copy for diagnosis, and the
  			// exception carries the compiler's message.
  			this.deleteWorkFiles();
  			throw new CfWebRuntimeException(vExc.getCause(), vExc.getMessage());
  		}
  		else
  		{
  			try
  			{
  				String vClassName = iPackageRulesClass+"."+getFormClassName();
  		  	// The class must be loaded through the compiler's own class loader, because the
  		  	// compiled class exists only there.
  		  	iFormClass = iSimpleCompiler.getClassLoader().loadClass(vClassName);
  			}
  			catch(Exception exc)
  			{
  				throw new CfWebRuntimeException(exc.getCause(), "Impossibile caricare le regole: " + exc.getMessage());
  			}
  		}
  	}
  	else
  	{
  		this.deleteWorkFiles();
  	}
  	
  	return vErrorList;
	}	  
  
  
  
  /**
   * Cancella i files di lavoro.
   * Se richiesto, lascia il sorgente java.
   */
  private void deleteWorkFiles(boolean aPreserveJavaFiles)
  {
		// Each delete is attempted separately, so a failure on one file does not prevent deleting
		// the others.
		String vBaseFileName = iPathRulesClass+SystemUtils.FILE_SEPARATOR+getFormClassName();
		
		File vFile = null;
		try
		{					
			vFile = new File(vBaseFileName+".txt");
			vFile.delete();
  	}
		catch(Exception exc)
		{
		}	
		
		if (!aPreserveJavaFiles)
		{
			try
			{					
				vFile = new File(vBaseFileName+".java");
				vFile.delete();
		  }
			catch(Exception exc)
			{
			}			
		}
  	
		try
		{					
			vFile = new File(vBaseFileName+".class");
			vFile.delete();
	  }
		catch(Exception exc)
		{
		}  	
  }
  
  /**
   * Cancella i files di lavoro.
   * Il sorgente java viene rinominato in una copia con data/ora.
   */
  private void deleteWorkFiles()
  {
		String vBaseFileName = iPathRulesClass+SystemUtils.FILE_SEPARATOR+getFormClassName();
		
		File vFile = null;
		try
		{					
			vFile = new File(vBaseFileName+".txt");
			vFile.delete();
	  }
		catch(Exception exc)
		{
		}	
		
		try
		{					
			vFile = new File(vBaseFileName+".java");
			String vTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
			//la copia viene creata nella stessa cartella del sorgente
			File vDest = new File(iPathRulesClass+SystemUtils.FILE_SEPARATOR+"Copy_of_"+getFormClassName()+"_"+vTime+".java");
			vFile.renameTo(vDest);
  	}
		catch(Exception exc)
		{
		}  	
  	
		try
		{					
			vFile = new File(vBaseFileName+".class");
			vFile.delete();
	  }
		catch(Exception exc)
		{
		}
	}
  
  
  
  /**
   * Carica la classe delle regole.
   * 
   * Il sorgente viene rigenerato in base alla modalita' di ricostruzione
   * regole impostata (NEVER, ALLTIMES, o scadenza dopo 24 ore).
   */
  public ArrayList loadRuleClass() throws CfWebRuntimeException
  {	
  	ArrayList vErrorList = new ArrayList();
  	boolean vRebuildAllTimes = "ALLTIMES".equals(iRebuildMode);
  	
  	// ALLTIMES discards the loaded class so that the block below runs on every call, but the .java
  	// file is regenerated only if it is missing.
  	if (vRebuildAllTimes) 
  	{  		
			iFormClass = null;//forza la ricostruzione
  	}
  	
  	if (iFormClass == null)
  	{  		
  		File vJavaFile = new File(iPathRulesClass+SystemUtils.FILE_SEPARATOR+getFormClassName()+".java");
  		String vClassName = iPackageRulesClass+"."+getFormClassName();
  		
  		// Only when the rebuild mode is neither ALLTIMES nor NEVER (including null) is the 24-hour
  		// expiry checked; NEVER reuses any existing .java indefinitely.
  		if (!vRebuildAllTimes && !( "NEVER".equals(iRebuildMode) ))
  		{
  			//controllo di scadenza del sorgente all'accesso 
  			try
  			{
  				File vFile = new File(iPathRulesClass+SystemUtils.FILE_SEPARATOR+getFormClassName()+".txt");
  				if (vFile.exists())
  				{
  					String vCreationTime = FileUtility.readFileInVarStd(vFile);
  					//controllo che la creazione delle regole sia stata piu' di 24 ore fa
  					if (Double.parseDouble(vCreationTime) + 24*60*60*1000 < Calendar.getInstance().getTimeInMillis())
  					{
  						//vecchia di almeno 24 ore! ==> da cancellare
  						vFile.delete();
  						vJavaFile.delete();
  					}
  				}
  			}
  			catch(Exception exc) {}
  		}
  		
  		boolean vJavaFileExist = false;
  		try
  		{
  			vJavaFileExist = vJavaFile.exists();
  		}
  		catch(Exception exc) {}
  		
  		// The source is regenerated only when absent, either because it never existed or because
  		// the expiry check just deleted it; the .txt stamp is rewritten before the source so it
  		// reflects this generation.
  		if (!vJavaFileExist)
  		{
	      try
	      {
	      	File vDirFile = new File(iPathRulesClass);
		      vDirFile.mkdirs();
		      
		      long vCurrTimeInMillis = Calendar.getInstance().getTimeInMillis();
		      File vCreationTime = new File(iPathRulesClass+SystemUtils.FILE_SEPARATOR+getFormClassName()+".txt");
		      FileUtility.write(Double.toString(vCurrTimeInMillis),vCreationTime);

		      //il sorgente generato puo' contenere errori, raccolti in vErrorList
		      String vRulesAsString = buildRules(vErrorList, false);
		      FileUtility.write(vRulesAsString, vJavaFile);
	      }
	      catch (Exception exc)
	      {
	        throw new CfWebRuntimeException(exc.getCause(), exc.getMessage());
	      }
  		}
      //compilazione solo regole impostate correttamente
      if ( (vErrorList == null) || (vErrorList.isEmpty()))
      {
	      boolean vCompileOK = false;
	      Exception vExc = null;
	      try
	  		{
	      	if (DEBUG_LOOC_UP)
	    		{
	    			LogManager.log(UILoocUpRuntime.LOG_CODE, "path file da compilare=" + vJavaFile.getCanonicalPath());
	    		}	      	
	  			iSimpleCompiler = new SimpleCompiler(vJavaFile.getCanonicalPath());
	  			if (DEBUG_LOOC_UP)
	    		{
	  				XmlUtility.error("compilato motore configuratore in metodo loadRuleClass");
	    		}
	  			vCompileOK = true;
	  		}
	  		catch(Exception exc)
	  		{
	  			vExc = exc;
	  			XmlUtility.error(exc);
	  		}
	  		if(!vCompileOK)
	  		{
	  			// On a compile failure the .java is kept for inspection, while the .txt stamp is
	  			// removed, so the next load with an expiry mode no longer expires it by age.
	  			this.deleteWorkFiles(true);
	  			throw new CfWebRuntimeException(vExc.getCause(), vExc.getMessage());
	  		}
	      try
	      {
	      	iFormClass = iSimpleCompiler.getClassLoader().loadClass(vClassName);    
	      }
	      catch(Exception ex)
	      {
	      	throw new CfWebRuntimeException(ex.getCause(), "Impossibile caricare le regole: " + ex.getMessage());
	      }
      }    
      //errori di generazione delle regole
	  	else
	  	{
	  		// On generation errors the source is renamed to a timestamped copy, so the next call
	  		// regenerates it from scratch.
	  		this.deleteWorkFiles();
	  	}
  	}
  	
  	return vErrorList;
  }  
}
