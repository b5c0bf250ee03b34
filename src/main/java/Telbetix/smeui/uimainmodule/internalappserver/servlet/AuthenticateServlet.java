package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uimainmodule.session.LoocupConnectionException;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Autenticazione: con utente (usr), password (pwd), ambiente (env), server (server, di default
 * quello della sessione di default) e modalita' (authmode, facoltativa) apre una sessione e restituisce
 * &lt;Base&gt;&lt;Oggetto Tipo="J1" Parametro="CODCON" Codice="codice connessione" J8_HASH_KEY="chiave" ProviderTime="ms"/&gt;&lt;/Base&gt;;
 * con la chiave il chiamante firma le richieste successive, con l'ora del provider allinea i timestamp.
 */
public class AuthenticateServlet extends UIAbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		doGet(aRequest, aResponse);
	}

	@Override
	protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		numrequest++;
		String vUser = aRequest.getParameter("usr");
		String vPwd = aRequest.getParameter("pwd");
		// la sessione vuole sempre un codice ambiente: vuoto se non indicato
		String vEnv = aRequest.getParameter("env") != null ? aRequest.getParameter("env") : "";
		String vServer = aRequest.getParameter("server");
		// Checked before any session is created, so empty credentials never reach createSession.
		if (StringUtility.isEmptyString(vUser) || StringUtility.isEmptyString(vPwd)) {
			aResponse.setHeader(SPR_ERROR_CODE_HEADER, SPR_ERROR_CODE.INVALID_CREDENTIAL.name());
			aResponse.sendError(HttpServletResponse.SC_FORBIDDEN, "usr e pwd sono obbligatori");
			return;
		}
		// The literal text "null" counts as no server. Without a default session the server stays
		// null and is passed on as such.
		if (StringUtility.isEmptyString(vServer) || "null".equals(vServer)) {
			LoocupSession vDefault = SessionManager.getInstance().getDefaultSession();
			vServer = vDefault != null ? vDefault.getServer() : null;
		}
		LoocupSession vSession = SessionManager.getInstance().createSession(vServer, vUser, vPwd, vEnv, false, aRequest.getParameter("authmode"));
		try {
			vSession.connect(false);
		} catch (LoocupConnectionException exc) {
			logWarn("Autenticazione non riuscita per " + vUser, exc);
			// The session created above is closed on failure, so a failed login leaves no open
			// session behind.
			SessionManager.getInstance().closeSession(vSession.getClientSessionID());
			aResponse.setHeader(SPR_ERROR_CODE_HEADER, SPR_ERROR_CODE.INVALID_CREDENTIAL.name());
			aResponse.sendError(HttpServletResponse.SC_FORBIDDEN, LangManager.getMsgDef("MSG.1058", "Errore autenticazione") + ": " + exc.getMessage());
			return;
		}
		// The same server-wide key goes to every caller; it is written as an empty attribute when
		// unset.
		String vHashKey = SessionManager.getInstance().getServerVarValue("PROVIDER_HASH_KEY");
		// The declared encoding is the platform default charset, the same one set in the content
		// type, so the declaration matches the bytes written.
		StringBuilder vXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"").append(Charset.defaultCharset().name()).append("\"?>")
				.append("<Base><Oggetto Tipo=\"J1\" Parametro=\"CODCON\" Codice=\"").append(UIXmlUtilities.encodeString(vSession.getClientSessionID()))
				.append("\" J8_HASH_KEY=\"").append(UIXmlUtilities.encodeString(vHashKey == null ? "" : vHashKey))
				.append("\" ProviderTime=\"").append(System.currentTimeMillis()).append("\"/></Base>");
		aResponse.setContentType("application/xml;charset=" + Charset.defaultCharset().name());
		aResponse.getWriter().print(vXml.toString());
		aResponse.getWriter().flush();
		logInfo("Aperta sessione " + vSession.getClientSessionID() + " per " + vUser);
	}


	@Override
	String getParametersValue(HttpServletRequest aRequest) {
		// Checksum input: usr followed by env, with no separator. For example usr "U1" and env
		// "E1" give "U1E1"; a missing env adds the text "null".
		return aRequest.getParameter("usr") + aRequest.getParameter("env");
	}

	@Override
	String[] getParametersList() {
		return new String[] { "usr", "env", "server" };
	}
}
