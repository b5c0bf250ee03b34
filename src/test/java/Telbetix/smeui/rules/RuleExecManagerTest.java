package Telbetix.smeui.rules;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

/** JA_00_61: a rule run by the rule engine on the values of the function. */
public class RuleExecManagerTest {

	/**
	 * With D03 = 5 the range 1..10 holds, so D01 alone picks the branch: 'R' sets D02 to B and
	 * raises the message, any other value sets C with no message.
	 */
	private static final String RULE = "INPUT(SE (D01 == 'R') E (D03 =IN= 1..10) ALLORA [D02 = 'B' | ADDMSGT('rosso non ammesso')] ALTRIMENTI [D02 = 'C'])";

	@Test
	public void ruleSetsValuesAndRaisesItsMessage() throws Exception {
		Document vDoc = DocumentHelper.parseText(InternalServiceClient.run("F(EXB;JA_00_61;EXE) P(D01(R) D02(X) D03(5)) " + RULE));
		assertNotNull(vDoc.selectSingleNode("//Oggetto[@Testo='D02 = B' and @Codice='B']"));
		assertNotNull(vDoc.selectSingleNode("//Messaggio[@Testo='rosso non ammesso' and @Livello='90']"));
		vDoc = DocumentHelper.parseText(InternalServiceClient.run("F(EXB;JA_00_61;EXE) P(D01(G) D02(X) D03(5)) " + RULE));
		assertNotNull(vDoc.selectSingleNode("//Oggetto[@Testo='D02 = C' and @Codice='C']"));
		assertTrue(vDoc.selectNodes("//Messaggio").isEmpty());
	}

	@Test
	public void unknownVariableIsAnErrorAnswer() throws Exception {
		// D09 is not among the P(...) values, so the answer must be an ERRORE outcome whose
		// message names the variable.
		Document vDoc = DocumentHelper.parseText(InternalServiceClient.run("F(EXB;JA_00_61;EXE) P(D01(R)) INPUT(SE D09 == 'R' ALLORA [D01 = 'B'])"));
		assertNotNull(vDoc.selectSingleNode("//Esito[@Stato='ERRORE']"));
		assertTrue(vDoc.selectSingleNode("//Messaggio/@Testo").getText().contains("D09"));
	}
}
