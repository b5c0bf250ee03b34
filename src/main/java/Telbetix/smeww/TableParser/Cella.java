package Telbetix.smeww.TableParser;

/**
 * Proprietà di una cella della tabella HTML; eredita dalla colonna tipo, parametro, formattazione,
 * font, colore del testo, allineamenti, vista oggetto e finestra del dettaglio (non il colore di
 * sfondo, che il generatore prende dalla colonna per le righe alterne).
 * I parametri fissi (chiave FIX) sono codici di un carattere per posizione, '-' = non impostato:
 * 0 colonne occupate (colspan), 1 righe occupate (rowspan), 2 colore sfondo, 3 allineamento
 * verticale, 4 font, 5 stile font, 6 vista oggetto, 7 dimensione nuova finestra del dettaglio.
 */
public class Cella {

	String iWebKey = null;
	String iCodice = null;
	String iDescrizione = "";
	String iTipo = null;
	String iParametro = null;
	String iFormattazione = null;
	String iAllinOrizz = null;
	String iAllinVert = null;
	String iColoreTesto = null;
	String iColoreSfondo = null;
	String iFontSize = null;
	String iFontFace = null;
	String iProprietaFont = null;
	/**
	 * "-" means icon and description, as in the Colonna object-view codes.
	 */
	String iObjView = "-";
	String iSizeNewBrowser = null;
	/**
	 * Span defaults to 1, and only setFixedParams changes it, so getNumCol and getNumRow always
	 * parse a single digit from 1 to 9.
	 */
	String iColonne = "1";
	String iRighe = "1";
	String iCodiceRicerca = null;

	public Cella(String aWebKey) {
		iWebKey = aWebKey;
	}

	/**
	 * Call this before setFixedParams. Fixed positions 3-7 must override the inherited vertical
	 * alignment, font, font style, object view and window size, and calling it afterwards would
	 * undo them.
	 */
	public void ereditaProprieta(Colonna aColonna) {
		if (aColonna == null)
			return;
		iTipo = aColonna.getTipo();
		iParametro = aColonna.getParametro();
		iFormattazione = aColonna.getFormattazione();
		iAllinOrizz = aColonna.getAllineamento();
		iAllinVert = aColonna.getAllinVert();
		iColoreTesto = aColonna.getColoreTesto();
		iFontSize = aColonna.getFontSize();
		iFontFace = aColonna.getFontFace();
		iProprietaFont = aColonna.getProprietaFont();
		iObjView = aColonna.getObjView();
		iSizeNewBrowser = aColonna.getSizeNewBrowser();
	}

	public void setFixedParams(String aParams) {
		String vCode = Tabella.getCodice(aParams, 0);
		// Only a digit other than 0 changes the span. For example "2---" gives colspan 2, while
		// "0" or a letter keeps the current value.
		if (vCode != null && Character.isDigit(vCode.charAt(0)) && !"0".equals(vCode))
			iColonne = vCode;
		vCode = Tabella.getCodice(aParams, 1);
		if (vCode != null && Character.isDigit(vCode.charAt(0)) && !"0".equals(vCode))
			iRighe = vCode;
		vCode = Tabella.getCodice(aParams, 2);
		// Colors are resolved per site through the web key given to the constructor.
		if (vCode != null)
			iColoreSfondo = CostantiHtml.getHtmlColor(vCode, iWebKey);
		vCode = Tabella.getCodice(aParams, 3);
		if (vCode != null)
			iAllinVert = CostantiHtml.getHtmlVertAlign(vCode);
		vCode = Tabella.getCodice(aParams, 4);
		if (vCode != null)
			iFontFace = CostantiHtml.getHtmlFontFace(vCode);
		vCode = Tabella.getCodice(aParams, 5);
		if (vCode != null)
			iProprietaFont = vCode;
		vCode = Tabella.getCodice(aParams, 6);
		if (vCode != null)
			iObjView = vCode;
		vCode = Tabella.getCodice(aParams, 7);
		if (vCode != null)
			iSizeNewBrowser = CostantiHtml.getHtmlBrowserSize(vCode);
	}

	public int getNumCol() {
		// Cannot throw, because iColonne is always one digit from 1 to 9.
		return Integer.parseInt(iColonne);
	}

	public int getNumRow() {
		return Integer.parseInt(iRighe);
	}

	public String getCodice() { return iCodice; }
	public void setCodice(String aCodice) { iCodice = aCodice; }
	public String getDescrizione() { return iDescrizione; }
	public void setDescrizione(String aDescrizione) { iDescrizione = aDescrizione; }
	public String getTipo() { return iTipo; }
	public void setTipo(String aTipo) { iTipo = aTipo; }
	public String getParametro() { return iParametro; }
	public void setParametro(String aParametro) { iParametro = aParametro; }
	public String getFormattazione() { return iFormattazione; }
	public void setFormattazione(String aFormattazione) { iFormattazione = aFormattazione; }
	public String getAllinOrizz() { return iAllinOrizz; }
	public void setAllinOrizz(String aAllinOrizz) { iAllinOrizz = aAllinOrizz; }
	public String getAllinVert() { return iAllinVert; }
	public String getColoreTesto() { return iColoreTesto; }
	public void setColoreTesto(String aColoreTesto) { iColoreTesto = aColoreTesto; }
	public String getColoreSfondo() { return iColoreSfondo; }
	public String getFontSize() { return iFontSize; }
	public void setFontSize(String aFontSize) { iFontSize = aFontSize; }
	public String getFontFace() { return iFontFace; }
	public String getProprietaFont() { return iProprietaFont; }
	public String getObjView() { return iObjView; }
	public String getSizeNewBrowser() { return iSizeNewBrowser; }
	public String getColonne() { return iColonne; }
	public String getRighe() { return iRighe; }
	public String getCodiceRicerca() { return iCodiceRicerca; }
	public void setCodiceRicerca(String aCodiceRicerca) { iCodiceRicerca = aCodiceRicerca; }
}
