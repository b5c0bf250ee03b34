/*
 * Handles business-continuity requests on the client side; manageRequest routes each one by method
 * prefix to a handler for EVT, CMD or XML methods. Command handling relaunches the program at
 * LOOCUP_EXE_PATH, either as itself or as a backup client, or closes the session. Service handling
 * reports the node connection state. Event handling checks the AS400 link and forwards lost or
 * recovered states to the server through the UILoocupClient. Each handler returns its answer as an
 * XML string built with UIXmlUtilities.
 */
package Telbetix.smeui.uiserverside.businesscontinuity;

import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.net.NetCommunicationException;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.RunProgram;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommon.uiexternalservices.UIExternalServersManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiserverside.nodes.UILoocupClient;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.Vector;

import org.dom4j.Document;

public class BCClientManager {

    /**
     * Node client used to send events to the server and to read connection state; it can be
     * replaced through the synchronized setter.
     */
    private UILoocupClient iLoocupClient = null;
    
    //==========================================================================

    public BCClientManager(UILoocupClient aLoocupClient) {
		super();
		iLoocupClient = aLoocupClient;
	}

	//==========================================================================

	public synchronized UILoocupClient getLoocupClient() {
        return iLoocupClient;
    }
	
	//==========================================================================
	
    public synchronized void setLoocupClient(UILoocupClient aLoocupClient) {
         iLoocupClient = aLoocupClient;
    }
	
	//==========================================================================
	/*
	 * Smista la richiesta in base al prefisso del metodo (EVT, CMD, XML)
	 */
	public String manageRequest(MainGuiFrame aMainFrame, UIFunInputStructure aFunInpStr) {
		String vResult = null;
		if(StringUtility.isNotEmptyString(aFunInpStr.getMetodo())) {
			if(aFunInpStr.getMetodo().toUpperCase().startsWith("EVT")) {
				vResult = manageEvents(aMainFrame, aFunInpStr);
			} else if(aFunInpStr.getMetodo().toUpperCase().startsWith("CMD")) {
				vResult = manageCommands(aMainFrame, aFunInpStr);
			} else if(aFunInpStr.getMetodo().toUpperCase().startsWith("XML")) {
				vResult = manageServices(aMainFrame, aFunInpStr);
			}
		}
		return vResult;
	}

	//==========================================================================
	
    private String manageCommands(MainGuiFrame aMainFrame,UIFunInputStructure aFunInpStr) {
		LogManager.info(LogManager.LOGGER.ALL, "BCClientManager manageCommands aFunInpStr= "+ aFunInpStr.toString());
		// This placeholder document is the answer for every CMD method; no branch below changes
		// it.
		Document vResultXmlAsDoc = UIXmlUtilities.buildNullResponseAsDocument("Client BC Manager", "CMD request result", aFunInpStr); 
		/*
		 * Gestisce CMD.RSTART
		 * Termina i server esterni e riavvia
		 */
	      String vMetodo = aFunInpStr.getMetodo().toUpperCase();
          if("CMD.RSTART".equalsIgnoreCase(vMetodo)) {
        	// Termina i server
        	UIExternalServersManager.destroyAllServer();
        	// Costruisce i parametri da passare allo TelbetixGo
			Vector<String> vArgsVector = new Vector<String>();
			// Relaunch arguments are system, user, password and environment code, then each entry
			// of MainApplication.ARGS that starts with --, kept in order. For example, ARGS {x,
			// --client, --debug} adds --client and --debug.
			vArgsVector.addElement(MainGuiFrame.getSystem());
			vArgsVector.addElement(MainGuiFrame.getUser());
			vArgsVector.addElement(MainGuiFrame.getPassword());
			vArgsVector.addElement(MainGuiFrame.getCodiceAmbienteStatic());
			for(int i=0;i<MainApplication.ARGS.length;i++) {
				if(MainApplication.ARGS[i].startsWith("--")) {
				  vArgsVector.addElement(MainApplication.ARGS[i]);
				}
			}
			String[] vArgs = new String[vArgsVector.size()];
			for(int j=0;j<vArgs.length;j++) {
				vArgs[j] = vArgsVector.elementAt(j);
			}
			// Riavvia con TelbetixGO
			int vResult = -1;
			String vPath = MainApplication.LOOCUP_EXE_PATH;
			try {
				LogManager.info(LogManager.LOGGER.ALL, "BCClientManager RESTART: "+ vPath+" "+vArgs.toString());
				vResult = RunProgram.run(vPath, vArgs,false);
			} catch (Exception vExc) {
        	    LogManager.error(vExc);
			}
			// Only a zero result from RunProgram closes this session. The value stays -1 when the
			// launch threw, so the client keeps running.
			if(vResult == 0) {
				// Se riesce ad avviare il nuovo smeupgo la sessione viene chiusa
				MainGuiFrame.getFramePrincipale().exit(false);
			}
          } else if("CMD.BACKUP".equalsIgnoreCase(vMetodo)||"CMD.KBACKUP".equalsIgnoreCase(vMetodo)) {
        	// Costruisce i parametri da passare allo TelbetixGo
			Vector<String> vArgsVector = new Vector<String>();
			// The first argument is CodiceOggetto2 when it is given, otherwise BC_BACKUP_AS400_IP
			// from BCSingletonManager.
			if(StringUtility.isNotEmptyString(aFunInpStr.getCodiceOggetto2())) {
				 vArgsVector.addElement(aFunInpStr.getCodiceOggetto2());	
			} else {
			    vArgsVector.addElement(BCSingletonManager.BC_BACKUP_AS400_IP);
			}
			vArgsVector.addElement(MainGuiFrame.getUser());
			vArgsVector.addElement(MainGuiFrame.getPassword());
			vArgsVector.addElement(MainGuiFrame.getCodiceAmbienteStatic());
			vArgsVector.addElement("--backupclient");
			for(int i=0;i<MainApplication.ARGS.length;i++) {
				// --client is dropped in any letter case, and --backupclient is added just above.
				// For example, ARGS {--client, --x} ends the list with --backupclient, --x.
				if(MainApplication.ARGS[i].startsWith("--")&&!"--client".equalsIgnoreCase(MainApplication.ARGS[i])) {
				  vArgsVector.addElement(MainApplication.ARGS[i]);
				}
			}
			String[] vArgs = new String[vArgsVector.size()];
			for(int j=0;j<vArgs.length;j++) {
				vArgs[j] = vArgsVector.elementAt(j);
			}
			// Riavvia con TelbetixGO
			int vResult = -1;
			String vPath = MainApplication.LOOCUP_EXE_PATH;
			try {
				LogManager.info(LogManager.LOGGER.ALL, "BCClientManager CMD_BACKUP: "+ vPath+" "+vArgs.toString());
				vResult = RunProgram.run(vPath, vArgs,false);
			} catch (Exception vExc) {
        	    LogManager.error(vExc);
			}
			// After a successful launch, CMD.BACKUP closes the frame while CMD.KBACKUP calls
			// manageSystemExit(0). A failed launch leaves this client running in both cases.
			if(vResult == 0) {
				if("CMD.BACKUP".equalsIgnoreCase(vMetodo)) {
				  // Se riesce ad avviare il nuovo smeupgo la sessione viene chiusa
				  MainGuiFrame.getFramePrincipale().exit(false);
				} else {
				  SessionManager.getInstance().manageSystemExit(0);	 
				}
			}
          } else if("CMD.EXIT".equalsIgnoreCase(vMetodo)) {
			MainGuiFrame.getFramePrincipale().exit(false);
          } else if("CMD.KILL".equalsIgnoreCase(vMetodo)) {
			SessionManager.getInstance().manageSystemExit(0);
          }
		return vResultXmlAsDoc.asXML(); 
	}
	
	//==========================================================================

	private String manageServices(MainGuiFrame aMainFrame,UIFunInputStructure aFunInpStr) {
		String vResult = null;
		vResult = UIXmlUtilities.buildNullResponseAsDocument("Client BC Manager", "EVT notify result", aFunInpStr).asXML(); 
         String vMetodo = aFunInpStr.getMetodo().toUpperCase();
         // Only XML.INFO is answered; other XML methods return the placeholder document. The text
         // uses MSG.0339 with the client name and server address when connected, and MSG.0338
         // otherwise.
         if("XML.INFO".equalsIgnoreCase(vMetodo)) {
           vResult = "<?xml version=\"1.0\" encoding=\""+MainApplication.ENCODING+"\"?>";
           if(iLoocupClient.isConnected()) {
			   vResult += "<Oggetto Nome=\"\" Tipo=\"\" Parametro=\"\" Codice=\"\" Testo=\""+LangManager.getMessage("MSG.0339",iLoocupClient.getName(),iLoocupClient.getNodeServerAddress())+"\" Fld=\"\" Leaf=\"\"/>";	           
           } else {
        	   vResult = "<Oggetto Nome=\"\" Tipo=\"\" Parametro=\"\" Codice=\"\" Testo=\""+LangManager.getMessage("MSG.0338")+"\" Fld=\"\" Leaf=\"\"/>";	           
           }
         }
		return vResult; 
	}
	
	//==========================================================================

	private String manageEvents(MainGuiFrame aMainFrame,UIFunInputStructure aFunInpStr) {
		Document vResultXmlAsDoc = UIXmlUtilities.buildNullResponseAsDocument("Client BC Manager", "EVT notify result", aFunInpStr); 
		/*
		 * EVT.ASLOST
		 */
        String vMetodo = aFunInpStr.getMetodo().toUpperCase();
        if(vMetodo.equalsIgnoreCase("EVT.ASLOST")) {
    		LogManager.logSYSOUT("BCClientManager: ASLOST event received");
        	// ASLOST. Pinga AS400.
        	int vMinLostPing = 3;
        	long vSleepTime = 3000;
        	int vFailedPing = 0;
        	boolean vResult = false;
        	while(true){
        		vResult = AbstractNetServer.getInstance().pingServer(MainGuiFrame.getClientSessionID(),-1);
        		if(vResult) {
        			LogManager.logSYSOUT("BCClientManager: AS400 pinged. Ignore ASLOST event.");
        			break;
        		} else {
        			vFailedPing = vFailedPing + 1;
        			if(vFailedPing==vMinLostPing) {
        				LogManager.logSYSOUT("BCClientManager: AS400 not pinged. Notify ASLOST event to server.");
        				break;        				
        			} else {
        				try {
        					Thread.currentThread().sleep(vSleepTime);
        				} catch(InterruptedException vExc) {
        					
        				}
        			}
        		}
        	}		
        	// A successful ping is confirmed through existQueue and then writeToQueue, using
        	// SMEUPUIDQ and ECTS followed by the master connection code, and writing PING. A
        	// missing queue, a failed write or a NetCommunicationException all turn the result
        	// into a loss.
        	if(vResult) {
        		// Scrive nella coda per verificare la veridicità del ping
	        	try {
					String vServerSessionID = SessionManager.getInstance().getDefaultSession().getAs400Session().getCodConnAS400Master();
					vResult = AbstractNetServer.getInstance().existQueue(vServerSessionID, "SMEUPUIDQ", "ECTS"+vServerSessionID);
					if(vResult) {
						vResult = AbstractNetServer.getInstance().writeToQueue(SessionManager.getInstance().getDefaultSession().getClientSessionID(), 
								"SMEUPUIDQ","ECTS"+vServerSessionID,"PING");
					}
				} catch (NetCommunicationException e) {
					 LogManager.error("BCClientManager: errore nella scrittura su coda.",e);
					 vResult = false;
				}
        	}
        	// Only a confirmed loss marks AS400 as disconnected and sends EVT.ASLOST to the SERVER
        	// client, with this client's name in CodiceOggetto1. Otherwise the event is only
        	// recorded as fake in the result.
        	if(!vResult) {
        		iLoocupClient.setAS400Connected(false);
	        	// Comunica l'evento al server
		        UIFunInputStructure vFunInpStr = new UIFunInputStructure();
	            vFunInpStr.setMessaggio("FUN");
	            vFunInpStr.setProgramma("INT");
	            vFunInpStr.setFunzione("JA_00_24");
	            vFunInpStr.setMetodo("EVT.ASLOST");
	            vFunInpStr.setCodiceOggetto1(iLoocupClient.getName());
	            vFunInpStr.setClient("SERVER");
	            vFunInpStr.setParametro("CLS(BCClientManager)");
	            iLoocupClient.sendCommand(vFunInpStr);
	            // Aggiorna il risultato
	            UIXmlUtilities.addMessage(vResultXmlAsDoc, "BCClient ASLOST event", "Result: event notified to server", 20, UIMessageObject.TYPE.INFORMATION);
        	} else {
    		   // Aggiorna il risultato
	           UIXmlUtilities.addMessage(vResultXmlAsDoc, "BCClient ASLOST event.", "Result: Fake ASLOST event. Not notified to server", 20, UIMessageObject.TYPE.INFORMATION);
        	}
        } else if(vMetodo.equalsIgnoreCase("EVT.ASOK")) {
        	// Recovery is forwarded to the server the same way, but no message is added to the
        	// result document.
        	iLoocupClient.setAS400Connected(true);
	        UIFunInputStructure vFunInpStr = new UIFunInputStructure();
            vFunInpStr.setMessaggio("FUN");
            vFunInpStr.setProgramma("INT");
            vFunInpStr.setFunzione("JA_00_24");
            vFunInpStr.setMetodo("EVT.ASOK");
            vFunInpStr.setCodiceOggetto1(iLoocupClient.getName());
            vFunInpStr.setClient("SERVER");
            iLoocupClient.sendCommand(vFunInpStr);        	
        } else if(vMetodo.equalsIgnoreCase("EVT.ERRQUE")) {
        	// A queue error counts as a loss without any ping and is forwarded at once.
        	iLoocupClient.setAS400Connected(false);
        	// Comunica l'evento al server
	        UIFunInputStructure vFunInpStr = new UIFunInputStructure();
            vFunInpStr.setMessaggio("FUN");
            vFunInpStr.setProgramma("INT");
            vFunInpStr.setFunzione("JA_00_24");
            vFunInpStr.setMetodo("EVT.ERRQUE");
            vFunInpStr.setCodiceOggetto1(iLoocupClient.getName());
            vFunInpStr.setClient("SERVER");
            iLoocupClient.sendCommand(vFunInpStr);
            // Aggiorna il risultato
            UIXmlUtilities.addMessage(vResultXmlAsDoc, "BCClient ERRQUE event", "Result: event notified to server", 20, UIMessageObject.TYPE.INFORMATION);        	
        }
        return vResultXmlAsDoc.asXML(); 
	}
}
