package Telbetix.smec_s.utility;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;

/**
 * Funzioni di utilita' sui numeri scritti come stringhe.
 */
public class NumberUtils {

	/** Separatore decimale delle impostazioni internazionali correnti */
	public static String getWindowsDecimalSeparator() {
		return String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
	}

	/** Separatore delle migliaia delle impostazioni internazionali correnti */
	public static String getWindowsThousandSeparator() {
		return String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator());
	}

	/**
	 * Converte il testo in numero accettando come separatore decimale sia aSeparator1 sia
	 * aSeparator2: se compaiono entrambi, quello piu' a destra e' il decimale e l'altro raggruppa
	 * le migliaia. null per un testo vuoto.
	 */
	public static Double parse(String aValue, String aSeparator1, String aSeparator2) throws ParseException {
		// Blank text gives null rather than an exception; the one-argument parse turns that null
		// into a NumberFormatException.
		if (StringUtility.isEmptyString(aValue)) {
			return null;
		}
		String vValue = aValue.trim();
		int vPos1 = vValue.lastIndexOf(aSeparator1);
		int vPos2 = vValue.lastIndexOf(aSeparator2);
		// The separator found further right is the decimal one; when neither appears, aSeparator1
		// is chosen. For example, "1.234,5" with "." and "," has ',' as decimal and yields 1234.5.
		String vDecimal = vPos1 >= vPos2 ? aSeparator1 : aSeparator2;
		String vGrouping = vPos1 >= vPos2 ? aSeparator2 : aSeparator1;
		// Grouping is removed only when both separators appear, so "1.234" with "." and "," reads
		// as 1.234, not 1234.
		if (vPos1 >= 0 && vPos2 >= 0) {
			vValue = StringUtility.replace(vValue, vGrouping, "");
		}
		// A second decimal separator is rejected, as in "1.234.567" with "." and ",".
		if (StringUtility.occurrencesOf(vValue, vDecimal) > 1) {
			throw new ParseException("Numero non valido: " + aValue, vValue.lastIndexOf(vDecimal));
		}
		vValue = StringUtility.replace(vValue, vDecimal, ".");
		boolean vNegative = false;
		// A trailing minus, as in "12,5-", gives -12.5; a leading minus is left to parseDouble.
		if (vValue.endsWith("-")) {
			vNegative = true;
			vValue = vValue.substring(0, vValue.length() - 1).trim();
		}
		try {
			double vResult = Double.parseDouble(vValue);
			return Double.valueOf(vNegative ? -vResult : vResult);
		} catch (NumberFormatException ex) {
			throw new ParseException("Numero non valido: " + aValue, 0);
		}
	}

	/** Converte il testo (separatore decimale '.' o ',') in numero; NumberFormatException se non valido */
	public static double parse(String aValue) {
		try {
			Double vResult = parse(aValue, ".", ",");
			if (vResult == null) {
				throw new NumberFormatException("Numero vuoto");
			}
			return vResult.doubleValue();
		} catch (ParseException ex) {
			throw new NumberFormatException(ex.getMessage());
		}
	}

	/** true se il testo e' un numero scritto con il punto decimale (formato Java) */
	public static boolean isNumber(String aValue) {
		if (StringUtility.isEmptyString(aValue)) {
			return false;
		}
		try {
			Double.parseDouble(aValue.trim());
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/** true se il testo e' un numero con separatore decimale '.' o ',' */
	public static boolean isValidNumber(String aValue) {
		try {
			return parse(aValue, ".", ",") != null;
		} catch (ParseException ex) {
			return false;
		}
	}

	/**
	 * true se il numero sta in aLength cifre di cui aNumDec decimali (parte intera al massimo
	 * aLength - aNumDec cifre, decimali al massimo aNumDec). Una lunghezza non positiva non pone limiti.
	 */
	public static boolean isValidNumber(Double aNumber, int aLength, int aNumDec) {
		// For example, 123.45 fits length 5 with 2 decimals, having 3 integer digits; 1234.5 does
		// not. stripTrailingZeros makes 1.50 count as one decimal.
		if (aNumber == null || aNumber.isNaN() || aNumber.isInfinite()) {
			return false;
		}
		if (aLength <= 0) {
			return true;
		}
		int vDec = Math.max(0, aNumDec);
		java.math.BigDecimal vValue = new java.math.BigDecimal(aNumber.toString()).abs().stripTrailingZeros();
		if (vValue.scale() > vDec) {
			return false;
		}
		String vIntPart = vValue.setScale(0, java.math.RoundingMode.DOWN).toPlainString();
		// A zero integer part counts as no digits, so 0.5 fits length 1 with 1 decimal.
		int vIntDigits = "0".equals(vIntPart) ? 0 : vIntPart.length();
		return vIntDigits <= aLength - vDec;
	}

	/** Toglie i separatori delle migliaia delle impostazioni correnti */
	public static String removeGroupingSeparator(String aValue) {
		if (aValue == null) {
			return null;
		}
		return StringUtility.replace(aValue, getWindowsThousandSeparator(), "");
	}

	public static int stringToInt(String aValue) {
		return stringToInt(aValue, 0);
	}

	/** Intero del testo; aDefault se vuoto o non valido */
	public static int stringToInt(String aValue, int aDefault) {
		if (StringUtility.isEmptyString(aValue)) {
			return aDefault;
		}
		try {
			return Integer.parseInt(aValue.trim());
		} catch (NumberFormatException ex) {
			return aDefault;
		}
	}

	/** Numero decimale del testo ('.' o ','); 0 se vuoto o non valido */
	public static float stringToFloat(String aValue) {
		try {
			Double vValue = parse(aValue, ".", ",");
			return vValue == null ? 0F : vValue.floatValue();
		} catch (ParseException ex) {
			return 0F;
		}
	}
}
