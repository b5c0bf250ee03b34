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
import org.dom4j.Node;

public class CfWebRuntime {

	public static String PACKAGE_FORM_CLASS = "_form";
	/**
	 * Prefix of a second object code that marks a table element as new.
	 */
	public static final String IS_NEW_TABLE_ELEMENT = "*NEW;";
	public static boolean DEBUG_LOOC_UP = LogManager.isDebugMode();

	public static final boolean DEBUG_FREE_CFG_LOCK = false;
	public static final boolean SALVA_XML_RIEPILOGO = false;
	public static final boolean STOP_REFRESH = true;

	static final String TMP_BUILDUP_FOLDER_NAME = "tmp";
	public static final String PRE_R = "RUL_PRE";
	public static final String POS_R = "RUL_POS";

	public static final String DOM = "D";
	public static final String SEZ = "S";
	public static final String QST = "Q";

	public static final String REBUILD_ALLTIMES = "ALLTIMES";
	public static final String REBUILD_NEVER = "NEVER";
	public static final String REBUILD_DEFAULT = "DEFAULT";

	// DIRECTORY INFO

	private String iFunzione = null;

	String iPathRulesClass = null;
	String iPackageRulesClass = null;

	protected boolean iIsNewCfg_ = false; // c'e' la necessita di porglielo
											// direttamente sul
											// filledform...
	protected boolean iEndState = false;
	protected boolean iErrorState = false;

	protected CfWebForm iForm = null;
	protected CfWebFilledForm iFilledForm = null;
	protected CfWebFilledFormList iFilledFormList = null;

	protected StringBuffer iExtraMessage = null;

	protected boolean iOverWrite = false;

	protected CfWebComunication iCom = null;

	protected String iPathFormPages = null;

	protected String[] iAllImgInfo = null;

	// LINGUA
	protected String iWebKey = null;
	protected UserInfo iUserInfo = null;
	protected String iLanguage = null;// codice lingua usata vedi class CfWebLang

	protected String iAs400LangCode = null;// codice lingua usata come:
											// 'IT','EN' ecc...

	protected String iWebupLangFolder = null;// codice cartella lingua nel
												// runtime: 'ita', 'usa' ecc..

	private static final String WEBUP1_SITE_ENVIRONMENT = null;

	protected Stack<CfWebForm> iWebStack = null;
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

	protected String iMethodForReadConfigurationList = "LIS.CF";

	protected String iBuildupConfiguratioFilterPageUrl = null;

	// --------------------------------------------------------------------------
	// ------------------------------------------------------------------//
	// ---------------- INIZIO PARTE DI ESECUIZIONE BUILDUP ---------------//
	// --------------------------------------------------------------------------

	// alcune variabili di stato
	private UIFunInputStructure iFunInput = null;
	private boolean iIsRulesRunning = true;
	private boolean iCompileRule = false;
	boolean iCfgSaved = false;
	CfWebRules iRules = null;
	protected String iInitMessage = null;

	private int iXmlRespTypeOutput = -1;
	private int iXmlRespTypeInput = -1;

	boolean iAddAuxSection = false;
	RuleExecInfoVector iRuleExecInfoVector = new RuleExecInfoVector(0, 1);

	/**
	 * Index of the next step to run; execution stops when a question or a dialog has to be shown.
	 */
	int iStep = 0;// prossimo step da eseguire fermarsi quando deve venire
					// presentata una domanda o una dialog

	private String iLastQueryString = null;

	private boolean iIsTableManagement = false;
	private UISaveInfo iSaveInfoCurrCfg = null;
	private Object iContainer = null; // runtime Swing chiamante.
	private String iCodiceOggetto2 = null;
	public boolean iIsCalledFromDialog = false;
	private String iBaseSectionCode = null;

	public Class iFormClass = null;
	public RuleEnviroment iRuleEnviroment = null;
	public RuleParser iRuleParser = null;

	private String iFormClassName = null;

	private String iRebuildMode = null;
	private SimpleCompiler iSimpleCompiler;

	private Document iStartResponses = null;
	protected boolean isCfgChanged = false;

	private String iFormControlPgm = null;
	private String iFormControlMethod = null;

	private Element iXMLSetup = null;
	private boolean iEseguiRisalitaImmagini = false;

	public static final int EXTDESC_L100 = 1001;
	public static final int EXTDESC_L150 = 1002;
	public static final int EXTDESC_MULTIROW = 1003;
	public static final String SAVEACTION = "SAVEACTION";

	private String iUpdateService;
	private boolean iSaveAut;
	private Boolean iReqDesc = null;
	protected String iSetMode;
	private String iPostFormRuleExecutionErrorMessage;

	public CfWebRuntime(Document aXmlForm, Document aXmlResp, int aXmlOutputRespType, String aFunzione,
			boolean aNumberAsFixedLength, boolean aIsDebugMode, String aSetMode) throws CfWebRuntimeException {

		XmlUtility.enableLogRuntime(aIsDebugMode);
		XmlUtility.enableLogCom(DEBUG_LOOC_UP);

		iWebStack = new Stack<CfWebForm>();
		iSecondaryWebStack = new Stack<CfWebForm>();
		XmlUtility.setAddNullElemToOggList(false);
		Document vXmlForm = aXmlForm;
		// A form containing Riga rows is converted to the G30 layout first, because everything
		// below reads the Service, Oggetto, Key and Risposte nodes of that layout.
		if (vXmlForm.selectSingleNode("//Riga") != null) {
			GenericXmlToG30Xml vGeneric = new GenericXmlToG30Xml(vXmlForm, false);
			vXmlForm = vGeneric.getG30Xml();
			vGeneric.clear();
		}

		// If the Service node or its Funzione attribute cannot be decoded, the function falls back
		// to aFunzione and iFunInput stays null, so every later use of iFunInput is guarded.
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

		// With -1 the input and output response types keep their default of -1.
		if (aXmlOutputRespType != -1) {
			iXmlRespTypeInput = aXmlOutputRespType;
			iXmlRespTypeOutput = aXmlOutputRespType;
		}

		setNumberAsFixedLength(aNumberAsFixedLength);
		// check presenza Setup
		Document vDocSetup = getDocSetup(vXmlForm);
		applySetup(vDocSetup);
		if (iXMLSetup != null) {
			addSetupNode(vXmlForm, iXMLSetup);
		}

		iCompileRule = false;
		iAddAuxSection = false;

		iCom = new CfWebComunication(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID(), iFunzione);
		iCom.setUpdateService(iUpdateService);
		Element vSecListElem = null;
		// The form root must contain an Oggetto element, otherwise this throws
		// NullPointerException.
		vSecListElem = vXmlForm.getRootElement().element("Oggetto");
		vSecListElem.addAttribute("NodeType", "300");

		if (XmlUtility.isLogRuntimeEnabled()) {
			if (DEBUG_LOOC_UP)
				LogManager.log(UILoocUpRuntime.LOG_CODE, "CfWebRuntime --- TEST");

			List vv = vXmlForm.selectNodes("//Risposte/Risposta");
			if (!vv.isEmpty() && DEBUG_LOOC_UP)
				LogManager.log(UILoocUpRuntime.LOG_CODE, "risposte caricate");
		}

		iForm = new CfWebForm(vXmlForm, aXmlResp, iCom, iRules, true, aNumberAsFixedLength, iXmlRespTypeInput,
				aSetMode);

		if (XmlUtility.isLogRuntimeEnabled()) {
			List vv = iForm.getDocumentXML().selectNodes("//Risposte/Risposta");
			if (!vv.isEmpty() && DEBUG_LOOC_UP)
				LogManager.log(UILoocUpRuntime.LOG_CODE, "risposte caricate 2");
		}

		iFilledForm = new CfWebFilledForm(iCom, iPathFormPages, WEBUP1_SITE_ENVIRONMENT);
		iFilledForm.setFormOgg(iForm.getFormOgg());
		// setXML returning false means no stored responses were loaded, so the configuration is
		// treated as new.
		setIsNewCfg(!iFilledForm.setXML(aXmlResp, iXmlRespTypeInput, iForm.isAuxSectionDefined()));
		iFilledForm.setUser(null);

		// The fifth object is taken as the configuration IDO only when it is of type CF, its
		// parameter equals parameter plus code of the first object, and the object exists on the
		// host.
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
			List vv = iForm.getDocumentXML().selectNodes("//Risposte/Risposta");
			if (!vv.isEmpty() && DEBUG_LOOC_UP)
				LogManager.log(UILoocUpRuntime.LOG_CODE, "risposte caricate 3");
		}

		// The Key of the response document is preferred; the form's Key is used when there is no
		// response or it has none.
		Element vKey = null;
		if (aXmlResp != null)
			vKey = aXmlResp.getRootElement().element("Key");

		if (vKey == null)
			vKey = vXmlForm.getRootElement().element("Key");

		iSaveInfoCurrCfg = new UISaveInfo(vKey);

		// Button status is computed last, after the new-configuration flag and the save info are
		// set.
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
		iIsCalledFromDialog = aIsCalledFromDialog;
		iCodiceOggetto2 = aCodiceOggetto2;

		XmlUtility.enableLogRuntime(LogManager.isDebugMode());
		XmlUtility.enableLogCom(DEBUG_LOOC_UP);
		setNumberAsFixedLength(aNumberAsFixedLength);
		iSetMode = aSetMode;

		// Only logging; a null aFunInput would throw here, and the empty catch keeps that from
		// stopping the constructor.
		try {
			if (DEBUG_LOOC_UP)
				XmlUtility.out("CfWebRuntime - costruttore - passato XmlForm=\n", aXmlForm.asXML(), " \n\nFunInput=\n",
						aFunInput.toString());
		} catch (Exception e) {
		}

		// Unlike the other constructor, a Funzione that cannot be decoded is not caught here and
		// ends construction with an exception.
		if (aFunInput == null) {
			String vFunInputStr = null;
			vFunInputStr = aXmlForm.getRootElement().element("Service").attributeValue("Funzione");
			UIFunctionDecoder vFunInpDec = new UIFunctionDecoder(vFunInputStr);
			iFunInput = vFunInpDec.getFunInput();
		} else
			iFunInput = aFunInput;

		iRebuildMode = iFunInput.getParamValue("REBUILD", REBUILD_DEFAULT);
		iFunzione = iFunInput.getFunzione();
		// Table management mode is selected only when the first object parameter is exactly "T-".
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
		XmlUtility.checkTipoDomanda(vNewXml);
		Document vDocSetup = getDocSetup(vNewXml);
		applySetup(vDocSetup);
		iCom.setUpdateService(iUpdateService);

		if (iIsRulesRunning)
			iRules = new CfWebRules(vNewXml, iFunInput.getCodiceOggetto1());

		// Rules must exist before buildFilledForm and CfWebForm, which both receive iRules.
		setIsNewCfg(!buildFilledForm(vNewXml, null, iFunInput));

		Document vXmlResp = iFilledForm.getXmlDocument();
		// A clone of the starting responses is kept apart, so later edits to the filled form leave
		// this snapshot unchanged.
		if (vXmlResp != null)
			iStartResponses = (Document) vXmlResp.clone();
		if (iXMLSetup != null) {
			addSetupNode(vNewXml, iXMLSetup);
		}

		iForm = new CfWebForm(vNewXml, vXmlResp, iCom, iRules, iIsCalledFromDialog, isNumberAsFixedLength(),
				iXmlRespTypeInput, iSetMode);

		buildRuleEnvironment();

		if (iRuleParser != null) {
			iRuleParser.setDebugRule(LogManager.isDebugMode());
		}

		// The form must have at least one Key element. When there is a second one, its non-empty
		// K1 to K3 codes overwrite those of the first, and it is then removed from the form.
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
		iSaveInfoCurrCfg = new UISaveInfo(vKey);

		// When a second Key came in, no code for the second object was passed and a fifth-object
		// IDO is set, the filled form gets the merged keys of the first Key.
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
					// This changes the key object returned by the save info in place before it is
					// set back.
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

		iWebStack = new Stack<CfWebForm>();
		iSecondaryWebStack = new Stack<CfWebForm>();

		if (iFilledForm == null || iFilledForm.getXML() == null) {
			setIsNewCfg(true);
		} else { // set messaggi
			// An existing configuration is still treated as new when the second object code starts
			// with *NEW;.
			if (!isNewCfg() && iCodiceOggetto2 != null) {
				// controllo se stato impostato codiceOggetto2 contiene *NEW;
				setIsNewCfg(StringUtility.startsWith(iCodiceOggetto2, IS_NEW_TABLE_ELEMENT));
			}
			Element vFFMsg = iFilledForm.getXML().element("Messaggi");
			if (vFFMsg != null) {
				Element vMessaggio = vFFMsg.element("Messaggio");
				// Messages are passed to the form only when the Messaggi node has at least one
				// Messaggio child.
				if (vMessaggio != null) {
					iForm.addMessages(vFFMsg);
				}
			}
		}
		setButtonsStatus();
		if (!iSaveAsEnabled && !iSaveEnabled && !iDeleteEnabled)
			if (CfWebRuntime.DEBUG_LOOC_UP)
				XmlUtility.error("CfWebRuntime - view Mode ON ");

		// The rule environment is built a second time here, after the keys and the
		// new-configuration flag are final.
		if (!iIsRulesRunning)
			iRules = null;
		else {
			buildRuleEnvironment();
		}

	}

	/**
	 * Returns null when the form is null or has no Setup node; otherwise a new document whose root
	 * Base wraps the Setup element taken out of the form.
	 */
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
				// Walks the children last to first because each one is detached inside the loop;
				// going backwards keeps the remaining indexes of the live list valid.
				for (int i = vChildList.size() - 1; i >= 0; i--) {
					vChild = (Element) vChildList.get(i);
					vAtrList = vChild.attributes();
					for (int j = 0; j < vAtrList.size(); j++) {
						vAtr = (Attribute) vAtrList.get(j);
						// Child attributes are copied up onto the Setup element, so a later child
						// overwrites an earlier one with the same attribute name; since the loop
						// runs backwards, the first child in document order wins.
						vSetup.addAttribute(vAtr.getName(), vAtr.getValue());
					}
					vChild.detach();
				}
			}
		}
		if (vSetup != null) {
			String vXmlSetup = "<Base/>";
			vDocSetup = UIXmlUtilities.buildDocumentFromXmlString(vXmlSetup);
			// The Setup element is detached from the form and moved under a new Base root, so
			// after this call the form document no longer holds it.
			vDocSetup.getRootElement().add((Node) vSetup.detach());
		}
		return vDocSetup;
	}

}
