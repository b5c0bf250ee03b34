package Telbetix.smeui.uiform;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smedg.PDFConstants;
import Telbetix.smedg.PDFGenerator;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Graphic;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Watermark;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class XnfPDFGenerator extends PDFGenerator {

    private static final int STRING = 0;
    private static final int FILE = 1;
    private static final int STREAM = 2;
    private static final int VECTOR = 3;
    private File iGeneratedFilePath = null;
    private File iDataFile = null;
    private String iMainOverlay = "";
    private String iPageOverlay = "";
    private Watermark iMainWatermark = null;
    private Watermark iPageWatermark = null;
    /**
     * Vector(0, 1) starts empty and grows by one slot at a time.
     */
    private Vector iMainFormatVector = new Vector(0, 1);
    private Vector iPageFormatVector = new Vector(0, 1);
    private Vector iRowFormatVector = new Vector(0, 1);
    protected Document iDocument = null;
    private int iDataPassingMode = FILE;
    private int iDataDestinationMode = FILE;
    private String iActualIncludePath = null;
    /**
     * Holds the last parsed include, which parseIncludeFile reuses while the same path repeats.
     */
    private Vector[] iActualIncludeStruct = null;
    protected PdfWriter iWriter = null;
    private boolean invokedStandalone = false;

    public XnfPDFGenerator() {
        this("V");
    }

    public XnfPDFGenerator(String aOrientamento) {
        super(aOrientamento);
    }

    public XnfPDFGenerator(String aOrientamento, String aFormato) {
        super(aOrientamento, aFormato);
    }

    @Override
    public void pdfIt(File aData, File aDestination, boolean aDelData) {
        pdfIt(aData, aDestination);
        // The source is deleted only when this call created a writer, so if the output could not
        // be opened the data file is kept. The result of delete is not checked.
        if (aDelData && iWriter != null) aData.delete();
    }

    @Override
    public void pdfIt(File aData, OutputStream aDestination, boolean aDelData) {
        pdfIt(aData, aDestination);
        if (aDelData && iWriter != null) aData.delete();
    }

    @Override
    public void pdfIt(Vector aData, OutputStream aDestination) {
        generate(aDestination, aData, STREAM, VECTOR);
    }

    @Override
    public void pdfIt(Vector aData, File aDestination) {
        generate(aDestination, aData, FILE, VECTOR);
    }


    @Override
    public void pdfIt(String aData, OutputStream aDestination) {
        generate(aDestination, aData, STREAM, STRING);
    }

    @Override
    public void pdfIt(File aData, File aDestination) {
        generate(aDestination, aData, FILE, FILE);
    }

    @Override
    public void pdfIt(File aData, OutputStream aDestination) {
        generate(aDestination, aData, STREAM, FILE);
    }

    @Override
    public void pdfIt(String aData, File aDestination) {
        generate(aDestination, aData, FILE, STRING);
    }

    @Override
    public void pdfIt(InputStream aData, File aDestination) {
        generate(aDestination, aData, FILE, STREAM);
    }

    @Override
    public void pdfIt(InputStream aData, OutputStream aDestination) {
        generate(aDestination, aData, STREAM, STREAM);
    }


    /**
     * Each call builds a fresh A4 document with zero margins. The steps must run in this order:
     * writer first, then metadata and open, then the operations, and close last.
     */
    @Override
    protected void generate(Object aDestination, Object aData, int aDataDestinationMode, int aDataPassingMode) {
        setDataPassingMode(aDataPassingMode);
        setDataDestinationMode(aDataDestinationMode);

        setDocument(new Document(PageSize.A4, 0, 0, 0, 0));

        if (getDataDestinationMode() == FILE) {
            setGeneratedFilePath((File) aDestination);
            try {
                iWriter = PdfWriter.getInstance(iDocument, new FileOutputStream(getGeneratedFilePath()));
            } catch (IOException | DocumentException e) {
                iWriter = null;
                LogManager.error(e);
                // Returning before open leaves iWriter null. The pdfIt overloads taking aDelData
                // read that as failure and keep the source file.
                return;
            }
        } else if (getDataDestinationMode() == STREAM) {
            try {
                // In STREAM mode the caller's stream is handed to iText. Closing the document at
                // the end also closes it, because iText's writer closes its output by default.
                iWriter = PdfWriter.getInstance(iDocument, (OutputStream) aDestination);
            } catch (DocumentException de) {
                iWriter = null;
                LogManager.error(de);
                return;
            }
        } else {
            // Only FILE and STREAM destinations open a writer; any other mode goes to
            // manageSystemExit(1).
            SessionManager.getInstance().manageSystemExit(1);
        }

        iDocument.addAuthor("Made by Acme S.p.a.");
        iDocument.addCreationDate();
        iDocument.addTitle("");

        //
        // fine settaggio header del documento
        //

        try {
            // A failure to open is only logged, and generation carries on regardless.
            iDocument.open();
        } catch (Exception e) {
            printOut("Eccezione generica!");
            LogManager.error(e);
        }

        // COSTRUZIONE DOCUMENTO PAGINA PER PAGINA
        if (getDataPassingMode() == FILE) {
            // FILE input is not null-checked here. The other modes skip building when the data is
            // null.
            setDataFile((File) aData);
            iDocument = buildDocument(getDataFile(), iDocument);
        } else if (getDataPassingMode() == STRING) {
            if (aData != null)
                iDocument = buildDocument((String) aData, iDocument);
        } else if (getDataPassingMode() == STREAM) {
            if (aData != null)
                iDocument = buildDocument((InputStream) aData, iDocument);
        } else if (getDataPassingMode() == VECTOR) {
            if (aData != null)
                iDocument = buildDocument((Vector) aData, iDocument);
        } else {
            SessionManager.getInstance().manageSystemExit(2);
        }
        // Closing finishes the PDF, and the document takes no more content afterwards. The next
        // generate call creates a new one.
        iDocument.close();
    }

    @Override
    protected Document buildDocument(File aFile, Document aDocument) {
        Vector vVectorizedDataFile = null;
        // One row may expand into several operations (an INC row gives all rows of its file), and
        // they are applied in order. A missing file or a read error ends the build quietly,
        // keeping whatever was already added. The reader is closed by try-with-resources.
        try (BufferedReader vDataIn = new BufferedReader(new FileReader(aFile))) {
            String vDataRow = "";
            vVectorizedDataFile = new Vector(0, 1);
            Vector[] vOperDataVect = null;
            int i = 0;
            String vOperation = "";
            vDataRow = vDataIn.readLine();
            // ogni riga letta viene tradotta in operazioni che vengono applicate al documento
            for (
                    ;
                    vDataRow != null;
                    vDataRow = vDataIn.readLine()) {
                vOperDataVect = this.dataParserSwitch(vDataRow);
                if (vOperDataVect != null) {
                    for (int k = 0; k < vOperDataVect.length; k++) {
                        aDocument = this.chewDataStruct(vOperDataVect[k], aDocument);
                    }
                    ;
                }
            }
        } catch (java.io.FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        }
        ;
        return aDocument;
    }

    @Override
    protected Document buildDocument(InputStream aDataStream, Document aDocument) {
        Vector vVectorizedDataFile = null;
        try {
            // The stream is wrapped but not closed here; closing it stays with the caller. Bytes
            // are decoded with the platform default charset.
            BufferedReader vDataIn = new BufferedReader(new InputStreamReader(aDataStream));
            String vDataRow = "";
            vVectorizedDataFile = new Vector(0, 1);
            Vector[] vOperDataVect = null;
            int i = 0;
            String vOperation = "";
            vDataRow = vDataIn.readLine();
            // ogni riga letta viene tradotta in operazioni che vengono applicate al documento
            for (
                    ;
                    vDataRow != null;
                    vDataRow = vDataIn.readLine()) {
                vOperDataVect = this.dataParserSwitch(vDataRow);
                if (vOperDataVect != null) {
                    for (int k = 0; k < vOperDataVect.length; k++) {
                        aDocument = this.chewDataStruct(vOperDataVect[k], aDocument);
                    }
                    ;
                }
            }
        } catch (java.io.FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        }
        ;
        return aDocument;
    }

    @Override
    protected Document buildDocument(String aDataString, Document aDocument) {
        Vector vVectorizedDataFile = null;
        try {
            BufferedReader vDataIn = new BufferedReader(new StringReader(aDataString));
            String vDataRow = "";
            vVectorizedDataFile = new Vector(0, 1);
            Vector[] vOperDataVect = null;
            int i = 0;
            String vOperation = "";
            vDataRow = vDataIn.readLine();
            // ogni riga letta viene tradotta in operazioni che vengono applicate al documento
            for (
                    ;
                    vDataRow != null;
                    vDataRow = vDataIn.readLine()) {
                vOperDataVect = this.dataParserSwitch(vDataRow);
                if (vOperDataVect != null) {
                    for (int k = 0; k < vOperDataVect.length; k++) {
                        aDocument = this.chewDataStruct(vOperDataVect[k], aDocument);
                    }
                    ;
                }
            }
        } catch (java.io.FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        }
        ;
        return aDocument;
    }

    @Override
    protected Document buildDocument(Vector aSourceVect, Document aDocument) {
        Vector vVectorizedDataFile = new Vector(0, 1);
        String vDataRow = "";
        Vector[] vOperDataVect = null;
        String vOperation = "";
        // Every element must be a non-null String holding one row, or this method throws.
        for (int j = 0; j < aSourceVect.size(); j++) {
            vDataRow = (String) aSourceVect.elementAt(j);
            vOperDataVect = this.dataParserSwitch(vDataRow);
            //
            // esecuzione dell'operazione corrente
            //
            if (vOperDataVect != null) {
                for (int k = 0; k < vOperDataVect.length; k++) {
                    aDocument = this.chewDataStruct(vOperDataVect[k], aDocument);
                }
                ;
            }
        }
        return aDocument;
    }


    @Override
    public Vector dataDocumentParsing(Reader aReader) {
        Vector vVectorizedDataFile = null;
        try {
            BufferedReader vDataIn = new BufferedReader(aReader);
            String vDataRow = "";
            vVectorizedDataFile = new Vector(0, 1);
            Vector[] vOperDataVect = null;
            int i = 0;
            String vOperation = "";
            vDataRow = vDataIn.readLine();
            // ogni riga letta viene tradotta in operazioni raccolte nel vettore risultato
            for (
                    ;
                    vDataRow != null;
                    vDataRow = vDataIn.readLine()) {
                vOperDataVect = this.dataParserSwitch(vDataRow);
                if (vOperDataVect != null) {
                    for (int k = 0; k < vOperDataVect.length; k++) {
                        vVectorizedDataFile.addElement(vOperDataVect[k]);
                    }
                    ;
                }
            }
        } catch (java.io.FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        }
        ;
        return vVectorizedDataFile;
    }

    @Override
    public Vector dataDocumentParsing(File aFile) {
        Vector vVectorizedDataFile = null;
        try {
            // The suffix check is case-sensitive: only names ending in lowercase ".xml" go to
            // XML2SKDriver, and everything else is read as row data. A missing file is logged and
            // yields an empty vector.
            if (!aFile.getName().endsWith(".xml")) {
                vVectorizedDataFile = this.dataDocumentParsing(new FileReader(aFile));
            } else {
                XML2SKDriver vDriver = new XML2SKDriver(this);
                vVectorizedDataFile = vDriver.translateXML2SK(aFile);
            }
        } catch (java.io.FileNotFoundException fnfe) {
            LogManager.error(fnfe);
            vVectorizedDataFile = new Vector(0, 1);
        }
        ;
        return vVectorizedDataFile;
    }

    /**
     * Applies operation vectors that have already been parsed, such as those from
     * dataDocumentParsing, in order. Each element must be a Vector.
     */
    private Document producePDFFile(Document aDocument, Vector aStructuredDataVect) {
        Document vDocument = aDocument;
        Vector vDataStruct = null;
        String vContent = "";
        Vector vFormat = new Vector(0, 1);
        int vFontType = 0;
        int vFontDim = (int) this.getDimension("A");
        int vFontStyle = 0;
        Color vColour = null;
        int vLeading = (int) this.getDimension("A");
        Paragraph vParagraph = null;
        // A white one-space paragraph of 4 points is added before the operations, and its failure
        // is ignored. Family 0 and style 0 are COURIER and NORMAL in iText's Font constants.
        Paragraph vTempPara = new Paragraph(4, " ", new Font(vFontType, 4, vFontStyle, Color.white));
        try {
            vDocument.add(vTempPara);
        } catch (DocumentException de) {
        }
        ;
        for (
                int i = 0;
                i < aStructuredDataVect.size();
                i++) {
            vDataStruct = (Vector) aStructuredDataVect.elementAt(i);
            vDocument = this.chewDataStruct(vDataStruct, vDocument);
        }
        return vDocument;
    }



    /**
     * Applies one operation vector. The extract methods share one layout: [0] tag, [1] font type,
     * [2] size code, [3] style code, [4] font colour code, [5] leading code, [6] no-action flag,
     * [7] border colour code, [8] background colour code, [9] data. NPG vectors hold only [0]. A
     * null or empty vector, or a tag not handled below, leaves the document unchanged.
     */
    @Override
    public Document chewDataStruct(Vector aData, Document aDocu) {
        Document vDocument = aDocu;
        if (aData == null) {
            return vDocument;
        }
        ;
        if (aData.size() < 1) {
            return aDocu;
        }
        String vOperation = (String) aData.elementAt(0);
        if (vOperation.equalsIgnoreCase("BOX")) {
            String vFontType = (String) aData.elementAt(1);
            String vFontDim = (String) aData.elementAt(2);
            String vFontStyle = (String) aData.elementAt(3);
            String vFontColour = (String) aData.elementAt(4);
            String vLeading = (String) aData.elementAt(5);
            String vOverlayPath = ((String) aData.elementAt(9)).trim();
            String vContent = (String) aData.elementAt(9);
            String vBorderColour = (String) aData.elementAt(7);
            String vBgColour = (String) aData.elementAt(8);

            Vector vThisLineFormat = makeFormatVector(vFontType, vFontDim, vFontStyle, vFontColour, vLeading, vBorderColour, vBgColour);
            //
            // Valori di formato riga corrente
            //
            Vector vFormat = vThisLineFormat;
            vFontType = (String) vFormat.elementAt(1);
            vFontDim = (String) vFormat.elementAt(2);
            vFontStyle = (String) vFormat.elementAt(3);
            Color vColorFont = (Color) vFormat.elementAt(4);
            vLeading = (String) vFormat.elementAt(5);
            vOverlayPath = ((String) vFormat.elementAt(9)).trim();
            Color vColorBorder = (Color) vFormat.elementAt(7);
            Color vColorBg = (Color) vFormat.elementAt(8);

            // BOX data is "x1,y1,x2,y2[,title[,LOW]]" in points from the bottom-left page corner.
            // The zero margins set in generate make page and document coordinates the same. Tokens
            // split on every comma, so a title cannot contain one.
            StringTokenizer vTok = new StringTokenizer(vContent, ",", false);
            // The coordinates are parsed outside the try below. A missing or non-numeric value
            // therefore throws out of this method and stops the rest of the build.
            int vStartX = Integer.parseInt((vTok.nextToken()).trim());
            int vStartY = Integer.parseInt((vTok.nextToken()).trim());
            int vEndX = Integer.parseInt((vTok.nextToken()).trim());
            int vEndY = Integer.parseInt((vTok.nextToken()).trim());
            String vTitle = "";
            try {
                vTitle = vTok.nextToken();
            } catch (Exception no) {
            }
            ;
            //
            // In posizione HIGH (default) il titolo viene scritto in alto dentro la scatola
            // In posizione LOW il titolo viene scritto in basso
            //
            String vTitlePos = "HIGH";
            try {
                // The position is compared without trimming, so " LOW" (a space after the comma)
                // is laid out as HIGH.
                vTitlePos = vTok.nextToken();
            } catch (Exception no) {
                vTitlePos = "HIGH";
            }

            // fine decodifica informazioni

            try {
                Graphic vGraph = new Graphic();
                // Width and height come from the corner difference. For "50,700,300,760" the box
                // is 250 wide and 60 high, with its lower-left corner at (50,700).
                vGraph.rectangle(vStartX, vStartY, vEndX - vStartX, vEndY - vStartY);
                vGraph.setRGBColorFill(vColorBg.getRed(), vColorBg.getGreen(), vColorBg.getBlue());
                vGraph.setRGBColorStroke(vColorBorder.getRed(), vColorBorder.getGreen(), vColorBorder.getBlue());
                vGraph.fillStroke();

                // Scrittura del titolo da sola
                {
                    // Type codes A, C, D, H and any unlisted code map to Courier, B to Helvetica
                    // and F to Times. Style B is bold, C bold italic, A italic, and anything else
                    // regular. The underline code D used by getFontStyle has no equivalent here.
                    String vFontString = "Courier";
                    if ("A".equalsIgnoreCase(vFontType)) {
                        vFontString = "Courier";
                        if ("B".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-Bold";
                        else if ("C".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-BoldOblique";
                        else if ("A".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-Oblique";
                    } else if ("C".equalsIgnoreCase(vFontType)) {
                        vFontString = "Courier";
                        if ("B".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-Bold";
                        else if ("C".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-BoldOblique";
                        else if ("A".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-Oblique";
                    } else if ("D".equalsIgnoreCase(vFontType)) {
                        vFontString = "Courier";
                        if ("B".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-Bold";
                        else if ("C".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-BoldOblique";
                        else if ("A".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-Oblique";
                    } else if ("B".equalsIgnoreCase(vFontType)) {
                        vFontString = "Helvetica";
                        if ("B".equalsIgnoreCase(vFontStyle)) vFontString = "Helvetica-Bold";
                        else if ("C".equalsIgnoreCase(vFontStyle)) vFontString = "Helvetica-BoldOblique";
                        else if ("A".equalsIgnoreCase(vFontStyle)) vFontString = "Helvetica-Oblique";
                    } else if ("F".equalsIgnoreCase(vFontType)) {
                        vFontString = "Times-Roman";
                        if ("B".equalsIgnoreCase(vFontStyle)) vFontString = "Times-Bold";
                        else if ("C".equalsIgnoreCase(vFontStyle)) vFontString = "Times-BoldItalic";
                        else if ("A".equalsIgnoreCase(vFontStyle)) vFontString = "Times-Italic";
                    } else if ("H".equalsIgnoreCase(vFontType)) {
                        vFontString = "Courier";
                        if ("B".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-Bold";
                        else if ("C".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-BoldOblique";
                        else if ("A".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-Oblique";
                    }
                    // The name is one of the standard Type 1 fonts of PDF, so with embedding off
                    // no font file has to be read.
                    BaseFont bf = BaseFont.createFont(vFontString, "Cp1252", false);
                    PdfContentByte vCb = iWriter.getDirectContent();
                    vCb.beginText();
                    int vFontDimension = (int) getDimension((String) vFormat.elementAt(2));
                    // The size code also sets how far the title drops from the top edge. Code "C"
                    // gives 11, so with y2 at 760 the baseline is at 749. LOW puts the baseline 3
                    // points above y1 instead.
                    if (vTitlePos.equalsIgnoreCase("LOW")) vCb.setTextMatrix(vStartX, vStartY + 3);
                    else vCb.setTextMatrix(vStartX, vEndY - vFontDimension);
                    vCb.setFontAndSize(bf, vFontDimension);
                    vCb.setRGBColorFill(vColorFont.getRed(), vColorFont.getGreen(), vColorFont.getBlue());
                    vCb.showText(vTitle);
                    vCb.endText();
                }
                vDocument.add(vGraph);
            } catch (Exception e) {
                LogManager.error(e);
            }
        } else if (vOperation.equalsIgnoreCase("TXT")) {
            String vFontType = (String) aData.elementAt(1);
            String vFontDim = (String) aData.elementAt(2);
            String vFontStyle = (String) aData.elementAt(3);
            String vFontColour = (String) aData.elementAt(4);
            String vLeading = (String) aData.elementAt(5);
            String vOverlayPath = ((String) aData.elementAt(9)).trim();
            String vContent = (String) aData.elementAt(9);
            String vBorderColour = (String) aData.elementAt(7);
            String vBgColour = (String) aData.elementAt(8);

            Vector vThisLineFormat = makeFormatVector(vFontType, vFontDim, vFontStyle, vFontColour, vLeading, vBorderColour, vBgColour);
            //
            // Valori di formato riga corrente
            //
            Vector vFormat = vThisLineFormat;
            vFontType = (String) vFormat.elementAt(1);
            vFontDim = (String) vFormat.elementAt(2);
            vFontStyle = (String) vFormat.elementAt(3);
            Color vColorFont = (Color) vFormat.elementAt(4);
            vLeading = (String) vFormat.elementAt(5);
            vOverlayPath = ((String) vFormat.elementAt(9)).trim();
            Color vColorBg = (Color) vFormat.elementAt(8);

            // TXT data is "x,y,line1,line2,...": every token after the two coordinates is one
            // line. StringTokenizer drops empty tokens, so ",," gives no blank line, and a line
            // cannot contain a comma. With only the two coordinates nothing is written.
            StringTokenizer vTok = new StringTokenizer(vContent, ",", false);
            int vStartX = Integer.parseInt((vTok.nextToken()).trim());
            int vStartY = Integer.parseInt((vTok.nextToken()).trim());
            String vTitle = "";
            int q = 0;
            while (vTok.hasMoreTokens()) {
                try {
                    vTitle = vTok.nextToken();
                } catch (NoSuchElementException nsee) {
                }
                ;
                //
                // fine decodifica informazioni
                //
                //
                // nota: dopo la coppia di coordinate iniziali ogni token è una riga di testo,
                // scritta sotto la precedente alla distanza data dall'interlinea
                //
                try {
                    {
                        String vFontString = "Courier";
                        if ("A".equalsIgnoreCase(vFontType)) {
                            vFontString = "Courier";
                            if ("B".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-Bold";
                            else if ("C".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-BoldOblique";
                            else if ("A".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-Oblique";
                        } else if ("C".equalsIgnoreCase(vFontType)) {
                            vFontString = "Courier";
                            if ("B".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-Bold";
                            else if ("C".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-BoldOblique";
                            else if ("A".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-Oblique";
                        } else if ("D".equalsIgnoreCase(vFontType)) {
                            vFontString = "Courier";
                            if ("B".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-Bold";
                            else if ("C".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-BoldOblique";
                            else if ("A".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-Oblique";
                        } else if ("B".equalsIgnoreCase(vFontType)) {
                            vFontString = "Helvetica";
                            if ("B".equalsIgnoreCase(vFontStyle)) vFontString = "Helvetica-Bold";
                            else if ("C".equalsIgnoreCase(vFontStyle)) vFontString = "Helvetica-BoldOblique";
                            else if ("A".equalsIgnoreCase(vFontStyle)) vFontString = "Helvetica-Oblique";
                        } else if ("F".equalsIgnoreCase(vFontType)) {
                            vFontString = "Times-Roman";
                            if ("B".equalsIgnoreCase(vFontStyle)) vFontString = "Times-Bold";
                            else if ("C".equalsIgnoreCase(vFontStyle)) vFontString = "Times-BoldItalic";
                            else if ("A".equalsIgnoreCase(vFontStyle)) vFontString = "Times-Italic";
                        } else if ("H".equalsIgnoreCase(vFontType)) {
                            vFontString = "Courier";
                            if ("B".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-Bold";
                            else if ("C".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-BoldOblique";
                            else if ("A".equalsIgnoreCase(vFontStyle)) vFontString = "Courier-Oblique";
                        }

                        BaseFont bf = BaseFont.createFont(vFontString, "Cp1252", false);
                        PdfContentByte vCb = iWriter.getDirectContent();

                        vCb.beginText();
                        vCb.setLeading(getDimension((String) vFormat.elementAt(5)));
                        vCb.setFontAndSize(bf, getDimension((String) vFormat.elementAt(2)));
                        // Each line sits one leading below the previous one. With leading code "C"
                        // (11) and y at 500, the lines land at 500, 489, 478.
                        vCb.setTextMatrix(vStartX, vStartY - q);
                        vCb.setRGBColorFill(vColorFont.getRed(), vColorFont.getGreen(), vColorFont.getBlue());
                        vCb.showText(vTitle);
                        vCb.endText();

                        // a capo forzato
                        q += getDimension((String) vFormat.elementAt(5));
                    }
                } catch (Exception e) {
                    // A failure on one line is logged, and the loop goes on with the next token.
                    LogManager.error(e);
                } // Eccezione anomala
            }
        } else if (vOperation.equalsIgnoreCase("NPG")) {
            try {
                if (!vDocument.newPage()) {
                }
                ;
            } catch (Exception de) {
            }
        } else if (vOperation.equalsIgnoreCase("PAG")) {
            String vFontType = (String) aData.elementAt(1);
            String vFontDim = (String) aData.elementAt(2);
            String vFontStyle = (String) aData.elementAt(3);
            String vFontColour = (String) aData.elementAt(4);
            String vLeading = (String) aData.elementAt(5);
            // Trimmed, so the overlay test below treats a blank field as empty.
            String vOverlayPath = ((String) aData.elementAt(9)).trim();
            //
            // Aggiornamento struttura dati pagina / globali da riga di controllo pagina
            //
            Vector vThisPageFormat = makeFormatVector(vFontType, vFontDim, vFontStyle, vFontColour, vLeading, "A", "B");
            //
            // Aggiornamento formati
            //
            //
            // Viene parcheggiato il vettore formato di riga nel formato di pagina
            // se non è ancora definito un formato generale, si usa questo come
            // formato generale

            Vector vMainFormatVector = this.getMainFormatVector();
            // The first PAG row with a complete format also becomes the main format. Later PAG
            // rows replace only the page format.
            if (isNullFormat(vMainFormatVector) == true) {
                this.setMainFormatVector(vThisPageFormat);
                this.setPageFormatVector(vThisPageFormat);
            } else {
                this.setPageFormatVector(vThisPageFormat);
            }
            ;
            //
            // Aggiornamento overlay secondo le specifiche indicate nella struttura formato pagina corrente
            //
            String vTheOverlay = null;
            String vMainOverlay = this.getMainOverlay();
            String vPageOverlay = this.getPageOverlay();
            String vThisPageOverlay = vOverlayPath;
            // parcheggiamento dell'overlay di default se definito
            if (vThisPageOverlay.equalsIgnoreCase("") || vThisPageOverlay == null) {
                if (vMainOverlay.equalsIgnoreCase("") || vMainOverlay == null) {
                    // overlay principale assente
                } else {
                    vTheOverlay = vMainOverlay; // principale
                }
            } else {
                // A non-empty overlay becomes the page overlay. The first one seen also becomes
                // the main overlay, used by later PAG rows that give none.
                this.setPageOverlay(vThisPageOverlay); // overlay di pagina
                if (vMainOverlay.equalsIgnoreCase("") || vMainOverlay == null) {
                    this.setMainOverlay(vThisPageOverlay);
                }
                vTheOverlay = vThisPageOverlay;
            }
            ;
            // The overlay is drawn only while a PAG row is being applied, not on every new page.
            if (vTheOverlay == null) {
                return vDocument; // nessun overlay, ne' di pagina ne' principale
            }
            //
            // Limiti di default per l'overlay: pagina intera
            //
            Image vImage = null;
            StringTokenizer vTok = new StringTokenizer(vTheOverlay, ",");
            // The default limits cover the whole page: 595 x 842 points for the A4 size set in
            // generate.
            float[] vLimits = {0.0f, 0.0f, iDocument.getPageSize().getWidth(), iDocument.getPageSize().getHeight()};
            //
            // se sono presenti le quattro dimensioni per l'overlay oltre al path
            //
            if (vTok.countTokens() > 4) {
                for (int j = 0; j < 4; j++) {
                    try {
                        vLimits[j] = Integer.parseInt(vTok.nextToken());
                    } catch (NumberFormatException nfe) {
                        vLimits[j] = 0;
                    }
                }
                try {
                    vTheOverlay = vTok.nextToken();
                    vImage = vImage.getInstance(vTheOverlay.trim());
                    // scaleToFit keeps the aspect ratio inside the box. With limits 0,0,595,842
                    // the image fits a whole A4 page.
                    vImage.scaleToFit(vLimits[2] - vLimits[0], vLimits[3] - vLimits[1]);
                    // With both x1 and y1 at 0 no absolute position is set, so the image is added
                    // as a flowing element at the current position.
                    if (vLimits[0] != 0 || vLimits[1] != 0) {
                        vImage.setAbsolutePosition(vLimits[0], vLimits[1]);
                    }
                    vDocument.add(vImage);
                } catch (java.io.FileNotFoundException f) {
                } catch (IOException ioe) {
                } catch (BadElementException be) {
                } catch (DocumentException de) {
                }
            }
            //
            // se sono assenti le dimensioni, si inserisce l'overlay a tutta pagina senza controllare i parametri
            else {
                // With fewer than five tokens, the whole string, commas included, is the image
                // path. The image is scaled to the page size and pinned at the bottom-left corner.
                // Image errors in either branch are dropped without a log.
                try {
                    vImage = vImage.getInstance(vTheOverlay);
                    vImage.scaleToFit(vLimits[2] - vLimits[0], vLimits[3] - vLimits[1]);
                    vImage.setAbsolutePosition(vLimits[0], vLimits[1]);
                    vDocument.add(vImage);
                } catch (java.io.FileNotFoundException f) {
                } catch (IOException ioe) {
                } catch (BadElementException be) {
                } catch (DocumentException de) {
                }
            }
        } else if (vOperation.equalsIgnoreCase("ROW")) {
            String vFontType = (String) aData.elementAt(1);
            String vFontDim = (String) aData.elementAt(2);
            String vFontStyle = (String) aData.elementAt(3);
            String vFontColour = (String) aData.elementAt(4);
            String vLeading = (String) aData.elementAt(5);
            String vOverlayPath = ((String) aData.elementAt(9)).trim();
            String vContent = (String) aData.elementAt(9);
            String vNoAction = (String) aData.elementAt(6);
            String vBorderColour = (String) aData.elementAt(7);
            String vBgColour = (String) aData.elementAt(8);

            // extractRowData already gives two spaces for short rows. A row of exactly 24
            // characters yields an empty string, which is replaced here.
            if (vContent.length() < 1) vContent = "  ";
            Vector vThisLineFormat = makeFormatVector(vFontType, vFontDim, vFontStyle, vFontColour, vLeading, vBorderColour, vBgColour);
            //
            // Valori di formato riga corrente
            //
            Vector vFormat = vThisLineFormat;
            vFontType = (String) vFormat.elementAt(1);
            vFontDim = (String) vFormat.elementAt(2);
            vFontStyle = (String) vFormat.elementAt(3);
            Color vColorFont = (Color) vFormat.elementAt(4);
            vLeading = (String) vFormat.elementAt(5);
            vOverlayPath = ((String) vFormat.elementAt(9)).trim();
            Color vColorBg = (Color) vFormat.elementAt(8);

            // A no-action flag of X, in either case, suppresses the row entirely.
            if (!vNoAction.equalsIgnoreCase("X")) {
                //
                // NOTA: la riga viene aggiunta a vDocument come Paragraph
                //
                Paragraph vPara = new Paragraph(getDimension((String) vFormat.elementAt(5)), vContent, new Font(getFontType((String) vFormat.elementAt(1)), getDimension((String) vFormat.elementAt(2)), getFontStyle((String) vFormat.elementAt(3)), (Color) vFormat.elementAt(4)));
                try {
                    vDocument.add(vPara);
                } catch (DocumentException de) {
                }
            }
        }
        return vDocument;
    }


    /**
     * Input rows are read by fixed position: chars 0-2 are the tag, 3 is font type, 4 size code, 5
     * style, 6 font colour, 7 leading code, 8 no-action flag, 9 border colour and 10 background
     * colour. 11-23 are not read, and the data starts at 24. Tags are matched ignoring case. An
     * empty row or an unknown tag yields an empty array, so that row is skipped. A non-empty row
     * shorter than three characters throws.
     */
    @Override
    public Vector[] dataParserSwitch(String aDataRow) {
        String vDataRow = aDataRow;
        Vector[] vOperDataVect = new Vector[0];
        String vOperation = "";
        if (vDataRow.length() > 0) {
            vOperation = new String(vDataRow.substring(0, 3)); // prendo il tag-comando di emissione di riga
            if (vOperation.equalsIgnoreCase("NPG")) {
                vOperDataVect = extractJumpData(vDataRow);
            } else if (vOperation.equalsIgnoreCase("BOX")) {
                vOperDataVect = this.extractBoxData(vDataRow);
            } else if (vOperation.equalsIgnoreCase("TXT")) {
                vOperDataVect = this.extractTxtData(vDataRow);
            } else if (vOperation.equalsIgnoreCase("INC")) {
                vOperDataVect = this.extractIncData(vDataRow);
            } else if (vOperation.equalsIgnoreCase("PAG")) {
                vOperDataVect = this.extractPageData(vDataRow);
            } else if (vOperation.equalsIgnoreCase("ROW")) {
                vOperDataVect = this.extractRowData(vDataRow);
            }
        }
        return vOperDataVect;
    }


    @Override
    public Vector getCurrentFormat(Vector aFormatToTest) {
        if (this.isNullFormat(aFormatToTest) == false) {
            return aFormatToTest;
        }
        Vector vFormat = null;
        // PageFormat
        if (isNullFormat(getPageFormatVector()) == true) {
            // MainFormat
            if (isNullFormat(getMainFormatVector()) == true) {
                // formato di default
                vFormat = makeFormatVector("C", "A", "-", "A", "A", "A", "B");
            } else {
                vFormat = getMainFormatVector();
            }
        } else {
            vFormat = getPageFormatVector();
        }
        return vFormat;
    }


    /**
     * Returns the dataPassingMode.
     *
     * @return int
     */
    @Override
    public int getDataPassingMode() {
        return iDataPassingMode;
    }

    /**
     * Sets the dataPassingMode.
     *
     * @param aMode The dataPassingMode to set
     */
    @Override
    public void setDataPassingMode(int aMode) {
        // Unknown codes are ignored, and the previous mode stays in force (FILE by default).
        if (aMode == FILE || aMode == STRING || aMode == STREAM || aMode == VECTOR) iDataPassingMode = aMode;
    }

    /**
     * Returns the dataDestinationMode.
     *
     * @return int
     */
    @Override
    public int getDataDestinationMode() {
        return iDataDestinationMode;
    }

    /**
     * Sets the dataDestinationMode.
     *
     * @param aMode The dataDestinationMode to set
     */
    @Override
    public void setDataDestinationMode(int aMode) {
        // Unknown codes are ignored, and the previous destination mode stays in force.
        if (aMode == FILE || aMode == STRING || aMode == STREAM) iDataDestinationMode = aMode;
    }

    /**
     * Returns the iGeneratedFilePath.
     *
     * @return File
     */
    @Override
    public File getGeneratedFilePath() {
        return iGeneratedFilePath;
    }

    /**
     * Sets the iGeneratedFilePath.
     *
     * @param aPath The iGeneratedFilePath to set
     */
    @Override
    public boolean setGeneratedFilePath(File aPath) {
        iGeneratedFilePath = aPath;
        return true;
    }

    /**
     * Returns the absolute path of iDataFile.
     *
     * @return String
     */
    @Override
    public String getDataFilePath() {
        return iDataFile == null ? null : iDataFile.getAbsolutePath();
    }

    /**
     * Returns the iDataFile.
     *
     * @return File
     */
    @Override
    public File getDataFile() {
        return iDataFile;
    }

    /**
     * Sets the iDataFile.
     *
     * @param aFile The iDataFile to set
     */
    @Override
    public void setDataFile(File aFile) {
        // Null or an empty absolute path is ignored, keeping the previous data file.
        if (aFile != null && !aFile.getAbsolutePath().equalsIgnoreCase("")) iDataFile = aFile;
    }

    /**
     * Returns the iMainOverlay.
     *
     * @return String
     */
    @Override
    public String getMainOverlay() {
        return iMainOverlay;
    }

    /**
     * Sets the iMainOverlay.
     *
     * @param aPath The iMainOverlay to set
     */
    @Override
    public void setMainOverlay(String aPath) {
        // Null or empty paths are ignored, so the main overlay cannot be cleared through this
        // setter.
        if (aPath != null && !aPath.equalsIgnoreCase("")) iMainOverlay = aPath;
    }

    /**
     * Returns the iPageOverlay.
     *
     * @return String
     */
    @Override
    public String getPageOverlay() {
        return iPageOverlay;
    }

    /**
     * Sets the iPageOverlay.
     *
     * @param aPath The iPageOverlay to set
     */
    @Override
    public void setPageOverlay(String aPath) {
        // Null or empty paths are ignored, so the page overlay cannot be cleared through this
        // setter.
        if (aPath != null && !aPath.equalsIgnoreCase("")) iPageOverlay = aPath;
    }

    /**
     * Returns the iDocument.
     *
     * @return Document
     */
    @Override
    public Document getDocument() {
        return iDocument;
    }

    /**
     * Sets the iDocument.
     *
     * @param aDoc The iDocument to set
     */
    @Override
    public void setDocument(Document aDoc) {
        if (aDoc != null) iDocument = aDoc;
    }

    /**
     * Returns the iMainWatermark.
     *
     * @return String
     */
    @Override
    public String getMainWatermark() {
        // Throws NullPointerException until a main watermark has been set.
        return iMainWatermark.url().getFile();
    }

    /**
     * Sets the iMainWatermark.
     *
     * @param aPath The image path of the iMainWatermark to set
     */
    @Override
    public void setMainWatermark(String aPath) {
        // An unreadable image falls back to getDefaultOverlay(). If the fallback also fails, or
        // the image is rejected with BadElementException, the previous watermark stays.
        try {
            iMainWatermark = new Watermark(Image.getInstance(aPath), 0.0F, 600.0F);
        } catch (IOException ioe) {
            try {
                iMainWatermark = new Watermark(Image.getInstance(getDefaultOverlay()), 0.0F, 600.0F);
            } catch (IOException ioe1) {
            } catch (BadElementException bee) {
            }
        } catch (BadElementException bee) {
        }
    }

    /**
     * Returns the iPageWatermark.
     *
     * @return String
     */
    @Override
    public String getPageWatermark() {
        // Throws NullPointerException until a page watermark has been set.
        return iPageWatermark.url().getFile();
    }

    /**
     * Sets the iPageWatermark.
     *
     * @param aPath The image path of the iPageWatermark to set
     */
    @Override
    public void setPageWatermark(String aPath) {
        try {
            iPageWatermark = new Watermark(Image.getInstance(aPath), 0.0F, 600.0F);
        } catch (IOException ioe) {
            try {
                iPageWatermark = new Watermark(Image.getInstance(getDefaultOverlay()), 0.0F, 600.0F);
            } catch (IOException ioe1) {
            } catch (BadElementException bee) {
            }
        } catch (BadElementException bee) {
        }
    }

    /**
     * Returns the iMainFormatVector.
     *
     * @return Vector
     */
    @Override
    public Vector getMainFormatVector() {
        return iMainFormatVector;
    }

    /**
     * Sets the iMainFormatVector.
     *
     * @param aVect The iMainFormatVector to set
     */
    @Override
    public void setMainFormatVector(Vector aVect) {
        if (aVect != null) iMainFormatVector = aVect;
    }

    /**
     * Returns the iPageFormatVector.
     *
     * @return Vector
     */
    @Override
    public Vector getPageFormatVector() {
        return iPageFormatVector;
    }

    /**
     * Sets the iPageFormatVector.
     *
     * @param aVect The iPageFormatVector to set
     */
    @Override
    public void setPageFormatVector(Vector aVect) {
        if (aVect != null) iPageFormatVector = aVect;
    }

    /**
     * Returns the iRowFormatVector.
     *
     * @return Vector
     */
    @Override
    public Vector getRowFormatVector() {
        return iRowFormatVector;
    }

    /**
     * Sets the iRowFormatVector.
     *
     * @param aVect The iRowFormatVector to set
     */
    @Override
    public void setRowFormatVector(Vector aVect) {
        if (aVect != null) iRowFormatVector = aVect;
    }

    /**
     * Fields are read by fixed position up to index 10, so a row needs at least 11 characters or
     * substring throws. Rows shorter than 24 keep a single space as data, which holds no
     * coordinates for a BOX.
     */
    public static Vector[] extractBoxData(String aRow) {
        Vector[] vRetVect = new Vector[1];
        Vector vDataVect = new Vector(0, 1);

        String vOperation = new String(aRow.substring(0, 3));
        String vFontType = new String(aRow.substring(3, 4));
        String vFontDim = new String(aRow.substring(4, 5));
        String vFontStyle = new String(aRow.substring(5, 6));
        String vFontColour = new String(aRow.substring(6, 7));
        String vLeading = new String(aRow.substring(7, 8));
        String vBorderColour = new String(aRow.substring(9, 10));
        String vBgColour = new String(aRow.substring(10, 11));
        String vRawData = " ";
        if (aRow.length() >= 24) {
            vRawData = new String(aRow.substring(24));
        }

        //
        // Inserimento dati nel vettore finale
        //
        vDataVect.insertElementAt(vOperation, 0);
        vDataVect.insertElementAt(vFontType, 1);
        vDataVect.insertElementAt(vFontDim, 2);
        vDataVect.insertElementAt(vFontStyle, 3);
        vDataVect.insertElementAt(vFontColour, 4);
        vDataVect.insertElementAt(vLeading, 5);
        // Position 8 is the no-action flag; only ROW rows act on it.
        vDataVect.insertElementAt(new String(aRow.substring(8, 9)), 6); // nessuna azione
        vDataVect.insertElementAt(vBorderColour, 7);       // bordo
        vDataVect.insertElementAt(vBgColour, 8);
        vDataVect.insertElementAt(vRawData, 9);

        vRetVect[0] = vDataVect;
        return vRetVect;
    }


    /**
     * Method: extractTxtData
     * Extracts the format fields and the data of a text row.<br>
     * Ext: TXT<br>
     * If the row length is at least 24, then vRawData contains the rest of the line from position 24
     * (written verbatim), else it contains the two spaces "  "
     *
     * @param String aRow Variable data string.
     * @return Vector[] Vectors array containing extract data.
     */

    public static Vector[] extractTxtData(String aRow) {
        Vector[] vRetVect = new Vector[1];
        Vector vDataVect = new Vector(0, 1);
        String vOperation = new String(aRow.substring(0, 3));
        String vFontType = new String(aRow.substring(3, 4));
        String vFontDim = new String(aRow.substring(4, 5));
        String vFontStyle = new String(aRow.substring(5, 6));
        String vFontColour = new String(aRow.substring(6, 7));
        String vLeading = new String(aRow.substring(7, 8));
        String vBorderColour = new String(aRow.substring(9, 10));
        String vBgColour = new String(aRow.substring(10, 11));

        String vRawData = " ";
        if (aRow.length() >= 24) {
            vRawData = new String(aRow.substring(24));
        } else {
            vRawData = "  ";
        }

        //
        // Inserimento dati nel vettore finale
        //
        vDataVect.insertElementAt(vOperation, 0);
        vDataVect.insertElementAt(vFontType, 1);
        vDataVect.insertElementAt(vFontDim, 2);
        vDataVect.insertElementAt(vFontStyle, 3);
        vDataVect.insertElementAt(vFontColour, 4);
        vDataVect.insertElementAt(vLeading, 5);
        vDataVect.insertElementAt(new String(aRow.substring(8, 9)), 6); // nessuna azione
        vDataVect.insertElementAt(vBorderColour, 7);
        vDataVect.insertElementAt(vBgColour, 8);

        vDataVect.insertElementAt(vRawData, 9);

        vRetVect[0] = vDataVect;

        return vRetVect;
    }


    /**
     * Method: extractIncData
     * Extracts an include row.<br>
     * Ext: INC<br>
     * The path of the included file is the trimmed rest of the line from position 24;
     * the included file is parsed and its operations are returned.
     *
     * @param String aRow Variable data string.
     * @return Vector[] Vectors array containing the operations of the included file.
     */

    @Override
    public Vector[] extractIncData(String aRow) {
        // Include rows are resolved while parsing: the operations of the included file take the
        // place of the INC row, so INC never reaches chewDataStruct. The file goes through
        // dataDocumentParsing(File), so it may be XML or hold further INC rows.
        Vector vDataVect = new Vector(0, 1);
        String vOperation = new String(aRow.substring(0, 3));
        String vFontType = new String(aRow.substring(3, 4));
        String vFontDim = new String(aRow.substring(4, 5));
        String vFontStyle = new String(aRow.substring(5, 6));
        String vFontColour = new String(aRow.substring(6, 7));
        String vLeading = new String(aRow.substring(7, 8));
        String vBorderColour = new String(aRow.substring(9, 10));
        String vBgColour = new String(aRow.substring(10, 11));
        String vRawData = " ";
        if (aRow.length() >= 24) {
            // The include path is trimmed, so padding after the path does not reach the file
            // lookup.
            vRawData = new String(aRow.substring(24).trim());
        }
        //
        // Inserimento dati nel vettore finale
        //
        vDataVect.insertElementAt(vOperation, 0);
        vDataVect.insertElementAt(vFontType, 1);
        vDataVect.insertElementAt(vFontDim, 2);
        vDataVect.insertElementAt(vFontStyle, 3);
        vDataVect.insertElementAt(vFontColour, 4);
        vDataVect.insertElementAt(vLeading, 5);
        vDataVect.insertElementAt(new String(aRow.substring(8, 9)), 6); // nessuna azione
        vDataVect.insertElementAt(vBorderColour, 7);
        vDataVect.insertElementAt(vBgColour, 8);

        vDataVect.insertElementAt(vRawData, 9);

        String vIncludePath = (String) vDataVect.elementAt(9);
        return parseIncludeFile(vIncludePath);
    }


    /**
     * Builds the new page operation.
     *
     * @param aRow Variable data string : Not used here.
     * @return Vector[] Vectors array containing extract data.
     */
    public static Vector[] extractJumpData(String aRow) {
        // The rest of the row is ignored, so any row starting with NPG is a plain page break.
        Vector[] vTotDataVect = new Vector[1];
        Vector vDataVect = new Vector(0, 1);
        vDataVect.addElement("NPG");
        vTotDataVect[0] = vDataVect;
        return vTotDataVect;
    }

    /**
     * Method: extractPageData
     * Extracts the format fields and the overlay of a page row.<br>
     * Ext: PAG<br>
     * Positions in the row:<br>
     * 0-2   operation<br>
     * 3     font type<br>
     * 4     font dimension<br>
     * 5     font style<br>
     * 6     font colour<br>
     * 7     row height<br>
     * 9     border<br>
     * 10    background colour<br>
     * 24-   overlay (trimmed), present only if the row length is at least 24
     *
     * @param String aRow Variable data string.
     * @return Vector[] Vectors array containing extract data.
     */


    public static Vector[] extractPageData(String aRow) {
        Vector[] vTotDataVect = new Vector[1];
        Vector vDataVect = new Vector(0, 1);
        String vOperation = new String(aRow.substring(0, 3));
        String vFontType = new String(aRow.substring(3, 4));
        String vFontDim = new String(aRow.substring(4, 5));
        String vFontStyle = new String(aRow.substring(5, 6));
        String vFontColour = new String(aRow.substring(6, 7));
        String vLeading = new String(aRow.substring(7, 8));
        String vBorderColour = new String(aRow.substring(9, 10));
        String vBgColour = new String(aRow.substring(10, 11));
        String vOverlayPath = " ";
        if (aRow.length() >= 24) {
            vOverlayPath = new String(aRow.substring(24)).trim();
        }
        //
        // Inserimento dati nel vettore finale
        //
        vDataVect.insertElementAt(vOperation, 0);
        vDataVect.insertElementAt(vFontType, 1);
        vDataVect.insertElementAt(vFontDim, 2);
        vDataVect.insertElementAt(vFontStyle, 3);
        vDataVect.insertElementAt(vFontColour, 4);
        vDataVect.insertElementAt(vLeading, 5);
        vDataVect.insertElementAt(new String(aRow.substring(8, 9)), 6); // nessuna azione
        vDataVect.insertElementAt(vBorderColour, 7);
        vDataVect.insertElementAt(vBgColour, 8);

        vDataVect.insertElementAt(vOverlayPath, 9);

        vTotDataVect[0] = vDataVect;
        return vTotDataVect;
    }


    /**
     * Unlike the other extract methods, this one does not read position 9. Cell [7] is left empty,
     * which getColor turns into black.
     */
    public static Vector[] extractRowData(String aRow) {
        Vector[] vTotDataVect = new Vector[1];
        Vector vDataVect = new Vector(0, 1);
        String vOperation = new String(aRow.substring(0, 3));
        String vFontType = new String(aRow.substring(3, 4));
        String vFontDim = new String(aRow.substring(4, 5));
        String vFontStyle = new String(aRow.substring(5, 6));
        String vFontColour = new String(aRow.substring(6, 7));
        String vLeading = new String(aRow.substring(7, 8));
        String vNoAction = new String(aRow.substring(8, 9));
        String vBgColour = new String(aRow.substring(10, 11));

        String vRawData = " ";
        if (aRow.length() >= 24) {
            vRawData = new String(aRow.substring(24));
        } else {
            vRawData = "  ";
        }

        //
        // Inserimento dati nel vettore finale
        //
        vDataVect.insertElementAt(vOperation, 0);
        vDataVect.insertElementAt(vFontType, 1);
        vDataVect.insertElementAt(vFontDim, 2);
        vDataVect.insertElementAt(vFontStyle, 3);
        vDataVect.insertElementAt(vFontColour, 4);
        vDataVect.insertElementAt(vLeading, 5);
        vDataVect.insertElementAt(vNoAction, 6);
        vDataVect.insertElementAt("", 7);
        vDataVect.insertElementAt(vBgColour, 8);

        vDataVect.insertElementAt(vRawData, 9);
        vTotDataVect[0] = vDataVect;
        return vTotDataVect;
    }

    @Override
    public void writePageNumber(Document aDocument) {
        Document vDocument = aDocument;
        try {
            // The label shows the value set here, one more than the number read before. After page
            // 2 it prints "Pag. 3".
            vDocument.setPageCount(vDocument.getPageNumber() + 1);

            BaseFont bf = BaseFont.createFont("Courier", "Cp1252", false);
            PdfContentByte vCb = iWriter.getDirectContent();
            vCb.beginText();
            vCb.setFontAndSize(bf, 10);
            // With zero margins, right() and bottom() are the page edges, so on A4 the label
            // starts at x 545, y 10.
            vCb.setTextMatrix(vDocument.right() - 50, vDocument.bottom() + 10);
            vCb.showText("Pag. " + vDocument.getPageNumber());
            printOut("Pagina n. " + vDocument.getPageNumber());
            vCb.endText();
        } catch (DocumentException e) {
        } catch (IOException e) {
        }
        ;
    }

    /**
     * This is a one-entry cache keyed on the last include path, compared ignoring case.
     * Consecutive INC rows naming the same file get the same array instance without a reread, so
     * callers must not change it. The key is stored only after the nested parse returns.
     */
    private Vector[] parseIncludeFile(String aIncludePath) {
        if (aIncludePath == null) return new Vector[0];
        if (aIncludePath.equalsIgnoreCase(iActualIncludePath)) {
            // cache di computazione minima
            return iActualIncludeStruct;
        }
        Vector vRetVect = this.dataDocumentParsing(FileUtility.getFile(aIncludePath));
        Vector[] vRetArr = new Vector[vRetVect.size()];
        for (int k = 0; k < vRetVect.size(); k++) {
            vRetArr[k] = (Vector) vRetVect.elementAt(k);
        }
        iActualIncludePath = aIncludePath;
        iActualIncludeStruct = vRetArr;
        return vRetArr;
    }

    /**
     * Decodes a colour string of the form #RRGGBB into its red, green and blue components,<br>
     * each expressed as a two-digit hexadecimal number.<br>
     * For example, "#FF0000" gives {255, 0, 0}.
     *
     * @param aColorString the colour string: a # sign followed by six hexadecimal digits
     * @return int[3]  the three Red(0-255), Green(0-255) and Blue(0-255) components.
     * @throws NumberFormatException if any of the components is not a valid hexadecimal number.
     */

    private static int[] getRGBFromString(String aColorString) {
        int[] vRetVect = new int[3];

        // The first character is skipped without a check, and characters past index 6 are ignored.
        // A string shorter than 7 characters throws StringIndexOutOfBoundsException.
        String vR = new String(aColorString.substring(1, 3));
        String vG = new String(aColorString.substring(3, 5));
        String vB = new String(aColorString.substring(5, 7));

        vRetVect[0] = Integer.parseInt(vR, 16);
        vRetVect[1] = Integer.parseInt(vG, 16);
        vRetVect[2] = Integer.parseInt(vB, 16);

        return vRetVect;
    }


    /**
     * Utility:   public static float getDimension(String aCode);<br>
     * Returns the position of the code in the dimension scale<br>
     * "123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwyz".<br>
     * Codes not found in the scale give the value of "A".
     *
     * @param String aCode        the code specifying the dimension
     * @return float the dimension
     */

    public static float getDimension(String aCode) {
        String vTheScale = "123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwyz";
        int vRet = vTheScale.indexOf(aCode);
        return (vRet > -1) ? vRet : getDimension("A");
    }


    /**
     * Utility:   public static String getCodeFromDimension(int aDim);<br>
     * Returns the code at the given position of the dimension scale<br>
     * "123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwyz".<br>
     * Positions past the end of the scale give "A".
     *
     * @param int aDim        the requested dimension
     * @return String the code of the dimension
     */

    public static String getCodeFromDimension(int aDim) {
        // The scale has 60 codes, so valid positions are 0 to 59. A position of 60 or more gives
        // "A", and a negative one throws. For example, 11 returns "C".
        if (aDim >= "123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwyz".length())
            return "A";
        else return "123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwyz".substring(aDim, aDim + 1);
    }


    /**
     * Utility:   public static Color[] getColorsArray();<br>
     * UTILITY. Returns the whole color array.
     *
     * @return Color[] the whole colour array, as from PDFConstants
     */
    public static Color[] getColorsArray() {
        // Follows the order of PDFConstants.FONT_COLOUR_ARRAY; codes that getColor does not know
        // come out black.
        Color[] vRetArr = new Color[PDFConstants.FONT_COLOUR_ARRAY.length];
        for (int i = 0; i < vRetArr.length; i++) vRetArr[i] = getColor(PDFConstants.FONT_COLOUR_ARRAY[i]);
        return vRetArr;
    }


    /**
     * Utility:   public static String[] getColorsNameArray();<br>
     * UTILITY. Returns the string form of every colour of the colour array.
     *
     * @return String[] the string form of the whole colour array, as from PDFConstants
     */
    public static String[] getColorsNameArray() {
        Color[] vColours = getColorsArray();
        String[] vRetArr = new String[vColours.length];
        for (int i = 0; i < vRetArr.length; i++) vRetArr[i] = vColours[i].toString();
        return vRetArr;
    }

    /**
     * Utility:   public static String[] getColorsRGBArray();<br>
     * UTILITY. Returns the string form of every colour of the colour array.
     *
     * @return String[] the string form of the whole colour array, as from PDFConstants
     */
    public static String[] getColorsRGBArray() {
        // Produces the same strings as getColorsNameArray, in the Color.toString form such as
        // "java.awt.Color[r=255,g=0,b=0]".
        Color[] vColours = getColorsArray();
        String[] vRetArr = new String[vColours.length];
        for (int i = 0; i < vRetArr.length; i++) vRetArr[i] = vColours[i].toString();
        return vRetArr;
    }


    /**
     * Utility:   public static Color getColor(String aCode);<br>
     * Returns the Color corresponding to the font colour code recorded in the font struct.
     *
     * @return Color the color as PDF Color object.
     */
    public static Color getColor(String aCode) {
        // Codes are matched ignoring case. An empty or unknown code gives black, while null
        // throws.
        Color vColor = Color.black;
        String vFontColourCode = aCode;
        if (vFontColourCode.equalsIgnoreCase("H")) {
            vColor = Color.decode("#0099CC");
        } //blue sky
        else if (vFontColourCode.equalsIgnoreCase("B")) {
            int[] vRGB = getRGBFromString("#FFFFFF");
            vColor = new Color(vRGB[0], vRGB[1], vRGB[2]);
        } //white
        else if (vFontColourCode.equalsIgnoreCase("E")) {
            vColor = Color.decode("#3366CC");
        } // blue sky2
        else if (vFontColourCode.equalsIgnoreCase("F")) {
            vColor = Color.decode("#FFCC66");
        }// light orange
        else if (vFontColourCode.equalsIgnoreCase("O")) {
            vColor = Color.decode("#FFFF99");
        }// light yellow
        else if (vFontColourCode.equalsIgnoreCase("I")) {
            vColor = Color.decode("#999999");
        }// grey
        else if (vFontColourCode.equalsIgnoreCase("J")) {
            vColor = Color.decode("#CCCCCC");
        }// grey2
        else if (vFontColourCode.equalsIgnoreCase("A")) {
            vColor = Color.decode("#000000");
        } //black
        else if (vFontColourCode.equalsIgnoreCase("P")) {
            vColor = Color.decode("#CCCCFF");
        } //lavender
        else if (vFontColourCode.equalsIgnoreCase("M")) {
            vColor = Color.decode("#FFCCCC");
        } // pink
        else if (vFontColourCode.equalsIgnoreCase("C")) {
            vColor = Color.decode("#FF0000");
        } // red
        else if (vFontColourCode.equalsIgnoreCase("N")) {
            vColor = Color.decode("#FFCC99");
        } // orange
        else if (vFontColourCode.equalsIgnoreCase("D")) {
            vColor = Color.decode("#009900");
        } // green2
        else if (vFontColourCode.equalsIgnoreCase("L")) {
            vColor = Color.decode("#00CC66");
        } // turquoise
        else if (vFontColourCode.equalsIgnoreCase("G")) {
            vColor = Color.decode("#CC66CC");
        } // violet
        else {
            vColor = Color.decode("#000000"); // black as default
        }
        return vColor;
    }


    /**
     * Utility:   public static int getFontStyle(String aFontDescr);<br>
     * Decodes the font style from the font struct code, and returns the int iText code<br>
     * needed to specify the Bold, Italic, BoldItalic, Underlain and Normal font style.<br>
     * The code are as follows:
     *
     * @param String aFontDescr<br>
     *               Code Font<br>
     *               _____ ___________<br>
     *               B      Bold<br>
     *               A      Italic<br>
     *               C      Bold+Italic<br>
     *               D      Underlain<br>
     *               Other as Normal
     * @return int<br>
     * Code Font<br>
     * _____ ___________<br>
     * 0      Normal Style<br>
     * 1      Bold font<br>
     * 2      Italic<br>
     * 3      Bold+Italic<br>
     * 4      Underlain
     */
    public static int getFontStyle(String aFontDescr) {
        String vFontStyleCode = aFontDescr;
        int vFontStyle = Font.NORMAL;
        if (vFontStyleCode.equalsIgnoreCase("B")) {
            vFontStyle = Font.BOLD;
        } // BOLD
        else if (vFontStyleCode.equalsIgnoreCase("A")) {
            vFontStyle = Font.ITALIC;
        } // ITALIC
        else if (vFontStyleCode.equalsIgnoreCase("C")) {
            vFontStyle = Font.BOLDITALIC;
        } // BOLD ITALIC
        else if (vFontStyleCode.equalsIgnoreCase("D")) {
            vFontStyle = Font.UNDERLINE;
        } // UNDERLAIN
        else
            vFontStyle = Font.NORMAL; // Normal
        return vFontStyle;
    }


    /**
     * Utility:   public static String[] getFontStyleNames();<br>
     * UTILITY. Returns the names of the font styles listed in PDFConstants:<br>
     * B BOLD, A ITALIC, C BOLDITALIC, D UNDERLAIN, other NORMAL.
     *
     * @return String[] the style names
     */

    public static String[] getFontStyleNames() {
        String[] vNames = new String[PDFConstants.FONT_STYLE_ARRAY.length];
        for (int i = 0; i < vNames.length; i++) {
            if (PDFConstants.FONT_STYLE_ARRAY[i].equalsIgnoreCase(PDFConstants.FONT_STYLE_BOLD)) {
                vNames[i] = "BOLD";
            } else if (PDFConstants.FONT_STYLE_ARRAY[i].equalsIgnoreCase(PDFConstants.FONT_STYLE_ITALIC)) {
                vNames[i] = "ITALIC";
            } else if (PDFConstants.FONT_STYLE_ARRAY[i].equalsIgnoreCase(PDFConstants.FONT_STYLE_BOLDITALIC)) {
                vNames[i] = "BOLDITALIC";
            } else if (PDFConstants.FONT_STYLE_ARRAY[i].equalsIgnoreCase(PDFConstants.FONT_STYLE_UNDERLINE)) {
                vNames[i] = "UNDERLAIN";
            } else {
                vNames[i] = "NORMAL";
            }
        }
        return vNames;
    }


    /**
     * Utility:   public static String[] getFontTypeNames();<br>
     * UTILITY. Returns the names of the font types listed in PDFConstants:<br>
     * A Arial, C Courier, D CourierNew, B Helvetica, F Times New Roman, H Verdana, other Courier.
     *
     * @return String[] the font type names
     */

    public static String[] getFontTypeNames() {
        String[] vNames = new String[PDFConstants.FONT_TYPE_ARRAY.length];
        for (int i = 0; i < vNames.length; i++) {
            if (PDFConstants.FONT_TYPE_ARRAY[i].equalsIgnoreCase(PDFConstants.FONT_TYPE_ARIAL)) vNames[i] = "Arial";
            else if (PDFConstants.FONT_TYPE_ARRAY[i].equalsIgnoreCase(PDFConstants.FONT_TYPE_COURIER)) vNames[i] = "Courier";
            else if (PDFConstants.FONT_TYPE_ARRAY[i].equalsIgnoreCase(PDFConstants.FONT_TYPE_COURIER_NEW)) vNames[i] = "CourierNew";
            else if (PDFConstants.FONT_TYPE_ARRAY[i].equalsIgnoreCase(PDFConstants.FONT_TYPE_HELV)) vNames[i] = "Helvetica";
            else if (PDFConstants.FONT_TYPE_ARRAY[i].equalsIgnoreCase(PDFConstants.FONT_TYPE_TIMES_NR)) vNames[i] = "Times New Roman";
            else if (PDFConstants.FONT_TYPE_ARRAY[i].equalsIgnoreCase(PDFConstants.FONT_TYPE_VERDANA)) vNames[i] = "Verdana";
            else vNames[i] = "Courier";
        }
        return vNames;
    }


    /**
     * Utility:   public String getDefaultOverlay();<br>
     * This utility returns the default overlay image path for the host system.
     *
     * @return String  String specifying the default overlay file for the host system
     */
    @Override
    public String getDefaultOverlay() {
        // os.name is compared whole, ignoring case. Only the four listed Windows names get the
        // drive-letter path; other Windows releases fall through to the last path.
        String vHostSystem = System.getProperty("os.name");
        if (vHostSystem.equalsIgnoreCase("OS/400")) return "/Acme/Work/DefaultPDF.jpg";
        if (vHostSystem.equalsIgnoreCase("Windows 95") || vHostSystem.equalsIgnoreCase("Windows 98") || vHostSystem.equalsIgnoreCase("Windows NT") || vHostSystem.equalsIgnoreCase("Windows 2000"))
            return "c:/Acme/Work/DefaultPDF.jpg";
        return "/opt/Acme/Work/DefaultPDF.jpg";
    }


    /**
     * Utility:   protected Vector makeFormatVector(String aFontType, String aFontDim, String aFontStyle, String aColor, String aRowHg
     * , String aBorderColor, String aBgColor);<br>
     * Description: UTILITY. Builds the format vector:<br>
     * [1] font type, [2] font dimension, [3] font style, [4] font Color,<br>
     * [5] row height, [7] border Color, [8] background Color, [9] empty string.<br>
     * If one of the font fields or the row height is empty, only the empty cell [0] is returned.
     *
     * @param String aFontType     the font type
     * @param String aFontDim      the font dimension
     * @param String aFontStyle    the font style
     * @param String aColor        the font colour code
     * @param String aRowHg        the row height
     * @param String aBorderColor  the border colour code for the row cell container
     * @param String aBgColor      the bg colour code for the row cell container
     * @return Vector the format vector
     */
    protected Vector makeFormatVector(String aFontType, String aFontDim, String aFontStyle, String aColor, String aRowHg, String aBorderColor, String aBgColor) {
        // Only two shapes come out of here. All font fields and the row height non-empty gives 10
        // cells. Otherwise only the empty cell [0] is returned, which isNullFormat treats as a
        // null format. Colour codes become Color objects through getColor, so unknown codes give
        // black.
        Vector vRetFormat = new Vector();
        vRetFormat.addElement(""); // la cella [0] è lasciata vuota
        if (aFontType.equalsIgnoreCase("") || aFontDim.equalsIgnoreCase("") || aFontStyle.equalsIgnoreCase("") || aColor.equalsIgnoreCase("") || aRowHg.equalsIgnoreCase("")) {
            printOut("makeFormatVector(): Valori di formato non corretti.");
        } else {
            String vFontDim = aFontDim;
            String vRowHg = aRowHg;
            if (getDimension(vFontDim) > getDimension(vRowHg)) {
                vFontDim = vRowHg;
            }
            vRetFormat.insertElementAt(aFontType, 1);
            vRetFormat.insertElementAt(aFontDim, 2);
            vRetFormat.insertElementAt(aFontStyle, 3);
            vRetFormat.insertElementAt(getColor(aColor), 4);
            vRetFormat.insertElementAt(vRowHg, 5);
            vRetFormat.insertElementAt("", 6); // la cella [6] resta vuota
            vRetFormat.insertElementAt(getColor(aBorderColor), 7);
            vRetFormat.insertElementAt(getColor(aBgColor), 8);
            vRetFormat.insertElementAt("", 9);
        }
        return vRetFormat;
    }


    /**
     * Utility:   public boolean isNullFormat(Vector aVect);<br>
     * UTILITY. Description: Checks the nullity of the current format, i.e. whether<br>
     * the font and row height fields of the vector in input are all set.
     *
     * @param Vector aVect  the format vector
     * @return boolean true if the format vector has not enough elements or one of its fields is null or empty
     */
    @Override
    public boolean isNullFormat(Vector aVect) {
        // Vectors with fewer than 5 cells, such as the one-cell result of makeFormatVector for bad
        // input, count as null without any field being read.
        if (aVect.size() < 5) {
            return true;
        }
        boolean vNullFontType = ((String) aVect.elementAt(1)) == null || ((String) aVect.elementAt(1)).equalsIgnoreCase("");

        boolean vNullFontDim = ((String) aVect.elementAt(2)) == null || ((String) aVect.elementAt(2)).equalsIgnoreCase("");

        boolean vNullFontStyle = ((String) aVect.elementAt(3)) == null || ((String) aVect.elementAt(3)).equalsIgnoreCase("");

        boolean vNullFontCol = ((Color) aVect.elementAt(4)) == null;

        boolean vNullRowHgt = ((String) aVect.elementAt(5)) == null || ((String) aVect.elementAt(5)).equalsIgnoreCase("");

        return (vNullFontType || vNullFontDim || vNullFontStyle || vNullFontCol || vNullRowHgt);
    }


    //
    // Test main quale generatore di output
    //

    public static void main(String aArgs[]) {
        // il primo argomento è il file dati, il secondo il path completo del file da produrre
        // (comprendente anche il nome file, con estensione)
        // il terzo parametro opzionale DEL indica se cancellare il file sorgente (se assente viene cancellato)
        if (aArgs.length > 1) {
            // Arguments are the data file, the output file and an optional third. Without a third
            // argument the source is deleted; any value other than DEL keeps it.
            XnfPDFGenerator vXnfPDFGenerator = new XnfPDFGenerator();
            boolean vDelSource = true;
            if (aArgs.length > 2) {
                vDelSource = aArgs[2].equalsIgnoreCase("DEL");
            }
            long vStart = Calendar.getInstance().getTime().getTime();
            vXnfPDFGenerator.pdfIt(FileUtility.getFile(aArgs[0]), FileUtility.getFile(aArgs[1]), vDelSource);
            long vEnd = Calendar.getInstance().getTime().getTime();
            printStaticOut("Tempo: " + (vEnd - vStart) + " ms.");
            // Set only after pdfIt has returned, so it does not affect this run.
            vXnfPDFGenerator.invokedStandalone = true;
            String vSys = System.getProperty("os.name");
            printStaticOut(vSys);
            if (vSys.startsWith("Win")) {
                try {
                    // cmd.exe gets the output file as its command, which opens it with the program
                    // Windows associates with that file type.
                    Runtime.getRuntime().exec("cmd.exe /q/c " + FileUtility.getFile(aArgs[1]));
                } catch (java.io.IOException ex) {
                    LogManager.error(ex);
                }
            }
        }
        // nel caso non vi sia il minimo numero di parametri il test non viene eseguito
        else {
            printStaticOut("Parametri errati.");
            printStaticOut("Sintassi parametri corretta: <Path completo file dati> <Path completo file da produrre>");
        }
    }

}
