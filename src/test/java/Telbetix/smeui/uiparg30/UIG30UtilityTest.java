package Telbetix.smeui.uiparg30;

import static org.junit.Assert.assertEquals;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uicommon.uixmlservice.UIGlobalHistoryManager;
import Telbetix.smeui.uimainmodule.InternalServiceClient;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

/**
 * Valutazione delle espressioni [DOMANDA:inizio:lunghezza] sulle risposte del questionario
 * (oggetto di risposta calcolato, come in CfWebForm).
 */
public class UIG30UtilityTest {

	@Test
	public void textAfterTheLastTokenIsKeptWithoutBracket() throws Exception {
		Document vForm = DocumentHelper.parseText("<Form><Oggetto Codice='F'><Oggetto Codice='S1'>"
				+ "<Oggetto Codice='AA20'><Proprieta TACFDC='**'/><Risposte><Risposta Dom='AA20' Ris='ABCDEF'/></Risposte></Oggetto>"
				+ "</Oggetto></Oggetto></Form>");
		assertEquals("ABCOL", UIG30Utility.evaluateExpression("[AA20:1:2]COL", null, vForm));
		assertEquals("ABCDEF_SEP_-fine_SEP_", UIG30Utility.evaluateExpression("[AA20]-fine", vForm, null, true));
	}

	@Test
	public void updateXmlQuestionReplacesTheQuestionOfTheSection() throws Exception {
		Document vForm = DocumentHelper.parseText("<Form><Oggetto><Oggetto Codice='S1'>"
				+ "<Oggetto Tipo='T' Parametro='P' Codice='Q1' Testo='vecchia'/></Oggetto></Oggetto></Form>");
		UIG30Utility.updateXmlQuestion(vForm, DocumentHelper.parseText("<Domande><Domanda Sezione='S1'>"
				+ "<Oggetto Tipo='T' Parametro='P' Codice='Q1' Testo='nuova'><Proprieta/></Oggetto></Domanda></Domande>").getRootElement());
		assertEquals("nuova", vForm.valueOf("//Oggetto[@Codice='S1']/Oggetto[@Codice='Q1']/@Testo"));
		assertEquals(1, vForm.selectNodes("//Oggetto[@Codice='Q1']").size());
	}

	@Test
	public void updateXmlResponseGivesTheUpdatedAnswers() throws Exception {
		Document vRisposte = UIG30Utility.updateXmlResponse("<Base><Risposte><Risposta Dom='A' Ris='1'/></Risposte></Base>",
				DocumentHelper.parseText("<Risposte><Risposta Dom='A' Ris='2' Metodo='C'/></Risposte>").getRootElement());
		assertEquals(1, vRisposte.selectNodes("//Risposta").size());
		assertEquals("2", vRisposte.valueOf("//Risposta/@Ris"));
	}

	@Test
	public void aStartPastTheEndOfTheAnswerGivesNothing() throws Exception {
		Document vForm = DocumentHelper.parseText("<Form><Oggetto><Oggetto><Oggetto Codice='A'><Proprieta/>"
				+ "<Risposte><Risposta Dom='A' Ris='AB'/></Risposte></Oggetto></Oggetto></Oggetto></Form>");
		assertEquals("-", UIG30Utility.evaluateExpression("[A:5:2]-[A:5]", vForm, null, false));
		assertEquals("-", UIG30Utility.evaluateExpression("[A:5:2]-[A:5]", null, vForm));
	}

	@Test
	public void aCleanRequestLeavesTheDefaultsInTheCachedForm() throws Exception {
		UIG30Utility.addForm(new Oggetto("RE", "L-", "F1", ""),
				DocumentHelper.parseText("<Base><Risposte><Risposta Who='DEF' Ris='1'/></Risposte></Base>"), false);
		assertEquals(0, UIG30Utility.getXmlFormFilteredBySectionArray("RE", "L-", "F1", null, null, null, "N").selectNodes("//Risposta").size());
		assertEquals(1, UIG30Utility.getXmlFormFilteredBySectionArray("RE", "L-", "F1", null, null).selectNodes("//Risposta").size());
	}

	@Test
	public void theMainReadOfAQuestionnaireWithoutCacheKeepsTheObjectCode() throws Exception {
		InternalServiceClient.start();
		UIG30Utility.getXmlQuestionario(UIFunctionDecoder.getFunInputStructure("F(G30;CFSER_02;STR.LET) 1(RE;L-;F1) P(NOASCACHE(1))"), null);
		assertEquals("F1", UIGlobalHistoryManager.getInstance().getHistoryManager().getPreviousFun(1).getCodiceOggetto1());
	}
}
