package Telbetix.smeww.FileIncluder;

import Telbetix.smec_s.utility.LogManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Lettura dei file di formato (file .inc / .txt) inclusi dai tag.
 */
public class TagFileIncluder {

	/** cartella radice dei file del sito, a cui sono relativi i percorsi che iniziano con '/' */
	private static String iRootPath = null;

	private TagFileIncluder() {
	}

	public static void setRootPath(String aRootPath) {
		iRootPath = aRootPath;
	}

	/**
	 * @return il contenuto del file, null se il file non esiste o non è leggibile
	 */
	public static String fileToString(String aFileURL) {
		if (aFileURL == null)
			return null;
		File vFile = new File(aFileURL);
		if (!vFile.isFile() && iRootPath != null)
			vFile = new File(iRootPath, aFileURL);
		if (!vFile.isFile())
			return null;
		try {
			return new String(Files.readAllBytes(vFile.toPath()), StandardCharsets.UTF_8);
		} catch (IOException exc) {
			LogManager.error(exc);
			return null;
		}
	}
}
