package Telbetix.smedg.dgConf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iAnnullaButton di dgEditorSpecificsPanel: passa l'azione a dgEditorSpecificsPanel.iAnnullaButton_actionPerformed.
 */
class dgEditorSpecificsPanel_iAnnullaButton_actionAdapter implements ActionListener {

	private dgEditorSpecificsPanel adaptee;

	dgEditorSpecificsPanel_iAnnullaButton_actionAdapter(dgEditorSpecificsPanel aAdaptee) {
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iAnnullaButton_actionPerformed(e);
	}
}
