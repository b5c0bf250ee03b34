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

public class UIDBMigrationEngine {

	/**
	 * Outcome of converting one result set record: the row, or null when it could not be built,
	 * whether the cursor had another record, and the exceptions raised for the whole record or per
	 * field.
	 */
	class ResultSetToUIGridRowInfo{
		UIGridRow row = null;
		boolean hasNext = false;
		Exception ex;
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
	private boolean iUpdateTable;					//true -> la struttura di destinazione deve essere aggiornata
	private boolean isDebugMode;					//true -> non tenta di creare la tabella
	private Properties iExtraProps;					//Proprietà impostabili via addProperty()
	private DBDescriptor iDBDestinationDescriptor;	//Descrittore dell'oggetto database di destinazione
	private boolean isDestDB2;						//true->la deatinazione e' su DB2
	private DBDescriptor iDBSourceDescriptor;		//Descrittore dell'oggetto database sorgente
	private boolean iForcePacked=true;				//false-> Tenta di ricercare i tipi BLOB,CLOB,DOUBLE,BOOLEANper sovrascriverne i tipi mappati dall'Hibernate Dialect
	private ArrayList<LoocupMessage> iMessageList = new ArrayList<LoocupMessage>(); 	//Informazioni di cui l'utente dovrebbe essere messo a conoscenza nel termine della migrazione
	private String iSrcConnURL = null; 				// usata per il log
	private int iMaxCol;							//Numero massimo colonne da migrare
	private boolean useBatch;						//false->non vengono utilizzati statement jdbc batch
	private boolean iProgressiveFieldName = false;  //Flag di presenza comando CFG DBMFNAUT
	private static final int MAXCHARLEN = 32739;	//Massima lunghezza di un campo
	private static final int MAXDBLSCALE = 5;		//Massima cifre decimali adottate per un decimale impaccato
	private static final int MAX_EXB_FIELD_SIZE = 250;
	private static boolean DEBUG = MainApplication.DEBUG;
	private static final int MAX_FIELDSNAME_LENGTH = 10;
	private String iNoNull = null;
	private Boolean iNoNullDate = null;
	private Boolean iNoNullNumeric = null;
	private Boolean iNoNullFields = null;
	GregorianCalendar iCalendar = new GregorianCalendar();
	private Object iCCSID;
	Hashtable<String, String> iAlias = new Hashtable<String, String>();
	private boolean iCutLongName = false;
	private boolean iUpdateFieldInfo = true;  // variabile usata unicamente in incrementSequence per non reinizializzare l'oggetto per ogni campo

	public UIDBMigrationEngine(String aSrcDriver, String aSrcConnURL, String aSrcUser, String aSrcPwd, Properties aSrcProps,
			String aDestDriver, String aDestConnURL, String aDestUser, String aDestPwd, Properties aDestProps, 
			int aUpd,int aMaxCol,Boolean isSSOConnectionType, Properties aExtraParams) throws Exception
	{
		this(null, aSrcDriver, aSrcConnURL, aSrcUser, aSrcPwd, aSrcProps,aDestDriver, aDestConnURL, aDestUser, aDestPwd, aDestProps, 
				aUpd, aMaxCol, isSSOConnectionType, aExtraParams);
	}

	UIDBMigrationEngine(UIGridXmlObject iGridXMLObject, String aSrcUser, String aSrcPwd, Properties aSrcProps,
			String aDestDriver, String aDestConnURL, String aDestUser, String aDestPwd, Properties aDestProps, 
			int aUpd,int aMaxCol,Boolean isSSOConnectionType, Properties aExtraParams) throws Exception
	{
		this(iGridXMLObject, null, null, aSrcUser, aSrcPwd, aSrcProps,aDestDriver, aDestConnURL, aDestUser, aDestPwd, aDestProps, 
				aUpd, aMaxCol, isSSOConnectionType, aExtraParams);
	}

	public UIDBMigrationEngine(String aSrcDriver, String aSrcConnURL, String aSrcUser, String aSrcPwd, Properties aSrcProps, Properties aFreeParams) throws Exception
	{
		this(aSrcDriver, aSrcConnURL, aSrcUser, aSrcPwd, aSrcProps, null, null, null, null, null, -1, -1, null, aFreeParams);
	}

	/**
	 * Common constructor. isDebugMode is always set to true here, whatever MainApplication.DEBUG
	 * holds. The source connection is opened only when aSrcDriver is not null, and the destination
	 * only when both its URL and driver are given, so either connection can stay null.
	 */
	private UIDBMigrationEngine(UIGridXmlObject aGridXMLObject, 
			String aSrcDriver, String aSrcConnURL, String aSrcUser, String aSrcPwd, Properties aSrcProps,
			String aDestDriver, String aDestConnURL, String aDestUser, String aDestPwd, Properties aDestProps, 
			int aUpd,int aMaxCol,Boolean isSSOConnectionType, Properties aExtraParams) throws Exception
	{
		if (!MainApplication.DEBUG) {}
		isDebugMode = true;
		if(aUpd==1)
			iUpdateTable = true;
		iGridXmlObjectSource = aGridXMLObject;
		
		if(aSrcProps!=null){
			// DBMFNAUT is read from the source connection properties, not from the extra
			// parameters.
			iProgressiveFieldName = "1".equals(aSrcProps.getProperty("DBMFNAUT"));
		}
		iExtraProps = aExtraParams;
		if(iExtraProps!=null){
			iCutLongName = "1".equals(iExtraProps.getProperty("CutLongName"));
		}
		
		try 
		{
			//I parametri con cui apro la connessione al DB sorgente sono impostati solo se aSrcDriver non è null
			if(aSrcDriver!=null){
				LogManager.log(LogManager.LOGGER.DBM, "Open source DB connection. Driver: " + aSrcDriver);
				iDBSourceDescriptor = new DBDescriptor();
				iDBSourceDescriptor.setUserName(aSrcUser);
				iDBSourceDescriptor.setPassword(aSrcPwd);
				String dial = guessDialect(aSrcConnURL);
				// An undefined dialect is not stored on the source descriptor, which keeps its own
				// default.
				if(!"undefined".equalsIgnoreCase(dial) && !"undefined_csvrelique".equalsIgnoreCase(dial))
					iDBSourceDescriptor.setDialect(dial);
				iDBSourceDescriptor.setDriverName(aSrcDriver);
				iDBSourceDescriptor.setUrl(aSrcConnURL);

				Class.forName(iDBSourceDescriptor.getDriverName());

				if (aSrcProps==null)
					aSrcProps = new Properties();
				// Both branches put the same user and password into the connection properties, so
				// isSSOConnectionType currently has no effect on the connection.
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
				iSrcConnURL = aSrcConnURL;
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
			// iMaxCol is set only when the source connection opened without error; any failure is
			// rethrown as a generic Exception keeping the original stack trace.
			iMaxCol=aMaxCol;
		} 
		catch(SQLException exc)
		{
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
			try 
			{
				LogManager.log(LogManager.LOGGER.DBM, "Open destination DB connection");
				iDBDestinationDescriptor = new DBDescriptor();
				iDBDestinationDescriptor.setUserName(aDestUser);
				iDBDestinationDescriptor.setPassword(aDestPwd);
				String dial = guessDialect(aDestConnURL);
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
				// DB2 destination detection relies on the dialect constant string matching the
				// DB2400 dialect exactly, ignoring case.
				isDestDB2 = "org.hibernate.dialect.DB2400Dialect".equalsIgnoreCase(iDBDestinationDescriptor.getDialectConstant());
				if(isDestDB2){// su DB2 serve il CCSID per salvare correttamente i char (altrimenti salvati come binari)
					iCCSID=UIVariableManager.getVarValue("*CCSID");
				}
			} 
			catch(Exception exc) 
			{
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
		if (!MainApplication.DEBUG) {}
		isDebugMode = true;
		this.iConnSrc = aSrcConn;
	}



	/**
	 * A null key is ignored; the properties object is created on first use.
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
		return getImportPreviewQry(aTableName, aScript, aRecordFormat, aNumRowMax, null, false);
	}
	
	//***PREVIEW***
	public UIGridXmlObject getImportPreviewQry(String aQry, Oggetto aScript, String aRecordFormat, int aNumRowMax, LinkedList<FieldInfo> vFieldsInfoList) throws Exception, UIDBMigrationException
	{
		return getImportPreviewQry(aQry, aScript, aRecordFormat, aNumRowMax, vFieldsInfoList, false);
	}
	
	public UIGridXmlObject getImportPreviewQry(String aQry, Oggetto aScript, String aRecordFormat, int aNumRowMax, LinkedList<FieldInfo> vFieldsInfoList, boolean aBreakOnError) throws Exception, UIDBMigrationException
	{
		//FieldInfo class contiene le informazioni utili nella migrazione quali tipi e si popola solo nelle parti utili nell'ambito di tracciato semplificato
		Element vMessage = null;
		Statement stmt = iConnSrc.createStatement();;

		try
		{
			// setMaxRows is a limit on the driver side; if the driver rejects it the preview still
			// works because the read loop applies its own limit.
			if (aNumRowMax > 0) stmt.setMaxRows(aNumRowMax);
		}
		catch (Exception exc) {
			LogManager.log(LogManager.LOGGER.DBM, "Eccezione non bloccante - impossibile impostare max numero righe a recordset.", exc);
			if (MainApplication.DEBUG) LogManager.error(exc);
		}

		// Line breaks are turned into spaces before the query/table detection, so a statement
		// split over several lines is classified as a single line.
		String vQuery = StringUtility.replace(aQry,"\r\n"," ");

		// le stored procedure non vengono trattate quindi non viene aggiunto niente alla query
		vQuery = StringUtility.replace(vQuery, "\n", " ");
		vQuery = StringUtility.replace(vQuery, "\r", " ");
		// Stored procedure calls are passed through unchanged; anything else is either kept as a
		// query or treated as a table name and wrapped in SELECT * FROM, then given column
		// aliases.
		if(!UIDBMigrationUtility.isStoredProcedure(vQuery)){
			// se non è una query deve essere una tabella
			vQuery = UIDBMigrationUtility.isQuery(vQuery) ? vQuery : "SELECT * FROM " + getNameForSQLStatement(vQuery,  iDBSourceDescriptor);
			vQuery = createAlias(vQuery);
		}

		ResultSet rs = stmt.executeQuery(vQuery);
		
		ResultSetMetaData rsmd = rs.getMetaData();
		int vColCount = rsmd.getColumnCount();
		int idAnteprima=0;

		// When the caller passes no field list it is rebuilt from the metadata of the final query,
		// so column order follows the aliased statement.
		if(vFieldsInfoList==null){
			vFieldsInfoList = getFieldInfoListFromMetadata(vQuery, aScript, aRecordFormat, true);
		}

		UIGridColumn[] vColumns = new UIGridColumn[vFieldsInfoList.size()];
		for(int i=0;i<vFieldsInfoList.size();i++){
			FieldInfo info = vFieldsInfoList.get(i);
			String vLunAttribute = null; 
			// The length attribute is "size;scale" only for a positive scale, e.g. size 9 and
			// scale 2 give "9;2", size 10 and scale 0 give "10".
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
		while(!isEnd)
		{
			ResultSetToUIGridRowInfo vResult = resultSetToUIGridRow(rs, vColCount, vFieldsInfoList);
			// The row limit is checked before the row just read is stored, so a row read past the
			// limit is discarded; the loop stops on the first call after idAnteprima exceeds
			// aNumRowMax, which allows one more row than aNumRowMax into the list. With
			// aNumRowMax=100, rows 1..101 are added and the 102nd read ends the loop.
			if(aNumRowMax>0 && idAnteprima>aNumRowMax){
				isEnd = true;
			}else if(vResult.getRow()!=null){
				vRowList.add(vResult.getRow());
				idAnteprima++;
			}else if(aBreakOnError){
				isEnd = true;
			}else if(vResult.getHasNext()){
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
		
		// The truncation message is added whenever the collected row count reached aNumRowMax,
		// even when the result set held exactly that many rows.
		if(aNumRowMax>0 && idAnteprima>=aNumRowMax){
			vMessage = UIXmlUtilities.buildMessageElement(LangManager.getMessage("MSG.0358", ""+aNumRowMax),"", 30, UIMessageObject.TYPE.INFORMATION);
			vXmlTable.addMessage(vMessage);
		}
		
		// The invalid-record warning needs both a count and a stored exception; skipped records
		// that carried no record exception produce no message.
		if(vInvalidRecordCount>0 && ex!=null){
			LogManager.log(LogManager.LOGGER.DBM, "Attenzione: si sono verificati errori nella lettura dei record. Non sono stati caricati " + vInvalidRecordCount, ex);
			if (MainApplication.DEBUG)
				LogManager.error(ex);
			vMessage = UIXmlUtilities.buildMessageElement(LangManager.getMsgDef("MSG.0472", "Attenzione: si sono verificati errori nella lettura dei record. Non sono stati caricati %0 record", ""+vInvalidRecordCount),
					LangManager.getMsgDef("MSG.0473", "Per maggiori informazioni consulta il file di log %0, o attiva la modalita' di debug (CTRL+F9 per accedere alla scheda)", 
					LogManager.getLogger(LogManager.LOGGER.DBM).getFilePath()), 90, UIMessageObject.TYPE.INFORMATION);
			vXmlTable.addMessage(vMessage);
		}
	
		// The statement is closed only on the normal path; an exception thrown after executeQuery
		// leaves it open.
		stmt.close();
		return vXmlTable;
	}//END getImportPreviewQry(...)


}
