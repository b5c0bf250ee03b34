package Telbetix.djava.cfweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class CfWebRulesTest {

	/**
	 * Q1 has a PRE of spaces only, and SQ1 sits inside an object with Parametro CFD_CFG, so both
	 * the blank case and the nested-object naming come from this one fixture.
	 */
	private static final String FORM =
			"<Form><Regole><PRE>A=1</PRE><POS>B=2</POS></Regole>"
			+ "<Oggetto>"
			+ "<Oggetto Codice=\"S1\"><Regole><POS>X=1\r\nY=2</POS></Regole>"
			+ "<Oggetto Codice=\"Q1\"><Regole><PRE>   </PRE><POS>Z=3</POS></Regole></Oggetto>"
			+ "<Oggetto Codice=\"C1\" Parametro=\"CFD_CFG\">"
			+ "<Oggetto Codice=\"SQ1\"><Regole><PRE>W=4</PRE></Regole></Oggetto></Oggetto>"
			+ "</Oggetto></Oggetto></Form>";

	@Test
	public void loadsTheRulesOfFormSectionsAndQuestions() throws Exception {
		Document vDoc = DocumentHelper.parseText(FORM);
		CfWebRules vRules = new CfWebRules(vDoc, "F1");
		Element vRoot = vDoc.getRootElement();
		Element vSec = (Element) vRoot.selectSingleNode("Oggetto/Oggetto[@Codice='S1']");
		Element vQst = (Element) vSec.selectSingleNode("Oggetto[@Codice='Q1']");
		Element vSubQst = (Element) vSec.selectSingleNode("Oggetto/Oggetto[@Codice='SQ1']");

		assertEquals("A=1", vRules.getPreRule(vRoot).getAllRows(";"));
		assertEquals("B=2", vRules.getPosRule(vRoot).getAllRows(";"));
		// Handle names are "FC_", the form code, a kind (SE for the section, DN for its question,
		// DC under the CFD_CFG object), PRE or POS, then the codes on the path, e.g.
		// FC_F1_SE_POS_S1.
		assertEquals("FC_F1_SE_POS_S1", vSec.attributeValue("HPOS"));
		// The CR LF inside the section's POS splits it into two rows, indexed from 0.
		assertEquals(2, vRules.getPosRule(vSec).getRowsCount());
		assertEquals("Y=2", vRules.getPosRule(vSec).getRowAt(1));
		assertEquals("FC_F1_DN_POS_S1_Q1", vQst.attributeValue("HPOS"));
		assertEquals("FC_F1_DC_PRE_S1_SQ1", vSubQst.attributeValue("HPRE"));
		// the rule nodes are detached after parsing
		assertNull(vRoot.element("Regole").element("PRE"));
	}

	@Test
	public void blankRuleCountsAsAbsent() throws Exception {
		Document vDoc = DocumentHelper.parseText(FORM);
		CfWebRules vRules = new CfWebRules(vDoc, "F1");
		Element vQst = (Element) vDoc.selectSingleNode("//Oggetto[@Codice='Q1']");
		// A PRE holding only spaces gets neither an HPRE handle nor a rule object.
		assertNull(vQst.attributeValue("HPRE"));
		assertNull(vRules.getPreRule(vQst));
		assertNotNull(vRules.getPosRule(vQst));
	}

	@Test
	public void formWithoutRulesHasNone() throws Exception {
		Document vDoc = DocumentHelper.parseText("<Form><Oggetto><Oggetto Codice=\"S1\"/></Oggetto></Form>");
		CfWebRules vRules = new CfWebRules(vDoc, "F1");
		// Without any Regole element the getters return null rather than an empty rule.
		assertNull(vRules.getPreRule(vDoc.getRootElement()));
		assertNull(vRules.getPosRule((Element) vDoc.selectSingleNode("//Oggetto[@Codice='S1']")));
	}
}
