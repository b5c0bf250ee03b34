package Telbetix.smec_s.utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Interrogazioni del registro di Windows (comando "reg query"): programmi installati e valori
 * di una chiave. Fuori da Windows i risultati sono vuoti.
 */
public class RegistryWindowsUtility {

	private static final String[] UNINSTALL_KEYS = { "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall",
			"HKLM\\SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall" };

	/** Proprieta' lette per ogni programma installato */
	public static final String[] APP_PROPERTIES = { "InstallLocation", "UninstallString", "DisplayName", "Publisher" };

	/**
	 * Righe di "reg query aKey [/s]": per ogni sottochiave la tabella nome valore -> dato.
	 */
	private static Hashtable<String, Hashtable<String, String>> query(String aKey, boolean aRecursive) {
		Hashtable<String, Hashtable<String, String>> vResult = new Hashtable<String, Hashtable<String, String>>();
		if (!SystemUtils.IS_OS_WINDOWS) {
			return vResult;
		}
		try {
			ProcessBuilder vBuilder = aRecursive ? new ProcessBuilder("reg", "query", aKey, "/s") : new ProcessBuilder("reg", "query", aKey);
			// Error text goes to the same stream. It has no value lines, so it is ignored, and
			// reading a single stream keeps the process from blocking.
			Process vProcess = vBuilder.redirectErrorStream(true).start();
			BufferedReader vReader = new BufferedReader(new InputStreamReader(vProcess.getInputStream()));
			String vCurrentKey = aKey;
			String vLine;
			while ((vLine = vReader.readLine()) != null) {
				// A key header line starts the group for the values that follow. Results are keyed
				// by the header text, not by aKey.
				if (vLine.startsWith("HKEY_")) {
					vCurrentKey = vLine.trim();
					continue;
				}
				String vTrim = vLine.trim();
				// Value lines read "name    REG_type    data", and a position above 0 requires a
				// nonempty name. The data is whatever follows the first blank after the type, or
				// empty when there is none.
				int vPos = vTrim.indexOf("    REG_");
				if (vPos > 0) {
					String vName = vTrim.substring(0, vPos).trim();
					String vRest = vTrim.substring(vPos).trim();
					int vSpace = vRest.indexOf(' ');
					String vData = vSpace >= 0 ? vRest.substring(vSpace).trim() : "";
					Hashtable<String, String> vValues = vResult.get(vCurrentKey);
					if (vValues == null) {
						vValues = new Hashtable<String, String>();
						vResult.put(vCurrentKey, vValues);
					}
					vValues.put(vName, vData);
				}
			}
			// The wait happens only after all output has been read. On any failure the error is
			// logged and the values read so far are returned.
			vProcess.waitFor();
		} catch (Exception ex) {
			LogManager.error(ex);
		}
		return vResult;
	}

	/**
	 * Programmi installati: per ogni chiave di disinstallazione con un nome visualizzato, la
	 * tabella InstallLocation, UninstallString, DisplayName, Publisher (vuoti se mancano).
	 */
	public static Hashtable<String, Hashtable<String, String>> getInstalledApp() {
		Hashtable<String, Hashtable<String, String>> vResult = new Hashtable<String, Hashtable<String, String>>();
		// Both the native and the Wow6432Node views are read. Keys are full subkey paths, so a
		// program present in both views appears twice.
		for (int k = 0; k < UNINSTALL_KEYS.length; k++) {
			Hashtable<String, Hashtable<String, String>> vKeys = query(UNINSTALL_KEYS[k], true);
			for (Iterator<String> it = vKeys.keySet().iterator(); it.hasNext();) {
				String vKey = it.next();
				Hashtable<String, String> vValues = vKeys.get(vKey);
				// Entries without a DisplayName are skipped.
				if (StringUtility.isEmptyString(vValues.get("DisplayName"))) {
					continue;
				}
				Hashtable<String, String> vApp = new Hashtable<String, String>();
				for (int i = 0; i < APP_PROPERTIES.length; i++) {
					String vValue = vValues.get(APP_PROPERTIES[i]);
					vApp.put(APP_PROPERTIES[i], vValue == null ? "" : vValue);
				}
				vResult.put(vKey, vApp);
			}
		}
		return vResult;
	}

	/**
	 * Cartella di installazione del primo programma il cui produttore, nome e versione
	 * contengono i testi indicati (quelli vuoti non contano); stringa vuota se non trovato.
	 */
	public static String searchApp(String aVendor, String aName, String aVersion) {
		for (int k = 0; k < UNINSTALL_KEYS.length; k++) {
			Hashtable<String, Hashtable<String, String>> vKeys = query(UNINSTALL_KEYS[k], true);
			// Hashtable order is unspecified, so when several programs match, which one is
			// returned is not fixed.
			for (Iterator<Hashtable<String, String>> it = vKeys.values().iterator(); it.hasNext();) {
				Hashtable<String, String> vValues = it.next();
				if (matches(vValues.get("Publisher"), aVendor) && matches(vValues.get("DisplayName"), aName)
						&& matches(vValues.get("DisplayVersion"), aVersion) && StringUtility.isNotEmptyString(vValues.get("DisplayName"))) {
					String vLocation = vValues.get("InstallLocation");
					return vLocation == null ? "" : vLocation;
				}
			}
		}
		return "";
	}

	private static boolean matches(String aValue, String aSearch) {
		// An empty search matches any value, even a missing one; otherwise the value must contain
		// the search text, ignoring case.
		return StringUtility.isEmptyString(aSearch) || StringUtility.contains(aValue, aSearch.trim(), true);
	}

	/** Valori della chiave come righe "nome=dato" */
	public static String getQuery(String aKey) {
		StringBuffer vBuf = new StringBuffer();
		// Only the key's own values are listed, not those of subkeys, one per line ending in CRLF.
		Hashtable<String, Hashtable<String, String>> vKeys = query(aKey, false);
		for (Iterator<Hashtable<String, String>> it = vKeys.values().iterator(); it.hasNext();) {
			Hashtable<String, String> vValues = it.next();
			for (Iterator<String> itv = vValues.keySet().iterator(); itv.hasNext();) {
				String vName = itv.next();
				vBuf.append(vName).append('=').append(vValues.get(vName)).append("\r\n");
			}
		}
		return vBuf.toString();
	}
}
