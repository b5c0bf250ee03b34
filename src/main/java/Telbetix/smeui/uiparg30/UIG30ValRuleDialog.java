package Telbetix.smeui.uiparg30;

import Telbetix.smeui.uidoc.rulesbuild.RuleParser;

import javax.swing.JFrame;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Controllo (senza finestra) delle regole di una configurazione: ogni riga viene analizzata dal
 * parser delle regole; l'esito di ogni riga è "" se corretta, altrimenti "ERR::" e il messaggio.
 */
public class UIG30ValRuleDialog {

	private final JFrame iFrame;
	private String iConfiguration = null;
	private String[] iResult = null;

	public UIG30ValRuleDialog(JFrame aFrame, String aConfiguration, Document aXmlCfg, Element aKey) {
		iFrame = aFrame;
		iConfiguration = UIG30RuleDialog.getConfiguration(aConfiguration, aXmlCfg);
	}

	/**
	 * Analizza le righe della configurazione.
	 */
	public void compileRules() {
		// An empty or blank configuration gives a null result, not an empty array.
		if (iConfiguration == null || iConfiguration.trim().length() == 0) {
			iResult = null;
			return;
		}
		RuleParser vParser = new RuleParser(iFrame, null);
		String[] vRows = iConfiguration.split("\\n");
		// One entry per line, with blank lines recorded as "". Entry i therefore reports on line
		// i+1.
		iResult = new String[vRows.length];
		for (int i = 0; i < vRows.length; i++) {
			if (vRows[i].trim().length() == 0) {
				iResult[i] = "";
				continue;
			}
			vParser.doParse(vRows[i]);
			iResult[i] = vParser.hasError() ? "ERR::" + vParser.getErrorMessage() : "";
		}
	}

	public String[] getResult() {
		return iResult;
	}
}
