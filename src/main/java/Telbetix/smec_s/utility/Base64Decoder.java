package Telbetix.smec_s.utility;

import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;

/**
 * Decodifica Base64.
 */
public class Base64Decoder {

	/** Byte del testo Base64 (letto nella codifica aCharset) */
	public static byte[] decodeToBytes(String aText, String aCharset) {
		// A null aText throws NullPointerException, and an unknown charset name makes
		// Charset.forName throw.
		return Base64.decodeBase64(aText.getBytes(Charset.forName(aCharset)));
	}
}
