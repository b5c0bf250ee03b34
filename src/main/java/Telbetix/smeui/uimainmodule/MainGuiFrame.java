/*
 * Hosts the application's main and popup windows: each window keeps a stack of module panels and
 * turns function requests into the matching module. The main constructor connects the session,
 * either from a standalone XML file or through the AS400 path with retries in server mode. It then
 * runs postConnectInit and jbInit and registers the frame under a numeric code in the session's
 * opened-frames table. initialize reads the environment's first menu, applies its setup
 * (variables, authorizations, services) and launches the start function. guiActionRequested
 * selects the session and hands each event to guiActionRequestedProc, which may forward it, record
 * it in the chronology, open a popup frame and push a panel through showPanel. Much state is
 * static and shared by every frame: configuration and chronology documents, authorization masks,
 * ports and the wait dialog.
 */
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
import Telbetix.smeui.uimainmodule.session.funstat.FunStatManager;
import Telbetix.smeui.uimainmodule.session.stat.SessionStatManager;
import Telbetix.smeui.uiprogramcall.UIProgramCall;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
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
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.TelbetixIconUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.nativefun.DelphiFunctions;
import Telbetix.smeui.uiflow.UIFlowService;
import Telbetix.smeui.uimainmodule.externallistener.UIExternalListenersManager;
import Telbetix.smeui.uimainmodule.extmodules.UIExternalModule;
import Telbetix.smeui.uimainmodule.extmodules.UIExternalModulesManager;
import Telbetix.smeui.uimainmodule.uiexternalevents.EvtManager;
import Telbetix.smeui.uiobjectfield.UIObjectField;
import Telbetix.smeui.uitree.FileExplorer2Xml;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import javax.swing.JCheckBoxMenuItem;
import Telbetix.smec_s.utility.LogLoocup;
import Telbetix.smec_s.utility.SwingWorker;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uitree.UITreeModule;
import java.util.GregorianCalendar;
import javax.swing.JOptionPane;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.thread.ThreadUtility;
import Telbetix.smeui.uichart.UIChartModule;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.UIMessageAdministrator;
import Telbetix.smeui.uicommand.uimessage.UIMessageInfo;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uicommon.XmlDebug;
import Telbetix.smeui.uicommon.uiexternalservices.UIExternalServiceRequester;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uicube.UICubeModule;
import Telbetix.smeui.uidbmigration.UIDBMigrationModule;
import Telbetix.smeui.uidoc.UIDocAbstract;
import Telbetix.smeui.uidoc.UIDocEditor;
import Telbetix.smeui.uidoc.viewer.UIHtmlDocGenerator;
import Telbetix.smeui.uiflow.UIFlowManager;
import Telbetix.smeui.uiform.UIGeneratorInterface;
import Telbetix.smeui.uiform.UIPdfGenerator;
import Telbetix.smeui.uig53.UIG53Module;
import Telbetix.smeui.uigantt.UIGanttNew;
import Telbetix.smeui.uigantt.UITreeTableModule;
import Telbetix.smeui.uigraph.UIGraphModule;
import Telbetix.smeui.uiinternalweb.UIInternalWebModule;
import Telbetix.smeui.uimainmodule.events.ChartEvent;
import Telbetix.smeui.uimainmodule.events.CloseEvent;
import Telbetix.smeui.uimainmodule.events.CommEvent;
import Telbetix.smeui.uimainmodule.events.CubeEvent;
import Telbetix.smeui.uimainmodule.events.DBMigrationEvent;
import Telbetix.smeui.uimainmodule.events.DocEvent;
import Telbetix.smeui.uimainmodule.events.DocOpenEvent;
import Telbetix.smeui.uimainmodule.events.EditEvent;
import Telbetix.smeui.uimainmodule.events.EditViewEvent;
import Telbetix.smeui.uimainmodule.events.ErrorEvent;
import Telbetix.smeui.uimainmodule.events.EvtEvent;
import Telbetix.smeui.uimainmodule.events.ExternalEvent;
import Telbetix.smeui.uimainmodule.events.FeedbackEvent;
import Telbetix.smeui.uimainmodule.events.FlowEvent;
import Telbetix.smeui.uimainmodule.events.G30Event;
import Telbetix.smeui.uimainmodule.events.G53Event;
import Telbetix.smeui.uimainmodule.events.GanttEvent;
import Telbetix.smeui.uimainmodule.events.GraphEvent;
import Telbetix.smeui.uimainmodule.events.GridEvent;
import Telbetix.smeui.uimainmodule.events.InternalEvent;
import Telbetix.smeui.uimainmodule.events.InternalWebEvent;
import Telbetix.smeui.uimainmodule.events.MapEvent;
import Telbetix.smeui.uimainmodule.events.PdfFormEvent;
import Telbetix.smeui.uimainmodule.events.ProgramCallEvent;
import Telbetix.smeui.uimainmodule.events.ReportEvent;
import Telbetix.smeui.uimainmodule.events.SPCEvent;
import Telbetix.smeui.uimainmodule.events.SendEvent;
import Telbetix.smeui.uimainmodule.events.TelbeTixActionEvent;
import Telbetix.smeui.uimainmodule.events.SystemEvent;
import Telbetix.smeui.uimainmodule.events.Telnet5250Event;
import Telbetix.smeui.uimainmodule.events.TreeEvent;
import Telbetix.smeui.uimainmodule.events.UndoEvent;
import Telbetix.smeui.uimainmodule.events.WorkflowEvent;
import Telbetix.smeui.uimainmodule.events.WriteEvent;
import Telbetix.smeui.uimainmodule.events.XMLErrorEvent;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uimap.UIMapModule;
import Telbetix.smeui.uiparg30.UIG30Module;
import Telbetix.smeui.uireportmodule.UIReportGenerator;
import Telbetix.smeui.uireportmodule.UIReportModule;
import Telbetix.smeui.uireportmodule.UIReportViewerModule;
import Telbetix.smeui.uischeduler.UISchedulerModule;
import Telbetix.smeui.uisend.UISendModule;
import Telbetix.smeui.uiserverside.LoocupServerDispatcherException;
import Telbetix.smeui.uiserverside.nodes.UILoocupClient;
import Telbetix.smeui.uispc.UISPCModule;
import Telbetix.smeui.uisystem.UINavigatorSystemModule;
import Telbetix.smeui.uitable.UITabellaTablePanel;
import Telbetix.smeui.uitelnet5250.UITelnet5250Module;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiworkflow.UIWorkflowDesignModule;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import javax.swing.SwingUtilities;
import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.GarbageUtility;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.List;
import Telbetix.smec_s.net.as400.AS400NetServer;
import Telbetix.smec_s.utility.FileChecker;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.SocketUtility;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.variables.UIVariable;
import Telbetix.smeui.uiobjectselection.UITelbetixObjectSearch;
import org.dom4j.DocumentHelper;
import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FilteredFileChooser;
import Telbetix.smeui.uibasemodule.UIBaseModule;
import Telbetix.smeui.uimainmodule.events.ComEvent;
import Telbetix.smeui.uitree.chrontree.UIChronologyPanel;
import java.util.StringTokenizer;
import javax.swing.JFileChooser;
import org.dom4j.io.SAXReader;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.iotspi.SPIIoTFrameworkManager;
import Telbetix.smeui.loa38.UILOA38FrameworkManager;
import Telbetix.smeui.loa39.UILOA39FrameworkManager;
import Telbetix.smeui.uicommon.uiexternalservices.UIExternalServersManager;
import Telbetix.smeui.uifield.UIFieldFrameworkManager;
import Telbetix.smeui.uiobjectfield.UIObjectSelectorExtended;
import Telbetix.smeui.uiserverside.businesscontinuity.BCSingletonManager;
import Telbetix.smeui.uiutilities.cache.UICacheUtility;
import Telbetix.smeui.wscspi.SPIWsCFrameworkManager;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import Telbetix.smeui.uidisplay.UI5250MultiSessionManager;
import Telbetix.smeui.uimainmodule.env.IngressoUtente;
import java.awt.Window;
import javax.swing.JProgressBar;

public class MainGuiFrame extends JFrame implements GuiEventListener, UIProgramCallListener, GuiEventFinishedListener, WindowFocusListener, AutoCloseInterface {

	private static final long serialVersionUID = 1L;

	/**
	 * Path of application.xml in the working directory's LOOCUP_SET/CFG folder; initConfiguration
	 * reads the help book URLs from it.
	 */
	private static final String CONFIG_FILE_PATH = SystemUtils.USER_DIR + File.separator + "LOOCUP_SET"   + File.separator + "CFG" + File.separator + "application.xml";
	/**
	 * Root folder for chronology files: loadChronology and saveChronology add the user name as a
	 * subfolder and use chronology_<environment>.xml there, with chronology.xml in this root as
	 * the fallback read.
	 */
	public static final String CHRONOLOGY_PATH = SystemUtils.USER_DIR + File.separator + "LOOCUP_DAT" + File.separator + "CHR" + File.separator;


	public static final LogManager.LOGGER LOG_CODE = LogManager.LOGGER.ALL;

	/**
	 * Single progress dialog shared by all frames; activateWaitDialog rebuilds it only when it is
	 * missing or owned by another frame.
	 */
	private static JDialog WAIT_DIALOG = null;
	private static LoocupConnectionManager iLoocupConnectionManager;
	/**
	 * Raised by each activateWaitDialog and lowered by each deactivateWaitDialog;
	 * deactivateWaitDialog(true) drains it to zero before disposing the dialog.
	 */
	private static int WAIT_DIALOG_ACTIVATION_COUNTER = 0;
	/**
	 * Upper bound on the one-second polls made by the wait threads for external modules; once a
	 * thread has polled more than 30 times it calls exit with a restart prompt.
	 */
	private static int MODULE_TEST_LOOP_LIMIT = 30;

	/**
	 * Filled by loadFirstMenuForEnvironment from getServerSessionID.
	 */
	private static String iDefaultServerSessionID = null;		// ID di sessione del server sotto il quale e' stato avviato il client

	/**
	 * Frame holding the 5250 emulation module: guiActionRequestedProc sets it on the first
	 * Telnet5250Event, and later such events re-parent it to the requesting frame and re-show its
	 * last panel instead of building a new module.
	 */
	public static MainGuiFrame TELNET_5250_FRAME = null;
	/**
	 * Parsed application.xml, or null when the file could not be built into a document.
	 */
	public static Document CONFIG_DOCUMENT = null;
	/**
	 * Chronology shared by every frame: Oggetto elements under the root with Tipo, Testo, Exec and
	 * Time (epoch milliseconds) attributes.
	 */
	public static Document CHRONOLOGY_DOCUMENT = null;
	/**
	 * Directory tree document produced by loadFilesStruct.
	 */
	public static Document FILES_STRUCT_DOCUMENT = null;
	public static boolean OBJECT_FIELD_HISTORY_PERSISTENT = true;		// Indica se la cronologia dei valori dei campi-oggetto viene conservata tra una sessione e l'altra, o azzerata
	public static boolean[] EXTERNAL_DINAMIC_MODULE_READY = null;		// Array di booleani da testare nel caso in cui ci sia piu' di un modulo esterno da utilizzare,
																		// per sapere se i moduli sono stati inizializzati

	public static int JAVA_PORT    = 0;
	/**
	 * These port values double as external module identifiers: notifyExternalModuleInitialization
	 * and showLastPanelInStack compare module types against them, and UIExternalInvoker is built
	 * with them.
	 */
	public static int SMETRAY_PORT = 0;
	public static int SMEUICLT_PORT  = 0;
	/**
	 * Port of the internal HTTP server started when START_APP_SERVER is set; only a value of 0
	 * makes loadFirstMenuForEnvironment search for a free port between 6000 and 65000.
	 */
	public static int HTTP_PORT      = 9090;
	public static String PROVIDER_PROTOCOL = "HTTPS"; // Il default e' HTTPS al posto di HTTP.
	public static int[] EXTERNAL_PORT = null;    // Porte di ascolto opzionali per communicare da esterno di tipo Socket

	/**
	 * Each mask is a 10x10 matrix built by getAuthMatrixFromString from a 100-digit setup string;
	 * with no authorization element in the setup every cell is 1.
	 */
	public static int[][] AUTH_MASK_MNUBAR  = null;	       // Mappa di autorizzazioni: ogni array di int e' {LIV_DA, LIV_A}
	public static int[][] AUTH_MASK_POPUP   = null;	       // Mappa di autorizzazioni: ogni array di int e' {LIV_DA, LIV_A}
	public static int[][] AUTH_MASK_BUTBAR  = null;	       // Mappa di autorizzazioni: ogni array di int e' {LIV_DA, LIV_A}
	/**
	 * Set from the UPFUN authorization: true only when its value reads SI in any case.
	 * objectSelection does nothing while it is false.
	 */
	public static boolean AUTH_UPFUN        = true;	       // Se false, spegne Upload/Download/Funzioni
	/**
	 * True only when the CMDLINE authorization reads SI; toggleShortPanel does nothing while it is
	 * false.
	 */
	public static boolean AUTH_CMDLINE      = true;	       // Se false, spegne la command line

	public static String SMEUICLT_VERSION   = null;
	public static String SMETRAY_VERSION    = null;

	/**
	 * Starts from the debug flag and becomes true when the *CONSOLE variable is 1; while true,
	 * frame 0 sends non-internal events to popups and callFirstFuncion shows a base module first.
	 */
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

	/**
	 * Created once, by the first main-constructor call, when output is redirected to the console
	 * and a display is available; exit dumps its content.
	 */
	public static UIConsoleDialog CONSOLE_DIALOG = null;			// Dialog nel quale viene caricata la console


	public  boolean DEBUG                      = MainApplication.DEBUG;
	String iFrameCode                       = null;
	/**
	 * Panel shown in the centre of the frame, set by showPanel and by
	 * registerExtMirrorPanelAsActive; getActivePanel reports null for it once the module stack is
	 * empty.
	 */
	AbstractModulePanel iActivePanel        = null;
	/**
	 * Modules opened in this frame, newest on top; registerNewModule gives each the code
	 * frameCode-position, so the first module of frame 0 is 0-1.
	 */
	Stack<UIStackableObject> iOpenedModules = new Stack<UIStackableObject>();
	JPanel contentPane;
	BorderLayout borderLayout1              = new BorderLayout();
	/**
	 * Receives the header container (north), the preferred panel (west), the module (centre) and
	 * the button bar (south).
	 */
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
	/**
	 * True only for frames built by the popup constructor; it changes what undo, buildAndSetTitle
	 * and the close button do.
	 */
	private boolean iPopWindows             = false;
	/**
	 * Title text from buildAndSetTitle or resolved from iConfiguredTitle; showPanel appends the
	 * session and stack code to it.
	 */
	String iFrameTitle                      = null;
	/**
	 * Raw *TITFIN value, kept so showPanel can resolve its variables again each time a panel is
	 * shown.
	 */
	String iConfiguredTitle =  null;
	/**
	 * Frame that opened this popup; undo uses the main frame instead when it is null or has no
	 * modules.
	 */
	MainGuiFrame iFather                    = null;
	/**
	 * Folder the module-file chooser opens in; replaced by the parent of each chosen file.
	 */
	String iLastSelectedDir = "LOOCUP_XML/";
	/**
	 * Environment panel placed at the west of the header; built after connecting or in the popup
	 * constructor.
	 */
	public UIEnviromentPanel iEnviromentPanel = null;

	/**
	 * Program call in progress, set when a ProgramCallEvent is handled and read by
	 * isActiveProgramCall.
	 */
	private UIProgramCall iActiveCall        = null;
	private boolean iShortPathPanelVisible   = false;
	UILoocupMenuBar iLoocupMenuBar                = null;
	UIPreferredPanel iPreferredPane        = null;
	/**
	 * Stack code of the father's top module when this popup was built, or 0-1 when the father's
	 * stack was empty.
	 */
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

	/**
	 * Parsed first-menu XML of the environment, kept from loadFirstMenuForEnvironment to
	 * callFirstFuncion, which attaches it as static XML to the start event.
	 */
	Document iFirstXmlAsDoc = null;

	/**
	 * Passes all-null credentials, so unless a standalone XML file is configured no connection is
	 * attempted here.
	 */
	public MainGuiFrame() {
		this(null, null, null, null);
	} // End of standard void constructor.


	/**
	 * Constructor for MainGuiFrame class.
	 *
	 */

	public MainGuiFrame(String aSystem, String aUser, String aPassword, String aEnvironment) {
		// Order matters: configuration and opened frames first, then the connection, then
		// postConnectInit, which needs the connected user, then the Swing setup unless running as
		// a service, and last the registration under a fresh frame code.
		super();
		// With the console redirection (redir=console) the program output is collected in the
		// console dialog, shown on request and saved at exit.
		if (CONSOLE_DIALOG == null && MainApplication.CONSOLE_REDIR == SessionManager.REDIR_TYPE.CONSOLE && !GraphicsEnvironment.isHeadless()) {
			CONSOLE_DIALOG = new UIConsoleDialog();
		}
		// A service has no window, so focus and window events are enabled only outside service
		// mode.
		if (!MainApplication.SERVICE) {
			addWindowFocusListener(this);
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		}
		LogManager.logStartup("TIM", "EVTENB", "Abilitato eventi", "");
		initConfiguration();LogManager.logStartup("TIM", "INICONF", "Eseguito metodo initConfiguration()", "");
		// Inizializza i frame aperti della sessione corrente
		SessionManager.getInstance().getTransaction().initOpenedFrames();
		// Tooltips stay visible for 100000 ms; the ToolTipManager is shared, so this applies to
		// the whole application.
		ToolTipManager vToolTipMan = ToolTipManager.sharedInstance();
		vToolTipMan.setDismissDelay(100000);

		// Standalone mode reads the environment XML from a file instead of fetching it; a missing
		// file or failed connection stops construction with a RuntimeException.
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
				// connect(false), then marking the session local and valid, lets the rest of
				// startup treat the file-based environment as a live session.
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
			// Reached when any credential argument is non-null; the arguments only choose this
			// path, since the connection uses the data already stored in the current transaction.
			LogManager.logStartup("TIM", "AS4REQ", "Richiesta connessione AS400", "");
			LoocupSession ls = SessionManager.getInstance().getTransaction();
			int vRetryConnectionCount = 0;
			boolean isAuthorized=false;
			// Loops until the connection, the optional shared-folder authorization and environment
			// setup all succeed. In server mode a failure disconnects, sleeps for
			// LoocupSession.getDelay(attempt) and retries; elsewhere it escapes as a
			// RuntimeException.
			while (true) {
				try {
					ls.connect(true);
					// Autorizzo a fare net use
					String vSharedFolder = getAS400SharedFolder(ls.getXmlEnvironment());  		//Controllo se esiste una folder su AS400
					// Authorization is attempted until it succeeds once: isAuthorized stays true
					// across retries, and an empty folder skips it.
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
						// continue skips the break below, so the next pass reconnects.
						continue;
					} else {
						throw new RuntimeException(e);
					}
				}
				// Reached only when the whole try block succeeded.
				break;
			}
			iEnviromentPanel = new UIEnviromentPanel(this);	
			LogManager.logStartup("TIM", "AS4CON", "*** Connesso ad AS400", "");
		}
		// Runs in every mode, even with no credentials, so log settings and document styles are
		// ready before any panel is built.
		postConnectInit();
		LogManager.logStartup("TIM", "POSTCON", " Eseguito metodo postConnectInit()", "");
		// A jbInit failure is only logged; construction goes on with a partly built window.
		if (!MainApplication.SERVICE) {	
			try {
				jbInit();
			} catch (Exception e) {
				LogManager.error(e);
			}
		}
		LogManager.logStartup("TIM", "JBINIT", "Eseguito metodo jbInit()", "");
		// A Loading label fills the internal pane until showPanel replaces the content with the
		// first module.
		if (!MainApplication.SERVICE) {
			registerESCButton();
			JPanel vTmpPanel = new JPanel(new BorderLayout());
			JLabel vTmpLabel = new JLabel("Loading......");
			vTmpLabel.setFont(new Font("Dialog", Font.ITALIC, 26));
			vTmpLabel.setHorizontalAlignment(SwingConstants.CENTER);
			vTmpPanel.add(vTmpLabel, BorderLayout.CENTER);
			iInternalPane.add(vTmpPanel, BorderLayout.CENTER);
		}
		// Registration comes last so buildFrameCode sees every frame already open; the first frame
		// of a session gets code 0.
		iFrameCode = buildFrameCode();
		LogManager.logStartup("TIM", "BLDFRM", "Eseguito metodo buildFrameCode()", "");
		getOpenedFrames().put(iFrameCode, this);
	}
	/* Ricerca nell'XML d'ambiente la folder di rete condivisa (*AS400SHAREDFOLDER) e la memorizza in iAS400SharedFolder */

	String iAS400SharedFolder = null;
	/**
	 * Scans the environment XML as text, not as a parsed tree, for Cod="*AS400SHAREDFOLDER"
	 * followed by a Value attribute before the element's />; for Cod="*AS400SHAREDFOLDER"
	 * Value="DOCS"/> it returns DOCS. The first non-blank result is cached in iAS400SharedFolder
	 * and later calls return it without scanning.
	 */
	private String getAS400SharedFolder(String aXmlEnv){
		if (iAS400SharedFolder==null && aXmlEnv!=null) {
			String vShared = "Cod=\"*AS400SHAREDFOLDER\" ";
			int pos = aXmlEnv.indexOf(vShared);
			if (pos<0) {
				return null;
			}
			String vEndTag = "/>";
			// Both searches start past the Cod attribute, so only the /> and Value that follow it
			// count.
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
			// A blank value is not cached, so the next call scans again.
			if (vValue!=null && vValue.trim().length()>0) {
				iAS400SharedFolder = vValue;
			}
		}
		return iAS400SharedFolder;
	}



	private boolean execNetAut (String vSharedFolder) {
		boolean isAuthorized = false;

		try {
			if (vSharedFolder!=null && vSharedFolder.trim().length()>0) {
				// An empty drive and a timeout string of 30000 are passed to
				// FileUtility.requestNetUse as they are.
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
					// listFiles returns null when the path cannot be read as a directory, so this
					// is the real check that the share is reachable.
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
		// Needs the connection: the user and connection info recorded here come from the session.
		LogManager.setUser(getUser());
		LogManager.saveConnectionInfo(LogManager.CONN_INFO.START);	
		// Debug mode follows the application debug flag or communication logging; with either, the
		// INFO logger also drops to DEBUG, and communication logging alone lowers QUE.
		LogManager.setDebugMode(MainApplication.DEBUG || LogManager.isLogComEnabled());
		if (LogManager.isLogComEnabled()) {
			LogManager.setLogLevel(LOGGER.QUE, LogManager.LEVEL.DEBUG);
		}
		if ((MainApplication.DEBUG || LogManager.isLogComEnabled()) ){
			LogManager.setLogLevel(LOGGER.INFO, LogManager.LEVEL.DEBUG);		//APRO ANCHE IL LOG DI INFO
		}
		// UIFormModule configuration loads on its own thread and nothing here waits for it to
		// finish.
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
		// Form styles are read from the style setup element and then given to UIDocGenerator, in
		// that order, on the calling thread.
		Element vStylesEl = UIDocGenerator.retrieveFRMStyleSetup(UIDocGenerator.getStyleSetupElement(null));
		LogManager.logStartup("TIM", "FRMSTY", "Eseguita lettura stili UIFormModule", "");
		UIDocGenerator.loadDocumentStyleSetup(vStylesEl);
		LogManager.logStartup("TIM", "DOCSTY", "Eseguita lettura stili UIDocGenerator", "");

		//loggo le info sulla connessione
		if (LogManager.isLogComEnabled()) {
			// Connection details, every environment variable and every JVM system property are
			// logged only with communication logging on; keys are padded to 30 characters by
			// toSizedString.
			LogManager.log(LOGGER.INFO, "MainGuiFrame.postConnectInit : INFO CONNESSIONE ");
			LogManager.log(LOGGER.INFO, "AS400                         " + getSystem());
			LogManager.log(LOGGER.INFO, "USER                          " + getUser());
			LogManager.log(LOGGER.INFO, "ENV                           " + getDescAmbiente());
			LogManager.log(LOGGER.INFO, "CodConnessione                " + getClientSessionID());
			LogManager.log(LOGGER.INFO, "SessionId                     " + getServerSessionID());
			LogManager.log(LOGGER.INFO, "LOOCUP_VERSION                " + MainApplicationInfo.getJavaModuleVersion());
			Map vEnvMap = System.getenv();
			Set set = vEnvMap.keySet();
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
		// Checks for a missing transaction instead of catching exceptions; either way the result
		// is null.
		return SessionManager.getInstance().getTransaction() == null ? null : SessionManager.getInstance().getTransaction().getUser();
	}

	/**
	 * Any failure, such as no current transaction, gives null.
	 */
	public static String getSystem() {
		try {
			return SessionManager.getInstance().getTransaction().getServer();
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * False when there is no transaction or connection object.
	 */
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
		// Builds a popup child of aFather without connecting: it works in the current session and
		// records the father's top module as requester.
		super();
		addWindowFocusListener(this);
		iFather = aFather;
		try {
			iRequesterModuleCode = aFather.getLastModuleInStack().getStackCode();
		}
		catch (EmptyStackException exc) {
			if (MainApplication.DEBUG) {
				LogManager.warn(LOGGER.ALL, "constructor MainGuiFrame(MainGuiFrame aFather) - Warning: Cannot find requester code for new MainGuiFrame.", exc);
			} else {
				LogManager.warn(LOGGER.ALL, "constructor MainGuiFrame(MainGuiFrame aFather) - Warning: Cannot find requester code for new MainGuiFrame.");
			}
			// 0-1 is the stack code of the first module of frame 0, used when the father has no
			// module to point to.
			iRequesterModuleCode = "0-1";
		}

		// Set before jbInit; processWindowEvent, undo and buildAndSetTitle read it.
		iPopWindows = true;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// Closing is left to processWindowEvent, which runs F12 on the active panel instead of
		// letting Swing close the window.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		ToolTipManager vToolTipMan = ToolTipManager.sharedInstance();
		vToolTipMan.setDismissDelay(100000);

		try {
			jbInit();
		} catch (Exception e) {
			LogManager.error(e);
		}
		registerESCButton();
		iEnviromentPanel = new UIEnviromentPanel(this);
		// The title is built before the frame code exists; showPanel appends the session and stack
		// code later.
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
		// Stored on the current transaction, so each session keeps its own setup element.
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
		// Both trees are filtered again from freshly built cart documents; nothing happens until a
		// preferred panel exists.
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
		// The flag flips first so setHelpPanelVisible colours the F24 button from the new state.
		aPanel.iIsHelpPanelVisible = !aPanel.iIsHelpPanelVisible;
		setHelpPanelVisible(aPanel);	// Imposta la visibilita' del pannello a cui applicare il help
	}
	//===========================================================================

	// Commuta la visibilita' del pannello sulla sinistra associato al modulo grafico.
	public void togglePreferredPanelVisible(AbstractModulePanel aPanel) {
		// Same order as the help toggle: flag first, then setPreferredPanelVisible shows or hides
		// the panel and colours F22.
		aPanel.iIsPreferredPanelVisible = !aPanel.iIsPreferredPanelVisible;
		setPreferredPanelVisible(aPanel);	// Imposta la visibilita' del pannello a cui applicare il preferrito
	}
	//===========================================================================

	// Imposta la visibilita' del pannello sopra al modulo grafico.
	public void setHeaderPanelVisible(AbstractModulePanel aPanel) {
		if (aPanel!=null) {
			// Re-applies the panel's own flag, so the call syncs the header and the F20 colour
			// rather than toggling them.
			boolean vVisible = aPanel.isHeaderPanelVisible();
			aPanel.setHeaderPanelVisible(vVisible);
			// Modifica il colore del bottone F20 per informare l'utente che il pannello header e' "nascosto"
			if (iButtonPanel!=null) {
				UILoocupButton vButton = iButtonPanel.getFixedButton(AbstractModulePanel.F20_KEY);
				if (vButton!=null) {
					// Yellow marks a hidden header; otherwise the background of a fresh JButton is
					// copied to restore the default look-and-feel colour.
					if(!vVisible){
						vButton.setBackground(Color.yellow);
					}else{
						vButton.setBackground(new JButton().getBackground());
					}
				}
			}
		}
	}


	public void setPreferredPanelVisible(AbstractModulePanel aPanel) {
		if (iButtonPanel != null) {
			UILoocupButton vButton = iButtonPanel
					.getFixedButton(AbstractModulePanel.F22_KEY);
			if (vButton != null) {
				if (aPanel
						.isPreferredVisible() == false ) {
					vButton.setBackground(Color.yellow);
				} else {
					vButton.setBackground(new JButton().getBackground());
				}
			}
		}
		// Without a preferred panel nothing is shown or hidden; only an info line is logged.
		if (iPreferredPane != null) {
			iPreferredPane.setVisible(aPanel.isPreferredVisible());
		} else {
			Telbetix.smec_s.utility.LogManager.info("PREFERREDPANE",
					"iPreferredPane: null");
		}
	}

	public void setHelpPanelVisible(AbstractModulePanel aPanel) {
		if (iButtonPanel != null) {
			UILoocupButton vButton = iButtonPanel
					.getFixedButton(AbstractModulePanel.F24_KEY);
			if (vButton != null) {
				if (aPanel.isHelpVisible() == false ) {
					vButton.setBackground(Color.yellow);
				} else {
					vButton.setBackground(new JButton().getBackground());
				}
			}
		}
	}


	/**
	 * The window is brought forward through forceWindowFocus keyed by the title, so the title must
	 * be set before the frame is shown for the right window to be picked.
	 */
	public void setVisible(boolean aState) {
		super.setVisible(aState);

		if (aState) {
				DelphiFunctions.forceWindowFocus(getTitle());
		}
	}


	public String toString() {
		return "Finestra " + iFrameCode;
	}



	public UILoocupMenuBar getLoocupMenuBar() {
		// Built lazily; showPanel later replaces it with a menu bar bound to the new active panel.
		if (iLoocupMenuBar == null) {
			iLoocupMenuBar = new UILoocupMenuBar(this);
		}
		return iLoocupMenuBar;
	}

	/**
	 * Expects the menu bar to exist already; unlike getLoocupMenuBar it does not create one.
	 */
	public JCheckBoxMenuItem getDebugMenuItem() {
		return iLoocupMenuBar.getDebugMenuItem();
	}

	public void setFrameCode(String aFrameCode) {
		iFrameCode = aFrameCode;
	}




	/**
	 * Maps a label to each client folder and turns the map into a document with FileExplorer2Xml,
	 * replacing FILES_STRUCT_DOCUMENT. Relative paths start at the working directory; the
	 * temporary folder depends on the server session ID.
	 */
	public void loadFilesStruct() {
		Hashtable<String, String> vDirTable = new Hashtable<String, String>();
		vDirTable.put("Files di Cache", "." + File.separator + "LOOCUP_CAH");
		vDirTable.put("Dati dinamici", "." + File.separator + "LOOCUP_DAT");
		vDirTable.put("Icone", TelbetixIconUtility.getIconPath());
		vDirTable.put("Immagini", TelbetixImageUtility.getDefaultImagePath());
		vDirTable.put("Profili di collegamento", "." + File.separator
				+ "LOOCUP_PRF");
		vDirTable.put("Files di output", "." + File.separator + "LOOCUP_OUT");
		vDirTable.put("Files di script", "." + File.separator + "LOOCUP_SCP");

		vDirTable.put("Esempi", "." + File.separator + "LOOCUP_ESE");
		vDirTable.put("Setup", "." + File.separator + "LOOCUP_SET");
		vDirTable.put("Files temporanei", FileUtility.getLoocupTempFolder(
				getServerSessionID()).getAbsolutePath());
		vDirTable.put("Files di lavoro", "." + File.separator + "LOOCUP_WRK");
		vDirTable.put("Files Xml", "." + File.separator + "LOOCUP_XML");

		vDirTable.put("Directory utente", System.getProperty("user.home")
				+ File.separator + "Dati applicazioni" + File.separator
				+ "Loocup");

		FILES_STRUCT_DOCUMENT = new FileExplorer2Xml(vDirTable, -1).getXml();
	}

	public void setFather(MainGuiFrame aFather) {
		iFather = aFather;
	}

	public MainGuiFrame getFather() {
		return iFather;
	}


	public JPanel getInternalPanel() {
		return iInternalPane;
	}

	// Returns the lowest numeric code not yet used by an opened frame
	public String buildFrameCode() {
		int i;
		// Linear scan from 0: with frames 0, 1 and 3 open the result is 2. Needs an opened-frames
		// table for the current or default session.
		for (i = 0; getOpenedFrames().containsKey("" + i); i++) {
		}
		return "" + i;
	}

	public void toggleShortPanel() {
		// Toggles only when the CMDLINE authorization allowed the command line.
		if (AUTH_CMDLINE) {
			iShortPathPanelVisible = !iShortPathPanelVisible;
			this.getButtonPanel().getShortPathPanel().setVisible(
					iShortPathPanelVisible);
			repaint();
			// When hiding, focus returns to the active panel, if a module is opened, since
			// getActivePanel is null otherwise.
			if (!iShortPathPanelVisible && getActivePanel() != null) {
				getActivePanel().requestFocus();
			}
		}
	}



	public boolean isShortPathPanelVisible() {
		return iShortPathPanelVisible;
	}

	public AbstractModulePanel getActivePanel() {
		// iActivePanel may still hold a panel after the stack empties; this guard reports null
		// then.
		if (countOpenedModules() > 0) {
			return iActivePanel;
		}
		return null;
	}

	public UIButtonPanel getButtonPanel() {
		return iButtonPanel;
	}

	public String getFrameCode() {
		return iFrameCode;
	}

	public int countOpenedFrames() {
		return getOpenedFrames().size();
	}

	/**
	 * Same lookup as the private getOpenedFrames, except that any exception, such as a missing
	 * transaction, gives null.
	 */
	public static Hashtable<String, MainGuiFrame> getOpenedFramesList() {
		try {
			String codConn = SessionManager.getInstance().getTransaction()
					.getClientSessionID();
			if (SessionManager.getInstance().getTransaction()
					.getOpenedFrames() != null) {
				return SessionManager.getInstance().getTransaction()
						.getOpenedFrames();
			}
			else if (SessionManager.getInstance().isDefaultSession(codConn)
					|| SessionManager.getInstance().getDefaultSession()
							.getOpenedFrames() == null) {
				// A default session, or a default session without a table, has nothing to fall
				// back to.
				return null;
			} else {
				return SessionManager.getInstance().getDefaultSession()
						.getOpenedFrames();
			}
		} catch (Exception e) {
			return null;
		}

	}

	public int countOpenedModules() {
		return iOpenedModules.size();
	}

	public Stack<UIStackableObject> getOpenedModulesList() {
		return iOpenedModules;
	}

	public boolean isPopupWindow() {
		return iPopWindows;
	}

	public UIHeaderPanel getHeaderPanel() {
		return iHeaderPanel;
	}

	public UIPreferredPanel getPreferredPanel() {
		return iPreferredPane;
	}


	/**
	 * For AS400 and ASUP connections this returns the master connection code of the AS400 session, or null
	 * if that session is not set. Otherwise it returns the client session ID. With no transaction
	 * it returns null.
	 */
	public static String getServerSessionID() {
		if (SessionManager.getInstance().getTransaction() != null) {

			if (SessionManager.getInstance().getTransaction()
					.isAS400TelbetixConnection()) {

				if (SessionManager.getInstance().getTransaction()
						.getAs400Session() != null) {
					return SessionManager.getInstance().getTransaction()
							.getAs400Session().getCodConnAS400Master();
				}
				return null;

			}

			return SessionManager.getInstance().getTransaction()
					.getClientSessionID();
		}
		return null;

	}

	@Deprecated
	public static String getSessionID() {
		return getServerSessionID();
	}

	public static String getDefaultServerSessionID() {
		return iDefaultServerSessionID;
	}

	public static void setDefaultServerSessionID(
			String aDefaultServerSessionID) {
		iDefaultServerSessionID = aDefaultServerSessionID;
	}


	/**
	 * True when messages are disabled everywhere or the function's graphic mode is the batch
	 * constant; a null input counts as interactive unless messages are disabled.
	 */
	public static boolean isBatchMode(UIFunInputStructure aFunInpStr) {
		if (MainApplication.isMessagesDisabled()) {
			return true;
		}
		if (aFunInpStr != null) {
			String vMode = aFunInpStr.getModoGrafico();
			if (UIFunInputStructure.GRAPH_MODE_BCH.equals(vMode)) {
				return true;
			}
		}
		return false;
	}

	public static String getClientSessionID() {
		try {
			return SessionManager.getInstance().getTransaction()
					.getClientSessionID();
		} catch (Exception e) {
			return null;
		}
	}

	@Deprecated
	public static String getCodiceConnessione() {
		return getClientSessionID();
	}

	/**
	 * Returns the session's IngressoUtente value, which is not what getEnvironmentCode returns.
	 */
	@Deprecated
	public static String getCodiceAmbienteStatic() {
		try {
			return SessionManager.getInstance().getTransaction()
					.getIngressoUtente();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getEnvironmentCode() {
		try {
			return SessionManager.getInstance().getTransaction()
					.getEnvironmentCode();
		} catch (Exception e) {
			return null;
		}
	}

	
	/**
	 * Returns the same value as getEnvironmentCode.
	 */
	@Deprecated
	public static String getDescAmbiente() {
		try {
			return SessionManager.getInstance().getTransaction()
					.getEnvironmentCode();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Exit with confirmation dialogs and no restart.
	 */
	public void exit(boolean aControlledExit) {
		exit(aControlledExit, null, false,false);
	}

	public void exit(boolean aControlledExit, boolean aNoMessage) {
		exit(aControlledExit, null, false, aNoMessage);
	}

	/**
	 * Every step the user can cancel resets the exit-requested flag and returns. Throwables from
	 * the steps are only logged, so the final closeApplication call still runs after them.
	 */
	private void exit(boolean aControlledExit, String alternativeMessage,
			boolean aRestart, boolean aNoMessage) {
		// Set first so code reacting to the close knows the user asked for it; each cancel path
		// below sets it back to false.
		MainApplication.setExitRequestedFromUser(true);
		LoocupSession ls = SessionManager.getInstance().getTransaction();
		logMainGuiFrameExit("MainGuiFrame.exit()");
		// Interactive means a desktop run, neither server, service nor web application; only then
		// are field history and hints saved.
		boolean vIsInteractive = MainApplication.SERVER == false
				&& MainApplication.SERVICE == false
				&& MainApplication.isWEBAPP() == false;
		try {
			if (ls != null && vIsInteractive && OBJECT_FIELD_HISTORY_PERSISTENT) {
				UIObjectField.saveHistoryInFile(ls.getUser(), ls.getEnvironmentCode());
			}
		} catch (Throwable t) {
			LogManager.log(LogManager.LOGGER.ALL,
					"Closing Loocup. Controlled Exception -  Error saving object Field History",
					t);
		}
		try {
			// The next hint is prepared only for an interactive, connected session with hints
			// enabled.
			if (ls != null && ls.isConnected() && vIsInteractive && UIHintDialog.getVisualizableState()) {
				UIHintDialog.loadNextHint();
			}
		} catch (Throwable t) {
			LogManager
			.log(
					LogManager.LOGGER.ALL,
					"Closing Loocup. Controlled Exception -  Error loading next Hint",
					t);
		}
		try {
			
			if (UIFlowService.hasActiveFlows()) {
				// With aNoMessage the answer counts as 0 and the exit goes on; answer 1 keeps the
				// flows and aborts, any other answer stops all flows first.
				int vResponse = aNoMessage ? 0
						: ExtendedOptionPane
								.showQuestionDialog(
										this,
										LangManager
												.getMessage("TIT.0034"),
										LangManager
												.getMessage("MSG.0449"),
										0,
										1);
				if (vResponse == 1) {
					MainApplication.setExitRequestedFromUser(false);
					return;
				}
				else{
					UIFlowService.stopAllFlows();
				}
			} else if (MainApplication.isMessagesDisabled() == false) {
				// Asked only when no flow is active: alternativeMessage or the default close text,
				// and any answer other than 0 aborts.
				int vResponse = aNoMessage ? 0
						: ExtendedOptionPane
								.showQuestionDialog(
										this,
										LangManager
												.getMessage("TIT.0034"),
										alternativeMessage == null ? LangManager
												.getMsgDef("MSG.0471",
														"Confermi la chiusura di Looc.Up?")
												: alternativeMessage,
										0,
										1);
				if (vResponse != 0) {
					MainApplication.setExitRequestedFromUser(false);
					return;
				}
				
				// On restart a server status function is requested through the transaction before
				// closing; a failure there is swallowed.
				if (aRestart){
					try{
						SessionManager.getInstance().getTransaction().guiActionRequested("F(INT;JA_00_10;SER.STS) 1(J1;MNU;SER.STS)");
					} catch (Exception e){
						
					}
					
				}
			}

			Telbetix.smec_s.utility.LogManager.log(
					Telbetix.smec_s.utility.LogManager.LOGGER.BAS, 2,
					"Exit requested.");



			// Open 5250 sessions bring a second question, only for controlled exits with messages;
			// the text for several sessions carries their count.
			int vActive5250Sessions = get5250SessionManager()
					.countActiveSessions();
			if (vActive5250Sessions > 0 && aControlledExit && !aNoMessage) {
				int vResponse = 1;
				if (vActive5250Sessions == 1) {
					vResponse = ExtendedOptionPane
							.showQuestionDialog(
									this,
									LangManager
											.getMessage("TIT.0034"),
									LangManager
											.getMessage("MSG.0010"),
									0,
									1);
				} else {
					vResponse = ExtendedOptionPane
							.showQuestionDialog(
									this,
									LangManager
											.getMessage("TIT.0034"),
									LangManager
											.getMessage(
													"MSG.0011",
													"" + vActive5250Sessions),
									0,
									1);
				}
				if (vResponse == 1) {
					MainApplication.setExitRequestedFromUser(false);
					return;
				}
			}

			// Pending deferred events offer four choices: 0 cancels, 1 deletes the event file and
			// exits, 2 runs the save function and continues the exit, 3 opens event management and
			// cancels. Without a controlled exit, with aNoMessage or with no pending events, the
			// file is deleted.
			if (aControlledExit && !aNoMessage && EvtManager.hasPendingEvent()) {
				Object[] vOptions = { LangManager.getMsgDef("MSG.0001",
						"Annulla"), LangManager.getMsgDef("MSG.0779",
						"Esci senza salvare"), LangManager.getMsgDef(
						"MSG.0780", "Salva ed esci"), LangManager.getMsgDef(
						"MSG.0781", "Vai in gestione") };
				int vResp = ExtendedOptionPane.showOptionDialog(
						getFocusedGuiFrame(), LangManager.getMsgDef(
								"TIT.0034", "Attenzione"), LangManager
								.getMsgDef("MSG.0782",
										"Sono presenti eventi a gestione posticipata."),
						vOptions);

				switch (vResp) {
				case 0: {
					MainApplication.setExitRequestedFromUser(false);
					return;
				}
				case 1: {
					EvtManager.deleteFile();
					break;
				}
				case 2: {
					String vFun = "F(INT;JA_00_16;LAT.SAV)";
					UIFunctionDecoder vFunDec = new UIFunctionDecoder(vFun);
					UIExternalListenersManager.exec(this,
							vFunDec.getFunInput());
					// Case 2 clears the user flag yet still falls through to the close sequence.
					MainApplication.setExitRequestedFromUser(false);
					break;
				}
				case 3: {
					try {
						SessionManager
								.getInstance()
								.getTransaction()
								.guiActionRequested(
										"F(EXD;*SCO;)2(MB;SCP_SCH;EVTLAT)");
					} catch (Exception e) {

					}

					MainApplication.setExitRequestedFromUser(false);

					return;
				}
				}
				LogManager.logSYSOUT("Risposta=" + vResp);
			} else {
				EvtManager.deleteFile();
			}
			// Chronology and the active panel's settings are saved only for desktop runs, once
			// every question has been answered.
			if (MainApplication.SERVER == false
					&& MainApplication.SERVICE == false
					&& MainApplication.isWEBAPP() == false) {
				saveChronology();

				AbstractModulePanel vPanelToClose = getActivePanel();
				if (vPanelToClose != null) {
					vPanelToClose.saveSettingsOnExit();
				}
			} 
			if (CONSOLE_DIALOG != null) {
				CONSOLE_DIALOG.dumpConsole();
			}
		} catch (Throwable vT) {
			LogManager.log(LogManager.LOGGER.BAS,
					"Error in exit procedure. ", vT);
		}
		

		// Closes the whole application, not only this frame.
		SessionManager.getInstance().closeApplication(true);

	}

	/**
	 * Time of the previous exit log write in this instance, used for the delta column.
	 */
	long last = 0;
	File iExitLogFile = null;
	/**
	 * Timestamp pattern for each exit log line: day first, milliseconds last.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy-HH.mm.ss.SSS");

	/**
	 * Writes at most once per frame instance. iExitLogFile is set before the write, so later calls, and
	 * retries after a failed write, return immediately. For server "abc" and client "x1" the file
	 * is ABC_X1CLOSE_OPERATION.log. With no server ID it is _X1CLOSE_OPERATION.log.
	 */
	private void logMainGuiFrameExit(String aMsg) {
		if (iExitLogFile != null)
			return;
		LoocupSession ls = SessionManager.getInstance().getDefaultSession();
		try {
			if (ls != null) {
				StringBuilder fileName = new StringBuilder();
				if (ls.getServerSessionID() != null) {
					fileName.append(ls.getServerSessionID().toUpperCase());
				}
				fileName.append("_").append(
						ls.getClientSessionID().toUpperCase()).append(
						"CLOSE_OPERATION.log");
				iExitLogFile = new File(FileUtility
						.getLoocupAPPDATASubFolder("LOG"),
						fileName.toString());
				// Delta is 0 when this instance has written nothing before.
				long delta = (last > 0) ? (System.currentTimeMillis() - last)
						: 0;
				last = System.currentTimeMillis();
				FileUtility
						.write(
								sdf.format(Calendar.getInstance().getTime())
										+ "\t" + delta + "\t" + aMsg + "\r\n",
								iExitLogFile, true);
			} else {
				System.out
						.println("Sessione Nulla. Non riesco a scrivere informazioni sulla chiusura");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks a module ready by comparing its type with the port codes: SMEUICLT first, then
	 * SMETRAY, otherwise the registered external module with that code. If both ports hold the
	 * same value only the SMEUICLT flag is set. Synchronized on the frame, so notifications are
	 * handled one at a time.
	 */
	public synchronized void notifyExternalModuleInitialization(
			int aExternalModuleType) {
		if (aExternalModuleType == SMEUICLT_PORT)
		{
			MainApplication.setTELNET5250_MODULE_READY(true);
		} else if (aExternalModuleType == SMETRAY_PORT)
		{
			MainApplication.setSMETRAY_MODULE_READY(true);
		} else {
			UIExternalModule vExtModule = UIExternalModulesManager
					.getExternalModule(aExternalModuleType);
			if (vExtModule != null) {
				vExtModule.setReady(true);
			}
		}
	}

    /**
     * Records a dispatched event in the chronology unless it is technical: event, error, XML
     * error, undo, null, close and external events are skipped, as are JA_00_20 variable set, get
     * and delete calls, the COL program's CHG function, the program code given by
     * EncodingManager.filterForbiddenChars, and CFSER_02 on RE objects with parameter T-. After
     * recording, the tree module first in frame 0 reloads its chronology.
     */
    private void updateChronology(GenericGuiEvent aEvt) {

        UIFunInputStructure vFunInputStructure=aEvt.getFunInputStructure();

        String vEventType=aEvt.getEventType();


        // Eventi tecnici e funzioni di servizio non vengono registrati in cronologia
        if("EVT_EVENT".equalsIgnoreCase(vEventType)  ||
            "ERROR_EVENT".equalsIgnoreCase(vEventType) ||
            "XML_ERROR_EVENT".equalsIgnoreCase(vEventType) ||
            "UNDO_EVENT".equalsIgnoreCase(vEventType) ||
            "NULL_EVENT".equalsIgnoreCase(vEventType) ||
            "CLOSE_EVENT".equalsIgnoreCase(vEventType) ||
            "EXTERNAL_EVENT".equalsIgnoreCase(vEventType) ||
            (vFunInputStructure!=null &&
                "JA_00_20".equalsIgnoreCase(vFunInputStructure.getFunzione()) &&
             ("VAR.SET".equalsIgnoreCase(vFunInputStructure.getMetodo()) ||
              "VAR.GET".equalsIgnoreCase(vFunInputStructure.getMetodo()) ||
              "VAR.DEL".equalsIgnoreCase(vFunInputStructure.getMetodo())
             )
            ) ||
            (vFunInputStructure!=null &&
                "COL".equalsIgnoreCase(vFunInputStructure.getProgramma()) &&
             ("CHG".equalsIgnoreCase(vFunInputStructure.getFunzione())
             )
            ) ||
            (vFunInputStructure!=null && EncodingManager.filterForbiddenChars("B£AM3T").equalsIgnoreCase(vFunInputStructure.getProgramma())) ||
            (vFunInputStructure!=null &&
                ("CFSER_02").equalsIgnoreCase(vFunInputStructure.getFunzione()) &&
                ("RE").equalsIgnoreCase(vFunInputStructure.getTipoOggetto1()) &&
                ("T-").equalsIgnoreCase(vFunInputStructure.getParametroOggetto1())
            )
           ) return;
        // Without a function input both the text and the Exec attribute are the current time in
        // milliseconds.
        String vExec=""+GregorianCalendar.getInstance().getTimeInMillis();
        String vText=vExec;
        if(vFunInputStructure!=null) {
            vExec=vFunInputStructure.toString();
            // The text of the node the function was run from (the event's Testo) becomes its
            // description; setDescrizione turns an empty one into "Nessuna descrizione".
            vFunInputStructure.setDescrizione(aEvt.getTesto());
            vText=vFunInputStructure.getDescrizione();
            
        }
        updateChronology(vText,vExec);
        // Only the bottom module of frame 0 is refreshed, and only when it is a UITreeModule.
        Hashtable<String,MainGuiFrame> vFrameVect = getOpenedFramesList();

        if(vFrameVect!=null) {
            MainGuiFrame vFrame=vFrameVect.get("0");
            if(vFrame!=null) {

                Stack<UIStackableObject> vModuleStack=vFrame.getOpenedModulesList();
                if(vModuleStack!=null && vModuleStack.size()>0 && vModuleStack.firstElement() instanceof AbstractModulePanel) {
                    AbstractModulePanel vPanel=(AbstractModulePanel)vModuleStack.firstElement();
                    if(vPanel!=null && vPanel instanceof UITreeModule)
                    {
                        ((UITreeModule)vPanel).reloadChronology();
                    }

                }
            }
        }

    }

    @Override
    public void notifyFunctionPreviewText(String aString) {
        // Preview text goes to the centre status label, position 1.
        setTextStatusBarLabel(aString, 1);
    }

    @Override
    public void guiActionRequested(GenericGuiEvent evt) {
        // A single-argument request always creates a new panel (aNew true).
        guiActionRequested(evt,true);
    }

    /**
     * Decodifica la stringa di funzione in un evento grafico e lo esegue.
     * Se esiste la cartella AAA chiede prima conferma; se la decodifica
     * fallisce mostra un messaggio di errore.
     * @param aString
     */
    public void guiActionRequested(String aString){
        // When an AAA folder exists in the application data folder, a message naming the function
        // is shown and blocks until dismissed; execution then continues whatever the user does.
        File f = new File(FileUtility.getLoocupAPPDATASubpath("AAA"));
        if (f.exists()){
            JOptionPane.showMessageDialog(this, "Attendo conferma per esecuzione di "+aString+". Elimina cartella AAA per disabilitare richiesta conferma.");
        }
        FunctionToGuiEventDecoder vDecoder=new FunctionToGuiEventDecoder(this);
        GenericGuiEvent vEvt=vDecoder.getGuiEvent(aString);
        // A string that cannot be decoded gets an error dialog instead of an event.
        if(vEvt!=null)guiActionRequested(vEvt);
        else {
            ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"), LangManager.getMessage("MSG.0015", aString));
        }
    }

    public void guiActionRequestedFun(String aComponente,String aServizio,String aFunMetodo){
        // Builds F(component;service;method) with null parts left empty: TRE, null and X give
        // F(TRE;;X).
        StringBuilder b=new StringBuilder("F(");
        b.append(aComponente==null?"":aComponente).append(";");
        b.append(aServizio==null?"":aServizio).append(";");
        b.append(aFunMetodo==null?"":aFunMetodo).append(")");

        guiActionRequested(b.toString());
    }

    /**
     * Esegue una guiAction in un thread separato. Per le funzioni in modo
     * grafico BCHN usa (creandola se manca) la sessione batch; altrimenti
     * usa la transazione corrente.
     */
    public void guiActionRequested(GenericGuiEvent evt,boolean aNew){

        // Chooses the session the event must run in, then hands guiActionRequestedProc to a
        // SwingWorker together with that session ID and the aNew flag.
        GenericGuiEvent vFinEvt=evt;
        String vSessionID=null;
        // With messages enabled, events in BCHN graphic mode run in the batch session and always
        // as new; that session is created and connected on first use, with its own transaction
        // opened only for the setup. If creation fails, vSessionID stays null and the worker opens
        // no transaction.
        if(!MainApplication.isMessagesDisabled()) {
			if (evt != null && evt.getFunInputStructure() != null
					&& "BCHN".equals(evt.getFunInputStructure().getModoGrafico())) {
				aNew = true;
				LoocupSession ls = SessionManager.getInstance().getBatchSession();
				if (ls == null) {
					//Cerco di creare la connessione batch
					ls = SessionManager.getInstance().createBatchSession(MainGuiFrame.getSystem(), MainGuiFrame.getUser(),
							MainGuiFrame.getPassword(), MainGuiFrame.getCodiceAmbienteStatic());
					if (ls == null) {
						LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: impossibile creare connessione batch!");
					} else {
						SessionManager.getInstance().openTransaction(ls.getClientSessionID());
						try {
							ls.connect(false);
							ls.setLoocupRemoteResourceSession(false);
							ls.initEnvironment(false);
							vSessionID = ls.getClientSessionID();
							LogManager.debug(LogManager.LOGGER.ALL, "Creata connessione batch. ID: " + vSessionID);
						} catch (LoocupConnectionException ex) {
							try {
								ls.disconnect();
							} catch (Exception e) {
								LogManager.log(LogManager.LOGGER.ALL, LogManager.LEVEL.DEBUG, "IGNORED EXCEPTION", e, 100);
							}
							LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: impossibile creare connessione batch!");
						}
						// The transaction opened for setting up the batch session is closed here,
						// before the worker opens it again.
						SessionManager.getInstance().closeTransaction();
					}
				} else {
					vSessionID = ls.getClientSessionID();
				}
			} else {
				LoocupSession ls = SessionManager.getInstance().getTransaction();
				if (ls != null)
					vSessionID = ls.getClientSessionID();
				else
					vSessionID = null;
			}
		} else {
			LoocupSession ls = SessionManager.getInstance().getTransaction();
			vSessionID=ls!=null?ls.getClientSessionID():null;
		}

        final String vFinCodConn=vSessionID!=null?vSessionID:null;
        final boolean vFinNew=aNew;
        SwingWorker worker=new SwingWorker(){

            @Override
            public Object construct() {
                // Opening the captured session's transaction before processing, and closing it
                // afterwards, makes the request and the statistics run against that session.
                if(vFinCodConn!=null) {
                    SessionManager.getInstance().openTransaction(vFinCodConn);
                } 
                // t0 is taken even when logging is off. The elapsed time goes into the function
                // statistics (global and of the session, JA_00_59) and into the EVT_END entry.
                long t0=System.currentTimeMillis();
                if(LogManager.isLogComEnabled()) {
                    LogLoocup.log(LogManager.LOGGER.QUE, "1", "MainGuiFrame","EVT_INI", "guiActionReq.", vFinEvt!=null?vFinEvt.toString():"EVT NULLO");
                }
                guiActionRequestedProc(vFinEvt,vFinNew);
                long dt=System.currentTimeMillis()-t0;
                FunStatManager.getInstance().incrementNumManagedFun(dt);
                SessionStatManager.getInstance().incrementNumManagedFun(SessionManager.getInstance().getTransaction(), dt);
                if(LogManager.isLogComEnabled()) {
                    LogLoocup.log(LogManager.LOGGER.QUE, "2", "MainGuiFrame","EVT_END", "guiActionReq. TIME=\""+dt+"\"", vFinEvt!=null?vFinEvt.toString():"EVT NULLO");
                }
                if(vFinCodConn!=null) {
                    SessionManager.getInstance().closeTransaction();
                }
                return new Object();
            }
        };
        worker.start();
    }

    /**
     * Performs one request in this order: route it to another node when the function names a
     * client, record it in the chronology, re-show the 5250 frame, open a popup frame when wanted,
     * complete open function fields, forward it to a named server, then build the module for the
     * event's concrete type. Afterwards the requester's external module or father frame learns the
     * new state, and the frame is hidden or undo listeners notified as the branch asked. Branches
     * that finish the event themselves return early.
     */
    public void guiActionRequestedProc(final GenericGuiEvent evt,boolean aNew) {

        //Questo controllo serve per capire se la richiesta deve essere spedita ad un client
        //se e' CLIENT lo deve mandare al server se è SERVER lo manda al CLIENT
        if (evt.getFunInputStructure() != null && StringUtility.isNotEmptyString(evt.getFunInputStructure().getClient())) {
            // In client or server node mode the request is forwarded, a client sending it to the
            // server and the server to the named node, and finished at once without local
            // dispatch.
            String vClient = evt.getFunInputStructure().getClient();
            if (MainApplication.CLIENT || MainApplication.SERVER) {
                if (StringUtility.isNotEmptyString(vClient)) {
                    if (MainApplication.CLIENT) {
                        // Se siamo su un client e la richiesta ad un altro client devo rediregere a server
                        UILoocupClient vCli = MainApplication.getLoocupClient();
                        vCli.sendCommand(evt);
                    } else if (MainApplication.SERVER) {
                        MainApplication.getLoocupServer().requestCommandToNode(vClient, evt.getFunInputStructure());
                    }
                    notifyFinishedGuiEvent(evt);
                    return;
                }
            } else { // Sono una gui installata
                // An installed GUI forwards only SERVER.-prefixed targets, through the server
                // dispatcher with 60 as last argument; dispatcher errors are logged and the event
                // is finished anyway.
                if (vClient.toUpperCase().startsWith("SERVER.")) {
                    try {
                        MainApplication.getServerDispatcher().sendCommand(evt.getFunInputStructure(), 60);
                    } catch (LoocupServerDispatcherException vExc) {
                        LogManager.error(vExc);
                    }
                    notifyFinishedGuiEvent(evt);
                    return;
                } else { // se la richiesta contiene un client diverso da se stessi blocco
                    // Any other target is refused: the text goes to the log when messages are
                    // disabled, else to a dialog owned by this frame if visible or by no frame;
                    // the event is finished in error state.
                    String vError = "CLIENT REQUEST ERROR: cannot see the " + vClient + " client instance";
                    if (MainApplication.isMessagesDisabled()) {
                        LogManager.error(vError);
                    } else if(isVisible()){
                      ExtendedOptionPane.showErrorDialog(this, "Error", vError);
                    }else{
                      // Errori che possono capitare in costruzione del frame,
                      // quando non è ancora stato rappresentato.
                      ExtendedOptionPane.showErrorDialog(null, "Error", vError);
                    }
                    evt.setErrorState(vError);
                    notifyFinishedGuiEvent(evt);
                    return;
                }
            }
        }
        //fine controllo
        evt.addGuiEventFinishedListener(this);

        // This frame was just added as finish listener, so onFinishedGuiEvent can store the result
        // in the wait parameter's VAR; vHideCurrentFrame is set by branches whose result is shown
        // outside this frame.
        boolean vHideCurrentFrame = false;
        /** Se lo storico non e' disabilitato dalle variabili e
         * non sono un server registro nella cronologia
         */

        if(!"1".equalsIgnoreCase(UIVariableManager.getVarValue("CHR.OFF"))
            && !MainApplication.SERVER)
        {
          // History is kept unless the CHR.OFF variable is 1 or the process runs as server.
          updateChronology(evt);
        }
        /** La finestra creata in precedenza va gestita come finestra figlia per
         * la emulazione 5250
         */

        if(evt instanceof Telnet5250Event && TELNET_5250_FRAME != null) {
            // A 5250 frame already exists: it is re-parented to this frame and its last panel
            // shown, and no module is built.
            TELNET_5250_FRAME.setFather(this);
            TELNET_5250_FRAME.showLastPanelInStack(false);
            return;
        }

        // vFrame starts as this frame and is replaced by a new popup when one opens; vNewFrame
        // tells the post-dispatch code that the result is not a panel pushed on this frame.
        MainGuiFrame vFrame = this;
        boolean vNewFrame = false;
        boolean vModalFrame = evt.getModal();
        UIStackableObject vRequesterModule = null;
        try{
          // The top module becomes the requester; with an empty stack no requester code is set and
          // vRequesterModule stays null, which skips the post-dispatch block.
          vRequesterModule = getOpenedModulesList().peek();
          evt.setRequesterCode(vRequesterModule.getStackCode());
        }catch(EmptyStackException e){}

        // Published events run without the wait cursor.
        if(!(evt instanceof EvtEvent)){//Se non è un evento pubblicato
          CursorUtility.setWaitCursor(this);
        }

        // && binds tighter than ||, so this reads: FlowEvent, or Telnet5250Event, or frame 0 with
        // the console on and an event that is not internal.
        if(evt instanceof FlowEvent || evt instanceof Telnet5250Event ||
           getFrameCode().equals("0")&& WITH_CONSOLE && !(evt instanceof InternalEvent)){
            evt.setPopupRequested(true);
        }

        UIFunInputStructure vFunInpStr = evt.getFunInputStructure();

        /** Richiesta di anteprima */
        if (evt.isPreviewRequested() && !(evt instanceof ErrorEvent)) {
            // A preview opens the preview dialog and builds no module here; preview dispatches
            // again only if the user confirms.
            preview(vFrame, vFrame, evt.getTipo(), evt.getParametro(),
                evt.getCodice(), evt.getTesto(), evt.getIcona(), vFunInpStr.toString());
            vNewFrame = true;
            CursorUtility.setDefaultCursor(this);
        } else {

                Document vXMLDocument=null;
                //Se l'evento ha un xml statico alllora dovra' utilizzare il document da quello direttamente
                if( evt.hasStaticXML() )
                {
                  // With static XML the module is built from the event's own document instead of
                  // XML read from the provider.
                  vXMLDocument   = evt.getXMLAsDocument();
                }

                // Error, undo, XML error and published events never open a popup, even when one
                // was requested.
                if (evt.isPopupRequested() && !(evt instanceof ErrorEvent) && !(evt instanceof UndoEvent) && !(evt instanceof XMLErrorEvent) && !(evt instanceof EvtEvent)) {
                    /**************************************************************************
                     * Condizioni di segmentazione di interfaccia su un nuovo frame
                     **************************************************************************/
                    vFrame = new MainGuiFrame(this);
                    // The popup gets the requested size, centred, or the whole usable screen area
                    // plus the maximized state.
                    Dimension vPopupFrameDimension=evt.getPopupFrameDimension();
                    if(vPopupFrameDimension!=null)
                    {
                      vFrame.setSize(vPopupFrameDimension);
                      FrameUtilites.centraFinestra(vFrame);
                    }else{
                      // a tutto schermo anche dove nessun window manager gestisce la massimizzazione (come il frame principale)
                      vFrame.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
                      vFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
                    }
                    vNewFrame = true;
                }


                // Completamento del campo funzione se necessario
                if (vFunInpStr != null && (vFunInpStr.hasOpenFields() || vFunInpStr.hasSetupFunzione())) {
                    // Open fields or a setup function are filled through a completion dialog; with
                    // an external mirror panel active the dialog has no owner frame.
                    UIFunctionCompletion vFunComp = null;

                    if (getActivePanel() instanceof ExtRequestMirrorPanel) {
                        vFunComp = new UIFunctionCompletion((Frame) null, vFrame);
                    } else {
                        vFunComp = new UIFunctionCompletion(vFrame, vFrame);
                    }

                    vFunInpStr = vFunComp.complete(vFunInpStr);

                    // A null result means the user cancelled: the popup registration is dropped,
                    // the cursor reset and the previous panel shown again.
                    if (vFunInpStr == null) {
                        //il completamento è stato annullato
                        annullGuiEventRequest( evt,vFrame);
                        return;
                    } else {
                        evt.setFunInput(vFunInpStr);
                    }
                }
            /** Fine gestione completamento */

                    //Controllo se la richiesta doveva essere spedita ad un server!
                    //NB: se il formulario è stato costruito da una struttura xml evito anche questo controllo altrimenti perdo la struttura del form
                    if( evt.getFunInputStructure() != null && StringUtility.isNotEmptyString(evt.getFunInputStructure().getServer()) &&
                        !evt.hasStaticXML() ) {
                      //Se ho come server una stringa non nulla devo spedire messaggio ad un server specifico
                      UIExternalServiceRequester.requestService(vFrame, evt.getFunInputStructure());
                      // Once handed to the named server the request ends here; static-XML events
                      // skip this forwarding so the form structure built from that XML is kept.
                      CursorUtility.setDefaultCursor(this);
                      notifyFinishedGuiEvent(evt);
                      return;
                    }



                // Action events need the 5250 module: on Linux they are cancelled, and when the
                // module is not ready a wait thread starts and the current request is cancelled,
                // to be issued again by that thread.
                if (evt instanceof TelbeTixActionEvent) {
                    if(MainApplication.IS_OS_LINUX){
                      annullGuiEventRequest( evt,vFrame);
                      return;
                    }

                    if (!MainApplication.TELNET5250_MODULE_READY) {

                        // vResponse is fixed at 1, so the wait thread always starts.
                        int vResponse = 1;

                  if (vResponse == 1){
                    final GenericGuiEvent    vFinalEvt = evt;
                    final MainGuiFrame       vFinalFrame = vFrame;
                    final String vFinCodConn;

                    LoocupSession ls=SessionManager.getInstance().getTransaction();
                    // Captured so the wait thread, which runs apart from this request, can reopen
                    // the same transaction before issuing the event again.
                    vFinCodConn=(ls!=null? ls.getClientSessionID():null);

                      Thread vWaitThread=new Thread(){
                        public void run(){
                          JDialog vDlg=new JDialog(vFinalFrame,"Wait",false);
                          String module = LangManager.getMsgDef("LAB.0408", "EMULATORE");

                          vDlg.getContentPane().add(new JLabel( "<html><body><h4 align=\"center\">"+LangManager.getMessage("MSG.0004", module)+"</h4></body></html>"));

                          vDlg.pack();
                          FrameUtilites.centraFinestra(vDlg);
                          vDlg.show();

                          int vLoop=0;
                          // Polls once a second; past MODULE_TEST_LOOP_LIMIT polls it calls exit
                          // with a restart prompt. An interrupt ends the wait and the event is
                          // issued again anyway.
                          while (!MainApplication.TELNET5250_MODULE_READY) {
                              vLoop++;
                              if (vLoop > MODULE_TEST_LOOP_LIMIT) {
                                LogManager.logSYSOUT("Module SMEUICLT did not start, exit");
                                MainGuiFrame.this.exit(false, LangManager.getMsgDef("MSG.0798",
                                    "Il modulo %0 non si e' avviato correttamente. Riavvio adesso?", module), true, false);
                              }
                              LogManager.logSYSOUT("Module SMEUICLT not ready... wait for " +
                                                      (MODULE_TEST_LOOP_LIMIT - vLoop) + " secs.");
                              try {
                                Thread.sleep(1000);
                              } catch (InterruptedException exc) {
                                LogManager.error(exc);
                                break;
                              }
                          }
                          vDlg.hide();
                          vDlg=null;

                          if(vFinCodConn!=null){
                              SessionManager.getInstance().openTransaction(vFinCodConn);
                          }
                          // Issues the original event again through the asynchronous entry point
                          // once the module reports ready.
                          vFinalFrame.guiActionRequested(vFinalEvt);
                          if(vFinCodConn!=null){
                              SessionManager.getInstance().closeTransaction();
                          }
                        }
                      };
                      vWaitThread.start();
                    }
                    annullGuiEventRequest( evt,vFrame);
                    return;
                }

                    // A null result from the 5250 session manager shows its own error title and
                    // text when it has them, otherwise a generic warning, and ends without
                    // finishing the event; on success this frame is hidden after dispatch.
                    if (get5250SessionManager().requestAction(vFrame, vFunInpStr, evt) == null) {

                        if (StringUtility.isNotEmpty(get5250SessionManager().getErrorMessage())) {
                            ExtendedOptionPane.showWarningDialog(this,
                                get5250SessionManager().getErrorTitle(),
                                get5250SessionManager().getErrorMessage());
                            CursorUtility.setDefaultCursor(this);
                            return;
                        } else {
                            ExtendedOptionPane.showWarningDialog(this,
                                LangManager.getMessage("MSG.0127"),
                                LangManager.getMessage("MSG.0012"));
                            CursorUtility.setDefaultCursor(this);
                            return;
                        }
                    } else {
                        vHideCurrentFrame=true;
                    }
                } else if (evt instanceof TreeEvent) {
                    TreeEvent vTreeEvt = (TreeEvent) evt;
                    // Tree events read their XML from the provider when no static XML is attached;
                    // a result that cannot be parsed ends the request.
                    if( vXMLDocument==null )
                    {
                      String vXml = UIXmlProvider.readXml(MainGuiFrame.this,vFunInpStr);
                      vXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(vXml);
                    }
                    if (vXMLDocument == null) {
                        return;
                    }
                    UITreeModule vTreePanel = new UITreeModule(vFrame, vFunInpStr, vXMLDocument, false, vTreeEvt.getSubType());
                    vTreePanel.setGuiEvent(vTreeEvt);
                    vFrame.showPanel(vTreePanel, aNew);
                } else if (evt instanceof UndoEvent) {
                    // Pops this frame's stack; see undo.
                    undo((UndoEvent)evt);
                } else if (evt instanceof GridEvent) {
                    GridEvent vEvt = (GridEvent) evt;

                    // Grid panels receive the static document, which is null when the event has
                    // none.
                    UITabellaTablePanel vGridPanel = new UITabellaTablePanel(vFrame, vFunInpStr,false, vXMLDocument);
                    vGridPanel.setGuiEvent(vEvt);
                    vFrame.showPanel(vGridPanel, aNew);
                } else if (evt instanceof FeedbackEvent) {
                    // Feedback events show no panel: their XML, static or read from the provider,
                    // becomes the originated result, cut down to the Messaggi element, and the
                    // event is finished here.
                    if (vFunInpStr != null) {
                        //Se l'evento ha un xml statico allora lo uso come testo da usare nel messaggio.
                        Document vXmlDoc=null;
                        if( evt.hasStaticXML() )
                        {
                          //Utilizzo l'xml statico dall'evento e ne faccio il parsing
                          vXmlDoc=evt.getXMLAsDocument();
                        }else{
                          //Leggo una possibile expansion nel caso dovesse esistere.
                          String vXml = UIXmlProvider.readXml(this,vFunInpStr, vXMLDocument);
                          vXmlDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
                        }
                        Element vEsiti = null;
                        if( vXmlDoc != null ) {
                            evt.setOriginatedResult(vXmlDoc.asXML());
                            vEsiti = vXmlDoc.getRootElement().element("Messaggi");
                        }

                        if (vEsiti != null) {
                            int i = 1;
                            //Ciclo su una copia dei messaggi assegnando un nome progressivo a quelli che non lo hanno
                            ArrayList<Element> vElList = new ArrayList(vEsiti.elements("Messaggio"));
                            for (Element vMessageElement : vElList ) {
                              if (vMessageElement.attributeValue("Name") == null) {
                                    vMessageElement.addAttribute("Name", "" + i++);
                              }
                            }

                            // Only the Messaggi subtree replaces the full XML as result; when it
                            // cannot be rebuilt the full XML stays.
                            Document vRetDoc = UIXmlUtilities.buildDocumentFromXmlString(vEsiti.asXML());//Prendo solo i messaggi dall'xml
                            if(vRetDoc!=null){ //Se lo recupero...
                              evt.setOriginatedResult(vRetDoc.asXML());
                            }
                        }
                    }

                    // A notify text shows the last stacked panel again with that text.
                    String vNotify = vFunInpStr != null ? vFunInpStr.getNotify() : null;
                    if (StringUtility.isNotEmptyString(vNotify) == true) {
                        showLastPanelInStack(false, vNotify);
                    }

                    // Finalizzo
                    notifyFinishedGuiEvent(evt);
                    return;
                } else if (evt instanceof InternalEvent) {
                    // Internal events only produce XML, which becomes the originated result before
                    // the event is finished; a function input is required, since getNotify is
                    // called on it.
                    String vOriginatedXml = UIXmlProvider.readXml(vFrame, vFunInpStr, vXMLDocument);

                    evt.setOriginatedResult(vOriginatedXml);

                    String vNotify = vFunInpStr.getNotify();
                    if (StringUtility.isNotEmptyString(vNotify) == true) {
                        showLastPanelInStack(false, vNotify);
                    }
                    // Counts as a new frame, so the requester is told to hide rather than resume.
                    vNewFrame=true;
                    notifyFinishedGuiEvent(evt);
                } else if (evt instanceof ErrorEvent) {
                    ErrorEvent vEvt = (ErrorEvent) evt;
                    boolean vShowMessage=true;
            if(vShowMessage){
              // Error events show one message built from the short and detailed text and return
              // before the post-dispatch block.
              LoocupMessage vMessageObj = new LoocupMessage(vFrame, vEvt.getErrorMessage(), vEvt.getDetailedErrorMessage(),
                        95, "INFO", null);
              Element vMessaggioEl = vMessageObj.getMessageAsXml();
                      UIMessageShower vShower = new UIMessageShower(vFrame);
              vShower.displaySingleMessage(vMessaggioEl);
            }
          return;
                } else if (evt instanceof XMLErrorEvent) {
                    XMLErrorEvent vEvt = (XMLErrorEvent) evt;
                    boolean vShowMessage=true;
                    if(vShowMessage){
                      // XML errors show a generic error dialog and open the offending XML in the
                      // debug viewer.
                      ExtendedOptionPane.showErrorDialog(this,
                                                       "Error",
                                                       LangManager.getMessage("MSG.0013"));
                      XmlDebug vDbg = new XmlDebug();
                      vDbg.showXml(vEvt.getXml());
                    }
            return;
                } else if (evt instanceof DocEvent) {
                    DocEvent vEvt = (DocEvent) evt;
                    // Document modules receive the static document, which may be null.
                    UIDocAbstract vDocModule = new UIDocAbstract(vFrame, vFunInpStr, vXMLDocument);
                    vDocModule.setGuiEvent(vEvt);
                    vFrame.showPanel(vDocModule, aNew);
                } else if (evt instanceof EditEvent) {
                    EditEvent vEvt = (EditEvent) evt;
                    // Editors need a parsed document: a failed read shows an explanatory message
                    // and cancels the request.
                    if( vXMLDocument==null )
                    {
                      String vXml = UIXmlProvider.readXml(this,vFunInpStr);
                      vXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(vXml);
                    } // chiusura if documento nullo
                    if (vXMLDocument == null) {
                              Element vMessaggioEl = null;
                              LoocupMessage vMessageObj = new LoocupMessage(new Object(), "Apertura documento fallita.<br>Controllare il contenuto",
                                                              "L'apertura del documento relativo alla funzione " +
                                                              vFunInpStr.toString() +
                                                              " e' fallita a causa del seguente errore generale: Documento XML non valido." +
                                                              " Consultare i log per maggiori informazioni",
                                                              65, "INFO", null);
                              vMessaggioEl = vMessageObj.getMessageAsXml();
                              UIMessageShower vShower = new UIMessageShower(vFrame);
                              vShower.displaySingleMessage(vMessaggioEl);

                        annullGuiEventRequest( evt,vFrame);
                        return;
                    } // chiusura if errore documento nullo
                    UIDocEditor vDocModule = new UIDocEditor(vFrame, vFunInpStr, vXMLDocument);
                    vDocModule.setGuiEvent(vEvt);
                    vFrame.showPanel(vDocModule, aNew);
                } else if (evt instanceof EditViewEvent) {
                    EditViewEvent vEvt = (EditViewEvent) evt;
                    // Edit-view events render HTML, producing an image first in IMG graphic mode;
                    // the full XML output is parsed again and handed to the SMETRAY module through
                    // UIExternalInvoker.
                    UIHtmlDocGenerator vEngine = new UIHtmlDocGenerator(vFrame, vXMLDocument, vFunInpStr);
                    if(UIFunInputStructure.GRAPH_MODE_IMG.equalsIgnoreCase(evt.getFunInputStructure().getModoGrafico())){
                      vEngine.getImage();
                    }
                    String vXmlResult = vEngine.getXmlCompleteOutputAsString(MainApplication.ENCODING);
                    vXMLDocument = UIXmlUtilities.buildDocumentFromXmlString(vXmlResult, MainApplication.ENCODING);
                    UIExternalInvoker vExternalInvoker = new UIExternalInvoker(SMETRAY_PORT, vXMLDocument);

                    boolean vResult = false;
                    try {
                        vResult = vExternalInvoker.functionRequestManager(vFrame, vFunInpStr,
                            true, vEvt);
                    } catch (Exception exc) {
                        LogManager.logSYSOUT("Exec error in vExternalInvoker.functionRequestManager()");
                        LogManager.error(exc);
                        vResult = false;
                    }
                } else if (evt instanceof ExternalEvent) {
                  // External events are cancelled on Linux.
                  if(MainApplication.IS_OS_LINUX){
                      annullGuiEventRequest( evt,vFrame);
                      return;
                  }

                    ExternalEvent vEvt = (ExternalEvent) evt;
                    int vExternalModulePort = vEvt.getExternalModulePort();

                    UIExternalInvoker vExternalInvoker = null;

                    // The target frame needs a menu bar before the external invoker runs, so one
                    // is built when missing.
                    if (vFrame.iLoocupMenuBar == null) {
                        vFrame.iLoocupMenuBar = new UILoocupMenuBar(vFrame);
                    }

                    if (vExternalModulePort == SMETRAY_PORT) {
                        // SMETRAY not ready: a wait dialog and polling thread start, the current
                        // request is cancelled, and the thread issues it again once the module
                        // reports ready.
                        if (!MainApplication.SMETRAY_MODULE_READY) {
                            int vResponse = 1;

                            if (vResponse == 1) {
                                final GenericGuiEvent    vFinalEvt = evt;
                                final MainGuiFrame       vFinalFrame = vFrame;
                                final String             vFinCodConn;

                                LoocupSession ls=SessionManager.getInstance().getTransaction();
                                vFinCodConn=(ls!=null? ls.getClientSessionID():null);

                                Thread vWaitThread = new Thread() {
                                        public void run() {
                                            JDialog vDlg = new JDialog(vFinalFrame, "Wait", false);
                                            String module = LangManager.getMsgDef("LAB.0409", "GRAFICO");
                                            vDlg.getContentPane().add(new JLabel( "<html><body><h4 align=\"center\">"+LangManager.getMessage("MSG.0004", module)+"</h4></body></html>"));
                                            vDlg.pack();
                                            FrameUtilites.centraFinestra(vDlg);
                                            vDlg.show();

                                            int vLoop = 0;

                                            while (!MainApplication.SMETRAY_MODULE_READY) {
                                                vLoop++;
                                                if (vLoop > MODULE_TEST_LOOP_LIMIT) {
                                                    LogManager.logSYSOUT("Module SMETRAY did not start, exit");
                                                    MainGuiFrame.this.exit(false, LangManager.getMsgDef("MSG.0798",
                                                        "Il modulo %0 non si e' avviato correttamente. Riavvio adesso?", module), true, false);
                                                }
                                                LogManager.logSYSOUT("Module SMETRAY not ready... wait for " +
                                                        (MODULE_TEST_LOOP_LIMIT - vLoop) + " secs.");
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException exc) {
                                                    LogManager.error(exc);
                                                }
                                            }

                                            vDlg.hide();

                                            if(vFinCodConn!=null){
                                                SessionManager.getInstance().openTransaction(vFinCodConn);
                                            }
                                            vFinalFrame.guiActionRequested(vFinalEvt);
                                            if(vFinCodConn!=null){
                                                SessionManager.getInstance().closeTransaction();
                                            }

                                        }
                                    };
                                vWaitThread.start();
                            }
                            annullGuiEventRequest( evt,vFrame);
                            return;
                        }
                        vExternalInvoker = new UIExternalInvoker(SMETRAY_PORT, vXMLDocument);
                    } else {
                        // Other ports are looked up among registered external modules; an unknown
                        // port shows an error and ends the request.
                        UIExternalModule vExtModule = UIExternalModulesManager.getExternalModule(vExternalModulePort);

                        if (vExtModule == null) {
                            ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"),
                                LangManager.getMessage("MSG.0016"));
                            return;
                        } else if (!vExtModule.isReady()) {

                            // A registered module that is not ready is polled without a dialog;
                            // the request ends here uncancelled and the thread issues it again
                            // through this frame.
                            final GenericGuiEvent    vFinalEvt = evt;
                            final UIExternalModule   vFinalExtModule = vExtModule;
                            final String             vFinCodConn;

                            LoocupSession ls=SessionManager.getInstance().getTransaction();
                            vFinCodConn=(ls!=null? ls.getClientSessionID():null);

                            Thread vWaitThread = new Thread() {
                                    public void run() {

                                        int vLoop = 0;

                                        while (!vFinalExtModule.isReady()) {
                                            vLoop++;
                                            if (vLoop > MODULE_TEST_LOOP_LIMIT) {
                                                LogManager.logSYSOUT("Module" + vFinalExtModule.getCode() + "did not start.");
                                                MainGuiFrame.this.exit(false, LangManager.getMsgDef("MSG.0798",
                                                        "Il modulo %0 non si e' avviato correttamente. Riavvio adesso?",
                                                        vFinalExtModule.getCode()+""), true, false);
                                            }

                                            LogManager.logSYSOUT("External module " + vFinalExtModule.getCode()
                                                + " not ready... wait for " + (MODULE_TEST_LOOP_LIMIT - vLoop) + " secs.");

                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException exc) {
                                                LogManager.error(exc);
                                            }
                                        }

                                            if(vFinCodConn!=null){
                                                SessionManager.getInstance().openTransaction(vFinCodConn);
                                            }
                                            guiActionRequested(vFinalEvt);
                                            if(vFinCodConn!=null){
                                                SessionManager.getInstance().closeTransaction();
                                            }
                                    }
                                };
                            vWaitThread.start();
                            return;
                        }

                        vExternalInvoker = new UIExternalInvoker(vExtModule.getPort(), vXMLDocument);
                    }

                    // Registered requests stay stacked on this frame, unregistered ones count as
                    // new frames. A registered success outside a popup hides this frame, and any
                    // failure ends the request.
                    boolean vResult = false;
                    try {
                        vResult = vExternalInvoker.functionRequestManager(vFrame, vFunInpStr,
                            vEvt.isRegistred(), vEvt);
                        if(!vEvt.isRegistred()){
                          vNewFrame = true;
                        }
                    } catch (Exception exc) {
                        LogManager.logSYSOUT("Exec error in vExternalInvoker.functionRequestManager()");
                        LogManager.error(exc);
                        vResult = false;
                    }

                    if (vResult && !vEvt.isPopupRequested() && vEvt.isRegistred()) {
                        vHideCurrentFrame=true;
                    }
                    if (vResult == false) {
                        return;
                    }
                } else if (evt instanceof DocOpenEvent) {
                    // Document openers and DB migration work on their own and both count as new
                    // frames.
                    UIDocOpener vDocOpener = new UIDocOpener(vFrame, vFunInpStr);
                    vNewFrame=true;
                } else if (evt instanceof DBMigrationEvent) {
                    new UIDBMigrationModule(this, vFunInpStr);
                    vNewFrame=true;
                } else if (evt instanceof GanttEvent){
                    GanttEvent vEvt = (GanttEvent)evt;
                    // Gantt events choose by program: GNT opens the scheduler, GND with a function
                    // starting *GNTDIB, *GNTRIS or *GNTTEST the newer Gantt, any other GND a tree
                    // table; other programs build nothing.
                    if (vFunInpStr.getProgramma().equals("GNT")) {
                      UISchedulerModule vGantt = new UISchedulerModule(vFrame, vFunInpStr,vXMLDocument);
                      vGantt.setGuiEvent(vEvt);
                      vFrame.showPanel(vGantt, aNew);
                    } else if (vFunInpStr.getProgramma().equals("GND")
                            &&
                            (
                            StringUtility.startsWith(vFunInpStr.getFunzione(),"*GNTDIB",true)||
                            StringUtility.startsWith(vFunInpStr.getFunzione(),"*GNTRIS",true)||
                            StringUtility.startsWith(vFunInpStr.getFunzione(),"*GNTTEST",true))
                            ){
                      UIGanttNew vGantt = new UIGanttNew(vFrame, vFunInpStr,vXMLDocument);
                      vGantt.setGuiEvent(vEvt);
                      vFrame.showPanel(vGantt, aNew);
                    } else if (vFunInpStr.getProgramma().equals("GND")) {
                      UITreeTableModule vGantt = new UITreeTableModule(vFrame, vFunInpStr,vXMLDocument);
                      vGantt.setGuiEvent(vEvt);
                      vFrame.showPanel(vGantt, aNew);
                    }
                } else if (evt instanceof WorkflowEvent){
                    WorkflowEvent vEvt = (WorkflowEvent)evt;
                    UIWorkflowDesignModule vPetri=new UIWorkflowDesignModule(vFrame, vFunInpStr,vXMLDocument);
                    vPetri.setGuiEvent(vEvt);
                    File vImgFile=null;
                    String vOriginatedResult=null;
                    // In IMG graphic mode the module only renders an image: its path is wrapped in
                    // an internal JA_00_05 LIS.RIC function whose XML reply becomes the result,
                    // the module is undone and the event finished; otherwise the module is shown.
                    if("IMG".equalsIgnoreCase(vFunInpStr.getModoGrafico())){
                        vImgFile=vPetri.getImage();
                        vOriginatedResult=vImgFile!=null?vImgFile.getAbsolutePath():null;
                        UIFunInputStructure vStruct = UIFunctionDecoder.getFunInputStructure(
                                "F(INT;JA_00_05;LIS.RIC) 1(J1;PATHFILE;" + vOriginatedResult + ")");
                        String vResponse = UIXmlProvider.readXml(vStruct);
                        evt.setOriginatedResult(vResponse);
                        vPetri.undo();
                        vNewFrame=true;
                        notifyFinishedGuiEvent(evt);
                    }else{
                        vFrame.showPanel(vPetri, aNew);
                    }
                } else if (evt instanceof SPCEvent){
                    SPCEvent vEvt = (SPCEvent)evt;
                    UISPCModule vSPC=new UISPCModule(vFrame, vFunInpStr,vXMLDocument);
                    vSPC.setGuiEvent(vEvt);
                    File vImgFile=null;
                    String vOriginatedResult=null;
                    if("IMG".equalsIgnoreCase(vFunInpStr.getModoGrafico())){
                        // Same image flow as the workflow branch, for SPC charts.
                        vImgFile=vSPC.getImage();
                        vOriginatedResult=vImgFile!=null?vImgFile.getAbsolutePath():null;
                        UIFunInputStructure vStruct = UIFunctionDecoder.getFunInputStructure(
                                "F(INT;JA_00_05;LIS.RIC) 1(J1;PATHFILE;" + vOriginatedResult + ")");
                        String vResponse = UIXmlProvider.readXml(vStruct);
                        evt.setOriginatedResult(vResponse);
                        vSPC.undo();
                        vNewFrame=true;
                        notifyFinishedGuiEvent(evt);
                    }else{
                        vFrame.showPanel(vSPC, aNew);
                    }
                } else if (evt instanceof InternalWebEvent){
                  InternalWebEvent vEvt = (InternalWebEvent)evt;
                  UIInternalWebModule vWeb=new UIInternalWebModule(vFrame, vFunInpStr,vXMLDocument);
              vWeb.setGuiEvent(vEvt);
                  // For program WEL the module is built but not placed in this frame.
                  if( vFunInpStr.getProgramma().equalsIgnoreCase("WEL")){//Genera Esterno ma dentro il frame
              vNewFrame=true;
            }else{
              vFrame.showPanel(vWeb, aNew);
            }
                }//Gestione del parametro 'dialog' nell'xml di richiesta
                else if (evt instanceof G30Event) {
                    G30Event vEvt = (G30Event) evt;
                    UIG30Module vG30 = new UIG30Module(vFrame, vFunInpStr,vXMLDocument);
                    vG30.setGuiEvent(vEvt);

                    // A G30 module marked as dialog is pushed hidden, and this frame is hidden
                    // after dispatch.
                    if (vG30.isDialog()) {
                        vG30.setHidden(true);
                    }
                    vFrame.showPanel(vG30, aNew);
                    if (vG30.isDialog()) {
                        vHideCurrentFrame = true;
                    }
                } else if (evt instanceof CubeEvent) {
                    CubeEvent vEvt = (CubeEvent) evt;
                    UICubeModule vCube = new UICubeModule(vFrame, vFunInpStr,vXMLDocument);
                    vCube.setGuiEvent(vEvt);
                    // Cube modules run work() themselves and are not shown in this frame.
                    vCube.work();
                    vNewFrame=true;
                } else if (evt instanceof GraphEvent) {
                    GraphEvent vEvt = (GraphEvent) evt;
                    UIGraphModule vGraph = new UIGraphModule(vFrame, vFunInpStr,vXMLDocument);
                    vGraph.setGuiEvent(vEvt);
                    vFrame.showPanel(vGraph, aNew);
                }  else if (evt instanceof ChartEvent) {
                    ChartEvent vEvt = (ChartEvent) evt;
                    UIChartModule vChart = new UIChartModule(vFrame, vFunInpStr,vXMLDocument);
                    vChart.setGuiEvent(vEvt);
                    vFrame.showPanel(vChart, aNew);
                } else if (evt instanceof WriteEvent) {
                    if (vFunInpStr != null) {
                        // Write and close events only put their function on the XML queue with
                        // both session IDs and end without finishing the event; a close event with
                        // no function input falls through.
                        UIXmlService vQueueService = new UIXmlService(vFunInpStr);
                        vQueueService.writeOnXMLQueue(getClientSessionID(), getServerSessionID());
                    }
                    return;
                } else if (evt instanceof CloseEvent) {
                    if (vFunInpStr != null) {
                        UIXmlService vQueueService = new UIXmlService(vFunInpStr);
                        vQueueService.writeOnXMLQueue(getClientSessionID(), getServerSessionID());
                        return;
                    }
                } else if (evt instanceof SystemEvent) {
                    UINavigatorSystemModule vSystem = new UINavigatorSystemModule(vFrame, vFunInpStr);
                    vNewFrame=true;
                } else if (evt instanceof ProgramCallEvent) {
                    if(MainApplication.IS_OS_LINUX){
                        annullGuiEventRequest( evt,vFrame);
                        return;
                    }
                    // Program calls ask first: the dialog's second option, index 1, starts the
                    // wait thread for SMEUICLT; either way the current request is cancelled.
                    if (!MainApplication.TELNET5250_MODULE_READY) {

                        int vResponse = ExtendedOptionPane.showOptionDialog(this,
                            LangManager.getMessage("MSG.0127"), LangManager.getMessage("MSG.0017", "SMEUICLT"),
                            new String[] {LangManager.getMessage("MSG.0001"), LangManager.getMessage("LAB.0152")});

                        if (vResponse == 1) {
                            final GenericGuiEvent    vFinalEvt = evt;
                            final MainGuiFrame       vFinalFrame = vFrame;
                            final String             vFinCodConn;

                            LoocupSession ls=SessionManager.getInstance().getTransaction();
                            vFinCodConn=(ls!=null? ls.getClientSessionID():null);


                            Thread vWaitThread = new Thread() {
                                    public void run() {
                                        JDialog vDlg = new JDialog(vFinalFrame, LangManager.getMessage("LAB.0152"), false);
                                        String module = LangManager.getMsgDef("LAB.0408", "EMULATORE");
                                        vDlg.getContentPane().add(new JLabel( "<html><body><h4 align=\"center\">"+LangManager.getMessage("MSG.0004", module)+"</h4></body></html>"));

                                        vDlg.pack();
                                        FrameUtilites.centraFinestra(vDlg);
                                        vDlg.show();

                                        int vLoop = 0;
                                        // Here the remaining seconds are logged before the counter
                                        // is raised.
                                        while (!MainApplication.TELNET5250_MODULE_READY) {
                                            LogManager.logSYSOUT("Module SMEUICLT not ready... wait for " +
                                                                    (MODULE_TEST_LOOP_LIMIT - vLoop) + " secs.");

                                            vLoop++;

                                            if (vLoop > MODULE_TEST_LOOP_LIMIT) {
                                                LogManager.logSYSOUT("Module SMEUICLT did not start, exit");
                                                MainGuiFrame.this.exit(false, LangManager.getMsgDef("MSG.0798",
                                                    "Il modulo %0 non si e' avviato correttamente. Riavvio adesso?", module), true, false);
                                            }
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException exc) {
                                                LogManager.error(exc);
                                                break;
                                            }
                                        }

                                        vDlg.hide();
                                        vDlg=null;

                                        if(vFinCodConn!=null){
                                            SessionManager.getInstance().openTransaction(vFinCodConn);
                                        }
                                        vFinalFrame.guiActionRequested(vFinalEvt);
                                        if(vFinCodConn!=null){
                                            SessionManager.getInstance().closeTransaction();
                                        }

                                    }
                                };
                            vWaitThread.start();
                        }
                        annullGuiEventRequest( evt,vFrame);
                        return;
                    }

                    ProgramCallEvent vEvt = (ProgramCallEvent) evt;
                    // The call becomes this frame's active program call and runs at once.
                    iActiveCall = new UIProgramCall(vFrame,vEvt.getProgramCallRequester(), vEvt);
                    iActiveCall.execute();
                } else if (evt instanceof Telnet5250Event) {
                    // Remembered so later Telnet5250Events reuse this frame.
                    TELNET_5250_FRAME = vFrame;

                    Telnet5250Event vEvt = (Telnet5250Event) evt;

                    UITelnet5250Module vTlnModule = new UITelnet5250Module(vFrame, vFunInpStr);
                    vTlnModule.setGuiEvent(vEvt);
                    vFrame.showPanel(vTlnModule, aNew);
                } else if (evt instanceof MapEvent) {
                    UIMapModule vMapModule = new UIMapModule(null,vFrame, vFunInpStr,vXMLDocument);
                    vMapModule.setGuiEvent((MapEvent)evt);
                    vFrame.showPanel(vMapModule, aNew);
                } else if (evt instanceof SendEvent) {
                    // The send module does its work when constructed; the request ends here.
                    UISendModule vSend = new UISendModule((SendEvent)evt, vFrame, vFunInpStr,vXMLDocument);
                    return;
                } else if (evt instanceof CommEvent) {
                    // Comm events only show an info message, built with 60 and this class, and add
                    // it to the message administrator.
                    UIMessageInfo   vMsg = new UIMessageInfo(60,this.getClass(),
                                                             "Funzione richiesta: " + evt.getFunInputStructure().toString(), "CommEvent Occurred" );
                    vMsg.showMessage(vFrame);
                    UIMessageAdministrator.getInstance().addMessagesGroup(vMsg.getMessageAsXml());
                } else if (evt instanceof EvtEvent) {
                  EvtManager vManager=new EvtManager(vFrame);
                  vManager.processEvent((EvtEvent)evt);
                  // Clearing the requester skips the post-dispatch notifications for published
                  // events.
                  vRequesterModule=null;
                } else if (evt instanceof PdfFormEvent) {
                  // PDF form events: parameter SK generates a PDF, IMG graphic mode renders an
                  // image returned as an internal LIS.RIC reply, anything else runs the form
                  // preview; all three count as new frames.
                  if(vFunInpStr!=null
                      && "SK".equalsIgnoreCase(vFunInpStr.getParametro())){
                        // Caso pdf (skrivere)
                        UIPdfGenerator vPdfModule = new UIPdfGenerator(vFunInpStr,getServerSessionID(),vXMLDocument);
                        vNewFrame = true;
                  }else if("IMG".equalsIgnoreCase(vFunInpStr.getModoGrafico())){
                    UIFormModule vModule = new UIFormModule(this, vFunInpStr,getServerSessionID(),vXMLDocument);
                    vModule.setGuiEvent(evt);
                    vModule.work();
                    vModule.getGeneratedFile();

                    UIGeneratorInterface vGenInterface= vModule.getGenerator();
                    File vImgFile=null;
                    String vOriginatedResult=null;
                    if(vGenInterface instanceof UIHtmlDocGenerator){
                      ((UIHtmlDocGenerator)vModule.getGenerator()).getOutputFile();
                      vImgFile=((UIHtmlDocGenerator)vGenInterface).getImage();
                      vOriginatedResult=vImgFile!=null?vImgFile.getAbsolutePath():null;
                      UIFunInputStructure vStruct = UIFunctionDecoder.getFunInputStructure(
                                "F(INT;JA_00_05;LIS.RIC) 1(J1;PATHFILE;" + vOriginatedResult + ")");
                      String vResponse = UIXmlProvider.readXml(vStruct);
                      evt.setOriginatedResult(vResponse);
                    }
                    vNewFrame=true;
                    notifyFinishedGuiEvent(evt);
                  }else{
                    // Caso anteprima pdf
                    UIFormModule vModule = new UIFormModule(this, vFunInpStr,getServerSessionID(),vXMLDocument);
                    vModule.setGuiEvent(evt);
                    vModule.work();

                    vNewFrame = true;
                  }
                } else if (evt instanceof G53Event) {
                    // G53 modules run in serial mode and at once.
                    UIG53Module vModule = new UIG53Module(vFrame, vFunInpStr,getServerSessionID(),vXMLDocument,false, true);
                    vModule.setSerialExecution(true);
                    vModule.setGuiEvent((G53Event)evt);
                    vModule.work();

                    vNewFrame = true;
                } else if (evt instanceof ReportEvent) {
                    Boolean FALSE=false;
                    if(FALSE){
                      if(((ReportEvent)evt).getFunInputStructure().getProgramma().indexOf(".INT")>-1){
                          String vProgramma;
                          int vLastDot;
                          vProgramma=((ReportEvent)evt).getFunInputStructure().getProgramma();
                          vLastDot=vProgramma.lastIndexOf("REP.INT.");
                          if(vLastDot>-1){
                              vProgramma=StringUtility.replace(vProgramma, "REP.INT.", "");
                          }else{
                              vLastDot=vProgramma.lastIndexOf(".INT");
                              if(vLastDot>-1){
                                  vProgramma=StringUtility.replace(vProgramma, ".INT", "");
                              }
                          }
                          ((ReportEvent)evt).getFunInputStructure().setProgramma(vProgramma);
                          vFunInpStr=evt.getFunInputStructure();
                      }else{
                          UIFunInputStructure vStruct = null;
                          if(vFunInpStr!=null){
                              vStruct = vFunInpStr;
                          }else{
                              String vFunzione= UIXmlUtilities.getFunzioneFromLoocupXmlDocument(vXMLDocument);
                              if(vFunzione!=null){
                                  UIFunctionDecoder vFunctionDecoder=new UIFunctionDecoder(vFunzione);
                                  vStruct = vFunctionDecoder.getFunInput();
                              }
                          }
                          String vMode="";
                          boolean vIsBatchMode=false;
                          vIsBatchMode=isBatchMode(vStruct);
                          UIReportGenerator vReportModule = new UIReportGenerator(vFrame, vFunInpStr,vXMLDocument,vIsBatchMode);
                          vReportModule.setGuiEvent(evt);
                          UIReportViewerModule vModule = vReportModule.getModule();
                          if(vModule!=null){
                              vModule.setGuiEvent((ReportEvent)evt);
                              vFrame.showPanel(vModule,aNew);
                          }

                          vNewFrame = aNew;
                      }
                    }else{
                      // The report module runs at once and is shown only when its generator
                      // exists, filled its result and asks for the viewer; otherwise the request
                      // ends here.
                      UIReportModule vModule = new UIReportModule(vFrame, vFunInpStr,vXMLDocument,true);
                      vModule.setGuiEvent((ReportEvent)evt);
                      vModule.work();

                      if(vModule.getGenerator()==null || !vModule.getGenerator().isFillResult() || !vModule.isOpenViewer()){
                        return;
                      }
                      vFrame.showPanel(vModule,aNew);
                      vNewFrame = aNew;
                    }
                }else if (evt instanceof FlowEvent){
                  // The flow manager is stored on the event, shown as a new panel and this frame
                  // hidden; the flow starts last, once its panel is in place.
                  UIFlowManager vFlowManager =new UIFlowManager(vFrame, vFunInpStr,vXMLDocument);
                  vFlowManager.setGuiEvent((FlowEvent)evt);
                  evt.setFlow(vFlowManager);
                  vFrame.showPanel(vFlowManager,true);
                  vHideCurrentFrame=true;
                  vFlowManager.startFlow();
                }
            }


            // Works out which stack code now stands for the visible state (vNewFrameCode) and
            // tells the requester about it.
            if (vRequesterModule != null && !(evt instanceof ErrorEvent)  && !(evt instanceof XMLErrorEvent)) {
                String vObjType = vRequesterModule.getObjectType();
                String vNewFrameCode=null;
                // Undo that emptied the frame points at the father's top module; a frame with
                // modules at its own top; an empty secondary frame at its father's top; the empty
                // main frame at its own code. A missing module gives UNDEF.
                if (evt instanceof UndoEvent && vFrame.countOpenedModules()==0) {
                  try{
                    vNewFrameCode = vFrame.getFather().getLastModuleInStack().getStackCode();
                  }catch(java.util.EmptyStackException xExc){
                    vNewFrameCode = "UNDEF";
                  }
                }else if (vFrame.countOpenedModules() > 0) {
                  try{
                    vNewFrameCode = vFrame.getLastModuleInStack().getStackCode();
                  }catch(java.util.EmptyStackException vExc){
                    vNewFrameCode = "UNDEF";
                  }
                } else if(!vFrame.equals(getFramePrincipale())){
                  try{
                    vNewFrameCode = vFrame.getFather().getLastModuleInStack().getStackCode();
                  }catch(java.util.EmptyStackException xExc){
                    vNewFrameCode = "UNDEF";
                  }
                } else {
                  vNewFrameCode = vFrame.getFrameCode();
                }

                // External requesters are told to hide, with false as last argument for a new
                // frame or for undo on module 0-1 and true otherwise; modal new frames also get a
                // dialog notification carrying serverSessionID-newFrameCode.
                if (vObjType.equalsIgnoreCase(UIExternalObjRequest.OBJECT_TYPE)) {
                  UIExternalObjRequest vExtObjType = (UIExternalObjRequest) vRequesterModule;

                  UIExternalInvoker vExternalInvoker = new UIExternalInvoker(vExtObjType.getExternalModulePort());
                  String vRequesterStackCode = vRequesterModule.getStackCode();
                  if(vNewFrame){
                    vExternalInvoker.hideRequestManager(vFrame, vRequesterStackCode, vNewFrameCode,false);
                    /** Bisogna comportarsi diversamente se il programma era modale */
                    if(vModalFrame){
                      vExternalInvoker.dialogNotifyManager(
                        vRequesterStackCode,getServerSessionID() + "-"+vNewFrameCode);
                    }
                  }else if(evt instanceof UndoEvent && "0-1".equals(vRequesterStackCode)){//è stato fatto undo sul modulo 0-1 quindi deve hidare
                    vExternalInvoker.hideRequestManager(vFrame, vRequesterStackCode, vNewFrameCode,false);
                  }else{
                    vExternalInvoker.hideRequestManager(vFrame, vRequesterStackCode, vNewFrameCode,true);
                  }
                } else {
                  // For internal requesters only modality counts: the father records the new code
                  // so windowGainedFocus sends focus there.
                  if(vModalFrame){
                    MainGuiFrame vFather=vFrame.getFather();
                    if(vFather!=null){
                      vFrame.getFather().setModalFrameCode(vNewFrameCode);
                    }
                  }
                }
            }

        // Per evitare 'AWT-EventQueue' bloccato
            final boolean vFinHideCurrentFrame = vHideCurrentFrame;
            final MainGuiFrame vFinFrame=vFrame;
            final GenericGuiEvent vFinEvt=evt;

            boolean vAWTeventQueue0ThreadIsLocked=false;
            // The event-thread lock check runs only when there are undo notifications or a hide to
            // do.
            if (vFinEvt instanceof UndoEvent && iModuleBeforeUndo!=null || vFinHideCurrentFrame) {
                //E' stato richiesto un UNDO e da iModuleBeforeUndo va fatta una notifyFinishedEvent oppure devo gestire interfaccia chiamante
                vAWTeventQueue0ThreadIsLocked=ThreadUtility.isThreadAWTLocked();
            }
            // With the AWT event thread blocked, invokeLater would never run, so the undone
            // module's listeners are notified and the frame hidden directly on this thread.
            if(vAWTeventQueue0ThreadIsLocked){
                LogManager.warn(
                        LogManager.LOGGER.ALL,
                        "*********   MainGuiFrame - AWT-EventQueue-0 bloccato - Notifico UNDO **********");
                CursorUtility.setDefaultCursor(this);
                if (vFinEvt instanceof UndoEvent && iModuleBeforeUndo!=null) {
                    //E' stato richiesto un UNDO e da iModuleBeforeUndo va fatta una notifyFinishedEvent
                    for(int vI=0;vI<iModuleBeforeUndo.getGuiEvent().getGuiEventFinishedListenerList().size();vI++){
                        GuiEventFinishedListener vEvtFinishListener=iModuleBeforeUndo.getGuiEvent().getGuiEventFinishedListenerList().get(vI);
                        vEvtFinishListener.onFinishedGuiEvent(iModuleBeforeUndo.getGuiEvent(), ((UndoEvent) vFinEvt).getResponse());
                    }
                }
                if(vFinHideCurrentFrame){
                    vFinFrame.setVisible(false);
                }
            }else{
                // Normal case: cursor reset, undo notifications and hiding run later on the event
                // thread.
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            CursorUtility.setDefaultCursor(MainGuiFrame.this);

                            if (vFinEvt instanceof UndoEvent && iModuleBeforeUndo!=null) {
                                //E' stato richiesto un UNDO e da iModuleBeforeUndo va fatta una notifyFinishedEvent
                                for(int vI=0;vI<iModuleBeforeUndo.getGuiEvent().getGuiEventFinishedListenerList().size();vI++){
                                    GuiEventFinishedListener vEvtFinishListener=
                                        iModuleBeforeUndo.getGuiEvent().getGuiEventFinishedListenerList().get(vI);
                                        vEvtFinishListener.onFinishedGuiEvent(iModuleBeforeUndo.getGuiEvent(), ((UndoEvent) vFinEvt).getResponse());
                                }
                            }
                            if(vFinHideCurrentFrame){
                                vFinFrame.setVisible(false);
                            }
                        }
                    });
            }
    }


	/**
	 * Verifica se il thread stà aspettando l'inizio di un nuovo evento.
	 * Nel caso ritorna true.
	 */
	private static boolean isWaitingForNextEvent(StackTraceElement[] currentStack) { 
		// True when the top three stack frames are a native Object.wait, a non-native Object.wait
		// and EventQueue.getNextEvent, the shape of an idle event thread. The stack is always
		// logged; a shorter stack or any other exception gives false.
		try { 
			LogManager.logSYSOUT( "***************** stack *****************");
			LogManager.logSYSOUT(stackTraceToString(currentStack));
			
			return stackTraceElementIs(currentStack[0], "java.lang.Object", "wait", true)
				&& stackTraceElementIs(currentStack[1], "java.lang.Object", "wait", false)
				&& stackTraceElementIs(currentStack[2], "java.awt.EventQueue", "getNextEvent", false); 
		} catch (Exception e) { 
			return false; 
		} 
	} 
	 
	/**
	 * Class, method and native flag must all match.
	 */
	private static boolean stackTraceElementIs(StackTraceElement e, String className, 
			String methodName, boolean isNative) { 
			return e.getClassName().equals(className) 
				&& e.getMethodName().equals(methodName) 
				&& e.isNativeMethod() == isNative; 
	}
	
	
	/**
	 * Asks the JVM thread bean for threads deadlocked on object monitors, where null means none;
	 * each is logged with its lock, lock owner and full stack, Integer.MAX_VALUE requesting every
	 * frame.
	 */
	private static boolean checkForDeadlock() { 
			ThreadMXBean threadBean = ManagementFactory.getThreadMXBean(); 
			long[] threadIds = threadBean.findMonitorDeadlockedThreads(); 
	 
			if (threadIds == null) { 
				LogManager.logSYSOUT("No deadlock found!"); 
				return false; 
			} 
	 
			ThreadInfo[] threadInfos = threadBean.getThreadInfo(threadIds, Integer.MAX_VALUE); 
	 
			for (ThreadInfo info : threadInfos) { 
				LogManager.logSYSOUT( "Thread #" + info.getThreadId() + " " 
					+ info.getThreadName() + " (" + info.getThreadState() 
					+ ") waiting on " + info.getLockName() 
					+ " held by " + info.getLockOwnerName() 
					+ stackTraceToString(info.getStackTrace())); 
			} 
	 
			return true; 
	} 
	
	
	/**
	 * Each frame goes on its own line after a newline and four spaces, so the result starts with a
	 * newline.
	 */
	private static String stackTraceToString(StackTraceElement[] stackTrace) { 
		StringBuilder result = new StringBuilder(); 
		for (StackTraceElement stackTraceElement : stackTrace) { 
			String indentation = "    "; 
			result.append("\n" + indentation + stackTraceElement); 
		} 
		return result.toString(); 
	}
	
	

	
	/**
	 * Cancels a request: a popup opened for it leaves the frame registry, the cursor is reset and
	 * this frame's last panel shown again.
	 */
	private void annullGuiEventRequest(GenericGuiEvent evt, MainGuiFrame vFrame) {

		
		if(evt.isPopupRequested()) {
			getOpenedFrames().remove(vFrame.getFrameCode());
		} 

		CursorUtility.setDefaultCursor(this);
		
		//Nascondere quella con il Notify e disegnare quella di livello precendente.
		showLastPanelInStack(false);
		
		
	}
	
	
	/**
	 * Pops this frame's current module. The last module of a non-popup frame is never popped; a
	 * popup that empties is hidden, unregistered, and its father, or the main frame, reactivated.
	 * The top module is first kept in iModuleBeforeUndo so guiActionRequestedProc can notify its
	 * listeners afterwards.
	 */
	private void undo(UndoEvent aEvt) {

		if(DEBUG) LogManager.logSYSOUT("Ricevuto richiesta di undo da finestra " + aEvt.getRequesterCode());
		
		// Clears the father's modal code so focus stops being redirected to this frame.
		if(getFather() != null) getFather().setModalFrameCode(null);
		
		UIStackableObject vCurrentModule = null;
		
		try {
			vCurrentModule = iOpenedModules.peek(); //Leggo modulo current ma non lo tiro fuori ancora dallo stack.
		}
		catch (EmptyStackException vExc) {
			// An empty stack means the frame has nothing left; it is only removed from the
			// registry.
			getOpenedFrames().remove(iFrameCode);
			return;
		}
		
		iModuleBeforeUndo = vCurrentModule;

		// Bottom module of a main frame: nothing is popped and the frame just takes focus.
		if (iOpenedModules.size() == 1 && iPopWindows == false) {
			
			if (vCurrentModule instanceof UIExternalObjRequest){
			} 
			CursorUtility.setDefaultCursor(this);
			this.requestFocus();
			return;
		}
		
		if (iOpenedModules.isEmpty()) {
			if(DEBUG) LogManager.logSYSOUT("WARNING: Stack vuoto. Richiesta di undo ignorata");
		}
		else {
			
			// Captured before the pop, since showing the previous panel changes iActivePanel.
			AbstractModulePanel vCurrentGraphicModule = getActivePanel();

			vCurrentModule = iOpenedModules.pop(); //Tiro fuori dallo stack il modulo current
			
			iUndoPreviousModuleCode = vCurrentModule.getStackCode();

			// Settings are saved before the panel is destroyed.
			if (vCurrentModule instanceof AbstractModulePanel) ((AbstractModulePanel) vCurrentModule).saveSettingsOnExit();


			if (iOpenedModules.isEmpty()) {
				if (iPopWindows){
					setVisible(false);
					// The main frame takes the father's role when there is no father or its stack
					// is empty.
					if (iFather == null || iFather.getOpenedModulesList().isEmpty()) {
						iFather = getFramePrincipale();
					}
					if(aEvt.isShowFather()) iFather.reactivate(aEvt.isRefreshRequested(), this, vCurrentModule);
					getOpenedFrames().remove(iFrameCode);
				}
			}
			else showLastPanelInStack(aEvt.isRefreshRequested(), vCurrentModule);

			// Destroys the captured panel and frees its components after the new state is shown.
			if (vCurrentModule instanceof AbstractModulePanel) {
				vCurrentGraphicModule.destroy();
				GarbageUtility.freeComponent(vCurrentGraphicModule);
			}
			vCurrentModule = null;
			vCurrentGraphicModule = null;
		}
	}
	
	
	/**
	 * Riattiva l'ultimo modulo attivo nel frame corrente
	 * e chiude il frame che ha richiesto l'undo.
	 */
	public void reactivate(boolean aRefreshRequested, MainGuiFrame aOldFrame, UIStackableObject aUndoRequesterModule) {

		// Shows this frame's last panel with the undo requester's notify text, then removes the
		// old popup from the registry, detaches its menu items and disposes it later on the event
		// thread.
		showLastPanelInStack(aRefreshRequested, aUndoRequesterModule);
		
		final MainGuiFrame vOldFrame = getOpenedFrames().remove(aOldFrame.iFrameCode);
		vOldFrame.unregisterLoocupMenuItem();
		SwingUtilities.invokeLater(new Runnable() {
		    public void run () {
				vOldFrame.dispose();
		    }
		});

	}
	

	public static String getConfigFilePath(){
		return CONFIG_FILE_PATH;
	}
	
	/**
	 * Restituisce il frame principale della sessione corrente o, in mancanza, di quella di default.
	 * In modalita' web application ritorna null.
	 */
	public static MainGuiFrame getFramePrincipale(){
		
		// Frame 0 of the current session, or of the default session when the current one has none;
		// always null in web application mode, and exceptions are printed and give null.
		if(MainApplication.isWEBAPP()) return null;
		
		MainGuiFrame frame = null;
		try {
			String codConn = SessionManager.getInstance().getTransaction().getClientSessionID();
			if(SessionManager.getInstance().getTransaction().getOpenedFrames() != null){
				frame = SessionManager.getInstance().getTransaction().getOpenedFrames().get("0");
			}
			if(frame == null && !SessionManager.getInstance().isDefaultSession(codConn)
					&& SessionManager.getInstance().getDefaultSession().getOpenedFrames() != null){
				frame = SessionManager.getInstance().getDefaultSession().getOpenedFrames().get("0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return frame;
	}
	
	/**
	 * Throws EmptyStackException when no module is open; callers rely on catching it.
	 */
	public UIStackableObject getLastModuleInStack() throws EmptyStackException {
		return iOpenedModules.peek();
	}
	
	public void showLastPanelInStack(boolean aRefreshRequested){
		showLastPanelInStack(aRefreshRequested, (String) null);
	}
	
	public void showLastPanelInStack(boolean aRefreshRequested, UIStackableObject aUndoRequesterModule){
		
		// Acts only when a module is given, passing on its function's notify text.
		if(aUndoRequesterModule != null){
			UIFunInputStructure vUndoRequestedFunStr = aUndoRequesterModule.getFunInputStructure();
			String vNotifyText = vUndoRequestedFunStr.getNotify();
			showLastPanelInStack(aRefreshRequested, vNotifyText);
		}
	}
	
	/**
	 * Mostra l'ultimo modulo nello stack: un panel interno oppure un modulo esterno
	 * a cui viene inoltrata la richiesta di undo.
	 */
	public void showLastPanelInStack(boolean aRefreshRequested, String aNotifyText){
		
		try {
			// With an empty stack nothing is shown; the exception is caught at the end.
			UIStackableObject vStackObj = getLastModuleInStack();
			String vNotifyText = aNotifyText;
			
			// Module panels are shown again as existing panels, not new, and rebuilt with
			// refreshActivePanel on request; a frame that cannot take focus only asks for it.
			if(vStackObj.getObjectType() == "ABSTRACT_MODULE_PANEL"){
				if(getFocusableWindowState()){
					showPanel((AbstractModulePanel) vStackObj, false);
					if(aRefreshRequested) refreshActivePanel();
				}
				else requestFocus();
				DelphiFunctions.forceWindowFocus(getTitle());
			}
			else if(vStackObj.getObjectType() == UIExternalObjRequest.OBJECT_TYPE){
				UIExternalObjRequest vExtReqObj = (UIExternalObjRequest) vStackObj;
				String vExtFrameCode = vExtReqObj.getStackCode();
				
				// External modules get an undo request: through the 5250 manager for the SMEUICLT
				// port, through an invoker carrying the notify text otherwise. After 200 ms the
				// external window named serverSessionID-stackCode is forced forward, a mirror
				// panel becomes active here and this frame is hidden.
				if(vExtReqObj.getExternalModulePort() == SMEUICLT_PORT){
					get5250SessionManager().undoRequest(vExtFrameCode);
					try {
						Thread.sleep(200L);
					} catch (InterruptedException vExc) {
						LogManager.error(vExc);
					}
					DelphiFunctions.forceWindowFocus(getServerSessionID() + "-" + vExtFrameCode);
				}
				else{
					UIExternalInvoker vExtInvoker = new UIExternalInvoker(vExtReqObj.getExternalModulePort());
					vExtInvoker.undoRequestManager(this, vExtFrameCode, vNotifyText);
					try {
						Thread.sleep(200L);
					} catch (InterruptedException vExc) {
						LogManager.error(vExc);
					}
					DelphiFunctions.forceWindowFocus(getServerSessionID() + "-" + vExtFrameCode);
				}
				
				registerExtMirrorPanelAsActive(vExtReqObj);
				if(isVisible()) setVisible(false);
			}
			else{
				// An unknown stack object type is only logged.
				LogManager.logSYSOUT("Errore logico: nello stack c'e' un oggetto di tipo sconosciuto. Controlla, controlla..");
				CursorUtility.setDefaultCursor(this);
			}
		}
		catch (EmptyStackException e) {
		}
	}
	
	/**
	 * Aggiunge alla cronologia una voce con il campo time.
	 */
	public static void updateChronology(String aText, String aExec){
		
		// Appends an entry stamped with the current time; unless the text is Nessuna Descrizione
		// in any case, it copies the text onto every entry with the same Exec, so all runs of a
		// function share its latest description. The chronology tree of frame 0 is refreshed
		// afterwards.
		Element vRootEl = CHRONOLOGY_DOCUMENT.getRootElement();
		if(vRootEl != null)
		{
			try{
				long vNow = GregorianCalendar.getInstance().getTimeInMillis();
				String vNewExec = aExec;
				vRootEl.addElement("Oggetto").addAttribute("Tipo", "**").addAttribute("Testo", aText).addAttribute("Exec", vNewExec).addAttribute("Time", String.valueOf(vNow)); 
				if(!"Nessuna Descrizione".equalsIgnoreCase(aText)){
					String vF = UIXmlUtilities.encodeString(vNewExec);
					// The Exec is XML-encoded and its apostrophes escaped to fit the single-quoted
					// XPath literal: an Exec containing O'K is matched as O&apos;K.
					vF = StringUtility.replace(vF, "'", "&apos;");
					List vLista = vRootEl.selectNodes("Oggetto[@Exec='" + vF  + "']");
					for(int i = 0 ; i < vLista.size(); i++){
						Element vEntry = (Element)vLista.get(i);
						vEntry.addAttribute("Testo", aText);
					}
				}
			}catch (Exception e) {
				LogManager.error(e);
			}
			
		}
	
		refreshChronology();
		
	}
	
	/**
	 * Aggiunge alla cronologia una voce con il campo time.
	 */
	private static void updateChronology(String aText, String aExec, boolean aOld){
		
		// Like the public form, but matches with a double-quoted literal and relabels only when
		// more than one entry shares the Exec.
		Element vRootEl = CHRONOLOGY_DOCUMENT.getRootElement();
		
		if(vRootEl != null){
			try{
				long vNow = GregorianCalendar.getInstance().getTimeInMillis();
				String vNewExec = aExec;
				vRootEl.addElement("Oggetto").addAttribute("Tipo", "**").addAttribute("Testo", aText).addAttribute("Exec", vNewExec).addAttribute("Time", String.valueOf(vNow)); 
				if(!"Nessuna Descrizione".equalsIgnoreCase(aText)){
					List vList = vRootEl.selectNodes("Oggetto[@Exec=\"" + UIXmlUtilities.encodeString(vNewExec) + "\"]");
					if(vList.size() > 1){
						for(int i = 0 ; i < vList.size(); i++){
							Element vEntry = (Element)vList.get(i);
							vEntry.addAttribute("Testo", aText);
						}
					}
				}
			}catch (Exception e) {
				LogManager.error(e);
			}
		}
	
		refreshChronology();
		
	}
	
	public static void refreshCartsPanel() {
		
		// Acts only when the bottom module of frame 0 is a UITreeModule, which owns the cart
		// trees.
		if (getFirstModuleInFramePrincipale() instanceof AbstractModulePanel) {
			
			AbstractModulePanel vPanel = (AbstractModulePanel) getFirstModuleInFramePrincipale();
			
			if (vPanel != null && vPanel instanceof UITreeModule) ((UITreeModule)vPanel).reloadCartsPanel();
		}
	}
	
	/**
	 * Same rule as refreshCartsPanel: only a tree module at the bottom of frame 0 is reloaded.
	 */
	public static void refreshChronology() {
		
		if (getFirstModuleInFramePrincipale() instanceof AbstractModulePanel) {
			
			AbstractModulePanel vPanel = (AbstractModulePanel) getFirstModuleInFramePrincipale();
			
			if (vPanel != null && vPanel instanceof UITreeModule) ((UITreeModule)vPanel).reloadChronology();
		}
	}
	
	
	/**
	 * Empties the preferred functions cart and refreshes the trees.
	 */
	public static void cleanPreferred(){
		UICart.clearFunctions();
		refreshCartsPanel();
	}
	
	public static void cleanObjectCart(){
		UICart.clearObjects();
		refreshCartsPanel();
	}
	
	
	/**
	 * Bottom module of frame 0, or null when there is no main frame or no module.
	 */
	public static UIStackableObject getFirstModuleInFramePrincipale(){
		
		MainGuiFrame vMainFrame = getFramePrincipale();
		if(vMainFrame == null){
			return null;
		}
		
		@SuppressWarnings("unchecked")
		Stack<UIStackableObject> vModuleStack = vMainFrame.getOpenedModulesList();
		
		if (vModuleStack == null) return null;		
		
		if(vModuleStack.isEmpty()) return null;
		
		if (vModuleStack.firstElement() != null) return vModuleStack.firstElement();
		else return null;
	}

	public boolean isActiveProgramCall() {
		return iActiveCall != null;
	}

	public void setActiveProgramCall(UIProgramCall aProgramCall) {
		iActiveCall = aProgramCall;
	}

	/**
	 * Delegates to the shared net server instance.
	 */
	public static boolean isAS400Connected(){
		return AbstractNetServer.getInstance().isAS400Connected();
	}

	/**
	 * Inizializza
	 */
	void initialize() throws ErrorReadingFirstMenuException {
		
		// Startup order: field history, chronology, module version, first menu and setup. The
		// start function runs only outside standalone mode; then the menu bar is shown and pending
		// events loaded, flagging the tray icon when any exist.
		if (OBJECT_FIELD_HISTORY_PERSISTENT) UIObjectField.loadHistoryFromFile(getUser(), getDescAmbiente());
		LogManager.logStartup("TIM", "HSTLOAD", "Caricata history ObjectField", "");
		
		loadChronology();
		LogManager.logStartup("TIM", "CROLOAD", "Caricata cronologia", "");

		setJavaModuleVersion(MainApplicationInfo.getJavaModuleVersion());
		LogManager.logStartup("TIM", "JAVAVER", "Settata versione modulo Java", "");
		
		// false uses the environment XML the session already holds instead of reading it again.
		String vFunzioneStart = loadFirstMenuForEnvironment(false);
		if(!MainApplication.STANDALONE){
			callFirstFuncion(vFunzioneStart, iFirstXmlAsDoc);
		}
		LogManager.logStartup("TIM", "MNULOAD", "Caricato menu iniziale per ambiente", "");
		if(iLoocupMenuBar != null) iLoocupMenuBar.setVisible(true);

		
		EvtManager.loadPendingEvent();
		
		if(EvtManager.hasPendingEvent()) 
			try {
				MainApplication.TRAY_ICON.setLaterEventExist(true);
			} catch (InterruptedException e) {
				LogManager.error(e);
			}
		
		LogManager.logStartup("TIM", "PENDEVT", "Caricati eventi pendenti (se definiti)", "");		
		
		
	}

    /**
     * Reads the first menu for the environment and initializes loocup from its setup.
     *
     * @param aForceReloadFirstMenu reload the first menu instead of using the cached environment xml
     * @throws ErrorReadingFirstMenuException
     * @return the initial function
     */
    private String loadFirstMenuForEnvironment(boolean aForceReloadFirstMenu) throws ErrorReadingFirstMenuException {
        // Parses the environment's first-menu XML and applies its Setup section: variables,
        // messages, menu, authorization masks, listeners, icons, search mode, encoding variables,
        // the optional HTTP server, connections and cart; returns the start function. Any
        // exception after parsing is logged and rethrown as RuntimeException.
        String vXml = null;
        if (aForceReloadFirstMenu) {
            vXml = SessionManager.getInstance().getTransaction().readFirstMenuForEnvironment();
        }
        else {
            vXml = SessionManager.getInstance().getTransaction().getXmlEnvironment();
        }
        // In server mode a missing XML throws ErrorReadingFirstMenuException so the caller can
        // retry the connection.
        if (vXml == null && MainApplication.SERVER) {
            LogManager.log(LogManager.LOGGER.ALL, "Error reading first menu' for environment. Retry connection...");
            throw new ErrorReadingFirstMenuException("SERVER MODE: Error reading first menu' for environment.");
        }

        setDefaultServerSessionID(getServerSessionID());

        Element vProgSetupEl = null;

        /*
         * read first menu schema
         */
        iFirstXmlAsDoc = null;
        // A parse failure shows the parser message or a generic one, opens the XML in the debug
        // viewer when present, and exits with -1 when the XML was null; with unparsable XML
        // present, startup continues with iFirstXmlAsDoc null.
        try {
            iFirstXmlAsDoc = DocumentHelper.parseText(vXml);
        }
        catch (Exception exc) {
            LogManager.error("Error reading first menu for environment:", exc);
            String vTextErrorXMLMessage = "Error reading first menu for environment.";
            String vTextErrorXMLTitle = "Invalid XML";
            LogManager.error("XML first menu is not valid:\r\n\r\n" + (vXml == null ? "NULLO" : vXml));
            if (exc.getMessage() != null && exc.getMessage().length() > 0) {
                ExtendedOptionPane.showErrorDialog(this, vTextErrorXMLTitle, exc.getMessage());
            }
            else {
                ExtendedOptionPane.showErrorDialog(this, vTextErrorXMLTitle, vTextErrorXMLMessage + (vXml == null ? " XML is empty!" : ""));
            }
            if (vXml != null) {
                new XmlDebug().showXml(vXml);
            }
            if (vXml == null) {
                SessionManager.getInstance().manageSystemExit(-1);
            }
        }

        try {
            LogManager.logStartup("TIM", "SETAUT", "Settate autorizzazioni", "");
            /*
             * get setup element
             */
            if (iFirstXmlAsDoc != null) {
                setMainSetupElement(iFirstXmlAsDoc.getRootElement().element("Setup"));
            }
            /*
             * parse setup and save authorization mask in static var
             */
            String vValuesMnuBar =  "1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111";
            // All three masks default to every cell 1, so with no authorization element nothing is
            // restricted.
            String vValuesButBar =  "1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111";
            String vValuesPopup =   "1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111";

            // UPFUN and CMDLINE default to SI, which enables both.
            String vValuesUpFun = "SI";
            String vValuesCmdLine = "SI";

            if (getMainSetupElement() != null) {
                // Variables, messages, menu and authorizations are read only when Setup has a
                // Program child.
                vProgSetupEl = getMainSetupElement().element("Program");
                if (vProgSetupEl != null) {
                    /*
                     * read variable from setup
                     */
                    Element vVariablesElem = (Element)iFirstXmlAsDoc.getRootElement().selectSingleNode("Setup/Program/BAS/Variables");
                    // The transaction's variable list is reset before the setup's Variables
                    // element is loaded into it.
                    SessionManager.getInstance().getTransaction().initVarList();
                    UIVariableManager.setVariableList(vVariablesElem);
                    LogManager.logStartup("TIM", "SETVAR", "Settate variabili", "");

                    // copy versions into variables
                    UIVariableManager.setVarValue("LO.CLIBAS", MainApplicationInfo.getJavaModuleVersion());
                    // Versions reported earlier by external modules are copied into variables
                    // again after the reset.
                    if (SMEUICLT_VERSION != null) {
                        UIVariableManager.setVarValue("LO.CLIEMU", SMEUICLT_VERSION);
                    }
                    if (SMETRAY_VERSION != null) {
                        UIVariableManager.setVarValue("LO.CLISCH", SMETRAY_VERSION);
                    }
                    // *LOOCUP_MODE takes the first matching run mode in this order: server, app
                    // server, batch, client, service, otherwise standard.
                    if (MainApplication.SERVER) {
                        UIVariableManager.addVar(new UIVariable("*LOOCUP_MODE", "Modo esecuzione loocup", "LOSER", "LOC"));
                    }
                    else if (MainApplication.START_APP_SERVER) {
                        UIVariableManager.addVar(new UIVariable("*LOOCUP_MODE", "Modo esecuzione loocup", "LOAPP", "LOC"));
                    }
                    else if (MainApplication.BATCH) {
                        UIVariableManager.addVar(new UIVariable("*LOOCUP_MODE", "Modo esecuzione loocup", "LOBCH", "LOC"));
                    }
                    else if (MainApplication.CLIENT) {
                        UIVariableManager.addVar(new UIVariable("*LOOCUP_MODE", "Modo esecuzione loocup", "LOCLI", "LOC"));
                    }
                    else if (MainApplication.SERVICE) {
                        UIVariableManager.addVar(new UIVariable("*LOOCUP_MODE", "Modo esecuzione loocup", "LOSVC", "LOC"));
                    }
                    else {
                        UIVariableManager.addVar(new UIVariable("*LOOCUP_MODE", "Modo esecuzione loocup", "LOSTD", "LOC"));
                    }

                    LogManager.logStartup("TIM", "SETVARVER", "Settate variabili versione", "");
                    /*
                     * load messages from setup
                     */
                    LangManager.loadMessagesFromXML((Element)iFirstXmlAsDoc.getRootElement().selectSingleNode("Setup/Program/BAS"));
                    LogManager.logStartup("TIM", "SETLAN", "Settate variabili lingua", "");
                    /*
                     * menu
                     */
                    Element vProgramPopupElem = (Element)iFirstXmlAsDoc.getRootElement().selectSingleNode("Setup/Program/BAS/UIPopup");
                    UILoocupMenuBar.setApplicationMenu(vProgramPopupElem);
                    LogManager.logStartup("TIM", "SETMNU", "Settato menu", "");
                    /*
                     * authorizations
                     */
                    Element vProgSetupBasEl = vProgSetupEl.element("BAS");
                    if (vProgSetupBasEl != null) {
                        // Both spellings are accepted for the container and for its children; the
                        // second child spelling is tried only when the first finds no element.
                        Element vAutsEl = vProgSetupBasEl.element("Autorizations");
                        if (vAutsEl == null) {
                            vAutsEl = vProgSetupBasEl.element("Authorizations");
                        }
                        if (vAutsEl != null) {
                            Iterator vIter = vAutsEl.elementIterator("Autorization");
                            if (vIter.hasNext() == false) {
                                vIter = vAutsEl.elementIterator("Authorization");
                            }
                            while (vIter.hasNext()) {
                                Element vEl = (Element)vIter.next();
                                // Each class has a dotted and an undotted form; a missing Value
                                // gives the all-ones default again, and a later element of the
                                // same class overwrites an earlier one.
                                if ("MNUBAR".equalsIgnoreCase(vEl.attributeValue("Class", ""))
                                    || "MNU.BAR".equalsIgnoreCase(vEl.attributeValue("Class", ""))) {
                                    vValuesMnuBar = vEl.attributeValue("Value", "1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111");
                                }
                                else if ("BUTBAR".equalsIgnoreCase(vEl.attributeValue("Class", ""))
                                    || "BUT.BAR".equalsIgnoreCase(vEl.attributeValue("Class", ""))) {
                                    vValuesButBar = vEl.attributeValue("Value", "1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111");
                                }
                                else if ("POPBAR".equalsIgnoreCase(vEl.attributeValue("Class", ""))
                                    || "POP.BAR".equalsIgnoreCase(vEl.attributeValue("Class", ""))) {
                                    vValuesPopup = vEl.attributeValue("Value", "1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111");
                                }
                                else if ("UPFUN".equalsIgnoreCase(vEl.attributeValue("Class", ""))) {
                                    vValuesUpFun = vEl.attributeValue("Value", "SI");
                                }
                                else if ("CMDLINE".equalsIgnoreCase(vEl.attributeValue("Class", ""))) {
                                    vValuesCmdLine = vEl.attributeValue("Value", "SI");
                                }
                            }
                        }
                    }
                    LogManager.logStartup("TIM", "SETAUT", "Settate autorizzazioni", "");
                }
                // The external listeners declared in the setup (Listener elements) are registered;
                // those marked LoadOnStartup are started at once.
                UIExternalListenersManager.setListenerList(getMainSetupElement());
            }
            else {
                LogManager.logSYSOUT("MainGuiFrame: Setup element not find");
            }
            // Masks are rebuilt every time, from the defaults when no setup was found.
            AUTH_MASK_MNUBAR = getAuthMatrixFromString(vValuesMnuBar);
            AUTH_MASK_BUTBAR = getAuthMatrixFromString(vValuesButBar);
            AUTH_MASK_POPUP = getAuthMatrixFromString(vValuesPopup);

            // Only SI, in any case, enables; any other value disables.
            AUTH_UPFUN = "SI".equalsIgnoreCase(vValuesUpFun);
            AUTH_CMDLINE = "SI".equalsIgnoreCase(vValuesCmdLine);
            LogManager.logStartup("TIM", "SETEND", "Fine elaborazione setup", "");
            /*
             * icon definition
             */
            Element vIcoPathElem = iFirstXmlAsDoc == null ? null : (Element)iFirstXmlAsDoc.getRootElement().selectSingleNode("Setup/Program/BAS/Paths/Path[@Cod=\"ICO\"]");
            // The icon path comes from the Path element whose Cod is ICO, and is null when that
            // element is missing.
            TelbetixIconUtility.setIconPathAndBuildColoredIcons(vIcoPathElem);
            LogManager.logStartup("TIM", "ICOGEN", "Generate icone.", "");

            /*
             * image path initialization
             */
            TelbetixImageUtility.initImagePath();
            LogManager.logStartup("TIM", "INIIMG", "Inizializzato IMG path", "");
            /*
             * search mode
             */
            String vSearchMode = UIVariableManager.getVarValue("*SEAMODE");
            // *SEAMODE wins when set: BASE gives 0, 5250 gives 2, SCH gives 3, anything else 1.
            // Otherwise the setup's SearchMode element decides (BASE 0, 5250 2, else 1) and the
            // chosen name is stored back in *SEAMODE, ADVANCED standing for 1.
            if (StringUtility.isNotEmptyString(vSearchMode)) {
                if (vSearchMode.equalsIgnoreCase("BASE")) {
                    UITelbetixObjectSearch.SEARCH_MODE = 0;
                }
                else if (vSearchMode.equalsIgnoreCase("5250")) {
                    UITelbetixObjectSearch.SEARCH_MODE = 2;
                }
                else if (vSearchMode.equalsIgnoreCase("SCH")) {
                    UITelbetixObjectSearch.SEARCH_MODE = 3;
                }
                else {
                    UITelbetixObjectSearch.SEARCH_MODE = 1;
                }
            }
            else {
                Element vSearchModeElem = iFirstXmlAsDoc == null ? null : (Element)iFirstXmlAsDoc.getRootElement().selectSingleNode("Setup/Program/BAS/SearchMode");
                if (vSearchModeElem != null) {
                    if (vSearchModeElem.getText().equalsIgnoreCase("BASE")) {
                        vSearchMode = "BASE";
                        UITelbetixObjectSearch.SEARCH_MODE = 0;
                    }
                    else if (vSearchModeElem.getText().equalsIgnoreCase("5250")) {
                        vSearchMode = "5250";
                        UITelbetixObjectSearch.SEARCH_MODE = 2;
                    }
                    else {
                        vSearchMode = "ADVANCED";
                        UITelbetixObjectSearch.SEARCH_MODE = 1;
                    }
                }
                else {
                    vSearchMode = "ADVANCED";
                    UITelbetixObjectSearch.SEARCH_MODE = 1;
                }
                UIVariableManager.addVar(new UIVariable("*SEAMODE", "Tipo ricerca oggetti", vSearchMode, "LOC"));
            }
            LogManager.logStartup("TIM", "INISEA", "Inizializzato modalita' ricerca", "");
            /*
             * check for show or not hint dialog
             */
            String vHintDialog = UIVariableManager.getVarValue("*HINT_DIALOG");
            // An empty or 0 *HINT_DIALOG disables hints; a missing variable leaves the current
            // setting.
            if (vHintDialog != null) {
                if ("".equals(vHintDialog) || "0".equals(vHintDialog)) {
                    UIHintDialog.setVisualizableState(false);
                }
            }

            LogManager.logStartup("TIM", "INIHINT", "Inizializzata hint dialog", "");
            /*
             * check if console start with loocup
             */
            String vConsoleVar = UIVariableManager.getVarValue("*CONSOLE");
            // *CONSOLE equal to 1 turns the console on; other values leave WITH_CONSOLE unchanged.
            if (StringUtility.isNotEmpty(vConsoleVar)) {
                if ("1".equals(vConsoleVar)) {
                    WITH_CONSOLE = true;
                }
            }
            /*
             * check the decimal method used
             */
            String vDecMethodVar = UIVariableManager.getVarValue("DEC_METHOD");
            // FUN selects decimal method 2; any other value, or none, selects 1.
            if (StringUtility.isNotEmpty(vDecMethodVar)) {
                if ("FUN".equalsIgnoreCase(vDecMethodVar)) {
                    TelbetixUtility.setDecMethod(2);
                }
                else {
                    TelbetixUtility.setDecMethod(1);
                }
            }
            else {
                TelbetixUtility.setDecMethod(1);
            }

            /*
             * check if SMB resource check
             */
            String vDisableSMB = UIVariableManager.getVarValue("NO_SMB_TEST");
            // NO_SMB_TEST equal to 1 disables the SMB resource test; other values leave it as it
            // was.
            if (vDisableSMB != null) {
                if ("1".equals(vDisableSMB)) {
                    FileChecker.setDISABLE_SMB_TEST(true);
                }
            }

            /*
             * create variable for xml server encoding
             */
            // set variable "*ENCODING" with the server encoding
            UIVariableManager.addVar(new UIVariable("*ENCODING", "Encoding XML", MainApplication.ENCODING, "LOC"));

            /*
             * create variable for ccsid value
             */
            int vCcsidValue = MainApplication.getCCSID();
            // A configured CCSID of -1 is replaced by the one of this client's AS400 connection
            // when connected; otherwise the configured value is used as it is, -1 included.
            String vCcsid = "";
            if (vCcsidValue == -1 && AbstractNetServer.getInstance().isAS400Connected()) {
                vCcsid = "" + ((AS400NetServer)AbstractNetServer.getInstance()).getAS400(getClientSessionID()).getCcsid();
            }
            else {
                vCcsid = "" + vCcsidValue;
            }
            UIVariableManager.addVar(new UIVariable("*CCSID", "CCSID connessione AS400", vCcsid, "LOC"));

            UIVariableManager.addVar(new UIVariable("*CPWIN", "Codepage windows", EncodingManager.CPWIN, "LOC"));
            UIVariableManager.addVar(new UIVariable("*CPXML", "Codepage xml windows", EncodingManager.CPXML, "LOC"));
            UIVariableManager.addVar(new UIVariable("*CHARSET", "Charset windows", EncodingManager.CHARSET, "LOC"));

            UIVariableManager.addVar(new UIVariable("*ENC_CODE", "Passed encoding code", MainApplication.getEncCode(), "LOC"));

            LogManager.logStartup("TIM", "INICCS", "Inizializzato CCSID e ENCODING", "");

            /*
             * check setup App Server
             */
            if (MainApplication.START_APP_SERVER) {
                // HTTP_PORT defaults to 9090, so a free port is searched only when it was set to
                // 0.
                if (HTTP_PORT == 0) {
                    HTTP_PORT = SocketUtility.findFreePort(6000, 65000);
                }
                LogManager.logSYSOUT("MainGuiFrame: Start internal HTTP server on port " + HTTP_PORT);

                /*
                 * create new internal http server
                 */
                InternalAppServerManager.getInstance();
                /*
                 * set http port
                 */
                InternalAppServerManager.getInstance().setHttpPort(HTTP_PORT);
                // The protocol comes from PROVIDER_PROTOCOL, HTTPS by default.
                InternalAppServerManager.getInstance().setHttpProtocol(PROVIDER_PROTOCOL);
                /*
                 * add all web services in setup file
                 */
                Element vProgSetupCfgElemWebservices = (Element)vProgSetupEl.selectSingleNode("BAS/Servlets[Servlet/@IsSOAP=\"1\"]");
                // Web services come from a Servlets element with at least one Servlet whose IsSOAP
                // is 1; then every servlet of the Servlets element is added, and the server starts
                // last.
                InternalAppServerManager.getInstance().addWebservices(vProgSetupCfgElemWebservices);
                LogManager.logStartup("TIM", "STRLST", "Aggiunti Webservices", "");
                /*
                 * add all servlet in setup file
                 */
                Element vProgSetupCfgElemServlets = (Element)vProgSetupEl.selectSingleNode("BAS/Servlets");
                InternalAppServerManager.getInstance().addServlets(vProgSetupCfgElemServlets);
                LogManager.logStartup("TIM", "STRLST", "Aggiunte Servlet", "");
                /*
                 * start internal http server
                 */
                InternalAppServerManager.getInstance().startServer();
            }

            /*
             * check if always use multi-session
             */
            String vReuseSessVar = UIVariableManager.getVarValue("*REUSE_SESS");
            // *REUSE_SESS equal to 0 turns off session reuse in the 5250 session manager.
            if (StringUtility.isNotEmpty(vReuseSessVar)) {
                if ("0".equals(vReuseSessVar)) {
                    SessionManager.getInstance().getTransaction().getUi5250SessionManager().setReuseSess(false);
                }
            }

            LogManager.logStartup("TIM", "VAREND", "Fine inizializzazioni variabili", "");

            /*
             * load connection list
             */
            iLoocupConnectionManager = new LoocupConnectionManager();
            // Connections load before LOOCUP_INITIALIZED is set and the cart initialized.
            iLoocupConnectionManager.initialize();
            LogManager.logStartup("TIM", "INICONN", "Creata cartella connessioni", "");
            /*
             * loocup is initialized
             */
            LOOCUP_INITIALIZED = true;
            /*
             * inizializzazione carrello (dopo connessioni)
             */
            UICart.initialize();
            LogManager.logStartup("TIM", "CARTINI", "Inizializzato carrello", "");
            /*
             * create bookmark before show gui
             */
            if (iActivePanel != null) {
                // The preferred panel is rebuilt from the active panel when one exists at this
                // point.
                iPreferredPane = null;
                iActivePanel.initializePreferredPanel();
                /*
                 * get bookmark's panel
                 */
                iPreferredPane = iActivePanel.getPreferredPanel();
                LogManager.logStartup("TIM", "PREFINI", "Inizializzato Pannello Preferiti", "");
            }
            // Start function sources by priority: INIT_DATA_FILE wraps that file in an XML.RUN
            // function and overrides the rest; else *SFUNCTION; else the setup's SFunction
            // element, which is then stored in *SFUNCTION.
            String vFunzioneStart = UIVariableManager.getVarValue("*SFUNCTION");

			/*
			 * if passed an ini xml file, use it
			 */
			if (StringUtility.isEmptyString(MainApplication.INIT_DATA_FILE) == false) {
				vFunzioneStart = "F(INT;JA_00_00;XML.RUN) 1(J1;PATHFILE;" + MainApplication.INIT_DATA_FILE + ")";
			}

            if (StringUtility.isEmptyString(vFunzioneStart)) {
                Element vSFunctionElem = iFirstXmlAsDoc == null ? null : (Element)iFirstXmlAsDoc.getRootElement().selectSingleNode("Setup/Program/BAS/SFunction");
                if (vSFunctionElem != null) {
                    if (StringUtility.isNotEmptyString(vSFunctionElem.getStringValue())) {
                        vFunzioneStart = vSFunctionElem.getStringValue();
                        UIVariableManager.addVar(new UIVariable("*SFUNCTION", "Funzione iniziale", vFunzioneStart, "LOC"));
                    }
                }
            }

            buildAndSetTitle();
            LogManager.logStartup("TIM", "INIFUN", "Determinata funzione iniziale", "");
            // The transaction is marked initialized only after the whole setup succeeded.
            SessionManager.getInstance().getTransaction().setInitialized(true);
            return vFunzioneStart;
        }
        catch (Exception exc) {
            LogManager.error("Errore nell'inizializzazione di loocup", exc);
            throw new RuntimeException(exc);
        }
    }

    
    /**
     * Turns the start function into an event and launches it. With no start function the
     * first-menu document becomes static XML of its Service element's function, or of a root tree
     * menu F(TRE;*MNU;), and *BASEMNU is set to 1. LOOCUP_STARTED is set at the end.
     */
    private void callFirstFuncion(String vFunzioneStart, Document vXmlAsDoc)
    {
      // NO_INI_PAGE returns before the title, alias reset and started flag below.
      if (MainApplication.NO_INI_PAGE)
        {
          return;
        }
        try
          {
            GenericGuiEvent vFirstModuleEvt = null;
            if (StringUtility.isNotEmptyString(vFunzioneStart))
              {
                // Aggiornamento da eseguire se il file update.info non esiste ancora
                File vUpdateScript = new File("aggiornaTelbetixGO.bat");
                File vUpdateInfo = new File("update.info");
                // An update script is opened first when its file exists and update.info does not.
                if (vUpdateScript.exists() && !vUpdateInfo.exists())
                  {
                    vFirstModuleEvt = new FunctionToGuiEventDecoder(this).getGuiEvent("F(INT;JA_00_05;OPN) 1(J1;PATHFILE;aggiornaTelbetixGO.bat)");
                    guiActionRequested(vFirstModuleEvt);
                  }
                vFirstModuleEvt = new FunctionToGuiEventDecoder(this).getGuiEvent(vFunzioneStart);
              }
            else
              {
                //   <Service  Funzione="F(TAB;SO_01;OPN) 1(SO_01;PATHTOLL;values1;PathToLL)" />
                Element vServiceElem = (Element) (vXmlAsDoc.getRootElement().selectSingleNode("Service"));
                
                if (vServiceElem == null)
                  {
                    // allora faccio partire il menu radice ad albero!
                    
                    vFunzioneStart = "F(TRE;*MNU;)";
                    vFirstModuleEvt = new FunctionToGuiEventDecoder(this).getGuiEvent(vFunzioneStart);
                    vFirstModuleEvt.setStaticXML(vXmlAsDoc);
                  }
                  else
                  {
                    vFunzioneStart = vServiceElem.attributeValue("Funzione");
                    vFirstModuleEvt = new FunctionToGuiEventDecoder(this).getGuiEvent(vFunzioneStart);
                    vFirstModuleEvt.setStaticXML(vXmlAsDoc);
                  }
                UIVariableManager.setVarValue("*BASEMNU", "1");
              }

            // With the console on, a base module wraps the first menu, and the start event is
            // queued on the event queue after it is shown, under the captured session's
            // transaction.
            if (WITH_CONSOLE)
              {
                UIFunInputStructure vInputStr = SessionManager.getInstance().getTransaction().getFunInputFirstMenu();
                UIBaseModule vBaseModule = new UIBaseModule(this, vInputStr, vXmlAsDoc, vFirstModuleEvt);
                vBaseModule.setGuiEvent(new ComEvent(this, vInputStr, false, vXmlAsDoc));
                showPanel(vBaseModule, true);
                
                final GenericGuiEvent vFinalFirstModuleEvt = vFirstModuleEvt;
            	 LoocupSession ls = SessionManager.getInstance().getTransaction();
                 final String vFinCodConn = ls!=null ? ls.getClientSessionID() : null;
            	SwingUtilities.invokeLater(new Runnable()
                    {
                      public void run() 
                        {
                    	  if(vFinCodConn!=null)  SessionManager.getInstance().openTransaction(vFinCodConn);
                          guiActionRequested(vFinalFirstModuleEvt);
                          if(vFinCodConn!=null)  SessionManager.getInstance().closeTransaction();
                        }
               });
              }
            else if (vFunzioneStart.startsWith("F(TRE"))  // eseguo l'albero
              {
                // Tree start functions become a tree panel right here, without the event dispatch
                // path.
                UIFunInputStructure vStartIS = vFirstModuleEvt.getFunInputStructure();
                if (vStartIS != null)
                  {
                    UITreeModule vTreePanel = new UITreeModule(this, vStartIS);
                    vTreePanel.setGuiEvent(new TreeEvent(this, vStartIS, false, vFirstModuleEvt.getXMLAsDocument()));
                    showPanel(vTreePanel, true);
                  }
                LogManager.logStartup("TIM","STRTRE","Avviato menu iniziale ad albero", "", vStartIS != null ? vStartIS.toString(false) : "");
              }
            else if (!MainApplication.BATCH) // eseguo il primo oggetto "evento"
              {
                // Other start events are queued on the event queue unless in batch mode; the
                // transaction is reopened there because that code runs after this call returns.
                final GenericGuiEvent vFinalFirstModuleEvt = vFirstModuleEvt;
                if (!MainApplication.BATCH)
                  {
                    boolean test_FF = false;


                    if (test_FF)
                    {
                    	 guiActionRequested(vFinalFirstModuleEvt);
                    }
                    else
                    {
                    	 LoocupSession ls = SessionManager.getInstance().getTransaction();
                         final String vFinCodConn = ls!=null ? ls.getClientSessionID() : null;
                    	
	                    SwingUtilities.invokeLater(new Runnable()
	                    {
	                      public void run() 
	                        {
	                    	  if(vFinCodConn!=null)  SessionManager.getInstance().openTransaction(vFinCodConn);
	                          guiActionRequested(vFinalFirstModuleEvt);
	                          LogManager.logStartup("TIM","STREXB","Avviata scheda iniziale", "",vFinalFirstModuleEvt.getFunInputStructure().toString(false));
	                          if(vFinCodConn!=null)  SessionManager.getInstance().closeTransaction();
	                        }
	                    });
                    }
                  }
              }
            // When the icon utility's hash check passes, icons switch to the coloured icon path.
            if (TelbetixIconUtility.checkHash())
              {
                LogManager.logStartup("TIM","SETCOLICO","Impostato path icone: " + TelbetixIconUtility.getColoredIconPath(), "");
                TelbetixIconUtility.setIconPath(TelbetixIconUtility.getColoredIconPath());
              }
          }
          catch (Exception exc)
          {
            LogManager.error("Errore nell'inizializzazione di loocup", exc);
            throw new RuntimeException(exc);
          }
      buildAndSetTitle();
      UIShortPathPanel.resetAliasList();
      LogManager.logStartup("TIM","RESALI","Reset Alias List", "");
      LOOCUP_STARTED = true;
    }
    
   
    /**
     * Reads the first 100 characters as single digits into a 10x10 matrix row by row: cell [i][j]
     * comes from character i*10+j, so [2][3] is character 23. A shorter string throws
     * StringIndexOutOfBoundsException and a non-digit NumberFormatException.
     */
    public static int[][] getAuthMatrixFromString(String aValueString) {
        int[][] vValues = new int[10][10];
        for (int i = 0; i < vValues.length; i++) {
            for (int j = 0; j < 10; j++)
            {
                int vPlace = (i*10+j);
                int vValue = Integer.parseInt (aValueString.substring(vPlace, vPlace+1));
                vValues[i][j] = vValue;
            }
        }
        return vValues;
    }

    // -----------------------------------------------------CARICA LE CRONOLOGIE
    // -------------------- Inizializzazione
    
    private void loadChronology() {
        // In server mode the chronology is an empty document in memory and no file is read.
        if (MainApplication.SERVER) {
            CHRONOLOGY_DOCUMENT = UIXmlUtilities.buildDocumentFromXmlString("<Base Testo=\"Cronologia\"><Service Titolo1=\"Cronologia\" Titolo2=\"\" Funzione=\"F(TRE;*MNU;) 1(;;) 2(;;) 3(;;) P()\"/><Header><Livello Caratteristiche=\"A01\"/></Header></Base>");
            return;
        }
        // The user folder is created if missing; the environment file is used when present,
        // otherwise chronology.xml in the root folder.
        File vChronDir = FileUtility.getFile(CHRONOLOGY_PATH+getUser()+File.separator);
        if (!FileUtility.fileExists(vChronDir))
          {
            vChronDir.mkdirs();
          }
        File vChronMenu = FileUtility.getFileWitchCheck(vChronDir,"chronology_"+getDescAmbiente()+".xml");
        
        if (!FileUtility.fileExists(vChronMenu))
          {
           vChronMenu = FileUtility.getFile(CHRONOLOGY_PATH+"chronology.xml");
          }

        try
          {
            CHRONOLOGY_DOCUMENT = UIXmlUtilities.buildDocumentFromXmlFile(vChronMenu);
          }
          catch (Exception ex)
          {
            LogManager.error(ex);
            LogManager.logSYSOUT("XML nel file " + vChronMenu.getAbsolutePath() + " non valido o file inesistente,vado col default");
          }
        // A missing or unreadable file gives a fresh document with a Cronologia root and a tree
        // menu service.
        if (CHRONOLOGY_DOCUMENT == null)
          {
            CHRONOLOGY_DOCUMENT = UIXmlUtilities.buildDocumentFromXmlString("<Base Testo=\"Cronologia\"><Service Titolo1=\"Cronologia\" Titolo2=\"\" Funzione=\"F(TRE;*MNU;) 1(;;) 2(;;) 3(;;) P()\"/><Header><Livello Caratteristiche=\"A01\"/></Header></Base>");
          }
        
      else // limita a 150 cronologie
        {
          // Keeps only the newest 150 entries by document order: with 170 Oggetto elements the
          // first 20 are detached.
          ArrayList vList = new ArrayList(CHRONOLOGY_DOCUMENT.getRootElement().elements("Oggetto"));
          int vSize  = vList.size();
          int vStart = -1;
          int vListDelta = 150;
          if (vSize > vListDelta)
            {
              vStart = vSize - vListDelta;
            }

          if (vStart>-1)
            {
              Element vSingleKey = null;
              for (int i = 0; i < vStart; i++)
              {
                vSingleKey = (Element)vList.get(i);
                if (vSingleKey != null ) 
                  {
                    vSingleKey.detach();
                  }
              }
            }
          }
    }

    // -----------------------------------------------------SALVA LE CRONOLOGIE 
   private void saveChronology()
   {
     // Writes the user's environment file, creating folder and file when needed; a failure to
     // create or write is logged and the save skipped.
     File vChronMenu = FileUtility.getFile(CHRONOLOGY_PATH+getUser() + File.separator+"chronology_"+getDescAmbiente() + ".xml", false, true);
     if (!FileUtility.fileExists(vChronMenu))
     {
       try
       {
         File vUserDir = FileUtility.getFile(CHRONOLOGY_PATH+getUser());
         if (!FileUtility.fileExists(vUserDir) || !vUserDir.isDirectory())
         {
           if (!vUserDir.mkdirs())
           {
             LogManager.logSYSOUT("Warning. Cannot save chronology data: cannot create user dir"); 
            return; 
          }  
       }
         if (!vChronMenu.createNewFile())
         {
           LogManager.logSYSOUT("Warning. Cannot save Chronology data: cannot create file " + vChronMenu.getAbsolutePath()); 
           return;
         }
       }
       catch (IOException exc)
     {
         LogManager.logSYSOUT("Warning. Cannot save Chronology data: cannot create file " + vChronMenu.getAbsolutePath()); 
         return;
     }
     }
     else if (!vChronMenu.canWrite())
     {
       LogManager.logSYSOUT("Warning. Cannot save chronology data: file " + vChronMenu.getAbsolutePath() + " is write protected or not accessible"); 
       return;
   }

      if (CHRONOLOGY_DOCUMENT != null)
      {
       // Entries older than two weeks are dropped before writing; XPath converts the Time strings
       // to numbers for the comparison.
       long vNow = System.currentTimeMillis();
       long vTwoWeeksAgo = vNow - 2L * UIChronologyPanel.WEEK_IN_MILLIS;
       Element vRootEl = CHRONOLOGY_DOCUMENT.getRootElement();
       String vTimeString = Long.toString(vTwoWeeksAgo);
       String vXPath = "//Oggetto[@Time<\"" + vTimeString + "\"]";
       List vOldEls = vRootEl.selectNodes(vXPath);
       Iterator iter = vOldEls.iterator();
       while(iter.hasNext())
       {
         Element element = (Element) iter.next();
         element.detach();
       }
       try
       {
         UIXmlUtilities.buildXmlFileFromDocument(CHRONOLOGY_DOCUMENT, vChronMenu);
       }
       catch(Exception e)
       {
         LogManager.logSYSOUT("Warning. Cannot save Chronology data: cannot create file " + vChronMenu.getAbsolutePath()); 
         return;
       }    
      }
    }
   
   
   // ------------ AGGIORNAMENTO PANNELLI ----------------------------
    
    public void showObjectsMenuManager() 
      {
      }
  
    /**
     * Replaces the south button bar with a new one for the active panel, which must exist.
     */
    public void rebuildButtonPanel() {
        iInternalPane.remove(iButtonPanel);
        iButtonPanel  = new UIButtonPanel(iActivePanel);
        iActivePanel.setButtonPanel(iButtonPanel);
        iInternalPane.add(iButtonPanel, BorderLayout.SOUTH);
        iInternalPane.revalidate();
        repaint();
    }

    public void rebuildHeaderPanel() {
        iHeaderPanel.setTitle1(iActivePanel.getTitolo1());
        iHeaderPanel.setTitle2(iActivePanel.getTitolo2());
    }
    
    /**
     * Rebuilds the active module: the panel is destroyed, menu items cleared and memory collected;
     * if the top of the stack is a module panel it is popped and its event issued again with no
     * popup and no static XML, so the data is read again and a new panel pushed. Needs a non-empty
     * stack.
     */
    public void refreshActivePanel()
    {
      UIStackableObject vStackObj = iOpenedModules.peek();
      getActivePanel().destroy();
      iLoocupMenuItemList.removeAllElements();
      GarbageUtility.freeComponent(getActivePanel());
      GarbageUtility.runGC();
      iLoocupMenuItemList.removeAllElements();
      // se in cima allo stack c'è un pannello modulo, lo si ricarica dal suo evento
      if (vStackObj.getObjectType().equals("ABSTRACT_MODULE_PANEL"))
        {
          vStackObj = iOpenedModules.pop(); // pannello rimosso dallo stack
          GenericGuiEvent vEvt = ((AbstractModulePanel)vStackObj).getGuiEvent();
          vEvt.setPopupRequested(false);
          vEvt.setStaticXML(null);
          guiActionRequested(vEvt, true);
        }
    }
    
    /**
     * Registra un nuovo oggetto/modulo nella lista degli oggetti menù attivi
     * @param aObject Oggetto da registrare con questo codice
     * @return il codice dell'oggetto-menu infilato nella lista
     */
    public String registerNewModule(UIStackableObject aObject)
    {
      // For frame 0 holding two modules the new code is 0-3.
      String  vStackCode          =  iFrameCode + "-" + (iOpenedModules.size() + 1);
      aObject.setStackCode(vStackCode);
      iOpenedModules.push(aObject);
      if (DEBUG) LogManager.logSYSOUT("New module registered with code: " +vStackCode);
      // External requests get a mirror panel that becomes this frame's active panel.
      if (aObject instanceof UIExternalObjRequest)
        {
          registerExtMirrorPanelAsActive(aObject);
        }
      return vStackCode;
    }

    private void registerExtMirrorPanelAsActive(UIStackableObject aObject) {
	// The mirror panel copies the external request's event and document and represents that module
	// as this frame's active panel.
	ExtRequestMirrorPanel vExternalMirrorPanel   = new ExtRequestMirrorPanel(this, (UIExternalObjRequest)aObject);
	vExternalMirrorPanel.setGuiEvent(aObject.getGuiEvent());
	vExternalMirrorPanel.setXMLDocument(aObject.getXMLDocument());
	vExternalMirrorPanel.doAfterShowInitialization();
	iActivePanel = vExternalMirrorPanel;/* L'oggetto in primo piano diventa il mirror panel */
    }
    public static MainGuiFrame getGuiFrame(String aCodice)
      {
        // Unknown codes fall back to the main frame; a missing opened-frames table throws.
        if (getOpenedFramesList().get(aCodice) != null)
          {
            return getOpenedFramesList().get(aCodice);
          }
        else  return getFramePrincipale();
      }

    public static MainGuiFrame getFocusedGuiFrame()
      {
        // Outside server mode the focused window's header is split on - and its second token taken
        // as frame code, so ABC-2 gives frame 2; no header, or any failure, gives the main frame.
        MainGuiFrame vResult = getFramePrincipale();
        if (!MainApplication.SERVER)
          {
            String vFrameHeader = null;
            vFrameHeader = DelphiFunctions.getFocusedLoocupWindow(getServerSessionID());
            if (vFrameHeader != null && vFrameHeader.length()>0)
              {
                try
                  {
                    StringTokenizer vTokenizer = new StringTokenizer(vFrameHeader, "-");
                    vTokenizer.nextElement();
                    String vFrameCode = (String) vTokenizer.nextElement();
                    vResult = getGuiFrame(vFrameCode);
                  }
                catch (Exception exc)
                  {
                    vResult = getFramePrincipale();
                  }
              }
          }
        return vResult;
      }
    
    public void preview(String anAction)
    {
      preview(this, this, "", "", "", "", "", anAction);  
    }

    public void preview(MainGuiFrame aFrame, String aTipo, String aParametro, String aCodice,String aTesto, String aIcona, String anAction)
    {
      preview(aFrame, aFrame, aTipo, aParametro, aCodice,aTesto, aIcona, anAction);  
    }

    public void preview(MainGuiFrame aFrame, GuiEventListener aGuiEventListener, String aTipo, String aParametro, String aCodice,String aTesto, String aIcona, String anAction)
    {
      UIFunctionDecoder vFunDecoder = new UIFunctionDecoder(anAction);
      if (DEBUG) LogManager.debug(LogManager.LOGGER.ALL, "Action requested: " + anAction);
      // The preview dialog returns the possibly edited function; a non-null result is decoded and
      // sent to the listener, null hides the dialog.
      UIFunctionPreview vMod = new UIFunctionPreview(aFrame, aGuiEventListener, aTipo, aParametro, aCodice,aTesto, aIcona, vFunDecoder.getFunInput());
      CursorUtility.setDefaultCursor(this);
      vMod.show();
      UIFunInputStructure vResult = vMod.getFunInputStructure();
      if (vResult != null)
        {
          FunctionToGuiEventDecoder vDec = new FunctionToGuiEventDecoder(this);
          aGuiEventListener.guiActionRequested(vDec.getGuiEvent(vResult));
        }
      else
        {
          vMod.setVisible(false);
        }
    }
    
    
    public void loadModuleFromXML(String aXml)
    {
      // XML that cannot be parsed becomes an XMLErrorEvent.
      Document vXmlDoc = UIXmlUtilities.buildDocumentFromXmlString(aXml);
      if (vXmlDoc != null)
        {
          loadModuleFromXMLDocument(vXmlDoc);
        }
        else
        {
          guiActionRequested(new XMLErrorEvent(this, aXml));
        }
    }
    
    /**
     * Carica un modulo presente su file
     */
    public void loadModuleFromXMLFile()
    {
      // Offers xml, s01 and s02 files; with an external mirror panel active the chooser has no
      // owner.
      String[] vExt = {"xml", "s01", "s02"};
      FilteredFileChooser vFileChooser = new FilteredFileChooser(iLastSelectedDir, vExt);
      vFileChooser.setSize(300, 200);
      File vSelFile = null;
      int vReturnVal = -1;
      if (this.getActivePanel() instanceof ExtRequestMirrorPanel)
      {
        vReturnVal = vFileChooser.showOpenDialog(null);
      }
      else
      {
        vReturnVal = vFileChooser.showOpenDialog(this);  
      }
      if (vReturnVal == JFileChooser.APPROVE_OPTION)
        {
          vSelFile = vFileChooser.getSelectedFile();
          iLastSelectedDir = vSelFile.getParentFile().getAbsolutePath();
          Document vXmlDoc = null;
          try
          {
            // External general and parameter entities and external DTD loading are turned off
            // before reading.
            SAXReader vReader = new SAXReader();
            // nessuna entità esterna risolta durante la lettura
            vReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            vReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            vReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            vXmlDoc = vReader.read(vSelFile);
          }
          catch (Exception e)
          {
            // On a parse error the message is shown and the file opened with the system file
            // opener.
            ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"), "XML Error:" + e.getMessage());
            FileOpener.openFile(vSelFile);
          }
          if (vXmlDoc != null)
            {
                Document vDoc = vXmlDoc;
                if (vDoc != null) loadModuleFromXMLDocument(vDoc);
                    }
            }
    }
    
    public void loadModuleFromXMLDocument(Document aXmlDoc)
    {
      loadModuleFromXMLDocument(this, aXmlDoc);
    }
    
    /**
     * The document passes through UIXmlProvider.readXml with no function input before decoding; a
     * result that cannot be decoded becomes an ErrorEvent. The parsed document is attached as
     * static XML so the module is built from it.
     */
    public static void loadModuleFromXMLDocument(MainGuiFrame aMainGuiFrame, Document aXmlDoc)
    {
     String vXmlContent = UIXmlProvider.readXml(aMainGuiFrame, null, false, aXmlDoc);
     Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlContent, false);
     if (vDoc != null)
       {
         FunctionToGuiEventDecoder vDec = new FunctionToGuiEventDecoder(aMainGuiFrame);
         GenericGuiEvent vEvt = vDec.getGuiEvent(vDoc);
         if (vEvt == null)   vEvt = new ErrorEvent(aMainGuiFrame, LangManager.getMessage("MSG.0020"));
         vEvt.setStaticXML(vDoc);
         aMainGuiFrame.guiActionRequested(vEvt);
         }
     }
	  
	
	/**
	 * Background applied to content pane, frame and panel in showPanel when set.
	 */
	Color iBackGroundColor=null;
	
	
	 
	/**
	 * Makes aPanel active and rebuilds the frame around it: menu bar, preferred panel west, module
	 * centre, header container north, button bar south. With aNewPanel the panel gets this frame
	 * as listener and new header and button panels, and a menu module is pushed on the stack;
	 * otherwise the ones it holds are reused. The title gains the server session ID and the
	 * panel's stack code.
	 */
	public void showPanel(AbstractModulePanel aPanel, boolean aNewPanel)
	{
		UIVariableManager.getVarValue("*HEADERCOLOR");
		if (iBackGroundColor!=null)
		{
			getContentPane().setBackground(iBackGroundColor);
			setBackground(iBackGroundColor);
			aPanel.setBackground(iBackGroundColor);
			
		}			
		
		// Hidden panels hide the frame; visibility is set before the content is swapped.
		if (aPanel.isHidden()) setVisible(false); else setVisible(true);
		
		iInternalPane.removeAll();
		iActivePanel=aPanel;
		
		iLoocupMenuBar=new UILoocupMenuBar(this,iActivePanel);
		iLoocupMenuBar.setDoubleBuffered(true);
		
		
		// The menu bar is rebuilt and installed on the frame on every call.
		this.setJMenuBar(iLoocupMenuBar);
		
		iPreferredPane=iActivePanel.getPreferredPanel();
		if (iPreferredPane!=null) iPreferredPane.setDoubleBuffered(true);
		setHelpPanelVisible(aPanel);
						
		if (iPreferredPane!=null)	iInternalPane.add(iPreferredPane,BorderLayout.WEST);
		iInternalPane.add(aPanel,BorderLayout.CENTER);
		
		// Only menu modules shown as new are pushed; panels shown again are already in the stack.
		if (aPanel.isMenuModule() && aNewPanel) this.registerNewModule(aPanel);
		
		
		iHeaderContainerPanel.removeAll();
		if (aNewPanel)
		{
			aPanel.addGuiListener(this);
			iHeaderPanel=new UIHeaderPanel(aPanel,aPanel.getOggetto1(),aPanel.getOggetto2(),null,aPanel.getOggettoGrafico(),aPanel.getTitolo1(),aPanel.getTitolo2());
			aPanel.setHeaderPanel(iHeaderPanel);
			
			iHeaderContainerPanel.add(iHeaderPanel,BorderLayout.CENTER);
			iHeaderContainerPanel.add(iEnviromentPanel,BorderLayout.WEST);
			iInternalPane.add(iHeaderContainerPanel,BorderLayout.NORTH);
			// The logo image is loaded from a gif resource next to this class for each new panel.
			Image TELBETIX_LOGO=Toolkit.getDefaultToolkit().createImage(MainGuiFrame.class.getResource("telbetix.gif"));
			
			iTelbetixLogoPanel=new JPanel();
			JLabel vLogo=new JLabel(new ImageIcon(TELBETIX_LOGO));
			iTelbetixLogoPanel.add(vLogo,BorderLayout.CENTER);
			
			iHeaderContainerPanel.add(iTelbetixLogoPanel,BorderLayout.EAST);			
			
			iButtonPanel=new UIButtonPanel(aPanel);
			aPanel.setButtonPanel(iButtonPanel);
			iInternalPane.add(iButtonPanel,BorderLayout.SOUTH);
		}
		else
		{
			// reuse the header and button panels already built for this panel
			iHeaderPanel=aPanel.getHeaderPanel();
			
			iHeaderContainerPanel.add(iEnviromentPanel,BorderLayout.WEST);
			iHeaderContainerPanel.add(iHeaderPanel,BorderLayout.CENTER);
			
			// Reuses the logo panel built for this frame's last new panel.
			iHeaderContainerPanel.add(iTelbetixLogoPanel,BorderLayout.EAST);
			iInternalPane.add(iHeaderContainerPanel,BorderLayout.NORTH);
			
			iButtonPanel=aPanel.getButtonPanel();
			iInternalPane.add(iButtonPanel,BorderLayout.SOUTH);
		}
		
		
		
		
		if (aPanel.isPreferredVisible()) 	this.setPreferredPanelVisible(aPanel); else this.setPreferredPanelVisible(aPanel);
		setHeaderPanelVisible(aPanel);				
		
		
		if (iActivePanel!=null) 
		{
			UIVariableManager.setVarValue("*TITLE1",aPanel.getTitolo1());
			UIVariableManager.setVarValue("*TITLE2", aPanel.getTitolo2());
		}
		if (iConfiguredTitle!=null) iFrameTitle=UIVariableManager.resolveVariables(iConfiguredTitle);
		
		// For title T, session S1 and stack code 0-2 the frame shows T - [S1-0-2].
		setTitle(iFrameTitle+" - ["+getServerSessionID()+"-"+aPanel.getStackCode() +"]");
		
		
		if (iBackGroundColor!=null)
		{			
			getContentPane().setBackground(iBackGroundColor);
		}		
		
		
		AbstractModulePanel vFinPanel=aPanel;
		boolean vNewPanel=aNewPanel;
		
		// A hidden frame is shown unless the panel is hidden; a visible one is only validated and
		// repainted.
		if (!isVisible() && !aPanel.isHidden())setVisible(true);
		else
		{
			validate();
			repaint();
		}
		toFront();
		// The new panel's post-show initialization waits for the event queue so it runs after the
		// frame is laid out.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run() 
			{
				 if (vNewPanel)vFinPanel.doAfterShowInitialization();
				 MainGuiFrame.this.requestFocus();
			}
		});
		
		
	}
	
	public void objectSelection()
	{
		// Object selection needs the UPFUN authorization.
		if (AUTH_UPFUN)
		{
			UIObjectSelectorExtended vObjSel=null;
			// When this frame is hidden the selector has no owner frame.
			if (isVisible()) vObjSel=new UIObjectSelectorExtended(this,this,this.getServerSessionID(),null,null,false,false,null,false,false);
			else vObjSel=new UIObjectSelectorExtended((Frame)null,this,this.getServerSessionID(),null,null,false,false,null,false,false);
			FrameUtilites.centraFinestra(vObjSel,650,200);
			vObjSel.setVisible(true);
			if (vObjSel.getExitState().equals("OK"))
			{
				Oggetto vObj=vObjSel.getSelectedObject();
				if (vObj!=null && !StringUtility.isEmptyString(vObj.getTipo()))
				{	
					// A confirmed object with a type opens its EXD *SCO function for type,
					// parameter and code; cancelling returns focus to the frame.
					UIFunInputStructure vInpStruct=new UIFunInputStructure("FUN","EXD","*SCO","",vObj.getTipo(),vObj.getParametro(),vObj.getCodice(),"","","","","","","","","","","","","","","","","","","","");
					String vFunInputString=vInpStruct.toString();
					FunctionToGuiEventDecoder vDecoder=new FunctionToGuiEventDecoder(this);
					GenericGuiEvent vEvt=vDecoder.getGuiEvent(vFunInputString);
					this.guiActionRequested(vEvt,true);
				}
			}	
			else this.requestFocus();
		}
	}
	@Override
	protected void processWindowEvent(WindowEvent e) 
	{
		if (e.getID() == WindowEvent.WINDOW_CLOSING) 
		{
			// A popup closing acts like F12 on its active panel and stays open;
			// DO_NOTHING_ON_CLOSE left the choice to this method.
			if (this.isPopupWindow())
			{
				AbstractModulePanel vActivePanel=this.getActivePanel();
				vActivePanel.functionF12Performed();
				return;
			}
			// Stack code "0-1" marks the bottom module. Closing from any other module acts like
			// F12 on the active panel and the window stays open; only the bottom module, or an
			// empty stack, exits.
			if (this.countOpenedModules() > 0 && !this.getLastModuleInStack().getStackCode().equals("0-1"))
			{
				AbstractModulePanel vActivePanel=this.getActivePanel();
				vActivePanel.functionF12Performed();
				return;
			}
			else this.exit(false);
		}
		super.processWindowEvent(e);
	}	
	
	public static boolean yesOrNo (String aText) 
	{
		String vMessage=aText;
		// Asked over the focused frame; the first option means yes.
		int vResponse=ExtendedOptionPane.showQuestionDialog(MainGuiFrame.getFocusedGuiFrame(), LangManager.getMessage("MSG.0101"), vMessage, 0, 1);
		if (vResponse==0) return true;
		return false;
	}
	
	 private void registerESCButton() 
	  {
		  // Escape pressed anywhere in the focused window runs the frame's ESC action.
		  iInternalPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESC");
		  iInternalPane.getActionMap().put("ESC", new MainGuiFrame_ESCActionListener(this));
	  }	
	 
	 
	 /**
	  * Runs the environment switch again with the current environment code.
	  */
	 public void reloadActualEnvironment() throws ErrorReadingFirstMenuException
	 {
		 manageEnvironmentSwitch(SessionManager.getInstance().getTransaction().getEnvironmentCode());
	 }
	 
	
	 
	 
	 /**
	  * Switches the session to another environment in place. Allowed only when every external
	  * module is ready, from a non-popup frame with at most one module, at most one frame and no
	  * active 5250 session; each refusal shows its own message. Then: hide external mirror, stop
	  * servers and listeners, clear caches, stop the node connection, reset frames and stack,
	  * reload the first menu, restart frameworks and notification managers, run the first
	  * function, restart the server connection thread.
	  */
	 public void manageEnvironmentSwitch(String aEnvCode) throws ErrorReadingFirstMenuException 
	 {
		 LoocupSession ls=null;
		 // The batch session closes before any check, so it is closed even when the switch is
		 // refused.
		 SessionManager.getInstance().closeSession(SessionManager.getInstance().getBatchSessionID());
		 if (!MainApplication.TELNET5250_MODULE_READY||!MainApplication.SMETRAY_MODULE_READY||!UIExternalModulesManager.isAllExternalModulesReady())
		 {
			 ExtendedOptionPane.showWarningDialog(this, LangManager.getMessage("MSG.0002"), LangManager.getMessage("MSG.0014"));
	    	return;
		 }
		 
		 if (!this.isPopupWindow() && this.countOpenedModules()<=1 )
		 {
			if (countOpenedFrames()<=1 && !get5250SessionManager().hasActiveSessions())
			{
				
				ls=SessionManager.getInstance().getTransaction();
				
				String vAmbiente=ls.getEnvironmentCode();
				// An explicit code wins; otherwise the user chooses, and NONE or empty aborts.
				if (!StringUtility.isEmptyString(aEnvCode)) vAmbiente=aEnvCode;
				else vAmbiente=chooseEnv();
	        	if (StringUtility.isEmptyString(vAmbiente) || UIEnvironmentManager.NONE.equalsIgnoreCase(vAmbiente)) 
	        	{
					return;
	        	}
	        	SessionManager.getInstance().getTransaction().setIU_EnvCode_DecodeEnv(vAmbiente);
				
	        		if (this.getActivePanel() instanceof ExtRequestMirrorPanel)
	        		{
	        			ExtRequestMirrorPanel vPanel=(ExtRequestMirrorPanel)this.getActivePanel();
	        			UIExternalInvoker vInvoker=new UIExternalInvoker(vPanel.getExternalModulePort());
	    				vInvoker.hideRequestManager(this, vPanel.getStackCode(), vPanel.getStackCode(), true);
	        		}
	        		UIExternalServersManager.destroyAllServer();
	        		UIExternalListenersManager.destroyAllListener(true);
	        		
	        		UICacheUtility.getInstance().clearAll();
	        		
	        		// In modes 1 and 2 the server connection thread is told to stop and the client
	        		// node released.
	        		if (MainApplication.MODE==1||MainApplication.MODE==2)
	        		{
	        			MainApplication.SERVER_CONN_THREAD.stopThread();
	        			if (MainApplication.getLoocupClient()!=null)
	        			{
	        				MainApplication.getLoocupClient().stopNode();
	        				MainApplication.setLoocupClient(null);
	        			}
	        		}
	        		
	        		SessionManager.getInstance().getTransaction().initOpenedFrames();
	        		
	        		iOpenedModules=new Stack<UIStackableObject>();
	        		// true forces the first menu to be read again for the new environment.
	        		String vFunzioneStart=this.loadFirstMenuForEnvironment(true);
	        		
	        		ls.setEnvironmentManager(new UIEnvironmentManager(ls));
	        		
	        		this.buildAndSetTitle();
	        	
	        		// The frame code is assigned again after the frames were reset, picking the
	        		// lowest free code in the new table.
	        		this.setFrameCode(this.buildFrameCode());
	        		this.getOpenedFrames().put(this.getFrameCode(), this);
	        		
	        		// Field plugins are unplugged when present; failures are logged and the switch
	        		// goes on.
	        		if (UIFieldFrameworkManager.getInstance().getFramework()!=null)
	        		{
	        			try
	        			{
	        				UIFieldFrameworkManager.getInstance().unplugAll();
	        				LogManager.info(LogManager.LOGGER.FIELD,"UIFieldFrameworkManager.unplugAll() in EnvirontmentSwitch");
	        			}
	        			catch (Throwable t) 
	        			{ 
	        				LogManager.error(LogManager.LOGGER.FIELD,"UIFieldFrameworkManager.unplugAll() in EnvirontmentSwitch: "+t.getMessage(),t); 
	        			}
	        		}
	        		if (SPIIoTFrameworkManager.getInstance().getFramework()!=null)
	        		{
	        			try
	        			{
	        				SPIIoTFrameworkManager.getInstance().unplugAll();
	        				LogManager.info(LogManager.LOGGER.IOTSPI,"SPIIoTFrameworkManager.unplugAll()");
	        			}
	        			catch (Throwable t) 
	        			{ 
	        				LogManager.error(LogManager.LOGGER.IOTSPI,"SPIIoTFrameworkManager.unplugAll(): "+t.getMessage(),t); 
	        			}
	        		}
	        		LogManager.info(LogManager.LOGGER.IOTSPI,"SPIIotFrameworkManager.init() in EnvirontmentSwitch");
	        		if (SPIIoTFrameworkManager.getInstance().init())
	        		{
	        			LogManager.logStartup("TIM", "IOTINIT", "Inizializzazione interfaccia con IoT OK in EnvirontmentSwitch", "");
	        		}
	        		else
	        		{
	        			LogManager.logStartup("TIM", "IOTINIT", "Inizializzazione interfaccia con IoT fallita in EnvirontmentSwitch", "");
	        		}
	        		// IoT connectors take over field access: with at least one active, the field
	        		// framework is not started again.
	        		if (SPIIoTFrameworkManager.getInstance().getFramework()!=null && SPIIoTFrameworkManager.getInstance().getFramework().getFieldConnectorList()!=null && SPIIoTFrameworkManager.getInstance().getFramework().getFieldConnectorList().size()>=1)
	        		{
	        			LogManager.info(LogManager.LOGGER.FIELD,"SPIIoTFrameworkManager presenta plugin attivi, inibisco inizializzazione di UIFieldFrameworkManager");
	        		}
	        		else 
	        		{
	        			LogManager.info(LogManager.LOGGER.FIELD,"SPIIoTFrameworkManager non presenta plugin attivi, vado con UIFieldFrameworkManager.init() in EnvirontmentSwitch");
	        			if (UIFieldFrameworkManager.getInstance().init())
	        			{
	        				LogManager.logStartup("TIM", "FLDINIT", "Inizializzazione interfaccia col campo effettuata", "");
	        			}
	        			else 
	        			{
	        				LogManager.logStartup("TIM", "FLDINIT", "Inizializzazione interfaccia col campo fallita", "");
	        			}
	        		}
	        		
	        		
	        		if (UILOA38FrameworkManager.getInstance().getFramework()!=null) 
	        		{	
	        			UILOA38FrameworkManager.getInstance().unplugAll();
	        			LogManager.info(LogManager.LOGGER.A38,"UILOA38FrameworkManager.unplugAll() in EnvirontmentSwitch");
	        		}
	        		
	        		LogManager.info(LogManager.LOGGER.A38,"UILOA38FrameworkManager.init() in EnvirontmentSwitch");
	        		// The webservice framework starts here and starts again below only when WsC
	        		// has no active connectors.
	        		if (UILOA38FrameworkManager.getInstance().init())
	        		{
	        			LogManager.logStartup("TIM", "A38INIT", "Inizializzazione interfaccia con i Webservice OK in EnvirontmentSwitch", "");
	        		}
	        		else
	        		{
	        			LogManager.logStartup("TIM", "A38INIT", "Inizializzazione interfaccia con i Webservice fallita in EnvirontmentSwitch", "");
	        		}
	        		
	        		
	        		if (SPIWsCFrameworkManager.getInstance().getFramework()!=null) 
	        		{	
	        			SPIWsCFrameworkManager.getInstance().unplugAll();
	        			LogManager.info(LogManager.LOGGER.WSCSPI,"SPIWsCFrameworkManager.unplugAll() in EnvirontmentSwitch");
	        		}
	        		LogManager.info(LogManager.LOGGER.WSCSPI,"SPIWsCFrameworkManager.init() in EnvirontmentSwitch");
	        		if (SPIWsCFrameworkManager.getInstance().init())
	        		{
	        			LogManager.logStartup("TIM", "WSCINIT", "Inizializzazione interfaccia SPIWsc OK in EnvirontmentSwitch", "");
	        		}
	        		else
	        		{
	        			LogManager.logStartup("TIM", "WSCINIT", "Inizializzazione interfaccia SPIWsC fallita in EnvirontmentSwitch", "");
	        		}
	        		
	        		if (SPIWsCFrameworkManager.getInstance().getFramework()!=null && SPIWsCFrameworkManager.getInstance().getFramework().getFieldConnectorList()!=null && SPIWsCFrameworkManager.getInstance().getFramework().getFieldConnectorList().size()>=1)
	        		{
	        			LogManager.info(LogManager.LOGGER.A38,"SPIWscFrameworkManager presenta plugin attivi, inibisco inizializzazione di UILOA38FrameworkManager in EnvirontmentSwitch");
	        		}
	        		else 
	        		{
	        			LogManager.info(LogManager.LOGGER.A38,"SPIWscFrameworkManager non presenta plugin attivi, vado con UILOA38FrameworkManager.init() in EnvirontmentSwitch");
	        			if (UILOA38FrameworkManager.getInstance().init())
	        			{
	        				LogManager.info(LogManager.LOGGER.A38,"Inizializzazione interfaccia con i web service effettuata in EnvirontmentSwitch");
	        			}
	        			else
	        			{
	        				LogManager.warn(LogManager.LOGGER.A38,"Inizializzazione interfaccia col i web service fallita in EnvirontmentSwitch");
	        			}
	        		}
	        		
	        		
	        		if (UILOA39FrameworkManager.getInstance().getFramework()!=null)
	        		{
	        			UILOA39FrameworkManager.getInstance().unplugAll();
	        			LogManager.info(LogManager.LOGGER.WSPSPI,"UILOA39FrameworkManager.unplugAll() in EnvirontmentSwitch");
	        		}
	        		LogManager.info(LogManager.LOGGER.WSPSPI,"UILOA39FrameworkManager.init() in EnvirontmentSwitch");
	        		
	        		if (UILOA39FrameworkManager.getInstance().init())
	        		{
	        			LogManager.logStartup("TIM", "A39INIT", "Inizializzazione esposizione funzioni pubbliche effettuata", "");
	        		}
	        		else
	        		{
	        			LogManager.logStartup("TIM", "A39INIT", "Inizializzazione esposizione funzioni pubbliche fallita", "");
	        		}
	        		
	        				        		
	        		
	        		// Both external modules get a fresh notification manager bound to this frame.
	        		UIExternalInvoker vExtInvoker=new UIExternalInvoker(SMETRAY_PORT);
	    			vExtInvoker.initNotificationManager(this);
	    			vExtInvoker=new UIExternalInvoker(SMEUICLT_PORT);
	    			vExtInvoker.initNotificationManager(this);
	        		
	        		this.callFirstFuncion(vFunzioneStart,iFirstXmlAsDoc);
	        		
	        		// wait for the previous server connection thread to terminate before starting a new one
	        		synchronized(this)
	        		{
	        			// Waits on this frame's monitor in 200 ms slices, releasing it in between,
	        			// until the old server connection thread has ended.
	        			while (MainApplication.SERVER_CONN_THREAD.isAlive())
	                	{	                	
	                		try {this.wait(200);} catch (InterruptedException vExc){LogManager.error(vExc);}			
	                	}
	        		}
	        		
	        		BCSingletonManager.getInstance();
	        		
	        		BCSingletonManager.reload();
	        		// The new connection thread uses the primary and backup addresses just
	        		// reloaded by BCSingletonManager.
	        		MainApplication.SERVER_CONN_THREAD=new ServerConnectionThread(MainApplication.MODE,BCSingletonManager.BC_SERVER_IP, BCSingletonManager.BC_SERVER_PORT,BCSingletonManager.BC_BACKUP_SERVER_IP, BCSingletonManager.BC_BACKUP_SERVER_PORT);                	
	            	MainApplication.SERVER_CONN_THREAD.start();
			}	
			else 
			{
				ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"), LangManager.getMessage("MSG.0019"));
			}		
		 }
		 else 
		 {
			 ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"), LangManager.getMessage("MSG.0018"));
		 }
		
	 }


  /**
   * chooseEnv
   *
   * @return String
   */
  private String chooseEnv() {
    // Keeps asking until the user picks a valid environment or none; invalid codes and exceptions
    // show an error and ask again.
    while (true) {//ciclo fino a quando l'utente non sceglie un ambiente valido
      try {
        String vCodIU = SessionManager.getInstance().getTransaction().getEnvironmentManager().selezionaAmbiente();
        if (UIEnvironmentManager.NONE.equalsIgnoreCase(vCodIU) || (vCodIU == null) || (vCodIU.trim().length() == 0)) {
          return UIEnvironmentManager.NONE;
        } else {
          IngressoUtente iu = SessionManager.getInstance().getTransaction().getEnvironmentManager().decodificaIngressoUtente(vCodIU);
          if (iu.isValidIngressoUtente()) {
            //uscita normale dal ciclo
            return vCodIU;
          } else {
            ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"), LangManager.getMsgDef("MSG.1161", "Errore: ambiente %0 non valido!", vCodIU));
          }
        }
      } catch (Exception e) {
        LogManager.error(e);
        String vMsg = e.getMessage();
        // A leading java.lang.RuntimeException: prefix is cut from the message, so
        // java.lang.RuntimeException: down is shown as " down".
        if ((e.getMessage() != null) && (e.getMessage().startsWith("java.lang.RuntimeException:"))) {
          vMsg = e.getMessage().substring("java.lang.RuntimeException:".length());
        }
        ExtendedOptionPane.showErrorDialog(this, LangManager.getMessage("MSG.0002"), vMsg);
      }
    }
  }



  /**
   * getOpenedFrames
   *
   * @return Hashtable
   */
  private Hashtable<String, MainGuiFrame> getOpenedFrames() {
    // Current session's table, else the default session's table for an additional session; null
    // otherwise.
    LoocupSession currentSession = SessionManager.getInstance().getTransaction();
    if (currentSession != null) {
      if (currentSession.getOpenedFrames() != null) {
        return currentSession.getOpenedFrames();
      }

      //E' una sessione aggiuntiva
      String codConn = currentSession.getClientSessionID();
      if (! SessionManager.getInstance().isDefaultSession(codConn)) {
        LoocupSession defaultSession = SessionManager.getInstance().getDefaultSession();
        if (defaultSession.getOpenedFrames() != null) {
          return defaultSession.getOpenedFrames();
        }
      }
    }
    return null;
  }


  public void attention() {

  }

  /**
   * Builds the title only while connected: *TITFIN, resolved, when set; otherwise window kind,
   * system, environment, user and an SSO mark. Server and registered client runs get a suffix.
   * Only iFrameTitle changes; showPanel applies it.
   */
  public void buildAndSetTitle() {
    if (AbstractNetServer.getInstance().isConnected()) {
      String vTitle = null;
      iConfiguredTitle = UIVariableManager.getVarValue("*TITFIN");
      if ( (iConfiguredTitle == null) || ("".equalsIgnoreCase(iConfiguredTitle)) ) {
        if (isPopupWindow()) {
          vTitle = "Looc.Up Popup Window  ---  ";
        } else {
          vTitle = "Looc.Up Main Window  ---  ";
        }

        vTitle += "System: " + AbstractNetServer.getInstance().getSystem(getClientSessionID()).toUpperCase();
        vTitle += " Environment: ";
        vTitle += getDescAmbiente();
        vTitle += " User: " + AbstractNetServer.getInstance().getUser().toUpperCase();
        if ( AbstractNetServer.getInstance().isSSOConnectionType(getClientSessionID()) ) {
          vTitle += " [SSO]";
        }
      } else {
        vTitle = UIVariableManager.resolveVariables(iConfiguredTitle, true);
      }
      if (MainApplication.SERVER) {
        vTitle += " [SERVER]";
      } else if (MainApplication.CLIENT) {
        vTitle += " [REGISTERED CLIENT]";
      }
      iFrameTitle = vTitle;
    }
  }


  private void initConfiguration() {
    // Reads the Book elements of the Module named UIHelp and maps Intro, Utente1, Utente2 and Sito
    // to the four documentation URLs; a missing file leaves them unset.
    CONFIG_DOCUMENT = UIXmlUtilities.buildDocumentFromXmlFile(CONFIG_FILE_PATH);
    if (CONFIG_DOCUMENT != null) {
      Element vRoot = CONFIG_DOCUMENT.getRootElement();
      Iterator vModuleElementIterator = vRoot.elementIterator("Module");
      while (vModuleElementIterator.hasNext()) {
        Element vEl = (Element)vModuleElementIterator.next();
        if ("UIHelp".equalsIgnoreCase(vEl.attributeValue("Name", ""))) {
          Iterator vHelpIter = vEl.elementIterator("Book");
          while (vHelpIter.hasNext()) {
            Element vBookEl = (Element)vHelpIter.next();
            if ("Intro".equalsIgnoreCase(vBookEl.attributeValue("Name", ""))) {
              DOC_INTRO_URL = getBookURL(vBookEl);
            } else if ("Utente1".equalsIgnoreCase(vBookEl.attributeValue("Name", ""))) {
              DOC_USER_BEGIN_URL = getBookURL(vBookEl);
            } else if ("Utente2".equalsIgnoreCase(vBookEl.attributeValue("Name", ""))) {
              DOC_USER_ADV_URL = getBookURL(vBookEl);
            } else if ("Sito".equalsIgnoreCase(vBookEl.attributeValue("Name",""))) {
              DOC_SITO_URL = getBookURL(vBookEl);
            }
          }
        }
      }
    }
  }

  /**
   * local and server both build a file URL and net an http URL, each with the path attribute as
   * host and an empty file part; other locations give null, and construction errors are logged and
   * give null.
   */
  private URL getBookURL(Element aElement) {
    URL vRetURL = null;

    if ("local".equalsIgnoreCase(aElement.attributeValue("location", ""))) {
      try {
        vRetURL = new URL("file", aElement.attributeValue("path", ""), "");
      } catch (Exception ex) {
        LogManager.error(ex);
      }
    } else if ("server".equalsIgnoreCase(aElement.attributeValue("location", ""))) {
      try {
        vRetURL = new URL("file", aElement.attributeValue("path",""), "");
      } catch (Exception ex) {
        LogManager.error(ex);
      }
    } else if ("net".equalsIgnoreCase(aElement.attributeValue("location",""))) {
      try {
        vRetURL = new URL("http", aElement.attributeValue("path",""), "");
      } catch (Exception ex) {
        LogManager.error(ex);
      }
    }

    return vRetURL;
  }

  /**
   * Component initialization.
   *
   * @throws Exception
   */
  private void jbInit() throws Exception {

    //Imposta le dimensioni minime della finestra pari ad 1/3 delle dimensioni dello schermo
    Dimension vScrDim = Toolkit.getDefaultToolkit().getScreenSize();
    // Minimum size is a third of the screen: 1920x1080 gives 640x360.
    this.setMinimumSize(new Dimension((int)vScrDim.getWidth()/3, (int)vScrDim.getHeight()/3));

    this.setIconImage(MainApplication.DEFAULT_ICON);

    contentPane = (JPanel) getContentPane();
    contentPane.setLayout(borderLayout1);

    setTitle("Looc.Up client");

    iInternalPane.setLayout(borderLayout2);
    iStatusBarLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    iStatusBarLabel.setToolTipText("");
    iStatusBarLabel.setText("       ");
    iPopupBarLabel.setFont(new java.awt.Font("Dialog", 0, 10));
    iPopupBarLabel.setToolTipText("");
    iPopupBarLabel.setText("       ");
    iPopupBarLabel.setBorder(null);
    iPopupBarLabel.setForeground(java.awt.Color.blue);
    iStatusBarPanel.setLayout(new BorderLayout());
    iTitleBarLabel.setFont(new java.awt.Font("Dialog", 1, 10));
    iTitleBarLabel.setToolTipText("");
    iTitleBarLabel.setText("       ");
    iTitleBarLabel.setBorder(null);
    iTitleBarLabel.setForeground(java.awt.Color.red);
    contentPane.add(iInternalPane, BorderLayout.CENTER);
    contentPane.add(iStatusBarPanel, BorderLayout.SOUTH);
    // Status bar: position 0 label west, position 1 centre in blue, other positions east in bold
    // red.
    iStatusBarPanel.add(iStatusBarLabel, BorderLayout.WEST);
    iStatusBarPanel.add(iPopupBarLabel, BorderLayout.CENTER);
    iStatusBarPanel.add(iTitleBarLabel, BorderLayout.EAST);
  }

  @Override public void toFront() {
    // Restores an iconified frame and raises it on top before the standard toFront.
    setState(Frame.NORMAL);
    FrameUtilites.onTop(this);
    super.toFront();
  }

  public void setTextStatusBarLabel(String aText, int aPosition) {
    if (aPosition == 0) {
      iStatusBarLabel.setText(aText);
    } else if (aPosition == 1) {
      iPopupBarLabel.setText(aText);
    } else {
      iTitleBarLabel.setText(aText);
    }
  }

  public String getTextStatusBarLabel() {
    return iStatusBarLabel.getText();
  }

  public void setModalFrameCode(String aModalFrameCode) {
    iModalFrameCode = aModalFrameCode;
  }


  public void setForeColorStatusBarLabel(Color aColor, int aPosition) {
    if (aPosition == 0) {
      iStatusBarLabel.setForeground(aColor);
    } else {
      iPopupBarLabel.setForeground(aColor);
    }
  }

  public void setTextStatusBarLabel(String aText) {
    setTextStatusBarLabel(aText, 0);
  }

  public void setForeColorStatusBarLabel(Color aColor) {
    setForeColorStatusBarLabel(aColor, 0);
  }

  @Override public void requestFocus() {

    super.requestFocus();

    // A focusable frame focuses its active panel later on the event queue and comes to front;
    // otherwise its first owned window is raised, which needs at least one owned window.
    if (this.getFocusableWindowState()) {

      SwingUtilities.invokeLater(
          new Runnable() {
            public void run() {
              if (iActivePanel != null) {
                iActivePanel.requestFocus();
              }
              MainGuiFrame.this.toFront();
            }
          }
      );
    } else {
      SwingUtilities.invokeLater(
          new Runnable() {
              public void run() {
                Window[] vOwnedWindows = MainGuiFrame.this.getOwnedWindows();
                vOwnedWindows[0].toFront();
            }
          }
      );
    }
  }

  /**
   * returnedAnswerFromProgramCall
   *
   * @param aAnswer String
   */
  public void returnedAnswerFromProgramCall(String aAnswer) {
    // Only logs the answer, NULL standing for a null one.
    LogManager.logSYSOUT("MainGuiFrame.ReturnedAnswerFromProgramCall: " + (aAnswer != null? aAnswer: "NULL"));
    return;
  }


  public synchronized String getRequesterModuleCode() {
    return iRequesterModuleCode;
  }


  /**
   * onFinishedGuiEvent
   *
   * @param aFinishedEvent GenericGuiEvent
   * @param vResponse String
   */
  public void onFinishedGuiEvent(GenericGuiEvent aFinishedEvent, String vResponse) {
    // Stores the response in the variable named by VAR in the event's wait parameter, unless no
    // variable is named or the response is *NONE; the event must carry a function input.
    if (aFinishedEvent != null) {
      String vWaitPar = aFinishedEvent.getFunInputStructure().getWaitParameter();
      Hashtable<String, String> vTable = UIFunInputStructure.buildParamVarsList(vWaitPar);
      String vVarToSave = vTable.get("VAR");
      if ( (vVarToSave != null) && (! "".equalsIgnoreCase(vVarToSave)) && (! "*NONE".equalsIgnoreCase(vResponse)) ) {
        if (MainApplication.DEBUG) {
          LogManager.debug(LogManager.LOGGER.ALL, "Chiuso evento " + aFinishedEvent.getClass().getName() +
                                       ". Setto la variabile in MainGuiFrame: " + vVarToSave + "= " + vResponse);
        }
        UIVariableManager.setVarValue(vVarToSave, vResponse);
      } else {
        if (MainApplication.DEBUG) {
          LogManager.debug(LogManager.LOGGER.ALL, "Chiuso evento " + aFinishedEvent.getClass().getName() + ". Nessuna variabile impostata.");
        }
      }

    } else {
      if (MainApplication.DEBUG) {
        LogManager.debug(LogManager.LOGGER.ALL, "Chiuso evento NULLO");
      }
    }

  }

  /**
   * notifyFinishedGuiEvent
   *
   * @param aGuiEvent GenericGuiEvent
   */
  public static void notifyFinishedGuiEvent(GenericGuiEvent aGuiEvent) {
    // Calls every finish listener in list order with the event's originated result; a null event
    // is ignored.
    if (aGuiEvent == null) {
      return;
    }

    GuiEventFinishedListener vEvtFinishListener;

    for (int vI = 0; vI < aGuiEvent.getGuiEventFinishedListenerList().size(); vI++) {
      vEvtFinishListener = aGuiEvent.getGuiEventFinishedListenerList().get(vI);
      vEvtFinishListener.onFinishedGuiEvent(aGuiEvent,
                                            aGuiEvent.getOriginatedResult());
    }
  }

  public void windowGainedFocus(WindowEvent aE) {
    // While a modal child is open its code is held here, and focus gained by this frame is forced
    // to that window.
    if (iModalFrameCode != null) {
      DelphiFunctions.forceWindowFocus(iModalFrameCode);
    }

  }

  public void windowLostFocus(WindowEvent aE) {
  }

  public void registerLoocupMenuItem(UILoocupMenuItem aLoocupMenuItem) {
    iLoocupMenuItemList.addElement(aLoocupMenuItem);
  }

  /**
   * Detaches each registered menu item from this frame; reactivate calls it before disposing an
   * old popup.
   */
  private void unregisterLoocupMenuItem() {
    for (int vI = 0; vI < iLoocupMenuItemList.size(); vI++) {
      iLoocupMenuItemList.elementAt(vI).unregisterMainGuiFrame();
    }
  }

  /**
   * onAutoclose
   *
   */
  public void onAutoClose() {
    // Needs an active panel.
    this.getActivePanel().onAutoClose();
  }

  /**
   * updateStatus
   *
   * @param aText String
   */
  public void updateStatus(String aText) {
    // Ignored when no module is open.
    AbstractModulePanel vPanel = this.getActivePanel();
    if (vPanel != null) {
      vPanel.updateStatus(aText);
    }
  }


  public static void setSmeuiCltVersion(String aValue) {
    // Stored both statically and in LO.CLIEMU; loadFirstMenuForEnvironment copies the static value
    // back after resetting variables.
    SMEUICLT_VERSION = aValue;
    UIVariableManager.setVarValue("LO.CLIEMU", SMEUICLT_VERSION);
  }
  public static void setSmetrayVersion(String aValue) {
    SMETRAY_VERSION = aValue;
    UIVariableManager.setVarValue("LO.CLISCH", SMETRAY_VERSION);
  }
  public static void setJavaModuleVersion(String aValue) {
    UIVariableManager.setVarValue("LO.CLIBAS", MainApplicationInfo.getJavaModuleVersion());
  }
  public static String getSmeuiCltVersion() {
    return UIVariableManager.getVarValue("LO.CLIEMU");
  }
  public static String getSmetrayVersion() {
    return UIVariableManager.getVarValue("LO.CLISCH");
  }
  public static String getJavaModuleVersion() {
    return UIVariableManager.getVarValue("LO.CLIBAS");
  }


  public static void activateWaitDialog(Frame aFrame) {
    // Reuses the shared dialog if aFrame already owns it, else builds a new always-on-top one with
    // an indeterminate bar; each call counts one activation, so two activations and one
    // deactivation leave the counter at 1 with the dialog hidden.
    if ( (WAIT_DIALOG == null) || (WAIT_DIALOG.getParent() != aFrame) ) {
      WAIT_DIALOG = new JDialog(aFrame, "Waiting...", false);
      WAIT_DIALOG.getContentPane().setLayout(new BorderLayout());
      JProgressBar vProgressBar = new JProgressBar();
      vProgressBar.setIndeterminate(true);
      vProgressBar.setStringPainted(false);
      WAIT_DIALOG.getContentPane().add(vProgressBar, BorderLayout.CENTER);
      FrameUtilites.centraFinestra(WAIT_DIALOG, 300, 50);
      FrameUtilites.alwaysOnTop(WAIT_DIALOG,true);
    }
    WAIT_DIALOG.setVisible(true);
    WAIT_DIALOG_ACTIVATION_COUNTER++;
  }
  public static boolean isActiveWaitDialog() {
    return ( (WAIT_DIALOG != null) && (WAIT_DIALOG.isVisible()) );
  }
  public static void deactivateWaitDialog() {
    // Hides the dialog and lowers the counter even when it was already hidden.
    if (isActiveWaitDialog()) {
      WAIT_DIALOG.setVisible(false);
    }
    WAIT_DIALOG_ACTIVATION_COUNTER--;
  }


  /**
   * deactivateWaitDialog
   *
   * @param aFinalClosure boolean
   */
  public static void deactivateWaitDialog(boolean aFinalClosure) {
    // Final closure deactivates until the counter reaches zero, three calls after three
    // activations, then disposes the dialog; otherwise one deactivation.
    if (aFinalClosure) {
      while (WAIT_DIALOG_ACTIVATION_COUNTER > 0) {
        deactivateWaitDialog();
      }
      if (WAIT_DIALOG != null) {
        WAIT_DIALOG.dispose();
      }
    } else {
      deactivateWaitDialog();
    }
  }


  /**
   * getLoocupConnectionManager
   *
   * @return LoocupConnectionManager
   */
  public static LoocupConnectionManager getLoocupConnectionManager() {
    // Set in loadFirstMenuForEnvironment; null before that.
    return iLoocupConnectionManager;
  }


  /**
   * getAS400Session
   *
   * @return AS400Session
   */
  public static AS400Session getAS400Session() {
    // Needs a current transaction.
    return SessionManager.getInstance().getTransaction().getAs400Session();
  }


  /**
   * get5250SessionManager
   *
   * @return UI5250MultiSessionManager
   */
  public static UI5250MultiSessionManager get5250SessionManager() {
    // Needs a current transaction.
    return SessionManager.getInstance().getTransaction().getUi5250SessionManager();
  }
}
