package Telbetix.smeui.uidoc.rulesbuild;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards every mouse click to the dialog's jTree_mouseClicked; other mouse events are ignored.
 */
class SelectionRulesTreeDialog_jTree1_mouseAdapter extends MouseAdapter {

	SelectionRulesTreeDialog adaptee;

	SelectionRulesTreeDialog_jTree1_mouseAdapter(SelectionRulesTreeDialog adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		adaptee.jTree_mouseClicked(e);
	}
}
