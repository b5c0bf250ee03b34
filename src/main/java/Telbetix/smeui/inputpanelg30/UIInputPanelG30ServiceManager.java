/*
 * Serves input-panel requests for a questionnaire runtime and answers each with an XML string.
 * getResult decodes the method, finds or generates a runtime id and, while holding a mutex for
 * that session and runtime, sends the call to one handler. initRuntime (the STR.* methods) builds
 * a UIInputPanelG30Runtime and stores it in runtimeList. The other handlers fetch it through
 * getRuntime, and exit removes it. check, forward and back read the edited line from the input
 * XML, validate its answers into a Line element, optionally move the runtime's current section,
 * and then rebuild the Setup, Griglia and row data of the section. Columns, fields and combo lists
 * come from getQuestionGrid, addSetupNode, getComponent and getIO.
 */
package Telbetix.smeui.inputpanelg30;

import Telbetix.djava.cfweb.CfWebException;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.HashVector;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.MutexProvider;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiparg30.UIG30Exception;
import Telbetix.smeui.uiparg30.guiPanel.UICfgQuestionObject;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionObject;
import Telbetix.smeui.uiparg30.guiPanel.UISectionObject;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class UIInputPanelG30ServiceManager{

	/**
	 * Set by the DBG.ON method and cleared by DBG.OFF. It is shared by every request on this
	 * instance and only enables the before/after XML logging at the end of getResult.
	 */
	boolean iDebugMode = false;

	/**
	 * The constant names are the method codes with a leading '*' turned into '_' and each '.'
	 * turned into '_', so getFunMet can resolve a code with valueOf. The original code text stays
	 * readable through getLoocupMet, and UNDEFINED is the fallback when no constant matches.
	 */
	enum FUN_MET {
		STR_LET("STR.LET"),
		STR_RIS("STR.RIS"),
		STR_RIV("STR.RIV"),
		STR_CFG("STR.CFG"),
		VALUE("VALUE"),
		_SETUP("*SETUP"),
		_INIT("*INIT"),
		_UPDATE("*UPDATE"),
		_CHECK("*CHECK"),
		_FORWARD("*FORWARD"),
		_BACK("*BACK"),
		_AUTO("*AUTO"),
		_RISLIST("*RISLIST"),
		_SAVE("*SAVE"),
		_SAVE_AS("*SAVE_AS"),
		_EXIT("*EXIT"),
		INP_GES("INP.GES"),
		UNDEFINED("");

		private String met;
		FUN_MET(String met){this.met=met;}
		String getLoocupMet(){return met;}
	};

	enum PARAM {
		SESID,
		RUNTIMEID
		;
	};

	/**
	 * Markers placed in the parameter of a single configured question's column, giving
	 * "J5Q-<form>__qst__<question>__runtime_id__<runtime>". readDomCfgStruct finds them again with
	 * indexOf to recover the question and the runtime id.
	 */
	private static String QST_ID="__qst__";
	private static String RUNTIME_ID="__runtime_id__";
	/**
	 * Prefixes for the extra note and image columns and fields of a question. For question Q1 they
	 * give the codes "__NOTA__Q1" and "__IMG__Q1".
	 */
	private static String QST_NOTE_PREFIX="__NOTA__";
	private static String QST_IMG_PREFIX="__IMG__";

	/**
	 * Written by buildAttributeValue through name(), so each constant's spelling is the exact
	 * token sent to the client, e.g. "CfmEdt(Yes) ".
	 */
	enum CFM_EXT{
		CfmQst,CfmEdt,CfmIns,CfmDel,CfmChk,CfmInpGes
	}
	
	/**
	 * Result of checkSingleResponse_addFieldToLine. ERR_RESPONSE means isValidResponse rejected
	 * the answer, and MISSING_RESPONSE means a mandatory question had no answer at all.
	 */
	enum CHECK_STATE {
		OK,ERR_RESPONSE,MISSING_RESPONSE
	}

	/**
	 * Static, so one provider serves every instance. getResult asks it for a mutex per
	 * "<clientSession>_RUNTIME_ID_<id>" key, so requests on the same session and runtime run one
	 * at a time while other runtimes are not blocked.
	 */
	private static MutexProvider lockObjProvider = new MutexProvider();

	/**
	 * Filled by initRuntime, read by getRuntime and emptied by exit. An id that is not here makes
	 * getRuntime throw.
	 */
	Hashtable<String,UIInputPanelG30Runtime> runtimeList=new Hashtable<String,UIInputPanelG30Runtime>();


	/**
	 * Only used to number log lines. It is incremented inside the per-key lock, but one counter is
	 * shared by all keys.
	 */
	long requestCount=0;

	
	/**
	 * Entry point for every request. It logs the request, dispatches on the decoded method inside
	 * the lock, logs the timing and returns the handler's XML, which can be null when a handler
	 * produces none.
	 */
	public String getResult(MainGuiFrame aFrame,UIFunInputStructure aFunInputStructure) {

		// DBG.ON and DBG.OFF only switch the flag here. getFunMet then turns "DBG_ON" or "DBG_OFF"
		// into UNDEFINED, so the reply is the "method not handled" message.
		if("DBG.ON".equals(aFunInputStructure.getMetodo())) {
			iDebugMode = true;
		}else if("DBG.OFF".equals(aFunInputStructure.getMetodo())) {
			iDebugMode = false;
		} 
		
		String runtimeID="";

		// The id is the ID entry of the setup string. Without one, a random 10-character id is
		// made, which only leads to a usable runtime when the method creates one (STR.*); other
		// methods then reach getRuntime with an unknown id.
		runtimeID=getRuntimeID(aFunInputStructure);
		if(runtimeID==null) runtimeID= StringUtility.randomAlphanumeric(10);
		String XmlRuntimePrima="";
		String sezcorrente="";
		// Snapshots of the runtime XML and the current section, compared after the call. Any
		// failure here, such as no runtime yet for this id, is swallowed and leaves both strings
		// empty.
		try {
			if(iDebugMode) {
				XmlRuntimePrima=getRuntime(runtimeID).getXmlAsString();
				sezcorrente =getRuntime(runtimeID).getCurrSectionObject().asXml();
			}
		}catch(Exception e) {}
		
		// The client session id is part of the key, so equal runtime ids from different sessions
		// lock different mutexes.
		String key = SessionManager.getInstance().getTransaction().getClientSessionID()+"_RUNTIME_ID_"+runtimeID;
		//Si suppone che ci sia un runtime != null (a meno di errori). Il check verrà eseguito all'interno di
		//ciascun metodo
		synchronized(lockObjProvider.getMutex(key)) {
		String vResult=null;

		long t0=System.currentTimeMillis();
		requestCount++;

		boolean logOnError=false;
		// XML input, recognised by a leading '<', is parsed only so an unreadable payload gets an
		// error in the log. The request still goes on to its handler.
		if(aFunInputStructure!=null && aFunInputStructure.getInput()!=null){
			if(StringUtility.startsWith(aFunInputStructure.getInput(), "<")) {
				Document d=UIXmlUtilities.buildDocumentFromXmlString(aFunInputStructure.getInput());
				if(d==null) {
					LogManager.error("ERRORE: RICEVUTO XML NON PARSERIZZABILE " +aFunInputStructure.toString());
				}
			}
		}
		LogManager.logMultiLine(LogManager.LOGGER.G30.getCode(),"Richiesta_num="+requestCount+ " FUN="+aFunInputStructure.toString());

		FUN_MET funMet = getFunMet(aFunInputStructure);

		
		
		// STR_CFG and INP_GES both return the grid of a configured question's sub-questions.
		// STR_LET, STR_RIS and STR_RIV all build a new runtime, and anything unmatched falls to
		// undefinedMethod.
		switch (funMet) {
		case _INIT:
			vResult=init(aFrame,aFunInputStructure,runtimeID);
			break;
		case _CHECK:
			vResult=check(aFrame,aFunInputStructure,runtimeID);
			break;
		case _EXIT:
			vResult=exit(aFrame,aFunInputStructure,runtimeID);
			break;
		case _UPDATE:
			vResult=update(aFrame,aFunInputStructure,runtimeID);
			break;
		case _SETUP:
			vResult=setup(aFrame,aFunInputStructure,runtimeID);
			break;
		case VALUE	:
			vResult=getValueList(aFrame,aFunInputStructure,runtimeID);
			break;
		case _FORWARD :
			vResult=forward(aFrame,aFunInputStructure,runtimeID);
			break;
		case _BACK	:
			vResult=back(aFrame,aFunInputStructure,runtimeID);
			break;
		case _AUTO:
			vResult=auto(aFrame,aFunInputStructure,runtimeID);
			break;
		case _RISLIST:
			vResult=responseList(aFrame,aFunInputStructure,runtimeID);
			break;
		case _SAVE :
			vResult=save(aFrame,aFunInputStructure,runtimeID);
			break;
		case _SAVE_AS:
			vResult=saveAs(aFrame,aFunInputStructure,runtimeID);
			break;
		case STR_CFG: 
		case INP_GES:
			vResult=readDomCfgStruct(aFrame,aFunInputStructure,runtimeID);
			break;
		case STR_LET:
		case STR_RIS:
		case STR_RIV:
			vResult=initRuntime(aFrame,aFunInputStructure,runtimeID);
			break;
		default:
			vResult=undefinedMethod(aFunInputStructure);
		}
		long delta = System.currentTimeMillis()-t0;
		
		// The fun text is cut to 200 characters plus "... " for the summary lines, but the full
		// request was already logged before dispatch.
		String fun = aFunInputStructure.toString();
		if(fun.length()>200)
			fun=fun.substring(0,200)+"... ";
		LogManager.logMultiLine(LogManager.LOGGER.G30.getCode(),"Richiesta_num="+requestCount+ " impiegati="+delta+" ms. fun="+fun+" Risposta="+vResult);
		LogManager.info("PERF"+LogManager.LOGGER.G30.getCode(),"Richiesta_num="+requestCount+ " impiegati="+delta+" ms. fun="+fun);
				

		// controlli di diagnostica, solo in modalità debug
		if(iDebugMode) {
		// Diagnostics: an error is logged when the reply or the runtime XML holds an answer equal
		// to "|", including the specific CFG_PREFIX_ column and the Oggetto with that Codice.
		if(vResult.indexOf("CFG_PREFIX_M120_8040_01(|)")>=0) {
			LogManager.error("Errore nell'esecuzione della fun:"+aFunInputStructure.toString());			}
		LogManager.log("INPG30","------------------------------------------------------------------------------");
		LogManager.log("INPG30","--------------- Richiesta_num= "+requestCount+" --------------------------------------");
		LogManager.logMultiLine("INPG30"," - fun="+aFunInputStructure.toString());
		LogManager.logMultiLine("INPG30"," - impiegati="+delta);
		LogManager.logMultiLine("INPG30"," - Risposta="+UIXmlUtilities.prettyFormat(vResult));
		
		
		// After _EXIT the runtime is no longer in runtimeList, so getRuntime would throw. The
		// runtime checks are therefore skipped for that method.
		if(!FUN_MET._EXIT.equals(funMet)) {
			UIInputPanelG30Runtime vRuntime = getRuntime(runtimeID);
			
			if(vRuntime.getXmlAsString().indexOf("Ris=\"|\"")>0) {
				
				LogManager.error("Errore nell'esecuzione della fun:"+aFunInputStructure.toString());
			}
			Element dom = (Element)vRuntime.getXmlForm().selectSingleNode("//Oggetto[@Codice='M120_8040_01']");
			if(dom!=null) {
				Element ris = (Element)dom.selectSingleNode("Risposte/Risposta");
				if(ris!=null && "|".equals(ris.attributeValue("Ris"))) {
					LogManager.error("Errore nell'esecuzione della fun:"+aFunInputStructure.toString());
				}
				
			}
		LogManager.log("INPG30"," sezione prima="+sezcorrente);
			if(! sezcorrente.equals(getRuntime(runtimeID).getCurrSectionObject().asXml()))
				LogManager.logMultiLine("INPG30"," sezione DOPO="+UIXmlUtilities.prettyFormat(getRuntime(runtimeID).getCurrSectionObject().asXml()));
					
		LogManager.logMultiLine("INPG30"," - XML configuratore prima="+XmlRuntimePrima);
		if(! XmlRuntimePrima.equals(vRuntime.getXmlAsString()))
			LogManager.logMultiLine("INPG30"," - Xml configuratore DOPO ="+UIXmlUtilities.prettyFormat(vRuntime.getXmlAsString()));
		
		}
		}
		
       return vResult; 
		
	}
		
	}

	/**
	 * The reply carries message MSG.1124 at level 60 as an information message. null is returned
	 * only when serializing the document fails.
	 */
	private String undefinedMethod(UIFunInputStructure aFunInputStructure) {
		Document vDoc=UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
		UIXmlUtilities.addMessage(vDoc,LangManager.getMsgDef("MSG.1124", "Errore: metodo non gestito"),aFunInputStructure,null,60,UIMessageObject.TYPE.INFORMATION);
		try {
			return UIXmlUtilities.writeToStringFromDocument(vDoc);
		} catch (Exception e) {
		    LogManager.error(e);
		}
		return null;
	}

	private String saveAs(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String runtimeID) {
		return null;
	}

	/**
	 * Runs check first, which validates the input line, stores the accepted answers in the runtime
	 * and gives the panel XML. Then the runtime saves, and its Messaggio elements are copied onto
	 * that XML. Runtime, UIG30 and IO exceptions are logged and turned into a message reply.
	 */
	private String save(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String runtimeID) {
		String vResult=null;

		try {
			// check's reply, with its Upd flag and field messages, is the base of the answer.
			// save() is called after it whatever check reported.
			String vXmlInputPanel=check(aFrame,aFunInputStructure,runtimeID);

			UIInputPanelG30Runtime vRuntime=getRuntime(runtimeID);
			LogManager.logMultiLine(LogManager.LOGGER.G30.getCode(), vRuntime.getXmlAsString());
			Element vMessaggi=vRuntime.save();
			
			// se è una nuova configurazione, si aggiornano le informazioni di salvataggio con le chiavi ottenute
			if(vRuntime.isNewCfg()) {
				Element key=vRuntime.getKeyAfterSave();
				vRuntime.setSaveInfoCurrCfg(key);
			}
			
			
			Document vDoc=UIXmlUtilities.buildDocumentFromXmlString(vXmlInputPanel);
			if(vMessaggi!=null) {
				List vMsgList = vMessaggi.elements("Messaggio");
				for (int i = 0; i < vMsgList.size(); i++) {
					Element m = (Element)vMsgList.get(i);
					vDoc.getRootElement().addElement("Messaggio").addAttribute("Testo",
							m.attributeValue("Testo")).addAttribute("Livello", 
									m.attributeValue("Livello")).addAttribute("Tipo", 
											getTipoMessaggio(m.attributeValue("Livello")));
				}
				// When an Esito with Stato OK exists, the reply is replaced by a bare document
				// with a CLOSE action, and the copied messages go with the old document. With no
				// OK result and no messages, MSG.0265 is added at level 90.
				Element vEsitoOK=(Element)vMessaggi.selectSingleNode("Esito[@Stato='OK']");
				if(vEsitoOK!=null) {
					vDoc=UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
					Element vActions=vDoc.getRootElement().addElement("Actions");
					vActions.addElement("Action").addAttribute("Type", "CLOSE").addAttribute("Exec", "CLOSE");
				}else if(vMsgList.isEmpty()){
					vDoc.getRootElement().addElement("Messaggio").addAttribute("Testo",LangManager.getMessage("MSG.0265")).addAttribute("Livello", "90").addAttribute("Tipo", "ERRORE");
				}
			}
			vResult=UIXmlUtilities.writeToStringFromDocument(vDoc);
		} catch (RuntimeException | UIG30Exception | IOException e) {
			LogManager.error(LogManager.LOGGER.ALL,e);
			vResult=UIXmlUtilities.getMessageFromException(e, UIXmlUtilities.buildLoocupDocument(aFunInputStructure), aFunInputStructure);
		}

		return vResult;
	}

	/**
	 * Maps a numeric level to a message type: up to 30 gives INFO, 31 to 60 gives WARN, and above
	 * 60 gives ERROR. For example, "60" gives WARN and "90" gives ERROR; null or non-numeric text
	 * gives INFO.
	 */
	private String getTipoMessaggio(String aLivello) {
		int vLivello=-1;
		try {
			vLivello=Integer.parseInt(aLivello);
			if(vLivello<=30) return "INFO";
			else if(vLivello>60) return "ERROR";
			else return "WARN";
		}catch(Exception e) {
			return "INFO";
		}
	}

	/**
	 * Returns the column layout of a configured question's sub-questions plus one empty row.
	 * Question and runtime are read from the first object's parameter. Example:
	 * "J5Q-F1__qst__Q7__runtime_id__R9" has __qst__ at 6 and __runtime_id__ at 15, so the question
	 * is substring(13,15) = "Q7" and the runtime is substring(29) = "R9".
	 */
	private String readDomCfgStruct(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String runtimeID) {

		String vParamOgg1=aFunInputStructure.getParametroOggetto1();

		int vPosQstId=vParamOgg1.indexOf(QST_ID);
		int vPosRuntimeId=vParamOgg1.indexOf(RUNTIME_ID);

		String vRuntimeId=null;
		// Only a marker after index 0 counts. Otherwise the runtime id of the request is used.
		if(vPosRuntimeId>0) {
			vRuntimeId=vParamOgg1.substring(vPosRuntimeId+RUNTIME_ID.length());
		}else {
			vRuntimeId=runtimeID;
		}
		
		String vFormCode=null;
		if(vPosQstId>2) {
			vFormCode=vParamOgg1.substring(2,vPosQstId);
		}else {
			vFormCode=vParamOgg1.substring(2);
		}
		
		
		String vQstCode=null;
		// Without both markers, indexOf gives -1, the range test fails, and the question code
		// falls back to the first object's code and then to parameter K1 when that is empty.
		if((vPosQstId+QST_ID.length())>0 && (vPosQstId+QST_ID.length())<vPosRuntimeId) {
			vQstCode=vParamOgg1.substring(vPosQstId+QST_ID.length(),vPosRuntimeId);
		}else {
			vQstCode=aFunInputStructure.getCodiceOggetto1();
		}
		
		if(vQstCode.isEmpty()) {
			vQstCode=aFunInputStructure.getParamValue("K1");
		}
	
		UIInputPanelG30Runtime vRuntime=getRuntime(vRuntimeId);
		UISectionObject vSection = vRuntime.getCurrSectionObject();
		
		// The cast requires the question to be a configured question of the runtime's current
		// section.
		UICfgQuestionObject vCfgQst=(UICfgQuestionObject)vSection.getQuestion(vQstCode);
		UIGridColumn[] cols = getCfgQuestionGrid(vCfgQst);
		
		Document vDoc=UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
		Element vGrid = vDoc.getRootElement().addElement("Griglia");
		for (int i = 0; i < cols.length; i++) {
			vGrid.add(UIXmlUtilities.buildElementFromString(cols[i].getXml()));
		}
		
		// The single row gets one '|' per column, so three columns give Fld="|||".
		if(vCfgQst.getResponsesList()!=null && !vCfgQst.getResponsesList().isEmpty()) {
			StringBuilder vFld=new StringBuilder();
			for (int i = 0; i < cols.length; i++) {
				vFld.append("|"); //da colonne vuote
			}
			vDoc.getRootElement().addElement("Righe").addElement("Riga").addAttribute("Fld", vFld.toString());
		}else {
			StringBuilder vFld=new StringBuilder();
			for (int i = 0; i < cols.length; i++) {
				vFld.append("|"); //da colonne vuote
			}
			vDoc.getRootElement().addElement("Righe").addElement("Riga").addAttribute("Fld", vFld.toString());
		}

		String vXml;
		try {
			vXml = UIXmlUtilities.writeToStringFromDocument(vDoc);
		} catch (IOException e) {
			LogManager.error(aFunInputStructure.toString(), e);
			return null;
		}
		return vXml;
	}

	/**
	 * One column per sub-question, named with CFG_PREFIX_ so names match addFieldToFields and
	 * addComboNode in configuration mode. A subsection skips the first sub-question, so the array
	 * is one shorter; four sub-questions give three columns from indexes 1 to 3. Questions with
	 * decimals get the extension "InrDec(n)".
	 */
	UIGridColumn[] getCfgQuestionGrid(UICfgQuestionObject vCfgQst) {
		HashVector v = vCfgQst.getSubQuestions();
		UIGridColumn[] cols = new UIGridColumn[v.size()+ (vCfgQst.isSubSection()?-1:0)];
		int colindex=0;
		for (int i = 0; i < v.size(); i++) {
			// nelle sottosezioni la prima sotto-domanda non diventa colonna
			if(i==0 && vCfgQst.isSubSection()) {}
			else {
			UIQuestionObject vQst =(UIQuestionObject) v.elementAt(i);
			String vLun = UIGridColumn.getLun(vQst.getTipoParametroOggettoRisposta(),vQst.getLunghezza(),vQst.getDecimali());
			cols[colindex] = new UIGridColumn("CFG_PREFIX_"+vQst.getQuestionCode(), vQst.getQuestionText(), "", vLun, getIOCfgQuestion(vQst), getTipoParametroOggettoRisposta(vCfgQst, vQst), "", "", null,null, "", getComponent(vQst), true);
			if(vQst.getDecimali()>0) cols[colindex].setComponentExtension("InrDec("+vQst.getDecimali()+")");
			colindex++;
		}
		}
		return cols;
	}

	private String getTipoParametroOggettoRisposta(UICfgQuestionObject vCfgQst, UIQuestionObject vQst) {
		String vTipoParametro=vQst.getTipoParametroOggettoRisposta();
		if(vCfgQst.isSingleSeclection()) {
			if("V2SI/NO".equalsIgnoreCase(vTipoParametro)) {
				return vTipoParametro;
			}
		}
		return vTipoParametro;
	}

	/**
	 * Parses the setup string into name/value pairs and returns the ID entry, or null when none is
	 * present.
	 */
	private String getRuntimeID(UIFunInputStructure aFunInputStructure) {
		String vSetupSetup= aFunInputStructure.getSetupSetup();
		Hashtable<String,String> h =UIFunInputStructure.buildParamVarsList(vSetupSetup);
		return h.get("ID");
	}
	
	/**
	 * Same parsing as getRuntimeID, returning the FLD entry instead.
	 */
	private String getField(UIFunInputStructure aFunInputStructure) {
		String vSetupSetup= aFunInputStructure.getSetupSetup();
		Hashtable<String,String> h =UIFunInputStructure.buildParamVarsList(vSetupSetup);
		return h.get("FLD");
	}
	
	
	private String getRuntimeID_test_mode(UIFunInputStructure aFunInputStructure) {
		String vSetupSetup= aFunInputStructure.getSetupSetup();
		Hashtable<String,String> h =UIFunInputStructure.buildParamVarsList(vSetupSetup);
		String vRuntimeID=h.get("ID"); 
		
		
		int vPosRuntimeId=aFunInputStructure.getParametroOggetto1().indexOf(RUNTIME_ID);
		String vRuntimeId=null;
		if(vPosRuntimeId>0) {
			vRuntimeId=aFunInputStructure.getParametroOggetto1().substring(vPosRuntimeId+RUNTIME_ID.length());
		}else {
			h =UIFunInputStructure.buildParamVarsList(aFunInputStructure.getParametro());
			String vP1=h.get("P1");
			if(vP1!=null) {
			  vPosRuntimeId=vP1.indexOf(RUNTIME_ID);
			 if(vPosRuntimeId>0) {
				 vRuntimeId=vP1.substring(vPosRuntimeId+RUNTIME_ID.length());
			 }}
		}
		
		
		return vRuntimeID;
	}
	
	private String responseList(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String runtimeID) {
		return null;
	}

	
	private String auto(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String runtimeID) {
		return null;
	
	}

	/**
	 * Controlla le risposte ricevute e le riporta nella riga di output.
	 * @param aRuntime
	 * @param vSection
	 * @param input
	 * @param aLine
	 * @param aMethod
	 * @return true se una risposta non è valida o la sezione ha un messaggio di errore
	 */
	private boolean checkAndSetResponses(UIInputPanelG30Runtime aRuntime,UISectionObject vSection,Element input,Element aLine, FUN_MET aMethod) {
		long t0=System.currentTimeMillis();
		//Riporto le risposte in maschera, ma prima controllo se sono tutte valide
		boolean vErrorState=false;
		// Without an After element, no field is checked or written and the result is false, so the
		// caller carries on as if the answers were valid.
		if(input==null) return vErrorState;
		boolean vMissingResponse=false;
		for (int i = 0; i < vSection.getQuestionsCount(); i++) {
			UIQuestionObject vQst=vSection.getQuestionAt(i);
			if(vQst.isVisible()) {
				String vResponse=null;
				String vNota=null;
				// A note attribute, even an empty one, overwrites the question's note before the
				// answer is checked.
				Attribute vRespAttrNota=input!=null ? input.attribute(QST_NOTE_PREFIX+vQst.getQuestionCode()) : null;
				if(vRespAttrNota!=null) {
					vNota=vRespAttrNota.getValue();
					if(vNota==null) vNota="";
					vQst.setNota(vNota);
				}
				Attribute vResponseAttribute=(input!=null ? input.attribute(vQst.getQuestionCode()): null);

				// An absent answer attribute leaves vResponse null.
				// checkSingleResponse_addFieldToLine then shows the stored answer and stores
				// nothing.
				if(vResponseAttribute!=null) {
					vResponse=vResponseAttribute.getValue();
				}
				switch (checkSingleResponse_addFieldToLine(aRuntime,aLine,vQst,vResponse,false)) {
				case ERR_RESPONSE:
					vErrorState=true;
					break;
				// A missing mandatory answer gets a message on its field but does not set the
				// returned error state, so forward and back can still move on.
				case MISSING_RESPONSE:
					vMissingResponse=true;
					break;
				default:
					if(vResponse==null) {
						vResponse="";
					}
					break;
				}		
			}
		}
		LogManager.log(LogManager.LOGGER.G30.getCode(),"back . set Response impiegati="+(System.currentTimeMillis()-t0) +" ms");
		// An error message already on the section also counts as an error.
		vErrorState=vErrorState || vSection.getErrorMessage()!=null;
		
		return vErrorState;
	}

	/**
	 * Validates the client's answers for the current section and, only if they pass, asks the
	 * runtime to go back one section. It then returns setup, grid and fields for whichever section
	 * is current. Input that does not parse gives a null document and skips validation.
	 */
	private String back(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String runtimeID) {
		UIInputPanelG30Runtime vRuntime=getRuntime(runtimeID);
		UISectionObject vSection = vRuntime.getCurrSectionObject();
		String vInput=aFunInputStructure.getInput();
		Document vInputDoc=UIXmlUtilities.buildDocumentFromXmlString(vInput);
		Element vLineBefore=vInputDoc!=null ? (Element)vInputDoc.selectSingleNode("/*/EXU/Line/Before") : null;
		Element vLineAfter=vInputDoc!=null ? (Element)vInputDoc.selectSingleNode("/*/EXU/Line/After") : null;
		
		
		
		
		boolean vErrorState = false;
		Document vDoc=UIXmlUtilities.buildLoocupDocument(aFunInputStructure);

		Element vLine=vDoc.getRootElement().addElement("Line");
		vLine.addAttribute("Id", "0").addAttribute("Row", "1");
		
		//Riporto le risposte in maschera, ma prima controllo se sono tutte valide
			vErrorState=checkAndSetResponses(vRuntime,vSection,vLineAfter,vLine,FUN_MET._BACK);
		


		//se c'è errore non eseguo il backward
		String vBackwardErrorMessage=null;
		if (!vErrorState) {
			try {
				// A failed step back keeps the old section and reports the exception text as a
				// level-90 message.
				vSection = vRuntime.backLoocUp();
			} catch (UIG30Exception e) {
				LogManager.error(e);
				vBackwardErrorMessage= e.getMessage();
				vErrorState=true;
			}
		}

		// vSection is the previous section after a successful step, or the unchanged current one
		// after an error.
		addSetupNode(vDoc, runtimeID,vSection.getQuestionList(),false);

		// GRIGLIA
		Element vGrid = vDoc.getRootElement().addElement("Griglia");
		UIGridColumn[] cols = getQuestionGrid(vSection,runtimeID);
		for (int i = 0; i < cols.length; i++) {
			vGrid.add(UIXmlUtilities.buildElementFromString(cols[i].getXml()));
		}
		
		//riempio i Field della riga
		if(!vErrorState) {
			// Passing null makes each field show the answer stored in the runtime. Nothing is
			// stored again, but invalid stored answers still mark the line.
			for (int i = 0; i < vSection.getQuestionsCount(); i++) {
				UIQuestionObject vQst = vSection.getQuestionAt(i);
				if (vQst.isVisible()) {
					if(CHECK_STATE.ERR_RESPONSE == checkSingleResponse_addFieldToLine(vRuntime,vLine,vQst,null,false)) {
						vErrorState=true;
					}
				}
			}
		}
		
		vLine.addAttribute("Upd", vErrorState?"No" : "Yes");
		// Reading the message also removes it from the section, so it is reported once and not
		// carried into the next request.
		String vErrorMsg = vRuntime.getCurrSectionObject().getErrorMessageAndRemoveMsgNode();
		if(StringUtility.isNotEmpty(vErrorMsg)) {
			vDoc.getRootElement().addElement("Messaggio").addAttribute("Testo",
					vErrorMsg).addAttribute("Livello", "90").addAttribute("Tipo", "ERROR");
		}
		if(StringUtility.isNotEmpty(vBackwardErrorMessage)) {
			vDoc.getRootElement().addElement("Messaggio").addAttribute("Testo",
					vBackwardErrorMessage).addAttribute("Livello", "90").addAttribute("Tipo", "ERROR");
		}
		return writeToStringFromDoc(aFunInputStructure, vDoc);
	}

	/**
	 * When K1 names a configured question, the update is treated as a check of that question's
	 * sub-question line. Otherwise it is handled exactly like forward, which validates and
	 * advances the section.
	 */
	private String update(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String runtimeID) {
		UIInputPanelG30Runtime vRuntime=getRuntime(runtimeID);
		UISectionObject vSection = vRuntime.getCurrSectionObject();
		String vQstCfgCode=aFunInputStructure.getParamValue("K1");
		UIQuestionObject vQst = null;
		if (StringUtility.isNotEmpty(vQstCfgCode)) {
			vQst = vSection.getQuestion(vQstCfgCode);
		}
		if (vQst != null && vQst.isConfigured()) {
			return check(aFrame, aFunInputStructure, runtimeID);
		}
		return forward(aFrame, aFunInputStructure, runtimeID);
	}

	private String getValueList(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String runtimeID) {
		return null;
		
	}

	/**
	 * Throws a RuntimeException naming the id when none is registered. Only handlers that catch
	 * RuntimeException, such as check and save, turn this into a message reply.
	 */
	private UIInputPanelG30Runtime getRuntime(String runtimeID) {
		UIInputPanelG30Runtime vRuntime=runtimeList.get(runtimeID);

		if(vRuntime==null) {
			throw new RuntimeException("Runtime not defined: "+ runtimeID);
		}
		return vRuntime;
	}

	/**
	 * Inizio metodi per lo xml di ritorno
	 */

	private String check(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String runtimeID){
		// Two modes. When K1 names a multiple configured question, its sub-question answers are
		// rebuilt from Before and After and validated, with Insert allowed in the setup. Otherwise
		// the section's answers are validated and stored, and setup and grid are rebuilt without
		// changing section. Any RuntimeException becomes a message reply.
		try {
		boolean vErrorState=false;
		UIInputPanelG30Runtime vRuntime=getRuntime(runtimeID);
		UISectionObject vSection = vRuntime.getCurrSectionObject();

		String vQstCfgCode=aFunInputStructure.getParamValue("K1");		

		String vInput=aFunInputStructure.getInput();
		
		LogManager.log(LogManager.LOGGER.G30,"check. ricevuto: "+vInput);
		LogManager.log(LogManager.LOGGER.G30,"check: trasformato:"+vInput);

		Document vInputDoc=UIXmlUtilities.buildDocumentFromXmlString(vInput);
		
		// Input that is not XML leaves vInputDoc null. The exception raised here is caught at the
		// end of the method and becomes a message reply.
		Element vLineBefore=(Element)vInputDoc.selectSingleNode("/*/EXU/Line/Before");
		String before=vLineBefore!=null ? vLineBefore.asXML() : "";

		Element vLineAfter=(Element)vInputDoc.selectSingleNode("/*/EXU/Line/After");
		String after=vLineAfter!=null ? vLineAfter.asXML() : "";
		
		Document vDoc=UIXmlUtilities.buildLoocupDocument(aFunInputStructure);

		Element vLine=vDoc.getRootElement().addElement("Line");
		vLine.addAttribute("Id", "0").addAttribute("Row", "1");

		UIQuestionObject vCfgQst = null;
		if (vQstCfgCode != null) {
			vCfgQst = vSection.getQuestion(vQstCfgCode);
		}
		if (vCfgQst!=null && vCfgQst.isMultipla() && vCfgQst.isConfigured()) {
			Document vCfgRespDoc = vRuntime.buildCfgRespDoc(vLineBefore, vLineAfter, (UICfgQuestionObject) vCfgQst,false);
			HashVector vSubQstList = ((UICfgQuestionObject) vCfgQst).getSubQuestions();
			addSetupNode(vDoc, runtimeID, vSubQstList, true);

			for (int i = 0; i < vSubQstList.size(); i++) {
				UIQuestionObject vQst = (UIQuestionObject) vSubQstList.elementAt(i);
				Element vRispElem = (Element) vCfgRespDoc.getRootElement().selectSingleNode(
						"Risposte/Risposta[@Dom='" + vQst.getQuestionCode() + "']");
				String vRisposta="";
				if (vRispElem != null)
					vRisposta=vRispElem.attributeValue("Ris");
					
				// A non-null answer (empty when absent) means the stored answer is never used:
				// empty answers go through isValidResponse rather than the mandatory test. The
				// true flag marks a sub-question when storing, and any result other than OK blocks
				// the update.
				if(CHECK_STATE.OK !=(checkSingleResponse_addFieldToLine(vRuntime,vLine, vQst,vRisposta==null?"":vRisposta, true))) {
					vErrorState=true;
				}
			}
			vLine.addAttribute("Upd", vErrorState ? "No" : "Yes");
		} else {
			
			// Riporto le risposte in maschera, ma prima controllo se sono tutte valide
			vErrorState=checkAndSetResponses(vRuntime,vSection,vLineAfter,vLine,FUN_MET._CHECK);

			addSetupNode(vDoc, runtimeID,vSection.getQuestionList(),false);

			// GRIGLIA
			Element vGrid = vDoc.getRootElement().addElement("Griglia");
			UIGridColumn[] cols = getQuestionGrid(vSection,runtimeID);
			for (int i = 0; i < cols.length; i++) {
				vGrid.add(UIXmlUtilities.buildElementFromString(cols[i].getXml()));
			}
			vLine.addAttribute("Upd", vErrorState ? "No" : "Yes");
			}
		
		String vResult = null;
		// A section error message is read, removed from the section and added to the reply at
		// level 90.
		if(vSection.getErrorMessage()!=null) {
			vErrorState=true;
			String vErrorMsg = vRuntime.getCurrSectionObject().getErrorMessageAndRemoveMsgNode();
			if(StringUtility.isNotEmpty(vErrorMsg)) {
				vDoc.getRootElement().addElement("Messaggio").addAttribute("Testo",
						vErrorMsg).addAttribute("Livello", "90").addAttribute("Tipo", "ERROR");
			}
		}
		vResult=writeToStringFromDoc(aFunInputStructure, vDoc);
		if(vResult==null) {
			System.out.println("ERRORE!!!!");
		}
		return vResult;
		}catch(RuntimeException exc) {
			LogManager.error(exc);
			return UIXmlUtilities.getMessageFromException(exc, UIXmlUtilities.buildLoocupDocument(aFunInputStructure), aFunInputStructure);
		}

	}

	/**
	 * Returns null after logging the request when serialization fails with an IOException.
	 */
	private String writeToStringFromDoc(UIFunInputStructure aFunInputStructure,Document vDoc) {
		try {
			return UIXmlUtilities.writeToStringFromDocument(vDoc);
		} catch (IOException e) {
			LogManager.error(aFunInputStructure.toString(),e);
			return null;
		}
	}

	/**
	 * Finds or creates Setup/Program/EXU under the root, so a document built with
	 * buildLoocupDocument is extended rather than duplicated. Insert is allowed only for
	 * configuration lists, Update always and Delete never. The runtime's commands, one Field per
	 * visible question and the combo lists are added after that.
	 */
	private void addSetupNode(Document vDoc, String runtimeID,HashVector aQstList,boolean aIsCfgQuestion) {
		UIInputPanelG30Runtime vRuntime = getRuntime(runtimeID);
		Element vSetup = vDoc.getRootElement().element("Setup");
		if (vSetup == null) {
			vSetup = vDoc.getRootElement().addElement("Setup");
		}

		Element vProgram = vSetup.element("Program");
		if (vProgram == null) {
			vProgram = vSetup.addElement("Program");
		}
		Element inputPanelSetup = vProgram.element("EXU");
		if (inputPanelSetup == null) {
			inputPanelSetup = vProgram.addElement("EXU");
		}

		Element vActions = inputPanelSetup.element("Actions");
		if (vActions == null) {
			vActions = inputPanelSetup.addElement("Actions");
		}
		vActions.addAttribute("Insert", aIsCfgQuestion ? "Yes" : "No").addAttribute("Update", "Yes")
				.addAttribute("Delete", "No");


		vRuntime.addComandi(inputPanelSetup,runtimeID);
		inputPanelSetup.addElement("Config").addAttribute("InitRow", "Yes");
		
		

		Element vFields = inputPanelSetup.addElement("Fields");
		for (int i = 0; i < aQstList.size(); i++) {
			UIQuestionObject vQst = (UIQuestionObject)aQstList.elementAt(i);
			if(vQst.isVisible()) {	
				addFieldToFields(vFields, vQst,aIsCfgQuestion);
			}
		}

		//lista di combo x configurazione o domanda semplice
		addComboNode(inputPanelSetup,vRuntime,aQstList,aIsCfgQuestion);

		
		LogManager.logMultiLine(LogManager.LOGGER.G30.getCode(), "setup node:\r\n" + inputPanelSetup.asXML());
	}

	/**
	 * Builds the text of a function for component EXU, service JA_00_53 and the given method, such
	 * as "*FORWARD".
	 */
	private String getButtonFun(String loocupMet,String runtimeID) {
		UIFunInputStructure vFun = new UIFunInputStructure();
		vFun.setCompServFunMetodo("EXU", "JA_00_53", loocupMet);
		return vFun.toString();
	}

	/**
	 * Adds a Field for the question to the line and returns its check state. The answer shown is
	 * aResponse, or the stored answer when aResponse is null. A non-null answer is validated; a
	 * null one gets an empty value and a DLP.0235 message when the question is mandatory and not
	 * of type V2SI/NO.
	 */
	private CHECK_STATE checkSingleResponse_addFieldToLine(UIInputPanelG30Runtime aRuntime,Element aLineElement,UIQuestionObject aQuestion,String aResponse,boolean aIsSubQuestion) {
		String valoreIniziale=null;
		CHECK_STATE vChekState=CHECK_STATE.OK;
		String vResponse=aResponse!=null?aResponse:aQuestion.getResponseForWeb();
		boolean isValidResponse=false;
		if(vResponse!=null) {
			Element vField=aLineElement.addElement("Field");
			vField.addAttribute("Cod",aQuestion.getQuestionCode()).addAttribute("Val", vResponse);
			isValidResponse=aQuestion.isValidResponse(vResponse);
			if(!isValidResponse) {
				vField.addElement("Messaggio").addAttribute("Testo",
						LangManager.getMsgDef("MSG.1125", "Risposta non valida!"));
				vChekState=CHECK_STATE.ERR_RESPONSE;
			} 
		}else {
			Element vField=aLineElement.addElement("Field");
			vField.addAttribute("Cod",aQuestion.getQuestionCode()).addAttribute("Val", "");
			if(aQuestion.isObbligatoria() && !"V2SI/NO".equals(aQuestion.getTipoParametroOggettoRisposta())) {
				vField.addElement("Messaggio").addAttribute("Testo",
						LangManager.getMessage("DLP.0235"));
				vChekState=CHECK_STATE.MISSING_RESPONSE;
			}
		}

		// When the question manages a note, a note field is always written, empty when no note is
		// present, so the line keeps the same shape as the grid.
		if(aQuestion.isNotaGestitaComeDomanda() || aQuestion.isNotaGestitaInPopup()) {
			if(aQuestion.isNotaPresente()) {
				aLineElement.addElement("Field").addAttribute("Cod", QST_NOTE_PREFIX+aQuestion.getQuestionCode())
				.addAttribute("Val", aQuestion.getNota());
			}else {
				aLineElement.addElement("Field").addAttribute("Cod", QST_NOTE_PREFIX+aQuestion.getQuestionCode())
				.addAttribute("Val", "");
			}
		}
		
		// A blank image type means no image column. Otherwise the image field repeats the answer,
		// but only when that answer passed validation.
		if(aQuestion.getImageType()!=' ') {
			if(isValidResponse) {
				aLineElement.addElement("Field").addAttribute("Cod", QST_IMG_PREFIX+aQuestion.getQuestionCode())
				.addAttribute("Val", vResponse);
			}else {
				aLineElement.addElement("Field").addAttribute("Cod", QST_IMG_PREFIX+aQuestion.getQuestionCode())
				.addAttribute("Val", "");
				
			}
			
		}
		
		
		//LA RISPOSTA VA MEMORIZZATA DOPO
		if(vChekState==CHECK_STATE.OK && aResponse!=null) {
			aRuntime.setResponseWeb(aQuestion,null,null, vResponse, null, true,valoreIniziale,aIsSubQuestion);
		}
		return vChekState;
		
	}

	/**
	 * Uses runtimeList.get rather than getRuntime, so an unknown id is not an error. The
	 * configuration lock is freed before the runtime is dropped, and the reply is a bare document.
	 */
	private String exit(MainGuiFrame aFrame,UIFunInputStructure aFunInputStructure, String runtimeID) {
		UIInputPanelG30Runtime vRuntime=runtimeList.get(runtimeID);
		if(vRuntime!=null) {
			vRuntime.freeCfgLock();
			runtimeList.remove(runtimeID);
		}

		Document vDoc=UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
		return writeToStringFromDoc(aFunInputStructure,vDoc);
	}

	/**
	 * Returns the first grid. With K1 it gives the sub-question columns of that configured
	 * question and one row of empty values. Without K1 it gives the first section's columns and
	 * the current values. A headless initialization is run once, only without K1, and a non-null
	 * result marks it done.
	 */
	private String init(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String runtimeID) {

		UIInputPanelG30Runtime vRuntime=getRuntime(runtimeID);
		String vQstCfgCode=aFunInputStructure.getParamValue("K1");
		try {
			if(!vRuntime.getInitHeadlessOk()) {

				if(StringUtility.isEmpty(vQstCfgCode) && vRuntime.initHeadless()!=null) {
					vRuntime.setInitHeadlessOk(true);
				} 
			}
			UISectionObject vSectionObject=null;
			if(StringUtility.isNotEmpty(vQstCfgCode)) {
				vSectionObject=vRuntime.getCurrSectionObject();
				UIQuestionObject vCfgQst = vSectionObject.getQuestion(vQstCfgCode);
				// The cast requires K1 to name a configured question; a single row of empty
				// strings matches the column count.
				UIGridColumn[] cols = getCfgQuestionGrid((UICfgQuestionObject)vCfgQst);
				String[] vValues= new String[cols.length];
				for (int i = 0; i < cols.length; i++) vValues[i]="";
				UIGridRow[] rows = { new UIGridRow("", "", "", vValues) };
				UIGridXmlObject vGrid = new UIGridXmlObject(cols, rows);
				return vGrid.getXml("", aFunInputStructure.toString(), "", "");
			}else {
				vSectionObject = vRuntime.getFirstSection();
				UIGridColumn[] cols = getQuestionGrid(vSectionObject,runtimeID);
				UIGridRow[] rows = { new UIGridRow("", "", "", getValues(vRuntime)) };
				UIGridXmlObject vGrid = new UIGridXmlObject(cols, rows);
				return vGrid.getXml("", aFunInputStructure.toString(), "", "");
			}
		} catch (UIG30Exception | CfWebException e) {
			LogManager.error("Errore nell'inizializzazione: " , e);
		} 
		return null;
	}

	/**
	 * Returns only the setup node. With K1 it is the setup of a multiple configured question's
	 * sub-questions (Insert allowed); if K1 names another kind of question, the document has no
	 * setup. Without K1 it is the setup of the first section. Any failure yields the library's
	 * null response instead of null.
	 */
	private String setup(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String runtimeID) {
		UIInputPanelG30Runtime vRuntime=getRuntime(runtimeID);
		String vResult = null;
		boolean vSetupOk = false;
		try {
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
			UISectionObject vSection = null;
			String vQst=aFunInputStructure.getParamValue("K1");
			if (StringUtility.isNotEmpty(vQst)) {
				UISectionObject vCurrSection = vRuntime.getCurrSectionObject();
				if(vCurrSection != null) {
					UIQuestionObject vQstObj = vCurrSection.getQuestion(vQst);
					if (vQstObj != null && vQstObj.isMultipla() && vQstObj.isConfigured()) {
						addSetupNode(vDoc, runtimeID,((UICfgQuestionObject)vQstObj).getSubQuestions(),true);
						vSetupOk = true;
					}
				}
			} else {
				vSection = vRuntime.getFirstSection();
				addSetupNode(vDoc, runtimeID,vSection.getQuestionList(),false);
				vSetupOk = true;
			}
			vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
		} catch (UIG30Exception e) {
			LogManager.error(e);
		} catch (IOException e) {
			LogManager.error(e);
		}
		if (vResult == null) {
			vResult = UIXmlUtilities.buildNullResponse("", "", aFunInputStructure);
		}
		return vResult;
	}

	/**
	 * Builds one Combo list per visible question in the list. A question with values gets an empty
	 * entry first when it is not mandatory, then one entry per value element with Val=Codice and
	 * Des=Testo. A value flag with a zero count gives a single empty entry. A question with a
	 * filter code gets a Field carrying its search function, or "" when none.
	 */
	private void addComboNode(Element inputPanelSetup,UIInputPanelG30Runtime aRuntime,HashVector aQstList,boolean aIsCfgQuestion) {
		Element vCombo = inputPanelSetup.addElement("Combo");
		for (int i = 0; i < aQstList.size(); i++) {
			UIQuestionObject vQst=(UIQuestionObject)aQstList.elementAt(i);
			if(vQst.isVisible()) {
				if(vQst.hasValues()) {
					if (vQst.getValuesCount() > 0) {
						List vValList = vQst.getValueList();
						// se la domanda non è obbligatoria si aggiunge anche la voce vuota
						if(!vQst.isObbligatoria()) {
							// Names carry CFG_PREFIX_ in configuration mode so they match the
							// Fields and grid columns built for sub-questions.
							vCombo.addElement("Field")
							.addAttribute("Name", (aIsCfgQuestion?"CFG_PREFIX_":"")+vQst.getQuestionCode())
							.addAttribute("Val", "").addAttribute("Des", "");
						}
						for (int v = 0; v < vValList.size(); v++) {
							Element val = (Element) vValList.get(v);
							vCombo.addElement("Field")
							.addAttribute("Name", (aIsCfgQuestion?"CFG_PREFIX_":"")+vQst.getQuestionCode())
							.addAttribute("Val", val.attributeValue("Codice"))
							.addAttribute("Des", val.attributeValue("Testo"));
						}
					} else {
						vCombo.addElement("Field")
						.addAttribute("Name", (aIsCfgQuestion?"CFG_PREFIX_":"")+vQst.getQuestionCode())
						.addAttribute("Val", "").addAttribute("Des", "");
					}
				}else if (vQst.getCodiceFiltro()!=null) {
					String vFunRicerca=vQst.getFunRicercaFiltro();
					vCombo.addElement("Field").addAttribute("Name", (aIsCfgQuestion?"CFG_PREFIX_":"")+vQst.getQuestionCode())
					.addAttribute("Funzione",(vFunRicerca==null?"" : vFunRicerca));
				}
			}
		}
	}

	/**
	 * Declares one input field. The mandatory flag and search settings are set only outside
	 * configuration mode. A filter code makes the component "Src", and a search function adds
	 * TfK=FUN with PfK set to that function.
	 */
	private void addFieldToFields(Element fields,UIQuestionObject question,boolean aIsCfgQuestion) {
		Element field=fields.addElement("Field");
		field.addAttribute("Name", (aIsCfgQuestion?"CFG_PREFIX_":"")+question.getQuestionCode());
		field.addAttribute("Fmt", "");
		field.addAttribute("IO", getIO(question));
		
		// obbligatorietà e ricerca solo per le domande non di configurazione
		if(!aIsCfgQuestion) {
			field.addAttribute("Obb", question.isObbligatoria()?"1":"");
			String vCodiceFiltro = question.getCodiceFiltro();
			if (vCodiceFiltro != null) {
				field.addAttribute("Cmp", "Src");
				String vFunRicerca = question.getFunRicercaFiltro();
				if (vFunRicerca != null) {
					field.addAttribute("TfK", "FUN");
					field.addAttribute("PfK", vFunRicerca);
				}

			}
		}
		field.addAttribute("Ctl", "");
		field.addAttribute("AutoEnter", "1");
		field.addAttribute("ChkObj", "No");
	}

	/**
	 * Generic question objects give "No" and all others give "Yes".
	 */
	private String getChkObj(UIQuestionObject question) {
		if (TelbetixUtility.isGenericObject(question.getObjQuestion())) {
			return "No";
		} else {
			return "Yes";
		}

	}

	/**
	 * Same flow as back, but it moves forward with forwardLoocUp and returns the new section's
	 * values as a Righe/Riga Fld string instead of Field elements. XML that fails to parse is
	 * rethrown as a RuntimeException, which is not caught on the way out of getResult.
	 */
	private String forward(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String runtimeID) {
		UIInputPanelG30Runtime vRuntime=getRuntime(runtimeID);
		UISectionObject vSection = vRuntime.getCurrSectionObject();
		String vInput=aFunInputStructure.getInput();
		Document vInputDoc = null;
		try {
			vInputDoc = UIXmlUtilities.buildDocumentFromXmlStringNoExceptionCatch(vInput);
		}catch(DocumentException e) {
			LogManager.error("FORWARD - Error parsing XML",e);
			throw new RuntimeException("ERROR PARSING XML :"+e.getMessage(),e);
		}catch(Exception e) {
			LogManager.error("FORWARD",e);
			throw new RuntimeException(e);
		}

		Element vLineBefore = (Element) vInputDoc.selectSingleNode("/*/EXU/Line/Before");
		Element vLineAfter = (Element) vInputDoc.selectSingleNode("/*/EXU/Line/After");
		if (vLineAfter != null) vLineAfter.attributes();
		boolean vErrorState = false;
		Document vDoc=UIXmlUtilities.buildLoocupDocument(aFunInputStructure);

		Element vLine=vDoc.getRootElement().addElement("Line");
		vLine.addAttribute("Id", "0").addAttribute("Row", "1");

		// se c'è un errore non si va avanti
		vErrorState=checkAndSetResponses(vRuntime,vSection,vLineAfter,vLine,FUN_MET._FORWARD);
		String vForwardErrorMessage=null;
		if (!vErrorState) {
			try {
				// A failed step forward keeps the current section, suppresses the row, and reports
				// the exception text at level 90.
				vSection = vRuntime.forwardLoocUp();
			} catch (UIG30Exception e) {
				LogManager.error(e);
				vForwardErrorMessage=e.getMessage();
				vErrorState=true;
			}
		}

		addSetupNode(vDoc, runtimeID,vSection.getQuestionList(),false);

		// GRIGLIA
		Element vGrid = vDoc.getRootElement().addElement("Griglia");
		UIGridColumn[] cols = getQuestionGrid(vSection,runtimeID);
		for (int i = 0; i < cols.length; i++) {
			vGrid.add(UIXmlUtilities.buildElementFromString(cols[i].getXml()));
		}

		// riempio Fld della riga
		
		if (!vErrorState) {
			Element vRows = vDoc.getRootElement().addElement("Righe");
			Element vRow = vRows.addElement("Riga");
			// Fld follows the column order of getQuestionGrid: each visible question's answer,
			// then its note slot and image slot when present, all joined by '|' and encoded.
			// Example: Q1 answer "A" with note "n" and Q2 answer "X" with an image give "A|n|X|X".
			StringBuilder vFldAtrValue = new StringBuilder();
			String vSep = "";
			for (int i = 0; i < vSection.getQuestionsCount(); i++) {
				UIQuestionObject vQst = vSection.getQuestionAt(i);
				if (vQst.isVisible()) {
					vFldAtrValue.append(vSep);
					vSep = "|";
					String vResponse = vQst.getResponseForWeb();
					if (vResponse != null) {
						vFldAtrValue.append(UIXmlUtilities.encodeString(vResponse));
						LogManager.log(LogManager.LOGGER.G30,"Domanda: "+vQst.getQuestionCode()+" Risposta Web: "+vResponse);
					}
					if(vQst.isNotaGestitaComeDomanda() || vQst.isNotaGestitaInPopup()) {
						vFldAtrValue.append('|');
						String vNota=vQst.getNota();
						if(vNota!=null) {
							vFldAtrValue.append(UIXmlUtilities.encodeString(vNota));
							LogManager.log(LogManager.LOGGER.G30,"Domanda: "+vQst.getQuestionCode()+" Nota: "+vNota);
						}
					}
					if (vQst.getImageType() != ' ') {
						vFldAtrValue.append('|').append(UIXmlUtilities.encodeString(vResponse));
					}
				}
			}
			vRow.addAttribute("Fld", vFldAtrValue.toString());
		}

		// Both messages force Upd=No, which is written only after them so they can still change
		// it.
		String vErrorMsg = vRuntime.getCurrSectionObject().getErrorMessageAndRemoveMsgNode();
		if(StringUtility.isNotEmpty(vErrorMsg)) {
			vDoc.getRootElement().addElement("Messaggio").addAttribute("Testo",
					vErrorMsg).addAttribute("Livello", "90").addAttribute("Tipo", "ERROR");
			vErrorState=true;
		}
		if(StringUtility.isNotEmpty(vForwardErrorMessage)) {
			vDoc.getRootElement().addElement("Messaggio").addAttribute("Testo",
					vForwardErrorMessage).addAttribute("Livello", "90").addAttribute("Tipo", "ERROR");
			vErrorState=true;
		}

		vLine.addAttribute("Upd", vErrorState ? "No" : "Yes");
		return writeToStringFromDoc(aFunInputStructure, vDoc);
	}

	/**
	 * Creates and registers a runtime from a G30 form XML and returns the first grid. The request
	 * is rewritten as a CFSER_02 function, and the XML comes from a local file or from
	 * UIXmlProvider. SEC decides the columns: "ALL" gives every question with a TACFDD property,
	 * empty gives the first section, and any other value leaves the columns null. Any exception is
	 * logged and the method returns null.
	 */
	private String initRuntime(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure,String runtimeID) {
		String vSec=aFunInputStructure.getParamInputValue("SEC");
		String[] vSecList=null;
		if(vSec!=null && vSec.indexOf(',')>0) {
			vSecList=vSec.split("[,]");
		}

		try {
			String vMetodo=aFunInputStructure.getMetodo();
			if("STR".equals(vMetodo)) vMetodo="STR.LET";
			// Example: method STR.RIS with object 1 ("A","B","C") starts as
			// "F(G30;CFSER_02;STR.RIS) 1(A;B;C)". A bare "STR" becomes STR.LET first.
			String fun=String.format("F(G30;CFSER_02;%s) 1(%s;%s;%s)",vMetodo,aFunInputStructure.getTipoOggetto1(),aFunInputStructure.getParametroOggetto1(),aFunInputStructure.getCodiceOggetto1());
			FUN_MET funMet = getFunMet(aFunInputStructure);
			switch (funMet) {
			// Only STR_RIS and STR_RIV also forward objects 2 to 6, the P parameter and the INPUT
			// payload.
			case STR_RIS:
			case STR_RIV:
				fun+=String.format(" 2(%s;%s;%s)",aFunInputStructure.getTipoOggetto2(),aFunInputStructure.getParametroOggetto2(),aFunInputStructure.getCodiceOggetto2());
				fun+=String.format(" 3(%s;%s;%s)",aFunInputStructure.getTipoOggetto3(),aFunInputStructure.getParametroOggetto3(),aFunInputStructure.getCodiceOggetto3());
				fun+=String.format(" 4(%s;%s;%s)",aFunInputStructure.getTipoOggetto4(),aFunInputStructure.getParametroOggetto4(),aFunInputStructure.getCodiceOggetto4());
				fun+=String.format(" 5(%s;%s;%s)",aFunInputStructure.getTipoOggetto5(),aFunInputStructure.getParametroOggetto5(),aFunInputStructure.getCodiceOggetto5());
				fun+=String.format(" 6(%s;%s;%s)",aFunInputStructure.getTipoOggetto6(),aFunInputStructure.getParametroOggetto6(),aFunInputStructure.getCodiceOggetto6());
				fun+=String.format(" P(%s)",aFunInputStructure.getParametro());
				fun+=String.format(" INPUT(%s)", aFunInputStructure.getInput());
				break;
			default:
			}
			UIFunInputStructure vFunInputStructure=UIFunctionDecoder.getFunInputStructure(fun);
			
			boolean vOfflineMode=false;
			//se il parametro non è vuoto si legge lo xml G30 dal file indicato, se sta nella cartella di lavoro del programma
			String vPathG30File = aFunInputStructure.getInputValue("OFFLINE_FILE");
			Document vDocG30=null;
			if(StringUtility.isNotEmpty(vPathG30File)) {
				File f=FileUtility.getFile(vPathG30File);
				// The file is used only when it resolves inside the session's root folder, exists,
				// is a regular file and is not empty. Otherwise the XML is read through the
				// provider, and offline mode stays false.
				if(f!=null && FileUtility.isInSubDirectory(new File(SessionManager.getInstance().getRootFolder()), f) && f.exists() && f.isFile() && f.length()>0) {
					vDocG30=UIXmlUtilities.buildDocumentFromXmlFile(f);
				}
			}
			if(vDocG30==null) {
				vDocG30=UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(vFunInputStructure));
			}else {
				vOfflineMode=true;
			}
				
		
		UIInputPanelG30Runtime vRuntime = new UIInputPanelG30Runtime(vFunInputStructure, vDocG30, this,aFrame,false,"",null,vOfflineMode);
		vRuntime.initHeadless();
		// Registered under the request's id, so later calls carrying ID=<id> in their setup find
		// this runtime. An earlier entry with the same id is replaced.
		runtimeList.put(runtimeID, vRuntime);
		UIGridColumn[] cols = null;
		if("ALL".equalsIgnoreCase(vSec)) {
			// One column per element holding a Proprieta with a TACFDD attribute, built from a
			// question object made on its parent Oggetto.
			List vDomPropList=vRuntime.getXmlForm().selectNodes("//Proprieta[@TACFDD]");
			cols = new UIGridColumn[vDomPropList.size()];
			for (int i = 0; i < vDomPropList.size(); i++) {
				Element vProp=(Element)vDomPropList.get(i);
				Element vOgg=vProp.getParent();
				
				UIQuestionObject vQst = new UIQuestionObject(vOgg,vRuntime,-1,"");
				String vLun = UIGridColumn.getLun(vQst.getTipoParametroOggettoRisposta(),vQst.getLunghezza(),vQst.getDecimali());
				cols[i] = new UIGridColumn(vQst.getQuestionCode(), vQst.getQuestionText(), "", vLun, getIO(vQst), vQst.getTipoParametroOggettoRisposta(), "", "", null,null, "", getComponent(vQst), true);
			}
		}else if(StringUtility.isEmpty(vSec)) {
			UISectionObject vSectionObject = vRuntime.getFirstSection();
			cols = getQuestionGrid(vSectionObject,runtimeID);
		}
		
		UIGridRow[] rows = { new UIGridRow("", "", "", getValues(vRuntime)) };
		UIGridXmlObject vGrid = new UIGridXmlObject(cols, rows);
		return vGrid.getXml("", aFunInputStructure.toString(), "", "");	
		} catch (Exception e) {
			LogManager.error(e);
		}
		return null;

	}

	/**
	 * Chooses the grid component, checking in this order. Configured questions give Cfm (multiple)
	 * or Cfg. Text-only questions give Lbl. Filtered questions give Cmb in category 02 and Src
	 * otherwise. Questions with values give Cmb when optional; when mandatory, more than 5 values
	 * give Rad for compilation types 1 to 4 or Z, else Cmb, and 5 or fewer give Cmb for A or B,
	 * else Rad.
	 */
	private String getComponent(UIQuestionObject aQst) {
		if(aQst.isConfigured()) {
			if(aQst.isMultipla()) {
				return "Cfm";
			}else {
				return "Cfg";
			}
		}else if(aQst.isOnlyTextQuestion()) {
			return "Lbl";
		}else if(aQst.getCodiceFiltro()!=null) {
			if("02".equalsIgnoreCase(aQst.getCategDom())){
				return "Cmb";
			}else {
				return "Src";
			}
		}else if(aQst.hasValues()) {
			if(aQst.isObbligatoria()) {
				if(aQst.getValuesCount()>5) {
					// Example: a mandatory question with 8 values and type '2' gets Rad, and with
					// type 'A' it gets Cmb. With 3 values, type 'A' gives Cmb and type 'C' gives
					// Rad.
					if(aQst.getTipoCompilazione()=='1' || aQst.getTipoCompilazione()=='2' || aQst.getTipoCompilazione()=='3' || aQst.getTipoCompilazione()=='4' || aQst.getTipoCompilazione()=='Z') {
						return "Rad";
					}else {
					return "Cmb";
					}
				}else {
					if(aQst.getTipoCompilazione()=='A' || aQst.getTipoCompilazione()=='B') {
						return "Cmb";
					}else {
						return "Rad";
					}						
				}			
			}else {
				return "Cmb";
			}
		}else{
			String vTipoParam=aQst.getTipoParametroOggettoRisposta();
			// The type is split after two characters, so "V2SI/NO" gives "V2" and "SI/NO", which
			// becomes a checkbox. Numeric types and unknown types get no component, and date types
			// get Cal.
			String vT=vTipoParam!=null && vTipoParam.length()>=2 ? vTipoParam.substring(0,2) : "";
			String vP=vTipoParam!=null && vTipoParam.length()>2 ? vTipoParam.substring(2) : "";
			if("V2".equalsIgnoreCase(vT) && "SI/NO".equals(vP)) {
				return "Chk";
			}else if(TelbetixUtility.isNumericObject(vT)){
				return "";
			}else if(TelbetixUtility.isDateObject(vT)) {
				return "Cal";
			}else {
				return "";
			}
		}
	}

	/**
	 * Counts the columns first, then fills them, so both passes must agree with getValues and with
	 * forward's Fld order. Example: three questions, one hidden and one with both a note and an
	 * image, give 3-1+1+1=4 columns.
	 */
	private UIGridColumn[] getQuestionGrid(UISectionObject vSectionObject, String aRuntimeId) {
		// una colonna per ogni domanda visibile, più eventuali colonne per nota e immagine
		int vQuestionCount = vSectionObject.getQuestionsCount();
		for (int i = 0; i < vSectionObject.getQuestionsCount(); i++) {
			UIQuestionObject vQst = vSectionObject.getQuestionAt(i);
			if (!vQst.isVisible()) {
				vQuestionCount--;
			} else {
				if (vQst.isNotaGestitaComeDomanda()) {
					vQuestionCount++;
				} else if (vQst.isNotaGestitaInPopup()) {
					vQuestionCount++;
				}
				if (vQst.getImageType() != ' ') {
					vQuestionCount++;
				}
			}
		}
		UIGridColumn[] cols = new UIGridColumn[vQuestionCount];
		int vQuestionId = 0;
		for (int i = 0; i < vSectionObject.getQuestionsCount(); i++) {
			UIQuestionObject vQst = vSectionObject.getQuestionAt(i);
			if (vQst.isVisible()) {
				// Configured questions get length 999 and a J5Q-<form> parameter. Multiple ones
				// get a "JL" prefix when not single-selection. Single ones carry the question and
				// runtime markers that readDomCfgStruct parses back.
				if (vQst.isConfigured()) {
					if (vQst.isMultipla()) {
						String vLun = "999";
						String vTPar = "J5Q-" + vSectionObject.getFormCode();
						if (!vQst.isSingleSeclection()) {
							vTPar = "JL" + vTPar;
						}
						String vComponentExtension = getComponentExtension(vQst, aRuntimeId);
						cols[vQuestionId] = new UIGridColumn(vQst.getQuestionCode(), vQst.getQuestionText(), "", vLun,
								getIO(vQst), vTPar, "", "", null, null, "", getComponent(vQst), true,
								vComponentExtension);
					} else {
						String vLun = "999";
						String vTPar = "J5Q-" + vSectionObject.getFormCode() + QST_ID + vQst.getQuestionCode()
								+ RUNTIME_ID + aRuntimeId;
						String vComponentExtension = getComponentExtension(vQst, aRuntimeId);
						cols[vQuestionId] = new UIGridColumn(vQst.getQuestionCode(), vQst.getQuestionText(), "", vLun,
								getIO(vQst), vTPar, "", "", null, null, "", getComponent(vQst), true,
								vComponentExtension);
					}
				} else {
					String vLun = UIGridColumn.getLun(vQst.getTipoParametroOggettoRisposta(), vQst.getLunghezza(),
							vQst.getDecimali());
					cols[vQuestionId] = new UIGridColumn(vQst.getQuestionCode(), vQst.getQuestionText(), "", vLun,
							getIO(vQst), vQst.getTipoParametroOggettoRisposta(), "", "", null, null, "",
							getComponent(vQst), true);
				}
				vQuestionId++;
				// The note column is a memo of 70 by 10 that reuses the question's IO, so it can
				// be edited exactly when the question can.
				if (vQst.isNotaGestitaComeDomanda() || vQst.isNotaGestitaInPopup()) {
					cols[vQuestionId] = new UIGridColumn(QST_NOTE_PREFIX + vQst.getQuestionCode(),
							LangManager.getMsgDef("LAB.0358", "Nota"), "", "999", getIO(vQst), "**", "", "", null, null,
							"", "MEM", true, "MemCol(70) MemRow(10)");
					vQuestionId++;
				}
				// The image column is output-only. Image type '1' gives 80 px, '3' gives 320 px,
				// and '2' or any other value gives 160 px.
				if (vQst.getImageType() != ' ') {
					String vCmpExt = "ImgWdt(160) ImgHgt(160)";
					switch (vQst.getImageType()) {
						case '1':
							vCmpExt = "ImgWdt(80) ImgHgt(80)";
							break;
						case '2':
							vCmpExt = "ImgWdt(160) ImgHgt(160)";
							break;
						case '3':
							vCmpExt = "ImgWdt(320) ImgHgt(320)";
							break;
						default:
							break;
					}
					cols[vQuestionId] = new UIGridColumn(QST_IMG_PREFIX + vQst.getQuestionCode(),
							LangManager.getMsgDef("SGO.0069", "Immagine"), "", "256", "O",
							vQst.getTipoParametroOggettoRisposta(), "", "", null, null, "", "IMG", true, vCmpExt);
					vQuestionId++;
				}
			}
		}
		return cols;
	}

	/**
	 * Only multiple configured questions get an extension; all others get "". Example: a
	 * single-selection question Q5 not managed in a list gives "CfmEdt(Yes) CfmChk(Yes)
	 * CfmInpGes(JA_00_53) CfmQst(Q5) ".
	 */
	private String getComponentExtension(UIQuestionObject aQst, String aRuntimeID) {
		StringBuilder vExt = new StringBuilder();
		if (aQst.isConfigured() && aQst.isMultipla()) {
			// Edit is always allowed. Insert and delete are added only when the question is
			// managed in a list or can add to it.
			if (!aQst.isManageInList() && !aQst.isAddToList()) {
				vExt.append(buildAttributeValue(CFM_EXT.CfmEdt, "Yes"));
			} else {
				vExt.append(buildAttributeValue(CFM_EXT.CfmEdt, "Yes"));
				vExt.append(buildAttributeValue(CFM_EXT.CfmIns, "Yes"));
				vExt.append(buildAttributeValue(CFM_EXT.CfmDel, "Yes"));
			}
			if (((UICfgQuestionObject) aQst).isSingleSeclection()) {
				vExt.append(buildAttributeValue(CFM_EXT.CfmChk, "Yes"));
			}
			vExt.append(buildAttributeValue(CFM_EXT.CfmInpGes, "JA_00_53"));
			vExt.append(buildAttributeValue(CFM_EXT.CfmQst, aQst.getQuestionCode()));
		}
		return vExt.toString();
	}

	/**
	 * Each entry ends with a space so entries can be concatenated directly. A null value gives
	 * "Name()".
	 */
	private String buildAttributeValue(CFM_EXT aExtAttributeName, String aExtAttributeValue) {
		StringBuilder b = new StringBuilder();
		b.append(aExtAttributeName.name()).append("(").append(aExtAttributeValue == null ? "" : aExtAttributeValue)
				.append(") ");
		return b.toString();
	}

	/**
	 * Row values for the runtime's current section, in the same order as the columns of
	 * getQuestionGrid: the answer, then the note and an image copy of the answer where those
	 * columns exist. Null values become "".
	 */
	private String[] getValues(UIInputPanelG30Runtime aRuntime) {
		int vQstCount = aRuntime.getCurrSectionObject().getQuestionsCount();
		LinkedList<String> vValues = new LinkedList<String>();
		for (int i = 0; i < vQstCount; i++) {
			UIQuestionObject vQstObj = aRuntime.getCurrSectionObject().getQuestionAt(i);
			if (vQstObj.isVisible()) {
				String vResponse=vQstObj.getResponseForWeb();
				
				String a = "domanda num: " + i + " codice: "+vQstObj.getQuestionCode()+" desc: "+vQstObj.getQuestionText()+" risposta: " + (vResponse != null ? vResponse: "");
				LogManager.log(LogManager.LOGGER.G30,a);
				vValues.add(vResponse != null ? vResponse: "");
				
				if(vQstObj.isNotaGestitaComeDomanda() || vQstObj.isNotaGestitaInPopup()) {
					 String vNota=vQstObj.getNota();
					 vValues.add(vNota!=null ? vNota : "");
				}
				if(vQstObj.getImageType()!=' ') {
					vValues.add(vResponse != null ? vResponse: "");
				}
			}
		}
		String[] values = new String[vValues.size()];
		values = vValues.toArray(values);
		return values;
	}

	/**
	 * Hidden and work questions give H, output fields give O, category 02 or questions with values
	 * give C, and all others give B.
	 */
	private String getIO(UIQuestionObject q) {
		if (q.isVisible() && !q.isWorkQuestion()) {
			if (q.isOutputField()) {
				return "O";
			}
			if ("02".equalsIgnoreCase(q.getCategDom()) || q.hasValues()) {
				return "C";
			}
			return "B";
		}
		return "H";
	}

	
	/**
	 * Same rules as getIO up to the last step. Then V2SI/NO and numeric types stay editable (B)
	 * and every other type is output-only (O).
	 */
	private String getIOCfgQuestion(UIQuestionObject q) {
		if (q.isVisible() && !q.isWorkQuestion()) {
			if (q.isOutputField()) {
				return "O";
			}
			if ("02".equalsIgnoreCase(q.getCategDom()) || q.hasValues()) {
				return "C";
			}
			// le risposte si/no e numeriche sono modificabili, le altre in sola uscita
			String vTP=q.getTipoParametroOggettoRisposta();
			if("V2SI/NO".equals(vTP)) return "B";
			String vTipo=  vTP!=null && vTP.length()>=2 ? vTP.substring(0,2) : "";  
			if(!TelbetixUtility.isNumericObject(vTipo)){
				return "O";
			}else {
				return "B";
			}
		}
		return "H";
	}

	/**
	 * Null, or text starting with "V ", gives "". Any other value is returned unchanged.
	 */
	private String getOggetto(String ogg) {
		if (ogg == null || StringUtility.startsWith(ogg, "V ")) {
			return "";
		}
		return ogg;
	}

	/**
	 * IO "C" (any case) maps to category "02", and everything else to "01".
	 */
	private String getCategoria(String io) {
		if ("C".equalsIgnoreCase(io)) {
			return "02";
		}
		return "01";
	}

	/**
	 * Returns the part before ';', so "10;2" gives "10". Null, no ';' or a ';' at index 0 gives
	 * "1".
	 */
	private String getLunghezza(String lun) {
		if (lun == null) {
			return "1";
		}
		int p = 0;
		if ((p = lun.indexOf(";")) > 0) {
			return lun.substring(0, p);
		} else {
			return "1";
		}
	}

	/**
	 * Returns the part after ';', so "10;2" gives "2". A trailing ';' as in "10;" gives "0", and
	 * null gives "0".
	 */
	private String getNumDec(String lun) {
		if (lun == null) {
			return "0";
		}
		int p = lun.length();
		if ((p = lun.indexOf(";")) + 1 < lun.length()) {
			return lun.substring(p + 1);
		} else {
			return "0";
		}
	}


	private FUN_MET getFunMet(UIFunInputStructure aFunInputStructure) {
		try {
			// "*METODO" -> "_METODO" e "A.B" -> "A_B", per corrispondere ai nomi dell'enum
			String vMetodo=aFunInputStructure.getMetodo();
			// A null or empty method throws here and goes to the catch. "DBG.ON" becomes "DBG_ON",
			// which valueOf rejects, so it also ends in the catch.
			if(vMetodo.charAt(0)=='*') {
				vMetodo="_"+vMetodo.substring(1);
			}
			
			if(vMetodo.indexOf('.')>0) {
				vMetodo=vMetodo.replace('.','_');
			}
			
			return FUN_MET.valueOf(vMetodo);
		}catch(Exception e) {
		// "STR" vale STR.LET (come in initRuntime); un altro metodo non è gestito
		return "STR".equals(aFunInputStructure.getMetodo()) ? FUN_MET.STR_LET : FUN_MET.UNDEFINED;}
	}
	/**
	 * Fine metodi per lo xml di ritorno
	 */

}
