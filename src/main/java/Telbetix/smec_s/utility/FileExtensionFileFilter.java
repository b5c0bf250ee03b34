package Telbetix.smec_s.utility;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filtro dei selettori di file sulle estensioni (separate da ';' o ','); le cartelle sono
 * sempre mostrate.
 */
public class FileExtensionFileFilter extends FileFilter {

	private String[] iExtensions;
	private String iDescription;

	public FileExtensionFileFilter(String aExtensions) {
		// Extensions may be separated by ';', ',' or spaces. An empty or null list gives no
		// extensions, and then every file is accepted.
		iExtensions = StringUtility.isEmptyString(aExtensions) ? new String[0] : aExtensions.trim().split("[;, ]+");
		iDescription = aExtensions;
	}

	public boolean accept(File aFile) {
		if (aFile.isDirectory() || iExtensions.length == 0) {
			return true;
		}
		String vExt = FileUtility.getFileExtension(aFile, false);
		for (int i = 0; i < iExtensions.length; i++) {
			// "*.txt", ".txt" and "txt" are equivalent. "*.*" reduces to "*", which accepts every
			// file.
			String vFilterExt = iExtensions[i].startsWith("*.") ? iExtensions[i].substring(2)
					: iExtensions[i].startsWith(".") ? iExtensions[i].substring(1) : iExtensions[i];
			// The comparison ignores case, so "PDF" matches "report.pdf".
			if ("*".equals(vFilterExt) || vFilterExt.equalsIgnoreCase(vExt)) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return iDescription;
	}
}
