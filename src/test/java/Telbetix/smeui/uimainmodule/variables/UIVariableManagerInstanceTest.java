package Telbetix.smeui.uimainmodule.variables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class UIVariableManagerInstanceTest {

	@Test
	public void readsVariablesAndFirstDefinitionWins() {
		Element vVars = DocumentHelper.createElement("Variables");
		// Codes match regardless of case, so "TITLE" is a duplicate of "title" and the first value
		// is kept. An empty Cod is skipped.
		vVars.addElement("Variable").addAttribute("Cod", "title").addAttribute("Txt", "Titolo").addAttribute("Value", "First");
		vVars.addElement("Variable").addAttribute("Cod", "TITLE").addAttribute("Value", "Second");
		vVars.addElement("Variable").addAttribute("Cod", "").addAttribute("Value", "Ignored");

		UIVariableManagerInstance vManager = new UIVariableManagerInstance();
		vManager.setVariableList(vVars);

		assertEquals("First", vManager.getVarValue("Title"));
		// An unknown code gives null, not an empty string.
		assertNull(vManager.getVarValue("OTHER"));
	}

	@Test
	public void newListReplacesTheOldOne() {
		Element vVars = DocumentHelper.createElement("Variables");
		vVars.addElement("Variable").addAttribute("Cod", "A").addAttribute("Value", "1");
		UIVariableManagerInstance vManager = new UIVariableManagerInstance();
		vManager.setVariableList(vVars);
		// A null list clears the variables set before.
		vManager.setVariableList(null);
		assertNull(vManager.getVarValue("A"));
	}
}
