/*
 * Keeps a static registry of log4j loggers, one per log code, and routes the program's log calls
 * through it. The init overloads turn a code, session, user and level into a lower-case file name
 * and a folder. initLogger then attaches a rolling or plain file appender and stores a Log4JInfo
 * under the normalized code in iLog4JList, and getLogger creates entries on first use. Every
 * public log, info, warn, error and fatal call ends in one private log method, which adds session
 * columns, cuts long text and flattens line breaks. It writes the line to the global ALL log
 * through logGlobal, then to the code's own logger, and copies FATAL and ERR lines to the ERR log;
 * until initGlobalLog sets isInitialized, lines go to System.out or System.err instead. The rest
 * is housekeeping on the same folders: deleting old files, zipping rolled files and date ranges,
 * copying global lines to a database, startup timing lines and per-session connection info files.
 */
package Telbetix.smec_s.utility;

import Telbetix.smec_s.utility.log.LogAllFileInfo;
import Telbetix.smec_s.utility.log.LogAppContextListener;
import Telbetix.smec_s.utility.log.LogLogManager;
import Telbetix.smec_s.utility.log.LogSessionManager;
import Telbetix.smec_s.utility.log.LogStatManager;
import Telbetix.smec_s.utility.log.LogUtility;
import Telbetix.smec_s.utility.memory.LogMemoryTask;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainApplicationInfo;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.database.export.ProviderLogDatabaseManager;
import Telbetix.smeui.uiutilities.database.export.SessionFileDatabaseManager;
import Telbetix.smeui.uiutilities.file.UIFileServicesManager;
import Telbetix.smeui.uiutilities.log.UILogService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Every member is static, so the fields below form one process-wide logging state shared by all
 * callers.
 */
public class LogManager {
	public static final String ALL_LOGGER = "*ALL";
	/**
	 * Each constant pairs a code, which is the registry key and part of the file name, with a
	 * table name that defaults to the code. Only ALL has a different table name, LOG, which
	 * writeLogOnDB uses in its INSERT. BAS and ALL share the code ALL, so both names resolve to
	 * the same registry entry and the same global log.
	 */
	public static enum LOGGER {
		BAS("ALL"), 
		G53("CG53"), 
		G30("CG30"), 
		PING("PING"), 
		CHRONO("CHRONO"), 
		BATCH("BATCH"), 
		DBM("CDBM"), 
		IMD("CIMD"), 
		FLU("CFLU"), 
		DOC("CDOC"), 
		FRM("CFRM"), 
		EVT("CEVT"), 
		STARTUP("STARTUP"), 
		QUE("QUE"), 
		INFO("INFO"), 
		REP("CREP"), 
		SET("CSET"), 
		WFD("CWFD"), 
		ALL("ALL","LOG"), 
		ERR("ERR"), 
		SERVICEPROVIDER("SPR"), 
		PERF("PRF"), 
		PERF_DET("PRFDT"), 
		FIELD("FIELD"), 
		UIIOT("UIIOT"), 
		IOTSPI("IOTSPI"), 
		A38("A38"), 
		WSCSPI("WSCSPI"), 
		WSPSPI("WSPSPI"), 
		A39("A39"), 
		SERVER("SERVER"), 
		OCR("OCR"), 
		SESSION("SES"), 
		UPDATER("SPR_UPD"), 
		DBLOG("DBLOG"), 
		/**
		 * These codes equal their names, so normalizeLogCode maps them to themselves. RXMLT,
		 * TMNGFUN and TXMLSRVLT also get TFUN_PATTERN in initLogger.
		 */
		PROVIDERPATH("PROVIDERPATH", "PROVIDERPATH"), RXMLT("RXMLT"), STAT_RXMLT("STAT_RXMLT"), STAT_HR_RXMLT("STAT_HR_RXMLT"), TMNGFUN("TMNGFUN"), STAT_TMNGFUN("STAT_TMNGFUN"), STAT_HR_TMNGFUN("STAT_HR_TMNGFUN"), TXMLSRVLT("TXMLSRVLT"), STAT_TXMLSRVLT(
				"STAT_TXMLSRVLT"), STAT_HR_TXMLSRVLT("STAT_HR_TXMLSRVLT"), TSRVLTRES("TSRVLTRES"), MEM("MEM"), RULE("RULE"), RULEGLOB("RULEGLOB"), AUTHSRVLT("AUTHSRVLT"), XLSEXP("XLSEXP"),

		;
		/**
		 * Package-visible, so the rest of this class reads code directly as aLogCode.code. Both
		 * fields are set once, by the constructors.
		 */
		String code=null;
		String tableName = null ;
		LOGGER(String code) {
			this.code=code;
			this.tableName = code ;
		}
		LOGGER(String code, String aTableName) {
			this.code=code;
			this.tableName = aTableName;
		}
		public String getCode() {
			return code;
		}
		public String getTableName() {
			return tableName;
		}
	}

	/**
	 * The numeric level equals the ordinal, which lets LEVELS[n] turn an int constant back into a
	 * LEVEL and lets the code compare levels by ordinal. A lower ordinal means more output: ALL(0)
	 * is the most verbose and OFF(6) silences. In this order ERR(5) sits above FATAL(4).
	 */
	public static enum LEVEL {
		ALL(0,"ALL"), DEBUG(1,"DEBUG"), INFO(2,"INFO"), WARN(3,"WARN"), FATAL(4,"FATAL"), ERR(5,"ERR"), OFF(6,"OFF");
		int level;
		String levelStr;

		LEVEL(int aLevel, String aLevelStr) {
			level=aLevel;
			levelStr=aLevelStr;
		}
	}

	/**
	 * Lista dei livelli di log, indicizzata per valore numerico del livello
	 */
	public static final LEVEL[] LEVELS=LEVEL.values();
	/**
	 * Costante relativa al livello di log <b>ALL</b>, serve nelle chiamate per identificare il livello specifico del log emesso	 
	 */
	public static final int T_ALL=0;
	/**
	 * Costante relativa al livello di log <b>DEBUG</b>, serve nelle chiamate per identificare il livello specifico del log emesso
	 */
	public static final int T_DBG=1;
	/**
	 * Costante relativa al livello di log <b>INFO</b>, serve nelle chiamate per identificare il livello specifico del log emesso
	 */
	public static final int T_INFO=2;
	/**
	 * Costante relativa al livello di log <b>WARN</b>, serve nelle chiamate per identificare il livello specifico del log emesso 
	 */
	public static final int T_WARN=3;
	/**
	 * Costante relativa al livello di log <b>FATAL</b>, serve nelle chiamate per identificare il livello specifico del log emesso
	 */
	public static final int T_FATAL=4;
	/**
	 * Costante relativa al livello di log <b>ERR</b>, serve nelle chiamate per identificare il livello specifico del log emesso
	 */
	public static final int T_ERR=5;
	/**
	 * Costante relativa al livello di log <b>OFF</b>, serve nelle chiamate per identificare il livello specifico del log emesso
	 */
	public static final int T_OFF=6;

 /**
  * Carattere tabulazione che viene usato tra le varie colonne nelle righe di log
  */
  public static final char FIELD_SEP='\t';
  /**
   * Carattere tabulazione in formato {@link String} che viene usato tra le varie colonne nelle righe di log
   */
  public static final String FIELD_SEP_STR="\t";
  /**
   * Roll Common, costante in formato {@link String} che viene fatta precedere alle righe di log di tipo <b>ERRORE</b>
   */
  public static final String RGCMN="RGCMN";

  	/**
  	 * Costante per loggare la dimensione dei messaggi di log
  	 */
    public static final String MSG_SIZE="_MSG_SIZE_";
	/**
	 * Numero di giorni di default nella pulizia dei file di log presenti in una determinata cartella
	 */
	public static int CLEAN_PERIOD=7;
	/**
	 * Numero di file di roll
	 */
	public static int ROLLING=20;
	/**
	 * <b>ERR</b> è la configurazione di default (pattern) viene utilizzato per la scrittura delle righe di tipo <b>ERRORE</b>
	 */
	public static final String ERROR_PATTERN=RGCMN+FIELD_SEP_STR+"%d{ISO8601}"+FIELD_SEP_STR+"%p"+FIELD_SEP_STR+"%-18.20t"+FIELD_SEP_STR+"%m%n";
	/**
	 * Configurazione di default (pattern) viene utilizzato per la scrittura delle righe di log in generale
	 */
	static final String GLOBAL_PATTERN="%d{ISO8601}"+FIELD_SEP_STR+"%p"+FIELD_SEP_STR+"%-18.20t"+FIELD_SEP_STR+"%m%n";
	/**
	 * Configurazione di default (pattern) viene utilizzato per la scrittura delle righe di log per le funzioni oggetti
	 */
	static final String TFUN_PATTERN="%d{ISO8601}"+FIELD_SEP_STR+"%p"+FIELD_SEP_STR+"%-18.20t"+FIELD_SEP_STR+"%m%n";
	/**
	 * Costante contenente il nome default dell'appender log di sistema	 
	 */
	public static final String DEFAULT_APPENDER="FileAppender";
	private static final boolean DEBUGG=false;
	/**
	 * normalizeLogALLFiles writes no line separator after a line that ends with this marker, so
	 * the next line is joined to it in the .csv copy.
	 */
	private static final String EOF_MESSAGE ="\t\t__EOF_MESSAGE__";
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * These keys are written by saveConnectionInfo and parsed back by getLogSessionInfo, so both
	 * methods must change together.
	 */
	private static final String SESSION_ID="SESSIONID=";
	private static final String USER_NAME="USERNAME=";
	private static final String PATH="PATH=";
	private static final String CLOSED_SESSION_AT="Closed session at:";
	/**
	 * logStartup treats a function value equal to this as at least INFO, even when the step took
	 * 200 ms or less.
	 */
	public static final String WRITE_LOG_END_LOADING="END_LOADING";

	private static final String EMPTY_FIELD = "\t\t             \t         \t";

	/**
	 * Cutoff read by the filter from getOlderFilesFilter. deleteLogFiles sets it just before
	 * building that filter. It stays null until that method runs, and the filter always sees the
	 * value computed last.
	 */
	protected static FileTime FILETIME_LIMIT = null;

	/**
	 * log() accepts a caller's maximum only between 0 and this default. Any other value, including
	 * the -1 passed by most wrappers, falls back to MSG_MAX_LENGTH, which logGlobal also uses as
	 * its own cut.
	 */
	public static final int MSG_MAX_LENGTH_DEFAULT = 300000;
	public static int MSG_MAX_LENGTH=MSG_MAX_LENGTH_DEFAULT;
	/**
	 * When true, text longer than the limit is first saved whole by logLongMsg, and logGlobal then
	 * puts that file's path before the cut text.
	 */
	public static boolean LOG_MSGLONG_TO_FILE=false;
	/**
	 * Set by initAndLogStartup when startup logging is requested. logStartup writes its detailed
	 * pipe-separated lines only while it is true.
	 */
	private static boolean DBG_STARTUP=false;

	/**
	 * Registry of every logger, keyed by the normalized code from normalizeLogCode. Hashtable
	 * synchronizes each get, put and remove, but a sequence such as get-then-init is not atomic. A
	 * value may be a placeholder with a null log4j logger when creation failed.
	 */
	private static Hashtable<String,Log4JInfo> iLog4JList=new Hashtable<String, Log4JInfo>();
	/**
	 * Se attivo, i logger creati vengono impostati al livello di log ALL
	 */
	private static boolean isDebugMode=false;
	/**
	 * Computed once by getLogPathGlobal from the base path, so a later setLogBasePath does not
	 * move the global folder.
	 */
	private static String LOG_PATH_GLOBAL=null;
	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
	 */
	private static long ONE_DAY_MILLIS=86400000;
	
	/**
	 * Base file name shared by the global ALL log and the ERR log. It is set by
	 * setGlobalLogFileName and is null until then.
	 */
	private static String iBaseNameGlobalLog = null ;

	/**
	 * While false, log() prints to System.out or System.err instead of any file. initGlobalLog
	 * sets it true once the global logger exists.
	 */
	private static boolean isInitialized=false;

	/**
	 * Returns the Hashtable's live key view, so it changes as loggers are added or removed. It
	 * holds normalized codes, not enum names.
	 */
	public static Set<String> getLogsCode() {
		return iLog4JList.keySet();
	}

	/**
	 * getLogPathGlobal caches its folder on first use, so the base path must be set before any
	 * global logging.
	 */
	public static void setLogBasePath(String aLogBasePath) {
		LogUtility.setLogBasePath(aLogBasePath);
	}

	/**
	 * Private overload used by clearLog to recreate a logger at its previous level. Like the
	 * others, it goes through the ten-argument init with the base path, CLEAN_PERIOD and the
	 * default appender.
	 */
	private static void init(LOGGER aLogCode, String aSessionID, String aUser, LEVEL aLogLevel) {
		init(aLogCode.getCode(),LogUtility.getLogBasePath(),aSessionID,aUser,CLEAN_PERIOD,aLogLevel.level,null,DEFAULT_APPENDER,null,null);
	}

	public static void init(String aLogCode,String aSessionID,String aUser, int aLogLevel) {
		init(aLogCode,LogUtility.getLogBasePath(),aSessionID,aUser,CLEAN_PERIOD,aLogLevel,null,DEFAULT_APPENDER,null,null);
	}

	public static void init(LOGGER aLogCode,String aSessionID,String aUser) {
		init(aLogCode.getCode(),LogUtility.getLogBasePath(),aSessionID,aUser,CLEAN_PERIOD,T_INFO,null,DEFAULT_APPENDER,null,null);
	}

	/**
	 * Uses DEFAULT_LOG_LEVEL's ordinal, which equals its numeric level, so the int passed on stays
	 * in the 0–6 range.
	 */
	public static void init(String aLogCode,String aSessionID,String aUser) {
		int vLevel = getDefaultLogLevel().ordinal();
		init(aLogCode,LogUtility.getLogBasePath(),aSessionID,aUser,CLEAN_PERIOD,vLevel,null,DEFAULT_APPENDER,null,null);
	}
	public static void init(String aLogCode,String aLogFolder,String aSessionID,String aUser, int aNumDaysLog, int aLogLevel) {
		init(aLogCode,aLogFolder,aSessionID,aUser,aNumDaysLog,aLogLevel,null,DEFAULT_APPENDER,null,null);
	}

	public static void init(String aLogCode,String aLogFolder,String aSessionID,String aUser, int aNumDaysLog, int aLogLevel, String aPattern, String aAppenderClassName,String aRollingAppenderSize) {
		init(aLogCode,aLogFolder,aSessionID,aUser,aNumDaysLog,aLogLevel,aPattern,aAppenderClassName,aRollingAppenderSize,null);
	}
	/**
	 * Master switch. When false, init returns at once and every log path skips writing.
	 * closeLogger clears it when LogUtility redirects the standard streams.
	 */
	public static boolean canLog = true;

	/**
	 * Builds the file name and folder for one logger, hands creation to initLogger, then records
	 * session and user on the result. File-name precedence: an explicit aFileName first; then the
	 * code plus a random suffix when both session and user are null; otherwise the default session
	 * ID, optional session, optional user, and LO plus the code.
	 */
	public static void init(String aLogCode,String aLogFolder,String aSessionID,String aUser, int aNumDaysLog, int aLogLevel, String aPattern, String aAppenderClassName,String aRollingAppenderSize, String aFileName) {
		// isInitState stays true while this runs so other code can test isInitState(). It is reset
		// on the normal end and on the canLog exit.
		isInitState=true;
		if(!canLog) {
			isInitState=false;
			return;
		}

		try{
			// Only initGlobalLog and reinitGlobalLog pass GLOBAL_LOG_KEY as user. A lazy
			// getLogger(LOGGER.ALL) therefore returns here without creating anything, so getLogger
			// returns null for ALL until initGlobalLog runs.
			if (LOGGER.ALL.getCode().equals(aLogCode) && !GLOBAL_LOG_KEY.equalsIgnoreCase(aUser))// il logger globale si inizializza solo se l'utente coincide con GLOBAL_LOG_KEY
				return;

			final String	msg = "LogManager.init aLogCode="+(aLogCode==null?"NULL":aLogCode)+" aLogFolder="+(aLogFolder==null?"NULL":aLogFolder)+" aUser="+(aUser==null?"NULL":aUser)+" aLogLevel="+aLogLevel+" fileName="+(aFileName==null?"NULL":aFileName);
			LogLogManager.getInstance().logLogManager(msg);

			// A null or empty code falls back to STD.
			if (aLogCode==null || StringUtility.isEmpty(aLogCode))
				aLogCode="STD";

			String vFileID=null;

			vFileID = SessionManager.getInstance().getDefaultSessionID();

			// A non-empty session ID is joined with an underscore. An empty string is not
			// appended, but being non-null it still avoids the random-name branch below.
			if(StringUtility.isNotEmpty(aSessionID))
				vFileID+="_"+aSessionID;

			if(StringUtility.isEmpty(aUser))
				aUser=null;

			String vFileName=null;

			// Example: default session ID abc, session S1, user BOB and code CQUE give
			// abc_S1_BOB_LOCQUE, which becomes abc_s1_bob_locque.log below. With user null the
			// name is abc_S1_LOCQUE.
			if(StringUtility.isNotEmpty(aFileName))
				vFileName=aFileName;
			else if(aSessionID==null && aUser==null)
				vFileName=aLogCode+"_"+getRandomString();
			else
				vFileName=vFileID+(aUser!=null?"_"+aUser+"_":"_")+"LO"+aLogCode;

			// Lower-casing happens before the extension check, so a caller's .LOG is also
			// recognised. The ERR logger gets a .ERR extension and every other code gets .log;
			// validateStringAsPath runs on every branch.
			vFileName=(vFileName.toLowerCase());
			if (!vFileName.endsWith(".log") && !vFileName.endsWith("."+LOGGER.ERR.getCode()) ){
				if(LOGGER.ERR.getCode().equals(aLogCode) )
					vFileName=FileUtility.validateStringAsPath(vFileName)+"."+LOGGER.ERR.getCode();
				else
					vFileName=FileUtility.validateStringAsPath(vFileName)+".log";
			} else {
				vFileName=FileUtility.validateStringAsPath(vFileName);		
			}
			LogLogManager.getInstance().logLogManager("LogManager.init determinato nome File_di_log=" + vFileName);
			// senza cartella indicata si usa la cartella LOG sotto APPDATA
			String vLogFilePath=null;
			// Without a folder, the logger goes into a LOG subfolder of the application data path.
			if(aLogFolder!=null)
				vLogFilePath=aLogFolder;
			else
				vLogFilePath=FileUtility.getLoocupAPPDATAPath()+File.separator+"LOG"+File.separator;

			// An empty size falls back to iDefaultRollingSize, which is 100MB unless changed. With
			// that default, every logger gets a RollingFileAppender in initLogger.
			String vRollingAppenderSize = aRollingAppenderSize;
			if(StringUtility.isEmpty(vRollingAppenderSize))
				vRollingAppenderSize = iDefaultRollingSize;

			// The level goes through normalizeLogLevel before indexing LEVELS: for example, 20
			// becomes 2 (INFO) and 70 becomes OFF.
			Log4JInfo vLog = initLogger(aLogCode,vLogFilePath,vFileName,aPattern,aAppenderClassName,vRollingAppenderSize,LEVELS[normalizeLogLevel(aLogLevel)]);
			if (vLog!=null && vLog.isInitialized())
				LogLogManager.getInstance().logLogManager("LogManager.init_OK: LOGGER="+aLogCode+" log_file= "+vLog.getFilePath());
			else
				LogLogManager.getInstance().logLogManager("LogManager.init_ERROR: LOGGER="+aLogCode+" NON CREATO path log atteso= "+vLogFilePath);

			// Caches the global logger for logGlobal, so that method does not look it up on each
			// call.
			if(LOGGER.ALL.getCode().equals(aLogCode)) {
				iGlobalLog = vLog;
			}

			if(vLog!=null) {
				vLog.setSessionID(aSessionID);
				// The global logger keeps the user set by initLogger, so the key value never
				// becomes its user.
				if (!GLOBAL_LOG_KEY.equals(aUser))
					vLog.setUser(aUser);
			}
			// The MEM log gets its header line from UILogService right after creation.
			if(LOGGER.MEM.getCode().equals(aLogCode)) {
				vLog.getLogger().info(UILogService.getHeader(LOGGER.MEM));
			}

			isInitState=false;
		}catch (Exception e) {
			LogLogManager.getInstance().logLogManager("Eccezione nell'inizializzazione del logger",e);
			islogEnabled =false;		
		}
	}



	/**
	 * Single-thread executor for periodic cleanup, created at most once by startCleanLogThread.
	 */
	private static ScheduledExecutorService schedulerCleanOldLogTask=null;
	/**
	 * Viene avviato il thread di pulizia dei file di log 
	 * tenendo conto del parametro di pulizia giorni {@link #CLEAN_PERIOD}
	 */
	public static void startCleanLogThread(){

		// The null check keeps repeated calls from scheduling a second task. The first run comes 5
		// minutes after the call, then one every 240 minutes (4 hours).
		if(schedulerCleanOldLogTask==null){
			CleanLogTask cleanLogTask=new CleanLogTask();
			schedulerCleanOldLogTask = Executors.newSingleThreadScheduledExecutor();
			schedulerCleanOldLogTask.scheduleAtFixedRate(cleanLogTask, 5 , 240, TimeUnit.MINUTES );
		}
	}
	/**
	 * Se in <b>avvio</b> applicazione ho impostato un task di pulizia dei file di log, in chiusura interrompo lo scheduler
	 * in questo modo evito errori alla chiusura del client dovuti allo schedulazione di nuovi task
	 */
	public static void shutDownScheduler(){
		// shutdown() stops further runs but does not wait for a running task. Each executor is
		// touched only if it was started.
		if(schedulerCleanOldLogTask!=null)
			schedulerCleanOldLogTask.shutdown();
		if(schedulerMemoryTask !=null)
			schedulerMemoryTask.shutdown();
	}

	/**
	 * Drops the logger, detaches its appenders and deletes its file, then recreates it at the same
	 * level. For ALL and ERR it reuses the stored file name through reinitGlobalLog. For other
	 * codes, LOGGER.valueOf needs an enum constant name; any other value ends in a printed
	 * exception and leaves the logger removed.
	 */
	public static void clearLog(String aLogCode, String aSessionID, String aUser) {
		Log4JInfo vLogger = removeLogger(aLogCode);
		if(vLogger!=null){
			try{
				vLogger.iLogger.removeAllAppenders();
				File f = getFileNoChekPath(vLogger.getFilePath());
				if(f !=null && f.exists())
					f.delete();
			}catch(Exception exc){
				if(canLog)
					exc.printStackTrace();
			}
			if(!LOGGER.ALL.getCode().equals(aLogCode) && !LOGGER.ERR.getCode().equals(aLogCode)){
				try{init(LOGGER.valueOf(aLogCode),aSessionID,aUser,vLogger.getLogLevel());}catch(Exception exc){if(canLog)exc.printStackTrace();}
			}else
				reinitGlobalLog(vLogger);
		}
	}
	/**
	 * Setta il livello di log a runtime, se il codice logger richiesto è diverso da ALL, setta il livello di log anche su questo, tenendo conto che il livello di log di ALL
	 * deve essere sempre < (più basso) di tutti gli altri logger, in maniera da garantire la segnalazione dei log
	 * Es: per richiedere un log di una funzione oggetto approfondito, chiedo un LogLevel DEBUG per la specifica funzione -> poichè per implementazione il LogLevel di DEBUG di ALL deve essere <= (più basso) o uguale degli altri logger
	 * (sottoclassi di ALL), setto il livello di log di ALL a DEBUG. Viceversa al setting del LogLevel a INFO del logger specifico (la funzione oggetto), il livello di log di ALL non viene settato
	 * 
	 * @param aLogCode
	 * @param aLogLevel
	 */
	public static void changeLogLevel(String aLogCode,String aLogLevel){
		// getLogger may create the logger on first use. LEVEL.valueOf needs an exact constant name
		// such as DEBUG and throws IllegalArgumentException for others, e.g. DBG.
		Log4JInfo vLogger=getLogger(aLogCode);
		vLogger.setLogLevel(LEVEL.valueOf(aLogLevel));
		Log4JInfo vLoggerALL=getLogger(LOGGER.ALL);
		if(!LOGGER.ALL.getCode().equalsIgnoreCase(aLogCode)&&(LEVEL.valueOf(aLogLevel).ordinal() < vLoggerALL.getLogLevel().ordinal()))
			vLoggerALL.setLogLevel(LEVEL.valueOf(aLogLevel));
	}

	/**
	 * Removes and returns the entry under the normalized code, or null. Appenders stay attached,
	 * so callers such as clearLog and copyFile detach them.
	 */
	public static Log4JInfo removeLogger(String aLogCode){
		if(aLogCode==null)
			return null;
		return iLog4JList.remove(normalizeLogCode(aLogCode));
	}

	/**
	 * Appends the object's class name to the text, e.g. "saved Class= java.lang.String ".
	 */
	public static void log(String aLogCode, int aLogLevel,String aMsg, Object aObject){		
		if(aObject!=null){
			StringBuffer vMsg=new StringBuffer(aMsg);
			vMsg.append(" Class= ").append(aObject.getClass().getName()).append(" ");
			log(aLogCode, aLogLevel, vMsg.toString());
		}
		else
			log(aLogCode, aLogLevel, aMsg);
	}

	public static Log4JInfo getLogger(LOGGER aLogCode) {
		return getLogger(aLogCode.getCode(), true);
	}


	public static Log4JInfo getLogger(LOGGER aLogCode, boolean aInitLogger) {
		return getLogger(aLogCode.getCode(), aInitLogger);
	}
	
	public static Log4JInfo getLogger(String aLogCode) {
		return getLogger(aLogCode, true);
	}

	/**
	 * Looks up the normalized code. On a miss it either creates the logger (aInitLogger true) and
	 * returns whatever init registered, or returns a detached Log4JInfo with a null log4j logger
	 * that is not stored. It returns null for an empty code, or when creation registered nothing,
	 * as for ALL before initGlobalLog.
	 */
	private static Log4JInfo getLogger(String aLogCode, boolean aInitLogger) { 
		if(StringUtility.isEmpty(aLogCode))
			return null;
		String vLogCode=normalizeLogCode(aLogCode);
		if (vLogCode==null)
			return null;

		Log4JInfo vInfo=iLog4JList.get(vLogCode);
		if (vInfo!=null)
			return vInfo;

		if (aInitLogger){
			// The raw code is compared, so only exactly ERR reaches this branch. The ERR log goes
			// into the global folder with the global file name, so it differs from the global log
			// only by its .ERR extension.
			if(LOGGER.ERR.code.equals(aLogCode)){
				init(LOGGER.ERR.getCode(),getLogPathGlobal(),null,null,CLEAN_PERIOD,T_DBG,null,DEFAULT_APPENDER,null, getGlobalLogFileName());
			}else // nel caso di LOGGER.ALL l'init viene forzato tramite la GLOBAL_LOG_KEY, evitando la chiamata explicit
				init(aLogCode, as400SessionId, user);
			// Other codes are created with the current as400SessionId and user fields at the
			// default level. The result is whatever init registered under the normalized code.
			return iLog4JList.get(vLogCode);
		}else {		
			vInfo = new Log4JInfo(null);
			vInfo.setCode(vLogCode);
		}
		return vInfo;
	}

	/**
	 * Maps an enum constant name to its code, then tries the name with a C prefix, and otherwise
	 * returns the input unchanged. Examples: FRM gives CFRM, PERF gives PRF and BAS gives ALL. A
	 * value that is already a code, such as CFRM or PRF, matches neither lookup and comes back as
	 * it is.
	 */
	private static String normalizeLogCode(String aLogCode) {
		String vLogCode=null;
		try{
			vLogCode=LOGGER.valueOf(aLogCode).code;
			if (vLogCode!=null)
				return vLogCode;
		}catch(Exception exc){}

		try{
			vLogCode=LOGGER.valueOf("C"+aLogCode).code;
			if (vLogCode==null)
				return aLogCode;
			else
				return vLogCode;
		}catch(Exception exc){}
		return aLogCode;
	}

	/**
	 * Levels of 7 or more are read as tens: 20 becomes 2 (INFO), 50 becomes 5 (ERR), and anything
	 * still above 6 after the division, such as 70, becomes OFF.
	 */
	private static int normalizeLogLevel(int aLogLevel) {
		if(aLogLevel>=LEVELS.length) {
			int vLogLevel=aLogLevel/10;
			if (vLogLevel>=LEVELS.length)
				vLogLevel=T_OFF;
			return vLogLevel;
		} else
			return aLogLevel;
	}

	/**
	 * Returns the registered entry if one exists, even a placeholder, so a code whose first
	 * creation failed is not retried until it is removed. Otherwise it makes sure the folder
	 * exists, creates the log4j logger and appender, fills a Log4JInfo and stores it under the
	 * normalized code. It never returns null.
	 */
	private static Log4JInfo initLogger(String aLogCode, String aLogFilePath, String aLogFileName, String aPattern, String aAppenderClassName,String aRollingAppenderSize, LEVEL aLogLevel) {
		String vLogCode = normalizeLogCode(aLogCode);
		Log4JInfo vLogInfo = iLog4JList.get(vLogCode);

		if (vLogInfo==null && aLogFilePath!=null ) {
			boolean vIsInErrorState = false;
			try {
				File d = getFileNoChekPath(aLogFilePath);
				try {
					// A plain file with the folder's name is deleted first, so mkdirs below can
					// create the folder.
					if(d !=null && d.exists() && d.isFile()) {
						d.delete(); //se è un file lo elimino intanto
						LogLogManager.getInstance().logLogManager("initLogger eliminato file " + d.getAbsolutePath());
					}
				}catch (Exception exc) {
					vIsInErrorState = true;
					LogLogManager.getInstance().logLogManager("initLogger ", exc);
				}

				if(!FileUtility.fileExists(d)) {
					// crea la cartella se non esiste
					LogLogManager.getInstance().logLogManager("initLogger - Check esistenza cartella "+aLogFilePath);
					// If the folder cannot be created, no logger is built and the placeholder
					// below is registered.
					if(!d.mkdirs())
						vIsInErrorState = true;
				}

				if(!vIsInErrorState) {
					Logger vLog = null;	
					// The appender class name is only checked for null. The appender type is
					// chosen later, from the rolling size.
					if(aAppenderClassName!=null){
						vLog = Logger.getLogger(vLogCode);
						// Additivity stays on only when console redirection is NO, so only then do
						// parent loggers also receive these lines.
						vLog.setAdditivity(MainApplication.CONSOLE_REDIR==SessionManager.REDIR_TYPE.NO);
					}

					LogLogManager.getInstance().logLogManager("initLogger - Creato logger");

					if(vLog!=null){
						LOGGER logger=null;

						try{logger=LOGGER.valueOf(vLogCode);}catch(Exception exc){}
						// A default pattern is picked only when no pattern was passed and the
						// normalized code is itself a constant name: ERROR_PATTERN for ERR,
						// TFUN_PATTERN for the three function loggers, GLOBAL_PATTERN for the
						// rest. In every other case, including a caller-supplied pattern or a code
						// such as CFRM, the else branch sets GLOBAL_PATTERN.
						if (logger!=null && aPattern==null){
							switch (logger) {
							case ERR:
								aPattern=ERROR_PATTERN;
								break;
							case RXMLT:
							case TMNGFUN:
							case TXMLSRVLT:
								aPattern=TFUN_PATTERN;
								break;
							default:
								aPattern=GLOBAL_PATTERN;
							}
						} else
							aPattern=GLOBAL_PATTERN;

						// The file name is lower-cased again and resolved against the folder:
						// folder /logs and abc_s1_locque.log give /logs/abc_s1_locque.log.
						String p = Paths.get(aLogFilePath).resolve(aLogFileName.toLowerCase()).toString();

						if (aRollingAppenderSize != null) {
							//CREAZIONE ROLL APPENDER
							boolean test = false;
							if (!test) {
								// The file rolls when it reaches the size string, e.g. 100MB, and
								// keeps up to ROLLING backups named .log.1, .log.2 and so on.
								// startZipRolledLogMonitor watches for the .log.1 files. The
								// appender is named after the unnormalized code.
								RollingFileAppender vRolFileApp = new RollingFileAppender (new PatternLayout(aPattern), p);
								vRolFileApp.setMaxFileSize(aRollingAppenderSize);
								vRolFileApp.setMaxBackupIndex(ROLLING);
								vRolFileApp.setName(aLogCode);
								vLog.addAppender(vRolFileApp);
							}

						}else{
							//CREAZIONE NORMALE APPENDER
							FileAppender vFileApp = new FileAppender(new PatternLayout(aPattern), p);
							vFileApp.setName(aLogCode);
							vLog.addAppender(vFileApp);
						}
						LogLogManager.getInstance().logLogManager("initLogger - creato appender");
					}
					// A null vLog still yields a Log4JInfo, with a null logger. User and session
					// come from the static fields here, and init overwrites them right after.
					vLogInfo = new Log4JInfo(vLog);
					vLogInfo.setFolderPath(aLogFilePath);
					vLogInfo.setUser(user);	

					// While debug mode is on, every new logger gets level ALL whatever was
					// requested.
					if(LogManager.isDebugMode()){
						vLogInfo.setLogLevel(LEVEL.ALL);
					}else {
						vLogInfo.setLogLevel(aLogLevel);
					}
					vLogInfo.setSessionID(as400SessionId);
					vLogInfo.setCode(aLogCode);

					vLogInfo.setFileName(aLogFileName.toLowerCase());
					vLogInfo.setRollingAppenderMaxSize(aRollingAppenderSize);
					// Stored under the normalized code, so later lookups by enum name or by code
					// both find it.
					iLog4JList.put(vLogCode, vLogInfo);
				}
			} catch (Exception e) {
				if(canLog)
					e.printStackTrace();
			}
		}
		/*
		 * se il logger non è stato creato si registra un vLogInfo non inizializzato
		 */
		if(vLogInfo==null){
			// Registering a placeholder stops repeated creation attempts, and log() then sends
			// this code's lines to the standard streams.
			vLogInfo = new Log4JInfo(null);
			iLog4JList.put(vLogCode, vLogInfo);
		}
		LogLogManager.getInstance().logLogManager("initLogger - completata inizializzazione");
		return vLogInfo;
	}


	public static void setIntialized(boolean aInitialized){
		isInitialized=aInitialized;
	}

	/**
	 * Reads startup.properties from the STARTUP subfolder of a log folder under the user
	 * directory, then from that log folder itself. Startup logging turns on when DBG_STARTUP is
	 * already set or log_startup is true. The file stays in that folder only when
	 * log_startup_in_install_folder is true and the folder is writable; otherwise it goes under
	 * the log base path.
	 */
	public static void initAndLogStartup(){
		String vLogBasePath = SystemUtils.USER_DIR+File.separator+ "LOOCUP_LOG" +File.separator+LOGGER.STARTUP.getCode();

		File propsFile = new File(vLogBasePath+File.separator+"startup.properties");
		Properties p = null;
		try {
			p = PropsUtility.load(propsFile);	
		}catch (Exception exc) {
			p = null;
		}
		if(p==null) {
			String vPropBasePath = SystemUtils.USER_DIR+File.separator+ "LOOCUP_LOG";
			propsFile = new File(vPropBasePath+File.separator+"startup.properties");
			try {p = PropsUtility.load(propsFile);}catch (Exception exc) {p = null;}
		}
		if(DBG_STARTUP || Boolean.parseBoolean(p!=null?p.getProperty("log_startup"):null)){
			DBG_STARTUP = true;

			// The file name is the start time in milliseconds, e.g. 123456789, which init turns
			// into 123456789.log.
			String vFileName ="" + MainApplication.START_TIME.getTimeInMillis();

			if(!Boolean.parseBoolean(p!=null?p.getProperty("log_startup_in_install_folder"):null) || !FileUtility.isWritableDir(vLogBasePath)) {
					vLogBasePath = LogUtility.getLogBasePath() + File.separator + LOGGER.STARTUP.getCode() + File.separator;
			}

			final String vPattern = "LOGDTA|%t|%d{ddMMyyyy|HHmmss,SSS|}%m%n";

			// In debug mode startup lines are written at DEBUG, otherwise at INFO.
			final int vLevel = isDebugMode()?LogManager.T_DBG:LogManager.T_INFO;
		
			init(LOGGER.STARTUP.getCode(), vLogBasePath, null,null , CLEAN_PERIOD,vLevel,vPattern ,DEFAULT_APPENDER, null, vFileName);

		}
	}

	public static void logStartup(String aTipo, String aCodice, String aDescrizione,String aValore){
		logStartup(aTipo, aCodice, aDescrizione, aValore, "");	
	}

	public static void logStartup(String aTipo, String aCodice, String aDescrizione,String aValore, UIFunInputStructure aFunzione){
		logStartup(aTipo, aCodice, aDescrizione, aValore, aFunzione != null?aFunzione.toString():"");
	}

	/**
	 * Inserisce una riga di log di tipo Startup(log dedicato al tempo di avvio dell'applicazione), registrando l'informazione anche sulla {@link LoocupSession} corrente.<br>
	 * La riga contiene tipo, codice, descrizione, valore, tempo trascorso dall'avvio della sessione, tempo trascorso dalla riga precedente e funzione, separati da "|".
	 */
	public static void logStartup(String aTipo, String aCodice, String aDescrizione,String aValore, String aFunzione) {
		if(islogEnabled &&  canLog && DEFAULT_LOG_LEVEL != LEVEL.OFF) {
			// vNow is read once, so the session's last time and the stored delta agree.
			final long vNow = System.currentTimeMillis();

				LoocupSession ls = SessionManager.getInstance().getTransaction();
				// Without a current session there is no timing to compute, so a single WARN line
				// marked NULL_SESS is written.
				if (ls==null){
					String vFunzione= StringUtility.isEmpty(aFunzione)?"":(" FUN: "+aFunzione);
					logExt(LOGGER.STARTUP, LEVEL.WARN, "NULL_SESS", aCodice, aValore,"",aDescrizione+vFunzione);
					return;
				} else {
					// timeElapsed is the time since the previous startup call on this session.
					// Storing vNow as the last time makes the next delta start from here.
					long timeElapsed = vNow-ls.getLastTime();
					ls.setLastTime(vNow);
					ls.addStartupInfo(vNow,aTipo,aCodice,aDescrizione,aValore,aFunzione,timeElapsed) ;

					// In normal runs one INFO line through logExt is enough; the detailed lines
					// below need DBG_STARTUP.
					if(!DBG_STARTUP){
						String vFunzione= StringUtility.isEmpty(aFunzione)?"":(" FUN: "+aFunzione);
						logExt(LOGGER.STARTUP, LEVEL.INFO, "",aCodice, aValore,"",aDescrizione+vFunzione);
						return;
					}

					StringBuilder b=new StringBuilder(aTipo);
					String separator=null;
					LOGGER logger=null;

					// On the server the same data also goes to SERVICEPROVIDER, with "; "
					// separators and a "delta T:" label but without the time since session start.
					if(MainApplication.SERVER){
						separator="; ";
						logger = LOGGER.SERVICEPROVIDER;

						b.append(separator)
						.append(aCodice)
						.append(separator)
						.append(aDescrizione)
						.append(separator)
						.append(StringUtility.replace(StringUtility.replace(aValore, "\r", " "), "\n", " "))
						.append(separator)
						.append("delta T: ")
						.append(timeElapsed)
						.append(separator)
						.append(StringUtility.replace(StringUtility.replace(aFunzione, "\r", " "), "\n", " "));

						// Level by delta: up to 200 ms is DEBUG unless the call is END_LOADING,
						// above 500 ms is WARN, otherwise INFO. For example, 150 ms gives DEBUG,
						// 350 ms INFO, 800 ms WARN, and 150 ms with END_LOADING gives INFO.
						if(timeElapsed<=200 && !(WRITE_LOG_END_LOADING.equals(aFunzione)))
							log(logger,LEVEL.DEBUG,b.toString(),null,-1);
						else{
							if(timeElapsed>500){
								log(logger,LEVEL.WARN,b.toString(),null,-1);
							}else
								log(logger,LEVEL.INFO,b.toString(),null,-1);
						}
					}

					// The STARTUP line adds the time since the session started before the delta.
					// Carriage returns and line feeds in value and function become spaces, so each
					// call stays on one line.
					logger = LOGGER.STARTUP;
					separator="|";
					b=new StringBuilder(aTipo);
					b.append(separator)
					.append(aCodice)
					.append(separator)
					.append(aDescrizione)
					.append(separator)
					.append(StringUtility.replace(StringUtility.replace(aValore, "\r", " "), "\n", " "))
					.append(separator)
					.append(vNow-ls.getStartTime())
					.append(separator)
					.append(timeElapsed)
					.append(separator)
					.append(StringUtility.replace(StringUtility.replace(aFunzione, "\r", " "), "\n", " "));

				// Same thresholds as the server line. logGlobal still writes STARTUP lines to the
				// global log at debug level, whatever is chosen here.
				if(timeElapsed<=200 && !(WRITE_LOG_END_LOADING.equals(aFunzione)))
					log(logger,LEVEL.DEBUG,b.toString(),null,-1);
				else{
					if(timeElapsed>500){
						log(logger,LEVEL.WARN,b.toString(),null,-1);
					}else
						log(logger,LEVEL.INFO,b.toString(),null,-1);
				}

					return;
			}
		}
	}

	/**
	 * Routine di scrittura nel file di log relativo all'oggetto richiesto.
	 * Usato dalla maggior parte delle routine di log
	 *
	 * @param aLogCode
	 * @param aMsg
	 */
	public static void log(LOGGER aLogCode, String aMsg){
		// Log calls without a level write at DEBUG.
		log(aLogCode.getCode(),T_DBG,aMsg,null,-1);
	}
	public static void log(String aLogCode, String aText){
		log(aLogCode,T_DBG,aText,null,-1);
	}
	public static void log(String aLogCode, int aLogLevel,String aText){
		log(aLogCode, aLogLevel, aText, null,-1);  
	}
	public static void log(LOGGER aLogCode, int aLogLevel,String aText){
		log(aLogCode.getCode(), aLogLevel, aText, null,-1);
	}
	
	/**
	 * Routine di scrittura nel file di log relativo all'oggetto richiesto con codice oggetto log di INFORMATION.
	 *
	 * @param aLogCode
	 * @param aText
	 */
	public static void info(String aLogCode, String aText) {
		log(aLogCode, T_INFO, aText, null,-1);
	}
	
	/**
	 * Routine di scrittura nel file di log relativo all'oggetto richiesto con codice oggetto log di DEBUG.
	 *
	 * @param aLogCode
	 * @param aText
	 */
	public static void debug(String aLogCode, String aText){
		log(aLogCode,T_DBG,aText,null,-1);
	}
	
	/**
	 * Routine di scrittura nel file di log relativo all'oggetto richiesto con codice oggetto log di WARNING.
	 *
	 * @param aLogCode
	 * @param aText
	 */
	public static void warn(String aLogCode, String aText) {
		log(aLogCode, T_WARN, aText,null,-1);
	}

	private static void error(String aLogCode, String aText) {
		log(aLogCode, T_ERR, aText,null,-1);
	}

	public static void fatal(LOGGER aLogCode, String aText, Throwable t) {
		log(aLogCode.getCode(), T_FATAL, aText,t,-1);
	}

	public static void fatal(LOGGER aLogCode, String aText){
		log(aLogCode.getCode(), T_FATAL, aText,null,-1);
	}

	public static void fatal(String aLogCode, String aText, Throwable t) {
		log(aLogCode, T_FATAL, aText,t,-1);
	}

	public static void fatal(String aLogCode, String aText) {
		log(aLogCode, T_FATAL, aText,null,-1);
	}

	public static void error(String aText){
		// Errors without a code go to the ERR logger, which log() sends only to the global log and
		// the error log.
		log(LOGGER.ERR.getCode(), T_ERR, aText, null,-1);
	}

	public static void error(String aText, Throwable aExc) {
		log(LOGGER.ERR.getCode(), T_ERR, aText, aExc,-1);
	}

	public static void error(String aLogCode, String aText, Throwable aExc) {
		log(aLogCode, LogManager.T_ERR, aText, aExc,-1);
	}

	public static void info(LOGGER aLogCode,String aText) {
		log(aLogCode.code, T_INFO, aText, null,-1);
	}
	
	public static void debug(LOGGER aLogCode, String aText) {
		log(aLogCode.code, T_DBG, aText, null,-1);
	}

	public static void debug(LOGGER aLogCode, String aText, Throwable t) {
		log(aLogCode.code, T_DBG, aText, t,-1);
	}

	/**
	 * Log di livello ALL, scritto solo se {@link MainApplication#DEVELOPER}
	 * 
	 * @param aLogCode
	 * @param aText
	 * @param t
	 */
	public static void developer(LOGGER aLogCode, String aText, Throwable t) {
		log(aLogCode.code, T_ALL, aText, t,-1);
	}

	public static void warn(LOGGER aLogCode, String aText) {
		log(aLogCode.getCode(), T_WARN, aText, null,-1);
	}

	public static void warn(LOGGER aLogCode, String aText, Throwable t) {
		// Goes through the LEVEL overload, which has the same effect as passing T_WARN.
		log(aLogCode, LEVEL.WARN, aText, t,-1);
	}

	public static void error(LOGGER aLogCode, String aText) {
		log(aLogCode.getCode(), T_ERR, aText, null,-1);
	}

	public static void error(LOGGER aLogCode, Throwable aExc) {
		log(aLogCode.getCode(), T_ERR, "", aExc, -1);
	}

	public static void error(Throwable aExc) {
		log(LOGGER.ERR.getCode(), T_ERR, "", aExc, -1);
	}

	public static void error(LOGGER aLogCode, String aText, Throwable aExc) {
		log(aLogCode.code, T_ERR, aText, aExc, -1);
	}
	
	public static void logSYSOUT(Exception e) {
		// The exception goes through log(String,String,Throwable), so it is written at ERR level
		// on the global log with an empty message.
		log(LOGGER.ALL,"",e);
	}
	
	public static void logSYSOUT(String aMessage) {
		log(LOGGER.ALL.getCode(),T_INFO, aMessage, null,-1);
	}

	public static void logSYSOUT(int aMessage) {
		log(LOGGER.ALL.getCode(),T_INFO, aMessage+"", null,-1);
	}
	
	public static void logSYSOUT(Object aMessage) {
		// A null object is written as an empty message, which logGlobal treats like the text NULL
		// and replaces with the caller's stack trace.
		log(LOGGER.ALL.getCode(),T_INFO, aMessage==null?"":aMessage.toString(), null,-1);
	}

	public static void log(LOGGER aLogCode, int aLogLevel,String aText,int aMaxLength){
		log(aLogCode.getCode(), aLogLevel, aText, null, aMaxLength);
	}

	public static void log(LOGGER aLogCode, int aLogLevel, String aText,boolean aPreserveFieldSep) {
		// aPreserveFieldSep keeps both line breaks and tabs in the per-code file; logGlobal still
		// flattens them in the global line.
		log(aLogCode.getCode(), aLogLevel, aText, null,-1,null,null,null,null,aPreserveFieldSep);
	}

	public static void log(String aLogCode, int aLogLevel,String aText,int aMaxLength){
		log(aLogCode, aLogLevel, aText, null, aMaxLength);
	}

	public static void log(LOGGER aLogCode, LEVEL aLogLevel, String aText, Throwable t, int aMaxLength) {
		log(aLogCode.getCode(), aLogLevel.level, aText, t, aMaxLength);
	}

	/**
	 * Dispositivo che consente la scrittura di un testo su un file di log, se passata un'eccezione, ne stampa lo stack trace.
	 * 
	 * @param aLogCode
	 * @param aLogLevel
	 * @param aText
	 * @param t
	 */
	public static void log(String aLogCode, int aLogLevel, String aText,  Throwable t,int aMaxLengthPar) {
		log(aLogCode, aLogLevel, aText, t, aMaxLengthPar, null, null, null, null,false);
	}
	/**
	 * Uses one flag for both line breaks and tabs, and passes no session, so the main log method
	 * looks up the current transaction itself.
	 */
	private static  void log(String aLogCode, int aLogLevel, String aText,  Throwable t,int aMaxLengthPar, String aLevel,String aKey1,  String aKey2,  String aAttrList,boolean aPreserveEOLandTab ) {
		 log( aLogCode,  aLogLevel,  aText,  t,  aMaxLengthPar,  aLevel,  aKey1,   aKey2,   aAttrList, aPreserveEOLandTab,aPreserveEOLandTab, null);
	}
	/**
	 * Core writer, and its order matters: the global line is written first; then ALL stops, ERR
	 * goes only to the error log, and every other code is written to its own logger, with FATAL
	 * and ERR copied to the error log. t0 lets LogLogManager record how long the write took.
	 */
	private static   void log(String aLogCode, int aLogLevel, String aText,  Throwable t,int aMaxLengthPar, String aLevel,String aKey1,  String aKey2,  String aAttrList,boolean aPreserveEOL,boolean aPreserveTab,  LoocupSession aLoocupSession) {
		final long t0=System.nanoTime();
		// DEFAULT_LOG_LEVEL at OFF, islogEnabled false or canLog false suppress the call entirely,
		// including the standard-stream fallback.
		if(islogEnabled && canLog && DEFAULT_LOG_LEVEL != LEVEL.OFF) {
			aLogLevel = normalizeLogLevel(aLogLevel);
			// Before initGlobalLog nothing reaches a file. The line goes to System.out, or to
			// System.err when there is a throwable.
			if(!isInitialized) {
				writeOnSystemStream(aLogCode, aLogLevel, aText, t, aLevel,aKey1,aKey2, aAttrList);
				return;
			}
			// T_ALL lines are for developers only and are dropped in normal runs.
			if (aLogLevel==T_ALL && !MainApplication.DEVELOPER)
				return;

			int vMaxLength=-1;
			// A caller value is used only in 0..300000: 500 stays 500, while -1 or 400000 fall
			// back to MSG_MAX_LENGTH. Zero disables the cut, because the check below needs a
			// positive limit.
			if (aMaxLengthPar >= 0 && aMaxLengthPar <= MSG_MAX_LENGTH_DEFAULT)
				vMaxLength = aMaxLengthPar;
			else
				vMaxLength=MSG_MAX_LENGTH;

			StringBuilder vSessionInfo = new StringBuilder();	
			// Server lines start with five session columns: client session, server, user,
			// environment and server session. With iCheckLoocupSessionInfo true, missing values
			// become placeholders such as CLI_SES_ID. Otherwise the raw values are written, or
			// four empty columns when there is no session.
			if(MainApplication.SERVER) {
				LoocupSession ls =  aLoocupSession ==null?SessionManager.getInstance().getTransaction():aLoocupSession;
				if(iCheckLoocupSessionInfo){
					if (ls!=null && StringUtility.isNotEmpty(ls.getClientSessionID()))
						vSessionInfo.append(ls.getClientSessionID());
					else
						vSessionInfo.append("CLI_SES_ID");
					vSessionInfo.append(FIELD_SEP);
					if (ls!=null && StringUtility.isNotEmpty(ls.getServer()))
						vSessionInfo.append(ls.getServer());
					else
						vSessionInfo.append("SERVER");
					vSessionInfo.append(FIELD_SEP);
					if (ls!=null && StringUtility.isNotEmpty(ls.getUser()))
						vSessionInfo.append(ls.getUser());
					else
						vSessionInfo.append("USRPRF");
					vSessionInfo.append(FIELD_SEP);
					if (ls!=null && StringUtility.isNotEmpty(ls.getEnvironmentCode()))
						vSessionInfo.append(ls.getEnvironmentCode());
					else
						vSessionInfo.append("ENV");
					vSessionInfo.append(FIELD_SEP);
					if (ls!=null && StringUtility.isNotEmpty(ls.getServerSessionID()))
						vSessionInfo.append(ls.getServerSessionID());
					else
						vSessionInfo.append("SRV_SES_ID");
				}else{
					if (ls!=null)
						vSessionInfo.append(ls.getClientSessionID()).append(FIELD_SEP).append(ls.getServer()).append(FIELD_SEP).append(ls.getUser()).append(FIELD_SEP).append(ls.getEnvironmentCode()).append(FIELD_SEP).append(ls.getServerSessionID(6));
					else
						vSessionInfo.append(FIELD_SEP).append(FIELD_SEP).append(FIELD_SEP).append(FIELD_SEP);

				}
			}

			String vLongMessage=null;
			StringBuilder b=new StringBuilder();
			if(MainApplication.SERVER)
				b.append(vSessionInfo).append(FIELD_SEP);
			// Structured calls add four more columns; a null key is written as the text null.
			if(aLevel!=null){
				b.append(aLevel).append(FIELD_SEP)
				.append(aKey1).append(FIELD_SEP)
				.append(aKey2).append(FIELD_SEP)
				.append(aAttrList).append(FIELD_SEP);
			}
			if(aText!=null)
				b.append(aText);
			String vMsg =b.toString();
			if(vMsg!=null) {
				// Example: a 300,010-character line under the default limit keeps its first
				// 300,000 characters, followed by " **TRUNCATED**".
				if (vMaxLength>0 && vMsg.length()>vMaxLength){
					if (LOG_MSGLONG_TO_FILE)
						vLongMessage = new String(vMsg);
					vMsg=vMsg.substring(0,vMaxLength)+ " **TRUNCATED**";
				}
			}else {
				vMsg="";
			}

			// Line breaks become spaces so one call is one line in the file; tabs are left as they
			// are.
			if(!aPreserveEOL){
				if (vMsg.indexOf('\r')>=0)
					vMsg=vMsg.replace('\r',' ');
				if (vMsg.indexOf('\n')>=0)
					vMsg=vMsg.replace('\n',' ');
			}

			String vFileLongMessage=null;

			// The full text is saved to its own file only when LOG_MSGLONG_TO_FILE is on.
			if(vLongMessage!=null)
				vFileLongMessage=logLongMsg(vLongMessage);

			if(vFileLongMessage!=null){
					// aForceNoCheckLength is true here, so logGlobal adds no session columns and
					// makes no cut of its own. In server runs vMsg already carries the session
					// columns.
					logGlobal(aLogCode,aLogLevel, vMsg, t,true,aLevel,aKey1,aKey2,aAttrList,aLoocupSession,t0);
			}else
				logGlobal(aLogCode,aLogLevel,vMsg, t,true,aLevel,aKey1,aKey2,aAttrList,aLoocupSession,t0);

			// For ALL, the global line just written is the whole output.
			if(LOGGER.ALL.getCode().equals(aLogCode))
				return;

			// ERR lines go to the global log and the error log, never to a separate per-code file.
			if(LOGGER.ERR.getCode().equals(aLogCode)){
				logError(aLogCode, vMsg, t, LEVEL.ERR,t0);
				return;
			}

			// getLogger creates the per-code logger on first use.
			Log4JInfo vInfo = getLogger(aLogCode); 
			// A placeholder without a log4j logger sends the line to the standard streams instead.
			if (vInfo!=null && vInfo.iLogger != null){
				// FATAL and ERR return after the copy to the error log, so their write time is not
				// recorded. T_ALL and OFF fall through to default and are written as debug.
				switch (aLogLevel) {	
				case LogManager.T_DBG:
					if (t!=null)
						vInfo.iLogger.debug(vMsg, t);
					else
						vInfo.iLogger.debug(vMsg);
					break;
				case LogManager.T_INFO:
					if (t!=null)
						vInfo.iLogger.info(vMsg, t);
					else
						vInfo.iLogger.info(vMsg);
					break;
				case LogManager.T_WARN:
					if (t!=null)
						vInfo.iLogger.warn(vMsg, t);
					else
						vInfo.iLogger.warn(vMsg);
					break;
				case LogManager.T_FATAL:
					if (t!=null)
						vInfo.iLogger.fatal(vMsg, t);
					else
						vInfo.iLogger.fatal(vMsg);
					logError(aLogCode, vMsg, t, LEVEL.FATAL,t0);
					return;
				case LogManager.T_ERR:
					if (t!=null)
						vInfo.iLogger.error(vMsg, t);
					else
						vInfo.iLogger.error(vMsg);
					logError(aLogCode, vMsg, t, LEVEL.ERR,t0);
					return;
				default:
					if (t!=null)
						vInfo.iLogger.debug(vMsg, t);
					else
						vInfo.iLogger.debug(vMsg);
					break;		
				}
				LogLogManager.getInstance().logLogTime(aLogCode, System.nanoTime()-t0, vMsg!=null?vMsg.length():0);
			}else
				writeOnSystemStream(aLogCode, aLogLevel, vMsg, t, aLevel,aKey1,aKey2, aAttrList);
		}
	}
	

	/**
	 * Fallback writer, used before initialization or when a code has no logger. It joins code,
	 * numeric level, the four structured fields (null as empty) and the text with tabs. Text over
	 * 128,000 characters is cut.
	 */
	private static void writeOnSystemStream(String aLogCode, int aLogLevel, String aText, Throwable t, String aLevel, String aKey1, 
			String aKey2, String aAttrList) {
		StringBuffer msg = new StringBuffer(aLogCode)
		.append(FIELD_SEP)
		.append(aLogLevel)
		.append(FIELD_SEP)
		.append(aLevel==null?"":aLevel)
		.append(FIELD_SEP)
		.append(aKey1==null?"":aKey1)
		.append(FIELD_SEP)
		.append(aKey2==null?"":aKey2)
		.append(FIELD_SEP)
		.append(aAttrList==null?"":aAttrList)
		.append(FIELD_SEP);
		if(aText!=null && aText.length()>128000)
			msg.append(aText.substring(0,128000)).append(FIELD_SEP);
		else
			msg.append(aText).append(FIELD_SEP);

		// With a throwable, the message and each stack frame, one per CR-LF line, go to
		// System.err; otherwise the line goes to System.out.
		if (t != null) {
			msg.append( t.getMessage());
			StackTraceElement[] st = t.getStackTrace();
			for (int i = 0; i < st.length; i++) {
				msg.append("\r\n");
				msg.append(st[i]);
			}
			System.err.println(msg);
		} else {
			System.out.println(msg);
		}
	}

	public static void log(LOGGER aLogCode, String aMsg, Throwable aExc) {
		log(aLogCode.getCode(), aMsg, aExc);
	}

	public static void log(String aLogCode, String aMsg, Throwable aExc) {
		// Log calls that carry an exception use ERR level, so the line also reaches the error log.
		log(aLogCode, T_ERR, aMsg, aExc,-1);
	}

	/**
	 * With a cause, the cause's printStackTrace output follows toString, including nested causes.
	 * Without one, the exception's own frames follow, one per line.
	 */
	public static StringBuffer printExceptionOnBuffer(Exception aExc) {
		StringBuffer vBuffer = new StringBuffer(aExc.toString());
		if (aExc.getCause()!=null){
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			aExc.getCause().printStackTrace(printWriter);	
			vBuffer.append(SystemUtils.LINE_SEPARATOR).append(writer.toString());
		} else {
			StackTraceElement[] vST = aExc.getStackTrace();
			for (int i=0; i<vST.length; i++) {
				StackTraceElement vSTE = vST[i];
				vBuffer.append(SystemUtils.LINE_SEPARATOR).append(vSTE.toString());
			}
		}
		return vBuffer;
	}

	/**
	 * Pieces are joined with no separator and null entries are skipped. A null or empty array
	 * writes nothing.
	 */
	public static void log(String aLogCode, String[] aMsg, int aLogLevel) {
		if (aMsg==null || aMsg.length==0)
			return;
		StringBuffer b = new StringBuffer();
		for (int i=0; i<aMsg.length; i++) 
			if (aMsg[i]!=null)
				b.append(aMsg[i]);
		log(aLogCode, aLogLevel, b.toString());
	}

	

	/**
	 * Keeps the aNumMax newest files matching aPattern in aPath and deletes the rest: 25 files
	 * with aNumMax 20 lose the 5 oldest. Fewer than aNumMax files return early, and exactly
	 * aNumMax deletes nothing. The exchange sort puts the newest file first and costs quadratic
	 * time in the file count.
	 */
	public static void deleteOldLogFiles(String aPath, String aPattern, int aNumMax) {
		if(StringUtility.isEmpty(aPattern)) aPattern="*";
		PatternFilenameFilter vFileFilter = new PatternFilenameFilter(aPattern);
		if(aPath==null)
			aPath=LogUtility.getLogBasePath();
		File[] vFileList;
		File d = getFileNoChekPath(aPath);

		if(!FileUtility.fileExists(d)) return;
		vFileList = d.listFiles(vFileFilter);
		if(vFileList==null) return;
		if(vFileList.length < aNumMax) return;

		// ordina dal più recente al più vecchio
		for (int i = 0; i < vFileList.length-1; i++)
			for (int j = i+1; j < vFileList.length; j++)
				if(vFileList[j].lastModified()>vFileList[i].lastModified()){
					File t = vFileList[i];
					vFileList[i] = vFileList[j];
					vFileList[j] = t;
				}
		// From index aNumMax on, the list holds the older files. A failed delete is only reported
		// through LogLogManager.
		for (int i=aNumMax; i< vFileList.length;i++)
			try{
				if(!vFileList[i].delete()){
					LogLogManager.getInstance().logLogManager("Warning - Cannot delete: "+vFileList[i].getAbsolutePath());
				}
			}catch(Exception e) {if(canLog)e.printStackTrace();}


	}

	/**
	 * Empty folders are removed only when at least one old file was deleted.
	 */
	public static void deleteOldLogFiles(String aBasePath,int aMaxDays) {
		if(StringUtility.isEmpty(aBasePath))
			aBasePath=LogUtility.getLogBasePath();		

		if (deleteLogFiles_very_slow(aBasePath,aMaxDays))
			deleteEmptyFolder(aBasePath);
	}

	/**
	 * Goes through the list from recursiveFileList and deletes each entry whose listFiles returns
	 * an empty array. Plain files return null there and are skipped.
	 */
	private static void deleteEmptyFolder(String aBasePath) {
		final File d = getFileNoChekPath(aBasePath);
		if(!FileUtility.fileExists(d)) return;
		File[] vFileList = FileUtility.recursiveFileList(d,null,true,true);
		if(vFileList==null) return;
		for (int i=0; i<vFileList.length;i++)
			try{
				final File[] lf = vFileList[i].listFiles();
				if (lf!=null && lf.length==0)
					FileUtility.deleteDirectory(vFileList[i]);
			}catch(Exception e) {
				e.printStackTrace();
			}
	}


	/**
	 * Lists direct entries of the folder created before now minus CLEAN_PERIOD days, printing each
	 * name and the count to System.out. Returns true whenever the folder exists as a directory.
	 */
	private static boolean deleteLogFiles(String aBasePath, int aMaxDays) {

		final File d = getFileNoChekPath(aBasePath);
		if(!FileUtility.fileExists(d)) 
			return false;


		// With CLEAN_PERIOD 7, the limit is 7 × 86,400,000 = 604,800,000 ms before now.
		FILETIME_LIMIT = FileTime.fromMillis(System.currentTimeMillis()- ( ONE_DAY_MILLIS * CLEAN_PERIOD));

		Path dir = Paths.get(aBasePath);

		// ATTENZIONE l'elenco File e Path della cartella dir NON REPLICA LA STRUTTURA A PIU LIVELLI
		if(Files.exists(dir) && Files.isDirectory(dir) ) {
			DirectoryStream.Filter<Path> filter = getOlderFilesFilter();
			if(filter == null) 
				return false;

			try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, filter)) {      
				int count = 0;
				for (Path path : ds) {
					System.out.println(path.getFileName());
					count++;
				}   

				System.out.println();
				System.out.printf("%d entries were accepted\n", count);

			} catch (IOException ex) {     
				ex.printStackTrace();
			}  

			return true;
		}   

		return false;
	}

	/**
	 * Accepts entries whose creation time is before FILETIME_LIMIT. The field is read on each
	 * accept call, so the filter follows later changes to it.
	 */
	public static DirectoryStream.Filter<Path> getOlderFilesFilter() {
		DirectoryStream.Filter<Path> filter = new DirectoryStream.Filter<Path>() {

			@Override
			public boolean accept(Path entry) throws IOException {
				BasicFileAttributes attrs = Files.readAttributes(entry, BasicFileAttributes.class);

				return attrs.creationTime().compareTo(FILETIME_LIMIT) < 0;
			}
		};
		return filter;
	}

	/**
	 * Deletes every file in the list from recursiveFileList that was last modified before now
	 * minus aMaxDays + 1 days. For example, aMaxDays 7 gives a cutoff 8 × 86,400,000 = 691,200,000
	 * ms ago. A negative aMaxDays deletes nothing. Returns true when at least one delete
	 * succeeded.
	 */
	private static boolean deleteLogFiles_very_slow(String aBasePath,int aMaxDays) {
		File d = getFileNoChekPath(aBasePath);
		if(!FileUtility.fileExists(d)) return false;
		boolean vDeleteSomeFiles=false;
		File[] vFileList = FileUtility.recursiveFileList(d,false);

		if(vFileList==null) return vDeleteSomeFiles;
		if(aMaxDays < 0) return vDeleteSomeFiles;

		long vMaxTime = System.currentTimeMillis();
		vMaxTime -= (aMaxDays + 1)* ONE_DAY_MILLIS;
		for (int i=0; i<vFileList.length;i++)
			if(vFileList[i].lastModified() < vMaxTime && vFileList[i].isFile())
				try{
					if (!vFileList[i].delete()) {
						LogLogManager.getInstance().logLogManager("Warning - Cannot delete: "+vFileList[i].getAbsolutePath());
					} 
					else
						vDeleteSomeFiles=true;

				}catch(Exception e) {if(canLog)e.printStackTrace();}
		return vDeleteSomeFiles;
	}

	/**
	 * Prints the current nanoTime in milliseconds and exits when it is positive; the calls after
	 * it run only otherwise.
	 */
	public static void main(String[] args) {
		long vNanoTime = System.nanoTime();
		System.out.println(String.format("%f",vNanoTime/1000000.0));
		if (vNanoTime>0)
			System.exit(0);
		if (!testZipLogFile()) return;
		
		testLogGlobalRigheCorte(false);
		testLogGlobalRigheCorte(true);
		System.exit(0);
		testLogGlobal();
		long diff = 5600;
		// For 5600 ms these give 0 days, 0 hours, 0 minutes and 5 seconds.
		long diffSeconds = diff / 1000 % 60;
		long diffMinutes = diff / (60 * 1000) % 60;
		long diffHours = diff / (60 * 60 * 1000) % 24;
		long diffDays = diff / (24 * 60 * 60 * 1000);

		System.out.print(diffDays + " days, ");
		System.out.print(diffHours + " hours, ");
		System.out.print(diffMinutes + " minutes, ");
		System.out.print(diffSeconds + " seconds.");

		SimpleDateFormat vFormatter = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss:SS");

		Date d = new Date(System.currentTimeMillis());

		 d = new Date(3600560);

			vFormatter = new SimpleDateFormat(" HH' hour,' mm 'minutes,' ss 'seconds'");
			LogLogManager.getInstance().logLogManager(vFormatter.format(d));

			vFormatter = new SimpleDateFormat(" hh' hour,' mm 'minutes,' ss 'seconds'");
			LogLogManager.getInstance().logLogManager(vFormatter.format(d));

			vFormatter = new SimpleDateFormat(" KK' hour,' mm 'minutes,' ss 'seconds'");
			LogLogManager.getInstance().logLogManager(vFormatter.format(d));

			vFormatter = new SimpleDateFormat(" kk' hour,' mm 'minutes,' ss 'seconds'");
			LogLogManager.getInstance().logLogManager(vFormatter.format(d));
	}

	/**
	 * Zips a fixed folder with no date limits and always returns false, so main stops after it.
	 */
	private static boolean testZipLogFile() {
		final Path p = LogManager.zipLogFile(null,null,Paths.get("C:\\Users\\exampleuser\\AppData\\Roaming\\Loocup\\LOG"));
		LogLogManager.getInstance().logLogManager("path="+p.toString());
		return false;
	}

	private static void testlogglobalzip3() {
		Logger.getLogger("AAA");
	}

	private static void testLogGlobalZip2() {
	}


	/**
	 * Builds 1,000 repetitions of the printable codes 32–127 as number=char pairs and writes that
	 * text 1,000 times to the global log.
	 */
	private static void testLogGlobalzip() {
		initGlobalLog("TEST", LEVEL.INFO);
		System.currentTimeMillis();
		StringBuilder b = new StringBuilder();
		for (int i=0;i<1000;i++) {
			for (int j=32;j<128;j++) {
				b.append(j).append("=").append((char) j);
			}
		}
		for (int i=0;i<1000;i++) {
			logGlobal("ALL",T_INFO,"test num: "+i+" buffer:"+b.toString()+"\r\n",null,-1,"","","","");
		}
	}

	/**
	 * Throughput check over 100,000 lines of random length made of "a"; with aWriteLog false it
	 * measures only building them. log/sec is 100000 × 1000 / elapsed ms, so 2,000 ms gives
	 * 50,000.
	 */
	private static void testLogGlobalRigheCorte(boolean aWriteLog) {
		long t0 = System.currentTimeMillis();
		Random r = new Random();
		if (aWriteLog)
			initGlobalLog("TEST", LEVEL.DEBUG);
		for (int i=0;i<100000;i++) {
			StringBuilder msg = new StringBuilder();
			for (int j=0;j<r.nextInt(1000)+50;j++) {
				msg.append("a");
			}
			if (aWriteLog)
				log(LOGGER.ALL,msg.toString());
		}		
		if (aWriteLog)
			log(LOGGER.ALL,"fine test. impiegati:"+(System.currentTimeMillis()-t0)+" log/sec="+100000*1000l/(System.currentTimeMillis()-t0));
		else
			LogLogManager.getInstance().logLogManager("fine test. impiegati:"+(System.currentTimeMillis()-t0)+" log/sec="+100000*1000l/(System.currentTimeMillis()-t0));
		
	}

	/**
	 * Text with mixed CR, CR-LF and LF breaks exercises the line-break replacement in logGlobal.
	 * It is logged 100 times with a division-by-zero exception attached.
	 */
	private static void testLogGlobal() {
		initGlobalLog("TEST", LEVEL.INFO);
		try {
			int i = 123/0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogLogManager.getInstance().logLogManager("AAAAAAAAAAAAAAAAAAA");
		System.err.println("BBBBBBBBBBBBBBBBBBBBBBBB");
		
		String s = "1234567890123456789012345678901234567890234567890";
		StringBuilder b = new StringBuilder(s);
		for (int i=0;i<10000;i++) {
			if (i%3==0)
				b.append("\r");
			else if (i%3==1)
				b.append("\r\n");
			else
				b.append("\n");
			b.append(s);
		}
		long t0 = System.currentTimeMillis();
		for (int i=0;i<100;i++)
			try {
				int i1 = 12/0;
			} catch (Exception e) {		
				String vKey1 = null;
				String vAttrList = null;
				String vKey2 = null;
				String vLevel = null;
				logGlobal("ALL",T_INFO,b.toString(),e,-1,vLevel,vKey1,vKey2,vAttrList);
			}
		LogLogManager.getInstance().logLogManager("OLD: "+(System.currentTimeMillis()-t0)+" ms");
		
		LogLogManager.getInstance().logLogManager("TEST TERMINATO!");
		
		System.exit(1);
	}

	/**
	 * For key lengths 10 and 11, draws random keys from 36 letters and digits until one repeats
	 * and prints the number of tries. The exception thrown at the end moves on to the next length.
	 */
	private static void testRandom() {
		int l = 10;

		while (l<12) {
			LogLogManager.getInstance().logLogManager("ricerca con chiave lunga: "+l);
			try {
				Hashtable<String, Boolean> h = new Hashtable<String, Boolean>();
				int i=0;
				while (true) {
					i++;
					String r = StringUtility.random(l,"1234567890QWERTYUIOPASDFGHJKLZXCVBNM");
					if (h.get(r)!=null)
						break;
					h.put(r, true);
					if (i%50000==0)
						LogLogManager.getInstance().logLogManager("ciclo: "+i);
				}
				System.err.println("trovata chiave duplicata in "+i+" tentativi - lunghezza:"+l);
				throw new RuntimeException("tentativi: "+i);
			} catch (Exception e) {
				if(canLog)e.printStackTrace();
				l++;
			}
		} //while
	}

	/**
	 * Turns each *JAVA* log file into a .csv. Existing semicolons become commas; the labels Level,
	 * Key1, Key2, Counter, AttrList and MSG become semicolon separators; line breaks become
	 * spaces; and each TypeLog= starts a new line. Each Time= value, up to the next semicolon, is
	 * then rewritten from milliseconds to a date string.
	 */
	public static void convertLogFilesToCsvFiles(
			String aPath) {
		File d = getFileNoChekPath(aPath);
		if (FileUtility.fileExists(d)) {
			File[] fs = d.listFiles(FileUtility.getPatternFileFilter("*JAVA*"));

			for (int i=0;i<fs.length;i++) {
				try {

					String s = FileUtility.readFileInWindowsEncodingVar(fs[i]);
					s = s.replace(';', ',');
					s = s.replace(" Level=",";");
					s = s.replace(" Key1=",";");
					s = s.replace(" Key2=",";");
					s = s.replace(" Counter=",";");
					s = s.replace(" AttrList=",";");
					s = s.replace(" MSG=",";");

					s = s.replace('\r',' ');
					s = s.replace('\n',' ');
					
					String[] ls = s.split("TypeLog=");
					StringBuffer b = new StringBuffer();
					for (int j=0;j<ls.length;j++) {
						b.append(ls[j]);
						b.append(LINE_SEPARATOR);
					}
					s = b.toString();
					File fn = getFileNoChekPath("C:\\Users\\exampleuser\\Desktop\\LOG_MFB_NORM\\"+fs[i].getName()+".csv");

					FileWriter w = new FileWriter(fn);
					if (s!=null && s.length()>0) {
						int p1 = 0;
						int p2 = -1;
						p1 = s.indexOf("Time=");

						// A file with no Time= is skipped.
						if (p1<0) continue;

						if (p1>0)
							p2 = s.indexOf(';',p1);
						String t = null;

						if (p2>0)
							t = s.substring(p1+5, p2);
						else 
							t = s.substring(p1+5);
						

						if (t!=null) {
							t = timeInMillisToString(t);
							w.write(s.substring(0,p1+5));
							w.write(t);
						}

						int p0 = p2;
						// Walks the later Time= fields. p0 marks the end of the previous value, so
						// the text between values is copied unchanged.
						while (p1>0 && p2>0) {
							p1 = s.indexOf("Time=",p2);
							if (p1<0)
								break;
							p2 = s.indexOf(';',p1);
							t = null;
							if (p2>0)
								t = s.substring(p1+5, p2);
							else
								t = s.substring(p1+5);
							if (t!=null) {
								t = timeInMillisToString(t);
								w.write(s.substring(p0,p1+5));
								w.write(t);
							}
							p0 = p2;
						}
						
						if (p2>0) 
							w.append(s.substring(p2));
					}
					w.flush();
					w.close();
				} catch (Exception exc) {
					if(canLog)exc.printStackTrace();
				}

			} //for  files
		} //if

	}

	/**
	 * A value that is not a number of milliseconds yields an empty string.
	 */
	protected static String timeInMillisToString(String t) {
		try {
			long l = Long.parseLong(t);
			Date d = new Date(l);
			return DateTimeUtility.toString(d,true);
		} catch (Exception exc) {
			if(canLog)exc.printStackTrace();
			return "";			
		}		
	}

	/**
	 * Only removes the registry entry and detaches all appenders; no file is copied.
	 */
	public static void copyFile(String aLogCode) {
		if(StringUtility.isEmpty(aLogCode))
			return;
		Log4JInfo vLog = removeLogger(aLogCode); 
		if(vLog == null) return;
		vLog.iLogger.removeAllAppenders();
	}


	public static void mergeLogFiles(String aPath, String aType) {
		mergeLogFiles(aPath, aType,false);
	}

	/**
	 * File names are read as session_user_...: abc_bob_loque.log gives session abc and user bob.
	 * Each file's content is appended to path/merge/aType. Either session and user become the
	 * first two columns of every line and Time= values become dates, or, with aOnlyOnFirstRow, the
	 * content goes under a banner naming user and session.
	 */
	public static void mergeLogFiles(String aPath, String aType,boolean aOnlyOnFirstRow) {
		File d = getFileNoChekPath(aPath);
		if (d==null) return;

		File[] fs = d.listFiles(FileUtility.getPatternFileFilter("*"+aType));

		File m = getFileNoChekPath(aPath+File.separator+"merge"+ File.separator+aType);
		if (m==null) return;

		for (int i=0;i<fs.length;i++) {
			try {

				String t = fs[i].getName();
				int vPos = t.indexOf('_');

				String vUser = t.substring(vPos+1, t.indexOf('_',vPos+1));
				String vSession = t.substring(0,vPos);

				String s = FileUtility.readFileInWindowsEncodingVar(fs[i]);
				if (s.length()==0) continue;
				if (!aOnlyOnFirstRow) {
					s = vSession+FIELD_SEP_STR+vUser+FIELD_SEP_STR+s;

					//UNISCO LA SESSION E L'UTENTE A TUTTE LE RIGHE DEL FILE
					String r = LINE_SEPARATOR+vSession+FIELD_SEP_STR+vUser+FIELD_SEP_STR;

					StringBuffer b = new StringBuffer();
					final int l =  s.length();
					for (int j=0;j<l;j++) {
						// A CR skips the following character, taken to be its LF. The prefix for
						// the next line is added only if more text follows.
						if (s.charAt(j)=='\r') {
							j++;
							if (j+1<l)
								b.append(r);
						}
						else if (j<l && s.charAt(j)=='\n')				
							b.append(r);
						else
							if (j<l)
								b.append(s.charAt(j));
					}

					s = b.toString();

					int p1 = 0;
					int p2 = -1;
					p1 = s.indexOf("Time=");

					if (p1<0) continue;

					// The labels become tab separators, so each merged line has session, user and
					// then the record fields as columns.
					s=StringUtility.replace(s,"TypeLog=","");
					s=StringUtility.replace(s,"Counter=",FIELD_SEP_STR);

					s=StringUtility.replace(s,"Level=",FIELD_SEP_STR);				
					s=StringUtility.replace(s,"Key1=",FIELD_SEP_STR);
					s=StringUtility.replace(s,"Key2=",FIELD_SEP_STR);
					s=StringUtility.replace(s,"AttrList=",FIELD_SEP_STR);
					s=StringUtility.replace(s,"MSG=",FIELD_SEP_STR);

					b = new StringBuffer();
					// Here a time value ends at the next space, not at a semicolon.
					if (p1>0)
						p2 = s.indexOf(' ',p1);
					t = null;

					if (p2>0)
						t = s.substring(p1+5, p2);
					else 
						t = s.substring(p1+5);

					if (t!=null) {
						t = timeInMillisToString(t);
						b.append(s.substring(0,p1+5));
						b.append(t);
					}

					int p0 = p2;
					while (p1>0 && p2>0) {
						p1 = s.indexOf("Time=",p2);
						if (p1<0)
							break;
						p2 = s.indexOf(' ',p1);
						t = null;
						if (p2>0)
							t = s.substring(p1+5, p2);
						else
							t = s.substring(p1+5);
						if (t!=null) {
							t = timeInMillisToString(t);
							b.append(s.substring(p0,p1+5));
							b.append(t);
						}
						p0 = p2;
					}
					
					if (p2>0) 
						b.append(s.substring(p2));

					s = b.toString();						
				} else
					s = "\r\n\r\n*****************************************************\r\n     UTENTE   = "+vUser+"\r\n     SESSIONE = "+vSession+""+LINE_SEPARATOR+s;

				FileUtility.write(s, m, true);			
			} catch (Exception exc) {
				if(canLog)exc.printStackTrace();
			}
		} //for  files

	}

	public static void setDebugMode(boolean aIsDebugMode) {
		isDebugMode=aIsDebugMode;
	}

	public static boolean isDebugMode() {
		return isDebugMode;
	}

	/**
	 * True when the QUE logger is at DEBUG or ALL. Before that logger exists, the LOG_COM, DEBUG
	 * and debug-mode flags decide.
	 */
	public static boolean isLogComEnabled() {
		Log4JInfo info = iLog4JList.get(LOGGER.QUE.code);
		if(info==null) 
			return MainApplication.LOG_COM || MainApplication.DEBUG||isDebugMode();
		return LEVEL.DEBUG.equals(info.getLogLevel()) || LEVEL.ALL.equals(info.getLogLevel());
	}

	/**
	 * Null means ALL. The registry is keyed by code, so the lookup uses vLogger.code. A missing
	 * logger reports DEBUG when any debug flag is set, otherwise INFO.
	 */
	public static LEVEL getLogLevel(LOGGER aLogger) {
		LOGGER vLogger=LOGGER.ALL;
		if (aLogger!=null)
			vLogger = aLogger;
		Log4JInfo info = iLog4JList.get(vLogger.code);

		if(info==null) 
			return ((MainApplication.LOG_COM || MainApplication.DEBUG||isDebugMode())?LEVEL.DEBUG:LEVEL.INFO);
		return info.getLogLevel() ;
	}

	public static boolean isDebugLevel(LOGGER aLogger) {
		LEVEL l = getLogLevel(aLogger);
		return LEVEL.ALL.equals(l) || LEVEL.DEBUG.equals(l);
	}

	/**
	 * getLogger may create the logger. A failure, such as a null result for ALL before
	 * initGlobalLog, is printed and leaves the level unchanged.
	 */
	public static void setLogLevel(String aLogCode, int aLogLevel) {
		try {
			getLogger(aLogCode).setLogLevel(LEVELS[normalizeLogLevel(aLogLevel)]);
		} catch(Exception e) {
			if(canLog)e.printStackTrace();
		}
	}

	public static void setLogLevel(LOGGER aLogCode, LEVEL aLogLevel) {
		try {
			getLogger(aLogCode).setLogLevel(aLogLevel);
		} catch(Exception e) {
			if(canLog)e.printStackTrace();
		}
	}

	public static void setLogLevel(LOGGER aLogCode, LEVEL aLogLevel, boolean aInitLogger) {
		try {
			getLogger(aLogCode,aInitLogger).setLogLevel(aLogLevel);
		} catch(Exception e) {
			if(canLog)e.printStackTrace();
		}
	}

	/**
	 * Accepts loose names: null gives INFO, anything starting with WARN gives WARN, anything
	 * starting with ERR (e.g. ERROR) gives ERR, and DBG gives DEBUG. Any other name must match a
	 * constant exactly, or the exception is printed.
	 */
	public static void setLogLevel(LOGGER aLogCode, String aLogLevel) {
		try {
			String vLogLevel=null;
			if (aLogLevel==null)
				vLogLevel = LEVEL.INFO.name();
			else
				vLogLevel=aLogLevel.toUpperCase().trim();

			if (vLogLevel.startsWith(LEVEL.WARN.name()))
				vLogLevel=LEVEL.WARN.name();
			else if (vLogLevel.startsWith(LEVEL.ERR.name()))
				vLogLevel=LEVEL.ERR.name();
			else if (vLogLevel.equals("DBG"))
				vLogLevel=LEVEL.DEBUG.name();

			LEVEL l = LEVEL.valueOf(vLogLevel);
			setLogLevel(aLogCode, l);						
		} catch(Exception exc) {
			if(canLog)exc.printStackTrace();
		}
	}

	/**
	 * Per il logger richiesto scrive una riga di testata, composta da un numero di colonne richieste con il parametro aNumCol, tanti quanti il numero di colonne
	 * della consecutio da loggare, se non è già stata già loggata in precedenza la riga testata.
	 * 
	 * @param aLogCode Logger su cui loggare la riga di testata
	 * @param aNumCol Numero di colonne da loggare, che corrisponde al numero di colonne della consecutio da loggare.
	 */
	public static void writeDummyHeader(String aLogCode, int aNumCol) {
		Log4JInfo vInfo = getLogger(aLogCode);
		if (vInfo!=null && !vInfo.isWriteDummyHeader()){
			StringBuffer vMsg=new StringBuffer();
			// Each column name is C followed by the index sized to width 2 by toSizedString, with
			// tabs between. The flag on Log4JInfo makes this a one-time write per logger.
			for(int i=1; i<=aNumCol; i++) {
				vMsg.append("C").append(StringUtility.toSizedString(i,2));
				if(i < aNumCol)
					vMsg.append("\t");				
			}

			log(aLogCode, T_INFO, vMsg.toString());
			vInfo.setWriteDummyHeader(true);
		}
	}

	/**
	 * Chiama {@link #initGlobalLog(String, LEVEL)}; se il livello non è indicato
	 * usa il livello di log di default.
	 * @param aInfo
	 */
	public static void initGlobalLog(String aInfo,String aLogLevel) {
		// A non-null name must match a LEVEL constant exactly.
		final LEVEL vLogLevel = aLogLevel==null?getDefaultLogLevel():LEVEL.valueOf(aLogLevel) ;
		initGlobalLog( aInfo, vLogLevel);
	}


	/**
	 * Wrapping print streams, installed at most once so repeated initGlobalLog calls do not stack
	 * them.
	 */
	private static LogPrintStream logOutPrintStream = null;
	private static LogPrintStream logErrPrintStream = null;
	/**
	 * Sentinel user value: init creates the ALL logger only when it receives this string as user.
	 */
	private final static String GLOBAL_LOG_KEY="weqrgfsgdfhfgdtyujasdasdfsdfg";
	
	private static final boolean FORCE_NO_CHEK_LENGTH = true;

	/**
	 * Cached global and error loggers, filled on first use by logGlobal and logError.
	 */
	private static Log4JInfo iGlobalLog ,iErrorLog;

	/**
	 * Inizializza un logger globale, creando il file dove poter scrivere i log.
	 * 
	 * @param aInfo Codice che viene scritto nella prima riga del log globale
	 * @param aLogLevel Livello di log su cui settare i loggers, vale come default
	 */
	public static void initGlobalLog(String aInfo,final LEVEL aLogLevel) {
		LogLogManager.getInstance().logLogManager("initGlobalLog aInfo= "+(aInfo==null?"NULL":aInfo));

		final int vLogLevel = aLogLevel.ordinal();
		
		final String vAppenderClassName = DEFAULT_APPENDER;	
		// The file name comes from setGlobalLogFileName, so that must be called first. Passing
		// GLOBAL_LOG_KEY as user is what lets init create ALL.
		init(LOGGER.ALL.getCode(), getLogPathGlobal(),null,GLOBAL_LOG_KEY,CLEAN_PERIOD,vLogLevel,GLOBAL_PATTERN,vAppenderClassName,null,getGlobalLogFileName());

		// With console redirection set to GLOBAL, and LogUtility not redirecting the streams
		// itself, System.out and System.err are wrapped by LogPrintStream at INFO and ERR.
		if (MainApplication.CONSOLE_REDIR==SessionManager.REDIR_TYPE.GLOBAL && canLog && !LogUtility.REDIRECT_OUT_ERR_STREAM){
			if (logOutPrintStream==null) {
				logOutPrintStream = new LogPrintStream(System.out,LEVEL.INFO);
				System.setOut(logOutPrintStream);
			}

			if (logErrPrintStream ==null) {
				logErrPrintStream  = new LogPrintStream(System.err,LEVEL.ERR);
				System.setErr(logErrPrintStream );
			}	
		}

		//PULIZIA LOG, avviata dal server e dal service fuori dalla webapp
		if(!MainApplication.isWEBAPP() && (MainApplication.SERVER || MainApplication.SERVICE))
			startCleanLogThread();

		// Old-file cleanup above is scheduled only for server or service runs outside the web
		// application. The flag is set only after the logger exists, so lines logged earlier went
		// to the standard streams.
		isInitialized = true;
  		
		// The flag is on for the header line only, so in server runs missing session values there
		// show as placeholders such as CLI_SES_ID. It is turned off right after.
		checkLoocupSessionInfo(true); // per le righe dell'init entro comunque con il livello richiesto
  		log(LOGGER.ALL.name(),vLogLevel,"Informazioni connessione:"+aInfo,null,-1,"LEVEL","KEY1","KEY2","ATTRLIST",false);
  		checkLoocupSessionInfo(false);
	}

	private static void checkLoocupSessionInfo(boolean b) {
		iCheckLoocupSessionInfo=b;
	}

	/**
	 * Recreates ALL or ERR at its old level and file name in the global folder. Only ALL gets
	 * GLOBAL_LOG_KEY as user, which init requires for it.
	 */
	private static void reinitGlobalLog(Log4JInfo logger) {
		final int vLogLevel = logger.getLogLevel().ordinal();
		init(logger.getCode(), getLogPathGlobal(),null,LOGGER.ALL.getCode().equals(logger.getCode())?GLOBAL_LOG_KEY:null,CLEAN_PERIOD,vLogLevel,GLOBAL_PATTERN,DEFAULT_APPENDER,null,logger.getFileName());
	}
	
	/**
	 * Ten characters drawn from 26 upper-case letters and 10 digits.
	 */
	public static String getRandomString() {
		return 	StringUtility.random(10, "1234567890QWERTYUIOPASDFGHJKLZXCVBNM");
	}
	
	/**
	 * Session and user for loggers created on first use, also used in connection-info and temp
	 * file names. Both start empty.
	 */
	private static String as400SessionId = "";
	private static String user = "";


	public static String getAs400SessionId() {
		return as400SessionId;
	}
	public static void setAs400SessionId(String aAs400SessionId) {
		as400SessionId = aAs400SessionId;
	}

	public static String getUser() {
		return user;
	}
	public static void setUser(String aUser) {
		user = aUser;
	}

	/**
	 * Starts true; initGlobalLog leaves it false after its header line. While true, missing
	 * session values are written as placeholders.
	 */
	static boolean iCheckLoocupSessionInfo = true;
	/**
	 * Built on the first database write and reused after. writeLogOnDB is synchronized, so two
	 * threads never use the shared statement at once.
	 */
	private static PreparedStatement iGlobalLogDBPreparedStatement=null;
	private static UIGridColumn[] iGlobalLogDBColumns;

	/**
	 * Public entry. With aForceNoCheckLength false, logGlobal itself adds the session columns and
	 * applies the MSG_MAX_LENGTH cut.
	 */
	public static void logGlobal(String aLogCode,final int aLogLevel, String aText, Throwable t, final int aMaxLength, String aLevel,String aKey1,  String aKey2,  String aAttrList) {
		final long t0=System.nanoTime();
		logGlobal(aLogCode,aLogLevel, aText, t, false,aLevel,aKey1,aKey2,aAttrList,null,t0);
	}

	/**
	 * Builds one global line: the code, session columns unless forced, structured fields or "msg:
	 * ", and the text with breaks flattened. It may also write the line to a database, and it
	 * records the write time even when no global logger exists yet.
	 */
	private static void logGlobal(String aLogCode,final int aLogLevel, String aText, Throwable t, final boolean aForceNoCheckLength, String aLevel,String aKey1,  String aKey2,  String aAttrList, final LoocupSession aLoocupSession, final long t0) {
	
		if(islogEnabled && canLog && DEFAULT_LOG_LEVEL != LEVEL.OFF) {
			
			// Before initGlobalLog, getLogger returns null here, so nothing is written.
			if (iGlobalLog==null)
				iGlobalLog=getLogger(LOGGER.ALL);	
			
			LoocupSession ls = null;	
			final StringBuilder vMsg = new StringBuilder(aLogCode);

			if(iGlobalLog!=null) {
				// Three-character codes get a trailing space so the code column lines up: QUE
				// becomes "QUE ".
				if (aLogCode!=null && aLogCode.length()==3)
					vMsg.append(" ");//allinea i codici di 3 caratteri
				
				if(!aForceNoCheckLength) {
					vMsg.append(FIELD_SEP);
					// The session is looked up only when session info is on and some transaction
					// exists; a lookup error leaves it null.
					if(iLogSessionInfo){
						if (aLoocupSession!=null) {
							ls=aLoocupSession;				    
						} else {
							try{
								if(SessionManager.getInstance().getTransactionCount() > 0)
									ls = SessionManager.getInstance().getTransaction(false);
							}catch (Exception e) {}
						}
					}
					
					if(iCheckLoocupSessionInfo){
						if (ls!=null && StringUtility.isNotEmpty(ls.getClientSessionID()) )				    
							vMsg.append(ls.getClientSessionID());
						else
							vMsg.append("CLI_SES_ID");
						vMsg.append(FIELD_SEP);
						if (ls!=null && StringUtility.isNotEmpty(ls.getServer()) )
							vMsg.append(ls.getServer());
						else
							vMsg.append("SERVER");
						vMsg.append(FIELD_SEP);
						if (ls!=null && StringUtility.isNotEmpty(ls.getUser()))
							vMsg.append(ls.getUser());
						else
							vMsg.append("USRPRF");
						vMsg.append(FIELD_SEP);
						if (ls!=null && StringUtility.isNotEmpty(ls.getEnvironmentCode()))
							vMsg.append(ls.getEnvironmentCode());
						else
							vMsg.append("ENV");
						vMsg.append(FIELD_SEP);
						if (ls!=null && StringUtility.isNotEmpty(ls.getServerSessionID()))
							vMsg.append(ls.getServerSessionID());
						else
							vMsg.append("SRV_SES_ID");
					}else{
						if (ls!=null)				    
							vMsg.append(ls.getClientSessionID()).append(FIELD_SEP).append(ls.getServer()).append(FIELD_SEP).append(ls.getUser()).append(FIELD_SEP).append(ls.getEnvironmentCode()).append(FIELD_SEP).append(ls.getServerSessionID(6));
						else
							vMsg.append(FIELD_SEP).append(FIELD_SEP).append(FIELD_SEP).append(FIELD_SEP);						
					}
				}
				
				int vLogLevel = aLogLevel;
				
				// Startup lines always go to the global log at debug level, whatever level was
				// asked for.
				if(aLogCode.equals(LOGGER.STARTUP.getCode()))
					vLogLevel=T_DBG;
				
				String vText=null;
				int vReplaceBNPos=-1;
				int vReplaceBRPos=-1;
				int vReplaceBRBNPos=-1;
				// A call with no throwable, and either empty text without structured fields or the
				// text NULL, logs the current thread's stack instead, as a throwable built from
				// it.
				if (t==null && ((StringUtility.isEmpty(aText) && aLevel == null && aKey1==null) || "NULL".equalsIgnoreCase(aText))) {
					// messaggio vuoto: si logga lo stack trace del thread corrente
					try {
						vText="MESSAGGIO PER STAMPA STACK TRACE";
						StackTraceElement[] ste = Thread.currentThread().getStackTrace();
						t=new Throwable();
						t.setStackTrace(ste);
					} catch (Exception exc) {
						vText="LogManager: chiesto di loggare un messaggio nullo. Impossibile recuperare lo stack trace del thread corrente";
					}
				} else if (aText!=null && aText.length()>0){
					// Line breaks become spaces and tabs become commas, so a message cannot add
					// lines or columns to the tab-separated file.
					vText=aText;
					if (vText.indexOf('\n')>=0)
						vText=vText.replace('\n',' ');
					if (vText.indexOf('\r')>=0)
						vText=vText.replace('\r',' ');
					if (vText.indexOf('\t')>=0)
						vText=vText.replace('\t',',');
				} else
					vText="";

				// The exception is folded into the same line: the text, "EXCEPTION:", the message,
				// then the frames separated by commas.
				if(t!=null) {
					StringBuilder b = new StringBuilder(vText);
					if ( b.length()>0)
						b.append(" ");
					b.append("EXCEPTION: ");
					if (t.getMessage()!=null)
						b.append(t.getMessage()).append(", ");
					StackTraceElement[] ste = t.getStackTrace();
					for (int i = 0; i < ste.length; i++) {
						b.append(" ").append(ste[(int) i].toString());
						if (i+1<ste.length) b.append(",");
					}

					vText=b.toString();
					if (vText.indexOf('\n')>=0)
						vText=vText.replace('\n',' ');
					if (vText.indexOf('\r')>=0)
						vText=vText.replace('\r',' ');
					if (vText.indexOf('\t')>=0)
						vText=vText.replace('\t',',');
				}

				// With the default limit, a 300,010-character text keeps 300,000 characters,
				// preceded by the long-message file path when one was written.
				if(!aForceNoCheckLength && MSG_MAX_LENGTH>0 && vText.length() > MSG_MAX_LENGTH) {
					String vFileLongMessage=null;
					if(LOG_MSGLONG_TO_FILE) 
						vFileLongMessage=logLongMsg(vText);
					if(vFileLongMessage!=null)
						vText = vFileLongMessage +" "+vText.substring(0, MSG_MAX_LENGTH)+""; 
					else	
						vText = vText.substring(0, MSG_MAX_LENGTH)+""; 
				}

				// Database copies are made only in server or service runs, and only when one of
				// the two database loggers is available.
				if((SessionFileDatabaseManager.getInstance().isDBServerStarted() ||
						ProviderLogDatabaseManager.getInstance().isLogEnabled())
						&& (MainApplication.SERVER || MainApplication.SERVICE)) {
					writeLogOnDB(aLogCode,vLogLevel,vText,ls, aLevel,aKey1,aKey2,aAttrList);
				}
				// Structured calls write their four fields as columns; plain calls mark the text
				// with "msg: ".
				vMsg.append(FIELD_SEP);
				if(aLevel!=null)
					vMsg.append(aLevel).append(FIELD_SEP).append(aKey1).append(FIELD_SEP).append(aKey2).append(FIELD_SEP).append(aAttrList).append(FIELD_SEP);
				else
					vMsg.append("msg: ");
				vMsg.append(vText);

					// T_ALL, OFF and unknown levels are written as debug.
					switch (vLogLevel) {	
				case LogManager.T_DBG:
					iGlobalLog.iLogger.debug(vMsg);
					break;
				case LogManager.T_INFO:
					iGlobalLog.iLogger.info(vMsg);
					break;
				case LogManager.T_WARN:
					iGlobalLog.iLogger.warn(vMsg);
					break;
				case LogManager.T_FATAL:
					iGlobalLog.iLogger.fatal(vMsg);
					break;
				case LogManager.T_ERR:
					iGlobalLog.iLogger.error(vMsg);
					break;
				default:
					iGlobalLog.iLogger.debug(vMsg);
					break;		
					}
			}
			LogLogManager.getInstance().logLogTime(aLogCode, System.nanoTime()-t0, vMsg!=null?vMsg.length():0);
		}
	}

	/**
	 * Length of the last grid column, which holds the message; longer messages are cut to it.
	 */
	private static int iMaxDBLogMsgLength=-1;
	/**
	 * Writes one global line as a database row, skipping lines below the global logger's level.
	 * With ALL at INFO(2), a DEBUG(1) line is skipped and a WARN(3) line written.
	 * ProviderLogDatabaseManager takes the row when enabled after initialization; otherwise the
	 * session-file database is used if it is running.
	 */
	private static synchronized void writeLogOnDB(String aLogCode, int aLogLevel, String aText, LoocupSession ls, String aLevel,String aKey1,  String aKey2,  String aAttrList) {

		if(MainApplication.DISABLE_DB_LOG_SERVER)
			return;


		if(islogEnabled &&  canLog && DEFAULT_LOG_LEVEL != LEVEL.OFF) {

			if (iGlobalLog==null)
				iGlobalLog=getLogger(LOGGER.ALL);
			LEVEL vGlobalLogLevel = iGlobalLog.getLogLevel();
			if (vGlobalLogLevel==LEVEL.OFF || vGlobalLogLevel.ordinal() > aLogLevel)
				return;

			if(isInitialized && ProviderLogDatabaseManager.getInstance().isLogEnabled()) {
				ProviderLogDatabaseManager.getInstance().writeLogOnDB(aLogCode, aLogLevel, aText, ls,aLevel,aKey1,aKey2, aAttrList);
				return;
			}

			if (!SessionFileDatabaseManager.getInstance().isDBServerStarted()) return;
			try 
			{
				// The INSERT has one placeholder per grid column and uses the ALL table name:
				// three columns give INSERT INTO LOG VALUES(?,?,?).
				if(iGlobalLogDBPreparedStatement == null) {
				    int gridType = SessionFileDatabaseManager.getInstance().getGridType(LOGGER.ALL);
					iGlobalLogDBColumns = UIFileServicesManager.getLogFileGridCol(gridType);
					iMaxDBLogMsgLength = iGlobalLogDBColumns[iGlobalLogDBColumns.length-1].getLength();
					String sql = "INSERT INTO "+LOGGER.ALL.getTableName()+" VALUES(";
					for (int i=0; i<iGlobalLogDBColumns.length; i++) {
						sql = sql + "?";
						if(i+1 < iGlobalLogDBColumns.length) sql = sql + ",";
					}
					sql = sql + ")";
					iGlobalLogDBPreparedStatement = SessionFileDatabaseManager.getInstance().getDefaultConnection().prepareStatement(sql);
				}
				long timestamp = System.currentTimeMillis();
				// Columns: 1 time in ms, 2 timestamp, 3 level name, 4 thread, 5 code, 6–9 session
				// fields, 10 master connection code, 11–14 structured fields, 15 message. Each
				// session field has its own catch, so a null session writes empty strings.
				iGlobalLogDBPreparedStatement.setLong(1, timestamp);
				iGlobalLogDBPreparedStatement.setTimestamp(2, new Timestamp(timestamp));
				// A level outside LEVELS throws, and INFO is written instead.
				try{iGlobalLogDBPreparedStatement.setString (3, chechLength(LEVELS[aLogLevel].name(),3));}catch(Exception e){iGlobalLogDBPreparedStatement.setString (3,LEVELS[T_INFO].name());}//level
				iGlobalLogDBPreparedStatement.setString (4, chechLength(Thread.currentThread().getName(),4));//threadname
		    	iGlobalLogDBPreparedStatement.setString (5,chechLength(aLogCode,5));
		    	try{iGlobalLogDBPreparedStatement.setString (6,chechLength(ls.getClientSessionID(),6));}catch(Exception e){iGlobalLogDBPreparedStatement.setString (6,"");}
		    	try{iGlobalLogDBPreparedStatement.setString (7,chechLength(ls.getServer(),7));}catch(Exception e){iGlobalLogDBPreparedStatement.setString (7,"");}
		    	try{iGlobalLogDBPreparedStatement.setString (8,chechLength(ls.getUser(),8));}catch(Exception e){iGlobalLogDBPreparedStatement.setString (8,"");}
		    	try{iGlobalLogDBPreparedStatement.setString (9,chechLength(ls.getEnvironmentCode(),9));}catch(Exception e){iGlobalLogDBPreparedStatement.setString (9,"");}
		    	try{iGlobalLogDBPreparedStatement.setString (10,chechLength(ls.getAs400Session().getCodConnAS400Master(),10));}catch(Exception e){iGlobalLogDBPreparedStatement.setString (10,"");}
		    	if(aLevel == null) aLevel = "";
		    	try{iGlobalLogDBPreparedStatement.setString (11,chechLength(aLevel,11));}catch(Exception e){iGlobalLogDBPreparedStatement.setString (11,"");}
		    	if(aKey1 == null) aKey1 = "";
		    	try{iGlobalLogDBPreparedStatement.setString (12,chechLength(aKey1,12));}catch(Exception e){iGlobalLogDBPreparedStatement.setString (12,"");}
		    	if(aKey2 == null) aKey2 = "";
		    	try{iGlobalLogDBPreparedStatement.setString (13,chechLength(aKey2,13));}catch(Exception e){iGlobalLogDBPreparedStatement.setString (13,"");}
		    	if(aAttrList == null) aAttrList = "";
		    	try{iGlobalLogDBPreparedStatement.setString (14,chechLength(aAttrList,14));}catch(Exception e){iGlobalLogDBPreparedStatement.setString (14,"");}
		    	if(aText.length() > iMaxDBLogMsgLength){
		    		iGlobalLogDBPreparedStatement.setString (15, aText.substring(0, iMaxDBLogMsgLength));//MSG 
		    	}else{
		    		iGlobalLogDBPreparedStatement.setString (15, aText);//MSG 		    		
		    	}
				iGlobalLogDBPreparedStatement.executeUpdate();
			}
			catch (Exception e) {
				// Errors are printed except while an exit requested by the user is in progress.
				if(!MainApplication.isExitRequestedFromUser() && canLog)e.printStackTrace();
				}
		}
	}

	/**
	 * columnPos is 1-based. A value longer than its column is cut to the column length minus one:
	 * 15 characters into a 10-character column keep 9. Null and fitting values come back
	 * unchanged, as does any value when the columns are not available.
	 */
	private static String chechLength(String fieldValue,int columnPos) {
		try {
			if(fieldValue==null || fieldValue.length()<=iGlobalLogDBColumns[columnPos-1].getLength()) return fieldValue;
			LogLogManager.getInstance().logLogManager("valore troppo lungo: "+fieldValue+" lun max:"+iGlobalLogDBColumns[columnPos-1].getLength()+" colonna: "+iGlobalLogDBColumns[columnPos-1].getTxt());
			return fieldValue.substring(0, iGlobalLogDBColumns[columnPos-1].getLength()-1);
		}catch (Throwable e) {
			// colonne non disponibili: il valore viene restituito invariato
			return fieldValue;
		}
	}

	/**
	 * Writes "code TAB text" to the ERR logger, at FATAL for FATAL and at ERROR for every other
	 * level. getLogger creates the ERR log in the global folder on first use.
	 */
	private static void logError(String aLogCode,String aText, Throwable t, final LEVEL aLevel, long t0){
		if(islogEnabled && canLog && DEFAULT_LOG_LEVEL != LEVEL.OFF) {
			if (iErrorLog==null)
				iErrorLog=getLogger(LOGGER.ERR);
			if (iErrorLog==null)
				return;

			final StringBuffer vMsg = new StringBuffer(aLogCode).append(FIELD_SEP).append(aText);
			if(aLevel.equals(LEVEL.FATAL))
				if (t!=null)
					iErrorLog.iLogger.fatal(vMsg,t);
				else				
					iErrorLog.iLogger.fatal(vMsg);
			else
				if (t!=null)
					iErrorLog.iLogger.error(vMsg,t);
				else				
					iErrorLog.iLogger.error(vMsg);
		}						
	}

	public static void logError(String aLogCode, String aText, LEVEL aLevel) {
		logError( aLogCode, aText, null, aLevel);
	}

	/**
	 * Public entry with the same gates as log(); t0 is taken here.
	 */
	public static void logError(String aLogCode, String aText, Throwable t, LEVEL aLevel) {
		final long t0=System.nanoTime();
		if(islogEnabled && canLog && DEFAULT_LOG_LEVEL != LEVEL.OFF) {
			logError(aLogCode, aText, t, aLevel,t0);
		}
	}
	
	/**
	 * For each .log file in the global folder, writes a .csv beside it in the same encoding; a.log
	 * becomes a.csv by dropping the last four characters. Lines ending with EOF_MESSAGE are joined
	 * to the next line, and all others end with the platform line separator.
	 */
	public static void normalizeLogALLFiles() {
		final File[] fl = FileUtility.listFiles(FileUtility.getDirectoryWithMkDirs(getLogPathGlobal()), ".log");
		for (int i=0;i<fl.length;i++) {
			final String filePath = fl[i].getAbsolutePath();
			final String encoding = FileUtility.getEncoding(filePath);
			BufferedReader bufferedReader = null;
			final String path = filePath.substring(0,filePath.length()-4)+".csv";
			try {					
				FileOutputStream fos = new FileOutputStream(getFileNoChekPath(path));
				BufferedWriter w = new BufferedWriter(new OutputStreamWriter(fos, encoding));
				
				bufferedReader = new BufferedReader(
						new InputStreamReader(new FileInputStream(fl[i]), encoding));
				StringBuffer buf = new StringBuffer();
				String vStr;
				boolean vLineIsFinisched=true;
			
				while((vStr = bufferedReader.readLine()) != null) {
					w.append(vStr);		
					if(!vStr.endsWith(EOF_MESSAGE))
							w.append(LINE_SEPARATOR);
				}
				w.flush();
				w.close();
				
	
			} catch (IOException e) {
				if(canLog)e.printStackTrace();
			} finally {	
				if (bufferedReader != null) {
					try {	
						bufferedReader.close();
					} catch (IOException e) {
						if(canLog)e.printStackTrace();
					}
				}
			}
	}
	}

	/**
	 * Suffix _LO_ALL.log of the connection-info file name.
	 */
	public static String getInfoNameFile() {
		return "_LO_"+LOGGER.ALL.getCode()+".log";
	}

	/**
	 * Connection-info file, set again by each saveConnectionInfo call before it writes.
	 */
	private static File iStatusFile = null;
	private static boolean sessionThread=false;
	/**
	 * OFF here disables all logging, since every write path checks it.
	 */
	private static LEVEL DEFAULT_LOG_LEVEL=LEVEL.INFO;
	

	private static void createConnectionInfoFile(String aFileName) {
		iStatusFile = getFileNoChekPath(LogUtility.getLogBasePath()+File.separator+aFileName);
	}

	/**
	 * Selects which block saveConnectionInfo appends to the info file.
	 */
	public static enum CONN_INFO {
		START,
		STOP,
		VERSION_SMETRAY,
		VERSION_SMEUICLT
	}


	/**
	 *  Salva informazioni tecniche circa la sessione, come: SessionID, UserName e percorso del file di log globale 
	 */
	public static void saveConnectionInfo(CONN_INFO aConnectionInfo) {	

		// Nothing is saved before the global logger exists.
		if(getLogger(LOGGER.ALL) == null) return;

		final File f = getFileNoChekPath(getLogger(LOGGER.ALL).getFilePath());
		StringBuilder fileName=new StringBuilder();
		if(SessionManager.getInstance().getDefaultSessionID()!=null)
			fileName.append(SessionManager.getInstance().getDefaultSessionID().toLowerCase());
		// The info file is named defaultsession_as400SessionId_user_LO_ALL.log, sits in the log
		// base path, and every call appends to it.
		fileName.append("_").append(as400SessionId).append("_").append(user).append(getInfoNameFile());
		
		final String vFileName = FileUtility.validateStringAsPath(fileName.toString());
		createConnectionInfoFile(vFileName);

		final StringBuffer vMsg = new StringBuffer();

		SimpleDateFormat vFormatter = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss:SS");
		switch (aConnectionInfo) {
		case START:
			Date d = new Date(MainApplication.START_TIME.getTimeInMillis());
			// START writes the SESSIONID=, USERNAME= and PATH= lines that getLogSessionInfo reads
			// back.
			vMsg.append("STARTED_TIME= ").append(vFormatter.format(d)).append(LINE_SEPARATOR)
			.append(SESSION_ID).append(as400SessionId).append(LINE_SEPARATOR)
			.append(USER_NAME).append(user).append(LINE_SEPARATOR)
			.append(PATH).append(f.getAbsolutePath()).append(LINE_SEPARATOR)
			.append("CONSOLE_STARTUP_FILE_NAME=").append(MainApplication.START_TIME.getTimeInMillis()).append(LINE_SEPARATOR);
			vMsg.append("SMEBASE__VERSION= ").append(MainApplicationInfo.getJavaModuleVersion()).append(LINE_SEPARATOR);
	        break;
		case VERSION_SMETRAY:				
			vMsg.append("SMETRAY__VERSION= ").append(MainGuiFrame.SMETRAY_VERSION).append(LINE_SEPARATOR);
	    	break;
		case VERSION_SMEUICLT:				
			vMsg.append("SMEUICLT_VERSION= ").append(MainGuiFrame.SMEUICLT_VERSION).append(LINE_SEPARATOR);
	    	break;
		case STOP:
			final long vStopTime=System.currentTimeMillis();
			final Date date= new Date(vStopTime);
			vMsg.append(LINE_SEPARATOR).append(LINE_SEPARATOR)
			.append(CLOSED_SESSION_AT).append(vFormatter.format(date)).append(LINE_SEPARATOR);
			// Uptime since START_TIME: 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second.
			// Days appear only when above zero.
			long diff = vStopTime - MainApplication.START_TIME.getTimeInMillis();
			try{					
				vMsg.append("Session up time  :\t");
				long diffSeconds = diff / 1000 % 60;
				long diffMinutes = diff / (60 * 1000) % 60;
				long diffHours = diff / (60 * 60 * 1000) % 24;
				long diffDays = diff / (24 * 60 * 60 * 1000);
				
				if(diffDays >0)
					vMsg.append(diffDays + " days,");
				vMsg.append(diffHours + " hours, ")
				.append(diffMinutes + " minutes,")
				.append(diffSeconds + " seconds")
				.append(LINE_SEPARATOR);
			}catch (Exception exc) {
				if(canLog)exc.printStackTrace();
			}
			vMsg.append(SESSION_ID).append(as400SessionId).append(" _IS_CLOSED_").append(LINE_SEPARATOR);
			break;
			default:
				break;
		}
		FileUtility.write(vMsg.toString(),iStatusFile, true);
	}

	/**
	 * Reads the values after SESSIONID=, USERNAME= and PATH= up to the next LF and drops CRs. It
	 * marks the session closed when the STOP marker is present. indexOf takes the first
	 * occurrence, so a STOP line written later does not change the parsed ID. Any exception
	 * returns null.
	 */
	public static LogAllFileInfo getLogSessionInfo(File aFile) {
		try{
			String c = FileUtility.readFile(aFile.getCanonicalPath(), null, false);
			LogAllFileInfo vInfo = new LogAllFileInfo();
			vInfo.setClosed(c.indexOf(CLOSED_SESSION_AT)>-1);
			int pos = c.indexOf(SESSION_ID);
			int posEnd = c.indexOf("\n",pos+SESSION_ID.length());
			vInfo.setSessionId(c.substring(pos+SESSION_ID.length(),posEnd).replace("\r", ""));
			pos = c.indexOf(USER_NAME);
			posEnd = c.indexOf("\n", pos+USER_NAME.length());
			vInfo.setUserName(c.substring(pos+USER_NAME.length(), posEnd).replace("\r", ""));
			pos = c.indexOf(PATH);
			posEnd = c.indexOf("\n", pos+PATH.length());
			vInfo.setAllFilePath (c.substring(pos+PATH.length(), posEnd).replace("\r", ""));
			return vInfo;
		}catch(Exception exc){
			if(canLog)exc.printStackTrace();
			return null;
		}			
	}

	/**
	 * Copies the logger's current file to a temp file named after the log file. Returns null when
	 * the copy fails.
	 */
	public static File dumpLog(String aLogCode) {
		final Log4JInfo vLog4JInfo = getLogger(aLogCode);
		if (vLog4JInfo==null)
			return null;				
		final File src = getFileNoChekPath(vLog4JInfo.getFilePath());
		final File dst = FileUtility.getLoocupTempFile(as400SessionId, user,vLog4JInfo.getFileName());
		try {
			FileUtility.copy(src, dst);
			return dst;
		} catch (IOException e) {
			if(canLog)e.printStackTrace();
		}
		return null;
	}

	private static File getFileNoChekPath(String aPath) {
		return FileUtility.getFile(aPath, false, false);
	}

	public static String decodeLogLevel(LEVEL l) {
		return l.levelStr;
	}

	/**
	 * Restituisce il percorso assoluto della cartella ARCHIVE sotto il percorso base dei log, creandola se non esiste
	 * @return il percorso della cartella, null in caso di errore
	 * @see LogManager#getLogBasePath()
	 */
	public static String getArchiveLogPath() {
		String vFilePath = LogUtility.getLogBasePath()+File.separator+"ARCHIVE";
		File f=FileUtility.getFileWithMkDirs(vFilePath);
		if (f!=null)
			try {
				return f.getCanonicalPath();
			} catch (IOException e) {
				if(canLog)e.printStackTrace();
				return null;
			}
		else
			return null;
	}

	public static String getLogPathGlobal() {
		if (LOG_PATH_GLOBAL==null)
			LOG_PATH_GLOBAL=LogUtility.getLogBasePath()+File.separator+"GLOBAL";
		return LOG_PATH_GLOBAL;
	}

	public static String getLogBasePath() {
		return LogUtility.getLogBasePath();
	}

	

	/**
	 * Attaches the global logger's appender to another log4j logger, so that logger's lines land
	 * in the global file. getLogger(ALL) is null before initGlobalLog.
	 */
	public static void addAppender(Logger logger) {
		if (logger==null)
			return;
		Appender newAppender = getLogger(LOGGER.ALL).getAppender();
		logger.addAppender(newAppender);
	}

	public static void logXml(LOGGER aLogCode, String aText, String aResult) {
		logXml(aLogCode.name(), aText, aResult);
	}
	
	/**
	 * Writes aResult to a temp file named code.xml and logs its path when the logger is at DEBUG
	 * or ALL. The logger is looked up without being created.
	 */
	public static void logXml(String aLogCode, String aText, String aResult) {
		if(islogEnabled && canLog && DEFAULT_LOG_LEVEL != LEVEL.OFF) {
			Log4JInfo l = getLogger(aLogCode,false);		
			if(aResult!=null && 
					( 	(l!=null && l.getLogLevel()==LEVEL.DEBUG) || l.getLogLevel()==LEVEL.ALL)) {
				final File f = FileUtility.createTempFile(as400SessionId,"LOG_XML",aLogCode+".xml");
				write(f,aResult);			
				log(aLogCode,aText+"XML salvato nel file:"+f.getAbsolutePath());
			}
		}
	}

	/**
	 * XML_LOG_FOLDER is built on first use, and a new numbered subfolder starts after 8192 files.
	 */
	private static String XML_LOG_FOLDER = null;
	private static int MAX_NUM_XML_LOG_FILE = 8192;
	private static int countXmlLogFile=0;
	private static int countsubFolder=1;


	/**
	 * Saves long text to a file and returns its absolute path. It returns null when no folder is
	 * available or an exception occurs before the path is returned. The name is the milliseconds
	 * in base 36 sized to 8, an underscore, 4 random characters and .txt. The counter increases
	 * even when nothing is written.
	 */
	private static String logLongMsg(String aResult) {		
		countXmlLogFile++;
		if(XML_LOG_FOLDER==null)
			initXmlLogFolder();
		// For example, the 8193rd call resets the count to 1 and moves to subfolder 2.
		if(countXmlLogFile>MAX_NUM_XML_LOG_FILE) {
			countXmlLogFile = 1;
			countsubFolder++;
			initXmlLogFolder();			
		}

		try {
			if(!canLogXml) return null;
			String name = StringUtility.toSizedString(Long.toString(System.currentTimeMillis(),36), 8, false, '_')+"_"+StringUtility.random(4,true,true);
			
			File f = new File(XML_LOG_FOLDER, name+".txt");
			write(f, aResult);
			return f.getAbsolutePath();	
		}catch (Exception e) {
			if(canLog)LogLogManager.getInstance().logLogManager("",e);
		}
		return null;
	}

	/**
	 * Overwrites the file using MainApplication.ENCODING. Errors are reported through
	 * LogLogManager, not thrown.
	 */
	private static void write(File f, String aResult) {
		Writer vWriter = null;
		try {
			OutputStream vOut = null;
			vOut = new FileOutputStream(f, false);
			vWriter = new BufferedWriter(new OutputStreamWriter(vOut, MainApplication.ENCODING));						
			vWriter.write(aResult);
			vWriter.flush();
		}catch (Exception e) {
			if(canLog)LogLogManager.getInstance().logLogManager("",e);
		} finally {
			try	{
				if (vWriter != null) vWriter.close();}catch (Exception exc) {
					if(canLog)LogLogManager.getInstance().logLogManager("",exc);}					
		}	
	}

	private static boolean canLogXml = false;
	
	/**
	 * The folder is global path/XML/default session ID/subfolder counter in base 36 sized to 4.
	 * canLogXml becomes true once a folder exists and is never reset.
	 */
	private static void initXmlLogFolder() {
		try{
			XML_LOG_FOLDER = getLogPathGlobal() + File.separator + "XML"
			+ File.separator
			+ SessionManager.getInstance().getDefaultSessionID()
			+ File.separator
			+ StringUtility.toSizedString(Integer.toString(countsubFolder, 36), 4, false, '_')+File.separator;
			File folder = new File(XML_LOG_FOLDER);
			folder.mkdirs();
			if(folder.exists())
				canLogXml=true;
		}catch(Exception exc){
			if(canLog)LogLogManager.getInstance().logLogManager("",exc);
		}
	}

	public static File convertLOQUE(File aQueFile) {
		final File f=null;
		BufferedReader r=null;
		try {
			FileReader fr = new FileReader(aQueFile);
			r = new BufferedReader(fr);
			String row = r.readLine();

			while (row!=null) {
				if (row.matches("RGCMN.*XmlService.*READ.*")){
				}
				row = r.readLine();
			}
			
		} catch (Exception e) {
			if(canLog)e.printStackTrace();
		} finally {
			if (r!=null)
				try {
					r.close();
				} catch (IOException e) {
					//Ignore
				}
		}
		return f;
	}

	/**
	 * t0 must come from System.currentTimeMillis, not nanoTime. The line ends with the elapsed
	 * time, e.g. " TIME: 42ms".
	 */
	public static void logTime(LOGGER logger, String message, long t0) {
		log(logger, message + " TIME: "+(System.currentTimeMillis() - t0) +"ms");
	}

	public static void setDefaultLogLevel(LEVEL level) {
		DEFAULT_LOG_LEVEL = level;
	}

	public static LEVEL getDefaultLogLevel() {
		return DEFAULT_LOG_LEVEL;
	}

	public static boolean isLogTechEnabled() {
		return MainApplication.DEVELOPER;
	}

	public static boolean debugStartup() {
		return DBG_STARTUP;
	}

	public static void setDebugStartup(boolean aDebugStartup) {
		DBG_STARTUP= aDebugStartup;
	}

	/**
	 * Produces defaultsession_info_yyyyMMdd_HH.mm.ssSSS, path-validated and lower-cased. Call it
	 * before initGlobalLog, which uses this name; the GLOBAL zip watcher looks for it plus .log.1.
	 */
	public static void setGlobalLogFileName(String aInfo) {
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HH.mm.ssSSS");
		
		Date date = Calendar.getInstance().getTime();
		iBaseNameGlobalLog  = FileUtility.validateStringAsPath(SessionManager.getInstance().getDefaultSessionID() + "_" + aInfo +"_"+ s.format(date)).toLowerCase();
	}

	public static String getGlobalLogFileName() {
		return iBaseNameGlobalLog;
	}

	/**
	 * Structured entries keep tabs, but line breaks still become spaces in the per-code file.
	 */
	public static void logExt(String aLogCode, int aLogType, String aLevel,	String aKey1, String aKey2, String aAttrList, String aMsg) {
		log(  aLogCode,  aLogType,  aMsg,  null,  -1,  aLevel,  aKey1,   aKey2,   aAttrList, false,true, null);
	}
	public static void logExt(LOGGER aLogger, LEVEL aLogLevel, String aLevel,	String aKey1, String aKey2, String aAttrList, String aMsg) {
		log(aLogger.code,  aLogLevel.level,  aMsg,  null,  -1,  aLevel,  aKey1,   aKey2,   aAttrList, false,true, null);
	}
	
	public static void logExt(LOGGER aLogger, LEVEL aLogLevel, String aLevel,	String aKey1, String aKey2, String aAttrList, String aMsg, Throwable t) {
		log(aLogger.code,  aLogLevel.level,  aMsg,  t,  -1,  aLevel,  aKey1,   aKey2,   aAttrList, false,true, null);
	}
	
	public static void logExt(LOGGER aLogger, LEVEL aLogLevel, String aLevel,	String aKey1, String aKey2, String aAttrList, String aMsg, Throwable t, LoocupSession aLoocupSession) {
		log(aLogger.code,  aLogLevel.level,  aMsg,  t,  -1,  aLevel,  aKey1,   aKey2,   aAttrList, false,true, aLoocupSession);
	}
	
	/**
	 * Keeps line breaks in the per-code file at DEBUG; the global copy is still one line.
	 */
	public static void logMultiLine(String logCode, String text) {
		log( logCode,  T_DBG,  text,  null,  -1,  null,  null,   null,   null, true);
	}
	
	/**
	 * When off, logGlobal does not look up the current session and writes placeholder or empty
	 * session columns.
	 */
	private static boolean iLogSessionInfo = true;
	public static void setLogSessionInfo(boolean aLogSessionInfo) {
		iLogSessionInfo = false;
	}

	/**
	 * Cleared by a failed init and by closeLogger; while false, every write path skips.
	 */
	private static boolean islogEnabled=true;
	
	public static void setLogEnabled(boolean b) {
		islogEnabled=b;
	}
	public static boolean isLogEnabled() {
		return islogEnabled;
	}


	private static ScheduledExecutorService schedulerMemoryTask=null;
	/**
	 * Avvia il monitoraggio periodico della memoria con periodo {@link MainApplication#LOG_MEMORY_PERIOD} secondi
	 */
	public static void startMemoryMonitor(){

		if(schedulerMemoryTask ==null){
			schedulerMemoryTask = Executors.newSingleThreadScheduledExecutor();
		}
		// Each call schedules one more monitor task on the shared executor; the first run comes 60
		// s after the call.
		LogMemoryTask monitorTask=new LogMemoryTask();
		schedulerMemoryTask.scheduleAtFixedRate(monitorTask, 60 ,  MainApplication.LOG_MEMORY_PERIOD, TimeUnit.SECONDS );
	}
	
	
	/**
	 * Starts two watcher threads that run until interrupted. One watches the log base folder and
	 * zips new rolled files accepted by isRollingFile into log_zipped. The other watches GLOBAL
	 * and zips the rolled global file into global_zipped. A source file is deleted only after its
	 * zip exists.
	 */
	public static void startZipRolledLogMonitor() {
		Thread t = new Thread() {
			public void run() {

				//FILE SYSTEM ZIP FILE
				try {
					WatchService watcher = FileSystems.getDefault().newWatchService();
					Path dir = Paths.get(LogUtility.getLogBasePath());

					final File zippedFolder = new File(LogUtility.getLogBasePath(),"log_zipped");

					if(!zippedFolder.exists()){
						zippedFolder.mkdir();
					}

					dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE);
					LogLogManager.getInstance().logLogManager("Watch Service registered for dir: " + dir.getFileName());
					WatchKey key1=null;

					while (true) {			
						try {
							// take() blocks until an event arrives, and an interrupt ends the
							// thread.
							key1 = watcher.take();
						} catch (InterruptedException ex) {
							return;
						}

						for (WatchEvent<?> event : key1.pollEvents()) {
							WatchEvent.Kind<?> kind = event.kind();

							@SuppressWarnings("unchecked")
							WatchEvent<Path> ev = (WatchEvent<Path>) event;
							Path fileName = ev.context();

							LogLogManager.getInstance().logLogManager(kind.name() + ": " + fileName);

							if (kind == StandardWatchEventKinds.ENTRY_CREATE
									&& LogManager.isRollingFile(fileName.toString())) {
								File source = new File(dir.toString(), fileName.toString());

								File zip = new File(zippedFolder, fileName.toString()+".zip");
								renameZippedFile(zippedFolder, fileName);
								FileUtility.zip(source, zip);
								if(zip.exists())
									source.delete();
							} 
						}
						// reset() re-arms the key; without it, no further events would arrive for
						// this folder.
						key1.reset();
					}// end while
				} catch (IOException ex) {
					System.err.println(ex);
				}
			}

		};

		t.start();

		Thread t2 = new Thread() {
			public void run() {

				//FILE SYSTEM ZIP FILE
				try {
					WatchService watcher = FileSystems.getDefault().newWatchService();
					Path dir = Paths.get(LogUtility.getLogBasePath()+File.separator+"GLOBAL");

					dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE);
					
					final File zippedFolder = new File(LogUtility.getLogBasePath()+File.separator+"GLOBAL","global_zipped");

					if(!zippedFolder.exists()){
						zippedFolder.mkdir();
					}
					
					dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE);
					LogLogManager.getInstance().logLogManager("Watch Service registered for dir: " + dir.getFileName());
					WatchKey key2=null;

					while (true) {			
						try {
							key2 = watcher.take();
						} catch (InterruptedException ex) {
							return;
						}

						for (WatchEvent<?> event : key2.pollEvents()) {
							WatchEvent.Kind<?> kind = event.kind();

							@SuppressWarnings("unchecked")
							WatchEvent<Path> ev = (WatchEvent<Path>) event;
							Path fileName = ev.context();

							LogLogManager.getInstance().logLogManager(kind.name() + ": " + fileName);

							// Only the first backup of the current global log, name.log.1, is
							// zipped.
							if (kind == StandardWatchEventKinds.ENTRY_CREATE
									&& fileName.toString().equals(getGlobalLogFileName()+".log.1")) {
								File source = new File(dir.toString(), fileName.toString());
								File zip = new File(zippedFolder, fileName.toString()+".zip");
								renameZippedFile(zippedFolder, fileName);
								FileUtility.zip(source, zip);
								if(zip.exists())
									source.delete();
							} 
						}
						key2.reset();
					}// end while
				} catch (IOException ex) {
					System.err.println(ex);
				}


			}
		};


		t2.start();
	}

	/**
	 * prefix is the name without its last extension, so x.log.1 gives x.log. max is the highest
	 * suffix found by getIndex among matching files in the watched folder.
	 */
	private static void renameZippedFile(File zippedFolder, Path aRolled) {
		String name = aRolled.toString();
		int posDot = name.lastIndexOf('.');
		final String prefix = name.substring(0,posDot);

		File[] lf = zippedFolder.getParentFile().listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File aDir, String aName) {
				return StringUtility.startsWith(aName, prefix);
			}
		});

		int max = -1;
		for(int i =0;i<lf.length-1;i++) {
			int index = getIndex(lf[i].getName());
			if(index > max) max =index;
		}
		for(int i =max;i>0;i--) {
			File src = new File(zippedFolder.getAbsolutePath(), name+"."+i);
			File dest = new File(zippedFolder.getAbsolutePath(), name+"."+i+1);
			src.renameTo(dest);
		}
	}

	/**
	 * Returns the number after the last dot, e.g. 3 for x.log.3, or -1 when that text is not a
	 * number, as for x.log.
	 */
	private static int getIndex(String name) {
		int posDot = name.lastIndexOf('.');
		String suffix = name.substring(posDot+1);
		try {
			return Integer.parseInt(suffix);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * A rolled file ends in .log.1 and starts with the default session ID or with the default
	 * session's server session ID.
	 */
	private static boolean isRollingFile(String filename) {
		if(!filename.endsWith(".log.1"))
			return false;

		String prefix = SessionManager.getInstance().getDefaultSessionID();
		if(StringUtility.startsWith(filename, prefix))
			return true;

		prefix = SessionManager.getInstance().getDefaultSession().getServerSessionID();
		if(StringUtility.startsWith(filename, prefix))
			return true;

		return false;
	}

	private static boolean isInitState=false;
	
	public static boolean isInitState() {
		return isInitState;
	}
	
	/**
	 * Size string given to RollingFileAppender.setMaxFileSize for loggers without their own size.
	 */
	private static String iDefaultRollingSize = "100MB";

	public static void setDefaultRollingSize(String aDefaultRollingFileSize) {
		iDefaultRollingSize = aDefaultRollingFileSize;
	}
	
	/**
	 * Zips the whole log base folder for the date range.
	 */
	public static Path zipLogFile(Date aData1,Date aData2) {
		Path folder = Paths.get(LogUtility.getLogBasePath());
		return zipLogFile(aData1, aData2, folder);
	}
	/**
	 * Genera un file zip relativo ai file di log presenti in una cartella in una fascia temporale, <b>ESTREMI COMPRESI</b>
	 * @param aData1 data iniziale, se null nessun limite inferiore
	 * @param aData2 data finale, se null la data odierna
	 * @param folderPathToZip cartella da comprimere
	 * @return il percorso del file zip generato
	 */
	public static Path zipLogFile(Date aData1,Date aData2, final Path folderPathToZip) {

		// A null start becomes 0, meaning no lower limit; a null end becomes today at midnight.
		final long vData1long = aData1 != null ? aData1.getTime():0;
		
		Date vData2 = aData2!= null ? aData2 : DateTimeUtility.getDateWithoutTime(new Date(System.currentTimeMillis()));
		// 86,399,000 ms is 23:59:59, so the end day is included up to its last second.
		final long vData2long = vData2.getTime() + 86399000L; // ESTESI A FINE GIORNATA
		
		SimpleDateFormat vFormatter = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat vFullFormatter = new SimpleDateFormat("yyyyMMdd-hhmmss");
		
		// The name has the form LogProvider_<yyyyMMdd-hhmmss>-from_<yyyyMMdd>-to_<yyyyMMdd>.zip,
		// with a 12-hour hh. Without a start, the from_ part is empty.
		final String vZipFileName="LogProvider_"+vFullFormatter.format(new Date(System.currentTimeMillis()))+"-"+(aData1!=null?("from_"+vFormatter.format(aData1)):"")+"-"+(vData2!=null?"to_"+vFormatter.format(vData2):"")+".zip";	
		
		
		boolean generated=false;
		final Path filePathToZip = Paths.get(FileUtility.getLoocupTempFolder().getAbsolutePath(),vZipFileName);
		try {
			final ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(filePathToZip.toFile()));
			Files.walkFileTree(folderPathToZip, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) 
						throws IOException {

					boolean vAddToZip = false;
					
					final long lastModified = attrs.lastModifiedTime().toMillis();
										
					
					// Since the end is always set, a file is added when its last-modified time is
					// between the start, if any, and the end, both inclusive.
					if(vData1long<=0 && vData2long<=0)
						vAddToZip=true;
					else if(vData1long>0 && vData1long<=lastModified && vData2long>0 && vData2long>=lastModified )
						vAddToZip=true;
					else if(vData1long<=0 && vData2long>0 && vData2long>=lastModified )
						vAddToZip=true;
					else if(vData1long>0 && vData1long<=lastModified && vData2long<=0)
						vAddToZip=true;
					
					if(vAddToZip) {
						// Entry names are relative to the zipped folder, so the tree is kept, and
						// entries keep the files' modification times.
						ZipEntry vZipEntry = new ZipEntry(folderPathToZip.relativize(file).toString());
						vZipEntry.setTime(lastModified);
						zos.putNextEntry(vZipEntry);
						LogManager.info(LOGGER.SERVICEPROVIDER, "Archiving " +file.toString() +" from "+ folderPathToZip.toFile().getAbsolutePath());
						Files.copy(file, zos);
						zos.closeEntry();
					}
					return FileVisitResult.CONTINUE;
				}

			});
			zos.close();
			generated=true;
		} catch (IOException e) {
			// Failures are logged on SERVICEPROVIDER and rethrown as RuntimeException.
			LogManager.error(LOGGER.SERVICEPROVIDER, e);
			throw new RuntimeException(e);
		}	
		if(!generated) {
			LogManager.error(LOGGER.SERVICEPROVIDER, "Error generating zip entry source " +filePathToZip.toFile().getAbsolutePath() +" from "+ folderPathToZip.toFile().getAbsolutePath());
			throw new RuntimeException("Error generating zip entry source " +filePathToZip.toFile().getAbsolutePath() +" from "+ folderPathToZip.toFile().getAbsolutePath());
		}
		return filePathToZip;
	}

	/**
	 * Turns logging off, closes the appender of every registry entry while removing it, then
	 * closes the companion managers. Each close has its own catch, so one failure does not stop
	 * the rest. Errors are printed only when LogUtility is not redirecting the standard streams.
	 */
	public static void closeLogger() {
		LogManager.islogEnabled=false;
		
		if (LogUtility.REDIRECT_OUT_ERR_STREAM) canLog=false;
		
		if (LogUtility.REDIRECT_OUT_ERR_STREAM){
			System.setOut(System.out);
		}
		if (LogUtility.REDIRECT_OUT_ERR_STREAM){
			System.setErr(System.err); 
		}

		try {
			Enumeration<String> keys = iLog4JList.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				Log4JInfo log4jInfo = iLog4JList.remove(key);
				try {
					log4jInfo.getAppender().close();
				}catch(Exception ex) {
					if (!LogUtility.REDIRECT_OUT_ERR_STREAM) ex.printStackTrace();
				}
			}

			try {LogLogManager.getInstance().close();}catch(Exception ex) {
				if (!LogUtility.REDIRECT_OUT_ERR_STREAM) ex.printStackTrace();
			}
			try {LogSessionManager.getInstance().close();}catch(Exception ex) {
				if (!LogUtility.REDIRECT_OUT_ERR_STREAM) ex.printStackTrace();
			}
			try {LogStatManager.getInstance().close();}catch(Exception ex) {
				if (!LogUtility.REDIRECT_OUT_ERR_STREAM) ex.printStackTrace();
			}
			try {LogAppContextListener.getInstance().close();}catch(Exception ex) {
				if (!LogUtility.REDIRECT_OUT_ERR_STREAM) ex.printStackTrace();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Writes one tab-separated line on RULE: elapsed ms with six decimals, then element code, pre
	 * or post, type, error message and rule. With a dot as the locale's decimal mark, 1,500,000 ns
	 * gives 1.500000.
	 */
	public static void logRule(long delta_nanos, String aElementCode, String aPreOrPos,String aTipoOggQst,String aErrorMessage, String aRule) {
		final StringBuilder b = new StringBuilder();
		b.append(String.format("%f",delta_nanos/1000000.0))
		.append(FIELD_SEP)
		.append(aElementCode)
		.append(FIELD_SEP)
		.append(aPreOrPos)
		.append(FIELD_SEP)
		.append(aTipoOggQst)
		.append(FIELD_SEP)
		.append(aErrorMessage)
		.append(FIELD_SEP)
		.append(aRule);
		
		log(LOGGER.RULE.code,T_INFO,b.toString(),null,-1,null,null,null,null,false);

		/*Tempo_impiegato	CodElemento	Pre o Pos	User_defined	ErrorMsg	RegolaSorgente*/
	}

	/**
	 * Same columns on RULEGLOB, with OK written when there is no error message.
	 */
	public static void logRuleGlob(long delta_nanos, String aElementCode, String aPreOrPos, String aTipoOggQst, String aErrorMessage, String aRule) {

		final StringBuilder b = new StringBuilder();
		b.append(String.format("%f",delta_nanos/1000000.0))
		.append(FIELD_SEP)
		.append(aElementCode)
		.append(FIELD_SEP)
		.append(aPreOrPos)
		.append(FIELD_SEP)
		.append(aTipoOggQst)
		.append(FIELD_SEP)
		.append(aErrorMessage==null?"OK":aErrorMessage)
		.append(FIELD_SEP)
		.append(aRule);

		log(LOGGER.RULEGLOB.code,T_INFO,b.toString(),null,-1,null,null,null,null,false);

		/*Tempo_impiegato	CodElemento	Pre o Pos	User_defined	ErrorMsg	RegolaSorgente*/
	}
}
