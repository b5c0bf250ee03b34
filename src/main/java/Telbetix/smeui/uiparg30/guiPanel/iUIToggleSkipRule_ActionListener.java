package Telbetix.smeui.uiparg30.guiPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the skip-rule toggle's action to the question panel.
 */
class iUIToggleSkipRule_ActionListener implements ActionListener {

	UIAbstractQuestionGUI adaptee;

	iUIToggleSkipRule_ActionListener(UIAbstractQuestionGUI adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iUIToggleSkipRule_actionPerformed(e);
	}
}
