package Telbetix.smec_s.printEngine;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Inoltra l'azione (pulsante o tasto) a PrintDialog.RadioButton_actionPerformed.
 */
class PrintDialog_RadioButton_actionAdapter extends AbstractAction {
	PrintDialog adaptee;

	PrintDialog_RadioButton_actionAdapter(PrintDialog adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * The event is passed on unchanged; PrintDialog must keep this method package-visible.
	 */
	public void actionPerformed(ActionEvent e) {
		adaptee.RadioButton_actionPerformed(e);
	}
}
