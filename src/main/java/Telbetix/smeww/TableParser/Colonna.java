package Telbetix.smeww.TableParser;

/**
 * Proprietà di una colonna della tabella HTML; eredita il colore di sfondo della tabella.
 * I parametri fissi (chiave FIX) sono codici di un carattere per posizione, '-' = non impostato:
 * 0 allineamento intestazione, 1 colore sfondo intestazione, 2 colore testo intestazione,
 * 3 font intestazione, 4 dimensione font intestazione, 5 stile font intestazione,
 * 6 colore sfondo, 7 secondo colore sfondo (righe alterne), 8 allineamento verticale, 9 font,
 * 10 stile font, 11 vista oggetto (- = icona e descrizione, I = icona, C = descrizione),
 * 12 dimensione nuova finestra del dettaglio.
 */
public class Colonna {

	String iWebKey = null;
	String iCodice = null;
	String iDescrizione = null;
	String iAmpiezza = null;
	String iTipo = null;
	String iParametro = null;
	String iFormattazione = null;
	String iAllineamento = null;
	String iAllinVert = null;
	String iColoreTesto = null;
	String iColoreSfondo = null;
	String iColoreSfondo2 = null;
	String iFontSize = null;
	String iFontFace = null;
	String iProprietaFont = null;
	/**
	 * "-" means icon and description; "I" means icon only and "C" description only.
	 */
	String iObjView = "-";
	String iSizeNewBrowser = null;
	String iAllineamentoHeader = null;
	String iColoreSfondoHeader = null;
	String iColoreTestoHeader = null;
	String iFontFaceHeader = null;
	String iFontSizeHeader = null;
	String iProprietaFontHeader = null;

	public Colonna(String aWebKey) {
		iWebKey = aWebKey;
	}

	/**
	 * Call this before setFixedParams so that position 6 can override the background inherited
	 * from the table.
	 */
	public void ereditaProprieta(Tabella aTabella) {
		if (aTabella != null)
			iColoreSfondo = aTabella.getColoreSfondo();
	}

	public void setFixedParams(String aParams) {
		String vCode = Tabella.getCodice(aParams, 0);
		if (vCode != null)
			iAllineamentoHeader = CostantiHtml.getHtmlAlign(vCode);
		vCode = Tabella.getCodice(aParams, 1);
		// Colors are resolved per site through the web key given to the constructor.
		if (vCode != null)
			iColoreSfondoHeader = CostantiHtml.getHtmlColor(vCode, iWebKey);
		vCode = Tabella.getCodice(aParams, 2);
		if (vCode != null)
			iColoreTestoHeader = CostantiHtml.getHtmlColor(vCode, iWebKey);
		vCode = Tabella.getCodice(aParams, 3);
		if (vCode != null)
			iFontFaceHeader = CostantiHtml.getHtmlFontFace(vCode);
		vCode = Tabella.getCodice(aParams, 4);
		if (vCode != null)
			iFontSizeHeader = CostantiHtml.getHtmlSize(vCode);
		// Unlike the other positions, this one is assigned even when null, so "-" or a short
		// string clears a header font style set earlier.
		iProprietaFontHeader = Tabella.getCodice(aParams, 5);
		vCode = Tabella.getCodice(aParams, 6);
		if (vCode != null)
			iColoreSfondo = CostantiHtml.getHtmlColor(vCode, iWebKey);
		vCode = Tabella.getCodice(aParams, 7);
		// Second background color, used for alternating rows; the generator takes it from the
		// column, not from the cell.
		if (vCode != null)
			iColoreSfondo2 = CostantiHtml.getHtmlColor(vCode, iWebKey);
		vCode = Tabella.getCodice(aParams, 8);
		if (vCode != null)
			iAllinVert = CostantiHtml.getHtmlVertAlign(vCode);
		vCode = Tabella.getCodice(aParams, 9);
		if (vCode != null)
			iFontFace = CostantiHtml.getHtmlFontFace(vCode);
		vCode = Tabella.getCodice(aParams, 10);
		if (vCode != null)
			iProprietaFont = vCode;
		vCode = Tabella.getCodice(aParams, 11);
		if (vCode != null)
			iObjView = vCode;
		vCode = Tabella.getCodice(aParams, 12);
		if (vCode != null)
			iSizeNewBrowser = CostantiHtml.getHtmlBrowserSize(vCode);
	}

	public String getCodice() { return iCodice; }
	public void setCodice(String aCodice) { iCodice = aCodice; }
	public String getDescrizione() { return iDescrizione; }
	public void setDescrizione(String aDescrizione) { iDescrizione = aDescrizione; }
	public String getAmpiezza() { return iAmpiezza; }
	public void setAmpiezza(String aAmpiezza) { iAmpiezza = aAmpiezza; }
	public String getTipo() { return iTipo; }
	public void setTipo(String aTipo) { iTipo = aTipo; }
	public String getParametro() { return iParametro; }
	public void setParametro(String aParametro) { iParametro = aParametro; }
	public String getFormattazione() { return iFormattazione; }
	public void setFormattazione(String aFormattazione) { iFormattazione = aFormattazione; }
	public String getAllineamento() { return iAllineamento; }
	public void setAllineamento(String aAllineamento) { iAllineamento = aAllineamento; }
	public String getAllinVert() { return iAllinVert; }
	public String getColoreTesto() { return iColoreTesto; }
	public void setColoreTesto(String aColoreTesto) { iColoreTesto = aColoreTesto; }
	public String getColoreSfondo() { return iColoreSfondo; }
	public String getColoreSfondo2() { return iColoreSfondo2; }
	public String getFontSize() { return iFontSize; }
	public void setFontSize(String aFontSize) { iFontSize = aFontSize; }
	public String getFontFace() { return iFontFace; }
	public String getProprietaFont() { return iProprietaFont; }
	public String getObjView() { return iObjView; }
	public String getSizeNewBrowser() { return iSizeNewBrowser; }
	public String getAllineamentoHeader() { return iAllineamentoHeader; }
	public String getColoreSfondoHeader() { return iColoreSfondoHeader; }
	public String getColoreTestoHeader() { return iColoreTestoHeader; }
	public String getFontFaceHeader() { return iFontFaceHeader; }
	public String getFontSizeHeader() { return iFontSizeHeader; }
	public String getProprietaFontHeader() { return iProprietaFontHeader; }
}
