package Telbetix.smeui.uiobjectselection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passa il click del bottone NextRows alla finestra di selezione.
 */
class UIObjectSelectionDialog_iNextRowsButton_actionAdapter implements ActionListener {

	private final UIObjectSelectionDialog iAdaptee;

	UIObjectSelectionDialog_iNextRowsButton_actionAdapter(UIObjectSelectionDialog aAdaptee) {
		iAdaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		// No state beyond the dialog: every click goes straight to iNextRowsButton_actionPerformed
		// with the same event.
		iAdaptee.iNextRowsButton_actionPerformed(e);
	}
}
