package Telbetix.smec_s.utility;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

/**
 * Ridisegna un componente e tutti i suoi figli (da eseguire in un thread: l'aggiornamento
 * avviene sul thread della grafica).
 */
public class SwingRecursiveUpdate implements Runnable {

	private Component iComponent;

	public SwingRecursiveUpdate(Component aComponent) {
		iComponent = aComponent;
	}

	public void run() {
		// run() can be called from any thread; the update itself is always queued on the event
		// dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				update(iComponent);
			}
		});
	}

	/**
	 * Depth-first: every child is invalidated and validated before its container.
	 */
	private static void update(Component aComponent) {
		if (aComponent instanceof Container) {
			Component[] vChildren = ((Container) aComponent).getComponents();
			for (int i = 0; i < vChildren.length; i++) {
				update(vChildren[i]);
			}
		}
		aComponent.invalidate();
		aComponent.validate();
		aComponent.repaint();
	}
}
