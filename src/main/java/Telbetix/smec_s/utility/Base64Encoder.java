package Telbetix.smec_s.utility;

import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;

/**
 * Codifica Base64.
 */
public class Base64Encoder {

	/** Testo Base64 dei byte, come stringa nella codifica aCharset */
	public static String encode(byte[] aBytes, String aCharset) {
		// Base64 output is ASCII, so any ASCII-compatible charset yields the same text.
		return new String(Base64.encodeBase64(aBytes), Charset.forName(aCharset));
	}
}
