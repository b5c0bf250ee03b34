package Telbetix.smeui.uiutilities;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.ImageSearchPathInfo;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Ricerca delle immagini degli oggetti. Le immagini stanno sotto le cartelle IMG.001, IMG.002,
 * IMG.003 (in quest'ordine) o, se nessuna e' indicata, sotto la cartella di default, nei percorsi
 * TIPO/PARAMETRO/CODICE[_indice] con estensione .jpg, .png, .gif o .bmp. Con la risalita, se
 * l'immagine del codice manca, si usa l'immagine "default" del parametro e poi del tipo.
 */
public class TelbetixImageUtility {

	/** Cartella delle immagini di default */
	public static final String DEFAULT_IMAGE_PATH = "LOOCUP_IMG";
	/** Estensioni provate, in ordine */
	public static final String[] IMAGE_EXT = { ".jpg", ".png", ".gif", ".bmp" };
	/** Nome dell'immagine usata nella risalita */
	public static final String DEFAULT_NAME = "default";

	/** Indice dei file presenti nelle cartelle immagini (percorsi assoluti in minuscolo); null se non costruito */
	private static HashSet<String> sFileIndex = null;
	private static Boolean sJaser12 = null;

	public static void setIMG001(String aPath) {
		setImageDir(0, aPath);
	}

	public static void setIMG002(String aPath) {
		setImageDir(1, aPath);
	}

	public static void setIMG003(String aPath) {
		setImageDir(2, aPath);
	}

	private static void setImageDir(int aIndex, String aPath) {
		SessionManager.getInstance().getTransaction().getImageDirsList()[aIndex] = StringUtility.isEmptyString(aPath) ? null : aPath.trim();
		initImagePath();
	}

	/** Vero se non e' indicata nessuna cartella IMG.00x e si usano le immagini di default. */
	public static boolean isDefaultImages() {
		return SessionManager.getInstance().getTransaction().isDefaultImages();
	}

	public static String getDefaultImagePath() {
		return SessionManager.getInstance().getTransaction().getDefaultImagePath();
	}

	/** Ricalcola le cartelle in uso dopo un cambio delle variabili IMG.00x e azzera indici e verifiche. */
	public static void initImagePath() {
		boolean vDefault = true;
		for (String vDir : SessionManager.getInstance().getTransaction().getImageDirsList())
			if (vDir != null)
				vDefault = false;
		SessionManager.getInstance().getTransaction().setDefaultImages(vDefault);
		sFileIndex = null;
		sJaser12 = null;
	}

	/** Le cartelle in cui cercare, con le variabili risolte. */
	private static String[] getImageDirs() {
		if (isDefaultImages())
			return new String[] { getDefaultImagePath() };
		LinkedList<String> vDirs = new LinkedList<>();
		for (String vDir : SessionManager.getInstance().getTransaction().getImageDirsList())
			if (vDir != null)
				vDirs.add(UIVariableManager.resolveVariables(vDir));
		return vDirs.toArray(new String[vDirs.size()]);
	}

	/**
	 * Costruisce l'indice dei file delle cartelle immagini: le ricerche successive lo consultano
	 * invece del disco.
	 */
	public static void buildFileSystemIndexes() {
		HashSet<String> vIndex = new HashSet<>();
		for (String vDir : getImageDirs())
			indexDir(new File(vDir), vIndex);
		sFileIndex = vIndex;
	}

	private static void indexDir(File aDir, HashSet<String> aIndex) {
		File[] vFiles = aDir.listFiles();
		if (vFiles == null)
			return;
		for (File vFile : vFiles) {
			if (vFile.isDirectory())
				indexDir(vFile, aIndex);
			else
				aIndex.add(vFile.getAbsolutePath().toLowerCase());
		}
	}

	private static boolean exists(File aFile) {
		return sFileIndex != null ? sFileIndex.contains(aFile.getAbsolutePath().toLowerCase()) : aFile.isFile();
	}

	/** Vero se il server offre il servizio JASER_12 (cartelle immagini da servizio); verificato una volta. */
	public static boolean existServiceJaser12() {
		if (sJaser12 == null) {
			try {
				UIFunInputStructure vFun = new UIFunInputStructure();
				vFun.setCompServFunMetodo("TRE", "JASER_12", "");
				String vXml = UIXmlProvider.readXml(vFun, true);
				sJaser12 = Boolean.valueOf(vXml != null && vXml.length() > 0 && !UIXmlProvider.existMessages(vXml));
			} catch (Exception e) {
				LogManager.error(e);
				sJaser12 = Boolean.FALSE;
			}
		}
		return sJaser12.booleanValue();
	}

	public static String getImageUrl(String aTipo, String aParametro, String aCodice, String aIndex) {
		return getImageUrl(aTipo, aParametro, aCodice, aIndex, true);
	}

	public static String getImageUrl(String aTipo, String aParametro, String aCodice, String aIndex, boolean aRisalita) {
		return getImageUrl(aTipo, aParametro, aCodice, aIndex, aRisalita, null);
	}

	/**
	 * Il percorso dell'immagine dell'oggetto; null se non c'e'. Ogni percorso provato e' aggiunto
	 * ad aInfo, se dato.
	 */
	public static String getImageUrl(String aTipo, String aParametro, String aCodice, String aIndex, boolean aRisalita,
			LinkedList<ImageSearchPathInfo> aInfo) {
		String vTipo = FileUtility.validateStringAsPath(aTipo == null ? "" : aTipo.trim());
		String vParametro = FileUtility.validateStringAsPath(aParametro == null ? "" : aParametro.trim());
		String vCodice = FileUtility.validateStringAsPath(aCodice == null ? "" : aCodice.trim());
		String vIndex = StringUtility.isEmptyString(aIndex) ? "" : "_" + aIndex.trim();
		String vSep = SystemUtils.FILE_SEPARATOR;
		LinkedList<String> vCandidates = new LinkedList<>();
		String vBase = vTipo + (vParametro.length() > 0 ? vSep + vParametro : "");
		if (vCodice.length() > 0)
			vCandidates.add(vBase + vSep + vCodice + vIndex);
		if (aRisalita) {
			if (vParametro.length() > 0)
				vCandidates.add(vBase + vSep + DEFAULT_NAME);
			if (vTipo.length() > 0)
				vCandidates.add(vTipo + vSep + DEFAULT_NAME);
		}
		for (String vCandidate : vCandidates) {
			for (String vDir : getImageDirs()) {
				for (String vExt : IMAGE_EXT) {
					long vStart = System.currentTimeMillis();
					File vFile = new File(vDir, vCandidate + vExt);
					boolean vExists = exists(vFile);
					if (aInfo != null)
						aInfo.add(new ImageSearchPathInfo(vBase, vDir, vCandidate, vFile.getAbsolutePath(), vExt, vExists, vStart));
					if (vExists)
						return vFile.getAbsolutePath();
				}
			}
		}
		return null;
	}

	/** I passi della ricerca con risalita dell'immagine dell'oggetto. */
	public static LinkedList<ImageSearchPathInfo> getImageSearchPathInfo(String aTipo, String aParametro, String aCodice, String aIndex) {
		LinkedList<ImageSearchPathInfo> vInfo = new LinkedList<>();
		getImageUrl(aTipo, aParametro, aCodice, aIndex, true, vInfo);
		return vInfo;
	}
}
