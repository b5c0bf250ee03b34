package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.net.PingExceptionListener;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.iotspi.SPIIoTFrameworkManager;
import Telbetix.smeui.loa38.UILOA38FrameworkManager;
import Telbetix.smeui.loa39.UILOA39FrameworkManager;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.database.export.ProviderLogDatabaseManager;
import Telbetix.smeui.uiutilities.database.export.SessionFileDatabaseManager;
import Telbetix.smeui.uiserverside.LoocupServerDispatcher;
import Telbetix.smeui.uiserverside.UILoocupServer;
import Telbetix.smeui.uiserverside.businesscontinuity.BCServerManager;
import Telbetix.smeui.uiserverside.businesscontinuity.BCSingletonManager;
import Telbetix.smeui.uiserverside.nodes.UILoocupClient;
import Telbetix.smeui.wscspi.SPIWsCFrameworkManager;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;

import javax.swing.SwingUtilities;

/**
 * Avvio del client e impostazioni globali dell'applicazione.
 *
 * Riga di comando: [server utente password ambiente [debug]] [--opzioni]
 * <ul>
 * <li>--client / --backupclient: client collegato al server (MODE 1 / 2)</li>
 * <li>--server[:CODA] / --backupserver: server con coda sull'host (MODE 3 / 4)</li>
 * <li>--batch: esecuzione batch (MODE 5)</li>
 * <li>--service[:NOME]: servizio senza interfaccia</li>
 * <li>--appserver: avvia il server http interno</li>
 * <li>--xmlini[:FILE]: ambiente letto da file, senza host (standalone)</li>
 * <li>--settings:FILE: impostazioni lette da FILE invece che da LOOCUP_SET/CFG/configuration.properties</li>
 * <li>--initdata:FILE, --enc:CODICE, --lang:it_IT, --pwd:PASSWORD, --subsystem:SBS,
 * --keepalive:STRATEGIA, --logmemory:SECONDI, --dblog:local|remote, --dblib:LIB, --dbclean:PERIODO, --nodblog,
 * --redir:NO|CONSOLE|GLOBAL, --debug, --developer, --logstartup, --logcom, --logtransaction, --clearqueue,
 * --preservequeue, --noinipage, --nouiforminit, --nohint, --forcemsg</li>
 * </ul>
 * I valori non passati sulla riga di comando sono letti da LOOCUP_SET/CFG/configuration.properties
 * nella cartella di lavoro (stesse chiavi del provider: server, user, password, env, xmlini,
 * loocupEncCode, debugMode, serverQName, logLevel).
 */
public class MainApplication {

	/** File delle impostazioni di avvio, relativo alla cartella di lavoro */
	public static final String SETTINGS_FILE = "LOOCUP_SET" + File.separator + "CFG" + File.separator + "configuration.properties";
	/** XML iniziale dell'ambiente in modalita' standalone, relativo alla cartella radice */
	public static final String XMLINI_DEFAULT_PATH_FILE = "LOOCUP_SET" + File.separator + "CFG" + File.separator + "xmlini.xml";

	/** File delle impostazioni passato con --settings:FILE (per esempio quelle standalone del provider) */
	public static String SETTINGS_PATH = null;
	public static String[] ARGS = new String[0];
	public static GregorianCalendar START_TIME = new GregorianCalendar();
	/**
	 * This stays FALSE until start() has finished every step. Any startup failure leaves it FALSE.
	 */
	public static Boolean STARTED = Boolean.FALSE;

	/* Modalita' di esecuzione: 0 standard, 1-2 client (principale/backup), 3-4 server (principale/backup), 5 batch */
	public static int MODE = 0;
	public static boolean SERVER = false;
	public static boolean CLIENT = false;
	public static boolean BATCH = false;
	public static boolean SERVICE = false;
	public static String SERVICE_NAME = "";
	public static boolean START_APP_SERVER = false;
	/**
	 * readSettings sets this whenever an XML initial file is in use, even when host credentials
	 * are present.
	 */
	public static boolean STANDALONE = false;
	public static boolean NO_SERVER_QUEUE = false;
	public static boolean IS_TELBETIX_ENV = true;
	public static boolean CLEAR_SERVER_QUEUE = false;
	public static boolean PRESERVE_QUEUE_SERVER = false;
	public static String SUBSYSTEM = null;
	public static String SESSION_KEEP_ALIVE_STRATEGY = null;

	public static boolean DEBUG = false;
	public static boolean DEVELOPER = false;
	public static boolean DBG_STARTUP = false;
	public static boolean LOG_COM = false;
	public static boolean LOG_TRANSACTION = false;
	/** Periodo in secondi del log della memoria (--logmemory:SECONDI), 0 = spento */
	public static long LOG_MEMORY_PERIOD = 0;
	public static boolean dbgPageEnabled = false;
	public static SessionManager.REDIR_TYPE CONSOLE_REDIR = SessionManager.REDIR_TYPE.NO;

	public static boolean DISABLE_DB_LOG_SERVER = false;
	public static String DB_LOG_TYPE = null;
	public static String LOG_DB_LIB = null;
	public static String DB_LOG_CLEAN_PERIOD = null;

	public static String ENCODING = "ISO-8859-1";
	public static String XMLINI_PATH_FILE = null;
	public static String INIT_DATA_FILE = null;
	public static String MAPPING_PATH = null;
	public static String MAPPING_PATH_SOURCE = null;
	public static String PRIVATE_URL = null;
	public static String PUBLIC_URL = null;
	/** Avvio del programma (per i riavvii): TelbetixGo.exe su Windows, lo script stand-in stubs/TelbetixGo.sh altrove */
	public static String LOOCUP_EXE_PATH = System.getProperty("user.dir") + File.separator
			+ (System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? "TelbetixGo.exe" : "stubs" + File.separator + "TelbetixGo.sh");

	public static boolean NO_INI_PAGE = false;
	public static boolean NO_UIFORM_INIT = false;
	public static boolean SHOW_HINT_DIALOG = true;
	public static boolean FORCE_SERVER_MSG_ENABLED = false;

	public static final boolean IS_OS_LINUX = System.getProperty("os.name", "").toLowerCase().startsWith("linux");

	/* Moduli esterni (emulatore 5250 e modulo di tray) */
	public static boolean TELNET5250_MODULE_READY = false;
	public static boolean SMETRAY_MODULE_READY = false;
	public static int SMEUICLT_PID = -1;
	public static int SMETRAY_PID = -1;

	/** Icona dell'applicazione: segnaposto vuoto */
	public static Image DEFAULT_ICON = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
	public static UILoocUpTrayIconJDK TRAY_ICON = null;
	public static ServerConnectionThread SERVER_CONN_THREAD = null;

	private static boolean iWEBAPP = false;
	private static boolean iExitRequestedFromUser = false;
	private static volatile String iCurrentAppContextMessage = null;
	private static Locale iLocalePreEnvChoice = null;

	/* Codifica e CCSID finche' non c'e' una sessione */
	private static String iEncCode = null;
	private static boolean iEncPassed = false;
	private static int iCCSID = -1;

	private static UILoocupServer iLoocupServer = null;
	private static UILoocupClient iLoocupClient = null;
	private static UILoocupClient iLoocupBackupClient = null;
	private static BCServerManager iBCServerManager = null;
	private static LoocupServerDispatcher iServerDispatcher = null;

	/* Credenziali passate all'avvio */
	private static String iServer = null;
	private static String iUser = null;
	private static String iPassword = null;
	private static String iEnvironment = null;
	private static String iLogLevel = null;

	public static void main(String[] args) {
		// A null array is replaced, so later loops over ARGS need no null check.
		ARGS = args != null ? args : new String[0];
		START_TIME = new GregorianCalendar();
		// The command line is read first and the settings file second. readSettings only fills
		// values the command line left null.
		readArguments(ARGS);
		String vSettings = SETTINGS_PATH != null ? SETTINGS_PATH : SETTINGS_FILE;
		// A relative settings path is resolved against the working folder.
		readSettings(new File(vSettings).isAbsolute() ? new File(vSettings) : new File(System.getProperty("user.dir"), vSettings));
		MainGuiFrame vFrame = null;
		try {
			vFrame = start();
		} catch (Throwable t) {
			t.printStackTrace();
			LogManager.logSYSOUT("Avvio non riuscito: " + t);
		}
		if (vFrame == null) {
			// chiusura controllata, poi uscita con codice d'errore (closeApplication(true) uscirebbe con 0)
			SessionManager.getInstance().closeApplication(false);
			System.exit(-1);
		}
	}

	/**
	 * Avvia il programma con le impostazioni gia' lette: log, sessione di default, finestra principale.
	 * @return la finestra principale, null se l'avvio non e' riuscito
	 */
	static MainGuiFrame start() {
		SessionManager.getInstance().setRootFolder(System.getProperty("user.dir"));
		// senza moduli esterni nativi (linux, server, servizio, batch) non c'e' nulla da attendere
		if (IS_OS_LINUX || SERVER || SERVICE || BATCH || STANDALONE) {
			TELNET5250_MODULE_READY = true;
			SMETRAY_MODULE_READY = true;
		}

		// The log is set up before anything else, so later startup steps can log. The file name
		// never contains the password (see getInfoFromArgs).
		LogManager.setGlobalLogFileName(getInfoFromArgs(SERVER, ARGS));
		LogManager.LEVEL vLevel = LogManager.getDefaultLogLevel();
		if (StringUtility.isNotEmpty(iLogLevel)) {
			try {
				// An unknown level is reported on the console and the default level is kept.
				vLevel = LogManager.LEVEL.valueOf(iLogLevel.trim().toUpperCase());
			} catch (Exception e) {
				LogManager.logSYSOUT("Livello di log non valido: " + iLogLevel);
			}
		}
		LogManager.setDefaultLogLevel(vLevel);
		LogManager.initGlobalLog(LogManager.getGlobalLogFileName(), vLevel);
		LogManager.setIntialized(true);
		LogManager.setDebugMode(DEBUG);
		LogManager.setDebugStartup(DBG_STARTUP);
		LogManager.initAndLogStartup();
		if (LOG_MEMORY_PERIOD > 0) {
			LogManager.startMemoryMonitor();
		}

		if (SERVER) {
			// This runs after readSettings, so a queue given with --server:CODA replaces a
			// serverQName already set from the settings file.
			String vQueue = getServerQueueName(ARGS);
			if (StringUtility.isNotEmpty(vQueue)) {
				System.setProperty("Telbetix.smeui.uiserverside.name", vQueue);
			}
		}

		// la sessione vuole sempre un codice ambiente: vuoto se non indicato
		LoocupSession ls = SessionManager.getInstance().createSession(iServer, iUser, iPassword, iEnvironment != null ? iEnvironment : "", true, null);
		// Every step up to the finally runs inside a transaction of the default session, and that
		// transaction is closed even when startup fails.
		SessionManager.getInstance().openTransaction(ls.getClientSessionID());
		MainGuiFrame vFrame = null;
		try {
			// The encoding comes from --enc or the settings, and the "passed" flag is true only
			// when one of them gave a value.
			ls.setEncCodePassed(iEncCode != null);
			ls.setLoocupEncodingCode(iEncCode);
			EncodingManager.loadEncodings();
			LogManager.logStartup("TIM", "ENCLOAD", "Caricati encoding", "");

			if (XMLINI_PATH_FILE != null) {
				// A read error is caught below and aborts startup.
				SessionManager.getInstance().setDefaultXmlIni(readXmlIni());
			}
			// server dei moduli esterni (tray, emulatore 5250): risposte e richieste di funzioni e xml
			UISocketServer.getInstance().startServer(MainGuiFrame.JAVA_PORT);
			vFrame = new MainGuiFrame(iServer, iUser, iPassword, iEnvironment);
			LogManager.logStartup("TIM", "MAINFRM", "Creata finestra principale", "");
			// l'icona di notifica si lega alla finestra principale e serve gia' all'inizializzazione (eventi pendenti)
			if (!SERVICE && TRAY_ICON == null && !GraphicsEnvironment.isHeadless() && SystemTray.isSupported()) {
				TRAY_ICON = new UILoocUpTrayIconJDK();
			}
			vFrame.initialize();
			LogManager.logStartup("TIM", "MAININI", "Inizializzata finestra principale", "");

			if (SERVER || SERVICE) {
				// aReconnect is false here, so this is a first start and the server queue and all
				// frameworks are created.
				init_Server_Framework_BC_pingService(SessionManager.getInstance(), SessionManager.getInstance(), false);
				// The database log comes after the server, because remote mode reads the server
				// name.
				initDatabaseLog();
			}
			if (CLIENT || BATCH) {
				BCSingletonManager.getInstance();
				// il batch (come il client di backup) si collega al secondo indirizzo: per lui e' il server
				SERVER_CONN_THREAD = BATCH ? new ServerConnectionThread(MODE, "", -1, BCSingletonManager.BC_SERVER_IP, BCSingletonManager.BC_SERVER_PORT)
						: new ServerConnectionThread(MODE, BCSingletonManager.BC_SERVER_IP, BCSingletonManager.BC_SERVER_PORT,
						BCSingletonManager.BC_BACKUP_SERVER_IP, BCSingletonManager.BC_BACKUP_SERVER_PORT);
				SERVER_CONN_THREAD.start();
			}
			if (!SERVICE) {
				// This runs on the event thread and waits until the frame is visible. A service
				// never shows the frame.
				showMainFrame(vFrame);
			}
			synchronized (STARTED) {
				// This is set only after every step above has succeeded.
				STARTED = Boolean.TRUE;
			}
			LogManager.logStartup("TIM", "STARTED", "Avvio completato", "");
		} catch (Exception exc) {
			LogManager.error("Errore nell'avvio dell'applicazione", exc);
			// Any startup exception turns into a null frame, and main then closes and exits with
			// -1.
			vFrame = null;
		} finally {
			SessionManager.getInstance().closeTransaction();
		}
		return vFrame;
	}

	/**
	 * Log su database del server: "local" pulisce i database di sessione vecchi, "remote" scrive
	 * nella libreria LOG_DB_LIB dell'host. Servono server, utente e password.
	 */
	private static void initDatabaseLog() {
		// All three credentials are needed. Without them, or with --nodblog, there is no database
		// log at all.
		if (DISABLE_DB_LOG_SERVER || StringUtility.isEmpty(iServer) || StringUtility.isEmpty(iUser) || StringUtility.isEmpty(iPassword)) {
			return;
		}
		if ("local".equalsIgnoreCase(DB_LOG_TYPE)) {
			SessionFileDatabaseManager.getInstance().cleanOldDatabase(1);
		} else if ("remote".equalsIgnoreCase(DB_LOG_TYPE) && LOG_DB_LIB != null) {
			// This is reached only with a library set, so remote mode without --dblib logs
			// nothing.
			ProviderLogDatabaseManager.getInstance().init(iServer, iUser, iPassword, getLoocupServer() != null ? getLoocupServer().getServerName() : null, LOG_DB_LIB);
		}
	}

	private static String readXmlIni() throws java.io.IOException {
		// The file is read as UTF-8, whatever ENCODING says.
		return Telbetix.smec_s.utility.FileUtility.readFile(XMLINI_PATH_FILE, "UTF-8");
	}

	private static void showMainFrame(final MainGuiFrame aFrame) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// a tutto schermo anche dove nessun window manager gestisce la massimizzazione
				aFrame.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
				aFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
				aFrame.setVisible(true);
				aFrame.toFront();
			}
		});
	}

	/**
	 * Legge la riga di comando: valori posizionali (server, utente, password, ambiente, debug) e opzioni "--".
	 */
	static void readArguments(String[] aArgs) {
		// Only the credentials and the settings path are reset here. Mode and option flags keep
		// the values from an earlier call.
		iServer = null;
		iUser = null;
		iPassword = null;
		iEnvironment = null;
		SETTINGS_PATH = null;
		int vPos = 0;
		for (int i = 0; i < aArgs.length; i++) {
			String vArg = aArgs[i];
			if (vArg == null) {
				continue;
			}
			// Positional values are counted apart from options, so in "--debug srv usr" srv is
			// still the server. A sixth value and any after it are ignored.
			if (!vArg.startsWith("--")) {
				vPos++;
				switch (vPos) {
				case 1: iServer = vArg; break;
				case 2: iUser = vArg; break;
				case 3: iPassword = vArg; break;
				case 4: iEnvironment = vArg; break;
				// A fifth value other than "debug" sets DEBUG to false, undoing an earlier
				// --debug.
				case 5: DEBUG = "debug".equalsIgnoreCase(vArg); break;
				default: break;
				}
				continue;
			}
			String vName = vArg.substring(2);
			String vValue = null;
			// The split happens at the first colon only, so "--settings:C:\x.properties" keeps
			// "C:\x.properties" as the value.
			int vSep = vName.indexOf(':');
			if (vSep >= 0) {
				vValue = vName.substring(vSep + 1);
				vName = vName.substring(0, vSep);
			}
			// Only the name is lower-cased, and values keep their case.
			vName = vName.toLowerCase();
			// Unknown names fall through every branch and are ignored.
			if ("client".equals(vName)) {
				CLIENT = true;
				// With several mode options, each one sets its own flag but the last one decides
				// MODE. For example, "--client --server" gives CLIENT and SERVER true and MODE 3.
				MODE = 1;
			} else if ("backupclient".equals(vName)) {
				CLIENT = true;
				MODE = 2;
			} else if ("server".equals(vName)) {
				SERVER = true;
				MODE = 3;
			} else if ("backupserver".equals(vName)) {
				SERVER = true;
				MODE = 4;
			} else if ("batch".equals(vName)) {
				BATCH = true;
				MODE = 5;
			} else if ("service".equals(vName)) {
				SERVICE = true;
				SERVICE_NAME = vValue != null ? vValue : "";
			} else if ("appserver".equals(vName)) {
				START_APP_SERVER = true;
			} else if ("xmlini".equals(vName)) {
				// readSettings replaces "DEFAULT" with XMLINI_DEFAULT_PATH_FILE under the working
				// folder.
				XMLINI_PATH_FILE = StringUtility.isNotEmpty(vValue) ? vValue : "DEFAULT";
			} else if ("settings".equals(vName)) {
				SETTINGS_PATH = vValue;
			} else if ("initdata".equals(vName)) {
				INIT_DATA_FILE = vValue;
			} else if ("enc".equals(vName)) {
				iEncCode = vValue;
			} else if ("lang".equals(vName)) {
				iLocalePreEnvChoice = toLocale(vValue);
			} else if ("pwd".equals(vName)) {
				// --pwd and the third positional value both set the password, and whichever comes
				// later wins.
				iPassword = vValue;
			} else if ("subsystem".equals(vName)) {
				SUBSYSTEM = vValue;
			} else if ("keepalive".equals(vName)) {
				SESSION_KEEP_ALIVE_STRATEGY = vValue;
			} else if ("dblog".equals(vName)) {
				DB_LOG_TYPE = vValue;
			} else if ("dblib".equals(vName)) {
				LOG_DB_LIB = vValue;
			} else if ("dbclean".equals(vName)) {
				DB_LOG_CLEAN_PERIOD = vValue;
			} else if ("nodblog".equals(vName)) {
				DISABLE_DB_LOG_SERVER = true;
			} else if ("redir".equals(vName) && vValue != null) {
				// The value must be a REDIR_TYPE name in any case, and anything else throws
				// IllegalArgumentException out of main.
				CONSOLE_REDIR = SessionManager.REDIR_TYPE.valueOf(vValue.toUpperCase());
			} else if ("debug".equals(vName)) {
				DEBUG = true;
			} else if ("developer".equals(vName)) {
				DEVELOPER = true;
			} else if ("logstartup".equals(vName)) {
				DBG_STARTUP = true;
			} else if ("logmemory".equals(vName)) {
				// No value means 300 seconds, and a non-numeric value throws NumberFormatException
				// out of main.
				LOG_MEMORY_PERIOD = vValue != null ? Long.parseLong(vValue.trim()) : 300;
			} else if ("logcom".equals(vName)) {
				LOG_COM = true;
			} else if ("logtransaction".equals(vName)) {
				LOG_TRANSACTION = true;
			} else if ("clearqueue".equals(vName)) {
				CLEAR_SERVER_QUEUE = true;
			} else if ("preservequeue".equals(vName)) {
				PRESERVE_QUEUE_SERVER = true;
			} else if ("noinipage".equals(vName)) {
				NO_INI_PAGE = true;
			} else if ("nouiforminit".equals(vName)) {
				NO_UIFORM_INIT = true;
			} else if ("nohint".equals(vName)) {
				SHOW_HINT_DIALOG = false;
			} else if ("forcemsg".equals(vName)) {
				FORCE_SERVER_MSG_ENABLED = true;
			}
		}
	}

	/**
	 * Completa con il file delle impostazioni cio' che la riga di comando non ha dato.
	 * Con un XML iniziale e senza credenziali valide l'ambiente e' standalone, senza coda server.
	 */
	static void readSettings(File aSettingsFile) {
		Properties vProp = new Properties();
		// A missing or unreadable file leaves the properties empty, so only the defaults below
		// apply.
		if (aSettingsFile != null && aSettingsFile.isFile()) {
			try (InputStream vIn = new FileInputStream(aSettingsFile)) {
				vProp.load(vIn);
			} catch (Exception e) {
				LogManager.logSYSOUT("Impossibile leggere le impostazioni " + aSettingsFile.getAbsolutePath() + ": " + e.getMessage());
			}
		}
		// --xmlini on the command line starts without host: no credentials from the file
		if (XMLINI_PATH_FILE == null) {
			iServer = iServer != null ? iServer : emptyToNull(vProp.getProperty("server"));
			iUser = iUser != null ? iUser : emptyToNull(vProp.getProperty("user"));
			iPassword = iPassword != null ? iPassword : emptyToNull(vProp.getProperty("password"));
			iEnvironment = iEnvironment != null ? iEnvironment : emptyToNull(vProp.getProperty("env"));
		}
		// This is checked again after the credentials, so an xmlini taken from the file still lets
		// that file's own credentials load.
		if (XMLINI_PATH_FILE == null) {
			XMLINI_PATH_FILE = emptyToNull(vProp.getProperty("xmlini"));
		}
		if (iEncCode == null) {
			iEncCode = emptyToNull(vProp.getProperty("loocupEncCode"));
		}
		// The file can only turn debug on, never off.
		if ("debug".equalsIgnoreCase(vProp.getProperty("debugMode"))) {
			DEBUG = true;
		}
		// This always comes from the file, because the command line has no log level option.
		iLogLevel = emptyToNull(vProp.getProperty("logLevel"));
		// porte locali: del server http interno (--appserver, 0 = libera), del server dei moduli esterni
		// (0 = libera) e dei moduli tray ed emulatore 5250 (0 = assenti)
		MainGuiFrame.HTTP_PORT = Integer.parseInt(vProp.getProperty("httpPort", "" + MainGuiFrame.HTTP_PORT).trim());
		MainGuiFrame.JAVA_PORT = Integer.parseInt(vProp.getProperty("javaPort", "0").trim());
		MainGuiFrame.SMETRAY_PORT = Integer.parseInt(vProp.getProperty("smetrayPort", "0").trim());
		MainGuiFrame.SMEUICLT_PORT = Integer.parseInt(vProp.getProperty("smeuicltPort", "0").trim());
		// Applied only when no queue name is set yet as a system property.
		if (SERVER && System.getProperty("Telbetix.smeui.uiserverside.name") == null && emptyToNull(vProp.getProperty("serverQName")) != null) {
			System.setProperty("Telbetix.smeui.uiserverside.name", vProp.getProperty("serverQName").trim());
		}
		if (XMLINI_PATH_FILE != null) {
			if ("DEFAULT".equals(XMLINI_PATH_FILE)) {
				XMLINI_PATH_FILE = System.getProperty("user.dir") + File.separator + XMLINI_DEFAULT_PATH_FILE;
			} else if (!new File(XMLINI_PATH_FILE).isAbsolute()) {
				XMLINI_PATH_FILE = new File(System.getProperty("user.dir"), XMLINI_PATH_FILE).getPath();
			}
			// Any XML initial file, whether from the command line or the settings, makes the run
			// standalone. Missing any one of server, user or password also means no server queue.
			IS_TELBETIX_ENV = false;
			STANDALONE = true;
			// con credenziali l'XML iniziale puo' convivere con la coda server dell'host
			NO_SERVER_QUEUE = iServer == null || iUser == null || iPassword == null;
		}
	}

	private static String emptyToNull(String aValue) {
		// Blank values count as missing, and the values that are kept are trimmed.
		return aValue == null || aValue.trim().length() == 0 ? null : aValue.trim();
	}

	private static Locale toLocale(String aValue) {
		if (StringUtility.isEmpty(aValue)) {
			return null;
		}
		// "it_IT" and "it-IT" both give language it and country IT, and any parts after the third
		// are ignored.
		String[] vParts = aValue.split("[_-]");
		if (vParts.length == 1) {
			return new Locale(vParts[0]);
		} else if (vParts.length == 2) {
			return new Locale(vParts[0], vParts[1]);
		}
		return new Locale(vParts[0], vParts[1], vParts[2]);
	}

	private static String getServerQueueName(String[] aArgs) {
		for (int i = 0; aArgs != null && i < aArgs.length; i++) {
			// The first "--server:" wins. The prefix test ignores case, but the queue name keeps
			// its case.
			if (aArgs[i] != null && aArgs[i].toLowerCase().startsWith("--server:")) {
				return aArgs[i].substring("--server:".length());
			}
		}
		return null;
	}

	/**
	 * Informazioni di avvio per il nome del file di log: server, utente e ambiente (mai la password)
	 * e, in modalita' server, la coda passata con --server:CODA.
	 */
	public static String getInfoFromArgs(boolean aServerMode, String[] aArgs) {
		StringBuilder vInfo = new StringBuilder();
		int vPos = 0;
		for (int i = 0; aArgs != null && i < aArgs.length; i++) {
			String vArg = aArgs[i];
			if (vArg == null) {
				continue;
			}
			if (vArg.startsWith("--")) {
				continue;
			}
			vPos++;
			// Only positions 1, 2 and 4 (server, user, environment) are used; position 3 is the
			// password. For example, "srv usr pwd env --server:Q" in server mode gives
			// "srv_usr_env_Q".
			if ((vPos == 1 || vPos == 2 || vPos == 4) && vArg.trim().length() > 0) {
				if (vInfo.length() > 0) {
					vInfo.append("_");
				}
				vInfo.append(vArg.trim());
			}
		}
		if (aServerMode) {
			String vQueue = getServerQueueName(aArgs);
			if (StringUtility.isNotEmpty(vQueue)) {
				if (vInfo.length() > 0) {
					vInfo.append("_");
				}
				vInfo.append(vQueue.trim());
			}
		}
		if (vInfo.length() == 0) {
			// STANDALONE is set only by readSettings, so an empty result before that is always
			// "loocup".
			vInfo.append(STANDALONE ? "standalone" : "loocup");
		}
		return vInfo.toString();
	}

	/**
	 * Avvia la coda server (con l'host), i framework dei provider (A37 IoT, A38, A39, WsC),
	 * la business continuity lato server e il servizio di ping delle code.
	 * @param aSessionManager gestore delle sessioni
	 * @param aPingListener ascoltatore degli errori di ping
	 * @param aReconnect true dopo una riconnessione: la coda server esistente viene ricreata
	 */
	public static synchronized void init_Server_Framework_BC_pingService(SessionManager aSessionManager, PingExceptionListener aPingListener, boolean aReconnect) {
		// The method is synchronized, so two concurrent calls cannot both find iLoocupServer null
		// and start two servers.
		if (SERVER && !NO_SERVER_QUEUE) {
			// On reconnect with a running server, its queue is rebuilt. With no server yet, a
			// server is created whether or not this is a reconnect.
			if (iLoocupServer != null && aReconnect) {
				iLoocupServer.initQueue();
				iLoocupServer.setAS400Connected(true);
				LogManager.logStartup("TIM", "SRVQUE", "Ricreate code server", "");
			} else if (iLoocupServer == null) {
				iLoocupServer = new UILoocupServer();
				// The daemon timer with delay 0 runs the server task once, straight away, on its
				// own thread, and does not keep the JVM alive.
				new Timer("UILoocupServer", true).schedule(iLoocupServer, 0);
				LogManager.logStartup("TIM", "SRVSTR", "Avviato server", iLoocupServer.getServerName());
			}
			iBCServerManager = BCServerManager.getInstance();
		}
		// come nella chiusura (SessionManager.closeListener_Server_A37_A38_A39) un framework in errore non ferma gli altri
		try {
			// A first start always initializes the framework. A reconnect only restarts frameworks
			// that have none.
			if (!aReconnect || SPIIoTFrameworkManager.getInstance().getFramework() == null) {
				SPIIoTFrameworkManager.getInstance().init();
			}
		} catch (Throwable t) {
			LogManager.error("init_Server_Framework_BC_pingService - Controlled Exception - Error starting SPIIoTFramework", t);
		}
		try {
			if (!aReconnect || UILOA38FrameworkManager.getInstance().getFramework() == null) {
				UILOA38FrameworkManager.getInstance().init();
			}
		} catch (Throwable t) {
			LogManager.error("init_Server_Framework_BC_pingService - Controlled Exception - Error starting UILOA38Framework", t);
		}
		try {
			if (!aReconnect || UILOA39FrameworkManager.getInstance().getFramework() == null) {
				UILOA39FrameworkManager.getInstance().init();
			}
		} catch (Throwable t) {
			LogManager.error("init_Server_Framework_BC_pingService - Controlled Exception - Error starting UILOA39Framework", t);
		}
		try {
			if (!aReconnect || SPIWsCFrameworkManager.getInstance().getFramework() == null) {
				SPIWsCFrameworkManager.getInstance().init();
			}
		} catch (Throwable t) {
			LogManager.error("init_Server_Framework_BC_pingService - Controlled Exception - Error starting SPIWsCFramework", t);
		}
		LogManager.logStartup("TIM", "FRMWRK", "Inizializzati framework", "");
		// Ping runs only in a host environment, and standalone runs set IS_TELBETIX_ENV to false.
		if (IS_TELBETIX_ENV) {
			aSessionManager.startPingService();
			// The ping listener is added only once across reconnects.
			if (aSessionManager.getPingService() != null && aPingListener != null
					&& !aSessionManager.getPingService().isPingExceptionListenerDefined()) {
				aSessionManager.getPingService().addPingExceptionListener(aPingListener);
			}
			LogManager.logStartup("TIM", "INIPING", "Avviato thread ping", "");
		}
	}

	/**
	 * Chiude i moduli esterni nativi (emulatore 5250 e modulo di tray) avviati con l'applicazione.
	 */
	public static void closeExternalModules() {
		// PIDs are reset to -1, so a second call kills nothing.
		if (SMEUICLT_PID > 0) {
			SystemUtils.killProcess(SMEUICLT_PID);
			SMEUICLT_PID = -1;
		}
		if (SMETRAY_PID > 0) {
			SystemUtils.killProcess(SMETRAY_PID);
			SMETRAY_PID = -1;
		}
		TELNET5250_MODULE_READY = false;
		SMETRAY_MODULE_READY = false;
	}

	/**
	 * Nessun messaggio a video dove non c'e' un utente: server (salvo forzatura), servizio, web app, batch.
	 */
	public static boolean isMessagesDisabled() {
		return (SERVER && !FORCE_SERVER_MSG_ENABLED) || SERVICE || isWEBAPP() || BATCH;
	}

	public static boolean isInteractiverMode() {
		return !SERVER && !SERVICE && !isWEBAPP();
	}

	/**
	 * Ambiente di produzione: mai in debug o per lo sviluppatore; altrimenti dalla variabile *PRODUCTION
	 * ("1" o "SI"), in sua assenza aDefault.
	 */
	public static boolean isProductionEnv(boolean aDefault) {
		if (DEBUG || DEVELOPER) {
			return false;
		}
		String vValue = UIVariableManager.getVarValue("*PRODUCTION");
		if (StringUtility.isEmpty(vValue)) {
			return aDefault;
		}
		// "YES" is accepted as well, in any case, like "SI".
		return "1".equals(vValue.trim()) || "SI".equalsIgnoreCase(vValue.trim()) || "YES".equalsIgnoreCase(vValue.trim());
	}

	/**
	 * Decodifica un codice di sessione client: 8 caratteri in base 36 con l'ora di creazione,
	 * poi "--DFT" (default), "--BCH" (batch) o "_" e il progressivo esadecimale.
	 */
	public static String getIDClient(String aIdClient) {
		// Underscores in the first 8 characters are dropped before parsing. For example,
		// "0000000A_1F" gives time 10 ms after the epoch and "sessione 31". Input shorter than 8
		// characters or a bad number throws.
		String vId = aIdClient.trim();
		long vTime = Long.parseLong(StringUtility.replace(vId.substring(0, 8), "_", ""), 36);
		String vSuffix = vId.substring(8);
		String vKind;
		if ("--DFT".equals(vSuffix)) {
			vKind = "sessione di default";
		} else if ("--BCH".equals(vSuffix)) {
			vKind = "sessione batch";
		} else if (vSuffix.startsWith("_")) {
			vKind = "sessione " + Long.parseLong(vSuffix.substring(1), 16);
		} else {
			throw new IllegalArgumentException("Codice sessione non valido: " + aIdClient);
		}
		// SimpleDateFormat uses the default time zone.
		return vKind + " creata il " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(vTime));
	}

	private static LoocupSession getCurrentSession() {
		SessionManager vSm = SessionManager.getInstance();
		// Before a default session exists, the getters and setters below use the static fields.
		// After that they use the session returned by getTransaction(false).
		if (vSm.getDefaultSession() == null) {
			return null;
		}
		return vSm.getTransaction(false);
	}

	public static String getEncCode() {
		LoocupSession ls = getCurrentSession();
		return ls != null ? ls.getLoocupEncodingCode() : iEncCode;
	}

	public static void setEncCode(String aEncCode) {
		LoocupSession ls = getCurrentSession();
		if (ls != null) {
			ls.setLoocupEncodingCode(aEncCode);
		} else {
			iEncCode = aEncCode;
		}
	}

	public static boolean getEncPassed() {
		LoocupSession ls = getCurrentSession();
		return ls != null ? ls.getEncCodePassed() : iEncPassed;
	}

	public static void setEncPassed(boolean aEncPassed) {
		LoocupSession ls = getCurrentSession();
		if (ls != null) {
			ls.setEncCodePassed(aEncPassed);
		} else {
			iEncPassed = aEncPassed;
		}
	}

	public static int getCCSID() {
		LoocupSession ls = getCurrentSession();
		return ls != null ? ls.getCCSID() : iCCSID;
	}

	public static void setCCSID(int aCCSID) {
		LoocupSession ls = getCurrentSession();
		if (ls != null) {
			ls.setCCSID(aCCSID);
		} else {
			iCCSID = aCCSID;
		}
	}

	/** Lingua dei messaggi prima della scelta dell'ambiente (--lang), null se non indicata */
	public static Locale getLocalePreEnvChoiceMessage() {
		return iLocalePreEnvChoice;
	}

	public static String getCompany() {
		return UIVariableManager.getVarValue("PROVIDER_COMPANY", "");
	}

	public static String getResponsabile() {
		return UIVariableManager.getVarValue("PROVIDER_RESPONSABILE", "");
	}

	public static String getMailResponsabile() {
		return UIVariableManager.getVarValue("PROVIDER_MAIL_RESPONSABILE", "");
	}

	public static boolean isWEBAPP() {
		return iWEBAPP;
	}

	public static void setWEBAPP(boolean aWebApp) {
		iWEBAPP = aWebApp;
	}

	public static boolean isExitRequestedFromUser() {
		return iExitRequestedFromUser;
	}

	public static void setExitRequestedFromUser(boolean aExitRequested) {
		iExitRequestedFromUser = aExitRequested;
	}

	public static String getCurrentAppContextMessage() {
		return iCurrentAppContextMessage;
	}

	public static void setCurrentAppContextMessage(String aMessage) {
		iCurrentAppContextMessage = aMessage;
	}

	public static void setTELNET5250_MODULE_READY(boolean aReady) {
		TELNET5250_MODULE_READY = aReady;
	}

	public static void setSMETRAY_MODULE_READY(boolean aReady) {
		SMETRAY_MODULE_READY = aReady;
	}

	public static UILoocupServer getLoocupServer() {
		return iLoocupServer;
	}

	public static UILoocupClient getLoocupClient() {
		return iLoocupClient;
	}

	public static void setLoocupClient(UILoocupClient aClient) {
		iLoocupClient = aClient;
	}

	public static UILoocupClient getLoocupBackupClient() {
		return iLoocupBackupClient;
	}

	public static void setLoocupBackupClient(UILoocupClient aClient) {
		iLoocupBackupClient = aClient;
	}

	public static BCServerManager getBCServerManager() {
		return iBCServerManager;
	}

	public static LoocupServerDispatcher getServerDispatcher() {
		return iServerDispatcher;
	}

	public static void setServerDispatcher(LoocupServerDispatcher aDispatcher) {
		iServerDispatcher = aDispatcher;
	}
}
