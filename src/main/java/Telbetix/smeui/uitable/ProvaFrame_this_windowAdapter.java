package Telbetix.smeui.uitable;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Passa chiusura e fine della finestra di prova a ProvaFrame.
 */
class ProvaFrame_this_windowAdapter extends WindowAdapter {

	private final ProvaFrame iAdaptee;

	ProvaFrame_this_windowAdapter(ProvaFrame aAdaptee) {
		iAdaptee = aAdaptee;
	}

	/**
	 * windowClosing fires on the close request; windowClosed fires only after the window is
	 * disposed.
	 */
	public void windowClosing(WindowEvent e) {
		iAdaptee.this_windowClosing(e);
	}

	public void windowClosed(WindowEvent e) {
		iAdaptee.this_windowClosed(e);
	}
}
