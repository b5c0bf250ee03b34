/*
 * Loads one sectioned INI configuration file into shared static state and offers typed getters and
 * setters over its keys, mostly in the GLOBALSETTING section. loadFile chooses the file path once,
 * first CONFIGURATION_PATH and otherwise by os.name, and keeps the resulting IniFile in
 * iConfigFile. On every call it also rebuilds iSectionList from the SezioneN keys of SECTIONLIST.
 * Most getters call loadFile first and return a fixed fallback when it reports failure. Password
 * values go through encode and decode, which turn text into hex with a TEAV cipher keyed from
 * iSeed, and main runs that round trip from the command line.
 */
package Telbetix.smens;

import Telbetix.smens.utility.FileUtility;

import com.ibm.ini.IniFile;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import teacrypt.TEAV;

/**
 * Title:		ConfigurationManager <p>
 * Description:	Gestisce il file di configurazione e mette a disposizione dei metodi per la
 * 				lettura/scrittura dello stesso. Offre inoltre la possibilit\u00e0 di avere altre informazioni
 * 				in merito alla configurazione (lista sezioni, ...). 
 */
public class ConfigurationManager {

	/**
	 * Shared by every method; loadFile creates it only while it is null, so after the first load
	 * the same instance is reused until reloadFile clears it.
	 */
	static IniFile iConfigFile = null;
	/**
	 * Upper-cased section names taken from SECTIONLIST; loadFile replaces this vector with a fresh
	 * one on every call.
	 */
	static Vector iSectionList = null;
	static String UPLOAD = "UPLOAD";
	static String DOWNLOAD = "DOWNLOAD";
	// default per la codifica /decodifica
	private static String iSeed = "39e858f86df9b909a8c87cb8d9ad599";	
	/**
	 * Default used on Windows only when Info.isInLoocup() is true.
	 */
	final static String CONFIGURATION_PATH_DEFAULT_FOR_LOOCUP = SystemManager.DEFAULT_MAIN_PC_DIR + "LOOCUP_SET" + File.separator + "CFG" + File.separator + "ConfigurazioneSmens.cfg";
	final static String CONFIGURATION_PATH_DEFAULT = SystemManager.DEFAULT_MAIN_PC_DIR + "Telbetix"+ File.separator +"smens"+ File.separator +"Configurazione.cfg";
	/**
	 * Relative to the working directory; on Windows it is tried only when
	 * CONFIGURATION_PATH_DEFAULT does not exist.
	 */
	final static String CONFIGURATION_PATH_DEFAULT_FOR_TANUKI = "."+ File.separator + "Telbetix"+ File.separator +"smens"+ File.separator +"Configurazione.cfg";
	final static String AS_CONFIGURATION_PATH_DEFAULT = SystemManager.DEFAULT_MAIN_AS_DIR + "Telbetix/smens/Configurazione.cfg";
	/**
	 * When this is non-empty at the time iConfigFile is created, it overrides every os.name-based
	 * choice in loadFile.
	 */
	static String CONFIGURATION_PATH = "";

	/**
	 * Porta l'oggetto nello stato di default in modo da provocare la rilettura
	 * del file di configurazione.
	 */
	protected static boolean reloadFile(){
		// Clearing the cached IniFile makes loadFile run path selection and construction again
		// instead of reusing the old instance.
		iConfigFile = null;
		return loadFile();				
	}
	
	/**
	 * Returns true only after the file was seen to exist and the scan of Sezione1, Sezione2, ...
	 * reached its end; it returns false when the file is absent or the IniFile reports no
	 * configuration file.
	 */
	private static boolean loadFile(){
		String vConfigurationFilePath = "";
		boolean vRetBool = false;
		if(iConfigFile == null){
		  // Placeholder so that iConfigFile is non-null even if every constructor below throws;
		  // the section scan then runs against it.
		  iConfigFile = new IniFile();
		try{
			// os.name matters only when CONFIGURATION_PATH is empty: for example "OS/400" takes
			// the AS path, and "Windows 10" passes the lower-cased "win" prefix test.
			String vHostSystem = System.getProperty("os.name");
		  if(CONFIGURATION_PATH!=null && !"".equalsIgnoreCase(CONFIGURATION_PATH)){
			SystemManager.println("Cerco file di Configurazione in "+FileUtility.getFile(CONFIGURATION_PATH).getAbsolutePath());	
			SystemManager.traceln("SMENS", SystemManager.TRACE_STATUS_INIT, SystemManager.TRACE_LEVEL_INFO, "Cerco file di Configurazione in "+FileUtility.getFile(CONFIGURATION_PATH).getAbsolutePath());
			iConfigFile = new IniFile(CONFIGURATION_PATH);
			vConfigurationFilePath = CONFIGURATION_PATH;
		  }else if(vHostSystem.equalsIgnoreCase("OS/400")){
			SystemManager.println("loadFile(): E' AS400, calcolato percorso file di configurazione: "+FileUtility.getFile(AS_CONFIGURATION_PATH_DEFAULT).getAbsolutePath());
			SystemManager.traceln("SMENS", SystemManager.TRACE_STATUS_INIT, SystemManager.TRACE_LEVEL_INFO, "loadFile(): E' AS400, calcolato percorso file di configurazione: "+FileUtility.getFile(AS_CONFIGURATION_PATH_DEFAULT).getAbsolutePath());
			iConfigFile = new IniFile(AS_CONFIGURATION_PATH_DEFAULT);
			vConfigurationFilePath = AS_CONFIGURATION_PATH_DEFAULT;
		  }else if(vHostSystem.toLowerCase().startsWith("win")){
			// On Windows the Loocup path wins; otherwise CONFIGURATION_PATH_DEFAULT is used if it
			// exists, else the relative TANUKI path.
			if(Info.isInLoocup()){
			  Info.getMainPath();
			  SystemManager.println("Sono in Loocup, cerco file di configurazione in "+CONFIGURATION_PATH_DEFAULT_FOR_LOOCUP);
			  iConfigFile = new IniFile(CONFIGURATION_PATH_DEFAULT_FOR_LOOCUP);
			  vConfigurationFilePath = CONFIGURATION_PATH_DEFAULT_FOR_LOOCUP;				
			}else{
			  SystemManager.println("Sistema Windows, cerco file di Configurazione in "+FileUtility.getFile(CONFIGURATION_PATH_DEFAULT).getAbsolutePath());
			  SystemManager.traceln("SMENS", SystemManager.TRACE_STATUS_INIT, SystemManager.TRACE_LEVEL_INFO, "Cerco file di Configurazione in "+FileUtility.getFile(CONFIGURATION_PATH_DEFAULT).getAbsolutePath());
			  if(FileUtility.getFile(CONFIGURATION_PATH_DEFAULT).exists()){
				iConfigFile = new IniFile(CONFIGURATION_PATH_DEFAULT);
				vConfigurationFilePath = CONFIGURATION_PATH_DEFAULT;
			  }else{
				SystemManager.println("Cerco file di Configurazione in "+FileUtility.getFile(CONFIGURATION_PATH_DEFAULT_FOR_TANUKI).getAbsolutePath());
				SystemManager.traceln("SMENS", SystemManager.TRACE_STATUS_INIT, SystemManager.TRACE_LEVEL_INFO, "Cerco file di Configurazione in "+FileUtility.getFile(CONFIGURATION_PATH_DEFAULT_FOR_TANUKI).getAbsolutePath());
				iConfigFile = new IniFile(CONFIGURATION_PATH_DEFAULT_FOR_TANUKI);
				vConfigurationFilePath = CONFIGURATION_PATH_DEFAULT_FOR_TANUKI;					
			  }
			}				
		  }else{
			// Any other OS, such as Linux, uses CONFIGURATION_PATH_DEFAULT without an existence
			// check; a missing file is caught by the scan below.
			SystemManager.println("Cerco file di Configurazione in "+FileUtility.getFile(CONFIGURATION_PATH_DEFAULT).getAbsolutePath());
			SystemManager.traceln("SMENS", SystemManager.TRACE_STATUS_INIT, SystemManager.TRACE_LEVEL_INFO, "Cerco file di Configurazione in "+FileUtility.getFile(CONFIGURATION_PATH_DEFAULT).getAbsolutePath());
			iConfigFile = new IniFile(CONFIGURATION_PATH_DEFAULT);
			vConfigurationFilePath = CONFIGURATION_PATH_DEFAULT;
		  }
		  // Reached only when a constructor succeeded; the IOException path skips it.
		  iConfigFile.setSectionized( true );	
		} 
		catch (IOException exc)
		{
			// vRetBool stays false and the placeholder IniFile remains in iConfigFile.
			SystemManager.println("Non trovato il file di configurazione Configurazione.cfg");
			vRetBool = false;
		}
		}
		// Section keys are numbered from 1: Sezione1, Sezione2, ...
		int i = 1;
		// A new vector on each call keeps repeated loads from adding the same names twice.
		iSectionList  =  new Vector(0,1);
		// Carico la lista delle sezioni trovate nel file di configurazione.
		boolean vContinua = true;
		int j = 0;
		// When there is no configuration file the loop never runs, so the method returns false
		// with an empty list.
		while((iConfigFile != null && iConfigFile.getConfigurationFile()!= null)&& vContinua)  {
			// A file that does not exist ends the scan with false and leaves the list empty.
			if (! iConfigFile.getConfigurationFile().exists()){
				vContinua = false;
				vRetBool = false;
			}else{				
				// Example: Sezione1=Upload, Sezione2=Download and no Sezione3 give the list
				// [UPLOAD, DOWNLOAD] and a return value of true.
				String vSectionName = iConfigFile.getProperty("Sezione" + i,"SECTIONLIST");	
				// Inserisco il valore della sezione solo se le sezioni non sono finite.
				if (vSectionName != null && !vSectionName.equals("null")){
					// Names are stored upper-cased so that containsSection can match them
					// regardless of case.
					iSectionList.addElement(vSectionName.toUpperCase());					
				}
				i = i+1;
				// Both null and the literal text "null" end the scan, so with Sezione1 and
				// Sezione3 but no Sezione2 only the first name is kept.
				if (vSectionName == null || vSectionName.equals("null")){
					vRetBool = true;
					vContinua = false;
				}
			}
		}
		return vRetBool; 
	}

	/**
	 * Builds a new cipher on each call, using iSeed parsed as base 16. BigInteger.toByteArray
	 * returns the minimal big-endian two's-complement bytes, so the key length follows from the
	 * seed's value. Values written under a different seed will not decode back to their text.
	 */
	private static TEAV getEncodingMachine(){
        byte key[] = new BigInteger(iSeed, 16).toByteArray();		
		return new TEAV(key);		
	}
	
	/**
	 * Inverse of decode. The setters for Password, MailPwd and SMTPAuthPassword store its hex
	 * output.
	 */
	private static String encode(String aToEncode){
		// getBytes() uses the platform default charset, and decode rebuilds text with new
		// String(byte[]) in the same way, so non-ASCII text round-trips only when both ends use
		// the same charset.
		byte vSrc[] = aToEncode.getBytes();		
		TEAV vMachine = getEncodingMachine();
		int []vEncoded = vMachine.encode(vSrc, vSrc.length);
		return vMachine.binToHex(vEncoded);
	}
	
	/**
	 * Turns the hex into ints, deciphers them and builds a String. If any step throws, the input
	 * is returned unchanged, so a stored value that fails to decode passes through as is.
	 */
	public static String decode(String aToDecode){
		String vDecodedRet = "";
		try{
			TEAV vMachine = getEncodingMachine();
			int []vEncoded = vMachine.hexToBin(aToDecode);
			byte []vDecoded = vMachine.decode(vEncoded);
			vDecodedRet = new String(vDecoded);
		}catch(Exception exc){
			vDecodedRet = aToDecode;
		}			
		return vDecodedRet;
	}
	
	/**
	 * Returns the shared field itself, so changes a caller makes to it are seen by containsSection
	 * until the next loadFile replaces it.
	 */
	public static Vector getListaSezioni()
	{	
	if(!loadFile()){
		return new Vector();
	}else{
		return iSectionList;
	}
	}

	/**
	 * null when loading fails; otherwise the shared instance that every getter and setter here
	 * reads and writes.
	 */
	public static IniFile getConfigFile()
	{
	if(!loadFile()){
		return null;		
	}else{
		return iConfigFile;
	}
	}

	/**
	 * The argument is upper-cased to match the stored names, so "upload" matches a SECTIONLIST
	 * entry "Upload".
	 */
	public static boolean containsSection( String aSectionCode )
	{
	if(!loadFile()){
		return false;				
	}else {
		return iSectionList.contains( aSectionCode.toUpperCase() );
	}
	}

	/**
	 * Returns the raw encoded text; callers use getDecodedSystemPassword to get the plain value.
	 */
	private static String getSystemPassword(){
		if(!loadFile()){
			return "";
		}else{
			return iConfigFile.getProperty("Password","GLOBALSETTING");
		}
	}

	private static String getMailPassword(){		
		if(!loadFile()){
			return "";
		}else{
			return iConfigFile.getProperty("MailPwd","GLOBALSETTING");
		}
	}
	/**
	 * Returns "" both when loading fails and when the key is missing.
	 */
	private static String getSMTPAuthPassword(){		
		if(!loadFile()){
			return "";
		}else{
			String vValue = iConfigFile.getProperty("SMTPAuthPassword","GLOBALSETTING");
			return (vValue!=null)?vValue:"";
		}
	}	

	/**
	 * True only for SI in any case after trimming, so " si " gives true while "YES" or a missing
	 * key give false; the other getIs... getters use the same rule.
	 */
	public static boolean getIsConsoleEmit(){
		if(!loadFile()){
			return false;
		}else{
			String vValue = iConfigFile.getProperty("ConsoleEmit","GLOBALSETTING");
			return (vValue!=null)?"SI".equalsIgnoreCase(vValue.trim()):false;			
		}
	}	

	public static boolean getIsMailFolderActive(){
		if(!loadFile()){
			return false;
		}else{
			String vValue = iConfigFile.getProperty("MailFolder","GLOBALSETTING");
			return (vValue!=null)?"SI".equalsIgnoreCase(vValue.trim()):false;			
		}
	}	

	public static boolean getIsESMTP(){
		if(!loadFile()){
			return false;
		}else{
			String vValue = iConfigFile.getProperty("ESMTPSupport","GLOBALSETTING");
			return (vValue!=null)?"SI".equalsIgnoreCase(vValue.trim()):false;			
		}
	}	
	
	/**
	 * Writes SI or NO to match getIsESMTP. It does not call loadFile, so iConfigFile must already
	 * exist from an earlier load. An IOException is only printed.
	 */
	public static void setIsESMTP(boolean aFlag){
		try{
			if(aFlag){
				iConfigFile.modifyProperty("ESMTPSupport", "SI","GLOBALSETTING");				
			}else{
				iConfigFile.modifyProperty("ESMTPSupport", "NO","GLOBALSETTING");
			}
		}
		catch(IOException e){
			SystemManager.println(e.toString() + ": ESMTP Support");				
		}		 	
	}

	/**
	 * Catches every Exception rather than only IOException, and does not call loadFile first.
	 */
	public static void setSMTPAuthUser( String aUser ){
		try{
			iConfigFile.modifyProperty("SMTPAuthUser", aUser,"GLOBALSETTING");
		}
		catch(Exception ex){
			SystemManager.println(ex.toString() + ": SMTP Auth User");				
		}			
	}

	public static void setIsWarningEnabled(boolean aFlag){
		try{
			if(aFlag){
				iConfigFile.modifyProperty("WarningEnabled", "SI","GLOBALSETTING");				
			}else{
				iConfigFile.modifyProperty("WarningEnabled", "NO","GLOBALSETTING");
			}
		}
		catch(IOException e){
			SystemManager.println(e.toString() + ": Warning Enabled");				
		}		 		
	}

	public static void setIsSMTPAuth(boolean aFlag){
		try{
			if(aFlag){
				iConfigFile.modifyProperty("SMTPAuth", "SI","GLOBALSETTING");				
			}else{
				iConfigFile.modifyProperty("SMTPAuth", "NO","GLOBALSETTING");
			}
		}
		catch(IOException e){
			SystemManager.println(e.toString() + ": SMTP Auth");				
		}		 		
	}	

	/**
	 * Writes the SI/NO value that getIsMailFolderActive reads; getMailFolder treats only NO as
	 * disabled.
	 */
	public static void setIsMailFolderActive(boolean aFlag){
		try{
			if(aFlag){
				iConfigFile.modifyProperty("MailFolder", "SI","GLOBALSETTING");				
			}else{
				iConfigFile.modifyProperty("MailFolder", "NO","GLOBALSETTING");
			}
		}
		catch(IOException e){
			SystemManager.println(e.toString() + ": SMTP Auth");				
		}		 		
	}

	public static void setMailDomain( String aDomain ){
		try{
			iConfigFile.modifyProperty("MailDomain", aDomain,"GLOBALSETTING");
		}
		catch(IOException e){
			SystemManager.println(e.toString() + ": Mail Domain");				
		}		 		
	}
	
	/**
	 * Returns the value trimmed, null when the key is missing, and "" when loading fails.
	 */
	public static String getMailDomain(){
		if(!loadFile()){
			return "";					
		}else{
			String vValue = iConfigFile.getProperty("MailDomain","GLOBALSETTING");
			return (vValue!=null)?vValue.trim():vValue;			
		}
	}
	
	public static boolean getIsWarningEnabled(){
		if(!loadFile()){
			return false;					
		}else{
			String vValue = iConfigFile.getProperty("WarningEnabled","GLOBALSETTING");
			return (vValue!=null)?"SI".equalsIgnoreCase(vValue.trim()):false;			
		}
	}	

	public static boolean getIsSMTPAuth(){
		if(!loadFile()){
			return false;					
		}else{
			String vValue = iConfigFile.getProperty("SMTPAuth","GLOBALSETTING");
			return (vValue!=null)?"SI".equalsIgnoreCase(vValue.trim()):false;			
		}
	}	
	
	public static String getSMTPAuthUser(){
		if(!loadFile()){
			return "";					
		}else{
			String vValue = iConfigFile.getProperty("SMTPAuthUser","GLOBALSETTING");
			return (vValue!=null)?vValue:"";			
		}
	}	
	
	/**
	 * The example address is returned only when the key is missing; a failed load gives "".
	 */
	public static String getAdministratorMail(){
		if(!loadFile()){
			return "";
		}else{
			String vValue = iConfigFile.getProperty("AdministratorMail","GLOBALSETTING");
			return (vValue!=null)?vValue:"amministratore@mail.example";			
		}
	}	
	
	public static void setDomainName( String aDomain ){
		try{
			iConfigFile.modifyProperty("DomainName", aDomain,"GLOBALSETTING");
		}
		catch(IOException e){
			SystemManager.println(e.toString() + ": DomainName");				
		}		 		
	}

	public static String getDomainName(){
		if(!loadFile()){
			return "";					
		}else{
			String vValue = iConfigFile.getProperty("DomainName","GLOBALSETTING");
			return (vValue!=null)?vValue.trim():vValue;			
		}
	}

	public static void setDomainPassword( String aDomainPassword ){
		try{
			iConfigFile.modifyProperty("DomainPassword", aDomainPassword ,"GLOBALSETTING");
		}
		catch(IOException e){
			SystemManager.println(e.toString() + ": DomainPassword");				
		}		 		
	}

	public static String getDomainPassword(){
		if(!loadFile()){
			return "";					
		}else{
			String vValue = iConfigFile.getProperty("DomainPassword","GLOBALSETTING");
			return (vValue!=null)?vValue.trim():vValue;			
		}
	}
	
	public static void setDomainUser( String aDomainUser ){
		try{
			iConfigFile.modifyProperty("DomainUser", aDomainUser ,"GLOBALSETTING");
		}
		catch(IOException e){
			SystemManager.println(e.toString() + ": DomainUser");				
		}		 		
	}

	public static String getDomainUser(){
		if(!loadFile()){
			return "";					
		}else{
			String vValue = iConfigFile.getProperty("DomainUser","GLOBALSETTING");
			return (vValue!=null)?vValue.trim():vValue;			
		}
	}
	
	/**
	 * A fixed list of GLOBALSETTING key names that does not read the file and does not call
	 * loadFile.
	 */
	public static Vector getFieldsGlobalSectionList(){
		Vector vRet = new Vector(0,1);		
		vRet.addElement("Sistema");
		vRet.addElement("Utente");
		vRet.addElement("Password");
		vRet.addElement("Timeout");
		vRet.addElement("MailServer");
		vRet.addElement("MailUser");
		vRet.addElement("MailPwd");
		vRet.addElement("MailFrom");		
		return vRet;
	}	

	/**
	 * Decodes and then trims whitespace from the result.
	 */
	public static String getDecodedSMTPAuthPassword(){
		return decode(getSMTPAuthPassword()).trim();
	}
	
	public static String getDecodedSystemPassword(){
		return decode(getSystemPassword()).trim();
	}

	public static String getDecodedMailPassword(){
		return decode(getMailPassword()).trim();
	}
	
    /**
     * "1000" is returned only when loading fails; a missing key returns whatever getProperty
     * gives. The value is a String that callers must parse.
     */
    public static String getTimeout(){
	if(!loadFile()){
		return "1000";		
	}else{
		return iConfigFile.getProperty("Timeout","GLOBALSETTING");
	}
    }
    
	/**
	 * "-1" only when loading fails; otherwise the stored MaxLogSize text.
	 */
	public static String getMaxLog(){
	if(!loadFile()){
		return "-1";
	}else{
		return iConfigFile.getProperty("MaxLogSize","GLOBALSETTING");
	}
    }
   
    
	public static String getSystem(){
		if(!loadFile()){
			return "";			
		}else{
			return iConfigFile.getProperty("Sistema","GLOBALSETTING");
		}
	}

	public static String getSystemUser(){

		if(!loadFile()){
			return "";					
		}else{
			return iConfigFile.getProperty("Utente","GLOBALSETTING");
		}
	}
	
	public static String getMailServer(){

		if(!loadFile()){
			return "127.0.0.1";
		}else{
			return iConfigFile.getProperty("MailServer","GLOBALSETTING");
		}
	}
	
	/**
	 * Returns the port as text; "25" only when loading fails.
	 */
	public static String getMailServerPort(){

		if(!loadFile()){
			return "25";
		}else{
			return iConfigFile.getProperty("MailServerPort","GLOBALSETTING");
		}
	}	
	
	public static String getMailUser(){

		if(!loadFile()){
			return "";					
		}else{
			return iConfigFile.getProperty("MailUser","GLOBALSETTING");
		}
	}
	
	public static String getMailFrom(){

		if(!loadFile()){
			return "";					
		}else{
			return iConfigFile.getProperty("MailFrom","GLOBALSETTING");
		}
	}

	/**
	 * Returns null when loading fails, when MailFolder is NO, or when the path exists but is not a
	 * directory. Otherwise it returns the folder, creating it first if it is missing.
	 */
	public static File getMailFolder(){
		if(!loadFile()){
			return null;					
		}else{
			String vFolderPath = "";
			File vFolder = null;
			String vHostSystem = System.getProperty("os.name");
			// Only NO in any case disables the folder, so any other value keeps it on.
			// getMailErrorFolder uses the opposite default and needs SI.
			if ( iConfigFile.getProperty("MailFolder","GLOBALSETTING").equalsIgnoreCase("NO") )	 return null;
			// OS/400 uses a path under DEFAULT_MAIN_AS_DIR; Windows and every other OS resolve
			// ../MailFolder against the working directory.
			if( vHostSystem.equalsIgnoreCase("OS/400") ){
				vFolderPath = SystemManager.DEFAULT_MAIN_AS_DIR + "TELBETIX/MailFolder";
			}else if(vHostSystem.startsWith("Win")){
				vFolderPath = "../MailFolder";
			}else{
				vFolderPath = "../MailFolder";
			}			
			vFolder = FileUtility.getFile(vFolderPath);
			if(vFolder.exists()){
				if(vFolder.isDirectory()){
					return vFolder;
				}else{
					return null;
				}
			}else{
				// mkdir creates only the last path element, and the File is returned whether or
				// not the creation succeeded.
				vFolder.mkdir();
				return vFolder;
			}
		}
	}
	
	public static File getMailErrorFolder(){
		if(!loadFile()){
			return null;					
		}else{
			String vFolderPath = "";
			File vFolder = null;
			String vHostSystem = System.getProperty("os.name");
			// Enabled only by SI in any case; a missing value or anything else returns null.
			if ( !iConfigFile.getProperty("MailErrorFolder","GLOBALSETTING").equalsIgnoreCase("SI") ) return null;
			if( vHostSystem.equalsIgnoreCase("OS/400") ){
				vFolderPath = SystemManager.DEFAULT_MAIN_AS_DIR + "TELBETIX/MailErrorFolder";
			}else if(vHostSystem.startsWith("Win")){
				vFolderPath = "../MailErrorFolder";						
			}else{
				vFolderPath = "../MailErrorFolder";
			}			
			vFolder = FileUtility.getFile(vFolderPath);
			if(vFolder.exists()){
				if(vFolder.isDirectory()){
					return vFolder;
				}else{
					return null;
				}
			}else{
				vFolder.mkdir();
				return vFolder;
			}
		}
	}

	/**
	 * Integer.parseInt(null) throws NumberFormatException, so a missing key also lands in the
	 * catch. For example "30" gives 30, while "30d" or a missing key give -1.
	 */
	public static int getMailFolderLifeTime(){
		if(!loadFile()){
			return -1;
		}else{
			String vLife = iConfigFile.getProperty("MailFolderLife","GLOBALSETTING");
			int vTime = -1;			
			try{
				vTime = Integer.parseInt(vLife);
			}catch(NumberFormatException ex){
				vTime = -1;
			}			
			return vTime;
		}		
	}

	/**
	 * True only when DeleteAttachment is SI in any case.
	 */
	public static boolean removeProducedAttachments(){
		if(!loadFile()){
			return false;					
		}else{
			return iConfigFile.getProperty("DeleteAttachment","GLOBALSETTING").equalsIgnoreCase("SI");
		}		
	}
	
	/**
	 * Collects Prop1, Prop2, ... from GLOBALSETTING until a value equals "null" in any case. For
	 * example Prop1=Host, Prop2=Port, then "null" gives [Host, Port]. setSectionValues uses these
	 * names as per-section keys.
	 */
	public static Vector getSectionPropList(){
		Vector vVect = new Vector(0,1);
		if(!loadFile()){
			return vVect;					
		}else{
			int i = 0;
			String vProp = "";
			while(!vProp.equalsIgnoreCase("null")){
				i++;
				vProp = iConfigFile.getProperty("Prop"+i,"GLOBALSETTING");
				if(!vProp.equalsIgnoreCase("null")){
					vVect.addElement(vProp);
				}			
			}
		}
		return vVect;
	}
	
	/**
	 * From here on, setters call loadFile first and do nothing when it reports failure.
	 */
	public static void setTimeout(String aNew){
		if(!loadFile()){
			return;
		}else{
			try{
				iConfigFile.modifyProperty("Timeout", aNew,"GLOBALSETTING");
			}
			catch(IOException e){
				SystemManager.println(e.toString() + ": Timeout");				
			}		 	
		}
	}

	public static void setMaxLog(String aNew){
		if(!loadFile()){
			return;
		}else{
			try{
				iConfigFile.modifyProperty("MaxLogSize", aNew,"GLOBALSETTING");
			}catch(IOException e){
				SystemManager.println(e.toString() + ": Timeout");				
			}		 	
		}		
	}
	
	public static void setRemoteSystem(String aNew){
		if(!loadFile()){
			return;					
		}else{
			try{
				iConfigFile.modifyProperty("Sistema", aNew,"GLOBALSETTING");
			}
			catch(IOException e){
				SystemManager.println(e.toString() + ": RemoteSystem");				
			}		
		}
	}
	
	public static void setRemoteSystemUser(String aNew){
		if(!loadFile()){
			return;					
		}else{
			try{
				iConfigFile.modifyProperty("Utente", aNew,"GLOBALSETTING");
			}
			catch(IOException e){
				SystemManager.println(e.toString() + ": RemoteSystemUser");				
			}
		}
	}
	
	/**
	 * Stores encode(aNew), so getDecodedSystemPassword later returns aNew trimmed.
	 */
	public static void setRemoteSystemPassword(String aNew){
		if(!loadFile()){
			return;					
		}else{
			try{
				iConfigFile.modifyProperty("Password", encode(aNew),"GLOBALSETTING");
			}
			catch(IOException e){
				SystemManager.println(e.toString() + ": RemoteSystemPassword");				
			}		
		}
	}

	public static void setMailServer(String aNew){
		if(!loadFile()){
			return;					
		}else{
			try{
				iConfigFile.modifyProperty("MailServer", aNew,"GLOBALSETTING");
			}
			catch(IOException e){
				SystemManager.println(e.toString() + ": Mail Server");				
			}		
		}
	}
	
	public static void setMailUser(String aNew){
		if(!loadFile()){
			return;					
		}else{
			try{
				iConfigFile.modifyProperty("MailUser", aNew,"GLOBALSETTING");
			}
			catch(IOException e){
				SystemManager.println(e.toString() + ": Mail User");				
			}		 	
		}
	}
	
	/**
	 * Stores the encoded form under MailPwd, which getDecodedMailPassword reads back.
	 */
	public static void setMailPassword(String aNew){
		if(!loadFile()){
			return;					
		}else{
			try{
				iConfigFile.modifyProperty("MailPwd", encode(aNew),"GLOBALSETTING");
			}
			catch(IOException e){
				SystemManager.println(e.toString() + ": Mail Password");				
			}		 	
		}		
	}

	/**
	 * Does not call loadFile, and any exception is only printed.
	 */
	public static void setSMTPAuthPassword(String aPassword){
		try{
			iConfigFile.modifyProperty("SMTPAuthPassword", encode(aPassword),"GLOBALSETTING");
		}
		catch(Exception ex){
			SystemManager.println(ex.toString() + ": SMTP Auth Password");				
		}			
	}	
	
	public static void setMailFrom(String aNew){

		if(!loadFile()){
			return;					
		}else{
			try{
				iConfigFile.modifyProperty("MailFrom", aNew,"GLOBALSETTING");
			}
			catch(IOException e){
				SystemManager.println(e.toString() + ": Mail From");				
			}		
		}
	}
	
	/**
	 * Writes aVals by position: element i goes to the i-th name from getSectionPropList inside
	 * aSection. aVals must hold at least as many elements as that list, or elementAt throws. For
	 * example, Props [Host, Port] with values [h1, 21] set Host=h1 and Port=21.
	 */
	public static void setSectionValues(String aSection,Vector aVals){

		if(!loadFile()){
			return;					
		}else{
			// An unknown section writes nothing; containsSection runs loadFile again.
			if (containsSection(aSection)){
				Vector vPropList = getSectionPropList();
				for (int i = 0; i<vPropList.size();i++){
					try{
						iConfigFile.modifyProperty((String)vPropList.elementAt(i), (String)aVals.elementAt(i), aSection);
					}
					catch(IOException e){
						// A failed property is only printed, and the loop goes on with the next
						// one.
						SystemManager.println("Problemi attribuendo il valore " + (String)aVals.elementAt(i) + " alla propriet\u00e0 " + (String)vPropList.elementAt(i) + " della sezione "+ aSection);							
					}					
				}			
			}
		}
	}

	/**
	 *  Ritorna il Wrapper a seconda del parametro
	 */

	public static String getWrapper( String aSystem ){

		// Returns "" on a failed load and null when there is no WRAPPER section. Otherwise it
		// returns the value with a trailing space, or null when the key is missing.
		if(!loadFile()){
			return "";					
		}else{

			String vSection = "WRAPPER";
			if ( containsSection( vSection) ){
				String vWrapper = iConfigFile.getProperty( aSystem, vSection );
				if ( vWrapper != null ) vWrapper = vWrapper.concat(" ");
				return vWrapper;
			}
			else return null;
		}
	}

	/**
	 *  Ritorna lo Script di configurazione a seconda del parametro
	 */

	public static String getScript( String aOper ){

		// Unlike getWrapper, every missing case here yields "", and a found value gets a trailing
		// space.
		if(!loadFile()){
			return "";					
		}else{
			String vSection = "SCRIPTS";
			if ( containsSection( vSection) ){
				String vOper = iConfigFile.getProperty( aOper, vSection );
				if ( vOper != null ) vOper = vOper.concat(" ");
				else vOper = "";
				return vOper;
			}
			else return "";
		}
	}
	/**
	 *  Ritorna i valori della sezione (WRAPPER o SCRIPTS) in una Hashtable
	 */

	public static Hashtable getSectionHash( String aSection ){
		// Returns an empty table when loading fails, the section is absent, or the section is
		// neither WRAPPER nor SCRIPTS.
		Hashtable vHash = new Hashtable(0);
		if(!loadFile()){
			return vHash;					
		}else{
			if ( containsSection( aSection ) ){
				// WRAPPER values are copied under their own fixed OS-name keys.
				if(aSection.equalsIgnoreCase("WRAPPER")){
					vHash.put("Windows 95", iConfigFile.getProperty( "Windows 95", aSection ));
					vHash.put("Windows 98", iConfigFile.getProperty( "Windows 98", aSection ));
					vHash.put("Windows NT", iConfigFile.getProperty( "Windows NT", aSection ));					
					vHash.put("Windows 2000", iConfigFile.getProperty( "Windows 2000", aSection ));					
					vHash.put("Linux", iConfigFile.getProperty( "Linux", aSection ));
					vHash.put("Unix", iConfigFile.getProperty("Unix", aSection));					
					vHash.put("Altro", iConfigFile.getProperty("Altro", aSection));					
				}else if(aSection.equalsIgnoreCase("SCRIPTS")){
					// Only an os.name equal to Linux in any case reads the L_ keys; every other OS
					// reads the W_ keys. The result keys carry no prefix, so on Linux TEXT_FILE
					// holds the value of L_TEXT_FILE.
					if( "Linux".equalsIgnoreCase(System.getProperty("os.name") ) ){
						vHash.put("TEXT_FILE", iConfigFile.getProperty("L_TEXT_FILE", aSection));
						vHash.put("BIN_FILE", iConfigFile.getProperty("L_BIN_FILE", aSection));
						vHash.put("MEMBER_FILE", iConfigFile.getProperty("L_MEMBER_FILE", aSection));																				
						vHash.put("TEXT", iConfigFile.getProperty("L_TEXT", aSection));
						vHash.put("OPEN_PC", iConfigFile.getProperty("L_OPEN_PC", aSection));
						vHash.put("EXEC_PC", iConfigFile.getProperty("L_EXEC_PC", aSection));
						vHash.put("EXEC_AS_PROG", iConfigFile.getProperty("L_EXEC_AS_PROG", aSection));
						vHash.put("EXEC_AS_COMM", iConfigFile.getProperty("L_EXEC_AS_COMM", aSection));
						vHash.put("E_MAIL_TO", iConfigFile.getProperty("L_E_MAIL_TO", aSection));
						vHash.put("FTP_GET", iConfigFile.getProperty("L_FTP_GET", aSection));
						vHash.put("FTP_PUT", iConfigFile.getProperty("L_FTP_PUT", aSection));						
				}else{
					vHash.put("TEXT_FILE", iConfigFile.getProperty("W_TEXT_FILE", aSection));
					vHash.put("BIN_FILE", iConfigFile.getProperty("W_BIN_FILE", aSection));
					vHash.put("MEMBER_FILE", iConfigFile.getProperty("W_MEMBER_FILE", aSection));																				
					vHash.put("TEXT", iConfigFile.getProperty("W_TEXT", aSection));
					vHash.put("OPEN_PC", iConfigFile.getProperty("W_OPEN_PC", aSection));
					vHash.put("EXEC_PC", iConfigFile.getProperty("W_EXEC_PC", aSection));
					vHash.put("EXEC_AS_PROG", iConfigFile.getProperty("W_EXEC_AS_PROG", aSection));
					vHash.put("EXEC_AS_COMM", iConfigFile.getProperty("W_EXEC_AS_COMM", aSection));
					vHash.put("E_MAIL_TO", iConfigFile.getProperty("W_E_MAIL_TO", aSection));
					vHash.put("FTP_GET", iConfigFile.getProperty("W_FTP_GET", aSection));
					vHash.put("FTP_PUT", iConfigFile.getProperty("W_FTP_PUT", aSection));						
				}
				}
			}
			return vHash;
		}
	}
	

	/**
	 * Returns "" on a failed load and null when the section is absent; the same pattern holds for
	 * the per-section getters below.
	 */
	public static String getRemoteSystem(String aSection){
		if(!loadFile()){
			return "";					
		}else{
			if ( containsSection( aSection) ){
				return iConfigFile.getProperty( "RemoteSystem", aSection );
			}
			else return null;
		}
	}
	

	public static String getRemoteSystemType(String aSection){
		if(!loadFile()){
			return "";					
		}else{
			if ( containsSection(aSection) ){
				return iConfigFile.getProperty("RemoteSystemType", aSection );
			}
			else return null;
		}
	}
	
	/**
	 *  Ritorna il nome utente / user name 
	 */

	public static String getUser( String aSection ){

		if(!loadFile()){
			return "";					
		}else{
			if ( containsSection(aSection) ){
				return iConfigFile.getProperty( "Utente", aSection );
			}
			else return null;
		}
	}
	/**
	 *  Ritorna la password
	 */

	public static String getPassword( String aSection ){

		if(!loadFile()){
			return "";					
		}else{
			if ( containsSection(aSection) ){
				return iConfigFile.getProperty( "Password", aSection );
			}
			else return null;
		}
	}

	/**
	 * A constant; the file is not consulted.
	 */
	public static String getLogFormat(){

		return "FREE";
	}

	/**
	 * A missing or empty value becomes NODEBUG, the same as a failed load.
	 */
	public static String getSmtpDebug(){
		if(!loadFile()){
			return "NODEBUG";
		}else{
			String vRet;
			vRet = iConfigFile.getProperty("SMTPDebug", "GLOBALSETTING");
			if(vRet == null || "".equalsIgnoreCase(vRet)){
				vRet = "NODEBUG";
			}
			return vRet;
		}		
	}
	
	public static boolean getIsSecureSMTP(){
		if(!loadFile()){
			return false;
		}else{
			String vValue = iConfigFile.getProperty("SecureSMTP","GLOBALSETTING");
			return (vValue!=null)?"SI".equalsIgnoreCase(vValue.trim()):false;
		}
	}
	
	public static boolean getIsTLS(){
		if(!loadFile()){
			return false;
		}else{
			String vValue = iConfigFile.getProperty("TLS","GLOBALSETTING");
			return (vValue!=null)?"SI".equalsIgnoreCase(vValue.trim()):false;
		}
	}

	/**
	 * Returns null both when loading fails and when the key is missing, so callers must handle
	 * null.
	 */
	public static String getTLSVersion(){
		if(!loadFile()){
			return null;
		}else{			
			String vValue = iConfigFile.getProperty("TLSVersion","GLOBALSETTING");
			return (vValue!=null)?vValue.trim():null;
		}
	}
	
	public static boolean getIsSSLCertDisabled(){
		if(!loadFile()){
			return false;
		}else{
			String vValue = iConfigFile.getProperty("DisableSSLCert","GLOBALSETTING");
			return (vValue!=null)?"SI".equalsIgnoreCase(vValue.trim()):false;
		}
	}

	/**
	 * Fields lists the key names, separated by |. Each name maps to its own value in
	 * CONVERSIONTABLE, except #SMC#, which maps to ";" without a lookup. For example
	 * Fields=A|#SMC# with A=x gives {A=x, #SMC#=;}. The method returns null on a failed load or an
	 * empty Fields.
	 */
	public static Hashtable getConversionTable(){
		Hashtable vTable = null;
		if(!loadFile()){
			return null;				
		}else{
			String vValueList = iConfigFile.getProperty("Fields", "CONVERSIONTABLE");
			if(vValueList == null || "".equalsIgnoreCase(vValueList)){
				return null;
			}else{
				String vToken = "";
				String vValue = "";
				vTable = new Hashtable();
				   // StringTokenizer skips empty tokens, so "A||B" yields only A and B, and a
				   // repeated token simply overwrites the same entry.
				   StringTokenizer vTokenizer = new StringTokenizer(vValueList, "|");
				   while (vTokenizer.hasMoreTokens()) {   
				     vToken = vTokenizer.nextToken();   
				     if("#SMC#".equalsIgnoreCase(vToken)){
				     	vValue = ";";	
				     }else{
						vValue = iConfigFile.getProperty(vToken, "CONVERSIONTABLE");				     	
				     }
				     vTable.put(vToken,vValue);
				   } 				
			}
		}
		return vTable;
	}
	
	/**
	 * Returns the value trimmed, or null when the key is missing.
	 */
	public static String getLocalAddress(){
		if(!loadFile()){
			return "";
		}else{
			String vValue = iConfigFile.getProperty("LocalAddress","GLOBALSETTING");
			return (vValue!=null)?vValue.trim():vValue;
		}
	}
	
	/**
	 * Needs at least two arguments, where args[0] is the action: "E" in any case encodes and
	 * anything else decodes. Each further argument is processed and then passed through the
	 * opposite operation to show the round trip; for example "E a b" prints two blocks.
	 */
	public static void main(String[] args) {
		if(args.length >1){
			String vAct = args[0];
			for(int i=1 ; i<args.length; i++){
				System.out.println("*********************************************************");
				String vPwd = args[i];
				if("E".equalsIgnoreCase(vAct)){
					System.out.println("Password in chiaro : " + vPwd);
					String vEncodedString = encode(vPwd);
					System.out.println("Password codificata: " + vEncodedString);	
					String vDecodedControl = decode(vEncodedString);
					System.out.println("Password riinchiaro: " + vDecodedControl);
				}else{
					System.out.println("Password cifrata     : " + vPwd);
					String vDecodedString = decode(vPwd);
					System.out.println("Password decodificata: " + vDecodedString);	
					String vEncodedControl = encode(vDecodedString);				
					System.out.println("Password ricifrata   : " + vEncodedControl);
				}
			}			
		}else{
			System.out.println("Nessun argomento passato");	
		}
	}  
}
