package Telbetix.smeui.uiform;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class UIFormModuleRtfTest {

	/**
	 * This is a minimal XSL-FO document: one 21 x 29.7 cm page master and a single bold block.
	 */
	private static final String FO = "<?xml version=\"1.0\"?>"
			+ "<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:layout-master-set>"
			+ "<fo:simple-page-master master-name=\"p\" page-height=\"29.7cm\" page-width=\"21cm\"><fo:region-body/></fo:simple-page-master>"
			+ "</fo:layout-master-set><fo:page-sequence master-reference=\"p\"><fo:flow flow-name=\"xsl-region-body\">"
			+ "<fo:block font-weight=\"bold\">Relazione trimestrale</fo:block></fo:flow></fo:page-sequence></fo:root>";

	@Test
	public void xslFoBecomesAnRtfFileWithItsText() throws Exception {
		File vRtf = File.createTempFile("relazione", ".rtf");
		vRtf.deleteOnExit();
		// buildRTF returns the file it wrote, and the test reads that file, not the path it passed
		// in.
		File vOut = UIFormModule.buildRTF(new StringReader(FO), vRtf.getAbsolutePath(), false);
		assertNotNull(vOut);
		// ISO-8859-1 maps every byte to a character, so decoding never fails on raw RTF bytes.
		String vContent = new String(Files.readAllBytes(vOut.toPath()), StandardCharsets.ISO_8859_1);
		// Every RTF document begins with "{\rtf".
		assertTrue(vContent, vContent.startsWith("{\\rtf"));
		assertTrue(vContent, vContent.contains("Relazione trimestrale"));
	}
}
