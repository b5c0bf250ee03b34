package Telbetix.smeui.uimainmodule;

import java.io.File;

/**
 * Connessione salvata: file .S10 nella cartella delle connessioni.
 */
public class LoocupConnection {

	private File iFile;

	public LoocupConnection(File aFile) {
		iFile = aFile;
	}

	public File getFile() {
		return iFile;
	}

	/**
	 * Nome senza estensione.
	 */
	public String getName() {
		String vName = iFile.getName();
		int vDot = vName.lastIndexOf('.');
		// Only files lose their extension, so "ABC.S10" gives "ABC". Folders and names starting
		// with a dot stay whole.
		return iFile.isFile() && vDot > 0 ? vName.substring(0, vDot) : vName;
	}

	@Override
	public String toString() {
		return getName();
	}
}
