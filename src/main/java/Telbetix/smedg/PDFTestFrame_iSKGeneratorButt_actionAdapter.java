package Telbetix.smedg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ascoltatore di iSKGeneratorButt di PDFTestFrame: passa l'azione a PDFTestFrame.iSKGeneratorButt_actionPerformed.
 */
class PDFTestFrame_iSKGeneratorButt_actionAdapter implements ActionListener {

	private PDFTestFrame adaptee;

	PDFTestFrame_iSKGeneratorButt_actionAdapter(PDFTestFrame aAdaptee) {
		// Only forwards the event; generation logic stays in the frame method.
		this.adaptee = aAdaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.iSKGeneratorButt_actionPerformed(e);
	}
}
