package Telbetix.smeui.uiobjectselection;

import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Servizio oggetto (JA_00_32): la tabella OAV di un oggetto J1 PATHFILE. */
public class UIObjectJ1ServiceManagerTest {

	@Test
	public void oavOfAFileHoldsItsNameAndSize() throws Exception {
		File vFile = File.createTempFile("oav32", ".txt");
		// 5 bytes are written, so the size appears as the field "|5|".
		Files.write(vFile.toPath(), "12345".getBytes());
		String vXml = InternalServiceClient.run("F(INT;JA_00_32;OAV) 1(J1;PATHFILE;" + vFile.getAbsolutePath() + ")");
		assertTrue(vXml, vXml.contains(vFile.getName()) && vXml.contains("|5|"));
	}
}
