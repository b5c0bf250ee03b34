package Telbetix.smedg.dgConf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iModifyButt di dgEditorSpecificsPanel: passa l'azione a dgEditorSpecificsPanel.iModifyButt_actionPerformed.
 */
class dgEditorSpecificsPanel_iModifyButt_actionAdapter implements ActionListener {

	private dgEditorSpecificsPanel adaptee;

	dgEditorSpecificsPanel_iModifyButt_actionAdapter(dgEditorSpecificsPanel aAdaptee) {
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iModifyButt_actionPerformed(e);
	}
}
