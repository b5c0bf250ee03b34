package Telbetix.smec_s.utility;

import Telbetix.smec_s.utility.log.LogLogManager;
import Telbetix.smec_s.utility.log.LogUtility;

import java.util.TimerTask;

/**
 * Task per la pulizia dei file di log e dei temporanei più vecchi di LogManager.CLEAN_PERIOD 
 * 
 */
public class CleanLogTask extends TimerTask {
	
	/**
	 * Run del task
	 */
	@Override
	public void run() {

		// CLEAN_PERIOD is expressed in days and covers both the log files and the temporary files.
		LogLogManager.getInstance().logLogManager("CleanOldLogTask - inizio rimozione file di log e temporanei più vecchi di " + LogManager.CLEAN_PERIOD + " giorni");
		
		// rimuove i log vecchi
		LogManager.deleteOldLogFiles(LogUtility.getLogBasePath(), LogManager.CLEAN_PERIOD);
		LogLogManager.getInstance().logLogManager("CleanOldLogTask - completata rimozione file di log vecchi");
		
		// rimuove i temporanei vecchi
		FileUtility.deleteLoocupTempFiles(LogManager.CLEAN_PERIOD);
		LogLogManager.getInstance().logLogManager("CleanOldLogTask - completata rimozione file temporanei vecchi");
		
	}
	
}
