package Telbetix.smeui.uidoc.rulesbuild;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Richiesta di un intervallo di valori (da, a) per una regola.
 */
public class UIInsertIntervalDialogValue {

	private final String iTipo;

	public UIInsertIntervalDialogValue(String aTipo) {
		iTipo = aTipo;
	}

	/**
	 * @return {da, a}; vuoti se annullato
	 */
	public String[] returnIntervalValue() {
		JTextField vFrom = new JTextField(15);
		JTextField vTo = new JTextField(15);
		JPanel vPanel = new JPanel(new GridLayout(2, 2, 4, 4));
		vPanel.add(new JLabel("Da"));
		vPanel.add(vFrom);
		vPanel.add(new JLabel("A"));
		vPanel.add(vTo);
		int vAnswer = JOptionPane.showConfirmDialog(null, vPanel, "Intervallo " + iTipo, JOptionPane.OK_CANCEL_OPTION);
		// Cancel, closing the window or any answer but OK gives two empty strings, so callers
		// cannot tell it from two empty fields.
		if (vAnswer != JOptionPane.OK_OPTION)
			return new String[] { "", "" };
		// Both values are returned untrimmed and unchecked.
		return new String[] { vFrom.getText(), vTo.getText() };
	}
}
