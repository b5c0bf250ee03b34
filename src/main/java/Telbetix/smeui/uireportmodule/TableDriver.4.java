/*
 * Turns a grid's column definitions into JasperReports design elements for one table row of a
 * report, plus a builder for per-group variables. The detail builder picks the columns (an
 * explicit list or the grid's visible ones, filtered by the user setup). It derives pixel widths
 * from the report's width calculation, per-column overrides and the cached slice table. It then
 * places one or more text cells per column at a running X offset. Several cells can share one
 * position, and their print-when expressions decide, from row parity, sign and whether a number
 * counts as infinite, which of them prints on a given row.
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
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignGroup;
import net.sf.jasperreports.engine.design.JRDesignTextElement;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JRDesignVariable;

public class TableDriver {

	/**
	 * Grid definition that supplies the columns, their codes and the previous-column lookup used
	 * to decide cell splitting; it is read without null checks, so it must be set before building.
	 */
	UIGridXmlObject iGridXmlObject = null;
	/**
	 * Column codes used by the short overload of the detail builder; a null or empty array falls
	 * back to the grid's visible columns.
	 */
	String[] iColumnToPrintArr = null;
	/**
	 * Report whose settings (fonts, colour mode, width overrides, cell heights) drive sizing and
	 * styling; it must be non-null before any builder runs.
	 */
	AbstractReport iReport = null;
	/**
	 * Width in pixels per column code, used when a column has no numeric character-count override;
	 * an entry replaces the computed slice for that column.
	 */
	Hashtable iMatrixColsSlice = new Hashtable();

	/**
	 * Inserted as a double literal into each numeric column's infinity test, so field values at or
	 * above it get the infinity cells instead of the ordinary ones.
	 */
	public static String INFINITY_NUMBER = "922337203670000D";
	/**
	 * A positive value would set a minimum column width in characters, multiplied by the font
	 * pixel width; at -1 the minimum check never applies.
	 */
	public static int MIN_COLUMN_SLICE = -1;

	/**
	 * The first test holds when COLUMN_COUNT is divisible by 2 and the second when the remainder
	 * is 1, so the two never hold on the same row.
	 */
	static String ODD_EXPRESSION_STRING = "($V{COLUMN_COUNT}.intValue() % 2 == 0)";
	static String EVEN_EXPRESSION_STRING = "($V{COLUMN_COUNT}.intValue() % 2 == 1)";
	
	/**
	 * Wrapped in new Boolean so the text matches the java.lang.Boolean value class set on every
	 * print-when expression below.
	 */
	static String ODD_EXPRESSION = "new Boolean(" + ODD_EXPRESSION_STRING + ")";
	static String EVEN_EXPRESSION = "new Boolean(" + EVEN_EXPRESSION_STRING + ")";

	/**
	 * Creates the data Jasper elements of the table cells
	 */
	public JRDesignElement[] createJasperDetailArrFromLoocupData(int aAvailableWidth, String aGroupExplode, int aFontMaxSize) {
		// Uses the column list stored in iColumnToPrintArr.
		return createJasperDetailArrFromLoocupData(aAvailableWidth, iColumnToPrintArr, aGroupExplode, aFontMaxSize);
	}// createJasperDetailArrFromLoocupData
	
	public JRDesignElement[] createJasperDetailArrFromLoocupData(int aAvailableWidth, String[] aColumnToPrintArr, int aFontMaxSize) {
		// Passes "Si" as the group-explode flag, which the placement loop tests with
		// isPositiveAttribute before giving any column a width.
		return createJasperDetailArrFromLoocupData(aAvailableWidth, aColumnToPrintArr, "Si", aFontMaxSize);
	}// createJasperDetailArrFromLoocupData

	/**
	 * Returns the cells of one detail row in list order. Widths come from getColumnSlice and are
	 * then replaced by an override or a cached slice; the font size and row height are derived
	 * once and shared by every cell. A column only gets cells when aGroupExplode is positive;
	 * otherwise every width stays 0 and the returned array is empty.
	 */
	public JRDesignElement[] createJasperDetailArrFromLoocupData(int aAvailableWidth, String[] aColumnToPrintArr, String aGroupExplode, int aFontMaxSize) {
		JRDesignElement[] vRowArr = null;
		ArrayList vRowList = new ArrayList();

		int[] vColSlice = null;

		// COLONNE DELLA TABELLA
		String vColCod, vColsCode[];
		UIGridColumn[] vColumns = null;

		// An explicit list takes precedence; its columns are fetched, filtered by the user setup,
		// and their codes are read back from the filtered columns, so codes and columns stay
		// aligned.
		if (aColumnToPrintArr != null && aColumnToPrintArr.length > 0) {
			// Aggiorna il controllo relativo allo stato della visibilita' della
			// colonna (leggendo il setup utente)
			vColumns = iGridXmlObject.getColumns(aColumnToPrintArr, true); 
			vColumns = checkColumnVisibilityWithSetup(vColumns);
			vColsCode = iGridXmlObject.getColumnsCodeFromColumns(vColumns);
 
			vColSlice = new int[vColumns.length];
			// Get all column's slice
			vColSlice = ReportUtility.getColumnSlice(vColSlice, aAvailableWidth, vColsCode, iReport, iGridXmlObject);
		}// if
		else {
			// Without a list, codes and columns are filtered separately; vColSlice is sized from
			// vColumns and indexed in step with both, so the two filters must keep the same order
			// and count.
			vColsCode = iGridXmlObject.getVisibleColumnsName();
			
			// Aggiorna il controllo relativo allo stato della visibilita' della
			// colonna (leggendo il setup utente)
			vColsCode = checkColumnVisibilityWithSetup(vColsCode);

			vColumns = iGridXmlObject.getVisibleColumns();
			
			// Aggiorna il controllo relativo allo stato della visibilita' della
			// colonna (leggendo il setup utente)
			vColumns = checkColumnVisibilityWithSetup(vColumns);
 
			vColSlice = new int[vColumns.length];
			// Get all column's slice
			vColSlice = ReportUtility.getColumnSlice(vColSlice, aAvailableWidth, vColsCode, iReport, iGridXmlObject);
		}// else
		
		// Evaluate the best Font Size to fit all text in its column
		boolean vDynamicText = true;
		int vFontSize = evaluateFontSize(vColumns, vColSlice, vDynamicText);
		
		// A fixed table font size under key "DT" wins over the computed size and is not capped;
		// otherwise the computed size is capped, e.g. a computed 12 with aFontMaxSize 10 becomes
		// 10 and is logged.
		Integer vDim = iReport.getFontDimTable() != null ? (Integer) iReport.getFontDimTable().get("DT") : null; 
		
		if (vDim != null){
			vFontSize = vDim.intValue();
		} else {
			if (vFontSize > aFontMaxSize ){
				LogManager.logSYSOUT("Font definito " + vFontSize + ", override a max=" + aFontMaxSize);
				vFontSize = aFontMaxSize;
			}
		}
		
		// Recupero il corrispondente pixel del font
		int vFontPix = ReportUtility.getFontDimToPix(vFontSize, iReport.getBaseFont());
		
		// The override table is read with get for every column, so the report must return a
		// non-null table.
		Hashtable vOverrideLunTable = iReport.getLunRepTable();  
		
		for (int i = 0; i < vColSlice.length; i++) {

			if (MainApplication.DEBUG)
				UIReportGenerator.log(false, "colonna " + vColumns[i].getCod() + " " + vColumns[i].getTxt() + " lun=" + vColumns[i].getLun() + " Calcolato= " +  vColSlice[i]);
			
			Integer vWidth = null;
			vColCod = vColumns[i].getCod();
			String vOverrideLun = (String) vOverrideLunTable.get(vColCod);

			// An override is a number of characters: "10" with a font pixel width of 6 gives 60
			// pixels. Non-numeric text falls back to iMatrixColsSlice, and when neither source has
			// a value the computed slice stays.
			if (vOverrideLun != null && !"".equalsIgnoreCase(vOverrideLun)) {
				try {
					vWidth = new Integer(vOverrideLun); 
					
					int vNewWidth = vWidth.intValue() * vFontPix;
					
					vWidth = new Integer(vNewWidth);
					
				} catch (NumberFormatException e) {
					vWidth = (Integer)iMatrixColsSlice.get(vColCod);
				}
			} else {
				vWidth = (Integer)iMatrixColsSlice.get(vColCod);
			}

			if (vWidth != null) {
				vColSlice[i] = vWidth.intValue();
				
				UIReportGenerator.log(false, "ColsWidth da setup=" +  vWidth.intValue()) ;
				
			}// if
			
			// Minimum-width enforcement is skipped in fit-page width mode; with MIN_COLUMN_SLICE
			// at -1 it never triggers.
			if (MIN_COLUMN_SLICE > 0 && vColSlice[i] < MIN_COLUMN_SLICE * vFontPix && !AbstractReport.COL_WID_TYPE_FITPAGE.equalsIgnoreCase(iReport.getColsWidthType()) ) {
				vColSlice[i] = MIN_COLUMN_SLICE * vFontPix;
			}// if
			
		}// for

		Hashtable vCellHeightTable = iReport.getCellHeightDimTable();

		// The default cell height is the font size plus 80% of it rounded down, e.g. size 10 gives
		// 10 + 8 = 18. A larger "DT" entry in the cell height table raises it, and a smaller one
		// is ignored.
		int vCellHeight = vFontSize + ((int) Math.floor(vFontSize * 0.8));
		
		if (vCellHeightTable != null) {			
			Integer vCHInt = (Integer) vCellHeightTable.get("DT");			
			if (vCHInt != null && vCellHeight < vCHInt.intValue()) {
				vCellHeight = vCHInt.intValue();
			}
		}

		// Running left edge of the next column; it only advances for columns that received cells.
		int vXOffset = 0;
		for (int i = 0; i < vColSlice.length; i++) {
			int vWidth = 0;
			vColCod = vColumns[i].getCod();
			// Jasper expression fragments on the column's field: a null value counts as positive,
			// and the infinity test compares against INFINITY_NUMBER.
			String vPositiveCondition = "$F{" + vColumns[i].getCod() + "}==null || $F{" + vColumns[i].getCod() + "}.doubleValue()>=0";
			String vNegativeCondition = "$F{" + vColumns[i].getCod() + "}!=null && $F{" + vColumns[i].getCod() + "}.doubleValue()<0";
			String vInfinityCondition = "$F{" + vColumns[i].getCod() + "}!=null && $F{" + vColumns[i].getCod() + "}.doubleValue()>= new Double(" + INFINITY_NUMBER + ").doubleValue()";
			
			// Check if the text-filed will be contained in current detail	
			if (vXOffset + vColSlice[i] <= aAvailableWidth && UIXmlUtilities.isPositiveAttribute(aGroupExplode)) {
				vWidth = vColSlice[i];
			}// if
			else if(UIXmlUtilities.isPositiveAttribute(aGroupExplode)) {
				// otherwise it is cut to the remaining width
				vWidth = aAvailableWidth - vXOffset - 1;
			}// else
			if (vWidth > 0) {
			
				// With no colours but alternating rows, an extra odd-row cell is stacked at the
				// same position; its print-when limits it to odd rows and, for numeric columns, to
				// values that are not infinite.
				if (iReport.isNoColor() && iReport.isAlternateRowColor()) {
					JRDesignElement vCellTextArr = getTableTextCell(vColumns[i], vColumns[i].getCod(), vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder()); 
					JRDesignElement vOddCellText = vCellTextArr;
					vOddCellText.setX(vXOffset);
					vOddCellText.setY(0);
					
					if (vOddCellText instanceof JRDesignTextElement) {
						int vOddCellFontSize = ((JRDesignTextElement) vOddCellText).getFontSize();
						// The height is at least the cell's own font size plus 4, so a cell whose
						// font exceeds the shared row height still gets that room.
						if (vCellHeight < vOddCellFontSize + 4) {
							vOddCellText.setHeight(vOddCellFontSize + 4);
						} else {
							vOddCellText.setHeight(vCellHeight);
						}
					} 
					
					if (iReport.isAlternateRowColor()) { 
						JRDesignExpression vOddExpr = new JRDesignExpression();
						vOddExpr.setValueClassName("java.lang.Boolean");
						if (TelbetixUtility.isNumericObject(vColumns[i].getOgg())) {
							vOddExpr.setText("new Boolean(" + ODD_EXPRESSION_STRING + " && !(" + vInfinityCondition + "))");
						}// if
						else {
							vOddExpr.setText(ODD_EXPRESSION);
						}// else
						vOddCellText.setPrintWhenExpression(vOddExpr);
						vOddCellText.setBackcolor(ReportUtility.COLOR_ODD_ROW);
	
					} 
					else {
						if (TelbetixUtility.isNumericObject(vColumns[i].getOgg())) {
							JRDesignExpression vNotInfExpr = new JRDesignExpression();
							vNotInfExpr.setValueClassName("java.lang.Boolean");
							vNotInfExpr.setText("new Boolean(!(" + vInfinityCondition + "))");
							vOddCellText.setPrintWhenExpression(vNotInfExpr); 
							vOddCellText.setBackcolor(ReportUtility.COLOR_ODD_ROW);
						}
					}
					
					if (vOddCellText instanceof JRDesignTextElement) {						
						
						int vOddCellFontSize = ((JRDesignTextElement) vOddCellText).getFontSize();
						if (vCellHeight < vOddCellFontSize + 4) {
							vOddCellText.setHeight(vOddCellFontSize + 4);
						} else {
							vOddCellText.setHeight(vCellHeight);
						}						
					}
					
					vRowList.add(vOddCellText);

				}// if
	
				// Base cell of the column; for numeric columns in colour mode it later becomes the
				// non-negative-value cell.
				JRDesignElement vEvenCellTextCandidate = getTableTextCell(vColumns[i], vColumns[i].getCod(), vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder());
				if (TelbetixUtility.isNumericObject(vColumns[i].getOgg())) {
				} // if
	
				JRDesignElement[] vEvenCellTextArr = new JRDesignElement[] { vEvenCellTextCandidate };
	
				// Check if column need to be split into two parts with two kind of
				// alignment
				UIGridColumn vPrevCol = null;
				// When rows do not alternate and a previous column exists,
				// getStyledTextElementArray may replace the base cell with several elements; each
				// gets the same position, height and conditions in the loop below.
				vPrevCol = iGridXmlObject.getPreviousColumn(vColumns[i].getCod());
				
				if (!iReport.isAlternateRowColor() && vPrevCol != null) {
					vEvenCellTextArr = getStyledTextElementArray(vEvenCellTextCandidate, vColumns[i], vPrevCol, vWidth, vFontSize, vCellHeight);
				}
	
				for (int j = 0; j < vEvenCellTextArr.length; j++) {
					
					JRDesignElement vEvenCellText = vEvenCellTextArr[j];
					
					JRStyle vStyle = vEvenCellText.getStyle();
					
					boolean vJumpBgOverride = false;					
					// A previous column whose IO is "G", together with a style that sets a
					// background, suppresses the infinity and sign-split cells for this element,
					// leaving the style's colours in place.
					if (vStyle != null && vStyle.getBackcolor() != null && vPrevCol != null && "G".equalsIgnoreCase(vPrevCol.getIO()))
						vJumpBgOverride = true;
					
					boolean vJumpVerticalAlignOverride = false;					
					if (vStyle != null) {					
						Byte vAlign = vStyle.getVerticalAlignment();					
						if (vStyle != null && vAlign != null && vPrevCol != null && "G".equalsIgnoreCase(vPrevCol.getIO())) 
							vJumpVerticalAlignOverride = true;
					}
					
					vEvenCellText.setX(vXOffset);
					vEvenCellText.setY(0);
					
					if (vEvenCellText instanceof JRDesignTextElement) {						
					
						int vEvenCellFontSize = ((JRDesignTextElement) vEvenCellText).getFontSize();
						if (vCellHeight < vEvenCellFontSize + 4) {
							vEvenCellText.setHeight(vEvenCellFontSize + 4);
						} else {
							vEvenCellText.setHeight(vCellHeight);
						}
					}
					
					// In no-colour alternating mode, numeric cells keep any existing print-when
					// text (falling back to the even test) and add the not-infinite test, while
					// other cells just use the even test; the background is the even-row colour.
					if (iReport.isNoColor() && iReport.isAlternateRowColor()) {
						JRDesignExpression vEvenExpr = new JRDesignExpression();
						vEvenExpr.setValueClassName("java.lang.Boolean");
						if (TelbetixUtility.isNumericObject(vColumns[i].getOgg())) {
							JRExpression vActualExpression = vEvenCellText.getPrintWhenExpression();
							String vActualExpressionString = EVEN_EXPRESSION_STRING;
							if (vActualExpression != null) {
								vActualExpressionString = vActualExpression.getText();
								if (vActualExpressionString == null) {
									vActualExpressionString = EVEN_EXPRESSION_STRING;
								}
							}
							vEvenExpr.setText("new Boolean(" + vActualExpressionString + " && !(" + vInfinityCondition + "))");
						}// if
						else {
							vEvenExpr.setText(EVEN_EXPRESSION);
						}// else
						vEvenCellText.setPrintWhenExpression(vEvenExpr);
						vEvenCellText.setBackcolor(ReportUtility.COLOR_EVEN_ROW);
					}// if
					else if (iReport.isNoColor() && vPrevCol != null
							&& (vPrevCol == null || !"G".equalsIgnoreCase(vPrevCol.getIO()))
							&& TelbetixUtility.isNumericObject(vColumns[i].getOgg())) {
						JRDesignExpression vEvenExpr = new JRDesignExpression();
						vEvenExpr.setValueClassName("java.lang.Boolean");
						vEvenExpr.setText("new Boolean(!(" + vInfinityCondition + "))");
						vEvenCellText.setPrintWhenExpression(vEvenExpr);
					}// else if
					
					// For numeric columns after a non-"G" previous column, an extra cell with
					// INFINITY_PATTERN is stacked at the same position and printed only for
					// infinite values. In colour mode it gets the infinite colour; in no-colour
					// alternating mode it is limited to odd rows and a twin cell covers even rows.
					if (TelbetixUtility.isNumericObject(vColumns[i].getOgg())){
						if (!vJumpBgOverride && vPrevCol != null && !"G".equalsIgnoreCase(vPrevCol.getIO())) {
							// Cell printed in place of the value when the number is "infinite"
							String vInfiniteNumberExprString = "new Boolean(" + vInfinityCondition + ")";
							
							JRDesignExpression vInfiniteNumberExpr = new JRDesignExpression();
							vInfiniteNumberExpr.setValueClassName("java.lang.Boolean");
							vInfiniteNumberExpr.setText(vInfiniteNumberExprString);
							JRDesignElement vInfiniteValueCellText = getTableTextCell(vColumns[i], vColumns[i].getCod(), vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder());
							if (!iReport.isNoColor()) {
								vInfiniteValueCellText.setBackcolor(ReportUtility.COLOR_OBJ_NR_INFINITE);
							}// if
							else {
								if (iReport.isAlternateRowColor()) {
									String vInfiniteOddNumberExprString = "new Boolean((" + vInfinityCondition + ") && ("+ ODD_EXPRESSION_STRING +"))";
									vInfiniteNumberExpr.setText(vInfiniteOddNumberExprString);
									vInfiniteValueCellText.setBackcolor(ReportUtility.COLOR_ODD_ROW);
									
									// Even-row variant of the infinite value cell
									JRDesignElement vInfiniteEvenValueCellText = getTableTextCell(vColumns[i], vColumns[i].getCod(), vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder());
									String vInfiniteEvenNumberExprString = "new Boolean((" + vInfinityCondition + ") && ("+ EVEN_EXPRESSION_STRING +"))";

									JRDesignExpression vInfiniteEvenNumberExpr = new JRDesignExpression();
									vInfiniteEvenNumberExpr.setValueClassName("java.lang.Boolean");
									vInfiniteEvenNumberExpr.setText(vInfiniteEvenNumberExprString);
									vInfiniteEvenValueCellText.setPrintWhenExpression(vInfiniteEvenNumberExpr);
									((JRDesignTextField) vInfiniteEvenValueCellText).setPattern(ReportUtility.INFINITY_PATTERN);
									
									int vEvenCellFontSize = ((JRDesignTextElement) vInfiniteEvenValueCellText).getFontSize();
									if (vCellHeight < vEvenCellFontSize + 4) {
										vInfiniteEvenValueCellText.setHeight(vEvenCellFontSize + 4);
									} else {
										vInfiniteEvenValueCellText.setHeight(vCellHeight);
									}
									
									vInfiniteEvenValueCellText.setX(vXOffset);
									vInfiniteEvenValueCellText.setY(0);
									vInfiniteEvenValueCellText.setBackcolor(ReportUtility.COLOR_EVEN_ROW);
									vRowList.add(vInfiniteEvenValueCellText);
									
								}// if
							}// else

							// When the alternate-row branch ran, this expression now carries the
							// odd-row text set there.
							vInfiniteValueCellText.setPrintWhenExpression(vInfiniteNumberExpr);
							vInfiniteValueCellText.setX(vXOffset);
							vInfiniteValueCellText.setY(0);
							if (vInfiniteValueCellText instanceof JRDesignTextElement) {
								((JRDesignTextField) vInfiniteValueCellText).setPattern(ReportUtility.INFINITY_PATTERN);
								int vEvenCellFontSize = ((JRDesignTextElement) vInfiniteValueCellText).getFontSize();
								if (vCellHeight < vEvenCellFontSize + 4) {
									vInfiniteValueCellText.setHeight(vEvenCellFontSize + 4);
								} else {
									vInfiniteValueCellText.setHeight(vCellHeight);
								}
							}
							vRowList.add(vInfiniteValueCellText);
							
						}
					}//if
					
					// Numeric cells: the base cell shows non-negative values, a second cell the negative ones
					if (TelbetixUtility.isNumericObject(vColumns[i].getOgg()) && !vJumpBgOverride && !iReport.isNoColor()) 
						{
	
						JRExpression vTestExpr = vEvenCellText.getPrintWhenExpression();
						JRStyle vCellStyle = vEvenCellText.getStyle();
						// With no earlier condition, the base cell also excludes infinite values
						// and gets the numeric colour.
						if (vTestExpr == null) {
							vEvenCellText.setBackcolor(ReportUtility.COLOR_OBJ_NR);
							
							String vPositiveNumberExprString = "new Boolean(!(" + vInfinityCondition + ") && ("+ vPositiveCondition +"))";
							
							JRDesignExpression vPositiveNumberExpr = new JRDesignExpression();
							vPositiveNumberExpr.setValueClassName("java.lang.Boolean");
							vPositiveNumberExpr.setText(vPositiveNumberExprString);
							vEvenCellText.setPrintWhenExpression(vPositiveNumberExpr);
	
						} 
						else {
							String vExistentcondition = null;
							if (vTestExpr != null)
								vExistentcondition = vTestExpr.getText();
							// An earlier condition is chained by calling booleanValue on it, so it
							// must evaluate to a Boolean; text X becomes new Boolean((positive)
							// &&((X).booleanValue())).
							String vPositiveNumberExprString = "new Boolean((" + vPositiveCondition + ") &&("+
								(vExistentcondition != null ? "("+vExistentcondition +").booleanValue()" : "Boolean.TRUE.booleanValue()")
								+ "))";
	
							 JRDesignExpression vPositiveNumberExpr = new JRDesignExpression();
							vPositiveNumberExpr.setValueClassName("java.lang.Boolean");
							vPositiveNumberExpr.setText(vPositiveNumberExprString);
							vEvenCellText.setPrintWhenExpression(vPositiveNumberExpr);
						}
	
						String vExistentcondition = null;
						if (vTestExpr != null)
							vExistentcondition = vTestExpr.getText();
						String vNegativeNumberExprString = "new Boolean((" + vNegativeCondition + ") &&("+
							(vExistentcondition != null ? "("+vExistentcondition +").booleanValue()" : "Boolean.TRUE.booleanValue()")
							+ "))";
	
						JRDesignExpression vNegativeNumberExpr = new JRDesignExpression();
						vNegativeNumberExpr.setValueClassName("java.lang.Boolean");
						vNegativeNumberExpr.setText(vNegativeNumberExprString);
						// The negative cell copies the base cell's style, and, like every stacked
						// cell, its X, Y and height rule.
						JRDesignElement vNegativeValueCellText = getTableTextCell(vColumns[i], vColumns[i].getCod(), vWidth, vFontSize, vCellHeight, iReport.isCreateCellBorder());
						if (vCellStyle!=null){
							vNegativeValueCellText.setStyle(vCellStyle);
						}//if
						if (!iReport.isNoColor()) {
						vNegativeValueCellText.setBackcolor(ReportUtility.COLOR_OBJ_NR_NEGATIVE);
						}// if
						vNegativeValueCellText.setPrintWhenExpression(vNegativeNumberExpr);
						vNegativeValueCellText.setX(vXOffset);
						vNegativeValueCellText.setY(0);
						if (vNegativeValueCellText instanceof JRDesignTextElement) {
							int vEvenCellFontSize = ((JRDesignTextElement) vNegativeValueCellText).getFontSize();
							if (vCellHeight < vEvenCellFontSize + 4) {
								vNegativeValueCellText.setHeight(vEvenCellFontSize + 4);
							} else {
								vNegativeValueCellText.setHeight(vCellHeight);
							}
						}
						
						// Extra cells of a column are added to the list before its base cell.
						vRowList.add(vNegativeValueCellText);
					}// if
					
					vRowList.add(vEvenCellText);
				}// for
				// The offset advances by the full slice even when the cell was cut, which is what
				// drops the remaining columns.
				vXOffset += vColSlice[i];
			}// if
		}// for

		// toArray with a presized array yields a JRDesignElement[] in list order.
		vRowArr = (JRDesignElement[]) vRowList.toArray(new JRDesignElement[vRowList.size()]);
		return vRowArr;
	}// createJasperDetailArrFromLoocupData

	/**
	 * Creates the table variables for the given group name
	 * 
	 * @return the variables of the group
	 */
	public JRDesignVariable[] createJasperVariableArrFromLoocupData(String aGroupName) {
		// Builds a group named aGroupName when the name is non-empty and passes it to the group
		// overload; a null or empty name passes a null group.
		String vGroupName = "";
		JRDesignGroup vGroup = null;
		if (aGroupName != null && !"".equalsIgnoreCase(aGroupName)) {
			vGroupName = aGroupName + "_";
			vGroup = new JRDesignGroup();
			vGroup.setName(aGroupName);
		}// if
		return createJasperVariableArrFromLoocupData(vGroup);
	}// createJasperVariableArrFromLoocupData

}// class
