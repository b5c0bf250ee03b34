package Telbetix.djava.utility;

import static org.junit.Assert.assertEquals;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;

import java.util.Vector;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class XmlUtilityTest {

	private static Element form() throws Exception {
		// Q1 answers "AR", Q2 answers "ART", Q3 has no answers at all.
		return DocumentHelper.parseText(
				"<Form><Oggetto Codice=\"Q1\"><Risposte><Risposta Ris=\"AR\"/></Risposte></Oggetto>"
						+ "<Oggetto Codice=\"Q2\"><Risposte><Risposta Ris=\"ART\"/></Risposte></Oggetto>"
						+ "<Oggetto Codice=\"Q3\"/></Form>").getRootElement();
	}

	@Test
	public void expressionJoinsAnswersAndConstants() throws Exception {
		// Parts are separated by "|"; text in parentheses is copied as a constant, any other part
		// is replaced by that question's answer.
		assertEquals("AR-ART", XmlUtility.evaluateExpr(form(), "Q1|(-)|Q2", ""));
		// a question without answers adds nothing
		assertEquals("AR", XmlUtility.evaluateExpr(form(), "Q1|Q3|QX", ""));
	}

	@Test
	public void emptyExpressionGivesTheDefault() throws Exception {
		assertEquals("DEF", XmlUtility.evaluateExpr(form(), "", "DEF"));
		// A null expression with a null default gives an empty string, not null.
		assertEquals("", XmlUtility.evaluateExpr(form(), null, null));
	}

	@Test
	public void dynamicObjectFromTheAnswers() throws Exception {
		// The first expression part gives the type, the second the parameter, and the answer of
		// the question in the third argument gives the code.
		Oggetto vObj = XmlUtility.getDynamicObject(form(), "Q1|Q2", "", "Q2", "");
		assertEquals("AR", vObj.getTipo());
		assertEquals("ART", vObj.getParametro());
		assertEquals("ART", vObj.getCodice());
		// the questionnaire table TA/CFQ stands for the RE/Q- object
		Oggetto vQst = XmlUtility.getDynamicObject(form(), "(TACFQ)", "", "Q1", "");
		assertEquals("RE", vQst.getTipo());
		assertEquals("Q-", vQst.getParametro());
		// no usable type gives the generic object
		assertEquals("**", XmlUtility.getDynamicObject(form(), "Q3", "", "", "X").getTipo());
	}

	@Test
	public void nestedParenthesesAreFound() {
		Vector vPar = XmlUtility.cercaParentesi("f(a(b)c)(d)");
		assertEquals(4, vPar.size());
		assertEquals(Integer.valueOf(2), vPar.lastElement());
	}
}
