/*
 * Holds the business-continuity connection settings for a primary and a backup server in static
 * fields, filled from UI variables, and routes BC server and BC client requests. getInstance
 * builds the single instance lazily, and its constructor loads the settings. reload clears every
 * field and builds a fresh instance, so settings changed in the variables take effect.
 * manageRequest picks a handler from the function code: the BC server manager, the client manager
 * of the main or backup client, local commands, or an error XML reply. manageCommands restarts the
 * program, closes the main frame, or stops the JVM.
 */
package Telbetix.smeui.uiserverside.businesscontinuity;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.RunProgram;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uiexternalservices.UIExternalServersManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiserverside.nodes.NodeServer;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.dom4j.Document;

public class BCSingletonManager {
	
	// Constants
	public static int DEFAULT_SERVER_PORT = NodeServer.DEFAULT_PORT;
	
	public static String BC_CLIENT_CODE = null;
	
	public static String BC_SERVER_IP = null;
	/**
	 * -1 is the "not loaded" marker: the constructor reads the port variable only while the field
	 * still holds -1.
	 */
	public static int BC_SERVER_PORT = -1;
	public static String BC_SERVER_PATH = null;
	public static String BC_SERVER_NAME = null;
	public static String BC_AS400_IP = null;
	
	public static String BC_BACKUP_SERVER_IP = null;
	/**
	 * The backup port starts at the default and keeps it whenever the backup port variable does
	 * not parse as an integer.
	 */
	public static int BC_BACKUP_SERVER_PORT = DEFAULT_SERVER_PORT;
	public static String BC_BACKUP_SERVER_PATH = null;
	public static String BC_BACKUP_SERVER_NAME = null;
	public static String BC_BACKUP_AS400_IP = null;
	
	/**
	 * Names of the UI variables the constructor reads, one for each static setting below.
	 */
	private String BC_SERVER_IP_VAR_NAME = "*BCServerIP";
	private String BC_SERVER_PORT_VAR_NAME = "*BCServerPort";
	private String BC_SERVER_PATH_VAR_NAME = "*BCServerPath";
	private String BC_SERVER_NAME_VAR_NAME = "*BCServerName";
	private String BC_AS400_IP_VAR_NAME = "*BCAS400IP";
	
	private String BC_BACKUP_SERVER_IP_VAR_NAME = "*BCBackupServerIP";
	private String BC_BACKUP_SERVER_PORT_VAR_NAME = "*BCBackupServerPort";
	private String BC_BACKUP_SERVER_PATH_VAR_NAME = "*BCBackupServerPath";
	private String BC_BACKUP_SERVER_NAME_VAR_NAME = "*BCBackupServerName";
	private String BC_BACKUP_AS400_IP_VAR_NAME = "*BCBackupAS400IP";
	
	// Singleton
	private static BCSingletonManager iInstance = null;

	/**
	 * Singleton pattern
	 * @return the singleton instance
	 */
	public static BCSingletonManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building an instance.
        if (iInstance == null) {
            // Sincronizzazione
            synchronized (BCSingletonManager.class) {
                if (iInstance == null)
                	iInstance = new BCSingletonManager();
            }
        }
        return iInstance;
	}
	
	/**
	 * Private constructor. No other class can call it
	 */
	private BCSingletonManager() {
		// The IP and port are loaded only when still unset, so values put in these static fields
		// before the first construction are kept; every other setting is re-read on each
		// construction.
		if(StringUtility.isEmptyString(BC_SERVER_IP)) {
			BC_SERVER_IP = UIVariableManager.getVarValue(BC_SERVER_IP_VAR_NAME);
		}
		if(BC_SERVER_PORT == -1) {
			try {
				// Integer.parseInt throws NumberFormatException on a null or non-numeric value, so
				// a missing or malformed variable falls back to DEFAULT_SERVER_PORT.
				BC_SERVER_PORT = Integer.parseInt(UIVariableManager.getVarValue(BC_SERVER_PORT_VAR_NAME));
			} catch(NumberFormatException exc) {
				BC_SERVER_PORT = DEFAULT_SERVER_PORT;
			}			
		}
		BC_SERVER_PATH = UIVariableManager.getVarValue(BC_SERVER_PATH_VAR_NAME);
		BC_SERVER_NAME = UIVariableManager.getVarValue(BC_SERVER_NAME_VAR_NAME);
		BC_AS400_IP = UIVariableManager.getVarValue(BC_AS400_IP_VAR_NAME);
		
		BC_BACKUP_SERVER_IP = UIVariableManager.getVarValue(BC_BACKUP_SERVER_IP_VAR_NAME);
		try {
			// A failed parse is ignored here, leaving the backup port at its prior value, which is
			// DEFAULT_SERVER_PORT at class load and after reload.
			BC_BACKUP_SERVER_PORT = Integer.parseInt(UIVariableManager.getVarValue(BC_BACKUP_SERVER_PORT_VAR_NAME));
		} catch(NumberFormatException exc) {}
		BC_BACKUP_SERVER_PATH = UIVariableManager.getVarValue(BC_BACKUP_SERVER_PATH_VAR_NAME);
		BC_BACKUP_SERVER_NAME = UIVariableManager.getVarValue(BC_BACKUP_SERVER_NAME_VAR_NAME);
		BC_BACKUP_AS400_IP = UIVariableManager.getVarValue(BC_BACKUP_AS400_IP_VAR_NAME);
	}
	
	public static void reload() {
		// Every field goes back to its initial value so the constructor's guards on IP and port
		// let it re-read them; the new instance is then assigned directly, without the lock
		// getInstance uses.
		iInstance = null;
		BC_SERVER_IP = null;
		BC_SERVER_PORT = -1;
		BC_SERVER_PATH = null;
		BC_SERVER_NAME = null;
		BC_AS400_IP = null;
		
		BC_BACKUP_SERVER_IP = null;
		BC_BACKUP_SERVER_PORT = DEFAULT_SERVER_PORT;
		BC_BACKUP_SERVER_PATH = null;
		BC_BACKUP_SERVER_NAME = null;
		BC_BACKUP_AS400_IP = null;
		
		iInstance = new BCSingletonManager();
	}
	
	/**
	 * Manage the various BClient requests
	 * @param aMainFrame
	 * @param aFunInpStr
	 * @return
	 */
	public String manageRequest(MainGuiFrame aMainFrame, UIFunInputStructure aFunInpStr) {
		String vResult = null;
		
		// JA_00_24 and BC_SERVER are matched case-insensitively as two names for the same server
		// request.
		if(aFunInpStr.getFunzione().equalsIgnoreCase("JA_00_24") || aFunInpStr.getFunzione().equalsIgnoreCase("BC_SERVER")) {
			// BC server request
			if(MainApplication.MODE==3 || MainApplication.MODE==4) {
				// Server modes: forward to the BC server manager
				if(MainApplication.getBCServerManager() != null)
					vResult = MainApplication.getBCServerManager().manageRequest(aMainFrame, aFunInpStr);
				else
					LogManager.error("BCSingletonManager: missing BCServerManager!");
			} else {
				// Outside modes 3 and 4 there is no server manager to forward to. The
				// constant-first comparison also handles a null program name, which falls through
				// to the error reply.
				if("EXB".equalsIgnoreCase(aFunInpStr.getProgramma())) {
					// If the request was sent to use as Emulator eXit Button (EXB), send a null response
					vResult = UIXmlUtilities.buildNullResponse("", "", aFunInpStr);
				} else {
					// Return an error message to the server
					org.dom4j.Document vDoc = UIXmlUtilities.buildLoocupDocument("Base", aFunInpStr);	// Build XML standard
					// The reply carries one Oggetto element whose attributes are all empty except
					// Testo, which holds the localized message MSG.0340.
					vDoc.getRootElement().addElement("Oggetto").addAttribute("Nome", "").
										  addAttribute("Tipo", "").
										  addAttribute("Parametro", "").
										  addAttribute("Codice", "").
										  addAttribute("Testo", LangManager.getMessage("MSG.0340")).
										  addAttribute("Fld", "").
										  addAttribute("Leaf", "");
					try {
						vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
					} catch (IOException exc) {
						if(MainApplication.DEBUG) {
							LogManager.error("Exception controlled:");
							LogManager.error(exc);
						}
						else
							LogManager.error("Exception controlled:"+(exc.getMessage()!=null ?exc.getMessage()+"\n":"")
										+exc.toString()+"\n More information in debug mode.");
						// If the document cannot be written out, the caller gets null instead of
						// the error reply.
						vResult = null;
					}
				}
			}
		} else if(aFunInpStr.getFunzione().equalsIgnoreCase("JA_00_25") || aFunInpStr.getFunzione().equalsIgnoreCase("BC_CLIENT")) {
			// Order of precedence: main client, then backup client. Only when neither exists are
			// commands handled locally, and only for JA_00_25, not its BC_CLIENT alias. Then comes
			// the EXB null reply, and otherwise the MSG.0338 error.
			if(MainApplication.getLoocupClient() != null)	// BClient object (if at least the main LooCup is active)
				vResult = MainApplication.getLoocupClient().getBCClientManager().manageRequest(aMainFrame, aFunInpStr);
			else if(MainApplication.getLoocupBackupClient() != null)
				vResult = MainApplication.getLoocupBackupClient().getBCClientManager().manageRequest(aMainFrame, aFunInpStr);
			else if(aFunInpStr.getFunzione().equalsIgnoreCase("JA_00_25") && (
					aFunInpStr.getMetodo().equalsIgnoreCase("CMD.RSTART") ||
					aFunInpStr.getMetodo().equalsIgnoreCase("CMD.EXIT") || 
					aFunInpStr.getMetodo().equalsIgnoreCase("CMD.KILL"))) { // Is it a server command?
				vResult =  manageCommands(aMainFrame, aFunInpStr);
			} else if("EXB".equalsIgnoreCase(aFunInpStr.getProgramma())) {
				// If the request was sent to use as Emulator eXit Button (EXB), send a null response
				vResult = UIXmlUtilities.buildNullResponse("", "", aFunInpStr);
			} else {
				// Return an error message to the server
				org.dom4j.Document vDoc = UIXmlUtilities.buildLoocupDocument("Base", aFunInpStr);	// Build XML standard
				// Same error layout as the server branch, but with message MSG.0338.
				vDoc.getRootElement().addElement("Oggetto").addAttribute("Nome", "").
									  addAttribute("Tipo", "").
									  addAttribute("Parametro", "").
									  addAttribute("Codice", "").
									  addAttribute("Testo", LangManager.getMessage("MSG.0338")).
									  addAttribute("Fld", "").
									  addAttribute("Leaf", "");
				try {
					vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
				} catch (IOException exc) {
					if(MainApplication.DEBUG) {
						LogManager.error("Exception controlled:");
						LogManager.error(exc);
					}
					else
						LogManager.error("Exception controlled:"+(exc.getMessage()!=null ?exc.getMessage()+"\n":"")
									+exc.toString()+"\n More information in debug mode.");
					vResult = null;
				}
			}
		}
		// Stays null when the function code matches neither pair, or when writing the error
		// document failed.
		return vResult;
	}
	
	/**
	 * Manage the commands sent by the server
	 * 
	 * @param aMainFrame
	 * @param aFunInpStr
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private String manageCommands(MainGuiFrame aMainFrame, UIFunInputStructure aFunInpStr) {
		LogManager.info(LogManager.LOGGER.ALL, "BCClientManager manageCommands aFunInpStr= " + aFunInpStr.toString());
		
		// The reply is built before the command runs; after CMD.EXIT or CMD.KILL the process may
		// end before this method returns.
		Document vResultXmlAsDoc = UIXmlUtilities.buildNullResponseAsDocument("Client BC Manager", "CMD request result", aFunInpStr);
		
		String vMetodo = aFunInpStr.getMetodo().toUpperCase();
		
		
		if("CMD.RSTART".equalsIgnoreCase(vMetodo)) {
			UIExternalServersManager.destroyAllServer();
			
			
			// The restarted program receives system, user, password and environment code, then
			// only the "--" arguments of the current launch. For example, ARGS {"--debug", "x"}
			// adds only "--debug".
			Vector<String>vArgsVector  = new Vector<String>();
			vArgsVector.addElement(MainGuiFrame.getSystem());
			vArgsVector.addElement(MainGuiFrame.getUser());
			vArgsVector.addElement(MainGuiFrame.getPassword());
			vArgsVector.addElement(MainGuiFrame.getCodiceAmbienteStatic());
			// Prendiamo i parametri dal main
			for(int i=0; i<MainApplication.ARGS.length; i++)
				if(MainApplication.ARGS[i].startsWith("--")) 
					vArgsVector.addElement(MainApplication.ARGS[i]);
				// Dobbiamo conservare unicamente i parametri che cominciano con "--"
			String[] vArgs = new String[vArgsVector.size()];
			for(int i=0; i<vArgs.length; i++)
				vArgs[i] = vArgsVector.elementAt(i);
			// Stays -1 if RunProgram.run throws, so a failed launch never reaches the exit below.
			int vResult = -1;
			String vPath = MainApplication.LOOCUP_EXE_PATH;
			// TODO gestire 64bit
			
			try {
				LogManager.info(LogManager.LOGGER.ALL, "BCClientManager RESTART: "+vPath+" "+vArgs.toString());
				vResult = RunProgram.run(vPath, vArgs, false);
			} catch (Exception vExc) {
				LogManager.error(vExc);
			}
			// If the program has been succesfully launched
			if(vResult == 0) {
				// Wait one second, then close TelbetixGO
				try {
					// Only a return code of 0 leads here; it waits one second and then closes the
					// main frame. Any other code leaves this instance running.
					TimeUnit.MILLISECONDS.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				LogManager.info(LogManager.LOGGER.ALL, "BCClientManager EXIT");
				MainGuiFrame.getFramePrincipale().exit(false, true);	// false -> if at least another LooC.Up CLient instance is running he won't shut down the application
			}
		} else if("CMD.EXIT".equalsIgnoreCase(vMetodo)) {
			// Close TelbetixGO
			MainGuiFrame.getFramePrincipale().exit(false);		// false -> if at least another LooC.Up CLient instance is running he won't shut down the application
		} else if("CMD.KILL".equalsIgnoreCase(vMetodo)) {		// Useful when other LooC.Up CLient instances are running
			// Stop the JVM
			SessionManager.getInstance().manageSystemExit(0);
		}
		
		// Every method gets the same null-response XML, including one that matches none of the
		// three commands.
		return vResultXmlAsDoc.asXML();
	}
}
