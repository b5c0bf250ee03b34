package Telbetix.smeui.uidoc;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;

import org.dom4j.Document;

/**
 * Dialogo modale con l'editor dei documenti. Alla chiusura il documento dell'editor viene scritto
 * in un file temporaneo (getFileToSaveTo), da cui il chiamante legge il risultato.
 */
public class UIDocEditorDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final UIDocEditor iEditor;
	private String iFileToSaveTo = null;

	public UIDocEditorDialog(UIDocEditor aEditor) {
		super(MainGuiFrame.getFramePrincipale(), true);
		iEditor = aEditor;
		try {
			// Only the path is kept. The file is deleted at once and exists again only after
			// saveDocument writes it; deleteOnExit still removes it at exit.
			File vFile = File.createTempFile("UIDocEditor", ".xml");
			vFile.deleteOnExit();
			vFile.delete();
			iFileToSaveTo = vFile.getAbsolutePath();
		} catch (IOException exc) {
			LogManager.error(exc);
		}
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(aEditor, BorderLayout.CENTER);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// The close button reaches this listener, while hiding the dialog from code goes through
		// setVisible; both write the result.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				saveDocument();
			}
		});
		setSize(new Dimension(900, 650));
	}

	/**
	 * Scrive il documento corrente dell'editor nel file del risultato.
	 */
	void saveDocument() {
		Document vDoc = iEditor.getXMLDocument();
		if (vDoc != null && iFileToSaveTo != null)
			UIXmlUtilities.buildXmlFileFromDocument(vDoc, iFileToSaveTo, true);
	}

	@Override
	public void setVisible(boolean aVisible) {
		// Saves only when a visible dialog is hidden, so repeated setVisible(false) calls do not
		// rewrite the file.
		if (!aVisible && isVisible())
			saveDocument();
		super.setVisible(aVisible);
	}

	/**
	 * @return il file con il documento alla chiusura del dialogo
	 */
	public String getFileToSaveTo() {
		return iFileToSaveTo;
	}
}
