package Telbetix.smedg.dgConf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iTestButton di dgEditorMainPanel: passa l'azione a dgEditorMainPanel.iTestButton_actionPerformed.
 */
class dgEditorMainPanel_iTestButton_actionAdapter implements ActionListener {

	private dgEditorMainPanel adaptee;

	dgEditorMainPanel_iTestButton_actionAdapter(dgEditorMainPanel aAdaptee) {
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iTestButton_actionPerformed(e);
	}
}
