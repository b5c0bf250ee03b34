package Telbetix.smeui.uiobjectselection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passa il click del bottone Table alla finestra di selezione.
 */
class UIObjectSelectionDialog_iTableButton_actionAdapter implements ActionListener {

	private final UIObjectSelectionDialog iAdaptee;

	UIObjectSelectionDialog_iTableButton_actionAdapter(UIObjectSelectionDialog aAdaptee) {
		iAdaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		// No state beyond the dialog: every click goes straight to iTableButton_actionPerformed,
		// event unchanged.
		iAdaptee.iTableButton_actionPerformed(e);
	}
}
