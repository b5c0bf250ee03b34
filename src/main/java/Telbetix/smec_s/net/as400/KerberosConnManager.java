/*
 * Prepares Kerberos single sign-on for AS400 systems and performs the signon.
 * prepareSSOEnvironment points the JAAS and Kerberos system properties at their config files,
 * first copying them to a local folder when the install folder is a network share. run takes the
 * GSS name from the LoginContext's logged-in subject, opens the AS400 host services, and records
 * the outcome for isKerbAutOK. Whether SSO is used for each system is kept as marker files, which
 * isSSOEnabled, activateSSO and deactivateSSO handle.
 */
package Telbetix.smec_s.net.as400;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uimainmodule.MainApplication;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.GregorianCalendar;

import javax.security.auth.login.LoginContext;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class KerberosConnManager implements PrivilegedAction
{
	private static final boolean TEST = true;

	// Built-in JAAS configuration, written locally when no jaas.conf is found; its single entry
	// uses Krb5LoginModule with credentials from the Kerberos ticket cache.
	private static final String JAAS_DEFAULT_CONF="/** Login Configuration for the JaasAcn and \n"+
		"** JaasAzn Applications \n"+
		"**/\n"+
		"\n"+
		"JaasKrbConf {\n"+
		"    com.sun.security.auth.module.Krb5LoginModule required useTicketCache=true;\n"+
		"};\n"+
		"";

	private final static String JAAS_CONF_FILE_NAME="jaas.conf";

	private final static String SSO_KERBEROS_AUTH = "SSO_KERBEROS_AUTH";

	public final static String KRB_LOCAL_FOLDER = "WRK" + File.separator +"SSO" + File.separator + "KERBEROS" + File.separator;
	final static String KRB_REMOTE_FOLDER =  "LOOCUP_SET" + File.separator + "SSO" + File.separator + "KERBEROS" + File.separator;
	
	final static String KRB_CONF_FILE_NAME="krb5.conf";
	
	// Must match the entry name inside JAAS_DEFAULT_CONF, and in any copied jaas.conf, or a
	// LoginContext created with this name finds no login module.
	public final static String LOGIN_CONTEXT_NAME = "JaasKrbConf";
	
	public final static String KRB_HIDE_WARNING_MESSAGE_FILE = "HIDE_WARNING_MESSAGE";
	
	private String iSystem = null;
	private String iUser = null;
	private String iPassword = null;
	private String iEnvironment = null;
	
	private AS400 iAS400 = null;
	
	private GregorianCalendar iLastConnection;
	private GregorianCalendar iPreviousSignonDate;
	
	private int iCcsid;
	private boolean iIsGuiEnvironment;
	
	private LoginContext lc;
	private boolean iKerbAut;
	
	private static final int FINISHED = 0;
	private static final int VALIDATE = 1;
	private static final int PROMPT = 2;
	
	
	public KerberosConnManager(int aCcsid)
	{
		iCcsid = aCcsid;
	}
	
	public KerberosConnManager(LoginContext lc, String aSystem, String aEnvironment, boolean aIsGuiEnvironment)
	{
		setLoginContext(lc);
		iSystem = aSystem;
		// The given name is replaced by its canonical host name, so getSystem returns the
		// converted form and run connects to that host.
		iSystem = KerberosUtility.getCanonicalHostName(iSystem);
		iEnvironment = aEnvironment;
		setIsGuiEnvironment(aIsGuiEnvironment);
	}


	
	public String getSystem()
	{
		return iSystem;
	}

	public String getUSer()
	{
		return iUser;
	}

	protected String getPassword()
	{
		return iPassword;
	}
	
	public String getEnvironment()
	{
		return iEnvironment;
	}
	
	public synchronized GregorianCalendar getPreviousSignonDate()
	{
		return iPreviousSignonDate;
	}

	public AS400 getAS400()
	{
		return iAS400;
	}

	@Override
	public Object run() {
		LogManager.debug(LogManager.LOGGER.ALL, "KerberosConnManager inizio autenticazione su AS400.");
		// This is a static setting of the AS400 class, so -1 turns off the password expiration
		// warning for every AS400 object in the JVM, not only this one.
		AS400.setPasswordExpirationWarningDays(-1);
		iAS400=new AS400(iSystem);
		// The value -1 keeps the AS400 default CCSID. The four-argument constructor never sets
		// iCcsid, so it stays 0 and setCcsid(0) is called.
		if (iCcsid != -1){
			try {
				iAS400.setCcsid(iCcsid);
			} catch (PropertyVetoException e) {
				LogManager.error(e);
			}
		}
		
		try {
			LogManager.debug(LogManager.LOGGER.ALL, "KerberosConnManager Connecting to service...");
			// Signon must open no dialogs, because the identity comes from the Kerberos principal
			// rather than from a prompted user and password.
			iAS400.setGuiAvailable(false);
			// Uses the first principal of the subject, so the LoginContext must already be logged
			// in. An empty principal set throws NoSuchElementException, which the catches below do
			// not handle.
			String vGSSName = ((Principal)getLoginContext().getSubject().getPrincipals().iterator().next()).getName();
			iAS400.setGSSName(vGSSName);
			// Each connectService opens that host server now, so a failure stops the sequence and
			// the later services stay unconnected.
			iAS400.connectService(AS400.PRINT);
			iAS400.connectService(AS400.DATAQUEUE);
			iAS400.connectService(AS400.COMMAND);
			iAS400.connectService(AS400.DATABASE);
			iAS400.connectService(AS400.FILE);
			iAS400.connectService(AS400.PRINT);
			iAS400.connectService(AS400.SIGNON);
			if (iCcsid != -1){
			}
			// Reached only when every connect succeeded. On a caught exception the flag keeps its
			// earlier value (false for a new object), yet the AS400 is still returned, so callers
			// must check isKerbAutOK.
			setKerbAut(true);
			LogManager.debug(LogManager.LOGGER.ALL, "KerberosConnManager Autenticazione Kerberos avvenuta con successo");
		} catch (AS400SecurityException e) {
			LogManager.error(e);
		} catch (IOException e) {
			LogManager.error(e);
		} catch (PropertyVetoException e) {
			LogManager.error(e);
		}
		return iAS400;
	}

	public void setIsGuiEnvironment(boolean aIsGuiEnvironment) {
		this.iIsGuiEnvironment = aIsGuiEnvironment;
	}

	public boolean isGuiEnvironment() {
		return iIsGuiEnvironment;
	}

	/**
	 * @param lc the lc to set
	 */
	public void setLoginContext(LoginContext lc) {
		this.lc = lc;
	}

	/**
	 * @return the lc
	 */
	public LoginContext getLoginContext() {
		return lc;
	}

	/**
	 * @param aKerbAut the iKerbAut to set
	 */
	public void setKerbAut(boolean aKerbAut) {
		this.iKerbAut = aKerbAut;
	}

	/**
	 * @return the iKerbAut
	 */
	public boolean isKerbAutOK() {
		return iKerbAut;
	}
	
	//kerberos
	
	private static String copyRemoteConfFileInLocalFolder(String basePath) throws IOException {
		// The files go to a per-user application data subfolder. jaas.conf falls back to the
		// built-in default, but krb5.conf has none, so if it is missing the method throws a
		// RuntimeException.
		String localPath = FileUtility.getLoocupAPPDATASubpath(KRB_LOCAL_FOLDER);
		File remoteFile = FileUtility.getFile(basePath + File.separator + JAAS_CONF_FILE_NAME);
		File localFile = FileUtility.getFile(localPath + File.separator + JAAS_CONF_FILE_NAME);
		FileUtility.forceMkdir(localFile.getParentFile());
		if (remoteFile.exists()){
			FileUtility.copy(remoteFile, localFile);
		}
		else{
			FileUtility.write(JAAS_DEFAULT_CONF, localFile);
		}

		remoteFile = new File(basePath + File.separator + KRB_CONF_FILE_NAME);
		localFile = FileUtility.getFile(localPath + File.separator + KRB_CONF_FILE_NAME);
		FileUtility.forceMkdir(localFile.getParentFile());
		if (remoteFile.exists()){
			FileUtility.copy(remoteFile, localFile);
		}
		else{
			//error	
			throw new RuntimeException("Cannot Login with Kerberos: missing krb5.conf! \nUsually the file is in the subfolder \nLOOCUP_SET\\SSO\\KERBEROS\nof the Loocup installation folder.");
		}
		return localPath;

	}		
	
	public static void prepareSSOEnvironment() throws IOException {
		
		final String basePath;
		
		basePath = SystemUtils.USER_DIR + File.separator + KRB_REMOTE_FOLDER;
	
		String localPath = null;
		// A path starting with two backslashes is a UNC network share; in that case the files are
		// copied locally and that copy is used, otherwise the install folder is used directly.
		if ( StringUtility.startsWith(basePath,"\\\\")){
			localPath = copyRemoteConfFileInLocalFolder(basePath);
		}
		else{
			localPath = basePath;
		}
		// JAAS and the Kerberos module read these properties when they load their configuration,
		// so this method has to run before the login.
		System.setProperty("java.security.auth.login.config", localPath + File.separator + JAAS_CONF_FILE_NAME);
		LogManager.debug(LogManager.LOGGER.ALL, "KerberosConnManager Kerberos conf folder: " + localPath); 
        
        System.setProperty("java.security.krb5.conf", localPath + File.separator + KRB_CONF_FILE_NAME);
        
		// Turns on the JDK's Kerberos debug output whenever any of the application's debug or
		// logging switches is set.
		if (MainApplication.DEBUG || LogManager.isLogComEnabled() ||LogManager.debugStartup() ) System.setProperty("sun.security.krb5.debug", "true");
		
	}

	public static boolean isSSOEnabled(String aAS400Name) {
		// SSO for a system counts as enabled when a marker file, named SSO_KERBEROS_AUTH_ followed
		// by the system name made path-safe, exists in the local Kerberos folder.
		String path = FileUtility.getLoocupAPPDATASubpath(KRB_LOCAL_FOLDER) + File.separator + 
			SSO_KERBEROS_AUTH + "_" + FileUtility.validateStringAsPath(aAS400Name) ;
		File f = FileUtility.getFile(path);
		return f.exists(); 
	}
	
	public static boolean activateSSO(String aAS400Name) {
		String path = FileUtility.getLoocupAPPDATASubpath(KRB_LOCAL_FOLDER);
		try {
			File f = new File(path + File.separator + SSO_KERBEROS_AUTH + "_" + FileUtility.validateStringAsPath(aAS400Name));
			FileUtility.forceMkFile(f);
			// Returns createNewFile's result, which is false if the file already exists at this
			// point; an IOException also yields false.
			return f.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}
	
	public static boolean deactivateSSO(String aAS400Name) {
		String path = FileUtility.getLoocupAPPDATASubpath(KRB_LOCAL_FOLDER) + File.separator + 
			SSO_KERBEROS_AUTH + "_" + FileUtility.validateStringAsPath(aAS400Name) ;
		try {
			File f = FileUtility.getFile(path);
			// Returns false when the marker was absent or could not be deleted, and any exception
			// is reported as false too.
			return f.delete();
		} catch (Exception e) {
			return false;
		}
	}
	
	

}
