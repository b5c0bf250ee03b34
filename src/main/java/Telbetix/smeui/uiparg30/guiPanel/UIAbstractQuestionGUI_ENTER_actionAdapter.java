package Telbetix.smeui.uiparg30.guiPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Forwards the action to the question's enter_actionPerformed, so the handling stays in one place.
 */
class UIAbstractQuestionGUI_ENTER_actionAdapter extends AbstractAction {

	private static final long serialVersionUID = 1L;

	UIAbstractQuestionGUI adaptee;

	UIAbstractQuestionGUI_ENTER_actionAdapter(UIAbstractQuestionGUI adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.enter_actionPerformed(e);
	}
}
