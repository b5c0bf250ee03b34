package Telbetix.smeww.utility;

import Telbetix.smeww.IncFilter.SessionInfo;
import Telbetix.smeww.IncFilter.UserInfo;
import Telbetix.smeww.TagParser.GestoreVariabili;
import Telbetix.smeww.TagParser.VarExecException;
import Telbetix.smeww.config.MultipleCfgFile;

import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Gestione della sessione web dei tag: informazioni di sessione (sito e collegamento), utente,
 * paese e lingua. I parametri WTX_... della richiesta diventano variabili web di sessione.
 */
public class SessionUtility {

	private SessionUtility() {
	}

	/**
	 * @throws ServletException se la sessione non esiste o è stata invalidata
	 */
	public static void checkSession(HttpSession aSession) throws ServletException {
		if (aSession == null)
			throw new ServletException("Sessione non valida");
		try {
			// On an invalidated session this call throws IllegalStateException, which is what the
			// check relies on.
			aSession.getCreationTime();
		} catch (IllegalStateException exc) {
			throw new ServletException("Sessione invalidata");
		}
	}

	/**
	 * @return true se la sessione è nuova o la richiesta porta variabili web (parametri WTX_...)
	 */
	public static boolean isNewOrChanged(HttpServletRequest aRequest) {
		// getSession(true) creates a missing session, so a first request is always reported as
		// new.
		HttpSession vSession = aRequest.getSession(true);
		// A session without SessionInfo also counts as new, so createSession still has to run.
		if (vSession.isNew() || vSession.getAttribute(SessionInfo.SESSION_KEY) == null)
			return true;
		Enumeration vNames = aRequest.getParameterNames();
		while (vNames.hasMoreElements()) {
			// The prefix match ignores case, so wtx_lang counts too.
			if (((String) vNames.nextElement()).toUpperCase().startsWith("WTX_"))
				return true;
		}
		return false;
	}

	/**
	 * Imposta le informazioni della sessione (sito da SiteName, collegamento dalla chiave
	 * CONNECTION_KEY della sezione del sito) e copia i parametri WTX_... come variabili web.
	 * @throws ServletException se il sito o il collegamento non sono configurati
	 */
	public static HttpSession createSession(HttpServletRequest aRequest) throws ServletException {
		HttpSession vSession = aRequest.getSession(true);
		// SessionInfo is set once per session. Later calls only copy WTX_ parameters, so a changed
		// SiteName does not reach existing sessions.
		if (vSession.getAttribute(SessionInfo.SESSION_KEY) == null) {
			String vSiteName = vSession.getServletContext().getInitParameter("SiteName");
			String vWebKey = MultipleCfgFile.getSectionBySiteName(vSiteName);
			if (vWebKey == null)
				throw new ServletException("Sito non configurato: " + vSiteName);
			String vConnectionKey = MultipleCfgFile.getValue(vWebKey, "CONNECTION_KEY");
			if (vConnectionKey == null)
				throw new ServletException("Collegamento non configurato per il sito " + vWebKey);
			vSession.setAttribute(SessionInfo.SESSION_KEY, new SessionInfo(vConnectionKey, vWebKey));
		}
		Enumeration vNames = aRequest.getParameterNames();
		while (vNames.hasMoreElements()) {
			String vName = (String) vNames.nextElement();
			if (vName.toUpperCase().startsWith("WTX_")) {
				try {
					// The parameter name is passed as received, not upper-cased.
					GestoreVariabili.scriviVariabile(vSession, vName, aRequest.getParameter(vName));
				} catch (VarExecException exc) {
					throw new ServletException(exc.getMessage());
				}
			}
		}
		return vSession;
	}

	/**
	 * Imposta l'utente della sessione: parametro WTX_USER o, se la sezione del sito lo definisce,
	 * utente predefinito DEFAULT_USER.
	 * @throws ServletException se nessun utente è definito
	 */
	public static void checkUtente(HttpServletRequest aRequest) throws ServletException {
		HttpSession vSession = aRequest.getSession(true);
		String vUser = aRequest.getParameter("WTX_USER");
		UserInfo vUserInfo = (UserInfo) vSession.getAttribute(UserInfo.SESSION_KEY);
		// Without WTX_USER, an existing user is kept. A WTX_USER parameter always replaces the
		// user but keeps the previous language.
		if (vUser == null && vUserInfo != null)
			return;
		if (vUser == null) {
			SessionInfo vInfo = (SessionInfo) vSession.getAttribute(SessionInfo.SESSION_KEY);
			vUser = MultipleCfgFile.getValue(vInfo == null ? null : vInfo.getWebKey(), "DEFAULT_USER");
		}
		// A blank DEFAULT_USER is rejected like a missing one.
		if (vUser == null || vUser.trim().length() == 0)
			throw new ServletException("Utente non definito");
		vSession.setAttribute(UserInfo.SESSION_KEY, new UserInfo(vUser.trim(), vUserInfo == null ? null : vUserInfo.getLingua()));
	}

	/**
	 * Memorizza il paese della richiesta (variabile WTX_COUNTRY) se non già impostato.
	 */
	public static void setCountry(HttpServletRequest aRequest) {
		HttpSession vSession = aRequest.getSession(true);
		try {
			// The country is stored only once per session; later requests with another locale do
			// not change it. Read or write failures are ignored here.
			String vCountry = GestoreVariabili.leggiVariabile(vSession, "WTX_COUNTRY");
			if (vCountry == null || vCountry.length() == 0)
				GestoreVariabili.scriviVariabile(vSession, "WTX_COUNTRY", aRequest.getLocale().getCountry());
		} catch (VarExecException exc) {
			// sessione non valida: controllata da checkSession
		}
	}

	/**
	 * Imposta la lingua dell'utente dalla variabile WTX_LANG.
	 * @throws ServletException se la lingua non è stata scelta
	 */
	public static void checkLanguage(HttpServletRequest aRequest) throws ServletException {
		HttpSession vSession = aRequest.getSession(true);
		String vLang = null;
		try {
			vLang = GestoreVariabili.leggiVariabile(vSession, "WTX_LANG");
		} catch (VarExecException exc) {
			vLang = null;
		}
		UserInfo vUserInfo = (UserInfo) vSession.getAttribute(UserInfo.SESSION_KEY);
		// Without WTX_LANG, the request passes only if the user already has a language.
		if (vLang == null || vLang.length() == 0) {
			if (vUserInfo == null || vUserInfo.getLingua() == null)
				throw new ServletException("Lingua non selezionata");
			return;
		}
		// With no UserInfo, the language is not copied anywhere; getLangCode still reads WTX_LANG
		// directly.
		if (vUserInfo != null)
			vUserInfo.setLingua(vLang);
	}
}
