/*
 * Builds JasperReports design pieces from a grid description: a footer row of totals for each
 * column, crosstab XML built from a grid XML document, and design elements parsed from JRXML
 * fragments. The footer builder makes two passes over the grid's columns. The first maps each
 * column that has a total to a Jasper variable expression, so formula columns can refer to totals
 * computed before them. The second lays the printed columns left to right within the available
 * width and emits one bold text field for each column that has a total. The fields iGridXmlObject,
 * iReport, iColumnToPrintArr, iShowTotal and iMatrixColsSlice are shared state that must be set
 * before the footer is built. All crosstab entry points end in createJasperXmlFromLoocupXml, which
 * appends one cell per "Colonna" element found under "Griglia".
 */
package Telbetix.smeui.uireportmodule;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.NumberUtils;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlDigester;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Classe che implementa una griglia Loocup attraverso un report CROSSTAB di Jasper
 */
public class TableDriver {

    //numero minimo di caratteri per colonna (disattivato se <= 0)
    public static int MIN_COLUMN_SLICE = -1;

    /**
     * Grid model that supplies the columns, their formulas and the visible-column lists; the
     * footer method dereferences it at its start, so it must be non-null before that call.
     */
    UIGridXmlObject iGridXmlObject = null;
    /**
     * Codes of the columns to print; when non-null and non-empty they replace the setup-filtered
     * visible columns as the footer's column set, and they are the default list for the
     * five-argument createMultiColumnDetail.
     */
    String[] iColumnToPrintArr = null;
    /**
     * When true the footer is built even without a group name, giving the report-wide totals; when
     * false and no group name is passed, the footer method returns null.
     */
    boolean iShowTotal = false;

    /**
     * Report context that supplies the font-size table, the width overrides from getLunRepTable,
     * the cell heights, the base font and the column width type; the footer method reads these
     * without null checks on iReport itself.
     */
    AbstractReport iReport = null;
    //Corrispondenza codice colonna-larghezza
    Hashtable iMatrixColsSlice = new Hashtable();

    /**
     * Ritorna gli elementi del footer di riepilogo (totali) per ogni colonna
     * 
     * @param aAvailableWidth
     * @param aBackGroundColor
     * @param aGroupName
     * @param aFontMaxSize
     */
    public JRDesignElement[] createJasperSummaryFooterArrFromLoocupData(int aAvailableWidth, Color aBackGroundColor, String aGroupName, int aFontMaxSize) {
        // Maps a column code to the expression text actually placed in the footer during the
        // layout pass, so a later formula column reuses what was emitted; it is consulted before
        // vFormulaTable.
        Hashtable vTableReqTot = new Hashtable();
        // A group footer prefixes variable names with the group name and an underscore, e.g. group
        // "G1" and column "C1" give "$V{G1_C1_" + operation + "}", while the general total uses
        // "$V{C1_" + operation + "}".
        String vGroupPrefix = "";
        if (aGroupName != null && !"".equalsIgnoreCase(aGroupName)) {
            vGroupPrefix = aGroupName + "_";
        }
        // Remains null, and null is returned, when neither a general total nor a group footer is
        // requested.
        JRDesignElement[] vCFtRowArr = null;
        iGridXmlObject.getXmlDocument();

        //SI è TOTALE GENERALE
        if (iShowTotal || StringUtility.isNotEmptyString(aGroupName)) {
            // First pass: column code to Jasper expression, filled in column order, so a formula
            // can only resolve references to columns that come earlier in getColumns().
            Hashtable vFormulaTable = new Hashtable();
            //Ciclo per formule (per gestire formule concatenate)
            UIGridColumn[] vTotColArr = iGridXmlObject.getColumns();
            // Walks the whole array returned by getColumns(), not the printed subset chosen later,
            // so formulas may refer to totals of columns that are not printed.
            for (int i = 0; i < vTotColArr.length; i++) {
                UIGridColumn column = vTotColArr[i];
                if (column != null) {
                    String vFormula = column.getFormula();
                    String vColCod = column.getCod();
                    String vColOgg = column.getOgg();
                    String vColOperReq = getColTotOper(vColCod);

                    //Se è numerica e abbiamo operazione di Totale oppure Conteggio-Righe
                    if ((TelbetixUtility.isNumericObject(vColOgg) && vColOperReq != null) || "COUNT".equalsIgnoreCase(vColOperReq)) {
                        if (vFormula != null) {
                            boolean vChangedFormula = false;
                            // Default expression for a formula column: the variable prefix + code
                            // + "_Formula", used when the formula has no bracketed reference or
                            // its first reference cannot be resolved.
                            String vColFormulaExpr = "$V{" + vGroupPrefix + vColCod + "_Formula}";
                            String vColInFormulaName = null;
                            // Replaces one "[name]" at a time with that column's expression plus
                            // ".doubleValue()"; with A mapped to "$V{X}" and B to "$V{Y}",
                            // "[A]/[B]" becomes "$V{X}.doubleValue()/$V{Y}.doubleValue()". The
                            // loop stops when no bracket remains, or sets the formula to null when
                            // a name has no entry.
                            while (true) {
                                //Cerca nome colonna che è dentro questa formula
                                vColInFormulaName = StringUtility.substringBetween(vFormula, "[", "]");
                                if (StringUtility.isEmptyString(vColInFormulaName)) {
                                    break;
                                }

                                String vColInFormulaValue = (String) vFormulaTable.get(vColInFormulaName);
                                if (vColInFormulaValue == null) {
                                    vFormula = null;
                                    break;
                                }
                                vFormula = StringUtility.replace(vFormula, "[" + vColInFormulaName + "]", vColInFormulaValue + ".doubleValue()");
                                vChangedFormula = true;
                            }
                            // A formula that had at least one reference substituted and then hit
                            // an unresolved one is skipped and never stored, so any later formula
                            // that refers to it also fails to resolve. If the very first reference
                            // is unresolved, nothing was substituted, and the column falls back to
                            // its _Formula variable.
                            if (vFormula == null && (vChangedFormula || vColFormulaExpr == null)) {
                                continue;
                            }
                            String vFootTextExpr = null;
                            if (!vChangedFormula) {
                                vFootTextExpr = vColFormulaExpr;
                            } else {
                                // The substituted arithmetic is wrapped in new Double(...) so that
                                // the stored expression evaluates to a Double object.
                                vFootTextExpr = "new Double(" + vFormula + ")";
                            }
                            vFormulaTable.put(vColCod, vFootTextExpr);
                        } else {
                            // Non-formula column: the expression names a variable built from the
                            // prefix, the column code and the operation name returned by
                            // getRightOperationFromDelphiOper.
                            String vOper = getRightOperationFromDelphiOper(vColOperReq);
                            //Aggiungo i campi
                            for (int j = 2; j < 3; j++) {
                                String vFootTextExpr = null;
                                if ("COUNT".equalsIgnoreCase(vColOperReq)) {
                                    // COUNT uses Jasper's built-in counters: REPORT_COUNT for the
                                    // general total, or the group's counter such as "$V{G1_COUNT}"
                                    // for group G1.
                                    if ("".equalsIgnoreCase(vGroupPrefix)) {
                                        vFootTextExpr = "$V{REPORT_COUNT}";
                                    } else {
                                        vFootTextExpr = "$V{" + aGroupName + "_COUNT}";
                                    }
                                } else {
                                    vFootTextExpr = "$V{" + vGroupPrefix + vColCod + "_" + vOper + "}";
                                }
                                vFormulaTable.put(vColCod, vFootTextExpr);
                            }
                        }
                    }
                }
            }
            // Second pass: choose the printed columns and compute their pixel widths.
            int[] vColSlice = null;
            UIGridColumn[] vColumns = null;
            // With an explicit list, the columns come from getColumns(codes, true). Otherwise both
            // the visible codes and the visible columns are filtered through
            // checkColumnVisibilityWithSetup, because getColumnSlice takes codes while the layout
            // loop takes column objects.
            if (iColumnToPrintArr != null && iColumnToPrintArr.length > 0) {
                vColumns = iGridXmlObject.getColumns(iColumnToPrintArr, true);
                vColSlice = new int[vColumns.length];
                vColSlice = ReportUtility.getColumnSlice(vColSlice, aAvailableWidth, iColumnToPrintArr, iReport, iGridXmlObject);
            } else {
                String[] vColsCode = iGridXmlObject.getVisibleColumnsName();
                vColsCode = checkColumnVisibilityWithSetup(vColsCode);
                vColumns = iGridXmlObject.getVisibleColumns();
                vColumns = checkColumnVisibilityWithSetup(vColumns);
                vColSlice = new int[vColumns.length];
                vColSlice = ReportUtility.getColumnSlice(vColSlice, aAvailableWidth, vColsCode, iReport, iGridXmlObject);
            }
            // One slot per printed column; a slot stays null when its column is skipped or has no
            // total, so callers receive an array with null entries at those positions.
            vCFtRowArr = new JRDesignElement[vColumns.length];

            int vFontSize = evaluateFontSize(vColumns, vColSlice, true);
            // The "SU" entry of the font table sets the summary font size directly; without it,
            // the estimate from evaluateFontSize is capped at aFontMaxSize. "DT" is the detail
            // size, read for the check below.
            Integer vDim = iReport.getFontDimTable() != null ? (Integer) iReport.getFontDimTable().get("SU") : null;
            Integer vDimDet = iReport.getFontDimTable() != null ? (Integer) iReport.getFontDimTable().get("DT") : null;
            //Controllo se nel setup c'è un valore specifico altrimenti si limita al massimo
            if (vDim != null) {
                vFontSize = vDim.intValue();
            } else if (vFontSize > aFontMaxSize) {
                LogManager.logSYSOUT("Font definito " + vFontSize + ", override a max=" + aFontMaxSize);
                vFontSize = aFontMaxSize;
            }
            //Il riepilogo non usa lo stesso font del dettaglio
            if (vDimDet != null && vDimDet.intValue() == vFontSize) {
                vFontSize = Math.max(1, vDimDet.intValue() - 1);
            }
            Hashtable vOverrideLunTable = iReport.getLunRepTable();

            // Pixel width of one character at the chosen size; it converts character-count widths
            // from setup into pixels.
            int vFontPix = ReportUtility.getFontDimToPix(vFontSize, iReport.getBaseFont());
            //Applico le larghezze da setup
            for (int i = 0; i < vColSlice.length; i++) {
                if (MainApplication.DEBUG) {
                    UIReportGenerator.log(false, "colonna " + vColumns[i].getCod() + " " + vColumns[i].getTxt() + " lun=" + vColumns[i].getLun() + " Calcolato= " + vColSlice[i]);
                }
                Integer vWidth = null;
                String vColCod = vColumns[i].getCod();//CODICE colonna originale
                // The override table from getLunRepTable is dereferenced without a check, so it
                // must be non-null.
                String vOverrideLun = (String) vOverrideLunTable.get(vColCod);
                if (vOverrideLun != null && !"".equalsIgnoreCase(vOverrideLun)) {
                    try {
                        //Precedenza alla larghezza presente in setup
                        vWidth = new Integer(vOverrideLun);
                        int vNewWidth = vWidth.intValue() * vFontPix;
                        vWidth = new Integer(vNewWidth);
                    } catch (NumberFormatException e) {
                        vWidth = (Integer) iMatrixColsSlice.get(vColCod);
                    }
                } else {
                    vWidth = (Integer) iMatrixColsSlice.get(vColCod);
                }
                if (vWidth != null) {
                    vColSlice[i] = vWidth.intValue();
                    UIReportGenerator.log(false, "ColsWidth da setup=" + vWidth.intValue());
                }
                //Controllo se la colonna è sotto la larghezza minima
                if (MIN_COLUMN_SLICE > 0 && vColSlice[i] < MIN_COLUMN_SLICE * vFontPix && (!AbstractReport.COL_WID_TYPE_FITPAGE.equalsIgnoreCase(iReport.getColsWidthType()))) {
                    vColSlice[i] = MIN_COLUMN_SLICE * vFontPix;

                }
            }
            Hashtable vCellHeightTable = iReport.getCellHeightDimTable();
            // Cell height is the font size plus 4, raised to the "SU" entry of the cell height
            // table when that is larger: font 8 gives 12, and a table value of 15 makes it 15.
            int vCellHeight = vFontSize + 4;
            if (vCellHeightTable != null) {
                Integer vCHInt = (Integer) vCellHeightTable.get("SU");
                if (vCHInt != null && vCellHeight < vCHInt.intValue()) {
                    vCellHeight = vCHInt.intValue();
                }
            }
            // Running x position; each column advances it, so footer fields line up under their
            // columns.
            int vXOffset = 0;
            for (int i = 0; i < vColumns.length; i++) {
                int vWidth = vColSlice[i];
                //1-Controllo se questa colonna ci rientra nel rigo intero
                if ((vXOffset + vColSlice[i]) <= aAvailableWidth) {
                    vWidth = vColSlice[i];
                } else {
                    if (vXOffset < aAvailableWidth) {
                        vWidth = aAvailableWidth - vXOffset - 1;
                    } else {
                        continue;
                    }
                }
                //Estraggo informazioni da utilizzare
                if (vWidth > 0) {
                    String vColCod = vColumns[i].getCod();//CODICE colonna originale
                    ReportUtility.getCleanedColumnTxt(vColumns[i]);
                    String vColOgg = vColumns[i].getOgg();
                    String vColFormula = vColumns[i].getFormula();
                    int vYOffset = 0;
                    // vYOffset is reset for each column and read before it is advanced, so every
                    // footer field is placed at y 0.
                    int vHeight = 15;
                    String vColOperReq = getColTotOper(vColCod);
                    if ((TelbetixUtility.isNumericObject(vColOgg) && vColOperReq != null) || "COUNT".equalsIgnoreCase(vColOperReq)) {
                        // Same substitution as the first pass, but each reference is looked up
                        // first among expressions already emitted in this pass, then in
                        // vFormulaTable.
                        if (vColFormula != null) {
                            boolean vChangedFormula = false;
                            String vColFormulaExpr = "$V{" + vGroupPrefix + vColCod + "_Formula}";
                            String vColInFormulaName = null;
                            while (true) {
                                //Cerca nome colonna che è dentro questa formula
                                vColInFormulaName = StringUtility.substringBetween(vColFormula, "[", "]");
                                if (StringUtility.isEmptyString(vColInFormulaName)) {
                                    break;
                                }
                                String vColInFormulaValue = (String) vTableReqTot.get(vColInFormulaName);
                                if (vColInFormulaValue == null) {
                                    vColInFormulaValue = (String) vFormulaTable.get(vColInFormulaName);
                                }

                                if (vColInFormulaValue == null) {
                                    vColFormula = null;
                                    break;
                                }
                                vColFormula = StringUtility.replace(vColFormula, "[" + vColInFormulaName + "]", vColInFormulaValue + ".doubleValue()");
                                vChangedFormula = true;
                            }
                            // After a partial substitution fails, the column still takes its full
                            // slice of horizontal space but its slot stays null; an unresolved
                            // first reference instead emits the _Formula variable.
                            if (vColFormula == null && vChangedFormula) {
                                vXOffset += vColSlice[i];
                                continue;
                            }
                            JRDesignTextField vFootText = new JRDesignTextField();
                            JRDesignExpression vFootTextExpr = new JRDesignExpression();
                            vFootTextExpr.setValueClassName("java.lang.Double");
                            if (!vChangedFormula) {
                                vFootTextExpr.setText(vColFormulaExpr);
                            } else {
                                vFootTextExpr.setText("new Double(" + vColFormula + ")");
                            }
                            vFootText.setX(vXOffset);
                            vXOffset += vWidth;
                            vFootText.setY(vYOffset);
                            vFootText.setWidth(vWidth);
                            vFootText.setFontSize(vFontSize);
                            vFootText.setHeight(vCellHeight);
                            vFootText.setHorizontalAlignment((byte) 3);
                            vFootText.setRightPadding(2);
                            vFootText.setLeftPadding(2);
                            vFootText.setVerticalAlignment((byte) 1);
                            vFootText.setMode((byte) 1);
                            vFootText.setBackcolor(aBackGroundColor);
                            vFootText.setBold(true);
                            vFootText.setExpression(vFootTextExpr);
                            vFootText.setBlankWhenNull(true);
                            vFootText.setPdfEmbedded(true);
                            vFootText.setPdfFontName(ReportUtility.PDF_FONT_NAME);
                            // The pattern is built from the column using the Windows decimal and
                            // thousand separators; formula fields get no pattern when it is null.
                            String vPattern = ReportUtility.getPattern(vColumns[i], NumberUtils.getWindowsDecimalSeparator(), NumberUtils.getWindowsThousandSeparator());
                            if (vPattern != null) {
                                vFootText.setPattern(vPattern);
                            }
                            String vVarType = "";
                            vCFtRowArr[i] = vFootText;
                            // Records the emitted text so that formula columns further right can
                            // build on this column's footer value.
                            vTableReqTot.put(vColCod, vFootText.getExpression().getText());
                            vYOffset += vHeight;//Avanzamento
                        } else {
                            String vOper = getRightOperationFromDelphiOper(vColOperReq);
                            //Aggiungo i campi
                            for (int j = 2; j < 3; j++) {
                                JRDesignTextField vFootText = new JRDesignTextField();
                                JRDesignExpression vFootTextExpr = new JRDesignExpression();
                                vFootTextExpr.setValueClassName("java.lang.Double");
                                if ("COUNT".equalsIgnoreCase(vColOperReq)) {
                                    // COUNT fields switch the value class to Integer, the type of
                                    // Jasper's built-in count variables.
                                    vFootTextExpr.setValueClassName("java.lang.Integer");
                                    if ("".equalsIgnoreCase(vGroupPrefix)) {
                                        vFootTextExpr.setText("$V{REPORT_COUNT}");
                                    } else {
                                        vFootTextExpr.setText("$V{" + aGroupName + "_COUNT}");
                                    }
                                } else {
                                    vFootTextExpr.setText("$V{" + vGroupPrefix + vColCod + "_" + vOper + "}");
                                }
                                vFootText.setX(vXOffset);
                                // Operation fields advance by the full slice, not by the clipped
                                // width used for the field itself.
                                vXOffset += vColSlice[i];
                                vFootText.setY(vYOffset);
                                vFootText.setWidth(vWidth);
                                vFootText.setFontSize(vFontSize);
                                vFootText.setHeight(vCellHeight);
                                vFootText.setHorizontalAlignment((byte) 3);
                                vFootText.setRightPadding(2);
                                vFootText.setLeftPadding(2);
                                vFootText.setVerticalAlignment((byte) 1);
                                vFootText.setMode((byte) 1);
                                vFootText.setBackcolor(aBackGroundColor);
                                vFootText.setBold(true);
                                vFootText.setPdfEmbedded(true);
                                vFootText.setPdfFontName(ReportUtility.PDF_FONT_NAME);
                                vFootText.setExpression(vFootTextExpr);
                                String vVarType = "";
                                vFootText.setBlankWhenNull(true);
                                String vPattern = ReportUtility.getPattern(vColumns[i], NumberUtils.getWindowsDecimalSeparator(), NumberUtils.getWindowsThousandSeparator());
                                // Falls back to "#,##0": thousands grouping with no decimals, so
                                // 1234.6 prints as 1,235.
                                if (vPattern == null) {
                                    vPattern = "#,##0";
                                }
                                vFootText.setPattern(vPattern);
                                vCFtRowArr[i] = vFootText;
                                vTableReqTot.put(vColCod, vFootText.getExpression().getText());
                                vYOffset += vHeight;//Avanzamento
                            }
                        }
                    } else {
                        // Columns without a total still take up their width, so later totals stay
                        // aligned under their own columns.
                        vXOffset += vColSlice[i];
                    }
                }
            }
        }
        // Array of footer fields aligned with the printed columns, or null when no footer was
        // requested.
        return vCFtRowArr;
    }

    /**
     * Ritorna il contenuto di una tabella posizionata
     * <f elemento n="Cella" t="LO">
     * <p />
     * <p1 v="" /><!<br />
     * ---------Classe      LO_QUERY   e   LO_TABLE -------------------->
     * <p2 v="" /><!-- Nome del programma -->
     * <p3 v="" /><!-- Metti a Si  - uno so </p3> - dettaglio -->
     * <p4 v="" /><!-- Uno so -->
     * <p5 v="" /><!-- Struttura o interfaccia -->
     * >
     * <f elemento ="Codice colonna, Ogg colonna, Tipo può essere riga o Colonna" />
     * <f1 v="Codice colonna, Ogg colonna, Tipo può essere riga o Colonna" />
     * 
     * Questo metodo provvede a creare una sola crosstab
     * @param aFunction
     */
    public String createJasperXmlFromLoocupFunction(String aFunction) {
        if (aFunction == null) {
            return null;
        }
        // Each stage returns null on null input: the function string is decoded into an input
        // structure, its XML is read through UIXmlProvider.readXml, parsed with dom4j and then
        // turned into crosstab XML.
        UIFunctionDecoder vDecoder = new UIFunctionDecoder(aFunction);
        if (vDecoder == null) {
            return null;
        }
        UIFunInputStructure vStruct = vDecoder.getFunInput();
        if (vStruct == null) {
            return null;
        }
        String vDocInString = UIXmlProvider.readXml(vStruct);
        if (vDocInString == null) {
            return null;
        }
        // A null document from parsing reaches createJasperXmlFromLoocupXml, which returns null
        // for it.
        Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vDocInString);
        return createJasperXmlFromLoocupXml(vDoc);
    }

    /**
     * Parses the file into a dom4j document and builds the crosstab XML from it; a null parse
     * result gives null.
     */
    public String createJasperXmlFromLoocupXmlFile(File aXmlFile) {
        Document vDoc = UIXmlUtilities.buildDocumentFromXmlFile(aXmlFile);
        return createJasperXmlFromLoocupXml(vDoc);
    }

    /**
     * Uses the grid's own XML document; aGrid is dereferenced directly and must be non-null.
     */
    public String createJasperXmlFromLoocupStruct(UIGridXmlObject aGrid) {
        Document vDoc = aGrid.getXmlDocument();
        return createJasperXmlFromLoocupXml(vDoc);
    }

    public String createJasperXmlFromLoocupXml(Document aXmlDocument) {
        // Base crosstab whose only content is a 250x25 "No data" cell; one cell per grid column is
        // appended to it.
        String vXmlModel = "<crosstab isRepeatColumnHeaders=\"false\">\r\n"
                + "   <whenNoDataCell>\r\n"
                + "       <cellContents>\r\n"
                + "           <staticText>\r\n"
                + "               <reportElement x=\"0\" y=\"0\" width=\"250\" height=\"25\"/>\r\n"
                + "               <text>No data</text>\r\n"
                + "           </staticText>\r\n"
                + "       </cellContents>\r\n"
                + "   </whenNoDataCell>\r\n\r\n"
                + "</crosstab>";
        Element vRet = UIXmlUtilities.buildElementFromString(vXmlModel);
        Document vDoc = aXmlDocument;
        if (vDoc == null) {
            return null;
        }
        Element vRoot = vDoc.getRootElement();
        // The root must have a "Griglia" child, otherwise the next step fails on null; its
        // "Colonna" children become the cells.
        Element vColonneEl = vRoot.element("Griglia");
        //Scorro tutte le colonne per ricavare un cellModel che sia la riga 
        ArrayList vColsList = new ArrayList(vColonneEl.elements("Colonna"));
        Iterator iter = vColsList.iterator();
        while (iter.hasNext()) {
            Element vCol = (Element) iter.next();
            // The Cod attribute defaults to an empty string, which would give the expression
            // "$V{}".
            String vColCod = vCol.attributeValue("Cod", "");
            // Template cell: 20x10, white and opaque, with bottom and right borders; its
            // placeholder expression is replaced below.
            String vXmlColXml = "<crosstabCell width=\"20\" height=\"10\">\r\n"
                    + "   <cellContents backcolor=\"#FFFFFF\" mode=\"Opaque\">\r\n"
                    + "       <box bottomBorder=\"1Point\" rightBorder=\"1Point\"/>\r\n"
                    + "       <textField>\r\n"
                    + "           <reportElement x=\"0\" y=\"0\" width=\"20\" height=\"10\"/>\r\n"
                    + "           <textElement textAlignment=\"Center\" verticalAlignment=\"Middle\"/>\r\n"
                    + "           <textFieldExpression class=\"java.lang.String\">$V{QuantityMesure}</textFieldExpression>\r\n"
                    + "       </textField>\r\n"
                    + "   </cellContents>\r\n"
                    + "</crosstabCell>";
            Element vCellEl = UIXmlUtilities.buildElementFromString(vXmlColXml);
            Element vCellContentsEl = vCellEl.element("cellContents");
            Element vTextFieldEl = vCellContentsEl.element("textField");
            Element vTextFieldExpressionEl = vTextFieldEl.element("textFieldExpression");
            //Inserisco il codice colonna 
            vTextFieldExpressionEl.setText("$V{" + vColCod + "}");
            //Definisco colori in base al tipo di colonna
            if ("NR".equalsIgnoreCase(vCol.attributeValue("Ogg"))) {
                vCellContentsEl.addAttribute("backcolor", "#00FF00");
                vTextFieldEl.addAttribute("textAlignment", "Right");
                vTextFieldExpressionEl.addAttribute("class", "java.lang.Integer");
            } else if (!"".equalsIgnoreCase(vCol.attributeValue("Ogg"))) {
                vCellContentsEl.addAttribute("backcolor", "#00FFFF");
            } else {
                vCol.addAttribute("class", "java.lang.String");
            }
            //Aggiungo la cella
            vRet.add(vCellEl);
        }
        return vRet.asXML();
    }

    /**
     * Wraps the fragment between PRE_DETAIL and POST_DETAIL, loads it with JRXmlLoader and returns
     * the first element of the detail band. A parse error is logged and gives null, and the detail
     * band must have at least one child. The string is encoded with the platform default charset.
     */
    public JRDesignElement fromXmlStringToJasperObject(String aXmlString) {
        JRXmlLoader vWriter = new JRXmlLoader(new JRXmlDigester());
        JasperDesign vDesign = null;
        try {
            String vTot = PRE_DETAIL + aXmlString + POST_DETAIL;
            vDesign = vWriter.loadXML(new ByteArrayInputStream(vTot.getBytes()));
        } catch (JRException ex) {
            LogManager.error(ex);
            UIReportGenerator.log(ex.toString(), false);
        }
        if (vDesign == null) {
            return null;
        }
        JRDesignBand vDetailBand = (JRDesignBand) vDesign.getDetail();
        if (vDetailBand == null) {
            return null;
        }
        return (JRDesignElement) vDesign.getDetail().getChildren().get(0);
    }

    /**
     * Returns a fresh crosstab element that holds only the "No data" cell, the same template
     * createJasperXmlFromLoocupXml starts from.
     */
    private Element getCrosstab(String[][] aMatrix) {
        String vXmlModel = "<crosstab isRepeatColumnHeaders=\"false\">\r\n"
                + "   <whenNoDataCell>\r\n"
                + "       <cellContents>\r\n"
                + "           <staticText>\r\n"
                + "               <reportElement x=\"0\" y=\"0\" width=\"250\" height=\"25\"/>\r\n"
                + "               <text>No data</text>\r\n"
                + "           </staticText>\r\n"
                + "       </cellContents>\r\n"
                + "   </whenNoDataCell>\r\n\r\n"
                + "</crosstab>";
        return UIXmlUtilities.buildElementFromString(vXmlModel);
    }

    /**
     * Prepara il file di destinazione e scorre i nodi Loocup del dettaglio
     * del file di Jasper da precompilare.
     * @param aFileToPreCompile path del file di Jasper da precompilare
     * @param aPreCompiledFile  path del file precompilato
     */
    public void preCompileForJasperToFile(String aFileToPreCompile, String aPreCompiledFile) {
        // Does nothing when there is no source path or the source is missing or unreadable; the
        // destination is created when absent, and a creation failure is logged and ends the
        // method.
        if (aFileToPreCompile == null) {
            return;
        }
        File vOrig = FileUtility.getFile(aFileToPreCompile);
        if (FileUtility.fileExists(vOrig) && vOrig.canRead()) {
            File vDest = FileUtility.getFile(aPreCompiledFile);
            if (!FileUtility.fileExists(vDest)) {
                try {
                    FileUtility.forceMkFile(vDest);
                } catch (IOException ex) {
                    LogManager.error(ex);
                    UIReportGenerator.log(ex.toString(), false);
                    return;
                }
            }
            //watching all Loocup nodes 
            Document vDocument = UIXmlUtilities.buildDocumentFromXmlFile(vOrig);
            if (vDocument == null) {
                return;
            }
            Element vRoot = vDocument.getRootElement();
            Element vDetailEl = vRoot.element("Detail");
            if (vDetailEl == null) {
                return;
            }
            //Mk Iterator over all
            ArrayList vLoocupTagList = new ArrayList(vDetailEl.selectNodes("*[starts-with(name(), 'LO_')]"));
            Iterator iter = vLoocupTagList.iterator();
            while (iter.hasNext()) {
                Element element = (Element) iter.next();
            }
        }
    }

    /**
     * Crea il dettaglio multicolonna con le colonne da stampare impostate.
     * @param aAvailableWidth
     * @param aGroupExplode
     * @param aFontMaxSize
     * @param aColumnDisposition
     * @param aOnlyStatic
     */
    public JRDesignElement[] createMultiColumnDetail(int aAvailableWidth, String aGroupExplode, int aFontMaxSize, int aColumnDisposition, boolean aOnlyStatic) {
        // Delegates using the column list stored in iColumnToPrintArr.
        return createMultiColumnDetail(aAvailableWidth, iColumnToPrintArr, aGroupExplode, aFontMaxSize, aColumnDisposition, aOnlyStatic);
    }

    public JRDesignElement[] createMultiColumnDetail(int aAvailableWidth, String aColumnToPrintArr[], int aFontMaxSize, int aColumnDisposition, boolean aOnlyStatic) {
        // Delegates with the group explode value fixed to "Si".
        return createMultiColumnDetail(aAvailableWidth, aColumnToPrintArr, "Si", aFontMaxSize, aColumnDisposition, aOnlyStatic);
    }

}
