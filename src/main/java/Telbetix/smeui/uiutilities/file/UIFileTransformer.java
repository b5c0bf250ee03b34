package Telbetix.smeui.uiutilities.file;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Trasformazione di un file in un altro formato, scelto dalle estensioni (servizio JA_00_40): fra
 * CSV separato da ';' e fogli Excel (xls, xlsx) in ogni verso, e da una griglia XML (xml, s01: una
 * riga di intestazioni con i codici delle colonne, poi le righe) a ciascuno di essi. Le altre
 * trasformazioni sono rifiutate con un'eccezione.
 */
public class UIFileTransformer {

	public static final char CSV_SEPARATOR = ';';

	public static void transform(String aInput, String aOutput) {
		// Extensions are lowercased, so "A.XLSX" counts as xlsx. The last dot of the whole path is
		// used: "dir.v1/file" gives "v1/file", which is refused.
		String vIn = extension(aInput);
		String vOut = extension(aOutput);
		try {
			List<String[]> vRows;
			if (isExcel(vIn))
				vRows = readExcel(new File(aInput));
			else if (vIn.equals("csv"))
				vRows = readCsv(new File(aInput));
			else if ((vIn.equals("xml") || vIn.equals("s01")) && !vOut.equals(vIn))
				vRows = readGrid(new File(aInput));
			else
				vRows = null;
			// vRows stays null for an input type that is not handled, and that falls to the
			// exception. csv to csv and xls to xlsx go through the same path.
			if (vRows != null && vOut.equals("csv"))
				writeCsv(vRows, new File(aOutput));
			else if (vRows != null && isExcel(vOut))
				writeExcel(vRows, new File(aOutput), vOut.equals("xlsx"));
			else
				throw new IllegalArgumentException("Trasformazione " + vIn + " -> " + vOut + " non gestita");
		} catch (Exception e) {
			LogManager.error(e);
			// Every failure, including a refused pair, is logged and rethrown unchecked with the
			// same message.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private static String extension(String aPath) {
		int vDot = aPath.lastIndexOf('.');
		return vDot < 0 ? "" : aPath.substring(vDot + 1).toLowerCase();
	}

	private static boolean isExcel(String aExtension) {
		return aExtension.equals("xls") || aExtension.equals("xlsx");
	}

	/** Il primo foglio, con i valori come li mostra Excel. */
	static List<String[]> readExcel(File aIn) throws Exception {
		DataFormatter vFormatter = new DataFormatter();
		List<String[]> vRows = new ArrayList<String[]>();
		// WorkbookFactory tells xls from xlsx by the file content, not by the extension.
		try (Workbook vWb = WorkbookFactory.create(new FileInputStream(aIn))) {
			// The sheet iterator returns only rows that exist in the file, so fully empty rows
			// vanish and the rows below move up.
			for (Row vRow : vWb.getSheetAt(0)) {
				// getLastCellNum is one past the last cell index and -1 for a row without cells.
				// Cells A to C give 3, an empty row gives 0.
				String[] vValues = new String[Math.max(vRow.getLastCellNum(), 0)];
				for (int vC = 0; vC < vValues.length; vC++) {
					Cell vCell = vRow.getCell(vC);
					// Missing cells become "" so the later values keep their column.
					vValues[vC] = vCell == null ? "" : vFormatter.formatCellValue(vCell);
				}
				vRows.add(vValues);
			}
		}
		return vRows;
	}

	static List<String[]> readCsv(File aIn) throws Exception {
		List<String[]> vRows = new ArrayList<String[]>();
		for (String vLine : Files.readAllLines(aIn.toPath(), StandardCharsets.UTF_8))
			vRows.add(vLine.split(String.valueOf(CSV_SEPARATOR), -1));
		return vRows;
	}

	static List<String[]> readGrid(File aIn) {
		UIGridXmlObject vGrid = new UIGridXmlObject(UIXmlUtilities.buildDocumentFromXmlFile(aIn.getAbsolutePath()));
		List<String[]> vRows = new ArrayList<String[]>();
		UIGridColumn[] vCols = vGrid.getColumns();
		// The first row holds the column codes, not the descriptions.
		String[] vHead = new String[vCols.length];
		for (int vC = 0; vC < vCols.length; vC++)
			vHead[vC] = vCols[vC].getCod();
		vRows.add(vHead);
		for (UIGridRow vRow : vGrid.getRows()) {
			String[] vValues = new String[vCols.length];
			for (int vC = 0; vC < vCols.length; vC++) {
				String vValue = vRow.getValueForColumnCode(vCols[vC].getCod());
				vValues[vC] = vValue == null ? "" : vValue;
			}
			vRows.add(vValues);
		}
		return vRows;
	}

	static void writeCsv(List<String[]> aRows, File aOut) throws Exception {
		try (BufferedWriter vOut = Files.newBufferedWriter(aOut.toPath(), StandardCharsets.UTF_8)) {
			for (String[] vValues : aRows) {
				// Values are joined without quoting, so a value containing ';' or a line break
				// shifts columns when read back.
				vOut.write(String.join(String.valueOf(CSV_SEPARATOR), vValues));
				vOut.newLine();
			}
		}
	}

	static void writeExcel(List<String[]> aRows, File aOut, boolean aXlsx) throws Exception {
		// xls holds at most 65536 rows and 256 columns. Larger data fails in createRow or
		// createCell.
		try (Workbook vWb = aXlsx ? new XSSFWorkbook() : new HSSFWorkbook()) {
			Sheet vSheet = vWb.createSheet();
			for (int vR = 0; vR < aRows.size(); vR++) {
				Row vRow = vSheet.createRow(vR);
				for (int vC = 0; vC < aRows.get(vR).length; vC++)
					vRow.createCell(vC).setCellValue(aRows.get(vR)[vC]);
			}
			try (FileOutputStream vOut = new FileOutputStream(aOut)) {
				vWb.write(vOut);
			}
		}
	}
}
