package Telbetix.smedg.dgConf;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor dei campi di una riga del file schema (SK): un carattere ciascuno per tipo, dimensione,
 * stile e colore del font, interlinea, nessuna azione, colore di bordo e di sfondo (colonne 3-10),
 * le opzioni delle colonne 11-23 e il contenuto dalla colonna 24.
 */
public abstract class dgEditorAbstractOperPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final String[] LABELS = { "Tipo font", "Dimensione", "Stile", "Colore", "Interlinea", "Nessuna azione", "Colore bordo", "Colore sfondo" };

	private final String iOperation;
	private final JTextField[] iCodes = new JTextField[LABELS.length];
	private final JTextField iOptions = new JTextField(13);
	private final JTextField iContent = new JTextField(40);

	protected dgEditorAbstractOperPanel(String aOperation, String aContentLabel) {
		// Only the first three characters, in upper case, are kept. A null or shorter value uses
		// the subclass default. It is called from this constructor, so overrides cannot use
		// subclass fields.
		iOperation = aOperation != null && aOperation.length() >= 3 ? aOperation.substring(0, 3).toUpperCase() : getDefaultOperation();
		setLayout(new GridBagLayout());
		int vRow = 0;
		for (int i = 0; i < LABELS.length; i++) {
			iCodes[i] = new JTextField(2);
			addRow(vRow++, LABELS[i], iCodes[i]);
		}
		addRow(vRow++, "Opzioni (col. 11-23)", iOptions);
		addRow(vRow, aContentLabel, iContent);
		cleanUpPanel();
	}

	/** Operazione del pannello (BOX, INC, PAG, ROW, TXT). */
	protected abstract String getDefaultOperation();

	private void addRow(int aRow, String aLabel, JTextField aField) {
		add(new JLabel(aLabel), new GridBagConstraints(0, aRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
		add(aField, new GridBagConstraints(1, aRow, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
	}

	private static String at(String aRow, int aIndex) {
		// A column past the end of the row reads as a blank, which is trimmed to an empty field.
		return aRow.length() > aIndex ? aRow.substring(aIndex, aIndex + 1) : " ";
	}

	/** Carica nel pannello i campi della riga aRow. */
	public void updatePanel(String aRow) {
		String vRow = aRow != null ? aRow : "";
		for (int i = 0; i < iCodes.length; i++) {
			// The eight codes come from columns 3 to 10.
			iCodes[i].setText(at(vRow, 3 + i).trim());
		}
		// Options are columns 11 to 23, with trailing blanks stripped so padding does not show in
		// the field.
		iOptions.setText(vRow.length() > 11 ? vRow.substring(11, Math.min(24, vRow.length())).replaceAll("\\s+$", "") : "");
		iContent.setText(vRow.length() > 24 ? vRow.substring(24) : "");
	}

	/** La riga SK composta dai campi del pannello. */
	public String getFormattedRow() {
		StringBuilder vRow = new StringBuilder(iOperation);
		for (JTextField vCode : iCodes) {
			String vText = vCode.getText();
			// An empty field writes a blank, and only the first character is kept, so each code
			// stays in its own column.
			vRow.append(vText.length() > 0 ? vText.charAt(0) : ' ');
		}
		String vOptions = iOptions.getText();
		// Cut to 13 characters so that, after the 3-character operation and 8 codes, the content
		// never starts past column 24.
		vRow.append(vOptions.length() > 13 ? vOptions.substring(0, 13) : vOptions);
		while (vRow.length() < 24) {
			vRow.append(' ');
		}
		return vRow.append(iContent.getText()).toString();
	}

	/** Riporta i campi ai valori di default (A per i codici, - per nessuna azione). */
	public void cleanUpPanel() {
		for (int i = 0; i < iCodes.length; i++) {
			// Index 5 is "Nessuna azione", which defaults to "-".
			iCodes[i].setText(i == 5 ? "-" : "A");
		}
		iOptions.setText("");
		iContent.setText("");
	}
}
