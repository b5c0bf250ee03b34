package Telbetix.smeui.uireportmodule;

/**
 * Il filtro richiesto per la griglia del report non si puo' tradurre in un'espressione Jasper.
 */
public class FilterExpressioBuildingException extends Exception {

	/**
	 * Checked exception: callers that build filters must catch or declare it.
	 */
	private static final long serialVersionUID = 1L;

	public FilterExpressioBuildingException() {
		super("Espressione di filtro non costruibile");
	}

	public FilterExpressioBuildingException(String aMessage) {
		super(aMessage);
	}
}
