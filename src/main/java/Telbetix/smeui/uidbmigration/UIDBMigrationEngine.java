/*
 * Copies data between databases over JDBC and reports source metadata as UI grids. A constructor
 * opens the source connection, read-only when the driver allows it. If a destination driver and
 * URL are given, it opens the destination too, guessing a Hibernate dialect from each URL. Column
 * descriptions are FieldInfo lists built either from a one-row query's ResultSetMetaData or from a
 * source UIGridXmlObject. The preview turns result-set records into grid rows; the two migrate
 * methods create or reuse the destination table through createDestTable, then insert each row with
 * one prepared INSERT, converting values by their FieldInfo. Callers construct, optionally add
 * properties, run previews, migrations or getMetaData, then call closeAll.
 */
package Telbetix.smeui.uidbmigration;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.database.export.executor.jdbc.DBDescriptor;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;

import org.dom4j.Element;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import org.hibernate.dialect.Dialect;
import Telbetix.smec_s.utility.Chronograph;
import java.sql.DataTruncation;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject.ComputeColWidthMode;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import javax.swing.text.NumberFormatter;
import java.sql.DatabaseMetaData;
import java.util.Enumeration;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import java.text.DecimalFormat;

public class UIDBMigrationEngine {

	/**
	 * Result of one read step in resultSetToUIGridRow, handed to getImportPreviewQry. row is null
	 * when next() threw or the result set was exhausted, and hasNext tells those two cases apart.
	 * ex holds the record-level failure; fieldException collects per-column failures of a record
	 * that still produced a row, with an empty or "0" value in that column.
	 */
	class ResultSetToUIGridRowInfo{
		UIGridRow row = null;
		/**
		 * Starts false; resultSetToUIGridRow sets it from ResultSet.next(), or to true when next()
		 * itself throws, so the preview loop treats a failing record as one to skip rather than as
		 * the end of data.
		 */
		boolean hasNext = false;
		Exception ex;
		/**
		 * Filled by resultSetToUIGridRow when reading a column fails and by convertSqlType2Numeric
		 * when a number cannot be parsed; Hashtable accepts neither null keys nor null values, and
		 * both callers pass the caught exception.
		 */
		Hashtable<FieldInfo,Exception> fieldException = new Hashtable<FieldInfo,Exception>();

		public UIGridRow getRow() {
			return row;
		}
		
		public void setExceptinOnField(FieldInfo fieldInfo, Exception ex) {
			fieldException.put(fieldInfo, ex);
		}
		
		public Hashtable<FieldInfo,Exception> getFieldException() {
			return fieldException;
		}
		
		public void setExceptionOnRecord(Exception ex) {
			this.ex = ex;
		}
		
		public Exception getExceptionOnRecord() {
			return ex;
		}
		
		public void setRow(UIGridRow row) {
			this.row = row;
		}
		
		public boolean getHasNext() {
			return hasNext;
		}
		
		public void setHasNext(boolean hasNext) {
			this.hasNext = hasNext;
		}
	}

	/**
	 * Codes for the five columns of the grid built by getTableList. Slot i of each row holds the
	 * read of JDBC getTables column i, so CATALOG carries TABLE_CAT, COL03 TABLE_SCHEM, NAME
	 * TABLE_NAME and TYPE TABLE_TYPE, while COL01 gets the read of column 0, which JDBC numbering
	 * does not provide, and so ends up empty.
	 */
	public static final String EXB_TABLE_LIST_COL01 = "TABL01";
	public static final String EXB_TABLE_LIST_CATALOG = "TABL02";
	public static final String EXB_TABLE_LIST_COL03 = "TABL03";
	public static final String EXB_TABLE_LIST_NAME = "TABL04";
	public static final String EXB_TABLE_LIST_TYPE = "TABL05";
	// Soglia di aggiornamento sul messaggio di avanzamento della migrazione
	private static final int NOTIFY_EVERY_INSERT = 10000; 
	

	private Connection iConnSrc;					//Connessione al DB SORGENTE
	private UIGridXmlObject iGridXmlObjectSource;	//Xml Obj contenente le info sorgente per la migrazione
	private Connection iConnDest;					//Connessione al DB DESTINAZIONE
	/**
	 * Set only when the constructor receives aUpd == 1. When true, both migrate methods append to
	 * the destination and call createDestTable only if notExistTable reports the table missing;
	 * when false the table is dropped and recreated on every migration.
	 */
	private boolean iUpdateTable;					//true -> la struttura di destinazione deve essere aggiornata
	private boolean isDebugMode;					//true -> non tenta di creare la tabella
	private Properties iExtraProps;					//Proprietà impostabili via addProperty()
	private DBDescriptor iDBDestinationDescriptor;	//Descrittore dell'oggetto database di destinazione
	private boolean isDestDB2;						//true->la deatinazione e' su DB2
	private DBDescriptor iDBSourceDescriptor;		//Descrittore dell'oggetto database sorgente
	private boolean iForcePacked=true;				//false-> Tenta di ricercare i tipi BLOB,CLOB,DOUBLE,BOOLEANper sovrascriverne i tipi mappati dall'Hibernate Dialect
	private ArrayList<LoocupMessage> iMessageList = new ArrayList<LoocupMessage>(); 	//Informazioni di cui l'utente dovrebbe essere messo a conoscenza nel termine della migrazione
	private String iSrcConnURL = null; 				// usata per il log
	/**
	 * Copied from aMaxCol. A positive value caps the columns defined by createDestTable and bound
	 * by the INSERT of both migrate methods; the source-only constructor passes -1, which the
	 * createDestTable loops read as no limit.
	 */
	private int iMaxCol;							//Numero massimo colonne da migrare
	private boolean useBatch;						//false->non vengono utilizzati statement jdbc batch
	private boolean iProgressiveFieldName = false;  //Flag di presenza comando CFG DBMFNAUT
	/**
	 * Upper bound applied to CHAR and VARCHAR lengths by convertFieldToCharOrVarchar and
	 * getSQLFieldDefinition; a larger size becomes this value and a negative one becomes 1.
	 */
	private static final int MAXCHARLEN = 32739;	//Massima lunghezza di un campo
	/**
	 * Scale used for DOUBLE, FLOAT and REAL source columns, whose precision comes from
	 * getMaxDblFieldLen; convertFieldToDecimal stores it in FieldInfo.scale, where doubleToDecimal
	 * reads it back during the copy.
	 */
	private static final int MAXDBLSCALE = 5;		//Massima cifre decimali adottate per un decimale impaccato
	/**
	 * In preview mode getFieldInfoListFromMetadata lowers any size above this to 250, but only for
	 * fields that carry a non-empty object code.
	 */
	private static final int MAX_EXB_FIELD_SIZE = 250;
	private static boolean DEBUG = MainApplication.DEBUG;
	private static final int MAX_FIELDSNAME_LENGTH = 10;
	/**
	 * The four fields below are read from the DBMNONULL extra property the first time
	 * migrateSingleTable or setNullField needs them. Both guard on iNoNull and iNoNullDate being
	 * null, and iNoNullDate is non-null after the first read, so a later addProperty(DBMNONULL,
	 * ...) no longer changes this engine.
	 */
	private String iNoNull = null;
	private Boolean iNoNullDate = null;
	private Boolean iNoNullNumeric = null;
	private Boolean iNoNullFields = null;
	/**
	 * Reused for every DATE value in migrateSingleTable to test whether a date before 1970 is the
	 * first day of year 1.
	 */
	GregorianCalendar iCalendar = new GregorianCalendar();
	/**
	 * Read from the *CCSID variable only when the destination dialect is DB2400Dialect;
	 * getSQLFieldDefinition appends it as a CCSID clause to character column definitions.
	 */
	private Object iCCSID;
	/**
	 * Maps a DBMMEMBER value to the query already rewritten onto its alias. Once an entry exists,
	 * createAlias returns it for that member whatever table or query it is given, so each member
	 * is aliased only once per engine after creation succeeded.
	 */
	Hashtable<String, String> iAlias = new Hashtable<String, String>();
	/**
	 * Read from CUT_LONG_NAME in the constructor only. When on, getFieldInfoListFromMetadata
	 * uppercases destination names, shortens them to seven characters plus a column number, and
	 * skips updateFieldInfo.
	 */
	private boolean iCutLongName = false;
	private boolean iUpdateFieldInfo = true;  // variabile usata unicamente in incrementSequence per non reinizializzare l'oggetto per ogni campo

	/**
	 * Opens source and destination from driver, URL, credentials and properties through the
	 * private constructor, with no source grid. aUpd == 1 selects update mode, aMaxCol caps the
	 * migrated columns, and aExtraParams becomes the extra property set read by the rest of the
	 * engine.
	 */
	public UIDBMigrationEngine(String aSrcDriver, String aSrcConnURL, String aSrcUser, String aSrcPwd, Properties aSrcProps,
			String aDestDriver, String aDestConnURL, String aDestUser, String aDestPwd, Properties aDestProps, 
			int aUpd,int aMaxCol,Boolean isSSOConnectionType, Properties aExtraParams) throws Exception
	{
		this(null, aSrcDriver, aSrcConnURL, aSrcUser, aSrcPwd, aSrcProps,aDestDriver, aDestConnURL, aDestUser, aDestPwd, aDestProps, 
				aUpd, aMaxCol, isSSOConnectionType, aExtraParams);
	}

	/**
	 * Builds an engine whose data come from an in-memory grid. The source driver and URL are
	 * passed as null, so no source connection is opened, and migrateUIGridXmlObject reads
	 * iGridXmlObjectSource instead; the destination is opened as in the other constructors.
	 */
	UIDBMigrationEngine(UIGridXmlObject iGridXMLObject, String aSrcUser, String aSrcPwd, Properties aSrcProps,
			String aDestDriver, String aDestConnURL, String aDestUser, String aDestPwd, Properties aDestProps, 
			int aUpd,int aMaxCol,Boolean isSSOConnectionType, Properties aExtraParams) throws Exception
	{
		this(iGridXMLObject, null, null, aSrcUser, aSrcPwd, aSrcProps,aDestDriver, aDestConnURL, aDestUser, aDestPwd, aDestProps, 
				aUpd, aMaxCol, isSSOConnectionType, aExtraParams);
	}

	/**
	 * Opens only the source. All destination arguments are null, aUpd is -1 (not update mode),
	 * aMaxCol is -1 (no column cap) and the SSO flag is null; with iConnDest left null,
	 * migrateSingleTable returns null without creating or copying anything, so this form serves
	 * previews and metadata reads.
	 */
	public UIDBMigrationEngine(String aSrcDriver, String aSrcConnURL, String aSrcUser, String aSrcPwd, Properties aSrcProps, Properties aFreeParams) throws Exception
	{
		this(aSrcDriver, aSrcConnURL, aSrcUser, aSrcPwd, aSrcProps, null, null, null, null, null, -1, -1, null, aFreeParams);
	}

	/**
	 * Does the setup the other constructors delegate to: flags from aUpd, DBMFNAUT and
	 * CUT_LONG_NAME, then the source connection when aSrcDriver is given, then the destination
	 * when both its URL and driver are given. Any failure is logged and rethrown as a plain
	 * Exception carrying the localized message, the URL and the original stack trace.
	 */
	private UIDBMigrationEngine(UIGridXmlObject aGridXMLObject, 
			String aSrcDriver, String aSrcConnURL, String aSrcUser, String aSrcPwd, Properties aSrcProps,
			String aDestDriver, String aDestConnURL, String aDestUser, String aDestPwd, Properties aDestProps, 
			int aUpd,int aMaxCol,Boolean isSSOConnectionType, Properties aExtraParams) throws Exception
	{
		if (!MainApplication.DEBUG) {}
		isDebugMode = true;
		// Only the value 1 turns update mode on; -1 and every other value leave iUpdateTable
		// false.
		if(aUpd==1)
			iUpdateTable = true;
		iGridXmlObjectSource = aGridXMLObject;
		
		if(aSrcProps!=null){
			// DBMFNAUT is looked up in the source connection properties, not in aExtraParams; "1"
			// switches destination field names to the progressive FLD form and skips
			// updateFieldInfo.
			iProgressiveFieldName = "1".equals(aSrcProps.getProperty("DBMFNAUT"));
		}
		iExtraProps = aExtraParams;
		if(iExtraProps!=null){
			// Read here only, so adding CUT_LONG_NAME later through addProperty does not change
			// name shortening.
			iCutLongName = "1".equals(iExtraProps.getProperty(UIDBMigrationModule.CUT_LONG_NAME));
		}
		
		try 
		{
			//I parametri con cui apro la connessione al DB sorgente sono impostati solo se aSrcDriver non è null
			if(aSrcDriver!=null){
				LogManager.log(LogManager.LOGGER.DBM, "Open source DB connection. Driver: " + aSrcDriver);
				iDBSourceDescriptor = new DBDescriptor();
				iDBSourceDescriptor.setUserName(aSrcUser);
				iDBSourceDescriptor.setPassword(aSrcPwd);
				// guessDialect gives DB2400Dialect to any URL it does not recognise. The csv
				// marker it returns for relique URLs is not a Hibernate class, so it is kept out
				// of setDialect and the source descriptor keeps its own default.
				String dial = guessDialect(aSrcConnURL);
				if(!"undefined".equalsIgnoreCase(dial) && !"undefined_csvrelique".equalsIgnoreCase(dial))
					iDBSourceDescriptor.setDialect(dial);
				iDBSourceDescriptor.setDriverName(aSrcDriver);
				iDBSourceDescriptor.setUrl(aSrcConnURL);
				iSrcConnURL = aSrcConnURL;

				// Loading the driver class by name registers it with DriverManager, which the
				// getConnection call below relies on.
				Class.forName(iDBSourceDescriptor.getDriverName());

				// The caller's Properties object itself receives the user and password keys, so
				// they remain in it after construction; a null object is replaced by a fresh one.
				if (aSrcProps==null)
					aSrcProps = new Properties();
				if (isSSOConnectionType!=null && isSSOConnectionType)
				{
					aSrcProps.put("user", iDBSourceDescriptor.getUserName());
					aSrcProps.put("password", iDBSourceDescriptor.getPassword());
				}
				else
				{
					aSrcProps.put("user", iDBSourceDescriptor.getUserName());
					aSrcProps.put("password", iDBSourceDescriptor.getPassword());
				}
				iConnSrc = DriverManager.getConnection(iDBSourceDescriptor.getUrl(), aSrcProps);

				LogManager.log(LogManager.LOGGER.DBM, "UIDbmigrationEngine.connUrl="+aSrcConnURL);
				// A driver that refuses read-only mode does not stop the engine: the exception is
				// ignored and the connection is used as opened. createAlias later lifts this flag
				// around its CREATE ALIAS.
				try
				{
					// il database sorgente viene aperto in sola lettura
					iConnSrc.setReadOnly(true);
				}
				catch(Exception exc2)
				{
					// catch ignored
				}
			}
			// Set whether or not a source connection was opened, so grid-based engines get the
			// column cap too.
			iMaxCol=aMaxCol;
		} 
		catch(SQLException exc)
		{
			// Both catch blocks build the same wrapped exception; iSrcConnURL is still null in its
			// text when the failure happens before the URL has been stored.
			LogManager.log(LogManager.LOGGER.DBM, LangManager.getMessage("MSG.0434") + " URL:" + iSrcConnURL + " MSG:" + exc.getMessage(),exc);
			Exception e = new Exception(LangManager.getMessage("MSG.0434") + " URL:" + iSrcConnURL + " " + exc.getMessage());
			e.setStackTrace(exc.getStackTrace());
			throw e;
		}
		catch(Exception exc)
		{
			LogManager.log(LogManager.LOGGER.DBM, LangManager.getMessage("MSG.0434") + " URL:" + iSrcConnURL + " MSG:" + exc.getMessage(),exc);
			Exception e = new Exception(LangManager.getMessage("MSG.0434") + " URL:" + iSrcConnURL + " " + exc.getMessage());
			e.setStackTrace(exc.getStackTrace());
			throw e;
		}


		//Se uno dei parametri aDestConnURL o aDestDriver e' null salto l'apertura della connessione DESTINAZIONE
		if (aDestConnURL!=null && aDestDriver!=null)
		{
			// The destination is opened only when both its URL and driver are non-null; otherwise
			// iConnDest stays null and every migration skips table creation and copying.
			try 
			{
				LogManager.log(LogManager.LOGGER.DBM, "Open destination DB connection");
				iDBDestinationDescriptor = new DBDescriptor();
				iDBDestinationDescriptor.setUserName(aDestUser);
				iDBDestinationDescriptor.setPassword(aDestPwd);
				String dial = guessDialect(aDestConnURL);
				// Unlike the source, the destination descriptor gets whatever guessDialect
				// returns, the csv marker included; getNameForSQLStatement later compares that
				// constant to pick its quote character.
				iDBDestinationDescriptor.setDialect(dial);
				iDBDestinationDescriptor.setDriverName(aDestDriver);
				iDBDestinationDescriptor.setUrl(aDestConnURL);

				Class.forName(iDBDestinationDescriptor.getDriverName());

				if (aDestProps==null)
					aDestProps = new Properties();
				if (isSSOConnectionType!=null && isSSOConnectionType)
				{
					aDestProps.put("user", iDBDestinationDescriptor.getUserName());
					aDestProps.put("password", iDBDestinationDescriptor.getPassword());
				}
				else
				{
					aDestProps.put("user", iDBDestinationDescriptor.getUserName());
					aDestProps.put("password", iDBDestinationDescriptor.getPassword());
				}
				iConnDest = DriverManager.getConnection(iDBDestinationDescriptor.getUrl(), aDestProps);
				// Any URL matching none of guessDialect's prefixes yields DB2400Dialect, so
				// isDestDB2 is true for those destinations as well, and getSQLFieldDefinition adds
				// CCSID clauses whenever *CCSID has a value.
				isDestDB2 = "org.hibernate.dialect.DB2400Dialect".equalsIgnoreCase(iDBDestinationDescriptor.getDialectConstant());
				if(isDestDB2){// su DB2 serve il CCSID per salvare correttamente i char (altrimenti salvati come binari)
					iCCSID=UIVariableManager.getVarValue("*CCSID");
				}
			} 
			catch(Exception exc) 
			{
				// A failure while opening the destination is logged twice, to the general error
				// log and to the DBM log, and rethrown with MSG.0436 and the destination URL.
				LogManager.error(exc);
				LogManager.log(LogManager.LOGGER.DBM, LangManager.getMessage("MSG.0436") + " URL:" + aDestConnURL, exc);
				Exception e =new Exception(LangManager.getMessage("MSG.0436") + " URL:" + aDestConnURL + " " + exc.getMessage());
				e.setStackTrace(exc.getStackTrace());
				throw e;
			}
		}
	}//END UIDBMigrationEngine(String,String,String,String,Properties,...)


	//Costruttore con connessione sorgente già aperta
	public UIDBMigrationEngine(Connection aSrcConn)
	{
		// Takes an already open source connection and sets nothing else: no descriptors, no
		// destination, no extra properties. Previews still work because getImportPreviewQry checks
		// iDBSourceDescriptor for null, and migrateSingleTable copies nothing because iConnDest is
		// null.
		if (!MainApplication.DEBUG) {}
		isDebugMode = true;
		this.iConnSrc = aSrcConn;
	}



	/**
	 * Adds or replaces one extra property, creating the set on first use. A null key is ignored; a
	 * null value is rejected by Properties.setProperty with a NullPointerException. Flags read in
	 * the constructor, and the no-null options after their first read, are not affected.
	 */
	public void addProperty(String aKey, String aValue){
		if(aKey==null)
			return;
		if(iExtraProps==null)
			iExtraProps = new Properties();
		iExtraProps.setProperty(aKey, aValue);
	}


	//***PREVIEW***
	public UIGridXmlObject getImportPreview(String aTableName, Oggetto aScript, String aRecordFormat, int aNumRowMax) throws UIDBMigrationException, Exception
	{
		// A table name and a query take the same path: getImportPreviewQry wraps anything
		// UIDBMigrationUtility.isQuery rejects into a SELECT, builds the field list from metadata
		// and keeps reading past bad records.
		return getImportPreviewQry(aTableName, aScript, aRecordFormat, aNumRowMax, null, false);
	}
	
	//***PREVIEW***
	public UIGridXmlObject getImportPreviewQry(String aQry, Oggetto aScript, String aRecordFormat, int aNumRowMax, LinkedList<FieldInfo> vFieldsInfoList) throws Exception, UIDBMigrationException
	{
		// Same as the six-argument form with aBreakOnError false, so records that fail to read are
		// counted and skipped instead of ending the preview.
		return getImportPreviewQry(aQry, aScript, aRecordFormat, aNumRowMax, vFieldsInfoList, false);
	}
	
	/**
	 * Runs the query, or SELECT * over a table name, on the source and returns a grid of at most
	 * aNumRowMax rows. Its columns come from vFieldsInfoList or, when that is null, from the query
	 * metadata in preview mode. Each record is read through resultSetToUIGridRow, and information
	 * messages report when the row limit was reached and how many records could not be read.
	 */
	public UIGridXmlObject getImportPreviewQry(String aQry, Oggetto aScript, String aRecordFormat, int aNumRowMax, LinkedList<FieldInfo> vFieldsInfoList, boolean aBreakOnError) throws Exception, UIDBMigrationException
	{
		//FieldInfo class contiene le informazioni utili nella migrazione quali tipi e si popola solo nelle parti utili nell'ambito di tracciato semplificato
		Element vMessage = null;
		Statement stmt = iConnSrc.createStatement();;

		try
		{
			// The limit is also enforced by the loop below, so a driver that rejects setMaxRows
			// only costs a logged, non-blocking warning.
			if (aNumRowMax > 0) stmt.setMaxRows(aNumRowMax);
		}
		catch (Exception exc) {
			LogManager.log(LogManager.LOGGER.DBM, "Eccezione non bloccante - impossibile impostare max numero righe a recordset.", exc);
			if (MainApplication.DEBUG) LogManager.error(exc);
		}

		// "\r\n" is replaced before the single characters so that a Windows line break becomes one
		// space, not two; together the three passes put a multi-line query on one line.
		String vQuery = StringUtility.replace(aQry,"\r\n"," ");

		// le stored procedure non vengono trattate quindi non viene aggiunto niente alla query
		vQuery = StringUtility.replace(vQuery, "\n", " ");
		vQuery = StringUtility.replace(vQuery, "\r", " ");
		// Stored procedures are executed untouched. A plain table name becomes SELECT * FROM that
		// name, quoted with the source dialect when a source descriptor exists, and may then be
		// rewritten onto an alias by createAlias.
		if(!UIDBMigrationUtility.isStoredProcedure(vQuery)){
			// se non è una query deve essere una tabella
			vQuery = UIDBMigrationUtility.isQuery(vQuery) ? vQuery : "SELECT * FROM " + (iDBSourceDescriptor != null ? getNameForSQLStatement(vQuery,  iDBSourceDescriptor) : vQuery);
			vQuery = createAlias(vQuery);
		}

		ResultSet rs = stmt.executeQuery(vQuery);
		
		ResultSetMetaData rsmd = rs.getMetaData();
		// The column count comes from the result set, and resultSetToUIGridRow reads that many
		// entries of vFieldsInfoList, so a caller-supplied list must have at least as many entries
		// as the query has columns.
		int vColCount = rsmd.getColumnCount();
		int idAnteprima=0;

		if(vFieldsInfoList==null){
			// Built from the same prepared query, so the metadata match the columns read here; in
			// preview mode numeric, DATE and TIMESTAMP columns without an object code get default
			// ones.
			vFieldsInfoList = getFieldInfoListFromMetadata(vQuery, aScript, aRecordFormat, true);
		}

		UIGridColumn[] vColumns = new UIGridColumn[vFieldsInfoList.size()];
		for(int i=0;i<vFieldsInfoList.size();i++){
			FieldInfo info = vFieldsInfoList.get(i);
			String vLunAttribute = null; 
			// The grid length attribute is "size;scale" when there are decimals and "size"
			// otherwise: size 9 with scale 2 gives "9;2", with scale 0 it gives "9".
			if(info.scale>0){
				vLunAttribute=String.valueOf(info.size)+";"+String.valueOf(info.scale);
			}else{
				vLunAttribute=String.valueOf(info.size);
			}

			vColumns[i] = new UIGridColumn(info.destName, info.label, info.colTip, vLunAttribute, info.colIO, info.telbetixObject, info.colDpy, info.colFill, null, null, "", "", false);
		}
		

		ArrayList<UIGridRow> vRowList = new ArrayList<UIGridRow>();
				
		boolean isEnd = false;
		int vInvalidRecordCount = 0;
		Exception ex = null;
		String vLastError = null;
		// Each pass reads one record and chooses, in this order: stop at the row limit; keep a
		// built row; stop on a failure if aBreakOnError; skip a failing record while more rows
		// remain and its error text differs from the previous failure; otherwise stop, which
		// covers both the end of data and a repeated error.
		while(!isEnd)
		{
			ResultSetToUIGridRowInfo vResult = resultSetToUIGridRow(rs, vColCount, vFieldsInfoList);
			// The row limit is checked before the row just read is stored, so a row read past the
			// limit is discarded: with aNumRowMax=100, rows 1..100 are added and the 101st read
			// ends the loop.
			if(aNumRowMax>0 && idAnteprima>=aNumRowMax){
				isEnd = true;
			}else if(vResult.getRow()!=null){
				vRowList.add(vResult.getRow());
				idAnteprima++;
				// A good row clears the last error, so a later failure with the same text as an
				// earlier, non-consecutive one is skipped again rather than ending the read.
				vLastError = null;
			}else if(aBreakOnError){
				isEnd = true;
			}else if(vResult.getHasNext() && !String.valueOf(vResult.getExceptionOnRecord()).equals(vLastError)){
				// a record that fails again with the same error is not passed over: the read ends
				vLastError = String.valueOf(vResult.getExceptionOnRecord());
				// Only the first record exception is kept; it is the one attached to the log entry
				// written after the loop.
				if(ex==null && vResult.getExceptionOnRecord()!=null)
					ex = vResult.getExceptionOnRecord();
				vInvalidRecordCount++;
			}else{
				isEnd = true;
			}
		}

		UIGridRow[] vRows = new UIGridRow[vRowList.size()];
		for(int i=0;i<vRowList.size();i++){
			vRows[i] = vRowList.get(i);
		}
		
		
		
		
		UIGridXmlObject vXmlTable = new UIGridXmlObject(vColumns, vRows);
		
		// The message appears whenever the grid holds aNumRowMax rows, including when the source
		// had exactly that many.
		if(aNumRowMax>0 && idAnteprima>=aNumRowMax){
			vMessage = UIXmlUtilities.buildMessageElement(LangManager.getMessage("MSG.0358", ""+aNumRowMax),"", 30, UIMessageObject.TYPE.INFORMATION);
			vXmlTable.addMessage(vMessage);
		}
		
		// Both the count and a captured exception are needed, so the warning appears only when at
		// least one skipped record carried an exception.
		if(vInvalidRecordCount>0 && ex!=null){
			LogManager.log(LogManager.LOGGER.DBM, "Attenzione: si sono verificati errori nella lettura dei record. Non sono stati caricati " + vInvalidRecordCount, ex);
			if (MainApplication.DEBUG)
				LogManager.error(ex);
			vMessage = UIXmlUtilities.buildMessageElement(LangManager.getMsgDef("MSG.0472", "Attenzione: si sono verificati errori nella lettura dei record. Non sono stati caricati %0 record", ""+vInvalidRecordCount),
					LangManager.getMsgDef("MSG.0473", "Per maggiori informazioni consulta il file di log %0, o attiva la modalita' di debug (CTRL+F9 per accedere alla scheda)", 
					LogManager.getLogger(LogManager.LOGGER.DBM).getFilePath()), 90, UIMessageObject.TYPE.INFORMATION);
			vXmlTable.addMessage(vMessage);
		}
	
		stmt.close();
		return vXmlTable;
	}//END getImportPreviewQry(...)

	
	
	/**
	 * ************************************************************
	 * createDestTable - Crea (o cancella e ricrea) la tabella
	 * nel DB Destinazione in base alla struttura delle colonne,
	 * poi imposta le label della tabella e delle colonne.
	 * 
	 * @param aTableName -
	 *            nome tabella da creare
	 * @param aOriginalName -
	 *            nome originale della sorgente, usato per la label della tabella
	 * @param aFieldsInfoList -
	 *            struttura dati delle colonne
	 * @param aDropTable -
	 *            se true => droppa e ricrea la tabella
	 * ***********************************************************
	 */
	private void createDestTable(String aTableName, String aOriginalName, LinkedList<FieldInfo> aFieldsInfoList, boolean aDropTable) throws Exception, UIDBMigrationException {

		// Gestione drop tabella
		Statement vDropTable = null;
		// A failed DROP does not stop creation, since the table may simply be missing. Only
		// SQLSTATE 57033 is turned into an error, whose text points to update mode or another
		// destination name; other states are just logged.
		try {
			if (aDropTable) {
				vDropTable = iConnDest.createStatement();
				vDropTable.executeUpdate(getDropTableSQL(aTableName));
				LogManager.log(LogManager.LOGGER.DBM, aTableName + " table dropped"); //$NON-NLS-1$
			}
		} catch (SQLException e) {
			LogManager.log(LogManager.LOGGER.DBM, "Eliminazione tabella destinazione non possibile: " + e.getMessage(), e);//$NON-NLS-1$
			if (e.getSQLState().equals("57033")) //$NON-NLS-1$
				throw new Exception(e.getMessage() + "E' possibile:" //$NON-NLS-1$
						+ "\n" + " o aggiungere record con l'opzione Update file a 1 o utilizzare un nuovo nome di file destinaz. "); //$NON-NLS-1$
		} finally {
			if (vDropTable != null)
				vDropTable.close();
		}

		// The dialect supplies the CREATE TABLE keyword and the quotes; the column clauses are
		// appended below and the list is closed by ")".
		String vCreateTableSQL = getCreateTableSQL(aTableName) + " ("; //$NON-NLS-1$

		// An empty field list means no column could be described, and the error is raised before
		// any CREATE statement is built.
		if (aFieldsInfoList.size() == 0)
			throw new Exception("Non e' possibile connettersi alla tabella." //$NON-NLS-1$
					+ "\n" + "Verificare  nome tabella e connessione"); //$NON-NLS-1$

		// Controllo lunghezza totale max della stringa di colonne
		double vMaxLength = 0;
		// Sums the sizes of the columns to be created, within the iMaxCol cap, against a
		// 32736-character row limit. With sizes 30000 and 3000 the second column brings the total
		// to 33000, vNumMaxColImport becomes 1, and the error says at most 1 column can be
		// imported. A negative size ends the sum without error.
		int vNumMaxColImport = 0;
		for (int i = 0; i < aFieldsInfoList.size() && ((i < iMaxCol && iMaxCol > 0) || iMaxCol < 0); i++) {
			if (aFieldsInfoList.get(i).size < 0) {
				vNumMaxColImport = i - 1;
				break;
			}
			vMaxLength += aFieldsInfoList.get(i).size;
			if (vMaxLength > 32736) {
				vNumMaxColImport = i;
				break;
			}
		}
		if (vMaxLength > 32736) {
			throw new Exception("Tabella destinazione eccede i 32736 caratteri." //$NON-NLS-1$
					+ "\n" + " Si possono importare al massimo " + vNumMaxColImport + " colonne."//$NON-NLS-1$ //$NON-NLS-2$
					+ "\n" + "Limitarne il numero o ridurne la larghezza."); //$NON-NLS-1$
		}

		// Dimensione dei campi LONG (size 9999): lo spazio residuo viene ripartito tra di loro
		int vLongFieldCount = 0;
		// Columns of size 9999 share the space the other columns leave within 32736. With sizes
		// 100, 9999 and 9999 the remainder is 32636, so each long column gets computedSize 16318,
		// which convertFieldToCharOrVarchar emits as VARCHAR(16318); integer division drops any
		// remainder.
		int vReminder = 32736;
		int vMaxSize;
		for (int i = 0; i < aFieldsInfoList.size() && ((i < iMaxCol && iMaxCol > 0) || iMaxCol < 0); i++) {
			if (aFieldsInfoList.get(i).size == 9999)
				vLongFieldCount++;
			else
				vReminder -= aFieldsInfoList.get(i).size;
		}
		// With no long column vMaxSize is 0, so no computedSize is set and no division by zero
		// happens.
		vMaxSize = vLongFieldCount > 0 ? vReminder / vLongFieldCount : 0;
		for (int i = 0; i < aFieldsInfoList.size() && ((i < iMaxCol && iMaxCol > 0) || iMaxCol < 0); i++) {
			if (aFieldsInfoList.get(i).size == 9999)
				aFieldsInfoList.get(i).computedSize = vMaxSize;
		}

		// Generazione definizione della tabella
		for (int i = 0; i < aFieldsInfoList.size() && ((i < iMaxCol && iMaxCol > 0) || iMaxCol < 0); i++) {

			// getSQLFieldDefinition also rewrites precision, scale and type of the FieldInfo for
			// decimal columns; doubleToDecimal relies on those values later during the copy.
			String vFieldSQL = getSQLFieldDefinition(aFieldsInfoList.get(i),i, aOriginalName); 
			if (i > 0)
				vCreateTableSQL += ","; //$NON-NLS-1$
			vCreateTableSQL += vFieldSQL;

		}
		vCreateTableSQL += ")"; //$NON-NLS-1$


		// The whole statement text is capped at 65535 characters, so many wide column clauses stop
		// the creation here with a request to import fewer columns.
		if (vCreateTableSQL.length() > 65535)
			throw new Exception("Query troppo lunga. Limitare il numero di colonne da importare."); //$NON-NLS-1$

		// Creazione Tabella Destinazione
		Statement vCreateTableStm = null;
		String vCommentSQL;
		try {
			// The CREATE runs on its own statement, which the table-label step below reuses.
			vCreateTableStm = iConnDest.createStatement();
			LogManager.log(LogManager.LOGGER.DBM, "SQL: " + vCreateTableSQL); //$NON-NLS-1$
			vCreateTableStm.execute(vCreateTableSQL);
			LogManager.log(LogManager.LOGGER.DBM, aTableName + " table created on destination DB"); //$NON-NLS-1$

			// Assigning vCommentSQL here makes it definitely assigned for the label catch block
			// below, which logs it even when building the LABEL text fails.
			vCommentSQL = ""; //$NON-NLS-1$
			
		} catch (SQLException exc) {
			LogManager.log(LogManager.LOGGER.DBM, vCreateTableSQL + ". MSG:" + exc.getMessage(), exc); //$NON-NLS-1$

			// SQLSTATE 42704 gets its own message text; every other SQLException is rethrown as it
			// is.
			if (exc.getSQLState().equals("42704")) { //$NON-NLS-1$
				LogManager.log(LogManager.LOGGER.DBM, "Libreria o ambiente di destinazione non trovati", exc); //$NON-NLS-1$
				Exception e = new Exception("Libreria o ambiente di destinazione non trovati" //$NON-NLS-1$
						+ exc.getMessage());
				e.setStackTrace(exc.getStackTrace());
				throw e;
			} else
				throw exc;
		} catch (Exception ex) {
			LogManager.log(LogManager.LOGGER.DBM, vCreateTableSQL, ex);
			throw ex;
		} 
		
		// Inserisco label a tabella
		try {
			// The table label is the source name cleaned by getOriginalName and cut to 50
			// characters; grid migrations pass a null name, so their label is empty. A failing
			// LABEL is logged and ignored, while any other exception still aborts.
			String vOriginalName = getOriginalName(aOriginalName);		
			if (vOriginalName.length()>50) vOriginalName= vOriginalName.substring(0,50);
			vCommentSQL = "LABEL ON TABLE " + getNameForSQLStatement(aTableName) + 
							" IS " + "'" + vOriginalName + "'";							
			LogManager.log(LogManager.LOGGER.DBM, "SQL: " + vCommentSQL); //$NON-NLS-1$
			vCreateTableStm.execute(vCommentSQL);
			LogManager.log(LogManager.LOGGER.DBM, "Label " + vOriginalName + " added to table " + aTableName); //$NON-NLS-1$ //$NON-NLS-2$
		}  catch (SQLException e) {
			// non blocca per label fallita
			LogManager.log(LogManager.LOGGER.DBM, vCommentSQL + ". MSG:" + e.getMessage(), e); //$NON-NLS-1$				

		} catch (Exception ex) {
			LogManager.log(LogManager.LOGGER.DBM, vCreateTableSQL + ". MSG:" + ex.getMessage(), ex); //$NON-NLS-1$
			throw ex;
		} 

		// Inserimento label a colonne
		try {
			// All column labels go into one statement of the form LABEL ON COLUMN T (A TEXT IS
			// '...', B TEXT IS '...'), over the same columns as the CREATE. The loop also writes
			// each final label back into FieldInfo.destLabel.
			String vInsertLabelSQL = "LABEL ON COLUMN " + getNameForSQLStatement(aTableName)+ " (";
			boolean vIsFirst = true;
			for (int i = 0; i < aFieldsInfoList.size() && ((i < iMaxCol && iMaxCol > 0) || iMaxCol < 0); i++) {
							
				FieldInfo vInfo = aFieldsInfoList.get(i);
				// Columns without a destination label are labelled with their destination name.
				String vLabel =  (StringUtility.isNotEmpty(vInfo.destLabel)) ? vInfo.destLabel : vInfo.destName;  
								
				if (!vIsFirst)
					vInsertLabelSQL += ", ";
				
				// The text is cut to 29 characters, so an telbetix object is always appended starting
				// at position 29, right after the text.
				if(vLabel.length()>29) vLabel = vLabel.substring(0, 29); //max 29 caratteri	

				// Se label è di sistema (telbetix object) => l'oggetto viene inserito alla posizione 29 della label
				if(vInfo.isTelbetixObject)
					vInfo.destLabel = StringUtility.insert(vLabel, vInfo.telbetixObject, 29);
				else
					vInfo.destLabel = vLabel; 
				
				// Apostrophes inside the label become spaces, which keeps the text inside its SQL
				// string literal, and the label is trimmed.
				vInsertLabelSQL +=  getNameForSQLStatement(vInfo.destName) + "  TEXT IS " + "'" + StringUtility.replace(vInfo.destLabel.trim(), "'", " ") + "'";
				vIsFirst = false;
			}
			vInsertLabelSQL += ")";
			
			// vIsFirst is still true only when the loop covered no column, in which case no
			// statement is sent.
			if(!vIsFirst){ //ho almeno un campo					
				vCreateTableStm = iConnDest.createStatement();
				LogManager.log(LogManager.LOGGER.DBM, "SQL: " + vInsertLabelSQL); //$NON-NLS-1$
				vCreateTableStm.execute(vInsertLabelSQL);
				LogManager.log(LogManager.LOGGER.DBM, aTableName + " table labeled on destination DB"); //$NON-NLS-1$
			}
			
			if (vCreateTableStm != null) 
				vCreateTableStm.close();
			
		}  catch (Exception ex) { 
			// non blocca per label fallita
			LogManager.warn(LogManager.LOGGER.DBM, "Impostazione label fallita: " + ex.getMessage(), ex); //$NON-NLS-1$
			// Label failures never abort creation: the warning is logged, the statement closed,
			// and the table stays without labels.
			if (vCreateTableStm != null) 
				vCreateTableStm.close();
		} 	
		
		LogManager.logSYSOUT("Finita creazione tabella "  ); //$NON-NLS-1$				
	}

	/**
	 * Returns the dialect's CREATE TABLE keyword, the table name in the dialect's quotes and a
	 * trailing space; with Hibernate's base Dialect a table ORDERS gives create table "ORDERS" .
	 * It needs a destination descriptor.
	 */
	private String getCreateTableSQL(String aTableName) {

		Dialect dialect = iDBDestinationDescriptor.getDialect();
		String createTableStm = ""; //$NON-NLS-1$

		StringBuilder sb = new StringBuilder();
		sb.append(dialect.getCreateTableString());
		sb.append(" ").append(dialect.openQuote()); //$NON-NLS-1$
		sb.append(aTableName);
		sb.append(dialect.closeQuote()).append(" "); //$NON-NLS-1$
		createTableStm = sb.toString();

		return createTableStm;
	}

	/**
	 * Builds DROP TABLE followed by the name in the destination dialect's quotes, e.g. DROP TABLE
	 * "ORDERS" with the default double quote. There is no IF EXISTS, so a missing table makes the
	 * statement fail, and createDestTable logs that and goes on.
	 */
	private String getDropTableSQL(String aTableName) {

		Dialect dialect = iDBDestinationDescriptor.getDialect();
		String createTableStm = ""; //$NON-NLS-1$

		StringBuilder sb = new StringBuilder();
		sb.append("DROP TABLE"); //$NON-NLS-1$
		sb.append(" ").append(dialect.openQuote()); //$NON-NLS-1$
		sb.append(aTableName);
		sb.append(dialect.closeQuote());
		createTableStm = sb.toString();

		return createTableStm;
	}

	/**
	 * ******************************************************************************************************* getNameForSQLStatement -
	 * Costruisce un nome per le query SQL. Se il dialetto del DB destinazione e' disponibile il nome viene sempre racchiuso tra i suoi
	 * apici; altrimenti, solo se il nome contiene degli spazi, vengono aggiunti in testa e coda i doppi apici (per "undefined_csvrelique")
	 * o gli apostrofi.
	 * 
	 * @param aName
	 *            Nome da utilizzare nelle query SQL
	 * @return Il nome formattato
	 *******************************************************************************************************/
	private String getNameForSQLStatement(String aName) {
		// Uses the destination descriptor, so it needs a destination connection; source-side
		// callers pass iDBSourceDescriptor to the two-argument form instead.
		return getNameForSQLStatement(aName, iDBDestinationDescriptor);
	}

	/**
	 * With a dialect the name is always wrapped, with a space on each side: ORDERS becomes
	 * "ORDERS" . Without one, only names with a space after the first character are wrapped, in
	 * double quotes for the csv marker and apostrophes otherwise, so MY TABLE becomes 'MY TABLE'
	 * while ORDERS comes back unchanged.
	 */
	private String getNameForSQLStatement(String aName, DBDescriptor dbDescriptor) {

		Dialect dialect = dbDescriptor.getDialect();
		StringBuilder sb = new StringBuilder();

		// indexOf(' ') > 0 ignores a space at position 0, so a name that only starts with a space
		// is not wrapped.
		if (dialect != null)
			sb.append(" ").append(dialect.openQuote()); //$NON-NLS-1$
		else if (aName.indexOf(' ') > 0) {
			// Doppi apici per csvrelique, apostrofi negli altri casi
			if ("undefined_csvrelique".equals(dbDescriptor.getDialectConstant())) //$NON-NLS-1$
				sb.append(" ").append("\""); //$NON-NLS-1$ //$NON-NLS-2$
			else
				sb.append(" ").append("'"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		sb.append(aName);

		if (dialect != null)
			sb.append(dialect.closeQuote()).append(" "); //$NON-NLS-1$
		else if (aName.indexOf(' ') > 0) {
			// Doppi apici per csvrelique, apostrofi negli altri casi
			if ("undefined_csvrelique".equals(dbDescriptor.getDialectConstant())) //$NON-NLS-1$
				sb.append("\""); //$NON-NLS-1$
			else
				sb.append("'"); //$NON-NLS-1$
		}

		aName = sb.toString();

		return aName;
	}

	/**
	 * Ricava dal nome originale un testo per la label della tabella: elimina gli apici, trasforma i nomi di fogli
	 * ("[...$]") in "Foglio: ..." e tiene solo i caratteri da ' ' a 'z'.
	 * 
	 * @param aOriginalName
	 * @return il testo della label (vuoto se aOriginalName e' nullo o vuoto)
	 */
	private String getOriginalName(String aOriginalName) {
		// Apostrophes become spaces first; then [Sheet1$] becomes Foglio: Sheet1 and [Data]
		// becomes Foglio: Data. The final filter keeps only characters 32 to 122, dropping {, |,
		// }, ~ and every non-ASCII character, so an accented letter simply disappears from the
		// label.
		StringBuffer vResult = new StringBuffer();
		if (aOriginalName != null && aOriginalName.length() > 0) {
			// elimino apici
			aOriginalName = StringUtility.replace(aOriginalName, "'", " ");
			if (aOriginalName.charAt(0) == '[') {
				if (StringUtility.endsWith(aOriginalName, "$]"))
					aOriginalName = "Foglio: " + aOriginalName.substring(1, aOriginalName.length() - 2);
				else if (StringUtility.endsWith(aOriginalName, "$']"))
					aOriginalName = "Foglio: " + aOriginalName.substring(1, aOriginalName.length() - 3);
				else if (StringUtility.endsWith(aOriginalName, "]"))
					aOriginalName = "Foglio: " + aOriginalName.substring(1, aOriginalName.length() - 1);
			}
			char[] ca = aOriginalName.toCharArray();
			for (int i = 0; i < ca.length; i++) {
				if (ca[i] >= 32 && ca[i] <= 122)
					vResult.append(ca[i]);
			}
		}
		return vResult.toString();
	}


	/**
	 * doubleToDecimal - Imposta nel PreparedStatement un valore numerico come BigDecimal.
	 * 
	 * Accetta come separatore decimale sia la virgola sia il punto e tronca la parte intera a (precision - scale) cifre, secondo il
	 * campo di entrata. Un valore vuoto o non valido viene scritto come 0.
	 */
	private void doubleToDecimal(String aValue, PreparedStatement aPrepStm, int aIndex, LinkedList<FieldInfo> aFieldsInfoList) throws Exception {// indice nel prepareStatement per populare la colonna.

		// indice -1 perche' il pstm parte da 1 per settare, mentre FieldInfo da 0
		int vPrecision = aFieldsInfoList.get(aIndex - 1).precision;
		int vScale = aFieldsInfoList.get(aIndex - 1).scale;
		BigDecimal vBigDecimal = new BigDecimal(0);

		// An empty value is written as zero, not SQL NULL, so the DBMNONULL options play no part
		// for these columns.
		if (StringUtility.isEmpty(aValue)) {
			vBigDecimal = new BigDecimal("0"); //$NON-NLS-1$
			aPrepStm.setBigDecimal(aIndex, vBigDecimal);
		} else {
			String[] vValElem = null;
			// The integer part is cut to precision minus scale digits and the separator normalised
			// to a point. With precision 5 and scale 2, 12345,678 becomes 123.678; the fractional
			// digits are not cut here. A string BigDecimal still rejects leaves vBigDecimal at 0.
			if (aValue.contains(",")) { //$NON-NLS-1$
				vValElem = aValue.split("\\,"); //$NON-NLS-1$
				if (vValElem[0].length() > vPrecision - vScale)
					vValElem[0] = vValElem[0].substring(0, vPrecision - vScale);
				aValue = vValElem[0] + "." + vValElem[1]; //$NON-NLS-1$
			} else if (aValue.contains(".")) { //$NON-NLS-1$
				vValElem = aValue.split("\\."); //$NON-NLS-1$
				if (vValElem[0].length() > vPrecision - vScale)
					vValElem[0] = vValElem[0].substring(0, vPrecision - vScale);
				aValue = vValElem[0] + "." + vValElem[1]; //$NON-NLS-1$
			}

			try {
				vBigDecimal = new BigDecimal(aValue);
			} catch (Exception e) {
				// vBigDecimal -> viene gia' dichiarato a 0, non serve rifarlo: dati sporchi
			}

			aPrepStm.setBigDecimal(aIndex, vBigDecimal);

		}
	}

	/**
	 * Migrate from <code>aTableNameOrQuery</code> table name or SQL query to table <code>aDestTableName</code>.
	 * The destination table is created when needed, then it is filled with the data fetched from the source.
	 * @param aTableNameOrQuery source table name or SQL query
	 * @param aScript script where <code>aTableNameOrQuery</code> is supposed to be included
	 * @param aRecordFormat the current record format to be used in migration
	 * @param aDestTableName destination table name
	 * @return the message with the migration result
	 * @throws UIDBMigrationException in case of error
	 */
	LoocupMessage migrateSingleTable(String aTableNameOrQuery, Oggetto aScript, 
			String aRecordFormat, String aDestTableName) throws Exception, UIDBMigrationException
	{
		// Chronograph is reset here and again just before the data query, so the total time and
		// the averages logged at the end cover the copy only, not metadata reading or table
		// creation.
		Chronograph.reset();
		LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Inizio migrazione: " + aTableNameOrQuery
				+ " nella tabella " + aDestTableName);

		LoocupMessage vResult = null;

		// get vector of fields informations from metadata
		LinkedList<FieldInfo> vFieldsInfoList = getFieldInfoListFromMetadata(
				aTableNameOrQuery,
				aScript, aRecordFormat, false);
		
		LogManager.log(LogManager.LOGGER.DBM, "Creazione informazione su campi. Impiegati " + Chronograph.getPartialElapsedTime() + " ms");
		
		// compute the total table width
		int vTableSize = 0;
		// The table width is computed only for the log line below.
		for (int i = 0; i < vFieldsInfoList.size(); i++)
		{
			FieldInfo vInfo = vFieldsInfoList.get(i);
			vTableSize += vInfo.size;
			
			if (MainApplication.DEBUG)
			{
				LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Migrazione tabella. Metadati. campo: " + vInfo.toString());
			}
		}
		
		LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Numero colonne: " + vFieldsInfoList.size() + ", " + 
				"Larghezza tabella: " + vTableSize);

		// Without both connections nothing is created or copied and the method returns null.
		if (iConnSrc != null && iConnDest != null)
		{
			// The destination name is uppercased before both CREATE and INSERT, so the quoted
			// identifiers in the two statements match.
			aDestTableName = aDestTableName.toUpperCase();
			// create the destination table if it is not intended to update it or te table doesn't exist
			if (!iUpdateTable)
			{
				// Outside update mode the table is always dropped and recreated from the new field
				// list, so existing destination rows are lost.
				createDestTable(aDestTableName, aTableNameOrQuery, vFieldsInfoList, true);
				LogManager.log(LogManager.LOGGER.DBM, "Creata tabella: " + aDestTableName + ". Impiegati " + Chronograph.getPartialElapsedTime() + " ms");
			}
			else if (iUpdateTable && notExistTable(aDestTableName))
			{
				LogManager.log(LogManager.LOGGER.DBM, "File di destinazione non esistente");
				// In update mode an existing table is reused as it is; its columns must then carry
				// the destName values in vFieldsInfoList, because the INSERT below names them.
				createDestTable(aDestTableName, aTableNameOrQuery, vFieldsInfoList, false);
				LogManager.log(LogManager.LOGGER.DBM, "Creata tabella: " + aDestTableName + ". Impiegati " + Chronograph.getPartialElapsedTime() + " ms");
			}

			Statement stmt = null;
			PreparedStatement pstmt = null;
			try
			{
				LogManager.log(LogManager.LOGGER.DBM,
						"Inizio riempimento tabella " + aDestTableName);

				/*
				 * Read the source table row by row and insert each row
				 * into the destination table.
				 */
				stmt = iConnSrc.createStatement();
				
				// remove line breaks; a plain table name becomes a SELECT, stored procedures are left as they are
				String vQuery = StringUtility.replace(aTableNameOrQuery,  "\r\n", " ");
				vQuery = StringUtility.replace(vQuery,  "\n", " ");
				vQuery = StringUtility.replace(vQuery,  "\r", " ");
				
				if (!UIDBMigrationUtility.isStoredProcedure(vQuery))
				{
					// Unlike the preview, a plain table name is not quoted with the source dialect
					// here, so a name that needs quoting must arrive already quoted.
					vQuery = UIDBMigrationUtility.isQuery(vQuery) ? vQuery : "SELECT * FROM " + vQuery;
				}

				Chronograph.reset();				
				// createAlias must run before executeQuery: with DBMMEMBER set it replaces the
				// table in the query with a QTEMP alias over that member.
				vQuery = createAlias(vQuery);
				
				ResultSet rs = stmt.executeQuery(vQuery);
				
				LogManager.log(LogManager.LOGGER.DBM,
						"ESEGUITA QUERY: " + vQuery + " in " + Chronograph.getPartialElapsedTime());

				ResultSetMetaData rsmd = rs.getMetaData();
				int vColCount = rsmd.getColumnCount();

				// if a limit has been set and current number of columns is greater, 
				// then set the column number to the limit
				if (iMaxCol > 0 && vColCount > iMaxCol)
				{
					vColCount = iMaxCol;
				}

				// Prepare SQL string INSERT INTO ... VALUES
				StringBuffer sqlPrepStm = new StringBuffer("insert into ");
				// The statement lists the first vColCount destination names and as many markers;
				// for columns A and B it reads, in essence, insert into "T" ("A", "B") values (?,
				// ?), with the extra spaces added by getNameForSQLStatement.
				sqlPrepStm.append(getNameForSQLStatement(aDestTableName))
					.append(" (");
				
				for (int i = 0; i < vColCount; i++)
				{
					FieldInfo vInfo = vFieldsInfoList.get(i);
					
					// add field name into the insert statement
					sqlPrepStm.append(getNameForSQLStatement(vInfo.destName));
					
					// add a comma between columns in statement
					if (i + 1 < vColCount)
					{
						sqlPrepStm.append(", ");
					}
				}

				sqlPrepStm.append(") values (");

				// add n-1 "?"
				for (int i = 0; i < vColCount - 1; i++)
				{
					sqlPrepStm.append("?, ");
				}
				// n-th
				sqlPrepStm.append("?)");

				LogManager.log(LogManager.LOGGER.DBM, LogManager.T_DBG, "SQL: " + sqlPrepStm);

				pstmt = iConnDest.prepareStatement(sqlPrepStm.toString());
				// use transaction
				useBatch = false;
				if (useBatch)
				{
					iConnDest.setAutoCommit(false);
				}
				
				// The same lazy read as in setNullField; the flags are needed here for DATE
				// columns before setNullField may have been called.
				if (iNoNull == null && iNoNullDate == null)
				{
					iNoNull = iExtraProps != null ? iExtraProps.getProperty(UIDBMigrationModule.DBMNONULL) : null;
					iNoNullDate = UIDBMigrationModule.NONULL_DATE.equalsIgnoreCase(iNoNull);
					iNoNullNumeric = UIDBMigrationModule.NONULL_NUMERIC.equalsIgnoreCase(iNoNull);
					iNoNullFields = UIDBMigrationModule.NONULL_ALL.equalsIgnoreCase(iNoNull);
				}
				
				// w counts rows the driver reported as inserted, numeroNonAggiunti rows with an
				// update count of 0, and numeroErroriConversioneTipo values that could not be
				// converted; all three feed the final log and message.
				int w = 0, numeroNonAggiunti = 0;
				int numeroErroriConversioneTipo = 0;
				String vValue = null;
				char vTmpChr;
				int vCharType;
				StringBuffer vSrcBuf = null;
				StringBuffer vDestBuf = null;
				int batchRowCount = 0;
				int recordCount = 0;
				int index = 0;
				int commitCount = 0;

				while (rs.next())
				{
					// k runs over JDBC column numbers starting at 1, while vFieldsInfoList starts
					// at 0, hence get(k - 1) throughout.
					for (int k = 1; k <= vColCount; k++)
					{

						FieldInfo vInfo = vFieldsInfoList.get(k - 1);

						// date column: missing or negative dates may be written as 0000-00-00
						if (vInfo.sqlType == java.sql.Types.DATE)
						{
							// getDate gives SQL NULL as null and dates before 1970 a negative
							// time. With the DATE or ALL no-null option, null dates and the first
							// day of year 1 become 0000-00-00, while other pre-1970 dates keep
							// their yyyy-mm-dd text; without it a null date is "". 0000-00-00
							// later becomes 00000000 in convertSqlType2Numeric and so 0.
							Date d = rs.getDate(k);

							if ((d == null || d.getTime() < 0)
									&& (iNoNullDate || iNoNullFields))
							{
								if (d != null)
								{
									iCalendar.setTime(d);
									if (iCalendar.get(Calendar.YEAR) == 1
											&& iCalendar.get(Calendar.MONTH) == Calendar.JANUARY
											&& iCalendar.get(Calendar.DAY_OF_MONTH) == 1)
									{
										vValue = "0000-00-00";
									}
									else
									{
										vValue = d.toString();
									}
								}
								else
								{
									vValue = "0000-00-00";
								}
							}
							else if (d != null)
							{
								vValue = d.toString();
							}
							else
							{
								vValue = "";
							}
						}
						else
						{
							// Every other type is read as text and converted below according to
							// its FieldInfo.
							vValue = rs.getString(k);
						}

						// control characters and final quotes become an apostrophe, dashes a plain '-'
						if (StringUtility.isNotEmptyString(vValue))
						{
							vSrcBuf = new StringBuffer(vValue);
							vDestBuf = new StringBuffer();
							for (int i = 0; i < vSrcBuf.length(); i++)
							{
								vTmpChr = vSrcBuf.charAt(i);
								// Character.getType puts tab, CR and LF in CONTROL, so line breaks
								// inside text become apostrophes too; FINAL_QUOTE_PUNCTUATION
								// covers closing marks such as ’ and », and DASH_PUNCTUATION
								// covers en and em dashes.
								vCharType = Character.getType(vTmpChr);

								if (vCharType == Character.CONTROL ||
										vCharType == Character.FINAL_QUOTE_PUNCTUATION)
								{
									vDestBuf.append('\'');
								}
								else if (vCharType == Character.DASH_PUNCTUATION)
								{
									vDestBuf.append('-');
								}
								else
								{
									vDestBuf.append(vTmpChr);
								}
							}
							vValue = vDestBuf.toString();
						}
						else
						{
							// From here on vValue is never null: SQL NULL and empty text both
							// arrive as "".
							vValue = new String("");
						}

						try
						{
							// fields flagged as isTelbetixObject: dates, numbers or strings
							if (vInfo.isTelbetixObject)
							{
								// date stored as a number
								if (vInfo.isTelbetixDate == true)
								{
									// Empty object dates go through setNullField with
									// Types.DECIMAL, so only the NUMERIC or ALL options store 0
									// for them; the DATE option, which matches Types.DATE, does
									// not apply.
									if (StringUtility.isEmpty(vValue))
									{
										setNullField(pstmt, k, Types.DECIMAL);
									}
									else
									{
										// convert the string to numeric for inserting
										vValue = convertSqlType2Numeric(vValue,
												vInfo, null);
										// convertSqlType2Numeric returns null when its fallback
										// path runs for an sqlType other than DATE, TIME and
										// TIMESTAMP; that case, and any text BigDecimal rejects,
										// ends in setNullField and a logged conversion error.
										if (vValue != null)
										{
											BigDecimal vBigDecimal = null;
											try
											{
												// The converted digits are cut to the field size
												// before parsing; with size 6, an eight-digit
												// yyyyMMdd result keeps only its first six digits.
												int vMaxSize = vFieldsInfoList.get(k - 1).size;

												if (vValue != null && vValue.length() > vMaxSize)
												{
													vValue = vValue.substring(0, vMaxSize);
												}
											
												if (MainApplication.DEBUG)
												{
													LogManager.log(LogManager.LOGGER.DBM, "colonna= " + k + " impostato valore= " + vValue);
												}
												vBigDecimal = new BigDecimal(vValue);
											}
											catch (Exception exc)
											{
												numeroErroriConversioneTipo++;
												erroreConversioneDecimale(k, vValue);
											}

											if (vBigDecimal != null)
											{
												pstmt.setBigDecimal(k, vBigDecimal);
											}
											else
											{
												setNullField(pstmt, k, Types.DECIMAL);
												numeroErroriConversioneTipo++;
												erroreConversioneDecimale(k, vValue);
											}
										}
										else
										{
											setNullField(pstmt, k, Types.DECIMAL);
											numeroErroriConversioneTipo++;
											erroreConversioneDecimale(k, vValue);
										}
									}
								}
								else if (vInfo.isTelbetixNumber == true)
								{
									// Object numbers are parsed directly by BigDecimal after
									// cutting to the field size, so with size 5, 12345.67 becomes
									// 12345; text with grouping or a comma separator cannot be
									// parsed and goes through setNullField.
									if (StringUtility.isEmpty(vValue))
									{
										setNullField(pstmt, k, Types.DECIMAL);
									}
									else
									{
										BigDecimal vBigDecimal = null;
										try
										{
											int vMaxSize = vFieldsInfoList.get(k - 1).size;

											if (vValue != null && vValue.length() > vMaxSize)
											{
												vValue = vValue.substring(0, vMaxSize);
											}
								
											if (MainApplication.DEBUG)
											{
												LogManager.log(LogManager.LOGGER.DBM, "colonna= " + k + " valore= " + vValue);
											}

											vBigDecimal = new BigDecimal(vValue);
										}
										catch (Exception exc)
										{
											numeroErroriConversioneTipo++;
											erroreConversioneDecimale(k, vValue);
										}

										if (vBigDecimal != null)
										{
											pstmt.setBigDecimal(k, vBigDecimal);
										}
										else
										{
											setNullField(pstmt, k, Types.DECIMAL);
											numeroErroriConversioneTipo++;
											erroreConversioneDecimale(k, vValue);
										}
									}
								}
								else
								{
									// Other object types are stored as text cut to the field size.
									if (vValue == null)
									{
										vValue = "";
									}

									int vMaxSize = vFieldsInfoList.get(k - 1).size;

									if (vValue != null && vValue.length() > vMaxSize)
									{
										vValue = vValue.substring(0, vMaxSize);
									}

									if (MainApplication.DEBUG)
									{
										LogManager.log(LogManager.LOGGER.DBM, "colonna= " + k + " valore= " + vValue);
									}
									pstmt.setString(k, vValue);
								}
							}
							// other fields
							else
							{
								switch (vInfo.sqlType)
								{
									// BIGINT has no break: the value is bound here as a BigDecimal
									// and then bound again by doubleToDecimal in the decimal
									// cases, and the second binding is the one executed. The first
									// one only decides whether a conversion error is counted and
									// logged.
									case java.sql.Types.BIGINT :
										BigDecimal vBigDecimal = new BigDecimal(0);
										try
										{
											vBigDecimal = new BigDecimal(vValue);
											pstmt.setBigDecimal(k, vBigDecimal);
										}
										catch (Exception e)
										{
											setNullField(pstmt, k, Types.DECIMAL);
											if (StringUtility.isNotEmpty(vValue))
											{
												numeroErroriConversioneTipo++;
												StringBuffer msg = new StringBuffer("ERRORE CONVERSIONE A DECIMALE: colonna= ");
												msg.append(k).append(" value=").append(vValue);
												LogManager.log(LogManager.LOGGER.DBM, LogManager.T_ERR, msg.toString());
												
												if (MainApplication.DEBUG)
												{
													iMessageList.add(new LoocupMessage(this, 
														"Errore conversione: value=" + vValue, 
														msg.toString(), 90));
												}
											}
										}
										// the value then goes through the decimal conversion as well
									// DOUBLE => CONVERSION TO DECIAML APPROACH
									case java.sql.Types.NUMERIC :
									case java.sql.Types.DECIMAL :
									case java.sql.Types.DOUBLE :
									case java.sql.Types.FLOAT :
									case java.sql.Types.REAL :
										// NUMERIC, DECIMAL and the floating types are all bound as
										// BigDecimal by doubleToDecimal, which reads precision and
										// scale from the FieldInfo as adjusted by
										// convertFieldToDecimal when the table was created.
										doubleToDecimal(vValue, pstmt, k, vFieldsInfoList);
										break;
									case java.sql.Types.CHAR :
									case java.sql.Types.VARCHAR :
									case java.sql.Types.BIT :
									case Types.LONGVARCHAR :
									case Types.NCHAR :
									case Types.DATALINK :
									case Types.BINARY :
									case Types.VARBINARY :
									case Types.BLOB :
									case Types.CLOB :
										// Character, binary and LOB types are read with getString
										// and written as text cut to the field size, so a
										// 12-character value in a size-10 field keeps its first 10
										// characters.
										int vMaxSize = vFieldsInfoList.get(k - 1).size;

										if (vValue != null && vValue.length() > vMaxSize)
										{
											vValue = vValue.substring(0, vMaxSize);
										}

										if (MainApplication.DEBUG)
										{
											LogManager.log(LogManager.LOGGER.DBM, "colonna= " + k + " valore= " + vValue);
										}
										pstmt.setString(k, vValue);
										break;
									// Non-object DATE columns are created as DECIMAL(8, 0) by
									// getSQLFieldDefinition (unless DATAMAPPING is set), so the
									// text from the DATE branch above is turned into yyyyMMdd
									// digits; 0000-00-00 gives 00000000 and is stored as 0.
									case java.sql.Types.DATE : 
										vBigDecimal = new BigDecimal(0);
										// Here DATE values are sent as numbers after
										// convertSqlType2Numeric. This case is reached only when
										// the column is not flagged isTelbetixObject.
										if (StringUtility.isEmpty(vValue))
										{
											setNullField(pstmt, k, Types.DECIMAL);
										}
										else
										{
											// convert the string to numeric for inserting
											vValue = convertSqlType2Numeric(vValue, vInfo, null);
											try
											{
												vBigDecimal = new BigDecimal(vValue);
												pstmt.setBigDecimal(k, vBigDecimal);
											}
											catch (Exception e)
											{
												setNullField(pstmt, k, Types.DECIMAL);
												numeroErroriConversioneTipo++;
												erroreConversioneDecimale(k, vValue);
											}
										}
										
										break;
									// TIME values are passed as text; getSQLFieldDefinition
									// creates TIME columns as CHAR, so no time parsing takes place
									// here.
									case java.sql.Types.TIME :
										try
										{
											pstmt.setString(k, vValue);
										}
										catch (Exception e)
										{
											setNullField(pstmt, k, Types.TIME);
											if (StringUtility.isNotEmpty(vValue))
											{
												numeroErroriConversioneTipo++;
												erroreConversione(vInfo.sqlType, k, vValue);
											}
										}
										break;
									// TIMESTAMP text goes to the driver as a string for a
									// TIMESTAMP column, so the driver must accept the source's
									// text form; failures go through setNullField with
									// Types.TIMESTAMP.
									case java.sql.Types.TIMESTAMP :
										try
										{
											pstmt.setString(k, vValue);
										}
										catch (Exception e)
										{
											setNullField(pstmt, k, Types.TIMESTAMP);
											if (StringUtility.isNotEmpty(vValue))
											{
												numeroErroriConversioneTipo++;
												erroreConversione(vInfo.sqlType, k, vValue);
											}
										}
										break;
									// The integer types are created as DECIMAL(10, 0) and
									// DECIMAL(5, 0). Integer.parseInt rejects decimals, so a value
									// like 12.0 goes through setNullField and is counted as a
									// conversion error.
									case java.sql.Types.INTEGER :
									case java.sql.Types.SMALLINT :
										vMaxSize = vFieldsInfoList.get(k - 1).size;

										if (vValue != null && vValue.length() > vMaxSize)
										{
											vValue = vValue.substring(0, vMaxSize);
										}
										
										if (MainApplication.DEBUG)
										{
											LogManager.log(LogManager.LOGGER.DBM, "colonna= " + k + " valore= " + vValue);
										}

										int vInt = 0;

										try
										{
											vInt = Integer.parseInt(vValue);
											pstmt.setInt(k, vInt);
										}
										catch (Exception e)
										{
											setNullField(pstmt, k, vInfo.sqlType);
											if (StringUtility.isNotEmpty(vValue))
											{
												numeroErroriConversioneTipo++;
												erroreConversioneDecimale(k, vValue);
											}
										}
										
										break;
									default :
										vMaxSize = vFieldsInfoList.get(k - 1).size;

										if (vValue != null && vValue.length() > vMaxSize)
										{
											vValue = vValue.substring(0, vMaxSize);
										}
										
										if (MainApplication.DEBUG)
										{
											LogManager.log(LogManager.LOGGER.DBM, "colonna= " + k + " valore= " + vValue);
										}
										pstmt.setString(k, vValue);
										break;
								}
							}
						}
						catch (Exception exc)
						{
							// A failure anywhere in the binding leaves numeric, time and date
							// columns at 0 via setShort, whatever the no-null options, and sends
							// other columns to setNullField; the row is still inserted.
							if (vInfo.sqlType == java.sql.Types.SMALLINT
									|| vInfo.sqlType == java.sql.Types.NUMERIC
									|| vInfo.sqlType == java.sql.Types.INTEGER
									|| vInfo.sqlType == java.sql.Types.DECIMAL
									|| vInfo.sqlType == java.sql.Types.DOUBLE
									|| vInfo.sqlType == java.sql.Types.REAL
									|| vInfo.sqlType == java.sql.Types.FLOAT
									|| vInfo.sqlType == java.sql.Types.TIME
									|| vInfo.sqlType == java.sql.Types.TIMESTAMP
									|| vInfo.sqlType == java.sql.Types.DATE)
							{
								short vShort = 0;
								pstmt.setShort(k, vShort);
							}
							else
							{
								setNullField(pstmt, k, vInfo.sqlType);
							}
							
							/* 
							 * il programma continua notificando nei log 
							 * quali sono gli errori di conversione.
							 */
							erroreConversione(vInfo.sqlType, k, vValue);
							numeroErroriConversioneTipo++;
						}
					}

					// An insert that throws is not caught per row: it leaves the loop, and the
					// whole copy ends through the catch blocks below. migrateUIGridXmlObject
					// instead counts such rows and goes on.
					if (pstmt.executeUpdate() > 0)
					{
						w++;

						if (MainApplication.DEBUG)
						{
							LogManager.log(LogManager.LOGGER.DBM,
									"aggiunto record" + w);
						}
					}
					else
					{
						// An update count of 0 means the driver accepted the statement but added
						// nothing; the row is counted and logged with its position w +
						// numeroNonAggiunti.
						numeroNonAggiunti++;

						LogManager.log(LogManager.LOGGER.DBM, LogManager.T_ERR,
								"NON aggiunto record" + (w + numeroNonAggiunti));
					}
					
					// log the progress every 10000 rows
					recordCount++;
					if (recordCount == NOTIFY_EVERY_INSERT)
					{
						recordCount = 0;
						index++;
						LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Elaborati 10000 record in " 
								+ Chronograph.getPartialElapsedTime() + " ms. Totale: " + index * NOTIFY_EVERY_INSERT);
					}

					if (useBatch)
					{
						pstmt.addBatch();

						// set batch of 100 numbers
						if (++batchRowCount == 100)
						{
							batchRowCount = 0;
							int[] updateCounts = pstmt.executeBatch();
							numeroNonAggiunti += checkUpdateCounts(updateCounts, w + numeroNonAggiunti);
							w += batchRowCount - numeroNonAggiunti; 
							iConnDest.commit();
							if (MainApplication.DEBUG)
							{
								commitCount++;
								LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "commit: " + commitCount 
										+ " tempo trascorso: " + Chronograph.getPartialElapsedTime() + " ms");
							}
						}
					}
				}
				
				if (useBatch && batchRowCount > 0)
				{
					int[] updateCounts = pstmt.executeBatch();
					numeroNonAggiunti += checkUpdateCounts(updateCounts, w);
					iConnDest.commit();
					commitCount++;
					if (MainApplication.DEBUG)
					{
						LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "ultimo commit: " 
								+ commitCount + " tempo impiegato:" + Chronograph.getPartialElapsedTime() + " ms");
					}
				}
				
				LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Esportazione conclusa. Esportate " + w + " di " + (w + numeroNonAggiunti) + " righe.");

				if (numeroNonAggiunti > 0)
				{
					LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Non esportate: " + numeroNonAggiunti + " righe.");
				}
				
				if (numeroErroriConversioneTipo > 0)
				{
					LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Errori di conversione di tipo: " + numeroErroriConversioneTipo);
				}

				long totalTime = Chronograph.getAbsoluteElapsedTime();

				LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Tempo impiegato: " + (totalTime) + " ms");
				// Both averages divide by the row count, so they are only worked out when at least
				// one row was read. With 2000 rows in 500 ms you get 250 ms per 1000 rows and 4000
				// rows per second; a total time of 0 ms counts as 1 ms.
				if (w + numeroNonAggiunti > 0)
				{
					LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Tempo medio per inserire 1000 righe: " + ((totalTime * 1000) / (w + numeroNonAggiunti) ));
					LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Righe al secondo:                    " + ((w + numeroNonAggiunti) * 1000 / Math.max(totalTime, 1) ));
				}

				// The result message names source, row count and destination at level 30; rows not
				// added or conversion errors append their own text and raise it to 60.
				String vMsg = LangManager.getMessage(
						"MSG.0359",
						aTableNameOrQuery,
						String.valueOf(w),
						aDestTableName);

				int vLevel = 30;
				if (numeroNonAggiunti > 0)
				{
					vMsg += " " + LangManager.getMessage(
							"MSG.0360", String.valueOf(numeroNonAggiunti));
					vLevel = 60;
				}
				
				if (numeroErroriConversioneTipo > 0)
				{
					vMsg += " " + LangManager.getMessage(
							"MSG.0392", String.valueOf(numeroErroriConversioneTipo));
					vLevel = 60;
				}

				vResult = new LoocupMessage(this, vMsg,
						"Per maggiori dettagli consulta il file di log: CTRL+F9, Loocup LOG, ", vLevel, UIMessageObject.TYPE.INFORMATION.getTypeString());
			
				pstmt.close();
			}
			catch (DataTruncation exc)
			{
				// DataTruncation is caught before the generic Exception because it is an
				// SQLException subclass; its column index and transfer size lead the message.
				DataTruncation vDt = exc;

				LogManager.log(LogManager.LOGGER.DBM,
						"Colonna: " + vDt.getIndex() + " Lunghezza trasferita: " + vDt.getTransferSize(), exc);

				Exception e = new Exception("Colonna: " + vDt.getIndex()
						+ " Lunghezza trasferita: " + vDt.getTransferSize()
						+ exc.getMessage());
				
				e.setStackTrace(exc.getStackTrace());
				throw e;
			}
			catch (Exception exc)
			{
				// Every other failure is wrapped with MSG.0361 and the source name, keeping the
				// original stack trace.
				LogManager.log(LogManager.LOGGER.DBM,
						LangManager.getMessage(
								"MSG.0361", aTableNameOrQuery),
						exc);

				Exception e = new Exception(LangManager
						.getMessage(
								"MSG.0361",
								aTableNameOrQuery)
						+ exc.getMessage());
				
				e.setStackTrace(exc.getStackTrace());
				
				throw e;
			}
			finally
			{
				// Closing in finally covers the failure paths as well; pstmt may already be closed
				// on success, and closing a closed JDBC statement has no effect.
				try
				{
					if (pstmt != null) pstmt.close();
					if (stmt != null) stmt.close();
				}
				catch (SQLException exc)
				{
					LogManager.log(LogManager.LOGGER.DBM, "Chiusura statement: " + exc.getMessage(), exc);
				}
			}
		}
		
		return vResult;
	}

	/**
	 * Points the query at a member through a temporary alias when DBMMEMBER is set; otherwise, and
	 * for stored procedures, the input is returned unchanged. The table is taken from the text
	 * after SELECT * FROM, an alias QTEMP plus separator plus name is created on the source as
	 * table(member), and the rewritten query is cached per member. With member M1 and SELECT *
	 * FROM LIB.TAB, and "." as the driver's separator, it runs CREATE ALIAS QTEMP.ALS123456 FOR
	 * LIB.TAB(M1).
	 */
	private String createAlias(String aTableOrQuery) throws SQLException {
		String vTabella = "";
		// Se e' una stored procedure, ritorna la query sorgente
		if (UIDBMigrationUtility.isStoredProcedure(aTableOrQuery)) {
			return aTableOrQuery;
		}
		String vMember = iExtraProps != null ? iExtraProps.getProperty(UIDBMigrationModule.DBMMEMBER) : null;
		// With a member set, a cached result is returned before the input is looked at, so every
		// later call for the same member gets the first aliased query.
		if (StringUtility.isNotEmpty(vMember)) {
			// Alias gia' creato
			if (iAlias.get(vMember) != null) {
				LogManager.debug(LogManager.LOGGER.DBM, "Alias del membro " + vMember + " gia' creato");
				return iAlias.get(vMember);
			}
			// Only a plain SELECT * FROM table query can be aliased: a WHERE after the first
			// character, or a query without that literal prefix, raises a RuntimeException.
			if (UIDBMigrationUtility.isQuery(aTableOrQuery)) {
				// Con una WHERE nella query l'alias non e' supportato
				if (StringUtility.indexOf(aTableOrQuery, "WHERE", true) > 0)
					throw new RuntimeException("Errore: la creazione del'alias non e' supportata con l'esecuzione di query.");
				// Double spaces are collapsed so that a query typed with extra spaces can still
				// contain the literal "SELECT * FROM " searched for next.
				String vTmp = StringUtility.replace(aTableOrQuery.trim(), "  ", " ");
				vTmp = StringUtility.replace(vTmp, "  ", " ");
				int vPos1 = StringUtility.indexOf(vTmp, "SELECT * FROM ", 0, true);
				if (vPos1 < 0)
					throw new RuntimeException("Errore: la creazione del'alias non e' supportata con l'esecuzione di query.");
				vTabella = vTmp.substring(vPos1 + "SELECT * FROM ".length()).trim();
			}
			String vAlias = iExtraProps != null ? iExtraProps.getProperty(UIDBMigrationModule.DBMALIASNAME) : null;
			if (StringUtility.isEmpty(vAlias)) {
				// Without DBMALIASNAME the alias is ALS followed by six random digits.
				vAlias = "ALS" + StringUtility.randomNumericSimple(6);
			}
			String vAliasCmd = "CREATE ALIAS ";
			String vAliasLib = "QTEMP";// TODO: OGGETTI TEMPORANEI NEI PARAMETRI DI SISTEMA/DATABASE
			if (vAliasLib != null) {
				// The catalog separator comes from the source driver's metadata, so the qualified
				// alias follows that driver's syntax.
				vAlias = vAliasLib + iConnSrc.getMetaData().getCatalogSeparator() + vAlias;
			}
			vAliasCmd += vAlias + " FOR " + vTabella + "(" + vMember + ")";
			// The source was opened read-only and CREATE ALIAS writes to it, so read-only mode is
			// lifted just around this statement.
			iConnSrc.setReadOnly(false);
			Statement stm = iConnSrc.createStatement();
			stm.execute(vAliasCmd);
			iConnSrc.setReadOnly(true);
			// The original text, not the space-collapsed copy, is rewritten, so the table name
			// must appear there exactly as extracted.
			String vAliasedQuery = StringUtility.replace(aTableOrQuery, vTabella, vAlias);
			iAlias.put(vMember, vAliasedQuery);
			stm.close();
			return vAliasedQuery;
		}
		return aTableOrQuery; // Per ora ritorno la query cosi' com'e'
	}

	/**
	 * Binds a missing value according to DBMNONULL. Without the property every type gets SQL NULL.
	 * NUMERIC gives 0 to the numeric types and to TIME and TIMESTAMP; DATE gives 0 to Types.DATE;
	 * ALL does both and binds an empty string to all other types. Any other property value leaves
	 * all three flags false, so NULL is bound. Under NUMERIC an INTEGER gets 0 while a DATE still
	 * gets NULL.
	 */
	private void setNullField(PreparedStatement pstmt, int aFieldId, int aSqlType) throws SQLException {
		// LEGGO SUBITO L'OPZIONE UNA VOLTA SOLA E STABILISCO IL COMPORTAMENTO DI DEFAULT
		// Se e' selezionato DATE si forzano a 0 le date (un campo data con 0 e' come un campo data vuoto)
		// Se e' selezionato NUMERIC si forzano a 0 i campi numerici (un campo numerico con 0 e' come un campo numerico vuoto)
		// Se e' selezionato ALL si forzano a blank i campi di testo e a 0 i campi data e numerici
		if (iNoNull == null && iNoNullDate == null) {
			iNoNull = iExtraProps != null ? iExtraProps.getProperty(UIDBMigrationModule.DBMNONULL) : null;
			iNoNullDate = UIDBMigrationModule.NONULL_DATE.equalsIgnoreCase(iNoNull);
			iNoNullNumeric = UIDBMigrationModule.NONULL_NUMERIC.equalsIgnoreCase(iNoNull);
			iNoNullFields = UIDBMigrationModule.NONULL_ALL.equalsIgnoreCase(iNoNull);
		}
		if (iNoNull == null)
			pstmt.setNull(aFieldId, aSqlType);
		else {
			switch (aSqlType) {
			case Types.BIGINT:
			case Types.BOOLEAN:
			case Types.BIT:
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.INTEGER:
			case Types.NUMERIC:
			case Types.REAL:
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.TIME:
			case Types.TIMESTAMP:
				if (iNoNullNumeric || iNoNullFields)
					pstmt.setBigDecimal(aFieldId, new BigDecimal(0));
				else
					pstmt.setNull(aFieldId, aSqlType);
				break;
			case Types.DATE:
				if (iNoNullDate || iNoNullFields)
					pstmt.setBigDecimal(aFieldId, new BigDecimal(0));
				else
					pstmt.setNull(aFieldId, aSqlType);
				break;
			default:
				if (iNoNullFields)
					pstmt.setString(aFieldId, "");
				else
					pstmt.setNull(aFieldId, aSqlType);
			}
		}
	}

	/**
	 * Same as the four-argument form with no character replacement.
	 */
	public LoocupMessage migrateUIGridXmlObject(Oggetto aScript, String aRecordFormat, String aDestTableName) throws Exception, UIDBMigrationException {
		return migrateUIGridXmlObject(aScript, aRecordFormat, aDestTableName, null);
	}

	/**
	 * Migra i dati della griglia XML sorgente nella tabella di destinazione
	 * 
	 * @param aDestTableName: nome della tabella di destinazione
	 * @param aReplaceCharMap: se non nullo, si sostituiscono i caratteri non validi nei valori
	 * 
	 * @return
	 * @throws UIDBMigrationException
	 * @throws Exception
	 */
	public LoocupMessage migrateUIGridXmlObject(Oggetto aScript, String aRecordFormat, String aDestTableName,
			String aReplaceCharMap)
			throws Exception, UIDBMigrationException {
		// Chronograph is reset only here, so unlike migrateSingleTable the final timings include
		// table creation.
		Chronograph.reset();
		int i;
		int k;
		LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Inizio migrazione: " + iGridXmlObjectSource.getTitolo1() + " nella tabella " + aDestTableName);
		LoocupMessage vResult = null;
		// Column widths come from the grid itself, with DBMLENGTHMAXCOL from the extra properties
		// choosing how they are measured; no source connection is involved.
		LinkedList<FieldInfo> vFieldsInfoList = UIDBMigrationEngine.getFieldInfoList(iGridXmlObjectSource, iExtraProps);
		LogManager.log(LogManager.LOGGER.DBM, "Creazione informazione su campi. Impiegati " + Chronograph.getPartialElapsedTime() + " ms");
		// numero di byte occupati da tutti i campi su record
		int vTableSize = 0;
		FieldInfo vInfo;
		for (i = 0; i < vFieldsInfoList.size(); i++) {
			vInfo = vFieldsInfoList.get(i);
			vTableSize += vInfo.size;
			if (MainApplication.DEBUG) {
				LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Migrazione tabella. Metadati. campo: " + vInfo.toString());
			}
		}
		LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Numero colonne: " + vFieldsInfoList.size() + ", Larghezza tabella: " + vTableSize);
		// Both the grid and a destination connection are required; otherwise null is returned.
		if (iGridXmlObjectSource != null && iConnDest != null) {
			// Creo la tabella di destinazione
			aDestTableName = aDestTableName.toUpperCase();

			// The table label stays empty because no original name is passed; drop, create and
			// update mode follow the same rules as in migrateSingleTable.
			if (!this.iUpdateTable) {
				createDestTable(aDestTableName, null, vFieldsInfoList, true);
				LogManager.log(LogManager.LOGGER.DBM, "Creata tabella: " + aDestTableName + ". Impiegati " + Chronograph.getPartialElapsedTime() + " ms");
			} else if (this.iUpdateTable && notExistTable(aDestTableName)) {
				LogManager.log(LogManager.LOGGER.DBM, "File di destinazione non esistente");
				createDestTable(aDestTableName, null, vFieldsInfoList, false); // se il file non esiste lo creo
				LogManager.log(LogManager.LOGGER.DBM, "Creata tabella: " + aDestTableName + ". Impiegati " + Chronograph.getPartialElapsedTime() + " ms");
			}
			// The grid's own thousand and decimal separators are passed to manageNumberNoApprox
			// for object numbers below.
			String vThSep = iGridXmlObjectSource.getThousandSeparator();

			String vDecSep = iGridXmlObjectSource.getDecimalSeparator();
			int w;
			int numeroNonAggiunti, numeroErroriConversioneTipo;

			String vValue = null;

			StringBuffer vSrcBuf = null;
			StringBuffer vDestBuf = null;

			PreparedStatement pstmt = null;
			try {
				LogManager.log(LogManager.LOGGER.DBM, "Inizio riempimento tabella " + aDestTableName);
				// The grid column count, cut to iMaxCol, sets both the column list and the number
				// of markers; every row must supply at least that many values.
				int vColCount = iGridXmlObjectSource.getColumnsCount();
				if (iMaxCol > 0 && vColCount > iMaxCol) {
					vColCount = iMaxCol;
				}
				StringBuffer sqlPrepStm = new StringBuffer("insert into ");// GESTIRE INSERIMENTO BATCH
				sqlPrepStm.append(getNameForSQLStatement(aDestTableName)).append(" (");
				for (i = 0; i < vColCount; i++) {
					vInfo = vFieldsInfoList.get(i);
					sqlPrepStm.append(getNameForSQLStatement(vInfo.destName));
					if (i + 1 < vColCount) {
						sqlPrepStm.append(", ");
					}
				}
				sqlPrepStm.append(") values (");
				// Column list and placeholders both follow vColCount (cut to iMaxCol, as the table).
				for (i = 0; i < vColCount - 1; i++)
					sqlPrepStm.append("?, ");
				sqlPrepStm.append("?)");
				LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "SQL: " + sqlPrepStm);
				pstmt = iConnDest.prepareStatement(sqlPrepStm.toString());
				useBatch = false;
				if (useBatch) {
					iConnDest.setAutoCommit(false);
				}
				int recordCount = 0;
				int index = 0;
				int commitCount = 0;
				w = numeroNonAggiunti = numeroErroriConversioneTipo = 0;
				int batchRowCount = 0;
				for (UIGridRow row : iGridXmlObjectSource.getRows()) {
					String[] vValues = row.getValues();
					for (k = 1; k <= vColCount; k++) {
						vInfo = vFieldsInfoList.get(k - 1);
						vValue = vValues[k - 1];
						// Empty values become "". aReplaceCharMap acts only as a switch: its
						// content is not read, and replaceInvalidChar is applied to non-empty
						// values whenever it is non-null.
						if (!StringUtility.isNotEmptyString(vValue))
							vValue = new String("");
						else {
							// Sostituisco i caratteri non validi per sql
							if (aReplaceCharMap != null) {
								vValue = TelbetixUtility.replaceInvalidChar(vValue);
							}
						}
						try {
							// Unlike migrateSingleTable, an empty object date or number is stored
							// as 0 directly, not through setNullField, so DBMNONULL does not
							// change it.
							if (vInfo.isTelbetixDate) {
								if (StringUtility.isEmpty(vValue)) {
									pstmt.setBigDecimal(k, new BigDecimal(0));
								} else {
									Calendar c = DateTimeUtility.String2Calendar(vValue);
									// The two leading characters of telbetixObject are skipped and
									// the rest selects the code format; a null result means the
									// date could not be coded and the column gets 0.
									vValue = TelbetixUtility.dateToCode(c, vInfo.telbetixObject.substring(2)); // Es. date codice noDot
									if (vValue != null) {
										BigDecimal vBigDecimal = null;
										try {
											// Tronco a dimensione
											int vMaxSize = vFieldsInfoList.get(k - 1).size;
											if (vValue != null && vValue.length() > vMaxSize) {
												vValue = vValue.substring(0, vMaxSize);
											}
											if (MainApplication.DEBUG) {
												LogManager.log(LogManager.LOGGER.DBM, "colonna= " + k + " impostato valore= " + vValue);
											}
											vBigDecimal = new BigDecimal(vValue);
										} catch (Exception exc) {
											vBigDecimal = null;
											numeroErroriConversioneTipo++;
											erroreConversioneDecimale(k, vValue);
										}
										if (vBigDecimal != null) {
											pstmt.setBigDecimal(k, vBigDecimal);
										} else {
											pstmt.setBigDecimal(k, new BigDecimal(0));
											numeroErroriConversioneTipo++;
											erroreConversioneDecimale(k, vValue);
										}
									} else {
										pstmt.setBigDecimal(k, new BigDecimal(0));
										numeroErroriConversioneTipo++;
										erroreConversioneDecimale(k, vValue);
									}
								}
							} else if (vInfo.isTelbetixNumber)
							{
								if (StringUtility.isEmpty(vValue)) {
									pstmt.setBigDecimal(k, new BigDecimal(0));
								} else {
									// Interpreto il numero con i separatori di migliaia e decimali della griglia
									BigDecimal vBigDecimal = null;
									try {
										// manageNumberNoApprox reads the value with the grid's
										// separators; an exception or a null result stores 0 and
										// logs a conversion error.
										vBigDecimal = UIGridXmlObject.manageNumberNoApprox(vValue, vThSep, vDecSep);
									} catch (Exception exc) {
										numeroErroriConversioneTipo++;
										erroreConversioneDecimale(k, vValue);
									}
									if (vBigDecimal != null) {
										pstmt.setBigDecimal(k, vBigDecimal);
									} else {
										pstmt.setBigDecimal(k, new BigDecimal(0));
										numeroErroriConversioneTipo++;
										erroreConversioneDecimale(k, vValue);
									}
								}
							} else {
								// Any other column, object flag or not, is stored as text cut to
								// the field size computed by getFieldInfoList.
								if (vValue == null)
									vValue = "";
								// Tronco a dimensione
								int vMaxSize = vFieldsInfoList.get(k - 1).size;
								if (vValue != null && vValue.length() > vMaxSize) {
									vValue = vValue.substring(0, vMaxSize);
								}
								if (MainApplication.DEBUG) {
									LogManager.log(LogManager.LOGGER.DBM, "colonna= " + k + " valore= " + vValue);
								}
								pstmt.setString(k, vValue);
							}
						} catch (Exception exc) {
							// On a failure numeric, time and date columns, and object dates and
							// numbers, get 0 via setShort; other columns get SQL NULL directly,
							// without consulting DBMNONULL.
							if (vInfo.sqlType == Types.SMALLINT || vInfo.sqlType == Types.NUMERIC || vInfo.sqlType == Types.INTEGER
									|| vInfo.sqlType == Types.DECIMAL || vInfo.sqlType == Types.DOUBLE || vInfo.sqlType == Types.REAL
									|| vInfo.sqlType == Types.FLOAT || vInfo.sqlType == Types.TIME || vInfo.sqlType == Types.TIMESTAMP
									|| vInfo.sqlType == Types.DATE || vInfo.isTelbetixDate || vInfo.isTelbetixNumber) {
								short vShort = 0;
								pstmt.setShort(k, vShort);
							} else
								pstmt.setNull(k, vInfo.sqlType);
							// Traccio in modo rapido l'errore
							erroreConversione(vInfo.sqlType, k, vValue);
							numeroErroriConversioneTipo++;
						}
					}
					try {
						// A failing row is logged and counted in numeroNonAggiunti, and the loop
						// goes on.
						if (pstmt.executeUpdate() > 0) {
							w++;
							if (MainApplication.DEBUG) {
								LogManager.log(LogManager.LOGGER.DBM, "aggiunto record" + w);
							}
						} else {
							numeroNonAggiunti++;
							LogManager.log(LogManager.LOGGER.DBM, LogManager.T_ERR, "NON aggiunto record" + (w + numeroNonAggiunti));
						}
						// Progress counts only rows whose insert did not throw; every
						// NOTIFY_EVERY_INSERT of them a line with the running total is logged.
						if (++recordCount == NOTIFY_EVERY_INSERT) {
							recordCount = 0;
							index++;
							LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO,
									"Elaborati 10000 record in " + Chronograph.getPartialElapsedTime() + " ms. Totale: " + (index * NOTIFY_EVERY_INSERT));
						}
						if (useBatch) {
							pstmt.addBatch();
							if (++batchRowCount == 100) {
								batchRowCount = 0;
								int[] updateCounts = pstmt.executeBatch();
								numeroNonAggiunti += checkUpdateCounts(updateCounts, (w + numeroNonAggiunti));
								w += (batchRowCount - numeroNonAggiunti);
								iConnDest.commit();
								if (MainApplication.DEBUG) {
									commitCount++;
									LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO,
											"commit: " + commitCount + " tempo trascorso: " + Chronograph.getPartialElapsedTime() + " ms");
								}
							}
						}
					} catch (Exception exc) {
						LogManager.log(LogManager.LOGGER.DBM, LogManager.LEVEL.WARN, LangManager.getMessage("MSG.0361", iGridXmlObjectSource.getTitolo1()), exc, -1);
						Exception e = new Exception(LangManager.getMessage("MSG.0361", iGridXmlObjectSource.getTitolo1()) + exc.getMessage());
						e.setStackTrace(exc.getStackTrace());
						numeroNonAggiunti++;
					}
				}
				if (useBatch && batchRowCount > 0) {
					int[] updateCounts = pstmt.executeBatch();
					numeroNonAggiunti += checkUpdateCounts(updateCounts, w);
					iConnDest.commit();
					commitCount++;
					if (MainApplication.DEBUG) {
						LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO,
								"ultimo commit: " + commitCount + " tempo impiegato:" + Chronograph.getPartialElapsedTime() + " ms");
					}
				}
				// The summary counts rows that threw during insert as not added, together with
				// rows whose update count was 0.
				LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Esportazione conclusa. Esportate " + w + " di " + (w + numeroNonAggiunti) + " righe.");
				if (numeroNonAggiunti > 0)
					LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Non esportate: " + numeroNonAggiunti + " righe.");
				if (numeroErroriConversioneTipo > 0)
					LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Errori di conversione di tipo: " + numeroErroriConversioneTipo);
				long totalTime = Chronograph.getAbsoluteElapsedTime();
				LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Tempo impiegato: " + totalTime + " ms");
				if ((w + numeroNonAggiunti) > 0) {
					// A run under 1 ms counts as 1 ms for the rows-per-second rate.
					LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Tempo medio per inserire 1000 righe: " + ((totalTime * 1000) / (w + numeroNonAggiunti)));
					LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO, "Righe al secondo:                    " + (((w + numeroNonAggiunti) * 1000) / Math.max(totalTime, 1)));
				}
				String vMsg = LangManager.getMessage("MSG.0359", iGridXmlObjectSource.getTitolo1(), String.valueOf(w), aDestTableName);
				int vLevel = 30;
				if (numeroNonAggiunti > 0) {
					vMsg += " " + LangManager.getMessage("MSG.0360", String.valueOf(numeroNonAggiunti));
					vLevel = 60;
				}
				if (numeroErroriConversioneTipo > 0) {
					vMsg += " " + LangManager.getMessage("MSG.0392", String.valueOf(numeroErroriConversioneTipo));
					vLevel = 60;
				}
				// The title is MSG.0450 and the counts go into the detail text, ahead of the log
				// hint after an HTML line break, unlike migrateSingleTable, where the counts are
				// the main text.
				vResult = new LoocupMessage(this, LangManager.getMessage("MSG.0450"),
						vMsg + "<br>Per maggiori dettagli consulta il file di log: CTRL+F9, Loocup LOG, ", vLevel, UIMessageObject.TYPE.INFORMATION.getTypeString());
				pstmt.close();
			} catch (DataTruncation exc) {
				DataTruncation vDt = exc;
				LogManager.log(LogManager.LOGGER.DBM, "Colonna: " + vDt.getIndex() + " Lunghezza trasferita: " + vDt.getTransferSize(), exc);
				Exception e = new Exception("Colonna: " + vDt.getIndex() + " Lunghezza trasferita: " + vDt.getTransferSize() + exc.getMessage());
				e.setStackTrace(exc.getStackTrace());
				throw e;
			} catch (Exception exc) {
				LogManager.log(LogManager.LOGGER.DBM, LangManager.getMessage("MSG.0361", iGridXmlObjectSource.getTitolo1()), exc);
				Exception e = new Exception(LangManager.getMessage("MSG.0361", iGridXmlObjectSource.getTitolo1()) + exc.getMessage());
				e.setStackTrace(exc.getStackTrace());
				throw e;
			}
		}
		return vResult;
	}

	/**
	 * Genera/gestisce un errore di conversione
	 */
	private void erroreConversioneDecimale(int colonna, String aValue) {
		// Empty values are never reported, so a blank stored as NULL or 0 leaves no log line; in
		// DEBUG mode a level-90 LoocupMessage is also added to iMessageList.
		if (aValue != null && aValue.length() > 0) {
			StringBuffer msg = new StringBuffer("ERRORE CONVERSIONE A DECIMALE: colonna= ");
			msg.append(colonna).append(" value=").append(aValue);
			LogManager.log(LogManager.LOGGER.DBM, LogManager.T_ERR, msg.toString());
			if (MainApplication.DEBUG) {
				iMessageList.add(new LoocupMessage(this, "Errore conversione: value=" + aValue, msg.toString(), 90));
			}
		}
	}

	/**
	 * Genera/gestisce un errore di conversione
	 */
	private void erroreConversione(int aQLType, int colonna, String aValue) {
		// Same as erroreConversioneDecimale, with the target type name from decodeSqlTypes in the
		// text, e.g. ERRORE CONVERSIONE A followed by the type, colonna= 3 value=abc.
		if (aValue != null && aValue.length() > 0) {
			StringBuffer msg = new StringBuffer("ERRORE CONVERSIONE A ");
			msg.append(UIDBMigrationUtility.decodeSqlTypes(aQLType)).append(" colonna= ");
			msg.append(colonna).append(" value=").append(aValue);
			LogManager.log(LogManager.LOGGER.DBM, LogManager.T_ERR, msg.toString());
			if (MainApplication.DEBUG) {
				iMessageList.add(new LoocupMessage(this, "Errore conversione: value=" + aValue, msg.toString(), 90));
			}
		}
	}

	/**
	 * Controllo possibili errori di inserimento record e ritorno il numero dei
	 * non inseriti
	 */
	private int checkUpdateCounts(int updateCounts[], int rowCount) {
		// Counts EXECUTE_FAILED entries of a batch result and logs each with row number rowCount +
		// i + 1; with rowCount 200, a failed third entry is logged as row 203. Non-negative counts
		// and SUCCESS_NO_INFO count as inserted.
		int nonAggiuntiLocal = 0;
		for (int i = 0; i < updateCounts.length; i++) {
			if (updateCounts[i] >= 0) {
				// OK updateCounts[i] contains the row count
			} else if (updateCounts[i] == Statement.SUCCESS_NO_INFO) {
				// OK, but number of affected rows unknown
			} else if (updateCounts[i] == Statement.EXECUTE_FAILED) {
				nonAggiuntiLocal++;
				LogManager.log(LogManager.LOGGER.DBM, LogManager.T_ERR, "ERRORE: impossibile aggiornare riga " + (rowCount + i + 1));
			}
		}
		return nonAggiuntiLocal;
	}

	/**
	 * Fallback date parser. It tries SimpleDateFormat's default pattern and the default date-time
	 * instance, both locale-dependent; if neither parses, dashes become slashes and the parse is
	 * retried, then slashes become dots. Each replacement removes the character that triggers it,
	 * so the recursion ends; every failed attempt logs an error, and null is returned when nothing
	 * parses.
	 */
	private Date decodeDate(String aValue) {
		DateFormat[] vDateFormat = new DateFormat[] { new SimpleDateFormat(), DateFormat.getDateTimeInstance() };
		Date vDate = null;
		for (int i = 0; i < vDateFormat.length && vDate == null; i++) {
			try {
				vDate = vDateFormat[i].parse(aValue);
			} catch (ParseException e) {
				LogManager.error("Impossibile interpretare il valore: " + aValue + " come data");
			}
		}
		if (vDate == null && aValue.indexOf('-') > 0) {
			aValue = aValue.replace('-', '/');
			vDate = decodeDate(aValue);
		}
		if (vDate == null && aValue.indexOf('/') > 0) {
			aValue = aValue.replace('/', '.');
			vDate = decodeDate(aValue);
		}
		return vDate;
	}

	/**
	 * Normalises a source value to a numeric string. Telbetix numbers are reformatted as numbers.
	 * Anything else is treated as a date and returned as yyyyMMdd, HHmmss or epoch milliseconds. A
	 * null input stays null.
	 */
	private String convertSqlType2Numeric(String aValue, FieldInfo aFieldInfo, ResultSetToUIGridRowInfo aResult) {
		// A null value stays null; the migration callers treat that as a conversion error.
		if (aValue == null)
			return null;

        String vOriginalValue = aValue;

        // Object numbers are parsed as Double and formatted by a no-argument NumberFormatter,
        // which uses the default locale's NumberFormat, so the result can contain grouping
        // separators and keeps at most three fraction digits. A parse failure returns "0" and
        // records the exception on aResult when one is given.
        if (aFieldInfo.isTelbetixNumber) {
            try {
	            Double vDouble = new Double(aValue);
	            NumberFormatter vNumberFormatter = new NumberFormatter();
	            aValue = vNumberFormatter.valueToString(vDouble);
            }
            catch (Exception exc) {
    			LogManager.log(LogManager.LOGGER.DBM, "Errore conversione " + aValue + " in numero. Ritorno 0", exc);
    			if (aResult != null)
    				aResult.setExceptinOnField(aFieldInfo, exc);
    			aValue = "0";
            }

            return aValue;
        }

		Date vDate = null;
        // A six-character yyMMdd or eight-character yyyyMMdd value accepted by isValidD6Date or
        // isValidD8Date is already numeric and is returned unchanged.
        if (vOriginalValue.length() == 6) {
        	if (isValidD6Date(vOriginalValue))
        		return vOriginalValue;
        }

        int vIdx = 0;

        if (vOriginalValue.length() == 8) {
        	if (isValidD8Date(vOriginalValue))
        		return vOriginalValue;
        }

        // A longer value with a dash at index 4 is read as yyyy-MM-dd followed by anything: its
        // first ten characters lose their dashes, so a timestamp text gives yyyyMMdd and
        // 0000-00-00 gives 00000000. Any other ten-character value is returned unchanged.
        if (vOriginalValue.length() > 8) {

            vIdx = vOriginalValue.indexOf('-');
            if (vIdx == 4) {
                vOriginalValue = vOriginalValue.substring(0, 10);
                return StringUtility.replace(vOriginalValue, "-", "");
            }
            if (vOriginalValue.length() == 10) {
                return vOriginalValue;
            }
        }

		// The general path parses with DateTimeUtility.String2Calendar and formats yyyyMMdd; only
		// a ParseException leads to decodeDate and the type-specific formats below, and if
		// decodeDate also fails the result is "0".
		try {
			GregorianCalendar cale = DateTimeUtility.String2Calendar(aValue);
			vDate = (cale.getTime());
			String vResult = null;
			SimpleDateFormat DFyyyyMMdd = new SimpleDateFormat("yyyyMMdd");
			vResult = DFyyyyMMdd.format(vDate);
		return vResult;
		} catch (ParseException e) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore conversione " + aValue + " in data. Provo altra modalita' conversione", e);

			if (vDate == null)
				vDate = decodeDate(aValue);
			if (vDate == null)
				return "0";

			String vResult = null;

            GregorianCalendar cale = (GregorianCalendar) java.util.GregorianCalendar.getInstance();
			cale.setTime(vDate);

			int vMonth = -1;

			// In the fallback, an all-digit text yields the epoch milliseconds of the parsed date;
			// otherwise DATE and TIMESTAMP give yyyyMMdd and TIME gives HHmmss. Any other sqlType
			// leaves the result null.
			switch (aFieldInfo.sqlType) {
				case java.sql.Types.DATE : {
					if (containsOnlyNumber(aValue)) {
						vResult = String.valueOf(vDate.getTime());
					}
					else {
						SimpleDateFormat DFyyyyMMdd = new SimpleDateFormat("yyyyMMdd");
						vResult = DFyyyyMMdd.format(vDate);
					}
				}
				break;

				case java.sql.Types.TIME : {
					if (containsOnlyNumber(aValue)) {
						vResult = String.valueOf(vDate.getTime());
					}
					else {
						SimpleDateFormat DFHHmmss = new SimpleDateFormat("HHmmss");
						vResult = DFHHmmss.format(vDate);
					}
				}
				break;

				case java.sql.Types.TIMESTAMP : {
					if (containsOnlyNumber(aValue)) {
						vResult = String.valueOf(vDate.getTime());
					}
					else {
						SimpleDateFormat DFyyyyMMdd = new SimpleDateFormat("yyyyMMdd");
						vResult = DFyyyyMMdd.format(vDate);
					}
				}
				break;
			}

	        return vResult;
		}
    }

	/**
	 * Splits an eight-character value into yyyy, MM and dd; any part Integer.parseInt rejects
	 * makes it invalid. The numbers then reach DateTimeUtility.isValidDate as a day/month/year
	 * string without leading zeros, since they pass through int.
	 */
	private boolean isValidD8Date (String aDate) {
		int year, month, day;

		//try parsing to see if the string is comprised of only numbers
		try {
			year = Integer.parseInt(aDate.substring(0, 4));
		} catch (Exception exc) {
			return false;
		}

		try {
			month = Integer.parseInt(aDate.substring(4, 6));
		} catch (Exception exc) {
			return false;
		}
		try {
			day = Integer.parseInt(aDate.substring(6, 8));
		} catch (Exception exc) {
			return false;
		}

		return DateTimeUtility.isValidDate("" + day + "/" + month + "/" + year);
	}

	/**
	 * Same check for yyMMdd; the year reaches isValidDate as a number of at most two digits, so
	 * how such a year is read is up to that utility.
	 */
	private boolean isValidD6Date (String aDate) {
		int year, month, day;

		//try parsing to see if the string is comprised of only numbers
		try {
			year = Integer.parseInt(aDate.substring(0, 2));
		} catch (Exception exc) {
			return false;
		}

		try {
			month = Integer.parseInt(aDate.substring(2, 4));
		} catch (Exception exc) {
			return false;
		}
		try {
			day = Integer.parseInt(aDate.substring(4, 6));
		} catch (Exception exc) {
			return false;
		}

		return DateTimeUtility.isValidDate("" + day + "/" + month + "/" + year);
	}

	/**
	 * True when every character is an ASCII digit; an empty string also gives true.
	 * convertSqlType2Numeric uses it to choose epoch milliseconds over a formatted date.
	 */
	private boolean containsOnlyNumber(String value) {
		for (int i = 0; i < value.length(); i++) {
			if ((value.charAt(i) > '9') || (value.charAt(i) < '0'))
				return false;
		}
		return true;
	}

	private boolean notExistTable(String aTableName) {
		boolean vNotExist = !TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), "OJ", "*FILE", aTableName);
		if (vNotExist) {
			// Verifica con una query diretta se la tabella e' comunque accessibile
			try {
				Statement stmt = iConnDest.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT * FROM " + aTableName);
	            ResultSetMetaData rsmd = rs.getMetaData();
				int vColCount = rsmd.getColumnCount();
				if (vColCount != -1)
					vNotExist = false;
				stmt.close();
			}
			catch (SQLException e) {
				vNotExist = true;
			}
			catch (Exception e) {
				vNotExist = true;
			}
        }

		return vNotExist;
	}

	/**
	 * Size 9999 with a positive computedSize from createDestTable becomes VARCHAR(computedSize);
	 * any other size becomes CHAR(size). Both are capped at MAXCHARLEN and raised to 1 when
	 * negative, so size -1 gives CHAR(1) and 40000 gives CHAR(32739).
	 */
	private String convertFieldToCharOrVarchar(FieldInfo fi, String aFieldName) {
		int vSize = 0;
		if ((fi.size == 9999) && (fi.computedSize > 0)) {
			vSize = fi.computedSize;
			if (vSize < 0)
				vSize = 1;
            else if (vSize > MAXCHARLEN)
                vSize = MAXCHARLEN;
			aFieldName += (" VARCHAR(" + vSize + ") ");
		}
		else {
			vSize = fi.size;
			if (vSize < 0)
				vSize = 1;
            else if (vSize > MAXCHARLEN)
                vSize = MAXCHARLEN;
			aFieldName += (" CHAR(" + vSize + ") ");
		}
		return aFieldName;
	}

	/**
	 * Clamps fi.size into 1..MAXCHARLEN as a side effect, although the emitted TIMESTAMP type
	 * carries no length.
	 */
	private String convertFieldToTimestamp(FieldInfo fi, String aFieldName) {
		if (fi.size < 0)
			fi.size = 1;
        else if (fi.size > MAXCHARLEN)
        	fi.size = MAXCHARLEN;
		aFieldName += (" TIMESTAMP ");
		return aFieldName;
	}

	/**
	 * Emits DECIMAL(p, s) with precision capped at 30 and scale kept in 0..9, storing both back in
	 * fi for doubleToDecimal; a non-positive precision yields DECIMAL(8, 0). A DECIMAL source of
	 * 40 digits with 12 decimals becomes DECIMAL(30, 9), so doubleToDecimal keeps 21 integer
	 * digits. In update mode on an existing table this never runs and fi keeps the metadata
	 * values.
	 */
	private String convertFieldToDecimal(FieldInfo fi, String aFieldName, int aPrecision, int aScale) {
		if (aPrecision > 0) {
			if (aPrecision > 30)
				aPrecision = 30;
			fi.precision = aPrecision;

			if (aScale > 9)
				aScale = 9;
			if (aScale < 0)
				aScale = 0;
			fi.scale = aScale;
			fi.type = "DECIMAL";
		}
		else {
			aFieldName += " DECIMAL(8, 0)";
			fi.precision = 8;
			fi.scale = 0;
			fi.type = "DECIMAL";
		}

		if (aPrecision > 0)
			aFieldName += (" DECIMAL(" + aPrecision + ", " + aScale + ")");
		return aFieldName;
	}

	/**
	 * Returns the precision used for DOUBLE, FLOAT and REAL columns: 39 (32 + 5 + 2) when the MAX
	 * query returns a non-null maximum, and 15 when anything fails, a NULL maximum included.
	 * convertFieldToDecimal caps 39 to 30, giving DECIMAL(30, 5), while 15 gives DECIMAL(15, 5).
	 */
	private int getMaxDblFieldLen(String aField, String aTblName) {
		int vLenght = 0;
		int vExtraSpace = 2;

		try {
			Statement stmt = iConnSrc.createStatement();
			String vAliasName = createAlias(aTblName);
			ResultSet rs = stmt.executeQuery("select MAX(" + aField.trim() + ") FROM " + vAliasName);
			while (rs.next()) {
				Integer precision = new Integer(rs.getBigDecimal(1).precision());
				vLenght = 32 + 5 + vExtraSpace; // 5 = 2 per la virgola, 2 per la parte decimale, 1 per il segno
			}
			stmt.close();
		}
		catch (Exception e) {
			LogManager.error("Impossibile det. lungh. max per campo numerico " + aField.trim() + ". Impostata a 15");
			vLenght = 15;
		}

		return vLenght;
	}

	/**
	 * True when every character is a digit as Character.isDigit defines it, which includes
	 * non-ASCII digits; an empty string gives true.
	 */
	private boolean hasNumber(String s) {
		for (int j = 0; j < s.length(); j++) {
			if (!Character.isDigit(s.charAt(j))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds one column clause for CREATE TABLE. A DATAMAP property forces every column to
	 * character type. A Telbetix object on the field decides the type next, and only after that the
	 * JDBC sqlType. Any error is logged, and whatever has been built so far is returned.
	 */
	private String getSQLFieldDefinition(FieldInfo fi, int aFieldCount, String aTblName) {
		String vSQLFieldDef = "";
		String vOriginalFieldName = fi.name;

		try {
			LogManager.log(LogManager.LOGGER.DBM, "NAME: " + fi.name + " TYPE: " + fi.sqlType + " SIZE: " + fi.size + " LUN: " + fi.precision + " DEC: " + fi.scale);
			vSQLFieldDef = getNameForSQLStatement(fi.destName);


			int vPrecision = 0;
			int vScale = 0;
			int vSize = 0;

			// With DATAMAPPING set every column becomes CHAR or VARCHAR whatever its type,
			// matching getFieldInfoListFromMetadata, which leaves object codes empty in that mode.
			String vDataMapping = getDataMapping();
			if (StringUtility.isNotEmpty(vDataMapping)) {
				vSQLFieldDef = this.convertFieldToCharOrVarchar(fi, vSQLFieldDef);
				if (this.isDestDB2 && iCCSID != null)
					vSQLFieldDef += " CCSID " + iCCSID;
			}
			else {
				if (StringUtility.isNotEmpty(fi.telbetixObject)) {
					// An object code is checked before sqlType: a date object becomes DECIMAL(8,
					// 0), a numeric object a DECIMAL with its own precision, and any other object
					// a text column.
					if (TelbetixUtility.isDateObject(fi.telbetixObject)) {
						vSQLFieldDef += " DECIMAL(8, 0)";
					}
					else if (TelbetixUtility.isNumericObject(fi.telbetixObject)) {
						// Numeric objects allow up to 63 digits, not the 30 of
						// convertFieldToDecimal, and a scale outside 0..precision falls back to 0:
						// precision 70 with scale 80 gives DECIMAL(63, 0), precision 0 gives
						// DECIMAL(15, 0). These values are not written back into fi.
						vPrecision = fi.precision;
						vScale = fi.scale;
						if (vPrecision > 63)
							vPrecision = 63;
						if (vScale < 0 || vScale > vPrecision)
							vScale = 0;

	    				if (vPrecision > 0)
	    					vSQLFieldDef += (" DECIMAL(" + vPrecision + ", " + vScale + ") ");
	    				else
	    					vSQLFieldDef += (" DECIMAL(15, 0) ");
					}
					else {
						if ((fi.size == 9999) && (fi.computedSize > 0)) {
							vSize = fi.computedSize;
							if (vSize < 0)
								vSize = 1;
				            else if (vSize > MAXCHARLEN)
				                vSize = MAXCHARLEN;
							vSQLFieldDef += (" VARCHAR(" + vSize + ") ");
						}
						else {
							vSize = fi.size;
							if (vSize < 0)
								vSize = 1;
				            else if (vSize > MAXCHARLEN)
				                vSize = MAXCHARLEN;
							vSQLFieldDef += (" CHAR(" + vSize + ") ");
						}
						if (this.isDestDB2 && iCCSID != null)
							vSQLFieldDef += " CCSID " + iCCSID;
					}
				}

				else {
					// Without an object code the JDBC type decides: BIGINT, INTEGER and SMALLINT
					// become DECIMAL with 19, 10 and 5 digits, DATE becomes DECIMAL(8, 0), DECIMAL
					// and NUMERIC keep their metadata precision and scale, floating types use
					// getMaxDblFieldLen with scale 5, TIMESTAMP stays TIMESTAMP, and everything
					// else, TIME and TINYINT included, becomes CHAR or VARCHAR. Only CHAR, VARCHAR
					// and the default branch get the CCSID clause.
					switch (fi.sqlType) {
						case java.sql.Types.BIGINT :
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, 19, 0);
						break;

						case java.sql.Types.BINARY :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
						break;

						case java.sql.Types.BLOB :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
						break;

						case java.sql.Types.CHAR :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
							if (this.isDestDB2 && iCCSID != null)
								vSQLFieldDef += " CCSID " + iCCSID;
						break;

						case java.sql.Types.CLOB :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
						break;

						case java.sql.Types.DATE :
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, 8, 0);
						break;

						case java.sql.Types.DECIMAL :
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, fi.precision, fi.scale);
						break;

						case java.sql.Types.DOUBLE : {
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, getMaxDblFieldLen(vOriginalFieldName, aTblName), MAXDBLSCALE);
						}
						break;

						case java.sql.Types.FLOAT : {
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, getMaxDblFieldLen(vOriginalFieldName, aTblName), MAXDBLSCALE);
						}
						break;

						case java.sql.Types.INTEGER :
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, 10, 0);
						break;

						case java.sql.Types.LONGVARCHAR :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
						break;

						case java.sql.Types.NUMERIC :
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, fi.precision, fi.scale);
						break;

						case java.sql.Types.OTHER :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
						break;

						case java.sql.Types.REAL : {
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, getMaxDblFieldLen(vOriginalFieldName, aTblName), MAXDBLSCALE);
						}
						break;

						case java.sql.Types.SMALLINT :
							vSQLFieldDef = convertFieldToDecimal(fi, vSQLFieldDef, 5, 0);
						break;

						case java.sql.Types.TIME :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
						break;

						case java.sql.Types.TIMESTAMP :
							vSQLFieldDef = convertFieldToTimestamp(fi, vSQLFieldDef);
						break;

						case java.sql.Types.VARBINARY :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
						break;

						case java.sql.Types.VARCHAR :
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
							if (this.isDestDB2 && iCCSID != null)
								vSQLFieldDef += " CCSID " + iCCSID;
						break;

						default : {
							vSQLFieldDef = convertFieldToCharOrVarchar(fi, vSQLFieldDef);
							if (this.isDestDB2 && iCCSID != null)
								vSQLFieldDef += " CCSID " + iCCSID;
						}
						break;
					}
				}
			}
		}
		catch (Exception exc) {
			// On any error the clause built so far, possibly just the quoted name, is returned and
			// used as it is in the CREATE TABLE.
			LogManager.log(LogManager.LOGGER.DBM, "Errore lettura informazione sul campo: " + vOriginalFieldName, exc);
		}

		return vSQLFieldDef;
	}

	public boolean isDestDB2() {
		return this.isDestDB2;
	}

	/**
	 * Returns the DATAMAPPING extra property, or null when there are no extra properties.
	 */
	private String getDataMapping() {
		if (this.iExtraProps != null)
			return iExtraProps.getProperty(UIDBMigrationModule.DATAMAPPING);
		else
			return null;
	}

	/**
	 * Uses the default width mode, DATA_HEADER_GRID.
	 */
	public static LinkedList<FieldInfo> getFieldInfoList(UIGridXmlObject aGridXmlObject) {
		return getFieldInfoList(aGridXmlObject, null);
	}

	/**
	 * Builds one FieldInfo per grid column, using the column code as both source and destination
	 * name. The width is the larger of the column's declared length and the longest value measured
	 * in the chosen mode, at least 1, and serves as both size and precision; scale is the column's
	 * decimals. Every column is flagged isTelbetixObject, and the first two characters of a
	 * non-empty object code set the date or number flag.
	 */
	public static LinkedList<FieldInfo> getFieldInfoList(UIGridXmlObject aGridXmlObject, Properties aExtraProps) {
		LinkedList<FieldInfo> vFieldList = new LinkedList<FieldInfo>();
		FieldInfo info;

		UIGridColumn[] vColumns = aGridXmlObject.getColumns();

		ComputeColWidthMode ccwm = ComputeColWidthMode.DATA_HEADER_GRID;
		if (aExtraProps != null) {
			String modCalcoloLargCol = aExtraProps.getProperty(UIDBMigrationModule.DBMLENGTHMAXCOL);
			if (modCalcoloLargCol != null) {
				// DBMLENGTHMAXCOL accepts D, DH, DHG or G in any case; an unknown value is logged
				// and falls back to DATA_HEADER, not to the DATA_HEADER_GRID used when the
				// property is absent.
				if ("D".equalsIgnoreCase(modCalcoloLargCol)) {
					ccwm = ComputeColWidthMode.DATA;
				}
				else if ("DH".equalsIgnoreCase(modCalcoloLargCol)) {
					ccwm = ComputeColWidthMode.DATA_HEADER;
				}
				else if ("DHG".equalsIgnoreCase(modCalcoloLargCol)) {
					ccwm = ComputeColWidthMode.DATA_HEADER_GRID;
				}
				else if ("G".equalsIgnoreCase(modCalcoloLargCol)) {
					ccwm = ComputeColWidthMode.GRID;
				}
				else {
					LogManager.error(LogManager.LOGGER.DBM, "Error parameter \"DBMLMAXCOL\" has invalid value \"" + modCalcoloLargCol + "\". Use default (MAX of DATA-HEADER)");
					ccwm = ComputeColWidthMode.DATA_HEADER;
				}
			}
		}

		String[] vColMaxLength = aGridXmlObject.getColumnsMaxLengthString(aGridXmlObject.getColumnsCodeFromColumns(vColumns), ccwm);

		for (int i = 0; i < vColumns.length; i++) {
			info = new FieldInfo();
			info.name = vColumns[i].getCod();            // As String
			info.destName = vColumns[i].getCod();       // As String
			info.telbetixObject = vColumns[i].getOgg();    // As String
			info.isTelbetixObject = true;

			if (StringUtility.isNotEmpty(info.telbetixObject)) {
				info.isTelbetixObject = true;
				if (TelbetixUtility.isDateObject(info.telbetixObject.substring(0, 2))) {
					info.isTelbetixDate = true;
				}
				else if (TelbetixUtility.isNumericObject(info.telbetixObject.substring(0, 2))) {
					info.isTelbetixNumber = true;
				}
			}

			// A column declared 10 wide whose longest value has 14 characters gets size 14; a
			// width of 0 is raised to 1 with a warning.
			int vMaxLength = Math.max(vColumns[i].getLength(), (vColMaxLength[i] != null ? vColMaxLength[i].length() : 0));
			if (vMaxLength == 0) {
				LogManager.warn(LogManager.LOGGER.DBM, "Attenzione: la colonna " + vColumns[i].getCod() + " ha larghezza zero. Impostato il valore 1");
				vMaxLength = 1;
			}

			info.size = vMaxLength;           // As int
			info.precision = vMaxLength;
			info.scale = vColumns[i].getNumDec() > 0 ? vColumns[i].getNumDec() : 0;
			String vLabel = vColumns[i].getTxt();
			if (StringUtility.isNotEmpty(vLabel)) {
				info.label = vLabel;
				info.destLabel = vLabel;
			}
			vFieldList.add(info);
		}

		return vFieldList;
	}

  /**
   * Describes each column of a table, query or stored procedure by running it with a one-row limit
   * and reading ResultSetMetaData. Names may carry extra data as LABEL(NAME|OBJ|SIZE) or
   * NAME|OBJ|SIZE|LABEL: for Totale(TOT|NR|9;2) the label is Totale, the name TOT, the object NR,
   * and getSize gets 9 for size and precision and 2 for scale. Destination names are cleaned,
   * shortened or numbered and duplicates renamed; unique-index columns are flagged, and
   * updateFieldInfo may replace names, labels and sizes. Failures become UIDBMigrationException
   * with MSG.0357.
   */
  private LinkedList<FieldInfo> getFieldInfoListFromMetadata(String aStrTableOrQry, Oggetto aScript, String aRecordFormat, boolean aIsPreview) throws UIDBMigrationException
  {
    LinkedList<FieldInfo> vFieldList = new LinkedList<FieldInfo>();

    // script di default preso dalle proprieta' extra
    if((aScript == null || StringUtility.isEmpty(aScript.getCodice())) && iExtraProps != null)
    {
      // Without a usable script one is built from the KSCP, TSCP and PSCP extra properties, but
      // only when KSCP is non-empty; a missing TSCP or PSCP becomes an empty string.
      String vK = iExtraProps.getProperty(UIDBMigrationUtility.KSCP);
      if(StringUtility.isNotEmpty(vK))
      {
        String vT = iExtraProps.getProperty(UIDBMigrationUtility.TSCP);
        String vP = iExtraProps.getProperty(UIDBMigrationUtility.PSCP);
        if(vT == null)
          vT = "";
        if(vP == null)
          vP = "";
        aScript = new Oggetto(vT, vP, vK, "");
      }
    }

    String vDataMapping = getDataMapping();

    // Without a record format the table or query text itself is passed on to updateFieldInfo as
    // the record format.
    if(StringUtility.isEmpty(aRecordFormat))
      aRecordFormat = aStrTableOrQry;

    ArrayList<String> vArrIndexColumn = null;

    // Unique-index columns are looked up only for plain table names; any failure leaves
    // vArrIndexColumn null, so no column is flagged unique, and queries and stored procedures
    // never get the flag.
    if(!UIDBMigrationUtility.isQuery(aStrTableOrQry) && !UIDBMigrationUtility.isStoredProcedure(aStrTableOrQry))
    {

      try
      {
        vArrIndexColumn = new ArrayList<String>();
        DatabaseMetaData vDbmd = iConnSrc.getMetaData();
        ResultSet vRsIndex = vDbmd.getIndexInfo(null, null, aStrTableOrQry, true, false);

        while (vRsIndex.next())
        {
          String vMetadataName = vRsIndex.getString("COLUMN_NAME");
          if(vMetadataName == null)
            vMetadataName = "";
          vArrIndexColumn.add(vMetadataName);
        }
        vRsIndex.close();
      } catch(Exception exc)
      {
        vArrIndexColumn = null;
      }
    }

    Hashtable<String, String> vFieldHash = new Hashtable<String, String>();
    String vQuery = null;
    Statement vStmt = null;

    try
    {
      // prendo i metadati.
      vStmt = iConnSrc.createStatement();
      try
      {
        // Only the metadata are needed, so the statement is limited to one row and one fetched
        // row; a driver that rejects this is logged and the query runs unlimited.
        vStmt.setMaxRows(1);
        vStmt.setFetchSize(1);
      } catch(Exception exc)
      {
        LogManager.log(LogManager.LOGGER.DBM, "setMaxRows a 1:" + exc.getMessage(), exc);
      }
      vQuery = StringUtility.replace(aStrTableOrQry, "\r\n", " ");
      vQuery = StringUtility.replace(vQuery, "\n", " ");
      vQuery = StringUtility.replace(vQuery, "\r", " ");
      if(!UIDBMigrationUtility.isStoredProcedure(vQuery))
      {
        vQuery = !UIDBMigrationUtility.isQuery(vQuery) ? "SELECT * FROM " + vQuery : vQuery;
        vQuery = createAlias(vQuery);
      }
      ResultSet rs = vStmt.executeQuery(vQuery);
      ResultSetMetaData vRsmd = rs.getMetaData();
      int i;
      int vColNumber = vRsmd.getColumnCount();

      for(i = 1; i <= vColNumber; i++)
      {
        String vFieldName = null;
        FieldInfo info = new FieldInfo();
        // An empty column name becomes Non_defined_Col_ plus the column number; surrounding double
        // quotes are removed, and a name empty after that also gets the generated form.
        info.name = vRsmd.getColumnName(i);
        if(StringUtility.isEmptyString(info.name))
          info.name = "Non_defined_Col_" + i;
        else
        {
          info.name = info.name.trim();
          if(info.name.charAt(0) == '"' && info.name.charAt(info.name.length() - 1) == '"')
            info.name = info.name.substring(1, info.name.length() - 1).trim();

          if(StringUtility.isEmptyString(info.name))
            info.name = "Non_defined_Col_" + i;
        }
        if(MainApplication.DEBUG)
          printRSMetaData(vRsmd, i);
        String vSize = null;
        String vLabel = null;

        int vPos1 = info.name.indexOf('(');
        int vPos2 = info.name.lastIndexOf(')');
        int vPosPipe = info.name.indexOf('|');
        // The parenthesised form needs a '(' after the first character, a '|' after it and the
        // last ')' after both; otherwise the name is split on '|' directly.
        if(vPos1 > 0 && vPosPipe > vPos1 && vPos2 > vPos1 && vPos2 > vPosPipe)
        {
          vLabel = info.name.substring(0, vPos1);
          String vFiledInfoNewMode = info.name.substring(vPos1 + 1, vPos2);
          String[] vInfoName = vFiledInfoNewMode.split("[|]");
          if(vInfoName.length >= 1)
            info.name = vInfoName[0];
          if(vInfoName.length >= 2)
          {
            info.telbetixObject = vInfoName[1];
            if(StringUtility.isNotEmpty(info.telbetixObject))
            {
              // Parentheses in an object code become brackets, and an underscore right after '['
              // is dropped, so X(_A) turns into X[A].
              if(info.telbetixObject.indexOf('(') >= 0)
              {
                info.telbetixObject = info.telbetixObject.replace('(', '[');
                info.telbetixObject = info.telbetixObject.replace(')', ']');
                info.telbetixObject = StringUtility.replace(info.telbetixObject, "[_", "[");
              }

              info.isTelbetixObject = true;
              if(TelbetixUtility.isDateObject(info.telbetixObject.substring(0, 2)))
                info.isTelbetixDate = true;
              else if(TelbetixUtility.isNumericObject(info.telbetixObject.substring(0, 2)))
                info.isTelbetixNumber = true;
            }
          }
          else
            info.telbetixObject = "";
          // In the parenthesised form only the third part is read, as the size; the label is the
          // text before the parenthesis.
          if(vInfoName.length >= 3)
            vSize = vInfoName[2];
        }
        else
        {
          String[] vInfoName = info.name.split("[|]");
          if(vInfoName.length >= 1)
            info.name = vInfoName[0];
          if(vInfoName.length >= 2)
          {
            info.telbetixObject = vInfoName[1];
            if(StringUtility.isNotEmpty(info.telbetixObject))
            {
              if(info.telbetixObject.indexOf('(') >= 0)
              {
                info.telbetixObject = info.telbetixObject.replace('(', '[');
                info.telbetixObject = info.telbetixObject.replace(')', ']');
                info.telbetixObject = StringUtility.replace(info.telbetixObject, "[_", "[");
              }

              info.isTelbetixObject = true;
              if(TelbetixUtility.isDateObject(info.telbetixObject.substring(0, 2)))
                info.isTelbetixDate = true;
              else if(TelbetixUtility.isNumericObject(info.telbetixObject.substring(0, 2)))
                info.isTelbetixNumber = true;
            }
          }
          else if(StringUtility.isNotEmpty(vDataMapping))
            info.telbetixObject = "";
          else if(aIsPreview)
          {
            vRsmd.getColumnTypeName(i);
            // In preview, a column whose name carries no object code gets one by JDBC type:
            // numeric types NR, DATE D8*YYMD, TIMESTAMP J1TIMESTAMP (flagged as an object but
            // neither date nor number), anything else none. A set DATAMAPPING, checked first,
            // keeps the code empty.
            int vSQLColumnType = vRsmd.getColumnType(i);
            switch (vSQLColumnType)
            {
              case Types.TINYINT:
              case Types.BIGINT:
              case Types.NUMERIC:
              case Types.DECIMAL:
              case Types.INTEGER:
              case Types.SMALLINT:
              case Types.FLOAT:
              case Types.REAL:
              case Types.DOUBLE:
                info.isTelbetixObject = true;
                info.isTelbetixNumber = true;
                info.telbetixObject = "NR";
                break;
              case Types.DATE:
                info.isTelbetixObject = true;
                info.isTelbetixDate = true;
                info.telbetixObject = "D8*YYMD";
                break;
              case Types.TIMESTAMP:
                info.isTelbetixObject = true;
                info.isTelbetixDate = false;
                info.telbetixObject = "J1TIMESTAMP";
                break;
              default:
                info.telbetixObject = "";
                break;
            }

          }
          else
            info.telbetixObject = "";
          if(vInfoName.length >= 3)
            vSize = vInfoName[2];
          // In the plain pipe form the fourth part, when present, is the label.
          if(vInfoName.length >= 4)
            vLabel = vInfoName[3];
        }

        vFieldName = info.name;
        // With DBMFNAUT the destination name is FLD followed by the column number sized by
        // toSizedString to seven characters, and none of the cleaning below applies.
        if(iProgressiveFieldName)
        {
          vFieldName = "FLD" + StringUtility.toSizedString(i, 7);
        }
        else
        {
          if(aIsPreview) // i nomi ID e CONT ricevono un suffisso casuale
          {
            // In preview, ID in any case and CONT in exact case get a random numeric suffix cut to
            // 8 characters, giving ID_ plus five digits or CONT_ plus three.
            if("ID".equalsIgnoreCase(vFieldName))
            {
              Double d = Math.random();
              vFieldName = "ID_" + String.valueOf(d).substring(2);
              vFieldName = vFieldName.substring(0, 8);
            }
            else if("CONT".equals(vFieldName))
            {
              Double d = Math.random();
              vFieldName = "CONT_" + String.valueOf(d).substring(2);
              vFieldName = vFieldName.substring(0, 8);
            }
          }

          // Characters awkward in SQL names are replaced or removed: a column CLI.NOME#1 becomes
          // CLI_NOME_1, while quotes, braces, brackets and apostrophes are dropped.
          vFieldName = StringUtility.replace(vFieldName, ".", "_");
          vFieldName = StringUtility.replace(vFieldName, "\"", "");
          // caratteri da scartare:
          vFieldName = vFieldName.replace('#', '_');
          vFieldName = vFieldName.replace('?', '_');
          vFieldName = vFieldName.replaceAll("\\{", "");
          vFieldName = vFieldName.replaceAll("\\}", "");
          vFieldName = vFieldName.replaceAll("\\]", "");
          vFieldName = vFieldName.replaceAll("\\[", "");
          vFieldName = vFieldName.replaceAll("\\'", "");

          // In preview names are cut to 29 characters. Outside preview, with CUT_LONG_NAME, names
          // are uppercased and, when longer than 7, cut to 7 characters plus the column number
          // sized to three, so DESCRIZIONE in column 4 becomes DESCRIZ followed by that
          // three-character number.
          if(aIsPreview)
          {
            if(vFieldName.length() > 29)
            {
              vFieldName = vFieldName.substring(0, 29);
              LogManager.log(LogManager.LOGGER.DBM, LogManager.T_ERR, "getFieldInfoList: troncato nome campo a 29 caratteri.");
            }
          }
          else if(iCutLongName) // nome maiuscolo, oltre 7 caratteri troncato a 7 piu' il progressivo della colonna
          {
            vFieldName = vFieldName.toUpperCase();
            if(vFieldName.length() > 7)
              vFieldName = vFieldName.substring(0, 7) + StringUtility.toSizedString(i, 3);
          }
        }

        // A name already used in this table is sized to 10 with '_', cut to 7 characters and
        // suffixed with the column number sized to three; only the later duplicates are renamed,
        // and the new name is not itself checked against the set.
        if(vFieldHash.containsKey(vFieldName))
        {
          vFieldName = StringUtility.toSizedString(vFieldName, 10, true, '_');
          vFieldName = vFieldName.substring(0, 7) + StringUtility.toSizedString(i, 3);
        }

        vFieldHash.put(vFieldName, vFieldName);
        info.destName = vFieldName;
        // Type name and JDBC type always come from the metadata, whatever the column name says.
        info.type = vRsmd.getColumnTypeName(i);
        info.sqlType = vRsmd.getColumnType(i);

        String vPrecision = null;
        String vNumDec = null;
        // An explicit size can be precision-scale or precision;scale, so 9-2 and 9;2 both give
        // size 9, precision 9 and scale 2; a bare number sets only the size, leaving precision and
        // scale to the metadata.
        if(vSize != null && vSize.indexOf('-') > 0)
        { // precision and numdec
          vNumDec = vSize.substring(vSize.indexOf('-') + 1);
          vSize = vSize.substring(0, vSize.indexOf('-'));
          vPrecision = vSize;
        }
        else if(vSize != null && vSize.indexOf(';') > 0)
        { // precision and numdec
          vNumDec = vSize.substring(vSize.indexOf(';') + 1);
          vSize = vSize.substring(0, vSize.indexOf(';'));
          vPrecision = vSize;
        }

        // The default width is the metadata precision, or DBMCOLWDTH when set and numeric; the
        // display size is used only when that gives 0. A non-numeric DBMCOLWDTH zeroes the display
        // size instead, so a column with precision 0 then gets 0 as its default.
        int vDefaultSize = vRsmd.getColumnDisplaySize(i);
        int vDefaultSize2 = vRsmd.getPrecision(i);
        String vMaxColW = (iExtraProps != null ? iExtraProps.getProperty(UIDBMigrationModule.DBMCOLWDTH) : null);
        if(vMaxColW != null)
          try
      {
        vDefaultSize2 = Integer.parseInt(vMaxColW);
      }
      catch(Exception exc)
      {
        vDefaultSize = 0;
      }
        if(vDefaultSize2 == 0)
          vDefaultSize2 = vDefaultSize;
        info.size = UIDBMigrationUtility.getSize(vSize, vDefaultSize2);

        // telbetixObject has been assigned a string in every branch above, so length() sees no
        // null here.
        if(aIsPreview && info.size > MAX_EXB_FIELD_SIZE && info.telbetixObject.length() > 0)
          info.size = MAX_EXB_FIELD_SIZE; // in anteprima la dimensione e' limitata a 250

        info.precision = UIDBMigrationUtility.getSize(vPrecision, vRsmd.getPrecision(i));
        info.scale = UIDBMigrationUtility.getSize(vNumDec, vRsmd.getScale(i));
        if(StringUtility.isNotEmpty(vLabel))
          info.label = vLabel;
        else
        {
          // Without an explicit label the JDBC column label is used up to its first '|'; a label
          // starting with '|' becomes empty.
          info.label = vRsmd.getColumnLabel(i);
          int vPos = info.label.indexOf('|');
          if(vPos > 0)
            info.label = info.label.substring(0, vPos);
          else if(vPos == 0)
            info.label = "";
        }

        info.label = info.label.replaceAll("\"", "");
        if(StringUtility.isNotEmpty(info.label) && info.label.charAt(0) == '"')
        {
          info.label = info.label.substring(1);
          if(info.label.charAt(info.label.length() - 1) == '"')
            info.label = info.label.substring(0, info.label.length() - 1);
        }
        // The destination label is cut to 29 characters; for object fields it is padded to 29 and
        // the object code appended, so the code starts at position 29, where createDestTable also
        // places it.
        info.destLabel = info.label;
        if(info.destLabel.length() > 29)
          info.destLabel = info.destLabel.substring(0, 29);
        if(info.isTelbetixObject)
          info.destLabel = StringUtility.toSizedString(info.destLabel, 29, true) + info.telbetixObject;

        info.primary = false;
        info.unique = false;
        info.setAllowNull(vRsmd.isNullable(i));
        // A column is flagged unique when its parsed source name equals, case-sensitively, a
        // column name of a unique index.
        if(vArrIndexColumn != null)
        {
          for(int k = 0; k < vArrIndexColumn.size(); k++)
          {
            String s = vArrIndexColumn.get(k).toString();
            if(s.equals(info.name))
            {
              info.unique = true;
              break;
            }
          }
        }

        // updateFieldInfo would set destName to the column code returned by the script, undoing
        // progressive or shortened names, so it is skipped when either naming option is on.
        if(!iProgressiveFieldName && !iCutLongName)
          updateFieldInfo(info, aScript, aRecordFormat);

        vFieldList.add(info);
      }
      return vFieldList;
    }
    catch(OutOfMemoryError ex)
    {
      // An OutOfMemoryError while reading the source is also turned into a UIDBMigrationException,
      // after the partial list is cleared.
      LogManager.log(LogManager.LOGGER.DBM, "Errore nell'analisi della tabella o Query \"" + vQuery + "\"  ECCEZIONE: " + ex.getMessage(), ex);
      vFieldList.clear();
      String vMsg = LangManager.getMessage("MSG.0357", vQuery);
      throw new UIDBMigrationException(new Exception(ex.getLocalizedMessage(), ex.getCause()), vMsg);
    }
    catch(SQLException ex)
    {
      LogManager.log(LogManager.LOGGER.DBM, "Errore nell'analisi della tabella \"" + vQuery + ". MSG:" + ex.getMessage(), ex);
      String vMsg = LangManager.getMessage("MSG.0357", vQuery + ". " + ex.getMessage());
      UIDBMigrationException e = new UIDBMigrationException(ex, vMsg);
      e.setStackTrace(ex.getStackTrace());
      throw e;
    }

    catch(Exception ex)
    {
      LogManager.log(LogManager.LOGGER.DBM, "Errore nell'analisi della tabella \"" + vQuery, ex);
      String vMsg = LangManager.getMessage("MSG.0357", vQuery + ". " + (ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.getMessage()));
      UIDBMigrationException e = new UIDBMigrationException(ex, vMsg);
      e.setStackTrace(ex.getStackTrace());
      throw e;
    }
    finally
    {
      // Closing the statement also closes its result set, as JDBC specifies.
      if(vStmt != null)
        try
        {
          vStmt.close();
        } catch(SQLException exc)
        {
          LogManager.log(LogManager.LOGGER.DBM, "Chiusura statement: " + exc.getMessage(), exc);
        }
    }
  }

  /**
   * Builds one FieldInfo from metadata values passed in rather than read from ResultSetMetaData,
   * parsing the name as getFieldInfoListFromMetadata does. It differs in that there is no
   * DATAMAPPING branch and no TIMESTAMP default in preview, no progressive or shortened names, the
   * size defaults to the display size, the destination label is set only for object fields, and a
   * given vGrid supplies column i - 1 instead of the script lookup.
   */
  private FieldInfo getFieldInfo_TEST(boolean aIsPreview, String vMetaDataColumnName, int i, String vColumnTypeName, int vSQLColumnType, Hashtable<String, String> vFieldHash, String columnTypeName, int columnDisplaySize, int columnType, int precision, int scale, String columnLabel, int nullable, ArrayList<String> vArrIndexColumn, LinkedList<UIGridColumn> vGrid, Oggetto aScript, String aRecordFormat)
  {
    String vFieldName;
    FieldInfo info = new FieldInfo();
    info.name = vMetaDataColumnName;
    if(StringUtility.isEmptyString(info.name))
      info.name = "Non_defined_Col_" + i;
    else
    {
      info.name = info.name.trim();
      if(info.name.charAt(0) == '"' && info.name.charAt(info.name.length() - 1) == '"')
        info.name = info.name.substring(1, info.name.length() - 1).trim();

      if(StringUtility.isEmptyString(info.name))
        info.name = "Non_defined_Col_" + i;
    }

    String vSize = null;
    String vLabel = null;

    int vPos1 = info.name.indexOf('(');
    int vPos2 = info.name.lastIndexOf(')');
    int vPosPipe = info.name.indexOf('|');
    if(vPos1 > 0 && vPosPipe > vPos1 && vPos2 > vPos1 && vPos2 > vPosPipe)
    {
      vLabel = info.name.substring(0, vPos1);
      String vFiledInfoNewMode = info.name.substring(vPos1 + 1, vPos2);
      String[] vInfoName = vFiledInfoNewMode.split("[|]");
      if(vInfoName.length >= 1)
        info.name = vInfoName[0];
      if(vInfoName.length >= 2)
      {
        info.telbetixObject = vInfoName[1];
        if(StringUtility.isNotEmpty(info.telbetixObject))
        {
          if(info.telbetixObject.indexOf('(') >= 0)
          {
            info.telbetixObject = info.telbetixObject.replace('(', '[');
            info.telbetixObject = info.telbetixObject.replace(')', ']');
            info.telbetixObject = StringUtility.replace(info.telbetixObject, "[_", "[");
          }

          info.isTelbetixObject = true;
          if(TelbetixUtility.isDateObject(info.telbetixObject.substring(0, 2)))
            info.isTelbetixDate = true;
          else if(TelbetixUtility.isNumericObject(info.telbetixObject.substring(0, 2)))
            info.isTelbetixNumber = true;
        }
      }
      else
        info.telbetixObject = "";
      if(vInfoName.length >= 3)
        vSize = vInfoName[2];
    }
    else
    {
      String[] vInfoName = info.name.split("[|]");
      if(vInfoName.length >= 1)
        info.name = vInfoName[0];
      if(vInfoName.length >= 2)
      {
        info.telbetixObject = vInfoName[1];
        if(StringUtility.isNotEmpty(info.telbetixObject))
        {
          if(info.telbetixObject.indexOf('(') >= 0)
          {
            info.telbetixObject = info.telbetixObject.replace('(', '[');
            info.telbetixObject = info.telbetixObject.replace(')', ']');
            info.telbetixObject = StringUtility.replace(info.telbetixObject, "[_", "[");
          }

          info.isTelbetixObject = true;
          if(TelbetixUtility.isDateObject(info.telbetixObject.substring(0, 2)))
            info.isTelbetixDate = true;
          else if(TelbetixUtility.isNumericObject(info.telbetixObject.substring(0, 2)))
            info.isTelbetixNumber = true;
        }
      }
      else if(aIsPreview)
      {
        switch(vSQLColumnType)
        {
          case Types.TINYINT:
          case Types.BIGINT:
          case Types.NUMERIC:
          case Types.DECIMAL:
          case Types.INTEGER:
          case Types.SMALLINT:
          case Types.FLOAT:
          case Types.REAL:
          case Types.DOUBLE:
            info.isTelbetixObject = true;
            info.isTelbetixNumber = true;
            info.telbetixObject = "NR";
            break;
          case Types.DATE:
            info.isTelbetixObject = true;
            info.isTelbetixDate = true;
            info.telbetixObject = "D8*YYMD";
            break;
          default:
            info.telbetixObject = "";
            break;
        }

      }
      else
        info.telbetixObject = "";
      if(vInfoName.length >= 3)
        vSize = vInfoName[2];
      if(vInfoName.length >= 4)
        vLabel = vInfoName[3];
    }

    vFieldName = info.name;

    if(aIsPreview) // i nomi ID e CONT ricevono un suffisso casuale
    {
      if("ID".equalsIgnoreCase(vFieldName))
      {
        Double d = Math.random();
        vFieldName = "ID_" + String.valueOf(d).substring(2);
        vFieldName = vFieldName.substring(0, 8);
      }
      else if("CONT".equals(vFieldName))
      {
        Double d = Math.random();
        vFieldName = "CONT_" + String.valueOf(d).substring(2);
        vFieldName = vFieldName.substring(0, 8);
      }
    }

    vFieldName = StringUtility.replace(vFieldName, ".", "_");
    vFieldName = StringUtility.replace(vFieldName, "\"", "");
    // caratteri da scartare:
    vFieldName = vFieldName.replace('#', '_');
    vFieldName = vFieldName.replace('?', '_');
    vFieldName = vFieldName.replaceAll("\\{", "");
    vFieldName = vFieldName.replaceAll("\\}", "");
    vFieldName = vFieldName.replaceAll("\\]", "");
    vFieldName = vFieldName.replaceAll("\\[", "");
    vFieldName = vFieldName.replaceAll("\\'", "");

    if(aIsPreview && vFieldName.length() > 29)
    {
      vFieldName = vFieldName.substring(0, 29);
      LogManager.log(LogManager.LOGGER.DBM, LogManager.T_ERR, "getFieldInfoList: troncato nome campo a 29 caratteri.");
    }
    if(vFieldHash.containsKey(vFieldName))
    {
      vFieldName = StringUtility.toSizedString(vFieldName, 10, true, '_');
      vFieldName = vFieldName.substring(0, 7) + StringUtility.toSizedString(i, 3);
    }

    vFieldHash.put(vFieldName, vFieldName);
    info.destName = vFieldName;
    info.type = columnTypeName;
    info.sqlType = columnType;

    String vPrecision = null;
    String vNumDec = null;
    // Only the '-' form splits precision and scale here; a size without '-', such as 9 or 9;2, is
    // used whole as both size and precision.
    if(vSize != null && vSize.indexOf('-') > 0)
    { // precision and numdec
      vNumDec = vSize.substring(vSize.indexOf('-') + 1);
      vSize = vSize.substring(0, vSize.indexOf('-'));
      vPrecision = vSize;
    }
    else if(vSize != null)
    { // precision only
      vPrecision = vSize;
    }

    info.size = UIDBMigrationUtility.getSize(vSize, columnDisplaySize);

    if(aIsPreview && info.size > MAX_EXB_FIELD_SIZE && info.telbetixObject.length() > 0)
      info.size = MAX_EXB_FIELD_SIZE; // in anteprima la dimensione e' limitata a 250

    info.precision = UIDBMigrationUtility.getSize(vPrecision, precision);
    info.scale = UIDBMigrationUtility.getSize(vNumDec, scale);
    if(StringUtility.isNotEmpty(vLabel))
      info.label = vLabel;
    else
    {
      info.label = columnLabel;
      int vPos = info.label.indexOf('|');
      if(vPos > 0)
        info.label = info.label.substring(0, vPos);
      else if(vPos == 0)
        info.label = "";
    }

    info.label = info.label.replaceAll("\"", "");
    if(StringUtility.isNotEmpty(info.label) && info.label.charAt(0) == '"')
    {
      info.label = info.label.substring(1);
      if(info.label.charAt(info.label.length() - 1) == '"')
        info.label = info.label.substring(0, info.label.length() - 1);
    }
    // Non-object fields keep whatever destLabel the new FieldInfo starts with, unlike the metadata
    // variant, which always copies the label.
    if(info.isTelbetixObject)
      info.destLabel = StringUtility.toSizedString(info.label, 29, true) + info.telbetixObject;

    info.primary = false;
    info.unique = false;
    info.setAllowNull(nullable);
    if(vArrIndexColumn != null)
    {
      for(int k = 0; k < vArrIndexColumn.size(); k++)
      {
        String s = vArrIndexColumn.get(k).toString();
        if(s.equals(info.name))
        {
          info.unique = true;
          break;
        }
      }
    }
    if(vGrid == null)
      updateFieldInfo(info, aScript, aRecordFormat);
    else
      updateFieldInfo(info, vGrid.get(i - 1));
    return info;
  }

	/**
	 * 
	 * Metodo con LOG di debug per visualizzare i dati che vengono restituiti da
	 * RS metaData
	 * 
	 * @param rsmd
	 * @param column
	 */
	private void printRSMetaData(ResultSetMetaData rsmd, int column) {
		// Each getter has its own try, so a driver that does not support one still lets the rest
		// be printed; output goes to the console log only.
		try {
			LogManager.logSYSOUT("CatalogName:" + rsmd.getCatalogName(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("ColumnClassName:" + rsmd.getColumnClassName(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("ColumnCount:" + rsmd.getColumnCount());
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("ColumnDisplaySize:" + rsmd.getColumnDisplaySize(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("ColumnLabel:" + rsmd.getColumnLabel(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("ColumnName:" + rsmd.getColumnName(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("ColumnType:" + rsmd.getColumnType(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("ColumnTypeName:" + rsmd.getColumnTypeName(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("Precision:" + rsmd.getPrecision(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("Scale:" + rsmd.getScale(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("SchemaName:" + rsmd.getSchemaName(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
		try {
			LogManager.logSYSOUT("TableName:" + rsmd.getTableName(column));
		} catch (SQLException e) {
			LogManager.error(e);
		}
	}

	/**
	 * 
	 * Aggiorna le informazioni del campo mettendo tutte le informazioni possibili
	 * nei colcmd del campo nel formato: SQLTYPE(aInfo.sqlType)
	 * PRECISION(aInfo.precision) SCALE(aInfo.scale) TYPE(aInfo.type)
	 * ALLOWNULL(aInfo.getAllowNull()) PRIMARY(aInfo.primary)
	 * UNIQUE(aInfo.unique), seguiti dagli attributi aggiuntivi
	 * 
	 * @param aInfo:         Informazioni ricevuta dall'anlisi della tabella di
	 *                       origine da migrare
	 * @param aScript:       Script da aggiornare con i dati del campo
	 * @param aRecordFormat: Record format corrispondente al file fisico in cui è
	 *                       presente il campo
	 */
	private void updateFieldInfo(FieldInfo aInfo, Oggetto aScript, String aRecordFormat) {
		// setUpdateFieldInfo(false) makes this method return at once for the whole engine, so
		// metadata-derived names and labels are kept.
		if (!iUpdateFieldInfo) {
			return;
		}
		// Without extra properties the service is always called; with them, CALLSER must be "1",
		// which is also its default when absent.
		String vCallService = "1";
		if (iExtraProps != null) {
			vCallService = iExtraProps.getProperty(UIDBMigrationModule.CALLSER, "1");
			if (!"1".equals(vCallService)) {
				return;
			}
		}
		// costruzione parametro
		String vExtraInfo = "SQLTYPE(" + aInfo.sqlType + ") PRECISION(" + aInfo.precision + ") SCALE(" + aInfo.scale
				+ ") TYPE(" + aInfo.type + ") ALLOWNULL(" + aInfo.getAllowNull() + ") PRIMARY("
				+ (aInfo.primary ? "1)" : ") ") + "UNIQUE(" + (aInfo.unique ? "1)" : ") ");
		// After the fixed part, e.g. SQLTYPE(4) PRECISION(10) SCALE(0) TYPE(INTEGER)
		// ALLOWNULL(...) PRIMARY() UNIQUE() , each extra property is appended as KEY(value) in
		// Hashtable enumeration order, which is unspecified.
		if (iExtraProps != null) {
			Enumeration vPropKey = iExtraProps.keys();
			while (vPropKey.hasMoreElements()) {
				String vKey = (String) vPropKey.nextElement();
				String vProp = iExtraProps.getProperty(vKey);
				vExtraInfo += vKey + "(" + vProp + ") ";
			}
		}
		// The script lookup may return a column, which the two-argument updateFieldInfo then
		// copies over the metadata values; a null column leaves them untouched.
		UIGridColumn vCol = UIDBMigrationUtility.updateFieldInfo(aScript, aRecordFormat, aInfo.name, aInfo.label,
				aInfo.telbetixObject, aInfo.size, aInfo.scale, vExtraInfo);
		updateFieldInfo(aInfo, vCol);
	}

	/**
	 * Copies a grid column into a FieldInfo: code into both names, text into both labels, plus
	 * type, IO, display, auto, fill and object code; length goes to size, and decimals to scale
	 * only when not negative. An exception from getLength or getNumDec is ignored, keeping the
	 * earlier values; null arguments change nothing.
	 */
	private void updateFieldInfo(FieldInfo info, UIGridColumn col) {
		if (info == null || col == null) {
			return;
		}
		info.name = col.getCod();
		info.destName = col.getCod();
		info.label = col.getTxt();
		info.destLabel = col.getTxt();
		info.colTip = col.getTip();
		try {
			info.size = col.getLength();
			if (col.getNumDec() >= 0) {
				info.scale = col.getNumDec();
			}
		} catch (Exception e) {
		}
		info.colIO = col.getIO();
		info.telbetixObject = col.getOgg();
		info.colDpy = col.getDpy();
		info.colAut = col.getAut();
		info.colFill = col.getFill();
	}

	/**
	 * Chiusura della connessione al db di origine e al db di destinazione
	 */
	public void closeAll() {
		// Both connections are committed before they are closed when auto-commit is off, so pending work is kept. The
		// destination goes first. An SQLException on it skips the source commit and close and
		// leaves iConnDest set, and the error is only logged.
		try {
			LogManager.log(LogManager.LOGGER.DBM, "Close all");
			if (iConnDest != null) {
				if (!iConnDest.getAutoCommit())
					iConnDest.commit();
				iConnDest.close();
			}
			iConnDest = null;
			if (iConnSrc != null) {
				if (!iConnSrc.getAutoCommit())
					iConnSrc.commit();
				iConnSrc.close();
			}
			iConnSrc = null;
		} catch (SQLException e) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore nella chiusura delle connessioni: " + e.getMessage(), e);
		}
	}

	/**
	 * Migrazione di tutte le tabelle della fonte dati di origine
	 * 
	 * @throws Exception
	 */
	public LoocupMessage migrateAllTables() throws Exception {
		// Migrates every table the source metadata list, each into a destination table of the same
		// name, and returns one message: the highest-level success message, unless an error
		// occurs, whose level-90 message always replaces the current one, so among errors the last
		// one is returned.
		LoocupMessage msg = null;
		try {
			DatabaseMetaData dbmd = iConnSrc.getMetaData();
			LogManager.log(LogManager.LOGGER.DBM, LogManager.T_DBG,
					"Inizio migrazione di tutte le tabelle della fonte dati " + iSrcConnURL);
			boolean isExcelJDBCSource = UIDBMigrationUtility.isExcelJDBCSource(iSrcConnURL);
			// For a source where isExcelJDBCSource is true, the types array also lists SYSTEM
			// TABLE and a null entry besides TABLE.
			String[] types = isExcelJDBCSource ? new String[] { "SYSTEM TABLE", "TABLE", null }
					: new String[] { "TABLE" };
			ResultSet resultSet = dbmd.getTables(null, null, "%", types);
			int i = 0;
			while (resultSet.next()) {
				String vTableName = resultSet.getString(3);
				String vDestTableName = vTableName;
				try {
					// gestire eventuali particolarità del driver
					if (isExcelJDBCSource) {
						// For such sources the name is validated and converted by
						// getExcelJDBCTableName; names that come out empty are logged and skipped,
						// while vDestTableName keeps the raw metadata name.
						vTableName = validateTableName(vTableName);
						vTableName = UIDBMigrationUtility.getExcelJDBCTableName(vTableName);
					}
					if (StringUtility.isEmpty(vTableName)) {
						LogManager.log(LogManager.LOGGER.DBM, LogManager.T_INFO,
								"Nome tabella non valido: " + vDestTableName + ". Connessione:" + iSrcConnURL);
						continue;
					}
					// migrateSingleTable uppercases the destination name and, outside update mode,
					// drops and recreates that table.
					LoocupMessage currMsg = migrateSingleTable(vTableName, null, null, vDestTableName);
					if (msg == null || currMsg.getLivello() > msg.getLivello()) {
						msg = currMsg;
					}
					LogManager.log(LogManager.LOGGER.DBM, LogManager.T_DBG,
							"Esportazione tabella: " + vTableName + " completato. Esito: " + currMsg.getTesto());
				} catch (UIDBMigrationException exc) {
					LogManager.error(exc);
					LogManager.log(LogManager.LOGGER.DBM, exc.getLocalizedMessage() + " DETTAGLIO:" + exc.getLongMsg(),
							exc);
					StringBuffer sb = LogManager.printExceptionOnBuffer(exc);
					msg = new LoocupMessage(this, exc.getLocalizedMessage(), sb.toString(), 90);
				} catch (Exception exc) {
					LogManager.error(exc);
					LogManager.log(LogManager.LOGGER.DBM, exc.getLocalizedMessage(), exc);
					StringBuffer sb = LogManager.printExceptionOnBuffer(exc);
					msg = new LoocupMessage(this, exc.getLocalizedMessage(), sb.toString(), 90);
				}
				i++;
			}
		} catch (SQLException e) {
			StringBuffer sb = LogManager.printExceptionOnBuffer(e);
			msg = new LoocupMessage(this, e.getLocalizedMessage(), sb.toString(), 90);
			LogManager.error(e);
		}
		return msg;
	}

	private boolean isBatchMode() {
		return false;
	}

	/**
	 * Dispatches on aInfoType; with neither table nor type it lists tables. DB, TLIST and TABLES
	 * are checked first; after them any non-empty aTable returns that table's column metadata, so
	 * CATALOG, CATLIST and CATLISTMD take effect only with an empty aTable. Any other type goes to
	 * testGetMetaData, which only logs and returns an empty grid.
	 */
	public UIGridXmlObject getMetaData(String aCatalogName, String aTable, String aInfoType, String aXmlType)
			throws Exception {
		if (StringUtility.isEmpty(aTable) && StringUtility.isEmpty(aInfoType)) {
			aInfoType = "TLIST";
		}
		if ("DB".equals(aInfoType)) {
			return getDatabaseMetadata();
		} else if ("TLIST".equals(aInfoType)) {
			return getTableList(aCatalogName);
		} else if ("TABLES".equals(aInfoType)) {
			return getTablesMetaData();
		} else if (StringUtility.isNotEmpty(aTable)) {
			String vQuery = StringUtility.replace(aTable, "\r\n", " ");
			vQuery = StringUtility.replace(vQuery, "\n", " ");
			vQuery = StringUtility.replace(vQuery, "\r", " ");
			return getTableMetaData(vQuery);
		} else if ("CATALOG".equals(aInfoType)) {
			return getCatalogMetaData(aCatalogName);
		} else if ("CATLIST".equals(aInfoType)) {
			return getCatalogList(aCatalogName);
		} else if ("CATLISTMD".equals(aInfoType)) {
			return getCatalogsMetaData();
		} else
			return testGetMetaData(aCatalogName, aTable, aInfoType, aXmlType);
	}

	/**
	 * Metodo di debug: scrive nel log i metadati della fonte dati e restituisce
	 * una tabella vuota
	 */
	private UIGridXmlObject testGetMetaData(String aCatalogName, String aTable, String aInfoType, String aXmlType) {
		// Debug helper: writes catalogs, table types, schemas, database properties and the tables
		// of one fixed catalog to the console log, each read in its own try, and returns the empty
		// five-column grid.
		UIGridColumn[] vColumns = {
				new UIGridColumn("DBMTM01", LangManager.getMsgDef("VAL.0003", "Codice"), "", "30", "", "**COD", "",
						""),
				new UIGridColumn("DBMTM03", LangManager.getMsgDef("MSG.0720", "Resultset01"), "", "50", "", "", "",
						""),
				new UIGridColumn("DBMTM04", LangManager.getMsgDef("MSG.0721", "Resultset02"), "", "50", "", "", "",
						""),
				new UIGridColumn("DBMTM05", LangManager.getMsgDef("MSG.0722", "Resultset04"), "", "50", "", "", "",
						""),
				new UIGridColumn("DBMTM06", LangManager.getMsgDef("MSG.0723", "Resultset05"), "", "50", "", "", "",
						"") };
		UIGridXmlObject vTable = new UIGridXmlObject(vColumns);
		try {
			DatabaseMetaData dbmd = iConnSrc.getMetaData();

			ResultSet vCatalogsRS = dbmd.getCatalogs();
			while (vCatalogsRS.next()) {
				try {
					LogManager.logSYSOUT("vCatalogsRS.toString()=" + vCatalogsRS.toString());
				} catch (Exception e) {
				}
				getMetaDataResultSetInfo(vCatalogsRS, "Catalogs");
			}
			try {
				LogManager.logSYSOUT("vCatalogsRS.getString(1)=" + vCatalogsRS.getString(1));
			} catch (Exception e) {
			}
			try {
				LogManager.logSYSOUT("vCatalogsRS.getString(2)=" + vCatalogsRS.getString(2));
			} catch (Exception e) {
			}
			try {
				LogManager.logSYSOUT("vCatalogsRS.getString(3)=" + vCatalogsRS.getString(3));
			} catch (Exception e) {
			}
			try {
				LogManager.logSYSOUT("vCatalogsRS.getString(4)=" + vCatalogsRS.getString(4));
			} catch (Exception e) {
			}
			try {
				LogManager.logSYSOUT("vCatalogsRS.getString(5)=" + vCatalogsRS.getString(5));
			} catch (Exception e) {
			}
			ResultSet vTableTypeRS = dbmd.getTableTypes();
			getMetaDataResultSetInfo(vTableTypeRS, "tables Types");
			while (vTableTypeRS.next()) {
				try {
					LogManager.logSYSOUT("vTableTypeRS.getString(1)=" + vTableTypeRS.getString(1));
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vTableTypeRS.getString(2)=" + vTableTypeRS.getString(2));
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vTableTypeRS.getString(3)=" + vTableTypeRS.getString(3));
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vTableTypeRS.getString(4)=" + vTableTypeRS.getString(4));
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vTableTypeRS.getString(5)=" + vTableTypeRS.getString(5));
				} catch (Exception e) {
				}
			}
			try {
				ResultSet vSchemasRS = dbmd.getSchemas();
				getMetaDataResultSetInfo(vSchemasRS, "Schemas");
				while (vSchemasRS.next()) {
					try {
						LogManager.logSYSOUT("vSchemasRS.getString(TABLE_SCHEM)=" + vSchemasRS.getString("TABLE_SCHEM"));
					} catch (Exception e) {
					}
					try {
						LogManager.logSYSOUT(
								"vSchemasRS.getString(TABLE_CATALOG)=" + vSchemasRS.getString("TABLE_CATALOG"));
					} catch (Exception e) {
					}
					try {
						LogManager.logSYSOUT("vSchemasRS.getString(1)=" + vSchemasRS.getString(1));
					} catch (Exception e) {
					}
					try {
						LogManager.logSYSOUT("vSchemasRS.getString(2)=" + vSchemasRS.getString(2));
					} catch (Exception e) {
					}
					try {
						LogManager.logSYSOUT("vSchemasRS.getString(3)=" + vSchemasRS.getString(3));
					} catch (Exception e) {
					}
					try {
						LogManager.logSYSOUT("vSchemasRS.getString(4)=" + vSchemasRS.getString(4));
					} catch (Exception e) {
					}
					try {
						LogManager.logSYSOUT("vSchemasRS.getString(5)=" + vSchemasRS.getString(5));
					} catch (Exception e) {
					}
				}
			} catch (Exception exc) {
			}

			try {
				LogManager.logSYSOUT("Major version=" + dbmd.getDatabaseMajorVersion());
			} catch (Exception exc) {
			}
			try {
				LogManager.logSYSOUT("Minor version=" + dbmd.getDatabaseMinorVersion());
			} catch (Exception exc) {
			}
			try {
				LogManager.logSYSOUT("Product Name=" + dbmd.getDatabaseProductName());
			} catch (Exception exc) {
			}
			try {
				LogManager.logSYSOUT("Produce Version=" + dbmd.getDatabaseProductVersion());
			} catch (Exception exc) {
			}
			try {
				LogManager.logSYSOUT("getCatalogSeparator() =" + dbmd.getCatalogSeparator());
			} catch (Exception exc) {
			}
			try {
				LogManager.logSYSOUT("getCatalogTerm() =" + dbmd.getCatalogTerm());
			} catch (Exception exc) {
			}
			try {
				LogManager.logSYSOUT("getStringFunctions() =" + dbmd.getStringFunctions());
			} catch (Exception exc) {
			}
			try {
				LogManager.logSYSOUT("getUserName() =" + dbmd.getUserName());
			} catch (Exception exc) {
			}
			String[] types = { "SYSTEM TABLE", "TABLE", null };
			String vCatalog = "C:\\USERS\\JOHN.DOE\\DESKTOP\\Budget 2008 - Sample";
			ResultSet resultSet = dbmd.getTables(vCatalog, null, "%", types);
			getMetaDataResultSetInfo(resultSet, "tables");
			int i = 0;
			while (resultSet.next()) {
				LogManager.logSYSOUT("Tabella " + i);
				try {
					LogManager.logSYSOUT("resultSet.getString(1)= " + resultSet.getString(1));
				} catch (Exception exc) {
				}
				try {
					LogManager.logSYSOUT("resultSet.getString(2)= " + resultSet.getString(2));
				} catch (Exception exc) {
				}
				try {
					LogManager.logSYSOUT("resultSet.getString(3)= " + resultSet.getString(3));
				} catch (Exception exc) {
				}
				try {
					LogManager.logSYSOUT("resultSet.getString(4)= " + resultSet.getString(4));
				} catch (Exception exc) {
				}
				i++;
			}
		} catch (SQLException e) {
			LogManager.error(e);
		}

		return vTable;
	}

	/**
	 * Returns one row per catalog name from getCatalogs; an error is logged and the rows read so
	 * far are returned.
	 */
	private UIGridXmlObject getCatalogList(String catalogName) {
		UIGridColumn[] vColumns = {
				new UIGridColumn("DBMTM01", LangManager.getMsgDef("VAL.0003", "Codice"), "", "30", "", "**COD", "",
						"") };
		UIGridXmlObject vTable = new UIGridXmlObject(vColumns);
		try {
			DatabaseMetaData dbmd = iConnSrc.getMetaData();

			ResultSet vCatalogsRS = dbmd.getCatalogs();
			while (vCatalogsRS.next()) {
				UIGridRow vRow = new UIGridRow("", "", "", new String[] { vCatalogsRS.getString(1) });
				vTable.addRow(vRow);
				try {
					LogManager.logSYSOUT("vCatalogsRS.toString()=" + vCatalogsRS.toString());
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vCatalogsRS.getString(1)=" + vCatalogsRS.getString(1));
				} catch (Exception e) {
				}
			}
		} catch (Exception exc) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore nella lettura dei metadati", exc);
			LogManager.error(exc);
		}
		return vTable;
	}

	/**
	 * Metadati di tutti i cataloghi
	 * 
	 * @return
	 */
	private UIGridXmlObject getCatalogsMetaData() {
		return getCatalogMetaData(null);
	}

	/**
	 * Metadati del catalogo indicato (di tutti i cataloghi se null)
	 */
	private UIGridXmlObject getCatalogMetaData(String catalogName) {
		UIGridColumn[] vColumns = {
				new UIGridColumn("DBMTM01", LangManager.getMsgDef("VAL.0003", "Codice"), "", "30", "", "**COD", "",
						""),
				new UIGridColumn("DBMTM03", LangManager.getMsgDef("MSG.0720", "Resultset01"), "", "50", "", "", "",
						""),
				new UIGridColumn("DBMTM04", LangManager.getMsgDef("MSG.0721", "Resultset02"), "", "50", "", "", "",
						""),
				new UIGridColumn("DBMTM05", LangManager.getMsgDef("MSG.0722", "Resultset04"), "", "50", "", "", "",
						""),
				new UIGridColumn("DBMTM06", LangManager.getMsgDef("MSG.0723", "Resultset05"), "", "50", "", "", "",
						"") };
		UIGridXmlObject vTable = new UIGridXmlObject(vColumns);
		try {
			DatabaseMetaData dbmd = iConnSrc.getMetaData();

			ResultSet vCatalogsRS = dbmd.getCatalogs();
			while (vCatalogsRS.next()) {
				try {
					LogManager.logSYSOUT("vCatalogsRS.toString()=" + vCatalogsRS.toString());
				} catch (Exception e) {
				}
				String vCatalogName = vCatalogsRS.getString(1);
				// A null catalogName selects every catalog; otherwise the name must equal the
				// first getCatalogs column exactly.
				if (catalogName == null || vCatalogName.equals(catalogName)) {
					UIGridXmlObject vTmpTable = getMetaDataResultSetInfo(vCatalogsRS, "Catalogs");
					UIGridRow[] vRows = vTmpTable.getRows();
					for (int i = 0; vRows != null && i < vRows.length; i++) {
						vTable.addRow(vRows[i]);
					}
				}
				try {
					LogManager.logSYSOUT("vCatalogsRS.getString(1)=" + vCatalogsRS.getString(1));
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vCatalogsRS.getString(2)=" + vCatalogsRS.getString(2));
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vCatalogsRS.getString(3)=" + vCatalogsRS.getString(3));
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vCatalogsRS.getString(4)=" + vCatalogsRS.getString(4));
				} catch (Exception e) {
				}
				try {
					LogManager.logSYSOUT("vCatalogsRS.getString(5)=" + vCatalogsRS.getString(5));
				} catch (Exception e) {
				}
			}
		} catch (Exception exc) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore nella lettura dei metadati", exc);
			LogManager.error(exc);
		}
		return vTable;
	}

	/**
	 * Returns a two-column Info/Value grid with one row per DatabaseMetaData property of the
	 * source; the first property that throws ends the list, and the rows added up to then are
	 * returned.
	 */
	private UIGridXmlObject getDatabaseMetadata() {
		UIGridXmlObject vTable = null;
		UIGridColumn[] vColumns = new UIGridColumn[] { 
			new UIGridColumn("DBMTM01", LangManager.getMsgDef("MSG.0587","Info"), "", "30", "", "", "", ""),
			new UIGridColumn("DBMTM03", LangManager.getMsgDef("MSG.0724","Value"), "", "255", "", "", "", ""), };
		vTable = new UIGridXmlObject(vColumns);

		try {		
			DatabaseMetaData dbmd = iConnSrc.getMetaData();		
			UIGridRow vRow;
			vRow = new UIGridRow("", "", "", new String[] { "CatalogSeparator", dbmd.getCatalogSeparator()});
			vTable.addRow(vRow);
			vTable.addRow(new UIGridRow("", "", "", new String[] { "CatalogTerm", dbmd.getCatalogTerm() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DatabaseMajorVersion",	String.valueOf(dbmd.getDatabaseMajorVersion()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DatabaseMinorVersion",String.valueOf(dbmd.getDatabaseMinorVersion()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DatabaseProductName",	dbmd.getDatabaseProductName() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DatabaseProductVersion",	dbmd.getDatabaseProductVersion() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DefaultTransactionIsolation",	String.valueOf(dbmd.getDefaultTransactionIsolation()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DriverMajorVersion",String.valueOf(dbmd.getDriverMajorVersion()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DriverMinorVersion",	String.valueOf(dbmd.getDriverMinorVersion()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DriverName", dbmd.getDriverName() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "DriverVersion", dbmd.getDriverVersion() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "ExtraNameCharacters",	dbmd.getExtraNameCharacters() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "IdentifierQuoteString",	dbmd.getIdentifierQuoteString() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "JDBCMajorVersion",	String.valueOf(dbmd.getJDBCMajorVersion()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "JDBCMinorVersion",	String.valueOf(dbmd.getJDBCMinorVersion()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxBinaryLiteralLength",	String.valueOf(dbmd.getMaxBinaryLiteralLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxCatalogNameLength",String.valueOf(dbmd.getMaxCatalogNameLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxCharLiteralLength",String.valueOf(dbmd.getMaxCharLiteralLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxColumnNameLength",String.valueOf(dbmd.getMaxColumnNameLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxColumnsInGroupBy",String.valueOf(dbmd.getMaxColumnsInGroupBy()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxColumnsInIndex",	String.valueOf(dbmd.getMaxColumnsInIndex()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxColumnsInSelect",String.valueOf(dbmd.getMaxColumnsInSelect()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxColumnsInTable",	String.valueOf(dbmd.getMaxColumnsInTable()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxConnections",String.valueOf(dbmd.getMaxConnections()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxCursorNameLength",	String.valueOf(dbmd.getMaxCursorNameLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxIndexLength",String.valueOf(dbmd.getMaxIndexLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxProcedureNameLength",String.valueOf(dbmd.getMaxProcedureNameLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxRowSize",String.valueOf(dbmd.getMaxRowSize()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxSchemaNameLength",String.valueOf(dbmd.getMaxSchemaNameLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxStatementLength",	String.valueOf(dbmd.getMaxStatementLength()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "MaxStatements",String.valueOf(dbmd.getMaxStatements()) }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "NumericFunctions",	dbmd.getNumericFunctions() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "ProcedureTerm",  dbmd.getProcedureTerm() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "SQLKeywords",dbmd.getSQLKeywords() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "StringFunctions",dbmd.getStringFunctions() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "SystemFunctions",	dbmd.getSystemFunctions() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "TimeDateFunctions",	dbmd.getTimeDateFunctions() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "URL", dbmd.getURL() }));
			vTable.addRow(new UIGridRow("", "", "", new String[] { "URL", dbmd.getURL() }));

		} catch (Exception exc) {
			LogManager.error(exc);
			LogManager.log(LogManager.LOGGER.DBM, "Errore nella lettura dei metadati", exc);
		}

		return vTable;
	}

	/**
	 * Returns one row per table or system table, in ten columns following the JDBC getTables
	 * layout; each column is read in its own try, so a column the driver does not provide stays
	 * empty. An error outside those reads is logged and rethrown.
	 */
	private UIGridXmlObject getTablesMetaData() throws Exception {
		UIGridXmlObject vResult = null; 
		try{
			UIGridColumn[] vCols=null;
			vCols = new UIGridColumn[] { 
					new UIGridColumn("COL01", LangManager.getMsgDef("MSG.0588","Catalogo"), "", "255", "", "", "", ""),
					new UIGridColumn("COL02", LangManager.getMsgDef("MSG.0725","Schema tabella"), "", "255", "", "", "", ""),
					new UIGridColumn("COL03", LangManager.getMsgDef("MSG.0726","Nome tabella"), "", "255", "", "", "", ""),
					new UIGridColumn("COL04", LangManager.getMsgDef("MSG.0727","Tipo tabella"), "", "255", "", "", "", ""),
					new UIGridColumn("COL05", LangManager.getMsgDef("MSG.0728","Descrizione tabella"), "", "255", "", "", "", ""),
					new UIGridColumn("COL06", LangManager.getMsgDef("MSG.0729","Tipo catalogo"), "", "255", "", "", "", ""),
					new UIGridColumn("COL07", LangManager.getMsgDef("MSG.0730","Tipo schema"), "", "255", "", "", "", ""),
					new UIGridColumn("COL08", LangManager.getMsgDef("MSG.0731","Tipo nome"), "", "255", "", "", "", ""),
					new UIGridColumn("COL09", LangManager.getMsgDef("MSG.0732","Nome colonna autoreferenziante"), "", "255", "", "", "", ""),
					new UIGridColumn("COL10", LangManager.getMsgDef("MSG.0733","Origine nome colonna autoref."), "", "255", "", "", "", ""), 
			};
			vResult = new UIGridXmlObject(vCols);		

			DatabaseMetaData dbmd = iConnSrc.getMetaData();

			String[] types = { "SYSTEM TABLE", "TABLE", null };
			ResultSet resultSet = dbmd.getTables(null, null, "%", types);

			while (resultSet.next()) {

				String vTABLE_CAT = "";
				try {
					vTABLE_CAT = resultSet.getString("TABLE_CAT");
				} catch (Exception exc) {
					;
				}
				String vTABLE_SCHEM = "";
				try {
					vTABLE_SCHEM = resultSet.getString("TABLE_SCHEM");
				} catch (Exception exc) {
					;
				}
				String vTABLE_NAME = "";
				try {
					vTABLE_NAME = resultSet.getString("TABLE_NAME");
				} catch (Exception exc) {
					;
				}
				String vTABLE_TYPE = "";
				try {
					vTABLE_TYPE = resultSet.getString("TABLE_TYPE");
				} catch (Exception exc) {
					;
				}
				String vREMARKS = "";
				try {
					vREMARKS = resultSet.getString("REMARKS");
				} catch (Exception exc) {
					;
				}
				String vTYPE_CAT = "";
				try {
					vTYPE_CAT = resultSet.getString("TYPE_CAT");
				} catch (Exception exc) {
					;
				}
				String vTYPE_SCHEM = "";
				try {
					vTYPE_SCHEM = resultSet.getString("TYPE_SCHEM");
				} catch (Exception exc) {
					;
				}
				String vTYPE_NAME = "";
				try {
					vTYPE_NAME = resultSet.getString("TYPE_NAME");
				} catch (Exception exc) {
					;
				}
				String vSELF_REFERENCING_COL_NAME = "";
				try {
					vSELF_REFERENCING_COL_NAME = resultSet.getString("SELF_REFERENCING_COL_NAME");
				} catch (Exception exc) {
					;
				}
				String vREF_GENERATION = "";
				try {
					vREF_GENERATION = resultSet.getString("REF_GENERATION");
				} catch (Exception exc) {
					;
				}
				vResult.addRow(new UIGridRow("", "", "", new String[] {vTABLE_CAT,vTABLE_SCHEM,vTABLE_NAME,vTABLE_TYPE,vREMARKS,vTYPE_CAT,vTYPE_SCHEM,vTYPE_NAME,vSELF_REFERENCING_COL_NAME,vREF_GENERATION}));

			}
			
		} catch (Exception exc) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore nella lettura dei metadati", exc);
			throw exc;
		}
		return vResult;
	}
	
	
	/**
	 * Describes the getTables result set for aTableName itself, one EXB grid row per result-set
	 * column with catalog, class, display size, label, name and type, rather than the columns of
	 * the table.
	 */
	private UIGridXmlObject getTableMetaData_VERIFICARE(String aTableName) throws Exception{
		UIGridXmlObject vResult = null;
		try {
			DatabaseMetaData dbmd = iConnSrc.getMetaData();

			String[] types = { "SYSTEM TABLE", "TABLE", null };

			ResultSet resultSet = dbmd.getTables(null, null, aTableName, types);
			vResult = getMetaDataResultSetInfo(resultSet, "table " + aTableName ,"EXB"); 
		} catch (Exception exc) {
			throw (exc);
		}
		return vResult;
	}
	
	/**
	 * Returns one row per column of the table or query: name (Non_defined_Col_n when empty), type
	 * name, JDBC type code, display size, precision, scale and "1" when nullable. Metadata come
	 * from a one-row query prepared like the preview's, createAlias included; errors become
	 * UIDBMigrationException with MSG.0357 and are logged again before being rethrown.
	 */
	private UIGridXmlObject getTableMetaData(String aTableName) throws Exception {
		UIGridColumn[] vCols=new UIGridColumn[] {
				new  UIGridColumn("COL01", LangManager.getMsgDef("MSG.0589","Nome colonna"), "", "255", "", "", "", ""), 
				new  UIGridColumn("COL02", LangManager.getMsgDef("MSG.0734","Tipo descr"), "", "30", "", "", "", ""),
				new  UIGridColumn("COL03", LangManager.getMsgDef("VAL.0001","Tipo"), "", "20", "", "", "", ""),
				new  UIGridColumn("COL04", LangManager.getMsgDef("MSG.0735","Disp|Size"), "", "20", "", "", "", ""),
				new  UIGridColumn("COL05", LangManager.getMsgDef("MSG.0736","Num|cifre"), "", "20", "", "", "", ""),
				new  UIGridColumn("COL06", LangManager.getMsgDef("MSG.0737","Num|Dec."), "", "20", "", "", "", ""),
				new  UIGridColumn("COL07", LangManager.getMsgDef("MSG.0738","Ammette|Null"), "", "5", "", "V2SI/NO", "", "")
				};
		UIGridXmlObject vResult = new UIGridXmlObject(vCols);

		try {		
			
			ArrayList<String> vArrIndexColumn = null;
			if (!UIDBMigrationUtility.isQuery(aTableName)  ) {
				if (!UIDBMigrationUtility.isStoredProcedure(aTableName)) {
					try {
						vArrIndexColumn = new ArrayList<String>();
						DatabaseMetaData vDbmd = iConnSrc.getMetaData();
						ResultSet vRsIndex = vDbmd.getIndexInfo(null, null, aTableName, true, false);
						while (vRsIndex.next()) {
							String vMetadataName = vRsIndex.getString("COLUMN_NAME");
							if( vMetadataName == null) {
								vMetadataName = "";
							}					
							vArrIndexColumn.add(vMetadataName);
						}
						vRsIndex.close();
					} catch (Exception exc) {
						vArrIndexColumn = null;
					}
				}
			}
			// Read the column metadata from a one-row query on the table or query
			String vQuery = null;
			try {
				Statement vStmt = iConnSrc.createStatement();
				
				try {
					vStmt.setMaxRows(1);
					vStmt.setFetchSize(1);
				} catch (Exception exc) {
					LogManager.log(LogManager.LOGGER.DBM, "setMaxRows a 1:"+ exc.getMessage());
					if(MainApplication.DEBUG)LogManager.error(exc);
				}
				
				vQuery = StringUtility.replace(aTableName, "\r\n", " ");
				vQuery = StringUtility.replace(vQuery, "\n", " ");
				vQuery = StringUtility.replace(vQuery, "\r", " ");
				if (!UIDBMigrationUtility.isStoredProcedure(vQuery)) {
					if (UIDBMigrationUtility.isQuery(vQuery)) {
		
					} else {
						vQuery = "SELECT * FROM " + vQuery;
					}
		
					vQuery = createAlias(vQuery);
				}
				ResultSet rs = vStmt.executeQuery(vQuery);
				
				ResultSetMetaData vRsmd = rs.getMetaData();
			

				int vColNumber = vRsmd.getColumnCount();
				for(int i=1;i<=vColNumber;i++) {
					LinkedList<String> vValues = new LinkedList<String>();
					if (StringUtility.isEmptyString(vRsmd.getColumnName(i))) {
						vValues.add("Non_defined_Col_" + i);
					} else {
						vValues.add(vRsmd.getColumnName(i));
					}
					vValues.add(vRsmd.getColumnTypeName(i));
					vValues.add("" + vRsmd.getColumnType(i));       
					vValues.add("" + vRsmd.getColumnDisplaySize(i));            
					vValues.add("" + vRsmd.getPrecision(i));
					vValues.add("" + vRsmd.getScale(i));
					// Only columnNullable gives "1"; columnNoNulls and columnNullableUnknown both
					// leave the flag empty.
					vValues.add(vRsmd.isNullable(i) == ResultSetMetaData.columnNullable ? "1" : "");
					
					// The row takes exactly as many values as there are grid columns, seven here.
					String[] vArrValues = new String[vCols.length];
					for (int j=0;j<vArrValues.length;j++) {
						vArrValues[j] = vValues.get(j);
					}
					
					UIGridRow vRow = new UIGridRow("", "", "", vArrValues);
					vResult.addRow(vRow);					
				}
				rs = null;				
			} catch (java.lang.OutOfMemoryError ex) {
				LogManager.log(LogManager.LOGGER.DBM, "Errore nell'analisi della tabella o Query \"" +vQuery+ "\" " + " ECCEZIONE: "+ex.getLocalizedMessage(), ex.getCause());
				String vMsg = LangManager.getMessage("MSG.0357",vQuery);
				
				throw new UIDBMigrationException(
						new Exception(	ex.getLocalizedMessage(), ex.getCause() ), vMsg);
			} catch (SQLException ex) {
				LogManager.log(LogManager.LOGGER.DBM, "Errore nell'analisi della tabella \"" +vQuery+ "\" " + "ECCEZIONE: "+ex.getLocalizedMessage(), ex);
				String vMsg = LangManager.getMessage("MSG.0357",vQuery+ ". "+ ex.getLocalizedMessage());
				
				throw new UIDBMigrationException(ex,vMsg);
			} catch (java.lang.Exception ex) {
				LogManager.log(LogManager.LOGGER.DBM, "Errore nell'analisi della tabella \"" +vQuery+ "\" " + "ECCEZIONE: "+ex.getLocalizedMessage(), ex);
				String vMsg = LangManager.getMessage("MSG.0357",vQuery+ ". "+ ex.getLocalizedMessage());
				
				throw new UIDBMigrationException(ex,vMsg);
			}	
			
		} catch (Exception exc) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore nella lettura dei metadati", exc);
			throw exc;
		}
		return vResult;
	}	
	
	/**
	 * Lists name, type and size of each column through DatabaseMetaData.getColumns; the table name
	 * is passed as a pattern, so '_' and '%' in it act as wildcards.
	 */
	private UIGridXmlObject getTableMetaDataSimple(String aTableName) throws Exception {
		UIGridXmlObject vResult = null;
		UIGridColumn[] vCols=new UIGridColumn[] {
				new  UIGridColumn("COL01", LangManager.getMsgDef("MSG.0589","Nome colonna"), "", "255", "", "", "", ""), 
				new  UIGridColumn("COL02", LangManager.getMsgDef("VAL.0001","Tipo"), "", "30", "", "", "", ""),
				new  UIGridColumn("COL03", LangManager.getMsgDef("MSG.0739","Dimensione"), "", "20", "", "NR", "", "")
		};
		try {		
			DatabaseMetaData dbmd = iConnSrc.getMetaData();

			ResultSet resultSet = dbmd.getColumns(null, null, aTableName, "%");
			vResult = new UIGridXmlObject(vCols); 

			//  Now we can browse the columns
			while (resultSet.next()) {

				String cn = resultSet.getString("COLUMN_NAME");
				LogManager.log(LogManager.LOGGER.DBM, "COLUMN_NAME = " + cn);

				String dt = resultSet.getString("TYPE_NAME");
				LogManager.log(LogManager.LOGGER.DBM, "\t\tTYPE_NAME = " + dt);

				int cs = resultSet.getInt("COLUMN_SIZE");
				LogManager.log(LogManager.LOGGER.DBM, "\t\tCOLUMN_SIZE = " + cs);

				LogManager.logSYSOUT("");

				UIGridRow vRow = new UIGridRow("", "", "", new String[] {cn,dt,String.valueOf(cs) });
				vResult.addRow(vRow);
			}
		} catch (Exception exc) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore nella lettura dei metadati", exc);
			throw exc;
		}
		return vResult;
	}
	
	/**
	 * Lists tables and system tables of aCatalogName (null matches any) as rows of five values,
	 * where slot i holds the read of JDBC column i; a failing or null read yields "". Slots 1, 3
	 * and 4 therefore hold catalog, name and type. Rows whose name validateTableName turns into
	 * null are dropped.
	 */
	private UIGridXmlObject getTableList(String aCatalogName) throws Exception {
        UIGridXmlObject vResult = null;
		try {			
			DatabaseMetaData dbmd = iConnSrc.getMetaData();

			String[] types = { "SYSTEM TABLE", "TABLE", null };



			UIGridColumn[] vCols = { 
					new UIGridColumn(EXB_TABLE_LIST_COL01, "A", "", "255", "H", "", "", ""),
					new UIGridColumn(EXB_TABLE_LIST_CATALOG, "Catalogo", "", "255", "", "", "", ""),
					new UIGridColumn(EXB_TABLE_LIST_COL03, "C", "", "255", "H", "", "", ""),
					new UIGridColumn(EXB_TABLE_LIST_NAME, "Nome", "", "255", "", "", "", ""),
					new UIGridColumn(EXB_TABLE_LIST_TYPE, "Tipo", "", "255", "", "", "", "") };
			
			ResultSet resultSet = dbmd.getTables(aCatalogName, null, "%", types);
			ArrayList<UIGridRow> vRowList = new ArrayList<UIGridRow>();
			while (resultSet.next()) {
				String[] vValues = new String[5];
				for (int i = 0; i < 5; i++) {
					try {
						vValues[i] = resultSet.getString(i);
						if (vValues[i] == null ) {
						    vValues[i] = "";
						}
					} catch (Exception exc) {
						vValues[i] = "";
					}
				}
				vValues[3] = validateTableName(vValues[3]);
			
				if (vValues[3] != null){
				    LogManager.logSYSOUT("recuperata tabella:"+vValues[3]);
					vRowList.add(new UIGridRow("", "", "", vValues));
				}

				
			}
			UIGridRow[] vRows = new UIGridRow[vRowList.size()];
			for(int i=0;i < vRowList.size();i++) {
				vRows[i] = vRowList.get(i);
			}
			
			vResult = new UIGridXmlObject(vCols, vRows);
			

		} catch (Exception exc) {
			LogManager.log(LogManager.LOGGER.DBM, "Errore nella lettura dei metadati", exc);
			throw exc;
		}

		return vResult;
	}

	/**
	 * For a source where isExcelJDBCSource is true, only names ending in $ or $' are accepted and
	 * others give null; for any other source the name is returned unchanged.
	 */
	private String validateTableName(String aTableName) throws Exception {
	    boolean vIsValid = true;
	    String vTableName = null;
	    if (UIDBMigrationUtility.isExcelJDBCSource (this.iSrcConnURL )){
	        // Excel sheets are exposed as tables whose name ends with '$'
	        vIsValid = (StringUtility.endsWith(aTableName,"$") || StringUtility.endsWith(aTableName,"$'"));
	        if (vIsValid) {
	            vTableName = aTableName;
	            int vPosNext = vTableName.indexOf('#');
	            if (vPosNext < 0){
	                vPosNext = vTableName.indexOf("''");
	                if (vPosNext < 0){
	                    
	                }
	            }
	        }
	    } else {
	        vTableName = aTableName;
	    }
	    return vTableName;
	}
	/**
	 * Returns the source catalog names in getCatalogs order, or null when the metadata cannot be
	 * read; a name that fails to read is logged and left out.
	 */
	private String[] getCatalogArray() {
		String[] vCatalogs = null;
		ArrayList<String> vArrayList = new ArrayList<String>();
		try {
			DatabaseMetaData dbmd = iConnSrc.getMetaData();
			ResultSet vCatalogRS = dbmd.getCatalogs();
			while (vCatalogRS.next()) {
				String vCatalog ;
				try {
					vCatalog = vCatalogRS.getString(1);
					vArrayList.add(vCatalog);
				} catch (Exception exc) {
					LogManager.log(LogManager.LOGGER.DBM, "getCatalogArray", exc);		
				}

				if (DEBUG == true) {
					try {
						LogManager.log(LogManager.LOGGER.DBM, "vCatalogsRS.getString(1)="+ vCatalogRS.getString(1));
					} catch (Exception exc) {
					}
				}
			}
			Object[] tempArrayValues = vArrayList.toArray();
			vCatalogs = new String[tempArrayValues.length];
			for (int i=0;i<tempArrayValues.length;i++) {
				vCatalogs[i] = tempArrayValues[i].toString();
			}
		}catch (Exception exc) {
		}
		return vCatalogs;
	}

  /**
   * With no grid type it only logs the columns of rs and returns null.
   */
  private UIGridXmlObject getMetaDataResultSetInfo(ResultSet rs, String aName) {
    return getMetaDataResultSetInfo(rs, aName, null);
  }

  /**
   * With aXmlType null it only logs each result-set column and returns null; with EXB it also
   * returns a seven-column grid, one row per column, leaving out columns whose description fails.
   * Any other type returns null.
   */
  private UIGridXmlObject getMetaDataResultSetInfo(ResultSet rs, String aName, String aXmlType) {
    UIGridXmlObject vResult = null;

    if (aXmlType == null) {

      try {
        LogManager.log(LogManager.LOGGER.DBM, " --------- META DATA RESULT SET INFO " + aName + "      ----------");

        ResultSetMetaData rsm = rs.getMetaData();

        try {
          LogManager.log(LogManager.LOGGER.DBM, "Cursor Name=" + rs.getCursorName());
        } catch (Exception e) {
        }

        int vColCount = rsm.getColumnCount();

        // Le colonne JDBC partono da 1
        for (int column = 1; column <= vColCount; column++) {
          LogManager.log(LogManager.LOGGER.DBM, "Colonna=" + column);

          try {
            LogManager.log(LogManager.LOGGER.DBM, "getCatalogName      =" + rsm.getCatalogName(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnClassName  =" + rsm.getColumnClassName(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnDisplaySize=" + rsm.getColumnDisplaySize(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnLabel      =" + rsm.getColumnLabel(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnName       =" + rsm.getColumnName(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnType       =" + rsm.getColumnType(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnTypeName   =" + rsm.getColumnTypeName(column));
          } catch (Exception e) {
          }

        }

        LogManager.log(LogManager.LOGGER.DBM, " --------- ----------  END  ------------    ----------");
      } catch (Exception exc) {
        LogManager.error(exc);
      }
    } else if ("EXB".equals(aXmlType)) {
      try {
        ResultSetMetaData rsm = rs.getMetaData();
        int vColCount = rsm.getColumnCount();
        UIGridColumn[] vCol = new UIGridColumn[] {

            new UIGridColumn("MDRS01", LangManager.getMsgDef("MSG.0588", "Catalogo"), "", "255", "", "", "", ""),
            new UIGridColumn("MDRS02", LangManager.getMsgDef("MSG.0740", "Classe colonna"), "", "255", "", "", "", ""),
            new UIGridColumn("MDRS03", LangManager.getMsgDef("MSG.0741", "Dim.visualizz."), "", "10", "", "NR", "", ""),
            new UIGridColumn("MDRS04", LangManager.getMsgDef("MSG.0742", "Etichetta colonna"), "", "255", "", "", "", ""),
            new UIGridColumn("MDRS05", LangManager.getMsgDef("MSG.0589", "Nome colonna"), "", "255", "", "", "", ""),
            new UIGridColumn("MDRS06", LangManager.getMsgDef("MSG.0743", "Tipo colonna"), "", "10", "", "NR", "", ""),
            new UIGridColumn("MDRS07", LangManager.getMsgDef("MSG.0744", "Tipo nome colonna"), "", "255", "", "", "", "")

        };

        UIGridRow[] vRows = new UIGridRow[vColCount];

        // Le colonne JDBC partono da 1
        for (int column = 1; column <= vColCount; column++) {
          try {
            vRows[column - 1] = new UIGridRow("", "", "", new String[] { rsm.getCatalogName(column), rsm.getColumnClassName(column),
                String.valueOf(rsm.getColumnDisplaySize(column)), rsm.getColumnLabel(column), rsm.getColumnName(column),
                String.valueOf(rsm.getColumnType(column)), rsm.getColumnTypeName(column) });
          } catch (Exception exc) {
            vRows[column - 1] = null;
            if (DEBUG) {
              LogManager.error(exc);
            }
          }

          LogManager.log(LogManager.LOGGER.DBM, "Colonna=" + column);

          try {
            LogManager.log(LogManager.LOGGER.DBM, "getCatalogName      =" + rsm.getCatalogName(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnClassName  =" + rsm.getColumnClassName(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnDisplaySize=" + rsm.getColumnDisplaySize(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnLabel      =" + rsm.getColumnLabel(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnName       =" + rsm.getColumnName(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnType       =" + rsm.getColumnType(column));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "getColumnTypeName   =" + rsm.getColumnTypeName(column));
          } catch (Exception e) {
          }

        }

        ArrayList<UIGridRow> vList = new ArrayList<UIGridRow>();

        for (int i = 0; i < vRows.length; i++) {
          if (vRows[i] != null) {
            vList.add(vRows[i]);
          }
        }

        // Failed rows are null entries; the array is rebuilt without them only when at least one
        // is missing.
        if (vList.size() < vRows.length) {
          vRows = new UIGridRow[vList.size()];

          for (int i = 0; i < vList.size(); i++) {
            UIGridRow vRow = vList.get(i);
            vRows[i] = vRow;
          }
        }

        UIGridXmlObject vTable = new UIGridXmlObject(vCol, vRows);
        vResult = vTable;

        LogManager.log(LogManager.LOGGER.DBM, " --------- ----------  END  ------------    ----------");
      } catch (Exception exc) {
        LogManager.error(exc);
      }
    }
    return vResult;
  }

  /**
   * Debug helper like testGetMetaData, writing to the DBM log instead of the console and reading
   * the first four columns of each table row; returns the empty five-column grid.
   */
  public UIGridXmlObject getMetaDataTest(String aTable, String aInfoType, String aXmlType) throws Exception {

    UIGridColumn[] vColumns = new UIGridColumn[] {

        new UIGridColumn("DBMTM01", LangManager.getMsgDef("VAL.0003", "Codice"), "", "30", "", "**COD", "", ""),
        new UIGridColumn("DBMTM03", LangManager.getMsgDef("MSG.0720", "Resultset01"), "", "50", "", "", "", ""),
        new UIGridColumn("DBMTM04", LangManager.getMsgDef("MSG.0721", "Resultset02"), "", "50", "", "", "", ""),
        new UIGridColumn("DBMTM05", LangManager.getMsgDef("MSG.0722", "Resultset04"), "", "50", "", "", "", ""),
        new UIGridColumn("DBMTM06", LangManager.getMsgDef("MSG.0723", "Resultset05"), "", "50", "", "", "", ""),

    };
    UIGridXmlObject vTable = new UIGridXmlObject(vColumns);
    try {
      DatabaseMetaData dbmd = iConnSrc.getMetaData();

      ResultSet vCatalogsRS = dbmd.getCatalogs();
      while (vCatalogsRS.next()) {

        try {
          LogManager.log(LogManager.LOGGER.DBM, "vCatalogsRS.toString()=" + vCatalogsRS.toString());
        } catch (Exception e) {
        }

        getMetaDataResultSetInfo(vCatalogsRS, "Catalogs");

        try {
          LogManager.log(LogManager.LOGGER.DBM, "vCatalogsRS.getString(1)=" + vCatalogsRS.getString(1));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "vCatalogsRS.getString(2)=" + vCatalogsRS.getString(2));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "vCatalogsRS.getString(3)=" + vCatalogsRS.getString(3));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "vCatalogsRS.getString(4)=" + vCatalogsRS.getString(4));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "vCatalogsRS.getString(5)=" + vCatalogsRS.getString(5));
        } catch (Exception e) {
        }
      }

      ResultSet vTableTypeRS = dbmd.getTableTypes();
      getMetaDataResultSetInfo(vTableTypeRS, "tables Types");
      while (vTableTypeRS.next()) {

        try {
          LogManager.log(LogManager.LOGGER.DBM, "vTableTypeRS.getString(1)=" + vTableTypeRS.getString(1));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "vTableTypeRS.getString(2)=" + vTableTypeRS.getString(2));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "vTableTypeRS.getString(3)=" + vTableTypeRS.getString(3));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "vTableTypeRS.getString(4)=" + vTableTypeRS.getString(4));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "vTableTypeRS.getString(5)=" + vTableTypeRS.getString(5));
        } catch (Exception e) {
        }

      }

      try {
        ResultSet vSchemasRS = dbmd.getSchemas();
        getMetaDataResultSetInfo(vSchemasRS, "Schemas");

        while (vSchemasRS.next()) {
          try {
            LogManager.log(LogManager.LOGGER.DBM, "vSchemasRS.getString(TABLE_SCHEM)=" + vSchemasRS.getString("TABLE_SCHEM"));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "vSchemasRS.getString(TABLE_CATALOG)=" + vSchemasRS.getString("TABLE_CATALOG"));
          } catch (Exception e) {
          }

          try {
            LogManager.log(LogManager.LOGGER.DBM, "vSchemasRS.getString(1)=" + vSchemasRS.getString(1));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "vSchemasRS.getString(2)=" + vSchemasRS.getString(2));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "vSchemasRS.getString(3)=" + vSchemasRS.getString(3));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "vSchemasRS.getString(4)=" + vSchemasRS.getString(4));
          } catch (Exception e) {
          }
          try {
            LogManager.log(LogManager.LOGGER.DBM, "vSchemasRS.getString(5)=" + vSchemasRS.getString(5));
          } catch (Exception e) {
          }

        }
      } catch (Exception e) {
      }

      try {
        LogManager.log(LogManager.LOGGER.DBM, "Major version=" + dbmd.getDatabaseMajorVersion());
      } catch (Exception e) {
      }
      try {
        LogManager.log(LogManager.LOGGER.DBM, "Minor version=" + dbmd.getDatabaseMinorVersion());
      } catch (Exception e) {
      }
      try {
        LogManager.log(LogManager.LOGGER.DBM, "Product Name=" + dbmd.getDatabaseProductName());
      } catch (Exception e) {
      }
      try {
        LogManager.log(LogManager.LOGGER.DBM, "Produce Version=" + dbmd.getDatabaseProductVersion());
      } catch (Exception e) {
      }

      try {
        LogManager.log(LogManager.LOGGER.DBM, "getCatalogSeparator() =" + dbmd.getCatalogSeparator());
      } catch (Exception e) {
      }
      try {
        LogManager.log(LogManager.LOGGER.DBM, "getCatalogTerm() =" + dbmd.getCatalogTerm());
      } catch (Exception e) {
      }

      try {
        LogManager.log(LogManager.LOGGER.DBM, "getStringFunctions() =" + dbmd.getStringFunctions());
      } catch (Exception e) {
      }
      try {
        LogManager.log(LogManager.LOGGER.DBM, "getUserName() =" + dbmd.getUserName());
      } catch (Exception e) {
      }

      String[] types = { "SYSTEM TABLE", "TABLE", null };
      String vCatalog = "C:\\USERS\\USER.EXAMPLE\\DESKTOP\\Budget 2008 - Sample";

      ResultSet resultSet = dbmd.getTables(vCatalog, null, "%", types);
      getMetaDataResultSetInfo(resultSet, "tables");

      // i is reset to 0 for each table; in each log call ++i is evaluated before getString(i),
      // because Java evaluates operands left to right, so the four reads use columns 1 to 4.
      for (int conta = 0, i = 0; resultSet.next(); conta++, i = 0) {
        LogManager.log(LogManager.LOGGER.DBM, "Tabella " + conta);
        try {
          LogManager.log(LogManager.LOGGER.DBM, "resultSet.getString(" + (++i) + ")= " + resultSet.getString(i));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "resultSet.getString(" + (++i) + ")= " + resultSet.getString(i));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "resultSet.getString(" + (++i) + ")= " + resultSet.getString(i));
        } catch (Exception e) {
        }
        try {
          LogManager.log(LogManager.LOGGER.DBM, "resultSet.getString(" + (++i) + ")= " + resultSet.getString(i));
        } catch (Exception e) {
        }

      }

    } catch (SQLException e) {
      LogManager.error(e);
    }

    return vTable;
  }

  /**
   * Entry point that only hands exit code 0 to SessionManager.
   */
  public static void main(String[] args) {

    SessionManager.getInstance().manageSystemExit(0);

  }

  /**
   * Advances aRs by one record and turns it into a row of strings. A failing next() yields no row,
   * hasNext true and the exception; the end of data yields no row and hasNext false. Column
   * failures give "" and are recorded per field. Object numbers typed DOUBLE or TIMESTAMP are read
   * with getDouble and formatted by a default DecimalFormat, so 1234.5678 shows as 1,234.568 in an
   * English locale and SQL NULL as 0; non-empty object dates go through convertSqlType2Numeric.
   */
  private ResultSetToUIGridRowInfo resultSetToUIGridRow(ResultSet aRs, int aColumnCount, LinkedList<FieldInfo> aFieldsInfoList) {
    ResultSetToUIGridRowInfo vResult = new ResultSetToUIGridRowInfo();

    int vColCount = aColumnCount;
    boolean vHasNext = true;
    String vRecord = null;

    try {
      vHasNext = aRs.next();
      vResult.setHasNext(vHasNext);
    } catch (SQLException ex) {
      vResult.setHasNext(vHasNext);
      LogManager.log(LogManager.LOGGER.DBM, "Record non valido " + (ex.getSQLState() != null ? "SQLSTATE: " + ex.getSQLState()
          : ". ErrorCode: " + ex.getErrorCode() + " MSG:" + ex.getMessage()), ex);
      vResult.setRow(null);
      vResult.setExceptionOnRecord(ex);
      return vResult;
    }

    if (aRs != null && vHasNext) {
      String vValue = null;
      ArrayList<String> tempValues = new ArrayList<String>();

      // Cicla sulle Colonne
      for (int k = 1; k <= vColCount; k++) {
        try {
          if (aFieldsInfoList.get(k - 1).isTelbetixNumber) {
            if ("DOUBLE".equalsIgnoreCase(aFieldsInfoList.get(k - 1).type)) {
              DecimalFormat df = new DecimalFormat();
              vValue = df.format(aRs.getDouble(k));
            } else if ("TIMESTAMP".equalsIgnoreCase(aFieldsInfoList.get(k - 1).type)) {
              DecimalFormat df = new DecimalFormat();
              vValue = df.format(aRs.getDouble(k));
            } else {
              vValue = aRs.getString(k);
            }
          } else {
            vValue = aRs.getString(k);
          }
        } catch (SQLException ex) {
          vResult.setExceptinOnField(aFieldsInfoList.get(k - 1), ex);
          LogManager.log(LogManager.LOGGER.DBM, "Eccezione gestita nella lettura del record " + k, ex);
          vValue = "";
        }

        // Empty or null text is stored as "", so the row never holds null and the toString copy
        // below cannot meet one.
        if (StringUtility.isNotEmptyString(vValue)) {
          StringBuffer vSrcBuf = new StringBuffer(vValue);
          StringBuffer vDestBuf = new StringBuffer();
          for (int i = 0; i < vSrcBuf.length(); i++) {
            char vTmpChr = vSrcBuf.charAt(i);
            // i caratteri di controllo vengono sostituiti con un apice
            if (Character.getType(vTmpChr) == Character.CONTROL) {
              vDestBuf.append('\'');
            } else {
              vDestBuf.append(vTmpChr);
            }
          }
          vValue = vDestBuf.toString();

          FieldInfo info = aFieldsInfoList.get(k - 1);
          if (info.isTelbetixObject) {
            if (info.isTelbetixDate) {
              vValue = convertSqlType2Numeric(vValue, info, vResult);
            } else if (info.isTelbetixNumber && vValue == null) {
              vValue = convertSqlType2Numeric(vValue, info, vResult);
            }
          }
        } else {
          vValue = new String("");
        }

        tempValues.add(vValue);
      }
      Object[] tempArrayValues = tempValues.toArray();
      String[] arrVal = new String[tempArrayValues.length];
      for (int i = 0; i < tempArrayValues.length; i++) {
        arrVal[i] = tempArrayValues[i].toString();
      }
      vResult.setRow(new UIGridRow("", "", "", arrVal));
    }

    return vResult;
  }

  // Sceglie il dialetto Hibernate in base all'URL JDBC di destinazione
  private String guessDialect(String aDestConnURL) {
    // Matches the URL by substring and the first match wins: the four known prefixes map to their
    // Hibernate dialects or to the csv marker, and anything else to DB2400Dialect. It serves
    // source URLs as well as destination ones.
    if (aDestConnURL.indexOf("jdbc:mysql") != -1) {
      return "org.hibernate.dialect.MySQLInnoDBDialect";
    }
    if (aDestConnURL.indexOf("jdbc:jtds") != -1) {
      return "org.hibernate.dialect.SQLServerDialect";
    }
    if (aDestConnURL.indexOf("jdbc:hsqldb") != -1) {
      return "org.hibernate.dialect.HSQLDialect";
    }
    if (aDestConnURL.indexOf("jdbc:relique:csv") != -1) {
      return "undefined_csvrelique";
    }
    return "org.hibernate.dialect.DB2400Dialect";
  }

  /**
   * With false, updateFieldInfo(FieldInfo, Oggetto, String) returns at once on every later
   * metadata read, so no script service is called and names and labels come only from the
   * metadata.
   */
  public void setUpdateFieldInfo(boolean aUpdateFieldInfo) {
    this.iUpdateFieldInfo = aUpdateFieldInfo;
  }
}
