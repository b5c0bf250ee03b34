package Telbetix.smec_s.businnesObj.odbc;

import Telbetix.smec_s.utility.LogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Origini dati ODBC configurate su questa macchina, dell'utente ("User") o di sistema ("System"):
 * su Windows dal registro (ODBC Data Sources), altrove dai file odbc.ini (~/.odbc.ini per
 * l'utente, /etc/odbc.ini per il sistema).
 */
public class GestoreOdbcSources {
	String iConnectionKey = null;
	String iType = null;

	public GestoreOdbcSources(String aConnectionKey, String aType) {
		iConnectionKey = aConnectionKey;
		iType = aType;
	}

	/**
	 * Any type other than "System", in any case and including null, is treated as the user's
	 * sources.
	 */
	private boolean isUser() {
		return !"System".equalsIgnoreCase(iType);
	}

	public Vector<OdbcSource> readAll() {
		// The OS check runs on each call. Windows reads the registry, every other system reads an
		// odbc.ini file.
		if (System.getProperty("os.name", "").toLowerCase().startsWith("windows"))
			return readRegistry();
		File vIni = isUser() ? new File(System.getProperty("user.home"), ".odbc.ini") : new File("/etc/odbc.ini");
		return readIni(vIni);
	}

	/** Sezioni del file ini (escluse [ODBC] e [ODBC Data Sources]), con la loro Description. */
	Vector<OdbcSource> readIni(File aIni) {
		Vector<OdbcSource> vResult = new Vector<OdbcSource>();
		if (!aIni.exists())
			return vResult;
		// Header lines start a section. Key lines count only while a section is open.
		try (BufferedReader vReader = new BufferedReader(new FileReader(aIni))) {
			String vName = null;
			String vDesc = "";
			String vLine;
			while ((vLine = vReader.readLine()) != null) {
				vLine = vLine.trim();
				if (vLine.startsWith("[") && vLine.endsWith("]")) {
					// A section is stored only when the next header or the end of the file closes
					// it. Its description is whatever the last matching line set.
					if (vName != null)
						vResult.addElement(new OdbcSource(vName, vDesc));
					vName = vLine.substring(1, vLine.length() - 1).trim();
					vDesc = "";
					// These two are configuration sections, not sources. Clearing vName also makes
					// the loop ignore their Description lines.
					if (vName.equalsIgnoreCase("ODBC") || vName.equalsIgnoreCase("ODBC Data Sources"))
						vName = null;
				} else if (vName != null && vLine.toLowerCase().startsWith("description") && vLine.indexOf('=') > 0) {
					vDesc = vLine.substring(vLine.indexOf('=') + 1).trim();
				}
			}
			if (vName != null)
				vResult.addElement(new OdbcSource(vName, vDesc));
		} catch (Exception exc) {
			// On a read error the sources collected so far are still returned.
			LogManager.error(exc);
		}
		return vResult;
	}

	/** Valori della chiave "ODBC Data Sources" del registro: nome e driver. */
	private Vector<OdbcSource> readRegistry() {
		Vector<OdbcSource> vResult = new Vector<OdbcSource>();
		// HKCU holds the user's sources and HKLM the system's, matching the ini choice.
		String vKey = (isUser() ? "HKCU" : "HKLM") + "\\Software\\ODBC\\ODBC.INI\\ODBC Data Sources";
		try {
			// stderr is merged into stdout so a single reader drains both. Error messages contain
			// no REG_SZ and are skipped.
			Process vProc = new ProcessBuilder("reg", "query", vKey).redirectErrorStream(true).start();
			try (BufferedReader vReader = new BufferedReader(new InputStreamReader(vProc.getInputStream()))) {
				String vLine;
				while ((vLine = vReader.readLine()) != null) {
					// Value lines look like "Name REG_SZ Driver". Key-path and blank lines lack
					// REG_SZ, and vPos > 0 also rejects a line that starts with it.
					int vPos = vLine.indexOf("REG_SZ");
					if (vPos > 0)
						vResult.addElement(new OdbcSource(vLine.substring(0, vPos).trim(), vLine.substring(vPos + 6).trim()));
				}
			}
			// Output is read to the end before waiting, so the process cannot stall on a full
			// pipe.
			vProc.waitFor();
		} catch (Exception exc) {
			LogManager.error(exc);
		}
		return vResult;
	}
}
