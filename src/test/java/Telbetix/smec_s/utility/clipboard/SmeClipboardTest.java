package Telbetix.smec_s.utility.clipboard;

import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Servizio della clipboard (JA_00_42): un file messo nella clipboard (SET.CLP) si rilegge come
 * elenco dei file (GET.CLP).
 */
public class SmeClipboardTest {

	@Test
	public void singleFileSetIsListedBack() throws Exception {
		File vFile = File.createTempFile("clip42", ".txt");
		Files.write(vFile.toPath(), "prova".getBytes());
		InternalServiceClient.run("F(INT;JA_00_42;SET.CLP) INPUT(CliTyp(3) CliVal(" + vFile.getAbsolutePath() + "))");
		String vXml = InternalServiceClient.run("F(INT;JA_00_42;GET.CLP)");
		assertTrue(vXml, vXml != null && vXml.contains("Fld=\"" + vFile.getName() + "|" + vFile.getAbsolutePath()));
	}
}
