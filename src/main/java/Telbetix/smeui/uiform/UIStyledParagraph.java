package Telbetix.smeui.uiform;

import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;

/**
 * Paragrafo dei documenti generati: un Paragraph di iText con il font del suo stile.
 */
public class UIStyledParagraph extends Paragraph {

	private static final long serialVersionUID = 1L;

	public UIStyledParagraph() {
		super();
	}

	public UIStyledParagraph(String aText) {
		super(aText);
	}

	public UIStyledParagraph(String aText, Font aFont) {
		super(aText, aFont);
	}

	public UIStyledParagraph(Phrase aPhrase) {
		super(aPhrase);
	}

	/**
	 * Aggiunge al paragrafo il testo con il font dato.
	 */
	public boolean add(String aText, Font aFont) {
		// Wrapped in a UIStyledPhrase so its leading adjustment applies to this text too.
		return add(new UIStyledPhrase(aText, aFont));
	}
}
