/*
 * Keeps a static registry of external listeners, keyed by code, and answers UI function requests
 * against it. The registry is filled from a setup XML element by setListenerList or from the
 * definition dialog. exec is the entry point: it routes on the first three letters of the request
 * method (LIS, LOG, SET, DBG, TIM, LAT, CHG), and each handler then chooses its action from the
 * text after the fourth character. Listener objects are built by protocol, with test mode always
 * forcing the Java class. Their wrappers are built lazily by getWrapperForListener, which also
 * sets the initialized and enabled flags. Most handlers return XML: a grid from UIGridXmlObject,
 * or XML_EMPTY with messages added.
 */
package Telbetix.smeui.uimainmodule.externallistener;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uiexternalservices.UIServerParameter;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.EvtEvent;
import Telbetix.smeui.uimainmodule.externallistener.as400.UIAS400ExternalListener;
import Telbetix.smeui.uimainmodule.externallistener.as400.UIAS400ExternalListenerWrapper;
import Telbetix.smeui.uimainmodule.externallistener.java.UIJavaExternalListener;
import Telbetix.smeui.uimainmodule.externallistener.java.UIJavaExternalListenerWrapper;
import Telbetix.smeui.uimainmodule.externallistener.socket.UISocketExternalListener;
import Telbetix.smeui.uimainmodule.externallistener.socket.UISocketExternalListenerWrapper;
import Telbetix.smeui.uimainmodule.uiexternalevents.EvtManager;
import Telbetix.smeui.uiparg30.UIG30Dialog;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.uilogger.LogSettings;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;

/***********************************************************************************
 * Classe che gestisce le chiamate a listener esterni
 *
 **********************************************************************************/
public class UIExternalListenersManager
{


	/**
	 * Selectors for getListenerInfo; getListInfo maps the suffixes ALL, ACT, TST, DIS and DIC onto
	 * them. LIST_ALL_LISTENER and LIST_DECLARED_LISTENER produce exactly the same rows there, and
	 * ACTIVE and INACTIVE split the listeners on isAlive.
	 */
	static final int LIST_ALL_LISTENER = 0;
	static final int LIST_ACTIVE_LISTENER = 1;
	static final int LIST_TEST_LISTENER = 2;
	static final int LIST_DECLARED_LISTENER = 3;
	static final int LIST_INACTIVE_LISTENER = 4;

	/**
	 * Actions run by the private setListenerStatus. The request version maps the suffixes KIL,
	 * CRE, TST, ACT, DIS, DMS, EMS, CHG and REL onto them. destroyAllListener also uses
	 * ACTION_DESTROY to clear the wrapper reference on each listener.
	 */
	static final int ACTION_CREATE = 10;
	static final int ACTION_DESTROY = 11;
	static final int ACTION_DISABLE = 12;
	static final int ACTION_ENABLE = 13;
	static final int ACTION_TEST = 14;
	static final int ACTION_CHANGE = 15;
	static final int ACTION_DISABLE_MESSAGE = 16;
	static final int ACTION_ENABLE_MESSAGE = 17;
	static final int ACTION_RELOAD = 18;


	/**
	 * Text written in the mandatory column of the parameter grid built by getListenerParameters,
	 * one value for mandatory parameters and one for the rest.
	 */
	static String SI = "Si";
	static String NO = "No";

	/**
	 * Request parameter read by getListenerParameters; the value "1" lists the parameters of every
	 * registered listener instead of only the one named by getCodiceOggetto1.
	 */
	final static String PARAM_READ_ALL = "READALL";
    /**
     * Holds a copy of the whole setup element passed to setListenerList; within this class it is
     * only assigned, never read back.
     */
    static Element iStartupListenerDefinition = null;

	/**
	 * Smallest valid response: a root element with an empty Service child. The handlers return it
	 * as their default result, build message documents on it, and fall back to it when writing a
	 * document to a string fails.
	 */
	private static String XML_EMPTY = "<?xml version='1.0' encoding='"+MainApplication.ENCODING+"'?><UiTelbetix "+
                                      "Testo=''><Service Titolo1='' Titolo2='' Funzione='' Servizio=''/></UiTelbetix>";

	/**
	 * Header of the log grid, with columns L00 to L06 whose titles come from LangManager. The
	 * labels are resolved once, when the class is initialised, so a later change of language does
	 * not alter them; rows go between this text and XML_LOG_END.
	 */
	private static String XML_LOG_START = "<?xml version='1.0' encoding='"+MainApplication.ENCODING+"'?><UiTelbetix "+
										  "Testo=''><Service Titolo1='' Titolo2='' Funzione='' Servizio=''/><Griglia>"+
										  "<Colonna Cod='L00' Txt='"+ LangManager.getMessage("VAL.0003")+"' Tip='' Lun='15' IO='' Ogg='V3CLI' Dpy='' Fill=''/>"+
										  "<Colonna Cod='L01' Txt='"+ LangManager.getMessage("VAL.0031")+"' Tip='' Lun='50' IO='' Ogg='' Dpy='' Fill=''/>"+
										  "<Colonna Cod='L02' Txt='"+ LangManager.getMessage("VAL.0004")+"' Tip='' Lun='250' IO='' Ogg='J1FUN' Dpy='' Fill=''/>"+
										  "<Colonna Cod='L03' Txt='"+ LangManager.getMessage("LAB.0316")+"' Tip='' Lun='3' IO='' Ogg='V2SI/NO' Dpy='' Fill=''/>"+
										  "<Colonna Cod='L04' Txt='"+ LangManager.getMessage("DLP.0080")+"' Tip='' Lun='8' IO='' Ogg='D8*YYMD' Dpy='' Fill=''/>"+
										  "<Colonna Cod='L05' Txt='"+ LangManager.getMessage("DLP.0081")+"' Tip='' Lun='8' IO='' Ogg='' Dpy='' Fill=''/>"+
										  "<Colonna Cod='L06' Txt='"+ LangManager.getMessage("VAL.0017")+"' Tip='' Lun='5000' IO='' Ogg='' Dpy='' Fill=''/>"+
										  "</Griglia><Righe>";

	/**
	 * Closes the Righe element and the root element opened by XML_LOG_START.
	 */
	private static String XML_LOG_END = "</Righe></UiTelbetix>";


	/*********************************
	 * Listener definiti, per codice
	 *********************************/
	private static Hashtable<String, UIAbstractExternalListener> iListenerList = new Hashtable<String, UIAbstractExternalListener>();

	/**
	 * Frame stored by exec on every call and passed as owner and parent to the definition dialog
	 * in changeListenerDefinition; it stays null until exec has run at least once.
	 */
	private static MainGuiFrame iMainFrame;
	/**
	 * Passed to every wrapper just before destroy in destroyAllListener; it changes only through
	 * setDisableErrorMessage.
	 */
	private static boolean iDisableErrorMessage;


	/****************************************************************************
	 * Utilizza l'elenco dei listeners dell'xml di setup iniziale
	 *
	 * <Setup>
	 *   <Listener Cod="" Txt="" Add="" Protocol="" />
	 * </Setup>
	 *
	 * @param aListenerSetup
	 */
	public static void setListenerList(Element aListenerSetup)
	{

        // dom4j createCopy makes a deep copy, so later edits to the caller's element do not reach
        // the stored definition.
        iStartupListenerDefinition = aListenerSetup.createCopy();
		// Only direct children named Listener are read, in document order. When two children share
		// a Cod, the public addListener rejects the second with a log line, so the first
		// definition wins.
		List<Element> vList = aListenerSetup.elements("Listener");
		for (int i = 0; i < vList.size(); i++)
		{
			// Each element is parsed and registered at once. An exception from one element, such
			// as a bad MaxDelay, ends the loop and leaves the later elements unregistered.
			addListener(vList.get(i));
		}
	}


	/**************************************************
	 *
	 * Aggiunge un listener
	 *
	 * @param aTmpElem
	 *
	 *************************************************/
	private static void addListener(Element aTmpElem)
	{
		// Missing attributes stay null and are passed on unchanged; the checks on code and
		// protocol happen only in the public addListener, so nothing is rejected here.
		String vCod = null;
		String vTxt = null;
		String vAddress = null;
		String vLoadOnStartup = null;
		String vProtocol = null;
		String vMaxDelayStr=null;
		String vTestMode = null;
		String vSendEvt = null;
		Long vMaxDelay=null;
		String vEvtManage = null;
		String vWizardScriptParam = null;
		String vParam=null;
		UIEvtManageList vEvtManageList = null;

		vCod = aTmpElem.attributeValue("Cod");
		vTxt = aTmpElem.attributeValue("Txt");
		vAddress = aTmpElem.attributeValue("Add");
		vProtocol = aTmpElem.attributeValue("Protocol");
		vLoadOnStartup = aTmpElem.attributeValue("LoadOnStartup");
		vSendEvt = aTmpElem.attributeValue("SendEvt");
		vMaxDelayStr = aTmpElem.attributeValue("MaxDelay");
		// MaxDelay is parsed with new Long, so a non-numeric value throws NumberFormatException
		// out of this method and out of setListenerList; when the attribute is absent the delay
		// passed on is null.
		if (vMaxDelayStr!=null) vMaxDelay = new Long(vMaxDelayStr);
		vTestMode = aTmpElem.attributeValue("TestMode");
		String vLogType = aTmpElem.attributeValue("LogType");
		// LogType takes precedence; EnableLog is read only when LogType is absent, and both may be
		// null, leaving LogSettings to handle that case.
		if(vLogType==null){//retrocompatibilità
			vLogType = aTmpElem.attributeValue("EnableLog");
		}

		// LogSettings receives the raw attribute strings for type, size and day count; how it
		// parses or defaults them is up to that class.
		LogSettings vLogSet = new LogSettings(vLogType,
											  aTmpElem.attributeValue("MaxLog"),
											  aTmpElem.attributeValue("NumDayLog"));


		vWizardScriptParam = aTmpElem.attributeValue("Wiz");
		vParam=aTmpElem.attributeValue("Param");


		/**********************************************************************************
		 * Costruisce la lista degli eventi gestiti
		 **********************************************************************************/
		vEvtManageList = new UIEvtManageList();
		// SendEvt picks the default handling for all events (CODE_EVT_ALL). "1" or "Exec" gives
		// EXEC; an absent attribute or "IgnoreLoc" gives IGNORE_LOC; IgnoreSrv, LaterLoc and
		// LaterSrv map to their constants. Any other value, for example "2", adds no default entry
		// at all.
		if ("1".equals(vSendEvt) || "Exec".equals(vSendEvt))
		{
			vEvtManageList.addEvtManage(EvtEvent.CODE_EVT_ALL, UIEvtManage.EXEC, vLogSet.getLogType());
		}
		else if (vSendEvt == null || "IgnoreLoc".equals(vSendEvt))
		{
			vEvtManageList.addEvtManage(EvtEvent.CODE_EVT_ALL, UIEvtManage.IGNORE_LOC, vLogSet.getLogType());
		}
		else if ("IgnoreSrv".equals(vSendEvt))
		{
			vEvtManageList.addEvtManage(EvtEvent.CODE_EVT_ALL, UIEvtManage.IGNORE_SRV, vLogSet.getLogType());
		}
		else if ("LaterLoc".equals(vSendEvt))
		{
			vEvtManageList.addEvtManage(EvtEvent.CODE_EVT_ALL, UIEvtManage.LATER_LOC, vLogSet.getLogType());
		}
		else if ("LaterSrv".equals(vSendEvt))
		{
			vEvtManageList.addEvtManage(EvtEvent.CODE_EVT_ALL, UIEvtManage.LATER_SRV, vLogSet.getLogType());
		}

		// Se presente in configurazione aggiunge i tipi di eventi gestiti e il relativo LOGTYPE
		vEvtManage = aTmpElem.attributeValue("EvtManage");
		// EvtManage entries are parsed into the same list after the SendEvt default, so they can
		// add to or change that entry. The log type is only reconsidered when parse returns true.
		if (vEvtManageList.parse(vEvtManage) == true)
		{
			// Viene recuperato il Logtype di gestione eventi applicato a tutti gli eventi
			int vLogTypeAll = -1;
			// If reading the CODE_EVT_ALL entry throws for any reason, including a missing entry,
			// -1 is used, and the log settings keep the type that came from LogType or EnableLog.
			try{vLogTypeAll = vEvtManageList.getEvtManage(EvtEvent.CODE_EVT_ALL).iLogType;}catch (Exception exc){vLogTypeAll = -1;}
			// Only log types 11 and 13 override LogSettings. For example, an EvtManage list whose
			// all-events entry carries log type 12 leaves the log type exactly as configured in
			// LogType.
			if (vLogTypeAll == 11 || vLogTypeAll == 13)
			{
				// Modifica il Logtype rendendolo coerente ai logtype di gestione eventi [11] attivo locale o [13] attivo servizio
				vLogSet.setLogType(vLogTypeAll);
			}

		}


		// Registration can still be refused here for an empty code or protocol, an unknown
		// protocol or a duplicate code; each case only logs a line.
		addListener(vCod, vTxt, vAddress, vProtocol, vLoadOnStartup, vMaxDelay, vTestMode, vLogSet,
				vWizardScriptParam,vParam,vEvtManageList);
        // Stores this element as the listener's default configuration. RELOAD and TEST in
        // setListenerStatus later rebuild the listener from it.
        addDefaultConfiguration(vCod, aTmpElem);
	}


    /**
     * Looks up the listener registered under vCod and stores the element on it. If registration
     * was refused, the lookup gives null and the resulting exception is swallowed. For a duplicate
     * code, the element becomes the default configuration of the listener already registered under
     * that code.
     */
    private static void addDefaultConfiguration(String vCod, Element aTmpElem)
    {
        try
        {
            iListenerList.get(vCod).setDefaultConfiguration(aTmpElem);
        } catch (Exception e)
        {
            //TODO: gestione azioni alternative
        }
    }


    /**********************************************************************************
	 *
	 * Aggiunge un listener
	 *
	 * @param aCod
	 * @param aTxt
	 * @param aAddress
	 *
	 **********************************************************************************/
	public static void addListener (String aCod, String aTxt, String aAddress, String aProtocol, String aLoadOnStartup, Long aMaxDelay,
									String aMode, LogSettings aLogSettings, String aParamWizard, String aParam, UIEvtManageList aEvtManage)
	{

		// Empty code or protocol stops registration with a log line only; nothing is thrown, and
		// the caller gets no result that tells it what happened.
		if (StringUtility.isEmptyString(aCod))
		{
			LogManager.logSYSOUT("UIExternalListenersManager: Listener initialization error. Listener code undefined.");
			return;
		}

		if (StringUtility.isEmptyString(aProtocol))
		{
			LogManager.logSYSOUT("UIExternalListenersManager: Listener initialization error. Listener protocol undefined.");
			return;
		}

		// Duplicate codes are refused before any listener object is built, so an existing listener
		// and its wrapper are left untouched.
		if (iListenerList.containsKey(aCod)==false)
		{
			UIAbstractExternalListener vTmpListener = null;

			// TESTMODE si attiva da configurazione Listener oppure dal parametro TESTXML.
			// Viene replicato il test mode settando da configurazione 1 ALTRIMENTI verificando il param
			boolean vIsTestMode="1".equals(aMode);
			if (!vIsTestMode)
				vIsTestMode = (aParam!=null && aParam.indexOf("TESTXML=1")>-1);


			// Test mode forces the Java listener class whatever the protocol, so a SOCKET or AS400
			// listener in test mode becomes a UIJavaExternalListener. getWrapperForListener relies
			// on this through its instanceof check. Protocol names are compared ignoring case.
			if (vIsTestMode || aProtocol.equalsIgnoreCase("JAVA"))
			{
				vTmpListener = new UIJavaExternalListener(aCod, aTxt, aAddress, aLoadOnStartup, aMaxDelay,aParamWizard,aParam,aMode,
						                                  aEvtManage, aLogSettings);
				// Only this branch needs setTestMode: the socket and AS400 branches are reached
				// only when vIsTestMode is false.
				vTmpListener.setTestMode(vIsTestMode);
			}
			else
			if  (aProtocol.equalsIgnoreCase("SOCKET"))
			{
				vTmpListener = new UISocketExternalListener(aCod, aTxt, aAddress, aLoadOnStartup,aMaxDelay,aParamWizard,aParam,aMode,
						                                    aEvtManage, aLogSettings);
			}
			else
			if (aProtocol.equalsIgnoreCase("AS400"))
			{
				vTmpListener = new UIAS400ExternalListener(aCod, aTxt, aAddress, aLoadOnStartup,aMaxDelay,aParamWizard,aParam,aMode,
						                                   aEvtManage, aLogSettings);
			}
			else
			{
				// For an unknown protocol vTmpListener stays null, so the check below registers
				// nothing.
				LogManager.logSYSOUT("UIExternalListenerManager: Listener " + aCod + " has an unknown protocollo. Registration failed.");
			}

			if (vTmpListener!=null)
				addListener(vTmpListener);

		}
		else
		{
			LogManager.logSYSOUT("UIExternalListenersManager: Listener " + aCod + " already exist. New Listener registartion failed.");
		}
	}


	/*************************************************************
	 * Aggiunge un listener
	 *************************************************************/
	private static void addListener (UIAbstractExternalListener aListener)
	{

		// Repeats the duplicate check because this overload may be reached from paths other than
		// the public one. If the listener asks to initialize on startup, its wrapper is built
		// immediately, so connection attempts happen during setListenerList. A failure there
		// disables the listener but keeps it registered.
		if (iListenerList.containsKey(aListener.getCodice())==false)
		{
			LogManager.logSYSOUT("UIExternaListenersManager: add external Listener " + aListener.getCodice() +
					             ": " + aListener.getDescrizione());
			iListenerList.put(aListener.getCodice(), aListener);

			if (aListener.isInitializeOnStartup())
				getWrapperForListener(aListener.getCodice());

		}
		else
		{
			LogManager.logSYSOUT("UIExternalListenersManager: Listener " + aListener.getCodice() +
		                         " already exist. New Listener registration failed.");
		}
	}



	/******************************************************
	 *
	 * @param aCode
	 * @return
	 ******************************************************/
	public static UIAbstractExternalListener getListener(String aCode)
	{
		// A null or empty code gives null without touching the table. An unknown code also gives
		// null, and most callers must check for it.
		if (iListenerList!=null && aCode!=null && "".equalsIgnoreCase(aCode)==false)
		{
			return iListenerList.get(aCode);
		}
		return null;
	}


	/******************************************************
	 * Ritorna TRUE se il listener esiste
	 *
	 * @param aCode
	 * @return
	 ******************************************************/
	public static boolean containsListener(String aCode)
	{
		// Unlike getListener, a null code reaches Hashtable.containsKey, which throws
		// NullPointerException.
		if (iListenerList!=null)
			return iListenerList.containsKey(aCode);

		return false;
	}



	/******************************************************
	 * Ritorna il numero di listener definiti
	 *
	 * @return
	 ******************************************************/
	public static int countListeners()
	{
		if (iListenerList!=null)
			return iListenerList.size();

		return 0;
	}


	/******************************************************************
	 * Restituisce il wrapper relativo al codice listener richiesto
	 *
	 ******************************************************************/
	public static UIAbstractExternalListenerWrapper getWrapperForListener(String aCode)
	{
		// Returns the wrapper cached on the listener when there is one. Otherwise it builds one
		// for the listener's class or protocol, initializes it, and caches it only on success. An
		// unknown code returns null without logging.
		UIAbstractExternalListenerWrapper vWrapper = null;

		if (containsListener(aCode)==true)
		{
			UIAbstractExternalListener vListener = getListener(aCode);

			if (vListener.getWrapper()!=null)
			{
				vWrapper = vListener.getWrapper();
			}
			else
			{

				// The class check comes first, so a test-mode listener declared as SOCKET or AS400
				// gets the Java wrapper; the protocol checks below only see listeners built by the
				// socket and AS400 branches of addListener.
				if (vListener instanceof UIJavaExternalListener)
				{
					vWrapper = new UIJavaExternalListenerWrapper((UIJavaExternalListener)vListener);
				}
				else
				if  (vListener.getProtocol().equalsIgnoreCase("SOCKET"))
				{
					vWrapper = new UISocketExternalListenerWrapper((UISocketExternalListener) vListener);
				}
				else
				if (vListener.getProtocol().equalsIgnoreCase("AS400"))
				{
					vWrapper = new UIAS400ExternalListenerWrapper((UIAS400ExternalListener)vListener);
				}

				// A listener matching none of the three wrapper kinds leaves vWrapper null and
				// takes the failure branch, just like a wrapper whose initialize returns false.
				if (vWrapper!=null && vWrapper.initialize()==true)
				{
					// The wrapper is cached only after a successful initialize, so the next call
					// returns it without reconnecting.
					vListener.setWrapper(vWrapper);
					vListener.setInitialized(true);
					vListener.setListenerEnabled(true);
                }
				else
				{
					// An error message already set on the listener, for example by the wrapper
					// during initialize, is kept and logged. The generic text is stored only when
					// none exists, and both log lines report the listener as disabled.
					if(vListener.getErrorMessage()==null)
					{
						vListener.setErrorMessage("UIExternalListenerManager: link to Listener " + vListener.getCodice() + "" +
										" (" + vListener.getDescrizione() + ") failed.\nListener disabled.");

						LogManager.logSYSOUT("\t*******\n" + vListener.getErrorMessage() + "\n\t*******");
					}
					else
					{
						LogManager.logSYSOUT("\t*******\n" +
								"UIExternalListenerManager: link to Listener " + vListener.getCodice() + "" +
								" (" + vListener.getDescrizione() + ") failed.\nListener disabled.\n Returned Error: " +
								vListener.getErrorMessage() + "\n  \t*******");
					}

					// On failure both flags are cleared and null is returned. Callers such as
					// ENABLE, CREATE and TEST then return the listener's error message.
					vListener.setInitialized(false);
					vListener.setListenerEnabled(false);

					vWrapper = null;
				}
			}
		}

		return vWrapper;
	}


	// Distrugge i listener mantenendone la definizione
	public static void destroyAllListener()
	{
		// Keeps the definitions, so getWrapperForListener can later rebuild every wrapper from the
		// same listener objects.
		destroyAllListener(false);
	}

	/**********************************************************
	 * Distrugge tutti i listener, eventualmente anche la loro definizione
	 */
	public static void destroyAllListener(boolean aDestroyDefinition)
	{

		// Only listeners that currently have a wrapper are touched; when aDestroyDefinition is
		// true the whole table is dropped afterwards, including listeners that never had a
		// wrapper.
		UIAbstractExternalListener vTmpListener = null;
		Enumeration<UIAbstractExternalListener> e = iListenerList.elements();

		while (e.hasMoreElements())
		{
			vTmpListener = e.nextElement();

			if (vTmpListener.getWrapper()!=null)
			{
				// The flag must be set before destroy so the wrapper knows whether to show error
				// messages while it shuts down.
				vTmpListener.getWrapper().setDisableErrorMessage(iDisableErrorMessage);
				vTmpListener.getWrapper().destroy();
				// setListenerStatus with ACTION_DESTROY is what clears the wrapper reference on
				// the listener. It finds the wrapper still set, calls destroy on it again before
				// clearing it, and its XML result is discarded here.
				setListenerStatus(ACTION_DESTROY, vTmpListener.getCodice(), null);
			}
		}

		// The table is replaced rather than cleared; the enumeration above has already finished,
		// so the replacement does not affect it.
		if (aDestroyDefinition)
			iListenerList= new Hashtable<String, UIAbstractExternalListener>();

	}


	/**********************************************************
	 *
	 * @param aDisableErrorMessage
	 **********************************************************/
	public static void setDisableErrorMessage(boolean aDisableErrorMessage)
	{
		iDisableErrorMessage = aDisableErrorMessage;
	}


	public static String getActiveListeners(UIFunInputStructure aFunInput)
	{
		// Rows only for listeners whose isAlive is true. A non-empty getCodiceOggetto1 narrows the
		// list to that single code, as in getListenerInfo.
		return getListenerInfo(LIST_ACTIVE_LISTENER,aFunInput);
	}



	/****************************************************************
	 * Mostra i parametri configurati per tutti i listeners
	 *
	 * @param aFunInput
	 * @return
	 ****************************************************************/
	private static String getListenerParameters(UIFunInputStructure aFunInput)
	{
		// Produces one row per parameter of each selected listener; a listener whose parameter
		// list is null adds no rows, and with no rows the grid still carries the column header.
		UIAbstractExternalListener vTmpListener = null;
		UIGridColumn [] vColumns = {new UIGridColumn("C00",LangManager.getMessage("VAL.0003"),"",15,"H","V3CLI","",""),
							new UIGridColumn("C01",LangManager.getMessage("VAL.0031"),"H",50,"","","","") ,
							new UIGridColumn("C02",LangManager.getMessage("LAB.0311"),"",1,"H","V2SI/NO","",""),
							new UIGridColumn("C03",LangManager.getMessage("VAL.0002"),"",40,"","","","") ,
							new UIGridColumn("C04",LangManager.getMessage("VAL.0031"),"",50,"","","","") ,
 	                        new UIGridColumn("C06",LangManager.getMessage("TIT.0071"),"",10,"","","",""),
                            new UIGridColumn("C05",LangManager.getMessage("LAB.0023"),"",100,"","","","") };

        //private Listener Code
        boolean vReadAll ="1".equals(aFunInput.getParamValue(PARAM_READ_ALL));

        //traduce i campi in righe e colonne per usare l'oggetto xml Tabella
        Vector<UIGridRow> vR = new Vector<UIGridRow>() ;
        // When READALL is not "1", only the listener whose code equals this value is listed; a
        // null value then throws NullPointerException at the equals call below.
        String vListenerCode= aFunInput.getCodiceOggetto1();

        Enumeration<UIAbstractExternalListener> e = iListenerList.elements();
        while (e.hasMoreElements())
        {
            vTmpListener=e.nextElement();
            if (!vReadAll && !(vListenerCode.equals(vTmpListener.getCodice())) )
                continue;
            if (MainApplication.DEBUG)
                LogManager.logSYSOUT("getListenerInfo : codice="+vTmpListener.getCodice()+" - "+vTmpListener.getDescrizione());
            // Hashtable enumeration order is unspecified, so neither listeners nor parameters
            // appear in configuration order.
            Hashtable<String, UIServerParameter> vParamList = vTmpListener.getParametersList();
            if (vParamList!=null)
            {
                Enumeration<String> k = vParamList.keys();
                while (k.hasMoreElements())
                {
                    String vKey = k.nextElement();
                    UIServerParameter vPara = vParamList.get(vKey);
                    // The values follow the column array: code, description, test flag ("1" or
                    // ""), parameter code, parameter description, mandatory text in column C06,
                    // and value in column C05.
                    vR.add(new UIGridRow("","","", new String[]{vTmpListener.getCodice(),
                                                                vTmpListener.getDescrizione(),
                                                                (vTmpListener.isTestMode()?"1":""),
                                                                vPara.getCode(),
                                                                vPara.getDescrizione(),
                                                                (vPara.isMandatory()?SI:NO),vPara.getValue()}));
                }
            }
        }
        UIGridRow[] vArrayRow = vR.toArray(new UIGridRow[vR.size()]);
        UIGridXmlObject vXmlTable = new UIGridXmlObject(vColumns, vArrayRow);
        // The grid is tagged LIS.PAR and carries the request text, so the UI can tell which
        // function produced it.
        return vXmlTable.getXml("LIS.PAR", aFunInput.toString(), "Parametri configurazione Listener", "");
	}



	/***************************************************************************
	 * Restituisce le informazioni sul listener
	 *
	 * @param aInfoType
	 * @param aFunInput
	 * @return
	 **************************************************************************/
	private static String getListenerInfo(int aInfoType, UIFunInputStructure aFunInput)
	{

		// An empty code selects every listener. Otherwise a one-element list is built from
		// getListener, so an unknown code puts null in the list, and the first call on it below
		// throws NullPointerException.
		UIAbstractExternalListener vTmpListener = null;

		//definisco la struttura colonne della tabella
		UIGridColumn [] vColumns = {new UIGridColumn("C00",LangManager.getMessage("VAL.0003"),"",15,"","V3CLI","",""),
				new UIGridColumn("C01",LangManager.getMessage("VAL.0031"),"",50,"","","","") ,
				new UIGridColumn("C01A",LangManager.getMessage("LAB.0376"),"",1,"","V2SI/NO","","") ,
				new UIGridColumn("C02",LangManager.getMessage("LAB.0218"),"",25,"","","","") ,
				new UIGridColumn("C03",LangManager.getMessage("LAB.0219"),"",15,"","","","") ,
				new UIGridColumn("C04",LangManager.getMessage("LAB.0220"),"",30,"","","","") ,
				new UIGridColumn("C05",LangManager.getMessage("LAB.0221"),"",10,"","","","") ,
				new UIGridColumn("C06",LangManager.getMessage("LAB.0316"),"",1,"","V2SI/NO","","") ,
				new UIGridColumn("C07",LangManager.getMessage("LAB.0310"),"",1,"H","V2SI/NO","","") ,
				new UIGridColumn("C08",LangManager.getMessage("LAB.0311"),"",1,"","V2SI/NO","","") ,
				new UIGridColumn("C09",LangManager.getMessage("LAB.0312"),"",1,"","V2SI/NO","","") ,
				new UIGridColumn("C10",LangManager.getMsgDef("MSG.0603","Max delay"),"",10,"","NR","","") ,
				new UIGridColumn("C11",LangManager.getMessage("LAB.0052"),"",100,"","","","") ,
				new UIGridColumn("C12",LangManager.getMessage("LAB.0317"),"",100,"","","","") };


        //private Listener Code
        String vCodice= aFunInput.getCodiceOggetto1();


        //traduce i campi in righe e colonne per usare l'oggetto xml Tabella
        Vector<UIGridRow> vR = new Vector<UIGridRow>() ;
        Enumeration<UIAbstractExternalListener> vEnum = null;

        //Recupera tutti i Listener
        if ( StringUtility.isEmptyString( vCodice ) )
        {
        	vEnum = iListenerList.elements();
        }
        else
        {
        	Vector<UIAbstractExternalListener> vTempVect = new Vector<UIAbstractExternalListener>();
        	vTempVect.add( getListener( vCodice ) );
        	vEnum = vTempVect.elements();
        }


        //recupera la tabella risultante
        Enumeration<UIAbstractExternalListener> e = vEnum;
		while (e.hasMoreElements())
		{
			vTmpListener = e.nextElement();

			if (MainApplication.DEBUG)
				LogManager.logSYSOUT("getListenerInfo : codice="+vTmpListener.getCodice()+" - "+vTmpListener.getDescrizione());

			// Each listener is tested against the selector; an unlisted selector value adds no
			// rows and returns a grid with only columns.
			switch (aInfoType)
			{
				case LIST_ALL_LISTENER:
					vR.add(getTableRowDefinedListener(vTmpListener));
					break;

				case LIST_ACTIVE_LISTENER:
					if (vTmpListener.isAlive())
						vR.add(getTableRowDefinedListener(vTmpListener));
					break;

				case LIST_DECLARED_LISTENER:
					vR.add(getTableRowDefinedListener(vTmpListener));
					break;

				case LIST_TEST_LISTENER:
					if (vTmpListener.isTestMode())
						vR.add(getTableRowDefinedListener(vTmpListener));
					break;

				case LIST_INACTIVE_LISTENER:
					if (vTmpListener.isAlive()==false)
						vR.add(getTableRowDefinedListener(vTmpListener));
					break;
			}
		}
		UIGridRow[] vArrayRow = vR.toArray(new UIGridRow[vR.size()]);
		UIGridXmlObject vXmlTable = new UIGridXmlObject(vColumns, vArrayRow);
		// The grid reuses the FileList tag and file titles, so callers recognise it by the request
		// text passed in rather than by its title.
		return vXmlTable.getXml( "FileList", aFunInput.toString(), "Risultato funzione su file", "Lista file selezionati");

	}





	/**
	 * Builds one row for the listener grid in column order C00, C01, C01A, then C02 to C12, 14
	 * values in all. Load-on-startup is written as "true" or "false", while the other flags use
	 * "1" or "".
	 */
	private static UIGridRow getTableRowDefinedListener(UIAbstractExternalListener aListener)
	{
		boolean vIsEvtSent = false;
		// The event-sending flag is set when any entry is EXEC or LATER_SRV. For example
		// SendEvt="1" adds EXEC for all events and shows "1", while an absent SendEvt adds
		// IGNORE_LOC and shows "".
		UIEvtManage[] vArr = aListener.getEvtManageArray();
		if (vArr!=null)
		{
			for (int i = 0; i < vArr.length; i++)
			{
				if (vArr[i].getEvtManageType()==UIEvtManage.EXEC || vArr[i].getEvtManageType()==UIEvtManage.LATER_SRV)
					vIsEvtSent = true;
			}
		}


		return new UIGridRow("","","", new String[]{aListener.getCodice(),
				aListener.getDescrizione(),
				(aListener.isEnabled()?"1":""),
				aListener.getAddress(),
				aListener.getProtocol(),
				(aListener.getLastEventTimeAsDate().toString()),
				String.valueOf(aListener.isInitializeOnStartup()),
				(vIsEvtSent?"1":""),
				(aListener.isDebugMode()?"1":""),
				(aListener.isTestMode()?"1":""),
				(aListener.isLogActive()?"1":""),
				String.valueOf(aListener.getMaxDelay()),
				aListener.getParametersString(),
				(aListener.getEvtManageString(5))});

	}




	/*****************************************************
	 * Last execution Time
	 *
	 * @param aListener
	 * @return
	 *****************************************************/
	public static String getLastTimeStamp(String aListener)
	{
		// Returns "" for a null, empty or unknown code; otherwise the text form of the last event
		// time. exec returns this directly for TIM requests, so that answer is not XML.
		UIAbstractExternalListener vExtLis = getListener(aListener);
		if (vExtLis == null)
			return "";
		else
			return vExtLis.getLastEventTimeAsDate().toString();

	}



	/*****************************************************
	 * Restituisce la data dell'ultimo evento del listener
	 *
	 * @return
	 *****************************************************/
	public static String getTestFolder(String aListener)
	{
		UIAbstractExternalListener vExtLis = getListener(aListener);
		if (vExtLis == null)
			return "";
		else
			return vExtLis.getLastEventTimeAsDate().toString();

	}


	/*****************************************************
	 * Lista chiavi
	 *
	 * @return
	 *****************************************************/
	public static Enumeration<String> getListenerKeys()
	{
		// Returns an enumeration over the live key set, in unspecified order.
		return iListenerList.keys();
	}








	/******************************************************
	 *
	 * @return
	 *******************************************************/
	public static String getListInfo(UIFunInputStructure aFunInput)
	{
		// The method has the form "LIS.XXX" and the selector starts at index 4. For example
		// "LIS.PAR" gives substring(4) = "PAR" and calls getListenerParameters. A method of four
		// characters or fewer, or an unknown suffix, returns XML_EMPTY.
		String vResult = XML_EMPTY;

		String vFunzioneMetodo = aFunInput.getMetodo();
		if (vFunzioneMetodo == null || vFunzioneMetodo.length()<=4)
			return vResult;

		String vMetodo = vFunzioneMetodo.substring(4);

		if ("ALL".equals(vMetodo))
			vResult=getListenerInfo(LIST_ALL_LISTENER,aFunInput);
		else
		if ("ACT".equals(vMetodo))
			vResult=getListenerInfo(LIST_ACTIVE_LISTENER,aFunInput);
		else
		if ("TST".equals(vMetodo))
			vResult=getListenerInfo(LIST_TEST_LISTENER,aFunInput);
		else
		if ("DIS".equals(vMetodo))
			vResult=getListenerInfo(LIST_INACTIVE_LISTENER,aFunInput);
		else
		if ("DIC".equals(vMetodo))
			vResult=getListenerInfo(LIST_DECLARED_LISTENER,aFunInput);
		else
		if ("PAR".equals(vMetodo))
			vResult=getListenerParameters(aFunInput);
		else
		if ("EVT".equals(vMetodo))
			vResult=getListenerEvtManage(aFunInput);
		else
		if ("GEN".equals(vMetodo))
			vResult=getListenerEvtGenerated(aFunInput);

		return vResult;
	}




	/********************************************************************************
	 * Funzioni di richiesta impostazione per la gestione eventi a livello di listener
	 *
	 *    GEN  Eventi generati
	 *
	 ********************************************************************************/
	private static String getListenerEvtGenerated(UIFunInputStructure aFunInput)
	{

		// Lists the events each listener generates. An empty code covers every listener, and a
		// listener with a null array adds no rows.
		UIAbstractExternalListener vTmpListener = null;


		//definisco la struttura colonne della tabella
		UIGridColumn [] vColumns = {new UIGridColumn("GEN00", LangManager.getMessage("VAL.0003"), "", 15, "", "**", "", ""),
				new UIGridColumn("GEN01", LangManager.getMessage("VAL.0031"), "", 50, "", "", "", "")};

		//traduce i campi in righe e colonne per usare l'oggetto xml Tabella
		Vector<UIGridRow> vR = new Vector<UIGridRow>();
		String vListenerCode = aFunInput.getCodiceOggetto1();


		//recupera la tabella risultante
		Enumeration<UIAbstractExternalListener> e = iListenerList.elements();
		while (e.hasMoreElements())
		{
			vTmpListener = e.nextElement();

			if (MainApplication.DEBUG)
				LogManager.logSYSOUT("Elenco eventi listener:" + vTmpListener.getCodice());

			// A non-empty code that matches no listener skips them all and returns an empty grid,
			// unlike getListenerInfo, which throws for an unknown code.
			if (StringUtility.isEmpty(vListenerCode) == false && vListenerCode.equals(vTmpListener.getCodice()) == false)
				continue;

			UIGeneratedEvt[] vEvtGeneratedArray = vTmpListener.getGeneratedEvtArray();
			if (vEvtGeneratedArray != null)
			{
				for (int i = 0; i < vEvtGeneratedArray.length; i++)
				{
					// If reading an entry throws, for example because the array holds a null, a
					// placeholder row with the listener code is added, so one bad entry does not
					// stop the grid.
					try
					{
						vR.add(new UIGridRow("", "", "",
								new String[]{vEvtGeneratedArray[i].getCodice(),
										     vEvtGeneratedArray[i].getDescrizione()}));
					} catch (Exception exc)
					{
						vR.add(new UIGridRow("", "", "",
								new String[]{vTmpListener.getCodice(),
										     "Eventi gestiti non definiti"}));
					}
				}
			}


		}

		UIGridRow[] vArrayRow = vR.toArray(new UIGridRow[vR.size()]);
		UIGridXmlObject vXmlTable = new UIGridXmlObject(vColumns, vArrayRow);
		return vXmlTable.getXml("LIS.GEN", aFunInput.toString(), "Gestione Eventi Listener", "");
	}








	/********************************************************************************
	 * Funzioni di richiesta impostazione per la gestione eventi a livello di listener
	 *
	 *    EVT  Elenco
	 *
	 ********************************************************************************/
	private static String getListenerEvtManage(UIFunInputStructure aFunInput)
	{

		// Each event-handling entry of the selected listeners gives one row, with event code and
		// description, then the handling type and log type, each raw and decoded, in the order of
		// columns EVT00 to EVT05.
		UIAbstractExternalListener vTmpListener = null;


		//definisco la struttura colonne della tabella
		UIGridColumn [] vColumns = {new UIGridColumn("EVT00", LangManager.getMessage("VAL.0003"), "", 15, "", "**", "", ""),
				new UIGridColumn("EVT01", LangManager.getMessage("VAL.0031"), "", 50, "", "", "", ""),
				new UIGridColumn("EVT02", LangManager.getMessage("LAB.0318"), "", 15, "H", "**", "", ""),
				new UIGridColumn("EVT03", LangManager.getMessage("VAL.0031"), "", 50, "", "**", "", ""),
				new UIGridColumn("EVT04", LangManager.getMessage("LAB.0319"), "", 10, "H", "", "", ""),
				new UIGridColumn("EVT05", LangManager.getMessage("VAL.0031"), "", 50, "", "", "", "")};


		//traduce i campi in righe e colonne per usare l'oggetto xml Tabella
		Vector<UIGridRow> vR = new Vector<UIGridRow>();
		String vListenerCode = aFunInput.getCodiceOggetto1();


		//recupera la tabella risultante
		Enumeration<UIAbstractExternalListener> e = iListenerList.elements();
		while (e.hasMoreElements())
		{
			vTmpListener = e.nextElement();

			if (StringUtility.isEmpty(vListenerCode) == false && vListenerCode.equals(vTmpListener.getCodice()) == false)
				continue;

			if (MainApplication.DEBUG)
				LogManager.logSYSOUT("getListenerInfo : codice=" + vTmpListener.getCodice() + " - " + vTmpListener.getDescrizione());


			UIEvtManage[] vEvtManageArray = vTmpListener.getEvtManageArray();
			if (vEvtManageArray != null)
			{
				for (int i = 0; i < vEvtManageArray.length; i++)
				{
					vR.add(new UIGridRow("", "", "",
							new String[]{vEvtManageArray[i].getEvtCode(),
									     vEvtManageArray[i].getEvtDesc(),
									     vEvtManageArray[i].getManageTypeString(),
									     vEvtManageArray[i].getEvtManageTypeDecode(),
									     vEvtManageArray[i].getLogTypeString(),
									     vEvtManageArray[i].getEvtLogTypeDecode()}));
				}
			}


		}

		UIGridRow[] vArrayRow = vR.toArray(new UIGridRow[vR.size()]);
		UIGridXmlObject vXmlTable = new UIGridXmlObject(vColumns, vArrayRow);
		return vXmlTable.getXml("LIS.EVT", aFunInput.toString(), "Gestione Eventi Listener", "");
	}






	/*****************************************************************
	 *  Modifica lo stato del listener
	 *
	 * @param aFunInput
	 * @return
	 *****************************************************************/
	public static String setListenerStatus(UIFunInputStructure aFunInput)
	{
		// Maps the "SET.XXX" suffix onto an action constant and passes the request's code and
		// parameter on. An empty code applies the action to every listener, and an unknown suffix
		// returns XML_EMPTY.
		String vResult = XML_EMPTY;

		String vListenerCode = aFunInput.getCodiceOggetto1();
		String vFunzioneMetodo = aFunInput.getMetodo();

		if (vFunzioneMetodo==null || vFunzioneMetodo.length()<=4)
			return vResult;

		String vMetodo = vFunzioneMetodo.substring(4);





		if ("KIL".equals(vMetodo))
		{
			vResult = setListenerStatus(ACTION_DESTROY, vListenerCode, aFunInput.getParametro());
		}
		else
		if ("CRE".equals(vMetodo))
		{
			vResult = setListenerStatus(ACTION_CREATE, vListenerCode, aFunInput.getParametro());
		}
		else
		if ("TST".equals(vMetodo))
		{
			vResult = setListenerStatus(ACTION_TEST, vListenerCode, aFunInput.getParametro());
		}
		else
		if ("ACT".equals(vMetodo))
		{
			vResult = setListenerStatus(ACTION_ENABLE, vListenerCode, aFunInput.getParametro());
		}
		else
		if ("DIS".equals(vMetodo))
		{
			vResult = setListenerStatus(ACTION_DISABLE, vListenerCode, aFunInput.getParametro());
		}
		else
		if ("DMS".equals(vMetodo))
		{
			vResult = setListenerStatus(ACTION_DISABLE_MESSAGE, vListenerCode, aFunInput.getParametro());
		}
		else
		if ("EMS".equals(vMetodo))
		{
			vResult = setListenerStatus(ACTION_ENABLE_MESSAGE, vListenerCode, aFunInput.getParametro());
		}
		else
		if ("CHG".equals(vMetodo))
		{
			// CHG is checked here first: an empty or unknown code returns a level-30 message, so a
			// change is never applied to every listener at once.
			if (StringUtility.isEmpty(vListenerCode) || iListenerList.get(vListenerCode) == null)
				return (getXmlWithMessage(30, "Undefined Listener"));

			vResult = setListenerStatus(ACTION_CHANGE, vListenerCode, aFunInput.getParametro());
		}
		else
		if ("REL".equals(vMetodo))
		{
			// RELOAD rebuilds from the stored default configuration, so the request parameter is
			// not passed.
			vResult = setListenerStatus(ACTION_RELOAD, vListenerCode, null);
		}


		return vResult;
	}

	/**
	 * Returns XML_EMPTY with a single message at the given level, or plain XML_EMPTY if writing
	 * the document fails.
	 */
	private static String getXmlWithMessage(int aLivello, String aTesto)
	{
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(XML_EMPTY);
		UIXmlUtilities.addMessage(aLivello, aTesto, vDoc );
		try
		{
			return UIXmlUtilities.writeToStringFromDocument(vDoc);
		} catch (IOException e)
		{
			LogManager.error(e);
			return XML_EMPTY;
		}
	}

	/**
	 * Every per-listener call adds its messages to one shared document, and that document,
	 * serialized, is the result. The strings returned by the per-listener method are dropped, so a
	 * failed CREATE reports only its "Created listener" message.
	 */
	public static String setListenerStatus(int aStatus, String aListenerCode, String aParametro)
	{
		Document vResultDoc = UIXmlUtilities.buildDocumentFromXmlString(XML_EMPTY);


		if (StringUtility.isEmpty(aListenerCode))
		{
			// An empty code applies the action to each registered listener in turn.
			// Re-registration during RELOAD or TEST replaces table entries while this enumeration
			// is still running.
			Enumeration<UIAbstractExternalListener> e = iListenerList.elements();
			while (e.hasMoreElements()) {
				UIAbstractExternalListener vTmpListener = e.nextElement();

				setListenerStatus(vTmpListener, aStatus, aParametro, vResultDoc);
			}
		}
		else
		{
			// An unknown code gives null, which the per-listener method turns into a level-30
			// "Undefined Listener" message.
			UIAbstractExternalListener vTmpListener= iListenerList.get(aListenerCode);
			setListenerStatus(vTmpListener, aStatus, aParametro, vResultDoc);
		}


		String vResult;
		try
		{
			vResult=UIXmlUtilities.writeToStringFromDocument(vResultDoc);
		}
		catch (IOException e){LogManager.error(e);vResult = XML_EMPTY;}

		return vResult;
	}



	/**
	 * "DBG.ON" turns debug on and any other DBG method turns it off. The code comes from
	 * getListener() rather than getCodiceOggetto1, an unknown code throws NullPointerException,
	 * and the result is XML_EMPTY with no messages.
	 */
	private static String setListenerDebugMode(UIFunInputStructure aFunInput)
	{
		Document vResultDoc = UIXmlUtilities.buildDocumentFromXmlString(XML_EMPTY);


        String aListenerCode = aFunInput.getListener();
		String vFunzioneMetodo = aFunInput.getMetodo();
		boolean vDebugMode = "DBG.ON".equals(vFunzioneMetodo);




		if (StringUtility.isEmpty(aListenerCode))
		{
			Enumeration<UIAbstractExternalListener> e = iListenerList.elements();
			while (e.hasMoreElements()) {
				UIAbstractExternalListener vTmpListener = e.nextElement();
				vTmpListener.setDebugMode(vDebugMode);
			}
		}
		else
		{
			UIAbstractExternalListener vTmpListener= iListenerList.get(aListenerCode);
			vTmpListener.setDebugMode(vDebugMode);
		}


		String vResult;
		try
		{
			vResult=UIXmlUtilities.writeToStringFromDocument(vResultDoc);
		}
		catch (IOException e){LogManager.error(e);vResult = XML_EMPTY;}

		return vResult;
	}




	/**
	 * Adds level-20 messages for actions taken and level-30 messages for errors to aResultDoc. It
	 * returns null on success or an error text, which the public version ignores.
	 */
	private static String setListenerStatus(UIAbstractExternalListener aListener, int aStatus, String aParametro, Document aResultDoc)
	{

        if (aListener == null)
        {
			UIXmlUtilities.addMessage(30, "Undefined Listener", aResultDoc);
            return "Undefined Listener";
        }
		UIAbstractExternalListenerWrapper vWrapper = aListener.getWrapper();



		switch (aStatus)
		{
			//azioni per Wrapper
			case ACTION_DESTROY:
				// Without a wrapper nothing happens and no message is added. The definition always
				// stays, so CREATE, ENABLE or TEST can rebuild the listener later.
				if (vWrapper != null)
				{

					UIXmlUtilities.addMessage(20, "Destroyed listener: " + aListener.getCodice(), aResultDoc);
					vWrapper.destroy();
					vWrapper=null;
					aListener.setWrapper(null);
				}
				break;

			case ACTION_RELOAD:
			// RELOAD and CREATE share the reset: the TESTXML parameter is cleared, test mode is
			// turned off, and any current wrapper is destroyed before either continues.
			case ACTION_CREATE:
				UIXmlUtilities.addMessage(20, "Created listener: " + aListener.getCodice(), aResultDoc);
				aListener.setParameterValue("TESTXML", "");
				aListener.setTestMode(false);

				if (vWrapper!=null)
				{
					vWrapper.destroy();
					vWrapper=null;
					aListener.setWrapper(null);
				}

				if (aStatus == ACTION_CREATE)
				{
					// CREATE rebuilds the wrapper on the same listener object. On failure it
					// returns the listener's error message, after the "Created listener" message
					// has already been added.
					getWrapperForListener(aListener.getCodice());
					vWrapper = aListener.getWrapper();
					if (vWrapper == null)
						return aListener.getErrorMessage();
				}
				else
				{
					// RELOAD drops the listener and registers a new object from the stored
					// element. The reset above is lost with the old object, the new class follows
					// the element's protocol and TestMode, and a wrapper is built only if
					// LoadOnStartup asks for it.
					Element vDefaultConfig = aListener.getDefaultConfiguration();
					iListenerList.remove(aListener.getCodice());
					addListener(vDefaultConfig);
				}
				break;

			case ACTION_CHANGE:

				// A null parameter stops CHANGE before anything is touched and leaves the wrapper
				// running.
				if (aParametro==null)
				{
					//mando un messaggio di errore
					UIXmlUtilities.addMessage(30, "Missing listener configuration. No action on listener is taken.", aResultDoc);
					return "Missing listener configuration. No action on listener is taken.";
				}


				//ho ricevuto la nuova configurazione del listener
				if (vWrapper != null)
				{
					UIXmlUtilities.addMessage(20, "Destroyed listener: " + aListener.getCodice(), aResultDoc);

					vWrapper.destroy();
					vWrapper=null;
					aListener.setWrapper(null);
				}

				LogManager.logSYSOUT("Change listner parametro="+aParametro);
				break;

			case ACTION_TEST:
				// The message is added before the wrapper is built, so it appears even when
				// building the wrapper fails below.
				UIXmlUtilities.addMessage(20, "Activated listener: -" + aListener.getCodice()+"- in test mode.", aResultDoc);


				//tramite il parametro TESTXML imposta la modalità testmode del listener
				aListener.setParameterValue("TESTXML", "1");
				aListener.setTestMode(true);

				if(vWrapper!=null)
				{
					vWrapper.destroy();
					vWrapper=null;
					aListener.setWrapper(null);
				}

				// The test wrapper needs the Java listener that addListener builds in test mode, so
				// a socket or AS400 listener is registered again from its definition in test mode.
				// Its definition is kept for RELOAD, which brings the listener back.
				if (!(aListener instanceof UIJavaExternalListener) && aListener.getDefaultConfiguration() != null)
				{
					Element vDefaultConfig = aListener.getDefaultConfiguration();
					// Worked case: a SOCKET listener is copied with TestMode="1", and
					// addListener(Element) then builds a UIJavaExternalListener under the same
					// code. That call stores the test copy as default configuration, and the next
					// lines put the original element back so RELOAD restores the socket listener.
					Element vTestConfig = vDefaultConfig.createCopy();
					vTestConfig.addAttribute("TestMode", "1");
					iListenerList.remove(aListener.getCodice());
					addListener(vTestConfig);
					// aListener is switched to the new object so the wrapper lookup below and the
					// TESTXML setting act on it rather than on the removed one.
					aListener = getListener(aListener.getCodice());
					aListener.setDefaultConfiguration(vDefaultConfig);
					aListener.setParameterValue("TESTXML", "1");
				}

				// For a Java listener no re-registration happens and the same object gets a fresh
				// wrapper. If re-registration above already built one through LoadOnStartup, that
				// cached wrapper is returned.
				getWrapperForListener(aListener.getCodice());
				vWrapper = aListener.getWrapper();
				if (vWrapper==null)
					return aListener.getErrorMessage();
				break;


			case ACTION_ENABLE:
				UIXmlUtilities.addMessage(20, "Enabled listener: " + aListener.getCodice(), aResultDoc);
				//se il wrapper non esiste viene attivato
				if (vWrapper == null)
				{
					// A wrapper that already exists is reused, so enabling a running listener does
					// not reconnect it.
					getWrapperForListener(aListener.getCodice());
					vWrapper = aListener.getWrapper();
					if (vWrapper==null)
						return aListener.getErrorMessage();
				}

				// Each enable also turns event sending and messages back on, undoing any earlier
				// DMS on this listener.
				aListener.setEnable(true);
				aListener.setEvtSent(true);
                aListener.setIsEnableMessage(true);
				break;

			case ACTION_DISABLE:
				UIXmlUtilities.addMessage(20, "Disabled listener: " + aListener.getCodice(), aResultDoc);
				// Only the flag changes; the wrapper and its connection stay up, unlike DESTROY.
				aListener.setEnable(false);
				break;

			case ACTION_DISABLE_MESSAGE:
				UIXmlUtilities.addMessage(20, "Disabled Message Listener: " + aListener.getCodice(), aResultDoc);
				aListener.setIsEnableMessage(false);
				break;

			case ACTION_ENABLE_MESSAGE:
				UIXmlUtilities.addMessage(20, "Enable Message Listener: " + aListener.getCodice(), aResultDoc);
				aListener.setIsEnableMessage(true);
				break;


		}

		return null;
	}




	/********************************************************************************************************************
	 * Funzione invocata per gestione dei Log
	 *
	 * @deprecated
	 * @param aFunInput
	 * @return
	 *******************************************************************************************************************/
	@Deprecated
	public static String getLogInfo(UIFunInputStructure aFunInput)
	{
		// Handles "LOG.XXX" requests: LET reads, CLR clears, DIS and ATT switch local logging, LFL
		// lists log files. Afterwards the Funzione attribute of Service is set to the request text
		// in whatever the handler returned, as long as it parses.
		String vResult = XML_EMPTY;

		String vListenerCode = aFunInput.getCodiceOggetto1();
		String vFunzioneMetodo = aFunInput.getMetodo();

		if (vFunzioneMetodo != null && vFunzioneMetodo.length() > 4)
		{
			String vMetodo = vFunzioneMetodo.substring(4);


			if ("LET".equals(vMetodo))
			{
				String vDataInizio = aFunInput.getParamValue("DIN");
				String vDataFine = aFunInput.getParamValue("DFI");
				String vReadAll = aFunInput.getParamValue("READALL");

				// READALL "1" reads every listener's log; otherwise a non-empty code is needed,
				// and without one the result stays XML_EMPTY.
				if ("1".equals(vReadAll))
					vResult = readLog(null, vDataInizio, vDataFine);
				else
				if (StringUtility.isNotEmpty(vListenerCode))
					vResult = readLog(vListenerCode, vDataInizio, vDataFine);

			}
			else
			if ("CLR".equals(vMetodo))
			{
				String vDataInizio = aFunInput.getParamValue("DIN");
				String vDataFine = aFunInput.getParamValue("DFI");
				vResult = clearLog(vListenerCode, vDataInizio, vDataFine);
			}
			else
			if ("DIS".equals(vMetodo))
			{
				vResult = disableLog(vListenerCode);
			}
			else
			if ("ATT".equals(vMetodo))
			{
				vResult = enableLog(vListenerCode);
			}
			else
			if ("LFL".equals(vMetodo))
			{

				if (StringUtility.isEmptyString(vListenerCode))
					vResult = listaFileLog();
				else
				{
					// An unknown code makes getListener return null, and listaFileLog then throws
					// NullPointerException on its first call.
					vResult = listaFileLog(getListener(vListenerCode));
				}

			}
		}


		if (vResult == null)
			vResult = XML_EMPTY;

		//Aggiorna il codice funzione
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResult);
		if (vDoc!=null)
		{
			// Only a Service element directly under the root is updated; a result without one is
			// returned unchanged.
			Element vService = (Element)vDoc.selectSingleNode("/*/Service");
			if (vService != null)
			{
				vService.addAttribute("Funzione", aFunInput.toString());
				try
				{
					vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
				}
				catch (IOException e)
				{
					// If writing fails, vResult keeps the handler's text without the updated
					// Funzione attribute.
					if (MainApplication.DEBUG)
						LogManager.error(e);
				}
			}
		}

		return vResult;
	}



	/**
	 * Returns one row per file whose name contains "LST_" + code + ".log". File.listFiles returns
	 * null when the folder is missing or not a directory; the resulting exception is caught, an
	 * empty list is returned, and the error is logged only in debug mode.
	 */
	@Deprecated
	private static Vector<UIGridRow> listaFileLog(File aFolderToSearch, String aListenerCode, String aListenerDesc)
	{
		Vector<UIGridRow> vRet = new Vector<UIGridRow>();
		try
		{
			File[] vFilesArr = aFolderToSearch.listFiles(getListenerLogFileNameFilter(aListenerCode));

			for (int vI = 0; vI < vFilesArr.length; vI++)
			{
				// Each listed file is checked for existence once more before a row is added for
				// it.
				if (FileUtility.fileExists(vFilesArr[vI]))
				{
					vRet.add(new UIGridRow("","","", new String[]{aListenerCode,
							                                      aListenerDesc,
																  vFilesArr[vI].getCanonicalPath()}));

				}
			}
		} catch (Exception exc)
		{
			if (MainApplication.DEBUG)
				LogManager.error(exc);
		}

		return vRet;
	}

	@Deprecated
	private static String listaFileLog(UIAbstractExternalListener aListener)
	{
		String vListenerCode = aListener.getCodice();
		String vListenerDesc = aListener.getDescrizione();
		// The log folder is the parent of the listener's log file; a null log file or parent
		// throws here, outside any catch.
		File vDir = aListener.getLogFile().getParentFile();

		//definisco la struttura colonne della tabella
		UIGridColumn [] vColumns = {new UIGridColumn("C00",LangManager.getMessage("VAL.0003"),"",15,"","V3CLI","",""),
				new UIGridColumn("C01",LangManager.getMessage("VAL.0031"),"",50,"","","","") ,
				new UIGridColumn("C02",LangManager.getMessage("LAB.0165"),"",150,"","J1PATHFILE","","") };


		//traduce i campi in righe e colonne per usare l'oggetto xml Tabella
		Vector<UIGridRow> vR = new Vector<UIGridRow>() ;
		vR = listaFileLog(vDir,  vListenerCode, vListenerDesc);


		//recupera la tabella risultante
		UIGridRow[] vArrayRow = vR.toArray(new UIGridRow[vR.size()]);
		UIGridXmlObject vXmlTable = new UIGridXmlObject(vColumns, vArrayRow);
		return vXmlTable.getXml( "FileList", "", "Elenco Log file", "");
	}


	@Deprecated
	private static String listaFileLog()
	{
		//definisco la struttura colonne della tabella
		UIGridColumn [] vColumns = {new UIGridColumn("C00",LangManager.getMessage("VAL.0003"),"",15,"","V3CLI","",""),
				new UIGridColumn("C01",LangManager.getMessage("VAL.0031"),"",50,"","","","") ,
				new UIGridColumn("C02",LangManager.getMessage("LAB.0165"),"",150,"","J1PATHFILE","","") };


		//traduce i campi in righe e colonne per usare l'oggetto xml Tabella
        Vector<UIGridRow> vR = new Vector<UIGridRow>() ;
		// Rows of all listeners are joined in table order. Each listener searches its own log
		// folder, filtered by its own code.
		Enumeration<UIAbstractExternalListener> e = iListenerList.elements();
		while (e.hasMoreElements())
		{
			UIAbstractExternalListener vListener = e.nextElement();
			Vector<UIGridRow> vSubVect = listaFileLog(vListener.getLogFile().getParentFile(),
					                                   vListener.getCodice(),
					                                   vListener.getDescrizione());
			vR.addAll(vSubVect);
		}



		//recupera la tabella risultante
		UIGridRow[] vArrayRow = vR.toArray(new UIGridRow[vR.size()]);
		UIGridXmlObject vXmlTable = new UIGridXmlObject(vColumns, vArrayRow);
		return vXmlTable.getXml( "FileList", "", "Elenco Log file", "");
	}




	/******************************************************
	 * Riattiva i log su file
	 *
	 * @param aListenerCode
	 * @return
	 ******************************************************/
	private static String enableLog(String aListenerCode)
	{
		// An empty code turns local logging on for every listener, and an unknown code throws
		// NullPointerException. The result is always XML_EMPTY, with no message.
		String vResult = XML_EMPTY;
		if (StringUtility.isEmpty(aListenerCode))
		{
			Enumeration<UIAbstractExternalListener> e = iListenerList.elements();
			while (e.hasMoreElements())
			{
				UIAbstractExternalListener vTmpListener = e.nextElement();
				vTmpListener.setLocalLogActive(true);
			}
		} else
		{
			UIAbstractExternalListener vTmpListener = iListenerList.get(aListenerCode);
			vTmpListener.setLocalLogActive(true);
		}

		return vResult;
	}


	/******************************************************
	 * Disabilita i loig su file
	 *
	 * @param aListenerCode
	 * @return
	 ******************************************************/
	private static String disableLog(String aListenerCode)
	{
		// Same selection as enableLog, switching local logging off; an unknown code throws
		// NullPointerException and the result is always XML_EMPTY.
		String vResult = XML_EMPTY;
		if (StringUtility.isEmpty(aListenerCode))
		{
			Enumeration<UIAbstractExternalListener> e = iListenerList.elements();
			while (e.hasMoreElements())
			{
				UIAbstractExternalListener vTmpListener = e.nextElement();
				vTmpListener.setLocalLogActive(false);
			}
		} else
		{
			UIAbstractExternalListener vTmpListener = iListenerList.get(aListenerCode);
			vTmpListener.setLocalLogActive(false);
		}
		return vResult;
	}


	/******************************************************
	 * Cancella i log
	 *
	 * @param aListenerCode
	 * @param aDataInizio
	 * @param aDataFine
	 * @return
	 ******************************************************/
	@Deprecated
	private static String clearLog(String aListenerCode, String aDataInizio, String aDataFine)
	{
		// The date range is accepted but not passed on; each selected listener's own clearLog
		// decides what it removes. An unknown code throws NullPointerException.
		String vResult = XML_EMPTY;

		if (StringUtility.isEmpty(aListenerCode))
		{
			Enumeration<UIAbstractExternalListener> e = iListenerList.elements();
			while (e.hasMoreElements())
			{
				UIAbstractExternalListener vTmpListener = e.nextElement();
				vTmpListener.clearLog();
			}
		} else
		{
			UIAbstractExternalListener vTmpListener = iListenerList.get(aListenerCode);
			vTmpListener.clearLog();
		}

		return vResult;
	}


	/******************************************************
	 * Legge i log
	 *
	 * @param aListenerCode
	 * @param aDataInizio
	 * @param aDataFine
	 * @return
	 ******************************************************/
	@Deprecated
	private static String readLog(String aListenerCode, String aDataInizio, String aDataFine)
	{
		String vResult = XML_LOG_START;

		if (StringUtility.isEmpty(aListenerCode))
		{
			Enumeration<UIAbstractExternalListener> e = iListenerList.elements();
			while (e.hasMoreElements())
			{
				UIAbstractExternalListener vTmpListener = e.nextElement();
				String vLog = null;
				if (vLog != null)
					vResult += vLog;
			}
		} else
		{
			try
			{
				UIAbstractExternalListener listener = iListenerList.get(aListenerCode);
			} catch (Exception e)	{}
		}

		vResult += XML_LOG_END;

		return vResult;
	}




	/************************************************
	 * Esegue la funzione richiesta sui listener
	 ************************************************/
	public static String exec(MainGuiFrame aMainFrame, UIFunInputStructure aFunInput)
	{
		// The frame is stored before dispatch so that changeListenerDefinition has an owner for
		// its dialog.
		iMainFrame = aMainFrame;


		String vFunzione = aFunInput.getMetodo();
		// The first three characters are compared ignoring case, but the handlers match suffixes
		// exactly. For example "set.KIL" reaches setListenerStatus, but "SET.kil" returns
		// XML_EMPTY.
		if (vFunzione!= null && vFunzione.length()>3)
			vFunzione = vFunzione.substring(0,3);

		if ( vFunzione != null)
		{
			if ("LIS".equalsIgnoreCase(vFunzione))
				return getListInfo(aFunInput);
			else
			if ("LOG".equalsIgnoreCase(vFunzione))
				return getLogInfo(aFunInput);
			else
			if ("SET".equalsIgnoreCase(vFunzione))
				return setListenerStatus(aFunInput);
			else
			if ("DBG".equalsIgnoreCase(vFunzione))
				return setListenerDebugMode(aFunInput);
			else
			if ("TIM".equalsIgnoreCase(vFunzione))
				return getLastTimeStamp(aFunInput.getListener());
			else
			if ("LAT".equalsIgnoreCase(vFunzione))
				return mngLaterEvent(aFunInput);
			else
			if ("CHG".equalsIgnoreCase(vFunzione))
				return changeListenerDefinition(aFunInput);
		}

		// A null method or an unknown prefix gives the empty response.
		return XML_EMPTY;
	}







	/******************************************************
	 * Gestisce l'inserimento di un nuovo Listner o la
	 * modifica di quello selezionato
	 *
	 * @param aFunInput
	 * @return
	 ******************************************************/
	private static String changeListenerDefinition(UIFunInputStructure aFunInput)
	{
		String vFunzioneMetodo = aFunInput.getMetodo();
		String vResult = XML_EMPTY;
		String vMetodo="ALL";
		String vListenerCode = aFunInput.getCodiceOggetto1();
		UIAbstractExternalListener vListener = getListener(vListenerCode);
		String[] vSecList = null;




		if (vFunzioneMetodo!= null && vFunzioneMetodo.length()>4)
	 	{
	 		vMetodo = vFunzioneMetodo.substring(4);
	 	}


		// Only section C.LST of the definition form is offered in the dialog.
		vSecList = new String[]{ "C.LST" };


		//prepara la stinga di inizializzazione
		String vCurrCfg=  null;
		Document vXmlResp = null;

		if (vListener != null)
		{
			// Each attribute value is passed through encodeString, so a quote or angle bracket in
			// a description or parameter cannot break the fragment.
			vCurrCfg= "Cod=\""+UIXmlUtilities.encodeString(vListener.getCodice())+"\" "+
						  "Txt=\""+UIXmlUtilities.encodeString(vListener.getDescrizione())+"\" "+
						  "Add=\""+UIXmlUtilities.encodeString(vListener.getAddress())+"\" "+
						  "Protocol=\""+UIXmlUtilities.encodeString(vListener.getProtocol())+"\" "+
						  "Wiz=\""+UIXmlUtilities.encodeString(vListener.getWizardScriptParam()!=null?vListener.getWizardScriptParam():"")+"\" "+
						  "Param=\""+UIXmlUtilities.encodeString(vListener.getParametersString())+"\" "+
						  "LoadOnStartup=\""+UIXmlUtilities.encodeString(vListener.isInitializeOnStartup()?"1":"")+"\" "+
						  "MaxDelay=\""+UIXmlUtilities.encodeString(""+vListener.getMaxDelay())+"\" "+
						  "TestMode=\""+UIXmlUtilities.encodeString(vListener.isTestMode()?"1":"")+"\" "+
						  "SendEvt=\""+UIXmlUtilities.encodeString(vListener.isEvtSent()?"1":"")+"\" "+
						  "EvtManage=\""+UIXmlUtilities.encodeString(vListener.getEvtManageString(1))+"\" "+
						  "TypeLog=\""+UIXmlUtilities.encodeString(""+vListener.getLogSettings().getLogTypeWizardCode())+"\" "+
						  "MaxLog=\""+UIXmlUtilities.encodeString(""+vListener.getLogSettings().getMaxLogSize())+"\" "+
						  "NumDayLog=\""+UIXmlUtilities.encodeString(""+vListener.getLogSettings().getNumDayLogs())+"\"";

			// The dialog is pre-filled only when editing an existing listener; for a new listener
			// the response document stays null and the form opens empty.
			vXmlResp = UIXmlUtilities.buildDocumentFromXmlString(UIG30Utility.buildResponseSEC_VAR_VAL(vCurrCfg));
		}


		//apre la finestra per definizione
		Document vDocG30 = UIG30Utility.getXmlFormFilteredBySectionArray("RE","L-","EDT_CLO", vSecList, null);
		UIG30Dialog vG30 = new UIG30Dialog(iMainFrame, vDocG30, vXmlResp, 0, 8, null, iMainFrame, "EDT_CLO");
		// getResult gives the edited configuration, or null, in which case XML_EMPTY is returned
		// and nothing changes.
		String vCfg = vG30.getResult();

		if (vCfg != null)
		{
			if (MainApplication.DEBUG)
			{
				LogManager.logSYSOUT("ExternalListenerManage: Configurazione corrente ="+vCurrCfg);
				LogManager.logSYSOUT("ExternalListenerManage: NUOVA Configurazione    ="+vCfg);
			}

			Document vResultDoc = UIXmlUtilities.buildDocumentFromXmlString(XML_EMPTY);
			vXmlResp = UIXmlUtilities.buildDocumentFromXmlString(vCfg);

			if (vXmlResp == null)
				return vResult;

			// The edited definition must sit as Setup under SecList under the root; without it
			// XML_EMPTY is returned and the existing listener is left as it was.
			Element vSetup = (Element)vXmlResp.selectSingleNode("/*/SecList/Setup");

			if (vSetup == null)
				return vResult;


			//distruggo l'eventuale wrapper esistente
			if (vListener != null)
			{
				// The old wrapper is destroyed and the listener removed before the edited
				// definition is added, so a refused definition leaves no listener under the old
				// code.
				UIAbstractExternalListenerWrapper vWrapper = vListener.getWrapper();
				if (vWrapper != null)
				{
					vWrapper.destroy();
					vWrapper = null;
					vListener.setWrapper(null);
				}
				iListenerList.remove(vListener.getCodice());
				vListener = null;



				// createCopy("Listener") renames the Setup element to Listener, the form
				// addListener(Element) reads, and the copy becomes the new default configuration.
				addListener(vSetup.createCopy("Listener"));
				// The lookup uses the code from the edited definition. If the new definition was
				// rejected, this returns null and an error message is added instead.
				vListener = getListener(vSetup.attributeValue("Cod"));
				if (vListener != null)
					UIXmlUtilities.addMessage(20, "Changed listener defintion: " + vListener.getCodice() + " ", vResultDoc);
				else
					UIXmlUtilities.addMessage(30, "Undefined Listener", vResultDoc);

			}
			else
			{
				addListener(vSetup.createCopy("Listener"));
				// The new listener is looked up by the request code, not by the Cod of the edited
				// definition. If they differ, or registration was refused, vListener is null and
				// the next line throws NullPointerException.
				vListener = getListener(vListenerCode);
				UIXmlUtilities.addMessage(20, "Create new listener: " + vListener.getCodice() + " ", vResultDoc);
			}



			try
			{
				vResult = UIXmlUtilities.writeToStringFromDocument(vResultDoc);
			}
			catch (IOException e){LogManager.error(e);vResult = XML_EMPTY;}
		}

		return vResult;
	}






	/**************************************************
	 * Invia all'invoker la richiesta di lista eventi
	 * ritardati/attesi/prenotati
	 *
	 * @param aFunInput
	 * @return xml contenente la lista eventi
	 *
	 **************************************************/
	private static String mngLaterEvent(UIFunInputStructure aFunInput)
	{
		// Handles "LAT.XXX" requests on pending events through EvtManager. LST lists them, EXE
		// runs one, REM removes one by EVTID, DEL clears all or one listener's, SAV saves, and MNG
		// opens a fixed function. CEX and ADD return XML_EMPTY, and an unknown suffix lists events
		// as LST does.
		String vFunzioneMetodo = aFunInput.getMetodo();
		String vResult = XML_EMPTY;


		if (vFunzioneMetodo!= null && vFunzioneMetodo.length()>4)
		{
			String vMetodo = vFunzioneMetodo.substring(4);

			if ("LST".equals(vMetodo))
			{
				vResult = EvtManager.getAllPendingEvent(aFunInput);
			}
			else
			if ("EXE".equals(vMetodo))
			{
				vResult = execPendingEvent(aFunInput);
			}
			else
			if ("CEX".equals(vMetodo))
			{
				String vEvtId = aFunInput.getParamValue("EVTID");
				// The pending event is looked up but nothing is done with it, so the answer stays
				// XML_EMPTY.
				EvtManager.getPendingEvent(vEvtId);
			}
			else
			if ("ADD".equals(vMetodo))
			{
			}
			else
			if ("REM".equals(vMetodo))
			{
				String vEvtId = aFunInput.getParamValue("EVTID");
				if (StringUtility.isNotEmpty(vEvtId))
					EvtManager.removePendingEvent(vEvtId);
			}
			else
			if ("DEL".equals(vMetodo))
			{
				String vDelAll = aFunInput.getParamValue("DELALL");
				// DELALL "1" clears every pending event; otherwise only those of the listener in
				// getCodiceOggetto1 are cleared.
				if ("1".equals(vDelAll))
					EvtManager.clearPendingEvent();
				else
				{
					String vListenerCode = aFunInput.getCodiceOggetto1();
					EvtManager.clearPendingEvent(vListenerCode);
				}

			}
			else if ("SAV".equals(vMetodo)){
				// vResult is still XML_EMPTY here, so the save report is built on the empty
				// response.
				Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResult);

				try {
					EvtManager.saveEvt();
				}catch (Exception exc){
					// A failed save is reported as a level-99 message whose single Esc option is
					// bound to *ANNULLA. A successful save returns XML_EMPTY with no message.
					Element vMessaggio = vDoc.getRootElement().addElement("Messaggi").addElement("Messaggio");
					vMessaggio.addAttribute("Testo", exc.getLocalizedMessage()).addAttribute("Livello", "99");
					Element vOpzioni = vMessaggio.addElement("Opzioni");
					vOpzioni.addElement("Opzione").addAttribute("Nome", "Esc").addAttribute("Funzione", "*ANNULLA");
				}

				try {
					vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
				}catch (Exception exc){
					vResult=XML_EMPTY;
				}
			}else if ("MNG".equals(vMetodo)) {
				String vFun = "F(EXD;*SCO;) 2(MB;SCP_SCH;EVTLAT)";
				// The fixed function text is handed to the focused frame as is, and the answer
				// stays XML_EMPTY.
				MainGuiFrame.getFocusedGuiFrame().guiActionRequested(vFun);
			}

			else
			{
				vResult = EvtManager.getAllPendingEvent(aFunInput);
			}
		}

		return vResult;
	}


	/**********************************************
	 * Esegue l'evento in attesa di esecuzione
	 *
	 * @param aFunInput
	 * @return
	 **********************************************/
	private static String execPendingEvent(UIFunInputStructure aFunInput)
	{

		// Needs an EVTID, a pending event that names a listener, and that listener registered; any
		// missing piece returns XML_EMPTY without running anything.
		String vResult = XML_EMPTY;

		if (aFunInput == null)
			return vResult;

		String vEvtId = aFunInput.getParamValue("EVTID");
		if (StringUtility.isEmpty(vEvtId))
			return vResult;


		EvtEvent vEvt = EvtManager.getPendingEvent(vEvtId);
		if (vEvt == null || vEvt.getListener() == null)
			return vResult;

		UIAbstractExternalListener vListener = iListenerList.get(vEvt.getListener());
		if (vListener == null)
			return vResult;


		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(XML_EMPTY);
		// The level-30 report is built before the event runs, so it reflects the request, not the
		// outcome of the execution.
		vDoc.getRootElement().addElement("Messaggi").addElement("Messaggio").addAttribute("Livello", "30").addAttribute("Testo", "eseguita funzione:" + vEvt.getFunInputStructure());

		try
		{
			vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
		} catch (IOException e)
		{
			LogManager.error(e);
		}

		/// Esegue l'evento

		UIFunInputStructure vFunInput = vEvt.getFunInputStructure();
		// MNG=Exec is set on the very structure held by the event before the listener's focused
		// frame runs it.
		vFunInput.setParamValue("MNG", "Exec");
		LogManager.logSYSOUT("eseguita funzione:" + vEvt.getFunInputStructure());
		vListener.getFocusedFrame().guiActionRequested(vEvt, false);

		return vResult;

	}




	/*********************************************************************
	 * Restituisce il filtro dei file di log di uno specifico listener
	 *
	 * @param aListenerCode
	 * @return
	 *********************************************************************/
	public static FilenameFilter getListenerLogFileNameFilter(String aListenerCode)
	{
		// The code is copied to a final local so the anonymous filter can capture it; a null code
		// becomes the pattern "LST_null.log" through string concatenation.
		final String vListenerCode = aListenerCode;
		return new FilenameFilter()
		{
			// The pattern may sit anywhere in the name, so for code A both "LST_A.log.1" and
			// "old_LST_A.log" are accepted.
			public boolean accept(File aFolder, String aFileName)
			{
				// Restituisce il log relativo ad uno specifico listener
				return aFileName.indexOf("LST_" + vListenerCode + ".log") > -1;
			}
		};
	}

	private void notifyEventToListener (UIFunInputStructure aFun){
		String vLstCode = aFun.getCodiceOggetto1();
		UIAbstractExternalListener vListener = iListenerList.get(vLstCode);

	}


}
