/*
 * Converts a plain-text spool, carried as CDATA in the "Contenuto" element of the input XML, into
 * an iText document written as PDF, RTF or HTML. generateDocument builds an A4 landscape document,
 * fetches a layout schema from the server through retrieveSchema, picks a writer from
 * iDocumentType, then calls populateDocument, which reads the spool text, applies an optional INC
 * include, opens the document and passes through parseXmlDocument to documentBuildingNew. That
 * method splits the spool into pages on NPG_REPLACER and into rows on newlines. Each page is
 * either printed row by row in a Courier font sized from the longest row, or laid out by
 * "::"-separated schema specs. Those specs are handed to the decodeXXX methods, which all write
 * into the shared iDocument and the inherited iDirectCb, and are only reached after
 * buildDocumentAndOpen has run.
 */
package Telbetix.smeui.uiform.spl;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uiform.UIDocGenerator;
import Telbetix.smeui.uiform.UIFormModule;
import Telbetix.smeui.uiform.UIStyledParagraph;
import Telbetix.smeui.uiform.UIStyledPhrase;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UICommonUtilities;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Graphic;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Section;
import com.lowagie.text.html.HtmlWriter;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.Barcode39;
import com.lowagie.text.pdf.BarcodeEAN;
import com.lowagie.text.pdf.BarcodeEANSUPP;
import com.lowagie.text.pdf.BarcodeInter25;
import com.lowagie.text.pdf.BarcodePDF417;
import com.lowagie.text.pdf.BarcodePostnet;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Classe per la generazione di documento PDF a partire da spool di testo
 */
public class UIPdfSpoolGenerator extends UIDocGenerator
{
    /**
     * @see Telbetix.smeui.uiform.UIDocGenerator#PDF_VERS
     */
    public static final String PDF_VERS = UIDocGenerator.PDF_VERS + " Spool Generator subv. 2.1 del 13/10/2005";
    /**
     * Names of the standard PDF base fonts; they serve as TipoFont defaults in the decoders, and
     * COURIER is also used to build the default spool font in documentBuildingNew.
     */
    public static final String COURIER = "Courier";
    public static final String COURIER_BOLD = "Courier-Bold";
    public static final String COURIER_BOLDOBLIQUE = "Courier-BoldOblique";
    public static final String COURIER_OBLIQUE = "Courier-Oblique";
    public static final String HELVETICA = "Helvetica";
    public static final String HELVETICA_BOLD = "Helvetica-Bold";
    public static final String HELVETICA_BOLDOBLIQUE = "Helvetica-BoldOblique";
    public static final String HELVETICA_OBLIQUE = "Helvetica-Oblique";
    public static final String MACROMAN = "MacRoman";
    public static final String SYMBOL = "Symbol";
    public static final String TIMES_BOLD = "Times-Bold";
    public static final String TIMES_BOLDITALIC = "Times-BoldItalic";
    public static final String TIMES_ITALIC = "Times-Italic";
    public static final String TIMES_ROMAN = "Times-Roman";
    public static final String ZAPFDINGBATS = "ZapfDingbats";
    /**
     * Page-break marker inside the spool text: documentBuildingNew splits the content on it into
     * pages, and populateDocument compares its first position with the first ::INC spec.
     */
    public static final String NPG_REPLACER = "<!--NPG-->";
    public static final String BUG_REPLACER = "<!--XX-->";
    /**
     * Key prefixes looked up by getTableValueFromSpec, each value running up to the next ")". The
     * array index is what the decoder's switch uses, so inserting or reordering a key shifts every
     * later case.
     */
    public static final String[] ROW_KEYS = new String[]
    {
        "TipoFont(", "DimFont(", "StileFont(", "ColFont(", "AltRiga(", "ColoreBG(", "ColoreBD(", "InizioRigaSpool(",
        "FineRigaSpool(", "InizioColSpool(", "FineColSpool(" };
    /**
     * BCD keys: the barcode box (StartX..EndY), type letter, rotation, literal value, colour and
     * the spool range the value is read from. Index order must match the cases in decodeBCD.
     */
    public static final String[] BCD_KEYS = new String[]
    { "StartX(", "StartY(", "EndX(", "EndY(", "TipoBarcode(", "Ruota(", "Valore(", "ColFont(", "InizioRigaSpool(",
        "FineRigaSpool(", "InizioColSpool(", "FineColSpool(" };
    /**
     * BOX keys: font and colour settings, the spool range, the box corners and the fixed text
     * drawn inside it. Index order must match the cases in decodeBOX.
     */
    public static final String[] BOX_KEYS = new String[]
    {
        "TipoFont(", "DimFont(", "StileFont(", "ColFont(", "AltRiga(", "ColoreBG(", "ColoreBD(", "InizioRigaSpool(",
        "FineRigaSpool(", "InizioColSpool(", "FineColSpool(", "StartX(", "StartY(", "TestoFisso(", "EndX(", "EndY(" };
    public static final String[] TOK_KEYS = new String[]
    {
        "TipoFont(", "DimFont(", "StileFont(", "ColFont(", "AltRiga(", "ColoreBG(", "ColoreBD(", "InizioRigaSpool(",
        "FineRigaSpool(", "InizioColSpool(", "FineColSpool(" };
    /**
     * LIN keys: border colour and the two end points of the line, in the order decodeLIN switches
     * on.
     */
    public static final String[] LIN_KEYS = new String[]
    { "ColoreBD(", "StartX(", "StartY(", "EndX(", "EndY(" };
    /**
     * PAG keys: the image path and the box it is scaled into, in the order decodePAG switches on.
     */
    public static final String[] PAG_KEYS = new String[]
    { "Immagine(", "StartX(", "StartY(", "EndX(", "EndY(" };
    /**
     * ROX keys share BOX_KEYS' layout, so decodeROX reads them with the same case indexes as
     * decodeBOX.
     */
    public static final String[] ROX_KEYS = new String[]
    {
        "TipoFont(", "DimFont(", "StileFont(", "ColFont(", "AltRiga(", "ColoreBG(", "ColoreBD(", "InizioRigaSpool(",
        "FineRigaSpool(", "InizioColSpool(", "FineColSpool(", "StartX(", "StartY(", "TestoFisso(", "EndX(", "EndY(" };
    /**
     * TXT keys: font and colour settings, the spool rows and columns to copy, and the
     * StartX/StartY origin of the text block. Index order must match decodeTXT.
     */
    public static final String[] TXT_KEYS = new String[]
    {
        "TipoFont(", "DimFont(", "StileFont(", "ColFont(", "AltRiga(", "ColoreBG(", "ColoreBD(", "InizioRigaSpool(",
        "FineRigaSpool(", "InizioColSpool(", "FineColSpool(", "StartX(", "StartY(", "TestoFisso(" };
    /**
     * Layout schema returned by retrieveSchema; null when the server gives no answer, in which
     * case every page falls back to plain row printing.
     */
    Document iSchemaDoc = null;
    /**
     * Spool text after the HTML wrapper has been stripped, as set at the start of
     * documentBuildingNew.
     */
    protected String iDocumentContent;
    /**
     * Zero-based index of the page being built; any value above 0 makes documentBuildingNew start
     * a new PDF page first.
     */
    protected int iPagNumber;
    /**
     * Text of the current page, i.e. one piece of the content split on NPG_REPLACER.
     */
    private String iSpoolPage;
    /**
     * Raw CDATA of the root "Contenuto" element, read in populateDocument and consumed by
     * parseXmlDocument.
     */
    protected String iExtractedText;
    /**
     * HTML wrapper that may surround the spool. documentBuildingNew cuts everything up to the end
     * of this marker, then removes as many characters from the end as END_SPLF_STRING is long,
     * without looking for that marker.
     */
    public static final String START_SPLF_STRING = "<body lang=IT style='tab-interval:35.4pt'><span style='font-family:\"Courier New\"'>";
    public static final String END_SPLF_STRING = "<o:p></o:p></span></body>";

    /**
     * Costruttore semplificato
     * 
     * @param aMainFrame - MainGuiFrame padre
     * @param aXmlDocument - oggetto Document caricato dal file XML
     */
    public UIPdfSpoolGenerator(MainGuiFrame aMainFrame, Document aXmlDocument)
    {
        // Uses "V" as the orientation; note that applyDocumentSetup always returns a landscape A4
        // page whatever orientation is passed.
        this(aMainFrame, "V", aXmlDocument);
    }

    /**
     * Costruttore semplificato con orientamento
     * 
     * @param aMainFrame - padre
     * @param aOrient - String carattere orientamento
     * @param aXmlDocument - oggetto Document caricato dal file XML
     */
    public UIPdfSpoolGenerator(MainGuiFrame aMainFrame, String aOrient, Document aXmlDocument)
    {
        // Passes -1 as document type and no calling function, so the full constructor takes the
        // automatic-setup branch and may prompt the user for a report setup.
        this(aMainFrame, aOrient, aXmlDocument, -1, (String) null);
    }

    /**
     * Costruttore con specifica del tipo documento
     * 
     * @param aMainFrame - MainGuiFrame padre
     * @param aXmlDocument - oggetto Document caricato dal file XML
     * @param aDocumentType - int tipo documento di uscita atteso
     * @param aFunzione - funzione di provenienza
     */
    public UIPdfSpoolGenerator(MainGuiFrame aMainFrame, Document aXmlDocument, int aDocumentType, String aFunzione)
    {
        // Keeps the default "V" orientation and forwards the type and calling function.
        this(aMainFrame, "V", aXmlDocument, aDocumentType, aFunzione);
    }

    /**
     * Costruttore con specifica del tipo documento
     * 
     * @param aMainFrame - MainGuiFrame padre
     * @param aOrientamento - orientamento del report
     * @param aXmlDocument - oggetto Document caricato dal file XML
     * @param aDocumentType - int tipo documento di uscita atteso
     * @param aFunzione - funzione di provenienza
     */
    public UIPdfSpoolGenerator(MainGuiFrame aMainFrame, String aOrientamento, Document aXmlDocument, int aDocumentType,
        String aFunzione)
    {
        // Forwards with opening of the produced document enabled.
        this(aMainFrame, aOrientamento, aXmlDocument, aDocumentType, aFunzione, true);
    }

    /**
     * Costruttore con specifica del tipo documento e Open
     * 
     * @param aMainFrame - MainGuiFrame padre
     * @param aOrientamento - orientamento del report
     * @param aXmlDocument - oggetto Document caricato dal file XML
     * @param aDocumentType - int tipo documento di uscita atteso
     * @param aFunzione - funzione di provenienza
     * @param aOpenProduced - boolean apertura documento in uscita
     */
    public UIPdfSpoolGenerator(MainGuiFrame aMainFrame, String aOrientamento, Document aXmlDocument,
        int aDocumentType, String aFunzione, boolean aOpenProduced)
    {
        // Forwards with a null setup element, so the full constructor uses aDocumentType unless it
        // is -1.
        this(aMainFrame, aOrientamento, aXmlDocument, aDocumentType, (Element) null, aFunzione);
    }

    /**
     * Costruttore con specifica dell'element setup
     * 
     * @param aMainFrame - MainGuiFrame padre
     * @param aOrientamento - orientamento del report
     * @param aXmlDocument - oggetto Document caricato dal file XML
     * @param aDocumentType - int tipo documento di uscita atteso
     * @param aSetupElement - Element contenente le specifiche del setup report dell'articolo
     */
    public UIPdfSpoolGenerator(MainGuiFrame aMainFrame, String aOrientamento, Document aXmlDocument,
        int aDocumentType, Element aSetupElement)
    {
        // No calling function is recorded and the produced document is opened.
        this(aMainFrame, aOrientamento, aXmlDocument, aDocumentType, aSetupElement, null, true);
    }

    /**
     * Costruttore con specifica dell'element setup
     * 
     * @param aMainFrame - MainGuiFrame padre
     * @param aOrientamento - orientamento del report
     * @param aXmlDocument - oggetto Document caricato dal file XML
     * @param aDocumentType - int tipo documento di uscita atteso
     * @param aSetupElement - Element contenente le specifiche del setup report dell'articolo
     * @param aOpenProduced - boolean apertura documento in uscita
     */
    public UIPdfSpoolGenerator(MainGuiFrame aMainFrame, String aOrientamento, Document aXmlDocument,
        int aDocumentType, Element aSetupElement, boolean aOpenProduced)
    {
        // No calling function is recorded; the open flag is forwarded as given.
        this(aMainFrame, aOrientamento, aXmlDocument, aDocumentType, aSetupElement, null, aOpenProduced);
    }

    /**
     * Costruttore con specifica del tipo documento e della funzione chiamante
     * 
     * @param aMainFrame - MainGuiFrame padre
     * @param aOrientamento - orientamento del report
     * @param aXmlDocument - oggetto Document caricato dal file XML
     * @param aDocumentType - int tipo documento di uscita atteso
     * @param aSetupElement - Element contenente le specifiche del setup report dell'articolo
     * @param aFunzione - funzione di provenienza
     */
    public UIPdfSpoolGenerator(MainGuiFrame aMainFrame, String aOrientamento, Document aXmlDocument,
        int aDocumentType, Element aSetupElement, String aFunzione)
    {
        // Forwards the calling function with opening of the produced document enabled.
        this(aMainFrame, aOrientamento, aXmlDocument, aDocumentType, aSetupElement, aFunzione, true);
    }

    /**
     * Costruttore con specifica del tipo documento e della funzione chiamante
     * 
     * @param aMainFrame - MainGuiFrame padre
     * @param aOrientamento - orientamento del report
     * @param aXmlDocument - oggetto Document caricato dal file XML
     * @param aDocumentType - int tipo documento di uscita atteso
     * @param aSetupElement - Element contenente le specifiche del setup report dell'articolo
     * @param aFunzione - funzione di provenienza
     * @param aOpenProduced - boolean apertura documento in uscita
     */
    public UIPdfSpoolGenerator(MainGuiFrame aMainFrame, String aOrientamento, Document aXmlDocument,
        int aDocumentType, Element aSetupElement, String aFunzione, boolean aOpenProduced)
    {
        // Every other constructor ends here; the parent receives the XML document, which this
        // constructor then reads through iXmlDoc below.
        super(aXmlDocument, false);
        // The calling function is remembered and, when present, added to iDecOpened.
        iStartingFunction = aFunzione;
        iOpenProduced = aOpenProduced;
        if (iStartingFunction != null)
        {
            iDecOpened.add(iStartingFunction);
        }
        iMainFrame = aMainFrame;
        // A supplied setup element takes precedence over the document type; only when no setup
        // element is given is aDocumentType stored, so with a setup element iDocumentType keeps
        // the parent's value.
        if (aDocumentType != -1 || aSetupElement != null)
        {
            if (aSetupElement != null)
            {
                iSetupElement = aSetupElement;
            }
            else
            {
                iDocumentType = aDocumentType;
            }
        }
        else
        { // Reportistica automatica -
            // Automatic reporting: the function code embedded in the XML is decoded to find which
            // objects the report refers to.
            String vFunzione = UIXmlUtilities.getFunzioneFromLoocupXmlDocument(aXmlDocument);
            // Fallback object passed to the setup dialog when the XML has no function or the
            // function cannot be decoded.
            Oggetto vOggetto = new Oggetto("AR", "ART", "A01", "");
            // An empty function string skips decoding, leaving the three iOggetto fields untouched
            // and the fallback object in place.
            if (!"".equalsIgnoreCase(vFunzione))
            { // Ho una funzione quindi un modo per recupeare l'oggetto
                UIFunctionDecoder vDecoder = new UIFunctionDecoder(vFunzione);
                UIFunInputStructure vFIStruct = null;
                if (vDecoder != null)
                    vFIStruct = vDecoder.getFunInput();
                if (vFIStruct != null)
                {
                    // The three objects described by the function input are kept for later use;
                    // the first one also becomes the object handed to the setup dialog.
                    iOggetto1 = new Oggetto(vFIStruct.getTipoOggetto1(), vFIStruct.getParametroOggetto1(),
                        vFIStruct.getCodiceOggetto1(), "");
                    iOggetto2 = new Oggetto(vFIStruct.getTipoOggetto2(), vFIStruct.getParametroOggetto2(),
                        vFIStruct.getCodiceOggetto2(), "");
                    iOggetto3 = new Oggetto(vFIStruct.getTipoOggetto3(), vFIStruct.getParametroOggetto3(),
                        vFIStruct.getCodiceOggetto3(), "");
                    vOggetto = new Oggetto(vFIStruct.getTipoOggetto1(), vFIStruct.getParametroOggetto1(),
                        vFIStruct.getCodiceOggetto1(), "");
                }
            }
            // Default title used by the setup dialog when there is no XML document to read a title
            // from.
            String vTitoloDocument = "PDF Loocup";
            if (aXmlDocument != null)
            {
                vTitoloDocument = UIXmlUtilities.getTitolo2FromLoocupXmlDocument(aXmlDocument);
            }
            // Looks for a report setup under Setup/Program/FRM in the XML; any missing level
            // leaves iSetupElement as it was.
            Element vMainSetupElement = UIXmlUtilities.getSetupElementFromLoocupXml(aXmlDocument);
            // Setup Program
            Element vProgramSetupElement = vMainSetupElement != null ? vMainSetupElement.element("Program") : null;
            // Setup specifico per tipo report
            iSetupElement = vProgramSetupElement != null ? vProgramSetupElement.element("FRM") : iSetupElement;
            // With no stored setup the user is asked for one through the parent's six-argument
            // askForReportSetupElement.
            if (iSetupElement == null)
            {
                // Nessun setup trovato: lo richiedo
                iSetupElement = askForReportSetupElement(iMainFrame, vTitoloDocument, vOggetto, 2, true, null);
            }
        }
        // In debug mode the whole input XML is echoed to the log.
        if (MainApplication.DEBUG)
        {
            LogManager.logSYSOUT("Documento da generare: " + (aXmlDocument != null ? aXmlDocument.asXML() : ""));
        }
        // Output di debug della schermata di ingresso opzionale
        if (MainApplication.DEBUG)
        {
            // Debug copy of the incoming XML written to the temporary directory.
            String vTmpXml = UIFormModule.BASE_TMP_DIR + "recursive-pre.xml";
            UIXmlUtilities.buildXmlFileFromDocument(aXmlDocument, vTmpXml, true);
        }
        // Root element
        iRootEl = iXmlDoc.getRootElement();
        // Without a root element nothing more can be read, so the constructor stops and leaves the
        // setup as resolved so far.
        if (iRootEl == null)
        {
            return;
        }
        // A Setup/Program/FRM element found under the root overrides any setup chosen above,
        // including one passed in by the caller; otherwise iSetupElement is kept.
        Element vMainSetupElement = iRootEl.element("Setup");
        // Setup Program
        Element vProgramSetupElement = vMainSetupElement != null ? vMainSetupElement.element("Program") : null;
        // Setup specifico per tipo report
        iSetupElement = vProgramSetupElement != null && vProgramSetupElement.element("FRM") != null ? vProgramSetupElement
            .element("FRM")
            : iSetupElement;
    }

    /**
     * Applica le impostazioni di setup XML al documento da generare
     * 
     * @param aSetupElement
     * @return Document
     */
    @Override
    protected com.lowagie.text.Document applyDocumentSetup(Element aSetupElement)
    {
        // Formato A4 orizzontale con margini fissi
        return new com.lowagie.text.Document(PageSize.A4.rotate(), 40, 30, 40, 30);
    }

    /**
     * @see Telbetix.smeui.uiform.UIDocGenerator#generateDocument(Element)
     */
    @Override
    public com.lowagie.text.Document generateDocument(Element aSetupElement)
    {
        // Applico il setup al documento
        iDocument = applyDocumentSetup(aSetupElement);
        // The schema reference embeds iSchemaFileName; a null server reply leaves iSchemaDoc null
        // and every page is then printed in plain mode.
        iSchemaDoc = retrieveSchema("F(HTM;JATRE_34C;DOC) 1(MB;SCP_SPL;"+iSchemaFileName+") 2(;;) 3(;;) 4(;;) 5(;;) 6(;;) P()");
        if (iDocument == null)
        {
            return (null);
        }
        try
        {
            // Without an output path no writer is created and generation ends with null.
            File vOut = getGeneratedFilePath();
            if (vOut == null)
            {
                return (null);
            }
            // The stream is handed to the writer created below and is not closed in this method.
            FileOutputStream vOutStream = new FileOutputStream(vOut);
            // Assegna l' writer
            if (iDocumentType == RTF)
            {
                // The writer is chosen by iDocumentType; any value other than RTF or HTM produces
                // a PDF.
                iDocWriter = RtfWriter.getInstance(iDocument, vOutStream);
            }
            else if (iDocumentType == HTM)
            {
                iDocWriter = HtmlWriter.getInstance(iDocument, vOutStream);
            }
            else
            { // PDF
                // Strict image sequence keeps images in the order they are added instead of
                // letting iText move them after following text, which matters because barcodes and
                // page images are placed as they are decoded.
                iDocWriter = PdfWriter.getInstance(iDocument, vOutStream);
                ((PdfWriter) iDocWriter).setStrictImageSequence(true);
            }
        }
        catch (IOException e)
        {
            // Writer errors are only logged; population still runs on the document, which may then
            // lack a writer.
            LogManager.error(e);
        }
        catch (DocumentException ex)
        {
            LogManager.error(ex);
        }
        try
        {
            // Popolo il documento e lo chiudo
            iDocument = populateDocument(iDocument);
            // Aggiunge indice prima della legenda
            iDocument = generateIndex(iDocument);
            if (iIsLegendaVisible)
            {
                iDocument = generateLegend(iDocument);
            }
        }
        catch (Exception e)
        {
            LogManager.logSYSOUT("Eccezione generica!");
            LogManager.error(e);
        }
        // Closing only an open document flushes it to the output file; a document that never
        // opened triggers a warning dialog instead.
        if (iDocument != null && iDocument.isOpen())
        {
            iDocument.close();
        }
        else
        {
            // Frame parent, messaggio, titolo finestra, tipo
            JOptionPane.showMessageDialog(iMainFrame, LangManager.getMessage("MSG.0164"), LangManager
                .getMessage("TIT.0039"), JOptionPane.WARNING_MESSAGE);
        }
        // The document is returned whether or not it was closed, so callers must not assume a file
        // was written.
        return (iDocument);
    }

    /**
     * Metodo principale che popola il documento conl xml dato, partendo dal root element
     * 
     * @param aDoc - Document gia' aperto
     * @return Document
     * @throws Exception
     */
    public com.lowagie.text.Document populateDocument(com.lowagie.text.Document aDoc) throws Exception
    {
        com.lowagie.text.Document vDocument = aDoc;
        // The root's "Testo" attribute becomes the PDF title, or "No title" when absent.
        String vDocumentTitle = iRootEl.attributeValue("Testo", "No title");
        // Autore
        vDocument.addAuthor("Made by Loocup");
        vDocument.addCreationDate();
        vDocument.addTitle(vDocumentTitle);
        // The schema text is the CDATA of the schema's "Contenuto" element; any missing level
        // gives an empty string.
        Element vSchemaRootEl = iSchemaDoc != null ? iSchemaDoc.getRootElement() : null;
        Element vSchemaContentEl = vSchemaRootEl != null ? vSchemaRootEl.element("Contenuto") : null;
        String vSchemaString = vSchemaContentEl != null ? UIXmlUtilities.getCDataFromElement(vSchemaContentEl) : "";
        String vRealSchemaString = "";
        if (vSchemaString != null)
        {
            // Everything before the first "::" is dropped; the kept part starts with "::", so
            // splitting it later yields an empty first element.
            int vStartSchemaIndex = vSchemaString.indexOf("::");
            if (vStartSchemaIndex > -1)
            {
                vRealSchemaString = vSchemaString.substring(vStartSchemaIndex, vSchemaString.length());
            }
            else
            {
                vRealSchemaString = "";
            }
        }
        else
        {
            vRealSchemaString = "";
        }
        // Leggo il testo
        iExtractedText = UIXmlUtilities.getCDataFromElement(iRootEl.element("Contenuto"));
        int vFirstInc = vRealSchemaString.indexOf("::INC");
        // The include is applied only when the schema has an ::INC spec and the first NPG_REPLACER
        // in the spool text lies at a higher index than that spec's index in the schema string;
        // the two indexes come from different strings.
        if (vFirstInc > -1 && iExtractedText.indexOf(NPG_REPLACER) > vFirstInc)
        {
            // The INC spec ends at the next "<br>", or at the end of the schema when there is
            // none.
            int vNextCRIndex = vRealSchemaString.substring(vFirstInc).indexOf("<br>");
            if (vNextCRIndex < 0)
            {
                vNextCRIndex = vRealSchemaString.length() - vFirstInc;
            }
            // The +2 skips the "::". Example: for "::INC Include(x.pdf)<br>::ROW ..." vFirstInc is
            // 0, "<br>" is at 20, and the spec becomes "INC Include(x.pdf)".
            String vIncSpec = vRealSchemaString.substring(vFirstInc + 2, vFirstInc + vNextCRIndex);
            // decodeINC runs before buildDocumentAndOpen, so iDocumentTemplatePath is already set
            // when the document is opened.
            decodeINC(vIncSpec);
        }
        // Apro il documento
        vDocument = buildDocumentAndOpen(vDocument, false);
        // Header and footer are cleared so that spool pages carry no extra text.
        vDocument.setHeader(null);
        vDocument.setFooter(null);
        try
        {
            // Content errors are logged and the opened document is still returned for closing.
            vDocument = parseXmlDocument(vDocument, iRootEl, true, null);
        }
        catch (Exception e)
        {
            LogManager.logSYSOUT("Eccezione generica!");
            LogManager.error(e);
        }
        return (vDocument);
    }

    /**
     * Scrive l'xml di debug e costruisce il documento dal testo estratto
     * 
     * @param aDoc
     * @param aElement
     * @param aFlat
     * @param aSectionToAddTo
     * @return Document
     * @throws DocumentException
     */
    public com.lowagie.text.Document parseXmlDocument(com.lowagie.text.Document aDoc, Element aElement, boolean aFlat,
        Section aSectionToAddTo) throws DocumentException
    {
        // Debug in formato xml
        File vTemp = null;
        try
        {
            // A temporary file named after the server session receives a debug copy of the element
            // being processed.
            vTemp = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "DOC", "forpdf_spl_final", ".xml");
        }
        catch (IOException ex)
        {
            LogManager.error(ex);
        }
        // When the temporary file cannot be created, the debug copy is skipped and building
        // continues.
        if (vTemp != null)
        { // Se il file temporaneo e' null salto la riscrittura
            UIXmlUtilities.buildXmlFileFromDocument(UIXmlUtilities.buildDocumentFromXmlString(aElement.asXML()), vTemp);
        }
        // These are references to the inherited fonts, so setColor changes the shared font
        // objects, not copies.
        Font vChapterTitleFont = FONT_CHAPTER_TITLE;
        vChapterTitleFont.setColor(TelbetixFormatUtility.colorCodeToColorObj(iChapterTitleFgColor));
        Font vSectionTitleFont = FONT_SECTION_TITLE;
        vSectionTitleFont.setColor(TelbetixFormatUtility.colorCodeToColorObj(iSectionTitleFgColor));
        // The content is built from iExtractedText into iDocument through documentBuildingNew;
        // aDoc is returned unchanged.
        com.lowagie.text.Document vDoc = aDoc;
        documentBuildingNew(iExtractedText, null, iMaxLevel);
        return (vDoc);
    }

    /**
     * Metodo per il recupero della specifica XML dal server
     * 
     * @param aReferenceString
     * @return xml specifica della struttura del Template da utilizzare o null se non esiste
     */
    public Document retrieveSchema(String aReferenceString)
    {
        // The reference string is decoded into a function input structure, which drives the XML
        // service request.
        UIFunctionDecoder vDecoder = new UIFunctionDecoder(aReferenceString);
        UIFunInputStructure vStr = vDecoder.getFunInput();
        UIXmlService vSrv = new UIXmlService(vStr);
        // The request carries both client and server session identifiers; a null reply yields a
        // null schema.
        String vSrvResp = vSrv.requestXML(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID(), true);
        Document vRet = null;
        if (vSrvResp != null)
        {
            vRet = UIXmlUtilities.buildDocumentFromXmlString(vSrvResp);
        }
        return (vRet);
    }

    /**
     * Metodo che costruisce una immagine di tipo Barcode e la inserisce nel documento.
     * 
     * @param aContentByte
     * @param aBarCodeString
     * @param aBarCodeType
     * @param aLimits
     * @param aRotation
     * @param aIsAbsolutePosition
     */
    private void buildBarcodeImage(PdfContentByte aContentByte, String aBarCodeString, String aBarCodeType,
        float[] aLimits, String aRotation, boolean aIsAbsolutePosition)
        throws com.lowagie.text.BadElementException, DocumentException, IOException
    {
        // "R" (any case) rotates the barcode by 90 degrees; any other value, including null,
        // leaves it unrotated.
        float vRotation = 0;
        if ("R".equalsIgnoreCase(aRotation))
        {
            vRotation = 90;
        }
        Image vCodeToImg = getImageOfBarcode(aBarCodeType, aBarCodeString);
        // getImageOfBarcode returns null for a type letter it does not know; that barcode is
        // skipped after logging.
        if (vCodeToImg == null)
        {
            LogManager.logSYSOUT("Gestione Barcode - tipo non gestito: " + aBarCodeType);
            return;
        }
        // aLimits holds {x1, y1, x2, y2} in points.
        if (aLimits != null)
        {
            // For a rotated barcode width and height are swapped before scaling, because the
            // rotation turns the image afterwards. Example: limits 100,100,300,150 give a 200 x 50
            // box; the image is fitted into 50 x 200 and, once turned, occupies 200 x 50.
            if ("R".equalsIgnoreCase(aRotation))
            {
                LogManager.logSYSOUT("Gestione Barcode - Dimensioni " + vCodeToImg.getWidth() + " x " + vCodeToImg.getHeight());
                LogManager.logSYSOUT("Gestione Barcode - Lo scalo alle dimensioni: " + (aLimits[2] - aLimits[0])
                    + ": " + (aLimits[3] - aLimits[1]));
                vCodeToImg.scaleToFit(aLimits[3] - aLimits[1], aLimits[2] - aLimits[0]);
                LogManager.logSYSOUT("Gestione Barcode - Dimensioni " + vCodeToImg.getWidth() + " x " + vCodeToImg.getHeight());
                LogManager.logSYSOUT("Gestione Barcode - Dimensioni piane " + vCodeToImg.getPlainWidth() + " x "
                    + vCodeToImg.getPlainHeight());
                LogManager.logSYSOUT("Gestione Barcode - Posizione " + aLimits[0] + ": " + (aLimits[1]));
                vCodeToImg.setAbsolutePosition(aLimits[0], aLimits[1]);
            }
            else
            {
                LogManager.logSYSOUT("Gestione Barcode - Dimensioni " + vCodeToImg.getWidth() + " x " + vCodeToImg.getHeight());
                LogManager.logSYSOUT("Gestione Barcode - Lo scalo alle dimensioni: " + (aLimits[2] - aLimits[0])
                    + ": " + (aLimits[3] - aLimits[1]));
                // Unrotated barcodes are fitted to the box as is, keeping their aspect ratio.
                vCodeToImg.scaleToFit(aLimits[2] - aLimits[0], aLimits[3] - aLimits[1]);
                LogManager.logSYSOUT("Gestione Barcode - Dimensioni " + vCodeToImg.getWidth() + " x " + vCodeToImg.getHeight());
                LogManager.logSYSOUT("Gestione Barcode - Dimensioni piane " + vCodeToImg.getPlainWidth() + " x "
                    + vCodeToImg.getPlainHeight());
                LogManager.logSYSOUT("Gestione Barcode - Posizione " + aLimits[0] + ": " + (aLimits[1]));
                vCodeToImg.setAbsolutePosition(aLimits[0], aLimits[1]);
            }
        }
        // The rotation is applied after scaling so that scaleToFit works on the unrotated
        // dimensions.
        vCodeToImg.setRotationDegrees(vRotation);
        UIStyledPhrase vBC = null;
        // Inserisco l'immagine nel documento
        if (vCodeToImg != null)
        {
            // The image is wrapped in a chunk so that it can flow as text inside the column below.
            vBC = new UIStyledPhrase(new Chunk(vCodeToImg, 0, 0));
        }
        // A ColumnText over the box, with leading equal to the box height and centred alignment,
        // draws the barcode directly onto the page content.
        ColumnText vText = new ColumnText(aContentByte);
        vText.setSimpleColumn(aLimits[0], aLimits[1], aLimits[2], aLimits[3], aLimits[3] - aLimits[1],
            com.lowagie.text.Element.ALIGN_CENTER);
        vText.addText(vBC);
        vText.go();
    }

    /**
     * Restituisce l'immagine che rappresenta il barcode generato a partire dal valore
     * 
     * @param aBarcodeType
     * @param aValue
     * @return Image
     * @throws BadElementException
     */
    private Image getImageOfBarcode(String aBarcodeType, String aValue) throws BadElementException
    {
        Image vCodeToImg = null;
        // The value is normalised (trimmed, zero-padded or cut) for the chosen type before any
        // encoder sees it.
        aValue = prepareBarcodeValue(aBarcodeType, aValue);
        LogManager.logSYSOUT("Barcode tipo " + aBarcodeType + " Valore " + aValue);
        // Type letters are matched case-insensitively; A and O both use Code 39, O with extended
        // mode so that the full character range can be encoded.
        if ("A".equalsIgnoreCase(aBarcodeType))
        {// Barcode 3 su 9
            Barcode39 vCode = new Barcode39();
            vCode.setCode(aValue);
            // The start/stop characters are not printed in the human-readable text under the bars.
            vCode.setStartStopText(false);
            vCodeToImg = vCode.createImageWithBarcode(iDirectCb, null, null);
        }
        else if ("O".equalsIgnoreCase(aBarcodeType))
        {// Barcode 3 su 9 Extended
            Barcode39 vCode = new Barcode39();
            vCode.setCode(aValue);
            vCode.setStartStopText(false);
            vCode.setExtended(true);
            vCodeToImg = vCode.createImageWithBarcode(iDirectCb, null, null);
        }
        else if ("D".equalsIgnoreCase(aBarcodeType))
        {// Barcode EAN13
            BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.EAN13);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);
            vCodeToImg = vCode.createImageWithBarcode(iDirectCb, null, null);
        }
        else if ("E".equalsIgnoreCase(aBarcodeType))
        {// Barcode EAN13
            BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.EAN13);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);
            vCodeToImg = vCode.createImageWithBarcode(iDirectCb, null, null);
        }
        else if ("F".equalsIgnoreCase(aBarcodeType))
        {// Barcode EAN13
            BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.EAN13);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);
            vCodeToImg = vCode.createImageWithBarcode(iDirectCb, null, null);
        }
        else if ("G".equalsIgnoreCase(aBarcodeType))
        {// Barcode EAN13
            BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.EAN13);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);
            vCodeToImg = vCode.createImageWithBarcode(iDirectCb, null, null);
        }
        else if ("H".equalsIgnoreCase(aBarcodeType))
        {// Barcode Interlacciato 2 su 5
            BarcodeInter25 vCode = new BarcodeInter25();
            vCode.setGenerateChecksum(true);
            vCode.setCode(aValue);
            vCodeToImg = vCode.createImageWithBarcode(iDirectCb, null, null);
        }
        else if ("I".equalsIgnoreCase(aBarcodeType))
        {// Barcode Interlacciato 2 su 5
            BarcodeInter25 vCode = new BarcodeInter25();
            vCode.setGenerateChecksum(true);
            vCode.setCode(aValue);
            vCodeToImg = vCode.createImageWithBarcode(iDirectCb, null, null);
        }
        else if ("B".equalsIgnoreCase(aBarcodeType))
        {// UPC-A - Universal Product Code A
            BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.UPCA);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);
            vCodeToImg = vCode.createImageWithBarcode(iDirectCb, null, null);
        }
        else if ("C".equalsIgnoreCase(aBarcodeType))
        {// UPC-E - Universal Product Code E
            BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.UPCE);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);
            vCodeToImg = vCode.createImageWithBarcode(iDirectCb, null, null);
        }
        else if ("K".equalsIgnoreCase(aBarcodeType))
        { // Barcode EAN 13 con supplemento 5 digit
            // The value, padded to 18 characters by prepareBarcodeValue, is split into a
            // 13-character EAN-13 part and a 5-character supplement. Example: "123456789012312345"
            // gives "1234567890123" and "12345".
            String vValue = aValue.length() > 5 ? aValue.substring(0, aValue.length() - 5) : "";
            String vSuppValue = aValue.length() > 5 ? aValue.substring(aValue.length() - 5) : "";
            BarcodeEAN vValueCode = new BarcodeEAN();
            vValueCode.setCodeType(BarcodeEAN.EAN13);
            vValueCode.setCode(vValue);
            vValueCode.setStartStopText(true);
            BarcodeEAN vCodeSupp = new BarcodeEAN();
            vCodeSupp.setCodeType(BarcodeEAN.SUPP5);
            vCodeSupp.setCode(vSuppValue);
            // A negative baseline places the supplement's digits above its bars.
            vCodeSupp.setBaseline(-2);
            BarcodeEANSUPP vCode = new BarcodeEANSUPP(vValueCode, vCodeSupp);
            vCodeToImg = vCode.createImageWithBarcode(iDirectCb, null, null);
        }
        else if ("L".equalsIgnoreCase(aBarcodeType))
        { // Barcode PDF417
            BarcodePDF417 vCode = new BarcodePDF417();
            vCode.setText(aValue);
            // PDF417 is rendered straight to an image rather than through the content byte.
            vCodeToImg = vCode.getImage();
            // Halves the size and stretches vertically by getYHeight, which gives the height of a
            // module relative to its width, so the printed modules keep their intended
            // proportions.
            vCodeToImg.scalePercent(50, 50 * vCode.getYHeight());
        }
        else if ("M".equalsIgnoreCase(aBarcodeType))
        { // Barcode PostNet
            BarcodePostnet vCode = new BarcodePostnet();
            vCode.setCode(aValue);
            vCodeToImg = vCode.createImageWithBarcode(iDirectCb, null, null);
        }
        else if ("N".equalsIgnoreCase(aBarcodeType))
        {// Barcode PlanetCode
            BarcodePostnet vCode = new BarcodePostnet();
            vCode.setCode(aValue);
            // Same encoder as PostNet with the PLANET code type.
            vCode.setCodeType(BarcodePostnet.PLANET);
            vCodeToImg = vCode.createImageWithBarcode(iDirectCb, null, null);
        }
        else if ("J".equalsIgnoreCase(aBarcodeType))
        {// Barcode Code 128
            Barcode128 vCode = new Barcode128();
            vCode.setCode(aValue);
            vCodeToImg = vCode.createImageWithBarcode(iDirectCb, null, null);
        }
        // Unknown type letters leave the image null.
        return (vCodeToImg);
    }

    /**
     * Pulisce eventuale valore in ingresso
     * 
     * @param aBarcodeType
     * @param aValue
     * @return String
     */
    public static String prepareBarcodeValue(String aBarcodeType, String aValue)
    {
        String vValue = aValue;
        // For these text-based types only the part after the last comma, or if there is none after
        // the last semicolon, is kept. Example: "ABC,123;45" becomes "123;45" because a comma
        // takes precedence.
        if ("A".equalsIgnoreCase(aBarcodeType) || // Barcode 3 su 9
            "O".equalsIgnoreCase(aBarcodeType) || // Barcode 3 su 9 Extended
            "J".equalsIgnoreCase(aBarcodeType) || // Barcode Code 128
            "M".equalsIgnoreCase(aBarcodeType) || // Barcode PostNet
            "N".equalsIgnoreCase(aBarcodeType) || //Barcode PlanetCode
            "L".equalsIgnoreCase(aBarcodeType) || // Barcode PDF 417
            "H".equalsIgnoreCase(aBarcodeType)) // Barcode Interlacciato 2 su 5
        {
            if (aValue.indexOf(",") > -1)
            {
                vValue = aValue.substring(aValue.lastIndexOf(",") + 1);
            }
            else if (aValue.indexOf(";") > -1)
            {
                vValue = aValue.substring(aValue.lastIndexOf(";") + 1);
            }
        }
        else if ("D".equalsIgnoreCase(aBarcodeType))
        {
            if (vValue != null && vValue.length() < 13)
            {
                int vLenght = vValue.length();
                for (int i = 0; i < 13 - vLenght; i++)
                {
                    vValue = "0" + vValue;
                }
            }
            else if (vValue != null && vValue.length() > 13)
            {
                vValue = aValue.substring(aValue.length() - 13);
            }
        }
        else if ("K".equalsIgnoreCase(aBarcodeType))
        {
            if (vValue != null && vValue.length() < 18)
            {
                int vLenght = vValue.length();
                for (int i = 0; i < 18 - vLenght; i++)
                {
                    vValue = "0" + vValue;
                }
            }
            else if (vValue != null && vValue.length() > 18)
            {
                vValue = aValue.substring(aValue.length() - 18);
            }
        }
        else if ("E".equalsIgnoreCase(aBarcodeType)) // Barcode EAN13 da 13 numeri
        {
            if (vValue != null && vValue.length() < 13)
            {
                int vLenght = vValue.length();
                for (int i = 13; i > vLenght; i--)
                {
                    vValue = "0" + vValue;
                }
            }
            else if (vValue != null && vValue.length() > 13)
            {
                vValue = aValue.substring(aValue.length() - 13);
            }
        }
        else if ("F".equalsIgnoreCase(aBarcodeType)) // Barcode EAN13 da 13 numeri
        {
            if (vValue != null && vValue.length() < 13)
            {
                int vLenght = vValue.length();
                for (int i = 13; i > vLenght; i--)
                {
                    vValue = "0" + vValue;
                }
            }
            else if (vValue != null && vValue.length() > 13)
            {
                vValue = aValue.substring(aValue.length() - 13);
            }
        }
        else if ("G".equalsIgnoreCase(aBarcodeType)) // Barcode EAN13 da 13 numeri
        {
            if (vValue != null && vValue.length() < 13)
            {
                int vLenght = vValue.length();
                for (int i = 13; i > vLenght; i--)
                {
                    vValue = "0" + vValue;
                }
            }
            else if (vValue != null && vValue.length() > 13)
            {
                vValue = aValue.substring(aValue.length() - 13);
            }
        }
        else if ("H".equalsIgnoreCase(aBarcodeType)) // Interlacciato - 2 su 5 a 10 numeri
        {
            if (vValue != null && vValue.length() < 10)
            {
                int vLenght = vValue.length();
                for (int i = 10; i > vLenght; i--)
                {
                    vValue = "0" + vValue;
                }
            }
            else if (vValue != null && vValue.length() > 10)
            {
                vValue = aValue.substring(aValue.length() - 10);
            }
        }
        else if ("I".equalsIgnoreCase(aBarcodeType)) // Interlacciato - 2 su 5 a 10 numeri
        {
            if (vValue != null && vValue.length() < 10)
            {
                int vLenght = vValue.length();
                for (int i = 10; i > vLenght; i--)
                {
                    vValue = "0" + vValue;
                }
            }
            else if (vValue != null && vValue.length() > 10)
            {
                vValue = aValue.substring(aValue.length() - 10);
            }
        }
        else if ("B".equalsIgnoreCase(aBarcodeType)) // UPC-A - Universal Product Code A a 12
                                                     // numeri
        {
            if (vValue != null && vValue.length() < 12)
            {
                int vLenght = vValue.length();
                for (int i = 12; i > vLenght; i--)
                {
                    vValue = "0" + vValue;
                }
            }
            else if (vValue != null && vValue.length() > 12)
            {
                vValue = aValue.substring(aValue.length() - 12);
            }
        }
        else if ("C".equalsIgnoreCase(aBarcodeType)) // UPC-E - Universal Product Code E a 8 numeri
        {
            if (vValue != null && vValue.length() < 8)
            {
                int vLenght = vValue.length();
                for (int i = 8; i > vLenght; i--)
                {
                    vValue = "0" + vValue;
                }
            }
            else if (vValue != null && vValue.length() > 8)
            {
                vValue = aValue.substring(aValue.length() - 8);
            }
        }
        // Types not listed are returned unchanged.
        return (vValue);
    }

    /**
     * Parsing di specifiche di tipo "ROW"
     * 
     * @param aRows - righe della pagina di spool
     * @param aToDecode - String da parsare
     */
    public void decodeROW(String[] aRows, String aToDecode)
    {
        String vDefinitionString = aToDecode;
        // Spec values are collected per key prefix; a missing key yields null.
        Hashtable vTableValue = UICommonUtilities.getTableValueFromSpec(vDefinitionString, ROW_KEYS, ")");
        // Default attuali
        String vTipoFont = COURIER;
        String vDimFont = "12";
        String vColFont = "R125G125B125";
        String vAltRiga = "12";
        String vInizioRigaSpool = null;
        String vFineRigaSpool = null;
        String vInizioColSpool = null;
        String vFineColSpool = null;
        for (int i = 0; i < ROW_KEYS.length; i++)
        {
            String vKeyToSearch = ROW_KEYS[i];
            String vValue = (String) vTableValue.get(vKeyToSearch); // trimmare?
            if (MainApplication.DEBUG && vValue != null)
            {
                LogManager.logSYSOUT("vKey= " + vKeyToSearch + "\t vValue= " + vValue);
            }
            // The case number is the index in ROW_KEYS, so this switch must follow that array's
            // order.
            switch (i)
            {
                case 0:
                    if (vValue != null)
                        vTipoFont = vValue;
                    break;
                case 1:
                    if (vValue != null)
                        vDimFont = vValue;
                    break;
                case 2:
                    String vStileFont = vValue;
                    break;
                case 3:
                    if (vValue != null)
                        vColFont = vValue;
                    break;
                case 4:
                    if (vValue != null)
                        vAltRiga = vValue;
                    break;
                case 5:
                    String vColBG = vValue;
                    break;
                case 6:
                    String vColBD = vValue;
                    break;
                case 7:
                    vInizioRigaSpool = vValue;
                    break;
                case 8:
                    vFineRigaSpool = vValue;
                    break;
                case 9:
                    vInizioColSpool = vValue;
                    break;
                case 10:
                    vFineColSpool = vValue;
                    break;
            }
        }
        String vTesto = "Testo di prova per paragrafo";
        Color vColorTmp = iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj(vColFont));
        // Scompongo il testo ricevuto nei parti da usare della riga
        int vStartRow = Integer.parseInt(vInizioRigaSpool);
        int vFineRow = Integer.parseInt(vFineRigaSpool);
        int vStartCol = Integer.parseInt(vInizioColSpool);
        int vFineCol = Integer.parseInt(vFineColSpool);
        int vLeading = Integer.parseInt(vAltRiga);
        // Extracts rows [start, end) and columns [start, end) of the page, both zero-based.
        String[] vTestoArr = getTextFromContent(aRows, vStartRow, vFineRow, vStartCol, vFineCol);
        // Font di testo per il paragrafo
        Font vTextFont = getBaseFontFromFactory(vTipoFont, iFileEncoding, Integer
            .parseInt(vDimFont));
        for (int i = 0; i < vTestoArr.length; i++)
        {
            // Entries stay null for rows past the end of the page, and those are skipped.
            if (vTestoArr[i] == null)
            {
                continue;
            }
            // Each extracted row becomes its own paragraph with AltRiga as leading, added in flow
            // order rather than at a fixed position.
            UIStyledParagraph vPar = new UIStyledParagraph(new UIStyledPhrase(vTestoArr[i], vTextFont));
            vPar.setLeading(vLeading);
            try
            {
                iDocument.add(vPar);
            }
            catch (DocumentException ex)
            {
                LogManager.error(ex);
            }
        }
    }

    /**
     * Parsing di specifiche di tipo "TOK"
     * 
     * @param aToDecode - String da parsare
     */
    public void decodeTOK(String aToDecode)
    {
        // Definition string da decodificare
        String vDefinitionString = aToDecode;
        Hashtable vTableValue = UICommonUtilities.getTableValueFromSpec(vDefinitionString, TOK_KEYS, ")");
        for (int i = 0; i < TOK_KEYS.length; i++)
        {
            String vKeyToSearch = TOK_KEYS[i];
            String vValue = (String) vTableValue.get(vKeyToSearch); // trimmare?
            if (MainApplication.DEBUG && vValue != null)
            {
                LogManager.logSYSOUT("vKey= " + vKeyToSearch + "\t vValue= " + vValue);
            }
            switch (i)
            {
                case 0:
                    String vTipoFont = vValue;
                    break;
                case 1:
                    String vDimFont = vValue;
                    break;
                case 2:
                    String vStileFont = vValue;
                    break;
                case 3:
                    String vColFont = vValue;
                    break;
                case 4:
                    String vAltRiga = vValue;
                    break;
                case 5:
                    vAltRiga = vValue;
                    break;
                case 6:
                    String vColBG = vValue;
                    break;
                case 7:
                    String vColBD = vValue;
                    break;
                case 8:
                    String vInizioRigaSpool = vValue;
                    break;
                case 9:
                    String vFineRigaSpool = vValue;
                    break;
                case 10:
                    String vInizioColSpool = vValue;
                    break;
                case 11:
                    String vUnusedValue = vValue;
                    break;
            }
        }
    }

    /**
     * Parsing di specifiche di tipo "TXT"
     * 
     * @param aRows - righe della pagina di spool
     * @param aToDecode - String da parsare
     */
    public void decodeTXT(String[] aRows, String aToDecode)
    {
        // Definition string da decodificare
        String vDefinitionString = aToDecode;
        // Spec values are collected per key prefix; a missing key yields null.
        Hashtable vTableValue = UICommonUtilities.getTableValueFromSpec(vDefinitionString, TXT_KEYS, ")");
        // Default attuali
        String vTipoFont = HELVETICA;
        String vDimFont = "12";
        String vColFont = "R125G125B125";
        String vAltRiga = "12";
        String vInizioRigaSpool = null;
        String vFineRigaSpool = null;
        String vInizioColSpool = null;
        String vFineColSpool = null;
        String vStartX = null;
        String vStartY = null;
        String vTesto = null;
        for (int i = 0; i < TXT_KEYS.length; i++)
        {
            String vKeyToSearch = TXT_KEYS[i];
            String vValue = (String) vTableValue.get(vKeyToSearch); // trimmare?
            if (MainApplication.DEBUG && vValue != null)
            {
                LogManager.logSYSOUT("vKey= " + vKeyToSearch + "\t vValue= " + vValue);
            }
            switch (i)
            {
                case 0:
                    if (vValue != null)
                        vTipoFont = vValue;
                    break;
                case 1:
                    if (vValue != null)
                        vDimFont = vValue;
                    break;
                case 2:
                    String vStileFont = vValue;
                    break;
                case 3:
                    if (vValue != null)
                        vColFont = vValue;
                    break;
                case 4:
                    if (vValue != null)
                        vAltRiga = vValue;
                    break;
                case 5:
                    String vColBG = vValue;
                    break;
                case 6:
                    String vColBD = vValue;
                    break;
                case 7:
                    vInizioRigaSpool = vValue;
                    break;
                case 8:
                    vFineRigaSpool = vValue;
                    break;
                case 9:
                    vInizioColSpool = vValue;
                    break;
                case 10:
                    vFineColSpool = vValue;
                    break;
                case 11:
                    vStartX = vValue;
                    break;
                case 12:
                    vStartY = vValue;
                    break;
                case 13:
                    vTesto = vValue;
                    break;
            }
        }
        // ColorTmp
        Color vColorFont = iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj(vColFont));
        // Scompongo il testo ricevuto nei parti da usare dei paragrafi
        int vStartRow = Integer.parseInt(vInizioRigaSpool);
        int vFineRow = Integer.parseInt(vFineRigaSpool);
        int vStartCol = Integer.parseInt(vInizioColSpool);
        int vFineCol = Integer.parseInt(vFineColSpool);
        // Rows and columns of the page are copied using the same zero-based, end-exclusive rule as
        // getTextFromContent.
        String[] vTestoArr = getTextFromContent(aRows, vStartRow, vFineRow, vStartCol, vFineCol);
        int vFontSize = Integer.parseInt(vDimFont);
        Font vTextFont = new Font(Font.HELVETICA, Integer.parseInt(vDimFont), Font.BOLD, vColorFont);
        // The BaseFont is obtained from the factory font so the direct content can use it.
        BaseFont vBaseFont = getBaseFontFromFactory(vTipoFont, iFileEncoding, vFontSize).getBaseFont();
        // Text is written directly on the page in absolute PDF coordinates (points from the
        // bottom-left corner), inside a single begin/end text block.
        iDirectCb.beginText();
        iDirectCb.setLeading(Integer.parseInt(vAltRiga));
        iDirectCb.setFontAndSize(vBaseFont, vFontSize);
        iDirectCb.setRGBColorFill(vColorFont.getRed(), vColorFont.getGreen(), vColorFont.getBlue());
        for (int i = 0; i < vTestoArr.length; i++)
        {
            // Each row is drawn one font size lower than the previous. Example: StartY 500 and
            // size 12 put rows 0, 1 and 2 at 500, 488 and 476; the leading set above does not
            // affect these positions.
            float vOrd = Float.parseFloat(vStartY) - (i * vFontSize);
            String vTextPiece = vTestoArr[i];
            // Empty or missing rows are skipped but still take up their vertical slot, because the
            // offset depends on i.
            if (vTextPiece == null || "".equalsIgnoreCase(vTextPiece))
            {
                continue;
            }
            iDirectCb.setTextMatrix(Float.parseFloat(vStartX), vOrd);
            iDirectCb.showText(vTextPiece);
        }
        // endText must match beginText, or later direct-content operations on the page would be
        // inside an unclosed text block.
        iDirectCb.endText();
    }

    /**
     * Parsing di specifiche di tipo "BOX"
     * 
     * @param aToDecode - String da parsare
     */
    public void decodeBOX(String aToDecode)
    {
        // Definition string da decodificare
        String vDefinitionString = aToDecode;
        // Spec values are collected per key prefix.
        Hashtable vTableValue = UICommonUtilities.getTableValueFromSpec(vDefinitionString, BOX_KEYS, ")");
        // Default attuali
        String vTipoFont = HELVETICA;
        String vDimFont = null;
        String vColFont = null;
        String vColBG = null;
        String vColBD = null;
        String vStartX = "0";
        String vStartY = "0";
        String vTesto = "";
        String vEndX = "0";
        String vEndY = "0";
        for (int i = 0; i < BOX_KEYS.length; i++)
        {
            String vKeyToSearch = BOX_KEYS[i];
            String vValue = (String) vTableValue.get(vKeyToSearch); // trimmare?
            if (MainApplication.DEBUG && vValue != null)
            {
                LogManager.logSYSOUT("vKey= " + vKeyToSearch + "\t vValue= " + vValue);
            }
            // Every case assigns unconditionally, so a key missing from the spec sets its variable
            // to null and replaces the initial value; DimFont, the colours and all four
            // coordinates must therefore be present.
            switch (i)
            {
                case 0:
                    vTipoFont = vValue;
                    break;
                case 1:
                    vDimFont = vValue;
                    break;
                case 2:
                    String vStileFont = vValue;
                    break;
                case 3:
                    vColFont = vValue;
                    break;
                case 4:
                    String vAltRiga = vValue;
                    break;
                case 5:
                    vColBG = vValue;
                    break;
                case 6:
                    vColBD = vValue;
                    break;
                case 7:
                    String vInizioRigaSpool = vValue;
                    break;
                case 8:
                    String vFineRigaSpool = vValue;
                    break;
                case 9:
                    String vInizioColSpool = vValue;
                    break;
                case 10:
                    String vFineColSpool = vValue;
                    break;
                case 11:
                    vStartX = vValue;
                    break;
                case 12:
                    vStartY = vValue;
                    break;
                case 13:
                    vTesto = vValue;
                    break;
                case 14:
                    vEndX = vValue;
                    break;
                case 15:
                    vEndY = vValue;
                    break;
            }
        }
        // Parte di scrittura
        iDirectCb.beginText();
        int vFontDimension = Integer.parseInt(vDimFont);
        BaseFont vBaseFont = getBaseFontFromFactory(vTipoFont, iFileEncoding, vFontDimension).getBaseFont();
        Color vColorFont = iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj(vColFont));
        Color vColorBg = iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj(vColBG));
        Color vColorBorder = iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj(vColBD));
        int vStartXInt = Integer.parseInt(vStartX);
        int vEndXInt = Integer.parseInt(vEndX);
        int vStartYInt = Integer.parseInt(vStartY);
        int vEndYInt = Integer.parseInt(vEndY);
        // The caption starts 2 points right of StartX and one font size below EndY. Example:
        // StartX 50, EndY 300 and size 10 put it at (52, 290).
        iDirectCb.setTextMatrix(vStartXInt + 2, vEndYInt - vFontDimension);
        iDirectCb.setFontAndSize(vBaseFont, vFontDimension);
        iDirectCb.setRGBColorFill(vColorFont.getRed(), vColorFont.getGreen(), vColorFont.getBlue());
        iDirectCb.showText(vTesto);
        iDirectCb.endText();
        // Rettangolo
        Graphic vGraph = new Graphic();
        // Width and height are the differences of the corner coordinates, so EndX/EndY are
        // expected to be the upper-right corner.
        vGraph.rectangle(vStartXInt, vStartYInt, (vEndXInt - vStartXInt), (vEndYInt - vStartYInt));
        vGraph.setRGBColorFill(vColorBg.getRed(), vColorBg.getGreen(), vColorBg.getBlue());
        vGraph.setRGBColorStroke(vColorBorder.getRed(), vColorBorder.getGreen(), vColorBorder.getBlue());
        // Fills with the background colour and outlines with the border colour in a single
        // operation.
        vGraph.fillStroke();
        try
        {
            // Adding the graphic can fail with a DocumentException, which is logged so the
            // remaining specs of the page still run.
            iDocument.add(vGraph);
        }
        catch (DocumentException ex2)
        {
            LogManager.error(ex2);
        }
    }

    /**
     * Parsing di specifiche di tipo "ROX"
     * 
     * @param aToDecode - String da parsare
     */
    public void decodeROX(String aToDecode)
    {
        // Definition string da decodificare
        String vDefinitionString = aToDecode;
        // Same key layout, defaults and requirements as decodeBOX; only the outline differs.
        Hashtable vTableValue = UICommonUtilities.getTableValueFromSpec(vDefinitionString, ROX_KEYS, ")");
        // Default attuali
        String vTipoFont = HELVETICA;
        String vDimFont = null;
        String vColFont = null;
        String vColBG = null;
        String vColBD = null;
        String vStartX = "0";
        String vStartY = "0";
        String vTesto = "";
        String vEndX = "0";
        String vEndY = "0";
        for (int i = 0; i < ROX_KEYS.length; i++)
        {
            String vKeyToSearch = ROX_KEYS[i];
            String vValue = (String) vTableValue.get(vKeyToSearch); // trimmare?
            if (MainApplication.DEBUG && vValue != null)
            {
                LogManager.logSYSOUT("vKey= " + vKeyToSearch + "\t vValue= " + vValue);
            }
            switch (i)
            {
                case 0:
                    vTipoFont = vValue;
                    break;
                case 1:
                    vDimFont = vValue;
                    break;
                case 2:
                    String vStileFont = vValue;
                    break;
                case 3:
                    vColFont = vValue;
                    break;
                case 4:
                    String vAltRiga = vValue;
                    break;
                case 5:
                    vColBG = vValue;
                    break;
                case 6:
                    vColBD = vValue;
                    break;
                case 7:
                    String vInizioRigaSpool = vValue;
                    break;
                case 8:
                    String vFineRigaSpool = vValue;
                    break;
                case 9:
                    String vInizioColSpool = vValue;
                    break;
                case 10:
                    String vFineColSpool = vValue;
                    break;
                case 11:
                    vStartX = vValue;
                    break;
                case 12:
                    vStartY = vValue;
                    break;
                case 13:
                    vTesto = vValue;
                    break;
                case 14:
                    vEndX = vValue;
                    break;
                case 15:
                    vEndY = vValue;
                    break;
            }
        }
        // Parte di scrittura
        iDirectCb.beginText();
        int vFontDimension = Integer.parseInt(vDimFont);
        BaseFont vBaseFont = getBaseFontFromFactory(vTipoFont, iFileEncoding, vFontDimension).getBaseFont();
        Color vColorFont = iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj(vColFont));
        Color vColorBg = iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj(vColBG));
        Color vColorBorder = iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj(vColBD));
        int vStartXInt = Integer.parseInt(vStartX);
        int vEndXInt = Integer.parseInt(vEndX);
        int vStartYInt = Integer.parseInt(vStartY);
        int vEndYInt = Integer.parseInt(vEndY);
        // The caption is placed 2 points right of StartX and one font size below EndY, as in
        // decodeBOX.
        iDirectCb.setTextMatrix(vStartXInt + 2, vEndYInt - vFontDimension);
        iDirectCb.setFontAndSize(vBaseFont, vFontDimension);
        iDirectCb.setRGBColorFill(vColorFont.getRed(), vColorFont.getGreen(), vColorFont.getBlue());
        iDirectCb.showText(vTesto);
        iDirectCb.endText();
        // Rettangolo arrotondato se c'e' spazio per gli angoli
        Graphic vGraph = new Graphic();
        // A 4-point corner radius is used only when both sides exceed 8 points. Example: a 100 x 6
        // box is too low for the corners and gets a plain rectangle.
        float vRadius = 4;
        if ((vEndXInt - vStartXInt) > (vRadius * 2) && (vEndYInt - vStartYInt) > (vRadius * 2))
        {
            vGraph.roundRectangle(vStartXInt, vStartYInt, (vEndXInt - vStartXInt), (vEndYInt - vStartYInt), vRadius);
        }
        else
        {
            vGraph.rectangle(vStartXInt, vStartYInt, (vEndXInt - vStartXInt), (vEndYInt - vStartYInt));
        }
        vGraph.setRGBColorFill(vColorBg.getRed(), vColorBg.getGreen(), vColorBg.getBlue());
        vGraph.setRGBColorStroke(vColorBorder.getRed(), vColorBorder.getGreen(), vColorBorder.getBlue());
        vGraph.fillStroke();
        try
        {
            iDocument.add(vGraph);
        }
        catch (DocumentException ex2)
        {
            LogManager.error(ex2);
        }
    }

    /**
     * Parsing di specifiche di tipo "LIN"
     * 
     * @param aToDecode - String da parsare
     */
    public void decodeLIN(String aToDecode)
    {
        // Definition string da decodificare
        String vDefinitionString = aToDecode;
        // Spec values are collected per key prefix; coordinates default to "0" but are overwritten
        // with null when their key is absent.
        Hashtable vTableValue = UICommonUtilities.getTableValueFromSpec(vDefinitionString, LIN_KEYS, ")");
        // Default attuali
        String vColBD = null;
        String vStartX = "0";
        String vStartY = "0";
        String vEndX = "0";
        String vEndY = "0";
        for (int i = 0; i < LIN_KEYS.length; i++)
        {
            String vKeyToSearch = LIN_KEYS[i];
            String vValue = (String) vTableValue.get(vKeyToSearch); // trimmare?
            if (MainApplication.DEBUG && vValue != null)
            {
                LogManager.logSYSOUT("vKey= " + vKeyToSearch + "\t vValue= " + vValue);
            }
            switch (i)
            {
                case 0:
                    vColBD = vValue;
                    break;
                case 1:
                    vStartX = vValue;
                    break;
                case 2:
                    vStartY = vValue;
                    break;
                case 3:
                    vEndX = vValue;
                    break;
                case 4:
                    vEndY = vValue;
                    break;
            }
        }
        // Parte di scrittura
        int vStartXInt = Integer.parseInt(vStartX);
        int vEndXInt = Integer.parseInt(vEndX);
        int vStartYInt = Integer.parseInt(vStartY);
        int vEndYInt = Integer.parseInt(vEndY);
        // The border colour is required, since its components are read below.
        Color vColorBorder = iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj(vColBD));
        // Linea
        Graphic vGraph = new Graphic();
        // A single segment from (StartX, StartY) to (EndX, EndY) in page coordinates, stroked in
        // the border colour.
        vGraph.moveTo(vStartXInt, vStartYInt);
        vGraph.lineTo(vEndXInt, vEndYInt);
        vGraph.setRGBColorStroke(vColorBorder.getRed(), vColorBorder.getGreen(), vColorBorder.getBlue());
        vGraph.fillStroke();
        try
        {
            iDocument.add(vGraph);
        }
        catch (DocumentException ex2)
        {
            LogManager.error(ex2);
        }
    }

    /**
     * Parsing di specifiche di tipo "BCD"
     * 
     * @param aRows - righe della pagina di spool
     * @param aToDecode - String da parsare
     */
    public void decodeBCD(String[] aRows, String aToDecode)
    {
        // Definition string da decodificare
        String vDefinitionString = aToDecode;
        // Spec values are collected per key prefix; as in the other decoders each case assigns
        // unconditionally, so absent keys become null.
        Hashtable vTableValue = UICommonUtilities.getTableValueFromSpec(vDefinitionString, BCD_KEYS, ")");
        // Default attuali
        String vStartX = "0";
        String vStartY = "0";
        String vEndX = "0";
        String vEndY = "0";
        String vTipoBarcode = "A";
        String vRuota = null;
        String vValore = "";
        String vColoreFont = "R000G000B000";
        String vInizioRigaSpool = null;
        String vFineRigaSpool = null;
        String vInizioColSpool = null;
        String vFineColSpool = null;
        for (int i = 0; i < BCD_KEYS.length; i++)
        {
            String vKeyToSearch = BCD_KEYS[i];
            String vValue = (String) vTableValue.get(vKeyToSearch); // trimmare?
            if (MainApplication.DEBUG && vValue != null)
            {
                LogManager.logSYSOUT("vKey= " + vKeyToSearch + "\t vValue= " + vValue);
            }
            switch (i)
            {
                case 0:
                    vStartX = vValue;
                    break;
                case 1:
                    vStartY = vValue;
                    break;
                case 2:
                    vEndX = vValue;
                    break;
                case 3:
                    vEndY = vValue;
                    break;
                case 4:
                    vTipoBarcode = vValue;
                    break;
                case 5:
                    vRuota = vValue;
                    break;
                case 6:
                    vValore = vValue;
                    break;
                case 7:
                    vColoreFont = vValue;
                    break;
                case 8:
                    vInizioRigaSpool = vValue;
                    break;
                case 9:
                    vFineRigaSpool = vValue;
                    break;
                case 10:
                    vInizioColSpool = vValue;
                    break;
                case 11:
                    vFineColSpool = vValue;
                    break;
            }
            iDirectCb.setRGBColorFill(0, 0, 0); // Nero
        }
        // Colore del barcode
        Color vColorBCD = iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj(vColoreFont));
        String vBarCodeString = null;
        iDirectCb.setRGBColorFill(vColorBCD.getRed(), vColorBCD.getGreen(), vColorBCD.getBlue());
        float[] vLimits = new float[4];
        vLimits[0] = 0;
        vLimits[1] = 0;
        vLimits[2] = iDocument.getPageSize().getWidth();
        vLimits[3] = iDocument.getPageSize().getHeight();
        // All four coordinates and the spool range must be present and numeric.
        vLimits[0] = Float.parseFloat(vStartX);
        vLimits[1] = Float.parseFloat(vStartY);
        vLimits[2] = Float.parseFloat(vEndX);
        vLimits[3] = Float.parseFloat(vEndY);
        int vStartRow = Integer.parseInt(vInizioRigaSpool);
        int vFineRow = Integer.parseInt(vFineRigaSpool);
        int vStartCol = Integer.parseInt(vInizioColSpool);
        int vFineCol = Integer.parseInt(vFineColSpool);
        // The barcode value is taken from the page text in the given row and column range.
        String[] vTestoArr = getTextFromContent(aRows, vStartRow, vFineRow, vStartCol, vFineCol);
        try
        {
            if (vTestoArr != null)
            {
                // Only the first extracted row is encoded; any further rows in the range are
                // ignored.
                vBarCodeString = vTestoArr[0];
            }
            else
            { // Valore in una unica riga (questa e' solo una opzione)
                vBarCodeString = vValore;
            }
            // Barcode errors are logged with the exception text so the page goes on with the next
            // spec.
            buildBarcodeImage(iDirectCb, vBarCodeString, vTipoBarcode, vLimits, vRuota, true);
        }
        catch (BadElementException exc)
        {
            LogManager.logSYSOUT("Problemi con al specifica BCD -- " + exc.toString());
        }
        catch (DocumentException exce)
        {
            LogManager.logSYSOUT("Problemi con al specifica BCD -- " + exce.toString());
        }
        catch (IOException excep)
        {
            LogManager.logSYSOUT("Problemi con al specifica BCD -- " + excep.toString());
        }
    }

    /**
     * Parsing di specifiche di tipo "INC"
     * 
     * @param aToDecode - String da parsare
     */
    public void decodeINC(String aToDecode)
    {
        // Definition string da decodificare
        String vDefinitionString = aToDecode;
        String[] vKeys = new String[]
        { "Include(" };
        // Only the "Include(" key is read from the spec.
        Hashtable vTableValue = UICommonUtilities.getTableValueFromSpec(vDefinitionString, vKeys, ")");
        // Default attuali
        String vIncludeValue = null;
        for (int i = 0; i < vKeys.length; i++)
        {
            String vKeyToSearch = vKeys[i];
            String vValue = (String) vTableValue.get(vKeyToSearch); // trimmare?
            if (MainApplication.DEBUG && vValue != null)
            {
                LogManager.logSYSOUT("vKey= " + vKeyToSearch + "\t vValue= " + vValue);
            }
            switch (i)
            {
                case 0:
                    vIncludeValue = vValue;
                    break;
            }
        }
        // A missing or empty value leaves the current template path unchanged.
        if (vIncludeValue != null && !"".equalsIgnoreCase(vIncludeValue))
        {
            iDocumentTemplatePath = vIncludeValue;
        }
    }

    /**
     * Parsing di specifiche di tipo "PAG"
     * 
     * @param aToDecode
     */
    public void decodePAG(String aToDecode)
    {
        // Definition string da decodificare
        String vDefinitionString = aToDecode;
        // Spec values are collected per key prefix.
        Hashtable vTableValue = UICommonUtilities.getTableValueFromSpec(vDefinitionString, PAG_KEYS, ")");
        // Default attuali
        String vImmagineValue = null;
        String vStartX = "0";
        String vStartY = "0";
        String vEndX = "0";
        String vEndY = "0";
        for (int i = 0; i < PAG_KEYS.length; i++)
        {
            String vKeyToSearch = PAG_KEYS[i];
            String vValue = (String) vTableValue.get(vKeyToSearch); // trimmare?
            if (MainApplication.DEBUG && vValue != null)
            {
                LogManager.logSYSOUT("vKey= " + vKeyToSearch + "\t vValue= " + vValue);
            }
            switch (i)
            {
                case 0:
                    vImmagineValue = vValue;
                    break;
                case 1:
                    vStartX = vValue;
                    break;
                case 2:
                    vStartY = vValue;
                    break;
                case 3:
                    vEndX = vValue;
                    break;
                case 4:
                    vEndY = vValue;
                    break;
            }
        }
        // Without an image path the spec is ignored.
        if (vImmagineValue == null)
        { // Se non ho il path al file non faccio nulla
            return;
        }
        float[] vLimits = new float[4];
        // Coordinates must be whole numbers: a missing or non-integer start falls back to 0, a
        // missing or non-integer end to the page width or height. Example: EndX "10.5" gives 842
        // on the landscape A4 page.
        try
        {
            vLimits[0] = Integer.parseInt(vStartX);
        }
        catch (NumberFormatException ex)
        {
            vLimits[0] = 0;
        }
        try
        {
            vLimits[1] = Integer.parseInt(vStartY);
        }
        catch (NumberFormatException ex)
        {
            vLimits[1] = 0;
        }
        try
        {
            vLimits[2] = Integer.parseInt(vEndX);
        }
        catch (NumberFormatException ex)
        {
            vLimits[2] = iDocument.getPageSize().getWidth();
        }
        try
        {
            vLimits[3] = Integer.parseInt(vEndY);
        }
        catch (NumberFormatException ex)
        {
            vLimits[3] = iDocument.getPageSize().getHeight();
        }
        String vTheOverlay = vImmagineValue;
        try
        {
            // The image is loaded from the trimmed path or URL.
            Image vImage = Image.getInstance(vTheOverlay.trim());
            // Controllo/Applico la dimensione impostata per l'inserimento nel testo
            vImage.scaleToFit(vLimits[2] - vLimits[0], vLimits[3] - vLimits[1]);
            // Only a non-zero start point fixes the image at an absolute position; with start (0,
            // 0) the image is added in the normal document flow.
            if (vLimits[0] != 0 || vLimits[1] != 0)
            {
                vImage.setAbsolutePosition(vLimits[0], vLimits[1]);
            }
            iDocument.add(vImage);
        }
        catch (FileNotFoundException e)
        {
            LogManager.logSYSOUT("Problemi a inserire l'immagine (il file immagine esiste? ) -- " + vTheOverlay
                + " -- " + e.toString());
        }
        catch (IOException ex)
        {
            LogManager.logSYSOUT("Problemi a inserire l'immagine (problemi di autorizzazione? ) -- " + vTheOverlay
                + " -- " + ex.toString());
        }
        catch (BadElementException exc)
        {
            LogManager.logSYSOUT("Problemi a inserire l'immagine (il formato \u00e8 supportato? ) -- " + vTheOverlay
                + " -- " + exc.toString());
        }
        catch (DocumentException exce)
        {
            LogManager.logSYSOUT("Problemi a inserire l'immagine -- " + vTheOverlay + " -- " + exce.toString());
        }
    }

    /**
     * Estrae il testo da un testo (bufferizzato per righe)
     * 
     * @param aRows
     * @param aStartRow
     * @param aFineRow
     * @param aStartCol
     * @param aFineCol
     * @return String[]
     */
    public static String[] getTextFromContent(String[] aRows, int aStartRow, int aFineRow, int aStartCol, int aFineCol)
    {
        // The result has one slot per row in [aStartRow, aFineRow); aFineRow must not be smaller
        // than aStartRow, and slots for rows beyond aRows stay null.
        String[] vRetArr = new String[aFineRow - aStartRow];
        String vTextToPaste = "";
        String vSingleRow;
        for (int i = 0; i < aRows.length; i++)
        {
            if (i >= aStartRow && i < aFineRow)
            {
                vSingleRow = aRows[i];
                vTextToPaste = "";
                // Columns are zero-based and end-exclusive. Example: "ABCDEFGH" with columns 2 to
                // 5 gives "CDE"; "ABC" gives "C"; a row no longer than aStartCol gives "".
                if (vSingleRow.length() >= aStartCol)
                {
                    if (vSingleRow.length() >= aFineCol)
                    {
                        vTextToPaste = vSingleRow.substring(aStartCol, aFineCol);
                    }
                    else
                    {
                        vTextToPaste = vSingleRow.substring(aStartCol);
                    }
                }
                else
                {
                    vTextToPaste = "";
                }
                vRetArr[i - aStartRow] = vTextToPaste;
            }
            else if (i > aFineRow)
            {
                break;
            }
        }
        return (vRetArr);
    }

    /**
     * Metodo principale che costruisce il documento (Nuova modalita').
     * 
     * @param aContent
     * @param aParentSection
     * @param aMaxLevel
     * @throws DocumentException
     */
    public void documentBuildingNew(String aContent, Section aParentSection, int aMaxLevel) throws DocumentException
    {
      // Taglio dell'header e del footer del contenuto HTML, usando poi i caratteri spezzo-riga
      if(aContent.indexOf(START_SPLF_STRING)> -1)
        aContent=aContent.substring(aContent.indexOf(START_SPLF_STRING)+START_SPLF_STRING.length(),aContent.length()-END_SPLF_STRING.length());
      
      this.iDocumentContent = aContent;
      // Rows of the whole content, used first to find the longest line, which drives the default
      // font size.
      String[] vRowSplitter = aContent.split("\n");
      // Cerco il maggior numero di caratteri per impostare il font di testo
      int vMaxRowLength = 0;
      // Riga in cui lo trovo
      int vRowNum = 0;
      // Testo piu' lungo
      String vTheLongest = "";
      int vPagCount = 0;
      int vThePage = 0;
      int vRowInPage = 0;
      // Scans every right-trimmed row for the longest one; the page and row counters only feed the
      // debug log below.
      for (int i = 0; i < vRowSplitter.length; i++)
      {
        vRowInPage = i;
        String vTrimmed = StringUtility.rightTrim(vRowSplitter[i]);
        if (vTrimmed.indexOf(NPG_REPLACER) > -1)
        {
          vPagCount++;
          vRowInPage = 0;
        }
        if (MainApplication.DEBUG)
        {
          LogManager.logSYSOUT("Riga \t" + i + " \tlunghezza \t" + vTrimmed);
        }
        // Aggiorno la riga piu' lunga
        if (vTrimmed.length() > vMaxRowLength)
        {
          vThePage = vPagCount;
          vRowNum = vRowInPage;
          vTheLongest = (vTrimmed);
          vMaxRowLength = vTrimmed.length();
        }
      }
      // In debug mode each character of the longest row is logged with its code, and also written
      // to a timestamped file under ./LOOCUP.
      if (MainApplication.DEBUG)
      {
        char[] vLogArr = vTheLongest.toCharArray();
        String vFileLogName = "." + File.separator + "LOOCUP" + File.separator + "log_" + System.currentTimeMillis() + ".txt";
        for (int i = 0; i < vLogArr.length; i++)
        {
          FileUtility.write(i + "\t Testo= " + vLogArr[i] + "\t Ascii=  " + (int) vLogArr[i] + "\n", vFileLogName, true);
          LogManager.logSYSOUT(i + "\t Testo= " + vLogArr[i] + "\t Ascii=  " + (int) vLogArr[i]);
        }
        LogManager.logSYSOUT("Lunghezza max trovata= " + vMaxRowLength + " per riga " + vRowNum + " in pagina "
            + vThePage);
      }
      Font vDefaultTextFont = null;
      try
      {
        // Dimensione del font dedotta dalla larghezza pagina e dalla riga piu' lunga
        float vModuleDim = iDocument.getPageSize().getWidth();
        // Fattore di scala empirico
        float vAdjust = 1.4f;
        LogManager.logSYSOUT("Dimensione modulo= " + vModuleDim);
        // Font size = 1.4 x page width / longest row. Example: on landscape A4 (842 pt) with a
        // 132-character row, 1.4 x 842 / 132 = 8.93 pt; Courier glyphs are 0.6 em wide, so the row
        // is about 707 pt, inside the 772 pt between the margins. With no characters at all the
        // float division gives Infinity instead of throwing.
        float vFontDim = (vAdjust * vModuleDim) / (vMaxRowLength);
        LogManager.logSYSOUT("Dimensione font dedotta " + vFontDim);
        // Courier with CP1252 encoding and no embedding is a standard PDF font, so it needs no
        // font file.
        vDefaultTextFont = new Font(BaseFont.createFont(COURIER, BaseFont.CP1252, false), vFontDim, Font.NORMAL);
      }
      catch (DocumentException ex)
      {
        LogManager.error(ex);
      }
      catch (IOException ex)
      {
        LogManager.error(ex);
      }
      // Pages are split on NPG_REPLACER; String.split drops trailing empty pieces, so a marker at
      // the very end does not create a blank page.
      String[] vSpoolSplitter = aContent.split(NPG_REPLACER);
      for (int i = 0; i < vSpoolSplitter.length; i++)
      {
        iPagNumber = i;
        if (iPagNumber > 0)
        {
          // Each page after the first starts on a new PDF page, keeping spool pages and PDF pages
          // aligned one to one.
          iDocument.newPage();
        }
        iSpoolPage = vSpoolSplitter[i];
        // Debug output is limited to the first three pages.
        if (i < 3)
          if (MainApplication.DEBUG)
          {
            LogManager.logSYSOUT("UUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUU"
                + "\nPagina " + i + "= " + iSpoolPage);
          }
        // Separo per righe
        String[] vRows = iSpoolPage.split("\n");
        // The schema is read and trimmed again for each page; it gives the same specs every time.
        Element vSchemaRootEl = iSchemaDoc != null ? iSchemaDoc.getRootElement() : null;
        Element vSchemaContentEl = vSchemaRootEl != null ? vSchemaRootEl.element("Contenuto") : null;
        String vSchemaString = vSchemaContentEl != null ? UIXmlUtilities.getCDataFromElement(vSchemaContentEl) : "";
        String vRealSchemaString = "";
        if (vSchemaString != null)
        {
          int vStartSchemaIndex = vSchemaString.indexOf("::");
          if (vStartSchemaIndex > -1)
          {
            vRealSchemaString = vSchemaString.substring(vStartSchemaIndex, vSchemaString.length());
          }
          else
          {
            vRealSchemaString = "";
          }
        }
        else
        {
          vRealSchemaString = "";
        }
        // Esplodo lo schema in spec
        String[] vArr = vRealSchemaString.split("::");
        // Vector che contiene le spec estese che frammentano il vecchio splittone
        Vector vSpoolRows = new Vector(0, 1);
        // Separo i parsing di frammentazione per tipo di costruzione
        if (vArr.length > 1)
        {
          // Preriga (crea gli oggetti da usare dopo)
          for (int k = 1; k < vArr.length; k++)
          {
            // First pass: every ROW spec, cut at its "<br>", becomes a UIPdfSpoolRows object built
            // from this page's rows, the colour filter and the file encoding.
            if (vArr[k].startsWith("ROW "))
            {
              String vSpec = vArr[k];
              if (vArr[k].indexOf("<br>") > -1)
              {
                vSpec = vArr[k].substring(0, vArr[k].indexOf("<br>"));
              }
              vSpoolRows.addElement(new UIPdfSpoolRows(vRows, vSpec, iFilteredColor, iFileEncoding));
            }
          }

          // Riga (Decodifica gli oggetti che non siano ROW)
          for (int k = 1; k < vArr.length; k++)
          {
            // Second pass: the other specs are decoded in schema order, each cut at its "<br>"; a
            // type is recognised only by its three letters followed by a space.
            String vRealSchemaRow = vArr[k];
            if (vArr[k].indexOf("<br>") > -1)
            {
              vRealSchemaRow = vArr[k].substring(0, vArr[k].indexOf("<br>"));
            }
            // ROW specs match no branch here because they were handled in the first pass.
            if (vRealSchemaRow.startsWith("INC "))
            {
              decodeINC(vRealSchemaRow);
            }
            else if (vRealSchemaRow.startsWith("TXT "))
            {
              decodeTXT(vRows, vRealSchemaRow);
            }
            else if (vRealSchemaRow.startsWith("TOK "))
            {
              decodeTOK(vRealSchemaRow);
            }
            else if (vRealSchemaRow.startsWith("PAG "))
            {
              decodePAG(vRealSchemaRow);
            }
            else if (vRealSchemaRow.startsWith("BOX "))
            {
              decodeBOX(vRealSchemaRow);
            }
            else if (vRealSchemaRow.startsWith("ROX "))
            {
              decodeROX(vRealSchemaRow);
            }
            else if (vRealSchemaRow.startsWith("LIN "))
            {
              decodeLIN(vRealSchemaRow);
            }
            else if (vRealSchemaRow.startsWith("BCD "))
            {
              decodeBCD(vRows, vRealSchemaRow);
            }
          }
          // Overriding variante (se solo ROW dentro al contenuto)
          if (vSpoolRows.size() == 1)
          {
            UIPdfSpoolRows vSpoolRow = (UIPdfSpoolRows) vSpoolRows.elementAt(0);
            vSpoolRow.addToDocument(iDocument);
          }
          else
          {
            // For each page row, lists the ROW objects whose range covers it. The ranges here are
            // one-based: a spec with iStartRow 3 and iFineRow 5 covers j = 2 and 3.
            Vector[] vChunkRows = new Vector[vRows.length];
            for (int j = 0; j < vRows.length; j++)
            {
              if (vRows[j].length() > vMaxRowLength)
              {
                vMaxRowLength = vRows[j].length();
              }
              for (int k = 0; k < vSpoolRows.size(); k++)
              {
                UIPdfSpoolRows vSpoolRow = (UIPdfSpoolRows) vSpoolRows.elementAt(k);
                if (j + 1 >= vSpoolRow.iStartRow && j + 1 < vSpoolRow.iFineRow)
                {
                  if (vChunkRows[j] == null)
                  {
                    vChunkRows[j] = new Vector(0, 1);
                  }
                  vChunkRows[j].addElement(vSpoolRow);
                }
              }
            }
            // Riordino
            for (int j = 0; j < vRows.length; j++)
            {
              // Ciclo per ogni riga del testo... se la riga esiste la controllo
              if (vChunkRows[j] == null || vChunkRows[j].size() <= 0)
              {
                continue;
              }
              for (int k = 0; k < vChunkRows[j].size() - 1; k++)
              {
                UIPdfSpoolRows vSpoolRow = (UIPdfSpoolRows) vChunkRows[j].elementAt(k);
                for (int m = k + 1; m < vChunkRows[j].size(); m++)
                {
                  UIPdfSpoolRows vSpoolRowNext = (UIPdfSpoolRows) vChunkRows[j].elementAt(m);
                  if (vSpoolRow.iStartCol > vSpoolRowNext.iStartCol)
                  {
                    UIPdfSpoolRows vSpoolRowTemp = vSpoolRowNext;
                    vChunkRows[j].set(m, vSpoolRow);
                    vChunkRows[j].set(k, vSpoolRowTemp);
                    vSpoolRow = vSpoolRowTemp;
                  }
                }
              }
            }
            for (int j = 0; j < vRows.length; j++)
            {
              // Ciclo per ogni riga del testo... se la riga esiste la controllo
              Paragraph vPar = new Paragraph("");
              if (vChunkRows[j] != null && vChunkRows[j].size() > 0)
              {
                for (int k = 0; k < vChunkRows[j].size(); k++)
                {
                  // Ciclo per ogni segmento riga che deve essere presente
                  UIPdfSpoolRows vSpoolRow = (UIPdfSpoolRows) vChunkRows[j].elementAt(k);
                  UIPdfSpoolRows vSpoolRowNext = null;
                  if (k + 1 < vChunkRows[j].size())
                  {
                    vSpoolRowNext = (UIPdfSpoolRows) vChunkRows[j].elementAt(k + 1);
                  }
                  // Da metterci lo spazio vuoto prima nella riga
                  if (k == 0 && vSpoolRow.iStartCol > 1)
                  {
                    String vFiller = StringUtility.toSizedString("", vSpoolRow.iStartCol - 1, true);
                    LogManager.logSYSOUT(vFiller);
                    vPar.add(new Phrase(vFiller, vSpoolRow.getFont()));
                  }
                  LogManager.logSYSOUT(vSpoolRow.getRowAt(j));
                  vPar.add(new Phrase(vSpoolRow.getRowAt(j), vSpoolRow.getFont()));
                  // User il fine col precedente e che inizia col successivo per inserire blank
                  if (vSpoolRowNext != null && vSpoolRow.iFineCol < vSpoolRowNext.iStartCol)
                  {
                    String vFiller = StringUtility.toSizedString("", vSpoolRowNext.iStartCol - vSpoolRow.iFineCol, true);
                    LogManager.logSYSOUT(vFiller);
                    vPar.add(new Phrase(vFiller, vSpoolRow.getFont()));
                  }
                }
                // Inserisco il paragrafo dopo che ho messo gli elementi
                iDocument.add(vPar);
              }
              LogManager.logSYSOUT("\n");
            }
          }
        }
        else
        {
          // Metodo base
          for (int j = 0; j < vRows.length; j++)
          {
            if (vDefaultTextFont == null)
            {
              break; // esco dal ciclo in caso di eccezione precedente
            }
            String vSingleRow = StringUtility.rightTrim(vRows[j]);
            iDocument.add(new Paragraph(vSingleRow, vDefaultTextFont));
          }
        }
        // Fine di testo pagina
      }
      // Fine pagine
    }

    public static void main(String[] aArgs)
    {
    }

    /**
     * @see Telbetix.smeui.uiform.UIDocGenerator#decodeTIT(String, String)
     */
    @Override
    protected Phrase decodeTIT(String aToDecode, String aStartingBlanks)
    {
      // Spool output has no title markup, so no phrase is produced.
      return null;
    }

    /**
     * @see Telbetix.smeui.uiform.UIDocGenerator#decodeRIG(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    protected Paragraph decodeRIG(String aToDecode, String aCodeToClose, String aStartingBlanks)
    {
      // Row markup is not used by the spool layout; null is returned.
      return null;
    }

    /**
     * @see Telbetix.smeui.uiform.UIDocGenerator#decodeDEC(java.lang.String, boolean, java.lang.String, Section, int)
     */
    @Override
    protected Paragraph decodeDEC(String aToDecode, boolean aExplodeLevel, String aStartingBlanks,
        Section aParentSection, int aMaxLevel)
    {
      // Declaration markup yields no paragraph here.
      return null;
    }

    /**
     * @see Telbetix.smeui.uiform.UIDocGenerator#decodeTAB(String, String, String)
     */
    @Override
    protected com.lowagie.text.Element decodeTAB(String aToDecode, String aRestOfTag, String aStartingBlanks)
    {
      // Tables are treated like paragraphs, and decodePAR returns null, so this yields null as
      // well.
      return decodePAR(aToDecode, aRestOfTag, aStartingBlanks);
    }

    /**
     * @see Telbetix.smeui.uiform.UIDocGenerator#decodePAR(String, String, String)
     */
    @Override
    protected com.lowagie.text.Element decodePAR(String aToDecode, String aRestOfTag, String aStartingBlanks)
    {
      // Paragraph markup yields no element in spool output.
      return null;
    }

    /**
     * @see Telbetix.smeui.uiform.UIDocGenerator#decodeHEA(String, String, String)
     */
    @Override
    protected com.lowagie.text.Element decodeHEA(String aToDecode, String aCodeToClose, String aStartingBlanks)
    {
      // Header markup yields no element.
      return null;
    }

    /**
     * @see Telbetix.smeui.uiform.UIDocGenerator#decodeIMG(String, String, String)
     */
    @Override
    public Image decodeIMG(String aToDecode, String aCodeToClose, String aStartingBlanks) throws NumberFormatException
    {
      // Image markup is not decoded here; images come from PAG specs through decodePAG instead.
      return null;
    }

    /**
     * @see Telbetix.smeui.uiform.UIDocGenerator#decodeINT(java.lang.String)
     */
    @Override
    protected Paragraph decodeINT(String aToDecode)
    {
      // Returns null rather than building a paragraph.
      return null;
    }

    /**
     * @see Telbetix.smeui.uiform.UIDocGenerator#askForReportSetupElement(Telbetix.smeui.uimainmodule.MainGuiFrame,
     *      org.dom4j.Document, boolean, boolean)
     */
    @Override
    public String askForReportSetupElement(MainGuiFrame aMainGuiFrame, Document aSuggDoc, boolean aIsEditable,
        boolean aAskForReportType)
    {
      // This four-argument override returns null; the constructor uses the parent's six-argument
      // variant instead.
      return null;
    }

    /**
     * @see Telbetix.smeui.uiform.UIDocGenerator#isNewSetup()
     */
    @Override
    public boolean isNewSetup()
    {
      // Reports the new-style setup to the parent.
      return true;
    }

    /**
     * @see Telbetix.smeui.uiform.UIDocGenerator#getGenCod()
     */
    @Override
    protected String getGenCod()
    {
      // The generator code is "Pdf" even when the chosen writer is RTF or HTML.
      return "Pdf";
    }
}
