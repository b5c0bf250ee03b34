package Telbetix.smeui.uiform;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;

/**
 * Frase di testo dei documenti generati: una Phrase di iText con il font del suo stile.
 */
public class UIStyledPhrase extends Phrase {

	private static final long serialVersionUID = 1L;

	public UIStyledPhrase() {
		super();
	}

	public UIStyledPhrase(String aText) {
		super(aText);
	}

	public UIStyledPhrase(String aText, Font aFont) {
		super(aText, aFont);
	}

	public UIStyledPhrase(Chunk aChunk) {
		super(aChunk);
	}

	/**
	 * Aggiunge alla frase il testo con il font dato.
	 */
	public boolean add(String aText, Font aFont) {
		return add(new Chunk(aText, aFont));
	}
}
