package Telbetix.smeui.uidoc;

import static org.junit.Assert.assertEquals;

import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The document editor's own steps on a DOC document opened for editing.
 */
public class UIDocPanelTest {

	private static UIDocPanel open(String aContent) {
		String vXml = "<UIDoc><Service Funzione=\"F(DOC;;EDIT)\" Titolo1=\"T\" Titolo2=\"\"/><Proprietà Tipo=\"DOC\"/>"
				+ "<Contenuto><![CDATA[\n" + aContent + "]]></Contenuto></UIDoc>";
		return new UIDocAbstract(null, new UIFunctionDecoder("F(DOC;;EDIT)").getFunInput(), UIXmlUtilities.buildDocumentFromXmlString(vXml)).getDocPanel();
	}

	/** Translate with the caret at the end: the AS markers go, and the caret stays at the end of the shorter text. */
	@Test
	public void translateWithCaretAtEndKeepsCaretInText() throws Exception {
		final String[] vText = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			UIDocPanel vPanel = open("Riga _1_uno\nRiga due\n");
			vPanel.getDocPanel().setCaretPosition(vPanel.getText().length());
			vPanel.translate();
			vText[0] = vPanel.getText();
			assertEquals(vText[0].length(), vPanel.getDocPanel().getCaretPosition());
		});
		assertEquals("Riga uno\nRiga due\n", vText[0]);
	}
}
