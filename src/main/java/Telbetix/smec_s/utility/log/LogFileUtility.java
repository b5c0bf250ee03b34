/*
 * Keeps a single lazily built instance that writes messages to its own per-session rolling log
 * file through a log4j logger named by NAME, configured once in the constructor. Each write method
 * checks the logger for null, so if setup fails before the logger is assigned, every call is
 * silently dropped.
 */
package Telbetix.smec_s.utility.log;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.RollingFileAppender;

public class LogFileUtility {

	private static LogFileUtility instance;
	private Logger logger;
	
	public static String NAME = "LFUT";

	public static LogFileUtility getInstance() {
		if (instance == null) {
			instance = new LogFileUtility();
		}
		return instance;
	}

	private LogFileUtility() {
		init();
	}
	
	//sviluppo manuale: non inizializza il log su file
	public Boolean develop = false;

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
		    // Files roll over at 100MB, keeping up to LogUtility.ROLLING (20) backups next to the
		    // current file.
		    vRolFileApp.setMaxBackupIndex(LogUtility.ROLLING);
		    vRolFileApp.setName(NAME);
		    logger.addAppender(vRolFileApp);
		}
		catch (Exception e) {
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
		// Logged at DEBUG, which the level set in init lets through.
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
	
	/**
	 * Joins the four fields with tabs and logs them at INFO, e.g. ("a","b",null,"d") gives
	 * "a\tb\tnull\td"; a null field1 makes the StringBuilder constructor throw
	 * NullPointerException.
	 */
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
