package Telbetix.smeui.uimainmodule.internalservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/** JA_00_09: documents and barcodes. */
public class HtmlServiceTest {

	/** CRT.BRC: the barcodes of the given values, written as images, one grid row a value. */
	@Test
	public void barcodeImagesWrittenForEachValue() throws Exception {
		// VAL holds two values split on "|". The second keeps its ";" as part of the value.
		List<?> vRows = DocumentHelper.parseText(InternalServiceClient.run("F(EXB;JA_00_09;CRT.BRC) P(TIP(D) VAL(4006381333931|J;ABC123) IMG(PNG) COL(ART))"))
				.selectNodes("//Riga");
		assertEquals(2, vRows.size());
		// Fld holds the value, then the image path, split by "|". Row 1 is the second value.
		String[] vFld = ((Element) vRows.get(1)).attributeValue("Fld").split("\\|");
		assertEquals("J;ABC123", vFld[0]);
		// The written path must be a readable image with a width above zero.
		assertTrue(ImageIO.read(new File(vFld[1])).getWidth() > 0);
	}

	/** LET.FUN: the document of the function given as parameter, its text handed on in Contenuto. */
	@Test
	public void documentOfTheGivenFunction() throws Exception {
		// The inner function is passed whole inside FUN(...), nested parentheses included. The
		// path is absolute so the service finds it from any working directory.
		String vDoc = new File("stubs/host/data/files/document.xml").getAbsolutePath();
		assertTrue(DocumentHelper.parseText(InternalServiceClient.run("F(EXB;JA_00_09;LET.FUN) P(FUN(F(EXB;JA_00_00;XML.REA) 1(J1;PATHFILE;" + vDoc + ")))"))
				.selectSingleNode("/UIDoc/Contenuto").getText().contains("::T01 Manuale delle vendite"));
	}
}
