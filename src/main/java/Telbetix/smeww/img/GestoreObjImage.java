package Telbetix.smeww.img;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeww.config.MultipleCfgFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Ricerca delle immagini degli oggetti nella media library.
 * L'immagine di un oggetto è il file &lt;tipo&gt;/&lt;parametro&gt;/&lt;codice&gt;&lt;aggiunta&gt;.&lt;estensione&gt;
 * sotto la cartella base delle immagini (prima nella cartella della lingua, poi senza); con la
 * struttura "ALL" tipo e parametro formano un'unica cartella.
 * L'url restituito è il percorso delle immagini seguito dallo stesso percorso relativo.
 * Le informazioni delle immagini (aAllImgInfo) sono: cartella base, cartella lingua,
 * percorso (url) delle immagini, immagine di default, struttura delle cartelle.
 */
public class GestoreObjImage {

	public static final int FORMAT_GIF = 0;
	public static final int FORMAT_JPG = 1;
	public static final int FORMAT_BMP = 2;

	private static final String[] EXTENSIONS = { "gif", "jpg", "bmp" };

	/**
	 * One setting for the whole application; changing it changes the extension for every caller.
	 */
	private static int iImageFormat = FORMAT_GIF;

	private GestoreObjImage() {
	}

	/**
	 * @param aFormat 0 = GIF, 1 = JPG, 2 = BMP
	 */
	public static synchronized void setImageFormat(int aFormat) {
		// Out-of-range values are ignored, so EXTENSIONS[iImageFormat] stays a valid index.
		if (aFormat >= 0 && aFormat < EXTENSIONS.length)
			iImageFormat = aFormat;
	}

	public static synchronized String getImageExtension() {
		return EXTENSIONS[iImageFormat];
	}

	private static String nvl(String aValue) {
		return aValue == null ? "" : aValue.trim();
	}

	/**
	 * Tipo "AR", parametro "01", codice "X1", aggiunta "2" in GIF give "AR/01/X12.gif",
	 * "AR01/X12.gif" with "ALL", and "AR/X12.gif" when parametro is blank.
	 */
	private static String getRelativePath(String aTipo, String aParametro, String aCodice, String aAggiunta, String aImageDirectoryStruct) {
		String vTipo = nvl(aTipo);
		String vParametro = nvl(aParametro);
		String vDir = null;
		if ("ALL".equalsIgnoreCase(aImageDirectoryStruct))
			vDir = vTipo + vParametro;
		else
			vDir = vParametro.length() > 0 ? vTipo + "/" + vParametro : vTipo;
		return vDir + "/" + nvl(aCodice) + nvl(aAggiunta) + "." + getImageExtension();
	}

	private static String concat(String aPath, String aRelative) {
		String vPath = nvl(aPath).replace('\\', '/');
		if (vPath.length() == 0)
			return aRelative;
		return vPath.endsWith("/") ? vPath + aRelative : vPath + "/" + aRelative;
	}

	/**
	 * Cerca l'immagine dell'oggetto nel formato corrente.
	 * @param aIsDefaultRequested se true e l'immagine non esiste restituisce l'immagine di default
	 * @return l'url dell'immagine, null se non trovata (e default non richiesto)
	 */
	public static String getImgURL(String aTipo, String aParametro, String aCodice, String aAggiunta, String aBaseImgDir, String aLangFolder,
			String aImagePath, String aDefaultImage, String aImageDirectoryStruct, boolean aIsDefaultRequested) {
		String vRelative = getRelativePath(aTipo, aParametro, aCodice, aAggiunta, aImageDirectoryStruct);
		String vLangFolder = nvl(aLangFolder);
		// The language folder is tried first; when the file is found there, the URL keeps that
		// folder.
		if (vLangFolder.length() > 0) {
			String vLangRelative = concat(vLangFolder, vRelative);
			if (new File(concat(aBaseImgDir, vLangRelative)).isFile())
				return concat(aImagePath, vLangRelative);
		}
		if (new File(concat(aBaseImgDir, vRelative)).isFile())
			return concat(aImagePath, vRelative);
		// With aIsDefaultRequested the default is returned as given, which may itself be null.
		return aIsDefaultRequested ? aDefaultImage : null;
	}

	/**
	 * @return l'url dell'immagine dell'oggetto, l'immagine di default se non trovata
	 */
	public static String getImageURL(Oggetto aOggetto, String[] aAllImgInfo) {
		// Fewer than four entries gives null; the fifth entry, the folder structure, is optional.
		if (aOggetto == null || aAllImgInfo == null || aAllImgInfo.length < 4)
			return null;
		// An empty suffix gives the main image of the object.
		return getImgURL(aOggetto.getTipo(), aOggetto.getParametro(), aOggetto.getCodice(), "", aAllImgInfo[0], aAllImgInfo[1], aAllImgInfo[2],
				aAllImgInfo[3], aAllImgInfo.length > 4 ? aAllImgInfo[4] : null, true);
	}

	/**
	 * Immagine di un oggetto per un sito web (chiavi IMG_BASE_DIR, IMG_URL, IMG_DEFAULT, IMG_STRUCT della configurazione).
	 * @param aIndex indice dell'immagine della collezione, aggiunto al codice
	 */
	public static String getImageURL(String aWebKey, String aTipo, String aParametro, String aCodice, String aIndex, String aLangCode) {
		return getImgURL(aTipo, aParametro, aCodice, aIndex, MultipleCfgFile.getValue(aWebKey, "IMG_BASE_DIR"),
				MultipleCfgFile.getLangFolder(aWebKey, aLangCode), MultipleCfgFile.getValue(aWebKey, "IMG_URL"),
				MultipleCfgFile.getValue(aWebKey, "IMG_DEFAULT"), MultipleCfgFile.getValue(aWebKey, "IMG_STRUCT"), true);
	}

	/**
	 * @return gli url delle immagini della collezione (codice collezione seguito da 1, 2, ...) esistenti per l'oggetto
	 */
	public static String[] getImageCollectionURLs(String aWebKey, String aTipo, String aParametro, String aCodice, String aCodCollezione, String aLangCode) {
		List<String> vUrls = new ArrayList<String>();
		// Indexes are tried from 1 and the loop stops at the first missing file, so an image after
		// a gap is not listed. Collection "C" tries codice+"C1", codice+"C2", and so on.
		for (int i = 1;; i++) {
			String vUrl = getImgURL(aTipo, aParametro, aCodice, nvl(aCodCollezione) + i, MultipleCfgFile.getValue(aWebKey, "IMG_BASE_DIR"),
					MultipleCfgFile.getLangFolder(aWebKey, aLangCode), MultipleCfgFile.getValue(aWebKey, "IMG_URL"), null,
					MultipleCfgFile.getValue(aWebKey, "IMG_STRUCT"), false);
			if (vUrl == null)
				break;
			vUrls.add(vUrl);
		}
		// An empty array when not even index 1 exists.
		return vUrls.toArray(new String[vUrls.size()]);
	}
}
