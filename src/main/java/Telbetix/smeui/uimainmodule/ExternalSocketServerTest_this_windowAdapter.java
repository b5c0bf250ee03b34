package Telbetix.smeui.uimainmodule;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Chiusura della finestra di prova del server socket esterno.
 */
class ExternalSocketServerTest_this_windowAdapter extends WindowAdapter {

	private ExternalSocketServerTest iAdaptee;

	ExternalSocketServerTest_this_windowAdapter(ExternalSocketServerTest aAdaptee) {
		iAdaptee = aAdaptee;
	}

	/**
	 * Only window closing is passed on, and every other window event does nothing.
	 */
	public void windowClosing(WindowEvent e) {
		iAdaptee.this_windowClosing(e);
	}
}
