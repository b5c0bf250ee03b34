/*
 * Builds the HTML for one page of a paged object list. creaLista reads paging state from the HTTP
 * session, fetches objects through GestoreOggetti and renders them with a template file via
 * CorpoListaUtility. It can also wrap the rows with back, home and forward buttons. Session keys
 * WTX_DACODICE and WTX_ACODICE bound the codes, WTX_LISTPOINTER gives the code the page starts
 * from, and WTX_METODO gives a three-letter read method. WTX_INFO_RICERCA_INIZIALE remembers the
 * method the current search began with. Each button links back to the same page with a new
 * WTX_LISTPOINTER and WTX_METODO in its query string.
 */
package Telbetix.smeww.TagParser.DspObjLstTag;

import Telbetix.smec_s.businnesObj.filtri.Filtro;
import Telbetix.smec_s.businnesObj.oggetti.GestoreOggetti;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeww.FileIncluder.TagFileIncluder;
import Telbetix.smeww.IncFilter.SessionInfo;
import Telbetix.smeww.TagParser.FuncExecException;
import Telbetix.smeww.utility.CorpoListaUtility;
import Telbetix.smeww.utility.WebUpUtility;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GestoreListeDinamiche {

	HttpServletRequest iRequest = null;
	HttpSession iSession;
	String iCodiceCollegamento = null;
	String iCodiceWeb = null;
    /**
     * Set again on every creaLista call; a non-null filter switches each read to its filtered
     * variant.
     */
    Filtro iFiltro = null;

	/**
	 * Requires a SessionInfo stored under SessionInfo.SESSION_KEY; without one, reading its keys
	 * throws a NullPointerException. The connection key is later handed to GestoreOggetti.
	 */
	public GestoreListeDinamiche(HttpServletRequest aRequest) {
		iRequest = aRequest;
		iSession = iRequest.getSession();
		SessionInfo vSessInfo = (SessionInfo) iSession.getValue(SessionInfo.SESSION_KEY);
		iCodiceCollegamento = vSessInfo.getSessionKey();
		iCodiceWeb = vSessInfo.getWebKey();
	}

	/**
	 * Returns the rendered page, or an empty string when the read yields no objects. aPosPag
	 * places the buttons: A above the rows, B below them, E on both sides; any other value leaves
	 * them out even when aPagSiNo built them.
	 */
	public String creaLista(String aTipo, String aParametro, String aFileURL, int aElRow, String aNrOgg, boolean aPagSiNo, String aPosPag,
            Filtro aFiltro) throws FuncExecException {
		String   vResult = "";
		Vector   vLisObj = null;
		String   vPulsanti = "";
		String   vCodFun = "";
		String   vCorpo = "";
		int      vNrOgg = 20;
        int      vTipoLettura = 0;
        int      vDirezioneLettura = 0;
        iFiltro = aFiltro;

		String   vFileInc = TagFileIncluder.fileToString(aFileURL);
		// A template that cannot be loaded stops the call with ERR_FILE_NON_TROVATO before any
		// session value is read.
		if (vFileInc == null)
       			throw new FuncExecException(FuncExecException.ERR_FILE_NON_TROVATO, aFileURL);

		// The page size defaults to 20 and stays 20 when aNrOgg is not a number; *ALL is resolved
		// after reading, to the size of the full list.
		if (!aNrOgg.equalsIgnoreCase("*ALL")) {
            try {
			    vNrOgg = (new Integer(aNrOgg)).intValue();
            } catch(NumberFormatException e){}
        }
		String vLimiteInferiore = (String)iSession.getValue("WTX_DACODICE");
		if (vLimiteInferiore == null) vLimiteInferiore = ""; 
        vLimiteInferiore = vLimiteInferiore.toUpperCase();
		String vLimiteSuperiore = (String)iSession.getValue("WTX_ACODICE");
		if (vLimiteSuperiore == null) vLimiteSuperiore = "";
        vLimiteSuperiore = vLimiteSuperiore.toUpperCase();
		// An empty pointer, as sent by the home button, restarts the read from the lower bound.
		String   vListPointer = (String)iSession.getValue("WTX_LISTPOINTER");
		if ((vListPointer==null)||vListPointer.equals("")){
			vListPointer = vLimiteInferiore;
        }
        vListPointer = vListPointer.toUpperCase();

        boolean vActiveFiltro = (iFiltro != null ? true : false);

 		String   vMetodo = (String)iSession.getValue("WTX_METODO");
		if ((vMetodo == null)||(StringUtility.isEmptyString(vMetodo))) {
			vMetodo = "CCA";
        }
        else {
            vMetodo = vMetodo.toUpperCase();
        }
		if (vMetodo.startsWith("D",0)){
			vTipoLettura = 1;
        }
		if (vMetodo.startsWith("I",2)){
			vDirezioneLettura = 1;
		}
		GestoreOggetti vGesObj = new GestoreOggetti(iCodiceCollegamento, aTipo, aParametro);
		
		//identificazione del metodo iniziale
		String vInfoRicercaIniziale = (String)iSession.getValue("WTX_INFO_RICERCA_INIZIALE");
		// WTX_INFO_RICERCA_INIZIALE holds tipo|param|method, with *BLANK standing for an empty
		// parameter. When the tipo and parameter match the current call, the stored method becomes
		// the initial one; otherwise the entry is rewritten and the current method becomes the
		// initial one. For example, a stored A|X|CCI with a call for tipo A, parameter X and
		// method CEA yields the initial method CCI.
		String vMetodoIniziale = null;
		if (vInfoRicercaIniziale == null || StringUtility.isEmptyString(vInfoRicercaIniziale)) {
			  if (aParametro != null && !StringUtility.isEmptyString(aParametro))
			  	iSession.putValue("WTX_INFO_RICERCA_INIZIALE",aTipo + "|"+ aParametro +"|" + vMetodo);
			  else
				iSession.putValue("WTX_INFO_RICERCA_INIZIALE",aTipo + "|*BLANK|" + vMetodo);
			  vMetodoIniziale=vMetodo;
		}
		else {
			  //Decodifico la stringa
			 if (vInfoRicercaIniziale != null && vInfoRicercaIniziale.indexOf("||") >=0)
			 	vInfoRicercaIniziale   = StringUtility.replace(vInfoRicercaIniziale,"||","|*BLANK|");
			 // StringTokenizer skips empty tokens, so two adjacent separators are first turned
			 // into *BLANK to keep the parameter as the second token.
			 StringTokenizer vTok = new StringTokenizer(vInfoRicercaIniziale, "|");
			 String vTipoIniziale = vTok.nextToken();
			 String vParamIniziale = vTok.nextToken();
			 if (vTipoIniziale.equals(aTipo)) {
			 	if (aParametro != null && !StringUtility.isEmptyString(aParametro)) {
			 	   if (aParametro.equals(vParamIniziale)) 
					vMetodoIniziale = vTok.nextToken();
			       else {
						iSession.putValue("WTX_INFO_RICERCA_INIZIALE",aTipo + "|"+ aParametro +"|" + vMetodo);
						vMetodoIniziale=vMetodo;
				   }
				 }
				 else {
					if (vParamIniziale.equals("*BLANK")) 
						vMetodoIniziale = vTok.nextToken();
			         else {
							iSession.putValue("WTX_INFO_RICERCA_INIZIALE",aTipo + "|*BLANK|" + vMetodo);
							vMetodoIniziale = vMetodo;
			     	 }
				 }
			  }
			  else {
		      		if (aParametro != null && !StringUtility.isEmptyString(aParametro))
			  			iSession.putValue("WTX_INFO_RICERCA_INIZIALE", aTipo+"|" + aParametro +"|" + vMetodo);
			  		else
						iSession.putValue("WTX_INFO_RICERCA_INIZIALE",aTipo + "|*BLANK|" + vMetodo);
			  		vMetodoIniziale=vMetodo;
			   }
		}
		out("metodo iniziale ="+vMetodoIniziale);
		
		// lettura dell'elenco oggetti richiesto
		if (aNrOgg.equalsIgnoreCase("*ALL")) {
            if (vActiveFiltro)
                vLisObj = vGesObj.filteredReadAll(vLimiteInferiore, vLimiteSuperiore,
                vDirezioneLettura, vTipoLettura, iFiltro);
            else
                vLisObj = vGesObj.readAll(vLimiteInferiore, vLimiteSuperiore,
                vDirezioneLettura, vTipoLettura);

            // With *ALL the page size becomes the count read, so every object is rendered and the
            // button checks compare against that count.
            vNrOgg = vLisObj.size();
        }
		else if (vMetodo.startsWith("E",1)) {
            if (vActiveFiltro)
                vLisObj = vGesObj.filteredReadNext(vListPointer, vLimiteSuperiore,
                vDirezioneLettura, vTipoLettura, iFiltro);
            else
                vLisObj = vGesObj.readNext(vListPointer, vLimiteSuperiore,
                vDirezioneLettura, vTipoLettura);
        }
		else {
        	if (vActiveFiltro)
            	vLisObj = vGesObj.filteredReadFirst(vListPointer, vLimiteSuperiore,
                vDirezioneLettura, vTipoLettura, iFiltro);
            else
                vLisObj = vGesObj.readFirst(vListPointer, vLimiteSuperiore,
                vDirezioneLettura, vTipoLettura);
        }

		//elaborazione dell'elenco restituito
		int vLisObjSize = vLisObj.size();
		// The size is taken before any reversal, so the button checks below use the raw read
		// count, which may exceed vNrOgg.
		if (vLisObjSize != 0) {
			// A reverse read returns codes in descending order; riordinaLista turns the page back
			// to ascending order and trims it to vNrOgg items.
			if (vDirezioneLettura == 1) 
				vLisObj = riordinaLista(vLisObj, vNrOgg);
			vCorpo = CorpoListaUtility.creaCorpoLista(iRequest, vFileInc, vLisObj, aElRow, vNrOgg);
			if (aPagSiNo) {
				boolean vFirstElement = false;
				boolean vLastElement = false;
				// A forward read that reaches the end with no more than one page hides the forward
				// button. A reverse read that reaches the end, or a pointer still at the lower
				// bound, hides the back button.
				if (vGesObj.isLastElement() && vLisObjSize <= vNrOgg && vDirezioneLettura == 0) 
					vLastElement = true;
				if ((vGesObj.isLastElement() && vLisObjSize <= vNrOgg && vDirezioneLettura == 1) || vLimiteInferiore.equals(vListPointer)) 
					vFirstElement = true;
		        vPulsanti = creaPulsanti(vLisObj, vMetodo, vMetodoIniziale, vLastElement,
					vFirstElement, aElRow, vNrOgg, iFiltro, vLimiteInferiore, vLimiteSuperiore);
			}
			if (aPosPag.equals("A") || aPosPag.equals("E")) {
				vResult = vResult + vPulsanti;
			}
			vResult = vResult + vCorpo;
			if (aPosPag.equals("B") || aPosPag.equals("E")) {		
				vResult = vResult + vPulsanti;
			}
		}
		return vResult;
	}
	
	
	//metodo creaPulsanti - usato per creare i pulsanti per avanti indietro e home
	protected String creaPulsanti(Vector aLisObj, String aMetodoLettura, String aMetodoIniziale, boolean aLastElement, boolean aFirstElement,
			int aColSpan, int aNrOgg, Filtro aFiltro, String aLimiteInferiore, String aLimiteSuperiore) {
		
		// Returns one table row spanning aColSpan columns, with three equal cells holding back,
		// home and forward links or blanks. The back link points at the first code on the page.
		// The forward link points at the last code shown, which is element aNrOgg-1 when the list
		// holds more than aNrOgg items, for example index 19 of a 21-item list with aNrOgg 20.
		String vPageUrl = WebUpUtility.getCurrentPageUrl(iRequest);
		String vServerUrl = WebUpUtility.getServerFromURL(vPageUrl);
		String vQueryUrl = WebUpUtility.getQueryFromURL(vPageUrl);
		Oggetto vTempObj = null;
		String vPrimoElemento = "";
		String vUltimoElemento = "";
		String vResult = "";
		
		boolean vPerCodice = true;
		if (aMetodoLettura.substring(0,1).equals("D")) {
			vPerCodice = false;
		}
		
		if (!aFirstElement) {
			vTempObj = (Oggetto) aLisObj.elementAt(0);
			vPrimoElemento = vTempObj.getCodice();
		}
		if (!aLastElement) {
			if (aLisObj.size() > aNrOgg) {
				vTempObj = (Oggetto) aLisObj.elementAt(aNrOgg - 1);
				vUltimoElemento = vTempObj.getCodice();
			}
			else {
				vTempObj = (Oggetto) aLisObj.elementAt(aLisObj.size() -1);
				vUltimoElemento = vTempObj.getCodice();
			}
		}
		
		String  vNewQuery = "";
		String vButtonLink = "";
		StringBuffer vRow = new StringBuffer();
		
		//Link per il pulsante indietro 
		vRow.append ("<tr><td colspan=\"" + aColSpan + "\"><table width=\"100%\" border=\"0\"><tr>");
		if (!aFirstElement) { 
			String vNewParams = "WTX_LISTPOINTER=" + vPrimoElemento + "&WTX_METODO=" + getMetodoLetturaIndietro(aMetodoLettura, aMetodoIniziale);
			vNewQuery = WebUpUtility.getNewQueryFromQuery(vQueryUrl, vNewParams);
			vButtonLink = vServerUrl + "?" + vNewQuery;
			vRow.append ("<td width =\"33%\"><div align=\"center\"><a href=\"" + escapeAttributo(vButtonLink) + "\"><img src=\"/immagini/ArrowPrec.gif\" border=\"0\"></a></div></td>");
		}
		else {
			vRow.append ("<td width =\"33%\">&nbsp;</td>");
		}

		// Home is dropped only when both ends are reached, that is when the whole list fits on one
		// page.
		if (aFirstElement && aLastElement) {
			vRow.append ("<td width =\"33%\">&nbsp;</td>");
		}
		else {
			//Link per il pulsante Home
			String vNewParams = "WTX_LISTPOINTER=&WTX_METODO=";
			if (aMetodoIniziale.equals(""))
				vNewParams=vNewParams+aMetodoLettura;
			else
				vNewParams=vNewParams+aMetodoIniziale;
			vNewQuery = WebUpUtility.getNewQueryFromQuery(vQueryUrl, vNewParams);
			vButtonLink = vServerUrl + "?" + vNewQuery;  
			vRow.append ("<td width =\"33%\"><div align=\"center\"><a href=\"" + escapeAttributo(vButtonLink) + "\"><img src=\"/immagini/Home.gif\" border=\"0\"></a></div></td>");
		}

		//Link per il pulsante Avanti 
		if (!aLastElement) {
			String vNewParams = "WTX_LISTPOINTER=" + vUltimoElemento + "&WTX_METODO=" + getMetodoLetturaAvanti(aMetodoLettura, aMetodoIniziale);
			vNewQuery = WebUpUtility.getNewQueryFromQuery(vQueryUrl, vNewParams);
			vButtonLink = vServerUrl + "?" + vNewQuery;
			vRow.append ("<td width =\"33%\"><div align=\"center\"><a href=\"" + escapeAttributo(vButtonLink) + "\"><img src=\"/immagini/ArrowSucc.gif\" border=\"0\"></a></div></td>");
		}
		else { 
			vRow.append ("<td width =\"33%\">&nbsp;</td>");
		}
		vRow.append ("</tr></table></td></tr>");
		
		vResult = vRow.toString();
		return vResult;
	}
	
	/**
	 * Returns a new vector holding the first aIndex elements in reverse order, capped at the list
	 * size, and skips null entries and entries equal to an empty string. For example, [a,b,c] with
	 * aIndex 2 gives [b,a].
	 */
	public Vector riordinaLista(Vector aLisObj, int aIndex) {
		if (aLisObj.size() < aIndex) {
			aIndex = aLisObj.size();
		}
		Vector vTempVect = new Vector();
		for (int i = aIndex-1;i>=0; i--) {
			if ((aLisObj.elementAt(i) == null)||(aLisObj.elementAt(i).equals("")))continue;
			vTempVect.addElement(aLisObj.elementAt(i));
		}
		return vTempVect;
	}
	
	protected String getMetodoLetturaIndietro(String aMetodoLettura, String aMetodoIniziale) {
		String vMetodo = aMetodoLettura.substring(0,1);
		vMetodo = vMetodo + "E";
		
		if (aMetodoIniziale.equals("")) {	
			if (aMetodoLettura.startsWith("A",2))
				vMetodo = vMetodo+"I";
			else
				vMetodo = vMetodo+"A";
		}
		else {
			if (aMetodoIniziale.startsWith("A",2)) 
				vMetodo = vMetodo+"I";
			else
				vMetodo = vMetodo+"A";
		}
		out (".getMetodoLettura INDIETRO. ritornato = " + vMetodo);
		return vMetodo;
	}
	
	/**
	 * Keeps the first letter, adds E and reuses the third letter of the initial method, or of the
	 * current method when the initial one is empty. CEI with initial CCA gives CEA. The method
	 * used must be at least three characters long or substring throws.
	 */
	protected String getMetodoLetturaAvanti(String aMetodoLettura, String aMetodoIniziale) {
		
		String vMetodo = aMetodoLettura.substring(0,1);
				vMetodo = vMetodo + "E";
		if (aMetodoIniziale.equals(""))
			vMetodo = vMetodo+aMetodoLettura.substring(2,3);
		else
			vMetodo = vMetodo+aMetodoIniziale.substring(2,3);
		out (".getMetodoLettura AVANTI . ritornato = " + vMetodo);
		return vMetodo;
	}
	
	/**
	 * Ignores its argument, so the trace calls in this class produce no output.
	 */
	private void out(String aMsg){
	}

	/**
	 * Escapes the five HTML-special characters so a link can sit inside a double-quoted href; null
	 * yields an empty string.
	 */
	private static String escapeAttributo(String aValue) {
		if (aValue == null) return "";
		StringBuffer vBuf = new StringBuffer(aValue.length());
		for (int i = 0; i < aValue.length(); i++) {
			char c = aValue.charAt(i);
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
