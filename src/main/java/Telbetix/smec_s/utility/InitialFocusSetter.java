package Telbetix.smec_s.utility;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Assegna il fuoco a un componente quando la finestra viene aperta.
 */
public class InitialFocusSetter {

	public static void setInitialFocus(Window aWindow, final Component aComponent) {
		// Focus is requested only on the first opening of the window.
		aWindow.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				aComponent.requestFocus();
				// The listener removes itself, so later openings leave focus alone.
				e.getWindow().removeWindowListener(this);
			}
		});
	}
}
