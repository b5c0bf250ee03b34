/*
 * Runs one database-migration request, chosen by the function's program and method, and leaves the
 * XML response in iResult for getResult. The constructor does all the work: it opens the import
 * wizard dialogs, runs a service import (CSV, JDBC, ODBC, Oracle, driver and data-source lists),
 * exports an XML grid over JDBC, runs a JDBC update statement, or creates a table from a grid's
 * setup node. The import handlers first call verifyInputValues, which resolves parameters through
 * alias names into instance fields and the shared iFreeParams properties, and then pass those
 * fields to UIDBMigrationManager or UIDBMigrationEngine. Failures are turned into XML message
 * documents whose esito is false, through getMessageFromException or addMessage.
 */
package Telbetix.smeui.uidbmigration;

import Telbetix.smec_s.businnesObj.odbc.GestoreOdbcSources;
import Telbetix.smec_s.businnesObj.odbc.OdbcSource;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.Chronograph;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.LogManager.LOGGER;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject.TYPE;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uifileservice.UIFileEditService;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uisetup.SetupUtility;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.database.export.DatabaseBuilder;
import Telbetix.smeui.uiutilities.database.export.api.DestinationDescriptor;
import Telbetix.smeui.uiutilities.database.export.executor.csv.CsvDescriptor;
import Telbetix.smeui.uiutilities.database.export.executor.jdbc.ConnectionFactory;
import Telbetix.smeui.uiutilities.database.export.executor.jdbc.DBConnection;
import Telbetix.smeui.uiutilities.database.export.executor.jdbc.DBDescriptor;
import Telbetix.smeui.uiutilities.database.export.operations.api.OperationParam;
import Telbetix.smeui.uiutilities.database.export.operations.api.OperationType;
import Telbetix.smeui.uiutilities.database.export.utils.XMLSetupUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Keeps per-request state in instance fields that verifyInputValues fills and the handlers read,
 * so each instance serves the single function call given to its constructor.
 */
@SuppressWarnings({ "serial", "unused" })
public class UIDBMigrationModule {

	/**
	 * The prefix that will be applied to each column header.
	 */
	public final static String COL_NAME_PREFIX = "ColNamePrefix";
	/**
	 * This parameter withdraw the 2d and further parts of a too long column name.
	 */
	public final static String CUT_LONG_NAME = "CutLongName";

	// Import type codes compared as strings with DBMTIPIMP/TPIMP in verifyInputValues, so only the
	// two-digit form matches there; manageWizardImport parses the same parameter as an integer,
	// where "01" and "1" both mean 1.
	private static final String IMP_EXCEL = "05";
	private static final String IMP_ORACLE = "04";
	private static final String IMP_ODBC = "03";
	private static final String IMP_JDBC = "02";
	private static final String IMP_CSV = "01";

	public static final String DBMMAXROW = "DBMMAXROW"; // numero massimo di righe da esportare. Default -1 (tutte le
														// righe)
	public static final String DBMCOLWDTH = "DBMCOLWDTH"; // larghezza colonne
	private static final String DBMSEP = "DBMSEP"; // separatore
	private static final String DBMHEAD = "DBMHEAD"; // prima riga intestazioni colonne
	private static final String DBMFILE = "DBMFILE";
	private static final String DBMDIR = "DBMDIR";
	private static final String DBMMAXCOL = "DBMMAXCOL";
	// A value of "1" makes verifyInputValues use ALL_TABLES as the table when no table name was
	// resolved.
	private static final String DBMALLTABLE = "DBMALLTAB";

	public final static String DBMTABLE = "DBMTABLE";
	private static final String DBMTIPIMP = "DBMTIPIMP";
	public static final String DBMPWD = "DBMPWD";
	public static final String DBMUSER = "DBMUSR";
	private static final String DBMLIB = "DBMLIB";
	public static final String DBMDEST = "DBMDEST";
	// Only the value "1" (or "1" in the UPD alias) sets iUPD to 1; any other value, or none, gives
	// 0.
	public static final String DBMUPD = "DBMUPD";
	// The DBMNONULL value is copied to free params in verifyInputValues (empty when absent) and
	// passed unchanged to the grid export.
	public static final String DBMNONULL = "DBMNONULL";
	public static final String NONULL_DATE="DATE";
	public static final String NONULL_NUMERIC="NUMERIC";
	public static final String NONULL_ALL="ALL";

	
	public final static String SETUPNAME = "SETUPNAME";
	// The export reads the setup node of the grid only when this parameter equals "Yes", ignoring
	// case.
	private static final String DBMSETUSE = "DBMSETUSE";
	// Names an input value holding a function call whose XML is read when the export input is
	// neither XML nor a decodable function.
	private static final String DBMXMLFUN = "DBMXMLFUN";
	// Only the value "1" is copied into free params, and it is stored as "1".
	final static String DBMFNAUT = "DBMFNAUT";
	// Only "1" selects the threaded migrate calls in the ODBC and Oracle handlers; the wizard sets
	// it on the function it builds.
	private static final String DBMUSETHRD = "DBMUSETHRD";
	
	public static final String JDBCDBTYPE = "DBTYPE";
	public static final String JDBCDRV = "JDBCDRV";
	public static final String JDBCCON = "JDBCCON";
	// Holds extra connection properties as "key=value" pairs separated by ';', parsed by
	// getPropertyParams into iSourceParams.
	public final static String JDBCSRCEP = "JDBCSRCEP";

	public static final String RESMSG = "RESMSG";
	private static final String DBMSRV = "DBMSRV";
	public static final String DBMCAT = "DBMCAT";
	public static final String DESTKEYS ="DESTKEYS";	
	public static final String EXCLKEYS = "EXCLKEYS";	
	public static final String DBDESCRTYPE = "DBDescrType";
	// A table name equal to this marker makes manageServiceJdbc call migrateAllTables instead of
	// migrating a single table.
	private static final String ALL_TABLES = "*ALL";	
	public static final String NUM_VALUES = "NUMVAL";
	public static final String DBMALIASLIB ="DBMALIASLIB";
	public static final String DBMALIASNAME ="DBMALIASNAME";
	public static final String DBMMEMBER = "DBMMEMBER";
	public static final String DBMLENGTHMAXCOL = "DBMLMAXCOL";
	public static final String DBMWMODE ="DBMWMODE"; 
	public static final String IASP = "IASP";	
	public static final String CALLSER = "CALLSER";	// Cod. servizio esterno che ritorna i dati 
	
	public static final String DATAMAPPING = "DATAMAP"; 

	private MainGuiFrame iMainFrame;
	private UIFunInputStructure iFunInput;
	// Set by verifyInputValues to one of the IMP_* constants; it stays "" when neither the method
	// suffix nor the type code matches, and then no type-specific block runs.
	private String iTPIMP = "";

	private String iCSVDIR = "";
	private String iCSVSEPA = "";
	// Column width in characters, 80 unless DBMCOLWDTH/COL is given or a width is guessed from the
	// CSV file; a failed parse keeps the previous value.
	private int iCSVCOL = 80;

	private String iJDBCCON = "";
	private String iJDBCDRV = "";
	// Stays null unless JDBCSRCEP is non-empty in a JDBC import.
	private Properties iSourceParams = null;

	private String iODBCCON = "";

	private String iORCSRV = "";
	private String iORCDB = "";

	private String iTAB = "";
	// Row limit for previews, -1 when the max-row parameter is missing or not a number.
	private int iMaxPreviewRow = -1;
	private String iALLTAB = "";

	private String iUSER = "";
	private String iPASS = "";

	private String iLIB = "";
	private String iDEST = "";

	private String iFirsrtRowIsHead = "";

	private int iUPD = 0;
	// For JDBC this is the text after the last '/' of the connection URL; for a spreadsheet import
	// it holds the file name instead, so the preview and sheet lookup know which file to read.
	private String iCATALOG = "";

	private String iFileName = "";
	// Created lazily by addPropToFreeParams and handed to the manager and engine as their
	// free-form options.
	private Properties iFreeParams = null;

	// Starts true and is cleared only by the header checks in verifyInputValues, so an instance
	// reports headers unless told otherwise.
	private boolean iUseHeader = true;

	private String iResult;

	public static final String TITSCHEDA = "TIT.0062";
	public static final String TITSCHEDA2 = "TIT.0063";

	// The first matching test wins: program DBM or method IMP.WIZ goes to the wizard even though
	// IMP.WIZ also starts with IMP. Any method that matches no test falls to
	// manageServiceExport_TEST, which assigns iResult itself instead of returning it.
	public UIDBMigrationModule(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
		this.iMainFrame = aFrame;
		this.iFunInput = aFunInputStructure;
		if ("DBM".equalsIgnoreCase(iFunInput.getProgramma()) ||
				"IMP.WIZ".equalsIgnoreCase(iFunInput.getMetodo())) {
			iResult = manageWizardImport();
		} else if (StringUtility.startsWith(iFunInput.getMetodo(), "MAT") ||
				StringUtility.startsWith(iFunInput.getMetodo(), "IMP") ||
				StringUtility.startsWith(iFunInput.getMetodo(), "INF") ||
				"ODB.LST".equalsIgnoreCase(iFunInput.getMetodo()) ||
				"LIS.DRV".equalsIgnoreCase(iFunInput.getMetodo())
				) {
			iResult = manageServiceImport();
		}else if ("EXP.JDB".equals(iFunInput.getMetodo())) {
			// An empty response is built before the call so that an exception can still be
			// reported inside a well-formed document.
			Document vXML = UIXmlUtilities.buildDocumentFromXmlString(UIXmlUtilities.buildNullResponse(LangManager.getMessage(TITSCHEDA), "",iFunInput));
			try {
				iResult = manageServiceExportJDBC(null);
			} catch (Exception ex) {
				iResult = this.getMessageFromException(ex, vXML);
			}
			// Logs the function and the time measured by Chronograph.
			LogManager.log(LOGGER.DBM,"DBMigrationModule: Operation \n" +iFunInput.toString()+"\n ended in "+Chronograph.getAbsoluteElapsedTime());
		}else if ("UPD.JDB".equals(iFunInput.getMetodo())) {
			Document vXML = UIXmlUtilities.buildDocumentFromXmlString(UIXmlUtilities.buildNullResponse(LangManager.getMessage(TITSCHEDA), "",iFunInput));
			
			try {
				iResult = manageUpdateJDBC();
			} catch (Exception ex) {
				iResult = this.getMessageFromException(ex, vXML);
			}
		}else{
			manageServiceExport_TEST();
		}
	}

	// Gets an input document from the function input, makes sure it has a Setup/Program/DBM/Setup
	// node, builds a grid and a destination descriptor from it, and asks DatabaseBuilder to CREATE
	// the table; the outcome is written into iResult as a message document.
	private void manageServiceExport_TEST() {

		Document vInputDoc= null;
		if (StringUtility.isNotEmpty(iFunInput.getInput())){
			vInputDoc= UIXmlUtilities.buildDocumentFromXmlString(iFunInput.getInput());
			// Input that does not parse as XML is decoded as a function call, and the XML returned
			// by UIXmlProvider for that call is used instead.
			if(vInputDoc==null){
				//potrebbe essere che l'utente ha passato una URL
				String vInput = iFunInput.getInput();
				UIFunInputStructure vFunInput= UIFunctionDecoder.getFunInputStructure(vInput);
				vInputDoc = UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(iMainFrame, vFunInput));
			}
		}
		// With no document at all, the response is an information message at level 90 with esito
		// false naming the function.
		if (vInputDoc==null){
			Document vXML = UIXmlUtilities.buildDocumentFromXmlString(UIXmlUtilities.buildNullResponse(LangManager.getMessage(TITSCHEDA), "",iFunInput));
			iResult = addMessage(LangManager.getMessage("MSG.0121", iFunInput.toString()),"", 90,
					UIMessageObject.TYPE.INFORMATION, vXML,false);
			return;
		}
		
		try {
			// When the document already has Setup/Program/DBM, its own setup is used and none of
			// the defaults below is written.
			Element vSetupNodeGroup = (Element) vInputDoc.getRootElement().selectSingleNode("Setup/Program/DBM");
			if (vSetupNodeGroup == null){
				
				// Each level is reused if present and created if missing, so a partial
				// Setup/Program chain is completed rather than duplicated.
				Element vSetup = vInputDoc.getRootElement().element("Setup");
				if(vSetup==null)
					vSetup = vInputDoc.getRootElement().addElement("Setup");
				
				Element vProgram = vSetup.element("Program");
				if(vProgram==null)
					vProgram = vSetup.addElement("Program");
				
				Element vDBM = vProgram.element("DBM");
				if(vDBM==null)
					vDBM = vProgram.addElement("DBM");
				
				Element setup = vDBM.element("Setup");
				if (setup==null)
					setup=vDBM.addElement("Setup");	
				
				// Defaults are a JDBC descriptor with the MySQL InnoDB dialect and driver;
				// password, URL and user come from DBMPWD, JDBCCON and DBMUSR, or "" when absent.
				String value = "JDBC";
				XMLSetupUtils.setDBDescriptorType(setup, value);
				
				value = "org.hibernate.dialect.MySQLInnoDBDialect";
				XMLSetupUtils.setDialectType(setup, value);
				
				value = "com.mysql.jdbc.Driver";
				XMLSetupUtils.setDriverName(setup, value);
				
				value = iFunInput.getParamValue(DBMPWD, "");
				XMLSetupUtils.setPassword(setup, value);
				
				value = iFunInput.getParamValue(JDBCCON, "");
				XMLSetupUtils.setUrl(setup, value);
				
				value = iFunInput.getParamValue(DBMUSER, "");
				XMLSetupUtils.setUserName(setup, value);
				
				ArrayList<String> keys = null;
				XMLSetupUtils.setTableKeys(setup, keys);
				
				// The table name joins function and method with "_" and drops dots; for example
				// function "EXP" and method "TST.ABC" give "EXP_TST.ABC", then "EXP_TSTABC".
				value = StringUtility.replace(iFunInput.getFunzione() + "_" + iFunInput.getMetodo(), ".", "");
				XMLSetupUtils.setTableName(setup, value);
				
				XMLSetupUtils.setConcatKeys(setup, false);
			}
			
			// The grid wraps the whole document, so the XMLSetupUtils getters below read back the
			// setup that was just written or already present.
			UIGridXmlObject vData= new UIGridXmlObject(vInputDoc);
			DestinationDescriptor vDestDescr= buildDestinationDescriptor(vData);

			DatabaseBuilder db= new DatabaseBuilder();

			OperationParam param= new OperationParam();

			String name= XMLSetupUtils.getTableName(vData);
			Collection<String> keys= XMLSetupUtils.getTableKeys(vData);

			param.setTableName(name);
			param.setKeys(keys);
			param.setTable(vData);
			param.setDestinationDescriptor(vDestDescr);

			param.setConcatPrimaryKey(XMLSetupUtils.getConcatKeys(vData));

			// A non-null result is reported at level 30 with esito true and the table name in
			// MSG.0359; a null result gives MSG.0071 at level 90 with esito false.
			Object vResult= db.buildDatabase(OperationType.CREATE, param);
			Document vXML = UIXmlUtilities.buildDocumentFromXmlString(UIXmlUtilities.buildNullResponse(LangManager.getMessage(TITSCHEDA), "",iFunInput));
			if(vResult != null){
				iResult = addMessage(LangManager.getMessage("MSG.0359", "","",name), vResult.toString(), 30,
						UIMessageObject.TYPE.INFORMATION, vXML,true);
			}
			else{
				iResult = addMessage(LangManager.getMessage("MSG.0071"), iFunInput.toString(), 90,
					UIMessageObject.TYPE.INFORMATION, vXML, false);
			}
		}
		catch (Exception ex) {
			Document vXML = UIXmlUtilities.buildDocumentFromXmlString(UIXmlUtilities.buildNullResponse(LangManager.getMessage(TITSCHEDA), "",iFunInput));
			iResult = this.getMessageFromException(ex, vXML);
		}
		
		LogManager.log(LOGGER.DBM,"DBMigrationModule: Operation \n" +iFunInput.toString()+"\n ended in "+Chronograph.getAbsoluteElapsedTime());
	}
	
	// Builds the destination from the grid's setup. An empty descriptor type counts as JDBC and
	// gives a DBDescriptor whose dialect defaults to HSQLDialect and whose other fields default to
	// ""; any other type gives a CsvDescriptor that only carries the destination folder.
	private DestinationDescriptor buildDestinationDescriptor(UIGridXmlObject aGrid){
		DestinationDescriptor vDD= null;
		
		if(isSetupIncomplete(aGrid)){
			//TODO generate a setup from GUI
		}
		
		String vDBDT= XMLSetupUtils.getDBDescriptorType(aGrid);
		if(StringUtility.isEmpty(vDBDT))
			vDBDT= "JDBC";
		
		if("JDBC".equals(vDBDT)){
			vDD= new DBDescriptor();

			String vDialectType= XMLSetupUtils.getDialectType(aGrid);
			if(StringUtility.isEmpty(vDialectType))
				vDialectType= "org.hibernate.dialect.HSQLDialect";
			((DBDescriptor)vDD).setDialect(vDialectType);
			
			String vDriverName= XMLSetupUtils.getDriverName(aGrid);
			if(StringUtility.isEmpty(vDriverName))
				vDriverName= "";
			((DBDescriptor)vDD).setDriverName(vDriverName);
			
			String vPassword= XMLSetupUtils.getPassword(aGrid);
			if(StringUtility.isEmpty(vPassword))
				vPassword= "";
			((DBDescriptor)vDD).setPassword(vPassword);
			
			String vUser= XMLSetupUtils.getUserName(aGrid);
			if(StringUtility.isEmpty(vUser))
				vUser= "";
			((DBDescriptor)vDD).setUserName(vUser);
			
			String vUrl= XMLSetupUtils.getUrl(aGrid);
			if(StringUtility.isEmpty(vUrl))
				vUrl= "";
			((DBDescriptor)vDD).setUrl(vUrl);
		}
		else{
			vDD= new CsvDescriptor();

			String destinationFolder= XMLSetupUtils.getDestFolder(aGrid);
			if(StringUtility.isEmpty(destinationFolder))
				destinationFolder= "";
			((CsvDescriptor)vDD).setDestinationFolder(destinationFolder);
		}
		
		return vDD;
	}
	
	// Returns false for any grid, so the branch guarded by it in buildDestinationDescriptor is
	// never entered.
	private boolean isSetupIncomplete(UIGridXmlObject aGrid){
		//TODO implement this method
		
		return false;
	}

	// The sub-method is the text after the first four characters, e.g. "IMP.JDB" gives "JDB". A
	// method of four characters or fewer leaves it null, so only the full-method tests can match;
	// bare "MAT" therefore goes to the CSV handler. Tests are tried in order, and a method that
	// matches none returns null.
	private String manageServiceImport() {

		String vFunMetodo = iFunInput.getMetodo();
		String vMetodo = null;
		if (vFunMetodo != null && vFunMetodo.length() > 4) {
			vMetodo = vFunMetodo.substring(4);
		}

		String vResult = null;
		// The timer is reset here so that the elapsed time logged at the end covers only this
		// import.
		Chronograph.reset();
		Document vXML = UIXmlUtilities
				.buildDocumentFromXmlString(UIXmlUtilities.buildNullResponse(LangManager.getMessage(TITSCHEDA), "", iFunInput));
		try {
			// "IMP.ANT" is routed to the CSV handler, which treats the ANT suffix as a preview,
			// not as an import.
			if (("MAT".equals(vFunMetodo)) || "CSV".equals(vMetodo) || "IMP.ANT".equals(vFunMetodo)) {
				vResult = manageServiceCSV();
			} else if ("FUN".equals(vMetodo)) {
				vResult = manageServiceImportFromFun();
			} else if ("JDB".equals(vMetodo) || "XLS".equals(vMetodo) || "ACC".equals(vMetodo)) {
				vResult = manageServiceJdbc();
			} else if ("ODB".equals(vMetodo)) {
				vResult = manageServiceOdbc();
			} else if ("ORA".equals(vMetodo)) {
				vResult = manageServiceOracle();
			} else if ("LIS.DRV".equals(vFunMetodo)) {
				vResult = manageServiceListDrivers();
			} else if ("ODB.LST".equals(vFunMetodo)) {
				vResult = manageServiceListOdbcDataSources();
			} else if ("CS2".equals(vMetodo)) {
				vResult = manageServiceCsvV2();
			} else if ("XL2".equals(vMetodo)) {
				vResult = manageServiceXLSV2();
			}
		} catch (Exception ex) {
			LogManager.log(LOGGER.DBM, "Errore nell'esecuzione della funzione:" + iFunInput, ex);
			vResult = this.getMessageFromException(ex, vXML);
		}
		LogManager.log(LOGGER.DBM,"DBMigrationModule: Operation \n" +iFunInput.toString()+"\n ended in "+Chronograph.getAbsoluteElapsedTime());
		return vResult;
	}

	// Builds fallback connection properties from the main frame's system, user and password, then
	// delegates to manageServiceExportJDBC, which uses each property only when the function does
	// not supply that value.
	private String manageServiceImportFromFun() throws Exception {
		Properties p = new Properties();
		p.setProperty(JDBCCON, "jdbc:as400://" + MainGuiFrame.getSystem());
		p.setProperty(JDBCDRV, "com.ibm.as400.access.AS400JDBCDriver");
		p.setProperty(DBMUSER, MainGuiFrame.getUser());
		p.setProperty(DBMPWD, MainGuiFrame.getPassword());

		return manageServiceExportJDBC(p);
	}

	// Returns null, so the CS2 sub-method yields a null result from manageServiceImport.
	private String manageServiceCsvV2() {
		return null;
	}

	// Returns null, so the XL2 sub-method yields a null result from manageServiceImport.
	private String manageServiceXLSV2() {
		return null;
	}

	/**
	 * @return xml result
	 */
	public String getResult() {
		// Null when the chosen handler produced nothing, for example when the wizard dialog was
		// cancelled.
		return iResult;
	}

	// Resolves the import type and every parameter into fields and iFreeParams, trying alias names
	// in a fixed order, and throws when a value the type needs is missing or invalid. It must run
	// before any handler reads the fields, since they hold "" or their defaults until then.
	private void verifyInputValues(UIFunInputStructure aFunInputStructure) throws Exception {

		String vTpImp = aFunInputStructure.getParamValue(DBMTIPIMP);
		if (StringUtility.isEmpty(vTpImp)) {
			vTpImp = aFunInputStructure.getParamValue("TPIMP");
		}

		String vFunzioneMetodo = aFunInputStructure.getMetodo();

		String vMetodo = "";
		if (vFunzioneMetodo != null && vFunzioneMetodo.length() > 4) {
			vMetodo = vFunzioneMetodo.substring(4);
		}

		// The method suffix and the type code are checked together and the first true test wins;
		// for example method "MAT.JDB" with DBMTIPIMP "01" resolves to CSV, because the CSV test
		// comes first.
		if ("CSV".equals(vMetodo) || IMP_CSV.equals(vTpImp)) {
			iTPIMP = IMP_CSV;
		} else if ("JDB".equals(vMetodo) || IMP_JDBC.equals(vTpImp)) {
			iTPIMP = IMP_JDBC;
		} else if ("ODB".equals(vMetodo) || IMP_ODBC.equals(vTpImp)) {
			iTPIMP = IMP_ODBC;
			throw new RuntimeException(LangManager.getMsgDef("MSG.1127", "L'importazione ODBC non ï¿½ piï¿½ supportata da Oracle. Utilizzare driver JDBC o, se non disponibili, una versione di Loocup V4R1"));
		} else if ("ORA".equals(vMetodo) || IMP_ORACLE.equals(vTpImp)) {
			iTPIMP = IMP_ORACLE;
		} else if ("XLS".equals(vMetodo) || IMP_EXCEL.equals(vTpImp)) {
			iTPIMP = IMP_EXCEL;
			throw new RuntimeException(LangManager.getMsgDef("MSG.1128", "Per importare i file Excel utilizzare la scheda dell'oggetto J7XLS / XLSX"));
		}
		
		//TSCP - TIPO SCRIPT
		//PSCP - PARAMETRO DELLO SCRIPT
		//KSCP - CODICE DELLO SCRIPT
		Oggetto vScript = aFunInputStructure.getOggetto(5);
		if (StringUtility.isNotEmpty(vScript.getCodice())) {
			
			
			addPropToFreeParams(UIDBMigrationUtility.TSCP, (vScript!=null && vScript.getTipo()!=null && !vScript.getTipo().isEmpty())? vScript.getTipo(): null);
			addPropToFreeParams(UIDBMigrationUtility.PSCP, (vScript!=null && vScript.getParametro()!=null && !vScript.getParametro().isEmpty())? vScript.getParametro(): null);
			addPropToFreeParams(UIDBMigrationUtility.KSCP, (vScript!=null && vScript.getCodice()!=null && !vScript.getCodice().isEmpty())? vScript.getCodice(): null);
		}
		
		// The object-6 code is stored as the record layout (TRACCIATO), as "" when absent, and is
		// read back by the preview and migration calls.
		String vTacciato = aFunInputStructure.getCodiceOggetto6();
		addPropToFreeParams(UIDBMigrationUtility.TRACCIATO, vTacciato != null && ! vTacciato.isEmpty() ? vTacciato : null);
		
		
		// CutLongName
		String vCutLongName = aFunInputStructure.getParamValue(CUT_LONG_NAME);
		if(vCutLongName==null)
			vCutLongName = aFunInputStructure.getParamValue(CUT_LONG_NAME.toUpperCase());
		if(vCutLongName!=null)
			addPropToFreeParams(CUT_LONG_NAME, vCutLongName);
		// ColNamePrefix
		String vColPrefix= aFunInputStructure.getParamValue(COL_NAME_PREFIX);
		if(vColPrefix==null)
			vColPrefix = aFunInputStructure.getParamValue(COL_NAME_PREFIX.toUpperCase());
		if(vColPrefix!=null)
			addPropToFreeParams(COL_NAME_PREFIX, vColPrefix);
		
		// DATAMAPPING
		String vDataMapping = aFunInputStructure.getParamValue(DATAMAPPING);
		if (vDataMapping!=null) {
			addPropToFreeParams(DATAMAPPING, vDataMapping);
		}
		
		// Tabella da migrare
		iTAB = aFunInputStructure.getParamValue(DBMTABLE);
		if (StringUtility.isEmpty(iTAB)) {
			iTAB = aFunInputStructure.getParamValue("TAB");
			if (StringUtility.isEmpty(iTAB)) {
				iTAB = aFunInputStructure.getParamValue("TABLE");
			}
		}

		// Nome della tabella destinazione
		iDEST = aFunInputStructure.getParamValue(DBMDEST);
		if (StringUtility.isEmpty(iDEST)) {
			iDEST = aFunInputStructure.getParamValue("DEST", "");
		}

		// Flag che indica se migrare tutto il database o meno
		iALLTAB = aFunInputStructure.getParamValue(DBMALLTABLE);
		if (StringUtility.isEmpty(iALLTAB)) {
			iALLTAB = aFunInputStructure.getParamValue("ALLTABLE");
		}

		// User and password fall back through USER/USR and PWD/PASS; the type blocks below may
		// still fill them from type-specific names.
		iUSER = aFunInputStructure.getParamValue(DBMUSER);
		if (StringUtility.isEmpty(iUSER)) {
			iUSER = aFunInputStructure.getParamValue("USER", "");
			if (StringUtility.isEmpty(iUSER)) {
				iUSER = aFunInputStructure.getParamValue("USR", "");
			}
		}
		iPASS = aFunInputStructure.getParamValue(DBMPWD, "");
		if (StringUtility.isEmpty(iPASS)) {
			iPASS = aFunInputStructure.getParamValue("PWD", "");
			if (StringUtility.isEmpty(iPASS)) {
				iPASS = aFunInputStructure.getParamValue("PASS", "");
			}
		}

		String vMaxCol = aFunInputStructure.getParamValue(DBMMAXCOL);
		if (StringUtility.isEmpty(vMaxCol)) {
			vMaxCol = aFunInputStructure.getParamValue("MAXCOL");
		}
		// The same value is stored under two keys because the manager reads the shorter name.
		addPropToFreeParams(DBMMAXCOL, vMaxCol);
		addPropToFreeParams("MAXCOL", vMaxCol); // nome letto da UIDBMigrationManager
		
		// Row limit from DBMMAXROW, MAXROW, then NMAXROW; a missing or non-numeric value gives a
		// preview limit of -1.
		String vMaxRow = aFunInputStructure.getParamValue(DBMMAXROW);
		if (StringUtility.isEmpty(vMaxRow)) {
			vMaxRow = aFunInputStructure.getParamValue("MAXROW");
			if (StringUtility.isEmpty(vMaxRow)) {
				vMaxRow = aFunInputStructure.getParamValue("NMAXROW");
			}
		}
		addPropToFreeParams(DBMMAXROW, vMaxRow);

		try {
			iMaxPreviewRow = Integer.parseInt(vMaxRow);
		} catch (Exception exc) {
			iMaxPreviewRow = -1;
		}
		// The DBMMAXROW free param is then overwritten from DBMMAXROW or MAXROWIMP only. For
		// example, MAXROW=10 alone gives a preview limit of 10 but an empty DBMMAXROW entry.
		String vMaxRowInput = aFunInputStructure.getParamValue(DBMMAXROW);
		if (StringUtility.isEmpty(vMaxRowInput)) {
			vMaxRowInput = aFunInputStructure.getParamValue("MAXROWIMP");
		}
		addPropToFreeParams(DBMMAXROW, vMaxRowInput);
		addPropToFreeParams(DBMNONULL, aFunInputStructure.getParamValue(DBMNONULL, ""));
		
		// For CSV, object 1 decides between a directory (iCSVDIR) and a single file (iFileName).
		// Without object 1, one of DBMFILE, DBMDIR, FILE or DIR is required; a named file must
		// exist, and otherwise the directory must be given and exist.
		if (iTPIMP.equals(IMP_CSV)) {			
			String vP1 = aFunInputStructure.getParametroOggetto1();
			String vK1 = aFunInputStructure.getCodiceOggetto1();
			if (StringUtility.isNotEmpty(vP1) && StringUtility.isNotEmpty(vK1)) {
				if (TelbetixUtility.isPathDirObject("J1", vP1) ){
					iFileName = "";
					iCSVDIR = vK1;
				} else if (TelbetixUtility.isPathFileObject("J1", vP1) || TelbetixUtility.isWellKnowFileObject(aFunInputStructure.getTipoOggetto1(), vP1)){
					iFileName = vK1;
					iCSVDIR = "";
				}
			} else {
				if (StringUtility.isEmpty(aFunInputStructure.getParamValue(DBMFILE)) && 
					StringUtility.isEmpty(aFunInputStructure.getParamValue(DBMDIR)) &&
					StringUtility.isEmpty(aFunInputStructure.getParamValue("FILE")) &&
					StringUtility.isEmpty(aFunInputStructure.getParamValue("DIR")) ) {
					throw new Exception(LangManager.getMessage("MSG.0418"));
				}
				iFileName = aFunInputStructure.getParamValue(DBMFILE);
				if (StringUtility.isEmpty(iFileName)) {
					iFileName = aFunInputStructure.getParamValue("FILE");
				}
				if (StringUtility.isNotEmpty(iFileName)) {
					File f = FileUtility.getFile(iFileName);
					if (f == null || (! FileUtility.fileExists(f))) throw new Exception(LangManager.getMessage("MSG.0419"));
					iCSVDIR = "";
				} else {
					// Nome dir contenente i file .csv
					iFileName = "";
					iCSVDIR = aFunInputStructure.getParamValue(DBMDIR);
					if (StringUtility.isEmpty(iCSVDIR)) {
						iCSVDIR = aFunInputStructure.getParamValue("DIR");
					}
					if (StringUtility.isEmpty(iCSVDIR)) throw new Exception(LangManager.getMessage("MSG.0420"));
					File f = FileUtility.getFile(iCSVDIR);
					if (f == null || (! FileUtility.fileExists(f)) )throw new Exception(LangManager.getMessage("MSG.0420"));
				}
			}
			// For CSV a table value is kept only when it is a query or a stored procedure; a null
			// here later becomes "" in the table normalization step.
			if ( (iTAB != null) && (UIDBMigrationUtility.isQuery(iTAB) == false) && (UIDBMigrationUtility.isStoredProcedure(iTAB) == false)) {
				// Il nome tabella fornito viene ignorato se non e' una query o una stored procedure
				iTAB = null;
			}


			// Separator taken from DBMSEP, SEPA, then SEP; a null conversion result is replaced by
			// a separator guessed from the file.
			String vSepParam = aFunInputStructure.getParamValue(DBMSEP);
			if (StringUtility.isEmpty(vSepParam)) {
				vSepParam = aFunInputStructure.getParamValue("SEPA");
				if (StringUtility.isEmpty(vSepParam)) {
					vSepParam = aFunInputStructure.getParamValue("SEP");
				}
			}

			iCSVSEPA = UIDBMigrationUtility.setupCSVResponse2CSVString(vSepParam);

			if (iCSVSEPA == null) {
				iCSVSEPA = UIDBMigrationUtility.indovinaSeparatore(iFileName);
				if (iCSVSEPA == null) {
				}
			}
			if(iCSVSEPA==null) {
			}

			iFirsrtRowIsHead = aFunInputStructure.getParamValue(DBMHEAD);
			if (StringUtility.isEmpty(iFirsrtRowIsHead)) {
				iFirsrtRowIsHead = aFunInputStructure.getParamValue("HEAD");
			}
			
			// Empty, "0" or "NO" in any case turns headers off; any other value keeps the default
			// of true.
			if (StringUtility.isEmptyString(iFirsrtRowIsHead) || "0".equalsIgnoreCase(iFirsrtRowIsHead) || "NO".equalsIgnoreCase(iFirsrtRowIsHead)) {
				iUseHeader = false;
			}

			// An explicit width is trimmed and parsed, and with no width one is guessed from the
			// file and separator; a failure is only logged and iCSVCOL keeps its previous value.
			try {
				String vColWidth = aFunInputStructure.getParamValue(DBMCOLWDTH);
				if (StringUtility.isEmpty(vColWidth)) {
					vColWidth = aFunInputStructure.getParamValue("COL");
				}
				if (StringUtility.isEmpty(vColWidth)) {
					iCSVCOL = UIDBMigrationUtility.indovinaMaxColSize(iFileName, iCSVSEPA);
				} else {
					iCSVCOL = Integer.parseInt(vColWidth.trim());
				}
			} catch (Exception ex) {
				LogManager.error(LOGGER.DBM, "Errore non bloccante: larghezza colonne non indicata", ex);
			}
			
			//Mappa xml-excel
			addPropToFreeParams("FORMAT", aFunInputStructure.getParamValue("FORMAT"));
			if (StringUtility.isNotEmpty(aFunInputStructure.getCodiceOggetto2())){
				addPropToFreeParams(CALLSER, aFunInputStructure.getCodiceOggetto2());
			}
			
			// Without a destination, the table name is derived from the file name; a failure is
			// logged and iDEST stays empty, which verifyMandatoryImportParameters later rejects
			// for an import.
			if (StringUtility.isEmpty(iDEST)) {
				try {
					File f = FileUtility.getFile(iFileName);
					iDEST = UIDBMigrationUtility.normalizeDestTableName(f.getName());
					LogManager.log(LOGGER.DBM,LogManager.T_INFO, "Nome tabella destinazione non fornito. Dal nome file: "+f.getName()+", genero il nome tabella:"+iDEST);
				} catch (Exception exc) {
					// Non blocco per questo
					LogManager.error(LOGGER.DBM, "Nome tabella destinazione non fornito.", exc);
				}
			}
			
		} else if (iTPIMP.equals(IMP_JDBC)) {
			iJDBCCON = aFunInputStructure.getParamValue(JDBCCON);
			iJDBCDRV = aFunInputStructure.getParamValue(JDBCDRV);
			// JDBC needs both the connection URL and the driver class, otherwise MSG.0421 is
			// thrown.
			if (StringUtility.isEmpty(iJDBCCON) || StringUtility.isEmpty(iJDBCDRV)) {
				throw new Exception(LangManager.getMessage("MSG.0421"));
			}
			
			//dati extra per la connessione al database
			iSourceParams = getPropertyParams(aFunInputStructure.getParamValue(JDBCSRCEP));
			
			if (StringUtility.isEmpty(iUSER)) {
				iUSER = aFunInputStructure.getParamValue("JDBCUSR", "");
			}
			if (StringUtility.isEmpty(iPASS)) {
				iPASS = aFunInputStructure.getParamValue("JDBCPWD", "");
			}
			if (StringUtility.isEmpty(iALLTAB)) {
				iALLTAB = aFunInputStructure.getParamValue("JDBCALLTAB");
			}
			if (StringUtility.isEmpty(iTAB)) {
				iTAB = aFunInputStructure.getParamValue("JDBCTAB");
			}
			if (StringUtility.isNotEmpty(iJDBCCON)) {
				int vPos = iJDBCCON.lastIndexOf('/');
				if (vPos > 0 && (vPos + 1) < iJDBCCON.length()) {
					iCATALOG = iJDBCCON.substring(vPos + 1);
				}
			}
		} else if (iTPIMP.equals(IMP_ODBC)) {
			iODBCCON = aFunInputStructure.getParamValue("ODBCCON");
			if (StringUtility.isEmpty(iODBCCON)) {
				iODBCCON = aFunInputStructure.getParamValue("ODBCSRC");
			}
			// ODBC needs a data source from ODBCCON or ODBCSRC, otherwise MSG.0422 is thrown.
			if (StringUtility.isEmpty(iODBCCON)) {
				throw new Exception(LangManager.getMessage("MSG.0422"));
			}
			if (StringUtility.isEmpty(iUSER)) {
				iUSER = aFunInputStructure.getParamValue("ODBCUSR", "");
			}
			if (StringUtility.isEmpty(iPASS)) {
				iPASS = aFunInputStructure.getParamValue("ODBCPWD", "");
			}
		} else if (iTPIMP.equals(IMP_ORACLE)) {
			// Server and database are not checked here; manageServiceOracle checks them after this
			// method returns.
			iORCSRV = aFunInputStructure.getParamValue("ORCSRV");
			iORCDB = aFunInputStructure.getParamValue("ORCDB");
			if (StringUtility.isEmpty(iUSER)) {
				iUSER = aFunInputStructure.getParamValue("ORCUSR", "");
			}
			if (StringUtility.isEmpty(iPASS)) {
				iPASS = aFunInputStructure.getParamValue("ORCPWD", "");
			}
		} else if (iTPIMP.equals(IMP_EXCEL)) {
			// A given sheet or table is converted with getExcelJDBCTableName; otherwise the
			// all-tables flag "1" selects ALL_TABLES, and anything else leaves "".
			if (StringUtility.isEmpty(iTAB)) {
				iTAB = aFunInputStructure.getParamValue("XLSTAB");
			}
			if (StringUtility.isEmpty(iTAB)) {
				iTAB = aFunInputStructure.getParamValue(DBMTABLE);
			}
			if (StringUtility.isNotEmpty(iTAB)) {
				iTAB = UIDBMigrationUtility.getExcelJDBCTableName(iTAB);
			} else if ("1".equals(iALLTAB)) {
				iTAB = ALL_TABLES;
			} else {
				iTAB = "";
			}
			// The file comes from the object-1 code, then DBMFILE, then XLSFILE, and must exist,
			// otherwise MSG.0423 or MSG.0424 is thrown.
			iFileName = aFunInputStructure.getCodiceOggetto1();
			if (StringUtility.isEmpty(iFileName)) {
				iFileName = aFunInputStructure.getParamValue(DBMFILE);
				if (StringUtility.isEmpty(iFileName)) {
					iFileName = aFunInputStructure.getParamValue("XLSFILE");
				}
				if (StringUtility.isEmpty(iFileName)) {
					iFileName = aFunInputStructure.getParamValue(DBMFILE);
				}
				if (StringUtility.isEmpty(iFileName)) {
					throw new Exception(LangManager.getMessage("MSG.0423"));
				}
			}
			File f = FileUtility.getFile(iFileName);
			if (!FileUtility.fileExists(f)) {
				throw new Exception(LangManager.getMessage("MSG.0424"));
			}
			if (StringUtility.isEmpty(iDEST)) {
				try {
					iDEST = UIDBMigrationUtility.normalizeDestTableName(iTAB);
					LogManager.info(LOGGER.DBM,"Nome tabella destinazione non fornito. Dal nome del foglio: "+iTAB+", genero il nome tabella:"+iDEST);
				} catch (Exception exc) {
					// Non blocco per questo
					LogManager.error(LOGGER.DBM,"Nome tabella destinazione non fornito.", exc);
				}
			}

			// A spreadsheet is read through the JDBC-ODBC bridge, with the file as the read-only
			// DBQ of the connection string.
			iJDBCDRV = "sun.jdbc.odbc.JdbcOdbcDriver";
			iJDBCCON = "jdbc:odbc:Driver={Microsoft Excel Driver (*.xls)};DBQ=" + iFileName + ";ReadOnly=True;";

			iFirsrtRowIsHead = aFunInputStructure.getParamValue(DBMHEAD);
			// Unlike the CSV block, only an empty header value turns headers off here; for example
			// DBMHEAD "0" keeps them on and appends FirstRowHasNames=1.
			if (StringUtility.isEmptyString(iFirsrtRowIsHead)) {
				iUseHeader = false;
			}
			if (iUseHeader) {
				iJDBCCON = iJDBCCON + "FirstRowHasNames=1;";
			}
			// Utilizzo il campo iCATALOG per passare al motore xls il nome del file di cui fare il preview
			iCATALOG = iFileName;
			//add free params
			addPropToFreeParams("FILE", iFileName);
			//Mappa xml-excel
			addPropToFreeParams("FORMAT", aFunInputStructure.getParamValue("FORMAT"));
			if (StringUtility.isNotEmpty(aFunInputStructure.getCodiceOggetto2())){
				addPropToFreeParams(CALLSER, aFunInputStructure.getCodiceOggetto2());
			}
			
			
			if (StringUtility.isEmpty(iUSER)) {
				iUSER = aFunInputStructure.getParamValue("XLSUSR", "");
			}
			if (StringUtility.isEmpty(iUSER)) {
				iUSER = aFunInputStructure.getParamValue(DBMUSER, "");
			}
			if (StringUtility.isEmpty(iPASS)) {
				iPASS = aFunInputStructure.getParamValue("XLSPWD", "");
			}
			if (StringUtility.isEmpty(iPASS)) {
				iPASS = aFunInputStructure.getParamValue(DBMPWD, "");
			}
		}
		
		//properties per chiamata servizi esterni
		if (StringUtility.isNotEmpty(aFunInputStructure.getParamValue(CALLSER))) {
			addPropToFreeParams(CALLSER, aFunInputStructure.getParamValue(CALLSER));
		}
		
		// A null or empty table becomes "", or ALL_TABLES when the all-tables flag is "1".
		if (iTAB == null || StringUtility.isEmpty(iTAB)) {
			iTAB = "";
			if ("1".equals(iALLTAB)) {
				iTAB = ALL_TABLES;
			}
		}

		// Nome libreria
		iLIB = aFunInputStructure.getParamValue(DBMLIB, "");
		if (StringUtility.isEmpty(iLIB)) {
			iLIB = aFunInputStructure.getParamValue("LIB", "");
		}

		String vUpdateDestTable = aFunInputStructure.getParamValue(DBMUPD);
		if (StringUtility.isEmpty(vUpdateDestTable)) {
			vUpdateDestTable = aFunInputStructure.getParamValue("UPD");
		}
		iUPD = "1".equals(vUpdateDestTable) ? 1 : 0;

		String vFieldNameAuto = aFunInputStructure.getParamValue(DBMFNAUT);
		if ("1".equalsIgnoreCase(vFieldNameAuto)) {
			addPropToFreeParams(DBMFNAUT, "1");
		}
		
		// Member name copied only when non-empty.
		String vAlias = aFunInputStructure.getParamValue(DBMMEMBER);
		if (StringUtility.isNotEmpty(vAlias)){
			addPropToFreeParams(DBMMEMBER, vAlias);
		}
	}

	// Splits on ';' and then on '='; for example "a=1;b=2" gives {a=1, b=2}. A token without
	// exactly one '=' is dropped, e.g. "url=x=y" splits into three parts and "k=" into one part.
	// Empty input returns null.
	private Properties getPropertyParams(String paramValue) {
		 
		if (StringUtility.isNotEmpty(paramValue)){
			Properties p = new Properties();
			String[] tok = paramValue.split(";");
			
			for (int i =0; i< tok.length ; i++){
				 String[] t = tok[i].split("=");
				 if (t!=null && t.length==2){
					 p.put(t[0], t[1]);
				 }
			}
			 return p;
		}
		 return null;
		 
	}
	
	// Parses a fixed sample string, storing each pair together with a copy whose key and value are
	// prefixed "p" and "v", and prints every entry read with both get and getProperty.
	public static void main(String[] args){
		String paramValue = "aaaa=bbb;cccc=dddd;eee=fff";
		 Properties p = new Properties();
		 String[] tok = paramValue.split(";");
		 
		 for (int i =0; i< tok.length ; i++){
			 String[] t = tok[i].split("=");
			 if (t!=null && t.length==2){
				 p.put(t[0], t[1]);
				 p.setProperty("p"+t[0], "v"+t[1]);
			 }
		 }
		 
		 Enumeration e = p.keys();
		 while (e.hasMoreElements()){
			 Object key = e.nextElement();
			 System.out.println(key + "= " + p.get(key));
			 System.out.println(key + "= " + p.getProperty((String)key));
		 }
		
	}
	
	// A null key is ignored and a null value is stored as "", since the Hashtable behind
	// Properties rejects null values; a later call with the same key replaces the earlier value.
	private void addPropToFreeParams(String aKey, String aValue) {
		if (aKey == null)
			return;
		if (iFreeParams == null) {
			iFreeParams = new Properties();
		}
		if (aValue == null) {
			aValue = "";
		}
		iFreeParams.put(aKey, aValue);
	}

	// The short text is the exception message, or its toString when the message is null. The long
	// text is the function string plus the UIDBMigrationException long message, the stack trace of
	// the cause, or the localized message, in that order of preference. A level 90 message is
	// appended to the given document with esito false; if serialization fails the result is "".
	private String getMessageFromException(Exception ex, Document vXML) {

		String vResult = "";
		StringBuffer longMsg = new StringBuffer(iFunInput.toString());
		longMsg.append("\n");
		String vMsg = ex.getMessage();
		if (vMsg == null) {
			vMsg = ex.toString();
		}
		if (ex instanceof UIDBMigrationException) {
			vMsg = ((UIDBMigrationException) ex).getMessage();
			longMsg.append(((UIDBMigrationException) ex).getLongMsg());
		} else if (ex.getCause() != null) {
			longMsg.append("\n");
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.getCause().printStackTrace(printWriter);
			longMsg.append(writer.toString());
		} else {
			longMsg.append(ex.getLocalizedMessage());
			longMsg.append("\n");
		}
		Element vMessaggioEl = UIXmlUtilities.buildMessageElement(vMsg, longMsg.toString(), 90,
				UIMessageObject.TYPE.INFORMATION);
		UIXmlUtilities.addMessage(vMessaggioEl, vXML);
		UIXmlUtilities.setEsito(vXML, false);
		try {
			vResult = UIXmlUtilities.writeToStringFromDocument(vXML);
		} catch (Exception ex2) {
			LogManager.error(ex2);
		}
		return vResult;
	}

	// Returns the driver list from UIDBMigrationUtility as is.
	private String manageServiceListDrivers() {
		return UIDBMigrationUtility.listDriver();
	}

	@SuppressWarnings("unchecked")
	private String manageServiceListOdbcDataSources() {

		String vResult = null;

		String vOdbcDataSourcesType = "User"; // User oppure System
		if (iFunInput.getParamValue("SRCTYPE") != null) {
			vOdbcDataSourcesType = iFunInput.getParamValue("SRCTYPE");
		}
		if (StringUtility.isEmpty(vOdbcDataSourcesType)) {
			vOdbcDataSourcesType = "User";
		}

		Document vDoc = UIXmlUtilities.buildLoocupDocument("Base", iFunInput);

		try {
			GestoreOdbcSources vGestoreOdbc = new GestoreOdbcSources(MainGuiFrame.getClientSessionID(),
					vOdbcDataSourcesType);
			Vector<OdbcSource> vAll = vGestoreOdbc.readAll();

			if ("EXB".equals(iFunInput.getProgramma())) {
				vDoc.getRootElement();
				UIGridColumn[] vCols = { new UIGridColumn("ODBCCOD", LangManager.getMsgDef("VAL.0003", "Codice"), "", "35", "", "J1ODBC", "", ""),
						new UIGridColumn("ODBCDES", LangManager.getMsgDef("VAL.0031", "Descrizione"), "", "35", "", "", "", "")
				};
				UIGridRow[] vRows = new UIGridRow[vAll.size()];
				for (int i = 0; i < vAll.size(); i++) {
					OdbcSource vOdbcSource = vAll.elementAt(i);
					vRows[i] = new UIGridRow("", "", "",
							new String[] { vOdbcSource.getCodice(), vOdbcSource.getDescrizione() });
				}
				UIGridXmlObject vTable = new UIGridXmlObject(vCols, vRows);
				vResult = vTable.getXml("", iFunInput.toString(), "", "");

			} else {
				Element vRoot = vDoc.getRootElement();
				for (int i = 0; i < vAll.size(); i++) {
					OdbcSource vOdbcSource = vAll.elementAt(i);
					vRoot.addElement("Oggetto").addAttribute("Tipo", "").addAttribute("Parametro", "")
							.addAttribute("Codice", vOdbcSource.getCodice())
							.addAttribute("Testo", vOdbcSource.getDescrizione());
				}
				vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
			}
		} catch (Exception exc) {
			LogManager.error(exc);
		}
		return vResult;
	}

	// Previews or imports one CSV file; whole-directory imports are rejected with a
	// RuntimeException, and a missing or non-existent file gives MSG.0418 or MSG.0419.
	private String manageServiceCSV() throws Exception {

		String vResult = UIXmlUtilities.buildNullResponse(LangManager.getMessage(TITSCHEDA), "", iFunInput);
		UIGridXmlObject vXmlTable = null;

		verifyInputValues(iFunInput);

		String vFunMetodo = iFunInput.getMetodo();

		if (StringUtility.isNotEmptyString(iCSVDIR)) {
			throw new RuntimeException("Importazione di tutti i file di una cartella non supportato!");
		}

		if (StringUtility.isNotEmptyString(iFileName)) {
			// The column width is stored in free params only when it is not already there, so a
			// width from the function variables or earlier code wins.
			String vMaxWidth = iFreeParams.getProperty(DBMCOLWDTH);
			if(StringUtility.isEmpty(vMaxWidth)){
				iFreeParams.put(DBMCOLWDTH, iCSVCOL + "");
			}
			
			
			File vCsvFile = FileUtility.getFile(iFileName);
			if (FileUtility.fileExists(vCsvFile) && vCsvFile.isDirectory() == false) {

				// The name is split at its last dot; for example "orders.csv" gives "orders" and
				// ".csv".
				String vCsvFileFullName = vCsvFile.getName();
				String vCsvFileName = vCsvFileFullName.substring(0, vCsvFileFullName.lastIndexOf('.'));
				String vCsvFileExt = vCsvFileFullName.substring(vCsvFileFullName.lastIndexOf('.'));	

				// MAT, MAT.CSV, or a method whose suffix is ANT produces a preview grid. Every
				// function variable is first copied into free params, replacing entries with the
				// same key.
				if (vFunMetodo.equals("MAT") || vFunMetodo.equals("MAT.CSV") || vFunMetodo.substring(4).trim().equals("ANT")) {

					Hashtable<String,String> vParams= iFunInput.getParamVarList();
					Set<String> vKeySet= vParams.keySet();
					for(String key: vKeySet)
						addPropToFreeParams(key, vParams.get(key));
					
					vXmlTable = UIDBMigrationManager.buildCSVXmlMatrix(vCsvFile.getParentFile().getAbsolutePath(),
							vCsvFileName, iCSVSEPA, iUseHeader, vCsvFileExt, iCSVCOL, iLIB, iUPD, iDEST, iMaxPreviewRow, iFreeParams, iTAB);
					String vRecordFormat = iFreeParams != null ? (String) iFreeParams.get(UIDBMigrationUtility.TRACCIATO) : null;
					Oggetto vScp = UIDBMigrationUtility.getScript(iFreeParams);
					UIDBMigrationUtility.addSetup(vXmlTable, vScp, vRecordFormat);
					vResult = vXmlTable.getXml(LangManager.getMessage(TITSCHEDA), iFunInput.toString(),
							LangManager.getMessage(TITSCHEDA), LangManager.getMessage(TITSCHEDA2), "", false, true);
				} else { // Importazione in tabella
					verifyMandatoryImportParameters();
					
					if ("1".equals(iFunInput.getParamValue(DBMUSETHRD))) {
						String result = UIDBMigrationManager.migrateCSVFileNoThread(vCsvFile.getParentFile().getAbsolutePath(), vCsvFileName, iCSVSEPA, iUseHeader, vCsvFileExt,
								iCSVCOL, iLIB, iUPD, iDEST, iFreeParams);
						vResult = createResultXmlMsg(result,iUPD);
					} else {
					String result=	UIDBMigrationManager.migrateCSVFileNoThread(vCsvFile.getParentFile().getAbsolutePath(), vCsvFileName, iCSVSEPA, iUseHeader, vCsvFileExt,
								iCSVCOL, iLIB, iUPD, iDEST, iFreeParams);
					vResult = createResultXmlMsg(result,iUPD);

					}
				}
			} else {
				throw new Exception(LangManager.getMessage("MSG.0419"));
			}

		} else {
			throw new Exception(LangManager.getMessage("MSG.0418"));
		}
		return vResult;
	}

	// Both checks run before throwing, so when both are missing the exception text is the MSG.0415
	// text and the MSG.0416 text joined by a newline.
	private void verifyMandatoryImportParameters() throws Exception {
		String vErrorMessage = null;
		if (StringUtility.isEmpty(iDEST)) {
			vErrorMessage = LangManager.getMessage("MSG.0415");						
		}
		if (StringUtility.isEmpty(iLIB)) {
			if (vErrorMessage == null) {
				vErrorMessage = LangManager.getMessage("MSG.0416");				
			} else {
				vErrorMessage += "\n" + LangManager.getMessage("MSG.0416");
			}
		}
		if (vErrorMessage != null) {
			throw new Exception(vErrorMessage);
		}

	}

	// Handles JDBC, XLS and ACC sub-methods. An empty response is serialized first as the fallback
	// result. Methods starting with INF return a metadata grid; MAT returns a preview grid; any
	// other method migrates into the main system's database. The engine, when one was created, is
	// closed at the end.
	private String manageServiceJdbc() throws Exception {
		String vResult = UIXmlUtilities.buildNullResponse("", "", iFunInput);
		Document vXML = UIXmlUtilities.buildDocumentFromXmlString(vResult);
		UIGridXmlObject vXmlTable = null;
		
		try {
			vResult = UIXmlUtilities.writeToStringFromDocument(vXML);
		} catch (Exception ex) {
			LogManager.error(ex);
		}
		
		UIDBMigrationEngine vDBMEngine = null;

		verifyInputValues(iFunInput);

		String vFunMetodo = iFunInput.getMetodo();

		// Missing URL or driver returns MSG.0422 at level 90 with esito false instead of throwing.
		if (StringUtility.isEmpty(iJDBCCON) || StringUtility.isEmpty(iJDBCDRV)) {
			vResult = addMessage(LangManager.getMessage("MSG.0422"), iFunInput.toString(), 90,
					UIMessageObject.TYPE.INFORMATION, vXML, false);
			return vResult;
		}

		String vRecordFormat = iFreeParams != null ? (String) iFreeParams.get(UIDBMigrationUtility.TRACCIATO) : null;
		Oggetto vScp = UIDBMigrationUtility.getScript(iFreeParams);
		
		if (StringUtility.startsWith(vFunMetodo, "INF")) {

			//Accesso ai metadati
			String vInfoType= iFunInput.getParamValue("INFOT");
			vDBMEngine = new UIDBMigrationEngine(iJDBCDRV, iJDBCCON, iUSER, iPASS, iSourceParams, iFreeParams);
			vXmlTable = vDBMEngine.getMetaData(this.iCATALOG, iTAB, vInfoType, "EXB");
			vResult = vXmlTable.getXml(LangManager.getMessage(TITSCHEDA), this.iFunInput.toString(),
					LangManager.getMessage(TITSCHEDA),
					LangManager.getMessage(TITSCHEDA2));

			
		}else if (StringUtility.startsWith(vFunMetodo, "MAT")) {

			if (StringUtility.isEmpty(iTAB)) {
				vResult = addMessage(LangManager.getMessage("MSG.0428"), iFunInput.toString(), 90,
						UIMessageObject.TYPE.INFORMATION, vXML, false);
				return vResult;
			} else {
				vDBMEngine = new UIDBMigrationEngine(iJDBCDRV, iJDBCCON, iUSER, iPASS, iSourceParams, iFreeParams);

				// Queries and stored procedures are previewed as statements; a spreadsheet sheet
				// is turned into a SELECT; any other value is previewed as a table name.
				if (UIDBMigrationUtility.isQuery(iTAB) || UIDBMigrationUtility.isStoredProcedure(iTAB)) {
					vXmlTable = vDBMEngine.getImportPreviewQry(iTAB, vScp, vRecordFormat, iMaxPreviewRow,null);
				} else if (iTPIMP.equals(IMP_EXCEL)) {
					//replace newline
					

					String vQuery = StringUtility.replace(iTAB, "\r\n", " "); 
					vQuery = StringUtility.replace(vQuery, "\n", " "); 
					vQuery = "SELECT * FROM " + StringUtility.replace(vQuery, "\r", " "); 
					vXmlTable = vDBMEngine.getImportPreviewQry(vQuery,vScp,vRecordFormat,iMaxPreviewRow,null);
				} else {
					vXmlTable = vDBMEngine.getImportPreview(iTAB,vScp,vRecordFormat,iMaxPreviewRow);
				}
				
				UIDBMigrationUtility.addSetup(vXmlTable, vScp, vRecordFormat);
				vResult = vXmlTable.getXml(LangManager.getMessage(TITSCHEDA), this.iFunInput.toString(),
						LangManager.getMessage(TITSCHEDA),
						LangManager.getMessage(TITSCHEDA2));
			}
		} else {
			verifyMandatoryImportParameters();
			String vIASP= iFreeParams!=null ? (String) iFreeParams.get(IASP) : null; 
			// The target URL is built for DB2400 from the main system, the library and an optional
			// IASP, and the target is reached with the main frame's credentials; DBMMAXCOL
			// defaults to -1.
			String vUrl= UIDBMigrationUtility.createUrl(UIFileEditService.Database.DB2400.name(), MainGuiFrame.getSystem(), iLIB, vIASP); 
			int vMaxCol = UIDBMigrationUtility.getInt(iFreeParams != null ? iFreeParams.getProperty(DBMMAXCOL) : "-1", -1);
			vDBMEngine = new UIDBMigrationEngine(iJDBCDRV, iJDBCCON, iUSER, iPASS, iFreeParams, UIFileEditService.Database.DB2400.getDriverClass(), vUrl, MainGuiFrame.getUser(), MainGuiFrame.getPassword(), null, iUPD, vMaxCol, AbstractNetServer.getInstance().isSSOConnectionType(MainGuiFrame.getClientSessionID()), iFreeParams);
			String vText = null;
			if (iTAB.equals(ALL_TABLES)) {
				vText = LangManager.getMessage("MSG.0427");
				LoocupMessage vMsg = vDBMEngine.migrateAllTables();
				vResult = vMsg.toXmlString();
			} else {
				// iTPIMP is assigned the IMP_* constant object itself in verifyInputValues, so the
				// reference comparison matches. An empty table is an error except for a
				// spreadsheet, where the first active sheet of the file held in iCATALOG is used.
				if (StringUtility.isEmpty(iTAB) && iTPIMP != IMP_EXCEL) {
					throw new Exception(LangManager.getMessage("MSG.0428"));
				} else if (StringUtility.isEmpty(iTAB) && iTPIMP == IMP_EXCEL) {
					iTAB = UIDBMigrationUtility.getFirstActiveSheet(vDBMEngine, iCATALOG);
				}

				vText = LangManager.getMessage("MSG.0429", iTAB);
				LoocupMessage vMsg = vDBMEngine.migrateSingleTable(iTAB,vScp,vRecordFormat,iDEST);
				vResult = vMsg.toXmlString();

			}
			Element vMessaggioEl= null;
			try {
				// The engine's message XML is parsed and given a TestoCompleto that includes the
				// function; if parsing fails, MSG.0430 is reported at level 30 with esito false.
				vMessaggioEl = UIXmlUtilities.buildElementFromString(vResult);
				vMessaggioEl.addAttribute("TestoCompleto", vText + "\nFunction=" + iFunInput.toString());
				UIXmlUtilities.addMessage(vMessaggioEl, vXML);
				UIXmlUtilities.setEsito(vXML, true);
			}catch(Exception exc) {
				LogManager.error("Eccezione controllata - Exception controlled");
				LogManager.error(exc);
				vMessaggioEl = UIXmlUtilities.buildMessageElement(
						LangManager.getMessage("MSG.0430"), vText + "\nFunction=" + iFunInput.toString(), 30,
						UIMessageObject.TYPE.INFORMATION);
				UIXmlUtilities.addMessage(vMessaggioEl, vXML);
				UIXmlUtilities.setEsito(vXML, false);
			}
			try {
				vResult = UIXmlUtilities.writeToStringFromDocument(vXML);
			} catch (Exception ex2) {
				LogManager.error(ex2);
			}
		}

		if (vDBMEngine != null) {
			try {
				vDBMEngine.closeAll();
			} catch (Exception exc) {
				LogManager.error(exc);
			}
		}

		return vResult;
	}

	// Builds a message at the given level and type with the function string as its long text,
	// appends it to the document, sets esito and serializes; the result is null if serialization
	// fails.
	private String addMessage(String aTesto, String aTestoCompleto, int aLivello, TYPE aTipoMessaggio, Document aXmlDoc, boolean aEsito) {
		Element vMessaggioEl = UIXmlUtilities.buildMessageElement(aTesto, iFunInput.toString(), aLivello,
				aTipoMessaggio);
		UIXmlUtilities.addMessage(vMessaggioEl, aXmlDoc);
		UIXmlUtilities.setEsito(aXmlDoc, aEsito);
		String vResult = null;
		try {
			vResult = UIXmlUtilities.writeToStringFromDocument(aXmlDoc);
		} catch (Exception ex2) {
			LogManager.error(ex2);
		}
		return vResult;
	}

	@SuppressWarnings("unchecked")
	private String manageServiceOdbc() throws Exception {

		String vResult = UIXmlUtilities.buildNullResponse("", "", iFunInput);
		Document vXML = UIXmlUtilities.buildDocumentFromXmlString(vResult);
		UIGridXmlObject vXmlTable = null;
		
		try {
			vResult = UIXmlUtilities.writeToStringFromDocument(vXML);
		} catch (Exception ex) {
			LogManager.error(ex);
		}
		
		verifyInputValues(iFunInput);

		String vFunMetodo = iFunInput.getMetodo();

		if (StringUtility.isEmpty(iODBCCON)) {
			vResult = addMessage(LangManager.getMessage("MSG.0422"), iFunInput.toString(), 90,
					UIMessageObject.TYPE.INFORMATION, vXML, false);
			return vResult;
		}

		if (vFunMetodo.equals("MAT.ODB")) {
			if (StringUtility.isEmpty(iTAB)) {
				vResult = addMessage(LangManager.getMessage("MSG.0428"), iFunInput.toString(), 90,
						UIMessageObject.TYPE.INFORMATION, vXML, false);
				return vResult;
			} else {
				vXmlTable = UIDBMigrationManager.buildOdbcMatrix(iODBCCON, iUSER, iPASS, iTAB, iFreeParams);

				vResult = vXmlTable.getXml(LangManager.getMessage(TITSCHEDA), this.iFunInput.toString(),
						LangManager.getMessage(TITSCHEDA),
						LangManager.getMessage(TITSCHEDA2));
			}
		} else if (vFunMetodo.equals("INF.ODB")) {
			vResult = addMessage("Acesso alle informazioni di fonte dati ODBC non implementato!", iFunInput.toString(), 60,
					UIMessageObject.TYPE.INFORMATION, vXML, false);
		} else {
			verifyMandatoryImportParameters();

			// "1" chooses the manager's threaded migrate call, anything else the NoThread variant;
			// both report the same success message.
			if ("1".equals(iFunInput.getParamValue(DBMUSETHRD))) {
				UIDBMigrationManager.migrateOdbcDB(iODBCCON, iUSER, iPASS, iTAB, iLIB, iUPD, iDEST, iFreeParams);
				vResult = addMessage(LangManager.getMessage("MSG.0430"), iFunInput.toString(), 20,
						UIMessageObject.TYPE.INFORMATION, vXML, true);
			} else {
				UIDBMigrationManager.migrateOdbcDBNoThread(iODBCCON, iUSER, iPASS, iTAB, iLIB, iUPD, iDEST, iFreeParams);
				vResult = addMessage(LangManager.getMessage("MSG.0430"), iFunInput.toString(), 20,
						UIMessageObject.TYPE.INFORMATION, vXML, true);
			}
		}

		return vResult;
	}

	// Same flow as the ODBC handler for Oracle, but server and database are both required
	// (MSG.0431) and the migrate calls take no destination name.
	private String manageServiceOracle() throws Exception {

		String vResult = UIXmlUtilities.buildNullResponse("", "", iFunInput);
		Document vXML = UIXmlUtilities.buildDocumentFromXmlString(vResult);
		UIGridXmlObject vXmlTable = null;
		
		try {
			vResult = UIXmlUtilities.writeToStringFromDocument(vXML);
		} catch (Exception ex) {
			LogManager.error(ex);
		}
		
		verifyInputValues(iFunInput);

		if (StringUtility.isEmpty(iORCDB) || StringUtility.isEmpty(iORCSRV)) {
			vResult = addMessage(LangManager.getMessage("MSG.0431"), iFunInput.toString(), 90,
					UIMessageObject.TYPE.INFORMATION, vXML, false);
			return vResult;
		}

		String vFunMetodo = iFunInput.getMetodo();

		if (vFunMetodo.equals("MAT.ORA")) {
			if (StringUtility.isEmpty(iTAB)) {
				vResult = addMessage(LangManager.getMessage("MSG.0428"), iFunInput.toString(), 90,
						UIMessageObject.TYPE.INFORMATION, vXML, false);
				return vResult;
			} else {
				vXmlTable = UIDBMigrationManager.buildOracleMatrix(iORCSRV, iORCDB, iUSER, iPASS, iTAB, iFreeParams);

				vResult = vXmlTable.getXml(LangManager.getMessage(TITSCHEDA), this.iFunInput.toString(),
						LangManager.getMessage(TITSCHEDA),
						LangManager.getMessage(TITSCHEDA2));
			}
		} else if (vFunMetodo.equals("INF.ORA")) {
			vResult = addMessage("Acesso alle informazioni di fonte dati ORACLE non implementato!", iFunInput.toString(), 60,
					UIMessageObject.TYPE.INFORMATION, vXML, false);
		}else{
		
			verifyMandatoryImportParameters();
	
			if ("1".equals(iFunInput.getParamValue(DBMUSETHRD))) {
				UIDBMigrationManager.migrateOracleDB(iORCSRV, iORCDB, iUSER, iPASS, iTAB, iLIB, iUPD, iFreeParams);
				vResult = addMessage(LangManager.getMessage("MSG.0430"), iFunInput.toString(), 20,
						UIMessageObject.TYPE.INFORMATION, vXML, true);
			} else {
				UIDBMigrationManager.migrateOracleDBNoThread(iORCSRV, iORCDB, iUSER, iPASS, iTAB, iLIB, iUPD, iFreeParams);
				vResult = addMessage(LangManager.getMessage("MSG.0430"), iFunInput.toString(), 20,
						UIMessageObject.TYPE.INFORMATION, vXML, true);
			}
		}
		return vResult;
	}

	// Shows the import wizard. The import type comes from DBMTIPIMP/TPIMP or the IMP.xxx method;
	// when neither gives one, a general form asks for it. The type-specific form is then shown,
	// and its setup becomes the parameter of a new IMP.xxx function that replaces iFunInput and
	// runs through manageServiceImport. Cancelling any dialog returns null.
	private String manageWizardImport() {
		String vResult = null;
		// Verifico il funzione e metodo per capire se devo
		// lanciare o meno un wizard
		try {
			String[] vSecList = new String[1];
			int vTipoImp = -1;
			String vTipoImpStr = iFunInput.getParamValue(DBMTIPIMP);
			if (StringUtility.isEmpty(vTipoImpStr)) {
				vTipoImpStr = iFunInput.getParamValue("TPIMP");
			}
			try {
				// A missing or non-numeric type gives -1, which leaves only the method tests to
				// choose the section.
				vTipoImp = Integer.parseInt(vTipoImpStr);
			} catch (Exception exc) {
				vTipoImp = -1;
			}
			String vFunMetodo = iFunInput.getMetodo();

			// A method test and a type test share each branch, so the first true one wins; for
			// example method "IMP.JDB" with TPIMP 1 picks CSV.
			if ("IMP.CSV".equals(vFunMetodo) || vTipoImp == 1) {
				vSecList[0] = "G.DBM.ICS";
				vTipoImp = 1;
			} else if ("IMP.JDB".equals(vFunMetodo) || vTipoImp == 2) {
				vSecList[0] = "G.DBM.IJD";
				vTipoImp = 2;
			} else if ("IMP.ODB".equals(vFunMetodo) || vTipoImp == 3) {
				vSecList[0] = "G.DBM.IOD";
				vTipoImp = 3;
			} else if ("IMP.ORA".equals(vFunMetodo) || vTipoImp == 4) {
				vSecList[0] = "G.DBM.IOR";
				vTipoImp = 4;
			} else if ("IMP.XLS".equals(vFunMetodo) || vTipoImp == 5) {
				vSecList[0] = "G.DBM.IXL";
				vTipoImp = 5;
			} else if ("IMP.ACC".equals(vFunMetodo) || vTipoImp == 6) {
				vSecList[0] = "G.DBM.IAC";
				vTipoImp = 6;
			} else {
				//Richiedo il tipo di Importazione che debbo fare
				vSecList = null;
			}

			// J2EE gestione della scheda di parametri
			String vParamG30 = "XMLRS(0)";
			Oggetto vForm = null;
			String vContesto = MainGuiFrame.getDescAmbiente();
			String vUtente = MainGuiFrame.getUser();
			String vNomeSetup = "**";
			Oggetto vFormDaFiltrare = new Oggetto("RE", "L-", "EDT_SCH", "");
			
			// Only a type still negative triggers the chooser form, whose first Risposta with a
			// non-empty Ris attribute supplies the type as an integer.
			if (vTipoImp < 0) {
				//E' stato selezionato dal menu'
				vForm = new Oggetto("RE", "U-", "GDBMGEN", "");

				String vParam = SetupUtility.getG30Param(false, 0, true, false);
				UIFunInputStructure vFun = SetupUtility.paramsToFun("GES.EDT", vParam, vForm, vContesto, vUtente,
						vNomeSetup, null, null, vFormDaFiltrare, new String[] { "G.DBM.GEN" });
				vFun.setSetupGrafico(iFunInput.getSetupGrafico());
				UIDialogSetupEngine vSetupEngine = new UIDialogSetupEngine(iMainFrame, iMainFrame, vFun);
				if (vSetupEngine.getExitMode() == 1) {
					vResult = vSetupEngine.getResult();
					if (vResult == null) {
						return null;
					} else {
						Document vDocResp = UIXmlUtilities.buildDocumentFromXmlString(vResult);
						Element vTipoImpElem = (Element) vDocResp.selectSingleNode("/*/Risposte/Risposta[@Ris!='']");
						if (vTipoImpElem == null) {
							return null;
						}
						try {
							vTipoImp = Integer.parseInt(vTipoImpElem.attributeValue("Ris"));
						} catch (Exception exc) {
							return null;
						}
						vSecList = new String[1];
						// A chosen type outside 1 to 6 leaves the section entry null.
						switch (vTipoImp) {
						case 1:
							vSecList[0] = "G.DBM.ICS";
							break;
						case 2:
							vSecList[0] = "G.DBM.IJD";
							break;
						case 3:
							vSecList[0] = "G.DBM.IOD";
							break;
						case 4:
							vSecList[0] = "G.DBM.IOR";
							break;
						case 5:
							vSecList[0] = "G.DBM.IXL";
							break;
						case 6:
							vSecList[0] = "G.DBM.IAC";
							break;
						}
					}
				} else {
					return null;
				}
			}

			// Ricopio i parametri alla G30
			Document vXmlResp = UIG30Utility.buildResponseXML(null, null);
			UIG30Utility.addResponse(vXmlResp, DBMUSER, iFunInput.getParamValue(DBMUSER));
			UIG30Utility.addResponse(vXmlResp, DBMPWD, iFunInput.getParamValue(DBMPWD));
			UIG30Utility.addResponse(vXmlResp, DBMTABLE, iFunInput.getParamValue(DBMTABLE));
			UIG30Utility.addResponse(vXmlResp, DBMALLTABLE, iFunInput.getParamValue(DBMALLTABLE));
			UIG30Utility.addResponse(vXmlResp, DBMMAXCOL, iFunInput.getParamValue(DBMMAXCOL));

			UIG30Utility.addResponse(vXmlResp, DBMDIR, iFunInput.getParamValue(DBMDIR));
			UIG30Utility.addResponse(vXmlResp, DBMFILE, iFunInput.getParamValue(DBMFILE));
			UIG30Utility.addResponse(vXmlResp, DBMHEAD, iFunInput.getParamValue(DBMHEAD));
			UIG30Utility.addResponse(vXmlResp, DBMSEP,  iFunInput.getParamValue(DBMSEP));
			UIG30Utility.addResponse(vXmlResp, "COL", iFunInput.getParamValue("COL"));

			UIG30Utility.addResponse(vXmlResp, JDBCDRV, iFunInput.getParamValue(JDBCDRV));
			UIG30Utility.addResponse(vXmlResp, JDBCCON, iFunInput.getParamValue(JDBCCON));

			UIG30Utility.addResponse(vXmlResp, "ODBCSRC", iFunInput.getParamValue("ODBCSRC"));

			UIG30Utility.addResponse(vXmlResp, "ORCSERVER", iFunInput.getParamValue("ORCSRCERVER"));
			UIG30Utility.addResponse(vXmlResp, "ORCDB", iFunInput.getParamValue("ORCDB"));

			UIG30Utility.addResponse(vXmlResp, "XLSFILE", iFunInput.getParamValue("XLSFILE"));
			UIG30Utility.addResponse(vXmlResp, "XLSDEFCOL", iFunInput.getParamValue("XLSDEFCOL"));

			UIG30Utility.addResponse(vXmlResp, "ACCFile", iFunInput.getParamValue("ACCFile"));

			UIG30Utility.addResponse(vXmlResp, DBMLIB, iFunInput.getParamValue(DBMLIB));
			UIG30Utility.addResponse(vXmlResp, DBMDEST, iFunInput.getParamValue(DBMDEST));
			UIG30Utility.addResponse(vXmlResp, DBMUPD, iFunInput.getParamValue(DBMUPD));

			if (MainApplication.DEBUG) {
				LogManager.logSYSOUT("DBMigretionModule.doTranfer xml =" + vXmlResp.asXML());
			}

			// J2EE gestione della scheda di parametri
			String vFormCode = StringUtility.replace(vSecList[0], ".", "");
			vForm = new Oggetto("RE", "U-", vFormCode, "");
			UIFunInputStructure vFunSetupEngine = SetupUtility.paramsToFun("GES.EDT", vParamG30, vForm, vContesto,
					vUtente, vNomeSetup, null, null, vFormDaFiltrare, vSecList);
			vFunSetupEngine.setSetupGrafico(iFunInput.getSetupGrafico());
			UIDialogSetupEngine vSetupEngine = new UIDialogSetupEngine(iMainFrame, iMainFrame, vFunSetupEngine);
			if (vSetupEngine.getExitMode() == 1) {
				vResult = vSetupEngine.getResult();
				if (vResult != null) {
					//Trasformo il documento nella G30 in una stringa
					Document vSetup = UIXmlUtilities.buildDocumentFromXmlString(vResult);

					// Costruisco un oggetto UIFunInputStructure contenente il parametro dato dall'utente
					// e il conseguente metodo
					vFunMetodo = "IMP.";
					// The type becomes the method suffix, e.g. type 2 gives "IMP.JDB".
					// manageServiceImport then strips "IMP." and routes "JDB" to
					// manageServiceJdbc, whose non-MAT, non-INF branch performs the migration.
					switch (vTipoImp) {
					case 1:
						vFunMetodo = vFunMetodo + "CSV";
						break;
					case 2:
						vFunMetodo = vFunMetodo + "JDB";
						break;
					case 3:
						vFunMetodo = vFunMetodo + "ODB";
						break;
					case 4:
						vFunMetodo = vFunMetodo + "ORA";
						break;
					case 5:
						vFunMetodo = vFunMetodo + "XLS";
						break;
					case 6:
						vFunMetodo = vFunMetodo + "ACC";
						break;
					}
					UIFunInputStructure vFunInput = new UIFunInputStructure();
					vFunInput.setCompServFunMetodo("EXB", "JA_00_19", vFunMetodo);
					String vParametro = UIG30Utility.setupDoc2String(vSetup, 0);
					vFunInput.setParametro(vParametro);
					// Forces the threaded migrate calls in the ODBC and Oracle handlers.
					vFunInput.setParamValue(DBMUSETHRD, "1");
					vFunInput.setSetupGrafico(iFunInput.getSetupGrafico());
					// Must come before manageServiceImport, because every handler and
					// verifyInputValues read iFunInput rather than a parameter.
					iFunInput = vFunInput;
					vResult = manageServiceImport();
				} else {
					vResult = null;
				}
			} else {
				vResult = null;
			}
			if (MainApplication.isMessagesDisabled() == false && vResult != null) {
				Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResult);
				// The first Messaggi/Messaggio is shown; when it wraps a nested Messaggio, the
				// inner one is displayed instead.
				Element vResultEl = (Element) vDoc.getRootElement().selectSingleNode("Messaggi/Messaggio");
				UIMessageShower vShower = new UIMessageShower(iMainFrame);
				if (vResultEl.element("Messaggio") != null) {
					vShower.displaySingleMessage(vResultEl.element("Messaggio"));
				} else {
					vShower.displaySingleMessage(vResultEl);
				}
			}
		} catch (RuntimeException exc) {
			// Only runtime errors are caught here and shown as a level 90 message; vResult keeps
			// whatever value it had when the error occurred.
			if (MainApplication.isMessagesDisabled() == false) {
				LoocupMessage vMessageObj = new LoocupMessage(this, exc.getMessage(), exc.getMessage(), 90, TYPE.INFORMATION.getTypeString());
				Element vMessaggioEl = vMessageObj.getMessageAsXml();
				UIMessageShower vShower = new UIMessageShower(iMainFrame);
				vShower.displaySingleMessage(vMessaggioEl);
			}
		}
		return vResult;
	}

	

	// Returns 1 when DBMUPD/UPD was "1" in the last verifyInputValues call, else 0.
	public int getIUPD() {
		return iUPD;
	}

	public void setIUPD(int i) {
		iUPD = i;
	}

	private String createResultXmlMsg(String aXMLMessaggio,int iUPD) {
		// Wraps the manager's message XML in a UiTelbetix/Messaggi root and re-serializes it; an
		// IOException is logged and gives "".
		Document iXML = UIXmlUtilities
				.buildDocumentFromXmlString("<UiTelbetix><Messaggi>" + aXMLMessaggio + "</Messaggi></UiTelbetix>");
		String vResult = "";
		try {
			vResult = UIXmlUtilities.writeToStringFromDocument(iXML);
		} catch (IOException e) {
			LogManager.error(e);
		}
		return vResult;
	}

	/**
	 * Esporta in JDBC la tabella letta dal file indicato oppure dall'input della funzione.
	 * 
	 * @param params parametri di connessione usati quando mancano nella funzione (puo' essere null)
	 * @return xml di risposta
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	private String manageServiceExportJDBC(Properties params) throws Exception {
		// Connection values come from the function; a value from params is used only when the
		// function returns null for it, not when it returns an empty string.
		String vConnectionUrl = iFunInput.getParamValue(JDBCCON);
		if(vConnectionUrl == null && params != null) vConnectionUrl = params.getProperty(JDBCCON);
		
		String vJdbcDriverName = iFunInput.getParamValue(JDBCDRV);
		if(vJdbcDriverName == null && params != null) vJdbcDriverName = params.getProperty(JDBCDRV);
		
		String vUser = iFunInput.getParamValue(DBMUSER);
		if(vUser == null && params != null) vUser = params.getProperty(DBMUSER);
		
		String vPassword = iFunInput.getParamValue(DBMPWD);
		if(vPassword == null && params != null) vPassword = params.getProperty(DBMPWD);
		
		String vDialectCode = iFunInput.getParamValue(JDBCDBTYPE);
		String tableName = iFunInput.getParamValue(DBMDEST);
		String updateKeys = iFunInput.getParamValue(DESTKEYS);
		String excludeKeys = iFunInput.getParamValue(EXCLKEYS);
		
		String serverName = iFunInput.getParamValue(DBMSRV);		
		String catalog = iFunInput.getParamValue(DBMCAT);
		
		String update = iFunInput.getParamValue(DBMUPD);
		
		String vModalitaScrittura = iFunInput.getParamValue(DBMWMODE);

		String vCalcoloLarghezzaColonna = iFunInput.getParamValue(DBMLENGTHMAXCOL);
		
		String vNotAllowNullFieldsMode= iFunInput.getParamValue(DBMNONULL);
		
		// The source file is the object-1 code, or DBMFILE when that code is empty.
		String fileName = iFunInput.getCodiceOggetto1();
		String fileName2 = iFunInput.getParamValue(DBMFILE);
		
		String vResultMessage = iFunInput.getParamValue(RESMSG);
		
		boolean useSetupNode= "Yes".equalsIgnoreCase(iFunInput.getParamValue(DBMSETUSE));
		
		String vIASP= iFunInput.getParamValue(IASP);
		
		iFunInput.getParamValue(NUM_VALUES);
		
		UIGridXmlObject grid= null;
		
		Document vInputDoc= null;
		if(StringUtility.isEmpty(fileName))
			fileName = fileName2;
		
		File f = null;
		if (StringUtility.isNotEmpty(fileName)) {
			f = FileUtility.getFile(fileName);
		}
		// An existing file is read first; otherwise the input text is parsed as XML, and failing
		// that it is decoded as a function, with DBMXMLFUN as the second choice, whose XML is
		// fetched.
		if(f!=null && f.exists())
			vInputDoc= UIXmlUtilities.buildDocumentFromXmlFile(f);
		else if (StringUtility.isNotEmpty(iFunInput.getInput())){
			vInputDoc= UIXmlUtilities.buildDocumentFromXmlString(iFunInput.getInput());
			if(vInputDoc==null){
				//potrebbe essere che l'utente ha passato una URL
				String vInput = iFunInput.getInput();
				UIFunInputStructure vFunInput= UIFunctionDecoder.getFunInputStructure(vInput);
				if(vFunInput==null)
					vFunInput= UIFunctionDecoder.getFunInputStructure(iFunInput.getInputValue(DBMXMLFUN));
				
				vInputDoc = UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(iMainFrame, vFunInput));
			}
		}
		// With no document from any source, a RuntimeException with MSG.0121 is thrown; the
		// callers turn it into an error response.
		if(vInputDoc==null){
			throw new RuntimeException(LangManager.getMessage("MSG.0121", iFunInput.toString()));
		}		
		
		grid= new UIGridXmlObject(vInputDoc);
		
		// The export result is stored in iResult as well as returned, so the constructor and the
		// FUN import path both see it.
		this.iResult  = UIDBMigrationManager.exportUIGridXmlObject(grid, vConnectionUrl, vJdbcDriverName, vUser, vPassword, vDialectCode, tableName, updateKeys, excludeKeys, serverName, catalog, update,  vResultMessage, useSetupNode, vModalitaScrittura, vCalcoloLarghezzaColonna, vNotAllowNullFieldsMode, vIASP, iFunInput);
		return this.iResult;
	}
	
	private String manageUpdateJDBC() throws Exception {
		String vConnectionUrl = iFunInput.getParamValue(JDBCCON);
		String vJdbcDriverName = iFunInput.getParamValue(JDBCDRV);
		String vUser = iFunInput.getParamValue(DBMUSER);
		String vPassword = iFunInput.getParamValue(DBMPWD);
		String vDialectCode = iFunInput.getParamValue(JDBCDBTYPE);
		String vResultMessage = iFunInput.getParamValue(RESMSG);
		iFunInput.getParamValue(NUM_VALUES);
		// The statement is the function's input text, with variables resolved when it contains
		// any.
		String vUpdateSQL= iFunInput.getInput();
		
		if(UIVariableManager.hasVariablesInside(vUpdateSQL))
			vUpdateSQL= UIVariableManager.resolveVariables(vUpdateSQL);
		
		DBDescriptor descr = new DBDescriptor();
		// The dialect comes from the DBTYPE code, with the MySQL InnoDB dialect as the default for
		// unknown or missing codes.
		descr.setDialect(getDialect(vDialectCode, "org.hibernate.dialect.MySQLInnoDBDialect"));
		descr.setDriverName(vJdbcDriverName);
		descr.setUrl(vConnectionUrl);
		descr.setUserName(vUser);
		descr.setPassword(vPassword);
		DBConnection vConnection = ConnectionFactory.createConnection(descr);
		// The connection is closed in the finally block even when the update throws, and the
		// exception still propagates to the constructor.
		try {
			vConnection.executeUpdate(vUpdateSQL);
		} finally {
			vConnection.close();
		}
		
		Document doc = UIXmlUtilities.buildLoocupDocument(this.iFunInput);
		
		// RESMSG "*NONE" suppresses the message; an empty value gives MSG.0435 and any other text
		// is used as given, both at level 30.
		if (!("*NONE".equalsIgnoreCase(vResultMessage))){
			if (!(StringUtility.isEmptyString(vResultMessage))){
				UIXmlUtilities.addMessage(30, vResultMessage, doc);
			}else{
				UIXmlUtilities.addMessage(30, LangManager.getMessage("MSG.0435"), doc);
			}
		}
		
		return UIXmlUtilities.writeToStringFromDocument(doc);
	}

	/**
	 * Restituisce il dialetto Hibernate corrispondente al codice database fornito.
	 * 
	 * @param aDialectCode codice del database
	 * @param aDefault dialetto restituito se il codice non e' riconosciuto
	 * @return nome della classe del dialetto
	 */
	public static String getDialect(String aDialectCode, String aDefault) {
		// Matches the enum names ignoring case, e.g. "postgre" matches POSTGRE; a null or
		// unrecognized code returns aDefault.
		String vResult = aDefault;
		if (UIFileEditService.Database.MYSQL.name().equalsIgnoreCase(aDialectCode)) {
			vResult = "org.hibernate.dialect.MySQLInnoDBDialect";
		} else if (UIFileEditService.Database.DB2400.name().equalsIgnoreCase(aDialectCode)) {
			vResult = "org.hibernate.dialect.DB2400Dialect";
		} else if (UIFileEditService.Database.HSQL.name().equalsIgnoreCase(aDialectCode)) {
			vResult = "org.hibernate.dialect.HSQLDialect";
		} else if (UIFileEditService.Database.POSTGRE.name().equalsIgnoreCase(aDialectCode)) {
			vResult = "org.hibernate.dialect.PostgreSQLDialect";
		} else if (UIFileEditService.Database.MSSQL.name().equalsIgnoreCase(aDialectCode)) {
			vResult = "org.hibernate.dialect.SQLServerDialect";
		}
		return vResult;
	}
}
