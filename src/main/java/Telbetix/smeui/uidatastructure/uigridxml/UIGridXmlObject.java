package Telbetix.smeui.uidatastructure.uigridxml;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.janino.ExpressionEvaluator;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Grid of the lookup XML: "Service" (titles and function), "Griglia" (the columns), "Righe" (the
 * rows), "Messaggi" and an optional "Setup" under the root element.
 */
public class UIGridXmlObject {

	/** The root of the answer documents, as the readers of tables (Dati/UiTelbetix) read it. */
	public static final String ROOT = "UiTelbetix";

	/** How the width of a column is computed from data, header text and grid definition. */
	public enum ComputeColWidthMode {
		DATA("D"), DATA_HEADER("DH"), DATA_HEADER_GRID("DHG"), GRID("G");

		private final String iMode;

		ComputeColWidthMode(String aMode) {
			iMode = aMode;
		}

		public String getMode() {
			return iMode;
		}
	}

	/**
	 * This is never null, because every constructor replaces a missing array with an empty one.
	 */
	private UIGridColumn[] iColumns = new UIGridColumn[0];
	/**
	 * A row's index equals its position in this list; addRow assigns it on insertion.
	 */
	private final ArrayList<UIGridRow> iRows = new ArrayList<>();
	private final ArrayList<Element> iMessages = new ArrayList<>();
	private Element iSetupNode = null;
	private String iTitolo1 = "";
	private String iTitolo2 = "";
	private String iFunzione = "";
	/**
	 * The defaults read numbers such as "1.234,56". Rows read by the Document constructor always
	 * use them, since the setters can only be called afterwards.
	 */
	private String iDecimalSeparator = ",";
	private String iThousandSeparator = ".";
	private boolean iCalculateFormulas = false;

	public UIGridXmlObject(UIGridColumn[] aColumns) {
		this(aColumns, new UIGridRow[0], false);
	}

	/**
	 * With aCalculateFormulas the formula columns are computed when rows are added.
	 */
	public UIGridXmlObject(UIGridColumn[] aColumns, boolean aCalculateFormulas) {
		this(aColumns, new UIGridRow[0], aCalculateFormulas);
	}

	public UIGridXmlObject(UIGridColumn[] aColumns, UIGridRow[] aRows) {
		this(aColumns, aRows, false);
	}

	public UIGridXmlObject(UIGridColumn[] aColumns, UIGridRow[] aRows, boolean aCalculateFormulas) {
		iColumns = aColumns != null ? aColumns : new UIGridColumn[0];
		iCalculateFormulas = aCalculateFormulas;
		// Rows go through addRow, so iCalculateFormulas must already be set for their formulas to
		// be computed.
		setRows(aRows);
	}

	public UIGridXmlObject(Document aDocument) {
		this(aDocument, false, false);
	}

	/**
	 * Reads the grid from a lookup document. aAutoDecimal lets numeric columns take the decimals
	 * of their values; aCalculateFormulas computes the formula columns.
	 */
	public UIGridXmlObject(Document aDocument, boolean aAutoDecimal, boolean aCalculateFormulas) {
		// This is set first, because addRows below computes formulas only when the flag is already
		// on.
		iCalculateFormulas = aCalculateFormulas;
		// A null document gives an empty grid with no titles, columns or rows.
		Element vRoot = aDocument != null ? aDocument.getRootElement() : DocumentHelper.createElement(ROOT);
		Element vService = vRoot.element(UIXmlUtilities.SERVICE);
		if (vService != null) {
			iTitolo1 = vService.attributeValue(UIXmlUtilities.TITOLO_1, "");
			iTitolo2 = vService.attributeValue(UIXmlUtilities.TITOLO_2, "");
			iFunzione = vService.attributeValue(UIXmlUtilities.FUNZIONE, "");
		}
		Element vGriglia = vRoot.element(UIXmlUtilities.GRIGLIA);
		ArrayList<UIGridColumn> vCols = new ArrayList<>();
		if (vGriglia != null) {
			for (Iterator<?> vIt = vGriglia.elementIterator(UIXmlUtilities.COLONNA); vIt.hasNext();)
				vCols.add(new UIGridColumn((Element) vIt.next(), aAutoDecimal));
		}
		// The columns must be in place before addRows, which reads every row against them.
		iColumns = vCols.toArray(new UIGridColumn[vCols.size()]);
		// Rows are parsed with the default separators "," and ".".
		if (aDocument != null)
			addRows(aDocument);
		Element vMessaggi = vRoot.element(UIXmlUtilities.MESSAGGI);
		if (vMessaggi != null) {
			for (Iterator<?> vIt = vMessaggi.elementIterator(UIXmlUtilities.MESSAGGIO); vIt.hasNext();)
				iMessages.add(((Element) vIt.next()).createCopy());
		}
		Element vSetup = vRoot.element("Setup");
		if (vSetup != null)
			iSetupNode = vSetup.createCopy();
	}

	/** A grid document has a root with a "Griglia" element. */
	public static boolean isValidGridXml(Document aDocument) {
		return aDocument != null && aDocument.getRootElement() != null
				&& aDocument.getRootElement().element(UIXmlUtilities.GRIGLIA) != null;
	}

	/** Adds the "Righe/Riga" rows of the document, read against the columns of this grid. */
	public void addRows(Document aDocument) {
		Element vRighe = aDocument.getRootElement().element(UIXmlUtilities.RIGHE);
		if (vRighe == null)
			return;
		for (Iterator<?> vIt = vRighe.elementIterator(UIXmlUtilities.RIGA); vIt.hasNext();)
			addRow(new UIGridRow(iColumns, (Element) vIt.next(), iDecimalSeparator, iThousandSeparator));
	}

	public void addRow(UIGridRow aRow) {
		// The index is the size before the add, which keeps indexes 0..n-1 in insertion order.
		aRow.setIndex(iRows.size());
		aRow.setUIGridXmlObject(this);
		iRows.add(aRow);
		// Formulas run only after the row is linked to this grid and stored in the list.
		if (iCalculateFormulas)
			calculateFormulas(aRow);
	}

	public void addRow(String aTipo, String aParametro, String aCodice, String[] aValues) {
		addRow(new UIGridRow(aTipo, aParametro, aCodice, aValues));
	}

	public void setRows(UIGridRow[] aRows) {
		iRows.clear();
		// Null entries are skipped, so the indexes stay contiguous.
		if (aRows != null)
			for (UIGridRow vRow : aRows)
				if (vRow != null)
					addRow(vRow);
	}

	public UIGridRow[] getRows() {
		// This is a new array, but the rows in it are the grid's own objects.
		return iRows.toArray(new UIGridRow[iRows.size()]);
	}

	public int getRowsCount() {
		return iRows.size();
	}

	public UIGridColumn[] getColumns() {
		// This is the internal array: replacing an element changes this grid's columns.
		return iColumns;
	}

	public int getColumnsCount() {
		return iColumns.length;
	}

	/** Appends the columns; the rows get an empty value for each of them. */
	public void addColumns(UIGridColumn[] aColumns) {
		UIGridColumn[] vNew = new UIGridColumn[iColumns.length + aColumns.length];
		System.arraycopy(iColumns, 0, vNew, 0, iColumns.length);
		System.arraycopy(aColumns, 0, vNew, iColumns.length, aColumns.length);
		iColumns = vNew;
		for (UIGridRow vRow : iRows)
			vRow.addEmptyValues(aColumns.length);
		if (iCalculateFormulas)
			for (UIGridRow vRow : iRows)
				calculateFormulas(vRow);
	}

	public int getColumnIndexByCode(String aCode) {
		for (int vI = 0; vI < iColumns.length; vI++)
			if (iColumns[vI].getCod().equalsIgnoreCase(aCode))
				return vI;
		return -1;
	}

	public UIGridColumn getColumnByCode(String aCode) {
		int vIdx = getColumnIndexByCode(aCode);
		return vIdx < 0 ? null : iColumns[vIdx];
	}

	public boolean existColumnByCode(String aCode) {
		return getColumnIndexByCode(aCode) > -1;
	}

	public UIGridColumn getColumnByIndex(int aIndex) {
		return aIndex < 0 || aIndex >= iColumns.length ? null : iColumns[aIndex];
	}

	/** Index of the first column whose Fill attribute equals aFillCode, -1 if none. */
	public int getColumnIndexByFillCode(String aFillCode) {
		for (int vI = 0; vI < iColumns.length; vI++)
			if (iColumns[vI].getFill().equalsIgnoreCase(aFillCode))
				return vI;
		return -1;
	}

	public String[] getColumnsCodeFromColumns(UIGridColumn[] aColumns) {
		String[] vCodes = new String[aColumns.length];
		for (int vI = 0; vI < aColumns.length; vI++)
			vCodes[vI] = aColumns[vI].getCod();
		return vCodes;
	}

	public String getValueForCell(int aRow, int aColumn) {
		// An out-of-range row or column gives null instead of an exception. An unknown code (index
		// -1) therefore also reads as null.
		if (aRow < 0 || aRow >= iRows.size())
			return null;
		String[] vValues = iRows.get(aRow).getValues();
		return aColumn < 0 || aColumn >= vValues.length ? null : vValues[aColumn];
	}

	public String getValueForCell(int aRow, String aColumnCode) {
		return getValueForCell(aRow, getColumnIndexByCode(aColumnCode));
	}

	public String[] getColumnValues(int aColumn) {
		String[] vRet = new String[iRows.size()];
		// There is one entry per row, and cells a row lacks are null.
		for (int vI = 0; vI < vRet.length; vI++)
			vRet[vI] = getValueForCell(vI, aColumn);
		return vRet;
	}

	public String[] getColumnValues(String aColumnCode) {
		return getColumnValues(getColumnIndexByCode(aColumnCode));
	}

	/**
	 * The cell as a typed value: Double for numeric columns, Date for D8 columns, the string
	 * otherwise (and when the value does not parse).
	 */
	public Object getFormattedValueForCell(int aRow, String aColumnCode) {
		String vValue = getValueForCell(aRow, aColumnCode);
		UIGridColumn vCol = getColumnByCode(aColumnCode);
		if (vValue == null || vCol == null)
			return vValue;
		try {
			if (vCol.isNumericColumn()) {
				BigDecimal vNum = manageNumberNoApprox(vValue, iThousandSeparator, iDecimalSeparator);
				// A value that does not parse stays a string rather than failing.
				return vNum == null ? (Object) vValue : Double.valueOf(vNum.doubleValue());
			}
			// Only 8-character values are read as yyyyMMdd; any other length stays a string.
			if (vCol.isDateColumn() && vValue.trim().length() == 8)
				return new SimpleDateFormat("yyyyMMdd").parse(vValue.trim());
		} catch (Exception e) {
			// valore non convertibile: resta la stringa
		}
		return vValue;
	}

	public Object[] getFormattedColumnValues(String aColumnCode) {
		Object[] vRet = new Object[iRows.size()];
		for (int vI = 0; vI < vRet.length; vI++)
			vRet[vI] = getFormattedValueForCell(vI, aColumnCode);
		return vRet;
	}

	/**
	 * Turns a number written with the given separators (a trailing minus allowed) into a
	 * BigDecimal with no rounding; null when the value is empty or not a number.
	 */
	public static BigDecimal manageNumberNoApprox(String aValue, String aThousandSeparator, String aDecimalSeparator) {
		if (aValue == null || aValue.trim().length() == 0)
			return null;
		String vValue = aValue.trim();
		boolean vNeg = false;
		// A trailing minus makes the number negative, for example "12,5-" gives -12.5. A leading
		// minus is left to BigDecimal.
		if (vValue.endsWith("-")) {
			vNeg = true;
			vValue = vValue.substring(0, vValue.length() - 1).trim();
		}
		// The thousand separator is removed only when it differs from the decimal one; otherwise
		// the decimal point would be lost too.
		if (aThousandSeparator != null && aThousandSeparator.length() > 0 && !aThousandSeparator.equals(aDecimalSeparator))
			vValue = vValue.replace(aThousandSeparator, "");
		if (aDecimalSeparator != null && aDecimalSeparator.length() > 0)
			vValue = vValue.replace(aDecimalSeparator, ".");
		try {
			BigDecimal vRet = new BigDecimal(vValue);
			return vNeg ? vRet.negate() : vRet;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Sum of the numeric values of the column; throws when the column does not exist. */
	public double getColumnSum(String aColumnCode) throws GridOperationException {
		if (!existColumnByCode(aColumnCode))
			throw new GridOperationException("Colonna " + aColumnCode + " inesistente");
		double vSum = 0;
		for (String vValue : getColumnValues(aColumnCode)) {
			BigDecimal vNum = manageNumberNoApprox(vValue, iThousandSeparator, iDecimalSeparator);
			// Empty and non-numeric cells are skipped. The total is summed as a double, so it does
			// not keep the BigDecimal precision.
			if (vNum != null)
				vSum += vNum.doubleValue();
		}
		return vSum;
	}

	/** Declared length (Lun) of each named column, 0 for a code that is not in the grid. */
	public int[] getColumnsLun(String[] aColumnCodes) {
		int[] vRet = new int[aColumnCodes.length];
		for (int vI = 0; vI < aColumnCodes.length; vI++) {
			UIGridColumn vCol = getColumnByCode(aColumnCodes[vI]);
			vRet[vI] = vCol == null ? 0 : vCol.getLength();
		}
		return vRet;
	}

	/** Weight of each named column as a fraction of 1, in proportion to its declared length. */
	public double[] getColumnsWeight(String[] aColumnCodes) {
		int[] vLun = getColumnsLun(aColumnCodes);
		double vTot = 0;
		for (int vL : vLun)
			vTot += vL;
		double[] vRet = new double[vLun.length];
		for (int vI = 0; vI < vLun.length; vI++)
			vRet[vI] = vTot == 0 ? 1d / vLun.length : vLun[vI] / vTot;
		return vRet;
	}

	/** Longest value (trimmed) of each named column; null for a code that is not in the grid. */
	public Integer[] getColumnsMaxLength(String[] aColumnCodes) {
		Integer[] vRet = new Integer[aColumnCodes.length];
		for (int vI = 0; vI < aColumnCodes.length; vI++) {
			int vIdx = getColumnIndexByCode(aColumnCodes[vI]);
			if (vIdx < 0)
				continue;
			int vMax = 0;
			for (String vValue : getColumnValues(vIdx))
				if (vValue != null)
					vMax = Math.max(vMax, vValue.trim().length());
			vRet[vI] = vMax;
		}
		return vRet;
	}

	/**
	 * For each named column a string as long as its width (callers read its length()), the width
	 * being computed as the mode says: from the data, the data and the header text, those and the
	 * grid length, or the grid length only.
	 */
	public String[] getColumnsMaxLengthString(String[] aColumnCodes, ComputeColWidthMode aMode) {
		Integer[] vData = getColumnsMaxLength(aColumnCodes);
		String[] vRet = new String[aColumnCodes.length];
		for (int vI = 0; vI < aColumnCodes.length; vI++) {
			UIGridColumn vCol = getColumnByCode(aColumnCodes[vI]);
			int vData_ = vData[vI] == null ? 0 : vData[vI];
			int vHeader = vCol == null ? 0 : vCol.getTxt().length();
			int vGrid = vCol == null ? 0 : vCol.getLength();
			int vLen;
			// GRID and any other mode use the declared length. A null mode throws
			// NullPointerException here.
			switch (aMode) {
			case DATA:
				vLen = vData_;
				break;
			case DATA_HEADER:
				vLen = Math.max(vData_, vHeader);
				break;
			case DATA_HEADER_GRID:
				vLen = Math.max(Math.max(vData_, vHeader), vGrid);
				break;
			default:
				vLen = vGrid;
			}
			// Only the length of this string carries the width.
			vRet[vI] = StringUtility.toSizedString("", vLen, true, ' ');
		}
		return vRet;
	}

	/**
	 * Builds the column weight matrix used to lay out a printed table: one row per column with
	 * the code (J01), the width in characters (J09, the longest of header and values kept between
	 * aMinChars and aMaxChars) and the weight in percent (N10); with aTotals a last row holds the
	 * totals, and F01 carries the font size.
	 */
	public UIGridXmlObject calculateWeightMatrix(String[] aColumnCodes, int aAvailableChars, int aMinChars, int aMaxChars,
			boolean aTotals, int aFontSize) {
		// J09, N10 and F01 have Ogg "NR", so they are numeric columns. N10 has length 7 and 2
		// decimals.
		UIGridColumn[] vCols = { new UIGridColumn("J01", "Colonna", "", "15", "", "", "", ""),
				new UIGridColumn("J09", "Caratteri", "", "5", "", "NR", "", ""),
				new UIGridColumn("N10", "Peso", "", 7, 2, "", "NR", "", ""),
				new UIGridColumn("F01", "Font", "", "3", "", "NR", "", "") };
		UIGridXmlObject vMatrix = new UIGridXmlObject(vCols);
		// String.valueOf writes doubles with "." and no grouping, so these separators let the
		// values read back as numbers.
		vMatrix.setDecimalSeparator(".");
		vMatrix.setThousandSeparator("");
		Integer[] vMax = getColumnsMaxLength(aColumnCodes);
		int[] vChars = new int[aColumnCodes.length];
		int vTot = 0;
		for (int vI = 0; vI < aColumnCodes.length; vI++) {
			UIGridColumn vCol = getColumnByCode(aColumnCodes[vI]);
			int vLen = Math.max(vMax[vI] == null ? 0 : vMax[vI], vCol == null ? 0 : vCol.getTxt().length());
			// The width is clamped to the range between the two limits, so swapped limits still
			// work. For example, with limits 4 and 20, a length of 2 gives 4, 35 gives 20 and 12
			// stays 12.
			vChars[vI] = Math.min(Math.max(vLen, Math.min(aMinChars, aMaxChars)), Math.max(aMaxChars, aMinChars));
			vTot += vChars[vI];
		}
		// With more characters than the space available, the font is scaled down in proportion.
		int vFont = vTot > aAvailableChars && aAvailableChars > 0 ? Math.max(1, aFontSize * aAvailableChars / vTot) : aFontSize;
		double vPercTot = 0;
		for (int vI = 0; vI < aColumnCodes.length; vI++) {
			// For example, 8 and 24 characters give "25.0" and "75.0". With no characters at all,
			// every weight is 0.
			double vPerc = vTot == 0 ? 0 : vChars[vI] * 100d / vTot;
			vPercTot += vPerc;
			vMatrix.addRow("", "", "", new String[] { aColumnCodes[vI], String.valueOf(vChars[vI]), String.valueOf(vPerc), String.valueOf(vFont) });
		}
		if (aTotals)
			vMatrix.addRow("", "", "", new String[] { "", String.valueOf(vTot), String.valueOf(vPercTot), String.valueOf(vFont) });
		return vMatrix;
	}

	/** A column is visible unless its IO is "H" (hidden). */
	public static boolean isVisibleColumnType(UIGridColumn aColumn) {
		// A null column counts as hidden.
		return aColumn != null && !"H".equalsIgnoreCase(aColumn.getIO());
	}

	public UIGridColumn[] getVisibleColumns() {
		ArrayList<UIGridColumn> vRet = new ArrayList<>();
		for (UIGridColumn vCol : iColumns)
			if (isVisibleColumnType(vCol))
				vRet.add(vCol);
		return vRet.toArray(new UIGridColumn[vRet.size()]);
	}

	public String[] getVisibleColumnsName() {
		return getColumnsCodeFromColumns(getVisibleColumns());
	}

	public double[] getVisibleColumnsWidth() {
		return getColumnsWidth(getVisibleColumnsName());
	}

	/** Declared length of each named column as a width, 0 for a code that is not in the grid. */
	public double[] getColumnsWidth(String[] aColumnCodes) {
		int[] vLun = getColumnsLun(aColumnCodes);
		double[] vRet = new double[vLun.length];
		for (int vI = 0; vI < vLun.length; vI++)
			vRet[vI] = vLun[vI];
		return vRet;
	}

	/** The named columns in the given order; with aOnlyExisting the codes not in the grid are skipped, otherwise they give null. */
	public UIGridColumn[] getColumns(String[] aColumnCodes, boolean aOnlyExisting) {
		ArrayList<UIGridColumn> vRet = new ArrayList<>();
		for (String vCode : aColumnCodes) {
			UIGridColumn vCol = getColumnByCode(vCode);
			if (vCol != null || !aOnlyExisting)
				vRet.add(vCol);
		}
		return vRet.toArray(new UIGridColumn[vRet.size()]);
	}

	/** The column before the named one in the grid; null for the first or for an unknown code. */
	public UIGridColumn getPreviousColumn(String aColumnCode) {
		int vIdx = getColumnIndexByCode(aColumnCode);
		return vIdx > 0 ? iColumns[vIdx - 1] : null;
	}

	/** The matrix setup: the "Mat" element of the setup, or the setup itself. */
	public Element getMatSetup() {
		if (iSetupNode == null)
			return null;
		Element vMat = iSetupNode.element("Mat");
		return vMat != null ? vMat : iSetupNode;
	}

	/** Codes of the visible columns: those of Setup/Columns/@Cod (separated by "|"), else all the non hidden ones. */
	public String[] getVisibleColumnsCodeFromSetup() {
		if (iSetupNode != null) {
			Element vColsEl = iSetupNode.element("Columns");
			if (vColsEl != null && vColsEl.attributeValue("Cod", "").length() > 0)
				return vColsEl.attributeValue("Cod").split("\\|");
		}
		ArrayList<String> vRet = new ArrayList<>();
		for (UIGridColumn vCol : iColumns)
			if (!"H".equalsIgnoreCase(vCol.getIO()))
				vRet.add(vCol.getCod());
		return vRet.toArray(new String[vRet.size()]);
	}

	/** Rows whose value in the column equals aValue (ignoring case when aIgnoreCase). */
	public UIGridRow[] getRowFromKeyValue(String aColumnCode, String aValue, boolean aIgnoreCase) {
		ArrayList<UIGridRow> vRet = new ArrayList<>();
		int vIdx = getColumnIndexByCode(aColumnCode);
		if (vIdx > -1)
			for (int vR = 0; vR < iRows.size(); vR++) {
				String vValue = getValueForCell(vR, vIdx);
				// A row whose value is null never matches, even when aValue is null.
				if (vValue != null && (aIgnoreCase ? vValue.equalsIgnoreCase(aValue) : vValue.equals(aValue)))
					vRet.add(iRows.get(vR));
			}
		return vRet.toArray(new UIGridRow[vRet.size()]);
	}

	/**
	 * Computes the formula columns of the row: each "[COD]" stands for the numeric value of that
	 * column, and the result is written in the formula column.
	 */
	private void calculateFormulas(UIGridRow aRow) {
		String[] vValues = aRow.getValues();
		// The loop is bounded by both lengths, so a short row is computed only over the values it
		// has.
		for (int vI = 0; vI < iColumns.length && vI < vValues.length; vI++) {
			// Columns are computed left to right on vValues, so a reference to a formula column on
			// the left sees its computed result.
			if (!iColumns[vI].hasFormula())
				continue;
			String vExpr = iColumns[vI].getFormula();
			for (int vJ = 0; vJ < iColumns.length && vJ < vValues.length; vJ++) {
				String vRef = "[" + iColumns[vJ].getCod() + "]";
				if (vExpr.contains(vRef)) {
					BigDecimal vNum = manageNumberNoApprox(vValues[vJ], iThousandSeparator, iDecimalSeparator);
					// Each reference becomes a parenthesised double literal, and empty or
					// non-numeric values count as 0. For example, "[A]*[B]" with A "1,5" and B "2"
					// becomes "(1.5d)*(2d)". The parentheses keep "-[A]" right when A is negative.
					vExpr = vExpr.replace(vRef, "(" + (vNum == null ? "0" : vNum.toPlainString()) + "d)");
				}
			}
			try {
				ExpressionEvaluator vEval = new ExpressionEvaluator();
				vEval.setExpressionType(double.class);
				vEval.cook(vExpr);
				double vRes = ((Number) vEval.evaluate(new Object[0])).doubleValue();
				// For example, 3.0 gives "3" and 0.5 gives "0,5" with the default separator. An
				// infinite or NaN result makes BigDecimal throw, so the error is logged and the
				// cell keeps its value.
				String vText = BigDecimal.valueOf(vRes).stripTrailingZeros().toPlainString();
				vValues[vI] = vText.replace(".", iDecimalSeparator);
			} catch (Exception e) {
				LogManager.error(e);
			}
		}
	}

	// ------------------------------------------------------------------ additional columns

	/** Additional columns: those whose formula is ATT(fun), with the function that gives their table. */
	public List<AdditionalColumnData> getAdditionalColumnsList() {
		ArrayList<AdditionalColumnData> vRet = new ArrayList<>();
		for (int vI = 0; vI < iColumns.length; vI++)
			if (iColumns[vI].hasAdditionalColumn())
				vRet.add(new AdditionalColumnData(iColumns[vI], vI));
		return vRet;
	}

	/** Runs the function of every additional column and returns the grids it answers with. */
	public UIGridXmlObject[] getAdditionalColumnTables() {
		ArrayList<UIGridXmlObject> vRet = new ArrayList<>();
		for (AdditionalColumnData vData : getAdditionalColumnsList())
			vRet.addAll(getAdditionalColumnTablesForColumn(vData.getColumn()));
		return vRet.toArray(new UIGridXmlObject[vRet.size()]);
	}

	public List<UIGridXmlObject> getAdditionalColumnTablesForColumn(UIGridColumn aColumn) {
		ArrayList<UIGridXmlObject> vRet = new ArrayList<>();
		if (aColumn == null || !aColumn.hasAdditionalColumn())
			return vRet;
		String vFun = new AdditionalColumnData(aColumn, getColumnIndexByCode(aColumn.getCod())).getFunction();
		// The function runs again on every call, so each method that uses this runs it once per
		// additional column.
		String vXml = UIXmlProvider.readXml(UIFunInputStructure.getFunInputStructure(vFun));
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		// An answer without Griglia is dropped, so the list holds zero or one grid.
		if (isValidGridXml(vDoc))
			vRet.add(new UIGridXmlObject(vDoc));
		return vRet;
	}

	/**
	 * Joins the tables of the additional columns side by side: each additional column is replaced
	 * by the columns of its table, and row N takes the values of row N of that table.
	 */
	public UIGridXmlObject joinWithAdditionalColumnTables() {
		List<AdditionalColumnData> vAdd = getAdditionalColumnsList();
		if (vAdd.isEmpty())
			return this;
		ArrayList<UIGridColumn> vCols = new ArrayList<>();
		// vParts runs parallel to the output columns. An Integer is the index of one of this
		// grid's columns, and a grid stands for all of its columns.
		ArrayList<Object> vParts = new ArrayList<>();
		for (UIGridColumn vCol : iColumns) {
			if (vCol.hasAdditionalColumn()) {
				for (UIGridXmlObject vTab : getAdditionalColumnTablesForColumn(vCol)) {
					for (UIGridColumn vAddCol : vTab.getColumns())
						vCols.add(vAddCol);
					// When the function gives no table, the additional column disappears from the
					// result.
					vParts.add(vTab);
				}
			} else {
				vCols.add(vCol);
				vParts.add(Integer.valueOf(getColumnIndexByCode(vCol.getCod())));
			}
		}
		UIGridXmlObject vRet = new UIGridXmlObject(vCols.toArray(new UIGridColumn[vCols.size()]));
		vRet.iTitolo1 = iTitolo1;
		vRet.iTitolo2 = iTitolo2;
		vRet.iFunzione = iFunzione;
		// The setup and message elements are shared with this grid, not copied.
		vRet.iSetupNode = iSetupNode;
		vRet.iMessages.addAll(iMessages);
		for (int vR = 0; vR < iRows.size(); vR++) {
			ArrayList<String> vValues = new ArrayList<>();
			for (Object vPart : vParts) {
				if (vPart instanceof Integer)
					vValues.add(getValueForCell(vR, ((Integer) vPart).intValue()));
				else {
					UIGridXmlObject vTab = (UIGridXmlObject) vPart;
					for (int vC = 0; vC < vTab.getColumnsCount(); vC++) {
						// Rows past the end of a table read as null and are written as "". Extra
						// table rows are ignored.
						String vValue = vTab.getValueForCell(vR, vC);
						vValues.add(vValue == null ? "" : vValue);
					}
				}
			}
			UIGridRow vRow = iRows.get(vR);
			// The row's tipo, parametro and codice come from this grid's row.
			vRet.addRow(vRow.getTipo(), vRow.getParametro(), vRow.getCodice(), vValues.toArray(new String[vValues.size()]));
		}
		return vRet;
	}

	// ------------------------------------------------------------------ query

	/**
	 * Loads the grid into table aTable of an in-memory database named aDb and runs aQuery on it;
	 * the result becomes a new grid. In test mode the loaded table is also logged.
	 */
	public static UIGridXmlObject executeQuery(UIGridXmlObject aGrid, String aQuery, String aDb, String aTable, boolean aTest) {
		// HSQLDB shares in-memory databases by name within the JVM, so grids loaded under the same
		// aDb can be queried together.
		String vUrl = "jdbc:hsqldb:mem:" + (aDb == null || aDb.length() == 0 ? "UIGRID" : aDb);
		try (Connection vConn = DriverManager.getConnection(vUrl, "SA", "")) {
			try (Statement vStm = vConn.createStatement()) {
				// The table is dropped first, so repeated calls start from an empty table with the
				// current columns.
				vStm.execute("DROP TABLE " + aTable + " IF EXISTS");
				StringBuilder vCreate = new StringBuilder("CREATE TABLE ").append(aTable).append(" (");
				StringBuilder vIns = new StringBuilder("INSERT INTO ").append(aTable).append(" VALUES (");
				UIGridColumn[] vCols = aGrid.getColumns();
				for (int vI = 0; vI < vCols.length; vI++) {
					// Codes are double-quoted, so their case is kept and the query must quote them
					// the same way.
					vCreate.append(vI > 0 ? ", " : "").append('"').append(vCols[vI].getCod()).append("\" ")
							.append(vCols[vI].isNumericColumn() ? "DECIMAL(31," + vCols[vI].getNumDec() + ")" : "LONGVARCHAR");
					vIns.append(vI > 0 ? ", ?" : "?");
				}
				vStm.execute(vCreate.append(')').toString());
				try (PreparedStatement vPs = vConn.prepareStatement(vIns.append(')').toString())) {
					for (int vR = 0; vR < aGrid.getRowsCount(); vR++) {
						for (int vI = 0; vI < vCols.length; vI++) {
							String vValue = aGrid.getValueForCell(vR, vI);
							if (vCols[vI].isNumericColumn())
								vPs.setBigDecimal(vI + 1, manageNumberNoApprox(vValue, aGrid.getThousandSeparator(), aGrid.getDecimalSeparator()));
							else
								vPs.setString(vI + 1, vValue);
						}
						vPs.executeUpdate();
					}
				}
				if (aTest)
					LogManager.logSYSOUT("UIGridXmlObject.executeQuery: caricate " + aGrid.getRowsCount() + " righe in " + aTable);
				try (ResultSet vRs = vStm.executeQuery(aQuery)) {
					ResultSetMetaData vMeta = vRs.getMetaData();
					UIGridColumn[] vOut = new UIGridColumn[vMeta.getColumnCount()];
					for (int vI = 0; vI < vOut.length; vI++) {
						String vName = vMeta.getColumnLabel(vI + 1);
						// A result column named like a grid column (ignoring case) reuses that
						// column with its type and decimals. Any other becomes a text column
						// between 1 and 256 characters wide.
						UIGridColumn vSrc = aGrid.getColumnByCode(vName);
						vOut[vI] = vSrc != null ? vSrc : new UIGridColumn(vName, vName, "", String.valueOf(Math.max(1, Math.min(vMeta.getColumnDisplaySize(vI + 1), 256))), "", "", "", "");
					}
					UIGridXmlObject vRet = new UIGridXmlObject(vOut);
					while (vRs.next()) {
						String[] vValues = new String[vOut.length];
						for (int vI = 0; vI < vOut.length; vI++) {
							Object vObj = vRs.getObject(vI + 1);
							// SQL NULL becomes "". Decimals use the new grid's default separator
							// ",", so for example 12.50 becomes "12,50".
							vValues[vI] = vObj == null ? "" : (vObj instanceof BigDecimal ? ((BigDecimal) vObj).toPlainString().replace(".", vRet.getDecimalSeparator()) : vObj.toString());
						}
						vRet.addRow("", "", "", vValues);
					}
					return vRet;
				}
			}
		} catch (Exception e) {
			LogManager.error(e);
			// Any failure is logged and returns null, so callers must check the result.
			return null;
		}
	}

	// ------------------------------------------------------------------ accessors

	public void addMessage(Element aMessage) {
		iMessages.add(aMessage);
	}

	public Element getSetupNode() {
		return iSetupNode;
	}

	public void setSetupNode(Element aSetupNode) {
		iSetupNode = aSetupNode;
	}

	public String getTitolo1() {
		return iTitolo1;
	}

	public void setTitolo1(String aTitolo1) {
		iTitolo1 = aTitolo1 == null ? "" : aTitolo1;
	}

	public String getTitolo2() {
		return iTitolo2;
	}

	public String getFunzione() {
		return iFunzione;
	}

	public String getDecimalSeparator() {
		return iDecimalSeparator;
	}

	public void setDecimalSeparator(String aDecimalSeparator) {
		iDecimalSeparator = aDecimalSeparator;
	}

	public String getThousandSeparator() {
		return iThousandSeparator;
	}

	public void setThousandSeparator(String aThousandSeparator) {
		iThousandSeparator = aThousandSeparator;
	}

	// ------------------------------------------------------------------ output

	public String getXml() {
		return getXml("", iFunzione, iTitolo1, iTitolo2);
	}

	public String getXml(String aTesto, String aFunzione, String aTitolo1, String aTitolo2) {
		return getXml(aTesto, aFunzione, aTitolo1, aTitolo2, "");
	}

	public String getXml(String aTesto, String aFunzione, String aTitolo1, String aTitolo2, String aServizio) {
		return getXml(aTesto, aFunzione, aTitolo1, aTitolo2, aServizio, false, true);
	}

	/**
	 * The whole grid document. With aOnlyDataGrid the rows carry only Fld; aWithSetup adds the
	 * Setup element.
	 */
	public String getXml(String aTesto, String aFunzione, String aTitolo1, String aTitolo2, String aServizio,
			boolean aOnlyDataGrid, boolean aWithSetup) {
		StringBuilder vBuf = new StringBuilder();
		// Every attribute value is escaped, and null titles become "".
		vBuf.append("<").append(ROOT).append(" Testo=\"").append(enc(aTesto)).append("\">\n");
		vBuf.append("<Service Titolo1=\"").append(enc(aTitolo1)).append("\" Titolo2=\"").append(enc(aTitolo2))
				.append("\" Funzione=\"").append(enc(aFunzione)).append('"');
		// Servizio is written only when it is not empty.
		if (aServizio != null && aServizio.length() > 0)
			vBuf.append(" Servizio=\"").append(enc(aServizio)).append('"');
		vBuf.append("/>\n<Griglia>\n");
		for (UIGridColumn vCol : iColumns)
			vBuf.append(vCol.getXml()).append('\n');
		vBuf.append("</Griglia>\n<Righe>\n");
		for (UIGridRow vRow : iRows)
			vBuf.append(vRow.getXml(aOnlyDataGrid));
		vBuf.append("</Righe>\n");
		// Messaggi is left out entirely when there are no messages.
		if (!iMessages.isEmpty()) {
			vBuf.append("<Messaggi>\n");
			for (Element vMsg : iMessages)
				vBuf.append(vMsg.asXML()).append('\n');
			vBuf.append("</Messaggi>\n");
		}
		if (aWithSetup && iSetupNode != null)
			vBuf.append(iSetupNode.asXML()).append('\n');
		vBuf.append("</").append(ROOT).append(">");
		return vBuf.toString();
	}

	private static String enc(String aValue) {
		return aValue == null ? "" : UIXmlUtilities.encodeString(aValue);
	}

	public Document getXmlDocument() {
		try {
			// The document is built by reparsing getXml(). A parse failure is logged and returns
			// null.
			return DocumentHelper.parseText(getXml());
		} catch (Exception e) {
			LogManager.error(e);
			return null;
		}
	}

	public void toFile(String aFilePath) {
		toFile(aFilePath, true);
	}

	/** Writes the grid XML to the file, with the XML declaration when aWithHeader is set. */
	public void toFile(String aFilePath, boolean aWithHeader) {
		// The file is always written in UTF-8, matching the declaration, and an existing file is
		// overwritten.
		try (Writer vOut = new OutputStreamWriter(new FileOutputStream(new File(aFilePath)), StandardCharsets.UTF_8)) {
			if (aWithHeader)
				vOut.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			vOut.write(getXml());
		} catch (Exception e) {
			LogManager.error(e);
		}
	}

	/** The grid as JSON: {"columns":[{cod,txt,ogg}...],"rows":[{cod:value...}...]}. */
	public String toJSON() {
		JsonObject vRoot = new JsonObject();
		JsonArray vCols = new JsonArray();
		for (UIGridColumn vCol : iColumns) {
			JsonObject vC = new JsonObject();
			vC.addProperty("cod", vCol.getCod());
			vC.addProperty("txt", vCol.getTxt());
			vC.addProperty("ogg", vCol.getOgg());
			vCols.add(vC);
		}
		JsonArray vRows = new JsonArray();
		for (int vR = 0; vR < iRows.size(); vR++) {
			JsonObject vRow = new JsonObject();
			for (int vI = 0; vI < iColumns.length; vI++)
				vRow.addProperty(iColumns[vI].getCod(), getValueForCell(vR, vI));
			vRows.add(vRow);
		}
		vRoot.add("columns", vCols);
		vRoot.add("rows", vRows);
		return vRoot.toString();
	}
}
