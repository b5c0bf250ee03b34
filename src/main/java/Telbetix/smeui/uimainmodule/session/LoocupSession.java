/*
 * Holds the state of one client connection to a back-end server: credentials, the environment
 * code, AS400 session objects, variables, icon and image settings, per-queue ping counters and
 * startup timings. connect() creates the net server through SessionManager, signs on, resolves the
 * environment through UIEnvironmentManager, builds an AS400Session and reads the setup XML with
 * readFirstMenuForEnvironment(). initEnvironment() must run after that; it parses the stored XML
 * into variables, language strings and icon paths, and can start the shared ping service. GUI
 * action requests go to the main frame when one exists; otherwise each runs on a new thread inside
 * a SessionManager transaction.
 */
package Telbetix.smeui.uimainmodule.session;

import Telbetix.smec_s.businnesObj.datses.GestoreDatSes;
import Telbetix.smec_s.net.AbstractConnectionObject;
import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.net.ChangePasswordException;
import Telbetix.smec_s.net.CheckConnectionException;
import Telbetix.smec_s.net.NetBaseObjectExecuteException;
import Telbetix.smec_s.net.NetServerConnectionFailedException;
import Telbetix.smec_s.net.UIPingQueuesService;
import Telbetix.smec_s.net.as400.AS400NetServer;
import Telbetix.smec_s.net.as400.NoTelbetixAS400NetServer;
import Telbetix.smec_s.net.as400.SecureAS400NetServer;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.LogManager.LEVEL;
import Telbetix.smec_s.utility.LogManager.LOGGER;
import Telbetix.smec_s.utility.TelbeTixObjectCheck;
import Telbetix.smec_s.utility.TelbetixIconUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.filesystemcache.Node;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.lang.LangVariable;
import Telbetix.smeui.inputpanelg30.UIInputPanelG30ServiceManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlHistoryManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidisplay.UI5250MultiSessionManager;
import Telbetix.smeui.uimainmodule.AS400Session;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.EnvInfo;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainApplicationInfo;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIEnvironmentManager;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.UISocketResponseListener;
import Telbetix.smeui.uimainmodule.UIStackableObject;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.internalappserver.ProviderConnInfo;
import Telbetix.smeui.uimainmodule.session.stat.SessionStatManager;
import Telbetix.smeui.uimainmodule.variables.UIVariable;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiresource.UIResourceServiceManager;
import Telbetix.smeui.uiserverside.LoocupServerDispatcher;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.cache.UICacheUtility;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;
import com.lowagie.text.Image;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class LoocupSession 
{
	/**
	 * setServer, setUser, setPassword and setIU_EnvCode_DecodeEnv compare their argument with this
	 * marker, ignoring case, and store an empty string when it matches.
	 */
	public static final String _NONE = "*NONE";
	/**
	 * Shared formatter with the default pattern, used only by toString to print creationTime and
	 * lastActivityTime.
	 */
	private static final SimpleDateFormat DF = new SimpleDateFormat();
	/**
	 * Starting limit of consecutive unread pings that getMaxUnreadPing uses outside SERVER mode,
	 * unless a timeout or the *MAX_UNREAD_PING variable replaces it.
	 */
	private static final int MAX_UNREAD_PING_DEFAULT = 20;
	/**
	 * Starting limit that getMaxUnreadPing uses in SERVER mode, under the same override rules as
	 * the client default.
	 */
	private static final int MAX_UNREAD_PING_DEFAULT_SERVER = 10;
		
	/**
	 * The Setup child of the setup XML's root, stored by initEnvironment and read there to find
	 * the Program element.
	 */
	private Element mainSetupElement;
	private String sessionID;
	private String server;
	private String user;
	private String password;
	private String winUser;
	private String winPassword;
	private String authMode;
	public String getWinUser() 
	{
		return winUser;
	}
	public void setWinUser(String aWinUser) 
	{
		winUser = aWinUser;
	}
	public String getWinPassword() 
	{
		return winPassword;
	}
	public void setWinPassword(String aWinPassword) 
	{
		winPassword = aWinPassword;
	}
	
	/**
	 * With environmentCode, written by setIU_EnvCode_DecodeEnv; getEnvironmentCode returns this
	 * value when environmentCode is empty.
	 */
	private String ingressoUtente = "DEFAULT";
	private String environmentCode = "DEFAULT";
	private String environmentDesc = "DEFAULT";
	
	private EnvInfo iEnvInfo;
	

	
	private AS400Session as400Session;
	private UIEnvironmentManager environmentManager;
	
	/**
	 * Replaced with a new empty map by initVarList and by initEnvironment; read by getVariable,
	 * keepAliveProgramCallJob and getMaxUnreadPing.
	 */
	private TreeMap<String, UIVariable> varList = new TreeMap<String, UIVariable>();
	private long creationTime;
	private long connectionTime;
	private long numProgSession;
	/**
	 * Keyed by the provider URL segment that all three provider methods extract the same way, so
	 * one key finds the entry in every method.
	 */
	private Hashtable<String, ProviderConnInfo> providerConnInfoHash = new Hashtable<String, ProviderConnInfo>();
	/**
	 * Appended by addStartupInfo and sorted in place by the getStartupInfoSlowest methods, so its
	 * order is whatever the last sort left.
	 */
	private Vector<LoocupSessionStartupTime> startupTimeList = new Vector<LoocupSessionStartupTime>();
	
	/**
	 * connect() sets this back to false at the start of every call.
	 */
	private boolean isLoocupRemoteResourceSession;
    public boolean isLoocupRemoteResourceSession() 
    {
		return isLoocupRemoteResourceSession;
	}
	public void setLoocupRemoteResourceSession(boolean isLoocupRemoteResourceSession) 
	{
		this.isLoocupRemoteResourceSession = isLoocupRemoteResourceSession;
	}
	public long getConnectionTime() 
	{
		return connectionTime;
	}
	public void setConnectionTime(long connectionTime) 
	{
		this.connectionTime = connectionTime;
	}
	// the key is the part of the URL between the first two ';', when present
	public ProviderConnInfo getProviderConnInfo(String aProviderUrl)
    {
        int p1 = aProviderUrl.indexOf(';');
        int p2 = aProviderUrl.indexOf(';', p1+1);
        // Example: "X;host:8080;rest" gives p1 = 1 and p2 = 11, so the key is "host:8080". With no
        // ';' both indexes are -1 and the whole URL is the key, and so is a URL that starts with
        // ';', because p1 must be above 0. A null URL throws at indexOf.
        String vProviderUrl = (p2 > p1 && p1 > 0) ? aProviderUrl.substring(p1+1, p2) : aProviderUrl;
        return providerConnInfoHash.get(vProviderUrl);
    }
    public void setProviderConnInfo(String aProviderUrl, ProviderConnInfo aProviderConnInfo)
    {
        int p1 = aProviderUrl.indexOf(';');
        int p2 = aProviderUrl.indexOf(';', p1+1);
        
        // Computes the key exactly as getProviderConnInfo and removeProviderConnInfo do; if these
        // three diverged, stored entries could no longer be found or removed.
        String vProviderUrl = (p2 > p1 && p1 > 0) ? aProviderUrl.substring(p1+1, p2) : aProviderUrl;
        providerConnInfoHash.put(vProviderUrl, aProviderConnInfo);
    }
    public void removeProviderConnInfo(String aProviderUrl)
    {
        int p1 = aProviderUrl.indexOf(';');
        int p2 = aProviderUrl.indexOf(';', p1+1);
        String vProviderUrl = (p2 > p1 && p1 > 0) ? aProviderUrl.substring(p1+1, p2) : aProviderUrl;
        providerConnInfoHash.remove(vProviderUrl);
    }
	
	/**
	 * Substitution characters, set from numeric char codes and changed only through the accessors
	 * below.
	 */
	private char liraSubstChar = 163;
	private char paragraphSubstChar = 167;
	private char dollarSubstChar = 36;
	public char getLiraSubstChar() {
		return liraSubstChar;
	}
	public void setLiraSubstChar(char liraSubstChar) {
		this.liraSubstChar = liraSubstChar;
	}
	public char getParagraphSubstChar() {
		return paragraphSubstChar;
	}
	public void setParagraphSubstChar(char paragraphSubstChar) {
		this.paragraphSubstChar = paragraphSubstChar;
	}
	public char getDollarSubstChar() {
		return dollarSubstChar;
	}
	public void setDollarSubstChar(char dollarSubstChar) {
		this.dollarSubstChar = dollarSubstChar;
	}

	private static boolean NEED_CHAR_SUBST = false;
	
	
	
 	private long lastActivityTime;
 	private String parameters;
 	private UI5250MultiSessionManager ui5250SessionManager;
 	private String xmlEnvironment;

 	private OutputStream responseOutputStream;
 	
 	
 	public String getXmlEnvironment()
 	{
 		return xmlEnvironment;
 	}
 	public void setXmlEnvironment(String aXmlEnvironment)
 	{
 		xmlEnvironment = aXmlEnvironment;
 	}
 	
 	public long getNumProgSession() 
 	{
 		return numProgSession;
 	}
 	public void setNumProgSession(long aNumProgSession) 
 	{
 		numProgSession = aNumProgSession;
 	}
 			
 	public long getCreationTime() 
 	{
		return creationTime;
	}
	public void setCreationTime(long creationTime) 
	{
		this.creationTime = creationTime;
	}

	public long getLastActivityTime() 
	{
		return lastActivityTime;
	}
	public void setLastActivityTime(long lastActivityTime)
	{
		this.lastActivityTime = lastActivityTime;
	}
	
	 
	public OutputStream getResponseOutputStream() 
	{
		return responseOutputStream;
	}

	public void setResponseOutputStream(OutputStream aResponseOutputStream)
	{
		responseOutputStream = aResponseOutputStream;
	}
	
	 
	/**
	 * Response XML keyed by stack code; getResponse returns null for a code that was never stored.
	 */
	private Hashtable<String, String> response = new Hashtable<String, String>();
	public String getResponse(String aStackCode)
	{
		return response.get(aStackCode);
	}
	public void setResponse(String stackCode, String aXml)
	{
		response.put(stackCode, aXml);
	}
	
	
	/**
	 * initEnvironment sets this to 2 when the DEC_METHOD variable equals "FUN", ignoring case, and
	 * to 1 in every other case.
	 */
	private int decMethod = 1;
	
	
	
	/**
	 * Relative to the working directory; environmentIconPath below is the same folder name one
	 * level up.
	 */
	private String defaultIconPath = "."+File.separator+"LOOCUP_ICO";
	public String getDefaultIconPath() 
	{
		return defaultIconPath;
	}
	public void setDefaultIconPath(String aDefaultIconPath) 
	{
		defaultIconPath = aDefaultIconPath;
	}
	private String environmentIconPath = ".."+File.separator+"LOOCUP_ICO";
	public String getEnvironmentIconPath() 
	{
		return environmentIconPath;
	}
	public void setEnvironmentIconPath(String aEnvironmentIconPath) 
	{
		environmentIconPath = aEnvironmentIconPath;
	}
	private String iconPath;
	public String getIconPath() 
	{
		return iconPath;
	}
	public void setIconPath(String aIconPath) 
	{
		iconPath = aIconPath;
	}
	private String coloredIconPath = null;
	public String getColoredIconPath() 
	{
		return coloredIconPath;
	}
	public void setColoredIconPath(String aColoredIconPath) 
	{
		coloredIconPath = aColoredIconPath;
	}
	private boolean defaultImages = true;
	public boolean isDefaultImages() 
	{
		return defaultImages;
	}
	public void setDefaultImages(boolean aDefaultImages) 
	{
		defaultImages = aDefaultImages;
	}
	private String defaultImagePath = TelbetixImageUtility.DEFAULT_IMAGE_PATH;
	public String getDefaultImagePath() 
	{
		return defaultImagePath;
	}
	public void setDefaultImagePath(String aDefaultImagePath) 
	{
		defaultImagePath = aDefaultImagePath;
	}
	public Node<File> getDefaultImagePathIdx()
	{
		return null;
		
	}
	public void setDefaultImagePathIdx(Node<File> aDefaultImagePathIdx)
	{
	}
	
	
	/**
	 * Three null slots until filled; the getter hands out this same array, so changes made by
	 * callers are seen by every reader.
	 */
	private String[] imageDirsList = new String[3];
	public String[] getImageDirsList() {
		return imageDirsList;
	}
	public void setImageDirsList__(String[] aImageDirsList) {
		imageDirsList = aImageDirsList;
	}
	private String iconDefaultName = "default";
	public String getIconDefaultName() 
	{
		return iconDefaultName;
	}
	public void setIconDefaultName(String aIconDefaultName) 
	{
		iconDefaultName = aIconDefaultName;
	}
	
	
	/**
	 * The getters for this table and the two below return the live tables, not copies, so entries
	 * added by callers persist in the session.
	 */
	private Hashtable<String, String> iconFolderHastable = new Hashtable<String, String>();
	public Hashtable<String, String> getIconFolderHastable() 
	{
		return iconFolderHastable;
	}
	
	public void setIconFolderHastable(Hashtable<String, String> aIconFolderHastable) 
	{
		iconFolderHastable = aIconFolderHastable;
	}
	private Hashtable<String, ImageIcon> iconHastable = new Hashtable<String, ImageIcon>();
	public Hashtable<String, ImageIcon> getIconHastable() 
	{
		return iconHastable;
	}
	public void setIconHastable(Hashtable<String, ImageIcon> aIconHastable) 
	{
		iconHastable = aIconHastable;
	}
	
	private Hashtable<String, TelbeTixObjectCheck> objectHashCache = new Hashtable<String, TelbeTixObjectCheck>();
	public Hashtable<String, TelbeTixObjectCheck> getObjectHashCache() 
	{
		return objectHashCache;
	}
	public void setObjectHashCache(Hashtable<String, TelbeTixObjectCheck> aObjectHashCache) 
	{
		objectHashCache = aObjectHashCache;
	}
	
	private boolean defaultIcons = true;
	private Hashtable<String, Image> imgCacheTable = new Hashtable<String, Image>();
	
	private UIFunInputStructure funInputFirstMenu;
	private String device;
	private AbstractNetServer iNetServer;
	
	
	public UIFunInputStructure getFunInputFirstMenu()
	{
		return funInputFirstMenu;
	}
	/**
	 * Private; readFirstMenuForEnvironment assigns the field directly instead of calling this.
	 */
	private void setFunInputFirstMenu(UIFunInputStructure aFunInputFirstMenu)
	{
		funInputFirstMenu = aFunInputFirstMenu;
	}
	
	
	public boolean isDefaultIcons() 
	{
		return defaultIcons;
	}
	
	public void setDefaultIcons(boolean aDefaultIcons) 
	{
		defaultIcons = aDefaultIcons;
	}
	
	public UIEnvironmentManager getEnvironmentManager()
	{
		return environmentManager;
	}
	
	public void setEnvironmentManager(UIEnvironmentManager aEnvironmentManager)
	{
		environmentManager = aEnvironmentManager;
	}
	
	/**
	 * False before connect has created the environment manager, and true only when the manager
	 * counts more than one environment.
	 */
	public boolean hasMultipleEnvironment()
	{
		if (environmentManager != null)
			return environmentManager.contaAmbienti() > 1;
		else return false;
		
		
	}
	
	public AS400Session getAs400Session()
	{
		return as400Session;
	}
	
	public void setAs400Session(AS400Session aAs400Session)
	{
		as400Session = aAs400Session;
	}
	
	/**
	 * Any exception, including the NullPointerException raised while as400Session is still unset
	 * before connect, yields an empty string.
	 */
	public String getServerSessionID()
	{
		try
		{
			return as400Session.getCodConnAS400Master();
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
	/**
	 * Same lookup as the no-argument form; on failure a positive length returns
	 * StringUtility.toSizedString of a single space with that length, while zero or a negative
	 * length returns an empty string.
	 */
	public String getServerSessionID(int aEmptySessionStringLength)
	{
		try
		{
			return as400Session.getCodConnAS400Master();
		}
		catch (Exception e)
		{
			if (aEmptySessionStringLength > 0)
				return StringUtility.toSizedString(" ", aEmptySessionStringLength, true);
			else
				return "";
		}
	}
	
	public String getClientSessionID()
	{
		return sessionID;
	}

	public void setClientSessionID(String aSessionID)
	{
		sessionID = aSessionID;
	}

	public String getServer()
	{
		return server;
	}

	/**
	 * A null argument is stored as null, because equalsIgnoreCase(null) is false; only "*NONE" in
	 * any case becomes empty.
	 */
	public void setServer(String aServer)
	{
		if (_NONE.equalsIgnoreCase(aServer))
			server = ""; 
		else
			server = aServer;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String aUser)
	{
		if (_NONE.equalsIgnoreCase(aUser)) 
			user = "";
		else 
			user = aUser;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String aPassword)
	{
		if (_NONE.equalsIgnoreCase(aPassword)) 
			password = "";
		else 
			password = aPassword;
	}

	/**
	 * Example: after setIU_EnvCode_DecodeEnv("1234") with no environment manager, environmentCode
	 * is empty and this returns "1234".
	 */
	public String getEnvironmentCode()
	{
		if (StringUtility.isEmpty(environmentCode))
			return ingressoUtente;
		else 	
			return environmentCode;
	}
	
	/**
	 * The argument must not be null, since matches is called on it. A value of exactly four digits
	 * or one starting with "/" is stored as ingressoUtente; anything else becomes environmentCode.
	 * Example: "0042" and "/A" fill ingressoUtente, "PROD" fills environmentCode.
	 */
	public void setIU_EnvCode_DecodeEnv(String environment_or_ingressoUtente)
	{
		if (_NONE.equalsIgnoreCase(environment_or_ingressoUtente))
		{
			ingressoUtente = "";
			environmentCode = "";
		}
		else 
		{
			if (environment_or_ingressoUtente.matches("[0-9]{4}") || environment_or_ingressoUtente.startsWith("/"))
			{
				ingressoUtente = environment_or_ingressoUtente;
				environmentCode = "";
			}
			else
			{
				ingressoUtente = "";
				environmentCode = environment_or_ingressoUtente;
			}
		}
		// Only once connect has installed a manager: the manager's answer then replaces both codes
		// and the description when valid. When it is invalid, the split above stays, and an empty
		// error message is filled with the default text naming the input. connect reads iEnvInfo
		// after this call.
		if (getEnvironmentManager() != null)
		{
			iEnvInfo = getEnvironmentManager().leggiEnvInfo(environment_or_ingressoUtente);
		
			if (iEnvInfo.isValidEnv())
			{
				ingressoUtente = iEnvInfo.getCodiceIngressoUtente(); 
				environmentCode = iEnvInfo.getCodiceAmbiente();
				setEnvironmentDesc(iEnvInfo.getDescrizioneAmbiente());
			}
			else
			{
				if (StringUtility.isEmpty(iEnvInfo.getErrorMessage()))
					iEnvInfo.setErrorMessage(LangManager.getMsgDef("MSG.1161", "Errore: ambiente %0 non valido!", environment_or_ingressoUtente));
			}
		}
	}
	
	
	public String getParameters()
	{
		return parameters;
	}

	public void setParameters(String aParameters)
	{
		parameters = aParameters;
	}
	
	
	public String getEnvironmentDesc()
	{
		return environmentDesc;
	}
	
	public void setEnvironmentDesc(String aEnvDesc)
	{
		environmentDesc = aEnvDesc;
	}
	
	public UI5250MultiSessionManager getUi5250SessionManager()
	{
		return ui5250SessionManager;
	}

	public void setUi5250SessionManager(UI5250MultiSessionManager aUi5250SessionManager)
	{
		ui5250SessionManager = aUi5250SessionManager;
	}

	
	
	/**
	 * setIU_EnvCode_DecodeEnv runs here before any environment manager exists, so only the text
	 * split applies; connect decodes again after sign-on. In WINSSO mode the credentials go to the
	 * win fields and user and password become empty, and the reverse in other modes.
	 */
	public LoocupSession(String aServer, String aUser, String aPassword, String aEnvironment, String aAuth)
	{
		setServer(aServer);
		if(AbstractNetServer.AUTH_WINSSO.equalsIgnoreCase(aAuth)){
			setWinUser(aUser);
			setWinPassword(aPassword);
			setUser("");
			setPassword("");
		} else {
			setUser(aUser);
			setPassword(aPassword);
			setWinUser("");
			setWinPassword("");
		}
		setIU_EnvCode_DecodeEnv(aEnvironment);
		setAuthMode(aAuth);
		setCreationTime(System.currentTimeMillis());
		setLastActivityTime(System.currentTimeMillis());
	}
	
	private void setAuthMode(String aAuth) {
		authMode = aAuth;
	}
	public String getAuthMode(){
		return authMode;
	}
	/**
	 * The password fields are not printed, and null fields print as empty.
	 */
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append("SESID=").append(sessionID == null ? "" : sessionID).
			append(" server= ").append(server == null ? "" : server).
			append(" user= ").append(user == null ? "" : user).
			append(" environment= ").append(environmentCode == null ? "" : environmentCode).
			append(" creationTime= ").append(DF.format(new Date(creationTime))).
			append(" lastActivityTime= ").append(DF.format(new Date(lastActivityTime)));
		
		return b.toString();
	}
	
	
	/**
	 * Whether this is the default session is decided by SessionManager from the client session id,
	 * so the answer changes if the id is changed.
	 */
	public boolean isDefaultConnection()
	{
			return SessionManager.getInstance().isDefaultSession(sessionID);
	}
	
	/**
	 * When true, every attempt in connect ends with a CheckConnectionException after the
	 * environment is set up, so the retry handling runs.
	 */
	private boolean connect_and_disconnect = false;
	/**
	 * Last exception stored by notifyException, cleared by clearException and returned by
	 * getException.
	 */
	RuntimeException e;
	
	/**
	 * Connects this session and retries in a loop until it succeeds or a handler stops it. Only
	 * the default connection in SERVER or SERVICE mode retries, and only while
	 * iRetryConnectOnError is true. A non-default session rethrows the error (in GUI mode too), and
	 * in GUI mode the default one exits the application. Synchronized so that two threads cannot
	 * replace iNetServer at the same time.
	 */
	synchronized public void connect(boolean aEnvChoicheIsEnabled) throws LoocupConnectionException
	{
		setLoocupRemoteResourceSession(false);
		
		
	 	
		// Counts attempts and selects the wait from getDelay; it starts at 1 on the first pass.
		int connCount = 0;
		
		try
		{
			// A new net server is created on every call, replacing any earlier one; a failure here
			// reaches the outer Exception handler and leaves as a LoocupConnectionException.
			iNetServer = SessionManager.getInstance().createNetServer(server);
			
			if (isAS400Connection())
			{
				// A negative timeout means unset: the default session in SERVER mode gets 300 and
				// any other session 1800. A value set earlier through setTimeout is kept, and
				// non-AS400 servers always get -1. getMaxUnreadPing derives its limit from this.
				if (iTimeout < 0)
				{
					if (isDefaultConnection() && MainApplication.SERVER)
						iTimeout = 300;
					else
						iTimeout = 1800;
				}
			}
			else
			{
				iTimeout = -1;
			}
			
			// vIsTelbetixType is false only for net server type 5; it controls whether the
			// environment manager, AS400Session and 5250 manager are built below.
			boolean vIsTelbetixType = iNetServer.getNetServerType() != 5;
			// For type 4 the loop body never runs, so connect returns without signing on or
			// reading the setup XML.
			boolean needToRestart = (iNetServer.getNetServerType() != 4);
			while (needToRestart)
			{
				connCount++;
				
				try
				{
					// Drops any connection object left by a previous failed attempt before
					// connecting again.
					if(iNetServer.getConnectionObject()!=null)
					{
						iNetServer.setConnectionObject(null);
					}
					// The same text is logged at the try, on success and as startup timing.
					String msg = "server=" + server + " user=" + user + " env=" + environmentCode;
					LogManager.logExt(
							LogManager.LOGGER.SESSION, LogManager.LEVEL.INFO,
							"1",
							"SES_INI", "CONN_" + connCount, "Try connection",
							msg);
					
					// only the default session signs on through the user: a session of a caller (servlet) answers it
					boolean isGuiEnvironment = !MainApplication.isMessagesDisabled() && isDefaultConnection();
					
					if(AbstractNetServer.AUTH_WINSSO.equalsIgnoreCase(getAuthMode())) 
					{
						// Both branches pass "*LIBL", "JAJAC0", the GUI flag and getCCSID(); only
						// the non-WINSSO call also passes appUser, set through setApplicationUser.
						iNetServer.connectWinSSO(getClientSessionID(), server, winUser, winPassword, getEnvironmentCode(), "*LIBL", "JAJAC0", isGuiEnvironment,getCCSID());
					}
					else 
					{
						iNetServer.connect(getClientSessionID(), server, user, password, getEnvironmentCode(), "*LIBL", "JAJAC0", isGuiEnvironment, getCCSID(),appUser);
					}
					
					// Recorded as soon as sign-on succeeds, before the environment is resolved, so
					// a later failure in this attempt leaves the time of the last sign-on.
					setConnectionTime(System.currentTimeMillis());
					
					LogManager.logStartup("TIM", "ENVCON", "connected to", msg);
					LogManager.logExt(
							LogManager.LOGGER.SESSION, LogManager.LEVEL.INFO,
							"2",
							"SES_CON", "CONN_" + connCount, "connected",
							msg);
					if (vIsTelbetixType)
					{
						// A new manager is built on every attempt so that the
						// setIU_EnvCode_DecodeEnv calls below can ask it to decode codes.
						setEnvironmentManager(new UIEnvironmentManager(this));
						LogManager.logStartup("TIM", "SETENV", "Impostato Env Mgr", "");
						if (iNetServer.isConnected())
						{
							// The code the server reports for this client session is decoded
							// through the manager just installed, which fills iEnvInfo.
							String vEnvCode = iNetServer.getEnvironmentCode(getClientSessionID());
							setIU_EnvCode_DecodeEnv(vEnvCode);
							// Repeats until the environment is valid. With choice enabled the user
							// picks one; a warning is shown first only if a code was already
							// present. Picking NONE exits the application for the default session
							// and throws for others. With choice disabled the stored error message
							// is thrown at once.
							while (!iEnvInfo.isValidEnv())
							{
								String vErrMsg = iEnvInfo.getErrorMessage();
								
								if (aEnvChoicheIsEnabled)
								{
									if (!StringUtility.isEmptyString(getEnvironmentCode()))
										ExtendedOptionPane.showWarningDialog(null, LangManager.getMessage("MSG.0127"), vErrMsg);
									
									String vAmbiente = getEnvironmentManager().selezionaAmbiente();
									if (vAmbiente.equals(UIEnvironmentManager.NONE))
									{
										if (isDefaultConnection())
										{
											SessionManager.getInstance().manageSystemExit(-1);
											// The return leaves connect straight away so that no
											// further setup runs if manageSystemExit comes back.
											return;
										}
										else
											throw new LoocupConnectionException(LangManager.getMsgDef("MSG.1162", "Errore: l'utente non ha selezionato nessun ambiente!"));
									}
									setIU_EnvCode_DecodeEnv(vAmbiente);
								}
								else
									throw new LoocupConnectionException(vErrMsg);
								
							}
							File f = new File("/tmp/loocup.err");
							if (f.exists()) throw new Telbetix.smec_s.net.CheckConnectionException("Errore simulato - cancella file /tmp/loocup.err per proseguire");
							
							if (!iEnvInfo.isValidEnv())
							{
								if (iEnvInfo.getErrorMessage() != null)
									throw new LoocupConnectionException(iEnvInfo.getErrorMessage());
								else
									throw new LoocupConnectionException(LangManager.getMsgDef("MSG.1161", "Errore: ambiente %0 non valido!", iEnvInfo.getCodiceIngressoUtente()));
							}
							
							LogManager.logStartup("TIM", "ENVDES", "decode env", getEnvironmentDesc());
							
							// Built only after the environment is valid; the local variable
							// shadows the field, which setAs400Session then fills.
							AS400Session as400Session = new AS400Session(this);
							setAs400Session(as400Session);
							
							// Only the first session to reach this point gives LogManager its
							// AS400 session id, because later ones find it already set.
							if(StringUtility.isEmpty(LogManager.getAs400SessionId()))
								LogManager.setAs400SessionId(as400Session.getCodConnAS400Master());
							LogManager.logStartup("TIM", "SRVESID", "SERVER SESS ID", as400Session.getCodConnAS400Master());
							ui5250SessionManager = new UI5250MultiSessionManager();
							LogManager.logStartup("TIM", "MULSESMGR", "Impostato multi sess. mgr", "");
														
							// A single dispatcher shared through MainApplication is created by the
							// first session that connects.
							if(MainApplication.getServerDispatcher() == null)
								MainApplication.setServerDispatcher(new LoocupServerDispatcher());
							}
					}
					if (connect_and_disconnect)
					{
						throw new CheckConnectionException("Test disconnessione!");
					}
					
					// Only the default session checks the link here; a failed check goes to the
					// CheckConnectionException handler, which retries in SERVER or SERVICE mode.
					if (isDefaultConnection())
					{
						if (!iNetServer.checkConnection())
							throw new CheckConnectionException(LangManager.getMsgDef("MSG.1136", "ERRORE: impossibile connetersi al server in questo momento"));
					}
					
					// Must run after setAs400Session, because the request passes the AS400 master
					// code; when no AS400Session was built it passes an empty code.
					readFirstMenuForEnvironment();
					
					// An empty or null setup XML is treated as a failed connection, so it follows
					// the NetServerConnectionFailedException retry path below.
					if (StringUtility.isEmpty(getXmlEnvironment()))
						throw new NetServerConnectionFailedException(LangManager.getMsgDef("MSG.1137", "ERRORE: letto XML iniziale nullo!"));
					
					// Only a fully successful attempt reaches this point; the session is marked
					// valid, registered for statistics, and the loop ends.
					setIsValidSession(true);
					SessionStatManager.getInstance().addSessionStat(this);
					
					needToRestart = false;
					LogManager.logExt(
							LogManager.LOGGER.SESSION, LogManager.LEVEL.INFO,
							"",
							"SES_XML", "", "CONN_" + connCount,
							"loaded XML env.");
				}
				catch (NetServerConnectionFailedException exc)
				{
					
					LogManager.logExt(
							LogManager.LOGGER.SESSION, LogManager.LEVEL.ERR,
							"",
							"SES_ERR_NSCFE", "", "CONN_" + connCount,
							"", exc);
					// The default session retries in SERVER or SERVICE mode; any other session
					// rethrows, and the outer handlers turn that into a LoocupConnectionException.
					// A default session in GUI mode, with neither SERVER nor SERVICE set, exits
					// instead.
					if (MainApplication.SERVER || MainApplication.SERVICE || !isDefaultConnection())
					{
						if (isDefaultConnection())
						{
							// A connection refused by the user, a security error, or a missing
							// JAJAC0 program all exit instead of retrying, because another attempt
							// would fail the same way. The refused and security branches use continue to leave
							// straight away without reaching the disconnect and wait below.
							if (exc.getConnctionRefusedByUser())
							{
								MainApplication.closeExternalModules();
								LogManager.saveConnectionInfo(LogManager.CONN_INFO.STOP);
								SessionManager.getInstance().manageSystemExit(-1);
								needToRestart = false;
								continue;
							}
							if (exc.getSecurityError())
							{
								LogManager.error("Autenticazione fallita: verificare le credenziali");
								MainApplication.closeExternalModules();
								LogManager.saveConnectionInfo(LogManager.CONN_INFO.STOP);
								SessionManager.getInstance().manageSystemExit(-1);
								needToRestart = false;
								continue;
							}
							// The missing-program case is recognised only when the message
							// contains both "ObjectDoesNotExistException" and "JAJAC0.PGM". Unlike
							// the two branches above it has no continue, so it still reaches the
							// disconnect and wait.
							String vErrorMessage = exc.getMessage();
							if (vErrorMessage != null)
							{
								if (StringUtility.indexOf(vErrorMessage, "ObjectDoesNotExistException") >= 0
										&& StringUtility.indexOf(vErrorMessage, "JAJAC0.PGM") >= 0)
								{
									LogManager.error("Impossibile completare la connessione: manca programma JAJAC0");
									MainApplication.closeExternalModules();
									LogManager.saveConnectionInfo(LogManager.CONN_INFO.STOP);
									SessionManager.getInstance().manageSystemExit(-1);
									needToRestart = false;
								}
								else
								{
									// When setRetryConnectOnError(false) was called, the loop ends
									// after this attempt and connect returns without throwing.
									needToRestart = iRetryConnectOnError;
								}
							}
							else
							{
								needToRestart = iRetryConnectOnError;
							}
							// Clears the half-open link before the next attempt; any error from it
							// is only logged at debug level.
							try{disconnect();}catch(Exception e){LogManager.log(LOGGER.ALL, LEVEL.DEBUG, "IGNORED EXCEPTION", e, 100);}
							try
							{
								// Example: attempts 1 to 4 wait 5, 10, 20 and 40 seconds, and
								// every later attempt waits 60 seconds.
								long delay = getDelay(connCount);
								LogManager.logExt(
										LogManager.LOGGER.SESSION, LogManager.LEVEL.INFO,
										"",
										"SES_ERR_NSCFE", "", "CONN_" + connCount,
										"RETRY IN " + delay + " ms");
								// An interrupt only cuts the wait short; it is swallowed and the
								// loop goes on with the next attempt.
								Thread.currentThread().sleep(delay);
							}
							catch (InterruptedException e)
							{
							}
						}
						else throw exc;
					}
					else
					{
						// In GUI mode an error dialog appears unless the user refused the
						// connection; the application then exits.
						if (!exc.getConnctionRefusedByUser())
						{
							ExtendedOptionPane.showErrorDialog(null, "Connection error", "Error on connection procedure.\n"+exc.getMessage());
						}

						MainApplication.closeExternalModules();
						LogManager.saveConnectionInfo(LogManager.CONN_INFO.STOP);
						SessionManager.getInstance().manageSystemExit(-1);
						needToRestart = false;						
					}
				}
				catch (CheckConnectionException exc)
				{
					LogManager.logExt(
							LogManager.LOGGER.SESSION, LogManager.LEVEL.ERR,
							"",
							"SES_ERR_CHCOE", "", "CONN_" + connCount,
							"", exc);
					// Same mode rules as the handler above, but without looking at the message:
					// the default session in SERVER or SERVICE mode waits and retries while retry
					// is on.
					if (MainApplication.SERVER || MainApplication.SERVICE || !isDefaultConnection())
					{
						if (isDefaultConnection())
						{
							needToRestart = iRetryConnectOnError ;
							try{disconnect();}catch(Exception e){LogManager.log(LOGGER.ALL, LEVEL.DEBUG, "IGNORED EXCEPTION", e, 100);}
							try{Thread.currentThread().sleep(getDelay(connCount));}catch(InterruptedException e){}
						}
						else throw exc;
					}
					else
					{
						MainApplication.closeExternalModules();
						LogManager.saveConnectionInfo(LogManager.CONN_INFO.STOP);
						SessionManager.getInstance().manageSystemExit(-1);
					}
				}
				catch (NetBaseObjectExecuteException exc)
				{
					LogManager.logExt(
							LogManager.LOGGER.SESSION, LogManager.LEVEL.ERR,
							"",
							"SES_ERR_NBOEE", "", "CONN_" + connCount,
							"", exc);
					// Same handling as for CheckConnectionException: disconnect, wait by attempt
					// number and retry while iRetryConnectOnError is true.
					if (MainApplication.SERVER || MainApplication.SERVICE || !isDefaultConnection())
					{
						if (isDefaultConnection())
						{
							needToRestart = iRetryConnectOnError;
							try{disconnect();}catch(Exception e){LogManager.log(LOGGER.ALL, LEVEL.DEBUG, "IGNORED EXCEPTION", e, 100);}
							try{Thread.currentThread().sleep(getDelay(connCount));}catch(InterruptedException e){}
						}
						else throw exc;
					}
					else
					{
						MainApplication.closeExternalModules();
						LogManager.saveConnectionInfo(LogManager.CONN_INFO.STOP);
						SessionManager.getInstance().manageSystemExit(-1);
					}
				}
				
			}
		}
		catch (LoocupConnectionException e)
		{
			// Covers the environment-choice failures thrown inside the loop; they are logged with
			// user, server and environment and passed on unchanged.
			LogManager.error("Errore nella connessione. user:"+getUser()+" server:"+getServer()+" env:"+getEnvironmentCode(), e);
			throw e;
		}
		catch (Exception ex)
		{
			// Any other failure, including exceptions rethrown by non-default sessions and errors
			// before the loop, is logged and wrapped; for the default session the STOP connection
			// info is saved first.
			LogManager.error("Impossibile stabilire una connessione. user:"+getUser()+" server:"+getServer()+" env:"+getEnvironmentCode(), ex);
			
			if (isDefaultConnection())
			{
				LogManager.saveConnectionInfo(LogManager.CONN_INFO.STOP);
				throw new LoocupConnectionException(ex);
			}
			else
				throw new LoocupConnectionException(ex);
		}
	}

	private void printJobAndSubsystemInfo(AS400 system)
	{
		try
		{
			JobList jobList = new JobList(system);
			jobList.clearJobSelectionCriteria();
			jobList.addJobSelectionCriteria(5, Boolean.TRUE);
			jobList.addJobSelectionCriteria(6, Boolean.FALSE);
			jobList.addJobSelectionCriteria(7, Boolean.FALSE);
			jobList.clearJobAttributesToRetrieve();
			jobList.addJobAttributeToRetrieve(1906);
			jobList.addJobAttributeToRetrieve(11001);
			jobList.addJobAttributeToRetrieve(11002);
			jobList.addJobAttributeToRetrieve(11006);

			Enumeration list = jobList.getJobs();

			int raw = 0;
			while (list.hasMoreElements())
			{
				Job j = (Job) list.nextElement();
				raw++;
				System.out.println("job number=" + j.getValue(11002).toString() + " name=" + j.getValue(11001).toString() + " number=" + j.getValue(11002).toString() + " user=" + j.getValue(11006).toString() + " SBS=" + j.getValue(1906).toString());
			}
			System.out.println(raw + " raw jobs found");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Wait in milliseconds before retry attempt num. Zero, negative and values above 4 all fall to
	 * the default of 60000.
	 */
	public static long getDelay(int num)
	{
		switch (num)
		{
			case 1: return 5000;
			case 2: return 10000;
			case 3: return 20000;
			case 4: return 40000;
			default: return 60000;
		}
	}	
	
	/**
	 * False before connect and after clearConnection, because iNetServer is null then.
	 */
	public boolean isConnected()
	{
		if (iNetServer != null)
			return iNetServer.isConnected();
		else
			return false;
	}
	
	/**
	 * The session id is read once, so the disconnect and the statistics refer to the same id. The
	 * finally stores statistics even when no net server exists or its disconnect throws.
	 */
	public void disconnect()
	{
		String vSesId = getClientSessionID();
		try
		{
			if (iNetServer != null)
			{
				LogManager.info(LOGGER.SESSION, "LoocupSession. Inizio disconnessione - sessione: " + vSesId);
				iNetServer.disconnect(vSesId);
				LogManager.info(LOGGER.SESSION, "LoocupSession. Disconnessione conclusa - sessione: " + vSesId);
			}
		}
		finally
		{
			SessionStatManager.getInstance().storeSessionStat(vSesId);
		}
		
	}
	

	/**
	 * Asks the server for the initial setup XML and stores it as the environment XML. Servers
	 * without Telbetix support skip the request and use the session manager's default XML.
	 */
	public String readFirstMenuForEnvironment() 
	{
		// This checks the global AbstractNetServer instance, not this session's iNetServer; the
		// default XML from SessionManager is used without asking the server.
		if (AbstractNetServer.getInstance() instanceof NoTelbetixAS400NetServer)
		{
			setXmlEnvironment(SessionManager.getInstance().getDefaultXmlIni());
			return getXmlEnvironment();
		}
		
		long tt0 = System.currentTimeMillis();
		LogManager.log(LOGGER.ALL, "LoocupSession.readFirstMenuForEnvironment");
		
		// A new function structure is built on every call and kept in funInputFirstMenu, so
		// getFunInputFirstMenu returns the last request sent.
		funInputFirstMenu = new UIFunInputStructure(
				"COM", "COL", "CHG", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		StringBuilder vInput = new StringBuilder();
		
		// Example request body: <UITelbetix><Setup><LO version="V"> </LO></Setup></UITelbetix>,
		// with V taken from MainApplicationInfo.VERSION, each element on its own line.
		vInput.append("<UITelbetix>\n");
		vInput.append("<Setup>\n");
		vInput.append("<LO version=\"");
		vInput.append(MainApplicationInfo.VERSION);
		vInput.append("\"> </LO>\n");
		vInput.append("</Setup>\n");
		vInput.append("</UITelbetix>\n");
		
		funInputFirstMenu.setInput(vInput.toString());
		
		String vCodiceIngressoUtente = getIngressoUtente();
		long t0 = System.currentTimeMillis();
		// Only when an ingressoUtente code is set. Object 1 carries type "IU", the user and the
		// code. The parameter joins each secondary AS400 session code sized to 10 characters with
		// '0', then sizes the whole to 256. Example: two codes give a 20-character string sized to
		// 256. The server is also told of the environment change.
		if (StringUtility.isNotEmptyString(vCodiceIngressoUtente))
		{
			funInputFirstMenu.setTipoOggetto1("IU");
			funInputFirstMenu.setParametroOggetto1(getUser());
			funInputFirstMenu.setCodiceOggetto1(vCodiceIngressoUtente);
			StringBuilder vParametro = new StringBuilder(); 
			if (getAs400Session() != null)
			{
				String[] vSecSessionCodes = getAs400Session().getCodConnAS400Secondarie();
				for (int i = 0; i < vSecSessionCodes.length; i++)
				{
					vParametro.append(StringUtility.toSizedString(vSecSessionCodes[i], 10, false, '0'));
				}
			}
			funInputFirstMenu.setParametro(StringUtility.toSizedString(vParametro.toString(), 256, true, '0'));
			
			LogManager.log(LOGGER.ALL, "LoocupSession - Notify environment switch to JAJAC0");
			GestoreDatSes vGesDatSes = new GestoreDatSes(this.getClientSessionID());
			vGesDatSes.cambiaAmbiente(getUser(), vCodiceIngressoUtente);
		}
		
		String vXml = null;
		UIXmlService vXmlService = new UIXmlService(funInputFirstMenu);
		// -1 unless the global server is an AS400NetServer or SecureAS400NetServer; then SERVER
		// mode gives 40 seconds to the default session and 60 to others, and any other mode gives
		// 120.
		int vTimeoutInSeconds = -1;
		if (AbstractNetServer.getInstance() instanceof AS400NetServer || AbstractNetServer.getInstance() instanceof SecureAS400NetServer)
		{
			if (MainApplication.SERVER )
			{
				if (isDefaultConnection())
					vTimeoutInSeconds =  40;
				else
					vTimeoutInSeconds =  60;
			}	
			 else
					vTimeoutInSeconds = 120;
		}

		// Reset so that the logged time covers only the XML request, not the environment-switch
		// call above.
		t0 = System.currentTimeMillis();
		vXml = vXmlService.requestXML(getClientSessionID(), getAs400Session()!=null? getAs400Session().getCodConnAS400Master(): "", 
				false, -1L, -1, false, vTimeoutInSeconds);
		LogManager.logStartup("TIM", "REAFMN", "Lettura menù iniziale", "letti " + (vXml == null ? "NULL" : vXml.length() + " caratteri in") + (System.currentTimeMillis() - t0) + " ms", funInputFirstMenu);
		LogManager.log(LOGGER.ALL, "LoocupSession - letto xml iniziale in " + (System.currentTimeMillis() - t0) + " ms");

		// Stored even when null; connect checks for an empty value and treats it as a failed
		// connection.
		setXmlEnvironment(vXml);
		LogManager.log(LOGGER.ALL, "LoocupSession.readFirstMenuForEnvironment TOTALE " + (System.currentTimeMillis() - tt0) + " ms");
		return vXml;
	}

	public String getIngressoUtente()
	{
		return ingressoUtente;
	}
	
	/**
	 * Replaces the map under the session lock, so getVarList never sees it half-replaced;
	 * initEnvironment also replaces the map, without taking the lock.
	 */
	synchronized public void initVarList()
	{
		varList = new TreeMap<String, UIVariable>();
	}
	
	synchronized public TreeMap<String, UIVariable> getVarList()
	{
		return varList;
	}
	
	/**
	 * A null code returns null without touching the map.
	 */
	public UIVariable getVariable(String aVarCode)
	{
		
		if (aVarCode == null)
		{
			return null;
		}
		
		synchronized (aVarCode)
		{
			return varList !=null? varList.get(aVarCode):null;
		}
	}
	
	private boolean initEnvironmentRequired = true;
	
	/**
	 * Must run after connect has stored the setup XML; a null or unparsable XML is logged in full
	 * and turned into a RuntimeException. Every later failure is also wrapped in a
	 * RuntimeException, so callers see one exception type.
	 */
	public void initEnvironment(boolean aInitOpenedFrames)
	{
		Document vXmlAsDoc = null;
		String vXml = null;
		try
		{
			vXml = getXmlEnvironment();
			vXmlAsDoc = DocumentHelper.parseText(vXml);
			LogManager.logStartup("TIM", "INTENV", "Parsing XML iniziale", "");
		}
		catch (Exception exc)
		{
			LogManager.error("LoocupSession. Error reading first menu for environment:", exc);
			LogManager.error("LoocupSession. XML first menu is not valid:\r\n\r\n" + (vXml == null ? "NULLO" : vXml));
			throw new RuntimeException("Error reading first menu for environment", exc);
		}
		
		try
		{
			varList = new TreeMap<String, UIVariable>();
			LogManager.logStartup("TIM", "SETAUT", "Settate autorizzazioni", "");
			
			if (vXmlAsDoc != null)
			{
				setMainSetupElement(vXmlAsDoc.getRootElement().element("Setup"));
			}
			
			String vValuesMnuBar = "1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111";		
			String vValuesButBar = "1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111";
			String vValuesPopup = "1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111";
			String vValuesUpFun = "SI";
			String vValuesCmdLine = "SI";
			
			Element vProgSetupEl = null;
			if(getMainSetupElement() != null)
			{	
				vProgSetupEl = getMainSetupElement().element("Program");
				
				// Language messages and variables are loaded only when the Setup element has a
				// Program child; the XPaths are relative to the document root.
				if (vProgSetupEl != null)
				{
					LangManager.loadMessagesFromXML((Element)vXmlAsDoc.getRootElement().selectSingleNode("Setup/Program/BAS"));
					LogManager.logStartup("TIM", "SETLANG", "Settate variabili LINGUA", "");
					
					Element vVariablesElem = (Element) vXmlAsDoc.getRootElement().selectSingleNode("Setup/Program/BAS/Variables");
					
					UIVariableManager.setVariableList(vVariablesElem);
					LogManager.logStartup("TIM", "SETVAR", "Settate variabili", "");
				}
			}
			
			// Only the GUI modes (not SERVICE, BATCH or web app) build icons from the Path element
			// whose Cod attribute is "ICO"; the other modes just initialise the icon path with
			// null.
			if (!MainApplication.SERVICE && !MainApplication.BATCH && !MainApplication.isWEBAPP())
			{
				Element vIcoPathElem = (Element) vXmlAsDoc.getRootElement().selectSingleNode("Setup/Program/BAS/Paths/Path[@Cod=\"ICO\"]");
				TelbetixIconUtility.setIconPathAndBuildColoredIcons(vIcoPathElem);
				LogManager.logStartup("TIM", "ICOGEN", "Generate icone.", "");
			}
			else 
			{
				TelbetixIconUtility.initIconPath(null);
				LogManager.logStartup("TIM", "ICOPTH", "Inzializzato path icone", "");
			}
			LogManager.logStartup("TIM", "INIICO", "Inizializzato ICO path", "");

			 	TelbetixImageUtility.initImagePath();
				LogManager.logStartup("TIM", "INIIMG", "Inizializzato IMG path", "");

			
			// Only when *SEAMODE is not yet set: the SearchMode element's text "BASE" or "5250",
			// ignoring case, is kept, and any other text or a missing element gives "ADVANCED".
			// Example: "base" is stored as "BASE".
			String vSearchMode = UIVariableManager.getVarValue("*SEAMODE");
			if (StringUtility.isEmptyString(vSearchMode))
			{
				Element vSearchModeElem = (Element) vXmlAsDoc.getRootElement().selectSingleNode("Setup/Program/BAS/SearchMode");
				
				if (vSearchModeElem != null)
				{
					if (vSearchModeElem.getText().equalsIgnoreCase("BASE"))
						vSearchMode = "BASE";
					else if (vSearchModeElem.getText().equalsIgnoreCase("5250"))
						vSearchMode = "5250";
					else vSearchMode = "ADVANCED";
						
				}
				else 
					vSearchMode = "ADVANCED";
				
				UIVariableManager.addVar(new UIVariable("*SEAMODE", "Tipo ricerca oggetti", vSearchMode, "LOC"));
			}
			
			
			String vDecMethodVar = UIVariableManager.getVarValue("DEC_METHOD");
			if (StringUtility.isNotEmpty(vDecMethodVar) && "FUN".equalsIgnoreCase(vDecMethodVar))
				decMethod = 2;
			else
				decMethod = 1; 
			
			UIVariableManager.addVar(new UIVariable("*ENCODING", "Encoding XML", MainApplication.ENCODING, "LOC"));
			// A CCSID of -1 means none was given, so while the AS400 link is up it is read from
			// the AS400 object; the cast requires iNetServer to be an AS400NetServer. Otherwise
			// the configured value is stored as text.
			String vCcsid = "";
			if(getCCSID() == -1 && iNetServer.isAS400Connected())
				vCcsid = "" + ((AS400NetServer)iNetServer).getAS400(getClientSessionID()).getCcsid();
			else
				vCcsid = "" + getCCSID();
			
		
			UIVariableManager.addVar(new UIVariable("*CCSID", "CCSID connessione AS400", vCcsid, "LOC"));
			UIVariableManager.addVar(new UIVariable("*CPWIN", "Codepage windows", EncodingManager.CPWIN, "LOC"));
			UIVariableManager.addVar(new UIVariable("*CPXML", "Codepage xml windows", EncodingManager.CPXML, "LOC"));
			UIVariableManager.addVar(new UIVariable("*CHARSET", "Charset windows", EncodingManager.CHARSET, "LOC"));
			UIVariableManager.addVar(new UIVariable("*ENC_CODE", "Passed encoding code", MainApplication.getEncCode(), "LOC"));

			
			LogManager.logStartup("TIM", "INICCS", "Inizializzato CCSID e ENCODING", "");
			
			
			// Only the exact value "0" turns off session reuse on the 5250 manager that connect
			// created.
			String vReuseSessVar = UIVariableManager.getVarValue("*REUSE_SESS");
			if (StringUtility.isNotEmpty(vReuseSessVar) && "0".equals(vReuseSessVar))
				ui5250SessionManager.setReuseSess(false);
			
			// An INIT_DATA_FILE setting replaces any *SFUNCTION value with an XML.RUN call
			// carrying the file path. If both are empty, the SFunction element's text is used and
			// stored as *SFUNCTION.
			String vFunzioneStart = UIVariableManager.getVarValue("*SFUNCTION");
			if (!StringUtility.isEmptyString(MainApplication.INIT_DATA_FILE))
			{
				vFunzioneStart = "F(INT;JA_00_00;XML.RUN) 1(J1;PATHFILE;"+MainApplication.INIT_DATA_FILE+")";
			}
			if (StringUtility.isEmptyString(vFunzioneStart))
			{
				Element vSFunctionElem = (Element) vXmlAsDoc.getRootElement().selectSingleNode("Setup/Program/BAS/SFunction");
				if(vSFunctionElem != null && StringUtility.isNotEmptyString(vSFunctionElem.getStringValue()))
				{
					vFunzioneStart =vSFunctionElem.getStringValue();
					UIVariableManager.addVar(new UIVariable("*SFUNCTION", "Funzione iniziale", vFunzioneStart, "LOC"));
				}
			}
			LogManager.logStartup("TIM", "INIFUN", "Determinata funzione iniziale", "");
			String vLingua = UIVariableManager.getVarValue("*LANGUAGE");
			LangManager.updateLangStrings(vLingua);
			
			// When false, openedFrames keeps its earlier table, or stays null if initOpenedFrames
			// was never called.
			if (aInitOpenedFrames)
				initOpenedFrames();
			
			

			// The session is marked initialized before the ping service starts. Only one shared
			// ping service is started, and only in a Telbetix environment.
			isInitialized = true;
			if (MainApplication.IS_TELBETIX_ENV)
			{
				if (SessionManager.getInstance().getPingService() == null)
				{
					SessionManager.getInstance().startPingService();
					LogManager.logStartup("TIM", "INIPING", "Avviato thread ping", "");
					// The listener is added only if startPingService actually produced a service.
					if (SessionManager.getInstance().getPingService() != null)
					{
						SessionManager.getInstance().getPingService().addPingExceptionListener(SessionManager.getInstance());
						LogManager.logStartup("TIM", "ADDPING", "Aggiunto listener ping", "");
					}
					
				}
			}
						
			
			
		}
		catch (Exception exc)
		{
			LogManager.error(exc);
			throw new RuntimeException("Error in init environment procedure.", exc);
		}
	}

	public void setMainSetupElement(Element aEl)
	{
		mainSetupElement = aEl;
	}

	public Element getMainSetupElement()
	{
		return mainSetupElement;
	}

	
	public int getDecMethod() 
	{
		return decMethod;
	}
	public void setDecMethod(int aDecMethod) 
	{
		decMethod = aDecMethod;
	}
	
	public Hashtable<String, Image> getImageCacheTable()
	{
		return imgCacheTable;
	}
	public void setDevice(String aDevice) 
	{
		device = aDevice;
	}
	public String getDevice() 
	{
		return device;
	}
	
	public void notifyException(RuntimeException e)
	{
		this.e = e;
	}
	
	public void clearException()
	{
		this.e = null;
	}
	public Exception getException()
	{
		return e;
	}
	
	GenericGuiEvent evt;
	
	public void setEvt(GenericGuiEvent aEvt) 
	{
		evt = aEvt;
	}
	
	public GenericGuiEvent getEvt() 
	{
		return evt;
	}
	
        
    /**
     * notifyResponse calls these in the order they were added, each time with the stored request
     * text.
     */
    private LinkedList<UISocketResponseListener> iResponseListener = new LinkedList<UISocketResponseListener>();
    private String request;
	UIXmlHistoryManager historyManager;
    
    public boolean hasResponseListener()
    {
        return iResponseListener.size() > 0;
    }
    
    public String getRequest()
    {
        return request;
    }
    
    public void setRequest(String request)
    {
        this.request = request;
    }
    
    public void addResponseListener(UISocketResponseListener responseListener)
    {
    	iResponseListener.add(responseListener);
    }
    
    public void notifyResponse(String aStr){
        for(UISocketResponseListener uiSocketResponseListener : iResponseListener){
            uiSocketResponseListener.onFinischedActionRequest(request, aStr);
        }
    }
    
 	/**
 	 * Created on first use and kept for the rest of the session.
 	 */
 	public UIXmlHistoryManager getHistoryManager() 
 	{
 		if (historyManager == null)
 			historyManager = new UIXmlHistoryManager();
 		
 		return historyManager;
 	}
    
 	/**
 	 * Null until initOpenedFrames, called from initEnvironment(true) or directly.
 	 */
 	private Hashtable<String, MainGuiFrame> openedFrames;
 	
	public Hashtable<String, MainGuiFrame> getOpenedFrames() 
	{
		return openedFrames;
	}

	public void initOpenedFrames() 
	{
		openedFrames = new Hashtable<String, MainGuiFrame>();
	}
	
	private AbstractConnectionObject conObj;
	/**
	 * -1 means no CCSID was configured; connect passes it to the sign-on, and initEnvironment then
	 * reads the real value from the AS400 object.
	 */
	private int ccsID = -1;

	private String loocupEcodingCode;

	private boolean encPassed;

	private String encoding;

	private boolean needCharSubst;
	public void setConnectionObject(AbstractConnectionObject aConObj) 
	{
		conObj = aConObj;
	}
	public AbstractConnectionObject getConnectionObject() 
	{
		return conObj;
	}
	public void setLoocupEncodingCode(String aEncCode) 
	{
		loocupEcodingCode = aEncCode;
	}
	public String getLoocupEncodingCode() 
	{
		return loocupEcodingCode;
	}
	
	public void setEncCodePassed(boolean aEncCodePassed) 
	{
		encPassed = aEncCodePassed;
	}
	public boolean getEncCodePassed() 
	{
		return encPassed;
	}
	public String getEncoding ()
	{
		return encoding;
	}
	
	public int getCCSID ()
	{
		return ccsID;
	}
	
	public void setCCSID (int aCCSID)
	{
		ccsID = aCCSID;
	}
	
	
	public void setNeedCharSubst(boolean aNeedCharSubst)
	{
		needCharSubst = aNeedCharSubst;
	} 
	
	public boolean getNeedCharSubst()
	{
		return needCharSubst;
	}
	
	private TreeMap<String, LangVariable> langVarList = null;
		
	public TreeMap<String, LangVariable> getLangVarList()
	{
		return langVarList;
	}
	
	public void setLangVarList(TreeMap<String, LangVariable> aList)
	{
		langVarList = aList;
	}
	
	private long iStart;
	private long iLast;
	
	/**
	 * Zero means now. Example: setStartTime(0) sets both iStart and iLast to the current
	 * millisecond, and setStartTime(t) sets both to t.
	 */
	public void setStartTime(long t0)
	{
		iStart = t0;
		iLast = t0;
		if (iStart == 0)
		{
			iStart = System.currentTimeMillis();
			iLast = iStart;
		}
	}
	public long getLastTime()
	{
		return iLast;
	}
	
	public void setLastTime(long t)
	{
		iLast = t;
	}
	
	public long getStartTime()
	{
		return iStart;
	}
	
	/**
	 * Synchronized so that concurrent startup logs do not interleave their appends to
	 * startupTimeList.
	 */
	public synchronized void addStartupInfo(long vNow, String aTipo, String aCodice, String aDescrizione, String aValore, String aFunzione, long timeElapsed)
	{
		LoocupSessionStartupTime lsst = new LoocupSessionStartupTime(vNow, aTipo, aCodice, aDescrizione, aValore, aFunzione, timeElapsed);
		startupTimeList.add(lsst);
	}
	
	public String getStartupInfoSlowestAsString()
	{
		return getStartupInfoSlowestAsString(10, ";");
	}
	
	/**
	 * Sorts the shared list in place by elapsed time, descending, then takes the first aNum
	 * entries, or all when aNum is -1. Each entry is also printed to standard output and appended
	 * with the separator and CRLF. Example: the no-argument form gives the 10 slowest joined with
	 * ";".
	 */
	public String getStartupInfoSlowestAsString(int aNum, String aSeparator)
	{
		LoocupSessionStartupTimeComparator c = new LoocupSessionStartupTimeComparator();
		c.setCompareCriteria(LoocupSessionStartupTimeComparator.COMPARE_FIELD.TIME_DESCEND);
		Collections.sort(startupTimeList, c);
		StringBuilder b = new StringBuilder();
		for (int i=0; i < startupTimeList.size() && (i < aNum || aNum == -1); i++)
		{
			System.out.println("slowest: " + startupTimeList.get(i).toString());
			b.append(startupTimeList.get(i).toString(aSeparator));
			b.append("\r\n");
		}
		
		return b.toString();
	}
	
	public Vector<LoocupSessionStartupTime> getStartupInfoSlowest()
	{
		return getStartupInfoSlowest(LoocupSessionStartupTimeComparator.COMPARE_FIELD.NOW);
	}
	
	/**
	 * Sorts the shared list in place and returns it, not a copy, so callers see and affect the
	 * order used by the other methods.
	 */
	public Vector<LoocupSessionStartupTime> getStartupInfoSlowest(LoocupSessionStartupTimeComparator.COMPARE_FIELD sortCriteria)
	{
		LoocupSessionStartupTimeComparator c = new LoocupSessionStartupTimeComparator();
		c.setCompareCriteria(sortCriteria);
		Collections.sort(startupTimeList, c);
		return startupTimeList;
	}
	
	private Hashtable<String, QueuePingInfo> pingExceptionCount;
	
	/**
	 * Per-queue ping counters. Each event adds one to its own consecutive count and its total and
	 * resets the other two consecutive counts; totals never reset. Example: ok, ok, unread leaves
	 * okCount 0, unreadCount 1 and okCountTotal 2.
	 */
	class QueuePingInfo
	{
		int errorCount = 0;
		int unreadCount = 0;
		int okCount = 0;
		
		int errorCountTotal = 0;
		int unreadCountTotal = 0;
		int okCountTotal = 0;
		
		long lastPingOk;
		long lastPingUnread;
		long lastPingErr;
		
		int pingOk()
		{
			okCount++;
			okCountTotal++;
			
			errorCount = 0;
			unreadCount = 0;
			
			lastPingOk = System.currentTimeMillis();
			return okCount;
		}
		
		int pingErr()
		{
			errorCount++;
			errorCountTotal++;
			
			okCount = 0;
			unreadCount = 0;
			
			lastPingErr = System.currentTimeMillis();
			return errorCount;
		}
		
		int pingUnread()
		{
			unreadCount++;
			unreadCountTotal++;
			
			errorCount = 0;
			okCount = 0;
			
			lastPingUnread = System.currentTimeMillis();
			return unreadCount;
		}
		
		public int getErrorCount()
		{
			return errorCount;
		}

		public int getUnreadCount()
		{
			return unreadCount;
		}

		public int getOkCount()
		{
			return okCount;
		}

		public int getErrorCountTotal()
		{
			return errorCountTotal;
		}

		public int getUnreadCountTotal()
		{
			return unreadCountTotal;
		}

		public int getOkCountTotal()
		{
			return okCountTotal;
		}
	}
	
	/**
	 * Builds the table on first use and gives each unknown queue a zeroed entry, so the getters
	 * below never return null, and any query registers the queue.
	 */
	private QueuePingInfo getPingQueueInfo(String aQueueName)
	{
		if (pingExceptionCount == null)
			pingExceptionCount = new Hashtable<String, QueuePingInfo>();
		
		QueuePingInfo queuePingInfo = pingExceptionCount.get(aQueueName);
		if (queuePingInfo == null)
		{
			queuePingInfo = new QueuePingInfo();
			pingExceptionCount.put(aQueueName, queuePingInfo);
		}
		
		return queuePingInfo;
	}
	
	@SuppressWarnings("unused")
	private void setPingExceptionHash(Hashtable<String, QueuePingInfo> aPingExceptionHash)
	{
		pingExceptionCount = aPingExceptionHash;
	}
 	
	/**
	 * Returns the new consecutive ok count; the three increment methods differ only in the counter
	 * and log level, ALL, WARN or ERR.
	 */
	public int incrementPingOK(String aQueueName)
	{
		int count = getPingQueueInfo(aQueueName).pingOk();
		LogManager.logExt(
				LogManager.LOGGER.QUE, LogManager.LEVEL.ALL,
				"1",
				"LoocupSession", this.getClientSessionID(), aQueueName,
				"setPingOK numero: " + count);
		return count;
	}
	
	public int incrementPingUnread(String aQueueName)
	{
		int count = getPingQueueInfo(aQueueName).pingUnread();
		LogManager.logExt(
				LogManager.LOGGER.QUE, LogManager.LEVEL.WARN,
				"1",
				"LoocupSession", this.getClientSessionID(), aQueueName,
				"setPingWarn numero: " + count);
		return count;
	}
	
	public int incrementPingErr(String aQueueName)
	{
		int count = getPingQueueInfo(aQueueName).pingErr();
		LogManager.logExt(
				LogManager.LOGGER.QUE, LogManager.LEVEL.ERR,
				"1",
				"LoocupSession", this.getClientSessionID(), aQueueName,
				"setPingErr numero: " + count);
		return count;
	}
	
	public int getPingExceptionCount(String aQueueName)
	{
		return getPingQueueInfo(aQueueName).getErrorCount();
	}
	
 	public int getPingUnreadCount(String aQueueName)
	{
		return getPingQueueInfo(aQueueName).getUnreadCount();
	}
	
 	public int getPingOkCount(String aQueueName)
	{
		return getPingQueueInfo(aQueueName).getOkCount();
	}
 	
	 	
	public AbstractNetServer getNetServer()
	{
		return iNetServer;
	}
	
	/**
	 * Reads this session's own varList; only the exact value "1" enables it, and a missing
	 * variable or any exception gives false.
	 */
	public boolean keepAliveProgramCallJob()
	{
		try
		{
			
			UIVariable var = getVarList().get("KEEP_ALIVE_PROGRAM_CALL_JOB");
			if (var == null)
				return false;
			
			return ("1".equals(var.getValore()));
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
 	private UIInputPanelG30ServiceManager iInputPanelG30ServiceManager;
	/**
	 * Created on first call and reused afterwards.
	 */
	public UIInputPanelG30ServiceManager getInputPanelG30ServiceManagerInstance() 
	{
		if (iInputPanelG30ServiceManager == null)
			iInputPanelG30ServiceManager = new UIInputPanelG30ServiceManager();
		
		return iInputPanelG30ServiceManager;
	}
	
	private Hashtable<String, String> iHXPath = new Hashtable<String, String>();
	public Hashtable<String, String> getHashtableXPath()
	{
		return iHXPath;
	}
	
	/**
	 * True from creation; connect sets it on success and checkSession rewrites it on each call.
	 */
	private boolean isValidSession = true;
	public boolean isValidSession()
	{
		return isValidSession;
	}
	public void setIsValidSession(boolean isValidSession)
	{
		this.isValidSession = isValidSession;
	}
	
	/**
	 * Sends a test function, with the device added when one is set, inside a transaction that the
	 * finally always closes. The session counts as valid only when the reply parses into a
	 * document, and any exception marks it invalid. The result is stored and returned.
	 */
	public boolean checkSession(){
		
		try{
			SessionManager.getInstance().openTransaction(sessionID);
			String vFun = "F(EXB;B£SER_01;XXX.YYY)";
			
			if (StringUtility.isNotEmpty(getDevice()))
			{
				vFun += " SS(DV(" + getDevice() + "))";
			}
			UIFunInputStructure vFunInpStr = UIFunctionDecoder.getFunInputStructure(EncodingManager.filterForbiddenChars(vFun)); 
			UIXmlService vService = new UIXmlService(vFunInpStr);
			// Passed in the same argument position where readFirstMenuForEnvironment passes its
			// timeout in seconds; only AS400-type connections get a limit.
			int vTimeOut = isAS400Connection() ? 100: -1;
			String vXml = vService.requestXML(sessionID, getServerSessionID(), true, -1L, -1, false, vTimeOut);
			
			Document d = UIXmlUtilities.buildDocumentFromXmlString(vXml);
			if (d != null)
			{
				isValidSession = true;
			}
			else
				isValidSession = false;	
		
		} catch (Exception e) 
		{
			isValidSession = false;
		}
		finally
		{
			SessionManager.getInstance().closeTransaction();
		}
		return isValidSession;
	}
	
	/**
	 * -1 until connect sets 300 or 1800 for AS400 servers, or setTimeout sets a value.
	 */
	private int iTimeout = -1;
	
	private boolean iPingFunTestEnabled = true;
	
	public int getTimeout()
	{
		return iTimeout;
	}
	
	int iMaxUnreadPing = -1;
	UIVariable iVar = null;
	/**
	 * Worked out once, then cached while non-negative. It starts from the mode default; a positive
	 * timeout replaces that with timeout * 1000 / UIPingQueuesService.PERIOD (a 300-second timeout
	 * gives 300000 / PERIOD). A numeric *MAX_UNREAD_PING replaces both, and a non-numeric one
	 * restores the mode default. A negative parsed value is recomputed on the next call.
	 */
	public int getMaxUnreadPing()
	{
		if (iMaxUnreadPing < 0)
		{
			iMaxUnreadPing = MainApplication.SERVER ? MAX_UNREAD_PING_DEFAULT_SERVER : MAX_UNREAD_PING_DEFAULT;
			
			if (getTimeout() > 0)
			{
				iMaxUnreadPing = getTimeout() * 1000 / UIPingQueuesService.PERIOD;
			}
			
			if (iVar == null)
				iVar = getVarList().get("*MAX_UNREAD_PING");
			
			if (iVar != null)
			{
				String vValue = iVar.getValore();
				if (vValue != null)
				{
					try 
					{
						iMaxUnreadPing = Integer.parseInt(vValue);
					} catch (Exception e) 
					{
						LogManager.warn(LOGGER.ALL, "Attenzione: la variabile MAX_UNREAD_PING contiene un valore numerico non valido: " + vValue + " Viene impostato il valore di default " + MAX_UNREAD_PING_DEFAULT);
						iMaxUnreadPing = MainApplication.SERVER ? MAX_UNREAD_PING_DEFAULT_SERVER : MAX_UNREAD_PING_DEFAULT;
					}
				}	
			}
		}
		return iMaxUnreadPing;
	}
	
	private boolean isInitialized;
	
	public boolean isInitialized() 
	{
		return isInitialized;
	}
	public void setInitialized(boolean aIsInitialized)
	{
		isInitialized = aIsInitialized;
	}
	public void setTimeout(int aTimeout)
	{
		iTimeout = aTimeout;
	}
	
	/**
	 * False when no net server exists yet.
	 */
	public boolean isAS400Connection()
	{
		if (getNetServer() != null)
		{
			int vNetServerType = getNetServer().getNetServerType();
			// Types 1 and 5 both count as AS400 here, but only types 1 and 2 (ASUP) count as a
			// Telbetix AS400 connection in isAS400TelbetixConnection.
			return vNetServerType == 1 || vNetServerType == 5; 
		}
		else 
			return false;
	}

	public boolean isAS400TelbetixConnection()
	{
		if (getNetServer() != null)
			return getNetServer().getNetServerType() == 1 || getNetServer().getNetServerType() == 2;
		else 
			return false;
	}
	
	/**
	 * With a main frame the call runs synchronously on the caller's thread. Without one, each call
	 * starts a new thread that reads the XML for the decoded function and discards the result; the
	 * transaction is opened and closed on whichever thread does the work.
	 */
	public void guiActionRequested(String aFun)
	{
		if (MainGuiFrame.getFramePrincipale() != null)
		{
			SessionManager.getInstance().openTransaction(getClientSessionID());
			try
			{
				LogManager.logExt(
						LogManager.LOGGER.SESSION, LogManager.LEVEL.INFO,
						"F1",
						"FUN_ACTREQ", "MAIN_FRAME", "fun", aFun);
				MainGuiFrame.getFramePrincipale().guiActionRequested(aFun);
			}
			finally
			{
				SessionManager.getInstance().closeTransaction();
			}
		}
		else 
		{
			final String vFinalFun = aFun; 
			Thread t = new Thread()
			{
				public void run()
				{
					SessionManager.getInstance().openTransaction(getClientSessionID());
					try
					{
						LogManager.logExt(
								LogManager.LOGGER.SESSION, LogManager.LEVEL.INFO,
								"F2",
								"FUN_ACTREQ", "REAXML", "fun", vFinalFun);
						UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(vFinalFun));
					}
					finally
					{
						SessionManager.getInstance().closeTransaction();
					}
				}
			};
			t.start();
		}
	}
	
	/**
	 * A null event, or one without a function structure, is only logged when there is no main
	 * frame. Otherwise the thread stores the result on the event. The finally calls every finished
	 * listener with null as second argument, even when reading throws, so listeners always hear
	 * back.
	 */
	public void guiActionRequested(GenericGuiEvent aEvent)
	{
		if (MainGuiFrame.getFramePrincipale() != null)
		{
			SessionManager.getInstance().openTransaction(getClientSessionID());
			try
			{
				LogManager.logExt(
						LogManager.LOGGER.SESSION, LogManager.LEVEL.INFO,
						"G1",
						"GUI_ACTREQ", "MAIN_FRAME", "evt", aEvent != null ? aEvent.toString() : "NULL");
				MainGuiFrame.getFramePrincipale().guiActionRequested(aEvent);
			}
			finally
			{
				SessionManager.getInstance().closeTransaction();
			}
		}
		else if (aEvent != null && aEvent.getFunInputStructure() != null)
		{
			final GenericGuiEvent vFinalEvent = aEvent;
			Thread t = new Thread()
			{
				public void run()
				{
					SessionManager.getInstance().openTransaction(getClientSessionID());
					try
					{
						LogManager.logExt(
								LogManager.LOGGER.SESSION, LogManager.LEVEL.INFO,
								"G2",
								"GUI_ACTREQ", "MAIN_FRAME", "evt", vFinalEvent != null ? vFinalEvent.toString() : "NULL");
						String vResult = UIXmlProvider.readXml(vFinalEvent.getFunInputStructure());
						vFinalEvent.setOriginatedResult(vResult);
					}
					finally
					{
						if (!vFinalEvent.getGuiEventFinishedListenerList().isEmpty())
						{
							for (GuiEventFinishedListener finischedListener : vFinalEvent.getGuiEventFinishedListenerList()) 
							{
								finischedListener.onFinishedGuiEvent(vFinalEvent, null);
							}
						}
						
						SessionManager.getInstance().closeTransaction();
					}
				}
			};
			t.start();
		}
		else
			LogManager.warn(LOGGER.ALL, "WARNING NOT MANAGED EVENT: " + (aEvent == null ? "NULL" : aEvent) + " MainGuiFrame is NULL");

	}
	
	/**
	 * Without a main frame the event must be non-null and carry a function structure, because the
	 * thread reads it directly; listeners are notified in the finally as in the single-argument
	 * form.
	 */
	public void guiActionRequested(GenericGuiEvent aEvent, boolean aPopup)
	{
		if (MainGuiFrame.getFramePrincipale() != null)
		{
			SessionManager.getInstance().openTransaction(getClientSessionID());
			try
			{
				MainGuiFrame.getFramePrincipale().guiActionRequested(aEvent, aPopup);
			}
			finally
			{
				SessionManager.getInstance().closeTransaction();
			}
		}
		else 
		{
			final GenericGuiEvent vFinalEvent = aEvent;
			Thread t = new Thread()
			{
				public void run()
				{
					SessionManager.getInstance().openTransaction(getClientSessionID());
					try
					{
						String vResult = UIXmlProvider.readXml(vFinalEvent.getFunInputStructure());
						vFinalEvent.setOriginatedResult(vResult);
					}
					finally
					{
						if (!vFinalEvent.getGuiEventFinishedListenerList().isEmpty())
						{
							for (GuiEventFinishedListener finischedListener : vFinalEvent.getGuiEventFinishedListenerList()) 
							{
								finischedListener.onFinishedGuiEvent(vFinalEvent, null);
							}
						}
						SessionManager.getInstance().closeTransaction();
					}
				}
			};
			t.start();
		}
	}
	
	public void setPingFunTestEnabled(boolean aEnabled)
	{
		iPingFunTestEnabled = aEnabled;
	}
	
	public boolean isPingFunTestEnabled()
	{
		return iPingFunTestEnabled;
	}
	
	
	
	/**
	 * Both steps ignore their exceptions. Afterwards iNetServer is null, so isConnected returns
	 * false and the next connect builds a new server.
	 */
	public void clearConnection()
	{
		try 
		{
			disconnect();
		}
		catch(Exception e){}
		try 
		{
			getNetServer().setConnectionObject(null);
			iNetServer = null;
		} catch (Exception e) {}
	}
	/**
	 * For each stored provider, sends a CLO call whose J8_SERVER value is type;url;. Example: type
	 * "X" and key "host" give "X;host;", which getProviderConnInfo maps back to "host". The
	 * entries stay in the table.
	 */
	public void closeAllRemoteSession() {
		if(providerConnInfoHash!=null && providerConnInfoHash.size()>0){
		  	Enumeration<String> en = providerConnInfoHash.keys();
		  	while(en.hasMoreElements()){
		  		String vProviderUrl = en.nextElement();
		  		ProviderConnInfo vProviderConnInfo = providerConnInfoHash.get(vProviderUrl);
		  		UIFunInputStructure vFun = new UIFunInputStructure();
		  		vFun.setCompServFunMetodo("INT", UIResourceServiceManager.SERVICE, "CLO");
		  		String vProviderUri = vProviderConnInfo.getProviderType() + ";" + vProviderUrl + ";";
		  		vFun.setParamValue("J8_SERVER", vProviderUri);
		  		LogManager.log(LOGGER.SESSION, "Closed remote session on provider: "+vProviderUrl);
		  		guiActionRequested(vFun.toString());
		  	}
		}
	}
	
	
	/**
	 * Builds the same CLO calls as closeAllRemoteSession but returns them for the caller to send,
	 * leaving the table unchanged.
	 */
	public LinkedList<UIFunInputStructure> getFunCloseAllRemoteSession() {
		LinkedList<UIFunInputStructure> vFunCloseAllRemoteSession = new LinkedList<UIFunInputStructure>(); 
		if(providerConnInfoHash!=null && providerConnInfoHash.size()>0){
		  	Enumeration<String> en = providerConnInfoHash.keys();
		  	while(en.hasMoreElements()){
		  		String vProviderUrl = en.nextElement();
		  		ProviderConnInfo vProviderConnInfo = providerConnInfoHash.get(vProviderUrl);
		  		UIFunInputStructure vFun = new UIFunInputStructure();
		  		vFun.setCompServFunMetodo("INT", UIResourceServiceManager.SERVICE, "CLO");
		  		String vProviderUri = vProviderConnInfo.getProviderType() + ";" + vProviderUrl + ";";
		  		vFun.setParamValue("J8_SERVER", vProviderUri);
		  		LogManager.log(LOGGER.SESSION, "Closed remote session on provider: "+vProviderUrl);
		  		vFunCloseAllRemoteSession.add(vFun);
		  	}
		}
		return vFunCloseAllRemoteSession;
	}
	
	int count = 0;
	
	public String registerNewModule(UIStackableObject aObject)
	{
		
		// Codes run "1-0", "1-1" and so on, per session, because count is post-incremented.
		String vStackCode = "1" + "-" + count++;
		aObject.setStackCode(vStackCode);
		LogManager.logSYSOUT("New module registered with code: " + vStackCode);
		return vStackCode; 
	}
	
	/**
	 * Rows come from getStartupInfoSlowest(), which sorts by the NOW criterion, and at most
	 * aNumOfRows are taken; the seven values match the seven columns in order.
	 */
	public UIGridXmlObject getStartupInfo(int aNumOfRows)
	{

		UIGridColumn[] vColumns = new UIGridColumn[]{
				new UIGridColumn("SSI001", LangManager.getMsgDef("MSG.0694", "Data"), "", "20", "", "", "", ""),
				new UIGridColumn("SSI002", LangManager.getMsgDef("MSG.1163", "Delta t"), "", "20", "", "NR", "", ""),
				new UIGridColumn("SSI003", LangManager.getMsgDef("VAL.0001", "Tipo"), "", "10", "", "", "", ""),
				new UIGridColumn("SSI004", LangManager.getMsgDef("VAL.0003", "Codice"), "", "20", "", "", "", ""),
				new UIGridColumn("SSI005", LangManager.getMsgDef("VAL.0031", "Descrizione"), "", "99", "", "", "", ""),
				new UIGridColumn("SSI006", LangManager.getMsgDef("LAB.0023", "Valore"), "", "99", "", "", "", ""),
				new UIGridColumn("SSI007", LangManager.getMsgDef("VAL.0004", "Funzione"), "", "1024", "", "J1FUN", "", ""),
		};
		
		Vector<LoocupSessionStartupTime> v =  getStartupInfoSlowest();
		LinkedList<UIGridRow> rows = new LinkedList<UIGridRow>();
		for (int i=0; i < v.size() && i < aNumOfRows; i++)
		{
			LoocupSessionStartupTime lsst = v.get(i);
			if (lsst.getTimeElapsed() < 50) {}
			rows.add(new UIGridRow("","","",
					new String[]{lsst.getFormattedNow(), lsst.getTimeElapsed() + "", lsst.getTipo(),lsst.getCodice(), lsst.getDescrizione(), lsst.getValore(), lsst.getFunzione()}));
		}
		
		return new UIGridXmlObject(vColumns, rows.toArray(new UIGridRow[rows.size()]));
	}
	
	boolean iDeviceCheck = false;
	
	public void setDeviceCheck(boolean aDeviceCheck)
	{
		iDeviceCheck = aDeviceCheck;
	}
	public boolean isDeviceCheckEnbled()
	{
		return iDeviceCheck;
	}
	
	java.util.Stack<FunExecInfo> iFunExecInfoList = new java.util.Stack<FunExecInfo>();
	
	/**
	 * Keeps the latest 5 entries in SERVER mode and 200 otherwise; the function text is formatted
	 * with a maximum of 100 or 1024. Example in SERVER mode: the sixth push makes the size 6, so
	 * remove(0) drops the oldest entry at the bottom of the stack.
	 */
	public void addFunExecTime(UIFunInputStructure aFunInpStr, long aExecTime, int aXmlLength)
	{
		int vMaxLength = MainApplication.SERVER ? 100 : 1024;
		FunExecInfo vFunExecInfo = new FunExecInfo(aFunInpStr.toString(false, vMaxLength), aExecTime, aXmlLength);
		iFunExecInfoList.push(vFunExecInfo);
		if (iFunExecInfoList.size() > (MainApplication.SERVER ? 5 : 200))
			iFunExecInfoList.remove(0);
	}
	
	public java.util.Stack<FunExecInfo> getLastFunExecStack()
	{
		return iFunExecInfoList;
	}
	
	public int getMaxFunExecStack()
	{
		return iFunExecInfoList.size();
	}
	
	/**
	 * Used as a set of names: a null name is ignored and a repeated name stays a single entry.
	 */
	Hashtable<String, String> cacheNameList = new Hashtable<String, String>();
	public void addCacheName(String name)
	{
		if (name == null)
			return;
		
		cacheNameList.put(name, name);
	}
	
	public Enumeration<String> getCacheNameList()
	{
		return cacheNameList.keys();
	}

	/**
	 * Destroys the cache for each registered name; the names stay registered, so a second call
	 * repeats the same calls.
	 */
	public void destroySessionCache()
	{
		Enumeration<String> vKeys = getCacheNameList();
		if (vKeys == null)
			return;
		
		while (vKeys.hasMoreElements())
		{
			String vCacheName = vKeys.nextElement();
			UICacheUtility.getInstance().destroySessionCache(vCacheName);
		}
	}
	
	/**
	 * True by default; when false, a failed default-session attempt in connect is not repeated.
	 */
	private boolean iRetryConnectOnError = true;	
	public void setRetryConnectOnError(boolean aRetryConnectOnError)
	{
		iRetryConnectOnError = aRetryConnectOnError;
	}

	
	
	
	/**
	 * Creates the net server if connect has not done so. Returns null on success; on
	 * ChangePasswordException it returns the detail message, else the message, else a default
	 * text. Other exceptions propagate.
	 */
	public String changePassword(String aOldPassword, String aNewPassword){
		try{
			if(getNetServer() == null){
				iNetServer = SessionManager.getInstance().createNetServer(server);
			}
			getNetServer().changeUserPassword(server, user, aOldPassword, aNewPassword);
			return null;
		}catch(ChangePasswordException e){
			if(e.getDetailMessage() != null) return e.getDetailMessage();
			else if(e.getMessage() != null) return e.getMessage();
			else return LangManager.getMsgDef("MSG.1221", "Cambio password non eseguito: errore generico.");
		}
	}
	/**
	 * Passed as the last argument of the non-WINSSO sign-on in connect.
	 */
	private String appUser;
	public void setApplicationUser(String string) {
		appUser = string;
	}
	public String getApplicationUser(){
		return appUser;
	}
}
