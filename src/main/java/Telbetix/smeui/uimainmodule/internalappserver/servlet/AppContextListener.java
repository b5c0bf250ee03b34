/*
 * Starts and stops a provider web application inside a servlet container. On deploy,
 * contextInitialized schedules a task that calls initContext five seconds later on a one-thread
 * executor. initContext derives a per-context configuration folder, seeds it with a default
 * configuration.properties, and loads its values into the instance fields and WebConfigManager. It
 * then runs ordered connection checks, configures LogManager and the MainApplication globals, and
 * creates, connects and starts the master session. initDatabase runs in the same task, reading the
 * same fields, only when MainApplication.STARTED became true. contextDestroyed tears down the
 * session, logging and executors, each step isolated so that one failure does not skip the rest.
 */
package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.net.UIPingQueuesService;
import Telbetix.smec_s.net.check.ProviderCheckConnection;
import Telbetix.smec_s.net.check.ProviderCheckResult;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.log.LogAppContextListener;
import Telbetix.smeui.uicart.UICart;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiresource.utility.MappingPath;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;
import Telbetix.smeui.uiutilities.database.export.ProviderLogDatabaseManager;
import Telbetix.smeui.uiutilities.database.export.SessionFileDatabaseManager;
import Telbetix.smeui.uiutilities.file.ResourceUnzipUtility;
import Telbetix.webapp.config.WebConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

/**
 * Registered through the annotation, so the container calls contextInitialized on deploy and
 * contextDestroyed on undeploy. The instance holds the configuration read from disk and the
 * start-up executor it creates.
 */
@WebListener
public class AppContextListener implements ServletContextListener {

	// folder per i file di avvio provider: il nome base ma senza sottocartelle
	// (che saranno inserite grazie al contextPath che sara' trattato come nome
	// della relativa cartella)
	private static final String CONFIG_PATH = "etc/provider/";
	/**
	 * Not per context: the context name goes into the start script's file name instead of into a
	 * subfolder.
	 */
	private static final String BIN_PATH = "etc/provider/bin";
	private static final String CONFIG_FILENAME = "configuration.properties";
	/**
	 * Holds the CRC32 digest of configuration.properties, written after a successful start;
	 * isConfigurationChecked compares it with the current file to decide whether this
	 * configuration was already proven.
	 */
	private static final String CONFIG_FILENAME_CHECKED = "configuration.properties.checked";
	/**
	 * Subfolder passed to the unzip of providerfiles.zip, and the fallback root folder when the
	 * unzip returns no path.
	 */
	private static final String PROVIDER_FILES = "providerfiles/";
	private static final String PROVIDER_ZIP_FILES = "providerfiles.zip";
	/**
	 * Read by loadVersion from the same per-context folder as the configuration.
	 */
	private static final String VERSION_FILENAME = "version.properties";

	/**
	 * Filled by loadConfiguration through getProperty, which returns an empty string rather than
	 * null for absent keys. Before loading, the first ten fields start as "" and the rest as null.
	 */
	private String user = "";
	private String password = "";
	private String server = "";
	private String env = "";
	private String loocupEncCode = "";
	private String logLevel = "";
	private String logComunication = "";
	private String debugMode = "";
	private String rootFolder = "";
	private String serverQName = "";
	private String pingPeriod;
	private String subsystem;
	private String cleanDBPeriod;
	private String dblogtype;
	private String logdblib;
	private String xmlini;
	private String preserveQueueServer;
	private String logPath = null;
	private String logRollingFileNum;
	private String logRollingFileSize;
	private String logMaxAgeDays;
	private String mappingPath;
	private String logMsgMaxLength;
	private String logLongMsg;
	private String publicUrl;
	private String privateUrl;
	private String dbgPageEnabled;

	/**
	 * Runs the delayed start-up task; created in contextInitialized and stopped in
	 * contextDestroyed.
	 */
	ScheduledExecutorService initSchedulerExecutorService;
	ScheduledExecutorService initDatabeSchedulerExecutorService;

	/**
	 * Steps run in a fixed order: application close, transaction close, log scheduler, logger,
	 * both executors, then SessionManager.destroy. Progress is reported through
	 * LogAppContextListener, which these steps keep using after LogManager.closeLogger at step 4.
	 */
	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {

		LogAppContextListener.getInstance().info("ContextDestroyed_1");
		// With no default session, start-up never got as far as createSession, so only the start-up
		// executor is stopped here, cancelling any pending start-up task; nothing below is torn down.
		if (SessionManager.getInstance().getDefaultSession() == null) {
			LogAppContextListener.getInstance().info("ContextDestroyed_1bis: - sessione di default non definita. Esco da ContextDestroyed ");
			if (initSchedulerExecutorService != null) {
				initSchedulerExecutorService.shutdownNow();
			}
			return;
		}

		// Throwable is caught, not only Exception, so even an Error here lets the remaining steps
		// run.
		try {
			SessionManager.getInstance().closeApplication(false);
		} catch (Throwable t) {
			LogAppContextListener.getInstance().log("Error in contextDestroyed procedure_1", t);
		}

		LogAppContextListener.getInstance().info("ContextDestroyed_2");
		try {
			SessionManager.getInstance().closeTransaction();
		} catch (Throwable t) {
			LogAppContextListener.getInstance().log("Error in contextDestroyed procedure_2", t);
		}

		LogAppContextListener.getInstance().info("ContextDestroyed_3");
		try {
			LogManager.shutDownScheduler();
		} catch (Exception e) {
			LogAppContextListener.getInstance().log("Error shutting down LogManager_3", e);
		}

		LogAppContextListener.getInstance().info("ContextDestroyed_4");
		try {
			LogManager.closeLogger();
		} catch (Exception e) {
			LogAppContextListener.getInstance().log("Error closing Logger_4", e);
		}

		LogAppContextListener.getInstance().info("ContextDestroyed_5");
		try {
			if (initSchedulerExecutorService != null) {
				// shutdown, unlike the shutdownNow used when there is no default session, lets a
				// task that is already running finish.
				initSchedulerExecutorService.shutdown();
			}
		} catch (Exception e) {
			LogAppContextListener.getInstance().log("Error shutting down initSchedulerExecutorService_5", e);
		}
		LogAppContextListener.getInstance().info("ContextDestroyed_6");
		try {
			if (initDatabeSchedulerExecutorService != null) {
				initDatabeSchedulerExecutorService.shutdown();
			}
		} catch (Exception e) {
			LogAppContextListener.getInstance().log("Error shutting down initDatabeSchedulerExecutorService_6", e);
		}

		LogAppContextListener.getInstance().info("ContextDestroyed_7");
		try {
			// Destroyed last, after its application and transaction were closed above; a failure
			// is also printed to standard error.
			SessionManager.getInstance().destroy();
		} catch (Throwable t) {
			t.printStackTrace();
			LogAppContextListener.getInstance().log("Error in contextDestroyed procedure_7", t);
		}

		LogAppContextListener.getInstance().info("ContextDestroyed_8_END");
	}

	/**
	 * Returns as soon as the task is scheduled, so the container's deploy does not wait for the
	 * network checks and the session start. Failures inside the task are only logged and never
	 * reach the container.
	 */
	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {

		int delta = 0;
		// Fixed to true, so the scheduled else branch is the one taken; delta is added to the
		// five-second delay.
		boolean testStartInThread = true;
		if (!testStartInThread) {

			try {
				initContext(servletContextEvent);
				initDatabase();
			} catch (Exception e) {
				LogAppContextListener.getInstance().log("", e);
			}

		} else {

			final ServletContextEvent servletContextEventFinal = servletContextEvent;
			try {
				TimerTask t = new TimerTask(){

					@Override
					public void run() {
						try {
							// initDatabase reads the fields loaded and the globals set by
							// initContext, so both must run in this order in the same task.
							initContext(servletContextEventFinal);
							// inizializza il DB solo se il thread di inizializzazione e' andato a buon fine
							//	altrimenti si avviera' un accesso al db che servirebbe solo
							//	per creare una exception
							if (MainApplication.STARTED) {
								initDatabase();
							}
						} catch (Exception e) {
							LogAppContextListener.getInstance().log("initContext", e);
						}
					}
				};
				// Created lazily, and again after contextDestroyed shut it down; without a default
				// session that shutdown cancels a pending start-up task.
				if (initSchedulerExecutorService == null || initSchedulerExecutorService.isShutdown()) {
					initSchedulerExecutorService = Executors.newSingleThreadScheduledExecutor();
				}
				// A second contextInitialized on the same instance reuses the executor unless
				// contextDestroyed has shut it down.
				initSchedulerExecutorService.schedule(t, 5 + delta,  TimeUnit.SECONDS); //fare un periodo opportuno in base al time.out http

			} catch (Exception e) {
				LogAppContextListener.getInstance().log("initContext-timerTask", e);
			}

		}

	}

	/**
	 * Each progress step goes to the log and also becomes MainApplication's current context
	 * message, which err later embeds as the last completed operation.
	 */
	private void out(String msg) {
		LogAppContextListener.getInstance().info(msg);
		MainApplication.setCurrentAppContextMessage(msg);
	}
	/**
	 * Needs non-empty server, user and password, and DB logging not disabled. DB_LOG_TYPE comes
	 * from the uppercased dblogtype, hence the case-insensitive compare. "local" cleans the
	 * session file database with argument 1. "remote" with a non-null library initializes the
	 * provider log database with the session's credentials and queue name. Any other value, e.g.
	 * an empty dblogtype, only logs the end step.
	 */
	private void initDatabase() {

		boolean credentialNotNull = server != null && server.length() > 0 && user != null && user.length() > 0 && password != null && password.length() > 0;
		if (!MainApplication.DISABLE_DB_LOG_SERVER && credentialNotNull) {

			out("initdb-1");
			if ("local".equalsIgnoreCase(MainApplication.DB_LOG_TYPE)) {

				out("initdb-2");
				SessionFileDatabaseManager.getInstance().cleanOldDatabase(1);
				out("initdb-2b");

			} else if ("remote".equalsIgnoreCase(MainApplication.DB_LOG_TYPE) && MainApplication.LOG_DB_LIB != null && credentialNotNull) {

				out("initdb-3a");
				ProviderLogDatabaseManager.getInstance().init(server, user, password, serverQName, MainApplication.LOG_DB_LIB);
				out("initdb-4b");
			}
		}

		out("initdb-4-End");

	}

	/**
	 * Carica le configurazioni dal file configuration.properties:
	 *   1. Se e' presente solo xmlini = avvio del provider in modalita' standalone
	 *   2. Se sono presenti parametri di collegamento = avvio del provider collegato al server telbetix
	 *
	 */
	private void initContext(ServletContextEvent servletContextEvent) throws Exception {

		out("initContext_1");
		// An existing default session makes this run return before any global flag, folder or file
		// is touched.
		if (SessionManager.getInstance().getDefaultSession() != null) {

			out("initContext_1bis sessione di default gia' definita: esco da initContext ");
			return;

		} else {

			// Stays false until initGlobalLog below, so any early return from the checks leaves
			// the logger marked uninitialized.
			LogManager.setIntialized(false);
			// non vengono trattati eventuali doppi avvii

			MainApplication.SERVER = true;
			MainApplication.CLIENT = false;
			MainApplication.setWEBAPP(true);
			MainApplication.START_APP_SERVER = false; // NON viene fatto partire il servlet server_standalone!
			MainApplication.MODE = 3;
			MainApplication.CONSOLE_REDIR = SessionManager.REDIR_TYPE.CONSOLE;
			SessionManager.getInstance().clearStartupErrorList();

			String providerConfigFolder = null;

			out("initContext_2: Set parametri ");
			EncodingManager.cleanEncodings();

			out("initContext_3: cleanEncodings");

			// The context path names the configuration subfolder: for "/shop",
			// providerConfigFolder is <APPDATA>/etc/provider/shop and contextName is "shop". A
			// root deployment with an empty path uses etc/provider/ itself and sets no context
			// name.
			String contextPath = servletContextEvent.getServletContext().getContextPath();
			String contextName = null;

			if (contextPath != null && contextPath.trim().length() > 0) {

				if (contextPath.startsWith("/")) {
					providerConfigFolder = FileUtility.getAPPDATAPath() + File.separator + CONFIG_PATH + contextPath.substring(1);
					contextName = contextPath.substring(1);
				} else {
					providerConfigFolder = FileUtility.getAPPDATAPath() + File.separator + CONFIG_PATH + contextPath;
					contextName = contextPath;
				}
				SessionManager.getInstance().setWebAppContextName(contextName);

			} else {

				providerConfigFolder =  FileUtility.getAPPDATAPath() + File.separator + CONFIG_PATH;
			}

			out("initContext_4: determinato context path in " + providerConfigFolder);
			Path destDir = Paths.get(providerConfigFolder);

			out("initContext_5");
			// True only when this run created the folder. It then skips the .checked comparison,
			// disables retry on error and stops start-up before connecting.
			boolean isFirstDeploy = false;

			// Crea la struttura destinata ad ospitare i file di avvio come configuration.properties
			if (!Files.exists(destDir)) {

				try {

					Files.createDirectories(destDir);
					isFirstDeploy = true;
					out("initContext_6: primo deploy creata cartella");

				} catch (Exception vEx) {

					String msg = "Errore creating " + destDir.toAbsolutePath();
					LogAppContextListener.getInstance().log("initContext_6err:" + msg, vEx);
					SessionManager.getInstance().addStartupErrorMessage("deploy", "directory creation ", msg + ": " + vEx.getMessage());
					throw vEx;
				}
			}
			// On a brand-new folder this is always true here. The default file is copied only into
			// an empty folder, which is why ext is created afterwards: creating it first would
			// leave the folder non-empty and the copy would never happen. A missing resource
			// copies nothing, and loadConfiguration then fails on the absent file.
			if (destDir.toFile().listFiles().length < 1) {
				// se la cartella e' vuota vuol dire che la configurazione e di default

				try {
					InputStream sourceConfigInputStream = servletContextEvent.getServletContext().getResourceAsStream("/WEB-INF/resources/configuration.properties");

					if (sourceConfigInputStream != null) {

						Path target = Paths.get(providerConfigFolder, CONFIG_FILENAME);
						Files.copy(sourceConfigInputStream, target);
					}

				} catch (Exception e) {
					String msg = "Errore reading " + CONFIG_FILENAME;
					LogAppContextListener.getInstance().log(msg, e);
					SessionManager.getInstance().addStartupErrorMessage("deploy", "configuration error", msg + ": " + e.getMessage());
					throw e;
				}
			}

			out("initContext_7");
			// Per-context ext folder; the start script below builds its library list from the jars
			// found here.
			Path destExtDir = Paths.get(providerConfigFolder, "ext");
			out("initContext_8");

			if (!Files.exists(destExtDir)) {

				try {

					Files.createDirectories(destExtDir);
					out("initContext_9");

				} catch (Exception vEx) {

					String msg = "Errore creating " + destExtDir.toAbsolutePath();
					LogAppContextListener.getInstance().log("9err: " + msg, vEx);
					SessionManager.getInstance().addStartupErrorMessage("deploy", "directory creation ", msg + ": " + vEx.getMessage());
					throw vEx;
				}
			}
			out("initContext_10");

			// crea lo script bash di avvio con le librerie della cartella ext (disattivato)
			boolean attivare = false;
			if (SystemUtils.IS_OS_LINUX && attivare) {

				try {

					// The script is named start_provider_<context>.sh, or start_provider.sh for
					// the root context, and is written only when absent.
					String vStartFilePath = FileUtility.getAPPDATAPath() + File.separator + BIN_PATH + File.separator;
					if (contextName != null) {

						vStartFilePath += "start_provider_" + contextName  + ".sh";

					} else {

						vStartFilePath += "start_provider.sh";
					}
					File f = new File(vStartFilePath );
					if (!f.exists()) {
						f.getParentFile().mkdirs();
						StringBuilder b = new StringBuilder("#!/bin/bash\n");
						b.append("MYPATHS=$(find ").append(destExtDir.toAbsolutePath()).append("/*.jar -type f | paste -d, -s)\n");
						b.append("/opt/payara41/bin/asadmin start domain --libraries $MYPATHS\n");
						FileUtility.write(b.toString(), f, "UTF-8", false);
						Files.setPosixFilePermissions(Paths.get(vStartFilePath), PosixFilePermissions.fromString("rwxrwxrwx"));
						out("initContext_11");
					}

				} catch (Exception e) {

					LogAppContextListener.getInstance().log("11err: - Errore nella creazione dei bash di avvio", e);
				}
			}

			// Carica le configurazioni da file
			try{
				// An IOException, including a missing configuration.properties, is recorded as a
				// start-up error and rethrown to the scheduled task, which only logs it.
				loadConfiguration(providerConfigFolder);
				out("initContext_11bis");

			} catch (IOException e1){

				LogAppContextListener.getInstance().log("11bis-err: Error loading configuration ", e1);
				SessionManager.getInstance().addStartupErrorMessage("deploy", "configuration error", "Error loading configuration : " + e1.getMessage());
				throw e1;
			}
			if ("YES".equalsIgnoreCase(logLongMsg)) {

				LogManager.LOG_MSGLONG_TO_FILE = true;
			}

			// The key defaults to "-1" when absent, so MSG_MAX_LENGTH becomes -1. A present but
			// empty or non-numeric value fails to parse and falls back to MSG_MAX_LENGTH_DEFAULT.
			try {

				LogManager.MSG_MAX_LENGTH = Integer.parseInt(logMsgMaxLength);

			} catch (Exception e) {

				LogManager.MSG_MAX_LENGTH = LogManager.MSG_MAX_LENGTH_DEFAULT;
			}

			// controlla se los credential sono validi.
			boolean credentialNotNull = server != null && server.length() > 0 && user != null && user.length() > 0 && password != null && password.length() > 0;
			boolean credentialIsValid = false;

			// Controlla la validita' delle credenziali
			ProviderCheckConnection pcc = new ProviderCheckConnection(server, user, password, serverQName, env, xmlini);
			// Counts as checked only on a later deploy, and only while the stored CRC32 still
			// matches the file, so editing configuration.properties resets it.
			boolean checkedConfiguration = !isFirstDeploy && isConfigurationChecked(providerConfigFolder);
			boolean checkServerQueue = false;
			// Checks run in a fixed order: checkInetAddress, checkAS400Service,
			// checkUserCredential, checkEnv_or_XmlIni, then checkServerQueues. The first failure
			// records every failed result held by pcc as a start-up error and returns normally.
			// STARTED then stays unset, initDatabase is skipped and the logger stays
			// uninitialized.
			boolean check = pcc.checkInetAddress();

			if (!check) {
				addStartupErrorMessage("deploy", "error", pcc);
				return;
			}
			out("initContext_Check-1:" + pcc.getLastResult());
			check = pcc.checkAS400Service();
			if (!check) {
				out("initContext_Check-2-ERR: " + pcc.getLastResult());
				addStartupErrorMessage("deploy", "error", pcc);
				return;
			}
			out("initContext_Check-2:" + pcc.getLastResult());
			credentialIsValid = pcc.checkUserCredential();
			if (!credentialIsValid) {
				out("initContext_Check-3-ERR: " + pcc.getLastResult());
				addStartupErrorMessage("deploy", "error", pcc);
				return;
			}
			out("initContext_Check-3:" + pcc.getLastResult());
			check = pcc.checkEnv_or_XmlIni();
			if (!check) {
				out("initContext_Check-4-ERR: " + pcc.getLastResult());
				addStartupErrorMessage("deploy", "error", pcc);
				return;
			}
			out("initContext_Check-4:" + pcc.getLastResult());
			checkServerQueue = pcc.checkServerQueues();
			if (!checkServerQueue) {
				out("initContext_Check-5-ERR: " + pcc.getLastResult());
				addStartupErrorMessage("deploy", "error", pcc);
				return;
			}
			out("initContext_Check-5:" + pcc.getLastResult());

			// Parametri per il log
			String globalLogFileName = MainApplication.getInfoFromArgs(true, new String[]{server, user, "", env, debugMode, "--server:" + serverQName});
			out("initContext_12: nome file di log " + globalLogFileName);
			LogManager.setGlobalLogFileName(globalLogFileName);

			// Used only if it already is a directory or could be created; otherwise LogManager
			// keeps its own base path.
			if (logPath != null && logPath.trim().length() > 0) {

				File logPathFile = FileUtility.getFile(logPath, false, false);
				if (logPathFile != null && ((!logPathFile.exists() && logPathFile.mkdirs()) || (logPathFile.exists() && logPathFile.isDirectory()))) {
					LogManager.setLogBasePath(logPathFile.getAbsolutePath());
				}
			}
			out("initContext_13: impostato log path ");

			// A negative or non-numeric value leaves CLEAN_PERIOD unchanged: "-3" parses but is
			// ignored, and "abc" is logged.
			if (logMaxAgeDays != null && logMaxAgeDays.trim().length() > 0) {

				try {

					int vMaxAgeDays = Integer.parseInt(logMaxAgeDays);

					if (vMaxAgeDays >= 0) {

						LogManager.CLEAN_PERIOD = vMaxAgeDays;
					}

				} catch (Exception e) {

					LogAppContextListener.getInstance().log("initContext_15err. parametro non numerico: " + logMaxAgeDays, e);
				}
			}
			out("initContext_14: impostato periodo pulitura log a " + LogManager.CLEAN_PERIOD);

			// Same rule for ROLLING: "0" is accepted, "-1" is ignored.
			if (logRollingFileNum != null && logRollingFileNum.trim().length() > 0) {

				try {

					int logRolNum = Integer.parseInt(logRollingFileNum);
					if (logRolNum >= 0) {

						LogManager.ROLLING = logRolNum;
					}

				} catch (Exception e) {

					LogAppContextListener.getInstance().log("initContext_16err. parametro non numerico: " + logRollingFileNum, e);
				}
			}
			out("initContext_15: impostato numero file di rolling a " + LogManager.ROLLING);

			if (logRollingFileSize != null && logRollingFileSize.trim().length() > 0) {

				LogManager.setDefaultRollingSize(logRollingFileSize);
			}

			out("initContext_16: impostato rolling size");

			// logLevel is already uppercased by getProperty. A name with no LEVEL constant, such
			// as "VERBOSE", is logged and INFO is kept.
			LogManager.LEVEL level = LogManager.LEVEL.INFO;
			if (logLevel != null && logLevel.trim().length() > 0) {

				try {

					level = LogManager.LEVEL.valueOf(logLevel.toUpperCase());

				} catch (Exception e) {

					LogAppContextListener.getInstance().log("initContext_18err. Livello log non valido: " + logLevel, e);
				}
			}

			LogManager.setDefaultLogLevel(level);

			out("initContext_17: impostato livello log a " + level.name());

			// Started only after name, path, retention, rolling and level have all been set.
			LogManager.initGlobalLog(globalLogFileName, LogManager.getDefaultLogLevel());
			out("initContext_18: inizializzato log globale");

			LogManager.setIntialized(true);
			out("initContext_19: Logger inizializzato");

			// Deploy dei file
			Path destPath = ResourceUnzipUtility.unzipProviderFiles(servletContextEvent.getServletContext().getResourceAsStream("/WEB-INF/resources/providerfiles.zip"),
																	providerConfigFolder,
																	PROVIDER_FILES);
			out("initContext_20: scompattati file provider (solo se mancanti)");

			// The configured folder wins when it is an existing directory. Otherwise the unzip
			// target is used, or <config>/providerfiles/ when the unzip returned no path. The
			// result later anchors the default image path and the DEFAULT xmlini.
			if (rootFolder != null && rootFolder.trim().length() > 0 && Files.isDirectory(Paths.get(rootFolder))) {
				// cartella indicata: ci si fida che ci sia il path corretto per
				// file quali arialuni e demo

			} else {

				if (destPath != null) {

					rootFolder = destPath.toString();

				} else {

					rootFolder = providerConfigFolder + File.separator + PROVIDER_FILES;
				}
			}
			SessionManager.getInstance().setRootFolder(rootFolder);
			// user.dir is a JVM-wide system property, so this value is seen by everything running
			// in the container's process.
			System.setProperty("user.dir", rootFolder);
			out("initContext_21: impostato user dir " + rootFolder);

			LoocupSession ls = null;
			try {

				// True only for debugMode "debug" in any case; debugMode defaults to "INFO" when
				// absent.
				MainApplication.DEBUG = "debug".equalsIgnoreCase(debugMode);
				MainApplication.START_TIME = new GregorianCalendar();
				MainApplication.DB_LOG_TYPE = dblogtype;
				MainApplication.LOG_DB_LIB = logdblib;
				MainApplication.MAPPING_PATH = mappingPath;
				if (mappingPath != null && mappingPath.trim().length() > 0) {

					MainApplication.MAPPING_PATH_SOURCE = "configuration.properties file";
				}
				MainApplication.XMLINI_PATH_FILE = xmlini;
				MainApplication.PRIVATE_URL = privateUrl;
				MainApplication.PUBLIC_URL = publicUrl;
				// parseBoolean gives true only for "true", ignoring case; the default "false" and
				// any other text give false.
				MainApplication.dbgPageEnabled = Boolean.parseBoolean(dbgPageEnabled);
				out("initContext_22: aggiornati parametri MainApplication");

				LogManager.setDebugMode(MainApplication.DEBUG);

				if ("YES".equalsIgnoreCase(logComunication) || "true".equalsIgnoreCase(logComunication)) {
					MainApplication.LOG_COM = true;
				}

				// pingPeriod is in seconds: "5" becomes 5000 ms. A value of zero or below is
				// stored as parsed, so "0" gives 0. Non-numeric text gives 3000 ms, and an absent
				// key leaves UIPingQueuesService.PERIOD untouched.
				if (pingPeriod != null && pingPeriod.trim().length() > 0) {

					int pingPeriodInMs = 3000; // default 3 sec
					try{

						pingPeriodInMs = Integer.parseInt(pingPeriod);
						if(pingPeriodInMs > 0){

							pingPeriodInMs = pingPeriodInMs * 1000;
						}
					} catch (Exception e){

						LogAppContextListener.getInstance().log("Error invalid pingPeriod argument: " + pingPeriod + " . Used default value (3 seconds)", e);
						pingPeriodInMs = 3000;
					}
					UIPingQueuesService.PERIOD = pingPeriodInMs;
				}
				out("initContext_23: impostato ping period");

				// A missing queue name, or one longer than six characters after trimming, adds a
				// start-up error. Start-up continues with the value as loaded.
				if (StringUtility.isEmpty(serverQName)) {

					SessionManager.getInstance().addStartupErrorMessage("configuration", "parameter error", "Manca nome coda provider");

				} else {

					if (serverQName.trim().length() > 6) {

						SessionManager.getInstance().addStartupErrorMessage("configuration", "parameter error", "nome coda provider piu' lungo di 6 caratteri. Verra' troncato a 6");

					} else if (serverQName.trim().length() < 6) {

					}
				}
				out("initContext_24: impostato nome coda " + serverQName);

				System.setProperty("Telbetix.smeui.uiserverside.name", serverQName);
				System.setProperty("Telbetix.smeui.uiserverside.port", "-1");

				if ("YES".equalsIgnoreCase(preserveQueueServer) || "true".equalsIgnoreCase(preserveQueueServer)) {

					MainApplication.PRESERVE_QUEUE_SERVER = true;
				}
				out("initContext_25");

				// se il log e' debug prendo qui tutte le informazioni di debug
				if (MainApplication.DEBUG || LogManager.LEVEL.DEBUG == level) {

					LogManager.setDebugMode(true);
					out("initContext_26: portato livello log a debug");
				}

				// Provider connesso con provider telbetix
				//    => aggiorna parametri
				// Provider standalone
				//    => aggiorna parametri
				if (xmlini == null || xmlini.trim().length() == 0) {
					if (env == null || env.trim().length() == 0) {
						// mancano sia xmlini sia env

						// ERRORE
						throw new RuntimeException("Configurazione errata: i parametri xmlini e env sono ambedue non definiti! E' obbligatorio che uno o l'altro siano valorizzati!");
					}

				} else {

					MainApplication.IS_TELBETIX_ENV = false;
					MainApplication.STANDALONE = true;

					if (credentialIsValid) {

						// c'e' un file xmlini e le credenziali sono valide
						// e' verosimilmente un programma telbetix.
						// Che pero' definisce un xmlini. E quindi dobbiamo permettere
						// che venga usata la coda server
						MainApplication.NO_SERVER_QUEUE = false;
					} else {

						MainApplication.NO_SERVER_QUEUE = true;
					}
				}
				if (subsystem != null && subsystem.trim().length() > 0) {

					MainApplication.SUBSYSTEM = subsystem;
				}

				if (cleanDBPeriod != null && cleanDBPeriod.trim().length() > 0) {

					MainApplication.DB_LOG_CLEAN_PERIOD = cleanDBPeriod;
				}

				out("initContext_27: impostato tipo connessione, sottosistema e periodo pulitura log su db");

				// With an empty server, user or password the whole session start is skipped,
				// leaving STARTED unset.
				if (credentialNotNull) {

					out("initContext_28: credenziali non nulle");
					ls = SessionManager.getInstance().createSession(server, user, password, env, true,  null);
					// The transaction opened here is closed in the finally block below, on success
					// and failure alike.
					SessionManager.getInstance().openTransaction(ls.getClientSessionID());
					out("initContext_29: creo sessione master");

					ls.setEncCodePassed(loocupEncCode != null);
					ls.setLoocupEncodingCode(loocupEncCode);

					out("initContext_30: " + (loocupEncCode != null ?  "fornito encoding " + loocupEncCode: "NON fornito encoding"));

					EncodingManager.loadEncodings();
					// Images are looked up under the root folder joined with DEFAULT_IMAGE_PATH
					// and a trailing separator.
					ls.setDefaultImagePath(rootFolder + File.separator + TelbetixImageUtility.DEFAULT_IMAGE_PATH + File.separator);
					out("initContext_31: caricati encoding e impostato path immagini");

					if (xmlini != null && xmlini.trim().length() > 0) {

						// Only the exact text "DEFAULT" selects the bundled file under the root
						// folder, since xmlini is not uppercased when loaded. Any other value is
						// read as a UTF-8 file path.
						if ("DEFAULT".equals(xmlini)) {

							xmlini = rootFolder + File.separator + MainApplication.XMLINI_DEFAULT_PATH_FILE;
						}
						MainApplication.XMLINI_PATH_FILE = xmlini;

						out("initContext_32: NO TELBETIX - determino file xml iniziale " + xmlini);
						// standalone: std-dev
						try {

							String vXmlIni = FileUtility.readFile(xmlini, "UTF-8");
							ls.setXmlEnvironment(vXmlIni);
							SessionManager.getInstance().setDefaultXmlIni(vXmlIni);
							ls.setLoocupRemoteResourceSession(false); // prepara il framework
							ls.setIsValidSession(true);
							out("initContext_33: NO TELBETIX - leggo xml iniziale da file");

						} catch (IOException e) {
							String msg = "Impossibile avviare il provider in modalita' standalone: errore nella lettura dell'XML iniziale dal file " + MainApplication.XMLINI_PATH_FILE;
							// Rethrown unchecked, so the outer catch disconnects the session and
							// records the error.
							out("initContext_33err:" + msg, e);
							throw new RuntimeException(msg, e);
						}
						LogAppContextListener.getInstance().log("TIM", "STANDALONE", "letto xml iniziale da file", "");
					}

					out("initContext_34");

					// Retry on connection error is enabled only for a configuration already proven
					// by an earlier successful start.
					ls.setRetryConnectOnError(checkedConfiguration && !isFirstDeploy);

					out("initContext_35");
					// alla prima occasione di deploy, la connessione o l'ambiente telbetix
					// non necessariamente sono configurati correttamente

					if (!isFirstDeploy) {

						ls.connect(false);
						out("initContext_36: connesso");

						UIResourceUtility.setProviderMapping(mappingPath);

						pcc.checkMapping(mappingPath);

						ls.initEnvironment(true); //inizializzo l'ambiente

						out("initContext_37: ambiente inizializzato");

						if (!checkServerQueue) {

							check = pcc.checkServerQueues();
							if (!check) {
								out("initContext_Check-7-ERR: " + pcc.getLastResult());
								addStartupErrorMessage("deploy", "error", pcc);
								return;
							}
							out("initContext_Check-7-OK: " + pcc.getLastResult());
						}

						MainApplication.init_Server_Framework_BC_pingService(SessionManager.getInstance(), SessionManager.getInstance(), false);

						out("initContext_38: inzializzato server e framework");

						// The default cart is set up only in env mode, when no xmlini is
						// configured.
						if (xmlini == null || xmlini.trim().length() <= 0) {
							// impostare il carrello di default
							UICart.initialize();

							out("initContext_39: inizializzato carrello");
						}

						SessionManager.getInstance().startControlThread();
						out("initContext_40: attivato Thread controllo sessioni");

						LogManager.startCleanLogThread();
						out("initContext_41: attivato Thread pulizia log");

						// STARTED becomes true only after the session-control and log-cleaning
						// threads are running; the scheduled task reads it to decide whether
						// initDatabase runs. The digest is stored on the first successful start
						// with a given configuration, enabling retry on later starts.
						synchronized (MainApplication.STARTED) {

							MainApplication.STARTED = new Boolean(true);
							out("initContext_42: Avvio completato.");

							if (!checkedConfiguration) {

								// salva l'hash della configurazione verificata
								markAsChecked(providerConfigFolder);
							}
						}
						// Server avviato
					}
				}

			} catch (Exception exc) {

				// Any exception after the checks ends up here and is recorded as an
				// "initialization" start-up error. A created session is disconnected, and a failed
				// disconnect is only logged at debug level. Nothing is rethrown, so the task
				// completes normally.
				err("initContext_42err:", exc);
				LogAppContextListener.getInstance().log("AppContextListener.init", exc);
				try {

					if (ls != null) {
						ls.disconnect();
					}

				} catch (Exception e) {

					LogAppContextListener.getInstance().debug("IGNORED EXCEPTION", e);
				}
				LogAppContextListener.getInstance().log("Error in initialization", exc);
				SessionManager.getInstance().addStartupErrorMessage("initialization", "generic error", exc.getMessage());

			} finally {

				// Runs whenever a session was created, whether start-up succeeded or failed.
				if (ls != null) { // se la sessione resta aperta occorre chiudere la transazione!

					LogAppContextListener.getInstance().info("close transaction - session is not NULL");
					try {

						SessionManager.getInstance().closeTransaction();
						LogAppContextListener.getInstance().info("close transaction - transaction closed");

					} catch (Exception e1) {

						LogAppContextListener.getInstance().debug("close transaction", e1);
					}

				} else {

					LogAppContextListener.getInstance().info("close transaction - session is NULL");
				}
			}

		}
	}

	/**
	 * Example: the last message is "initContext_36: connesso" and initEnvironment fails with "X".
	 * The message becomes "ULTIMA OPERAZIONE:initContext_36: connesso ERRORE:initContext_42err:
	 * causa: X". Without a prior message only the log entry is written.
	 */
	private void err(String msg, Throwable t) {

		LogAppContextListener.getInstance().log(msg, t);
		String vBaseMsg = MainApplication.getCurrentAppContextMessage();
		if (vBaseMsg != null) {
			MainApplication.setCurrentAppContextMessage("ULTIMA OPERAZIONE:" + vBaseMsg + " ERRORE:" + msg + " causa: " + t.getMessage());
		}
	}

	/**
	 * Only results whose outcome is not OK are copied, so checks that passed earlier on the same
	 * pcc add nothing. Each failure gets the same context and error label.
	 */
	private void addStartupErrorMessage(String aContext, String aError, ProviderCheckConnection pcc) {

		 LinkedList<ProviderCheckResult> vResultList = pcc.getResult();
		 Iterator iterator = vResultList.iterator();
		 while (iterator.hasNext()) {
			 ProviderCheckResult providerCheckResult = (ProviderCheckResult) iterator.next();
			 if (!providerCheckResult.getEsitoOK()) {
				 SessionManager.getInstance().addStartupErrorMessage(aContext, aError, providerCheckResult.toString());
			 }
		 }
	}

	/**
	 * Returns false when the .checked file is absent, empty or unreadable. Otherwise it compares
	 * the file's content, ignoring case, with the CRC32 digest of configuration.properties.
	 */
	private boolean isConfigurationChecked(String providerConfigFolder) {

		Path configPathChecked = Paths.get(providerConfigFolder, CONFIG_FILENAME_CHECKED);
		if (!configPathChecked.toFile().exists()){

			return false;
		}

		try {

			String vCheckedHash = FileUtility.readFile(configPathChecked.toString());
			if (vCheckedHash == null || vCheckedHash.trim().length() == 0) {

				return false;
			}

			Path configPath = Paths.get(providerConfigFolder, CONFIG_FILENAME);
			String vComputedHash = FileUtility.crc32Digest(configPath.toString());
			return (vCheckedHash.equalsIgnoreCase(vComputedHash));

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes only a non-empty digest, so a failed digest leaves any earlier .checked file as it
	 * was.
	 */
	private void markAsChecked(String providerConfigFolder) {

		Path configPath = Paths.get(providerConfigFolder, CONFIG_FILENAME);
		String vComputedHash = FileUtility.crc32Digest(configPath.toString());

		if (vComputedHash != null && vComputedHash.trim().length() > 0) {
			Path configPathChecked = Paths.get(providerConfigFolder, CONFIG_FILENAME_CHECKED);
			FileUtility.write(vComputedHash, configPathChecked.toFile());
		}
	}

	/**
	 * Logs with the exception and sets the context message to msg, then " ERRORE:", then the
	 * exception text, which is empty for a null exception.
	 */
	private void out(String msg, Exception e) {

		LogAppContextListener.getInstance().log(msg, e);
		MainApplication.setCurrentAppContextMessage(msg + " ERRORE:" + (e != null ? e.getMessage() : ""));
	}

	/**
	 * contextPath is appended as given: "shop" reads etc/provider/shop/version.properties, while
	 * "/shop" would put the slash into the path. Returns "Versione non trovata" when the file is
	 * missing and "" when it has no version key. Other read errors propagate as IOException.
	 */
	public static String loadVersion(String contextPath) throws IOException {

		String version = "Versione non trovata";

		String providerConfigFolder =  FileUtility.getAPPDATAPath() + File.separator + CONFIG_PATH + contextPath;
		Path source = Paths.get(providerConfigFolder, VERSION_FILENAME);
		try (Reader input = new InputStreamReader(new FileInputStream(source.toFile()), "UTF-8")) {

			LogAppContextListener.getInstance().info("File " + VERSION_FILENAME + " trovato");
			Properties prop = new Properties();
			prop.load(input);
			version = getProperty(prop, "version");
			LogAppContextListener.getInstance().info("Properties version recuperata");
		} catch (FileNotFoundException e) {
			LogAppContextListener.getInstance().info("File " + VERSION_FILENAME + " non trovato");
		}

		return version;
	}

	private void loadConfiguration(String pathToConfigFile) throws IOException {

		// The folder is handed to WebConfigManager before reading, so it is set even when the file
		// is missing. The file is read through a UTF-8 reader, not the ISO-8859-1 default of
		// Properties.load with an InputStream.
		Path source = Paths.get(pathToConfigFile, CONFIG_FILENAME);

		WebConfigManager.getInstance().setConfigPath(pathToConfigFile);

		try (Reader input = new InputStreamReader(new FileInputStream(source.toFile()), "UTF-8")) {

			Properties prop = new Properties();
			prop.load(input);

			user = getProperty(prop, "user");
			password = getProperty(prop, "password");
			server = getProperty(prop, "server");
			// Values read with true are uppercased, e.g. env " test " becomes "TEST". User,
			// password, server, the paths and xmlini keep their case.
			env = getProperty(prop, "env", true);
			loocupEncCode = getProperty(prop, "loocupEncCode", true);
			logLevel = getProperty(prop, "logLevel", true);
			logPath = getProperty(prop, "logPath");
			logRollingFileNum = getProperty(prop, "logRollingFileNum");
			logRollingFileSize = getProperty(prop, "logRollingFileSize", true);
			logMaxAgeDays = getProperty(prop, "logMaxAgeDays");
			logComunication = getProperty(prop, "logComunication", true);
			logMsgMaxLength = getProperty(prop, "logMsgMaxLength", "-1", false);
			logLongMsg = getProperty(prop, "logLongMsg", true);
			debugMode = getProperty(prop, "debugMode", "INFO", true);
			rootFolder = getProperty(prop, "rootFolder");
			serverQName = getProperty(prop, "serverQName", true);
			pingPeriod = getProperty(prop, "pingPeriod");
			subsystem = getProperty(prop, "subsystem", true);
			cleanDBPeriod = getProperty(prop, "cleanDBPeriod");
			dblogtype = getProperty(prop, "dblogtype", true);
			logdblib = getProperty(prop, "logdblib", true);
			xmlini = getProperty(prop, "xmlini");
			preserveQueueServer = getProperty(prop, "preserveQueueServer");
			mappingPath = getMappingPath(prop);
			publicUrl = getProperty(prop, "publicUrl");
			privateUrl = getProperty(prop, "privateUrl");
			dbgPageEnabled = getProperty(prop, "dbgPageEnabled", "false", false);

			// aggiorno le properties per la visualizzazione della configuration
			WebConfigManager.getInstance().setUser(user);
			// The real password, for the probes' checks; ProbesUtility shows only a mask of it.
			WebConfigManager.getInstance().setPassword(password);
			// WebConfigManager receives the processed values, trimmed, uppercased where requested
			// and with placeholders cleared, not the raw file text.
			WebConfigManager.getInstance().setServer(server);
			WebConfigManager.getInstance().setEnv(env);
			WebConfigManager.getInstance().setLoocupEncCode(loocupEncCode);
			WebConfigManager.getInstance().setLogLevel(logLevel);
			WebConfigManager.getInstance().setLogPath(logPath);
			WebConfigManager.getInstance().setLogRollingFileNum(logRollingFileNum);
			WebConfigManager.getInstance().setLogRollingFileSize(logRollingFileSize);
			WebConfigManager.getInstance().setLogMaxAgeDays(logMaxAgeDays);
			WebConfigManager.getInstance().setLogComunication(logComunication);
			WebConfigManager.getInstance().setLogMsgMaxLength(logMsgMaxLength);
			WebConfigManager.getInstance().setLogLongMsg(logLongMsg);
			WebConfigManager.getInstance().setDebugMode(debugMode);
			WebConfigManager.getInstance().setRootFolder(rootFolder);
			WebConfigManager.getInstance().setServerQName(serverQName);
			WebConfigManager.getInstance().setPingPeriod(pingPeriod);
			WebConfigManager.getInstance().setSubsystem(subsystem);
			WebConfigManager.getInstance().setCleanDBPeriod(cleanDBPeriod);
			WebConfigManager.getInstance().setDBlogtype(dblogtype);
			WebConfigManager.getInstance().setLogdblib(logdblib);
			WebConfigManager.getInstance().setXmlini(xmlini);
			WebConfigManager.getInstance().setPreserveQueueServer(preserveQueueServer);
			WebConfigManager.getInstance().setMappingPath(mappingPath);
			WebConfigManager.getInstance().setPublicUrl(publicUrl);
			WebConfigManager.getInstance().setPrivateUrl(privateUrl);
			WebConfigManager.getInstance().setDbgPageEnabled(dbgPageEnabled);
		}

	}

	/**
	 * Restituisce il mapping path concatenando le property il cui nome inizia con mappingpath o MAPPING_PATH
	 */
	private String getMappingPath(Properties prop) {
		// Properties is a Hashtable, so keys come in no defined order and the joined order of
		// several mappings may differ from the file. Only keys starting with lowercase mappingpath
		// or uppercase MAPPING_PATH count, and invalid values are dropped. Two valid entries give
		// "MAP(a|b)", with a and b their MappingPath string forms. With none the result is null,
		// so MAPPING_PATH_SOURCE stays unset.
		String mappingPath = null;
		Enumeration keys = prop.keys();
		while (keys.hasMoreElements()) {

			String key = (String) keys.nextElement();
			if (key.startsWith("mappingpath") || key.startsWith("MAPPING_PATH")) {

				String value = prop.getProperty(key);

				MappingPath m = new MappingPath(value);
				if (m != null && m.isValid()) {
					if (mappingPath == null) {
						mappingPath = m.toString();
					} else {
						mappingPath += '|' + m.toString();
					}
				}
			}
		}
		if (mappingPath != null) {
			return "MAP(" + mappingPath + ")";
		}
		return null;
	}

	/**
	 * No default and no uppercasing.
	 */
	private static String getProperty(Properties prop, String aPropName) {

		return  getProperty(prop, aPropName, null, false);
	}

	private static String getProperty(Properties prop, String aPropName, boolean aToUpperCase) {

		return  getProperty(prop, aPropName, null, aToUpperCase);
	}

	private static String getProperty(Properties prop, String aPropName, String aDefault, boolean aToUpperCase) {

		// The value is the trimmed file value, else the trimmed default, else "", so the result is
		// never null. An unresolved placeholder such as "${serverQName}" becomes "". Uppercasing
		// comes last, e.g. " info " gives "INFO".
		String value = prop != null? prop.getProperty(aPropName) : null;
		if (value != null) {

			value = value.trim();

		} else if (aDefault != null) {

			value = aDefault.trim();

		} else {

			value = "";
		}
		if (value.startsWith("${") && value.endsWith("}")) {

			value = "";
		}
		if (aToUpperCase) {
			value = value.trim().toUpperCase();
		}
		return value;
	}

	private static void unzip(Path path, ZipInputStream zis) {

		// Reads entries until getNextEntry returns null, writing each below path and closing it
		// before the next. The first I/O error ends the loop and is rethrown unchecked.
		try {
			ZipEntry entry = null;
			while ((entry = zis.getNextEntry()) != null) {
				save(path, zis, entry);
				zis.closeEntry();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void save(Path dest, ZipInputStream zis, ZipEntry entry) {

		try {

			// createDirectory makes no parents and fails if the folder exists; copy writes the
			// current entry's bytes and fails if the target exists. Each entry's parent must
			// therefore already exist or come earlier in the archive.
			if(entry.isDirectory()) {

				Files.createDirectory(dest.resolve(entry.getName()));

			} else {
				Files.copy(zis, dest.resolve(entry.getName()));
			}

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
