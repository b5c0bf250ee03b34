package Telbetix.smedg.dgConf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iCleanButton di dgSpecificsPanel: passa l'azione a dgSpecificsPanel.iCleanButton_actionPerformed.
 */
class dgSpecificsPanel_iCleanButton_actionAdapter implements ActionListener {

	private dgSpecificsPanel adaptee;

	dgSpecificsPanel_iCleanButton_actionAdapter(dgSpecificsPanel aAdaptee) {
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iCleanButton_actionPerformed(e);
	}
}
