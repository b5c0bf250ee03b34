package Telbetix.smedg.dgConf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iAddButton di dgSpecificsPanel: passa l'azione a dgSpecificsPanel.iAddButton_actionPerformed.
 */
class dgSpecificsPanel_iAddButton_actionAdapter implements ActionListener {

	private dgSpecificsPanel adaptee;

	dgSpecificsPanel_iAddButton_actionAdapter(dgSpecificsPanel aAdaptee) {
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iAddButton_actionPerformed(e);
	}
}
