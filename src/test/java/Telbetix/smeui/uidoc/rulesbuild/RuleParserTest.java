package Telbetix.smeui.uidoc.rulesbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Controllo di sintassi e divisione in token delle regole dei questionari.
 */
public class RuleParserTest {

	private static final String FORM = "<Form><Oggetto Codice='F'><Oggetto Codice='S1' Testo='Sezione'>"
			+ "<Oggetto Codice='D01' Testo='Colore'><Proprieta TACFDC='TACOL'/></Oggetto></Oggetto></Oggetto></Form>";

	@Test
	public void validRuleIsNormalised() {
		RuleParser vParser = new RuleParser(null, new RuleEnviroment(FORM));
		vParser.doParse("se D01 = 'R' allora [ADDVAL(D01;'B')] altrimenti [CLRMSG()]");
		assertFalse(vParser.getErrorMessage(), vParser.hasError());
		assertEquals("SE D01 = 'R' ALLORA [ADDVAL(D01; 'B')] ALTRIMENTI [CLRMSG()]", vParser.getRegolaElaborata());
	}

	@Test
	public void conditionWithoutAlloraIsAnError() {
		RuleParser vParser = new RuleParser(null, new RuleEnviroment(FORM));
		vParser.doParse("SE D01 = 1");
		assertTrue(vParser.hasError());
		assertNull(vParser.getRegolaElaborata());
	}

	@Test
	public void unbalancedBracketsAreAnError() {
		RuleParser vParser = new RuleParser(null, null);
		vParser.doParse("SE (A = 1 ALLORA [X = 2]");
		assertTrue(vParser.hasError());
		vParser.doParse("SE A = 1 ALLORA [X = 2)]");
		assertTrue(vParser.hasError());
	}

	@Test
	public void altrimentiWithoutAlloraIsAnError() {
		RuleParser vParser = new RuleParser(null, null);
		vParser.doParse("SE A = 1 ALTRIMENTI [X = 2]");
		assertTrue(vParser.hasError());
	}

	@Test
	public void unclosedTextIsAnError() {
		RuleParser vParser = new RuleParser(null, null);
		vParser.doParse("SE A = 'abc ALLORA [X = 2]");
		assertTrue(vParser.hasError());
	}

	@Test
	public void tokensKnowQuestionVariables() {
		RuleParser vParser = new RuleParser(null, new RuleEnviroment(FORM));
		vParser.doTokenizeRule("SE D01 = 'R' ALLORA [ADDMSGT('ko')] // nota");
		List vTokens = vParser.getTokenRuleList();
		LoocupToken vVar = (LoocupToken) vTokens.get(1);
		assertEquals(RuleParserConstants.VARIABILE, vVar.getCodiceToken());
		assertEquals("TA", vVar.getTipoVarValue());
		assertEquals("COL", vVar.getParametroVarValue());
		assertEquals("Colore", vVar.getDescrizione());
		assertEquals(RuleParserConstants.VALORE, ((LoocupToken) vTokens.get(3)).getCodiceToken());
		assertEquals(RuleParser.getFunctionKind("ADDMSGT("), ((LoocupToken) vTokens.get(6)).getCodiceToken());
		assertEquals(RuleParserConstants.COMMENTO, ((LoocupToken) vTokens.get(vTokens.size() - 1)).getCodiceToken());
	}

	@Test
	public void terminalMessagesAreAddedAndCleared() {
		org.dom4j.Document vDoc = org.dom4j.DocumentHelper.createDocument();
		org.dom4j.Element vRoot = vDoc.addElement("Form");
		org.dom4j.Element vSec = vRoot.addElement("Oggetto");
		RuleParser vParser = new RuleParser(null, null);
		vParser.addMsg(vSec, "Terminale", "errore");
		vParser.addMsg(vSec, "Info", "nota");
		assertEquals(2, vRoot.selectNodes("//Messaggio").size());
		vParser.clearAllMsgT(vRoot);
		List vLeft = vRoot.selectNodes("//Messaggio");
		assertEquals(1, vLeft.size());
		assertEquals("nota", ((org.dom4j.Element) vLeft.get(0)).attributeValue("Testo"));
	}
}
