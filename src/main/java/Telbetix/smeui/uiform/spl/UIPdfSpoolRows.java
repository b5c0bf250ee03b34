package Telbetix.smeui.uiform.spl;

import java.awt.Color;
import java.util.Hashtable;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smeui.uiform.UIDocGenerator;
import Telbetix.smeui.uiform.UIPdfColor;
import Telbetix.smeui.uiutilities.UICommonUtilities;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;

/**
 * Frammento di spool descritto da una specifica ROW dello schema: le righe da InizioRigaSpool a
 * FineRigaSpool (escluso) e le colonne da InizioColSpool a FineColSpool (esclusa), contate da 1,
 * scritte con il font, il colore e l'altezza riga della specifica.
 */
public class UIPdfSpoolRows {

	public int iStartRow = 1;
	public int iFineRow = 1;
	public int iStartCol = 1;
	public int iFineCol = 1;

	private String[] iRows;
	private Font iFont;
	private float iLeading = 12;

	public UIPdfSpoolRows(String[] aRows, String aSpec, UIPdfColor aFilteredColor, String aFileEncoding) {
		iRows = aRows != null ? aRows : new String[0];
		Hashtable vValues = UICommonUtilities.getTableValueFromSpec(aSpec, UIPdfSpoolGenerator.ROW_KEYS, ")");
		String vTipoFont = value(vValues, "TipoFont(", UIPdfSpoolGenerator.HELVETICA);
		String vDimFont = value(vValues, "DimFont(", "12");
		String vStileFont = value(vValues, "StileFont(", "");
		String vColFont = value(vValues, "ColFont(", "R000G000B000");
		try {
			iStartRow = Integer.parseInt(value(vValues, "InizioRigaSpool(", "1"));
			iFineRow = Integer.parseInt(value(vValues, "FineRigaSpool(", String.valueOf(iRows.length + 1)));
			iStartCol = Integer.parseInt(value(vValues, "InizioColSpool(", "1"));
			iFineCol = Integer.parseInt(value(vValues, "FineColSpool(", "999"));
			iLeading = Float.parseFloat(value(vValues, "AltRiga(", vDimFont));
		} catch (NumberFormatException e) {
			LogManager.error("Specifica ROW non valida: " + aSpec);
		}
		Color vColor = TelbetixFormatUtility.colorCodeToColorObj(vColFont);
		if (aFilteredColor != null) {
			vColor = aFilteredColor.getColor(vColor);
		}
		float vSize = 12;
		try {
			vSize = Float.parseFloat(vDimFont);
		} catch (NumberFormatException e) {
			LogManager.error("Dimensione font non valida: " + vDimFont);
		}
		iFont = UIDocGenerator.getBaseFontFromFactory(vTipoFont, aFileEncoding, vSize, style(vStileFont), vColor != null ? vColor : Color.black);
	}

	private static String value(Hashtable aValues, String aKey, String aDefault) {
		Object vValue = aValues != null ? aValues.get(aKey) : null;
		return vValue != null && vValue.toString().trim().length() > 0 ? vValue.toString().trim() : aDefault;
	}

	/** Stile: B grassetto, I corsivo, BI grassetto corsivo, U sottolineato. */
	private static int style(String aStyle) {
		String vStyle = aStyle.toUpperCase();
		int vRet = Font.NORMAL;
		if (vStyle.indexOf('B') > -1) {
			vRet |= Font.BOLD;
		}
		if (vStyle.indexOf('I') > -1) {
			vRet |= Font.ITALIC;
		}
		if (vStyle.indexOf('U') > -1) {
			vRet |= Font.UNDERLINE;
		}
		return vRet;
	}

	public Font getFont() {
		return iFont;
	}

	/** Le colonne del frammento nella riga aIndex (contata da 0) dello spool. */
	public String getRowAt(int aIndex) {
		if (aIndex < 0 || aIndex >= iRows.length || iRows[aIndex] == null) {
			return "";
		}
		String vRow = iRows[aIndex];
		int vStart = Math.max(0, iStartCol - 1);
		int vEnd = Math.min(vRow.length(), Math.max(vStart, iFineCol - 1));
		return vStart < vRow.length() ? vRow.substring(vStart, vEnd) : "";
	}

	/** Scrive nel documento un paragrafo per ogni riga del frammento. */
	public void addToDocument(Document aDocument) {
		for (int i = iStartRow - 1; i < iFineRow - 1 && i < iRows.length; i++) {
			try {
				aDocument.add(new Paragraph(iLeading, getRowAt(i), iFont));
			} catch (Exception e) {
				LogManager.error(e);
			}
		}
	}
}
