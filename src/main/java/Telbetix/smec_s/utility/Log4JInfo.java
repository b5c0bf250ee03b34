package Telbetix.smec_s.utility;

import java.io.File;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <p>Title: Log4JInfo</p>
 * 
 */
public class Log4JInfo{

    /** Logger */
    Logger iLogger = null;
    /** Info */
    String iInfo = null;
    /** Folder path */
    String iFolderPath = null;
    /** Counter */
    long iCounter = 0;
    /** User */
    private String iUser = null;
    /** Session id */
    private String iSessionID = null;
    /** Write dummy header */
    private boolean iWriteDummyHeader = false;
    /** Activated by */
    private String iActivatedBy = null;

    /**
     * Codice identificativo del logger
     */
    private String code = null;

    /**
     * Fie Name del logger
     */
    private String fileName = null;

    /**
     * dimensione del file di log
     */
    private String rollingAppenderSize = null;
    
    /**
     * Starts OFF until setLogLevel is called. Its value is used as an index into
     * LogManager.LEVELS, so it has to stay within that array.
     */
    private int iLogLevel = LogManager.LEVEL.OFF.level;

    /**
     * Create a Log4JInfo.
     * 
     * @param aLogger Logger
     */
    Log4JInfo(Logger aLogger){
        iLogger = aLogger;
    }

    /**
     * Get Logger
     * 
     * @return Logger
     */
    public Logger getLogger(){
        return iLogger;
    }

    /**
     * The appender is looked up by the logger code, so setCode must be called first, otherwise the
     * lookup is made with null.
     */
    public Appender getAppender(){
    	 if( iLogger != null ) {
    		return iLogger.getAppender(code);
    	 }else {
    		 return null;
    	 }
    }
    
    /**
     * Set logger log level
     * @param aLogLevel LogManager.LEVEL
     */
    public void setLogLevel(LogManager.LEVEL aLogLevel){
    	 // The stored level changes before the logger is touched, so a null logger throws but
    	 // getLogLevel already reports the new value.
    	 iLogLevel = aLogLevel.level;
    	 switch( iLogLevel ) {
    	 	case 0:
    	 		iLogger.setLevel(Level.ALL);
    	 		break;
    	 	case 1:
    	 		iLogger.setLevel(Level.DEBUG);
    	 		break;
    	 	case 2:
    	 		iLogger.setLevel(Level.INFO);
    	 		break;
    	 	case 3:
    	 		iLogger.setLevel(Level.WARN);
    	 		break;
    	 	// Values 4 and 5 map to FATAL and ERROR, in that order, as the switch stands.
    	 	case 4:
    	 		iLogger.setLevel(Level.FATAL);
    	 		break;
    	 	case 5:
    	 		iLogger.setLevel(Level.ERROR);
    	 		break;
    	 	case 6:
    	 		iLogger.setLevel(Level.OFF);
    	 		break;
    	 	// Any unknown value sets the logger to INFO, but iLogLevel keeps the unknown value, so
    	 	// a later getLogLevel may index past LogManager.LEVELS.
    	 	default:
    	 		iLogger.setLevel(Level.INFO);
    	 }
    }
    
    /**
     * Get logger log level
     * @return LogManager.LEVEL
     */
    public LogManager.LEVEL getLogLevel(){
        return LogManager.LEVELS[iLogLevel];
    }
    
    /**
     * Set user
     * 
     * @param aUser String
     */
    public void setUser( String aUser ){
    	iUser = aUser;
    }
    
   /**
    * Set SessionID
    * 
    * @param aSessionID String
    */
   public void setSessionID( String aSessionID ){
	   	iSessionID = aSessionID;
   }

    /**
     * Get user
     * 
     * @return iUser
     */
    public String getUser(){
        return iUser;
    }
    
   /**
     * Get sessionID
     * 
     * @return iSessionID
     */
    public String getSessionID(){
        return iSessionID;
    }

    /**
     * Get Counter
     * 
     * @param aIncrement boolean
     * @return long
     */
    public long getCounter(boolean aIncrement){
        // Increments before reading, so the first call with true returns 1.
        if (aIncrement){
            iCounter++;
        }
        return iCounter;
    }

    /**
     * Get file path
     * 
     * @return String
     */
    public String getFilePath(){
        // Adds a separator only when the folder lacks one. With a null folder or file name the
        // text "null" ends up in the path.
        if( iFolderPath != null && iFolderPath.endsWith(File.separator ))
            return iFolderPath + fileName;
        else
            return iFolderPath + File.separator + fileName;
    }

    /**
     * Get folder path
     * 
     * @return iFolderPath
     */
    public String getFolderPath(){
        return iFolderPath;
    }

    /**
     * Set folder path
     * 
     * @param path String
     */
    public void setFolderPath(String path){
        iFolderPath = path;
    }

    /**
     * Get iWriteDummyHeader
     * 
     * @return boolean
     */
    public boolean isWriteDummyHeader(){
        return iWriteDummyHeader;
    }

    /**
     * Set iWriteDummyHeader
     * 
     * @param aWriteDummyHeader boolean
     */
    public void setWriteDummyHeader(boolean aWriteDummyHeader){
        iWriteDummyHeader = aWriteDummyHeader;
    }

    /**
     * Add some info
     * 
     * @param aInfo String
     */
    void addInfo(String aInfo){
        // Null and empty values are dropped, so no stray " - " separators appear. Example: adding
        // "a" then "b" gives "a - b".
        if (aInfo == null || StringUtility.isEmpty(aInfo)){
            return;
        }
        if (iInfo == null){
            iInfo = aInfo;
        }else{
            iInfo = iInfo + " - " + aInfo;
        }
    }

    /**
     * Set ActivateBy
     * 
     * @param aPath String
     */
    public void setActivatedBy(String aPath){
        iActivatedBy = aPath;
    }

    /**
     * Get ActivateBy
     * 
     * @return String
     */
    public String getActivatedBy(){
        return iActivatedBy;
    }
    
    public void setCode(String code){
        this.code = code;
    }
    
    public String getCode(){
        return this.code;
    }

    public void setFileName(String fileName){
        this.fileName = fileName;
    }

    public String getFileName(){
        return this.fileName;
    }
    
    public void setRollingAppenderMaxSize(String rollingAppenderSize){
        this.rollingAppenderSize = rollingAppenderSize;
    }

    public String getRollingAppenderMaxSize(){
        return this.rollingAppenderSize;
    }
    
    /**
     * Override toString
     * 
     * @return String
     */
    public String toString(){
        StringBuffer b = new StringBuffer();
        b.append("Code:").append( code != null ? code : "").append("\n");
        b.append("Info:").append(iInfo != null ? iInfo : "").append("\n");
        b.append("NameFile:").append(fileName != null ? fileName : "").append("\n");
        b.append("FolderPath:").append(iFolderPath != null ? iFolderPath : "").append("\n");
        return b.toString();

    }
    
    /**
     * The object counts as initialized as soon as it has a logger, even if the code or the file
     * name was never set.
     */
    public boolean isInitialized(){
    	return iLogger != null;
    }
}
