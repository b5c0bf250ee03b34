/*
 * Writes session-management messages to a per-session rolling file and, once
 * MainApplication.STARTED is true, also forwards each one to the shared LogManager. The file side
 * is set up once by the lazily built single instance and is skipped whenever the logger is null.
 * The forwarding does not depend on the logger, so messages still reach LogManager when the file
 * could not be set up.
 */
package Telbetix.smec_s.utility.log;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.MainApplication;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.RollingFileAppender;

public class LogSessionManager {
	
	private static LogSessionManager instance;
	private Logger logger;
	
	public static String NAME = "SESMGRLOG";

	public static LogSessionManager getInstance() {
		if (instance == null) {
			instance = new LogSessionManager();
		}
		return instance;
	}

	private LogSessionManager() {
		init();
	}
	
	//sviluppo manuale: non inizializza il log su file
	public Boolean develop = false;

	/**
	 * Builds the file path as the lowercased "<session id>_logsessionmanager.log" under the base
	 * log path, rolling at 100MB with LogUtility.ROLLING backups. Exceptions are swallowed and
	 * leave the logger null only if they occur before it is assigned.
	 */
	private void init() {
		
		if (develop) {
			return;
		}
		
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
	 * @param message
	 */
	public void info(String message) {
		if (logger != null) {
			logger.info(message);
		}
		if (MainApplication.STARTED) {
			LogManager.info(LogManager.LOGGER.ALL, message);
		}
	}

	/**
	 * Loggatore app + exc
	 * @param message
	 * @param e
	 */
	public void debug(String message, Throwable e) {
		if (logger != null) {
			logger.debug(message, e);
		}
		if (MainApplication.STARTED) {
			// Although the file gets the message at DEBUG, it is forwarded through
			// LogManager.error.
			LogManager.error(message, e);
		}
	}
	
	/**
	 * Loggatore app + exc
	 * @param message
	 * @param e
	 */
	public void log(String message, Throwable e) {
		if (logger != null) {
			logger.log(Priority.ERROR, message, e);
		}
		if (MainApplication.STARTED) {
			LogManager.error(message, e);
		}
	}
	
	public void log(String field1, String field2, String field3, String field4) {
		
		// Built before the null check, so a null field1 throws NullPointerException even when no
		// file logger exists; other null fields print as "null".
		StringBuilder b = new StringBuilder(field1)
				.append("\t")
				.append(field2).append("\t")
				.append(field3).append("\t")
				.append(field4);
		
		if (logger != null) {
			logger.info(b.toString());
		}
		if (MainApplication.STARTED) {
			LogManager.info(LogManager.LOGGER.ALL, b.toString());
		}
		
	}
	
	public void warn(String message, Throwable e) {
		if (logger != null) {
			logger.log(Priority.WARN, message, e);
		}
		if (MainApplication.STARTED) {
			LogManager.warn(LogManager.LOGGER.ALL, message, e);
		}
	}
	
	
}
