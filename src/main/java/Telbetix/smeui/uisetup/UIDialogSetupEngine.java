package Telbetix.smeui.uisetup;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uicommand.UISaveInfo;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uiparg30.UIG30Dialog;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.dom4j.Document;

/**
 * Motore dei setup (configurazioni G30). Una richiesta G30/JA_00_01 indica nell'oggetto 1 il form,
 * nel 2 il contesto, nel 3 l'utente e nel 4 il nome del setup; l'INPUT e' il setup attuale.
 * GES.NOW e GES.EDT mostrano il dialogo del form con le risposte date e ne restituiscono il
 * risultato; GES.GES parte dal setup salvato e lo salva alla conferma. I setup sono salvati come
 * file sotto PATH_CONFIGURATORI_SETUP (azioni ACT.GET, ACT.SAV/ACT.SAS, ACT.DEL di execAction).
 */
public class UIDialogSetupEngine {

	/** Risultato di un setup assente o annullato */
	public static final String EMPTY_XML = "<Setup/>";
	/** Cartella dei setup salvati */
	public static final String PATH_CONFIGURATORI_SETUP = "LOOCUP_SET" + SystemUtils.FILE_SEPARATOR + "G30";
	/** Formato delle risposte usato quando la richiesta non indica XMLRS */
	private static final int DEFAULT_XML_RESP_TYPE = 8;

	private Window iOwner;
	private GuiEventListener iListener;
	private UIFunInputStructure iFunInput;
	private Oggetto iOggForm;
	private Oggetto iOggCfg;
	private Oggetto iOggScp;
	private String iContesto = "";
	private String iUtente = "";
	private String iNomeSetup = "**";
	private String iG30Params = "";
	private int iXmlRespType = DEFAULT_XML_RESP_TYPE;
	/**
	 * Until a dialog is confirmed, the result is EMPTY_XML and the exit mode is 0.
	 */
	private String iResult = EMPTY_XML;
	private int iExitMode = 0;
	private UISaveInfo iCurrentSaveInfo = null;
	private Document iFormCache = null;
	private Document iRespDoc = null;

	public UIDialogSetupEngine(Frame aOwner, UIFunInputStructure aFunInput) {
		this(aOwner, null, aFunInput);
	}

	public UIDialogSetupEngine(Dialog aOwner, UIFunInputStructure aFunInput) {
		this(aOwner, null, aFunInput);
	}

	public UIDialogSetupEngine(Frame aOwner, Object aListener, UIFunInputStructure aFunInput) {
		this((Window) aOwner, aListener, aFunInput);
	}

	public UIDialogSetupEngine(Dialog aOwner, Object aListener, UIFunInputStructure aFunInput) {
		this((Window) aOwner, aListener, aFunInput);
	}

	/** Motore sul form e sulle risposte gia' caricati (formato aXmlRespType). */
	public UIDialogSetupEngine(Frame aOwner, String aMetodo, Object aListener, Oggetto aForm, String aContesto, String aNome,
			Document aXmlForm, Document aXmlResp, int aXmlRespType) {
		this((Window) aOwner, aMetodo, aListener, aForm, aContesto, aNome, aXmlForm, aXmlResp, aXmlRespType);
	}

	public UIDialogSetupEngine(Dialog aOwner, String aMetodo, Object aListener, Oggetto aForm, String aContesto, String aNome,
			Document aXmlForm, Document aXmlResp, int aXmlRespType) {
		this((Window) aOwner, aMetodo, aListener, aForm, aContesto, aNome, aXmlForm, aXmlResp, aXmlRespType);
	}

	private UIDialogSetupEngine(Window aOwner, String aMetodo, Object aListener, Oggetto aForm, String aContesto, String aNome,
			Document aXmlForm, Document aXmlResp, int aXmlRespType) {
		iOwner = aOwner;
		// A listener that is not a GuiEventListener is ignored, and manageSetupWithScheda then
		// does nothing.
		iListener = aListener instanceof GuiEventListener ? (GuiEventListener) aListener : null;
		// The XMLRS parameter built here is what readFunInput reads back, so aXmlRespType survives
		// the trip. The user is always the one from MainGuiFrame, and the given responses are also
		// set as INPUT.
		iFunInput = SetupUtility.paramsToFun(aMetodo, "XMLRS(" + aXmlRespType + ")", aForm, aContesto, MainGuiFrame.getUser(), aNome, null,
				aXmlResp == null ? null : aXmlResp.asXML(), null, null);
		readFunInput();
		// Set after readFunInput so the given form is used as is. A null form is loaded from aForm
		// on first use.
		iFormCache = aXmlForm;
		iRespDoc = aXmlResp;
		// Construction shows the dialog and, for GES.GES, may save. Read getResult and getExitMode
		// after the constructor returns.
		run();
	}

	private UIDialogSetupEngine(Window aOwner, Object aListener, UIFunInputStructure aFunInput) {
		iOwner = aOwner;
		iListener = aListener instanceof GuiEventListener ? (GuiEventListener) aListener : null;
		iFunInput = aFunInput;
		readFunInput();
		// A non-blank INPUT that parses is the starting response set, and for GES.GES it takes
		// precedence over the saved file.
		if (aFunInput.getInput() != null && aFunInput.getInput().trim().length() > 0)
			iRespDoc = UIXmlUtilities.buildDocumentFromXmlString(aFunInput.getInput());
		run();
	}

	private void readFunInput() {
		iOggForm = iFunInput.getOggetto(1);
		iContesto = nvl(iFunInput.getCodiceOggetto2());
		iUtente = nvl(iFunInput.getCodiceOggetto3());
		// Example: no code in object 4 gives the setup "**".
		iNomeSetup = nvl(iFunInput.getCodiceOggetto4()).length() == 0 ? "**" : iFunInput.getCodiceOggetto4();
		iOggCfg = new Oggetto("", "", iNomeSetup, iFunInput.getParamValue("DES", ""));
		iOggScp = iFunInput.getOggetto(5);
		iG30Params = nvl(iFunInput.getParamValue("PARAMSP"));
		try {
			// A missing XMLRS, or one like "abc" that is not a number, gives
			// DEFAULT_XML_RESP_TYPE.
			iXmlRespType = Integer.parseInt(iFunInput.getParamValue("XMLRS", String.valueOf(DEFAULT_XML_RESP_TYPE)).trim());
		} catch (NumberFormatException e) {
			iXmlRespType = DEFAULT_XML_RESP_TYPE;
		}
	}

	private static String nvl(String aValue) {
		return aValue == null ? "" : aValue;
	}

	/** GES.GES parte dal setup salvato e lo salva alla conferma; gli altri metodi solo mostrano. */
	private void run() {
		// The method is compared ignoring case. The saved setup is read only when no responses
		// were given.
		boolean vManage = "GES.GES".equalsIgnoreCase(iFunInput.getMetodo());
		if (vManage && iRespDoc == null) {
			String vSaved = readSetup(iOggForm, iContesto, iUtente, iNomeSetup);
			if (vSaved != null)
				iRespDoc = UIXmlUtilities.buildDocumentFromXmlString(vSaved);
		}
		showDialogSetup(vManage);
	}

	/** Mostra il dialogo del form; con aSave salva il risultato confermato. */
	public void showDialogSetup(boolean aSave) {
		Document vForm = getForm();
		// Without a form no dialog is shown, and the result is EMPTY_XML with exit mode 0.
		if (vForm == null) {
			LogManager.logSYSOUT("UIDialogSetupEngine: form non trovato " + iOggForm);
			iExitMode = 0;
			iResult = EMPTY_XML;
			return;
		}
		UIG30Dialog vDlg;
		// An owner that is not a Dialog, null included, is passed as a Frame.
		if (iOwner instanceof Dialog)
			vDlg = new UIG30Dialog((Dialog) iOwner, vForm, iRespDoc, 0, iXmlRespType, new Dimension(600, 400), this);
		else
			vDlg = new UIG30Dialog((Frame) iOwner, vForm, iRespDoc, 0, iXmlRespType, new Dimension(600, 400), this);
		String vResult = vDlg.getResult();
		// Confirmed only when the dialog closed with OK and returned a result. Only then is
		// anything saved.
		iExitMode = vDlg.getExitMode() == UIG30Dialog.OK && vResult != null ? 1 : 0;
		iResult = vResult == null ? EMPTY_XML : vResult;
		if (iExitMode == 1 && aSave)
			saveCfg(iResult);
	}

	private Document getForm() {
		// Loaded once; cleanFormCache forces a reload on the next call.
		if (iFormCache == null && iOggForm != null) {
			String vSez = iFunInput.getParamValue("SEZ");
			iFormCache = UIG30Utility.getXmlForm(iOggForm, iOggScp, vSez == null ? null : vSez.split(";"), iG30Params, null);
		}
		return iFormCache;
	}

	public void cleanFormCache() {
		iFormCache = null;
	}

	// ------------------------------------------------------------------ salvataggio

	private static File getSetupFile(Oggetto aForm, String aContesto, String aUtente, String aNome) {
		String vForm = aForm == null ? "" : nvl(aForm.getCodice());
		// The path is LOOCUP_SET/G30/<form code>/<context>_<user>_<name>.xml, relative to the
		// working directory. Without a form, the file lies directly in G30. Example: context "A
		// B", user "U1" and name "**" give "A_B_U1___.xml".
		String vName = safe(aContesto) + "_" + safe(aUtente) + "_" + safe(aNome) + ".xml";
		return new File(PATH_CONFIGURATORI_SETUP + SystemUtils.FILE_SEPARATOR + safe(vForm), vName);
	}

	private static String safe(String aValue) {
		// After trimming, characters other than letters, digits, dot, underscore and dash become
		// '_', so "A B" and "A_B" name the same file.
		return nvl(aValue).trim().replaceAll("[^A-Za-z0-9._-]", "_");
	}

	private static String readSetup(Oggetto aForm, String aContesto, String aUtente, String aNome) {
		File vFile = getSetupFile(aForm, aContesto, aUtente, aNome);
		try {
			// A missing file gives null, as does any read error, which is only logged.
			return vFile.exists() ? new String(Files.readAllBytes(vFile.toPath()), StandardCharsets.UTF_8) : null;
		} catch (Exception e) {
			LogManager.error(e);
			return null;
		}
	}

	private static boolean writeSetup(Oggetto aForm, String aContesto, String aUtente, String aNome, String aSetup) {
		File vFile = getSetupFile(aForm, aContesto, aUtente, aNome);
		try {
			// Creates the form folder on the first save. An existing file is overwritten, and a
			// null setup writes an empty one.
			vFile.getParentFile().mkdirs();
			Files.write(vFile.toPath(), nvl(aSetup).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (Exception e) {
			LogManager.error(e);
			return false;
		}
	}

	/**
	 * Azioni sui setup salvati: ACT.GET restituisce il setup (EMPTY_XML se non c'e'), ACT.SAV e
	 * ACT.SAS salvano l'INPUT, ACT.DEL cancella; le ultime due restituiscono l'esito.
	 */
	public static String execAction(UIFunInputStructure aFunInput) {
		return execAction(null, aFunInput);
	}

	public static String execAction(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
		Oggetto vForm = aFunInput.getOggetto(1);
		String vCtx = aFunInput.getCodiceOggetto2();
		String vUser = aFunInput.getCodiceOggetto3();
		// Senza nome e' il setup "**", come per il dialogo (readFunInput) e getXmlSetupModule.
		String vName = nvl(aFunInput.getCodiceOggetto4()).length() == 0 ? "**" : aFunInput.getCodiceOggetto4();
		// Method names are compared upper-cased, and an unknown one returns null.
		String vMetodo = nvl(aFunInput.getMetodo()).toUpperCase();
		if ("ACT.GET".equals(vMetodo)) {
			String vSetup = readSetup(vForm, vCtx, vUser, vName);
			return vSetup == null ? EMPTY_XML : vSetup;
		}
		// ACT.SAV and ACT.SAS behave the same. The message text reports whether the write
		// succeeded.
		if ("ACT.SAV".equals(vMetodo) || "ACT.SAS".equals(vMetodo))
			return UIXmlUtilities.buildMessageElement(writeSetup(vForm, vCtx, vUser, vName, aFunInput.getInput()) ? "Setup salvato" : "Errore salvataggio setup",
					"", 30, Telbetix.smeui.uicommand.uimessage.UIMessageObject.TYPE.INFORMATION).asXML();
		if ("ACT.DEL".equals(vMetodo))
			return getSetupFile(vForm, vCtx, vUser, vName).delete() ? "OK" : "KO";
		return null;
	}

	public boolean saveCfg(String aSetup) {
		return writeSetup(iOggForm, iContesto, iUtente, iNomeSetup, aSetup);
	}

	/** Salva il setup del form sotto il nome (codice della chiave 1) di aSaveInfo, o quello corrente. */
	public boolean saveCfg(String aSetup, Oggetto aForm, UISaveInfo aSaveInfo, String aDescrizione) {
		// The name from aSaveInfo wins when it has a code. The save info is recorded even when the
		// write fails.
		String vName = aSaveInfo != null && nvl(aSaveInfo.getCodice1()).length() > 0 ? aSaveInfo.getCodice1() : iNomeSetup;
		iCurrentSaveInfo = aSaveInfo;
		return writeSetup(aForm != null ? aForm : iOggForm, iContesto, iUtente, vName, aSetup);
	}

	/**
	 * Salva il setup per il form aForm, sotto il nome del codice di aOggetto5 (o quello corrente),
	 * per il contesto aContesto (o quello corrente); aSaveInfo, se data, sceglie il nome.
	 */
	public boolean saveCfg(String aSetup, Oggetto aForm, Oggetto aOggetto5, String aDescrizione, UISaveInfo aSaveInfo, String aContesto) {
		// Name priority is the aSaveInfo code, then the aOggetto5 code, then the current name. The
		// user is always the current one.
		String vName = aSaveInfo != null && nvl(aSaveInfo.getCodice1()).length() > 0 ? aSaveInfo.getCodice1()
				: aOggetto5 != null && nvl(aOggetto5.getCodice()).length() > 0 ? aOggetto5.getCodice() : iNomeSetup;
		String vCtx = aContesto != null ? aContesto : iContesto;
		return writeSetup(aForm != null ? aForm : iOggForm, vCtx, iUtente, vName, aSetup);
	}

	public boolean saveAs(String aSetup, Oggetto aForm, UISaveInfo aSaveInfo) {
		boolean vSaved = saveCfg(aSetup, aForm, aSaveInfo, null);
		// The current configuration changes only after a successful save under an explicit name.
		if (vSaved && aSaveInfo != null && nvl(aSaveInfo.getCodice1()).length() > 0)
			iOggCfg = new Oggetto("", "", aSaveInfo.getCodice1(), nvl(aSaveInfo.getTesto1()));
		return vSaved;
	}

	public boolean deleteCfg(Oggetto aForm, Oggetto aCfg) {
		// Returns false also when no file existed.
		String vName = aCfg != null && nvl(aCfg.getCodice()).length() > 0 ? aCfg.getCodice() : iNomeSetup;
		return getSetupFile(aForm != null ? aForm : iOggForm, iContesto, iUtente, vName).delete();
	}

	/** Salva il setup sul server con il servizio LOA20_SE. */
	public void saveSetupWithLOA20_SE(String aNome, String aSetup) {
		// Sent to the server. The reply of readXml is not used here, and aNome is sent as given,
		// without the "**" default.
		UIFunInputStructure vFun = new UIFunInputStructure();
		vFun.setCompServFunMetodo("EXB", "LOA20_SE", "SAV.SET");
		if (iOggForm != null)
			vFun.setOggetto(1, iOggForm);
		vFun.setOggetto(2, "", "", iContesto);
		vFun.setOggetto(4, "", "", aNome);
		vFun.setInput(aSetup);
		UIXmlProvider.readXml(vFun);
	}

	/** Apre la scheda di gestione del setup del form. */
	public void manageSetupWithScheda() {
		if (iListener == null || iOggForm == null)
			return;
		// Example: form X/Y/Z in context C gives "F(EXD;*SCO;) 1(X;Y;Z) 2(;;C)".
		String vFun = "F(EXD;*SCO;) 1(" + iOggForm.getTipo() + ";" + iOggForm.getParametro() + ";" + iOggForm.getCodice() + ") 2(;;" + iContesto + ")";
		GenericGuiEvent vEvent = new FunctionToGuiEventDecoder(iListener).getGuiEvent(vFun);
		if (vEvent != null)
			iListener.guiActionRequested(vEvent);
	}

	/** Il setup e' gestito da una scheda quando lo script di setup e' di tipo scheda (SCH). */
	public static boolean usaSchedaComeGestoreSetup(Oggetto aForm, Oggetto aScp) {
		// Only the parametro of the script object decides: SCH in any case, with surrounding
		// spaces ignored.
		return aScp != null && "SCH".equalsIgnoreCase(nvl(aScp.getParametro()).trim());
	}

	public boolean usaSchedaComeGestoreSetup() {
		return usaSchedaComeGestoreSetup(iOggForm, iOggScp);
	}

	/** Il setup salvato di un modulo per contesto e utente; null se non c'e'. */
	public static Document getXmlSetupModule(Oggetto aModule, String aContesto, String aUtente) {
		// A null context or user means "**", and the name is always "**", so this reads the
		// default setup saved for that module.
		String vSetup = readSetup(aModule, aContesto == null ? "**" : aContesto, aUtente == null ? "**" : aUtente, "**");
		return vSetup == null ? null : UIXmlUtilities.buildDocumentFromXmlString(vSetup);
	}

	/** Le risposte del setup nel formato aXmlRespType. */
	public static Document convertiFormatoRisposte(Document aSetup, int aXmlRespType) {
		String vConverted = UIG30Utility.setupDoc2String(aSetup, aXmlRespType);
		Document vDoc = vConverted == null ? null : UIXmlUtilities.buildDocumentFromXmlString(vConverted);
		// Falls back to the unconverted document when the conversion yields nothing.
		return vDoc != null ? vDoc : aSetup;
	}

	/** Codifica un parametro da annidare in un altro: le parentesi diventano *{* e *}*. */
	public static String encodeParameter(String aParameter) {
		// Example: "A(1)" becomes "A*{*1*}*", and null becomes empty.
		return aParameter == null ? "" : aParameter.replace("(", "*{*").replace(")", "*}*");
	}

	public static UISaveInfo getSaveInfo(String aContesto, String aUtente, String aNome, Oggetto aForm, Oggetto aCfg, boolean aAdvancedMode) {
		UIFunInputStructure vFun = SetupUtility.paramsToFun("GES.GES", "", aForm, aContesto, aUtente, aNome, aCfg == null ? null : aCfg.getDescrizione(),
				null, null, null);
		return new UISaveInfo(vFun, UISaveInfo.ACTION_SAVE);
	}

	public UISaveInfo getSaveInfoFromSetup(String aSetup) {
		return getSaveInfo(iContesto, iUtente, iNomeSetup, iOggForm, iOggCfg, isAdvancedMode());
	}

	public UISaveInfo getCurrentSaveInfo() {
		return iCurrentSaveInfo;
	}

	// ------------------------------------------------------------------ stato

	public String getResult() {
		return iResult;
	}

	/** 1 se il setup e' stato confermato, 0 altrimenti. */
	public int getExitMode() {
		return iExitMode;
	}

	public UIFunInputStructure getFunInput() {
		return iFunInput;
	}

	public String getG30Params() {
		return iG30Params;
	}

	public Oggetto getOggForm() {
		return iOggForm;
	}

	public Oggetto getOggCfg() {
		return iOggCfg;
	}

	public Oggetto getOggScp() {
		return iOggScp;
	}

	public String getWaitParameter() {
		return iFunInput.getParamValue("WAIT");
	}

	public boolean isAdvancedMode() {
		return "1".equals(iFunInput.getParamValue("ADV"));
	}

	public boolean isDlgG30ButtonSaveEnabled() {
		// Enabled unless SAV is exactly "0", so a request without SAV allows saving. Delete
		// instead needs DEL to be exactly "1".
		return !"0".equals(iFunInput.getParamValue("SAV"));
	}

	public boolean isDlgG30ButtonSaveAsEnabled() {
		// Save As needs saving to be enabled and ADV to be "1".
		return isDlgG30ButtonSaveEnabled() && isAdvancedMode();
	}

	public boolean isDlgG30ButtonDeleteEnabled() {
		return "1".equals(iFunInput.getParamValue("DEL"));
	}
}
