package Telbetix.smeui.uicommand;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Bottone di annullamento. Con aBindKeys risponde anche ai tasti F12 ed Esc nella finestra.
 */
public class UILoocUpAnnullButton extends UILoocupButton {

	private static final long serialVersionUID = 1L;

	public UILoocUpAnnullButton(boolean aBindKeys) {
		super("Annulla");
		if (aBindKeys) {
			// Both keys work while the window has focus, and only while the button is enabled and
			// visible.
			UILoocUpOKButton.bindKey(this, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false), "F12");
			UILoocUpOKButton.bindKey(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "ESCAPE");
		}
	}
}
