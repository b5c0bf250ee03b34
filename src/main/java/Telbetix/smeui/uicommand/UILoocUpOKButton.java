package Telbetix.smeui.uicommand;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Bottone di conferma (OK). Con aBindEnter risponde anche al tasto Invio nella finestra.
 */
public class UILoocUpOKButton extends UILoocupButton {

	private static final long serialVersionUID = 1L;

	public UILoocUpOKButton(boolean aBindEnter) {
		super("OK");
		if (aBindEnter)
			bindKey(this, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "ENTER");
	}

	/** Lega il tasto al click del bottone quando la finestra ha il fuoco. */
	static void bindKey(final UILoocupButton aButton, KeyStroke aStroke, String aName) {
		aButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(aStroke, aName);
		aButton.getActionMap().put(aName, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// A disabled or hidden button ignores its key, so hiding a button also turns off
				// its shortcut.
				if (aButton.isEnabled() && aButton.isVisible())
					aButton.doClick();
			}
		});
	}
}
