package Telbetix.smec_s.net;

import java.util.Calendar;

/**
 * Conversione dei valori nelle stringhe a lunghezza fissa dei parametri di comunicazione.
 */
public class NetUtil {

	/** Stringa allineata a sinistra, completata con spazi o troncata alla lunghezza; null vale vuota. */
	public static String toSizedString(String aValue, int aLength) {
		String vValue = aValue == null ? "" : aValue;
		// A value that is too long is cut on the right; for example "ABCDEF" with length 4 gives
		// "ABCD".
		if (vValue.length() >= aLength) return vValue.substring(0, aLength);
		StringBuilder vSb = new StringBuilder(aLength).append(vValue);
		while (vSb.length() < aLength) vSb.append(' ');
		return vSb.toString();
	}

	/** Intero allineato a destra con zeri (segno meno in testa se negativo). */
	public static String toSizedString(int aValue, int aLength) {
		// The cast to long keeps Math.abs positive even for Integer.MIN_VALUE.
		return zeroPad(Long.toString(Math.abs((long) aValue)), aLength, aValue < 0);
	}

	/** Numero senza punto decimale: le ultime aDecimals cifre sono i decimali. */
	public static String toSizedString(Double aValue, int aLength, int aDecimals) {
		double vValue = aValue == null ? 0 : aValue.doubleValue();
		// For example, -3.5 with 2 decimals and length 6 scales to 350 and gives "-00350".
		long vScaled = Math.round(Math.abs(vValue) * Math.pow(10, aDecimals));
		return zeroPad(Long.toString(vScaled), aLength, vValue < 0);
	}

	/** Booleano come "1" o "0". */
	public static String toSizedString(boolean aValue) {
		return aValue ? "1" : "0";
	}

	/** Timestamp come yyyyMMddHHmmss. */
	public static String toSizedString(NetTimeStamp aValue) {
		// MONTH is 0-based, so 1 is added to write 01 to 12.
		return toSizedString(aValue.get(Calendar.YEAR), 4) + toSizedString(aValue.get(Calendar.MONTH) + 1, 2)
				+ toSizedString(aValue.get(Calendar.DAY_OF_MONTH), 2) + toSizedString(aValue.get(Calendar.HOUR_OF_DAY), 2)
				+ toSizedString(aValue.get(Calendar.MINUTE), 2) + toSizedString(aValue.get(Calendar.SECOND), 2);
	}

	/** Data come yyyyMMdd. */
	public static String toSizedString(NetDateStamp aValue) {
		return toSizedString(aValue.get(Calendar.YEAR), 4) + toSizedString(aValue.get(Calendar.MONTH) + 1, 2)
				+ toSizedString(aValue.get(Calendar.DAY_OF_MONTH), 2);
	}

	private static String zeroPad(String aDigits, int aLength, boolean aNegative) {
		// The minus sign uses one position. Extra digits are dropped from the left, so 12345 at
		// length 3 gives "345".
		int vWidth = aNegative ? aLength - 1 : aLength;
		String vDigits = aDigits;
		if (vDigits.length() > vWidth) vDigits = vDigits.substring(vDigits.length() - vWidth);
		StringBuilder vSb = new StringBuilder(aLength);
		if (aNegative) vSb.append('-');
		for (int i = vDigits.length(); i < vWidth; i++) vSb.append('0');
		return vSb.append(vDigits).toString();
	}
}
