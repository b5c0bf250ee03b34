/*
 * Turns one layout section of a dom4j layout tree into iText Cell objects, reading matching data
 * from a root element and taking fonts, colours, document type and page geometry from a shared
 * UIPdfSchGenerator. The constructor runs buildCell at once, so getCells is ready as soon as the
 * object exists. A section with nested Sez elements becomes one cell around a vertical-flow table;
 * otherwise each data Sez of the same Name becomes one cell, built from its first child by
 * elaborateXmlSectionElement. That method picks a builder by child tag and, for several tags, by
 * document type, wrapping paragraph results in one-column tables.
 */
package Telbetix.smeui.uiform.sch;

import Telbetix.smec_s.utility.ImageUtilities;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixIconUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uiform.UIDocGenerator;
import Telbetix.smeui.uiform.UIStyledParagraph;
import Telbetix.smeui.uiform.UIStyledPhrase;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIExternalInvoker;
import Telbetix.smeui.uimainmodule.UISocketServer;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Section;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.dom4j.Element;

public class UIPdfSchCell {
    /**
     * Layout section read by buildCell: its nested Sez children choose the vertical-flow case, and
     * its Name attribute selects the matching data sections otherwise.
     */
    Element iLayoutSezEl = null;

    Cell iCell = null;

    /**
     * Root of the data tree; buildCell searches its direct Sez children for the ones whose Name
     * matches the layout section.
     */
    Element iRootEl = null;

    /**
     * Result of buildCell, returned by getCells. It stays null if the vertical-flow cell cannot be
     * built, and a slot stays null when wrapping its data table in a Cell fails.
     */
    Cell[] iRetCellAr = null;

    /**
     * Default text colour code for matrix cells; the concatenation yields the literal
     * R000G000B000, which buildComplete(P)TableFromXml converts with colorCodeToColorObj and then
     * passes through the generator's colour filter.
     */
    protected String iFgMatColor = "R" + "000" + "G" + "000" + "B" + "000";

    /**
     * Default background colour code for matrix cells, converted the same way as iFgMatColor; only
     * the non-P table builder applies it, through Table.setBackgroundColor.
     */
    protected String iBgMatColor = "R" + "255" + "G" + "255" + "B" + "255";

    /**
     * Shared generator that supplies document type, file encoding, colour filter, page geometry,
     * writer position and the text, tree and paragraph builders used by the dispatcher.
     */
    UIPdfSchGenerator iGenerator = null;

    public UIPdfSchCell(Element aLayoutSezEl, Element aRootEl, UIPdfSchGenerator aGenerator) {
        // All three fields must be assigned before buildCell, because it reads iLayoutSezEl,
        // iRootEl and iGenerator straight away.
        iGenerator = aGenerator;
        iLayoutSezEl = aLayoutSezEl;
        iRootEl = aRootEl;
        buildCell();
    }

    /**
     * Esegue il parsing di {@link #iLayoutSezEl} per creare le celle
     * con gli elementi via via elaborati.
     */
    private void buildCell() {
        // Any Sez child of the layout section selects the vertical-flow case, whatever else the
        // section contains; the data tree is then handed whole to UIPdfSchVerticalFlowTable.
        if (iLayoutSezEl.elements("Sez").size() > 0) {
            // La sezione e' una Sez che contiene altre Sez: flusso verticale
            try {
                Table vVerticalTable = new UIPdfSchVerticalFlowTable(iLayoutSezEl, iRootEl, iGenerator).getTable();
                Cell vCell = new Cell(vVerticalTable);
                iRetCellAr = new Cell[] { vCell };
            } catch (BadElementException ex) {
                LogManager.error(ex);
            }
        } else {
            // La sezione puo' contenere uno o piu' dati, spesso un unico dato
            String vNameSezInLayout = iLayoutSezEl.attributeValue("Name");
            // The layout Name is placed inside the XPath literal as is, and only direct Sez
            // children of the root are matched. With no match the result is a zero-length array;
            // with several, one cell per match in document order.
            ArrayList vSubList = new ArrayList(iRootEl.selectNodes("Sez[@Name='" + vNameSezInLayout + "']"));
            iRetCellAr = new Cell[vSubList.size()];
            for (int i = 0; i < vSubList.size(); i++) {
                Element vSubEl = (Element) vSubList.get(i);
                // Each matching data Sez becomes a single-column table whose rows are the pieces
                // produced for its first child element.
                Table vTable = buildCellsForDataElement(vSubEl);
                try {
                    // A failed wrap is logged and leaves this slot null, so callers of getCells
                    // must tolerate null entries.
                    iRetCellAr[i]=new Cell(vTable);
                } catch (BadElementException ex) {
                    LogManager.error(ex);
                }
            }
        }
    }

    /** Crea una tabella con le celle generate dal primo elemento contenuto da <i>subEl</i> */
    private Table buildCellsForDataElement(Element subEl) {
        // Only the first child of the data Sez is processed; a Sez with no child elements makes
        // get(0) throw IndexOutOfBoundsException, which is not caught here.
        ArrayList vSubList = new ArrayList(subEl.elements());
        String vSectioneType = ((Element)vSubList.get(0)).getName();

        // The title defaults to an empty string and reaches the output only through the
        // placeholder text written when building fails.
        String vSectionTit = subEl.attributeValue("Tit","");  
        Table vRetCell = null;
        try {
            // If this constructor fails, vRetCell stays null and the addCell calls below throw a
            // NullPointerException.
            vRetCell = new Table(1);
        } catch (BadElementException ex1) {
            LogManager.error(ex1);
        }

        try {
            Table[] vElaboratedElement = elaborateXmlSectionElement(((Element)vSubList.get(0)),new UIStyledParagraph(vSectionTit,UIPdfSchGenerator.DEFAULT_FONT));
            // A null or empty result, as for a missing chart image, a Sez child or an unrecognised
            // tag outside debug mode, leaves the table without rows.
            if (vElaboratedElement!=null && vElaboratedElement.length>0) {
                for (int i=0;i<vElaboratedElement.length;i++) {
                    Table vElement = vElaboratedElement[i];
                    // Null entries can occur, for instance when an image-list table could not be
                    // created, so they are skipped rather than wrapped.
                    if (vElement!=null) {
                        vRetCell.addCell(new Cell(vElement));
                    }
                }
            }
        } catch (BadElementException ex) {
            // Rows already added before the failure stay in the table, and a placeholder row
            // naming the element type and title is appended after them.
            try { vRetCell.addCell(new Cell(new Phrase("CELLA DI TIPO "+vSectioneType +" e titolo: " +vSectionTit+ " ---  "))); } catch (BadElementException ex1) { LogManager.error(ex1); }
            LogManager.error(ex);
        }

        return vRetCell;}

    public Cell getCell() {
        return iCell;
    }
    /**
     * Holds null when the vertical-flow cell could not be built, and may contain null entries in
     * the data-section case.
     */
    public Cell[] getCells() {
        return iRetCellAr;
    }
    protected Table[] buildImageFromXml(Element aEl) {
        // The element must have Dati and Dati/Oggetto; without Dati this line throws a
        // NullPointerException, and without Oggetto the attribute read below does.
        Element vDatiEl = aEl.element("Dati").element("Base");
        Element vOggEl = aEl.element("Dati").element("Oggetto");
        String vTipo = vOggEl.attributeValue("Tipo","");
        String vParametro = vOggEl.attributeValue("Parametro");
        String vTesto = vOggEl.attributeValue("Testo");
        String vCodice = vOggEl.attributeValue("Codice");

        if (vDatiEl==null) {
            vDatiEl=aEl.element("Dati").element("UiTelbetix");
        }
        // The image actually drawn comes from buildRawImageFromXml, which reads ImgPath or
        // resolves the path from Tipo, Parametro and Codice; it can be null.
        com.lowagie.text.Image vImage = buildRawImageFromXml(aEl);
        // Fixed to false, so the caption row with the Testo text is never added and only the image
        // row appears.
        boolean vIsTabbedImage = false;
        Table vRetTable = null;
        // creo la tabella che contiene la cella con l'immagine
        try {
            vRetTable = new Table(1);
            // Any failure from here on, including a null image, is logged; the returned array then
            // holds vRetTable as it stood, possibly empty or null.
            Cell vCell=new Cell(vImage);
            Table vTableCell = new Table(1);
            if (vIsTabbedImage) {
                Cell vTabCell = new Cell(new Phrase(vTesto));                
                vTabCell.setBorder(0);
                vTableCell.addCell(vTabCell);
            }
            vTableCell.addCell(vCell);
            // The image cell sits in an inner one-column table, which is itself the only cell of
            // the outer one-column table returned.
            vRetTable.addCell(new Cell(vTableCell));   
        } catch (Exception ex) {
            LogManager.error(ex);
        }
        return new Table[] { vRetTable };
    }
    protected Image buildRawImageFromXml(Element aEl) {
        Element vDatiEl = aEl.element("Dati");
        Image vRetImg = null;
        // Returns null when Dati or Dati/Oggetto is missing, or when the image cannot be loaded
        // from the resolved path.
        if (vDatiEl!=null) {
            Element vObjEl = vDatiEl.element("Oggetto");
            if (vObjEl!=null) {
                String vTipo = vObjEl.attributeValue("Tipo","");
                String vParametro = vObjEl.attributeValue("Parametro");
                String vCodice = vObjEl.attributeValue("Codice");
                String vPath = vObjEl.attributeValue("ImgPath");
                String vImgPath=null;
                // Se e' presente ImgPath viene usato cosi' com'e',
                // altrimenti l'URL viene ricavato dall'oggetto tramite TelbetixImageUtility
                if (vPath!=null && !"".equalsIgnoreCase(vPath)) {
                    // An explicit ImgPath is used as given, with no lookup; an empty ImgPath
                    // counts as absent.
                    vImgPath = vPath;
                } else {
                    // The image path setup is run before every lookup; getImageUrl is then given
                    // Tipo (default empty), Parametro and Codice (null if absent) and an empty
                    // fourth argument.
                    TelbetixImageUtility.initImagePath();
                    vImgPath=TelbetixImageUtility.getImageUrl( vTipo, vParametro,
                                                            vCodice,"");

                }
                try {
                // Image.getInstance reads the path as a URL or file name; any failure is logged
                // and null returned instead of an exception.
                com.lowagie.text.Image vImg = Image.getInstance(vImgPath);
                vImg.setAlignment(Image.ALIGN_CENTER);
                vRetImg = vImg;
                } catch (Exception ex) {
                    LogManager.error(ex);
                    vRetImg = null;
                }

            } else {
                vRetImg=null;
            }
        }
        return vRetImg;
    }
    protected Table[] buildLabelFromXml(Element aEl) {
    Element vSetupEl = aEl.element("Setup");
    // Dati is required: a label without it throws a NullPointerException on the next line. Oggetto
    // is taken from Dati/UiTelbetix when that exists, otherwise from Dati directly.
    Element vDatiEl =aEl.element("Dati");
    Element vUiTelbetixEl = vDatiEl.element("UiTelbetix");
    Element vOggettoEl = vUiTelbetixEl==null?vDatiEl.element("Oggetto"):vUiTelbetixEl.element("Oggetto");
    // A missing Testo attribute gives the text LAB senza testo; a missing Oggetto prints the whole
    // LAB element's XML as the label text.
    String vOggettoText = vOggettoEl!=null?vOggettoEl.attributeValue("Testo","LAB senza testo"):aEl.asXML();
    // E' consentito un unico testo per etichetta
    String vFontName = vSetupEl!=null?vSetupEl.attributeValue("FontName", "Helvetica"):"Helvetica";
    // The defaults differ by case: with a Setup lacking FontColor the colour is 000;000;255, while
    // with no Setup at all it is 000;000;000.
    String vFontColor = vSetupEl!=null?vSetupEl.attributeValue("FontColor", "000;000;255"):"000;000;000";
    String vBackColor = vSetupEl!=null?vSetupEl.attributeValue("BackColor", "255;255;255"):"255;255;255";
    String vFontSize = vSetupEl!=null?vSetupEl.attributeValue("FontSize", "12"):"12";
    // Both codes must convert to arrays with at least three entries, read as red, green and blue;
    // components outside 0-255 make the Color constructors inside the try fail, which is logged.
    int[] vRGBArr = TelbetixFormatUtility.colorCodeToInt(vFontColor);
    int[] vBgRGBArr = TelbetixFormatUtility.colorCodeToInt(vBackColor);
    // This parse runs outside the try, so a non-numeric FontSize throws NumberFormatException to
    // the caller instead of being logged.
    float vFontSizeFloat = Float.parseFloat(vFontSize);
    Table vRetTable = null;
    try {
        vRetTable = new Table(1); 
        Cell vCell =  new  Cell(new UIStyledPhrase(vOggettoText ,
            FontFactory.getFont(vFontName, vFontSizeFloat, Font.NORMAL, new Color(vRGBArr[0],vRGBArr[1],vRGBArr[2]))));
        // The single cell is centred both horizontally and vertically and filled with the
        // background colour, so the label occupies one coloured one-column table.
        vCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        vCell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        vCell.setBackgroundColor( new Color(vBgRGBArr[0], vBgRGBArr[1], vBgRGBArr[2]));
        vRetTable.addCell(vCell);
    } catch (Exception ex) {
        LogManager.error(ex);
    }
    return new Table[] { vRetTable };
}
    protected Image retrieveChartImageFromSch(Element aElement) {
        // The invoker targets the SMETRAY_PORT of the main frame; the request string sent below
        // carries the chart element's XML.
        UIExternalInvoker vExternalInvoker = new UIExternalInvoker(MainGuiFrame.SMETRAY_PORT, null);

        //Running the remote program though the ExternalInvoker
        String vResult = null;
        Image vRetImg = null;
        try {
            MainGuiFrame vFramePrinc = MainGuiFrame.getFramePrincipale();
            String vXmlAsString = aElement.asXML();
            // The returned value is the key under which the external response is later stored; a
            // null key skips the wait and the method returns null.
            vResult = vExternalInvoker.serviceRequestManager(vFramePrinc, "SRV", "F(INT;DFPRN;IMG)|" + vXmlAsString);

            String vResp = null;
            boolean vMade=false;
            long vStart = System.currentTimeMillis();
            long vTest = System.currentTimeMillis();
            // Attende la risposta esterna
            while(vResult != null && !vMade && (vTest - vStart) < 120000L) {
              vResp = UISocketServer.getInstance().getExternalResponse(vResult);
              vMade=(vResp!=null);
              Thread.yield();
              Thread.sleep(100);
              vTest = System.currentTimeMillis();
            }
            if (vResp!=null) {
            	// The stored response is removed once read, so the same key cannot be answered
            	// twice from the socket server's store.
            	UISocketServer.getInstance().removeExternalResponse(vResult);      	
            	// The response is a path or URL that Image.getInstance loads in both branches.
            	if (iGenerator.isBlackAndWhite()) {
                    java.awt.Image vTempImg = Toolkit.getDefaultToolkit().getImage(vResp);
                    ImageUtilities.getGreyImage(vTempImg);
                    vRetImg = Image.getInstance(vResp);                        		
            	} else
                    vRetImg = Image.getInstance(vResp);
            }
        } catch (Exception exc) {
            System.out.println("Errore esecuzione vExternalInvoker.functionRequestManager()");
            LogManager.error(exc);
            vResult = null;
        }
        return vRetImg;
    }
    /** L'immagine del grafico viene richiesta tramite l'invocatore esterno */
    protected Table[] buildChartFromXml(Element aEl) {
        // The whole CHA element is sent as is; in the P variant the Dati wrapper is first
        // flattened.
        Image vImg = retrieveChartImageFromSch(aEl);
        // Se l'immagine non e' disponibile non creo nulla
        if (vImg == null) return null;
        Table vRetTable = null;
        try {
            vRetTable = new Table(1);
        } catch (BadElementException ex1) {
            LogManager.error(ex1);
        }

        try {
            // The chart image becomes the only cell of a one-column table; a failed Table
            // constructor leaves vRetTable null and this call then throws a NullPointerException.
            vRetTable.addCell(new Cell(vImg));
        } catch (BadElementException ex) {
           LogManager.error(ex);
        }

        return new Table[] { vRetTable };
    }

    protected Table[] buildPChartFromXml(Element aEl) {
        // Se presente, l'elemento Dati/UiTelbetix sostituisce l'elemento Dati
        // prima di richiedere l'immagine del grafico
        try {
            if (aEl.element("Dati")!=null) {
                Element vToChangeEl = aEl.element("Dati").element("UiTelbetix");
                if (vToChangeEl!=null) {
                    // The element is restructured in place, so the caller's XML tree is changed:
                    // Dati is dropped, and its UiTelbetix child becomes a direct child of aEl.
                    // Calling this twice on the same element gives a different tree.
                    aEl.element("Dati").detach();
                    Element vToSubstEl = (Element)vToChangeEl.detach();
                    aEl.add(vToSubstEl);
                }
            }
            // After the restructuring above, the XML sent to the external process has UiTelbetix
            // directly under the CHA element instead of under Dati.
            Image vImg = retrieveChartImageFromSch(aEl);
            // Se l'immagine non e' disponibile non creo nulla
            if (vImg == null) return null;
            Table vRetTable = new Table(1);
            // Centred and placed in a borderless cell, unlike buildChartFromXml, whose cell keeps
            // the default border.
            vImg.setAlignment(Image.ALIGN_CENTER);
            Cell vCell = new Cell(vImg);           
            vCell.setBorder(0);
            vRetTable.addCell(vCell);
            return new Table[]{vRetTable};
        }
        catch (Exception ex) {
            // Any failure, including one while reshaping the XML, is logged and null is returned,
            // so the chart is simply left out.
            LogManager.error(ex);
        }
        return null;
    }
    protected Table[] buildImageListFromXml(Element aEl) {
    Element vSetupEl = aEl.element("Setup");
    // Prefer Base, else UiTelbetix. If neither is present, vDatiEl is null and the elementIterator
    // call below throws.
    Element vDatiEl =aEl.element("Dati").element("Base");
    if (vDatiEl==null) {
        vDatiEl=aEl.element("Dati").element("UiTelbetix");
    }

    // A Setup element is required; without it this line throws a NullPointerException. Direction
    // defaults to H.
    String vListOrientation = vSetupEl.attributeValue("Direction","H");
    String vListMargin = vSetupEl.attributeValue("Margin", "5");
    String vListSpacing = vSetupEl.attributeValue("Spacing", "5");
    // Margin and Spacing must be integers; any other text makes parseInt throw
    // NumberFormatException out of this method.
    int vListMarginInt = Integer.parseInt(vListMargin);
    int vListSpacingInt = Integer.parseInt(vListSpacing);
    // Orientamento H: una colonna per ogni Oggetto, altrimenti una sola colonna
    Table vRetTable = null;
    // Direction H gives one column per Oggetto, so three Oggetto elements give a three-column
    // table filled as one row; any other direction gives one column and one row per image.
    if ("H".equalsIgnoreCase(vListOrientation)) {
            try {
                vRetTable = new Table(vDatiEl.elements("Oggetto").size());
            } catch (BadElementException ex) {
                LogManager.error(ex);
            }            
    } else {
        try {
            vRetTable = new Table(1);
        } catch (BadElementException ex) {
            LogManager.error(ex);
        }         
    }
   
    Iterator i = vDatiEl.elementIterator("Oggetto");
    while (i.hasNext()) {
        Element vOggEl = (Element)i.next();
        String vTipo = vOggEl.attributeValue("Tipo","");
        String vParametro = vOggEl.attributeValue("Parametro");
        String vCodice = vOggEl.attributeValue("Codice");
        Image vRetImg=null;
        if (vDatiEl!=null) {
            if (vOggEl!=null) {
                // Unlike buildRawImageFromXml, there is no ImgPath override: every path is
                // resolved from Tipo, Parametro and Codice.
                TelbetixImageUtility.initImagePath();
                String vImgPath=TelbetixImageUtility.getImageUrl( vTipo, vParametro,
                                                               vCodice,"");
                try {
                com.lowagie.text.Image vImg = Image.getInstance(vImgPath);
                vImg.setAlignment(Image.ALIGN_LEFT);
                vRetImg = vImg;
                } catch (Exception ex) {
                    // A failed load is logged and the Oggetto is skipped, so in direction H the
                    // row has fewer cells than columns.
                    LogManager.error(ex);
                    vRetImg = null;
                }

            } else {
                vRetImg=null;
            }
        }
        // Only loaded images get a cell; the alignment is set to centre here, replacing the left
        // alignment set at load time.
        if (vRetImg!=null) {
            vRetImg.setAlignment(Image.ALIGN_CENTER);
            Cell vCell = null;
            try {
                vCell = new Cell(vRetImg);
            } catch (BadElementException ex) {
                LogManager.error(ex);
            }

            // If the table constructor failed, vRetTable is null and this call throws a
            // NullPointerException.
            vRetTable.addCell(vCell);
        }

    }
     
    return new Table[] { vRetTable };
    }
    protected Table[] buildTableFromXml(Element aEl, boolean aSplittedTable) {
     // Cerco di capire se la tabella e' settata come frazionabile
     Element vSub = aEl;
     Element vSetupEl = vSub.element("Setup");
     String vSplittedTable = null;
     // The font family is Helvetica whether or not Setup exists; Setup only contributes the
     // PDFSplit attribute.
     String vTableCellFontType="Helvetica";
     if (vSetupEl!=null) {
        vTableCellFontType = "Helvetica";
        vSplittedTable = vSetupEl.attributeValue("PDFSplit");
     }
     float vFontSize = 8;
     // Cuts the family name at its first hyphen, for instance Helvetica-Bold becomes Helvetica;
     // with the fixed Helvetica name this never changes anything.
     if (vTableCellFontType.indexOf("-")>-1) {
         vTableCellFontType = vTableCellFontType.substring(0,vTableCellFontType.indexOf("-"));
     }
     // All'interno del layout la tabella puo' gia' essere stata settata come frazionabile
     // oppure la frazionabilita' puo' essere valorizzata dall'esterno
     boolean vIsSplittedTable = "Yes".equalsIgnoreCase(vSplittedTable)||vSplittedTable==null&&aSplittedTable;
     Table vRetTable = null;
     // Cell font at size 8 in the generator's file encoding; its BaseFont is used below to measure
     // text widths in points.
     Font vCellFont = UIDocGenerator.getBaseFontFromFactory(
             vTableCellFontType, iGenerator.getFileEncoding(), vFontSize);
     com.lowagie.text.pdf.BaseFont vBaseCellFont = vCellFont.getBaseFont();
     vSub.attributeValue("Tit", "No tit.");
     Element vDataEl = aEl.element("Dati");
     if (vDataEl == null) { // tabella senza dati
         return null;
     }
     // The Funzione attribute is read here, while Dati still points to the original element,
     // before vDataEl is replaced.
     String vFunz = vDataEl.attributeValue("Funzione");
     // Dati with no children but a Funzione attribute means the data is fetched by calling that
     // function. Otherwise the data is read inline, from UiTelbetix first and then Base.
     if (aEl.element("Dati").elements().size() < 1 && vFunz != null) {
         vDataEl = UIPdfSchGenerator.retrieveXml(vFunz);
     } else {
         vDataEl = aEl.element("Dati").element("UiTelbetix");
         if (vDataEl==null) {
            vDataEl = aEl.element("Dati").element("Base");         
         }
     }
     Element vTableEl = vDataEl;
     // If neither UiTelbetix nor Base is present, or retrieveXml returns null, vTableEl is null and
     // this throws a NullPointerException.
     Element vGrigliaEl = vTableEl.element("Griglia");
     Element vRigheEl = vTableEl.element("Righe");
     if (vGrigliaEl == null) { // Tabella senza intestazione
         return null;
     }
     // Righe is required next to Griglia; without it this line throws a NullPointerException.
     ArrayList vColList = new ArrayList(vGrigliaEl.elements("Colonna"));
     ArrayList vRowList = new ArrayList(vRigheEl.elements("Riga"));

     int vColsNumber = vColList.size();

     String[] vTipCol = new String[vColsNumber];
     String[] vHideCol = new String[vColsNumber];
     String[] vTextCol = new String[vColsNumber];
     float[] vTextColLenght = new float[vColsNumber];
     int vVisibleCols = 0;
     for (int i = 0; i < vColsNumber; i++) {
         Element vCol = (Element) vColList.get(i);
         // IO set to H hides the column; Ogg gives the type that chooses alignment, and Txt gives
         // the header text.
         vHideCol[i] = vCol.attributeValue("IO", "");
         vTipCol[i] = vCol.attributeValue("Ogg", "");
         vTextCol[i] = vCol.attributeValue("Txt", "");
         // La larghezza iniziale della colonna e' quella dell'intestazione
         float vPrevValue = vTextColLenght[i];
         // The starting width is the header text measured at size 10 plus 16 points of padding; a
         // header measuring 30 points starts the column at 46.
         float vToCompareValue = vBaseCellFont.getWidthPoint(vTextCol[i],
                 vFontSize + 2) + 16.0f;
         vTextColLenght[i] = UIPdfSchGenerator.evaluateMax(vPrevValue, vToCompareValue);
         if (!vHideCol[i].equalsIgnoreCase("H")) vVisibleCols++;
     }
     // With font size 8 this is ceil(40 * 1.25) = 50 rows; an A4 height of 842 points then gives
     // an average row height of 16.84, and a page as tall as A4 fits floor(842 / 16.84) = 50 rows.
     int vRowStep = (int)Math.ceil(40*(10/vFontSize));
     float vRowAverageHeight = PageSize.A4.getHeight()/vRowStep;
     vRowStep = (int)Math.floor(iGenerator.getDocument().getPageSize().getHeight()/vRowAverageHeight);
     // Number of average rows already used, measured from the writer's current vertical position
     // on the page.
     int vFirtsPageRow = (int)Math.floor(iGenerator.getActualWriterPosition()/vRowAverageHeight);
     
     int vStep=0;
     // vStep++ passes 0 as the step and leaves vStep at 1.
     vRetTable = buildCompleteTableFromXml(vColList, vRowList, vVisibleCols, vRowList.size(), 
     					vTextCol, vHideCol, vTextColLenght, vTipCol, vStep++,vCellFont);
 	
     return new Table[] { vRetTable };
    }
    protected Table buildCompleteTableFromXml(ArrayList aColList, ArrayList aRowList,int aVisibleCols, int aRowsNumber,
    										String[] aTextCol,String[] aHideCol,float[] aTextColLenght,
    											String[] aTipCol,int aStep, Font aCellFont) {
    Color vFgColor; 
    Color vBgColor; 
    float vFontSize = 8;
    // Row colours start from the iFgMatColor and iBgMatColor codes, passed through the generator's
    // colour filter (for instance for black-and-white output).
    Color vDftFgColor = iGenerator.getFilteredColor().
    						getColor(TelbetixFormatUtility.colorCodeToColorObj(iFgMatColor));
    Color vDftBgColor = iGenerator.getFilteredColor().
								getColor(TelbetixFormatUtility.colorCodeToColorObj(iBgMatColor));
    Font vCellFont = aCellFont;
    com.lowagie.text.pdf.BaseFont vBaseCellFont = vCellFont.getBaseFont();
    ArrayList vColList = aColList;
    ArrayList vRowList = aRowList;
    int vVisibleCols = aVisibleCols;
    int vRowsNumber = aRowsNumber;
    String[] vTextCol = aTextCol;
    String[] vHideCol = aHideCol;
    String[] vTipCol = aTipCol;
    float[] vTextColLenght = aTextColLenght;
    Table vTable = null;
    try {
        // Table sized to the visible columns and the data row count; if it cannot be created, null
        // is returned at once.
        vTable = new Table(vVisibleCols,vRowsNumber);
    } catch (BadElementException ex2) {
        LogManager.error(ex2);
        return vTable;
    }
    
    try {
        // The header is written into row 0, so data row i goes into table row i + 1.
        printTableHeader(vColList.size(), vTextCol, vTipCol, vHideCol, vTable);
    } catch (BadElementException ex1) {
        LogManager.error(ex1);
    }
    for (int i = 0; i < (vRowList.size()); i++) {
        vFgColor = vDftFgColor;
        vBgColor = vDftBgColor;
        if (i< vRowList.size()) {
        Element vRow = (Element) vRowList.get(i);
        // Each row holds all its values in the Fld attribute, separated by pipes, in the order of
        // the Griglia columns, hidden ones included.
        String vField = vRow.attributeValue("Fld", "");
        // StringTokenizer merges adjacent delimiters and drops empty tokens, so each empty field
        // between two pipes is filled with a space to keep later values in their columns. A run
        // such as ||| overlaps, which is why the replacement is applied twice.
        vField = StringUtility.replacePattern(vField, "||", "| |");
        vField = StringUtility.replacePattern(vField, "||", "| |");
        // A leading pipe means the first field is empty; the space gives it a token. Empty
        // trailing fields produce no token and fall back to an empty string below.
        if (vField.startsWith("|")) vField = " " + vField;
        StringTokenizer vTokenizer = new StringTokenizer(vField, "|");
        for (int j = 0; j < vColList.size(); j++) {
            if (!vHideCol[j].equalsIgnoreCase("H")) {
                UIStyledPhrase vCellValue = new UIStyledPhrase("");
                String vFieldValue = "";

                if (vTokenizer.hasMoreTokens()) {
                    vFieldValue = vTokenizer.nextToken();
                } else {
                    vFieldValue = "";
                }
                String vFieldType = vTipCol[j];
                float vFieldLength = vBaseCellFont.getWidthPoint(vFieldValue,
                        vFontSize + 2);
                // The column width grows to the widest value seen, measured at size 10 like the
                // header.
                vTextColLenght[j] = UIPdfSchGenerator.evaluateMax(vTextColLenght[j],
                        vFieldLength);
                // Types starting with NR (any case) select right alignment; every other type,
                // including an empty one, selects left. The alignment is set on the table.
                if (vFieldType.toUpperCase().startsWith("NR")) {
                    vTable.setAlignment(Cell.ALIGN_RIGHT);
                } else {
                if ("".equalsIgnoreCase(vFieldType)) {
                    vTable.setAlignment(Cell.ALIGN_LEFT);
                } else {
                    vTable.setAlignment(Cell.ALIGN_LEFT);
                }
                }
                vCellValue.add(new UIStyledPhrase(vFieldValue, vCellFont));
                vTable.setBackgroundColor(vBgColor);
                vCellValue.getFont().setColor(vFgColor);
                try {
                    // The cell goes to row i + 1 and the column index j of the full column list,
                    // including hidden columns.
                    vTable.addCell(new Cell(vCellValue), (i+1), j);
                } catch (BadElementException ex) {
                    LogManager.error(ex);
                }
            } else {
                // A hidden column still consumes its token, so the next visible column reads the
                // right value.
                String s = vTokenizer.hasMoreTokens() ? vTokenizer.nextToken()
                        : "";
            }
        }

        }
    }

    // Sums the widths of the visible columns, truncating to int after each addition.
    int vTotTableWidth = 0;
    for (int i = 0; i < vTextColLenght.length; i++) {
        if (!vHideCol[i].equalsIgnoreCase("H")) {
            vTotTableWidth = (int) (vTotTableWidth + vTextColLenght[i]);
        }
    }
    float[] vWidths = new float[vVisibleCols];
    // Percentuali di larghezza delle colonne non nascoste
    int j = 0;
    for (int i = 0; i < vHideCol.length; i++) {
        if (!vHideCol[i].equalsIgnoreCase("H")) {
            // Percentage of each visible column; with widths 46 and 54 the total is 100 and the
            // percentages are 46 and 54. Every visible width is at least 16 from the header
            // padding, so the total is positive whenever a column is visible.
            vWidths[j] = (100 * vTextColLenght[i]) / vTotTableWidth;
            j++;
        }
    }
 
    return vTable;
}

    private void printTableHeader(int aColsNumber, String[] aTextCol, String[] aTypeCol,
                                  String[] aHideCol, Table aTable)
                                   throws BadElementException {
    // Header text is blue bold Times at 8 points on light grey, both colours passed through the
    // generator's colour filter.
    aTable.setAlignment(Cell.ALIGN_BOTTOM);
    for (int i = 0; i < aColsNumber; i++) {

        String vName = aTextCol[i];
        String vFieldType = aTypeCol[i];
        // Icona della colonna (sempre assente)
        Image vObjImg = null;
        // Hidden columns get no header cell; visible ones are placed at row 0 and their index in
        // the full column list.
        if (!aHideCol[i].equalsIgnoreCase("H")) {
            UIStyledPhrase vColHead = null;
            Font vColFont = FontFactory.getFont("Times", 8f, Font.BOLD,iGenerator.getFilteredColor().getColor(Color.blue));
            com.lowagie.text.pdf.BaseFont vBaseColFont = vColFont.getBaseFont();
            // Fixed to false, so the vertical-text header and its template are never used and the
            // header is a plain Chunk.
            boolean vVertHeader = false;
            Chunk vHeadChunk = null;
            if (vVertHeader) {
                vHeadChunk = UIDocGenerator.getVerticalText(vName,vColFont,8,iGenerator.getFilteredColor().getColor(Color.blue),
            				iGenerator.getFilteredColor().getColor(Color.lightGray),
            				iGenerator.getDirectContentByte().
                                                           createTemplate(20,20));
            } else {
                vHeadChunk = new Chunk(vName, vColFont);
            }
            vColHead = new UIStyledPhrase(vHeadChunk);
            Cell vColHeadCell = new Cell(vColHead);
            vColHeadCell.setBackgroundColor(iGenerator.getFilteredColor().getColor(Color.lightGray));
            // Limited to one line and without a border, so long header text does not wrap.
            vColHeadCell.setMaxLines(1);
            vColHeadCell.setBorder(Cell.NO_BORDER);
            Table vNested = null;
            // vObjImg is always null here, so only the one-column nested table holding the header
            // cell is built.
            if (vObjImg != null) {
                if (vVertHeader) {
                    vNested = new Table(1);
                } else {
                vNested = new Table(2);
                    try {
                        float vColTextLength = vBaseColFont.getWidthPoint(vName, 10);
                        float vIconLength = 16f;
                        float vTotHeadLength = vColTextLength + vIconLength;
                        vNested.setWidths(new float[] { vIconLength / vTotHeadLength,
                                                        vColTextLength / vTotHeadLength });
                    } catch (Exception ex) {
                        LogManager.error(ex);
                    }
                }
                Cell vObjCell = new Cell(vObjImg);
                vObjCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
                vObjCell.setBorder(Cell.NO_BORDER);
                vObjCell.setBackgroundColor(iGenerator.getFilteredColor().getColor(Color.lightGray));
                vNested.addCell(vObjCell);
            } else {
                vNested = new Table(1);
            }
             vNested.setAlignment(Cell.ALIGN_CENTER);
             vNested.addCell(vColHeadCell);
             aTable.addCell(new Cell(vNested), 0, i);
        }
    }
}
   protected Table[] buildImagePListFromXml(Element aEl) {
    Element vSetupEl = aEl.element("Setup");
    // Dati is required, and so is either Base or UiTelbetix under it; Base is preferred.
    Element vDatiEl =aEl.element("Dati").element("Base");
    if (vDatiEl==null) {
        vDatiEl=aEl.element("Dati").element("UiTelbetix");
    }
    String vListOrientation = vSetupEl.attributeValue("Direction","H");
    String vListMargin = vSetupEl.attributeValue("Margin", "5");
    String vListSpacing = vSetupEl.attributeValue("Spacing", "5");
    // Indica se sopra l'immagine va mostrato il testo dell'oggetto
    boolean vIsTabbedImage = vSetupEl.attributeValue("Tabbed", "Si").equalsIgnoreCase("Si");
    int vListMarginInt = Integer.parseInt(vListMargin);
    int vListSpacingInt = Integer.parseInt(vListSpacing);
    Table vRetTable = null;
    try {
        // Same layout rule as buildImageListFromXml: direction H gives one column per Oggetto, any
        // other direction a single column. A failed construction returns null, which
        // buildCellsForDataElement cannot wrap.
        if ("H".equalsIgnoreCase(vListOrientation)) {
            vRetTable = new Table(vDatiEl.elements("Oggetto").size());
        } else {
            vRetTable = new Table(1);
        }
    } catch (Exception ex) {
        LogManager.error(ex);
        return null;
    }
    float vDocHeightAvailable = iGenerator.getDocument().top()-iGenerator.getDocument().bottomMargin();
    float vDocWidthAvailable = iGenerator.getDocument().right()-iGenerator.getDocument().leftMargin();
    Iterator i = vDatiEl.elementIterator("Oggetto");
    while (i.hasNext()) {
        Element vOggEl = (Element)i.next();
        String vTipo = vOggEl.attributeValue("Tipo","");
        // Parametro is read without a default, so it is null when absent.
        String vParametro = vOggEl.attributeValue("Parametro");
        String vTesto = vOggEl.attributeValue("Testo");
        String vCodice = vOggEl.attributeValue("Codice");
        Image vRetImg = null;
        if (vDatiEl != null) {
            if (vOggEl != null) {
                String vImgPath = null;
                // Codice is used directly as the path only when Tipo and Parametro are both
                // present and empty; a missing Parametro is null and therefore sends the lookup to
                // getImageUrl.
                if ("".equalsIgnoreCase(vTipo) && "".equalsIgnoreCase(vParametro)) {
                    vImgPath = vCodice;
                } else {
                    TelbetixImageUtility.initImagePath();
                    vImgPath = TelbetixImageUtility.getImageUrl(vTipo, vParametro,
                                                               vCodice, "");
                }
                try {
                    com.lowagie.text.Image vImg = Image.getInstance(vImgPath);
                    vImg.setAlignment(Image.ALIGN_CENTER);
                    // The image is centred and drawn without a border.
                    vImg.setBorder(com.lowagie.text.Image.NO_BORDER);
                    vRetImg = vImg;
                } catch (Exception ex) {
                    LogManager.error(ex);
                    vRetImg = null;
                }
            } else
                vRetImg = null;
        }
        if (vRetImg != null) {
            try {
                Cell vCell = new Cell(vRetImg);
                Table vTableCell = new Table(1);
                if (vIsTabbedImage) {
                    // The caption is a borderless PdfPCell wrapped into a Cell, placed above the
                    // image in the same one-column inner table.
                    PdfPCell vTabCell = new PdfPCell(new Phrase(vTesto));
                    vTabCell.setBorder(Cell.NO_BORDER);
                    vTableCell.addCell(new Cell(vTabCell));
                }
                vTableCell.addCell(vCell);
                // Each inner table fills one cell of the list; a failure while building it is
                // logged and that image is left out.
                vRetTable.addCell(new Cell(vTableCell));
            } catch (Exception ex) {
                LogManager.error(ex);
            }
        }
    }
    return new Table[] { vRetTable };
}
    /** 
     * Gestisce il parsing di un singolo Dato (tipologica dell'elemento xml di un Dato)
     */
    public Table[] elaborateXmlSectionElement(Element aElement, UIStyledParagraph aSectionTitleText) throws BadElementException {
        boolean vRetIfAddChapter = true;
        Element vSub = aElement;
        Section vSection=null;
        UIStyledPhrase vUIPdfPhrase=null;
        Cell vCell=null;
        Table[] vElToAdd=null;
        UIStyledParagraph[] vTmpElToAdd=null;
        String vXmlString;
        vXmlString = vSub.asXML();
        // Tit defaults to No Sez. Tit; the value *NONE (any case) is turned into an empty string.
        String vSubTit = vSub.attributeValue("Tit" , "No Sez. Tit");
        if ("*NONE".equalsIgnoreCase(vSubTit)) {
            LogManager.logSYSOUT("vSubTit= *NONE ---> lo sbianco");
            vSubTit="";
        }
        if (vSub!=null && vSub.elements().size() > 0)
        LogManager.logSYSOUT("vSubEl= "+((Element)vSub.elements().get(0)).getName());
        // The tags are tested in this fixed order and only the first match is rendered, so an
        // element holding both IMG and LAB renders only the image.
        if (vSub.element("IMG")!=null) {
            // Tag Image
            vElToAdd= buildImageFromXml(vSub.element("IMG"));
        } else if (vSub.element("LAB")!=null) {
            // Tag etichetta
        	vElToAdd=buildLabelFromXml(vSub.element("LAB"));
        } else if (vSub.element("IML")!=null) {
                // Tag ImageList
                if ( (iGenerator.getDocumentType()==UIDocGenerator.RTF) ||
                     (iGenerator.getDocumentType()==UIDocGenerator.HTM) )  {
        	    	// RTF and HTM documents use the list without captions; every other document
        	    	// type, such as PDF, uses the captioned variant.
        	    	vElToAdd = buildImageListFromXml(vSub.element("IML"));
                } else {
        	    	vElToAdd = buildImagePListFromXml(vSub.element("IML"));
                }
        } else if (vSub.element("MAT")!=null) {
        	    // Elementi matriciali: tabella
                boolean vIsSplittedTable = iGenerator.isSplittedTable();
                // Both branches build the table through buildPTableFromXml with the split flag
                // false, so only PDFSplit set to Yes marks it splittable. Only the non-RTF/HTM
                // branch catches exceptions; in RTF and HTM they reach the caller.
                if ( (iGenerator.getDocumentType()!=UIDocGenerator.RTF) &&
                     (iGenerator.getDocumentType()!=UIDocGenerator.HTM) ) { 
        	    	try {
                        vElToAdd = buildPTableFromXml(vSub.element("MAT"),false);
        	    	} catch (Exception ex) {
        	    		LogManager.error(ex);
        	    	}
                } else {
                    vElToAdd = buildPTableFromXml(vSub.element("MAT"),false);
                }
        } else if ( (vSub.element("HTM")!=null) || (vSub.element("PDF")!=null) ) {
            // Tag HTM o PDF: struttura Dati/UIDoc/Links/Link[@URL]
            Element vSubSezEl = vSub.element("HTM");
            if (vSubSezEl==null) {
                vSubSezEl=vSub.element("PDF");
            }
            Element vDatiEl = vSubSezEl!=null?vSubSezEl.element("Dati"):null;
            if (vDatiEl!=null) {
                Element vUIDocEl = vDatiEl.element("UIDoc");
                if (vUIDocEl!=null) {
                    Element vLinksEl = vUIDocEl.element("Links");
                    if (vLinksEl!=null) {
                        Element vLinkSingleEl = vLinksEl.element("Link");
                        if (vLinkSingleEl!=null) {
                            // c'e' il link 
                            String vLinkAttr = vLinkSingleEl.attributeValue("URL", "");
                            // Only the first Link is read; an empty or missing URL leaves
                            // vTmpElToAdd null, so nothing is produced for the element.
                            if (!"".equalsIgnoreCase(vLinkAttr)) {
                               // The URL is embedded in a command string for the generator's
                               // decodeDEC, which returns the paragraphs to show.
                               vTmpElToAdd= iGenerator.decodeDEC("T(J1) P(PATHFILE) K("+vLinkAttr+") O(GK)");
                            }
                        } else {
                            // Manca il link, paragrafo di errore
                            vTmpElToAdd= iGenerator.getUnmanagedParagraph(vXmlString);
                        }
                    } else {
                        // Manca l'elemento Links
                        vTmpElToAdd= iGenerator.getUnmanagedParagraph(vXmlString);
                    }
                } else if (vDatiEl.element("Base")!=null)  {
                        // Se il tag contiene una Base viene trattato come testo
                        vTmpElToAdd= iGenerator.buildTextFromXml(vSub.element("HTM"));
                } else {
                    // Manca l'elemento UIDoc, paragrafo di errore
                    vTmpElToAdd= iGenerator.getUnmanagedParagraph(vXmlString);
                }
            } else {
                // Manca l'elemento Dati, paragrafo di errore
                vTmpElToAdd= iGenerator.getUnmanagedParagraph(vXmlString);
            }

        } else if (vSub.element("TXT")!=null) {
        	    // Tag di testo
                vTmpElToAdd= iGenerator.buildTextFromXml(vSub.element("TXT"));
        } else if (vSub.element("CHA")!=null) {
                Element vChartEl = vSub.element("CHA");            
        	    // Grafico su delega esterna
                if ((iGenerator.getDocumentType()==UIDocGenerator.RTF)||
                    (iGenerator.getDocumentType()==UIDocGenerator.HTM)) {
        	        vElToAdd=buildChartFromXml(vSub.element("CHA"));
        	    } else {
        	        vElToAdd=buildPChartFromXml(vSub.element("CHA"));
        	    }
        } else if (vSub.element("TRA")!=null) {
                // Albero
                if ((iGenerator.getDocumentType()!=UIDocGenerator.RTF)&&
                    (iGenerator.getDocumentType()!=UIDocGenerator.HTM))  {
                    vElToAdd = iGenerator.buildTreeFromXml(vSub.element("TRA"));
                } else {
                    vElToAdd = buildPTreeFromXml(vSub.element("TRA"));            
                }
        } else if (vSub.element("DYN")!=null) {
                LogManager.logSYSOUT("DYN= "+vXmlString);
                // DYN requires a Dati child; without it the attribute read below throws a
                // NullPointerException. The element's content itself is shown only in debug mode.
                Element vDataEl = vSub.element("DYN").element("Dati");
            String vFunz = vDataEl.attributeValue("Funzione");
            if (MainApplication.DEBUG) {
                vTmpElToAdd = new UIStyledParagraph[] { new UIStyledParagraph(vXmlString)};            	
            } else {
                vTmpElToAdd = new UIStyledParagraph[] { new UIStyledParagraph(
                                                new UIStyledPhrase("Elemento non gestito",
                                                UIPdfSchGenerator.FONT_SECTION_TITLE))};
            }
        } else if (vSub.element("SCH")!=null) {
            // Scheda annidata
            Element vDataEl = vSub.element("SCH").element("Dati");
            String vFunz = vDataEl.attributeValue("Funzione");
            if (MainApplication.DEBUG) {
                vTmpElToAdd = new UIStyledParagraph[] { 
                															new UIStyledParagraph("Richiesta ricorsiva di scheda."),
                															new UIStyledParagraph(vXmlString)
                														};            	
            } else {
                vTmpElToAdd = new UIStyledParagraph[] {};
            }} else if (vSub.element("Sez")!=null) {  
            // Un nodo Sez non viene gestito da questa funzione
        } else {
                // Unknown tags show a warning paragraph only in debug mode; otherwise the result
                // is null.
                if (MainApplication.DEBUG) {
                    vUIPdfPhrase = new UIStyledPhrase("Elemento non riconosciuto", UIPdfSchGenerator.FONT_SECTION_TITLE);
                    vTmpElToAdd = new UIStyledParagraph[] {new UIStyledParagraph(vUIPdfPhrase)};            
                } else {
                    vElToAdd = null;
                }
        }
        // Each paragraph is wrapped in its own one-column table so the caller always receives
        // tables; the Table branches and the paragraph branches never both set a result.
        if (vTmpElToAdd!=null) {
            vElToAdd = new Table[vTmpElToAdd.length];
            for (int i=0;i<vTmpElToAdd.length;i++) {
               UIStyledParagraph paragraph = vTmpElToAdd[i];
               vElToAdd[i] = new Table(1);
               vElToAdd[i].addCell(paragraph);
            }
        }
        // May be null (Sez child, missing chart image, unknown tag outside debug mode, or a
        // HTM/PDF link with no URL); buildCellsForDataElement checks for this.
        return vElToAdd;
    }

    
    /**
     * Same column and row parsing as buildTableFromXml, but the table is filled by
     * buildCompletePTableFromXml, which appends cells in order instead of placing them at
     * positions.
     */
    protected Table[] buildPTableFromXml(Element aEl, boolean aSplittedTable) {
     // Cerco di capire se la tabella e' settata come frazionabile
     Element vSub = aEl;
     Element vSetupEl = vSub.element("Setup");
     String vSplittedTable = null;
     String vTableCellFontType="Helvetica";
     if (vSetupEl!=null) {
        vTableCellFontType = "Helvetica";
        vSplittedTable = vSetupEl.attributeValue("PDFSplit");
     }
     float vFontSize = 8;
     if (vTableCellFontType.indexOf("-")>-1) {
         vTableCellFontType = vTableCellFontType.substring(0,vTableCellFontType.indexOf("-"));
     }
     // All'interno del layout la tabella puo' gia' essere stata settata come frazionabile
     // oppure la frazionabilita' puo' essere valorizzata dall'esterno
     boolean vIsSplittedTable = "Yes".equalsIgnoreCase(vSplittedTable)||vSplittedTable==null&&aSplittedTable;
     Table vRetTable = null;
     Font vCellFont = UIDocGenerator.getBaseFontFromFactory(
             vTableCellFontType, iGenerator.getFileEncoding(), vFontSize);
     com.lowagie.text.pdf.BaseFont vBaseCellFont = vCellFont.getBaseFont();
     vSub.attributeValue("Tit", "No tit.");
     Element vDataEl = aEl.element("Dati");
     if (vDataEl == null) { // tabella senza dati
         return null;
     }
     String vFunz = vDataEl.attributeValue("Funzione");
     if (aEl.element("Dati").elements().size() < 1 && vFunz != null) {
         vDataEl = UIPdfSchGenerator.retrieveXml(vFunz);
     } else {
         vDataEl = aEl.element("Dati").element("UiTelbetix");
         if (vDataEl==null) {
            vDataEl = aEl.element("Dati").element("Base");         
         }
     }
     Element vTableEl = vDataEl;
     // A null vTableEl, when neither UiTelbetix nor Base exists or retrieveXml returns null,
     // throws a NullPointerException here.
     Element vGrigliaEl = vTableEl.element("Griglia");
     Element vRigheEl = vTableEl.element("Righe");
     if (vGrigliaEl == null) { // Tabella senza intestazione
         return null;
     }
     ArrayList vColList = new ArrayList(vGrigliaEl.elements("Colonna"));
     ArrayList vRowList = new ArrayList(vRigheEl.elements("Riga"));

     int vColsNumber = vColList.size();

     String[] vTipCol = new String[vColsNumber];
     String[] vHideCol = new String[vColsNumber];
     String[] vTextCol = new String[vColsNumber];
     float[] vTextColLenght = new float[vColsNumber];
     int vVisibleCols = 0;
     for (int i = 0; i < vColsNumber; i++) {
         Element vCol = (Element) vColList.get(i);
         vHideCol[i] = vCol.attributeValue("IO", "");
         vTipCol[i] = vCol.attributeValue("Ogg", "");
         vTextCol[i] = vCol.attributeValue("Txt", "");
         // La larghezza iniziale della colonna e' quella dell'intestazione
         float vPrevValue = vTextColLenght[i];
         // Header width at size 10 plus 16 points, the same starting widths as in
         // buildTableFromXml.
         float vToCompareValue = vBaseCellFont.getWidthPoint(vTextCol[i],
                 vFontSize + 2) + 16.0f;
         vTextColLenght[i] = UIPdfSchGenerator.evaluateMax(vPrevValue, vToCompareValue);
         if (!vHideCol[i].equalsIgnoreCase("H")) vVisibleCols++;
     }
     int vRowStep = (int)Math.ceil(40*(10/vFontSize));
     float vRowAverageHeight = PageSize.A4.getHeight()/vRowStep;
     vRowStep = (int)Math.floor(iGenerator.getDocument().getPageSize().getHeight()/vRowAverageHeight);
     int vFirtsPageRow = (int)Math.floor(iGenerator.getActualWriterPosition()/vRowAverageHeight);
     
     int vStep=0;
     // The row count is passed on but the P table is created from the visible column count alone.
     vRetTable = buildCompletePTableFromXml(vColList, vRowList, vVisibleCols, vRowList.size(), 
     					vTextCol, vHideCol, vTextColLenght, vTipCol, vStep++,vCellFont);
 	
     return new Table[] { vRetTable };
    }
    protected Table buildCompletePTableFromXml(ArrayList aColList, ArrayList aRowList,int aVisibleCols, int aRowsNumber,
    										String[] aTextCol,String[] aHideCol,float[] aTextColLenght,
    											String[] aTipCol,int aStep, Font aCellFont) {
    Color vFgColor; 
    Color vBgColor; 
    float vFontSize = 8;
    Color vDftFgColor = iGenerator.getFilteredColor().
    						getColor(TelbetixFormatUtility.colorCodeToColorObj(iFgMatColor));
    Color vDftBgColor = iGenerator.getFilteredColor().
								getColor(TelbetixFormatUtility.colorCodeToColorObj(iBgMatColor));
    Font vCellFont = aCellFont;
    com.lowagie.text.pdf.BaseFont vBaseCellFont = vCellFont.getBaseFont();
    ArrayList vColList = aColList;
    ArrayList vRowList = aRowList;
    int vVisibleCols = aVisibleCols;
    int vRowsNumber = aRowsNumber;
    String[] vTextCol = aTextCol;
    String[] vHideCol = aHideCol;
    String[] vTipCol = aTipCol;
    float[] vTextColLenght = aTextColLenght;
    Table vTable = null;
    try {
        // Only the column count is fixed; cells added in order wrap to the next row after every
        // vVisibleCols cells.
        vTable = new Table(vVisibleCols);
    } catch (BadElementException ex2) {
        LogManager.error(ex2);
    }
    
    try {
        // Header cells are appended first, so they fill the first row.
        printPTableHeader(vColList.size(), vTextCol, vTipCol, vHideCol, vTable);
    } catch (BadElementException ex1) {
        LogManager.error(ex1);
    }
    for (int i = 0; i < (vRowList.size()); i++) {
        vFgColor = vDftFgColor;
        vBgColor = vDftBgColor;
        if (i< vRowList.size()) {
        Element vRow = (Element) vRowList.get(i);
        String vField = vRow.attributeValue("Fld", "");
        vField = StringUtility.replacePattern(vField, "||", "| |");
        vField = StringUtility.replacePattern(vField, "||", "| |");
        if (vField.startsWith("|")) vField = " " + vField;
        // Same tokenizing rules as buildCompleteTableFromXml: empty fields padded with a space,
        // missing trailing fields read as empty strings.
        StringTokenizer vTokenizer = new StringTokenizer(vField, "|");
        for (int j = 0; j < vColList.size(); j++) {
            if (!vHideCol[j].equalsIgnoreCase("H")) {
                UIStyledPhrase vCellValue = new UIStyledPhrase("");
                String vFieldValue = "";

                if (vTokenizer.hasMoreTokens()) {
                    vFieldValue = vTokenizer.nextToken();
                } else {
                    vFieldValue = "";
                }
                String vFieldType = vTipCol[j];
                float vFieldLength = vBaseCellFont.getWidthPoint(vFieldValue,
                        vFontSize + 2);
                vTextColLenght[j] = UIPdfSchGenerator.evaluateMax(vTextColLenght[j],
                        vFieldLength);
                if (vFieldType.toUpperCase().startsWith("NR")) {
                }
                else
                {
                if ("".equalsIgnoreCase(vFieldType)){
                
                }
                else
                {
      
                }
                }
                vCellValue.add(new UIStyledPhrase(vFieldValue, vCellFont));
                // Only the text colour is applied; no table or cell background is set in this
                // variant.
                vCellValue.getFont().setColor(vFgColor);
                try {
                    // Cells are appended in order, so hidden columns leave no gap; with three
                    // columns of which the middle is hidden, each row shows fields 1 and 3 in a
                    // two-column table.
                    vTable.addCell(new Cell(vCellValue));
                } catch (BadElementException ex) {
                    LogManager.error(ex);
                }
            } else {
                String s = vTokenizer.hasMoreTokens() ? vTokenizer.nextToken()
                        : "";
            }
        }

        }
    }

    int vTotTableWidth = 0;
    for (int i = 0; i < vTextColLenght.length; i++) {
        if (!vHideCol[i].equalsIgnoreCase("H")) {
            vTotTableWidth = (int) (vTotTableWidth + vTextColLenght[i]);
        }
    }
    float[] vWidths = new float[vVisibleCols];
    // Percentuali di larghezza delle colonne non nascoste
    int j = 0;
    for (int i = 0; i < vHideCol.length; i++) {
        if (!vHideCol[i].equalsIgnoreCase("H")) {
            // Width percentages as in buildCompleteTableFromXml; every visible column carries at
            // least 16 points from the header padding, so the total is positive when any column is
            // visible.
            vWidths[j] = (100 * vTextColLenght[i]) / vTotTableWidth;
            j++;
        }
    }
 
    return vTable;
}
    private void printPTableHeader(int aColsNumber, String[] aTextCol, String[] aTypeCol,
                                  String[] aHideCol, Table aTable)
                                   throws BadElementException {
    // Same header cell as printTableHeader, but without table alignment and appended in order, so
    // visible headers take consecutive cells of the first row.
    for (int i = 0; i < aColsNumber; i++) {

        String vName = aTextCol[i];
        String vFieldType = aTypeCol[i];
        // Icona della colonna (sempre assente)
        Image vObjImg = null;
        if (!aHideCol[i].equalsIgnoreCase("H")) {
            UIStyledPhrase vColHead = null;
            Font vColFont = FontFactory.getFont("Times", 8f, Font.BOLD,iGenerator.getFilteredColor().getColor(Color.blue));
            com.lowagie.text.pdf.BaseFont vBaseColFont = vColFont.getBaseFont();
            // Fixed to false, so the header is always a plain Chunk.
            boolean vVertHeader = false;
            Chunk vHeadChunk = null;
            if (vVertHeader) {
                vHeadChunk = UIDocGenerator.getVerticalText(vName,vColFont,8,iGenerator.getFilteredColor().getColor(Color.blue),
            				iGenerator.getFilteredColor().getColor(Color.lightGray),
            				iGenerator.getDirectContentByte().
                                                           createTemplate(20,20));
            } else {
                vHeadChunk = new Chunk(vName, vColFont);
            }
            vColHead = new UIStyledPhrase(vHeadChunk);
            Cell vColHeadCell = new Cell(vColHead);
            vColHeadCell.setBackgroundColor(iGenerator.getFilteredColor().getColor(Color.lightGray));
            vColHeadCell.setMaxLines(1);
            vColHeadCell.setBorder(Cell.NO_BORDER);
            Table vNested = null;
            if (vObjImg != null) {
                if (vVertHeader) {
                    vNested = new Table(1);
                } else {
                vNested = new Table(2);
                    try {
                        float vColTextLength = vBaseColFont.getWidthPoint(vName, 10);
                        float vIconLength = 16f;
                        float vTotHeadLength = vColTextLength + vIconLength;
                        vNested.setWidths(new float[] { vIconLength / vTotHeadLength,
                                                        vColTextLength / vTotHeadLength });
                    } catch (Exception ex) {
                        LogManager.error(ex);
                    }
                }
                Cell vObjCell = new Cell(vObjImg);
                vObjCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
                vObjCell.setBorder(Cell.NO_BORDER);
                vObjCell.setBackgroundColor(iGenerator.getFilteredColor().getColor(Color.lightGray));
                vNested.addCell(vObjCell);
            } else {
                vNested = new Table(1);
            }
             vNested.addCell(vColHeadCell);
             // Each header is nested in a one-column table before being added, matching the non-P
             // header.
             aTable.addCell(new Cell(vNested));
        }
    }
}

    protected Table[] buildPTreeFromXml(Element aEl) throws BadElementException {
        // Struttura di un albero
        // Par > Oggetto
        //     > Par > Oggetto
        //           > Oggetto
        // Per ogni Oggetto viene creata una riga con icona e testo,
        // seguita dalla struttura dei suoi Oggetto figli
        Table vRetTable = new Table(2);

        Element vXmlObjPadre = null;
        Element vXmlObjDati = null;
        if (aEl!=null) {
            // The lookup for a wrapper runs only for the element first passed in; child Oggetto
            // elements in the recursion have no Dati and fall through to the element itself.
            vXmlObjDati = aEl.element("Dati");
        }
        vXmlObjPadre = null;
        if (vXmlObjDati != null) vXmlObjPadre = vXmlObjDati.element("Base");
        if (vXmlObjPadre == null && vXmlObjDati != null) {
            vXmlObjPadre = vXmlObjDati.element("UiTelbetix");
        }
        // When there is no Dati, Base or UiTelbetix wrapper, the element itself is searched for
        // Oggetto children. Recursion relies on this, since each child Oggetto is passed back in
        // as aEl.
        if (vXmlObjPadre == null) {
            vXmlObjPadre = aEl;
        }

        if (vXmlObjPadre!=null) {
        // Only direct Oggetto children are rows of this table; a leaf returns an empty two-column
        // table, which ends the recursion.
        Iterator i = vXmlObjPadre.elementIterator("Oggetto");
        while (i.hasNext()) {
            Element vXmlObj = (Element)i.next();
             String vNome = vXmlObj.attributeValue("Nome", "");
             String vTipo = vXmlObj.attributeValue("Tipo", "");
             String vParametro = vXmlObj.attributeValue("Parametro", "");
             String vCodice = vXmlObj.attributeValue("Codice", "");
             String vDescrizione = vXmlObj.attributeValue("Testo",
                                                              "");
            // The image path setup is run before each icon lookup.
            TelbetixImageUtility.initImagePath();
            // The icon URL comes from TelbetixIconUtility, while the image path initialisation above
            // belongs to TelbetixImageUtility.
            String vImgPath = TelbetixIconUtility.getIconUrl( vTipo, vParametro,
                                                               vCodice,
                                                               "");
             Color vBgColor = iGenerator.getFilteredColor().getColor(Color.white);
             Color vFgColor = iGenerator.getFilteredColor().getColor(Color.black);
             // Tipo NR (any case) gives the special background with blue text, any other non-empty
             // Tipo the same background with black text, and an empty Tipo white with black.
             if ("NR".equalsIgnoreCase(vTipo)) {
                 vBgColor = UIPdfSchGenerator.BG_TELBETIX_OGG_COLOR;
                 vFgColor = iGenerator.getFilteredColor().getColor(Color.blue);
             } else if (!"".equalsIgnoreCase(vTipo)) {
                 vBgColor = UIPdfSchGenerator.BG_TELBETIX_OGG_COLOR;
                 vFgColor = iGenerator.getFilteredColor().getColor(Color.black);
                 
             }
             else {
                 vBgColor = iGenerator.getFilteredColor().getColor(Color.white);
                 vFgColor = iGenerator.getFilteredColor().getColor(Color.black);
             }

             UIStyledPhrase vCellValue = null;
             try {
                 com.lowagie.text.Image vObjImg = Image.getInstance(vImgPath);
                 // The icon is lowered by 5 points so it sits in line with the text.
                 vCellValue = new UIStyledPhrase(new Chunk(vObjImg,0,-5f));
             } catch (Exception ex) {
                 LogManager.error(ex);
                 // If the icon cannot be loaded, the row keeps only its text.
                 vCellValue = new UIStyledPhrase("");
             }
             // The description follows the icon after a space, in Helvetica at 6 points in the
             // colour chosen above.
             vCellValue.add(new UIStyledPhrase(" "+
                     vDescrizione,FontFactory.getFont(FontFactory.HELVETICA, 6,
                               Font.NORMAL,vFgColor)));

             Cell vCell = new Cell(vCellValue);
            vCell.setBackgroundColor(vBgColor);
            vCell.setBorder(Cell.NO_BORDER);
            vRetTable.addCell(vCell);
            // Each Oggetto fills one row of the two-column table: its own cell on the left and a
            // nested table of its children on the right. This method always returns one non-null
            // table, so index 0 is always present.
            Table[] vInternalStruct = buildPTreeFromXml(vXmlObj);
            vRetTable.addCell(new Cell(vInternalStruct[0]));
        }
        }

        return new Table[] { vRetTable };
    }
    
   
    public static void main(String[] args) {
    }
}
