package Telbetix.smeui.uiparg30;

/**
 * Messaggio da mostrare nel pannello del questionario: testo, titolo, provenienza e se è già stato mostrato.
 */
public class G30Message {

	public String iMessage = null;
	public String iTitle = null;
	public int iFrom = 0;
	/**
	 * Public fields, read and written directly. iIsShowed starts false for every new message.
	 */
	public boolean iIsShowed = false;

	public G30Message(String aMessage, String aTitle, int aFrom) {
		iMessage = aMessage;
		iTitle = aTitle;
		iFrom = aFrom;
	}
}
