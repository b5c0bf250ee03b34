package Telbetix.smedg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iDstFi2FiChooser di PDFTestFrame: passa l'azione a PDFTestFrame.iDstFi2FiChooser_actionPerformed.
 */
class PDFTestFrame_iDstFi2FiChooser_actionAdapter implements ActionListener {

	private PDFTestFrame adaptee;

	PDFTestFrame_iDstFi2FiChooser_actionAdapter(PDFTestFrame aAdaptee) {
		// The listener holds the frame, keeping it reachable while the button is.
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iDstFi2FiChooser_actionPerformed(e);
	}
}
