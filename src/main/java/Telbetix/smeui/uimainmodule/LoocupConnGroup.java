package Telbetix.smeui.uimainmodule;

import java.io.File;

/**
 * Gruppo di connessioni: cartella nella cartella delle connessioni.
 */
public class LoocupConnGroup {

	private File iFile;

	public LoocupConnGroup(File aFile) {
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
