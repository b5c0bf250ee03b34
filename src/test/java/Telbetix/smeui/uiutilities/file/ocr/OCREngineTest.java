package Telbetix.smeui.uiutilities.file.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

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
			// Closing the document writes the end of the PDF. It must happen inside the try,
			// before the stream closes and before the engine reads the file.
			vDoc.close();
		}
		File vOutDir = new File(vDir, "out");
		// vOutDir is not created here, so the engine must create it for the read below to succeed.
		// The output takes the input's base name with the extension .s12.
		OCRFileResult[] vRes = new OCREngine(null).work(new File[] { vPdf }, vOutDir.getAbsolutePath(), OCREngine.PDFBOX_ENGINE);
		assertEquals(Boolean.TRUE, vRes[0].getResult());
		String vText = new String(Files.readAllBytes(new File(vOutDir, "fattura.s12").toPath()));
		assertTrue(vText, vText.contains("Fattura 4711"));
	}

	@Test
	public void tesseractEngineReadsTheTextOfAnImage() throws Exception {
		File vDir = Files.createTempDirectory("ocr").toFile();
		File vPng = new File(vDir, "bolla.png");
		// Black 48-point text on a plain white background, so the OCR has high-contrast glyphs to
		// read.
		BufferedImage vImage = new BufferedImage(600, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D vG = vImage.createGraphics();
		vG.setColor(Color.WHITE);
		vG.fillRect(0, 0, 600, 120);
		vG.setColor(Color.BLACK);
		vG.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 48));
		vG.drawString("BOLLA 4711", 40, 80);
		vG.dispose();
		ImageIO.write(vImage, "png", vPng);
		File vOutDir = new File(vDir, "out");
		OCRFileResult[] vRes = new OCREngine(null).work(new File[] { vPng }, vOutDir.getAbsolutePath(), OCREngine.TESSERACT_ENGINE);
		assertEquals(Boolean.TRUE, vRes[0].getResult());
		String vText = new String(Files.readAllBytes(new File(vOutDir, "bolla.s12").toPath()));
		assertTrue(vText, vText.contains("BOLLA 4711"));
	}
}
