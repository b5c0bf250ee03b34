package Telbetix.smeui.uiresource.utility;

/**
 * Corrispondenza tra un percorso Windows e il percorso Linux della stessa cartella, scritta
 * "percorsoWindows;percorsoLinux".
 */
public class MappingPath {

	public static final String SEPARATOR = ";";

	private String iWindowsPath = null;
	private String iLinuxPath = null;

	/**
	 * Only the first ';' splits the value, so a Linux path that contains ';' stays whole. Without
	 * a separator both paths stay null and isValid is false.
	 */
	public MappingPath(String aValue) {
		if (aValue != null) {
			int vSep = aValue.indexOf(SEPARATOR);
			if (vSep > -1) {
				iWindowsPath = aValue.substring(0, vSep).trim();
				iLinuxPath = aValue.substring(vSep + 1).trim();
			}
		}
	}

	/** Valida quando entrambi i percorsi sono indicati. */
	public boolean isValid() {
		return iWindowsPath != null && iWindowsPath.length() > 0 && iLinuxPath != null && iLinuxPath.length() > 0;
	}

	public String getWindowsPath() {
		return iWindowsPath;
	}

	public String getLinuxPath() {
		return iLinuxPath;
	}

	public String toString() {
		return iWindowsPath + SEPARATOR + iLinuxPath;
	}
}
