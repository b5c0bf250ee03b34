/*
 * Finds the image file for an icon key (tipo, parametro, codice, index) by trying a fixed sequence
 * of relative paths under the current icon root, and caches the loaded ImageIcon objects. It also
 * builds color-tinted PNG icon sets from an SVG folder; a CRC32 hash file skips a set whose
 * sources have not changed. The icon root, both caches and the colored-icon path are stored on the
 * current session transaction obtained from SessionManager, so every caller in a session shares
 * them. At startup, setIconPathAndBuildColoredIcons chooses the root and optionally generates a
 * colored set, switching the root to that set. It then copies the PNG/GIF files from the
 * working-directory icon folder into the active root and into the black and white sets.
 */
package Telbetix.smec_s.utility;

import Telbetix.smec_s.icone.IconUtility;
import Telbetix.smec_s.utility.svg2png.SVGToImageConverter;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainApplicationInfo;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

import org.apache.commons.io.FileUtils;
import org.dom4j.Element;

/**
 * Static-only utility: apart from svgIconPath, DEBUG and the constants, all state is read and
 * written through the session transaction.
 */
public class TelbetixIconUtility {
	/**
	 * When true, getIconUrl logs every lookup key before searching.
	 */
	private static boolean DEBUG = false;
	
	/**
	 * Order matters: searchImage tries .png before .gif, so a .png wins when both exist.
	 * copyFixedImageFiles copies only files whose last four characters, lowercased, equal one of
	 * these entries.
	 */
	public final static String [] IMAGE_EXT = { ".png", ".gif" } ;
	
	/**
	 * Written into the SVG source folder by computeSVGhash and compared, byte by byte, with the
	 * copy of the same name in a generated colored folder.
	 */
	public final static String DEFAULT_HASH_FILE_NAME = "svg_icons_hash.txt";

	/**
	 * Relative name, so canGenerateColoredIcons resolves it against the process working directory.
	 */
	private final static String SVG2PNG_JAR = "svg2png.jar";
	
	/**
	 * These accessors only delegate to the current session transaction, so a value set here is
	 * seen by every later call in the same session.
	 */
	public static boolean isDefaultIcons() {
		return SessionManager.getInstance().getTransaction().isDefaultIcons();
	}
	
	public static String getDefaultIconPath() {
		return SessionManager.getInstance().getTransaction().getDefaultIconPath();
	} // getDefaultIconPath
	
	public static void setDefaultIconPath(String defaultIconPath) {
		SessionManager.getInstance().getTransaction().setDefaultIconPath(defaultIconPath);
	} // setDefaultIconPath
	
	
	public static String getEnvironmentIconPath() {
		return SessionManager.getInstance().getTransaction().getEnvironmentIconPath();
	} // getEnvironmentIconPath
	
	public static void setEnvironmentIconPath(String defaultIconPath) {
		SessionManager.getInstance().getTransaction().setEnvironmentIconPath(defaultIconPath);
	} // setEnvironmentIconPath
	
	public static String getIconPath() {
		return SessionManager.getInstance().getTransaction().getIconPath();
	} // getIconPath
	
	public static void setIconPath(String iconPath) {
		SessionManager.getInstance().getTransaction().setIconPath(iconPath);
	} // setIconPath

	/**
	 * Cached statically on first use rather than in the session, so every session sees the same
	 * folder: LOOCUP_ICO_SVG under the user directory.
	 */
	private static String svgIconPath = null;
	
	public static String getSVGIconPath() {
		if (svgIconPath == null) {
			svgIconPath = SystemUtils.USER_DIR + File.separator + "LOOCUP_ICO_SVG";
		}
		return svgIconPath;
	}
	
	public static String getIconDefaultName() {
		return SessionManager.getInstance().getTransaction().getIconDefaultName();
	} // getIconDefaultName

	public static void setIconDefaultName(String iconDefaultName) {
		SessionManager.getInstance().getTransaction().setIconDefaultName(iconDefaultName);
	} // setIconDefaultName

	
	
	/**
	 * Maps the plain concatenation tipo+parametro to the root folder where that subfolder was
	 * found; initIconPath clears it.
	 */
	public static Hashtable<String, String> getIconFolderHastable() {
		return SessionManager.getInstance().getTransaction().getIconFolderHastable();
	} // getIconFolderHastable
	
	public static void setIconFolderHastable(Hashtable<String, String> iconFolderHastable) {
		SessionManager.getInstance().getTransaction().setIconFolderHastable(iconFolderHastable);
	} // setIconFolderHastable

	/**
	 * Keyed by "tipo-parametro-codice-index" as built in getIcon; initIconPath clears it so
	 * entries never refer to an old root.
	 */
	public static Hashtable<String, ImageIcon> getIconHashtable() {
		return SessionManager.getInstance().getTransaction().getIconHastable();
	} // getIconHashtable

	public static void setIconHashtable(Hashtable<String, ImageIcon> iconHastable) {
		SessionManager.getInstance().getTransaction().setIconHastable(iconHastable);;
	} // setIconHastable

	
	
	private static JFileChooser FILE_CHOOSER = null; 
	
	public static void initIconPath() {
		LogManager.log(LogManager.LOGGER.ALL, "Attenzione! Metodo vuoto! TelbetixIconUtility.initIconPath()");
	} // initIconPath
	
	/**
	 * Chooses the root in this order: aPathDir, if it exists and is a directory; otherwise the
	 * environment icon path plus the environment description (sanitized for use as a path), if
	 * that is a directory; otherwise the default icon path. For example, with aPathDir null, it
	 * tests <environment path>/<sanitized description> before falling back.
	 */
	public static void initIconPath(String aPathDir) {
		String vOldIconPath=getIconPath();

		if (aPathDir!=null && FileUtility.fileExists(aPathDir) && FileUtility.getFile(aPathDir).isDirectory()){
			setIconPath(aPathDir);
		} else {
			File vTestDir=FileUtility.getFile(getEnvironmentIconPath() + SystemUtils.FILE_SEPARATOR + FileUtility.validateStringAsPath( MainGuiFrame.getDescAmbiente() ) );
			if (FileUtility.fileExists(vTestDir) && vTestDir.isDirectory()) {
				setIconPath(getEnvironmentIconPath() + SystemUtils.FILE_SEPARATOR + FileUtility.validateStringAsPath( MainGuiFrame.getDescAmbiente() ) );
			} else {
				setIconPath(getDefaultIconPath());
			}
			// Logged only on the fallback branches, and only when the root changes, ignoring case.
			if (!getIconPath().equalsIgnoreCase(vOldIconPath))  LogManager.logSYSOUT("Set di ICON_PATH a " + getIconPath());
		}
		// Both caches are cleared even when the root stays the same, so every later getIcon call
		// resolves from disk again.
		getIconFolderHastable().clear(); 
		getIconHashtable().clear();
	} // initIconPath
	
	public static String getIconUrl(String aTipo, String aParametro, String aCodice, String aIndex) {
		return getIconUrl(aTipo, aParametro, aCodice, aIndex, null);
	}
	/**
	 * The root is initialized lazily on the first lookup. Only the current root is searched, and
	 * aInfo, when not null, receives one record for every probed file.
	 */
	public static String getIconUrl(String aTipo, String aParametro, String aCodice, String aIndex, LinkedList<ImageSearchPathInfo> aInfo) {
		if (DEBUG) LogManager.logSYSOUT("Ricerca icona per oggetto: " + aTipo+"-"+aParametro+"-"+aCodice);
		// se non e' ancora stato effettuato il primo caricamento, inizializzo il path delle icone
		if (getIconPath()==null) initIconPath (null);
		String vRetUrl = getIconFileURL(new String[]{getIconPath()}, aTipo,aParametro,aCodice, aIndex, aInfo);
		// error log done in getIconFileURL if URL null
		return vRetUrl;
	} // getIconUrl

	
	/**
	 * Null arguments become the text "null" in the key through string concatenation. A failed
	 * lookup is not cached, so each repeated request for a missing icon probes the disk again.
	 */
	public static ImageIcon getIcon(String aTipo, String aParametro, String aCodice, String aIndex) {
		String vHashCode=aTipo+"-"+aParametro+"-"+aCodice+"-"+aIndex;
		if (getIconHashtable().containsKey(vHashCode)) {
			return (ImageIcon)getIconHashtable().get(vHashCode);
		}
		String vIconUrl=getIconUrl(aTipo,aParametro,aCodice,aIndex);
		if (vIconUrl!=null) {
			ImageIcon vImageIcon=new ImageIcon(vIconUrl);
			getIconHashtable().put(vHashCode, vImageIcon);
			return vImageIcon;
		}
		return null;
	} // getIcon


	/**
	 * Sanitizes the three names, applies the color-name and OG remappings, then probes paths from
	 * most to least specific under the root resolved from the first list entry. It returns the
	 * first path that exists, or null.
	 */
	private static String getIconFileURL(String[] aDirsPathList, String aTipo, String aParametro, String aCodice, String aIndex, LinkedList<ImageSearchPathInfo> aInfo) {
		String vUrlImage = null;
		String vIndex="";
		if (!StringUtility.isEmptyString(aIndex))vIndex="_"+aIndex;
		String vTipo=FileUtility.validateStringAsPath(aTipo);
		String vParametro=FileUtility.validateStringAsPath(aParametro);
		String vCodice=FileUtility.validateStringAsPath(aCodice);
		String vRootPath=null;

		String vDirSep=SystemUtils.FILE_SEPARATOR;

		// Color names are matched ignoring case, and only when tipo/parametro are J1/PATHFILE or
		// both blank. Each name is replaced by a fixed VO/COD_AGG code.
		if (vCodice.equalsIgnoreCase("ROSSO") && isPathFileOrBlank(vTipo, vParametro))	{
			vTipo="VO";
			vParametro="COD_AGG";
			vCodice="000011";					
		} else if (vCodice.equalsIgnoreCase("VERDE") && isPathFileOrBlank(vTipo, vParametro))	{
			vTipo="VO";
			vParametro="COD_AGG";					
			vCodice="000012";
		} else if (vCodice.equalsIgnoreCase("GIALLO") && isPathFileOrBlank(vTipo, vParametro))	{
			vTipo="VO";
			vParametro="COD_AGG";
			vCodice="000010";
		} else if (vCodice.equalsIgnoreCase("GRIGIO") && isPathFileOrBlank(vTipo, vParametro))	{
			vTipo="VO";
			vParametro="COD_AGG";
			vCodice="000046";
		} else if ((vCodice.equalsIgnoreCase("BLU") || vCodice.equalsIgnoreCase("AZZURRO")) && isPathFileOrBlank(vTipo, vParametro))	{
			vTipo="VO";
			vParametro="COD_AGG";
			vCodice="000014";
		} else if (vCodice.equalsIgnoreCase("ARANCIO") && isPathFileOrBlank(vTipo, vParametro))	{
			vTipo="VO";
			vParametro="COD_AGG";
			vCodice="000013";
		}

		// Giving an empty V2 code the value "-" keeps the empty-code rule below from turning it
		// into OG.
		if (vTipo.equalsIgnoreCase("V2") && StringUtility.isEmpty(vCodice)) vCodice="-";

		// Variables in the root entry are expanded before it is made absolute.
		vRootPath = FileUtility.getFile(UIVariableManager.resolveVariables(aDirsPathList[0])).getAbsolutePath();
		// precodifico i nomi
		if (StringUtility.isEmptyString(vTipo)) vTipo="OG"; // se vuoto imposto OG
		if (StringUtility.isEmptyString(vCodice)) {
			vCodice="OG";
			vParametro="";
		} 
		if ("OG".equalsIgnoreCase(vTipo) && StringUtility.isEmptyString(vParametro)) {
			if (vCodice.length()>2) {
				vParametro=vCodice.substring(0, 2);
				vCodice=vCodice.substring(2);
			} else {
				vParametro="OG";
			}
		}
		
		// se ho ancora il parametro ricerco con tipo / parametro / codice
		if (StringUtility.isNotEmptyString(vParametro)) {
			// The index suffix "_<index>" is appended to every code-based probe but not to the
			// default-name probes further down.
			vUrlImage = searchImage(vRootPath, vTipo + vDirSep + vParametro + vDirSep + vCodice.trim() + vIndex, aInfo);
			if (StringUtility.isNotEmptyString(vUrlImage)) return vUrlImage ;
		}
		// proseguo con ricerca con tipo / codice
		vUrlImage = searchImage(vRootPath, vTipo + vDirSep + vCodice.trim() + vIndex, aInfo);
		// se trovato ritorno path
		if (StringUtility.isNotEmptyString(vUrlImage)) return vUrlImage;
		// altrimenti...
		
		// se ho ancora il parametro proseguo con OG / tipo / parametro
		if (StringUtility.isNotEmptyString(vParametro)) {
			// The generic OG tree is organized by tipo and then parametro, so this probe reuses
			// the tipo as a folder name.
			vUrlImage = searchImage(vRootPath, "OG" + vDirSep + vTipo + vDirSep + vParametro + vIndex, aInfo); 
			if (StringUtility.isNotEmptyString(vUrlImage)) return vUrlImage ;
		}
		
		// se non sono ancora riuscito a recuperare un path, provo con og / og / tipo
		vUrlImage = searchImage(vRootPath, "OG" + vDirSep + "OG" + vDirSep + vTipo + vIndex , aInfo);
		if (StringUtility.isNotEmptyString(vUrlImage)) return vUrlImage ;
		
		// se non sono ancora riuscito a recuperare un path, provo con og / og / og
		vUrlImage = searchImage(vRootPath, "OG" + vDirSep + "OG" + vDirSep + "OG" + vIndex , aInfo);
		if (StringUtility.isNotEmptyString(vUrlImage)) return vUrlImage ;

		// se non sono ancora riuscito a recuperare un path, provo con tipo / parametro / default
		if (StringUtility.isNotEmptyString(vTipo) && StringUtility.isNotEmptyString(vParametro)) {
			// se non sono ancora riuscito a recuperare un path, provo a cercare il codice
			if (StringUtility.isNotEmptyString(vCodice)) {
				vUrlImage = searchImage(vRootPath, vTipo + vDirSep + vParametro + vDirSep + vCodice.trim() + vIndex, aInfo);
				if (!StringUtility.isEmptyString(vUrlImage)) return vUrlImage;
			}
			// The default name has no extension; searchImage tries each of IMAGE_EXT on it in
			// turn.
			vUrlImage =searchImage(vRootPath, vTipo + vDirSep + vParametro + vDirSep + getIconDefaultName() , aInfo);
			if (!StringUtility.isEmptyString(vUrlImage)) return vUrlImage;
		}
			
		// se non sono ancora riuscito a recuperare un path, provo a cercare il codice se ho il tipo, poi tipo / default
		if (StringUtility.isNotEmptyString(vTipo)) {
			if (StringUtility.isNotEmptyString(vCodice)) vUrlImage = searchImage(vRootPath, vTipo + vDirSep + vCodice.trim() + vIndex, aInfo);
			if (!StringUtility.isEmptyString(vUrlImage)) return vUrlImage;
			// Tipo-level default, used when no parametro-level default exists.
			vUrlImage =searchImage(vRootPath, vTipo + vDirSep + getIconDefaultName() , aInfo);
			if (!StringUtility.isEmptyString(vUrlImage)) return vUrlImage;
		}
		// se non sono ancora riuscito a recuperare un path, provo con il default alla radice
		vUrlImage =searchImage(vRootPath, getIconDefaultName() , aInfo);
		if (!StringUtility.isEmptyString(vUrlImage)) return vUrlImage;
		
		// se poi non ho trovato, creo l'immagine di default di progetto

		// se inoltre ancora non ho una immagine disponibile, restituisco un url null
		vUrlImage=getDefaultIcon();
		// The message shows where the root default was expected. The caller gets null, and getIcon
		// then returns null without caching.
		LogManager.error("ERRORE NELL'INSTALLAZIONE: non trovata l'icona di default: "+vRootPath+SystemUtils.FILE_SEPARATOR+getIconDefaultName()+"(.gif, .png)");
		return null ;
	} // getIconFileURL


	/**
	 * Draws the built-in DEFAULT_ICON onto an ARGB image of the same size and writes it as
	 * default.png in the temp folder, overwriting any previous copy. Returns its absolute path, or
	 * null when the built-in icon is missing or any step throws.
	 */
	static String getDefaultIcon() {
		ImageIcon icon = IconUtility.getImageIcon("DEFAULT_ICON");
		if (icon!=null) {
			
			try {
				Image img = icon.getImage();
				BufferedImage bi = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
				
				// Draw the image on to the buffered image
				Graphics2D g2d = bi.createGraphics();
				g2d.drawImage(img, 0, 0, null);
				g2d.dispose();
				
				File file = new File (FileUtility.getLoocupTempFolder(),"default.png");
				// Save the image
				ImageIO.write(bi, "png", file);
				LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: l'icona di default è stata creata nella cartella temporanea "+file.getAbsolutePath());
				return file.getAbsolutePath();
			} catch (Exception e) {
				LogManager.error(e);
			}
		}
		return null;
	}
	
	/**
	 * @param aTipo
	 * @param aParametro
	 * @return true se tipo/parametro sono J1/PATHFILE oppure entrambi vuoti
	 */
	private static boolean isPathFileOrBlank(String aTipo, String aParametro) {
		// && binds tighter than ||, so this reads (J1 and PATHFILE) or (both empty), ignoring case
		// for the named pair.
		return "J1".equalsIgnoreCase(aTipo) && "PATHFILE".equalsIgnoreCase(aParametro) || 
				StringUtility.isEmpty(aTipo) && StringUtility.isEmpty(aParametro);
	}

	private static String getIconFolder(String[] aDirsPathList, String aTipo, String aParametro) {
		return getIconFolder(aDirsPathList, aTipo, aParametro, null);
	}
	private static String getIconFolder(String[] aDirsPathList, String aTipo, String aParametro, LinkedList<ImageSearchPathInfo> aInfo) {
		long t0=System.currentTimeMillis();
		String vRet=getIconPath();
		String vLoadedDir = (String)getIconFolderHastable().get(aTipo+aParametro);
		if (vLoadedDir!=null && !"".equalsIgnoreCase(vLoadedDir)) {
			// directory gia' trovata!
			vRet=vLoadedDir;
			if (aInfo != null) {
				File vTipoDir = FileUtility.getFile(vRet, aTipo);
				File vParDir = FileUtility.getFile(vTipoDir, aParametro);
				aInfo.add(new ImageSearchPathInfo("J1PATHDIR", "RIS", FileUtility.getFile(vRet).getAbsolutePath(), vParDir.getAbsolutePath(), "", true, t0));
			}
		} else {
			boolean vFound=false;
			if (aDirsPathList!=null) {
				for (int i=0; i<aDirsPathList.length;i++) {
					t0=System.currentTimeMillis();
					String vRoot = UIVariableManager.resolveVariables(aDirsPathList[i]);
					if (vRoot!=null)	{
						File vTipoDir = FileUtility.getFile(vRoot, aTipo);
						File vParDir = FileUtility.getFile(vTipoDir, aParametro);
						if (FileUtility.fileExists(vParDir) && vParDir.canRead()) {
							vRet=FileUtility.getFile(vRoot).getAbsolutePath();
							getIconFolderHastable().put(aTipo+aParametro,FileUtility.getFile(vRoot).getAbsolutePath());
							vFound=true;
							if (aInfo != null) {
								aInfo.add(new ImageSearchPathInfo("J1PATHDIR", "RIS", vRet, vParDir.getAbsolutePath(), "", true, t0));
							}
							break;
						} else {
							if (aInfo != null) {
								aInfo.add(new ImageSearchPathInfo("J1PATHDIR", "RIS", vRoot, vParDir.getAbsolutePath(), "", false, t0));
							}
						}
					} else {
						if (aInfo != null) {
							aInfo.add(new ImageSearchPathInfo("J1PATHDIR", "RIS", aDirsPathList[i], UIVariableManager.resolveVariables(aDirsPathList[i]), "", false, t0));
						}
					}
				} // ciclo per recuperare il path
				if (!vFound) {
					vRet=getIconPath();
				}
			}
		} // ricerca il folder
		return vRet;
	} // getIconFolder
	
	
	/**
	 * For root "/ico" and relative "VO/COD_AGG/X_1", it tries "/ico/VO/COD_AGG/X_1.png" and then
	 * ".gif". Each attempt, hit or miss, is recorded with its start time when aInfo is not null.
	 */
	private static String searchImage(String aRootPath, String aRelativeImagePath, LinkedList<ImageSearchPathInfo> aInfo) {
		for (int i = 0; i < IMAGE_EXT.length; i++) {
			long t0=System.currentTimeMillis();
			String vPath = aRootPath + SystemUtils.FILE_SEPARATOR + aRelativeImagePath + IMAGE_EXT[i];
			if (existImage(vPath)) {
				if (aInfo != null) {
					aInfo.add(new ImageSearchPathInfo("J1PATHFILE", "RIS", aRootPath, vPath, IMAGE_EXT[i], true, t0));
				}
				return vPath;
			} else {
				if (aInfo != null) {
					aInfo.add(new ImageSearchPathInfo("J1PATHFILE", "RIS", aRootPath, vPath, IMAGE_EXT[i], false, t0));
				}
			}
		}
		return null ;
	} // searchImage
		
	/**
	 * @param aURL
	 * @return Restituisce vero se il file esiste
	 */
	private static boolean existImage(String aURL) {
		return FileUtility.fileExists(aURL);
	} // existImage
		
	/**
	 * compute the crc32 checksum of the .svg files of a directory and writes it to the hash file
	 * @param sourcePath
	 * @return hash file, null on error
	 */
	public static File computeSVGhash(String sourcePath)  {
		long t0=System.currentTimeMillis();;
		File sourceFolder= new File (sourcePath);
		File hashFile = new File(sourceFolder, DEFAULT_HASH_FILE_NAME);
		try {
			long crc32 = FileUtility.crc32Directory(sourceFolder, new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					if (pathname.isFile()) {
						if (StringUtility.endsWith(pathname.getName(), ".svg") ) {
							return true;
						}
					}
					return false;
				}
			});
			FileUtility.write(""+crc32, hashFile);
			// Elapsed time is printed to standard output, not to the log.
			System.out.println("check hash: "+(System.currentTimeMillis()-t0)+" ms");
			return hashFile;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * The sentinel color leaves coloredFolderPath null in generateColoredIcon, so the hash check
	 * is skipped and generation always runs. On success, the session's colored path is also set to
	 * null.
	 */
	public static void generateDefaultHTMLColoredIcon(String version) {
		String color = "GENERATE_DEFAULT_COLOR";
		int size = 16;
		generateColoredIcon(color, version, size, false);
	} // generateDefaultHTMLColoredIcon

	/**
	 * The Color is turned into a color code and then into HTML encoding before generation at size
	 * 16.
	 */
	public static String generateColoredIcon(java.awt.Color c, String version) {
		
		String color = TelbetixFormatUtility.colorCodeToHTMLEncoding(TelbetixFormatUtility.colorObjToColorCode(c));
		int size = 16;
		
		return generateColoredIcon(color, version, size, true);
	} // generateColoredIcon

	
	/**
	 * Returns the folder for the requested color, or null on failure or for the sentinel color,
	 * and always stores that result as the session's colored-icon path.
	 */
	private static String generateColoredIcon(String colorHTML, String version, int size, boolean sincrono) {
		
		Path sourcePath = Paths.get(getSVGIconPath());
		// Each color set goes into its own subfolder of LOOCUP_ICO under the versioned
		// application-data path.
		Path destPath = Paths.get(FileUtility.getLoocupAPPDATASubpath(version),"LOOCUP_ICO"); 
		
		String coloredFolderPath = null;
		// The subfolder name comes from the color code of the parsed color, so a second call with
		// the same color finds that folder's hash file.
		if (!"GENERATE_DEFAULT_COLOR".equalsIgnoreCase(colorHTML)) {
			java.awt.Color c = TelbetixFormatUtility.colorHTMLtoColor(colorHTML);
			coloredFolderPath = destPath.resolve(TelbetixFormatUtility.colorObjToColorCode(c)).toString();
		}
		
		File f = destPath.toFile();
			
		boolean vErrorState = false;
		
		// Generation is skipped only when the folder's hash equals the source hash. The private
		// checkHash returns false when the source hash is missing, after computing it, which
		// forces a full generation.
		if (coloredFolderPath == null || !checkHash(sourcePath, Paths.get(coloredFolderPath), DEFAULT_HASH_FILE_NAME)) {
		
		try {
		
			// usa l'eseguibile della jre locale se presente, altrimenti javaw.exe
			File ff = new File(".\\jre\\bin\\SmeBase.exe");
			String cmdp1 = ".\\jre\\bin\\SmeBase.exe ";
			String cmdp2 = " -jar "+SVG2PNG_JAR+" "+colorHTML+" "+size+" \""+sourcePath.toFile().getCanonicalPath()+"\" \""+destPath.toString()+"\" \""+getIconPath()+"\" "+DEFAULT_HASH_FILE_NAME;
			String cmdp3 = "";
			if (ff.exists()) {
				cmdp1 = ".\\jre\\bin\\SmeBase.exe";
			} else {
				cmdp1 = "javaw.exe";
			}
			cmdp1+=" -Dsun.java2d.cmm=sun.java2d.cmm.kcms.KcmsServiceProvider";
			cmdp1+=" -Xms128m -Xmx256m";
			
			boolean usaRuntime = false;
			boolean usaRuntime2 = false;
			boolean usaFileOpener = false;

			if (usaRuntime) {
			
				LogManager.info(LogManager.LOGGER.ALL,"Inizio generazione icone. comando:"+cmdp1+cmdp2+cmdp3);
				Process pr = Runtime.getRuntime().exec(cmdp1+cmdp2+cmdp3);
				 
				if (sincrono) {
					BufferedReader input =  new BufferedReader(new InputStreamReader(pr.getInputStream()));
			
					String line=null;
					StringBuilder vSB = new StringBuilder();
					while((line=input.readLine()) != null) {
						LogManager.info(LogManager.LOGGER.ALL,"generazione icone: "+line);
					}				
					try {
					int exitVal = pr.waitFor();
					LogManager.info(LogManager.LOGGER.ALL,"generazione icone terminata. restituito: "+exitVal);
	
					} catch (InterruptedException e) {
						LogManager.error("Generazione icone",e);
						
						vErrorState = true;
					}
				} else {
					LogManager.info(LogManager.LOGGER.ALL,"Generazione icone in corso...");
				}
			
			} else if (usaRuntime2) {
				LogManager.info(LogManager.LOGGER.ALL,"Inizio generazione icone. comando:"+cmdp1+cmdp2+cmdp3);
				Process proc = Runtime.getRuntime().exec(cmdp1+cmdp2+cmdp3);
				FileOutputStream fes = new FileOutputStream(new File("c:\\tmp\\aaa_"+System.currentTimeMillis()+".err"));
		        RuntimeStreamGobbler errorGobbler = new RuntimeStreamGobbler(proc.getErrorStream(), "ERROR", fes);
				FileOutputStream fos = new FileOutputStream(new File("c:\\tmp\\aaa_"+System.currentTimeMillis()+".log"));
		        RuntimeStreamGobbler outputGobbler = new RuntimeStreamGobbler(proc.getInputStream(), "OUTPUT", fos);

		        errorGobbler.start();
		        outputGobbler.start();

		        int exitVal = -1;
				try {
					exitVal = proc.waitFor();
					LogManager.info(LogManager.LOGGER.ALL,"generazione icone terminata. restituito: "+exitVal);

				} catch (InterruptedException e) {
					LogManager.error("Generazione icone",e);
					
					vErrorState = true;
				}
		        LogManager.logSYSOUT("ExitValue: " + exitVal);        
		        
		        fes.flush();
				fes.close();
				fos.flush();
				fos.close();
		        
			} else if(usaFileOpener) {
				FileOpener.executePCCommand(cmdp1+cmdp2, true, -1L, true);
			} else {
				// Runs in-process: the requested color, then fixed white and black sets, each into
				// destPath/getLoocupColor(color). After each set that does not return ERROR,
				// default icons from the current root are copied in.
				SVGToImageConverter converter = new SVGToImageConverter();
				
				Path sp = Paths.get(sourcePath.toFile().getCanonicalPath());
				Path dp = Paths.get(destPath.toString(), SVGToImageConverter.getLoocupColor(colorHTML)); 
				
				Path defaultIconPath = Paths.get(getIconPath());
				
				// Any result other than ERROR counts as success; one failed set marks the whole
				// run as failed, but the remaining sets are still attempted.
				if (converter.generate(colorHTML, size, sp, dp,	DEFAULT_HASH_FILE_NAME) != SVGToImageConverter.GENRES.ERROR) {
					converter.copyDefaultIcons( defaultIconPath, dp);
				} else {
					vErrorState = true;
				}
				String color = "#FFFFFF";
				dp = Paths.get(destPath.toString(), SVGToImageConverter.getLoocupColor(color)); 
				if (converter.generate(color, size, sp, dp,	DEFAULT_HASH_FILE_NAME) != SVGToImageConverter.GENRES.ERROR) {
					converter.copyDefaultIcons( defaultIconPath, dp);
				} else {
					vErrorState = true;
				}

				color = "#000000";
				dp = Paths.get(destPath.toString(), SVGToImageConverter.getLoocupColor(color)); 
				if (converter.generate(color, size, sp, dp,	DEFAULT_HASH_FILE_NAME) != SVGToImageConverter.GENRES.ERROR) {
					converter.copyDefaultIcons( defaultIconPath, dp);
				} else {
					vErrorState = true;
				}
			}	
		} catch (IOException e) {
			LogManager.error("Generazione icone",e);
		}
		}
		// Runs for every color subfolder under destPath, not only the one just generated. A
		// subfolder without default.png gets a copy of the temp default icon, which is created at
		// most once per call.
		if (!vErrorState) {
			File[] lf = f.listFiles();
			File defaultPngTmp = null;
			for (int i = 0; lf!=null && i < lf.length; i++) {
				if (!lf[i].isFile()) {
					// se non c'è default.png vuol dire che la directory è appena stata creata
					File defaultPng = new File(lf[i],"default.png");
					if (defaultPng==null || !defaultPng.exists()) {
						if (defaultPngTmp==null) {
							String vDefaultIcon = getDefaultIcon();
							if (vDefaultIcon != null) defaultPngTmp=new File(vDefaultIcon);
						}
						if (defaultPngTmp != null && defaultPngTmp.exists()) {
							try {
								FileUtility.copy(defaultPngTmp, defaultPng);
							} catch (IOException e) {
								LogManager.warn(LogManager.LOGGER.ALL, "Impossibile creare icona di defaulf", e);
							}
						} else {
							// If no temp default icon can be produced, the remaining subfolders
							// are left without default.png.
							break;
						}
					}
				}
			}
			LogManager.info(LogManager.LOGGER.ALL,"Generazione icone. Path= "+coloredFolderPath);
		} else {
			// On failure the session's colored path is cleared, so checkHash() then returns false.
			coloredFolderPath = null;
			if ("GENERATE_DEFAULT_COLOR".equalsIgnoreCase(colorHTML)) {
				LogManager.warn(LogManager.LOGGER.ALL,"Problema nella generazione delle icone nei formati HTML");
			} else {
				LogManager.warn(LogManager.LOGGER.ALL,"Problema nella generazione delle icone. ");
			}
		}
		setColoredIconPath(coloredFolderPath);
		return coloredFolderPath;
	} // generateColoredIcon
	
	public static String getColoredIconPath() {
		return SessionManager.getInstance().getTransaction().getColoredIconPath();
	} // getColoredIconPath
	
	public static void setColoredIconPath(String iconPath) {
		SessionManager.getInstance().getTransaction().setColoredIconPath(iconPath);
	} // setColoredIconPath
	
	/**
	 * Returns false when no colored set is recorded for the session; otherwise it compares that
	 * set's hash file with the SVG folder's.
	 */
	public static boolean checkHash() {
		if (getSVGIconPath()!=null &&
				getColoredIconPath() != null) {
			Path sourcePath = Paths.get(getSVGIconPath());
			Path destPath = Paths.get(getColoredIconPath());
			return checkHash(sourcePath, destPath);
		}
		return false;
	} // checkHash
	
	/** 
	 * Verifica file hash 
	 * @param sp source path
	 * @param dp destination path
	 * @return true if is equal to source hash
	 */
	public static boolean checkHash(Path sp, Path dp) {

		// Both files must be readable, non-empty and of equal length, with identical bytes. For
		// example, "123" against "123\n" differs in length and gives false. Any read error is
		// printed and also gives false.
		Path dstHashPath = dp.resolve(DEFAULT_HASH_FILE_NAME);
		Path srcHashPath = sp.resolve(DEFAULT_HASH_FILE_NAME);
		
		try {
			
			byte[] sb = Files.readAllBytes(srcHashPath);
			byte[] db = Files.readAllBytes(dstHashPath);
			if (sb.length > 0 && db.length > 0 && sb.length == db.length) {
				for (int i = 0; i < sb.length; i++) {
					if (sb[i]!=db[i]) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			System.err.println("Cannot chech hash file: "+e.getMessage());
		}
		return false;
	}
	
	
	/**
	 * @return true se il file svg2png.jar esiste nella directory di lavoro
	 */
	public static boolean canGenerateColoredIcons() {
		// Checks only that the jar exists relative to the working directory.
		try {
			return new File(SVG2PNG_JAR).exists();
		} catch (Exception e) {
			return false;
		}
	} // canGenerateColoredIcons
	
	
	public static void main(String[] args) {
		
		computeSVGhash("C:\\Program Files (x86)\\LoocupRel\\V4R1M151024_STABLE_no_upgrade\\LOOCUP_ICO_SVG");
		System.exit(-1);
		File f = new File(getSVGIconPath());
		File hashFile = null;
		if (f.exists() && f.isDirectory()) {
			hashFile = computeSVGhash(getSVGIconPath());
		} else {
			f = new File("TelbetixDist\\LOOCUP_ICO_SVG");
			if (f.exists() && f.isDirectory()) {	
				hashFile = computeSVGhash(f.getAbsolutePath());
			}
		}
		if (hashFile==null) {
			System.err.println("hash file non generato!");
		} else {
			System.out.println("hash file path= \n"+hashFile.getAbsolutePath());
			try {
				Runtime.getRuntime().exec("notepad.exe \""+hashFile.getAbsolutePath()+"\"");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}  // main

	/**
	 * Verifica file hash; se manca l'hash della sorgente lo calcola e restituisce false
	 * @param sp source path
	 * @param dp destination path
	 * @param hashFileName nome del file di hash
	 * @return true if is equal to source hash
	 */
	private static boolean checkHash(Path sp, Path dp, String hashFileName) {

		// Unlike the public overload, a missing source hash is computed here and false is
		// returned. The caller then regenerates, and later runs can compare. A missing destination
		// hash is logged and gives false.
		Path dstHashPath = dp.resolve(hashFileName);
		Path srcHashPath = sp.resolve(hashFileName);
		
		try {
			byte[] sb = srcHashPath.toFile().exists() ? Files.readAllBytes(srcHashPath) : null;
			if (sb == null) {
				computeSVGhash(sp.toString());
				return false;
			}
			byte[] db = dstHashPath.toFile().exists() ? Files.readAllBytes(dstHashPath) : null;
			if (sb != null && sb.length > 0 && db != null && db.length > 0 && sb.length == db.length) {
				for (int i = 0; i < sb.length; i++) {
					if (sb[i]!=db[i]) {
						return false;
					}
				}
				return true;
			}
			LogManager.info(LogManager.LOGGER.ALL, "Verifica hash fallita ");
			LogLoocup.log(LogManager.LOGGER.STARTUP, "CHK", "CHKICO", "", "", "sp="+srcHashPath+"dp="+dstHashPath);
			return false;
		} catch (Exception e) {
			LogManager.error(e);
			return false;
		}
	} // checkHash

	/**
	 * Sets the root from the element's Value attribute, or falls back when absent. It then decides
	 * on colored generation from session variables and finally copies the fixed image files.
	 * Because it calls initIconPath, both icon caches end up cleared.
	 */
	public static void setIconPathAndBuildColoredIcons(Element aIcoPathElem) {
		if (aIcoPathElem!=null) {
			initIconPath(aIcoPathElem.attributeValue("Value"));
		} else {
			initIconPath(null);
		}
		LogManager.logStartup("TIM", "INIICO", "Inizializzato ICO path", "");
		String vIconColor = UIVariableManager.getVarValue("*HEADERCOLOR");
		java.awt.Color c = null;
		// A random color is written back to *HEADERCOLOR so the rest of the session uses the same
		// color. An empty value gets a fixed default code; NO_COLOR disables colored generation.
		if ("*RANDOM".equalsIgnoreCase(vIconColor)) {
			vIconColor = TelbetixUtility.generateRandomColor();
			UIVariableManager.setVarValue("*HEADERCOLOR", vIconColor);
		} else if (StringUtility.isEmpty(vIconColor)) {
			vIconColor = "R166G25B46";
		} else if ("NO_COLOR".equals(vIconColor)) {
			vIconColor = null;
		}
		// With the sentinel in *GENCOLOR, only the default set is generated; c stays null, so the
		// colored branch below is skipped even when a color is configured.
		if ("GENERATE_DEFAULT_COLOR".equals(UIVariableManager.getVarValue("*GENCOLOR"))) {
			generateDefaultHTMLColoredIcon(MainApplicationInfo.VERSION);
		} else if (StringUtility.isNotEmpty(vIconColor)) {
			c = TelbetixFormatUtility.colorCodeToColorObj(vIconColor);
		}
		// On success the root switches to the generated folder, which clears the caches again. The
		// icon check runs only outside production.
		if (c != null) {
			String generatedIconPath = generateColoredIcon(c, MainApplicationInfo.VERSION);
			if (generatedIconPath != null) {
				initIconPath(generatedIconPath);
			}
			if (!MainApplication.isProductionEnv(false)) {
				IconUtility.checkIcons();
			}
			if (generatedIconPath != null) {
				LogManager.logStartup("TIM", "GENICO", "Completate generazione ICONE", "");
			} else {
				LogManager.logStartup("TIM", "GENICO", "Generazione ICONE FALLITA!", "");
			}
		}
		// copia delle icone non svg nelle cartelle delle icone colorate, bianche e nere
		LogManager.logStartup("TIM", "GENICO", "Copia file icona non svg", "");
		// The first target is the current root, which is the colored folder when generation
		// succeeded. An IOException stops the remaining copies and is only printed.
		String sourceIconPath = SystemUtils.USER_DIR + File.separator + "LOOCUP_ICO";
		String destIconPath = getIconPath();
		long start = System.currentTimeMillis();
		try {
			copyFixedImageFiles(new File(sourceIconPath), new File(destIconPath));
			String black = "#000000";
			Path destPath = Paths.get(FileUtility.getLoocupAPPDATASubpath(MainApplicationInfo.VERSION), "LOOCUP_ICO");
			destIconPath = destPath.resolve(SVGToImageConverter.getLoocupColor(black)).toString();
			copyFixedImageFiles(new File(sourceIconPath), new File(destIconPath));
			String white = "#FFFFFF";
			destIconPath = destPath.resolve(SVGToImageConverter.getLoocupColor(white)).toString();
			copyFixedImageFiles(new File(sourceIconPath), new File(destIconPath));
		} catch (IOException exc) {
			exc.printStackTrace();
		}
		long stop = System.currentTimeMillis();
		System.out.println("TIME: " + (stop - start));
		LogManager.logStartup("TIM", "GENICO", "File copia file icona non svg. Tempo: " + (stop - start), "");
	} // setIconPathAndBuildColoredIcons

	/**
	 * Copia ricorsivamente le immagini (.png, .gif) se mancanti nella destinazione o se la sorgente e' piu' recente
	 */
	private static void copyFixedImageFiles(File sourceLocation, File targetLocation) throws IOException {
		// The target folder is created with its parents (the colour folders under the app data
		// path may not exist yet); the recursion then creates each child folder.
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdirs();
			}
			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				copyFixedImageFiles(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
			}
		} else {
			// Lowercasing makes ".PNG" match, while ".jpeg" never does. A file is copied only when
			// the target is missing or the source was modified later (commons-io compares
			// last-modified times); the copy overwrites the target.
			int size = sourceLocation.getName().length();
			String ext = sourceLocation.getName().toLowerCase().substring(size - 4);
			if (Arrays.asList(IMAGE_EXT).contains(ext)
					&& (!targetLocation.exists() || FileUtils.isFileNewer(sourceLocation, targetLocation))) {
				InputStream in = new FileInputStream(sourceLocation);
				OutputStream out = new FileOutputStream(targetLocation);
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			}
		}
	} // copyFixedImageFiles
		
} // TelbetixIconUtility
