package Telbetix.smeui.uimailer.message.eml;

import Telbetix.smec_s.utility.LogManager;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

/**
 * Indirizzi di un messaggio di posta come testo: piu' indirizzi separati da ';'.
 */
public class EMLMessageUtility {

	/**
	 * A read error is logged and gives an empty string.
	 */
	public static String getFrom(Message aMessage, boolean aDecoded) {
		try {
			return join(aMessage.getFrom(), aDecoded);
		} catch (MessagingException e) {
			LogManager.error(e);
			return "";
		}
	}

	public static String getTos(Message aMessage, boolean aDecoded) {
		return getRecipients(aMessage, Message.RecipientType.TO, aDecoded);
	}

	public static String getCcs(Message aMessage, boolean aDecoded) {
		return getRecipients(aMessage, Message.RecipientType.CC, aDecoded);
	}

	/** Gli indirizzi del tipo indicato; stringa vuota se non si possono leggere. */
	private static String getRecipients(Message aMessage, Message.RecipientType aType, boolean aDecoded) {
		try {
			return join(aMessage.getRecipients(aType), aDecoded);
		} catch (MessagingException e) {
			LogManager.error(e);
			return "";
		}
	}

	/** Con aDecoded i nomi codificati (RFC 2047) sono resi in chiaro. */
	static String join(Address[] aAddresses, boolean aDecoded) {
		StringBuilder vSb = new StringBuilder();
		// A null array, which the recipient lists return when there are none, gives an empty
		// string.
		for (int vI = 0; aAddresses != null && vI < aAddresses.length; vI++) {
			if (vI > 0)
				vSb.append(';');
			Address vAddr = aAddresses[vI];
			// Non-Internet addresses, or aDecoded false, use toString and keep the encoded form.
			vSb.append(aDecoded && vAddr instanceof InternetAddress ? ((InternetAddress) vAddr).toUnicodeString() : vAddr.toString());
		}
		return vSb.toString();
	}
}
