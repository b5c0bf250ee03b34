/*
 * Turns an XML description of a cube, read from the server through a function call or from a test
 * file, into a data file (.txt) and a Databeacon script (.ds4) in an output directory, then runs
 * runcube.bat to build the cube. Both constructors first resolve the shared static paths from the
 * UICube Module element of the application configuration, falling back to built-in defaults.
 * work() hands the loaded document to a Databeacon connector unless the Setup type is PHO. Script
 * rows starting with codebase= or data= are rewritten to point at the configured install and the
 * data file just written, so the cube name must be set before any script row is customized.
 * getSetupElement asks the server, through a configuration function, for the setup to use and lets
 * the user view or edit it.
 */
package Telbetix.smeui.uicube;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FilteredFileChooser;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uicube.databeacon.UIDatabeaconDriver;
import Telbetix.smeui.uicube.databeacon.UIDatabeaconModule;
import Telbetix.smeui.uimainmodule.AbstractExternalModule;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.ErrorEvent;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.XMLErrorEvent;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class UICubeModule extends AbstractExternalModule {
	
/*###############################################################
# STATICHE	
###############################################################*/
	
	/**
	 * Paths default.
	 */
	public static final String DEFAULT_DB_DIR = "c:/Programmi/Databeacon/";
	public static final String DEFAULT_OUTPUT_DIR = "c:/Loocup/output/";
	public static final String DEFAULT_TMP_DIR = "tmp/";
	public static final String DEFAULT_SCRIPT_DIR = "scripts/";
	public static final String DEFAULT_BASE_DRIVE = "X:";
	public static final String DEFAULT_NETPATH = "\\\\172.16.2.12\\DatabeaconExe\\";
	
	/**
	 * Paths variabili per il sistema.
	 */
	public static String BASE_DRIVE = null;
	/**
	 * Static, so every instance shares them and each constructor overwrites them in
	 * initConfiguration; configured directory values get a trailing "/" appended, while the
	 * defaults already end with one, except the drive and network path.
	 */
	public static String BASE_DB_DIR = null;
	public static String BASE_OUTPUT_DIR = null;
	public static String BASE_TMP_DIR = null;
	public static String BASE_SCRIPT_DIR = null;
	public static String BASE_NETPATH = null;
	
	/**
	 * Debugging.
	 */
	private static final boolean DEBUGGING = false;

/*###############################################################
# FINE STATICHE	
###############################################################*/
	
	
	/**
	 * Separatore dei valori nelle righe dati.
	 */
	private static final String TABLE_VALUE_SEPARATOR = ";";

	/**
	 * Frame principale.
	 */
	MainGuiFrame iMainGuiFrame = null;
	
	/**
	 * Struttura di invocazione della funzione.
	 */
	UIFunInputStructure iFunInputStructure = null;
	
	/**
	 * Session ID.
	 */
	String iSessionID = null;
	
	/**
	 * Nome del cubo.
	 */
	String iCubeName = null;
	
	/**
	 * Directory di output.
	 */
	File iOutDir = FileUtility.getFile(DEFAULT_OUTPUT_DIR);
	
	/**
	 * Evento.
	 */
	GenericGuiEvent iEvent = null;
	
	/**
	 * File to open
	 */
	public static final String OPEN_INDEX = "1";
	/**
	 * Codes passed as the last argument of runcube.bat; iWhatOpen starts at OPEN_INDEX.
	 */
	public static final String OPEN_FILE = "2";
	public static final String OPEN_NIL = "3";
	String iWhatOpen = OPEN_INDEX;
	
	/**
	 * Generazione temporanea.
	 */
	boolean iIsTempGen = false;
	
	/**
	 * initConfiguration must run before testCube, because testCube and processCube read
	 * BASE_TMP_DIR, BASE_DB_DIR, BASE_SCRIPT_DIR and iOutDir.
	 */
	public UICubeModule(MainGuiFrame aMainGuiFrame) {
		super(null);
		iMainGuiFrame = aMainGuiFrame;
		initConfiguration();
		testCube();
	}
	
	/**
	 * Costruttore di classe.
	 * @param aMainGuiFrame
	 * @param aFunInputStructure
	 * @param aXmlDocument
	 */
	public UICubeModule(MainGuiFrame aMainGuiFrame, UIFunInputStructure aFunInputStructure, Document aXmlDocument) {
		super (aXmlDocument);
		iMainGuiFrame = aMainGuiFrame;
		initConfiguration();
		iFunInputStructure = aFunInputStructure;
		// The session ID has to be stored before the server request below, which is made on behalf
		// of that session.
		iSessionID = MainGuiFrame.getServerSessionID();
		if (!hasStaticXML()) {
			iXmlDocument = getXmlFromServer(iSessionID, aFunInputStructure);
		}
		// A null document means the server reply could not be parsed; the error is reported and
		// the constructor stops, leaving iXmlDocument null, so work() must not be called on such
		// an instance.
		if (iXmlDocument == null) {
			new ErrorEvent(this, LangManager.getMessage("MSG.0281"));
			return;
		}
		// A copy of the document is saved under a millisecond-stamped name in the session's CUB
		// temp folder, and the JVM deletes it on exit.
		File vXmlFile = FileUtility.getFileWithMkDirs(FileUtility.getFile(FileUtility.getLoocupTempFolderPath(MainGuiFrame.getServerSessionID(),"CUB"),System.currentTimeMillis()+".xml"));
		vXmlFile.deleteOnExit();
		UIXmlUtilities.buildXmlFileFromDocument(iXmlDocument, vXmlFile);
	}
	
	/**
	 * Inizializza la configurazione.
	 */
	private void initConfiguration() {
		// When the configuration exists but has no UICube Module element, the static paths keep
		// whatever values an earlier instance set; only the output directory gets its fallback at
		// the end of the method.
		Document vConfigDoc = MainGuiFrame.CONFIG_DOCUMENT;
		if (vConfigDoc != null) {
			Element vRoot = vConfigDoc.getRootElement();
			if (vRoot != null) {
				Element vConfigElement = (Element)vConfigDoc.selectSingleNode("/Application/Module[@Name=\"UICube\"]");
				if (vConfigElement != null) {
					BASE_DB_DIR = vConfigElement.attributeValue("databeacondir");
					if (BASE_DB_DIR == null) BASE_DB_DIR = DEFAULT_DB_DIR; else BASE_DB_DIR += "/";
					
					try {
						// The output directory is derived rather than configured: the parent of a
						// freshly created temp file, i.e. the system temp directory, plus user and
						// environment made path-safe. Example: temp dir C:\Temp, user USR1,
						// environment PROD gives C:\Temp\USR1\PROD.
						BASE_OUTPUT_DIR = File.createTempFile("cube","").getParentFile().getAbsolutePath()+File.separator+FileUtility.validateStringAsPath(MainGuiFrame.getUser())+File.separator+FileUtility.validateStringAsPath(MainGuiFrame.getDescAmbiente());
					} catch (Exception ex) {
						BASE_OUTPUT_DIR = null;
						LogManager.error(ex);
					}
					
					if (BASE_OUTPUT_DIR == null) BASE_OUTPUT_DIR = DEFAULT_OUTPUT_DIR;
					
					BASE_TMP_DIR = vConfigElement.attributeValue("tmpdir");
					if (BASE_TMP_DIR == null) BASE_TMP_DIR = DEFAULT_TMP_DIR; else BASE_TMP_DIR += "/";

					BASE_SCRIPT_DIR = vConfigElement.attributeValue("scriptdir");
					if (BASE_SCRIPT_DIR == null) BASE_SCRIPT_DIR = DEFAULT_SCRIPT_DIR; else BASE_SCRIPT_DIR += "/";
					
					BASE_DRIVE = vConfigElement.attributeValue("virtualdrive");
					if (BASE_DRIVE == null) BASE_DRIVE = DEFAULT_BASE_DRIVE;
					
					BASE_NETPATH = vConfigElement.attributeValue("netpath");
					if (BASE_NETPATH == null) BASE_NETPATH = DEFAULT_NETPATH;
				}
			}
		}else {
			LogManager.logSYSOUT("UICube -- file di configurazione non trovato, vado con il default.");
			BASE_DB_DIR = DEFAULT_DB_DIR;
			BASE_OUTPUT_DIR = DEFAULT_OUTPUT_DIR;
			BASE_TMP_DIR = DEFAULT_TMP_DIR;
			BASE_SCRIPT_DIR = DEFAULT_SCRIPT_DIR;
			BASE_DRIVE = DEFAULT_BASE_DRIVE;
			BASE_NETPATH = DEFAULT_NETPATH;
		}
		// Guarantees a usable output directory on every path through the method; mkdirs creates
		// any missing levels.
		if (BASE_OUTPUT_DIR == null) BASE_OUTPUT_DIR = DEFAULT_OUTPUT_DIR;
		iOutDir = FileUtility.getFile(BASE_OUTPUT_DIR);
		if (!FileUtility.fileExists(iOutDir)) {
			iOutDir.mkdirs();
		}
	}
	
	/**
	 * Elaborazione del Cubo o Grafico.
	 */
	public void work() {
		Element vRootEl = iXmlDocument.getRootElement();
		if (vRootEl == null) return;
		
		Element vSetupCubEl = null;
		Element vSetupEl = null;
		vSetupEl = vRootEl.element("Setup");
		vSetupCubEl = vSetupEl;
		
		String vType =null;
		if (vSetupCubEl != null ) {
			// Type defaults to DTB when the attribute is absent. With no Setup element vType stays
			// null, and the check below still treats that as non-PHO.
			vType = vSetupCubEl.attributeValue("Type", "DTB");
		}
		UICubeConnectorInterface vConnector = null;
		// PHO leaves vConnector null, so nothing is processed; every other type, including null,
		// goes to the Databeacon module.
		if (!"PHO".equalsIgnoreCase(vType)){
			vConnector = new UIDatabeaconModule(iMainGuiFrame,iXmlDocument,vSetupCubEl);
		}
		if (vConnector != null) {
			vConnector.work();
		}
	}
	
	/**
	 * Ritorna l'xml dal server.
	 * @param aSessionID
	 * @param aFunInputStructure
	 * @return
	 */
	private Document getXmlFromServer(String aSessionID, UIFunInputStructure aFunInputStructure) {
		// Marks the request as a function call before it is sent.
		aFunInputStructure.setMessaggio("FUN");
		String vDataXml = UIXmlProvider.readXml(iMainGuiFrame, aFunInputStructure, false, null);
		// Ampersand escapment
		vDataXml = vDataXml.replaceAll("&","&amp;");
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vDataXml);
		if (vDoc == null) {
			// The unparsable reply is forwarded to the main frame for display, and null is
			// returned to the caller.
			XMLErrorEvent vEvt = new XMLErrorEvent(this, vDataXml);
			iMainGuiFrame.guiActionRequested(vEvt);
		}
		return vDoc;
	}
	
	/**
	 * Debugging.
	 * @return
	 */
	public boolean isDebugging() {
		return DEBUGGING;
	}
	
	/**
	 * Lancia lo script di generazione del cubo per il file di famiglia.
	 * @param aFamilyFile
	 */
	private void processCube(String aFamilyFile) {
		// Controllo su Path UNC
		String vPathToTest = iOutDir.getAbsolutePath();
		// Only a warning: a path that does not start with a drive letter and a colon, such as
		// \\srv\share\out, is flagged as UNC, and generation still continues. C:\out passes
		// silently.
		if (vPathToTest != null && vPathToTest.length() > 2) {
			if (!Character.isLetter(vPathToTest.charAt(0)) || vPathToTest.charAt(1) != ':') {
				ExtendedOptionPane.showMessageDialog(iMainGuiFrame,"<html>Il path di generazione richiesto è:<br>" + vPathToTest + "<br>essendo UNC potrebbe generare problemi.");
			}
		}
		
		// Lancio il batch per la generazione dei files
		try {
			File vDatabeaconDir = FileUtility.getFile(BASE_DB_DIR).getAbsoluteFile();
			// Without the Databeacon directory nothing can be generated, so the method stops after
			// an error dialog.
			if (!FileUtility.fileExists(vDatabeaconDir) || !vDatabeaconDir.isDirectory()) {
				ExtendedOptionPane.showMessageDialog(iMainGuiFrame,LangManager.getMessage("MSG.0149"),LangManager.getMessage("TIT.0035"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			File vTmpDir = FileUtility.getFile(BASE_TMP_DIR).getAbsoluteFile();
			String vDriveName = BASE_DRIVE;
			String vNetPath = BASE_NETPATH;
			
			// Positional arguments of runcube.bat: 0 quoted temp dir, 1 quoted output path of the
			// given family file, 2 Databeacon dir, 3 output dir, 4 virtual drive, 5 network path,
			// 6 open code. Only the first two are quoted.
			String[] vArgs = new String[7];
			vArgs[0] = "\"" + vTmpDir.getAbsolutePath() + "\"";
			vArgs[1] = "\"" + iOutDir.getAbsolutePath() + File.separator + aFamilyFile + "\"";
			vArgs[2] = vDatabeaconDir.getAbsolutePath();
			vArgs[3] = iOutDir.getAbsolutePath();
			vArgs[4] = vDriveName;
			vArgs[5] = vNetPath;
			vArgs[6] = iWhatOpen;
			
			// The script is found as runcube.bat in the scripts directory and opened through
			// FileOpener with its arguments; any failure is only logged.
			File vBatFile = FileUtility.getFile(FileUtility.getFile(BASE_SCRIPT_DIR).getAbsoluteFile(),"runcube.bat");
			FileOpener.openFile(vBatFile.toURL().toExternalForm(), vArgs);
			LogManager.logSYSOUT("Lancio " + vBatFile.toURL().toExternalForm() + "---> Args: ");
			for (int i = 0; i < vArgs.length; i++) {
				LogManager.logSYSOUT("\t" + vArgs[i]);
			}
		} catch (Exception ex) {
			LogManager.error(ex);
		}
	}
	
	/**
	 * Test dei cubi, con files in tmp/UICubeTest.xml
	 */
	private void testCube() {
		// BASE_TMP_DIR is relative unless configured otherwise, so the test file resolves against
		// the working directory.
		File vFile = FileUtility.getFile(BASE_TMP_DIR);
		File vXmlFile = FileUtility.getFile(vFile,"UICubeTest.xml");
		LogManager.logSYSOUT("Carico " + vXmlFile.getAbsolutePath());
		Document vXmlDoc = UIXmlUtilities.buildDocumentFromXmlFile(vXmlFile);
		try {
			// The files must be written before the script runs, and elaborateXmlDocument sets
			// iCubeName, which processCube receives as the family file name.
			elaborateXmlDocument(vXmlDoc);
			processCube(iCubeName);
		} catch(IOException ex) {
			LogManager.error("UICubeModule -- Errore nell'elaborazione del XML, abortisco l'operazione.");
			LogManager.error(ex);
		}
	}
	
	/**
	 * Elabora l'xml generando i files
	 * @param aDoc
	 * @throws IOException
	 */
	private void elaborateXmlDocument(Document aDoc) throws IOException {
		Element vRootElement = aDoc.getRootElement();
		// With temporary generation a millisecond timestamp is passed to getCubeName; otherwise
		// null is passed.
		String vRandomCode = iIsTempGen ? Long.toString(System.currentTimeMillis()) : null;
		iCubeName = UIDatabeaconDriver.getCubeName(aDoc, vRandomCode);
		
		// Data rows are taken from Dati, or from Righe when Dati is absent.
		Element vDataElement = vRootElement.element("Dati");
		if (vDataElement == null) {
			LogManager.logSYSOUT("Sezione Dati non trovata, provo con la sezione Righe");
			vDataElement = vRootElement.element("Righe");
		}else {
			LogManager.logSYSOUT("Non ho trovato i dati.");
		}
		Element vScriptElement = vRootElement.element("Script");
		
		RandomAccessFile vFileWriter = null;
		File vTxtFile = FileUtility.getFile(iOutDir,iCubeName.concat(".txt"));
		File vDS4File = FileUtility.getFile(iOutDir,iCubeName.concat(".ds4"));
		String vValue = "";
		
		// Elaboro il file dei dati
		try {
			vFileWriter = new RandomAccessFile(vTxtFile,"rw");
			// Opening with "rw" keeps existing content, so truncating to zero stops trailing bytes
			// of a longer earlier file from surviving.
			vFileWriter.setLength(0);
			Iterator vIter = vDataElement.elementIterator("Riga");
			while (vIter.hasNext()) {
				Element vRigaElement = (Element) vIter.next();
				vValue = vRigaElement.getStringValue();
				// Rows are written as bytes in the default charset, as with the FileWriter
				// used by the other overloads.
				vFileWriter.write((vValue+"\n").getBytes());
			}
			vFileWriter.close();
		} catch (IOException ex) {
			LogManager.logSYSOUT("UICubeModule: Problemi nel salvare il file dati.");
			LogManager.error(ex);
		}
		
		// Elaboro il file dello script
		try {
			vFileWriter = new RandomAccessFile(vDS4File,"rw");
			vFileWriter.setLength(0);
			// The script file is written even if the data file failed, because each block catches
			// and logs its own IOException.
			Iterator vIter = vScriptElement.elementIterator("Riga");
			while (vIter.hasNext()) {
				Element vRigaElement = (Element) vIter.next();
				vValue = vRigaElement.getStringValue();
				vValue = customizeScriptRow(vValue);
				vFileWriter.write((vValue+"\n").getBytes());
			}
			vFileWriter.close();
		}catch (IOException ex) {
			LogManager.logSYSOUT("UICubeModule: Problemi nel salvare il file script.");
			LogManager.error(ex);
		}
	}
	
	/**
	 * Personalizzo la riga dello script
	 * @param aRow
	 * @return
	 */
	public String customizeScriptRow(String aRow) {
		String vValue = aRow;
		if (vValue != null) {
			if (vValue.startsWith("codebase=")) {
				vValue = "codebase=\"" + BASE_DB_DIR + "\\user\"\n" +
						 "maintitle=\"" + iCubeName + "\"";
			}else if(vValue.startsWith("data=")) {
				// Points the script at the .txt file written for the same cube in iOutDir, so
				// iCubeName must already be set; all other rows, and null, pass through unchanged.
				String vPath = FileUtility.getFile(iOutDir,iCubeName.concat(".txt")).getAbsolutePath();
				vValue = "data=\"text:"+vPath+"\"";
			}
		}
		return vValue;
	}
	
	/**
	 * Elaboro il doc
	 * @param aName
	 * @param aData
	 * @param aScript
	 * @throws IOException
	 */
	private void elaborateXmlDocument(String aName, ArrayList aData, ArrayList aScript) throws IOException{
		// Variant fed from lists, whose items must be Strings. FileWriter truncates existing
		// files, and println ends lines with the platform separator rather than "\n".
		iCubeName = aName;
		PrintWriter vFileWriter = null;
		File vTxtFile = FileUtility.getFile(iOutDir,iCubeName.concat(".txt"));
		File vDS4File = FileUtility.getFile(iOutDir,iCubeName.concat(".ds4"));
		String vValue = "";
		
		// Elaboro il file dei dati
		try {
			vFileWriter = new PrintWriter(new FileWriter(vTxtFile));
			Iterator vIter = aData.iterator();
			while (vIter.hasNext()) {
				vFileWriter.println((String)vIter.next());
			}
			vFileWriter.flush();
			vFileWriter.close();
		} catch (IOException ex) {
			LogManager.logSYSOUT("UICubeModule: Problemi nel salvare il file dati.");
			LogManager.error(ex);
		}
		
		// Elaboro il file dello script
		try {
			vFileWriter = new PrintWriter(new FileWriter(vDS4File));
			Iterator vIter = aScript.iterator();
			while (vIter.hasNext()) {
				vValue = (String)vIter.next();
				vValue = customizeScriptRow(vValue);
				vFileWriter.println(vValue);
			}
			vFileWriter.flush();
			vFileWriter.close();
		}catch (IOException ex) {
			LogManager.logSYSOUT("UICubeModule: Problemi nel salvare il file script.");
			LogManager.error(ex);
		}
	}
	
	/**
	 * Elabora il documento ricostruendo la parte dati, tramite il valore gerarchia
	 * @param aDoc
	 * @param aNew
	 * @throws IOException
	 */
	private void elaborateXmlDocument(Document aDoc, boolean aNew) throws IOException{
		// With aNew false this is the plain document path; only the new format rebuilds data using
		// the hierarchy.
		if (!aNew) {
			elaborateXmlDocument(aDoc);
			return;
		}
		
		Element vRootElement = aDoc.getRootElement();
		Element vServiceElement = vRootElement.element("Service");
		String vFunz = vServiceElement.attributeValue("Funzione");
		if (vFunz != null) {
			// The cube name is the K1 of the Service Funzione string; without it the name is empty
			// and the files become ".txt" and ".ds4". The Service element must be present.
			iCubeName = new UIFunctionDecoder(vFunz).getK1();
		}else {
			iCubeName = "";
		}
		
		Element[] vData = new Element[2];
		vData[0] = vRootElement.element("Dati");
		vData[1] = vRootElement.element("Gerarchia");
		// Rows come from rebuildData, which expects both Dati and Gerarchia to be present.
		Element vDataElement = rebuildData(vData);
		
		Element vScriptElement = vRootElement.element("Script");
		
		BufferedWriter vFileWriter = null;
		File vTxtFile = FileUtility.getFile(iOutDir,iCubeName.concat(".txt"));
		File vDS4File = FileUtility.getFile(iOutDir,iCubeName.concat(".ds4"));
		String vValue = "";
		
		// Elaboro il file dei dati
		try {
			vFileWriter = new BufferedWriter(new FileWriter(vTxtFile));
			Iterator vIter = vDataElement.elementIterator("Riga");
			while (vIter.hasNext()) {
				Element vRigaElement = (Element) vIter.next();
				vValue = vRigaElement.getStringValue(); 
				vFileWriter.write(vValue+"\n");
			}
			vFileWriter.close();
		} catch (IOException ex) {
			LogManager.logSYSOUT("UICubeModule: Problemi nel salvare il file dati.");
			LogManager.error(ex);
		}
		
		// Elaboro il file dello script
		try {
			vFileWriter = new BufferedWriter(new FileWriter(vDS4File));
			Iterator vIter = vScriptElement.elementIterator("Riga");
			while (vIter.hasNext()) {
				Element vRigaElement = (Element) vIter.next();
				vValue = vRigaElement.getStringValue();
				vValue = customizeScriptRow(vValue);
				vFileWriter.write(vValue + "\n");
			}
			vFileWriter.close();
		}catch (IOException ex) {
			LogManager.logSYSOUT("UICubeModule: Problemi nel salvare il file script.");
			LogManager.error(ex);
		}
	}
	
	/**
	 * Ricostruisce i dati euristicamente con gli alias presi da gerarchia.
	 * @param aData
	 * @return
	 */
	private Element rebuildData(Element[] aData) {
		Element vStructData = aData[0];
		Element vGerarcData = aData[1];
		// A detached Dati element built from scratch; the source document is not changed.
		Element vRetElement = DocumentFactory.getInstance().createElement("Dati");
		String vNew=null;
		
		// Ricostruzione dati per comodità
		Hashtable vHashGerarchia = new Hashtable();
		// Maps each family Alias to its Struct; families without Alias are skipped.
		Iterator iter = vGerarcData.elementIterator("Famiglie");
		
		while (iter.hasNext()){
			Element item = (Element)iter.next();
			String vName = item.attributeValue("Alias");
			String vStruct=item.attributeValue("Struct");
			if (vName != null){
				vHashGerarchia.put(vName,vStruct);
			}
		}
		
		// Ricostruisco
		Iterator vDataIter = vStructData.elementIterator("Riga");
		int i=0;
		String vRowString = "";
		String vModifiedString = "";
		StringTokenizer vTokenizer= null;
		String vToken = null;
		while (vDataIter.hasNext()) {
			Element vRow = (Element) vDataIter.next();
			vRowString = vRow.getStringValue();
			vModifiedString = vRowString;
			// con queste righe agisco sul fatto della riga
			// vuota.
			vModifiedString = StringUtility.change(vModifiedString, ";;", "; ;");
			vModifiedString = StringUtility.change(vModifiedString, ";;", "; ;");
			vTokenizer = new StringTokenizer(vModifiedString,TABLE_VALUE_SEPARATOR);
			i=0;
			while(vTokenizer.hasMoreTokens()) {
				i++;
				vToken = vTokenizer.nextToken();
				// A field equal to a known alias is replaced in the row by its 1-based position
				// and Struct. Example: alias ART with Struct S1 and row "ART;10" gives "1=S1;10".
				vNew = (String)vHashGerarchia.get(vToken);
				if (vNew != null) {
					vNew = new String(i+"="+vNew);
					vModifiedString = StringUtility.change(vModifiedString,vToken, vNew,true);
				}
			}
			vRetElement.addElement("Riga").addCDATA(vModifiedString);
		}
		return vRetElement;
	}
	
	/**
	 * Gestisce l'evento.
	 * @param aManagedEvent
	 */
	public void setGuiEvent(GenericGuiEvent aManagedEvent) {
		iEvent = aManagedEvent;
	}
	
	/**
	 * Controlla se è un nuovo setup.
	 * @return
	 */
	public boolean isNewSetup() {
		// The GRA_CUB object is checked in the client session; its presence selects the new
		// configuration name in getSetupElement.
		Oggetto vOggetto = new Oggetto("OG","J5","GRA_CUB","");
		return TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(),vOggetto);
	}
	
	/**
	 * Ritorna l'elemento di setup per i cubi o grafici.
	 * @param aSetupBaseElement
	 * @return
	 */
	public Element getSetupElement(Element aSetupBaseElement) {
		Element vSetupEl = aSetupBaseElement;
		Element vSetupProgram = null;
		Element vSetupCubEl = null;
		if (vSetupEl != null) {
			vSetupProgram = vSetupEl.element("Program");
			if (vSetupProgram != null ) {
				vSetupCubEl = vSetupProgram.element("CUB");
			}
		}
		// Show defaults to "" when Program exists and to "Yes" when it does not; only a
		// case-insensitive "No" hides the setup, and the CUB element is then returned as is, with
		// no server call.
		String vShowString = vSetupProgram != null ? vSetupProgram.attributeValue("Show","") : "Yes";
		boolean vShowSetup = !(vShowString.equalsIgnoreCase("No"));
		
		boolean vIsEditableSetup = true;
		// Program's Edit attribute wins; when it is missing or empty, CUB's Edit is used,
		// defaulting to Yes.
		String vIsEditableString = vSetupProgram != null ? vSetupProgram.attributeValue("Edit") : null;
		if (vIsEditableString == null || "".equalsIgnoreCase(vIsEditableString)){
			vIsEditableString = vSetupCubEl != null ? vSetupCubEl.attributeValue("Edit","Yes") : "Yes";
		}
		
		if (vShowSetup) {
			vIsEditableSetup = !(vIsEditableString.equalsIgnoreCase("No"));
			// Il programma di generazione è sempre CUB
			String vServizio = "CUB";
			String vUtente = MainGuiFrame.getUser();
			String vAmbiente = MainGuiFrame.getDescAmbiente();
			
			/* Se esiste l'oggetto GRA_CUB uso la nuova configurazione
			al posto della vecchia EDT_CUB*/
			String vConfigName = "EDT_CUB";
			if (isNewSetup()) {
			 vConfigName = "GRA_CUB";
			}
			// Example with environment PROD, user USR1, new setup and editable:
			// F(INT;JA_00_01;GES.EDT) 1(RE;L-;GRA_CUB) 2(**;;PROD) 3(OJ;*USRPRF;USR1) 4(**;;CUB)
			// P(XMLRS(8) RIS(1) MODSET(W)). A read-only setup sends MODSET(R).
			String vFunToCall = "F(INT;JA_00_01;GES.EDT) 1(RE;L-;"+vConfigName+") 2(**;;"+vAmbiente+") 3(OJ;*USRPRF;"+vUtente+") 4(**;;"+vServizio+") P(XMLRS("+8+") RIS(1) MODSET("+(vIsEditableSetup ? "W)" : "R)")+")";
			
			UIFunInputStructure vStruct = new UIFunctionDecoder(vFunToCall).getFunInput();
			if (vSetupCubEl != null) {
				// The current CUB element is sent as the suggested setup, wrapped as Base/SecList;
				// createCopy keeps the original in its own document.
				Document vSuggDoc = UIXmlUtilities.buildDocumentFromXmlString("<Base><SecList></SecList></Base>");
				vSuggDoc.getRootElement().element("SecList").add(vSetupCubEl.createCopy());
				vStruct.setInput(vSuggDoc.asXML());
			}
			String vG30Resp = UIXmlProvider.readXml(vStruct);
			Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vG30Resp);
			// No reply or an empty configuration yields null; otherwise the Setup under SecList is
			// returned, or null if SecList is missing.
			if (vG30Resp == null || UIG30Utility.isEmptyCfg(vDoc)) {
				return null;
			}
			Element vRoot = vDoc.getRootElement();
			Element vSecList = vRoot.element("SecList");
			vSetupCubEl = vSecList != null ? vSecList.element("Setup") : null;
		}
		return vSetupCubEl;
	}

	
	/**
	 * Main.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// The system look and feel is optional; a failure is logged and the default one is
			// kept.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			LogManager.error(e);
		}
		String[] vExt = new String[1];
		vExt[0] = "xml";
		FilteredFileChooser vChooser = new FilteredFileChooser("c:/Loocup/output",vExt);
		vChooser.showOpenDialog(null);
		File vSelFile = vChooser.getSelectedFile();
		if (vSelFile == null) {
			LogManager.logSYSOUT("Non hai selezionato un file");
		}
		
		// The process ends through SessionManager with code 0, whether or not a file was chosen.
		SessionManager.getInstance().manageSystemExit(0);
	}
}
