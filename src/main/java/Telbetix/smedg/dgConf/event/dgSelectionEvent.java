package Telbetix.smedg.dgConf.event;

/**
 * Selezione di una riga (operazione) del file schema nell'editor.
 */
public class dgSelectionEvent {

	private String iSelectedElement;

	public dgSelectionEvent(String aSelectedElement) {
		iSelectedElement = aSelectedElement;
	}

	/** Testo della riga selezionata. */
	public String getSelectedElement() {
		return iSelectedElement;
	}
}
