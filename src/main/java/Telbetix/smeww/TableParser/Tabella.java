package Telbetix.smeww.TableParser;

/**
 * Proprietà di una tabella HTML generata da HTMLTableGenerator.
 * I parametri fissi (chiave FIX) sono codici di un carattere per posizione, '-' = non impostato:
 * 0 allineamento, 1 spessore bordo, 2 colore bordo, 3 colore bordo chiaro, 4 colore bordo scuro,
 * 5 colore sfondo, 6 cellpadding, 7 cellspacing.
 */
public class Tabella {

	String iWebKey = null;
	String iNome = null;
	String iImmagine = null;
	String iLarghezza = null;
	String iAltezza = null;
	String iAllineamento = null;
	String iDimBordoTabella = null;
	String iColoreBordo = null;
	String iColoreBordoChiaro = null;
	String iColoreBordoScuro = null;
	String iColoreSfondo = null;
	String iCellPadding = null;
	String iCellSpacing = null;

	public Tabella(String aWebKey) {
		iWebKey = aWebKey;
	}

	/**
	 * @return il carattere in posizione aPos, null se assente o '-'
	 */
	static String getCodice(String aParams, int aPos) {
		// Positions beyond the end of the string count as unset, so "C" sets only alignment.
		if (aParams == null || aParams.length() <= aPos)
			return null;
		char c = aParams.charAt(aPos);
		// A space is treated like "-", so the code string can be padded with blanks.
		if (c == '-' || c == ' ')
			return null;
		return String.valueOf(c);
	}

	static String getNumero(String aParams, int aPos) {
		String vCode = getCodice(aParams, aPos);
		// Only a single digit is accepted, so border, cellpadding and cellspacing range from 0 to
		// 9; a letter leaves the value unchanged.
		return (vCode != null && Character.isDigit(vCode.charAt(0))) ? vCode : null;
	}

	public void setFixedParams(String aParams) {
		String vCode = getCodice(aParams, 0);
		if (vCode != null)
			iAllineamento = CostantiHtml.getHtmlAlign(vCode);
		// A non-digit here leaves the border size unset instead of being mapped the way color
		// codes are.
		vCode = getNumero(aParams, 1);
		if (vCode != null)
			iDimBordoTabella = vCode;
		vCode = getCodice(aParams, 2);
		if (vCode != null)
			iColoreBordo = CostantiHtml.getHtmlColor(vCode, iWebKey);
		vCode = getCodice(aParams, 3);
		if (vCode != null)
			iColoreBordoChiaro = CostantiHtml.getHtmlColor(vCode, iWebKey);
		vCode = getCodice(aParams, 4);
		if (vCode != null)
			iColoreBordoScuro = CostantiHtml.getHtmlColor(vCode, iWebKey);
		vCode = getCodice(aParams, 5);
		if (vCode != null)
			iColoreSfondo = CostantiHtml.getHtmlColor(vCode, iWebKey);
		vCode = getNumero(aParams, 6);
		if (vCode != null)
			iCellPadding = vCode;
		vCode = getNumero(aParams, 7);
		if (vCode != null)
			iCellSpacing = vCode;
	}

	public String getNome() { return iNome; }
	public void setNome(String aNome) { iNome = aNome; }
	public String getImmagine() { return iImmagine; }
	public void setImmagine(String aImmagine) { iImmagine = aImmagine; }
	public String getLarghezza() { return iLarghezza; }
	public void setLarghezza(String aLarghezza) { iLarghezza = aLarghezza; }
	public String getAltezza() { return iAltezza; }
	public void setAltezza(String aAltezza) { iAltezza = aAltezza; }
	public String getAllineamento() { return iAllineamento; }
	public String getDimBordoTabella() { return iDimBordoTabella; }
	public String getColoreBordo() { return iColoreBordo; }
	public String getColoreBordoChiaro() { return iColoreBordoChiaro; }
	public String getColoreBordoScuro() { return iColoreBordoScuro; }
	public String getColoreSfondo() { return iColoreSfondo; }
	public String getCellPadding() { return iCellPadding; }
	public String getCellSpacing() { return iCellSpacing; }
}
