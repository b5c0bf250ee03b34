package Telbetix.smeui.uidatastructure.uigridxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * Lettura di una griglia XML e calcoli sulle sue colonne.
 */
public class UIGridXmlObjectTest {

	/**
	 * Cells use "." for thousands and "," for decimals, and "3-" has a trailing minus. A pipe
	 * inside a cell is written as _$_PIPE_$_ so it is not read as a cell separator.
	 */
	private static final String GRID = "<UITelbetix Testo=\"t\"><Service Titolo1=\"T1\" Titolo2=\"T2\" Funzione=\"F(EXB;X;Y)\"/>"
			+ "<Griglia><Colonna Cod=\"COD\" Txt=\"Codice\" Tip=\"\" Lun=\"10\" IO=\"\" Ogg=\"\" Dpy=\"\" Fill=\"K01\"/>"
			+ "<Colonna Cod=\"QTA\" Txt=\"Quantita\" Tip=\"\" Lun=\"7\" IO=\"\" Ogg=\"NR\" Dec=\"2\" Dpy=\"\" Fill=\"\"/>"
			+ "<Colonna Cod=\"TOT\" Txt=\"Totale\" Tip=\"\" Lun=\"9\" IO=\"\" Ogg=\"NR\" Dec=\"2\" Dpy=\"\" Fill=\"\" Formula=\"[QTA]*2\"/></Griglia>"
			+ "<Righe><Riga Fld=\"A|1.234,50\"/><Riga Fld=\"B_$_PIPE_$_X|3-\"/></Righe></UITelbetix>";

	private static UIGridXmlObject parse(boolean aFormulas) throws Exception {
		Document vDoc = DocumentHelper.parseText(GRID);
		return new UIGridXmlObject(vDoc, false, aFormulas);
	}

	@Test
	public void readsColumnsRowsAndTitlesOfTheGridXml() throws Exception {
		UIGridXmlObject vGrid = parse(false);
		assertEquals(3, vGrid.getColumnsCount());
		assertEquals(2, vGrid.getRowsCount());
		assertEquals("T1", vGrid.getTitolo1());
		// The escaped pipe comes back as a real "|" in the cell value.
		assertEquals("B|X", vGrid.getValueForCell(1, "COD"));
		assertEquals(2, vGrid.getColumnByCode("QTA").getNumDec());
		// COD is column 0, and its Fill is K01.
		assertEquals(0, vGrid.getColumnIndexByFillCode("K01"));
		// the XML written back reads as the same grid
		UIGridXmlObject vAgain = new UIGridXmlObject(DocumentHelper.parseText(vGrid.getXml()));
		// The pipe in "B|X" survives writing the grid back to XML and parsing it again.
		assertEquals("B|X", vAgain.getValueForCell(1, "COD"));
		assertEquals(vGrid.getValueForCell(0, "QTA"), vAgain.getValueForCell(0, "QTA"));
	}

	@Test
	public void sumsAndFormulasUseTheGridSeparators() throws Exception {
		UIGridXmlObject vGrid = parse(true);
		// The sum is 1234.50 + (-3) = 1231.5.
		assertEquals(1231.5d, vGrid.getColumnSum("QTA"), 0.0001d);
		// TOT is [QTA]*2, so row 0 gives 1234.5 * 2 = 2469 and row 1 gives -3 * 2 = -6.
		assertEquals("2469", vGrid.getValueForCell(0, "TOT"));
		assertEquals("-6", vGrid.getValueForCell(1, "TOT"));
		assertEquals(Double.valueOf(1234.5d), vGrid.getFormattedValueForCell(0, "QTA"));
	}

	/**
	 * An unknown column code throws instead of summing to zero.
	 */
	@Test(expected = GridOperationException.class)
	public void sumOfAMissingColumnFails() throws Exception {
		parse(false).getColumnSum("NONE");
	}

	@Test
	public void numbersKeepTheirDecimalsAndSign() {
		// With "." for thousands and "," for decimals, "1.234.567,891-" becomes -1234567.891,
		// keeping all three decimals.
		assertEquals(new BigDecimal("-1234567.891"), UIGridXmlObject.manageNumberNoApprox("1.234.567,891-", ".", ","));
		// Non-numeric or blank text gives null, not zero.
		assertNull(UIGridXmlObject.manageNumberNoApprox("abc", ".", ","));
		assertNull(UIGridXmlObject.manageNumberNoApprox("  ", ".", ","));
	}

	@Test
	public void queryRunsOnTheLoadedGrid() throws Exception {
		// Only row A has QTA > 0 (1234.5), because row B holds -3.
		UIGridXmlObject vRes = UIGridXmlObject.executeQuery(parse(false), "select COD, QTA from GRIDTEST where QTA > 0", "TESTDB", "GRIDTEST", false);
		assertEquals(1, vRes.getRowsCount());
		assertEquals("A", vRes.getValueForCell(0, "COD"));
		assertTrue(UIGridXmlObject.isValidGridXml(DocumentHelper.parseText(GRID)));
	}

	@Test
	public void columnWidthsAndWeightsAreWhatTheirCallersRead() throws Exception {
		UIGridXmlObject vGrid = parse(false);
		String[] vCodes = { "COD" };
		// DATA measures the longest cell ("B|X", 3 characters). DATA_HEADER also counts the header
		// ("Codice", 6). DATA_HEADER_GRID also counts Lun (10).
		assertEquals(3, vGrid.getColumnsMaxLengthString(vCodes, UIGridXmlObject.ComputeColWidthMode.DATA)[0].length());
		assertEquals(6, vGrid.getColumnsMaxLengthString(vCodes, UIGridXmlObject.ComputeColWidthMode.DATA_HEADER)[0].length());
		assertEquals(10, vGrid.getColumnsMaxLengthString(vCodes, UIGridXmlObject.ComputeColWidthMode.DATA_HEADER_GRID)[0].length());
		// the report divides the available width by these weights, so they add up to 1
		double[] vWeights = vGrid.getColumnsWeight(new String[] { "COD", "QTA", "TOT" });
		// The Lun values add up to 10 + 7 + 9 = 26, so COD weighs 10/26.
		assertEquals(10d / 26d, vWeights[0], 0.0001d);
		assertEquals(1d, vWeights[0] + vWeights[1] + vWeights[2], 0.0001d);
	}
}
