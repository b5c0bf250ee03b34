package Telbetix.smedg.dgConf;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Finestra dell'editor dei file schema (SK) del generatore PDF; ricorda se il file caricato e'
 * stato modificato e chiede conferma prima di chiudere.
 */
public class dgEditorMainFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so the flag is shared by every editor frame in the process.
	 */
	private static boolean iModified = false;

	private final dgEditorMainPanel iMainPanel;

	public dgEditorMainFrame(String aFilePath) {
		// Closing the window runs the exit button handler, which alone decides whether to close.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		iMainPanel = new dgEditorMainPanel(this, aFilePath != null ? aFilePath : "");
		getContentPane().add(iMainPanel);
		setSize(700, 550);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				iMainPanel.iExitButton_actionPerformed(null);
			}
		});
		if (aFilePath != null && new File(aFilePath).isFile()) {
			iMainPanel.updateSelectedFile(new File(aFilePath));
		}
		// Reset after the initial load so that loading a file does not count as a change.
		setModified(false);
	}

	public static void setModified(boolean aModified) {
		iModified = aModified;
	}

	public static boolean isModified() {
		return iModified;
	}

	/** Apre l'editor, con il file schema indicato come primo argomento. */
	public static void main(String[] args) {
		new dgEditorMainFrame(args.length > 0 ? args[0] : "").setVisible(true);
	}
}
