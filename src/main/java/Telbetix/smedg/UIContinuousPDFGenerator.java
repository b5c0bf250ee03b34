package Telbetix.smedg;

import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smedg.utility.TableFromFunctionResponse;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uireportmodule.ReportUtility;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Generatore di PDF a flusso continuo: il corpo del documento (BDY) viene scritto di seguito,
 * con salto pagina automatico quando lo spazio residuo non basta.
 * Le istruzioni BOX, ROX, RTX, BTX e BDY vengono gestite qui, NPG segnala un salto pagina
 * da ignorare, le altre istruzioni vengono delegate a UIPDFGenerator.
 */
public class UIContinuousPDFGenerator extends UIPDFGenerator{
    /**true se il CCSID dell'applicazione &egrave; 1388 (charset cinese).*/
    public static final boolean CHINA_MODE = (MainApplication.getCCSID() == 1388);

    /**=false in condizioni normali: abilita/disabilita scrittura su console di eventi interni.*/
    public static final boolean DEBUG = false;

    /**Valore in pixel della coordinata X del punto in cui va stampato il prossimo oggetto,
     * misurata dal bordo sinistro della pagina.*/
    private float iXPointer = 0.0f;
    /**Valore in pixel della coordinata Y del punto in cui va stampato il prossimo oggetto,
     * misurata dal bordo sotto della pagina.*/
    private float iYPointer = PageSize.A4.getHeight();

    /**Valore in pixel presunto della coordinata Y del punto in cui andrà stampato il prossimo oggetto,
     * misurata dal bordo sotto della pagina. E' un aiuto per prevedere in quale pagina sarà stampato l&apos;oggetto.*/
    private float iTempYPointer = PageSize.A4.getHeight();

    /**Distanza in pixel della riga superiore del corpo del documento dal bordo sotto di un foglio.*/
    private float iBodyYTop = iTempYPointer;

    /**Distanza in pixel della riga inferiore del corpo del documento dal bordo sotto di un foglio.
     * (valore di default è 0)*/
    private float iBodyYBase = 0f;

    /**Griglia con i dati di layout delle istruzioni elaborate.*/
    public static UIGridXmlObject XML_LAYOUT_DATA = null;
    
    /**Y di riferimento per il ricalcolo del delta quando un salto pagina viene ignorato:
     * viene posta alla Y superiore del corpo a ogni BDY e aggiornata dopo ogni scrittura RTX/BTX.*/
    float iIgnoredNewPagePointer = 0f;
    
    /**Utilizzata per capire quando si scrive la prima BDY in modo da non fare il salto pagina
     * alla sua prima elaborazione.*/
    private boolean iIsFirstBdy = true;

    /**Contatore BDY elaborate finora.*/
    private int iBdyElaborated = 0;

    /**Indica la codifica in ingresso
     * @return codifica dei file.*/
    public String getEncodingFile() {
        return MainApplication.ENCODING;
    }/**getEncodingFile*/
    /**Indica la codifica con la quale si tenterà di creare il font.
     * 
     * @return codifica del font.
     */
    public static String getENCODING_FONT(){
        return ReportUtility.getFontEncoding();
    }/**getEncodingFont*/
    /**Costruttore
     * 
     * @param aOrientamento Descrizione nella super().
     * @param aFormato Descrizione nella super().
     * @param aIsInvFromAS Descrizione nella super().
     */
    public UIContinuousPDFGenerator(String aOrientamento, String aFormato, boolean aIsInvFromAS) {
        super(aOrientamento, aFormato, aIsInvFromAS);

        // The footer margin position starts at 0 for the continuous layout.
        iTopFooterMarginPosition = 0;
        //inizializzo la griglia dei dati di layout
        initXmlLayoutData();

    }
    
    /**Utilizzata per settare il documento.
     * Valorizza anche i due puntatori di scrittura sull'altezza della pagina.
     * 
     * @param aDoc Documento
     */
    @Override
    public void setDocument(Document aDoc){
        super.setDocument(aDoc);
        // Both pointers start at the full page height, which is the top edge, because Y is
        // measured from the bottom.
        iYPointer = getDocument().getPageSize().getHeight();
        iTempYPointer = getDocument().getPageSize().getHeight();

        printlnLog(getClass().getName() + ": Valorizzati puntatori di scrittura");
    }    
    /**Interpreta il vettore che contiene l&apos;istruzione per la creazione del basilare pezzetto di struttura.
     * BOX, ROX, RTX e BTX con altezza automatica e BDY vengono gestite qui, NPG segnala
     * un salto pagina da ignorare, le altre istruzioni vengono passate alla super().
     * 
     * @param aData Vettore di dati da convertire in un Document.
     * @param aDocu Documento in cui scrivere.
     * @return Ritorna sempre aDocu.
     */
    @Override
    public Document chewDataStruct(Vector aData, Document aDocu) {

        Document vDocument = aDocu;

        //verifico di avere dati
        if (aData == null)
            return vDocument;

        // An empty vector is returned unchanged, because there is no operation code to read.
        if (aData.size() < 1)
            return(aDocu);

        //isolo il primo elemento del vettore contenente l'istruzione
        String vOperation = (String)aData.elementAt(0);

        if(vOperation.equalsIgnoreCase("BOX") || vOperation.equalsIgnoreCase("ROX")
        || vOperation.equalsIgnoreCase("RTX") || vOperation.equalsIgnoreCase("BTX")) {
            String vFontType = (String)aData.elementAt(1);
            String vFontDim = (String)aData.elementAt(2);
            String vFontStyle = (String)aData.elementAt(3);
            String vFontColour = (String)aData.elementAt(4);
            String vLeading = (String)aData.elementAt(5);
           String vOverlayPath= (String)aData.elementAt(9);
               vOverlayPath=vOverlayPath.trim();
            String vContent = (String)aData.elementAt(9);
            String vBorderColour = (String)aData.elementAt(7);
            String vBgColour = (String)aData.elementAt(8);
            String vAlignText= (String)aData.elementAt(12);
            String vAutoHeight= (String)aData.elementAt(11);
            // Tables are stretched to the box width only when element 14 is "1".
            boolean vStretchToWidth  = ("1".equalsIgnoreCase((String)aData.elementAt(14)));
            String vColumnCalcMode  = ((String)aData.elementAt(15));
            Vector vThisLineFormat = makeFormatVector(vFontType, vFontDim, vFontStyle, vFontColour, vLeading, vBorderColour, vBgColour, ".", vAutoHeight,vAlignText);

            Vector vFormat = vThisLineFormat;

            //rileggo font, colori e leading dal vettore di formato
            vFontType = (String)vFormat.elementAt(1);
            vFontDim = (String)vFormat.elementAt(2);
            vFontStyle = (String)vFormat.elementAt(3);
            //colore del testo in formato Color
            Color vColorFont = (Color)vFormat.elementAt(4);
            vLeading = (String)vFormat.elementAt(5);
            vOverlayPath= (String)vFormat.elementAt(9);
               vOverlayPath=vOverlayPath.trim();
            //in formato grafico
            Color vColorBorder = (Color)vFormat.elementAt(7);
            //in formato grafico
            Color vColorBg = (Color)vFormat.elementAt(8);
            // An unrecognised alignment falls back to left.
            int vAlignment = getAlignment((String) vFormat.elementAt(12), Element.ALIGN_LEFT);

            //se il testo del Rettangolo deve adattarsi al contenuto
            if(!"X".equalsIgnoreCase(vAutoHeight))
               super.chewDataStruct(aData, aDocu);
            else {
            float[] vCoordArr = new float[] {0, 0, 0, 0};
            StringTokenizer vTok = parseCoordinates(vContent, vCoordArr,this);

               //riduco il box di un pixel per lato
               int vLimit0Agg = 1;
               int vLimit1Agg = 1;
               int vLimit2Agg = 1;
               int vLimit3Agg = 1;


            // The box is shrunk by one pixel on each side. For example, coordinates 10,20,110,60
            // become 11,21,109,59.
            int vStartX = (int)vCoordArr[0] + vLimit0Agg;
            int vStartY = (int)vCoordArr[1] + vLimit1Agg;
            int vEndX = (int)vCoordArr[2] - vLimit2Agg;
            int vEndY = (int)vCoordArr[3] - vLimit3Agg;

            //cerco il testo (e per BOX/ROX la posizione del titolo) dopo le coordinate
               String vTitle = "";
               String vTitlePos="HIGH";
               if (vOperation.equalsIgnoreCase("BOX") || vOperation.equalsIgnoreCase("ROX")) {
                  try {
                     // Both the title and its position are optional. A missing position token
                     // defaults to HIGH.
                     vTitle = vTok.nextToken();
                  } catch (Exception vE) {}
                  try {
                     vTitlePos = vTok.nextToken();
                  } catch (Exception vE) {vTitlePos = "HIGH";}
               } else if (vOperation.equalsIgnoreCase("BTX") || vOperation.equalsIgnoreCase("RTX")) {
                  //tengo l'ultimo token fino a fine riga come testo
                  while(vTok.hasMoreTokens()) {
                     // Passing "\n" switches the tokenizer's delimiter to newline, so each token
                     // is the rest of a line. Only the last line remaining after the coordinates
                     // is kept.
                     vTitle = vTok.nextToken("\n");
                  }
               }

            //sostituisco le sequenze \n con il carattere di a capo
            vTitle = replace(vTitle, "\\n", "\n", -1);

            try {
               //componenti RGB del riempimento e del bordo
               int vRFillInt = 255;
               int vGFillInt = 255;
               int vBFillInt = 255;
               int vRBorderInt = 255;
               int vGBorderInt = 255;
               int vBBorderInt = 255;

               if(vColorBg == null) {
                  int vBreakPoint = 0;
                  vBreakPoint++;
               } else {
                  vRFillInt = vColorBg.getRed();
                  vGFillInt = vColorBg.getGreen();
                  vBFillInt = vColorBg.getBlue();
               }
               if(vColorBorder != null) {
                  vRBorderInt = vColorBorder.getRed();
                  vGBorderInt = vColorBorder.getGreen();
                  vBBorderInt = vColorBorder.getBlue();
               }

               PdfContentByte vCb = ((PdfWriter)getWriter()).getDirectContent();

               String vFontString = "Courier";
               BaseFont vBaseFont = null;
               try {
                  // Courier is created first, so it remains the font if the type letter matches no
                  // branch and no custom font is found.
                  vBaseFont = BaseFont.createFont(vFontString, getENCODING_FONT(), true);

                  if ("A".equalsIgnoreCase(vFontType)) {
                     vBaseFont = UIPDFGenerator.FONT_ARIAL;
                     if ("B".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = UIPDFGenerator.FONT_ARIAL_BOLD;
                     } else if ("C".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = UIPDFGenerator.FONT_ARIAL_BOLD_ITALIC;
                     } else if ("A".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = UIPDFGenerator.FONT_ARIAL_ITALIC;
                     }
                  } else if ("C".equalsIgnoreCase(vFontType)) {
                     vBaseFont = BaseFont.createFont("Courier", getENCODING_FONT(), true);
                     if ("B".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = BaseFont.createFont("Courier-Bold", getENCODING_FONT(), true);
                     } else if ("C".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = BaseFont.createFont("Courier-BoldOblique", getENCODING_FONT(), true);
                     } else if ("A".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = BaseFont.createFont("Courier-Oblique", getENCODING_FONT(), true);
                     }
                  } else if ("D".equalsIgnoreCase(vFontType)){
                     vBaseFont = BaseFont.createFont("Courier", getENCODING_FONT(), true);
                     if ("B".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = BaseFont.createFont("Courier-Bold", getENCODING_FONT(), true);
                     } else if ("C".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = BaseFont.createFont("Courier-BoldOblique", getENCODING_FONT(), true);
                     } else if ("A".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = BaseFont.createFont("Courier-Oblique", getENCODING_FONT(), true);
                     }
                  } else if ("B".equalsIgnoreCase(vFontType)) {
                     vBaseFont = BaseFont.createFont("Helvetica", getENCODING_FONT(), true);
                     if ("B".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = BaseFont.createFont("Helvetica-Bold", getENCODING_FONT(), true);
                     } else if ("C".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = BaseFont.createFont("Helvetica-BoldOblique", getENCODING_FONT(), true);
                     } else if ("A".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = BaseFont.createFont("Helvetica-Oblique", getENCODING_FONT(), true);
                     }
                  } else if ("F".equalsIgnoreCase(vFontType)) {
                     vBaseFont = BaseFont.createFont("Times-Roman", getENCODING_FONT(), true);
                     if ("B".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = BaseFont.createFont("Times-Bold", getENCODING_FONT(), true);
                     } else if ("C".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = BaseFont.createFont("Times-BoldItalic", getENCODING_FONT(), true);
                     } else if ("A".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = BaseFont.createFont("Times-Italic", getENCODING_FONT(), true);
                     }
                 } else if ("H".equalsIgnoreCase(vFontType)) {
                     vBaseFont = BaseFont.createFont("Helvetica", getENCODING_FONT(), true);
                     if ("B".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = BaseFont.createFont("Helvetica-Bold", getENCODING_FONT(), true);
                     } else if ("C".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = BaseFont.createFont("Helvetica-BoldOblique", getENCODING_FONT(), true);
                     } else if ("A".equalsIgnoreCase(vFontStyle)) {
                        vBaseFont = BaseFont.createFont("Helvetica-Oblique", getENCODING_FONT(), true);
                     }
                  } else if("Z".equalsIgnoreCase(vFontType)){
                     vBaseFont = UIPDFGenerator.FONT_PERSONALE1;
                  } else if("Y".equalsIgnoreCase(vFontType)){
                     vBaseFont = UIPDFGenerator.FONT_PERSONALE2;
                  } else if("X".equalsIgnoreCase(vFontType)){
                     vBaseFont = UIPDFGenerator.FONT_PERSONALE3;
                  } else {
                     //se presente cerco un font personale
                     if(PDFConstants.PREFIX_TO_FONT_TABLE.get("P" + vFontType + "_")!=null){
                        vBaseFont = (BaseFont)PDFConstants.PREFIX_TO_FONT_TABLE.get("P" + vFontType + "_");
                     }
                  }
               } catch (ExceptionConverter vEx) {
                  printlnLog("Problemi a gestire il font " + vFontString + " con font encoding " + getENCODING_FONT() + ": " + vEx.toString());
               } finally {
              		// This finally block runs after every branch above. Whenever the font encoding
              		// is not Identity-H, Courier Cp1252 is used only when no font was picked by
              		// type and style. With Identity-H and INTERNATIONAL_MODE, Arialuni.ttf from the
              		// Windows fonts folder replaces it when that file exists.
              		if(!"Identity-H".equalsIgnoreCase(getENCODING_FONT())){
            			if(vBaseFont == null)
            				vBaseFont = BaseFont.createFont("Courier", "Cp1252",true);
               		}else{
                  		//con Identity-H carico il font unicode Arial se presente
                  		if(ReportUtility.INTERNATIONAL_MODE){
                  			try {
                  				String vTtfPath = SystemUtils.getWinFontsDir();
                  				String vFontFileString = vTtfPath + "\\Arialuni.ttf";
                  				File vFontFile = new File(vFontFileString);
                  				if (vFontFile.exists()) {
                  					vBaseFont = BaseFont.createFont(vFontFileString, ReportUtility.getFontEncoding(), false);
                  				}
                  			} catch (DocumentException e) {
                  				e.printStackTrace();
                  			} catch (IOException e) {
                  				e.printStackTrace();
                  			}
                  		}
            		}
               }
               //se ancora non ho il font uso Courier
               if(vBaseFont==null){
               		vBaseFont = BaseFont.createFont("Courier", "Cp1252",true);
               }

               //con il charset cinese uso un font cinese
               if (CHINA_MODE){
                  try {
                     vBaseFont = BaseFont.createFont("STSong-Light","UniGB-UCS2-H", false);
                  }catch (DocumentException e) {
                     e.printStackTrace();
                  } catch (IOException e) {
                     e.printStackTrace();
                  }
               }

               Font vF = new Font(vBaseFont, getDimension((String)vFormat.elementAt(2),(String)vFormat.elementAt(10)), getFontStyle((String)vFormat.elementAt(3)), vColorFont);
               vCb.setLeading(getDimension((String)vFormat.elementAt(5),(String)vFormat.elementAt(10)));

               //estraggo eventuali specifiche di stile dal vettore.
               String vParentSpec = getSpecificheStringFromFormatVector(aData);

               //se era stato ignorato un salto pagina ricalcolo il delta rispetto al puntatore salvato
               if (isIgnoredNewPage()) {
                  float vBase = getBodyYBase();
                  float vTop = getBodyYTop();
                  float vIgnoredNewPagePointer = getIgnoredNewPagePointer();
                  // The delta is measured from the Y where writing stopped before the ignored
                  // break. For example, a box ending at 700 with a saved pointer of 520 gives a
                  // delta of 180.
                  setIgnoredNewPageDelta(vEndY - vIgnoredNewPagePointer);
                  setIsIgnoredNewPage(false);
                  // The auto-height delta is cleared so that it does not add to the new
                  // ignored-page delta.
                  setAutoHeightDelta(0f);
                  if (this instanceof UIContinuousPDFGenerator) {
                     printStaticOut("|0|0|0|0|----- RICALCOLO DELTA PER SALTO PAGINA IGNORATO --------|" + vEndY + "|" + vBase + "|" + getIgnoredNewPageDelta() + "|" + 0 + "|" + getAutoHeightDelta() + "|" + getIgnoredNewPageDelta() + "|" + vTitle + "|UIPDFGenerator.chewDataStruct() 0");
                  }
               }

                  if (vOperation.equalsIgnoreCase("BOX") || vOperation.equalsIgnoreCase("ROX")) {
                      vCb.beginText();
                      int vFontDimension = (int) getDimension((String) vFormat.elementAt(2));
                      vCb.setFontAndSize(vBaseFont, vFontDimension);
                      vCb.setRGBColorFill(vColorFont.getRed(), vColorFont.getGreen(),vColorFont.getBlue());
                      // With LOW, the title baseline is 3 pixels above the bottom of the box.
                      // Otherwise it sits one font size below the top.
                      if (vTitlePos.equalsIgnoreCase("LOW")) {
                         vCb.showTextAligned(vAlignment, parseCHRFromText(vTitle), vStartX, vStartY + 3, 0);
                      } else {
                         vCb.showTextAligned(vAlignment, parseCHRFromText(vTitle), vStartX, vEndY - vFontDimension, 0);
                      }
                      vCb.endText();
                  } else if (vOperation.equalsIgnoreCase("BTX") || vOperation.equalsIgnoreCase("RTX")) {
                     int vRetCondition = 0;
                     vRetCondition = writeLinearText(vCb, parseCHRFromText(vTitle), vStartX, vStartY,
                                                     vEndX, vEndY, getDimension(vLeading), vAlignment, vF, vColorBg,
                                                     vFormat, this, null, vParentSpec, false, vColorBorder, vStretchToWidth, vColumnCalcMode);
                     // The post-decrement hands the offset the Y reached by the text, then lowers
                     // vRetCondition by one. The ignored-page pointer, the auto-height delta and
                     // the Y pointer set below therefore all sit one pixel below the written text.
                     setOffsetAutoHeight(vRetCondition--);

                     setIgnoredNewPagePointer(vRetCondition);
                     // The distance from the box's start Y to the point the text reached is how
                     // far later fixed-position items must shift. For example, starting at 500 and
                     // ending at 380 gives 120.
                     setAutoHeightDelta(vStartY - vRetCondition);
                     // After a text write, the break delta no longer applies, because the pointer
                     // now reflects the real position.
                     setIgnoredNewPageDelta(0f);
                     setYPointer(vRetCondition);
                  }
            } catch (Exception aEx) {
               printlnLog("Problemi a disegnare la BOX " + aEx.toString());
            }
         }
      } else if(vOperation.equalsIgnoreCase("LIN"))
         super.chewDataStruct(aData, aDocu);
      else if(vOperation.equalsIgnoreCase("TXT"))
         super.chewDataStruct(aData, aDocu);
      else if(vOperation.equalsIgnoreCase("NPG"))      //new page
        setIsIgnoredNewPage(true);
      else if(vOperation.equalsIgnoreCase("PAG") || vOperation.equalsIgnoreCase("IMG"))
         super.chewDataStruct(aData, aDocu);
      else if(vOperation.equalsIgnoreCase("WTK"))
         super.chewDataStruct(aData, aDocu);
      else if(vOperation.equalsIgnoreCase("ROW"))
         super.chewDataStruct(aData, aDocu);
      else if (vOperation.equalsIgnoreCase("BCD"))
        super.chewDataStruct(aData, aDocu);
      else if (vOperation.equalsIgnoreCase("OVL"))
          super.chewDataStruct(aData, aDocu);
      else if (vOperation.equalsIgnoreCase("LKV"))
          super.chewDataStruct(aData, aDocu);
      else if (vOperation.equalsIgnoreCase("PGT"))
          super.chewDataStruct(aData, aDocu);
      else if (vOperation.equalsIgnoreCase("BLL"))
          super.chewDataStruct(aData, aDocu);
      else if (vOperation.equalsIgnoreCase("FOR"))
          super.chewDataStruct(aData, aDocu);
      else if (vOperation.equalsIgnoreCase("BRD"))
          super.chewDataStruct(aData, aDocu);
      else if (vOperation.equalsIgnoreCase("INS"))
          super.chewDataStruct(aData, aDocu);
      else if (vOperation.equalsIgnoreCase("BDY")) {

            String vFontType = (String)aData.elementAt(1);
            String vFontDim = (String)aData.elementAt(2);
            String vFontStyle = (String)aData.elementAt(3);
            String vFontColour = (String)aData.elementAt(4);
            String vLeading = (String)aData.elementAt(5);
            String vOverlayPath= (String)aData.elementAt(9);
               vOverlayPath=vOverlayPath.trim();
            String vContent = (String)aData.elementAt(9);
            String vBorderColour = (String)aData.elementAt(7);
            String vBgColour = (String)aData.elementAt(8);
            String vAlignText= (String)aData.elementAt(12);
            String vAutoHeight= (String)aData.elementAt(11);

            //conto le Body elaborate
            iBdyElaborated++;

            float[] vCoordArr = new float[] {0, 0, 0, 0};
            UIPDFGenerator.parseCoordinates(vContent, vCoordArr,this);

            //estremi superiore e inferiore del corpo
            float vTopBody = vCoordArr[3];
            float vBottomBody = vCoordArr[1];

            // The body base keeps the highest bottom seen across all BDYs, so a later BDY can
            // never let text run lower than an earlier one allowed. The top instead is simply
            // replaced.
            float vMaxBottomBody = Math.max(getBodyYBase(), vBottomBody);
            setBodyYBase(vMaxBottomBody);
            setBodyYTop(vTopBody);

            //il puntatore per i salti pagina ignorati parte dalla Y superiore del corpo
            setIgnoredNewPagePointer(vTopBody);
                                    
            //se ho una specifica di bordo per la BDY elaborata ne ricavo i margini
            String vRow = (String)iBorderSpecTable.get(new Integer(iBdyElaborated));
            //se presente un bordo
            if (vRow != null && !"".equalsIgnoreCase(vRow.trim())) {
               Vector[] vDataArr = dataParserSwitch(vRow);

               if (vDataArr != null && vDataArr.length > 0) {

                  float[] vCoordArr2 = new float[] {0, 0, 0, 0};
                  String vDataString = ((String) vDataArr[0].elementAt(9));
                  parseCoordinates(vDataString, vCoordArr2,this);
                  //
                  // setto i margini per la successiva newPage()
                  // in base alle dimensioni della pagina corrente.
                  //
                  Rectangle vPage = getDocument().getPageSize();
                  //margini sinistro e destro [a, w-b], superiore e inferiore [h-a, b].
                  setNextPageMargins(vCoordArr2[0], vPage.getWidth() - vCoordArr2[2], vPage.getHeight() - vCoordArr2[3], vCoordArr2[1]);

               }
            }
               float[] vMargins = getNextPageMargins();
               //setto i margini della pagina.
               if (vMargins != null && vMargins.length > 3) {
                  // The stored margins are passed to setMargins in index order 0, 2, 1, 3. This
                  // order must match how setNextPageMargins stores them.
                  getDocument().setMargins(vMargins[0], vMargins[2], vMargins[1], vMargins[3]);
               }
            // Every BDY asks for a new page. The first one only clears the first-BDY flag inside
            // newPage(), so the document does not begin with an empty page.
            newPage();
            // Any NPG received before this BDY is dropped, because the page break has just
            // happened.
            setIsIgnoredNewPage(false);
      }
      return vDocument;
   }
    
    /**Scrive nel PdfContentByte il testo, o le tabelle generate dalla funzione contenuta nel testo,
     * riga per riga, saltando pagina quando si raggiunge la base del corpo del documento.
     * @param aCb PdfContentByte su cui andr&agrave; aggiunto il testo.
     * @param aText Testo da aggiungere.
     * @param aStartX Posizione X del box da cui partir&agrave; la scrittura.
     * @param aStartY Posizione Y del box da cui partir&agrave; la scrittura.
     * @param aEndX Posizione X del box cui terminer&agrave; la scrittura.
     * @param aEndY Posizione Y del box cui terminer&agrave; la scrittura.
     * @param aLeading Interlinea.
     * @param aAlignment Allineamento del testo.
     * @param aFont Font da utilizzare.
     * @param aBackgroundColor Colore (Color) da assegnare al riempimento del box,
     * altrimenti NULL se non va riempito.
     * @param aFormatVect Vettore con i formati del testo.
     * @param aGenerator Istanza del generatore in corso.
     * @param aDocumentZone Stringa che indentifica la zona del documento in cui si sta lavorando,
     * altrimenti NULL.
     * @param aParentSpec Contiene le specifiche relative alle applicazioni di formato specifico
     * al testo in questione.
     * @param aDisableHyphenation Se true disabilita la sillabazione.
     * @param aBorderColor Colore del bordo.
     * @param aStretchToAvailableWidth Se true le tabelle occupano tutta la larghezza del box.
     * @param aColumnCalcMode Modalit&agrave; di calcolo delle colonne.
     * @return Posizione Y raggiunta dalla scrittura.
     * @throws DocumentException
     */
    public static int writeLinearText(PdfContentByte aCb, String aText,
                                       float aStartX, float aStartY,
                                       float aEndX, float aEndY,
                                       float aLeading, int aAlignment,
                                       Font aFont, Color aBackgroundColor, Vector aFormatVect,
                                       UIPDFGenerator aGenerator, String aDocumentZone,
                                       String aParentSpec, boolean aDisableHyphenation, Color aBorderColor, boolean aStretchToAvailableWidth, String aColumnCalcMode) throws DocumentException {
      UIContinuousPDFGenerator vGenerator = (UIContinuousPDFGenerator)aGenerator;
      // A null content byte makes the method return 2 without writing anything.
      if(aCb == null)
         return 2;
      Vector vFormat = aFormatVect;
      String vParentSpec  = aParentSpec;
      //se il testo non e' una funzione (o un file esistente)
         //sostituisco i blank con il relativo carattere non eliminabile dal trim
         if(isLoocupRunning()){
             Class vFunctionUtility = null;
             boolean vIsValidSyntax = false;
             try {
                // The decoder is loaded by reflection. If the class or method is missing or fails,
                // vIsValidSyntax stays false and the blanks are replaced.
                vFunctionUtility = Class.forName("Telbetix.smeui.uiutilities.UIFunctionDecoder");
                try {
                   Method vMethod = vFunctionUtility.getMethod("isValidSyntaxFormatObj",  new String().getClass());
                   Boolean vIsValidSyntaxObject = (Boolean) vMethod.invoke(null, aText);
                   vIsValidSyntax = vIsValidSyntaxObject.booleanValue();
                }catch (NoSuchMethodException ex) {
                   ex.printStackTrace();
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
             } catch (ClassNotFoundException e) {
             } catch (SecurityException e) {
             }
             //se non trovo in nessun modo una funzione (o non riesco a capire se lo è)
             //allora procedo a sostituire, altrimenti procedo così com'è (non voglio trasformare
             //la funzione o comunque un elemento che non vada modificato)
             if(!vIsValidSyntax && !(new File(aText)).exists()){
                  aText = replaceBlanksWithUntrimmable(aText);
             }
         }
      getDimension((String) vFormat.elementAt(5), (String) vFormat.elementAt(10));
      int vRetCondition=0;
      float vH = aEndY-aStartY;

      // The end Y goes through replaceY before it becomes the starting pointer for writing.
      float vEndY = vGenerator.replaceY(aEndY);
      float vYPointer  = vEndY;

      boolean vTitleWritten = false;

      String vTitle = "";
      PdfPTable[] vTableArr = new PdfPTable[0];
      Font vTitleFont = new Font(aFont);

      TableFromFunctionResponse vResponse = buildPTableFromFunction(aText, new float[]{aStartX, aStartY, aEndX, aEndY}, getFont("B", aFont.getSize(), 1, Color.black), aFont, aBorderColor, aColumnCalcMode);
      vTitle = vResponse != null? vResponse.getTitle() : "";
      vTableArr = vResponse != null? vResponse.getTableArr() : new PdfPTable[0];


      // When the text yields no tables, the returned Y is the top of the box after replaceY.
      if (vTableArr == null || vTableArr.length == 0) {
         vRetCondition = (int)vYPointer;
      } else {
         for (int vI = 0; vI < vTableArr.length; vI++) {
            PdfPTable vTable = vTableArr[vI];
            // With stretching, each table's total width becomes the width of the box.
            if(aStretchToAvailableWidth && vTable != null) {
               vTable.setTotalWidth(aEndX - aStartX);
            }

            if (vTable == null) {
               // A null table is delegated to the overload without the stretch flag, and then the
               // loop moves on to the next table.
               vRetCondition = writeLinearText(aCb, aText, aStartX, aStartY, aEndX, aEndY, aLeading, aAlignment, aFont, aBackgroundColor, aFormatVect, aGenerator, aDocumentZone, aParentSpec, aDisableHyphenation, aBorderColor, aColumnCalcMode);
               continue;
            }

            int vRows = vTable.getRows().size();
            int vHeaderRows = vTable.getHeaderRows();
            // A table with no rows, or with only header rows, writes nothing and leaves the Y
            // unchanged.
            if (vRows == 0 || vRows <= vHeaderRows) {
               vRetCondition = (int) vYPointer;
               continue;
            }


            if (!vTitleWritten) {
               if (StringUtility.isNotEmptyString(vTitle)) {
                  vTitleFont.setSize(12);
                  float vTitleRowHeight = 14;
                  // The title needs 14 pixels above the body base to fit on the current page.
                  if ((vYPointer - vTitleRowHeight) > vGenerator.getBodyYBase()) {
                     vRetCondition = writeLinearText(aCb, vTitle, aStartX, aStartY, aEndX, aEndY, vTitleRowHeight, aAlignment, vTitleFont, aBackgroundColor, aFormatVect, aGenerator, aDocumentZone, aParentSpec, aDisableHyphenation, aBorderColor, aColumnCalcMode);
                     vYPointer = vRetCondition;
                  } else {
                     // The newPage(true, true) call does not advance the BDY spec counter, and it
                     // applies the overlay to the new page.
                     vGenerator.newPage(true, true);
                     vYPointer = vGenerator.getBodyYTop() - 1;
                     printStaticOut(String.format("|0|0|0|0|----- RICALCOLO DELTA PER SALTO PAGINA AUTOMATICO --------|" + vEndY + "|" + 0 + "|" + vGenerator.getIgnoredNewPageDelta() + "|" + 0 + "|" + aGenerator.getAutoHeightDelta() + "|" + aGenerator.getIgnoredNewPageDelta() + "||UIPDFGenerator.chewDataStruct() 1"));
                     vGenerator.setIsIgnoredNewPage(false);
                     vRetCondition = writeLinearText(aCb, vTitle, aStartX, vYPointer - vTitleRowHeight, aEndX, vYPointer, vTitleRowHeight, aAlignment, vTitleFont, aBackgroundColor, aFormatVect, aGenerator, aDocumentZone, aParentSpec, aDisableHyphenation, aBorderColor, aColumnCalcMode);
                     // After a title written on a new page, the pointer is lowered by one more
                     // title row height.
                     vYPointer = vRetCondition - vTitleRowHeight;
                  }
               }
               vTitleWritten = true;
            }


            //scrivo la tabella riga per riga; writeSelectedRows() ritorna la Y raggiunta.
            float vWriteRet = 0;

            if (aGenerator != null && aGenerator instanceof UIContinuousPDFGenerator) {
            }

            if (vTable.getHeaderRows() == 0 && vRows == 0) {
               vRetCondition = (int) vYPointer;
            } else {
               for (int i = 0; i < vRows; i++) {
                  float vRowHeight = vTable.getRowHeight(i);
                  // A row is written only if its full height still fits above the body base.
                  // Otherwise a new page is opened first, so no row is ever split across pages.
                  if (vYPointer - vRowHeight > vGenerator.getBodyYBase()) {
                     vRetCondition = (int)vTable.writeSelectedRows(i, i + 1, aStartX, vYPointer, aCb);
                     vYPointer = vRetCondition;
                  } else {
                     vGenerator.newPage(true, true);
                     // Writing restarts one pixel below the top of the body on the new page.
                     vYPointer = vGenerator.getBodyYTop() - 1;
                     printStaticOut(String.format("|0|0|0|0|----- RICALCOLO DELTA PER SALTO PAGINA AUTOMATICO --------|" + vEndY + "|" + 0 + "|" + vGenerator.getIgnoredNewPageDelta() + "|" + 0 + "|" + aGenerator.getAutoHeightDelta() + "|" + aGenerator.getIgnoredNewPageDelta() + "||UIPDFGenerator.chewDataStruct() 1"));
                     vGenerator.setIsIgnoredNewPage(false);
                     // From the second table on, the first row of the first table is repeated at
                     // the top of each new page.
                     if (vI > 0) {
                        //ripeto la prima riga della prima tabella
                        vRowHeight = vTableArr[0].getRowHeight(0);
                        vRetCondition = (int)vTableArr[0].writeSelectedRows(0, 1, aStartX, vYPointer, aCb);
                        vYPointer = vRetCondition;
                     }
                     // When the very first row is what forced the page break, only that row is
                     // written. The header rows are not written twice.
                     if (i == 0) {
                        vRowHeight = vTable.getRowHeight(0);
                        vRetCondition = (int)vTable.writeSelectedRows(0, 1, aStartX, vYPointer, aCb);
                        vYPointer = vRetCondition;
                     } else {
                        // For a later row, the header rows are written again before the row on the
                        // new page.
                        if (vTable.getHeaderRows() > 0) {
                           //scrivo l'header
                           vRetCondition = (int)vTable.writeSelectedRows(0, vTable.getHeaderRows(), aStartX, vYPointer, aCb);
                           vYPointer = vRetCondition;
                        }

                        //scrivo le righe
                        vRetCondition = (int)vTable.writeSelectedRows(i, i + 1, aStartX, vYPointer, aCb);
                        vYPointer = vRetCondition;
                     }
                  }

               }
            }

            //se c'è una successiva tabella devo aggiungere un po' di spazio
            if (vI < vTableArr.length -1) {
               // Between consecutive tables a single borderless cell 3 pixels high is written as
               // spacing. It uses the same width as the table above.
               PdfPTable vGapTable = new PdfPTable(1);
               vGapTable.setTotalWidth(vTable.getTotalWidth());
               vGapTable.getDefaultCell().setFixedHeight(3);
               vGapTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
               vGapTable.addCell("");
               vRetCondition = (int)vGapTable.writeSelectedRows(0,1, aStartX, vYPointer, aCb);
               vYPointer = vRetCondition;
            }
         }
      }

      return vRetCondition;
   }
   
    public float getXPointer() {
        return iXPointer;
    }

    public void setXPointer(float aXPointer) {
        iXPointer = aXPointer;
    }

    public float getYPointer() {
        return iYPointer;
    }

    public void setYPointer(float aYPointer) {
        iYPointer = aYPointer;
    }

    /**Salto pagina che avanza il contatore delle specifiche BDY, senza overlay automatico.
     * @return true se la pagina &egrave; stata creata.
     */
   @Override
   public boolean newPage() {
      // A plain newPage() advances the BDY spec counter and applies no overlay.
      return newPage(false);
   }

   public boolean newPage(boolean aIgnoreBodySpecCounterProgression) {
      return newPage(aIgnoreBodySpecCounterProgression, false);
   }

    public boolean newPage(boolean aIgnoreBodySpecCounterProgression, boolean aAutoOverlay) {

        boolean vRet = false;

        try {
            // Both deltas are cleared on every page change, because they refer to positions on the
            // previous page.
            setAutoHeightDelta(0f);
            setIgnoredNewPageDelta(0f);

            // The first BDY does not create a page. It only clears the flag and reports success,
            // so the page already open is used.
            if (!isFirstBdy()) {
                //utilizzo il formato e i margini previsti per la pagina successiva.

                Rectangle vRect = getNextPageSize();
                if (vRect != null) {
                    getDocument().setPageSize(vRect);
                }
                float[] vMargins = getNextPageMargins();
                //setto i margini della pagina.
                if (vMargins != null && vMargins.length > 3) {
                    getDocument().setMargins(vMargins[0], vMargins[2], vMargins[1], vMargins[3]);
                }

                //avanzo il contatore delle specifiche BDY se richiesto.
                if (!aIgnoreBodySpecCounterProgression) {
                    setBodySpecCounter(getBodySpecCounter() + 1);
                }
                vRet = getDocument().newPage();
                if (aAutoOverlay) {
                    applyOverlayPage(iReader, 1, "");
                }

            } else {
                setIsFirstBdy(false);
                vRet = true;
            }
        } catch (DocumentException ex) {
            printlnLog(ex.toString());
        }
        // After a page is created, both pointers restart at the top of the body. If
        // DocumentException is thrown, they keep their old values.
        if (vRet) {
            setYPointer(getBodyYTop());
            iTempYPointer = getYPointer();
        }
        return vRet;
    }

   /**Imposta un valore boolean che indica se &egrave; la prima BDY o meno.
     * 
     * @param aB True o false.
     */
   public void setIsFirstBdy(boolean aB) {
      iIsFirstBdy = aB;
   }

   /**Ritorna se &egrave; la prima BDY o meno.
     * 
     * @return True o false.
     */
   public boolean isFirstBdy(){
      return iIsFirstBdy;
   }

   /**Setta la Y inferiore del corpo del documento.
    * 
    * @param aY Altezza.
    */
   public void setBodyYBase(float aY) {
      iBodyYBase = aY;
   }

   /**Setta la Y superiore del corpo del documento.
     * 
     * @param aY Altezza
     */
   public void setBodyYTop(float aY) {
      iBodyYTop = aY;
   }

   /**Ritorna l&apos;Y minima nel documento.
     * 
     * @return Valore altezza.
     */
   public float getBodyYBase() {
      return iBodyYBase;
   }


   /**Ritorna l&apos;Y massima nel documento.
     * 
     * @return Valore altezza.
     */
   public float getBodyYTop() {
      return iBodyYTop;
   }

   /**
    * Restituisce il delta dell'altezza di scrittura dovuto a un salto pagina ignorato.
    * @return delta
    */
   @Override
   protected float getIgnoredNewPageDelta() {
       return iIgnoredNewPageDelta;
   }

   /**
    * Aggiunge i valori di una riga alla griglia dei dati di layout.
    * I valori delle colonne numeriche usano la virgola come separatore decimale.
    */
   public static void addLayoutData(Integer aCounter, Vector aDataVect){
      String[] vDataArr = new String[0];
      if(aDataVect != null){
         vDataArr = new String[aDataVect.size()];
         for(int vI = 0;vI < vDataArr.length;vI++){
            Object vObj = aDataVect.elementAt(vI);
            String vValue = "";
            if(vObj != null){
               vValue = vObj.toString();
               UIGridColumn vColumnByIndex = XML_LAYOUT_DATA.getColumnByIndex(vI);
               if(vColumnByIndex != null && (vColumnByIndex.getOgg() != null) && vColumnByIndex.isNumericColumn()){
                  // Numeric columns use a comma as the decimal separator, so 12.5 is stored as
                  // 12,5.
                  vValue = vValue.replace(".", ",");
               }
            }
            vDataArr[vI] = vValue;
         }
      }

      // A row is added only if the grid has been initialised by initXmlLayoutData().
      if(XML_LAYOUT_DATA != null){
         try{
            XML_LAYOUT_DATA.addRow(new UIGridRow("","","", vDataArr));
         }catch (RuntimeException vEx) {
              vEx.printStackTrace();
  }
      }
   }

   public static UIGridXmlObject getXmlLayoutData(){
      return XML_LAYOUT_DATA;
   }

   /**Inizializza la griglia dei dati di layout.
     */
   public static void initXmlLayoutData(){
      //devo definire le colonne
      ArrayList<UIGridColumn> vColumnList = new ArrayList<UIGridColumn>();

      vColumnList.add(new UIGridColumn("COL_IST", "Istruzione", "Istruzione", "255", "O", "", "", ""));
      vColumnList.add(new UIGridColumn("COL_SX", "StartX", "StartX", "4", "O", "NR", "", ""));
      vColumnList.add(new UIGridColumn("COL_SY", "StartY", "StartY", "4", "O", "NR", "", ""));
      vColumnList.add(new UIGridColumn("COL_EX", "EndX", "EndX", "4", "O", "NR", "", ""));
      vColumnList.add(new UIGridColumn("COL_EY", "EndY", "EndY", "4", "O", "NR", "", ""));
      vColumnList.add(new UIGridColumn("COL_CM1", "Testo1", "Testo1", "255", "O", "", "", ""));
      vColumnList.add(new UIGridColumn("COL_SXR", "StartXR", "StartXR", "4", "O", "NR", "", ""));
      vColumnList.add(new UIGridColumn("COL_SYR", "StartYR", "StartYR", "4", "O", "NR", "", ""));
      vColumnList.add(new UIGridColumn("COL_EXR", "EndXR", "EndXR", "4", "O", "NR", "", ""));
      vColumnList.add(new UIGridColumn("COL_EYR", "EndYR", "EndYR", "4", "O", "NR", "", ""));
      vColumnList.add(new UIGridColumn("COL_AHD", "Agg. x matr. X", "AHD", "4", "O", "NR", "", ""));
      vColumnList.add(new UIGridColumn("COL_INP", "Agg. per NPG ignor.", "INPD", "4", "O", "NR", "", ""));
      vColumnList.add(new UIGridColumn("COL_EYR", "EndYR", "EndYR", "4", "O", "NR", "", ""));
      vColumnList.add(new UIGridColumn("COL_CM2", "Testo2", "Testo2", "255", "O", "", "", ""));
      vColumnList.add(new UIGridColumn("COL_MET", "Metodo", "Metodo", "255", "O", "", "", ""));

      UIGridColumn[] vArr = vColumnList.toArray(new UIGridColumn[0]);
      // Each call replaces the shared static grid, and with it every row collected so far.
      XML_LAYOUT_DATA = new UIGridXmlObject(vArr);
   }

    /**Scompone la stringa sui separatori | e la passa a UIPDFGenerator.printStaticOut().
    * 
    * @param aString String
    */
   public static void printStaticOut(String aString){

      Vector vVect = new Vector();
      String[] vSplit = aString.split("\\|");
      for(int vI = 0;vI < vSplit.length;vI++){
         String vString = vSplit[vI];
         vVect.add(vString);
      }
      // The whole unsplit string is passed to the superclass.
      UIPDFGenerator.printStaticOut(aString);

   }

   /**Ritorna la Y di riferimento usata per ricalcolare il delta dopo un salto pagina ignorato.
     * 
     * @return Y di riferimento.
     */
   protected float getIgnoredNewPagePointer() {
       return iIgnoredNewPagePointer;
   }

   protected void setIgnoredNewPagePointer(float aIgnoredNewPagePointer) {
       this.iIgnoredNewPagePointer = aIgnoredNewPagePointer;
   }

   /**Estrae i dati per una frase (PHR) o per un barcode (BCD).
    * 
    * @param aRow String
    * @return Vector[]
    */
   public static Vector[] extractPhraseData(String aRow) {

      Vector[] vTotDataVect = new Vector[1];
      Vector vDataVect = new Vector(0,1);

      //operazione.
      String vOperation = "PHR";
      // The operation is read from the first three characters, so aRow must hold at least three.
      // Any code other than BCD is treated as PHR.
      String vRealOper = aRow.substring(0, vOperation.length());
      if (!"BCD".equalsIgnoreCase(vRealOper)) {
    	  vOperation = "PHR";
    	  aRow = aRow.substring(vOperation.length());
      } else {
    	  vOperation = "BCD";
    	  aRow = aRow.substring(vOperation.length());
      }

      //primo elemento.
      String vFontType = substringControlled(aRow, ".", 0, 1);
      //secondo elemento.
      String vFontDim = substringControlled(aRow, ".", 1, 2);
      //terzo elemento.
      String vFontStyle = substringControlled(aRow, ".", 2, 3);
      //quarto elemento.
      String vFontColour = substringControlled(aRow, ".", 3, 4);
      //quinto elemento.
      String vLeading = substringControlled(aRow, ".", 4, 5);
      //sesto elemento. (NON UTILIZZATO)
      String vNoAction = substringControlled(aRow, ".", 5, 6);
      //settimo elemento: identifica se utilizzare o meno il bordo.
      String vBorderColour = substringControlled(aRow, ".", 6, 7);
      //ottavo elemento: colore del riempimento.
      String vBgColour = substringControlled(aRow, ".", 7, 8);
      //nono elemento: fattore moltiplicativo del font
      String vFontMultiplier = substringControlled(aRow, ".", 8, 9);
      //Aggiungo il carattere per l'allineamento del blocco fisso
      String vAlignText = substringControlled(aRow, "L", 10, 11);

      //i dati veri e propri partono dalla posizione 12
      String vRawData = " ";
      // The free data starts at position 12 of the row left after the operation code. A shorter
      // row gives two blanks instead.
      int vRowMeasure = 12;
      if (aRow.length() >= vRowMeasure) {
         vRawData = new String(aRow.substring(vRowMeasure));
      } else {
         vRawData = "  ";
      }

      //valorizzo il vettore da ritornare al chiamante.

      vDataVect.insertElementAt(vOperation, 0);
      vDataVect.insertElementAt(vFontType, 1);
      vDataVect.insertElementAt(vFontDim, 2);
      vDataVect.insertElementAt(vFontStyle, 3);
      vDataVect.insertElementAt(vFontColour, 4);
      vDataVect.insertElementAt(vLeading, 5);
      vDataVect.insertElementAt(vNoAction, 6);
      vDataVect.insertElementAt(vBorderColour, 7);
      vDataVect.insertElementAt(vBgColour, 8);
      vDataVect.insertElementAt(vRawData, 9);
      vDataVect.insertElementAt(vFontMultiplier, 10);
      // Position 11 is always "." for phrases and barcodes, so they never get automatic height.
      vDataVect.insertElementAt(".", 11);
      //Aggiunto allineamento del blocco
      vDataVect.insertElementAt(vAlignText, 12);

      vTotDataVect[0] = vDataVect;
      return vTotDataVect;
   }

   public static void manageDestinationFileAllocation(String aDstFilePath, String aMessageShort, String aMessageLong, Object aSource){
         // The wait dialog is closed before the error is shown, so that the message is not hidden
         // behind it.
         MainGuiFrame.deactivateWaitDialog();
      System.out.println(aMessageLong);
              UIMessageShower.displayMessage(aSource, aMessageShort, aMessageLong, "Errore", 90, MainGuiFrame.getFocusedGuiFrame());
         }

   public static boolean checkDestinationAvailable(File aPath){
      // A null path is reported as not available, and no message is shown.
      boolean vRet = false;
      if(aPath != null){
         boolean vFileExists = aPath.exists();
         boolean vIsLockedFile = FileUtility.isLockedFile(aPath);
         // The parent folder counts as available if mkdirs creates it now or if it already exists.
         boolean vFolderExists = aPath.getParentFile().mkdirs() || aPath.getParentFile().exists();
         boolean vCanWriteFolder = Telbetix.smec_s.utility.FileUtility.isWritableDir(aPath.getParentFile());
         // The checks run in this order: an existing locked file, then a folder that exists but
         // cannot be written, then a folder that could not be created. Each failure shows a
         // message and returns false.
         if(vFileExists && vIsLockedFile){
      String vMessaggioShort = "PDF non generato";
      String vMessaggioLong = "File di destinazione allocato: " + aPath.getAbsolutePath() + ", impossibile generare il documento";
            manageDestinationFileAllocation(aPath.getAbsolutePath(), vMessaggioShort, vMessaggioLong, aPath);
            vRet = false;
         }else if(!vFileExists && vFolderExists && !vCanWriteFolder){
      String vMessaggioShort = "PDF non generato";
      String vMessaggioLong = "Impossibile scrivere il file di destinazione: " + aPath.getAbsolutePath() + ", impossibile generare il documento";
            manageDestinationFileAllocation(aPath.getAbsolutePath(), vMessaggioShort, vMessaggioLong, aPath);
            vRet = false;
         }else if(!vFolderExists){
      String vMessaggioShort = "PDF non generato";
      String vMessaggioLong = "Impossibile creare cartella di destinazione: " + aPath.getParentFile().getAbsolutePath() + ", impossibile generare il documento";
            manageDestinationFileAllocation(aPath.getAbsolutePath(), vMessaggioShort, vMessaggioLong, aPath);
            vRet = false;
         }else{
            vRet = true;
         }
      }
      return vRet;
   }

}
