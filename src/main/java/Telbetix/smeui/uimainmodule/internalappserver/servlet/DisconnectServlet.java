package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Chiusura della sessione indicata (codcon, con timestamp e hash per le richieste non locali).
 */
public class DisconnectServlet extends UIAbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		doGet(aRequest, aResponse);
	}

	@Override
	protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		numrequest++;
		String vCodConn = getCodCon(aRequest);
		if (!isValidSession(aResponse, vCodConn, getHash(aRequest))) {
			return;
		}
		if (!verifyRemoteRequest(aRequest, aResponse)) {
			return;
		}
		if (SessionManager.getInstance().isDefaultSession(vCodConn)) {
			aResponse.sendError(HttpServletResponse.SC_FORBIDDEN, LangManager.getMsgDef("MSG.0910", "Non e' possibile chiudere la sessione %0", vCodConn));
			return;
		}
		SessionManager.getInstance().closeSession(vCodConn);
		aResponse.setContentType("application/xml;charset=" + Charset.defaultCharset().name());
		aResponse.getWriter().print("<?xml version=\"1.0\" encoding=\"" + Charset.defaultCharset().name() + "\"?><Base Esito=\"OK\" Codice=\""
				+ UIXmlUtilities.encodeString(vCodConn) + "\"/>");
		aResponse.getWriter().flush();
		logInfo("Chiusa sessione " + vCodConn);
	}


	@Override
	String getParametersValue(HttpServletRequest aRequest) {
		return new StringBuilder().append(getCodCon(aRequest)).append(getTimestamp(aRequest)).toString();
	}

	@Override
	String[] getParametersList() {
		return new String[] { "codcon", "timestamp" };
	}
}
