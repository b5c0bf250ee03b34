package Telbetix.smeui.uiutilities.fatturaPA.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import Telbetix.smeui.uiutilities.fatturaPA.data.InvoiceData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Fattura elettronica (JA_00_48): XML.MRG include il PDF, PDF.EXT lo estrae di nuovo.
 */
public class InvoiceDataFillerTest {

	@Test
	public void mergedInvoiceGoesToPdfIncludedAndTheAttachmentExtractsBack() throws Exception {
		File vDir = Files.createTempDirectory("fpa").toFile();
		File vXml = new File(vDir, "fattura.xml");
		// A minimal invoice with a namespaced root, header and body. The file must come out of the
		// merge unchanged.
		String vOriginal = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><p:FatturaElettronica xmlns:p=\"urn:fpa\"><FatturaElettronicaHeader/><FatturaElettronicaBody/></p:FatturaElettronica>";
		Files.write(vXml.toPath(), vOriginal.getBytes(StandardCharsets.UTF_8));
		File vPdf = new File(vDir, "fattura.pdf");
		// Only the bytes matter: extraction must return them byte for byte.
		byte[] vPdfBytes = "%PDF-1.4 prova".getBytes(StandardCharsets.UTF_8);
		Files.write(vPdf.toPath(), vPdfBytes);
		InvoiceData vData = new InvoiceData();
		vData.setInvoiceXmlFile(vXml);
		vData.setInvoicePdfFile(vPdf);
		InvoiceDataFiller vFiller = new InvoiceDataFiller();
		vFiller.setData(vData);

		// The merged XML goes into a "PDFIncluded" subfolder under the same file name, and the
		// source XML is left unchanged.
		File vMerged = vFiller.includePdfIntoXml();
		assertEquals(new File(new File(vDir, "PDFIncluded"), "fattura.xml").getAbsolutePath(), vMerged.getAbsolutePath());
		assertEquals(vOriginal, new String(Files.readAllBytes(vXml.toPath()), StandardCharsets.UTF_8));

		File vOut = new File(vDir, "estratti");
		// The attachment is written into the output folder under the PDF's file name, and the list
		// holds the files written.
		List<File> vFiles = new InvoiceDataExtractor().extractPdfFromXml(vMerged.getAbsolutePath(), vOut.getAbsolutePath());
		assertEquals(1, vFiles.size());
		assertArrayEquals(vPdfBytes, Files.readAllBytes(new File(vOut, "fattura.pdf").toPath()));
		// An XML with no attachment gives no files.
		assertFalse(new InvoiceDataExtractor().extractPdfFromXml(vXml.getAbsolutePath(), vOut.getAbsolutePath()).iterator().hasNext());
	}
}
