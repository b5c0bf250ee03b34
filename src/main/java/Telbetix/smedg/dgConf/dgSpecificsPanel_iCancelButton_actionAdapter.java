package Telbetix.smedg.dgConf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iCancelButton di dgSpecificsPanel: passa l'azione a dgSpecificsPanel.iCancelButton_actionPerformed.
 */
class dgSpecificsPanel_iCancelButton_actionAdapter implements ActionListener {

	private dgSpecificsPanel adaptee;

	dgSpecificsPanel_iCancelButton_actionAdapter(dgSpecificsPanel aAdaptee) {
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iCancelButton_actionPerformed(e);
	}
}
