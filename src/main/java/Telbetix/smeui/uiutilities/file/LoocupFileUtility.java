package Telbetix.smeui.uiutilities.file;

import Telbetix.smec_s.utility.FileChecker;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.SystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Percorsi di rete dei file.
 */
public class LoocupFileUtility {

	/**
	 * Il file con il percorso di rete (UNC): su Windows un'unita' di rete mappata (ad es. X:\a)
	 * diventa \\server\condivisione\a. Null se il server del percorso non risponde.
	 */
	public static File getUNCPath(File aFile) {
		String vPath = aFile.getAbsolutePath();
		// Only drive-letter paths on Windows are looked up. UNC paths and other systems pass
		// through unchanged.
		if (SystemUtils.IS_OS_WINDOWS && vPath.length() >= 2 && vPath.charAt(1) == ':') {
			String vRemote = getRemoteName(vPath.substring(0, 2));
			if (vRemote != null)
				vPath = vRemote + vPath.substring(2);
		}
		return new FileChecker(vPath).getFile();
	}

	/** Il nome remoto dell'unita' secondo "net use"; null se non e' un'unita' di rete. */
	private static String getRemoteName(String aDrive) {
		try {
			// Error output is merged into standard output, so the single reader drains both
			// streams.
			Process vProc = new ProcessBuilder("net", "use", aDrive).redirectErrorStream(true).start();
			try (BufferedReader vIn = new BufferedReader(new InputStreamReader(vProc.getInputStream()))) {
				String vLine;
				while ((vLine = vIn.readLine()) != null) {
					// The first line containing "\\" is taken as the remote name, from the
					// backslashes to the end of the line.
					int vIdx = vLine.indexOf("\\\\");
					if (vIdx > -1)
						return vLine.substring(vIdx).trim();
				}
			}
			vProc.waitFor();
		} catch (Exception e) {
			LogManager.error(e);
		} 
		return null;
	}
}
