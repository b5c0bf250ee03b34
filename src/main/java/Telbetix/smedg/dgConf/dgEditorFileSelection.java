package Telbetix.smedg.dgConf;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Scelta del file schema (SK) da modificare: il percorso e un pulsante che apre la scelta file;
 * il file scelto viene caricato nell'editor.
 */
public class dgEditorFileSelection extends JPanel {

	private static final long serialVersionUID = 1L;
	private final dgEditorMainPanel iParent;
	private final JTextField iPath = new JTextField();
	private File iSelectedFile = null;

	public dgEditorFileSelection(dgEditorMainPanel aParent, String aFilePath) {
		super(new BorderLayout(4, 4));
		iParent = aParent;
		add(new JLabel("File schema"), BorderLayout.WEST);
		// The path can be changed only through the chooser.
		iPath.setEditable(false);
		add(iPath, BorderLayout.CENTER);
		JButton vChoose = new JButton("...");
		vChoose.addActionListener(e -> choose());
		add(vChoose, BorderLayout.EAST);
		if (aFilePath != null && aFilePath.length() > 0) {
			// The initial path is shown without being checked or loaded; the parent is not
			// notified here.
			iSelectedFile = new File(aFilePath);
			iPath.setText(iSelectedFile.getAbsolutePath());
		}
	}

	private void choose() {
		// With no file yet, the chooser opens in its default directory.
		JFileChooser vChooser = new JFileChooser(iSelectedFile != null ? iSelectedFile.getParentFile() : null);
		vChooser.setFileFilter(new FileNameExtensionFilter("File schema (*.sk)", "sk"));
		if (vChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			iSelectedFile = vChooser.getSelectedFile();
			iPath.setText(iSelectedFile.getAbsolutePath());
			// The parent is notified only when a file is approved.
			iParent.updateSelectedFile(iSelectedFile);
		}
	}

	public File getSelectedFile() {
		return iSelectedFile;
	}
}
