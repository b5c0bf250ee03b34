package Telbetix.smeui.uimainmodule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Tasto ESC nel frame: come F12 (ritorno) sul modulo attivo.
 */
class MainGuiFrame_ESCActionListener extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private MainGuiFrame iAdaptee;

	MainGuiFrame_ESCActionListener(MainGuiFrame aAdaptee) {
		iAdaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		// With no active module, ESC does nothing.
		AbstractModulePanel vPanel = iAdaptee.getActivePanel();
		if (vPanel != null) {
			vPanel.functionF12Performed();
		}
	}
}
