package Telbetix.smeww.TagParser;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeww.TagParser.DspImgLst.DspImgLstTagFunction;
import Telbetix.smeww.TagParser.DspObjLstTag.DspObjLstTagFunction;
import Telbetix.smeww.TagParser.DspTxtSrcTag.DspTxtSrcTagFunction;
import Telbetix.smeww.TagParser.EseFunTag.EseFunTagFunction;
import Telbetix.smeww.TagParser.LnkExtFunTag.LnkExtFunTagFunction;
import Telbetix.smeww.TagParser.LnkObjImgTag.LnkObjImgTagFunction;
import Telbetix.smeww.config.MultipleCfgFile;
import Telbetix.smeww.utility.WebUpUtility;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Motore di elaborazione dei file di formato: ogni tag
 * <code>&lt;ini&gt;WTX_FUNZIONE PAR=valore ...&lt;fine&gt;</code> (delimitatori da MultipleCfgFile)
 * viene sostituito dal codice HTML prodotto dalla funzione corrispondente.
 * Il tag WTX_SETMRK WTX_CODE=codice registra la pagina corrente come segnalibro di ritorno
 * (lista $$WTX_MARK_HASH_LIST della sessione) e non produce testo.
 * Un testo fra delimitatori che non inizia con WTX_ resta com'è; un tag di funzione sconosciuta
 * o in errore viene sostituito da un commento HTML con il messaggio.
 */
public class TagProcessorEngine {

	public static final String MARK_HASH_LIST = "$$WTX_MARK_HASH_LIST";

	HttpServletRequest iRequest = null;

	public TagProcessorEngine(HttpServletRequest aRequest) {
		iRequest = aRequest;
	}

	/**
	 * A null text gives null. If an opening delimiter has no closing one, the rest of the text is
	 * copied unchanged.
	 */
	public String processFile(String aFileContent) {
		if (aFileContent == null)
			return null;
		String vIni = MultipleCfgFile.getIniTagString();
		String vEnd = MultipleCfgFile.getEndTagString();
		StringBuffer vResult = new StringBuffer(aFileContent.length());
		int vPos = 0;
		while (vPos < aFileContent.length()) {
			int vStart = aFileContent.indexOf(vIni, vPos);
			if (vStart < 0)
				break;
			int vContentStart = vStart + vIni.length();
			int vStop = aFileContent.indexOf(vEnd, vContentStart);
			if (vStop < 0)
				break;
			String vTag = aFileContent.substring(vContentStart, vStop).trim();
			// For text that is not a WTX_ tag, only the opening delimiter is copied and scanning
			// resumes just after it, so a tag opened inside that span is still found. With "[" and
			// "]": "[a [WTX_X]" copies "[a " and then processes "WTX_X".
			if (!vTag.toUpperCase().startsWith("WTX_")) {
				vResult.append(aFileContent, vPos, vContentStart);
				vPos = vContentStart;
				continue;
			}
			vResult.append(aFileContent, vPos, vStart);
			vResult.append(processTag(vTag));
			vPos = vStop + vEnd.length();
		}
		vResult.append(aFileContent.substring(vPos));
		return vResult.toString();
	}

	/**
	 * @return il codice HTML che sostituisce il tag
	 */
	protected String processTag(String aTag) {
		// The function code is the text up to the first whitespace, upper-cased; a tag with no
		// whitespace is all code.
		int vSpace = 0;
		while (vSpace < aTag.length() && !Character.isWhitespace(aTag.charAt(vSpace)))
			vSpace++;
		String vCodice = aTag.substring(0, vSpace).toUpperCase();
		try {
			// WTX_SETMRK is handled before createFunction and always yields empty text, even if no
			// mark is stored.
			if ("WTX_SETMRK".equals(vCodice)) {
				setMark(aTag);
				return "";
			}
			FunzioneGenerica vFun = createFunction(vCodice, aTag);
			if (vFun == null)
				throw new FuncExecException(FuncExecException.ERR_FUNZIONE_SCONOSCIUTA, vCodice);
			return vFun.esegui();
		} catch (FuncExecException exc) {
			LogManager.logSYSOUT("TagProcessorEngine: " + exc.getMessage());
			// An HTML comment cannot contain "--", so splitting it keeps the message from closing
			// the comment early.
			return "<!-- " + exc.getMessage().replace("--", "- -") + " -->";
		}
	}

	/**
	 * Codes arrive upper-cased; an unknown code returns null, which processTag reports as
	 * ERR_FUNZIONE_SCONOSCIUTA.
	 */
	protected FunzioneGenerica createFunction(String aCodice, String aTag) throws FuncExecException {
		if ("WTX_LNKOBJIMG".equals(aCodice))
			return new LnkObjImgTagFunction(iRequest, aTag);
		if ("WTX_LNKEXTFUN".equals(aCodice))
			return new LnkExtFunTagFunction(iRequest, aTag);
		if ("WTX_ESEFUN".equals(aCodice))
			return new EseFunTagFunction(iRequest, aTag);
		if ("WTX_DSPIMGLST".equals(aCodice))
			return new DspImgLstTagFunction(iRequest, aTag);
		if ("WTX_DSPOBJLST".equals(aCodice))
			return new DspObjLstTagFunction(iRequest, aTag);
		if ("WTX_DSPTXTSRC".equals(aCodice))
			return new DspTxtSrcTagFunction(iRequest, aTag);
		return null;
	}

	/**
	 * WTX_SETMRK WTX_CODE=codice: registra {pagina, query} correnti sotto il codice.
	 */
	private void setMark(String aTag) {
		if (iRequest == null)
			return;
		// getSession(false) means a mark is stored only in an existing session; none is created
		// here.
		HttpSession vSession = iRequest.getSession(false);
		if (vSession == null)
			return;
		String vCode = null;
		// The WTX_CODE= key is matched in any case, while the code keeps its own case. A quoted
		// value ends at the matching quote, or runs to the end if unclosed; an unquoted one ends
		// at the first whitespace.
		int vPos = aTag.toUpperCase().indexOf("WTX_CODE=");
		if (vPos >= 0) {
			vCode = aTag.substring(vPos + "WTX_CODE=".length()).trim();
			if (vCode.startsWith("\"") || vCode.startsWith("'")) {
				int vEnd = vCode.indexOf(vCode.charAt(0), 1);
				vCode = (vEnd > 0) ? vCode.substring(1, vEnd) : vCode.substring(1);
			} else {
				int vEnd = 0;
				while (vEnd < vCode.length() && !Character.isWhitespace(vCode.charAt(vEnd)))
					vEnd++;
				vCode = vCode.substring(0, vEnd);
			}
		}
		if (vCode == null || vCode.length() == 0)
			return;
		// The table is created once per session and then changed in place; a repeated code
		// replaces the earlier mark.
		Hashtable vHash = (Hashtable) vSession.getAttribute(MARK_HASH_LIST);
		if (vHash == null) {
			vHash = new Hashtable();
			vSession.setAttribute(MARK_HASH_LIST, vHash);
		}
		String vUrl = WebUpUtility.getCurrentPageUrl(iRequest);
		// Stored as {server part, query}; ServletControlloEsefun.getPagina rebuilds the URL from
		// these two entries.
		vHash.put(vCode, new String[] { WebUpUtility.getServerFromURL(vUrl), WebUpUtility.getQueryFromURL(vUrl) });
	}
}
