package Telbetix.smeui.uiparg30.guiPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the question image to the question panel.
 */
class iQuestionImage_MouseAdapter extends MouseAdapter {

	UIAbstractQuestionGUI adaptee;

	iQuestionImage_MouseAdapter(UIAbstractQuestionGUI adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		adaptee.iQuestionImage_mouseClicked(e);
	}
}
