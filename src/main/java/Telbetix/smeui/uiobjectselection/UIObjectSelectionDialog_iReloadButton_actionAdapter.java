package Telbetix.smeui.uiobjectselection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passa il click del bottone Reload alla finestra di selezione.
 */
class UIObjectSelectionDialog_iReloadButton_actionAdapter implements ActionListener {

	private final UIObjectSelectionDialog iAdaptee;

	UIObjectSelectionDialog_iReloadButton_actionAdapter(UIObjectSelectionDialog aAdaptee) {
		iAdaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		// No state beyond the dialog: every click goes straight to iReloadButton_actionPerformed
		// with the same event.
		iAdaptee.iReloadButton_actionPerformed(e);
	}
}
