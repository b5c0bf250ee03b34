package Telbetix.smeww.TagParser;

import Telbetix.smeww.IncFilter.SessionInfo;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Funzione generica del parser dei file di formato.
 * La stringa della funzione ha la forma <code>WTX_CODICE PAR1="valore" PAR2=valore ...</code>;
 * un valore che inizia con $ viene letto dalle variabili web di sessione.
 * Le sottoclassi definiscono codice, parametri richiesti ed esecuzione.
 */
public abstract class FunzioneGenerica {

	protected HttpServletRequest iRequest = null;
	protected HttpSession iSessione = null;
	protected String iCodiceFunzione = null;
	/** parametri ammessi dalla funzione: nome -> Parametro */
	protected Hashtable iListaParametriRichiesti = new Hashtable();
	/** parametri passati nel tag: nome -> valore */
	protected Hashtable iListaParametriPassati = new Hashtable();

	public FunzioneGenerica(HttpServletRequest aRequest, String aFunStr) throws FuncExecException {
		iRequest = aRequest;
		// getSession(false) never creates a session, so iSessione is null when none exists;
		// session-based getters then return null.
		iSessione = (aRequest != null) ? aRequest.getSession(false) : null;
		// The order is required. The code is needed for error messages and the required list for
		// the mandatory check, both inside analizzaFunzione. These hooks run from the superclass
		// constructor, before the subclass's own field initializers.
		setCodiceFunzione();
		setParametriRichiesti();
		analizzaFunzione(aFunStr);
	}

	public abstract void setParametriRichiesti();

	public abstract void setCodiceFunzione();

	protected abstract String execute() throws FuncExecException;

	/**
	 * Esegue la funzione.
	 * @return il codice HTML che sostituisce il tag
	 */
	public String esegui() throws FuncExecException {
		return execute();
	}

	/**
	 * Legge codice e parametri dalla stringa della funzione e verifica i parametri obbligatori.
	 */
	protected void analizzaFunzione(String aFunStr) throws FuncExecException {
		if (aFunStr == null)
			throw new FuncExecException(FuncExecException.ERR_SINTASSI, iCodiceFunzione);
		String vStr = aFunStr.trim();
		int vPos = 0;
		// salto il codice funzione
		while (vPos < vStr.length() && !Character.isWhitespace(vStr.charAt(vPos)))
			vPos++;
		while (vPos < vStr.length()) {
			while (vPos < vStr.length() && Character.isWhitespace(vStr.charAt(vPos)))
				vPos++;
			if (vPos >= vStr.length())
				break;
			int vEq = vStr.indexOf('=', vPos);
			if (vEq < 0)
				throw new FuncExecException(FuncExecException.ERR_SINTASSI, vStr.substring(vPos));
			// Names are upper-cased while values keep their case: wtx_tipo="Art" is stored as
			// WTX_TIPO -> Art.
			String vNome = vStr.substring(vPos, vEq).trim().toUpperCase();
			vPos = vEq + 1;
			String vValore = null;
			// A quoted value may contain blanks and "=". It ends at the next matching quote, with
			// no escape, and "NAME=" at the end gives "".
			if (vPos < vStr.length() && (vStr.charAt(vPos) == '"' || vStr.charAt(vPos) == '\'')) {
				char vQuote = vStr.charAt(vPos);
				int vEnd = vStr.indexOf(vQuote, vPos + 1);
				if (vEnd < 0)
					throw new FuncExecException(FuncExecException.ERR_SINTASSI, vNome);
				vValore = vStr.substring(vPos + 1, vEnd);
				vPos = vEnd + 1;
			} else {
				int vEnd = vPos;
				while (vEnd < vStr.length() && !Character.isWhitespace(vStr.charAt(vEnd)))
					vEnd++;
				vValore = vStr.substring(vPos, vEnd);
				vPos = vEnd;
			}
			// A repeated name keeps the last value.
			iListaParametriPassati.put(vNome, risolviValore(vValore));
		}
		// The mandatory check runs only after every parameter has been read, so their order in the
		// tag does not matter.
		Enumeration vEnum = iListaParametriRichiesti.keys();
		while (vEnum.hasMoreElements()) {
			String vNome = (String) vEnum.nextElement();
			Parametro vPar = (Parametro) iListaParametriRichiesti.get(vNome);
			if (vPar.isObbligatorio() && !iListaParametriPassati.containsKey(vNome))
				throw new FuncExecException(FuncExecException.ERR_PARAMETRO_MANCANTE, iCodiceFunzione + " " + vNome);
		}
	}

	/**
	 * Un valore $NOME viene sostituito con la variabile web di sessione (vuota se non esiste).
	 */
	private String risolviValore(String aValore) {
		// A lone "$" stays literal, and quoted values are resolved too; a missing variable or a
		// session error gives "".
		if (aValore != null && aValore.startsWith("$") && aValore.length() > 1) {
			try {
				String vVar = GestoreVariabili.leggiVariabile(iSessione, aValore.substring(1));
				return (vVar == null) ? "" : vVar;
			} catch (VarExecException e) {
				return "";
			}
		}
		return aValore;
	}

	/**
	 * @return il valore del parametro passato, stringa vuota se non passato
	 */
	public String getValoreParametro(String aNome) {
		// Absent and empty both give "", so use isParametroPassato to tell them apart.
		String vValore = (String) iListaParametriPassati.get(aNome.toUpperCase());
		return (vValore == null) ? "" : vValore;
	}

	public boolean isParametroPassato(String aNome) {
		return iListaParametriPassati.containsKey(aNome.toUpperCase());
	}

	public HttpServletRequest getRequest() {
		return iRequest;
	}

	public HttpSession getSessione() {
		return iSessione;
	}

	public String getCodiceFunzione() {
		return iCodiceFunzione;
	}

	private SessionInfo getSessionInfo() {
		if (iSessione == null)
			return null;
		return (SessionInfo) iSessione.getAttribute(SessionInfo.SESSION_KEY);
	}

	/**
	 * @return la chiave del collegamento al server della sessione web
	 */
	public String getCodiceCollegamento() {
		SessionInfo vInfo = getSessionInfo();
		// Null when there is no session or no SessionInfo in it.
		return (vInfo == null) ? null : vInfo.getSessionKey();
	}

	/**
	 * @return il codice del sito web (sezione di configurazione)
	 */
	public String getCodiceWeb() {
		SessionInfo vInfo = getSessionInfo();
		return (vInfo == null) ? null : vInfo.getWebKey();
	}
}
