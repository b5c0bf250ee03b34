package Telbetix.smedg.dgConf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iModifyButton di dgSpecificsPanel: passa l'azione a dgSpecificsPanel.iModifyButton_actionPerformed.
 */
class dgSpecificsPanel_iModifyButton_actionAdapter implements ActionListener {

	private dgSpecificsPanel adaptee;

	dgSpecificsPanel_iModifyButton_actionAdapter(dgSpecificsPanel aAdaptee) {
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iModifyButton_actionPerformed(e);
	}
}
