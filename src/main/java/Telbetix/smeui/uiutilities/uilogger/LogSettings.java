package Telbetix.smeui.uiutilities.uilogger;

/**
 * Impostazioni del log di un listener esterno: tipo di log (0 nessun log; 11 attivo locale, 13
 * attivo servizio), dimensione massima del file e giorni di conservazione. "Yes" (vecchio
 * attributo EnableLog) vale 11; valori non numerici valgono 0.
 */
public class LogSettings {

	public static final int LOG_LOCAL = 11;

	private int iLogType;
	private long iMaxLogSize;
	private int iNumDayLogs;

	public LogSettings(String aLogType, String aMaxLogSize, String aNumDayLogs) {
		// "true" also counts as local. Examples: "13" gives 13, "abc" or null gives 0.
		iLogType = "Yes".equalsIgnoreCase(aLogType) || "true".equalsIgnoreCase(aLogType) ? LOG_LOCAL : (int) toNumber(aLogType);
		iMaxLogSize = toNumber(aMaxLogSize);
		// The cast keeps only the low 32 bits: "4294967297" gives 1.
		iNumDayLogs = (int) toNumber(aNumDayLogs);
	}

	private static long toNumber(String aValue) {
		try {
			// Values are trimmed, so " 10 " reads as 10. Decimals such as "1.5" give 0.
			return aValue == null ? 0 : Long.parseLong(aValue.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getLogType() {
		return iLogType;
	}

	public void setLogType(int aLogType) {
		iLogType = aLogType;
	}

	/** Il tipo di log come lo riporta la configurazione del listener (TypeLog). */
	public String getLogTypeWizardCode() {
		// Always the numeric code as text, so a "Yes" setting is reported as "11".
		return String.valueOf(iLogType);
	}

	public long getMaxLogSize() {
		return iMaxLogSize;
	}

	public int getNumDayLogs() {
		return iNumDayLogs;
	}
}
