package Telbetix.smec_s.utility;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Avvio di un programma esterno.
 */
public class RunProgram {

	/**
	 * Avvia aProgram con gli argomenti indicati. Con aWait attende la fine del programma e ne
	 * restituisce il codice di uscita, altrimenti restituisce 0 appena avviato. -1 se il
	 * programma non si puo' avviare.
	 */
	public static int run(String aProgram, String[] aArgs, boolean aWait) {
		ArrayList<String> vCmd = new ArrayList<String>();
		vCmd.add(aProgram);
		for (int i = 0; aArgs != null && i < aArgs.length; i++) {
			vCmd.add(aArgs[i]);
		}
		try {
			// Arguments are passed as separate items, without a shell.
			Process vProcess = new ProcessBuilder(vCmd).start();
			// Both streams are drained by daemon threads so the program cannot block on a full
			// pipe.
			new RuntimeStreamGobbler(vProcess.getErrorStream(), "ERROR").start();
			new RuntimeStreamGobbler(vProcess.getInputStream(), "OUTPUT").start();
			if (!aWait) {
				// A return of 0 here means only that the program started.
				return 0;
			}
			return vProcess.waitFor();
		} catch (IOException ex) {
			LogManager.error("Impossibile avviare " + aProgram, ex);
			return -1;
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}
}
