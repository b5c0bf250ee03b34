package Telbetix.smeui.uiform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class XnfPDFGeneratorTest {

	/** Riga TXT: font Courier (C), dimensione A, stile normale (N), colore A, interlinea A; il contenuto e' x,y,testo. */
	private static final String TXT_ROW = "TXTCAN" + "A" + "A" + "-" + "A" + "A" + "             ";

	@Test
	public void skSourceBecomesPdfWithItsText() throws Exception {
		File vPdf = File.createTempFile("xnf", ".pdf");
		vPdf.deleteOnExit();
		new XnfPDFGenerator().pdfIt(TXT_ROW + "50,800,Ciao mondo\n" + TXT_ROW + "50,760,Seconda riga\n", vPdf);
		PdfReader vReader = new PdfReader(vPdf.getAbsolutePath());
		assertEquals(1, vReader.getNumberOfPages());
		String vText = new PdfTextExtractor(vReader).getTextFromPage(1);
		assertTrue(vText, vText.contains("Ciao mondo"));
		assertTrue(vText, vText.contains("Seconda riga"));
	}

	@Test
	public void txtRowKeepsEveryFieldAtItsIndex() {
		Vector[] vOper = XnfPDFGenerator.extractTxtData("TXTCBNAA1RG             testo");
		Vector vData = vOper[0];
		assertEquals("TXT", vData.elementAt(0));
		assertEquals("1", vData.elementAt(6));
		assertEquals("R", vData.elementAt(7));
		assertEquals("G", vData.elementAt(8));
		assertEquals("testo", vData.elementAt(9));
	}
}
