/*
 * Turns one layout section of an XML card into PDF table cells, using iText tables and dom4j
 * elements. The constructor runs buildCell right away. A layout element that holds nested Sez
 * children goes to UIPdfSchVerticalFlowPTable, and the result is wrapped in one borderless cell.
 * Otherwise every Sez under the root element with the same Name becomes one cell. Each child of
 * such a section goes through elaborateXmlSectionElement, which picks a builder by the tag it
 * contains (IMG, LAB, IML, MAT, HTM or PDF, TXT, CHA, TRA, DYN, SCH). Text results come back as
 * one-cell tables. The shared generator supplies document type, page size, colour filtering,
 * encoding and some builders. Callers read the finished cells through getCells once construction
 * returns.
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
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.dom4j.Element;

public class UIPdfSchPCell 
{
  Element   iLayoutSezEl = null;
  PdfPCell   iCell = null;
  Element   iRootEl = null;
  /**
   * Output of buildCell: one cell per matching data section, or a single cell wrapping the
   * vertical-flow table. It stays null if building the vertical table throws BadElementException.
   */
  PdfPCell[] iRetCellAr = null;
  /**
   * Default foreground and background colours for matrix cells, in the RGB code form passed to
   * TelbetixFormatUtility.colorCodeToColorObj and then filtered by the generator (black text on
   * white).
   */
  protected String          iFgMatColor = "R000G000B000";
  protected String          iBgMatColor = "R255G255B255";
  /**
   * Generator read by nearly every builder for document type, page geometry, encoding and colour
   * filtering. It must be set before buildCell runs.
   */
  UIPdfSchGenerator iGenerator = null;
  
  
  /**
   * 
   * @param aLayoutSezEl l'elemento XML che definisce il layout della sezione
   * @param aRootEl l'elemento che contiene le sezioni da cui recuperare i dati da visualizzare
   * @param aGenerator il generatore del documento
   */
  public UIPdfSchPCell(Element aLayoutSezEl, Element aRootEl, UIPdfSchGenerator aGenerator)
  {
    // The generator is assigned before buildCell is called because the builders query it while
    // building. Moving buildCell above these assignments would make every generator call fail on a
    // null reference.
    iGenerator = aGenerator;
    iLayoutSezEl = aLayoutSezEl;
    iRootEl = aRootEl;
    buildCell();
  }
 
  /**
   * Chooses between two paths based only on whether the layout element has direct Sez children.
   * That flag marks a layout (container) section; without it the element names a data section
   * whose occurrences are looked up in the root element.
   */
  private void buildCell()
  {
//  1. verificare se la sezione è una sezione di tipo layout
    if (iLayoutSezEl.elements("Sez").size() > 0)
    {
      try {
//        1.1. si (sezione di tipo layout =Sez) 
//          1.1.1. chiede alla UIPdfSchVerticalFlowPTable di fornire la tabella PDF
//          orientamento: 0 se il layout è "Side", altrimenti 1
        int vOrient = 1;
        // Orientation is 0 only for PrtLay equal to "Side" in any letter case. A missing attribute
        // or any other value gives 1.
        if ("Side".equalsIgnoreCase(iLayoutSezEl.attributeValue("PrtLay", "")))
        {
          vOrient = 0;
        }
        PdfPTable vVerticalTable = new UIPdfSchVerticalFlowPTable(iLayoutSezEl, iRootEl, iGenerator, vOrient).getTable();
        // Page-break settings for the nested table. Split-late moves a row that does not fit onto
        // the next page before splitting it. Split-rows still allows splitting a row taller than a
        // page. With extend-last-row off, the final row does not stretch to the page bottom.
        vVerticalTable.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
        vVerticalTable.setSplitLate(true);
        vVerticalTable.setSplitRows(true);
        vVerticalTable.setExtendLastRow(false);
        PdfPCell vCell = new PdfPCell(vVerticalTable);
        vCell.setVerticalAlignment(PdfPCell.ALIGN_TOP);
        vCell.setBorder(PdfPCell.NO_BORDER);
        vVerticalTable.setTotalWidth(vCell.getWidth());
        vVerticalTable.setWidthPercentage(100f);
        iRetCellAr = new PdfPCell[] {vCell};
      }catch (BadElementException ex) {
        LogManager.error(ex);
      }
    }
    else
//  1.2. no (sezione di tipo dato)
    {
//    1.2.1. recupera il nome della sezione nel layout
      String vNameSezInLayout = iLayoutSezEl.attributeValue("Name");
//    1.2.2. recupera gli elementi corrispondenti a quella sezione nella rootEl  
      ArrayList vSubList = new ArrayList ( iRootEl.selectNodes("Sez[@Name='" + vNameSezInLayout + "']"));
      // Sized to the number of matching occurrences, so a name that matches nothing gives an empty
      // array rather than null.
      iRetCellAr = new PdfPCell[vSubList.size()];
//    1.2.3. per ogni sua occorrenza
      for (int i = 0; i < vSubList.size(); i++)
      {
//      - recupera l'elemento sezione da visualizzare
        Element vSubEl = (Element)vSubList.get(i);
//      - builda le tabelle da inserire (una per ogni elemento che definisce l'area dati in elaborazione)
        PdfPTable[] vTableArr = buildCellsForDataElement(vSubEl);  
//      - builda la tabella incapsulatrice finale
        PdfPTable vSubSelListTable = new PdfPTable(1);
        vSubSelListTable.setWidthPercentage(100);
        vSubSelListTable.setExtendLastRow(false);
        vSubSelListTable.setSplitRows(true);
        vSubSelListTable.setSplitLate(true);
        vSubSelListTable.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
        
        // Each table from buildCellsForDataElement becomes one row of the single-column wrapper,
        // in the order the section's children appear.
        for (int j = 0; j < vTableArr.length; j++)
        {
          PdfPTable table = vTableArr[j];
          vSubSelListTable.addCell(table);
        }
        iRetCellAr[i] = new PdfPCell(vSubSelListTable);
        iRetCellAr[i].setBorder(PdfPCell.NO_BORDER);
      }
    }
  }
  
  
  
  
  
  
  
  /**
   * Builda l'elenco di tabelle da includere nella PdfPCell contenitrice di tutti i dati della sezione corrente.
   * Le tabelle sono una per ogni sottoelemento della sezione (IMG, LAB, IML, HTM, PDF, TXT, CHA, MAT, TRA, DYN, SCH)
   * @param aElementSezioni
   * @return
   */
  private PdfPTable[] buildCellsForDataElement(Element aElementSezioni)
  {
    //1. leggo le sottosezioni di elaborazione
    ArrayList vSubList = new ArrayList(aElementSezioni.elements());
    // One result table per direct child of the section, in document order. A child that
    // elaborateXmlSectionElement does not recognise still gets a slot, holding an empty table or
    // its debug text.
    PdfPTable[] vRetArr = new PdfPTable[vSubList.size()];
    for (int j = 0; j < vRetArr.length; j++)
    {
      String vSectioneType = ((Element)vSubList.get(j)).getName();
      // Tit and TitSez are read from the section itself, not from the child, so every child of the
      // same section sees the same titles.
      String vSectionTit = aElementSezioni.attributeValue("Tit", "");
      String vSectionTitSez = aElementSezioni.attributeValue("TitSez", "");
      PdfPTable vRetCell = new PdfPTable(1);
      vRetCell.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
      vRetCell.setSplitLate(true);
      vRetCell.setExtendLastRow(false);
      
      PdfPTable[] vElaboratedElement = null;
      try {
        vElaboratedElement = elaborateXmlSectionElement((Element)vSubList.get(j), new UIStyledParagraph(vSectionTit, UIPdfSchGenerator.DEFAULT_FONT));    
       
        // A null or empty result, such as a chart whose image could not be fetched or a nested
        // Sez, leaves the table without rows. It is still stored in the returned array.
        if (vElaboratedElement != null && vElaboratedElement.length > 0)
        {
          PdfPTable vTitleTable = new PdfPTable(1);
          vTitleTable.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
          // A non-empty TitSez becomes the first row, before the child's own tables. It is
          // repeated for every child that produces content, so a section with two such children
          // shows the title twice.
          if (! "".equalsIgnoreCase(vSectionTitSez))
          {
            vTitleTable.addCell(new UIStyledParagraph(vSectionTitSez, UIDocGenerator.FONT_SECTION_TITLE));
            vRetCell.addCell(new UIStyledParagraph(vSectionTitSez, UIDocGenerator.FONT_SECTION_TITLE));
          }
          
          for (int i = 0; i < vElaboratedElement.length; i++)
          {
            // Every result table is forced to full width and to the same split-late, split-rows,
            // no-extension page-break settings, whatever its builder chose.
            PdfPTable table = vElaboratedElement[i];
            table.setWidthPercentage(100);
            table.setSplitRows(true);
            table.setSplitLate(true);
            table.setExtendLastRow(false);
            
            if (table != null)
            {
              try{
                vRetCell.addCell(table);
              }catch (Exception e) 
              {
                LogManager.error(e);
              }
            }
          }
        }
      } catch (BadElementException ex) {
        // On BadElementException a placeholder row is added, naming the child's tag and the
        // section title, so the failure is visible in the output instead of leaving a silent gap.
        vRetCell.addCell(new PdfPCell( new Phrase("CELLA DI TIPO " + vSectioneType + " e titolo: " + vSectionTit + " ---  ")));
        LogManager.error(ex);
      }
      
      vRetCell.setWidthPercentage(100);
      vRetArr[j] = vRetCell;
    }
    
    return vRetArr;
  }
  
  
  
  
  
  
  
  
  
  
  
  
  
  
  /**
   * @return la cella descritta dal file xml
   */
  public PdfPCell getCell()
  {
    return iCell;
  }
  
  /**
   * @return le celle elaborate
   */
  public PdfPCell[] getCells()
  {
    // Returns the array filled by the constructor. The caller must handle null when the
    // vertical-flow build failed and an empty array when no section occurrence matched.
    return iRetCellAr;
  }
  
  /**
   * Costruisce la tabella con l'immagine contenuta nella sezione correntemente sotto osservazione.
   * Il path dell'immagine, se vuoto, ricade nel sistema standard di individuazione dell'immagine.
   * @param aEl
   * @return
   */
  protected PdfPTable[] buildImageFromXml(Element aEl)
  {
    // Dati and Dati/Oggetto must exist; a missing Dati throws NullPointerException here, before
    // any try block. The UiTelbetix fallback for Base applies only to vDatiEl, which does not feed
    // the image.
    Element vDatiEl = aEl.element("Dati").element("Base");
    Element vOggEl = aEl.element("Dati").element("Oggetto");
    String vTipo =  vOggEl.attributeValue("Tipo", "");
    String vParametro = vOggEl.attributeValue("Parametro");
    String vTesto = vOggEl.attributeValue("Testo");
    String vCodice = vOggEl.attributeValue("Codice");
    String vAltezza = vOggEl.attributeValue("Altezza");
    String vLarghezza = vOggEl.attributeValue("Larghezza");

    // Whenever the element has a parent, the parent's PrtH and PrtW replace the sizes read from
    // Oggetto. A parent without those attributes therefore yields null sizes even if Oggetto had
    // Altezza and Larghezza.
    if (aEl != null && aEl.getParent() != null)
    {
      vAltezza = aEl.getParent().attributeValue("PrtH");
      vLarghezza = aEl.getParent().attributeValue("PrtW");
    }
    if (vDatiEl == null)
      vDatiEl = aEl.element("Dati").element("UiTelbetix");
    
    // The image comes from buildRawImageFromXml, so an ImgPath attribute overrides the path built
    // from Tipo, Parametro and Codice. A load failure gives null.
    Image vRetImg = buildRawImageFromXml(aEl);
    
    
    boolean vIsTabbedImage = false;
    PdfPTable vRetTable = new PdfPTable(1);
    try 
    {
      float vPercentage = 100f;
      float vAltF = -1;
      float vLargF = -1;
    
      PdfPCell vCell = null;
    
      if (vRetImg != null)
      {
        // Sizes that fail to parse are logged and reset to -1, which the checks below treat as
        // "not given". Zero passes the > -1 test and counts as a real size.
        if (vAltezza != null)
        {
          try {
            vAltF = Float.parseFloat(vAltezza);
          } catch (NumberFormatException e) {
            LogManager.error(e);
            vAltF = -1;
          }
        }
        if (vLarghezza != null)
        {
          try{
            vLargF = Float.parseFloat(vLarghezza);
          }catch (NumberFormatException e) {
            LogManager.error(e);
            vLargF = -1;
          }
        }
        
        // Scaling precedence: both sizes give an absolute resize to width × height. Otherwise only
        // the given dimension is set. With neither size, the image keeps its natural size.
        if (vAltF > -1 && vLargF > -1)
        {
          vRetImg.scaleAbsolute(vLargF, vAltF);
        } else if (vLargF > -1) {
            vRetImg.scaleAbsoluteWidth(vLargF);
        } else if (vAltF > -1) {
            vRetImg.scaleAbsoluteHeight(vAltF);
        }
      
        if (vAltezza == null && vLarghezza == null)
        {
          float vWidth = vRetImg.getWidth();
          float vDocWidth = iGenerator.getDocument().getPageSize().getWidth();
          
          if (vWidth < vDocWidth)
          {
            vPercentage = (100f * vWidth)/vDocWidth;
          } 
          vRetTable.setWidthPercentage(vPercentage);
          // With no explicit size, the cell is built with fit set, so the image is scaled to the
          // cell width. With an explicit size, fit is off and the scaled dimensions are kept.
          vCell = new PdfPCell(vRetImg, true);
        } else {
          vCell = new PdfPCell(vRetImg, false);
        }
        vCell.setBorder(PdfPCell.NO_BORDER);
      }
      
      // The result table is rebuilt here. The image cell sits inside an inner table with
      // keep-together set, so the image is moved whole to the next page rather than cut.
      vRetTable = new PdfPTable(1);
      vRetTable.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
      PdfPTable vTableCell = new PdfPTable(1);
      vTableCell.setKeepTogether(true);
      vTableCell.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
      vTableCell.setWidthPercentage(100f);
      if (vIsTabbedImage)
      {
        PdfPCell vTabCell = new PdfPCell(new Phrase(vTesto));
        vTableCell.addCell(vTabCell);
      }
      
      vTableCell.addCell(vCell);
      vRetTable.addCell(vTableCell);
      vRetTable.setWidthPercentage(100);
    }catch (Exception ex)
    {
      // Any failure while building, including a missing image, is only logged. The outer table is
      // still returned, possibly without rows.
      LogManager.error(ex);
    }
    
    return new PdfPTable[] {vRetTable};
  }
  
  /**
   * 
   * @param aEl
   * @return l'immagine recuperata dall'elemento XML corrente
   */
  protected Image buildRawImageFromXml(Element aEl)
  {
    // Path resolution: a non-empty ImgPath attribute is used as is. Otherwise the image-path
    // settings are initialised and a URL is built from Tipo, Parametro and Codice. A missing Dati
    // or Oggetto, or a failed load, returns null.
    Element vDatiEl = aEl.element("Dati");
    Image vRetImg = null;
    
    if (vDatiEl != null)
    {
      Element vObjEl = vDatiEl.element("Oggetto");
      if (vObjEl != null)
      {
        String vTipo =  vObjEl.attributeValue("Tipo", "");
        String vParametro = vObjEl.attributeValue("Parametro");
        String vCodice = vObjEl.attributeValue("Codice");
        String vPath = vObjEl.attributeValue("ImgPath");
      
        String vImgPath = null;
        if (vPath != null && ! "".equalsIgnoreCase(vPath))
        {
          vImgPath = vPath;
        } else {
          TelbetixImageUtility.initImagePath();
          vImgPath = TelbetixImageUtility.getImageUrl(vTipo, vParametro, vCodice, "");
        }
    
        Image vImg = null;
        try {
          // Image.getInstance accepts either a file name or a URL string, so both kinds of path
          // work here.
          vImg = Image.getInstance(vImgPath);
          vImg.setAlignment(Image.MIDDLE);
          vRetImg = vImg;
        } catch (Exception ex) 
        {
          LogManager.error(ex);
          vRetImg = null;
        }
      } else {
        vRetImg = null;
      }
    }
    return vRetImg;
   }
  /**
   * Costruisce reference simbolica ad un elemento di tipo LAB
   * @param aEl
   */
  protected PdfPTable[] buildLabelFromXml(Element aEl)
  {
    Element vSetupEl = aEl.element("Setup");
    Element vDatiEl = aEl.element("Dati");
    // Text is read from UiTelbetix/Oggetto when UiTelbetix exists, else from Dati/Oggetto; a missing
    // Dati throws NullPointerException.
    Element vUiTelbetixEl = vDatiEl.element("UiTelbetix");
    Element vOggettoEl = (vUiTelbetixEl == null) ? vDatiEl.element("Oggetto") : vUiTelbetixEl.element("Oggetto");
    
    // Without an Oggetto, the whole element's XML becomes the label text. With Oggetto but no
    // Testo, the fixed placeholder text is shown.
    String vOggettoText = (vOggettoEl != null) ?  vOggettoEl.attributeValue("Testo" ,"LAB senza testo") : aEl.asXML(); 
    String vFontName =  (vSetupEl != null) ?  vSetupEl.attributeValue("FontName", "Helvetica") : "Helvetica";
    // Colour defaults differ by case: when Setup exists but lacks FontColor the default is the
    // blue code, and when Setup is missing entirely it is black.
    String vFontColor =  (vSetupEl != null) ? vSetupEl.attributeValue("FontColor", "000;000;255") : "000;000;000";
    String vBackColor =  (vSetupEl != null) ? vSetupEl.attributeValue("BackColor", "255;255;255") : "255;255;255";
    String vFontSize =  (vSetupEl != null) ? vSetupEl.attributeValue("FontSize", "12") : "12";
    String vAlign =  (vSetupEl != null) ? vSetupEl.attributeValue("Align", "CENTER") : "CENTER";
    
    int[] vRGBArr = TelbetixFormatUtility.colorCodeToInt(vFontColor);
    int[] vBgRGBArr = TelbetixFormatUtility.colorCodeToInt(vBackColor);
    // FontSize is parsed outside the try block, so a non-numeric value throws
    // NumberFormatException to the caller instead of being logged.
    float vFontSizeFloat = Float.parseFloat(vFontSize);
    
    PdfPTable vRetTable = null;
    try 
    {
      vRetTable = new PdfPTable(1);
      PdfPCell vCell = new PdfPCell(new UIStyledPhrase(vOggettoText, 
                                                 FontFactory.getFont(vFontName, vFontSizeFloat, Font.NORMAL, new Color(vRGBArr[0], vRGBArr[1], vRGBArr[2]))));
      

      // Align mapping: LEFT and RIGHT centre the text vertically. BOTTOM and TOP keep it
      // left-aligned. Any other value, including the default CENTER, centres it both ways.
      if ("LEFT".equalsIgnoreCase(vAlign))
      {
        vCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        vCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
      } else if ("RIGHT".equalsIgnoreCase(vAlign))
      {
        vCell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        vCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
      } else if ("BOTTOM".equalsIgnoreCase(vAlign))
      {
        vCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        vCell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
      } else if ("TOP".equalsIgnoreCase(vAlign))
      {
        vCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        vCell.setVerticalAlignment(PdfPCell.ALIGN_TOP);
      } else {
        vCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        vCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
      }
      vCell.setBackgroundColor(new Color(vBgRGBArr[0], vBgRGBArr[1], vBgRGBArr[2]));
      vRetTable.addCell(vCell);
      
    } catch (Exception ex)
    {
      LogManager.error(ex);
    }
    
    vRetTable.setWidthPercentage(100);
    return new PdfPTable[] {vRetTable};
  }
  
  /**
   * preso l'XML, torna l'immagine corrispondente richiesta tramite il servizio esterno
   * @param aElement
   * @return
   */
  protected Image retrieveChartImageFromSch(Element aElement)
  {
    // Asks an external service on MainGuiFrame.SMETRAY_PORT to render the chart. The request is
    // "F(INT;DFPRN;IMG)|" followed by the element's XML. The returned string is used as a key to
    // collect the answer from UISocketServer, and that answer is treated as the location of the
    // rendered image.
    UIExternalInvoker vExternalInvoker = new UIExternalInvoker(MainGuiFrame.SMETRAY_PORT,null);
    String             vResult = null;
    Image              vRetImg = null;
    try 
    {
      MainGuiFrame vFramePrinc = MainGuiFrame.getFramePrincipale();
      String       vXmlAsString = aElement.asXML();
      vResult = vExternalInvoker.serviceRequestManager(vFramePrinc, "SRV", "F(INT;DFPRN;IMG)|" +  vXmlAsString);

      boolean vMade = false;
      String vResp = null;
      long t = System.currentTimeMillis();
      long vTest = System.currentTimeMillis();
      // attende la risposta del servizio esterno
      while (vResult != null && ! vMade && (vTest - t) < 120000L)
      {
        vResp = UISocketServer.getInstance().getExternalResponse(vResult);
        
        vMade = (vResp != null);
        
        Thread.yield();
        Thread.sleep(100);
        vTest = System.currentTimeMillis();
      }
      
      if (vResp != null)
      {
        // The response is removed from the server once read, so a stored answer is consumed only
        // once.
        UISocketServer.getInstance().removeExternalResponse(vResult);
        if (iGenerator.isBlackAndWhite()) 
        {
          java.awt.Image vTempImg = Toolkit.getDefaultToolkit().getImage(vResp);  
          ImageUtilities.getGreyImage(vTempImg);
          vRetImg = Image.getInstance(vResp);
        } else {
          vRetImg = Image.getInstance(vResp);
        }
      }
    } catch (Exception exc) {
      System.out.println("Errore esecuzione vExternalInvoker.functionRequestManager()");
      LogManager.error(exc);
      vResult = null;
    }                                 
    return vRetImg;
  }
  
  /**
   * Costruisce reference simbolico ad un elemento di tipo CHA (elemento grafico)
   * @param aEl
   */
  protected PdfPTable[] buildChartFromXml(Element aEl)
  {
    Image vImg = retrieveChartImageFromSch(aEl);
    // A null image makes the whole result null, which buildCellsForDataElement treats as no
    // content for that child.
    if (vImg == null)  return null;
    
    PdfPTable vRetTable = new PdfPTable(1);
    vRetTable.addCell(vImg);
    vRetTable.setWidthPercentage(100);
    
    return new PdfPTable[] {vRetTable};
  }
  
  protected PdfPTable[] buildPChartFromXml(Element aEl)
  {
    try
    {
      if (aEl.element("Dati") != null)
      {
        // Rewrites the element in place: Dati is removed and its UiTelbetix child is attached
        // straight under the chart element before the XML is sent, so the caller's DOM is changed
        // permanently.
        Element vToChangeEl = aEl.element("Dati").element("UiTelbetix");
        if (vToChangeEl != null)
        {
          aEl.element("Dati").detach();
          Element vToSubstEl = (Element)vToChangeEl.detach();
          aEl.add(vToSubstEl);
        }
      }
      
      Image vImg = retrieveChartImageFromSch(aEl);
      
      // Same null contract as buildChartFromXml: no image means a null result, and the section
      // child stays empty.
      if (vImg == null)  return null;
      
      PdfPTable vRetTable = new PdfPTable(1);
      vRetTable.setWidthPercentage(100);
      vRetTable.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
      
      vImg.setAlignment(Image.MIDDLE);
      
      // The fit flag scales the chart image to the full cell width, which is the full page-content
      // width because the table is at 100%.
      PdfPCell vCell = new PdfPCell(vImg, true);
      vCell.setBorder(PdfPCell.NO_BORDER);
      vRetTable.addCell(vCell);
        
     return new PdfPTable[] {vRetTable};
    }catch (Exception ex)
    {
      LogManager.error(ex);
      return null;
    }
  }
  
  protected PdfPTable[] buildImageListFromXml(Element aEl)
  {
    Element vSetupEl = aEl.element("Setup");
    // Setup and Dati are both required; a missing one throws NullPointerException. Margin and
    // Spacing must be integers or Integer.parseInt throws; their parsed values are not used by
    // this builder.
    Element vDatiEl = aEl.element("Dati").element("Base");
    if (vDatiEl == null)
      vDatiEl = aEl.element("Dati").element("UiTelbetix");
    
    String vListOrientation = vSetupEl.attributeValue("Direction", "H");
    String vListMargin = vSetupEl.attributeValue("Margin", "5");
    String vListSpacing = vSetupEl.attributeValue("Spacing", "5");
    
    int vListMarginInt = Integer.parseInt(vListMargin);
    int vListSpacingInt = Integer.parseInt(vListSpacing);
    PdfPTable vRetTable = null;
    // Direction H gives one column per Oggetto, so all images share a single row. Any other value
    // gives a one-column table with one image per row.
    if ("H".equalsIgnoreCase(vListOrientation))
    {
      vRetTable = new PdfPTable(vDatiEl.elements("Oggetto").size());
    } else {
      vRetTable = new PdfPTable(1);
    }
    vRetTable.setWidthPercentage(100);
    
    Iterator i =  vDatiEl.elementIterator("Oggetto");
    while (i.hasNext())
    {
      Element vOggEl = (Element)i.next();
      Image vRetImg = null;
      if (vDatiEl != null)
      {
        if (vOggEl != null)
        {
          String vTipo =  vOggEl.attributeValue("Tipo", "");
          String vParametro = vOggEl.attributeValue("Parametro");
          String vCodice = vOggEl.attributeValue("Codice");
          // Unlike buildRawImageFromXml, no ImgPath override is read. The path always comes from
          // Tipo, Parametro and Codice.
          TelbetixImageUtility.initImagePath();
          String vImgPath = TelbetixImageUtility.getImageUrl(vTipo, vParametro, vCodice, "");
      
          Image vImg = null;
          try {
            vImg = Image.getInstance(vImgPath);
            vImg.setAlignment(Image.ALIGN_LEFT);  
            vRetImg = vImg;
          } catch (Exception ex) 
          {
            LogManager.error(ex);
            vRetImg = null;
          }
        } else {
          vRetImg = null;
        }
      }
      
      // Images that fail to load are skipped; in a horizontal row an empty cell takes their place
      // so the row stays complete.
      if (vRetImg != null)
      {
        vRetImg.setAlignment(Image.MIDDLE);
        PdfPCell vCell = new PdfPCell(vRetImg);
        vRetTable.addCell(vCell);
      } else if ("H".equalsIgnoreCase(vListOrientation)) {
        // An empty cell only in horizontal mode. In vertical mode, skipping the image just removes
        // its row.
        vRetTable.addCell("");
      }
    }
    
    return  new PdfPTable[] {vRetTable};
  }
 
  /**
   * Costruisce una tabella dall'elemento XML corrente
   * @param aEl l'elemento con la definizione della matrice da generare
   * @return le tabelle generate
   */
  protected Table[] buildTableFromXml(Element aEl, boolean aSplittedTable)
  {
    // Older variant that builds an iText Table instead of a PdfPTable. It reads the same MAT
    // layout: Setup options, the data source chosen from Dati, columns from Griglia/Colonna and
    // rows from Righe/Riga.
    final  Element vSub = aEl;
    String vTableCellFontType = "Helvetica";
    Element vSetupEl = vSub.element("Setup");     
//  colonne da visualizzare, se indicate nel setup
    ArrayList vColumnsToShow = null;
        
    if (vSetupEl != null)
    {
      String vColumns = vSetupEl.attributeValue("Columns", ""); 
      if (! "".equalsIgnoreCase(vColumns))
      {
        // Columns lists column Cod values separated by "|". A column whose Cod is not listed is
        // forced hidden: with Columns "A|C" and columns A, B, C, only B is hidden and two columns
        // remain visible.
        String[] vColsArr = StringUtility.words(vColumns, "|");
        vColumnsToShow = new ArrayList(Arrays.asList(vColsArr));
        
      }
    }
         
    
    String vSplittedTable = null;
    if (vSetupEl != null)
    {
      vTableCellFontType = "Helvetica";  
      vSplittedTable = vSetupEl.attributeValue("PDFSplit");
    }
    float vFontSize = 8f;
    if (vTableCellFontType.indexOf("-") > -1)
    {
      vTableCellFontType = vTableCellFontType.substring(0, vTableCellFontType.indexOf("-"));
    } 
    
    
    // PDFSplit "Yes" forces splitting. Any other present value disables it. Only an absent
    // attribute falls back to the caller's flag.
    boolean vIsSplittedTable = "Yes".equalsIgnoreCase(vSplittedTable) || (vSplittedTable == null && aSplittedTable);
    Font vCellFont = UIDocGenerator.getBaseFontFromFactory(vTableCellFontType, iGenerator.getFileEncoding(), vFontSize);  
    BaseFont vBaseCellFont = vCellFont.getBaseFont();
    
    
    vSub.attributeValue("Tit", "No tit.");
    
    Element vDataEl = aEl.element("Dati");
    // Data come from the function named in Funzione only when Dati has no child elements;
    // otherwise UiTelbetix is used, then Base.
    if (vDataEl == null)  return null;
    String vFunz = vDataEl.attributeValue("Funzione");
    
    if ( aEl.element("Dati").elements().size() < 1 && vFunz != null) 
    {    // dati da recuperare tramite la funzione
      vDataEl = UIPdfSchGenerator.retrieveXml(vFunz);   
    } else {                                                      // gestione normale  "Tabella"
      vDataEl = aEl.element("Dati").element("UiTelbetix");
      if (vDataEl == null)
        vDataEl = aEl.element("Dati").element("Base");
    }
    
    // When the data come from retrieveXml, the returned element must itself contain Griglia and
    // Righe. A missing Griglia returns null, but a missing Righe throws NullPointerException when
    // its rows are read.
    Element vTableEl = vDataEl;
    Element vGrigliaEl = vTableEl.element("Griglia");
    Element vRigheEl =   vTableEl.element("Righe");
    if (vGrigliaEl == null)
      return null;
    
    ArrayList vColList =     new ArrayList(vGrigliaEl.elements("Colonna"));  // ordinate dalle colonne piu' a sinistra
    ArrayList vRowList =     new ArrayList(vRigheEl.elements("Riga"));
    int      vColsNumber = vColList.size();
    

    String[] vTipCol =   new String[vColsNumber];
    String[] vHideCol =  new String[vColsNumber];
    String[] vTextCol =  new String[vColsNumber];
    float[] vTextColLenght = new float[vColsNumber];
    int vVisibleCols = 0;
    
//  recupero titoli e attributi delle colonne
    
    for (int i = 0; i < vColsNumber; i++)
    {
      Element vCol = (Element)vColList.get(i);
      vHideCol[i] = vCol.attributeValue("IO", "");
      if (vColumnsToShow != null && vColumnsToShow.size() > 0 && !vColumnsToShow.contains( vCol.attributeValue("Cod")))
        vHideCol[i] = "H";
      
      vTipCol[i] = vCol.attributeValue("Ogg", "");
      vTextCol[i] = vCol.attributeValue("Txt", "");

      float vPrevValue = vTextColLenght[i];
      // Initial column width is the header text measured at font size plus 2 (10 points), plus 16
      // points. A header measuring 40 points starts at 56.
      float vToCompareValue = vBaseCellFont.getWidthPoint(vTextCol[i],vFontSize + 2) + 16; 
      vTextColLenght[i] = UIPdfSchGenerator.evaluateMax(vPrevValue, vToCompareValue);
      if (! vHideCol[i].equalsIgnoreCase("H")) {
        vVisibleCols++;
      }   
    }
    
    // With an 8-point font, 40 × (10 / 8) = 50 rows per A4 page, so the average row height is the
    // A4 height divided by 50, about 16.8 points.
    int vRowStep = (int) Math.ceil(40 * (10 / vFontSize));
    final float vRowAverageHeight = PageSize.A4.getHeight() / vRowStep;   // altezza media di una riga
  
    // Rows per page for the actual page size. For an A4 page this is floor(842 / 16.84) = 50. The
    // next line, from a writer position of 300, gives floor(300 / 16.84) = 17 rows left on the
    // current page.
    vRowStep = (int) Math.floor(iGenerator.getDocument().getPageSize().getHeight() / vRowAverageHeight);  // quante righe stanno in una pagina
    
    int vFirtsPageRow =  (int) Math.floor(iGenerator.getActualWriterPosition() / vRowAverageHeight); // quante righe sono disponibili nella pagina corrente
    
    int vStep = 0;
    Table vRetTable = buildCompleteTableFromXml(vColList, vRowList, vVisibleCols, vRowList.size(), vTextCol, vHideCol, vTextColLenght, vTipCol, vStep++, vCellFont);
   
    
    return new Table[] {vRetTable};
  }
  protected Table buildCompleteTableFromXml(ArrayList aColList, ArrayList aRowList, int aVisibleCols,
                                            int aRowsNumber, String[] aTextCol,  String[] aHideCol,
                                            float[] aTextColLenght, String[] aTipCol, int aStep, Font aCellFont)
  {
    float vFontSize = 8f;
    // Default cell colours come from the two colour-code fields, passed through the generator's
    // colour filter so the same rule applies to colour and black-and-white output.
    Color vDftFgColor = iGenerator.getFilteredColor().getColor(TelbetixFormatUtility.colorCodeToColorObj(iFgMatColor));
    Color vDftBgColor = iGenerator.getFilteredColor().getColor(TelbetixFormatUtility.colorCodeToColorObj(iBgMatColor));
    
    Font vCellFont = aCellFont;
    BaseFont vBaseCellFont = vCellFont.getBaseFont();
    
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
      // The table is sized by visible columns only. The header goes in row 0 and data rows at i +
      // 1.
      vTable = new Table(vVisibleCols, vRowsNumber);
    } catch (BadElementException ex2) {
      LogManager.error(ex2);
      return vTable;
    }
    
    try {
      printTableHeader(vColList.size(), vTextCol, vTipCol, vHideCol, vTable);
    } catch (BadElementException ex1) {
      LogManager.error(ex1);
    }
    
    
    vRowList.size();
    for (int i = 0; i < vRowList.size(); i++)
    {
      Color vFgColor = vDftFgColor;
      Color vBgColor = vDftBgColor;
      
      if (i >= vRowList.size()) break; 
      Element vRow = (Element)vRowList.get(i);
      String vField = vRow.attributeValue("Fld", "");
      
      // Empty fields between separators become a space because StringTokenizer drops empty tokens,
      // which would shift later values into the wrong columns. For example "A||C" becomes "A| |C"
      // and yields A, a space, C. A leading separator gets the same treatment through the
      // prepended space.
      vField = StringUtility.replacePattern(vField, "||", "| |");
      vField = StringUtility.replacePattern(vField, "||", "| |");
      if (vField.startsWith("|")) vField = " " + vField;
      
      StringTokenizer vTokenizer = new StringTokenizer(vField, "|");
      for (int j = 0; j < vColList.size(); j++)
      {
        if (! vHideCol[j].equalsIgnoreCase("H"))
        {
          UIStyledPhrase vCellValue = new UIStyledPhrase("");
          String vFieldValue = "";
          vFieldValue = vTokenizer.hasMoreTokens() ? vTokenizer.nextToken() : "";
          
          String vFieldType = vTipCol[j];
          // Widths are measured at 10 points and can only grow the column's running maximum, so
          // the widest header or value wins.
          float vFieldLength = vBaseCellFont.getWidthPoint(vFieldValue,10);
          vTextColLenght[j] = UIPdfSchGenerator.evaluateMax(vTextColLenght[j], vFieldLength);
          
          if (vFieldType.toUpperCase().startsWith("NR"))
          {
            vTable.setAlignment(Table.ALIGN_RIGHT);
          } else if (! "".equalsIgnoreCase(vFieldType)) {
            vTable.setAlignment(Table.ALIGN_LEFT);
          } else {
            vTable.setAlignment(Table.ALIGN_LEFT);
          }
          
          vCellValue.add(new UIStyledPhrase(vFieldValue, vCellFont));
          vTable.setBackgroundColor(vBgColor);
          
          vCellValue.getFont().setColor(vFgColor);
          try{
            // Row index i + 1 because row 0 holds the header written by printTableHeader.
            vTable.addCell(new Cell(vCellValue), (i + 1), j);
          }catch (BadElementException ex)
          {
            LogManager.error(ex);
          }
        } else {
          // A token is consumed for each hidden column too, so the values of later visible columns
          // stay aligned with their columns.
          String s = vTokenizer.hasMoreTokens() ? vTokenizer.nextToken() : "";
        }
       
      }
      
    }
    
    
    int vTotTableWidth = 0;
    for (int i = 0; i < vTextColLenght.length; i++)
    {
      if (! vHideCol[i].equalsIgnoreCase("H"))
      {
        // Sum of the visible columns' widths, truncated to an int after each addition.
        vTotTableWidth =  (int) (vTotTableWidth + vTextColLenght[i]);
      }
    }
    
    
//  calcola la lunghezza delle colonne in percentuale, rispetto alla riga generata
    float [] vWidths = new float[vVisibleCols];
    int j = 0;
    for (int i = 0; i < vHideCol.length; i++)
    {
      if ( ! vHideCol[i].equalsIgnoreCase("H"))
      {
        // Each visible column's share in percent: widths 56 and 144 give a total of 200, so 28 and
        // 72.
        vWidths[j] =  (100f * vTextColLenght[i]/vTotTableWidth);
        j++;
      }
    }
    
    return vTable;
  }
  /**
   * Writes one header cell for each column not marked "H": bold 8-point Times, filtered blue on
   * light grey. Each cell is wrapped in a nested Table and placed in row 0 at the column's index
   * in the full column list.
   */
  private void printTableHeader(int aColsNumber, String[] aTextCol, String[] aTypeCol,String[] aHideCol, Table aTable) throws BadElementException
  {
    aTable.setAlignment(Table.ALIGN_BOTTOM);
    for (int i = 0; i < aColsNumber; i++)
    {
      String vName = aTextCol[i];
      String vFieldType = aTypeCol[i];
      Image vObjImg = null;
      if ( ! aHideCol[i].equalsIgnoreCase("H"))
      {
        
        UIStyledPhrase vColHead = null;
        Font vColFont = FontFactory.getFont("Times", 8, Font.BOLD, iGenerator.getFilteredColor().getColor(Color.blue));
        BaseFont vBaseColFont = vColFont.getBaseFont();
        boolean vVertHeader = false;
        Chunk vHeadChunk = null;
        
        if (vVertHeader) 
        {
          vHeadChunk = UIDocGenerator.getVerticalText(vName, vColFont, 8, 
                                                      iGenerator.getFilteredColor().getColor(Color.blue),  
                                                      iGenerator.getFilteredColor().getColor(Color.lightGray), 
                                                      iGenerator.getDirectContentByte().createTemplate(20,20));   // true --> testo verticale, false --> testo orizzontale
        } else {
          vHeadChunk = new Chunk(vName, vColFont); 
        }

        
        vColHead = new UIStyledPhrase(vHeadChunk);
        
        Cell vColHeadCell = new Cell(vColHead);
        vColHeadCell.setBackgroundColor(iGenerator.getFilteredColor().getColor(Color.lightGray));
        vColHeadCell.setMaxLines(1);
        vColHeadCell.setBorder(Table.NO_BORDER);
        Table vNested = null;
        
        // With vVertHeader fixed to false and vObjImg null, only the plain branch runs and each
        // header is a one-column nested table.
        if (vObjImg != null)
        {
          if (vVertHeader) 
          {
            vNested = new Table(1);
          } else {
            vNested = new Table(2);
            try{
              float vColTextLength = vBaseColFont.getWidthPoint(vName, 10);
              float vIconLength = 16;
              float vTotHeadLength = vColTextLength + vIconLength;
              // Relative widths of icon and text: a 48-point title with the 16-point icon gives
              // 16/64 = 0.25 and 48/64 = 0.75.
              vNested.setWidths(new float[] {vIconLength/vTotHeadLength, vColTextLength/vTotHeadLength});   // larghezze relative di icona e testo
            }catch (Exception ex) {
              LogManager.error(ex);
            }
          }
          
          Cell vObjCell = new Cell(vObjImg);
          vObjCell.setHorizontalAlignment(Table.ALIGN_CENTER);
          vObjCell.setBackgroundColor(iGenerator.getFilteredColor().getColor(Color.lightGray));
          vNested.addCell(vObjCell);
        } else {
          vNested = new Table(1);
        }
        
        vNested.setAlignment(Table.ALIGN_CENTER);
        vNested.addCell(vColHeadCell);
        aTable.addCell(new Cell(vNested),0,i);
      } 
    }
  }
    /**
     * Costruisce le immagini in una nidificazione di tabella, 
     * organizzate dall'elemento XML corrente:
     * 
     * @param aEl l'elemento con gli attributi delle immagini da generare
     * @return la tabella con le immagini
     */
  protected PdfPTable[] buildImagePListFromXml(Element aEl)
  {
    // PDF variant of the image list. Each image sits in its own nested table, optionally with a
    // caption row. Setup and Dati are required, and Margin and Spacing must be integers.
    Element vSetupEl = aEl.element("Setup");
    Element vDatiEl = aEl.element("Dati").element("Base");
    if (vDatiEl == null)
      vDatiEl = aEl.element("Dati").element("UiTelbetix");
    
    String vListOrientation = vSetupEl.attributeValue("Direction", "H");
    String vListMargin = vSetupEl.attributeValue("Margin", "5");
    String vListSpacing = vSetupEl.attributeValue("Spacing", "5");
    // Tabbed defaults to "Si". When on, each image gets a caption row above it holding the Oggetto
    // Testo.
    boolean vIsTabbedImage = (vSetupEl.attributeValue("Tabbed", "Si").equalsIgnoreCase("Si"));
    
    int vListMarginInt = Integer.parseInt(vListMargin);
    int vListSpacingInt = Integer.parseInt(vListSpacing);
    
    PdfPTable vRetTable = null;
    try {
      if ("H".equalsIgnoreCase(vListOrientation))
      {
        vRetTable = new PdfPTable(vDatiEl.elements("Oggetto").size());
      } else {
        vRetTable = new PdfPTable(1);
      }
      vRetTable.setWidthPercentage(100);
    }catch (Exception ex)
    {
      LogManager.error(ex);
      return null;
    }
    
    // Available height and width of the page's content area, from the document's top and right
    // edges minus the bottom and left margins.
    float vDocHeightAvailable = iGenerator.getDocument().top() - iGenerator.getDocument().bottomMargin();
    float vDocWidthAvailable = iGenerator.getDocument().right() - iGenerator.getDocument().leftMargin();
    
    Iterator i =  vDatiEl.elementIterator("Oggetto");
    while (i.hasNext())
    {
      Element vOggEl = (Element)i.next();
      
      
      String vTipo =  vOggEl.attributeValue("Tipo", "");
      String vParametro = vOggEl.attributeValue("Parametro");
      String vTesto = vOggEl.attributeValue("Testo");
      String vCodice = vOggEl.attributeValue("Codice");
      Image vRetImg = null;
      
      if (vDatiEl != null)
      {
        if (vOggEl != null)
        {
          String vImgPath = null;
          // When Tipo and Parametro are both empty, Codice is taken as the image path itself. A
          // missing Parametro is null, fails this test and falls through to the built URL.
          if ("".equalsIgnoreCase(vTipo) && "".equalsIgnoreCase(vParametro)) 
          {
            vImgPath = vCodice;
          } else {
            TelbetixImageUtility.initImagePath();
            vImgPath = TelbetixImageUtility.getImageUrl(vTipo, vParametro, vCodice, "");
          }
      
          Image vImg = null;
          try {
            vImg = Image.getInstance(vImgPath);
            vImg.setAlignment(Image.MIDDLE);  
            vRetImg = vImg;
          } catch (Exception ex) 
          {
            LogManager.error(ex);
            vRetImg = null;
          }
        } else {
          vRetImg = null;
        }
      }
      
      if (vRetImg != null)
      {
        try{        
          // The fit flag scales each image to its cell width, which in horizontal mode is the page
          // width divided by the number of Oggetto elements.
          PdfPCell vCell = new PdfPCell(vRetImg, true);
          vCell.setPadding(vListMarginInt);
          vCell.setPaddingBottom(vListSpacingInt);
          vCell.setPaddingLeft(vListSpacingInt);
          vCell.setPaddingRight(vListSpacingInt);
          vCell.setPaddingTop(vListSpacingInt);
          PdfPTable vTableCell = new PdfPTable(1);
    
          if (vIsTabbedImage)
          {
            PdfPCell vTabCell = new PdfPCell(new Phrase(vTesto));
            vTableCell.addCell(vTabCell);
          }
          vTableCell.addCell(vCell);
          vTableCell.setWidthPercentage(100f);
          // Images that fail to load are skipped with no placeholder cell, unlike the non-PDF
          // image list.
          vRetTable.addCell(new PdfPCell(vTableCell));
          vRetTable.setWidthPercentage(100);
        }catch (Exception ex) {
          LogManager.error(ex);
        }
      }
    }
    return new PdfPTable[] {vRetTable};
  }
  
  
  
  /**
   * Costruisce le tabelle per il sottoelemento della sezione corrente
   * (IMG, LAB, IML, MAT, HTM, PDF, TXT, CHA, TRA, DYN, SCH)
   * @param aElement
   * @param aSectionTitleText
   * @return
   * @throws BadElementException
   */
  public PdfPTable[] elaborateXmlSectionElement(Element aElement, UIStyledParagraph aSectionTitleText) throws BadElementException
  {
    
    boolean vRetIfAddChapter = true;
    Element vSubEl = aElement;
    Section vSection = null;
    UIStyledPhrase vUIPdfPhrase = null;
    PdfPCell vCell = null;
    PdfPTable[] vElToAdd = null;
    UIStyledParagraph[] vTmpElToAdd = null;
    
 
    // Serialised once here: it becomes the text of unmanaged paragraphs and the DYN and SCH debug
    // output.
    String vXmlString = vSubEl.asXML();   // x eventuali debuggaggi
    
    String vSubTit = vSubEl.attributeValue("Tit", "No Sez. Tit");  
    
    
    // A title of "*NONE" in any letter case means no title and is blanked.
    if ("*NONE".equalsIgnoreCase(vSubTit))
    {
      LogManager.logSYSOUT("vSubTit= *NONE ---> lo sbianco");
      vSubTit = "";
    }
    
    if (vSubEl != null && vSubEl.elements().size() > 0)
    {
      // Reads the first child only for logging; an element with no children is not logged.
      LogManager.logSYSOUT("vSubEl= " +  ((Element)vSubEl.elements().get(0)).getName());
    }
    
    // Only the first matching tag in this order is processed: IMG, LAB, IML, MAT, HTM or PDF, TXT,
    // CHA, TRA, DYN, SCH, Sez. A child holding both IMG and LAB renders only the image.
    if (vSubEl.element("IMG") != null)
    {
      vElToAdd = buildImageFromXml(vSubEl.element("IMG"));
    } else if (vSubEl.element("LAB") != null) {
      vElToAdd = buildLabelFromXml(vSubEl.element("LAB"));
      
    } else if (vSubEl.element("IML") != null) {
      // IML outside RTF and HTML output uses the PdfPTable builder with padding and captions. RTF
      // and HTML use the simpler list builder.
      if (iGenerator.getDocumentType() != UIDocGenerator.RTF && iGenerator.getDocumentType() != UIDocGenerator.HTM)  
      {
        vElToAdd = buildImagePListFromXml(vSubEl.element("IML"));
      } else {
        vElToAdd = buildImageListFromXml(vSubEl.element("IML"));
      }
    } else if (vSubEl.element("MAT") != null) { 
      boolean vSplittedTable = iGenerator.isSplittedTable();
      
      // Both branches call buildPTableFromXml. Only for non-RTF, non-HTML output are its
      // exceptions caught, logged and turned into a null result; otherwise they propagate to the
      // caller.
      if (iGenerator.getDocumentType() != UIDocGenerator.RTF && iGenerator.getDocumentType() != UIDocGenerator.HTM) 
      {
        try {
          vElToAdd = buildPTableFromXml(vSubEl.element("MAT"), false);
        } catch (Exception ex) {
          LogManager.error(ex);
        }
      } else {
        vElToAdd = buildPTableFromXml(vSubEl.element("MAT"), false);
      }

      
      
    } else if (vSubEl.element("HTM") != null || vSubEl.element("PDF") != null)
    {
//    link a documenti esterni (HTM e/o PDF)
      
      Element vSubSezEl = vSubEl.element("HTM");
      // HTM is preferred when the child holds both HTM and PDF.
      if (vSubSezEl == null)
        vSubSezEl = vSubEl.element("PDF");

      Element vDatiEl = (vSubSezEl != null) ? vSubSezEl.element("Dati") : null;
      
      if (vDatiEl != null)
      {
        Element vUIDocEl = vDatiEl.element("UIDoc");
        if (vUIDocEl != null)
        {
         Element vLinksEl = vUIDocEl.element("Links");            
         
         if (vLinksEl != null)
         {
           Element vLinkSingleEl = vLinksEl.element("Link");
           
           if (vLinkSingleEl != null)
           {
             String vLinkAttr = vLinkSingleEl.attributeValue("URL", "");
             // A non-empty Link URL is passed to the generator's decodeDEC as the K parameter of a
             // link command. An empty URL leaves the result null, so nothing is shown.
             if (!"".equalsIgnoreCase(vLinkAttr))
               vTmpElToAdd = iGenerator.decodeDEC("T(J1) P(PATHFILE) K(" + vLinkAttr + ") O(GK)");
           } else {
             vTmpElToAdd = iGenerator.getUnmanagedParagraph(vXmlString);
           }
         } else {
           vTmpElToAdd = iGenerator.getUnmanagedParagraph(vXmlString);
         }
        } else {
          // Without UIDoc, a Base child means plain text built by the generator. Any other Dati
          // content is shown as an unmanaged paragraph.
          if (vDatiEl.element("Base") != null)
          {
            vTmpElToAdd = iGenerator.buildTextFromXml(vSubSezEl);
          } else {
            vTmpElToAdd = iGenerator.getUnmanagedParagraph(vXmlString);
          }
        }
      } else {
        vTmpElToAdd = iGenerator.getUnmanagedParagraph(vXmlString);
      }
      
    } else if (vSubEl.element("TXT") != null)
    {
      vTmpElToAdd = iGenerator.buildTextFromXml(vSubEl.element("TXT"));
    } else if (vSubEl.element("CHA") != null)
    {
      Element vLocalEl = vSubEl.element("CHA");
      if (iGenerator.getDocumentType() != UIDocGenerator.RTF && iGenerator.getDocumentType() != UIDocGenerator.HTM) 
      {
        vElToAdd = buildPChartFromXml(vSubEl.element("CHA"));
      } else {
        vElToAdd = buildChartFromXml(vSubEl.element("CHA"));
      }
    } else if (vSubEl.element("TRA") != null)
    {
      // TRA outside RTF and HTML is built by the generator's tree builder. RTF and HTML use the
      // local recursive buildPTreeFromXml.
      if (iGenerator.getDocumentType() != UIDocGenerator.RTF && iGenerator.getDocumentType() != UIDocGenerator.HTM) 
      {
        vElToAdd = iGenerator.buildPTreeFromXml(vSubEl.element("TRA"), null);
      } else {
        vElToAdd = buildPTreeFromXml(vSubEl.element("TRA"));
      }
    } else if (vSubEl.element("DYN") != null)
    {
      LogManager.logSYSOUT("DYN= " + vXmlString);
      // DYN requires a Dati child or a NullPointerException is thrown. Its content is never
      // rendered: debug mode shows the raw XML, otherwise a fixed "Elemento non gestito"
      // paragraph.
      Element vDataEl = vSubEl.element("DYN").element("Dati");
      String vFunz = vDataEl.attributeValue("Funzione");
     
      UIStyledParagraph vPar  = null;
      if (MainApplication.DEBUG)
      {
        vPar = new UIStyledParagraph(vXmlString);
      } else {
        vPar = new UIStyledParagraph(new UIStyledPhrase("Elemento non gestito", UIPdfSchGenerator.FONT_SECTION_TITLE));
      }
      vTmpElToAdd = new UIStyledParagraph[] {vPar};
    } else if (vSubEl.element("SCH") != null)
    {
      Element vDataEl = vSubEl.element("SCH").element("Dati");
      String vFunz = vDataEl.attributeValue("Funzione");
      // Nested SCH cards are not followed. Debug mode shows a notice plus the XML; otherwise an
      // empty array means nothing is added.
      if (MainApplication.DEBUG)
      {
        vTmpElToAdd =  new UIStyledParagraph[] {new UIStyledParagraph("Richiesta ricorsiva di scheda."), new UIStyledParagraph(vXmlString)};
      } else {
        vTmpElToAdd = new UIStyledParagraph[0];
      }
    } else if (vSubEl.element("Sez") != null)
    {    // è una sotto-sotto sezione...
      
    } else {
      if (MainApplication.DEBUG)
      {
        vUIPdfPhrase = new UIStyledPhrase("Elemento non riconosciuto", UIPdfSchGenerator.FONT_SECTION_TITLE);
        vTmpElToAdd = new UIStyledParagraph[] {new UIStyledParagraph(vUIPdfPhrase)};
      } else {
        vElToAdd = null;
      }
    }
    
    
    // Paragraph results are wrapped one per borderless single-cell table, so every caller receives
    // only PdfPTable arrays.
    if (vTmpElToAdd != null)
    {
       vElToAdd = new PdfPTable[vTmpElToAdd.length];
       for (int i = 0; i < vTmpElToAdd.length; i++)
       {
         UIStyledParagraph paragraph = vTmpElToAdd[i];
         
         vElToAdd[i] = new PdfPTable(1);                        // una sola cella per ogni paragrafo
         vElToAdd[i].getDefaultCell().setBorder(PdfPCell.NO_BORDER);
         vElToAdd[i].addCell(paragraph);
       }
    }

    return vElToAdd;
  }

/**
 * Costruisce una tabella PdfPTable dall'elemento XML corrente;
 * i valori delle celle di ogni riga sono separati da |
 * @param aEl
 * @param aSplittedTable
 * @return
 */
protected PdfPTable[] buildPTableFromXml(Element aEl, boolean aSplittedTable)
{
  // Same MAT reading as buildTableFromXml: Columns in Setup hides unlisted columns, Funzione
  // supplies data only when Dati has no children, and Griglia is required while a missing Righe
  // throws NullPointerException.
  final  Element vSub = aEl;
  String vTableCellFontType = "Helvetica";
  Element vSetupEl = vSub.element("Setup");     
//colonne da visualizzare, se indicate nel setup
  ArrayList vColumnsToShow = null;
      
  if (vSetupEl != null)
  {
    String vColumns = vSetupEl.attributeValue("Columns", ""); 
    if (! "".equalsIgnoreCase(vColumns))
    {
      String[] vColsArr = StringUtility.words(vColumns, "|");
      vColumnsToShow = new ArrayList(Arrays.asList(vColsArr));
      
    }
  }
       
  
  String vSplittedTable = null;
  if (vSetupEl != null)
  {
    vTableCellFontType = "Helvetica";  
    vSplittedTable = vSetupEl.attributeValue("PDFSplit");
  }
  float vFontSize = 8f;
  if (vTableCellFontType.indexOf("-") > -1)
  {
    vTableCellFontType = vTableCellFontType.substring(0, vTableCellFontType.indexOf("-"));
  } 
  
  // PDFSplit "Yes" forces splitting, any other present value disables it, and only an absent
  // attribute uses the flag passed in.
  boolean vIsSplittedTable = "Yes".equalsIgnoreCase(vSplittedTable) || (vSplittedTable == null && aSplittedTable);
  Font vCellFont = UIDocGenerator.getBaseFontFromFactory(vTableCellFontType, iGenerator.getFileEncoding(), vFontSize);
  BaseFont vBaseCellFont = vCellFont.getBaseFont();
  
  vSub.attributeValue("Tit", "No tit.");
  
  Element vDataEl = aEl.element("Dati");
  if (vDataEl == null)  return null; 
  String vFunz = vDataEl.attributeValue("Funzione");
  
  if ( aEl.element("Dati").elements().size() < 1 && vFunz != null) 
  {    // dati da recuperare tramite la funzione
    vDataEl = UIPdfSchGenerator.retrieveXml(vFunz);   
  } else {                                                      // gestione normale  "Tabella"
    vDataEl = aEl.element("Dati").element("UiTelbetix");
    if (vDataEl == null)
      vDataEl = aEl.element("Dati").element("Base");
  }
  
  Element vTableEl = vDataEl;
  Element vGrigliaEl = vTableEl.element("Griglia");
  Element vRigheEl =   vTableEl.element("Righe");
  if (vGrigliaEl == null)
    return null;
  
  ArrayList vColList =     new ArrayList(vGrigliaEl.elements("Colonna"));  // ordinate dalle colonne piu' a sinistra
  ArrayList vRowList =     new ArrayList(vRigheEl.elements("Riga"));
  int      vColsNumber = vColList.size();
  
  String[] vTipCol =   new String[vColsNumber];
  String[] vHideCol =  new String[vColsNumber];
  String[] vTextCol =  new String[vColsNumber];
  float[] vTextColLenght = new float[vColsNumber];
  int vVisibleCols = 0;
  
//recupero titoli e attributi delle colonne
  
  for (int i = 0; i < vColsNumber; i++)
  {
    Element vCol = (Element)vColList.get(i);
    vHideCol[i] = vCol.attributeValue("IO", "");
    if (vColumnsToShow != null && vColumnsToShow.size() > 0 && !vColumnsToShow.contains( vCol.attributeValue("Cod")))
      vHideCol[i] = "H";
    
    vTipCol[i] = vCol.attributeValue("Ogg", "");
    vTextCol[i] = vCol.attributeValue("Txt", "");
    
    
    float vPrevValue = vTextColLenght[i];
    // Starting width of each column: header width at 10 points plus 16 points, for example 40 + 16
    // = 56.
    float vToCompareValue = vBaseCellFont.getWidthPoint(vTextCol[i],vFontSize + 2) + 16; 
    vTextColLenght[i] = UIPdfSchGenerator.evaluateMax(vPrevValue, vToCompareValue);
    if (! vHideCol[i].equalsIgnoreCase("H")) {
      vVisibleCols++;
    }   
  }
  
  
  int vStep = 0;     
  // vStep++ passes 0.
  PdfPTable vRetTable = buildCompletePTableFromXml(vColList, vRowList, vVisibleCols, vRowList.size(), vTextCol, vHideCol, vTextColLenght, vTipCol, vStep++, vCellFont);
  vRetTable.setWidthPercentage(100);
  
  return new PdfPTable[] {vRetTable};
}
protected PdfPTable buildCompletePTableFromXml(ArrayList aColList, ArrayList aRowList, int aVisibleCols,
                                              int aRowsNumber, String[] aTextCol,  String[] aHideCol,
                                              float[] aTextColLenght, String[] aTipCol, int aStep, Font aCellFont)
{
  float vFontSize = 8f;
  Color vDftFgColor = iGenerator.getFilteredColor().getColor(TelbetixFormatUtility.colorCodeToColorObj(iFgMatColor));
  Color vDftBgColor = iGenerator.getFilteredColor().getColor(TelbetixFormatUtility.colorCodeToColorObj(iBgMatColor));
  
  Font vCellFont = aCellFont;
  BaseFont vBaseCellFont = vCellFont.getBaseFont();
  
  ArrayList vColList = aColList;
  ArrayList vRowList = aRowList;
  int vVisibleCols = aVisibleCols;
  int vRowsNumber = aRowsNumber;
  String[] vTextCol = aTextCol;
  String[] vHideCol = aHideCol;
  String[] vTipCol = aTipCol;
  
  
  PdfPTable vTable = null;
  
  // PdfPTable fills cells row by row in the order they are added. The header fills the first row,
  // and each data row must then add exactly one cell per visible column for the grid to stay
  // aligned.
  vTable = new PdfPTable(vVisibleCols);
  
  try {
    printPTableHeader(vColList.size(), vTextCol, vTipCol, vHideCol, vTable);
  } catch (BadElementException ex1) {
    LogManager.error(ex1);
  }
  
  
  vRowList.size();
  for (int i = 0; i < vRowList.size(); i++)
  {
    Color vFgColor = vDftFgColor;
    Color vBgColor = vDftBgColor;
    
    if (i >= vRowList.size()) break; 
    Element vRow = (Element)vRowList.get(i);
    String vField = vRow.attributeValue("Fld", "");
    
    vField = StringUtility.replacePattern(vField, "||", "| |");
    vField = StringUtility.replacePattern(vField, "||", "| |");
    // Empty fields become a space so StringTokenizer does not skip them. "A||C" becomes "A| |C",
    // giving A, a space and C, and a leading separator gets a space in front of it.
    if (vField.startsWith("|")) vField = " " + vField;
    
    StringTokenizer vTokenizer = new StringTokenizer(vField, "|");
    for (int j = 0; j < vColList.size(); j++)
    {
      if (! vHideCol[j].equalsIgnoreCase("H"))
      {
        UIStyledPhrase vCellValue = new UIStyledPhrase("");
        String vFieldValue = "";
        vFieldValue = vTokenizer.hasMoreTokens() ? vTokenizer.nextToken() : "";
        
        String vFieldType = vTipCol[j];
        float vFieldLength = vBaseCellFont.getWidthPoint(vFieldValue,10);
        
        if (vFieldType.toUpperCase().startsWith("NR") || ! "".equalsIgnoreCase(vFieldType))
        {}
        
        // Values are trimmed, so the space placeholders for empty fields print as empty cells.
        vCellValue.add(new UIStyledPhrase(vFieldValue.trim(), vCellFont));  
        vCellValue.getFont().setColor(vFgColor);  
 
        vTable.addCell(new PdfPCell(vCellValue));  
      } else {
        // Tokens of hidden columns are still read and discarded so later values stay in their own
        // columns.
        String s = vTokenizer.hasMoreTokens() ? vTokenizer.nextToken() : "";
      }
    }
    
  }
  
  
  if (vTable != null) 
  {
    // With row splitting off, each row is kept whole when the table breaks across pages.
    vTable.setSplitRows(false);
  }
  
  return vTable;
}
/**
 * Adds one header cell per visible column, in column order, as the first row of the table. Titles
 * use bold 8-point Times in filtered blue on light grey, with no wrapping so each title stays on
 * one line.
 */
private void printPTableHeader(int aColsNumber, String[] aTextCol, String[] aTypeCol,String[] aHideCol, PdfPTable aTable) throws BadElementException
{
  for (int i = 0; i < aColsNumber; i++)
  {
    String vName = aTextCol[i];
    String vFieldType = aTypeCol[i];
    Image vObjImg = null;
    if ( ! aHideCol[i].equalsIgnoreCase("H"))
    {
      
      UIStyledPhrase vColHead = null;
      Font vColFont = FontFactory.getFont("Times", 8, Font.BOLD, iGenerator.getFilteredColor().getColor(Color.blue));
      BaseFont vBaseColFont = vColFont.getBaseFont();
      boolean vVertHeader = false;
      Chunk vHeadChunk = null;
      
      if (vVertHeader) 
      {
        vHeadChunk = UIDocGenerator.getVerticalText(vName, vColFont, 8, 
                                                    iGenerator.getFilteredColor().getColor(Color.blue),  
                                                    iGenerator.getFilteredColor().getColor(Color.lightGray), 
                                                    iGenerator.getDirectContentByte().createTemplate(20,20));   // true --> testo verticale, false --> testo orizzontale
      } else {
        vHeadChunk = new Chunk(vName, vColFont); 
      }
      
      vColHead = new UIStyledPhrase(vHeadChunk);
      
      PdfPCell vColHeadCell = new PdfPCell(vColHead);
      vColHeadCell.setBackgroundColor(iGenerator.getFilteredColor().getColor(Color.lightGray));
      vColHeadCell.setNoWrap(true);
      PdfPTable vNested = null;
      
      // With vObjImg always null, each header ends up as a one-column nested table holding only
      // the title cell.
      if (vObjImg != null)
      {
        if (vVertHeader) 
        {
          vNested = new PdfPTable(1);
        } else {
          vNested = new PdfPTable(2);
          try{
            float vColTextLength = vBaseColFont.getWidthPoint(vName, 10);
            float vIconLength = 16;
            float vTotHeadLength = vColTextLength + vIconLength;
            // Relative widths of icon and text: a 48-point title with a 16-point icon gives 0.25
            // and 0.75.
            vNested.setWidths(new float[] {vIconLength/vTotHeadLength, vColTextLength/vTotHeadLength});   // larghezze relative di icona e testo
          }catch (Exception ex) {
            LogManager.error(ex);
          }
        }
        
        PdfPCell vObjCell = new PdfPCell(vObjImg);
        vObjCell.setHorizontalAlignment(PdfPTable.ALIGN_CENTER);
        vObjCell.setBackgroundColor(iGenerator.getFilteredColor().getColor(Color.lightGray));
        vNested.addCell(vObjCell);
      } else {
        vNested = new PdfPTable(1);
      }
      
      vNested.addCell(vColHeadCell);
      vNested.setWidthPercentage(100f);
      aTable.addCell(new PdfPCell(vNested));
      aTable.setWidthPercentage(100);
    } 
  }
}
/**
 * Crea una tabella per visualizzare strutture ad albero:
 * una riga per ogni elemento <Oggetto>, con a fianco la tabella dei suoi figli, costruita ricorsivamente.
 * @throws BadElementException
 */
protected PdfPTable[] buildPTreeFromXml(Element aEl) throws BadElementException
{
  // Two-column tree: each Oggetto gets a left cell with its icon and description and a right cell
  // holding its own children's table, built by recursion. A node without Oggetto children gets a
  // right cell wrapping an empty table, and depth follows the nesting of the XML.
  PdfPTable vRetTable = new PdfPTable(2);
  String        vNome, vTipo, vParametro, vCodice, vDescrizione;
  Element vXmlObjPadre = null;
  Element vXmlObjDati = null;
  
  if (aEl != null)
    vXmlObjDati = aEl.element("Dati");
  vXmlObjPadre = null;
  if (vXmlObjDati != null)
  {
    // Nodes are read from Dati/Base first, then Dati/UiTelbetix.
    vXmlObjPadre = vXmlObjDati.element("Base");
  }
  if (vXmlObjPadre == null && vXmlObjDati != null)
    vXmlObjPadre = vXmlObjDati.element("UiTelbetix");   
  
  // With no Dati, Base or UiTelbetix the element itself is searched, which is how recursion reads the
  // Oggetto children of an Oggetto.
  if (vXmlObjPadre == null)
    vXmlObjPadre = aEl;   
  
  if (vXmlObjPadre != null)
  {
    for (Iterator i = vXmlObjPadre.elementIterator("Oggetto"); i.hasNext(); )
    {
      Element vXmlObj = (Element)i.next();      
      vNome = vXmlObj.attributeValue("Nome", "");
      vTipo =  vXmlObj.attributeValue("Tipo", "");
      vParametro = vXmlObj.attributeValue("Parametro", "");
      vCodice = vXmlObj.attributeValue("Codice", "");
      vDescrizione = vXmlObj.attributeValue("Testo", "");
      
      TelbetixImageUtility.initImagePath();
      // Icons are resolved through TelbetixIconUtility, but the path is initialised through
      // TelbetixImageUtility.
      String vImgPath = TelbetixIconUtility.getIconUrl(vTipo, vParametro, vCodice, "");   
      
      Color vBgColor = iGenerator.getFilteredColor().getColor(Color.white);
      Color vFgColor = iGenerator.getFilteredColor().getColor(Color.black);
      
      // Tipo "NR" gives the special object background with blue text. Any other non-empty Tipo
      // gives the special background with black text. An empty Tipo gives white with black.
      if ("NR".equalsIgnoreCase(vTipo))
      {
        vBgColor = UIPdfSchGenerator.BG_TELBETIX_OGG_COLOR;
          vFgColor = iGenerator.getFilteredColor().getColor(Color.blue);
      } else if (! "".equalsIgnoreCase(vTipo))
      {
        vBgColor = UIPdfSchGenerator.BG_TELBETIX_OGG_COLOR;
        vFgColor = iGenerator.getFilteredColor().getColor(Color.black);
      } else {
        vBgColor = iGenerator.getFilteredColor().getColor(Color.white);
        vFgColor = iGenerator.getFilteredColor().getColor(Color.black);
      }
      UIStyledPhrase vCellValue = null;
      
      Image vObjImg = null;
      try 
      {
        vObjImg = Image.getInstance(vImgPath);
        // The icon is placed inline, lowered 5 points to sit on the text line. If it cannot load,
        // the cell shows only the description.
        vCellValue = new UIStyledPhrase(new Chunk(vObjImg, 0f, -5f));
      } catch (Exception ex) {
        LogManager.error(ex);
        vCellValue = new UIStyledPhrase("");
      }
      
      // The description follows the icon after a space, in 6-point Helvetica in the row's text
      // colour.
      vCellValue.add(new UIStyledPhrase(" " +  vDescrizione, FontFactory.getFont("Helvetica", 6, Font.NORMAL, vFgColor)));
      
      PdfPCell vCell = new PdfPCell(vCellValue);
      vCell.setBackgroundColor(vBgColor);
      vRetTable.addCell(vCell);
//      ricorsione sui figli dell'oggetto
      vRetTable.addCell(new PdfPCell(buildPTreeFromXml(vXmlObj)[0]));
    }
    
    vRetTable.setWidthPercentage(100);
  }
  return  new PdfPTable[] {vRetTable};
}



/**
 * Has an empty body; running the class does nothing.
 */
public static void main(String[] args) 
{

}
}
