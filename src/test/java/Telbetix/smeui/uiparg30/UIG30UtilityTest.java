package Telbetix.smeui.uiparg30;

import static org.junit.Assert.assertEquals;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * Valutazione delle espressioni [DOMANDA:inizio:lunghezza] sulle risposte del questionario
 * (oggetto di risposta calcolato, come in CfWebForm).
 */
public class UIG30UtilityTest {

	@Test
	public void textAfterTheLastTokenIsKeptWithoutBracket() throws Exception {
		Document vForm = DocumentHelper.parseText("<Form><Oggetto Codice='F'><Oggetto Codice='S1'>"
				+ "<Oggetto Codice='AA20'><Proprieta TACFDC='**'/><Risposte><Risposta Dom='AA20' Ris='ABCDEF'/></Risposte></Oggetto>"
				+ "</Oggetto></Oggetto></Form>");
		// [AA20:1:2] takes 2 characters from position 1, so "ABCDEF" gives "AB". The text after
		// the bracket is appended as is, giving "ABCOL".
		assertEquals("ABCOL", UIG30Utility.evaluateExpression("[AA20:1:2]COL", null, vForm));
		// This form takes the document in the other position. With the last argument true, each
		// piece is followed by "_SEP_", including the last.
		assertEquals("ABCDEF_SEP_-fine_SEP_", UIG30Utility.evaluateExpression("[AA20]-fine", vForm, null, true));
	}
}
