package Telbetix.smeui.uimainmodule;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.LogManager.LOGGER;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.autoclosingwindow.AutoCloseInterface;
import Telbetix.smeui.uicart.UICart;
import Telbetix.smeui.uicommand.UIButtonPanel;
import Telbetix.smeui.uicommand.UIHeaderPanel;
import Telbetix.smeui.uicommand.UILoocupButton;
import Telbetix.smeui.uicommand.UILoocupMenuBar;
import Telbetix.smeui.uicommand.UILoocupMenuItem;
import Telbetix.smeui.uicommand.UIPreferredPanel;
import Telbetix.smeui.uiform.UIDocGenerator;
import Telbetix.smeui.uiform.UIFormModule;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.session.LoocupConnectionException;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiprogramcall.UIProgramCall;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

import org.dom4j.Document;
import org.dom4j.Element;

public class MainGuiFrame extends JFrame implements GuiEventListener, UIProgramCallListener, GuiEventFinishedListener, WindowFocusListener, AutoCloseInterface {

	private static final long serialVersionUID = 1L;

	/**
	 * Resolved against the working directory, giving <user.dir>/LOOCUP_SET/CFG/application.xml.
	 */
	private static final String CONFIG_FILE_PATH = SystemUtils.USER_DIR + File.separator + "LOOCUP_SET"   + File.separator + "CFG" + File.separator + "application.xml";
	/**
	 * Ends with a separator so file names can be appended directly.
	 */
	public static final String CHRONOLOGY_PATH = SystemUtils.USER_DIR + File.separator + "LOOCUP_DAT" + File.separator + "CHR" + File.separator;


	public static final LogManager.LOGGER LOG_CODE = LogManager.LOGGER.ALL;

	private static JDialog WAIT_DIALOG = null;
	private static LoocupConnectionManager iLoocupConnectionManager;
	private static int WAIT_DIALOG_ACTIVATION_COUNTER = 0;
	private static int MODULE_TEST_LOOP_LIMIT = 30;

	private static String iDefaultServerSessionID = null;		// ID di sessione del server sotto il quale e' stato avviato il client

	public static MainGuiFrame TELNET_5250_FRAME = null;
	public static Document CONFIG_DOCUMENT = null;
	public static Document CHRONOLOGY_DOCUMENT = null;
	public static Document FILES_STRUCT_DOCUMENT = null;
	public static boolean OBJECT_FIELD_HISTORY_PERSISTENT = true;		// Indica se la cronologia dei valori dei campi-oggetto viene conservata tra una sessione e l'altra, o azzerata
	public static boolean[] EXTERNAL_DINAMIC_MODULE_READY = null;		// Array di booleani da testare nel caso in cui ci sia piu' di un modulo esterno da utilizzare,
																		// per sapere se i moduli sono stati inizializzati

	public static int JAVA_PORT    = 0;
	public static int SMETRAY_PORT = 0;
	public static int SMEUICLT_PORT  = 0;
	public static int HTTP_PORT      = 9090;
	public static String PROVIDER_PROTOCOL = "HTTPS"; // Il default e' HTTPS al posto di HTTP.
	public static int[] EXTERNAL_PORT = null;    // Porte di ascolto opzionali per communicare da esterno di tipo Socket

	/**
	 * Each row is an {LIV_DA, LIV_A} level range. A null array means no mask has been loaded.
	 */
	public static int[][] AUTH_MASK_MNUBAR  = null;	       // Mappa di autorizzazioni: ogni array di int e' {LIV_DA, LIV_A}
	public static int[][] AUTH_MASK_POPUP   = null;	       // Mappa di autorizzazioni: ogni array di int e' {LIV_DA, LIV_A}
	public static int[][] AUTH_MASK_BUTBAR  = null;	       // Mappa di autorizzazioni: ogni array di int e' {LIV_DA, LIV_A}
	public static boolean AUTH_UPFUN        = true;	       // Se false, spegne Upload/Download/Funzioni
	public static boolean AUTH_CMDLINE      = true;	       // Se false, spegne la command line

	public static String SMEUICLT_VERSION   = null;
	public static String SMETRAY_VERSION    = null;

	public static boolean WITH_CONSOLE      = MainApplication.DEBUG;

	public static boolean LOOCUP_INITIALIZED = false;		// Indica se e' stata completata l'inizializzazione del client
	public static boolean LOOCUP_STARTED = false;			// Indica se e' stata completata la procedura di partenza del client
	public static boolean EXT_SERVERS_INITIALIZED = false;	// Indica se sono stati creati i threads dei server esterni (socket su porte addizionali, per i comandi di sistema)
	public static boolean EXT_LISTENERS_INITIALIZED = false;// Indica se sono stati creati i threads dei listener esterni (interfacce di colloquio con il client)
	// Bookmarks per le documentazioni
	public static URL DOC_INTRO_URL = null;
	public static URL DOC_USER_BEGIN_URL = null;
	public static URL DOC_USER_ADV_URL = null;
	public static URL DOC_SITO_URL = null;

	public static UIConsoleDialog CONSOLE_DIALOG = null;			// Dialog nel quale viene caricata la console


	public  boolean DEBUG                      = MainApplication.DEBUG;
	String iFrameCode                       = null;
	AbstractModulePanel iActivePanel        = null;
	Stack<UIStackableObject> iOpenedModules = new Stack<UIStackableObject>();
	JPanel contentPane;
	BorderLayout borderLayout1              = new BorderLayout();
	JPanel iInternalPane                    = new JPanel(true);
	BorderLayout borderLayout2              = new BorderLayout();
	protected File iSelectedFile=null;


	/** Pannello contenitore dell'header: posto nella parte Nord, contiene il pannello con le Label dell'header, e il menu a tendina per lo switch dei moduli */
	protected JPanel iHeaderContainerPanel = new JPanel(new BorderLayout(), true);
	protected UIHeaderPanel iHeaderPanel;
	protected UIButtonPanel iButtonPanel;
	JPanel iStatusBarPanel                  = new JPanel();
	JLabel iStatusBarLabel=new JLabel();
	JLabel iPopupBarLabel=new JLabel();
	JLabel iTitleBarLabel=new JLabel();
	GridBagLayout gridBagLayout1            = new GridBagLayout();
	private boolean iPopWindows             = false;
	String iFrameTitle                      = null;
	String iConfiguredTitle =  null;
	MainGuiFrame iFather                    = null;
	String iLastSelectedDir = "LOOCUP_XML/";
	public UIEnviromentPanel iEnviromentPanel = null;

	private UIProgramCall iActiveCall        = null;
	private boolean iShortPathPanelVisible   = false;
	UILoocupMenuBar iLoocupMenuBar                = null;
	UIPreferredPanel iPreferredPane        = null;
	private String iRequesterModuleCode     = null;


	//il modulo precedente che e' stato modificato mediante il comando UNDO
	//salvera' il suo codice identificativo quando verra' modificato
	private String iUndoPreviousModuleCode;

	//il modulo attuale prima che sia richiamato con il comando UNDO
	//salvera' il suo riferimento prima di essere modificato con il comando UNDO
	private UIStackableObject iModuleBeforeUndo;


	//panel con il logo Telbetix
	private JPanel iTelbetixLogoPanel;

	//quando la finestra è modale ne salvo il codice identificativo
	private String iModalFrameCode;

	//la lista di UILoocupMenuItem
	private Vector<UILoocupMenuItem> iLoocupMenuItemList = new Vector<UILoocupMenuItem>();

	Document iFirstXmlAsDoc = null;

	/**
	 * Passes all nulls. Unless an initial XML file is configured, no connection is made and
	 * construction goes straight to postConnectInit.
	 */
	public MainGuiFrame() {
		this(null, null, null, null);
	} // End of standard void constructor.


	/**
	 * Constructor for MainGuiFrame class.
	 *
	 */

	public MainGuiFrame(String aSystem, String aUser, String aPassword, String aEnvironment) {
		super();
		// In SERVICE mode the frame never gets focus events or built widgets. It only connects and
		// initialises shared state.
		if (!MainApplication.SERVICE) {
			addWindowFocusListener(this);
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		}
		LogManager.logStartup("TIM", "EVTENB", "Abilitato eventi", "");
		initConfiguration();LogManager.logStartup("TIM", "INICONF", "Eseguito metodo initConfiguration()", "");
		// Inizializza i frame aperti della sessione corrente
		SessionManager.getInstance().getTransaction().initOpenedFrames();
		ToolTipManager vToolTipMan = ToolTipManager.sharedInstance();
		// The tooltip manager is shared by the whole application, so this 100000 ms (100 s)
		// dismiss delay applies to every tooltip.
		vToolTipMan.setDismissDelay(100000);

		// Standalone mode wins over any credentials passed in. The initial environment XML is read
		// from a file and no AS400 connection is attempted. A missing path, or one that points to
		// a directory, stops construction with a RuntimeException.
		if (MainApplication.XMLINI_PATH_FILE!=null) {
			//modalita' standalone
			File f = new File(MainApplication.XMLINI_PATH_FILE);
			if (!f.exists() || !f.isFile()) {
				throw new RuntimeException("Impossibile avviare il provider in modalita' standalone: il file con l'XML iniziale non e' definito. Path= "+MainApplication.XMLINI_PATH_FILE);
			}
			LoocupSession ls = SessionManager.getInstance().getTransaction();
			try {
				String vXmlIni = FileUtility.readFile(MainApplication.XMLINI_PATH_FILE,"UTF-8");
				ls.setXmlEnvironment(vXmlIni);
				ls.connect(false);
				ls.setLoocupRemoteResourceSession(false);
				ls.setIsValidSession(true);
			} catch (IOException e) {
				LogManager.error("Impossibile avviare il provider in modalita' standalone: errore nella lettura dell'XML iniziale dal file "+MainApplication.XMLINI_PATH_FILE, e);
				throw new  RuntimeException(e);
			} catch (LoocupConnectionException e) {
				LogManager.error("Impossibile avviare il provider in modalita' standalone. ", e);
				throw new  RuntimeException(e);
			}
			iEnviromentPanel = new UIEnviromentPanel(this);	
			LogManager.logStartup("TIM", "STANDALONE", "letto xml iniziale da file", "");
		}
		else if ((aSystem!=null) || (aUser!=null) || (aPassword!=null) || (aEnvironment!=null)) {
			LogManager.logStartup("TIM", "AS4REQ", "Richiesta connessione AS400", "");
			LoocupSession ls = SessionManager.getInstance().getTransaction();
			int vRetryConnectionCount = 0;
			boolean isAuthorized=false;
			// This loop exits only through the break after initEnvironment succeeds. On an
			// application server a failed connection is retried forever. Anywhere else the first
			// LoocupConnectionException ends construction.
			while (true) {
				try {
					ls.connect(true);
					// Autorizzo a fare net use
					String vSharedFolder = getAS400SharedFolder(ls.getXmlEnvironment());  		//Controllo se esiste una folder su AS400
					// isAuthorized is kept outside the loop, so net use runs at most once
					// successfully across retries. It is skipped when the environment XML names no
					// shared folder.
					if (!isAuthorized && StringUtility.isNotEmpty(vSharedFolder)){           //se esiste eseguo l'autorizzazione, ok
						isAuthorized = execNetAut(vSharedFolder); 
					}				
					ls.initEnvironment(true);
				} catch (LoocupConnectionException e) {
					if (MainApplication.SERVER) {
						//siamo su application server: la connessione puo' fallire temporaneamente. Non termino l'applicazione,
						try {ls.disconnect();} catch (Exception ex) {
							LogManager.log(LogManager.LOGGER.ALL, LogManager.LEVEL.DEBUG, "IGNORED EXCEPTION", e, 100);
						}
						vRetryConnectionCount ++;
						// Ritardo crescente con il numero delle connessioni fallite
						long delay = LoocupSession.getDelay(vRetryConnectionCount);
						try {
							Thread.currentThread().sleep(delay);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						continue;
					} else {
						throw new RuntimeException(e);
					}
				}
				break;
			}
			iEnviromentPanel = new UIEnviromentPanel(this);	
			LogManager.logStartup("TIM", "AS4CON", "*** Connesso ad AS400", "");
		}
		// Runs after the connection attempt because it reads the user, system and session IDs from
		// the current transaction.
		postConnectInit();
		LogManager.logStartup("TIM", "POSTCON", " Eseguito metodo postConnectInit()", "");
		if (!MainApplication.SERVICE) {	
			try {
				jbInit();
			} catch (Exception e) {
				LogManager.error(e);
			}
		}
		LogManager.logStartup("TIM", "JBINIT", "Eseguito metodo jbInit()", "");
		if (!MainApplication.SERVICE) {
			registerESCButton();
			// Placeholder shown until a real module panel replaces it.
			JPanel vTmpPanel = new JPanel(new BorderLayout());
			JLabel vTmpLabel = new JLabel("Loading......");
			vTmpLabel.setFont(new Font("Dialog", Font.ITALIC, 26));
			vTmpLabel.setHorizontalAlignment(SwingConstants.CENTER);
			vTmpPanel.add(vTmpLabel, BorderLayout.CENTER);
			iInternalPane.add(vTmpPanel, BorderLayout.CENTER);
		}
		// The frame code must exist before the frame is registered, because it is the key in the
		// opened-frames map.
		iFrameCode = buildFrameCode();
		LogManager.logStartup("TIM", "BLDFRM", "Eseguito metodo buildFrameCode()", "");
		getOpenedFrames().put(iFrameCode, this);
	}
	/* Ricerca nell'XML d'ambiente la folder di rete condivisa (*AS400SHAREDFOLDER) e la memorizza in iAS400SharedFolder */

	String iAS400SharedFolder = null;
	private String getAS400SharedFolder(String aXmlEnv){
		// The first non-blank value found is cached in iAS400SharedFolder. Later calls return it
		// without reading aXmlEnv again, even when a different XML is passed.
		if (iAS400SharedFolder==null && aXmlEnv!=null) {
			String vShared = "Cod=\"*AS400SHAREDFOLDER\" ";
			int pos = aXmlEnv.indexOf(vShared);
			if (pos<0) {
				return null;
			}
			String vEndTag = "/>";
			// The searches start one character past the marker, which itself ends with a space.
			// Both the value and its closing quote must come before the first "/>" that follows.
			// For Cod="*AS400SHAREDFOLDER" Value="DIR"/> the result is DIR.
			int posEndTag = aXmlEnv.indexOf(vEndTag, pos+vShared.length()+1);
			String vValueTag = "Value=\"";
			int posValueTag = aXmlEnv.indexOf(vValueTag, pos+vShared.length()+1);
			if (posValueTag > posEndTag) {	//non c'e' piu' ValueTag prima del termine XML per l'oggetto *AS400SHAREDFOLDER
				return null;
			}
			int end = aXmlEnv.indexOf("\"", posValueTag+vValueTag.length()+1);
			if (end<0 || end>posEndTag) {
				return null;
			}
			String vValue = aXmlEnv.substring(posValueTag+vValueTag.length(), end);
			// A blank value is not cached, so the next call parses the XML again.
			if (vValue!=null && vValue.trim().length()>0) {
				iAS400SharedFolder = vValue;
			}
		}
		return iAS400SharedFolder;
	}



	/**
	 * Returns true only when net use succeeds and the folder can then be listed. Any Throwable is
	 * printed and turns into false.
	 */
	private boolean execNetAut (String vSharedFolder) {
		boolean isAuthorized = false;

		try {
			if (vSharedFolder!=null && vSharedFolder.trim().length()>0) {
				String vDisk = "";
				String vNetPath = "\\\\"+getSystem()+"\\"+vSharedFolder;
				String vUser = getSystem()+"\\"+getUser();
				String vPwd = getPassword().toUpperCase();		// password maiuscola.
				String vTimeout = "30000";
				if (FileUtility.requestNetUse(vDisk, vNetPath, vUser, vPwd, vTimeout)) {
					//Controllo effettivo di avvenuta autorizzazione
					String vPath =  vNetPath;
					vPath = StringUtility.leftTrim(vPath);
					File vDirToCheck = FileUtility.getFile(vPath);
					// listFiles returns null when the path cannot be read as a directory, so a
					// successful command alone does not count as authorized.
					if (vDirToCheck.listFiles()==null) {
						LogManager.logSYSOUT("ExecNetAut fallita, percorso di rete non disponibile");
					} else {
						isAuthorized=true;
					}
				} else {
					LogManager.logSYSOUT("ExecNetAut fallita, comando non eseguito correttamente");
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return isAuthorized;
	}


	// Questo metodo viene chiamato dopo che vi e' stata la connessione. Si collegano tra loro alcune classi utility per condividere dati,
	// tabelle e altri elementi esterni.

	private void postConnectInit() {
		// The user is set on LogManager before the START connection info is saved, so that record
		// carries the user.
		LogManager.setUser(getUser());
		LogManager.saveConnectionInfo(LogManager.CONN_INFO.START);	
		LogManager.setDebugMode(MainApplication.DEBUG || LogManager.isLogComEnabled());
		if (LogManager.isLogComEnabled()) {
			// With communication logging on, the QUE logger also goes to DEBUG level.
			LogManager.setLogLevel(LOGGER.QUE, LogManager.LEVEL.DEBUG);
		}
		if ((MainApplication.DEBUG || LogManager.isLogComEnabled()) ){
			LogManager.setLogLevel(LOGGER.INFO, LogManager.LEVEL.DEBUG);		//APRO ANCHE IL LOG DI INFO
		}
		if (!MainApplication.NO_UIFORM_INIT) {
			// Inizializzazione di UIFormModule in un Thread separato
			Thread vUIFormInitThread = new Thread() {
				public void run () {
					UIFormModule.initConfiguration();
					LogManager.logStartup("TIM", "FRMMOD", "Eseguita inzializzazione UIFormModule", "");
				}
			};
			vUIFormInitThread.start();
		}
		Element vStylesEl = UIDocGenerator.retrieveFRMStyleSetup(UIDocGenerator.getStyleSetupElement(null));
		LogManager.logStartup("TIM", "FRMSTY", "Eseguita lettura stili UIFormModule", "");
		UIDocGenerator.loadDocumentStyleSetup(vStylesEl);
		LogManager.logStartup("TIM", "DOCSTY", "Eseguita lettura stili UIDocGenerator", "");

		//loggo le info sulla connessione
		if (LogManager.isLogComEnabled()) {
			LogManager.log(LOGGER.INFO, "MainGuiFrame.postConnectInit : INFO CONNESSIONE ");
			LogManager.log(LOGGER.INFO, "AS400                         " + getSystem());
			LogManager.log(LOGGER.INFO, "USER                          " + getUser());
			LogManager.log(LOGGER.INFO, "ENV                           " + getDescAmbiente());
			LogManager.log(LOGGER.INFO, "CodConnessione                " + getClientSessionID());
			LogManager.log(LOGGER.INFO, "SessionId                     " + getServerSessionID());
			LogManager.log(LOGGER.INFO, "LOOCUP_VERSION                " + MainApplicationInfo.getJavaModuleVersion());
			Map vEnvMap = System.getenv();
			Set set = vEnvMap.keySet();
			// Dumps every environment variable and system property at INFO level, with keys padded
			// to 30 characters.
			for (Iterator iterator = set.iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				LogManager.log(LOGGER.INFO, StringUtility.toSizedString(key, 30, true) + (String)vEnvMap.get(key));
			}
			//info su java
			Properties prop = System.getProperties();
			Enumeration vKeys = prop.keys();
			while (vKeys.hasMoreElements()) {
				String key = (String)vKeys.nextElement(); 
				LogManager.log(LOGGER.INFO, StringUtility.toSizedString(key, 30, true) + prop.getProperty(key));
			}
			LogManager.logStartup("DBG", "ENVINFO", "Lettura informazioni connessione, ambiente e java", "");
		}

	}

	/**
	 * Questi metodi restituiscono i dati di un'avvenuta connessione, registrati nella SessionManager.
	 */
	public static String getUser() {
		// Returns null when there is no current transaction. The other static getters instead
		// catch any exception and return null or false.
		return SessionManager.getInstance().getTransaction() == null ? null : SessionManager.getInstance().getTransaction().getUser();
	}

	public static String getSystem() {
		try {
			return SessionManager.getInstance().getTransaction().getServer();
		}
		catch (Exception e) {
			return null;
		}
	}
	
	public static boolean isSSOConnected(){
		try {
			return SessionManager.getInstance().getTransaction().getConnectionObject().isConnectionTypeSSO();
		}
		catch (Exception e) {
			return false;
		}		
	}

	public static String getPassword() {
		try {
			return SessionManager.getInstance().getTransaction().getPassword();
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * These setters assume a current transaction exists. Unlike the getters they do not guard
	 * against its absence.
	 */
	public static void setSystem(String string) {
		SessionManager.getInstance().getTransaction().setServer(string);
	}

	public static void setUser(String string) {
		SessionManager.getInstance().getTransaction().setUser(string);
	}

	public static void setPassword(String string) {
		SessionManager.getInstance().getTransaction().setPassword(string);
	}

	/**
	 * Costruttore di utilizzo specifico per le popup.
	 */
	public MainGuiFrame(MainGuiFrame aFather) {
		super();
		addWindowFocusListener(this);
		iFather = aFather;
		try {
			// The popup remembers which module in the father opened it, taken from the top of the
			// father's stack. When that stack is empty the code "0-1" is used.
			iRequesterModuleCode = aFather.getLastModuleInStack().getStackCode();
		}
		catch (EmptyStackException exc) {
			if (MainApplication.DEBUG) {
				LogManager.warn(LOGGER.ALL, "constructor MainGuiFrame(MainGuiFrame aFather) - Warning: Cannot find requester code for new MainGuiFrame.", exc);
			} else {
				LogManager.warn(LOGGER.ALL, "constructor MainGuiFrame(MainGuiFrame aFather) - Warning: Cannot find requester code for new MainGuiFrame.");
			}
			iRequesterModuleCode = "0-1";
		}

		iPopWindows = true;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// Closing the window does nothing by itself. Closing has to be handled through the window
		// events enabled above.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		ToolTipManager vToolTipMan = ToolTipManager.sharedInstance();
		vToolTipMan.setDismissDelay(100000);

		try {
			jbInit();
		} catch (Exception e) {
			LogManager.error(e);
		}
		registerESCButton();
		// Popups create their environment panel unconditionally, while the main constructor
		// creates it only after a connection or a standalone load.
		iEnviromentPanel = new UIEnviromentPanel(this);
		buildAndSetTitle();
		iFrameCode = buildFrameCode();
		getOpenedFrames().put(iFrameCode, this);
	}
	//===========================================================================

	/**
	 * DESCRIZIONE:  Imposta e ritorna l'elemento di setup principale.
	 * Deve essere invocata dopo la connessione ad un AS400.
	 *
	 */
	public static void setMainSetupElement(Element aEl) {
		SessionManager.getInstance().getTransaction().setMainSetupElement(aEl);
	}

	public static Element getMainSetupElement() {
		try {
			return SessionManager.getInstance().getTransaction().getMainSetupElement();
		}
		catch (Exception e) {
			return null;
		}
	}
	//===========================================================================

	/**
	 * DESCRIZIONE:  Controlla se il server ha piu' di un ambiente o meno.
	 * Deve essere invocata dopo la connessione ad un AS400
	 *
	 */
	public static boolean hasMultipleEnvironment() {
		try {
			return SessionManager.getInstance().getTransaction().hasMultipleEnvironment();
		}
		catch (Exception e) {
			return false;
		}
	}
	//===========================================================================

	/**
	 * DESCRIZIONE: Esegue il refresh degli alberi delle Preferences e del carrello oggetti.
	 *
	 */
	public void reloadCartsPanel() {
		// Does nothing until the preferred pane exists. Functions and objects are reloaded from
		// the cart as XML trees.
		if (iPreferredPane!=null) {
			iPreferredPane.iPreferredPanel.filterTreeContent(UICart.getFunctionsAsXmlDoc().getRootElement());   
			iPreferredPane.iObjectCartPanel.filterTreeContent(UICart.getObjectsAsXmlDoc().getRootElement());
		}
	}
	//===========================================================================

	/**
	 * DESCRIZIONE: Esegue il refresh dell'albero della cronologia.
	 *
	 */
	public void reloadChronology() {
		if (iPreferredPane!=null && iPreferredPane.iChronPanel!=null) {
			iPreferredPane.iChronPanel.filterTreeContent();
		}
	}

	// Commuta la visibilita' del pannello di help associato al modulo grafico.
	public void toggleHelpPanelVisible(AbstractModulePanel aPanel) {
		// Flips the flag first, then applies the new state, so calling this twice restores the
		// original visibility.
		aPanel.iIsHelpPanelVisible = !aPanel.iIsHelpPanelVisible;
		setHelpPanelVisible(aPanel);	// Imposta la visibilita' del pannello a cui applicare il help
	}
	//===========================================================================

	// Commuta la visibilita' del pannello sulla sinistra associato al modulo grafico.
	public void togglePreferredPanelVisible(AbstractModulePanel aPanel) {
		aPanel.iIsPreferredPanelVisible = !aPanel.iIsPreferredPanelVisible;
		setPreferredPanelVisible(aPanel);	// Imposta la visibilita' del pannello a cui applicare il preferrito
	}
	//===========================================================================

	// Imposta la visibilita' del pannello sopra al modulo grafico.
	public void setHeaderPanelVisible(AbstractModulePanel aPanel) {
		if (aPanel!=null) {
			// Reapplies the panel's own current header visibility. The F20 button turns yellow
			// while the header is hidden.
			boolean vVisible = aPanel.isHeaderPanelVisible();
			aPanel.setHeaderPanelVisible(vVisible);
			// Modifica il colore del bottone F20 per informare l'utente che il pannello header e' "nascosto"
			if (iButtonPanel!=null) {
				UILoocupButton vButton = iButtonPanel.getFixedButton(AbstractModulePanel.F20_KEY);
				if (vButton!=null) {
					if(!vVisible){
						vButton.setBackground(Color.yellow);
					}else{
						// A fresh JButton supplies the look-and-feel default background, so the
						// button goes back to normal when the header is shown again.
						vButton.setBackground(new JButton().getBackground());
					}
				}
			}
		}
	}


}
