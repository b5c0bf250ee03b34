/*
 * Private static handlers that each take the main frame and a parsed request, read its method code
 * and parameters, and turn them into a response string by delegating to the UI component for one
 * service family. Most handlers branch on the method code, call a component, and serialise any
 * returned dom4j document or element with asXML or UIXmlUtilities; null signals that no answer is
 * produced. The handlers share no fields of their own but read process-wide state: the session's
 * transaction, the message administrator singleton, the static chronology document and the
 * *COMMANDMODE variable. No call order between handlers is required.
 */
package Telbetix.smeui.uimainmodule.internalservices;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicart.UICart;
import Telbetix.smeui.uicommand.uimessage.UIMessageAdministrator;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uicommon.uiexternalservices.UIExternalServersManager;
import Telbetix.smeui.uidbmigration.UIDBMigrationModule;
import Telbetix.smeui.uidbmigration.UIDBMigrationV2;
import Telbetix.smeui.uifileservice.UIFileEditService;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIDocOpener;
import Telbetix.smeui.uimainmodule.UIExternalConnector;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.UIShortPathPanel;
import Telbetix.smeui.uimainmodule.UIStackUtility;
import Telbetix.smeui.uimainmodule.externallistener.UIExternalListenersManager;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiobjectfield.UIObjectField;
import Telbetix.smeui.uiobjectselection.UITelbetixObjectDecode;
import Telbetix.smeui.uiobjectselection.UITelbetixObjectSearch;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uisetup.UISetupIntegrator;
import Telbetix.smeui.uistatistics.UIstatisticsManager;
import Telbetix.smeui.uitree.chrontree.UIChronologyPanel;
import Telbetix.smeui.uiunittest.UIUnitTestService;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.file.UIFileServicesManager;
import java.io.IOException;
import org.dom4j.Document;
import org.dom4j.Element;

// Each private static helper here handles one service family: setup, search, cart, menu,
// chronology, communication, files, tests, aliases, statistics, servers, messages and
// database migration. Most helpers take the main frame and the parsed request and return
// the response text, or null when nothing applies.
public class UIInternalServiceManager {

	private static String manageInternalSetupService(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
		String vResult = null;
		// The three ACT.* codes are compared case-sensitively while STD.CON and STD.COM ignore
		// case, so a lowercase "act.get" skips this branch and reaches the dialog engine at the
		// end.
		if ("ACT.GET".equals(aFunInput.getMetodo()) || "ACT.SAV".equals(aFunInput.getMetodo()) || "ACT.DEL".equals(aFunInput.getMetodo())) {
			vResult = UIDialogSetupEngine.execAction(null, aFunInput);
		} else
			if ("STD.CON".equalsIgnoreCase(aFunInput.getMetodo())) {		// Setup Default
				String vFormaName = aFunInput.getParamValue("Tip","");
				String vName = aFunInput.getParamValue("Nam","");
				String vSetupNodeName = aFunInput.getParamValue("SName","");
				String vInput = aFunInput.getInput();
				// The default setup is built from the form type, name, setup node name and raw
				// input; the response stays null when no element comes back.
				Element vSetupEl = UISetupIntegrator.getDefaultSetup(aFrame, vFormaName, vName, vSetupNodeName, vInput);
				if (vSetupEl != null) {
					vResult = vSetupEl.asXML();
				}
			} else
				if ("STD.COM".equalsIgnoreCase(aFunInput.getMetodo())) {	// Setup Completion
					String vSetupNodeName = aFunInput.getParamValue("Tip","");
					String vContext = aFunInput.getParamValue("Ctx","");
					// The completion call needs the raw input as an XML element, so the request
					// text is parsed before the call.
					Element vInput = UIXmlUtilities.buildElementFromString(aFunInput.getInput());
					Element vSetupEl = UISetupIntegrator.getCompletedSetup(aFrame, vSetupNodeName, vContext, vInput);
					if (vSetupEl != null) {
						vResult = vSetupEl.asXML();
					}
				} else {
					// Any other method code, including lowercase ACT.* variants, is handled by a
					// new dialog engine built for this request, and its result is returned as is.
					UIDialogSetupEngine vEngine = new UIDialogSetupEngine(aFrame, aFrame, aFunInput);
					vResult = vEngine.getResult();
				}

		return vResult;
	} //end: manageInternalSetupService()

	private static void manageSearchInternalService(MainGuiFrame aFrame) {
		// Only opens object selection on the frame; no response text is produced.
		aFrame.objectSelection();
	}

	private static String manageCartInternalService(MainGuiFrame aFrame, UIFunInputStructure vFunInput) {
		return UICart.executeCartFunction(aFrame, vFunInput);
	}   //end: manageCartInternalService()

	/**
	 * Method codes starting with "XMH." go to the history manager of the current session
	 * transaction, whose answer is returned. Every other code runs the menu item named by the
	 * first object code and returns null. The log line is written only when MainApplication.DEBUG
	 * is set.
	 */
	private static String manageMenuInternalService(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
		if (MainApplication.DEBUG) 
			LogManager.logSYSOUT("UIInternalServiceManager.manageInternalService(): Richiesto menu allo stack "+aFrame.getFrameCode());
		String vFunMetodo = aFunInputStructure.getMetodo();
		if (StringUtility.startsWith(vFunMetodo,"XMH.")) {
			return SessionManager.getInstance().getTransaction().getHistoryManager().requestService(aFrame, aFunInputStructure);
		} else {
			aFrame.getLoocupMenuBar().executeMenuItem(aFunInputStructure.getCodiceOggetto1(), aFunInputStructure);
		}
		return null;
	}

	private static String manageChronologyServices(MainGuiFrame aMainFrame, UIFunInputStructure aFunInput) {
		String vResult= null;
		try {
			// The panel is built over the root of the shared static chronology document with code
			// "A01", so the response shows that document's current state and does not depend on
			// the request contents.
			UIChronologyPanel vChronologyPanel = new UIChronologyPanel(null,MainGuiFrame.CHRONOLOGY_DOCUMENT.getRootElement(), "A01");
		    vResult = UIXmlUtilities.writeToStringFromDocument(vChronologyPanel.getCurrentChronologyAsTreeXML());
		} catch (IOException exc) {
			vResult= null;
		}
		return vResult;
	}	//end: manageChronologyServices()

	private static String manageCommServices (MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
		String vResult= UIExternalConnector.executeFunction(aFrame, aFunInputStructure);
		// An empty or missing connector answer is replaced by a null-response document labelled
		// with this function, so the caller gets XML instead of empty text.
		if (StringUtility.isEmptyString(vResult)) 
		    vResult= UIXmlUtilities.buildNullResponse ("Funzione JA_00_08 (COMM)","",aFunInputStructure);
		return vResult;
	} //end: manageCommServices()	

	private static String manageSearchServices (MainGuiFrame aMainFrame, UIFunInputStructure aFunInpStr) {
		// The search gets the object type, object parameter, query parameter and raw input at
		// construction, runs, and returns the selected objects as XML.
		UITelbetixObjectSearch vSearch= new UITelbetixObjectSearch (aMainFrame, aMainFrame, aFunInpStr.getTipoOggetto1(),aFunInpStr.getParametroOggetto1(), aFunInpStr.getParametro(), null, aFunInpStr.getInput());
		vSearch.doSearch();
		return vSearch.getSelectedObjectsAsXML();
	} //end: manageSearchServices()
	
	private static String manageInternalSearchServices (MainGuiFrame aMainFrame, UIFunInputStructure aFunInpStr) {
		String vResponse= null;
		// "DEC" (any case) decodes the given type, parameter and code straight to XML without
		// running a search.
		if (aFunInpStr.getMetodo().equalsIgnoreCase("DEC")) {
			vResponse= UITelbetixObjectDecode.decodeObjectsAsXML(aFunInpStr.getTipoOggetto1(), aFunInpStr.getParametroOggetto1(), aFunInpStr.getCodiceOggetto1());
		} else {
			// The frame is passed as parent only while it is visible; otherwise null is passed.
			MainGuiFrame vFather= aMainFrame.isVisible()?aMainFrame:null;
			UITelbetixObjectSearch vSearch= new UITelbetixObjectSearch (vFather, aMainFrame, aFunInpStr.getTipoOggetto1(),aFunInpStr.getParametroOggetto1(),"");
			// Query and external server code are set only when non-empty, so blank values leave
			// the search defaults in place.
			if (StringUtility.isNotEmptyString(aFunInpStr.getParametro()))
				vSearch.setQuery(aFunInpStr.getParametro());
			if (StringUtility.isNotEmptyString(aFunInpStr.getServer()))
				vSearch.setExternalServerCode(aFunInpStr.getServer());
			vSearch.doSearch();
			vResponse= vSearch.getSelectedObjectsAsXML();
		}
		return vResponse;
	} //end: manageInternalSearchServices()

	private static String manageFileServices (MainGuiFrame aMainFrame,  UIFunInputStructure aFunInput) {
		// File, test and file-edit handlers each build a new service object per request, so
		// nothing is kept between calls in this class.
		UIFileServicesManager vFileServicesManager = new UIFileServicesManager(aMainFrame);
	    return vFileServicesManager.requestService(aFunInput);
	} //end: manageFileServices()

	private static String manageTestServices (MainGuiFrame aMainFrame,  UIFunInputStructure aFunInput) {
		UIUnitTestService vTest= new UIUnitTestService(aMainFrame, aFunInput);
	    return vTest.getResult();
	} //end: manageTestServices()
	
	private static String manageFileEditServices (MainGuiFrame aMainFrame,  UIFunInputStructure aFunInput) {
		UIFileEditService vFe= new UIFileEditService(aMainFrame, aFunInput);
	    return vFe.getResult();
	} //end: manageFileEditServices()

    private static String manageAliasServices (MainGuiFrame aMainFrame,  UIFunInputStructure aFunInput) {
    	
    	// "VIEW" only shows the dialog and returns null. "EXE" runs the alias and wraps its
    	// outcome. Any other code returns null.
    	if ("VIEW".equals(aFunInput.getMetodo())) {
    		UIShortPathPanel.showAsDialog(aMainFrame);
    	} else if ("EXE".equals(aFunInput.getMetodo())) {
    		String mode = UIVariableManager.getVarValue("*COMMANDMODE");
    		boolean res = false;
    		// The service route is taken only when *COMMANDMODE is "SER" (any case) and the
    		// program object LOFUNC_SE exists for the client session; otherwise the alias runs
    		// locally.
    		if ("SER".equalsIgnoreCase(mode) && TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), "OJ", "*PGM", "LOFUNC_SE")) {
    			res = new UIShortPathPanel(aMainFrame).executeFromService(aFunInput.getParametro()); 
    		} else 
    			  res = new UIShortPathPanel(aMainFrame).execute(aFunInput.getParametro());
    		Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
    		// The boolean outcome becomes a V2 SI/NO object: success gives value "1", failure an
    		// empty value, added under the root of a document built from the request.
    		String result = res ? "1" : "";
    		Element el = UIXmlUtilities.oggettoToXmlElement("V2", "SI/NO", result, "", "");
    		vDoc.getRootElement().add(el);
    		try {
				return UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException ex) {
				// A serialisation error is logged and null is returned.
				LogManager.error(ex);
	    		return null;				
			}
    	}
    	
    	return null;
    } //end: manageAliasServices()

    /**
    * gestisce le statistiche della funzione loocup
    */
    private static String manageStatisticsServices (UIFunInputStructure aFunInput) {
        // A new statistics manager is created on each call and answers the request directly.
        UIstatisticsManager statisticsManager = new UIstatisticsManager();
        return statisticsManager.requestFunction(aFunInput);
    }
    private static String manageDocOpener (MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
    	// The document opener is built from the frame and request and returns its own service
    	// answer.
    	UIDocOpener vDocOpener= new UIDocOpener(aFrame,aFunInput);
    	return vDocOpener.requestService();
    }  //end: manageDocOpener()
    private static String manageListener (MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
    	// Listener requests are passed straight to the external listeners manager with frame and
    	// request.
    	return UIExternalListenersManager.exec(aFrame, aFunInputStructure);
    }  //end: manageListener()
    private static String manageServer (MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
    	String vMetodo = aFunInputStructure.getMetodo();
    	String vServer = aFunInputStructure.getServer();
    	// Method codes are matched exactly and case-sensitively. PNG and TIM look up the server
    	// named in the request, SRV.ACT reads the whole request, TST and KIL return the fixed
    	// texts "TEST" and "KILL", and any other code returns null.
    	if (vMetodo.equals("PNG")) return  UIExternalServersManager.getActiveServer(vServer);
    	else if (vMetodo.equals("TST")) return  "TEST";
    	else if (vMetodo.equals("KIL")) return  "KILL";
    	else if (vMetodo.equals("SRV.ACT")) return  UIExternalServersManager.getActiveServers(aFunInputStructure);
    	else if (vMetodo.equals("TIM")) return  UIExternalServersManager.getLastTimeStamp(vServer);
    	return null;
    }  //end: manageServer()
    private static String manageWindowsStack (MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
    	// Only "LIS" (any case) is answered, with the window stack as XML; any other code returns
    	// null.
    	if (aFunInputStructure.getMetodo().equalsIgnoreCase("LIS")){
    		  return UIStackUtility.buildWindowsStackAsXMLDocument().asXML();
    	}
    	return null;
    } //end: manageWindowsStack()

    private static String manageDBMigration (UIFunInputStructure aFunInput, MainGuiFrame aFrame, boolean aNewVersion) {
    	// The flag picks the migration class: true runs UIDBMigrationV2.executeMigration, false
    	// returns UIDBMigrationModule's result.
    	if(aNewVersion){
      	    UIDBMigrationV2 dBMigrationModuleV2= new UIDBMigrationV2(aFrame,aFunInput);
      	    return dBMigrationModuleV2.executeMigration();
    	}else{
		    UIDBMigrationModule dBMigrationModule= new UIDBMigrationModule(aFrame,aFunInput);
		    return dBMigrationModule.getResult();
    	}
    }
    
    private static String manageHistoryField (UIFunInputStructure aFunInput, MainGuiFrame aFrame) {
    	// The null-response document is the default answer and is returned unchanged for SAVE, for
    	// unknown method codes and whenever the object type is empty.
    	String vResponse= UIXmlUtilities.buildNullResponse ("","",aFunInput);
    	String vTipo= aFunInput.getTipoOggetto1();
    	String vParametro= aFunInput.getParametroOggetto1();
    	if (aFunInput.getMetodo().equalsIgnoreCase("READ")) {
    		// READ with a type loads the stored history values for type, parameter and first
    		// object code as XML.
    		if (StringUtility.isNotEmptyString(vTipo))
    			vResponse= UIObjectField.getObjectFieldHistoryData().loadValuesAsXML(vTipo, vParametro, aFunInput.getCodiceOggetto1(),aFunInput);
    	} else if (aFunInput.getMetodo().equalsIgnoreCase("SAVE")) {
    		// SAVE stores the first object code as a history value under type and parameter and
    		// still returns the null-response.
    		if (StringUtility.isNotEmptyString(vTipo))
    			UIObjectField.getObjectFieldHistoryData().saveValue(vTipo, vParametro, aFunInput.getCodiceOggetto1());
    	}
    	return vResponse;
    }

    private static String manageMessages(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
    	String vRet = null;
    	// vFun holds the request's string form and is stamped into every document returned below,
    	// so each answer names the request that produced it.
    	String vFun = "";
    	if (aFunInputStructure != null)
    		vFun = aFunInputStructure.toString();
    	// LIS.ALL answers only when a message list exists, then filters the message info by the
    	// GIDX group key and the IDX key.
    	if (aFunInputStructure.getMetodo().equalsIgnoreCase("LIS.ALL")) {
    			if (UIMessageAdministrator.getInstance().getMessagesList() == null)
    				vRet = null;
    			else {
    				String vKey = aFunInputStructure.getParamValue("IDX");
    				String vGroupKey = aFunInputStructure.getParamValue("GIDX");
    				Document vRetDoc = UIMessageAdministrator.getInstance().getMessagesInfo(vFun,(String []) null, vGroupKey, vKey);
    			if (vRetDoc != null) {
    				UIXmlUtilities.setFunzioneToLoocupXmlDocument(vRetDoc, vFun);
    				vRet = vRetDoc.asXML();
    			} //end if
    		} //end if
    	} else if (aFunInputStructure.getMetodo().equalsIgnoreCase("LIS.LAS")) {
    		String vKey = aFunInputStructure.getParamValue("IDX");
    		// LIS.LAS passes the last message recording time where LIS.ALL passes the group key,
    		// and it does not check that a message list exists.
    		Document vRetDoc = UIMessageAdministrator.getInstance().getMessagesInfo(vFun,(String []) null, UIMessageAdministrator.getInstance().getLastMessageRecordingTime(), vKey);
    		if (vRetDoc != null) {
    			UIXmlUtilities.setFunzioneToLoocupXmlDocument(vRetDoc, vFun);
    			vRet = vRetDoc.asXML();
    		} //end if
    	} else if (aFunInputStructure.getMetodo().equalsIgnoreCase("LIS.GRP")) {
    		if (UIMessageAdministrator.getInstance().getMessagesList() == null)
    			vRet = null;
    		else {
    			// LIS.GRP returns the message list document itself, tagged with the request.
    			Document vRetDoc = UIMessageAdministrator.getInstance().getMessagesList();
    			if (vRetDoc != null) {
    				UIXmlUtilities.setFunzioneToLoocupXmlDocument(vRetDoc, vFun);
    				vRet = vRetDoc.asXML();
    			} //end if
    		}
    	} else if (aFunInputStructure.getMetodo().equalsIgnoreCase("LIS.ONE")) {
    		String vIndex = aFunInputStructure.getParamVarList().get("IDX");
    		String vGroupIndex = aFunInputStructure.getParamVarList().get("GIDX");
    		// IDX is 1-based in the request and made 0-based here. A missing or non-numeric IDX
    		// gives 0, since parseInt throws NumberFormatException on null too. Example: "3" gives
    		// 2, and "0" gives -1, which is raised to 0.
    		int vIndexInt = 0;
    		try {
    			vIndexInt = Integer.parseInt(vIndex)-1;
    		} catch (NumberFormatException e) {
    			vIndexInt = 0;
    		}
    		if (vIndexInt < 0)
    			vIndexInt = 0;
    		Document vRetDoc = null;
    		if (UIMessageAdministrator.getInstance().getMessagesList() != null)
    			vRetDoc = UIMessageAdministrator.getInstance().getSingleMessageInfo(null, vGroupIndex, vIndexInt);
    		if (vRetDoc != null){
    			UIXmlUtilities.setFunzioneToLoocupXmlDocument(vRetDoc, vFun);
    			vRet = vRetDoc.asXML();
    		} //end if
    	} else if (aFunInputStructure.getMetodo().equalsIgnoreCase("OPT.GRP")) {
    				// OPT.GRP reads the options for group GIDX with no check that a message list
    				// exists.
    				String vKey = aFunInputStructure.getParamVarList().get("GIDX");
    				Document vRetDoc = UIMessageAdministrator.getInstance().getMessagesOptions((String []) null, vKey);
    				if (vRetDoc != null) {
    					UIXmlUtilities.setFunzioneToLoocupXmlDocument(vRetDoc, vFun);
    					vRet = vRetDoc.asXML();
    				} //end if
    	} else if (aFunInputStructure.getMetodo().equalsIgnoreCase("OPT.ONE")) {
    		String vIndex = aFunInputStructure.getParamVarList().get("IDX");
    		String vGroupIndex = aFunInputStructure.getParamVarList().get("GIDX");
    		// Same index rule as LIS.ONE: "1" and "0" both select the first message's options.
    		int vIndexInt = 0;
    		try {
    			vIndexInt = Integer.parseInt(vIndex)-1;
    		} catch (NumberFormatException e) {
    			vIndexInt = 0;
    		}
    		if (vIndexInt < 0)
    			vIndexInt = 0;
    		Document vRetDoc = null;
    		if (UIMessageAdministrator.getInstance().getMessagesList() != null)
    			vRetDoc = UIMessageAdministrator.getInstance().getSingleMessageOptions(null, vGroupIndex, vIndexInt);
    		if (vRetDoc != null){
    			UIXmlUtilities.setFunzioneToLoocupXmlDocument(vRetDoc, vFun);
    			vRet = vRetDoc.asXML();
    		} //end if
    	} else if (aFunInputStructure.getMetodo().equalsIgnoreCase("VIE.ALL")) {
    			String vGroupIndex = aFunInputStructure.getParamVarList().get("GIDX");
    			// VIE.ALL shows the whole GIDX group on the frame, and the response is the string
    			// the shower returns.
    			Element vEl = UIMessageAdministrator.getInstance().getMessageGroup(vGroupIndex);
    			UIMessageShower vMessageShower = new UIMessageShower(aFrame);
    			String vExec = vMessageShower.displayGroupMessage(vEl);
    			vRet = vExec;
    	} else if (aFunInputStructure.getMetodo().equalsIgnoreCase("VIE.ONE")) {
    		String vIndex = aFunInputStructure.getParamVarList().get("IDX");
    		String vGroupIndex = aFunInputStructure.getParamVarList().get("GIDX");
    		// Same 1-based to 0-based index rule, then the single message is shown on the frame
    		// and the shower's string is returned.
    		int vIndexInt = 0;
    		try {
    			vIndexInt = Integer.parseInt(vIndex)-1;
    		} catch (NumberFormatException e) {
    			vIndexInt = 0;
    		}
    		if (vIndexInt < 0)
    			vIndexInt = 0;
    		Element vEl = UIMessageAdministrator.getInstance().getMessage(vGroupIndex, vIndexInt);
    		UIMessageShower vMessageShower = new UIMessageShower(aFrame);
    		String vExec = vMessageShower.displaySingleMessage(vEl);
    		vRet = vExec;
    	} //end if
    	// Method codes matched by no branch leave vRet null.
    	return vRet;
    } //end: manageMessages()
    
}
