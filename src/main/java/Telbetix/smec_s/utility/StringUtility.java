package Telbetix.smec_s.utility;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;

import org.apache.commons.codec.binary.Base64;

/**
 * Funzioni di utilita' sulle stringhe.
 * Tutti i metodi accettano stringhe nulle senza errori, salvo dove indicato.
 */
public class StringUtility {

	/**
	 * One SecureRandom serves every random method and every thread.
	 */
	private static final Random RANDOM = new SecureRandom();

	private static final String ALPHABETIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final String NUMERIC = "0123456789";
	private static final String NUMBERS_AND_UPPERCASE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	// ------------------------------------------------------------------ test vuoto

	/** true se la stringa e' nulla o lunga zero */
	public static boolean isEmpty(String aString) {
		return aString == null || aString.length() == 0;
	}

	public static boolean isNotEmpty(String aString) {
		return !isEmpty(aString);
	}

	/** true se la stringa e' nulla o contiene solo blank */
	public static boolean isEmptyString(String aString) {
		return aString == null || aString.trim().length() == 0;
	}

	public static boolean isNotEmptyString(String aString) {
		return !isEmptyString(aString);
	}

	/** true se la stringa e' vuota o rappresenta un numero uguale a zero */
	public static boolean isNullNumber(String aString) {
		if (isEmptyString(aString)) {
			return true;
		}
		try {
			// A comma counts as the decimal point, so "0,00" is zero. "1.000,0" is not a number
			// and gives false.
			return Double.parseDouble(aString.trim().replace(',', '.')) == 0D;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	public static boolean equalsIgnoreCase(String aString1, String aString2) {
		if (aString1 == null) {
			// Two nulls are equal.
			return aString2 == null;
		}
		return aString1.equalsIgnoreCase(aString2);
	}

	// ------------------------------------------------------------------ ricerca

	public static boolean contains(String aString, String aSearch) {
		return indexOf(aString, aSearch) >= 0;
	}

	public static boolean contains(String aString, String aSearch, boolean aIgnoreCase) {
		return indexOf(aString, aSearch, aIgnoreCase) >= 0;
	}

	public static boolean contentChar(String aString, char aChar) {
		return aString != null && aString.indexOf(aChar) >= 0;
	}

	public static int indexOf(String aString, String aSearch) {
		if (aString == null || aSearch == null) {
			return -1;
		}
		return aString.indexOf(aSearch);
	}

	public static int indexOf(String aString, String aSearch, boolean aIgnoreCase) {
		return indexOf(aString, aSearch, 0, aIgnoreCase);
	}

	public static int indexOf(String aString, String aSearch, int aFromIndex) {
		if (aString == null || aSearch == null) {
			return -1;
		}
		return aString.indexOf(aSearch, aFromIndex);
	}

	public static int indexOf(String aString, String aSearch, int aFromIndex, boolean aIgnoreCase) {
		if (aString == null || aSearch == null) {
			return -1;
		}
		if (aIgnoreCase) {
			// Both strings are upper-cased, so aFromIndex and the result refer to the upper-cased
			// text.
			return aString.toUpperCase().indexOf(aSearch.toUpperCase(), aFromIndex);
		}
		return aString.indexOf(aSearch, aFromIndex);
	}

	public static int indexOf(String aString, char aChar) {
		return aString == null ? -1 : aString.indexOf(aChar);
	}

	public static int indexOf(String aString, char aChar, int aFromIndex) {
		return aString == null ? -1 : aString.indexOf(aChar, aFromIndex);
	}

	public static int lastIndexOf(String aString, String aSearch) {
		if (aString == null || aSearch == null) {
			return -1;
		}
		return aString.lastIndexOf(aSearch);
	}

	public static int lastIndexOf(String aString, char aChar) {
		return aString == null ? -1 : aString.lastIndexOf(aChar);
	}

	public static boolean startsWith(String aString, String aPrefix) {
		return aString != null && aPrefix != null && aString.startsWith(aPrefix);
	}

	public static boolean startsWith(String aString, String aPrefix, boolean aIgnoreCase) {
		if (aString == null || aPrefix == null) {
			return false;
		}
		if (aIgnoreCase) {
			// regionMatches returns false when the prefix is longer than the string.
			return aString.regionMatches(true, 0, aPrefix, 0, aPrefix.length());
		}
		return aString.startsWith(aPrefix);
	}

	/** Come startsWith, ma ignora i blank iniziali e le maiuscole/minuscole */
	public static boolean startsWithExt(String aString, String aPrefix) {
		if (aString == null || aPrefix == null) {
			return false;
		}
		return startsWith(leftTrim(aString), aPrefix, true);
	}

	public static boolean endsWith(String aString, String aSuffix) {
		return aString != null && aSuffix != null && aString.endsWith(aSuffix);
	}

	public static boolean endsWith(String aString, String aSuffix, boolean aIgnoreCase) {
		if (aString == null || aSuffix == null) {
			return false;
		}
		if (aIgnoreCase) {
			// A suffix longer than the string gives a negative offset, which regionMatches treats
			// as no match.
			return aString.regionMatches(true, aString.length() - aSuffix.length(), aSuffix, 0, aSuffix.length());
		}
		return aString.endsWith(aSuffix);
	}

	/** true se aSearch compare in aString a partire dalla posizione aPos */
	public static boolean isContainingStringAtPosition(String aString, String aSearch, int aPos, boolean aCaseSensitive) {
		if (aString == null || aSearch == null || aPos < 0) {
			return false;
		}
		// aCaseSensitive is inverted because regionMatches takes an ignore-case flag. A position
		// past the end gives false.
		return aString.regionMatches(!aCaseSensitive, aPos, aSearch, 0, aSearch.length());
	}

	public static int countMatches(String aString, String aSearch) {
		return occurrencesOf(aString, aSearch);
	}

	/** Numero di occorrenze (non sovrapposte) di aSearch in aString */
	public static int occurrencesOf(String aString, String aSearch) {
		// Counting resumes after each match, so "aaaa" contains "aa" twice.
		if (isEmpty(aString) || isEmpty(aSearch)) {
			return 0;
		}
		int vCount = 0;
		int vPos = aString.indexOf(aSearch);
		while (vPos >= 0) {
			vCount++;
			vPos = aString.indexOf(aSearch, vPos + aSearch.length());
		}
		return vCount;
	}

	// ------------------------------------------------------------------ sostituzioni

	/** Sostituisce tutte le occorrenze di aOld con aNew */
	public static String replace(String aString, String aOld, String aNew) {
		return replace(aString, aOld, aNew, -1, true);
	}

	/**
	 * Sostituisce al massimo aMax occorrenze (-1 = tutte) di aOld con aNew
	 */
	public static String replace(String aString, String aOld, String aNew, int aMax, boolean aCaseSensitive) {
		// An empty aOld returns the string unchanged, which also keeps the loop from matching
		// empty text forever. aMax 0 changes nothing.
		if (isEmpty(aString) || isEmpty(aOld) || aNew == null || aMax == 0) {
			return aString;
		}
		String vSearchIn = aCaseSensitive ? aString : aString.toUpperCase();
		String vSearch = aCaseSensitive ? aOld : aOld.toUpperCase();
		StringBuffer vBuf = new StringBuffer();
		int vStart = 0;
		int vPos = vSearchIn.indexOf(vSearch);
		int vCount = 0;
		while (vPos >= 0) {
			vBuf.append(aString.substring(vStart, vPos)).append(aNew);
			// The search continues after the replaced text, so aNew is never searched again:
			// replace("a", "a", "aa") gives "aa".
			vStart = vPos + aOld.length();
			vCount++;
			if (aMax > 0 && vCount >= aMax) {
				break;
			}
			vPos = vSearchIn.indexOf(vSearch, vStart);
		}
		vBuf.append(aString.substring(vStart));
		return vBuf.toString();
	}

	public static String replaceOnce(String aString, String aOld, String aNew) {
		return replace(aString, aOld, aNew, 1, true);
	}

	public static String replaceString(String aString, String aOld, String aNew) {
		return replace(aString, aOld, aNew);
	}

	public static String replacePattern(String aString, String aOld, String aNew) {
		return replace(aString, aOld, aNew);
	}

	/** Applica in ordine le sostituzioni aPatterns[i] -> aReplaces[i] */
	public static String replacePatterns(String aString, String[] aPatterns, String[] aReplaces) {
		String vResult = aString;
		if (aPatterns == null || aReplaces == null) {
			return vResult;
		}
		// Later replacements see the results of earlier ones. Extra entries in the longer array
		// are ignored.
		for (int i = 0; i < aPatterns.length && i < aReplaces.length; i++) {
			vResult = replace(vResult, aPatterns[i], aReplaces[i]);
		}
		return vResult;
	}

	public static String change(String aString, String aOld, String aNew) {
		return replace(aString, aOld, aNew);
	}

	/** Se aOnlyFirst sostituisce solo la prima occorrenza */
	public static String change(String aString, String aOld, String aNew, boolean aOnlyFirst) {
		return replace(aString, aOld, aNew, aOnlyFirst ? 1 : -1, true);
	}

	public static String change(String aString, char aOld, char aNew) {
		return aString == null ? null : aString.replace(aOld, aNew);
	}

	public static String insert(String aString, String aInsert, int aPos) {
		if (aString == null) {
			// A null string gives aInsert itself. A position outside 0..length leaves the string
			// unchanged.
			return aInsert;
		}
		if (aInsert == null || aPos < 0 || aPos > aString.length()) {
			return aString;
		}
		return aString.substring(0, aPos) + aInsert + aString.substring(aPos);
	}

	// ------------------------------------------------------------------ trim / taglio

	public static String trim(String aString) {
		return aString == null ? null : aString.trim();
	}

	public static String rightTrim(String aString) {
		if (aString == null) {
			return null;
		}
		int vEnd = aString.length();
		// Character.isWhitespace is used here, unlike String.trim, which removes every character
		// up to ' '.
		while (vEnd > 0 && Character.isWhitespace(aString.charAt(vEnd - 1))) {
			vEnd--;
		}
		return aString.substring(0, vEnd);
	}

	public static String leftTrim(String aString) {
		if (aString == null) {
			return null;
		}
		int vStart = 0;
		while (vStart < aString.length() && Character.isWhitespace(aString.charAt(vStart))) {
			vStart++;
		}
		return aString.substring(vStart);
	}

	public static String stripTrailingBlanks(String aString) {
		return stripTrailingChar(aString, ' ');
	}

	public static String stripTrailingChar(String aString, char aChar) {
		if (aString == null) {
			return null;
		}
		int vEnd = aString.length();
		while (vEnd > 0 && aString.charAt(vEnd - 1) == aChar) {
			vEnd--;
		}
		return aString.substring(0, vEnd);
	}

	public static String deleteWhitespace(String aString) {
		if (aString == null) {
			return null;
		}
		StringBuffer vBuf = new StringBuffer();
		for (int i = 0; i < aString.length(); i++) {
			if (!Character.isWhitespace(aString.charAt(i))) {
				vBuf.append(aString.charAt(i));
			}
		}
		return vBuf.toString();
	}

	/** Sottostringa da aStart alla fine; stringa vuota se aStart e' fuori dalla stringa */
	public static String substring(String aString, int aStart) {
		if (aString == null) {
			return null;
		}
		// A negative start is read as 0.
		if (aStart < 0) {
			aStart = 0;
		}
		if (aStart >= aString.length()) {
			return "";
		}
		return aString.substring(aStart);
	}

	/** Sottostringa di aLength caratteri a partire da aStart */
	public static String substring(String aString, int aStart, int aLength) {
		String vResult = substring(aString, aStart);
		// A negative length returns the whole remainder.
		if (vResult == null || aLength < 0) {
			return vResult;
		}
		return vResult.length() > aLength ? vResult.substring(0, aLength) : vResult;
	}

	public static String substringBetween(String aString, String aOpen, String aClose) {
		if (aString == null || aOpen == null || aClose == null) {
			return null;
		}
		int vStart = aString.indexOf(aOpen);
		if (vStart < 0) {
			return null;
		}
		int vEnd = aString.indexOf(aClose, vStart + aOpen.length());
		if (vEnd < 0) {
			return null;
		}
		return aString.substring(vStart + aOpen.length(), vEnd);
	}

	/** Spezza la stringa in blocchi di al massimo aLength caratteri */
	public static String[] cut(String aString, int aLength) {
		if (aString == null) {
			return new String[0];
		}
		// A non-positive length gives a single block. For example, "abcdefg" with 3 gives "abc",
		// "def", "g".
		if (aLength <= 0 || aString.length() <= aLength) {
			return new String[] { aString };
		}
		ArrayList vParts = new ArrayList();
		for (int i = 0; i < aString.length(); i += aLength) {
			vParts.add(aString.substring(i, Math.min(aString.length(), i + aLength)));
		}
		return (String[]) vParts.toArray(new String[vParts.size()]);
	}

	/**
	 * Spezza un XML in blocchi di al massimo aLength caratteri, tagliando dopo la fine di un tag
	 * ('>') o prima dell'inizio del tag rimasto aperto, cosi' che nessun tag risulti spezzato
	 * (salvo un tag piu' lungo di aLength).
	 */
	public static String[] cutXML(String aString, int aLength) {
		if (aString == null) {
			return new String[0];
		}
		if (aLength <= 0 || aString.length() <= aLength) {
			return new String[] { aString };
		}
		ArrayList vParts = new ArrayList();
		int vStart = 0;
		while (vStart < aString.length()) {
			int vEnd = Math.min(aString.length(), vStart + aLength);
			if (vEnd < aString.length()) {
				// Both searches start at vEnd - 1, the last character that fits in the block.
				int vTagEnd = aString.lastIndexOf('>', vEnd - 1);
				int vTagStart = aString.lastIndexOf('<', vEnd - 1);
				// Requiring vTagStart above vStart keeps every block nonempty. A '<' at vStart
				// means the tag alone exceeds aLength, so it is cut at aLength. For example,
				// "<a><b>xy</b>" with 5 cuts at 3, giving "<a>" first.
				if (vTagStart > vTagEnd && vTagStart > vStart) {
					// un tag resterebbe aperto: si taglia prima del suo inizio
					vEnd = vTagStart;
				} else if (vTagEnd >= vStart && vTagStart <= vTagEnd) {
					// A complete tag ends inside the block, so the cut falls just after its '>'.
					vEnd = vTagEnd + 1;
				}
			}
			vParts.add(aString.substring(vStart, vEnd));
			vStart = vEnd;
		}
		return (String[]) vParts.toArray(new String[vParts.size()]);
	}

	/**
	 * Spezza un testo da inserire in sezioni CDATA in blocchi di al massimo aLength caratteri,
	 * senza separare la sequenza di chiusura "]]>".
	 */
	public static String[] cutXMLCDATA(String aString, int aLength) {
		if (aString == null) {
			return new String[0];
		}
		if (aLength <= 0 || aString.length() <= aLength) {
			return new String[] { aString };
		}
		ArrayList vParts = new ArrayList();
		int vStart = 0;
		while (vStart < aString.length()) {
			int vEnd = Math.min(aString.length(), vStart + aLength);
			if (vEnd < aString.length()) {
				// Starting the search at vEnd - 2 finds a "]]>" that straddles the cut, and
				// cutting before it keeps it whole in the next block. For example, "abc]]>de" with
				// 4 gives "abc", "]]>d", "e".
				int vCdataEnd = aString.indexOf("]]>", Math.max(vStart, vEnd - 2));
				// A "]]>" starting exactly at vEnd is already whole in the next block. Requiring
				// vCdataEnd above vStart avoids an empty block.
				if (vCdataEnd >= 0 && vCdataEnd < vEnd && vCdataEnd > vStart) {
					vEnd = vCdataEnd;
				}
			}
			vParts.add(aString.substring(vStart, vEnd));
			vStart = vEnd;
		}
		return (String[]) vParts.toArray(new String[vParts.size()]);
	}

	// ------------------------------------------------------------------ parole

	/** Parole separate da blank; null se la stringa e' vuota */
	public static String[] splitWords(String aString) {
		if (isEmptyString(aString)) {
			// Unlike words(), blank text gives null, not an empty array.
			return null;
		}
		return words(aString);
	}

	/** Parole separate da blank, tabulazioni o ritorni a capo (parti vuote escluse) */
	public static String[] words(String aString) {
		if (aString == null) {
			return new String[0];
		}
		StringTokenizer vTok = new StringTokenizer(aString, " \t\r\n");
		String[] vResult = new String[vTok.countTokens()];
		for (int i = 0; i < vResult.length; i++) {
			vResult[i] = vTok.nextToken();
		}
		return vResult;
	}

	/**
	 * Parti della stringa separate da aSeparator (l'intera stringa, es. "|" o "&&"). Le parti
	 * vuote fra due separatori restano, cosi' che ogni valore mantenga la sua posizione
	 * ("A||B" da' A, "", B); solo la parte vuota dopo un separatore finale non viene restituita.
	 */
	public static String[] words(String aString, String aSeparator) {
		if (aString == null) {
			return new String[0];
		}
		if (isEmpty(aSeparator)) {
			return new String[] { aString };
		}
		ArrayList vParts = new ArrayList();
		int vStart = 0;
		int vPos;
		while ((vPos = aString.indexOf(aSeparator, vStart)) >= 0) {
			vParts.add(aString.substring(vStart, vPos));
			vStart = vPos + aSeparator.length();
		}
		// For example, "A|B|" gives A and B; "" gives one empty part; a leading separator gives a
		// leading empty part.
		if (vStart < aString.length() || vParts.isEmpty()) {
			vParts.add(aString.substring(vStart));
		}
		return (String[]) vParts.toArray(new String[vParts.size()]);
	}

	public static int numWords(String aString) {
		return words(aString).length;
	}

	/** Parola numero aIndex (da 0); stringa vuota se non esiste */
	public static String word(String aString, int aIndex) {
		String[] vWords = words(aString);
		if (aIndex < 0 || aIndex >= vWords.length) {
			return "";
		}
		return vWords[aIndex];
	}

	public static String arrayToString(String[] aArray, String aSeparator) {
		if (aArray == null) {
			return "";
		}
		StringBuffer vBuf = new StringBuffer();
		for (int i = 0; i < aArray.length; i++) {
			if (i > 0) {
				vBuf.append(aSeparator);
			}
			// A null element is appended as the text "null".
			vBuf.append(aArray[i]);
		}
		return vBuf.toString();
	}

	public static String stringArrayToString(String[] aArray, char aSeparator) {
		return arrayToString(aArray, String.valueOf(aSeparator));
	}

	// ------------------------------------------------------------------ lunghezza fissa

	/**
	 * Porta la stringa alla lunghezza aLength: se aLeftAlign il testo sta a sinistra e il
	 * riempimento a destra, altrimenti il testo sta a destra. Una stringa piu' lunga viene troncata.
	 */
	public static String toSizedString(String aString, int aLength, boolean aLeftAlign, char aFiller) {
		if (aString == null) {
			aString = "";
		}
		if (aLength < 0) {
			aLength = 0;
		}
		if (aString.length() >= aLength) {
			// Truncation keeps the leftmost characters even when right-aligned: "12345" cut to 3
			// gives "123".
			return aString.substring(0, aLength);
		}
		StringBuffer vFill = new StringBuffer();
		for (int i = aString.length(); i < aLength; i++) {
			vFill.append(aFiller);
		}
		return aLeftAlign ? aString + vFill : vFill + aString;
	}

	public static String toSizedString(String aString, int aLength, boolean aLeftAlign) {
		return toSizedString(aString, aLength, aLeftAlign, ' ');
	}

	/** Intero allineato a destra con zeri iniziali */
	public static String toSizedString(int aNumber, int aLength) {
		if (aNumber < 0) {
			// The sign takes one of the aLength positions, so -42 with 5 gives "-0042". The long
			// cast keeps Integer.MIN_VALUE from overflowing on negation.
			return "-" + toSizedString(String.valueOf(-(long) aNumber), aLength - 1, false, '0');
		}
		return toSizedString(String.valueOf(aNumber), aLength, false, '0');
	}

	/**
	 * Numero con aDecimals decimali (separatore '.') allineato a destra su aLength caratteri
	 * con zeri iniziali; il segno meno precede gli zeri.
	 */
	public static String toSizedString(Double aNumber, int aLength, int aDecimals) {
		double vValue = aNumber == null ? 0D : aNumber.doubleValue();
		// Locale.ROOT keeps '.' as the separator whatever the current locale, and DecimalFormat
		// rounds HALF_EVEN. For example, 3.14159 with length 8 and 2 decimals gives "00003.14".
		DecimalFormat vFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
		vFormat.setGroupingUsed(false);
		vFormat.setMinimumFractionDigits(Math.max(0, aDecimals));
		vFormat.setMaximumFractionDigits(Math.max(0, aDecimals));
		String vAbs = vFormat.format(Math.abs(vValue));
		if (vValue < 0) {
			return "-" + toSizedString(vAbs, aLength - 1, false, '0');
		}
		return toSizedString(vAbs, aLength, false, '0');
	}

	// ------------------------------------------------------------------ numeri

	/** Formato numerico della lingua corrente con aDecimals decimali */
	public static NumberFormat getNumberFormat(int aDecimals) {
		// Uses the current locale with grouping, unlike toSizedString.
		NumberFormat vFormat = NumberFormat.getNumberInstance();
		vFormat.setMinimumFractionDigits(Math.max(0, aDecimals));
		vFormat.setMaximumFractionDigits(Math.max(0, aDecimals));
		return vFormat;
	}

	public static String doubleToString(Double aNumber, int aDecimals) {
		if (aNumber == null) {
			return "";
		}
		return getNumberFormat(aDecimals).format(aNumber.doubleValue());
	}

	public static String doubleToString(double aNumber, int aDecimals) {
		return doubleToString(Double.valueOf(aNumber), aDecimals);
	}

	/** true se la stringa e' un indirizzo IPv4 (quattro numeri 0-255 separati da punto) */
	public static boolean isValidAsIP(String aString) {
		if (isEmptyString(aString)) {
			return false;
		}
		// The -1 limit keeps trailing empty parts, so "1.2.3." has four parts and is rejected for
		// the empty one.
		String[] vParts = aString.trim().split("\\.", -1);
		if (vParts.length != 4) {
			return false;
		}
		for (int i = 0; i < vParts.length; i++) {
			// At most three digits keeps parseInt in range. Leading zeros, as in "010", are
			// accepted.
			if (vParts[i].length() == 0 || vParts[i].length() > 3) {
				return false;
			}
			for (int j = 0; j < vParts[i].length(); j++) {
				if (!Character.isDigit(vParts[i].charAt(j))) {
					return false;
				}
			}
			if (Integer.parseInt(vParts[i]) > 255) {
				return false;
			}
		}
		return true;
	}

	// ------------------------------------------------------------------ casuali

	public static String random(int aLength, String aChars) {
		StringBuffer vBuf = new StringBuffer();
		for (int i = 0; i < aLength; i++) {
			// An empty aChars makes nextInt throw IllegalArgumentException. A non-positive aLength
			// gives "".
			vBuf.append(aChars.charAt(RANDOM.nextInt(aChars.length())));
		}
		return vBuf.toString();
	}

	/** Stringa casuale di lettere e numeri */
	public static String random(int aLength) {
		return random(aLength, true, true);
	}

	public static String random(int aLength, boolean aLetters, boolean aNumbers) {
		String vChars = (aLetters ? ALPHABETIC : "") + (aNumbers ? NUMERIC : "");
		// Asking for neither letters nor digits falls back to both.
		if (vChars.length() == 0) {
			vChars = ALPHABETIC + NUMERIC;
		}
		return random(aLength, vChars);
	}

	public static String randomAlphabetic(int aLength) {
		return random(aLength, true, false);
	}

	public static String randomAlphanumeric(int aLength) {
		return random(aLength, true, true);
	}

	public static String randomNumericSimple(int aLength) {
		return random(aLength, NUMERIC);
	}

	public static String getRandomNumbersAndUppercaseAlfabeticChars(int aLength) {
		return random(aLength, NUMBERS_AND_UPPERCASE);
	}

	// ------------------------------------------------------------------ codifiche

	/** Escape per un letterale stringa Java; con null lancia NullPointerException */
	public static String escape(String aString) {
		StringBuffer vBuf = new StringBuffer();
		for (int i = 0; i < aString.length(); i++) {
			char c = aString.charAt(i);
			switch (c) {
			case '\\': vBuf.append("\\\\"); break;
			case '"': vBuf.append("\\\""); break;
			case '\n': vBuf.append("\\n"); break;
			case '\r': vBuf.append("\\r"); break;
			case '\t': vBuf.append("\\t"); break;
			default: vBuf.append(c);
			}
		}
		return vBuf.toString();
	}

	/** Codifica i caratteri speciali HTML/XML (&, <, >, ") */
	public static String escapeHTML(String aString) {
		if (aString == null) {
			return null;
		}
		StringBuffer vBuf = new StringBuffer();
		for (int i = 0; i < aString.length(); i++) {
			char c = aString.charAt(i);
			switch (c) {
			case '&': vBuf.append("&amp;"); break;
			case '<': vBuf.append("&lt;"); break;
			case '>': vBuf.append("&gt;"); break;
			case '"': vBuf.append("&quot;"); break;
			default: vBuf.append(c);
			}
		}
		return vBuf.toString();
	}

	public static String stringToHTMLString(String aString, boolean aConvertNewLines) {
		return stringToHTMLString(aString, aConvertNewLines, false, false);
	}

	public static String stringToHTMLString(String aString, boolean aConvertNewLines, boolean aConvertBlanks) {
		return stringToHTMLString(aString, aConvertNewLines, aConvertBlanks, false);
	}

	/**
	 * Converte un testo in HTML: codifica i caratteri speciali, a richiesta i ritorni a capo in
	 * &lt;br /&gt;, i blank consecutivi in &amp;nbsp; e i caratteri non ASCII in entita' numeriche.
	 */
	public static String stringToHTMLString(String aString, boolean aConvertNewLines, boolean aConvertBlanks, boolean aConvertNonAscii) {
		if (aString == null) {
			return "";
		}
		StringBuffer vBuf = new StringBuffer();
		boolean vLastWasBlank = false;
		for (int i = 0; i < aString.length(); i++) {
			char c = aString.charAt(i);
			if (c == ' ') {
				// The first blank of a run stays a plain space so lines can still wrap; the
				// following ones become &nbsp;. For example, "a   b" gives "a &nbsp;&nbsp;b".
				if (aConvertBlanks && vLastWasBlank) {
					vBuf.append("&nbsp;");
				} else {
					vBuf.append(' ');
				}
				vLastWasBlank = true;
				continue;
			}
			vLastWasBlank = false;
			if (c == '&') {
				vBuf.append("&amp;");
			} else if (c == '<') {
				vBuf.append("&lt;");
			} else if (c == '>') {
				vBuf.append("&gt;");
			} else if (c == '"') {
				vBuf.append("&quot;");
			} else if (c == '\n' && aConvertNewLines) {
				vBuf.append("<br />");
			} else if (c == '\r' && aConvertNewLines) {
				// il ritorno a capo viene reso dal \n
			} else if (c > 127 && aConvertNonAscii) {
				// Non-ASCII characters become decimal entities of their UTF-16 value, so é becomes
				// &#233;.
				vBuf.append("&#").append((int) c).append(';');
			} else {
				vBuf.append(c);
			}
		}
		return vBuf.toString();
	}

	public static byte[] encodeByteArrayToBase64(byte[] aBytes) {
		if (aBytes == null) {
			return null;
		}
		return Base64.encodeBase64(aBytes);
	}

	/** Digest MD5 della stringa in esadecimale */
	public static String md5DigestNative(String aString) {
		try {
			MessageDigest vDigest = MessageDigest.getInstance("MD5");
			// A null string is digested as "".
			byte[] vHash = vDigest.digest((aString == null ? "" : aString).getBytes("UTF-8"));
			StringBuffer vBuf = new StringBuffer();
			for (int i = 0; i < vHash.length; i++) {
				// OR-ing with 0x100 and dropping the first digit keeps a leading zero: byte 0x0A
				// gives "10a", then "0a".
				vBuf.append(Integer.toHexString((vHash[i] & 0xFF) | 0x100).substring(1));
			}
			return vBuf.toString();
		} catch (Exception ex) {
			return null;
		}
	}

	/** Confronto null-safe */
	public static boolean equals(String aString1, String aString2) {
		if (aString1 == null) {
			return aString2 == null;
		}
		return aString1.equals(aString2);
	}

	/** Toglie dalla fine della stringa tutte le ripetizioni di aSuffix */
	public static String stripTrailingString(String aString, String aSuffix, boolean aIgnoreCase) {
		// An empty suffix returns the string unchanged, which also keeps the loop from running
		// forever.
		if (aString == null || isEmpty(aSuffix)) {
			return aString;
		}
		String vResult = aString;
		while (endsWith(vResult, aSuffix, aIgnoreCase)) {
			// Every repetition is removed, so "abcxx" with "x" gives "abc".
			vResult = vResult.substring(0, vResult.length() - aSuffix.length());
		}
		return vResult;
	}

	/** Confronto con caratteri jolly: '*' = qualsiasi sequenza, '?' = un carattere (maiuscole/minuscole ignorate) */
	public static boolean isLike(String aString, String aPattern) {
		if (aString == null || aPattern == null) {
			return false;
		}
		StringBuffer vRegex = new StringBuffer();
		for (int i = 0; i < aPattern.length(); i++) {
			char c = aPattern.charAt(i);
			if (c == '*') {
				vRegex.append(".*");
			} else if (c == '?') {
				vRegex.append('.');
			} else {
				vRegex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
			}
		}
		// The whole string must match, and DOTALL lets '*' cross line breaks.
		return java.util.regex.Pattern.compile(vRegex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(aString).matches();
	}

	public static byte[] decodeByteArrayFromBase64(byte[] aBytes) {
		if (aBytes == null) {
			return null;
		}
		return Base64.decodeBase64(aBytes);
	}
}
