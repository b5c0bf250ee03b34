package Telbetix.smec_s.utility;

import java.util.ArrayList;

/**
 * Tokenizzatore che, a differenza di StringTokenizer, restituisce anche le parti vuote fra due
 * separatori consecutivi. Il separatore e' l'intera stringa indicata. Se le parti sono meno di
 * aMinTokens si aggiungono parti vuote fino a quel numero.
 */
public class EnhancedStringTokenizer {

	private ArrayList iTokens = new ArrayList();
	private int iIndex = 0;

	public EnhancedStringTokenizer(String aString, String aDelimiter) {
		this(aString, aDelimiter, 0);
	}

	public EnhancedStringTokenizer(String aString, String aDelimiter, int aMinTokens) {
		if (aString != null) {
			int vStart = 0;
			int vPos;
			// A null or empty delimiter skips the loop, so the whole string becomes a single
			// token.
			while (aDelimiter != null && aDelimiter.length() > 0 && (vPos = aString.indexOf(aDelimiter, vStart)) >= 0) {
				iTokens.add(aString.substring(vStart, vPos));
				vStart = vPos + aDelimiter.length();
			}
			// The part after the last delimiter is always added, so "a;;" with ";" gives "a", "",
			// "", and an empty string gives one empty token.
			iTokens.add(aString.substring(vStart));
		}
		// A null string yields no tokens except this padding.
		while (iTokens.size() < aMinTokens) {
			iTokens.add("");
		}
	}

	public boolean hasMoreTokens() {
		return iIndex < iTokens.size();
	}

	public String nextToken() {
		// Calling this past the last token throws IndexOutOfBoundsException.
		return (String) iTokens.get(iIndex++);
	}

	public int countTokens() {
		return iTokens.size() - iIndex;
	}
}
