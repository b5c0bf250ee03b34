package Telbetix.smeui.uidoc;

/**
 * Il testo da salvare contiene un carattere non ammesso (posizione; il carattere e' nel messaggio).
 */
public class CheckCharException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int iPosition;

	public CheckCharException(char aChar, int aPosition) {
		// The message shows a 1-based position and the char code, while getPosition stays 0-based.
		super("Carattere non ammesso '" + aChar + "' (codice " + (int) aChar + ") in posizione " + (aPosition + 1));
		iPosition = aPosition;
	}

	public int getPosition() {
		return iPosition;
	}
}
