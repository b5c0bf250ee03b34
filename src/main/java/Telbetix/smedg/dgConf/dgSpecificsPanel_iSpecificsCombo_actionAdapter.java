package Telbetix.smedg.dgConf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iSpecificsCombo di dgSpecificsPanel: passa l'azione a dgSpecificsPanel.iSpecificsCombo_actionPerformed.
 */
class dgSpecificsPanel_iSpecificsCombo_actionAdapter implements ActionListener {

	private dgSpecificsPanel adaptee;

	dgSpecificsPanel_iSpecificsCombo_actionAdapter(dgSpecificsPanel aAdaptee) {
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iSpecificsCombo_actionPerformed(e);
	}
}
