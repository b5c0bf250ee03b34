package Telbetix.smens.utility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Utilita' sui file di SmeNS.
 */
public class FileUtility {

	public static File getFile(String aPath) {
		return new File(aPath);
	}

	public static File getFile(File aDir, String aName) {
		return new File(aDir, aName);
	}

	/** Cartella dei dati applicativi di Loocup. */
	public static String getAppDataPath() {
		// Delegates to the shared smec_s FileUtility and always returns an absolute path.
		return Telbetix.smec_s.utility.FileUtility.getLoocupAPPDATAFolder().getAbsolutePath();
	}

	/** Copia il file, sostituendo la destinazione; false se non riesce. */
	public static boolean copy(File aSource, File aDest) {
		try {
			// REPLACE_EXISTING overwrites the destination. Any IOException, such as a missing
			// source or folder, gives false.
			Files.copy(aSource.toPath(), aDest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException exc) {
			return false;
		}
	}

	/** Nome del file senza l'estensione ("log.txt" da "log"). */
	public static String getFileNameNoExtension(File aFile) {
		String vName = aFile.getName();
		int vDot = vName.lastIndexOf('.');
		// A leading dot keeps the whole name: ".profile" stays ".profile", and "a.tar.gz" gives
		// "a.tar".
		return vDot > 0 ? vName.substring(0, vDot) : vName;
	}
}
