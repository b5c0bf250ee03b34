package Telbetix.smec_s.utility.log;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.RollingFileAppender;

/**
 * Utilizzata per registrare nel log le statistiche di alcuni componenti interni
 */
public class LogLogManager {
	
	private static LogLogManager instance;
	private Logger logger;
	
	public static String NAME = "LML";

	public static LogLogManager getInstance() {
		if (instance == null) {
			instance = new LogLogManager();
		}
		return instance;
	}

	private LogLogManager() {
		init();
	}
	
	/**
	 * Log DBLOG
	 * @param aMsg
	 */
	public void logDBLOG(String aMsg) {
		if (logger != null) {
			// The prefix is joined without a separator: "x" is written as "DBLOGx".
			logger.log(Priority.INFO, "DBLOG" + aMsg);
		}
	}
	
	/**
	 * Log del LogManager
	 * @param aMsg
	 */
	public void logLogManager(String aMsg) {
		if (logger != null) {
			logger.log(Priority.INFO, aMsg);
		}
	}
	
	/**
	 * Log del LogManager
	 * @param aMsg
	 * @param e
	 */
	public void logLogManager(String aMsg, Exception e) {
		if (logger != null) {
			logger.log(Priority.ERROR, aMsg, e);
		}
	}
	
	private long logTime = 0L;
	private long numLog = 0L;
	private long logParzTime = 0L;
	
	//TODO logLogTime da utilizzare solo in DEBUG
	//TODO da parametrizzare il valore di massimo esecuzione log
	/**
	 * Log tempi di log
	 * @param aLogger
	 * @param deltaInNanosecondi
	 * @param aMsgLength
	 */
	public void logLogTime(String aLogger, long deltaInNanosecondi, long aMsgLength) {
		// The counters advance only while logger is set, so calls made after a failed init are not
		// counted.
		if (logger != null) {
			numLog++;
			logTime += deltaInNanosecondi;
			logParzTime += deltaInNanosecondi;
			
			//WARN per loggatore lento (oltre 20 millisecondi).
			if (deltaInNanosecondi >= 20000000L) {
				// 20,000,000 ns is 20 ms. The warning shows whole milliseconds, e.g. 25,300,000 ns
				// prints "25 ms".
				logger.log(Priority.WARN, "TLOG," + aLogger + "," + deltaInNanosecondi/1000000L + " ms");
			}
			
			//Statistiche tempo sul loggatore ogni 1000 log
			if (numLog % 1000 == 0) {
				//TLOG,NCAMP=0022k, MEDIA=0.012000 ms, PARZ=0.011000 ms
				//MEDIA dall'avvio....
				StringBuilder b = new StringBuilder()
						.append("TLOG,")
						.append("NCAMP=").append(String.format("%04d", numLog/1000)).append("k,").append(" ")
						.append("MEDIA=").append(String.format("%f", (double) logTime/(numLog*1000L*1000L)))
								.append(" ms,").append(" ")
						.append("PARZ=").append(String.format("%f", logParzTime/(1000000.0*1000.0))).append(" ms");
				// Every 1000th call writes a summary: at 22000 calls NCAMP is "0022k". MEDIA is
				// the mean per call since start. PARZ divides by exactly 1000 calls, e.g.
				// 12,000,000 ns gives 0.012000 ms. %f uses the default locale's decimal separator.
				// The reset comes after the text is built, so each PARZ covers only the last 1000
				// calls.
				logParzTime = 0L;
				logger.log(Priority.INFO, b);
			}
		}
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
		    vRolFileApp.setMaxBackupIndex(LogUtility.ROLLING);
		    vRolFileApp.setName(NAME);
		    logger.addAppender(vRolFileApp);
		}
		catch (Exception e) {
		}
	}
	
	public void close() {
		try {
			if (logger != null && logger.getAppender(NAME) != null) {
				logger.getAppender(NAME).close();
			}
		}
		catch(Exception f) {
		}
	}
	
}
