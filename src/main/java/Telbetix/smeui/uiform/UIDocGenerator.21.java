/*
 * Turns a grid XML element into one PDF table. It first finds the grid data, either fetched
 * through a named function or nested in the element, and wraps it in a UIGridXmlObject. It then
 * sets each column's width from its longest content and adds one styled header cell per visible
 * column. After that it adds one cell per row and visible column. A value containing "::IMG"
 * becomes a scaled image cell, a column whose object type starts with "V2SI/NO" becomes a centred
 * "V" or blank mark, and any other value becomes padded text coloured by the column's object type.
 */
package Telbetix.smeui.uiform;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiform.sch.UIPdfSchGenerator;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UICommonUtilities;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.BaseFont;
import java.awt.Color;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import org.dom4j.Element;

/**
 * Abstract Thread-based generator whose shown member is a static helper that builds PDF tables
 * from grid XML, with cell colours supplied by the caller.
 */
abstract public class UIDocGenerator extends Thread implements UIGeneratorInterface {

    /**
     * Returns a one-element array holding the built table. The colour arguments are used as
     * follows: border, header text, header background, cell background, plain cell text, text for
     * typed columns, and text for numeric columns. Font, width, image and cell-construction
     * failures inside the loops are logged and do not stop the build.
     */
    protected static Table[] buildTableFromXml(Element aEl, Color aCellBorderDefaultColor, Color aColumnHeaderFg, Color aColumnHeaderBg, Color aCellDefaultBg, Color aCellDefaultFg, Color aCellDefaultObjFg, Color aCellDefaultObjNR) throws BadElementException {    //PREPARE VARIABLES
        Element vSub = aEl; //ForTit
        vSub.attributeValue("Tit", "No tit.");
        //Ora prendo i dati dalla funzione e/o dal codice;
        Element vDataEl = aEl.element("Dati");
        // dom4j returns null for a missing element, so aEl must contain "Dati" or this line throws
        // NullPointerException; vFunz is null when the Funzione attribute is absent.
        String vFunz = vDataEl.attributeValue("Funzione");

        // Only an empty "Dati" that names a Funzione is fetched through that function; otherwise a
        // nested "UiTelbetix" element is expected inside "Dati".
        if (aEl.element("Dati").elements().size() < 1 && vFunz != null) {
            // The function's result replaces vDataEl entirely and becomes the grid source.
            vDataEl = UIPdfSchGenerator.retrieveXml(vFunz); //Prendo la tabella
        } //endif e soprattutto, posso avere una tabella
        else {
            // If "Dati" has children but no "UiTelbetix", vDataEl becomes null and the asXML call
            // below fails.
            vDataEl = aEl.element("Dati").element("UiTelbetix");
        } //endif ho già la tabella in mano

        Element vTableEl = vDataEl;
        // The element is serialised and parsed into a fresh document, so the grid object reads its
        // own copy rather than the caller's tree.
        UIGridXmlObject vGrid = new UIGridXmlObject(UIXmlUtilities.buildDocumentFromXmlString(vTableEl.asXML()));

        // Only visible columns are kept; their order fixes the order of headers, width weights and
        // body cells.
        ArrayList<UIGridColumn> vColList = new ArrayList<UIGridColumn>(Arrays.asList(vGrid.getVisibleColumns())); //label
        ArrayList<UIGridRow> vRowList = new ArrayList<UIGridRow>(Arrays.asList(vGrid.getRows())); //rows

        // Holds each column's object type; it is filled by the header loop and read by the body
        // loop, so the header loop must run first.
        String[] vTipCol = new String[vColList.size()];

        // Column count equals the visible column count, because addCell fills cells row by row and
        // each row must contain exactly that many cells.
        Table vTable = new Table(vColList.size());
        vTable.setConvert2pdfptable(true);
        vTable.setAutoFillEmptyCells(true);
        vTable.setDefaultVerticalAlignment(5);
        vTable.setDefaultCellBorderColor(aCellBorderDefaultColor);
        vTable.setWidth(99f);

        //Node list of maxlenght
        Integer[] vAbsLength = vGrid.getColumnsMaxLength(vGrid.getVisibleColumnsName()); //mi fido che siano nell'ordine giusto!
        // Widths are each column's share of the summed max lengths; for example, lengths 10, 30
        // and 60 give a total of 100 and weights 0.1, 0.3 and 0.6.
        float vTot = 0;
        for (int i = 0; i < vAbsLength.length; i++) {
            vTot += vAbsLength[i];
        }//for columns
        float[] vFloatWeight = new float[vAbsLength.length];
        for (int i = 0; i < vFloatWeight.length; i++) {
            vFloatWeight[i] = vAbsLength[i] / vTot;
        }//for widths

        //column widths
        try {
            vTable.setWidths(vFloatWeight);
        } catch (DocumentException ex1) {
            // A rejected width array is only logged, and the table keeps its previous widths.
            LogManager.error(ex1);
        }

        Font vHeaderFont = null;
        try {
            // Embedded 8pt bold Helvetica in CP1252; if creating it fails, the font stays null and
            // each header falls back to a FontFactory font with the same size and style.
            vHeaderFont = new com.lowagie.text.Font(BaseFont.createFont("Helvetica", BaseFont.CP1252, true), 8, Font.BOLD, aColumnHeaderFg);
        } catch (DocumentException ex) {
            LogManager.error(ex);
        } catch (IOException ex) {
            LogManager.error(ex);
        }
        // A 2pt font in the header background colour, so padding drawn with it adds height without
        // showing.
        Font vHideFont = FontFactory.getFont("Helvetica", 2, Font.NORMAL, aColumnHeaderBg);

        //table headers
        for (int i = 0; i < vColList.size(); i++) {
            UIGridColumn vCol = vColList.get(i);
            String vName = vCol.getTxt();
            vTipCol[i] = vCol.getOgg();
            UIStyledPhrase vColHead = new UIStyledPhrase(vName, vHeaderFont != null ? vHeaderFont : FontFactory.getFont("Helvetica", 8, Font.BOLD, aColumnHeaderFg));
            // Appends an invisible line break and space, giving every header an extra short line
            // of spacing.
            vColHead.add("\n".concat(" "), vHideFont);

            Cell vColHeadCell = new Cell(vColHead);
            vColHeadCell.setVerticalAlignment(5);
            vColHeadCell.setHorizontalAlignment(1);
            vColHeadCell.setBackgroundColor(aColumnHeaderBg);

            vTable.addCell(vColHeadCell);
        }//fine headers
        // Marks every cell added so far as the table's header rows.
        vTable.endHeaders();

        //attribute cell
        Font vBodyFont = null;
        try {
            vBodyFont = new com.lowagie.text.Font(BaseFont.createFont("Helvetica", BaseFont.CP1252, true), 8, Font.NORMAL, aCellDefaultFg);
        } catch (DocumentException ex) {
            LogManager.error(ex);
        } catch (IOException ex) {
            LogManager.error(ex);
        }

        // The row index i is also the row number passed to getValueForCell.
        for (int i = 0; i < vRowList.size(); i++) { //per ogni rigo
            UIGridRow vRow = vRowList.get(i);
            for (int j = 0; j < vColList.size(); j++) { //per ogni colonna
                String vFieldType = vTipCol[j];
                // Placeholder cell; it stays in place if the image branch fails before replacing
                // it.
                Cell vCell = new Cell(new UIStyledPhrase(" ")); //normal
                //Colori
                Color vBgColor = aCellDefaultBg;
                Color vFgColor = aCellDefaultFg;

                // The column is fetched again from the grid by its code, and that code then
                // selects the cell value.
                UIGridColumn vCol = vGrid.getColumnByCode(vColList.get(j).getCod()); //calcolo id colonna

                String vValue = vGrid.getValueForCell(i, vCol.getCod());
                //Se c'è si::IMage
                if (vValue != null && vValue.trim().indexOf("::IMG") > -1) {
                    // The raw value is put in a text cell first, so if the image cannot be loaded
                    // the cell shows the spec text instead.
                    Phrase vCellPhrase = new Phrase(vValue, vBodyFont);
                    try {
                        vCell = new Cell(vCellPhrase);                          //testo
                    } catch (BadElementException ex1) {
                        LogManager.error(ex1);
                    }
                    String[] IMG_KEYS = new String[]{"P(", "H(", "W("};
                    String vKeyToSearch;
                    String vTempValue;
                    // The spec is split with keys "P(", "H(", "W(" and terminator ")"; the loop
                    // then copies key index 0, 1, 2 into vP, vH, vW.
                    Hashtable vTableValue = UICommonUtilities.getTableValueFromSpec(vValue, IMG_KEYS, ")");
                    String vP = null;
                    String vH = null;
                    String vW = null;
                    for (int k = 0; k < IMG_KEYS.length; k++) {
                        vKeyToSearch = IMG_KEYS[k];
                        vTempValue = (String) vTableValue.get(vKeyToSearch);
                        if (MainApplication.DEBUG && vValue != null) {
                            LogManager.logSYSOUT("vKey= " + vKeyToSearch + "\t vValue= " + vTempValue);
                        }//ifDebug
                        //Value
                        switch (k) {
                            case 0:
                                vP = vTempValue;
                                break;
                            case 1:
                                vH = vTempValue;
                                break;
                            case 2:
                                vW = vTempValue;
                                break;
                        }//end switch
                    } //endfor for tutti i keys
                    int vPIndex = vValue.indexOf("P(");
                    int vHIndex = vValue.indexOf("H(");
                    int vWIndex = vValue.indexOf("W(");

                    int vLastIndex = -1;
                    int vEndOfSpecIndex = -1;
                    if (vPIndex > vHIndex && vPIndex > vHIndex) {
                        vLastIndex = vPIndex;
                    } else if (vWIndex > vPIndex && vWIndex > vHIndex) {
                        vLastIndex = vWIndex;
                    } else if (vHIndex > vPIndex && vHIndex > vWIndex) {
                        vLastIndex = vHIndex;
                    }

                    try {

                        //Qui devo cercare le variabili!!!!!
                        vP = UIVariableManager.resolveVariables(vP);
                        // The path has its variables resolved before loading; a bad URL or a read
                        // error is logged and the text cell is kept.
                        Image vImg = Image.getInstance(vP);
                        //Prima di load devo leggere altezza e larghezza e fare scaleToFit
                        //Ridimensiono l'img prendendo un alchè

                        //Height desiderato
                        float vWidth = 30;                                                 //default 30
                        float vHeight = 30;                                                //default 30
                        float vRateImg = 1;                                                //default rate immagine da ridim per integrare testi
                        try {
                            vImg.width();
                            // The width is the smaller of the requested and the natural width:
                            // W(60) on a 40-wide image gives 40. A missing W makes parseFloat
                            // throw NullPointerException, which is logged, and the width stays 30.
                            vWidth = Math.min(Float.parseFloat(vW), vImg.width());

                        } catch (NumberFormatException | NullPointerException e) {
                            LogManager.error(e);
                        }//endtry-catch
                        try {
                            vImg.height();
                            // The same rule applies to height, but a missing or non-numeric H is
                            // ignored silently and leaves 30.
                            vHeight = Math.min(Float.parseFloat(vH), vImg.height());
                        } catch (NumberFormatException | NullPointerException e) {
                        }//endtry-catch
                        // scaleToFit keeps the aspect ratio: a 40x40 image limited to 30 wide and
                        // 20 high becomes 20x20.
                        vImg.scaleToFit(vWidth, vHeight);
                        vImg.setAlignment(5);

                        float vSHeight = vImg.scaledHeight();
                        // With vRateImg at 1, vPos equals vHeight, so the second scaleToFit uses
                        // the same bounds.
                        float vPos = vHeight * vRateImg;
                        vImg.scaleToFit(vWidth, vPos);
                        float vLeading = vSHeight * vRateImg;

                        vCell = new Cell(vImg);
                        vTable.setDefaultHorizontalAlignment(1);
                        vTable.setAutoFillEmptyCells(true);
                    } catch (BadElementException ex) {
                        LogManager.error(ex);
                    } catch (MalformedURLException ex) {
                        LogManager.error(ex);
                    } catch (IOException ex) {
                        LogManager.error(ex);
                    }

                } else {
                    // The hide font is rebuilt in the cell background colour so the padding chunks
                    // around the value blend into the cell.
                    vHideFont = FontFactory.getFont("Helvetica", 2, Font.NORMAL, vBgColor);
                    Font vStringFont = (vBodyFont != null ? vBodyFont : FontFactory.getFont("Helvetica", 8, Font.NORMAL, vFgColor));
                    // The phrase is an invisible "-", then the value, then an invisible line
                    // break.
                    UIStyledPhrase vCellValue = new UIStyledPhrase(new Chunk("-", vHideFont));
                    vCellValue.add(vValue, vStringFont);
                    vCellValue.add("\n".concat(" "), vHideFont);

                    int vAlign = 0; //Allineo a sinistra
                    //Se booleano
                    if (vFieldType.startsWith("V2SI/NO")) {
                        vAlign = 1; //Allineo al centro
                        vCellValue = new UIStyledPhrase(new Chunk(" ", vStringFont)); //normal
                        if ("1".equalsIgnoreCase(vValue) || UIXmlUtilities.isPositiveAttribute(vValue)) {
                            vCellValue = new UIStyledPhrase(new Chunk("V", vStringFont));
                        }
                        //Creo la cella...
                        if (vCellValue != null) {
                            vCell = new Cell(vCellValue);
                        } else {
                            vCell = new Cell();
                        }
                        vTable.setDefaultCellBackgroundColor(vBgColor);
                        // Alignment is applied through the table's default horizontal alignment,
                        // not set on the cell itself.
                        vTable.setDefaultHorizontalAlignment(vAlign);
                        vTable.setDefaultCellBorder(15);
                        vTable.setAutoFillEmptyCells(true);
                        vCellValue.font().setColor(vFgColor);
                    } //colori bitonali anche per numeri
                    //da aggiungere una condizione qui sopra!
                    else { //campi di testo WYSIWYG + AV (idRaw + Desc)
                        //Colori
                        if (TelbetixUtility.isNumericObject(vFieldType)) {
                            vFgColor = aCellDefaultObjNR; //numerici
                            vAlign = 2; //Allineo a destra
                        } else if (!"".equalsIgnoreCase(vFieldType)) {
                            vFgColor = aCellDefaultObjFg;
                        } //con avSimboli

                        //Creo la cella...
                        vTable.setDefaultCellBackgroundColor(vBgColor);
                        vTable.setDefaultHorizontalAlignment(vAlign);
                        vTable.setDefaultCellBorder(15);
                        vTable.setAutoFillEmptyCells(true);
                        vCell = new Cell(vCellValue);
                        vCellValue.font().setColor(vFgColor);
                    }//fine non booleani
                }
                // Every cell, whether text, mark or image, gets the same vertical alignment before
                // it is added at the next free position.
                vCell.setVerticalAlignment(4);
                vTable.addCell(vCell);
            } //end:for delle celle

        } //end:for per ogni riga

        // Only one table is ever built, so the array always has length one.
        return new Table[]{vTable};
    } // end:buildTableFromXml

}
