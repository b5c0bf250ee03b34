package Telbetix.djava.cfwebexec;

import Telbetix.djava.cfweb.CfWebComunication;
import Telbetix.djava.cfweb.CfWebFilledForm;
import Telbetix.djava.cfweb.CfWebForm;
import Telbetix.djava.cfweb.CfWebSection;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommand.UISaveInfo;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeww.IncFilter.UserInfo;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import org.dom4j.Document;
import org.dom4j.Element;

public class CfWebRuntime {

	public static boolean DEBUG_LOOC_UP = LogManager.isDebugMode();

	protected CfWebForm iForm = null;

	protected CfWebFilledForm iFilledForm = null;

	protected CfWebComunication iCom = null;

	protected String iPathFormPages = null;

	protected UserInfo iUserInfo = null;

	protected String iLanguage = null;

	private static final String WEBUP1_SITE_ENVIRONMENT = null;

	/**
	 *  Rappresenta lo stack della navigazione delle sezioni. Ad ogni pressione del bottone Avanti si esegue
	 *  una push dello stack mentre ad ogni pressione di Indietro si esegue una pop dello stack.
	 */
	protected Stack<CfWebForm>  iWebStack = null;

    /**
     * Stack nel quale si impila la form della sezione corrente quando si torna indietro.
     */
    protected Stack<CfWebForm>  iSecondaryWebStack = null;

	protected boolean iDeleteEnabled = false;

	protected boolean iSaveEnabled = false;

	protected boolean iSaveAsEnabled = false;

	private boolean  iIsRulesRunning = true;

	/**
	 * Indica se la configurazione e' stata salvata con esito positivo.
	 */
	boolean iCfgSaved = false;

	private int iXmlRespTypeOutput = -1;

	private UISaveInfo iSaveInfoCurrCfg = null;

	private String iPostFormRuleExecutionErrorMessage;


	public void setPostFormRuleExecutionErrorMessage(String aPostFormRuleExecutionErrorMessage) {
		iPostFormRuleExecutionErrorMessage = aPostFormRuleExecutionErrorMessage;
	}

	public String getPostFormRuleExecutionErrorMessage() {
		return iPostFormRuleExecutionErrorMessage;
	}


	/**
	 * Se la form contiene messaggi di errore riporta i messaggi nella sezione indicata e la restituisce.
	 */
	private CfWebEngineResponse checkTermMsg( String aCurrSecCode, boolean aReturnElement){

		// Returns null when the form has no error messages, so the caller can continue normal
		// navigation; a non-null result means the section must be shown again with its messages.
		CfWebEngineResponse vResponse = null;

		// Message levels as used here: 0 is errors, 1 is info, 2 is warnings. Only errors trigger
		// a response, but warnings and info are copied along with them, in that order.
		List vErrMsgList = iForm.getMessageList(0);
		List vWarnMsgList = iForm.getMessageList(2);
		List vInfoMsgList = iForm.getMessageList(1);
		if ( vErrMsgList != null && !vErrMsgList.isEmpty() ){

			vResponse = new CfWebEngineResponse();


			// Ripristina la form attiva precedente
			if(!aCurrSecCode.equals("ZZZZZZ")) {
				// When the errors come from a real section (code other than "ZZZZZZ"), the form
				// saved on the navigation stack is restored, so the user stays on the section that
				// produced the errors; an empty stack here throws EmptyStackException.
				CfWebForm vForm = iWebStack.pop();
				setForm(vForm);
			}

			Element vCurrSection = iForm.getXmlSection(aCurrSecCode);
			// The initial message is blanked so it is not shown next to the error messages.
			if ( vCurrSection.element("Option")!= null )
				vCurrSection.element("Option").addAttribute("InitMessage", "");
			Element vMessaggi = vCurrSection.element("Messaggi");
			if (vMessaggi ==null)
				vMessaggi = vCurrSection.addElement("Messaggi");
			for (int i = 0; i<vErrMsgList.size(); i++){
				Element vMsg = (Element)vErrMsgList.get(i);
				// Copies are added because a dom4j node can have only one parent; adding the
				// originals would fail or detach them from the form's message list.
				vMessaggi.add(vMsg.createCopy()); 
			}
			for (int i = 0; i<vWarnMsgList.size(); i++){
				Element vMsg = (Element)vWarnMsgList.get(i);
				vMessaggi.add(vMsg.createCopy()); 
			}
			for (int i = 0; i<vInfoMsgList.size(); i++){
				Element vMsg = (Element)vInfoMsgList.get(i);
				vMessaggi.add(vMsg.createCopy()); 
			}
			setXmlOnAbstractModulePanel();

			vResponse = new CfWebEngineResponse();
			vResponse.setSectionViewState(vCurrSection);

		}
		return vResponse;
	}


	/**
	 * Passa alla sezione di tipo V immediatamente precedente a quella corrente presente nello stack
	 */
	public CfWebEngineResponse loocUpBack(Hashtable aListaRisposte){
		return back(aListaRisposte, false);
	}

	
	/**
	 * Passa alla sezione di tipo V immediatamente precedente a quella corrente presente nello stack
	 */
	private CfWebEngineResponse back(Hashtable aListaRisposte, boolean aReturnElement){

		if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("CfWebRuntime.back");

		// Code of the section being left; it is cloned into the secondary stack before the current
		// form is replaced.
		String vCurrSectionCode = (String) aListaRisposte.get("_WTX_CURR_SEC_CODE_");

		// Azzeramneto solo dei messaggi di sezione
		clearAllMsgT();

		try{
			// Removes only the first form-level message, if any; a missing Messaggi or Messaggio
			// element throws and is ignored on purpose.
			getXmlForm().element("Messaggi").element("Messaggio").detach();
		}
		catch(Exception e){}

		// Istanzia il form della sezione corrente e lo inserisce nel Form back
		iSecondaryWebStack.push( iForm.cloneCfWebForm(vCurrSectionCode) );
		/*
		 * Imposta come form corrente il form della sezione precedente presente nello stack dei form
		 * e relaziona l'abstractModulePanel al form della sezione precedente
		 */

		CfWebForm vForm = iWebStack.pop();
		// The popped form becomes current; pressing Back with an empty stack throws
		// EmptyStackException.
		setForm(vForm);

		setXmlOnAbstractModulePanel();


		// The target section is read from the restored form's LastSectionCode attribute, not from
		// the stack.
		String vLastSectionCode = getXmlForm().attributeValue("LastSectionCode");

		CfWebSection vS = iForm.getWebSection(vLastSectionCode);

		CfWebEngineResponse vResponse = new CfWebEngineResponse();

		if ( vS == null ) {
			vResponse.setCloseOnExitMessageState("Attenzione: impossibile trovare la sezione precedente!", iLanguage);
		} else {
			vCurrSectionCode = vLastSectionCode;
			if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("back: curr section code=", vCurrSectionCode);

			vS.setInitMessage(""); //Con la back non ci possono essere messaggi iniziali.

			// Question rules run again only while rule execution is enabled, so the restored
			// section shows values recalculated from the current answers.
			if (iIsRulesRunning)
				execAllQstRules(vS.getXML());
			vResponse.setSectionViewState(vS.getXML());
		}

		return vResponse;
	}

	/**
	 * Returns the WebOption element of the form XML, creating it on first use, so callers never
	 * get null.
	 */
	private Element getWebOptionElement() {
	    Element vWebOption = getXmlForm().element("WebOption");
	    if (vWebOption==null) {
	        vWebOption = getXmlForm().addElement("WebOption");
	    }
	    return vWebOption;
	}
	
	private CfWebEngineResponse write( String aMetodo, String aK1, String aK2, String aK3, 
			String aDescrizione, String aRiepilogoFinale, boolean aActionRequiredIsSave, boolean aOverwrite, int aXMLResponseType, String aResponse, boolean aResponseIsForm, String aCurrSectionCode) {

		if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("CfWebRuntime.write");
		if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(" -----   CfWebRuntime.write --------\n"
				+ "  aMetodo="+aMetodo
				+ "\n    aK1="+aK1
				+ "\n    aK2="+aK2
				+ "\n    aK3="+aK3
				+ "\n    aDescrizione="+aDescrizione
				+ "\n    aRiepilogoFinale="+aRiepilogoFinale
				+ "\n    aActionRequiredIsSave="+aActionRequiredIsSave				
				+ "\n    aXMLResponseType="+aXMLResponseType 
				+ "\n     iXmlRespTypeOutput = "+iXmlRespTypeOutput
				+ "aResponse="+aResponse + "\n    "
		);

	    Oggetto vKey1 = null;
	    Oggetto vKey2 = null;
	    Oggetto vKey3 = null;
	    
	    if (iForm==null) if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("form nullo!");
		String k = "CfWebRuntime.write ";		
		
		if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k+" iSaveInfoCurrCfg="+iSaveInfoCurrCfg.toString());
		
		// For a save the keys stored in the save info are used as they are; otherwise each key is
		// rebuilt with the type and parameter of the save info and the code passed in, with null
		// codes turned into "".
		if (iSaveInfoCurrCfg.existKey1()) {
		  if ( aActionRequiredIsSave ) {
		    vKey1 = iSaveInfoCurrCfg.getKeyObject1();
		  }
		  else {
	          vKey1 = new Oggetto(iSaveInfoCurrCfg.getTipo1(),iSaveInfoCurrCfg.getParametro1(),aK1!=null?aK1:"","");
		    }
		}	    
		if (XmlUtility.isLogRuntimeEnabled())
			if (vKey1!=null) if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k + " Key1="+vKey1.getTipo()+vKey1.getParametro()+vKey1.getCodice());
		
		if (iSaveInfoCurrCfg.existKey2()) {
	          if ( aActionRequiredIsSave )
	          {
			    vKey2 = iSaveInfoCurrCfg.getKeyObject2();
	          } else {
	            vKey2 = new Oggetto(iSaveInfoCurrCfg.getTipo2(),iSaveInfoCurrCfg.getParametro2(),aK2!=null?aK2:"","");
	          }
		}	    
		if (XmlUtility.isLogRuntimeEnabled())
		    if (vKey2!=null) if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k + " Key2="+vKey2.getTipo()+vKey2.getParametro()+vKey2.getCodice());

		if (iSaveInfoCurrCfg.existKey3()) {
	          if ( aActionRequiredIsSave )
	          {
			    vKey3 = iSaveInfoCurrCfg.getKeyObject3();
	          } else {
	            vKey3 = new Oggetto(iSaveInfoCurrCfg.getTipo3(),iSaveInfoCurrCfg.getParametro3(),aK3!=null?aK3:"","");
	          }
		}	    
		if (XmlUtility.isLogRuntimeEnabled())
		    if (vKey3!=null) if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k + " Key3="+vKey3.getTipo()+vKey3.getParametro()+vKey3.getCodice());
		
		CfWebEngineResponse vResponse = new CfWebEngineResponse();
		

	    Oggetto vPrevKey1 = iSaveInfoCurrCfg.getKeyObject("K1");
	    if (XmlUtility.isLogRuntimeEnabled())
	        if (vPrevKey1!=null) if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k + " vPrevKey1="+vPrevKey1.getTipo()+vPrevKey1.getParametro()+vPrevKey1.getCodice());
	    if (XmlUtility.isLogRuntimeEnabled())
	        if (vPrevKey1==null) if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k + " vPrevKey1 NULLO");
		
		
	    // Chiavi precedenti usate per sbloccare la configurazione
	    Oggetto vPrevKey1ForUnlock = iSaveInfoCurrCfg.getKeyObject("K1");
	    if(vPrevKey1ForUnlock!=null)
		    if(StringUtility.isEmptyString(vPrevKey1ForUnlock.getCodice()) && vKey1!=null && StringUtility.isNotEmpty(vKey1.getCodice()))
		        vPrevKey1ForUnlock.setCodice(vKey1.getCodice());

	    Oggetto vPrevKey2ForUnlock = iSaveInfoCurrCfg.getKeyObject("K2");
	    if(vPrevKey2ForUnlock!=null)
		    if(StringUtility.isEmptyString(vPrevKey2ForUnlock.getCodice()) && vKey2!=null && StringUtility.isNotEmpty(vKey2.getCodice()))
		        vPrevKey2ForUnlock.setCodice(vKey2.getCodice());

	    Oggetto vPrevKey3ForUnlock = iSaveInfoCurrCfg.getKeyObject("K3");
	    if(vPrevKey3ForUnlock!=null)
		    if(StringUtility.isEmptyString(vPrevKey3ForUnlock.getCodice()) && vKey3!=null && StringUtility.isNotEmpty(vKey3.getCodice()))
		        vPrevKey3ForUnlock.setCodice(vKey3.getCodice());
		


		if ( aActionRequiredIsSave )
		{
		   iForm.setChiaviSalvataggio( vKey1, vKey2, vKey3 );
		} 
		else
		{
			// Se si rende una chiave su una chiave obbligatoria, si cancella la precedente
		    if  (vPrevKey1!=null) {
		        if (StringUtility.isNotEmptyString(vPrevKey1.getCodice())) {
		          if ( iSaveInfoCurrCfg.getMandatoryLevel1()==3 && vKey1!=null )
		          {
		            vKey1.setCodice("");
		          }
		          if ( iSaveInfoCurrCfg.getMandatoryLevel2()==3 && vKey2!=null )
		          {
		            vKey2.setCodice("");
		          }
		          if ( iSaveInfoCurrCfg.getMandatoryLevel3()==3 && vKey3!=null )
		          {
		            vKey3.setCodice("");
		          }
		        }} 
		              
	          iForm.setChiaviSalvataggio( vKey1, vKey2, vKey3 );
		}
		
		String vXMLRisposta = null;
		if (StringUtility.isEmptyString(aResponse)) {
		  	// The description and default responses are added only when no ready-made response is
		  	// passed and the output type is 0, or the response type is 0 or 3. For a save with an
		  	// empty description, the filled form's description is used.
		  	if (iXmlRespTypeOutput==0 
		  	    || aXMLResponseType==0
		  	    || aXMLResponseType==3 ) { 
			  if (StringUtility.isEmpty(aDescrizione) && aActionRequiredIsSave)
			  {
				if ( iFilledForm!=null) 
				{
					aDescrizione = iFilledForm.getDescription();
				}
			  }

			  if (StringUtility.isNotEmpty(aDescrizione) ) {
				  iForm.addAuxSection( );
				  iSaveInfoCurrCfg.setDescrizione(aDescrizione);
				  setDefaultResponses(iSaveInfoCurrCfg);
			  }
		  	}
		  	vXMLRisposta = iForm.getResponse(false, iXmlRespTypeOutput, getUserCode());
		} else {
			vXMLRisposta = aResponse;
		}
		
		if(CfWebRuntime.DEBUG_LOOC_UP){
			LogManager.log(UILoocUpRuntime.LOG_CODE, "risposta=\n"+vXMLRisposta);
		}
		
	    Element vEsito = null;
        Document vDocAsResp = null;
		try{
            Oggetto vFormOgg = iForm.getFormOgg();
			// Any failure of the remote write is logged and leaves vDocAsResp and vEsito null.
			vDocAsResp = iCom.scriviConfigurazione(aMetodo, vFormOgg, vKey1, vKey2, vKey3, vXMLRisposta );
			vEsito = (Element) vDocAsResp.getRootElement().selectSingleNode("//Esito");
		}catch(Exception ex){
			XmlUtility.error(ex);
		}
		Element vMessaggi = null;
		try{
		    vMessaggi = vDocAsResp.getRootElement().element("Messaggi");
		}catch(Exception ex){}
		// Success is either Esito with Stato "OK", or no Esito and no Messaggi. If the remote call
		// threw, both are null, so this branch is taken with a null document and the Buttons
		// lookup throws NullPointerException.
		if ( ( vEsito != null && StringUtility.equals("OK",vEsito.attributeValue("Stato")) )
			|| (vEsito == null && vMessaggi==null )){
            
            // Abilita i bottoni di azione in base all'operazione
            Element vButtons = vDocAsResp.getRootElement().element("Buttons");
            if (vButtons != null)
            {
                // Each flag is true only if its button appears in the response with Status 1; if
                // Buttons is missing, the earlier flags are kept.
                iSaveAsEnabled = vButtons.selectSingleNode("Button[@Name='Salva con nome' and @Status='1']") != null; 
                iSaveEnabled = vButtons.selectSingleNode("Button[@Name='Salva' and @Status='1']") != null; 
                iDeleteEnabled = vButtons.selectSingleNode("Button[@Name='Cancella' and @Status='1']") != null;
            }
            
            // Libera la configurazione eventuale se in caso di Nuova
            if ("REC.NEW".equals(aMetodo) && !isNewCfg() && isBtnSaveEnabled())
                freeCfgLock(vPrevKey1ForUnlock, vPrevKey2ForUnlock, vPrevKey3ForUnlock, null);
			
			iCfgSaved = true;
			iForm.setSaved(true);

			if ( !aActionRequiredIsSave )
			{
				// Reimposta le chiavi nell' XML
                Element vNewKey = vDocAsResp.getRootElement().element("Key");
               
                if ( vNewKey != null )
				{
					if (isNewCfg()) setIsNewCfg(false);
					Element vNewK1 = vNewKey.element("K1");
					if(vNewK1!=null && vKey1 !=null)
						vKey1.setCodice( vNewK1.attributeValue("Codice", ""));
					Element vNewK2 = vNewKey.element("K2");
					if(vNewK2!=null && vKey2 !=null)
						vKey2.setCodice( vNewK2.attributeValue("Codice", ""));
					Element vNewK3 = vNewKey.element("K3");
					if(vNewK3!=null && vKey3 !=null)
						vKey3.setCodice( vNewK3.attributeValue("Codice", ""));

					iForm.setChiaviSalvataggio( vKey1, vKey2, vKey3 );
				} else
	            {
					// Fallback when Key is missing: a Keynew text sets only the code of key 1.
					// vKey1 is null when the save info has no key 1, and then this throws.
					Element vNewCfgCode = vDocAsResp.getRootElement().element("Keynew");
					String vCodice = null;
					if ( vNewCfgCode != null )
					{
						vCodice = vNewCfgCode.getText(); 
					}
					
					if ( vNewCfgCode != null )
					{
						
						if (isNewCfg()) setIsNewCfg(false);
						
						if(!StringUtility.isEmpty(vCodice))
						{
						    vKey1.setCodice(vCodice);
							iForm.setChiaviSalvataggio( vKey1, vKey2, vKey3 );
						}
	            }
				}
				
                // Imposta il filledForm relativo al salvataggio effettuato
                CfWebFilledForm vFFNew = new CfWebFilledForm(iCom, iPathFormPages, WEBUP1_SITE_ENVIRONMENT);
				vFFNew.setUser(iUserInfo);
				vFFNew.setFFormKey1(vKey1);
				vFFNew.setFFormKey2(vKey2);
				vFFNew.setFFormKey3(vKey3);
				vFFNew.setFormOgg(iForm.getFormOgg());
				vFFNew.setDescription(aDescrizione);
				if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k+" impostazione decodifica chiavi dopo salvataggio");
				try {
					// Each key's code and description is stored separately, so a failure on one
					// key does not block the others.
					if (vKey1!=null) {
						iSaveInfoCurrCfg.setKeyCodeDec("K1", vKey1.getCodice(), vKey1.getDescrizione());
					} else {
						if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k+" -iSaveInfoCurrCfg.setKeyCodeDec - vKey1 nulla");
					}
				}
				catch (Exception e) {
					XmlUtility.error(e);
				}
				try {
					if (vKey2!=null) {
						iSaveInfoCurrCfg.setKeyCodeDec("K2", vKey2.getCodice(), vKey2.getDescrizione());
					} else {
						if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k+" -iSaveInfoCurrCfg.setKeyCodeDec - vKey2 nulla");
					}
				}
				catch (Exception e) {
					XmlUtility.error(e);
				}
				try {
					if (vKey3!=null) {
						iSaveInfoCurrCfg.setKeyCodeDec("K3", vKey3.getCodice(), vKey3.getDescrizione());
					} else {
						if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k+" -iSaveInfoCurrCfg.setKeyCodeDec - vKey3 nulla");
					}
				}
				catch (Exception e) {
					XmlUtility.error(e);
				}
				setFilledForm(vFFNew);
                 		    
		   } else {
			   if (isNewCfg()) setIsNewCfg(false);
		   }
			
   
			Element vRoot = vDocAsResp.getRootElement();
			vResponse.setSectionViewState(vRoot);
			
		} else  {
            if (vDocAsResp != null && vDocAsResp.getRootElement()!=null){
		        // WEBUP1_SITE_ENVIRONMENT is always null here, so the response document is always
		        // shown with its error messages.
		        if (WEBUP1_SITE_ENVIRONMENT==null) {
		            vResponse.setSectionViewState(vDocAsResp.getRootElement());
		        }
		        iCfgSaved = false;
		        iForm.setSaved(false);
            } else  {
		        // No response document at all: an empty response is returned that carries only the
		        // form code.
		        vResponse = new CfWebEngineResponse( "", iForm.getCode(), "", "");
		    }
		
        }

		return vResponse;

	}

	/**
	 * Esegue l'autocompletamento spostandosi in avanti a partire dalla sezione corrente.
	 */
	public CfWebEngineResponse autoCompletion( HttpServletRequest aRequest, Hashtable aListaRisposte ){

		if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("CfWebRuntime.autoCompletion");
	
		// Autocompletion is goTo with no target section and the autocompletion flag set; the
		// request is not used.
		return goTo( aListaRisposte, null, true);

	}

}
