package Telbetix.smeui.uimainmodule.externallistener;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.uiexternalservices.UIAbstractExternalServer;
import Telbetix.smeui.uicommon.uiexternalservices.UIServerParameter;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.EvtEvent;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.uilogger.LogSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.dom4j.Element;

/**
 * Listener esterno: un programma o servizio (Java, socket, AS400) che segnala eventi a Looc.Up. Ogni
 * evento arriva come funzione F(EVT;servizio;evento) LISTENER(codice) ed e' gestito secondo la
 * lista di gestione eventi del listener (ignorato, differito o eseguito). Il listener tiene un log
 * di traccia (file CSV separato da TRACE_LINE_SEPARATOR) nella cartella LOG.
 */
public abstract class UIAbstractExternalListener {

	public static final String TRACE_LINE_SEPARATOR = ";";

	/**
	 * Computed once when the class loads; later changes to the application data path are not
	 * picked up.
	 */
	private static final String LOG_FOLDER = FileUtility.getLoocupAPPDATAPath() + File.separator + "LOG";

	private String iCodice;
	private String iDescrizione;
	private String iAddress;
	private boolean iInitializeOnStartup = false;
	private Long iMaxDelay;
	private String iWizardScriptParam;
	private String iParametersString = "";
	private Hashtable<String, UIServerParameter> iParameters = new Hashtable<String, UIServerParameter>();
	private boolean iTestMode = false;
	private boolean iDebugMode = false;
	private UIEvtManageList iEvtManageList;
	private LogSettings iLogSettings;
	private boolean iLocalLogActive;

	private boolean iInitialized = false;
	private boolean iListenerEnabled = false;
	private boolean iEnable = true;
	private boolean iEvtSent = false;
	private boolean iIsEnableMessage = true;
	private String iErrorMessage = null;
	/**
	 * Starts at construction time, so a listener with a max delay counts as alive until that delay
	 * passes without events.
	 */
	private long iLastEventTime = System.currentTimeMillis();
	private Element iDefaultConfiguration = null;
	private UIAbstractExternalListenerWrapper iWrapper = null;
	private ArrayList<UIGeneratedEvt> iGeneratedEvtList = new ArrayList<UIGeneratedEvt>();

	/**
	 * @param aCod            codice del listener
	 * @param aTxt            descrizione
	 * @param aAddress        indirizzo (classe, host:porta, coda, secondo il protocollo)
	 * @param aLoadOnStartup  "1" per avviarlo all'avvio
	 * @param aMaxDelay       secondi senza eventi dopo cui il listener non e' piu' attivo (null = nessun limite)
	 * @param aParamWizard    parametri del wizard di configurazione
	 * @param aParam          parametri "codice=valore;codice=valore"
	 * @param aMode           "1" in modalita' di test
	 * @param aEvtManage      gestione degli eventi
	 * @param aLogSettings    impostazioni del log
	 */
	public UIAbstractExternalListener(String aCod, String aTxt, String aAddress, String aLoadOnStartup, Long aMaxDelay, String aParamWizard,
			String aParam, String aMode, UIEvtManageList aEvtManage, LogSettings aLogSettings) {
		iCodice = aCod;
		iDescrizione = aTxt;
		iAddress = aAddress;
		// Only the exact string "1" turns these on; "01", " 1" or null give false.
		iInitializeOnStartup = "1".equals(aLoadOnStartup);
		iMaxDelay = aMaxDelay;
		iWizardScriptParam = aParamWizard;
		iTestMode = "1".equals(aMode);
		// A null list becomes an empty one, so every event then resolves to IGNORE_LOC.
		iEvtManageList = aEvtManage != null ? aEvtManage : new UIEvtManageList();
		iLogSettings = aLogSettings;
		// The local log is on only when settings are given and their log type is above 0.
		iLocalLogActive = aLogSettings != null && aLogSettings.getLogType() > 0;
		// Runs last and replaces the parameter map created at the field.
		setParameters(aParam);
	}

	/** Protocollo del listener (JAVA, SOCKET, AS400) */
	public abstract String getProtocol();

	// ------------------------------------------------------------------ parametri

	/**
	 * Parametri da una stringa "codice=valore;codice=valore"; le voci malformate sono ignorate.
	 */
	public void setParameters(String aParameters) {
		// The raw string is kept as given, with null becoming "", even when items below are
		// dropped.
		iParametersString = aParameters == null ? "" : aParameters;
		iParameters = new Hashtable<String, UIServerParameter>();
		if (StringUtility.isEmptyString(aParameters)) {
			return;
		}
		String[] vItems = aParameters.split(";");
		for (int i = 0; i < vItems.length; i++) {
			int vEq = vItems[i].indexOf('=');
			// Items without '=' or starting with it are skipped, and a repeated code keeps its
			// last value. Example: "Wait=10;=x;Host;Wait=3" stores only Wait=3.
			if (vEq > 0) {
				String vCode = vItems[i].substring(0, vEq).trim();
				// The code is trimmed but the value is not; readers such as getWait trim it
				// themselves.
				iParameters.put(vCode, new UIServerParameter(vCode, "", false, vItems[i].substring(vEq + 1)));
			}
		}
	}

	public String getParameterValue(String aCode) {
		UIServerParameter vParam = aCode == null ? null : iParameters.get(aCode);
		return vParam == null ? null : vParam.getValue();
	}

	/**
	 * Imposta il valore del parametro e aggiorna la stringa dei parametri.
	 */
	public void setParameterValue(String aCode, String aValue) {
		UIServerParameter vParam = iParameters.get(aCode);
		if (vParam == null) {
			iParameters.put(aCode, new UIServerParameter(aCode, "", false, aValue));
		} else {
			vParam.setValue(aValue);
		}
		// Rebuilt from the map, so the order follows the Hashtable and can differ from the string
		// given to setParameters. Null values are written as empty.
		StringBuilder vSb = new StringBuilder();
		for (UIServerParameter vPar : iParameters.values()) {
			if (vSb.length() > 0) {
				vSb.append(";");
			}
			vSb.append(vPar.getCode()).append("=").append(vPar.getValue() == null ? "" : vPar.getValue());
		}
		iParametersString = vSb.toString();
	}

	public Hashtable<String, UIServerParameter> getParametersList() {
		return iParameters;
	}

	public String getParametersString() {
		return iParametersString;
	}

	// ------------------------------------------------------------------ dati

	public String getCodice() {
		return iCodice;
	}

	public String getDescrizione() {
		return iDescrizione;
	}

	public String getAddress() {
		return iAddress;
	}

	public boolean isInitializeOnStartup() {
		return iInitializeOnStartup;
	}

	public long getMaxDelay() {
		// A null delay maps to 0, which isAlive treats as no limit.
		return iMaxDelay == null ? 0L : iMaxDelay.longValue();
	}

	public String getWizardScriptParam() {
		return iWizardScriptParam;
	}

	public Element getDefaultConfiguration() {
		return iDefaultConfiguration;
	}

	public void setDefaultConfiguration(Element aConfiguration) {
		iDefaultConfiguration = aConfiguration;
	}

	public String getErrorMessage() {
		return iErrorMessage;
	}

	public void setErrorMessage(String aErrorMessage) {
		iErrorMessage = aErrorMessage;
	}

	public UIAbstractExternalListenerWrapper getWrapper() {
		return iWrapper;
	}

	public void setWrapper(UIAbstractExternalListenerWrapper aWrapper) {
		iWrapper = aWrapper;
	}

	/** Frame a cui mandare gli eventi: quello con il focus, altrimenti il principale */
	public MainGuiFrame getFocusedFrame() {
		MainGuiFrame vFrame = MainGuiFrame.getFocusedGuiFrame();
		// Chosen on every call, so events go to whichever frame has the focus at delivery time.
		return vFrame != null ? vFrame : MainGuiFrame.getFramePrincipale();
	}

	// ------------------------------------------------------------------ stato

	public boolean isTestMode() {
		return iTestMode;
	}

	public void setTestMode(boolean aTestMode) {
		iTestMode = aTestMode;
	}

	public boolean isDebugMode() {
		return iDebugMode;
	}

	public void setDebugMode(boolean aDebugMode) {
		iDebugMode = aDebugMode;
	}

	public boolean isInitialized() {
		return iInitialized;
	}

	public void setInitialized(boolean aInitialized) {
		iInitialized = aInitialized;
	}

	public void setListenerEnabled(boolean aEnabled) {
		iListenerEnabled = aEnabled;
	}

	/** Abilitazione da parte dell'utente */
	public void setEnable(boolean aEnable) {
		iEnable = aEnable;
	}

	/** Vero se collegato e abilitato */
	public boolean isEnabled() {
		// Both the connection state and the user switch must be on.
		return iListenerEnabled && iEnable;
	}

	public boolean isEvtSent() {
		return iEvtSent;
	}

	public void setEvtSent(boolean aEvtSent) {
		iEvtSent = aEvtSent;
	}

	public boolean isEnableMessage() {
		return iIsEnableMessage;
	}

	public void setIsEnableMessage(boolean aEnableMessage) {
		iIsEnableMessage = aEnableMessage;
	}

	public void setLastEventTime(long aTime) {
		iLastEventTime = aTime;
	}

	public Date getLastEventTimeAsDate() {
		return new Date(iLastEventTime);
	}

	/**
	 * Attivo se inizializzato, abilitato e, con un ritardo massimo, con un evento (anche un ping)
	 * arrivato entro quel numero di secondi.
	 */
	public boolean isAlive() {
		if (!iInitialized || !isEnabled()) {
			return false;
		}
		// The delay is in seconds. Example: with a max delay of 30 and the last event 31000 ms
		// ago, this gives false. A delay of 0 or less never expires.
		return getMaxDelay() <= 0 || System.currentTimeMillis() - iLastEventTime <= getMaxDelay() * 1000L;
	}

	// ------------------------------------------------------------------ eventi

	public UIEvtManage[] getEvtManageArray() {
		return iEvtManageList.toArray();
	}

	/**
	 * La gestione eventi come testo: formato 1 = configurazione (vedi UIEvtManageList.parse),
	 * altrimenti descrittivo.
	 */
	public String getEvtManageString(int aFormat) {
		return aFormat == 1 ? iEvtManageList.toConfigString() : iEvtManageList.toDisplayString();
	}

	/**
	 * Tipo di gestione dell'evento: quello dell'evento, altrimenti quello di ALL, altrimenti 0
	 * (ignora).
	 */
	public int getEvtManageType(String aEvtCode) {
		// The lookup ignores case because UIEvtManageList stores its keys upper-cased.
		UIEvtManage vManage = aEvtCode == null ? null : iEvtManageList.getEvtManage(aEvtCode);
		if (vManage == null) {
			vManage = iEvtManageList.getEvtManage(EvtEvent.CODE_EVT_ALL);
		}
		// With neither the code nor ALL configured, the event is ignored locally.
		return vManage == null ? UIEvtManage.IGNORE_LOC : vManage.getEvtManageType();
	}

	/**
	 * Registra un tipo di evento generato dal listener (una volta per codice).
	 */
	public synchronized void addGeneratedEvt(String aCodice, String aDescrizione) {
		// Codes are matched exactly and case-sensitively; the first description registered for a
		// code is the one kept.
		for (UIGeneratedEvt vEvt : iGeneratedEvtList) {
			if (vEvt.getCodice().equals(aCodice)) {
				return;
			}
		}
		iGeneratedEvtList.add(new UIGeneratedEvt(aCodice, aDescrizione));
	}

	public synchronized UIGeneratedEvt[] getGeneratedEvtArray() {
		return iGeneratedEvtList.toArray(new UIGeneratedEvt[iGeneratedEvtList.size()]);
	}

	/**
	 * Consegna al frame un evento ricevuto come testo di funzione: se la funzione non indica il
	 * listener o il servizio si usano questo listener e il servizio di default degli eventi.
	 * Restituisce false se il testo non e' una funzione.
	 */
	public boolean deliverEvent(String aFunction) {
		// The text is trimmed before both validation and decoding, so surrounding blanks are
		// accepted.
		if (aFunction == null || !UIFunctionDecoder.isValidSyntaxFormat(aFunction.trim())) {
			log("EVT", "KO", "50", "Funzione non valida: " + aFunction);
			return false;
		}
		UIFunInputStructure vFun = new UIFunctionDecoder(aFunction.trim()).getFunInput();
		// Only missing parts are filled in; a listener or service named in the function is kept.
		if (StringUtility.isEmptyString(vFun.getListener())) {
			vFun.setListener(iCodice);
		}
		if (StringUtility.isEmptyString(vFun.getFunzione())) {
			vFun.setFunzione(EvtEvent.DEFAULT_SERVICE);
		}
		GenericGuiEvent vEvt = new FunctionToGuiEventDecoder(this).getGuiEvent(vFun);
		// With no decodable event, this returns false without logging and without refreshing the
		// last event time.
		if (vEvt == null) {
			return false;
		}
		// Any delivered event, a ping included, keeps isAlive true for another max delay.
		setLastEventTime(System.currentTimeMillis());
		log("EVT", "OK", "10", vFun.toString());
		MainGuiFrame vFrame = getFocusedFrame();
		// With no frame at all, the event is dropped but the call still returns true.
		if (vFrame != null) {
			vFrame.guiActionRequested(vEvt, false);
		}
		return true;
	}

	// ------------------------------------------------------------------ log

	public LogSettings getLogSettings() {
		return iLogSettings;
	}

	public boolean isLogActive() {
		return iLocalLogActive;
	}

	public void setLocalLogActive(boolean aActive) {
		iLocalLogActive = aActive;
	}

	/** File di log: LOG/<sessione>_<utente>_LST_<codice>.log */
	public File getLogFile() {
		// Example: session S1, user U1 and code L1 give LOG/S1_U1_LST_L1.log under the application
		// data path.
		return FileUtility.getFile(LOG_FOLDER + File.separator + MainGuiFrame.getServerSessionID() + "_" + MainGuiFrame.getUser() + "_LST_"
				+ iCodice + ".log");
	}

	/**
	 * Aggiunge una riga di traccia al log, se attivo.
	 */
	public void log(String aTraceType, String aStatus, String aLevel, String aDati) {
		if (!iLocalLogActive) {
			return;
		}
		File vFile = getLogFile();
		// Checked before opening, so the header row is written only when this call creates the
		// file.
		boolean vNew = !vFile.exists();
		vFile.getParentFile().mkdirs();
		// Opened in append mode and closed after every line; write errors are logged, not
		// rethrown.
		try (PrintWriter vOut = new PrintWriter(new FileWriter(vFile, true))) {
			if (vNew) {
				vOut.println("ORIGINE" + TRACE_LINE_SEPARATOR + "STATO" + TRACE_LINE_SEPARATOR + "LIVELLO" + TRACE_LINE_SEPARATOR + "GIORNO"
						+ TRACE_LINE_SEPARATOR + "ISTANTE" + TRACE_LINE_SEPARATOR + "DATI" + TRACE_LINE_SEPARATOR + "IDSESSIONE"
						+ TRACE_LINE_SEPARATOR + "VERSIONE");
			}
			vOut.println(UIAbstractExternalServer.getTraceLine(aTraceType, aStatus, aLevel, aDati == null ? "" : aDati, TRACE_LINE_SEPARATOR));
		} catch (IOException exc) {
			LogManager.error(exc);
		}
	}

	/** Cancella il file di log */
	public void clearLog() {
		File vFile = getLogFile();
		// A missing file is not an error; a failed delete is only reported on the console.
		if (vFile.exists() && !vFile.delete()) {
			LogManager.logSYSOUT("Log del listener " + iCodice + " non cancellato");
		}
	}
}
