package Telbetix.smeui.uidoc.rulesbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import Telbetix.djava.cfweb.CfWebRules;
import Telbetix.djava.cfwebexec.CfRuleExecInfo;
import Telbetix.djava.cfwebexec.CfWebRuntime;
import Telbetix.djava.cfwebexec.RuleExecInfoVector;

/**
 * Controllo di sintassi, divisione in token ed esecuzione delle regole dei questionari.
 */
public class RuleParserTest {

	/**
	 * TACFDC='TACOL' on D01 is what gives the variable type TA and parameter COL in the token
	 * test.
	 */
	private static final String FORM = "<Form><Oggetto Codice='F'><Oggetto Codice='S1' Testo='Sezione'>"
			+ "<Oggetto Codice='D01' Testo='Colore'><Proprieta TACFDC='TACOL'/></Oggetto></Oggetto></Oggetto></Form>";

	@Test
	public void validRuleIsNormalised() {
		RuleParser vParser = new RuleParser(null, new RuleEnviroment(FORM));
		vParser.doParse("se D01 = 'R' allora [ADDVAL(D01;'B')] altrimenti [CLRMSG()]");
		assertFalse(vParser.getErrorMessage(), vParser.hasError());
		// Keywords are upper-cased and a space is added after ";" inside function arguments.
		assertEquals("SE D01 = 'R' ALLORA [ADDVAL(D01; 'B')] ALTRIMENTI [CLRMSG()]", vParser.getRegolaElaborata());
	}

	@Test
	public void conditionWithoutAlloraIsAnError() {
		RuleParser vParser = new RuleParser(null, new RuleEnviroment(FORM));
		vParser.doParse("SE D01 = 1");
		assertTrue(vParser.hasError());
		// When the rule has an error, no normalised rule is kept.
		assertNull(vParser.getRegolaElaborata());
	}

	@Test
	public void unbalancedBracketsAreAnError() {
		// No form is needed, so syntax errors are caught before any lookup of variables.
		RuleParser vParser = new RuleParser(null, null);
		vParser.doParse("SE (A = 1 ALLORA [X = 2]");
		assertTrue(vParser.hasError());
		// The same parser is reused. A "(" closed by ")" inside "[...]" counts as unbalanced.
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
		// Tokens by index: 0 SE, 1 D01, 2 =, 3 'R', 4 ALLORA, 5 [, 6 ADDMSGT(. The trailing //
		// text becomes the final token.
		vParser.doTokenizeRule("SE D01 = 'R' ALLORA [ADDMSGT('ko')] // nota");
		List vTokens = vParser.getTokenRuleList();
		LoocupToken vVar = (LoocupToken) vTokens.get(1);
		assertEquals(RuleParserConstants.VARIABILE, vVar.getCodiceToken());
		assertEquals("TA", vVar.getTipoVarValue());
		assertEquals("COL", vVar.getParametroVarValue());
		assertEquals("Colore", vVar.getDescrizione());
		assertEquals(RuleParserConstants.VALORE, ((LoocupToken) vTokens.get(3)).getCodiceToken());
		// The function token includes its opening bracket, as in "ADDMSGT(".
		assertEquals(RuleParser.getFunctionKind("ADDMSGT("), ((LoocupToken) vTokens.get(6)).getCodiceToken());
		assertEquals(RuleParserConstants.COMMENTO, ((LoocupToken) vTokens.get(vTokens.size() - 1)).getCodiceToken());
	}

	@Test
	public void terminalMessagesAreAddedAndCleared() {
		org.dom4j.Document vDoc = org.dom4j.DocumentHelper.createDocument();
		org.dom4j.Element vRoot = vDoc.addElement("Form");
		org.dom4j.Element vSec = vRoot.addElement("Oggetto");
		RuleParser vParser = new RuleParser(null, null);
		// Only "Terminale" messages are removed by clearAllMsgT; the "Info" message must remain.
		vParser.addMsg(vSec, "Terminale", "errore");
		vParser.addMsg(vSec, "Info", "nota");
		assertEquals(2, vRoot.selectNodes("//Messaggio").size());
		vParser.clearAllMsgT(vRoot);
		List vLeft = vRoot.selectNodes("//Messaggio");
		assertEquals(1, vLeft.size());
		assertEquals("nota", ((org.dom4j.Element) vLeft.get(0)).attributeValue("Testo"));
	}

	/** questionario con la regola POS della domanda D01, che risponde aRisD01 */
	private static Document buildRuleForm(String aRisD01, String aRule) throws Exception {
		// D02 starts with both values visible (VI='1'), and D03 is answered 5, so D03 =IN= 1..10
		// holds.
		return DocumentHelper.parseText("<Form><Oggetto Codice='F'><Oggetto Codice='S1'><Proprieta VI='1'/>"
				+ "<Oggetto Codice='D01' Testo='Colore'><Proprieta TACFDC='TACOL'/>"
				+ "<Oggetto><Oggetto Codice='R' Testo='Rosso'/><Oggetto Codice='B' Testo='Blu'/></Oggetto>"
				+ "<Risposte><Risposta Dom='D01' Ris='" + aRisD01 + "'/></Risposte>"
				+ "<Regole><POS><![CDATA[" + aRule + " ]]></POS></Regole></Oggetto>"
				+ "<Oggetto Codice='D02' Testo='Sfondo'><Proprieta TACFDC='TACOL'/>"
				+ "<Oggetto><Oggetto Codice='R' Testo='Rosso' VI='1'/><Oggetto Codice='B' Testo='Blu' VI='1'/></Oggetto></Oggetto>"
				+ "<Oggetto Codice='D03' Testo='Quantita'><Proprieta TACFDC='NR'/><Risposte><Risposta Dom='D03' Ris='5'/></Risposte></Oggetto>"
				+ "</Oggetto></Oggetto></Form>");
	}

	/**
	 * The condition holds only when D01 is R and D03 lies in 1..10. The ALLORA actions are
	 * separated by "|" and set D02 to B and add a terminal message. ALTRIMENTI removes R from the
	 * valid values of D02.
	 */
	private static final String COLOR_RULE = "SE (D01 == 'R') E (D03 =IN= 1..10) ALLORA [D02 = 'B' | ADDMSGT('rosso non ammesso')]\n"
			+ "ALTRIMENTI [RMVVAL(D02;'R')] // sfondo";

	/** esegue la regola POS di D01 come CfWebRuntime.execRules (regole lette da CfWebRules) */
	private static RuleExecInfoVector runPosRule(RuleParser aParser, Document aForm) {
		CfWebRules vRules = new CfWebRules(aForm, "F");
		Element vQst = (Element) aForm.selectSingleNode("//Oggetto[@Codice='D01']");
		// This runs only the POS rule that the form attaches to D01.
		return aParser.executeRulesNew(null, vQst, vRules.getPosRule(vQst), CfWebRuntime.POS_R, "D");
	}

	@Test
	public void trueConditionSetsAnswerAndRaisesMessage() throws Exception {
		Document vForm = buildRuleForm("R", COLOR_RULE);
		RuleParser vParser = new RuleParser(new RuleEnviroment(vForm.asXML()), false, null);
		RuleExecInfoVector vInfo = runPosRule(vParser, vForm);
		assertFalse(vParser.getErrorMessage(), vParser.hasError());
		Element vRis = (Element) vForm.selectSingleNode("//Oggetto[@Codice='D02']/Risposte/Risposta");
		assertEquals("B", vRis.attributeValue("Ris"));
		// Dec receives the text of the chosen value, so B is shown as Blu.
		assertEquals("Blu", vRis.attributeValue("Dec"));
		List vMsgs = vForm.selectNodes("//Oggetto[@Codice='D01']/Messaggi/Messaggio[@Tipo='Terminale']");
		assertEquals(1, vMsgs.size());
		assertEquals("rosso non ammesso", ((Element) vMsgs.get(0)).attributeValue("Testo"));
		assertEquals(1, vInfo.size());
		// A single executed rule records more than one step.
		assertTrue(vInfo.getInfoAt(0).getInfoCount() > 1);
	}

	@Test
	public void falseConditionRunsAltrimenti() throws Exception {
		Document vForm = buildRuleForm("B", COLOR_RULE);
		RuleParser vParser = new RuleParser(new RuleEnviroment(vForm.asXML()), false, null);
		runPosRule(vParser, vForm);
		assertFalse(vParser.getErrorMessage(), vParser.hasError());
		// RMVVAL clears R's VI flag and leaves B's alone. It sets no answer and adds no message.
		assertFalse("1".equals(vForm.selectSingleNode("//Oggetto[@Codice='D02']/Oggetto/Oggetto[@Codice='R']/@VI").getText()));
		assertEquals("1", vForm.selectSingleNode("//Oggetto[@Codice='D02']/Oggetto/Oggetto[@Codice='B']/@VI").getText());
		assertNull(vForm.selectSingleNode("//Oggetto[@Codice='D02']/Risposte"));
		assertTrue(vForm.selectNodes("//Messaggio").isEmpty());
	}

	@Test
	public void unknownVariableStopsTheRuleWithAnError() throws Exception {
		Document vForm = buildRuleForm("R", "SE D09 == 'R' ALLORA [ADDMSGT('x')]");
		RuleParser vParser = new RuleParser(new RuleEnviroment(vForm.asXML()), false, null);
		RuleExecInfoVector vInfo = runPosRule(vParser, vForm);
		assertTrue(vParser.hasError());
		assertTrue(vParser.getErrorMessage(), vParser.getErrorMessage().indexOf("D09") >= 0);
		CfRuleExecInfo vRuleInfo = vInfo.getInfoAt(0);
		// When the variable is unknown, the last recorded step carries 2 at index 3.
		assertEquals(Integer.valueOf(2), vRuleInfo.getInfoAt(vRuleInfo.getInfoCount() - 1)[3]);
		assertTrue(vForm.selectNodes("//Messaggio").isEmpty());
	}

	@Test
	public void validValuesAreSortedFirstAfterTheRule() throws Exception {
		Document vForm = buildRuleForm("B", COLOR_RULE);
		RuleParser vParser = new RuleParser(new RuleEnviroment(vForm.asXML()), false, null);
		runPosRule(vParser, vForm);
		Element vD02 = (Element) vForm.selectSingleNode("//Oggetto[@Codice='D02']");
		// With R made invalid by ALTRIMENTI, the sort puts the valid B ahead of R.
		vParser.sortValoriDomandaVerificaRisposta(vD02, null, "SORT-VALID", 2);
		List vValues = vD02.selectNodes("Oggetto/Oggetto");
		assertEquals("B", ((Element) vValues.get(0)).attributeValue("Codice"));
		assertEquals("R", ((Element) vValues.get(1)).attributeValue("Codice"));
	}
}
