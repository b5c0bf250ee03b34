package Telbetix.smec_s.utility.autoclosingwindow;

import javax.swing.SwingUtilities;

/**
 * Timer che ogni aStep millisecondi aggiorna la finestra con i secondi residui e, trascorsi
 * aDelay millisecondi, la chiude chiamando onAutoClose (sul thread della grafica).
 */
public class ClosingTimer extends Thread {

	private AutoCloseInterface iWindow;
	private int iDelay;
	private int iStep;

	public ClosingTimer(AutoCloseInterface aWindow, int aDelay, int aStep) {
		super("ClosingTimer");
		// A daemon thread, so a pending timer does not keep the JVM running.
		setDaemon(true);
		iWindow = aWindow;
		iDelay = aDelay;
		// A non-positive step falls back to one second.
		iStep = aStep > 0 ? aStep : 1000;
	}

	public void run() {
		int vElapsed = 0;
		try {
			while (vElapsed < iDelay) {
				// Seconds are rounded up: 2500 ms left shows "3 s".
				final String vText = "Chiusura automatica tra " + ((iDelay - vElapsed + 999) / 1000) + " s";
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						iWindow.updateStatus(vText);
					}
				});
				// The last sleep is shortened so the total wait equals iDelay. vElapsed may then
				// exceed iDelay, which ends the loop.
				Thread.sleep(Math.min(iStep, iDelay - vElapsed));
				vElapsed += iStep;
			}
		} catch (InterruptedException ex) {
			// Interrupting the thread cancels the close, and onAutoClose is not called.
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				iWindow.onAutoClose();
			}
		});
	}
}
