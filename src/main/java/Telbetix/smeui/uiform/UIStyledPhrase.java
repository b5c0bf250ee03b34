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
	 * Aggiunge alla frase il testo con il font dato; l'interlinea della frase cresce fino a quella
	 * del font (una frase iniziata con un font piccolo, come il "-" nascosto delle celle, non
	 * sovrappone le righe).
	 */
	public boolean add(String aText, Font aFont) {
		// The leading only grows, up to 1.5 times the font size. Example: a 10pt font raises a
		// smaller leading to 15. The negated test also replaces a NaN leading. A null font leaves
		// the leading unchanged.
		if (aFont != null && !(getLeading() >= aFont.getCalculatedLeading(1.5f)))
			setLeading(aFont.getCalculatedLeading(1.5f));
		return add(new Chunk(aText, aFont));
	}
}
