package Telbetix.smeww.TagParser;

/**
 * Eccezione di lettura/scrittura di una variabile web di sessione.
 */
public class VarExecException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by GestoreVariabili for a missing session or a blank variable name.
	 */
	public VarExecException(String aMessaggio) {
		super(aMessaggio);
	}
}
