package Telbetix.smedg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iSrcFi2StrChooser di PDFTestFrame: passa l'azione a PDFTestFrame.iSrcFi2StrChooser_actionPerformed.
 */
class PDFTestFrame_iSrcFi2StrChooser_actionAdapter implements ActionListener {

	private PDFTestFrame adaptee;

	PDFTestFrame_iSrcFi2StrChooser_actionAdapter(PDFTestFrame aAdaptee) {
		// Only forwards the event; all handling and its checks live in the frame method.
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iSrcFi2StrChooser_actionPerformed(e);
	}
}
