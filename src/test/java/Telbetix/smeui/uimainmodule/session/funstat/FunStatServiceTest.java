package Telbetix.smeui.uimainmodule.session.funstat;

import static org.junit.Assert.assertNotNull;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import org.dom4j.DocumentHelper;
import org.junit.Test;

/** Performance statistics (JA_00_59). */
public class FunStatServiceTest {

	/** FUN.SES without SESID: the grid's INVALID row. */
	@Test
	public void sessionStatisticsWithoutSessionAnswerInvalid() throws Exception {
		// No SESID is given.
		String vXml = InternalServiceClient.run("F(EXB;JA_00_59;FUN.SES)");
		// The grid must still answer, with a row containing "|SES|INVALID|".
		assertNotNull(vXml, DocumentHelper.parseText(vXml).selectSingleNode("//Riga[contains(@Fld,'|SES|INVALID|')]"));
	}
}
