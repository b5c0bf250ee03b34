package Telbetix.djava.cfweb;

/**
 * Errore del form: titolo, messaggio e XML usato.
 */
public class CfWebException extends Exception {

	public CfWebException(String aMessage, String aTitle, String aXml) {
		// The XML, when given, is appended right after the message with no separator; null XML
		// adds nothing.
		super(aTitle + " " + aMessage + (aXml != null ? aXml : ""));
	}
}
