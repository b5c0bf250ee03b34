package Telbetix.smedg.dgConf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iAddButton di dgEditorSpecificsPanel: passa l'azione a dgEditorSpecificsPanel.iAddButton_actionPerformed.
 */
class dgEditorSpecificsPanel_iAddButton_actionAdapter implements ActionListener {

	private dgEditorSpecificsPanel adaptee;

	dgEditorSpecificsPanel_iAddButton_actionAdapter(dgEditorSpecificsPanel aAdaptee) {
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iAddButton_actionPerformed(e);
	}
}
