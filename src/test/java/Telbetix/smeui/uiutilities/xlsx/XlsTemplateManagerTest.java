package Telbetix.smeui.uiutilities.xlsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import java.io.File;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

/** Foglio Excel (JA_00_60): esportazione (EXP) di una griglia letta da file. */
public class XlsTemplateManagerTest {

	@Test
	public void gridFileIsExportedToAWorkbook() throws Exception {
		// The path is resolved against the working directory, so the test must run from the
		// project root.
		File vGrid = new File(System.getProperty("user.dir"), "stubs/host/data/files/clienti.xml");
		File vDir = Files.createTempDirectory("xls60").toFile();
		String vXml = InternalServiceClient.run("F(INT;JA_00_60;EXP) INPUT(EXPFILE(" + vGrid.getAbsolutePath() + ") DESTFOLDER("
				+ vDir.getAbsolutePath() + ") DESTFNAME(clienti.xlsx))");
		File vOut = new File(vDir, "clienti.xlsx");
		assertTrue(vXml, vXml.contains(vOut.getAbsolutePath()));
		try (Workbook vWb = WorkbookFactory.create(vOut)) {
			Sheet vSheet = vWb.getSheetAt(0);
			// Indexes are zero-based: the second row, second column.
			assertEquals("Rossi Spa", vSheet.getRow(1).getCell(1).getStringCellValue());
		}
	}
}
