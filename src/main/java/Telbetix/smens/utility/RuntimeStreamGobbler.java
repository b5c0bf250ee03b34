package Telbetix.smens.utility;

import Telbetix.smens.SystemManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Legge (e scrive nel log) l'output o l'errore di un processo lanciato, cosi' che il processo non
 * si blocchi sul buffer pieno.
 */
public class RuntimeStreamGobbler extends Thread {
	private InputStream iStream;
	private String iType;

	public RuntimeStreamGobbler(InputStream aStream, String aType) {
		iStream = aStream;
		iType = aType;
	}

	@Override
	public void run() {
		// Reads with the platform default charset until the process closes the stream. Read errors
		// go only to the debug log.
		try (BufferedReader vReader = new BufferedReader(new InputStreamReader(iStream))) {
			String vLine;
			while ((vLine = vReader.readLine()) != null)
				SystemManager.println(iType + "> " + vLine);
		} catch (Exception exc) {
			SystemManager.debugln(exc.toString());
		}
	}
}
