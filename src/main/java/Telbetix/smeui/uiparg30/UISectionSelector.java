package Telbetix.smeui.uiparg30;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Selettore di sezione G30: apre il questionario sulla sezione indicata (o su quella scelta) e ne
 * restituisce le risposte come stringa di configurazione. La gestione è quella di
 * UISectionSelectorSCH; questa classe aggiunge la conversione delle risposte nella stringa di
 * configurazione del formato richiesto.
 */
public class UISectionSelector extends UISectionSelectorSCH {

	public UISectionSelector(JFrame aFrame, String aFunzione, String aMetodo, Document aXmlForm, String aSectionCode, Document aXmlCfg) {
		super(aFrame, aFunzione, aMetodo, aXmlForm, aSectionCode, aXmlCfg);
	}

	public UISectionSelector(JFrame aFrame, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, String aKeyAsString,
			String aFormato) {
		super(aFrame, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, aKeyAsString, aFormato);
	}

	public UISectionSelector(JDialog aDialog, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Element aKey,
			GuiEventListener aGuiEventListener, int aFocusedLine, String aFormato) {
		super(aDialog, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, aKey, aGuiEventListener, aFocusedLine, aFormato);
	}

	public UISectionSelector(JDialog aDialog, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Element aKey,
			GuiEventListener aGuiEventListener, boolean aShowOnlyOkCancelButton, String aFormato) {
		super(aDialog, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, aKey, aGuiEventListener, aShowOnlyOkCancelButton, aFormato);
	}

	public UISectionSelector(JDialog aDialog, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Element aKey,
			GuiEventListener aGuiEventListener, boolean aShowOnlyOkCancelButton, UIDialogSetupEngine aSetupEngine, String aFormato) {
		super(aDialog, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, aKey, aGuiEventListener, aShowOnlyOkCancelButton, aSetupEngine, aFormato);
	}

	public UISectionSelector(JFrame aFrame, String aFunzione, String aMetodo, String aFormCode, String aSectionCode, String aConfiguration, Element aKey,
			GuiEventListener aGuiEventListener, int aFocusedLine, String aFormato) {
		super(aFrame, aFunzione, aMetodo, aFormCode, aSectionCode, aConfiguration, aKey, aGuiEventListener, aFocusedLine, aFormato);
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
			return aRisposte;
		}
		int vFormato = UIG30Utility.FORMAT_BRACKET;
		if (TYPE_FMT_QUOTE.equals(aFormato) || "A".equalsIgnoreCase(aFormato)) {
			vFormato = UIG30Utility.FORMAT_QUOTE;
		} else if (TYPE_FMT_FIXED.equals(aFormato) || TYPE_FMT_SEC_FIXED.equals(aFormato)) {
			vFormato = UIG30Utility.FORMAT_SEC_FIXED;
		}
		String vResult = UIG30Utility.setupDoc2String(vDoc, vFormato);
		if (vResult == null && vFormato == UIG30Utility.FORMAT_SEC_FIXED) {
			// risposta fissa non in DATI: testo della radice
			vResult = vDoc.getRootElement().getText();
		}
		if (vResult == null || vFormato == UIG30Utility.FORMAT_SEC_FIXED)
			return vResult;
		return vResult.trim();
	}
}
