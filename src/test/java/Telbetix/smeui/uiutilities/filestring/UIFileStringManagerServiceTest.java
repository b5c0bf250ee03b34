package Telbetix.smeui.uiutilities.filestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

/** JA_00_43 EXT: the string constants of the sources in a folder, comments left out. */
public class UIFileStringManagerServiceTest {

	@Test
	public void extractsTheStringsOfTheSources() throws Exception {
		File vDir = Files.createTempDirectory("ext").toFile();
		Files.write(new File(vDir, "Saluti.java").toPath(), Arrays.asList("public class Saluti {", "	// \"in un commento\"",
				"	String saluta(String aNome) {", "		return \"Buongiorno \" + aNome;", "	}", "}"), StandardCharsets.UTF_8);
		Document vDoc = DocumentHelper.parseText(InternalServiceClient.run("F(EXB;JA_00_43;EXT) 1(J1;PATHDIR;" + vDir.getAbsolutePath() + ")"));
		assertEquals(1, vDoc.selectNodes("//Riga").size());
		assertNotNull(vDoc.selectSingleNode("//Riga[contains(@Fld,'|Saluti.java|4|') and contains(@Fld,'|Buongiorno |')]"));
	}
}
