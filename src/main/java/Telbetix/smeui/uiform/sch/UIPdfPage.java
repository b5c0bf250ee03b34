package Telbetix.smeui.uiform.sch;

import Telbetix.smec_s.utility.LogManager;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * Classe che rappresenta un buffer di tessere contenente le specifiche riguardanti la disposizione
 * delle varie sezioni in una pagina.
 */
public class UIPdfPage extends PdfPTable {

   private Rectangle iPageSize = null;
   private Element iLayoutElement = null;
   private List iSezList = null;

   public UIPdfPage(Element aLayoutElement, Rectangle aPlaceToFitsize ) {
      // Column count equals the number of Sez children, so it must match the length of the widths
      // array set later; with no layout element a single column is used.
      super(aLayoutElement!=null?aLayoutElement.elements("Sez").size():1);
      iPageSize = aPlaceToFitsize;
      iLayoutElement = aLayoutElement;
      // Structure must be built before filling, because fillContent iterates iSezList, which only
      // buildStructure assigns.
      buildStructure();
      fillContent();
   }

   /** Riempie la pagina assecondando la struttura precedentemente costruita. */
   private void fillContent() {
      Iterator iter = iSezList.iterator();
      while (iter.hasNext()) {
         Element element = (Element) iter.next();

      }
   }

   /** Costruisce la struttura della pagina, tabella principale too */
   private void buildStructure() {
      ArrayList vWidthList = new ArrayList();
      //prendo le sezioni attraverso il layout
      iSezList = iLayoutElement != null ? iLayoutElement.elements("Sez") : new ArrayList();

      for (int i = 0; i < iSezList.size(); i++) {
         // elemento es:	<Sez Carico="*CAR.CAR" Output="*OCH.ALS" Edit="*EDT.ALS" Line="10"
         // Top="50%" Left="50%" Right="50%"  Bottom="50%"/>
         // al max 4 proprieta
         Element vSezEl = (Element) iSezList.get(i);
         String vWidthLeft = vSezEl.attributeValue("Left");
         String vWidthRight = vSezEl.attributeValue("Right");
         String vHeightTop = vSezEl.attributeValue("Top");
         String vHeightBottom = vSezEl.attributeValue("Bottom");

         // i valori iniziali restano come default se l'attributo manca
         float vWidthLeftFloat = 1.0F / iSezList.size();
         if (vWidthLeft != null)
            vWidthLeftFloat = Float.parseFloat(vWidthLeft.replaceFirst("%", "").trim()) / 100F;
         float vWidthRightFloat = 1.0F / iSezList.size();
         if (vWidthRight != null)
            vWidthRightFloat = Float.parseFloat(vWidthRight.replaceFirst("%", "").trim()) / 100F;
         // utilizzare cosi il width (sx e dx) che essendo uguale tra loro
         // puo fare una divisione uguale per entrambi.
         if (vWidthLeftFloat > -1)
            vWidthList.add(new Float(vWidthLeftFloat));
         else
            if (vWidthRightFloat > -1) vWidthList.add(new Float(vWidthRightFloat));

         // Heights are parsed but not used for the table layout; a malformed value still throws
         // NumberFormatException here.
         float vHeightTopFloat = -1;
         if (vHeightTop != null)
            vHeightTopFloat = Float.parseFloat(vHeightTop.replaceFirst("%", "").trim()) / 100F;
         float vHeightBottomFloat = -1;
         if (vHeightBottom != null)
            vHeightBottomFloat = Float.parseFloat(vHeightBottom.replaceFirst("%", "").trim()) / 100F;

      }

      //inserisco i width int realta i percentage.
      float[] vWidthArr = new float[vWidthList.size()];
      for (int i = 0; i < vWidthArr.length; i++) {
         vWidthArr[i] = ((Float) vWidthList.get(i)).floatValue();
      }
      try {
         // setWidths throws DocumentException when the array length differs from the column count;
         // the error is only logged and the table keeps its default widths.
         setWidths(vWidthArr);
         // mi metto nella pagina
         setWidthPercentage(100F);
      } catch (DocumentException ex) {
         LogManager.error(ex);
      }

   }

}
