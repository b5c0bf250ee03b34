/*
 * Writes application messages to a dedicated per-session rolling log file through the log4j logger
 * named by NAME. getInstance lazily builds the single instance, and its constructor runs init to
 * create the directory, the file and the appender. Every write method checks the logger for null
 * first, so if setup fails before the logger is assigned, every call does nothing.
 */
package Telbetix.smec_s.utility.log;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.RollingFileAppender;

public class LogAppContextListener {
	
	private static LogAppContextListener instance;
	private Logger logger;
	
	public static String NAME = "ACLL";

	public static LogAppContextListener getInstance() {
		if (instance == null) {
			instance = new LogAppContextListener();
		}
		return instance;
	}

	private LogAppContextListener() {
		init();
	}
	
	//sviluppo manuale: non inizializza il log su file
	public Boolean develop = false;

	/**
	 * The develop field already holds its initializer value when the constructor calls this, and
	 * setting it later does not re-run setup. Any exception is swallowed.
	 */
	private void init() {
		
		if (develop) {
			return;
		}
		
		try {
			// The file name is the lowercased "<session id>_<class simple name>" plus ".log", e.g.
			// session 1 gives 1_logappcontextlistener.log in the base log directory.
			String name = LogUtility.getLoggerName(this.getClass().getSimpleName());
			
			File d = new File(LogUtility.getLogBasePath());
			d.mkdirs();
			File f = new File(d, name+".log");
			String path = f.getAbsolutePath();
			
		    logger = Logger.getLogger(NAME);
		    // Without this, events would also reach the appenders of parent loggers.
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
	
	
	/**
	 * Closes the appender named NAME but leaves it attached to the logger.
	 */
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
	}
	
	public void log(String field1, String field2, String field3, String field4) {
		if (logger != null) {
			StringBuilder b = new StringBuilder(field1)
								.append("\t")
								.append(field2).append("\t")
								.append(field3).append("\t")
								.append(field4);
			logger.info(b.toString());
		}
	}
	
	public void warn(String message, Throwable e) {
		if (logger != null) {
			logger.log(Priority.WARN, message, e);
		}
	}
	
}
