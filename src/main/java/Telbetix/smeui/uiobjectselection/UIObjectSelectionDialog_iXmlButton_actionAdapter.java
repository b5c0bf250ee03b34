package Telbetix.smeui.uiobjectselection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passa il click del bottone Xml alla finestra di selezione.
 */
class UIObjectSelectionDialog_iXmlButton_actionAdapter implements ActionListener {

	private final UIObjectSelectionDialog iAdaptee;

	UIObjectSelectionDialog_iXmlButton_actionAdapter(UIObjectSelectionDialog aAdaptee) {
		iAdaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		// No state beyond the dialog: every click goes straight to iXmlButton_actionPerformed,
		// event unchanged.
		iAdaptee.iXmlButton_actionPerformed(e);
	}
}
