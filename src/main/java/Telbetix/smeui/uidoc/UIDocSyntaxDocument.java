package Telbetix.smeui.uidoc;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Documento del pannello dei documenti con l'evidenziazione della sintassi delle righe modificate:
 * per le regole (RUL) parole chiave SE/ALLORA/ALTRIMENTI/E/O, testi fra apici e commenti //;
 * per i documenti i tag ::XXX e &lt;...&gt;.
 */
public class UIDocSyntaxDocument extends DefaultStyledDocument {

	private static final long serialVersionUID = 1L;

	private static final String[] RULE_KEYWORDS = { "SE", "ALLORA", "ALTRIMENTI", "E", "O", "ISEMPTY" };

	private final JTextPane iTextPane;
	private final String iType;
	private final SimpleAttributeSet iNormal = new SimpleAttributeSet();
	private final SimpleAttributeSet iKeyword = new SimpleAttributeSet();
	private final SimpleAttributeSet iText = new SimpleAttributeSet();
	private final SimpleAttributeSet iComment = new SimpleAttributeSet();

	public UIDocSyntaxDocument(JTextPane aTextPane, String aType) {
		iTextPane = aTextPane;
		iType = aType;
		StyleConstants.setForeground(iNormal, Color.black);
		StyleConstants.setForeground(iKeyword, Color.blue);
		StyleConstants.setBold(iKeyword, true);
		StyleConstants.setForeground(iText, new Color(0, 128, 0));
		StyleConstants.setForeground(iComment, Color.gray);
		StyleConstants.setItalic(iComment, true);
	}

	public JTextPane getTextPane() {
		return iTextPane;
	}

	private boolean isRule() {
		return "RUL".equalsIgnoreCase(iType);
	}

	@Override
	public void insertString(int aOffset, String aText, AttributeSet aAttributes) throws BadLocationException {
		super.insertString(aOffset, aText, aAttributes);
		// Styles are applied after the text is in place, because the offsets refer to the updated
		// document.
		highlight(aOffset, aText.length());
	}

	@Override
	public void remove(int aOffset, int aLength) throws BadLocationException {
		super.remove(aOffset, aLength);
		// Length 0 re-highlights only the line at aOffset, where the removal may have joined two
		// lines.
		highlight(aOffset, 0);
	}

	/**
	 * Evidenzia le righe comprese fra aOffset e aOffset + aLength.
	 */
	private void highlight(int aOffset, int aLength) throws BadLocationException {
		Element vRoot = getDefaultRootElement();
		int vFirst = vRoot.getElementIndex(aOffset);
		// The end is clamped to the document length so the element index stays in range.
		int vLast = vRoot.getElementIndex(Math.min(getLength(), aOffset + aLength));
		for (int i = vFirst; i <= vLast; i++) {
			Element vLine = vRoot.getElement(i);
			int vStart = vLine.getStartOffset();
			// The last line's end offset is one past the document length, and clamping keeps
			// getText in range.
			int vEnd = Math.min(vLine.getEndOffset(), getLength());
			if (vEnd <= vStart)
				continue;
			String vText = getText(vStart, vEnd - vStart);
			// The line is reset to normal first, so styles from its previous text do not remain.
			setCharacterAttributes(vStart, vEnd - vStart, iNormal, false);
			if (isRule())
				highlightRule(vStart, vText);
			else
				highlightDoc(vStart, vText);
		}
	}

	private void highlightRule(int aStart, String aLine) {
		// The first // ends the scanned part, even inside quotes, and the rest of the line is
		// styled as a comment.
		int vComment = aLine.indexOf("//");
		int vLimit = (vComment >= 0) ? vComment : aLine.length();
		int i = 0;
		while (i < vLimit) {
			char c = aLine.charAt(i);
			if (c == '\'' || c == '"') {
				int vEnd = aLine.indexOf(c, i + 1);
				// A quote with no closing mark, or one that closes past the comment, runs to the
				// limit.
				vEnd = (vEnd < 0 || vEnd > vLimit) ? vLimit : vEnd + 1;
				setCharacterAttributes(aStart + i, vEnd - i, iText, false);
				i = vEnd;
			} else if (Character.isLetter(c)) {
				int vEnd = i;
				// Words start with a letter and go on with letters, digits or underscores, so "E1"
				// is not the keyword E. Matching ignores case.
				while (vEnd < vLimit && (Character.isLetterOrDigit(aLine.charAt(vEnd)) || aLine.charAt(vEnd) == '_'))
					vEnd++;
				String vWord = aLine.substring(i, vEnd).toUpperCase();
				for (int k = 0; k < RULE_KEYWORDS.length; k++) {
					if (RULE_KEYWORDS[k].equals(vWord))
						setCharacterAttributes(aStart + i, vEnd - i, iKeyword, false);
				}
				i = vEnd;
			} else {
				i++;
			}
		}
		if (vComment >= 0)
			setCharacterAttributes(aStart + vComment, aLine.length() - vComment, iComment, false);
	}

	private void highlightDoc(int aStart, String aLine) {
		int i = 0;
		while (i < aLine.length()) {
			// A :: tag runs to the next whitespace or the line end; a < runs to the next > or the
			// line end.
			if (aLine.startsWith("::", i)) {
				int vEnd = i + 2;
				while (vEnd < aLine.length() && !Character.isWhitespace(aLine.charAt(vEnd)))
					vEnd++;
				setCharacterAttributes(aStart + i, vEnd - i, iKeyword, false);
				i = vEnd;
			} else if (aLine.charAt(i) == '<') {
				int vEnd = aLine.indexOf('>', i);
				vEnd = (vEnd < 0) ? aLine.length() : vEnd + 1;
				setCharacterAttributes(aStart + i, vEnd - i, iText, false);
				i = vEnd;
			} else {
				i++;
			}
		}
	}
}
