/*
 * Records session statistics messages in a per-session rolling log file and passes each message on
 * to the shared LogManager. The single instance is built lazily and always sets up its file in the
 * constructor, with no develop switch. A failure during setup is swallowed and disables file
 * writes, while forwarding still happens.
 */
package Telbetix.smec_s.utility.log;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.session.stat.SessionStat;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class LogStatManager {
	
	private static LogStatManager instance;
	private Logger logger;
	
	public static String NAME = "STATMGR";

	public static LogStatManager getInstance() {
		if (instance == null) {
			instance = new LogStatManager();
		}
		return instance;
	}

	private LogStatManager() {
		init();
	}

	private void init() {
		
		try {
			String name = LogUtility.getLoggerName(this.getClass().getSimpleName());
			
			File d = new File(LogUtility.getLogBasePath());
			d.mkdirs();
			File f = new File(d, name+".log");
			String path = f.getAbsolutePath();
			
		    logger = Logger.getLogger(NAME);
		    logger.setAdditivity(false);
		    logger.setLevel(Level.DEBUG);
		    RollingFileAppender vRolFileApp = new RollingFileAppender(
		    		new PatternLayout(LogUtility.LOGGER_PATTERN), path);
		    vRolFileApp.setMaxFileSize("100MB"); //TODO da parametrizzare
		    vRolFileApp.setMaxBackupIndex(LogUtility.ROLLING);
		    vRolFileApp.setName(NAME);
		    logger.addAppender(vRolFileApp);
		}
		catch (Exception e) {
		}
	}
	
	//TODO potrei utilizzare il loggs generali invece di questo specifico
	public void close() {
		try {
			if (logger != null && logger.getAppender(NAME) != null) {
				logger.getAppender(NAME).close();
			}
		}
		catch(Exception f) {
		}
	}
	
	/**
	 * Loggatore applicazione
	 * @param log
	 * @param message
	 * @param sessionStat
	 */
	public void info(LogManager.LOGGER log, String message, SessionStat sessionStat) {
		if (logger != null) {
			if (sessionStat != null) {
				// The file line is the logger enum name, the stat info and the message, e.g. ALL
				// with info "S" and message "m" gives "ALL S m"; log must be non-null here.
				logger.info(log.name() + " " + sessionStat.getInfo() + " " + message);
			} else {
				logger.info(log.name() + " " + message);
			}
		}
		// The else branch also runs when the application has not started, so LogManager always
		// receives the message; STARTED only decides whether the stat prefix is added.
		if (MainApplication.STARTED && sessionStat != null) {
			LogManager.info(log, sessionStat.getInfo() + " " + message);
		} else {
			LogManager.info(log, message);
		}
	}
	
}
