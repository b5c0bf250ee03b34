package Telbetix.smedg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iSrcFi2FiChooser di PDFTestFrame: passa l'azione a PDFTestFrame.iSrcFi2FiChooser_actionPerformed.
 */
class PDFTestFrame_iSrcFi2FiChooser_actionAdapter implements ActionListener {

	private PDFTestFrame adaptee;

	PDFTestFrame_iSrcFi2FiChooser_actionAdapter(PDFTestFrame aAdaptee) {
		// The listener holds the frame, keeping it reachable while the chooser is.
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iSrcFi2FiChooser_actionPerformed(e);
	}
}
