package Telbetix.smeui.uiutilities.database.export;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.MainApplication;

/**
 * Attivita' periodica che cancella dal database dei log le righe piu' vecchie del periodo (in
 * secondi): quello del provider sul server, quello locale della sessione sul client.
 */
public class CleanOldLogTask implements Runnable {

	private final int iPeriodSeconds;

	public CleanOldLogTask(int aPeriodSeconds) {
		iPeriodSeconds = aPeriodSeconds;
	}

	public void run() {
		try {
			if (MainApplication.SERVER)
				ProviderLogDatabaseManager.getInstance().cleanOldRecord(iPeriodSeconds * 1000L);
			else
				SessionFileDatabaseManager.getInstance().cleanOldRecord(iPeriodSeconds * 1000L);
		} catch (Exception e) {
			LogManager.error(e);
		}
	}
}
