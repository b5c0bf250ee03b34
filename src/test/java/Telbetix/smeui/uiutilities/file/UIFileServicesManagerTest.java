package Telbetix.smeui.uiutilities.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Servizio dei file (JA_00_05): copia di un file.
 */
public class UIFileServicesManagerTest {

	/**
	 * A CPY function with source and target as PATHFILE objects. Returns the service's XML answer.
	 */
	private static String copy(File aFrom, File aTo) {
		String vFun = "F(EXB;JA_00_05;CPY) 1(J1;PATHFILE;" + aFrom.getAbsolutePath() + ") 2(J1;PATHFILE;" + aTo.getAbsolutePath() + ")";
		return new UIFileServicesManager().requestService(UIFunctionDecoder.getFunInputStructure(vFun));
	}

	@Test
	public void copiesTheFileAndReportsSuccess() throws Exception {
		File vDir = Files.createTempDirectory("filesrv").toFile();
		File vFrom = new File(vDir, "ordine.txt");
		Files.write(vFrom.toPath(), "riga 1\nriga 2".getBytes(StandardCharsets.UTF_8));
		File vTo = new File(vDir, "copia.txt");
		String vXml = copy(vFrom, vTo);
		assertTrue(vXml, vXml.contains("Stato=\"OK\""));
		assertEquals("riga 1\nriga 2", new String(Files.readAllBytes(vTo.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void missingSourceIsAnError() throws Exception {
		File vDir = Files.createTempDirectory("filesrv").toFile();
		File vTo = new File(vDir, "copia.txt");
		String vXml = copy(new File(vDir, "manca.txt"), vTo);
		// A missing source is answered with Stato="ERRORE" and creates no target.
		assertTrue(vXml, vXml.contains("Stato=\"ERRORE\""));
		assertFalse(vTo.exists());
	}

	@Test
	public void moveWithProgressiveTakesTheNextNumber() throws Exception {
		File vDir = Files.createTempDirectory("filesrv").toFile();
		File vFrom = new File(vDir, "ordine.txt");
		Files.write(vFrom.toPath(), "x".getBytes(StandardCharsets.UTF_8));
		File vDest = new File(vDir, "arch");
		vDest.mkdirs();
		// The existing ordine_00007 sets the progressive. RENT(PRO5) gives five digits, so the
		// moved file becomes ordine_00008, the old one is kept, and the source is gone.
		Files.write(new File(vDest, "ordine_00007.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
		String vFun = "F(EXB;JA_00_05;MOV) 1(J1;PATHFILE;" + vFrom.getAbsolutePath() + ") 2(J1;PATHDIR;" + vDest.getAbsolutePath() + ") P(RENT(PRO5))";
		new UIFileServicesManager().requestService(UIFunctionDecoder.getFunInputStructure(vFun));
		assertTrue(new File(vDest, "ordine_00008.txt").exists());
		assertEquals("old", new String(Files.readAllBytes(new File(vDest, "ordine_00007.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(vFrom.exists());
	}
}
