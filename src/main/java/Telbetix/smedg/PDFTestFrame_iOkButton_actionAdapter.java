package Telbetix.smedg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iOkButton di PDFTestFrame: passa l'azione a PDFTestFrame.iOkButton_actionPerformed.
 */
class PDFTestFrame_iOkButton_actionAdapter implements ActionListener {

	private PDFTestFrame adaptee;

	PDFTestFrame_iOkButton_actionAdapter(PDFTestFrame aAdaptee) {
		// Forwards every action event unchanged, with no filtering by command.
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iOkButton_actionPerformed(e);
	}
}
