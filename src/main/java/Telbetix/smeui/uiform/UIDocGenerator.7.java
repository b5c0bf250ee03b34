/*
 * Draws the running header and footer on each page of a PDF produced with iText, using header and
 * footer settings that are static and so shared by every generator instance. HeadersManager is a
 * page-event helper bound to one generator. Its writer must already be a PdfWriter when it is
 * built. onOpenDocument creates an empty template for the total page count. onStartPage draws the
 * header table, footer image, texts and page number under each page's content. onCloseDocument
 * writes the final page total into that template, so the total appears on every page that placed
 * it.
 */
package Telbetix.smeui.uiform;
import Telbetix.smec_s.utility.LogManager;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocWriter;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import java.awt.Color;

public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface {
   
   /**
    * Both fonts use Cp1252 encoding, are embedded and white. FONT_FOOTER's base font also sets the
    * size and width of text drawn directly on the page canvas.
    */
   public static Font FONT_HEADER = FontFactory.getFont("Helvetica", "Cp1252", true, 12, Font.NORMAL, Color.white);
   public static Font FONT_FOOTER = FontFactory.getFont("Arial", "Cp1252", true, 8, Font.NORMAL, Color.white);

   protected Document  iDocument    = null;
   protected DocWriter iDocWriter   = null;
   /**
    * Compared with COVER_DEFAULT and COVER_SCH to decide whether page 1 is a cover that gets no
    * header and is left out of the header page number.
    */
   protected int       iCoveredType = COVER_NONE;
   /*
    * Indica se in un documento con la pagina iniziale accoppiata con la pagina finale, esiste anche
    * una terza pagina di finale nascosta.
    */
   protected boolean iExistLastCover = false;
   
   /**
    * Static, so these settings apply to every generator in the process. HeadersManager copies the
    * images when it is built, so later changes to the image fields reach only managers built
    * afterwards.
    */
   protected static Image   iHeadImg        = null;
   protected static Image   iFootImg        = null;
   protected static boolean iIsNumberedHead = false;
   protected static boolean iIsNumberedFoot = false;
   protected static String  iFootText       = "";
   protected static String  iHeadText       = "";
   protected static boolean iIsTotPagNumbered = false;
   
   /**
    * One instance is bound to one generator and its writer. The header table is rebuilt on every
    * page start so that the page number in it is current.
    */
   public class HeadersManager extends PdfPageEventHelper {
      public Image       iFooterImage;
      public Image       iHeaderImage;
      public PdfPTable   iHeadTable;
      public PdfPTable   iFooterTable;
      public PdfTemplate iTotPageTemplate;
      
      /**
       * Returns a one-column table holding only the image when the header position is EXT or
       * EXTNOMARGIN, and a three-column table of image, text and page number otherwise. Any other
       * position value, including null, takes the three-column path because equalsIgnoreCase is
       * called on the literal.
       */
      PdfPTable buildHeaderTable(PdfWriter aWriter) {
         PdfPTable vRetTable = null;
            // Se il package extended è abilitato il logo prenderà una cella diversa.
         if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgHeaderPosition()) ||
            "EXT".equalsIgnoreCase(iGenerator.getImgHeaderPosition())){
            // With no header image this one-column table stays empty, and onStartPage still writes
            // its first row.
            vRetTable = new PdfPTable(1);
                  
                  vRetTable.getDefaultCell().setBorderWidth(0);
                  vRetTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                  if(iHeaderImage != null){
                     // EXTNOMARGIN fits the image to the full page width, EXT to the width between
                     // the margins; height is capped at 20 points in both cases and the aspect
                     // ratio is kept.
                     if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgHeaderPosition()))
                        iHeaderImage.scaleToFit(iDocument.getPageSize().width(), 20);
                     else
                        iHeaderImage.scaleToFit(iDocument.right() - iDocument.left(), 20);
                     vRetTable.addCell(iHeaderImage);
                  }
                  
         } else {
            // The three cells fill exactly one row: image or empty phrase, header text, then the
            // right-aligned page number.
            vRetTable = new PdfPTable(3);
                  vRetTable.getDefaultCell().setBorderWidth(0);
                  vRetTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            if(iHeaderImage != null){
               iHeaderImage.scaleToFit(40f, 30f);
               vRetTable.addCell(new Phrase(new Chunk(iHeaderImage, 0f, 0f)));
                   } else {
               vRetTable.addCell(new Phrase(""));
            }
            Phrase p = new Phrase("", FONT_HEADER);
            Chunk ck = iHeadText != null ? new Chunk(iHeadText, FONT_HEADER) : new Chunk("", FONT_HEADER);
            p.add(ck);
            vRetTable.addCell(p);
                  
            Phrase p2 = new Phrase();
                  
            // con pagina di copertina il numero di pagina parte da una in meno
            boolean vIsCovered = iGenerator.iCoveredType == COVER_DEFAULT ||
                                        iGenerator.iCoveredType == COVER_SCH;
                              
            // The number comes from the manager's stored writer, not the aWriter argument.
            int vPagNum = iWriter.getPageNumber();
            if(vIsCovered) {
               vPagNum = iWriter.getPageNumber() - 1;
            }
                     
            // For example, on writer page 4 of a covered document this gives "Pag 3". When header
            // numbering is off, the cell holds an empty string so the row still has three cells.
            String vPagTxt = iIsNumberedHead ? "Pag " + vPagNum : "";
            
            Chunk ck2 = new Chunk(vPagTxt, FONT_HEADER);
            p2.add(ck2);
            PdfPCell vCell = new PdfPCell(p2);
                  vCell.setBorder(0);
                  vCell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            vRetTable.addCell(vCell);
         }
               
         return vRetTable;
      }
      
      /**
       * Crea la tabella con l'immagine di piè di pagina per le posizioni EXT ed EXTNOMARGIN;
       * per le altre posizioni restituisce null.
       */
      PdfPTable buildFooterTable(PdfWriter aWriter) {
         PdfPTable vRetTable = null;
         // se "packExt" è abilitato il footer dovrà entrare in una cella diversa.
         if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgFooterPosition()) ||
            "EXT".equalsIgnoreCase(iGenerator.getImgFooterPosition())){
            vRetTable = new PdfPTable(1);
                  vRetTable.getDefaultCell().setBorderWidth(0);
                  vRetTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                  
                  // Without a footer image the table has no cells.
                  if(iFooterImage != null) {
                     if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgFooterPosition()))
                        iFooterImage.scaleToFit(iDocument.getPageSize().width(), 20);
                     else
                        iFooterImage.scaleToFit(iDocument.right() - iDocument.left(), 20);
                     vRetTable.addCell(iFooterImage);
                  }
         }
               
         return vRetTable;
      }
      
      /**
       * Produces the same table as buildHeaderTable, branch for branch.
       */
      PdfPTable buildNewHeaderTable(PdfWriter aWriter) {
         PdfPTable vRetTable = null;
            // Se il package extended è abilitato il logo prenderà una cella diversa.
         if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgHeaderPosition()) ||
            "EXT".equalsIgnoreCase(iGenerator.getImgHeaderPosition())){
            vRetTable = new PdfPTable(1);
                  
                  vRetTable.getDefaultCell().setBorderWidth(0);
                  vRetTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                  if(iHeaderImage != null){
                     if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgHeaderPosition()))
                        iHeaderImage.scaleToFit(iDocument.getPageSize().width(), 20);
                     else
                        iHeaderImage.scaleToFit(iDocument.right() - iDocument.left(), 20);
                     vRetTable.addCell(iHeaderImage);
                  }
                  
         } else {
            vRetTable = new PdfPTable(3);
                  vRetTable.getDefaultCell().setBorderWidth(0);
                  vRetTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            if(iHeaderImage != null){
               iHeaderImage.scaleToFit(40f, 30f);
               vRetTable.addCell(new Phrase(new Chunk(iHeaderImage, 0f, 0f)));
                   } else {
               vRetTable.addCell(new Phrase(""));
            }
            Phrase p = new Phrase("", FONT_HEADER);
            Chunk ck = iHeadText != null ? new Chunk(iHeadText, FONT_HEADER) : new Chunk("", FONT_HEADER);
            p.add(ck);
            vRetTable.addCell(p);
                  
            Phrase p2 = new Phrase();
                  
            // con pagina di copertina il numero di pagina parte da una in meno
            boolean vIsCovered = iGenerator.iCoveredType == COVER_DEFAULT ||
                                        iGenerator.iCoveredType == COVER_SCH;
                              
            int vPagNum = iWriter.getPageNumber();
            if(vIsCovered) {
               vPagNum = iWriter.getPageNumber() - 1;
            }
                     
            String vPagTxt = iIsNumberedHead ? "Pag " + vPagNum : "";
            
            Chunk ck2 = new Chunk(vPagTxt, FONT_HEADER);
            p2.add(ck2);
            PdfPCell vCell = new PdfPCell(p2);
                  vCell.setBorder(0);
                  vCell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            vRetTable.addCell(vCell);
         }
               
         return vRetTable;
      }
      
      /**
       * Produces the same table as buildFooterTable, including null for positions other than EXT
       * and EXTNOMARGIN.
       */
      PdfPTable buildNewFooterTable(PdfWriter aWriter) {
         PdfPTable vRetTable = null;
         // se "packExt" è abilitato il footer dovrà entrare in una cella diversa.
         if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgFooterPosition()) ||
            "EXT".equalsIgnoreCase(iGenerator.getImgFooterPosition())){
            vRetTable = new PdfPTable(1);
                  vRetTable.getDefaultCell().setBorderWidth(0);
                  vRetTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                  
                  if(iFooterImage != null) {
                     if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgFooterPosition()))
                        iFooterImage.scaleToFit(iDocument.getPageSize().width(), 20);
                     else
                        iFooterImage.scaleToFit(iDocument.right() - iDocument.left(), 20);
                     vRetTable.addCell(iFooterImage);
                  }
         }
               
         return vRetTable;
      }
      
      /**
       * Header and footer positions are read through this generator. onStartPage's unqualified
       * getImgHeaderPosition calls resolve to the enclosing generator instead.
       */
      UIDocGenerator iGenerator = null;
      PdfWriter      iWriter    = null;
      /**
       * Subtracted from the writer's page number both in the footer's "Pag N" and in the total
       * written at close.
       */
      int            iLessPageCount = 0;
      
      /**
       * Building the header table here already reads the writer's page number and, for extended
       * positions with an image, the enclosing generator's document. The writer therefore has to
       * exist before the manager is created.
       */
      HeadersManager(UIDocGenerator aGenerator) {
         super();
         
         iGenerator = aGenerator;
         // Throws ClassCastException if the generator's writer is not a PdfWriter.
         iWriter    = (PdfWriter)iGenerator.iDocWriter;
         try {
            iHeaderImage = iHeadImg;
            iHeadTable = buildHeaderTable(iWriter);
            
            iFooterImage = iFootImg;
            
            Phrase vFooterPhrase = new Phrase();
            Chunk  vChunkPhrase  = iFootText != null ? new Chunk(iFootText, FONT_HEADER) : new Chunk("", FONT_HEADER);
                                       vFooterPhrase.add(vChunkPhrase);
            if(iFootImg != null) {
               Chunk  vChunkImg = new Chunk(iFootImg, 0, 0);
                                          vFooterPhrase.add(vChunkImg);
            }
          } catch(Exception e) {
          // The failure is logged and then rethrown unchecked, so construction aborts.
          LogManager.error(e);
          throw new ExceptionConverter(e);
        }
      }
      
      public void onOpenDocument(PdfWriter writer, Document document) {
         // template in cui verrà scritto il numero totale di pagine alla chiusura del documento
         iTotPageTemplate = iWriter.getDirectContent().createTemplate(100, 100);
         // The bounding box reaches 20 points below and to the left of the origin, so the digits
         // drawn later at (0,0) are not clipped.
         iTotPageTemplate.setBoundingBox(new Rectangle(-20, -20, 100, 100));
      }
      
      /**
       * Page 1 is left blank only for the two cover types; for other types it gets a header and
       * footer like any page.
       */
      public void onStartPage(PdfWriter writer,Document aDocument) {
         //se si tratta della pagina iniziale non deve scrivere nulla.
         if(writer.getCurrentPageNumber() == 1 && 
                  (iGenerator.iCoveredType == COVER_DEFAULT || iGenerator.iCoveredType == COVER_SCH) ) return;
         
         
         // Drawing under the content keeps the page body on top of the header and footer.
         // saveState here is paired with restoreState at the end.
         PdfContentByte cb = writer.getDirectContentUnder();   
         cb.saveState();
         
         iHeadTable = buildHeaderTable(writer);
         
         // A width count of 1 means the extended image layout; more than one means the
         // three-column layout.
         float[] widths = iHeadTable.getAbsoluteWidths();
         
         if(widths.length == 1) { // una sola colonna: immagine estesa
            if("EXTNOMARGIN".equalsIgnoreCase(getImgHeaderPosition())){
               iHeadTable.setTotalWidth(aDocument.getPageSize().width());
               // Row 0 is written with its top at the page's top edge: at x 0 for EXTNOMARGIN, or
               // at the left margin for EXT.
               iHeadTable.writeSelectedRows(0, 1, 0, aDocument.getPageSize().height(), cb);   
            } else if("EXT".equalsIgnoreCase(getImgHeaderPosition())){
               iHeadTable.setTotalWidth(aDocument.right() - aDocument.left());
               iHeadTable.writeSelectedRows(0, 1, aDocument.left(), aDocument.getPageSize().height(), cb); 
            }
            
         } else if (widths.length > 1) { // immagine, testo e numero di pagina
            // The single row is placed 10 points below the top edge and spans the margins.
            iHeadTable.setTotalWidth(aDocument.right() - aDocument.left());
            iHeadTable.writeSelectedRows(0, 1, aDocument.left(), aDocument.getPageSize().height() - 10, cb);
         
            iHeadTable.setTotalWidth(aDocument.right() - aDocument.left());
            iHeadTable.writeSelectedRows(1, 2, aDocument.left(), aDocument.getPageSize().height() - 100, cb);
         }
         
         //Piè di pagina con numero di pagine
         String vPagTxt =     "Pag " + (writer.getPageNumber() - iLessPageCount) + 
                              (iIsTotPagNumbered ? (" / ") : "");
         // For example, page 5 with iLessPageCount 0 and total numbering on gives "Pag 5 / ". Its
         // width in the footer font is used to right-align it.
         BaseFont vFooterBaseFont = FONT_FOOTER.getBaseFont();
         float vFooterTextSize  = vFooterBaseFont.getWidthPoint(vPagTxt, FONT_FOOTER.size());
         // The footer baseline sits 20 points below the bottom margin. Header text in extended
         // mode sits 40 points above the top margin.
         float vFooterTextBase  = aDocument.bottom() - 20;
         float vHeaderTextBase  = aDocument.top() + 40;
         cb.setFontAndSize(vFooterBaseFont, FONT_FOOTER.size());
         // Extended footer images are written with their top 35 points above the page's bottom
         // edge. buildFooterTable is only called in these two branches, where it never returns
         // null.
         if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgFooterPosition())){
            iFooterTable = buildFooterTable(writer);
            iFooterTable.setTotalWidth(aDocument.getPageSize().width());
            iFooterTable.writeSelectedRows(0, 1, 0, 35, cb);
         } else if("EXT".equalsIgnoreCase(iGenerator.getImgFooterPosition())) {
            iFooterTable = buildFooterTable(writer);
            iFooterTable.setTotalWidth(aDocument.right() - aDocument.left());
            iFooterTable.writeSelectedRows(0, 1, aDocument.left(), 35, cb);
         }
         
         // In extended header mode the image fills the table, so the header text is drawn
         // separately above the top margin; otherwise it is already in the table's middle cell.
         if("EXTNOMARGIN".equalsIgnoreCase(iGenerator.getImgHeaderPosition()) ||
            "EXT".equalsIgnoreCase(iGenerator.getImgHeaderPosition())) {
            String vHeaderText   = iHeadText != null ? iHeadText : "";
            cb.beginText();
                     cb.setTextMatrix(aDocument.left(), vHeaderTextBase);
                     cb.showText(vHeaderText);
            cb.endText();
         }
         
         // Footer text is drawn at the left margin in every layout, and a null text draws as
         // empty.
         String vFooterText         = iFootText != null ? iFootText : "";
                                          
                                    cb.beginText();
                              cb.setTextMatrix(aDocument.left(), vFooterTextBase);
                              cb.showText(vFooterText);
                                    cb.endText();

         if(iIsNumberedFoot) {
            float vFooterTail           = vFooterBaseFont.getWidthPoint("0", FONT_FOOTER.size());                    
                              cb.beginText();
                      // The page text ends one "0" width before the right margin. For example,
                      // with a right margin at 550, text width 30 and a "0" width of 4, it starts
                      // at 516 and ends at 546.
                      cb.setTextMatrix(aDocument.right() - vFooterTextSize - vFooterTail, vFooterTextBase);
                      cb.showText(vPagTxt);
                              cb.endText();
         
         
                  // The shared template goes into that last "0"-wide slot at 546. The total
                  // written into it at close shows on every page. If total numbering is off, the
                  // template stays empty.
                  cb.addTemplate(iTotPageTemplate, aDocument.right() - vFooterTail, vFooterTextBase);
         }
         cb.restoreState();
         
      }
      
      public void onEndPage(PdfWriter writer, Document document) {
      }
            
      public void onCloseDocument(PdfWriter writer, Document document) { 
         // scrive nel template il numero totale di pagine
         if(iIsTotPagNumbered) {
            iTotPageTemplate.beginText();
            BaseFont vFooterBaseFont = FONT_FOOTER.getBaseFont();
            iTotPageTemplate.setFontAndSize(vFooterBaseFont, FONT_FOOTER.size());
            iTotPageTemplate.setTextMatrix(0, 0);
            
            // For example, a reported page number of 12 with iLessPageCount 1 gives 10, and a
            // hidden final cover brings it to 9.
            int vTotPagInt = (writer.getPageNumber() - iLessPageCount) - 1;
            if(iExistLastCover) vTotPagInt--;
            iTotPageTemplate.showText(""+ vTotPagInt);
            iTotPageTemplate.endText();
         }
      }
           
   }// FINE CLASSE HEADMANAGER

}// FINE CLASSE UIDocGenerator
