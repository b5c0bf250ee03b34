/*
 * Keeps a single registry that maps session IDs to session objects, reserving a default ID when
 * the instance is built and adding batch, secondary and, in SERVER or SERVICE mode, "_DEFAULT"
 * alias entries as sessions are created. A ThreadLocal binds one session to each thread through
 * openTransaction, getTransaction and closeTransaction. getTransaction falls back to the default
 * session and refreshes the activity time that the minute-aligned scheduler compares with the
 * configured timeout. Ping failures are routed by run mode to client events, session closing or
 * process exit, and closeApplication tears down flows, frameworks, sessions and the process in a
 * fixed order. Network server classes are chosen from system properties, SSL trust is checked
 * against a per-user copy of the JVM certificate store, and grid tables describing sessions and
 * the provider are built for the UI.
 */
package Telbetix.smeui.uimainmodule.session;

import Telbetix.smec_s.net.AbstractConnectionObject;
import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.net.NetCommunicationException;
import Telbetix.smec_s.net.PingException;
import Telbetix.smec_s.net.PingExceptionListener;
import Telbetix.smec_s.net.PingFunException;
import Telbetix.smec_s.net.PingFunExceptionListener;
import Telbetix.smec_s.net.UIPingQueuesService;
import Telbetix.smec_s.net.ValidateUserException;
import Telbetix.smec_s.net.as400.AS400NetServer;
import Telbetix.smec_s.net.as400.NoTelbetixAS400NetServer;
import Telbetix.smec_s.net.as400.SecureAS400NetServer;
import Telbetix.smec_s.net.as400.SecureNoTelbetixAS400NetServer;
import Telbetix.smec_s.net.asup.JsonAsupNetServer;
import Telbetix.smec_s.net.standalone.StandaloneNetServer;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.LogManager.LEVEL;
import Telbetix.smec_s.utility.LogManager.LOGGER;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.log.LogSessionManager;
import Telbetix.smeui.iotspi.SPIIoTFrameworkManager;
import Telbetix.smeui.loa38.UILOA38FrameworkManager;
import Telbetix.smeui.uicommon.uiexternalservices.UIExternalServersManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidisplay.UI5250Session;
import Telbetix.smeui.uifield.UIFieldFrameworkManager;
import Telbetix.smeui.uiflow.UIFlowService;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainApplicationInfo;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.externallistener.UIExternalListenersManager;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.session.funstat.FunStatManager;
import Telbetix.smeui.uimainmodule.session.stat.SessionStatManager;
import Telbetix.smeui.uimainmodule.variables.UIVariable;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiresource.UIResourceListener;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.cache.UICacheUtility;
import Telbetix.smeui.uiutilities.database.export.ProviderLogDatabaseManager;
import Telbetix.smeui.uiutilities.database.export.SessionFileDatabaseManager;
import Telbetix.smeui.wscspi.SPIWsCFrameworkManager;

import com.ibm.as400.access.ObjectDoesNotExistException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.JOptionPane;

import org.dom4j.Document;

/**
 * Controllo delle sessioni disponibili al Provider attraverso una mappatura
 * interna
 * 
 */
public class SessionManager implements PingExceptionListener, PingFunExceptionListener {

	/* MODALITA CONTROLLO E FUNZIONE REDIRECTION LOCAL/GLOBAL */
	public enum REDIR_TYPE {NO, CONSOLE, GLOBAL};
	
	/** Durata prefissata della sessione (in millisecondi) */
	private static final long DEFAULT_SESSION_LENGTH = 1800000L;
	/**
	 * -1 means "not resolved yet". getSessionLength fills it on first use and reuses the value
	 * afterwards. Because it is static, it keeps its value across destroy() and a fresh
	 * getInstance(), so a changed PROVIDER_SESSION_LENGTH variable is not read again.
	 */
	private static long SESSION_LENGTH = -1;
	
	/** unica istanza della classe ammessa nel programma */
	private static SessionManager sessionManager;

	/** Lista delle sessioni (SessionID,LoocupSession) */
	private Hashtable<String,LoocupSession> sessionList= new Hashtable<String,LoocupSession>();

	/** Numero progressivo della sessione allocata */
	private long numSessionOpened;
	
	/** SESSIONE DI COMUNICAZIONE standard AD I5 (MASTER) */
	private String defaultSessionID;
	
	/** SESSIONE DI COMUNICAZIONE CON HOST PER PROCESSI BATCH (BATCH) */
	private String batchSessionID;

	/** Costruttore */
	private SessionManager() {
		// generateSessionID increments the counter before anything else, so the reserved default
		// ID is produced with the counter at 1. Later sessions continue from there.
		numSessionOpened=0;
		// Only the ID is reserved here. No session object is stored under it until createSession
		// is called with isDefaultSession true, so getDefaultSession returns null until then.
		defaultSessionID= generateSessionID("--DFT");

		
		
		// The expiry scheduler starts as soon as the singleton exists. The later call in
		// createSession therefore only acts when no scheduler has been created.
		startControlThread();
	}

	/**
	 * startPingService: avvia il servizio di ping.
	 */
	public void startPingService() {
		// Creates the ping queue service on the first call only, and later calls keep that
		// instance. getPingService returns null until this has run, and closeApplication skips the
		// ping shutdown in that case.
		if (iPingService == null) {
			iPingService = new UIPingQueuesService();
		}
	}
	
	/**
	 * Attivazione disattivazione boolean xmlRead
	 */
	private boolean isXmlReadEnabled = true;
	
	/**
	 * Set to true at the start of closeApplication. notifyConnectionLost returns at once while it
	 * is true, so ping errors raised by services being torn down do not start a second close or
	 * exit path.
	 */
	private boolean iClosingState=false;

	/**
	 * closeApplication sets the flag to false in its finally block. After shutdown begins, callers
	 * that check it stop issuing XML reads.
	 */
	public boolean isXmlReadEnabled() {
		return isXmlReadEnabled;
	}

	public void setXmlReadEnabled(boolean aXmlReadEnabled) {
		isXmlReadEnabled = aXmlReadEnabled;		
	}
	
	/**
	 * Null until one of the two start methods runs. Both start methods test it, so at most one
	 * scheduler is created per instance. shutDownCheckSessionScheduler stops it but leaves the
	 * field set, so the start methods do nothing afterwards on the same instance.
	 */
	private ScheduledExecutorService checkSessionScheduler= null;
	
	/**
	 * Aligns the first run to the next wall-clock five-minute boundary and then repeats every five
	 * minutes. Worked example at 10:07:30.250: minutes%5 is 2, so the elapsed part of the window
	 * is 250 + 30000 + 120000 = 150250 ms. The delay is 300000 - 150250 = 149750 ms, and the task
	 * first fires at 10:10:00.000.
	 */
	public void startControlThread_every_5_minute__TEST(){
		if(checkSessionScheduler == null) {
			CheckSessionTask checkSessionTask = new CheckSessionTask();
			checkSessionScheduler = Executors.newSingleThreadScheduledExecutor();
			Date date = new Date(System.currentTimeMillis());
			GregorianCalendar vCalendar = (GregorianCalendar)GregorianCalendar.getInstance();
			vCalendar.setTime(date);
			long ms= vCalendar.get(GregorianCalendar.MILLISECOND);
			long seconds= vCalendar.get(GregorianCalendar.SECOND);
			long minutes= vCalendar.get(GregorianCalendar.MINUTE) % 5;
			long delay = 1000 * 60 * 5L - (ms + seconds * 1000L + minutes * 60L * 1000L);
			checkSessionScheduler.scheduleAtFixedRate(checkSessionTask,
	                delay,
	                1000 * 60 * 5L,
	                TimeUnit.MILLISECONDS);
		}
	}


	/** Attiva un nuovo thread che controlla le sessioni scadute */
	public void startControlThread(){
		// Shares the checkSessionScheduler null test with the five-minute variant, so whichever
		// method runs first owns the scheduler.
		if(checkSessionScheduler == null) {
			CheckSessionTask checkSessionTask = new CheckSessionTask();
			checkSessionScheduler = Executors.newSingleThreadScheduledExecutor();
			Date date = new Date(System.currentTimeMillis());
			GregorianCalendar vCalendar = (GregorianCalendar)GregorianCalendar.getInstance();
			vCalendar.setTime(date);
			long ms= vCalendar.get(GregorianCalendar.MILLISECOND);
			long seconds= vCalendar.get(GregorianCalendar.SECOND);
			// Delays the first run to the next whole minute, then repeats every 60 s. At
			// 12:34:45.300 the delay is 60000 - (300 + 45000) = 14700 ms, so runs happen at
			// 12:35:00.000, 12:36:00.000 and so on. Fixed-rate scheduling keeps that grid even
			// when a run is slow.
			long delay = 1000 * 60L - (ms + seconds * 1000L);
			checkSessionScheduler.scheduleAtFixedRate(checkSessionTask,
	                delay,
	                1000 * 60L,
	                TimeUnit.MILLISECONDS);
		}
	}
	
	public void shutDownCheckSessionScheduler(){
		// shutdown() lets a run already in progress finish but schedules no more. The field is not
		// cleared, which is why startControlThread later finds it non-null.
		if(checkSessionScheduler != null) {
			checkSessionScheduler.shutdown();
		}
	}
	
	/**
	 * vengono controllate tutte le sessioni
	 * Se passa troppo tempo dall'ultima attivit sulla sessione viene chiusa
	 */
	protected void checkExpiredSession() {
		// A Hashtable key Enumeration is not fail-fast, so closeSession may remove entries while
		// this loop is still walking the keys.
		Enumeration<String> codList= sessionList.keys();
		String codConn;
		LoocupSession s;
		while(codList.hasMoreElements()){
			codConn= codList.nextElement();
			// The default and batch sessions never expire. In SERVER or SERVICE mode
			// isDefaultSession also returns true for the "_DEFAULT" alias and for remote-resource
			// sessions, so those are skipped as well.
			if(isDefaultSession(codConn) || isBatchSession(codConn))
				continue;
			s= sessionList.get(codConn);
			// A session expires once its idle time is strictly greater than the limit. With the
			// default 1800000 ms, a session last touched at 09:00:00.000 is closed by the first
			// check after 09:30:00.000. getTransaction and closeTransaction refresh the timestamp,
			// so sessions in use stay alive.
			if(System.currentTimeMillis()-s.getLastActivityTime()>getSessionLength()){
				log(LEVEL.WARN, "La sessione " + s + " e' scaduta: e' rimasta inattiva per " + (getSessionLength()/1000) + " secondi ed e' stata chiusa.");
				closeSession(codConn);
			}
		}
	}
	
	/**
	 * Retrieves the length of timeout session.
	 * 
	 * @return timeout length
	 */
	private long getSessionLength() {
		// Resolves the timeout once from the default session variable PROVIDER_SESSION_LENGTH,
		// which is upper-cased first. A bare number is taken as milliseconds: "90" gives 90 ms.
		// Any failure, including a missing default session, is caught and leaves -1.
		if (SESSION_LENGTH == -1L) {			
			String valore = null;
			try {
				UIVariable vSessionLengthVar = getDefaultSession().getVariable("PROVIDER_SESSION_LENGTH");
				if (vSessionLengthVar != null && vSessionLengthVar.getValore() != null) {
					valore = vSessionLengthVar.getValore().toUpperCase();
					SESSION_LENGTH = Long.parseLong(valore);
				}
			} catch (Exception e) {
				SESSION_LENGTH = -1L;
			}
			// se è in formato con le lettere S=SECONDI, M=MINUTI, H=ORE, MS=MILLISECONDI
			if (SESSION_LENGTH == -1L && valore != null) {
				try {
					// "MS" has to be tested before "S", because "500MS" also ends with S. Worked
					// values: "500MS" gives 500, "90S" gives 90000, "5M" gives 300000 and "2H"
					// gives 7200000 ms.
					if (valore.endsWith("MS")) {
						SESSION_LENGTH = Long.parseLong(valore.substring(0, valore.length() - 2));
					} else if (valore.endsWith("S")) {
						SESSION_LENGTH = Long.parseLong(valore.substring(0, valore.length() - 1)) * 1000L;
					} else if (valore.endsWith("M")) {
						SESSION_LENGTH = Long.parseLong(valore.substring(0, valore.length() - 1)) * 1000L * 60L;
					} else if (valore.endsWith("H")) {
						SESSION_LENGTH = Long.parseLong(valore.substring(0, valore.length() - 1)) * 1000L * 60L * 60L;
					}
				} catch(Exception e) {
					// An unparsable number before a known suffix, such as "XS", comes here. An
					// unknown suffix such as "10D" matches no branch. Both cases leave -1, which
					// becomes the 30-minute default just below.
					SESSION_LENGTH = -1;
				}
			}
		}
		if (SESSION_LENGTH == -1L) {
			SESSION_LENGTH = DEFAULT_SESSION_LENGTH;
		}
		return SESSION_LENGTH;
	}

	/**
	 * Recuperare l'istanza del session manager
	 * @return restituisce l'istanza creata od esistente
	 */
	public static SessionManager getInstance() {
		// Lazily creates the singleton with no locking. After destroy() clears the reference, the
		// next call builds a new instance with its own reserved default ID, counter and scheduler.
		if(sessionManager == null) {
			sessionManager = new SessionManager();
		}
		return sessionManager;
	}

	/**
	 * Permette di sapere se il SessionManager é inizializzato
	 * @return
	 */
	public static boolean isInitialized() {
		return sessionManager != null;
	}

	/**
	 * Recuperare l'id della sessione di default
	 * 
	 * @return ID della sessione
	 */
	public String getDefaultSessionID() {
		return defaultSessionID;
	}
	
	/**
	 * Verifica se l'ID corrisponde alla sessione di default
	 * (in modalita' server/servizio anche alla sessione remota).
	 * @param aSessionID
	 * @return
	 */
	public boolean isDefaultSession(String aSessionID) {
		// An exact match on the reserved default ID is enough. null always gives false.
		if (aSessionID != null && aSessionID.equals(defaultSessionID)) {
			return true;
		} 
		// In SERVER or SERVICE mode, the "_DEFAULT" alias (compared case-insensitively) and any
		// session that reports itself as a remote-resource session also count as default. That
		// extends the expiry exemption and the connection-loss handling to them.
		if ( aSessionID !=null && (MainApplication.SERVER || MainApplication.SERVICE) && isRemoteSessionID(aSessionID)) {
			return true; 
		}
		return false;
		
	}

	/**
	 * Recuperare la sessione di default 
	 * @return Oggetto LoocupSession di default
	 */
	public LoocupSession getDefaultSession() {
		// Returns null while the default has not been created, or after closeSession or disconnect
		// removed it. Callers such as closeApplication, restartProvider and
		// reconnectDefaultSession test for that.
		if (sessionList != null && getDefaultSessionID() != null) {
			return sessionList.get(getDefaultSessionID());
		}
		return null;
	}
	
	/**
	 * Creazione di una sessione batch
	 * NON memorizza le password nel session manager
	 * @param server server originale
	 * @param user user originale
	 * @param password password originale
	 * @param environment environment originale
	 * @return 
	 */
	public LoocupSession createBatchSession(String server, String user, String password, String environment) {
		// The session gets a null auth mode and does not touch the stored default credentials,
		// unlike createSession. Each call generates a new "--BCH" ID and overwrites
		// batchSessionID. An earlier batch session stays in the map under its old ID and is then
		// checked for expiry like any secondary session. No statistics entry is added for it.
		LoocupSession ls = new LoocupSession(server, user, password, environment, null);
		batchSessionID = generateSessionID("--BCH");
		ls.setClientSessionID(batchSessionID);
		// Receives the counter after generateSessionID has incremented it, so the batch session's
		// progressive number matches the increment made for its own ID.
		ls.setNumProgSession(numSessionOpened);
		sessionList.put(batchSessionID, ls);
		return ls;
	}
	
	/**
	 * Recuperare l'id della sessione di batch
	 * @return ID della sessione di batch
	 */
	public String getBatchSessionID() {
		return batchSessionID;
	}
	
	/**
	 * Controlla se la sessione é una sessione batch
	 * @param aSessionID ID della sessione batch 
	 * @return se é la sessione batch
	 */
	public boolean isBatchSession(String aSessionID) {
		if (aSessionID != null && aSessionID.equals(batchSessionID)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Recuperare la sessione di batch 
	 * @return Oggetto LoocupSession di batch
	 */
	public LoocupSession getBatchSession() {
		return sessionList.get(getBatchSessionID());
	}

	/**
	 * Crea l'oggetto relativo ai dati di connessione
	 * E non connette
	 * 
	 * @param server
	 * @param user
	 * @param password
	 * @param environment
	 * @param isDefaultSession 
	 * @param authMode
	 * @return sessione loocup
	 */
	public LoocupSession createSession(String server, String user, String password, String environment, boolean isDefaultSession, String authMode ) {
		// Records the default credentials only for a default session, only when server, user and
		// password are all non-null, and only while none of the three defaults is set. The first
		// complete default session therefore fixes them, and reconnectDefaultSession and
		// restartProvider later reuse them.
		long t0= System.currentTimeMillis();
		if (isDefaultSession && 
			(getDefaultServer() == null && server != null) &&
			(getDefaultUser() == null && user != null) &&
			(getDefaultPwd() == null && password != null)
			) {
			setDefaultServer(server);
			setDefaultUser(user);
			setDefaultPwd(password);
			setDefaultEnv(environment);
			setDefaultAuthMode(authMode);
		}
		LoocupSession ls = new LoocupSession(server, user, password, environment, authMode);
		String sessionID = null;
		// defaultSessionID is set by the constructor, so a default session reuses the reserved ID.
		// Creating the default again replaces the earlier object under the same key.
		if (defaultSessionID!=null && isDefaultSession) {
			sessionID = defaultSessionID;
		} else {
			// A secondary ID is suffixed with the counter in hex, sized to 5 characters with '0'
			// fill and joined with "_". The suffix is computed before generateSessionID increments
			// the counter. With the counter at 26, the suffix comes from "1a", the counter becomes
			// 27, and setNumProgSession below receives 27.
			sessionID = generateSessionID(isDefaultSession?"--DFT":StringUtility.toSizedString(Long.toHexString(numSessionOpened),5,false,'0'));
		}
		ls.setClientSessionID(sessionID);
		ls.setNumProgSession(numSessionOpened);
		// SERVER mode gives each new session a timeout of 300 on the session object itself. The
		// expiry check above uses getSessionLength instead.
		if (MainApplication.SERVER) {
			ls.setTimeout(300);
		}
		sessionList.put(sessionID, ls);
		SessionStatManager.getInstance().addSessionStat(ls);
		// Restarts the expiry check for SERVER mode outside a web application. Since the
		// constructor has already created a scheduler, this acts only when none exists on this
		// instance.
		if (MainApplication.SERVER && !MainApplication.isWEBAPP() && checkSessionScheduler == null){
			startControlThread();
		}
		// In SERVER or SERVICE mode the default object is also stored under "_DEFAULT", but only
		// if that key is free. One object then sits under two keys: listings show it twice,
		// closing one key leaves the other, and getActiveSessionCount counts it once.
		if(isDefaultSession && (MainApplication.SERVER || MainApplication.SERVICE) && sessionList.get(getRemoteSessionID()) == null) {
			sessionList.put(getRemoteSessionID(), ls);
		}
		log(LEVEL.INFO, "creata sessione " + ls.toString() + " in " + (System.currentTimeMillis() - t0) + "ms");
		//si potrebbe fare il controllo che id la default sia uguale all'id della default in cso contrario darà errore.

		return ls;
	}

	/**
	 * Crea un codice di sessione dal tempo corrente in base 36 (8 caratteri) seguito dal suffisso
	 * @return ID sessione
	 */
	private synchronized String generateSessionID(String suffix) {
		// Incremented once per call, however many retries the loop makes. Because the method is
		// synchronized, concurrent callers never read the same counter value or interleave their
		// uniqueness checks.
		numSessionOpened++;
		while(true){
			String sessionCode= null;
			// The current time in base 36 is sized to 8 characters with '_' fill. A suffix that
			// starts with "--" (such as "--DFT" or "--BCH") is appended as is. Any other suffix
			// gets a "_" separator.
			sessionCode=StringUtility.toSizedString(Long.toString(System.currentTimeMillis(), 36), 8, false, '_');
			if(suffix!=null && suffix.startsWith("--")){
				sessionCode+= suffix;
			}else{
				sessionCode+= "_" + suffix;
			}
			// If the candidate is already a key, for example two default or batch IDs requested in
			// the same millisecond, the loop recomputes it. Since the time part only changes when
			// the clock moves, it spins until the next millisecond.
			if(getSession(sessionCode)==null)
				return sessionCode;
		}
	}

	/**
	 * Verifica se, per il thread corrente, è già stata aperta una
	 * transazione. In caso contrario, apre una nuova transazione.
	 * La transazione consiste nell'impostare, per il thread corrente, la sessione dei dati da utilizzare per accedere all'AS400.
	 * Questa sessione è la sessione desiderata attraverso la presenza nel parametro del codice sessione.
	 * 
	 * @param clientSessionID (LoocupSessionID) Codice di sessione
	 */
	private static final ThreadLocal<LoocupSession> transaction= new ThreadLocal<LoocupSession>(); 
	/**
	 * Public entry point. It always logs when transaction logging is enabled.
	 */
	public void openTransaction(String clientSessionID){
		openTransaction(clientSessionID, true);
	}
	/**
	 * Rebinds only when the thread has no session or a session with a different ID. Opening the
	 * same ID again is a no-op. There is no nesting count, so one closeTransaction removes the
	 * binding even after repeated opens. An ID that is not in the map binds null, and the next
	 * getTransaction then falls back to the default session.
	 */
	private void openTransaction(String clientSessionID, boolean aLog){
		LoocupSession currThreadSession = transaction.get();
		if(currThreadSession==null || !clientSessionID.equals(currThreadSession.getClientSessionID())){
			LoocupSession ls = sessionList.get(clientSessionID);
			if (aLog && MainApplication.LOG_TRANSACTION) {
				StringBuilder b = new StringBuilder("openTransaction ID: ").append(ls.getClientSessionID()).append(" STACK: ");
				logThread(b);
			}
			transaction.set(ls);
		}else{
			if (aLog && MainApplication.LOG_TRANSACTION) {
				StringBuilder b = new StringBuilder("openTransaction - GIA' APERTA - ID: ").append(clientSessionID).append(" STACK: ");
				logThread(b);
			}
		}
	}

	/**
	 * Appends every frame of the current stack to the message before logging it. The open and get
	 * paths call it only when LOG_TRANSACTION is on.
	 */
	private void logThread(StringBuilder b) {
		if (MainApplication.LOG_TRANSACTION) {
			StackTraceElement st[] = Thread.currentThread().getStackTrace();
			for (int i = 0; i < st.length; i++) {
				b.append(st[i]).append(" ");				
			}
			log(b.toString());
			
		} else {
			log(b.toString());
		}
		
	}

	/**
	 * Recuperare la sessione utilizzata nella transazione
	 * 
	 * @return LoocupSession
	 */
	public LoocupSession getTransaction() {
		return getTransaction(true);
	}
	/**
	 * Each successful call stamps the bound session's last activity time. This stamp is what keeps
	 * active sessions from being closed by checkExpiredSession.
	 */
	public LoocupSession getTransaction(boolean aLog) {
		LoocupSession ls = transaction.get();
		if (ls != null) {
			if (aLog && MainApplication.LOG_TRANSACTION) {
				StringBuilder b = new StringBuilder("get transaction OK: ").append(ls.getClientSessionID()).append(" STACK:");
				logThread(b);
			}
			ls.setLastActivityTime(System.currentTimeMillis());
		} else {
			// nessuna transazione aperta: si usa la sessione di default
			openTransaction(defaultSessionID, aLog);
			ls = transaction.get();
			if (aLog && MainApplication.LOG_TRANSACTION) {
				StringBuilder b = new StringBuilder("get transaction ERROR: ").append(ls.getClientSessionID()).append(" creata come default. STACK: ");
				logThread(b);
			}
		}
		
		return ls;
	}

	/**
	 * Chiudere una transazione
	 * Dopo la chiusura della transazione non avremmo nessuna sessione
	 * Al successivo recupero della sessione, verrà impostata la default.
	 */
	public void closeTransaction() {
		// Stamps activity and then drops the thread's binding, so a thread reused for another
		// request starts unbound. Pair each openTransaction with this call in a finally block, as
		// getSessionInfo and reconnectDefaultSession do.
		LoocupSession ls = transaction.get();
		if(ls!=null){
			ls.setLastActivityTime(System.currentTimeMillis());
			log(LEVEL.ALL,"closeTransaction: " + ls.getClientSessionID());
			transaction.remove();
		}else{
			log(LEVEL.ERR,"closeTransaction: ERROR is NULL!");
		}

	}
	
	/**
	 * Disconnect and close program call service.
	 * 
	 * @param aClientSessionID
	 *            SessionID of the session to close
	 *            I programCall vegono chiusi.
	 */
	public void closeSession(String aClientSessionID) {
		// A null ID is ignored, and an ID missing from the map is only logged.
		if (aClientSessionID == null) {
			return;
		}
		// verifico se ho la sessione
		if ( sessionList.get(aClientSessionID) == null ) {
			log("closeSession: codice " + aClientSessionID + " non valido!");
			return;
		}
		boolean isConnected = false;
		try {
			// For a connected session, the session is bound to this thread so getTransaction
			// returns it, then its cache is destroyed before the disconnect. A binding the caller
			// had on this thread is replaced.
			isConnected = sessionList.get(aClientSessionID).isConnected();
			if (isConnected) {
				openTransaction(aClientSessionID);
				getTransaction().destroySessionCache();
				getTransaction().disconnect();
				log("closeSession: "+aClientSessionID);
			} else {
				log("closeSession: Sessione " + aClientSessionID + " gia' chiusa.");
			}
		} catch (Exception e) {
            // The early return still runs the finally block, so every session that passed the
            // existence check is removed from the map, even if disconnecting failed.
            log(LEVEL.INFO, "IGNORED EXCEPTION", e);
			return;
		} finally {
			// chiudo la transazione solo se era stata aperta
			try {
				// The transaction is released only on the connected path where it was opened. This
				// also removes any earlier binding the thread held, so callers that close sessions
				// inside their own transaction lose it.
				if(isConnected)
					closeTransaction();
	
			} catch (Exception e) {
            	log(LEVEL.INFO, "IGNORED EXCEPTION", e);
			}
			// Removes only this key. If the default object is also stored under "_DEFAULT", the
			// other entry remains and refers to the now disconnected object.
			sessionList.remove(aClientSessionID);
		}

	}
	
	/**
	 * Metodo che chiama la disconnessione di tutti i servizi e la distruzione
	 * dei thread che girano ancora al di fuori di Java.
	 * 
	 */
	public void closeApplication(boolean aCallSystemExit) {
		// The caller's stack is logged so the origin of the shutdown is recorded. Messages passed
		// with logOnExit true skip the main LogManager and go only to the session log.
		StackTraceElement st[] = Thread.currentThread().getStackTrace();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < st.length; i++) {
			b.append('\t').append(st[i].toString()).append("\r\n");
		}
		log(LEVEL.INFO, "closeApplication - Start of controlled shutdown procedure - " + b.toString(), null, true);
		// Set before anything is torn down, so connection-loss notifications caused by the
		// shutdown are ignored from here on.
		iClosingState = true;
		// Each teardown step has its own try block, so a failure is logged and the remaining steps
		// still run.
		try {
			// Stop del timer
			log(LEVEL.INFO, "closeApplication - shutting down session scheduler", null, true);
			shutDownCheckSessionScheduler();
		} catch (Throwable t) {
			log(LEVEL.WARN, "closeApplication - Controlled Exception -  Error stopping  sessionControlThread", t);
		}		
		try {
			if (getPingService() != null) {
				log(LEVEL.INFO, "closeApplication - Start closing ping service", null, true);
				getPingService().shutDown();
			}
		} catch (Throwable t) {
			log(LEVEL.WARN, "closeApplication - Controlled Exception -  Error closing ping service", t, true);
		}
		// The default session is bound to the thread so that the flow shutdown and the
		// remote-close function calls below run against it. If it is null, those steps run with
		// whatever is bound, and the later branch closes all sessions and ends early.
		LoocupSession ls= getDefaultSession();
		try {
			if (ls != null) {
				openTransaction(ls.getClientSessionID());
			} else {
				log(LEVEL.WARN, "closeApplication - ERROR: default session is NULL", null, true);
			}
		} catch (Exception e) {
			log(LEVEL.WARN, "closeApplication - Controlled Exception opening transaction", e, true);
		}
		
		try {
			// se ci sono flussi, li chiudo
			if (UIFlowService.hasActiveFlows()) {
				UIFlowService.stopAllFlows();
			}
		} catch (Exception e) {
			log(LEVEL.WARN, "closeApplication - Controlled Exception closing flows", e, true);
		}
		
		try {
			// Each function from getFunCloseAllRemoteSession is sent through
			// UIXmlProvider.readXml. Errors are caught per function, so one failing remote close
			// does not stop the others.
			LinkedList<UIFunInputStructure> l= ls!=null ? ls.getFunCloseAllRemoteSession() : null;
			if(l!=null){
				log(LEVEL.INFO, "closeApplication - Start closing remote session", null, true);
				Iterator<UIFunInputStructure> it= l.iterator();
				UIFunInputStructure fun;
				while(it.hasNext()){
					fun= it.next();
					try {
						log(LEVEL.INFO, "closeApplication - closing all remote session: " + fun.toString());
						UIXmlProvider.readXml(fun);					
					} catch (Throwable t) {
						log(LEVEL.WARN, "closeApplication - Controlled Exception -  Error closing all remote session", t, true);
					}
				}
			}
			else {
				log(LEVEL.INFO, "closeApplication - No remote session", null, true);
			}
		} catch (Exception e) {
			log(LEVEL.WARN, "closeApplication - Controlled Exception -  Error closing all remote session", e, true);
		}
		
		log(LEVEL.INFO, "Start closing Frameworks: Listener_Server_A37_A38_A39", null, true);
		// Servers, listeners, framework managers and the server node are closed before the
		// resource listener, the databases and the sessions.
		closeListener_Server_A37_A38_A39();
		log(LEVEL.INFO, "Closed Frameworks: Listener_Server_A37_A38_A39", null, true);
		try {
			if (UIResourceListener.isInitialized()) {
				log(LEVEL.INFO, "closeApplication - start closing resource listener", null, true);
				UIResourceListener.getInstance().shutdown();
			}
		} catch (Throwable t) {
			log(LEVEL.WARN, "closeApplication - Controlled Exception -  Error closing resource listener" , t, true);
		}
		try {
			// Only SERVER mode owns the provider log database and the session-file database
			// server. The latter is stopped and its old data cleaned only when it was started.
			if(MainApplication.SERVER) {
				ProviderLogDatabaseManager.getInstance().destroy();
				if (SessionFileDatabaseManager.getInstance().isDBServerStarted()) {
					SessionFileDatabaseManager.getInstance().stopServer();
					SessionFileDatabaseManager.getInstance().cleanOldDatabase(1);
				}
			}
		} catch (Exception e) {
			log(LEVEL.WARN, "closeApplication - Controlled Exception - Error closing database logger " , e, true);			
		}
		try {
			// Without a default session, every session is still closed. The method then exits if
			// requested and returns, skipping cache destruction and the STOP connection record
			// below.
			if (ls==null) {
				System.err.println("SessionManager.closeApplication - Errore nell'applicazione. Sessione default non definita.");
				if (sessionList != null && !sessionList.isEmpty() ) {
					Enumeration<String> keys= sessionList.keys();
					String key;
					while (keys.hasMoreElements()) {
						key = keys.nextElement();
						try {
							closeSession(key);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}	
				}
				if (aCallSystemExit) {
					manageSystemExit(0, aCallSystemExit);
				}
				return;
			}
			// disconnect all sessions
			Enumeration<String> keys= sessionList.keys();
			String key;
			while(keys.hasMoreElements()){
				key= keys.nextElement();
				try {
					closeSession(key);	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable t) {
			log(LEVEL.WARN, "closeApplication - Controlled Exception -  Error disconnecting master session", t, true);	
		} finally{
			// Runs whether or not disconnecting failed, so XML reads are disabled for the rest of
			// the process.
			isXmlReadEnabled=false;
		}
		
		log("closeApplication - Disconnessione conclusa.", true);
		// The cache is destroyed only after all sessions have disconnected, since closeSession
		// uses it through destroySessionCache.
		try {
			// appena prima di chiudere cancello la cache
			UICacheUtility.getInstance().destroy();			
		} catch (Throwable t) {
			log(LEVEL.WARN, "closeApplication - Controlled Exception -  Error destroing cache" , t);	
		}
		// Session-info logging is turned off before the STOP connection record is saved.
		LogManager.setLogSessionInfo(false);
		try {
			LogManager.saveConnectionInfo(LogManager.CONN_INFO.STOP);
		} catch (Throwable t) {
			log(LEVEL.WARN, "closeApplication - Controlled Exception -  Error saving connectionInfo " , t);
		}
		try {
			// Normal exit path with code 0. If it throws, the two recorded helper process IDs are
			// killed, the STOP record is saved again, and exit is retried with -1 under the same
			// System.exit rules.
			manageSystemExit(0, aCallSystemExit);
		} catch (Throwable vT) {
			// se manageSystemExit lancia eccezione uccido i processi
			log(LEVEL.WARN, "Error in exit procedure. Kill processes." , vT);
			SystemUtils.killProcess(MainApplication.SMEUICLT_PID);
			SystemUtils.killProcess(MainApplication.SMETRAY_PID);
			LogManager.saveConnectionInfo(LogManager.CONN_INFO.STOP);
			manageSystemExit(-1, aCallSystemExit);
		}	
	}
	
	/**
	 * Closes each subsystem in sequence within its own try block, so one failure does not keep the
	 * others open. Listeners get error messages disabled before they are destroyed. Each framework
	 * manager is unplugged only if its framework was loaded. The server's nodes are disconnected
	 * before the server itself is closed.
	 */
	public void closeListener_Server_A37_A38_A39() {
		log(LEVEL.INFO, "closeListener_Server_A37_A38_A39", null, true);
		try {
			log(LEVEL.INFO, "Closing External Servers", null, true);
			UIExternalServersManager.destroyAllServer();
		} catch (Throwable t) {
			log(LEVEL.ERR , "closeListener_Server_A37_A38_A39 - Controlled Exception -  Error loading next Hint" , t);
		}		
		try {
			log(LEVEL.INFO, "Closing Listeners", null, true);
			UIExternalListenersManager.setDisableErrorMessage(true);
			UIExternalListenersManager.destroyAllListener(true);			
		} catch (Throwable t) {
			log(LEVEL.ERR , "closeListener_Server_A37_A38_A39 - Controlled Exception -  Error destroying listener" , t);
		}
		try {
			log(LEVEL.INFO, "Closing UIFieldFrameworkManager", null, true);
			if(UIFieldFrameworkManager.getInstance().getFramework() != null){
				UIFieldFrameworkManager.getInstance().unplugAll();
			}			
		} catch (Throwable t) {
			log(LEVEL.ERR , "closeListener_Server_A37_A38_A39 - Controlled Exception -  Error closing UIFieldFramework" , t);
		}
		// chiudo il framework SPI IoT
		try {
			log(LEVEL.INFO, "Closing SPIIoTFrameworkManager", null, true);
			if(SPIIoTFrameworkManager.getInstance().getFramework() != null){
				SPIIoTFrameworkManager.getInstance().unplugAll();
			}			
		} catch (Throwable t) {
			log(LEVEL.ERR , "closeListener_Server_A37_A38_A39 - Controlled Exception -  Error closing SPIIoTFramework" , t);
		}
		// anche per UILOA38FrameworkManager
		try {
			log(LEVEL.INFO, "Closing UILOA38FrameworkManager", null, true);
			if(UILOA38FrameworkManager.getInstance().getFramework() != null){
				UILOA38FrameworkManager.getInstance().unplugAll();
			}			
		} catch (Throwable t) {
			log(LEVEL.ERR , "closeListener_Server_A37_A38_A39 - Controlled Exception -  Error closing UILOA38Framework" , t);
		}
		// anche per SPIWsCFrameworkManager
		try {
			log(LEVEL.INFO, "Closing SPIWsCFrameworkManager", null, true);
			if(SPIWsCFrameworkManager.getInstance().getFramework() != null){
				SPIWsCFrameworkManager.getInstance().unplugAll();
			}			
		} catch (Throwable t) {
			log(LEVEL.ERR , "closeListener_Server_A37_A38_A39 - Controlled Exception -  Error closing SPIWsCFramework" , t);
		}
		try {
			// Skipped when no server object exists.
			if (MainApplication.getLoocupServer() != null ) {
				log(LEVEL.INFO, "Closing LoocupServer", null, true);
				if (MainApplication.getLoocupServer().getNodeServer() != null) {
					MainApplication.getLoocupServer().getNodeServer().disconnectAllNodes();
				}
				MainApplication.getLoocupServer().close();
			}
		} catch (Throwable t) {
			log(LEVEL.ERR , "closeListener_Server_A37_A38_A39 - Controlled Exception -  Error closing LoocupServer" , t);
		}
		
	}

	/**
	 * Runs the same shutdown steps as the sequential method, but each on its own single-thread
	 * scheduler, at 1, 50, 100, 150, 200, 250 and 500 ms. The method returns right away without
	 * waiting, and a step that takes longer than the gap can overlap with the next one.
	 */
	private void closeListener_Server_A37_A38_A39_with_Thread() {
		log(LEVEL.INFO, "closeListener_Server_A37_A38_A39", null, true);
		TimerTask tt = new TimerTask(){
			public void run() {
				try {
					log(LEVEL.INFO, "Closing External Servers", null, true);
					UIExternalServersManager.destroyAllServer();
				} catch (Throwable t) {
					log(LEVEL.ERR , "closeListener_Server_A37_A38_A39 - Controlled Exception -  Error closing external servers" , t);
				}
			}
		};
		ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.schedule(tt, 1, TimeUnit.MILLISECONDS);
		TimerTask tt2 = new TimerTask(){
			public void run() {
				try {
					log(LEVEL.INFO, "Closing Listeners", null, true);
					UIExternalListenersManager.setDisableErrorMessage(true);
					UIExternalListenersManager.destroyAllListener(true);			
				} catch (Throwable t) {
					log(LEVEL.ERR , "closeListener_Server_A37_A38_A39 - Controlled Exception -  Error destroying listener" , t);
				}
			}
		};
		ScheduledExecutorService scheduler2 = Executors.newSingleThreadScheduledExecutor();
		scheduler2.schedule(tt2, 50, TimeUnit.MILLISECONDS);
		TimerTask tt3 = new TimerTask(){
			public void run() {
				try {
					log(LEVEL.INFO, "Closing UIFieldFrameworkManager", null, true);
					if(UIFieldFrameworkManager.getInstance().getFramework() != null){
						UIFieldFrameworkManager.getInstance().unplugAll();
					}			
				} catch (Throwable t) {
					log(LEVEL.ERR , "closeListener_Server_A37_A38_A39 - Controlled Exception -  Error closing UIFieldFramework" , t);
				}
			}
		};
		ScheduledExecutorService scheduler3 = Executors.newSingleThreadScheduledExecutor();
		scheduler3.schedule(tt3, 100, TimeUnit.MILLISECONDS);
		TimerTask tt4 = new TimerTask(){
			public void run() {
				try {
					// chiudo il framework SPI IoT
					log(LEVEL.INFO, "Closing SPIIoTFrameworkManager", null, true);
					if(SPIIoTFrameworkManager.getInstance().getFramework() != null){
						SPIIoTFrameworkManager.getInstance().unplugAll();
					}			
				} catch (Throwable t) {
					log(LEVEL.ERR , "closeListener_Server_A37_A38_A39 - Controlled Exception -  Error closing SPIIoTFramework" , t);
				}
			}
		};
		ScheduledExecutorService scheduler4 = Executors.newSingleThreadScheduledExecutor();
		scheduler4.schedule(tt4, 150, TimeUnit.MILLISECONDS);
		TimerTask tt5 = new TimerTask(){
			public void run() {
				try {
					// anche per UILOA38FrameworkManager
					log(LEVEL.INFO, "Closing UILOA38FrameworkManager", null, true);
					if(UILOA38FrameworkManager.getInstance().getFramework() != null){
						UILOA38FrameworkManager.getInstance().unplugAll();
					}			
				} catch (Throwable t) {
					log(LEVEL.ERR , "closeListener_Server_A37_A38_A39 - Controlled Exception -  Error closing UILOA38Framework" , t);
				}
			}
		};
		ScheduledExecutorService scheduler5 = Executors.newSingleThreadScheduledExecutor();
		scheduler5.schedule(tt5, 200, TimeUnit.MILLISECONDS);
		TimerTask tt6 = new TimerTask(){
			public void run() {
				try {
					// anche per SPIWsCFrameworkManager
					log(LEVEL.INFO, "Closing SPIWsCFrameworkManager", null, true);
					if(SPIWsCFrameworkManager.getInstance().getFramework() != null){
						SPIWsCFrameworkManager.getInstance().unplugAll();
					}			
				} catch (Throwable t) {
					log(LEVEL.ERR , "closeListener_Server_A37_A38_A39 - Controlled Exception -  Error closing SPIWsCFramework" , t);
				}
			}
		};
		ScheduledExecutorService scheduler6 = Executors.newSingleThreadScheduledExecutor();
		scheduler6.schedule(tt6, 250, TimeUnit.MILLISECONDS);
		TimerTask tt7 = new TimerTask(){
			public void run() {
				try {
					if (MainApplication.getLoocupServer() != null ) {
						log(LEVEL.INFO, "Closing LoocupServer", null, true);
						// The server reference is tested again inside the block before its node
						// server is read.
						if (MainApplication.getLoocupServer()!= null && MainApplication.getLoocupServer().getNodeServer() != null) {
							MainApplication.getLoocupServer().getNodeServer().disconnectAllNodes();
						}
						MainApplication.getLoocupServer().close();
					}
				} catch (Throwable t) {
					log(LEVEL.ERR , "closeListener_Server_A37_A38_A39 - Controlled Exception -  Error closing LoocupServer" , t);
				}
			}
		};
		ScheduledExecutorService scheduler7 = Executors.newSingleThreadScheduledExecutor();
		scheduler7.schedule(tt7, 500, TimeUnit.MILLISECONDS);
		
	}
	

	/**
	 * Verifica la validità della sessione (sintattica, chiamando
	 * <code>LoocupSession.isValidSession()</code>, ma non verifica la sua reale esistenza).
	 * 
	 * @return <code>true</code> se è valida
	 */
	public boolean isValidSession(String codConn) {
		// null is rejected before the lookup because Hashtable refuses null keys. An unknown ID
		// gives false.
		if (codConn == null) {
			return false;
		}
		LoocupSession ls = sessionList.get(codConn);
		boolean isValidSession = (ls!= null && ls.isValidSession());
		// start log info sessione
		try {
			// For an existing but invalid session the full description is logged at WARN.
			// Otherwise only the ID is logged, at DEBUG when valid and at WARN when unknown. A
			// failure while building the message is logged and does not change the result.
			String vSesInfo = ls!=null && ! isValidSession ? ls.toString() : "SESID: " + codConn; 
			log(isValidSession?LEVEL.DEBUG:LEVEL.WARN, "session is: "+(isValidSession?"OK ":"ERROR ") + vSesInfo  );
		} catch (Exception e) {
			log(LEVEL.ERR, "Errore controllato nel log di info sulla sessione " + codConn, e);
		}
		// end log info sessione
		return isValidSession;
	}
	private boolean enableLog= true;
	private void log(String aMessage){
		log(LEVEL.DEBUG, aMessage, null, false);
	}
	
	private void log(String aMessage, boolean logOnExit){
		log(LEVEL.DEBUG, aMessage, null, logOnExit);
	}
	private void log(LEVEL level, String msg){
		log(level, msg, null);
	}
	private void log(LEVEL level, String msg, Throwable t){
		log(level, msg, t, false);
	}
	/**
	 * The main LogManager is used only after the application has started, and not for
	 * shutdown-time messages, which carry the "SessionManager." prefix. Every message also goes to
	 * LogSessionManager, with the throwable when one is given.
	 */
	private void log(LEVEL level, String msg, Throwable t, boolean logOnExit){
		if (MainApplication.STARTED && !logOnExit) {
			StringBuilder b= new StringBuilder("SessionManager.").append(msg);
			LogManager.log(LOGGER.ALL, level, b.toString(), t, -1);
		}
		if(t!=null){
			LogSessionManager.getInstance().log(msg, t);
		}else{
			LogSessionManager.getInstance().info(msg);
		}
	}

	/**
	 * Counts map entries, not open ThreadLocal bindings. The "_DEFAULT" alias and the batch
	 * session are included, so the default object can count twice.
	 */
	public long getTransactionCount(){
		return sessionList.size();
	}

	/**
	 * If any stack frame is a main method in a class other than MainApplication, the process exits
	 * at once with the given code. Otherwise the full closeApplication(true) runs, and it ends
	 * through the private overload below, not through this method.
	 */
	public void manageSystemExit(int aExitCode) {
		boolean vIsTestMethod=false;
		StackTraceElement st[] = Thread.currentThread().getStackTrace();
		for (int j = 0; j < st.length; j++) {
			if(st[j].getMethodName().equals("main") && !st[j].getClassName().equals("Telbetix.smeui.uimainmodule.MainApplication")){
				vIsTestMethod=true;
				break;
			}
		}
		if(vIsTestMethod){
			System.exit(aExitCode);			
		}else{
			closeApplication(true);
		}
	}

	private void manageSystemExit(int aExitCode, boolean aCallSystemExit) {
		// System.exit is allowed only outside web application and service mode, and only if the
		// caller asked for it. A user-requested exit forces it on even in those modes, or when the
		// caller passed false.
		boolean vCallSystemExit = !MainApplication.isWEBAPP() && !MainApplication.SERVICE && aCallSystemExit;
		if(MainApplication.isExitRequestedFromUser()) {
			vCallSystemExit=true;
		}
		if (vCallSystemExit) {
			// verifico se la chiusura arriva da CloseAppHook e non chiudo
			StackTraceElement st[] = Thread.currentThread().getStackTrace();
			for (int j = 0; j < st.length; j++) {
				// Any frame whose class name contains "CloseAppHook" after its first character
				// (indexOf > 0, so a package prefix is needed) cancels the exit, even one forced
				// by a user request.
				if (st[j].getClassName().indexOf("CloseAppHook") > 0){
					vCallSystemExit =false;
					log(LEVEL.INFO, "manageSystemExit.NON CHIAMO SYSTEM EXIT: individuata chiusura da CloseAppHook");
				}
			}
		}
		log(LEVEL.INFO, "manageSystemExit. codice uscita " + aExitCode + (vCallSystemExit?" chiudo con System.exit." : " non chiudo con System.exit (WebApplication / Servizio / CloseAppHook)"));
		if (vCallSystemExit) {
			System.out.println("Chiamo System.exit - codice uscita " + aExitCode);
			System.exit(aExitCode);
		} 
	}

	/**
	 * Removes the binding for the calling thread only; bindings on other threads stay. It clears
	 * the singleton but does not close sessions or stop the scheduler, which closeApplication
	 * handles.
	 */
	public void destroy() {
		/* a fine applicazione va buttato via il session manager */
		if (transaction.get() != null) {
			transaction.remove();
		}

		sessionManager = null;
	}

	/**
	 * The session is found by the connection code of the connection object, and unknown codes are
	 * ignored. Server, user and password are overwritten only by non-empty values. The environment
	 * code is copied whenever it is non-null, even if it is empty. The connection object is always
	 * attached.
	 */
	public void updateSessionInfo(AbstractConnectionObject conObj){
		if(conObj==null){
			return;
		}
		String vConnCode= conObj.getConnectionCode();
		LoocupSession s= sessionList.get(vConnCode);
		if(s==null){
			return;
		}
		if( StringUtility.isNotEmpty( conObj.getSystemName() )){
			s.setServer( conObj.getSystemName() );
		}
		if( StringUtility.isNotEmpty( conObj.getLinkUser() )){
			s.setUser( conObj.getLinkUser() );
		}
		if( StringUtility.isNotEmpty( conObj.getPassword() )){
			s.setPassword( conObj.getPassword() );
		}
		if( conObj.getEnvironmentCode()!=null ) {
			s.setIU_EnvCode_DecodeEnv( conObj.getEnvironmentCode() );
		}
		s.setConnectionObject(conObj);
	}

	public LinkedList<UIVariable> getSessionListAsVariable(){
		UIVariable sessVar;
		String key, varKey;
		LinkedList<UIVariable> list = new LinkedList<UIVariable>();
		Enumeration<String> keys = sessionList.keys();
		while(keys.hasMoreElements()) {
			key = keys.nextElement();
			// One variable per map entry, named SESSNUM_ followed by the progressive number. The
			// default and its "_DEFAULT" alias share a number, so the list can hold two variables
			// with the same name. Order follows Hashtable enumeration and is not insertion order.
			varKey = "SESSNUM_" + sessionList.get(key).getNumProgSession();
			sessVar = new UIVariable(varKey, "", sessionList.get(key).toString());
			list.add(sessVar);
		}

		return list;
	}
	
	public Collection<LoocupSession> getSessionList() {
		// Returns the Hashtable's live values view, not a copy. Sessions added or removed later
		// show up in it, and aliased objects appear once per key.
		return sessionList.values();
	}

	/**
	 * Recuperare la sessione dato il numero progressivo di apertura
	 * Se non esiste restituisce null
	 * @param numProgr
	 * @return
	 */
	public LoocupSession getSessionByNumProgr(long numProgr) {
		// Linear scan that returns the first session with a matching number. The default and its
		// alias share a number, so either key may produce the hit.
		Enumeration<String> keys = sessionList.keys();
		LoocupSession ls= null;
		while(keys.hasMoreElements()) {
			String key = keys.nextElement();
			ls=sessionList.get(key);
			if(ls.getNumProgSession()==numProgr)
				return sessionList.get(key);
		}
		return null;
	}

	/**
	 * Recupera la sessione stabilita al Server
	 * @param sessionCode codice SessionID AS400 associato ad una sessione Loocup
	 * @return Oggetto LoocupSession
	 */
	public LoocupSession getSession(String sessionCode) {
		// null or empty codes return null without touching the map, which matters because
		// Hashtable throws on a null key. generateSessionID relies on this lookup for its
		// uniqueness test.
		if (StringUtility.isNotEmpty(sessionCode)) {
			return sessionList.get(sessionCode);
		}
		return null;
	}
	
	/**
	 * ID della sessione remota
	 * @return
	 */
	public String getRemoteSessionID() {
		return REMOTE_SESSION_ID;
	};
	

	/**
	 * Fixed alias key used in SERVER or SERVICE mode for the default session.
	 */
	private static final String REMOTE_SESSION_ID = "_DEFAULT";
	
	/**
	 * Verifica se l'ID corrisponde alla sessione remota o a una sessione di risorse remote.
	 * In caso di errore restituisce false.
	 * @return
	 */
	public boolean isRemoteSessionID(String aSessionID) {
		// Matches "_DEFAULT" ignoring case. Any other ID is answered by the session itself. An ID
		// with no session, or a null ID, raises an exception in the lookup chain, which is caught
		// and gives false.
		if (REMOTE_SESSION_ID.equalsIgnoreCase(aSessionID)) {
			return true;
		}
		try {
			return getSession(aSessionID).isLoocupRemoteResourceSession();			
		} catch (Exception e) {
			return false;
		}
	};
	
	/**
	 * Gets total of connected active sessions.
	 * 
	 * @param aCheckDefault <code>false</code> don't check connection of default session
	 * @return connected active sessions
	 */
	public int getActiveSessionCount(boolean aCheckDefault) {
		// The default connection is counted at most once, because the same object can appear under
		// two keys. It is counted only when aCheckDefault is true and only at the first entry that
		// reports isDefaultConnection. Example: a connected default under two keys plus two
		// connected secondary sessions gives 3 with true and 2 with false.
		boolean defaultChekced = false;
		int activeSessionCount = 0;
		Enumeration<LoocupSession> e = sessionList.elements();
		while (e.hasMoreElements()) {
			LoocupSession ls = e.nextElement();
			if (ls.isDefaultConnection()) {
				if (!defaultChekced && aCheckDefault && ls.isConnected()) {
					activeSessionCount++;
				}
				defaultChekced = true;
			} else {
				if (ls.isConnected()) {
					activeSessionCount++;					
				}				
			}
			
		}		
		return activeSessionCount;
	}
	
	/**
	 * @param enableLog
	 */
	public void enableLog(boolean enableLog ) {
		this.enableLog = enableLog;
	}

	/**
	 * Gets list of opened sessions.
	 * 
	 * @param aFunInputStructure UIFunInputStructure
	 * @return grid xml object
	 */
	public UIGridXmlObject getListSessionInfo(UIFunInputStructure aFunInputStructure) {
		// Thirteen columns, SES01 to SES09 and then SES0A to SES0D. The labels come from
		// LangManager with the Italian text as fallback. Each row array below fills these thirteen
		// values in the same order.
		UIGridColumn[] vColumns= {	new UIGridColumn("SES01",LangManager.getMsgDef("MSG.1028", "Cod.Conn."),"","25","","","",""),
									new UIGridColumn("SES02",LangManager.getMsgDef("MSG.1029", "Prog.Conn"),"","5","","NR","",""),
									new UIGridColumn("SES03",LangManager.getMsgDef("MSG.1030", "Server"),"","30","","","",""),
									new UIGridColumn("SES04",LangManager.getMsgDef("SGO.0013", "Utente"),"","10","","OJ*USRPRF","",""),
									new UIGridColumn("SES05",LangManager.getMsgDef("MSG.1031", "Cod.Amb."),"","10","","IU[SES04]","",""),
									new UIGridColumn("SES06",LangManager.getMsgDef("MSG.1032", "Des.Amb "),"","10","","S0","",""), 
									new UIGridColumn("SES07",LangManager.getMsgDef("MSG.1033", "Connessa"),"","1","","V2SI/NO","",""),
									new UIGridColumn("SES08",LangManager.getMsgDef("MSG.0713", "Sessione"),"","15","","","",""),
									new UIGridColumn("SES09",LangManager.getMsgDef("MSG.1034", "Ist.conn."),"","10","","NR","",""),
									new UIGridColumn("SES0A",LangManager.getMsgDef("LAB.0399", "Data conn."),"","20","","","",""),
									new UIGridColumn("SES0B",LangManager.getMsgDef("MSG.1035", "Ist.ult.att."),"","10","","NR","",""),
									new UIGridColumn("SES0C",LangManager.getMsgDef("MSG.1036", "Data ultima att."),"","20","","","",""),
									new UIGridColumn("SES0D",LangManager.getMsgDef("MSG.0971", "Dispositivo"),"","20","","","","")
		};
	   	
	   	Collection<LoocupSession> vSessionList= getSessionList();
	   	// The array is sized from the live collection, so every map entry gets a row. The
	   	// "_DEFAULT" alias shows up as a duplicate row of the default session.
	   	UIGridRow rows[]= new UIGridRow[vSessionList.size()];
	   	int i=0;
	   	for (LoocupSession ls : vSessionList) {
	   		// Remote-resource sessions show an empty "connected" cell and the literal REMOTE in
	   		// place of the host master session code. Local sessions show "1" when connected and
	   		// the master code when a host session exists.
	   		if ( ls.isLoocupRemoteResourceSession()) {	   			
	   			rows[i++]= new UIGridRow("", "", "", new String[] {ls.getClientSessionID(), "" + ls.getNumProgSession(), ls.getServer(), ls.getUser(), ls.getEnvironmentCode(), ls.getEnvironmentDesc(), "", "REMOTE", "" + ls.getCreationTime(),  DateTimeUtility.toString(ls.getCreationTime(),true), "" + ls.getLastActivityTime(),  DateTimeUtility.toString(ls.getLastActivityTime(),true),ls.getDevice()});
	   		} else {
			 	rows[i++]= new UIGridRow("", "", "", new String[] {ls.getClientSessionID(), "" + ls.getNumProgSession(), ls.getServer(), ls.getUser(), ls.getEnvironmentCode(), ls.getEnvironmentDesc(), ls.isConnected() ? "1" : "", ls.getAs400Session() != null ? ls.getAs400Session().getCodConnAS400Master() : "", "" + ls.getCreationTime(),  DateTimeUtility.toString(ls.getCreationTime(),true), "" + ls.getLastActivityTime(),  DateTimeUtility.toString(ls.getLastActivityTime(),true),ls.getDevice()});	   		}
	   	}
		return new UIGridXmlObject(vColumns, rows);
	}

	/**
	 * Recupera le info relative alla sessione indicata (parametro SESID)
	 * @param aFunInputStructure UIFunInputStructure
	 * @return grid xml object
	 */
	public UIGridXmlObject getSessionInfo(UIFunInputStructure aFunInputStructure) {
		// Five columns (group, property, type, value, description). Property rows use group LOSES
		// and session variables use group VAR. The SESID parameter must name a session in the map,
		// since every row reads from it.
		UIGridColumn[] vColumns= {	new UIGridColumn("CON000",LangManager.getMsgDef("SGO.0062", "Gruppo"),"","99","","","",""),
				new UIGridColumn("CON001",LangManager.getMsgDef("MSG.1037", "Proprieta'"),"","99","","","",""),
				new UIGridColumn("CONTIP",LangManager.getMsgDef("VAL.0001", "Tipo"),"","20","","OG","",""),
				new UIGridColumn("CONVAL",LangManager.getMsgDef("LAB.0023", "Valore"),"","99","","[CONTIP]","",""),
				new UIGridColumn("CONDES",LangManager.getMsgDef("VAL.0031", "Descrizione"),"","99","","[CONTIP]|[CONVAL]","","")
				};
		String vSessionId= aFunInputStructure.getParamValue("SESID");
		LoocupSession ls= getSession(vSessionId);
		LinkedList<UIGridRow> rows= new LinkedList<UIGridRow>();
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("MSG.1028", "Cod.Conn."),"",ls.getClientSessionID(),""}));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("MSG.1029", "Prog.Conn"),"NR",""+ls.getNumProgSession(),""}));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("MSG.1030", "Server"),"",ls.getServer(),""}));
		// The user row carries the decoded description of the user profile. The next row uses "IU"
		// plus the user code as its type, so the environment entry is decoded against that user.
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("SGO.0013", "Utente"),"OJ*USRPRF",ls.getUser(),TelbetixUtility.decodeObject(ls.getClientSessionID(),"OJ","*USRPRF",ls.getUser())}));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("MSG.1031", "Cod.Amb."),"IU" + ls.getUser(), ls.getIngressoUtente(), TelbetixUtility.decodeObject(ls.getClientSessionID(), "IU" + ls.getUser(), ls.getIngressoUtente())}));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("MSG.1032", "Des.Amb "),"S0",ls.getEnvironmentDesc(),""}));
		if ( ls.isLoocupRemoteResourceSession()) {
			rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("MSG.1033", "Connessa"),"","",""}));
			rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("MSG.0713", "Sessione"),"","REMOTE",""}));			
		} else {
			rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("MSG.1033", "Connessa"),"",ls.isConnected()?"1":"",""}));
			rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("MSG.0713", "Sessione"),"",ls.getAs400Session()!=null?ls.getAs400Session().getCodConnAS400Master():"",""}));
		}
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("MSG.1034", "Ist.conn."),"",""+ls.getCreationTime(),""}));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("LAB.0399", "Data conn."),"",DateTimeUtility.toString(ls.getCreationTime(),true),""}));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("MSG.1035", "Ist.ult.att."),"",""+ls.getLastActivityTime(),""}));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("MSG.1036", "Data ultima att."),"",DateTimeUtility.toString(ls.getLastActivityTime(),true),""}));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("MSG.1038", "Path Default Icone"),"J1PATHDIR",ls.getDefaultIconPath(),""}));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("MSG.1039", "Path Default Immagini"),"J1PATHDIR",ls.getDefaultImagePath(),""}));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("MSG.1040", "Path icona ambiente"),"J1PATHFILE",ls.getEnvironmentIconPath(),""}));
		if (ls.getFunInputFirstMenu()!=null) {
			rows.add(new UIGridRow("", "", "", new String[] {"LOSES",LangManager.getMsgDef("MSG.1041", "Fun iniziale"),"J1FUN",ls.getFunInputFirstMenu().toString(),""}));
		}
		if(ls.getUi5250SessionManager()!=null){
			// Reports the number of active 5250 sessions, then one row per index below that count.
			// Each row shows FREE, or OCCUP. followed by the program of the service using it. Null
			// entries are skipped.
			rows.add(new UIGridRow("","","",new String[]{"LOSES",LangManager.getMsgDef("MSG.1042", "Num. ses 5250"),"",""+ls.getUi5250SessionManager().countActiveSessions(),""}));
			if(ls.getUi5250SessionManager().countActiveSessions()>0){
				for(int j=0; j<ls.getUi5250SessionManager().countActiveSessions(); j++){
					UI5250Session v5250Session= ls.getUi5250SessionManager().get5250Session(j);
					if(v5250Session!=null)
						rows.add(new UIGridRow("", "", "", new String[] { "LOSES", LangManager.getMsgDef("MSG.1043", "Ses. 5250"), "", v5250Session.get5250SessionID(), (v5250Session.isFree()?"FREE":("OCCUP.pgm:" + v5250Session.get5250Service().getProgramma()) )}));
				}
			}
		}else{
				rows.add(new UIGridRow("","","",new String[]{"LOSES",LangManager.getMsgDef("MSG.1042", "Num. ses 5250"),"",LangManager.getMsgDef("MSG.1044", "Manager 5250 non attivo"),""}));
		}
		// se la sessione è remota, con i vari percorsi ecc. non ci importa 
		if ( !ls.isLoocupRemoteResourceSession()) {
			// info del collegamento attivo (ambienti post V3R1)
			String sessionID = ls.getClientSessionID();
			try {
				// The fixed function string goes through EncodingManager.filterForbiddenChars
				// before use. It is run against this session, which is bound to the thread for the
				// call, and only for environments the environment manager reports as post-V3R1.
				// The returned grid rows are appended to this table.
				String vFunCollegamentoAttivo= EncodingManager.filterForbiddenChars("F(EXB;B\u00a3SER_01;CON.PRO) 1(TA;B\u00a3AMO;B\u00a3WSME)");
				openTransaction(sessionID);
				if ( ls!=null && ls.getEnvironmentManager()!=null && ls.getEnvironmentManager().isPostV3R1Environment()) {
					String vXml= UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(vFunCollegamentoAttivo),true);
					Document d = UIXmlUtilities.buildDocumentFromXmlString(vXml);
					UIGridXmlObject g= new UIGridXmlObject(d);
					UIGridRow rr[]= g.getRows();
					for(int i=0; i<rr.length; i++){
						rows.add(rr[i]);
					}
				}
			} catch (Exception e) {
				log(LEVEL.ERR, e.getMessage(), e);
			} finally {
				// The finally block releases the binding even when the call failed. Like
				// closeSession, it also drops any binding the caller held on this thread.
				if(sessionID != null) {
					closeTransaction();
				}
			}
			// Session variables follow as VAR rows, with the clipboard content and clipboard type
			// variables left out.
			Iterator<UIVariable> i= ls.getVarList().values().iterator();
			UIVariable v;
			while(i.hasNext()){
				v= i.next();
				if( UIVariableManager.CLIPBOARD.equalsIgnoreCase( v.getCodVariabile() ) || UIVariableManager.CLIPTYPE.equalsIgnoreCase( v.getCodVariabile() ) ) {
					continue;
				}
				rows.add(new UIGridRow("", "", "", new String[] {"VAR",v.getOrigine(),v.getTipoValore(),v.getValore(),v.getDescrizione()}));
			}
		}
		return new UIGridXmlObject( vColumns,  rows.toArray(new UIGridRow[rows.size()]));
	}

	/**
	 * Disconnect and close given session.
	 * 
	 * @param aSessionID id session to disconnect
	 * 
	 *            I programCall vengono chiusi.
	 */
	public void disconnect(String aSessionID) {
		// Unlike closeSession, it does not bind a transaction or destroy the session cache. It
		// saves the session statistics before removing the entry. A failing disconnect is logged
		// at DEBUG and the entry is removed anyway.
		LoocupSession vLoocupSession=sessionList.get(aSessionID);
		if(vLoocupSession !=null) {
			try {
				vLoocupSession.disconnect();
			} catch (Exception e) {
				log(LEVEL.DEBUG, "IGNORED EXCEPTION", e);
			}
			SessionStatManager.getInstance().storeSessionStat(aSessionID);
			sessionList.remove(aSessionID);
		}

	}

	/**
	 * Disconnect and close all program call service
	 */
	public void disconnectAll() {
		// Each pass takes the first element of a fresh enumeration, disconnects it and removes one
		// entry holding that object. An object stored under two keys, such as the default and its
		// alias, is therefore disconnected once per key. The final clear() empties the map even if
		// entries were left.
		log(LEVEL.INFO, "Global services shutdown requested");
		LoocupSession ls=null;
		while(sessionList.elements().hasMoreElements()){
			ls=sessionList.elements().nextElement();
			try {
				ls.disconnect();
			} catch (Exception e) {
				log(LEVEL.DEBUG, "IGNORED EXCEPTION", e);
			}
			log(LEVEL.INFO, "Disconnect ProgramCall service "+ls.getClientSessionID());
			sessionList.values().remove(ls);
		}
		sessionList.clear();
	}
	
	/**
	 * Restituisce il nome delle code immesso nella connectionObject.
	 * @param aSessionID Identificativo di sessione
	 * @return Lista dei nomi delle code abbinate alla connessione tenendo presente che quelle non trovate non saranno ripetute
	 */
	public String[] getQueueNameListForConnection(String aSessionID) {
		// le code duplicate vengono salvate con la stessa chiave in questo modo ne resterà solo una
		Vector<String> vRegQueues = getSession(aSessionID).getConnectionObject().getRegisteredQueues();
		// Duplicate queue names collapse onto one Hashtable key, so each name is returned once.
		// The order of the result is the Hashtable's and not the registration order. The session
		// ID must exist and have a connection object.
		Hashtable<String, String> queue=new Hashtable<String, String>();
		for (int i = 0; i < vRegQueues.size(); i++) {
			if( queue.get(vRegQueues.elementAt(i))==null) {
				queue.put(vRegQueues.elementAt(i), vRegQueues.elementAt(i));
			}
		}
		Collection<String> values = queue.values();
		return values.toArray(new String[values.size()]);
	}
	
	/**
	 * Restituisce l'elenco dei LoocupSessionID associati alla connessione
	 */
	public String[] getClientsSessionID() {
		// Returns a snapshot array of the keys, including "_DEFAULT" and the batch ID when
		// present. Later changes to the map do not affect it.
		Set<String> vConnCodes = sessionList.keySet();
		return vConnCodes.toArray(new String[0]);
	}
	
	/**
	 * Validate user/password.
	 * 
	 * @param aServer server
	 * @param aUser user
	 * @param aPassword password
	 * @return <code>true</code> if validates ok 
	 * @throws ValidateUserException ValidateUserException
	 */
	public boolean validateUser(String aServer, String aUser, String aPassword) throws ValidateUserException {
		// Builds a fresh network server for every validation, chosen by the same system-property
		// rules as createNetServer. In SSL mode that also reinstalls the certificate-checking SSL
		// context.
		return createNetServer(aServer).validateUser(aServer, aUser, aPassword);		
	}
	
	/**
	 * gestisce la verifica del certificato server tramite lo store locale
	 */
	public static void manageCertificateValidation() {
        // Create a trust manager that checks against the local certificate store
        TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {

					// Reads the per-user store again on every call, so a certificate added by
					// addCertificate is accepted by the next check.
					public X509Certificate[] getAcceptedIssuers() {
						return getAcceptedCerts();
					}

					// Client certificates are not inspected: the method returns without throwing.
					public void checkClientTrusted(X509Certificate[] certs, String authType) { }

					// Only the first certificate of the presented chain is compared, by equals,
					// with each certificate in the local store, and no chain building is done. A
					// match must also be within its validity dates. An out-of-date match is logged
					// and does not count.
					public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException { 
						boolean isValid = false;
						X509Certificate[] list = getAcceptedIssuers();
						for (X509Certificate element : list) {
							if (element.equals(certs[0])) {
								try {
									certs[0].checkValidity();
									// Certificate is valid
									isValid = true;
									break;
								} catch (CertificateExpiredException | CertificateNotYetValidException e) {
									// Certificate is not valid
									isValid = false;
									LogManager.error(LOGGER.ALL, "Certificato server non valido o scaduto", e);
								}
							}						
						}
						if (!isValid) {
							// MODE 0 asks the user whether to add the unknown certificate. Yes
							// stores it under the default session's server name as alias and lets
							// the handshake continue. No closes external modules, saves the STOP
							// record and exits with -1.
							if (MainApplication.MODE == 0) {
								int addCert = ExtendedOptionPane.showConfirmDialog(null,
									"Aggiungere il certificato allo store?",
									"Certificato server per SSL non riconosciuto",
									JOptionPane.YES_NO_OPTION
								);
								if (addCert == JOptionPane.YES_OPTION) {
									try {
										addCertificate(SessionManager.getInstance().getDefaultSession().getServer(), certs[0]);
										LogManager.debug(LOGGER.QUE, "Aggiunto certificato server al trust store della JVM");
									} catch (FileNotFoundException ex) {
										LogManager.error(LOGGER.ERR, "Problemi con il trust store: " + ex.getLocalizedMessage());
									}
								} else {
									LogManager.error(LOGGER.ERR, "Certificato server non accettato, chiusura del sistema");
									MainApplication.closeExternalModules();
									LogManager.saveConnectionInfo(LogManager.CONN_INFO.STOP);
									getInstance().manageSystemExit(-1);
								}
							} else {
								// senza interfaccia non si puo' chiedere conferma: il certificato non presente nello store viene rifiutato
								LogManager.error(LOGGER.ERR, "Certificato server non presente nello store, connessione rifiutata");
								// Without a dialog the CertificateException makes the JSSE
								// handshake fail, so the connection is not established.
								throw new CertificateException("Certificato server per SSL non riconosciuto");
							}
						}
					}
                }
    };

    // Install the trust manager
    try {
    	// SSLContext.setDefault replaces the default context for every later connection in this
    	// JVM that uses the default factory. Passing null key managers keeps the default key
    	// material. createNetServer reinstalls it each time an SSL server is built.
    	SSLContext scssl = SSLContext.getInstance("SSL");
    	scssl.init(null, trustAllCerts, new SecureRandom());
    	SSLContext.setDefault(scssl);
    } catch (GeneralSecurityException e) {
    	e.printStackTrace();
    }
	}
	
	/**
	 * On first use, the JVM's cacerts file is copied into the user's security folder. Afterwards
	 * only that copy is read, so later changes to the JVM store are not seen. The trust anchors
	 * listed by PKIXParameters are returned as plain certificates.
	 */
	public static X509Certificate[] getAcceptedCerts() {
		String javaHome = SystemUtils.getJavaHome().getAbsolutePath();
		String filenameJVM = javaHome + "\\lib\\security\\cacerts";
		String filename = SystemUtils.getUserHome() + "\\.Loocup\\security\\cacerts";
		try {
			cloneCacerts(new File(filenameJVM), new File(filename));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		try {
			LogManager.debug(LOGGER.ALL, "Gestisco CA del certificato ricevuto nello store " + filename);
			FileInputStream is = new FileInputStream(filename);
    		KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
    		String password = "changeit";
    		keystore.load(is, password.toCharArray());
			PKIXParameters params = new PKIXParameters(keystore);
			Iterator it = params.getTrustAnchors().iterator();
			List<X509Certificate> list = new ArrayList<X509Certificate>();
			while (it.hasNext()) {
				TrustAnchor ta = (TrustAnchor) it.next();
				X509Certificate cert = ta.getTrustedCert();
				list.add(cert);
			}
			X509Certificate[] certArray = new X509Certificate[list.size()];
			list.toArray(certArray);
			return certArray;
		} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException | InvalidAlgorithmParameterException e) {
			// Any failure to open, load or read the store is logged and null is returned.
			// PKIXParameters also throws here when the store holds no trusted certificate entries.
			LogManager.error(LOGGER.ALL, "Errore nel recupero dei certificati dal trustore della JVM", e);
			return null;
		}
	}
	
	/**
	 * Never overwrites an existing copy: it returns true when the destination already exists or
	 * the copy succeeded, and false for a null destination.
	 */
	public static boolean cloneCacerts(File aOrigin, File aDestination) throws IOException {
		boolean vRet = false; 
		if (aDestination != null) {
			if (!aDestination.exists()) {
				vRet = FileUtility.copy(aOrigin, aDestination);
			} else {
				vRet = true;
			}
		} else {
			vRet = false;
		}
		return vRet;
	}
	
	/**
	 * Aggiunge il certificato allo store locale
	 * @param alias
	 * @param cert
	 * @throws FileNotFoundException 
	 */
	public static void addCertificate(String alias, X509Certificate cert) throws FileNotFoundException {
		SystemUtils.getJavaHome().getAbsolutePath();
		String filename = SystemUtils.getUserHome() + "\\.Loocup\\security\\cacerts";
		try {
			// Loads the per-user store, adds or replaces the trusted entry under the given alias
			// and writes the whole store back to the same file. Only FileNotFoundException reaches
			// the caller. Every other error is logged and the store is left as it was on disk.
			FileInputStream is = new FileInputStream(filename);
    		KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
    		String password = "changeit";
    		keystore.load(is, password.toCharArray());
			// Add the certificate
			keystore.setCertificateEntry(alias, cert);
			// Save the new keystore contents
			FileOutputStream out = new FileOutputStream(filename);
			keystore.store(out, password.toCharArray());
			out.close();
		} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
			// rilancio l'eccezione solo se il file non esiste
			LogManager.error(LOGGER.ALL, "Errore nell'aggiunta dei certificati al trustore della JVM: " + filename, e);
			if (e instanceof FileNotFoundException) {
				throw (FileNotFoundException)e;
			}
		}
	}
	
	/**
	 * Installs as JVM default an SSLContext whose trust manager accepts any client or server chain
	 * without checks and reports no accepted issuers. Each callback prints a single letter to
	 * standard output.
	 */
	public static void disableCertificateValidation() {
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                	System.out.println("a");
                	return new X509Certificate[0];
                }
                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                	System.out.println("b");
                }
                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                	System.out.println("c");
                }
            }
        };

        // Install the all-trusting trust manager
        try {
        	SSLContext scssl = SSLContext.getInstance("SSL");
			scssl.init(null, trustAllCerts, new SecureRandom());
        	SSLContext.setDefault(scssl);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * Creazione di un oggetto di classe connector in base alle proprietà del sistema
	 * @param aServer server
	 * @return nuovo oggetto di connessione
	 */
	public AbstractNetServer createNetServer(String aServer) {
		// Setting the server system property to ASUP selects the JSON server in every mode, and
		// the comparison ignores case. In standalone mode, NO_SERVER_QUEUE takes precedence over
		// SSL. SSL variants install certificate checking before the server object is created. With
		// no property set, standalone mode gets its plain AS400 variant and every other mode gets
		// AS400NetServer.
		if("ASUP".equalsIgnoreCase(System.getProperty("Telbetix.smec_s.net.server"))){
			return new JsonAsupNetServer();
		}else if(MainApplication.STANDALONE) {
			if(MainApplication.NO_SERVER_QUEUE) {
				return new StandaloneNetServer();
			}
			else if("SSL".equalsIgnoreCase(System.getProperty("Telbetix.smec_s.net.server"))){
				manageCertificateValidation();
				log(LEVEL.INFO, "Utilizzo connessione in SSL (SecureNoTelbetixAS400NetServer)");
				return new SecureNoTelbetixAS400NetServer();
			}
			return new NoTelbetixAS400NetServer();
		}
		else if("SSL".equalsIgnoreCase(System.getProperty("Telbetix.smec_s.net.server"))){
			
			manageCertificateValidation();
			log(LEVEL.INFO, "Utilizzo connessione in SSL (SecureAS400NetServer)");
			return new SecureAS400NetServer();
		}
		return new AS400NetServer();
	}

	//Ping services queue.
	private UIPingQueuesService iPingService=null;
	
	/**
	 * null until startPingService has run.
	 */
	public UIPingQueuesService getPingService(){
		return iPingService;
	}

	
	/**
	 * 
	 * @return tabella con risultati OAV
	 */
	public UIGridXmlObject getOAVTable() {
		// Builds a property/value table of provider facts: address, machine name, port, status,
		// start time, session count, default session data, module versions, start arguments,
		// folders, service data, internet reachability and network interfaces. It needs the
		// default session, since many rows read from it.
		String vIp = UIVariableManager.getVarValue("*IP");
		String vNameMachine = UIVariableManager.getVarValue("*COMPUTERNAME");
		String vPort = "";
		String vPortDec = LangManager.getMsgDef("LAB.0086","Non definito");
		String vStatus = "";
		String vProtocollo="";
		String vProtocolloDec=LangManager.getMsgDef("LAB.0086","Non definito");
		String vUrl="";
		String vUrlDec=LangManager.getMsgDef("LAB.0086","Non definito");
		String vAppdataFolder = FileUtility.getLoocupAPPDATAPath();
		String vAppdataFolderDec = LangManager.getMsgDef("MSG.1246","Cartella dati Provider");
		// cartella file temporanei
		String vTmpFolder = FileUtility.getLoocupTempRootFolder().getAbsolutePath();
		String vTmpFolderDec = LangManager.getMsgDef("MSG.1247","Cartella file temporanei Provider");
		// When the internal application server is active, port, status, protocol and URL come from
		// it, and the URL is the protocol string followed directly by the IP and ":"+port. In a
		// web application they come from setUrlProviderWA, and missing values show the "depends on
		// application server" text. Otherwise they stay "not defined".
		if (MainApplication.START_APP_SERVER && InternalAppServerManager.getInstance().isActive()) {
			vPort = Integer.toString(InternalAppServerManager.getInstance().getHttpPort());
			vPortDec = vPort;
			vStatus = "1";
			vProtocollo = InternalAppServerManager.getInstance().getProtocol();
			vProtocolloDec = vProtocollo;
			vUrl = vProtocollo + vIp + ":" +vPort;
			vUrlDec = vUrl;
		} else if(MainApplication.isWEBAPP()) {
			if (getPortProviderWA() > 0) {
				vPortDec = "" + getPortProviderWA();
				vPort = "" + getPortProviderWA();				
			} else {
				vPortDec = LangManager.getMsgDef("MSG.1071","Dipende da application server");
			}
			vStatus = "1";
			if (getProtocolProviderWA() != null) {			
				vProtocollo = getProtocolProviderWA();
				vProtocolloDec = getProtocolProviderWA();
			} else {
				vProtocolloDec = LangManager.getMsgDef("MSG.1071","Dipende da application server");
			}
			if (getUrlProviderWA()!=null) {			
				vUrl = getUrlProviderWA();
				vUrlDec = getUrlProviderWA();
			} else {
				vUrlDec = LangManager.getMsgDef("MSG.1071","Dipende da application server");
			}
		}
		UIGridXmlObject vGrid = UIXmlUtilities.createOAVTable();
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0218","Indirizzo"), "J1STR", vIp, vIp, "", "J/01", "", ""));
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1017","Nome macchina"), "J1STR", vNameMachine, vNameMachine, "", "J/18", "", ""));
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0604","Porta"), "NR", vPort, vPortDec, "", "J/02", "", ""));
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0605","Status"), "V2SI/NO", vStatus, vStatus, "", "J/03", "", ""));
		
		LoocupSession ls = getSession(getDefaultSessionID()); 
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0968","Istante avvio"), "NR", ""+ls.getCreationTime(), ""+ls.getCreationTime(), "", "J/04", "", ""));
		Calendar vCalendar=GregorianCalendar.getInstance();
		vCalendar.setTimeInMillis(ls.getCreationTime());
		// The start day is coded with the D8 *YYMD format and the start time as HH:mm:ss. The same
		// calendar is reused further down for the connection day and time.
		String vDate= TelbetixFormatUtility.dateToCode(vCalendar, "D8", "*YYMD");
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0606","Giorno avvio"), "D8*YYMD", vDate, vDate, "", "J/05", "", ""));
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String vTime=sdf.format(vCalendar.getTime());
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0969","Ora avvio"), "I12", vTime, vTime, "", "J/06", "", ""));
		int vNumSession = getSessionList().size();
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0970","Numero sessioni"), "NR", ""+vNumSession, ""+vNumSession, "", "J/07", "", ""));
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1018","AS400"), "", ls.getServer(), ls.getServer(), "", "J/08", "", ""));
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("SGO.0013","Utente"), "OJ*USRPRF", ls.getUser(), ls.getUser(), "", "J/09", "", ""));
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("VAL.0065","Ambiente"), "IU"+ls.getUser(), ls.getEnvironmentCode(), ls.getEnvironmentDesc(), "", "J/10", "", ""));
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0971","Dispositivo"), "", ls.getDevice(), ls.getDevice(), "", "J/11", "", ""));
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0219","Protocollo"), "",""+vProtocollo, vProtocolloDec, "", "J/12", "", ""));
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1019","Provider Url"), "", vUrl, vUrlDec, "", "J/13", "", ""));
		// PROVIDER_MAPPING takes precedence over PROVIDER_PATHS for the remote-resource paths row.
		// If neither variable exists, the row has an empty value.
		UIVariable vMappingVar = ls.getVariable("PROVIDER_MAPPING");
		if(vMappingVar == null) {
			UIVariable vPathsVar = ls.getVariable("PROVIDER_PATHS");
			String vPaths = vPathsVar != null ? vPathsVar.getValore() : "";
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0972","Percorsi risorse remote"), "", vPaths, "", "", "J/14", "", ""));
		} else {
			String vPaths = vMappingVar != null ? vMappingVar.getValore() : "";
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0972","Percorsi risorse remote"), "", vPaths, "", "", "J/14", "", ""));
		}
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1020","Versione modulo base"), "", MainApplicationInfo.getJavaModuleVersion(), "", "", "J/15", "", ""));
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1021","Versione modulo grafico"), "", UIVariableManager.getVarValue("LO.CLISCH"), "", "", "J/16", "", ""));
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1022","Versione modulo emulatore"), "", UIVariableManager.getVarValue("LO.CLIEMU"), "", "", "J/17", "", ""));
		vCalendar.setTimeInMillis(ls.getConnectionTime());
		vDate= TelbetixFormatUtility.dateToCode(vCalendar, "D8", "*YYMD");
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1129","Giorno connessine"), "D8*YYMD", vDate, vDate, "", "J/18", "", ""));
		vTime=sdf.format(vCalendar.getTime());
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1130","Ora connessione"), "I12", vTime, vTime, "", "J/19", "", ""));
		// Only start arguments beginning with "--" are listed, separated by spaces.
		if (MainApplication.ARGS!=null) {
			StringBuilder vArgs = new StringBuilder();
			for (int i=0;i<MainApplication.ARGS.length;i++) {
				if ( StringUtility.startsWith(MainApplication.ARGS[i], "--")) {
					vArgs.append(MainApplication.ARGS[i]).append(" ");
				}
			}
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1149","Parametri avvio"), "", vArgs.toString(), "", "", "J/20", "", ""));
		} else {
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1149","Parametri avvio"), "", "", "", "", "J/20", "", ""));
		}
		if (FunStatManager.getInstance().isEnableMemStat()) {
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1245","Statistiche performance"), "V2SI/NO", "1", LangManager.getMsgDef("MSG.1271","Attive"), "", "J/21", "", ""));
		} else {
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1245","Statistiche performance"), "V2SI/NO", "", LangManager.getMsgDef("MSG.1272","Disattive"), "", "J/21", "", ""));
		}
		// Aggiungo le cartelle relative al percorso Provider
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(vAppdataFolderDec, "", vAppdataFolder, vAppdataFolderDec, "", "J/30", "", ""));
		// Aggiungo il percorso file temporanei
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(vTmpFolderDec, "", vTmpFolder, vTmpFolderDec, "", "J/31", "", ""));
		if(MainApplication.isWEBAPP()) {
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1273","Nome contesto"), "", webAppContextName, webAppContextName, "", "J/40", "", ""));
			String warDate = getWebAppWarPackDate();
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1274","Data creazione War"), "", warDate, warDate, "", "J/41", "", ""));
		}
		if (MainApplication.getLoocupServer() != null) {
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1023","Nome Server - coda"), "", MainApplication.getLoocupServer().getServerName(), MainApplication.getLoocupServer().getServerName(), "", "J/50", "", ""));
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1024","Porta Server"), "", ""+MainApplication.getLoocupServer().getServerPort(), ""+MainApplication.getLoocupServer().getServerPort(), "", "J/51", "", ""));
		}
		String vSiNoValue="";
		String vSiNoDec=LangManager.getMsgDef("SGO.0189","No");
		// The service rows (started as service, service name) are added only in SERVICE mode.
		if (MainApplication.SERVICE) {
			vSiNoDec=LangManager.getMsgDef("MSG.1145","Si");
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1025","Avviato come Servizio"), "V2SI/NO", "1", "Si'", "", "J/52", "", ""));
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1026","Nome servizio"), "", MainApplication.SERVICE_NAME, MainApplication.SERVICE_NAME, "", "J/53", "", ""));
		}
		
		vSiNoValue="";
		vSiNoDec=LangManager.getMsgDef("SGO.0189","No");
		try {
			// Name resolution plus InetAddress.isReachable with a 600 ms timeout, which uses ICMP
			// or a TCP echo probe. This can hold up building the table. Any failure is logged and
			// the row shows No.
			InetAddress vAddress = InetAddress.getByName("www.google.com");
			if (vAddress.isReachable(600)) {
				vSiNoDec=LangManager.getMsgDef("MSG.1145","Si");
				vSiNoValue="1";
			}
		} catch (Exception e) {
			log(LEVEL.WARN, "Errore controllato nella verifica della possibilita' di navigare", e);
		}
		vGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1150","Raggiungibilita' internet"), "V2SI/NO", vSiNoValue, vSiNoDec, "", "J/60", "", ""));
		
		//qua ci saranno tutte le schede di rete possibili con indirizzo IP e interfaccia fisica
		
		String vIPCountStr = UIVariableManager.getVarValue("*IP_COUNT");
		// *IP_COUNT gives the number of network entries. Indexes 0 to count-1, each sized to two
		// characters, name the *IP_ and *NETWORK_INTERFACE_ variables. Missing variables are
		// skipped. A non-numeric count is logged and both lists are left out.
		if (vIPCountStr != null ) {
			try {
				int vNetworkInterfaceCount = Integer.parseInt(vIPCountStr);
				for (int i = 0; i < vNetworkInterfaceCount; i++) {
					String vID = StringUtility.toSizedString(i, 2);
					String vVarValue = UIVariableManager.getVarValue("*IP_" + vID);
					if (vVarValue!=null) {
						vGrid.addRow(UIXmlUtilities.getOAVGridRow("IP " + vID, "", vVarValue, "", "", "J/61."+vID, "", ""));				
					}
				}
				for (int i = 0; i < vNetworkInterfaceCount; i++) {
					String vID = StringUtility.toSizedString(i, 2);
					String vVarValue = UIVariableManager.getVarValue("*NETWORK_INTERFACE_" + vID);
					if (vVarValue!=null) {
						vGrid.addRow(UIXmlUtilities.getOAVGridRow("Network Interface " + vID, "", vVarValue, "", "", "J/62."+vID, "", ""));
					}
				}
			} catch (Exception e) {
				log("Eccezione controllata: " + e.getMessage());
			}
		}
		
		return vGrid;
	}
	
	/** Primary root folder for the jar or system folder */
	private String iRootFolder=null;
	/**
	 * Recupera il folder di lavoro della Applicazione in entrambi i casi (file o JAR
	 * @return
	 */
	public String getRootFolder() {
		return iRootFolder;
	}
	/** 
	 * Setta il valore del folder di lavoro dell'applicazione Jar o d'esecuzione
	 * @param 
	 */
	public void setRootFolder(String rootFolder) {
		iRootFolder=rootFolder;
	}
	
	/**
	 * Metodo di implementazione dell'interface PingExceptionListener in rapporto
	 * all'avvenuto scatenamento di un errore durante il ping.
	 */
	public void managePingException(PingException exc) {
		// Every ping failure, whatever its cause, is passed to notifyConnectionLost with the
		// connection key and queue name from the exception.
		if(exc.getCause() instanceof NetCommunicationException){
			
		}
		if(exc.getCause() instanceof ObjectDoesNotExistException){
			//non invoco il reconnect
		}
		
		// gestione centralizzata della perdita di connessione
		notifyConnectionLost(exc.getConnectionKey(), exc.getQueueName(), exc);
	}
	
	/** Conteggio chiamate per superamento limite */
	private int iClientCountNotifyConnectionLost=0;
	
	/**
	 * 
	 * @param aClientSessionID codice sessione
	 * @param aQueueName queue name
	 * @param aExc PingException
	 */
	public void notifyConnectionLost(String aClientSessionID, String aQueueName, Exception aExc) {
		// Ignored once closeApplication has started.
		if (iClosingState) {
			return;
		}
		log(LEVEL.ERR, "notifyConnectionLost - SESID(" +aClientSessionID + ") QUEUE(" + aQueueName + ")", aExc);
		String vCause =null;
		// The cause name is taken from the wrapped cause when it is a network or "object does not
		// exist" failure. Otherwise it is the simple class name of the exception itself, or empty
		// for null.
		if (aExc != null && aExc.getCause() instanceof NetCommunicationException) {
			vCause = "NetCommunicationException";
		} else if (aExc != null && aExc.getCause() instanceof ObjectDoesNotExistException) {
			vCause = "ObjectDoesNotExistException";
		} else {
			vCause = aExc!=null?aExc.getClass().getSimpleName() : "";
		}
		// Branches are tested in this order: web application without SERVER, BATCH, CLIENT,
		// SERVER, then standard mode. Only the first matching mode acts.
		if (MainApplication.isWEBAPP() && !MainApplication.SERVER ){
			log(LEVEL.WARN, "notifyConnectionLost - WEBAPP MODE: stay alive for WebApp issue.");
		} else if ( MainApplication.BATCH ) {
			log(LEVEL.WARN, "notifyConnectionLost - BATCH MODE: Loocup will close.");
			closeApplication(true);
		} else if (MainApplication.CLIENT) {
			// The counter spans the whole process life and is never reset here. The first ten
			// losses each request the client event function, and the eleventh closes the
			// application.
			iClientCountNotifyConnectionLost++;
			if (iClientCountNotifyConnectionLost > 10){// è chiamato 10 volte ancora non si connette: esce dal client
				log(LEVEL.WARN, "notifyConnectionLost - CLIENT MODE - notificato 10 volte la perdita di connessione chiudo il client.");
				closeApplication(true);
			} else {
				log(LEVEL.WARN, "notifyConnectionLost - CLIENT MODE - required function: F(INT;BC_CLIENT;EVT.ASLOST)");
				getTransaction().guiActionRequested("F(INT;BC_CLIENT;EVT.ASLOST)");
			}
		} else if (MainApplication.SERVER) {
			// For the default session or its aliases, a loss event function is sent to the session
			// bound to this thread, or to the default one if none is bound. EVT1 is used when no
			// main frame exists, and EVT2, which is also logged, when it does. Secondary sessions
			// are simply closed.
			if (isDefaultSession(aClientSessionID)) {
				// imposto funzione di perdita connessione per il client
				if (MainGuiFrame.getFramePrincipale() == null) { 
					String fun = getFunLostEvt("EVT1", aClientSessionID, aQueueName, vCause);
					getTransaction().guiActionRequested(fun);
				} else {
					String fun = getFunLostEvt("EVT2", aClientSessionID, aQueueName, vCause);
					log(LEVEL.WARN, "notifyConnectionLost - SERVER MODE - required function: " + fun);
					getTransaction().guiActionRequested(fun);
				}
			} else {
				log(LEVEL.WARN, "notifyConnectionLost - SERVER MODE - Closed secondary session: " + aClientSessionID + " because the connection was lost.");
				// chiudo le sessioni secondarie dopo una perdita di connessione
				closeSession(aClientSessionID);
			}
		} else if(StringUtility.startsWith(aQueueName,"I")){
			/* preferisco far sopravvivere il programma per la queue degli altri processi*/
			log(LEVEL.WARN, "notifyConnectionLost - STANDARD MODE - Problem on queue "+aQueueName+" stay alive for other queue.");
		}else{
			// lettura della coda per verificare la connessione
			try {
				// Peeks the host queue to test the link. If the peek succeeds the process keeps
				// running. If it fails with a network error, a dialog is shown unless messages are
				// disabled, and then the exit path runs.
				AS400NetServer.getInstance().peekFromQueue(aClientSessionID, "SMEUPUIDQ", aQueueName);
				log(LEVEL.WARN, "notifyConnectionLost - STANDARD MODE: Loocup will try again!");				
			} catch (NetCommunicationException e) {
				log(LEVEL.WARN, "notifyConnectionLost - STANDARD MODE: Loocup will close.");				
				if (!MainApplication.isMessagesDisabled()) {
					String vMsg = LangManager.getMsgDef("MSG.1067", "Perdita di connessione con l'AS400 - coda: %0", aQueueName);
					String vTit = LangManager.getMsgDef("MSG.1068", "Errore grave");
					JOptionPane.showMessageDialog(MainGuiFrame.getFramePrincipale(), vMsg, vTit, JOptionPane.ERROR_MESSAGE);
				}
				manageSystemExit(-1);
			}
		}
	}

	/**
	 * Builds the server loss event as a function string. Example with EVT1, session "abc--DFT",
	 * queue "Q1" and cause NetCommunicationException: F(INT;BC_SERVER;EVT.ASLOST) 1(;;SERVER)
	 * P(WEBAPP(NO) EVTID(EVT1) SESID(abc--DFT) QUEUE(Q1) TIME(<ISO now>)
	 * CAUSE(NetCommunicationException)).
	 */
	private String getFunLostEvt(String aEvtId, String aClientSessionID, String aQueueName, String aCause) {
		StringBuilder vFun = new StringBuilder("F(INT;BC_SERVER;EVT.ASLOST) 1(;;SERVER) P(WEBAPP(")
								.append(MainApplication.isWEBAPP() ? "YES" : "NO")
								.append(") EVTID(")
								.append(aEvtId)
								.append(") SESID(")
								.append(aClientSessionID)
								.append(") QUEUE(")
								.append(aQueueName)
								.append(") TIME(")
								.append(DateTimeUtility.getDataOraOdiernaISO())
								.append(") CAUSE(")
								.append(aCause)
								.append("))");
		return vFun.toString();
				
	}

	/**
	 * Same routing as ping failures: straight to notifyConnectionLost.
	 */
	public void managePingFunException(PingFunException exc) {
		//non invoco il reconnect
		// invoco notifyConnectionLost
		notifyConnectionLost(exc.getConnectionKey(), exc.getQueueName(), exc);
	}
	/**
	 * Disconnessione e riconnessione della sessione di default: se nulla la ricrea
	 * e restituisce la sessione stessa con i dati corretti
	 */
	public LoocupSession reconnectDefaultSession(){
		// A missing default session is rebuilt from the stored default credentials and marked
		// invalid before it connects. If no default credentials were ever recorded, createSession
		// receives nulls.
		log(LEVEL.INFO, "reconnectDefaultSession RECON01");
		LoocupSession ls = getDefaultSession();
		if (ls==null) {
			log(LEVEL.WARN, "reconnectDefaultSession - DEFAULT SESSION IS NULL. la ricreo con " + getDefaultServer() + ", " + getDefaultUser() + ", " + getDefaultEnv());
			ls = createSession(getDefaultServer(), getDefaultUser(), getDefaultPwd(), getDefaultEnv(), true, getDefaultAuthMode());
			ls.setIsValidSession(false);
		}
		// imposto la sessione di default in transazione 
		openTransaction(ls.getClientSessionID());
		log(LEVEL.INFO, "reconnectDefaultSession");
		try{
			// The global variable list is emptied before connecting, so only variables set again
			// by connect and initEnvironment remain afterwards.
			if(UIVariableManager.getVariableList()!=null) {
				UIVariableManager.getVariableList().clear();
			}
			ls.connect(false);
			log(LEVEL.INFO, "reconnectDefaultSession - connect");
			ls.initEnvironment(false);
			log(LEVEL.INFO, "reconnectDefaultSession - initEnvironment");
			// Reinitializes the server framework and ping service, with this manager registered as
			// both the ping and the ping-function exception listener.
			MainApplication.init_Server_Framework_BC_pingService(getInstance(), getInstance(), true);
			log(LEVEL.INFO, "reconnectDefaultSession - framework initialized");
		}catch(Exception exc){
			// On any failure the session is disconnected and the exception is rethrown wrapped in
			// RuntimeException. The finally block still releases the thread binding.
			log(LEVEL.ERR,"reconnectDefaultSession",exc);
			try {
				if (ls != null) {
					ls.disconnect();
				}
			} catch (Exception e) {
				log(LEVEL.DEBUG, "IGNORED EXCEPTION", e);
			}
			throw new RuntimeException(exc);
		} finally {
			closeTransaction();
		}
		return ls;
	}
	
	/**
	 * Recupera il grid xml da dove sono presenti tempi , tipo ed altre info sulla chiamate al sistema operativo effettuate dal server
	 * @param aFunInputStructure Funzione di input
	 */
	public UIGridXmlObject getSessionStartupInfo(UIFunInputStructure aFunInputStructure) {
		String vSessionId= aFunInputStructure.getParamValue("SESID");
		// NUMT defaults to "50" when absent. A value that is not a number falls back to 100. For
		// example, a missing NUMT gives 50 and "abc" gives 100. SESID must name an existing
		// session.
		String vNumTempi= aFunInputStructure.getParamValue("NUMT", "50");
		LoocupSession ls = getSession(vSessionId);	
		int vTNum= 100;
		try {
			vTNum= Integer.parseInt(vNumTempi);
		} catch (Exception e) {
			vTNum=100;
		}
		return ls.getStartupInfo(vTNum);
	}
	
	private String[] iAuthorizedPaths= null;
	
	/**
	 * resolveProviderPathsVariable: cerca di risolvere le variabili di provider [*.*] nel suffisso del nome della risorsa
	 * effettua sostituzioni eventuali in transaction
	 * @param aPath
	 * @return
	 */
	public String resolveProviderPathsVariable(String aPath) {
		// Only paths that contain '[' go through variable resolution, bound to the default
		// session. The closeTransaction after it drops any binding the caller had on this thread.
		// Paths without '[' are returned unchanged.
		if (aPath != null && aPath.indexOf('[') >= 0) {
			String vResult = null;
			openTransaction(getDefaultSessionID());
			vResult = UIVariableManager.resolveVariables(aPath);
			closeTransaction();
			return vResult;
		} else {
			return aPath;
		}
	}
	
	/**
	 * Credentials and environment of the first complete default session, set once by
	 * createSession. reconnectDefaultSession and restartProvider reuse them to rebuild the default
	 * session.
	 */
	private String iDefaultServer;
	private String iDefaultUser;
	private String iDefaultPwd;
	private String iDefaultEnv;
	private String iDefaultAuthMode;
	private String iDefaultXmlIni;
	
	
	
	private String getDefaultServer() {
		return iDefaultServer;
	}

	private void setDefaultServer(String aDefaultServer) {
		iDefaultServer = aDefaultServer;
	}

	private String getDefaultUser() {
		return iDefaultUser;
	}

	private void setDefaultUser(String aDefaultUser) {
		iDefaultUser = aDefaultUser;
	}

	private String getDefaultPwd() {
		return iDefaultPwd;
	}
	
	/**
	 * Compared ignoring case. When no default password has been recorded the answer is false, even
	 * for a null argument.
	 */
	public boolean isDefaultPwd(String defaultPassword) {
		return this.iDefaultPwd != null ? this.iDefaultPwd.equalsIgnoreCase(defaultPassword) : false;
	}

	private void setDefaultPwd(String aDefaultPwd) {
		iDefaultPwd = aDefaultPwd;
	}

	private String getDefaultEnv() {
		return iDefaultEnv;
	}

	private void setDefaultEnv(String aDefaultEnv) {
		iDefaultEnv = aDefaultEnv;
	}

	private String getDefaultAuthMode() {
		return iDefaultAuthMode;
	}

	private void setDefaultAuthMode(String aDefaultAuthMode) {
		iDefaultAuthMode = aDefaultAuthMode;
	}

	/**
	 * @return the iDefaultXmlIni
	 */
	public String getDefaultXmlIni() {
		return iDefaultXmlIni;
	}

	/**
	 * @param aXmlIni the iDefaultXmlIni to set
	 */
	public void setDefaultXmlIni(String aXmlIni) {
		iDefaultXmlIni = aXmlIni;
	}

	/**
	 * Richiede il riavvio del Provider
	 */
	public void restartProvider() {
		// The command is the prefix followed by the stored default password and ")". The log
		// prints asterisks in place of the password. If the default session is missing, it is
		// rebuilt and marked invalid before the request.
		String vFun="F(INT;BC_SERVER;CMD.RSTART) 1(;;) 2(;;";
		try{
			log(LEVEL.INFO, "SessionManager.restart");
		
			LoocupSession ls = getDefaultSession();
			if (ls==null) {
				log(LEVEL.WARN, "SessionManager.restart - DEFAULT SESSION e' nulla, provo a ricrearla");
				ls = createSession(getDefaultServer(), getDefaultUser(), getDefaultPwd(), getDefaultEnv(), true, getDefaultAuthMode());
				ls.setIsValidSession(false);
				log(LEVEL.INFO, "SessionManager.restart - DEFAULT SESSION e' nulla, creata con info");
			}
			log(LEVEL.INFO, "SessionManager.restart richiedo comando di restart" + vFun + "********)");
			ls.guiActionRequested(vFun + getDefaultPwd() + ")");
			log(LEVEL.INFO, "SessionManager.restart required");
		} catch (Throwable t) {
			t.printStackTrace();
			// On any Throwable the same command is decoded and handed to the BC server manager
			// directly. If that manager is absent, only an error is logged.
			if (MainApplication.getBCServerManager() != null) {
				log(LEVEL.WARN, "SessionManager.restart richiedo comando di restart a BCServerManager: " + vFun + "********)");
				UIFunctionDecoder vFunDec= new UIFunctionDecoder(vFun + getDefaultPwd() + ")");
				MainApplication.getBCServerManager().manageRequest(null, vFunDec.getFunInput());
			} else {
				log(LEVEL.ERR, "SessionManager.restart NON POSSIBILE BCServerManager NULLO!");
			}
		}
	}

	/**
	 * Ritorna il valore della variabile richiesta 
	 * @param aVarCode codice della variabile
	 * @return l'eventuale valore trovato, è a null nel caso in cui la varabile non viene trovata o in caso di errore
	 */
	public String getServerVarValue(String aVarCode) {
		// Returns null when there is no default session, the code is null, the variable is
		// missing, or reading it throws.
		LoocupSession l= getDefaultSession();
		String varValue=null;
		if(l!=null && aVarCode !=null) {
			try{
				UIVariable var=l.getVariable(aVarCode);
				if(var!=null){
					varValue= var.getValore();
				}
			}catch(Exception e1) {
				log(LEVEL.ERR, "getServerVarValue(" + aVarCode + ")", e1);
				varValue=null;
			}
		}
		return varValue;
	}

	/**
	 * Startup problems keyed by the time they were recorded. LinkedHashMap keeps insertion order.
	 * A second error in the same millisecond replaces the first one's value and keeps its original
	 * position.
	 */
	LinkedHashMap<Long, String[]> iStartupProblemList = new LinkedHashMap<Long, String[]>();
	private String urlProviderWA;
	private String protocolProviderWA;

	public void clearStartupErrorList() {
		iStartupProblemList = new LinkedHashMap<Long, String[]>();
		iStartupProblemList.clear();
	}
	
	/**
	 * Aggiunge errore generato in fase di inizializzazione
	 * @param aContext Contesto dell'errore
	 * @param aError Errore avvenuto
	 * @param aMessage Messaggio di errore
	 */
	public void addStartupErrorMessage(String aContext, String aError, String aMessage) {
		iStartupProblemList.put(System.currentTimeMillis(),new String[] {aContext,aError,aMessage});
	}
	
	/**
	 * errori rilevati durante l'inizializzazione
	 * @return Lista di errori in ordine di inserimento
	 */
	public String[][] getStartupErrorList() {
		// Always returns an n x 3 matrix in insertion order. null or short entries are padded with
		// empty strings, so {"INIT", null} becomes ["INIT", "", ""].
		String[][] vRet = new String[iStartupProblemList.size()][3];
		int i=0;
		Iterator<String[]> vIterator= iStartupProblemList.values().iterator();
		while(vIterator.hasNext()) {
			String[] vErr= vIterator.next();
			vRet[i][0]=vErr!=null&&vErr.length>0&&vErr[0]!=null?vErr[0]:"";
			vRet[i][1]=vErr!=null&&vErr.length>1&&vErr[1]!=null?vErr[1]:"";
			vRet[i][2]=vErr!=null&&vErr.length>2&&vErr[2]!=null?vErr[2]:"";
			i++;
		}
		return vRet;
	}
	
	/**
	 * Semaforo di comunicazione in fase di partenza di Provider
	 * @return <code>true</code>=ERRORE nella fase di inizializzazione
	 */
	public boolean hasErrorInInitialization() {
		// True as soon as any startup problem has been recorded and not cleared.
		return iStartupProblemList != null && iStartupProblemList.size() > 0; 
	}

	private int portProviderWA = -1;
	private String webAppContextName;
	
	/**
	 * Only in a web application: the first non-null URL that does not contain "localhost" sets the
	 * value, and later calls return early. The value is protocol, "://", host, then ":"+port
	 * unless the port is 80 or absent (-1), then the context when the URL contains it after its
	 * first character. Port 8443 is appended and stored, while port 80 leaves portProviderWA at
	 * -1. A malformed URL sets nothing.
	 */
	public void setUrlProviderWA(String urlProvider, String context) {
		try {
			if (MainApplication.isWEBAPP()) {
				if (urlProviderWA != null) {
					return;
				}
				if (urlProvider == null || urlProvider.toLowerCase().indexOf("localhost") >= 0) {
					return;
				}
				URL vUrl = new URL(urlProvider); 
				urlProviderWA = vUrl.getProtocol() + "://" + vUrl.getHost();
				protocolProviderWA = vUrl.getProtocol(); 
				if (vUrl.getPort()>0 && vUrl.getPort() !=80) {
					urlProviderWA+=":"+vUrl.getPort();
					portProviderWA = vUrl.getPort();
				}
				if (context != null && urlProvider.indexOf(context)>0) {
					urlProviderWA+=context;
				}
			} else {
				// Outside a web application the URL is cleared, and isUrlProviderWAdefined reports
				// true regardless.
				urlProviderWA = null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public String getUrlProviderWA() {
		return urlProviderWA;
	}
	public String getProtocolProviderWA() {
		return protocolProviderWA;
	}
	public int getPortProviderWA() {
		return portProviderWA;
	}

	public boolean isUrlProviderWAdefined() {
		if (!MainApplication.isWEBAPP()) {
			return true;
		}
		return urlProviderWA !=null; 
	}

	/**
	 * Restituisce l'ID della sessione lato server della transazione corrente
	 * @return
	 */
	public String getServerSessionID() {
		// getTransaction falls back to the default session and stamps activity on every call, so
		// this method touches the session several times. It returns null only when no default
		// session exists. For host connections it returns the master connection code, or null
		// without a host session. Otherwise it returns the client session ID.
		if (getTransaction()==null) {
			return null;
		} else {
			if (getTransaction().isAS400TelbetixConnection()) {
				if (getTransaction().getAs400Session()!=null) {
					return getTransaction().getAs400Session().getCodConnAS400Master();
				} else{
					return null;
				}
			}else {
				return getTransaction().getClientSessionID();
			}
		}
	}

	public Enumeration<String> getSessionListID() {
		return sessionList != null ? sessionList.keys() : null;
	}
	
	/**
	 * Imposta il context root dell'applicazione web.
	 * 
	 * @param contextName
	 */
	public void setWebAppContextName(String contextName) {
		this.webAppContextName = contextName;
	}
	
	/**
	 * Ottengo il context root dell'applicazione web.
	 * 
	 * @return
	 */
	public String getWebAppContextName() {
		return webAppContextName;
	}
	
	/**
	 * Data di creazione del war, letta da WEB-INF/war_pack_date.txt
	 * @return
	 */
	public String getWebAppWarPackDate() {
		// Outside a web application, or when the file is missing, the "not available" text is
		// returned. The path is built from the com.sun.aas.instanceRoot system property plus
		// applications, the context name and WEB-INF. If that property or the context is unset,
		// the exception is logged and the text is returned.
		String warPackDate = "Info non disponibile";
		try {
			if (MainApplication.isWEBAPP()) {
				String appPath = System.getProperty("com.sun.aas.instanceRoot");
				Path warPackDatePath = Paths.get(appPath, "applications", this.webAppContextName, "WEB-INF", "war_pack_date.txt");
				if (Files.exists(warPackDatePath)) {
					warPackDate = FileUtility.readFile(warPackDatePath.toString());
				}
			}
		} catch (Exception e) {
			log(LEVEL.ERR, "getWarPackDate", e);
		}
		return warPackDate;
	}
	
}
