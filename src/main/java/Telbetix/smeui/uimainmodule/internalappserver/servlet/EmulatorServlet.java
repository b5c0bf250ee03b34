package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smeui.uidisplay.UI5250Session;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Emulatore 5250 via http: scrive il buffer video (buffer) nella sessione 5250 con il codice di
 * stack indicato (stackcode) della connessione (codcon) e restituisce la risposta della sessione.
 */
public class EmulatorServlet extends UIAbstractServlet {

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
		String vStackCode = getParameterValue(aRequest, "stackcode");
		String vBuffer = getParameterValue(aRequest, "buffer");
		LoocupSession vSession = SessionManager.getInstance().getSession(vCodConn);
		UI5250Session v5250 = vSession == null || vSession.getUi5250SessionManager() == null ? null
				: vSession.getUi5250SessionManager().search5250SessionByStackCode(vStackCode);
		if (v5250 == null) {
			aResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "Sessione 5250 " + vStackCode + " non trovata");
			return;
		}
		String vResponse;
		SessionManager.getInstance().openTransaction(vCodConn);
		try {
			vResponse = v5250.writeBufferAndRead(vBuffer == null ? "" : vBuffer, false);
		} finally {
			SessionManager.getInstance().closeTransaction();
		}
		aResponse.setContentType("text/plain;charset=" + Charset.defaultCharset().name());
		aResponse.getWriter().print(vResponse == null ? "" : vResponse);
		aResponse.getWriter().flush();
	}


	@Override
	String getParametersValue(HttpServletRequest aRequest) {
		return new StringBuilder().append(getCodCon(aRequest)).append(getParameterValue(aRequest, "stackcode")).append(getParameterValue(aRequest, "buffer")).append(getTimestamp(aRequest)).toString();
	}

	@Override
	String[] getParametersList() {
		return new String[] { "codcon", "stackcode", "buffer", "timestamp" };
	}
}
