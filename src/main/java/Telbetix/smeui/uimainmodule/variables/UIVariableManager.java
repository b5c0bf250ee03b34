package Telbetix.smeui.uimainmodule.variables;

import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FrameUtilities;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixIconUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.WindowsRegistry;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.windowsinfo.WindowsInfo;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainApplicationInfo;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiresource.connector.ResourceURI;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import Telbetix.smeui.uiutilities.LoocupFolderUtility;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileSystemView;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Central access point for session variables. Values live in the variable list of the current
 * SessionManager transaction, or on the server for codes that UIVariable reports as server
 * variables. Some codes are computed at read time instead of being stored.
 */
public class UIVariableManager {

	public static final String CLIPTYPE = "*CLIPTYPE";
	public static final String CLIPBOARD = "*CLIPBOARD";
	private static final String RUNTIME_DEF = "*RUNTIME";	
	private static final String SHARED_TEMP = "*SHAREDTMP";

	private static boolean isVariablesInitialized = false;

	/**
	 * metodo statico di impostazione variabili
	 * 
	 * @param aVariablesElem elemento con variabili
	 */
	public synchronized static void setVariableList(Element aVariablesElem) {

		// DEBUGINFO
		long t0 = System.currentTimeMillis();

		LogManager.logStartup("TIM", "LOVAR1", "Inizio load variabili", "");

		TreeMap<String,UIVariable> varList = SessionManager.getInstance().getTransaction().getVarList();

		LogManager.info(LogManager.LOGGER.ALL, "UIVariableManager. setVariableList");

		// loop struttura xml
		if (aVariablesElem != null) {

			// controllo se si tratta di provider mapping
			if (MainApplication.SERVER && SessionManager.getInstance().getTransaction().isDefaultConnection()) {
				Element vProviderMapping = (Element) aVariablesElem.selectSingleNode("Variable[@Cod='PROVIDER_MAPPING']");
				if (vProviderMapping != null
						&& vProviderMapping.attributeValue("Value") != null) {
					UIResourceUtility.setProviderMapping(vProviderMapping.attributeValue("Value"));
				}else{
					Element vProviderPaths = (Element) aVariablesElem.selectSingleNode("Variable[@Cod='PROVIDER_PATHS']");
					if (vProviderPaths != null && vProviderPaths.attributeValue("Value")!=null) {
						UIResourceUtility.setProviderPaths(vProviderPaths.attributeValue("Value"));
					}
					Element vUpdateFolder = (Element) aVariablesElem.selectSingleNode("Variable[@Cod='PROVIDER_UPDATE_FOLDER']");
					if (vUpdateFolder != null && vUpdateFolder.attributeValue("Value")!=null) {
						UIResourceUtility.setProviderUpdatefolder(vUpdateFolder.attributeValue("Value"));
					}
				}
			}

			List<Element> vNodes = aVariablesElem.elements("Variable");

			String vTmpCode = null, vTmpDesc = null, vTmpValue = null, vTVal = null, vPVal = null;
			Element vVarNode = null;

			// loop elementi struttura xml
			for (int i = vNodes.size()-1; i >= 0; i--) {
				vVarNode = vNodes.get(i);

				vTmpCode = vVarNode.attributeValue("Cod");
				vTmpDesc = vVarNode.attributeValue("Txt");
				vTmpValue = vVarNode.attributeValue("Value");
				vTVal = vVarNode.attributeValue("TVal");
				vPVal = vVarNode.attributeValue("PVal");

				// se si trova il codice differente da vuoto
				if (StringUtility.isNotEmptyString(vTmpCode)) {
					// Codes are upper-cased before saving, so lookups through readVar and the map
					// keys match regardless of the case used in the XML.
					saveVar(new UIVariable(vTmpCode.toUpperCase(), vTmpDesc, vTVal, vPVal, vTmpValue, "INI"));
				}
			}
		}

		// DEBUGINFO
		LogManager.logStartup("TIM", "LOVAR2", "Variabili XML elaborate", "");

		// imposto USER
		if (getVarValue("*USER") == null) {
			// When the XML does not define *USER, it is built from the frame's user. When it does,
			// the XML value is pushed back into MainGuiFrame, so later steps like *USER_DEC and
			// *ENV_CODE use it.
			varList.put("*USER", new UIVariable("*USER", LangManager.getMsgDef("MSG.0476", "Utente"), "OJ", "*USRPRF", MainGuiFrame.getUser(), "LOC"));
		} else {
			MainGuiFrame.setUser(getVarValue("*USER"));
		}

		// imposto USER_DEC
		if (getVarValue("*USER_DEC") == null) {
			String vDecodeUser = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "OJ", "*USRPRF", MainGuiFrame.getUser());
			varList.put("*USER_DEC", new UIVariable("*USER_DEC", LangManager.getMsgDef("MSG.0630", "Descrizione utente"), "**", "", vDecodeUser, "LOC"));
		}

		// imposto IP
		varList.put("*IP", new UIVariable("*IP", LangManager.getMsgDef("MSG.0617", "IP locale"), SystemUtils.getIP(), "LOC"));

		// *Network interface
		String[] vAllIPDet = SystemUtils.getAllIP(false);
		
		// *IP
		String[] vAllIP = SystemUtils.getAllIP(true);
		
		//Inserisco le *Network interface e *IP solo se ci sono almeno 2 interfacce
		if (vAllIPDet!=null && vAllIPDet.length > 1) {
			//*IP_COUNT
			varList.put("*IP_COUNT", new UIVariable("*IP_COUNT", "Network interface count", ""+vAllIPDet.length, "LOC"));
			for(int i = 0; i < vAllIPDet.length; i++){				
				// The index is 1-based and sized to two characters by toSizedString, so the first
				// interface gets a suffix like "01".
				String vVarCode = "*NETWORK_INTERFACE_"+StringUtility.toSizedString((i+1),2);
				varList.put(vVarCode, new UIVariable(vVarCode, "Network Interface", vAllIPDet[i], "LOC"));
			}
			//*IP
			for(int i = 0; i < vAllIP.length; i++){				
				String vVarCode = "*IP_"+StringUtility.toSizedString((i+1),2);
				varList.put(vVarCode, new UIVariable(vVarCode, "IP", vAllIP[i], "LOC"));
			}
		}

		// imposto *COD_CONN
		varList.put("*COD_CONN", new UIVariable("*COD_CONN", LangManager.getMsgDef("MSG.0618", "Codice connessione AS/400"), MainGuiFrame.getClientSessionID(), "LOC"));

		// imposto *SESSION_ID
		varList.put("*SESSION_ID", new UIVariable("*SESSION_ID", LangManager.getMsgDef("MSG.0619", "Codice sessione"), MainGuiFrame.getServerSessionID(), "LOC"));

		// imposto *SYSTEM
		varList.put("*SYSTEM", new UIVariable("*SYSTEM", LangManager.getMsgDef("MSG.0620", "Codice server AS/400"), MainGuiFrame.getSystem(), "LOC"));

		// Stays empty when the system name cannot be resolved, so *SYSTEM_IP is always present but
		// may be blank.
		String vSystemIP = "";
		// IP del sistema AS/400
		try {
			// the system may carry the net server's port ("host:port"): only the host is resolved
			InetAddress address = InetAddress.getByName(MainGuiFrame.getSystem() == null ? null : MainGuiFrame.getSystem().replaceFirst(":\\d+$", ""));
			vSystemIP =  address.getHostAddress();
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
		}

		varList.put("*SYSTEM_IP", new UIVariable("*SYSTEM_IP", LangManager.getMsgDef("MSG.0620", "Indirizzo IP server AS/400"), vSystemIP, "LOC"));


		// imposto *ENV
		if (getVarValue("*S0_COD") != null) {
			varList.put("*ENV", new UIVariable("*ENV", LangManager.getMsgDef("VAL.0065", "Ambiente"), getVarValue("*S0_COD"), "LOC"));
		}

		// nel caso non lo avessi trovato
		if (getVarValue("*ENV") == null) {
			varList.put("*ENV", new UIVariable("*ENV", LangManager.getMsgDef("VAL.0065", "Ambiente"), MainGuiFrame.getEnvironmentCode(), "LOC"));
		}

		// imposto *ENV_CODE
		if (getVarValue("*IU_COD") != null) {
			varList.put("*ENV_CODE", new UIVariable("*ENV_CODE", LangManager.getMsgDef("MSG.0621", "Codice ambiente"), "IU", MainGuiFrame.getUser(), getVarValue("*IU_COD"), "LOC"));
		}

		// nel caso non lo avessi trovato
		if (getVarValue("*ENV_CODE") == null) {
			varList.put("*ENV_CODE", new UIVariable("*ENV_CODE", LangManager.getMsgDef("MSG.0621", "Codice ambiente"), "IU", MainGuiFrame.getUser(), MainGuiFrame.getCodiceAmbienteStatic(), "LOC"));
		}

		// imposto VERSION
		varList.put("*VERSION", new UIVariable("*VERSION", LangManager.getMsgDef("MSG.0622", "Versione client loocup"), MainApplicationInfo.VERSION, "LOC"));


		// imposto DATE
		varList.put("*DATE", new UIVariable("*DATE", LangManager.getMsgDef("MSG.0623", "Data odierna"), DateTimeUtility.getDataOdierna(false, "-"), "LOC"));

		// imposto DATEISO
		varList.put("*DATEISO", new UIVariable("*DATEISO", LangManager.getMsgDef("MSG.0624", "Data odierna formato ISO"), DateTimeUtility.getDataOdiernaISO(), "LOC"));

		// imposto NOW
		varList.put("*NOW", new UIVariable("*NOW", LangManager.getMsgDef("MSG.1047", "Ora"), RUNTIME_DEF, "LOC"));

		// imposto NOWDAY
		varList.put("*NOWDAY", new UIVariable("*NOWDAY", LangManager.getMsgDef("MSG.0625", "Data-Ora"), RUNTIME_DEF, "LOC"));

		// imposto NOWMILLIS
		varList.put("*NOWMILLIS", new UIVariable("*NOWMILLIS", LangManager.getMsgDef("MSG.0626", "Istante in millisecondi"), RUNTIME_DEF, "LOC"));

		// imposto CLIPTYPE
		varList.put(CLIPTYPE, new UIVariable(CLIPTYPE, LangManager.getMsgDef("MSG.0627", "Tipo del valore del Clipboard di sistema"), "V2", "TCLP", RUNTIME_DEF, "LOC"));

		// imposto CLIPBOARD
		varList.put(CLIPBOARD, new UIVariable(CLIPBOARD, LangManager.getMsgDef("MSG.0628", "Valore del Clipboard di sistema"), RUNTIME_DEF, "LOC"));

		// imposto ENV_DEC
		if (getVarValue("*ENV_DEC") == null && getVarValue("*S0_DES") != null) {
			varList.put("*ENV_DEC", new UIVariable("*ENV_DEC", LangManager.getMsgDef("MSG.0629", "Descrizione ambiente"), getVarValue("*S0_DES"), "LOC"));
		}

		// nel caso non lo avessi trovato
		if (getVarValue("*ENV_DEC") == null) {
			String vTotDecodeEnv = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "IU", MainGuiFrame.getUser(), MainGuiFrame.getCodiceAmbienteStatic());
			String vDecodeEnv = vTotDecodeEnv;
			// The decoded text keeps only what follows its first 10 characters. A 10-character
			// result yields "", and results of 9 characters or fewer, or null, are kept as they
			// are.
			if (vTotDecodeEnv != null && vTotDecodeEnv.length() > 9) {
				vDecodeEnv = vTotDecodeEnv.substring(10);
			}
			varList.put("*ENV_DEC", new UIVariable("*ENV_DEC", LangManager.getMsgDef("MSG.0629", "Descrizione ambiente"), "**", "", vDecodeEnv, "LOC"));
		}
		// imposto RANDOM
		varList.put("*RANDOM", new UIVariable("*RANDOM", LangManager.getMsgDef("MSG.0631", "Numero casuale"), "**", "", RUNTIME_DEF, "LOC"));

		// imposto RANDOM_S
		varList.put("*RANDOM_S", new UIVariable("*RANDOM_S", LangManager.getMsgDef("MSG.0632", "Stringa casuale"), "**", "", RUNTIME_DEF, "LOC"));

		// fine impostazioni risolte da loocup
		LogManager.logStartup("TIM", "LOVAR3", "Variabili sistema salvate", "");

		// *BASEMNU defaults to "0" only when no earlier source set it. Only the description
		// depends on the JVM default language.
		if (getVarValue("*BASEMNU") == null) {
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("it")) {
				varList.put("*BASEMNU", new UIVariable("*BASEMNU", "Caricamento menu di base (0 per no, 1 per si)", "0", "LOC"));
			} else {
				varList.put("*BASEMNU", new UIVariable("*BASEMNU", "Loading base menu (0 for no, 1 for yes)", "0", "LOC"));
			}
		}

		String vJavaVmVersion = System.getProperty("java.vm.version");
		String vJavaVersion   = System.getProperty("java.version");

		// imposto le variabili d'ambiente se non Java 1.4
		if (!StringUtility.startsWith(vJavaVersion, "1.4.") && !StringUtility.startsWith(vJavaVmVersion, "1.4.")) {
			//Vado a prendere tutte le variabili d'ambiente
			//Per accedere a queste variabili useremo [*NOME]

			Map<String, String> vGetEnvMap = System.getenv();
			Set<String> vEnvSet = vGetEnvMap.keySet();
			for (Iterator<String> i = vEnvSet.iterator(); i.hasNext();) {
				String vKey = i.next();
				String vEnvValue = vGetEnvMap.get(vKey);
				// Environment variables are exposed with a leading "*" and an upper-cased code,
				// for example PATH becomes *PATH. The original name becomes the description.
				vKey = "*".concat(vKey);
				// Values that look like paths are typed J1 PATHDIR or PATHFILE, depending on
				// whether they name an existing directory. Other values are stored untyped.
				if(isPathVar(vEnvValue)) {
					File f = FileUtility.getFile(vEnvValue, false, false);
					if (f != null && f.isDirectory()) {
						varList.put(vKey.toUpperCase(), new UIVariable(vKey.toUpperCase(),
								vKey, "J1", "PATHDIR", vEnvValue, "OSENV"));					
					}else{
						varList.put(vKey.toUpperCase(), new UIVariable(vKey.toUpperCase(),
								vKey, "J1", "PATHFILE", vEnvValue, "OSENV"));					
					}
				}else{
					varList.put(vKey.toUpperCase(), new UIVariable(vKey.toUpperCase(), vKey, vEnvValue, "OSENV"));
				}
			}
			
			// On Linux these codes are filled from JVM properties and the local hostname and
			// overwrite any environment variable of the same name. The hostname falls back to
			// "Unknown".
			if (MainApplication.IS_OS_LINUX) {
				String vTmp = System.getProperty("java.io.tmpdir").trim(); 
				varList.put("*TMP", new UIVariable("*TMP", "*TMP", vTmp, "LIN"));
				varList.put("*TEMP", new UIVariable("*TEMP", "*TEMP", vTmp, "LIN"));
				//La property user.home di java ritorna la home dell'utente
				varList.put("*APPDATA", new UIVariable("*APPDATA", "*APPDATA", System.getProperty("user.home").trim(), "LIN"));
				//Hostname
				String hostname = "Unknown";
				try {
					InetAddress addr;
					addr = InetAddress.getLocalHost();
					hostname = addr.getHostName();
				} catch (UnknownHostException ex) {
					System.out.println("Hostname can not be resolved");
				}		
				varList.put("*COMPUTERNAME", new UIVariable("*COMPUTERNAME", "*COMPUTERNAME", hostname, "LIN"));
			}			
		}

		try {
			// vado a leggere la risoluzione dello schermo, la scrivo in ambiente
			String vValue = StringUtility.toSizedString(new Double(
					FrameUtilities.getScreenSize().getWidth()), 4, 0) + StringUtility.toSizedString(
							new Double(FrameUtilities.getScreenSize().getHeight()), 4, 0);

			varList.put("*RES", new UIVariable("*RES", "Screen resolution", "**","**", vValue, "OSENV"));
			varList.put("*HRES",
					new UIVariable("*HRES", "Screen horizontal resolution", "**", "",
							"" + new Double(FrameUtilities.getScreenSize().getWidth()).intValue(), "OSENV")
					);

			varList.put("*VRES",
					new UIVariable("*VRES", "Screen vertical resolution", "**", "",
							"" + new Double(FrameUtilities.getScreenSize().getHeight()).intValue(), "OSENV")
					);

			// DEBUGINFO
			LogManager.logStartup("TIM", "LOVAR4", "Variabili env salvate", "");
		} catch (Exception e) {
			LogManager.log(LogManager.LOGGER.ALL, "Eccezione controllata. Errore creazione variabili dimensione schermo. "+e.getMessage());
		}

		// imposto le proprietà di java
		Map vJavaMap = System.getProperties();
		Set vJavaSet = vJavaMap.keySet();

		// JVM properties are stored under their upper-cased key without a "*" prefix, such as
		// JAVA.VERSION. They run after the environment variables and overwrite any equal key.
		for (Iterator i = vJavaSet.iterator(); i.hasNext();) {
			String vKey       = (String) i.next();
			String vEnvValue  = vJavaMap.get(vKey) != null ? vJavaMap.get(vKey).toString() : "";
			if(isPathVar(vEnvValue)) {
				varList.put(vKey.toUpperCase(), new UIVariable(vKey.toUpperCase(), vKey, "J1", "PATHDIR", vEnvValue, "WIN"));
			}else{
				varList.put(vKey.toUpperCase(), new UIVariable(vKey.toUpperCase(), vKey, vEnvValue, "JVM"));				
			}
		}

		LogManager.logStartup("TIM", "LOVAR5", "Variabili JVM salvate", "");

		// se è richiesta la lettura di variabili di sistema particolari PROD
		UIVariable getWindowsInfo = varList.get("GET_WINDOWS_INFO");
		// The GET_WINDOWS_INFO key is looked up without the "*" prefix and must equal "1" exactly.
		// It is skipped on XP, as a service and as a web app.
		if( getWindowsInfo != null && "1".equals(getWindowsInfo.getValore()) ){

			if (SystemUtils.IS_OS_WINDOWS_XP) {
				LogManager.logStartup("TIM", "LOVAR5", "Variabili PROD NON SALVATE: XP non supporta questo richiamo.", "");					
			} else if ( (!MainApplication.SERVICE) && (!MainApplication.isWEBAPP())) {

				LogManager.logStartup("TIM", "LOVAR5", "Inzio lettura variabili PROD (attivata lettura tramite variabile GET_WINDOWS_INFO)", "");
				try{
					Properties p = WindowsInfo.getInstance().getProductInfo();
					if(p!=null && p.size()>0){
						Enumeration keys = p.keys();
						while (keys.hasMoreElements()) {
							String key = (String)keys.nextElement();
							String value = p.getProperty(key);
							// Product info keys become *PRD_<KEY> and computer system info keys
							// become *SYS_<KEY>. Each block has its own catch, so a failure in one
							// does not prevent the other.
							String vCodVariabile = "*PRD_" + key.toUpperCase();
							UIVariable vVariable = new UIVariable(vCodVariabile, key, value, "WIN");

							varList.put(vCodVariabile, vVariable);
						}
					}
					LogManager.logStartup("TIM", "LOVAR5", "Variabili PROD salvate", "");
				} catch (Throwable t) {
					LogManager.logStartup("TIM", "LOVAR5", "Variabili PROD NON SALVATE", "");					
				}

				try{
					Properties p = WindowsInfo.getInstance().getComputerSystemInfo();
					if(p!=null && p.size()>0){
						Enumeration keys = p.keys();
						while (keys.hasMoreElements()) {
							String key = (String)keys.nextElement();
							String value = p.getProperty(key);
							String vCodVariabile = "*SYS_" + key.toUpperCase();
							UIVariable vVariable = new UIVariable(vCodVariabile, key, value, "WIN");

							varList.put(vCodVariabile, vVariable);
						}
					}
					LogManager.logStartup("TIM", "LOVAR5", "Variabili PROD salvate", "");
				} catch (Throwable t) {
					LogManager.logStartup("TIM", "LOVAR5", "Variabili PROD NON SALVATE", "");					
				}
			} else {
				LogManager.logStartup("TIM", "LOVAR5", "Variabili PROD NON SALVATE: modalit\u00e0 non supportata.", "");					
			}
		}
		//Carico le directory speciali utente presenti in Windows
		if(SystemUtils.IS_OS_WINDOWS){

			// *MYPICTURES
			try {
				// Each shell folder is read in its own try, so a missing registry value only drops
				// that single variable.
				varList.put("*MYPICTURES", new UIVariable("*MYPICTURES", "My Pictures Folder", "J1", "PATHDIR",
						WindowsRegistry.readRegistry("HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders", "My Pictures"))
						);
			} catch (Exception e) {
				LogManager.error(e);
			}

			// *MYVIDEO
			try {
				varList.put("*MYVIDEO", new UIVariable("*MYVIDEO", "My Video Folder", "J1", "PATHDIR",
						WindowsRegistry.readRegistry("HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders", "My Video"))
						);
			} catch (Exception e) {
				LogManager.error(e);
			}

			// *MYMUSIC
			try {
				varList.put("*MYMUSIC", new UIVariable("*MYMUSIC", "My Music Folder", "J1", "PATHDIR",
						WindowsRegistry.readRegistry("HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders", "My Music"))
						);
			} catch (Exception e) {
				LogManager.error(e);
			}
		}

		// Carico i documenti dell'utente nelle variabili di sistema
		try{
			varList.put("*MYDOCUMENTS", new UIVariable("*MYDOCUMENTS", "User documents folder", 
					"J1", "PATHDIR", FileSystemView.getFileSystemView().getDefaultDirectory().getAbsolutePath(), "WIN"));
		}catch (Exception e) {
			LogManager.error(e);	
		}

		//Inserisco anche le variabili *LOOCUP_EXE_PTH, *LOOCUP_EXE_NAM, *LOOCUP_TMP_DIR, *LOOCUP_TMP_ROT
		if(SystemUtils.IS_OS_WINDOWS){
			addVar(new UIVariable("*LOOCUP_EXE_PTH", "Path eseguibile di lancio di Loocup", 
					"J1", "PATHFILE", MainApplication.LOOCUP_EXE_PATH, "LOC"));
			// *LOOCUP_EXE_NAM falls back to "TelbetixGo" unless LOOCUP_EXE_PATH points to an existing
			// regular file, whose name without extension is used.
			File vExeFile = FileUtility.getFile(MainApplication.LOOCUP_EXE_PATH, false, false);
			String vExeName = "TelbetixGo";
			if (vExeFile != null && vExeFile.exists() && !vExeFile.isDirectory()) {
				vExeName = FileUtility.getFileNameNoExtension(vExeFile);
			} 			
			addVar(new UIVariable("*LOOCUP_EXE_NAM", "Nome eseguibile di lancio di Loocup", 
					"", "", vExeName, "LOC"));
		}		
		addVar(new UIVariable("*LOOCUP_TMP_DIR", "Directory temporanea Loocup", 
				"J1", "PATHDIR", FileUtility.getLoocupTempFolderPath(MainGuiFrame.getServerSessionID(), null), "LOC"));
		addVar(new UIVariable("*LOOCUP_TMP_ROT", "Root delle directory temporanee sessioni Loocup", 
				"J1", "PATHDIR", FileUtility.getLoocupTempRootFolder().getAbsolutePath(), "LOC"));

		LogManager.logStartup("TIM", "LOVAR6", "Variabili path salvate", "");

		// *ISCONSOLE is "1" only for a console session that is neither standalone nor a service.
		// Otherwise it is set to "", never left undefined.
		if ( ! MainApplication.STANDALONE && ! MainApplication.SERVICE && SystemUtils.isConsoleSession()){
			addVar(new UIVariable("*ISCONSOLE", "Sessione console", 
					"V2", "SI/NO", "1", "WIN"));
		}else{
			addVar(new UIVariable("*ISCONSOLE", "Sessione console", 
					"V2", "SI/NO", "", "WIN"));
		}		
		
		
		// Impostazione cartella condivisa temporanea
		String vSharedTmp = getVarValue("TMPSHRDFLD");
		String vOrig = "INI";
		if (vSharedTmp == null) {
			vSharedTmp = FileUtility.removeSlashAndBackslash(FileUtility.getLoocupTempFolder().getAbsolutePath());
			vOrig = "WIN";
		} 
		
		// rimuovo slash e backslash dal percorso condiviso
		vSharedTmp = FileUtility.removeSlashAndBackslash(vSharedTmp);
		
		addVar(new UIVariable (SHARED_TEMP, "Cartella condivisa temporanea", "J1", "PATHDIR", vSharedTmp, vOrig));
		LogManager.log(LogManager.LOGGER.ALL, "UIVariableManager impostata -"+SHARED_TEMP+"- Cartella condivisa temporanea: "+vSharedTmp);

		// aggiornamento indici image system
		TelbetixImageUtility.initImagePath();
		TelbetixImageUtility.buildFileSystemIndexes();
		LogManager.logStartup("TIM", "LOVAR5", "Indicizzate cartelle IMG", "");

		LogManager.log(LogManager.LOGGER.ALL, "UIVariableManager.setVariableList in " + (System.currentTimeMillis() - t0) + " ms");
		
		// Set only after a complete run. If anything above throws, the flag stays false.
		isVariablesInitialized = true;	
	}

	public static boolean isVariablesInitialized() {
		return isVariablesInitialized;
	}
	/////////////////////////////////////////////////////////////////////////////////////
	// Sezione gestione variabili

	/**
	 * Metodo statico di lettura di un valore di variabile
	 *
	 * @param aCode codice variabile
	 * @param aDefaultValue valore di default
	 * @return valore variabile
	 */
	public static String getVarValue(String aCode, String aDefaultValue) {
		String vResult = getVarValue(aCode);
		if (vResult == null)
			vResult = aDefaultValue;
		return vResult;
	}

	/**
	 * metodo di lettura di un valore di variabile
	 *
	 * @param aCode codice variabile
	 * @return valore variabile
	 */
	public static String getVarValue(String aCode) {
		//DEBUGINFO
		long t0 =System.currentTimeMillis();

		String vResult = null;

		// istante attuale
		try {
			if ("*NOW".equalsIgnoreCase(aCode)) {
				vResult = DateTimeUtility.getOraAttuale();
			}

			// data ora attuale
			else if ("*NOWDAY".equalsIgnoreCase(aCode)) {
				vResult = DateTimeUtility.getDataOra(true, "-");
			}

			// istante in millisecondi
			else if ("*NOWMILLIS".equalsIgnoreCase(aCode)) {
				vResult = "" + System.currentTimeMillis();
			}

			// numero casuale
			else if ("*RANDOM".equalsIgnoreCase(aCode)) {
				// Math.abs on Long.MIN_VALUE stays negative, so the string can, in that one case,
				// begin with "-".
				vResult = "" + Math.abs(new Random().nextLong());
			}

			// stringa casuale
			else if ("*RANDOM_S".equalsIgnoreCase(aCode)) {
				vResult = StringUtility.randomAlphabetic(8);
			}

			// eventuali immagini risolte al volo
			else if (aCode != null && aCode.toUpperCase().startsWith("IMG:")) {

				UIVariable vVar = resolveIMGVariable(aCode);

				if (vVar != null) {
					vResult = vVar.getValore();
				} else {
					vResult = "";
				}
			}
			// eventuale icone di sistema risolte al volo
			else if (aCode != null && aCode.toUpperCase().startsWith("ICO:")) {

				UIVariable vVar = resolveICOVariable(aCode);

				if (vVar != null) {
					vResult = vVar.getValore();
				} else {
					vResult = "";
				}
			}

			// eventuali folder risolti al volo
			else if (aCode != null && aCode.toUpperCase().startsWith("FLR:")) {

				UIVariable vVar = resolveFLRVariable(aCode);

				if (vVar != null) {
					vResult = vVar.getValore();
				} else {
					vResult = "";
				}
			}

			// eventuali risorse PRW risolte al volo
			else if (aCode != null && aCode.toUpperCase().startsWith("PRW:")) {

				UIVariable vVar = resolvePRWVariable(aCode);

				if (vVar != null) {
					vResult = vVar.getValore();
				} else {
					vResult = "";
				}
			}
			
			// eventuali messaggi risolti al volo
			else if (aCode != null && aCode.toUpperCase().startsWith("MSG:")) {

				UIVariable vVar = resolveMSGVariable(aCode);

				if (vVar != null) {
					vResult = vVar.getValore();
				} else {
					vResult = "";
				}
			}

			// eventuale catena oggetti attributi valore risolta al volo
			else if (aCode != null && aCode.toUpperCase().startsWith("OAV:")) {

				String vObjElement =  aCode.substring("OAV:".length());
				String[] vTokens = vObjElement.split(";");

				String vTipo = vTokens[0];
				String vPar = vTokens[1];
				String vCod = vTokens[2];
				String vOAVName = vTokens[3];

				String vXmlString  = UIXmlProvider.readXml( UIFunInputStructure.getFunInputStructure("F(INT;JA_00_32;OAV) 1("+vTipo+";"+vPar+";"+vCod+")2(;;"+vOAVName+")") );

				UIGridXmlObject vGrid = null;
				Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlString);

				if (vDoc != null) {
					vGrid = new UIGridXmlObject(vDoc);
				}

				// When the service reply does not parse as XML, the raw reply string is returned
				// as the value.
				if (vGrid != null){
					vResult =  vGrid.getValueForCell(0, "\u00a3OAVOV");
				}else{
					vResult = vXmlString;
				}
			}

			// recupero informazioni di una sessione
			else if (aCode != null && aCode.toUpperCase().startsWith("SES:")) {

				String vObjElement =  aCode.substring("SES:".length());
				String[] vTokens = vObjElement.split(";");

				String vSessId = vTokens[0];

				int vSessProgID = -1;
				try {
					vSessProgID = Integer.parseInt(vSessId);
				} catch (Exception e) {
					vSessProgID = -1;
				}

				// Only positive numeric session numbers are looked up. Non-numeric input, zero and
				// unknown sessions give null.
				if (vSessProgID > 0) {
					LoocupSession ls = SessionManager.getInstance().getSessionByNumProgr(vSessProgID);
					if (ls != null) {
						vResult = ls.toString();
					}
				}
			}

			// clipboard
			else if (CLIPBOARD.equalsIgnoreCase(aCode)) {
				// The clipboard value is fetched according to the current clipboard type, which is
				// itself read through CLIPTYPE.
				vResult = SystemUtils.getClipboardValue(getVarValue(CLIPTYPE));
			} else if (CLIPTYPE.equalsIgnoreCase(aCode)) {
				vResult = SystemUtils.getClipboardType();
			}

			else {
				// Stored codes are upper-cased here, so a null aCode reaching this branch throws
				// and ends up as a logged null result.
				UIVariable vTmpVar = readVar(aCode.toUpperCase());
				if (vTmpVar != null) {
					vResult = vTmpVar.getValore();
				}
			}

		} catch (Exception e) {
			LogManager.warn(LogManager.LOGGER.ALL, "Errore nella risoluzione della variabile " + aCode, e);
		}

		long t1 =System.currentTimeMillis();
		if ( (t1 - t0) > 10 ) {
			LogManager.logTime(LogManager.LOGGER.ALL, "Risoluzione della variabile " + aCode, t0);
		}

		return vResult;
	}

	/**
	 * metodo che permette di ritornare il path di una risorsa/folder
	 * in modo trasparente ...
	 */
	private static UIVariable resolveFLRVariable(String aVarName) {
		String vResult = "";

		String vAttribString = aVarName.substring("FLR:".length());

		String[] vSubs = StringUtility.words(vAttribString, ";");

		String tipo = "";
		String parametro = "";
		String codice = "";
		if(vSubs!=null){
			if(vSubs.length>=1) {
				tipo=vSubs[0];
			}
			if(vSubs.length>=2) {
				parametro=vSubs[1];
			}
			if(vSubs.length>=3) {
				codice=vSubs[2];
			}
		}

		// prima recupero tramite servizio con binding
		vResult = getFolderURLByService("OGG.FLR", tipo, parametro, codice);
		if (vResult == null) {
			vResult = LoocupFolderUtility.getFolderURL(vSubs);	
		}

		// ritorno la variabile risolta
		UIVariable vVar = new UIVariable(aVarName, "Variabile dinamica", 
				"J1", "PATHDIR", vResult, "LOC");

		return vVar;
	}

	/**
	 * Returns the first Oggetto code that, after variable resolution, is either a valid telbetix URL
	 * or an existing non-empty local file. It returns null when the service is absent, reports
	 * ERRORE, matches nothing or fails, which lets callers fall back.
	 */
	private static String getFolderURLByService(String aFunParam , String aTipo, String aParametro, String aCodice) {

		// se non esiste il servizio JASER_12 skippo !
		if (!TelbetixImageUtility.existServiceJaser12()) {		
			return null;
		}

		// costruisco la chiamata ai servizi
		UIFunInputStructure vFun = new UIFunInputStructure();

		vFun.setCompServFunMetodo("TRE", "JASER_12", aFunParam);
		vFun.setOggetto(1, aTipo, aParametro, aCodice);

		try  {

			String vXml = UIXmlProvider.readXml(vFun, true);

			LogManager.log(LogManager.LOGGER.ALL, "PRW:" + vXml);

			Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);

			// controllo l'esito
			if (vDoc.selectSingleNode("//Esito[@Stato='ERRORE']") != null) {
				return null;
			}

			List l = vDoc.selectNodes("//Oggetto");

			for (int i = 0; i < l.size(); i++) {
				Element e = (Element) l.get(i);

				e.attributeValue("Tipo");
				e.attributeValue("Parametro");
				String vCodiceVar = e.attributeValue("Codice");
				
				// eventuale risoluzioni di variabili
				String vCodice = UIVariableManager.resolveVariables(vCodiceVar);
				
				LogManager.log(LogManager.LOGGER.ALL, "PRW: codice da servizio= " + vCodiceVar + " risolto in= " + vCodice);

				String vUrl = null;
				
				// se il path e' un url telbetix valido
				if (UIResourceUtility.isValidTelbetixUrl(vCodice)) {
					
					ResourceURI vResUri = UIResourceUtility.decodeFileUri(vCodice);
					vCodice= vResUri.toString();
					LogManager.log(LogManager.LOGGER.ALL, "PRW: PATH RISORSA REMOTA = " + vCodice);
										
					return vCodice;
				} else {
					
					// se path locale mi assicuro sia ok
					vCodice = FileUtility.validateStringAsCompletePath(vCodice);
					
					//controllo in ogni caso l'esistenza e la leggibilita' del file !
					File f = FileUtility.getFile(vCodice);
					// Zero-length files are rejected as well as missing ones, so an empty
					// placeholder file does not count as a match.
					if (f!= null && f.exists() && f.isFile() && f.length() > 0) {
						vUrl = f.getCanonicalPath();
						LogManager.log(LogManager.LOGGER.ALL, "PRW: PATH RISORSA LOCALE = " + vUrl);
						
						return vUrl;
					}
				}
			}

		} catch (Exception exc) {
			LogManager.error(exc);
		}

		LogManager.log(LogManager.LOGGER.ALL, "PRW: PATH RISORSA = NON TROVATA!");
		return null;
	}

	/**
	 * metodo che permette di ritornare il path di una risorsa/folder
	 * in modo trasparente ...
	 */
	private static UIVariable resolvePRWVariable(String aVarName) {
		String vResult = "";

		String vAttribString = aVarName.substring("PRW:".length());

		String[] vSubs = StringUtility.words(vAttribString, ";");

		String tipo = "";
		String parametro = "";
		String codice = "";
		if(vSubs!=null){
			if(vSubs.length>=1) {
				tipo=vSubs[0];
			}
			if(vSubs.length>=2) {
				parametro=vSubs[1];
			}
			if(vSubs.length>=3) {
				codice=vSubs[2];
			}
		}

		// prima recupero tramite servizio con binding
		vResult = getFolderURLByService("OGG.PRW", tipo, parametro, codice);
		if (vResult == null) {
			vResult = LoocupFolderUtility.getFolderURL(vSubs);	
		}

		// ritorno la variabile risolta
		UIVariable vVar = new UIVariable(aVarName, "Variabile dinamica", 
				"J1", "PATHDIR", vResult, "LOC");

		return vVar;
	}

	/**
	 * metodo che permette di ritornare il testo di un messaggio
	 * in modo trasparente ...
	 */
	private static UIVariable resolveMSGVariable(String aVarName) {
		String vResult = "";

		String vAttribString = aVarName.substring("MSG:".length());
		
		// An unknown message key yields a readable "not found" text instead of null.
		vResult = LangManager.getMsgDef(vAttribString, "Messaggio " + vAttribString + " non trovato: aggiorna membro SCP_CLO/LANGUAGE.");

		// ritorno la variabile risolta
		UIVariable vVar = new UIVariable(aVarName, "Variabile dinamica", 
				"", "", vResult, "LOC");

		return vVar;
	}

	/**
	 * metodo che permette di ritornare il path di una immagine
	 * in modo trasparente ...
	 */
	private static UIVariable resolveIMGVariable(String aVarName) {
		String vResult = "";

		String vAttribString = aVarName.substring("IMG:".length());
		String[] vTPC = StringUtility.words(vAttribString, ";");
		UIVariable vVar=null;
		if (vTPC.length > 2) {		
			String vTipPar = vTPC[0] + ";" + vTPC[1] +";";
			String vCodice = vAttribString.substring(vTipPar.length());
			
			// An empty code returns null, which getVarValue turns into "".
			if (StringUtility.isEmpty(vCodice)) {
				return vVar;
			}
			if (MainApplication.SERVER)
				LogManager.log(LogManager.LOGGER.SERVICEPROVIDER, "UIVariableManager.resolveIMGVar 1" +
						": codcon=" + SessionManager.getInstance().getTransaction().getClientSessionID() +
						" varName=" + aVarName);
			vResult = TelbetixImageUtility.getImageUrl(vTPC[0], vTPC[1], vCodice, "");
			if (MainApplication.SERVER)
				LogManager.log(LogManager.LOGGER.SERVICEPROVIDER, "UIVariableManager.resolveIMGVar 2" +
						": codcon=" + SessionManager.getInstance().getTransaction().getClientSessionID() +
						" varName=" + aVarName + 
						" value=" + vResult);

			// ritorno la variabile risolta
			vVar = new UIVariable(aVarName, "Variabile dinamica", 
					"J1", "PATHFILE", vResult, "LOC");
		}

		return vVar;
	}

	/**
	 * metodo che permette di ritornare il path di una icona in modo trasparente
	 */
	private static UIVariable resolveICOVariable(String aVarName) {
		String vResult = "";

		String vAttribString = aVarName.substring("ICO:".length());
		String[] vTPC = StringUtility.words(vAttribString, ";");
		UIVariable vVar=null;
		if (vTPC.length > 2) {
			String vTipPar = vTPC[0] + ";" + vTPC[1] +";";
			String vCodice = vAttribString.substring(vTipPar.length());
			vResult = TelbetixIconUtility.getIconUrl(vTPC[0], vTPC[1], vCodice, "");

			// ritorno la variabile risolta
			vVar = new UIVariable(aVarName, "Variabile dinamica", 
					"J1", "PATHFILE", vResult, "LOC");
		}

		return vVar;
	}

	/**
	 * metodo di lettura di un valore di variabile gia' resolvevariables
	 *
	 * @param aCode codice variabile
	 * @return valore variabile gia' col valore eventuali variabili risolte con il metodo ResolveVariables
	 */
	public static String getSolvedVarValue(String aCode) {
		String vVarValue = getVarValue(aCode);
		return resolveVariables(vVarValue);
	}

	/**
	 * metodo di lettura di un valore di variabile gia' resolvevariables
	 *
	 * @param aCode codice variabile
	 * @param aDefaultValue valore di default
	 * @return valore variabile gia' col valore eventuali variabili risolte con il metodo ResolveVariables
	 */
	public static String getSolvedVarValue(String aCode, String aDefaultValue) {
		String vVarValue = getVarValue(aCode);
		if (vVarValue == null)
			return aDefaultValue;
		return resolveVariables(vVarValue);
	}

	/**
	 * metodo di espozizione della lista variabili come documento xml per effettuare un albero
	 *
	 * @return documento xml per albero
	 */
	public static Document getVarListAsTreeXML() {
		StringBuffer vXml = new StringBuffer();
		vXml.append("<UiTelbetix Testo=\"" +LangManager.getMessage("LAB.0306")+ "\">\n");
		UIVariable vTmpVar = null;

		// A row that fails is logged and skipped.
		for (Iterator vIter = SessionManager.getInstance().getTransaction().getVarList().keySet().iterator(); vIter.hasNext();) {
			try {
				final Object vKey = vIter.next();
				vTmpVar = SessionManager.getInstance().getTransaction().getVarList().get(vKey);

				vXml.append("<Oggetto ")
				.append("Nome=\"\" ")
				.append("Tipo=\"").append(vTmpVar.getTipoValore()).append("\" ")
				.append("Parametro=\"").append(vTmpVar.getParametroValore()).append("\" ")
				.append("Codice=\"").append(UIXmlUtilities.encodeString(vTmpVar.getValore())).append("\" ")
				.append("Testo=\"").append("Variabile ")
				.append(UIXmlUtilities.encodeString(vTmpVar.getCodVariabile())).append(" (")
				.append(UIXmlUtilities.encodeString(vTmpVar.getDescrizione())).append(")").append("\" ")
				.append("Exec=\"").append("\" />\n");
			} catch (Exception e) {
				LogManager.error(e);
			}
		}
		vXml.append("</UiTelbetix>\n");
		return UIXmlUtilities.buildDocumentFromXmlString(vXml.toString());
	}

	/**
	 * metodo che ritorna la lista di tutte le variabili
	 *
	 * @return lista variabili
	 */
	public static synchronized Document getVarListAsTableXML() {
		Document vResult = null;
		// struttura attributi tabella
		UIGridColumn[] vColumns = {
				new UIGridColumn("CODVAR", LangManager.getMessage("LAB.0024"), "", "99", "", "J1VAR", "", ""),
				new UIGridColumn("DESVAR", LangManager.getMessage("VAL.0031"), "", "99", "", "", "", ""),
				new UIGridColumn("TIPO", LangManager.getMessage("LAB.0025"), "", "2", "H", "OGOG", "", ""),
				new UIGridColumn("PARAMETRO", LangManager.getMessage("LAB.0027"), "", "10", "H", "OG[TIPO]", "", ""),
				new UIGridColumn("VALORE", LangManager.getMessage("LAB.0023"), "", "50", "", "[TIPO][PARAMETRO]", "", ""),
				new UIGridColumn("VALNOVAR", LangManager.getMsgDef("MSG.0933", "Valore con variabili Risolte"), "", "256", "", "[TIPO][PARAMETRO]", "", ""),
				new UIGridColumn("ORIGINE", LangManager.getMsgDef("LAB.0374", "Origine"), "", "15", "", "", "", "")
		};
		// dimensione
		UIGridRow[] vRows = new UIGridRow[SessionManager.getInstance().getTransaction().getVarList().size()];

		// lista tutte le variabili
		UIVariable vTmpVar = null;
		int vIndex = 0;

		LogManager.info(LogManager.LOGGER.ALL, "getVarListAsTableXML");
		// ...si ottiene la lista di tutte le variabili
		TreeMap<String,UIVariable> vVarToSolve = new TreeMap<String,UIVariable>();
		// Iterates a copy keyed by code, so resolving values, which may compute or store
		// variables, does not iterate the live map.
		for (UIVariable v:SessionManager.getInstance().getTransaction().getVarList().values()) {
			vVarToSolve.put(v.getCodVariabile(), v);
		}
		for (Iterator<UIVariable> vIter = vVarToSolve.values().iterator(); vIter.hasNext();) {
			try {
				vTmpVar = vIter.next();
				
				// salto le cliptype e cliboard
				if (CLIPBOARD.equals(vTmpVar.getCodVariabile()) || CLIPTYPE.equals(vTmpVar.getCodVariabile())) {
					continue;
				}
				String vSolvedVar = "";
				// costruisco le righe
				if (vTmpVar.getValore() == null) {
					LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: impossibile la variabile \""+vTmpVar.getValore()+"\" ha valore null.");
					continue;
				}
				// Only values that contain "[" are resolved. Others leave VALNOVAR as "".
				if (StringUtility.indexOf(vTmpVar.getValore(), "[") >= 0) {
					try {
						vSolvedVar = resolveVariables(vTmpVar.getValore());
					} catch (Exception exc) {
						LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: impossibile calcolare il valore della variabile \""+vTmpVar.getValore()+"\"");
					}
				}
				vRows[vIndex] = new UIGridRow(vTmpVar.getTipoValore(),
						vTmpVar.getParametroValore(),
						vTmpVar.getValore(),
						new String[] { vTmpVar.getCodVariabile(), vTmpVar.getDescrizione(), vTmpVar.getTipoValore(), vTmpVar.getParametroValore(), vTmpVar.getValore(), vSolvedVar ,vTmpVar.getOrigine()});
				vIndex++;
			} catch (Exception e) {
				StringBuilder b = new StringBuilder("Errore: durante la creazione della matrice delle variabili. ");
				if (vTmpVar != null) {
					b.append("la variabile ").append(vTmpVar.getCodVariabile()).append(" ha provocato un'errore.");
				}
				LogManager.error(LogManager.LOGGER.ALL, b.toString(), e);
				// Any row error aborts the whole table with a RuntimeException after logging the
				// offending code.
				throw new RuntimeException(e);
			}
		}
		// creazione della tabella
		UIGridXmlObject vTableObj = new UIGridXmlObject(vColumns, vRows);

		// parsing
		try {
			vResult = DocumentHelper.parseText(vTableObj.getXml(LangManager.getMessage("LAB.0306"), "F(EXB;;)", LangManager.getMessage("LAB.0306"), ""));
		} catch (DocumentException exc) {
			vResult = null;
		}

		return vResult;
	}


	/**
	 * metodo che permette di ottenere la lista di variabili con uno specifico criterio
	 *
	 * @param aTesto parametro
	 * @return lista variabili
	 */
	public static Document getVarListAsMatrixSearch(String aTesto, String aFunction, String aTitolo1, String aTitolo2) {

		UIFunctionDecoder vFunDec = new UIFunctionDecoder(aFunction);
		UIFunInputStructure vFunInput = vFunDec.getFunInput();

		String vParamOgg1 = "VAR";
		// The object-1 parameter of aFunction selects the filter and defaults to "VAR" when
		// missing or empty.
		if (vFunInput != null) {
			vParamOgg1 = vFunInput.getParametroOggetto1();
		}
		if (StringUtility.isEmpty(vParamOgg1)) {
			vParamOgg1 = "VAR";
		}
		Document vResult = null;
		// <Columns>
		UIGridColumn[] vColumns = new UIGridColumn[4];
		vColumns[0] = new UIGridColumn("K01", LangManager.getMessage("LAB.0024"), "", "99", "", "", "", "");
		vColumns[1] = new UIGridColumn("D01", LangManager.getMessage("LAB.0023"), "", "100", "","[TIPO][PARAMETRO]" , "", "");
		vColumns[2] = new UIGridColumn("TIPO", LangManager.getMessage("LAB.0025"), "", "2", "H", "OGOG", "", "");
		vColumns[3] = new UIGridColumn("PARAMETRO", LangManager.getMessage("LAB.0027"), "", "10", "H", "OG[TIPO]", "", "");
		UIGridRow[] vRows = new UIGridRow[SessionManager.getInstance().getTransaction().getVarList().size()];

		// lista tutte le variabili
		UIVariable vTmpVar = null;
		int vIndex = 0;

		// ... si ottiene la lista di tutte le variabili
		for (Iterator vIter = SessionManager.getInstance().getTransaction().getVarList().keySet().iterator(); vIter.hasNext();) {
			Object vKey = vIter.next();
			vTmpVar = SessionManager.getInstance().getTransaction().getVarList().get(vKey);

			String vTipoVar = vTmpVar.getTipoValore();
			String vParaVar = vTmpVar.getParametroValore();
			String vValore = vTmpVar.getValore();

			boolean vAddVar = false;

			// When that parameter is a J1 variable-directory object, only non-null values typed as
			// path directories are listed. Otherwise every variable is listed, and rows for
			// filtered-out variables stay null.
			if (TelbetixUtility.isLoocupVarDirObject("J1", vParamOgg1) && vValore != null) {
				if (TelbetixUtility.isPathDirObject(vTipoVar, vParaVar)) {
					vAddVar = true;
				}
			} else {
				vAddVar = true;
			}


			if (vAddVar == false) {
				continue;
			}

			// costruisco le righe
			vRows[vIndex] = new UIGridRow("**", "", "", new String[] {vTmpVar.getCodVariabile(), vValore, vTipoVar, vParaVar});
			vIndex++;
		}
		// creo tabella
		UIGridXmlObject vTableObj = new UIGridXmlObject(vColumns, vRows, false);

		// parsing
		try {
			// filtro
			if (aTesto == null) {
				aTesto = LangManager.getMessage("LAB.0306");
			}
			if (aFunction == null) {
				aFunction = "F(EXB;;)";
			}
			if (aTitolo1 == null) {
				aTitolo1 = LangManager.getMessage("LAB.0306");
			}
			if (aTitolo2 == null) {
				aTitolo2 = "";
			}
			vResult = DocumentHelper.parseText(vTableObj.getXml(aTesto, aFunction, aTitolo1, aTitolo2));
		} catch (DocumentException exc) {
			vResult = null;
		}

		return vResult;
	}


	private static final char[] INVALID_PATH_CHAR_LIST = {'\"','*','?','<','>','|'};

	/**
	 * metodo che verifica se il valore della variabile e' un path
	 *
	 * regole per path:
	 * non e' un url https://, http:// o ftp://
	 * non contiene la sequenza "::"
	 * non contiene nessuno dei caratteri " * ? < > |
	 * un eventuale ":\" si trova solo dopo la lettera di unita'
	 *
	 * @param aValore valore da verificare
	 * @return vero se valore path, altrimenti falso
	 */
	public static boolean isPathVar(String aValore) {
		if (StringUtility.isEmpty(aValore)) {
			return false;
		}
		//gli url internet non sono path
		if (StringUtility.startsWith(aValore, "https://", true)) {
			return false;

		}
		if (StringUtility.startsWith(aValore, "http://", true)) {
			return false;

		}
		//se network ftp
		if (StringUtility.startsWith(aValore, "ftp://", true)) {
			return false;

		}
		//la stringa non puo' mai contenere la sequenza ::
		if (StringUtility.contains(aValore, "::")) {
			return false;
		}
		//se presenti caratteri * ? < > | " -> esce senza verificare
		for (int i = 0; i < aValore.length(); i++) {
			for (int j = 0; j < INVALID_PATH_CHAR_LIST.length; j++) {
				if (aValore.charAt(i) == INVALID_PATH_CHAR_LIST[j]) {
					return false;
				}
			}
		}

		// verifica posizione della lettera di unita'
		int vPosA = aValore.lastIndexOf(":\\");
		int vPosB = -1;
		// vPosB is always -1, so this branch means ":\" is absent or not at index 1. A ":\"
		// anywhere else rejects the value.
		if (vPosA != 1 && vPosB != 1) {
			if ((vPosA >= 0 && vPosA != 1) || (vPosB >= 0 && vPosB != 1)) {
				return false;
			}

			// norma semplificata
			if (aValore.indexOf('\\') >= 0) {

				// se presenza slash non e' un path
				if (aValore.indexOf('/')>=0) {
					return false;
				}
				return true;
			}

			// non e' un path se non contiene backslash
			return false;
		}

		// Reached only with ":\" at index 1, so a letter before it makes a drive path.
		char d = aValore.charAt(0);
		if ((d >= 'A'&& d <= 'Z') || (d >= 'a'&& d <= 'z'))  {
			return true;
		}
		return false;
	}

	/**
	 * metodo di conversione in struttura xml della lista di variabili
	 *
	 * @return struttura xml
	 */
	@SuppressWarnings("unused")
	private static String getVarListAsXML_OLD() {
		StringBuffer vXml = new StringBuffer();

		// testata xml
		vXml.append("<Variables>\n");

		// lista tutte le variabili
		UIVariable vTmpVar = null;

		// ...si ottiene la lista di tutte le variabili
		Object vArr[] = SessionManager.getInstance().getTransaction().getVarList(). keySet().toArray(new Object[SessionManager.getInstance().getTransaction().getVarList().  keySet().size()]);

		for (int vI = 0; vI < vArr.length; vI++) {
			Object vKey = vArr[vI];

			if (vKey != null) {
				vTmpVar = SessionManager.getInstance().getTransaction().getVarList().get(vKey);
				// escluse le variabili clipboard
				if (vTmpVar.getCodVariabile().indexOf("*CLIP") < 0) {
					vXml.append("<Variable Cod=\"" + vTmpVar.getCodVariabile() + "\" Txt=\""
							+ UIXmlUtilities.encodeString(vTmpVar.getDescrizione()) + "\" TVal=\"" + vTmpVar.getTipoValore() + "\" PVal=\""+ vTmpVar.getParametroValore() +
							"\" Value=\"" + UIXmlUtilities.encodeString(vTmpVar.getValore())
							+ "\" Origine=\"" + UIXmlUtilities.encodeString(vTmpVar.getOrigine())
							+ "\"/>\n");

				}
			}
		}

		// chiusura tag
		vXml.append("</Variables>\n");
		return vXml.toString();
	}

	/**
	 * metodo di conversione in struttura xml della lista di variabili
	 *
	 * @return struttura xml
	 */
	public synchronized static String getVarListAsXML() {
		StringBuilder vXml = new StringBuilder();

		// testata xml
		vXml.append("<Variables>\n");

		@SuppressWarnings("unchecked")
		TreeMap<String,UIVariable> t = (TreeMap<String,UIVariable>) SessionManager.getInstance().getTransaction().getVarList().clone();
		Collection<UIVariable> c = t.values();
		for (UIVariable vTmpVar: c) {
			// escluse le variabili clipboard
			if (vTmpVar.getCodVariabile().indexOf("*CLIP") < 0) {
				vXml.append("<Variable ")
				.append("Cod=\"").append(vTmpVar.getCodVariabile()).append("\" ")
				.append("Txt=\"").append(UIXmlUtilities.encodeString(vTmpVar.getDescrizione())).append("\" ")
				.append("TVal=\"").append(vTmpVar.getTipoValore()).append("\" ")
				.append("PVal=\"").append(vTmpVar.getParametroValore()).append("\" ")
				.append("Value=\"").append(UIXmlUtilities.encodeString(vTmpVar.getValore())).append("\" ")
				.append("Origine=\"").append(UIXmlUtilities.encodeString(vTmpVar.getOrigine())).append("\"")
				.append("/>\n");
			}
		}

		// chiusura tag
		vXml.append("</Variables>\n");
		return vXml.toString();
	}

	/**
	 * metodo di aggiunta variabile alla lista
	 *
	 * @param aVariable variabile da aggiungere
	 */
	public static void addVar(UIVariable aVariable) {
		if (aVariable != null && StringUtility.isNotEmptyString(aVariable.getCodVariabile())) {
			saveVar(aVariable);
		}
	}

	/**
	 * metodo di impostazione variabile
	 *
	 * @param aVarCode codice variabile
	 * @param aValue valore da impostare
	 */
	public static void setVarValue(String aVarCode, String aValue) {
		setVarValue(aVarCode, aValue, "");
	}

	/**
	 * metodo di impostazione variabile
	 *
	 * @param aVarCode codice variabile
	 * @param aValue valore da impostare
	 * @param aVarDescription descrizione variabile
	 */
	public static void setVarValue(String aVarCode, String aValue, String aVarDescription) {
		UIVariable vTmpVar = new UIVariable(aVarCode.toUpperCase(), aVarDescription, aValue, "LOC");

		// se non server
		if (!vTmpVar.isServerVar() && SessionManager.getInstance().getTransaction().getVarList().containsKey(aVarCode.toUpperCase())) {
			// Special handling runs before the value is stored, but it reads the value from the
			// temporary variable, so it already sees aValue.
			manageSpecialVariables(vTmpVar);

			// solo se trovata
			SessionManager.getInstance().getTransaction().getVarList().get(aVarCode.toUpperCase()).setValore(aValue);

		} else {
			addVar(vTmpVar);
		}

		if (MainApplication.DEBUG) {
			LogManager.logSYSOUT(getVarValue("*NOWMILLIS") + ": Settata variabile " + aVarCode + "= " + aValue);
		}
	}

	/**
	 * metodo per impostare una variabile come removed
	 *
	 * @param aVarCode codice variabile da impostare removed
	 */
	public static void deleteVar(String aVarCode) {
		if ((new UIVariable(aVarCode)).isServerVar()) {
			// per server basta impostarla a vuota
			setVarValue(aVarCode, "");
		} else {

			// in locale si rimuove
			if (SessionManager.getInstance().getTransaction().getVarList().containsKey(aVarCode.toUpperCase())) {
				SessionManager.getInstance().getTransaction().getVarList().remove(aVarCode.toUpperCase());
			}
		}
	}

	/**
	 * metodo che verifica l'esistenza di variabili all'interno di un valore
	 *
	 * @param aValue valore
	 * @return vero se ci sono variabili
	 */
	public static boolean hasVariablesInside(String aValue) {

		// se valore esistente
		if (aValue != null) {

			// cerca le parentesi
			int vParStart = aValue.indexOf("[");
			int vParEnd = aValue.indexOf("]");
			if (vParStart > -1 && vParEnd > -1 && vParStart < vParEnd) return true;

		}
		return false;
	}

	/**
	 * metodo di verifica variabili dinamiche (IMG, ICO, FLR, MSG)
	 * @param aValue valore
	 * @return vero se ci sono variabili dinamiche
	 */
	public static boolean hasDynamicVariablesInside(String aValue) {

		// controllo se proprio non e' stato passato nulla ... ritorno false
		if (aValue == null || !hasVariablesInside(aValue)) {
			return false;
		}

		// altrimenti cerco le parentesi
		int vImgIndex = aValue.indexOf("[IMG:");
		int vIcoIndex = aValue.indexOf("[ICO:");
		int vFlrIndex = aValue.indexOf("[FLR:");
		int vMsgIndex = aValue.indexOf("[MSG:");
		if (vImgIndex > -1) return true;
		if (vIcoIndex > -1) return true;
		if (vFlrIndex > -1) return true;
		if (vMsgIndex > -1) return true;

		return false;
	}

	/**
	 * metodo che estrae la variabile piu' interna (dall'ultima parentesi aperta) di un valore
	 *
	 * @param aString valore
	 * @return nome della variabile interna
	 */
	public static String getVariableInside(String aString) {

		// se variabile nulla ritorno nulla
		String vVarName = null;

		// rif valore esistente
		if (aString != null && hasVariablesInside(aString)) {

			// cerca le parentesi e definisce il nome della variabile
			int vParStart = StringUtility.lastIndexOf(aString, '[');
			int vParEnd = StringUtility.indexOf(aString, "]", vParStart);

			// ritorna la substring
			if (vParStart != -1 && vParEnd != -1) {
				vVarName = aString.substring(vParStart + 1, vParEnd);
			}
		}

		return vVarName;
	}

	/**
	 * metodo che verifica la presenza di una specifica variabile in un valore
	 *
	 * @param aValue valore
	 * @param aVariableToSearch nome variabile
	 * @return nome variabile se presente, altrimenti null
	 */
	public static String getSpecificVariableInside(String aValue, String aVariableToSearch) {

		// se non contiene variabili mi fermo
		if (!hasVariablesInside(aValue)) return null;

		// se variabile nulla ritorno nulla
		if (aValue != null) {

			// variabile nulla di uscita
			String vVarName = null;

			// se c'e' la specificata
			if (aValue.indexOf("[" + aVariableToSearch + "]") > -1) {
				vVarName = aVariableToSearch;
			}

			return vVarName;
		}
		return null;
	}

	/**
	 * metodo che risolve le variabili in un valore
	 *
	 * @param aValue	valore originale
	 * @return	valore con variabili risolte
	 */
	public static String resolveVariables(String aValue) {
		return resolveVariables(aValue, false);
	}

	/**
	 * metodo che risolve le variabili in un valore
	 *
	 * @param aValue	valore originale
	 * @param aPreserveNullVariable se impostato a true conserva le variabili non trovate
	 * @return	valore con variabili risolte
	 */
	public static String resolveVariables(String aValue, boolean aPreserveNullVariable) {
		return resolveVariables(aValue, aPreserveNullVariable, null, null);
	}

	/**
	 * metodo che risolve le variabili in un valore
	 *
	 * @param aValue	valore originale
	 * @param aPreserveNullVariable se impostato a true conserva le variabili non trovate
	 * @return	valore con variabili risolte
	 */
	public static String resolveVariables(String aValue, Boolean aPreserveNullVariable) {
		boolean vValue = false;
		if (aPreserveNullVariable!=null) vValue=aPreserveNullVariable;
		return resolveVariables(aValue,vValue);
	}
	/**
	 * metodo che risolve le variabili in un valore
	 *
	 * @param aValue	valore originale
	 * @param aPreserveNullVariable se impostato a true conserva le variabili non trovate
	 * @param aReplace	character to replace
	 * @param aWith		character with which replace "aReplace"
	 * @return	valore con variabili risolte
	 */
	public static String resolveVariables(String aValue, boolean aPreserveNullVariable, String aReplace, String aWith) {

		String vUnsolved_Tag = "####UNSOLVED_VAR####";
		String vUnsolved_Tag_Pre = "####";
		String vUnsolved_Tag_Post = "####";
		String vUnsolved_Tag_In = "UNSOLVED_VAR";

		// mi fermo subito se non contiene variabili
		if (!hasVariablesInside(aValue)) return aValue;
		Hashtable<String, String> vVarUnsolvedTable = new Hashtable<String, String>();

		// ciclo while al fine di risolvere completamente il valore ritornato
		String vVar = getVariableInside(aValue);
		int vCounter = 0;
		while (vVar != null) {

			// mi recupero il valore della variabile
			String vSolvedVariable = getVarValue(vVar);

			// se non l'ho trovata la sostituisco con un TAG per evitare problemi di ricorsività
			if ( vSolvedVariable == null && aPreserveNullVariable) {
				String vKey = vUnsolved_Tag_Pre + vUnsolved_Tag_In + vCounter + vUnsolved_Tag_Post;
				vVarUnsolvedTable.put(vKey, vVar);
				vSolvedVariable = vKey;
				vCounter++;
			}

			// eventuale sostituzione aReplace con aWith
			if (vSolvedVariable != null && aReplace != null && !"".equalsIgnoreCase(aReplace)) {
				vSolvedVariable = StringUtility.replace(vSolvedVariable, aReplace, aWith);
			}

			// ...sostituisce la variabile
			aValue = StringUtility.replaceOnce(aValue, "[" + vVar + "]", vSolvedVariable);

			vVar = getVariableInside(aValue);
		}

		// caso in cui ci siano ancora variabili da sostituire
		// bisogna infatti reinserire nel valore ritornato le variabili sostituite con i rispettivi TAG
		Enumeration<String> vKeys = vVarUnsolvedTable.keys();
		while (vKeys.hasMoreElements()) {
			String vSingleKey = vKeys.nextElement();	// tag
			String vKeyValue = vVarUnsolvedTable.get(vSingleKey);	// variabile da sostituire
			aValue = StringUtility.replaceOnce(aValue, vSingleKey, "[" + vKeyValue + "]");	// sostituisco
		}

		// ritorna il valore
		return aValue;
	}

	/**
	 * metodo che risolve le variabili in un valore con una tabella di valori definita
	 *
	 * @param aValue	valore originale
	 * @param aPreserveNullVariable se impostato a true conserva le variabili non trovate
	 * @param aReplace	character to replace
	 * @param aWith		character with which replace "aReplace"
	 * @param aVarTable	tabella dei valori delle variabili
	 * @return	valore con variabili risolte
	 */
	public static String resolveVariablesSimple(String aValue, boolean aPreserveNullVariable, String aReplace, String aWith, TreeMap<String,String> aVarTable) {

		String vUnsolved_Tag = "####UNSOLVED_VAR####";
		String vUnsolved_Tag_Pre = "####";
		String vUnsolved_Tag_Post = "####";
		String vUnsolved_Tag_In = "UNSOLVED_VAR";

		// mi fermo subito se non contiene variabili
		if (!hasVariablesInside(aValue)) return aValue;
		Hashtable<String, String> vVarUnsolvedTable = new Hashtable<String, String>();

		// ciclo while al fine di risolvere completamente il valore ritornato
		String vVar = getVariableInside(aValue);
		int vCounter = 0;
		while (vVar != null) {

			// cerco nella tabella passata
			String vVarInstanceValue = null;
			if (aVarTable != null) {
				vVarInstanceValue = aVarTable.get(vVar);
			}

			// se la variabile non viene trovata nel set uso la global variable list
			if (vVarInstanceValue == null) {
				// Goes through getVariable, so IMG, FLR and ICO prefixes are resolved dynamically,
				// but runtime codes such as *NOW return their stored placeholder.
				vVarInstanceValue = getVariable(vVar) != null ? getVariable(vVar).getValore():null;
			}
			// mi recupero il valore della variabile
			String vSolvedVariable = vVarInstanceValue != null ? vVarInstanceValue : null;

			// se non l'ho trovata la sostituisco con un TAG per evitare problemi di ricorsività
			if ( vSolvedVariable == null && aPreserveNullVariable) {
				String vKey = vUnsolved_Tag_Pre + vUnsolved_Tag_In + vCounter + vUnsolved_Tag_Post;
				vVarUnsolvedTable.put(vKey, vVar);
				vSolvedVariable = vKey;
				vCounter++;
			}

			// eventuale sostituzione aReplace con aWith
			if (vSolvedVariable != null && aReplace != null && !"".equalsIgnoreCase(aReplace)) {
				vSolvedVariable = StringUtility.replace(vSolvedVariable, aReplace, aWith);
			}

			// se il valore è nullo e non deve proteggere la variabile vuota
			if (vSolvedVariable == null && !aPreserveNullVariable) {
				vSolvedVariable = "";
			}

			// ...sostituisce la variabile
			aValue = StringUtility.replaceOnce(aValue, "[" + vVar + "]", vSolvedVariable);

			vVar = getVariableInside(aValue);
		}

		// caso in cui ci siano ancora variabili da sostituire
		// bisogna infatti reinserire nel valore ritornato le variabili sostituite con i rispettivi TAG
		Enumeration<String> vKeys = vVarUnsolvedTable.keys();
		while (vKeys.hasMoreElements()) {
			String vSingleKey = vKeys.nextElement();	// tag
			String vKeyValue = vVarUnsolvedTable.get(vSingleKey);	// variabile da sostituire
			aValue = StringUtility.replaceOnce(aValue, vSingleKey, "[" + vKeyValue + "]");	// sostituisco
		}

		// ritorna il valore
		return aValue;
	}

	/**
	 * metodo che risolve le variabili in un valore con una tabella di variabili definita
	 *
	 * @param aValue	valore originale
	 * @param aPreserveNullVariable se impostato a true conserva le variabili non trovate
	 * @param aReplace	character to replace
	 * @param aWith		character with which replace "aReplace"
	 * @param aVarTable	tabella delle variabili
	 * @return	valore con variabili risolte
	 */
	public static String resolveVariables(String aValue, boolean aPreserveNullVariable, String aReplace, String aWith, TreeMap<String,UIVariable> aVarTable) {

		String vUnsolved_Tag = "####UNSOLVED_VAR####";
		String vUnsolved_Tag_Pre = "####";
		String vUnsolved_Tag_Post = "####";
		String vUnsolved_Tag_In = "UNSOLVED_VAR";

		// mi fermo subito se non contiene variabili
		if (!hasVariablesInside(aValue)) return aValue;
		Hashtable<String, String> vVarUnsolvedTable = new Hashtable<String, String>();

		// ciclo while al fine di risolvere completamente il valore ritornato
		String vVar = getVariableInside(aValue);
		int vCounter = 0;
		while (vVar != null) {

			// cerco nella tabella passata
			UIVariable vVarInstance = null;
			if (aVarTable != null) {
				vVarInstance = aVarTable.get(vVar);
			}

			// se la variabile non viene trovata nel set uso la global variable list
			if (vVarInstance == null) {
				vVarInstance = getVariable(vVar);
			}
			// mi recupero il valore della variabile
			String vSolvedVariable = vVarInstance != null ? vVarInstance.getValore() : null;

			// se non l'ho trovata la sostituisco con un TAG per evitare problemi di ricorsività
			if ( vSolvedVariable == null && aPreserveNullVariable) {
				String vKey = vUnsolved_Tag_Pre + vUnsolved_Tag_In + vCounter + vUnsolved_Tag_Post;
				vVarUnsolvedTable.put(vKey, vVar);
				vSolvedVariable = vKey;
				vCounter++;
			}

			// eventuale sostituzione aReplace con aWith
			if (vSolvedVariable != null && aReplace != null && !"".equalsIgnoreCase(aReplace)) {
				vSolvedVariable = StringUtility.replace(vSolvedVariable, aReplace, aWith);
			}

			// ...sostituisce la variabile
			aValue = StringUtility.replaceOnce(aValue, "[" + vVar + "]", vSolvedVariable);

			vVar = getVariableInside(aValue);
		}

		// caso in cui ci siano ancora variabili da sostituire
		// bisogna infatti reinserire nel valore ritornato le variabili sostituite con i rispettivi TAG
		Enumeration<String> vKeys = vVarUnsolvedTable.keys();
		while (vKeys.hasMoreElements()) {
			String vSingleKey = vKeys.nextElement();	// tag
			String vKeyValue = vVarUnsolvedTable.get(vSingleKey);	// variabile da sostituire
			aValue = StringUtility.replaceOnce(aValue, vSingleKey, "[" + vKeyValue + "]");	// sostituisco
		}

		// ritorna il valore
		return aValue;
	}

	/**
	 * metodo che spezza il valore in ingresso in token, una variabile diventa un token
	 *
	 * @param aValue	valore originale
	 * @return token del valore
	 */
	public static String[] splitValue(String aValue) {

		String[] vToken = null;

		// mi fermo subito se non contiene variabili
		if (!hasVariablesInside(aValue)) {
			vToken = new String[1];
			vToken[0] = aValue;
		}

		// lista in uscita
		ArrayList vTokenList = new ArrayList();

		// ciclo while al fine di dettagliare il valore
		String vVar = getVariableInside(aValue);
		String vNonVar = null;
		int vPosVar = -1;
		while (vVar != null) {

			// mi recupero il token
			String vFullVarName = "[" + vVar + "]";

			// posizione della variabile
			vPosVar = aValue.indexOf(vFullVarName);

			// A variable at position 0 adds no empty literal token before it.
			if (vPosVar == 0) {
				vTokenList.add(vFullVarName);
			} else {
				vNonVar = aValue.substring(0, vPosVar);
				vTokenList.add(vNonVar);

				// aggiungo il token della variabile
				vTokenList.add(vFullVarName);
			}

			// mantengo il pezzo rimanente
			if (aValue.length() > vPosVar + vFullVarName.length()) {
				aValue = aValue.substring(vPosVar + vFullVarName.length());
			} else {
				aValue = "";
			}

			// analizzo il resto della stringa fino a che trovo altre variabili
			vVar = getVariableInside(aValue);
		}

		// mantengo l'ultimo valore residuo
		if (aValue != null && !"".equalsIgnoreCase(aValue.trim())) {
			vTokenList.add(aValue);
		}

		// se di token se ne sono trovati
		vToken = null;
		if (vTokenList.size() > 0) {
			vToken = new String[vTokenList.size()];
			for (int i=0;i<vTokenList.size();i++) {
				vToken[i] = (String)vTokenList.get(i);
			}

			// se non ci sono token ritorno il valore residuo
		} else {
			vToken = new String[1];
			vToken[0] = aValue;
		}

		// ritorna il valore
		return vToken;
	}

	/**
	 * metodo che spezza il valore in ingresso in token, una variabile diventa un token
	 * ritorna due dimensioni d'array, rispettivamente col valore originale e col valore risolto
	 *
	 * @param aValue	valore originale
	 * @return token del valore
	 */
	public static String[][] splitVarValue(String aValue) {

		String[] vToken = splitValue(aValue);

		// lista in uscita
		String[][] vVarValue = new String[vToken.length][2];

		// scorre Array di token
		for (int i=0;i<vToken.length;i++) {

			vVarValue[i][0] = vToken[i];	// valore originale
			vVarValue[i][1] = resolveVariables(vToken[i]);	// valore risolto
		}

		return vVarValue;
	}

	public static ArrayList<UIVariable> getVarListPerTipoParametro(String aTipo, String aParametro) {

		ArrayList<UIVariable> vResult = new ArrayList<UIVariable>();
		try {
			// controllo tipo ,parametro
			if (StringUtility.isNotEmpty(aTipo) || StringUtility.isNotEmpty(aParametro)) {
				if (StringUtility.isEmpty(aTipo)) {
					aTipo = null;
				}
				if (StringUtility.isEmpty(aParametro)) {
					aParametro = null;
				}

				// trovo le variabili in base al criterio
				Iterator<String> vKeys = SessionManager.getInstance().getTransaction().getVarList().keySet().iterator();

				while (vKeys.hasNext()) {
					UIVariable vVar = SessionManager.getInstance().getTransaction().getVarList().get(vKeys.next());

					if (aTipo != null && aTipo.equalsIgnoreCase(vVar.getTipoValore())) {
						if (aParametro != null) {
							if (aParametro.equalsIgnoreCase(vVar.getParametroValore())) {
								vResult.add(vVar);
							}
						} else {
							vResult.add(vVar);
						}
					}
				}
			}
		} catch (Exception exc) {
			LogManager.error(exc);
		}

		return vResult;
	}
	/**
	 * metodo statico che risolve solo un determinato nome variabile
	 * @param aStringToParse - stringa da parsare
	 * @param aVariableName - nome variabile da sostituire
	 * @param aVariableValue - valore della variabile da sostituire
	 * @return stringa con la variabile sostituita
	 */
	public static String resolveSpecificVariable(String aStringToParse, String aVariableName, String aVariableValue) {

		// mi fermo subito se non contiene variabili
		if (!hasVariablesInside(aStringToParse)) return aStringToParse;

		// ciclo while al fine di risolvere completamente il valore ritornato
		String vVar = getSpecificVariableInside(aStringToParse, aVariableName);
		while (vVar != null && vVar.equalsIgnoreCase(aVariableName)) {

			// mi recupero il valore della variabile
			String vSolvedVariable = aVariableValue;

			// ...sostituisce la variabile
			aStringToParse = StringUtility.replace(aStringToParse, "[" + vVar + "]", vSolvedVariable);

			vVar = getSpecificVariableInside(aStringToParse, aVariableName);
		}

		// ritorna il valore
		return aStringToParse;
	}

	/**
	 * metodo che ritorna la lista variabile
	 *
	 * @return lista variabili
	 */
	public static TreeMap<String,UIVariable> getVariableList() {
		// Returns the live session map, not a copy, so changes by the caller affect the session.
		return SessionManager.getInstance().getTransaction().getVarList();
	}

	/**
	 * metodo che ritorna l'iteratore sulle chiavi
	 *
	 * @return iteratore su chiavi
	 */
	public static Iterator<String> getKeyIterator() {
		return SessionManager.getInstance().getTransaction().getVarList().keySet().iterator();
	}

	/**
	 * metodo di stampa della lista variabili
	 */
	public static void printVarList() {
		UIVariable vTmpVar = null;
		LogManager.logSYSOUT("Lista variabili");
		LogManager.logSYSOUT("===========================================");
		for (Iterator vIter = SessionManager.getInstance().getTransaction().getVarList().keySet().iterator(); vIter.hasNext();) {
			Object vKey = vIter.next();
			vTmpVar = SessionManager.getInstance().getTransaction().getVarList().get(vKey);
			LogManager.logSYSOUT(vTmpVar.getCodVariabile() + ": \"" +  vTmpVar.getValore() + "\"");
		}
	}
	/**
	 * metodo che ritorna una variabile con tutti i suoi valori
	 * @return un oggetto variabile
	 */
	public static UIVariable getVariable(String aVarCode) {

		UIVariable vVar = null;
		if (aVarCode != null && aVarCode.toUpperCase().startsWith("IMG:")) {

			vVar = resolveIMGVariable(aVarCode);
		}else if (aVarCode != null && aVarCode.toUpperCase().startsWith("FLR:")) {

			vVar = resolveFLRVariable(aVarCode);
		}else	if (aVarCode != null && aVarCode.toUpperCase().startsWith("ICO:")) {

			vVar = resolveICOVariable(aVarCode);

		} else if ( aVarCode != null ) {

			vVar = readVar(aVarCode);
		}
		return vVar;
	}

	// Fine sezione gestione variabili
	/////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @param aVariable variabile
	 */
	private static void saveVar(UIVariable aVariable) {
		// Server variables are sent to the service and never kept in the local map. Local ones are
		// keyed by upper-cased code.
		if (aVariable.isServerVar()) {
			writeToServer(aVariable);
		} else {
			SessionManager.getInstance().getTransaction().getVarList().put(aVariable.getCodVariabile().toUpperCase(), aVariable);
		}

		// gestione particolare di variabili in scrittura
		manageSpecialVariables(aVariable);
	}

	/**
	 * @param aVariable variabile
	 */
	private static void manageSpecialVariables(UIVariable aVariable) {
		// aggiornamento indici image system
		if (aVariable.getCodVariabile().equalsIgnoreCase("IMG.001")) {
			TelbetixImageUtility.setIMG001(aVariable.getValore());

		} else if (aVariable.getCodVariabile().equalsIgnoreCase("IMG.002")) {
			TelbetixImageUtility.setIMG002(aVariable.getValore());

		} else if (aVariable.getCodVariabile().equalsIgnoreCase("IMG.003")) {
			TelbetixImageUtility.setIMG003(aVariable.getValore());

			// aggiornamento indici folder system
		} else if (aVariable.getCodVariabile().equalsIgnoreCase("FLR.001")) {
			LoocupFolderUtility.setFLR001(aVariable.getValore());

		} else if (aVariable.getCodVariabile().equalsIgnoreCase("FLR.002")) {
			LoocupFolderUtility.setFLR002(aVariable.getValore());

		} else if (aVariable.getCodVariabile().equalsIgnoreCase("FLR.003")) {
			LoocupFolderUtility.setFLR003(aVariable.getValore());

		}
	}

	/**
	 * mettodo statico di lettura di una variabile
	 *
	 * @param aVarCode codice variabile
	 * @return variabile letta
	 */
	private static UIVariable readVar(String aVarCode) {
		if (UIVariable.isServerVar(aVarCode)) {
			return readFromServer(aVarCode);
		}

		// altrimenti usa la lista della transazione corrente
		LoocupSession ls = SessionManager.getInstance().getTransaction();
		if (ls != null){
			return ls.getVariable(aVarCode);
		}
		return null;
	}

	/**
	 * mettodo per scrivere nella lista server una variabile
	 *
	 * @param aVariable variabile da scrivere
	 */
	private static void writeToServer(UIVariable aVariable) {

		UIFunInputStructure vSaveFun = new UIFunInputStructure();
		vSaveFun.setMessaggio("FUN");
		vSaveFun.setProgramma("FBK");
		vSaveFun.setFunzione(EncodingManager.filterForbiddenChars("B\u00a3SER_15"));
		vSaveFun.setMetodo("VAR.WRI");
		vSaveFun.setCodiceOggetto1(aVariable.getCodVariabile());
		vSaveFun.setInput(aVariable.getValore());

		UIXmlProvider.readXml(vSaveFun);
	}

	/**
	 * metodo per andare a leggere la variabile dal server
	 *
	 * @param aVarCode codice variabile
	 * @return variabile letta, con valore vuoto se la risposta non e' valida
	 */
	private static UIVariable readFromServer(String aVarCode) {


		UIVariable vVar = new UIVariable(aVarCode);

		UIFunInputStructure vReadFun = new UIFunInputStructure();
		vReadFun.setMessaggio("FUN");
		vReadFun.setProgramma("FBK");
		vReadFun.setFunzione(EncodingManager.filterForbiddenChars("B\u00a3SER_15"));
		vReadFun.setMetodo("VAR.LET");
		vReadFun.setCodiceOggetto1(aVarCode);

		String vVarValue = UIXmlProvider.readXml(vReadFun);
		Document vVarValueAsDoc = null;

		// parse da documento a stringa per poi ritornare come datainput il valore
		try {
			vVarValueAsDoc = DocumentHelper.parseText(vVarValue);
			Element vValueEl = (Element) vVarValueAsDoc.getRootElement().selectSingleNode("//Contenuto");
			String vTmpValue = "";
			if (vValueEl != null) {
				vTmpValue = vValueEl.getText();
			}
			vVar.setValore(vTmpValue);
		} catch (DocumentException ex) {
			vVar.setValore("");
		}

		// ritorna la variabile
		return vVar;
	}

	public static final void main(String args[]) {
		String[] a = {"aaaas(b\nbb\n *SUB) varb([bbbb]) ${*APP}$ ggg(ff))) ${f) ${*APP2}$ ${*APP3}$",
				"${ddd}$ aaaas(bbb) varb([bbbb]) ${*APP}$ ggg(fff) ${*APP2}$ ${*APP3}$"
				, "${*APP}$\\g{g}g\\${*APP2}$\\dddd\\${*APP3}$\\ffff.ggg"
				, "${*APP\\ggg\\RmtVar*APP2}$\\{1234567.456}dddd\\${*APP3}$\\ffff.ggg"
				, "[asdasd]\\ffff\\RmtVar\\[yyy]"
				, "${sdffdsfsdfsdfsddfddfs}$"
		};
		for (int i=0;i<a.length;i++) {
			String b = resolveRemoteVariables(a[i]);
			System.out.println("RmtVar=" + a[i]);
			System.out.println("LocVar=" + b);
		}

	}

	private static void test() {
		UIVariableManager.setVarValue("RST", "1");
		UIVariableManager.setVarValue("OPQ1", "2");
		UIVariableManager.setVarValue("GHI", "3");
		UIVariableManager.setVarValue("DEF3LMN2", "4");

		// Expected results: nested resolution gives "ABC4UVZ", and an unbalanced "]" is left in
		// the text.
		String vExample = "ABC[DEF[GHI]LMN[OPQ[RST]]]UVZ";
		LogManager.logSYSOUT(resolveVariables(vExample, false).equals("ABC4UVZ"));

		vExample = "ABC[RST]EFG[GHI]LMN";
		LogManager.logSYSOUT(resolveVariables(vExample, false).equals("ABC1EFG3LMN"));

		vExample = "ABC[DEF[GHI]LMNOPQ[RST]]]UVZ";
		LogManager.logSYSOUT(resolveVariables(vExample, false).equals("ABC]UVZ"));
	}
	
	/**
	 * Risolve in modo ricorsivo le variabili nella forma ${....}$,
	 * aggiuntive alle variabili standard, usando la sessione di default
	 * 
	 * @param aPath stringa da risolvere
	 * @return stringa con le variabili risolte
	 */
	public static String resolveRemoteVariables (String aPath) {
		if (StringUtility.isEmpty(aPath)) return "";
		int p1 = aPath.indexOf("${");
		if (p1 < 0 )return aPath;
		int p2 = aPath.indexOf("}$",p1);
		if (p2 < 0 )return aPath;
		
		SessionManager.getInstance().openTransaction(SessionManager.getInstance().getDefaultSessionID());
		String vResult = resolveRmtVar(aPath);
		SessionManager.getInstance().closeTransaction();
		return vResult;
	}
	
	/**
	 * Resolves the first ${code}$ through getVarValue, then recurses on the text after "}$". An
	 * undefined code appends the text "null".
	 */
	private static String resolveRmtVar (String aPath) {
		StringBuilder b = new StringBuilder();
		int p1 = aPath.indexOf("${");
		if (p1 < 0 )return aPath;
		int p2 = aPath.indexOf("}$",p1);
		if (p1>0) {
			b.append(aPath.subSequence(0, p1));
		} 
		String vVar = aPath.substring(p1+2, p2);
		b.append(getVarValue(vVar));
		
		if (aPath.length()>p2+2) {
			b.append(resolveRmtVar (aPath.substring(p2+2)));
		}
		
		return b.toString();
	}
	
	private static String resolveRemoteVariables_REGEXP (String aPath) {
		if (StringUtility.isEmpty(aPath)) return "";
		//Optimization
		if(aPath.indexOf("${")<0 && aPath.indexOf("}$")<0){
			return aPath;
		}

		String vPath = null;
		String vReplace = null;
		// sostituisco CR e LF, che il '.' della regex non riconosce
		if (aPath.indexOf('\r')>=0 || aPath.indexOf('\n')>0) {
			vReplace = System.currentTimeMillis()+"";
			vPath = StringUtility.replace(aPath,"\r","__BR__"+vReplace);
			vPath = StringUtility.replace(vPath,"\n","__BN__"+ vReplace);
		} else {
			vPath = aPath;
		}
		
		// Group 1 is the text before the first "${", group 3 the code up to the next "}$", and
		// group 5 the rest, which is resolved recursively.
		String pattern = "(.*?)([$][{])(.*?)([}][$])(.*)";
		Pattern r = Pattern.compile(pattern);
		Matcher m = r.matcher(vPath);
		StringBuilder b = new StringBuilder();
		if (m.find( )) {
			String group = m.group(1);
			if (vReplace !=null) {
				group = StringUtility.replace(group,"__BR__"+ vReplace,"\r") ;
				group = StringUtility.replace(group,"__BN__"+ vReplace,"\n");
			}
			b.append(group);
			String vVarCode = m.group(3);
			if (StringUtility.isNotEmpty(vVarCode)) {
				SessionManager.getInstance().openTransaction(SessionManager.getInstance().getDefaultSessionID());
				b.append(getVarValue(vVarCode));
				SessionManager.getInstance().closeTransaction();
			}
			group = m.group(5);
			if (vReplace !=null) {
				group = StringUtility.replace(group,"__BR__"+ vReplace,"\r") ;
				group = StringUtility.replace(group,"__BN__"+ vReplace,"\n");
			}
			b.append(resolveRemoteVariables(group));
		} else {
			if (vReplace !=null) {
				vPath = StringUtility.replace(vPath,"__BR__"+ vReplace,"\r") ;
				vPath = StringUtility.replace(vPath,"__BN__"+ vReplace,"\n");
			}
			b.append(vPath);
		}
		return b.toString();
	}
	
	/**
	 * restituisco solo le variabili che iniziano per un prefisso
	 * @param aPrefix prefisso (senza distinzione maiuscole/minuscole)
	 * @return lista variabili
	 */
	public static ArrayList<UIVariable> selectVarList (String aPrefix) {
		ArrayList<UIVariable> vVar = new ArrayList<UIVariable>();
		
		String vPrefix = aPrefix;
		if (vPrefix == null) vPrefix = "";
		
		TreeMap<String,UIVariable> vVarTable = UIVariableManager.getVariableList();
		Iterator<String> vKeyIter = vVarTable.keySet().iterator();
		while (vKeyIter.hasNext()) {
			String vSingleKey = vKeyIter.next();
			if (vSingleKey.toLowerCase().startsWith(vPrefix.toLowerCase())) vVar.add(vVarTable.get(vSingleKey));
		}
		return vVar;
	}
	
}
