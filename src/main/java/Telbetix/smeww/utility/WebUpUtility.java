package Telbetix.smeww.utility;

import Telbetix.smeww.IncFilter.UserInfo;
import Telbetix.smeww.TagParser.GestoreVariabili;
import Telbetix.smeww.TagParser.VarExecException;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Funzioni di utilità per le pagine web: url, query string, lingua della sessione, codifica html.
 */
public class WebUpUtility {

	private WebUpUtility() {
	}

	/**
	 * @return il codice lingua dell'utente della sessione (variabile WTX_LANG, altrimenti la lingua di UserInfo), "" se non definito
	 */
	public static String getLangCode(HttpSession aSession) {
		// Returns "" for a null session, so callers can build paths without a null check.
		if (aSession == null)
			return "";
		String vLang = null;
		try {
			vLang = GestoreVariabili.leggiVariabile(aSession, "WTX_LANG");
		} catch (VarExecException e) {
			vLang = null;
		}
		// WTX_LANG takes precedence over the UserInfo language; a read failure counts as not set.
		if (vLang == null || vLang.length() == 0) {
			Object vUser = aSession.getAttribute(UserInfo.SESSION_KEY);
			if (vUser instanceof UserInfo)
				vLang = ((UserInfo) vUser).getLingua();
		}
		return (vLang == null) ? "" : vLang;
	}

	public static String getLangCode(HttpServletRequest aRequest) {
		// getSession(false) does not create a session just to read the language.
		return getLangCode(aRequest == null ? null : aRequest.getSession(false));
	}

	/**
	 * @return l'url della pagina corrente, compresa la query
	 */
	public static String getCurrentPageUrl(HttpServletRequest aRequest) {
		String vUrl = aRequest.getRequestURI();
		String vQuery = aRequest.getQueryString();
		if (vQuery != null && vQuery.length() > 0)
			vUrl = vUrl + "?" + vQuery;
		return vUrl;
	}

	/**
	 * @return la pagina da cui proviene la richiesta (header Referer), null se sconosciuta
	 */
	public static String getFromPageURL(HttpServletRequest aRequest) {
		return aRequest.getHeader("Referer");
	}

	/**
	 * @return la parte dell'url che precede la query
	 */
	public static String getServerFromURL(String aUrl) {
		if (aUrl == null)
			return "";
		// Splits at the first '?': "a.jsp?x=1?y" gives "a.jsp" and "x=1?y".
		int vPos = aUrl.indexOf('?');
		return (vPos < 0) ? aUrl : aUrl.substring(0, vPos);
	}

	/**
	 * @return la query dell'url (senza '?'), "" se assente
	 */
	public static String getQueryFromURL(String aUrl) {
		if (aUrl == null)
			return "";
		int vPos = aUrl.indexOf('?');
		return (vPos < 0) ? "" : aUrl.substring(vPos + 1);
	}

	/**
	 * Aggiunge la query all'url (con '?' o '&').
	 */
	public static String insertQueryInURL(String aUrl, String aQuery) {
		if (aUrl == null)
			aUrl = "";
		if (aQuery == null || aQuery.length() == 0)
			return aUrl;
		// A leading separator is dropped so it is not doubled. For example, ("p.jsp?a=1", "&b=2")
		// gives "p.jsp?a=1&b=2".
		if (aQuery.startsWith("?") || aQuery.startsWith("&"))
			aQuery = aQuery.substring(1);
		if (aUrl.indexOf('?') < 0)
			return aUrl + "?" + aQuery;
		if (aUrl.endsWith("?") || aUrl.endsWith("&"))
			return aUrl + aQuery;
		return aUrl + "&" + aQuery;
	}

	/**
	 * Restituisce la query aQuery in cui i parametri presenti in aNewParams sostituiscono quelli
	 * con lo stesso nome; quelli nuovi vengono aggiunti in fondo.
	 */
	public static String getNewQueryFromQuery(String aQuery, String aNewParams) {
		// LinkedHashMap keeps first-seen order, and a replaced parameter keeps its old position.
		// Example: ("a=1&b=2", "b=3&c=4") gives "a=1&b=3&c=4". A repeated name keeps only its last
		// value, and a name without '=' comes back as "name=".
		Map<String, String> vParams = new LinkedHashMap<String, String>();
		addParams(vParams, aQuery);
		addParams(vParams, aNewParams);
		StringBuffer vResult = new StringBuffer();
		for (Map.Entry<String, String> vEntry : vParams.entrySet()) {
			if (vResult.length() > 0)
				vResult.append('&');
			vResult.append(vEntry.getKey()).append('=').append(vEntry.getValue());
		}
		return vResult.toString();
	}

	private static void addParams(Map<String, String> aParams, String aQuery) {
		if (aQuery == null)
			return;
		String[] vPairs = aQuery.split("&");
		for (int i = 0; i < vPairs.length; i++) {
			// Empty pairs from "&&" or a leading '&' are skipped.
			if (vPairs[i].length() == 0)
				continue;
			int vEq = vPairs[i].indexOf('=');
			if (vEq < 0)
				aParams.put(vPairs[i], "");
			else
				aParams.put(vPairs[i].substring(0, vEq), vPairs[i].substring(vEq + 1));
		}
	}

	/**
	 * Sostituisce gli spazi con %20, perché il testo possa stare in una query.
	 */
	public static String controllaSpaziInStringa(String aString) {
		if (aString == null)
			return null;
		// Only spaces are replaced; every other character is left as it is.
		return aString.replace(" ", "%20");
	}

	/**
	 * Codifica i caratteri speciali html del testo, a meno che aHtmlEncode valga N o NO.
	 */
	public static String encodeHTML(String aText, String aHtmlEncode) {
		if (aText == null)
			return null;
		// The comparison ignores case; a null aHtmlEncode means the text is encoded.
		if ("N".equalsIgnoreCase(aHtmlEncode) || "NO".equalsIgnoreCase(aHtmlEncode))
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
