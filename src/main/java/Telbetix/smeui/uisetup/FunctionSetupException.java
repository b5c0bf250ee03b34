package Telbetix.smeui.uisetup;

/**
 * Errore nella richiesta del setup di una funzione.
 */
public class FunctionSetupException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; no underlying cause is kept.
	 */
	public FunctionSetupException(String aMessage) {
		super(aMessage);
	}
}
