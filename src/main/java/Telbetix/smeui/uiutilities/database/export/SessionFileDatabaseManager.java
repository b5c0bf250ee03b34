/*
 * Runs an embedded HSQLDB server over a file database that holds log records, and offers JDBC
 * helpers against it. startServer chooses a root folder and a database file named after the global
 * log file, a timestamped database name and a free port. It then starts the server on localhost,
 * creates the table of the ALL logger, tunes result memory and schedules a periodic
 * CleanOldLogTask. Every connection is built from one cached DBDescriptor, which stopServer clears
 * so the next start builds it again. A single instance is created lazily by getInstance and shared
 * by all callers.
 */
package Telbetix.smeui.uiutilities.database.export;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.LogManager.LOGGER;
import Telbetix.smec_s.utility.SocketUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uiutilities.database.export.exceptions.DBCreatorException;
import Telbetix.smeui.uiutilities.database.export.executor.jdbc.DBDescriptor;
import Telbetix.smeui.uiutilities.database.export.operations.api.OperationParam;
import Telbetix.smeui.uiutilities.database.export.operations.api.OperationType;
import Telbetix.smeui.uiutilities.file.UIFileServicesManager;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.hsqldb.Server;

public class SessionFileDatabaseManager {
	/**
	 * Base database name; startServer appends an underscore and the current time in milliseconds
	 * to it.
	 */
	private static final String _LOOCUP_DB = "LOOCUP_DB";
	/**
	 * Non-null once startServer has created the server; while it is non-null, startServer does
	 * nothing. stopServer stops it and sets it back to null.
	 */
	Server hsqlServer = null;
	private DBDescriptor descr;

	private String defaultDBName;
	private String databaseRootPath;
	
	private String databasePath;

	/**
	 * Set true only after every startup step has succeeded, and false again by a caught
	 * DBCreatorException or by stopServer.
	 */
	private boolean fileServerIsStarted = false;
	
	private Hashtable<LOGGER, String> iHashInsert;
	private int defaultDBPort;
	/**
	 * Suffix counter for createTableForLogger with autoIncrement: the first such table gets suffix
	 * 1, the next 2, and so on.
	 */
	private int tableCount = 0;
	
	private ScheduledExecutorService scheduler;
	private CleanOldLogTask cleanOldLogTask;
	/**
	 * 8 days is 691200 seconds; manageDBCleanPeriodParam overwrites this only when the parameter
	 * parses to a positive amount.
	 */
	private int cleanDbLogPeriod = 8*24*3600;// 8 giorni in secondi
	
	
	
	public boolean isDBServerStarted() {
		return fileServerIsStarted;
	}

	public void setFileServerIsStarted(boolean fileServerIsStarted) {
		this.fileServerIsStarted = fileServerIsStarted;
	}

	private static SessionFileDatabaseManager instance;

	public static SessionFileDatabaseManager getInstance() {
		if (instance == null) {
			instance = new SessionFileDatabaseManager();
		}
		return instance;
	}

	private SessionFileDatabaseManager() {
	}

	/**
	 * Mi aspetto che in MainApplication.DB_LOG_CLEAN_PERIOD ci sia
	 * una intera positiva seguita da un carattere che può essere s|S|m|M|h|H|d|D
	 * cioè secondi|minuti|ore|gg
	 * Calcolo cleanDbLogPeriod il quale rappresenta il periodo di tempo in secondi
	 * che intercorre tra 2 successive esecuzioni di CleanOldLogTask
	 * Se non esiste allora verrà usato 8 gg come valore di default
	 */
	private void manageDBCleanPeriodParam() {
		// A null value or "NO" in any case keeps the default. For "2h" the unit gives base 3600
		// and the number 2, so the period becomes 7200 seconds. "0d" parses but is not positive,
		// so the default stays.
		if(MainApplication.DB_LOG_CLEAN_PERIOD!=null && !"NO".equalsIgnoreCase(MainApplication.DB_LOG_CLEAN_PERIOD)){
			//NON VIENE GESTITO none POICHE NON HA SENSO FORMALE, TANTOVALE PASSARE NO!!!
			int base=1;//di default sono secondi
			char lastChar = MainApplication.DB_LOG_CLEAN_PERIOD.charAt(MainApplication.DB_LOG_CLEAN_PERIOD.length()-1);
			switch (lastChar) {
			case 's':
			case 'S':
				base=1;
				break;
			case 'm':
			case 'M':
				base=60;
				break;
			case 'h':
			case 'H':
				base=3600;
				break;
			case 'd':
			case 'D':
				base = 24*3600;
				break;

			default://se lastChar non fosse un'unità di tempo valida
				base=-1;//allora imposto base a -1 per gestire l'anomalia
				LogManager.warn(LOGGER.ALL, "Parametro "+MainApplication.DB_LOG_CLEAN_PERIOD+" non valido. La pulitura dei log su database avverà ogni 8gg");
				break;
			}
			if(base>0){
				try{
					// Drops the unit character and parses the rest; a parse failure only logs the
					// warning and keeps the default.
					int period=Integer.parseInt(MainApplication.DB_LOG_CLEAN_PERIOD.substring(0,
							MainApplication.DB_LOG_CLEAN_PERIOD.length()-1));
					if(period>0){
						this.cleanDbLogPeriod=period*base;
						LogManager.info(LOGGER.ALL, "Impostata pulitura periodica dei log su DB ogni "+this.cleanDbLogPeriod+" secondi");
					}
				}catch(Exception e){
					LogManager.warn(LOGGER.ALL, "Parametro "+MainApplication.DB_LOG_CLEAN_PERIOD+" non valido. La pulitura dei log su database avverà ogni 8gg");
				}
			}
		}
	}
	private void setDefaultDBPort(int defaultDBPort) {
		this.defaultDBPort = defaultDBPort;
	}
	
	public String getDatabasePath() {
		return databasePath;
	}
	

	private void setDatabasePath(String databasePath) {
		this.databasePath = databasePath;
	}
	
	public String getDatabaseRootPath() {
		return databaseRootPath;
	}
	
	public void setDatabaseRootPath(String databaseRootPath) {
		this.databaseRootPath = databaseRootPath;
	}



	/**
	 * Does nothing when the DB log server is disabled or a server already exists. The steps run in
	 * order: the path, name and port must be set before the server starts, and the table and SQL
	 * settings need the running server.
	 */
	public void startServer() {
		if(MainApplication.DISABLE_DB_LOG_SERVER){
			return;
		}
		if (hsqlServer == null) {
			try {
				int vPortNum = -1;
				if(databaseRootPath == null)
					databaseRootPath = getDefaultDatabaseRootPath();
				
				String path = databaseRootPath
						+ File.separator + LogManager.getGlobalLogFileName();//mi costruisco il path del db
				setDatabasePath(path);
				
				// Gives each start its own database name inside the same database file path.
				setDefaultDBName(_LOOCUP_DB+"_"+System.currentTimeMillis());
				
				
				
				// Searches ports 6000 to 65000; -1 means no free port was found and aborts the
				// start.
				vPortNum = SocketUtility.findFreePort(6000, 65000);
				
				
				if (vPortNum==-1)
					throw new DBCreatorException("Errore! Impossibile determinare una porta per il database.");
				System.out.println("SessionFileDatabaseManager utilizza porta "+ vPortNum);
				setDefaultDBPort(vPortNum);//trovo una porta libera
				hsqlServer = new Server();
				hsqlServer.setLogWriter(null);
				hsqlServer.setSilent(true);
		
				if(defaultDBName==null)
					defaultDBName= _LOOCUP_DB + System.currentTimeMillis();
				hsqlServer.setDatabaseName(0, defaultDBName);
				hsqlServer.setDatabasePath(0, "file:" + databasePath);
				
				hsqlServer.setPort(getDefaultDBPort());
				// Only this machine reaches the server, as the descriptor's URL names localhost.
				hsqlServer.setAddress("localhost");
				hsqlServer.start();
				String tableName = LOGGER.ALL.getTableName();
				// Creates the ALL logger table with grid type GLOB_LOG_DB and no suffix. This is
				// the first descriptor request after a start, so it fixes the cached URL to the
				// current default name and port.
				createTableForLogger(tableName, UIFileServicesManager.GLOB_LOG_DB, false);
	
	
				// Caps the rows HSQLDB keeps in memory for query results at 10000, for this
				// session and as the database default.
				execSql(getDefaultDBName(), getDefaultDBPort(), "SET SESSION RESULT MEMORY ROWS 10000");
				execSql(getDefaultDBName(), getDefaultDBPort(), "SET DATABASE DEFAULT RESULT MEMORY ROWS 10000");
				
				manageDBCleanPeriodParam();//andiamo a vedere se il parametro cleanDbLogPeriod è stato passato dall'utente
				// The first cleanup runs 10 seconds after start, then every cleanDbLogPeriod
				// seconds, on a single background thread.
				if(cleanDbLogPeriod>0 && !MainApplication.DISABLE_DB_LOG_SERVER){
					cleanOldLogTask = new CleanOldLogTask(cleanDbLogPeriod);
					scheduler  = Executors.newSingleThreadScheduledExecutor();
					scheduler.scheduleAtFixedRate(cleanOldLogTask, 10, cleanDbLogPeriod, TimeUnit.SECONDS);
				}
				fileServerIsStarted = true;
			} catch (DBCreatorException e) {
				fileServerIsStarted = false;
				e.printStackTrace();
				if (hsqlServer != null)
					hsqlServer.stop();
			}
		}
	}

	public String getDefaultDatabaseRootPath() {
		return FileUtility.getLoocupAPPDATASubpath("DATABASE");
	}
	
	public int getDefaultDBPort() {
		return defaultDBPort;
	}

	/**
	 * Maps ALL to GLOB_LOG_DB and QUE to QUE_LOG; any other logger gives -1.
	 */
	public int getGridType(LOGGER logger) {
		int CURRENT_TYPE = -1;
		switch(logger){
			case ALL: CURRENT_TYPE=  UIFileServicesManager.GLOB_LOG_DB;
				break;
			case QUE: CURRENT_TYPE = UIFileServicesManager.QUE_LOG;
				break;
		}
		return CURRENT_TYPE;
	}
	

	/**
	 * Clearing descr lets the next startServer build a URL with the new name and port.
	 */
	public void stopServer() {
		if (hsqlServer != null){
			hsqlServer.stop();
			hsqlServer = null;
		}
		descr = null;
		fileServerIsStarted = false;
	}
	
	public DBDescriptor getInternalDefaultDatabaseDescriptor(){
		return getInternalDatabaseDescriptor(getDefaultDBName(), getDefaultDBPort());
	}
	public DBDescriptor getInternalDatabaseDescriptor(String aDatabaseName,int aDatabasePort){
		// The descriptor is built once and cached until stopServer clears it, so the name and port
		// passed on the first call fix the URL for every later call; a call with another database
		// or port still gets the first URL.
		if (descr == null) {
			descr = new DBDescriptor();
			descr.setDialect("org.hibernate.dialect.HSQLDialect");
			descr.setDriverName("org.hsqldb.jdbc.JDBCDriver");
			descr.setUrl("jdbc:hsqldb:hsql://localhost" + (aDatabasePort > 0 ? (":" + aDatabasePort) : "") + "/"+aDatabaseName);
			descr.setUserName("sa");
			descr.setPassword("");
		}
		return descr;
	}
	
	public String create(UIGridXmlObject aTable, String aTableName,String aDatabaseName,int aDatabasePort)
			throws DBCreatorException {
		return create(aTable,aTableName,aDatabaseName,aDatabasePort,OperationType.CREATE_NO_INSERT);
	}
	public String create(UIGridXmlObject aTable, String aTableName,
			String aDatabaseName,int aDatabasePort,OperationType aOperationType)
			throws DBCreatorException {
		// A null operation type falls back to recreating the table without inserting records.
		OperationType vOperType = OperationType.CREATE_NO_INSERT;//di default viene ricreata la table senza inserire record
		if(aOperationType !=null)
			vOperType = aOperationType;
		DBDescriptor descr = getInternalDatabaseDescriptor(aDatabaseName, aDatabasePort);
		
		DatabaseBuilder db = new DatabaseBuilder();
		OperationParam param = new OperationParam();
		param.setTableName(aTableName);
		param.setTable(aTable);
		param.setDestinationDescriptor(descr);
		param.setConcatPrimaryKey(false);
		param.setModeMaxColLength(UIGridXmlObject.ComputeColWidthMode.GRID.getMode());		
		return (String) db.buildDatabase(vOperType, param);
	}


	/**
	 * Opens a new connection on each call; the caller owns it and must close it.
	 */
	public Connection getConnection(String aDatabaseName,int aDatabasePort) throws SQLException{
		DBDescriptor descr = getInternalDatabaseDescriptor(aDatabaseName, aDatabasePort);
		return DriverManager.getConnection(descr.getUrl(), descr.getUserName(),
				descr.getPassword());
	}
	
	/**
	 * A null name or a port of zero or less falls back to the defaults. It prints columns 1 to 7
	 * of each row, then the catalog names of the metadata columns. SQL errors are only printed,
	 * and the result is "OK" in every case.
	 */
	public String execQuery(String aDatabaseName,int aDatabasePort,String aQuery){
		String dbname = aDatabaseName;
		if(dbname == null)
			dbname = getDefaultDBName(); 
		
		int dbport = aDatabasePort;
		if(dbport <= 0)
			dbport= getDefaultDBPort();
		try {
			
			ResultSet rs = getConnection(dbname,dbport).createStatement().executeQuery(aQuery);
			ResultSetMetaData rsm = rs.getMetaData();

			while(rs.next()) {
				for (int columnIndex = 1; columnIndex < 8; columnIndex++) {
					System.out.println(columnIndex + rs.getString(columnIndex));
				}
			}
			for (int columnIndex = 1; columnIndex < rsm.getColumnCount(); columnIndex++) {
				System.out.println(columnIndex + rsm.getCatalogName(columnIndex));
			}				
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return "OK";
	}
	
	public boolean execSql(String aDatabaseName,int aDatabasePort,String sql){
		String dbname = aDatabaseName;
		if(dbname == null)
			dbname = getDefaultDBName(); 
		
		int dbport = aDatabasePort;
		if(dbport <= 0)
			dbport= getDefaultDBPort();
		
		// Connection and statement are closed on exit. The result is true only when the statement
		// produced a result set, so DDL and SET statements return false, as does any SQLException.
		try (Connection conn = getConnection(dbname,dbport); Statement st = conn.createStatement()) {
			return st.execute(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public Connection getDefaultConnection() throws SQLException{
		return getConnection(getDefaultDBName(), getDefaultDBPort());
	}

	public String getDefaultDBName() {
		return defaultDBName;
	}

	public void setDefaultDBName(String aDBName) {
		this.defaultDBName = aDBName;
	}

	/**
	 * With autoIncrement, a name such as LOG becomes LOG1 on the first call and LOG2 on the next.
	 * The table is created in the default database and then switched to CACHED.
	 */
	public void createTableForLogger(String tableName, int aGridType,boolean autoIncrement) throws DBCreatorException {
		
		UIGridColumn[] c = UIFileServicesManager.getLogFileGridCol(aGridType);
		UIGridXmlObject tableGrid = new UIGridXmlObject(c);
		String vTableName = tableName;
		if(autoIncrement){
			tableCount++;
			vTableName += tableCount;
		}
		
		String s = create(tableGrid, vTableName, getDefaultDBName(), getDefaultDBPort());
		
		System.out.println("creata tabella:"+s);

		//Imposto la tabella in modalità caching su disco in modo che SessionFileDatabaseManager possa mantenere un minimo di cache ma non troppo dato che
		//in memoria ci potrebbero essere tabelle di una certa dimensione. 
		execSql(getDefaultDBName(), getDefaultDBPort(), "SET TABLE "+vTableName+" TYPE CACHED");
		
	}
	//elimina i file e le cartelle del database locale più vecchi di aNumDays giorni
	public void cleanOldDatabase(int aNumDays){
		String dbRootPath = getDatabaseRootPath();
		if(dbRootPath == null)
			dbRootPath = getDefaultDatabaseRootPath();
		
		File dbRootFile = new File(dbRootPath);
		
  if(dbRootFile!=null && dbRootFile.exists()){
  		// The 3600L makes the product long so large day counts don't overflow int; for aNumDays =
  		// 3 the cutoff is now minus 259200000 ms.
  		long t0 =  System.currentTimeMillis()-(aNumDays*3600L*24*1000);
  		FileUtility.deleteOlderFilesAndFolders(dbRootFile, t0);
   }else{
    	System.out.println("Attenzione: non posso cancellare i file di database locali perchè la cartella "+dbRootPath + " non esiste.");
  }
	}
	/**
	 * Permette di pulire il database eliminando tutti i messaggi più vecchi di
	 * 'periodInMIllis'
	 * @param periodInMIllis
	 */
	public void cleanOldRecord(long periodInMIllis) {
		String dbname = getDefaultDBName();
		int dbport = getDefaultDBPort();
		try {
			// TIME is compared with an epoch-millisecond cutoff; for periodInMIllis = 86400000,
			// rows older than one day are deleted. Failures are only printed.
			long timestamp = System.currentTimeMillis()-periodInMIllis;
			
			try (Connection conn = getConnection(dbname, dbport); Statement st = conn.createStatement()) {
				st.execute("delete from "+LOGGER.ALL.getTableName()+" where TIME<"+timestamp);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
}
