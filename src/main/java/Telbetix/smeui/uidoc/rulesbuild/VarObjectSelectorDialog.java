package Telbetix.smeui.uidoc.rulesbuild;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Scelta di una variabile delle regole (sezione, domanda o attributo) dal dizionario dell'ambiente,
 * con l'albero di scelta delle regole.
 */
public class VarObjectSelectorDialog {

	private final SelectionRulesTreeDialog iTreeDialog;
	private String iSelectedObject = null;

	public VarObjectSelectorDialog(RuleEnviroment aEnviroment, Frame aFather) {
		iTreeDialog = new SelectionRulesTreeDialog(aFather, aEnviroment);
	}

	public VarObjectSelectorDialog(RuleEnviroment aEnviroment, Dialog aFather) {
		iTreeDialog = new SelectionRulesTreeDialog(aFather, aEnviroment);
	}

	/**
	 * Sceglie una domanda.
	 */
	public void selectObject() {
		iTreeDialog.questionsTreeView();
		iSelectedObject = getCode(iTreeDialog.getSelectedItem());
	}

	/**
	 * Sceglie una variabile adatta al punto della regola: dopo una parola "S." o "SEZ" una sezione,
	 * altrimenti una domanda.
	 */
	public void selectObject(String aRule) {
		String vRule = (aRule == null) ? "" : aRule.trim().toUpperCase();
		// The match ignores case and trailing blanks, so "sez" or "... s. " picks sections. A null
		// rule picks questions.
		if (vRule.endsWith("S.") || vRule.endsWith("SEZ"))
			iTreeDialog.sectionsTreeView();
		else
			iTreeDialog.questionsTreeView();
		iSelectedObject = getCode(iTreeDialog.getSelectedItem());
	}

	/**
	 * Le voci del dizionario sono "codice - descrizione - oggetto": si restituisce il codice.
	 */
	private static String getCode(String aItem) {
		if (aItem == null)
			return null;
		int vPos = aItem.indexOf(" - ");
		// Cuts at the first " - ". Example: "D01 - Peso - X" gives "D01". With no separator, or
		// one at position 0, the whole trimmed item is returned.
		return (vPos > 0) ? aItem.substring(0, vPos).trim() : aItem.trim();
	}

	public String getSelectedObject() {
		return iSelectedObject;
	}
}
