/*
 * Builds PDF layout pieces for an abstract generator that runs as a thread and holds the target
 * document. One instance method works out the percentage to scale an image by so that it fits the
 * page or a given box. A static builder turns a block of text into a table in one of two ways. If
 * the first segment names a valid data function, the table is built from that function's response.
 * Otherwise the text is parsed as pipe-separated rows, with optional header definitions, a width
 * line and image cells. The list helper passes its arguments to an overload that takes an extra
 * integer, with -1 in that slot.
 */
package Telbetix.smeui.uiform;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smedg.utility.TableFromFunctionResponse;
import Telbetix.smeui.uiform.sch.UIPdfSchGenerator;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UICommonUtilities;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import java.awt.Color;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Hashtable;
import org.dom4j.Element;

public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface {

    /**
     * Target document; getCorrectScalePercentage reads its page size and margins, so it must be
     * set before that method is called.
     */
    protected Document iDocument = null;

    /**
     * Tag written with the image key/value debug lines in getParPdfTable.
     */
    protected static String iLogCode = "CDOC";

    /**
     * Padding in points applied to every data and image cell, but not to header cells.
     */
    protected static float TABLECELL_PADDING_TOP = 5;
    protected static float TABLECELL_PADDING_BOTTOM = 5;
    protected static float TABLECELL_PADDING_LEFT = 5;
    protected static float TABLECELL_PADDING_RIGHT = 5;

    /**
     * Returns 100 when the image already fits, else 100 times the smaller of the two fit ratios,
     * so the image shrinks evenly and is never enlarged.
     */
    public float getCorrectScalePercentage(Image aImage, float aMaxH, float aMaxW, float aLeftMargin, float aRightMargin, float aTopMargin, float aBottomMargin) {
        Image vImg = aImage;
        float vHFloat = aMaxH;
        float vWFloat = aMaxW;

        // A requested height below the usable page height is used with the caller's top and bottom
        // margins; otherwise the full page height is used with the document's own margins.
        float vDocHeight = (vHFloat < iDocument.getPageSize().height() - iDocument.topMargin() - iDocument.bottomMargin() ? vHFloat : iDocument.getPageSize().height());
        // Width follows the same rule as height: the requested width with the caller's side
        // margins, or the full page width with the document margins.
        float vDocWidth = (vWFloat < iDocument.getPageSize().width() - iDocument.leftMargin() - iDocument.rightMargin() ? vWFloat : iDocument.getPageSize().width());
        float vDocLB = (vWFloat < iDocument.getPageSize().width() - iDocument.leftMargin() - iDocument.rightMargin() ? aLeftMargin : iDocument.leftMargin());
        float vDocRB = (vWFloat < iDocument.getPageSize().width() - iDocument.leftMargin() - iDocument.rightMargin() ? aRightMargin : iDocument.rightMargin());
        float vDocTB = (vHFloat < iDocument.getPageSize().height() - iDocument.topMargin() - iDocument.bottomMargin() ? aTopMargin : iDocument.topMargin());
        float vDocBB = (vHFloat < iDocument.getPageSize().height() - iDocument.topMargin() - iDocument.bottomMargin() ? aBottomMargin : iDocument.bottomMargin());

        float vAvailableWidth = vDocWidth - vDocLB - vDocRB;
        float vAvailableHeight = vDocHeight - vDocTB - vDocBB;

        // Ratios below 1 mean the image is larger than the space in that direction, e.g. 400
        // available over an 800 wide image gives 0.5.
        float vHeightRatio = vAvailableHeight / vImg.scaledHeight();
        float vWidthRatio = vAvailableWidth / vImg.scaledWidth();

        float vRetFloat = 100;
        // Example: a width ratio of 0.5 and a height ratio of 0.8 give 50, since the tighter
        // direction decides.
        if (vHeightRatio < 1.0 || vWidthRatio < 1.0) {
            if (vHeightRatio > vWidthRatio) {
                vRetFloat = 100 * vWidthRatio;
            } else {
                vRetFloat = 100 * vHeightRatio;
            }
        }
        return vRetFloat;
    }

    /**
     * Returns null when the function response holds no table, or when the parsed text has fewer
     * than two content rows.
     */
    public static PdfPTable getParPdfTable(String aListContent, String aListType, String aListSeparator, Font aFont) {
        PdfPTable vTable = null;
        String aListContent0 = aListContent;
        // The end marker is tested on the trimmed text but cut at its last position in the
        // untrimmed text, so trailing whitespace after it is dropped too.
        if (aListContent0 != null && aListContent0.trim().endsWith("::TAB.END")) {
            aListContent0 = aListContent0.substring(0, aListContent0.lastIndexOf("::TAB.END"));
        }
        // Segments are split at a newline directly followed by the separator; the first segment is
        // always read as the table definition.
        String[] vSplitted = aListContent0.split("\n" + aListSeparator);

        // The definition is wrapped as an empty TAB element so that its attributes, such as Fun,
        // can be read through the XML parser.
        org.dom4j.Element vDefEl = UIXmlUtilities.buildElementFromString("<TAB " + vSplitted[0] + "/>");
        String vDataFunction = "";
        if (vDefEl != null) {
            vDataFunction = vDefEl.attributeValue("Fun", "");
        }
        if (vDataFunction != null && UIFunctionDecoder.isValidSyntaxFormat(vDataFunction)) {
            Font vBodyFont = null;
            Font vHeadFont = null;

            // If font creation fails, the error is logged and null fonts are passed on to the
            // function-based builder.
            try {
                vBodyFont = new Font(BaseFont.createFont("Helvetica", "Cp1252", true), Float.parseFloat("8"), Font.NORMAL, Color.black);
                vHeadFont = new Font(BaseFont.createFont("Helvetica", "Cp1252", true), Float.parseFloat("8"), Font.BOLD, Color.blue);
            } catch (NumberFormatException ex) {
                LogManager.error(ex);
            } catch (DocumentException ex) {
                LogManager.error(ex);
            } catch (IOException ex) {
                LogManager.error(ex);
            }

            Boolean vPrefWdthPerc = Boolean.TRUE;
            Float vPrefWdth = (Float) (500F);

            TableFromFunctionResponse vResponse = UIPdfSchGenerator.buildPdfPTableFromXmlString(vDataFunction, Color.black, Color.red, Color.lightGray, Color.white, Color.black, Color.black, Color.blue, vHeadFont, vBodyFont, vPrefWdthPerc, vPrefWdth, "");
            PdfPTable vTableArr[] = null;
            if (vResponse != null) {
                vTableArr = vResponse.getTableArr();
            }
            if (vTableArr != null && vTableArr.length > 0) {
                // Only the first table of the response is used, even when several are returned.
                vTable = vTableArr[0];
            }
        } else {
            ArrayList vHeaderList = new ArrayList(); //###TAB.COL(...
            ArrayList vConteList = new ArrayList();

            for (int i = 0; i < vSplitted.length; i++) {
                String vRow = vSplitted[i];
                // The header test is case-insensitive and ignores leading spaces; each matching
                // row adds one header cell.
                if (vRow != null && vRow.trim().toUpperCase().startsWith("##TAB.COL")) {
                    vHeaderList.add(vRow);
                } else {
                    vConteList.add(vRow);
                }
            }
            vSplitted = (String[]) vConteList.toArray(new String[vConteList.size()]);
            for (int i = 0; i < vSplitted.length; i++) {
                // A leading dash and space, as in a bulleted line, is removed from every content
                // row.
                if (vSplitted[i].startsWith("- ")) {
                    vSplitted[i] = vSplitted[i].substring(("- ").length());
                }
            }

            if (vSplitted.length > 1) {
                // Example: a second row "30|70" together with three header rows gives three
                // columns.
                int vColsNumber = Math.max(vSplitted[1].split("\\|").length, vHeaderList.size());
                vTable = new PdfPTable(vColsNumber);

                //gestione intestazione
                if (vHeaderList.size() > 0) {
                    String[] vHeaderRows = (String[]) vHeaderList.toArray(new String[vHeaderList.size()]);

                    for (int i = 0; i < vHeaderRows.length; i++) {
                        String vHeaderRow = vHeaderRows[i];
                        if (vHeaderRow.indexOf("##") > -1) {
                            // Only the text after the first "##" is kept, so a line like
                            // "##TAB.COL Txt='Name'" becomes an element whose Txt attribute is the
                            // header text.
                            vHeaderRow = vHeaderRow.substring(vHeaderRow.indexOf("##") + 2);
                        }
                        Element vEl = UIXmlUtilities.buildElementFromString("<" + vHeaderRow + "/>");
                        String vTxt = "";
                        if (vEl != null) {
                            vTxt = vEl.attributeValue("Txt", "");
                        }
                        PdfPCell vPhrase = new PdfPCell(new UIStyledPhrase(vTxt, aFont));
                        vTable.addCell(vPhrase);
                    }
                    vTable.setHeaderRows(0);
                }

                // Index 0 is the definition segment, so data starts at index 1.
                for (int j = 1; j < vSplitted.length; j++) {  //si parte dalla seconda riga: la prima contiene la definizione della tabella
                    String vRowString = new String(vSplitted[j]);
                    float vTot = 0;
                    String[] vRowValue = vRowString.split("\\|");
                    // The first data line is checked for being a width line: each value is read as
                    // a percentage and divided by 100.
                    if (j == 1) {
                        float[] vTotPerc = new float[vRowValue.length];
                        for (int i = 0; i < vRowValue.length; i++) {
                            try {
                                float vThisCellPerc = Float.parseFloat(vRowValue[i]);
                                vThisCellPerc = vThisCellPerc / 100;
                                vTot += vThisCellPerc;
                                vTotPerc[i] = vThisCellPerc;
                            } catch (Exception e) {
                                // At the first non-numeric value, parsing stops, so the total
                                // stays below 1 and the line is rendered as ordinary data.
                                break;
                            }
                        }

                        // Example: "25|75" gives 0.25 + 0.75 = 1, so the relative widths are set
                        // and the line is skipped. If setWidths rejects the array, the error is
                        // logged and the line is rendered as data.
                        if (vTot == 1) {
                            try {
                                vTable.setWidths(vTotPerc);
                                continue;
                            } catch (DocumentException ex) {
                                LogManager.error(ex);
                            }
                        }
                    }

                    // The column count drives this loop: values beyond it are dropped, and missing
                    // ones are filled with empty cells.
                    for (int k = 0; k < vTable.getAbsoluteWidths().length; k++) {
                        if (k >= vRowValue.length) {
                            vTable.addCell(new PdfPCell(new UIStyledPhrase("", aFont))); //aggiungo celle vuote se la riga ha meno valori
                        } else {
                            String vCellValue = vRowValue[k];
                            // Values containing a space get each line trimmed and are joined again
                            // with newlines, e.g. "  a \n b" becomes "a\nb".
                            if (vCellValue.indexOf(" ") > -1) {
                                String vNewCellValue = vCellValue.trim();
                                String[] vCellTextRow = vCellValue.split("\n");
                                for (int i = 0; i < vCellTextRow.length; i++) {
                                    if (i == 0) {
                                        vNewCellValue = "";
                                    }
                                    String string = vCellTextRow[i];
                                    string = string.trim();
                                    vNewCellValue += (i == 0 ? "" : "\n") + string;
                                }
                                vCellValue = vNewCellValue;
                            }
                            // A value that contains "::IMG" is treated as an image spec; any other
                            // value becomes a padded text cell.
                            if (vCellValue.indexOf("::IMG") < 0) { //solo testo
                                PdfPCell vCellEl = new PdfPCell(new UIStyledPhrase(vCellValue, aFont));
                                vCellEl.setPaddingTop(TABLECELL_PADDING_TOP);
                                vCellEl.setPaddingLeft(TABLECELL_PADDING_LEFT);
                                vCellEl.setPaddingBottom(TABLECELL_PADDING_BOTTOM);
                                vCellEl.setPaddingRight(TABLECELL_PADDING_RIGHT);
                                vTable.addCell(vCellEl);
                            } else { //cella contenente un'immagine
                                // This plain-text cell holds the raw spec; it is added in place of
                                // the image when loading fails.
                                Phrase vCellPhrase = new Phrase(vCellValue, aFont);
                                PdfPCell vCellEl = new PdfPCell(vCellPhrase);
                                vCellEl.setPaddingTop(TABLECELL_PADDING_TOP);
                                vCellEl.setPaddingLeft(TABLECELL_PADDING_LEFT);
                                vCellEl.setPaddingBottom(TABLECELL_PADDING_BOTTOM);
                                vCellEl.setPaddingRight(TABLECELL_PADDING_RIGHT);

                                final String[] IMG_KEYS = {"P(", "H(", "W("};
                                // Values are read from the text between the P(, H( or W( keys and
                                // the next ")"; P is the image source passed to Image.getInstance.
                                Hashtable vTableValue = UICommonUtilities.getTableValueFromSpec(vCellValue, IMG_KEYS, ")");
                                String vP = null;
                                String vH = null;
                                String vW = null;
                                for (int i = 0; i < IMG_KEYS.length; i++) {
                                    String vKeyToSearch = IMG_KEYS[i];
                                    String vValue = (String) vTableValue.get(vKeyToSearch);
                                    if (MainApplication.DEBUG) {
                                        if (vValue != null) {
                                            LogManager.log(iLogCode, "vKey= " + vKeyToSearch + "\t vValue= " + vValue);
                                        }
                                    }
                                    // Variables in each value are resolved before it is used,
                                    // after the raw value has been logged.
                                    vValue = UIVariableManager.resolveVariables(vValue);
                                    switch (i) {
                                        case 0:
                                            vP = vValue;
                                            break;
                                        case 1:
                                            vH = vValue;
                                            break;
                                        case 2:
                                            vW = vValue;
                                            break;
                                    }
                                }

                                //la immagine diventa elemento di cella: se troppo grande si scala
                                try {
                                    Image vImg = Image.getInstance(vP);
                                    float vWidth = 30;
                                    try {
                                        // The box is limited to the image's own size, and defaults
                                        // to 30 when the number does not parse; e.g. W(200) on a
                                        // 120 wide image gives 120.
                                        vWidth = Math.min(Float.parseFloat(vW), vImg.width());
                                    } catch (NumberFormatException e) {
                                    }
                                    float vHeight = 30;
                                    try {
                                        vHeight = Math.min(Float.parseFloat(vH), vImg.height());
                                    } catch (NumberFormatException e) {
                                    }

                                    vImg.scaleToFit(vWidth, vHeight);
                                    vImg.setAlignment(5);
                                    float vRateImg = 1f;
                                    // With a rate of 1, vPos equals vHeight, so the second fit
                                    // uses the same box as the first.
                                    float vPos = vHeight * vRateImg;
                                    vImg.scaleToFit(vWidth, vPos);
                                    vCellEl = new PdfPCell(vImg);
                                    vCellEl.setPaddingTop(TABLECELL_PADDING_TOP);
                                    vCellEl.setPaddingLeft(TABLECELL_PADDING_LEFT);
                                    vCellEl.setPaddingBottom(TABLECELL_PADDING_BOTTOM);
                                    vCellEl.setPaddingRight(TABLECELL_PADDING_RIGHT);
                                    vTable.addCell(vCellEl);

                                } catch (BadElementException ex) {
                                    LogManager.error(ex);
                                    vTable.addCell(vCellEl);
                                } catch (MalformedURLException ex) {
                                    LogManager.error(ex);
                                    vTable.addCell(vCellEl);
                                } catch (IOException ex) {
                                    LogManager.error(ex);
                                    vTable.addCell(vCellEl);
                                }

                            }
                        }
                    }
                    // Runs after each row and marks the first table row as the header, which holds
                    // the header cells when header definitions were given.
                    vTable.setHeaderRows(1);
                }
            }
        }
        return vTable;
    }

    /**
     * Passes -1 as the extra integer argument of the overload and forwards the other arguments
     * unchanged.
     */
    public static List getParList(String aListContent, String aListType, String aListSeparator, Font aFont, UIDocGenerator aGenerator) {
        return getParList(aListContent, aListType, aListSeparator, aFont, -1, aGenerator);
    }
}
