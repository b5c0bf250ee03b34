package Telbetix.smeww.utility;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeww.TagParser.FormatFileProcessor;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Costruzione del corpo di una lista di oggetti: ogni oggetto viene reso con il file di formato,
 * con le variabili WTX_TIPO, WTX_PARAMETRO, WTX_CODICE e WTX_DESCRIZIONE dell'oggetto,
 * aElRow oggetti per riga di tabella.
 */
public class CorpoListaUtility {

	private CorpoListaUtility() {
	}

	public static String creaCorpoLista(HttpServletRequest aRequest, String aFileInc, Vector aLisObj, int aElRow, int aNrOgg) {
		// Values below 1 become 1, so the modulo below never divides by zero; with 1, each object
		// gets its own row.
		if (aElRow < 1)
			aElRow = 1;
		FormatFileProcessor vProcessor = new FormatFileProcessor(aRequest);
		StringBuffer vResult = new StringBuffer();
		// aNrOgg caps the count; a shorter list is used whole.
		int vMax = Math.min(aNrOgg, aLisObj.size());
		for (int i = 0; i < vMax; i++) {
			Oggetto vObj = (Oggetto) aLisObj.elementAt(i);
			if (i % aElRow == 0)
				vResult.append("<tr>\n");
			Hashtable vVars = new Hashtable();
			vVars.put("WTX_TIPO", nvl(vObj.getTipo()));
			vVars.put("WTX_PARAMETRO", nvl(vObj.getParametro()));
			vVars.put("WTX_CODICE", nvl(vObj.getCodice()));
			vVars.put("WTX_DESCRIZIONE", nvl(vObj.getDescrizione()));
			vResult.append("<td>").append(vProcessor.processFile(aFileInc, vVars)).append("</td>\n");
			// A row closes after aElRow cells or at the last object, so a short final row is still
			// closed. Example: 5 objects with aElRow 2 give rows of 2, 2 and 1 cells.
			if (i % aElRow == aElRow - 1 || i == vMax - 1)
				vResult.append("</tr>\n");
		}
		return vResult.toString();
	}

	private static String nvl(String aValue) {
		return aValue == null ? "" : aValue;
	}
}
