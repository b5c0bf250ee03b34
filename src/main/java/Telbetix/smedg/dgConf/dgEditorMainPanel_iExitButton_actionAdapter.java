package Telbetix.smedg.dgConf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iExitButton di dgEditorMainPanel: passa l'azione a dgEditorMainPanel.iExitButton_actionPerformed.
 */
class dgEditorMainPanel_iExitButton_actionAdapter implements ActionListener {

	private dgEditorMainPanel adaptee;

	dgEditorMainPanel_iExitButton_actionAdapter(dgEditorMainPanel aAdaptee) {
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iExitButton_actionPerformed(e);
	}
}
