package Telbetix.smeui.uiparg30.guiPanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/**
 * Domande di una sezione del questionario (G30).
 */
public class UISectionObjectTest {

	/** A configured question with one sub-question gives its place to it; the section keeps its properties. */
	@Test
	public void singleSubQuestionTakesTheWrapperPlace() throws Exception {
		Element vSection = DocumentHelper.parseText("<Oggetto Codice='S1'><Proprieta VI='1'/>"
				+ "<Oggetto Codice='CF1' Parametro='CFD_CFG'><Oggetto Codice='D03'><Proprieta VI='1'/></Oggetto></Oggetto>"
				+ "<Oggetto Codice='D01'><Proprieta VI='1'/></Oggetto></Oggetto>").getRootElement();
		// The constructor changes the element passed in: the CF1 wrapper is replaced in place by
		// its only sub-question.
		UISectionObject vSecObj = new UISectionObject(vSection, null);
		// The section's own Proprieta must survive the rewrite.
		assertNotNull(vSection.element("Proprieta"));
		assertEquals("D03", ((Element) vSection.elements("Oggetto").get(0)).attributeValue("Codice"));
		assertEquals("D03", vSecObj.getQuestionAt(0).getQuestionCode());
		// Two questions remain, D03 in the wrapper's place and then D01.
		assertEquals(2, vSecObj.getQuestionsCount());
	}
}
