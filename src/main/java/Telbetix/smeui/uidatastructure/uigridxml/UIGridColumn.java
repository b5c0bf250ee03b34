package Telbetix.smeui.uidatastructure.uigridxml;

import Telbetix.smeui.uiutilities.UIXmlUtilities;

import org.dom4j.Element;

/**
 * One grid column, read from and written back to a "Colonna" element
 * (Cod, Txt, Tip, Lun, IO, Ogg, Dpy, Fill and the optional Dec, Aut, Formula, DftTotal, Cmp, CmpExt).
 * Ogg holds the object type (first two characters) followed by its parameter; Lun is the length
 * in characters and Dec, when present, the decimals of a numeric column.
 */
public class UIGridColumn {

	/** Valore di DftTotal che chiede la somma della colonna */
	public static final String SUM = "SUM";
	/** Prefisso della formula che definisce una colonna aggiuntiva */
	public static final String ADDITIONAL_COLUMN_PREFIX = "ATT(";

	private String iCod = "";
	private String iTxt = "";
	private String iTip = "";
	private String iLun = "";
	private String iIO = "";
	private String iOgg = "";
	private String iDpy = "";
	private String iFill = "";
	private String iAut = "";
	private String iFormula = "";
	private String iDftTotal = "";
	private String iCmp = "";
	private String iCmpExt = "";
	private int iLength = 0;
	private int iNumDec = 0;
	private boolean iAutoDecimal = false;
	private double iTotal = 0;

	public UIGridColumn(String aCod, String aTxt, String aTip, String aLun, String aIO, String aOgg, String aDpy, String aFill) {
		// Every string field goes through nvl, so the getters never return null and appendAttr can
		// call length() on any of them.
		iCod = nvl(aCod);
		iTxt = nvl(aTxt);
		iTip = nvl(aTip);
		iIO = nvl(aIO);
		iOgg = nvl(aOgg);
		iDpy = nvl(aDpy);
		iFill = nvl(aFill);
		// setLun resets the decimals to 0. Any constructor that sets decimals must do so after
		// this call.
		setLun(aLun);
	}

	public UIGridColumn(String aCod, String aTxt, String aTip, int aLun, String aIO, String aOgg, String aDpy, String aFill) {
		this(aCod, aTxt, aTip, String.valueOf(aLun), aIO, aOgg, aDpy, aFill);
	}

	public UIGridColumn(String aCod, String aTxt, String aTip, int aLun, int aNumDec, String aIO, String aOgg, String aDpy, String aFill) {
		this(aCod, aTxt, aTip, String.valueOf(aLun), aIO, aOgg, aDpy, aFill);
		// This is set after the delegated constructor, because setLun there has just reset the
		// decimals to 0.
		iNumDec = aNumDec;
	}

	public UIGridColumn(String aCod, String aTxt, String aTip, String aLun, String aIO, String aOgg, String aDpy, String aFill,
			String aFormula, String aAut) {
		this(aCod, aTxt, aTip, aLun, aIO, aOgg, aDpy, aFill);
		iFormula = nvl(aFormula);
		iAut = nvl(aAut);
	}

	public UIGridColumn(String aCod, String aTxt, String aTip, String aLun, String aIO, String aOgg, String aDpy, String aFill,
			String aFormula, String aAut, String aDftTotal, String aCmp, boolean aAutoDecimal) {
		this(aCod, aTxt, aTip, aLun, aIO, aOgg, aDpy, aFill, aFormula, aAut);
		iDftTotal = nvl(aDftTotal);
		iCmp = nvl(aCmp);
		iAutoDecimal = aAutoDecimal;
	}

	public UIGridColumn(String aCod, String aTxt, String aTip, String aLun, String aIO, String aOgg, String aDpy, String aFill,
			String aFormula, String aAut, String aDftTotal, String aCmp, boolean aAutoDecimal, String aCmpExt) {
		this(aCod, aTxt, aTip, aLun, aIO, aOgg, aDpy, aFill, aFormula, aAut, aDftTotal, aCmp, aAutoDecimal);
		iCmpExt = nvl(aCmpExt);
	}

	/**
	 * Legge la colonna dall'elemento "Colonna". Con aAutoDecimal i decimali della colonna
	 * crescono con quelli dei valori letti (vedi UIGridRow.elaborateNumericValue).
	 */
	public UIGridColumn(Element aColumnElement, boolean aAutoDecimal) {
		// Attributes missing from the element arrive as null and are stored as "".
		this(aColumnElement.attributeValue("Cod"), aColumnElement.attributeValue("Txt"), aColumnElement.attributeValue("Tip"),
				aColumnElement.attributeValue("Lun"), aColumnElement.attributeValue("IO"), aColumnElement.attributeValue("Ogg"),
				aColumnElement.attributeValue("Dpy"), aColumnElement.attributeValue("Fill"), aColumnElement.attributeValue("Formula"),
				aColumnElement.attributeValue("Aut"), aColumnElement.attributeValue("DftTotal"),
				aColumnElement.attributeValue("Cmp"), aAutoDecimal, aColumnElement.attributeValue("CmpExt"));
		try {
			// A numeric Dec overrides the decimals taken from a "lunghezza,decimali" Lun. It runs
			// after this(...) so that setLun does not clear it.
			if (aColumnElement.attributeValue("Dec") != null)
				iNumDec = Integer.parseInt(aColumnElement.attributeValue("Dec").trim());
		} catch (NumberFormatException e) {
			// Dec non numerico: restano i decimali di Lun
		}
	}

	private static String nvl(String aValue) {
		return aValue == null ? "" : aValue;
	}

	/**
	 * Lunghezza in caratteri di un valore di aLunghezza cifre con aDecimali decimali: le cifre piu'
	 * il separatore dei decimali, se ce ne sono.
	 */
	public static String getLun(String aTipoParametro, int aLunghezza, int aDecimali) {
		// For example, 7 digits with 2 decimals give "8" and 7 digits with 0 decimals give "7".
		return String.valueOf(aLunghezza + (aDecimali > 0 ? 1 : 0));
	}

	/** Lun "lunghezza"; e' accettata anche la forma "lunghezza,decimali". */
	private void setLun(String aLun) {
		// iLun keeps the raw text. For example, "7,2" and "7.2" both give length 7 and 2 decimals,
		// and "7" gives length 7. An empty or non-numeric part leaves both values at 0, and so
		// does "7,x", because the decimals are parsed first.
		iLun = nvl(aLun).trim();
		iLength = 0;
		iNumDec = 0;
		String vLun = iLun;
		// The comma is looked for first, so it wins when both separators are present.
		int vSep = vLun.indexOf(',');
		if (vSep < 0)
			vSep = vLun.indexOf('.');
		try {
			if (vSep > -1) {
				iNumDec = Integer.parseInt(vLun.substring(vSep + 1).trim());
				vLun = vLun.substring(0, vSep);
			}
			if (vLun.length() > 0)
				iLength = Integer.parseInt(vLun.trim());
		} catch (NumberFormatException e) {
			// Lun non numerica: lunghezza e decimali restano a 0
		}
	}

	public String getCod() { return iCod; }
	public void setCod(String aCod) { iCod = nvl(aCod); }
	public String getTxt() { return iTxt; }
	public void setTxt(String aTxt) { iTxt = nvl(aTxt); }
	public String getTip() { return iTip; }
	public String getLun() { return iLun; }
	public String getIO() { return iIO; }
	public String getOgg() { return iOgg; }
	public void setOgg(String aOgg) { iOgg = nvl(aOgg); }
	public String getDpy() { return iDpy; }
	public String getFill() { return iFill; }
	public String getAut() { return iAut; }
	public String getFormula() { return iFormula; }
	public void setFormula(String aFormula) { iFormula = nvl(aFormula); }
	public String getDftTotal() { return iDftTotal; }
	public void setComponentExtension(String aCmpExt) { iCmpExt = nvl(aCmpExt); }
	public boolean isAutoDecimal() { return iAutoDecimal; }
	public double getTotal() { return iTotal; }
	public void setTotal(double aTotal) { iTotal = aTotal; }
	public int getLength() { return iLength; }
	public int getNumDec() { return iNumDec; }

	public void setLength(int aLength) {
		iLength = aLength;
		// Lun follows the new length and loses any ",decimali" part, while iNumDec keeps its
		// value.
		iLun = String.valueOf(aLength);
	}

	public void setNumDec(int aNumDec) {
		iNumDec = aNumDec;
	}

	/** Tipo dell'oggetto: i primi due caratteri di Ogg */
	public String getTipoTelbetix() {
		// An Ogg of two characters or fewer is the whole type. For example, "NR5" gives type "NR"
		// and parameter "5", and "NR" gives type "NR" with an empty parameter.
		return iOgg.length() > 2 ? iOgg.substring(0, 2) : iOgg;
	}

	/** Parametro dell'oggetto: Ogg dopo i primi due caratteri */
	public String getParametroTelbetix() {
		return iOgg.length() > 2 ? iOgg.substring(2) : "";
	}

	public boolean hasFormula() {
		// ATT( formulas mark additional columns, so a column is never both a formula column and an
		// additional column.
		return iFormula.length() > 0 && !hasAdditionalColumn();
	}

	public boolean hasAdditionalColumn() {
		// The check ignores case, so "att(FUN)" also counts; the prefix length stays the same for
		// getFunction.
		return iFormula.toUpperCase().startsWith(ADDITIONAL_COLUMN_PREFIX);
	}

	/** Allineamento: a destra ("R") per le colonne numeriche, altrimenti quello di default (""). */
	public String getAlignment() {
		return isNumericColumn() ? "R" : "";
	}

	public boolean isNumericColumn() {
		return "NR".equals(getTipoTelbetix());
	}

	public boolean isDateColumn() {
		return "D8".equals(getTipoTelbetix());
	}

	public boolean isInstantColumn() {
		return "I1".equals(getTipoTelbetix()) || "I2".equals(getTipoTelbetix());
	}

	public boolean isIntervalColumn() {
		return "I3".equals(getTipoTelbetix());
	}

	public String getXml() {
		StringBuffer vBuf = new StringBuffer("<Colonna");
		// The first eight attributes are always written, even when empty. The others are written
		// only when they have a value.
		appendAttr(vBuf, "Cod", iCod, true);
		appendAttr(vBuf, "Txt", iTxt, true);
		appendAttr(vBuf, "Tip", iTip, true);
		appendAttr(vBuf, "Lun", iLun, true);
		appendAttr(vBuf, "IO", iIO, true);
		appendAttr(vBuf, "Ogg", iOgg, true);
		appendAttr(vBuf, "Dpy", iDpy, true);
		appendAttr(vBuf, "Fill", iFill, true);
		// Dec is written only when positive. On reading it overrides the decimals in Lun, so both
		// round-trip together.
		appendAttr(vBuf, "Dec", iNumDec > 0 ? String.valueOf(iNumDec) : "", false);
		appendAttr(vBuf, "Aut", iAut, false);
		appendAttr(vBuf, "Formula", iFormula, false);
		appendAttr(vBuf, "DftTotal", iDftTotal, false);
		appendAttr(vBuf, "Cmp", iCmp, false);
		appendAttr(vBuf, "CmpExt", iCmpExt, false);
		return vBuf.append("/>").toString();
	}

	private static void appendAttr(StringBuffer aBuf, String aName, String aValue, boolean aAlways) {
		if (aAlways || aValue.length() > 0)
			aBuf.append(' ').append(aName).append("=\"").append(UIXmlUtilities.encodeString(aValue)).append('"');
	}

	public String toString() {
		return getXml();
	}
}
