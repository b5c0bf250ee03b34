/*
 * Runs a form-filling session for an XML questionnaire. The constructors turn the form and any
 * saved responses into a CfWebForm, a CfWebFilledForm and key information, after applying setup
 * attributes that fix response formats, number handling and rule execution. forward, back and goTo
 * move between sections: they push cloned forms on iWebStack and restore them on back or on error,
 * while iSecondaryWebStack carries the state left by back. Rules run either through RuleParser or
 * as static methods of a class generated from the rules and compiled with Janino. Server calls
 * through iCom read dynamic values, write or delete configurations and release locks.
 */
package Telbetix.djava.cfwebexec;

import Telbetix.djava.cfweb.CfWebComunication;
import Telbetix.djava.cfweb.CfWebFilledForm;
import Telbetix.djava.cfweb.CfWebFilledFormList;
import Telbetix.djava.cfweb.CfWebForm;
import Telbetix.djava.cfweb.CfWebRules;
import Telbetix.djava.utility.GenericXmlToG30Xml;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommand.UISaveInfo;
import Telbetix.smeui.uidoc.rulesbuild.RuleEnviroment;
import Telbetix.smeui.uidoc.rulesbuild.RuleParser;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeww.IncFilter.UserInfo;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.codehaus.janino.SimpleCompiler;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import Telbetix.djava.cfweb.CfWebSection;
import Telbetix.smec_s.utility.Chronograph;
import Telbetix.smec_s.utility.lang.LangManager;
import java.util.Hashtable;
import java.util.Iterator;
import javax.servlet.http.HttpServletRequest;
import Telbetix.djava.cfweb.CfWebRule;
import java.lang.reflect.Method;
import java.util.Enumeration;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionObject;
import Telbetix.smeui.uiparg30.test.G30TestUtility;
import java.util.Vector;
import Telbetix.djava.utility.CfResManager;
import Telbetix.smeww.config.MultipleCfgFile;
import Telbetix.smeww.img.GestoreObjImage;
import java.io.File;
import java.text.DecimalFormat;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uiparg30.UIG30Utility;
import java.util.ArrayList;
import java.util.Calendar;
import Telbetix.djava.cfweb.SectionProperties;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uidoc.rulesbuild.LoocupToken;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smec_s.utility.XmlResponseType;
import Telbetix.smeui.uiparg30.UIG30Exception;
import Telbetix.smeui.uiparg30.UIG30Module;
import java.util.StringTokenizer;
import org.dom4j.DocumentHelper;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiparg30.VerificaConfigurazione;
import java.lang.reflect.Field;

public class CfWebRuntime {

	public static String PACKAGE_FORM_CLASS = "_form";
	/**
	 * Marker in the second object code passed by the caller. A code equal to it makes
	 * buildFilledForm start a new table element with an empty key code. A longer code containing
	 * it takes the key to copy from the text starting 7 characters after the marker's position.
	 * The second constructor also flags the configuration as new when the code starts with it.
	 */
	public static final String IS_NEW_TABLE_ELEMENT = "*NEW;";
	/**
	 * Read once when the class loads, so a later change of the LogManager debug mode does not
	 * affect it. It gates the lines logged under UILoocUpRuntime.LOG_CODE and the communication
	 * log flag handed to XmlUtility.
	 */
	public static boolean DEBUG_LOOC_UP = LogManager.isDebugMode();

	public static final boolean DEBUG_FREE_CFG_LOCK = false;
	public static final boolean SALVA_XML_RIEPILOGO = false;
	public static final boolean STOP_REFRESH = true;

	static final String TMP_BUILDUP_FOLDER_NAME = "tmp";
	/**
	 * Phase labels handed by execRules to RuleParser.executeRulesNew and to the rule log, telling
	 * pre rules from post rules.
	 */
	public static final String PRE_R = "RUL_PRE";
	public static final String POS_R = "RUL_POS";

	public static final String DOM = "D";
	public static final String SEZ = "S";
	public static final String QST = "Q";

	/**
	 * Values of the REBUILD launch parameter, which only the second constructor reads.
	 * loadRuleClass compares iRebuildMode with the same literals: ALLTIMES regenerates and
	 * recompiles on every call, NEVER reuses an existing source whatever its age, and any other
	 * value deletes a source older than 24 hours before compiling.
	 */
	public static final String REBUILD_ALLTIMES = "ALLTIMES";
	public static final String REBUILD_NEVER = "NEVER";
	public static final String REBUILD_DEFAULT = "DEFAULT";

	// DIRECTORY INFO

	private String iFunzione = null;

	/**
	 * Folder and Java package of the generated rules class. Both must be set through
	 * setPathRuleClass and setPackageRuleClass before buildRuleClass or loadRuleClass. Those
	 * methods write FORM_<code>.java and a timestamp file FORM_<code>.txt into the folder and
	 * declare this package in the source.
	 */
	String iPathRulesClass = null;
	String iPackageRulesClass = null;

	/**
	 * True when the responses passed in did not form a valid configuration, as reported by
	 * CfWebFilledForm.setXML. write clears it once the server accepts the data.
	 * setDefaultResponses uses it to decide whether the creation date, time and user answers are
	 * added.
	 */
	protected boolean iIsNewCfg_ = false; // c'e' la necessita di porglielo
											// direttamente sul
											// filledform...
	protected boolean iEndState = false;
	protected boolean iErrorState = false;

	/**
	 * Current form. back and checkTermMsg replace it with a clone popped from iWebStack, and exit
	 * sets it to null, so a reference to the old object held elsewhere stops following the
	 * session.
	 */
	protected CfWebForm iForm = null;
	/**
	 * Saved configuration behind the form, holding its keys, an optional IDO object and the
	 * response XML. buildFilledForm and write replace it; deleteCfg, elimina and exit set it to
	 * null.
	 */
	protected CfWebFilledForm iFilledForm = null;
	protected CfWebFilledFormList iFilledFormList = null;

	protected StringBuffer iExtraMessage = null;

	protected boolean iOverWrite = false;

	/**
	 * Single channel for every server request of this runtime (locks, reads, writes, deletes,
	 * dynamic values), built from the client and server session ids and the decoded function.
	 */
	protected CfWebComunication iCom = null;

	protected String iPathFormPages = null;

	protected String[] iAllImgInfo = null;

	// LINGUA
	protected String iWebKey = null;
	/**
	 * When null, getUserCode falls back to the user of the current session transaction, and
	 * getUserDec returns an empty string.
	 */
	protected UserInfo iUserInfo = null;
	protected String iLanguage = null;// codice lingua usata vedi class CfWebLang

	protected String iAs400LangCode = null;// codice lingua usata come:
											// 'IT','EN' ecc...

	protected String iWebupLangFolder = null;// codice cartella lingua nel
												// runtime: 'ita', 'usa' ecc..

	private static final String WEBUP1_SITE_ENVIRONMENT = null;

	/**
	 * Forms cloned by forward just before it leaves a section. back pops the latest one to return
	 * there, and checkTermMsg pops it to undo a move that produced error messages.
	 */
	protected Stack<CfWebForm> iWebStack = null;
	/**
	 * Clones of the section that back leaves. The next forward pops one and copies its responses
	 * into the form with setNextResponse, so the answers of that section are carried over.
	 */
	protected Stack<CfWebForm> iSecondaryWebStack = null;

	protected boolean iDirectStart = true; // se attiva e' una partenza
											// tipicamente per la visulaiz.

	// AUTORIZZAZIONE APPARTENENZA AL SISTEMA ESTERNO
	protected boolean iAuthorized = false;// standard per non fare entrare nessuno

	// NUMBER ENVIRoMENT
	protected Locale iLocale = null;
	protected NumberFormat iNumberFormatter = null;
	protected String iNumberFormat = null;
	protected String iDecimalSeparator = ".";

	// letta dal parametro QST della configurazione di lancio form
	protected String iMetodo = null;

	// chiavi per domande e configurazioni NUOVE
	protected String iTPQstNew = null;
	protected String iKQstNew = null;
	protected String iTPCfgNewKey1 = null;
	protected String iKCfgNewKey1 = null;
	protected String iTPCfgNewKey2 = null;
	protected String iKCfgNewKey2 = null;
	protected String iTPCfgNewKey3 = null;
	protected String iKCfgNewKey3 = null;

	// letture filtro domanda lista
	protected String iTPQstFiltro = null;
	protected String iKQstFiltro = null;

	// PAGINE ASP
	protected String iPaginaFine = null;
	protected String iLinkPdf = null;
	protected String iPaginaTop = null;

	// PERMESSI FUZIONALITA + BUTTON STATUS
	protected boolean iDeleteEnabled = false;
	protected boolean iSaveEnabled = false;
	protected boolean iSaveAsEnabled = false;

	protected String iRuntimeKey = null;

	// definizione campo formattazione
	// campi number: true formattazione da table,
	// false formattazione originale
	protected boolean iIsNumberAsFixedLength = true;

	protected boolean iIsUserAddedInBuildupResponses = false;

	protected String iMethodForReadConfigurationList = CfWebComunication.LIS_CF;

	protected String iBuildupConfiguratioFilterPageUrl = null;

	// --------------------------------------------------------------------------
	// ------------------------------------------------------------------//
	// ---------------- INIZIO PARTE DI ESECUIZIONE BUILDUP ---------------//
	// --------------------------------------------------------------------------

	// alcune variabili di stato
	private UIFunInputStructure iFunInput = null;
	/**
	 * Decided by applySetup. While it is false, the second constructor builds no CfWebRules and
	 * every rule method returns without running anything.
	 */
	private boolean iIsRulesRunning = true;
	/**
	 * True only when the setup says Compile="STATIC". Rules then run as methods of iFormClass,
	 * which must be loaded by loadRuleClass or buildRuleClass first; otherwise every
	 * execCompiledRule call ends in its catch and returns -1.
	 */
	private boolean iCompileRule = false;
	/**
	 * Set by a successful write and cleared by forward when it shows a new section. exit uses it
	 * to choose between the completed and the cancelled message.
	 */
	boolean iCfgSaved = false;
	/**
	 * Rule texts read from the form; null when rules are off. getRule, getAllRules and hasRules
	 * wrap their use in catch blocks.
	 */
	CfWebRules iRules = null;
	protected String iInitMessage = null;

	/**
	 * Response XML formats, where -1 means not decided yet. The first constructor can fix both
	 * from its argument, applySetup only fills a slot still at -1, and setXmlRespType overrides
	 * both.
	 */
	private int iXmlRespTypeOutput = -1;
	private int iXmlRespTypeInput = -1;

	/**
	 * Whether the auxiliary section is expected among the responses; set by applySetup and passed
	 * to CfWebFilledForm.setXML by buildFilledForm.
	 */
	boolean iAddAuxSection = false;
	/**
	 * History of rule executions gathered by addExecInfo; clearHistory and freeAllObject replace
	 * it.
	 */
	RuleExecInfoVector iRuleExecInfoVector = new RuleExecInfoVector(0, 1);

	int iStep = 0;// prossimo step da eseguire fermarsi quando deve venire
					// presentata una domanda o una dialog

	private String iLastQueryString = null;

	/**
	 * True when the first object parameter of the launch function is "T-". buildFilledForm then
	 * takes a single key from the second object and handles the new-element marker.
	 */
	private boolean iIsTableManagement = false;
	/**
	 * Keys of the configuration being edited, built from a Key element. write, deleteCfg,
	 * freeCfgLock and setDefaultResponses take their key codes from it.
	 */
	private UISaveInfo iSaveInfoCurrCfg = null;
	/**
	 * setXmlOnAbstractModulePanel pushes the form document into it, and only when it is a
	 * UIG30Module.
	 */
	private Object iContainer = null; // runtime Swing chiamante.
	private String iCodiceOggetto2 = null;
	public boolean iIsCalledFromDialog = false;
	/**
	 * Section that was current when gesDomCfgNewWindow built its temporary section.
	 */
	private String iBaseSectionCode = null;

	/**
	 * Compiled rules class. Its rule methods and setForm are looked up by name and invoked with
	 * the Class object as target, so they must be static to run.
	 */
	public Class iFormClass = null;
	/**
	 * Built at most once by buildRuleEnvironment from the document environment returned by the
	 * server; iRuleParser stays null when that fails.
	 */
	public RuleEnviroment iRuleEnviroment = null;
	public RuleParser iRuleParser = null;

	/**
	 * Cached by getFormClassName at first use.
	 */
	private String iFormClassName = null;

	/**
	 * REBUILD launch parameter, defaulting to DEFAULT. Only the second constructor sets it; with
	 * the first constructor it stays null, and loadRuleClass then applies the 24-hour rule.
	 */
	private String iRebuildMode = null;
	/**
	 * Kept so that iFormClass can be loaded from the class loader of the compiler that built it.
	 */
	private SimpleCompiler iSimpleCompiler;

	/**
	 * Clone of the responses read at start, used by getChangedResponses as the baseline.
	 */
	private Document iStartResponses = null;
	protected boolean isCfgChanged = false;

	/**
	 * Values of the CTRPGM and CTRMET setup attributes; getFormControlPgm and getFormControlMethod
	 * return them unless test mode supplies others.
	 */
	private String iFormControlPgm = null;
	private String iFormControlMethod = null;

	/**
	 * Setup element whose attributes are the runtime options. getSetupValue, isFunctionEnabled and
	 * isFunctionDisabled all read its attributes, and applySetup builds or replaces it.
	 */
	private Element iXMLSetup = null;
	private boolean iEseguiRisalitaImmagini = false;

	/**
	 * Values returned by getExtDescType: EXTDESC "L100" gives the first, "L150" the second, and
	 * any other value or no setup gives the third.
	 */
	public static final int EXTDESC_L100 = 1001;
	public static final int EXTDESC_L150 = 1002;
	public static final int EXTDESC_MULTIROW = 1003;
	/**
	 * Name shared by a launch parameter and a setup attribute. applySetup copies the parameter
	 * into the setup only when the setup has no non-empty value of its own.
	 */
	public static final String SAVEACTION = "SAVEACTION";

	private String iUpdateService;
	private boolean iSaveAut;
	private Boolean iReqDesc = null;
	protected String iSetMode;
	private String iPostFormRuleExecutionErrorMessage;

	public CfWebRuntime(Document aXmlForm, Document aXmlResp, int aXmlOutputRespType, String aFunzione,
			boolean aNumberAsFixedLength, boolean aIsDebugMode, String aSetMode) throws CfWebRuntimeException {

		// aIsDebugMode drives the runtime log, while the communication log follows DEBUG_LOOC_UP.
		XmlUtility.enableLogRuntime(aIsDebugMode);
		XmlUtility.enableLogCom(DEBUG_LOOC_UP);

		iWebStack = new Stack<CfWebForm>();
		iSecondaryWebStack = new Stack<CfWebForm>();
		XmlUtility.setAddNullElemToOggList(false);
		Document vXmlForm = aXmlForm;
		// A form holding Riga elements anywhere is in the generic layout and is converted to the
		// G30 layout before any other step reads it; the converter is cleared once its result is
		// taken.
		if (vXmlForm.selectSingleNode("//Riga") != null) {
			GenericXmlToG30Xml vGeneric = new GenericXmlToG30Xml(vXmlForm, false);
			vXmlForm = vGeneric.getG30Xml();
			vGeneric.clear();
		}

		// A missing Service element or Funzione attribute throws inside the try, leaving iFunInput
		// null so that the aFunzione argument becomes the function.
		try {
			String vFunInputStr = null;
			vFunInputStr = vXmlForm.getRootElement().element("Service").attributeValue("Funzione");
			UIFunctionDecoder vFunInpDec = new UIFunctionDecoder(vFunInputStr);
			iFunInput = vFunInpDec.getFunInput();
		} catch (Exception exc) {
			iFunInput = null;
		}

		if (iFunInput == null)
			iFunzione = aFunzione;
		else
			iFunzione = iFunInput.getFunzione();

		// Any value other than -1 fixes both formats before applySetup runs. applySetup then
		// leaves them alone, because it only fills slots still at -1.
		if (aXmlOutputRespType != -1) {
			iXmlRespTypeInput = aXmlOutputRespType;
			iXmlRespTypeOutput = aXmlOutputRespType;
		}

		setNumberAsFixedLength(aNumberAsFixedLength);
		// check presenza Setup
		Document vDocSetup = getDocSetup(vXmlForm);
		// getDocSetup detaches the Setup from the form, and applySetup merges its attributes into
		// iXMLSetup. addSetupNode then puts a copy back under Setup/Program/G30, so CfWebForm
		// reads the merged setup.
		applySetup(vDocSetup);
		if (iXMLSetup != null) {
			addSetupNode(vXmlForm, iXMLSetup);
		}

		iCompileRule = false;
		iAddAuxSection = false;

		// Created after applySetup because the update service it needs comes from the UpdSvc setup
		// attribute.
		iCom = new CfWebComunication(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID(), iFunzione);
		iCom.setUpdateService(iUpdateService);
		Element vSecListElem = null;
		// The form must have a root Oggetto element; it is tagged with NodeType before CfWebForm
		// reads the document.
		vSecListElem = vXmlForm.getRootElement().element("Oggetto");
		vSecListElem.addAttribute("NodeType", "300");

		if (XmlUtility.isLogRuntimeEnabled()) {
			if (DEBUG_LOOC_UP)
				LogManager.log(UILoocUpRuntime.LOG_CODE, "CfWebRuntime --- TEST");

			List vRisposte = vXmlForm.selectNodes("//Risposte/Risposta");
			if (!vRisposte.isEmpty() && DEBUG_LOOC_UP)
				LogManager.log(UILoocUpRuntime.LOG_CODE, "risposte caricate");
		}

		// iRules is still null at this point, so the form is built without rule texts.
		iForm = new CfWebForm(vXmlForm, aXmlResp, iCom, iRules, true, aNumberAsFixedLength, iXmlRespTypeInput,
				aSetMode);

		if (XmlUtility.isLogRuntimeEnabled()) {
			List vRisposte = iForm.getDocumentXML().selectNodes("//Risposte/Risposta");
			if (!vRisposte.isEmpty() && DEBUG_LOOC_UP)
				LogManager.log(UILoocUpRuntime.LOG_CODE, "risposte caricate 2");
		}

		iFilledForm = new CfWebFilledForm(iCom, iPathFormPages, WEBUP1_SITE_ENVIRONMENT);
		iFilledForm.setFormOgg(iForm.getFormOgg());
		// setXML returns false when the responses are not a valid configuration, and that result,
		// negated, becomes the new-configuration flag.
		setIsNewCfg(!iFilledForm.setXML(aXmlResp, iXmlRespTypeInput, iForm.isAuxSectionDefined()));
		iFilledForm.setUser(null);

		// The fifth object becomes the configuration's IDO only when all of these hold: it has a
		// code, its type is "CF", its parameter equals the first object's parameter followed by
		// its code (parameter "Q-" with code "F01" must give "Q-F01"), and the server confirms the
		// object exists.
		if (iFunInput != null && StringUtility.isNotEmpty(iFunInput.getCodiceOggetto5())
				&& "CF".equals(iFunInput.getTipoOggetto5())
				&& (iFunInput.getParametroOggetto1() + iFunInput.getCodiceOggetto1())
						.equals(iFunInput.getParametroOggetto5())
				&& TelbetixUtility.existObject(SessionManager.getInstance().getTransaction().getClientSessionID(),
						iFunInput.getTipoOggetto5(), iFunInput.getParametroOggetto5(), iFunInput.getCodiceOggetto5())) {
			// SE CODICE_OGGETTO5 non è vuoto ed è un oggetto di tipo CF deve
			// riconoscerlo come IDO
			// controllo che sia esistente il Host e solo se si esegue il setIdoj
			Oggetto vOggCfg = new Oggetto(iFunInput.getTipoOggetto5(), iFunInput.getParametroOggetto5(),
					iFunInput.getCodiceOggetto5(), "");
			iFilledForm.setCfgIDOJ(vOggCfg);
		}

		if (XmlUtility.isLogRuntimeEnabled()) {
			List vRisposte = iForm.getDocumentXML().selectNodes("//Risposte/Risposta");
			if (!vRisposte.isEmpty() && DEBUG_LOOC_UP)
				LogManager.log(UILoocUpRuntime.LOG_CODE, "risposte caricate 3");
		}

		// The Key of the responses wins; the form's Key is used only when there are no responses
		// or they carry no Key.
		Element vKey = null;
		if (aXmlResp != null)
			vKey = aXmlResp.getRootElement().element("Key");

		if (vKey == null)
			vKey = vXmlForm.getRootElement().element("Key");

		iSaveInfoCurrCfg = new UISaveInfo(vKey);

		// Needs iForm and iFilledForm already in place, since it reads the Buttons of both.
		setButtonsStatus();
	}

	/**
	 * Se aFunInput e' null viene dedotto dall'attributo Funzione del nodo
	 * Service dell'XML della form.
	 *
	 * @param aXmlForm
	 * @param aFunInput
	 * @param aContainer
	 * @param aIsCalledFromDialog
	 * @param aCodiceOggetto2
	 * @param aNumberAsFixedLength
	 * @param aSetMode
	 * @throws CfWebRuntimeException
	 */
	public CfWebRuntime(Document aXmlForm, UIFunInputStructure aFunInput, Object aContainer,
			boolean aIsCalledFromDialog, String aCodiceOggetto2, boolean aNumberAsFixedLength, String aSetMode)
			throws CfWebRuntimeException {
		// USUALLY
		// funInput == null && isRulesRunning == true ==> aFunzione != null
		// per semplicita' di uso, nel caso in cui aFunInput == null, lo deduco.

		iContainer = aContainer;
		// Container, dialog flag and second object code are stored first, because buildFilledForm
		// and the later new-configuration check read iCodiceOggetto2.
		iIsCalledFromDialog = aIsCalledFromDialog;
		iCodiceOggetto2 = aCodiceOggetto2;

		XmlUtility.enableLogRuntime(LogManager.isDebugMode());
		XmlUtility.enableLogCom(DEBUG_LOOC_UP);
		setNumberAsFixedLength(aNumberAsFixedLength);
		iSetMode = aSetMode;

		// aFunInput may be null here, so the debug dump sits in a try whose catch swallows the
		// failure and construction goes on.
		try {
			if (DEBUG_LOOC_UP)
				XmlUtility.out("CfWebRuntime - costruttore - passato XmlForm=\n", aXmlForm.asXML(), " \n\nFunInput=\n",
						aFunInput.toString());
		} catch (Exception e) {
		}

		// Unlike the first constructor, a form without a decodable Service/@Funzione makes this
		// step throw.
		if (aFunInput == null) {
			String vFunInputStr = null;
			vFunInputStr = aXmlForm.getRootElement().element("Service").attributeValue("Funzione");
			UIFunctionDecoder vFunInpDec = new UIFunctionDecoder(vFunInputStr);
			iFunInput = vFunInpDec.getFunInput();
		} else
			iFunInput = aFunInput;

		// A missing REBUILD parameter gives DEFAULT, under which loadRuleClass applies the 24-hour
		// source expiry.
		iRebuildMode = iFunInput.getParamValue("REBUILD", REBUILD_DEFAULT);
		iFunzione = iFunInput.getFunzione();
		iIsTableManagement = "T-".equals(iFunInput.getParametroOggetto1());
		iCom = new CfWebComunication(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID(), iFunzione);
		XmlUtility.setAddNullElemToOggList(false);

		Document vNewXml = null;
		if (aXmlForm.selectSingleNode("//Riga") != null) {
			GenericXmlToG30Xml vGeneric = new GenericXmlToG30Xml(aXmlForm, false);
			vNewXml = vGeneric.getG30Xml();
			vGeneric.clear();
		} else {
			vNewXml = aXmlForm;
		}
		if (XmlUtility.isLogRuntimeEnabled()) {
			XmlUtility.error("- CfWebRuntime----");
			XmlUtility.error(vNewXml.asXML());
		}
		// Runs before the setup is read, so question types are normalised in the document that
		// every later step uses.
		XmlUtility.checkTipoDomanda(vNewXml);
		Document vDocSetup = getDocSetup(vNewXml);
		applySetup(vDocSetup);
		// applySetup has just set iUpdateService, which the communication object needs before any
		// write.
		iCom.setUpdateService(iUpdateService);

		// iIsRulesRunning was set by applySetup from Execution and the launch parameters, so rule
		// texts are parsed only when rules can run.
		if (iIsRulesRunning)
			iRules = new CfWebRules(vNewXml, iFunInput.getCodiceOggetto1());

		// buildFilledForm runs before CfWebForm because its response document is passed to the
		// form and cloned below. A failed read makes this a new configuration.
		setIsNewCfg(!buildFilledForm(vNewXml, null, iFunInput));

		Document vXmlResp = iFilledForm.getXmlDocument();
		// Cloned so that later edits of the responses do not change the baseline that
		// getChangedResponses compares against.
		if (vXmlResp != null)
			iStartResponses = (Document) vXmlResp.clone();
		if (iXMLSetup != null) {
			addSetupNode(vNewXml, iXMLSetup);
		}

		iForm = new CfWebForm(vNewXml, vXmlResp, iCom, iRules, iIsCalledFromDialog, isNumberAsFixedLength(),
				iXmlRespTypeInput, iSetMode);

		// Must follow the creation of iForm, since the environment request uses the form's type,
		// parameter and code.
		buildRuleEnvironment();

		if (iRuleParser != null) {
			iRuleParser.setDebugRule(LogManager.isDebugMode());
		}

		// At least one Key is expected. With exactly two, each non-empty K1, K2 or K3 code of the
		// second overrides the first's, each in its own try so a missing Kn is skipped. The second
		// Key is then detached so one Key remains. Example: first K1 Codice "" and second K1
		// Codice "A01" leave the first with "A01".
		List vKeys = vNewXml.getRootElement().elements("Key");
		Element vKey = (Element) vKeys.get(0);
		Element vKey2 = null;
		if (vKeys.size() == 2) {
			vKey2 = (Element) vKeys.get(1);
			try {
				String vKCode = vKey2.element("K1").attributeValue("Codice");
				if (StringUtility.isNotEmpty(vKCode))
					vKey.element("K1").addAttribute("Codice", vKCode);
			} catch (Exception e1) {
			}
			try {
				String vKCode = vKey2.element("K2").attributeValue("Codice");
				if (StringUtility.isNotEmpty(vKCode))
					vKey.element("K2").addAttribute("Codice", vKCode);
			} catch (Exception e2) {
			}
			try {
				String vKCode = vKey2.element("K3").attributeValue("Codice");
				if (StringUtility.isNotEmpty(vKCode))
					vKey.element("K3").addAttribute("Codice", vKCode);
			} catch (Exception e3) {
			}
			vKey2.detach();
		}
		// Built from the merged Key, so codes from the second Key are part of the save
		// information.
		iSaveInfoCurrCfg = new UISaveInfo(vKey);

		// When a second Key was merged, no second object code was passed and an IDO is present,
		// the filled form takes its keys from the merged save information instead of the launch
		// objects.
		if (vKey2 != null && StringUtility.isEmpty(iFunInput.getCodiceOggetto2())
				&& StringUtility.isNotEmpty(iFunInput.getCodiceOggetto5())) {
			// Se esiste il nuovo Ido antepongo al khiave comunicata sulla risposta
			iFilledForm.setFFormKey1(iSaveInfoCurrCfg.getKeyObject1());
			iFilledForm.setFFormKey2(iSaveInfoCurrCfg.getKeyObject2());
			iFilledForm.setFFormKey3(iSaveInfoCurrCfg.getKeyObject3());
		}
		if (DEBUG_LOOC_UP)
			LogManager.log(UILoocUpRuntime.LOG_CODE, "CfWebRuntime - vKey =" + vKey.asXML());
		// senza CodiceOggetto5 le chiavi prendono i codici passati in
		// CodiceOggetto2, 3 e 4
		if (iFunInput != null && StringUtility.isEmpty(iFunInput.getCodiceOggetto5())) {
			if (DEBUG_LOOC_UP)
				LogManager.log(UILoocUpRuntime.LOG_CODE, "CfWebRuntime - iFunInput=" + iFunInput.toString());

			if (iSaveInfoCurrCfg.existKey1()) {
				Oggetto vKeyObj = null;
				if (iFunInput.getCodiceOggetto2() != null) {
					vKeyObj = new Oggetto(iSaveInfoCurrCfg.getKeyObject1().getTipo(),
							iSaveInfoCurrCfg.getKeyObject1().getParametro(), iFunInput.getCodiceOggetto2(),
							iFunInput.getCodiceOggetto2());
				}
				iSaveInfoCurrCfg.setKey("K1", vKeyObj);
			}

			if (iSaveInfoCurrCfg.existKey2()) {
				Oggetto vKeyObj = iSaveInfoCurrCfg.getKeyObject2();
				if (iFunInput.getCodiceOggetto3() != null) {
					vKeyObj.setCodice(iFunInput.getCodiceOggetto3());
					vKeyObj.setDescrizione(iFunInput.getCodiceOggetto3());
				}
				iSaveInfoCurrCfg.setKey("K2", vKeyObj);
			}

			if (iSaveInfoCurrCfg.existKey3()) {
				Oggetto vKeyObj = iSaveInfoCurrCfg.getKeyObject3();
				if (iFunInput.getCodiceOggetto4() != null) {
					vKeyObj.setCodice(iFunInput.getCodiceOggetto4());
					vKeyObj.setDescrizione(iFunInput.getCodiceOggetto4());
				}
				iSaveInfoCurrCfg.setKey("K3", vKeyObj);
			}
		}

		// Both stacks start empty; forward and back fill them.
		iWebStack = new Stack<CfWebForm>();
		iSecondaryWebStack = new Stack<CfWebForm>();

		// No filled-form XML means a new configuration. An existing one is still treated as new
		// when the second object code starts with the new-element marker.
		if (iFilledForm == null || iFilledForm.getXML() == null) {
			setIsNewCfg(true);
		} else { // set messaggi
			if (!isNewCfg() && iCodiceOggetto2 != null) {
				// controllo se stato impostato codiceOggetto2 contiene *NEW;
				setIsNewCfg(StringUtility.startsWith(iCodiceOggetto2, IS_NEW_TABLE_ELEMENT));
			}
			// Messages carried by the saved configuration are copied to the form only when at
			// least one Messaggio is present.
			Element vFFMsg = iFilledForm.getXML().element("Messaggi");
			if (vFFMsg != null) {
				Element vMessaggio = vFFMsg.element("Messaggio");
				if (vMessaggio != null) {
					iForm.addMessages(vFFMsg);
				}
			}
		}
		// Recomputed now that the filled form's Buttons may have replaced the form's.
		setButtonsStatus();
		if (!iSaveAsEnabled && !iSaveEnabled && !iDeleteEnabled)
			if (CfWebRuntime.DEBUG_LOOC_UP)
				XmlUtility.error("CfWebRuntime - view Mode ON ");

		// A second call to buildRuleEnvironment returns at once when the first one succeeded,
		// because it checks iRuleEnviroment first.
		if (!iIsRulesRunning)
			iRules = null;
		else {
			buildRuleEnvironment();
		}

	}

	private Document getDocSetup(Document aXmlForm) {
		Document vDocSetup = null;
		if (aXmlForm == null)
			return vDocSetup;

		Element vSetup = (Element) aXmlForm.selectSingleNode("/*/Setup/Program/G30/Setup");
		if (vSetup == null) {
			vSetup = (Element) aXmlForm.selectSingleNode("/*/Setup");
			if (vSetup != null) {
				List vChildList = vSetup.elements();
				Element vChild;
				Attribute vAtr;
				List vAtrList;
				for (int i = vChildList.size() - 1; i >= 0; i--) {
					vChild = (Element) vChildList.get(i);
					vAtrList = vChild.attributes();
					for (int j = 0; j < vAtrList.size(); j++) {
						vAtr = (Attribute) vAtrList.get(j);
						vSetup.addAttribute(vAtr.getName(), vAtr.getValue());
					}
					vChild.detach();
				}
			}
		}
		if (vSetup != null) {
			String vXmlSetup = "<Base/>";
			vDocSetup = UIXmlUtilities.buildDocumentFromXmlString(vXmlSetup);
			// Detaching removes the setup from the form itself; the constructors later re-attach
			// the merged version with addSetupNode.
			vDocSetup.getRootElement().add(vSetup.detach());
		}
		return vDocSetup;
	}


	/**
	 * Builds a new CfWebFilledForm from the launch objects and returns whether its responses form
	 * a valid configuration. Object 1 gives the form object unless aForm already has one. In table
	 * management only object 2 gives a key; otherwise objects 2, 3 and 4 give keys and object 5
	 * the IDO, each only when its type is set. The response input type must already be decided,
	 * since setXML and any re-read depend on it.
	 */
	public boolean buildFilledForm(Document aXML, CfWebForm aForm, UIFunInputStructure aFunInput) {
		boolean vIsValidFilledForm = false;
		Oggetto vCfgKey1 = null;
		Oggetto vCfgKey2 = null;
		Oggetto vCfgKey3 = null;
		Oggetto vIDOj = null;
		String vCodOggToCopy = null;
		// A function that cannot be decoded returns false without touching iFilledForm.
		if (aFunInput == null) {
			try {
				String vFunInputStr = null;
				vFunInputStr = aXML.getRootElement().element("Service").attributeValue("Funzione");
				UIFunctionDecoder vFunInpDec = new UIFunctionDecoder(vFunInputStr);
				aFunInput = vFunInpDec.getFunInput();
			} catch (Exception e) {
			}
		}
		if (aFunInput == null) {
			return false;
		}
		Oggetto vFormOgg = null;

		if (aForm != null && aForm.getFormOgg() != null)
			vFormOgg = aForm.getFormOgg();
		else {
			String vQstParam = aFunInput.getParametroOggetto1();
			vFormOgg = new Oggetto(aFunInput.getTipoOggetto1(), vQstParam, aFunInput.getCodiceOggetto1(), "");
		}

		if (isTableManagement()) {
			int vPos = -1;
			// Exactly the marker means a new element whose key code is empty.
			if (StringUtility.equals(iCodiceOggetto2, IS_NEW_TABLE_ELEMENT)) {
				vCfgKey1 = new Oggetto(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2(), "", "");
			} else {
				if (iCodiceOggetto2 != null)
					vPos = iCodiceOggetto2.indexOf(IS_NEW_TABLE_ELEMENT);
				// A longer code containing the marker: the key code is the text from 7 characters
				// after the marker's start, and the read below uses REC.LET instead of REC.LEV.
				if (vPos >= 0) {
					vCodOggToCopy = iCodiceOggetto2.substring(vPos + 7);
					vCfgKey1 = new Oggetto(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2(),
							vCodOggToCopy, "");
				} else {
					vCfgKey1 = new Oggetto(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2(),
							aFunInput.getCodiceOggetto2(), "");
				}
			}
		} else {
			if (StringUtility.isNotEmpty(aFunInput.getTipoOggetto2()))
				vCfgKey1 = new Oggetto(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2(),
						aFunInput.getCodiceOggetto2(), "");
			if (StringUtility.isNotEmpty(aFunInput.getTipoOggetto3()))
				vCfgKey2 = new Oggetto(aFunInput.getTipoOggetto3(), aFunInput.getParametroOggetto3(),
						aFunInput.getCodiceOggetto3(), "");
			if (StringUtility.isNotEmpty(aFunInput.getTipoOggetto4()))
				vCfgKey3 = new Oggetto(aFunInput.getTipoOggetto4(), aFunInput.getParametroOggetto4(),
						aFunInput.getCodiceOggetto4(), "");
			if (StringUtility.isNotEmpty(aFunInput.getTipoOggetto5()))
				vIDOj = new Oggetto(aFunInput.getTipoOggetto5(), aFunInput.getParametroOggetto5(),
						aFunInput.getCodiceOggetto5(), "");
		}
		// Replaces any previous filled form. Keys and IDO are set before setXML so that a re-read
		// targets them.
		setFilledForm(new CfWebFilledForm(iCom, iPathFormPages, WEBUP1_SITE_ENVIRONMENT));
		iFilledForm.setFormOgg(vFormOgg);
		iFilledForm.setFFormKey1(vCfgKey1);
		iFilledForm.setFFormKey2(vCfgKey2);
		iFilledForm.setFFormKey3(vCfgKey3);
		iFilledForm.setCfgIDOJ(vIDOj);
		iFilledForm.setUser(null);
		vIsValidFilledForm = iFilledForm.setXML(aXML, iXmlRespTypeInput, iAddAuxSection);
		if (vIsValidFilledForm == false) {
			// la configurazione non è valida: con STR.RIV la libero, altrimenti provo a rileggerla
			if ("STR.RIV".equals(aFunInput.getMetodo())) {
				// The release names the form object, all three keys and the IDO; the result stays
				// false.
				iCom.liberaCfg(vFormOgg, vCfgKey1, vCfgKey2, vCfgKey3, vIDOj);
			} else {
				// A re-read happens only for input types 0, 1 and 3, and only when key 1 has a
				// code that is not blank after trimming on the right. Any other type leaves the
				// result false.
				switch (iXmlRespTypeInput) {
				case 0:
					if ((vCfgKey1 != null) && StringUtility.isNotEmpty(StringUtility.rightTrim(vCfgKey1.getCodice())))
						vIsValidFilledForm = iFilledForm.readDocument("REC.LEV", iXmlRespTypeInput);
					break;
				case 1:
					if ((vCfgKey1 != null) && StringUtility.isNotEmpty(StringUtility.rightTrim(vCfgKey1.getCodice()))) {
						String vMetodo = "REC.LEV";
						if (vCodOggToCopy != null)
							vMetodo = "REC.LET";
						vIsValidFilledForm = iFilledForm.readDocument(vMetodo, iXmlRespTypeInput);
						// After the element to copy has been read, key 1 takes the launch
						// parameter from its fourth character on (index 3), replacing the copied
						// element's code.
						if (vCodOggToCopy != null) {
							vCfgKey1.setCodice(aFunInput.getParametro().substring(3));
							iFilledForm.setFFormKey1(vCfgKey1);
						}
					}
					break;
				case 3:
					if ((vCfgKey1 != null) && StringUtility.isNotEmpty(StringUtility.rightTrim(vCfgKey1.getCodice())))
						vIsValidFilledForm = iFilledForm.readDocument("REC.LEV", iXmlRespTypeInput);
					break;
				}

			}
		}
		return vIsValidFilledForm;
	}

	/**
	 * restituisce l'azione di conferma
	 * 
	 * @return il codice dell'azione di conferma
	 */
	public String getOkAction() {
		// The AZIOK setup value wins. Otherwise the launch method decides: ACT.NEW/01 and
		// ACT.CPY/03 give SAS, ACT.EDT/02 gives SAV, ACT.DEL/04 gives DEL and ACT.VIS/05 gives OK.
		// Failing both, the button flags decide.
		String vOkAction = getSetupValue("AZIOK");

		// bottone conferma non impostato, quindi cerco di imporstarlo in base alla
		// funzione
		if (StringUtility.isEmpty(vOkAction) && (iFunInput != null)) {
			String vMetodo = iFunInput.getMetodo();
			if ("ACT.NEW".equals(vMetodo) || "01".equals(vMetodo)) {
				vOkAction = "SAS";
			} else {
				if ("ACT.EDT".equals(vMetodo) || "02".equals(vMetodo)) {
					vOkAction = "SAV";
				} else {
					if ("ACT.CPY".equals(vMetodo) || "03".equals(vMetodo)) {
						vOkAction = "SAS";
					} else {
						if ("ACT.DEL".equals(vMetodo) || "04".equals(vMetodo)) {
							vOkAction = "DEL";
						} else if ("ACT.VIS".equals(vMetodo) || "05".equals(vMetodo)) {
							vOkAction = "OK";
						}
					}
				}
			}
		}
		// il set up non c'è neanche in base alla funzione la determino
		if (StringUtility.isEmpty(vOkAction)) {
			// When exactly one of Delete, Save as and Save is enabled, its action is returned
			// (DEL, SAS or SAV). With none, or with two or more enabled, the result is OK.
			if (!isBtnDeleteEnabled()) {
				if (!isBtnSaveAsEnabled()) {
					if (!isBtnSaveEnabled()) {
						vOkAction = "OK";
					} else {
						vOkAction = "SAV";
					}
				} else {
					if (!isBtnSaveEnabled()) {
						vOkAction = "SAS";
					} else {
						vOkAction = "OK";
					}
				}
			} else {
				if (!isBtnSaveAsEnabled()) {
					if (!isBtnSaveEnabled()) {
						vOkAction = "DEL";
					} else {
						vOkAction = "OK";
					}
				} else {
					vOkAction = "OK";
				}
			}
		}

		return vOkAction;
	}

	/**
	 * restituisce il separatore delle migliaia
	 * 
	 * @return il separatore delle migliaia
	 */
	public String getThousandSeparator() {
		// Only an exception, such as a missing Service element, restores "."; a Service without
		// TSep yields null, because attributeValue returns null for a missing attribute.
		String vTSep = ".";
		try {
			vTSep = getXmlForm().element("Service").attributeValue("TSep");
		} catch (Exception exc) {
			vTSep = ".";
		}
		return vTSep;
	}

	public String getDecimalSeparator() {
		// Same pattern as getThousandSeparator with "," as fallback. It reads the form, whereas
		// iDecimalSeparator comes from the locale.
		String vDSep = ",";
		try {
			vDSep = getXmlForm().element("Service").attributeValue("DSep");
		} catch (Exception exc) {
			vDSep = ",";
		}
		return vDSep;
	}

	/**
	 * Shows a question's Oggetto children for editing in a separate window. It adds a temporary
	 * section TMP_<code> holding renamed copies and serialises the whole form while that section
	 * is current. It then removes the section and restores the one named in _WTX_CURR_SEC_CODE_,
	 * so the form structure is unchanged afterwards and only the response carries the temporary
	 * section.
	 */
	public CfWebEngineResponse gesDomCfgNewWindow(String aCodDom, String aRowIndex, Hashtable aListaRisposte) {
		CfWebEngineResponse vResponse = new CfWebEngineResponse();
		if (aCodDom == null) {
			vResponse.setErrorClose(LangManager.getMsgDef("MSG.0515", "Codice domanda non valido!"), iLanguage);
		} else {
			String vCurrSectionCode = null;
			try {
				// The key is removed, not read, so the caller's table loses it. A null table is
				// caught and logged, leaving the section code null.
				vCurrSectionCode = (String) aListaRisposte.remove("_WTX_CURR_SEC_CODE_");
			} catch (Exception exc) {
				XmlUtility.error(exc);
				vCurrSectionCode = null;
			}
			// An unknown code closes with an error before anything is added.
			Element vDomCfg = iForm.getQstCfg(vCurrSectionCode, aCodDom);
			if (vDomCfg == null) {
				vResponse.setErrorClose(
						LangManager.getMsgDef("MSG.0516", "Il codice %0 non identifica nessuna domanda", aCodDom),
						iLanguage);
				return vResponse;
			}
			// The first Oggetto child is the master, whose code and text name the temporary
			// section.
			List vListaDomande = vDomCfg.elements("Oggetto");
			// esistono piu' domande solo se ii domanda e' una matrice
			Element vDomMaster = (Element) vListaDomande.get(0);
			String vNewSectionCode = "TMP_" + vDomMaster.attributeValue("Codice");
			// addTempSection returns the new section element that receives the copies below.
			Element vNewSection = iForm.addTempSection("TA", "CFS", vNewSectionCode,
					vDomMaster.attributeValue("Testo", ""));
			// Ho appena aggiunto al form un elemento temporale e quindi
			// devo cancellare i messaggi temporali
			iForm.clearAllMsgT();
			// imposto la proprieta della sezione
			Element vProp = vNewSection.addElement("Proprieta");
			// VI="1" makes the temporary section visible.
			vProp.addAttribute("VI", "1");
			// The master's TACFDL decides below whether the master itself is left out of the
			// copies.
			String vParPres = vDomMaster.element("Proprieta").attributeValue("TACFDL", "");

			// scrivo le eventuali info di servizio
			Element vWebOption = getWebOptionElement();
			// abilito il separatore decimale
			vWebOption.addAttribute("DecimalSeparator", iDecimalSeparator);
			setExtraInfo(vWebOption);
			vWebOption.addAttribute("UnloadChecked", "false");
			for (int i = 0; i < vListaDomande.size(); i++) {
				// Clones are edited, so the form's own questions keep their codes, properties and
				// responses.
				Element vNewElem = (Element) ((Element) vListaDomande.get(i)).clone();

				// tolgo la domanda se i < 1 e aDomCfg.Matrice = S (tolgo sempre la master)
				if (i == 0 && StringUtility.isNotEmpty(vParPres) && vParPres.charAt(0) == 'S') {
				} else {
					// imposto le proprieta a tutte le domande
					vNewElem.element("Proprieta").addAttribute("TACFDD", "01");
					vNewElem.element("Proprieta").addAttribute("TACFDA", "");
					// Code and CodiceL get the TMP_ prefix, so a copy is never found under the
					// code of the question it came from.
					vNewElem.addAttribute("Codice", "TMP_" + vNewElem.attributeValue("Codice"));
					vNewElem.addAttribute("CodiceL", "TMP_" + vNewElem.attributeValue("CodiceL"));
					// creo una nuova riga
					if (StringUtility.isEmptyString(aRowIndex) || StringUtility.equals("newRow", aRowIndex)) {
						// An empty row index or "newRow" asks for a blank row, so the copy's
						// responses are dropped.
						if (vNewElem.element("Risposte") != null)
							vNewElem.remove(vNewElem.element("Risposte"));
					} else {
						int vRowIndex = 0;
						try {
							// The last character is dropped and the rest is parsed as a 1-based
							// row; only the Risposta at that position is kept. For example, "2"
							// followed by one more character keeps the second response. A parse
							// failure or a missing Risposte leaves the copy's responses as they
							// were.
							String vStrRowIndex = aRowIndex.substring(0, aRowIndex.length() - 1);
							vRowIndex = Integer.parseInt(vStrRowIndex);
							List vListaRisposte = vNewElem.element("Risposte").elements("Risposta");
							// Walks backwards so removals do not shift the indexes still to be
							// visited.
							for (int j = vListaRisposte.size() - 1; j >= 0; j--) {
								if (j + 1 != vRowIndex)
									vNewElem.element("Risposte").remove((Element) vListaRisposte.get(j));
							}
						} catch (Exception e) {
						}
					}
					vNewSection.add(vNewElem);
				}
			}
			iForm.setCurrSectionCode(vNewSectionCode);
			// salvo il codice della sezione di base
			iBaseSectionCode = vCurrSectionCode;
			// The button type marks the serialised view; it is reset to empty at the end.
			iForm.setWebOptButtonType("GesDomCfgNewWindow");
			// ora reinetro la sezione
			// rendo invisibile l' albero in quanto modifico la struttura del form
			boolean vIsNavioTreeVisible = iForm.isNavioTreeVisible();
			// rendo invisibile l' albero
			if (vIsNavioTreeVisible)
				iForm.setNavioTreeVisible(false);

			// Snapshot taken while the temporary section exists and is current; everything after
			// this undoes those changes.
			vResponse.setSectionViewState(getXmlAsString());
			// reimposto l' albero
			if (vIsNavioTreeVisible)
				iForm.setNavioTreeVisible(true);

			iForm.setCurrSectionCode(vCurrSectionCode);
			if (XmlUtility.isLogRuntimeEnabled())
				XmlUtility.out("CfWebRuntime.gestioneDomCfgNewWindow \n  sezione temporanea  = \n",
						vResponse.getXMLAsString() + "\n ------- fine sez temp ---------");

			// cancello la sezione temporanea
			iForm.removeTempSection(vNewSectionCode);
			// UnloadChecked was forced to "false" for the snapshot and is restored here.
			vWebOption.addAttribute("UnloadChecked", getEIUnloadChechedEnabled());
			iForm.setWebOptButtonType("");
		}
		return vResponse;
	}

	protected void setIsNewCfg(boolean b) {
		iIsNewCfg_ = b;
	}

	public boolean isNewCfg() {
		return iIsNewCfg_;
	}

	/**
	 * Only the exact direction "forward" moves forward; any other value, null included, moves
	 * back. aRequest is not read.
	 */
	public CfWebEngineResponse goToSection(HttpServletRequest aRequest, Hashtable aListaRisposte, String aCodeSecToGo,
			String aDirection) {
		if (XmlUtility.isLogRuntimeEnabled())
			XmlUtility.out("CfWebRuntime.goToSection", aCodeSecToGo);
		boolean vForward = StringUtility.equals(aDirection, "forward");
		return goTo(aListaRisposte, aCodeSecToGo, vForward);
	}

	/**
	 * Moves forward with every rule skipped; the current section's dynamic values are not read
	 * either.
	 */
	public CfWebEngineResponse forwardNoRule(Hashtable aListaRisposte) {
		return forward(aListaRisposte, true, false);
	}

	public CfWebEngineResponse forward(HttpServletRequest aRequest, Hashtable aListaRisposte) {
		return forward(aListaRisposte, false, false);
	}

	/**
	 * Leaves the current section and returns the next visible one, the summary, or the same
	 * section with messages. The order is: question rules and dynamic values of the current
	 * section, a terminal-message check, a clone pushed on iWebStack, section post rules, the
	 * error check of checkTermMsg, then pre rules of the next section and the skip over invisible
	 * sections.
	 */
	private CfWebEngineResponse forward(Hashtable aListaRisposte, boolean aSkipAllRule, boolean aReturnElement) {
		Element vWebOption = null;
		Chronograph.printPartialTime(" --- forward -- ");
		if (XmlUtility.isLogRuntimeEnabled()) {
			XmlUtility.out("CfWebRuntime.forward");
			vWebOption = getWebOptionElement();
			vWebOption.addAttribute("QueueCode",
					"ConnectionKey=" + SessionManager.getInstance().getTransaction().getClientSessionID()
							+ "-  sessionKey=" + SessionManager.getInstance().getTransaction().getServerSessionID());

		}
		// The answers table must carry the current section code. The answers themselves are not
		// applied here, so they must already be in the form.
		String vCurrSectionCode = (String) aListaRisposte.get("_WTX_CURR_SEC_CODE_");

		// aggiorno la sezione corrente
		if (XmlUtility.isLogRuntimeEnabled())
			XmlUtility.out("\n forward Form prima aggiornamento sezione= " + vCurrSectionCode + " XML FORM \n"
					+ getXmlAsString());
		CfWebEngineResponse vResponse = null;
		// Wrapper used later to mark the section compiled once it passes without errors.
		Element vCurrSection = iForm.getXmlSection(vCurrSectionCode);
		CfWebSection vWebSec = new CfWebSection(vCurrSection, iCom);
		// disabilito l'esecuzione delle regole se webup1
		if (iIsRulesRunning && !aSkipAllRule && (WEBUP1_SITE_ENVIRONMENT == null))
		{
			// eseguo le regole delle domande
			execAllQstRules(vCurrSection);
			// aggiorno i valori dinamici
			try {
				// A failure reading dynamic values here is only logged; for the next section it is
				// returned as an error instead.
				getDynamicValue(vCurrSection);
			} catch (Exception exc) {
				if (XmlUtility.isLogRuntimeEnabled())
					XmlUtility.error(exc);
			}

			// controllo se ci sono messaggi e se sono di tipo terminale mando la sezione al
			// server
			String vXPath = "//Messaggi/Messaggio[@Tipo='Terminale' or @Livello>=90]";

			// The // path searches the whole form. A terminal message anywhere (type Terminale or
			// level 90 and above) returns the current section unchanged, before anything is pushed
			// on the stack.
			Element vErrorMsg = (Element) getXmlForm().selectSingleNode(vXPath);
			if (vErrorMsg != null) // ci sono i messagi terminali
			{
				CfWebEngineResponse vErrResponse = new CfWebEngineResponse();
				vErrResponse.setSectionViewState(vCurrSection);
				return vErrResponse;
			}
			// Terminal messages inside the section are copied to the form-level Messaggi, and the
			// section's own Messaggi is detached, so they appear once, at form level.
			vErrorMsg = (Element) vCurrSection.selectSingleNode(vXPath);
			if (vErrorMsg != null) // ci sono i messaggi
			{
				List vMesgList = vCurrSection.selectNodes("Messaggi/Messaggio");
				Element vMessaggi = getXmlForm().element("Messaggi");
				if (vMessaggi == null) {
					vMessaggi = getXmlForm().addElement("Messaggi");
				}
				Iterator iter = vMesgList.iterator();
				Element vMsg = null;
				while (iter.hasNext()) {
					vMsg = (Element) iter.next();
					vMessaggi.add((Element) vMsg.clone());
				}
				vCurrSection.element("Messaggi").detach();
			}
		}
		// L' elemento messaggi deve essere messo a vuoto altrimenti poi devo fare un
		// controllo piu' lungo
		// per capire se sono stati acnche aggiunti messaggi dopo l' esecuzione delle
		// regole
		// Messaggi/Msg[@Tipo='T'] = variabile di lavoro per dichiarare un messaggio
		// terminale
		// Messaggi/Msg[ number(@Livello) >= 90 ] = anche i messaggi con livello >= 90
		// sono messaggi terminali
		iForm.clearAllMsgT();

		// inserisco la sezione in stack
		if (!"1".equals(vCurrSection.attributeValue("IsTempSection", ""))) { // non inserisco la sezione se è temporanea
			// Temporary sections (IsTempSection="1") are not pushed, so back never returns to
			// them.
			if (XmlUtility.isLogRuntimeEnabled())
				XmlUtility.out("CfWebRuntime.forward - aggiunta sezione allo stack " + vCurrSectionCode);

			// The clone is taken after the question rules but before the section post rules, so
			// undoing restores the form as it was before those post rules ran.
			iWebStack.push(iForm.cloneCfWebForm(vCurrSectionCode));
		}
		Chronograph.printPartialTime("pulitura messaggi e inserimento in stack");
		if (iIsRulesRunning && !aSkipAllRule) {
			try {
				// Exceptions from post rules are swallowed; rule errors surface only as messages
				// that checkTermMsg sees.
				execSectionPostRules(vCurrSection);
			}
			catch (Exception vRpg) {
			}
		}
		if (XmlUtility.isLogRuntimeEnabled())
			Chronograph.printPartialTime("Execute post rule");

		// controllo se ci sono messaggi terminali
		vResponse = checkTermMsg(vCurrSectionCode, aReturnElement);
		// null means no error messages. Otherwise checkTermMsg has already popped the pushed
		// clone, and its response shows the section with the messages.
		if (vResponse == null) {
			// imposto la sezione come compilata, in quanto tutte le risposte sono corrette
			vWebSec.setCompiled("1");

			// --------------------------------------
			// CONTROLLO SE STO EDITANDO L' ULTIMA SEZIONE
			// --------------------------------------
			if (XmlUtility.isLogRuntimeEnabled())
				Chronograph.printPartialTime("Execute pre rules");
			// Next section in form order, or null after the last one.
			Element vSection = iForm.getXmlNextSection(vCurrSection);

			getXmlForm();
			// getWebOptionElement creates WebOption when it is missing, so the element exists for
			// the section about to be shown.
			getWebOptionElement();
			// ZZZZZZ is the code of the summary section; reaching it, like running out of
			// sections, ends in showSummary.
			if ((vSection != null)
					&& (StringUtility.equals("ZZZZZZ", vSection.attributeValue("Codice")) == false)) {
				// Moving to another section means the configuration can change again, so the saved
				// flag is cleared.
				iCfgSaved = false;
				iForm.setSaved(false);
				// A CfWebRuntimeException while reading dynamic values comes back as a generic
				// error response, and the move stops.
				vResponse = getDynamicValueOrStruct(vSection);
				if (vResponse != null) {
					if (XmlUtility.isLogRuntimeEnabled())
						XmlUtility.out("errore nella definizione dei valori dinamici");
				} else {
					if (iIsRulesRunning && !aSkipAllRule) {
						try {
							execSectionPreRules(vSection);
						} catch (Exception vRpg) {
						}
					}
					// ora controllo se la sezione è visibile
					while ((vSection != null)
							&& StringUtility.isEmpty(vSection.element("Proprieta").attributeValue("VI", "")))
					{
						// Runs while the section's Proprieta/@VI is empty. Its question rules run,
						// then the next section's pre and question rules, so rules that set VI are
						// evaluated before the check repeats. Every section reached must have a
						// Proprieta element.
						if (iIsRulesRunning && !aSkipAllRule) {
							try {
								execAllQstRules(vSection);
							} catch (Exception vRpg) {
							}
						}
						// sezione non visibile, vado alla successiva che deve essere
						// controllata e messa
						// come compilata
						vSection = iForm.getXmlNextSection(vSection);
						if (iIsRulesRunning && !aSkipAllRule) {
							{
								try {
									execSectionPreRules(vSection);
									// eseguo solo le regole delle domande
									execAllQstRules(vSection);
								} catch (Exception vRpg) {
								}
							}
						}
					}
					// A section left earlier by back gets its answers back from the secondary
					// stack before it is shown.
					if (iSecondaryWebStack.size() > 0) {
						CfWebForm vNextForm = iSecondaryWebStack.pop();
						String vNextSectionCode = vNextForm.getLastSectionCode();
						Element vNextSec = vNextForm.getXmlSection(vNextSectionCode);
						if (vNextSec != null)
							iForm.setNextResponse(vNextSec, WEBUP1_SITE_ENVIRONMENT);
					}
					// Question rules of the section about to be shown run here. When the skip loop
					// reached it, they have already run once inside the loop.
					if (iIsRulesRunning && !aSkipAllRule)
						execAllQstRules(vSection);
					// If the skip loop runs past the last section, the summary is shown.
					if (vSection == null)
						return showSummary(null, aReturnElement);
					// SecId, not Codice, is the value the form uses as the current section code.
					vCurrSectionCode = vSection.attributeValue("SecId");
					iForm.setCurrSectionCode(vCurrSectionCode);
					// segnalo se è l'ultima sezione
					if (iForm.isLastSection(vSection))
						vSection.addAttribute("IsLastSection", "1");
					// The response carries the section element itself, not a copy.
					vResponse = new CfWebEngineResponse();
					vResponse.setSectionViewState(vSection);
				}
			} else {
				vResponse = showSummary(vSection, aReturnElement);
			}
		}
		return vResponse;
	}

	/**
	 * The end of the form: the form post rules run and the summary (ZZZZZZ) becomes the current
	 * section. The response carries the terminal messages, if any; aLastSection, when there is one,
	 * is flagged as the last section.
	 */
	private CfWebEngineResponse showSummary(Element aLastSection, boolean aReturnElement) {
		// Form post rules run before the error check, so their messages can stop the move to the
		// summary.
		executeFormPostRule();
		// With the ZZZZZZ code, checkTermMsg copies the messages into the summary section without
		// popping iWebStack.
		CfWebEngineResponse vResponse = checkTermMsg("ZZZZZZ", aReturnElement);
		if (vResponse == null) {
			// risposta vuota
			vResponse = new CfWebEngineResponse();
		}
		// The summary becomes current even when errors were found; the response then carries those
		// messages.
		iForm.setEndSummaryCurrSection(true);
		iForm.setCurrSectionCode("ZZZZZZ");
		if (aLastSection != null)
			aLastSection.addAttribute("IsLastSection", "1");
		vResponse.setRiepilogoPerLoocUp();
		return vResponse;
	}


	public void setPostFormRuleExecutionErrorMessage(String aPostFormRuleExecutionErrorMessage) {
		iPostFormRuleExecutionErrorMessage = aPostFormRuleExecutionErrorMessage;
	}

	public String getPostFormRuleExecutionErrorMessage() {
		return iPostFormRuleExecutionErrorMessage;
	}


	/**
	 * Se la form contiene messaggi di errore riporta i messaggi nella sezione indicata e la restituisce.
	 */
	private CfWebEngineResponse checkTermMsg( String aCurrSecCode, boolean aReturnElement){

		// Builds an error response when the form holds messages in list 0. It copies lists 0, 2
		// and 1 into the given section. It returns null when list 0 is empty, even if the other
		// lists have entries.
		CfWebEngineResponse vResponse = null;

		List vErrMsgList = iForm.getMessageList(0);
		List vWarnMsgList = iForm.getMessageList(2);
		List vInfoMsgList = iForm.getMessageList(1);
		if ( vErrMsgList != null && !vErrMsgList.isEmpty() ){

			vResponse = new CfWebEngineResponse();


			// Ripristina la form attiva precedente
			if(!aCurrSecCode.equals("ZZZZZZ")) {
				// Restores the clone pushed by forward, so the section is shown as it was before
				// its post rules ran; the stack must not be empty here.
				CfWebForm vForm = iWebStack.pop();
				setForm(vForm);
			}

			// The section is looked up in the restored form, so the copied messages land in the
			// document that has just become current.
			Element vCurrSection = iForm.getXmlSection(aCurrSecCode);
			// Clears the section's initial message so only the copied messages are shown.
			if ( vCurrSection.element("Option")!= null )
				vCurrSection.element("Option").addAttribute("InitMessage", "");
			Element vMessaggi = vCurrSection.element("Messaggi");
			if (vMessaggi ==null)
				vMessaggi = vCurrSection.addElement("Messaggi");
			// createCopy leaves the form-level lists intact. Errors come first, then warnings,
			// then information.
			for (int i = 0; i<vErrMsgList.size(); i++){
				Element vMsg = (Element)vErrMsgList.get(i);
				vMessaggi.add(vMsg.createCopy()); 
			}
			for (int i = 0; i<vWarnMsgList.size(); i++){
				Element vMsg = (Element)vWarnMsgList.get(i);
				vMessaggi.add(vMsg.createCopy()); 
			}
			for (int i = 0; i<vInfoMsgList.size(); i++){
				Element vMsg = (Element)vInfoMsgList.get(i);
				vMessaggi.add(vMsg.createCopy()); 
			}
			// The Swing container is given the restored document, because setForm replaced the
			// form object it was showing.
			setXmlOnAbstractModulePanel();

			vResponse = new CfWebEngineResponse();
			vResponse.setSectionViewState(vCurrSection);

		}
		return vResponse;
	}


	/**
	 * Passa alla sezione di tipo V immediatamente precedente a quella corrente presente nello stack
	 */
	public CfWebEngineResponse loocUpBack(Hashtable aListaRisposte){
		// Public entry for a single step back; the section shown is built by back from the
		// restored form.
		return back(aListaRisposte, false);
	}

	
	/**
	 * Passa alla sezione di tipo V immediatamente precedente a quella corrente presente nello stack
	 */
	private CfWebEngineResponse back(Hashtable aListaRisposte, boolean aReturnElement){

		// Steps back one section. It clears temporary messages, pushes a clone of the current
		// section on iSecondaryWebStack for the next forward, pops the previous clone from
		// iWebStack and shows the section named by its LastSectionCode. iWebStack must hold at
		// least one form, since Stack.pop throws EmptyStackException otherwise.
		if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("CfWebRuntime.back");

		String vCurrSectionCode = (String) aListaRisposte.get("_WTX_CURR_SEC_CODE_");

		// Azzeramneto solo dei messaggi di sezione
		clearAllMsgT();

		// Only the first Messaggio under the form-level Messaggi is detached; a missing element
		// throws and is ignored.
		try{
			getXmlForm().element("Messaggi").element("Messaggio").detach();
		}
		catch(Exception e){}

		// Istanzia il form della sezione corrente e lo inserisce nel Form back
		iSecondaryWebStack.push( iForm.cloneCfWebForm(vCurrSectionCode) );
		/*
		 * Imposta come form corrente il form della sezione precedente presente nello stack dei form
		 * e relaziona l'abstractModulePanel al form della sezione precedente
		 */

		CfWebForm vForm = iWebStack.pop();
		// From here on iForm is the restored clone, so the state of the section being left lives
		// only in the secondary stack.
		setForm(vForm);

		setXmlOnAbstractModulePanel();


		// The LastSectionCode attribute of the restored form's root names the section to show.
		String vLastSectionCode = getXmlForm().attributeValue("LastSectionCode");

		CfWebSection vS = iForm.getWebSection(vLastSectionCode);

		CfWebEngineResponse vResponse = new CfWebEngineResponse();

		// When no such section exists, a close-on-exit message is returned instead of a section.
		if ( vS == null ) {
			vResponse.setCloseOnExitMessageState("Attenzione: impossibile trovare la sezione precedente!", iLanguage);
		} else {
			vCurrSectionCode = vLastSectionCode;
			if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("back: curr section code=", vCurrSectionCode);

			vS.setInitMessage(""); //Con la back non ci possono essere messaggi iniziali.

			// Question rules run again so visibility and values match the restored answers.
			if (iIsRulesRunning)
				execAllQstRules(vS.getXML());
			vResponse.setSectionViewState(vS.getXML());
		}

		return vResponse;
	}

	/**
	 * Returns the form root's WebOption, adding an empty one when missing; callers then add
	 * attributes to it.
	 */
	private Element getWebOptionElement() {
	    Element vWebOption = getXmlForm().element("WebOption");
	    if (vWebOption==null) {
	        vWebOption = getXmlForm().addElement("WebOption");
	    }
	    return vWebOption;
	}
	
	/**
	 * Saves the form's responses on the server under keys and returns the reply as a section view.
	 * With aActionRequiredIsSave the keys of iSaveInfoCurrCfg are used as they are. Otherwise new
	 * key objects take their type and parameter from the save information and their codes from aK1
	 * to aK3. On success it updates the buttons, the saved flags, and (when not a plain save) the
	 * key codes and a new filled form.
	 */
	private CfWebEngineResponse write( String aMetodo, String aK1, String aK2, String aK3, 
			String aDescrizione, String aRiepilogoFinale, boolean aActionRequiredIsSave, boolean aOverwrite, int aXMLResponseType, String aResponse, boolean aResponseIsForm, String aCurrSectionCode) {

		if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("CfWebRuntime.write");
		if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(" -----   CfWebRuntime.write --------\n"
				+ "  aMetodo="+aMetodo
				+ "\n    aK1="+aK1
				+ "\n    aK2="+aK2
				+ "\n    aK3="+aK3
				+ "\n    aDescrizione="+aDescrizione
				+ "\n    aRiepilogoFinale="+aRiepilogoFinale
				+ "\n    aActionRequiredIsSave="+aActionRequiredIsSave				
				+ "\n    aXMLResponseType="+aXMLResponseType 
				+ "\n     iXmlRespTypeOutput = "+iXmlRespTypeOutput
				+ "aResponse="+aResponse + "\n    "
		);

	    Oggetto vKey1 = null;
	    Oggetto vKey2 = null;
	    Oggetto vKey3 = null;
	    
	    if (iForm==null) if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("form nullo!");
		String k = "CfWebRuntime.write ";		
		
		if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k+" iSaveInfoCurrCfg="+iSaveInfoCurrCfg.toString());
		
		// A key is built only where the save information defines it; a missing Kn stays null and
		// is sent as null.
		if (iSaveInfoCurrCfg.existKey1()) {
		  if ( aActionRequiredIsSave ) {
		    vKey1 = iSaveInfoCurrCfg.getKeyObject1();
		  }
		  else {
	          // A null aK1 becomes an empty code with an empty description.
	          vKey1 = new Oggetto(iSaveInfoCurrCfg.getTipo1(),iSaveInfoCurrCfg.getParametro1(),aK1!=null?aK1:"","");
		    }
		}	    
		if (XmlUtility.isLogRuntimeEnabled())
			if (vKey1!=null) if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k + " Key1="+vKey1.getTipo()+vKey1.getParametro()+vKey1.getCodice());
		
		if (iSaveInfoCurrCfg.existKey2()) {
	          if ( aActionRequiredIsSave )
	          {
			    vKey2 = iSaveInfoCurrCfg.getKeyObject2();
	          } else {
	            vKey2 = new Oggetto(iSaveInfoCurrCfg.getTipo2(),iSaveInfoCurrCfg.getParametro2(),aK2!=null?aK2:"","");
	          }
		}	    
		if (XmlUtility.isLogRuntimeEnabled())
		    if (vKey2!=null) if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k + " Key2="+vKey2.getTipo()+vKey2.getParametro()+vKey2.getCodice());

		if (iSaveInfoCurrCfg.existKey3()) {
	          if ( aActionRequiredIsSave )
	          {
			    vKey3 = iSaveInfoCurrCfg.getKeyObject3();
	          } else {
	            vKey3 = new Oggetto(iSaveInfoCurrCfg.getTipo3(),iSaveInfoCurrCfg.getParametro3(),aK3!=null?aK3:"","");
	          }
		}	    
		if (XmlUtility.isLogRuntimeEnabled())
		    if (vKey3!=null) if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k + " Key3="+vKey3.getTipo()+vKey3.getParametro()+vKey3.getCodice());
		
		CfWebEngineResponse vResponse = new CfWebEngineResponse();
		

	    // Key 1 as it was before this write, used below to decide whether mandatory key codes are
	    // cleared.
	    Oggetto vPrevKey1 = iSaveInfoCurrCfg.getKeyObject("K1");
	    if (XmlUtility.isLogRuntimeEnabled())
	        if (vPrevKey1!=null) if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k + " vPrevKey1="+vPrevKey1.getTipo()+vPrevKey1.getParametro()+vPrevKey1.getCodice());
	    if (XmlUtility.isLogRuntimeEnabled())
	        if (vPrevKey1==null) if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k + " vPrevKey1 NULLO");
		
		
	    // Chiavi precedenti usate per sbloccare la configurazione
	    Oggetto vPrevKey1ForUnlock = iSaveInfoCurrCfg.getKeyObject("K1");
	    // A previous key with an empty code takes the new code, so a later lock release names the
	    // configuration being written.
	    if(vPrevKey1ForUnlock!=null)
		    if(StringUtility.isEmptyString(vPrevKey1ForUnlock.getCodice()) && vKey1!=null && StringUtility.isNotEmpty(vKey1.getCodice()))
		        vPrevKey1ForUnlock.setCodice(vKey1.getCodice());

	    Oggetto vPrevKey2ForUnlock = iSaveInfoCurrCfg.getKeyObject("K2");
	    if(vPrevKey2ForUnlock!=null)
		    if(StringUtility.isEmptyString(vPrevKey2ForUnlock.getCodice()) && vKey2!=null && StringUtility.isNotEmpty(vKey2.getCodice()))
		        vPrevKey2ForUnlock.setCodice(vKey2.getCodice());

	    Oggetto vPrevKey3ForUnlock = iSaveInfoCurrCfg.getKeyObject("K3");
	    if(vPrevKey3ForUnlock!=null)
		    if(StringUtility.isEmptyString(vPrevKey3ForUnlock.getCodice()) && vKey3!=null && StringUtility.isNotEmpty(vKey3.getCodice()))
		        vPrevKey3ForUnlock.setCodice(vKey3.getCodice());
		


		// For a plain save, the save information's keys go straight to the form.
		if ( aActionRequiredIsSave )
		{
		   iForm.setChiaviSalvataggio( vKey1, vKey2, vKey3 );
		} 
		else
		{
			// Se si rende una chiave su una chiave obbligatoria, si cancella la precedente
		    if  (vPrevKey1!=null) {
		        // When the previous K1 had a code, every key with mandatory level 3 loses its code
		        // before the keys are set on the form.
		        if (StringUtility.isNotEmptyString(vPrevKey1.getCodice())) {
		          if ( iSaveInfoCurrCfg.getMandatoryLevel1()==3 && vKey1!=null )
		          {
		            vKey1.setCodice("");
		          }
		          if ( iSaveInfoCurrCfg.getMandatoryLevel2()==3 && vKey2!=null )
		          {
		            vKey2.setCodice("");
		          }
		          if ( iSaveInfoCurrCfg.getMandatoryLevel3()==3 && vKey3!=null )
		          {
		            vKey3.setCodice("");
		          }
		        }} 
		              
	          iForm.setChiaviSalvataggio( vKey1, vKey2, vKey3 );
		}
		
		String vXMLRisposta = null;
		// An explicit aResponse is sent as it is. Only without one does the form build the
		// response, after adding the auxiliary section and default answers when a description is
		// known and format 0 or 3 is involved.
		if (StringUtility.isEmptyString(aResponse)) {
		  	if (iXmlRespTypeOutput==0 
		  	    || aXMLResponseType==0
		  	    || aXMLResponseType==3 ) { 
			  if (StringUtility.isEmpty(aDescrizione) && aActionRequiredIsSave)
			  {
				if ( iFilledForm!=null) 
				{
					aDescrizione = iFilledForm.getDescription();
				}
			  }

			  // A non-empty description adds the auxiliary section and the default answers,
			  // including *DE, through setDefaultResponses.
			  if (StringUtility.isNotEmpty(aDescrizione) ) {
				  iForm.addAuxSection( );
				  iSaveInfoCurrCfg.setDescrizione(aDescrizione);
				  setDefaultResponses(iSaveInfoCurrCfg);
			  }
		  	}
		  	// The output format in iXmlRespTypeOutput, not aXMLResponseType, decides the
		  	// serialised layout.
		  	vXMLRisposta = iForm.getResponse(false, iXmlRespTypeOutput, getUserCode());
		} else {
			vXMLRisposta = aResponse;
		}
		
		if(CfWebRuntime.DEBUG_LOOC_UP){
			LogManager.log(UILoocUpRuntime.LOG_CODE, "risposta=\n"+vXMLRisposta);
		}
		
	    Element vEsito = null;
        Document vDocAsResp = null;
		// A failing call is logged and leaves vDocAsResp null, which counts as failure below.
		try{
            Oggetto vFormOgg = iForm.getFormOgg();
			vDocAsResp = iCom.scriviConfigurazione(aMetodo, vFormOgg, vKey1, vKey2, vKey3, vXMLRisposta );
			vEsito = (Element) vDocAsResp.getRootElement().selectSingleNode("//Esito");
		}catch(Exception ex){
			XmlUtility.error(ex);
		}
		Element vMessaggi = null;
		// Without a reply document getRootElement throws, and the catch leaves vMessaggi null.
		try{
		    vMessaggi = vDocAsResp.getRootElement().element("Messaggi");
		}catch(Exception ex){}
		// Success is either Esito with Stato "OK", or no Esito and no Messaggi. A missing response
		// document is never taken as success.
		if ( vDocAsResp != null && ( ( vEsito != null && StringUtility.equals("OK",vEsito.attributeValue("Stato")) )
			|| (vEsito == null && vMessaggi==null ) ) ){
            
            // Abilita i bottoni di azione in base all'operazione
            Element vButtons = vDocAsResp.getRootElement().element("Buttons");
            // A reply with Buttons updates the three flags; without Buttons they keep their
            // values.
            if (vButtons != null)
            {
                iSaveAsEnabled = vButtons.selectSingleNode("Button[@Name='Salva con nome' and @Status='1']") != null; 
                iSaveEnabled = vButtons.selectSingleNode("Button[@Name='Salva' and @Status='1']") != null; 
                iDeleteEnabled = vButtons.selectSingleNode("Button[@Name='Cancella' and @Status='1']") != null;
            }
            
            // Libera la configurazione eventuale se in caso di Nuova
            if ("REC.NEW".equals(aMetodo) && !isNewCfg() && isBtnSaveEnabled())
                freeCfgLock(vPrevKey1ForUnlock, vPrevKey2ForUnlock, vPrevKey3ForUnlock, null);
			
			// Marked saved here; forward clears the flag again when it shows another section.
			iCfgSaved = true;
			iForm.setSaved(true);

			if ( !aActionRequiredIsSave )
			{
				// Reimposta le chiavi nell' XML
                Element vNewKey = vDocAsResp.getRootElement().element("Key");
               
                // Codes in the reply's Key replace the ones sent, only for keys present on both
                // sides. Without a Key, the text of Keynew becomes the code of key 1.
                if ( vNewKey != null )
				{
					if (isNewCfg()) setIsNewCfg(false);
					Element vNewK1 = vNewKey.element("K1");
					if(vNewK1!=null && vKey1 !=null)
						vKey1.setCodice( vNewK1.attributeValue("Codice", ""));
					Element vNewK2 = vNewKey.element("K2");
					if(vNewK2!=null && vKey2 !=null)
						vKey2.setCodice( vNewK2.attributeValue("Codice", ""));
					Element vNewK3 = vNewKey.element("K3");
					if(vNewK3!=null && vKey3 !=null)
						vKey3.setCodice( vNewK3.attributeValue("Codice", ""));

					iForm.setChiaviSalvataggio( vKey1, vKey2, vKey3 );
				} else
	            {
					Element vNewCfgCode = vDocAsResp.getRootElement().element("Keynew");
					String vCodice = null;
					if ( vNewCfgCode != null )
					{
						vCodice = vNewCfgCode.getText(); 
					}
					
					if ( vNewCfgCode != null )
					{
						
						if (isNewCfg()) setIsNewCfg(false);
						
						// An empty Keynew text only clears the new-configuration flag.
						if(!StringUtility.isEmpty(vCodice))
						{
						    vKey1.setCodice(vCodice);
							iForm.setChiaviSalvataggio( vKey1, vKey2, vKey3 );
						}
	            }
				}
				
                // Imposta il filledForm relativo al salvataggio effettuato
                CfWebFilledForm vFFNew = new CfWebFilledForm(iCom, iPathFormPages, WEBUP1_SITE_ENVIRONMENT);
				// A new filled form is built from the written keys and description and replaces
				// the old one, so later unlocks and deletes use these keys.
				vFFNew.setUser(iUserInfo);
				vFFNew.setFFormKey1(vKey1);
				vFFNew.setFFormKey2(vKey2);
				vFFNew.setFFormKey3(vKey3);
				vFFNew.setFormOgg(iForm.getFormOgg());
				vFFNew.setDescription(aDescrizione);
				if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k+" impostazione decodifica chiavi dopo salvataggio");
				// Each key is decoded in its own try, so a failure on one does not stop the
				// others.
				try {
					if (vKey1!=null) {
						iSaveInfoCurrCfg.setKeyCodeDec("K1", vKey1.getCodice(), vKey1.getDescrizione());
					} else {
						if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k+" -iSaveInfoCurrCfg.setKeyCodeDec - vKey1 nulla");
					}
				}
				catch (Exception e) {
					XmlUtility.error(e);
				}
				try {
					if (vKey2!=null) {
						iSaveInfoCurrCfg.setKeyCodeDec("K2", vKey2.getCodice(), vKey2.getDescrizione());
					} else {
						if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k+" -iSaveInfoCurrCfg.setKeyCodeDec - vKey2 nulla");
					}
				}
				catch (Exception e) {
					XmlUtility.error(e);
				}
				try {
					if (vKey3!=null) {
						iSaveInfoCurrCfg.setKeyCodeDec("K3", vKey3.getCodice(), vKey3.getDescrizione());
					} else {
						if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out(k+" -iSaveInfoCurrCfg.setKeyCodeDec - vKey3 nulla");
					}
				}
				catch (Exception e) {
					XmlUtility.error(e);
				}
				setFilledForm(vFFNew);
                 		    
		   } else {
			   // For a plain save, the keys and the filled form stay as they were; only the
			   // new-configuration flag is cleared.
			   if (isNewCfg()) setIsNewCfg(false);
		   }
			
   
			// The reply root itself is the section view returned to the caller.
			Element vRoot = vDocAsResp.getRootElement();
			vResponse.setSectionViewState(vRoot);
			
		} else  {
            // On failure the reply, with its Messaggi, is shown when there is one; otherwise an
            // empty response carrying the form code is returned. Without a reply the saved flags
            // keep their values.
            if (vDocAsResp != null && vDocAsResp.getRootElement()!=null){
		        if (WEBUP1_SITE_ENVIRONMENT==null) {
		            vResponse.setSectionViewState(vDocAsResp.getRootElement());
		        }
		        iCfgSaved = false;
		        iForm.setSaved(false);
            } else  {
		        vResponse = new CfWebEngineResponse( "", iForm.getCode(), "", "");
		    }
		
        }

		return vResponse;

	}

	/**
	 * Esegue l'autocompletamento spostandosi in avanti a partire dalla sezione corrente.
	 */
	public CfWebEngineResponse autoCompletion( HttpServletRequest aRequest, Hashtable aListaRisposte ){

		if (XmlUtility.isLogRuntimeEnabled()) XmlUtility.out("CfWebRuntime.autoCompletion");
	
		// A null target makes goTo move forward until an error, a missing mandatory answer, or a
		// response that is not a section view stops it.
		return goTo( aListaRisposte, null, true);

	}
  
  /**
   * Moves forward or back through the sections until the requested section is reached,
   * stopping early on terminal errors or missing mandatory answers.
   */
  private CfWebEngineResponse goTo(Hashtable aListaRisposte,String aSectionCode,boolean aDirectionForward){
    // Repeats forward or back until the target section is shown, a terminal message or missing
    // mandatory answer stops it, or a step returns something other than a section view. After the
    // first step each step gets a table holding only the code of the section just reached. Each
    // step runs the same rules and stack pushes as a single forward or back.
    if(XmlUtility.isLogRuntimeEnabled())
        XmlUtility.out("CfWebRuntime.goTo");
    // The first step reads a copy, so the caller's table is left alone.
    Hashtable vCurListaRisposte=new Hashtable();
    Enumeration vKeys = aListaRisposte.keys();
    while (vKeys.hasMoreElements()){
      Object vKey = vKeys.nextElement();
      vCurListaRisposte.put(vKey,aListaRisposte.get(vKey));
    }
    CfWebEngineResponse vResponse=new CfWebEngineResponse();
    Element vCurrSec;
    while (true){
      if (aDirectionForward){
        vResponse=forward(vCurListaRisposte,false,true);
      }else{
        vResponse=back(vCurListaRisposte,true);
      }
      // Anything other than a section view, such as an error or exit response, is returned at
      // once.
      if (vResponse.getResType()!=CfWebEngineResponse.RES_SECTION_VIEW){
        return vResponse;
      }

      Element vRoot=null;   
      vRoot=vResponse.getXML();
      StringBuffer vXPath=new StringBuffer("//Messaggi/Messaggio[@Tipo='");
      vXPath.append("Terminale");
      vXPath.append("' or @Livello>=90]");
      // Terminal messages anywhere in the shown element stop the walk on that section.
      List vErrorList = vRoot.selectNodes(vXPath.toString());
      if (!vErrorList.isEmpty()){
        vResponse=new CfWebEngineResponse();
        vResponse.setSectionViewState(vRoot);
        return vResponse;
      }
      String vNewSecCode = vRoot.attributeValue("SecId");
      vCurrSec=iForm.getXmlSection(vNewSecCode);
      boolean vSecFound=false;
      // The target is reached when the shown SecId equals its code.
      if (aSectionCode!=null && StringUtility.equals(vNewSecCode,aSectionCode)){
         vSecFound=true;
      } else if (aDirectionForward && aSectionCode!=null){
        //Calcolo della sezione precedente
        Element vPrevSec = (Element)vCurrSec.selectSingleNode("preceding-sibling::Oggetto[position()=1 and Proprieta/@VI='' and @Codice='"+aSectionCode+"']");
        // Going forward, the target also counts as reached in two cases. One is when it is the
        // immediately preceding sibling and invisible, so forward stepped over it. The other, when
        // the summary is not the last section, is when no visible section follows.
        if (vPrevSec!=null){
          vSecFound=true;
        } else if (!getForm().isRiepilogoLastSection()) {
          Element vNextSec = (Element)vCurrSec.selectSingleNode("following-sibling::Oggetto[Proprieta/@VI='1']");
          if (vNextSec==null){
            vSecFound=true;
          }
        }
      }
      if (vSecFound){
        vResponse=new CfWebEngineResponse();
        vResponse.setSectionViewState(vCurrSec);
        return vResponse;
      }
      //Verifica se ci sono domande obbligatorie
      vXPath = new StringBuffer("Oggetto[Proprieta/@VI='1' and ");
      // A question counts as a missing mandatory answer when it is visible, has TACFDB="1" and a
      // TACFDC other than V2SI/NO, and has no Risposte or an empty Ris. Questions directly in the
      // section and inside a CFD_CFG container are both checked.
      vXPath.append("Proprieta/@TACFDB='1' and ");
      vXPath.append("Proprieta/@TACFDC!='V2SI/NO' and ");
      vXPath.append("(not(Risposte)  or ");
      vXPath.append("Risposte/Risposta/@Ris=''");
      vXPath.append(")]");
      vXPath.append("|Oggetto[@Parametro='CFD_CFG']/");
      vXPath.append("Oggetto[Proprieta/@VI='1' and ");
      vXPath.append("Proprieta/@TACFDB='1' and ");
      vXPath.append("Proprieta/@TACFDC!='V2SI/NO' and ");
      vXPath.append("(not(Risposte)  or ");
      vXPath.append("Risposte/Risposta/@Ris=''");
      vXPath.append(")]");
      List vListaDomObb =
             vCurrSec.selectNodes(vXPath.toString());
      for (int i=0;i<vListaDomObb.size();i++){
        Element vCurrQuest=(Element)vListaDomObb.get(i);
        // One Terminale message per missing question is added to the section, which is then shown
        // with those messages.
        iRuleParser.addMsg(vCurrSec,"Terminale",
          LangManager.getMsgDef("MSG.0525","Errore: la domanda %0 è obbligatoria!",vCurrQuest.attributeValue("Testo")));
      }
      if (!vListaDomObb.isEmpty()){
        break;
      }
      // Later steps pass only the section code, since the answers already live in the form.
      vCurListaRisposte=new Hashtable();
      vCurListaRisposte.put("_WTX_CURR_SEC_CODE_", vNewSecCode);
    }
    vResponse=new CfWebEngineResponse();
    vResponse.setSectionViewState(vCurrSec);
    return vResponse;
  }



/**
 * Ends the session. It marks the end state, builds the exit message (or the URL exit when
 * iPaginaFine is set), releases the lock, clears the form values and drops the form, the filled
 * form and the main stack; the runtime cannot navigate afterwards.
 */
public CfWebEngineResponse exit(){
    if (XmlUtility.isLogRuntimeEnabled())
        LogManager.log(UILoocUpRuntime.LOG_CODE,"cfwebruntime.exit");
    if (XmlUtility.isLogRuntimeEnabled())
        XmlUtility.out("CfWebRuntime.exit (terminazione questionario");
    setEndState(true);
    CfWebEngineResponse vResponse = new CfWebEngineResponse();
    // The message depends only on whether a write succeeded since the last section change.
    if (iCfgSaved)
      vResponse.setExitMessage(
                   LangManager.getMsgDef("MSG.0526","Configurazione Terminata."),
                   iLanguage);
    else
     vResponse.setExitMessage(
                  LangManager.getMsgDef("MSG.0527","Compilazione questionario Annullata"),
                                        iLanguage);
    // With an end page set, the message response is replaced by one carrying only that URL.
    if (StringUtility.isNotEmpty(iPaginaFine)){
      vResponse= new CfWebEngineResponse();
     vResponse.setUrlExitButton(iPaginaFine);
    }
   // Unforced, so the lock is released only when Save or Delete is enabled. It must run before the
   // filled form is dropped, since freeCfgLock reads the filled form's IDO and keys.
   freeCfgLock();
    //Distruzione del form
    try{
      // Failures while clearing are ignored, so the references are dropped anyway.
      iForm.clearAllValue();
    }catch(Exception ex1){}
    setForm(null);
    setFilledForm(null);
    // Only the main stack is dropped; the secondary stack keeps its entries.
    iWebStack=null;
    System.gc();

    return vResponse;
  }

  /**
   * Drops almost every reference the runtime holds. Afterwards most methods throw
   * NullPointerException, so this belongs at the very end of the runtime's use.
   */
  public void freeAllObject(){
    try {
      iAllImgInfo = null;
      iAs400LangCode = null;
      iCom = null;
      iDecimalSeparator = null;
      iDeleteEnabled = false;
      iExtraMessage = null;
      iFilledForm = null;
      iFilledFormList = null;
      iForm = null;
      iPathFormPages = null;
      iFunInput = null;
      iInitMessage = null;
      iKCfgNewKey1 = null;
      iKCfgNewKey2 = null;
      iKCfgNewKey3 = null;
      iKQstFiltro = null;
      iKQstNew = null;
      iLanguage = null;
      iLastQueryString = null;
      iLinkPdf = null;
      iLocale = null;
      iNumberFormatter = null;
      iPaginaFine = null;
      iPaginaTop = null;
      iRuntimeKey = null;
      iRuleExecInfoVector = null;
      iRules = null;
      iSaveAsEnabled = false;
      iSaveEnabled = false;
      iSecondaryWebStack = null;
      iTPCfgNewKey1 = null;
      iTPCfgNewKey2 = null;
      iTPCfgNewKey3 = null;
      iTPQstFiltro = null;
      iTPQstNew = null;
      iUserInfo = null;
      iWebKey = null;
      iWebStack = null;
      iRuleParser = null;
      System.gc();
    }catch(Exception ex1){
      XmlUtility.out("ERRORE - errore nella distruzione delgi oggetti usati dal runtime");
    }
  }


/**
 * Deletes a configuration with method REC.DEV and returns the server reply in setAS400Message. A
 * null form object falls back to the form, and null keys to the filled form's keys, then to the
 * save information for any key still missing or without code. After a successful delete, the
 * form's responses and keys are cleared, the filled form is dropped and the lock is released,
 * including by IDO.
 */
public CfWebEngineResponse deleteCfg(String aFunzione,
                        Oggetto aQuest,
                        Oggetto aCfgKey1,
                        Oggetto aCfgKey2,
                        Oggetto aCfgKey3){
    CfWebEngineResponse vResponse = new CfWebEngineResponse();
    Oggetto vQuest=aQuest;
    Oggetto vCfgKey1=aCfgKey1;
    Oggetto vCfgKey2=aCfgKey2;
    Oggetto vCfgKey3=aCfgKey3;
    Oggetto vIDOJ=null;
    try{
      // Without a filled form, the exception is caught and the IDO stays null.
      vIDOJ=iFilledForm.getIDOJ();
    }catch(Exception ex){}
    if (vQuest==null) vQuest=this.iForm.getFormOgg();
    // A form object without a code is rebuilt from the form's type, parameter and code.
    if (vQuest==null || StringUtility.isEmptyString(vQuest.getCodice())){
      vQuest=new Oggetto(this.iForm.getTipo(),this.iForm.getParametro(),
                          this.iForm.getCode(),"");
    }
    try{
        // Without a filled form, the exception is caught and the keys stay null until the save
        // information fills them.
        if (vCfgKey1==null) vCfgKey1=this.iFilledForm.getFFormKey1();
        if (vCfgKey2==null) vCfgKey2=this.iFilledForm.getFFormKey2();
        if (vCfgKey3==null) vCfgKey3=this.iFilledForm.getFFormKey3();
    }catch(Exception ex){}
    if (this.iForm!=null && this.iSaveInfoCurrCfg!=null){
        if (iSaveInfoCurrCfg.existKey("K1") &&
            (vCfgKey1==null || (vCfgKey1!=null &&
                                StringUtility.isEmptyString(vCfgKey1.getCodice())))){
            vCfgKey1=iSaveInfoCurrCfg.getKeyObject("K1");
        }
        if (iSaveInfoCurrCfg.existKey("K2") &&
            (vCfgKey2==null || (vCfgKey2!=null &&
                                StringUtility.isEmptyString(vCfgKey2.getCodice())))){
            vCfgKey2=iSaveInfoCurrCfg.getKeyObject("K2");
        }
        if (iSaveInfoCurrCfg.existKey("K3") &&
            (vCfgKey3==null || (vCfgKey3!=null &&
                                StringUtility.isEmptyString(vCfgKey3.getCodice())))){
            vCfgKey3=iSaveInfoCurrCfg.getKeyObject("K3");
        }
    }
    String vMetodo="REC.DEV";
    Document vRispostaAS=iCom.eliminaConfigurazione(vMetodo,vQuest,
                                                    vCfgKey1,
                                                    vCfgKey2,
                                                    vCfgKey3);
    boolean vIsDeleted=false;
    if (vRispostaAS!=null){
        Element vRoot=vRispostaAS.getRootElement();
        // A WebOption with language, folders and button state is appended to the reply before the
        // reply is stored as text.
        Element vWebOption=vRoot.addElement("WebOption");
        setExtraInfo(vWebOption);
        Element vEsito=(Element)vRoot.selectSingleNode("//Esito");
        Element vMessaggi=vRoot.element("Messaggi");
        vResponse.setAS400Message(vRoot.asXML());
        // Esito with Stato "OK", in any letter case, means deleted; any other Stato leaves
        // everything untouched.
        if (vEsito!=null){
           if (vEsito.attributeValue("Stato").equalsIgnoreCase("OK")){
              vIsDeleted=true;
   	   	      if (this.iForm!=null){
   	   	    	  this.iForm.clearResponse();
   	      		  this.iForm.clearKey();
   	      	  }
	          setFilledForm(null);
           }
        }else{
          // No Esito and no Messaggi still counts as success: an OK Messaggio and an OK Esito are
          // added and the stored reply text is refreshed.
          if (vMessaggi==null){
              //Risposta Buona comunque
              vIsDeleted=true;
              vMessaggi=
                  vRoot.addElement("Messaggi").addElement("Messaggio").addAttribute("Stato","OK").addAttribute("Testo","Configurazione eliminata");
              vEsito =vRoot.addElement("Esito").addAttribute("Stato","OK");
              if (this.iForm!=null){
                this.iForm.clearResponse();
                this.iForm.clearKey();
              }
              setFilledForm(null);
              vResponse.setAS400Message(vRoot.asXML());
          }
        }
    }else{
        vResponse.setErrorClose(LangManager.getMsgDef("MSG.0528","Attenzione: impossibile eliminare!"),
                                iLanguage);
    }
    // The lock is released only after a successful delete, using the IDO read before the filled
    // form was dropped.
    if (vIsDeleted) {
      freeCfgLock(vQuest,vCfgKey1,vCfgKey2,vCfgKey3,vIDOJ);
    }
    return vResponse;
}


/**
 * Deletes the configuration of the current form and keys. Returns the Messaggi of the server
 * reply (null when there are none); a call with no reply is thrown as UIG30Exception.
 */
public Element deleteCfg() throws UIG30Exception {
    // Wraps the five-argument version with every argument null; only a missing server reply gives
    // the error-close response that is turned into an exception here.
    CfWebEngineResponse vResponse = deleteCfg(null, null, null, null, null);
    if (vResponse.getResType() == CfWebEngineResponse.RES_ERROR_CLOSE) {
        throw new UIG30Exception(LangManager.getMsgDef("MSG.0528","Attenzione: impossibile eliminare!"),
                                 LangManager.getMessage("LAB.0012"));
    }
    // No stored reply text, as on an error-close response, gives null.
    if (vResponse.getAS400Message() == null) return null;
    try {
        // The stored reply text is parsed again to return its Messaggi; a parse failure is logged
        // and gives null.
        return DocumentHelper.parseText(vResponse.getAS400Message()).getRootElement().element("Messaggi");
    } catch (Exception exc) {
        XmlUtility.error(exc);
        return null;
    }
}


/**
 * Same flow as deleteCfg, but the delete names the form object and an IDO and passes aFunzione to
 * the server; the lock is released by IDO only.
 */
public CfWebEngineResponse elimina(String aFunzione,Oggetto aQuest,Oggetto aIDOjCfg){
    CfWebEngineResponse vResponse = new CfWebEngineResponse();
    Oggetto vQuest=aQuest;
    if (vQuest==null) vQuest=this.iForm.getFormOgg();
    if (vQuest==null || StringUtility.isEmptyString(vQuest.getCodice())){
      vQuest=new Oggetto(this.iForm.getTipo(),this.iForm.getParametro(),
                          this.iForm.getCode(),"");
    }
    String vMetodo="REC.DEV";
    Document vRispostaAS=iCom.eliminaConfigurazione(aFunzione,vMetodo,vQuest,aIDOjCfg);
    boolean vIsDeleted=false;
    if (vRispostaAS!=null){
        Element vRoot=vRispostaAS.getRootElement();
        Element vWebOption=vRoot.addElement("WebOption");
        setExtraInfo(vWebOption);
        Element vEsito=(Element)vRoot.selectSingleNode("//Esito");
        Element vMessaggi=vRoot.element("Messaggi");
        vResponse.setAS400Message(vRoot.asXML());
        if (vEsito!=null){
           if (vEsito.attributeValue("Stato").equalsIgnoreCase("OK")){
              vIsDeleted=true;
   	   	      if (this.iForm!=null){
   	   	    	  this.iForm.clearResponse();
   	      		  this.iForm.clearKey();
   	      	  }
	          setFilledForm(null);
           }
        }else{
          if (vMessaggi==null){
              //Risposta Buona comunque
              vIsDeleted=true;
              vMessaggi=
                  vRoot.addElement("Messaggi").addElement("Messaggio").addAttribute("Stato","OK").addAttribute("Testo","Configurazione eliminata");
              vEsito =vRoot.addElement("Esito").addAttribute("Stato","OK");
              if (this.iForm!=null){
                this.iForm.clearResponse();
                this.iForm.clearKey();
              }
              setFilledForm(null);
              vResponse.setAS400Message(vRoot.asXML());
          }
        }
    }else{
        vResponse.setErrorClose(LangManager.getMsgDef("MSG.0528","Attenzione: impossibile eliminare!"),
                                iLanguage);
    }
    if (vIsDeleted) {
        freeCfgLock(vQuest,null,null,null,aIDOjCfg);
    }
    return vResponse;
}


  /**
   * Sets the Img attribute on every Risposta that has none, asking XmlUtility.getResponseImage
   * with the web key and language. Only questions with at least one non-empty Ris are selected.
   */
  private void updateResponsesImages(Element aSection){
    //tutte le domande con risposte;
    List vDomSenzaImg=null;
    if (aSection==null)
        vDomSenzaImg=getXmlForm().selectNodes("//Oggetto[Risposte/Risposta/@Ris!='']");
    else
        vDomSenzaImg=
              aSection.selectNodes("//Oggetto[Risposte/Risposta/@Ris!='']");
    for (int i=0;i<vDomSenzaImg.size();i++){
        Element vDom=(Element)vDomSenzaImg.get(i);
        Element vRespListElem=vDom.element("Risposte");
        if (vRespListElem==null) continue;
        List vListaRisposte=vRespListElem.elements("Risposta");
        for (int j=0;j<vListaRisposte.size();j++){
          Element vRisposta=(Element)vListaRisposte.get(j);
          // Responses that already have an image keep it.
          if (StringUtility.isEmptyString(vRisposta.attributeValue("Img"))){
            String vPathImg=XmlUtility.getResponseImage(vDom,
                                                        vRisposta.attributeValue("Ris"),
                                                        iWebKey,
                                                        iLanguage);
            if (XmlUtility.isLogRuntimeEnabled())
              XmlUtility.out("Riepilogo : aggiornamento domande senza immagine:"+vPathImg);
            vRisposta.addAttribute("Img",vPathImg);
          }
        }
    }
  }




//getter and setter methods

public void setEndState(boolean aState){
  iEndState=aState;
}


public boolean isEndState(){
  return iEndState;
}

public CfWebFilledForm getActualFilledForm(){
  return iFilledForm;
}

public CfWebComunication getComObj(){
  return iCom;
}


    protected void setForm(CfWebForm aForm){
      iForm=aForm;
    }


    protected void setFilledForm(CfWebFilledForm aFilledForm){
      iFilledForm=aFilledForm;
    }

    protected CfWebForm getForm(){
      return iForm;
    }

    protected CfWebFilledForm getFilledForm(){
      return iFilledForm;
    }

public void setDirectStart(boolean vStartUpType){
  this.iDirectStart=vStartUpType;
}

public boolean getDirectStart(){
  return this.iDirectStart;
}

   protected void executeFormPreRule() {
   	 // Form pre rules: the compiled method rulFrmPre or the interpreted rule with object type "Q".
   	 // Any exception is swallowed.
   	 if (!iIsRulesRunning) return;
     try{
        if (isCompiledRules()){
            execCompiledRule(1,
                             1,
                             iForm.getFormRootElement());
        }else{
            CfWebRule vWebRule=iRules.getPreRule(iForm.getFormRootElement());
            if (vWebRule!=null)
                execRules(null,vWebRule,PRE_R,
                          "Q");
        }
     }catch(Exception ex){
     }
   }


 public void execRules(Element aObject,CfWebRule aRules,
                        String aPreOrPos,String aTipoOggQst){
	 // Runs one interpreted rule through RuleParser and adds its execution info to the history. It
	 // logs the elapsed nanoseconds, the object code (FORM when aObject is null), the phase and
	 // type, the parser's error message or OK, and the rule rows joined by ";".
	 if (aRules!=null){
	 	 long t0=System.nanoTime();
         this.addExecInfo(iRuleParser.executeRulesNew(this,aObject,aRules,aPreOrPos,aTipoOggQst));
         String vElementName=(aObject==null)?"FORM":aObject.attributeValue("Codice");
   		 String vErrorMessage=iRuleParser.getErrorMessage();
	   	 if (vErrorMessage==null || vErrorMessage.trim().length()==0) vErrorMessage="OK";
	   	LogManager.logRuleGlob(System.nanoTime()-t0,vElementName,aPreOrPos,aTipoOggQst,
	   						vErrorMessage,aRules.getAllRows(";"));
	 }
 }

  /**
   * Passes the XML form to the static setForm method of the form class.
   */
 protected void setElementFormInFormClass(){
    try{
      Class[] vClassParamList=new Class[1];
      // getMethod needs the exact runtime class of the form element as the parameter type, so
      // setForm must be declared for that class. Any failure, including a null iFormClass, is
      // ignored, and the compiled rules then see whatever form was set before.
      vClassParamList[0]=getXmlForm().getClass();
      Method vM=iFormClass.getMethod("setForm",vClassParamList);
      Object[] vParamList=new Object[1];
      vParamList[0]=getXmlForm();
      vM.invoke(iFormClass,vParamList);
    }catch(Exception ex){

    }
  }

  /**
   * Method to set the debug mode of the rule parser.**/
  public void setDebugMode(boolean aIsDebugMode){
    if (iRuleParser!=null)
       iRuleParser.setDebugRule(aIsDebugMode);
  }
  
  /**
   * False when no rule parser was built.
   */
  public boolean isDebugRuleModeEnabled(){
    return iRuleParser!=null && iRuleParser.isDebugRule();
  }
  
  /**
   * Run the POST rules of the form.
   */
  protected void executeFormPostRule(){
    // Form post rules: rulFrmPos in compiled mode, the interpreted post rule otherwise; exceptions
    // are swallowed.
    if (!iIsRulesRunning) return;
     try {
        if (isCompiledRules()){
            execCompiledRule(1,
                             2,
                             iForm.getFormRootElement());
        }else{
            CfWebRule vWebRule=iRules.getPosRule(iForm.getFormRootElement());
            if (vWebRule!=null)
                execRules(null,vWebRule,POS_R,
                         "Q");
        }
      } catch (Exception ex) {

      }
  }

  public boolean isRulesRunning(){
	  return iIsRulesRunning;
  }

   /**
    * Runs the question pre rules of each direct Oggetto child of the section, skipping nothing
    * else when rules are on.
    */
   private void execAllQstPreRules(Element aSection){
   	  if (iIsRulesRunning){
	   	if (aSection!=null){
	   	 List vDomList=aSection.elements("Oggetto");
	   	 for (int i=0;i<vDomList.size();i++){
	   	    	Element vDomanda=(Element)vDomList.get(i);
	   	 	    execQstPreRules(vDomanda);
	   	    }	
	   	}
	  }
  }

	/**
	 * Returns the result of the last rule handled: -1 when none ran, 0 when an interpreted rule
	 * was found, and the execCompiledRule result in compiled mode. A CFD_CFG container runs its
	 * sub-questions' rules as type 4. Any other question first refreshes its repeated sections,
	 * then runs its own rule as type 3.
	 */
	private int execQstPreRules(Element vDomanda) {
		int vActionResult = -1;

		CfWebRule vRule = null;

		String vParamOgg = vDomanda.attributeValue("Parametro");

		if (StringUtility.equalsIgnoreCase(vParamOgg, "CFD_CFG")) {
			List vSubDomList = vDomanda.elements("Oggetto");
			for (int j = 0; j < vSubDomList.size(); j++) {
				Element vDomCfg = (Element) vSubDomList.get(j);

				// se l'elemento ha l'attributo SkipRule=1 (per correzione opzioni mass-question)
				// non fare nulla
				if (skipRulesExecution(vDomCfg, RULETYPE.PRE))
					continue;
				// Sub-questions are skipped both for a VI that disables pre rules and for
				// SkipRule="1".
				if (StringUtility.equals(vDomCfg.attributeValue("SkipRule"), "1"))
					continue;

				if (isCompiledRules()) {
					vActionResult = execCompiledRule(4, 1, vDomCfg);
				} else {
					try {
						vRule = iRules.getPreRule(vDomCfg);
						if (vRule != null) {
							// 0 is set before running, so an interpreted rule counts as executed
							// even if it throws.
							vActionResult = 0;
							execRules(vDomCfg, vRule, PRE_R, "D");
						}
					} catch (Exception exc) {
					}
				}
			}
		} else {
			// normale domanda, puo' essere una ripetuta: aggiorno prima le ripetizioni
			aggiornaRipetizioniXMLForm(vDomanda);
			if (!StringUtility.equals(vDomanda.attributeValue("SkipRule"), "1")
					&& !skipRulesExecution(vDomanda, RULETYPE.PRE)) {
				if (isCompiledRules()) {
					vActionResult = execCompiledRule(3, 1, vDomanda);
				} else {
					try {
						vRule = iRules.getPreRule(vDomanda);
						if (vRule != null) {
							vActionResult = 0;
							execRules(vDomanda, vRule, PRE_R, "D");
						}
					} catch (Exception exc) {
					}
				}
			}
		}

		return vActionResult;
	}

	// esegue tutte le regole di post-risposta della sezione passata
	private void execSectionPostRules(Element aSection) {

		// Section post rules, unless rules are off or the section's VI is NORULE or NORULEPOS.
		if (!iIsRulesRunning)
			return;

		if (skipRulesExecution(aSection, RULETYPE.POS))
			return;

		if (isCompiledRules()) {
			execCompiledRule(2, 2, aSection);
		} else {
			if (iRules != null) {
				CfWebRule vRule = iRules.getPosRule(aSection);

				if (vRule != null) {
					execRules(aSection, vRule, POS_R, "S");
				}
			}

		}

	}

	/**
	 * Section pre rules, unless rules are off or the section's VI is NORULE or NOPRERULE.
	 */
	protected void execSectionPreRules(Element aSection) {
		if (!iIsRulesRunning)
			return;

		if (skipRulesExecution(aSection, RULETYPE.PRE))
			return;

		if (isCompiledRules()) {
			execCompiledRule(2, 1, aSection);
		} else {
			if (iRules != null) {
				CfWebRule vRule = iRules.getPreRule(aSection);
				if (vRule != null) {
					execRules(aSection, vRule, PRE_R, "S");
				}
			}

		}
	}

	/**
	 * Question post rules first, then the section's own post rule. The whole step is skipped only
	 * for VI NORULE, since ALL matches no other value.
	 */
	private void execSecAndQstPostRules(Element aSection) {
		if (!iIsRulesRunning)
			return;

		if (skipRulesExecution(aSection, RULETYPE.ALL))
			return;

		// The section's post rule runs after these, so it sees what the question rules changed.
		execAllQstPostRules(aSection);
		// abbiamo eseguito le post-risposta delle domande,
		// resta da eseguire quella della sezione
		if (isCompiledRules()) {
			execCompiledRule(2, 2, aSection);
		} else {
			if (iRules != null) {
				CfWebRule vRule = iRules.getPosRule(aSection);

				if (vRule != null) {
					execRules(aSection, vRule, POS_R, "S");
				}
			}

		}
	}

	/**
	 * Phase asked about in skipRulesExecution; ALL is matched only by NORULE.
	 */
	enum RULETYPE {
		PRE, POS, ALL;
	};

	/**
	 * @brief controlla se, in base all'attributo VI della proprieta', la sezione o
	 *        domanda passata ha un regola che dovrebbe essere saltata
	 * @param aSectionOrQuestion
	 * @param aRuleType          RULETYPE.PRE, RULETYPE.POS o RULETYPE.ALL (pre,
	 *                           post o entrambe)
	 * @return
	 */
	private boolean skipRulesExecution(Element aSectionOrQuestion, RULETYPE aRuleType) {
		// Reads Proprieta/@VI as the switch. A missing attribute or Proprieta makes the cast or
		// call fail, which counts as not skipped. Example: VI="NOPRERULE" skips PRE but not POS or
		// ALL.
		try {
			// prendo l'attributo VI della proprieta
			String vValue = ((Attribute) aSectionOrQuestion.selectSingleNode("Proprieta/@VI")).getValue();

			if ("NORULE".equalsIgnoreCase(vValue))
				return true;
			else if ((aRuleType == RULETYPE.PRE) && "NOPRERULE".equalsIgnoreCase(vValue))
				return true;
			else if ((aRuleType == RULETYPE.POS) && "NORULEPOS".equalsIgnoreCase(vValue))
				return true;
		} catch (Exception exc) {
			return false;
		}

		return false;
	}

	// esegue tutte le regole di post-risposta delle domande della
	// sezione passata
	private void execAllQstPostRules(Element aSection) {
		if (!iIsRulesRunning || (aSection == null))
			return;

		CfWebRule vRule = null;
		List vDomList = aSection.elements("Oggetto");
		for (int i = 0; i < vDomList.size(); i++) {

			Element vDomanda = (Element) vDomList.get(i);

			execQstPostRules(vDomanda);
		}
	}

	/**
	 * Post-rule counterpart of execQstPreRules, with the same return values. A question with
	 * SkipRule="1" still has its repeated sections refreshed before returning.
	 */
	private int execQstPostRules(Element vDomanda) {

		int vActionResult = -1;

		if (!iIsRulesRunning || (vDomanda == null))
			return vActionResult;

		CfWebRule vRule = null;

		String vParamOgg = vDomanda.attributeValue("Parametro");

		if (StringUtility.equals(vParamOgg, "CFD_CFG")) {
			List vSubDomList = vDomanda.elements("Oggetto");
			for (int j = 0; j < vSubDomList.size(); j++) {
				Element vDomCfg = (Element) vSubDomList.get(j);

				// se l'elemento ha l'attributo SkipRule=1 (per correzione opzioni mass-question)
				// non fare nulla
				if (skipRulesExecution(vDomCfg, RULETYPE.POS))
					continue;
				if (StringUtility.equals(vDomCfg.attributeValue("SkipRule"), "1"))
					continue;

				if (isCompiledRules()) {
					vActionResult = execCompiledRule(4, 2, vDomCfg);
				} else {
					if (iRules != null) {
						vRule = iRules.getPosRule(vDomCfg);
						if (vRule != null) {
							vActionResult = 0;
							execRules(vDomCfg, vRule, POS_R, "D");

						}
					}

				}
			}
		} else {
			// normale domanda, puo' essere una ripetuta: aggiorno prima le ripetizioni
			aggiornaRipetizioniXMLForm(vDomanda);
			// se la domanda ha l'attributo SkipRule=1 (per correzione
			// delle oggetto condizioni) non fare nulla
			if (StringUtility.equals(vDomanda.attributeValue("SkipRule"), "1"))
				return vActionResult;
			if (skipRulesExecution(vDomanda, RULETYPE.POS))
				return vActionResult;

			if (isCompiledRules()) {
				vActionResult = execCompiledRule(3, 2, vDomanda);
			} else {
				if (iRules != null) {
					vRule = iRules.getPosRule(vDomanda);
					if (vRule != null) {
						vActionResult = 0;
						execRules(vDomanda, vRule, POS_R, "D");
					}
				}
			}
		}

		return vActionResult;

	}

	// esegue tutte le regole della sezione passata
	public int execAllQstRules(Element aXmlSec) {

		// Runs pre then post rules of every question of the section and returns the last result,
		// or -1 when nothing ran. After a pre rule, sortValoriDomandaVerificaRisposta filters the
		// question's values and answers against the current conditions, before the post rule runs.
		// A question whose repeated sections were refreshed yields at least 0 even without rules,
		// so callers can see the structure changed.
		int vActionResult = -1;

		// A null section, or rules off, returns -1 at once.
		if (aXmlSec == null || !iIsRulesRunning)
			return vActionResult;

		CfWebRule vRule = null;

		List vDomList = aXmlSec.elements("Oggetto");
		for (int i = 0; i < vDomList.size(); i++) {

			Element vDomanda = (Element) vDomList.get(i);
			String vParamOgg = vDomanda.attributeValue("Parametro");

			// A CFD_CFG container runs each sub-question as type 4; the container itself has no
			// rules here and its repeated sections are not refreshed.
			if (StringUtility.equals(vParamOgg, "CFD_CFG")) {
				List vSubDomList = vDomanda.elements("Oggetto");
				for (int j = 0; j < vSubDomList.size(); j++) {
					Element vDomCfg = (Element) vSubDomList.get(j);

					// se l'elemento ha l'attributo SkipRule=1 (per correzione opzioni mass-question)
					// non fare nulla
					if (skipRulesExecution(vDomCfg, RULETYPE.ALL))
						continue;
					if (StringUtility.equals(vDomCfg.attributeValue("SkipRule"), "1"))
						continue;

					if (isCompiledRules()) {

						// In compiled mode -1 means the method is missing or failed, so the sort
						// runs only after a pre rule that ran.
						int vRes = execCompiledRule(4, 1, vDomCfg);
						if (vRes != -1) {
							vActionResult = vRes;
							iRuleParser.sortValoriDomandaVerificaRisposta(vDomCfg, null, "SORT-VALID", 2);
						}

						vRes = execCompiledRule(4, 2, vDomCfg);
						if (vRes != -1) {
							vActionResult = vRes;
						}

					} else {
						if (iRules != null) {
							vRule = iRules.getPreRule(vDomCfg);

							if (vRule != null) {
								vActionResult = 0;
								execRules(vDomCfg, vRule, PRE_R, "D");

								// ripulisco valori dominio e domande dinamiche non
								// pertinenti con condiz. attuali
								iRuleParser.sortValoriDomandaVerificaRisposta(vDomCfg, null, "SORT-VALID", 2);

							} // fine if(vRule != null)
							vRule = iRules.getPosRule(vDomCfg);
							if (vRule != null) {
								vActionResult = 0;
								execRules(vDomCfg, vRule, POS_R, "D");
							} // fine if(vRule != null)

						}
					}
				}
			} else {
				// normale domanda, puo' essere una ripetuta: aggiorno prima le ripetizioni
				boolean vFormStructureUpdated = aggiornaRipetizioniXMLForm(vDomanda);

				// se la domanda ha l'attributo SkipRule=1 (per correzione
				// delle oggetto condizioni) non eseguire regole
				if (!StringUtility.equals(vDomanda.attributeValue("SkipRule"), "1")
						&& !skipRulesExecution(vDomanda, RULETYPE.ALL)) {

					// The compiled path keeps only non-negative results, so a missing post method
					// does not hide a pre rule that ran.
					if (isCompiledRules()) {
						int vRes = execCompiledRule(3, 1, vDomanda);
						if (vRes != -1) {
							vActionResult = vRes;
							iRuleParser.sortValoriDomandaVerificaRisposta(vDomanda, null, "SORT-VALID", 2);
						}

						vRes = execCompiledRule(3, 2, vDomanda);
						if (vRes != -1) {
							vActionResult = vRes;
						}

					} else {
						if (iRules != null) {
							vRule = iRules.getPreRule(vDomanda);
							if (vRule != null) {
								vActionResult = 0;
								execRules(vDomanda, vRule, PRE_R, "D");

								// ripulisco valori dominio e domande dinamiche non
								// pertinenti con condiz. attuali
								iRuleParser.sortValoriDomandaVerificaRisposta(vDomanda, null, "SORT-VALID", 2);
							}

							vRule = iRules.getPosRule(vDomanda);
							if (vRule != null) {
								vActionResult = 0;
								execRules(vDomanda, vRule, POS_R, "D");
							}
						}
					}
				}

				// Example: no rules but refreshed repeated sections turn -1 into 0.
				if (vFormStructureUpdated && vActionResult < 0) {
					vActionResult = 0;
				}
			}
		}

		return vActionResult;
	}

	/**
	 * Refreshes repeated sections for one question and runs its post rule. Returns true when the
	 * structure was refreshed or a post rule was found. The interpreted lookup decides even in
	 * compiled mode, so the compiled method runs only for questions that also have an interpreted
	 * post rule.
	 */
	public boolean executeQuestionPostRules(UIQuestionObject aQuestion) {

		Element vXmlQst = aQuestion.getXmlQuestion();
		// Aggiorniamo la struttura delle risposte
		boolean vAggiornaForm = aggiornaRipetizioniXMLForm(vXmlQst);
		if (!iIsRulesRunning || skipRulesExecution(vXmlQst, RULETYPE.POS))
			return vAggiornaForm;

		CfWebRule vRule = getRule(3, 2, vXmlQst);
		if (vRule != null) {
			if (isCompiledRules()) {
				execCompiledRule(3, 2, vXmlQst);
			} else
				iRuleParser.executeRulesNew(this, vXmlQst, vRule, POS_R, "D");

			vAggiornaForm = true;
		}

		return vAggiornaForm;
	}

	// effettua l'aggiornamento delle ripetute
	private boolean aggiornaRipetizioniXMLForm(Element aDomanda) {

		// For each RipDep in the question's RipDepList, re-analyses the section named by SecCode
		// with CfWebForm.analizzaSezione. Returns true whenever at least one RipDep exists, even
		// if none of the sections is found.
		if (aDomanda == null) {
			return false;
		}

		Element vRipDepElem = aDomanda.element("RipDepList");
		if (vRipDepElem == null)
			return false;
		List vRipDepList = vRipDepElem.elements("RipDep");
		if (vRipDepList.isEmpty()) {
			return false;
		}

		for (int i = 0; i < vRipDepList.size(); i++) {
			Element vRipDep = (Element) vRipDepList.get(i);
			Element vSec = iForm.getXmlSection(vRipDep.attributeValue("SecCode"));
			if (vSec != null) {
				if (DEBUG_LOOC_UP)
					LogManager
							.log(UILoocUpRuntime.LOG_CODE,
									"aggiornaRipetizioniXMLForm - " + "sezione cod=" + vSec.attributeValue("Codice")
											+ " desc=" + vSec.attributeValue("Testo") + " id="
											+ vSec.attributeValue("SecId", ""));

				// The section's FormId is passed along, empty when missing, together with the
				// current rules and set mode.
				iForm.analizzaSezione(null, vSec, false, vSec.attributeValue("FormId", ""), -1, true, iRules, true,
						iSetMode);
			}
		}

		return true;
	}

	public boolean isAuthorized() {
		return iAuthorized;
	}

	/**
	 * restituisce le risposte del form in formato XML, del tipo indicato
	 * (-1 = tipo di output predefinito)
	 */
	public String getXMLRisposte(String aFu, String aK1, String aK2, String aK3, int aXmlResponseType) {
		// Serialises the form's responses in the given format, where -1 means the output format.
		// The user comes from MainGuiFrame.getUser, not from getUserCode.
		if (aXmlResponseType == -1) {
			aXmlResponseType = iXmlRespTypeOutput;
		}
		return iForm.getResponse(false/* aEliminaInvariati */, aXmlResponseType, MainGuiFrame.getUser());
	}

	public boolean isNumberAsFixedLength() {
		return iIsNumberAsFixedLength;
	}

	/**
	 * True selects table formatting and false the natural one.
	 */
	private void setNumberAsFixedLength(boolean aIsNumberAsTableFormat) {
		iIsNumberAsFixedLength = aIsNumberAsTableFormat;
	}
											// output

	public String getNumberFormat() {
		return iNumberFormat;
	}

	/**
	 * Turns a CfWebRuntimeException from getDynamicValue into a generic error response; null means
	 * success. Other runtime exceptions are not caught.
	 */
	private CfWebEngineResponse getDynamicValueOrStruct(Element aSec) {
		CfWebEngineResponse vResult = null;
		try {
			getDynamicValue(aSec);
		} catch (CfWebRuntimeException e) {
			vResult = new CfWebEngineResponse();
			vResult.setGenericErrorState(e.getMessage(), iLanguage);
		}

		return vResult;
	}

	/**
	 * @brief Determina tutte le domande non "atomiche" della sezione per le quali va
	 *        fatto l'aggiornamento dinamico
	 * @param aSec sezione/albero da cui partire
	 * @return true se la struttura XML e' stata aggiornata, false altrimenti
	 * @throws CfWebRuntimeException
	 */
	public boolean getDynamicValue(Element aSec) throws CfWebRuntimeException {
		// Reads dynamic data for every eligible question of the section, without restricting the
		// question code.
		return getDynamicValue(aSec, null);
	}

	public boolean getDynamicValue(Element aSec, String aQuestionCode) throws CfWebRuntimeException {
		boolean vXmlIsChanged = false;

		Vector vDomandeDinamiche = new Vector(0, 1); // domande per cui c'e' da leggere da nativo

		// selezione domande dinamiche (solo domande al 1° liv)
		List vListaDomande = aSec.elements("Oggetto");
		// Only direct children are examined; a CFD_CFG container contributes just its first
		// Oggetto.
		for (int i = 0; i < vListaDomande.size(); i++) {
			Element vDom = (Element) vListaDomande.get(i);
			if ("CFD_CFG".equals(vDom.attributeValue("Parametro"))) {
				Element vSubDom = vDom.element("Oggetto");
				// guarda se c'e' qualcosa in Proprieta/@TACFDH
				if (StringUtility.isNotEmpty(vSubDom.element("Proprieta").attributeValue("TACFDH"))) {
					if (aQuestionCode == null || aQuestionCode.equals(vSubDom.attributeValue("Codice")))
						vDomandeDinamiche.addElement(vSubDom);
				}
			} else {
				if (StringUtility.isNotEmpty(vDom.element("Proprieta").attributeValue("TACFDH"))) {
					if (aQuestionCode == null || aQuestionCode.equals(vDom.attributeValue("Codice")))
						vDomandeDinamiche.addElement(vDom);
				}
			}
		}

		if (vDomandeDinamiche.size() == 0) {
			if (XmlUtility.isLogRuntimeEnabled())
				XmlUtility.out("CfWebRuntime getDynamicValue . -- Nessuna domanda dinamica -- ");
		} else {

			// Responses are serialised once and sent with every request. Output not starting with
			// "<" is treated as an error text and becomes an exception.
			String vXMLRisposte = iForm.getResponse(false/* aEliminaInvariati */, iXmlRespTypeOutput, getUserCode());
			if (XmlUtility.isLogRuntimeEnabled())
				XmlUtility.out(vXMLRisposte);
			if (!vXMLRisposte.startsWith("<")) {

				if (XmlUtility.isLogRuntimeEnabled())
					XmlUtility.out("CfWebRuntime getDynamicValue . 3 - errore XML ");
				throw new CfWebRuntimeException("Errore nell'aggiornamento dinamico: restituito " + vXMLRisposte);
			}

			// A question whose TACFDL has a non-blank character at index 4 marks every other
			// dynamic question with the same character at index 5 as SkipOggCond, so only the
			// conditioning question is read. Example: TACFDL "XXXXA" on one question and "XXXXXA"
			// on another skips the second.
			for (int i = 0; i < vDomandeDinamiche.size(); i++) {
				Element vQstOggCond = (Element) vDomandeDinamiche.elementAt(i);

				if ("1".equals(vQstOggCond.attributeValue("SkipOggCond"))) {
					// domanda gia' segnata da saltare
					continue;
				}
				String vParPres = vQstOggCond.element("Proprieta").attributeValue("TACFDL");

				// Fewer than five characters, or a blank at index 4, means this question
				// conditions nothing.
				if (vParPres.length() < 5 || vParPres.charAt(4) == ' ') {
					// nessun oggetto di condizionamento in posizione 5
					continue;
				}

				// segna da saltare le domande condizionate (posizione 6) dallo stesso
				// oggetto di condizionamento di questa domanda
				char vOggettoCondizionamento = vParPres.charAt(4);
				for (int j = 0; j < vDomandeDinamiche.size(); j++) {
					if (j == i) {
						continue;
					}
					Element vQstSoggCond = (Element) vDomandeDinamiche.elementAt(j);

					if ("1".equals(vQstSoggCond.attributeValue("SkipOggCond"))) {
						// domanda gia' segnata da saltare
						continue;
					}

					String vDomParPres = vQstSoggCond.element("Proprieta").attributeValue("TACFDL");

					if (vDomParPres.length() < 6 || vDomParPres.charAt(5) == ' ') {
						// nessun oggetto condizionato in posizione 6
						continue;
					}

					if (vOggettoCondizionamento == vDomParPres.charAt(5)) {
						vQstSoggCond.addAttribute("SkipOggCond", "1");
					}
				}

			}

			// scorri a rovescio per eliminare quelle che devono essere saltate
			for (int i = vDomandeDinamiche.size() - 1; i >= 0; i--) {
				// Walks backwards so removals do not shift unvisited indexes. The attribute is
				// reset to empty so the next call starts clean.
				Element vQst = (Element) vDomandeDinamiche.elementAt(i);
				if ("1".equals(vQst.attributeValue("SkipOggCond"))) {
					if (XmlUtility.isLogRuntimeEnabled())
						XmlUtility.out("CfWebRuntime.getDynamicValue- rimossa domanda " + vQst.attributeValue("Codice"));
					vQst.addAttribute("SkipOggCond", "");
					vDomandeDinamiche.remove(i);
				}
			}

			for (int i = 0; i < vDomandeDinamiche.size(); i++) {
				Element vQuestion = (Element) vDomandeDinamiche.elementAt(i);

				if (XmlUtility.isLogRuntimeEnabled())
					XmlUtility.out("CfWebRuntime getDynamicValue . 5 domanda = ", vQuestion.attributeValue("Tipo"), " ",
							vQuestion.attributeValue("Parametro"), " ", vQuestion.attributeValue("Codice"), " ",
							vQuestion.attributeValue("Testo"));

				// Chiediamo i dati dinamici
				String vDinValue = null;
				// Test mode returns prepared XML instead of calling the server.
				if (G30TestUtility.isTestModeDynamicValue()) {
					vDinValue = G30TestUtility.getXmlDynamicValue();
				} else {
					vDinValue = iCom.readDynamicValue(

							iForm.getTipo(), iForm.getParametro(), iForm.getCode(),

							// dati relativi alla domanda di cui cercare i valori
							vQuestion.attributeValue("Tipo"), vQuestion.attributeValue("Parametro"),
							vQuestion.attributeValue("Codice"),

							vXMLRisposte); // dati relativi alle risposte
				}
				// A null reply ends the whole method with false.
				if (vDinValue == null)
					return false;

				Document vDocDinValue = null;

				// esegue il parsing XML del buffer
				try {
					// A parse failure becomes a CfWebRuntimeException, which
					// getDynamicValueOrStruct turns into an error response.
					vDocDinValue = UIXmlUtilities.parseText(vDinValue);
				} catch (Exception exc) {
					XmlUtility.error("Exception Controlled. No Dynamic Value Read.");
					XmlUtility.error(exc);
					throw new CfWebRuntimeException(
							LangManager.getMsgDef("MSG.0538", "Errore nella ricerca di valori/domande/risposte "
									+ "dinamiche: %0", exc.getMessage()));
				}

				// Messages in the reply are added to the form.
				Element vMsgList = (Element) vDocDinValue.selectSingleNode("/*/Messaggi");

				if (vMsgList != null) {
					getForm().addMessages(vMsgList);
				}

				XmlUtility.liraReplace(vDocDinValue);

				String vXPath = "/*/Oggetto[@Parametro='CFD_VAL']";
				Element vQstValues = (Element) vDocDinValue.selectSingleNode(vXPath);
				vXPath = "/*/Risposte";
				Element vResponses = (Element) vDocDinValue.selectSingleNode(vXPath);

				// Aggiunta dinamica di sezioni non gestita
				Element vSecList = (Element) vDocDinValue.selectSingleNode("/*/Oggetto[@Parametro='CFQ_CFS']");
				// A reply that adds sections or questions is rejected with a RuntimeException.
				if (vSecList != null)
					throw new RuntimeException("Aggiunta dinamica di sezione non gestita");

				// Aggiunta dinamica di domande non gestita
				Element vQstList = (Element) vDocDinValue.selectSingleNode("/*/Oggetto[@Parametro='CFQ_CFD']");
				if (vQstList != null)
					throw new RuntimeException("Aggiunta dinamica di domande non gestita");

				// The question's previous CFD_VAL is removed first, so addDynamicValues leaves
				// exactly one values list.
				if (vQstValues != null) {
					// sostituisce i valori precedenti con quelli dinamici
					Element vPrevValue = (Element) vQuestion.selectSingleNode("Oggetto[@Parametro='CFD_VAL']");
					if (vPrevValue != null) {
						vQuestion.remove(vPrevValue);
					}
					// addDynamicValues also drops answers that no longer match a valid value.
					addDynamicValues(vQuestion, vQstValues);
					vXmlIsChanged = true;
				}
				// Responses go through addDynamicResponses, which also handles property updates
				// written as "D.<question>.<attribute>".
				if (vResponses != null) {
					// aggiungi le risposte ricevute
					addDynamicResponses(vResponses, null);
				}

			}
		}
		return vXmlIsChanged;

	}

    /**
     * Gestione delle risposte dinamiche attraverso struttura completa
     * 
     * @param vResponses <Risposte> <Risposta Dom='domanda tplcfgcod' Ris='nuova riposta' cfw_rinvio='riferimento pagina + num dom' Flg='VI, VD, VN'/> .........
     */
    public boolean addDynamicResponses(Element vResponses, CfRuleExecInfo aRuleInfo) {
        // dovrebbe esserci un elenco di <Risposte>
        if (vResponses == null) {
            return false;
        }
        // Applies Risposta elements to the form. A Dom written as "D.<question>.<attribute>" sets
        // that attribute on the question's Proprieta (or its first sub-question's) to Ris, and the
        // other entries are set as answers through setResponse_RisposteRisposta. Returns false
        // only for a missing or empty list. aRuleInfo, when given, records each step.
        List vRespList = vResponses.elements("Risposta");
        if ((vResponses == null) || (vRespList.size() <= 0)) {
            // indice e risposte non esiste
            return false;
        }
        for (int j = 0; j < vRespList.size(); j++) {
            Element vResp = (Element) vRespList.get(j);
            String vQstCode = vResp.attributeValue("Dom");
            String vAttributeCode = null;
            // lastIndexOf splits off the last segment: "D.Q01.VI" gives question Q01 and attribute
            // VI, while in "D.Q01" the last dot sits at index 1, so it stays a plain code.
            if (vQstCode.startsWith("D.")) {
                // e' un attributo
                int pos = vQstCode.lastIndexOf('.');
                if ((pos > 1) && (pos + 1 < vQstCode.length())) {
                    vAttributeCode = vQstCode.substring(pos + 1);
                    vQstCode = vQstCode.substring(2, pos);
                }
            }
            // Questions are looked up by code across the whole form. An unknown code is logged and
            // recorded, and its entry then goes out as an answer with the others.
            Element vQst = XmlUtility.getDomanda(iForm.getFormRootElement(), vQstCode);
            if (vQst == null) {
                if (XmlUtility.isLogRuntimeEnabled()) {
                    XmlUtility.out("Aggiunta dinamica di valori: la domanda con codice '", vResp.attributeValue("Dom"),
                            "', non esiste.");
                }
                if (aRuleInfo != null) {
                    aRuleInfo.addExecInfo("Aggiunta dinamica di valori", 2, "La domanda con codice '"
                            + vResp.attributeValue("Dom") + "', non esiste.", 2);
                }
            } else {
                if (XmlUtility.isLogRuntimeEnabled()) {
                    XmlUtility.out(" - addDynamicResponses - domanda -" + vQst.asXML());
                }
                if (vAttributeCode != null) {
                    // l'attributo passato rappresenta una proprieta
                    Element vProp = vQst.element("Proprieta");
                    // A question without its own Proprieta uses the Proprieta of its first Oggetto
                    // child.
                    if (vProp == null)
                        vProp = (Element) vQst.selectSingleNode("Oggetto[position()=1]/Proprieta");
                    if (vProp != null) {
                        String vValue = vResp.attributeValue("Ris");
                        if (vValue == null) {
                            vValue = "";
                        }
                        vProp.addAttribute(vAttributeCode, vValue);
                        if (XmlUtility.isLogRuntimeEnabled()) {
                            XmlUtility.out(" - addDynamicResponses - Domanda: " + vQstCode
                                    + " impostato attributo: " + vAttributeCode + " valore:" + vValue);
                        }
                        if (aRuleInfo != null) {
                            aRuleInfo.addExecInfo("Aggiunta dinamica di valori",
                                                  2,
                                                  "Domanda: " + vQstCode + " impostato attributo: "
                                                          + vAttributeCode + " valore:" + vValue,
                                                  1);
                        }
                        // Property updates are marked here and removed below, so they are not also
                        // set as answers.
                        vResp.addAttribute("todelete", "1");
                    }
                }
            }
        }
        // The entries are detached from the element passed in, so the caller's element is changed.
        List vRespListToDelete = vResponses.selectNodes("Risposta[@todelete='1']");
        for (int j = vRespListToDelete.size() - 1; j >= 0; j--) {
            // dalla fine fino all'inizio
            ((Element) vRespListToDelete.get(j)).detach();
        }
        XmlUtility.out("vado ad impostare: " + vResponses.asXML());
        if (aRuleInfo != null) {
            aRuleInfo.addExecInfo("Aggiunta dinamica di valori", 2, "vado ad impostare: "
                    + vResponses.asXML(), 1);
        }
        iForm.setResponse_RisposteRisposta(vResponses, true, null);
        return true;
    }

    /**
     * ritorna il programma di controllo del questionario, oppure null se non definito
     * 
     * @return
     */
    public String getFormControlPgm() {
        // Test mode may supply the control program; otherwise the CTRPGM setup value is returned.
        if (G30TestUtility.isTestMode()) {
            String vPgm = G30TestUtility.getControlProgram();
            if (vPgm != null) {
                return vPgm;
            }
        }
        return iFormControlPgm;
    }

    protected String getFormControlMethod() {
        if (G30TestUtility.isTestMode()) {
            String vMet = G30TestUtility.getControlMethod();
            if (vMet != null) {
                return vMet;
            }
        }
        return iFormControlMethod;
    }

    /**
     * <br>
     * Chiamata con conoscenza del questionario e della domanda. <br>
     * Disponendo del form piu' aggiornato utilizza iForm.getResponse(false, iXmlRespTypeOutput, getUserCode()); per conoscere le risposte date dall'utente<br>
     * 
     * @param aXmlQuestion: la domanda da aggiornare
     * @param xmlSection: la sezione corrente
     * @throws CfWebRuntimeException: se la risposta del programma di controllo non e' leggibile
     * @return if(true) xmlForm modificato
     */
    public boolean callFormControlPgm(Element aXmlQuestion, Element xmlSection) throws CfWebRuntimeException {
        // Calls the form control program with the current responses for one question and applies
        // its reply. Oggetto elements with Proprieta/@TACFDD are copied into the current section.
        // Risposte, or SecList/Setup attributes turned into Dom/Ris pairs, are set as answers. A
        // CFD_VAL list replaces the question's values. Returns false without any call when no
        // control program is set, and an unreadable reply throws CfWebRuntimeException.
        boolean vXmlIsChanged = false;
        String vControlPgm = getFormControlPgm();
        String vControlMethod = getFormControlMethod();
        File vFile = null;
        if (G30TestUtility.isTestMode() && G30TestUtility.readControlProgramResponseFromFile()) {
        }
        if (vControlPgm != null) {
            // determina quali info passare al programma di controllo a seconda degli input passati
            String vXMLRisposte = iForm.getResponse(false, iXmlRespTypeOutput, getUserCode());

            Document vDocInfo = null;
            if (vFile != null) {
                vDocInfo = UIXmlUtilities.buildDocumentFromXmlFile(vFile);
            } else {
                String vInfo = iCom.readDynamicValue(vControlPgm,
                        vControlMethod,
                        iForm.getTipo(),
                        iForm.getParametro(),
                        iForm.getCode(),
                        aXmlQuestion.attributeValue("Tipo"),
                        aXmlQuestion.attributeValue("Parametro"),
                        aXmlQuestion.attributeValue("Codice"),
                        vXMLRisposte);
                try {
                    vDocInfo = UIXmlUtilities.parseText(vInfo);
                } catch (Exception exc) {
                    XmlUtility.error("Exception Controlled. No Dynamic Value Read.");
                    XmlUtility.error(exc);
                    throw new CfWebRuntimeException(LangManager.getMsgDef("MSG.0538",
                            "Errore nella ricerca di valori/domande/risposte dinamiche: %0",
                            exc.getMessage()));
                }
            }
            if (vDocInfo != null) {
                XmlUtility.liraReplace(vDocInfo);
                String vXPath = null;
                vXPath = "/*/Oggetto[@Parametro='CFD_VAL']";
                Element vQstValues = (Element) vDocInfo.selectSingleNode(vXPath);

                vXPath = "/*/Risposte";
                Element vResponses = (Element) vDocInfo.selectSingleNode(vXPath);

                // cerca nella risposta oggetti <Oggetto..>, se li trova li aggiunge alla sezione corrente
                vXPath = "/*/Oggetto[Proprieta/@TACFDD]";
                List vQstList = vDocInfo.selectNodes(vXPath);
                // Oggetto elements whose Proprieta carries TACFDD are copied into the current section. The
                // section is looked up only once, and only if at least one match exists.
                if ((vQstList != null) && (!vQstList.isEmpty())) {
                    // The current section must exist in the form; it is fetched once, on the first
                    // match.
                    String csc = getForm().getCurrSectionCode();
                    Element cs = null;
                    for (int index = 0; index < vQstList.size(); index++) {
                        Element vQst = (Element) vQstList.get(index);
                        if (cs == null) {
                            cs = getForm().getXmlSection(csc);
                        }
                        cs.add(vQst.createCopy());
                    }
                    vXmlIsChanged = true;
                }
                vXPath = "/*/Oggetto/Proprieta[@TACFSF]";
                Element vSec = (Element) vDocInfo.selectSingleNode(vXPath);
                // Risposte in the reply take precedence; the SecList/Setup shape is tried only
                // without them.
                if (vResponses != null) {
                    iForm.setResponse_RisposteRisposta(vResponses, true, null);
                    vXmlIsChanged = true;
                }
                // se non trova le risposte come oggetti noti allora le cerca nella struttura 'sectionlist'
                if (vResponses == null) {
                    vXPath = "/*/SecList/Setup";
                    vResponses = (Element) vDocInfo.selectSingleNode(vXPath);
                    if (vResponses != null) {
                        // Each Setup attribute becomes one answer: X="1" gives <Risposta Dom="X"
                        // Ris="1"/>.
                        Element vTmp = vDocInfo.getRootElement().addElement("Risposte");
                        List atrList = vResponses.attributes();
                        for (int i = 0; i < atrList.size(); i++) {
                            Attribute vAtr = (Attribute) atrList.get(i);
                            Element vRis = vTmp.addElement("Risposta");
                            vRis.addAttribute("Dom", vAtr.getName());
                            vRis.addAttribute("Ris", vAtr.getValue());
                        }
                        vResponses = vTmp;
                        if (vResponses != null) {
                            iForm.setResponse_RisposteRisposta(vResponses, true, null);
                            vXmlIsChanged = true;
                        }
                    }
                }
                // Same values replacement as in getDynamicValue.
                if (vQstValues != null) {
                    // rimuove il vecchio elemento valori
                    Element vPrevValue = (Element) aXmlQuestion.selectSingleNode("Oggetto[@Parametro='CFD_VAL']");
                    if (vPrevValue != null) {
                        aXmlQuestion.remove(vPrevValue);
                    }
                    addDynamicValues(aXmlQuestion, vQstValues);
                    vXmlIsChanged = true;
                }
            }
        }
        return vXmlIsChanged;
    }

    /**
     * add the new values to the aQuestion element.
     * 
     * @param aQuestion
     * @param aNewValues
     */
    private void addDynamicValues(Element aQuestion, Element aNewValues) {
        // cfd_val va segnato come valido (ha passato "il controllo" di "callFormControlPgm")
        List vNewValueList = aNewValues.elements("Oggetto");
        // Each new value gets VI="1". The values list then moves into the question, and every
        // Risposta whose Ris matches no VI="1" value code is detached. Example: values A and B
        // with answers A and C keep A and drop C. The list is read back as the question's first
        // Oggetto child.
        for (int i = 0; i < vNewValueList.size(); i++) {
            Element vOgg = (Element) vNewValueList.get(i);
            vOgg.addAttribute("VI", "1");
        }
        aQuestion.add((Element) aNewValues.detach());
        // le risposte che non fanno riferimento a un valore valido vengono rimosse
        Element vValueListElement = aQuestion.element("Oggetto");
        // Answers are checked after the move, so the check runs against the new values.
        List vRespList = aQuestion.selectNodes("Risposte/Risposta");
        for (Iterator iter = vRespList.iterator(); iter.hasNext();) {
            Element vRisposta = (Element) iter.next();
            String vRis = vRisposta.attributeValue("Ris");
            // cerca il valore valido con lo stesso codice della risposta
            Element vValue = null;
            for (Object vObj : vValueListElement.elements("Oggetto")) {
                Element vOgg = (Element) vObj;
                if ("1".equals(vOgg.attributeValue("VI")) && String.valueOf(vRis).equals(vOgg.attributeValue("Codice"))) {
                    vValue = vOgg;
                    break;
                }
            }
            final boolean vIsValid = vValue != null;
            if (!vIsValid) {
                XmlUtility.out("Aggiunta dinamica di valori: la risposta '" + vRis + "', per la domanda '"
                        + aQuestion.attributeValue("Codice") + "' non è valida.");
                vRisposta.detach();
            }
        }
    }

    /**
     * Applies dynamic responses in two passes. The first empties the Risposte of every target
     * question and the ArrayRisp of a CFD_CFG parent, so several Risposta elements for one
     * question add up instead of replacing each other. The second sets "D." attributes or moves
     * each Risposta, marked Who="PGM", under its question.
     */
    private void addDynamicResponses__________(Element aResponses) {
        // stiamo in ingresso gestendo l'aggiunta delle risposte dinamiche alle domande del questionario
        List vRespList = aResponses.elements("Risposta");
        Element vForm = getXmlForm();
        // 1.rimuove la vecchia risposta inserita dall'utente e le risposte della domanda selezionata
        for (int i = 0; i < vRespList.size(); i++) {
            Element vResp = (Element) vRespList.get(i);
            vResp.addAttribute("Who", "PGM");
            String vQstCode = vResp.attributeValue("Dom");
            String vAttributeCode = null;
            if (vQstCode.startsWith("D.")) {
                // e' un attributo
                int pos = vQstCode.lastIndexOf('.');
                if ((pos > 1) && (pos + 1 < vQstCode.length())) {
                    vAttributeCode = vQstCode.substring(pos + 1);
                    vQstCode = vQstCode.substring(2, pos);
                }
            }
            Element vQuestion = XmlUtility.getDomanda(vForm, vQstCode);

            if (vQuestion == null) {
                if (XmlUtility.isLogRuntimeEnabled()) {
                    XmlUtility.out("Aggiunta dinamica di valori: la domanda con codice '" + vResp.attributeValue("Dom")
                            + "', non esiste.");
                }
            } else {
                if (vAttributeCode == null) {
                    // rimuove la vecchia risposta inserita dall'utente
                    Element vResponses = vQuestion.element("Risposte");
                    if (vResponses != null) {
                        if (XmlUtility.isLogRuntimeEnabled()) {
                            XmlUtility.out("Aggiunta dinamica di valori: rimozione risposte=" + vResponses.asXML());
                        }
                        vQuestion.remove(vResponses);
                    }
                    // A fresh empty Risposte is added, so the second pass always finds one.
                    vQuestion.addElement("Risposte");

                    Element vParent = vQuestion.getParent();

                    // For a CFD_CFG container, the ArrayRisp it built from earlier answers is
                    // removed too.
                    if ("CFD_CFG".equals(vParent.attributeValue("Parametro"))) {
                        // gestisce l' ArrayRisp (riferito al cfg)
                        if (vParent.element("ArrayRisp") != null) {
                            vParent.remove(vParent.element("ArrayRisp"));
                        }
                    }
                }
            }
        }

        // 2.imposta le nuove risposte
        for (int i = 0; i < vRespList.size(); i++) {
            Element vResp = (Element) vRespList.get(i);
            vResp.addAttribute("Who", "PGM");
            String vQstCode = vResp.attributeValue("Dom");
            String vAttributeCode = null;
            if (vQstCode.startsWith("D.")) {
                // e' un attributo
                int pos = vQstCode.lastIndexOf('.');
                if ((pos > 1) && (pos + 1 < vQstCode.length())) {
                    vAttributeCode = vQstCode.substring(pos + 1);
                    vQstCode = vQstCode.substring(2, pos);
                }
            }
            Element vQuestion = XmlUtility.getDomanda(vForm, vQstCode);

            if (vQuestion == null) {
                if (XmlUtility.isLogRuntimeEnabled()) {
                    XmlUtility.out("Aggiunta dinamica di valori: la domanda con codice '", vResp.attributeValue("Dom"),
                            "', non esiste.");
                }
            } else {
                if (XmlUtility.isLogRuntimeEnabled()) {
                    XmlUtility.out(" - addDynamicResponses - domanda -" + vQuestion.asXML());
                }
                if (vAttributeCode != null) {
                    // l'attributo passato rappresenta una proprieta'
                    Element vProp = vQuestion.element("Proprieta");
                    if (vProp == null) {
                        vProp = (Element) vQuestion.selectSingleNode("Oggetto[@position()='1']/Proprieta");
                    }
                    if (vProp != null) {
                        String vValue = vResp.attributeValue("Ris");
                        if (vValue == null) {
                            vValue = "";
                        }
                        vProp.addAttribute(vAttributeCode, vValue);
                        if (XmlUtility.isLogRuntimeEnabled()) {
                            XmlUtility.out(" - addDynamicResponses - impostato attributo: " + vAttributeCode +
                                    " valore:" + vValue);
                        }
                    }
                } else {
                    Element vResponses = vQuestion.element("Risposte");

                    // verifica se e' presente l' ATTRIBUTO 'Cfg' in 'Risposte'
                    if (StringUtility.isNotEmpty(vResp.attributeValue("Cfg"))) {
                        List vNextSiblings = null;
                        vNextSiblings = vQuestion.selectNodes("following-sibling::Oggetto");

                        StringBuffer vCfgForWeb = new StringBuffer();

                        // indici iniziali di stringa passata in cfg
                        int vStart = 0;
                        int vEnd = 0;

                        String vRispostaCFG = vResp.attributeValue("Cfg");

                        if (StringUtility.isNotEmpty(vRispostaCFG)) {
                            // Itera le domande successive alla prima
                            for (int j = 0; j < vNextSiblings.size(); j++) {
                                Element vDom = (Element) vNextSiblings.get(j);
                                // Cfg is split into fixed-width parts, one per following sibling,
                                // using each sibling's TACFDN as width. Example: widths 3 and 5 on
                                // "AB 12345" give "AB " and "12345".
                                int vLung = Integer.parseInt(vDom.element("Proprieta").attributeValue("TACFDN"));
                                vEnd = vStart + vLung;
                                String vValue = vRispostaCFG.substring(vStart, vEnd);
                                vStart = vEnd;
                                String vTipoOgg = vDom.element("Proprieta").attributeValue("TACFDC");
                                String vNumDec = vDom.element("Proprieta").attributeValue("TACFDO");
                                int vNumeroDecimali = 0;
                                if (vNumDec != null) {
                                    vNumeroDecimali = Integer.parseInt(vNumDec);
                                }
                                if (vTipoOgg != null && vTipoOgg.length() > 2) {
                                    // prendo solo la prima parte
                                    vTipoOgg = vTipoOgg.substring(0, 2);
                                }
                                // Numeric types get iDecimalSeparator inserted before the last
                                // TACFDO digits: "12345" with 2 decimals and separator "," becomes
                                // "123,45". Types are compared on their first two characters only.
                                if (TelbetixUtility.isNumericObject(vTipoOgg)) {
                                    // manca il separatore tra parte intera e decimale, aggiungiamo il separatore decimale
                                    vValue =
                                            vValue.substring(0, vLung - vNumeroDecimali) + iDecimalSeparator +
                                                    vValue.substring(vLung - vNumeroDecimali);
                                }

                                Element vRisposteDomanda = vDom.element("Risposte");
                                if (vRisposteDomanda == null) {
                                    vRisposteDomanda = vDom.addElement("Risposte");
                                }
                                // Each part becomes an answer of its sibling question, appended to
                                // any it already has.
                                Element vRispostaDomanda = vRisposteDomanda.addElement("Risposta");
                                vRispostaDomanda.addAttribute("Ris", vValue);

                                if (XmlUtility.isLogRuntimeEnabled()) {
                                    XmlUtility.out("Aggiunta domande dinamiche: vDom cfg " +
                                            "dopo assegnamento valori= " + vDom);
                                }

                                vCfgForWeb.append(vValue);
                                vCfgForWeb.append("|");
                            }

                            // setto Cfg per renderizzare l'html
                            vResp.addAttribute("Cfg", vCfgForWeb.toString());

                            // The row text is 'Flg','Ris','','parts', where each part is followed
                            // by "|", for example 'X','R1','','AB |12345|'.
                            StringBuffer vRespRow = new StringBuffer();

                            String vTmp = vResp.attributeValue("Flg");
                            if (vTmp == null) {
                                vTmp = "";
                            }

                            vRespRow.append("'" + vTmp + "',");

                            vTmp = vResp.attributeValue("Ris");
                            if (vTmp == null) {
                                vTmp = "";
                            }
                            vRespRow.append("'" + vTmp + "',");

                            vRespRow.append("'',");
                            vRespRow.append("'" + vCfgForWeb + "'");

                            Element vParent = vQuestion.getParent();
                            // The container's ArrayRisp collects one ArrayRow per Cfg answer.
                            Element vArrRisp = vParent.element("ArrayRisp");
                            if (vArrRisp == null) {
                                vArrRisp = vParent.addElement("ArrayRisp");
                            }
                            Element vArrayRow = vArrRisp.addElement("ArrayRow");

                            vArrayRow.setText(new String(vRespRow));
                        }
                    }
                    // The Risposta moves from the input list into the question's Risposte, so the
                    // caller's element loses it.
                    vResponses.add((Element) vResp.detach());

                    if (XmlUtility.isLogRuntimeEnabled()) {
                        XmlUtility.out("Aggiunta dinamica di valori: risposte=" + vResponses.asXML() +
                                " \n fine gestione risposte dinamiche ------------");
                    }
                }
            }
        }
    }

    /**
     * TACFDF equal to "LD" marks a dynamic question.
     */
    private boolean isDynamicQuestion(Element aQuestion) {
        boolean vIsDynamic = false;
        if (aQuestion != null) {
            Element vProp = aQuestion.element("Proprieta");
            if (vProp != null) {
                vIsDynamic = StringUtility.equals("LD", vProp.attributeValue("TACFDF"));
            }
        }
        return vIsDynamic;
    }

    /**
     * True when "VI" first occurs at index 4 of TACFDL, as in "ABCDVI".
     */
    private boolean isStartSameResponseEffezeta(Element aQuestion) {
        boolean vIsStartSameResponseEffezeta = false;
        if (aQuestion != null) {
            Element vProp = aQuestion.element("Proprieta");
            if (vProp != null) {
                String vParamPres = vProp.attributeValue("TACFDL");
                if (StringUtility.indexOf(vParamPres, "VI") == 4) {
                    vIsStartSameResponseEffezeta = true;
                }
            }
        }
        return vIsStartSameResponseEffezeta;
    }

    /**
     * Every child of every Key element gets Img set to its object's image URL, or to an empty
     * value when none is found.
     */
    private void setKeyImg() {
        List vKeys = getXmlForm().selectNodes("//Key/*");
        if (vKeys != null) {
            Iterator i = vKeys.iterator();
            while (i.hasNext()) {
                Element vKey = (Element) i.next();
                String vImg =
                        GestoreObjImage.getImageURL(
                                new Oggetto(vKey.attributeValue("Tipo"), vKey.attributeValue("Parametro"), vKey
                                        .attributeValue("Codice"), ""), iAllImgInfo);
                vKey.addAttribute("Img", vImg == null ? "" : vImg);
            }
        }
    }

    /**
     * Locale della richiesta
     * 
     * @return
     */
    public Locale getLocale() {
    	return iLocale;
    }

    /**
     * torna una localizzazione in base ai separatori registrati: inglese se il separatore delle migliaia e' la virgola,
     * altrimenti quella di default.
     * 
     * @return
     */
    public Locale getLocaleFromTSepDSep() {
    	// The English locale whenever the thousand separator is ",", whatever the decimal
    	// separator; the JVM default locale otherwise.
    	Locale vLocale = null;
    	if (getThousandSeparator()!=null && getDecimalSeparator()!=null && ",".equals(getThousandSeparator())) {
    		if (".".equals(getDecimalSeparator())) {
    			vLocale = Locale.ENGLISH;
    		} else {
    			vLocale = Locale.ENGLISH;
    		}
    	}
    	if (vLocale==null) vLocale =  Locale.getDefault();
    	return vLocale;
    }


    /** Verifica se nella request è stato passato il metodo */
    protected boolean isMethodDefined() {
        if (StringUtility.isNotEmpty(iMetodo)) {
            return true;
        }
        return false;
    }

    // //// Getter/Setter
    // ////////////////////////////////////////////////////////////////
    public void setRuntimeKey(String aRuntimeKey) {
        iRuntimeKey = aRuntimeKey;
    }

    public String getRuntimeKey() {
        return iRuntimeKey;
    }

    /**
     * Setta varie cose collegate alla lingua.
     */
    private void setLocale() {
        // bisogna ottenere una lingua iso2 (x Java) da codice As400, poi creo locale
        String vIsoLangCode = MultipleCfgFile.getLangCode(iWebKey, iAs400LangCode);
        // The language code from MultipleCfgFile is stored upper case in iLanguage and lower case
        // in the Locale. The decimal separator then follows the locale: "," for Italian and "."
        // for English. The cast assumes getNumberInstance returns a DecimalFormat.
        iLanguage = vIsoLangCode.toUpperCase();
        // Locale x formato numeri
        iLocale = new Locale(vIsoLangCode.toLowerCase());
        iNumberFormatter = NumberFormat.getNumberInstance(iLocale);
        iDecimalSeparator =
                String.valueOf((((DecimalFormat) iNumberFormatter).getDecimalFormatSymbols()).getDecimalSeparator());
        CfResManager.setLocale(iLocale);
    }

    public String getEILanguage() {
        return iLanguage;
    }

    public String getEIWebupLangFolder() {
        return iWebupLangFolder + "/";
    }

    public String getEILangFolder() {
        return iAs400LangCode + "/";
    }

    public String getEIPagineQuestionario() {
        return iPathFormPages;
    }

    public Locale getEILocale() {
        return iLocale;
    }

    /**
     * The EI getters return "1" for enabled and "" for disabled, the form setExtraInfo writes into
     * WebOption.
     */
    public String getEIDeleteEnabled() {
        return (iDeleteEnabled) ? "1" : "";
    }

    public String getEISaveAsEnabled() {
        return (iSaveAsEnabled) ? "1" : "";
    }

    public String getEISaveEnabled() {
        return (iSaveEnabled) ? "1" : "";
    }
   


/**
   * Ritorna il tipo di sito di utilizzo in formato interno
   * @return Sito di utilizzo in formato codice interno
   */
  public String getEISiteEnvironment()
  {
    return WEBUP1_SITE_ENVIRONMENT;
  }
  
  /**
   * @return Returns the decimalSeparator.
   */
  public String getEIDecimalSeparator()
  {
    return iDecimalSeparator;
  }
  
  /**
   * @return Returns the allImgInfo.
   */
  public String[] getEIAllImgInfo()
  {
  	return iAllImgInfo;
  }  
  
  
  
  /**
   * @return Returns the userInfo.
   */
  public UserInfo getUserInfo()
  {
  	return iUserInfo;
  }

  /**
   * Recupera il codice utente dall'UserInfo o, in sua assenza,
   * dalla transazione della sessione corrente.
   * @return codice utente, mai null
   */
  public String getUserCode()
  {
    // Empty string instead of null, so callers can concatenate it without checks.
    String vUserCode = "";
    if ( iUserInfo != null ) 
    {
      vUserCode = iUserInfo.getUtente();
    }
    else
    {
    	// Without UserInfo, the current session's transaction user is used.
    	vUserCode = SessionManager.getInstance().getTransaction().getUser();
    }
    
    if ( vUserCode == null ) vUserCode = "";
    return vUserCode;
  }
  
  /**
   * Recupera l'utente dall'UserInfo
   * @return utente, mai null
   */
  public String getUserDec()
  {
    // Unlike getUserCode, there is no session fallback; without UserInfo the result is empty.
    String vUserDec = "";
    if ( iUserInfo != null ) vUserDec = iUserInfo.getUtente();
    if ( vUserDec == null ) vUserDec = "";
    return vUserDec;
  }    
  
  
  
  
  
  
  /**
   * Liberazione della configurazione
   *   
   */
  public void freeCfgLockAfterNewTableElement()
  {
  	// Forced release: it runs even when neither Save nor Delete is enabled.
  	freeCfgLock(true);
  }  
  
  /**
   * Liberazione della configurazione
   *   
   */
  public void freeCfgLockAfterNewTableElement(Oggetto aKey)
  {
  	if ( XmlUtility.isLogRuntimeEnabled() )
    {                  
      LogManager.log(UILoocUpRuntime.LOG_CODE, "CfWebRuntime.freeCfgLockAfterNewTableElement: " + aKey);
    }    	
  	// Releases by the form object and one key, with an empty response text.
  	iCom.liberaCfg(iForm.getFormOgg(), aKey, null, null, "");
  }
  
  /**
   * Liberazione della configurazione
   *   
   */
  public void freeCfgLock()
  {
  	// Unforced release, subject to the button check.
  	freeCfgLock(false);
  }
  
  /**
   * Liberazione della configurazione
   *   
   */
  private void freeCfgLock(boolean aForceFree)
  {
  	// Unless forced, nothing is released when neither Save nor Delete is enabled.
  	if (!aForceFree){
  		if (!isBtnSaveEnabled() && !isBtnDeleteEnabled())
  			return;
  	}
  	Oggetto vKey1 = null;
  	Oggetto vKey2 = null;
  	Oggetto vKey3 = null;
  	//memorizzo l'IDOJ (se presente) per poter consentire lo sblocco.
  	Oggetto vIDOj = null;
  	
  	if (getFilledForm() != null)
   	{
  		vIDOj = getFilledForm().getIDOJ();
   	}
   	// Without save information and without an IDO code, the filled form's keys are used; this path
   	// needs a filled form.
   	if ((iSaveInfoCurrCfg == null) && ((vIDOj == null) || (StringUtility.isEmpty(vIDOj.getCodice()))))
    {
    	vKey1 = getFilledForm().getFFormKey1();
    	vKey2 = getFilledForm().getFFormKey2();
    	vKey3 = getFilledForm().getFFormKey3();
    }
    else
    {
    	// Otherwise the save information supplies the keys, and any key with a code makes the IDO
    	// null, so the release goes by keys.
    	if (iSaveInfoCurrCfg.existKey("K1"))
    	{
    		vKey1 = iSaveInfoCurrCfg.getKeyObject("K1"); 
    	}
    	if (iSaveInfoCurrCfg.existKey("K2"))
    	{
    		vKey2 = iSaveInfoCurrCfg.getKeyObject("K2");
    	}
    	if (iSaveInfoCurrCfg.existKey("K3"))
    	{
    		vKey3 = iSaveInfoCurrCfg.getKeyObject("K3");
    	}
    	if (((vKey1 != null) && (StringUtility.isNotEmpty(vKey1.getCodice())))
        	||
        	((vKey2 != null) && (StringUtility.isNotEmpty(vKey2.getCodice())))
        	||
        	((vKey3 != null) && (StringUtility.isNotEmpty(vKey3.getCodice())))  )
    	{
    		//Solo se una delle keys e' impostata, passo a null l'IDOJ perche' potrebbe 
    		//riferirsi alla ex cfg iniziale.
    		vIDOj = null;
    	}
    	
    }
  	
  freeCfgLock(vKey1, vKey2, vKey3, vIDOj);  	
  }
  
  /**
   * Liberazione della configurazione
   *   
   */
  private Document freeCfgLock(Oggetto aKey1, Oggetto aKey2, Oggetto aKey3, Oggetto aIDOj)
  { 	
  	// Releases for the current form's object.
  	return freeCfgLock(iForm.getFormOgg(), aKey1, aKey2, aKey3, aIDOj);
  }
  /**
   * Liberazione della configurazione
   * 
   * Se e' presente l'IDOJ la liberazione avviene per IDOJ,
   * altrimenti per chiavi.
   * 
   */
  private Document freeCfgLock(Oggetto aForm, Oggetto aKey1, Oggetto aKey2, Oggetto aKey3, Oggetto aIDOj)
  {
  	String vXMLRisp = null;
  	Document vResponse = null;
  	
  	// With an IDO the release goes by IDO alone; otherwise by the three keys with a null response
  	// text. The reply is logged only with the runtime log on.
  	if (aIDOj != null)
  	{
  		vResponse = iCom.liberaCfg(aForm, null, null, null, aIDOj);
  		
  		if ( XmlUtility.isLogRuntimeEnabled() )
      {                  
        LogManager.log(UILoocUpRuntime.LOG_CODE, "CfWebRuntime.freeCfgLock IDOJ=" + aIDOj + " risposta AS400=" + vResponse.asXML());
      }  
    }
    else
    {  	
  		vResponse = iCom.liberaCfg(aForm, aKey1, aKey2, aKey3, vXMLRisp);
  		//log dei parametri della richiesta
    		if ( XmlUtility.isLogRuntimeEnabled())
    		{
    			LogManager.log(UILoocUpRuntime.LOG_CODE, "CfWebRuntime.freeCfgLock key1= " + ((aKey1 != null) ? aKey1 : "NULL ") + "key2= " + ((aKey2 != null) ? aKey2 : "NULL ") + "key3= " + ((aKey3 != null) ? aKey3 : "NULL ")
   					           + " risposta AS400=" + vResponse.asXML());
    		}    	
    }
  	return vResponse;
  }
  
  /**
  * Liberazione della configurazione
  */
	public CfWebEngineResponse freeCfgLockAfterSintesi(Oggetto aForm, Oggetto aCfgKey1,Oggetto aCfgKey2, Oggetto aCfgKey3)
	{
		// Releases after the summary only when Save is enabled, sending a REC.SBL unlock response
		// built by UIG30Utility; the return value is always null.
		if ( isBtnSaveEnabled() ) {
			String vXMLRisp = UIG30Utility.getXmlResponsesForUnlockCfg("REC.SBL", aForm, aCfgKey1, aCfgKey2, aCfgKey3);
			iCom.liberaCfg(aForm, aCfgKey1, aCfgKey2, aCfgKey3, vXMLRisp);
		}
		return null;
	}	
	
	/**
   * Dice se il bottone di "Salva con nome" e' abilitato
   * @return
   */
  public boolean isBtnSaveAsEnabled()
  {
    return iSaveAsEnabled;
  }
  
  /**
   * Dice se il bottone di "Salva" e' abilitato
   * @return
   */
  public boolean isBtnSaveEnabled()
  {
    return iSaveEnabled;
  }
  
  /**
   * Dice se il bottone di cancellazione e' abilitato
   * @return
   */
  public boolean isBtnDeleteEnabled()
  {
    return iDeleteEnabled;
  }
  
  /**
   * Restituisce la regola relativa all'oggetto selezionato
   * @param aOggType
   * @param aRuleType indica il tipo di regola da cercare
   * @param aOgg oggetto di cui si cerca la regola
   * @return la regola, null se non trovata
   */
  public CfWebRule getRule(int aOggType, int aRuleType, Element aOgg)
  {
    // aOggType is not used; CfWebRules finds the rule from the element and the rule type. Any
    // failure, such as no rules loaded, gives null.
    try
    {
      return iRules.getRule(aOgg, aRuleType);
    }
    catch (Exception ex1)
    {
      return null;
    }
  }
  
  /**
   * Verifica se esiste la regola relativa all'oggetto selezionato
   * @param aOggType
   * @param aRuleType indica il tipo di regola da cercare
   * VERO se la regola:
   * - con regole compilate, esiste come metodo della classe delle regole
   * - con regole non compilate, e' presente nell'elenco delle regole 
   * @param aOgg oggetto di cui si cerca la regola
   * @return
   */
  public boolean existRule(int aOggType, int aRuleType, Element aOgg)
  {
  	
  	boolean vExistRule = false;
  	// In compiled mode a rule exists when the generated class has a public no-argument method with
  	// the name from getRuleName; a missing class or method counts as absent.
  	if(isCompiledRules())
  	{
  		//ricerca del metodo all'interno della classe delle regole	
  		String vRuleName = getRuleName(aOggType, aRuleType, aOgg);
  		Class[] vParamType = new Class[0];
  		
  		try
  		{
  			if(iFormClass.getMethod(vRuleName,vParamType)!=null)
  			{
  				vExistRule = true;  				
  			}	
  		}
  		catch(Exception e)
  		{
  			vExistRule = false;
  		}
  	}
  	else	
  	{
    if (getRule(3, 2, aOgg)!=null)
    {
      vExistRule = true;
    }
  	}
    
   return vExistRule;
  }

  
  /**
	 * Dice se le regole sono compilate o no
	 * 
	 * @return TRUE se le regole sono compilate
	 */
	 private boolean isCompiledRules()
	 {
	  	return iCompileRule;	  	
	 }	  
  
  /**
   * Restituisce un enumeration con la lista completa di tutte le regole
   * @return
   */
  public Enumeration getAllRules()
  {
    try
    {
      return iRules.getAllRules();
    }
    catch (Exception ex1)
    {
      return null;
    }
  }
  
  /**
   * @return Returns the initMessage.
   */
  public String getInitMessage()
  {
	return iInitMessage;
  }
  
  /**
   * Restituisce un clone delle chiavi della filledform
   * @return
   */
  public CfWebFilledForm getFFormForUnlock()
  {
  	return iFilledForm.cloneKeys();
  }
  
  /**
   * Aggiunge il vettore passato a quello del motore
   * @param RuleExecInfoVector da aggiungere
   */
	public void addExecInfo(RuleExecInfoVector aRuleInfoVector)
	{
		// The first batch arriving while the history is empty is adopted as the history object
		// itself, so later appends go into that same vector. After that, entries are copied in one
		// by one.
		if (aRuleInfoVector != null)
		{
			if (WEBUP1_SITE_ENVIRONMENT == null)
			{
				if (iRuleExecInfoVector.isEmpty())
				{
					iRuleExecInfoVector = aRuleInfoVector;
				}
				else
				{
					for (int i = 0; i < aRuleInfoVector.size(); i++)
					{
						iRuleExecInfoVector.addElement(aRuleInfoVector.getInfoAt(i));
					}
				}			
			}				
		}
	}  
  
  /**
   * restituisce il vettore contenente lo stack di esecuzione delle regole, e delle keys
   * @return vettore degli HistInfo
   */
  public RuleExecInfoVector getExecInfoVector()
  {
    return iRuleExecInfoVector;
    
  }
  
  /**
   * Cancella la storia di tutte le regole eseguite
   *
   */
  public void clearHistory()
  {
    // A fresh empty vector; a vector handed out earlier by getExecInfoVector keeps the old
    // history.
    iRuleExecInfoVector = new RuleExecInfoVector(0,1);    
  }
  
  /**
   * Restituisce la tipologia della security/configuratore
   * @return
   */
  public String getFormTipo()
  {
    // Returns null when no form is loaded; the parameter and code getters below work the same way.
    try
    {
      return iForm.getTipo();
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  /**
   * Restituisce il parametro  della security/configuratore
   * @return
   */
  public String getFormParametro()
  {
    try
    {
      return iForm.getParametro();
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  /**
   * Restituisce il codice security/configuratore
   * @return
   */
  public String getFormCodice()
  {
    try
    {
      return iForm.getCode();
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  public boolean isAddAuxSection()
  {
    return iForm.isAuxSectionDefined();
  }
  
  public void setButtonsStatus()
  {
  	/* Con due pulsantiere si elimina la prima; altrimenti,
  	 * per una configurazione esistente, si usa quella della filledform.
  	 * */
  	List vBtnList = getXmlForm().elements("Buttons");
  	// With two Buttons in the form, the first is removed and the second kept. Otherwise, for an
  	// existing configuration, the filled form's Buttons replace the form's with a copy.
  	Element vButtons = null;
  	if (vBtnList.size() == 2)
  	{
  		vButtons = (Element)vBtnList.get(0);
  		vButtons.detach();
  	}
  	else
  	{
	  	vButtons = getXmlForm().element("Buttons");
  	  if (iFilledForm != null && !iFilledForm.isNewConfig())
  	  {
  	  	Element vFFButtons = null;
  	  	try
  	  	{
  	  		vFFButtons = iFilledForm.getXML().element("Buttons");
  	  	}
  	  	catch(Exception ex)
  	  	{
  	  		vFFButtons = null;
  	  	}
  	  	// The form's Buttons are removed only when the filled form has some to put in their place.
  	  	if (vButtons != null && vFFButtons != null)
  	  		getXmlForm().remove(vButtons);
  	  	if (vFFButtons != null)
  	  		getXmlForm().add(vFFButtons.createCopy());
  	  	
  	  }
  	}
	  	
  	// The flags follow whichever Buttons ended up in the form.
  	updateButtonStatus();
  }
  
  public void updateButtonStatus()
  {
  	// All three flags are reset first, so a missing Button means disabled; only Status="1"
  	// enables.
  	iSaveAsEnabled = false;
  	iSaveEnabled = false;
  	iDeleteEnabled = false;
  	
  	Element vFormRoot = getXmlForm();
  	String vXPath = "Buttons/Button[@Name='Salva con nome']";	
  	Element vBtn = (Element) vFormRoot.selectSingleNode(vXPath);
  	if (vBtn != null)
  		iSaveAsEnabled = StringUtility.equals(vBtn.attributeValue("Status",""),"1");
  	
  	vXPath = "Buttons/Button[@Name='Salva']";	
  	vBtn = (Element) vFormRoot.selectSingleNode(vXPath);
  	if (vBtn != null)
  	  iSaveEnabled = StringUtility.equals(vBtn.attributeValue("Status",""),"1");
  	
  	vXPath = "Buttons/Button[@Name='Cancella']";	
  	vBtn = (Element) vFormRoot.selectSingleNode(vXPath);
  	if (vBtn != null)
  	  iDeleteEnabled = StringUtility.equals(vBtn.attributeValue("Status",""),"1");
  }
  
  /**
   * Genera il sorgente della classe contenente le regole 
   * del Configuratore richiesto.
   * 
   * @return sorgente java della classe delle regole
   */
  private String buildRules(ArrayList aErrorList, boolean aWithSyntaxCheck)  
  {
    // Writes the Java source of the rules class: package, imports, and class FORM_<code> extending
    // RuleFunction. One method is written per rule, in this order: form pre rule; then for each
    // section (ZZZAUX excluded) its pre rule, the pre and post rules of each question (CFD_CFG
    // sub-questions as type 4) and its post rule; finally the form post rule. Failed translations
    // go to aErrorList.
    StringBuffer vJavaRules = new StringBuffer();
    
    vJavaRules.append("package ");
    vJavaRules.append(iPackageRulesClass);
    vJavaRules.append(";\n\n");
    
    vJavaRules.append("import org.dom4j.*;\n");
    vJavaRules.append("import org.dom4j.tree.*;\n");
    vJavaRules.append("import java.util.*;\n");
    vJavaRules.append("import Telbetix.djava.cfweb.*;\n");
    vJavaRules.append("import Telbetix.djava.cfwebexec.*;\n");
    vJavaRules.append("import Telbetix.djava.utility.*;\n");
    
    vJavaRules.append("\npublic class "+getFormClassName());
    vJavaRules.append(" extends RuleFunction");
    
    vJavaRules.append("\n{\n\n");
    
    // translateRules appends to vJavaRules, so the method order in the source follows the call
    // order.
    Element vForm = getXmlForm();
    //Regole della form
    translateRules(vJavaRules,1,1,vForm, aErrorList, aWithSyntaxCheck);
    
    //Regole delle sezioni e delle relative domande
    List vSecList = getSections();
    // Sections come from getSections, which leaves out ZZZAUX, so no rule methods are generated
    // for that section or its questions.
    for (int i = 0; i< vSecList.size(); i++)
    {
      Element vSec = (Element) vSecList.get(i);
      translateRules(vJavaRules,2,1,vSec, aErrorList, aWithSyntaxCheck);
      List vQstList = vSec.elements("Oggetto");
      for (int j = 0; j < vQstList.size(); j++)
      {
        Element vQst = (Element) vQstList.get(j);
        //Gestione "CFG multipli": le regole sono sulle sotto-domande
        if("CFD_CFG".equals(vQst.attributeValue("Parametro")))
        {
        	// A CFD_CFG container gets no methods of its own; its sub-questions get pre and post
        	// methods.
        	List vSubQstList = vQst.elements("Oggetto");
        	for (int k = 0; k < vSubQstList.size(); k++)
          {        	  
        		Element vSubQst = (Element) vSubQstList.get(k);
        		translateRules(vJavaRules,4,1,vSubQst, aErrorList, aWithSyntaxCheck);
            translateRules(vJavaRules,4,2,vSubQst, aErrorList, aWithSyntaxCheck);
          }
        }
        else
        {
          translateRules(vJavaRules,3,1,vQst, aErrorList, aWithSyntaxCheck);
          translateRules(vJavaRules,3,2,vQst, aErrorList, aWithSyntaxCheck);
        }
        
      }
      translateRules(vJavaRules,2,2,vSec, aErrorList, aWithSyntaxCheck);
    }
    
    translateRules(vJavaRules,1,2,vForm, aErrorList, aWithSyntaxCheck);

    vJavaRules.append("\n}");
    
    return vJavaRules.toString();
  }
  

  /**
   * Costruisce e compila la classe delle regole
   * @return lista con la descrizione degli errori di generazione 
   */
  public ArrayList buildRuleClass() throws CfWebRuntimeException
	{
  	// Regenerates and compiles the rules class and returns the generation errors. Old .txt, .java
  	// and .class files are deleted first, then a timestamp and the source are written. With
  	// generation errors the source is renamed to a Copy_of_ file and nothing is compiled, so
  	// iFormClass stays null. A compile or load failure throws CfWebRuntimeException.
  	iFormClass = null;
  	this.deleteWorkFiles(false);
  	
  	File vFile = null;
  	ArrayList vErrorList = new ArrayList();
  	
  	try
    {
  		File vDirFile = new File(iPathRulesClass);
      vDirFile.mkdirs();
      
      // Any previous source is deleted before the new one is written.
      vFile = new File(iPathRulesClass+SystemUtils.FILE_SEPARATOR+getFormClassName()+".java");
      if (vFile.exists())
      {
        vFile.delete();
      }
      
      long vCurrTimeInMillis = Calendar.getInstance().getTimeInMillis();
      //crea un file con lo stesso nome del .java ma con estensione txt.
	    //in tale file memorizza la data di creazione delle regole.
      
      File vCreationTime = new File(iPathRulesClass+SystemUtils.FILE_SEPARATOR+getFormClassName()+".txt");
      // The timestamp is written with Double.toString and read back with Double.parseDouble by
      // loadRuleClass to judge the source's age.
      FileUtility.write(Double.toString(vCurrTimeInMillis) , vCreationTime);
      
      //il sorgente generato puo' contenere errori, raccolti in vErrorList
      String vRulesAsString = buildRules(vErrorList, true);
      FileUtility.write(vRulesAsString, vFile);
    }
    catch (Exception exc)
    {
      XmlUtility.error(exc);      
      throw new CfWebRuntimeException(exc.getCause(), exc.getMessage());
    }
  	
  	// Compiled only when every rule translated; the error list is returned either way.
  	if ( (vErrorList == null) || (vErrorList.isEmpty()))
  	{
  		//compilazione regole
  		boolean vCompileOK = false;
  		Exception vExc = null;
  		try
  		{
  			if (DEBUG_LOOC_UP)
    		{
    			LogManager.log(UILoocUpRuntime.LOG_CODE, "path file da compilare=" + vFile.getCanonicalPath());
    		}
  			// Janino compiles the source file named by its path; the class is then loaded from
  			// this compiler's class loader.
  			iSimpleCompiler = new SimpleCompiler(vFile.getCanonicalPath());
  			if (DEBUG_LOOC_UP)
    		{
  				XmlUtility.error("compilato motore configuratore in metodo buildRuleClass");
    		}
  			vCompileOK = true;
  		}
  		catch(Exception exc)
  		{
  			vExc = exc;
  			XmlUtility.error(exc);
  		}
  		
  		if(!vCompileOK)
  		{
  			// On a compile failure the source is renamed to a timestamped copy and the other work
  			// files are deleted.
  			this.deleteWorkFiles();
  			throw new CfWebRuntimeException(vExc.getCause(), vExc.getMessage());
  		}
  		else
  		{
  			try
  			{
  				String vClassName = iPackageRulesClass+"."+getFormClassName();
  		  	// The name must be iPackageRulesClass plus FORM_<code>, matching the package and class
  		  	// that buildRules wrote.
  		  	iFormClass = iSimpleCompiler.getClassLoader().loadClass(vClassName);
  			}
  			catch(Exception exc)
  			{
  				throw new CfWebRuntimeException(exc.getCause(), "Impossibile caricare le regole: " + exc.getMessage());
  			}
  		}
  	}
  	else
  	{
  		this.deleteWorkFiles();
  	}
  	
  	return vErrorList;
	}	  
  
  
  
  /**
   * Cancella i files di lavoro.
   * Se richiesto, lascia il sorgente java.
   */
  private void deleteWorkFiles(boolean aPreserveJavaFiles)
  {
		// Deletes FORM_<code>.txt and .class and, unless aPreserveJavaFiles is set, the .java.
		// File.delete reports a missing file by returning false, so the try blocks only guard
		// against other failures.
		String vBaseFileName = iPathRulesClass+SystemUtils.FILE_SEPARATOR+getFormClassName();
		
		File vFile = null;
		try
		{					
			vFile = new File(vBaseFileName+".txt");
			vFile.delete();
  	}
		catch(Exception exc)
		{
		}	
		
		if (!aPreserveJavaFiles)
		{
			try
			{					
				vFile = new File(vBaseFileName+".java");
				vFile.delete();
		  }
			catch(Exception exc)
			{
			}			
		}
  	
		try
		{					
			vFile = new File(vBaseFileName+".class");
			vFile.delete();
	  }
		catch(Exception exc)
		{
		}  	
  }
  
  /**
   * Cancella i files di lavoro.
   * Il sorgente java viene rinominato in una copia con data/ora.
   */
  private void deleteWorkFiles()
  {
		// The source is renamed instead of deleted, to Copy_of_FORM_<code>_<millis>.java in the
		// same folder; the .txt and .class are deleted.
		String vBaseFileName = iPathRulesClass+SystemUtils.FILE_SEPARATOR+getFormClassName();
		
		File vFile = null;
		try
		{					
			vFile = new File(vBaseFileName+".txt");
			vFile.delete();
	  }
		catch(Exception exc)
		{
		}	
		
		try
		{					
			vFile = new File(vBaseFileName+".java");
			// The millisecond suffix keeps successive renamed sources apart.
			String vTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
			//la copia viene creata nella stessa cartella del sorgente
			File vDest = new File(iPathRulesClass+SystemUtils.FILE_SEPARATOR+"Copy_of_"+getFormClassName()+"_"+vTime+".java");
			vFile.renameTo(vDest);
  	}
		catch(Exception exc)
		{
		}  	
  	
		try
		{					
			vFile = new File(vBaseFileName+".class");
			vFile.delete();
	  }
		catch(Exception exc)
		{
		}
	}
  
  
  
  /**
   * Carica la classe delle regole.
   * 
   * Il sorgente viene rigenerato in base alla modalita' di ricostruzione
   * regole impostata (NEVER, ALLTIMES, o scadenza dopo 24 ore).
   */
  public ArrayList loadRuleClass() throws CfWebRuntimeException
  {	
  	// Loads the rules class, compiling it when needed, and returns generation errors. An already
  	// loaded class is reused unless the mode is ALLTIMES. Unless the mode is NEVER, a source whose
  	// timestamp is more than 24 hours (86,400,000 ms) old is deleted with its timestamp and
  	// regenerated without syntax check; an existing source is compiled as it is.
  	ArrayList vErrorList = new ArrayList();
  	boolean vRebuildAllTimes = "ALLTIMES".equals(iRebuildMode);
  	
  	if (vRebuildAllTimes) 
  	{  		
			iFormClass = null;//forza la ricostruzione
  	}
  	
  	// With iFormClass already set, an empty list is returned with no file work.
  	if (iFormClass == null)
  	{  		
  		File vJavaFile = new File(iPathRulesClass+SystemUtils.FILE_SEPARATOR+getFormClassName()+".java");
  		String vClassName = iPackageRulesClass+"."+getFormClassName();
  		
  		if (!vRebuildAllTimes && !( "NEVER".equals(iRebuildMode) ))
  		{
  			//controllo di scadenza del sorgente all'accesso 
  			try
  			{
  				// A missing or unreadable timestamp leaves the source in place.
  				File vFile = new File(iPathRulesClass+SystemUtils.FILE_SEPARATOR+getFormClassName()+".txt");
  				if (vFile.exists())
  				{
  					String vCreationTime = FileUtility.readFileInVarStd(vFile);
  					//controllo che la creazione delle regole sia stata piu' di 24 ore fa
  					if (Double.parseDouble(vCreationTime) + 24*60*60*1000 < Calendar.getInstance().getTimeInMillis())
  					{
  						//vecchia di almeno 24 ore! ==> da cancellare
  						vFile.delete();
  						// Deleting the source here makes the code below regenerate it.
  						vJavaFile.delete();
  					}
  				}
  			}
  			catch(Exception exc) {}
  		}
  		
  		boolean vJavaFileExist = false;
  		try
  		{
  			vJavaFileExist = vJavaFile.exists();
  		}
  		catch(Exception exc) {}
  		
  		// Missing source: a new timestamp and source are written, and their generation errors skip
  		// the compilation below.
  		if (!vJavaFileExist)
  		{
	      try
	      {
	      	File vDirFile = new File(iPathRulesClass);
		      vDirFile.mkdirs();
		      
		      long vCurrTimeInMillis = Calendar.getInstance().getTimeInMillis();
		      File vCreationTime = new File(iPathRulesClass+SystemUtils.FILE_SEPARATOR+getFormClassName()+".txt");
		      FileUtility.write(Double.toString(vCurrTimeInMillis),vCreationTime);

		      //il sorgente generato puo' contenere errori, raccolti in vErrorList
		      String vRulesAsString = buildRules(vErrorList, false);
		      FileUtility.write(vRulesAsString, vJavaFile);
	      }
	      catch (Exception exc)
	      {
	        throw new CfWebRuntimeException(exc.getCause(), exc.getMessage());
	      }
  		}
      //compilazione solo regole impostate correttamente
      if ( (vErrorList == null) || (vErrorList.isEmpty()))
      {
	      boolean vCompileOK = false;
	      Exception vExc = null;
	      try
	  		{
	      	if (DEBUG_LOOC_UP)
	    		{
	    			LogManager.log(UILoocUpRuntime.LOG_CODE, "path file da compilare=" + vJavaFile.getCanonicalPath());
	    		}	      	
	  			iSimpleCompiler = new SimpleCompiler(vJavaFile.getCanonicalPath());
	  			if (DEBUG_LOOC_UP)
	    		{
	  				XmlUtility.error("compilato motore configuratore in metodo loadRuleClass");
	    		}
	  			vCompileOK = true;
	  		}
	  		catch(Exception exc)
	  		{
	  			vExc = exc;
	  			XmlUtility.error(exc);
	  		}
	  		if(!vCompileOK)
	  		{
	  			// On a compile failure the source is kept as it is and the timestamp is deleted,
	  			// so the next non-NEVER load skips the age check and compiles the same source
	  			// again.
	  			this.deleteWorkFiles(true);
	  			throw new CfWebRuntimeException(vExc.getCause(), vExc.getMessage());
	  		}
	      try
	      {
	      	// Loaded from the class loader of the compiler just used.
	      	iFormClass = iSimpleCompiler.getClassLoader().loadClass(vClassName);    
	      }
	      catch(Exception ex)
	      {
	      	throw new CfWebRuntimeException(ex.getCause(), "Impossibile caricare le regole: " + ex.getMessage());
	      }
      }    
      //errori di generazione delle regole
	  	else
	  	{
	  		// Generation errors move the new source to a Copy_of_ file, so the next call
	  		// regenerates it.
	  		this.deleteWorkFiles();
	  	}
  	}
  	
  	return vErrorList;
  }  

    public List<Element> getSections() {
        // Second-level Oggetto elements whose Codice is not ZZZAUX; under XPath rules an element
        // with no Codice at all is excluded too.
        String vXPath = "/*/Oggetto/Oggetto[@Codice!='ZZZAUX']";
        return getXmlForm().selectNodes(vXPath);
    }

    /*
     * Esegui la Regola aOggType tipo 1= Form, 2 = Section, 3 = Question, 4 =
     * Question cfg e aRuleType= 1 (Pre) o 2 (Post)
     */
    private int execCompiledRule(int aOggType, int aRuleType, Element aFormSecQst) {
        // Runs a compiled rule by name. It sets the form into the class, resets the parser's rule
        // info, invokes the static no-argument method and appends the collected info to the
        // history. Returns 0, or -1 when the method is missing or throws. Example: a pre rule of
        // question "Q-1" runs rulQstPreQ451. iRuleParser must exist.
        int vActionResult = 0; // Assume OK-Result
        // Imposta l'Elemento Form nella classe Documento
        setElementFormInFormClass();
        // Rule info is reset on each call, so only this rule's entries are added to the history.
        iRuleParser.initializeRuleInfoVector();
        try {
            String vMethodName = getRuleName(aOggType, aRuleType, aFormSecQst);
            Class[] vParamType = new Class[0];
            // getMethod finds only public methods, so generated rule methods must be public.
            Method vM = iFormClass.getMethod(vMethodName, vParamType);
            Object[] vParamList = new Object[0];
            // Invoca il metodo della regola
            vM.invoke(iFormClass, vParamList);
        } catch (Exception ex) {
            vActionResult = -1;
        }
        // Collected even on failure, so the info of a partly executed rule is kept.
        addExecInfo(iRuleParser.getRuleInfoVector());
        return vActionResult;
    }

    /*
     * Effettua l'analisi della Form e quindi crea l'ambiente di esecuzione
     * possibile per il traduttore delle regole
     */
    private void buildRuleEnvironment() {
        // Evitiamo di generare il motore delle regole più di una
        // volta per documento
        if (iRuleEnviroment != null)
            return;

        // The environment comes from the server through a *DOCLET request for the form's type,
        // parameter and code. A failure leaves iRuleParser null and is only logged.
        UIXmlService vService = new UIXmlService();
        vService.setTipoMessaggio("JC");
        vService.setMessaggio("FUN");
        vService.setProgramma("DOC");
        vService.setFunzione("*DOCLET");
        vService.setMetodo("");
        vService.setTipo1(this.getFormTipo());
        vService.setParametro1(this.getFormParametro());
        vService.setCodice1(getFormCodice());
        String vXml = vService.requestXML(SessionManager.getInstance().getTransaction().getClientSessionID(),
                SessionManager.getInstance().getTransaction().getServerSessionID(), false, -1L, -1, (WEBUP1_SITE_ENVIRONMENT == null));
        try {
            iRuleEnviroment = new RuleEnviroment(vXml, SessionManager.getInstance().getTransaction().getClientSessionID());
            iRuleEnviroment.setNumberFormatASTableFormat(isNumberAsFixedLength());
            iRuleParser = new RuleParser(iRuleEnviroment, false, this);
        } catch (Exception exc) {
            iRuleParser = null;
            XmlUtility.error("CfWebRuntime. impossibile generare il motore");
        }
    }

    /**
     * Genera le Regole in valore assoluto. Nella Stringa StringBuffer viene
     * restituito il contenuto XML delle regole trasformate in formato
     * "equivalente". All'interno di ArrayList sono restituiti (le eventuali)
     * regole non compilabili.
     */
    private void translateRules(StringBuffer aXmlRow, // Parametro in uscita :
                                                      // XML Delle regole
                                                      // tradotte
            int aOggType, // il tipo oggetto
            int aRuleType, // il tipo della Regola
            Element aFormSecQst, // l'oggetto XML
            ArrayList aErrorList, // Array delle regole con Errori
            boolean aWithSyntaxCheck) {
        try {
            // 1000 = traduzione, 1003 = traduzione con controllo di sintassi
            int vAction = 1000;
            // 1003 adds the syntax check; among the callers here, only buildRuleClass asks for it.
            if ( aWithSyntaxCheck ) vAction = 1003;
            execActionOnRules( aXmlRow, aOggType, aRuleType, aFormSecQst, vAction, aErrorList );
        } catch (Exception exc) {
            XmlUtility.error("CfWebRuntime -- Errore nella traduzione --");
        }
    }

    /**
     * Metodo per tradurre tutte le regole contenute in una Form. Viene
     * restituito in output la struttura XML contenente le regole tradotte (se
     * tutto è andato a buon fine) oppure la lista delle regole con Errori
     * contenute a loro volta in una struttura XML
     */
    public String rulesTranslateAll(String aFunInputAsString) throws CfWebRuntimeException {
        // Produces a UITelbetix XML document whose Contenuto CDATA holds every rule in readable
        // form with its header line, by calling scanAllRules with action 1001. Rule errors are not
        // reported in the result.
        StringBuffer vXml = new StringBuffer();
        vXml.append("<?xml version=\"1.0\" encoding=\"" +MainApplication.ENCODING + "\"?>");
        vXml.append("<UITelbetix Testo=\"Documenti / Traduzione Regole ");
        vXml.append(iForm.getDescription());
        vXml.append("\">");
        vXml.append("<Service Titolo1=\"Documenti / Traduzione regole\" Titolo2=\"");
        vXml.append(iForm.getDescription());
        vXml.append("\" Funzione=\"");
        vXml.append(aFunInputAsString);
        vXml.append("\"/><Contenuto><![CDATA[");
        // 1001 = mostra tutte le regole in forma leggibile
        scanAllRules(vXml, 1001);
        // The listing sits inside CDATA, so the <br> markup it contains is not parsed as XML.
        vXml.append("]]></Contenuto></UITelbetix>");
        return vXml.toString();
    }

    /**
     * Scandisce tutte le Regole del Documento ed esegue su ciascuna l'azione
     * indicata in aAction (traduzione, visualizzazione o tokenizzazione)
     * 
     * @param aXml
     * @param aAction
     * @return Elenco errori come Array di ErrorRuleInfo
     */
    public ArrayList scanAllRules(StringBuffer aXml, int aAction) {
        // Applies aAction to every rule: the form pre rule, each first-level section (descending
        // into chapters according to their form and repeatable properties), then the form post
        // rule. Returns the rules that failed.
        ArrayList vErrorList = new ArrayList();
        // Fare il giro di tutte le parti del documento ..... Regole comprese.
        // Le regole della Form
        execActionOnRules(aXml, 1, 1, null, aAction, vErrorList); // regole
                                                                  // Pre form
        // Sezioni
        List vSecList = iForm.getFirstLevelSectionList();
        for (int i = 0; i < vSecList.size(); i++) {
            Element vSec = (Element) vSecList.get(i);
            SectionProperties vSP = new SectionProperties(vSec);
            // Capitoli
            if (vSP.isForm() && vSP.isRipetibile() ) {
                // A repeatable chapter keeps its sections under its first Oggetto child, so only
                // that child's Oggetto elements are visited.
                List vSubSecList = vSec.selectNodes("Oggetto[position()=1]/Oggetto");
                for (int j = 0; j < vSubSecList.size(); j++) {
                    Element vSubSec = (Element) vSubSecList.get(j);
                    // Sezioni/Domande/Extra del Capitolo
                    execActionOnSection(aXml, vSubSec, aAction, vErrorList);
                }
            } else if (vSP.isForm()) { // Capitoli
                List vSubSecList = vSec.elements("Oggetto");
                for (int j = 0; j < vSubSecList.size(); j++) {
                    Element vSubSec = (Element) vSubSecList.get(j);
                    // Sezioni/Domande/Extra del Capitolo
                    execActionOnSection(aXml, vSubSec, aAction, vErrorList);
                }

            } else if (!vSP.isForm() && vSP.isRipetibile() ) { // Capitoli
                // Ripetibili
                List vSubSecList = vSec.elements("Oggetto");
                for (int j = 0; j < vSubSecList.size(); j++) {
                    Element vSubSec = (Element) vSubSecList.get(j);
                    // Sezioni/Domande/Extra del Capitolo
                    execActionOnSection(aXml, vSubSec, aAction, vErrorList);
                }
            } else { // Sezioni
                // A plain first-level section is handled directly.
                execActionOnSection(aXml, vSec, aAction, vErrorList);
            }

        }
        // Regole della Form
        execActionOnRules(aXml, 1, 2, null, aAction, vErrorList); // regole Pos
                                                                  // form
        return vErrorList;
    }

    /**
     * Scandisce tutte le Regole di una Sezione ed esegue su ciascuna l'azione
     * indicata in aAction
     * 
     * @param aXmlRow
     * @param aSection
     * @param aAction
     * @param aErrorList
     */
    private void execActionOnSection(StringBuffer aXmlRow, Element aSection, int aAction, ArrayList aErrorList) {
        // Recursive. Chapters descend into their children, and a repeatable non-form one only into
        // its first Oggetto. A plain section runs its pre rule, the pre and post rules of each
        // question, then its post rule.
        SectionProperties vSP = new SectionProperties(aSection);
        // punto 1.a capitoli
        if (vSP.isForm() && vSP.isRipetibile() ) {
            Element vSubSecListElem = aSection.element("Oggetto");
            if (vSubSecListElem != null) {
                List vSubSecList = vSubSecListElem.elements("Oggetto");
                for (int j = 0; j < vSubSecList.size(); j++) {
                    Element vSubSec = (Element) vSubSecList.get(j);
                    execActionOnSection(aXmlRow, vSubSec, aAction, aErrorList);
                }
            }
        } else if (vSP.isForm()) { // punto 1.a capitoli
            List vSubSecList = aSection.elements("Oggetto");
            for (int j = 0; j < vSubSecList.size(); j++) {
                Element vSubSec = (Element) vSubSecList.get(j);
                execActionOnSection(aXmlRow, vSubSec, aAction, aErrorList);
            }
        } else if (!vSP.isForm() && vSP.isRipetibile() ) { // punto 1.a capitoli
            // ripetibili
            Element vSubSec = aSection.element("Oggetto");
            execActionOnSection(aXmlRow, vSubSec, aAction, aErrorList);
        } else { // punto 1.b sotto sezioni (o domande)

            // pre
            execActionOnRules(aXmlRow, 2, 1, aSection, aAction, aErrorList);
            List vQstList = aSection.elements("Oggetto");
            for (int j = 0; j < vQstList.size(); j++) {
                Element vQst = (Element) vQstList.get(j);
                // verifica se e' una domanda cfg particolare gestita in modo
                // diverso
                if (StringUtility.equals(vQst.attributeValue("Parametro"), "CFD_CFG")) {
                    // estrai tutte le figlie della domanda che hanno almeno una
                    // regola
                    List vSubQstList = vQst.selectNodes("Oggetto[@Pre='1' or @Pos='1']");
                    // Only CFD_CFG sub-questions flagged with Pre="1" or Pos="1" are visited.
                    for (int k = 0; k < vSubQstList.size(); k++) {
                        // pre e pos
                        Element vSubQst = (Element) vSubQstList.get(k);
                        execActionOnRules(aXmlRow, 4, 1, vSubQst, aAction, aErrorList);
                        execActionOnRules(aXmlRow, 4, 2, vSubQst, aAction, aErrorList);
                    }
                } else {
                    execActionOnRules(aXmlRow, 3, 1, vQst, aAction, aErrorList); // regole
                    // pre
                    // questions
                    execActionOnRules(aXmlRow, 3, 2, vQst, aAction, aErrorList); // regole
                    // pos
                    // questions
                }
            }
            // pos
            execActionOnRules(aXmlRow, 2, 2, aSection, aAction, aErrorList);
        }
    }

    /**
     * Esegue le Regole del Documento indicate in aOggType, aRuleType, aFormSecQst,
     * aAction. Aggiunge in caso di Errori gli errori nell' ArrayList.
     * Il risultato dell'azione viene aggiunto in aXmlRow
     */
    private void execActionOnRules(StringBuffer aXmlRow, // Parametro in
                                                         // input/output : XML
                                                         // Delle regole
            int aOggType, // il tipo oggetto: 1 form, 2 sezione, 3 domanda, 4 domanda cfg
            int aRuleType, // il tipo della regola:
                                  // 1 Pre, 2 Pos
            Element aFormSecQst, // l'oggetto XML
            int aAction, // l'azione da effettuare sulle regole
            ArrayList aErrorList) { // Array delle regole con Errori
        // Builds the rule environment on first need, then applies aAction to one rule. 1000 and
        // 1003 translate it under the name from getRuleName, 1001 renders it readable after its
        // header, and 1002 tokenises each row. Results go into aXmlRow and failures into
        // aErrorList as ErrorRuleInfo.
        if (iRuleEnviroment == null)
            buildRuleEnvironment();
        boolean vWithSyntaxCheck = false;
        // The rule lookup needs iRules.
        CfWebRule vWebRule = iRules.getRule(aFormSecQst, aRuleType);
        if (vWebRule != null) {
            String vRuleName = null; // Nome della Regola
            String vExtraInfo = null; // Campo Extra Info all' interno del
                                      // tokenXML
            // Azione da fare sulla regola
            switch (aAction) {
                case 1000: // traduzione
                    vRuleName = getRuleName(aOggType, aRuleType, aFormSecQst);
                    break;
                case 1001: // visualizzazione di tutte le regole
                    vExtraInfo = getRuleExtraInfo(aOggType, aRuleType, aFormSecQst);
                    break;
                case 1003: // traduzione con controllo di sintassi
                    vWithSyntaxCheck = true;
                    vRuleName = getRuleName(aOggType, aRuleType, aFormSecQst);
                    break;
                default:
                    break;
            }
            // Scandisci tutte le righe

            String vPrefix = getFormCodice() + "|"; // Spiazzamento da aggiungere
                                                   // ad ogni oggetto del
                                                   // dizionario
            String vObjDesc = null;
            // The object text is read only for translation. scanAllRules passes null for the form
            // together with action 1001, which never reads it.
            if (aAction == 1000 || aAction == 1003 ) {
                vObjDesc = aFormSecQst.attributeValue("Testo");
            }
            for (int i = 0; i < vWebRule.getRowsCount(); i++) {
                String vRule = vWebRule.getRowAt(i); // La singola regola;
                boolean vSyntaxError = false; // Assume check OK
                // Empty rows are skipped. In the joined actions, the first non-empty row triggers
                // a single pass over all rows.
                if ( StringUtility.isNotEmpty(vRule) ) {
                    switch (aAction) {
                        case 1003:
                        case 1000:
                            // Setting i to the row count ends the loop after this pass, since all
                            // rows are joined with CRLF. Example: rows "A", "" and "B" are sent
                            // once as "A\r\n\r\nB".
                            i = vWebRule.getRowsCount(); // Trasformo il
                                                         // multiline
                                                         // in uno
                                                         // singolo;
                            vRule = vWebRule.getAllRows("\r\n");
                            try {
                                iRuleParser.doTranslateRule(vRule, vRuleName, vObjDesc, vWithSyntaxCheck ); // la
                                // traduzione
                                if ( DEBUG_LOOC_UP) LogManager.log(UILoocUpRuntime.LOG_CODE, "passato controllo " + vRule); // DEBUG
                            } catch (Exception exc) {
                                if ( DEBUG_LOOC_UP) LogManager.log(UILoocUpRuntime.LOG_CODE, "Non passato controllo " + vRule); // DEBUG
                                // A thrown exception marks an error even when the parser reports
                                // none.
                                vSyntaxError = true;
                            }
                            break;
                        case 1001:
                            i = vWebRule.getRowsCount(); // Trasformo il
                                                         // multiline
                            // in uno
                            // singolo;
                            vRule = vWebRule.getAllRows("\r\n");
                            try {
                                iRuleParser.doTranslateHuman(vRule); // Traslazione
                            } // della
                            // Regola
                            // per
                            // esaminarla
                            catch (Exception exc) {
                                vSyntaxError = true;
                            }
                            break;
                        case 1002: // tokenizzazione
                            try {
                                iRuleParser.doTokenizeRule(vRule); // effettua il
                                // parsing
                                // con il
                                // parser...
                            } catch (Exception exc) {
                                vSyntaxError = true;
                            }
                            break;
                    }
                    // La regola ha restituito errori ?
                    if (iRuleParser.hasError()) {
                        // A parser error and a thrown exception both add an ErrorRuleInfo with the
                        // parser's message and the object's code (empty for the form).
                        aErrorList.add(
                                new ErrorRuleInfo(vRule, iRuleParser.getErrorMessage(), (aFormSecQst != null ? aFormSecQst.attributeValue("Codice") : ""), aOggType, aRuleType, aAction));
                    } else if ( vSyntaxError) {
                        aErrorList.add(
                                new ErrorRuleInfo(vRule, iRuleParser.getErrorMessage(), (aFormSecQst != null ? aFormSecQst.attributeValue("Codice") : ""), aOggType, aRuleType, aAction));
                    } else {
                        String vTmp = null;
                        switch (aAction) {
                            case 1003:
                            case 1000:
                                vTmp = iRuleParser.getTranslatedRule();
                                break;
                            case 1001:
                                aXmlRow.append( vExtraInfo  );
                                aXmlRow.append("<br>");
                                vTmp = iRuleParser.getTranslatedRule();
                                // Readable output turns newlines into <br> for display.
                                vTmp = StringUtility.replace(vTmp, "\n", "<br>");
                                break;
                            case 1002:
                                ArrayList vTokenList = iRuleParser.getTokenRuleList(); // Lista
                                // dei
                                // token
                                // contenuti
                                // nella
                                // regola
                                addTokensToXml(vTokenList, aXmlRow, aOggType, aRuleType, aFormSecQst, vPrefix, vRule);
                                break;
                            default:
                                vTmp = "";
                                break;

                        }
                        if (vTmp != null)
                            aXmlRow.append(vTmp);
                    }

                }
            }
        }

    }

    /**
     * Nella aTokenList vengono contenuti i messaggi dell'interfaccia(oggetti
     * LoocupToken ) che vanno inseriti nel contenitore del parsing html e
     * inoltre aggiunti alla nodo XML contenuto in aXmlRow Le strutture degli
     * oggetti LocupToken sono elencati in ordine di parsing cioè dall'alto in
     * basso.
     * 
     * @param aTokenList
     *            Una lista di elementi della classe (LoocupToken)
     * @param aXmlRow
     * @param aOggType
     * @param aRuleType
     *            Tipo della Regola
     * @param aFormSecQst
     * @param aPrefix
     * @param aRule
     */
    private void addTokensToXml(ArrayList aTokenList, StringBuffer aXmlRow, int aOggType, int aRuleType, Element aFormSecQst, String aPrefix, String aRule) {
        // Aggiungi i tokens per l'interfaccia
        LoocupToken vToken = null;
        // Appends one <Riga Fld="..."/> per token, with fields separated by "|". The fields are:
        // prefix; section code, object code and text (or "||Quest." for the form); object and rule
        // type labels; where-used name; category; variable type and parameter; token image and
        // description; the encoded rule. Tokens 1 to 5 only set the where-used name for the tokens
        // after them, and token 0 is ignored.
        String vWhereIsUsed = "";
        // "[" and "]" become braces and "|" becomes ", ", so the rule cannot split the field list;
        // "[A|B]" becomes "{A, B}".
        String vXMLTranslatedRule = StringUtility.replace(aRule, "[", "{");
        vXMLTranslatedRule = StringUtility.replace(vXMLTranslatedRule, "|", ", ");
        vXMLTranslatedRule = UIXmlUtilities.encodeString(StringUtility.replace(vXMLTranslatedRule, "]", "}"));

        for (int i = 0; i < aTokenList.size(); i++) {
            try {
                vToken = (LoocupToken) aTokenList.get(i);
            } catch (Exception ex) {
                if (aTokenList.get(i) != null) {
                    if ( XmlUtility.isLogRuntimeEnabled()) LogManager.log(UILoocUpRuntime.LOG_CODE, "errore conversione LoocUpToken:" + aTokenList.get(i).getClass().getName());
                }
                // A token that is not a LoocupToken stops the whole method, keeping the rows
                // written so far.
                return;
            }

            switch (vToken.getCodiceToken()) {
                case 0:
                    break;
                // token che indicano l'oggetto in cui la regola è usata
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    vWhereIsUsed = vToken.getKeyName();
                    break;
                default:
                    aXmlRow.append("<Riga Fld=\"");
                    aXmlRow.append( UIXmlUtilities.encodeString( aPrefix ) );
                    if (aOggType == 1) {
                        aXmlRow.append("||");
                        aXmlRow.append("Quest.");
                    } else {
                        Element vSection = null;
                        // The section code comes from the parent for a question and from the
                        // grandparent for a CFD_CFG sub-question; for a section rule it is left
                        // empty.
                        if (aOggType == 3 ) {
                            vSection = aFormSecQst.getParent();
                        } else if (aOggType == 4 ) {
                            vSection = aFormSecQst.getParent().getParent();
                        }
                        if (vSection != null) aXmlRow.append(UIXmlUtilities.encodeString(vSection.attributeValue("Codice", "")));
                        aXmlRow.append('|');
                        aXmlRow.append(UIXmlUtilities.encodeString(aFormSecQst.attributeValue("Codice", "")));
                        aXmlRow.append('|');
                        aXmlRow.append(UIXmlUtilities.encodeString(aFormSecQst.attributeValue("Testo", "")));

                    }
                    aXmlRow.append('|');
                    aXmlRow.append(CfWebRule.getObjTypeDec(aOggType));
                    aXmlRow.append('|');
                    aXmlRow.append(CfWebRule.getRuleTypeDec(aRuleType));
                    aXmlRow.append('|');
                    aXmlRow.append(vWhereIsUsed);

                    aXmlRow.append('|');
                    aXmlRow.append(vToken.getCategName()); // Categoria Token
                    aXmlRow.append('|');
                    aXmlRow.append(vToken.getTipoVarValue()); // Tipo variabile
                    aXmlRow.append('|');
                    aXmlRow.append(vToken.getParametroVarValue()); // Nome
                    // variabile
                    aXmlRow.append('|');
                    aXmlRow.append(UIXmlUtilities.encodeString(vToken.getImage())); // Valore
                    // Token
                    aXmlRow.append('|');
                    aXmlRow.append(UIXmlUtilities.encodeString(vToken.getDescrizione())); // Descrizione
                    // Token
                    aXmlRow.append('|');
                    aXmlRow.append(vXMLTranslatedRule);
                    aXmlRow.append("\"/>");
            }
        }
    }

    /**
     * Controlla le Regole in valore assoluto. Nella Stringa StringBuffer viene
     * restituito gli errori
     */
    public void checkRules(StringBuffer aXmlRow, int aOggType, int aRuleType, Element aFormSecQst) {
        // Parses each rule row on its own. For each row with errors it appends <Riga Fld="..."/>
        // holding the object kind, code and text, PRE or POS, "riga: <n>" (1-based), the escaped
        // row and the cleaned error message.
        CfWebRule vRule = getRule(aOggType, aRuleType, aFormSecQst);
        if (iRuleEnviroment == null)
            buildRuleEnvironment();
        if (vRule != null) {
            int vAbsRowNumber = 0;
            // Scandisci tutte le righe
            for (int i = 0; i < vRule.getRowsCount(); i++) {
                vAbsRowNumber++;
                String vRuleStr = vRule.getRowAt(i);
                // Each row is parsed alone here, unlike translation, which joins all rows first.
                iRuleParser.doParse(vRuleStr);
                if (iRuleParser.hasError()) {
                    aXmlRow.append("<Riga Fld=\"");
                    switch (aOggType) {
                        case 1:
                            aXmlRow.append("FORM|||");
                            break;
                        case 2:
                            aXmlRow.append("SECTION|");
                            aXmlRow.append(aFormSecQst.attributeValue("Codice"));
                            aXmlRow.append('|');
                            aXmlRow.append(aFormSecQst.attributeValue("Testo"));
                            aXmlRow.append('|');
                            break;
                        case 3:
                            aXmlRow.append("QUESTION|");
                            aXmlRow.append(aFormSecQst.attributeValue("Codice"));
                            aXmlRow.append('|');
                            aXmlRow.append(aFormSecQst.attributeValue("Testo"));
                            aXmlRow.append('|');
                            break;
                        case 4:
                            aXmlRow.append("QST CFG|");
                            aXmlRow.append(aFormSecQst.attributeValue("Codice"));
                            aXmlRow.append('|');
                            aXmlRow.append(aFormSecQst.attributeValue("Testo"));
                            aXmlRow.append('|');
                            break;
                    }
                    if (aRuleType == 1)
                        aXmlRow.append("PRE|");
                    else
                        aXmlRow.append("POS|");
                    aXmlRow.append("riga: ");
                    aXmlRow.append(vAbsRowNumber);
                    aXmlRow.append('|');
                    vRuleStr = StringUtility.replace(vRuleStr, "<", "&lt;");
                    vRuleStr = StringUtility.replace(vRuleStr, ">", "&gt;");
                    // "|" in the rule becomes "_e_", so it cannot be read as a field separator.
                    aXmlRow.append(StringUtility.replace(vRuleStr, "|", "_e_"));
                    aXmlRow.append('|');

                    // Elimina gli errori che possono dare problemi
                    String vErrMsg = iRuleParser.getErrorMessage();
                    int vPos = StringUtility.indexOf(vErrMsg, ":");
                    char[] vErrMsgArray = null;
                    if (vPos > 0)
                        vErrMsgArray = vErrMsg.substring(vPos + 1).toCharArray();
                    else
                        vErrMsgArray = vErrMsg.toCharArray();
                    StringBuffer vErrMsgBuf = new StringBuffer();
                    for (int j = 0; j < vErrMsgArray.length; j++) {
                        char c = vErrMsgArray[j];
                        if (c == '\n' || c == '\r' || c == '\t' ) {
                            vErrMsgBuf.append(' ');
                        } else if ( c == '<' ) {
                            vErrMsgBuf.append("&lt;");
                        }else if ( c == '>' ) {
                            vErrMsgBuf.append("&gt;");
                        }else if ( c == '"' ) {
                            vErrMsgBuf.append("&quot;");
                        }else {
                            vErrMsgBuf.append( c );
                        }
                    }
                    aXmlRow.append(vErrMsgBuf);
                    aXmlRow.append("\"/>");
                }
            }
        }
    }

    /**
     * Compone il Nome della Regola da Chiamare
     * 
     * @param aOggType
     *            Tipo Oggetto
     * @param aRuleType
     *            Tipo della Regola
     * @param aFormSecQst
     *            L'Element Dom Form/Section/Question
     * @return il Nome del Metodo
     */

    public String getRuleName(int aOggType, int aRuleType, Element aFormSecQst) {
        // Method name shared by buildRules and execCompiledRule, which find each other only
        // through it. It is rulFrm, rulSec, rulQst or rulQcf, then Pre or Pos, then the object
        // code for anything but the form. Letters, digits and "_" are kept, and any other
        // character becomes its numeric code, so "Q-1" gives "Q451" and "A.B" gives "A46B".
        StringBuffer vRuleName = new StringBuffer();

        switch (aOggType) {
            case 1:
                vRuleName.append("rulFrm");
                break;
            case 2:
                vRuleName.append("rulSec");
                break;
            case 3:
                vRuleName.append("rulQst");
                break;
            case 4:
                vRuleName.append("rulQcf");
                break;
        }
        if (aRuleType == 1) {
            vRuleName.append("Pre");
        } else {
            vRuleName.append("Pos");
        }
        // Aggiungi il Codice oggetto se non e' la Form
        if (aOggType != 1) {
            char[] vObjectCode = aFormSecQst.attributeValue("Codice").toCharArray();
            for (int i = 0; i < vObjectCode.length; i++) {
                if (vObjectCode[i] == '_' || (vObjectCode[i] >= 'A' && vObjectCode[i] <= 'Z') || (vObjectCode[i] >= '0' && vObjectCode[i] <= '9')
                        || (vObjectCode[i] >= 'a' && vObjectCode[i] <= 'z')) {
                    vRuleName.append(vObjectCode[i]);
                } else {
                    vRuleName.append(Math.abs(vObjectCode[i]));
                }
            }
        }
        return vRuleName.toString();
    }

	/**
	 * Sovrascrivibile!
	 * Restituisce la descrizione dell'oggetto e del tipo di regola.
	 * @param aOggType tipo oggetto (form, sezione, domanda, domanda configurata)
	 * @param aRuleType tipo regola (1 = pre regola, altrimenti post regola)
	 * @param aOgg elemento dell'oggetto
	 * @return
	 */
	public String getRuleExtraInfo(int aOggType, int aRuleType, Element aOgg)
	{
		// Header line of a rule in the readable listing: "::T01Form", or a section or question
		// label followed by code and text, then " - Pre Regola" or " - Post Regola" and CRLF.
		StringBuffer vRuleInfo = new StringBuffer();		
		switch(aOggType)
		{
		
			case 1:
				vRuleInfo.append("::T01Form");
				break;
			case 2:
				vRuleInfo.append("::T02Sezione - ");
				break;
			case 3:
				vRuleInfo.append("::T03Domanda - ");
				break;
				
			case 4:
				vRuleInfo.append("::T03Domanda Configurata - ");
				break;
		default:
			break;
		}
		if(aOggType!=1)
		{
			vRuleInfo.append(aOgg.attributeValue("Codice"));
			vRuleInfo.append(" - ");
			vRuleInfo.append(aOgg.attributeValue("Testo"));
		}
		if(aRuleType==1)
		  vRuleInfo.append(" - Pre Regola\r\n");
		else
		  vRuleInfo.append(" - Post Regola\r\n");
		
		return vRuleInfo.toString();
	}

	/**
	 * Decide se compilare o interpretare le regole.
	 *  
	 * @param aExecRuleWithPreCompiletion
	 */
	public void setRuleExecWithPreCompilation(boolean aExecRuleWithPreCompiletion)
	{
		// Switches between interpreted and compiled rules; compiled mode needs the class loaded by
		// loadRuleClass or buildRuleClass.
		iCompileRule = aExecRuleWithPreCompiletion;
	}
	public boolean getRuleExecWithPreCompilation()
	{
		return isCompiledRules();
	}
	public void setPathRuleClass(String aPathRuleClass) 
	{ 
		iPathRulesClass = aPathRuleClass; 
	}
	
	public void setPackageRuleClass(String aPackageRuleClass) 
	{ 
		iPackageRulesClass = aPackageRuleClass; 
	}
	

	/**
	 * Inizializza la definizione dei dati da riepilogare nella gestione form nella
	 * sezione HeaderRiepilogo del form.<br>
	 */
	private void setHeaderRiepilogo()
	{
		// The HeaderRiepilogo element of the form root, created when missing, gets the form
		// description as FormName.
		Element vFormRoot = getXmlForm();
		Element vHR = vFormRoot.element("HeaderRiepilogo");
		if(vHR==null)
			vHR = vFormRoot.addElement("HeaderRiepilogo");
		vHR.addAttribute("FormName",iForm.getDescription());
	}

	
	/**
	 * @return the saveInfoCurrCfg
	 */
	public UISaveInfo getSaveInfoCurrCfg()
	{
		return iSaveInfoCurrCfg;
	}


	/**
	 * @param aKeys chiavi da cui costruire il saveInfoCurrCfg
	 */
	public void setSaveInfoCurrCfg( Element aKeys )
	{
		// A null element keeps the current save information.
		if (aKeys != null )
			iSaveInfoCurrCfg =  new UISaveInfo(aKeys);
	}
	
	public void updateSaveInfo(UISaveInfo aSaveInfo)
	{
		// Prepares save information. A key with mandatory level 3 and a non-editable code is
		// cleared, and for K1 this also requests a description. Otherwise the auxiliary answers
		// CFG_K1, CFG_K2 and CFG_K3 fill the codes when present. A *DE answer sets the description
		// and requests it.
		if(iForm==null || aSaveInfo==null) return;
		boolean vExistAuxResp = iForm.isAuxSectionDefined();
		boolean vRequestDescription = false;
		
		if (aSaveInfo.existKey1())
		{
			if (aSaveInfo.getMandatoryLevel1() == 3 && !aSaveInfo.isCodice1Editable())
			{
				aSaveInfo.setCodice1("");
				vRequestDescription = true;
			} 
			else if(vExistAuxResp)
			{
				String vK1 = iForm.getRespFromForm(null, "CFG_K1");
				if(StringUtility.isNotEmpty(vK1))
				{
					aSaveInfo.setCodice1(vK1);
					aSaveInfo.setFieldsVisible(true);
				}
			}
		}

		if (aSaveInfo.existKey2())
		{
			if (aSaveInfo.getMandatoryLevel2() == 3 && !aSaveInfo.isCodice2Editable())
				aSaveInfo.setCodice2("");
			else if(vExistAuxResp)
			{
				String vK2 = iForm.getRespFromForm(null, "CFG_K2");
				if(StringUtility.isNotEmpty(vK2))
					aSaveInfo.setCodice2(vK2);
			}
		}

		if (aSaveInfo.existKey3())
		{
			if (aSaveInfo.getMandatoryLevel3() == 3 && !aSaveInfo.isCodice3Editable())
				aSaveInfo.setCodice3("");
			else if(vExistAuxResp)
			{
				String vK3 = iForm.getRespFromForm(null, "CFG_K3");
				if(StringUtility.isNotEmpty(vK3))
					aSaveInfo.setCodice3(vK3);
			}
		}
		String vDesc = iForm.getRespFromForm(null, "*DE");
		if(StringUtility.isNotEmpty(vDesc))
		{
			aSaveInfo.setDescrizione(vDesc);
			vRequestDescription=true;
		}
		// Written on every call, so false is stored when neither rule asked for a description.
		aSaveInfo.setRequestDescription(vRequestDescription);
	}

	
	/**
	 * Nome da usare per la classe Java che gestirà il form.
	 * @return
	 */
	private String getFormClassName()
	{
		// The form code is made path-safe and cached, so later code changes keep the first name.
		if(iFormClassName==null)
			iFormClassName = "FORM_"+FileUtility.validateStringAsPath(getFormCodice());
		return iFormClassName;
	}

	/**
	 * imposta il documento XML nella classe che gestisce gli aspetti grafici del Form.
	 */
	private void setXmlOnAbstractModulePanel()
	{
		try
		{
			// Only a UIG30Module container is updated; failures are logged.
			if(iContainer!=null && iContainer instanceof UIG30Module)
				((UIG30Module)iContainer).setXMLDocument( iForm.getDocumentXML());
		}
		catch (Exception ex)
		{
			XmlUtility.error(ex);
		}
	}
	
	/**
	 * @return
	 */
	public boolean hasRules()
	{
		// When the check itself fails, rules are assumed present.
		boolean vHasRules = true;
		try
		{
			vHasRules=iRules.hasRules();
		}
		catch (Exception e)
		{
			vHasRules = true;//errore nel test! potrebbe essercene una! 
		}
		return vHasRules;
	}

	/**
	 * Utilizza il documento passato per recuperare i setup di runtime.
	 * @param aXMLSetup
	 */
	public void applySetup(Document aXMLSetup)
	{
		boolean vDetachSetup=false;
		if (iXMLSetup == null)
		{
			if(iForm!=null)
			{
				Document vXmlFormDocument=getXmlFormAsDocument();
				if(vXmlFormDocument!=null)
				{
					// Reached only when a form exists; in both constructors iForm is still null
					// here, so the first setup comes from aXMLSetup alone.
					iXMLSetup = (Element) getXmlForm().selectSingleNode("Setup/Program/G30/Setup");
					if (iXMLSetup == null)
						iXMLSetup = addSetupNode(vXmlFormDocument, null);
					else
						vDetachSetup=true;
				}
			}
		}
		if (aXMLSetup != null )
		{
			// A setup found in the form is swapped for an empty Setup under the same G30 before
			// new values are merged.
			if(vDetachSetup)
			{
				Element vG30=iXMLSetup.getParent();
				iXMLSetup.detach();
				iXMLSetup = vG30.addElement("Setup");
			}
			// Dom/Ris shape: each Dom whose Ris has a Code adds an attribute named by the Dom's
			// Code; <Dom Code="AZIOK"><Ris Code="SAV"/></Dom> sets AZIOK="SAV".
			if (aXMLSetup.selectSingleNode("//Dom/Ris") != null)
			{
				List vDomList = aXMLSetup.selectNodes("//Dom");
				for (int i = 0; i < vDomList.size(); i++)
				{
					Element vDom = (Element) vDomList.get(i);
					Element vRis = vDom.element("Ris");
					if (vRis != null)
					{
						if (vRis.attributeValue("Code") != null)
						{
							if (iXMLSetup == null)
							{
								iXMLSetup = DocumentHelper.createElement("Setup");
							}
							iXMLSetup.addAttribute(vDom.attributeValue("Code"), vRis.attributeValue("Code"));
						}
					}
				}
			}
			else if (aXMLSetup.selectSingleNode("/*/Setup") != null)
			{
				Element vSecList = (Element) aXMLSetup.selectSingleNode("/*/Setup");
				if (vSecList != null)
				{
					List vAtrList = vSecList.attributes();
					for (int i = 0; i < vAtrList.size(); i++)
					{
						Attribute vAtr = (Attribute) vAtrList.get(i);
						if (vAtr != null)
						{
							if (vAtr.getValue() != null)
							{
								if (iXMLSetup == null)
								{
									iXMLSetup = DocumentHelper.createElement("Setup");
								}
								iXMLSetup.addAttribute(vAtr.getName(), vAtr.getValue());
							}
						}
					}
				}
			}
			else
			{
				// SecList/Setup shape, copied the same way.
				Element vSecList = (Element) aXMLSetup.selectSingleNode("/*/SecList/Setup");
				if (vSecList != null)
				{
					List vAtrList = vSecList.attributes();
					for (int i = 0; i < vAtrList.size(); i++)
					{
						Attribute vAtr = (Attribute) vAtrList.get(i);
						if (vAtr != null)
						{
							if (vAtr.getValue() != null)
							{
								if (iXMLSetup == null)
								{
									iXMLSetup = DocumentHelper.createElement("Setup");
								}
								iXMLSetup.addAttribute(vAtr.getName(), vAtr.getValue());
							}
						}
					}
				}
			}
			if(XmlUtility.isLogRuntimeEnabled() && iXMLSetup!=null && aXMLSetup!=null )
			{
				LogManager.log(UILoocUpRuntime.LOG_CODE,"UILoocUpRuntime.setXml - INPUT :"+aXMLSetup.asXML());
				LogManager.log(UILoocUpRuntime.LOG_CODE,"UILoocUpRuntime.setXml - OUTPUT:"+iXMLSetup.asXML());
			}
			// RIS="1" or any IMR value turns on setEseguiRisalitaImmagini; nothing here turns it
			// off.
			boolean vEseguiRisalita = "1".equals(getSetupValue("RIS"));
			String vFormatoImmagine = getSetupValue("IMR");
			if(vEseguiRisalita || vFormatoImmagine!=null)
				setEseguiRisalitaImmagini(true);
		}

        Boolean vAddAuxSection = null;
        Boolean vIsRulesRunning = null;
        Boolean vIsRulesRunningOnSectionChange = null;
        Boolean vCompileRule = null;
        String vUpdateService = null;
        String vOutRisType = null;
        String vInputRisType = null;
        String vFmtNum = null;

		if (iXMLSetup != null)
		{
			// When AddAuxSection is absent, the auxiliary section defaults to on for a TREE form
			// and to off otherwise.
			String vFormType = iXMLSetup.attributeValue("FormType", "");
			if (StringUtility.equals(vFormType, "TREE"))
				iAddAuxSection = "1".equals(iXMLSetup.attributeValue("AddAuxSection", "1"));
			else
				iAddAuxSection = "1".equals(iXMLSetup.attributeValue("AddAuxSection", ""));
			
			String vDefault = "QUESTION";
			// Execution SECTION, QUESTION (the default) or SINGQST keeps rules on; any other value
			// turns them off.
			String vExecution = iXMLSetup.attributeValue("Execution", vDefault);

			if (StringUtility.equals(vExecution, "SECTION"))
			{
				iIsRulesRunning = true;
			}
			else if (StringUtility.equals(vExecution, "QUESTION"))
			{
				iIsRulesRunning = true;
			}
			else if (StringUtility.equals(vExecution, "SINGQST"))
			{
				iIsRulesRunning = true;
			}
			else
			{
				iIsRulesRunning = false;
			}
			
			// Any Compile value other than STATIC, absence included, means interpreted rules.
			iCompileRule = "STATIC".equals(iXMLSetup.attributeValue("Compile","DYNAMIC"));

			// UpdSvc defaults to CFSER_02, also when the attribute is present but empty.
			iUpdateService = iXMLSetup.attributeValue("UpdSvc","CFSER_02");// impostato da setup
			if(StringUtility.isEmpty(iUpdateService))
			{
				iUpdateService = "CFSER_02";// ripristina default
			}
			// SaveAut "Yes", in any letter case, turns automatic save on.
			setSaveAuto("Yes".equalsIgnoreCase(iXMLSetup.attributeValue("SaveAut")));
			// ReqDesc is applied only when the attribute exists, so isRequestDescription can stay
			// null.
			if(iXMLSetup.attribute("ReqDesc")!=null)
				setRequestDescription("Yes".equalsIgnoreCase(iXMLSetup.attributeValue("ReqDesc")));
		}
		else
		{
			// Without any setup, rules run interpreted.
			iIsRulesRunning = true;
			iCompileRule = false;
		}
		if(iXMLSetup!=null)
		{
			// Formats already decided, by a constructor or an earlier call, are kept.
			if(iXmlRespTypeOutput == -1)
			{
				vOutRisType = iXMLSetup.attributeValue("OutputType");
                if(vOutRisType!=null)
                	iXmlRespTypeOutput = XmlResponseType.decodeXmlRespType(vOutRisType);
			}
			if(iXmlRespTypeInput == -1)
			{
				vInputRisType = iXMLSetup.attributeValue("InputType");
				if(vInputRisType!=null)
					iXmlRespTypeInput = XmlResponseType.decodeXmlRespType(vInputRisType);
			}
			// FmtNum NATURAL gives natural formatting; any other value gives table formatting.
			vFmtNum = iXMLSetup.attributeValue("FmtNum");
			if(vFmtNum!=null)
			{
				if ("NATURAL".equals(vFmtNum) )
					setNumberAsFixedLength(false);
				else
					setNumberAsFixedLength(true);
			}
		}
		if (iFunInput != null)
		{
			String vParam = iFunInput.getParametroOggetto1();
			// Table management: when the input format is undecided, both formats become 1. The
			// auxiliary section is off unless set, rules run interpreted unless Execution is set,
			// and numbers always use table formatting.
			if ("T-".equals(vParam))
			{
		        if(iXmlRespTypeInput == -1)
		        {
					iXmlRespTypeOutput = 1;
					iXmlRespTypeInput = 1;
				}
				Attribute vAddAuxSecAtr = iXMLSetup != null ? iXMLSetup.attribute("AddAuxSection") : null;
				if (vAddAuxSecAtr == null)
				{
					iAddAuxSection = false;
				}
				Attribute vExecAtr = iXMLSetup != null ? iXMLSetup.attribute("Execution") : null;
				if (vExecAtr == null)
				{
					iIsRulesRunning = true;
					iCompileRule = false;
				}
				setNumberAsFixedLength(true);
				iNumberFormat = null;
			}
			else if ("Q-".equals(vParam) || "C-".equals(vParam))
			{
		        // Q- and C- functions: undecided formats become 0, the auxiliary section is on
		        // unless set, and rules run interpreted unless Execution is set.
		        if(iXmlRespTypeInput == -1)
					iXmlRespTypeInput = 0;
		        if(iXmlRespTypeOutput == -1)
					iXmlRespTypeOutput = 0;
				Attribute vAddAuxSecAtr = iXMLSetup != null ? iXMLSetup.attribute("AddAuxSection") : null;
				if (vAddAuxSecAtr == null)
					iAddAuxSection = true;
				Attribute vExecAtr = iXMLSetup != null ? iXMLSetup.attribute("Execution") : null;
				if (vExecAtr == null) // attiva regole se non indicato
				{
					iIsRulesRunning = true;
					iCompileRule = false;
				}

			}
			else
			{
				// The loop only logs, and only while DEBUG_LOOC_UP is on.
				Enumeration vk = iFunInput.getParamVarList().keys();
				while (DEBUG_LOOC_UP && vk.hasMoreElements())
					LogManager.log(UILoocUpRuntime.LOG_CODE, "K=" + vk.nextElement() + " =" + iFunInput.getParamVarList().get(vk));

				// I PARAMETRI DI LANCIO FORNISCONO
				// IL FORMATO DATI I/O
				String vParamValue = null;
				// For GRA_EMU both formats become 5 whatever was decided. Otherwise the XMLO and
				// XMLI parameters decode the undecided ones, with "3" as default.
				if("GRA_EMU".equals(iFunInput.getCodiceOggetto1()))
				{
					iXmlRespTypeOutput = 5;
				}
				else if (iXmlRespTypeOutput ==-1)
				{
					vParamValue = iFunInput.getParamValue("XMLO", "3");
					iXmlRespTypeOutput = XmlResponseType.decodeXmlRespType(vParamValue);
				}

				if ("GRA_EMU".equals(iFunInput.getCodiceOggetto1()))
				{
					iXmlRespTypeInput = 5;
				}
				else if (iXmlRespTypeInput ==-1)
				{
					vParamValue = iFunInput.getParamValue("XMLI", "3");
					iXmlRespTypeInput = XmlResponseType.decodeXmlRespType(vParamValue);
				}
				// NRFMT applies only without FmtNum: TABLE gives table formatting, and any other
				// value is kept as the natural number format.
				if (vFmtNum==null)
				{
					vParamValue = iFunInput.getParamValue("NRFMT");
					if (vParamValue != null)
					{
						if ("TABLE".equals(vParamValue))
						{
							setNumberAsFixedLength(true);
							iNumberFormat = null;
						}
						else
						{
							setNumberAsFixedLength(false);
							iNumberFormat = vParamValue;
						}
					}
				}
				// For other functions the auxiliary section is off, and rules are off, unless the
				// setup says otherwise.
				Attribute vAddAuxSecAtr = iXMLSetup != null ? iXMLSetup.attribute("AddAuxSection") : null;
				if (vAddAuxSecAtr == null)
					iAddAuxSection = false;
				Attribute vExecAtr = iXMLSetup != null ? iXMLSetup.attribute("Execution") : null;
				if (vExecAtr == null) // regole disattivate se non indicato
					iIsRulesRunning = false;
			}
		}
		// The control program and method come only from the setup.
		if (iXMLSetup != null)
		{
			iFormControlPgm = iXMLSetup.attributeValue("CTRPGM");
			iFormControlMethod = iXMLSetup.attributeValue("CTRMET");
		}
		// SAVEACTION from the launch parameters reaches the setup only when the setup lacks a
		// non-empty value.
		if (iXMLSetup != null && iFunInput != null && StringUtility.isNotEmpty(iFunInput.getParamValue(SAVEACTION)) && StringUtility.isEmpty(iXMLSetup.attributeValue(SAVEACTION)))
		{
			iXMLSetup.addAttribute(SAVEACTION, iFunInput.getParamValue(SAVEACTION));
		}
	}
	
	/**
	 * Utilizza il nodo aXMLSetup (se presente) per recuperare i dati di setup di runtime.
	 * @param aXmlForm
	 * @param aXMLSetup
	 */
	private Element addSetupNode(Document aXmlForm, Element aXMLSetup)
	{
		// Makes sure the form root has Setup/Program/G30 and appends a Setup under G30. It is
		// empty when aXMLSetup is null and a copy of it otherwise. Returns the appended element.
		Element vXMLSetup = null;
		Element vSetup = aXmlForm.getRootElement().element("Setup");
		if (vSetup == null)
			vSetup = aXmlForm.getRootElement().addElement("Setup");
		Element vProgram = vSetup.element("Program");
		if (vProgram == null)
			vProgram = vSetup.addElement("Program");
		Element vG30 = vProgram.element("G30");
		if (vG30 == null)
			vG30 = vProgram.addElement("G30");
		if (aXMLSetup == null)
			vXMLSetup = vG30.addElement("Setup");
		else
		{
			// createCopy("Setup") copies attributes and content under the name Setup and leaves
			// the given element where it is.
			vXMLSetup = aXMLSetup.createCopy("Setup");
			vG30.add(vXMLSetup);
		}

		return vXMLSetup;
	}

	/**
	 * Verifica se aFunction è abilitata.
	 * @param aFunction
	 * @param aDefaultValue valore di default
	 */
	public boolean isFunctionEnabled(String aFunction, boolean aDefaultValue)
	{
		// YES in any letter case enables, and any other present value disables; an absent
		// attribute or no setup gives aDefaultValue.
		boolean vIsEnabled = aDefaultValue;
		{
			if (iXMLSetup != null)
			{
				String vValue = iXMLSetup.attributeValue(aFunction);
				if (vValue != null)
					vIsEnabled = "YES".equalsIgnoreCase(vValue);
			}
		}
		return vIsEnabled;
	}

	/**
	 * Verifica se aFunction è disabilitata.
	 * @param aFunction
	 */
	public boolean isFunctionDisabled(String aFunction)
	{
		// Only NO, in any letter case, disables; absent means not disabled.
		boolean vIsDisabled = false; 
		if (iXMLSetup != null)
			vIsDisabled = "NO".equalsIgnoreCase(iXMLSetup.attributeValue(aFunction));
		return vIsDisabled;
	}

	/**
	 * Verifica se aFunction è abilitata.
	 * @param aFunction
	 */
	public boolean isFunctionEnabled(String aFunction)
	{
		// Anything but NO counts as enabled, an absent attribute included.
		boolean vIsEnabled = true;
		if (iXMLSetup != null)
			vIsEnabled = !"NO".equalsIgnoreCase(iXMLSetup.attributeValue(aFunction));
		return vIsEnabled;
	}
	
	/**
	 * Restituisce un valore utile per la gestione della risposta.
	 * @param aQuestion codice domanda di cui cercare la risposta
	 * @return valore utile per la gestione della risposta.
	 */
	public String getSetupValue(String aQuestion)
	{
		return getSetupValue(aQuestion, null);
	}

	/**
	 * Restituisce un valore utile per la gestione della risposta.
	 * @param aQuestion codice domanda di cui cercare la risposta
	 * @param aDefaultValue valore restituito se non c'è setup o aQuestion è null
	 * @return valore utile per la gestione della risposta.
	 */
	public String getSetupValue(String aQuestion, String aDefaultValue)
	{
		// The default applies only without a setup or with a null name; with a setup, a missing
		// attribute gives null. For example, getAziEnter returns "EXT" only when there is no
		// setup.
		String vSetupValue = aDefaultValue;
		if (iXMLSetup != null && aQuestion != null)
			vSetupValue = iXMLSetup.attributeValue(aQuestion);
		return vSetupValue;
	}

	/**
	 * Restituisce il tipo attributo di descrizione estesa da visualizzare in funzione del setup EXTDESC.
	 * @return tipo attributo descrizione estesa
	 */
	public int getExtDescType()
	{
		// EXTDESC L100 gives 1001 and L150 gives 1002, ignoring letter case; otherwise 1003.
		int vExtDescType = 1003;
		if(iXMLSetup!=null)
		{
			String vCode = iXMLSetup.attributeValue("EXTDESC");

			if("L100".equalsIgnoreCase(vCode) )
				vExtDescType = 1001;
			else if("L150".equalsIgnoreCase(vCode) )
				vExtDescType = 1002;
		}
		return vExtDescType;
	}
	
	/**
	 * @return the formPresentation
	 */
	public int getFormPresentation()
	{
		return iForm.getFormType();
	}
	
    public int getXmlResponseType()
    {
        return iXmlRespTypeOutput;
    }
    public int getXmlResponseTypeInput()
    {
        return iXmlRespTypeInput;
    }

    /**
	 * Cambia il tipo di presentazione del form.
	 * @param aFormPresentation tipo di presentazione del form
	 */
	public void setFormPresentation(int aFormPresentation)
	{
		getForm().setFormPresentation(aFormPresentation);
	}

	
	/**
	 * Costruisce l'XPath della domanda con quel codice.
	 * @param aQstCode codice domanda, eventualmente composto con "_:_"
	 * @return XPath della domanda.
	 */
	public String getQstXPathForForm(String aQstCode)
	{
		StringBuffer vXPath = new StringBuffer("/");
		// The check uses > 0, so a code starting with "_:_" takes the plain Oggetto branch.
		// StringTokenizer treats each of '_', ':' and '_' as a separate delimiter, so names
		// containing '_' or ':' are split as well. Example: "SEC_:_2" gives
		// "//SEC[position()=2]".
		if (aQstCode.indexOf("_:_") > 0)
		{
			StringTokenizer vTok = new StringTokenizer(aQstCode, "_:_");
			while (vTok.hasMoreTokens())
			{
				String vToken = vTok.nextToken();
				int vRipNum = -1;
				try
				{
					vRipNum = Integer.parseInt(vToken);
				}
				catch (Exception ex)
				{
					vRipNum = -1;
				}
				if (vRipNum > 0)
					vXPath.append("[position()=" + vRipNum + "]");
				else
				{
					vXPath.append("/");
					vXPath.append(vToken);
				}
			}
		}
		else
		{
			vXPath.append("/Oggetto[@Codice='" + aQstCode + "']");
		}
		return vXPath.toString();
	}

	/**
	 * Restituisce la definizione XML del form come stringa.
	 * @return String
	 */
	public String getXmlAsString()
	{
		String vXmlFormAsString = null;
		try
		{
			vXmlFormAsString = iForm.getXmlAsString();
		}
		catch (Exception e)
		{
		}
		return vXmlFormAsString;
	}


	public Element getXmlForm()
	{
		Element vXmlForm = null; 
		try
		{
			vXmlForm = iForm.getFormRootElement();  
		}
		catch(Exception exc) {
			XmlUtility.error(exc);
			vXmlForm = null;
		}
		
		return vXmlForm ;
	}

	public Document getXmlFormAsDocument()
	{
		try
		{
			return iForm.getDocumentXML();
		}
		catch(Exception exc)
		{
			XmlUtility.error(exc);
			return null;
		}
	}
	
	public void clearAllMsgT()
	{
		iForm.clearAllMsgT();
	}

	/**
	 * Restituisce la lista di tutti i messaggi che si riferiscono a quel codice di tipo
	 * segnalato.<br>
	 * Può essere usato dagli applicativi esterni per evidenziare una domanda con una segnalazione.
	 * @param aMsgType
	 * @return lista di messaggi restituiti.
	 */
	public List getMessageList(int aMsgType)
	{
		return iForm.getMessageList(aMsgType);
	}

	public void addDefaultResponse(String aQstCode, String aResp, String aDec) {
		iForm.addDefaultResponse(aQstCode, aResp, aDec);
	}

	public String getTitolo1() {
		return iForm.getTitolo1();
	}

	public String getTitolo2() {
		return iForm.getTitolo2();
	}

	public void setDefaultResponses(UISaveInfo aCfgKey) {
		if (iForm.isAuxSectionDefined()) {
			// Risposte "aux" di sistema
			String vRis = TelbetixUtility.dateToCode(Calendar.getInstance(), "*YYMD");
			String vDec = TelbetixUtility.decodeObject(SessionManager.getInstance().getTransaction().getClientSessionID(), "D8", "*YYMD",
					vRis);

			if (isNewCfg())
				addDefaultResponse("*DC", vRis, vDec);
			addDefaultResponse("*DM", vRis, vDec);

			vRis = TelbetixUtility.dateToHourCode(Calendar.getInstance(), "I1", "2");
			vDec = vRis.substring(0, 2) + ":" + vRis.substring(2, 4) + ":" + vRis.substring(4, 6);
			if (isNewCfg())
				addDefaultResponse("*IC", vRis, vDec);
			addDefaultResponse("*IM", vRis, vDec);

			if (isNewCfg())
				addDefaultResponse("*UC", getUserCode(), getUserDec());
			addDefaultResponse("*UM", getUserCode(), getUserDec());

			addDefaultResponse("*QU", iForm.getCode(), iForm.getDescription());
			// Per una configurazione esistente il codice K1
			// si prende dal salvataggio corrente

			if (!isNewCfg()) {
				if ((iSaveInfoCurrCfg != null) && iSaveInfoCurrCfg.existKey1()) {
					addDefaultResponse("CFG_K1", iSaveInfoCurrCfg.getCodice1(), "");
				}
			} else {
				if (aCfgKey != null) {
					if (aCfgKey.existKey1()) {
						addDefaultResponse("CFG_K1", aCfgKey.getCodice1(), "");
					}
				}
			}
			if (aCfgKey != null) {
				if (aCfgKey.existKey2()) {
					addDefaultResponse("CFG_K2", aCfgKey.getCodice2(), "");
				}
				if (aCfgKey.existKey3()) {
					addDefaultResponse("CFG_K3", aCfgKey.getCodice3(), "");
				}
			}
		}
		if (aCfgKey != null && StringUtility.isNotEmpty(aCfgKey.getDescrizione())) {
			if (iXmlRespTypeOutput != 1) {
				addDefaultResponse("*DE", aCfgKey.getDescrizione(), "");
				// in descrizione non ho il DEC
			}
		}
	}

	public boolean isTableManagement() {
		return iIsTableManagement;
	}

	public String getCodiceOggetto2Chiamata() {
		return iCodiceOggetto2;
	}

	public String getAsHTMLString__NON_USATO() {
		StringBuffer q = new StringBuffer("Classe = CfWebRuntime");
		q.append(" - Ora Log =").append(DateTimeUtility.getDataOra(true)).append("<br>");
		Field[] vFields = getClass().getDeclaredFields();
		for (int i = 0; i < vFields.length; i++) {
			Field f = vFields[i];
			try {
				q.append("i=").append(i);
				q.append(" varname=").append(f.getName()).append(" =").append(f.get(this)).append(" ")
						.append(" tipo=" + f.getType().toString());
				q.append("<br>");
			} catch (Exception e) {
				XmlUtility.error(e);
			}
		}
		q.append("<br><br>  --- dati FORM ---");

		q.append("<br>");
		if (iForm != null) {
			q.append(iForm.getAsHTMLString());
		} else {
			q.append(" FORM nullo.");
		}
		return q.toString();
	}

	public String getEIUnloadChechedEnabled() {
		return "true";
	}

	public CfWebRules getRules() {
		return iRules;
	}

	public boolean addResponseUser() {
		return iIsUserAddedInBuildupResponses;
	}

	public void setXmlRespType(int aXmlRespType) {
		iXmlRespTypeInput = aXmlRespType;
		iXmlRespTypeOutput = aXmlRespType;
	}

	private void setExtraInfo(Element aElem) {
		aElem.addAttribute("Language", getEILanguage());
		aElem.addAttribute("LangFolder", getEILangFolder());
		aElem.addAttribute("WebupLangFolder", getEIWebupLangFolder());
		aElem.addAttribute("FormPage", getEIPagineQuestionario());
		aElem.addAttribute("Environ", getEISiteEnvironment());
		aElem.addAttribute("SaveAsEnabled", getEISaveAsEnabled());
		aElem.addAttribute("SaveEnabled", getEISaveEnabled());
		aElem.addAttribute("DeleteEnabled", getEIDeleteEnabled());
		aElem.addAttribute("UnloadChecked", getEIUnloadChechedEnabled());
	}

	public Document getStartResponses() {
		return iStartResponses;
	}

	public String getChangedResponses() {
		boolean vDebug = false;

		String vResult = null;
		UIGridColumn[] vCols = { new UIGridColumn("DIF01", LangManager.getMsgDef("MSG.0492", "Sezione"), "", 15, "", "", "", ""),
				new UIGridColumn("DIF02", LangManager.getMsgDef("MSG.0493", "Desc.Sezione"), "", 35, "", "", "", ""),
				new UIGridColumn("DIF03", LangManager.getMsgDef("MSG.0494", "Domanda"), "", 15, "", "", "", ""),
				new UIGridColumn("DIF04", LangManager.getMsgDef("MSG.0541", "Desc.Domanda"), "", 35, "", "", "", ""),
				new UIGridColumn("DIF06", LangManager.getMsgDef("MSG.0495", "Risposta vecchia"), "", 100, "", "", "", ""),
				new UIGridColumn("DIF05", LangManager.getMsgDef("MSG.0496", "Risposta nuova"), "", 100, "", "", "", ""),
				new UIGridColumn("DIF08", LangManager.getMsgDef("MSG.0497", "CFG vecchia"), "", 100, "", "", "", ""),
				new UIGridColumn("DIF07", LangManager.getMsgDef("MSG.0498", "CFG nuova"), "", 100, "", "", "", ""), };
		Vector vRowsVector = new Vector();
		UIGridRow[] vRows = null;

		if (iStartResponses != null) {
			Document vOldRespDoc = (Document) iStartResponses.clone();
			String vstr = getXMLRisposte(null, null, null, null, -1);
			Document vXmlResp = UIXmlUtilities.buildDocumentFromXmlString(vstr);
			Element vFormRoot = iForm.getFormRootElement();
			if (vXmlResp != null) {
				Element vPrevRisposte = (Element) vOldRespDoc.selectSingleNode("/*/Risposte");
				if (vXmlResp.selectSingleNode("/*/Risposte/Risposta") != null) {
					String vXPath = null;
					List vCurrRespList = vXmlResp.selectNodes("/*/Risposte/Risposta");

					if (vDebug) {
						LogManager.log(UILoocUpRuntime.LOG_CODE, "risposte totali=" + vCurrRespList.size());
					}

					// Rimuovo le risposte invariate (stessa risposta e configurazione)
					Hashtable vMultiDom = new Hashtable();
					for (int i = vCurrRespList.size() - 1; i >= 0; i--) {
						Element vCurrResp = (Element) vCurrRespList.get(i);
						String vDomCode = vCurrResp.attributeValue("Dom", "");
						String vRisCode = StringUtility.rightTrim(vCurrResp.attributeValue("Ris", ""));
						String vCfgCode = vCurrResp.attributeValue("Cfg");
						// Cerco ora sullo storico se esiste una risposta a quella
						// domanda.

						vXPath = "Risposta[@Dom=" + XmlUtility.toXPathLiteral(vDomCode) + " and @Ris=" + XmlUtility.toXPathLiteral(vRisCode);
						if (StringUtility.isNotEmpty(vCfgCode)) {
							vXPath = vXPath + " and @Cfg=" + XmlUtility.toXPathLiteral(vCfgCode) + "]";
						} else {
							vXPath = vXPath + "]";
						}
						Element vPrevResp = (vPrevRisposte != null) ? ((Element) vPrevRisposte.selectSingleNode(vXPath)) : null;
						if (vPrevResp != null) {
							vPrevResp.detach();
							vCurrResp.detach();
						}
					}

					vCurrRespList = vXmlResp.selectNodes("/*/Risposte/Risposta");
					if (vDebug) {
						LogManager.log(UILoocUpRuntime.LOG_CODE, "risposte step1=" + vCurrRespList.size());
					}

					// Risposte nuove, senza risposta precedente alla stessa domanda
					for (int i = vCurrRespList.size() - 1; i >= 0; i--) {
						Element vCurrResp = (Element) vCurrRespList.get(i);
						String vDomCode = vCurrResp.attributeValue("Dom", "");
						String vRisCode = StringUtility.rightTrim(vCurrResp.attributeValue("Ris", ""));

						Element vDom = getDomByCode(vFormRoot, vDomCode);
						vXPath = "Risposta[@Dom='" + vDomCode + "']";
						Element vPrevResp = (vPrevRisposte != null) ? ((Element) vPrevRisposte.selectSingleNode(vXPath)) : null;
						if (vPrevResp == null) {
							UIGridRow vRow = new UIGridRow("", "", "", new String[] { (vDom != null) ? (getSection(vDom).attributeValue("Codice")) : "",
									(vDom != null) ? (getSection(vDom).attributeValue("Testo")) : "", vDomCode, (vDom != null) ? (vDom.attributeValue("Testo")) : "",
									"", vRisCode, "", vCurrResp.attributeValue("Cfg", "") });
							vRowsVector.addElement(vRow);

							vCurrResp.detach();
						}
					}
					vCurrRespList = vXmlResp.selectNodes("/*/Risposte/Risposta");
					if (vDebug) {
						LogManager.log(UILoocUpRuntime.LOG_CODE, "risposte step2=" + vCurrRespList.size());
					}

					// Risposte modificate; le domande a risposta multipla restano per il passo successivo
					for (int i = vCurrRespList.size() - 1; i >= 0; i--) {
						Element vCurrResp = (Element) vCurrRespList.get(i);
						String vDomCode = vCurrResp.attributeValue("Dom", "");
						String vRisCode = StringUtility.rightTrim(vCurrResp.attributeValue("Ris", ""));
						String vCfgCode = vCurrResp.attributeValue("Cfg");
						Element vDom = getDomByCode(vFormRoot, vDomCode);
						Element vProp = null;
						if (vDom != null) {
							vProp = vDom.element("Proprieta");
						}

						String vMulti = null;
						if (vProp != null) {
							vMulti = vProp.attributeValue("TACFDA");
						}

						if ("1".equals(vMulti)) {
							vMultiDom.put(vDomCode, vDom);
						} else {
							vXPath = "Risposta[@Dom='" + vDomCode + "']";
							Element vPrevResp = (vPrevRisposte != null) ? ((Element) vPrevRisposte.selectSingleNode(vXPath)) : null;
							UIGridRow vRow = new UIGridRow("", "", "",
									new String[] { (vDom != null) ? (getSection(vDom).attributeValue("Codice")) : "",
											(vDom != null) ? (getSection(vDom).attributeValue("Testo")) : "", vDomCode,
											(vDom != null) ? (vDom.attributeValue("Testo")) : "",
											(vPrevResp != null) ? (vPrevResp.attributeValue("Ris", "")) : "", vRisCode,
											(vPrevResp != null) ? (vPrevResp.attributeValue("Cfg", "")) : "", vCfgCode });

							vRowsVector.addElement(vRow);
							if (vPrevResp != null) {
								vPrevResp.detach();
							}
							vCurrResp.detach();
						}
					}

					vCurrRespList = vXmlResp.selectNodes("/*/Risposte/Risposta");
					if (vDebug) {
						LogManager.log(UILoocUpRuntime.LOG_CODE, "risposte step3=" + vCurrRespList.size());
					}

					for (int i = vCurrRespList.size() - 1; i >= 0; i--) {
						Element vCurrResp = (Element) vCurrRespList.get(i);
						String vDomCode = vCurrResp.attributeValue("Dom", "");
						String vRisCode = StringUtility.rightTrim(vCurrResp.attributeValue("Ris", ""));
						Element vDom = getDomByCode(vFormRoot, vDomCode);
						UIGridRow vRow = new UIGridRow("", "", "", new String[] { (vDom != null) ? (getSection(vDom).attributeValue("Codice")) : "",
								(vDom != null) ? (getSection(vDom).attributeValue("Testo")) : "", vDomCode,
								(vDom != null) ? (vDom.attributeValue("Testo")) : "", "", vRisCode, "", vCurrResp.attributeValue("Cfg", "") });

						vRowsVector.addElement(vRow);
						vCurrResp.detach();
					}
					// Risposte precedenti rimaste senza corrispondenza
					if (vPrevRisposte != null) {
						List vOldRespList = vPrevRisposte.elements("Risposta");
						for (int i = 0; i < vOldRespList.size(); i++) {
							Element vOldResp = (Element) vOldRespList.get(i);
							String vDomCode = vOldResp.attributeValue("Dom");

							Element vDom = getDomByCode(vFormRoot, vDomCode);
							UIGridRow vRow = new UIGridRow("", "", "",
									new String[] { (vDom != null) ? (getSection(vDom).attributeValue("Codice")) : "",
											(vDom != null) ? (getSection(vDom).attributeValue("Testo")) : "", vDomCode,
											(vDom != null) ? (vDom.attributeValue("Testo")) : "", vOldResp.attributeValue("Ris", ""), "",
											vOldResp.attributeValue("Cfg", ""), "" });

							vRowsVector.addElement(vRow);
						}
					}
				}
			}
		}
		if (vRowsVector.size() > 0) {
			if (vDebug) {
				XmlUtility.error("trovate " + vRowsVector.size() + " differenze ");
			}
			vRows = new UIGridRow[vRowsVector.size()];
			for (int i = 0; i < vRows.length; i++) {
				vRows[i] = (UIGridRow) vRowsVector.elementAt(i);
			}
		}
		UIGridXmlObject vTable = new UIGridXmlObject(vCols, vRows);
		vResult = vTable.getXml("", "F(EXB;;)", "", "");

		if (vDebug) {
			FileUtility.write(vResult, new File("c:\\test\\xml_differenze.xml"));
		}

		return vResult;
	}

	private Element getSection(Element aDom) {
		Element vSec = aDom.getParent();
		if ("CFD_CFG".equals(vSec.attributeValue("Parametro")))
			vSec = vSec.getParent();
		return vSec;
	}

	Hashtable iHashDom = new Hashtable();

	private Element getDomByCode(Element vFormRoot, String vDomCode) {
		Element vDom = (Element) iHashDom.get(vDomCode);
		if (vDom == null) {
			vDom = XmlUtility.getDomFromHash(vFormRoot, vDomCode);
			if (vDom != null)
				iHashDom.put(vDomCode, vDom);
		}
		return vDom;
	}

	public boolean isKeyPredefined() {
		boolean vIsKeyPredefined = false;
		if (iFunInput != null) {
			String vKey1 = iFunInput.getParamValue("K1");
			String vKey2 = iFunInput.getParamValue("K2");
			String vKey3 = iFunInput.getParamValue("K3");
			vIsKeyPredefined = (vKey1 != null) || (vKey2 != null) || (vKey3 != null);
		}
		return vIsKeyPredefined;
	}

	public String getKey1Predefined() {
		String vKey = null;
		if (iFunInput != null) {
			vKey = iFunInput.getParamValue("K1");
		}
		return vKey;
	}

	public String getKey2Predefined() {
		String vKey = null;
		if (iFunInput != null) {
			vKey = iFunInput.getParamValue("K2");
		}
		return vKey;
	}

	public String getKey3Predefined() {
		String vKey = null;
		if (iFunInput != null) {
			vKey = iFunInput.getParamValue("K3");
		}
		return vKey;
	}

	public boolean getExitAfterSavePredefined() {
		boolean vExitAfterSavePredefined = false;
		if (iFunInput != null) {
			vExitAfterSavePredefined = ("ASP".equals(iFunInput.getParamValue("Exit")));
		}
		return vExitAfterSavePredefined;
	}

	public boolean isCfgChanged() {
		return isCfgChanged;
	}

	public void setEseguiRisalitaImmagini(boolean iEseguiRisalitaImmagini) {
		this.iEseguiRisalitaImmagini = iEseguiRisalitaImmagini;
	}

	public boolean isEseguiRisalitaImmagini() {
		return iEseguiRisalitaImmagini;
	}

	public String getAziEnter() {
		return getSetupValue("AZIENTER", "EXT");
	}

	public void setSaveAuto(boolean aSaveAut) {
		iSaveAut = aSaveAut;
	}

	public boolean isSaveAuto() {
		return iSaveAut;
	}

	public void setRequestDescription(boolean aReqDesc) {
		iReqDesc = aReqDesc;
	}

	public Boolean isRequestDescription() {
		return iReqDesc;
	}

	// Restituisce l'elemento risposta della domanda *DE, creandolo se manca
	public Element getResponseDecElem() {
		Element vQstDec = (Element) getXmlForm().selectSingleNode("/*/Oggetto/Oggetto[@Codice='ZZZAUX']/Oggetto[@Codice='*DE']");
		if (vQstDec == null)
			return null;
		Element vResponseDec = (Element) vQstDec.selectSingleNode("Risposte/Risposta");
		if (vResponseDec == null) {
			vResponseDec = vQstDec.addElement("Risposte").addElement("Risposta");
		}
		return vResponseDec;
	}

	public boolean isAllKeyNotEditable() {
		boolean vAllKeyNotEditable = true;
		Element vKeys = getXmlForm().element("Key");
		if (vKeys != null) {
			Element vKey1 = vKeys.element("K1");
			if (vKey1 != null && !"3".equals(vKey1.attributeValue("Mod"))) {
				vAllKeyNotEditable = false;
			} else {
				Element vKey2 = vKeys.element("K2");
				if (vKey2 != null && !"3".equals(vKey2.attributeValue("Mod"))) {
					vAllKeyNotEditable = false;
				} else {
					Element vKey3 = vKeys.element("K3");
					if (vKey3 != null && !"3".equals(vKey3.attributeValue("Mod"))) {
						vAllKeyNotEditable = false;
					}
				}
			}
		}
		return vAllKeyNotEditable;
	}

	private Document controlResponse__(String aResponse) throws CfWebRuntimeException {
		// G 30 - Controllo risposta globale - fase REC.CTR
		String vF = "F(G30;" + getSetupValue("CTRPGM", "CFSER_02") + ";" + getSetupValue("CTRMET", "REC.CTR") + ") 1(" + getForm().getTipo() + ";"
				+ getForm().getParametro() + ";" + getForm().getCode() + ") 2(;;) 3(;;) 4(;;) 5(;;)";
		UIFunctionDecoder vFunDec = new UIFunctionDecoder(vF);
		UIFunInputStructure vFun = vFunDec.getFunInput();
		vFun.setInput(aResponse);
		return iCom.readFromAs400(vFun);
	}

	public VerificaConfigurazione verCfg(String aMode) {
		return null;
	}

	public UIFunInputStructure getFunInput() {
		return iFunInput;
	}

	private static boolean iAddNullElem = true;

	private static boolean iIsLogComEnabled = false;

	private static boolean iIsLogRuntimeEnabled = false;

	public static String iLogCode = null;
}
