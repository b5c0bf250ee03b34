package Telbetix.smec_s.printEngine;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Inoltra l'azione (pulsante o tasto) a PrintDialog.iPageLayoutButton_actionPerformed.
 */
class PrintDialog_iPageLayoutButton_actionAdapter extends AbstractAction {
	PrintDialog adaptee;

	PrintDialog_iPageLayoutButton_actionAdapter(PrintDialog adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * The event is passed on unchanged; page setup is handled entirely by PrintDialog.
	 */
	public void actionPerformed(ActionEvent e) {
		adaptee.iPageLayoutButton_actionPerformed(e);
	}
}
