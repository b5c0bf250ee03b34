package Telbetix.smeui.uimainmodule.internalservices;

import static org.junit.Assert.assertEquals;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import java.io.File;

import org.dom4j.DocumentHelper;
import org.junit.Test;

/** JA_00_15: a document that does not exist is not opened, and the answer says so. */
public class DocOpenerServiceTest {

	@Test
	public void missingDocumentAnsweredWithMessage() throws Exception {
		// The path must be absolute because the message repeats it verbatim. manca.txt must not
		// exist under stubs.
		String vPath = new File("stubs/host/data/files/manca.txt").getAbsolutePath();
		assertEquals("Il documento " + vPath + " non esiste", DocumentHelper.parseText(InternalServiceClient.run("F(EXB;JA_00_15;GET) 1(;;" + vPath + ")"))
				.selectSingleNode("//Messaggio/@Testo").getText());
	}
}
