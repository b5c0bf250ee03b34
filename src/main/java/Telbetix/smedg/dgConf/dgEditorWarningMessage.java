package Telbetix.smedg.dgConf;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Conferma dell'editor: con aMode 0 salva il contenuto nel file, con aMode 1 chiude l'editor
 * (avvisando se ci sono modifiche non salvate).
 */
public class dgEditorWarningMessage extends JDialog {

	private static final long serialVersionUID = 1L;

	public dgEditorWarningMessage(final dgEditorMainFrame aFather, final dgEditorDocumentStructViewer aViewer, final File aFile, final int aMode) {
		super(aFather, aMode == 0 ? "Salvataggio" : "Uscita", true);
		String vText;
		if (aMode == 0) {
			vText = aFile != null ? "Salvare in " + aFile.getName() + "?" : "Nessun file scelto";
		} else {
			vText = dgEditorMainFrame.isModified() ? "Ci sono modifiche non salvate. Uscire?" : "Uscire dall'editor?";
		}
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel(vText, SwingConstants.CENTER), BorderLayout.CENTER);
		JPanel vButtons = new JPanel();
		JButton vOk = new JButton("OK");
		vOk.setEnabled(aMode != 0 || aFile != null);
		vOk.addActionListener(e -> {
			if (aMode == 0) {
				aViewer.saveContent(aFile.getAbsolutePath());
				dgEditorMainFrame.setModified(false);
			} else if (aFather != null) {
				aFather.dispose();
			}
			dispose();
		});
		JButton vCancel = new JButton("Annulla");
		vCancel.addActionListener(e -> dispose());
		vButtons.add(vOk);
		vButtons.add(vCancel);
		getContentPane().add(vButtons, BorderLayout.SOUTH);
	}
}
