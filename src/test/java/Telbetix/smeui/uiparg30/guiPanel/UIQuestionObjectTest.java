package Telbetix.smeui.uiparg30.guiPanel;

import static org.junit.Assert.assertEquals;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/**
 * Domanda del questionario (G30) con i suoi valori ammessi.
 */
public class UIQuestionObjectTest {

	/** An answer with an apostrophe is looked up among the allowed values like any other. */
	@Test
	public void answerWithApostropheIsFoundAmongValues() throws Exception {
		// The code contains an apostrophe and is written in double quotes.
		Element vQst = DocumentHelper.parseText("<Oggetto Codice='D01'><Proprieta VI='1'/>"
				+ "<Oggetto Parametro='CFD_VAL'><Oggetto Codice=\"L'Aquila\" Testo='Abruzzo'/></Oggetto></Oggetto>").getRootElement();
		UIQuestionObject vQObj = new UIQuestionObject(vQst, null, 0, "");
		// The lookup must still find the value by its code and give its Testo as the description.
		assertEquals("Abruzzo", vQObj.checkResponse("L'Aquila").getDec());
	}
}
