/*
 * Moves tables and files from external sources into a destination database, mostly a DB2400
 * library on the session system (MainGuiFrame.getSystem()), and builds grid previews of source
 * data before a move. Sources are generic JDBC, Oracle thin, ODBC aliases, CSV or S01 directories
 * read through the CsvJdbc driver, or an in-memory grid. Each path builds one UIDBMigrationEngine,
 * makes one migrate or preview call and then calls closeAll. The void variants run on a
 * ProgressionDialogThread and publish a message through the static iMsgQ, while the NoThread
 * variants run on the caller's thread, throw on failure and return the engine's message as XML.
 * Options travel in a Properties bag that is read for MAXCOL, the record format, the script, the
 * IASP and the preview row limit.
 */
package Telbetix.smeui.uidbmigration;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.FileExtensionFilenameFilter;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.ProgressionDialogThread;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.UIMessageInfo;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uifileservice.UIFileEditService;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.database.export.DatabaseBuilder;
import Telbetix.smeui.uiutilities.database.export.executor.jdbc.DBDescriptor;
import Telbetix.smeui.uiutilities.database.export.operations.api.OperationParam;
import Telbetix.smeui.uiutilities.database.export.operations.api.OperationType;
import Telbetix.smeui.uiutilities.database.export.utils.XMLSetupUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.dom4j.Document;

/**
 * Has only static members, so the single iMsgQ field is the only state shared between calls.
 */
public class UIDBMigrationManager{

   /**
    * Sentinel compared with the table or file name argument. When it matches, the engine migrates
    * every table (JDBC, Oracle, ODBC) or every file with the chosen extension in the directory
    * (CSV, S01) instead of a single one.
    */
   public final static String ALL_TABLES = "*ALL";

    /**
     * Each background job writes this at the end of its run(), after closeThread(). It therefore
     * holds the message of whichever job finished last, and readers should look at it only once
     * the job has ended.
     */
    public static UIMessageInfo iMsgQ=null;

  /**
   * Starts a background transfer from a JDBC source into the DB2400 library aAS400DestLib, signing
   * in with the session user and password. aUpd and MAXCOL are handed to the engine unchanged.
   * aDestFileName names the destination only for a single-table move. The method returns at once,
   * and the outcome arrives later in iMsgQ.
   */
  public static void migrateJdbcDB(final String aJdbcDriver, final String aJdbcConnection, final String aJdbcUser, final String aJdbcPwd, 
  		                     final String aTableName, final String aAS400DestLib, final int aUpd, final String aDestFileName, final Properties aFreeParams){
  	// MAXCOL falls back to -1 when aFreeParams is null or when getInt cannot use the value, so the
  	// engine always receives an int.
  	final int vMaxCol                = UIDBMigrationUtility.getInt(aFreeParams != null ? aFreeParams.getProperty("MAXCOL") : "-1", -1);
  	final String vRecordFormat         = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationUtility.TRACCIATO) : null;
  	final Oggetto vScp = UIDBMigrationUtility.getScript(aFreeParams);
    // The IASP value, possibly null, becomes part of the destination URL built by createUrl.
    final String vIASP = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationModule.IASP) : null; 

  	// Anonymous job: run() calls doJob(), then closeThread(), then copies its private vMsgQ into
  	// the static iMsgQ. Everything doJob needs is captured from the final parameters and locals
  	// above.
  	ProgressionDialogThread vThread = new ProgressionDialogThread("JDBC transfer"){
  		UIMessageInfo vMsgQ=null;
  		public void run(){
    		doJob();
    		closeThread();
    		iMsgQ = vMsgQ;  		
  			return;
  		}
  		
  		public void doJob(){
  			UIDBMigrationEngine vDBMEngine = null;
  			try{
  				// The destination URL combines the DB2400 name, the session system, the
  				// destination library and the optional IASP. The engine receives the caller's JDBC
  				// settings as the source and the DB2400 driver class with the session credentials
  				// as the destination. The SSO flag comes from the network server for this client
  				// session.
  				String vUrl = UIDBMigrationUtility.createUrl(UIFileEditService.Database.DB2400.name(), MainGuiFrame.getSystem(), aAS400DestLib, vIASP);
  				vDBMEngine = new UIDBMigrationEngine(aJdbcDriver, aJdbcConnection, aJdbcUser, aJdbcPwd, null, UIFileEditService.Database.DB2400.getDriverClass() ,vUrl , MainGuiFrame.getUser(), MainGuiFrame.getPassword(), null, aUpd, vMaxCol, AbstractNetServer.getInstance().isSSOConnectionType(MainGuiFrame.getClientSessionID()),  aFreeParams);
  				// ALL_TABLES.equals(aTableName) tolerates a null name, which then takes the
  				// single-table branch and reaches migrateSingleTable as null.
  				if (ALL_TABLES.equals(aTableName)){
  					setText("Migrating all tables....");
  					vDBMEngine.migrateAllTables();
	  			 	// Both branches set the same MSG.0320 message with 80. The LoocupMessage the
	  			 	// engine returns is not read on this path.
	  			 	vMsgQ = new UIMessageInfo(80, this, LangManager.getMessage("MSG.0320"), "");
  				}
  				else{
  					setText("Migrating \"" + aTableName + "\" table....");
  					vDBMEngine.migrateSingleTable(aTableName, vScp, vRecordFormat, aDestFileName);
	  			 	vMsgQ = new UIMessageInfo(80, this, LangManager.getMessage("MSG.0320"), "");
  				}
  			}
  			catch(Exception exc){
  				// Any failure, including one in createUrl or the engine constructor, is logged
  				// twice: once to the general error log and once to the DBM logger with the current
  				// dialog text. It then becomes MSG.0319 with 90, carrying the exception's
  				// localized text, so no exception leaves the thread.
  				LogManager.error(exc);
  				LogManager.log(LogManager.LOGGER.DBM, getText(), exc);
  				vMsgQ = new UIMessageInfo(90, this, LangManager.getMessage("MSG.0319", exc.getLocalizedMessage()), "");
  			}
  			finally{
  				// Closing in finally releases the engine after both success and failure.
  				// vDBMEngine stays null, and closeAll is skipped, when construction itself failed.
  				if(vDBMEngine != null){
          	LogManager.logSYSOUT(" ******** ****** Chiusura DB ****** ***********");
  					vDBMEngine.closeAll();
  				}
  				vDBMEngine = null;  				
  			}
  		}
  	};
  	
  	// Nothing after doThread() reads the job's outcome; callers get it from iMsgQ.
  	vThread.doThread();
  	return;
	}

  /**
   * Same transfer as migrateJdbcDB, but on the caller's thread. It returns the engine's
   * LoocupMessage as an XML string and rethrows any failure after logging it. An empty, non-*ALL
   * table name is rejected before any migration call, but only after the engine has been built.
   */
  private static String migrateJdbcDBNoThread(final String aJdbcDriver, final String aJdbcConnection, final String aJdbcUser, final String aJdbcPwd,
          final String aTableName,     final String aAS400DestLib, final int aUpd,
          final String aDestFileName, final Properties aFreeParams) throws Exception{
  	final int vMaxCol                  = UIDBMigrationUtility.getInt(aFreeParams != null ? aFreeParams.getProperty("MAXCOL") : "-1", -1);
  	final String vRecordFormat         = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationUtility.TRACCIATO) : null; 
    final Oggetto vScp                 = UIDBMigrationUtility.getScript(aFreeParams);
    
    String vResult = null;
    UIDBMigrationEngine vDBMEngine = null;  
    String vText= null;
    final String vIASP = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationModule.IASP) : null; 
    try{
    	String vUrl = UIDBMigrationUtility.createUrl(UIFileEditService.Database.DB2400.name(), MainGuiFrame.getSystem(), aAS400DestLib, vIASP); 
    	vDBMEngine = new UIDBMigrationEngine(aJdbcDriver, aJdbcConnection, aJdbcUser, aJdbcPwd, null, UIFileEditService.Database.DB2400.getDriverClass(), vUrl,
  					                             MainGuiFrame.getUser(), MainGuiFrame.getPassword(), null ,aUpd, vMaxCol, AbstractNetServer.getInstance().isSSOConnectionType(MainGuiFrame.getClientSessionID()), aFreeParams);
      // A null aTableName throws NullPointerException here, inside the try. It is logged and
      // rethrown like any other failure.
      if (aTableName.equals(ALL_TABLES)){
        vText="Migrating all tables....";
        LoocupMessage vMsg = vDBMEngine.migrateAllTables();	  			 	
        vResult = vMsg.toXmlString();
      }
      else{
        if (StringUtility.isEmpty(aTableName))
        	throw new Exception("Nome tabella da esportare non definito!");
        vText="Migrating \"" + aTableName + "\" table....";
        LoocupMessage vMsg = vDBMEngine.migrateSingleTable(aTableName, vScp, vRecordFormat, aDestFileName);
  			vResult = vMsg.toXmlString(); 
      }
    }
    catch(Exception exc){
      // vText is still null when the failure came from createUrl or the engine constructor, so the
      // DBM log entry then has no step text.
      LogManager.error(exc);
    	LogManager.log(LogManager.LOGGER.DBM, vText, exc);      
    	throw exc;
    }
    finally{
    	// Close errors are swallowed so they cannot replace the exception rethrown from the catch
    	// block or the result about to be returned.
    	try{if (vDBMEngine != null){vDBMEngine.closeAll();}}catch(Exception excIgnore){}
    	vDBMEngine = null;  				
    }
    return vResult;
	}

  /**
   * Builds a preview grid of one table from a JDBC source with no destination, since the
   * six-argument engine constructor takes only source settings. The row limit comes from
   * DBMMAXROW, and the record format and script come from the same Properties.
   */
  private static UIGridXmlObject buildJdbcMatrix(final String aJdbcDriver, final String aJdbcConnection, final String aJdbcUser, final String aJdbcPwd, final String aTableName,
                                                 final Properties aFreeParams) throws Exception{
    // Only the connection string is checked; driver, user and password may be null and are passed
    // through.
    if (aJdbcConnection == null) throw new Exception("Connection is not valid.");
    UIGridXmlObject xmlEXBResult = null;

    UIDBMigrationEngine vDBMEngine = null;

    vDBMEngine = new UIDBMigrationEngine(aJdbcDriver, aJdbcConnection, aJdbcUser, aJdbcPwd, null, aFreeParams);

    int vMaxRow = -1; 
    // Example: DBMMAXROW "200" gives 200. "abc" throws NumberFormatException and a null
    // aFreeParams throws NullPointerException; both are caught and give -1.
    try{vMaxRow = Integer.parseInt((String) aFreeParams.get(UIDBMigrationModule.DBMMAXROW));}
    catch(Exception exc){vMaxRow = -1;}
    
    String vRecordFormat = aFreeParams != null ? aFreeParams.getProperty(UIDBMigrationUtility.TRACCIATO) : null;
    xmlEXBResult = vDBMEngine.getImportPreview(aTableName, UIDBMigrationUtility.getScript(aFreeParams), vRecordFormat, vMaxRow);    

    vDBMEngine.closeAll();

    vDBMEngine = null;

    return xmlEXBResult;
  }
  
  /**
   * Query form of buildJdbcMatrix: it previews the rows of aQry instead of a table. It always
   * passes no script, a row limit of -1 and a null last argument, so DBMMAXROW is never consulted.
   */
  private static UIGridXmlObject buildJdbcMatrixQry(final String aJdbcDriver, final String aJdbcConnection, final String aJdbcUser, final String aJdbcPwd, final String aQry,
          final Properties aFreeParams) throws Exception{
		if (aJdbcConnection == null) throw new Exception("Connection is not valid.");
		UIGridXmlObject xmlEXBResult = null;
		UIDBMigrationEngine vDBMEngine = null;
		vDBMEngine = new UIDBMigrationEngine(aJdbcDriver, aJdbcConnection, aJdbcUser, aJdbcPwd, null, aFreeParams);
		String vRecordFormat = aFreeParams != null ? aFreeParams.getProperty(UIDBMigrationUtility.TRACCIATO) : null;
		xmlEXBResult = vDBMEngine.getImportPreviewQry(aQry, null, vRecordFormat,-1, null);    
		vDBMEngine.closeAll();
		vDBMEngine = null;
		return xmlEXBResult;
	}  
  
  public static UIGridXmlObject buildOracleMatrix(final String aServerIP, final String aDBName, final String aOrcUser, 
   		                                                                   final String aOrcPwd,   final String aTableName, final Properties aFreeParams) throws Exception{

   if (aServerIP == null || aDBName == null) throw new Exception("Connection is not valid.");
  	final String vOrcDriver     = "oracle.jdbc.driver.OracleDriver";
  	final String vOrcConnection = "jdbc:oracle:thin:@" + aServerIP + ":1521:" + aDBName;

    UIGridXmlObject xmlEXBResult = null;
    UIDBMigrationEngine vDBMEngine = null;

    vDBMEngine = new UIDBMigrationEngine(vOrcDriver, vOrcConnection, aOrcUser, aOrcPwd, null, aFreeParams);

    int vMaxRow = -1; 
    try{vMaxRow = Integer.parseInt((String) aFreeParams.get(UIDBMigrationModule.DBMMAXROW));}
    catch(Exception exc){vMaxRow = -1;}

    String vRecordFormat = aFreeParams != null ? aFreeParams.getProperty(UIDBMigrationUtility.TRACCIATO) : null;
    
    xmlEXBResult=  vDBMEngine.getImportPreview(aTableName, UIDBMigrationUtility.getScript(aFreeParams), vRecordFormat, vMaxRow);

    vDBMEngine.closeAll();
    vDBMEngine = null;
    return xmlEXBResult;
  }

  /**
   * Background Oracle transfer into a DB2400 library, built like migrateJdbcDB but on the
   * port-1521 thin URL. For a single table the destination name is derived from the source name
   * rather than passed in. Failures are logged inside the job and not rethrown.
   */
  public static void migrateOracleDB(final String aServerIP, final String aDBName, final String aJdbcUser, final String aJdbcPwd, 
                              final String aTableName,  final String aAS400DestLib, final int aUpd, final Properties aFreeParams){
  	final String vOrcDriver     = "oracle.jdbc.driver.OracleDriver";
	final String vOrcConnection = "jdbc:oracle:thin:@" + aServerIP + ":1521:" + aDBName;
	final String vOrcUser										= aJdbcUser;
	final String vOrcPwd											= aJdbcPwd;

  	final String vOrcTableName = aTableName;

  	final String vAS400DestLib = aAS400DestLib;
  	final int vUpd 			  = aUpd;
  	final int vMaxCol                  = UIDBMigrationUtility.getInt(aFreeParams != null ? aFreeParams.getProperty("MAXCOL") : "-1", -1);
  	final String vRecordFormat         = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationUtility.TRACCIATO) : null; 
  	final Oggetto vScp = UIDBMigrationUtility.getScript(aFreeParams);
  	
  	final Properties vFreeParams = aFreeParams;    
    final String vIASP = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationModule.IASP) : null;
  	ProgressionDialogThread vThread = new ProgressionDialogThread("Oracle transfer"){
  		UIMessageInfo vMsgQ=null;
  		public void run(){
    		doJob();
    		closeThread();
    		iMsgQ = vMsgQ;
  			return;
  		}
  		
  		public void doJob(){
  			UIDBMigrationEngine vDBMEngine = null;
			try{
				String vUrl = UIDBMigrationUtility.createUrl(UIFileEditService.Database.DB2400.name(), MainGuiFrame.getSystem(), vAS400DestLib, vIASP);
				vDBMEngine = new UIDBMigrationEngine("oracle.jdbc.driver.OracleDriver", vOrcConnection, vOrcUser, vOrcPwd, null, UIFileEditService.Database.DB2400.getDriverClass() ,vUrl , MainGuiFrame.getUser(), MainGuiFrame.getPassword(), null, vUpd, vMaxCol, AbstractNetServer.getInstance().isSSOConnectionType(MainGuiFrame.getClientSessionID()), vFreeParams);
				if (vOrcTableName.equals(ALL_TABLES)){
			    	
					setText("Migrating all tables....");
		    	vDBMEngine.migrateAllTables();
				}
				else{
					// The destination name is the part after the last dot, with double quotes
					// removed. "\"SALES\".\"ORDERS\"" becomes "\"ORDERS\"" and then ORDERS. A name
					// with no dot is used whole, because lastIndexOf returns -1 and substring
					// starts at 0.
					String vDestTableName = vOrcTableName.substring(vOrcTableName.lastIndexOf(".") + 1);
					vDestTableName = StringUtility.replaceString(vDestTableName, "\"", "");
					setText("Migrating \"" + vOrcTableName + "\" table....");
					vDBMEngine.migrateSingleTable(vOrcTableName, vScp, vRecordFormat, vDestTableName);
				}
				vDBMEngine.closeAll();
			}
			catch(Exception exc){
				LogManager.error(exc);
				LogManager.log(LogManager.LOGGER.DBM, getText(), exc);
			}
			finally{				
				vDBMEngine = null;
			}
		}
  	};
  	vThread.doThread();
  	
  	return;
	}
  
  
/**
 * Caller-thread Oracle transfer. It uses the same engine and destination-name rule as
 * migrateOracleDB, but it logs and rethrows failures and returns nothing. The record format is
 * read only for a single-table move; the *ALL path migrates without it.
 */
public static void migrateOracleDBNoThread(final String aServerIP, final String aDBName, final String aJdbcUser, final String aJdbcPwd, 
        final String aTableName,  final String aAS400DestLib, final int aUpd,
		final Properties aFreeParams) throws Exception{
	
	final String vOrcDriver     = "oracle.jdbc.driver.OracleDriver";
	final String vOrcConnection = "jdbc:oracle:thin:@" + aServerIP + ":1521:" + aDBName;
	final String vOrcUser										= aJdbcUser;
	final String vOrcPwd											= aJdbcPwd;
	
	final String vOrcTableName = aTableName;
	
	final String vAS400DestLib = aAS400DestLib;
	final int vUpd 			  = aUpd;
	final int vMaxCol                  = UIDBMigrationUtility.getInt(aFreeParams != null ? aFreeParams.getProperty("MAXCOL") : "-1", -1);
	final Oggetto vScp = UIDBMigrationUtility.getScript(aFreeParams);
	
	UIDBMigrationEngine vDBMEngine = null;
	String vText = null;     
	final String vIASP = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationModule.IASP) : null;
	try{
		String vUrl = UIDBMigrationUtility.createUrl(UIFileEditService.Database.DB2400.name(), MainGuiFrame.getSystem(), vAS400DestLib, vIASP);
		vDBMEngine = new UIDBMigrationEngine(vOrcDriver, vOrcConnection, vOrcUser, vOrcPwd, null, UIFileEditService.Database.DB2400.getDriverClass(), vUrl , MainGuiFrame.getUser(), MainGuiFrame.getPassword(), null, vUpd, vMaxCol, AbstractNetServer.getInstance().isSSOConnectionType(MainGuiFrame.getClientSessionID()), aFreeParams);
		if (vOrcTableName.equals(ALL_TABLES)){
			
			vText = "Migrating all tables....";
			vDBMEngine.migrateAllTables();
		}
		else{
			// Same derivation as in the threaded variant: the text after the last dot, with quotes
			// stripped.
			String vDestTableName = vOrcTableName.substring(vOrcTableName.lastIndexOf(".") + 1);
			vDestTableName = StringUtility.replaceString(vDestTableName, "\"", "");
			vText = "Migrating \"" + aTableName + "\" table....";
			String vRecordFormat = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationUtility.TRACCIATO) :null;                  
			vDBMEngine.migrateSingleTable(vOrcTableName, vScp, vRecordFormat, vDestTableName);
		}
		vDBMEngine.closeAll();
	}
	catch(Exception e){
		LogManager.error(e);
		LogManager.log(LogManager.LOGGER.DBM, vText, e);
		throw e;
	}   			
}

  /**
   * ODBC preview. The alias is prefixed with "jdbc:odbc:" and read through the JDBC-ODBC bridge
   * driver class. A null alias throws RuntimeException rather than the checked Exception the other
   * builders use. Row limit and record format work as in buildJdbcMatrix.
   */
  public static UIGridXmlObject buildOdbcMatrix(final String aOdbcConnection, final String aOdbcUser, final String aOdbcPwd, final String aTableName,
                                                final Properties aFreeParams) throws Exception{
    if (aOdbcConnection == null) throw new RuntimeException("Connection is not valid.");

    UIGridXmlObject xmlEXBResult = null;
  
    UIDBMigrationEngine vDBMEngine = null;
    vDBMEngine = new UIDBMigrationEngine("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:" + aOdbcConnection, aOdbcUser, aOdbcPwd, null, aFreeParams);
    
    int vMaxRow = -1; 
    try{vMaxRow = Integer.parseInt((String) aFreeParams.get(UIDBMigrationModule.DBMMAXROW));}
    catch(Exception exc){vMaxRow = -1;}
    
    String vRecordFormat = aFreeParams != null ? aFreeParams.getProperty(UIDBMigrationUtility.TRACCIATO) : null;
    xmlEXBResult = vDBMEngine.getImportPreview(aTableName, UIDBMigrationUtility.getScript(aFreeParams), vRecordFormat, vMaxRow);    

    vDBMEngine.closeAll();
    vDBMEngine = null;
    return xmlEXBResult;
  }
  
  /**
   * Background ODBC transfer into a DB2400 library that mirrors migrateJdbcDB. The source URL is
   * "jdbc:odbc:" plus the alias, so alias "SALES" gives "jdbc:odbc:SALES". Failures are logged and
   * end the job without being rethrown.
   */
  public static void migrateOdbcDB(final String aOdbcAlias, final String aOdbcUser, final String aOdbcPwd, 
                            final String aTableName, final String aAS400DestLib, final int aUpd,final String aDestFileName,
                            final Properties aFreeParams){

  	final String vOdbcAlias = aOdbcAlias;
	final String vOdbcUser = aOdbcUser;
	final String vOdbcPwd = aOdbcPwd;
	final String vTableName = aTableName;
	
	final String vAS400DestLib = aAS400DestLib;
	final int vUpd = aUpd;
	final int vMaxCol                  = UIDBMigrationUtility.getInt(aFreeParams != null ? aFreeParams.getProperty("MAXCOL") : "-1", -1);
	final String vRecordFormat         = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationUtility.TRACCIATO) : null; 
	final Oggetto vScp = UIDBMigrationUtility.getScript(aFreeParams);
	final String vDestFileName = aDestFileName;
	
	final Properties vFreeParams = aFreeParams;

	final String vIASP = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationModule.IASP) : null;  
	ProgressionDialogThread vThread = new ProgressionDialogThread("ODBC transfer"){
		UIMessageInfo vMsgQ=null;
  		public void run(){
    		doJob();
    		closeThread();
    		iMsgQ = vMsgQ;  		
  			return;
  		}
  		
  		public void doJob(){
  			UIDBMigrationEngine vDBMEngine = null;  				
			try{
				String vUrl = UIDBMigrationUtility.createUrl(UIFileEditService.Database.DB2400.name(), MainGuiFrame.getSystem(), vAS400DestLib, vIASP);
				vDBMEngine = new UIDBMigrationEngine("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:" + vOdbcAlias, vOdbcUser, vOdbcPwd, null, UIFileEditService.Database.DB2400.getDriverClass(), vUrl, MainGuiFrame.getUser(), MainGuiFrame.getPassword(), null, vUpd, vMaxCol, AbstractNetServer.getInstance().isSSOConnectionType(MainGuiFrame.getClientSessionID()), vFreeParams);
				// A null table name fails here with NullPointerException, which the catch below
				// logs like any other error.
				if (vTableName.equals(ALL_TABLES)){
					setText("Migrating all tables....");
					
					vDBMEngine.migrateAllTables();
				}
				else{
					setText("Migrating \"" + vTableName + "\" table....");
					vDBMEngine.migrateSingleTable(vTableName, vScp, vRecordFormat, vDestFileName);
				}
				vDBMEngine.closeAll();
			}
			catch(Exception exc){
				LogManager.error(exc);
				LogManager.log(LogManager.LOGGER.DBM, getText(), exc);
			}
			finally{  				
				vDBMEngine = null;  				
			}
  			return;
  		}
  	};

  	vThread.doThread();
}
 
  /**
   * Caller-thread ODBC transfer that returns the engine's LoocupMessage as XML, for either *ALL or
   * a single table. Failures are logged with the current step text and rethrown. The record format
   * is read only on the single-table path.
   */
  public static String migrateOdbcDBNoThread(final String aOdbcAlias, final String aOdbcUser, final String aOdbcPwd, 
                                            final String aTableName, final String aAS400DestLib, final int aUpd,
                                            final String aDestFileName,
                                            final Properties aFreeParams) throws Exception{

  	final String vOdbcAlias = aOdbcAlias;
	final String vOdbcUser = aOdbcUser;
	final String vOdbcPwd = aOdbcPwd;
	final String vTableName = aTableName;
	
	final String vAS400DestLib = aAS400DestLib;
	final int vUpd = aUpd;
	final String vDestFileName = aDestFileName;
	final int vMaxCol                  = UIDBMigrationUtility.getInt(aFreeParams != null ? aFreeParams.getProperty("MAXCOL") : "-1", -1);
	final Oggetto vScp = UIDBMigrationUtility.getScript(aFreeParams);
	
	String vResult = null; 
  	UIDBMigrationEngine vDBMEngine = null;  				
	String vText = null; 
	final String vIASP = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationModule.IASP) : null; 
	try{
		String vUrl = UIDBMigrationUtility.createUrl(UIFileEditService.Database.DB2400.name(), MainGuiFrame.getSystem(), vAS400DestLib, vIASP);
		vDBMEngine = new UIDBMigrationEngine("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:" + vOdbcAlias, vOdbcUser, vOdbcPwd, null, UIFileEditService.Database.DB2400.getDriverClass(), vUrl, MainGuiFrame.getUser(), MainGuiFrame.getPassword(), null, vUpd, vMaxCol, AbstractNetServer.getInstance().isSSOConnectionType(MainGuiFrame.getClientSessionID()), aFreeParams);
		if (vTableName.equals(ALL_TABLES)){
			vText = "Migrating all tables....";
			LoocupMessage vMsg = vDBMEngine.migrateAllTables();
		  			vResult = vMsg.toXmlString();
		}
		else{
			vText = "Migrating \"" + aTableName + "\" table....";
			String vRecordFormat = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationUtility.TRACCIATO) : null; 
			LoocupMessage vMsg = vDBMEngine.migrateSingleTable(vTableName,vScp,vRecordFormat,vDestFileName); 
	  		vResult = vMsg.toXmlString(); 
		}
		vDBMEngine.closeAll();
	}
	catch(Exception e){
		LogManager.error(e);
		LogManager.log(LogManager.LOGGER.DBM, vText, e);
		throw e;
	}      			
	return vResult;
}
	
	/**
	 * Background load of files in aDirURL through the CsvJdbc driver. Each file acts as a table
	 * named after the file without its extension. The directory check runs on the caller's thread
	 * and throws RuntimeException before any job starts.
	 */
	public static void migrateCSVFile(final String aDirURL, final String aCsvFileName, final String aSeparator, final boolean aHasHeader,
                               final String aFileExt, final int aColSize, final String aAS400DestLib, final int aUpd, 
                               final String aDestFileName, final Properties aFreeParams){
		
		File vCsvDir = FileUtility.getFile(aDirURL);
		
		if (! vCsvDir.isDirectory()) 
      throw new RuntimeException(aDirURL + " is not a directory");

  	final String vColSize = aColSize + "";
  	final int vMaxCol             = UIDBMigrationUtility.getInt(aFreeParams != null ? aFreeParams.getProperty("MAXCOL") : "-1", -1);
  	final String vRecordFormat         = aFreeParams != null ? aFreeParams.getProperty(UIDBMigrationUtility.TRACCIATO) : null; 
  	// When aFreeParams is given, the driver options are written into that same Properties object.
  	// The caller's bag then gains separator, suppressHeaders, fileExtension, charset and
  	// displaysize, and the engine receives it both as source properties and as free parameters.
  	final Properties vSrcProps  = aFreeParams != null ? aFreeParams : new Properties();
  	final Oggetto vScp = UIDBMigrationUtility.getScript(aFreeParams);
  	final Properties vFreeParams = aFreeParams;
		
  	// The encoding comes from the path built as directory, separator, name and extension. Example:
  	// "/data", "sales" and ".csv" give "/data/sales.csv".
  	final String vEnc = FileUtility.getEncoding(aDirURL + File.separator + aCsvFileName + aFileExt);

    final String vIASP = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationModule.IASP) : null; 
  	ProgressionDialogThread vThread = new ProgressionDialogThread("CSV Transfer"){
  		UIMessageInfo vMsgQ=null;
  		public void run(){
    		doJob();
    		closeThread();
    		iMsgQ = vMsgQ;  		
  			return;
  		}
  	
  		// The driver options are put in place inside the job, before the engine is built. The CSV
  		// source is opened with empty user and password.
  		public void doJob(){
  			vSrcProps.put("separator", aSeparator);
  			// suppressHeaders is the inverse of aHasHeader: a file with a header row gives "false"
  			// and a file without one gives "true".
  			vSrcProps.put("suppressHeaders", aHasHeader ? "false" : "true");
    		vSrcProps.put("fileExtension", aFileExt);
    		vSrcProps.put("charset", vEnc);
    	
    		vSrcProps.put("displaysize", vColSize);

    		UIDBMigrationEngine vDBMEngine = null;

  			try{
  				String vUrl = UIDBMigrationUtility.createUrl(UIFileEditService.Database.DB2400.name(), MainGuiFrame.getSystem(), aAS400DestLib, vIASP);
  				// If building the engine fails, the error is logged, vDBMEngine ends up null and
  				// the whole migration block below is skipped.
  				vDBMEngine = new UIDBMigrationEngine("org.relique.jdbc.csv.CsvDriver", "jdbc:relique:csv:" + aDirURL, "", "", vSrcProps, UIFileEditService.Database.DB2400.getDriverClass(), vUrl , MainGuiFrame.getUser(), MainGuiFrame.getPassword(), null, aUpd, vMaxCol, AbstractNetServer.getInstance().isSSOConnectionType(MainGuiFrame.getClientSessionID()), vFreeParams);  				  				
    	    }
    		catch(Exception exc){
    			LogManager.error(exc);
    			LogManager.log(LogManager.LOGGER.DBM, getText(), exc);
    			if (vDBMEngine != null) vDBMEngine.closeAll();
    			vDBMEngine = null;
    		}
  				
					if (vDBMEngine != null){
		    		if (aCsvFileName.equals(ALL_TABLES)){
			    		// Whole-directory mode lists the files whose names match aFileExt and
			    		// migrates each as its own table. It passes no record format and uses the
			    		// table name as the destination. A failure on one file is logged and the
			    		// loop moves on to the next.
			    		String [] vCsvFiles = FileUtility.getFile(aDirURL).list(new FileExtensionFilenameFilter(aFileExt));
			    		String vFileName = "";
		    			for (int i=0; i < vCsvFiles.length; i++){
		    				try{
			    				vFileName = vCsvFiles[i];
			    				// Example: "orders.csv" gives table "orders". A listed name
			    				// without a dot makes substring throw, and the per-file catch logs
			    				// that.
			    				vFileName = vFileName.substring(0, vFileName.lastIndexOf('.'));
				    			setText("Loading \"" + vFileName + aFileExt + "\" file....");
				    			vDBMEngine.migrateSingleTable(vFileName, vScp, null, vFileName);
					    	}
					    	catch(Exception exc){
								LogManager.error(exc);
								LogManager.log(LogManager.LOGGER.DBM, getText(), exc);
				    	}
		    		}
		    	}
		    	else{
		    		try{
			        setText("Loading \"" + aCsvFileName + aFileExt + "\" file....");
			        vDBMEngine.migrateSingleTable(aCsvFileName, vScp, vRecordFormat, aDestFileName);
		    		}
			      catch(Exception exc){
							LogManager.error(exc);
							LogManager.log(LogManager.LOGGER.DBM, getText(), exc);
						}
		    	}
		    	vDBMEngine.closeAll();
    			vDBMEngine = null;
				}
  		}
  	};
  	
  	vThread.doThread();
	}
	
	/**
	 * Caller-thread CSV load. It first checks that the destination library exists, then migrates
	 * one file or every file with aFileExt. The directory check, the library check and any
	 * migration failure are all thrown to the caller. The single-file path returns the engine's
	 * message as XML.
	 */
	public static String migrateCSVFileNoThread(final String aDirURL, final String aCsvFileName, final String aSeparator, final boolean aHasHeader,
										   final String aFileExt, final int aColSize, final String aAS400DestLib, final int aUpd, String aCsvFileDestName, 
										   final Properties aFreeParams) throws Exception{
		
		File vCsvDir = FileUtility.getFile(aDirURL);
		
		if (! vCsvDir.isDirectory()) 
			throw new Exception(aDirURL + " non \u00ef\u00bf\u00bd una directory");

		String result = "";
		String vSeparator = aSeparator;
		boolean vHasHeader = aHasHeader;
		String vFileExt = aFileExt;
		String vDirURL  = aDirURL;
		String vAS400DestLib = aAS400DestLib;
		String vCsvFileName = aCsvFileName;
		String vColSize = aColSize +"";
		int vUpd = aUpd;
       	boolean exist = false;
       	final int vMaxCol = UIDBMigrationUtility.getInt(aFreeParams != null ? aFreeParams.getProperty("MAXCOL") : "-1", -1);
      	final Oggetto vScp = UIDBMigrationUtility.getScript(aFreeParams);
      	// As in migrateCSVFile, a non-null aFreeParams is itself filled with the driver options.
      	final Properties vSrcProps = aFreeParams != null ? aFreeParams :new Properties();
      	
      	vSrcProps.put("separator", vSeparator);
      	vSrcProps.put("suppressHeaders", vHasHeader ? "false" : "true");
      	vSrcProps.put("fileExtension", vFileExt);
      	String vEnc = FileUtility.getEncoding(aDirURL + File.separator + aCsvFileName + aFileExt);
  		vSrcProps.put("charset", vEnc);
      	
      	vSrcProps.put("displaysize", vColSize);
      	final String vIASP = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationModule.IASP) : null; 
      	String vUrl = UIDBMigrationUtility.createUrl(UIFileEditService.Database.DB2400.name(), MainGuiFrame.getSystem(), vAS400DestLib, vIASP);
		UIDBMigrationEngine vDBMEngine = new UIDBMigrationEngine("org.relique.jdbc.csv.CsvDriver", "jdbc:relique:csv:" + vDirURL, "", "", vSrcProps, UIFileEditService.Database.DB2400.getDriverClass(), vUrl, MainGuiFrame.getUser(), MainGuiFrame.getPassword(), null, vUpd, vMaxCol, AbstractNetServer.getInstance().isSSOConnectionType(MainGuiFrame.getClientSessionID()), aFreeParams);
		// The library lookup runs only for a non-empty aAS400DestLib. An empty or null name leaves
		// exist false, so the check below throws.
		if (StringUtility.isNotEmptyString(aAS400DestLib))
			exist = TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(),"OJ","*LIB",aAS400DestLib);
		
		if (!exist) throw new Exception("Libreria non presente o errata");
					
		// In *ALL mode no record format is used, and a file that fails to migrate throws at once
		// and stops the loop.
		if (vCsvFileName.equals(ALL_TABLES)){
		  	String [] vCsvFiles = FileUtility.getFile(vDirURL).list(new FileExtensionFilenameFilter(vFileExt));
		  	String vSrcFileName = "";
		  	result = "";
			for (int i=0; i < vCsvFiles.length; i++){
			  	vSrcFileName = vCsvFiles[i];
			  	vSrcFileName = vSrcFileName.substring(0, vSrcFileName.lastIndexOf('.'));
			    	result += vDBMEngine.migrateSingleTable(vSrcFileName, vScp, null, vSrcFileName);
			}
		}
		else{
			String vRecordFormat = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationUtility.TRACCIATO) : null;                  
  			LoocupMessage vMsg = vDBMEngine.migrateSingleTable(vCsvFileName, vScp, vRecordFormat, aCsvFileDestName);
  			result = vMsg.toXmlString();   	
		}

		vDBMEngine.closeAll();
		
    	return result;
	}	
	
	/**
	 * Builds a preview grid of a CSV file, or of every matching file, without touching any
	 * destination. A blank separator is guessed from the file and then falls back to a fixed
	 * default. In *ALL mode a failed preview is retried with the other known separators. A
	 * non-empty aQuery replaces the file name as the preview source. A header that repeats a
	 * column name turns the driver's error into a message listing each duplicate.
	 */
	public static UIGridXmlObject buildCSVXmlMatrix(final String aDirURL, final String aCsvFileName, final String aSeparator, final boolean aHasHeader,
			   final String aFileExt, final int aColSize, final String aAS400DestLib, final int aUpd, 
			   String aCsvFileDestName, final int aNumRowMax, final Properties aFreeParams, String aQuery) throws Exception{
		
		String vSeparator = aSeparator;
		boolean vHasHeader = aHasHeader;
		String vFileExt = aFileExt;
		String vDirURL  = aDirURL;
		String vCsvFileName = aCsvFileName;
		String vColSize = aColSize +"";
		
		UIGridXmlObject xmlEXBResult = null;
		File vCsvDir = FileUtility.getFile(aDirURL);
		
		if (! vCsvDir.isDirectory())
			throw new Exception(aDirURL + " is not a directory");

		// A fresh Properties is used here, so, unlike migrateCSVFile, the caller's aFreeParams is
		// not filled with driver options.
		Properties vSrcProps = new Properties();
		// Every known separator starts as a key, and the table serves as the pool of separators
		// still to try in the retry loop.
		Hashtable <String,Boolean> vHashSep = new Hashtable<String,Boolean>();
		
		for (int i=0;i < UIDBMigrationUtility.CSV_SEPARATOR_CHAR.length;i++)
			vHashSep.put(UIDBMigrationUtility.CSV_SEPARATOR_CHAR[i],new Boolean(true));
		
		//aSeparator se passato faccio quello
		//altrimenti mi inviduo il separatore
		if (vSeparator == null || vSeparator.length() <= 0){
			// Example: directory "/data", file "sales" and extension ".csv" give "/data/sales.csv"
			// as the file handed to indovinaSeparatore.
			String vFileSrc = vCsvDir.getAbsolutePath() + File.separator + aCsvFileName + vFileExt;
			vSeparator = UIDBMigrationUtility.indovinaSeparatore(vFileSrc);
		}
		// Covers a guess that finds nothing; an empty value is then replaced by the second entry
		// of CSV_SEPARATOR_CHAR.
		if (vSeparator == null || vSeparator.length() <= 0)
			vSeparator = UIDBMigrationUtility.CSV_SEPARATOR_CHAR[1];
		
		vSrcProps.put("suppressHeaders", vHasHeader ? "false" : "true");
    // With a header row the driver also gets headerline "Text"; without one only suppressHeaders
    // "true" is set.
    if (vHasHeader)	vSrcProps.put("headerline", "Text");
    
    // All columns are read as String, so the preview shows raw text values.
    vSrcProps.put("columnTypes", "String");
    vSrcProps.put("displaysize", vColSize);
		vSrcProps.put("separator", vSeparator);
		vSrcProps.put("fileExtension", vFileExt);
  		String vEnc = FileUtility.getEncoding(aDirURL + File.separator + aCsvFileName + aFileExt);
  		vSrcProps.put("charset", vEnc);
		
  		UIDBMigrationEngine vDBMEngine = null;
   		// The null destination arguments and the -1 update and column values go with an engine
   		// that is only asked for previews here.
   		vDBMEngine = new UIDBMigrationEngine("org.relique.jdbc.csv.CsvDriver", "jdbc:relique:csv:" + vDirURL, "", "", vSrcProps, null, null, null, null, null, -1, -1, null, aFreeParams);
    	
    	// The enumeration is taken once, before the file loop. All files draw from the same
    	// remaining separators, so a separator already consumed for one file is not offered again
    	// for the next.
    	Enumeration<String> vKeys = vHashSep.keys();     
    	Oggetto vScript = null;
    	String vTracciato = aFreeParams!=null?aFreeParams.getProperty(UIDBMigrationUtility.TRACCIATO):null;  
		// xmlEXBResult is overwritten for each file, so the grid returned is the preview of the
		// last file whose preview succeeded.
		if (vCsvFileName.equals(ALL_TABLES)){
		  	String [] vCsvFiles = FileUtility.getFile(vDirURL).list(new FileExtensionFilenameFilter(vFileExt));
		  	String vTemp = "";
			for (int i=0; i < vCsvFiles.length; i++){
			  	vTemp = vCsvFiles[i];
			  	vTemp = vTemp.substring(0, vTemp.lastIndexOf('.'));
			  	// in caso di errore si riprova con il separatore successivo
			  	while (vKeys.hasMoreElements()){
			  		// On success, break leaves the while loop. If the enumeration runs out without
			  		// a success, that file gets no preview and the for loop goes on to the next
			  		// file.
			  		try{
			  			xmlEXBResult = vDBMEngine.getImportPreview(vTemp, vScript, vTracciato, aNumRowMax);
			  			break;
			  		}
			  		catch(UIDBMigrationException  exc){
			  			if (exc instanceof UIDBMigrationException){
			  				// The failing separator is removed from the pool and the next key is
			  				// taken. The engine is then closed and rebuilt with the updated
			  				// properties through the six-argument constructor.
			  				vHashSep.remove(vSeparator);
			  				vSeparator = vKeys.nextElement();
			  				vDBMEngine.closeAll();
			  				vSrcProps.put("separator",vSeparator);
			  				vDBMEngine = new UIDBMigrationEngine("org.relique.jdbc.csv.CsvDriver", "jdbc:relique:csv:"+vDirURL, "", "", vSrcProps, aFreeParams);
			  			}
			  			else
			  				LogManager.error(exc);
			  		}
			  	}
			}
		}
		else{
			try{
				// Example: aQuery "SELECT * FROM sales" replaces vCsvFileName, so getImportPreview
				// receives the query text instead of a file name. A null or empty aQuery keeps the
				// file name.
				if(aQuery!=null && !aQuery.isEmpty()){
					vCsvFileName = aQuery;
				}
				xmlEXBResult = vDBMEngine.getImportPreview(vCsvFileName, vScript, vTracciato, aNumRowMax);
			}
			catch(SQLException exc){
				// Only a SQLException whose message contains the driver's duplicated-column text
				// gets special handling. Any other SQLException closes the engine and is rethrown
				// unchanged.
				if (StringUtility.indexOf(exc.getMessage(),"Table contains duplicated column names", true)>=0){
					String message="";
					String hd="";
					try{
						// Reads the first line and splits it using the separator inside a regex
						// character class. Example: header "ID;NAME;ID" with ";" gives ID, NAME,
						// ID and one MSG.0877 line for "ID" at position 3. Any failure while
						// reading is ignored and leaves the message empty.
						File f = FileUtility.getFile(vDirURL + File.separator + vCsvFileName + aFileExt);
						String rows[] = FileUtility.readFileRows(f, 1);
						String [] colsName = (rows[0]).split("[" +  vSeparator + "]");
						Hashtable<String,Boolean> h = new Hashtable<String,Boolean>();
						for(int i=0;i<colsName.length;i++){
							if (h.containsKey(colsName[i])){
								message += LangManager.getMsgDef("MSG.0877", "Attenzione: la colonna \"%0\" di posizione %1 ha nome duplicato",colsName[i],""+(i+1));
								message += "\r\n";
								hd += colsName[i]+"_"+(i+1)+vSeparator;
							} else {
								h.put(colsName[i], true);
								hd += colsName[i]+vSeparator;
							}
							hd = hd.substring(0,hd.length()-1);
						}
					}
					catch(Exception e){}
					// When at least one duplicate was found, the engine is closed and the original
					// exception is wrapped with the message. Otherwise control falls through and
					// the SQLException is rethrown as it is.
					if (message.length()>0){
						vDBMEngine.closeAll();
						throw new UIDBMigrationException(exc,message);
					}
				}
				vDBMEngine.closeAll();
				throw exc;				
			}
			catch(Exception exc){
				vDBMEngine.closeAll();
				throw exc;				
			}
		}
		vDBMEngine.closeAll();
		
    	return xmlEXBResult;
	}	
		
	/**
	 * Background load of S01 files through the same CsvJdbc driver and the same flow as
	 * migrateCSVFile: a directory check on the caller's thread, one engine, then one file or every
	 * file with aFileExt. Only fileExtension and displaysize are set on the source properties, so
	 * separator, header and charset come from whatever aFreeParams already holds.
	 */
	public static void migrateS01File(final String aDirURL, final String aS01FileName, final String aFileExt, final int aColSize,  
			                   final String aAS400DestLib, final int aUpd, final String aDestFileName, final Properties aFreeParams){
		File vCsvDir = FileUtility.getFile(aDirURL);

		if (! vCsvDir.isDirectory())
			throw new RuntimeException(aDirURL + " is not a directory");
		
	  	final String vColSize = aColSize + "";
	  	final int vMaxCol             = UIDBMigrationUtility.getInt(aFreeParams != null ? aFreeParams.getProperty("MAXCOL") : "-1", -1);
	  	final String vRecordFormat         = aFreeParams != null ? aFreeParams.getProperty(UIDBMigrationUtility.TRACCIATO) : null; 
	  	final Properties vSrcProps  = aFreeParams != null ? aFreeParams : new Properties();
	  	final Oggetto vScp = UIDBMigrationUtility.getScript(aFreeParams);
	    final String vIASP = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationModule.IASP) : null; 
	  	final Properties vFreeParams = aFreeParams;
	  	ProgressionDialogThread vThread = new ProgressionDialogThread("CSV Transfer"){
	  		UIMessageInfo vMsgQ=null;
	  		public void run(){
	    		doJob();
	    		closeThread();
	    		iMsgQ = vMsgQ;  		
	  			return;
	  		}
	  	
	  		// As with CSV, a non-null aFreeParams receives these two options.
	  		public void doJob(){
		  		vSrcProps.put("fileExtension", aFileExt);
		    	vSrcProps.put("displaysize", vColSize);

	    		UIDBMigrationEngine vDBMEngine = null;

	  			try{
	  				String vUrl = UIDBMigrationUtility.createUrl(UIFileEditService.Database.DB2400.name(), MainGuiFrame.getSystem(), aAS400DestLib, vIASP);
	  				vDBMEngine = new UIDBMigrationEngine("org.relique.jdbc.csv.CsvDriver", "jdbc:relique:csv:" + aDirURL, "", "", vSrcProps, UIFileEditService.Database.DB2400.getDriverClass() , vUrl , MainGuiFrame.getUser(), MainGuiFrame.getPassword(), null, aUpd, vMaxCol, AbstractNetServer.getInstance().isSSOConnectionType(MainGuiFrame.getClientSessionID()), vFreeParams);  				  				
	    	    }
	    		catch(Exception exc){
	    			LogManager.error(exc);
	    			LogManager.log(LogManager.LOGGER.DBM, getText(), exc);
	    			if (vDBMEngine != null) vDBMEngine.closeAll();
	    			vDBMEngine = null;
	    		}

						// An engine that failed to build leaves vDBMEngine null and skips the
						// migration. In *ALL mode, per-file failures are logged and the loop
						// continues.
						if (vDBMEngine != null){
			    		if (aS01FileName.equals(ALL_TABLES)){
				    		String [] vCsvFiles = FileUtility.getFile(aDirURL).list(new FileExtensionFilenameFilter(aFileExt));
				    		String vFileName = "";
			    			for (int i=0; i < vCsvFiles.length; i++){
			    				try{
				    				vFileName = vCsvFiles[i];
				    				vFileName = vFileName.substring(0, vFileName.lastIndexOf('.'));
					    			setText("Loading \"" + vFileName + aFileExt + "\" file....");
					    			vDBMEngine.migrateSingleTable(vFileName, vScp, null, vFileName);  
					    	}
					    	catch(Exception exc){
								LogManager.error(exc);
								LogManager.log(LogManager.LOGGER.DBM, getText(), exc);								
					    	}
			    		}
			    	}
			    	else{
			    		try{
				        setText("Loading \"" + aS01FileName + aFileExt + "\" file....");
				        vDBMEngine.migrateSingleTable(aS01FileName, vScp, vRecordFormat, aDestFileName);
			    		}
				      catch(Exception exc){
								LogManager.error(exc);
								LogManager.log(LogManager.LOGGER.DBM, getText(), exc);
							}
			    	}
			    	vDBMEngine.closeAll();
					}
	  		}
	  	};

	  	vThread.doThread();
	}
	
	/**
	 * Writes an in-memory grid to any JDBC destination given by driver, connectionString, user and
	 * password; no library check is made here. The grid is the engine's source, and the result is
	 * the engine's LoocupMessage as XML.
	 */
	public static String migrateS01FileNoThread(final UIGridXmlObject aGridXmlObjectSource, final int aUpd, final String aDestTableName,
											 final Properties aFreeParams,final String driver,final String connectionString,final String user,final String password) throws Exception{

		
		final int vUpd 			  = aUpd;
		final int vMaxCol                  = UIDBMigrationUtility.getInt(aFreeParams != null ? aFreeParams.getProperty("MAXCOL") : "-1", -1);
		final Oggetto vScp = UIDBMigrationUtility.getScript(aFreeParams);
		final Properties vSrcProps = aFreeParams != null ? aFreeParams : new Properties();

		UIDBMigrationEngine vDBMEngine = new UIDBMigrationEngine(aGridXmlObjectSource, "", "", vSrcProps, driver, connectionString , user, password, null, vUpd, vMaxCol,  AbstractNetServer.getInstance().isSSOConnectionType(MainGuiFrame.getClientSessionID()), aFreeParams); 

		String vRecordFormat  = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationUtility.TRACCIATO) : null;  
		String vReplaceCharMap = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationUtility.REPLACE_CHAR_MAP) : null;
		// A default is applied only when REPLACE_CHAR_MAP is missing and the engine reports a DB2
		// destination. Any value the caller set, including an empty string, is kept.
		if(vReplaceCharMap==null && vDBMEngine.isDestDB2()){
			//Se conversione su DB2 di default effettuiamo la conversione Office -> Ascii
			vReplaceCharMap="OFFICE_TO_ASCII";
		}
		// The record format, destination table name and character map all go to
		// migrateUIGridXmlObject together with the script from getScript.
		LoocupMessage vMsg = vDBMEngine.migrateUIGridXmlObject(vScp, vRecordFormat, aDestTableName,vReplaceCharMap);    		
		String result = vMsg.toXmlString(); 
		vDBMEngine.closeAll();
		return  result;
	}	
	
	/**
	 * DB2400 wrapper over migrateS01FileNoThread. It checks that the library exists on the session
	 * system, builds the library URL with the optional IASP, and passes the session user and
	 * password as destination credentials.
	 */
	public static String migrateS01FileNoThreadToAS400(final UIGridXmlObject aGridXmlObjectSource, final String aAS400DestLib, final int aUpd, 
			 String aDestTableName,final Properties aFreeParams) throws Exception{
		
		boolean exist = false;
		
		// An empty or null library leaves exist false and throws below, so a target library is
		// required.
		if (StringUtility.isNotEmptyString(aAS400DestLib))
			exist = TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), "OJ", "*LIB", aAS400DestLib);
		
		if (!exist) throw new Exception("Libreria non presente o errata");


		final String vIASP = aFreeParams != null ? (String) aFreeParams.get(UIDBMigrationModule.IASP) : null; 
		String vUrl = UIDBMigrationUtility.createUrl(UIFileEditService.Database.DB2400.name(), MainGuiFrame.getSystem(), aAS400DestLib, vIASP);

		return UIDBMigrationManager.migrateS01FileNoThread(aGridXmlObjectSource, aUpd, aDestTableName, aFreeParams, UIFileEditService.Database.DB2400.getDriverClass(), vUrl , MainGuiFrame.getUser(), MainGuiFrame.getPassword());
	}
	
	/**
	 * S01 preview with the same separator guessing, *ALL retry loop and aQuery override as
	 * buildCSVXmlMatrix. It sets no charset and has no duplicated-column handling: any preview
	 * failure on a single file closes the engine and is rethrown.
	 */
	public static UIGridXmlObject buildS01XmlMatrix(final String aDirURL, final String aCsvFileName, final String aSeparator, final boolean aHasHeader,
			   final String aFileExt, final int aColSize, final String aAS400DestLib, final int aUpd, 
			   String aCsvFileDestName, final int aNumRowMax, final Properties aFreeParams, String aQuery) throws Exception{
		
		String vSeparator = aSeparator;
		boolean vHasHeader = aHasHeader;
		String vFileExt = aFileExt;
		String vDirURL  = aDirURL;
		String vCsvFileName = aCsvFileName;
		String vColSize = aColSize +"";
		
		UIGridXmlObject xmlEXBResult = null;
		File vCsvDir = FileUtility.getFile(aDirURL);
		
		if (! vCsvDir.isDirectory())
			throw new Exception(aDirURL + " is not a directory");

		// Unlike buildCSVXmlMatrix, a non-null aFreeParams is reused here and filled with the
		// driver options.
		Properties vSrcProps = aFreeParams != null ? aFreeParams :new Properties();
		Hashtable <String,Boolean> vHashSep = new Hashtable<String,Boolean>();

		for (int i=0;i < UIDBMigrationUtility.CSV_SEPARATOR_CHAR.length;i++)
			vHashSep.put(UIDBMigrationUtility.CSV_SEPARATOR_CHAR[i],new Boolean(true));

		//aSeparator se passato faccio quello
		//altrimenti mi inviduo il separatore
		if (vSeparator == null || vSeparator.length() <= 0){
			String vFileSrc = vCsvDir.getAbsolutePath() + File.separator + aCsvFileName + vFileExt;
			vSeparator = UIDBMigrationUtility.indovinaSeparatore(vFileSrc);
		}
		if (vSeparator == null || vSeparator.length() <= 0)
			vSeparator = UIDBMigrationUtility.CSV_SEPARATOR_CHAR[1];

		vSrcProps.put("suppressHeaders", vHasHeader ? "false" : "true");
		if (vHasHeader)	vSrcProps.put("headerline", "Text");

		vSrcProps.put("columnTypes", "String");
		vSrcProps.put("displaysize", vColSize);
		vSrcProps.put("separator", vSeparator);
		vSrcProps.put("fileExtension", vFileExt);

		UIDBMigrationEngine vDBMEngine = null;
		// Built with the six-argument constructor, so only source settings are passed.
		vDBMEngine = new UIDBMigrationEngine("org.relique.jdbc.csv.CsvDriver", "jdbc:relique:csv:" + vDirURL, "", "", vSrcProps, aFreeParams);

		Enumeration<String> vKeys = vHashSep.keys();     
		Oggetto vScript = null;
		String vTracciato = aFreeParams!=null?aFreeParams.getProperty(UIDBMigrationUtility.TRACCIATO):null;  
		if (vCsvFileName.equals(ALL_TABLES)){
			String [] vCsvFiles = FileUtility.getFile(vDirURL).list(new FileExtensionFilenameFilter(vFileExt));
			String vTemp = "";
			for (int i=0; i < vCsvFiles.length; i++){
				vTemp = vCsvFiles[i];
				vTemp = vTemp.substring(0, vTemp.lastIndexOf('.'));
				// in caso di errore si riprova con il separatore successivo
				while (vKeys.hasMoreElements()){
					try{
						xmlEXBResult = vDBMEngine.getImportPreview(vTemp, vScript, vTracciato, aNumRowMax);
						break;
					}
					catch(UIDBMigrationException  exc){
						if (exc instanceof UIDBMigrationException){
							vHashSep.remove(vSeparator);
							vSeparator = vKeys.nextElement();
							vDBMEngine.closeAll();
							vSrcProps.put("separator",vSeparator);
							vDBMEngine = new UIDBMigrationEngine("org.relique.jdbc.csv.CsvDriver", "jdbc:relique:csv:"+vDirURL, "", "", vSrcProps, aFreeParams);
						}
						else
							LogManager.error(exc);
					}
				}
			}
		}
		else{
			try{
				if(aQuery!=null && !aQuery.isEmpty()){
					vCsvFileName = aQuery;
				}
				xmlEXBResult = vDBMEngine.getImportPreview(vCsvFileName, vScript, vTracciato, aNumRowMax);
			}
			catch(Exception exc){
				vDBMEngine.closeAll();
				throw exc;				
			}
		}
		vDBMEngine.closeAll();

		return xmlEXBResult;
	}
	
	/**
	 * Short form of exportUIGridXmlObject that passes null for update keys, exclude keys, write
	 * mode, column-width mode, null-field mode and IASP.
	 */
	public static String exportUIGridXmlObject(final UIGridXmlObject grid, final String vConnectionUrl, final String vJdbcDriverName,
            final String vUser, final String vPassword, final String vDialectCode, final String tableName, final String serverName,
      final String catalog, final String update, final String vResultMessage, final boolean useSetupNode, final UIFunInputStructure iFunInput) throws Exception{
		// With useSetupNode false, the null keys make both the key and exclude lists come from the
		// grid through XMLSetupUtils. With an empty update and a null write mode the operation is
		// SUBSTITUTE.
		return exportUIGridXmlObject(grid, vConnectionUrl, vJdbcDriverName, vUser, vPassword, vDialectCode, tableName, null, null, serverName, catalog, update, vResultMessage, useSetupNode, null,null,null,null,iFunInput);
	}
	
	
    /**
     * Writes a grid to a database through DatabaseBuilder and returns an XML document built by
     * UIXmlUtilities. Connection data, catalog, table name and dialect may be overridden from the
     * grid's setup data, and a missing driver or URL is derived from the dialect. The operation
     * depends on update and aModalitaScrittura. A message is added when the builder returns null,
     * unless aResultMessage is "*NONE".
     */
    public static String exportUIGridXmlObject(final UIGridXmlObject grid, final String aConnectionUrl, final String aJdbcDriverName,
            final String aUser, final String aPassword, final String aDialectCode, String tableName,
            final String updateKeys, final String excludeKeys, final String serverName,          String catalog, final String update, final String aResultMessage, final boolean useSetupNode, final String aModalitaScrittura, final String aCalcoloLarghezzaColonna, final String aNotAllowNullFieldsMode, final String aIASP, UIFunInputStructure iFunInput) throws Exception{
    	String vConnectionUrl = aConnectionUrl;
    	String vJdbcDriverName = aJdbcDriverName;
    	String vUser = aUser;
    	String vPassword = aPassword;
    	String vDialectCode = aDialectCode;
    	String vKeys = updateKeys;
    	String vExcludeKeys = excludeKeys;
    	
    	// With useSetupNode, each non-empty setup value replaces the matching argument, and an
    	// empty setup value keeps the argument. Example: setup data with a URL but no user keeps
    	// aUser.
    	if (useSetupNode){    		
    		String vConnectionUrlSetup = XMLSetupUtils.getUrl(grid);
    		if (StringUtility.isNotEmpty(vConnectionUrlSetup)) vConnectionUrl=vConnectionUrlSetup;
    		
    		String vJdbcDriverNameSetup = XMLSetupUtils.getDriverName(grid);
    		if (StringUtility.isNotEmpty(vJdbcDriverNameSetup)) vJdbcDriverName=vJdbcDriverNameSetup;
    		
    		String vUserSetup = XMLSetupUtils.getUserName(grid);
    		if (StringUtility.isNotEmpty(vUserSetup)) vUser = vUserSetup;
    		
    		String vPasswordSetup = XMLSetupUtils.getPassword(grid);
    		if (StringUtility.isNotEmpty(vPasswordSetup)) vPassword = vPasswordSetup;
    		
    		String catalogSetup = XMLSetupUtils.getCatalog(grid);
    		if (StringUtility.isNotEmpty(catalogSetup)) catalog= catalogSetup;
    		
    		String tableNameSetup = XMLSetupUtils.getTableName(grid);
    		if (StringUtility.isNotEmpty(tableNameSetup)) tableName=tableNameSetup;
    		
    		String vDialectCodeSetup = XMLSetupUtils.getDialectType(grid);
    		if (StringUtility.isNotEmpty(vDialectCodeSetup)) vDialectCode = vDialectCodeSetup;
    	}
    	

        DBDescriptor descr = new DBDescriptor();
        // getDialect receives the MySQL InnoDB Hibernate dialect class as its default alongside
        // the dialect code.
        descr.setDialect(UIDBMigrationModule.getDialect(vDialectCode, "org.hibernate.dialect.MySQLInnoDBDialect"));
        // The driver and URL are filled in only when still empty after the setup override, so an
        // explicit or setup value wins over the dialect-derived one. The URL is built from
        // serverName, catalog and aIASP.
        if(StringUtility.isEmpty(vJdbcDriverName)) vJdbcDriverName = UIDBMigrationUtility.getDriver(vDialectCode);
        descr.setDriverName(vJdbcDriverName);

        if(StringUtility.isEmpty(vConnectionUrl)) vConnectionUrl = UIDBMigrationUtility.createUrl(vDialectCode,serverName, catalog, aIASP);
        descr.setUrl(vConnectionUrl);
        
        descr.setUserName(vUser);
        descr.setPassword(vPassword);
        
        DatabaseBuilder db = new DatabaseBuilder();
        OperationParam param = new OperationParam();
        
        String name = tableName;
        // Reads the setup table name only when the name is still null here. With useSetupNode, any
        // non-empty setup name was already applied above.
        if(name == null && useSetupNode && XMLSetupUtils.getTableName(grid) != null){
            name = XMLSetupUtils.getTableName(grid);
        }
        
        Collection<String> keys = null; 
        // Example: useSetupNode false and updateKeys "ID,CODE" give keys [ID, CODE], split on
        // commas without trimming. With useSetupNode true, or with no keys passed, the keys come
        // from the grid's setup data. Exclude keys follow the same rule.
        if ( !useSetupNode && !StringUtility.isEmpty(updateKeys)) {
        	keys = Arrays.asList(vKeys.split(","));
       	}
        else 
        	keys = XMLSetupUtils.getTableKeys(grid);
        
        Collection<String> excludes = null;
        if ( !useSetupNode && !StringUtility.isEmpty(excludeKeys)) {
        	excludes = Arrays.asList(vExcludeKeys.split(","));
       	}
        else 
        	excludes = XMLSetupUtils.getTableExcludeKeys(grid);

        param.setTableName(name);
        param.setKeys(keys);
        param.setExcludeKeys(excludes);
        param.setTable(grid);
        param.setDestinationDescriptor(descr);
        
        // Primary-key concatenation is always on. The column-width and null-field modes are passed
        // through unchanged, including null.
        param.setConcatPrimaryKey(true);
        param.setModeMaxColLength(aCalcoloLarghezzaColonna);
        param.setNotAllowNullFields(aNotAllowNullFieldsMode);
        // con update valorizzato la modalita' di scrittura viene ignorata
        Object vOperationExecuted = null;
        // With update empty, aModalitaScrittura picks the operation, ignoring case: "CU" gives
        // SAVE_OR_UPDATE, "I" gives INSERT and "C" gives CREATE. Any other value, "DCU", empty or
        // null gives SUBSTITUTE. With update set, "1" gives SAVE_OR_UPDATE and anything else gives
        // SUBSTITUTE.
        if (StringUtility.isEmpty(update)){
        	if (!StringUtility.isEmpty(aModalitaScrittura) && !"DCU".equalsIgnoreCase(aModalitaScrittura)){
        		if ("CU".equalsIgnoreCase(aModalitaScrittura)){
        			// Only the "CU" mode reads NUMVAL, defaulting to "false". Boolean.valueOf
        			// turns any value other than "true" (in any case) into false, and iFunInput
        			// must be non-null on this path.
        			param.setManageNumericValues(Boolean.valueOf(iFunInput.getParamValue("NUMVAL", "false")));
        			vOperationExecuted = db.buildDatabase(OperationType.SAVE_OR_UPDATE, param);
        		}
        		else if ("I".equalsIgnoreCase(aModalitaScrittura)){  
        			vOperationExecuted = db.buildDatabase(OperationType.INSERT, param);
        		}
        		else if ("C".equalsIgnoreCase(aModalitaScrittura)){
        			vOperationExecuted = db.buildDatabase(OperationType.CREATE,param);
        		}
        		else {
        			vOperationExecuted = db.buildDatabase(OperationType.SUBSTITUTE, param);
        		}
        	}
        	else
        		vOperationExecuted = db.buildDatabase(OperationType.SUBSTITUTE, param);
        }
        else if("1".equals(update))
            vOperationExecuted = db.buildDatabase(OperationType.SAVE_OR_UPDATE, param);
        else 
            vOperationExecuted = db.buildDatabase(OperationType.SUBSTITUTE, param);

        // The response document is built from iFunInput whatever the operation returned.
        Document doc = UIXmlUtilities.buildLoocupDocument(iFunInput);
         // Example: a null builder result with aResultMessage "Done" adds "Done" with 30. A null
         // or empty aResultMessage adds the text of MSG.0430 instead, "*NONE" adds nothing, and a
         // non-null builder result adds no message.
         if (vOperationExecuted == null && !"*NONE".equalsIgnoreCase(aResultMessage)){
            if (StringUtility.isNotEmptyString(aResultMessage)){
            	UIXmlUtilities.addMessage(30, aResultMessage, doc);
            }
            else{
            	UIXmlUtilities.addMessage(30, LangManager.getMessage("MSG.0430"), doc);	            	
            }
        }
        return UIXmlUtilities.writeToStringFromDocument(doc);
        
    }
    
	/**
	 * Manual entry point. It sets the session system, user and password on MainGuiFrame, then
	 * starts a background Oracle migration of one quoted schema.table into a fixed library with
	 * update value 0. The free parameters are null, so MAXCOL is -1 and the record format and IASP
	 * are null.
	 */
	public static void main(String[] args){
		MainGuiFrame.setSystem("A");
		MainGuiFrame.setUser("DEMOUSR");
		MainGuiFrame.setPassword("CHANGE_ME");
		UIDBMigrationManager.migrateOracleDB("172.16.2.112","ORCL","SYSTEM","CHANGE_ME","\"ROMBO\".\"FACFTETE\"","W_DEMO",0,null);
	}



}
