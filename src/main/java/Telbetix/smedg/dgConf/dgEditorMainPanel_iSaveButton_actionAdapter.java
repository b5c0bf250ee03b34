package Telbetix.smedg.dgConf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iSaveButton di dgEditorMainPanel: passa l'azione a dgEditorMainPanel.iSaveButton_actionPerformed.
 */
class dgEditorMainPanel_iSaveButton_actionAdapter implements ActionListener {

	private dgEditorMainPanel adaptee;

	dgEditorMainPanel_iSaveButton_actionAdapter(dgEditorMainPanel aAdaptee) {
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iSaveButton_actionPerformed(e);
	}
}
