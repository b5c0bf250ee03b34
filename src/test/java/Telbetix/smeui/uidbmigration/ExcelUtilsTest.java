package Telbetix.smeui.uidbmigration;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelUtilsTest {

	@Test
	public void readsTheChosenSheetSkippingTheHeader() throws Exception {
		File vFile = File.createTempFile("dbm", ".xlsx");
		vFile.deleteOnExit();
		try (XSSFWorkbook vWb = new XSSFWorkbook(); FileOutputStream vOut = new FileOutputStream(vFile)) {
			// A first sheet ahead of "Dati" makes sure the sheet is picked by its position.
			vWb.createSheet("Altro").createRow(0).createCell(0).setCellValue("X");
			Sheet vSheet = vWb.createSheet("Dati");
			String[][] vCells = { { "COD", "DES" }, { "A1", "Primo" }, { "A2", "Secondo" } };
			for (int i = 0; i < vCells.length; i++) {
				Row vRow = vSheet.createRow(i);
				for (int j = 0; j < vCells[i].length; j++)
					vRow.createCell(j).setCellValue(vCells[i][j]);
			}
			vWb.write(vOut);
		}
		HashMap<String, String> vParams = new HashMap<String, String>();
		// "2" picks the second sheet, "Dati", not "Altro".
		vParams.put(ExcelUtils.PARAM_SHEETNAME, "2");
		// The header row COD/DES is dropped, so three sheet rows give two result rows.
		vParams.put(ExcelUtils.PARAM_SKIPHEAD, "TRUE");
		ArrayList<ArrayList<Object>> vRows = new ExcelUtils().extractExcelCells(vFile.getAbsolutePath(), vParams);
		assertEquals(2, vRows.size());
		// Cells are indexed from 0 within each row, counted after the header has been skipped.
		assertEquals("A1", vRows.get(0).get(0));
		assertEquals("Secondo", vRows.get(1).get(1));
	}
}
