package Telbetix.smeui.uiutilities.file;

import Telbetix.smec_s.utility.LogManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Trasformazione di un file in un altro formato, scelto dalle estensioni (servizio JA_00_40): dal
 * foglio Excel (xls, xlsx) al CSV separato da ';' e viceversa.
 */
public class UIFileTransformer {

	public static final char CSV_SEPARATOR = ';';

	public static void transform(String aInput, String aOutput) {
		String vIn = extension(aInput);
		String vOut = extension(aOutput);
		try {
			if ((vIn.equals("xls") || vIn.equals("xlsx")) && vOut.equals("csv"))
				excelToCsv(new File(aInput), new File(aOutput));
			else if (vIn.equals("csv") && (vOut.equals("xls") || vOut.equals("xlsx")))
				csvToExcel(new File(aInput), new File(aOutput), vOut.equals("xlsx"));
			else
				throw new IllegalArgumentException("Trasformazione " + vIn + " -> " + vOut + " non gestita");
		} catch (Exception e) {
			LogManager.error(e);
			throw new RuntimeException(e);
		}
	}

	private static String extension(String aPath) {
		int vDot = aPath.lastIndexOf('.');
		return vDot < 0 ? "" : aPath.substring(vDot + 1).toLowerCase();
	}

	/** Il primo foglio, una riga CSV per riga, con i valori come li mostra Excel. */
	static void excelToCsv(File aIn, File aOut) throws Exception {
		DataFormatter vFormatter = new DataFormatter();
		try (Workbook vWb = WorkbookFactory.create(new FileInputStream(aIn));
				BufferedWriter vOut = Files.newBufferedWriter(aOut.toPath(), StandardCharsets.UTF_8)) {
			Sheet vSheet = vWb.getSheetAt(0);
			for (Row vRow : vSheet) {
				StringBuilder vLine = new StringBuilder();
				for (int vC = 0; vC < vRow.getLastCellNum(); vC++) {
					if (vC > 0)
						vLine.append(CSV_SEPARATOR);
					Cell vCell = vRow.getCell(vC);
					vLine.append(vCell == null ? "" : vFormatter.formatCellValue(vCell));
				}
				vOut.write(vLine.toString());
				vOut.newLine();
			}
		}
	}

	/** Un foglio con una riga per riga del CSV. */
	static void csvToExcel(File aIn, File aOut, boolean aXlsx) throws Exception {
		try (Workbook vWb = aXlsx ? new XSSFWorkbook() : new HSSFWorkbook();
				BufferedReader vIn = Files.newBufferedReader(aIn.toPath(), StandardCharsets.UTF_8)) {
			Sheet vSheet = vWb.createSheet();
			String vLine;
			int vR = 0;
			while ((vLine = vIn.readLine()) != null) {
				Row vRow = vSheet.createRow(vR++);
				String[] vValues = vLine.split(String.valueOf(CSV_SEPARATOR), -1);
				for (int vC = 0; vC < vValues.length; vC++)
					vRow.createCell(vC).setCellValue(vValues[vC]);
			}
			try (FileOutputStream vOut = new FileOutputStream(aOut)) {
				vWb.write(vOut);
			}
		}
	}
}
