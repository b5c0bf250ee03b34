package Telbetix.smeui.uiutilities.file.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Estrazione del testo dei PDF con il motore di default (PDFBOX_ENGINE).
 */
public class OCREngineTest {

	@Test
	public void defaultEngineWritesTheTextOfThePdf() throws Exception {
		File vDir = Files.createTempDirectory("ocr").toFile();
		File vPdf = new File(vDir, "fattura.pdf");
		Document vDoc = new Document();
		try (FileOutputStream vOut = new FileOutputStream(vPdf)) {
			PdfWriter.getInstance(vDoc, vOut);
			vDoc.open();
			vDoc.add(new Paragraph("Fattura 4711"));
			vDoc.close();
		}
		File vOutDir = new File(vDir, "out");
		OCRFileResult[] vRes = new OCREngine(null).work(new File[] { vPdf }, vOutDir.getAbsolutePath(), OCREngine.PDFBOX_ENGINE);
		assertEquals(Boolean.TRUE, vRes[0].getResult());
		String vText = new String(Files.readAllBytes(new File(vOutDir, "fattura.s12").toPath()));
		assertTrue(vText, vText.contains("Fattura 4711"));
	}
}
