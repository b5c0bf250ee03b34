package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.utility.lang.LangManager;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet che esegue la funzione passata nel parametro fun e ne restituisce l'xml; le sottoclassi
 * dicono come la funzione viene eseguita.
 * Parametri: codcon (connessione), fun, timestamp e hash (non richiesti per le richieste locali).
 */
public abstract class FunctionServlet extends UIAbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		exec(aRequest, aResponse);
	}

	@Override
	protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		exec(aRequest, aResponse);
	}

	private void exec(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException {
		int vRequest = ++numrequest;
		logRequest(aRequest, getLogParam(LOG_PARAM.parameters, LOG_PARAM.remote), vRequest);
		String vCodConn = getCodCon(aRequest);
		if (!isValidSession(aResponse, vCodConn, getHash(aRequest))) {
			return;
		}
		if (!verifyRemoteRequest(aRequest, aResponse)) {
			return;
		}
		String vFun = getFun(aRequest);
		if (vFun == null || !UIFunctionDecoder.isValidSyntaxFormat(vFun)) {
			logWarn("Fun mancante o non valida: " + vFun);
			aResponse.setContentType("text/html;charset=" + Charset.defaultCharset().name());
			aResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, LangManager.getMsgDef("MSG.0909", "Manca la fun da eseguire!"));
			return;
		}
		if (vCodConn != null) {
			SessionManager.getInstance().openTransaction(vCodConn);
		}
		String vXml;
		try {
			vXml = execute(UIFunInputStructure.getFunInputStructure(vFun, false), vCodConn);
		} finally {
			if (vCodConn != null) {
				SessionManager.getInstance().closeTransaction();
			}
		}
		aResponse.setContentType("application/xml;charset=" + Charset.defaultCharset().name());
		ServletOutputStream vOut = aResponse.getOutputStream();
		vOut.write((vXml == null ? "" : vXml).getBytes(Charset.defaultCharset()));
		vOut.flush();
		logInfo("Eseguita " + vFun);
	}

	/**
	 * Esegue la funzione e ne restituisce l'xml.
	 */
	protected abstract String execute(UIFunInputStructure aFun, String aCodConn) throws IOException;

	@Override
	String getParametersValue(HttpServletRequest aRequest) {
		return new StringBuilder().append(getCodCon(aRequest)).append(getFun(aRequest)).append(getTimestamp(aRequest)).toString();
	}

	@Override
	String[] getParametersList() {
		return new String[] { "codcon", "fun", "timestamp" };
	}
}
