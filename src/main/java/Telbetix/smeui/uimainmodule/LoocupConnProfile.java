package Telbetix.smeui.uimainmodule;

import java.io.File;

/**
 * Profilo di connessione: cartella nella cartella base delle connessioni.
 */
public class LoocupConnProfile {

	private File iFile;

	public LoocupConnProfile(File aFile) {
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
		// Only files lose their extension, for example "ABC.S10" gives "ABC". Folders and names
		// starting with a dot are kept whole.
		return iFile.isFile() && vDot > 0 ? vName.substring(0, vDot) : vName;
	}

	@Override
	public String toString() {
		return getName();
	}
}
