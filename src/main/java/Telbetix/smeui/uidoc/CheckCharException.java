package Telbetix.smeui.uidoc;

/**
 * Il testo da salvare contiene un carattere non ammesso (posizione e carattere).
 */
public class CheckCharException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int iPosition;
	private final char iChar;

	public CheckCharException(char aChar, int aPosition) {
		super("Carattere non ammesso '" + aChar + "' (codice " + (int) aChar + ") in posizione " + (aPosition + 1));
		iChar = aChar;
		iPosition = aPosition;
	}

	public int getPosition() {
		return iPosition;
	}

	public char getChar() {
		return iChar;
	}
}
