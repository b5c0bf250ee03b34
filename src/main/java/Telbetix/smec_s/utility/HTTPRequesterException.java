/*
 * Exception that carries either an HTTP error code or a server message, and whose getMessage
 * appends the code to the base message. The static helper takes the body text from an HTML error
 * page and URL-decodes it.
 */
package Telbetix.smec_s.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTTPRequesterException extends Exception {

	private String serverMessage;

	private int httpErrorCode;

	public HTTPRequesterException(String message, int httpErrorCode) {
		super(message);
		this.httpErrorCode = httpErrorCode;
	}

	/**
	 * httpErrorCode keeps its default of 0 here, so getMessage reports "HTTPErrorCode: 0".
	 */
	public HTTPRequesterException(String message, Throwable cause,
			String serverMessage) {
		super(message, cause);
		this.serverMessage = serverMessage;

	}

	public String getServerMessage() {
		return serverMessage;
	}

	public void setServerMessage(String serverMessage) {
		this.serverMessage = serverMessage;
	}

	@Override
	public String getMessage() {
		// String.valueOf turns a null message into "null"; message "Timeout" with code 504 gives
		// "Timeout HTTPErrorCode: 504".
		StringBuilder m = new StringBuilder(String.valueOf(super.getMessage()));
		m.append(" HTTPErrorCode: ").append(this.httpErrorCode);
		return (m.toString());
	}

	public int getHttpErrorCode() {
		return httpErrorCode;
	}

	/**
	 * Recupera dal body del messaggio di ritorno dal server la stringa utile.
	 * 
	 *@param aMessage
	 *            the message
	 *            
	 * @return il messaggio d'errore
	 */
	public static String getMessageFromHTTPResponse(String aMessage) {

		if (aMessage == null) {
			return null;
		}
		Pattern titlePattern = Pattern.compile("<title>(.*?)</title>");
		// Without DOTALL, "." stops at line breaks, so a body spanning several lines is not
		// matched and null is returned.
		Pattern bodyPattern = Pattern.compile("<body>(.*?)</body>");
		Matcher mt = titlePattern.matcher(aMessage);
		Matcher mb = bodyPattern.matcher(aMessage);

		String title = null;
		if (mt.find()) {
			title = mt.group(1);
		}

		// body
		String body = null;
		if (mb.find()) {
			body = mb.group(1);
		}
		if (body == null) {
			return null;
		}
		try {
			// Decoding turns "+" into a space and %XX escapes into characters; if the charset is
			// unsupported, the body is returned undecoded.
			body = URLDecoder.decode(body, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			LogManager.debug(LogManager.LOGGER.BAS, e.getMessage(), e);
		}

		return body;
	}
}
