package Telbetix.smeui.uimainmodule.internalservices;
import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.contacts.UIContactsServicesManager;
import Telbetix.smeui.uiutilities.filestring.UIFileStringManagerService;
import Telbetix.smeui.uiutilities.log.UILogService;
import java.io.File;
import java.io.IOException;
import javax.swing.filechooser.FileSystemView;
import org.dom4j.Document;

public class UIInternalServiceManager 
{
	private static String manageServiceProvider(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame, Document aXmlDocument)
	{
		String vRetXml = "";
		if(MainApplication.SERVER && "INF.SES".equalsIgnoreCase(aFunInputStructure.getMetodo())) //Richiesta elenco connessioni
		{
			UIGridXmlObject vGrid = SessionManager.getInstance().getListSessionInfo(aFunInputStructure);
			if(vGrid != null)
				vRetXml = vGrid.getXml(LangManager.getMsgDef("MSG.0923", "Elenco connessioni"), aFunInputStructure.toString(), "", "");
		}
		else if ("INF.DET".equalsIgnoreCase(aFunInputStructure.getMetodo())) //Richiesta dettaglio connessione
		{
			UIGridXmlObject vGrid = SessionManager.getInstance().getSessionInfo(aFunInputStructure);
			if(vGrid != null)
				vRetXml = vGrid.getXml(LangManager.getMsgDef("MSG.1158", "Dettaglio connessione"), aFunInputStructure.toString(), "", "");
		}
		else if ("INF.STR".equalsIgnoreCase(aFunInputStructure.getMetodo())) //Richiesta dettaglio avvio
		{
			UIGridXmlObject vGrid = SessionManager.getInstance().getSessionStartupInfo(aFunInputStructure);
			if(vGrid != null)
				vRetXml = vGrid.getXml(LangManager.getMsgDef("MSG.1159", "Dettaglio avvio"), aFunInputStructure.toString(), "", "");
		}
		else if (MainApplication.SERVER && "CLO.SES".equalsIgnoreCase(aFunInputStructure.getMetodo())) //Chiusura della sessione
		{
			String codConn = aFunInputStructure.getParamValue("CodCon");
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
			if(SessionManager.getInstance().isValidSession(codConn)){
				SessionManager.getInstance().closeSession(codConn);
				UIXmlUtilities.addMessage(20, LangManager.getMsgDef("MSG.0924", "Sessione %0 chiusa correttamente!", codConn), vDoc);
			}
			else{
				UIXmlUtilities.addMessage(60,LangManager.getMsgDef("MSG.0925", "Attenzione: la sessione %0 non esiste",codConn), vDoc);
			}
			try{
				 vRetXml = UIXmlUtilities.writeToStringFromDocument(vDoc);
			}
			catch(IOException e){
				LogManager.error(e);
				vRetXml = null;
			}
		}
		else if (MainApplication.SERVER && "PING.SES".equalsIgnoreCase(aFunInputStructure.getMetodo())) //Keep alive della sessione
		{
			String codConn = aFunInputStructure.getParamValue("CodCon");
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
			if(SessionManager.getInstance().isValidSession(codConn)){
				LoocupSession ls = SessionManager.getInstance().getSession(codConn);
				ls.setLastActivityTime(System.currentTimeMillis());
				UIXmlUtilities.addMessage(20, "Keep alive client session ID: "+codConn+" server session: "+ls.getServerSessionID(), vDoc);
			}
			else{
				UIXmlUtilities.addMessage(60,LangManager.getMsgDef("MSG.0925", "Attenzione: la sessione %0 non esiste",codConn), vDoc);
			}
			try{
				 vRetXml = UIXmlUtilities.writeToStringFromDocument(vDoc);
			}
			catch(IOException e){
				LogManager.error(e);
				vRetXml = null;
			}
		}
		else if(MainApplication.START_APP_SERVER) {
			if("INF.SPR".equalsIgnoreCase(aFunInputStructure.getMetodo()))
			{
				UIGridXmlObject vGrid = InternalAppServerManager.getInstance().getOAVTable();
				if(vGrid != null)
					vRetXml = vGrid.getXml("Informazioni", aFunInputStructure.toString(), "Informazioni", "Service Provider");	
			}
			else if("DET.SPR".equalsIgnoreCase(aFunInputStructure.getMetodo()))
			{
				Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
				String vInfo = aFunInputStructure.getParamValue("COD");
				if(InternalAppServerManager.getInstance().isActive()) {
					UIGridXmlObject vGrid = InternalAppServerManager.getInstance().getOAVTable();
					UIGridRow[] vRows = vGrid.getRowFromKeyValue("\u00a3OAVAT", vInfo, true);
					if(vRows != null && vRows.length > 0){
						String s = vRows[0].getValueForColumnCode("\u00a3OAVOT");
						String t = (s != null && s.length() >= 2)? s.substring(0, 2) : "";
						String p = (s != null && s.length() > 2)? s.substring(2) : "";
						UIXmlUtilities.addOggetto(vDoc.getRootElement(), t, p, vRows[0].getValueForColumnCode("\u00a3OAVOV"), vRows[0].getValueForColumnCode("\u00a3OAVSI"));
					}
					else
						UIXmlUtilities.addOggetto(vDoc.getRootElement(), "", "", "", LangManager.getMsgDef("MSG.0920", "OAV %0 non definito per Loocup Service Provider", vInfo));
				}
				else
					UIXmlUtilities.addOggetto(vDoc.getRootElement(), "", "", "", LangManager.getMsgDef("MSG.0921", "Loocup Service Provider NON attivo!"));
				try {
					vRetXml = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if("NAM.SVL".equalsIgnoreCase(aFunInputStructure.getMetodo())) //Ritorna oggetto di risposta con il nome della servlet da richiamare
			{		
				vRetXml = InternalAppServerManager.getInstance().getServletDefintion(aFunInputStructure);
			}
			else if("INF.SVL".equalsIgnoreCase(aFunInputStructure.getMetodo())) //Richiesta proprieta' servlet
			{
				String vServletCode = aFunInputStructure.getInputValue("SVL", InternalAppServerManager.INFO_SERVLET);
				UIGridXmlObject vGrid = InternalAppServerManager.getInstance().getServletOAVTable(vServletCode);
				if(vGrid != null)
					vRetXml = vGrid.getXml(LangManager.getMsgDef("MSG.0922", "Proprieta'"), aFunInputStructure.toString(), LangManager.getMsgDef("MSG.0922", "Proprieta'"), "Servlet");
			}
			else{
				vRetXml = UIXmlUtilities.buildErrorXml(aFunInputStructure, LangManager.getMsgDef("MSG.1060", "Funzione non corretta"), null);
			}
		}
		else if(MainApplication.isWEBAPP()) {
			if("INF.SPR".equalsIgnoreCase(aFunInputStructure.getMetodo()))
			{
				UIGridXmlObject vGrid = SessionManager.getInstance().getOAVTable();
				if(vGrid != null)
					vRetXml = vGrid.getXml("Informazioni", aFunInputStructure.toString(), "Informazioni", "Service Provider");	
			}
			else if("DET.SPR".equalsIgnoreCase(aFunInputStructure.getMetodo()))
			{
				Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
				String vInfo = aFunInputStructure.getParamValue("COD");
				UIGridXmlObject vGrid = SessionManager.getInstance().getOAVTable();
				UIGridRow[] vRows = vGrid.getRowFromKeyValue("\u00a3OAVAT", vInfo, true);
				if(vRows != null && vRows.length > 0){
					String s = vRows[0].getValueForColumnCode("\u00a3OAVOT");
					String t = (s != null && s.length() >= 2)? s.substring(0, 2) : "";
					String p = (s != null && s.length() > 2)? s.substring(2) : "";
					UIXmlUtilities.addOggetto(vDoc.getRootElement(), t, p, vRows[0].getValueForColumnCode("\u00a3OAVOV"), vRows[0].getValueForColumnCode("\u00a3OAVSI"));
				}
				else
					UIXmlUtilities.addOggetto(vDoc.getRootElement(), "", "", "", LangManager.getMsgDef("MSG.0920", "OAV %0 non definito per Loocup Service Provider", vInfo));
				try {
					vRetXml = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else{
				vRetXml = UIXmlUtilities.buildErrorXml(aFunInputStructure, LangManager.getMsgDef("MSG.1060", "Funzione non corretta"), null);
			}
		}
		else
		{
			UIGridColumn[] vCols = {new UIGridColumn("C1", LangManager.getMsgDef("MSG.0002", "Errore"), "", "100", "", "","","","","")};
			UIGridRow[] vRows = new UIGridRow[1];
			if(MainApplication.SERVER && !MainApplication.START_APP_SERVER){
				vRows[0] = new UIGridRow("", "", "", new String[]{LangManager.getMsgDef("MSG.1061", "Richiesta valida solo quando application server interno attivo")});
				vRetXml = UIXmlUtilities.buildErrorXml(aFunInputStructure, LangManager.getMsgDef("MSG.1061", "Richiesta valida solo quando application server interno attivo"), null);
			}
			else{ //Client 
				vRows[0] = new UIGridRow("", "", "", new String[]{LangManager.getMsgDef("MSG.0926", "Richiesta valida solo in modalita' Sme.Up Provider ")});
				vRetXml = UIXmlUtilities.buildErrorXml(aFunInputStructure, LangManager.getMsgDef("MSG.0926", "Richiesta valida solo in modalita' Sme.Up Provider "), null);
			}	
			UIGridXmlObject vGrid = new UIGridXmlObject(vCols, vRows);
			vRetXml = vGrid.getXml(LangManager.getMsgDef("MSG.0922", "Proprieta'"), aFunInputStructure.toString(), LangManager.getMsgDef("MSG.0922", "Proprieta'"), "Servlet");
		}
				
		return vRetXml;
	}
	
	
	private static String manageLog(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure)
	{
		UILogService vLogService = new UILogService();
		return vLogService.requestService(aFrame, aFunInputStructure);
	}
	

	private static String manageWebDav(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure)
	{
		if("MAP.DAV".equalsIgnoreCase(aFunInputStructure.getMetodo()))
		{
			String vDriveName = aFunInputStructure.getParamValue("DNAME");
			
			String vUser = aFunInputStructure.getParamValue("USER","demo.user");
			String vPass = aFunInputStructure.getParamValue("PASS","");
			String vRemoteAddress = "https://webdav.example/dav";
			
			if(StringUtility.isEmpty(vDriveName)) {
				FileSystemView fsw = FileSystemView.getFileSystemView(); 
				File[] vRoots = fsw.getRoots();
				for (int i = 0; i < vRoots.length; i++) {
					System.out.println("Roots: " + vRoots[i]);
				}
				
				String d = "MNOPQRSTUVWXYZ";
										
				// Primo disco libero tra M e Z
				for(int i = 0; i < d.length(); i++) {
					File f = new File(""+d.charAt(i)+":" + File.separator);
					if (!f.exists()) {
						vDriveName = ""+d.charAt(i);
						break;
					}
				}
			}
			
			if(vDriveName == null || !vDriveName.matches("[A-Za-z]")
					|| !isBatchQuotable(vUser) || !isBatchQuotable(vPass)) {
				return "";
			}
			
			File f = new File(vDriveName + ":"+File.separator);
			
			if(f.exists()){
				//Disco gia' montato
				return "Disco gi\u00e0 montato";
			}
			else{						
				//Disco non montato, provo a montarlo
				String vSessionId = MainGuiFrame.getServerSessionID();
				if(vSessionId == null) vSessionId = "TMP";
				File vMount = FileUtility.createTempFile(vSessionId, "MAP_DAV", "mountDrive.bat");
				
				String vPassArg = StringUtility.isEmpty(vPass) ? "" : quoteBatchArgument(vPass);
				String aString = "net use "+vDriveName +": "+vRemoteAddress+" " + vPassArg + " /USER:" +quoteBatchArgument(vUser);
				
				FileUtility.write(aString, vMount);
				FileOpener.openFile(vMount);
			}
		}
		return "";
	}
	
	private static boolean isBatchQuotable(String aValue)
	{
		return aValue == null || (aValue.indexOf('"') < 0 && aValue.indexOf('\r') < 0 && aValue.indexOf('\n') < 0);
	}
	
	private static String quoteBatchArgument(String aValue)
	{
		String vValue = aValue == null ? "" : aValue;
		return "\"" + vValue.replace("%", "%%") + "\"";
	}
	
	private static String manageInternalGrid(UIFunInputStructure aFunInputStructure)
	{
		String vRet = null;
		if("CRT.TAB".equalsIgnoreCase(aFunInputStructure.getMetodo()))
		{
			aFunInputStructure.getInput();
			String vDataFun = aFunInputStructure.getInputValue("Fun");
			String vDataFile = aFunInputStructure.getInputValue("Pth");
			String vDb = aFunInputStructure.getInputValue("Db");
			String vTable = aFunInputStructure.getInputValue("Tbl");
			String vTestMode = aFunInputStructure.getInputValue("Test",aFunInputStructure.getParamValue("Test", ""));
			boolean vTest = "1".equalsIgnoreCase(vTestMode);
			
			Document vGridDoc = null;
			if(vDataFun != null){
				String vData = UIXmlProvider.readXml(UIFunInputStructure.getFunInputStructure(vDataFun));
				vGridDoc = UIXmlUtilities.buildDocumentFromXmlString(vData);
			}
			else if(vDataFile != null){
				vGridDoc = UIXmlUtilities.buildDocumentFromXmlFile(vDataFile);
			}
		
			if(vGridDoc != null){
				UIGridXmlObject vGrid = new UIGridXmlObject(vGridDoc);
				String vQry = "select * from " + vTable;
				UIGridXmlObject vRetGrid = UIGridXmlObject.executeQuery(vGrid, vQry, vDb, vTable,vTest);
				if(vRetGrid != null){
					vRet = vRetGrid.getXml(vQry,aFunInputStructure.toString(),vQry,"");
				}
			}
		}
		else if("EXE.QRY".equalsIgnoreCase(aFunInputStructure.getMetodo()))
		{
			aFunInputStructure.getInput();
			String vDataFun = aFunInputStructure.getInputValue("Fun");
			String vDataFile = aFunInputStructure.getInputValue("Pth");
			String vDb = aFunInputStructure.getInputValue("Db", "LOOCUP_DB");
			String vTable = aFunInputStructure.getInputValue("Tbl", StringUtility.randomAlphabetic(8));
			String vQuery = aFunInputStructure.getInputValue("Qry",aFunInputStructure.getParamValue("Qry", ""));
			String vTestMode = aFunInputStructure.getInputValue("Test",aFunInputStructure.getParamValue("Test", ""));
			boolean vTest = "1".equalsIgnoreCase(vTestMode);
			
			Document vGridDoc = null;
			if(vDataFun != null){
				String vData = UIXmlProvider.readXml(UIFunInputStructure.getFunInputStructure(vDataFun));
				vGridDoc = UIXmlUtilities.buildDocumentFromXmlString(vData);
			}
			else if(vDataFile != null){
				vGridDoc = UIXmlUtilities.buildDocumentFromXmlFile(vDataFile);
			}
		
			if(vGridDoc != null){
				UIGridXmlObject vGrid = new UIGridXmlObject(vGridDoc);
				UIGridXmlObject vRetGrid = UIGridXmlObject.executeQuery(vGrid, vQuery, vDb, vTable,vTest);
				if(vRetGrid != null){
					vRet = vRetGrid.getXml(vQuery,aFunInputStructure.toString(),vQuery,"");
				}
			}
		}
		
		return vRet;
	}
	
	private static String manageFileString(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure)
	{
		UIFileStringManagerService vFileServicesManager = new UIFileStringManagerService();
		return vFileServicesManager.requestService(aFunInputStructure);
	}
	
	
	private static String manageContactsImportExport(UIFunInputStructure aFunInput, MainGuiFrame aMainFrame)
	{
		UIContactsServicesManager  vContactsServicesManager = new UIContactsServicesManager ();
		return vContactsServicesManager.requestService(aFunInput);
	}
}
