/*
 * Builds the client's startup state from the environment's first-menu XML and returns the function
 * to open first. loadFirstMenuForEnvironment gets the XML (freshly read or cached), parses it with
 * dom4j, and reads sections under Setup/Program/BAS: variables, messages, the menu and
 * authorization masks. It then applies those values to other components through static fields and
 * setters: icons, search mode, hint dialog, decimal method, encodings and the internal HTTP
 * server. Later steps read variables that earlier steps loaded, so the order of the steps matters.
 * It finishes by creating the connection manager, the cart and the bookmarks panel, then marks the
 * transaction initialized.
 */
package Telbetix.smeui.uimainmodule;
import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.net.as400.AS400NetServer;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FileChecker;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixIconUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.SocketUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.autoclosingwindow.AutoCloseInterface;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicart.UICart;
import Telbetix.smeui.uicommand.UILoocupMenuBar;
import Telbetix.smeui.uicommand.UIPreferredPanel;
import Telbetix.smeui.uicommon.XmlDebug;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariable;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiobjectselection.UITelbetixObjectSearch;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;
import java.awt.event.WindowFocusListener;
import java.util.Iterator;
import javax.swing.JFrame;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The authorization masks, flags and version strings below are static, so each call of
 * loadFirstMenuForEnvironment overwrites them for every user of this class.
 */
public class MainGuiFrame extends JFrame implements GuiEventListener, UIProgramCallListener, GuiEventFinishedListener, WindowFocusListener, AutoCloseInterface {

    /**
     * Created anew near the end of each successful loadFirstMenuForEnvironment call, before the
     * cart is initialized.
     */
    private static LoocupConnectionManager iLoocupConnectionManager;

    /** HTTP porta */
	public static int HTTP_PORT = 9090;
    /**
     * Passed to the internal application server together with HTTP_PORT when START_APP_SERVER is
     * set.
     */
    public static String PROVIDER_PROTOCOL = "HTTPS";

	/**
	 * authorization mask menu bar
	 */
	public static int[][] AUTH_MASK_MNUBAR = null;

	/**
	 * authorization mask popup
	 */
	public static int[][] AUTH_MASK_POPUP = null;

	/**
	 * authorization mask button bar
	 */
	public static int[][] AUTH_MASK_BUTBAR = null;

	/**
	 * authorization for UPFUN
	 */
	public static boolean AUTH_UPFUN = true;

	/**
	 * authorization for CMDLINE
	 */
	public static boolean AUTH_CMDLINE = true;

    /**
     * smeui client version
     */
    public static String SMEUICLT_VERSION = null;

    /**
     * smetray version
     */
    public static String SMETRAY_VERSION = null;

    /**
     * loocup start with system console
     */
    public static boolean WITH_CONSOLE = MainApplication.DEBUG ? true : false;

	/**
	 * keep information if this instance of loocup is already initialized
	 */
	public static boolean LOOCUP_INITIALIZED = false;

	/**
	 * active panel (tree panel, solar panel, ...)
	 */
	AbstractModulePanel iActivePanel = null;

	/**
	 * bookmarks panel
	 */
	UIPreferredPanel iPreferredPane = null;
    /**
     * Parsed first-menu document; reset to null on every load and left null when parsing fails,
     * which is why later XPath reads check it first.
     */
    Document iFirstXmlAsDoc = null;

    /**
     * Reads the first menu for the environment and initializes loocup from its setup.
     *
     * @param aForceReloadFirstMenu reload the first menu instead of using the cached environment xml
     * @throws ErrorReadingFirstMenuException
     * @return the initial function
     */
    private String loadFirstMenuForEnvironment(boolean aForceReloadFirstMenu) throws ErrorReadingFirstMenuException {
        // Stays null when the transaction returns no XML, which the server-mode check and the
        // parse error handling below rely on.
        String vXml = null;
        // With true the menu is read from the server again; with false the environment XML already
        // held by the transaction is reused.
        if (aForceReloadFirstMenu) {
            vXml = SessionManager.getInstance().getTransaction().readFirstMenuForEnvironment();
        }
        else {
            vXml = SessionManager.getInstance().getTransaction().getXmlEnvironment();
        }
        // Only server mode fails fast with the checked exception so the caller can retry the
        // connection; other modes go on and hit the parse error path.
        if (vXml == null && MainApplication.SERVER) {
            LogManager.log(LogManager.LOGGER.ALL, "Error reading first menu' for environment. Retry connection...");
            throw new ErrorReadingFirstMenuException("SERVER MODE: Error reading first menu' for environment.");
        }

        // Runs before the XML is parsed, so it happens even when the XML later turns out to be
        // invalid.
        setDefaultServerSessionID(getServerSessionID());

        Element vProgSetupEl = null;

        /*
         * read first menu schema
         */
        iFirstXmlAsDoc = null;
        // DocumentHelper.parseText throws on null or malformed text; the catch below handles both.
        try {
            iFirstXmlAsDoc = DocumentHelper.parseText(vXml);
        }
        catch (Exception exc) {
            // On a parse failure the method does not return; the second block still runs with
            // iFirstXmlAsDoc null and falls back to defaults.
            LogManager.error("Error reading first menu for environment:", exc);
            String vTextErrorXMLMessage = "Error reading first menu for environment.";
            String vTextErrorXMLTitle = "Invalid XML";
            LogManager.error("XML first menu is not valid:\r\n\r\n" + (vXml == null ? "NULLO" : vXml));
            // The dialog shows the parser's own message when it has one; otherwise it shows the
            // generic text, adding " XML is empty!" when the XML was null.
            if (exc.getMessage() != null && exc.getMessage().length() > 0) {
                ExtendedOptionPane.showErrorDialog(this, vTextErrorXMLTitle, exc.getMessage());
            }
            else {
                ExtendedOptionPane.showErrorDialog(this, vTextErrorXMLTitle, vTextErrorXMLMessage + (vXml == null ? " XML is empty!" : ""));
            }
            // Non-null but invalid XML is opened in the XML viewer; null XML leads to
            // manageSystemExit(-1) instead.
            if (vXml != null) {
                new XmlDebug().showXml(vXml);
            }
            if (vXml == null) {
                SessionManager.getInstance().manageSystemExit(-1);
            }
        }

        // Any exception from here to the end is logged and rethrown as an unchecked
        // RuntimeException, so callers see ErrorReadingFirstMenuException only from the
        // server-mode check.
        try {
            LogManager.logStartup("TIM", "SETAUT", "Settate autorizzazioni", "");
            /*
             * get setup element
             */
            if (iFirstXmlAsDoc != null) {
                // Without a document the main setup element is not set here, so the check below
                // takes whatever value it held before.
                setMainSetupElement(iFirstXmlAsDoc.getRootElement().element("Setup"));
            }
            /*
             * parse setup and save authorization mask in static var
             */
            String vValuesMnuBar =  "1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111";
            // These defaults are kept when no Authorization element of the matching class exists
            // or its Value attribute is missing.
            String vValuesButBar =  "1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111";
            String vValuesPopup =   "1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111";

            // "SI" is the default, so UPFUN and CMDLINE stay enabled unless the setup gives
            // another value.
            String vValuesUpFun = "SI";
            String vValuesCmdLine = "SI";

            // Variables, messages, menu and authorizations are all read only when both Setup and
            // Setup/Program exist; otherwise only the defaults above apply.
            if (getMainSetupElement() != null) {
                vProgSetupEl = getMainSetupElement().element("Program");
                if (vProgSetupEl != null) {
                    /*
                     * read variable from setup
                     */
                    Element vVariablesElem = (Element)iFirstXmlAsDoc.getRootElement().selectSingleNode("Setup/Program/BAS/Variables");
                    // The variable list is reset before the setup variables are loaded, so
                    // variables from an earlier load do not remain.
                    SessionManager.getInstance().getTransaction().initVarList();
                    UIVariableManager.setVariableList(vVariablesElem);
                    LogManager.logStartup("TIM", "SETVAR", "Settate variabili", "");

                    // copy versions into variables
                    UIVariableManager.setVarValue("LO.CLIBAS", MainApplicationInfo.getJavaModuleVersion());
                    // The version variables are written after the setup variables, so they
                    // override any values with the same name from the XML.
                    if (SMEUICLT_VERSION != null) {
                        UIVariableManager.setVarValue("LO.CLIEMU", SMEUICLT_VERSION);
                    }
                    if (SMETRAY_VERSION != null) {
                        UIVariableManager.setVarValue("LO.CLISCH", SMETRAY_VERSION);
                    }
                    // Only the first true flag sets the mode, checked in the order SERVER,
                    // START_APP_SERVER, BATCH, CLIENT, SERVICE; for example, with both SERVER and
                    // CLIENT true the value is "LOSER", and with none true it is "LOSTD".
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
                    // Receives null when the setup has no UIPopup element.
                    UILoocupMenuBar.setApplicationMenu(vProgramPopupElem);
                    LogManager.logStartup("TIM", "SETMNU", "Settato menu", "");
                    /*
                     * authorizations
                     */
                    Element vProgSetupBasEl = vProgSetupEl.element("BAS");
                    // Authorizations are read from BAS under the Program element already found,
                    // not through an XPath from the document root.
                    if (vProgSetupBasEl != null) {
                        // Both spellings of the container element are accepted; "Autorizations" is
                        // tried first.
                        Element vAutsEl = vProgSetupBasEl.element("Autorizations");
                        if (vAutsEl == null) {
                            vAutsEl = vProgSetupBasEl.element("Authorizations");
                        }
                        if (vAutsEl != null) {
                            // The "Authorization" children are scanned only when there is no
                            // "Autorization" child, so mixed spellings inside one container are
                            // not combined.
                            Iterator vIter = vAutsEl.elementIterator("Autorization");
                            if (vIter.hasNext() == false) {
                                vIter = vAutsEl.elementIterator("Authorization");
                            }
                            // Later elements of the same class overwrite earlier ones; for
                            // example, two MNUBAR entries leave the Value of the second.
                            while (vIter.hasNext()) {
                                Element vEl = (Element)vIter.next();
                                // Class names are compared ignoring case, with or without the dot,
                                // so "mnubar" and "MNU.BAR" both select the menu bar mask; unknown
                                // classes are ignored.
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
            }
            else {
                // With no setup element every mask and flag below is set from its default.
                LogManager.logSYSOUT("MainGuiFrame: Setup element not find");
            }
            // The masks are rebuilt from strings on every load, so a reload replaces the masks
            // from an earlier one.
            AUTH_MASK_MNUBAR = getAuthMatrixFromString(vValuesMnuBar);
            AUTH_MASK_BUTBAR = getAuthMatrixFromString(vValuesButBar);
            AUTH_MASK_POPUP = getAuthMatrixFromString(vValuesPopup);

            // Any value other than "SI" ignoring case disables the feature; for example, "si"
            // gives true and "NO" or "1" gives false.
            AUTH_UPFUN = "SI".equalsIgnoreCase(vValuesUpFun);
            AUTH_CMDLINE = "SI".equalsIgnoreCase(vValuesCmdLine);
            LogManager.logStartup("TIM", "SETEND", "Fine elaborazione setup", "");
            /*
             * icon definition
             */
            Element vIcoPathElem = iFirstXmlAsDoc == null ? null : (Element)iFirstXmlAsDoc.getRootElement().selectSingleNode("Setup/Program/BAS/Paths/Path[@Cod=\"ICO\"]");
            // Called with null when the document could not be parsed or has no Path with
            // Cod="ICO".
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
            // A non-empty *SEAMODE variable takes priority over the setup's SearchMode element;
            // "BASE"→0, "5250"→2, "SCH"→3 and any other text→1.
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
                // In this fallback only BASE and 5250 are recognized; any other text, including
                // "SCH", or a missing element gives "ADVANCED" and mode 1.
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
                // The chosen name is stored as *SEAMODE, so later reads of the variable agree with
                // SEARCH_MODE.
                UIVariableManager.addVar(new UIVariable("*SEAMODE", "Tipo ricerca oggetti", vSearchMode, "LOC"));
            }
            LogManager.logStartup("TIM", "INISEA", "Inizializzato modalita' ricerca", "");
            /*
             * check for show or not hint dialog
             */
            String vHintDialog = UIVariableManager.getVarValue("*HINT_DIALOG");
            // Only an explicit empty or "0" value hides the hint dialog; a missing variable or any
            // other value leaves its state unchanged.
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
            // *CONSOLE can only switch the console on; a value other than "1" keeps the default
            // taken from MainApplication.DEBUG.
            if (StringUtility.isNotEmpty(vConsoleVar)) {
                if ("1".equals(vConsoleVar)) {
                    WITH_CONSOLE = true;
                }
            }
            /*
             * check the decimal method used
             */
            String vDecMethodVar = UIVariableManager.getVarValue("DEC_METHOD");
            // "FUN" ignoring case selects method 2; any other value, an empty value or a missing
            // variable selects method 1.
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
            // Only "1" disables the SMB test; other values leave the FileChecker setting as it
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
            // A CCSID of -1 is replaced by the connected AS400's CCSID; without an AS400
            // connection the string "-1" is stored as is.
            String vCcsid = "";
            // The cast to AS400NetServer depends on isAS400Connected being true, so the AS400 is
            // read only in that case.
            if (vCcsidValue == -1 && AbstractNetServer.getInstance().isAS400Connected()) {
                vCcsid = "" + ((AS400NetServer)AbstractNetServer.getInstance()).getAS400(getClientSessionID()).getCcsid();
            }
            else {
                vCcsid = "" + vCcsidValue;
            }
            // Together with *ENCODING and the code-page variables below, these are local "LOC"
            // variables describing the connection's encodings.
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
                // Port and protocol are set on the server before webservices and servlets are
                // added and the server is started.
                if (HTTP_PORT == 0) {
                    // A configured port of 0 means a free port is searched for between 6000 and
                    // 65000, and that port is kept in HTTP_PORT for later use.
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
                // Called on the manager obtained by the plain getInstance() call just above, so
                // each step acts on the same manager.
                InternalAppServerManager.getInstance().setHttpProtocol(PROVIDER_PROTOCOL);
                /*
                 * add all web services in setup file
                 */
                Element vProgSetupCfgElemWebservices = (Element)vProgSetupEl.selectSingleNode("BAS/Servlets[Servlet/@IsSOAP=\"1\"]");
                // This XPath returns the Servlets element only if it contains a Servlet with
                // IsSOAP="1"; otherwise null is passed.
                InternalAppServerManager.getInstance().addWebservices(vProgSetupCfgElemWebservices);
                LogManager.logStartup("TIM", "STRLST", "Aggiunti Webservices", "");
                /*
                 * add all servlet in setup file
                 */
                Element vProgSetupCfgElemServlets = (Element)vProgSetupEl.selectSingleNode("BAS/Servlets");
                // The same Servlets element is selected again without the SOAP filter, so it can
                // reach both calls.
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
            // Only "0" turns off 5250 session reuse; other values keep the session manager's
            // current setting.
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
            // The connection manager is initialized before LOOCUP_INITIALIZED is set and before
            // the cart, which is initialized after it.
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
                // The field is cleared first so that, if initialization throws, the panel from an
                // earlier load is not kept.
                iPreferredPane = null;
                iActivePanel.initializePreferredPanel();
                /*
                 * get bookmark's panel
                 */
                iPreferredPane = iActivePanel.getPreferredPanel();
                LogManager.logStartup("TIM", "PREFINI", "Inizializzato Pannello Preferiti", "");
            }
            // The initial function comes from *SFUNCTION, is replaced by INIT_DATA_FILE when that
            // is set, and falls back to the setup's SFunction element when still empty.
            String vFunzioneStart = UIVariableManager.getVarValue("*SFUNCTION");

			/*
			 * if passed an ini xml file, use it
			 */
			if (StringUtility.isEmptyString(MainApplication.INIT_DATA_FILE) == false) {
				// For example, INIT_DATA_FILE "init.xml" gives "F(INT;JA_00_00;XML.RUN)
				// 1(J1;PATHFILE;init.xml)", overriding any *SFUNCTION value.
				vFunzioneStart = "F(INT;JA_00_00;XML.RUN) 1(J1;PATHFILE;" + MainApplication.INIT_DATA_FILE + ")";
			}

            // The SFunction fallback is used only when its text is non-empty; otherwise the method
            // can return null or an empty string.
            if (StringUtility.isEmptyString(vFunzioneStart)) {
                Element vSFunctionElem = iFirstXmlAsDoc == null ? null : (Element)iFirstXmlAsDoc.getRootElement().selectSingleNode("Setup/Program/BAS/SFunction");
                if (vSFunctionElem != null) {
                    if (StringUtility.isNotEmptyString(vSFunctionElem.getStringValue())) {
                        vFunzioneStart = vSFunctionElem.getStringValue();
                        // The value found in the XML is stored back as *SFUNCTION so later reads
                        // of the variable return it.
                        UIVariableManager.addVar(new UIVariable("*SFUNCTION", "Funzione iniziale", vFunzioneStart, "LOC"));
                    }
                }
            }

            // The title is built after the variables have been loaded, since it is set only once
            // all of them are in place.
            buildAndSetTitle();
            LogManager.logStartup("TIM", "INIFUN", "Determinata funzione iniziale", "");
            // The transaction is marked initialized only when every step above has succeeded.
            SessionManager.getInstance().getTransaction().setInitialized(true);
            return vFunzioneStart;
        }
        catch (Exception exc) {
            // Parse, variable, server and cart failures all end up here and stop startup with an
            // unchecked exception.
            LogManager.error("Errore nell'inizializzazione di loocup", exc);
            throw new RuntimeException(exc);
        }
    }

}
