package Telbetix.smec_s.utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Lettura di valori del registro di Windows tramite il comando "reg query".
 */
public class WindowsRegistry {

	/** Valore aValueName della chiave aKey; null se non esiste o non si e' su Windows */
	public static String readRegistry(String aKey, String aValueName) {
		if (!SystemUtils.IS_OS_WINDOWS) {
			return null;
		}
		try {
			// Arguments are passed one by one, so no shell quoting of the key or value name is
			// needed.
			Process vProcess = new ProcessBuilder("reg", "query", aKey, "/v", aValueName).redirectErrorStream(true).start();
			BufferedReader vReader = new BufferedReader(new InputStreamReader(vProcess.getInputStream()));
			String vResult = null;
			String vLine;
			while ((vLine = vReader.readLine()) != null) {
				String vTrim = vLine.trim();
				// If several lines match, the last one wins.
				if (vTrim.startsWith(aValueName)) {
					int vPos = vTrim.indexOf("REG_");
					if (vPos >= 0) {
						// The data starts after the space that follows the REG_ type name.
						int vStart = vTrim.indexOf(' ', vPos);
						vResult = vStart >= 0 ? vTrim.substring(vStart).trim() : "";
					}
				}
			}
			// The wait comes after the whole output has been read, so the process cannot block on
			// a full pipe.
			vProcess.waitFor();
			return vResult;
		} catch (Exception ex) {
			LogManager.error(ex);
			return null;
		}
	}
}
