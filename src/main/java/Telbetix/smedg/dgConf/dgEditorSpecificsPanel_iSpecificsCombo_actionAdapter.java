package Telbetix.smedg.dgConf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iSpecificsCombo di dgEditorSpecificsPanel: passa l'azione a dgEditorSpecificsPanel.iSpecificsCombo_actionPerformed.
 */
class dgEditorSpecificsPanel_iSpecificsCombo_actionAdapter implements ActionListener {

	private dgEditorSpecificsPanel adaptee;

	dgEditorSpecificsPanel_iSpecificsCombo_actionAdapter(dgEditorSpecificsPanel aAdaptee) {
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iSpecificsCombo_actionPerformed(e);
	}
}
