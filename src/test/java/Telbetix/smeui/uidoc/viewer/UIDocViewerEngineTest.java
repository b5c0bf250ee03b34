package Telbetix.smeui.uidoc.viewer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Conversione statica dei tag della documentazione (anteprima dell'editor).
 */
public class UIDocViewerEngineTest {

	@Test
	public void intBlockShowsTitleOnceThenItsRows() {
		String vHtml = UIDocViewerEngine.convertTagStatically("Testo::INT Titolo<br>riga1<br>riga2");
		assertEquals("Testo<br> <font color=\"#00cc66\">Titolo</font> <br>riga1<br>riga2", vHtml);
	}
}
