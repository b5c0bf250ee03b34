/*
 * Builds and runs an embedded Jetty server that serves a web application folder kept in the
 * application data area, a fixed set of internal servlets, servlets listed in configuration and
 * optional JAX-WS SOAP endpoints. The shared instance comes from getInstance, and addServlets or
 * addWebservices must be called before startServer, because they trigger the one-time initialize
 * that creates the Server and the WebAppContext. Every registered service is recorded as a
 * ServletDefinition twice: in iServiceHashtable keyed by service ID, and as a context attribute
 * keyed by its class name. The remaining methods read that table and the session manager to build
 * grid objects describing the server, its servlets and the open sessions.
 */
package Telbetix.smeui.uimainmodule.internalappserver;

import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidisplay.UI5250Session;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainApplicationInfo;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.A39Servlet;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.AuthenticateServlet;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.CommandServlet;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.DebugServlet;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.DisconnectServlet;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.EchoServlet;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.EmulatorServlet;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.InfoServlet;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.InternalXMLProviderServlet;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.ProbesServlet;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.ResourceServlet;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.UpdaterServlet;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.UploadServlet;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.XMLServlet;
import Telbetix.smeui.uimainmodule.internalappserver.servlet.XMLStatelessServlet;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.session.funstat.FunStatManager;
import Telbetix.smeui.uimainmodule.variables.UIVariable;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.sun.xml.ws.transport.http.servlet.WSServlet;
import com.sun.xml.ws.transport.http.servlet.WSServletContextListener;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;

import org.dom4j.Document;
import org.dom4j.Element;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.MultiException;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Manager in grado di contenere tutte le informazioni a livello di Jetty
 * ed i relativi servlet utilizzati
 */
public class InternalAppServerManager {

	/**
	 * Compared case-insensitively with MainGuiFrame.PROVIDER_PROTOCOL in initialize; any other
	 * value, including an empty one, selects the SSL connector.
	 */
	private static final String HTTP_PROTOCOL = "HTTP";

	/* ID dei servizi */
	public static String COMMAND_SERVLET = "COMMAND_SERVLET";
	/**
	 * These IDs are the keys under which initialize stores the built-in definitions. Configured
	 * servlets are stored under their CodSlt attribute after initialize has run, so a CodSlt equal
	 * to one of these IDs replaces the built-in entry.
	 */
	public static String XML_PROVIDER_SERVLET = "XML_PROVIDER_SERVLET";
	public static String RESOURCE_SERVLET = "RESOURCE_SERVLET";
	public static String XML_SERVICE_SERVLET = "XML_SERVICE_SERVLET";
	public static String INFO_SERVLET = "INFO_SERVLET";
	public static String DEBUG_SERVLET = "DEBUG_SERVLET";
	public static String UPLOAD_SERVLET = "UPLOAD_SERVLET";
	public static String AUTHENTICATE_SERVLET = "AUTHENTICATE_SERVLET";
	public static String DISCONNECT_SERVLET = "DISCONNECT_SERVLET";
	public static String UPDATER_SERVLET = "UPDATER_SERVLET";
	public static String EMULATOR_SERVLET = "EMULATOR_SERVLET";
	public static String A39_SERVLET = "A39_SERVLET";
	public static String IOTSPI_SERVLET = "IOTSPI_SERVLET";
	public static String PROBES_SERVLET = "PROBES_SERVLET";
	public static String XML_STATELESS_SERVLET = "XML_STATELESS_SERVLET";
	public static String ECHO_SERVLET = "ECHO_SERVLET";
	
	/**
	 * Porta su cui instanziare il web server
	 */
	private int iHttpPort = -1;

	/**
	 * Stato di attivazione del manager
	 */
	private boolean iIsActive = false;
	
	/**
	 * Server Jetty
	 */
	private Server iServer;
	
	/**
	 * Created by initialize only once a usable WEB_APP folder exists. addServlets and
	 * setServletParameters depend on it, so they need initialize to have completed first.
	 */
	WebAppContext iContext;

	/**
	 * Set once in initialize to a temporary folder path built from the server session ID and the
	 * WEB subfolder.
	 */
	private String iWorkDir;

	/**
	 * Istanza contenuta
	 */
	private static InternalAppServerManager iInstance;
	
	/**
	 * Hashtable contenente i servizi REST gestiti dal manager e
	 * le relative classi. Serve tra l'altro per il recupero
	 * della configurazione eseguita.
	 * @see Hashtable
	 */
	private Hashtable<String, ServletDefinition> iServiceHashtable = new Hashtable<String, ServletDefinition>();

	/**
	 * Protocollo http con cui sono serviti gli oggetti
	 */
	private String iProtocol;

	/**
	 * Absolute path of the WEB_APP folder. It is the context's resource base, and web.xml,
	 * sun-jaxws_stub.xml and sun-jaxws.xml are all resolved against it.
	 */
	private String wardir;

	/**
	 * Costruttore
	 */
	private InternalAppServerManager() {}
	
	/**
	 * Ricerca l'istanza corrente
	 * @return
	 */
	public static InternalAppServerManager getInstance() {
		// Se non e' stata ancora creata
		if (iInstance == null) {
			// Creo una nuova istanza
			iInstance = new InternalAppServerManager();
		}
		// Ritorno l'istanza corrente
		return iInstance;
	}
	
	/**
	 * Imposta la porta da utilizzare
	 * @param aHttpPort porta di avvio
	 */
	public void setHttpPort(int aHttpPort) {
		// No validation happens here. initialize reads the value only when it builds the
		// connector, so it must be set before the first addServlets or addWebservices call;
		// changing it afterwards only changes what the info tables display.
		iHttpPort = aHttpPort;
	}
	
	/**
	 * Ritorna la porta di avvio
	 * @return porta di avvio
	 */
	public int getHttpPort() {
		// Returns the configured value whether or not the server actually started; it is -1 until
		// setHttpPort is called.
		return iHttpPort;
	}
	
	/**
	 * Initializes the server without SOAP support, marks the manager active, then mounts every
	 * Servlet child of aServlets that is not flagged IsSOAP="1". Each one is instantiated from its
	 * ClasseSlt on its PathSlt. A null element still initializes and activates the manager.
	 */
	public void addServlets(Element aServlets) {
		// initialize does nothing once iServer exists, so whichever of addServlets and
		// addWebservices runs first decides the setup. If this call comes first, a later
		// addWebservices adds no SOAP endpoints.
		initialize();
		// Set before the server is started. startServer's worker thread clears it again if Jetty
		// fails to start.
		iIsActive = true;
		if (aServlets == null) {
			return;
		}
		// dom4j returns only direct children named Servlet. With none, the loop body never runs.
		List vServletList = aServlets.elements("Servlet");
		/* Per ogni servlet */
		for (int i = 0; i < vServletList.size(); i++) {
			Element vSerElement = (Element)vServletList.get(i);
			// A missing IsSOAP attribute yields null, which is not "1", so the element is treated
			// as a normal servlet. SOAP entries are handled instead by the XPath query in
			// initialize.
			if (!"1".equalsIgnoreCase(vSerElement.attributeValue("IsSOAP"))) {
				// The full element XML is echoed to standard output for each configured servlet.
				LogManager.logSYSOUT(vSerElement.asXML());
				
				// CodSlt must be present, because Hashtable rejects a null key with a
				// NullPointerException when the definition is stored below.
				String vCodSlt = vSerElement.attributeValue("CodSlt");
				String vPathSlt = vSerElement.attributeValue("PathSlt");
				String vClasseSlt = vSerElement.attributeValue("ClasseSlt");
				
				ServletDefinition d = new ServletDefinition();
				// The definition is filled from the same XML element by ServletDefinition.init.
				// Its class path is what setServletParameters uses as the attribute key.
				d.init(vSerElement);
				
				// Replaces any earlier definition with the same code, including one of the
				// built-in entries created by initialize.
				iServiceHashtable.put(vCodSlt, d);
	
				/* Imposto quindi i valori sul servlet */
				setServletParameters(d);

				// Jetty instantiates the servlet from its class through the holder. asSubclass
				// throws ClassCastException if ClasseSlt is not a javax.servlet.Servlet, and that
				// exception is not caught here.
				try {
					iContext.addServlet(new ServletHolder(
							Class.forName(vClasseSlt).asSubclass(javax.servlet.Servlet.class)), vPathSlt);
				} catch (ClassNotFoundException e) {
					// Only a missing class is caught. It is logged and the loop moves on, but the
					// definition has already been stored in the table and published on the
					// context, so it still appears in the servlet lists.
					LogManager.error(e);
				}
			}
		}
	}

	/**
	 * Runs initialize with the Webservices configuration element. It has an effect only if no
	 * earlier addServlets or addWebservices call has already created the server, and it sets the
	 * manager active only when SOAP entries are found.
	 */
	public void addWebservices(Element progSetupCfgElemWebservices) {
		initialize(progSetupCfgElemWebservices);
	}

	/**
	 * Ferma jetty
	 * @throws Exception
	 */
	public void stopServer() throws Exception {
		// Requires that initialize created the server; otherwise iServer is null. Stopping the
		// server also ends the join in the thread started by startServer.
		iServer.stop();
	}
	
	/**
	 * Startup del server Jetty
	 */
	public void startServer() {
		// A null server means neither add method has run, or the SSL branch of initialize threw
		// before creating it.
		if (iServer != null) {
			LogManager.logSYSOUT("INIT_SERVLET");
			// start is followed by join, which blocks until the server stops, so both run on a
			// separate thread to keep the caller from blocking.
			Thread t = new Thread() {

				@Override
				public void run() {
					try {
						iServer.start();
						iServer.join();
					} catch (MultiException e) {
						// Both failure branches clear iIsActive, so isActive and getOAVTable
						// report the server as down. Jetty's aggregated MultiException goes to the
						// log, while other exceptions are only printed to standard error.
						LogManager.error(e);
						iIsActive = false;
					} catch (Exception e) {
						e.printStackTrace();
						iIsActive = false;
					}
				}
				
			};
			t.start();
		} else {
			// Logged as a warning only; the caller gets no exception.
			LogManager.warn(LogManager.LOGGER.ALL, "Can't start Loocup web service!");
			iIsActive = false;
		}
	}

	/**
	 * Inizializza la struttura di Embedded Jetty
	 */
	private void initialize() {
		// Initialization without a SOAP configuration element, as used by addServlets.
		initialize(null);
	}

	/**
	 * Builds the Jetty server, its single connector, the web application context and all built-in
	 * servlets and definitions. Only the first call does anything, and later calls return
	 * immediately even if they pass a different SOAP element. Missing certificates or a missing
	 * WEB_APP structure abort with a RuntimeException.
	 */
	private void initialize(Element progSetupCfgElemWebservices) {
		// Se il server e' stato gia' avviato
		if (iServer != null) {
			// Non viene rieseguita nuovamente l'inizializzazione
			return;
		}
		
		// Temporary folder path taken from the server session ID and the WEB subfolder.
		iWorkDir = FileUtility.getLoocupTempFolderPath(MainGuiFrame.getServerSessionID(), "WEB");

		// Se siamo passati per un protocollo di tipo Http usiamo il connettore relativo
		if (HTTP_PROTOCOL.equalsIgnoreCase(MainGuiFrame.PROVIDER_PROTOCOL)) {
		      // Stiamo usando il connettore Http
		      // Metodo alternativo in cui viene anche richiesto il numero di thread max  		
		  	QueuedThreadPool threadPool = new QueuedThreadPool();
    		// Both connector branches use a thread pool capped at 50 threads, which bounds how
    		// many requests are handled at the same time.
    		threadPool.setMaxThreads(50);
				// The server is created with this pool so that its connector and handlers draw
				// threads from it.
				iServer = new Server(threadPool);

      		// Plain HTTP connector with a single connection factory, so no TLS layer is involved
      		// in this branch.
      		ServerConnector httpConnector = new ServerConnector(iServer, 
      				new ConnectionFactory[] {new HttpConnectionFactory()});
      		httpConnector.setPort(iHttpPort);
      		// addConnector appends to the server's connectors. The SSL branch uses setConnectors
      		// instead, but either way the new server ends up with exactly one connector.
      		iServer.addConnector(httpConnector);

		} else {
			// Stiamo usando il connettore SSL
			// Http Configuration
			HttpConfiguration https = new HttpConfiguration();
			// SecureRequestCustomizer adds the TLS session details to each request, so servlets
			// see requests on this connector as secure.
			https.addCustomizer(new SecureRequestCustomizer());
			// SSL Context Factory
			SslContextFactory sslContextFactory = new SslContextFactory();
			// Keystore file name and both passwords come from UI variables, so they must be
			// defined before initialize runs.
			String vCertFileName = UIVariableManager.getVarValue("PROVIDER_CERT_NAME");
			String vKeyStorePwd = UIVariableManager.getVarValue("PROVIDER_KEYSTORE_PWD");
			String vKeyManagerPwd = UIVariableManager.getVarValue("PROVIDER_KEYMANAGER_PWD");
			
			// An empty certificate name switches to the bundled test keystore together with its
			// fixed passwords. In that case any configured passwords are ignored.
			if (StringUtility.isEmpty(vCertFileName)) {
				vCertFileName = "providertest.jks";
				vKeyStorePwd = "providertest";
				vKeyManagerPwd = "providertest";
			}
			// The keystore is looked up in the SPR/SSL subfolder of the installation, built with
			// the platform file separator.
			File vCertFile = FileUtility.getFile(String.join(File.separator, "LOOCUP_SET", "SPR", "SSL", vCertFileName));
			
      // This check runs before any Server is created. A missing keystore therefore leaves iServer
      // null, so a later initialize call tries again instead of returning early.
      if (vCertFile == null || !vCertFile.exists()) {
			  throw new RuntimeException(LangManager.getMsgDef("MSG.1143", "ERRORE BLOCCANTE: E' stato richiesto di utilizzare il certificato %0 ma non ï¿½ stato trovato nella cartella di installazione di Loocup, sottocartella LOOCUP_SET\\SPR\\SSL",
			      vCertFileName));
      }
			
    	// The pool is created only after the keystore check passes, with the same 50-thread cap as
    	// the HTTP branch.
    	QueuedThreadPool threadPool = new QueuedThreadPool();
    	threadPool.setMaxThreads(50);
			iServer = new Server(threadPool);
			
	      // The absolute path is used so the keystore is found regardless of the process working
	      // directory.
	      String vSSLCertPath = vCertFile.getAbsolutePath();

      	// The keystore password opens the store, and the key manager password opens the private
      	// key entry inside it.
      	sslContextFactory.setKeyStorePath(vSSLCertPath);
      	sslContextFactory.setKeyStorePassword(vKeyStorePwd);
      	sslContextFactory.setKeyManagerPassword(vKeyManagerPwd);
			
			// SSL Connector
      ServerConnector sslConnector = new ServerConnector(iServer,
      		new ConnectionFactory[] {
          new SslConnectionFactory(sslContextFactory, "http/1.1"),
          new HttpConnectionFactory(https) });
      // Traffic is first decrypted by the SslConnectionFactory, which hands the plaintext to the
      // HTTP factory as its http/1.1 next protocol. The HTTP factory applies the secure-request
      // customizer.
      sslConnector.setPort(iHttpPort);
      // setConnectors replaces the server's connector list with this single SSL connector.
      iServer.setConnectors(new Connector[] { sslConnector });
		}

		/* La web app e' memorizzata in APPDATA */
		File vWebInfAppDataDir = FileUtility.getFile(FileUtility.getLoocupAPPDATASubpath("WEB_APP"));
		// If a regular file occupies the WEB_APP path, it cannot be used as a folder, so startup
		// aborts.
		if (vWebInfAppDataDir != null && vWebInfAppDataDir.isFile()) {
			throw new RuntimeException(LangManager.getMsgDef("MSG.1014", "ERRORE BLOCCANTE: nella cartella appdata di loocup non posso creare la cartella WEB_APP"));
		}

		/* Se la cartella web_app non esiste */
		if (vWebInfAppDataDir == null || !vWebInfAppDataDir.exists()) {
			/* Cerchiamo la struttura base della cartella */
			File vWebInfInstallDir = FileUtility.getFile(String.join(File.separator, "LOOCUP_SET", "SPR", "WEB_APP"));
			// Without the installed WEB_APP template there is nothing to copy into the data area,
			// so startup aborts.
			if (vWebInfInstallDir == null || !vWebInfInstallDir.exists())
			  throw new RuntimeException(LangManager.getMsgDef("MSG.0967", "ERRORE BLOCCANTE: nella cartella di installazione di loocup manca la struttura WEB_APP, cartella LOOCUP_SET\\SPR\\WEB_APP"));
			try {
        // If this throws, the stack trace is only printed and vWebInfAppDataDir keeps its earlier
        // value. The existence check further down then decides whether initialization continues.
        vWebInfAppDataDir = FileUtility.getLoocupAPPDATASubFolder("WEB_APP");
      } catch (IOException e) {
        e.printStackTrace();
      }
			// Quindi la copiamo e la usiamo in sede di esecuzione
			FileUtility.copyDirectory(vWebInfInstallDir, FileUtility.getLoocupAPPDATAFolder(),
				false, true);
		}

		// Final gate: the folder must exist by now, either found directly or created by the copy;
		// otherwise the else branch at the end throws.
		if (vWebInfAppDataDir != null && vWebInfAppDataDir.exists()) {
			wardir = vWebInfAppDataDir.getAbsolutePath();
		
			iContext = new WebAppContext();
			// Static content is served from this folder by the DefaultServlet mounted on / below.
			iContext.setResourceBase(wardir);
			// The deployment descriptor is read from WEB-INF/web.xml under the same folder.
			iContext.setDescriptor(wardir + File.separator + "WEB-INF" + File.separator + "web.xml");
		  // These Jetty configuration classes process WEB-INF, web.xml, META-INF, fragments, JNDI
		  // environment entries and annotations, in that order. The plus and annotations modules
		  // must therefore be on the class path.
		  iContext.setConfigurationClasses(new String[] { 
		    "org.eclipse.jetty.webapp.WebInfConfiguration",
		    "org.eclipse.jetty.webapp.WebXmlConfiguration",
		    "org.eclipse.jetty.webapp.MetaInfConfiguration",
		    "org.eclipse.jetty.webapp.FragmentConfiguration",
		    "org.eclipse.jetty.plus.webapp.EnvConfiguration",
		    "org.eclipse.jetty.plus.webapp.PlusConfiguration",
		    "org.eclipse.jetty.annotations.AnnotationConfiguration",
		    "org.eclipse.jetty.webapp.JettyWebXmlConfiguration" });
			 
			iContext.setContextPath("/");
			// With parent-first loading, the web app uses the application's own classes and static
			// state instead of separate copies loaded from WEB-INF.
			iContext.setParentLoaderPriority(true);
			
			// Aggiunge una cartella per jetty a cui indirizzare /tmp
			File vTmpFolder = FileUtility.getLoocupTempFolder("WEB", "" + System.currentTimeMillis());
			// Standard servlet temp-dir attribute. Each initialization gets a new folder named
			// from the current time in milliseconds, which the upload configuration below also
			// uses.
			iContext.setAttribute("javax.servlet.context.tempdir", vTmpFolder);

			// The context becomes the server's only handler. The DefaultServlet on / then answers
			// any path that none of the more specific mappings below claims.
			iServer.setHandler(iContext);
			
			/* Aggiunge un default servlet per gestire i file statici */
			iContext.addServlet(DefaultServlet.class, "/");

			// Aggiungiamo i servlet
			iContext.addServlet(new ServletHolder(new CommandServlet()), "/CommandService");
			// Each built-in servlet is mounted as a ready-made instance on an exact path, so only
			// requests for exactly that path reach it.
			iContext.addServlet(new ServletHolder(new InternalXMLProviderServlet()), "/XMLProviderService");
			iContext.addServlet(new ServletHolder(new ResourceServlet()), "/ResourceService");
			iContext.addServlet(new ServletHolder(new InfoServlet()), "/InfoService");
			iContext.addServlet(new ServletHolder(new XMLServlet()), "/XMLService");
			iContext.addServlet(new ServletHolder(new A39Servlet()), "/A39Service");
			iContext.addServlet(new ServletHolder(new DebugServlet()), "/debug");
			// The upload servlet needs its own holder so that a multipart configuration can be
			// attached before it is mounted.
			ServletHolder sh = new ServletHolder(new UploadServlet());
			// Parts are buffered in the context temp folder. A single file and the whole request
			// are each capped at 80*1024*1024 = 83,886,080 bytes, and parts larger than 64536
			// bytes are written to disk instead of kept in memory.
			sh.getRegistration().setMultipartConfig(
			  new MultipartConfigElement(vTmpFolder.getAbsolutePath(),
						80*1024*1024, 80*1024*1024, 64536));
			iContext.addServlet(sh, "/UploadService");
			iContext.addServlet(new ServletHolder(new AuthenticateServlet()), "/AuthenticateService");
			iContext.addServlet(new ServletHolder(new DisconnectServlet()), "/DisconnectService");
			iContext.addServlet(new ServletHolder(new UpdaterServlet()), "/UpdaterService");
			iContext.addServlet(new ServletHolder(new EmulatorServlet()), "/EmulatorService");

			iContext.addServlet(new ServletHolder(new XMLStatelessServlet()), "/XMLStatelessService");
			iContext.addServlet(new ServletHolder(new EchoServlet()), "/EchoService");
			// This is a prefix mapping, so /ProbesService/anything also reaches this servlet. Its
			// definition further down records only /ProbesService.
			iContext.addServlet(new ServletHolder(new ProbesServlet()), "/ProbesService/*");

            // SOAP endpoints are set up only when this first initialization receives the
            // Webservices element, which happens when addWebservices is called before addServlets.
            if (progSetupCfgElemWebservices != null) {
	            // The XPath query selects only direct Servlet children whose IsSOAP is exactly
	            // "1", the same entries addServlets skips.
	            List webserviceList = progSetupCfgElemWebservices.selectNodes("Servlet[@IsSOAP=\"1\"]");
	            if (webserviceList != null && webserviceList.size() > 0) {
	            	// The stub file is a template. Endpoints are appended to an in-memory copy of
	            	// it, and the stub itself is never modified.
	            	File jaxWsSample = new File(wardir, "WEB-INF" + File.separator + "sun-jaxws_stub.xml");
	            	// A null document covers two cases, a missing file and an unparsable one, and
	            	// the branch below chooses the matching error message.
	            	Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(jaxWsSample);
	        		if (vDoc == null) {
	        			if (jaxWsSample.exists()) {
		        			throw new RuntimeException(LangManager.getMsgDef("MSG.1015", "ERRORE BLOCCANTE: non posso instanziare webservices perchï¿½ il file %0 non ï¿½ valido!", jaxWsSample.getAbsolutePath()));	        				
	        			} else {
		        			throw new RuntimeException(LangManager.getMsgDef("MSG.1016", "ERRORE BLOCCANTE: non posso instanziare webservices perchï¿½ manca il file %0", jaxWsSample.getAbsolutePath()));	        				
	        			}
	        		}
		            // Each SOAP entry becomes one endpoint element built from WsName, ClasseSlt
		            // and PathSlt. For example, PathSlt "/ws/orders" gives url-pattern
		            // "/ws/orders", and the loop below maps a WSServlet on that same path.
		            for (int i = 0; i < webserviceList.size(); i++) {
		            	Element webserviceElement = (Element)webserviceList.get(i);
		            	
		            	String vName = webserviceElement.attributeValue("WsName");
		            	String vImplementation = webserviceElement.attributeValue("ClasseSlt");
		            	String vUrlPattern = webserviceElement.attributeValue("PathSlt");
		            	
		            	vDoc.getRootElement().addElement("endpoint")
		            	 .addAttribute("name", vName)
		            	 .addAttribute("implementation", vImplementation)
		            	 .addAttribute("url-pattern", vUrlPattern);
			            
		            }
	        		
					// sun-jaxws.xml is regenerated from the stub on every initialization, and any
					// previous copy is deleted first.
					File jaxWs = new File(wardir, "WEB-INF" + File.separator + "sun-jaxws.xml");
					if (jaxWs != null && jaxWs.exists()) {
						jaxWs.delete();
					}
					// The file is written before the context starts. The JAX-WS listener added
					// below reads it from WEB-INF at startup, so it sees the endpoints just
					// generated.
					UIXmlUtilities.buildXmlFileFromDocument(vDoc, jaxWs);

	            	// SOAP endpoints alone are enough to mark the manager active, even if
	            	// addServlets is never called.
	            	this.iIsActive = true;
		            for (int i = 0; i < webserviceList.size(); i++) {
		            	Element webserviceElement = (Element)webserviceList.get(i);
		            	LogManager.logSYSOUT(webserviceElement.asXML());
		
		            	String vCodSlt = webserviceElement.attributeValue("CodSlt");
		            	String vUrlPattern = webserviceElement.attributeValue("PathSlt");
		
		            	// Each SOAP path is registered with the same url-pattern written in
		            	// sun-jaxws.xml, so the servlet mapping matches its endpoint.
		            	iContext.addServlet(new ServletHolder(new WSServlet()), vUrlPattern);
		            }
		            // The listener is added once, after all mappings. It creates the endpoints
		            // described in sun-jaxws.xml when the context starts.
		            iContext.addEventListener(new WSServletContextListener());
	            }
			}
			
			// Mantengo l'elenco dei servizi rest attivi
			ServletDefinition d = new ServletDefinition();
			// The built-in definitions mirror the servlets mounted above. Each class path must
			// equal the servlet's canonical class name, because getServletDefinition compares
			// against it and setServletParameters uses it as the attribute key.
			d.setName(COMMAND_SERVLET);
			d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.CommandServlet");
			d.setServicePath("/CommandService");
			// Each definition is stored under its service ID and then published on the context
			// under its class path.
			iServiceHashtable.put(COMMAND_SERVLET, d);
			/* Imposto quindi i valori sul servlet */
			setServletParameters(d);
	
			d = new ServletDefinition();
			d.setName(XML_PROVIDER_SERVLET);
			d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.InternalXMLProviderServlet");
			d.setServicePath("/XMLProviderService");
			iServiceHashtable.put(XML_PROVIDER_SERVLET, d);
			/* Imposto quindi i valori sul servlet */
			setServletParameters(d);
			
			d = new ServletDefinition();
			d.setName(RESOURCE_SERVLET);
			d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.ResourceServlet");
			d.setServicePath("/ResourceService");
			iServiceHashtable.put(RESOURCE_SERVLET, d);
			/* Imposto quindi i valori sul servlet */
			setServletParameters(d);
			
			d = new ServletDefinition();
			d.setName(XML_SERVICE_SERVLET);
			d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.XMLServlet");
			d.setServicePath("/XMLService");
			iServiceHashtable.put(XML_SERVICE_SERVLET, d);
			/* Imposto quindi i valori sul servlet */
			setServletParameters(d);
			
			d = new ServletDefinition();
			d.setName(INFO_SERVLET);
			d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.InfoServlet");
			d.setServicePath("/InfoService");
			iServiceHashtable.put(INFO_SERVLET, d);
			/* Imposto quindi i valori sul servlet */
			setServletParameters(d);

			d = new ServletDefinition();
			d.setName(DEBUG_SERVLET);
			d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.DebugServlet");
			d.setServicePath("/debug");
			iServiceHashtable.put(DEBUG_SERVLET, d);
			/* Imposto quindi i valori sul servlet */
			setServletParameters(d);

			d = new ServletDefinition();
			d.setName(UPLOAD_SERVLET);
			d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.UploadServlet");
			d.setServicePath("/UploadService");
			iServiceHashtable.put(UPLOAD_SERVLET, d);
			/* Imposto quindi i valori sul servlet */
			setServletParameters(d);

			d = new ServletDefinition();
			d.setName(AUTHENTICATE_SERVLET);
			d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.AuthenticateServlet");
			d.setServicePath("/AuthenticateService");
			iServiceHashtable.put(AUTHENTICATE_SERVLET, d);
			/* Imposto quindi i valori sul servlet */
			setServletParameters(d);

			d = new ServletDefinition();
			d.setName(XML_STATELESS_SERVLET);
			d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.XMLStatelessServlet");
			d.setServicePath("/XMLStatelessService");
			iServiceHashtable.put(XML_STATELESS_SERVLET, d);
			/* Imposto quindi i valori sul servlet */
			setServletParameters(d);

			d = new ServletDefinition();
			d.setName(DISCONNECT_SERVLET);
			d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.DisconnectServlet");
			d.setServicePath("/DisconnectService");
			iServiceHashtable.put(DISCONNECT_SERVLET, d);
			/* Imposto quindi i valori sul servlet */
			setServletParameters(d);

			d = new ServletDefinition();
			d.setName(UPDATER_SERVLET);
			d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.UpdaterServlet");
			d.setServicePath("/UpdaterService");
			iServiceHashtable.put(UPDATER_SERVLET, d);
			/* Imposto quindi i valori sul servlet */
			setServletParameters(d);

			d = new ServletDefinition();
			d.setName(EMULATOR_SERVLET);
			d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.EmulatorServlet");
			d.setServicePath("/EmulatorService");
			iServiceHashtable.put(EMULATOR_SERVLET, d);
			/* Imposto quindi i valori sul servlet */
			setServletParameters(d);

			d = new ServletDefinition();
			d.setName(A39_SERVLET);
			d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.A39Servlet");
			d.setServicePath("/A39Service");
			iServiceHashtable.put(A39_SERVLET, d);
			/* Imposto quindi i valori sul servlet */
			setServletParameters(d);

			d = new ServletDefinition();
			d.setName(IOTSPI_SERVLET);
			d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.IOTSPIServlet");
			d.setServicePath("/IOTSPIService");
			iServiceHashtable.put(IOTSPI_SERVLET, d);
			/* Imposto quindi i valori sul servlet */
			setServletParameters(d);

			d = new ServletDefinition();
			d.setName(PROBES_SERVLET);
			d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.ProbesServlet");
			d.setServicePath("/ProbesService");
			iServiceHashtable.put(PROBES_SERVLET, d);
			/* Imposto quindi i valori sul servlet */
			setServletParameters(d);

			d = new ServletDefinition();
			d.setName(ECHO_SERVLET);
			d.setClassPath("Telbetix.smeui.uimainmodule.internalappserver.servlet.EchoServlet");
			d.setServicePath("/EchoService");
			iServiceHashtable.put(ECHO_SERVLET, d);
			/* Imposto quindi i valori sul servlet */
			setServletParameters(d);

		} else {
		  // Reached when the WEB_APP folder still does not exist after the copy attempt.
		  throw new RuntimeException(LangManager.getMsgDef("MSG.1014", "ERRORE BLOCCANTE: nella cartella appdata di loocup non posso creare la cartella WEB_APP"));
		}
	}

	/**
	 * Registra la definizione del servlet come attributo del contesto,
	 * usando come chiave la classe del servlet
	 * @param d definizione del servlet
	 */
	private void setServletParameters(ServletDefinition d) {
		// Delegates with the manager's own context. Before initialize has created it, the context
		// is null and the overload returns without doing anything.
		setServletParameters(iContext, d);
	}

	/**
	 * Publishes the definition as a context attribute keyed by its class path, so code holding the
	 * context can look it up by class name. A null context or definition is ignored, and two
	 * definitions with the same class path overwrite each other.
	 */
	public void setServletParameters(WebAppContext aContext, ServletDefinition d) {
		if (aContext == null || d == null) {
			return;
		}
		aContext.setAttribute(d.getClassPath(), d);
	}
	
	/**
	 * @return the iIsActive
	 */
	public boolean isActive() {
		// Reflects the add calls and any startup failure recorded by startServer, not a live check
		// of the server.
		return iIsActive;
	}
	
	/**
	 * Costruisce la tabella utilizzata nell'OAV per la
	 * rappresentazione delle informazioni del prodotto
	 * @return tabella per OAV
	 */
	public UIGridXmlObject getOAVTable() {
		// Returns only the empty OAV table while the manager is inactive. Otherwise it adds one
		// row per property, each with its own J/nn code.
		String vIp = UIVariableManager.getVarValue("*IP");
		String vNameMachine = UIVariableManager.getVarValue("*COMPUTERNAME");
		String vPort = Integer.toString(iHttpPort);
		// "1" and empty are the two values the V2SI/NO type uses for yes and no.
		String vStatus = isActive()?"1":"";
		UIGridXmlObject vGrid = UIXmlUtilities.createOAVTable();

		if (isActive()) {
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("LAB.0218", "Indirizzo"), "J1STR", vIp, vIp, "", "J/01", "", ""));
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.1017", "Nome macchina"), "J1STR", vNameMachine, vNameMachine, "", "J/18", "", ""));
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.0604", "Porta"), "NR", vPort, vPort, "", "J/02", "", ""));
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.0605", "Status"), "V2SI/NO", vStatus, vStatus, "", "J/03", "", ""));
	
			/* Vediamo le informazioni per la sessione */
			LoocupSession ls = SessionManager.getInstance().getSession(
			    SessionManager.getInstance().getDefaultSessionID());
			// Rows describe the default session. The creation time is shown first as raw epoch
			// milliseconds, then split into day and time below.
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.0968", "Istante avvio"), "NR",
				"" + ls.getCreationTime(), "" + ls.getCreationTime(), "", "J/04", "", ""));
			
			/* Indichiamo il giorno di avvio */
			Calendar vCalendar = GregorianCalendar.getInstance(); 
			vCalendar.setTimeInMillis(ls.getCreationTime());
			// The same calendar is reused further down for the connection time, so the
			// creation-time rows must be added before it is reset.
			String vDate = TelbetixFormatUtility.dateToCode(vCalendar, "D8", "*YYMD");
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.0606", "Giorno avvio"), "D8*YYMD", vDate, vDate, "", "J/05", "", ""));
			
			// Formats 24-hour time in the default time zone, for example 14:05:09, and is reused
			// for the connection time.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			String vTime = sdf.format(vCalendar.getTime());
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.0969", "Ora avvio"), "I12", vTime, vTime, "", "J/06", "", ""));
			
			// Counts every session known to the session manager, not just the default one.
			int vNumSession = SessionManager.getInstance().getSessionList().size();
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.0970", "Numero sessioni"), "NR", "" + vNumSession, "" + vNumSession, "", "J/07", "", ""));
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.1018", "AS400"), "", ls.getServer(), ls.getServer(), "", "J/08", "", ""));
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("SGO.0013", "Utente"), "OJ*USRPRF", ls.getUser(), ls.getUser(), "", "J/09", "", ""));
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("VAL.0065", "Ambiente"), "IU" + ls.getUser(), ls.getEnvironmentCode(), ls.getEnvironmentDesc(), "", "J/10", "", ""));
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.0971", "Dispositivo"), "", ls.getDevice(), ls.getDevice(), "", "J/11", "", ""));
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("LAB.0219", "Protocollo"), "", "" + getProtocol(), getProtocol(), "", "J/12", "", ""));
			
			String vUrl = getProtocol() + vIp + ":" + vPort;
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.1019", "Provider Url"), "", vUrl, vUrl, "", "J/13", "", ""));

			UIVariable vPathsVar = ls.getVariable("PROVIDER_PATHS");
			// A missing PROVIDER_PATHS variable shows as an empty value.
			String vPaths = vPathsVar!=null?vPathsVar.getValore():"";
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.0972", "Percorsi risorse remote"), "", vPaths, "", "", "J/14", "", ""));
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.1020", "Versione modulo base"),
				"", MainApplicationInfo.getJavaModuleVersion(), "", "", "J/15", "", ""));
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.1021", "Versione modulo grafico"),
				"", UIVariableManager.getVarValue("LO.CLISCH"), "", "", "J/16", "", ""));
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.1022", "Versione modulo emulatore"),
				"", UIVariableManager.getVarValue("LO.CLIEMU"), "", "", "J/17", "", ""));

			// The calendar is moved to the connection time, and vDate and vTime are recomputed
			// from it.
			vCalendar.setTimeInMillis(ls.getConnectionTime());
			vDate = TelbetixFormatUtility.dateToCode(vCalendar, "D8", "*YYMD");
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.1129", "Giorno connessine"), "D8*YYMD", vDate, vDate, "", "J/18", "", ""));
			
			vTime = sdf.format(vCalendar.getTime());
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.1130", "Ora connessione"), "I12", vTime, vTime, "", "J/19", "", ""));
			
			// Only launch arguments starting with "--" are listed, each followed by a space. ARGS
			// {"--a=1", "x", "--b"} gives "--a=1 --b ".
			StringBuilder vArgs = new StringBuilder();
			for (int i = 0; i < MainApplication.ARGS.length; i++) {
				if (StringUtility.startsWith(MainApplication.ARGS[i], "--")) {
					vArgs.append(MainApplication.ARGS[i]).append(" ");
				}
			}
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.1149", "Parametri avvio"), "", vArgs.toString(), "", "", "J/20", "", ""));
			
			// Reports whether performance memory statistics are enabled as a fixed text.
			if (FunStatManager.getInstance().isEnableMemStat()) {
				vGrid.addRow(UIXmlUtilities.getOAVGridRow(
					LangManager.getMsgDef("MSG.1245", "Statistiche performance"), "", "Attive", "", "", "J/21", "", ""));
			} else {
				vGrid.addRow(UIXmlUtilities.getOAVGridRow(
					LangManager.getMsgDef("MSG.1245", "Statistiche performance"), "", "Disattive", "", "", "J/21", "", ""));
			}

			// Shows the data folder path and the temporary root folder, each described by its
			// label text.
			String vAppdataFolder = FileUtility.getLoocupAPPDATAPath();
			String vAppdataFolderDec = LangManager.getMsgDef("MSG.1246", "Cartella dati Provider");
			String vTmpFolder = FileUtility.getLoocupTempRootFolder().getAbsolutePath();
			String vTmpFolderDec = LangManager.getMsgDef("MSG.1247", "Cartella file temporanei Provider");
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.1246", "Cartella dati Provider"),
				 "", vAppdataFolder, vAppdataFolderDec, "", "J/30", "", ""));
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.1247", "Cartella file temporanei Provider"),
				 "", vTmpFolder, vTmpFolderDec, "", "J/31", "", ""));

			// Server name and port rows are added only when a server object exists.
			if (MainApplication.getLoocupServer() != null) {
				vGrid.addRow(UIXmlUtilities.getOAVGridRow(
					LangManager.getMsgDef("MSG.1023", "Nome Server - coda"), "", MainApplication.getLoocupServer().getServerName(), MainApplication.getLoocupServer().getServerName(), "", "J/50", "", ""));
				vGrid.addRow(UIXmlUtilities.getOAVGridRow(
					LangManager.getMsgDef("MSG.1024", "Porta Server"), "", "" + MainApplication.getLoocupServer().getServerPort(), "" + MainApplication.getLoocupServer().getServerPort(), "", "J/51", "", ""));
			}
			
			String vSiNoValue = "";
			String vSiNoDec = LangManager.getMsgDef("SGO.0189", "No");
			// Rows for running as a service and for the service name appear only in service mode.
			if (MainApplication.SERVICE) {
				vSiNoDec = LangManager.getMsgDef("MSG.1145", "Si");
				vGrid.addRow(UIXmlUtilities.getOAVGridRow(
					LangManager.getMsgDef("MSG.1025", "Avviato come Servizio"), "V2SI/NO", "1", "Sï¿½", "", "J/52", "", ""));
				vGrid.addRow(UIXmlUtilities.getOAVGridRow(
					LangManager.getMsgDef("MSG.1026", "Nome servizio"), "", MainApplication.SERVICE_NAME, MainApplication.SERVICE_NAME, "", "J/53", "", ""));
			}
			
			// Resets the defaults to "No" with an empty value before the reachability check.
			vSiNoValue = "";
			vSiNoDec = LangManager.getMsgDef("SGO.0189", "No");
			try {
				// Resolves a public host name and probes it with a 600 ms timeout, which can
				// briefly block building this table. Any exception, such as a failed name lookup,
				// is logged and leaves the answer as No.
				InetAddress vAddress = InetAddress.getByName("www.google.com");
				if (vAddress.isReachable(600)) {
					vSiNoDec = LangManager.getMsgDef("MSG.1145", "Si");
					vSiNoValue = "1";
				}
			} catch (Exception e) {
				LogManager.warn(LogManager.LOGGER.SERVICEPROVIDER, "Errore controllato nella verifica della possibilitï¿½ di navigare", e);
			}
			vGrid.addRow(UIXmlUtilities.getOAVGridRow(
				LangManager.getMsgDef("MSG.1150", "Raggiungibilitï¿½ internet"), "V2SI/NO", vSiNoValue, vSiNoDec, "", "J/60", "", ""));

			// A missing *IP_COUNT skips both loops. A non-numeric value makes parseInt throw,
			// which the catch below only logs.
			String vIPCountStr = UIVariableManager.getVarValue("*IP_COUNT");
			if (vIPCountStr != null) {
				try {
					int vNetworkInterfaceCount = Integer.parseInt(vIPCountStr);
					// Two separate passes put all IP rows before all network interface rows. The
					// index is sized to two characters and used both in the variable name and in
					// the J/61 and J/62 codes, and indexes whose variable is missing are skipped.
					for (int i = 0; i < vNetworkInterfaceCount; i++) {
						String vID = StringUtility.toSizedString(i, 2);
						String vVarValue = UIVariableManager.getVarValue("*IP_" + vID);
						if (vVarValue != null) {
							vGrid.addRow(UIXmlUtilities.getOAVGridRow("IP " + vID, "", vVarValue, "", "", "J/61" + "." + vID, "", ""));
						}
					}
					
					for (int i = 0; i < vNetworkInterfaceCount; i++) {
						String vID = StringUtility.toSizedString(i, 2);
						String vVarValue = UIVariableManager.getVarValue("*NETWORK_INTERFACE_" + vID);
						if (vVarValue != null) {
							vGrid.addRow(UIXmlUtilities.getOAVGridRow(
									"Network Interface " + vID, "", vVarValue, "", "", "J/62" + "." + vID, "", ""));
						}
					}

				} catch (Exception e) {
					LogManager.log(LogManager.LOGGER.ALL, "Eccezione controllata: " + e.getMessage());
				}
			}
		}
		// The same grid object is returned whether or not any rows were added.
		return vGrid;
	}
	
	/**
	 * Genera la tabella relativa al dettaglio di un servlet
	 * @param aID ID del servlet di cui visualizzare le informazioni
	 * @return tabella contenente le informazioni del servlet
	 * @see InternalAppServerManager
	 */
	public UIGridXmlObject getServletOAVTable(String aID) {
		
		// An unknown or null ID returns this empty table.
		UIGridXmlObject vRetGrid = UIXmlUtilities.createOAVTable();
		
		ServletDefinition def = iServiceHashtable.get(aID);
		if (def == null) {
			return vRetGrid;
		}
		
		String vServletCode = def.getName();
		String vServletName = def.getServicePath();
		String vIp = UIVariableManager.getVarValue("*IP");
		// The port comes from an int, so it is never empty and the colon is always added; the
		// default port prints as ":-1".
		String vPort = String.valueOf(getInstance().getHttpPort());
		
		vRetGrid.addRow(UIXmlUtilities.getOAVGridRow(
			LangManager.getMsgDef("LAB.0046", "Nome"),
			"", vServletCode, vServletName, "", "J/01", "", ""));
		vRetGrid.addRow(UIXmlUtilities.getOAVGridRow(
			LangManager.getMsgDef("MSG.1027", "URL"),
			"J1URL", getInstance().getProtocol() + vIp +
			(StringUtility.isNotEmptyString(vPort) ? ":" + vPort : "") + vServletName, vServletCode, "", "J/02", "", ""));
		
		return vRetGrid;
	}
	
	/**
	 * Non modifica lo stato di attivazione
	 */
	public void setActive(boolean aIsActive) {	}

	/**
	 * Scans all definitions for one whose class path equals the servlet's canonical class name,
	 * and returns null if none matches. Hashtable iteration order is unspecified, so if two
	 * definitions share a class path, either one may be returned.
	 */
	public ServletDefinition getServletDefinition(HttpServlet servlet) {
		for(ServletDefinition d: iServiceHashtable.values()) {
			if (d.getClassPath().equals(servlet.getClass().getCanonicalName())) {
				return d;
			}
		}
		return null;
	}

	/**
	 * One row per definition, giving code, service path and class path, with rows in the
	 * Hashtable's unspecified iteration order.
	 */
	public String getServletDefintion(UIFunInputStructure aFunInputStructure) {
		UIGridColumn vColumns[] = new UIGridColumn[3];
		vColumns[0] = new UIGridColumn("COD", LangManager.getMsgDef("MSG.0607", "Codice servlet"), "", "35", "", "", "", "");
		vColumns[1] = new UIGridColumn("NAM", LangManager.getMsgDef("MSG.0608", "Nome servlet"), "", "35", "", "", "", "");
		vColumns[2] = new UIGridColumn("CLS", LangManager.getMsgDef("MSG.0609", "Classe servlet"), "", "256", "", "", "", "");
		
		// The array is sized from the current table size, so the table must not change between
		// this line and the loop below.
		UIGridRow rows[] = new UIGridRow[iServiceHashtable.values().size()];
		int i = 0;
		for(ServletDefinition d: iServiceHashtable.values()) {
			rows[i++] = new UIGridRow("", "", "", new String[] { d.getName(), d.getServicePath(), d.getClassPath() });
		}
		
		UIGridXmlObject vGrid = new UIGridXmlObject(vColumns, rows);
		
		return vGrid.getXml("Lista servlet", aFunInputStructure.toString(), "Service Provider", "Lista servlet");
	}

	/**
	 * Builds one row per session, with values in the same order as the 13 columns. Start and
	 * last-activity times appear both as raw milliseconds and as formatted text.
	 */
	public UIGridXmlObject getListSessionInfo(UIFunInputStructure aFunInputStructure) {
		UIGridColumn vColumns[] = new UIGridColumn[13];
		vColumns[0] = new UIGridColumn("SES01", LangManager.getMsgDef("MSG.1028", "Cod.Conn."), "", "25", "", "", "", "");
		vColumns[1] = new UIGridColumn("SES02", LangManager.getMsgDef("MSG.1029", "Prog.Conn"), "", "5", "", "NR", "", "");
		vColumns[2] = new UIGridColumn("SES03", LangManager.getMsgDef("MSG.1030", "Server"), "", "30", "", "", "", "");
		vColumns[3] = new UIGridColumn("SES04", LangManager.getMsgDef("SGO.0013", "Utente"), "", "10", "", "OJ*USRPRF", "", "");
		vColumns[4] = new UIGridColumn("SES05", LangManager.getMsgDef("MSG.1031", "Cod.Amb."), "", "10", "", "IU[SES04]", "", "");
		vColumns[5] = new UIGridColumn("SES06", LangManager.getMsgDef("MSG.1032", "Des.Amb."), "", "10", "", "S0", "", "");
		vColumns[6] = new UIGridColumn("SES07", LangManager.getMsgDef("MSG.1033", "Connessa"), "", "1", "", "V2SI/NO", "", "");
		vColumns[7] = new UIGridColumn("SES08", LangManager.getMsgDef("MSG.0713", "Sessione"), "", "15", "", "", "", "");
		vColumns[8] = new UIGridColumn("SES09", LangManager.getMsgDef("MSG.1034", "Ist.conn."), "", "10", "", "NR", "", "");
		vColumns[9] = new UIGridColumn("SES0A", LangManager.getMsgDef("LAB.0399", "Data conn."), "", "20", "", "", "", "");
		vColumns[10] = new UIGridColumn("SES0B", LangManager.getMsgDef("MSG.1035", "Ist.ult.att."), "", "10", "", "NR", "", "");
		vColumns[11] = new UIGridColumn("SES0C", LangManager.getMsgDef("MSG.1036", "Data ultima att."), "", "20", "", "", "", "");
		vColumns[12] = new UIGridColumn("SES0D", LangManager.getMsgDef("MSG.0971", "Dispositivo"), "", "20", "", "", "", "");
		// The row array is sized from this collection, which is then iterated once to fill it.
		Collection<LoocupSession> vSessionList = SessionManager.getInstance().getSessionList();
		
		UIGridRow rows[] = new UIGridRow[vSessionList.size()];
		int i = 0;
		for(LoocupSession ls: vSessionList) {
			rows[i++] = new UIGridRow("", "", "", new String[] { 
					ls.getClientSessionID(),
					"" + ls.getNumProgSession(), 
					ls.getServer(),
					ls.getUser(),
					ls.getEnvironmentCode(),
					ls.getEnvironmentDesc(), 
					ls.isConnected() ? "1" : "",
					(ls.getAs400Session() != null ? ls.getAs400Session().getCodConnAS400Master() : ""),
					"" + ls.getCreationTime(),
					DateTimeUtility.toString(ls.getCreationTime(), true),
					"" + ls.getLastActivityTime(),
					DateTimeUtility.toString(ls.getLastActivityTime(), true),
					ls.getDevice()
			});
		}
		
		return new UIGridXmlObject(vColumns, rows);
	}
	
	/**
	 * Expects the SESID parameter to name an existing session, because the first row already
	 * dereferences it. The result holds LOSES rows for the session, optional rows from a remote
	 * read, and VAR rows for its variables.
	 */
	public UIGridXmlObject getSessionInfo(UIFunInputStructure aFunInputStructure) {
		UIGridColumn vColumns[] = new UIGridColumn[5];
		vColumns[0] = new UIGridColumn("CON000", LangManager.getMsgDef("SGO.0062", "Gruppo"), "", "99", "", "", "", "");
		vColumns[1] = new UIGridColumn("CON001", LangManager.getMsgDef("MSG.1037", "Proprieta'"), "", "99", "", "", "", "");
		vColumns[2] = new UIGridColumn("CONTIP", LangManager.getMsgDef("VAL.0001", "Tipo"), "", "20", "", "OG", "", "");
		vColumns[3] = new UIGridColumn("CONVAL", LangManager.getMsgDef("LAB.0023", "Valore"), "", "99", "", "[CONTIP]", "", "");
		vColumns[4] = new UIGridColumn("CONDES", LangManager.getMsgDef("VAL.0031", "Descrizione"), "", "99", "", "[CONTIP]|[CONVAL]", "", "");
		
		String vSessionId = aFunInputStructure.getParamValue("SESID");
		LoocupSession ls = SessionManager.getInstance().getSession(vSessionId);
		
		LinkedList<UIGridRow> rows = new LinkedList<UIGridRow>();
		// Every row has five values matching the columns: group, property, type, value and
		// description.
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1028", "Cod.Conn."), "", ls.getClientSessionID(), "" }));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1029", "Prog.Conn"), "NR", "" + ls.getNumProgSession(), "" }));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1030", "Server"), "", ls.getServer(), "" }));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("SGO.0013", "Utente"), "OJ*USRPRF", ls.getUser(),
			TelbetixUtility.decodeObject(ls.getClientSessionID(), "OJ", "*USRPRF", ls.getUser()) }));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1031", "Cod.Amb."), "IU" + ls.getUser(), ls.getEnvironmentCode(),
			TelbetixUtility.decodeObject(ls.getClientSessionID(), "IU" + ls.getUser(), ls.getEnvironmentCode()) }));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1032", "Des.Amb "), "S0", ls.getEnvironmentDesc(), "" }));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1033", "Connessa"), "", ls.isConnected() ? "1" : "", "" }));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.0713", "Sessione"), "", (ls.getAs400Session() != null ? ls.getAs400Session().getCodConnAS400Master() : ""), "" }));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1034", "Ist.conn."), "", "" + ls.getCreationTime(), "" }));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("LAB.0399", "Data conn."), "", DateTimeUtility.toString(ls.getCreationTime(), true), "" }));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1035", "Ist.ult.att."), "", "" + ls.getLastActivityTime(), "" }));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1036", "Data ultima att."), "", (DateTimeUtility.toString(ls.getLastActivityTime(), true)), "" }));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1038", "Path Default Icone"), "J1PATHDIR", ls.getDefaultIconPath(), "" }));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1039", "Path Default Immagini"), "J1PATHDIR", ls.getDefaultImagePath(), "" }));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1040", "Path icona ambiente"), "J1PATHFILE", ls.getEnvironmentIconPath(), "" }));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1041", "Fun iniziale"), "J1FUN", ls.getFunInputFirstMenu().toString(), "" }));
		// With a 5250 manager present, the count row is followed by one row per session index from
		// 0 to count-1, and each one shows FREE or the program using it.
		if (ls.getUi5250SessionManager() != null) {
			rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1042", "Num. ses 5250"), "", "" + ls.getUi5250SessionManager().countActiveSessions(), "" }));
			if (ls.getUi5250SessionManager().countActiveSessions() > 0) {
				for (int j = 0; j < ls.getUi5250SessionManager().countActiveSessions(); j++) {
					UI5250Session v5250Session = ls.getUi5250SessionManager().get5250Session(j);
					if (v5250Session != null) {
						rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1043", "Ses. 5250"), "", v5250Session.get5250SessionID(), 
								v5250Session.isFree() ? "FREE" : "OCCUP.pgm:" + v5250Session.get5250Service().getProgramma() }));
					}
				}
			}
		} else {
			rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1042", "Num. ses 5250"), "", LangManager.getMsgDef("MSG.1044", "Manager 5250 non attivo"), "" }));
		}
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1041", "Fun iniziale"), "J1FUN", ls.getFunInputFirstMenu().toString(), "" }));
		rows.add(new UIGridRow("", "", "", new String[] {"LOSES", LangManager.getMsgDef("MSG.1041", "Fun iniziale"), "J1FUN", ls.getFunInputFirstMenu().toString(), "" }));
		 
		// The ID is read before the transaction opens, and the finally block checks it to decide
		// whether to close the transaction.
		String sessionID = ls.getClientSessionID();
		try {
			// The function string is filtered through EncodingManager before it is decoded into an
			// input structure below.
			String vFunCollegamentoAttivo = EncodingManager.filterForbiddenChars("F(EXB;B£SER_01;CON.PRO) 1(TA;B£AMO;B£WSME)");
			// The transaction is opened for this session around the remote read and closed in
			// finally, so it is released even when the read fails.
			SessionManager.getInstance().openTransaction(sessionID);
			// Extra rows are read only for post-V3R1 environments; otherwise this block adds
			// nothing.
			if (ls != null && ls.getEnvironmentManager() != null && ls.getEnvironmentManager().isPostV3R1Environment()) {
				String vXml = UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(vFunCollegamentoAttivo), true);
				
				// The returned XML is parsed into a grid, and its rows are appended in order after
				// the LOSES rows.
				Document d = UIXmlUtilities.buildDocumentFromXmlString(vXml);
				UIGridXmlObject g = new UIGridXmlObject(d);
				UIGridRow rr[] = g.getRows();
				for (int i = 0; i < rr.length; i++) {
					rows.add(rr[i]);
				}
			}
		} catch (Exception e) {
			// Any failure is only logged, and the rows built so far are still returned.
			LogManager.error(e);
		} finally {
			if (sessionID != null) {
				SessionManager.getInstance().closeTransaction();
			}
		}

		// Session variables follow as VAR rows, except the clipboard content and clipboard type
		// variables.
		Iterator<UIVariable> i = ls.getVarList().values().iterator();
		while(i.hasNext()) {
			UIVariable v = i.next();
			if (!UIVariableManager.CLIPBOARD.equalsIgnoreCase(v.getCodVariabile()) &&
					!UIVariableManager.CLIPTYPE.equalsIgnoreCase(v.getCodVariabile())) {
				rows.add(new UIGridRow("", "", "", new String[] {"VAR", v.getOrigine(), v.getTipoValore(), v.getValore(), v.getDescrizione() }));
			}
		}
		
		// The linked list keeps insertion order, which fixes the order of rows in the result.
		return new UIGridXmlObject(vColumns, rows.toArray(new UIGridRow[rows.size()]));
	}
    
  /**
   * Accepts http or https in any letter case and stores it in lower case, so "HTTPS" becomes
   * "https". Null or empty means https, and any other value throws.
   */
  public void setHttpProtocol(String aProtocol) {
  	// Attualmente il protocollo PUO' ESSERE SOLO http/https
  	if ("https".equalsIgnoreCase(aProtocol)) {
  		iProtocol = "https";
  	} else if ("http".equalsIgnoreCase(aProtocol)) {
  		iProtocol = "http";
    } else if (StringUtility.isEmpty(aProtocol)) {
  		iProtocol = "https";
  	} else {
  		// Il protocollo richiesto non e' valido
  		throw new RuntimeException(LangManager.getMsgDef(
			"MSG.1045", "ERRORE BLOCCANTE: Telbetix Provider non supporta il protocollo %0",
	    (aProtocol == null ? "" : aProtocol)));
    }
  }
	
  /**
   * Returns null until setHttpProtocol has been called.
   */
  public String getHttpProtocol() {
  	return iProtocol;
	}

  public String getProtocol() {
    return iProtocol + "://";
  }

	/**
	 * Null until initialize has created the server.
	 */
	public Server getServer() {
		return iServer;
	}

	public String getWardir() {
		return wardir;
	}

	/**
	 * Returns the live table, not a copy, so changes made through it affect servlet lookups and
	 * lists.
	 */
	public Hashtable<String, ServletDefinition> getServiceHashtable() {
		return iServiceHashtable;
	}

	/**
	 * Null until initialize has found the WEB_APP folder.
	 */
	public WebAppContext getContext() {
		return iContext;
	}


}
