package Telbetix.smec_s.printEngine;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Inoltra l'azione (pulsante o tasto) a PrintDialog.iPreviewButton_actionPerformed.
 */
class PrintDialog_iPreviewButton_actionAdapter extends AbstractAction {
	PrintDialog adaptee;

	PrintDialog_iPreviewButton_actionAdapter(PrintDialog adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * The event is passed on unchanged; PrintDialog decides how the preview opens.
	 */
	public void actionPerformed(ActionEvent e) {
		adaptee.iPreviewButton_actionPerformed(e);
	}
}
