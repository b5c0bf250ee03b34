package Telbetix.smeww.img;

import Telbetix.smeww.config.MultipleCfgFile;

import java.io.File;

/**
 * Icone degli oggetti per le pagine web: &lt;url icone&gt;/&lt;tipo&gt;&lt;parametro&gt;.gif
 * (chiavi ICON_BASE_DIR, ICON_URL e ICON_DEFAULT della configurazione del sito);
 * se l'icona del tipo/parametro non esiste si usa quella del solo tipo, poi quella di default.
 */
public class GestoreObjIcon {

	private GestoreObjIcon() {
	}

	private static String nvl(String aValue) {
		return aValue == null ? "" : aValue.trim();
	}

	private static String concat(String aPath, String aName) {
		// Backslashes become slashes; an empty base yields the bare name.
		String vPath = nvl(aPath).replace('\\', '/');
		if (vPath.length() == 0)
			return aName;
		return vPath.endsWith("/") ? vPath + aName : vPath + "/" + aName;
	}

	/**
	 * @param aFormattazione se indicata, l'icona è &lt;formattazione&gt;.gif
	 */
	public static String getIconURL(String aWebKey, String aTipo, String aParametro, String aCodice, String aFormattazione, String aLangCode) {
		String vBaseDir = MultipleCfgFile.getValue(aWebKey, "ICON_BASE_DIR");
		String vUrl = MultipleCfgFile.getValue(aWebKey, "ICON_URL");
		if (vUrl == null)
			vUrl = "/immagini/icone/";
		String[] vNames = null;
		// "-" counts as no formatting.
		if (nvl(aFormattazione).length() > 0 && !"-".equals(nvl(aFormattazione)))
			vNames = new String[] { nvl(aFormattazione) + ".gif", nvl(aTipo) + nvl(aParametro) + ".gif", nvl(aTipo) + ".gif" };
		else
			vNames = new String[] { nvl(aTipo) + nvl(aParametro) + ".gif", nvl(aTipo) + ".gif" };
		for (int i = 0; i < vNames.length; i++) {
			// Without ICON_BASE_DIR nothing is checked on disk and the first candidate is
			// returned. Tipo "AR" with parametro "01" tries "AR01.gif", then "AR.gif".
			if (vBaseDir == null || new File(concat(vBaseDir, vNames[i])).isFile())
				return concat(vUrl, vNames[i]);
		}
		String vDefault = MultipleCfgFile.getValue(aWebKey, "ICON_DEFAULT");
		return (vDefault != null) ? vDefault : concat(vUrl, "default.gif");
	}

	/**
	 * @return l'icona per le domande del questionario con oggetto tipo/parametro
	 */
	public static String getBuildupIconURL(String aWebKey, String aTipo, String aParametro, String aCodice, String aLangCode) {
		return getIconURL(aWebKey, aTipo, aParametro, aCodice, null, aLangCode);
	}
}
