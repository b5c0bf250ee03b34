package Telbetix.smens.manager;

import Telbetix.smens.SystemManager;
import Telbetix.smens.utility.RuntimeStreamGobbler;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Esegue, una dopo l'altra, le righe di comando di un file (le righe vuote e quelle che iniziano
 * con '#' sono saltate).
 */
public class CommandListManager {
	private String iFile;

	public CommandListManager(String aFile) {
		iFile = aFile;
	}

	/**
	 * Each command must end before the next starts. Any exception stops the rest of the list.
	 */
	public void execute() {
		try (BufferedReader vReader = new BufferedReader(new FileReader(iFile))) {
			String vLine;
			while ((vLine = vReader.readLine()) != null) {
				vLine = vLine.trim();
				if (vLine.length() == 0 || vLine.startsWith("#"))
					continue;
				SystemManager.println("Eseguo: " + vLine);
				// exec(String) splits on whitespace, so quotes do not keep an argument with spaces
				// together.
				Process vProc = Runtime.getRuntime().exec(vLine);
				// Both streams are drained on their own threads so waitFor does not block on a
				// full pipe.
				new RuntimeStreamGobbler(vProc.getErrorStream(), "ERROR").start();
				new RuntimeStreamGobbler(vProc.getInputStream(), "OUTPUT").start();
				SystemManager.println("Uscita " + vProc.waitFor());
			}
		} catch (Exception exc) {
			SystemManager.println("Errore nella lista comandi " + iFile + ": " + exc.toString());
		}
	}
}
