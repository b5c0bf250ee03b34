package Telbetix.smeui.inputpanelg30;

import Telbetix.djava.cfweb.CfWebException;
import Telbetix.djava.cfwebexec.CfWebRuntime;
import Telbetix.djava.cfwebexec.CfWebRuntimeException;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.HashVector;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.NumberUtils;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiparg30.UIAbstractFormPanelInterface;
import Telbetix.smeui.uiparg30.UIG30Exception;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeui.uiparg30.guiPanel.UICfgQuestionObject;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionObject;
import Telbetix.smeui.uiparg30.guiPanel.UISectionObject;
import Telbetix.smeui.uiparg30.test.G30TestUtility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Classe che estende UILoocUpRuntime per gestire l'esecuzione logica delle form G30 oltre alla costruzione e gestione delle sezioni.
 */
public class UIInputPanelG30Runtime extends UILoocUpRuntime {

	boolean iOfflineMode = false;
	
	public UIInputPanelG30Runtime(UIFunInputStructure aFunInput, Document aXmlForm, Object aContainer, MainGuiFrame aMainFrame, boolean aIsManagedInDialog, String aCodiceOggetto2, String aSetMode, boolean aOfflineMode) throws CfWebRuntimeException {
		super(aFunInput, aXmlForm, aContainer, aMainFrame, aIsManagedInDialog, aCodiceOggetto2, aSetMode);
		iOfflineMode = aOfflineMode;
		// The auxiliary section is added when the runtime is created, before any section
		// navigation.
		getForm().addAuxSection(true,true);
	}

	private boolean iInitHeadlessOK = false;

	/**
	 * @param aInitOK true se l'inizializzazione headless è completata
	 */
	protected void setInitHeadlessOk(boolean aInitOK) {
		iInitHeadlessOK = aInitOK;
	}

	/**
	 * @return the iInitHeadlessOk
	 */
	protected boolean getInitHeadlessOk() {
		return iInitHeadlessOK;
	}

	public UIAbstractFormPanelInterface initHeadless() throws UIG30Exception, CfWebException {
		
		
		getForm().setRuntime(this);
		getForm().setResponses(getFilledForm(), iSetMode);
		setDefaultResponses(getSaveInfoCurrCfg());

		ArrayList vWarningList = null;
		String vErrorMsg = "";
		String vErrorTitle = "";
		switch (getForm().getFormType()) {
		case 11:
			if(isRulesRunning() && getRuleExecWithPreCompilation()) {
				String vBaseDir = FileUtility.getLoocupAPPDATAPath();
				// This development source folder is replaced by its classes folder, so that the
				// rule classes are written under and loaded from there.
				if(StringUtility.equals(vBaseDir,"C:\\TelbetixDev\\TelbetixSources")){
					vBaseDir = "C:\\TelbetixDev\\TelbetixClasses";
				}	
				// Rule classes are kept in a separate folder for each environment and user, and
				// the package name below mirrors the same path segments.
				String vPath = vBaseDir + SystemUtils.FILE_SEPARATOR + "G30" + SystemUtils.FILE_SEPARATOR  + FileUtility.validateStringAsPath(MainGuiFrame.getDescAmbiente()) + SystemUtils.FILE_SEPARATOR + FileUtility.validateStringAsPath(MainGuiFrame.getUser()) + SystemUtils.FILE_SEPARATOR + CfWebRuntime.PACKAGE_FORM_CLASS; 
				setPathRuleClass(vPath);
				setPackageRuleClass("LOOCUP_WRK.G30." + FileUtility.validateStringAsPath(MainGuiFrame.getDescAmbiente()) + "." +	FileUtility.validateStringAsPath(MainGuiFrame.getUser()) + "." + CfWebRuntime.PACKAGE_FORM_CLASS);		
				String vClassPath = System.getProperty("java.class.path"); 

				// The extra class-path entries are only appended when the current class path does
				// not end with dom4j.jar. Entries are separated with ";".
				if (!StringUtility.endsWith(vClassPath,"dom4j.jar")) {
					vClassPath += ";" + vBaseDir + ";" + vBaseDir + SystemUtils.FILE_SEPARATOR + 
								  "libs" + SystemUtils.FILE_SEPARATOR + "dom4j.jar;";
					// Set the property
					System.setProperty("java.class.path", vClassPath);
				}
				// A failure to load the rules is not thrown. Its message is collected and later
				// shown on the panel as an error.
				try {
					vWarningList = loadRuleClass(); 
				} catch (CfWebRuntimeException exc) {
					vErrorMsg = exc.getMessage();
				}
			}
				
			if (G30TestUtility.isDebugMode()) {
				printXMLQuestionWithResponse();
			}
			
			// The panel has to exist before getFirstSection and before the warning and error
			// messages are shown on it.
			setFormPanel(new UIFormHeadlessPanel());
			
			//solo a questo livello seleziono la prima sezione visibile dopo che le regole sono lanciate
			getFirstSection();

			//sezione per il trattamento degli output di tracciato dopo il lancio regole
			if (vWarningList != null && !vWarningList.isEmpty()) {
				getFormPanel().showWarningMessage(CfWebRuntimeException.getMessage(vWarningList), LangManager.getMessage("TIT.0064"));					
			}
			
			// The check only reads the section error; the message node is removed when the text is taken below.
			if(getCurrSectionObject().getErrorMessage()!=null){
				if (StringUtility.isNotEmpty(vErrorMsg)) {
					vErrorMsg += "\n" + getCurrSectionObject().getErrorMessageAndRemoveMsgNode();
				} else {
					vErrorMsg = getCurrSectionObject().getErrorMessageAndRemoveMsgNode();
				}
				
				if (StringUtility.isNotEmpty(vErrorTitle)) {
					vErrorTitle += " - " + LangManager.getMessage("TIT.0043");
				} else {
					vErrorTitle = LangManager.getMessage("TIT.0043");
				}	
			}			
			
			break;

		default:
			setFormPanel(new UIFormHeadlessPanel());
			getFirstSection();
		}
		
		if (StringUtility.isNotEmpty(vErrorMsg)) {
			// The collected error is wrapped in a message that depends on the XML response type. A
			// default title is used when none was set.
			if(getXmlResponseType()==0){
				vErrorMsg = LangManager.getMessage("MSG.0247", vErrorMsg);
			}else{
				vErrorMsg = LangManager.getMessage("MSG.0248", vErrorMsg);
			}
			
			if (StringUtility.isEmpty(vErrorTitle)) { 				
				vErrorTitle = LangManager.getMessage("TIT.0065");
			}
			
			getFormPanel().setErrorMessage(vErrorMsg, vErrorTitle);
		}
				
		// The flag is set even when an error message was attached to the panel.
		setInitHeadlessOk(true);
		
		return getFormPanel();
	}

	private Element comandi = null;;

	/**
	 * Aggiunge l'elemento "Comandi" con i comandi di avanzamento, salvataggio e ritorno della sezione corrente.
	 * 
	 * @param inputPanelSetup elemento a cui aggiungere i comandi
	 * @param runtimeID identificativo del runtime
	 */
	public void addComandi(Element inputPanelSetup, String runtimeID) {
		comandi = inputPanelSetup.addElement("Comandi");
		// The last section gets a save command instead of forward, and every section except the
		// first also gets a back command.
		if (getCurrSectionObject().isLastSection()){
			UIXmlUtilities.addOggetto(comandi, "J1", "KEY", UIInputPanelG30ServiceManager.FUN_MET._SAVE.getLoocupMet(), LangManager.getMessage("LAB.0012"), "");
		}
		else {
			UIXmlUtilities.addOggetto(comandi, "J1", "KEY", UIInputPanelG30ServiceManager.FUN_MET._FORWARD.getLoocupMet(), LangManager.getMessage("LAB.0139"), "");
		}
		if (!getCurrSectionObject().isFirstSection()){
			UIXmlUtilities.addOggetto(comandi, "J1", "KEY", UIInputPanelG30ServiceManager.FUN_MET._BACK.getLoocupMet(), LangManager.getMessage("LAB.0015"), "");
		}
		if (isNewCfg()){
		}
	}

	
	/**
	 * Builds a fun string on the fixed service JA_00_53 with the given method. The runtime ID is
	 * not used.
	 */
	private String getButtonFun(String aLoocupMet, String aRuntimeID) {
		UIFunInputStructure vFun = new UIFunInputStructure();
		vFun.setCompServFunMetodo("EXU", "JA_00_53", aLoocupMet);
		return vFun.toString();
	}

	/**
	 * Questo metodo viene ridefinito rispetto a UILoocUpRuntime per bypassare le chiamate al server in modalità offline.
	 * In modalità offline restituisce la sezione successiva a quella corrente nella form.
	 * Altrimenti, se la sezione corrente non è l'ultima, esegue l'avanzamento standard; se si raggiunge l'ultima sezione
	 * senza domande vi aggiunge un dom info di chiusura compilazione.
	 * @return UISectionObject section object of the requested section
	 * @throws UIG30Exception 
	 * @see UISectionObject
	 * 
	 */
	@Override
	public UISectionObject  forwardLoocUp() throws UIG30Exception{
		if (iOfflineMode) {
			UISectionObject vSection = getCurrSectionObject();
			String v = vSection.getCodice();
			// The offline forward step takes the first following sibling of the current section
			// inside the form XML and makes it current. On the last section there is none, and the
			// current section is returned unchanged, as in the online step.
			Element vNextSection = (Element)getXmlForm().selectSingleNode("/*/Oggetto/Oggetto[@Codice='" + v + "']/following-sibling::Oggetto");
			if (vNextSection == null) {
				return vSection;
			}
			vSection = new UISectionObject(vNextSection, this);
			setCurrSectionObject(vSection);
			return vSection;
		}
		
		UISectionObject vSection = getCurrSectionObject();
		// On the last section no server call is made and the current section is returned
		// unchanged, so repeated forward requests stay on the last section.
		if (vSection.isLastSection()) {
			return vSection;
		} else {
			vSection = super.forwardLoocUp();
		}
		
		if (vSection.isLastSection()) {
			//Se l'ultima sezione ha 0 question deve essere comunque inviato un dom abort per chiudere la compilazione
			if (vSection.getQuestionsCount() == 0) {
				// The info question is added to the section XML, and the section object is rebuilt
				// below so that its question list includes it.
				Element vDom = XmlUtility.addOggElem(vSection.iXmlSection, "", "CFD", "__DOM_INFO__", LangManager.getMsgDef("MSG.0189","Raggiunta ultima sezione"));
				Element vProp = XmlUtility.addDomPropElem(vDom, "01", "D", false, false, false, "", 35, 0, true);
				// VI is set to "1" on the property element of the info question added above.
				vProp.addAttribute("VI", "1");
				vSection = new UISectionObject(vSection.iXmlSection, this); //ricostruisco la sezione per ottenere il dom info di chiusura compilazione.
			}
			LogManager.logMultiLine(LogManager.LOGGER.G30.getCode(), "Risposta: " + vSection.asXml());
		}
		
		return vSection;
	}

	
	
	
	/**
	 * Questo metodo viene ridefinito rispetto a UILoocUpRuntime per bypassare le chiamate al server in modalità offline.
	 * In modalità offline restituisce la sezione precedente a quella corrente nella form,
	 * altrimenti esegue il ritorno standard.
	 * @return UISectionObject previous section object
	 * @throws UIG30Exception 
	 * 
	 * @see UISectionObject
	 */	
	@Override
	public UISectionObject backLoocUp() throws UIG30Exception {
		
		if (iOfflineMode) {
			UISectionObject vSection = getCurrSectionObject();
			String v = vSection.getCodice();
			// The [1] predicate picks the nearest preceding sibling; without it the first match in
			// document order would be the form's first section.
			Element vPrevSection = (Element)getXmlForm().selectSingleNode("/*/Oggetto/Oggetto[@Codice='" + v + "']/preceding-sibling::Oggetto[1]");
			vSection = new UISectionObject(vPrevSection, this);
			setCurrSectionObject(vSection);
			return vSection;
		}
		
		return super.backLoocUp();
	}
	
	
	
	
	
	/**
	 * Builds the responses document from the final values, completed with the initial values that are not among the final ones.
	 * @param aValoriInziali	Element containing the initial values
	 * @param aValoriFinali		Element containing the final values
	 * @param aCfgQuestionObject The configured question object
	 * @param aFormatNumberAsFixedLength 
	 * 
	 * @return					A <code>Document</code> with a "Risposte" element containing the responses
	 */
	Document buildCfgRespDoc(Element aValoriInziali, Element aValoriFinali, UICfgQuestionObject aCfgQuestionObject, boolean aFormatNumberAsFixedLength){
		// costruisco il documento
		HashVector vSubQstList		 = aCfgQuestionObject.getSubQuestions();
		Document vRespDoc 			 = UIXmlUtilities.buildDocumentFromXmlString("<Base/>");
		vRespDoc.getRootElement().addElement("Risposte");
		//Nella struttura aValoriFinali cerco le risposte la cui domanda corrisponde con quella nel sotto-question-object e
		//costruisco in output l'elemento "Risposte"
		List vListaValoriFinali = aValoriFinali.attributes();
		for(int i=0; i<vListaValoriFinali.size(); i++)
		{
			Attribute vValoreFinale = (Attribute) vListaValoriFinali.get(i);
			String vQstCode = vValoreFinale.getName();
			String vNota    = null;
			String vResponse = null;
			
			// Attribute names may carry the "CFG_PREFIX_" prefix; it is stripped so the name
			// matches the key of the sub-question map. Attributes with no matching sub-question
			// are skipped.
			if (vQstCode != null && vQstCode.startsWith("CFG_PREFIX_")) vQstCode = vQstCode.substring("CFG_PREFIX_".length());
			UIQuestionObject vQst = (UIQuestionObject) vSubQstList.get(vQstCode);
			if (vQst != null)
			{
				vResponse = vValoreFinale.getValue();
				// A null attribute value becomes an empty string, so addCfgResponse always
				// receives a non-null response.
				if (vResponse == null) {
					vResponse = "";
				}
					addCfgResponse(vRespDoc, vQst, vResponse, aFormatNumberAsFixedLength);
			}
		}
		
		List vListaValoriIniziali = aValoriInziali.attributes();
		for(int i=0; i<vListaValoriIniziali.size(); i++)
		{
			//Aggiungo i parametri iniziali il cui atributo non è contenuto in vListaValoriFinali
			
			Attribute vValoreIniziale = (Attribute) vListaValoriIniziali.get(i);
			// Only initial values whose attribute name is absent from the final values are added,
			// so a final value always wins over an initial one with the same name.
			if (aValoriFinali.attribute(vValoreIniziale.getName()) == null) {
				String vQstCode = vValoreIniziale.getName();
				String vResponse = null;
				
				if (vQstCode != null && vQstCode.startsWith("CFG_PREFIX_")) vQstCode = vQstCode.substring("CFG_PREFIX_".length());
				UIQuestionObject vQst = (UIQuestionObject) vSubQstList.get(vQstCode);
				if (vQst != null)
				{
					vResponse = vValoreIniziale.getValue();
					if (vResponse == null) {
						vResponse = "";
					}
						addCfgResponse(vRespDoc, vQst, vResponse, aFormatNumberAsFixedLength);
				}
				
			}
		}
		
		return vRespDoc;
	}

	private void addCfgResponse(Document aRespDoc, UIQuestionObject aQst, String aRisposta, boolean aFormatNumberAsFixedLength) {
		Element vRispElemList = aRespDoc.getRootElement().element("Risposte");
		String vRisposta = aRisposta;
		// Only numeric response types are normalised; all other answers are written exactly as
		// given.
		if (TelbetixUtility.isNumericObject(aQst.getTipoOggettoRisposta())){
			// An empty answer to a numeric question is treated as zero before it is formatted.
			if (StringUtility.isEmpty(aRisposta)){
				vRisposta = "0";
			}
			try {
				//TODO sistemare per la parte numerica...
				int vNumDigit= aQst.getLunghezza(); 
				// The answer is parsed with "." and "," as the two separators, then re-encoded
				// with the question's length and decimals. If parsing fails, the error is logged
				// and the raw text is kept as the response.
				Double vnrresponse = NumberUtils.parse(vRisposta, ".", ",");	
				int vDecimalDigit = aQst.getDecimali();
				// The fixed-length flag is passed on to the encoding of the number.
				vRisposta = TelbetixUtility.doubleToCode(vnrresponse, vNumDigit, vDecimalDigit,aFormatNumberAsFixedLength);
			} catch (ParseException e) {
				LogManager.error(e);
			}
			
		}
		vRispElemList.addElement("Risposta").addAttribute("Dom", aQst.getQuestionCode()).addAttribute("Ris",vRisposta);

	}

	/**
	 * Aggiunge la risposta corrente all'elenco delle risposte.</br>
	 * Oltre che verificarne la validità.</br>
	 * La risposta verrà scritta con il formato <Risposte><Risposta Dom="X" Ris="Y" Dec="Z" Err="J"></Risposte></br>
	 * dove X = codice della domanda, Y= risposta, Z = Decodifica della Risposta, J= messaggio di errore.</br> 
	 *
	 * @param aRespDoc		Documento contenente l'elemento "Risposte".
	 * @param aQst			Domanda a cui si riferisce la risposta.
	 * @param aRisposta		Stringa contenente la risposta
	 * @param aFormatNumberAsFixedLength	Formatta i numeri a lunghezza fissa
	 */
	@SuppressWarnings("unused")
	private void verify_And_AddCfgResponse(Document aRespDoc, UIQuestionObject aQst, String aRisposta, boolean aFormatNumberAsFixedLength) {

		// Same numeric handling as addCfgResponse, followed by a validation whose result fills
		// Dec, or Err on failure.
		Element vRispElemList = aRespDoc.getRootElement().element("Risposte");
		String vRisposta = aRisposta;
		String[] vTP = aQst.getTipoParOggRisArr();
		int vNumDigit= aQst.getLunghezza(); 
		int vDecimalDigit = 0;
		Element vValuesElement = null;
		String vTipoControllo= "";
		boolean vIsDynamic = aQst.isDynamic();

		if (TelbetixUtility.isNumericObject(vTP[0])){
			if (StringUtility.isEmpty(aRisposta)){
				vRisposta = "0";
			}
			try {
				//todo sistemare per la parte numerica...
				Double vnrresponse = NumberUtils.parse(vRisposta, ".", ",");	
				vDecimalDigit = aQst.getDecimali();
				vRisposta = TelbetixUtility.doubleToCode(vnrresponse, vNumDigit, vDecimalDigit,aFormatNumberAsFixedLength);
			} catch (ParseException e) {
				LogManager.error(e);
			}
		}
		
			// gestione della verifica
		
				if (aQst.hasValues()){
					vValuesElement = aQst.getValueListElement();
				}
				System.out.println("aggiunta risposta domanda: " + aQst.getQuestionCode() + " risposta:" + vRisposta );
				Element vRispElement = vRispElemList.addElement("Risposta").addAttribute("Dom", aQst.getQuestionCode()).addAttribute("Ris",vRisposta);
				String vErrorMessage = null;
				String vDec = null;
				try {										
					vDec = UIG30Utility.isValidResponse(SessionManager.getInstance().getTransaction().getClientSessionID(), vTP[0],vTP[1],vRisposta,vDec,vNumDigit,vDecimalDigit,vTipoControllo,vValuesElement,vIsDynamic,aQst.getQuestionText());
					// se l'esecuzione si completa senza eccezioni vuol dire che l'input è valido.
					vRispElement.addAttribute("Dec",vDec);
					vRispElement.addAttribute("Err","");					
				} catch (UIG30Exception e) {
					vDec = null;
					vErrorMessage = e.getMessage();
					vRispElement.addAttribute("Dec","");					
					vRispElement.addAttribute("Err",vErrorMessage);
				}
			
	}
	

	/**
	 * Imposta la risposta a una domanda.
	 * In modalità offline la risposta viene scritta direttamente nell'XML della domanda, senza chiamate al server.
	 */
	public void setResponseWeb(UIQuestionObject aQuestion, String aTipo, String aParametro, String aValue, String aDec, boolean aUpdatePanel, String aPrevValue, boolean aIsSubQuestion) {
		
		
		if (iOfflineMode) {
			// The offline path drops any existing "Risposte" element and writes a single new one,
			// so the question always holds exactly one answer. A null value is stored as an empty
			// string.
			Element vResp = aQuestion.getXmlResponses();
			if (vResp != null) {
				vResp.detach();
			}
			
			vResp = aQuestion.getXmlQuestion().addElement("Risposte");
			vResp.addElement("Risposta").addAttribute("Dom", aQuestion.getQuestionCode()).addAttribute("Ris", (aValue == null) ? "" : aValue);
			return;
		}
		
		// Configured questions carry their own response handling. Other questions go to the
		// standard setResponse with the valid-response flag set to false.
		if (aQuestion.isConfigured()){
			((UICfgQuestionObject)aQuestion).setCfgResponseValuesWebVersion(aValue, aPrevValue, false);
		}else{
			boolean vIsValidResponse = false;
			super.setResponse(aQuestion, aTipo, aParametro, aValue, aDec, aUpdatePanel, vIsValidResponse, aIsSubQuestion);
		}
	}
	
}
