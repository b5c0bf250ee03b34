package Telbetix.smec_s.printEngine;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Inoltra l'azione (pulsante o tasto) a PrintDialog.iAnnullButton_actionPerformed.
 */
class PrintDialog_iAnnullButton_actionAdapter extends AbstractAction {
	PrintDialog adaptee;

	PrintDialog_iAnnullButton_actionAdapter(PrintDialog adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * The event is passed on unchanged; cancelling is handled entirely by PrintDialog.
	 */
	public void actionPerformed(ActionEvent e) {
		adaptee.iAnnullButton_actionPerformed(e);
	}
}
