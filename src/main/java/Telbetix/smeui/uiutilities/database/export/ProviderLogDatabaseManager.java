/*
 * Writes log records for one provider into an AS400 database table through JDBC, and also creates
 * that table, deletes its old rows on a schedule and supplies a separate read connection. init
 * must run first: it checks the credentials with an AS400 sign-on, works out the clean-up period,
 * deletes expired rows and schedules the clean-up task, then creates the table if missing and
 * prepares one INSERT that writeLogOnDB reuses for every record. Writing, deleting and reading
 * each use their own lazily opened connection, built from descriptor fields. isEnabled records
 * whether writing is active; destroy closes everything and clears the stored settings, and
 * reconnect reruns init while writing is off.
 */
package Telbetix.smeui.uiutilities.database.export;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidbmigration.UIDBMigrationUtility;
import Telbetix.smeui.uifileservice.UIFileEditService;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.database.export.exceptions.DBCreatorException;
import Telbetix.smeui.uiutilities.database.export.executor.jdbc.DBDescriptor;
import Telbetix.smeui.uiutilities.database.export.operations.api.OperationParam;
import Telbetix.smeui.uiutilities.database.export.operations.api.OperationType;
import Telbetix.smeui.uiutilities.file.UIFileServicesManager;

import com.ibm.as400.access.AS400;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ProviderLogDatabaseManager {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static ProviderLogDatabaseManager instance;


	/**
	 * Connection settings for inserts, built once and reused until init or destroy sets it back to
	 * null.
	 */
	private DBDescriptor iWritingDBDescriptor;
	/**
	 * Connection settings for deleting old rows; same URL and credentials as the writing
	 * descriptor but without the timeout options.
	 */
	private DBDescriptor iDeleteOldRecordDBDescriptor;

	/**
	 * Creates the instance lazily on first use and returns the same object afterwards.
	 */
	public static ProviderLogDatabaseManager getInstance() {
		if (instance == null)
		{
			instance = new ProviderLogDatabaseManager();
		}
		return instance;
	}

	/**
	 * Turned on only by initTableAndWriteConnection; turned off by init failures, by destroy and
	 * after repeated insert errors.
	 */
	private boolean isEnabled = false;
	private PreparedStatement iGlobalLogDBPreparedStatement;
	private UIGridColumn[] iGlobalLogDBColumns;
	/**
	 * Stays -1 until initTableAndWriteConnection reads the last column's length.
	 */
	private int iMaxDBLogMsgLength = -1;
	private String iAS400, iUsr, iPwd, iProviderName, iLibrary;
	/**
	 * Counts failed inserts across all calls; init does not reset it.
	 */
	private int iErrorCount = 0;
	/**
	 * Clean-up period in seconds, 0 until manageDBCleanPeriodParam sets a positive value; 0 means
	 * no deletion or scheduling in init.
	 */
	private int cleanDbLogPeriod;

	/**
	 * Synchronized because every call fills the parameters of the one shared PreparedStatement and
	 * then executes it; interleaved callers would mix the fields of two records. Parameters 1 to
	 * 16 follow the table's column order, so a change to the grid columns must be matched here.
	 */
	public synchronized void writeLogOnDB(String aLogCode, int aLogLevel, String vText, LoocupSession ls, String aLevel, 
			String aKey1, String aKey2, String aAttrList) 
	{
		long timestamp = System.currentTimeMillis();            
		try
		{
			// Provider name goes first, so each row can be tied to the provider that
			// cleanOldRecord filters on.
			iGlobalLogDBPreparedStatement.setString(1,iProviderName);
			// The same instant is stored twice, as epoch milliseconds (what cleanOldRecord
			// compares TIME against) and as a Timestamp.
			iGlobalLogDBPreparedStatement.setLong(2,timestamp);            
			iGlobalLogDBPreparedStatement.setTimestamp(3,new Timestamp(timestamp));
			try  {
				// An out-of-range aLogLevel throws, and the catch then stores the name of
				// LEVELS[2] instead.
				iGlobalLogDBPreparedStatement.setString(4,chechLength(LogManager.LEVELS[aLogLevel].name(), 4));
			} catch (Exception e) { iGlobalLogDBPreparedStatement.setString(4,LogManager.LEVELS[2].name());};
			iGlobalLogDBPreparedStatement.setString(5,chechLength(Thread.currentThread().getName(), 5));
			iGlobalLogDBPreparedStatement.setString(6,chechLength(aLogCode, 6));
			// Each session field is read in its own try, so a null session or a failing getter
			// leaves that column empty rather than losing the whole record.
			try {iGlobalLogDBPreparedStatement.setString(7, chechLength(ls.getClientSessionID(), 7));} catch (Exception e) { iGlobalLogDBPreparedStatement.setString(7,""); };
			try {iGlobalLogDBPreparedStatement.setString(8, chechLength(ls.getServer(), 8));} catch (Exception e) { iGlobalLogDBPreparedStatement.setString(8,""); };
			try {iGlobalLogDBPreparedStatement.setString(9, chechLength(ls.getUser(), 9));} catch (Exception e) { iGlobalLogDBPreparedStatement.setString(9,""); };
			try { iGlobalLogDBPreparedStatement.setString(10, chechLength(ls.getEnvironmentCode(), 10));} catch (Exception e) { iGlobalLogDBPreparedStatement.setString(10,""); };
			try { iGlobalLogDBPreparedStatement.setString(11, chechLength(ls.getAs400Session().getCodConnAS400Master(), 11));} catch (Exception e) { iGlobalLogDBPreparedStatement.setString(11,""); };
			// Nulls become empty strings before checking the length, so these columns hold ""
			// rather than SQL NULL.
			if (aLevel == null) aLevel = "";
			try { iGlobalLogDBPreparedStatement.setString(12, chechLength(aLevel, 12));} catch (Exception e) { iGlobalLogDBPreparedStatement.setString(12,""); };
			if (aKey1 == null) aKey1 = "";
			try { iGlobalLogDBPreparedStatement.setString(13, chechLength(aKey1, 13));} catch (Exception e) { iGlobalLogDBPreparedStatement.setString(13,""); };
			if (aKey2 == null) aKey2 = "";
			try { iGlobalLogDBPreparedStatement.setString(14, chechLength(aKey2, 14));} catch (Exception e) { iGlobalLogDBPreparedStatement.setString(14,""); };
			if (aAttrList == null) aAttrList = "";
			try { iGlobalLogDBPreparedStatement.setString(15, chechLength(aAttrList, 15));} catch (Exception e) { iGlobalLogDBPreparedStatement.setString(15,""); };
            // The message column has no chechLength call; it is cut to exactly iMaxDBLogMsgLength
            // characters, for example 3000 characters with a limit of 2000 become the first 2000.
            if (vText.length() > iMaxDBLogMsgLength) {
                iGlobalLogDBPreparedStatement.setString(16, vText.substring(0, iMaxDBLogMsgLength));
            } else {
                iGlobalLogDBPreparedStatement.setString(16, vText);
            }
			// Any failure before or during the insert, including a statement not yet prepared,
			// ends up in the catch below.
			iGlobalLogDBPreparedStatement.executeUpdate();
		} 
		catch (Exception e) 
		{
			// isEnabled is cleared while the error is logged and set back afterwards, so any code
			// that checks isLogEnabled during that call sees writing as off.
			if (isEnabled) 
			{
				isEnabled = false;
				LogManager.error(e);
				isEnabled = true;
			}
			// dopo ripetuti errori disabilito la scrittura
			iErrorCount++;
			// Because the count is cumulative, the sixth failure overall disables writing, whether
			// or not successful inserts came in between.
			if (iErrorCount>5) 
			{
				isEnabled = false;
				LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGE01 ERRORE: SCRITTURA LOG SU AS400 DISABILITATA - VERIFICARE CHE IL FILE NON SIA PIENO!");
			}
		}
	}

	/**
	 * Fits a value to the length of column columnPos (1-based, hence columnPos-1). A null value is
	 * returned unchanged. A value over the limit is cut to length-1 characters, for example a
	 * length of 10 and a 12-character value give the first 9 characters. Any Throwable, such as
	 * columns not yet loaded, returns the value as it is.
	 */
	private String chechLength(String fieldValue, int columnPos)
	{
		try
		{
			if (fieldValue==null) return fieldValue;
			
			if (fieldValue.length()<= iGlobalLogDBColumns[columnPos-1].getLength())
			{
				return fieldValue;
			}
			else
			{

				System.out.println("valore troppo lungo: "+fieldValue+ " lun max:"+iGlobalLogDBColumns[columnPos-1].getLength() + " colonna: "+iGlobalLogDBColumns[columnPos-1].getTxt());
				return fieldValue.substring(0, iGlobalLogDBColumns[columnPos-1].getLength()-1);
			}

		}
		catch (Throwable e)
		{
			return fieldValue;
		}
	}

	/**
	 * Private so that instances come from getInstance.
	 */
	private ProviderLogDatabaseManager()
	{
	}

	/**
	 * Starts an endless thread that closes the read connection every 10 seconds; getReadConnection
	 * then opens a new one on its next call, because it discards closed connections.
	 */
	private void startTestCloseThread()
	{
		Thread t = new Thread() {

		public void run() {
			while (true)
			{
				try {
					if (iReadConnection != null && !iReadConnection.isClosed()) {
						iReadConnection.close();
					}
				}catch (SQLException e) { 
					e.printStackTrace();
				} 
				try {
					currentThread().sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		};
		t.start();
	}

	private CleanOldLogTask cleanOldLogTask;

	private ScheduledExecutorService scheduler;

	/**
	 * Parses MainApplication.DB_LOG_CLEAN_PERIOD as a number followed by a unit letter into
	 * cleanDbLogPeriod seconds. For example "7d" gives base 86400 and period 7, so 604800 seconds;
	 * "30m" gives 1800. Null or "NO" (any case) skips parsing. An unknown unit, a non-numeric
	 * prefix or a period of 0 or less leaves cleanDbLogPeriod unchanged.
	 */
	private void manageDBCleanPeriodParam() {
		if (MainApplication.DB_LOG_CLEAN_PERIOD!=null && !"NO".equalsIgnoreCase(MainApplication.DB_LOG_CLEAN_PERIOD)) //$NON-NLS-1$
		{
			int base = 1;
			char lastChar = MainApplication.DB_LOG_CLEAN_PERIOD.charAt(MainApplication.DB_LOG_CLEAN_PERIOD.length()-1);
			switch (lastChar) {
			case 's':
			case 'S':
				base = 1; // secondo
				break;
			case 'm':
			case 'M':
				base = 60; // minuto
				break;
			case 'h':
			case 'H':
				base = 3600; // orario
				break;
			case 'd':
			case 'D':
			case 'g':
			case 'G':
				base = 3600*24; //giorno
				break;
			default:
				// A negative base skips the parsing below, so cleanDbLogPeriod keeps its earlier
				// value.
				base = -1;
				LogManager.warn(LogManager.LOGGER.DBLOG, "Parametro "+MainApplication.DB_LOG_CLEAN_PERIOD + " non valido. La pulitura dei log su database avverà ogni 8gg");
				break;
			}

			if (base>0)
			{
				try {
					int period = Integer.parseInt(MainApplication.DB_LOG_CLEAN_PERIOD.substring(0, MainApplication.DB_LOG_CLEAN_PERIOD.length()-1));
					if (period>0) {
						cleanDbLogPeriod = period*base;
						LogManager.info(LogManager.LOGGER.DBLOG, "Impostata pulitura periodica dei log su DB ogni "+MainApplication.DB_LOG_CLEAN_PERIOD + " che equivalgono a "+cleanDbLogPeriod+" secondi  ");
					}
				} catch (Exception e) {
					LogManager.warn(LogManager.LOGGER.DBLOG, "Parametro "+MainApplication.DB_LOG_CLEAN_PERIOD + " non valido. La pulitura dei log su database avverà ogni 8gg");
				}
			}
		}
	}

	/**
	 * Sets up logging for one provider in order: credentials, clean-up, write descriptor, write
	 * connection, then table and prepared statement. Failed credentials stop it early with writing
	 * disabled. An SQLException while setting up the table gets exactly one retry, and a second
	 * failure disables writing.
	 */
	public void init(String aServer, String aUser, String aPassword, String aProviderName, String aLibrary)
	{
		iAS400 = aServer;
		iUsr = aUser;
		iPwd = aPassword;
		iProviderName = aProviderName;
		iLibrary  = aLibrary;


		try
		{
			// An AS400 sign-on checks the credentials before any JDBC work; on failure init
			// returns before building descriptors or connections.
			AS400 vAS400 = new AS400(iAS400); // hostname
			vAS400.authenticate(iUsr, iPwd);        
		} 
		catch (Exception e1) 
		{
			isEnabled = false;
			LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGE02 - Log su DB non attivo: credenziali non valide" + e1.getMessage(), e1);
			return;
		} 

		// General logging is switched off during setup and switched back on near the end only if
		// it was on before.
		boolean vIsLogEnabled = LogManager.isLogEnabled();
		LogManager.setLogEnabled(false);

		// Clearing the descriptor makes the build below use the new server, library and
		// credentials instead of those from an earlier init.
		iDeleteOldRecordDBDescriptor = null;
		buildDeleteOldRecordDatabaseDescriptor();
		manageDBCleanPeriodParam();
		if (cleanDbLogPeriod>0)
		{
			try {
				// Runs one deletion immediately, before the scheduled task's first run.
				LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGP03 - pulizia della tabella di log");
				// il periodo e' in secondi, cleanOldRecord lo vuole in millisecondi
				cleanOldRecord(cleanDbLogPeriod * 1000L);
			} catch (Exception e) {
				LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGE03 - Errore nella pulizia della tabella di log", e);
			}
			try {
				// The null check keeps a repeated init, as reconnect does, from creating a second
				// task and scheduler.
				if (cleanOldLogTask==null)
				{
					cleanOldLogTask = new CleanOldLogTask(cleanDbLogPeriod, true);
					scheduler = Executors.newSingleThreadScheduledExecutor();
					// First run after 100 seconds, then every 3600 seconds, whatever
					// cleanDbLogPeriod is; the period only goes to the task.
					scheduler.scheduleAtFixedRate(cleanOldLogTask, 100, 1*60*60, TimeUnit.SECONDS);
				}
			} catch (Exception e) {
				LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGE04 - Errore nella pulizia della tabella di log", e);
			}
		}


		iWritingDBDescriptor = null;
		buildWritingDatabaseDescriptor();

		// The old write connection is closed and set to null, so getWriteConnection below opens a
		// new one with the new descriptor.
		if (iWriteConnection!=null)
		{
			try {
				iWriteConnection.close();
			} catch (SQLException e) {
				LogManager.warn(LogManager.LOGGER.DBLOG, "DBLOGW05 - Errore controllato in chiusura connessione jdbc per scrittura log", e);
			}finally 
			{
				iWriteConnection = null;
			}
		}
		
		try {
			if (getWriteConnection()==null)
			{
				LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGE06 - ERRORE: impossibile ottenere una connessione verso il database di log. La scrittura dei log su AS400 è disabilitata.");
				isEnabled = false;
				return;
			}
		} catch (SQLException e) {
			LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGE07 - ERRORE: SCRITTURA LOG SU AS400 DISABILITATA - VERIFICARE CHE IL FILE NON SIA PIENO! " + e.getMessage(), e);
			isEnabled = false;
		}


		boolean retryConnect = false;		
		try
		{
			LogManager.info(LogManager.LOGGER.DBLOG, "DBLOGP08  - Init table and write connection");
			initTableAndWriteConnection();
		} catch (DBCreatorException e) {
			isEnabled = false;
			LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGE08 - Errore nell'inizializzazione della tabella di log", e);
		} catch (SQLException e) {
			retryConnect = true;
			LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGE09 - Errore nell'inizializzazione della tabella di log", e);
		}

		if (retryConnect)
		{
			try
			{
				LogManager.info(LogManager.LOGGER.DBLOG, "DBLOGP10 - ritento connessione");
				initTableAndWriteConnection();
			} catch (DBCreatorException e) {
				isEnabled = false;
				LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGE10 - Errore nell'inizializzazione della tabella di log", e);
			} catch (SQLException e) {
				isEnabled = false;
				LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGE11 - Errore nell'inizializzazione della tabella di log", e);
			}
		}

		if (vIsLogEnabled) {
			LogManager.setLogEnabled(true);
		}

	}

	/**
	 * Deletes this provider's rows whose TIME (epoch milliseconds) is older than now minus
	 * periodInMIllis; with a period of 604800000, a row is removed once it is more than 7 days
	 * old. Errors are logged and not thrown, so callers such as init carry on.
	 */
	public void cleanOldRecord(long periodInMIllis) {
		String vStmt = "";
		try {
			if (iProviderName!=null)
			{
				long timestamp = System.currentTimeMillis() - periodInMIllis;		
				// Single quotes in the provider name are doubled so the name stays a single SQL
				// string literal.
				vStmt = "delete from " + getTableName() + " where TIME<" + timestamp +" and PRV='"+iProviderName.replace("'", "''")+"'"; 						

				if (getDeleteOldRecordConnection()!=null)
				{
					LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGP12 - pulizia della tabella di log eseguo: "+vStmt);
					boolean vResult = getDeleteOldRecordConnection().createStatement().execute(vStmt); //$NON-NLS-1$
					
					LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGP12B - " +(vResult?"Log vecchi rimossi":"Nessun record da eliminare"));
				}
				else
				{
					LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGE12 - Impossibile eseguire la pulizia del file di log. la connessione non è stata stabilita");
				}
			}
			else
			{
				LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGE12C - Impossibile eseguire la pulizia del file di log. Nome provider non definito");
			}
		} catch (SQLException e) {
			LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGE13 - Errore nella pulizia del file di log. Eseguito "+vStmt + " errore:"+e.getMessage(), e);
		} catch (Exception e) {
			LogManager.error(LogManager.LOGGER.DBLOG, "DBLOGE14 - Errore nella pulizia del file di log. Eseguito "+vStmt + " errore:"+e.getMessage(), e);
		}
	}

	/**
	 * Creates the table if missing, then builds an INSERT with one "?" per grid column, for
	 * example "VALUES(?,?,?)" for three columns, and prepares it on the write connection. Only
	 * when all of this succeeds does writing get switched on.
	 */
	private void initTableAndWriteConnection() throws DBCreatorException, SQLException {
		initTable();

		iGlobalLogDBColumns = UIFileServicesManager.getLogFileGridCol(UIFileServicesManager.GLOB_LOG_DB_AS400);
		//il massimo è nell'ultima colonna
		iMaxDBLogMsgLength = iGlobalLogDBColumns[iGlobalLogDBColumns.length-1 ].getLength();
		String sql="INSERT INTO " + getTableName()+" VALUES(";
		for (int i=0; i < iGlobalLogDBColumns.length; i++) 
		{
			sql += "?";
			if (i+1<iGlobalLogDBColumns.length) sql+=",";
		}
		sql += ")";

		iGlobalLogDBPreparedStatement = getWriteConnection().prepareStatement(sql);
		// Each insert gives up after 10 seconds instead of blocking the caller, which holds the
		// writeLogOnDB lock.
		iGlobalLogDBPreparedStatement.setQueryTimeout(10);
		isEnabled = true;
		// Set to true here and never set back to false in this class.
		isLogRemoteRequired = true;
	}
	
	/**
	 * Writing is switched off first, so inserts arriving during teardown fail into the error path.
	 * Each connection is closed in its own try, so a failure on one still lets the others close.
	 */
	public void destroy()
	{
		isEnabled = false;
		// forza la chiusura della connessione
		LogManager.info(LogManager.LOGGER.DBLOG,"DST01 ProviderLogDatabaseManager.destroy()");
		try {
			if (iReadConnection!=null)
				iReadConnection.close();
			LogManager.info(LogManager.LOGGER.DBLOG,"DST02 ProviderLogDatabaseManager.destroy() - closed Read Connection");
		} catch (Exception e) {
			LogManager.warn(LogManager.LOGGER.DBLOG,"DSTE02 ProviderLogDatabaseManager.destroy() - Exception Controlled problem closing Read Connection", e);
		}

		iReadConnection = null;
		
		try {
			if (iWriteConnection!=null)
				iWriteConnection.close();
			LogManager.info(LogManager.LOGGER.DBLOG,"DST03ProviderLogDatabaseManager.destroy() - closed Write Connection");
		} catch (Exception e) {
			LogManager.warn(LogManager.LOGGER.DBLOG,"DSTE03 ProviderLogDatabaseManager.destroy() - Exception Controlled problem closing Write Connection", e);
		}
		

		iWriteConnection = null;
		
		try {
			if (iDeleteOldRecordConnection!=null)
				iDeleteOldRecordConnection.close();
			LogManager.info(LogManager.LOGGER.DBLOG,"DST03ProviderLogDatabaseManager.destroy() - closed Delete old record Connection");
		} catch (Exception e) {
			LogManager.warn(LogManager.LOGGER.DBLOG,"DSTE04 ProviderLogDatabaseManager.destroy() - Exception Controlled problem closing Delete old record  Connection", e);
		}
		

		iDeleteOldRecordConnection = null;

		iWritingDBDescriptor=null;
		iDeleteOldRecordDBDescriptor = null;
		iGlobalLogDBPreparedStatement = null;
		iGlobalLogDBColumns = null;
		
		iAS400 = null;
		iUsr = null;
		iPwd = null;
		iProviderName = null;
		iLibrary = null;
		
		if (scheduler!=null) {
			try {
				// shutdown stops future runs of the clean-up task and lets a run already in
				// progress finish.
				scheduler.shutdown();
			} catch (Exception e) {
				LogManager.warn(LogManager.LOGGER.DBLOG,"DSTE05 ProviderLogDatabaseManager.destroy() - Exception Controlled problem closing schdeuler", e);
			}
		}
	}

	/**
	 * One fixed table shared by all providers; rows are told apart by the PRV column.
	 */
	public String getTableName()
	{
		
		return "XLOGPRV"; //$NON-NLS-1$
	}


	private void initTable() throws DBCreatorException
	{
		// CREO LA TABELLA
		String tableName = getTableName();
		createTableForLogger(tableName, UIFileServicesManager.GLOB_LOG_DB_AS400);
	}

	/**
	 * Builds the table from the log grid's column definitions. createOnlyIfMissing leaves an
	 * existing table and its rows as they are. Relies on buildWritingDatabaseDescriptor for the
	 * destination, which does nothing when the descriptor already exists.
	 */
	private void createTableForLogger(String tableName, int aGridType) throws DBCreatorException
	{

		UIGridColumn[] c = UIFileServicesManager.getLogFileGridCol(aGridType);

		UIGridXmlObject tableGrid = new UIGridXmlObject( c);		

		String vTableName = tableName;
		OperationType vOperType = OperationType.CREATE_NO_INSERT;
		buildWritingDatabaseDescriptor();

		DatabaseBuilder db = new DatabaseBuilder();

		OperationParam param = new OperationParam();
		param.setTableName(tableName);
		param.setTable(tableGrid); 
		param.setDestinationDescriptor(iWritingDBDescriptor);
		param.setConcatPrimaryKey(false);
		param.setModeMaxColLength(UIGridXmlObject.ComputeColWidthMode.GRID.getMode());
		param.setCreateOnlyIfMissing(true);
		
		String result = (String) db.buildDatabase(vOperType, param);		

		LogManager.log(LogManager.LOGGER.DBLOG, "createTableForLogger "+result);
	}



	/**
	 * Builds the insert descriptor for the stored server and library only when none exists, so
	 * callers must set it to null to make new settings take effect.
	 */
	private void buildWritingDatabaseDescriptor() {
		if (iWritingDBDescriptor==null)
		{
			String vIASP="";
			String vUrl=UIDBMigrationUtility.createUrl(UIFileEditService.Database.DB2400.name(),iAS400,iLibrary,vIASP);
			
			// Connection options are appended to the URL that createUrl returns; they apply only
			// to the write connection.
			vUrl += "connect timeout=6000;socket timeout=6000;thread used=false;";

			LogManager.log(LogManager.LOGGER.DBLOG, "URL DB scrittura log: "+vUrl);		
			iWritingDBDescriptor = new DBDescriptor(); 
			iWritingDBDescriptor.setDialect("org.hibernate.dialect.DB2400Dialect");
			iWritingDBDescriptor.setDriverName(UIFileEditService.Database.DB2400.getDriverClass());
			iWritingDBDescriptor.setUrl(vUrl); 
			iWritingDBDescriptor.setUserName(iUsr); 
			iWritingDBDescriptor.setPassword(iPwd);			
		}
	}


	private void buildDeleteOldRecordDatabaseDescriptor() {
		if (iDeleteOldRecordDBDescriptor==null)
		{
			String vIASP="";
			String vUrl=UIDBMigrationUtility.createUrl(UIFileEditService.Database.DB2400.name(),iAS400, iLibrary,vIASP);
			LogManager.log(LogManager.LOGGER.DBLOG, "URL DB eliminazione log: "+vUrl);		
			iDeleteOldRecordDBDescriptor = new DBDescriptor(); 
			iDeleteOldRecordDBDescriptor.setDialect("org.hibernate.dialect.DB2400Dialect");
			iDeleteOldRecordDBDescriptor.setDriverName(UIFileEditService.Database.DB2400.getDriverClass());
			iDeleteOldRecordDBDescriptor.setUrl(vUrl); 
			iDeleteOldRecordDBDescriptor.setUserName(iUsr); 
			iDeleteOldRecordDBDescriptor.setPassword(iPwd);		
		}
	}
	Connection iWriteConnection;
	Connection iDeleteOldRecordConnection;
	/**
	 * Opens the write connection on first use from the writing descriptor, which must already be
	 * built, and reuses it until init or destroy sets it back to null.
	 */
	private Connection getWriteConnection() throws SQLException
	{
		if (iWriteConnection==null)
		{
			iWriteConnection = DriverManager.getConnection(iWritingDBDescriptor.getUrl(), iWritingDBDescriptor.getUserName(), iWritingDBDescriptor.getPassword());			
		}
		return iWriteConnection;
	}

	/**
	 * Same lazy pattern as getWriteConnection, for the delete descriptor that init builds before
	 * the first cleanOldRecord call.
	 */
	private Connection getDeleteOldRecordConnection() throws SQLException
	{
		if (iDeleteOldRecordConnection==null)
		{
			iDeleteOldRecordConnection = DriverManager.getConnection(iDeleteOldRecordDBDescriptor.getUrl(), iDeleteOldRecordDBDescriptor.getUserName(), iDeleteOldRecordDBDescriptor.getPassword());			
		}
		return iDeleteOldRecordConnection;
	}

	DBDescriptor iReadingDBDescriptor;
	Connection iReadConnection;

	/**
	 * The read descriptor uses credentials passed in by the caller, not those given to init, and
	 * it is built only once. When no library was set by init, MainApplication.LOG_DB_LIB is used
	 * and also stored in iLibrary.
	 */
	private void buildReadingInternalDatabaseDescriptor(String aServer, String aUser, String aPassword) {
		if (iReadingDBDescriptor==null)
		{
			String vSystem=aServer;
			String vIASP="";
			
			if (iLibrary==null) iLibrary = MainApplication.LOG_DB_LIB;
			
			if (iLibrary==null) {
				throw new RuntimeException("Impossibile accedere al databse dei log: non è stata indicata la libreria");
			}
			
			String vUrl=UIDBMigrationUtility.createUrl(UIFileEditService.Database.DB2400.name(),vSystem,iLibrary,vIASP);
			vUrl += ";connect timeout=12000;socket timeout=60000";
			LogManager.log(LogManager.LOGGER.DBLOG, "URL DB lettura log: "+vUrl);		
			iReadingDBDescriptor = new DBDescriptor(); 
			iReadingDBDescriptor.setDialect("org.hibernate.dialect.DB2400Dialect");
			iReadingDBDescriptor.setDriverName(UIFileEditService.Database.DB2400.getDriverClass());
			iReadingDBDescriptor.setUrl(vUrl); 
			iReadingDBDescriptor.setUserName(aUser); 
			iReadingDBDescriptor.setPassword(aPassword);		
		}
	}

	/**
	 * A connection found closed, for example by the closing thread, is dropped and reopened here;
	 * an error while checking isClosed is ignored and the existing connection is returned. The
	 * first call takes server and credentials from the default session.
	 */
	public Connection getReadConnection() throws SQLException
	{
		try {
			if (iReadConnection!=null && iReadConnection.isClosed())
			{
				iReadConnection = null;
			}
		}catch(Exception e) {}
		if (iReadConnection==null)
		{
			if (iReadingDBDescriptor==null)
			{
				LoocupSession ls = SessionManager.getInstance().getDefaultSession();
				if (ls==null) {
					throw new RuntimeException("Errore! Impossibile leggere il DB dei log: la sessione di default è nulla!");
				}
				buildReadingInternalDatabaseDescriptor(ls.getServer(), ls.getUser(), ls.getPassword());
			}
			if (iReadingDBDescriptor==null)
			{				
				throw new RuntimeException("Errore! Impossibile creare una connessione per leggere il DB dei log.");
			}

			iReadConnection = DriverManager.getConnection(iReadingDBDescriptor.getUrl(), iReadingDBDescriptor.getUserName(), iReadingDBDescriptor.getPassword());
		}
		return iReadConnection;
	}

	public boolean isLogEnabled() {
		return isEnabled;
	}

	public String getProviderName() {
		return iProviderName;
	}

	/**
	 * UTILE PER TESTARE IL CARICAMENTO DEL FILE
	 */
	public static void main(String[] args) {
		ProviderLogDatabaseManager p = new ProviderLogDatabaseManager();
		p.init("logserver.example", "loguser", "", "asdasdasd", "W_LOGUSER");
	}

	private boolean isLogRemoteRequired;
	/**
	 * True once a table and insert statement have been set up successfully.
	 */
	public boolean isLogRemoteRequired() {
		return isLogRemoteRequired;
	}

	/**
	 * Does nothing while writing is on; otherwise repeats init with the values stored by the last
	 * init.
	 */
	public void reconnect() {
		if (!isEnabled)
		{
			init(iAS400, iUsr, iPwd, iProviderName, iLibrary);
		}		
	}
}
