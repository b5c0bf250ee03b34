package Telbetix.djava.cfweb;

import java.util.Vector;

/**
 * Regola (PRE o POS) di un oggetto del form: il testo diviso nelle sue righe.
 */
public class CfWebRule {
	/** righe della regola */
	private Vector<String> iRows = new Vector<String>();

	/** Divide il testo nelle righe; un testo di sole righe vuote non ha righe. */
	public CfWebRule(String aRuleText) {
		boolean vHasText = false;
		if (aRuleText != null) {
			// "\r\n" is tried first so a CRLF pair counts as one break; split also drops trailing
			// empty rows.
			String[] vRows = aRuleText.split("\r\n|\r|\n");
			for (int i = 0; i < vRows.length; i++) {
				String vRow = vRows[i];
				int vEnd = vRow.length();
				// Only trailing whitespace is cut, so the indentation at the start of each row is
				// kept.
				while (vEnd > 0 && Character.isWhitespace(vRow.charAt(vEnd - 1)))
					vEnd--;
				vRow = vRow.substring(0, vEnd);
				// One row with a visible character is enough for the rule to count as having text;
				// blank rows in between stay.
				if (vRow.trim().length() > 0)
					vHasText = true;
				iRows.addElement(vRow);
			}
		}
		// Null text or only blank rows leaves zero rows, so getAllRows then returns an empty
		// string.
		if (!vHasText)
			iRows.clear();
	}

	public int getRowsCount() {
		return iRows.size();
	}

	public String getRowAt(int aIndex) {
		// The index must be below getRowsCount, otherwise Vector throws
		// ArrayIndexOutOfBoundsException.
		return iRows.elementAt(aIndex);
	}

	/** Tutte le righe unite dal separatore indicato. */
	public String getAllRows(String aSeparator) {
		StringBuilder vRule = new StringBuilder();
		for (int i = 0; i < iRows.size(); i++) {
			if (i > 0)
				vRule.append(aSeparator);
			vRule.append(iRows.elementAt(i));
		}
		return vRule.toString();
	}

	/** Descrizione del tipo oggetto (1 form, 2 sezione, 3 domanda, 4 domanda su controllo di gestione). */
	public static String getObjTypeDec(int aOggType) {
		switch (aOggType) {
			case CfWebRules.RULE_FORM: return "Form";
			case CfWebRules.RULE_SECTION: return "Sezione";
			case CfWebRules.RULE_QUESTION: return "Domanda";
			case CfWebRules.RULE_QUESTION_CFG: return "Domanda Cfg";
			default: return "";
		}
	}

	/** Descrizione del tipo regola (1 pre, 2 pos). */
	public static String getRuleTypeDec(int aRuleType) {
		switch (aRuleType) {
			case CfWebRules.TYPE_PRE: return "Pre";
			case CfWebRules.TYPE_POS: return "Pos";
			default: return "";
		}
	}
}
