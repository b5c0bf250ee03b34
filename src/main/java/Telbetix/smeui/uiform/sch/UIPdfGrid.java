package Telbetix.smeui.uiform.sch;

import java.awt.Color;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

/**
 * Stampa di una matrice: le colonne visibili hanno larghezze in proporzione ai caratteri che
 * servono (il piu' lungo tra intestazione e valori); da qui i dati di layout per la stampa, la
 * tabella PDF e il calcolo degli stili delle colonne.
 */
public class UIPdfGrid {

	private String iTitle;

	public UIPdfGrid(String aTitle) {
		iTitle = aTitle;
	}

	public String getTitle() {
		return iTitle;
	}

	/**
	 * Dati di layout per la stampa della matrice: per ogni colonna visibile i caratteri e il peso
	 * in percentuale, con la riga dei totali e il font (ridotto se le colonne superano i caratteri
	 * disponibili); null senza matrice.
	 */
	public static UIGridXmlObject toXmlPrintData(UIGridXmlObject aGrid, Font aFont, float aAvailableChars, int aFontSize) {
		if (aGrid == null) {
			return null;
		}
		// aAvailableChars is truncated to an int, so 79.9 becomes 79. The fourth argument is never
		// below 1.
		return aGrid.calculateWeightMatrix(aGrid.getVisibleColumnsName(), (int) aAvailableChars, 1, Math.max(1, (int) aAvailableChars), true, aFontSize);
	}

	/** Pesi in percentuale delle colonne visibili (null se non ce ne sono). */
	private static float[] weights(UIGridXmlObject aGrid) {
		// This reads column "N10" of row i as the weight of visible column i. A missing,
		// non-numeric or non-positive value gives weight 1. A decimal comma is accepted, so "
		// 12,5" gives 12.5.
		String[] vCodes = aGrid.getVisibleColumnsName();
		if (vCodes == null || vCodes.length == 0) {
			return null;
		}
		UIGridXmlObject vMatrix = aGrid.calculateWeightMatrix(vCodes, 0, 1, Integer.MAX_VALUE, false, 0);
		UIGridRow[] vRows = vMatrix.getRows();
		float[] vRet = new float[vCodes.length];
		for (int i = 0; i < vRet.length; i++) {
			float vW = 0;
			try {
				vW = Float.parseFloat(vRows[i].getValueForColumnCode("N10").trim().replace(",", "."));
			} catch (Exception e) {
				vW = 0;
			}
			vRet[i] = vW > 0 ? vW : 1;
		}
		return vRet;
	}

	/**
	 * Tabella PDF della matrice, larga aWidth punti: intestazioni con aHeadFont, righe con
	 * aBodyFont; null senza matrice o colonne visibili.
	 */
	public PdfPTable toPdfPTable(UIGridXmlObject aGrid, Font aHeadFont, Font aBodyFont, float aWidth) {
		if (aGrid == null) {
			return null;
		}
		float[] vWeights = weights(aGrid);
		if (vWeights == null) {
			return null;
		}
		String[] vCodes = aGrid.getVisibleColumnsName();
		// The column count equals the number of visible columns because weights has one entry per
		// visible column.
		PdfPTable vTable = new PdfPTable(vWeights.length);
		try {
			// If setWidths rejects the weights, the columns keep equal widths.
			vTable.setWidths(vWeights);
		} catch (Exception e) {
			// pesi non validi: colonne uguali
		}
		// The width is fixed in points, not as a page percentage.
		vTable.setTotalWidth(aWidth);
		vTable.setLockedWidth(true);
		// The header row is repeated on every page the table spans.
		vTable.setHeaderRows(1);
		for (String vCode : vCodes) {
			UIGridColumn vCol = aGrid.getColumnByCode(vCode);
			vTable.addCell(new PdfPCell(new Phrase(vCol != null ? vCol.getTxt() : vCode, aHeadFont)));
		}
		UIGridRow[] vRows = aGrid.getRows();
		for (int r = 0; vRows != null && r < vRows.length; r++) {
			for (String vCode : vCodes) {
				String vValue = vRows[r].getValueForColumnCode(vCode);
				vTable.addCell(new PdfPCell(new Phrase(vValue != null ? vValue : "", aBodyFont)));
			}
		}
		return vTable;
	}

	/**
	 * Calcolo degli stili della stampa della matrice larga aWidth punti: per ogni colonna visibile
	 * il codice, il testo, la larghezza in punti, l'allineamento e i colori (codici RrrrGgggBbbb)
	 * di intestazione, celle, oggetti e bordo, con i nomi e le dimensioni dei font.
	 */
	public Document toStyleCalculationXML(UIGridXmlObject aGrid, Color aBorderColor, Color aHeaderFg, Color aHeaderBg, Color aCellBg, Color aCellFg,
			Color aObjFg, Color aObjNR, Font aHeadFont, Font aBodyFont, float aWidth) {
		if (aGrid == null) {
			return null;
		}
		Document vDoc = DocumentHelper.createDocument();
		Element vRoot = vDoc.addElement("Styles");
		vRoot.addAttribute("Width", String.valueOf(aWidth));
		vRoot.addAttribute("HeadFont", aHeadFont != null ? aHeadFont.getFamilyname() : "");
		vRoot.addAttribute("HeadSize", aHeadFont != null ? String.valueOf(aHeadFont.getSize()) : "");
		vRoot.addAttribute("BodyFont", aBodyFont != null ? aBodyFont.getFamilyname() : "");
		vRoot.addAttribute("BodySize", aBodyFont != null ? String.valueOf(aBodyFont.getSize()) : "");
		float[] vWeights = weights(aGrid);
		String[] vCodes = aGrid.getVisibleColumnsName();
		float vTot = 0;
		for (int i = 0; vWeights != null && i < vWeights.length; i++) {
			vTot += vWeights[i];
		}
		// With no visible columns, the document carries only the root attributes.
		for (int i = 0; vWeights != null && i < vCodes.length; i++) {
			UIGridColumn vCol = aGrid.getColumnByCode(vCodes[i]);
			Element vColEl = vRoot.addElement("Column");
			vColEl.addAttribute("Cod", vCodes[i]);
			vColEl.addAttribute("Txt", vCol != null ? vCol.getTxt() : "");
			// Each column gets its share of aWidth. Weights 1 and 3 on 400 points give 100 and
			// 300.
			vColEl.addAttribute("Width", String.valueOf(vTot > 0 ? aWidth * vWeights[i] / vTot : 0));
			vColEl.addAttribute("Align", vCol != null && vCol.getAlignment() != null ? vCol.getAlignment() : "");
			vColEl.addAttribute("HeaderFg", code(aHeaderFg));
			vColEl.addAttribute("HeaderBg", code(aHeaderBg));
			vColEl.addAttribute("CellFg", code(aCellFg));
			vColEl.addAttribute("CellBg", code(aCellBg));
			vColEl.addAttribute("ObjFg", code(aObjFg));
			vColEl.addAttribute("ObjNR", code(aObjNR));
			vColEl.addAttribute("Border", code(aBorderColor));
		}
		return vDoc;
	}

	/**
	 * A null colour is written as an empty attribute.
	 */
	private static String code(Color aColor) {
		return aColor != null ? TelbetixFormatUtility.colorObjToColorCode(aColor) : "";
	}
}
