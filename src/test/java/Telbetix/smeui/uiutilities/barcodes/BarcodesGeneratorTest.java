package Telbetix.smeui.uiutilities.barcodes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Telbetix.smec_s.utility.ImageUtilities;
import Telbetix.smeui.uiutilities.file.ocr.agent.impl.OCRAgentZxingBarcodeReader;

import java.awt.Image;
import java.io.File;

import org.junit.Test;

/**
 * Un codice QR generato e' letto di nuovo dal lettore di codici a barre.
 */
public class BarcodesGeneratorTest {

	@Test
	public void generatedQrCodeIsReadBack() throws Exception {
		// The QR text is what the reader has to return. 200f and FALSE are passed as given.
		Image vImg = BarcodesGenerator.getAWTImageOfBarcode(BarcodesGenerator.QRCODE_TEXT, "ORD-2024-0042", Float.valueOf(200f), Boolean.FALSE);
		assertNotNull(vImg);
		File vFile = File.createTempFile("qrcode", ".png");
		vFile.deleteOnExit();
		// The reader works on a file, so the image is first written to a temporary PNG.
		ImageUtilities.writeAsPngFile(vImg, vFile);
		String vText = new OCRAgentZxingBarcodeReader().ocrIt(vFile, null);
		assertNotNull(vText);
		// The reader's result wraps the decoded text as BarcodeText("...") and names the format.
		assertTrue(vText, vText.contains("BarcodeText(\"ORD-2024-0042\")"));
		assertTrue(vText, vText.contains("QR_CODE"));
	}
}
