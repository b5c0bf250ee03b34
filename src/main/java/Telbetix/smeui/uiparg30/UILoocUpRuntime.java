package Telbetix.smeui.uiparg30;

import Telbetix.djava.cfweb.CfWebException;
import Telbetix.djava.cfweb.CfWebFilledForm;
import Telbetix.djava.cfweb.CfWebForm;
import Telbetix.djava.cfwebexec.CfWebRuntime;
import Telbetix.djava.cfwebexec.CfWebRuntimeException;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.XmlResponseType;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UISaveInfo;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionObject;
import Telbetix.smeui.uiparg30.guiPanel.UISectionObject;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Runtime Swing dei questionari G30 (LoocUp): estende il runtime del questionario con la gestione
 * della sezione corrente e del pannello che la presenta, delle risposte date nelle domande, della
 * disposizione posizionale dei campi, del salvataggio e della verifica della configurazione.
 */
public class UILoocUpRuntime extends CfWebRuntime {

	public static final LogManager.LOGGER LOG_CODE = LogManager.LOGGER.G30;

	/** Chiave della lista risposte con il codice della sezione corrente (vedi CfWebRuntime.forward) */
	static final String CURR_SEC_CODE = "_WTX_CURR_SEC_CODE_";

	/** runtime Swing chiamante (modulo, dialogo, servizio) */
	public Object iContainer = null;
	/** azione richiesta dopo il controllo 5250: 0 nessuna, 1 salva, 2 esci */
	public int iActionAfter5250Control = 0;
	/** esito dell'ultimo controllo 5250 */
	public boolean iEsitoControllo5250 = false;

	protected MainGuiFrame iMainFrame = null;
	protected Window iParentWindow = null;
	protected Dimension iDialogDim = null;
	protected ActionEnterInterface iActionEnter = null;
	protected String iPrePopulateIfStatusEmpty = null;

	private UIAbstractFormPanelInterface iFormPanel = null;
	private UISectionObject iCurrSectionObject = null;
	private boolean iSearchRequested = false;
	private boolean iCfgModified = false;
	private boolean iCfgSavedByRuntime = false;
	private boolean iDisposizioneDomandeVerticale = false;
	private boolean iWaitingProgramCallResponse = false;
	private List<Exception> iErrorMessages = new ArrayList<Exception>();
	private Hashtable<Integer, Integer> iEmptyFields = new Hashtable<Integer, Integer>();
	private Hashtable<String, Vector<String>> iDependencies = new Hashtable<String, Vector<String>>();
	/** posizioni dei campi della sezione corrente: per domanda {rigaT, colT, estT, rigaI, colI, estI, rigaD, colD, estD} */
	private int[][] iPositions = null;
	private Element iKeyAfterSave = null;

	public UILoocUpRuntime(UIFunInputStructure aFunInput, Document aXmlForm, Object aContainer, MainGuiFrame aMainFrame, boolean aIsManagedInDialog,
			String aCodiceOggetto2, String aSetMode) throws CfWebRuntimeException {
		super(aXmlForm, aFunInput, aContainer, aIsManagedInDialog, aCodiceOggetto2, true, aSetMode);
		iContainer = aContainer;
		iMainFrame = aMainFrame;
		// In this constructor the main frame is also the parent of the windows this runtime opens.
		iParentWindow = aMainFrame;
	}

	public UILoocUpRuntime(UIFunInputStructure aFunInput, Document aXmlForm, Object aContainer, MainGuiFrame aMainFrame, Window aParent,
			boolean aIsManagedInDialog, boolean aNumberAsFixedLength, String aSetMode) throws CfWebRuntimeException {
		super(aXmlForm, aFunInput, aContainer, aIsManagedInDialog, null, aNumberAsFixedLength, aSetMode);
		iContainer = aContainer;
		iMainFrame = aMainFrame;
		// A missing parent falls back to the main frame.
		iParentWindow = (aParent != null) ? aParent : aMainFrame;
	}

	public UILoocUpRuntime(Document aXmlForm, Document aXmlResp, Object aContainer, Dimension aDialogDim, ActionEnterInterface aActionEnter,
			int aXmlResponseType, String aFunzione, boolean aNumberAsFixedLength, String aSetMode) throws CfWebRuntimeException {
		super(aXmlForm, aXmlResp, aXmlResponseType, aFunzione, aNumberAsFixedLength, LogManager.isDebugMode(), aSetMode);
		iContainer = aContainer;
		iDialogDim = aDialogDim;
		iActionEnter = aActionEnter;
		// This constructor receives no frame, so the main frame is looked up statically. A Window
		// container is preferred as the parent.
		iMainFrame = MainGuiFrame.getFramePrincipale();
		iParentWindow = (aContainer instanceof Window) ? (Window) aContainer : iMainFrame;
	}

	/**
	 * Runtime senza finestra, usato per ottenere le risposte del questionario.
	 * @param aPrePopulateIfStatusEmpty se valorizzato, le risposte di default sono impostate anche in assenza di stato
	 */
	public UILoocUpRuntime(Document aXmlForm, Document aXmlResp, Object aContainer, Dimension aDialogDim, String aPrePopulateIfStatusEmpty,
			int aXmlResponseType, String aFunzione, boolean aNumberAsFixedLength, String aSetMode) throws CfWebRuntimeException {
		super(aXmlForm, aXmlResp, aXmlResponseType, aFunzione, aNumberAsFixedLength, LogManager.isDebugMode(), aSetMode);
		iContainer = aContainer;
		iDialogDim = aDialogDim;
		// Neither frame nor parent window is set here, so init would pass null parents to the
		// panel constructors.
		iPrePopulateIfStatusEmpty = aPrePopulateIfStatusEmpty;
	}

	// ------------------------------------------------------------------ form e contenitore

	@Override
	public CfWebForm getForm() {
		return super.getForm();
	}

	@Override
	public CfWebFilledForm getFilledForm() {
		return super.getFilledForm();
	}

	public Object getContainer() {
		return iContainer;
	}

	public UIAbstractFormPanelInterface getFormPanel() {
		return iFormPanel;
	}

	protected void setFormPanel(UIAbstractFormPanelInterface aFormPanel) {
		iFormPanel = aFormPanel;
	}

	public Oggetto getFormOgg() {
		return getForm().getFormOgg();
	}

	/**
	 * @return la larghezza del contenitore del questionario (schermo se non disponibile)
	 */
	public double getContainerWidth() {
		// Order of preference: panel, container, requested dialog size, then screen. Components
		// not yet laid out report width 0, hence the > 0 tests.
		if (iFormPanel instanceof Component && ((Component) iFormPanel).getWidth() > 0)
			return ((Component) iFormPanel).getWidth();
		if (iContainer instanceof Component && ((Component) iContainer).getWidth() > 0)
			return ((Component) iContainer).getWidth();
		if (iDialogDim != null)
			return iDialogDim.getWidth();
		return Toolkit.getDefaultToolkit().getScreenSize().getWidth();
	}

	public boolean showSectionTree() {
		return getForm().isNavioTreeVisible();
	}

	/**
	 * @return true se le risposte si presentano come testo semplice (setup TXTPLN=1)
	 */
	public boolean isTextPlain() {
		// Setup values are compared as strings; anything other than "1", including the default
		// "0", means false.
		return "1".equals(getSetupValue("TXTPLN", "0"));
	}

	public boolean isEditable() {
		return isBtnSaveEnabled() || isBtnSaveAsEnabled();
	}

	public void setEnabledInputFields(boolean aEnabled) {
	}

	public boolean isDisposizioneDomandeVerticale() {
		return iDisposizioneDomandeVerticale;
	}

	public void setDisposizioneDomandeVerticale(boolean aDisposizioneDomandeVerticale) {
		iDisposizioneDomandeVerticale = aDisposizioneDomandeVerticale;
	}

	public boolean isSearchRequested() {
		return iSearchRequested;
	}

	public void setSearchRequested(boolean aSearchRequested) {
		iSearchRequested = aSearchRequested;
	}

	public boolean isWaitingProgramCallResponse() {
		return iWaitingProgramCallResponse;
	}

	public boolean isCfgModified() {
		return iCfgModified;
	}

	public void setCfgModified(boolean aCfgModified) {
		iCfgModified = aCfgModified;
	}

	public boolean isCfgSaved() {
		return iCfgSavedByRuntime;
	}

	public boolean isCopyOfTableElement() {
		return getForm().isCopyOfTableElement();
	}

	public String getErrorMsgDuplicateQstCode() {
		return getForm().getErrorMsgDuplicateQstCode();
	}

	/**
	 * Registra un errore avvenuto nella costruzione del questionario e lo mostra nel pannello.
	 */
	public void addErrorMessage(Exception aException) {
		iErrorMessages.add(aException);
		String vMsg = (aException instanceof UIG30Exception) ? ((UIG30Exception) aException).getMessaggi() : aException.getMessage();
		String vTitolo = (aException instanceof UIG30Exception) ? ((UIG30Exception) aException).getTitolo() : LangManager.getMessage("MSG.0002");
		// The exception is recorded even when no panel exists yet or its message is null. Only the
		// display is skipped.
		if (iFormPanel != null && vMsg != null)
			iFormPanel.setErrorMessage(vMsg, vTitolo);
	}

	// ------------------------------------------------------------------ inizializzazione

	/**
	 * Prepara il form: runtime, risposte, risposte di default e, per le form ad albero con regole
	 * precompilate, il caricamento della classe delle regole.
	 * @return gli avvertimenti del caricamento delle regole
	 */
	public ArrayList init_NEW() throws UIG30Exception {
		// The form receives its runtime before responses are loaded. Default responses are applied
		// only after the loaded ones.
		getForm().setRuntime(this);
		try {
			getForm().setResponses(getFilledForm(), iSetMode);
		} catch (CfWebException exc) {
			// Rewrapped so that callers of init see only UIG30Exception.
			throw new UIG30Exception(exc.getMessage(), LangManager.getMessage("MSG.0002"));
		}
		setDefaultResponses(getSaveInfoCurrCfg());
		ArrayList vWarningList = null;
		// The rule class is loaded only for tree forms with rules running and precompilation on. A
		// load failure becomes a warning instead of stopping init.
		if (getForm().getFormType() == UIAbstractFormPanel.FORM_TREE && isRulesRunning() && getRuleExecWithPreCompilation()) {
			try {
				vWarningList = loadRuleClass();
			} catch (CfWebRuntimeException exc) {
				vWarningList = new ArrayList();
				vWarningList.add(exc.getMessage());
			}
		}
		return vWarningList;
	}

	/**
	 * Costruisce il pannello del questionario secondo il tipo di presentazione (10 schede,
	 * 11 albero, 12 domande) e si posiziona sulla prima sezione visibile.
	 * @return il pannello
	 */
	public UIAbstractFormPanelInterface init() throws UIG30Exception {
		ArrayList vWarningList = init_NEW();
		// The first section must be current before the panel is built and before its error message
		// is read below.
		getFirstSection();
		Window vParent = (iParentWindow != null) ? iParentWindow : iMainFrame;
		UIAbstractFormPanel vPanel = null;
		switch (getForm().getFormType()) {
		case UIAbstractFormPanel.FORM_TABBED:
			vPanel = new UIFormTabbedPanel(iMainFrame, this, vParent);
			break;
		case UIAbstractFormPanel.FORM_TREE:
			vPanel = new UIFormTreePanel(iMainFrame, this, vParent);
			break;
		case UIAbstractFormPanel.FORM_ONESEC:
			vPanel = new UIFormG30Panel(iMainFrame, this, vParent);
			break;
		default:
			// Any other form type aborts init before a panel is set.
			throw new UIG30Exception(LangManager.getMessage("LAB.0196"), LangManager.getMessage("MSG.0002"));
		}
		setFormPanel(vPanel);
		if (vWarningList != null && !vWarningList.isEmpty())
			vPanel.showWarningMessage(CfWebRuntimeException.getMessage(vWarningList), LangManager.getMessage("TIT.0064"));
		// The message is read with the call that also removes the message node.
		String vErrorMsg = (iCurrSectionObject != null) ? iCurrSectionObject.getErrorMessageAndRemoveMsgNode() : null;
		if (StringUtility.isNotEmpty(vErrorMsg)) {
			// Response type 0 uses MSG.0247; every other type uses MSG.0248.
			vErrorMsg = (getXmlResponseType() == 0) ? LangManager.getMessage("MSG.0247", vErrorMsg) : LangManager.getMessage("MSG.0248", vErrorMsg);
			vPanel.setErrorMessage(vErrorMsg, LangManager.getMessage("TIT.0043"));
		}
		return vPanel;
	}

	/**
	 * Come init, con le domande presentate in colonna (pannello a domande).
	 */
	public UIAbstractFormPanelInterface initDialog() throws UIG30Exception {
		setDisposizioneDomandeVerticale(true);
		// Unlike init, warnings from rule loading are discarded here.
		init_NEW();
		getFirstSection();
		Window vParent = (iParentWindow != null) ? iParentWindow : iMainFrame;
		// This is always the question panel, whatever the form type.
		UIFormG30Panel vPanel = new UIFormG30Panel(iMainFrame, this, vParent);
		setFormPanel(vPanel);
		return vPanel;
	}

	// ------------------------------------------------------------------ sezioni

	public UISectionObject getCurrSectionObject() {
		return iCurrSectionObject;
	}

	public void setCurrSectionObject(UISectionObject aSection) {
		iCurrSectionObject = aSection;
		// Cached positions and empty-field markers describe the previous section's layout, so they
		// must be reset on every section change.
		iPositions = null;
		iEmptyFields.clear();
		// The form's current section code changes only when the new section has XML.
		if (aSection != null && aSection.iXmlSection != null)
			getForm().setCurrSectionCode(aSection.getCodice());
	}

	/**
	 * @return la sezione corrente, la prima visibile se nessuna è ancora corrente
	 */
	public UISectionObject getG30Section() throws UIG30Exception {
		if (iCurrSectionObject == null)
			return getFirstSection();
		return iCurrSectionObject;
	}

	/**
	 * Si posiziona sulla prima sezione visibile eseguendone le regole di ingresso.
	 */
	public UISectionObject getFirstSection() throws UIG30Exception {
		Element vSection = getForm().getXmlSection(null);
		if (vSection == null)
			throw new UIG30Exception(LangManager.getMessage("MSG.0273"), LangManager.getMessage("MSG.0002"));
		// Entry-rule failures are logged, not thrown, so a faulty rule does not block opening the
		// form.
		if (isRulesRunning()) {
			try {
				execSectionPreRules(vSection);
				execAllQstRules(vSection);
			} catch (Exception exc) {
				LogManager.error(LOG_CODE, exc);
			}
		}
		// The first section is always flagged first. It is flagged last only if the form says so
		// too.
		vSection.addAttribute(UISectionObject.IS_FIRST, "1");
		if (getForm().isLastSection(vSection))
			vSection.addAttribute(UISectionObject.IS_LAST, "1");
		UISectionObject vSecObj = new UISectionObject(vSection, this);
		setCurrSectionObject(vSecObj);
		return vSecObj;
	}

	private Hashtable<String, String> getCurrentSectionResponses() {
		Hashtable<String, String> vLista = new Hashtable<String, String>();
		// Only the current section code is passed on. The map is empty when no section is current.
		if (iCurrSectionObject != null)
			vLista.put(CURR_SEC_CODE, iCurrSectionObject.getCodice());
		return vLista;
	}

	private UISectionObject buildSectionFromForm() throws UIG30Exception {
		String vCode = getForm().getCurrSectionCode();
		Element vSection = null;
		// Code ZZZZZZ reuses the current section's XML and marks it last. A current section must
		// therefore exist here.
		if ("ZZZZZZ".equals(vCode)) {
			vSection = iCurrSectionObject.iXmlSection;
			vSection.addAttribute(UISectionObject.IS_LAST, "1");
		} else {
			vSection = StringUtility.isEmpty(vCode) ? null : getForm().getXmlSection(vCode);
			// An empty or unknown code falls back to the form's last section code. If that also
			// fails, an exception is thrown.
			if (vSection == null && StringUtility.isNotEmpty(getForm().getLastSectionCode()))
				vSection = getForm().getXmlSection(getForm().getLastSectionCode());
		}
		if (vSection == null)
			throw new UIG30Exception(LangManager.getMessage("MSG.0273"), LangManager.getMessage("MSG.0002"));
		UISectionObject vSecObj = new UISectionObject(vSection, this);
		setCurrSectionObject(vSecObj);
		return vSecObj;
	}

	/**
	 * Avanza alla sezione successiva eseguendo le regole; con messaggi terminali resta sulla
	 * sezione corrente, che riporta i messaggi.
	 */
	public UISectionObject forwardLoocUp() throws UIG30Exception {
		if (iCurrSectionObject == null)
			return getFirstSection();
		// forward updates the form's current section code, and the section object is then rebuilt
		// from that code.
		forward(null, getCurrentSectionResponses());
		return buildSectionFromForm();
	}

	/**
	 * Torna alla sezione precedente.
	 */
	public UISectionObject backLoocUp() throws UIG30Exception {
		// On the first section, or with no current section, nothing moves and the same object is
		// returned.
		if (iCurrSectionObject == null || iCurrSectionObject.isFirstSection())
			return iCurrSectionObject;
		try {
			loocUpBack(getCurrentSectionResponses());
		} catch (java.util.EmptyStackException exc) {
			return iCurrSectionObject;
		}
		return buildSectionFromForm();
	}

	/**
	 * Va alla sezione indicata (in avanti o indietro secondo la sua posizione). Senza codice esegue
	 * l'autocompletamento: avanza finché la sezione resta la stessa (messaggi o domande da compilare)
	 * o si arriva all'ultima.
	 */
	public UISectionObject goToSection(String aSectionCode) throws UIG30Exception {
		if (aSectionCode == null) {
			UISectionObject vSec = (iCurrSectionObject == null) ? getFirstSection() : iCurrSectionObject;
			String vPrevCode = null;
			// The loop stops at the last section or when forwarding returns the same code (rules
			// kept it there). For example, A→B→B stops at B; this guard prevents an endless loop.
			while (vSec != null && !vSec.isLastSection() && !StringUtility.equals(vPrevCode, vSec.getCodice())) {
				vPrevCode = vSec.getCodice();
				vSec = forwardLoocUp();
			}
			return vSec;
		}
		int vTarget = -1;
		int vCurrent = -1;
		List<Element> vSections = getSections();
		for (int i = 0; i < vSections.size(); i++) {
			String vSecId = vSections.get(i).attributeValue(UISectionObject.SEC_ID);
			if (StringUtility.equals(vSecId, aSectionCode))
				vTarget = i;
			if (iCurrSectionObject != null && StringUtility.equals(vSecId, iCurrSectionObject.getCodice()))
				vCurrent = i;
		}
		// Direction comes from the list indices. For example, target 2 and current 5 give "back".
		// A target that is not found (-1) gives "back" unless the current section is also not
		// found.
		goToSection(null, getCurrentSectionResponses(), aSectionCode, (vTarget >= vCurrent) ? "forward" : "back");
		return buildSectionFromForm();
	}

	/**
	 * @return la sezione (figlia dell'Oggetto del form) che contiene la domanda, null se non è in una sezione
	 */
	public static Element getSectionElement(Element aQuestion) {
		Element vElem = (aQuestion == null) ? null : aQuestion.getParent();
		while (vElem != null) {
			Element vForm = vElem.getParent();
			// Climbs one level per step until the grandparent is the root element, i.e. root >
			// form Oggetto > section. A question at or above that depth yields null.
			if (vForm != null && vForm.getParent() != null && vForm.getParent().isRootElement())
				return vElem;
			vElem = vForm;
		}
		return null;
	}

	/**
	 * @return la sezione del codice dato (SecId)
	 */
	public Element getSection(String aSecCode) {
		return getForm().getXmlSection(aSecCode);
	}

	/**
	 * @return la sezione visibile di posizione data
	 */
	public Element getSection(int aIndex) {
		List<Element> vSections = getVisibleSections();
		// An out-of-range index returns null rather than throwing.
		return (aIndex >= 0 && aIndex < vSections.size()) ? vSections.get(aIndex) : null;
	}

	/**
	 * @return la sezione corrente
	 */
	public Element getSection() {
		return (iCurrSectionObject == null) ? null : iCurrSectionObject.iXmlSection;
	}

	private List<Element> getVisibleSections() {
		List<Element> vVisible = new ArrayList<Element>();
		for (Element vSec : getSections()) {
			Element vProp = vSec.element("Proprieta");
			// Visible means Proprieta/@VI equals "1". A section without Proprieta counts as
			// hidden.
			if (vProp != null && "1".equals(vProp.attributeValue("VI")))
				vVisible.add(vSec);
		}
		return vVisible;
	}

	public int getVisibleSectionCount() {
		return getVisibleSections().size();
	}

	/**
	 * @return l'albero delle sezioni (Oggetto Codice/Testo) per la navigazione
	 */
	public Document getXmlTree() {
		Document vDoc = DocumentHelper.createDocument();
		Element vRoot = vDoc.addElement("UiTelbetix").addElement("Oggetti");
		addTreeNodes(vRoot, getXmlForm().element("Oggetto"));
		return vDoc;
	}

	private void addTreeNodes(Element aTreeParent, Element aFormParent) {
		if (aFormParent == null)
			return;
		List vChildren = aFormParent.elements("Oggetto");
		for (int i = 0; i < vChildren.size(); i++) {
			Element vSec = (Element) vChildren.get(i);
			Element vProp = vSec.element("Proprieta");
			// Hidden sections, ZZZAUX and sections without a SEC_ID are skipped together with
			// their children, because recursion only follows included nodes.
			if (vProp == null || !"1".equals(vProp.attributeValue("VI")) || "ZZZAUX".equals(vSec.attributeValue("Codice")))
				continue;
			if (vSec.attribute(UISectionObject.SEC_ID) == null)
				continue;
			Element vNode = aTreeParent.addElement("Oggetto");
			vNode.addAttribute("Tipo", "");
			vNode.addAttribute("Parametro", "");
			// The tree code is the SEC_ID, not the section's Codice attribute. Tipo and Parametro
			// are left empty.
			vNode.addAttribute("Codice", vSec.attributeValue(UISectionObject.SEC_ID));
			vNode.addAttribute("Testo", vSec.attributeValue("Testo", ""));
			addTreeNodes(vNode, vSec);
		}
	}

	/**
	 * @return la struttura del form (copia dell'xml senza risposte)
	 */
	public Document getXmlFormStruct() {
		// A copy is used so that detaching Risposte leaves the live form untouched.
		Document vDoc = DocumentHelper.createDocument(getXmlForm().createCopy());
		List vRisposte = vDoc.selectNodes("//Risposte");
		for (int i = 0; i < vRisposte.size(); i++)
			((Element) vRisposte.get(i)).detach();
		return vDoc;
	}

	// ------------------------------------------------------------------ risposte

	private void afterResponseChanged(UIQuestionObject aQuestion, boolean aUpdatePanel) {
		setCfgModified(true);
		// le regole post (che possono impostare le risposte di altre domande) chiedono di
		// ripresentare il form, come le domande che dipendono dalla risposta
		boolean vUpdateForm = false;
		if (isRulesRunning()) {
			try {
				vUpdateForm = executeQuestionPostRules(aQuestion);
			} catch (Exception exc) {
				LogManager.error(LOG_CODE, exc);
			}
		}
		Vector<String> vDependent = iDependencies.get(aQuestion.getQuestionCode());
		// The panel refreshes only when a refresh was requested and either the post rules ask for
		// one or dependents are registered.
		if (aUpdatePanel && iFormPanel != null && (vUpdateForm || (vDependent != null && !vDependent.isEmpty())))
			iFormPanel.refresh(UIAbstractFormPanel.REFRESH_FORM_FULL);
	}

	private Element getRisposteElement(UIQuestionObject aQuestion) {
		Element vRisposte = aQuestion.getXmlResponses();
		if (vRisposte == null)
			vRisposte = aQuestion.getXmlQuestion().addElement("Risposte");
		return vRisposte;
	}

	private static void fillRisposta(Element aRisposta, UIQuestionObject aQuestion, String aTipo, String aParametro, String aValue, String aDec) {
		aRisposta.addAttribute("Dom", aQuestion.getQuestionCode());
		aRisposta.addAttribute("Ris", aValue == null ? "" : aValue);
		aRisposta.addAttribute("Dec", aDec == null ? "" : aDec);
		// Tipo and Parametro are written only for a real type; an empty type or "**" leaves them
		// absent.
		if (StringUtility.isNotEmpty(aTipo) && !"**".equals(aTipo)) {
			aRisposta.addAttribute("Tipo", aTipo);
			aRisposta.addAttribute("Parametro", aParametro == null ? "" : aParametro);
		}
	}

	public void setResponse(UIQuestionObject aQuestion, String aTipo, String aParametro, String aValue, String aDec, boolean aUpdatePanel) {
		setResponse(aQuestion, aTipo, aParametro, aValue, aDec, aUpdatePanel, true, false);
	}

	public void setResponse(UIQuestionObject aQuestion, String aTipo, String aParametro, String aValue, String aDec, boolean aUpdatePanel,
			boolean aIsValidResponse) {
		setResponse(aQuestion, aTipo, aParametro, aValue, aDec, aUpdatePanel, aIsValidResponse, false);
	}

	/**
	 * Imposta l'unica risposta della domanda; una risposta non valida viene marcata con Err="1".
	 */
	public void setResponse(UIQuestionObject aQuestion, String aTipo, String aParametro, String aValue, String aDec, boolean aUpdatePanel,
			boolean aIsValidResponse, boolean aIsSubQuestion) {
		Element vRisposte = getRisposteElement(aQuestion);
		List vOld = vRisposte.elements("Risposta");
		// la stessa risposta (il campo perde il fuoco senza modifiche) non ripresenta il form
		boolean vChanged = vOld.size() != 1 || !StringUtility.equals(((Element) vOld.get(0)).attributeValue("Ris"), aValue == null ? "" : aValue);
		for (int i = vOld.size() - 1; i >= 0; i--)
			((Element) vOld.get(i)).detach();
		Element vRisposta = vRisposte.addElement("Risposta");
		fillRisposta(vRisposta, aQuestion, aTipo, aParametro, aValue, aDec);
		// An invalid value is still stored, only flagged.
		if (!aIsValidResponse)
			vRisposta.addAttribute("Err", "1");
		// The subquestion flag is never cleared here; once true it stays true.
		aQuestion.setIsSubQuestion(aIsSubQuestion || aQuestion.isSubQuestion());
		afterResponseChanged(aQuestion, aUpdatePanel && vChanged);
	}

	/**
	 * Imposta la risposta in posizione aRespNum (0 = prima, negativa = risposta unica); le posizioni mancanti vengono aggiunte vuote.
	 */
	public void setResponseAt(UIQuestionObject aQuestion, String aTipo, String aParametro, String aValue, String aDec, int aRespNum) {
		// una posizione negativa indica la risposta unica della domanda
		if (aRespNum < 0) {
			setResponse(aQuestion, aTipo, aParametro, aValue, aDec, true);
			return;
		}
		Element vRisposte = getRisposteElement(aQuestion);
		List vList = vRisposte.elements("Risposta");
		// Missing positions are padded with empty answers. For example, with two answers and
		// aRespNum 4, empty answers are added at 2, 3 and 4, then 4 is filled.
		while (vList.size() <= aRespNum) {
			fillRisposta(vRisposte.addElement("Risposta"), aQuestion, null, null, "", "");
			vList = vRisposte.elements("Risposta");
		}
		fillRisposta((Element) vList.get(aRespNum), aQuestion, aTipo, aParametro, aValue, aDec);
		afterResponseChanged(aQuestion, true);
	}

	public void addResponse(UIQuestionObject aQuestion, String aTipo, String aParametro, String aValue, String aDec) {
		// A value already present is ignored: no rules run and nothing is marked modified.
		if (aQuestion.getXmlResponse(aValue) != null)
			return;
		fillRisposta(getRisposteElement(aQuestion).addElement("Risposta"), aQuestion, aTipo, aParametro, aValue, aDec);
		afterResponseChanged(aQuestion, true);
	}

	public void removeResponse(UIQuestionObject aQuestion, String aValue) {
		Element vRisposta = aQuestion.getXmlResponse(aValue);
		// An unknown value is a no-op and does not mark the configuration modified.
		if (vRisposta == null)
			return;
		vRisposta.detach();
		afterResponseChanged(aQuestion, true);
	}

	public void removeAllResponse(UIQuestionObject aQuestion) {
		Element vRisposte = aQuestion.getXmlResponses();
		if (vRisposte == null)
			return;
		List vList = vRisposte.elements("Risposta");
		for (int i = vList.size() - 1; i >= 0; i--)
			((Element) vList.get(i)).detach();
		afterResponseChanged(aQuestion, true);
	}

	/**
	 * Registra le domande da aggiornare quando cambia la risposta della domanda.
	 */
	public void setDependency(UIQuestionObject aQuestion, Vector<String> aDependencyList) {
		if (aDependencyList == null || aDependencyList.isEmpty())
			iDependencies.remove(aQuestion.getQuestionCode());
		else
			iDependencies.put(aQuestion.getQuestionCode(), aDependencyList);
	}

	/**
	 * Cancella le risposte di tutto il form e ricostruisce la sezione corrente.
	 */
	public void clearResponse() {
		getForm().clearResponse();
		setCfgModified(true);
		rebuildCurrentSection();
	}

	/**
	 * Cancella le risposte delle domande modificabili della sezione corrente.
	 */
	public void clearCurrentSectionResponse() {
		Element vSection = getSection();
		if (vSection == null)
			return;
		// Questions with Proprieta/@TACFDH='1' keep their answers. For the others, the whole
		// Risposte element is removed.
		List vRisposte = vSection.selectNodes(".//Oggetto[not(Proprieta/@TACFDH='1')]/Risposte");
		for (int i = 0; i < vRisposte.size(); i++)
			((Element) vRisposte.get(i)).detach();
		setCfgModified(true);
		rebuildCurrentSection();
		if (iFormPanel != null)
			iFormPanel.refresh(0);
	}

	private void rebuildCurrentSection() {
		if (iCurrSectionObject == null)
			return;
		try {
			// The section object is rebuilt on the same XML to reflect the cleared answers; this
			// also resets the cached positions. On failure the old object stays current.
			setCurrSectionObject(new UISectionObject(iCurrSectionObject.iXmlSection, this));
		} catch (UIG30Exception exc) {
			LogManager.error(LOG_CODE, exc);
		}
	}

	/**
	 * @return le domande obbligatorie visibili della sezione corrente senza risposta, null se nessuna
	 */
	public Vector controlMandatoryResponse() {
		Element vSection = getSection();
		if (vSection == null)
			return null;
		Vector vResult = new Vector();
		List vMandatory = vSection.selectNodes(UISectionObject.XPATH_MANDATORY_QST);
		for (int i = 0; i < vMandatory.size(); i++) {
			Element vQst = (Element) vMandatory.get(i);
			// An answer with an empty Ris counts as missing.
			Element vRisp = (Element) vQst.selectSingleNode("Risposte/Risposta[@Ris!='']");
			if (vRisp == null)
				vResult.add(vQst);
		}
		// Returns null instead of an empty vector, so callers test for null.
		return vResult.isEmpty() ? null : vResult;
	}

	/**
	 * Esegue le regole post di tutte le domande della sezione corrente.
	 * @return le domande con messaggi terminali, null se nessuna
	 */
	public Vector executeAllQuestionPostRules() {
		Element vSection = getSection();
		if (vSection == null)
			return null;
		execAllQstRules(vSection);
		Vector vResult = new Vector();
		// Terminal means Tipo 'Terminale' or Livello 90 or more. The 5250 control and verCfg use
		// the same test.
		List vQst = vSection.selectNodes(".//Oggetto[Messaggi/Messaggio[@Tipo='Terminale' or @Livello>=90]]");
		for (int i = 0; i < vQst.size(); i++)
			vResult.add(vQst.get(i));
		return vResult.isEmpty() ? null : vResult;
	}

	/**
	 * Valuta un'espressione con riferimenti alle risposte ([CODICE], [CODICE:inizio:lunghezza])
	 * sulla sezione corrente.
	 */
	public String evaluateExpression(String aExpression) {
		Element vRoot = getXmlForm();
		return UIG30Utility.evaluateExpression(aExpression, iCurrSectionObject, vRoot == null ? null : vRoot.getDocument());
	}

	/**
	 * @return la descrizione estesa da mostrare (vuota se non abilitata)
	 */
	public String manageExtDesc(String aDescExt) {
		if (aDescExt == null)
			return "";
		int vType = getExtDescType();
		// For example, 120 characters with EXTDESC_L100 returns the first 100. Shorter text and
		// other types pass unchanged.
		if (vType == EXTDESC_L100 && aDescExt.length() > 100)
			return aDescExt.substring(0, 100);
		if (vType == EXTDESC_L150 && aDescExt.length() > 150)
			return aDescExt.substring(0, 150);
		return aDescExt;
	}

	// ------------------------------------------------------------------ risposta xml

	public String getXmlResponseAsString() {
		return getForm().getResponse(false, getXmlResponseType(), getUserCode());
	}

	public String getXmlResponseAsFixedString() {
		return getForm().getResponse(false, XmlResponseType.CDATA, getUserCode());
	}

	/**
	 * Scrive nel log le risposte correnti.
	 */
	public void printResponses() {
		LogManager.logMultiLine(LOG_CODE.getCode(), "Risposte G30:\n" + getXmlResponseAsString());
	}

	/**
	 * Scrive nel log l'xml delle domande con le risposte.
	 */
	protected void printXMLQuestionWithResponse() {
		LogManager.logMultiLine(LOG_CODE.getCode(), "Questionario G30:\n" + getXmlAsString());
	}

	/**
	 * @return le risposte in formato griglia (UiTelbetix con Griglia/Righe)
	 */
	public String getRiepilogoPerGriglia(String aFunInputAsString) {
		StringBuffer vXml = new StringBuffer();
		// Values are encoded because they sit inside XML attributes.
		vXml.append("<UiTelbetix><Service Funzione=\"").append(UIXmlUtilities.encodeString(aFunInputAsString)).append("\"/>");
		vXml.append("<Griglia><Colonna Cod=\"SEZ\" Txt=\"Sezione\" Lun=\"30\" IO=\"O\"/><Colonna Cod=\"DOM\" Txt=\"Domanda\" Lun=\"50\" IO=\"O\"/>");
		vXml.append("<Colonna Cod=\"RIS\" Txt=\"Risposta\" Lun=\"15\" IO=\"O\"/><Colonna Cod=\"DEC\" Txt=\"Descrizione\" Lun=\"50\" IO=\"O\"/></Griglia><Righe>");
		for (Element vSec : getSections()) {
			List vRisposte = vSec.selectNodes(".//Oggetto/Risposte/Risposta");
			for (int i = 0; i < vRisposte.size(); i++) {
				Element vRisp = (Element) vRisposte.get(i);
				// The question is the grandparent of the answer: Oggetto/Risposte/Risposta.
				Element vQst = vRisp.getParent().getParent();
				// Fld fields are joined with '|' in the column order SEZ, DOM, RIS, DEC. One row
				// is written per answer.
				vXml.append("<Riga Fld=\"");
				vXml.append(UIXmlUtilities.encodeString(vSec.attributeValue("Testo", ""))).append('|');
				vXml.append(UIXmlUtilities.encodeString(vQst.attributeValue("Testo", ""))).append('|');
				vXml.append(UIXmlUtilities.encodeString(vRisp.attributeValue("Ris", ""))).append('|');
				vXml.append(UIXmlUtilities.encodeString(vRisp.attributeValue("Dec", "")));
				vXml.append("\"/>");
			}
		}
		vXml.append("</Righe></UiTelbetix>");
		return vXml.toString();
	}

	// ------------------------------------------------------------------ regole

	/**
	 * @return xml dei token delle regole del form (matrice token)
	 */
	public String rulesTokenizeAll(String aFunInputAsString) throws CfWebRuntimeException {
		StringBuffer vXml = new StringBuffer();
		vXml.append("<UiTelbetix><Service Funzione=\"").append(UIXmlUtilities.encodeString(aFunInputAsString)).append("\"/><Righe>");
		scanAllRules(vXml, 1002);
		vXml.append("</Righe></UiTelbetix>");
		return vXml.toString();
	}

	/**
	 * Controlla la sintassi di tutte le regole.
	 * @return xml dei messaggi di errore (Messaggi/Messaggio), vuoto se tutte corrette
	 */
	public String rulesCheckAll() {
		ArrayList vErrors = scanAllRules(new StringBuffer(), 1003);
		StringBuffer vXml = new StringBuffer("<Base><Messaggi>");
		// A null error list yields an empty Messaggi element.
		for (int i = 0; vErrors != null && i < vErrors.size(); i++) {
			vXml.append("<Messaggio Tipo=\"Terminale\" Testo=\"").append(UIXmlUtilities.encodeString(String.valueOf(vErrors.get(i)))).append("\"/>");
		}
		vXml.append("</Messaggi></Base>");
		return vXml.toString();
	}

	// ------------------------------------------------------------------ pulsanti

	/**
	 * @return i pulsanti definiti nel form (Buttons/Button)
	 */
	public List getButtonList() {
		return getXmlForm().selectNodes("Buttons/Button");
	}

	public Element getButton(String aKey) {
		// Keys containing an apostrophe are rejected, because they would break the quoted XPath
		// literal below.
		if (aKey == null || aKey.indexOf('\'') >= 0)
			return null;
		return (Element) getXmlForm().selectSingleNode("Buttons/Button[@Key='" + aKey + "' or @Name='" + aKey + "']");
	}

	// ------------------------------------------------------------------ salvataggio

	/**
	 * Divide tipo (2 caratteri) e parametro dell'oggetto risposta.
	 */
	public static String[] splitTipoParametroOggRis(String aTipoParametro) {
		if (aTipoParametro == null)
			return new String[] { "", "" };
		// For example, "ARCLI" gives {"AR","CLI"}, "AR" gives {"AR",""} and null gives two empty
		// strings.
		if (aTipoParametro.length() <= 2)
			return new String[] { aTipoParametro, "" };
		return new String[] { aTipoParametro.substring(0, 2), aTipoParametro.substring(2) };
	}

	/**
	 * @return le chiavi restituite dall'ultimo salvataggio (quelle correnti se il server non ne ha restituite)
	 */
	public Element getKeyAfterSave() {
		return (iKeyAfterSave != null) ? iKeyAfterSave : getSaveInfo();
	}

	public Element getSaveInfo() {
		return (getSaveInfoCurrCfg() == null) ? null : getSaveInfoCurrCfg().getKeyElement();
	}

	private Element write(String aMetodo, UISaveInfo aSaveInfo) throws UIG30Exception {
		// An empty description keeps the stored one.
		if (StringUtility.isNotEmpty(aSaveInfo.getDescrizione()))
			getSaveInfoCurrCfg().setDescrizione(aSaveInfo.getDescrizione());
		// Defaults and keys must be set on the form before the response string is built, or they
		// would not be saved.
		setDefaultResponses(getSaveInfoCurrCfg());
		Oggetto vKey1 = aSaveInfo.existKey1() ? aSaveInfo.getKeyObject1() : null;
		Oggetto vKey2 = aSaveInfo.existKey2() ? aSaveInfo.getKeyObject2() : null;
		Oggetto vKey3 = aSaveInfo.existKey3() ? aSaveInfo.getKeyObject3() : null;
		getForm().setChiaviSalvataggio(vKey1, vKey2, vKey3);
		String vRisposte = getForm().getResponse(false, getXmlResponseType(), getUserCode());
		Document vResp = iCom.scriviConfigurazione(aMetodo, getFormOgg(), vKey1, vKey2, vKey3, vRisposte);
		if (vResp == null)
			throw new UIG30Exception(LangManager.getMessage("MSG.0265"), LangManager.getMessage("MSG.0002"));
		Element vMessaggi = vResp.getRootElement().element("Messaggi");
		Element vKey = (Element) vResp.getRootElement().selectSingleNode("//Key");
		// The key is cloned so it does not stay attached to the server's response document.
		if (vKey != null)
			iKeyAfterSave = (Element) vKey.clone();
		// Saved state changes only when the server returns no Messaggio. Any message leaves the
		// flags as they were, and the returned element may be null.
		if (vMessaggi == null || vMessaggi.element("Messaggio") == null) {
			iCfgSavedByRuntime = true;
			setCfgModified(false);
			getForm().setSaved(true);
			setIsNewCfg(false);
		}
		return vMessaggi;
	}

	/**
	 * Salva con le chiavi indicate.
	 * @return i messaggi del server (null se nessuno)
	 */
	public Element saveAs(UISaveInfo aSaveInfo) throws UIG30Exception {
		// The current keys change before the write, even if the write then fails.
		if (aSaveInfo.existKey1())
			getSaveInfoCurrCfg().setKey("K1", aSaveInfo.getKeyObject1());
		if (aSaveInfo.existKey2())
			getSaveInfoCurrCfg().setKey("K2", aSaveInfo.getKeyObject2());
		if (aSaveInfo.existKey3())
			getSaveInfoCurrCfg().setKey("K3", aSaveInfo.getKeyObject3());
		// Overwrite uses SOV.CF and a new save uses SAV.CF; save() always uses SOV.CF.
		return write(aSaveInfo.getOverwrite() ? "SOV.CF" : "SAV.CF", aSaveInfo);
	}

	/**
	 * Salva con le chiavi correnti.
	 */
	public Element save() throws UIG30Exception {
		return write("SOV.CF", getSaveInfoCurrCfg());
	}

	/**
	 * Copia l'elemento di tabella sulle chiavi indicate.
	 */
	public Element copyTableElement(UISaveInfo aSaveInfo) throws UIG30Exception {
		return saveAs(aSaveInfo);
	}

	/**
	 * @return true se il salvataggio non richiede il dialogo delle chiavi (setup SAVNOCTR=1 o chiavi tutte non modificabili)
	 */
	public boolean checkSaveNoControl() {
		return "1".equals(getSetupValue("SAVNOCTR", "0")) || (isKeyPredefined() && isAllKeyNotEditable());
	}

	/**
	 * @return la funzione che richiede la lista delle configurazioni del questionario
	 */
	public UIFunInputStructure getFunInputConfigList() {
		// Built from the string form of the runtime's function, so the method is set on a new
		// structure.
		UIFunInputStructure vFun = new UIFunctionDecoder(getFunInput().toString()).getFunInput();
		vFun.setMetodo(iMethodForReadConfigurationList);
		return vFun;
	}

	/**
	 * @return la funzione del programma di controllo della gestione tabelle, con in input le risposte in formato fisso
	 */
	public UIFunInputStructure getFunInputForTableManagementControl(String aMetodo) {
		UIFunInputStructure vFun = new UIFunctionDecoder(getFunInput().toString()).getFunInput();
		if (aMetodo != null)
			vFun.setMetodo(aMetodo);
		vFun.setInput(getXmlResponseAsFixedString());
		return vFun;
	}

	/**
	 * Esegue il controllo 5250 della gestione tabelle; l'esito è in iEsitoControllo5250.
	 */
	public void execute5250Control_NEW(UISaveInfo aSaveInfo) {
		UIFunInputStructure vFun = getFunInputForTableManagementControl(null);
		Document vResp = iCom.readFromAs400(vFun);
		Element vMsg = (vResp == null) ? null : (Element) vResp.selectSingleNode("//Messaggi/Messaggio[@Tipo='Terminale' or @Livello>=90]");
		// A null response counts as failure. Action 1 (save) is requested only on success.
		iEsitoControllo5250 = (vResp != null && vMsg == null);
		iActionAfter5250Control = iEsitoControllo5250 ? 1 : 0;
		if (vMsg != null && iFormPanel != null)
			iFormPanel.setErrorMessage(vMsg.attributeValue("Testo"), LangManager.getMessage("MSG.0002"));
	}

	/**
	 * Dopo un controllo 5250 riuscito salva (aAction 4 = salva con nome) o salva sulle chiavi correnti.
	 */
	public Element execute5250ActionAfterControl(UISaveInfo aSaveInfo, int aAction) throws UIG30Exception {
		// Returns null without saving when the last control failed.
		if (!iEsitoControllo5250)
			return null;
		Element vMsg = (aAction == 4) ? saveAs(aSaveInfo) : save();
		// Exit (2) is requested only when the save returned no messages.
		iActionAfter5250Control = (vMsg == null || vMsg.element("Messaggio") == null) ? 2 : 0;
		return vMsg;
	}

	/**
	 * Imposta nella funzione il campo utente della gestione tabelle (posizione aPosition dei parametri).
	 */
	public void setUserFieldInTableManagement(UIFunInputStructure aFunInput, int aPosition) throws UIG30Exception {
		if (aFunInput == null)
			throw new UIG30Exception(LangManager.getMessage("MSG.0002"), LangManager.getMessage("MSG.0002"));
		aFunInput.setInput(getXmlResponseAsFixedString());
		// A null server response raises nothing; only a terminal message throws.
		Document vResp = iCom.readFromAs400(aFunInput);
		Element vMsg = (vResp == null) ? null : (Element) vResp.selectSingleNode("//Messaggi/Messaggio[@Tipo='Terminale' or @Livello>=90]");
		if (vMsg != null)
			throw new UIG30Exception(vMsg.attributeValue("Testo"), LangManager.getMessage("MSG.0002"));
	}

	/**
	 * Carica la configurazione successiva (0) o precedente (1) della lista configurazioni.
	 */
	public void loadNewCfg(int aDirection) throws UIG30Exception {
		String vList = iCom.readConfigListAsString(getFormOgg(), null);
		Document vDoc = (vList == null) ? null : UIXmlUtilities.buildDocumentFromXmlString(vList);
		if (vDoc == null)
			throw new UIG30Exception(LangManager.getMessage("MSG.0273"), LangManager.getMessage("MSG.0002"));
		List vCfgs = vDoc.selectNodes("//Configurazione|//Riga");
		String vCurrent = getSaveInfoCurrCfg().getCodice1();
		int vIndex = -1;
		for (int i = 0; i < vCfgs.size(); i++) {
			Element vCfg = (Element) vCfgs.get(i);
			// A configuration is matched on K1, falling back to its Codice attribute.
			if (StringUtility.equals(vCurrent, vCfg.attributeValue("K1", vCfg.attributeValue("Codice"))))
				vIndex = i;
		}
		// Direction 0 means next and any other value means previous. If the current configuration
		// is not found (-1), direction 0 loads the first one and the other direction fails.
		int vNew = (aDirection == 0) ? vIndex + 1 : vIndex - 1;
		if (vNew < 0 || vNew >= vCfgs.size())
			throw new UIG30Exception(LangManager.getMessage("MSG.0273"), LangManager.getMessage("MSG.0127"));
		Element vCfg = (Element) vCfgs.get(vNew);
		Oggetto vKey = new Oggetto(getSaveInfoCurrCfg().getTipo1(), getSaveInfoCurrCfg().getParametro1(),
				vCfg.attributeValue("K1", vCfg.attributeValue("Codice")), "");
		Document vResp = iCom.readConfig("LET.CF", getFormOgg(), vKey, null, null, null);
		if (vResp == null)
			throw new UIG30Exception(LangManager.getMessage("MSG.0273"), LangManager.getMessage("MSG.0002"));
		// The key changes only after the read succeeds. Old answers are cleared first so none
		// survive from the previous configuration.
		getSaveInfoCurrCfg().setKey("K1", vKey);
		getForm().clearResponse();
		Element vRisposte = (Element) vResp.selectSingleNode("//Risposte");
		if (vRisposte != null)
			getForm().setResponse_RisposteRisposta(vRisposte, true, iSetMode);
		// The newly loaded configuration starts unmodified, positioned on its first section.
		setCfgModified(false);
		getFirstSection();
		if (iFormPanel != null)
			iFormPanel.refresh(0);
	}

	// ------------------------------------------------------------------ funzioni

	/**
	 * F2: esegue sul server il metodo dato con le risposte correnti e riporta i messaggi.
	 */
	public void functionF2Performed(String aMetodo) {
		UIFunInputStructure vFun = getFunInputForTableManagementControl(aMetodo);
		Document vResp = iCom.readFromAs400(vFun);
		// Any message counts here, not only terminal ones, and only the first is shown.
		Element vMsg = (vResp == null) ? null : (Element) vResp.selectSingleNode("//Messaggi/Messaggio");
		if (vMsg != null && iFormPanel != null)
			iFormPanel.showWarningMessage(vMsg.attributeValue("Testo"), LangManager.getMessage("MSG.0127"));
	}

	/**
	 * F1 (versioni precedenti): mostra l'help della sezione corrente.
	 */
	public void functionF1PerformedPreV3R1() {
		if (iFormPanel instanceof UIAbstractFormPanel)
			((UIAbstractFormPanel) iFormPanel).functionF1PerformedPreV3R1();
	}

	// ------------------------------------------------------------------ verifica configurazione

	/**
	 * Verifica la configurazione: scorre tutte le sezioni visibili con le regole e raccoglie le
	 * domande obbligatorie senza risposta e i messaggi terminali.
	 */
	@Override
	public VerificaConfigurazione verCfg(String aMode) {
		VerificaConfigurazione vEsito = new VerificaConfigurazione();
		for (Element vSec : getVisibleSections()) {
			// Rules run on every visible section before the checks, so they can change the answers
			// being checked.
			if (isRulesRunning())
				execAllQstRules(vSec);
			List vMandatory = vSec.selectNodes(UISectionObject.XPATH_MANDATORY_QST);
			for (int i = 0; i < vMandatory.size(); i++) {
				Element vQst = (Element) vMandatory.get(i);
				if (vQst.selectSingleNode("Risposte/Risposta[@Ris!='']") == null)
					vEsito.addErrore(vSec.attributeValue("Codice"), vQst.attributeValue("Codice"),
							LangManager.getMsgDef("MSG.0525", "Errore: la domanda %0 è obbligatoria!", vQst.attributeValue("Testo")));
			}
			List vMsgs = vSec.selectNodes(".//Messaggi/Messaggio[@Tipo='Terminale' or @Livello>=90]");
			for (int i = 0; i < vMsgs.size(); i++) {
				Element vMsg = (Element) vMsgs.get(i);
				// The owner is the Messaggio's grandparent. When it is the section itself, the
				// question code is empty.
				Element vOwner = vMsg.getParent().getParent();
				vEsito.addErrore(vSec.attributeValue("Codice"), vOwner == vSec ? "" : vOwner.attributeValue("Codice"), vMsg.attributeValue("Testo"));
			}
		}
		return vEsito;
	}

	/**
	 * @return le risposte con i messaggi della verifica (Messaggi/Messaggio aggiunti alla radice)
	 */
	public String getResponseAndMessage(VerificaConfigurazione aEsito) {
		String vResp = getXmlResponseAsString();
		// Without messages, or if the response cannot be parsed, the response string is returned
		// unchanged.
		if (aEsito == null || aEsito.getMessaggi().isEmpty())
			return vResp;
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResp);
		if (vDoc == null)
			return vResp;
		Element vMessaggi = vDoc.getRootElement().addElement("Messaggi");
		for (String[] vMsg : aEsito.getMessaggi()) {
			Element vEl = vMessaggi.addElement("Messaggio");
			vEl.addAttribute("Tipo", "Terminale");
			// Every verification message is written as terminal, level 90.
			vEl.addAttribute("Livello", "90");
			vEl.addAttribute("Sezione", vMsg[0]);
			vEl.addAttribute("Domanda", vMsg[1]);
			vEl.addAttribute("Testo", vMsg[2]);
		}
		return vDoc.asXML();
	}

	// ------------------------------------------------------------------ disposizione posizionale

	/**
	 * @return true se tutte le domande visibili della sezione corrente hanno una posizione (Row e Col)
	 */
	public boolean isPosFieldsDefined() {
		if (iCurrSectionObject == null || iCurrSectionObject.getQuestionsCount() == 0)
			return false;
		for (int i = 0; i < iCurrSectionObject.getQuestionsCount(); i++) {
			UIQuestionObject vQst = iCurrSectionObject.getQuestionAt(i);
			// Hidden questions need no position. A negative row or column means undefined.
			if (vQst.isVisible() && (vQst.getRowAS() < 0 || vQst.getColAS() < 0))
				return false;
		}
		return true;
	}

	/**
	 * Calcola le posizioni dei campi delle domande della sezione corrente: testo della domanda in
	 * (Row, Col) largo quanto il testo, campo di input a seguire largo quanto la risposta,
	 * decodifica a seguire per le domande a oggetto.
	 */
	private int[][] getPositions() {
		// Cached until setCurrSectionObject resets it; answer changes do not invalidate it.
		if (iPositions != null)
			return iPositions;
		int vCount = (iCurrSectionObject == null) ? 0 : iCurrSectionObject.getQuestionsCount();
		int[][] vPos = new int[vCount][];
		for (int i = 0; i < vCount; i++) {
			UIQuestionObject vQst = iCurrSectionObject.getQuestionAt(i);
			int vRow = vQst.getRowAS();
			int vCol = vQst.getColAS();
			String vText = vQst.getQuestionText();
			int vTextExt = (vText == null) ? 0 : vText.trim().length();
			// Example: row 3, column 2, text "Codice" (6 characters), length 10, object question
			// gives text (3,2,6), input (3,9,10) and decode (3,20,30). A negative column
			// propagates as -1.
			int vInputCol = (vCol < 0) ? -1 : vCol + vTextExt + 1;
			// A zero or negative length still reserves one column.
			int vInputExt = Math.max(1, vQst.getLunghezza());
			boolean vHasDec = vQst.isObjectQuestion();
			vPos[i] = new int[] { vRow, vCol, vTextExt, vRow, vInputCol, vInputExt, vHasDec ? vRow : -1,
					vHasDec && vInputCol >= 0 ? vInputCol + vInputExt + 1 : -1, vHasDec ? 30 : -1 };
		}
		iPositions = vPos;
		return vPos;
	}

	public int getQstTextRow(int aQstIndex) { return getPositions()[aQstIndex][0]; }
	public int getQstTextCol(int aQstIndex) { return getPositions()[aQstIndex][1]; }
	public int getQstTextExt(int aQstIndex) { return getPositions()[aQstIndex][2]; }
	public int getQstInputRow(int aQstIndex) { return getPositions()[aQstIndex][3]; }
	public int getQstInputCol(int aQstIndex) { return getPositions()[aQstIndex][4]; }
	public int getQstInputExt(int aQstIndex) { return getPositions()[aQstIndex][5]; }
	public int getQstDecRow(int aQstIndex) { return getPositions()[aQstIndex][6]; }
	public int getQstDecCol(int aQstIndex) { return getPositions()[aQstIndex][7]; }
	public int getQstDecExt(int aQstIndex) { return getPositions()[aQstIndex][8]; }

	/**
	 * @return true se sulla riga non è ancora stato inserito un campo vuoto di allineamento
	 */
	public boolean isFieldEmpty(int aRow) {
		// Only the row's presence is tested; the stored width is not read here.
		return !iEmptyFields.containsKey(Integer.valueOf(aRow));
	}

	public void addEmptyField(int aRow, int aWidth) {
		iEmptyFields.put(Integer.valueOf(aRow), Integer.valueOf(aWidth));
	}

	/**
	 * @return true se nessun'altra domanda sta sulla stessa riga più a destra
	 */
	public boolean isLastQuestionOnRow(int aQstIndex) {
		int[][] vPos = getPositions();
		for (int i = 0; i < vPos.length; i++) {
			// A question at the same column does not count as further right.
			if (i != aQstIndex && vPos[i][0] == vPos[aQstIndex][0] && vPos[i][1] > vPos[aQstIndex][1])
				return false;
		}
		return true;
	}

	/**
	 * @return il numero di domande sulla riga della domanda
	 */
	public int getNumFieldsPerRow(int aQstIndex) {
		// Returns 1 when positions are incomplete or the layout is vertical.
		if (!isPosFieldsDefined() || isDisposizioneDomandeVerticale())
			return 1;
		int[][] vPos = getPositions();
		int vCount = 0;
		for (int i = 0; i < vPos.length; i++) {
			if (vPos[i][0] == vPos[aQstIndex][0])
				vCount++;
		}
		return Math.max(1, vCount);
	}

	/**
	 * @return il numero di righe occupate dalle domande
	 */
	public int getRowCount() {
		int[][] vPos = getPositions();
		int vMax = -1;
		for (int i = 0; i < vPos.length; i++)
			vMax = Math.max(vMax, Math.max(vPos[i][0], vPos[i][3]));
		// Rows are 0-based, so the count is the maximum row plus 1. A section without questions
		// gives 0.
		return vMax + 1;
	}

	/**
	 * @return il numero di colonne occupate dalle domande
	 */
	public int getScreenWidth() {
		int[][] vPos = getPositions();
		// Starts at 1, so an empty section still reports one column.
		int vMax = 1;
		for (int i = 0; i < vPos.length; i++) {
			vMax = Math.max(vMax, vPos[i][1] + vPos[i][2]);
			vMax = Math.max(vMax, vPos[i][4] + vPos[i][5]);
			// The decode field is counted only when it has a column.
			if (vPos[i][7] >= 0)
				vMax = Math.max(vMax, vPos[i][7] + vPos[i][8]);
		}
		return vMax;
	}
}
