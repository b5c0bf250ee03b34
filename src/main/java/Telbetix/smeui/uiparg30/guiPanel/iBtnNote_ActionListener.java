package Telbetix.smeui.uiparg30.guiPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the note button's action to the question panel.
 */
class iBtnNote_ActionListener implements ActionListener {

	UIAbstractQuestionGUI adaptee;

	iBtnNote_ActionListener(UIAbstractQuestionGUI adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iBtnNote_ActionListener(e);
	}
}
