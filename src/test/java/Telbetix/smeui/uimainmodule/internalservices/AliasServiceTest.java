package Telbetix.smeui.uimainmodule.internalservices;

import static org.junit.Assert.assertEquals;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import org.dom4j.DocumentHelper;
import org.junit.Test;

/** JA_00_11 EXE: a command is run in the main window; the answer tells whether it was recognised. */
public class AliasServiceTest {

	/**
	 * Returns the Codice of the Oggetto with Parametro 'SI/NO'. "1" means the command was
	 * recognised.
	 */
	private static String executed(String aFun) throws Exception {
		return DocumentHelper.parseText(InternalServiceClient.run(aFun)).selectSingleNode("//Oggetto[@Parametro='SI/NO']/@Codice").getText();
	}

	@Test
	public void commandRunOnlyWhenRecognised() throws Exception {
		assertEquals("1", executed("F(EXB;JA_00_11;EXE) P(F(EXB;JA_00_20;LIS.VAR))"));
		// An unknown command gives an empty Codice, not "0".
		assertEquals("", executed("F(EXB;JA_00_11;EXE) P(NESSUNALIAS)"));
	}
}
