package Telbetix.smeui.uidoc;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Segna il documento del pannello come modificato a ogni modifica del testo e attiva il bottone Salva
 * quando il testo differisce da quello caricato.
 */
public class UIDocDocumentListener implements DocumentListener {

	private final UIDocPanel iDocPanel;

	public UIDocDocumentListener(UIDocPanel aDocPanel) {
		iDocPanel = aDocPanel;
	}

	/**
	 * The modified flag is set on every insert or removal, even one that restores the loaded text;
	 * the Save button follows getModifiedCondition instead.
	 */
	public void insertUpdate(DocumentEvent e) {
		iDocPanel.setModified(true);
		iDocPanel.setStateButtonSave(iDocPanel.getModifiedCondition());
	}

	public void removeUpdate(DocumentEvent e) {
		iDocPanel.setModified(true);
		iDocPanel.setStateButtonSave(iDocPanel.getModifiedCondition());
	}

	public void changedUpdate(DocumentEvent e) {
		// cambi di attributi (evidenziazione): il testo non cambia
	}
}
