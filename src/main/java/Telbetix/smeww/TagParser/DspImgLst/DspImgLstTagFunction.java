package Telbetix.smeww.TagParser.DspImgLst;

import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeww.TagParser.FuncExecException;
import Telbetix.smeww.TagParser.FunzioneGenerica;
import Telbetix.smeww.TagParser.GestoreVariabili;
import Telbetix.smeww.TagParser.Parametro;
import Telbetix.smeww.TagParser.VarExecException;
import Telbetix.smeww.img.GestoreObjImage;
import Telbetix.smeww.utility.WebUpUtility;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Genera la lista degli indici delle immagini di una collezione, con un link per ogni immagine non attiva.
 *
 * <br><br>Parametri:<br>
 * <b>WTX_TIPO = Tipo di oggetto di riferimento (es: CRP/SET/LOC/COS)</b><br>
 * <b>WTX_PARAMETRO = Parametro dell'oggetto di riferimento</b><br>
 * <b>WTX_CODICE = Codice di oggetto di riferimento (es: ZA95)</b><br>
 * <b>WTX_CODCOLLEZIONE = Codice collezione di immagini (es: IMG_FOTOP_)</b><br>
 * <b>WTX_FILEEXT = formato di default per l'immagine (es: JPG,GIF,BMP)</b><br>
 * <b>WTX_INDEX = codice collezione seguito dall'indice dell'immagine da mostrare (es: IMG_FOTO01_1)</b><br>
 * <b>WTX_SEPARATORE = separatore per indici immagine (es: -)</b><br>
 *
 *
 */
public class DspImgLstTagFunction extends FunzioneGenerica {
	/**
	 * Separatore immagini.
	 */
	private String iSeparator = "-";
	
	/**
	 * Constructor.
	 * 
	 * @param aRequest
	 *                   Oggetto richiesta.
	 * @param aFunStr
	 *                   Stringa indicate la funzione richiesta.
	 */
	public DspImgLstTagFunction(HttpServletRequest aRequest, String aFunStr)
		throws FuncExecException {
		super(aRequest, aFunStr);
	}

	/**
	 * Imposta la lista dei parametri richiesti.
	 */
	public void setParametriRichiesti() {
		Hashtable vLisPar = new Hashtable();
		vLisPar.put("WTX_TIPO", new Parametro("WTX_TIPO", true));
		vLisPar.put("WTX_PARAMETRO",
		 	new Parametro("WTX_PARAMETRO", true));
		vLisPar.put("WTX_CODICE",
			new Parametro("WTX_CODICE", true));
		vLisPar.put("WTX_CODCOLLEZIONE",
			new Parametro("WTX_CODCOLLEZIONE", true));
		vLisPar.put("WTX_FILEEXT",
			new Parametro("WTX_FILEEXT", false));
		vLisPar.put("WTX_INDEX",
			new Parametro("WTX_INDEX", false));
		vLisPar.put("WTX_SEPARATORE",
			new Parametro("WTX_SEPARATORE", false));
		iListaParametriRichiesti = vLisPar;
	}

	public void setCodiceFunzione() {
		iCodiceFunzione="WTX_DSPIMGLST";
	}

	protected String execute() throws FuncExecException {
		// All parameters are upper-cased, so the collection code and WTX_INDEX are compared in the
		// same case.
		String vTipo = getValoreParametro("WTX_TIPO").toUpperCase();
		String vParametro = getValoreParametro("WTX_PARAMETRO").toUpperCase();
		String vCodice = getValoreParametro("WTX_CODICE").toUpperCase();
		String vCodCollezione = getValoreParametro("WTX_CODCOLLEZIONE").toUpperCase();
		String vExtension = getValoreParametro("WTX_FILEEXT").toUpperCase();
		//formato immagine: 0 = GIF, 1 = JPG, 2 = BMP
		if (vExtension.equals("GIF"))
			GestoreObjImage.setImageFormat(GestoreObjImage.FORMAT_GIF);
		// GestoreObjImage.setImageFormat is static. Any extension other than GIF, JPG or BMP
		// leaves whatever format was set before.
		if (vExtension.equals("JPG"))
			GestoreObjImage.setImageFormat(GestoreObjImage.FORMAT_JPG);
		if (vExtension.equals("BMP"))
			GestoreObjImage.setImageFormat(GestoreObjImage.FORMAT_BMP);
		String vIndex = getValoreParametro("WTX_INDEX").toUpperCase();
		// When the tag gives no WTX_INDEX, the session value is used; a read error leaves no
		// active index hint.
		if (StringUtility.isEmptyString(vIndex)) {
			try{
				vIndex = GestoreVariabili.leggiVariabile(getSessione(),"WTX_INDEX");
			} catch(VarExecException exc){
				vIndex="";
			}
		}
		String vSeparator = getValoreParametro("WTX_SEPARATORE").toUpperCase();
		if (!StringUtility.isEmptyString(vSeparator)) {
			iSeparator = vSeparator;
		}

		String vLangCode = WebUpUtility.getLangCode(getSessione());
		String[] vCollURLs =
			GestoreObjImage.getImageCollectionURLs(getCodiceWeb(),
			 vTipo, vParametro, vCodice, vCodCollezione, vLangCode);
		int vActiveIndex = 0;
		try{
			// WTX_INDEX is the collection code followed by a number, e.g. "IMG_FOTO01_3" with code
			// "IMG_FOTO01_" gives 3. Any parse or length failure falls back to 0.
			vActiveIndex =
			 Integer.parseInt(vIndex.substring(vCodCollezione.length()));
		} catch(Exception e){
			vActiveIndex = 0;
		}

		String vCurrUrl = WebUpUtility.getCurrentPageUrl(getRequest());
		String vResult ="<table border =\"0\" cellspacing=\"0\" cellpadding=\"0\">";
		vResult = vResult + "<tr>";
		// Indices run from 0 through the number of URLs inclusive, so three URLs give four cells,
		// 0 to 3.
		for (int i = 0; i <= vCollURLs.length; i++) {
			// The active index is shown in bold without a link; every other index links back to
			// the current page.
			if (i == vActiveIndex) {
				vResult = vResult + "<td width=\"10\">";
				vResult = vResult + "<div align=\"center\"><b>" + i + "</b></div>";
				vResult = vResult + "</td>";
			} else {
				vResult = vResult + "<td width=\"10\">";
				vResult = vResult + "<div align=\"center\">";
				// The link carries the same code-plus-number form that is parsed above, so
				// clicking makes that index active.
				String vLnkUrl = WebUpUtility.insertQueryInURL(vCurrUrl, "WTX_INDEX=" + vCodCollezione + i);
				vResult = vResult + "<a href=\"" + escapeHtml(vLnkUrl) + "\">" + i + "</a>";
				vResult = vResult + "</div></td>";
			}
			// A separator cell goes between indices, with none after the last.
			if (i != vCollURLs.length) {
				vResult = vResult + "<td width=\"5\">";
				vResult = vResult + "<div align=\"center\">" + escapeHtml(iSeparator) + "</div>";
				vResult = vResult + "</td>";
			}
		} //for
		vResult = vResult + "</tr></table>";

		return vResult;
	}

	/**
	 * Escapes the five HTML-special characters, so the URL and separator cannot break the
	 * attribute or markup. A null value is returned unchanged.
	 */
	private static String escapeHtml(String aText) {
		if (aText == null)
			return aText;
		StringBuffer vBuf = new StringBuffer(aText.length());
		for (int i = 0; i < aText.length(); i++) {
			char c = aText.charAt(i);
			switch (c) {
				case '&': vBuf.append("&amp;"); break;
				case '<': vBuf.append("&lt;"); break;
				case '>': vBuf.append("&gt;"); break;
				case '"': vBuf.append("&quot;"); break;
				case '\'': vBuf.append("&#39;"); break;
				default: vBuf.append(c);
			}
		}
		return vBuf.toString();
	}
}
