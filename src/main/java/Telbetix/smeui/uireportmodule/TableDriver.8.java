/*
 * Builds the detail-row cells of a JasperReports table from a grid definition and returns them as
 * one flat element array. It first parses per-column conditional styles from the grid setup. It
 * then picks the columns to print, settles the font size and each column's pixel width, and lays
 * the columns left to right inside the available width. Each column can yield several overlapped
 * text cells at the same X, and Boolean print-when expressions on row parity, sign and positive
 * infinity decide which one shows in a given row. iGridXmlObject and iReport must be assigned
 * before the build method runs, and iMatrixColsSlice supplies fallback widths.
 */
package Telbetix.smeui.uireportmodule;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.util.ArrayList;
import java.util.Hashtable;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.design.JRDesignConditionalStyle;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.design.JRDesignTextElement;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import org.dom4j.Element;

/**
 * Holds the grid, the report and the width table shared by the cell builder, plus a group-state
 * string exposed through accessors.
 */
public class TableDriver
{

	/**
	 * True when the COLUMN_COUNT variable is divisible by two; cells printed under it get
	 * COLOR_ODD_ROW below.
	 */
	static String ODD_EXPRESSION_STRING = "($V{COLUMN_COUNT}.intValue() % 2 == 0)";
	/**
	 * True when COLUMN_COUNT leaves remainder one; it is paired with COLOR_EVEN_ROW, so with the
	 * expression above just one parity cell prints per row.
	 */
	static String EVEN_EXPRESSION_STRING = "($V{COLUMN_COUNT}.intValue() % 2 == 1)";
	/**
	 * Wrapped as Boolean objects because every print-when expression here is declared with value
	 * class java.lang.Boolean.
	 */
	static String ODD_EXPRESSION = "new Boolean(" + ODD_EXPRESSION_STRING + ")";
	static String EVEN_EXPRESSION = "new Boolean(" + EVEN_EXPRESSION_STRING + ")";
	/**
	 * Minimum column width in characters; it only applies when above zero, so at -1 no minimum is
	 * enforced.
	 */
	public static int MIN_COLUMN_SLICE = -1;

	/**
	 * Grid definition and target report; both are dereferenced without null checks, so they must
	 * be set before cells are built.
	 */
	UIGridXmlObject iGridXmlObject = null;
	AbstractReport iReport  = null;
	/**
	 * Keys are column codes, values Integer pixel widths; read when the report has no usable
	 * length for a column.
	 */
	Hashtable      iMatrixColsSlice = new Hashtable();           // Larghezza colonne da setup

	/**
	 * Null until setGroupState stores a value.
	 */
	private String iGroupState = null;

	/**
	 * Gestisce la creazione di colonne con sfondo condizionato ai valori. 
	 */
	public JRDesignElement[] createConditionalJasperDetailArrFromLoocupData(int aAvailableWidth, String[] aColumnToPrintArr, String aGroupExplode, int aFontSize)
	{

		// The setup's Styles attribute holds pipe-separated entries, each naming a column followed
		// by a braced condition list.
		Element vSetup = iGridXmlObject.getMatSetup();
		String vStyleString = vSetup.attributeValue("Styles");
		String[] vCondArr = vStyleString.split("\\|");
		Hashtable vStyleTable = new Hashtable();
		for (int vI = 0; vI < vCondArr.length; vI++)
		{
			String vCondString = vCondArr[vI];
			// The code is everything before the brace minus one character, so an entry needs
			// exactly one separator before the brace; without a brace indexOf returns -1 and
			// substring throws.
			String vCol = vCondString.substring(0, vCondString.indexOf("{") - 1);

			// Reusing the style stored under the same code lets several entries for one column add
			// their conditions to a single JRDesignStyle.
			JRDesignStyle vStyle = vStyleTable.containsKey(vCol) ? (JRDesignStyle) vStyleTable.get(vCol) : new JRDesignStyle();
			vStyle.setName(vCol);
			// {$IF(VALUE<10000) RGB(255,255,255),; RGB(0,0,255),$IF(VALUE>10000) RGB(255,255,255)}
			String vExpr = vCondString.substring(vCondString.indexOf("{") + 1, vCondString.lastIndexOf("}"));
			// Only the part before the first semicolon becomes the condition of the conditional
			// style.
			String vIf = vExpr.substring(0, vExpr.indexOf(";"));
			String vWhen = vExpr.substring(vExpr.indexOf(";"), vExpr.lastIndexOf(";"));
			String vDefault = vExpr.substring(vExpr.lastIndexOf(";"));

			JRDesignConditionalStyle vCondStyle = new JRDesignConditionalStyle();
			// getConditionalExpression turns the IF text into the Jasper condition attached to
			// this conditional style.
			vCondStyle.setConditionExpression(getConditionalExpression(vIf));
			vStyle.addConditionalStyle(vCondStyle);
			vStyleTable.put(vCol, vStyle);
		}

		JRDesignElement[] vRowArr = null;
		ArrayList vRowList = new ArrayList();
		int[] vColSlice = null;
		UIGridColumn[] vColumns = null;
		// An explicit column list overrides the grid's own visible columns.
		if (aColumnToPrintArr != null && aColumnToPrintArr.length > 0)
		{
			// Columns are filtered by setup visibility, while widths are sliced from the
			// unfiltered code list and then sized to the filtered count.
			vColumns = checkColumnVisibilityWithSetup(iGridXmlObject.getColumns(aColumnToPrintArr, true));
			vColSlice = new int[vColumns.length];
			vColSlice = ReportUtility.getColumnSlice(vColSlice, aAvailableWidth, aColumnToPrintArr, iReport, iGridXmlObject);
		}
		else
		{
			// tutte le colonne visibili in griglia
			String[] vColsCode = iGridXmlObject.getVisibleColumnsName();
			// Codes and column objects are filtered separately; they must stay index-aligned,
			// since vColSlice[i] is later read against vColumns[i].
			vColsCode = checkColumnVisibilityWithSetup(vColsCode);
			vColumns = iGridXmlObject.getVisibleColumns();
			vColumns = checkColumnVisibilityWithSetup(vColumns);
			vColSlice = new int[vColumns.length];
			vColSlice = ReportUtility.getColumnSlice(vColSlice, aAvailableWidth, vColsCode, iReport, iGridXmlObject);
		}
		/* Font size reale */
		int vFontSize = evaluateFontSize(vColumns, vColSlice, true);
		// A DT entry in the report font table wins outright, even over aFontSize; only a computed
		// size is capped. Example: computed 12, cap 10, no DT gives 10 with a log line; DT 14
		// gives 14.
		Integer vDim = iReport.getFontDimTable() != null ? (Integer) iReport.getFontDimTable().get("DT") : null;
		if (vDim != null) vFontSize = vDim.intValue();
		else
		{
			if (vFontSize > aFontSize)
			{
				LogManager.logSYSOUT("Font definito " + vFontSize + ", override a max=" + aFontSize);
				vFontSize = aFontSize;
			}
		}
		// Pixels per character at this font size, used to turn character lengths into widths.
		int vFontPix = ReportUtility.getFontDimToPix(vFontSize, iReport.getBaseFont());

		/* Controllo colonne a lunghezza fissa */
		Hashtable vOverrideLunTable = iReport.getLunRepTable();
		// Width priority per column: a numeric length from the report's length table times
		// vFontPix, then the pixel width in iMatrixColsSlice, then the getColumnSlice value. The
		// length table is read without a null check.
		for (int i = 0; i < vColSlice.length; i++)
		{
			if (MainApplication.DEBUG) UIReportGenerator.log(false, "colonna " + vColumns[i].getCod() + " " + vColumns[i].getTxt() + " lun=" + vColumns[i].getLun() + " Calcolato= " + vColSlice[i]);

			// la larghezza da ReportPar ha più priorità
			Integer vWidth = null;
			String vColCod = vColumns[i].getCod();
			String vOverrideLun = (String) vOverrideLunTable.get(vColCod); // lun
			// An empty length counts as absent and goes straight to the stored pixel width.
			if (vOverrideLun != null && !"".equalsIgnoreCase(vOverrideLun))
			{
				try
				{
					// Example: length 15 with vFontPix 6 gives 90 pixels; a non-numeric length
					// lands in the NumberFormatException branch.
					vWidth = new Integer(vOverrideLun);
					/**
					 * La lunghezza delle colonne è espressa come n° di caratteri,
					 * si trasforma in pixel con vFontPix ottenuto da getFontDimToPix.
					 */
					int vNewWidth = vWidth.intValue() * vFontPix;
					vWidth = new Integer(vNewWidth);
				}
				catch (NumberFormatException e)
				{
					// An unparsable length falls back to the stored pixel width, just like a
					// missing one.
					vWidth = (Integer) iMatrixColsSlice.get(vColCod);
				}
			}
			else
			{ // ricavo la larghezza in pixel per il rendering del rep
				vWidth = (Integer) iMatrixColsSlice.get(vColCod);
			}

			// With neither source, the width computed by getColumnSlice stays.
			if (vWidth != null)
			{
				vColSlice[i] = vWidth.intValue();
				UIReportGenerator.log(false, "ColsWidth da setup=" + vWidth.intValue());
			}

			// larghezza minima della colonna, non applicata con larghezza colonne FitPage
			if (MIN_COLUMN_SLICE > 0 && vColSlice[i] < MIN_COLUMN_SLICE * vFontPix && !AbstractReport.COL_WID_TYPE_FITPAGE.equalsIgnoreCase(iReport.getColsWidthType()))
			{
				// Example: MIN_COLUMN_SLICE 5 and vFontPix 6 raise any narrower column to 30
				// pixels, unless the report uses FitPage widths.
				vColSlice[i] = MIN_COLUMN_SLICE * vFontPix;
			}

		}

		/* Si ricava l'altezza cella */
		Hashtable vCellHeightTable = iReport.getCellHeightDimTable();
		// Font size plus four, raised to the DT cell height when that is larger. Example: font 8
		// gives 12; DT 15 gives 15; DT 10 leaves 12.
		int vCellHeight = vFontSize + 4; // default
		if (vCellHeightTable != null)
		{
			Integer vCHInt = (Integer) vCellHeightTable.get("DT");
			if (vCHInt !=null && vCellHeight < vCHInt.intValue())
				vCellHeight=vCHInt;
		}

		// Left edge of the next column; every cell emitted for a column shares this X, so the
		// cells overlap and their print-when expressions choose the visible one.
		int vXOffset = 0;
		for (int i = 0; i < vColSlice.length; i++)
		{
			int vWidth = 0;
			String vColCod = vColumns[i].getCod();
			
			// Null counts as positive, so a null value never prints in the negative cell.
			String vPositiveCondition = "$F{" + vColumns[i].getCod() + "}==null || $F{" + vColumns[i].getCod() + "}.doubleValue()>=0";
			String vNegativeCondition = "$F{" + vColumns[i].getCod() + "}!=null && $F{" + vColumns[i].getCod() + "}.doubleValue()<0";
			// Matches only positive infinity; negative infinity falls under the negative condition
			// instead.
			String vInfinityCondition = "$F{" + vColumns[i].getCod() + "}!=null && $F{" + vColumns[i].getCod() + "}.doubleValue()>= new Double(Double.POSITIVE_INFINITY).doubleValue()";
			// A column that fits within aAvailableWidth keeps its full slice.
			if (vXOffset + vColSlice[i] <= aAvailableWidth)
			{
				vWidth = vColSlice[i];
			}
			else
			{
				// With group explode on, an overflowing column is squeezed into the rest minus one
				// pixel: width 500, offset 450, slice 80 gives 49. The offset then passes the
				// width, so later columns get negative widths and are skipped; otherwise the loop
				// stops.
				if (UIXmlUtilities.isPositiveAttribute(aGroupExplode)) vWidth = aAvailableWidth - vXOffset - 1; // ultimo lasco
				else break;
			}
			// A column that fits always gets its slice as vWidth, so a cell is emitted
			// and vXOffset advances.
			if (vWidth > 0)
			{

				/* 2 elementi necessari in caso di righe alternate pari/dispari */
				if (iReport.isNoColor() && iReport.isAlternateRowColor())
				{
					// In no-color mode with alternating rows an odd-row cell is added first, and
					// the cell built below serves as the even-row cell.
					JRDesignElement vCellTextArr = getTableTextCell(vColumns[i],vColumns[i].getCod(), vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder());
					JRDesignElement vOddCellText = vCellTextArr;
					vOddCellText.setX(vXOffset);
					vOddCellText.setY(0);
					if (vOddCellText instanceof JRDesignTextElement)
					{
						// Height is the larger of the band cell height and the element's own font
						// size plus four, so a bigger style font is not clipped.
						int vOddCellFontSize = ((JRDesignTextElement) vOddCellText).getFontSize();
						if (vCellHeight<vOddCellFontSize + 4) vOddCellText.setHeight(vOddCellFontSize + 4);
						else vOddCellText.setHeight(vCellHeight);
							
					}
					if (iReport.isAlternateRowColor())
					{
						JRDesignExpression vOddExpr = new JRDesignExpression();
						vOddExpr.setValueClassName("java.lang.Boolean");
						// Numeric columns also exclude infinite values, since those get their own
						// cell further down.
						if (TelbetixUtility.isNumericObject(vColumns[i].getOgg()))
						vOddExpr.setText("new Boolean(" + ODD_EXPRESSION_STRING + " && !("+vInfinityCondition+"))");
						else vOddExpr.setText(ODD_EXPRESSION);
						// Parity alone picks which of the two overlapped cells prints, so each row
						// shows one stripe colour.
						vOddCellText.setPrintWhenExpression(vOddExpr);
						vOddCellText.setBackcolor(ReportUtility.COLOR_ODD_ROW);
					}
					else if (TelbetixUtility.isNumericObject(vColumns[i].getOgg()))
					{		
						JRDesignExpression vNotInfExpr = new JRDesignExpression();
						vNotInfExpr.setValueClassName("java.lang.Boolean");
						vNotInfExpr.setText("new Boolean(!("+vInfinityCondition+"))");
						vOddCellText.setPrintWhenExpression(vNotInfExpr);
						vOddCellText.setBackcolor(ReportUtility.COLOR_ODD_ROW);
					}
					
					if (vOddCellText instanceof JRDesignTextElement)
					{
						int vOddCellFontSize = ((JRDesignTextElement) vOddCellText).getFontSize();
						if (vCellHeight<vOddCellFontSize + 4) vOddCellText.setHeight(vOddCellFontSize + 4);
						else vOddCellText.setHeight(vCellHeight);
						
					}

					vRowList.add(vOddCellText);

				}
					// cella piena
					JRDesignElement vEvenCellTextCandidate = getTableTextCell(vColumns[i], vColCod, vWidth,
					vFontSize, vCellHeight, iReport.isCreateCellBorder());
					if (TelbetixUtility.isNumericObject(vColumns[i].getOgg()))
					{
					}
				
					// One element by default; getStyledTextElementArray may replace it with
					// several, each handled alike in the loop below.
					JRDesignElement[] vEvenCellTextArr = { vEvenCellTextCandidate };
					UIGridColumn vPrevCol = null;
					vPrevCol = iGridXmlObject.getPreviousColumn(vColumns[i].getCod());
					// A conditional style parsed from the setup takes precedence; otherwise the
					// previous column drives styling, only without alternating rows and when one
					// exists.
					if (vStyleTable.containsKey(vColumns[i].getCod()))
					{
					vEvenCellTextCandidate.setStyle((JRDesignStyle) vStyleTable.get(vColumns[i].getCod()));
					}
					else if (!iReport.isAlternateRowColor() && vPrevCol!=null)
					{
						vEvenCellTextArr = getStyledTextElementArray(vEvenCellTextCandidate, vColumns[i], vPrevCol, vWidth, vFontSize, vCellHeight);
					}
					for (int j = 0; j < vEvenCellTextArr.length; j++)
					{
						JRDesignElement vEvenCellText = vEvenCellTextArr[j];
						JRStyle vStyle = vEvenCellText.getStyle();
						boolean vJumpBgOverride = false;
						// A style background combined with a previous column whose IO is G skips
						// the number colouring below, so the style's colour stays.
						if (vStyle != null && vStyle.getBackcolor() != null && vPrevCol != null && "G".equalsIgnoreCase(vPrevCol.getIO())) vJumpBgOverride = true;
	
						boolean vJumpVerticalAlignOverride = false;
						if (vStyle != null)
						{
							Byte vAlign = vStyle.getVerticalAlignment();
							if (vStyle != null && vAlign != null && vPrevCol != null && "G".equalsIgnoreCase(vPrevCol.getIO())) vJumpVerticalAlignOverride = true;
						}
	
						// Every element of the column sits at the same X and at Y zero within the
						// band.
						vEvenCellText.setX(vXOffset);
						vEvenCellText.setY(0);
						if (vEvenCellText instanceof JRDesignTextElement)
						{
							int vEvenCellFontSize = ((JRDesignTextElement) vEvenCellText).getFontSize();
							if (vCellHeight<vEvenCellFontSize + 4) vEvenCellText.setHeight(vEvenCellFontSize + 4);
							else vEvenCellText.setHeight(vCellHeight);
								
						}
						// Even-row cell in no-color alternating mode. For numeric columns an
						// existing print-when text is used in place of the even-row test,
						// EVEN_EXPRESSION_STRING applies only when there is none, and infinite
						// values are excluded either way.
						if (iReport.isNoColor() && iReport.isAlternateRowColor())
						{
							JRDesignExpression vEvenExpr = new JRDesignExpression();
							vEvenExpr.setValueClassName("java.lang.Boolean");
							if (TelbetixUtility.isNumericObject(vColumns[i].getOgg()))
							{
								
								JRExpression vActualExpression=vEvenCellText.getPrintWhenExpression();
								String vActualExpressionString=EVEN_EXPRESSION_STRING;
								if (vActualExpression!=null)
									{
										vActualExpressionString=vActualExpression.getText();
										if (vActualExpressionString==null) vActualExpressionString = EVEN_EXPRESSION_STRING;
									}
								vEvenExpr.setText("new Boolean(" + vActualExpressionString + " && !("+vInfinityCondition+"))");
							}
							else vEvenExpr.setText(EVEN_EXPRESSION);
							vEvenCellText.setPrintWhenExpression(vEvenExpr);
							vEvenCellText.setBackcolor(ReportUtility.COLOR_EVEN_ROW);
						}
						else if (iReport.isNoColor() && vPrevCol!=null && (vPrevCol == null || !"G".equalsIgnoreCase(vPrevCol.getIO()))&& TelbetixUtility.isNumericObject(vColumns[i].getOgg()))
						{
							JRDesignExpression vEvenExpr = new JRDesignExpression();
							vEvenExpr.setValueClassName("java.lang.Boolean");
							vEvenExpr.setText("new Boolean(!("+vInfinityCondition+"))");
							vEvenCellText.setPrintWhenExpression(vEvenExpr);
							
						}
						// Extra overlapped cell printed only for infinite values, formatted with
						// INFINITY_PATTERN; colour mode gives it COLOR_OBJ_NR_INFINITE, and
						// no-color alternating mode splits it into odd and even copies so the
						// stripes continue.
						if (TelbetixUtility.isNumericObject(vColumns[i].getOgg()) && !vJumpBgOverride && vPrevCol != null && !"G".equalsIgnoreCase(vPrevCol.getIO()))
						{
							String vInfiniteNumberExprString = "new Boolean("+vInfinityCondition+")";
							JRDesignExpression vInfiniteNumberExpr = new JRDesignExpression();
							vInfiniteNumberExpr.setValueClassName("java.lang.Boolean");
							vInfiniteNumberExpr.setText(vInfiniteNumberExprString);
							JRDesignElement vInfiniteValueCellText = getTableTextCell(vColumns[i], vColCod, vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder());
							if (!iReport.isNoColor()) vInfiniteValueCellText.setBackcolor(ReportUtility.COLOR_OBJ_NR_INFINITE);
							else if (iReport.isAlternateRowColor())
							{
								// The first infinity cell takes the odd-row test, and the copy
								// built next takes the even-row test.
								String vInfiniteOddNumberExprString = "new Boolean(("+vInfinityCondition+") && (" + ODD_EXPRESSION_STRING + "))";
								vInfiniteNumberExpr.setText(vInfiniteOddNumberExprString);
								vInfiniteValueCellText.setBackcolor(ReportUtility.COLOR_ODD_ROW);
								JRDesignElement vInfiniteEvenValueCellText = getTableTextCell(vColumns[i], vColumns[i].getCod(), vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder());
								String vInfiniteEvenNumberExprString = "new Boolean(("+vInfinityCondition+") && (" + EVEN_EXPRESSION_STRING + "))";
								JRDesignExpression vInfiniteEvenNumberExpr = new JRDesignExpression();
								vInfiniteEvenNumberExpr.setValueClassName("java.lang.Boolean");
								vInfiniteEvenNumberExpr.setText(vInfiniteEvenNumberExprString);
								vInfiniteEvenValueCellText.setPrintWhenExpression(vInfiniteEvenNumberExpr);
								((JRDesignTextField)vInfiniteEvenValueCellText).setPattern(ReportUtility.INFINITY_PATTERN);
								int vEvenCellFontSize = ((JRDesignTextElement) vInfiniteEvenValueCellText).getFontSize();
								if (vCellHeight<vEvenCellFontSize + 4) vInfiniteValueCellText.setHeight(vEvenCellFontSize + 4);
								else vInfiniteValueCellText.setHeight(vCellHeight);
								vInfiniteEvenValueCellText.setX(vXOffset);
								vInfiniteEvenValueCellText.setY(0);
								vInfiniteEvenValueCellText.setBackcolor(ReportUtility.COLOR_EVEN_ROW);
								// The even copy is listed ahead of the main infinity cell.
								vRowList.add(vInfiniteEvenValueCellText);
									
							}
							vInfiniteValueCellText.setPrintWhenExpression(vInfiniteNumberExpr);
							vInfiniteValueCellText.setX(vXOffset);
							vInfiniteValueCellText.setY(0);				
							if (vInfiniteValueCellText instanceof JRDesignTextElement)
							{
								((JRDesignTextField) vInfiniteValueCellText).setPattern(ReportUtility.INFINITY_PATTERN);
								int vEvenCellFontSize = ((JRDesignTextElement) vInfiniteValueCellText).getFontSize();
								if (vCellHeight<vEvenCellFontSize + 4) vInfiniteValueCellText.setHeight(vEvenCellFontSize + 4);
								else vInfiniteValueCellText.setHeight(vCellHeight);
							}
							vRowList.add(vInfiniteValueCellText);
						}
					
						// Colour-mode sign split: the main cell shows non-negative values on
						// COLOR_OBJ_NR and a second cell at the same X shows negatives on
						// COLOR_OBJ_NR_NEGATIVE.
						if (TelbetixUtility.isNumericObject(vColumns[i].getOgg()) && !vJumpBgOverride && !iReport.isNoColor())
						{
							JRExpression vTestExpr = vEvenCellText.getPrintWhenExpression();
							JRStyle vCellStyle = vEvenCellText.getStyle();
							// With no prior condition the positive cell also excludes infinity.
							// Example: -5 prints only the negative cell, 7 or null only the main
							// cell, positive infinity neither, leaving it to an infinity cell if
							// one was added.
							if (vTestExpr == null)
							{
								vEvenCellText.setBackcolor(ReportUtility.COLOR_OBJ_NR);
								String vPositiveNumberExprString = "new Boolean(!("+vInfinityCondition+") && (" + vPositiveCondition + "))";
								JRDesignExpression vPositiveNumberExpr = new JRDesignExpression();
								vPositiveNumberExpr.setValueClassName("java.lang.Boolean");
								vPositiveNumberExpr.setText(vPositiveNumberExprString);
								vEvenCellText.setPrintWhenExpression(vPositiveNumberExpr);
							}
							else
							{
								// An existing print-when text is joined with AND through
								// booleanValue, so the sign test narrows the earlier condition
								// instead of replacing it.
								String vExistentcondition = null;
								if (vTestExpr != null) vExistentcondition = vTestExpr.getText();
								String vPositiveNumberExprString =
								"new Boolean((" + vPositiveCondition + ") &&" +
								"(" + (vExistentcondition != null ? "(" + vExistentcondition + ").booleanValue()" : "Boolean.TRUE.booleanValue()") + "))";
								JRDesignExpression vPositiveNumberExpr = new JRDesignExpression();
								vPositiveNumberExpr.setValueClassName("java.lang.Boolean");
								vPositiveNumberExpr.setText(vPositiveNumberExprString);
								vEvenCellText.setPrintWhenExpression(vPositiveNumberExpr);
							}
							String vExistentcondition = null;
							if (vTestExpr != null) vExistentcondition = vTestExpr.getText();
							String vNegativeNumberExprString =
							"new Boolean((" + vNegativeCondition + ") &&" +
							"(" + (vExistentcondition != null ? "(" + vExistentcondition + ").booleanValue()" : "Boolean.TRUE.booleanValue()") + "))";
							JRDesignExpression vNegativeNumberExpr = new JRDesignExpression();
							vNegativeNumberExpr.setValueClassName("java.lang.Boolean");
							vNegativeNumberExpr.setText(vNegativeNumberExprString);
							JRDesignElement vNegativeValueCellText = getTableTextCell(vColumns[i], vColCod, vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder());
							// The negative cell copies the main cell's style so fonts and
							// alignment match; its own background is set after.
							if (vCellStyle != null) vNegativeValueCellText.setStyle(vCellStyle);
							if (!iReport.isNoColor()) vNegativeValueCellText.setBackcolor(ReportUtility.COLOR_OBJ_NR_NEGATIVE);
							vNegativeValueCellText.setPrintWhenExpression(vNegativeNumberExpr);
							vNegativeValueCellText.setX(vXOffset);
							vNegativeValueCellText.setY(0);
							if (vNegativeValueCellText instanceof JRDesignTextElement)
							{
								int vEvenCellFontSize = ((JRDesignTextElement) vNegativeValueCellText).getFontSize();
								if (vCellHeight<vEvenCellFontSize + 4) vNegativeValueCellText.setHeight(vEvenCellFontSize + 4);
								else vNegativeValueCellText.setHeight(vCellHeight);
							}
							// The negative cell is listed before the main cell it overlaps.
							vRowList.add(vNegativeValueCellText);
						}
						vRowList.add(vEvenCellText);
					}
				// Advances by the full slice, not the possibly squeezed vWidth.
				vXOffset += vColSlice[i];
			}
		}

		// With no columns, or a first column wider than aAvailableWidth and explode off, the array
		// is empty.
		vRowArr = (JRDesignElement[]) vRowList.toArray(new JRDesignElement[vRowList.size()]);
		return vRowArr;
	}

	/**
	 * Returns the value last given to setGroupState, or null if none was given.
	 */
	public String getGroupState()
	{
		return iGroupState;
	}
	
	public void setGroupState(String aGroupState)
	{
		this.iGroupState=aGroupState;
	}
}
