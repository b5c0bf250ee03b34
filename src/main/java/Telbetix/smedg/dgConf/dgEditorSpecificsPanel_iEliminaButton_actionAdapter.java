package Telbetix.smedg.dgConf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iEliminaButton di dgEditorSpecificsPanel: passa l'azione a dgEditorSpecificsPanel.iEliminaButton_actionPerformed.
 */
class dgEditorSpecificsPanel_iEliminaButton_actionAdapter implements ActionListener {

	private dgEditorSpecificsPanel adaptee;

	dgEditorSpecificsPanel_iEliminaButton_actionAdapter(dgEditorSpecificsPanel aAdaptee) {
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iEliminaButton_actionPerformed(e);
	}
}
