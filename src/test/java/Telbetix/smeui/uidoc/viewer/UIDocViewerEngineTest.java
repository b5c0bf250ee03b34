package Telbetix.smeui.uidoc.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uidoc.docsbuild.Xml2Html;

import org.junit.Test;

/**
 * Conversione statica dei tag della documentazione (anteprima dell'editor).
 */
public class UIDocViewerEngineTest {

	@Test
	public void intBlockShowsTitleOnceThenItsRows() {
		// Text before ::INT stays as it is. The title up to the first <br> is coloured once, and
		// the rows that follow are left unchanged.
		String vHtml = UIDocViewerEngine.convertTagStatically("Testo::INT Titolo<br>riga1<br>riga2");
		assertEquals("Testo<br> <font color=\"#00cc66\">Titolo</font> <br>riga1<br>riga2", vHtml);
	}

	/** L'anteprima (Xml2Html) mostra il testo di un paragrafo ::PAR senza formato. */
	@Test
	public void previewKeepsBareParagraphText() {
		// The ::T01 title gets the T01 font class, while the paragraph text is kept bare.
		String vHtml = Xml2Html.convert("::T01 Titolo\n::PAR\nTesto del paragrafo\n::PAR.END\n");
		assertTrue(vHtml, vHtml.contains("Testo del paragrafo"));
		assertTrue(vHtml, vHtml.contains("<font class=\"T01\">Titolo</font>"));
	}

	/** Un titolo ancora senza testo non ferma l'anteprima. */
	@Test
	public void previewShowsTextAfterAnEmptyTitle() {
		// A ::T01 with nothing after it must not swallow the line that follows.
		String vHtml = Xml2Html.convert("::T01\nTesto del paragrafo\n");
		assertTrue(vHtml, vHtml.contains("Testo del paragrafo"));
	}
}
