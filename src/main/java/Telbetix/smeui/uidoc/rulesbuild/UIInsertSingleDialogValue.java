package Telbetix.smeui.uidoc.rulesbuild;

import Telbetix.smec_s.utility.TelbetixUtility;

import javax.swing.JOptionPane;

/**
 * Richiesta di un valore di confronto per una regola: si/no per V2, altrimenti un testo
 * (date e numeri nel formato della risposta).
 */
public class UIInsertSingleDialogValue {

	private final String iTipo;

	public UIInsertSingleDialogValue(String aTipo) {
		iTipo = aTipo;
	}

	/**
	 * @return il valore inserito, "" se annullato
	 */
	public String returnSingleValue() {
		// V2 is a yes/no value: Yes gives "1", No gives "0", and cancel or closing the window
		// gives "".
		if ("V2".equalsIgnoreCase(iTipo)) {
			int vAnswer = JOptionPane.showConfirmDialog(null, "Valore (Si/No)", "Valore", JOptionPane.YES_NO_CANCEL_OPTION);
			if (vAnswer == JOptionPane.YES_OPTION)
				return "1";
			return (vAnswer == JOptionPane.NO_OPTION) ? "0" : "";
		}
		// The prompt only hints at the format; the typed text is returned as is, without any
		// check.
		String vMsg = TelbetixUtility.isDateObject(iTipo) ? "Data (AAAAMMGG)" : (TelbetixUtility.isNumericObject(iTipo) ? "Numero" : "Valore");
		String vValue = JOptionPane.showInputDialog(null, vMsg, "Valore", JOptionPane.QUESTION_MESSAGE);
		return (vValue == null) ? "" : vValue;
	}
}
