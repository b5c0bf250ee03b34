package Telbetix.smeui.uiutilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UIXmlUtilitiesTest {

	/** Blanks, angle brackets and accented letters of a value become one entity each. */
	@Test
	public void attributeValueEscapesEachCharacterOnce() {
		assertEquals("a&#160;&lt;b&gt;&#232;&amp;", UIXmlUtilities.stringToXmlAttribute("a <b>è&"));
	}
}
