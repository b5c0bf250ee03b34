package Telbetix.smeui.uiunittest.tests.uigrid.pdf;

import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiunittest.UnitTest;
import Telbetix.smeui.uiunittest.UnitTestContext;
import Telbetix.smeui.uiunittest.UnitTestException;
import Telbetix.smeui.uiunittest.UnitTestResult;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.FileOutputStream;


import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Test della stampa PDF di una tabella uigrid: legge la matrice della funzione FUN (di default lo
 * script STR_G53_01) e la scrive in un PDF temporaneo, che deve risultare non vuoto.
 */
public class UIGridToPDFTest implements UnitTest {

	/** Funzione che legge lo script della stampa delle matrici */
	public static final String FUN_BASE = "F(EXB;LOSER_01;LIS.SCP) 1(MB;SCP_SET;STR_G53_01)";

	@Override
	public void execute(UnitTestContext context, UnitTestResult result) throws UnitTestException {
		String vFun = context.getParameter("FUN");
		// A missing or empty FUN parameter falls back to FUN_BASE.
		if (vFun == null || vFun.isEmpty())
			vFun = FUN_BASE;
		result.println("Esecuzione da " + vFun);
		String vXml = UIXmlProvider.readXml(new UIFunctionDecoder(vFun).getFunInput());
		org.dom4j.Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		// Output that is not a grid is a failed result, not an exception.
		if (!UIGridXmlObject.isValidGridXml(vDoc)) {
			result.println("La FUN non ha prodotto una matrice");
			result.setResult(false);
			return;
		}
		UIGridXmlObject vGrid = new UIGridXmlObject(vDoc);
		try {
			File vPdf = File.createTempFile("UIGridToPDFTest", ".pdf");
			// The file stays until the JVM exits, so the printed path can still be opened.
			vPdf.deleteOnExit();
			writePdf(vGrid, vPdf);
			result.println("PDF scritto in " + vPdf.getAbsolutePath() + " (" + vPdf.length() + " byte)");
			// The test passes if anything was written; the content itself is not checked.
			result.setResult(vPdf.length() > 0);
		} catch (Exception e) {
			// Any error, including those from the PDF library, is reported by its text only.
			throw new UnitTestException(e.toString());
		}
	}

	/** Una tabella PDF con l'intestazione delle colonne e una riga per riga della matrice. */
	static void writePdf(UIGridXmlObject aGrid, File aFile) throws Exception {
		// The page is A4 in landscape.
		com.lowagie.text.Document vPdfDoc = new com.lowagie.text.Document(PageSize.A4.rotate());
		try (FileOutputStream vOut = new FileOutputStream(aFile)) {
			PdfWriter.getInstance(vPdfDoc, vOut);
			vPdfDoc.open();
			// PdfPTable rejects zero columns, so a grid without columns still gets one.
			PdfPTable vTable = new PdfPTable(Math.max(1, aGrid.getColumnsCount()));
			// Cells fill the table row by row, so the header must give one cell per column to keep
			// the data aligned.
			for (UIGridColumn vCol : aGrid.getColumns())
				vTable.addCell(vCol.getTxt());
			for (int vR = 0; vR < aGrid.getRowsCount(); vR++)
				for (int vC = 0; vC < aGrid.getColumnsCount(); vC++)
					vTable.addCell(aGrid.getValueForCell(vR, vC));
			// The single empty cell completes the one row of a table built without columns.
			if (aGrid.getColumnsCount() == 0)
				vTable.addCell("");
			vPdfDoc.add(vTable);
			// The document is closed inside the try, so the file is complete before the stream
			// closes and its length is read.
			vPdfDoc.close();
		}
	}
}
