/*
 * Serves client update packages over HTTP. A request either fetches a named file from the download
 * folder under the user directory, or asks for a version folder under the configured update
 * folder. That version may be redirected by a forced-version file or chosen by an explicit RELEASE
 * operation. For a version, the first line of its update.info plus suffixes names a zip archive
 * that is built on first request. The build runs under a JVM-wide lock and is tracked with marker
 * files beside the archive, together with an .md5 digest. Later requests stream the finished zip,
 * its digest or the update.info, which may be rewritten to force RELEASE or to ship the jre
 * folder.
 */
package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogLoocup;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * UpdaterServlet.
 * Provider di aggiornamenti.
 */
public class UpdaterServlet extends UIAbstractServlet {
	/**
	 * Read from each version folder: its first line becomes the build id used in archive names,
	 * its second line is the command that zipFolder tests for UPDATE, and the "C <path>" lines
	 * after that list the files of an incremental archive.
	 */
	private static final String UPDATE_INFO_FILE_NAME = "update.info"; 
	/**
	 * Optional file in the update folder root. Once line breaks are stripped, its content names
	 * the version every client is redirected to; doPost also tries this name with ".txt" appended.
	 */
	private static final String FORCE_VERSION_FILE_NAME = "force_version.info";
	/**
	 * Appended to the archive name of a forced or release build, so a full-folder archive never
	 * shares its name or marker files with the incremental archive of the same version and build.
	 */
	private static final String FORCED = "_forced"; 
	/**
	 * Value of the "op" parameter that requests a full release, and also the second line written
	 * into the update.info served for a forced version.
	 */
	private static final String RELEASE = "RELEASE";
	private static Hashtable<String, Integer> downloadedVersion = new Hashtable<String, Integer>();
	/**
	 * Per-instance monitor guarding the increment of numrequest, the counter that logExt_ writes
	 * into every extended log line.
	 */
	private Object synchro = new Object();
	/**
	 * Static, so archive builds are serialized across every instance in the JVM. Together with the
	 * recheck of the created marker inside the lock, it keeps a second thread from rebuilding an
	 * archive that another thread has just finished.
	 */
	private static final Object zipLock = new Object();
	
	/**
	 * Resets the request counter before delegating to the superclass and sends this servlet's
	 * logging to the UPDATER logger. A ServletException from super.init is logged and not
	 * propagated.
	 */
	public void init() {
		numrequest = 0;
		try {
			super.init();
			setLogger(LogManager.LOGGER.UPDATER);
		}
		catch (ServletException e) {
			LogManager.error(e);
		}
	}
	
	/**
	 * GET requests go through exactly the same handling as POST.
	 */
	protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		doPost(aRequest, aResponse);
	}
	
	/**
	 * Checks run in a fixed order: a download parameter short-circuits everything; otherwise the
	 * update folder must be defined (and valid on Linux), the forced version is resolved, and the
	 * version folder must lie inside the update folder. Only then is the info, md5 or archive
	 * request handled. Every failure is answered with 404.
	 */
	protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		synchronized(synchro) {
			numrequest++;
		}
		boolean vIsGetMethod = "GET".equalsIgnoreCase(aRequest.getMethod());
		logRequest(aRequest, getLogParam(LOG_PARAM.attributes, LOG_PARAM.remote, LOG_PARAM.headers, LOG_PARAM.parameters));
		String p = getParameterValue(aRequest, "p");
		logInfo("p=" + (p==null?"":p));
		String vAction = getParameterValue(aRequest, "action");
		String download = getParameterValue(aRequest, "download");
		// A download request skips the update-folder checks and all version logic.
		if (StringUtility.isNotEmpty(download)) {
			log(LogManager.LEVEL.DEBUG, "Download file: " +download);
			download(download, aRequest, aResponse);
			return;
		}
		String vPathVar = SessionManager.getInstance().getServerVarValue("PROVIDER_UPDATE_FOLDER");
		if (StringUtility.isEmpty(vPathVar)) {
			log(LogManager.LEVEL.ERR, "The update folder isn't defined. Check variable UPDATE_FOLDER or reconnect provider");
			aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
			aResponse.sendError(HttpServletResponse.SC_NOT_FOUND,
					LangManager.getMsgDef("MSG.1250", "Impossibile fornire aggiornamenti: la variabile %0 non è definita.", "PROVIDER_UPDATE_FOLDER"));
			return;
		}
		String vPath = null;
		// Only on Linux is the configured value validated as a complete path; a validation
		// exception is answered with 404. On other systems the raw value is used as is.
		if (SystemUtils.IS_OS_LINUX) {
			try {
				vPath = FileUtility.validateStringAsCompletePath(vPathVar, true);
			} catch (Exception e) {
				log(LogManager.LEVEL.ERR, "Errore nella validazione del path degli aggiornamenti (PROVIDER_UPDATE_FOLDER) valore: "+vPathVar, e);
				aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
				aResponse.sendError(HttpServletResponse.SC_NOT_FOUND,
						LangManager.getMsgDef("MSG.1251", "Impossibile fornire aggiornamenti. Path non valido o non accessibile: "+vPathVar));
				return;
			}
		}
		else {
			vPath = vPathVar;
		}
		// Also catches a validation that returns an empty path instead of throwing.
		if (StringUtility.isEmpty(vPath)) {
			log(LogManager.LEVEL.ERR, "The update folder isn't defined. Check variable PROVIDER_UPDATE_FOLDER or restart provider");
			aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
			aResponse.sendError(HttpServletResponse.SC_NOT_FOUND,
					LangManager.getMsgDef("MSG.1052", "La cartella di update '%0' non e' valida o il provider non vi accede!", vPathVar));
			return;
		}
		String operation = getParameterValue(aRequest, "op");
		String forceVersion = null;
		File f = null;
		// Looks for force_version.info first and force_version.info.txt second. Any read failure
		// only disables forcing and logs a warning, so a broken force file never blocks updates.
		try {
			log(LogManager.LEVEL.DEBUG, "Find file: " +vPath + File.separator + FORCE_VERSION_FILE_NAME);
			f = FileUtility.getFile(vPath, FORCE_VERSION_FILE_NAME);
			if (f != null && f.exists()) {
				forceVersion = FileUtility.readFile(f.getAbsolutePath(), null, false);
			}
			else {
				f = FileUtility.getFile(vPath, FORCE_VERSION_FILE_NAME + ".txt");
				if (f != null && f.exists()) {
					forceVersion = FileUtility.readFile(f.getAbsolutePath(), null, false);
				}
			}
			if (StringUtility.isEmpty(forceVersion)) {
				forceVersion = null;
			}
		}
		catch (Exception e) {
			forceVersion = null;
			logWarn("Exception controlled: " +e.getMessage());
		}
		if (forceVersion != null) {
			// CR/LF pairs are removed first, then lone LF and CR, so "V2\r\n" becomes "V2" and can
			// be compared with the client's version parameter.
			forceVersion = StringUtility.replace(forceVersion, "\r\n", ""); //cr/lf
			forceVersion = StringUtility.replace(forceVersion, "\n", "");//lf
			forceVersion = StringUtility.replace(forceVersion, "\r", ""); //cr
		}
		String vVersion =  getParameterValue(aRequest, "version");
		boolean forceZipFolder = false;
		// op=RELEASE builds the requested version from the whole folder and sets forceVersion to
		// it. Otherwise, a forced version that differs (ignoring case) from the client's redirects
		// the client: with a force file of "V2" and version=V1, vVersion becomes V2 and the full
		// folder is zipped. When there is no forced version or it matches, forceVersion is
		// cleared, so no _forced suffix is added.
		if (RELEASE.equalsIgnoreCase(operation)) {
			forceZipFolder = true;
			forceVersion = vVersion; 
			logInfo("Requested release: " +vVersion);
		}
		else {
			if (StringUtility.isNotEmpty(forceVersion) && !forceVersion.equalsIgnoreCase(vVersion)) {
				logInfo("Version forced to " +vVersion);
				forceZipFolder = true;
				vVersion = forceVersion;
			}
			else {
				forceVersion = null;
			}
		}
		String vVersionFileName = null;
		// f is reused here for the update folder itself, which is the base for the containment
		// check below.
		f = FileUtility.getFile(vPath);
		if (f == null || !f.exists()) {
			log(LogManager.LEVEL.ERR, "The update folder '"+vPath+"' doesn't exist!");
			aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
			aResponse.sendError(HttpServletResponse.SC_NOT_FOUND,
					LangManager.getMsgDef("MSG.1052", "La cartella di update '%0' non e' definita!", vPath));
			return;
		}
		// The version folder must exist and resolve strictly inside the update folder. A version
		// such as "../x" is rejected, and so is an empty version, which resolves to the update
		// folder itself.
		File vVersionFolder = FileUtility.getFile(vPath + File.separator + vVersion);
		if (vVersionFolder != null && vVersionFolder.exists() && isInsideFolder(f, vVersionFolder)) {
			String vUpdateInfo = null;
			File updateInfoJreFile = null;
			try {
				log(LogManager.LEVEL.DEBUG, "Find update.info file in folder: " +vVersionFolder);
				File updateInfoFile = FileUtility.getFile(vVersionFolder, UPDATE_INFO_FILE_NAME);
				// Only the text before the first CRLF is kept as the build id. Any failure to read
				// or cut this line falls into the catch below and is answered with 404.
				vUpdateInfo = FileUtility.readFile(updateInfoFile.getAbsolutePath());
				int vPos = StringUtility.indexOf(vUpdateInfo, "\r\n");
				vUpdateInfo = vUpdateInfo.substring(0, vPos);
				String vDistributeJreFolder = null;
				String vUpdateJreVersion = UIVariableManager.getSolvedVarValue("PROVIDER_UPDATE_JRE_VERSION");
				String vClientUpdateVersion = getParameterValue(aRequest, "actualupdate");
				// The JRE is redistributed only for non-forced requests, when
				// PROVIDER_UPDATE_JRE_VERSION is set and the client's actualupdate value is older.
				// A missing or malformed actualupdate counts as older in isOlder.
				if (!forceZipFolder && StringUtility.isNotEmpty(vUpdateJreVersion) && isOlder(vClientUpdateVersion, vUpdateJreVersion)) {
					vDistributeJreFolder = "JRE";
					updateInfoJreFile = generateJreUpdateInfoFile(updateInfoFile);
				}
				// With version V1 and build B7 the name is V1_B7.zip, V1_B7_forced.zip when
				// forced, or V1_B7JRE.zip with the JRE. The two suffixes never combine, because a
				// non-null forceVersion always comes with forceZipFolder set, and the JRE branch
				// requires it unset.
				vVersionFileName = vVersion + "_" + vUpdateInfo + (forceVersion==null?"":FORCED) + (vDistributeJreFolder==null?"":vDistributeJreFolder) + ".zip";
			} catch (Exception exc) {
				log(LogManager.LEVEL.WARN, "The versione "+vVersion+" isn't available for download", exc);
				aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
				aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, 
						LangManager.getMsgDef("MSG.1053", "La versione %0 non e' disponibile per il download", vVersion));
				return;
			}
		
			// The archive's state lives on disk: .started.txt is written while zipping and renamed
			// to .created.txt on success, while an IOException renames it to .started.err.
			File vVersionZip = FileUtility.getFile(vPath + File.separator + vVersionFileName); 
			File zipLockFile = new File(vPath + File.separator + vVersionFileName + ".started.txt");
			File zipCreatedFile = new File(vPath + File.separator + vVersionFileName + ".created.txt");
			File zipErrorFile = new File(vPath + File.separator + vVersionFileName + ".started.err");

			// The info action is served before any archive is built, so clients can read
			// update.info even for versions that were never zipped.
			if ("info".equalsIgnoreCase(vAction)) {
				getUpdateInfo(vPath, vVersion, aResponse, forceVersion, updateInfoJreFile);
				return;
			}
			// The digest is served only when the created marker, the archive and the .md5 file all
			// exist; otherwise the answer is 404.
			if ("md5".equalsIgnoreCase(vAction)) {
				File md5File = FileUtility.getFile(vPath + File.separator + vVersionFileName + ".md5");
				if (!zipCreatedFile.exists() || !vVersionZip.exists() || !md5File.exists()) {
					aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
					aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, 
							LangManager.getMsgDef("MSG.1054", "L' MD5 della versione %0 non e' disponibile per il download.", vVersion));
				}
				else {
					streamFile(md5File, aResponse);
				}
				return;
			}
			// Fast path: the archive was already built, so it is streamed without taking the lock.
			if (zipCreatedFile.exists()) {
				if (vVersionZip.exists()) {
					streamFile(vVersionZip, aResponse);
				}
				else {
					log(LogManager.LEVEL.WARN, "the resource " + vPath + " doesn't exist");
					aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
					aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, 
							LangManager.getMsgDef("MSG.1053", "La versione %0 non e' disponibile per il download", vVersion));
				}
				return;
			} else {
				try {
					// An error marker makes every later request for this archive name fail with
					// 404 until the marker is removed from disk.
					if (zipErrorFile.exists()) {
						log(LogManager.LEVEL.ERR, "The previous resource " + zipLockFile + " is present. Zip process is closed incorrectly!");
						aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
						aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, 
								LangManager.getMsgDef("MSG.1053", "La versione %0 non e' disponibile per il download", vVersion));
						return;
					}
					synchronized (zipLock) {
						// Rechecked under the lock so a thread that waited during another build
						// does not zip again. The created marker appears only after zipFolder has
						// written both the zip and its digest. Other archives of the version are
						// pruned only after that.
						if (!zipCreatedFile.exists()) {
						zipFolder(vVersionFolder, vVersionZip, zipLockFile, forceZipFolder, updateInfoJreFile);
						zipLockFile.renameTo(zipCreatedFile);
						deleteOlderArchive(vPath, vVersion, vUpdateInfo);
						logInfo("completate operazioni creazione archivio - Path: "+vVersionFolder.getAbsolutePath());
						}
					}
				} catch (IOException e) {
					// The start marker becomes the error marker, and the stack trace with a
					// timestamp is appended to it, so later requests refuse this archive instead
					// of retrying.
					zipLockFile.renameTo(zipErrorFile);
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					log(LogManager.LEVEL.ERR, "Errore nella creazione dell'archivio", e);
					SimpleDateFormat sdf = new SimpleDateFormat();
					FileUtility.write("ERROR REPORTED :" + sdf.format(Calendar.getInstance().getTime()) + " : \n\t" + sw.toString(), zipErrorFile,true);
					log(LogManager.LEVEL.ERR, "the resource " + vPath + " doesn't exist");
					aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
					aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, LangManager.getMsgDef("MSG.1053", "La versione %0 non e' disponibile per il download", vVersion));
					return;
				} catch (Exception exc) {
					// Other exceptions leave no error marker behind, so a later request can try
					// the build again.
					log(LogManager.LEVEL.ERR, "Errore nella creazione dell'archivio", exc);
					aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
					aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, LangManager.getMsgDef("MSG.1053", "La versione %0 non e' disponibile per il download", vVersion));
					return;
				}
				// The archive is streamed only when the build left a created marker behind.
				if (zipCreatedFile.exists()) {
						if (vVersionZip.exists()) {
							streamFile(vVersionZip, aResponse);
						}
						else {
							log(LogManager.LEVEL.WARN, "the resource " + vPath + " doesn't exist");
							aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
							aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, 
									LangManager.getMsgDef("MSG.1053", "La versione %0 non e' disponibile per il download", vVersion));
						}
				}
			}
		}
		else {
			log(LogManager.LEVEL.WARN, "the resource " + vPath + " doesn't exist");
			aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
			aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, 
					LangManager.getMsgDef("MSG.1053", "La versione %0 non e' disponibile per il download", vVersion));
			return;
		}
	}

	/**
	 * Absolute, normalized paths are compared, so ".." segments are resolved before the prefix
	 * test. Path.startsWith matches whole name elements, so /upd/v1 is inside /upd but /updates is
	 * not. The base folder itself returns false.
	 */
	private boolean isInsideFolder(File aBase, File aFile) {
		Path vBase = aBase.toPath().toAbsolutePath().normalize();
		Path vFile = aFile.toPath().toAbsolutePath().normalize();
		return !vFile.equals(vBase) && vFile.startsWith(vBase);
	}

	/**
	 * Both values must be exactly 15 characters, the length of the yyyyMMdd_hhmmss pattern (8 + 1
	 * + 6). A missing or wrong-length client value returns true without parsing; a wrong-length
	 * configured value returns false. Parse errors are logged and give false.
	 */
	private boolean isOlder(String aClientUpdateVersion, String aUpdateJreVersion) {
		if (aClientUpdateVersion == null || aClientUpdateVersion.length() != 15) {
			return true;
		}
		if (aUpdateJreVersion == null || aUpdateJreVersion.length() != 15) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss");
		try {
			Date d1 = sdf.parse(aClientUpdateVersion);
			Date d2 = sdf.parse(aUpdateJreVersion);
			return d1.before(d2);
		} catch (Exception e) {
			LogManager.error(e);
		}
		return false;
	}

	/**
	 * Takes the files the prefix filter returns for the version and keeps those starting with
	 * version_build, which includes the current plain, forced and JRE archives with their markers
	 * and digests. It also keeps any version-prefixed name that contains JRE. With version V1 and
	 * build B8, V1_B7.zip is deleted while V1_B7JRE.zip and V1_B8_forced.zip stay. Directories are
	 * never deleted, and a failure on one file is logged before the loop continues.
	 */
	private void deleteOlderArchive(String archivePath, String version, String updateInfo) {
		File archiveFolder = FileUtility.getFile(archivePath);
		File[] vVersionFile = archiveFolder.listFiles(FileUtility.getFileFilterPrefix(version, true));
		for (int i = 0; i < vVersionFile.length; i++) {
			try {
				if (!StringUtility.startsWith(vVersionFile[i].getName(), version +"_"+ updateInfo) && !(StringUtility.startsWith(vVersionFile[i].getName(), version) && vVersionFile[i].getName().indexOf("JRE") > 0)) {
					if (vVersionFile[i].isFile()) {
						vVersionFile[i].delete();
					}
				}
			} catch (Exception exc) {
				logWarn("Impossibile cancellare il file" + vVersionFile[i].getName(), exc);
			}
		}
	}

	private void download(String download, HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException {
		// Any name containing ".." is rejected with 400 before the file is resolved under the
		// download folder of the user directory.
		if (download.indexOf("..") >= 0) {
			aResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid file name");
			return;
		}
		File f = new File(SystemUtils.getUserDir().getAbsolutePath(), "download" + File.separator + download);
		// When the file doesn't exist, the method returns without writing anything to the
		// response.
		if (f.exists()) {
			try {
				streamFile(f, aResponse);
			}
			catch (IOException e) {
				aResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			}
		}
	}

	private void getUpdateInfo(String aPath, String aVersion, HttpServletResponse aResponse, String forceVersion, File updateInfoJreFile) throws IOException {
		// Reads update.info from the forced version's folder when there is one. At the call site,
		// forceVersion already equals vVersion whenever it is set.
		File f = new File(aPath + File.separator + (forceVersion==null?aVersion:forceVersion) + File.separator + UPDATE_INFO_FILE_NAME);
		logInfo("getUpdateInfo. File " + f.getAbsolutePath());
		if (f.exists()) {
			if (forceVersion != null) {
				logInfo("Creazione file update.info per forzare release " + forceVersion);
				File directory = (File) this.getServletContext().getAttribute("javax.servlet.context.tmpdir");
				File file = File.createTempFile("update", ".info", directory);
				// Mantengo la prima riga e forzo il comando RELEASE
				String updateInfo = FileUtility.readFile(f.getAbsolutePath());
				// Splitting on the character class turns "B7\r\nUPDATE" into "B7", "" and
				// "UPDATE", so any file with at least one line break yields two or more rows. A
				// single-line file yields one row and is answered with 400.
				String[] updateInfoRows = updateInfo.split("[\r\n]");
				if (updateInfoRows != null && updateInfoRows.length < 2) {
					updateInfoRows = updateInfo.split("[\n]");
				}
				if (updateInfoRows != null && updateInfoRows.length >= 2) {
					// The temporary file keeps only the build line followed by RELEASE and is sent
					// under the name update.info, not under its temporary name.
					StringBuilder b = new StringBuilder(updateInfoRows[0]).append("\r\n").append(RELEASE);
					FileUtility.write(b.toString(), file);
					streamFile(file, aResponse, UPDATE_INFO_FILE_NAME);
				}
				else {
					String vMsg = LangManager.getMsgDef("MSG.1055", "La versione %0 non e' disponibile per il download: manca il file update.info", forceVersion);
					logWarn(vMsg);
					aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
					aResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, vMsg);
				}
				
			}
			else if (updateInfoJreFile != null) {
				// When there is no forced version, the rewritten JRE variant from
				// generateJreUpdateInfoFile takes precedence over the folder's own update.info.
				streamFile(updateInfoJreFile, aResponse);
			}
			else {
				streamFile(f, aResponse);
			}
		}
		else {
			logWarn("Non e' stato trovato il file " + f.getAbsolutePath() + " per la versione "+(forceVersion==null?aVersion:forceVersion));
			aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
			aResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, LangManager.getMsgDef("MSG.1053", "La versione %0 non e' disponibile per il download", (forceVersion==null?aVersion:forceVersion)));
		}
	}

	/**
	 * The start marker is written first so concurrent requests see a build in progress. Unless
	 * forced, an update.info whose second line is UPDATE selects the incremental file list.
	 * Because the split uses "\r\n" only, an LF-only file yields one command and the whole folder
	 * is zipped.
	 */
	private void zipFolder(File folder, File zipFile, File zipLockFile, boolean forceZipFolder, File updateInfoJRE) throws IOException {
		SimpleDateFormat sdf = new SimpleDateFormat();
		long t0 = System.currentTimeMillis();
		StringBuilder msg = new StringBuilder("Started zip time: ").append(sdf.format(Calendar.getInstance().getTime()));
		msg.append("\t").append(" timestamp: ").append(t0).append("\t");
		logInfo("inizio creazione archivio " + zipFile.getAbsolutePath());
		FileUtility.write(msg.toString(), zipLockFile);
		logDebug("creato file "+zipLockFile.getAbsolutePath());
		LinkedList<File> fileList = null;
		File updateInfoFile = FileUtility.getFile(folder.getAbsolutePath()+File.separator+UPDATE_INFO_FILE_NAME); 
		if (!forceZipFolder && updateInfoFile != null && updateInfoFile.exists()) {
			logDebug("inizio creazione lista file per UPDATE. Leggo "+updateInfoFile.getAbsolutePath());
			String vUpdateFileList = FileUtility.readFile(updateInfoFile.getAbsolutePath(), "UTF-8", false);
			if (vUpdateFileList != null && vUpdateFileList.length() > 0) {
				String[] vCommands = vUpdateFileList.split("\r\n");
				if (vCommands != null && vCommands.length >= 2 && "UPDATE".equalsIgnoreCase(vCommands[1])) {
					fileList = new LinkedList<File>();
					// Commands start at the third line; only "C <path>" entries are collected, and
					// listed files that don't exist are skipped without error.
					for (int i = 2; i < vCommands.length; i++) {
						if (StringUtility.startsWith(vCommands[i],"C ") && vCommands[i].length() > 2) {
							String vFilePath = vCommands[i].substring(2).trim();
							if (SystemUtils.IS_OS_LINUX) {
								vFilePath = vFilePath.replace('\\', '/');
							}
							File fileToZip = FileUtility.getFile(folder, vFilePath);
							if (fileToZip.exists()) {
								// The update.info entry is detected on the raw path text, before
								// the backslash conversion, and is swapped for the JRE variant
								// when one is supplied.
								if (updateInfoJRE != null && vCommands[i].substring(2).trim().endsWith(UPDATE_INFO_FILE_NAME)) {
									//update.info con JRE, lo aggiungo al posto di quello corrente nella lista
									fileList.add(updateInfoJRE);
								}
								else {
									fileList.add(fileToZip);
								}
							}
						}
					}
					if (updateInfoJRE != null) {
						//Aggiungo la JRE
						File fileToZip = FileUtility.getFile(folder, "jre");
						if (fileToZip.exists()) {
							fileList.add(fileToZip);
						}
					}
				}
			}
		}
		// An UPDATE list that ends up empty falls back to zipping the whole folder.
		if (fileList != null && fileList.size() > 0) {
			log("inizio creazione archivio da lista file");
			File [] vFileList = new File[fileList.size()];
			fileList.toArray(vFileList);
			FileUtility.zipFileList(vFileList, folder, zipFile);
			log("fine creazione archivio da lista file");
			
		}
		else {
			log("inizio creazione archivio da cartella: "+folder.getAbsolutePath());
			FileUtility.zipDirectory(folder, zipFile);
			log("fine creazione archivio da cartella: "+folder.getAbsolutePath());
		}
		msg = new StringBuilder("Completed zip time: ").append(sdf.format(Calendar.getInstance().getTime())).append("\n");
		msg.append("Completed in: ").append(System.currentTimeMillis() - t0).append(" ms\n");
		log(msg.toString());
		t0 = System.currentTimeMillis();
		// The digest is computed only after the zip is complete and is written beside it as
		// <zip>.md5, the file the md5 action serves.
		String md5 = FileUtility.md5DigestNative(zipFile.getAbsolutePath());
		log("md5DigestNative ms="+(System.currentTimeMillis() - t0));
		FileUtility.write(md5, new File(zipFile.getAbsolutePath() + ".md5"));
		// Completion details are appended to the lock file, which the caller then renames to the
		// created marker.
		FileUtility.write(msg.toString(), zipLockFile, true);
		log("completata scrittura file lock: "+zipLockFile.getAbsolutePath());
	}

	/**
	 * Keeps everything before the first "C update.info" entry, then appends "D jre", "C jre" and
	 * "C update.info". Anything after that entry is dropped. For example, "B7\r\nUPDATE\r\nC
	 * lib/a.jar\r\nC update.info" gains "D jre\r\nC jre\r\n" before its last line. Empty content
	 * returns the original file, as does any exception, including the one raised when the entry is
	 * missing and its index is -1.
	 */
	private File generateJreUpdateInfoFile(File updateInfoFile) {
		try {
			String vUpdateFileList = FileUtility.readFile(updateInfoFile.getAbsolutePath(), "UTF-8", false);
			if (vUpdateFileList == null || vUpdateFileList.length() <= 0) {
				return updateInfoFile;
			}
			logInfo("Creazione file " + UPDATE_INFO_FILE_NAME + " per distribuire JRE");
			File file = FileUtility.getLoocupTempFile("provider", "jre", UPDATE_INFO_FILE_NAME);
			//Cancello la jre e aggiungo quella configurata
			int pos = vUpdateFileList.indexOf("C " + UPDATE_INFO_FILE_NAME);
			vUpdateFileList = vUpdateFileList.substring(0, pos) + "D jre\r\n" + "C jre\r\n" + "C " + UPDATE_INFO_FILE_NAME;
			FileUtility.write(vUpdateFileList, file, "UTF-8", false);
			return file;
		}
		catch (Exception e) {
			LogManager.error(e);
		}
		return updateInfoFile;
	}
	
	private boolean isTest(String aPath, String aAction, String aTest) {
		return "test".equalsIgnoreCase(aTest);
	}

	private void streamFile(File aFile, HttpServletResponse aResponse) throws IOException {
		streamFile(aFile, aResponse, null);
	}

	/**
	 * Headers are set before the body is written, with Content-Length taken from the file's
	 * length, and the file is copied in 64 KiB chunks. The end of the download is logged only when
	 * the output stream was obtained; if opening the file fails first, a warning is logged
	 * instead.
	 */
	private void streamFile(File aFile, HttpServletResponse aResponse, String aFileName) throws IOException {
		long startTime = System.currentTimeMillis();
		logStartDownload(aFile);
		String path = aFile.getAbsolutePath();
		FileInputStream vIs = null;
		ServletOutputStream vOut = null;
		try {
			vIs = new FileInputStream(aFile);
			aResponse.setContentType("application/unknown");
			aResponse.setHeader("Content-disposition", "inline; filename=\"" + (aFileName != null ? aFileName : aFile.getName()) + "\"");
			aResponse.setHeader("Content-Length", ""+aFile.length());
			vOut = aResponse.getOutputStream();
			int vLn = 0;
			int count;
			int size = 65536;
			byte[] data = new byte[size];
			while ((count = vIs.read(data,0,size)) != -1) {
				vOut.write(data, 0, count);
				vLn += count;
			}
			aResponse.setContentLength(vLn);
			log(LogManager.LEVEL.INFO, "resource size: "+vLn);
			vOut.flush();
		}
		finally {
			if (vIs != null) {
				vIs.close();
			}
			if (vOut != null) {
				vOut.close();
				logEndDownload(aFile, startTime);
			}
			else {
				logWarn("Impossibile completare il download del file " + path + ". Output stream nullo!");
			}
		}
	}

	/**
	 * Ritorna la tabella OAV
	 */
	protected UIGridXmlObject getInnerOAVTable() {
		// Builds a name row and a URL row. The URL is the server protocol, the *IP variable,
		// ":port" when a port is known, and the service path.
		String vServletCode = getServletDefinition().getName();
		String vServletName = getServletDefinition().getServicePath();
		String vIp = UIVariableManager.getVarValue("*IP");
		String vPort = String.valueOf(InternalAppServerManager.getInstance().getHttpPort());
		UIGridXmlObject vRetGrid = UIXmlUtilities.createOAVTable();
		vRetGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0046","Nome"), "", vServletCode, vServletName, "", "J/01", "", ""));
		vRetGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1027","URL"), "J1URL", InternalAppServerManager.getInstance().getProtocol() +vIp + (StringUtility.isNotEmptyString(vPort)?":"+vPort:"") + vServletName, vServletCode, "", "J/02", "", ""));
		return vRetGrid;
	}
	
	/**
	 * Always returns true, so this servlet applies no timestamp check.
	 */
	protected boolean verifyTimeStamp(String timestampRequest, HttpServletResponse aResponse) throws IOException {
		return true;
	}
	
	/**
	 * Always returns true, so this servlet applies no checksum check.
	 */
	protected boolean verifyChecksum(String original, String stringToCheck, HttpServletResponse aResponse) throws IOException {
		return true;
	}

	String getParametersValue(HttpServletRequest aRequest) {
		return null;
	}

	String[] getParametersList() {
		return new String[]{"filename", "pcname", "version", "action", "codcon"};
	}

	/**
	 * Every plain log call from this servlet goes to the UPDATER logger, with the level's ordinal
	 * passed as the numeric level.
	 */
	protected void log_(LogManager.LEVEL level, String message, Throwable t) {
		LogManager.log(LogManager.LOGGER.UPDATER.getCode(), level.ordinal(), message, t, -1);
	}
	protected void logExt_(LogManager.LEVEL logLevel, String level, String attr, String message) {
		// The simple class name is cached on first use; the current request counter is passed as
		// text so each log line carries it.
		if (iClassName == null) {
			iClassName = this.getClass().getSimpleName();
		}
		LogLoocup.logExt(LogManager.LOGGER.UPDATER, logLevel, level, iClassName, Integer.toString(numrequest), attr, message, null);
	}
	protected void logExt_(LogManager.LEVEL logLevel, String level, String attr, String message, Throwable t) {
		if (iClassName == null) {
			iClassName = this.getClass().getSimpleName();
		}
		LogLoocup.logExt(LogManager.LOGGER.UPDATER, logLevel, level, iClassName, Integer.toString(numrequest), attr, message, t);
	}


	/**
	 * Runs zipFolder directly on fixed local paths, with a JRE update.info argument, outside any
	 * servlet container.
	 */
	public static void main(String[] args) {
		try {
			new UpdaterServlet().zipFolder(new File("c:\\temp\\V5R1M161106"), new File("c:\\temp\\zip.zip"), new File("c:\\temp\\lockzip.file"), false, new File("java.txt"));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	
	}
}
