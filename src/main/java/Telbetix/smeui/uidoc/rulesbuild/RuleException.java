package Telbetix.smeui.uidoc.rulesbuild;

/**
 * Eccezione nella composizione o nel controllo di una regola.
 */
public class RuleException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * In RuleParser, 1 marks grammar errors and 2 failures while evaluating.
	 */
	private int iCodice = 0;

	public RuleException(int aCodice, String aMessaggio) {
		super(aMessaggio);
		iCodice = aCodice;
	}

	public int getCodice() {
		return iCodice;
	}
}
