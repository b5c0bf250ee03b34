package Telbetix.smec_s.utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.filechooser.FileSystemView;

/**
 * Funzioni di utilita' su file e cartelle, e cartelle di lavoro del client
 * (dati applicativi in APPDATA e file temporanei).
 */
public class FileUtility {

	/** Nome della cartella del client sotto APPDATA (su Linux e' nascosta: ".Loocup", come in LogUtility) */
	public static final String LOOCUP_FOLDER = SystemUtils.IS_OS_LINUX ? ".Loocup" : "Loocup";
	/** Nome della cartella dei file temporanei sotto la cartella del client */
	public static final String TMP_FOLDER = "TMP";
	/** Codifica dei file di testo Windows */
	public static final String WINDOWS_ENCODING = "Cp1252";

	/**
	 * These are the characters forbidden in Windows file names. Control characters below 32 are
	 * also replaced in validateStringAsPath.
	 */
	private static final String INVALID_PATH_CHARS = "\\/:*?\"<>|";

	/**
	 * This is computed on the first call and kept for the life of the process, so later
	 * environment changes are not seen.
	 */
	private static String APPDATA;

	// ------------------------------------------------------------------ cartelle di lavoro

	/**
	 * Cartella dati applicativi dell'utente: la variabile APPDATA (o appdata) su Windows, la home
	 * su Linux; dove manca, la cartella temporanea. Il testo "null" vale come non definito.
	 */
	public static String getAPPDATAPath() {
		if (APPDATA == null) {
			String vPath = null;
			if (SystemUtils.IS_OS_LINUX) {
				vPath = System.getProperty("user.home");
			} else {
				try {
					vPath = System.getenv("APPDATA");
					// A variable holding the literal text "null" is treated as undefined.
					if (vPath == null || "null".equalsIgnoreCase(vPath)) {
						vPath = System.getenv("appdata");
					}
				} catch (Exception exc) {
					vPath = null;
				}
			}
			if (vPath == null || "null".equalsIgnoreCase(vPath)) {
				vPath = System.getProperty("java.io.tmpdir");
			}
			APPDATA = vPath;
		}
		return APPDATA;
	}

	public static String getAppDataPath() {
		return getAPPDATAPath();
	}

	/** Cartella dati locali dell'utente (LOCALAPPDATA, o APPDATA dove non definita) */
	public static String getAPPDATALocal() {
		String vPath = null;
		try {
			vPath = System.getenv("LOCALAPPDATA");
		} catch (Exception exc) {
			vPath = null;
		}
		if (vPath == null || "null".equalsIgnoreCase(vPath)) {
			vPath = getAPPDATAPath();
		}
		return vPath;
	}

	/** Percorso della cartella del client sotto APPDATA, terminato dal separatore */
	public static String getLoocupAPPDATAPath() {
		// The path ends with the separator so callers can append a file name directly.
		return getLoocupAPPDATAFolder().getAbsolutePath() + File.separator;
	}

	public static File getLoocupAPPDATAFolder() {
		File vDir = new File(getAPPDATAPath(), LOOCUP_FOLDER);
		if (!vDir.exists()) {
			vDir.mkdirs();
		}
		return vDir;
	}

	public static String getLoocupAPPDATASubpath(String aSubPath) {
		return new File(getLoocupAPPDATAFolder(), aSubPath).getAbsolutePath();
	}

	/** Sottocartella della cartella del client, creata se manca; IOException se non si puo' creare */
	public static File getLoocupAPPDATASubFolder(String aSubPath) throws IOException {
		File vDir = new File(getLoocupAPPDATASubpath(aSubPath));
		// An existing folder is not an error; only a failed creation throws.
		if (!vDir.exists() && !vDir.mkdirs()) {
			throw new IOException("Impossibile creare la cartella " + vDir);
		}
		return vDir;
	}

	/** Radice delle cartelle temporanee delle sessioni */
	public static File getLoocupTempRootFolder() {
		File vDir = new File(getLoocupAPPDATAFolder(), TMP_FOLDER);
		if (!vDir.exists()) {
			vDir.mkdirs();
		}
		return vDir;
	}

	/** Cartella temporanea comune */
	public static File getLoocupTempFolder() {
		return getLoocupTempRootFolder();
	}

	/** Cartella temporanea della sessione */
	public static File getLoocupTempFolder(String aSessionID) {
		return getLoocupTempFolder(aSessionID, null);
	}

	/** Sottocartella aSubFolder della cartella temporanea della sessione (creata se manca) */
	public static File getLoocupTempFolder(String aSessionID, String aSubFolder) {
		File vDir = new File(getLoocupTempFolderPath(aSessionID, aSubFolder));
		if (!vDir.exists()) {
			vDir.mkdirs();
		}
		return vDir;
	}

	public static String getLoocupTempFolderPath(String aSessionID, String aSubFolder) {
		File vDir = getLoocupTempRootFolder();
		if (StringUtility.isNotEmptyString(aSessionID)) {
			// The session ID is sanitised into a single name, e.g. "a/b:c" becomes "a_b_c".
			// aSubFolder is used as given, so it may name nested folders.
			vDir = new File(vDir, validateStringAsPath(aSessionID));
		}
		if (StringUtility.isNotEmptyString(aSubFolder)) {
			vDir = new File(vDir, aSubFolder);
		}
		return vDir.getAbsolutePath();
	}

	/** File aFileName nella sottocartella aSubFolder della cartella temporanea della sessione */
	public static File getLoocupTempFile(String aSessionID, String aSubFolder, String aFileName) {
		return new File(getLoocupTempFolder(aSessionID, aSubFolder), aFileName);
	}

	/** Come getLoocupTempFile, eliminando un file precedente con lo stesso nome */
	public static File createTempFile(String aSessionID, String aSubFolder, String aFileName) {
		File vFile = getLoocupTempFile(aSessionID, aSubFolder, aFileName);
		if (vFile.exists()) {
			// Any previous file is removed so the caller starts empty; the returned file itself is
			// not created.
			vFile.delete();
		}
		return vFile;
	}

	/** Nuovo file temporaneo (nome aPrefix + numero + aSuffix) nella sottocartella aSubFolder della sessione */
	public static File createTempFile(String aSessionID, String aSubFolder, String aPrefix, String aSuffix) throws IOException {
		// File.createTempFile requires a prefix of at least three characters and throws
		// IllegalArgumentException otherwise.
		return File.createTempFile(aPrefix, aSuffix, getLoocupTempFolder(aSessionID, aSubFolder));
	}

	/** Cancella dalla cartella temporanea i file e le cartelle piu' vecchi di aDays giorni */
	public static void deleteLoocupTempFiles(int aDays) {
		// Example: with aDays = 7 the limit is now minus 604800000 ms.
		long vLimit = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(aDays);
		deleteOlderFilesAndFolders(getLoocupTempRootFolder(), vLimit);
	}

	/** Cancella sotto aDir i file modificati prima di aTime e le cartelle rimaste vuote */
	public static void deleteOlderFilesAndFolders(File aDir, long aTime) {
		// A null folder, or one that cannot be listed, is left alone.
		File[] vFiles = aDir == null ? null : aDir.listFiles();
		if (vFiles == null) {
			return;
		}
		for (int i = 0; i < vFiles.length; i++) {
			if (vFiles[i].isDirectory()) {
				// Recursing first lets a subfolder emptied in this pass be removed in the same
				// pass.
				deleteOlderFilesAndFolders(vFiles[i], aTime);
				String[] vLeft = vFiles[i].list();
				// A folder is deleted only if it is empty after the recursion and its own
				// modification time is also before the limit.
				if (vLeft != null && vLeft.length == 0 && vFiles[i].lastModified() < aTime) {
					vFiles[i].delete();
				}
			} else if (vFiles[i].lastModified() < aTime) {
				vFiles[i].delete();
			}
		}
	}

	// ------------------------------------------------------------------ File

	public static File getFile(String aPath) {
		if (aPath == null) {
			return null;
		}
		return new File(aPath);
	}

	public static File getFile(File aDir, String aFileName) {
		return new File(aDir, aFileName);
	}

	public static File getFile(String aDir, String aFileName) {
		return new File(aDir, aFileName);
	}

	/** Se aAvoidFileLock e il file e' bloccato da un altro programma, restituisce un file con un nome libero */
	public static File getFile(String aPath, boolean aAvoidFileLock) {
		File vFile = getFile(aPath);
		// A free name is chosen only when the existing file is locked; an unlocked file is
		// returned as is.
		if (vFile != null && aAvoidFileLock && isLockedFile(vFile)) {
			vFile = getNonOverwriteFile(vFile.getParentFile(), vFile.getName());
		}
		return vFile;
	}

	/**
	 * Come getFile(String, boolean); con aMkDirs crea le cartelle (la cartella stessa se il
	 * percorso termina con un separatore, altrimenti la cartella padre).
	 * Restituisce null se le cartelle non si possono creare.
	 */
	public static File getFile(String aPath, boolean aAvoidFileLock, boolean aMkDirs) {
		if (aPath == null) {
			return null;
		}
		File vFile = getFile(aPath, aAvoidFileLock);
		if (aMkDirs) {
			// A trailing '/' or '\' on any OS means the path is itself a folder; otherwise only
			// its parent is created.
			File vDir = (aPath.endsWith("/") || aPath.endsWith("\\")) ? vFile : vFile.getAbsoluteFile().getParentFile();
			if (vDir != null && !vDir.exists() && !vDir.mkdirs()) {
				return null;
			}
		}
		return vFile;
	}

	public static File getFile(String aDir, String aFileName, boolean aAvoidFileLock) {
		return getFile(new File(aDir, aFileName).getPath(), aAvoidFileLock);
	}

	/**
	 * File aFileName nella cartella aDir. Con aOverwrite il file viene usato anche se esiste,
	 * altrimenti se e' bloccato se ne sceglie uno con un nome libero; con aMkDirs si crea la cartella.
	 * Restituisce null se la cartella non si puo' creare.
	 */
	public static File getFile(String aDir, String aFileName, boolean aOverwrite, boolean aMkDirs) {
		if (aDir == null) {
			return null;
		}
		File vDir = new File(aDir);
		if (aMkDirs && !vDir.exists() && !vDir.mkdirs()) {
			return null;
		}
		// With a null file name, the folder itself is returned.
		if (aFileName == null) {
			return vDir;
		}
		File vFile = new File(vDir, aFileName);
		// Without aOverwrite only a locked file is replaced by a free name. An existing unlocked
		// file is returned either way.
		if (!aOverwrite && isLockedFile(vFile)) {
			vFile = getNonOverwriteFile(vDir, aFileName);
		}
		return vFile;
	}

	/** Come getFile, ma se aDir non esiste viene creata */
	public static File getFileWitchCheck(File aDir, String aFileName) {
		if (aDir != null && !aDir.exists()) {
			aDir.mkdirs();
		}
		return new File(aDir, aFileName);
	}

	/** File del percorso indicato, creando le cartelle padre */
	public static File getFileWithMkDirs(String aPath) {
		return getFileWithMkDirs(getFile(aPath));
	}

	public static File getFileWithMkDirs(File aFile) {
		if (aFile == null) {
			return null;
		}
		// The absolute form is taken because a bare relative name has no parent.
		File vParent = aFile.getAbsoluteFile().getParentFile();
		if (vParent != null && !vParent.exists()) {
			vParent.mkdirs();
		}
		return aFile;
	}

	/** Cartella del percorso indicato, creata se manca */
	public static File getDirectoryWithMkDirs(String aPath) {
		File vDir = getFile(aPath);
		if (vDir != null && !vDir.exists()) {
			vDir.mkdirs();
		}
		return vDir;
	}

	/** Primo file che non esiste tra aFileName, aFileName_1, aFileName_2... nella cartella aDir */
	public static File getNonOverwriteFile(File aDir, String aFileName) {
		File vFile = new File(aDir, aFileName);
		if (!vFile.exists()) {
			return vFile;
		}
		String vExt = getFileExtension(aFileName, true);
		// The base name is everything before the last dot; a name without a dot gets the suffix at
		// the end.
		String vBase = aFileName.substring(0, aFileName.length() - vExt.length());
		int i = 1;
		while (vFile.exists()) {
			// Example: "report.pdf" tries "report_1.pdf", "report_2.pdf"... and "data" tries
			// "data_1". The loop stops only at the first name that does not exist.
			vFile = new File(aDir, vBase + "_" + i + vExt);
			i++;
		}
		return vFile;
	}

	public static File getNonOverwriteFile(String aDir, String aFileName) {
		return getNonOverwriteFile(new File(aDir), aFileName);
	}

	public static File getNonOverwriteFile(String aPath) {
		File vFile = new File(aPath);
		// The absolute form gives a bare name the working directory as its parent.
		return getNonOverwriteFile(vFile.getAbsoluteFile().getParentFile(), vFile.getName());
	}

	public static File getParentDir(File aFile) {
		if (aFile == null) {
			return null;
		}
		return aFile.getAbsoluteFile().getParentFile();
	}

	public static String getParentPath(String aPath) {
		if (aPath == null) {
			return null;
		}
		// This returns null for a single name with no folder part.
		return new File(aPath).getParent();
	}

	public static String getAbsolutePath(String aPath) {
		if (aPath == null) {
			return null;
		}
		return new File(aPath).getAbsolutePath();
	}

	public static boolean fileExists(File aFile) {
		return aFile != null && aFile.exists();
	}

	public static boolean fileExists(String aPath) {
		return aPath != null && new File(aPath).exists();
	}

	public static boolean isEmptyFile(File aFile) {
		return aFile == null || !aFile.exists() || aFile.length() == 0;
	}

	/** true se il file esiste ed e' aperto in scrittura da un altro programma */
	public static boolean isLockedFile(File aFile) {
		if (aFile == null || !aFile.exists() || aFile.isDirectory()) {
			return false;
		}
		RandomAccessFile vRaf = null;
		try {
			// Any failure, such as opening a read-only or inaccessible file in "rw" mode, is
			// reported as locked by the catch below.
			vRaf = new RandomAccessFile(aFile, "rw");
			// tryLock returns null when another process holds a lock. It throws
			// OverlappingFileLockException when this JVM holds one, and that is also reported as
			// locked.
			java.nio.channels.FileLock vLock = vRaf.getChannel().tryLock();
			if (vLock == null) {
				return true;
			}
			// The lock is only a probe and is released at once.
			vLock.release();
			return false;
		} catch (Exception ex) {
			return true;
		} finally {
			if (vRaf != null) {
				try {
					vRaf.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	public static boolean isWritableDir(File aDir) {
		if (aDir == null) {
			return false;
		}
		// The missing folder is created as a side effect of the check.
		if (!aDir.exists() && !aDir.mkdirs()) {
			return false;
		}
		if (!aDir.isDirectory()) {
			return false;
		}
		try {
			// A real file is created and deleted, so the file system itself decides whether
			// writing is allowed.
			File vTest = File.createTempFile("wrt", ".tmp", aDir);
			vTest.delete();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public static boolean isWritableDir(String aPath) {
		return aPath != null && isWritableDir(new File(aPath));
	}

	public static boolean isTheSameFolder(File aDir1, File aDir2) {
		if (aDir1 == null || aDir2 == null) {
			return false;
		}
		try {
			// Canonical forms resolve "..", "." and symbolic links. If that fails, the absolute
			// paths are compared instead.
			return aDir1.getCanonicalFile().equals(aDir2.getCanonicalFile());
		} catch (IOException ex) {
			return aDir1.getAbsoluteFile().equals(aDir2.getAbsoluteFile());
		}
	}

	/** true se aFile sta dentro la cartella aDir (a qualsiasi livello) o coincide con essa */
	public static boolean isInSubDirectory(File aDir, File aFile) {
		if (aDir == null || aFile == null) {
			return false;
		}
		try {
			File vDir = aDir.getCanonicalFile();
			File vFile = aFile.getCanonicalFile();
			// This walks up from the canonical file, so the folder itself also counts as inside.
			while (vFile != null) {
				if (vFile.equals(vDir)) {
					return true;
				}
				vFile = vFile.getParentFile();
			}
		} catch (IOException ex) {
			return false;
		}
		return false;
	}

	/** true se il file inizia con l'intestazione PDF e contiene il marcatore di fine */
	public static boolean isValidPDF(File aFile) {
		if (aFile == null || !aFile.exists() || aFile.length() < 8) {
			return false;
		}
		try {
			// The whole file is read into memory for this check.
			byte[] vContent = readFileAsByteArray(aFile);
			String vHead = new String(vContent, 0, 5, "ISO-8859-1");
			if (!"%PDF-".equals(vHead)) {
				return false;
			}
			// Only the last 1024 bytes are searched for "%%EOF". ISO-8859-1 maps each byte to one
			// character, so offsets stay byte offsets.
			int vFrom = Math.max(0, vContent.length - 1024);
			String vTail = new String(vContent, vFrom, vContent.length - vFrom, "ISO-8859-1");
			return vTail.indexOf("%%EOF") >= 0;
		} catch (Exception ex) {
			return false;
		}
	}

	public static boolean isAbsoluteWindowsPath(String aPath) {
		if (aPath == null) {
			return false;
		}
		// Either a drive letter followed by either separator, or the UNC prefix "\\".
		return aPath.matches("^[a-zA-Z]:[\\\\/].*") || aPath.startsWith("\\\\");
	}

	public static boolean isAbsoluteLinuxPath(String aPath) {
		return aPath != null && aPath.startsWith("/");
	}

	/** Numero di livelli del percorso (numero di cartelle fino alla radice) */
	public static int getDirectoryDepth(File aFile) {
		int vDepth = 0;
		// Counting starts from the parent. Example: "/a/b/c.txt" has /a/b, /a and / above it,
		// giving 3.
		File vFile = aFile == null ? null : aFile.getAbsoluteFile().getParentFile();
		while (vFile != null) {
			vDepth++;
			vFile = vFile.getParentFile();
		}
		return vDepth;
	}

	/** Estensione del file, con o senza il punto; stringa vuota se non c'e' */
	public static String getFileExtension(String aFileName, boolean aWithDot) {
		if (aFileName == null) {
			return "";
		}
		// Only the last path element is used, so in "dir.v2/file" the dot of the folder is ignored
		// and the result is "".
		String vName = new File(aFileName).getName();
		int vPos = vName.lastIndexOf('.');
		if (vPos < 0) {
			return "";
		}
		return aWithDot ? vName.substring(vPos) : vName.substring(vPos + 1);
	}

	public static String getFileExtension(File aFile, boolean aWithDot) {
		return aFile == null ? "" : getFileExtension(aFile.getName(), aWithDot);
	}

	public static String getFileNameNoExtension(File aFile) {
		if (aFile == null) {
			return null;
		}
		String vName = aFile.getName();
		int vPos = vName.lastIndexOf('.');
		// vPos > 0 keeps a name starting with a dot, such as ".profile", whole; getFileExtension
		// would still return "profile".
		return vPos > 0 ? vName.substring(0, vPos) : vName;
	}

	public static String getFileNameNoExtension(String aFileName) {
		return aFileName == null ? null : getFileNameNoExtension(new File(aFileName));
	}

	/** Descrizione del tipo di file del sistema operativo */
	public static String getFileDescription(File aFile) {
		if (aFile == null) {
			return "";
		}
		String vDescr = FileSystemView.getFileSystemView().getSystemTypeDescription(aFile);
		return vDescr == null ? "" : vDescr;
	}

	/** Dimensione in byte di tutti i file della cartella e delle sottocartelle */
	public static long getFolderSize(File aDir) {
		if (aDir == null) {
			return 0;
		}
		// A plain file counts its own length, and a folder that cannot be listed counts 0.
		if (aDir.isFile()) {
			return aDir.length();
		}
		long vSize = 0;
		File[] vFiles = aDir.listFiles();
		if (vFiles != null) {
			for (int i = 0; i < vFiles.length; i++) {
				vSize += getFolderSize(vFiles[i]);
			}
		}
		return vSize;
	}

	/** Codifica del file di testo ricavata dal BOM iniziale; la codifica di default se non c'e' */
	public static String getEncoding(String aPath) {
		InputStream vIn = null;
		try {
			vIn = new FileInputStream(aPath);
			byte[] vBom = new byte[3];
			int vRead = vIn.read(vBom);
			// Only the UTF-8 and UTF-16 BOMs are recognised. A UTF-32LE BOM starts with FF FE and
			// is reported as UTF-16LE.
			if (vRead >= 3 && (vBom[0] & 0xFF) == 0xEF && (vBom[1] & 0xFF) == 0xBB && (vBom[2] & 0xFF) == 0xBF) {
				return "UTF-8";
			}
			if (vRead >= 2 && (vBom[0] & 0xFF) == 0xFF && (vBom[1] & 0xFF) == 0xFE) {
				return "UTF-16LE";
			}
			if (vRead >= 2 && (vBom[0] & 0xFF) == 0xFE && (vBom[1] & 0xFF) == 0xFF) {
				return "UTF-16BE";
			}
		} catch (IOException ex) {
			// codifica di default
		} finally {
			close(vIn);
		}
		// This is also the result for a missing or unreadable file, because the IOException is
		// swallowed.
		return Charset.defaultCharset().name();
	}

	// ------------------------------------------------------------------ nomi di percorso

	/** Sostituisce con '_' i caratteri non ammessi nel nome di un file o di una cartella */
	public static String validateStringAsPath(String aString) {
		return validateStringAsPath(aString, "_");
	}

	/** Sostituisce con aReplacement i caratteri non ammessi nel nome di un file o di una cartella */
	public static String validateStringAsPath(String aString, String aReplacement) {
		if (aString == null) {
			return null;
		}
		StringBuffer vBuf = new StringBuffer();
		for (int i = 0; i < aString.length(); i++) {
			char c = aString.charAt(i);
			// Example: "a:b?c" becomes "a_b_c"; a null replacement removes the characters instead.
			if (INVALID_PATH_CHARS.indexOf(c) >= 0 || c < 32) {
				vBuf.append(aReplacement == null ? "" : aReplacement);
			} else {
				vBuf.append(c);
			}
		}
		return vBuf.toString();
	}

	public static String validateStringAsPath(String aString, char aReplacement) {
		return validateStringAsPath(aString, String.valueOf(aReplacement));
	}

	public static String validateStringAsCompletePath(String aPath) {
		return validateStringAsCompletePath(aPath, false);
	}

	/**
	 * Rende valido un percorso completo: ogni parte tra separatori viene validata come nome,
	 * mantenendo l'unita' (C:) e il prefisso di rete (\\). Con aUseSystemSeparator i separatori
	 * vengono portati a quello del sistema.
	 */
	public static String validateStringAsCompletePath(String aPath, boolean aUseSystemSeparator) {
		if (aPath == null) {
			return null;
		}
		StringBuffer vBuf = new StringBuffer();
		StringBuffer vPart = new StringBuffer();
		for (int i = 0; i < aPath.length(); i++) {
			char c = aPath.charAt(i);
			if (c == '/' || c == '\\') {
				// An empty buffer marks the first part, so only a leading "C:" is kept. An empty
				// first part keeps the "\\" prefix. Example: "C:/a:b/c" becomes "C:/a_b/c".
				vBuf.append(validatePathPart(vPart.toString(), vBuf.length() == 0));
				vPart.setLength(0);
				vBuf.append(aUseSystemSeparator ? File.separatorChar : c);
			} else {
				vPart.append(c);
			}
		}
		vBuf.append(validatePathPart(vPart.toString(), vBuf.length() == 0));
		return vBuf.toString();
	}

	private static String validatePathPart(String aPart, boolean aFirst) {
		// The first character is not checked to be a letter; any two-character first part ending
		// in ':' is kept.
		if (aFirst && aPart.length() == 2 && aPart.charAt(1) == ':') {
			return aPart;
		}
		return validateStringAsPath(aPart);
	}

	public static String removeSlashAndBackslash(String aPath) {
		if (aPath == null) {
			return null;
		}
		// Every separator is removed, not only those at the ends.
		return aPath.replace("/", "").replace("\\", "");
	}

	// ------------------------------------------------------------------ filtri ed elenchi

	public static FileFilter getFileFilterPrefix(final String aPrefix, final boolean aCaseSensitive) {
		return new FileFilter() {
			public boolean accept(File aFile) {
				return aCaseSensitive ? aFile.getName().startsWith(aPrefix) : StringUtility.startsWith(aFile.getName(), aPrefix, true);
			}
		};
	}

	public static FileFilter getFileFilterSuffix(final String aSuffix, final boolean aCaseSensitive) {
		return new FileFilter() {
			public boolean accept(File aFile) {
				return aCaseSensitive ? aFile.getName().endsWith(aSuffix) : StringUtility.endsWith(aFile.getName(), aSuffix, true);
			}
		};
	}

	/** Filtro sui nomi con caratteri jolly ('*', '?') */
	public static FilenameFilter getPatternFileFilter(String aPattern) {
		return new PatternFilenameFilter(aPattern);
	}

	/** Sottocartelle di aDir */
	public static File[] listDirs(File aDir) {
		File[] vDirs = aDir == null ? null : aDir.listFiles(new FileFilter() {
			public boolean accept(File aFile) {
				return aFile.isDirectory();
			}
		});
		// A null folder or a listing error gives an empty array, never null.
		return vDirs == null ? new File[0] : vDirs;
	}

	/** File di aDir con estensione aExtension (maiuscole/minuscole ignorate) */
	public static File[] listFiles(File aDir, final String aExtension) {
		File[] vFiles = aDir == null ? null : aDir.listFiles(new FileFilter() {
			public boolean accept(File aFile) {
				// The extension is matched as a plain suffix, so "txt" also matches "mytxt"; pass
				// ".txt" to require the dot.
				return aFile.isFile() && StringUtility.endsWith(aFile.getName(), aExtension, true);
			}
		});
		return vFiles == null ? new File[0] : vFiles;
	}

	/** File di aDir con una delle estensioni indicate (maiuscole/minuscole ignorate) */
	public static File[] listFiles(File aDir, final String[] aExtensions) {
		File[] vFiles = aDir == null ? null : aDir.listFiles(new FileFilter() {
			public boolean accept(File aFile) {
				// aExtensions must not be null; folders never match.
				for (int i = 0; aFile.isFile() && i < aExtensions.length; i++) {
					if (StringUtility.endsWith(aFile.getName(), aExtensions[i], true)) {
						return true;
					}
				}
				return false;
			}
		});
		return vFiles == null ? new File[0] : vFiles;
	}

	public static File[] recursiveFileList(File aDir, boolean aIncludeDirs) {
		return recursiveFileList(aDir, null, aIncludeDirs, false);
	}

	public static File[] recursiveFileList(File aDir, FileFilter aFilter, boolean aIncludeDirs) {
		return recursiveFileList(aDir, aFilter, aIncludeDirs, false);
	}

	/**
	 * Elenco di tutti i file sotto aDir che passano il filtro (null = tutti); con aIncludeDirs
	 * anche le cartelle; con aDirsAfterContent ogni cartella segue il suo contenuto (ordine
	 * adatto alla cancellazione).
	 */
	public static File[] recursiveFileList(File aDir, FileFilter aFilter, boolean aIncludeDirs, boolean aDirsAfterContent) {
		ArrayList vList = new ArrayList();
		addFiles(vList, aDir, aFilter, aIncludeDirs, aDirsAfterContent);
		return (File[]) vList.toArray(new File[vList.size()]);
	}

	private static void addFiles(ArrayList aList, File aDir, FileFilter aFilter, boolean aIncludeDirs, boolean aDirsAfterContent) {
		File[] vFiles = aDir == null ? null : aDir.listFiles();
		if (vFiles == null) {
			return;
		}
		for (int i = 0; i < vFiles.length; i++) {
			if (vFiles[i].isDirectory()) {
				// With aDirsAfterContent each folder follows its content, so deleting in list
				// order empties every folder before it is reached.
				if (aIncludeDirs && !aDirsAfterContent) {
					aList.add(vFiles[i]);
				}
				addFiles(aList, vFiles[i], aFilter, aIncludeDirs, aDirsAfterContent);
				if (aIncludeDirs && aDirsAfterContent) {
					aList.add(vFiles[i]);
				}
			} else if (aFilter == null || aFilter.accept(vFiles[i])) {
				aList.add(vFiles[i]);
			}
		}
	}

	/** Numero di file (cartelle escluse) sotto aDir */
	public static int recursiveFileCount(File aDir) {
		if (aDir == null) {
			return 0;
		}
		if (aDir.isFile()) {
			return 1;
		}
		return recursiveFileList(aDir, false).length;
	}

	// ------------------------------------------------------------------ cancellazione

	/** Cancella la cartella con tutto il suo contenuto; IOException se non riesce */
	public static void deleteDirectory(File aDir) throws IOException {
		if (aDir != null && aDir.exists() && !deleteRecursive(aDir)) {
			throw new IOException("Impossibile cancellare " + aDir);
		}
	}

	public static boolean deleteRecursive(File aFile) {
		if (aFile == null || !aFile.exists()) {
			// A missing file returns false, which is why deleteDirectory checks exists first.
			return false;
		}
		File[] vFiles = aFile.listFiles();
		if (vFiles != null) {
			for (int i = 0; i < vFiles.length; i++) {
				// Failures on children are ignored. The final delete fails if anything remains, so
				// the result reflects the whole tree.
				deleteRecursive(vFiles[i]);
			}
		}
		return aFile.delete();
	}

	public static void forceMkdir(File aDir) throws IOException {
		if (aDir.exists()) {
			if (!aDir.isDirectory()) {
				throw new IOException("File " + aDir + " esiste e non e' una cartella");
			}
			return;
		}
		// isDirectory is checked again because the folder may have been created concurrently,
		// making mkdirs return false.
		if (!aDir.mkdirs() && !aDir.isDirectory()) {
			throw new IOException("Impossibile creare la cartella " + aDir);
		}
	}

	/** Crea il file vuoto (e le sue cartelle) se non esiste */
	public static void forceMkFile(File aFile) throws IOException {
		// A bare name has no parent and is created in the working directory without creating
		// folders.
		if (aFile.getParentFile() != null) {
			forceMkdir(aFile.getAbsoluteFile().getParentFile());
		}
		if (!aFile.exists() && !aFile.createNewFile()) {
			throw new IOException("Impossibile creare il file " + aFile);
		}
	}

	// ------------------------------------------------------------------ copia

	/** Copia il file aFrom in aTo (sovrascrivendolo), creando la cartella di destinazione; true se copiato */
	public static boolean copy(File aFrom, File aTo) throws IOException {
		// This never returns false; every failure is an IOException.
		getFileWithMkDirs(aTo);
		InputStream vIn = new FileInputStream(aFrom);
		try {
			OutputStream vOut = new FileOutputStream(aTo);
			try {
				copyStream(vIn, vOut);
			} finally {
				vOut.close();
			}
		} finally {
			vIn.close();
		}
		// The timestamp is set after the output is closed, so no later write changes it.
		aTo.setLastModified(aFrom.lastModified());
		return true;
	}

	/** Copia (o accoda, con aAppend) aFrom in aTo; restituisce i byte copiati */
	public static long copy_appendNIO(File aFrom, File aTo, boolean aAppend) throws IOException {
		getFileWithMkDirs(aTo);
		FileInputStream vIn = new FileInputStream(aFrom);
		try {
			FileOutputStream vOut = new FileOutputStream(aTo, aAppend);
			try {
				FileChannel vInChannel = vIn.getChannel();
				FileChannel vOutChannel = vOut.getChannel();
				long vSize = vInChannel.size();
				long vPos = 0;
				while (vPos < vSize) {
					// transferTo may move fewer bytes than asked, so it loops until the size read
					// at the start has been copied.
					vPos += vInChannel.transferTo(vPos, vSize - vPos, vOutChannel);
				}
				return vSize;
			} finally {
				vOut.close();
			}
		} finally {
			vIn.close();
		}
	}

	/** Copia il contenuto della cartella aFrom nella cartella aTo; con aDelDestBeforeCopy la destinazione viene prima svuotata */
	public static void copyDirectory(File aFrom, File aTo, boolean aDelDestBeforeCopy) {
		copyDirectory(aFrom, aTo, aDelDestBeforeCopy, false, false);
	}

	/** Come copyDirectory; con aCopyRoot la cartella aFrom stessa viene copiata dentro aTo */
	public static void copyDirectory(File aFrom, File aTo, boolean aDelDestBeforeCopy, boolean aCopyRoot) {
		copyDirectory(aFrom, aTo, aDelDestBeforeCopy, aCopyRoot, false);
	}

	/**
	 * Copia la cartella aFrom in aTo (dentro aTo la cartella stessa con aCopyRoot, altrimenti il
	 * suo contenuto). Con aDelDestBeforeCopy la destinazione viene prima svuotata; con aSync
	 * vengono cancellati dalla destinazione i file e le cartelle che non esistono nell'origine.
	 * Gli errori di copia dei singoli file vengono registrati nel log.
	 */
	public static void copyDirectory(File aFrom, File aTo, boolean aDelDestBeforeCopy, boolean aCopyRoot, boolean aSync) {
		// With aCopyRoot the destination is aTo/<name of aFrom>.
		File vDest = aCopyRoot ? new File(aTo, aFrom.getName()) : aTo;
		// Only the content of the destination is deleted; the folder itself is kept.
		if (aDelDestBeforeCopy && vDest.exists()) {
			File[] vOld = vDest.listFiles();
			for (int i = 0; vOld != null && i < vOld.length; i++) {
				deleteRecursive(vOld[i]);
			}
		}
		copyDirectoryContent(aFrom, vDest, aSync);
	}

	private static void copyDirectoryContent(File aFrom, File aTo, boolean aSync) {
		if (!aTo.exists()) {
			aTo.mkdirs();
		}
		File[] vFiles = aFrom.listFiles();
		if (vFiles == null) {
			return;
		}
		for (int i = 0; i < vFiles.length; i++) {
			File vDest = new File(aTo, vFiles[i].getName());
			if (vFiles[i].isDirectory()) {
				copyDirectoryContent(vFiles[i], vDest, aSync);
			} else {
				try {
					copy(vFiles[i], vDest);
				} catch (IOException ex) {
					// A failed file is logged and the copy continues with the others.
					LogManager.error("Errore nella copia di " + vFiles[i] + " in " + vDest, ex);
				}
			}
		}
		// The sync runs after copying at each level and compares names only, so entries missing
		// from aFrom are deleted from aTo.
		if (aSync) {
			File[] vDestFiles = aTo.listFiles();
			for (int i = 0; vDestFiles != null && i < vDestFiles.length; i++) {
				if (!new File(aFrom, vDestFiles[i].getName()).exists()) {
					deleteRecursive(vDestFiles[i]);
				}
			}
		}
	}

	private static void copyStream(InputStream aIn, OutputStream aOut) throws IOException {
		byte[] vBuf = new byte[8192];
		int vLen;
		while ((vLen = aIn.read(vBuf)) > 0) {
			aOut.write(vBuf, 0, vLen);
		}
	}

	private static void close(java.io.Closeable aStream) {
		if (aStream != null) {
			try {
				aStream.close();
			} catch (IOException ex) {
				// ignorata
			}
		}
	}

	// ------------------------------------------------------------------ lettura

	public static byte[] readFileAsByteArray(File aFile) throws IOException {
		InputStream vIn = new BufferedInputStream(new FileInputStream(aFile));
		try {
			ByteArrayOutputStream vOut = new ByteArrayOutputStream();
			copyStream(vIn, vOut);
			return vOut.toByteArray();
		} finally {
			vIn.close();
		}
	}

	/** Contenuto del file; null se non leggibile */
	public static byte[] getBytesFromFile(File aFile) {
		try {
			return readFileAsByteArray(aFile);
		} catch (IOException ex) {
			LogManager.error(ex);
			return null;
		}
	}

	public static byte[] fileToByteArray(String aPath) throws IOException {
		return readFileAsByteArray(new File(aPath));
	}

	/** Contenuto del file nella codifica aEncoding (null = di default); gli errori lanciano l'eccezione */
	public static String readFileInVarNoCatchException(File aFile, String aEncoding) throws IOException {
		byte[] vBytes = readFileAsByteArray(aFile);
		// A null encoding decodes with the platform default charset.
		return aEncoding == null ? new String(vBytes) : new String(vBytes, aEncoding);
	}

	/** Contenuto del file; con aDetectEncoding la codifica viene ricavata dal BOM */
	public static String readFileInVarNoCatchException(File aFile, boolean aDetectEncoding) throws IOException {
		if (!aDetectEncoding) {
			return readFileInVarNoCatchException(aFile, (String) null);
		}
		String vEncoding = getEncoding(aFile.getAbsolutePath());
		String vContent = readFileInVarNoCatchException(aFile, vEncoding);
		// Java decoders keep a BOM as U+FEFF at the start, so it is dropped here.
		if (vContent.length() > 0 && vContent.charAt(0) == '\uFEFF') {
			vContent = vContent.substring(1);
		}
		return vContent;
	}

	/** Contenuto del file nella codifica aEncoding; null se non leggibile */
	public static String readFileInVar(File aFile, String aEncoding) {
		try {
			return readFileInVarNoCatchException(aFile, aEncoding);
		} catch (Exception ex) {
			LogManager.error(ex);
			return null;
		}
	}

	public static String readFileInVar(File aFile) {
		return readFileInVar(aFile, (String) null);
	}

	public static String readFileInVar(String aPath) {
		return readFileInVar(new File(aPath));
	}

	/** Come readFileInVar, senza registrare errori */
	public static String readFileInVarStd(File aFile) {
		try {
			return readFileInVarNoCatchException(aFile, (String) null);
		} catch (Exception ex) {
			return null;
		}
	}

	public static String readFileInAsciiVar(File aFile) {
		return readFileInVar(aFile, "US-ASCII");
	}

	public static String readFileInWindowsEncodingVar(File aFile) {
		return readFileInVar(aFile, WINDOWS_ENCODING);
	}

	public static String readFile(String aPath) throws IOException {
		return readFile(aPath, null, true);
	}

	public static String readFile(String aPath, String aEncoding) throws IOException {
		return readFile(aPath, aEncoding, true);
	}

	/** Contenuto del file (null = codifica di default); l'errore di lettura viene registrato nel log se aLogError e rilanciato */
	public static String readFile(String aPath, String aEncoding, boolean aLogError) throws IOException {
		try {
			return readFileInVarNoCatchException(new File(aPath), aEncoding);
		} catch (IOException ex) {
			if (aLogError) {
				LogManager.error(ex);
			}
			throw ex;
		}
	}

	/** Righe del file (al massimo aMaxRows, -1 = tutte) */
	public static String[] readFileRows(File aFile, int aMaxRows) throws IOException {
		BufferedReader vReader = null;
		try {
			vReader = new BufferedReader(new InputStreamReader(new FileInputStream(aFile), getEncoding(aFile.getAbsolutePath())));
			ArrayList vRows = new ArrayList();
			String vRow;
			// The size is checked before readLine, so no line beyond aMaxRows is read. aMaxRows =
			// 0 returns an empty array.
			while ((aMaxRows < 0 || vRows.size() < aMaxRows) && (vRow = vReader.readLine()) != null) {
				// Only the first row can carry the BOM.
				if (vRows.isEmpty() && vRow.length() > 0 && vRow.charAt(0) == '\uFEFF') {
					vRow = vRow.substring(1);
				}
				vRows.add(vRow);
			}
			return (String[]) vRows.toArray(new String[vRows.size()]);
		} finally {
			close(vReader);
		}
	}

	/** Righe del file; null se non leggibile */
	public static String[] readFileRowsInVar(File aFile) {
		try {
			return readFileRows(aFile, -1);
		} catch (IOException ex) {
			LogManager.error(ex);
			return null;
		}
	}

	/** aNumRows righe (tutte se aNumRows <= 0) a partire dalla riga aStartRow (da 0) */
	public static String[] readFileRows(File aFile, int aStartRow, int aNumRows) throws IOException {
		// Only the needed lines are read. Example: start 10, num 5 reads 15 lines and returns rows
		// 10..14. A negative start counts as 0, and a start past the end gives an empty array.
		String[] vAll = readFileRows(aFile, aNumRows > 0 ? aStartRow + aNumRows : -1);
		int vStart = Math.min(Math.max(0, aStartRow), vAll.length);
		String[] vResult = new String[vAll.length - vStart];
		System.arraycopy(vAll, vStart, vResult, 0, vResult.length);
		return vResult;
	}

	/**
	 * Righe del file nella codifica aEncoding separate da aSeparator (al massimo aNumRows, tutte
	 * se aNumRows <= 0); null se non leggibile.
	 */
	public static String[] readFileRowsInVar(File aFile, String aEncoding, int aNumRows, String aSeparator) {
		String vContent = readFileInVar(aFile, aEncoding);
		if (vContent == null) {
			return null;
		}
		// The separator is taken literally, and limit -1 keeps trailing empty parts. Example:
		// "a\nb\n" split on "\n" gives "a", "b", "".
		String[] vRows = vContent.split(Pattern.quote(aSeparator), -1);
		if (aNumRows > 0 && vRows.length > aNumRows) {
			String[] vResult = new String[aNumRows];
			System.arraycopy(vRows, 0, vResult, 0, aNumRows);
			return vResult;
		}
		return vRows;
	}

	/** Divide una riga sul carattere separatore, mantenendo le parti vuote */
	public static ArrayList<String> splitFast(String aString, char aSeparator) {
		ArrayList<String> vParts = new ArrayList<String>();
		if (aString == null) {
			return vParts;
		}
		int vStart = 0;
		int vPos;
		// Example: "a;;b;" gives "a", "", "b", "". A null string gives an empty list.
		while ((vPos = aString.indexOf(aSeparator, vStart)) >= 0) {
			vParts.add(aString.substring(vStart, vPos));
			vStart = vPos + 1;
		}
		vParts.add(aString.substring(vStart));
		return vParts;
	}

	/** Converte un file di testo UTF-16 in UTF-8 */
	public static boolean convertU16_to_U8(File aFrom, File aTo) throws IOException {
		// The "UTF-16" decoder reads the byte order from the BOM and assumes big-endian without
		// one; the UTF-8 output has no BOM.
		String vContent = readFileInVarNoCatchException(aFrom, "UTF-16");
		writeNoExceptionCatch(vContent, aTo, "UTF-8", false);
		return true;
	}

	// ------------------------------------------------------------------ scrittura

	/** Scrive la stringa nel file nella codifica aEncoding (null = di default); gli errori lanciano l'eccezione */
	public static void writeNoExceptionCatch(String aString, File aFile, String aEncoding, boolean aAppend) throws IOException {
		getFileWithMkDirs(aFile);
		OutputStream vOut = new FileOutputStream(aFile, aAppend);
		Writer vWriter = aEncoding == null ? new OutputStreamWriter(vOut) : new OutputStreamWriter(vOut, aEncoding);
		try {
			// A null string writes nothing, which still truncates the file unless aAppend is set.
			vWriter.write(aString == null ? "" : aString);
		} finally {
			vWriter.close();
		}
	}

	public static void writeNoExceptionCatch(String aString, File aFile) throws IOException {
		writeNoExceptionCatch(aString, aFile, null, false);
	}

	public static void write(String aString, File aFile, String aEncoding, boolean aAppend) {
		try {
			writeNoExceptionCatch(aString, aFile, aEncoding, aAppend);
		} catch (Exception ex) {
			LogManager.error(ex);
		}
	}

	public static void write(String aString, File aFile, boolean aAppend) {
		write(aString, aFile, null, aAppend);
	}

	public static void write(String aString, File aFile) {
		write(aString, aFile, null, false);
	}

	public static void write(String aString, String aPath, boolean aAppend) {
		write(aString, new File(aPath), null, aAppend);
	}

	public static void writeInWindowsEncoding(String aString, File aFile) {
		write(aString, aFile, WINDOWS_ENCODING, false);
	}

	/** Scrive la stringa come ASCII a 8 bit: ogni carattere diventa il byte del suo codice */
	public static void writeRealAscii(String aString, String aPath, boolean aAppend) {
		// ISO-8859-1 maps characters 0..255 to one byte each; characters above 255 are written as
		// '?'.
		write(aString, new File(aPath), "ISO-8859-1", aAppend);
	}

	/** Scrive i byte nel file (accodandoli con aAppend); gli errori vengono registrati nel log */
	public static void writeBytes(File aFile, byte[] aBytes, boolean aAppend) {
		getFileWithMkDirs(aFile);
		OutputStream vOut = null;
		try {
			vOut = new FileOutputStream(aFile, aAppend);
			vOut.write(aBytes);
		} catch (IOException ex) {
			LogManager.error(ex);
		} finally {
			close(vOut);
		}
	}

	// ------------------------------------------------------------------ ricerca nei file

	/**
	 * Cerca aSearch (testo o espressione regolare) nelle righe dei file della cartella (e
	 * sottocartelle) accettati dal filtro. Ogni risultato e' la lista: cartella, nome file,
	 * numero di riga, riga.
	 */
	public static LinkedList<LinkedList<String>> searchInFolder(File aFolder, FilenameFilter aFilter, String aSearch, boolean aRegExp) {
		final LinkedList<LinkedList<String>> vResult = new LinkedList<LinkedList<String>>();
		searchInFolder(aFolder, aFilter, aSearch, aRegExp, new SearchListener() {
			public void found(File aFile, int aRow, String aLine) {
				LinkedList<String> vFound = new LinkedList<String>();
				vFound.add(aFile.getParent());
				vFound.add(aFile.getName());
				vFound.add(String.valueOf(aRow));
				vFound.add(aLine);
				vResult.add(vFound);
			}
		});
		return vResult;
	}

	/**
	 * Come searchInFolder, scrivendo ogni riga trovata su aOut (una per riga); a richiesta
	 * preceduta dal percorso del file e dal numero di riga (separati da ';'). Se aOutputRegExp non
	 * e' vuota, della riga si scrivono solo le parti che corrispondono a quell'espressione (una
	 * per riga).
	 */
	public static void searchInFolderStreamResultToFile(File aFolder, FilenameFilter aFilter, String aSearch, final boolean aRegExp,
			final boolean aAddSrcFileName, final boolean aAddLineNumber, String aOutputRegExp, final BufferedWriter aOut) throws IOException {
		// The output pattern is compiled once. An invalid expression throws PatternSyntaxException
		// before anything is written.
		final Pattern vPattern = StringUtility.isNotEmpty(aOutputRegExp) ? Pattern.compile(aOutputRegExp) : null;
		// The listener cannot throw IOException, so it keeps the first one here. Later matches are
		// skipped and the error is rethrown after the search.
		final IOException[] vError = new IOException[1];
		searchInFolder(aFolder, aFilter, aSearch, aRegExp, new SearchListener() {
			public void found(File aFile, int aRow, String aLine) {
				if (vError[0] != null) {
					return;
				}
				try {
					// Example: "/d/f.txt;12;" precedes the line when both prefixes are requested.
					String vPrefix = (aAddSrcFileName ? aFile.getAbsolutePath() + ";" : "") + (aAddLineNumber ? aRow + ";" : "");
					if (vPattern != null) {
						Matcher vMatcher = vPattern.matcher(aLine);
						while (vMatcher.find()) {
							aOut.write(vPrefix + vMatcher.group());
							aOut.newLine();
						}
					} else {
						aOut.write(vPrefix + aLine);
						aOut.newLine();
					}
				} catch (IOException ex) {
					vError[0] = ex;
				}
			}
		});
		if (vError[0] != null) {
			throw vError[0];
		}
	}

	private interface SearchListener {
		void found(File aFile, int aRow, String aLine);
	}

	private static void searchInFolder(File aFolder, FilenameFilter aFilter, String aSearch, boolean aRegExp, SearchListener aListener) {
		// A regular expression may match anywhere in the line via find(). Plain text is a
		// case-sensitive substring search.
		Pattern vPattern = aRegExp ? Pattern.compile(aSearch) : null;
		File[] vFiles = recursiveFileList(aFolder, false);
		for (int i = 0; i < vFiles.length; i++) {
			// Only files are listed. The filter receives the parent folder and the name, as
			// FilenameFilter requires.
			if (aFilter != null && !aFilter.accept(vFiles[i].getParentFile(), vFiles[i].getName())) {
				continue;
			}
			BufferedReader vReader = null;
			try {
				vReader = new BufferedReader(new InputStreamReader(new FileInputStream(vFiles[i]), getEncoding(vFiles[i].getAbsolutePath())));
				String vLine;
				// Row numbers start at 1.
				int vRow = 0;
				while ((vLine = vReader.readLine()) != null) {
					vRow++;
					boolean vFound = vPattern != null ? vPattern.matcher(vLine).find() : vLine.indexOf(aSearch) >= 0;
					if (vFound) {
						aListener.found(vFiles[i], vRow, vLine);
					}
				}
			} catch (IOException ex) {
				// A file that cannot be read is logged and skipped; the search goes on.
				LogManager.error(ex);
			} finally {
				close(vReader);
			}
		}
	}

	// ------------------------------------------------------------------ digest

	/** MD5 del contenuto del file, in esadecimale */
	public static String md5Digest(File aFile) throws IOException {
		return digest(aFile, "MD5");
	}

	public static String md5Digest(String aPath) throws IOException {
		return md5Digest(new File(aPath));
	}

	/** MD5 del contenuto del file; null se non leggibile */
	public static String md5DigestNative(String aPath) {
		try {
			return md5Digest(new File(aPath));
		} catch (IOException ex) {
			LogManager.error(ex);
			return null;
		}
	}

	private static String digest(File aFile, String aAlgorithm) throws IOException {
		InputStream vIn = new BufferedInputStream(new FileInputStream(aFile));
		try {
			MessageDigest vDigest;
			try {
				vDigest = MessageDigest.getInstance(aAlgorithm);
			} catch (java.security.NoSuchAlgorithmException ex) {
				throw new IOException(ex.getMessage());
			}
			byte[] vBuf = new byte[8192];
			int vLen;
			while ((vLen = vIn.read(vBuf)) > 0) {
				vDigest.update(vBuf, 0, vLen);
			}
			return hexString(vDigest.digest(), false);
		} finally {
			close(vIn);
		}
	}

	/** Byte in esadecimale (minuscolo, o maiuscolo con aUpperCase) */
	public static String hexString(byte[] aBytes, boolean aUpperCase) {
		StringBuffer vBuf = new StringBuffer();
		for (int i = 0; i < aBytes.length; i++) {
			// OR-ing 0x100 always yields three hex digits, and dropping the first pads to two.
			// Example: 0x0A gives "10a", then "0a".
			vBuf.append(Integer.toHexString((aBytes[i] & 0xFF) | 0x100).substring(1));
		}
		return aUpperCase ? vBuf.toString().toUpperCase() : vBuf.toString();
	}

	/** CRC32 del contenuto del file, in esadecimale */
	public static String crc32Digest(String aPath) {
		try {
			CRC32 vCrc = new CRC32();
			vCrc.update(readFileAsByteArray(new File(aPath)));
			// Long.toHexString does not pad, so the value 0x00ABCDEF gives "abcdef".
			return Long.toHexString(vCrc.getValue());
		} catch (Exception ex) {
			LogManager.error(ex);
			return null;
		}
	}

	/** CRC32 di nomi e contenuti dei file della cartella accettati dal filtro */
	public static long crc32Directory(File aDir, FileFilter aFilter) throws IOException {
		CRC32 vCrc = new CRC32();
		File[] vFiles = recursiveFileList(aDir, aFilter, false);
		// Sorting makes the result independent of listing order. Only file names, not their
		// folders, go into the CRC.
		java.util.Arrays.sort(vFiles);
		for (int i = 0; i < vFiles.length; i++) {
			vCrc.update(vFiles[i].getName().getBytes("UTF-8"));
			vCrc.update(readFileAsByteArray(vFiles[i]));
		}
		return vCrc.getValue();
	}

	// ------------------------------------------------------------------ zip

	/** Comprime il file o la cartella aSource nel file aZip */
	public static void zip(File aSource, File aZip) throws IOException {
		if (aSource.isDirectory()) {
			zipDirectory(aSource, aZip);
		} else {
			// The parent is the base, so the entry is the bare file name.
			zipFileList(new File[] { aSource }, aSource.getAbsoluteFile().getParentFile(), aZip);
		}
	}

	public static void zipDirectory(File aFolder, File aZip) throws IOException {
		// Only files are stored, so empty folders are not in the archive.
		zipFileList(recursiveFileList(aFolder, false), aFolder, aZip);
	}

	/** Comprime i file in aZip, con i percorsi relativi alla cartella aBaseFolder */
	public static void zipFileList(File[] aFiles, File aBaseFolder, File aZip) throws IOException {
		getFileWithMkDirs(aZip);
		String vBase = aBaseFolder.getAbsolutePath();
		ZipOutputStream vZip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(aZip)));
		try {
			for (int i = 0; i < aFiles.length; i++) {
				String vName = aFiles[i].getAbsolutePath();
				if (vName.startsWith(vBase)) {
					vName = vName.substring(vBase.length());
				} else {
					vName = aFiles[i].getName();
				}
				// Entry names use '/' and no leading slash.
				vName = vName.replace('\\', '/');
				while (vName.startsWith("/")) {
					vName = vName.substring(1);
				}
				ZipEntry vEntry = new ZipEntry(vName);
				vEntry.setTime(aFiles[i].lastModified());
				vZip.putNextEntry(vEntry);
				InputStream vIn = new FileInputStream(aFiles[i]);
				try {
					copyStream(vIn, vZip);
				} finally {
					vIn.close();
				}
				vZip.closeEntry();
			}
		} finally {
			vZip.close();
		}
	}

	/** Estrae il file zip nella cartella aDestFolder; con aFolderCreation la crea se manca */
	public static void unzip(String aZip, String aDestFolder, boolean aFolderCreation) throws IOException {
		File vDest = new File(aDestFolder);
		if (!vDest.exists()) {
			if (!aFolderCreation) {
				throw new IOException("Cartella di destinazione inesistente: " + aDestFolder);
			}
			vDest.mkdirs();
		}
		// The trailing separator keeps a sibling like "/dest2" from passing as inside "/dest".
		// Entries resolving elsewhere, e.g. "../x", throw before anything is written for them.
		String vDestPath = vDest.getCanonicalPath() + File.separator;
		ZipInputStream vZip = new ZipInputStream(new BufferedInputStream(new FileInputStream(aZip)));
		try {
			ZipEntry vEntry;
			while ((vEntry = vZip.getNextEntry()) != null) {
				File vFile = new File(vDest, vEntry.getName());
				if (!vFile.getCanonicalPath().startsWith(vDestPath)) {
					throw new IOException("Voce fuori dalla cartella di destinazione: " + vEntry.getName());
				}
				if (vEntry.isDirectory()) {
					vFile.mkdirs();
				} else {
					// Parent folders are created because an entry may arrive without its directory
					// entries.
					getFileWithMkDirs(vFile);
					OutputStream vOut = new FileOutputStream(vFile);
					try {
						copyStream(vZip, vOut);
					} finally {
						vOut.close();
					}
				}
			}
		} finally {
			vZip.close();
		}
	}

	// ------------------------------------------------------------------ rete

	/**
	 * Collega la risorsa di rete aNetPath (comando "net use" di Windows) con le credenziali
	 * indicate, attendendo al massimo aTimeout millisecondi. true se il collegamento riesce.
	 */
	public static boolean requestNetUse(String aDisk, String aNetPath, String aUser, String aPassword, String aTimeout) {
		// On other systems nothing is run and the result is false.
		if (!SystemUtils.IS_OS_WINDOWS) {
			return false;
		}
		try {
			ArrayList vCmd = new ArrayList();
			vCmd.add("net");
			vCmd.add("use");
			if (StringUtility.isNotEmptyString(aDisk)) {
				vCmd.add(aDisk);
			}
			vCmd.add(aNetPath);
			// net use takes the password as the argument after the path. An empty password is
			// still passed, while null omits it.
			if (aPassword != null) {
				vCmd.add(aPassword);
			}
			if (StringUtility.isNotEmptyString(aUser)) {
				vCmd.add("/USER:" + aUser);
			}
			Process vProcess = new ProcessBuilder((String[]) vCmd.toArray(new String[vCmd.size()])).redirectErrorStream(true).start();
			long vTimeout = 30000;
			try {
				// A null or non-numeric aTimeout falls back to 30000 ms.
				vTimeout = Long.parseLong(aTimeout.trim());
			} catch (Exception ex) {
				vTimeout = 30000;
			}
			// On timeout the process is destroyed and the result is false.
			if (!vProcess.waitFor(vTimeout, TimeUnit.MILLISECONDS)) {
				vProcess.destroy();
				return false;
			}
			// Success is exit code 0 only.
			return vProcess.exitValue() == 0;
		} catch (Exception ex) {
			LogManager.error(ex);
			return false;
		}
	}
}
