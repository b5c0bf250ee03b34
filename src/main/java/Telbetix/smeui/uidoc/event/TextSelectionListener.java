package Telbetix.smeui.uidoc.event;

/**
 * Ascoltatore della riga di testo selezionata nell'editor dei documenti.
 */
public interface TextSelectionListener {

	/**
	 * Receives the text of the line selected in the editor.
	 */
	void textSelected(String aText);
}
