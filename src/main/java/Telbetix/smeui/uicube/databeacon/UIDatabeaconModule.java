/*
 * Turns an XML cube description into two files in an output folder, a semicolon-separated data
 * file (.txt) and a script file (.ds4), then starts the batch script runcube.bat with those paths
 * as arguments. Each new instance reads the application config into the public static BASE_*
 * fields, which processCube and customizeScriptRow read later. work() chooses a path by document
 * shape: documents with LisOgg or without Script go through UIDatabeaconDriver into a name, data
 * rows and script rows, while others are written straight from their Dati/Righe and Script
 * elements. Each writing path sets iCubeName before processCube or customizeScriptRow reads it.
 * The file-based constructor and main run the same flow on an XML file picked from disk.
 */
package Telbetix.smeui.uicube.databeacon;

import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FilteredFileChooser;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uicube.UICubeConnectorInterface;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.XMLErrorEvent;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class UIDatabeaconModule implements UICubeConnectorInterface {
		
	/**
	 * Fallback values used by initConfiguration when the config document or a single attribute is
	 * missing.
	 */
	public static final String DEFAULT_DB_DIR = "c:/Programmi/Databeacon/";
	public static final String DEFAULT_OUTPUT_DIR = "c:/Loocup/output/";
	public static final String DEFAULT_TMP_DIR = "tmp/";
	public static final String DEFAULT_SCRIPT_DIR = "scripts/";
	public static final String DEFAULT_BASE_DRIVE = "X:";
	public static final String DEFAULT_NETPATH = "\\\\172.16.2.12\\DatabeaconExe\\";
	/**
	 * Shared by every instance and overwritten on each construction; they stay null until the
	 * first initConfiguration that reaches a config module element or finds no config document.
	 */
	public static String BASE_DRIVE = null;
	public static String BASE_DB_DIR = null;
	public static String BASE_OUTPUT_DIR = null;
	public static String BASE_TMP_DIR = null;
	public static String BASE_SCRIPT_DIR = null;
	public static String BASE_NETPATH = null;
	
	private static final boolean DEBUGGING = false;
	private static final String TABLE_VALUE_SEPARATOR = ";";
		
	MainGuiFrame iMainGuiFrame = null;
	UIFunInputStructure iFunInputStructure = null;
	String iSessionID = null;
	String iCubeName = null;
	/**
	 * Replaced by initConfiguration and possibly again by work() from the setup GenFolder
	 * attribute; every .txt/.ds4 path and the script's output arguments are built from it.
	 */
	File iOutDir = FileUtility.getFile(DEFAULT_OUTPUT_DIR);
	UIDatabeaconDriver iDriver = new UIDatabeaconDriver();
	GenericGuiEvent iEvent = null;
	
	/**
	 * Passed as the seventh script argument; work() maps the setup attribute Open as "File" to 2,
	 * "None" to 3, and anything else, including the default "Idx", to 1.
	 */
	public static final String OPEN_INDEX = "1";
	public static final String OPEN_FILE = "2";
	public static final String OPEN_NIL = "3";
	String iWhatOpen = OPEN_INDEX;
	/**
	 * When true, the old-format writer adds a millisecond timestamp to the cube name and the
	 * driver receives the flag; set only from the setup attribute TempFile.
	 */
	boolean iIsTempGen = false;
	
	Document iXmlDocument = null;
	private Element iSetupElement = null;
	
	/**
	 * The constructor only prepares state; a caller must call work() to write files and launch the
	 * script.
	 */
	public UIDatabeaconModule(MainGuiFrame aMainGuiFrame,Document aXmlDocument,Element aSetupExternal){
		iXmlDocument = aXmlDocument;
		iMainGuiFrame = aMainGuiFrame;
		setSetupElement(aSetupExternal);
		initConfiguration();
		iSessionID = MainGuiFrame.getServerSessionID();
	}
	
	/**
	 * Reads the Module element named UICube from MainGuiFrame.CONFIG_DOCUMENT. If the document
	 * exists but that element does not, the BASE_* fields keep their earlier values.
	 */
	private void initConfiguration(){
		Document vConfigDoc = MainGuiFrame.CONFIG_DOCUMENT;
		if(vConfigDoc!=null){
			Element vRoot = vConfigDoc.getRootElement();
			if(vRoot!=null){
				Element vConfigElement = (Element)vConfigDoc.selectSingleNode("/Application/Module[@Name=\"UICube\"]");
				if(vConfigElement!=null){
					BASE_DB_DIR = vConfigElement.attributeValue("databeacondir");
					// A configured directory gets a trailing slash, so databeacondir="D:/cube"
					// becomes "D:/cube/"; the default already ends with one.
					BASE_DB_DIR = BASE_DB_DIR==null ? DEFAULT_DB_DIR : BASE_DB_DIR+"/";
					
					try{
						// Output folder is the parent of a freshly created temp file, then the
						// path-safe user name, then the path-safe environment description, e.g.
						// parent C:\tmp, user U1, environment E1 gives C:\tmp\U1\E1; any exception
						// falls back to DEFAULT_OUTPUT_DIR.
						BASE_OUTPUT_DIR = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "CUB", "cube","").getParentFile().getAbsolutePath()+File.separator+FileUtility.validateStringAsPath(MainGuiFrame.getUser())+File.separator+FileUtility.validateStringAsPath(MainGuiFrame.getDescAmbiente());
					}catch(Exception ex){
						BASE_OUTPUT_DIR = null;
						LogManager.error(ex);
					}
					if(BASE_OUTPUT_DIR==null) BASE_OUTPUT_DIR = DEFAULT_OUTPUT_DIR;
					
					BASE_TMP_DIR = vConfigElement.attributeValue("tmpdir");
					BASE_TMP_DIR = BASE_TMP_DIR==null ? DEFAULT_TMP_DIR : BASE_TMP_DIR+"/";
					BASE_SCRIPT_DIR = vConfigElement.attributeValue("scriptdir");
					BASE_SCRIPT_DIR = BASE_SCRIPT_DIR==null ? DEFAULT_SCRIPT_DIR : BASE_SCRIPT_DIR+"/";
					BASE_DRIVE = vConfigElement.attributeValue("virtualdrive");
					if(BASE_DRIVE==null) BASE_DRIVE = DEFAULT_BASE_DRIVE;
					BASE_NETPATH = vConfigElement.attributeValue("netpath");
					if(BASE_NETPATH==null) BASE_NETPATH = DEFAULT_NETPATH;
				}
			}
		}else{
			LogManager.logSYSOUT("UICube -- file di configurazione non trovato, vado con il default.");
			BASE_DB_DIR = DEFAULT_DB_DIR;
			BASE_OUTPUT_DIR = DEFAULT_OUTPUT_DIR;
			BASE_TMP_DIR = DEFAULT_TMP_DIR;
			BASE_SCRIPT_DIR = DEFAULT_SCRIPT_DIR;
			BASE_DRIVE = DEFAULT_BASE_DRIVE;
			BASE_NETPATH = DEFAULT_NETPATH;
		}
		// Runs on every branch, so the output folder exists before any file is written into it.
		iOutDir = FileUtility.getFile(BASE_OUTPUT_DIR);
		if(!FileUtility.fileExists(iOutDir)){
			iOutDir.mkdirs();
		}
	}
	
	/**
	 * Viene usato il documento fornito nel costruttore per lanciare Databeacon.
	 * @see Telbetix.smeui.uicube.UICubeConnectorInterface#work()
	 */
	@Override
	public void work(){
		// Applies the setup options to instance state first, then normalises column titles, then
		// writes the files and launches the script.
		Element vRootEl = iXmlDocument.getRootElement();
	    if(vRootEl==null){
	    	return;
	    }
		boolean vShowSetup = true;
	    boolean vIsEditableSetup = true;
		if(getSetupElement()!=null){
			// Only "No" (any case) turns temporary generation off; a missing attribute counts as
			// "Yes".
			String vIsTempGen = getSetupElement().attributeValue("TempFile","Yes");
			if(vIsTempGen.equalsIgnoreCase("No")){
				iIsTempGen = false;
			}else{
				iIsTempGen = true;
			}
			// Blank GenFolder with temp generation off uses a per-environment and per-user temp
			// folder; blank with temp generation on keeps the folder from initConfiguration; a
			// non-blank value is used as given.
			String vGenFolder = getSetupElement().attributeValue("GenFolder");
			if(vGenFolder==null || "".equalsIgnoreCase(vGenFolder.trim())){
				if(!iIsTempGen){
					//Di default utilizzo una cartella per ambiente e utente
					iOutDir = FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(),"CUB/"+MainGuiFrame.getDescAmbiente()+"/"+MainGuiFrame.getUser()+"/");
					if(!FileUtility.fileExists(iOutDir)){
						iOutDir.mkdirs();
					}
				}
			}else{
				iOutDir = FileUtility.getFile(vGenFolder);
				if(!FileUtility.fileExists(iOutDir)){
					iOutDir.mkdirs();
				}
			}
			
			String vWhatOpen = getSetupElement().attributeValue("Open","Idx");
			if("File".equalsIgnoreCase(vWhatOpen)){
				iWhatOpen = OPEN_FILE;
			}else if("None".equalsIgnoreCase(vWhatOpen)){
				iWhatOpen = OPEN_NIL;
			}else{
				iWhatOpen = OPEN_INDEX;
			}
			
			String vAuto = getSetupElement().attributeValue("GenIndex","Yes");
			boolean vAutomaticGen = !vAuto.equalsIgnoreCase("No");
		}
		Iterator vColsIterator = null;
		// Columns with an empty Txt are numbered only among themselves, so titles "", "Amount", ""
		// become "Col1", "Amount", "Col2".
		Element vGrigliaEl = vRootEl.element("Griglia");
		if(vGrigliaEl!=null){
			vColsIterator = vGrigliaEl.elementIterator("Colonna");
			int vColIndex = 0;
			while(vColsIterator.hasNext()){
				Element vSingleCol = (Element)vColsIterator.next();
				if(vSingleCol.attributeValue("Txt","").equalsIgnoreCase("")){
					vSingleCol.addAttribute("Txt", "Col"+(++vColIndex) );
				}else{
					vSingleCol.addAttribute("Txt", vSingleCol.attributeValue("Txt"));
				}
			}
		}
		
		boolean vIsNewFormat = false;
		Element vLisOgg = vRootEl.element("LisOgg");
		boolean vIsLisOgg = vLisOgg!=null;
		Element vScript = vRootEl.element("Script");
		boolean vIsScript = vScript!=null;
		// A document with LisOgg counts as new format even if it also has Script; only a document
		// with Script and no LisOgg takes the old-format branch.
		vIsNewFormat = vIsLisOgg || !vIsScript;
		
		// Fixed to true, so the driver call returning a name, data rows and script rows is the one
		// taken.
		boolean vIsDirectConversion = true;
		ArrayList vElabList = new ArrayList();
		if(vIsNewFormat){
			if(!vIsDirectConversion){
				LogManager.logSYSOUT("XML cubo formato nuovo");
				long vStart = GregorianCalendar.getInstance().getTimeInMillis();
				try{
					iXmlDocument = iDriver.elaborateXML(iXmlDocument);
				}catch (Exception ex){
					ExtendedOptionPane.showMessageDialog(iMainGuiFrame, ex.getMessage(),LangManager.getMessage("TIT.0035"),JOptionPane.ERROR_MESSAGE);
					LogManager.error(ex);
				}
				long vEnd = GregorianCalendar.getInstance().getTimeInMillis();
				LogManager.logSYSOUT("Conversione nuovo formato --> vecchio formato "+(vEnd-vStart)+" ms.");
				if(iXmlDocument==null){
					LogManager.logSYSOUT("Formato XML per cubo non corretto (tornato Document nullo)");
					return;
				}
			}else{
				long vStart = GregorianCalendar.getInstance().getTimeInMillis();
				try{
					// If the driver throws, a dialog is shown and the list stays empty, so get(0)
					// below throws and the generic catch logs it without launching anything.
					vElabList = iDriver.elaborateXML(iXmlDocument, iIsTempGen);
				}catch (Exception ex){
					ExtendedOptionPane.showMessageDialog(iMainGuiFrame, ex.getMessage(),LangManager.getMessage("TIT.0035"),JOptionPane.ERROR_MESSAGE);
					LogManager.error(ex);
				}
				long vEnd = GregorianCalendar.getInstance().getTimeInMillis();
				LogManager.logSYSOUT("Conversione nuovo formato --> struttura dati interna "+(vEnd-vStart)+" ms.");
			}
			try {
				if(!vIsDirectConversion){
					elaborateXmlDocument(iXmlDocument,false);
					processCube(iCubeName);
				}else{
					// The driver list holds the cube name at index 0, data rows at index 1 and
					// script rows at index 2.
					iCubeName = (String)vElabList.get(0);
					iCubeName = FileUtility.validateStringAsPath(iCubeName);
					elaborateXmlDocument(iCubeName, (ArrayList)vElabList.get(1), (ArrayList)vElabList.get(2));
					processCube(iCubeName);
				}
			} catch (IOException ex) {
				LogManager.error("UICubeModule -- Errore nell'elaborazione XML, abortisco l'operazione");
				LogManager.error(ex);
			}catch(Exception e){LogManager.error(e);}
		}else{
			LogManager.logSYSOUT("XML cubo formato vecchio");
			try {
				// Old format: the document is written as is and its name comes from
				// UIDatabeaconDriver.getCubeName.
				elaborateXmlDocument(iXmlDocument);
				processCube(iCubeName);
			} catch (IOException ex) {
				LogManager.error(ex);
				return;
			}
		}
		
	}
	
	/**
	 * Runs the whole conversion immediately from a file, with no main frame, so dialogs get a null
	 * parent. aDirect true uses the list conversion with temporary generation on; false converts
	 * to the old document shape and writes that.
	 */
	public UIDatabeaconModule(File aTestFile,boolean aDirect){
		initConfiguration();
		iXmlDocument = UIXmlUtilities.buildDocumentFromXmlFile(aTestFile);
		if(iXmlDocument==null){
			return;
		}
		
		iDriver = new UIDatabeaconDriver();
		
		if(aDirect){//conversione nuovo formato --* struttura dati interna
			long vStart = GregorianCalendar.getInstance().getTimeInMillis();
			ArrayList vElabList = null;
			try{
				vElabList = iDriver.elaborateXML(iXmlDocument,true);
			}catch (Exception ex){
				ExtendedOptionPane.showMessageDialog(iMainGuiFrame, ex.getMessage(),LangManager.getMessage("TIT.0035"),JOptionPane.ERROR_MESSAGE);
			}
			long vEnd = GregorianCalendar.getInstance().getTimeInMillis();
			LogManager.logSYSOUT("Conversione nuovo formato --> struttura dati interna "+(vEnd-vStart)+" ms.");
			try {
				elaborateXmlDocument((String)vElabList.get(0), (ArrayList)vElabList.get(1), (ArrayList)vElabList.get(2));
				processCube((String)vElabList.get(0));
			} catch (IOException ex) {
				LogManager.error("UICubeModule -- Errore nell'elaborazione XML, abortisco l'operazione");
				LogManager.error(ex);
			}
		}else{//conversione nuovo formato --> vecchio formato
			LogManager.logSYSOUT("XML cubo formato nuovo");
			long vStart = GregorianCalendar.getInstance().getTimeInMillis();
			try{
				iXmlDocument = iDriver.elaborateXML(iXmlDocument);
			}catch (Exception ex){
				ExtendedOptionPane.showMessageDialog(iMainGuiFrame, ex.getMessage(),LangManager.getMessage("TIT.0035"),JOptionPane.ERROR_MESSAGE);
			}
			long vEnd = GregorianCalendar.getInstance().getTimeInMillis();
			LogManager.logSYSOUT("Conversione nuovo formato --> vecchio formato "+(vEnd-vStart)+" ms.");
			if(iXmlDocument==null){
				LogManager.logSYSOUT("Formato XML per cubo non corretto (tornato Document nullo)");
				return;
			}
			try {
				elaborateXmlDocument(iXmlDocument,false);
				processCube(iCubeName);
			} catch (IOException ex) {
				LogManager.error(ex);
			}
		}
	}
	
	/**
	 * Asks the server through UIXmlProvider with message type FUN; on a parse failure it hands the
	 * raw text to the main frame as an XMLErrorEvent and returns null.
	 */
	private Document getXmlFromServer(String aSessionID,UIFunInputStructure aFunInputStructure){
		aFunInputStructure.setMessaggio("FUN");
		String vDataXml = UIXmlProvider.readXml(iMainGuiFrame,aFunInputStructure,false,null);
		// Escapes every ampersand before parsing, including ones that already start an entity, so
		// "&amp;" becomes "&amp;amp;".
		vDataXml = vDataXml.replaceAll("&", "&amp;");
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vDataXml);
		if(vDoc == null){
			XMLErrorEvent vEvt = new XMLErrorEvent(this,vDataXml);
			iMainGuiFrame.guiActionRequested(vEvt);
		}
		return vDoc;
	}
	
	/**
	 * aFamilyFile is the cube name without extension; the script receives it joined to the output
	 * folder.
	 */
	private void processCube(String aFamilyFile){
		String vPathToTest = iOutDir.getAbsolutePath();
		if(vPathToTest!=null && vPathToTest.length()>2){
			// Warns when the output path does not start with a drive letter and colon, e.g. C:\out
			// passes but a \\server\share path shows the warning; generation still goes on.
			if((Character.isLetter(vPathToTest.charAt(0))==false) || (vPathToTest.charAt(1)!=':')){
				ExtendedOptionPane.showMessageDialog(iMainGuiFrame,"<html>Il path di generazione richiesto \u00e8:<br>"+vPathToTest+"<br>essendo UNC potrebbe generare problemi.");
			}
		}
		try{
			File vDatabeaconDir = FileUtility.getFile(BASE_DB_DIR).getAbsoluteFile();
			// A missing cube tool directory stops here with an error dialog, before any script is
			// launched.
			if( !FileUtility.fileExists(vDatabeaconDir) || !vDatabeaconDir.isDirectory() ){
				ExtendedOptionPane.showMessageDialog(iMainGuiFrame,LangManager.getMessage("MSG.0149"),LangManager.getMessage("TIT.0035"),JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			File vTmpDir = FileUtility.getFile(BASE_TMP_DIR).getAbsoluteFile();
			String vDriveName = BASE_DRIVE;
		    
			String vNetPath = BASE_NETPATH;
		    
			// Argument positions are fixed: 0 quoted temp dir, 1 quoted output path plus cube
			// name, 2 tool dir, 3 output dir, 4 virtual drive, 5 network path, 6 open mode. With
			// output C:\out and cube SALES, argument 1 is "C:\out\SALES" in quotes.
			String[] vArgs = new String[7];
			vArgs[0] = "\""+vTmpDir.getAbsolutePath()+"\"";
			vArgs[1] = "\""+iOutDir.getAbsolutePath()+File.separator+aFamilyFile+"\"";
			vArgs[2] = vDatabeaconDir.getAbsolutePath();
			vArgs[3] = iOutDir.getAbsolutePath();
			vArgs[4] = vDriveName;
		    vArgs[5] = vNetPath;
		    vArgs[6] = iWhatOpen;
		    
		    // runcube.bat is looked up in the configured script folder, resolved to an absolute
		    // path.
		    File vBatFile = FileUtility.getFile(FileUtility.getFile(BASE_SCRIPT_DIR).getAbsoluteFile(),"runcube.bat");
		    FileOpener.openFile(vBatFile.toURL().toExternalForm(), vArgs);
		    LogManager.logSYSOUT("Lancio "+vBatFile.toURL().toExternalForm()+"---> Args: ");
		    for(int i=0;i<vArgs.length;i++){
		    	LogManager.logSYSOUT("\t"+vArgs[i]);
		    }
		}catch(Exception ex){
			LogManager.error(ex);
		}
	}
	
	/**
	 * Loads UICubeTest.xml from the temp folder and sends it through the old-format writer and
	 * processCube.
	 */
	private void testCube(){
		File vFile = FileUtility.getFile(BASE_TMP_DIR);
		File vXmlFile = FileUtility.getFile(vFile,"UICubeTest.xml");
		LogManager.logSYSOUT("Carico "+vXmlFile.getAbsolutePath());
		Document vXmlDoc = UIXmlUtilities.buildDocumentFromXmlFile(vXmlFile);
		try {
			elaborateXmlDocument(vXmlDoc);
			processCube(iCubeName);
		} catch (IOException ex) {
			LogManager.error("UICubeModule -- Errore nell'elaborazione del XML, abortisco l'operazione.");
			LogManager.error(ex);
		}
	}
	
	/**
	 * Old-format writer: rows come from Dati, or from Righe when Dati is absent. The data and
	 * script files are written in separate try blocks, so a failure on the data file still lets
	 * the script file be written.
	 */
	private void elaborateXmlDocument(Document aDoc) throws IOException{
		Element vRootElement = aDoc.getRootElement();
		// A millisecond timestamp keeps temporary cube names distinct between runs; with no code
		// the driver name is used alone.
		String vRandomCode = iIsTempGen ? Long.toString(System.currentTimeMillis()) : null;
		iCubeName = FileUtility.validateStringAsPath( UIDatabeaconDriver.getCubeName(aDoc,vRandomCode) );
		Element vDataElement = vRootElement.element("Dati");
		if(vDataElement==null){
			LogManager.logSYSOUT("Sezione Dati non trovata, provo con la sezione Righe");
			vDataElement = vRootElement.element("Righe");
		}else{
			LogManager.logSYSOUT("Non ho trovato i dati.");
		}
		Element vScriptElement = vRootElement.element("Script");
		//Salvo le stringhe dei dati in un file di testo
		RandomAccessFile vFileWriter = null;
		// Both files share the cube name and differ only by extension; customizeScriptRow rebuilds
		// the same .txt path for the data= line.
		File vTxtFile = FileUtility.getFile(iOutDir,iCubeName.concat(".txt"));
		File vDS4File = FileUtility.getFile(iOutDir,iCubeName.concat(".ds4"));
		String vValue = "";
		try{
			// RandomAccessFile in "rw" mode does not truncate, so the length is reset before
			// writing. Rows are written as bytes in the default encoding, like the
			// FileWriter-based overloads.
			vFileWriter = new RandomAccessFile(vTxtFile,"rw");
			vFileWriter.setLength(0);
			Iterator vIter = vDataElement.elementIterator("Riga");
			while(vIter.hasNext()){
				Element vRigaElement = (Element) vIter.next();
				vValue = vRigaElement.getStringValue();
				vFileWriter.write((vValue+"\n").getBytes());
			}
			vFileWriter.close();
		}catch(IOException ex){
			LogManager.logSYSOUT("UICubeModule: Problemi nel salvare il file dati.");
			LogManager.error(ex);
		}
		//Salvo le stringhe del DS4 in un file di testo
		try{
			vFileWriter = new RandomAccessFile(vDS4File,"rw");
			vFileWriter.setLength(0);
			// Script rows pass through customizeScriptRow, so iCubeName must already be set, as it
			// is above.
			Iterator vIter = vScriptElement.elementIterator("Riga");
			while(vIter.hasNext()){
				Element vRigaElement = (Element) vIter.next();
				vValue = vRigaElement.getStringValue();
				vValue = customizeScriptRow(vValue);
				vFileWriter.write((vValue+"\n").getBytes());
			}
			vFileWriter.close();
		}catch(IOException ex){
			LogManager.logSYSOUT("UICubeModule: Problemi nel salvare il file script.");
			LogManager.error(ex);
		}
	}
	
	public String customizeScriptRow(String aRow){
		String vValue = aRow;
		if(vValue!=null){
			if(vValue.startsWith("codebase=")){
				vValue = "codebase=\""+BASE_DB_DIR+"\\user\"\n"+"maintitle=\""+iCubeName+"\"";
			}else if(vValue.startsWith("data=")){
				File vFile = FileUtility.getFile(iOutDir,iCubeName.concat(".txt"));
				String vPath = vFile.getAbsolutePath();
				vValue = "data=\"text:"+vPath+"\"";
			}
		}
		return vValue;
	}
	
	/**
	 * List-based writer used by the direct conversion. Data strings are written unchanged and
	 * script strings go through customizeScriptRow; println ends lines with the platform
	 * separator, while the other writers use "\n".
	 */
	private void elaborateXmlDocument(String aName,ArrayList aData,ArrayList aScript) throws IOException{
		iCubeName = aName;
		PrintWriter vFileWriter = null;
		File vTxtFile = FileUtility.getFile(iOutDir,iCubeName.concat(".txt"));
		File vDS4File = FileUtility.getFile(iOutDir,iCubeName.concat(".ds4"));
		String vValue = "";
		//Salvo le stringhe dei dati in un file di testo
		try {
			// The FileWriter constructor is the call here that can throw IOException; PrintWriter
			// write errors do not throw.
			vFileWriter = new PrintWriter(new FileWriter(vTxtFile));
			Iterator vIter = aData.iterator();
			while(vIter.hasNext()){
				vFileWriter.println((String)vIter.next());
			}
			vFileWriter.flush();
			vFileWriter.close();
		} catch (IOException ex) {
			LogManager.logSYSOUT("UICubeModule: Problemi nel salvare il file dati.");
			LogManager.error(ex);
		}
		//Salvo le stringhe del DS4 in un file di testo
		try {
			vFileWriter = new PrintWriter(new FileWriter(vDS4File));
			Iterator vIter = aScript.iterator();
			while(vIter.hasNext()){
				vValue = (String) vIter.next();
				vValue = customizeScriptRow(vValue);
				vFileWriter.println(vValue);
			}
			vFileWriter.flush();
			vFileWriter.close();
		} catch (IOException ex) {
			LogManager.logSYSOUT("UICubeModule: Problemi nel salvare il file script.");
			LogManager.error(ex);
		}
	}
	
	/**
	 * With aNew false it delegates to the old-format writer. Otherwise the cube name is the K1
	 * part of the Service Funzione attribute, or "" when absent, which gives files named ".txt"
	 * and ".ds4".
	 */
	private void elaborateXmlDocument(Document aDoc,boolean aNew) throws IOException{
		if(!aNew){
			elaborateXmlDocument(aDoc);
			return;
		}
		Element vRootElement = aDoc.getRootElement();
		Element vServiceElement = vRootElement.element("Service");
		String vFunz = vServiceElement.attributeValue("Funzione");
		if(vFunz!=null){
			iCubeName = FileUtility.validateStringAsPath( ( new UIFunctionDecoder(vFunz) ).getK1() );
		}else{
			iCubeName = "";
		}
		Element[] vData = {
			vRootElement.element("Dati"),
			vRootElement.element("Gerarchia")
		};
		// Dati rows are rewritten against the Gerarchia aliases before they are saved.
		Element vDataElement = rebuildData(vData);
		Element vScriptElement = vRootElement.element("Script");
		//Salvo le stringhe dei dati in un file di testo
		BufferedWriter vFileWriter = null;
		File vTxtFile = FileUtility.getFile(iOutDir,iCubeName.concat(".txt"));
		File vDS4File = FileUtility.getFile(iOutDir,iCubeName.concat(".ds4"));
		String vValue = "";
		try{
			vFileWriter = new BufferedWriter(new FileWriter(vTxtFile));
			Iterator vIter = vDataElement.elementIterator("Riga");
			while(vIter.hasNext()){
				Element vRigaElement = (Element) vIter.next();
				vValue = vRigaElement.getStringValue();
				vFileWriter.write(vValue+"\n");
			}
			vFileWriter.close();
		}catch(IOException ex){
			LogManager.logSYSOUT("UICubeModule: Problemi nel salvare il file dati.");
			LogManager.error(ex);
		}
		//Salvo le stringhe del DS4 in un file di testo
		try{
			vFileWriter = new BufferedWriter(new FileWriter(vDS4File));
			Iterator vIter = vScriptElement.elementIterator("Riga");
			while(vIter.hasNext()){
				Element vRigaElement = (Element) vIter.next();
				vValue = vRigaElement.getStringValue();
				vValue = customizeScriptRow(vValue);
				vFileWriter.write(vValue+"\n");
			}
			vFileWriter.close();
		}catch(IOException ex){
			LogManager.logSYSOUT("UICubeModule: Problemi nel salvare il file script.");
			LogManager.error(ex);
		}
	}
	
	/**
	 * Builds a map from each Famiglie Alias to its Struct, skipping entries with no Alias. Each
	 * Dati row is split on ";" and every field matching an alias is replaced by its 1-based
	 * position, "=", and the Struct. With B mapped to X, row "A;;B" becomes "A; ;B" and then "A;
	 * ;3=X".
	 */
	private Element rebuildData(Element[] aData){
		Element vStructData = aData[0];
		Element vGerarcData = aData[1];
		Element vRetElement = DocumentFactory.getInstance().createElement("Dati");
		Hashtable vHashGerarchia = new Hashtable();
		String vName = null;
		Iterator iter = vGerarcData.elementIterator("Famiglie");
		while(iter.hasNext()){
			Element item = (Element)iter.next();
			vName = item.attributeValue("Alias");
			String vStruct = item.attributeValue("Struct");
			if(vName!=null){
				vHashGerarchia.put(vName, vStruct);
			}
		}
		Iterator vDataIter = vStructData.elementIterator("Riga");
		String vRowString = "";
		String vModifiedString = "";
		while(vDataIter.hasNext()){
			Element vRow = (Element)vDataIter.next();
			vRowString = vRow.getStringValue();
			vModifiedString = vRowString;
			// StringTokenizer skips empty fields, so a blank is put between adjacent separators to
			// keep field positions right; a second pass splits separators still adjacent after the
			// first.
			vModifiedString = StringUtility.change(vModifiedString, ";;", "; ;");
			vModifiedString = StringUtility.change(vModifiedString, ";;", "; ;");
			// The tokenizer reads the row as it was before any replacement, so the positions count
			// the original fields.
			StringTokenizer vTokenizer = new StringTokenizer(vModifiedString,TABLE_VALUE_SEPARATOR);
			int i = 0;
			String vToken="";
			String vNew="";
			while(vTokenizer.hasMoreTokens()){
				i++;
				vToken = vTokenizer.nextToken();
				vNew = (String)vHashGerarchia.get(vToken);
				if(vNew!=null){
					vNew = new String(i+"="+vNew);
					vModifiedString = StringUtility.change(vModifiedString, vToken, vNew, true);
				}
			}
			// Rows are stored as CDATA in a new detached Dati element; the caller reads them back
			// with getStringValue.
			vRetElement.addElement("Riga").addCDATA(vModifiedString);
		}
		return vRetElement;
	}
	
	/**
	 * Test main method
	 */
	public static void main(String[] args){
		try{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }catch(Exception e){LogManager.error(e);}
        String[] vExt = {"xml"};
        FilteredFileChooser vChooser = new FilteredFileChooser("c:/Loocup/output",vExt);
		vChooser.showOpenDialog(null);
		File vSelFile = vChooser.getSelectedFile();
		if(vSelFile!=null){
			new UIDatabeaconModule(vSelFile,args.length>0 && "direct".equalsIgnoreCase(args[0]));
		}else{
		    LogManager.logSYSOUT("Non hai selezionato un file");
		}
		SessionManager.getInstance().manageSystemExit(0);
	}
	
	public Element getSetupElement() {
		return iSetupElement;
	}
	
	public void setSetupElement(Element aSetupElement) {
		iSetupElement = aSetupElement;
	}
	
}
