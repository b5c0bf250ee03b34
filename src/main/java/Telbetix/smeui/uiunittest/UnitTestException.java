package Telbetix.smeui.uiunittest;

/**
 * Errore nell'esecuzione di un test.
 */
public class UnitTestException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only text is carried; callers pass a cause as its toString.
	 */
	public UnitTestException(String aMessage) {
		super(aMessage);
	}
}
