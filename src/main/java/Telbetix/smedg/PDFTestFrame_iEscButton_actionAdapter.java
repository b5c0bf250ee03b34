package Telbetix.smedg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iEscButton di PDFTestFrame: passa l'azione a PDFTestFrame.iEscButton_actionPerformed.
 */
class PDFTestFrame_iEscButton_actionAdapter implements ActionListener {

	private PDFTestFrame adaptee;

	PDFTestFrame_iEscButton_actionAdapter(PDFTestFrame aAdaptee) {
		// The frame is held as given; a null frame fails only when pressed.
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iEscButton_actionPerformed(e);
	}
}
