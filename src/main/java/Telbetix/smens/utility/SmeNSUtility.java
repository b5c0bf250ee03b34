package Telbetix.smens.utility;

import java.io.File;

/**
 * Utilita' di SmeNS.
 */
public class SmeNSUtility {

	/** File del percorso indicato, creando le cartelle che lo contengono. */
	public static File getFileWithMkDirs(String aPath) {
		File vFile = FileUtility.getFile(aPath);
		// The absolute form gives even a bare file name a parent. A mkdirs failure is ignored and
		// shows up only when the file is opened.
		File vParent = vFile.getAbsoluteFile().getParentFile();
		if (vParent != null && !vParent.exists())
			vParent.mkdirs();
		return vFile;
	}

	/** Sostituisce ogni occorrenza del testo aPattern (non un'espressione regolare). */
	public static String replacePattern(String aSource, String aPattern, String aReplacement) {
		if (aSource == null || aPattern == null || aPattern.length() == 0)
			return aSource;
		// An empty pattern returns aSource unchanged, since replace("") would insert between every
		// character. A null replacement removes the pattern.
		return aSource.replace(aPattern, aReplacement == null ? "" : aReplacement);
	}
}
