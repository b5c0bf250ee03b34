package Telbetix.smeui.uiparg30;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import Telbetix.smec_s.utility.lang.LangManager;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Selettore di sezione G30: apre il questionario sulla sezione indicata (o su quella scelta) e ne
 * restituisce le risposte come stringa di configurazione. La gestione è quella di
 * UISectionSelectorSCH; questa classe aggiunge la conversione delle risposte nella stringa di
 * configurazione del formato richiesto.
 */
public class UISectionSelector extends UISectionSelectorSCH {

	/** controllo di uno script con gli esiti riga per riga (getCheckScriptList) */
	public static final String MET_VAL_BATCH = "VALID.BCH";

	private static final String[] COMMENT_PREFIXES = { "//", "====", "----", ".." };

	private String[] iCheckResults = null;
	private ResultCheckScriptList iCheckScriptList = null;

	public UISectionSelector(JFrame aFrame, String aFunzione, String aMetodo, Document aXmlForm, String aSectionCode, Document aXmlCfg) {
		super(aFrame, aFunzione, aMetodo, aXmlForm, aSectionCode, aXmlCfg);
	}

	public UISectionSelector(JFrame aFrame, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, String aKeyAsString,
			String aFormato) {
		// VALID.BCH reaches the superclass as VALID so it runs a check without a dialog. The check
		// below still gets the original method, so that both values are accepted there.
		super(aFrame, aFunzione, getSuperMetodo(aMetodo), aFormCode, aSectionCode, aConfiguration, aKeyAsString, aFormato);
		checkScript(aFunzione, aMetodo, aConfiguration);
	}

	public UISectionSelector(JDialog aDialog, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Element aKey,
			GuiEventListener aGuiEventListener, int aFocusedLine, String aFormato) {
		super(aDialog, aFunzione, getSuperMetodo(aMetodo), aFormCode, aSectionCode, aConfiguration, aKey, aGuiEventListener, aFocusedLine, aFormato);
		checkScript(aFunzione, aMetodo, aConfiguration);
	}

	public UISectionSelector(JDialog aDialog, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Element aKey,
			GuiEventListener aGuiEventListener, boolean aShowOnlyOkCancelButton, String aFormato) {
		// This constructor passes the method unchanged and never runs a script check.
		super(aDialog, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, aKey, aGuiEventListener, aShowOnlyOkCancelButton, aFormato);
	}

	public UISectionSelector(JDialog aDialog, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Element aKey,
			GuiEventListener aGuiEventListener, boolean aShowOnlyOkCancelButton, UIDialogSetupEngine aSetupEngine, String aFormato) {
		super(aDialog, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, aKey, aGuiEventListener, aShowOnlyOkCancelButton, aSetupEngine, aFormato);
	}

	public UISectionSelector(JFrame aFrame, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Element aKey,
			GuiEventListener aGuiEventListener, int aFocusedLine, String aFormato) {
		super(aFrame, aFunzione, getSuperMetodo(aMetodo), aFormCode, aSectionCode, aConfiguration, aKey, aGuiEventListener, aFocusedLine, aFormato);
		checkScript(aFunzione, aMetodo, aConfiguration);
	}

	public UISectionSelector(JFrame aFrame, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Element aKey,
			GuiEventListener aGuiEventListener, boolean aShowOnlyOkCancelButton, String aFormato) {
		super(aFrame, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, aKey, aGuiEventListener, aShowOnlyOkCancelButton, aFormato);
	}

	public UISectionSelector(JFrame aFrame, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Element aKey,
			GuiEventListener aGuiEventListener, boolean aShowOnlyOkCancelButton, UIDialogSetupEngine aSetupEngine, String aFormato) {
		super(aFrame, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, aKey, aGuiEventListener, aShowOnlyOkCancelButton, aSetupEngine, aFormato);
	}

	public UISectionSelector(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
		super(aFrame, aFunInput);
	}

	/**
	 * Il controllo in batch di uno script è un controllo (VALID) senza dialogo.
	 */
	private static String getSuperMetodo(String aMetodo) {
		return MET_VAL_BATCH.equals(aMetodo) ? MET_VAL : aMetodo;
	}

	/**
	 * Controllo delle righe di uno script di configurazione (FRM con VALID o VALID.BCH): per ogni
	 * riga che non è un commento la sezione (primo termine, senza "::") deve esistere nel form e le
	 * domande delle risposte (formato DOM(RIS) o DOM="RIS") devono appartenere alla sezione.
	 * I risultati sono "ERR::messaggio", "WRN::messaggio" o null per le righe corrette.
	 */
	private void checkScript(String aFunzione, String aMetodo, String aScript) {
		// The check runs only for the form function with VALID or VALID.BCH. Otherwise both fields
		// stay null and the superclass results are used.
		if (!FUN_FORM.equals(aFunzione) || !(MET_VAL.equals(aMetodo) || MET_VAL_BATCH.equals(aMetodo)))
			return;
		iCheckScriptList = new ResultCheckScriptList();
		if (StringUtility.isEmpty(aScript)) {
			// An empty script yields one ERR result but an empty check list.
			iCheckResults = new String[] { "ERR::" + LangManager.getMsgDef("MSG.0382", "Attenzione fornita configurazione nulla!") };
			return;
		}
		String[] vRows = aScript.split("\n");
		iCheckResults = new String[vRows.length];
		for (int i = 0; i < vRows.length; i++) {
			String vRow = vRows[i];
			String vCheck = checkScriptRow(vRow);
			// le righe corrette restano null, come nel controllo di UISectionSelectorSCH
			iCheckResults[i] = (vCheck.length() == 0) ? null : vCheck;
			int vStatus = vCheck.startsWith("ERR::") ? MSG_TYPE_ERR : (vCheck.startsWith("WRN::") ? MSG_TYPE_WARN : MSG_TYPE_OK);
			// Row numbers start at 1. Both prefixes "ERR::" and "WRN::" are 5 characters long, so
			// substring(5) leaves only the message.
			iCheckScriptList.add(new ResultCheckScript(i + 1, vStatus, vStatus == MSG_TYPE_OK ? "" : "SCP" + vStatus,
					vStatus == MSG_TYPE_OK ? "" : vCheck.substring(5), vRow));
		}
	}

	private static boolean isComment(String aRow) {
		for (int i = 0; i < COMMENT_PREFIXES.length; i++) {
			if (aRow.startsWith(COMMENT_PREFIXES[i]))
				return true;
		}
		return false;
	}

	private String checkScriptRow(String aRow) {
		String vRow = (aRow == null) ? "" : aRow.trim();
		// Blank rows and comment rows count as correct.
		if (vRow.length() == 0 || isComment(vRow))
			return "";
		// A leading "::" is dropped before taking the section code. For example, "::S01 A(1)"
		// gives section "S01" with responses "A(1)".
		if (vRow.startsWith("::"))
			vRow = vRow.substring(2);
		int vSpace = vRow.indexOf(' ');
		// A row without a space is a section code alone, with no responses to check.
		String vSectionCode = (vSpace > 0) ? vRow.substring(0, vSpace) : vRow;
		String vResponses = (vSpace > 0) ? vRow.substring(vSpace + 1).trim() : "";
		UIG30SectionSelected vSel = UIG30Utility.identifySection(vSectionCode, iXmlFormAllTag, iFormScriptCode);
		if (vSel == null || vSel.getException() != null || vSel.getXmlSectionSelected() == null) {
			return "ERR::" + ((vSel != null && vSel.getException() != null) ? vSel.getException().getMessage()
					: LangManager.getMessage("MSG.0271", vSectionCode));
		}
		if (vResponses.length() == 0)
			return "";
		Element vRisposte = DocumentHelper.createElement("Risposte");
		try {
			// The quote format is chosen only when the quote marker appears after the first
			// character; otherwise the row is parsed as DOM(RIS).
			if (vResponses.indexOf(FORMAT_QUOTE_START) > 0)
				UIG30Utility.string2RisposteRisposta(vSectionCode, vResponses, vRisposte, FORMAT_QUOTE_START, FORMAT_QUOTE_STOP, true);
			else
				UIG30Utility.string2RisposteRisposta(vSectionCode, vResponses, vRisposte, FORMAT_BRACKET_OPEN, FORMAT_BRACKET_CLOSE, true);
		} catch (Exception exc) {
			return "ERR::" + exc.getMessage();
		}
		Document vSection = vSel.getXmlSectionSelected();
		List vList = vRisposte.elements("Risposta");
		for (int i = 0; i < vList.size(); i++) {
			String vDom = ((Element) vList.get(i)).attributeValue("Dom");
			// A Dom containing an apostrophe is skipped because it would end the single-quoted
			// XPath literal. Only the first unknown question of a row is reported.
			if (vDom != null && vDom.indexOf('\'') < 0 && vSection.selectSingleNode("//Oggetto[@Codice='" + vDom.trim() + "']") == null)
				return "WRN::" + vSectionCode + ": " + vDom.trim() + " ?";
		}
		return "";
	}

	/**
	 * @return gli esiti del controllo dello script, uno per riga; altrimenti i risultati della selezione
	 */
	@Override
	public String[] getResults() {
		// When a check was run, its results replace those of the selection.
		return (iCheckResults != null) ? iCheckResults : super.getResults();
	}

	/**
	 * @return gli esiti del controllo dello script riga per riga, null se non è stato richiesto un controllo
	 */
	public ResultCheckScriptList getCheckScriptList() {
		return iCheckScriptList;
	}

	/**
	 * @return la descrizione dello stato di un esito di controllo
	 */
	public static String decodeMessageStatus(int aStatus) {
		switch (aStatus) {
		case MSG_TYPE_ERR:
			return "ERR";
		case MSG_TYPE_WARN:
			return "WRN";
		default:
			return "OK";
		}
	}

	/**
	 * Converte le risposte restituite dal questionario nella stringa di configurazione.
	 *
	 * @param aXmlForm xml del questionario
	 * @param aRisposte xml delle risposte (Risposte/Risposta Dom Ris, SecList o DATI per i formati fissi)
	 * @param aSectionCode codice della sezione
	 * @param aFormato " (DOM="RIS"), ( (DOM(RIS)), F (fisso), D (sezione a formato fisso)
	 * @return la stringa di configurazione; se le risposte non sono un xml leggibile sono restituite come sono
	 */
	public static String risposteRisposta2String(Document aXmlForm, String aRisposte, String aSectionCode, String aFormato) {
		if (StringUtility.isEmpty(aRisposte))
			return aRisposte;
		Document vDoc = null;
		try {
			vDoc = UIXmlUtilities.buildDocumentFromXmlString(aRisposte);
		} catch (Exception exc) {
			vDoc = null;
		}
		if (vDoc == null || vDoc.getRootElement() == null) {
			LogManager.info(UILoocUpRuntime.LOG_CODE, "UISectionSelector: risposta non xml per la sezione " + aSectionCode);
			// Responses that do not parse as XML are logged and returned as given.
			return aRisposte;
		}
		int vFormato = UIG30Utility.FORMAT_BRACKET;
		// "A" is accepted in any case as the quote format, alongside the quote type.
		if (TYPE_FMT_QUOTE.equals(aFormato) || "A".equalsIgnoreCase(aFormato)) {
			vFormato = UIG30Utility.FORMAT_QUOTE;
		} else if (TYPE_FMT_FIXED.equals(aFormato) || TYPE_FMT_SEC_FIXED.equals(aFormato)) {
			vFormato = UIG30Utility.FORMAT_SEC_FIXED;
		}
		String vResult = UIG30Utility.setupDoc2String(vDoc, vFormato);
		// For fixed formats without a DATI element, the root text is used instead.
		if (vResult == null && vFormato == UIG30Utility.FORMAT_SEC_FIXED) {
			// risposta fissa non in DATI: testo della radice
			vResult = vDoc.getRootElement().getText();
		}
		// Fixed-format output is returned untrimmed so that its positional spaces are kept. A null
		// result is returned as null.
		if (vResult == null || vFormato == UIG30Utility.FORMAT_SEC_FIXED)
			return vResult;
		return vResult.trim();
	}
}
