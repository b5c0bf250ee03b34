package Telbetix.smec_s.utility.log;

import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.io.File;

/**
 * Classe di utilità per nome file di log  %APPDATA%\Loocup\LOG\<sessione>_<classe>.log (separato per sessione)
 */
public class LogUtility {
	
	public static boolean REDIRECT_OUT_ERR_STREAM = false;
	
	public static final int ROLLING = 20;
	
	private static final String FIELD_SEP = "\t";
	/**
	 * Fields are separated by tabs: ISO8601 timestamp, level, thread name padded to 18 and cut to
	 * 20 characters, then the message.
	 */
	public static final String LOGGER_PATTERN = "%d{ISO8601}"+FIELD_SEP+"%p"+FIELD_SEP+"%-18.20t"+FIELD_SEP+"%m%n";
	
	private static String LOG_BASE_PATH;
	
	private static String APPDATA; //es. WIN: C:\Users\UTENTE\AppData\Roaming - es. LINUX: /home/<UTENTE>
	
	private static String OS_NAME = System.getProperty("os.name");  //es Linux
	
	/**
	 * os.name may be missing, and a null value counts as not Linux.
	 */
	private static boolean IS_OS_LINUX = (OS_NAME != null && OS_NAME.toLowerCase().startsWith("linux"));
	
	//TODO (su linux metterei) ".telbetix" ?
	private static String getLoocupAPPDATAPath() {
		if (IS_OS_LINUX) {
			return getAPPDATAPath() + File.separator + ".Loocup";
		} else {
			return getAPPDATAPath() + File.separator + "Loocup";
		}
	}
	
	
	public static void setLogBasePath(String aLogBasePath) {
		LOG_BASE_PATH = aLogBasePath;
	}
	
	public static String getLogBasePath() {
		// The path is computed once and cached. Setting it to null or blank makes the next call
		// compute it again, e.g. "<APPDATA>\Loocup\LOG" on Windows or "<home>/.Loocup/LOG" on
		// Linux.
		if (LOG_BASE_PATH == null || LOG_BASE_PATH.trim().length() <= 0) {
			//Try su enviroment del programma
			try {
				LOG_BASE_PATH = getLoocupAPPDATAPath() + File.separator + "LOG";
			} catch (Exception e) {
				e.printStackTrace();
			}
			//Se nullo scrivo in temp
			if (getLogBasePath() == null) {
				LOG_BASE_PATH = new File(System.getProperty("java.io.tmpdir")).getAbsolutePath() + File.separator +
						"loocup" + File.separator + "LOG";
			}
		}
		return LOG_BASE_PATH;
	}
	
	/**
	 * APPDATA: 
	 * Win: C:\Users\<Nome utente>\AppData\Roaming
	 * Linux: /home/<Nome utente>
	 */
	private static String getAPPDATAPath() {
		// The text "null" also counts as unset. On Linux, user.home always replaces the APPDATA
		// variable.
		if (APPDATA == null || "null".equalsIgnoreCase(APPDATA)) {
			try {
				APPDATA = System.getenv("APPDATA");  //es. C:\Users\UTENTE\AppData\Roaming
				if (IS_OS_LINUX) {
					APPDATA = System.getProperty("user.home"); // es. /home/<UTENTE>
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}

		if (APPDATA == null || "null".equalsIgnoreCase(APPDATA)) {  //prova con appdata lower case
			try {
				APPDATA = System.getenv("appdata");  //es. C:\Users\UTENTE\AppData\Roaming
				if (IS_OS_LINUX) {
					APPDATA = System.getProperty("user.home"); // es. /home/<UTENTE>
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}

		// Last resort: the temp dir on systems other than Linux, the home dir on Linux, with a
		// warning on stderr.
		if (APPDATA == null || "null".equalsIgnoreCase(APPDATA)) { //su Linux deve essere letta tramite tmpdir?
			APPDATA = System.getProperty("java.io.tmpdir");
			if (IS_OS_LINUX) {
				APPDATA = System.getProperty("user.home"); // es. /home/<UTENTE>
			}
			System.err.println("VARIABILE APPDATA NULLA - UTILIZZATA CARTELLA TEMPORANEA: " + APPDATA);
		}

		return APPDATA;
	}
	
	
	
	/**
	 * Nome unico dei log per sessione es. 1_logfileutility
	 */
	public static String getLoggerName(String className) {
		// The whole name is lowercased, e.g. session "A1" and class "LogStatManager" give
		// "a1_logstatmanager".
		String vLoggerName = SessionManager.getInstance().getDefaultSessionID() + "_" + className;
		return vLoggerName.toLowerCase();
	}
	
	/**
	 * Allinea s a destra su len caratteri, riempiendo con pad (tronca a sinistra se più lunga)
	 */
	private static String rightJustify(String s, int len, char pad) {
		// s must not be null, even when len < 1. Examples: ("42", 5, '0') gives "00042" and
		// ("12345", 3, ' ') gives "345".
		int ls = s.length();
		if (len < 1) {
			return "";
		}
		char[] buf = new char[len];
		if (len > ls) {
			int lp = len - ls;
			s.getChars(0, ls, buf, lp);
			while (lp > 0) {
				lp--;
				buf[lp] = pad;
			}
		} else {
			int lp = ls - len;
			s.getChars(lp, ls, buf, 0);
		}
		return new String(buf);
	}
	
}
