package Telbetix.smedg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iDstStr2FilChooser di PDFTestFrame: passa l'azione a PDFTestFrame.iDstStr2FilChooser_actionPerformed.
 */
class PDFTestFrame_iDstStr2FilChooser_actionAdapter implements ActionListener {

	private PDFTestFrame adaptee;

	PDFTestFrame_iDstStr2FilChooser_actionAdapter(PDFTestFrame aAdaptee) {
		// Only forwards the event; all handling and its checks live in the frame method.
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iDstStr2FilChooser_actionPerformed(e);
	}
}
