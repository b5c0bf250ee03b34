package Telbetix.smeui.uidatastructure.uigridxml;

/**
 * Operazione non eseguibile sulla griglia (ad esempio su una colonna inesistente).
 */
public class GridOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public GridOperationException(String aMessage) {
		// The message is the text that callers read back through getMessage().
		super(aMessage);
	}
}
