package Telbetix.smeui.uicommon.uiexternalservices;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainApplicationInfo;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.externallistener.UIAbstractExternalListener;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 *  Interfaccia astratta gestione di un server di servizi esterni a Loocup
 */
public abstract class UIAbstractExternalServer {

	/**
	 * Resolved once, when the class loads; the LOG directory under the Loocup APPDATA path is
	 * created at that moment.
	 */
	protected static String LOG_FOLDER = FileUtility.getFileWithMkDirs(FileUtility.getLoocupAPPDATAPath() + File.separator + "LOG").getAbsolutePath();

	public static final String	HTTP_PROTOCOL = "HTTP";
	public static final String	HTTPS_PROTOCOL = "HTTPS";
	public static final String	JAVA_PROTOCOL = "JAVA";
	public static final  String	SOCKET_PROTOCOL = "SOCKET";
	public static final  String	AS400_PROTOCOL = "AS400";
	public static final  String	SOAP_PROTOCOL = "SOAP";
	
	private String iCodice = null;
	private String iDescrizione = null;
	private String iAddress = null;
	private String iProtocol = null;
	private Hashtable iParameters = new Hashtable();
	private boolean iInitializeOnStartup = false;
	private boolean iServerEnabled = true;
	private String iErrorMessage;
	
	private boolean            iInitialized = false;
	private UIAbstractExternalServerWrapper iWrapper=null;
	private long				iLastEvent = System.currentTimeMillis();
	private String				iParametersString = "";
//	log file
	protected File iLogFile = null;
	protected String  iLogFileName = null;

	/**
	 * Costruttore con passaggio dei parametri
	 * @param aCode
	 * @param aDesc
	 * @param aAddress
	 * @param aLoadOnStartup
	 * @param aParameters
	 */ 
	public UIAbstractExternalServer(
			String aCode, 
			String aDesc, 
			String aAddress,
			String aLoadOnStartup,
			String aParameters) {
		// Code and description are set before the parameters because the parameter error messages
		// quote them.
		super();
		setCodice(aCode);
		setDescrizione(aDesc);
		setAddress(aAddress);
		setParameters(aParameters);
		// Only the exact string "1" turns on initialization at startup; null or any other value
		// leaves it false.
		if (aLoadOnStartup != null && aLoadOnStartup.equals("1")) setInitializeOnStartup(true);
		// validate() and getServerSpecificParametersList() run from this constructor, before any
		// subclass field initializers have run.
		validate();
	}
	
	public String getCodice() {
		return iCodice;
	}
	
	public void setCodice(String aCodice) {
		iCodice = aCodice;
	}


	public String getDescrizione() {
		return iDescrizione;
	}

	public void setDescrizione(String aDescrizione) {
		iDescrizione = aDescrizione;
	}

	public String getAddress() {
		return iAddress;
	}

	public void setAddress(String aAddress) {
		iAddress = aAddress;
	}

	/**
	 * Imposta i parametri di connessione a partire da una stringa "codice=valore;codice=valore"
	 * @param aParameters
	 */
	public void setParameters(String aParameters) {
		// Starts from the subclass list, so known parameters keep their description and mandatory
		// flag and only receive a value.
		iParameters = getServerSpecificParametersList();
		iParametersString = aParameters;
		if (StringUtility.isNotEmptyString(aParameters)) {
			String vCodiceParametro = null;
			String vValoreParametro = null;
			String[] vItems = StringUtility.words(aParameters, ";");
			if (vItems != null) {
				String vParts[] = null;
				for (int i = 0; i < vItems.length; i++) {
					vParts = StringUtility.words(vItems[i], "=");
					// An item that does not split into exactly one key and one value disables the
					// server and returns at once. Items already applied stay applied, and the
					// mandatory check below is skipped.
					if (vParts.length != 2) {
						iErrorMessage = "UIAbstractExternalServer: la definizione del server " + iCodice + " (" + iDescrizione
						+ ") contiene parametri sintatticamente errati. Il connettore è disabilitato.";
						iServerEnabled = false;
						return;
					}
					vCodiceParametro = vParts[0];
					vValoreParametro = vParts[1];
					if (iParameters.get(vCodiceParametro) != null) {
						((UIServerParameter)iParameters.get(vCodiceParametro)).setValue(vValoreParametro);
					}
					else {
						// Keys the subclass does not declare are kept as non-mandatory, with an
						// empty description.
						iParameters.put(vCodiceParametro, new UIServerParameter(vCodiceParametro, "", false, vValoreParametro));
					}
				}
			}
		}
		//controllo se ci sono parametri mantadory non valorizzati ed in tal caso mando un errore
		UIServerParameter vParam = null;
		Enumeration vKeys = iParameters.keys();
		while(vKeys.hasMoreElements()){
			vParam = (UIServerParameter)iParameters.get(vKeys.nextElement());
			// Stops at the first mandatory parameter without a value. Hashtable order is
			// unspecified, so which one gets reported is not fixed.
			if (vParam.isMandatory() && StringUtility.isEmptyString(vParam.getValue())) {
				iErrorMessage = "UIAbstractExternalServer: nella definizione del server " + getCodice() + " (" + getDescrizione() 
				+ ") non è stato definito il parametro obbligatorio " + vParam.getCode() + " (" + vParam.getDescrizione() +
				"). Il connettore è disabilitato.";
				// Neither this method nor setErrorMessage ever sets the flag back to true.
				iServerEnabled = false;
				return;
			}
		}
	}

	/**
	 * Ritorna il valore di un parametro di connessione. Il parametro richiesto è
	 * individuato dalla chiave
	 * @param aParamKey
	 * @return
	 */
	public String getParameterValue(String aParamKey) {
		String vResult = null;
		UIServerParameter vParam = (UIServerParameter)iParameters.get(aParamKey);
		if (vParam != null) {
			vResult = vParam.getValue();
		}
		return vResult;
	}

	public Hashtable getParametersList() {
		return iParameters;
	}
	
	/**
	 * Ritorna true se il server è abilitato all'uso true è di default per tutti i tipi
	 * di server java se rilevo posso disabilitare il server
	 * @return
	 */
	public boolean isServerEnabled() {
		return iServerEnabled;
	}
	
	/**
	 * Posso impostare un flag con l'abilitazione o meno del server
	 * @param aEnabled
	 */
	public void setServerEnabled(boolean aEnabled) {
		iServerEnabled = aEnabled;
	}
	
	/**
	 * setto il messaggio di errore di validazione
	 * @param aErrorMessage
	 */
	public void setErrorMessage(String aErrorMessage) {
		// Only builds and stores the text; iServerEnabled is left unchanged.
		iErrorMessage = "UIAbstractExternalServer: errore nella validazione del server " + getCodice() + " (" + getDescrizione() + "): " + aErrorMessage + ". Il connettore è disabilitato";
	}
	
	public String getErrorMessage() {
		return iErrorMessage;
	}
	
	public abstract String getProtocol();
	
	/**
	 * Ritorna la lista dei parametri di connessione specifici del tipo di
	 * server che lo implementa
	 * @return Hashtable
	 */
	public abstract Hashtable getServerSpecificParametersList();
	
	/**
	 * Valida i parametri di connessione
	 * @return boolean vero se la validazione è andata a buon fine; altrimenti falso
	 */
	 public abstract boolean validate(); 

	/**
	 * @return Returns the iInitialized.
	 */
	public boolean isInitialized() {
		return iInitialized;
	}

	/**
	 * @param aInitialized The iInitialized to set.
	 */
	public void setInitialized(boolean aInitialized) {
		if (aInitialized) LogManager.logSYSOUT("UIAbstractExternalServer: server " + getCodice() + " (" + getDescrizione() + ") inizializzato");
		iInitialized = aInitialized;
	}
	

	public UIAbstractExternalServerWrapper getWrapper() {
		return iWrapper;
	}

	public void setWrapper(UIAbstractExternalServerWrapper aWrapper) {
		iWrapper = aWrapper;
	}
	/**
	 * indica se occorre inizializzare il server all'avvio di Loocup (default false)
	 * @return
	 */
	public boolean isInitializeOnStartup() {
		return iInitializeOnStartup;
	}
	
	public void setInitializeOnStartup(boolean aInitializeOnStartup) {
		iInitializeOnStartup = aInitializeOnStartup;
	}
	
	public void setLastEventTime(long aTime) {
		iLastEvent = aTime;
	}
	public long getLastEventTime() {
		return iLastEvent;
	}
	public Date getLastEventTimeAsDate() {
		return new Date(iLastEvent);
	}
	public String getParametersString() {
		return iParametersString;
	}
	
	
	public static String getTraceLine(String aTraceType, String aStatus, String aLevel,  String aDati, String aSeparator) {
		Date vDate = GregorianCalendar.getInstance().getTime();
		SimpleDateFormat vDateFormat = new SimpleDateFormat("yyyy.MM.dd");
		SimpleDateFormat vHourFormat = new SimpleDateFormat("HH.mm.ss");
		String vDay = TelbetixFormatUtility.dateToCode(vDate, "D8", "*YYMD");
		String vHour = TelbetixFormatUtility.dateToHourCode(vDate, "I1", "2");
		// se il testo della traccia contiene un separatore di campo lo metto fra apici e se ci sono apici li duplico
		if (aDati.indexOf("\"") > -1) {
			aDati = aDati.replaceAll("\"","\"\"");
		}
		if (aDati.indexOf(";") > -1) {
			// Wrapping depends on ';' whatever aSeparator is. Example: a"b;c becomes "a""b;c".
			aDati = "\"" + aDati + "\"";
		}
		// The field order must match the header written in initLogFile: ORIGINE, STATO, LIVELLO,
		// GIORNO, ISTANTE, DATI, IDSESSIONE, VERSIONE.
		return aTraceType + aSeparator +
		aStatus + aSeparator +
		aLevel + aSeparator +
		vDay + aSeparator +
		vHour + aSeparator +
		aDati  + aSeparator +
		MainGuiFrame.getServerSessionID() + aSeparator +
		MainApplicationInfo.getJavaModuleVersion();
	}
	public File getLogFile() {
		if (iLogFile == null) {
			// The name is built only while no file is cached, for example
			// <session>_<user>_SRV_<code>.log.
			iLogFileName= MainGuiFrame.getServerSessionID()+ "_" + MainGuiFrame.getUser() + "_SRV_"+getCodice() + ".log";
			try {
				File vLogDir = FileUtility.getFile(LOG_FOLDER);
				if (FileUtility.fileExists(vLogDir) && !vLogDir.isDirectory()) 	iLogFile = null;
				else {
					if (!FileUtility.fileExists(vLogDir)) {
						FileUtility.forceMkdir(vLogDir);
						if (FileUtility.fileExists(vLogDir) && vLogDir.isDirectory()) {
							iLogFile=FileUtility.getFile(vLogDir + File.separator+iLogFileName);
						}
					}
				}
			} catch (Exception exc) { iLogFile = null; }
		}
		// Whatever the directory checks decided, a null here falls back to the same name under
		// LOG_FOLDER.
		if (iLogFile==null) iLogFile = FileUtility.getFile(LOG_FOLDER + File.separator+iLogFileName);
		return iLogFile;
	}
	public void initLogFile() {
		// The header is written only for a new file. PrintWriter(File) truncates, so an existing
		// trace is never reopened here.
		if (!getLogFile().exists()) {
			//	crea file di trace solo se ancora non esiste
			PrintWriter vTraceFile = null;
			try {
				vTraceFile = new PrintWriter(getLogFile());
				String vHeader = "ORIGINE" +  UIAbstractExternalListener.TRACE_LINE_SEPARATOR +
				"STATO" +  UIAbstractExternalListener.TRACE_LINE_SEPARATOR +
				"LIVELLO" +  UIAbstractExternalListener.TRACE_LINE_SEPARATOR +
				"GIORNO" +  UIAbstractExternalListener.TRACE_LINE_SEPARATOR +
				"ISTANTE" +  UIAbstractExternalListener.TRACE_LINE_SEPARATOR +
				"DATI"  +  UIAbstractExternalListener.TRACE_LINE_SEPARATOR +
				"IDSESSIONE"  +  UIAbstractExternalListener.TRACE_LINE_SEPARATOR +
				"VERSIONE";
				vTraceFile.println(vHeader);
				vTraceFile.flush();
			} catch (IOException exc) {
				LogManager.error(exc);
			} finally {
				if (vTraceFile != null) vTraceFile.close();
			}

		}
	}
}
