package Telbetix.smeui.uiform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import Telbetix.smec_s.utility.LogManager;

/**
 * Trova il foglio XSL di una trasformazione: il nome del file e' quello della proprieta' di sistema
 * con il nome dato (es. NAME_XSL_PDF_FILE) o, in mancanza, quello di default del modulo form; il
 * file e' cercato nella cartella XSL del modulo e poi tra le risorse del programma.
 */
public class GestoreXslFile {

	public InputStream getXslAsStream(String aPropertyName) {
		String vFileName = System.getProperty(aPropertyName);
		// An empty property is treated like an absent one.
		if (vFileName == null || vFileName.length() == 0) {
			if (UIFormModule.NAME_XSL_RTF_FILE_PROPERTY_NAME.equals(aPropertyName)) {
				vFileName = UIFormModule.NAME_XSL_RTF_FILE;
			} else if (UIFormModule.NAME_XSL_HTML_FILE_PROPERTY_NAME.equals(aPropertyName)) {
				vFileName = UIFormModule.NAME_XSL_HTML_FILE;
			} else {
				// Any property name other than the RTF and HTML ones falls back to the PDF sheet.
				vFileName = UIFormModule.NAME_XSL_PDF_FILE;
			}
		}
		// A file in the module's XSL directory wins over a resource of the same name at the
		// classpath root.
		File vFile = new File(UIFormModule.BASE_XSL_DIR, vFileName);
		if (vFile.exists()) {
			try {
				return new FileInputStream(vFile);
			} catch (FileNotFoundException e) {
				LogManager.error(e);
			}
		}
		InputStream vRes = GestoreXslFile.class.getResourceAsStream("/" + vFileName);
		if (vRes == null) {
			LogManager.error("Foglio XSL non trovato: " + vFile.getAbsolutePath());
		}
		// Null when the sheet is found in neither place; the caller must check for it.
		return vRes;
	}
}
