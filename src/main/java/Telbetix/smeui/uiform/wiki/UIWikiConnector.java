/*
 * Publishes page text taken from an XML document to an FTP server, and keeps static helpers that
 * upload, version, roll back, delete and list remote pages. run reads the document's Program/FRM
 * setup and passes it through a setup dialog when that dialog is shown. It then rewrites image
 * sources in the page text and writes the text to a temporary .wiki file. Next it uploads that
 * page, uploads the files listed in the document's grid, or dispatches to rollback, delete or
 * multi-file upload, as the Oper attribute asks. Saved versions live under OLD/<page name without
 * extension> beside the page as numbered .txt files, with a page.properties file holding one
 * author row per version. The public operations that take system, user and password open their own
 * connection, the helpers that take an FTPClient work on the caller's connection, and the static
 * WORK_FOLDER is shared by all of them.
 */
package Telbetix.smeui.uiform.wiki;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FTPUtility;
import Telbetix.smec_s.utility.FileChecker;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.URLUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.LoocupMessageOption;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiform.UIDocGenerator;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uisetup.SetupUtility;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Random;

import org.apache.commons.net.ftp.FTPClient;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * An instance serves one run call: the constructor fixes the seed and work folder, run fills the
 * setup fields and the two image maps, and parseImagePath reads iDestName, which run sets before
 * the page text is parsed.
 */
public class UIWikiConnector  {

	/**
	 * Input document; run reads Contenuto, Colonne and the setup from it, and builds a grid from
	 * it for RPUT and for the Colonne branch.
	 */
	Document iXmlDocument = null;
	MainGuiFrame iMainFrame = null;
	/**
	 * Temporary .wiki file holding the processed page; run assigns it only after the text has been
	 * written and the file closed.
	 */
	File iOutFile = null;
	/**
	 * Starts as the document's Program/FRM element, then holds the root of the XML returned by
	 * askForReportSetupElement, whose attributes drive the connection and the operation.
	 */
	Element iSetupElement = null;
	
	// the static calls (RBK, DEL) run without an instance: their temporary files go to the temp folder
	static String WORK_FOLDER = System.getProperty("java.io.tmpdir");
	
	/**
	 * Set from the Program element's Show attribute: only "yes", in any case, shows the setup
	 * dialog; iEditSetup is set the same way from Edit and chooses write or read mode for the
	 * dialog.
	 */
	boolean iShowSetup = true;
	boolean iEditSetup = true;
	/**
	 * Set from the AutoTag attribute, default Yes; when true the hidden tag block is put in front
	 * of the page text.
	 */
	public boolean iAutoTag = true;
	
	/**
	 * Taken from the *LANGUAGE variable, and left empty when that variable is missing or equals
	 * IT; run replaces it with the resolved Lin attribute.
	 */
	protected	String iLanguage = (UIVariableManager.getVarValue("*LANGUAGE") != null && !"IT".equalsIgnoreCase(UIVariableManager.getVarValue("*LANGUAGE")))? UIVariableManager.getVarValue("*LANGUAGE") : "";

	public static final String HIDDEN_TAGS = "<input type=\"hidden\" name=\"keywords\" value=\"{smeuppedia:oggettoapplicativo}\" />";
	
	/**
	 * Computed once when the class loads: the WIKI.TAG variable plus CRLF, or WikiUp plus CRLF
	 * when the variable is empty, so later changes to WIKI.TAG do not reach it.
	 */
	public static final String TELBETIX_HIDDEN_STRING = (StringUtility.isEmptyString(UIVariableManager.getVarValue("WIKI.TAG"))? "WikiUp\r\n" : UIVariableManager.getVarValue("WIKI.TAG").concat("\r\n"));
	
	/**
	 * Wraps the tag text in a %%(display:none) block with a {{{ }}} body; run prepends it when
	 * iAutoTag is true.
	 */
	public static final String TELBETIX_HIDDEN_TAGS = "%%(display:none)\r\n{{{\r\n" + TELBETIX_HIDDEN_STRING + "}}}\r\n/%\r\n";
	private static final boolean DELETE_ORIGIN_OPTION = false;

	/**
	 * run passes this to uploadToWiki, so pages that run publishes never take the OLD/ versioning
	 * branch.
	 */
	private static final boolean VERSIONING = false;
	
	/**
	 * Remote subfolder of the destination path that holds each page's images, and the prefix of
	 * the rewritten image sources.
	 */
	private static final String IMAGE_PATH = "immagini";
	
	/**
	 * Random per instance; it names the work folder set by the constructor and this run's .xml and
	 * .wiki files.
	 */
	private long iSeed = new Random().nextLong();
	
    /**
     * Both maps use the same key: the 1-based position of an image among the [{Image src=' markers
     * of the page. This one maps that position to the tag taken from an [IMG:...] source.
     */
    Hashtable<String, String> iImageTagToManage = new Hashtable<String,String>();
    /**
     * Maps the same position to the resolved local path of the image; it is filled only for tagged
     * images, and uploadToWiki stores each one as <tag>.png.
     */
    Hashtable<String, String> iImageFilesToUpload = new Hashtable<String,String>();
    /**
     * Resolved DestName from the setup; parseImagePath builds the image folder name from it.
     */
    private String iDestName;
 
	
	/**
	 * Replaces the static WORK_FOLDER with a session temp folder FRM/WIKI/<seed>. Every later
	 * static call in the process writes its temporary files there until another instance is
	 * created.
	 */
	public UIWikiConnector(MainGuiFrame aFrame, Document aXmlDocument) {
		super();
		iXmlDocument = aXmlDocument;
		iMainFrame = aFrame;
		WORK_FOLDER = FileUtility.getLoocupTempFolderPath(MainGuiFrame.getServerSessionID(), "FRM" + File.separator + "WIKI" + File.separator + iSeed);
		
	}
	

	/**
	 * iXmlDocument must be non-null: the null check only guards the .xml copy, and the next steps
	 * read the document directly. Returns false early when the setup ends without System, User and
	 * Password; otherwise it returns the result of the operation chosen below.
	 */
	public boolean run(){
		if(iXmlDocument != null){
			// Keeps a copy of the input document as <seed>.xml in the work folder.
			UIXmlUtilities.buildXmlFileFromDocument(iXmlDocument, FileUtility.getFile(WORK_FOLDER, "" + iSeed + ".xml"));
		}
		boolean vRet = false;
		
		// Contenuto is searched for anywhere in the document, Colonne only as a direct child of
		// the root.
		Element vContentEl = (Element)iXmlDocument.selectSingleNode("//Contenuto");
		Element vColumnsEl = iXmlDocument.getRootElement().element("Colonne");
    	Element vTempMainSetupEl = UIXmlUtilities.getSetupElementFromLoocupXml(iXmlDocument);
    	// Without a Program element, the setup fields keep their defaults and the dialog is
    	// offered with an empty SecList.
    	if(vTempMainSetupEl != null && vTempMainSetupEl.element("Program") != null){
    		
    		Element vProgramSetupElement = vTempMainSetupEl != null? vTempMainSetupEl.element("Program") : null;
    		iSetupElement = vProgramSetupElement != null? vProgramSetupElement.element("FRM") : null;
    		// Any value other than yes, in any case, turns the flag off; a missing attribute
    		// counts as yes.
    		iShowSetup = vProgramSetupElement.attributeValue("Show", "yes").equalsIgnoreCase("yes");
    		iEditSetup = vProgramSetupElement.attributeValue("Edit","yes").equalsIgnoreCase("yes");
    		}
		Document vSuggDoc = UIXmlUtilities.buildDocumentFromXmlString("<UiTelbetix/>");
		// The Program/FRM setup of the document, when present, is suggested to the setup dialog.
		Element vSuggSecListEl = vSuggDoc.getRootElement().addElement("SecList");
		if (iSetupElement != null) {
			vSuggSecListEl.add(iSetupElement.createCopy());
		}
		// The returned XML replaces iSetupElement: its root, named Setup or FRM depending on the
		// path taken in the dialog method, carries the attributes read below.
		String vSetupString = askForReportSetupElement(iMainFrame, vSuggDoc, iEditSetup, iShowSetup);
		iSetupElement = UIXmlUtilities.buildDocumentFromXmlString(vSetupString).getRootElement();
		
		// A setup carrying none of System, User or Password is treated as a cancel.
		if (iSetupElement == null || (iSetupElement.attributeValue("System") == null && iSetupElement.attributeValue("User") == null && iSetupElement.attributeValue("Password") == null)) {
			 return false;
		 }
		
		String vSystem = null;
		String vUser = null;
		String vPassword = null;
		String vOriginName = null;
		String vDestPath = null;
		iDestName = null;
		String vWikiUser = null;
		String vWikiOper = null;
		if (iSetupElement != null) {
			// Each attribute passes through variable resolution with the second argument true;
			// DestPath defaults to "/", AutoTag to Yes, and Lin replaces the language chosen at
			// construction.
			vSystem = UIVariableManager.resolveVariables(iSetupElement.attributeValue("System"), true);
			vUser = UIVariableManager.resolveVariables(iSetupElement.attributeValue("User"), true);
			vPassword = UIVariableManager.resolveVariables(iSetupElement.attributeValue("Password"), true);
			vOriginName = UIVariableManager.resolveVariables(iSetupElement.attributeValue("SourceName"), true);
			vDestPath = UIVariableManager.resolveVariables(iSetupElement.attributeValue("DestPath", "/"), true);
			// Stored in the field because parseImagePath, reached later through parseTextForWiki,
			// names the image folder from it.
			iDestName = UIVariableManager.resolveVariables(iSetupElement.attributeValue("DestName"), true);
			vWikiUser = UIVariableManager.resolveVariables(iSetupElement.attributeValue("WikiUser"), true);
			vWikiOper = UIVariableManager.resolveVariables(iSetupElement.attributeValue("Oper"), true);
			iLanguage = UIVariableManager.resolveVariables(iSetupElement.attributeValue("Lin"), true);
			iAutoTag = UIXmlUtilities.isPositiveAttribute(iSetupElement.attributeValue("AutoTag","Yes"));
		}
		
		// A document with Colonne and no Contenuto uploads the files listed in its grid (the Colonne
		// branch below), unless Oper asks for RBK, DEL or RPUT, which take the page branch.
       	 String vCDataContent = vContentEl == null && vColumnsEl != null && !"RBK".equalsIgnoreCase(vWikiOper)
       			 && !"DEL".equalsIgnoreCase(vWikiOper) && !"RPUT".equalsIgnoreCase(vWikiOper) ? null : "";
			if (vContentEl != null) {
				vCDataContent = UIXmlUtilities.getContenutoFromContenutoElement(vContentEl);
			}
			
			PrintWriter vOut = null;
		
		// vCDataContent is null only for the document with Colonne and no Contenuto above (the
		// content helper never returns null), which takes the Colonne branch.
		if(vCDataContent != null){
			
			// Resolves variables and rewrites image sources; this fills iImageTagToManage and
			// iImageFilesToUpload, which the default upload passes on.
			vCDataContent = parseTextForWiki(vCDataContent);
			   
			if(iAutoTag){
				LogManager.logSYSOUT("Impostato autotag della pagina (attributo di setup AutoTag([Yes]/No)).");
				// The tag block is added after image parsing, so it is not parsed itself.
				vCDataContent = TELBETIX_HIDDEN_TAGS.concat(vCDataContent);
			}
			
			try {
				// The page goes to <seed>.wiki in the work folder; both the folder and the file
				// are marked for deletion when the JVM exits.
				File vDir = FileUtility.getFile(WORK_FOLDER);
				if(!FileUtility.fileExists(vDir)){
					vDir.mkdirs();
				}
				vDir.deleteOnExit();
				File vOutFile = FileUtility.getFile(vDir, iSeed + ".wiki");
				vOutFile.deleteOnExit();
				vOut = new PrintWriter(new FileOutputStream(vOutFile));
				vOut.write(vCDataContent);
				vOut.flush();
				vOut.close();
				
				iOutFile = vOutFile;
			} catch (FileNotFoundException ex) {
				// If the file cannot be opened, the error is only logged and iOutFile is left
				// unset for the branches below.
				LogManager.error(ex);
			}
			
			// RBK and DEL work on DestName in DestPath and ignore the page just written; RBK calls
			// rollbackSingleFromWiki directly, without the existence check that rollbackFromWiki
			// makes.
			if(vWikiOper != null && "RBK".equalsIgnoreCase(vWikiOper)){
				vRet = rollbackSingleFromWiki(vSystem, vUser, vPassword, vDestPath, iDestName);
			}else if(vWikiOper != null && "DEL".equalsIgnoreCase(vWikiOper)){
				vRet = deleteFromWiki(vSystem, vUser, vPassword, vDestPath, iDestName);
			}else if(vWikiOper != null && "RPUT".equalsIgnoreCase(vWikiOper) ){
				// RPUT uploads the files listed in the document's grid: SRCF gives the local
				// paths, DSTF the remote names (defaulting to SRCF), and DSTD the remote folders
				// (defaulting to / for each file).
				UIGridXmlObject vGrid = new UIGridXmlObject(iXmlDocument);
				String[] vFilesPathToUpload = vGrid.getColumnValues("SRCF");
				String[] vFilesDest = vGrid.getColumnValues("DSTF");
				if(vFilesDest == null || vFilesDest.length < 1){
					vFilesDest = vFilesPathToUpload;
				}
				String[] vDirDest = vGrid.getColumnValues("DSTD");
				if(vDirDest == null || vDirDest.length < 1){
					// Example: two SRCF values and no DSTD column give {"/", "/"}.
					ArrayList<String> vList = new ArrayList<String>();
					for(int i = 0; i < vFilesPathToUpload.length; i++){
						vList.add("/");
					}
					vDirDest = vList.toArray(new String[vList.size()]);
				}
				
				File[] vFilesToUpload = new File[vFilesPathToUpload.length];
				for(int i = 0; i < vFilesPathToUpload.length; i++){
					vFilesToUpload[i] = FileUtility.getFile(vFilesPathToUpload[i]);
				}
				// The page written above is not uploaded in this branch.
				boolean[] vExits = multiUpload(vSystem, vUser, vPassword, vFilesToUpload, vDirDest, vFilesDest);
				
				// vRet is the AND of all results, so one failed file makes it false; an empty
				// result array leaves it true.
				vRet = true;
				for(int i = 0; i < vExits.length; i++){
					vRet = vRet && vExits[i];
				}
				
			}  else if(!FileUtility.isEmptyFile(iOutFile)){
				if(vSystem != null){
					vRet = uploadToWiki(vSystem, vUser, vPassword, iOutFile, vDestPath, iDestName, vWikiUser, VERSIONING, iImageFilesToUpload, iImageTagToManage);
				}else{
					vRet = false;
				}
			}else{
				if(iOutFile != null){
					LogManager.logSYSOUT("File Wiki " + iOutFile.getAbsolutePath() + " da pubblicare vuoto, evito di procedere");
				}
				vRet = false;
			}
		} else if(vColumnsEl != null){
			// The Path column only sets how many rows are processed; the local file opened and the
			// remote name both come from the Name column, and every file goes to DestPath.
			UIGridXmlObject vGridObj = new UIGridXmlObject(iXmlDocument);
			
			if(vGridObj != null){
				String[] vNames = vGridObj.getColumnValues("Name");
				String[] vPath = vGridObj.getColumnValues("Path");
				
				File[] vFileArr = new File[vPath.length];
				String[] vDest = new String[vFileArr.length];
				for(int i = 0; i < vFileArr.length; i++){
					String vName = null;
					if(vNames.length > i){
						vName = vNames[i];
					}
					// A row beyond the Name values keeps a null file and a null destination.
					if(vName != null){
						vFileArr[i] = FileUtility.getFile(vName);
						vDest[i] = vDestPath;
					}
				}
				boolean[] vSingleUploadRet = uploadFiles(vSystem, vUser, vPassword, vFileArr, vDest, vNames);
				
				// Success requires every single upload to succeed.
				boolean vTest = true;
				for (int i = 0; i < vSingleUploadRet.length; i++) {
					vTest = vTest && vSingleUploadRet[i];
				}
				vRet = vTest;
			}
			
		}
		
		return vRet;
		
	}
	
	
	/**
	 * Uploads aFileToUpload[i] as aDestName[i] into aDestPath[i] over one ASCII connection; the
	 * three arrays are read by the same index, so the path and name arrays must be at least as
	 * long as the file array. Returns null for a null file array, and all false when the login
	 * failed.
	 */
	public static boolean[] multiUpload(String aSystem, String aUser, String aPassword, File[] aFileToUpload, String[] aDestPath, String[] aDestName) {
				String vSystem = UIVariableManager.resolveVariables(aSystem);
				String vUser = UIVariableManager.resolveVariables(aUser);
				String vPassword = UIVariableManager.resolveVariables(aPassword);
				
				FTPClient vConnection = null;
				try {
					vConnection = FTPUtility.getLoggedClient(vSystem, vUser, vPassword, FTPUtility.ASCII, "");
				} catch (SocketException ex1) {
					LogManager.error(ex1);
				} catch (IOException ex1) {
					LogManager.error(ex1);
				}
				
				
				boolean[] vRet = null;
				if(aFileToUpload != null){
					vRet = new boolean[aFileToUpload.length];
				}
				
				try {
					if (vConnection != null && vConnection.isConnected()) {
						
						for(int i = 0; i < aFileToUpload.length; i++){
							vRet[i] = false;
							// The folders are entered one after another on the same session, so a
							// relative aDestPath[i] is resolved from the folder left by the
							// previous entry; an entry stays false unless the reply is 250.
							if (vConnection.cwd(aDestPath[i]) == 250) {
								vRet[i] = vConnection.storeFile(aDestName[i], new FileInputStream(aFileToUpload[i]));
							}
						}	
	
						vConnection.disconnect();
					}
				} catch (UnknownHostException ex) {
					LogManager.error(ex);
				} catch (IllegalStateException ex) {
					LogManager.error(ex);
				} catch (IOException ex) {
					LogManager.error(ex);
				}
				
				return vRet;
	}

	/**
	 * Same as the full overload, with no images to upload.
	 */
	public static boolean uploadToWiki(String aSystem, String aUser, String aPassword, File aFileToUpload, String aDestPath, String aDestName, String aWikiUser, boolean aFileVersioning) {
		return uploadToWiki(aSystem, aUser, aPassword, aFileToUpload, aDestPath, aDestName, aWikiUser, aFileVersioning, null, null) ;	
	}
	
	/**
	 * Uploads a page in ASCII mode into aDestPath under aDestName, then marks the folder with an
	 * empty .wikiok file and uploads the images in binary mode. Returns true once the page itself
	 * is stored; failures of versioning, of the marker or of the images are only logged. A null,
	 * missing or empty file returns false without connecting.
	 */
	public static boolean uploadToWiki(String aSystem, String aUser, String aPassword, File aFileToUpload, String aDestPath, String aDestName, String aWikiUser, boolean aFileVersioning, Hashtable<String, String> aImageFileListToUpload, Hashtable<String, String> aImageTagListToManage ) {
		
		boolean vRet = false;
		File vFileToUpload = aFileToUpload;
		String vSystem = UIVariableManager.resolveVariables(aSystem);
		String vUser = UIVariableManager.resolveVariables(aUser);
		String vPassword = UIVariableManager.resolveVariables(aPassword);
		// Example: "wiki/pages" becomes "/wiki/pages"; a path already starting with / and a null
		// path stay as they are.
		String vDestPath = aDestPath != null && !aDestPath.startsWith("/")? "/" + aDestPath: aDestPath; 
		String vDestName = aDestName;
		String vWikiUser = aWikiUser;
		
		if(vFileToUpload != null && vFileToUpload.exists() && vFileToUpload.length() > 0){
			FTPClient vConnection = null;
			try {
				vConnection = FTPUtility.getLoggedClient(vSystem, vUser, vPassword, FTPUtility.ASCII, "");
			} catch (SocketException ex1) {
				LogManager.error(ex1);
			} catch (IOException ex1) {
				LogManager.error(ex1);
			}
			
			try {
				if (vConnection != null && vConnection.isConnected()) {
					LogManager.logSYSOUT("Connesso via ftp al sistema " + vConnection.getSystemName());
					
					// When the page already exists, its current copy is saved as
					// OLD/<page>/<n>.txt, with n the number of .txt files already there, and
					// page.properties gets an author row. Otherwise the OLD/<page> folder is
					// created with a first author row.
					if(aFileVersioning){
						if (vConnection.cwd(vDestPath) == 250) {
							LogManager.logSYSOUT("Passato al percorso " + vDestPath);
						}else{
							LogManager.logSYSOUT("Passaggio al percorso " + vDestPath + " FALLITO");
						}
						// listNames runs in vDestPath only when the cwd above succeeded; otherwise
						// it lists the current folder.
						String[] vFiles = vConnection.listNames(vDestName);						

						// Both hold the page name without extension; "Page.txt" gives "Page".
						String vFileName = getWikiNameFromFileName(vDestName);
						String vVersionFolder = getWikiNameFromFileName(vDestName);
						if(vFiles.length > 0){
							
							if(vConnection.cwd("OLD") != 250){
								LogManager.logSYSOUT("Impossibile accedere a cartella remota: OLD, la creo");
								String vCommand = "mkd " + "OLD";
								issueCommand(vConnection, vCommand);	
								if(vConnection.cwd("OLD") == 250){
									LogManager.logSYSOUT("Passato a cartella OLD");
								}
							}else{
								LogManager.logSYSOUT("Passato a cartella OLD");
							}
							
							boolean vIsInVersionFolder = false;
							if(vConnection.cwd(vVersionFolder) != 250){
								LogManager.logSYSOUT("Impossibile accedere a cartella remota: " + vConnection.pwd() + "/" + vVersionFolder);
								String vCommand = "mkd " + vVersionFolder;
								issueCommand(vConnection, vCommand);
								if(vConnection.cwd(vVersionFolder) == 250){
									vIsInVersionFolder = true;
								}
							}else{
								vIsInVersionFolder = true;
								LogManager.logSYSOUT("Passato in cartella " + vVersionFolder);
							}
							
							if(vIsInVersionFolder){
								// Example: with 0.txt and 1.txt present, the current page is
								// copied to 2.txt; the numbering relies on versions running from 0
								// without gaps.
								String[] vVersionFiles = vConnection.listNames("*.txt");
								int vVersionsInt = 0;
								if(vVersionFiles.length > 0){
									vVersionsInt = vVersionFiles.length;
								}
								// copyFileViaFTP first enters vDestPath, so "OLD/<page>" is
								// resolved relative to it.
								if(copyFileViaFTP(vConnection, vDestPath, vDestName, "OLD/" + vVersionFolder, vVersionsInt + ".txt", false)){
									// An absolute path is passed, so updateVersionFile finds the
									// folder wherever the copy left the connection.
									updateVersionFile(vConnection, vDestPath + "/OLD/" + vVersionFolder, vWikiUser , true);
									
								}
							}
						
						}else{
							// The page is not on the server yet. If <page> can be entered from the
							// current folder, only a message is logged; otherwise the connection
							// moves into OLD, creating it if needed, and makes the <page> folder.
							if(vConnection.cwd(vVersionFolder) != 250){
								if(vConnection.cwd("OLD") != 250){
									String vCommand = "mkd " + "OLD";
									issueCommand(vConnection, vCommand);	
									vConnection.cwd("OLD");
								}
								String vCommand = "mkd " + vFileName;
								issueCommand(vConnection, vCommand);
								// updateVersionFile enters the new folder relative to OLD; with no
								// page.properties there, it writes the single row 0.author=<user>.
								updateVersionFile(vConnection, vFileName, vWikiUser, true);
							}else{
								LogManager.logSYSOUT("Non riesco ad accedere alla cartella: " + vVersionFolder);
							}
						}
					}
					
					
					
					// Returning to vDestPath is needed because the versioning steps may have left
					// the connection inside OLD.
					if (vConnection.cwd(vDestPath) == 250) {
						
						// storeFile uses the ASCII transfer type chosen at login.
						if(vConnection.storeFile(vDestName, new FileInputStream(vFileToUpload))){
							File vOk = FileUtility.getLoocupTempFile(
									SessionManager.getInstance().getTransaction().getServerSessionID(),
									"WIK", ".wikiok");
							// The marker is an empty local temp file stored as .wikiok next to the
							// page; a failure to store it is only logged.
							vOk.createNewFile();
							if(!vConnection.storeFile(".wikiok", new FileInputStream(vOk))){
								LogManager.logSYSOUT("Impossibile creare file .wikiok in cartella " + vConnection.pwd());
							}
							vOk.deleteOnExit();
							
							if(aImageFileListToUpload != null && aImageFileListToUpload.size() > 0){
								// images are uploaded on a new connection in binary mode
								vConnection.disconnect();
								try {
									vConnection = FTPUtility.getLoggedClient(vSystem, vUser, vPassword, FTPUtility.BINARY, "");
								} catch (SocketException ex1) {
									LogManager.error(ex1);
								} catch (IOException ex1) {
									LogManager.error(ex1);
								}
								
								// Images go to <dest>/immagini/<page>; immagini itself must
								// already exist, and the page folder is made when missing.
								if (vConnection.cwd(vDestPath) == 250 && vConnection.cwd(IMAGE_PATH) == 250) {
									    
										String vFolderName = getWikiNameFromFileName(vDestName);
										
										// The folder is entered first and only made when that
										// fails; example: page Page.txt gives folder Page.
										if((vConnection.cwd(vFolderName) == 250) || ((vConnection.makeDirectory(vFolderName )) && (vConnection.cwd(vFolderName) == 250))){
																					
											Enumeration<String> vKeys = aImageFileListToUpload.keys();
										
											while(vKeys.hasMoreElements()){
												String vSingleKey = vKeys.nextElement();
												String vPath = aImageFileListToUpload.get(vSingleKey);
												// Both maps are keyed by the same image position; an
												// image with no tag for its key, or whose local file
												// is missing, is skipped.
												String vTag = aImageTagListToManage.get(vSingleKey);
												if(FileUtility.fileExists(vPath) && vTag != null){
													// The name matches the source that parseImagePath
													// wrote into the page, immagini/<page>/<tag>.png.
													String vDestFileName = vTag + ".png";
													File vFile = FileUtility.getFile(vPath);
													if(vConnection.storeFile(vDestFileName, new FileInputStream(vFile))){
														LogManager.logSYSOUT("Effettuato upload del file immagine " + vFile.getAbsolutePath() + " nella cartella " + vFolderName);
													}
												}
											}
											
										}
																		
								} else{
									LogManager.logSYSOUT("Impossibile accedere alla cartella delle immagini " + vDestPath + "/" + IMAGE_PATH);
								}
								
							}
							
							vRet = true;
						}else{
							LogManager.logSYSOUT("Fallito upload del file " + vFileToUpload.getAbsolutePath() + " nella cartella " + 
									vDestPath + " con nome " + vDestName + ": " + vConnection.getReplyString());
							LogManager.logSYSOUT(vConnection.printWorkingDirectory());
						}
					}else{
						LogManager.logSYSOUT("Impossibile accedere alla cartella di destinazione: " + vDestPath + " - " + vConnection.getReplyString());
					}

					vConnection.disconnect();
				}
			} catch (UnknownHostException ex) {
				LogManager.error(ex);
			} catch (IllegalStateException ex) {
				LogManager.error(ex);
			} catch (IOException ex) {
				LogManager.error(ex);
			}
		}else{
			if(vFileToUpload == null){
				LogManager.logSYSOUT("File da caricare su Wiki nullo");
			} else {
				LogManager.logSYSOUT("File da caricare su Wiki " + vFileToUpload.getAbsolutePath() + " non esiste o vuoto");
			}
		}
		
		return vRet;
	}
	
	
	/**
	 * Rewrites page.properties in aVersionDir, which is entered relative to the current folder
	 * unless absolute. Rows without a dot are dropped, and the next version number is one more
	 * than the highest numeric prefix. With aIncrease, the row <next>.author=<aUser> is appended;
	 * without it, the file's last row is dropped. Example: rows 0.author=a and 1.author=b give 0,
	 * 1 and 2.author=u with aIncrease, and only 0.author=a without it. Returns false when the
	 * folder cannot be entered or the existing file cannot be downloaded.
	 */
	public static boolean updateVersionFile(FTPClient aConnection, String aVersionDir, String aUser, boolean aIncrease) throws FileNotFoundException, IOException {
		boolean vRet = false;
		
		if(aConnection.cwd(aVersionDir) == 250){
			// The local names carry the current milliseconds, so each call gets its own pair of
			// work files.
			long vNow = System.currentTimeMillis();
			File vProperties = FileUtility.getFile(WORK_FOLDER, "page.properties." + vNow + "_src");
			File vNewProperties = FileUtility.getFile(WORK_FOLDER, "page.properties." + vNow);
			
			if(FileUtility.fileExists(vProperties)){
				vProperties.delete();
				vProperties = FileUtility.getFile(WORK_FOLDER, "page.properties");
			}
			if(FileUtility.fileExists(vNewProperties)){
				vNewProperties.delete();
				vNewProperties = FileUtility.getFile(WORK_FOLDER, "page.properties." + vNow );
			}
			
			// A missing remote file is treated as empty, so the first version written is 0.
			if(aConnection.listNames("page.properties").length > 0){
				FileOutputStream vFos = new FileOutputStream(vProperties);
				if(!aConnection.retrieveFile("page.properties", vFos)){
					return false;
				}
			}else{
				vProperties.createNewFile();
			}
			BufferedReader vReader = new BufferedReader(new FileReader(vProperties));
			PrintWriter vWriter = new PrintWriter(new FileWriter(vNewProperties));
			String vRow = null;
			String vNext = null;
			int vCounter = 0;
			// the last row is dropped unless a new version is being added
			for(vRow = vReader.readLine(); vRow != null; vRow = vNext ){
				vNext = vReader.readLine();
				if(vNext != null || aIncrease){
					// A prefix that is not a number keeps its row but counts as -1, which leaves
					// the counter at least 0.
					int vDotIndex = vRow.indexOf("."); 
					if(vDotIndex > -1){
						String vIndex = vRow.substring(0, vDotIndex);
						String vValue = vRow.substring(vDotIndex + 1);
						
						
						int vIndexInt = -1;
						try{
							vIndexInt = Integer.parseInt(vIndex);
						}catch(Exception ex){
							
						}
						
						vCounter = Math.max(vCounter, vIndexInt + 1);
						vWriter.println(vRow.trim());
					}
				}
			}
			vReader.close();
			if(aIncrease){
				vWriter.println(vCounter + ".author=" + aUser);			
			}
			
			vWriter.flush();
			vWriter.close();
			// Stored under the same name, replacing the remote file.
			vRet = aConnection.storeFile("page.properties", new FileInputStream(vNewProperties));
			
			vProperties.deleteOnExit();
			vNewProperties.deleteOnExit();
			vProperties.getParentFile().deleteOnExit();
			
			vRet = true;
		}
		
		return vRet;
	}

	
	/**
	 * Copies on the server by sending a raw shell-style command over the FTP control connection
	 * from aFromDir. When aDeleteOrigin is true, the command sent is a recursive remove of the
	 * source name instead of the copy. Returns true once aFromDir is entered, whatever the server
	 * replies.
	 */
	public static boolean copyFileViaRMC(FTPClient aConnection, String aFromDir, String aFromFileName, String aToDir, String aToFileName, boolean aDeleteOrigin) throws UnknownHostException, IllegalStateException, IOException{
		boolean vRet = false;
		
		if (aConnection != null && aConnection.isConnected() &&
				(aConnection.cwd(aFromDir) == 250)) {
			
			String vCommandResult = "";
			
			String vCommand = "cp --parents " + aFromFileName + " " + aToDir + " " + aToFileName;
			if(aDeleteOrigin){
				vCommand = "rm -rf " + aFromFileName;
			}
			vCommandResult = issueCommand(aConnection, vCommand);
			
			vRet = true;
		}
		
		return vRet;
	}
	
	/**
	 * Copies a remote file by downloading it to WORK_FOLDER under its own name and uploading it as
	 * aToFileName into aToDir, which is resolved relative to aFromDir unless absolute. Returns
	 * false if aFromDir cannot be entered, the download fails, aToDir cannot be entered or the
	 * upload fails.
	 */
	public static boolean copyFileViaFTP(FTPClient aConnection, String aFromDir, String aFromFileName, String aToDir, String aToFileName, boolean aDeleteOrigin) throws UnknownHostException, IllegalStateException, IOException{
		boolean vRet = false;
		
		if (aConnection != null && aConnection.isConnected()) {
			
				if(aConnection.cwd(aFromDir) == 250){
					File vLocalTempFile = FileUtility.getFile(WORK_FOLDER, aFromFileName); 
					if(aConnection.retrieveFile(aFromFileName, new FileOutputStream(vLocalTempFile))){
						// With aDeleteOrigin, the server copy is deleted right after the download,
						// before the upload is attempted.
						if(aDeleteOrigin){
							String vDeleteCommand = "dele " + aFromFileName;
							String vExit = "";
							try {
								vExit = issueCommand(aConnection, vDeleteCommand);
							} catch (IOException ex) {
								LogManager.error(ex);
							}
						}
					
						try {
							if(aConnection.cwd(aToDir) == 250){
								try {
									vRet = aConnection.storeFile(aToFileName, new FileInputStream(vLocalTempFile));
								} catch (IOException ex) {
									LogManager.error(ex);
								}
							}
						} catch (IOException ex) {
							LogManager.error(ex);
						}
						// The local copy is removed after any successful download, whether or not
						// the upload succeeded.
						vLocalTempFile.delete();
					}
				}
	
		}
		
		return vRet;
	}
	
	
	/**
	 * Copies from the current remote folder, with the target name given.
	 */
	public static boolean copyFileViaFTP(FTPClient aConnection, String aFromFileName, String aToDir, String aToFileName, boolean aDeleteOrigin) throws UnknownHostException, IllegalStateException, IOException {
		return copyFileViaFTP(aConnection, ".", aFromFileName, aToDir, aToFileName, aDeleteOrigin);
	}

	/**
	 * Copies from the current remote folder, keeping the same name in aToDir.
	 */
	public static boolean copyFileViaFTP(FTPClient aConnection, String aFromFileName, String aToDir, boolean aDeleteOrigin) throws UnknownHostException, IllegalStateException, IOException {
		return copyFileViaFTP(aConnection, ".", aFromFileName, aToDir, aFromFileName, aDeleteOrigin);
	}
	
	public boolean isOpenProduced() {
		return false;
	}
        
    public static void main(String[] args) {
    	
    }
    
    /**
     * Uploads several files over one ASCII connection that is closed at the end. Entry i goes to
     * aDestPath[i] under aDestName[i], or to a null path or name when those arrays are shorter.
     * Returns {false} for a null or empty file array, otherwise one result per file.
     */
    public static boolean[] uploadFiles(String aSystem, String aUser, String aPassword, File[] aFileToUpload, 
    						String[] aDestPath, String[] aDestName){
    	boolean[] vRet = new boolean[] {false};
    	
		File[] vFileToUpload = aFileToUpload;
		String vSystem = UIVariableManager.resolveVariables(aSystem);
		String vUser = UIVariableManager.resolveVariables(aUser);
		String vPassword = UIVariableManager.resolveVariables(aPassword);
		String[] vDestPath = aDestPath;
		String[] vDestName = aDestName;
		
		FTPClient vConnection = null;
		try {
			vConnection = FTPUtility.getLoggedClient(vSystem, vUser, vPassword, FTPUtility.ASCII, "");
		} catch (SocketException ex1) {
			LogManager.error(ex1);
		} catch (IOException ex1) {
			LogManager.error(ex1);
		}

		if(vFileToUpload != null && vFileToUpload.length > 0){
			vRet = new boolean[vFileToUpload.length];
			for(int i = 0; i < vFileToUpload.length; i++){
				File vSingleFile = vFileToUpload[i];
				String vSingleDestPath = null;
				String vSingleDestName = null;
				if(vDestPath.length > i){
					vSingleDestPath = vDestPath[i];
				}
				if(vDestName.length > i){
					vSingleDestName = vDestName[i];
				}
				// uploadFile returns false for a null connection, so a failed login gives false
				// for each file without an exception.
				vRet[i] = uploadFile(vConnection, vSingleFile, vSingleDestPath, vSingleDestName);
			}
		}
		disconnect(vConnection);
    	return vRet;
    }
    
	
	/**
	 * Single-file upload on its own ASCII connection, closed afterwards whatever the result.
	 */
	public static boolean uploadFile(String aSystem, String aUser, String aPassword, File aFileToUpload, String aDestPath, String aDestName) {

		String vSystem = UIVariableManager.resolveVariables(aSystem);
		String vUser = UIVariableManager.resolveVariables(aUser);
		String vPassword = UIVariableManager.resolveVariables(aPassword);
		
		FTPClient vConnection = null;
		try {
			vConnection = FTPUtility.getLoggedClient(vSystem, vUser, vPassword, FTPUtility.ASCII, "");
		} catch (SocketException ex) {
			LogManager.error(ex);
		} catch (IOException ex) {
			LogManager.error(ex);
		}

		boolean vRet = uploadFile(vConnection, aFileToUpload, aDestPath, aDestName);
		disconnect(vConnection);
		return vRet;
	}

	/** Closes the connection of an upload, when it was opened; a failure is only logged. */
	private static void disconnect(FTPClient aConnection) {
		if (aConnection != null) {
			try {
				aConnection.disconnect();
			} catch (IOException ex) {
				LogManager.error(ex);
			}
		}
	}
    
	/**
	 * Works on the caller's connection and leaves it open. The cwd reply is not checked, so when
	 * aDestPath cannot be entered the file is stored in the current folder. Returns false for a
	 * null or disconnected connection, and when the store fails or throws.
	 */
	public static boolean uploadFile(FTPClient aConnection, File aFileToUpload, String aDestPath, String aDestName){
		boolean vRet = false;
		
		File vFileToUpload = aFileToUpload;
		String vDestPath =  aDestPath;
		String vDestName = aDestName;

		FTPClient vConnection = aConnection;
		if(vConnection == null){
			return false;
		}
		
		try {
			if (vConnection.isConnected()) {
				vConnection.cwd(vDestPath);
				vRet = vConnection.storeFile(vDestName, new FileInputStream(vFileToUpload));
			}
			// The connection stays open; the caller that opened it closes it.
		} catch (IOException e) {
			LogManager.error(e);
		}
		
		
		return vRet;
	}

	/**
	 * Checks that at least one file matching aDestName exists in aDestPath, then rolls the page
	 * back once through rollbackSingleFromWiki, which opens a second connection while this one
	 * stays open. Returns false when the login fails, the folder cannot be entered or nothing
	 * matches.
	 */
	public static boolean rollbackFromWiki(String aSystem, String aUser, String aPassword, String aDestPath, String aDestName) {
		
		boolean vRet = false;
		
		String vSystem = UIVariableManager.resolveVariables(aSystem);
		String vUser = UIVariableManager.resolveVariables(aUser);
		String vPassword = UIVariableManager.resolveVariables(aPassword);
		String vDestPath = aDestPath != null && !aDestPath.startsWith("/")? "/" + aDestPath : aDestPath;
		String vDestName = UIVariableManager.resolveVariables(aDestName);
		
		FTPClient vConnection = null;
		try {
			vConnection = FTPUtility.getLoggedClient(vSystem, vUser, vPassword, FTPUtility.ASCII, "");
		} catch (SocketException ex1) {
			LogManager.error(ex1);
		} catch (IOException ex1) {
			LogManager.error(ex1);
		}
		
		if(vConnection == null){
			return false;
		}
		
		try {
			if (vConnection.isConnected()) {
				if (vConnection.cwd(vDestPath) == 250) {
					
					String[] vList = vConnection.listNames(vDestName);
					if(vList.length > 0){
						// Only the first match is named in the log; the rollback itself uses
						// vDestName as given.
						String vSingle = vList[0];
						vRet = rollbackSingleFromWiki(vSystem, vUser, vPassword, vDestPath, vDestName);
						if(vRet){
							LogManager.logSYSOUT("Rollback per " + vSingle);
						}else{
							LogManager.logSYSOUT("Problemi nel rollback di " + vSingle);
						}
					}
					
				}
				
				vConnection.disconnect();
			}
		} catch (UnknownHostException ex) {
			LogManager.error(ex);
		} catch (IllegalStateException ex) {
			LogManager.error(ex);
		} catch (IOException ex) {
			LogManager.error(ex);
		}
		
		return vRet;
	}
	
	
	/**
	 * Restores the newest saved version of a page. From OLD/<page name without extension> it
	 * downloads the highest-numbered .txt file, deletes it on the server and drops the last row of
	 * page.properties. It then uploads the content back as the page.
	 */
	public static boolean rollbackSingleFromWiki(String aSystem, String aUser, String aPassword, String aDestPath, String aDestName) {
			
			boolean vRet = false;
			
			String vSystem = UIVariableManager.resolveVariables(aSystem);
			String vUser = UIVariableManager.resolveVariables(aUser);
			String vPassword = UIVariableManager.resolveVariables(aPassword);
			String vDestPath = aDestPath != null && !aDestPath.startsWith("/")? "/" + aDestPath : aDestPath;
			String vDestName = UIVariableManager.resolveVariables(aDestName);
			String vWikiName = getWikiNameFromFileName(vDestName);
			

			File vTempToRollback = null;
			try {
				// Local temp file in the system temp folder that receives the saved version.
				vTempToRollback = File.createTempFile("" + System.currentTimeMillis(), ".S06");
			} catch (IOException ex1) {
				LogManager.error(ex1);
			}
			
			
			FTPClient vConnection = null;
			try {
				vConnection = FTPUtility.getLoggedClient(vSystem, vUser, vPassword, FTPUtility.ASCII, "");
			} catch (SocketException ex1) {
				LogManager.error(ex1);
			} catch (IOException ex1) {
				LogManager.error(ex1);
			}
			
			boolean vRestored = false;
			try {
				if (vConnection != null && vConnection.isConnected()) {
					vConnection.cwd(vDestPath);
									
				// OLD and then the page folder must both be entered; otherwise vRestored stays
				// false.
				if(vConnection.cwd("OLD") == 250 && vConnection.cwd(vWikiName)  == 250){
						
						// restore the most recent saved version
						String[] vVersionFiles = vConnection.listNames("*.txt");
						int vVersionsInt = 0;
						if(vVersionFiles.length > 0){
							// The newest version is taken as count - 1; example: 0.txt, 1.txt and
							// 2.txt give 2.txt. With no .txt file, index 0 is tried.
							vVersionsInt = vVersionFiles.length - 1;
						}
						
						vRestored = vConnection.retrieveFile(vVersionsInt + ".txt", new FileOutputStream(vTempToRollback));
						issueCommand(vConnection, "dele " + vVersionsInt + ".txt");
						// An absolute path is passed, since the connection is already inside the
						// version folder; false removes the last author row.
						updateVersionFile(vConnection, vDestPath + "/OLD/" + vWikiName, "", false);
						
						vConnection.cwd(vDestPath);
						// storeFile runs before vRestored is tested, so the upload is attempted
						// even when the retrieve returned false; vRestored ends true only when
						// both succeed.
						vRestored = vConnection.storeFile(vDestName, new FileInputStream(vTempToRollback)) && vRestored;

					}
					
					
					// Where no saved version was restored, every remote file whose name matches
					// vDestName in the current folder is deleted. vRet becomes true once the page is
					// restored or the loop ends without an IOException.
					// the search for the version folder may have left the connection in OLD
					vConnection.cwd(vDestPath);
					String vDeleteCommand = "dele " + vDestName;
					String vExit = "";
					try {
						String[] vPathArr = vRestored ? new String[0] : vConnection.listNames(vDestName);
						for(int i = 0; i < vPathArr.length; i++){
							vExit = issueCommand(vConnection, "dele " + vPathArr[i]);
						}
						
						vRet = true;
					} catch (IOException ex) {
						LogManager.error(ex);
					}					
					
					vConnection.disconnect();
				}
				
			} catch (UnknownHostException ex) {
				LogManager.error(ex);
			} catch (IllegalStateException ex) {
				LogManager.error(ex);
			} catch (IOException ex) {
				LogManager.error(ex);
			}
			
			return vRet;
	}
	
	
	/**
	 * Lists the names matching aDestName in aDestPath and calls deleteSingleFromWiki once per
	 * match, each time with vDestName itself and on a new connection. The result is that of the
	 * last call, and false when nothing matches or the folder cannot be entered.
	 */
	public static boolean deleteFromWiki(String aSystem, String aUser, String aPassword, String aDestPath, String aDestName) {
		
		boolean vRet = false;
		
		String vSystem = UIVariableManager.resolveVariables(aSystem);
		String vUser = UIVariableManager.resolveVariables(aUser);
		String vPassword = UIVariableManager.resolveVariables(aPassword);
		String vDestPath = aDestPath != null && !aDestPath.startsWith("/")? "/" + aDestPath : aDestPath;
		String vDestName = UIVariableManager.resolveVariables(aDestName);
		
		
		FTPClient vConnection = null;
		try {
			vConnection = FTPUtility.getLoggedClient(vSystem, vUser, vPassword, FTPUtility.ASCII, "");
		} catch (SocketException ex1) {
			LogManager.error(ex1);
		} catch (IOException ex1) {
			LogManager.error(ex1);
		}
		
		
		try {
			if (vConnection != null && vConnection.isConnected()) {
				if (vConnection.cwd(vDestPath) == 250) {
					
					String[] vList = vConnection.listNames(vDestName);
					for(int i = 0; i < vList.length; i++){
						String vSingle = vList[i];
						vRet = deleteSingleFromWiki(vSystem, vUser, vPassword, vDestPath, vDestName);
						if(vRet){
							LogManager.logSYSOUT("Delete per " + vSingle);
						}else{
							LogManager.logSYSOUT("Problemi nel delete di " + vSingle);
						}
					}
					
				}
				
				vConnection.disconnect();
			}
		} catch (UnknownHostException ex) {
			LogManager.error(ex);
		} catch (IllegalStateException ex) {
			LogManager.error(ex);
		} catch (IOException ex) {
			LogManager.error(ex);
		}
		
		return vRet;
	}

	/**
	 * Deletes each remote file matching aDestName in aDestPath, then the saved versions: the .txt
	 * files and page.properties inside OLD/<page name without extension>, followed by that folder.
	 * Returns true unless the login fails or an IOException interrupts these steps; the replies of
	 * single dele or rmd commands are only logged.
	 */
	public static boolean deleteSingleFromWiki(String aSystem, String aUser, String aPassword, String aDestPath, String aDestName) {

		boolean vRet = false;

		String vSystem = UIVariableManager.resolveVariables(aSystem);
		String vUser = UIVariableManager.resolveVariables(aUser);
		String vPassword = UIVariableManager.resolveVariables(aPassword);
		String vDestPath = aDestPath != null && !aDestPath.startsWith("/") ? "/" + aDestPath : aDestPath;
		String vDestName = UIVariableManager.resolveVariables(aDestName);
		String vWikiName = getWikiNameFromFileName(vDestName);
		
		FTPClient vConnection = null;
		try {
			vConnection = FTPUtility.getLoggedClient(vSystem, vUser, vPassword, FTPUtility.ASCII, "");
		} catch (SocketException ex1) {
			LogManager.error(ex1);
		} catch (IOException ex1) {
			LogManager.error(ex1);
		}

		try {
			if (vConnection != null && vConnection.isConnected()) {
				// The cwd reply is not checked; the listing and the deletes run in whatever folder
				// the connection is in.
				vConnection.cwd(vDestPath);
				try {
					String[] vFileArr = vConnection.listNames(vDestName);
					for (int i = 0; i < vFileArr.length; i++) {
						String vSingle = vFileArr[i];
						issueCommand(vConnection, "dele " + vSingle);
					}
					// also remove the saved versions of the page
					if(vConnection.cwd("OLD" ) == 250){
						// The loop runs once per entry of OLD matching the page name, and each
						// pass uses vWikiName itself rather than the listed entry.
						String[] vVersDirArr = vConnection.listNames(vWikiName);
						for(int i = 0; i < vVersDirArr.length; i++){
							String vDirName = vWikiName;
							if((vConnection.cwd(vDirName) == 250)){
								String[] vVersionFiles = vConnection.listNames("*.txt");
								for(int j = 0; j < vVersionFiles.length; j++){
									String vCommand ="dele " + vVersionFiles[j];
									issueCommand(vConnection, vCommand);
								}
								String vDelPropertiesCommand ="dele " + "page.properties";
								issueCommand(vConnection, vDelPropertiesCommand);
							}
							
							// rmd is sent from OLD, the parent of the version folder.
							if((vConnection.cwd("..") == 250)){
								String vDelDirCommand = "rmd " + vDirName;
								issueCommand(vConnection, vDelDirCommand);
							}
							
						}
					}
					vRet = true;
				} catch (IOException ex) {
					LogManager.error(ex);
				}
				
				vConnection.disconnect();
			}
		} catch (UnknownHostException ex) {
			LogManager.error(ex);
		} catch (IllegalStateException ex) {
			LogManager.error(ex);
		} catch (IOException ex) {
			LogManager.error(ex);
		}

		return vRet;
	}
	
	
	/**
	 * Returns the XML of a two-column grid, name and path, with one row per remote name matching
	 * aDestName. The path column always holds the normalized aDestPath, and an empty grid is
	 * returned when the login fails.
	 */
	public static String listContentFromWiki(String aSystem, String aUser, String aPassword, String aDestPath, String aDestName) {
		
		boolean vRet = false;
		
		String vSystem = UIVariableManager.resolveVariables(aSystem);
		String vUser = UIVariableManager.resolveVariables(aUser);
		String vPassword = UIVariableManager.resolveVariables(aPassword);
		String vDestPath = aDestPath != null && !aDestPath.startsWith("/")? "/" + aDestPath : aDestPath;
		String vDestName = UIVariableManager.resolveVariables(aDestName);
		
		
		UIGridXmlObject vGridObj = new UIGridXmlObject(
                new UIGridColumn[] {
                		new UIGridColumn("FILNAM", LangManager.getMsgDef("MSG.0601", "Name"), "Name", "256", "O", "", "", ""),
                		new UIGridColumn("FILPTH", LangManager.getMsgDef("LAB.0167", "Path"), "Path", "512", "O", "", "", "")
                		});
		
		
		FTPClient vConnection = null;
		try {
			vConnection = FTPUtility.getLoggedClient(vSystem, vUser, vPassword, FTPUtility.ASCII, "");
		} catch (SocketException ex1) {
			LogManager.error(ex1);
		} catch (IOException ex1) {
			LogManager.error(ex1);
		}
		
		
		try {
			if (vConnection != null && vConnection.isConnected()) {
				// The cwd reply is not checked, so a missing folder lists the current one.
				vConnection.cwd(vDestPath);
				
					String[] vFileArr = vConnection.listNames(vDestName);
					for(int i = 0; i < vFileArr.length; i++){
						String vFileName = vFileArr[i];
						String vPath = vDestPath;
						vGridObj.addRow(new UIGridRow("", "", "", new String[] {vFileName, vPath }));
					}
						
					
				vConnection.disconnect();
			}
		} catch (UnknownHostException ex) {
			LogManager.error(ex);
		} catch (IllegalStateException ex) {
			LogManager.error(ex);
		} catch (IOException ex) {
			LogManager.error(ex);
		}
		
		return vGridObj.getXml();
	}

		
	
	/**
	 * Sends a raw FTP command line and returns the server's reply text, logging command and reply
	 * with a timestamp. A null or disconnected connection returns the fixed text "Connessione FTP
	 * non attiva" without sending anything.
	 */
	protected static String issueCommand(FTPClient aConnection, String aCommand) throws IOException{
		LogManager.logSYSOUT(GregorianCalendar.getInstance().getTime().toString() + ": UIWikiConnector.issueCommand: --- Comando: " + aCommand );
		
		String vCommandResult = null;
		if(aConnection != null && aConnection.isConnected()){
			aConnection.sendCommand(aCommand);
			vCommandResult = aConnection.getReplyString();
			
		}else{
			vCommandResult = "Connessione FTP non attiva";
		}

		LogManager.logSYSOUT(GregorianCalendar.getInstance().getTime().toString() + "UIWikiConnector.issueCommand: --- Esito: " + vCommandResult );
		
		return vCommandResult;
	}

	/**
	 * Returns the setup XML as a string. When visible, it opens the setup dialog on section
	 * S.FRM.WIK with the suggestion, in write mode when editable and read mode otherwise. When
	 * hidden, it returns the FRM element of the suggestion's SecList, or an empty string when
	 * there is none; aSuggDoc must then be non-null.
	 */
	public String askForReportSetupElement(MainGuiFrame aMainGuiFrame,
			Document aSuggDoc, boolean aIsEditable, boolean aIsVisible) {
		Document vSuggDoc = null;
		if (aSuggDoc != null) {
			vSuggDoc = aSuggDoc;
			LogManager.logSYSOUT("Suggerisco " + vSuggDoc.asXML());
		}

		UIDialogSetupEngine vDlg = null;
		String vResult = "";

		if (aIsVisible) {

			String[] vSezArr = new String[] { "S.FRM.WIK" };
			
		    // Example: editable gives "RIS(1) XMLRS(8) MODSET(W)", read-only gives "RIS(1)
		    // XMLRS(8) MODSET(R)".
		    String vParam= "RIS(1) XMLRS(8) MODSET(" + (aIsEditable ? "W)" : "R)" ) ;
			UIFunInputStructure vFun = SetupUtility.paramsToFun("GES.EDT", vParam, 
			        new Oggetto("RE", "U-","WIK.SET", "Setup WIKI"), 
			        null, 
			        null, 
			        null, 
			        null, 
			        vSuggDoc != null ? vSuggDoc.asXML() : null, 
			        new Oggetto("RE", "L-","EDT_SCH", "Configuratore FRM"), 
			        vSezArr);
			vDlg = new UIDialogSetupEngine(aMainGuiFrame, MainGuiFrame.getFocusedGuiFrame(), vFun);

			if (vDlg != null) {
				// If the response is an empty configuration or has no SecList/Setup, the raw
				// dialog result is returned as is.
				vResult = vDlg.getResult();
				Document vRespDoc = UIXmlUtilities.buildDocumentFromXmlString(vResult);

				if (!UIG30Utility.isEmptyCfg(vRespDoc)) {
					Element vSecListEl = vRespDoc.getRootElement().element("SecList");
					Element vSetupEl = vSecListEl != null ? vSecListEl.element("Setup") : null;
					if (vSetupEl != null) {
						vResult = vSetupEl.asXML();
					}
				}
			}
		} else {
			Element vSecListEl = vSuggDoc.getRootElement().element("SecList");
			Element vSetupEl = vSecListEl != null ? vSecListEl.element("FRM") : null;
			if (vSetupEl != null) {
				vResult = vSetupEl.asXML();
			}
		}
		return vResult;
	}


	/**
	 * Strips the last extension: "Page.txt" gives "Page", "a.b.txt" gives "a.b", a name without a
	 * dot stays unchanged, and null gives "".
	 */
	protected static String getWikiNameFromFileName(String aFileName) {

		String vWikiName = "";
		if(aFileName != null){
			int vDotIndex = aFileName.lastIndexOf(".");
			if(vDotIndex > -1){
				vWikiName = aFileName.substring(0, vDotIndex);	
			}else{
				vWikiName = aFileName;
			}
		}
		
		return vWikiName;
	}

	/**
	 * Runs one wiki command from a function structure after a yes/no question; only the *ENTER
	 * answer goes on. SYS and USR must be non-blank, PWD may be missing, DST defaults to / and NAM
	 * must be non-empty, with £ turned into X. DEL, RBK and UPL return "true" on success, LST
	 * returns the listing grid XML, and any other outcome returns null.
	 */
	public static String executeFunction(UIFunInputStructure aStruct, MainGuiFrame aFrame) {
		String vRet = null; 
		
		if (aStruct != null) {

			UIFunInputStructure vStruct = aStruct;

			
			String vMetodo = vStruct.getMetodo();

			
			String DOMANDA_1 = "Sì";
			String DOMANDA_2 = "No";
			
			String DOMANDA_1_EXEC = "*ENTER";
			String DOMANDA_2_EXEC = "*F03";
			LoocupMessageOption vOptionOk = new LoocupMessageOption(DOMANDA_1_EXEC, DOMANDA_1, DOMANDA_1_EXEC);
			LoocupMessageOption vOptionExit = new LoocupMessageOption(DOMANDA_2_EXEC, DOMANDA_2, DOMANDA_2_EXEC);

			LoocupMessage vMessageObj = new LoocupMessage(aFrame, "Operazione Wiki richiesta, procedo?", "Richiesta operazione " + vStruct.toString(), 60,
					"QUEST", new LoocupMessageOption[] { vOptionOk, vOptionExit });
			Element vMessaggioEl = vMessageObj.getMessageAsXml();
			UIMessageShower vShower = new UIMessageShower(aFrame);
			String vAnswer = vShower.displaySingleMessage(vMessaggioEl);
			
			if(DOMANDA_1_EXEC.equalsIgnoreCase(vAnswer)){
			
				String vSystem = vStruct.getParamVarList().get("SYS");
				// Returning here skips the completion message.
				if (vSystem == null || "".equalsIgnoreCase(vSystem.trim())){
					return vRet;
				}
				String vUser = vStruct.getParamVarList().get("USR");
				String vPwd = vStruct.getParamVarList().get("PWD");
				if (vUser == null || "".equalsIgnoreCase(vUser.trim())){
					return vRet;
				}

				if (vUser == null || "".equalsIgnoreCase(vUser.trim())){
					return vRet;
				}

				if ("DEL".equalsIgnoreCase(vMetodo)){
					String vDest = vStruct.getParamVarList().get("DST");
					if (vDest == null) {
						vDest = "/";
					}
					String vName = vStruct.getParamVarList().get("NAM");
					if (vName != null && !"".equalsIgnoreCase(vName)){
						vName = cleanWikiName(vName);
						if (deleteFromWiki(vSystem, vUser, vPwd, vDest, vName)) {
							vRet = Boolean.toString(true);
						}
					}
						
				}else if ("RBK".equalsIgnoreCase(vMetodo)){
					String vDest = vStruct.getParamVarList().get("DST");
					if (vDest == null) {
						vDest = "/";
					}
					String vName = vStruct.getParamVarList().get("NAM");
					if (vName != null && !"".equalsIgnoreCase(vName)){
						vName = cleanWikiName(vName);
						if (rollbackFromWiki( vSystem, vUser, vPwd, vDest, vName)) {
							vRet = Boolean.toString(true);
						}
					}
				}else if ("UPL".equalsIgnoreCase(vMetodo)){
					String vDest = vStruct.getParamVarList().get("DST");
					if (vDest == null) {
						vDest = "/";
					}
					String vName = vStruct.getParamVarList().get("NAM");
					if (vName != null && !"".equalsIgnoreCase(vName)){
						vName = cleanWikiName(vName);
						String vFile = vStruct.getParamVarList().get("FIL");
						// FIL is resolved through FileChecker; NAM becomes the remote name.
						File vFileToUpload = new FileChecker(vFile).getFile();
						if(uploadFile(vSystem, vUser, vPwd, vFileToUpload, vDest, vName)){
							vRet = Boolean.toString(true);
						}
					}
				}else if ("LST".equalsIgnoreCase(vMetodo)){
					String vDest = vStruct.getParamVarList().get("DST");
					if (vDest == null) {
						vDest = "/";
					}
					String vName = vStruct.getParamVarList().get("NAM");
					if (vName != null && !"".equalsIgnoreCase(vName)){
						vName = cleanWikiName(vName);
						vRet = listContentFromWiki( vSystem, vUser, vPwd, vDest, vName);
					}
				}
				
				// Shown after any confirmed request with SYS and USR present, also for an unknown
				// method or a missing NAM; vRet is then null.
				vMessaggioEl = UIXmlUtilities.buildMessageElement("Operazione completata", 
						"Operazione " + vStruct.toString() + " completata con risultato " + vRet, 60, 
						UIMessageObject.TYPE.INFORMATION);
				UIMessageShower vNewShower = new UIMessageShower(aFrame);
				vNewShower.displaySingleMessage(vMessaggioEl);
			}
		}
		return vRet;
	}

	/**
	 * Replaces '£' with 'X' in the name; example: "A£B" gives "AXB". aWikiName must not be null.
	 */
	public static String cleanWikiName(String aWikiName){
		String vWikiName = aWikiName;
		
		if(vWikiName.contains("£")){
			vWikiName = StringUtility.replace(vWikiName, "£", "X");
		}
		
		return vWikiName;
	}

	
	/**
	 * Rewrites the src of each [{Image src='...'}] plugin that has a closing }] in two passes over
	 * the same split. The first pass, before variables are resolved, records the tag of each
	 * leading image whose raw src is an [IMG:...] variable, keyed by position, and stops at the
	 * first that is not. After resolution, the second pass resolves each src and points tagged
	 * ones to the uploaded copy.
	 */
	private String parseImagePath(String aContent) {
		String vContent = aContent;
		final String vPre = "[{Image src='";
		final String vNewPre = "TAG_PRE_IMG_PATH";
		final String vPost ="}]";
		final String vNewPost = "TAG_POST_IMG_PATH";
		
		// The markers are replaced with plain words so split can cut the text at each image; they
		// are put back at the end.
		vContent =  StringUtility.replace(vContent, vPre, vNewPre);
		vContent =  StringUtility.replace(vContent, vPost, vNewPost);
		
		// collect the image codes before the variables are resolved
		String[] vPreVariableSolvingTokens =  vContent.split(vNewPre);
		
		// Index 0 is the text before the first image. Example: "a[{Image src='[IMG:X;FIG1]' w}]b"
		// splits into "a" and "[IMG:X;FIG1]' wTAG_POST_IMG_PATHb"; the path up to the first quote
		// gives tag FIG1 under key "1".
		for(int i =1; i < vPreVariableSolvingTokens.length; i++){
			String vToken = vPreVariableSolvingTokens[i];
			int vPostInitIndex = vToken.indexOf("'");
			int vCloseSpecIndex = vToken.indexOf(vNewPost);
			if(vCloseSpecIndex > -1){
				String vPath = vToken.substring(0, vPostInitIndex);
				vPath = cleanWikiName(vPath);
				if(vPath != null && vPath.startsWith("[IMG:") && vPath.endsWith("]")){
					String vName = getFigureCodeFromVar(vPath);
					iImageTagToManage.put(new Integer(i).toString(),vName);
				}else{
					break;
				}
			}
		}
		
		// The keys match only while the second split yields the images at the same positions as
		// the first.
		vContent = resolveContentVariable(vContent, true);
		
		String[] vTokens = vContent.split(vNewPre);

		// The text before the first image is kept unchanged.
		String vNewContent = vTokens[0];
		
		for(int i =1; i < vTokens.length; i++){
			String vToken = vTokens[i];
			int vPostInitIndex = vToken.indexOf("'");
			int vCloseSpecIndex = vToken.indexOf(vNewPost);
			// A segment with no closing }] is appended unchanged.
			if(vCloseSpecIndex > -1){
				String vPath = vToken.substring(0, vPostInitIndex);
				String vInSpec = vToken.substring(vPostInitIndex, vCloseSpecIndex);
				String vPostToken = vToken.substring(vCloseSpecIndex);
				String vNewPath = vPath;
				
				try {
					if(vNewPath.toLowerCase().startsWith("http://")){
						vNewPath = StringUtility.replacePattern(vNewPath, "\\", "/");
						vNewPath = URLUtility.encodeUrl(vNewPath);
					}

					vNewPath = UIDocGenerator.resolveImagePathWithLanguage(vNewPath);
						
					
					if(iImageTagToManage.containsKey(new Integer(i).toString())){
						File vFile = FileUtility.getFile(vNewPath);  
						if(vFile != null){
							File vDir = FileUtility.getParentDir(vFile);
							if(vDir != null){
								// The local path is recorded only when a parent folder can be
								// derived; the rewritten src below applies either way.
								iImageFilesToUpload.put(new Integer(i).toString(),vNewPath);
							}
						}
						// When this image has a collected tag, the source is rewritten to a
						// path relative to the wiki folder, built from IMAGE_PATH, the page name
						// without extension and the tag. For example, iDestName "Page.txt" and tag
						// "FIG1" give "immagini/Page/FIG1.png". uploadToWiki later stores the
						// image under that same folder and name.
						vNewPath = IMAGE_PATH + "/" + getWikiNameFromFileName(iDestName) + "/" + iImageTagToManage.get(new Integer(i).toString()) + ".png";
					}
				} catch (UnsupportedEncodingException ex) {
					LogManager.logSYSOUT("Generazione Wiki: Percorso immagine non è URL ben formato, mi comporto come fosse pathfile--> " + vNewPath);
				}
				
				// The segment is rebuilt with the new src between the marker and the rest of the
				// plugin text.
				vToken = vNewPre + vNewPath + vInSpec + vPostToken;						
			}
			
			vNewContent += vToken;
		}
		
		vContent = vNewContent;
		
		vContent =  StringUtility.replace(vContent, vNewPre, vPre);
		vContent =  StringUtility.replace(vContent, vNewPost, vPost);

		return vContent;
	}
	
	/**
	 * For a value starting with [IMG: in any case and ending with ], returns the last ;-separated
	 * part without the closing bracket: "[IMG:X;Y;FIG1]" gives "FIG1". Any other value is returned
	 * unchanged.
	 */
	public String getFigureCodeFromVar(String aVarDef) {
	    String vRet = aVarDef;
	    if(StringUtility.isNotEmpty(aVarDef) && aVarDef.toUpperCase().startsWith("[IMG:") && aVarDef.endsWith("]")){
	        String[] vParts = aVarDef.split(";");
	        String vTemp = vParts[vParts.length - 1];
	        vRet = vTemp.substring(0, vTemp.length() - 1);
	    }
	    return vRet;
	}
	
	/**
	 * Applies parseImagePath, so it fills the image maps and resolves variables; iDestName must be
	 * set first.
	 */
	public String parseTextForWiki(String aContent){
		
		String vContent = aContent;
		String vRet = vContent;

		vRet = parseImagePath(vContent);
	
		return vRet;
	}
		
			

	/**
	 * Splits the text on _n_ and passes each piece to replaceBackwardUnderscoreTag, joining the
	 * results; the _n_ markers are dropped, and text without one still passes through once.
	 */
	private String parseUnderscoredText(String aText) {

		String vRet = aText;
		String vTagCaracter = "n";
		
		String[] vUnderscoreParsedTags = aText.split("_" + vTagCaracter + "_");
		
		if(vUnderscoreParsedTags.length > 0){
			vRet = "";
			for(int i = 0; i < vUnderscoreParsedTags.length; i++){
				vRet = vRet.concat(replaceBackwardUnderscoreTag(vUnderscoreParsedTags[i]));
			}
		}
		return vRet;
	}

	/**
	 * Picks one style tag by the fixed order of checks below, replaces its first occurrence with
	 * __, and always appends __. Example: "ab_B_cd" gives "ab__cd__"; "x_i_y_h_z" picks _h_,
	 * checked first, giving "x_i_y__z__"; text without a tag gives "text__".
	 */
	private String replaceBackwardUnderscoreTag(String aText) {
		String vRet = aText;
		String vTagFound = null;
		if( aText.indexOf("_h_")> -1){
			vTagFound = "_h_";
		}else if( aText.indexOf("_i_")> -1){
			vTagFound = "_i_";
		}else if( aText.indexOf("_B_")> -1){
			vTagFound = "_B_";
		}else if( aText.indexOf("_u_")> -1){
			vTagFound = "_u_";
		}else if( aText.indexOf("_R_")> -1){
			vTagFound = "_R_";
		}else if( aText.indexOf("_r_")> -1){
			vTagFound = "_r_";
		}else if( aText.indexOf("_1_")> -1){
			vTagFound = "_1_";
		}else if( aText.indexOf("_2_")> -1){
			vTagFound = "_2_";
		}else if( aText.indexOf("_3_")> -1){
			vTagFound = "_3_";
		}else if( aText.indexOf("_4_")> -1){
			vTagFound = "_4_";
		}else if( aText.indexOf("_5_")> -1){
			vTagFound = "_5_";
		}else if( aText.indexOf("_7_")> -1){
			vTagFound = "_7_";
		}else if( aText.indexOf("_8_")> -1){
			vTagFound = "_8_";
		}else if( aText.indexOf("_9_")> -1){
			vTagFound = "_9_";
		}
		
		int vIsOpenIndex = vTagFound== null? -1 : aText.indexOf(vTagFound);
		String vTextInstyle = "";
		String vRestOfText = aText;
		
		if(vIsOpenIndex != -1){
			if( vIsOpenIndex != 0){
				vRestOfText = aText.substring(0, vIsOpenIndex);
				vTextInstyle = aText.substring(vIsOpenIndex);
				vTextInstyle = StringUtility.replaceOnce(vTextInstyle, vTagFound, "__");
			}else{
				vRestOfText = "";
				vTextInstyle = aText.substring(vIsOpenIndex);
				if(!"".equalsIgnoreCase(vTagFound)) {
					vTextInstyle = StringUtility.replaceOnce(vTextInstyle, vTagFound, "__");
				}
			}
		}else{
			vRestOfText = aText;
		}
		
		vRet = vRestOfText + vTextInstyle + "__";
			
		return vRet;
	}

	/**
	 * Null content is returned as null; aPreserveNullVariable is passed through to
	 * UIVariableManager.resolveVariables.
	 */
	public static String resolveContentVariable(String aContent, boolean aPreserveNullVariable){
		String vContent = aContent;
		String vRet = vContent;
		
		if (vContent != null) {
			// wiki plugin braces are masked so variable resolution leaves them untouched
			String vTemp = StringUtility.replace(vContent, "[{", "####OPENED_BRACE####");
			vTemp = StringUtility.replace(vTemp, "}]", "####CLOSED_BRACE####");
			vTemp = UIVariableManager.resolveVariables(vTemp, aPreserveNullVariable);
			vTemp = StringUtility.replace(vTemp, "####OPENED_BRACE####", "[{");
			vTemp = StringUtility.replace(vTemp, "####CLOSED_BRACE####", "}]");
			vRet = vTemp;
		}
		
		return vRet;
	}
	
	
}
