package Telbetix.smec_s.utility.clipboard;

/**
 * Contenuto degli appunti: tipo (SmeClipboard.TYPE_*) e valore.
 */
public class SmeClipboardEntry {

	private String iType;
	private String iValue;

	/**
	 * Type and value are kept as given, with no null or empty check.
	 */
	public SmeClipboardEntry(String aType, String aValue) {
		iType = aType;
		iValue = aValue;
	}

	public String getType() {
		return iType;
	}

	public String getValue() {
		return iValue;
	}
}
