package Telbetix.smec_s.utility;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Thread di lavoro accompagnato da un dialogo modale di avanzamento (titolo, testo e barra).
 * doThread() avvia il thread e mostra il dialogo, che resta aperto finche' il lavoro (run)
 * non chiama closeThread(). Senza grafica il lavoro viene solo atteso.
 */
public abstract class ProgressionDialogThread extends Thread {

	private String iTitle;
	private String iText = "";
	private JDialog iDialog = null;
	private JLabel iLabel = new JLabel(" ");
	private JProgressBar iProgressBar = new JProgressBar();
	private volatile boolean iClosed = false;

	public ProgressionDialogThread() {
		this("");
	}

	public ProgressionDialogThread(String aTitle) {
		super(aTitle);
		iTitle = aTitle;
		iProgressBar.setIndeterminate(true);
	}

	/** Avvia il lavoro e mostra il dialogo di avanzamento fino a closeThread() */
	public void doThread() {
		// Without a display the work runs to completion before this method returns.
		if (GraphicsEnvironment.isHeadless()) {
			start();
			try {
				join();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
			return;
		}
		iDialog = new JDialog((java.awt.Frame) null, iTitle, true);
		// The user cannot close the dialog; only closeThread() does.
		iDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		JPanel vPanel = new JPanel(new BorderLayout(5, 5));
		vPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		vPanel.add(iLabel, BorderLayout.NORTH);
		vPanel.add(iProgressBar, BorderLayout.CENTER);
		iDialog.getContentPane().add(vPanel);
		iDialog.setSize(400, 110);
		iDialog.setLocationRelativeTo(null);
		// The thread starts before the modal dialog is shown, because setVisible(true) blocks
		// until closeThread() disposes it. If run() never calls closeThread(), doThread() does not
		// return.
		start();
		// Work that has already ended skips showing the dialog.
		if (!iClosed) {
			iDialog.setVisible(true);
		}
	}

	/** Chiude il dialogo di avanzamento (da chiamare al termine del lavoro) */
	public void closeThread() {
		iClosed = true;
		// Swing components are changed on the event thread because closeThread() and the setters
		// are called from run().
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (iDialog != null) {
					iDialog.setVisible(false);
					iDialog.dispose();
				}
			}
		});
	}

	public void setText(final String aText) {
		// getText() returns the new text at once, before the label is updated.
		iText = aText;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				iLabel.setText(aText);
			}
		});
	}

	public String getText() {
		return iText;
	}

	/** Numero di passi del lavoro: la barra passa da indeterminata a determinata */
	public void setMaxValue(final int aMaxValue) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				iProgressBar.setIndeterminate(false);
				iProgressBar.setMaximum(aMaxValue);
			}
		});
	}

	public void setCurrentValue(final int aValue) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				iProgressBar.setValue(aValue);
			}
		});
	}
}
