package Telbetix.smec_s.utility;

import javax.swing.SwingUtilities;

/**
 * Esegue construct() in un thread separato e poi finished() sul thread della grafica.
 * get() attende e restituisce il valore calcolato da construct().
 */
public abstract class SwingWorker {

	private Object iValue;
	private Thread iThread;
	private boolean iDone = false;

	/** Lavoro da eseguire fuori dal thread della grafica */
	public abstract Object construct();

	/** Chiamato sul thread della grafica al termine di construct() */
	public void finished() {
	}

	protected synchronized Object getValue() {
		return iValue;
	}

	private synchronized void setValue(Object aValue) {
		iValue = aValue;
		iDone = true;
		notifyAll();
	}

	public SwingWorker() {
		iThread = new Thread(new Runnable() {
			public void run() {
				Object vValue = null;
				try {
					vValue = construct();
				} finally {
					// Runs in finally, so threads waiting in get() are released even if
					// construct() throws; the value is then null.
					setValue(vValue);
					// finished() is queued only after the value is set, so get() called inside
					// finished() returns at once.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finished();
						}
					});
				}
			}
		}, "SwingWorker");
	}

	public void start() {
		iThread.start();
	}

	public void interrupt() {
		iThread.interrupt();
	}

	/** Valore di construct(), attendendone la fine; null se interrotto */
	public synchronized Object get() {
		while (!iDone) {
			try {
				wait();
			} catch (InterruptedException ex) {
				// wait() clears the interrupt flag; setting it again lets the caller still see the
				// interruption.
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return iValue;
	}
}
