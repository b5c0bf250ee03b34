package Telbetix.djava.cfweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import Telbetix.djava.cfwebexec.CfWebRuntime;

public class CfWebFormTest {

	private static final String FORM = "<Form><Service Funzione=\"F(EXB;CF_01;SEZ) 1(CF;ORD;A1)\"/>"
			+ "<Buttons><Button Name=\"Salva\" Status=\"0\"/></Buttons>"
			+ "<Oggetto><Oggetto Codice=\"S1\"><Proprieta VI=\"1\"/></Oggetto></Oggetto></Form>";

	/** The received Buttons replace the form's, and stay in the received answers' own document. */
	@Test
	public void receivedButtonsReplaceTheFormButtonsAndStayInTheAnswers() throws Exception {
		CfWebForm vForm = new CfWebForm(DocumentHelper.parseText(FORM), null, null, null, false, false, -1, "");
		vForm.setRuntime(new CfWebRuntime(DocumentHelper.parseText(FORM), null, -1, null, false, false, ""));
		CfWebFilledForm vFilled = new CfWebFilledForm(null, "", null);
		vFilled.setXML(DocumentHelper.parseText("<Form><Buttons><Button Name=\"Salva\" Status=\"1\"/></Buttons></Form>"), -1, false);
		vForm.setResponses(vFilled, "");
		Element vFormButtons = vForm.getDocumentXML().getRootElement().element("Buttons");
		assertEquals("1", vFormButtons.element("Button").attributeValue("Status"));
		assertSame(vFilled.getXML(), vFilled.getXML().element("Buttons").getParent());
	}
}
