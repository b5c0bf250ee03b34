package Telbetix.smeui.uidoc;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Segna il documento del pannello come modificato a ogni modifica del testo.
 */
public class UIDocDocumentListener implements DocumentListener {

	private final UIDocPanel iDocPanel;

	public UIDocDocumentListener(UIDocPanel aDocPanel) {
		iDocPanel = aDocPanel;
	}

	public void insertUpdate(DocumentEvent e) {
		iDocPanel.setModified(true);
	}

	public void removeUpdate(DocumentEvent e) {
		iDocPanel.setModified(true);
	}

	public void changedUpdate(DocumentEvent e) {
		// cambi di attributi (evidenziazione): il testo non cambia
	}
}
