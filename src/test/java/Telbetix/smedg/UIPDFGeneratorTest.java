package Telbetix.smedg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class UIPDFGeneratorTest {

	/** Sorgente SK: una riga TXT (Courier, dimensione A, nero) con coordinate e testo dalla colonna 24. */
	private static File source(String aText) throws Exception {
		File vSk = File.createTempFile("prova", ".sk");
		vSk.deleteOnExit();
		FileWriter vOut = new FileWriter(vSk);
		// Columns before 24 carry the record type and format codes; after them come x, y and the
		// text, comma separated.
		vOut.write("TXTCA-AA-AB             40,300," + aText + "\n");
		vOut.close();
		return vSk;
	}

	@Test
	public void skFileBecomesLandscapePdfProtectedByTheOwnerPassword() throws Exception {
		File vPdf = File.createTempFile("prova", ".pdf");
		vPdf.deleteOnExit();
		// "H" is landscape, so the page width must equal the A5 height. Only the owner password
		// has a value, and that alone must encrypt the PDF.
		new UIPDFGenerator("H", "A5").pdfIt(source("Bolla di consegna"), vPdf, "--mpwsegreta", "--upw");
		PdfReader vReader = new PdfReader(vPdf.getAbsolutePath());
		assertTrue(vReader.isEncrypted());
		// The 0.5 tolerance absorbs float rounding of the page size.
		assertEquals(PageSize.A5.getHeight(), vReader.getPageSizeWithRotation(1).getWidth(), 0.5f);
		assertTrue(new PdfTextExtractor(vReader).getTextFromPage(1).contains("Bolla di consegna"));
	}

	@Test
	public void emptyPasswordOptionsLeaveThePdfOpen() throws Exception {
		File vPdf = File.createTempFile("prova", ".pdf");
		vPdf.deleteOnExit();
		// With both password options empty the PDF must stay unencrypted.
		new UIPDFGenerator("V", "A4").pdfIt(source("Fattura"), vPdf, "--mpw", "--upw");
		assertFalse(new PdfReader(vPdf.getAbsolutePath()).isEncrypted());
	}

	@Test
	public void htmlRunWritesTheSkText() throws Exception {
		File vHtml = File.createTempFile("prova", ".html");
		vHtml.deleteOnExit();
		// The path is relative, so the test must run with the project root as working directory,
		// where stubs/ lies.
		new UIHTMGenerator().pdfIt(new File("stubs/host/data/files/sk_modulo.sk"), vHtml);
		assertTrue(new String(Files.readAllBytes(vHtml.toPath())).contains("Bolla di consegna n. 42"));
	}

	@Test
	public void htmlRunWritesTheSkTextToAStream() throws Exception {
		ByteArrayOutputStream vOut = new ByteArrayOutputStream();
		new UIHTMGenerator().pdfIt(new File("stubs/host/data/files/sk_modulo.sk"), vOut);
		assertTrue(vOut.toString("ISO-8859-1").contains("Bolla di consegna n. 42"));
	}

	@Test
	public void bodyBorderMarginsApplyToTheNextPageSideBySide() {
		UIContinuousPDFGenerator vGen = new UIContinuousPDFGenerator("V", "A4", false);
		vGen.setDocument(new Document(PageSize.A4));
		vGen.setNextPageMargins(10, 20, 30, 40); // sinistro, destro, superiore, inferiore
		vGen.newPage(true); // la prima BDY usa la pagina gia' aperta
		// Margins take effect only on a newly opened page, hence the second call.
		vGen.newPage(true);
		assertEquals(10, vGen.getDocument().leftMargin(), 0.01f);
		assertEquals(20, vGen.getDocument().rightMargin(), 0.01f);
		assertEquals(30, vGen.getDocument().topMargin(), 0.01f);
		assertEquals(40, vGen.getDocument().bottomMargin(), 0.01f);
	}
}
