package Telbetix.smeui.uiutilities.database.export;

import Telbetix.smec_s.utility.LogManager;

/**
 * Attivita' periodica che cancella dal database dei log le righe piu' vecchie del periodo (in
 * secondi): quello del provider (ProviderLogDatabaseManager) o quello locale della sessione
 * (SessionFileDatabaseManager), secondo chi l'ha avviata.
 */
public class CleanOldLogTask implements Runnable {

	private final int iPeriodSeconds;
	private final boolean iProviderLog;

	/** Pulizia del database locale della sessione. */
	public CleanOldLogTask(int aPeriodSeconds) {
		this(aPeriodSeconds, false);
	}

	/** Con aProviderLog la pulizia del database dei log del provider. */
	public CleanOldLogTask(int aPeriodSeconds, boolean aProviderLog) {
		iPeriodSeconds = aPeriodSeconds;
		iProviderLog = aProviderLog;
	}

	public void run() {
		try {
			// 1000L makes the product a long: 3,000,000 seconds give 3,000,000,000 ms, which is
			// beyond int.
			if (iProviderLog)
				ProviderLogDatabaseManager.getInstance().cleanOldRecord(iPeriodSeconds * 1000L);
			else
				SessionFileDatabaseManager.getInstance().cleanOldRecord(iPeriodSeconds * 1000L);
		} catch (Exception e) {
			// Errors are logged and not rethrown, so none escapes run.
			LogManager.error(e);
		}
	}
}
