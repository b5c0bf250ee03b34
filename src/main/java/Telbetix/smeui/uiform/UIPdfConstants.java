package Telbetix.smeui.uiform;

import java.awt.Color;

import Telbetix.smedg.PDFConstants;

import com.lowagie.text.Font;

/**
 * Traduce i codici di stile dei paragrafi (gli stessi codici dei sorgenti SK, PDFConstants) nei
 * valori degli attributi XSL-FO: colore, famiglia, dimensione, stile e allineamento.
 */
public class UIPdfConstants {

	/** Colore come "#rrggbb". */
	public static String getPdfColor(String aCode) {
		Color vColor = XnfPDFGenerator.getColor(aCode);
		if (vColor == null) {
			// An unknown code gives "black".
			return "black";
		}
		// Two lowercase hex digits per channel. Example: (255,128,0) gives "#ff8000".
		return String.format("#%02x%02x%02x", vColor.getRed(), vColor.getGreen(), vColor.getBlue());
	}

	/** Famiglia di font: Courier per i Courier, Times per Times New Roman, Helvetica per gli altri. */
	public static String getPdfFontType(String aCode) {
		int vType = XnfPDFGenerator.getFontType(aCode);
		// Courier is decided from the code itself, before the font type is looked at.
		if (PDFConstants.FONT_TYPE_COURIER.equalsIgnoreCase(aCode) || PDFConstants.FONT_TYPE_COURIER_NEW.equalsIgnoreCase(aCode)) {
			return "Courier";
		} else if (vType == Font.TIMES_ROMAN) {
			return "Times";
		}
		return "Helvetica";
	}

	/** Dimensione in punti, es. "10pt". */
	public static String getPdfSize(String aCode) {
		// The fraction is cut off, not rounded. Example: 10.5 gives "10pt".
		return ((int) XnfPDFGenerator.getDimension(aCode)) + "pt";
	}

	/** Stile: normal, italic, bold o bold-italic. */
	public static String getPdfFontStyle(String aCode) {
		int vStyle = XnfPDFGenerator.getFontStyle(aCode);
		if (vStyle == Font.BOLDITALIC) {
			return "bold-italic";
		} else if (vStyle == Font.BOLD) {
			return "bold";
		} else if (vStyle == Font.ITALIC) {
			return "italic";
		}
		return "normal";
	}

	/** Allineamento: C center, L left, R right, J (e ogni altro codice) justify. */
	public static String getPdfAlign(String aCode) {
		if (PDFConstants.ALIGN_CENTER.equalsIgnoreCase(aCode)) {
			return "center";
		} else if (PDFConstants.ALIGN_LEFT.equalsIgnoreCase(aCode)) {
			return "left";
		} else if (PDFConstants.ALIGN_RIGHT.equalsIgnoreCase(aCode)) {
			return "right";
		}
		// Null and unknown codes give justify, because equalsIgnoreCase(null) is false.
		return "justify";
	}
}
