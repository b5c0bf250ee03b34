package Telbetix.smeww.utility;

import Telbetix.smeww.IncFilter.SessionInfo;
import Telbetix.smeww.config.MultipleCfgFile;

import javax.servlet.http.HttpSession;

/**
 * Ricerca della pagina di dettaglio di un oggetto.
 * La pagina è DET-&lt;formattazione&gt;.jsp se è indicata una formattazione, altrimenti
 * DET-&lt;tipo&gt;&lt;parametro&gt;.jsp, nella cartella della lingua dell'utente.
 */
public class IncludeFileFinder {

	private IncludeFileFinder() {
	}

	public static String getDettaglioIncludeFile(HttpSession aSession, String aFormattazione, String aTipo, String aParametro, String aCodice) {
		// With no session or no SessionInfo, the web key stays null and is still passed to the
		// configuration lookups.
		String vWebKey = null;
		if (aSession != null) {
			Object vInfo = aSession.getAttribute(SessionInfo.SESSION_KEY);
			if (vInfo instanceof SessionInfo)
				vWebKey = ((SessionInfo) vInfo).getWebKey();
		}
		String vLangCode = WebUpUtility.getLangCode(aSession);
		String vName = null;
		// A blank formattazione falls back to tipo plus parametro, with null parts taken as empty.
		// For example, tipo "AR" and parametro null give DET-AR.jsp.
		if (aFormattazione != null && aFormattazione.trim().length() > 0)
			vName = aFormattazione.trim();
		else
			vName = (aTipo == null ? "" : aTipo) + (aParametro == null ? "" : aParametro);
		String vPath = MultipleCfgFile.getValue(vWebKey, "PAGINE_DETTAGLIO_PATH");
		// Without PAGINE_DETTAGLIO_PATH, the page is looked for under "dettagli/" in the language
		// folder.
		if (vPath == null)
			vPath = "dettagli/";
		return MultipleCfgFile.getLangFolder(vWebKey, vLangCode) + vPath + "DET-" + vName + ".jsp";
	}
}
