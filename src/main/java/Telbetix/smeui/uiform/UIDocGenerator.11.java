/*
 * Prepares an iText document for PDF or HTML output and opens it, using header, footer and cover
 * settings read from dom4j elements held by the generator. buildDocumentAndOpen first collects
 * header and footer images, texts, colors and page-number flags, storing several of them in static
 * fields shared by every generator instance. It then picks a branch by generator kind and cover
 * type to register page events, apply setOverlay with the template path and open the document. For
 * the default PDF cover it draws the first page on direct content: an optional watermark image, a
 * full-page background, the title and a short text. It then resets the page count so that
 * numbering starts after the cover. writeLinearText is the shared helper that places one block of
 * text in a rectangle through ColumnText.
 */
package Telbetix.smeui.uiform;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uidoc.viewer.UIHtmlDocGenerator;
import Telbetix.smeui.uiform.sch.UIPdfSchGenerator;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocWriter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Graphic;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Jpeg;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import org.dom4j.Element;

/**
 * Abstract Thread subclass; concrete generators extend it. The static header and footer fields
 * below are shared by every generator in the JVM, so two generators building at once overwrite
 * each other's values.
 */
public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface {
    
    /**
     * FONT_HEADER and FONT_FOOTER are single shared Font objects; buildDocumentAndOpen calls
     * setColor on them directly, so the last color chosen stays in effect for every later user of
     * these fonts.
     */
    public static Font FONT_HEADER        = FontFactory.getFont(FontFactory.HELVETICA, BaseFont.CP1252, true, 12, Font.NORMAL, Color.white );
    public static           Font FONT_FOOTER        = FontFactory.getFont("Arial", BaseFont.CP1252, true, 8, Font.NORMAL, Color.white );
    protected String                  iDocumentTemplatePath = null;
    
    /**
     * Built once at class load from getModuleSubVersion(); it is written as the author of every
     * document not produced by UIHtmlDocGenerator.
     */
    public static final  String PDF_VERS = "Loocup Pdf Generator v. " + getModuleSubVersion() + " del 23/01/2009";
    
    protected Document   iDocument    = null;
    protected Element iRootEl          = null;        // Elemento radice del sorgente di amministrazione.
    protected DocWriter    iDocWriter     = null;
    protected String               iDocumentTitle = "";
    protected String               iCoverDocText  = "";
    protected PdfTemplate iDocTemplate   = null;
    /**
     * Source of the header attributes ImgH or ImagePath, PosImgH, FgColor, Text, TestoH or Title,
     * and PagH or Pag; null means no header content and no header numbering.
     */
    protected Element iHeadElement     = null;
    /**
     * Source of the footer attributes ImgF or Logo, FgColor, TestoF or Text, PagF or Pag, PagFTot
     * and PagTot; null means no footer content and no footer numbering.
     */
    protected Element iFooterElement   = null;
    /**
     * Chooses the branch buildDocumentAndOpen takes: COVER_DEFAULT draws a cover page, COVER_SCH
     * lays out iCoverSez only inside a UIPdfSchGenerator, and any other value opens the document
     * without a cover.
     */
    protected int                     iCoveredType  = COVER_NONE;
    /**
     * Both cover colors use the same R/G/B code layout as the FgColor attributes. The first colors
     * the cover title and text, and the second fills the whole cover page.
     */
    protected String              iCoverTextColor  = "R000G000B000"; // Nero
    protected String              iCoverBgColor = "R255G255B255"; // Bianco
    /**
     * Resolved through UIVariableManager and drawn only when it names an existing file; it is read
     * as a JPEG through a file URL.
     */
    private   String               iCoverImage = null; // Watermark nella parte di copertina
    /**
     * Compared with PDF and HTM; only PDF enables the direct-content template, the watermark and
     * the drawn cover.
     */
    protected int                    iDocumentType = 0;
    /**
     * Direct content of the PdfWriter, taken during buildDocumentAndOpen. writeLinearText draws
     * the cover title onto it, and its null check means no text is drawn while it is unset.
     */
    protected PdfContentByte iDirectCb  = null;
    /**
     * Taken from the ApplyTemplatePageEvent registered on the writer, so it stays null until a PDF
     * branch of buildDocumentAndOpen has run.
     */
    public    Glossary               iGlossary;
    /**
     * Every color used here passes through getColor, so this filter must be set before
     * buildDocumentAndOpen runs; the method's first lines already call it.
     */
    protected     UIPdfColor                         iFilteredColor;
    protected      Element iCoverSez       = null; // Impaginazione da SCH in copertina
    /**
     * Static lookup tables shared across generators: fonts by name, the cover title element under
     * key "0", and the prebuilt header and footer under key "1".
     */
    public static Hashtable iFontTableDefinition   = new Hashtable();
    public static Hashtable iDocTitleTableDefinition   = new Hashtable();
    public static Hashtable iFooterTableDefinition   = new Hashtable();
    public static Hashtable iHeaderTableDefinition   = new Hashtable();
    // Immagine e testo intestazioni protetti per il template
    static               protected Image  iHeadImg       = null;
    static               protected Image  iFootImg       = null;    
    /**
     * Recorded by buildDocumentAndOpen on every call; each call overwrites the values of the
     * previous one.
     */
    static               protected boolean                iIsNumberedHead = false;
    static               protected boolean                iIsNumberedFoot = false;
    static               protected String                 iFootText   = "";
    static               protected String                 iHeadText   = "";
    static               protected boolean                iIsTotPagNumbered   = false;
    /**
     * iCovImgMode "CENTER" selects aspect-keeping scaling for the watermark, while any other
     * value, null included, clamps each side on its own. iPosTxtCov is parsed as the vertical
     * divisor for the cover title.
     */
    private              String                           iCovImgMode;
    private              String                           iPosTxtCov;
    /**
     * Log code used for the cover image message, which is written only when MainApplication.DEBUG
     * is set.
     */
    protected static     String                           iLogCode = "CDOC";
    
    /**
     * Configures aDocument and opens it, returning the same object. aHeaderAndfooter decides
     * whether header and footer page events or HeaderFooter objects are installed. iFilteredColor
     * must be non-null, and iDocWriter must be a PdfWriter on each non-HTML branch that casts it.
     * An Exception inside the opening block does not reach the caller, because the catch still
     * opens the document.
     */
    public Document buildDocumentAndOpen( Document aDocument, boolean aHeaderAndfooter ){
        UIStyledPhrase vHead = new UIStyledPhrase( "" );
        // Filtered black is the default for both colors; it is kept when iRootEl is null or no
        // element attribute overrides it.
        Color vHeaderTextColor = iFilteredColor.getColor(Color.black);
        Image vFootImg;
        UIStyledPhrase vFoot = new UIStyledPhrase( "" );
        Color vFooterTextColor = iFilteredColor.getColor(Color.black);
        
        // All header and footer content depends on a root element; without one the phrases stay
        // empty and the colors stay filtered black.
        if ( iRootEl != null ){
            try{
                // The image path prefers ImgH, falls back to ImagePath and then to an empty
                // string; without a header element it is null and no image is loaded.
                String vImgLogoPath = iHeadElement != null ? iHeadElement.attributeValue( "ImgH", iHeadElement.attributeValue( "ImagePath", "" ) )  : null;
                String vImgPos = iHeadElement != null ? iHeadElement.attributeValue( "PosImgH" ) : "LEFT";
                ///////////////////////////////////////////////////////////////////
                // Risoluzione delle variabili di utente.
                ///////////////////////////////////////////////////////////////////
                vImgLogoPath    = UIVariableManager.resolveVariables( vImgLogoPath );
                // An image is loaded only for a non-blank path naming an existing file, so a
                // missing logo yields no header image rather than an exception.
                Image           vHeadImg        = vImgLogoPath == null  || "".equalsIgnoreCase( vImgLogoPath.trim() ) || !FileUtility.fileExists( vImgLogoPath ) ? null : Image.getInstance( vImgLogoPath );

                if ( vHeadImg != null ){
                    // LEFT and RIGHT map directly. Any other value, including EXT and EXTNOMARGIN,
                    // centers the image.
                    if ( "LEFT".equals( vImgPos )){
                        vHeadImg.setAlignment( Image.LEFT );
                    }  else if ( "RIGHT".equals( vImgPos )){
                        vHeadImg.setAlignment( Image.RIGHT );
                    }  else vHeadImg.setAlignment( Image.MIDDLE );
                    
                    vHeadImg.setBorderWidth( 3.0f );
                    
                    // Se impostate dimensioni dell'immagine esterna non modifico la scala se ho il normale o il no margin
                    if ( !"EXTNOMARGIN".equals( vImgPos ) && !"EXT".equals( vImgPos ) ){
                        vHeadImg.scaleToFit( 50f, 25f ); // Solo se non e' impostata per essere allineata all'operatore scalo la casella.
                    }
                    
                    Chunk     vHeadChunk      = new Chunk( vHeadImg, 0, 0 );
                    vHead.add( vHeadChunk );
                    
                    iHeadImg               = vHeadImg;
                }
            } catch ( MalformedURLException ex ) {
                LogManager.error( ex );
            } catch ( IOException e ) {
                LogManager.error( e );
            } catch ( BadElementException exc ) {
                LogManager.error( exc );
            }
            
            Font vHeaderFont = FONT_HEADER;
            // FgColor defaults to the black code, so a header element without it still gets
            // filtered black text.
            vHeaderTextColor = iHeadElement != null ? iFilteredColor.getColor( TelbetixFormatUtility.colorCodeToColorObj( iHeadElement.attributeValue( "FgColor", "R000G000B000" ))) : iFilteredColor.getColor(Color.black);
            // vHeaderFont is FONT_HEADER itself, not a copy, so this color change applies to every
            // later use of FONT_HEADER.
            vHeaderFont.setColor( vHeaderTextColor );
            
            UIStyledPhrase vHeaderText = new UIStyledPhrase( ( iHeadElement != null ? iHeadElement.attributeValue( "Text", "" ) : "" ) + " ", vHeaderFont );
            // TestoH is preferred over Title, and the chosen value is kept in iHeadText as the
            // full header string.
            String vDocTitle = iHeadElement != null ? iHeadElement.attributeValue( "TestoH", iHeadElement.attributeValue( "Title", "" ) )  : "";
            
            // ATTENZIONE: questo ed iHeadText sono i campi su cui viene creato il template e quindi va composto tutto il testo
            // e non solo la parte dell'oggetto.
            iHeadText              = vDocTitle;
            
            UIStyledPhrase         vHeadUIPdfPhrase1       = new UIStyledPhrase( " " + vDocTitle , vHeaderFont );
            vHead.add( vHeadUIPdfPhrase1 );
            vHead.add( vHeaderText );
            
            try {
                // ImgF is preferred over Logo; without a footer element there is no path and no
                // image.
                String   vImgLogoPath = iFooterElement != null ? iFooterElement.attributeValue("ImgF", iFooterElement.attributeValue("Logo","" ) ) : null;
                
                ///////////////////////////////////////////////////////////////////
                // Risoluzione delle variabili di utente.
                ///////////////////////////////////////////////////////////////////
                vImgLogoPath            = UIVariableManager.resolveVariables( vImgLogoPath );
                vFootImg        = vImgLogoPath == null || "".equalsIgnoreCase( vImgLogoPath.trim() ) || !FileUtility.fileExists( vImgLogoPath.trim() ) ? null : Image.getInstance(vImgLogoPath );
                
                if ( vFootImg != null ){
                    vFootImg.setAlignment( Image.LEFT );
                    
                    vFootImg.setBorderWidth( 3.0f );
                    vFootImg.scaleToFit( 50f, 25f );
                    
                    // The -5 vertical offset lowers the footer image 5 points below the text
                    // baseline.
                    Chunk     vFootChunk      = new Chunk( vFootImg, 0, -5f );
                    vFoot.add( vFootChunk );
                    // La posizione deve essere memorizzata.
                    iFootImg               = vFootImg;
                }
            } catch ( MalformedURLException ex ) {
                LogManager.error( ex );
            } catch ( IOException e ) {
                LogManager.error( e );
            } catch ( BadElementException exc ) {
                LogManager.error( exc );
            }
            
            // TestoF is preferred over Text, and a trailing space is always appended, so iFootText
            // holds at least one space whenever a root element exists.
            String vFooterTextString = ( iFooterElement != null ? iFooterElement.attributeValue( "TestoF", iFooterElement.attributeValue( "Text", "" ) ) : "" )+ " ";
            
            // ATTENZIONE: questo ed iFootText sono i campi su cui viene creato il template e quindi va composto tutto il testo
            // e non solo la parte dell'oggetto.
            iFootText              = vFooterTextString;
            
            UIStyledPhrase vFooterText = new UIStyledPhrase( vFooterTextString, FONT_FOOTER );
            
            vFooterTextColor = iFooterElement != null ? iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj( iFooterElement.attributeValue( "FgColor", "R000G000B000" ))) : iFilteredColor.getColor(Color.black);
            // The root element's own Text attribute is added to the footer in 14 point Helvetica,
            // using the footer color.
            UIStyledPhrase            vFootUIPdfPhrase1       = new UIStyledPhrase( " " + iRootEl.attributeValue( "Text", "" ) , FontFactory.getFont( FontFactory.HELVETICA, 14, Font.NORMAL, vFooterTextColor ));
            
            vFoot.add( vFooterText );
            vFoot.add( vFootUIPdfPhrase1 );
        }
        
        // Controllo se devo aggingere il numero di pagina alle intestazioni.
        String vIsHeaderNumString = iHeadElement != null ? iHeadElement.attributeValue( "PagH", iHeadElement.attributeValue( "Pag", "No" ) ) : "No";
        String vIsFooterNumString = iFooterElement != null ? iFooterElement.attributeValue( "PagF", iFooterElement.attributeValue( "Pag", "No" ) ) : "No";
        // In the older layout PagFTot defaults to No.
        String vIsFooterTotNumString = iFooterElement != null ? iFooterElement.attributeValue( "PagFTot", "No" ) : "No";
        
        // Se attivata la nuova configurazione con header e footer impostati
        // distinti, se ancora non esiste l'attributo PagTot in configurazione
        // allora il totale sara' impostato a Yes.
        if ( isNewSetup() ){
            // In the new setup PagTot drives both the total and the plain footer number, so
            // PagTot="No" turns footer numbering off entirely.
            vIsFooterTotNumString = iFooterElement != null ? iFooterElement.attributeValue( "PagTot", "Yes" ) : "Yes";
            vIsFooterNumString  =  vIsFooterTotNumString;
        }
        
        // Yes or Y in any case turns numbering on, but only when the element exists; for example
        // PagH="y" numbers the header.
        boolean vIsHeaderNumbered = iHeadElement != null && ( vIsHeaderNumString.equalsIgnoreCase( "Yes" ) || vIsHeaderNumString.equalsIgnoreCase( "Y" ) );
        boolean vIsFooterNumbered = iFooterElement != null && ( vIsFooterNumString.equalsIgnoreCase( "Yes" ) || vIsFooterNumString.equalsIgnoreCase( "Y" ) );
        
        // The total flag accepts only Yes, in any case, so a value of Y leaves it off.
        iIsTotPagNumbered = "Yes".equalsIgnoreCase( vIsFooterTotNumString );
        
        // Memorizzo le caratteristiche impostate all'esterno
        iIsNumberedHead   = vIsHeaderNumbered;
        iIsNumberedFoot   = vIsFooterNumbered;
        
        // The same shared-object rule applies as for the header font: the footer color is written
        // into FONT_FOOTER itself.
        Font vFooterFont = FONT_FOOTER;
        vFooterFont.setColor( vFooterTextColor );
        UIStyledPhrase vFooterText = new UIStyledPhrase( iFooterElement != null ? iFooterElement.attributeValue( "TestoF", "" ) : "", vFooterFont );
        
        if ( vIsFooterNumbered ){
            vFooterText.add( new UIStyledPhrase( "                      - Pagina ", vFooterFont ) );
        }
        
        if ( vIsHeaderNumbered ){
            vHead.add( new UIStyledPhrase( "                      - Pagina " ) );
        }
        
        HeaderFooter vHeader = null;
        // Only a prebuilt HeaderFooter stored under key "1" in the static table becomes the
        // header; when there is none, vHeader stays null and no header is set from it.
        HeaderFooter vSetuppedHead = (HeaderFooter)iHeaderTableDefinition.get( "1" );
        
        if ( vSetuppedHead != null ){
            vHeader = vSetuppedHead;
        }
        
        if ( vHeader != null  ){
            // The alignment is set on the shared table entry itself, so it stays right-aligned for
            // later documents too.
            vHeader.setAlignment( com.lowagie.text.Element.ALIGN_RIGHT );
        }
        
        HeaderFooter vFooter = null;
        HeaderFooter vSetuppedFoot = (HeaderFooter)iFooterTableDefinition.get( "1" );
        
        if ( vSetuppedFoot != null ){
            vFooter = vSetuppedFoot;
        }
        
        if ( vFooter != null ){
            vFooter.setAlignment( com.lowagie.text.Element.ALIGN_RIGHT );
        }
        
        
        // Document.compress is a static iText flag, so this turns on compression for every
        // document created afterwards, not only this one.
        Document.compress = true;
        
        if ( !( this instanceof UIHtmlDocGenerator ) ){
            aDocument.addAuthor(PDF_VERS );
        } else aDocument.addAuthor( UIHtmlDocGenerator.HTML_VERS );
        
        try{
            // HTML output only opens the document; none of the PDF-specific steps below apply to
            // it.
            if ( this instanceof UIHtmlDocGenerator ){
                aDocument.open();
                
                if ( iDocumentType == HTM ){
                }
            }
            else if( iCoveredType == COVER_DEFAULT ){
                
                //////////////////////////////////////////////
                // 1 - intestazioni sulla seconda pagina
                //////////////////////////////////////////////
                
                if ( aHeaderAndfooter ){
                    // The HeadersManager is registered as a page event before the document is
                    // opened.
                    HeadersManager vHMgr = new HeadersManager(this );
                    ((PdfWriter)iDocWriter).setPageEvent( vHMgr );
                }
                
                aDocument.open();
                setOverlay( iDocumentTemplatePath );
                if ( iDocumentType == PDF ){
                    ((PdfWriter)iDocWriter).setLinearPageMode();
                    iDirectCb        = ((PdfWriter)iDocWriter).getDirectContent();
                    BaseFont        vBaseFont = null;
                    // This branch creates a 1000 by 50 point template, while the other two
                    // branches use 100 by 50. The template goes to ApplyTemplatePageEvent together
                    // with the direct content.
                    iDocTemplate     = iDirectCb.createTemplate( 1000, 50  );
                    ApplyTemplatePageEvent         vPge                        = new ApplyTemplatePageEvent( iDocTemplate, iDirectCb );
                    iGlossary = vPge.getGlossary();
                    ((PdfWriter)iDocWriter).setPageEvent(vPge );
                    
                    // Ci metto il watermark se richiesto dall'esterno, con risoluzione delle variabili di utente
                    String  vCoverImage = UIVariableManager.resolveVariables( iCoverImage );
                    
                    // Without a cover image path the watermark step is skipped, and a path to a
                    // missing file is skipped without a message.
                    if ( vCoverImage != null ){
                        try{
                            File            vCoverWatermark =  FileUtility.getFile( vCoverImage );
                            
                            if ( FileUtility.fileExists( vCoverWatermark ) ){
                                // The file is read through a file URL with an empty host and must
                                // be a JPEG; any failure is caught and logged below.
                                URL             vUrl            = new URL( "file", "" , vCoverImage );
                                Jpeg   vImgJpg         = new Jpeg( vUrl );
                                Rectangle       vPageSize       = aDocument.getPageSize();
                                float           vWidth          = vImgJpg.plainWidth();
                                float           vHeight         = vImgJpg.plainHeight();
                                float           vXOrigine       = 0f;
                                float           vYOrigine       = 0f;
                                
                                
                                // Example of CENTER mode on a 595 by 842 page with a 1190 by 842
                                // image: deltaX is 595 and deltaY is 0, so the width side is
                                // scaled.
                                if ( "CENTER".equals( iCovImgMode ) ){ // centrata
                                    if ( vWidth > vPageSize.width() || vHeight > vPageSize.height() ){ // Se supera almeno una dimensione
                                        // imposto la maggiore delle dimensioni come dimensione pagina e ridimensiono quella minore proporzionalmente
                                        float           vDeltaX         = vWidth - vPageSize.width();
                                        float           vDeltaY         = vHeight - vPageSize.height();
                                        float           vRappHV         = vHeight / vWidth;
                                        
                                        // Continuing the example, the width becomes 595 and the
                                        // height becomes 842 / 1190 * 595, about 421, keeping the
                                        // aspect ratio.
                                        if ( vDeltaX >= vDeltaY ){  // Devo ridimensionare la coordinata Y
                                            vWidth = vPageSize.width();
                                            vHeight = vRappHV * vWidth ;
                                        } else {
                                            vHeight = vPageSize.height();
                                            vWidth = vHeight / vRappHV;
                                        }
                                    }
                                    
                                    // Still in the example, the origin is x 0 and y (842 - 421) /
                                    // 2, about 210.5, which centers the image. An image smaller
                                    // than the page keeps its size and is centered.
                                    vXOrigine = ( vPageSize.width() - vWidth ) / 2;
                                    vYOrigine = ( vPageSize.height() - vHeight ) /2;
                                }
                                else{
                                    // Outside CENTER mode each side is clamped separately, so an
                                    // oversized image can be stretched: 800 by 400 on a 595 by 842
                                    // page becomes 595 by 400, placed at x 0 and y 221.
                                    if ( vWidth > vPageSize.width() ){
                                        vXOrigine = 0;
                                        vWidth = vPageSize.width();
                                    } else {
                                        vXOrigine = ( vPageSize.width() - vWidth ) / 2;
                                    }
                                    
                                    if ( vHeight > vPageSize.height() ){
                                        vYOrigine = 0;
                                        vHeight = vPageSize.height();
                                    } else {
                                        vYOrigine = ( vPageSize.height() - vHeight ) /2;
                                    }
                                }
                                
                                // The matrix arguments scale the image to vWidth by vHeight with
                                // no rotation and place its lower-left corner at the computed
                                // origin.
                                iDirectCb.addImage( vImgJpg, vWidth, 0f, 0f, vHeight,vXOrigine,vYOrigine );
                            }
                        } catch( Exception exc ){
                            LogManager.error( exc );
                            
                            if ( MainApplication.DEBUG ){
                                LogManager.log(iLogCode, "Cannot load cover image:" + iCoverImage, exc );
                            }
                        }
                    }
                    
                    // A filled and stroked rectangle covering the whole page paints the cover
                    // background; it is added as a document element after the watermark step.
                    Graphic vGraph = new Graphic();
                    vGraph.rectangle( 0, 0, aDocument.getPageSize().width(), aDocument.getPageSize().height() );
                    // The background color is filtered once here and again when the fill and
                    // stroke colors are built from its components.
                    Color       vBgColor = iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj( iCoverBgColor )); // Mi aspetto con R e 3 zeri per ogni cifra
                    Color       vColorFill =  iFilteredColor.getColor(new Color( vBgColor.getRed(), vBgColor.getGreen(), vBgColor.getBlue() ));
                    // Filled rectangle
                    vGraph.setRGBColorFill( vColorFill.getRed(), vColorFill.getGreen(), vColorFill.getBlue() );
                    Color       vColorStroke =  iFilteredColor.getColor(new Color( vBgColor.getRed(), vBgColor.getGreen(), vBgColor.getBlue() ));
                    vGraph.setRGBColorStroke( vColorStroke.getRed(), vColorStroke.getGreen(), vColorStroke.getBlue() );
                    
                    vGraph.fillStroke();
                    aDocument.add( vGraph );
                    
                    Color           vFgColor        = iFilteredColor.getColor(TelbetixFormatUtility.colorCodeToColorObj( iCoverTextColor ));
                    
                    int             vRed            = vFgColor.getRed();
                    int             vGreen          = vFgColor.getGreen();
                    int             vBlue           = vFgColor.getBlue();
                    Font            vFontToUse = null;
                    
                    Element                   vDocTitEl          = (Element) iDocTitleTableDefinition.get( "0" );
                    
                    if ( vDocTitEl != null ){
                        String vDocTitle = vDocTitEl.attributeValue( "text", "" );
                        
                        // A non-empty text attribute replaces iDocumentTitle, while an empty one
                        // keeps the title already set.
                        if ( !"".equalsIgnoreCase( vDocTitle ) ){
                            iDocumentTitle = vDocTitle;
                        }
                        
                        String vFont      = vDocTitEl.attributeValue( "font" );
                        // A font found in the table is used as stored, with its own color and a
                        // leading of its size + 2. A missing name gives null, which leads to
                        // Helvetica at 28 points in the foreground color with a leading of 30.
                        vFontToUse = (Font)iFontTableDefinition.get( vFont );
                    }
                    vBaseFont = vFontToUse != null ? vFontToUse.getBaseFont() : BaseFont.createFont("Helvetica", BaseFont.CP1252, false);
                    float           vDivisoreY      = 2f;

                    // iPosTxtCov is parsed as a float divisor; a value that does not parse falls
                    // back to 2, the same value used when it is null.
                    try{
                        if ( iPosTxtCov != null ){
                            vDivisoreY         = Float.parseFloat( iPosTxtCov ); 	// Posizione del testo in copertina da 1 alto a X basso
                        }
                    }catch( Exception exc ){
                        vDivisoreY = 2f;
                    }
                    
                    // The divisor, with 2 for the horizontal axis, is passed to getPoint together
                    // with the page size; only the resulting y is used, as the start y of the
                    // title column.
                    Point           vCenterPoint    = getPoint( aDocument.getPageSize(), 2, vDivisoreY );
                    // The title column runs from the left to the right margin of iDocument and
                    // from that y to its bottom margin. iDocument, not aDocument, supplies these
                    // margins, so it must be non-null here.
                    int             vRetCondition   = writeLinearText( iDirectCb, iDocumentTitle, iDocument.left(), vCenterPoint.y, iDocument.right(), iDocument.bottom(), vFontToUse != null ? vFontToUse.size() + 2 : 30, com.lowagie.text.Element.ALIGN_CENTER, vFontToUse != null ? vFontToUse : new Font( vBaseFont, 28, Font.NORMAL, vFgColor ), vBgColor );
                    
                    // Aggiungo anche un testo sotto normale
                    String          vCoverDocText = iCoverDocText;

                    // A null text passes the first test, because equalsIgnoreCase(null) is false,
                    // and is then rejected by the null test.
                    if ( !"".equalsIgnoreCase( vCoverDocText ) && vCoverDocText != null ){
                        // Each "nbsp;" is turned into a space before drawing.
                        vCoverDocText = StringUtility.replace( vCoverDocText, "nbsp;", " " );
                        BaseFont        vCoverTextBaseFont = BaseFont.createFont("Helvetica", BaseFont.CP1252, true);
                        // The cover text goes into a 200 point wide box in the lower-left corner,
                        // from bottom + 100 down to the bottom margin, at 10 points with a leading
                        // of 12.
                        vRetCondition = writeLinearText( iDirectCb, vCoverDocText, iDocument.left(), iDocument.bottom() + 100, iDocument.left() + 200, iDocument.bottom(), 12, com.lowagie.text.Element.ALIGN_LEFT, new Font( vCoverTextBaseFont, 10, Font.NORMAL, vFgColor ), vBgColor );
                    }
                }
                
                // Inizio a traslare la posizione di base
                aDocument.setPageCount( 0 );
                // The page count is reset to zero just before moving off the cover, so numbering
                // of the content pages starts after it.
                aDocument.newPage();
            } else if( iCoveredType == COVER_SCH && ( this instanceof UIPdfSchGenerator ) ){
                ((UIPdfSchGenerator)this).recursiveLayoutParsing( iCoverSez, true, null, iRootEl );
                
                // For PDF output the overlay, the direct content and a 100 by 50 template page
                // event are set up as in the other branches, after the SCH cover layout has run.
                if ( iDocumentType == PDF ){
                    // Se presente un modello sorgente aperto lo apro e lo fondo con il documento corrente.
                    setOverlay( iDocumentTemplatePath );
                    iDirectCb        = ((PdfWriter)iDocWriter).getDirectContent();
                    iDocTemplate     = iDirectCb.createTemplate( 100, 50  );
                    ApplyTemplatePageEvent         vPge                        = new ApplyTemplatePageEvent( iDocTemplate, iDirectCb );
                    iGlossary = vPge.getGlossary();
                    ((PdfWriter)iDocWriter).setPageEvent(vPge );
                }
                
                
                //////////////////////////////////////////////
                // 1 - intestazioni sulla seconda pagina
                //////////////////////////////////////////////
                
                // Imposto la nuova gestione degli header e footer solo se trovo il footer nella configurazione
                // del modello da usare
                
                if ( aHeaderAndfooter ){
                    // When a prebuilt footer exists under key "1", the HeadersManager page event
                    // handles headers. Otherwise the prebuilt header and footer, if any, are set
                    // directly on the document.
                    if ( (HeaderFooter)iFooterTableDefinition.get( "1" ) != null) {
                        HeadersManager vHMgr = new HeadersManager(this );
                        ((PdfWriter)iDocWriter).setPageEvent( vHMgr );
                    } else{
                        
                        if ( vHeader != null ){
                            aDocument.setHeader( vHeader );
                        }
                        
                        if ( vFooter != null ){
                            aDocument.setFooter( vFooter );
                        }
                        
                    }
                }
                
                aDocument.open();
                
                // Inizio a traslare la posizione di base
                aDocument.setPageCount( 0 );
                // This is the same reset as in the default cover branch: counting restarts at zero
                // before the first content page.
                aDocument.newPage();
            }
            
            else{
                
                // Se presente un modello sorgente aperto lo apro e lo fondo con il documento corrente.
                setOverlay( iDocumentTemplatePath );

                // In the plain branch the overlay is applied, the HeadersManager is registered and
                // then the document is opened; for PDF the overlay is applied a second time after
                // opening.
                if ( aHeaderAndfooter ){
                    HeadersManager vHMgr = new HeadersManager(this );
                    ((PdfWriter)iDocWriter).setPageEvent( vHMgr );
                }
                
                
                aDocument.open();
                
                if ( iDocumentType == PDF ){
                    // Se presente un modello sorgente aperto lo apro e lo fondo con il documento corrente.
                    setOverlay( iDocumentTemplatePath );
                    iDirectCb        = ((PdfWriter)iDocWriter).getDirectContent();
                    // Unlike the default cover branch, no watermark, background or title is drawn
                    // here; only the template page event and glossary are set up.
                    iDocTemplate     = iDirectCb.createTemplate( 100, 50  );
                    ApplyTemplatePageEvent         vPge                        = new ApplyTemplatePageEvent( iDocTemplate, iDirectCb );
                    iGlossary = vPge.getGlossary();
                    ((PdfWriter)iDocWriter).setPageEvent(vPge );
                }
                
            }
        } catch ( Exception ex){
            // Any Exception from the steps above is swallowed, and the document is opened anyway
            // so callers can keep adding content.
            aDocument.open();
        }
        
        
        return aDocument;
    }
    
    // Scrive una colonna di testo nel contenuto diretto (rispetto al template) nell'area indicata,
    // ritornando lo stato di ColumnText.go().
    static public int writeLinearText( PdfContentByte aCb, String sTitle, float aStartX, float aStartY, float aEndX, float aEndY, float aLeading, int aAlignment, Font aFont, Color aBackgroundColor ) throws DocumentException{
        // Without a content byte nothing is drawn, and NO_MORE_COLUMN is reported as if the column
        // were full.
        if (aCb == null)
            return ColumnText.NO_MORE_COLUMN;
        ColumnText vColText = new ColumnText( aCb );
        Phrase  vCellText = new Phrase( "", aFont );
        
        float vLeadingFloat = aLeading;
        // The leading is fixed on the phrase and passed again to setSimpleColumn; the whole string
        // becomes one chunk in aFont.
        Phrase       vPhrase       = new Phrase( vLeadingFloat );
        vPhrase.add( new Chunk( sTitle, aFont ) );
        vCellText = vPhrase;
        
        float vLLX        = aStartX;
        float vLLY        = aStartY;
        float vURY    = aEndY;
        ((Document) aCb.getPdfDocument()).getPageSize().width();
        ((Document) aCb.getPdfDocument()).rightMargin();
        float vURX          = aEndX;
        
        // Il metodo setSimpleColumn setta le caratteristiche principali della colonna
        vColText.setSimpleColumn( vCellText, vLLX + 1, vLLY, vURX - 1, vURY, aLeading, aAlignment );
        
        // The column is inset by 1 point on each side, so 36 to 559 becomes 37 to 558. go() lays
        // out as much text as fits and returns its status flags: NO_MORE_TEXT when all text was
        // written, NO_MORE_COLUMN when space ran out.
        int vRetCondition = vColText.go();
        switch ( vRetCondition ){
            default:
            return vRetCondition;
        }
    }
}
