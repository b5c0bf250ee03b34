package Telbetix.smeui.uiparg30;

import static org.junit.Assert.assertFalse;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Services of the G30 program answered inside the client (JA_00_07). */
public class UIG30InternalServiceManagerTest {

	@Test
	public void configurationCheckOfAnInvalidFormIsNotOk() throws Exception {
		File vForm = File.createTempFile("form", ".xml");
		Files.write(vForm.toPath(), "<UiTelbetix><Service Funzione='F(G30;CFSER_02;STR.LET) 1(RE;L-;F1)'/><Oggetto/></UiTelbetix>".getBytes("UTF-8"));
		vForm.deleteOnExit();
		String vAnswer = InternalServiceClient.run("F(EXB;JA_00_07;VER.CFG) 1(RE;L-;F1) INPUT(_FILE_STRUTTURA(" + vForm.getAbsolutePath() + "))");
		assertFalse(vAnswer, vAnswer.contains("Controllo OK"));
	}
}
