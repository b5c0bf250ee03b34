package Telbetix.smeui.uiform.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class UIDocCoverTest {

	@Test
	public void coverIsOnePageWithTheTitle() throws Exception {
		Element vCover = DocumentHelper.createElement("Cover");
		vCover.addAttribute("TestoCov", "Manuale utente");
		// The colour is written as R/G/B components: 200, 220, 255.
		vCover.addAttribute("ColoreSfondoCop", "R200G220B255");
		vCover.addAttribute("DocData", "Ambiente di prova");
		// The page size passed in decides the PDF page size, here A5.
		UIDocCover vGen = new UIDocCover(vCover, PageSize.A5);
		vGen.run();
		File vFile = vGen.getOutputFile();
		assertNotNull(vFile);
		vFile.deleteOnExit();
		PdfReader vReader = new PdfReader(vFile.getAbsolutePath());
		assertEquals(1, vReader.getNumberOfPages());
		// The 0.5 point tolerance absorbs rounding in the page box.
		assertEquals(PageSize.A5.getWidth(), vReader.getPageSize(1).getWidth(), 0.5f);
		String vText = new PdfTextExtractor(vReader).getTextFromPage(1);
		assertTrue(vText, vText.contains("Manuale utente"));
		assertTrue(vText, vText.contains("Ambiente di prova"));
	}

	@Test
	public void backCoverHasNoTitle() throws Exception {
		Element vCover = DocumentHelper.createElement("Cover");
		vCover.addAttribute("TestoCov", "Manuale utente");
		UIDocBack vGen = new UIDocBack(vCover, PageSize.A4);
		// The back cover is produced with buildFile rather than run.
		vGen.buildFile();
		File vFile = vGen.getOutputFile();
		assertNotNull(vFile);
		vFile.deleteOnExit();
		String vText = new PdfTextExtractor(new PdfReader(vFile.getAbsolutePath())).getTextFromPage(1);
		// The back cover must leave out TestoCov even though the attribute is set.
		assertTrue(vText, !vText.contains("Manuale"));
	}
}
