package Telbetix.smec_s.printEngine;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Inoltra l'azione (pulsante o tasto) a PrintDialog.iPrintButton_actionPerformed.
 */
class PrintDialog_iPrintButton_actionAdapter extends AbstractAction {
	PrintDialog adaptee;

	PrintDialog_iPrintButton_actionAdapter(PrintDialog adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * The event is passed on unchanged; printing itself is handled by PrintDialog.
	 */
	public void actionPerformed(ActionEvent e) {
		adaptee.iPrintButton_actionPerformed(e);
	}
}
