package Telbetix.smeui.uiobjectselection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passa il click del bottone Condition alla finestra di selezione.
 */
class UIObjectSelectionDialog_iConditionButton_actionAdapter implements ActionListener {

	private final UIObjectSelectionDialog iAdaptee;

	UIObjectSelectionDialog_iConditionButton_actionAdapter(UIObjectSelectionDialog aAdaptee) {
		iAdaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		// No state beyond the dialog: every click goes straight to
		// iConditionButton_actionPerformed with the same event.
		iAdaptee.iConditionButton_actionPerformed(e);
	}
}
