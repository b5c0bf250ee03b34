/*
 * Runs one file, spreadsheet or grid operation chosen by the method code of a function input, and
 * leaves its XML answer in iResult for getResult. The constructor does all the work: it reads the
 * NOMSG, MAXSZMSG and other parameters, then sends control down one branch. Plain and XML files
 * come back as grid XML, spreadsheets become grid XML returned or written to a file, and grids are
 * loaded into an AS400 library or a JDBC database. Spreadsheet conversion goes readXLStoGrid, then
 * getObjectGrid or getRandomGrid, then getColumnFromData, and shares colHash, df and decfh with
 * it. iShowMsg decides whether confirmation questions are shown or the operation runs without
 * asking.
 */
package Telbetix.smeui.uifileservice;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.NumberUtils;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidbmigration.ExcelUtils;
import Telbetix.smeui.uidbmigration.UIDBMigrationManager;
import Telbetix.smeui.uidbmigration.UIDBMigrationModule;
import Telbetix.smeui.uidbmigration.UIDBMigrationUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uireportmodule.ReportUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.database.export.exceptions.DBCreatorException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Each instance serves a single request, because the work runs in the constructor and only
 * getResult is public. The static helpers turn a Database name into a JDBC URL, a driver class or
 * an alias statement.
 */
public class UIFileEditService {
	/**
	 * The constructor compares these method codes with getMetodo() using case-sensitive equals, so
	 * a code in any other case runs no branch and leaves iResult null.
	 */
	public static final String XMLREAD = "XML.REA";
	public static final String XLSREAD = "XLS.REA";
	public static final String XLSMAT = "XLS.MAT";
	public static final String XLSINF = "XLS.INF";
	public static final String XLSWRITE_TOAS = "XLS.WAS";
	public static final String CSVWRITE_TOAS = "CSV.WAS";
	public static final String READ = "FIL.REA";
	public static final String WRITE = "FIL.WRI";
	public static final String WRITE_FUN = "FUN.WRI";
	public static final String WRITEAS400 = "AS4.WRF";
	public static final String WRITE_XML_AS400 = "AS4.WRT";
	public static final String WRITE_XML_DB = "DBE.WRT";
	public static final String UPDATE_XML_DB = "DBE.UPD";
	public static final String INSERT_XML_DB = "DBE.INS";
	/**
	 * Names the parameter whose value is passed down as the table or section name for the
	 * spreadsheet grid definition.
	 */
	private static final String SCPSEC = "SCPSEC";

	/**
	 * Each constant carries a MessageFormat URL pattern where {0} is the server, {1} the catalog
	 * and {2} the extra value from createUrl. Only the constants built with the three-argument
	 * constructor have an alias pattern.
	 */
	public static enum Database {
		MYSQL("jdbc:mysql://{0}/{1}", "com.mysql.jdbc.Driver"),
		POSTGRE("jdbc:postgresql://{0}/{1}", "org.postgresql.Driver"),
		MSSQL("jdbc:jtds:sqlserver://{0}/{1}", "net.sourceforge.jtds.jdbc.Driver"),
		CSVRELIQUE("jdbc:relique:csv:{0}", "org.relique.jdbc.csv.CsvDriver"),
		/**
		 * Only this pattern uses {2}. The other patterns ignore the third argument that createUrl
		 * passes.
		 */
		DB2400("jdbc:as400://{0}/{1};date format=iso;database name={2};", "com.ibm.as400.access.AS400JDBCDriver",
				"create alias {0}{1}{2} for {3}({4})"),
		HSQL("jdbc:hsqldb:hsql://{0}/{1}", "org.hsqldb.jdbcDriver"),
		ODBC("jdbc:odbc://{0}", "sun.jdbc.odbc.JdbcOdbcDriver", "create alias {0}{1}{2} for {3}({4})");

		/**
		 * Read directly by createUrl, getDriver and getAlias through package access, not through
		 * getters.
		 */
		String pattern;
		String driverClass;
		/**
		 * Stays null for constants made with the two-argument constructor, and getAlias then
		 * throws.
		 */
		String aliasPattern;

		/**
		 * Delegates with a null alias pattern, so these databases do not support getAlias.
		 */
		private Database(String urlpattern, String driverclass) {
			this(urlpattern, driverclass, null);
		}

		private Database(String urlpattern, String driverclass, String aliaspattern) {
			this.pattern = urlpattern;
			this.driverClass = driverclass;
			this.aliasPattern = aliaspattern;
		}

		public String getDriverClass() {
			return driverClass;
		}
	}

	/**
	 * Size threshold in bytes for the "large file" question before a spreadsheet is read. Zero or
	 * a negative value turns the question off.
	 */
	private long iMaxFileSizeMessage = -1;

	/**
	 * Holds the request that drives every branch. writeXLStoS01 changes its program to EXB, which
	 * shows up in later toString() calls on the same instance.
	 */
	private UIFunInputStructure iFunInput;

	/**
	 * Stays null for the plain write branches, for unknown method codes and when a spreadsheet
	 * write succeeds.
	 */
	private String iResult;

	/**
	 * When false, no question dialogs are shown, missing-file messages drop to level 20, and
	 * several failure paths return null instead of a message document.
	 */
	private boolean iShowMsg = true;

	/**
	 * Holds the column codes already used by the current header-based conversion. getObjectGrid
	 * uses it to detect duplicate codes, and readXLStoGrid resets it.
	 */
	private Hashtable<String, UIGridColumn> colHash;

	private MainGuiFrame iMainGuiFrame;

	/**
	 * Cache of date formatters keyed by column code, so each column builds its pattern once per
	 * instance.
	 */
	private Hashtable<String, SimpleDateFormat> df = new Hashtable<String, SimpleDateFormat>();

	/**
	 * Cache of number formatters keyed by column code. The first pattern chosen for a code is
	 * reused for every later cell of that code.
	 */
	private Hashtable<String, DecimalFormat> decfh = new Hashtable<String, DecimalFormat>();

	/**
	 * Runs the whole operation, so a caller only needs to construct the object and then read
	 * getResult.
	 */
	public UIFileEditService(MainGuiFrame aMainFrame, UIFunInputStructure aFun) {
		super();
		iMainGuiFrame = aMainFrame;
		iFunInput = aFun;
		String vPath = iFunInput.getCodiceOggetto1();
		File vFile = FileUtility.getFile(vPath);
		String vInput = iFunInput.getInput();
		iFunInput.getParametro();

		// Messages are suppressed when NOMSG is "1" or the function runs in batch graphic mode,
		// for example a scheduled load with no user to answer.
		iShowMsg = !"1".equals(iFunInput.getParamValue("NOMSG", "")) && !UIFunInputStructure.GRAPH_MODE_BCH.equals(iFunInput.getModoGrafico());
		iMaxFileSizeMessage = -1;
		try {
			// A MAXSZMSG value that is not numeric falls back to -1, which turns the size question
			// off.
			iMaxFileSizeMessage = Long.parseLong(iFunInput.getParamValue("MAXSZMSG", "-1"));
		} catch (Exception exc) {
			iMaxFileSizeMessage = -1;
		}

		// For READ and XMLREAD the file must exist. Otherwise checkFile has already put a message
		// document into iResult.
		if (iFunInput.getMetodo().equals(READ)) {
			if (checkFile(READ, vFile, vPath))
				iResult = createReadResult(readFile(vFile));
		} else if (iFunInput.getMetodo().equals(XMLREAD)) {
			if (checkFile(XMLREAD, vFile, vPath))
				iResult = UIXmlUtilities.buildDocumentFromXmlFile(vFile).asXML();
		} else if (iFunInput.getMetodo().equals(XLSREAD)) {
			// Object 2 gives the target grid file and object 5 the grid definition. A failure's
			// RuntimeException message is the error XML, which becomes the result.
			String vS01Path = iFunInput.getCodiceOggetto2();
			File vS01File = FileUtility.getFile(vS01Path);
			String vScpSec = iFunInput.getParamValue(SCPSEC);
			try {
				iResult = writeXLStoS01(vFile, vS01File, iFunInput.getOggetto(5), vScpSec);
			} catch (Exception exc) {
				iResult = exc.getMessage();
			}
		} else if (iFunInput.getMetodo().equals(XLSMAT)) {
			String vScpSec = iFunInput.getParamValue(SCPSEC);
			iResult = readXLStoMAT(vFile, iFunInput.getOggetto(5), vScpSec);
		} else if (iFunInput.getMetodo().equals(XLSINF)) {
			iResult = readXLSInfo(vFile);
		} else if (iFunInput.getMetodo().equals(XLSWRITE_TOAS)) {
			// The intermediate grid goes to a temporary file named after the current time in
			// milliseconds, for example 1700000000000.s01, under the server session.
			String vS01Path = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "TRE", Calendar.getInstance().getTime().getTime() + ".s01")
					.getAbsolutePath();
			File vS01File = FileUtility.getFile(vS01Path);
			String vScpSec = iFunInput.getParamValue(SCPSEC);
			try {
				// The conversion's return value is ignored. Only a thrown failure stops the load,
				// with its message as the result.
				writeXLStoS01(vFile, vS01File, iFunInput.getOggetto(5), vScpSec);
			} catch (Exception e) {
				iResult = e.getMessage();
				return;
			}

			// Object 6 may name the destination library, and the TABLE parameter gives the
			// destination table.
			String vTab = iFunInput.getParamValue("TABLE");
			iResult = writeS01FileToAS400(iFunInput.getOggetto(6), vTab, vS01File, null);
		} else if (iFunInput.getMetodo().equals(CSVWRITE_TOAS)) {
			// The CSV is read by a nested EXB function run in batch mode, so it can show no
			// dialogs. Its grid XML is then loaded the same way a grid file is.
			UIFunInputStructure vFun = new UIFunInputStructure();
			vFun.setCompServFunMetodo("EXB", "JA_00_05", "REA.CSV");
			vFun.setOggetto(1, "J1", "PATHFILE", iFunInput.getCodiceOggetto1());
			// The optional DBMSEP separator is passed on as SEPA and is left unset when absent.
			String vSepa = iFunInput.getParamValue("DBMSEP");
			if (vSepa != null) {
				vFun.setParamValue("SEPA", vSepa);
			}
			vFun.setModoGrafico(UIFunInputStructure.GRAPH_MODE_BCH);
			String vXml = UIXmlProvider.readXml(vFun);
			// A null answer means no data came back, and the result becomes an information message
			// at level 80 naming the file.
			if (vXml == null) {
				Document vXML = UIXmlUtilities.buildDocumentFromXmlString(UIXmlUtilities.buildNullResponse("", "", iFunInput));
				UIXmlUtilities.addMessage(vXML, LangManager.getMsgDef("MSG.0881", "Non sono stati recuperati dati dal file %0", iFunInput.getCodiceOggetto1()),
						"", 80, UIMessageObject.TYPE.INFORMATION);
				try {
					iResult = UIXmlUtilities.writeToStringFromDocument(vXML);
				} catch (IOException e) {
					LogManager.error(e);
				}
				return;
			}
			String vTab = iFunInput.getParamValue("TABLE");
			iResult = writeS01FileToAS400(iFunInput.getOggetto(6), vTab, null, vXml);
		} else if (iFunInput.getMetodo().equals(WRITE)) {
			writeFile(vFile, vInput);
		} else if (iFunInput.getMetodo().equals(WRITE_FUN)) {
			writeFunToFile(vFile, vInput);
		} else if (iFunInput.getMetodo().equals(WRITEAS400)) {
			String vTab = iFunInput.getParamValue("TABLE");
			writeFileToAS400(iFunInput.getOggetto(5), iFunInput.getOggetto(6), vTab, vFile, iFunInput.getParametro(), iFunInput.getInput());
		} else if (iFunInput.getMetodo().equals(WRITE_XML_AS400)) {
			String vTab = iFunInput.getParamValue("TABLE");
			String vGridAsString = null;
			// When the file is missing, not a regular file or empty, the grid is produced by
			// running a function instead. The FUN input value is tried first and then the whole
			// input.
			if (vFile == null || !vFile.exists() || !vFile.isFile() || vFile.length() == 0) {
				String vFunStr = iFunInput.getInputValue("FUN");
				UIFunInputStructure vFun = null;
				if (vFunStr != null)
					vFun = UIFunctionDecoder.getFunInputStructure(vFunStr);
				// The whole input is tried when FUN gave nothing, or when it decoded to an invalid
				// structure and an input exists.
				if (vFun == null || (!vFun.isValidStruct() && iFunInput.getInput() != null))
					vFun = UIFunctionDecoder.getFunInputStructure(iFunInput.getInput());

				// Only a valid decoded function is executed. Otherwise the code falls through to
				// the file-based load below.
				if (vFun != null && vFun.isValidStruct()) {
					vGridAsString = UIXmlProvider.readXml(vFun);
					iResult = writeS01FileToAS400(iFunInput.getOggetto(6), vTab, null, vGridAsString);
					return;
				}
			}
			iResult = writeS01FileToAS400(iFunInput.getOggetto(6), vTab, vFile, null);
		} else if (iFunInput.getMetodo().equals(WRITE_XML_DB) || iFunInput.getMetodo().equals(UPDATE_XML_DB) || iFunInput.getMetodo().equals(INSERT_XML_DB)) {
			// Every connection setting comes from a parameter. A DBTYPE that matches no Database
			// constant makes valueOf throw, and the exception leaves the constructor.
			String vTab = iFunInput.getParamValue("TABLE");
			String vDBType = iFunInput.getParamValue("DBTYPE");
			String vServer = iFunInput.getParamValue("SERVER");
			String vCatalog = iFunInput.getParamValue("CAT");
			String vUser = iFunInput.getParamValue("USER");
			String vPassword = iFunInput.getParamValue("PASS");
			String vUpdate = iFunInput.getParamValue("UPDATE");
			String vColLengthMax = iFunInput.getParamValue("LMAXCOL");
			String destKeys = iFunInput.getParamValue("DESTKEYS");
			String excludeKeys = iFunInput.getParamValue("EXCLKEYS");
			String noNull = iFunInput.getParamValue("NONULL");
			String iasp = iFunInput.getParamValue("IASP");
			String numericValues = iFunInput.getParamValue("NUMVAL");
			String vDriver = getDriver(vDBType);
			String vUrl = createUrl(vDBType, vServer, vCatalog, iasp);

			// The method code is passed on so writeS01FileToDB can choose the write mode.
			iResult = writeS01FileToDB(iFunInput.getMetodo(), vTab, vUpdate, vDriver, vUrl, vDBType, vUser, vPassword, vFile, vColLengthMax, destKeys, excludeKeys,
					noNull, numericValues);
		}
	}

	/**
	 * Decodes the input as a function, runs it, and saves the XML it returns into the file. The
	 * result is a message document: level 30 with the path on success, or level 90 quoting the
	 * input when no function could be decoded.
	 */
	private void writeFunToFile(File vFile, String vInput) {
		Document d = UIXmlUtilities.buildLoocupDocument(iFunInput);
		String vFileContent = null;
		UIFunInputStructure vFun = UIFunctionDecoder.getFunInputStructure(vInput);
		if (vFun != null) {
			vFileContent = UIXmlProvider.readXml(vFun);
			FileUtility.write(vFileContent, vFile);
			UIXmlUtilities.addMessage(30, LangManager.getMsgDef("MSG.1216", "Risultato esecuzione funzione salvato in %0", vFile.getAbsolutePath()), d);
		} else {
			UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1217", "Il campo input non contiene una fun valida %0", vInput), d);
		}
		try {
			iResult = UIXmlUtilities.writeToStringFromDocument(d);
		} catch (IOException e) {
			LogManager.error(e);
		}

	}

	/**
	 * Returns true only when the file object exists on disk. When it does not, iResult gets a
	 * message naming the path, or a generic message when no path was given. Any exception here
	 * returns false without setting iResult.
	 */
	private boolean checkFile(String aMetodo, File aFile, String aPath) {
		try {
			if (aFile == null || aFile.getAbsolutePath() == null || !aFile.exists()) {
				String vMsg = null;
				if (aPath != null)
					vMsg = LangManager.getMessage("MSG.0345", aPath);
				else
					vMsg = LangManager.getMessage("DLP.0501");

				// The same message is shown at level 90 in interactive mode and recorded at level
				// 20 when messages are suppressed.
				int vLevel = 20;
				if (iShowMsg)
					vLevel = 90;
				Document vRespDoc = UIXmlUtilities.getXmlMessageASDoc(iFunInput, vMsg, "", vLevel, UIMessageObject.TYPE.INFORMATION);
				iResult = UIXmlUtilities.writeToStringFromDocument(vRespDoc);
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Builds a two-column grid that lists each sheet of the workbook with its row count. Reading
	 * errors come back as message documents, and a workbook with no sheets gives a level-60
	 * warning.
	 */
	private String readXLSInfo(File aFileXls) {
		ExcelUtils excUt = new ExcelUtils();
		ArrayList<ArrayList<Object>> sheetList = null;
		try {
			// Each entry is expected to hold the sheet name at index 0 and the row count at index
			// 1, as used when building the rows below.
			sheetList = excUt.getSheetNameList(aFileXls);
		} catch (OfficeXmlFileException e) {
			LogManager.error("Errore nella lettura delle info. Il file non ï¿½ in formato XLS. path:" + aFileXls.getAbsolutePath(), e);
			Document vDocRes = UIXmlUtilities.buildLoocupDocument(iFunInput);
			return UIXmlUtilities.getMessageFromException(LangManager.getMsgDef("MSG.1148", "Il file non ï¿½ in formato XLS"), e, vDocRes, iFunInput);
		} catch (Exception e) {
			LogManager.error(e);
			Document vDocRes = UIXmlUtilities.buildLoocupDocument(iFunInput);
			return UIXmlUtilities.getMessageFromException(e, vDocRes, iFunInput);
		}
		// A null or empty list gives a warning document, not an empty grid.
		if (sheetList == null || sheetList.size() == 0) {
			Document vErrDoc = UIXmlUtilities.buildLoocupDocument(iFunInput);
			UIXmlUtilities.addMessage(60, LangManager.getMsgDef("MSG.0882", "Attenzione: il file non contiene fogli!"), vErrDoc);
			try {
				return UIXmlUtilities.writeToStringFromDocument(vErrDoc);
			} catch (IOException e) {
				LogManager.error(e);
				return null;
			}
		}
		// The sheet column is 255 wide. The count column is 10 wide and typed NR, so it is handled
		// as a number.
		UIGridColumn[] vColumns = { new UIGridColumn("K01", LangManager.getMsgDef("MSG.0883", "Foglio"), "", "255", "", "", "", ""),
				new UIGridColumn("K02", LangManager.getMsgDef("MSG.0884", "Num.Righe"), "", "10", "", "NR", "", "") };
		UIGridRow[] rows = new UIGridRow[sheetList.size()];
		for (int i = 0; i < sheetList.size(); i++) {
			rows[i] = new UIGridRow("", "", "", new String[] { sheetList.get(i).get(0).toString(), sheetList.get(i).get(1).toString() });
		}
		UIGridXmlObject vGrid = new UIGridXmlObject(vColumns, rows);
		return vGrid.getXml("", iFunInput.toString(), "", "");

	}

	public static String createUrl(String databaseType, String serverName, String catalog, String iasp) {
		Database dbtype = Database.valueOf(databaseType);
		if (dbtype == null)
			throw new RuntimeException("Database " + databaseType + " is not supported");
		// A null third value becomes an empty string, so for DB2400 the URL ends with "database
		// name=;".
		if (iasp == null)
			iasp = "";
		String url = MessageFormat.format(dbtype.pattern, serverName, catalog, iasp);
		LogManager.debug(LogManager.LOGGER.DBM, "CreateUrl: " + url);
		return url;
	}

	/**
	 * Returns the JDBC driver class name for the constant. valueOf throws for a name that matches
	 * no constant.
	 */
	public static String getDriver(String databaseType) {
		Database dbtype = Database.valueOf(databaseType);
		if (dbtype == null)
			throw new RuntimeException("Database " + databaseType + " is not supported");
		return dbtype.driverClass;
	}

	/**
	 * Fills the alias pattern from the four arguments by position. It throws for databases whose
	 * constant has no alias pattern.
	 */
	public static String getAlias(String databaseType, String aAliasLib, String aAliasName, String aSrcFile, String aSrcMember) {
		Database dbtype = Database.valueOf(databaseType);
		if (dbtype == null)
			throw new RuntimeException("Database " + databaseType + " is not supported");
		if (dbtype.aliasPattern == null)
			throw new RuntimeException("Alias for database " + databaseType + " is not supported");
		return MessageFormat.format(dbtype.aliasPattern, aAliasLib, aAliasName, aSrcFile, aSrcMember);
	}

	public String getResult() {
		return iResult;
	}

	/**
	 * Wraps the whole file content in a grid with one column, 9999 wide, and one row, so a plain
	 * file can be shown as a grid.
	 */
	private String createReadResult(String aContent) {
		UIGridColumn[] vColumns = new UIGridColumn[1];
		vColumns[0] = new UIGridColumn("K01", LangManager.getMsgDef("LAB.0329", "Oggetto"), "", "9999", "B", "J1STR", "", "");

		UIGridRow[] rows = new UIGridRow[1];
		rows[0] = new UIGridRow("", "", "", new String[] { aContent });
		UIGridXmlObject vTableObj = new UIGridXmlObject(vColumns, rows, false);
		return vTableObj.getXml("AA", iFunInput.toString(), "Risultato dell'esecuzione", "");
	}

	private String createWriteResult(String content) {
		return null;
	}

	private String readFile(File aF) {
		return FileUtility.readFileInAsciiVar(aF);
	}

	private void writeFile(File aF, String aContent) {
		FileUtility.write(aContent, aF);
	}

	/**
	 * Loads a grid into an AS400 table through UIDBMigrationManager, taken from the file when one
	 * is given and from the aGrid XML string otherwise. On success it returns a response carrying
	 * EXPORT_RESULT, EXPORT_FILE and EXPORT_LIB and, unless REXPTAB is not "Yes", a follow-up
	 * function that reads the table back. A cancelled question returns null.
	 */
	private String writeS01FileToAS400(Oggetto libreria, String aTab, File aFileS01, String aGrid) {
		Document vXML = UIXmlUtilities.buildDocumentFromXmlString(UIXmlUtilities.buildNullResponse("", "", iFunInput));
		// REXPTAB defaults to "Yes", so the read-back function is added unless the caller turns it
		// off.
		boolean vReadExportedTable = "Yes".equalsIgnoreCase(iFunInput.getParamValue("REXPTAB", "Yes"));

		// The default destination library, used unless libreria below says otherwise.
		String vAS400DestLib = "SMEUPUIDQ";
		try {
			Document vDoc = null;
			if (aFileS01 != null) {
				vDoc = UIXmlUtilities.buildDocumentFromXmlFile(aFileS01);
			} else {
				vDoc = UIXmlUtilities.buildDocumentFromXmlString(aGrid);
			}
			// Content that is missing or is not grid XML marks EXPORT_RESULT as Error. Without
			// messages the method returns null at once, and otherwise it returns a message
			// document.
			if (vDoc == null || !UIGridXmlObject.isValidGridXml(vDoc)) {
				UIXmlUtilities.addSchVar(vXML, "EXPORT_RESULT", "Error");
				if (!iShowMsg)
					return null;
				Document vDocRes = null;
				if (aFileS01 != null) {
					vDocRes = vDocRes = UIXmlUtilities.buildLoocupDocument(iFunInput);
					UIXmlUtilities.addMessage(vDocRes, LangManager.getMsgDef("MSG.1007", "Il file %0 non contiene una matrice!", aFileS01.getName()),
							"full path:" + aFileS01.getAbsolutePath(), 90, UIMessageObject.TYPE.INFORMATION);
				} else {
					// Grid text that contains "Messaggi" after its first character already carries
					// messages and is returned as it is. Other text gets a level-90 "invalid grid"
					// message added.
					if (aGrid.indexOf("Messaggi") > 0) {
						vDocRes = UIXmlUtilities.buildDocumentFromXmlString(aGrid);
					} else {
						vDocRes = UIXmlUtilities.buildDocumentFromXmlString(aGrid);
						UIXmlUtilities.addMessage(vDocRes, LangManager.getMsgDef("MSG.1008", "Matrice non valida"), "", 90, UIMessageObject.TYPE.INFORMATION);
					}
				}
				if (vDocRes == null)
					return null;
				else
					return UIXmlUtilities.writeToStringFromDocument(vDocRes);
			}

			UIGridXmlObject vGrid = new UIGridXmlObject(vDoc);
			if (aFileS01 != null)
				vGrid.setTitolo1("File: " + aFileS01.getCanonicalPath());
			// Only an object of type OJ with parameter *LIB replaces the default library with its
			// code.
			if (libreria != null && "OJ".equalsIgnoreCase(libreria.getTipo()) && "*LIB".equalsIgnoreCase(libreria.getParametro())) {
				vAS400DestLib = libreria.getCodice();
			}
			// UPDATE defaults to 0, and a value that is not numeric also becomes 0.
			int vUpd = 0;
			try {
				vUpd = Integer.parseInt(iFunInput.getParamValue("UPDATE", "0"));
			} catch (Exception exc) {
				vUpd = 0;
			}
			// Every request parameter is copied into the free parameters for the migration.
			// LMAXCOL is also copied under the DBMLMAXCOL name, so both names reach it.
			Properties vFreeParams = new Properties();
			Hashtable<String, String> pl = iFunInput.getParamVarList();
			Enumeration<String> keys = pl.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				vFreeParams.put(key, pl.get(key));
			}

			if (pl.get("LMAXCOL") != null)
				vFreeParams.put("DBMLMAXCOL", pl.get("LMAXCOL"));

			String vNewXml = null;
			// The question names the file path when loading from a file, or just "the grid" when
			// loading from XML. The answer text decides whether to go on.
			if (iShowMsg) {
				Document vQuestionDoc = null;
				if (aFileS01 != null) {
					vQuestionDoc = UIXmlUtilities.getXmlMessageASDoc(iFunInput, LangManager.getMsgDef("MSG.0885", "Vuoi caricare il file in %0/%1 ?", vAS400DestLib,
							aTab), LangManager.getMsgDef("MSG.0886", "File %0 libreria %1 tabella %2", aFileS01.getCanonicalPath(), vAS400DestLib, aTab), 70,
							UIMessageObject.TYPE.QUESTION);
				} else {
					vQuestionDoc = UIXmlUtilities.getXmlMessageASDoc(iFunInput, LangManager
							.getMsgDef("MSG.0887", "Vuoi caricare la griglia in %0/%1 ?", vAS400DestLib, aTab), "", 70, UIMessageObject.TYPE.QUESTION);
				}
				vNewXml = new UIMessageShower(null).displaySingleMessage(vQuestionDoc.getRootElement().element("Messaggi").element("Messaggio"));
			}
			// *EXIT and *ANNULLA, in any case, cancel the load and are logged. Any other answer
			// continues.
			if (iShowMsg && ("*EXIT".equalsIgnoreCase(vNewXml) || "*ANNULLA".equalsIgnoreCase(vNewXml))) {
				LogManager.logSYSOUT("Annullata operazione di scrittura " + (aFileS01 != null ? aFileS01.getAbsolutePath() : "") + " su AS400, libreria "
						+ vAS400DestLib + " file: " + aTab);
				return null;
			}
			// The load runs on the calling thread. Its XML result is then parsed so it can be
			// attached to the response.
			String vResult = UIDBMigrationManager.migrateS01FileNoThreadToAS400(vGrid, vAS400DestLib, vUpd, aTab, vFreeParams);
			Document vDocRes = UIXmlUtilities.buildDocumentFromXmlString(vResult);
			// With messages on, the whole result document is moved under a new Messaggi element of
			// the response root.
			if (iShowMsg) {
				vXML.getRootElement().addElement("Messaggi").add(vDocRes.getRootElement().detach());
				if (aFileS01 != null) {
					LogManager.logSYSOUT("Scritto file " + aFileS01.getAbsolutePath() + " su AS400, libreria " + vAS400DestLib + " file: " + aTab);
				} else {
					LogManager.logSYSOUT("Scritto griglia su AS400, libreria " + vAS400DestLib + " file: " + aTab);
				}
			}
			UIXmlUtilities.addSchVar(vXML, "EXPORT_RESULT", "Yes");
			UIXmlUtilities.addSchVar(vXML, "EXPORT_FILE", aTab);
			UIXmlUtilities.addSchVar(vXML, "EXPORT_LIB", vAS400DestLib);
		} catch (Exception exc) {
			LogManager.error(exc);
			UIXmlUtilities.addSchVar(vXML, "EXPORT_RESULT", "Error");
			if (iShowMsg) {
				Document vDocRes = UIXmlUtilities.buildLoocupDocument(iFunInput);
				return UIXmlUtilities.getMessageFromException(exc, vDocRes, iFunInput);
			} else
				return null;
		}
		try {
			// With library MYLIB and table T1 the added function is "F(EXB;LOA13_SE;ESE.SQL)
			// INPUT(SELECT * FROM MYLIB/T1)".
			if (vXML != null && vReadExportedTable) {
				String vFun = "F(EXB;LOA13_SE;ESE.SQL) INPUT(SELECT * FROM " + vAS400DestLib + "/" + aTab + ")";
				UIFunInputStructure vStruct = UIFunctionDecoder.getFunInputStructure(vFun);
				UIXmlUtilities.addRFunction(vXML, vStruct);
			}
			return UIXmlUtilities.writeToStringFromDocument(vXML);
		} catch (IOException e) {
			LogManager.error(e);
			return null;
		}
	}

	/**
	 * Loads a grid file into a JDBC table by building an INT JA_00_19 EXP.JDB function and running
	 * it in UIDBMigrationModule. On success it returns a response with EXPORT_RESULT Yes and
	 * EXPORT_FILE set to the table. Failures come back as error XML, and cancelling the question
	 * returns null.
	 */
	private String writeS01FileToDB(String aFunzioneMetodo, String aTab, String update, String driver, String url, String dbType, String user, String password,
			File aFileS01, String aMaxLengthCol, String destKeys, String excludeKeys, String noNull, String numericValues) {
		Document vXML = UIXmlUtilities.buildDocumentFromXmlString(UIXmlUtilities.buildNullResponse("", "", iFunInput));

		try {
			Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(aFileS01);
			// Input that is not a grid returns null with no message, unlike the AS400 path.
			if (vDoc == null || !UIGridXmlObject.isValidGridXml(vDoc)) {
				return null;
			}
			UIGridXmlObject vGrid = new UIGridXmlObject(vDoc);
			vGrid.setTitolo1("File: " + aFileS01.getCanonicalPath());
			Properties vFreeParams = null;

			String vNewXml = null;
			// Without messages the question is skipped and the load goes ahead.
			if (iShowMsg) {
				Document vQuestionDoc = UIXmlUtilities.getXmlMessageASDoc(iFunInput, LangManager.getMsgDef("MSG.0590", "Vuoi caricare il file %0 nella tabella %1",
						aFileS01.getCanonicalPath(), aTab), "", 70, UIMessageObject.TYPE.QUESTION);
				vNewXml = new UIMessageShower(null).displaySingleMessage(vQuestionDoc.getRootElement().element("Messaggi").element("Messaggio"));
			}
			if (iShowMsg && ("*EXIT".equalsIgnoreCase(vNewXml) || "*ANNULLA".equalsIgnoreCase(vNewXml))) {
				LogManager.logSYSOUT("Annullata operazione di scrittura " + aFileS01.getAbsolutePath() + " tabella: " + aTab);
				return null;
			}
			// All connection values travel as parameters of the nested function. Any of them may
			// be null when the request left it out.
			UIFunInputStructure vFun = new UIFunInputStructure();
			vFun.setCompServFunMetodo("INT", "JA_00_19", "EXP.JDB");
			vFun.setParamValue("JDBCDRV", driver);
			vFun.setParamValue("DBMDEST", aTab);
			// DBMUPD is set only when UPDATE has a value, so an empty value leaves the module's
			// own default in place.
			if (StringUtility.isNotEmpty(update)) {
				vFun.setParamValue("DBMUPD", update);
			}
			// DBE.WRT maps to DCU, DBE.UPD to CU and DBE.INS to I. The comparison ignores case,
			// unlike the dispatch in the constructor.
			if (UIFileEditService.WRITE_XML_DB.equalsIgnoreCase(aFunzioneMetodo))
				vFun.setParamValue("DBMWMODE", "DCU");
			else if (UIFileEditService.UPDATE_XML_DB.equalsIgnoreCase(aFunzioneMetodo))
				vFun.setParamValue("DBMWMODE", "CU");
			else if (UIFileEditService.INSERT_XML_DB.equalsIgnoreCase(aFunzioneMetodo))
				vFun.setParamValue("DBMWMODE", "I");
			vFun.setParamValue("JDBCCON", url);
			vFun.setParamValue("DBMUSR", user);
			vFun.setParamValue("DBMPWD", password);
			vFun.setParamValue("DBTYPE", dbType);
			vFun.setParamValue("DBMLMAXCOL", aMaxLengthCol);
			vFun.setParamValue("DESTKEYS", destKeys);
			vFun.setParamValue("EXCLKEYS", excludeKeys);
			vFun.setParamValue("DBMNONULL", noNull);
			vFun.setParamValue("NUMVAL", numericValues);
			// The whole grid, with its title set to the file path, is passed as the function
			// input.
			vFun.setInput(vGrid.getXml());
			UIDBMigrationModule m = new UIDBMigrationModule(iMainGuiFrame, vFun);
			String vResult = m.getResult();
			Document vDocRes = UIXmlUtilities.buildDocumentFromXmlString(vResult);
			// Any message with Livello above 89, for example 90, counts as a failure. The full
			// result XML becomes the message of a DBCreatorException.
			Element vMsgErr = (Element) vDocRes.selectSingleNode("//Messaggio[@Livello>89]");
			if (vMsgErr != null) {
				throw new DBCreatorException(vResult);
			}
			if (iShowMsg) {
				// Only the first Messaggi element under the result root is moved into the
				// response.
				Element vMsg = (Element) vDocRes.selectSingleNode("/*/Messaggi");
				if (vMsg != null)
					vXML.getRootElement().add(vMsg.detach());
				else {
					UIXmlUtilities.addMessage(vDocRes, "Eseguita funzione " + iFunInput.toString(false, 100), "XML RESTITUITO" + vResult, 30,
							UIMessageObject.TYPE.INFORMATION);
				}
				LogManager.logSYSOUT("Scritto file " + aFileS01.getAbsolutePath() + " in " + aTab);
			}
			UIXmlUtilities.addSchVar(vXML, "EXPORT_RESULT", "Yes");
			UIXmlUtilities.addSchVar(vXML, "EXPORT_FILE", aTab);
			return UIXmlUtilities.writeToStringFromDocument(vXML);
		} catch (DBCreatorException exc) {
			LogManager.error(exc);
			UIXmlUtilities.addSchVar(vXML, "EXPORT_RESULT", "Error");
			// When the exception text parses as XML it is returned unchanged. Otherwise a message
			// document is built from the exception.
			Document vDocRes = UIXmlUtilities.buildDocumentFromXmlString(exc.getMessage());
			if (vDocRes == null) {
				vDocRes = UIXmlUtilities.buildLoocupDocument(iFunInput);
				return UIXmlUtilities.getMessageFromException(exc, vDocRes, iFunInput);
			} else
				return exc.getMessage();
		} catch (Exception exc) {
			LogManager.error(exc);
			UIXmlUtilities.addSchVar(vXML, "EXPORT_RESULT", "Error");
			Document vDocRes = UIXmlUtilities.buildLoocupDocument(iFunInput);
			return UIXmlUtilities.getMessageFromException(exc, vDocRes, iFunInput);
		}
	}

	/**
	 * Sends a text file to the AS400 in two stages: first an init call with the objects,
	 * parameter, input and table, then one call per line. Errors are only logged, and a failed
	 * init does not stop the line writes. The file is read with the platform default charset.
	 */
	private void writeFileToAS400(Oggetto aOggetto5, Oggetto aOggetto6, String aTab, File aFile, String aParametro, String aInput) {
		initAS400(aOggetto5, aOggetto6, aTab, aParametro, aInput);
		try {
			// Open the file
			FileInputStream vFStream = new FileInputStream(aFile);
			DataInputStream vIn = new DataInputStream(vFStream);
			BufferedReader vBr = new BufferedReader(new InputStreamReader(vIn));
			String vStrLine = null;
			while ((vStrLine = vBr.readLine()) != null) {
				// Lines longer than 512 characters are sent in chunks
				if (vStrLine.length() > 512) {
					// Lines longer than 512 characters are cut into 512-character pieces, each
					// sent as its own call. A 1300-character line goes out as 512, 512 and 276.
					StringReader vReader = new StringReader(vStrLine);
					char[] vBuff = new char[512];
					int vRead = -1, vOffset = 0;
					// read returns how many characters it filled and -1 at the end. The substring
					// takes that many characters from the running offset.
					while ((vRead = vReader.read(vBuff)) >= 0) {
						String vBuffString = new String(vStrLine.substring(vOffset, vOffset + vRead));
						writeLineToAS400(vBuffString);
						vOffset += vRead;
					}
				} else
					writeLineToAS400(vStrLine);
			}
			// Close the input stream
			vIn.close();
		} catch (Exception e) {
			LogManager.logSYSOUT("Errore: " + e.getMessage());
		}
	}

	/**
	 * Runs INT LOSER_33 DAT.INI to prepare the destination. A response that carries messages is
	 * logged as an init error and not reported back to the caller.
	 */
	private void initAS400(Oggetto aOggetto5, Oggetto aOggetto6, String aTabella, String aParametro, String aInput) {
		UIFunInputStructure vFun = new UIFunInputStructure();
		vFun.setCompServFunMetodo("INT", "LOSER_33", "DAT.INI");
		vFun.setOggetto(5, aOggetto5);
		vFun.setOggetto(6, aOggetto6);
		vFun.setParametro(aParametro);
		// The table is added after the caller's input. Input "X(1)" with table T1 becomes "X(1)
		// TABLE(T1)", and a null input gives just "TABLE(T1)".
		vFun.setInput((aInput == null ? "" : aInput + " ") + "TABLE(" + aTabella + ")");
		String vXml = UIXmlProvider.readXml(vFun, true);
		if (UIXmlProvider.existMessages(vXml)) {
			LogManager.logSYSOUT("Errore in init");
			return;
		}
	}

	/**
	 * Each line or chunk is its own INT LOSER_33 DAT.RIG call, so a file with N lines makes N
	 * calls after the init.
	 */
	private void writeLineToAS400(String aLine) {
		UIFunInputStructure vFun = new UIFunInputStructure();
		vFun.setCompServFunMetodo("INT", "LOSER_33", "DAT.RIG");
		vFun.setInput(aLine);
		String vXml = UIXmlProvider.readXml(vFun, true);
		if (UIXmlProvider.existMessages(vXml)) {
			LogManager.logSYSOUT("Errore in scrittura");
			return;
		}
	}

	/**
	 * Converts a spreadsheet into grid XML and returns it without writing any file. The setup node
	 * is added only when UPDSCP is "Yes", and a default one is inserted when the grid still has
	 * none. Conversion failures return an error document with PREVIEW_RESULT set to Error.
	 */
	private String readXLStoMAT(File aXLSFile, Oggetto scriptDefGriglie, String tableName) {
		// The size question appears only when a positive threshold is set, the file is larger than
		// it and messages are shown. For example, a 6,000,000-byte file with MAXSZMSG 5000000 asks
		// first.
		if (iMaxFileSizeMessage > 0 && aXLSFile.length() > iMaxFileSizeMessage && iShowMsg) {
			String vFilePath = null;
			try {
				vFilePath = aXLSFile.getCanonicalPath();
			} catch (IOException e) {
				LogManager.error(e);
			}
			String vMsg = LangManager.getMessage("MSG.0455", DecimalFormat.getInstance().format(aXLSFile.length()));
			String vMsgLong = LangManager.getMessage("MSG.0455", vFilePath, DecimalFormat.getInstance().format(aXLSFile.length()));
			Document vQuestionDoc = UIXmlUtilities.getXmlMessageASDoc(iFunInput, vMsg, vMsgLong, 70, UIMessageObject.TYPE.QUESTION);
			String vNewXml = new UIMessageShower(null).displaySingleMessage(vQuestionDoc.getRootElement().element("Messaggi").element("Messaggio"));
			if ("*EXIT".equalsIgnoreCase(vNewXml) || "*ANNULLA".equalsIgnoreCase(vNewXml)) {
				LogManager.logSYSOUT("Annullata operazione di creazione della griglia");
				return null;
			}
		}
		Document vXML = UIXmlUtilities.buildDocumentFromXmlString(UIXmlUtilities.buildNullResponse("", "", iFunInput));
		String vResult = null;
		try {
			UIGridXmlObject vGrid = readXLStoGrid(aXLSFile, scriptDefGriglie, tableName);
			boolean updScp = "Yes".equalsIgnoreCase(iFunInput.getParamValue("UPDSCP"));
			if (updScp) {
				updateSetupNode(vGrid, scriptDefGriglie, tableName);
			}
			String setupName = iFunInput.getParamValue("SETUPNAME");
			Element vSetup = vGrid.getSetupNode();
			// A grid without a setup gets one whose Parent is SETUPNAME, or A01 when SETUPNAME is
			// empty.
			if (vSetup == null) {
				if (StringUtility.isEmpty(setupName)) {
					setupName = "A01";
				}
				Element vSetupNode = UIXmlUtilities.buildElementFromString("<Setup><Program><EXB><Setup Parent=\"" + setupName + "\"/></EXB></Program></Setup>");
				vGrid.setSetupNode(vSetupNode);
			}

			return vGrid.getXml("", iFunInput.toString(), "", "");
		} catch (Exception ex) {
			LogManager.error(ex);
			UIXmlUtilities.addSchVar(vXML, "PREVIEW_RESULT", "Error");
			vResult = UIXmlUtilities.getMessageFromException(ex, vXML, iFunInput);
			return vResult;
		}
	}

	private void updateSetupNode(UIGridXmlObject aGrid, Oggetto scriptDefGriglie, String tableName) {
		UIDBMigrationUtility.addSetup(aGrid, scriptDefGriglie, tableName);
	}

	/**
	 * Converts a spreadsheet and writes the grid XML into aS01File, returning null on success or
	 * on a cancelled question. Failures are rethrown as a RuntimeException whose message is a
	 * serialized error document with EXPORT_RESULT set to Error.
	 */
	@SuppressWarnings("all")
	private String writeXLStoS01(File aXLSFile, File aS01File, Oggetto scriptDefGriglie, String tableName) {
		Document vDocumentXML = UIXmlUtilities.buildDocumentFromXmlString(UIXmlUtilities.buildNullResponse("", "", iFunInput));
		try {
			// Reading from and writing to the same file is refused before any work starts.
			if (aXLSFile.equals(aS01File))
				throw new RuntimeException(LangManager.getMessage("MSG.0452"));

			if (iMaxFileSizeMessage > 0 && aXLSFile.length() > iMaxFileSizeMessage && iShowMsg) {
				String vFilePath = null;
				try {
					vFilePath = aXLSFile.getCanonicalPath();
				} catch (IOException exc) {
					LogManager.error(exc);
				}
				String vMsg = LangManager.getMessage("MSG.0455", DecimalFormat.getInstance().format(aXLSFile.length()));
				String vMsgLong = LangManager.getMessage("MSG.0455", vFilePath, DecimalFormat.getInstance().format(aXLSFile.length()));
				Document vQuestionDoc = UIXmlUtilities.getXmlMessageASDoc(iFunInput, vMsg, vMsgLong, 70, UIMessageObject.TYPE.QUESTION);
				String vNewXml = new UIMessageShower(null).displaySingleMessage(vQuestionDoc.getRootElement().element("Messaggi").element("Messaggio"));
				if ("*EXIT".equalsIgnoreCase(vNewXml) || "*ANNULLA".equalsIgnoreCase(vNewXml)) {
					LogManager.logSYSOUT("Annullata operazione di scrittura del foglio excel");
					return null;
				}
			}

			// Unlike readXLStoMAT, this path adds the setup node every time, whatever UPDSCP says.
			UIGridXmlObject vS01 = readXLStoGrid(aXLSFile, scriptDefGriglie, tableName);
			updateSetupNode(vS01, scriptDefGriglie, tableName);

			// Sets the program of the shared request, which changes iFunInput.toString() here and
			// in every later use on this instance.
			iFunInput.setProgramma("EXB");
			long t0 = System.currentTimeMillis();
			// The time to serialize the grid and the time to write the file are logged separately
			// on the DBM logger.
			String vXml = vS01.getXml("", iFunInput.toString(), "", "");
			LogManager.info(LogManager.LOGGER.DBM, "S01 to string " + (System.currentTimeMillis() - t0));
			t0 = System.currentTimeMillis();
			UIXmlUtilities.buildXmlFileFromString(vXml, aS01File);
			LogManager.info(LogManager.LOGGER.DBM, "xml2file " + (System.currentTimeMillis() - t0));
		} catch (Exception ex) {
			LogManager.error(ex);
			String vMsgShort = ex.getMessage();
			if (vMsgShort == null)
				vMsgShort = LangManager.getMessage("MSG.0437");
			UIXmlUtilities.addSchVar(vDocumentXML, "EXPORT_RESULT", "Error");
			UIXmlUtilities.addMessage(vDocumentXML, vMsgShort, iFunInput.toString() + "\n" + UIXmlUtilities.exceptionToString(ex), 90,
					UIMessageObject.TYPE.INFORMATION);
			String vErrorResult = null;
			try {
				vErrorResult = UIXmlUtilities.writeToStringFromDocument(vDocumentXML);
			} catch (IOException e1) {
				LogManager.error(e1);
			}
			// The caller reads the error XML from getMessage(). It is null if serializing the
			// document failed.
			throw new RuntimeException(vErrorResult);
		}
		return null;

	}

	/**
	 * Extracts the cells with ExcelUtils, builds the columns and formats each cell for its column.
	 * The columns come from the header row when HEADOBJ is "Yes", from the grid-definition service
	 * when UPDSCP is "Yes", or are generated from the data otherwise. Extraction errors at level
	 * 90 or above are thrown, and rows with more cells than columns add a level-60 message to the
	 * grid.
	 */
	private UIGridXmlObject readXLStoGrid(File aXLSFile, Oggetto aScriptDefGrid, String aScriptDefGridSection) throws Exception {
		ExcelUtils excUt = new ExcelUtils();
		// Only request parameters that are present go into the extraction options. DATAMODE is
		// always set and defaults to OBJECT.
		Map<String, String> map = new HashMap<String, String>();
		String vSheetName = iFunInput.getParamValue("SHEETNAME");
		if (StringUtility.isNotEmpty(vSheetName))
			map.put("SHEETNAME", vSheetName);
		String vSkipHead = iFunInput.getParamValue("SKIPHEAD");
		if (StringUtility.isNotEmpty(vSkipHead))
			map.put("SKIPHEAD", vSkipHead);

		String vDataMode = iFunInput.getParamValue("DATAMODE");
		if (StringUtility.isEmptyString(vDataMode))
			vDataMode = "OBJECT";
		map.put("DATAMODE", vDataMode);

		String vNumRows = iFunInput.getParamValue("NUMROWS");
		if (StringUtility.isNotEmpty(vNumRows))
			map.put("NUMROWS", vNumRows);

		String vStartRow = iFunInput.getParamValue("STARTROW");
		if (StringUtility.isNotEmpty(vStartRow))
			map.put("STARTROW", vStartRow);

		String vNumMaxCols = iFunInput.getParamValue("NUMCOLS");
		if (StringUtility.isNotEmpty(vNumMaxCols))
			map.put("NUMCOLS", vNumMaxCols);

		String vAddColSheetName = iFunInput.getParamValue("ADDSHNAME");
		if (StringUtility.isNotEmpty(vAddColSheetName))
			map.put("ADDSHNAME", vAddColSheetName);

		String vAddColSheetMetaData = iFunInput.getParamValue("ADDMETADATA");
		if (StringUtility.isNotEmpty(vAddColSheetMetaData))
			map.put("ADDMETADATA", vAddColSheetMetaData);

		String vSheetTransform = iFunInput.getParamValue("TRANSFORM");
		if (StringUtility.isNotEmpty(vSheetTransform))
			map.put("TRANSFORM", vSheetTransform);

		// A null or missing file fails with a localized message. RuntimeExceptions pass through
		// unchanged, and any other exception is wrapped with the generic file-access message.
		try {
			if (aXLSFile == null || aXLSFile.getAbsolutePath() == null)
				throw new RuntimeException(LangManager.getMessage("MSG.0424"));
			if (!aXLSFile.exists()) {
				throw new RuntimeException(LangManager.getMessage("MSG.0945", aXLSFile.getAbsolutePath()));
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			LogManager.error("Errore nell'accesso al file excel", e);
			throw new RuntimeException(LangManager.getMessage("MSG.0424"));
		}

		ArrayList<ArrayList<Object>> vData = excUt.extractExcelCells(aXLSFile.getAbsolutePath(), map);

		// Errors below level 90 are only logged. Those at 90 or above are joined, each followed by
		// a newline, and thrown together. Levels 60 and 95 give an exception holding just the
		// level-95 text.
		ArrayList<LoocupMessage> lm = excUt.getErrorList();
		if (lm != null) {
			StringBuilder b = null;
			for (int i = 0; i < lm.size(); i++) {
				if (lm.get(i).getLivello() < 90) {
					LogManager.log(LogManager.LOGGER.DBM, lm.get(i).getTesto());
				} else {
					if (b == null)
						b = new StringBuilder();
					b.append(lm.get(i).getTesto()).append("\n");
					LogManager.error(LogManager.LOGGER.DBM, lm.get(i).getTesto());
				}
			}
			if (b != null)
				throw new RuntimeException(b.toString());
		}

		// An empty extraction is an error, not an empty grid.
		if (vData == null || vData.size() <= 0) {
			throw new RuntimeException(LangManager.getMessage("MSG.0451"));
		}

		// The array has one slot per extracted line. The header slot, when HEADOBJ is on, and the
		// slots of null lines stay null.
		UIGridRow[] rows = new UIGridRow[vData.size()];
		boolean headobj = "Yes".equalsIgnoreCase(iFunInput.getParamValue("HEADOBJ"));
		boolean updScp = "Yes".equalsIgnoreCase(iFunInput.getParamValue("UPDSCP"));
		boolean fillWithZeros = "Yes".equalsIgnoreCase(iFunInput.getParamValue("FILLZR"));
		iFunInput.getParamValue("SETUPNAME");
		String nrAuto = iFunInput.getParamValue("NRAUTO");
		// Trimming is on by default, and only "NO" in any case turns it off.
		boolean vTrim = !"NO".equalsIgnoreCase(iFunInput.getParamValue("TRIM"));

		// Resetting here keeps duplicate-code detection limited to this one conversion.
		colHash = new Hashtable<String, UIGridColumn>();
		int vNumCols = 0;
		// The column count is the widest of the first 1000 lines. Line sizes 3, 5 and 4 give 5
		// columns.
		for (int i = 0; i < Math.min(vData.size(), 1000); i++) {
			ArrayList<Object> line = vData.get(i);
			if (line != null && line.size() > vNumCols) {
				vNumCols = line.size();
			}
		}
		// When none of the first 1000 lines has any cells, the first line's size is used, and the
		// count stays 0 if that line is null.
		if (vNumCols == 0 && vData.get(0) != null)
			vNumCols = vData.get(0).size();
		boolean vObjectData = "OBJECT".equalsIgnoreCase(vDataMode);
		// LMAXCOL picks how column widths are computed by exact match on each mode's code. A
		// missing or unknown value keeps DATA_HEADER.
		String vComputeColWithMode = iFunInput.getParamValue("LMAXCOL");
		UIGridXmlObject.ComputeColWidthMode ccmode = UIGridXmlObject.ComputeColWidthMode.DATA_HEADER;
		if (vComputeColWithMode != null) {
			if (UIGridXmlObject.ComputeColWidthMode.DATA.getMode().equals(vComputeColWithMode))
				ccmode = UIGridXmlObject.ComputeColWidthMode.DATA;
			else if (UIGridXmlObject.ComputeColWidthMode.DATA_HEADER_GRID.getMode().equals(vComputeColWithMode))
				ccmode = UIGridXmlObject.ComputeColWidthMode.DATA_HEADER_GRID;
			else if (UIGridXmlObject.ComputeColWidthMode.GRID.getMode().equals(vComputeColWithMode))
				ccmode = UIGridXmlObject.ComputeColWidthMode.GRID;
		}

		UIGridColumn[] columns = null;

		// With HEADOBJ, a service definition replaces the header columns when one exists, and
		// otherwise each header column is enriched through the service. Without it, a service grid
		// is tried first and generated columns are the fallback.
		if (headobj) {
			columns = getObjectGrid(vData, vNumCols, nrAuto, vObjectData, ccmode, vTrim);
			if (updScp) {
				columns = updateGridFromService(columns, aScriptDefGrid, aScriptDefGridSection);
			}
		} else {
			if (updScp) {
				columns = getGridFromService(aScriptDefGrid, aScriptDefGridSection);
			}
			if (columns == null)
				columns = getRandomGrid(vData, vNumCols, nrAuto, vObjectData, vTrim);
		}
		boolean numColNonCorretto = false;
		// The loop starts at 1 when the first line is the header, so the header is not repeated as
		// data.
		for (int i = headobj ? 1 : 0; i < vData.size(); i++) {
			ArrayList<Object> line = vData.get(i);
			if (line != null) {
				String[] values = new String[line.size()];
				for (int j = 0; j < values.length; j++) {
					Object vLineElement = line.get(j);
					if (vLineElement != null) {
						String vLineElementToString = null;
						if (vTrim)
							vLineElementToString = vLineElement.toString().trim();
						else
							vLineElementToString = vLineElement.toString();
						// In OBJECT mode the formatting follows the Java type the extractor
						// returned: Date, Double, or anything else as text.
						if (vObjectData) {
							if (vLineElement instanceof Date) {
								// A cell beyond the column count is kept as pipe-escaped text and
								// flags the extra-columns message.
								if (j >= columns.length) {
									numColNonCorretto = true;
									values[j] = excUt.escapePipe(vLineElementToString);
								} else {
									Calendar c = Calendar.getInstance();
									c.setTime((Date) vLineElement);
									// Date-typed columns get their code form from dateToCode with
									// the column's parameter. Other columns use the D8*YYMD
									// pattern from ReportUtility, cached in df under the column
									// code.
									if (TelbetixUtility.isDateObject(columns[j].getTipoTelbetix())) {
										values[j] = TelbetixUtility.dateToCode(c, columns[j].getParametroTelbetix());
									} else {
										try {
											SimpleDateFormat sdf = df.get(columns[j].getCod());
											if (sdf == null) {
												UIGridColumn c1 = new UIGridColumn("1", "", "", "8", "", "D8*YYMD", "", "", "", "");
												String pattern = ReportUtility.getPattern(c1);
												sdf = new SimpleDateFormat(pattern);
												df.put(columns[j].getCod(), sdf);
											}
											values[j] = sdf.format((Date) vLineElement);
										} catch (Exception exc) {
											LogManager.error(exc);
											values[j] = vLineElementToString;
										}
									}
								}
							} else if (vLineElement instanceof Double) {
								// Extra cells are handled as for dates. In-range doubles are
								// formatted with the column's cached DecimalFormat.
								if (j >= columns.length) {
									numColNonCorretto = true;
									values[j] = excUt.escapePipe(vLineElementToString);
								} else {
									// The pattern comes from the column's numeric format, or zeros
									// padded to the column length when FILLZR is "Yes", or "###".
									// With "###", 42.7 becomes "43", and with a 6-wide zero
									// pattern, 42.0 becomes "000042".
									DecimalFormat decf = decfh.get(columns[j].getCod());
									if (decf == null) {
										String pattern = null;
										if (TelbetixUtility.isNumericObject(columns[j].getTipoTelbetix())) {
											pattern = ReportUtility.getPattern(columns[j]);
											decf = new DecimalFormat(pattern);
										} else if (fillWithZeros) {
											pattern = StringUtility.toSizedString("0", columns[j].getLength(), true, '0');
											decf = new DecimalFormat(pattern);
										} else {
											decf = new DecimalFormat("###");
										}
										decfh.put(columns[j].getCod(), decf);
									}
									try {
										values[j] = decf.format((Double) vLineElement);
									} catch (Exception exc) {
										LogManager.error(exc);
										values[j] = vLineElementToString;
									}
								}
							} else {
								// Values that are neither Date nor Double go through
								// getValueFromString, like string-mode cells.
								if (j >= columns.length) {
									numColNonCorretto = true;
									values[j] = excUt.escapePipe(vLineElementToString);
								} else {
									values[j] = getValueFromString(vLineElementToString, columns[j], nrAuto, excUt, vTrim);
								}
							}
						} else {
							// In string mode every in-range cell goes through getValueFromString,
							// and extra cells are escaped and flagged.
							if (j >= columns.length) {
								numColNonCorretto = true;
								values[j] = excUt.escapePipe(vLineElementToString);
							} else
								values[j] = getValueFromString(vLineElementToString, columns[j], nrAuto, excUt, vTrim);
						}
					} else
						values[j] = "";
				}
				rows[i] = new UIGridRow("", "", "", values);
			}
		}
		// The extra-columns warning is added to the grid itself at level 60, so the conversion
		// still succeeds.
		UIGridXmlObject o1 = new UIGridXmlObject(columns, rows);
		if (numColNonCorretto) {
			o1.addMessage(UIXmlUtilities.buildMessageElement(LangManager.getMessage("MSG.0454"), "", 60, UIMessageObject.TYPE.INFORMATION));
		}
		// The grid declares comma as its decimal separator and dot as its thousands separator.
		o1.setDecimalSeparator(",");
		o1.setThousandSeparator(".");
		return o1;
	}

	/**
	 * Turns a text cell into the value stored in the grid. It trims the text if asked, and with
	 * NRAUTO set to AUTO it re-parses and re-formats values of date and number columns. Any other
	 * value is pipe-escaped. A parse failure keeps the original text and logs the error.
	 */
	private String getValueFromString(String value, UIGridColumn uiGridColumn, String nrAuto, ExcelUtils e, boolean aTrim) {
		String result = "";
		if (value == null)
			return result;
		if (aTrim)
			value = value.trim();
		// Without NRAUTO set to AUTO every value is only pipe-escaped, whatever the column type.
		if ("AUTO".equalsIgnoreCase(nrAuto)) {
			if (TelbetixUtility.isDateObject(uiGridColumn.getTipoTelbetix())) {
				try {
					// The date is parsed and formatted with the same D8*YYMD pattern, so text in
					// another layout fails and is kept as it is. Empty text gives an empty value.
					SimpleDateFormat sdf = df.get(uiGridColumn.getCod());
					if (sdf == null) {
						UIGridColumn c1 = new UIGridColumn("1", "", "", "8", "", "D8*YYMD", "", "", "", "");
						String pattern = ReportUtility.getPattern(c1);
						sdf = new SimpleDateFormat(pattern);
						df.put(uiGridColumn.getCod(), sdf);
					}
					if (StringUtility.isNotEmpty(value))
						result = sdf.format(sdf.parse(value));
					else
						result = "";
				} catch (Exception exc) {
					LogManager.error(exc);
					result = value;
				}
			} else if (TelbetixUtility.isNumericObject(uiGridColumn.getTipoTelbetix())) {
				// Uses the column's own numeric pattern, cached by code. Empty text gives "0", not
				// an empty value.
				DecimalFormat decf = decfh.get(uiGridColumn.getCod());
				if (decf == null) {
					String pattern = ReportUtility.getPattern(uiGridColumn);
					decf = new DecimalFormat(pattern);
					decfh.put(uiGridColumn.getCod(), decf);
				}
				try {
					if (StringUtility.isNotEmpty(value))
						result = decf.format(decf.parse(value));
					else
						result = "0";
				} catch (Exception exc) {
					LogManager.error(exc);
					result = value;
				}
			} else
				result = e.escapePipe(value);
		} else
			result = e.escapePipe(value);
		return result;
	}

	/**
	 * A non-empty service definition wins outright. Otherwise each header column is passed to
	 * updateFieldInfo with its code, text, object, length and decimals, and the array keeps the
	 * same length and order.
	 */
	private UIGridColumn[] updateGridFromService(UIGridColumn[] columns, Oggetto scriptDefGriglie, String tableName) {
		UIGridColumn[] scpCols = getGridFromService(scriptDefGriglie, tableName);
		if (scpCols != null && scpCols.length > 0) {
			return scpCols;
		} else {
			scpCols = new UIGridColumn[columns.length];
			for (int i = 0; i < columns.length; i++) {
				scpCols[i] = UIDBMigrationUtility.updateFieldInfo(scriptDefGriglie, tableName, columns[i].getCod(), columns[i].getTxt(), columns[i].getOgg(),
						columns[i].getLength(), columns[i].getNumDec(), "");
			}
			return scpCols;
		}
	}

	/**
	 * Generates columns named C plus a four-digit index: index 12 gives C0012, used as both code
	 * and text. Width and type come from scanning that column's data.
	 */
	private UIGridColumn[] getRandomGrid(ArrayList<ArrayList<Object>> data, int aMaxCols, String aNrAuto, boolean aTypedValues, boolean aTrim) {
		UIGridColumn[] columns = new UIGridColumn[aMaxCols];
		DecimalFormat df = new DecimalFormat("0000");
		for (int i = 0; i < columns.length; i++) {
			String colName = "C" + df.format(i);
			String colWidth = "255";
			String vObjectType = "";
			UIGridColumn colFromData = getColumnFromData(data, aNrAuto, aTypedValues, i, aTrim);
			if (colFromData != null) {
				colWidth = colFromData.getLun();
				vObjectType = colFromData.getOgg();
			}
			columns[i] = new UIGridColumn(colName, colName, "", colWidth, "", vObjectType, "", "");
		}
		return columns;
	}

	/**
	 * Scans one column to infer its width, its decimals and its type, which is D8*YYMD for dates,
	 * NR for numbers, or empty for text or mixed values. With NRAUTO not AUTO it only measures the
	 * longest text. The type stays null until the first non-empty cell and becomes empty once
	 * types disagree.
	 */
	private UIGridColumn getColumnFromData(ArrayList<ArrayList<Object>> data, String aNrAuto, boolean aTypedValues, int colIndex, boolean aTrim) {
		int colWidth = -1;
		double maxValue = Double.MIN_VALUE;
		int maxDec = 0;
		String vObjectType = null;
		int maxRowToCheck;
		String vSheetTransform = iFunInput.getParamValue("TRANSFORM");
		// Up to 1000 rows are scanned, or 10000 when a TRANSFORM parameter is present.
		int max = 1000;
		if (vSheetTransform != null && vSheetTransform.trim().length() > 0)
			max = 10000;
		maxRowToCheck = maxRowToCheck = Math.min(data.size(), max);
		if ("AUTO".equalsIgnoreCase(aNrAuto)) {
			for (int j = 0; j < maxRowToCheck; j++) {
				ArrayList<Object> row = data.get(j);
				if (row != null) {
					Object cell = null;
					if (colIndex < row.size())
						cell = row.get(colIndex);
					if (cell != null) {
						if (aTypedValues) {
							// Typed Date cells count as 8 wide. A later cell of another type makes
							// the type empty.
							if (cell instanceof Date) {
								if (vObjectType == null)
									vObjectType = "D8*YYMD";
								else if (!"D8*YYMD".equalsIgnoreCase(vObjectType))
									vObjectType = "";
								colWidth = Math.max(colWidth, 8);
							} else if (cell instanceof Double) {
								// Width comes from the digits of the largest absolute value so
								// far. Doubles 2.5 and 7.0 give maxValue 7, width
								// (int)(log10(7)+1) = 1 and maxDec 1, so the final width is 2.
								double celValue = (Double) cell;
								maxValue = Math.max(Math.abs(celValue), Math.abs(maxValue));
								maxDec = Math.max(maxDec, getMaxNumDec(celValue));
								if (vObjectType == null)
									vObjectType = "NR";
								else if (!"NR".equalsIgnoreCase(vObjectType))
									vObjectType = "";
								// Only values whose absolute value is above 1 widen the column. A
								// column holding only 0.5 keeps width -1 until the final floor
								// raises it to 1.
								if (Math.abs(celValue) > 1) {
									colWidth = (int) Math.max(Math.log10(Math.abs(maxValue)) + 1, colWidth);
								}
							} else {
								String cellToString = null;
								if (aTrim)
									cellToString = cell.toString().trim();
								else
									cellToString = cell.toString();
								// Empty text is skipped, so it changes neither the type nor the
								// width.
								if ("".equalsIgnoreCase(cellToString)) {
								} else if (NumberUtils.isNumber(cellToString)) {
									if (vObjectType == null) {
										try {
											double celValue = Double.parseDouble(cellToString);
											vObjectType = "NR";
											maxValue = Math.max(celValue, maxValue);
											maxDec = Math.max(maxDec, getMaxNumDec(celValue));
										} catch (Exception exc) {
											exc.printStackTrace();
										}
									} else if (!"NR".equalsIgnoreCase(vObjectType))
										vObjectType = "";
									colWidth = Math.max(colWidth, cellToString.length());
								} else {
									// In typed mode a text date counts as 12 wide. In string mode,
									// below, it counts as 8.
									if (DateTimeUtility.isValidDate(cellToString)) {
										if (vObjectType == null)
											vObjectType = "D8*YYMD";
										else if (!"D8*YYMD".equalsIgnoreCase(vObjectType))
											vObjectType = "";
										colWidth = Math.max(colWidth, 12);
									} else if (NumberUtils.isValidNumber(cellToString)) {
										try {
											double celValue = NumberUtils.parse(cellToString);
											vObjectType = "NR";
											maxValue = Math.max(celValue, maxValue);
											maxDec = Math.max(maxDec, getMaxNumDec(celValue));
										} catch (Exception exc) {
											exc.printStackTrace();
										}
									} else {
										vObjectType = "";
										colWidth = Math.max(colWidth, cellToString.length());
									}
								}
							}
						} else {
							// String mode gives the same type rules but measures numbers by their
							// text length, not by their magnitude.
							String cellToString = null;
							if (aTrim)
								cellToString = cell.toString().trim();
							else
								cellToString = cell.toString();
							if ("".equalsIgnoreCase(cellToString)) {
							} else if (NumberUtils.isNumber(cellToString)) {
								if (vObjectType == null) {
									vObjectType = "NR";
									try {
										double celValue = Double.parseDouble(cellToString);
										maxValue = Math.max(celValue, Math.abs(maxValue));
										maxDec = Math.max(maxDec, getMaxNumDec(celValue));
									} catch (Exception exc) {
										exc.printStackTrace();
									}
								} else if (!"NR".equalsIgnoreCase(vObjectType))
									vObjectType = "";
								colWidth = Math.max(colWidth, cellToString.length());
							} else {
								if (DateTimeUtility.isValidDate(cellToString)) {
									if (vObjectType == null)
										vObjectType = "D8*YYMD";
									else if (!"D8*YYMD".equalsIgnoreCase(vObjectType))
										vObjectType = "";
									colWidth = Math.max(colWidth, 8);
								} else if (NumberUtils.isValidNumber(cellToString)) {
									try {
										double celValue = NumberUtils.parse(cellToString);
										vObjectType = "NR";
										maxValue = Math.max(celValue, maxValue);
										maxDec = Math.max(maxDec, getMaxNumDec(celValue));
									} catch (Exception exc) {
										exc.printStackTrace();
									}
								} else {
									vObjectType = "";
									colWidth = Math.max(colWidth, cellToString.length());
								}
							}
						}
					}
				}
			}
		} else {
			// Without AUTO the type is always empty, and the width is the longest text among the
			// scanned cells.
			vObjectType = "";
			for (int j = 0; j < maxRowToCheck; j++) {
				ArrayList<Object> row = data.get(j);
				if (row != null) {
					Object cell = null;
					if (colIndex < row.size())
						cell = row.get(colIndex);
					if (cell != null) {
						colWidth = Math.max(colWidth, cell.toString().length());
					}
				}
			}
		}

		// A column with no measured cells still gets width 1.
		if (colWidth <= 0)
			colWidth = 1;
		// Number columns widen by their decimals, so a width of 3 with 2 decimals becomes 5.
		if ("NR".equalsIgnoreCase(vObjectType))
			colWidth = colWidth + maxDec;
		return new UIGridColumn("", "", "", colWidth, maxDec, "", vObjectType, "", "");
	}

	/**
	 * Whole numbers have no decimals. Otherwise the decimals are the length of the value's text
	 * minus 2, so 0.25 gives "0.25" and 2.
	 */
	private int getMaxNumDec(double celValue) {
		if (celValue == 0d || celValue % 1 == 0)
			return 0;
		String remainder = String.valueOf(celValue);
		return remainder.length() - 2;
	}

	private int getStartingRow(ArrayList<ArrayList<Object>> data, int aMaxCols, String aNrAuto, boolean aTypedValues) {
		UIGridColumn[] columns = new UIGridColumn[aMaxCols];
		int vStartRow = 0;
		if ("AUTO".equalsIgnoreCase(aNrAuto) && aTypedValues) {
			for (int i = 0; i < columns.length; i++) {
				String vObjectType = null;
				Object cell = data.get(0).get(i);
				Object cell1 = data.get(1).get(i);

				if (cell != null && (!(cell instanceof Date) || !(cell1 instanceof Date) || (cell instanceof Double && cell1 instanceof Double)
						|| (cell instanceof String && cell1 instanceof String))) {
					vStartRow = 1;
					return vStartRow;
				}
			}
		}
		return vStartRow;
	}

	/**
	 * Builds columns from the first non-null row, parsed by getColumnFromHeader. Repeated codes
	 * get a random suffix until colHash has no match. With NRAUTO set to AUTO, columns without a
	 * header type take their type and size from the data. Columns with a type get their size from
	 * the data only when the mode is not GRID.
	 */
	private UIGridColumn[] getObjectGrid(ArrayList<ArrayList<Object>> data, int aNumCols, String aNrAuto, boolean aTypedValues,
			UIGridXmlObject.ComputeColWidthMode aComputeColWithMode, boolean aTrim) {
		UIGridColumn[] columns = new UIGridColumn[aNumCols];
		int row = 0;
		// Leading null rows are skipped to reach the header.
		ArrayList<Object> headRow = data.get(row);
		while (headRow == null) {
			row++;
			headRow = data.get(row);
		}
		for (int i = 0; i < columns.length; i++) {
			String vHeader = "";
			if (headRow.size() > i && headRow.get(i) != null)
				vHeader = headRow.get(i).toString();
			columns[i] = getColumnFromHeader(vHeader, i);
			String cod = columns[i].getCod();
			// Duplicate codes get a random suffix
			while (colHash.get(columns[i].getCod()) != null) {
				// Math.random() text such as "0.4821337" gives the suffix "_48213" from the five
				// characters after "0.". Shorter texts are redrawn.
				String rnd = "" + Math.random();
				while (rnd.length() < 7) {
					rnd = "" + Math.random();
				}
				rnd = "_" + rnd.substring(2, 7);
				columns[i].setCod(cod + rnd);
			}
			// With DATA the data size alone is used. DATA_HEADER also keeps at least the header
			// text length, so "Amount" (6) beats data width 4. DATA_HEADER_GRID also keeps the
			// header-declared length.
			if (StringUtility.isEmpty(columns[i].getOgg()) && "AUTO".equalsIgnoreCase(aNrAuto)) {
				UIGridColumn c = getColumnFromData(data, aNrAuto, aTypedValues, i, aTrim);
				if (c != null) {
					columns[i].setOgg(c.getOgg());
					switch (aComputeColWithMode) {
					case DATA:
						columns[i].setLength(c.getLength());
						columns[i].setNumDec(c.getNumDec());
						break;
					case DATA_HEADER:
						int length = Math.max(columns[i].getTxt().length(), c.getLength());
						columns[i].setLength(length);
						columns[i].setNumDec(c.getNumDec());
						break;
					case DATA_HEADER_GRID:
						length = Math.max(Math.max(columns[i].getTxt().length(), c.getLength()), columns[i].getLength());
						columns[i].setLength(length);
						columns[i].setNumDec(c.getNumDec());
						break;
					default:
						break;
					}
				}
			} else if (aComputeColWithMode != UIGridXmlObject.ComputeColWidthMode.GRID) {
				// GRID mode keeps whatever length and decimals the header declared.
				UIGridColumn c = getColumnFromData(data, aNrAuto, aTypedValues, i, aTrim);
				if (c != null) {
					switch (aComputeColWithMode) {
					case DATA:
						columns[i].setLength(c.getLength());
						columns[i].setNumDec(c.getNumDec());
						break;
					case DATA_HEADER:
						int length = Math.max(columns[i].getTxt().length(), c.getLength());
						columns[i].setLength(length);
						columns[i].setNumDec(c.getNumDec());
						break;
					case DATA_HEADER_GRID:
						length = Math.max(Math.max(columns[i].getTxt().length(), c.getLength()), columns[i].getLength());
						columns[i].setLength(length);
						columns[i].setNumDec(c.getNumDec());
						break;
					default:
						break;
					}
				}
			}
			// Registering the final code lets later columns in the same header find it as taken.
			colHash.put(columns[i].getCod(), columns[i]);
		}
		return columns;
	}

	/**
	 * Copies the service's column list into an array, or returns null when the list is null or
	 * empty so callers can fall back.
	 */
	private UIGridColumn[] getGridFromService(Oggetto scriptDefGriglie, String aTab) {
		UIGridColumn[] vColArray = null;
		LinkedList<UIGridColumn> vGridColFromScript = UIDBMigrationUtility.getGrid(scriptDefGriglie, aTab);
		if (vGridColFromScript != null && !vGridColFromScript.isEmpty()) {
			vColArray = new UIGridColumn[vGridColFromScript.size()];
			for (int i = 0; i < vGridColFromScript.size(); i++) {
				vColArray[i] = vGridColFromScript.get(i);
			}
		}
		return vColArray;
	}

	/**
	 * Parses a header such as "Qty(QTY|NR|10|B)" into code QTY, text "Qty", type NR, length "10"
	 * and IO "B", with missing length defaulting to 255. A header with no parentheses becomes
	 * "Text()", so "Unit Price" keeps its text and gets code C plus the index sized to four
	 * characters. Other headers use their text with whitespace removed as the code.
	 */
	private static UIGridColumn getColumnFromHeader(String header, int colIndex) {
		UIGridColumn vGridColumn = null;
		if (isObjectedColumn(header)) {
			if (header.lastIndexOf("(") < 0)
				header = header + "()";
			String descr = header.substring(0, header.lastIndexOf("("));
			// split drops trailing empty parts, so "A()" gives one empty code and
			// "descr(cod||233)" gives cod, an empty type and 233.
			String[] params = header.substring(header.lastIndexOf("(") + 1, header.lastIndexOf(")")).split("[|]");
			String cod = params.length > 0 ? params[0] : "C" + StringUtility.toSizedString(colIndex, 4);
			if (StringUtility.isEmpty(cod))
				cod = "C" + StringUtility.toSizedString(colIndex, 4);
			String obj = params.length > 1 ? params[1] : "";
			String lenght = params.length > 2 ? params[2] : "255";
			String io = params.length > 3 ? params[3] : "";
			vGridColumn = new UIGridColumn(cod, descr, "", lenght, io, obj, "", "");
		} else {
			// This branch is reached by headers such as "A(", which becomes code "A(", or by an
			// empty header, which gets the indexed code.
			String cod = header.replaceAll("\\s", "");
			if (StringUtility.isEmpty(cod))
				cod = "C" + StringUtility.toSizedString(colIndex, 4);
			vGridColumn = new UIGridColumn(cod, header, "", "255", "", "", "", "");
		}
		return vGridColumn;
	}

	/**
	 * Renders a column as a Column XML fragment for the test output, without escaping attribute
	 * values.
	 */
	@SuppressWarnings("unused")
	private static String printCol(UIGridColumn col) {
		if (col == null)
			return null;
		return "<Column Cod=\"" + col.getCod() + "\" Txt=\"" + col.getTxt() + "\" Ogg=\"" + col.getOgg() + "\" Lun=\"" + col.getLun() + "\" IO=\"" + col.getIO()
				+ "\" />";
	}

	/**
	 * True for a non-empty header with no parentheses at all, or one whose first "(" comes after
	 * position 0 and before the last ")". "A(B)" and "A" match, while "(B)" and "A(" do not.
	 */
	private static boolean isObjectedColumn(String header) {
		int vpos1 = header.indexOf('(');
		int vpos2 = header.lastIndexOf(')');
		// && binds tighter than ||, so the two cases are checked separately.
		return StringUtility.isNotEmpty(header) && vpos1 < 0 && vpos2 < 0 || vpos1 > 0 && vpos2 > vpos1;
	}

	@SuppressWarnings("unused")
	private static boolean isObjectedColumn_REGEXP(String header) {
		return (header.matches("\\w+([(]\\w*([|].*)*[)])|\\w+"));
	}

	/**
	 * Logs whether isObjectedColumn agrees with the expected result and prints the parsed column
	 * for matches and mismatches.
	 */
	private static void test(String head, boolean expected) {
		LogManager.logSYSOUT("\n****\n" + head);
		if (isObjectedColumn(head) && expected) {
			LogManager.logSYSOUT("Ok - colonna");
			LogManager.logSYSOUT(printCol(getColumnFromHeader(head, 1)));
		} else if (isObjectedColumn(head) && !expected) {
			LogManager.error("Errore");
			LogManager.logSYSOUT((printCol(getColumnFromHeader(head, 1))));
		} else if (!isObjectedColumn(head) && !expected) {
			LogManager.logSYSOUT("Ok - header non corretto");
		} else if (!isObjectedColumn(head) && expected) {
			LogManager.error("Errore");
			LogManager.logSYSOUT((printCol(getColumnFromHeader(head, 1))));
		} else {
			LogManager.error("Unexpected result");
		}
	}

	/**
	 * Static, so codes stay registered across every testObjectGrid run in the same JVM.
	 */
	private static Hashtable<String, UIGridColumn> colHashTest = new Hashtable<String, UIGridColumn>();

	/**
	 * Feeds many headers with repeated codes, such as BBB and BBB3, through the duplicate-code
	 * logic and prints the resulting columns.
	 */
	private static void testObjectGrid() {
		LinkedList<String> l = new LinkedList<String>();
		l.add("BBB1(BBB1|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB1(BBB1|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB1(BBB1|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		l.add("BBB2(BBB|NR|22;2)");
		l.add("BBB3(BBB3|NR|22;2)");
		l.add("BBB4(BBB|NR|22;2)");
		UIGridColumn[] columns = getObjectGridTest(l);

		for (int i = 0; i < columns.length; i++) {
			LogManager.logSYSOUT(printCol(columns[i]));
		}
	}

	/**
	 * Repeats the code-deduplication step of getObjectGrid without any data sizing, using the
	 * static test map.
	 */
	private static UIGridColumn[] getObjectGridTest(List<String> headRow) {
		UIGridColumn[] columns = new UIGridColumn[headRow.size()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = getColumnFromHeader(headRow.get(i), i);
			String cod = columns[i].getCod();
			while (colHashTest.get(columns[i].getCod()) != null) {
				String rnd = "" + Math.random();
				while (rnd.length() < 7) {
					rnd = "" + Math.random();
				}
				rnd = "_" + rnd.substring(2, 7);
				columns[i].setCod(cod + rnd);
			}
			colHashTest.put(columns[i].getCod(), columns[i]);
		}
		return columns;
	}

	/**
	 * Manual harness: writes a sample CSV of 100000 rows with eight quoted, semicolon-separated
	 * columns, then asks SessionManager to handle exit before the header tests.
	 */
	@SuppressWarnings("unused")
	public static void main(String[] args) {
		try {
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File("c:\\tmp\\aaa.csv")), "UTF-8"));
			try {
				String s = "\"COL_001\";\"COL_002\";\"COL_003\";\"COL_004\";\"COL_005\";\"COL_006\";\"COL_007\";\"COL_008\"\r\n";
				out.write(s);
				// Each row starts with the counter sized to ten characters by toSizedString,
				// followed by seven fixed quoted values.
				for (int k = 0; k < 100000; k++) {
					out.write("\"");
					out.write(StringUtility.toSizedString(k, 10));
					out.write("\";\"ï¿½$%&|!\";\"/()=\";\"?^<\";\">ï¿½ï¿½*\";\"+][@#\";\"ï¿½ï¿½ï¿½ï¿½\";\"ç°§,.:-_\"\r\n");
				}
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("finita scrittura -------------");

		SessionManager.getInstance().manageSystemExit(-1);

		// The header checks below pair each header with whether isObjectedColumn is expected to
		// accept it.
		testObjectGrid();
		if (args != null)
			SessionManager.getInstance().manageSystemExit(-1);
		test("Significato(ï¿½OAVIN||0035)", true);
		test("Valore(ï¿½OAVOV|[ï¿½OAVOT]|35)", true);
		test("Decodifica(ï¿½OAVSI||35)", true);
		test("A", true);
		test("A(", false);
		test("A()", true);
		test("descr(cod|obj|233)", true);
		test("descr(cod||233)", true);
		test("descr(cod||233|H||ddd||||ddd)", true);
		test("descr((cod|obj|233)", false);
		test("A(B)", true);
		test("A(B|**)", true);
		test("A(B|V2|35)", true);
		test("AAA111(A1234567890b1234567890||255|a123456789b123456789c123456789d123456789e123456789f12345678g123456789h123456789i123456789j123456789k123456789l123456789)", true);
		test("BBB(BBB|NR|22;2)", true);
		test("CCC(CCC|NR|22;2)", true);
		test("DDD(DDD|NR|22;2)", true);
		test("EEE(EEE|NR|22;2)", true);
		test("FFF(FFF|NR|22;0)", true);
		test("GGG(GGG|NR|22;1)", true);
		test("AAA110(A1234567890b1234567890||255|a123456789b123456789c123456789d123456789e123456789f12345678g123456789h123456789i123456789j123456789k123456789l123456789)",
				true);
	}
}
