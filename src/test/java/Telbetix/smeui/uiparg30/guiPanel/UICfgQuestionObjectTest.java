package Telbetix.smeui.uiparg30.guiPanel;

import static org.junit.Assert.assertEquals;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/**
 * Risposte di una domanda configurata del questionario (G30).
 */
public class UICfgQuestionObjectTest {

	/** Grouped by question code (format 5), each row holds its own answer to the first sub-question. */
	@Test
	public void eachRowHoldsItsFirstAnswer() throws Exception {
		Element vQst = DocumentHelper.parseText("<Oggetto Codice='CF1' Parametro='CFD_CFG'>"
				+ "<Oggetto Codice='A' Parametro=''><Proprieta/><Risposte><Risposta Dom='A' Ris='a1'/><Risposta Dom='A' Ris='a2'/></Risposte></Oggetto>"
				+ "<Oggetto Codice='B' Parametro=''><Proprieta/><Risposte><Risposta Dom='B' Ris='b1'/><Risposta Dom='B' Ris='b2'/></Risposte></Oggetto>"
				+ "</Oggetto>").getRootElement();
		// With format 5 each row is named after the first sub-question, A, with its answer as
		// text. The other sub-question's answer at the same position becomes an attribute, so a1
		// pairs with b1 and a2 with b2.
		assertEquals("<CF1><A B=\"b1\">a1</A><A B=\"b2\">a2</A></CF1>", new UICfgQuestionObject(vQst).getAllResponse(5, false).toString());
	}
}
