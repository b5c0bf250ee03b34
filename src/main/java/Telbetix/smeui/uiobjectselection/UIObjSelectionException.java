package Telbetix.smeui.uiobjectselection;

/**
 * Errore nella preparazione o nell'esecuzione di una ricerca di oggetti.
 */
public class UIObjSelectionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message. UI5250ObjectSearch logs it and returns null.
	 */
	public UIObjSelectionException(String aMessage) {
		super(aMessage);
	}
}
