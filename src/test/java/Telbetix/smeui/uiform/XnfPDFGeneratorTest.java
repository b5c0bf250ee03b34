package Telbetix.smeui.uiform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.dom4j.DocumentHelper;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import Telbetix.smeui.uiutilities.UIFunctionDecoder;

public class XnfPDFGeneratorTest {

	/** Riga TXT: font Courier (C), dimensione A, stile normale (N), colore A, interlinea A; il contenuto e' x,y,testo. */
	private static final String TXT_ROW = "TXTCAN" + "A" + "A" + "-" + "A" + "A" + "             ";

	@Test
	public void skSourceBecomesPdfWithItsText() throws Exception {
		File vPdf = File.createTempFile("xnf", ".pdf");
		vPdf.deleteOnExit();
		// The two lines sit at y 800 and 760 on the same page, so the result must be a single
		// page.
		new XnfPDFGenerator().pdfIt(TXT_ROW + "50,800,Ciao mondo\n" + TXT_ROW + "50,760,Seconda riga\n", vPdf);
		PdfReader vReader = new PdfReader(vPdf.getAbsolutePath());
		assertEquals(1, vReader.getNumberOfPages());
		String vText = new PdfTextExtractor(vReader).getTextFromPage(1);
		assertTrue(vText, vText.contains("Ciao mondo"));
		assertTrue(vText, vText.contains("Seconda riga"));
	}

	/** Il percorso F(FRM;..) P(SK): l'SK del documento, con righe ROW, diventa un PDF che le riporta. */
	@Test
	public void skFormWithRowLinesBecomesPdf() throws Exception {
		// PAG and ROW lines use the same header layout as TXT: 11 header characters plus 13
		// blanks, then the content.
		String vSk = "PAGBC-AC AB" + "             " + "\n"
				+ "ROWBGBAJ  B" + "             " + "Bolla di consegna n. 42\n"
				+ "ROWFC-AE  B" + "             " + "Mittente: Acme S.p.a.\n"
				+ TXT_ROW + "50,600,Rossi S.r.l.\n";
		org.dom4j.Document vAnswer = DocumentHelper.createDocument();
		// The SK text is handed over as CDATA under UiTelbetix/Contenuto.
		vAnswer.addElement("UiTelbetix").addElement("Contenuto").addCDATA(vSk);
		UIPdfGenerator vModule = new UIPdfGenerator(UIFunctionDecoder.getFunInputStructure("F(FRM;SK_DOC;) P(SK)"), "test", vAnswer);
		File vPdf = vModule.getGeneratedFile();
		vPdf.deleteOnExit();
		try (PDDocument vDoc = PDDocument.load(vPdf)) {
			String vText = new PDFTextStripper().getText(vDoc);
			assertTrue(vText, vText.contains("Bolla di consegna n. 42"));
			assertTrue(vText, vText.contains("Mittente: Acme S.p.a."));
			assertTrue(vText, vText.contains("Rossi S.r.l."));
		}
	}

	@Test
	public void txtRowKeepsEveryFieldAtItsIndex() {
		// "TXTCBNAA1RG" is 11 characters and is followed by 13 blanks, so the content "testo"
		// starts at position 24.
		Vector[] vOper = XnfPDFGenerator.extractTxtData("TXTCBNAA1RG             testo");
		Vector vData = vOper[0];
		assertEquals("TXT", vData.elementAt(0));
		// Header positions 8, 9 and 10 ("1", "R", "G") become fields 6, 7 and 8, and the content
		// becomes field 9.
		assertEquals("1", vData.elementAt(6));
		assertEquals("R", vData.elementAt(7));
		assertEquals("G", vData.elementAt(8));
		assertEquals("testo", vData.elementAt(9));
	}
}
