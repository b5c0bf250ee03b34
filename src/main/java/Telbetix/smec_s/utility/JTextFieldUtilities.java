package Telbetix.smec_s.utility;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Limiti sui campi di testo: lunghezza massima, maiuscole/minuscole, solo cifre.
 */
public class JTextFieldUtilities {

	/**
	 * Only UPPER and LOWER change the text. CASE_SENSITIVE leaves it as typed.
	 */
	private static final int CASE_SENSITIVE = 0;
	private static final int UPPER = 1;
	private static final int LOWER = 2;

	/** Filtro che converte maiuscole/minuscole, accetta solo cifre e limita la lunghezza (0 = nessun limite) */
	private static class FieldFilter extends DocumentFilter {
		private int iCase;
		private int iMaxLength;
		private boolean iNumericOnly;

		FieldFilter(int aCase, int aMaxLength, boolean aNumericOnly) {
			iCase = aCase;
			iMaxLength = aMaxLength;
			iNumericOnly = aNumericOnly;
		}

		/**
		 * aRemoved is the length being replaced, so the free room counts the document after that
		 * removal.
		 */
		private String adjust(FilterBypass aBypass, int aRemoved, String aText) {
			if (aText == null) {
				return null;
			}
			String vText = aText;
			// The case is changed before the digit filter and the length limit are applied.
			if (iCase == UPPER) {
				vText = vText.toUpperCase();
			} else if (iCase == LOWER) {
				vText = vText.toLowerCase();
			}
			// Non-digits are dropped rather than rejected: pasting "a1b2" inserts "12".
			if (iNumericOnly) {
				StringBuffer vBuf = new StringBuffer();
				for (int i = 0; i < vText.length(); i++) {
					if (Character.isDigit(vText.charAt(i))) {
						vBuf.append(vText.charAt(i));
					}
				}
				vText = vBuf.toString();
			}
			// A limit of 0 or less means no limit.
			if (iMaxLength > 0) {
				// With a limit of 10, a document of 8 and 3 characters replaced, the free room is
				// 10-(8-3) = 5.
				int vFree = iMaxLength - (aBypass.getDocument().getLength() - aRemoved);
				// With no room left, the insert becomes empty instead of failing.
				if (vFree <= 0) {
					return "";
				}
				// The excess is cut from the end of the inserted text.
				if (vText.length() > vFree) {
					vText = vText.substring(0, vFree);
				}
			}
			return vText;
		}

		public void insertString(FilterBypass aBypass, int aOffset, String aText, AttributeSet aAttr) throws BadLocationException {
			// A plain insert removes nothing.
			super.insertString(aBypass, aOffset, adjust(aBypass, 0, aText), aAttr);
		}

		public void replace(FilterBypass aBypass, int aOffset, int aLength, String aText, AttributeSet aAttr) throws BadLocationException {
			super.replace(aBypass, aOffset, aLength, adjust(aBypass, aLength, aText), aAttr);
		}
	}

	private static void setFilter(JTextField aField, int aCase, int aMaxLength, boolean aNumericOnly) {
		// Each call replaces any earlier filter, so combined limits must be set in one call.
		// Documents that are not AbstractDocument get no filter.
		if (aField.getDocument() instanceof AbstractDocument) {
			((AbstractDocument) aField.getDocument()).setDocumentFilter(new FieldFilter(aCase, aMaxLength, aNumericOnly));
		}
	}

	public static void setLength(JTextField aField, int aLength) {
		setFilter(aField, CASE_SENSITIVE, aLength, false);
	}

	public static void setCaseSensitive(JTextField aField) {
		setFilter(aField, CASE_SENSITIVE, 0, false);
	}

	public static void setCaseSensitiveAndLength(JTextField aField, int aLength) {
		setFilter(aField, CASE_SENSITIVE, aLength, false);
	}

	public static void setUpperCaseOnly(JTextField aField) {
		setFilter(aField, UPPER, 0, false);
	}

	public static void setUpperCaseOnlyAndLength(JTextField aField, int aLength) {
		setFilter(aField, UPPER, aLength, false);
	}

	public static void setLowerCaseOnly(JTextField aField) {
		setFilter(aField, LOWER, 0, false);
	}

	public static void setLowerCaseOnlyAndLength(JTextField aField, int aLength) {
		setFilter(aField, LOWER, aLength, false);
	}

	public static void setNumericOnly(JTextField aField) {
		setFilter(aField, CASE_SENSITIVE, 0, true);
	}
}
