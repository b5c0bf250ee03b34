/*
 * Routes internal service requests, each described by a UIFunInputStructure, to specialised
 * managers and returns their answers as strings, mostly XML. The field, IoT, web service and
 * public-function handlers share one pattern: method SYS.INI unplugs any framework already present
 * and then calls init, logging a startup line. The field and IoT handlers also accept SYS.ALT,
 * which only unplugs. Any other method goes to the framework's executeFun. Connection requests
 * (ADD, TIM, ERR.QUE, ERR.TIM, PING) are answered here, and an unknown method gets an "unsupported
 * function" message document.
 */
package Telbetix.smeui.uimainmodule.internalservices;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.iotspi.SPIIoTFrameworkManager;
import Telbetix.smeui.loa38.UILOA38FrameworkManager;
import Telbetix.smeui.loa39.UILOA39FrameworkManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uifield.UIFieldFrameworkManager;
import Telbetix.smeui.uifield.utility.Utilities;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.internalservices.logprovider.ManageRemoteLogRequest;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.session.funstat.FunStatManager;
import Telbetix.smeui.uiperformance.AS400PerformanceManager;
import Telbetix.smeui.uiresource.UIResourceServiceManager;
import Telbetix.smeui.uiutilities.SezUnsupportedException;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.cache.UICacheService;
import Telbetix.smeui.uiutilities.windows.UIWindowsSystemManager;
import Telbetix.smeui.uiutilities.xlsx.XlsTemplateManager;
import Telbetix.smeui.uiutilities.xml.XSLTransformator;
import Telbetix.smeui.wscspi.SPIWsCFrameworkManager;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import org.dom4j.Document;

/*
 * Routes internal service requests (file generation, framework
 * initialisation, web service calls, connection checks and cache access)
 * to their managers and builds the XML responses.
 */
public class UIInternalServiceManager {


	
    /**
     * Genera un foglio Excel a partire da un template
     *
     * @param aFunInputStructure
     * @return
     */
    private static String manageGenerateXlsFromTemplate(UIFunInputStructure aFunInputStructure) {
        // Stays null only if getResult itself returns null, because any exception replaces it with
        // an error response.
        String vResult = null;
        try {
            vResult = new XlsTemplateManager().getResult(aFunInputStructure);
        } catch (Exception e) {
            LogManager.error(e);
            // The exception is logged and then turned into an error XML built from the request, so
            // the caller gets a response string instead of an exception.
            vResult = UIXmlUtilities.buildErrorResponse(aFunInputStructure, "Errore generazione foglio Excel da template", e, 1024);
        }
        return vResult;
    }
    
    /**
     * Gestisce le statistiche delle funzioni
     *
     * @param aFunInputStructure la struttura della funzione
     * @return
     */
    private static String manageStatFun(UIFunInputStructure aFunInputStructure) { 
    	
    	// Delegates to the FunStatManager singleton without a try block, so anything it throws
    	// reaches the caller of this method.
    	return FunStatManager.getInstance().manageStatFun(aFunInputStructure);
    }

    
	/**
	 * Static formatter shared by the whole class: month, day, hour on the 12-hour clock, minutes
	 * and seconds with no separators, so 3 March at 14:05:09 formats as "0303020509".
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("MMddhhmmss");
 
    /**
     * Effettua la trasformazione XSL
     *
     * @param aFunInputStructure
     * @return
     */
    private static String manageXmlTransformationRequest(UIFunInputStructure aFunInputStructure) {
        // The XSLTransformator singleton reads the transformation parameters from the request and
        // builds the whole response.
        return XSLTransformator.getInstance().getResult(aFunInputStructure);
    }
    
    
    
	
    private static String manageRemoteLogRequest(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
    	// A new ManageRemoteLogRequest is created for every call, so no handler state is kept
    	// between requests.
    	ManageRemoteLogRequest vRemoteLogRequest = new ManageRemoteLogRequest();
    	return vRemoteLogRequest.manageRequest(aFunInputStructure, aFrame);
    }
    
   
    private static String manageFieldManager(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) throws SezUnsupportedException {
    	String vRet = "";
		// getMetodo is compared case-insensitively, so "sys.ini" selects this branch as well.
		if ("SYS.INI".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			boolean vStop = false;
			boolean vStart = false;
			// unplugAll runs only when a framework is present, so a repeated SYS.INI first unplugs
			// what the previous init set up and then runs init again.
			if (UIFieldFrameworkManager.getInstance().getFramework()!=null) {
				vStop = UIFieldFrameworkManager.getInstance().unplugAll();
			}
			// The init result only chooses which startup log line is written; for SYS.INI the
			// method still returns the empty string.
			vStart =  UIFieldFrameworkManager.getInstance().init();
			
			if (vStart) {
				LogManager.logStartup("TIM", "FLDINIT", "Inizializzazione interfaccia col campo effettuata","");
			}
			else {
				LogManager.logStartup("TIM", "FLDINIT", "Inizializzazione interfaccia col campo fallita","");
			}
		}
		else if ("SYS.ALT".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			// SYS.ALT unplugs without restarting and also returns the empty string.
			boolean vStop = false;
			if (UIFieldFrameworkManager.getInstance().getFramework()!=null) {
				vStop = UIFieldFrameworkManager.getInstance().unplugAll();
			}
		}
		else {
			// This handler declares SezUnsupportedException and lets executeFun's exception reach
			// the caller, unlike the IoT and WscSPI handlers.
			vRet =  UIFieldFrameworkManager.getInstance().executeFun(aFunInputStructure, aFrame);
		}
		
		return vRet;
	}
    
    private static String manageIoTManager(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
    	String vRet = "";
		if ("SYS.INI".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			boolean vStop = false;
			boolean vStart = false;
			if (SPIIoTFrameworkManager.getInstance().getFramework()!=null) {
				vStop = SPIIoTFrameworkManager.getInstance().unplugAll();
			}
			vStart =  SPIIoTFrameworkManager.getInstance().init();
			
			if (vStart) {
				LogManager.logStartup("TIM", "IOTINIT", "Inizializzazione interfaccia col campo effettuata","");
			}
			else {
				LogManager.logStartup("TIM", "IOTINIT", "Inizializzazione interfaccia col campo fallita","");
			}
		}
		else if ("SYS.ALT".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			boolean vStop = false;
			if (SPIIoTFrameworkManager.getInstance().getFramework()!=null) {
				vStop = SPIIoTFrameworkManager.getInstance().unplugAll();
			}
		}
		else {
			try {
				// An unknown section is not passed to the caller: it is caught below and turned
				// into an error grid.
				vRet =  SPIIoTFrameworkManager.getInstance().executeFun(aFunInputStructure, aFrame);
			} catch (SezUnsupportedException ex1) {
				ex1.printStackTrace();
	            // The grid has two rows, an "*ERROR" marker row and a row with the exception
	            // message.
	            ArrayList<String[]> vErrorList = new ArrayList<String[]>();
	            vErrorList.add(new String[]{"*ERROR", "Sezione non trovata"});
	            vErrorList.add(new String[]{"Msg", ex1.getMessage()});
	            UIGridXmlObject vErrorGrid = Utilities.getErrorTable(vErrorList);
	            // If getErrorTable returns null, vRet keeps the empty string and no error XML is
	            // returned.
	            if (vErrorGrid != null) {
	                vRet = vErrorGrid.getXml("Errore di funzione", aFunInputStructure.toString(),"", "");
	            }
			}
		}
		
		return vRet;
	}
    
    private static String manageWebServiceCall(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) throws SezUnsupportedException {
    	String vRet = "";
		// This handler has no SYS.ALT branch, so a SYS.ALT request falls through to executeFun.
		if ("SYS.INI".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			boolean vStop = false;
			boolean vStart = false;
			if (UILOA38FrameworkManager.getInstance().getFramework()!=null) {
				vStop = UILOA38FrameworkManager.getInstance().unplugAll();
			}
			vStart =  UILOA38FrameworkManager.getInstance().init();
			
			if (vStart) {
				LogManager.logStartup("TIM", "A38INIT", "Inizializzazione interfaccia con i Webservice","");
			}
			else {
				LogManager.logStartup("TIM", "A38INIT", "Inizializzazione interfaccia con i Webservice","");
			}
		}
		else {
			// SezUnsupportedException from executeFun propagates, as the method declares.
			vRet =  UILOA38FrameworkManager.getInstance().executeFun(aFunInputStructure, aFrame);
		}
		
		return vRet;
	}
    private static String manageWebServiceCallWscSPI(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
    	String vRet = "";
		if ("SYS.INI".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			boolean vStop = false;
			boolean vStart = false;
			if (SPIWsCFrameworkManager.getInstance().getFramework()!=null) {
				vStop = SPIWsCFrameworkManager.getInstance().unplugAll();
			}
			vStart =  SPIWsCFrameworkManager.getInstance().init();
			
			if (vStart) {
				LogManager.logStartup("TIM", "SPIWsCINIT", "Inizializzazione interfaccia con i Webservice","");
			}
			else {
				LogManager.logStartup("TIM", "SPIWsCINIT", "Inizializzazione interfaccia con i Webservice","");
			}
		}
		else {
            try {
            	// The full request text goes to the WSCSPI logger before execution, so a failing
            	// call can still be matched to its input.
            	LogManager.log(LogManager.LOGGER.WSCSPI, aFunInputStructure.toString());
            	vRet =  SPIWsCFrameworkManager.getInstance().executeFun(aFunInputStructure, aFrame);
            } catch (SezUnsupportedException ex1) {
            	// The same two-row error grid as the IoT handler is built, titled with the request
            	// text.
            	ex1.printStackTrace();
	            ArrayList<String[]> vErrorList = new ArrayList<String[]>();
	            vErrorList.add(new String[]{"*ERROR", "Sezione non trovata"});
	            vErrorList.add(new String[]{"Msg", ex1.getMessage()});
	            UIGridXmlObject vErrorGrid = Utilities.getErrorTable(vErrorList);
	            if (vErrorGrid != null) {
	                vRet = vErrorGrid.getXml("Errore di funzione", aFunInputStructure.toString(),"", "");
	            }
            }
		}
		
		return vRet;
	}
    
    private static String managePublicFunctionsFramework(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
    	
    	String vRet = "";

		// Same SYS.INI pattern as the other framework handlers, with no SYS.ALT branch, and any
		// other method is forwarded to executeFun.
		if ("SYS.INI".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
			boolean vStop = false;
			boolean vStart = false;
			if (UILOA39FrameworkManager.getInstance().getFramework()!=null) {
				vStop = UILOA39FrameworkManager.getInstance().unplugAll();
			}
			vStart =  UILOA39FrameworkManager.getInstance().init();
			
			if (vStart) {
				LogManager.logStartup("TIM", "A39INIT", "Inizializzazione esposizione funzioni pubbliche","");
			}
			else {
				LogManager.logStartup("TIM", "A39INIT", "Inizializzazione esposizione funzioni pubbliche","");
			}
		}
		else {

			vRet =  UILOA39FrameworkManager.getInstance().executeFun(aFunInputStructure, aFrame);
		}
		
		return vRet;
    }
    
    
    private static String manageWindowsSystem(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
    	// Only the request is passed on; the frame argument is not used here.
    	return UIWindowsSystemManager.getInstance().manageRequest(aFunInputStructure);
    }

	private static String manageResource(UIFunInputStructure aFunInputStructure) {
		// The resource singleton parses and answers the request itself.
		return UIResourceServiceManager.getInstance().manageRequest(aFunInputStructure);
	}
	
	private static String manageAS400Performance(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
		// Unlike the resource handler, the performance manager also receives the frame.
		return AS400PerformanceManager.getInstance().manageRequest(aFunInputStructure, aFrame);
	}

        
    /**
     * Gestisce i servizi di connessione
     * <p>
     * I servizi gestiti sono
     * <li>ADD
     * <li>TIM
     * <li>ERR.TIM
     * <li>ERR.QUE
     * <li>PING
     * </p>
     *
     * @param aFunInputStructure
     * @param aFrame
     * @return
     */
    private static String manageConnectionService(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {

        // ADD builds a connection code from the current date and time in the default locale's
        // format, logs it and returns null, so no response document is produced.
        if ("ADD".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
            String codConn = SimpleDateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
            LogManager.info(LogManager.LOGGER.BAS, "Aggiunto codice connessione: " + codConn);
            return null;
        } else if ("TIM".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
            // The current transaction may be null, and the log message below reports that case
            // separately.
            LoocupSession ls = SessionManager.getInstance().getTransaction();
			StringBuilder b = new StringBuilder();
			// Thread id, name and the full stack trace are gathered for the log, and a failure
			// here is logged without stopping the wait.
			try {
				b.append("ThreadInfo: id=").append(Thread.currentThread().getId());
				b.append(" Name=").append(Thread.currentThread().getName());
				b.append(" StackTrace=");
				StackTraceElement st[] = Thread.currentThread().getStackTrace();
				for (int i = 0; i < st.length; i++) {
					b.append(st[i]).append(", ");
				}
			} catch (Exception exc) {
				LogManager.error(exc);
			}

            String msg = null;
            // The wait lasts secondi * 1000 ms, which is 20,000 ms for the value 20.
            int secondi = 20;
            if (ls == null) {
                msg = "FUN attesa " + secondi + " secondi. CONN_NON_REPERITA,  THREAD=" + b.toString();
                LogManager.warn(LogManager.LOGGER.BAS, msg);
            } else {
                msg = "FUN attesa " + secondi + " secondi. CONN = " + ls.toString()+" THREAD=" + b.toString() ;
                LogManager.info(LogManager.LOGGER.BAS, msg);
            }
            // The "conclusa" line is logged only when the sleep is interrupted; a full 20 second
            // wait continues without logging it.
            try {
                // simula un'attesa di 20 secondi
            	Thread.sleep(secondi * 1000);
            } catch (InterruptedException ex) {
                LogManager.info(LogManager.LOGGER.BAS, "FUN attesa " + secondi + " secondi. conclusa!");
            }
            // The response carries the same message that was logged, so the caller can see which
            // session and thread waited.
            Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
            UIXmlUtilities.addMessage(20, msg, vDoc);
            try {
                return UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        } else if ("ERR.QUE".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
            // ERR.QUE and ERR.TIM return null at once, with no log and no response document.
            return null;
        } else if ("ERR.TIM".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
            return null;
        } else if ("PING".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
            String sessID = aFunInputStructure.getParamValue("SESID");
            String action = aFunInputStructure.getParamValue("ACTION");
            LoocupSession ls = null;
            // An empty SESID falls back to the current transaction, and a non-empty one is looked
            // up by id.
            if (StringUtility.isEmptyString(sessID)) {
                ls = SessionManager.getInstance().getTransaction();
            } else {
                ls = SessionManager.getInstance().getSession(sessID);
            }

            String msg = null;
            if (ls != null) {
                // ACTION is compared case-sensitively, unlike the method, so "stopfun" gets the
                // "Funzione non corretta" message.
                if ("STOPFUN".equals(action)) {
                    ls.setPingFunTestEnabled(false);
                    msg = "OK: ACTION=" + action + " SESID= " + ls.getClientSessionID();
                } else if ("STARTFUN".equals(action)) {
                    ls.setPingFunTestEnabled(true);
                    msg = "OK: ACTION=" + action + " SESID= " + ls.getClientSessionID();
                } else {
                    msg = LangManager.getMsgDef("MSG.1060", "Funzione non corretta");
                }

            } else {
                // sessID is passed as the argument for the message text and may be empty when the
                // current transaction was not found.
                msg = LangManager.getMsgDef("MSG.0914", "La Sessione %0 non è valida!", sessID);
            }
            Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
            UIXmlUtilities.addMessage(20, msg, vDoc);
            try {
                return UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (IOException ex) {
                // No return follows here, so an IOException while writing the PING answer falls
                // through to the unsupported-function response below.
                ex.printStackTrace();
            }
        }
        // Reached for any method not matched above, and also by a PING whose document could not be
        // written.
        LogManager.info(LogManager.LOGGER.BAS, "Funzione non supportata: " + aFunInputStructure);
        String msg = LangManager.getMsgDef("MSG.1060", "Funzione non corretta");

        // The fallback answer is a document with a single message, built the same way as the TIM
        // and PING answers.
        Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInputStructure);
        UIXmlUtilities.addMessage(20, msg, vDoc);
        try {
            return UIXmlUtilities.writeToStringFromDocument(vDoc);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
	private static String manageCacheService(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
		// A new UICacheService is created for every request, and it receives both the request and
		// the frame.
		UICacheService s = new UICacheService();
		return s.requestService(aFunInputStructure, aFrame);
	}
}
