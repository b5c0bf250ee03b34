package Telbetix.smec_s.utility;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Finestre di messaggio e di domanda del client, con titolo e messaggio nell'ordine usato dal
 * programma e, dove richiesto, chiusura automatica dopo un tempo massimo.
 */
public class ExtendedOptionPane extends JOptionPane {

	private static final long serialVersionUID = 1L;

	/** Mostra il pannello in un dialogo modale; con aTimeout > 0 lo chiude dopo aTimeout millisecondi */
	private static Object showPane(Component aParent, JOptionPane aPane, String aTitle, long aTimeout) {
		final JDialog vDialog = aPane.createDialog(aParent, aTitle);
		Timer vTimer = null;
		if (aTimeout > 0) {
			// Swing Timer takes an int delay, so longer timeouts are capped at Integer.MAX_VALUE
			// milliseconds.
			vTimer = new Timer((int) Math.min(Integer.MAX_VALUE, aTimeout), new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Hiding the modal dialog makes setVisible(true) below return. The pane then
					// still holds no button value, so a timed-out dialog reads as closed.
					vDialog.setVisible(false);
				}
			});
			vTimer.setRepeats(false);
			vTimer.start();
		}
		// This blocks until the dialog is hidden, by the user or by the timer.
		vDialog.setVisible(true);
		if (vTimer != null) {
			// The timer is stopped so a pending timeout cannot fire on the dialog after it has
			// been disposed.
			vTimer.stop();
		}
		vDialog.dispose();
		return aPane.getValue();
	}

	private static int toInt(Object aValue) {
		// When the dialog is closed without a button, getValue gives null or UNINITIALIZED_VALUE.
		// Any value that is not an Integer is reported as CLOSED_OPTION.
		return aValue instanceof Integer ? ((Integer) aValue).intValue() : CLOSED_OPTION;
	}

	// ------------------------------------------------------------------ messaggi

	public static void showMessageDialog(Component aParent, String aMessage, String aTitle, int aMessageType, long aTimeout) {
		showPane(aParent, new JOptionPane(aMessage, aMessageType), aTitle, aTimeout);
	}

	/**
	 * These helpers take the title before the message, the reverse of JOptionPane, and swap them
	 * on the call.
	 */
	public static void showErrorDialog(Component aParent, String aTitle, String aMessage) {
		showMessageDialog(aParent, aMessage, aTitle, ERROR_MESSAGE);
	}

	public static void showWarningDialog(Component aParent, String aTitle, String aMessage) {
		showMessageDialog(aParent, aMessage, aTitle, WARNING_MESSAGE);
	}

	public static void showInfoDialog(Component aParent, String aTitle, String aMessage) {
		showMessageDialog(aParent, aMessage, aTitle, INFORMATION_MESSAGE);
	}

	/** Messaggio informativo che si chiude da solo dopo aTimeout millisecondi */
	public static void showInfoDialog(Component aParent, String aTitle, String aMessage, long aTimeout) {
		showMessageDialog(aParent, aMessage, aTitle, INFORMATION_MESSAGE, aTimeout);
	}

	// ------------------------------------------------------------------ domande

	public static int showQuestionDialog(Component aParent, String aTitle, String aMessage, int aOptionType, int aMessageType) {
		return showConfirmDialog(aParent, aMessage, aTitle, aOptionType, aMessageType);
	}

	/** Scelta fra i pulsanti aOptions; restituisce l'indice del pulsante, CLOSED_OPTION se chiusa */
	public static int showOptionDialog(Component aParent, String aTitle, String aMessage, Object[] aOptions) {
		// The first option is the initial value so it gets the focus. Null or empty options pass
		// no initial value.
		return showOptionDialog(aParent, aMessage, aTitle, DEFAULT_OPTION, QUESTION_MESSAGE, null, aOptions,
				aOptions != null && aOptions.length > 0 ? aOptions[0] : null);
	}

	/** Richiesta di un valore (campo di aColumns colonne); null se annullata */
	public static String showInputDialog(Component aParent, String aTitle, String aMessage, String aDefault, int aColumns) {
		String[] vResult = showInputDialog(aParent, aTitle, new String[] { aMessage }, new String[] { aDefault }, new int[] { aColumns });
		return vResult == null ? null : vResult[0];
	}

	/** Richiesta di piu' valori, uno per etichetta; null se annullata */
	public static String[] showInputDialog(Component aParent, String aTitle, String[] aLabels, String[] aDefaults, int[] aColumns) {
		JPanel vPanel = new JPanel();
		// aLabels must not be null; its length sets the number of fields, and shorter aDefaults or
		// aColumns arrays are padded.
		JTextField[] vFields = new JTextField[aLabels.length];
		for (int i = 0; i < aLabels.length; i++) {
			String vDefault = aDefaults != null && i < aDefaults.length ? aDefaults[i] : "";
			int vColumns = aColumns != null && i < aColumns.length ? aColumns[i] : 20;
			// Missing defaults become empty text and missing widths become 20 columns; every width
			// is clamped to 1..50.
			vFields[i] = new JTextField(vDefault, Math.max(1, Math.min(vColumns, 50)));
			GridBagUtility.addGui(vPanel, new JLabel(aLabels[i]), 0, i, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST,
					new Insets(2, 2, 2, 2));
			GridBagUtility.addGui(vPanel, vFields[i], 1, i, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
					new Insets(2, 2, 2, 2));
		}
		// Input dialogs never time out. Only the OK button counts as confirmation, and anything
		// else returns null.
		int vResult = toInt(showPane(aParent, new JOptionPane(vPanel, QUESTION_MESSAGE, OK_CANCEL_OPTION), aTitle, 0));
		if (vResult != OK_OPTION) {
			return null;
		}
		String[] vValues = new String[vFields.length];
		for (int i = 0; i < vFields.length; i++) {
			vValues[i] = vFields[i].getText();
		}
		return vValues;
	}
}
