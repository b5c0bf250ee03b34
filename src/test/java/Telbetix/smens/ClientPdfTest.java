package Telbetix.smens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

import Telbetix.smens.operation.OperationExec;

public class ClientPdfTest {

	/** Operazione PDF (esecuzione, sottotipo 4): gli argomenti dell'host piu' --sid vanno al generatore. */
	@Test
	public void pdfOperationMakesThePdfOfTheDataFile() throws Exception {
		File vSk = File.createTempFile("fattura", ".sk");
		File vPdf = File.createTempFile("fattura", ".pdf");
		vPdf.deleteOnExit();
		try (FileWriter vOut = new FileWriter(vSk)) {
			vOut.write("ROWBGBAJ  B             Fattura n. 7\n");
			vOut.write("TXTCA-AA                50,700,Totale 120 euro\n");
		}
		Vector<String> vArgs = new Vector<String>();
		vArgs.add(vSk.getAbsolutePath());
		vArgs.add(vPdf.getAbsolutePath());
		// DEL as third argument asks for the data file to be deleted once the PDF is written; the
		// last assert checks it is gone.
		vArgs.add("DEL");
		CommunicationData vData = new CommunicationData();
		vData.setValue("Argomenti", vArgs);
		// Called before the client runs, so an exit request from the client does not end the test
		// JVM.
		SystemManager.disableSystemExit();
		// Subtype 4 is the execution operation that hands the arguments to the PDF generator.
		new Client(new OperationExec(4, vData)).works();
		try (PDDocument vDoc = PDDocument.load(vPdf)) {
			String vText = new PDFTextStripper().getText(vDoc);
			assertTrue(vText, vText.contains("Fattura n. 7"));
			assertTrue(vText, vText.contains("Totale 120 euro"));
		}
		assertFalse(vSk.exists());
	}
}
