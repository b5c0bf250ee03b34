package Telbetix.smeww.servlets;

import Telbetix.smeww.IncFilter.SessionInfo;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet base delle funzioni web: GET e POST eseguono executeFunction; se questa restituisce un
 * messaggio (nessuna pagina di errore disponibile) il messaggio viene scritto nella risposta.
 */
public abstract class GenericFunctionServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private String iWebCode = null;

	/**
	 * @return messaggio di errore da mostrare, null se la risposta è già stata gestita
	 */
	public abstract String executeFunction(HttpServletRequest aRequest, HttpServletResponse aResponse);

	/**
	 * @return codice della funzione gestita dalla servlet
	 */
	public abstract String getFunctionCode();

	@Override
	protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		execute(aRequest, aResponse);
	}

	@Override
	protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		execute(aRequest, aResponse);
	}

	private void execute(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException {
		// No session is created here; a missing session or SessionInfo gives 403 before
		// executeFunction runs.
		HttpSession vSession = aRequest.getSession(false);
		SessionInfo vInfo = (vSession == null) ? null : (SessionInfo) vSession.getAttribute(SessionInfo.SESSION_KEY);
		if (vInfo == null) {
			aResponse.sendError(HttpServletResponse.SC_FORBIDDEN, getFunctionCode() + ": sessione web non valida");
			return;
		}
		iWebCode = vInfo.getWebKey();
		String vMessage = executeFunction(aRequest, aResponse);
		// Written only if the function has not committed the response, for example by redirecting.
		// "&" and "<" are escaped so the message is shown as text.
		if (vMessage != null && !aResponse.isCommitted()) {
			aResponse.setContentType("text/html; charset=UTF-8");
			PrintWriter vOut = aResponse.getWriter();
			vOut.println("<html><body><p>" + vMessage.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>");
			vOut.flush();
		}
	}

	/**
	 * @return codice del sito web della richiesta in corso
	 */
	public String getWebCode() {
		return iWebCode;
	}

	/**
	 * @return chiave del collegamento al server della sessione web
	 */
	public String getConnectionCode(HttpSession aSession) {
		if (aSession == null)
			return null;
		SessionInfo vInfo = (SessionInfo) aSession.getAttribute(SessionInfo.SESSION_KEY);
		return (vInfo == null) ? null : vInfo.getSessionKey();
	}

	/**
	 * Verifica che la pagina indicata sia relativa o appartenga allo stesso host della richiesta
	 */
	protected static boolean isPaginaLocale(String aPage, HttpServletRequest aRequest)
	{
		// Characters 0x00-0x20 are removed and backslashes become slashes before parsing, so "
		// //host" and "\\host" are both seen as "//host".
		String vPage = aPage.replaceAll("[\\x00-\\x20]", "").replace('\\', '/');
		// The text before the first "/", "?" or "#"; a colon there means a scheme.
		String vHead = vPage.split("[/?#]", 2)[0];
		if (!vHead.contains(":"))
			return !vPage.startsWith("//");
		String vScheme = vHead.substring(0, vHead.indexOf(':')).toLowerCase();
		if (!vScheme.equals("http") && !vScheme.equals("https"))
			return false;
		String vRest = vPage.substring(vHead.indexOf(':') + 1);
		if (!vRest.startsWith("//"))
			return false;
		String vAuth = vRest.substring(2).split("[/?#]", 2)[0];
		// An authority with user info ("user@host") is never treated as local.
		if (vAuth.contains("@"))
			return false;
		// The port is dropped: "host:8080" compares as "host".
		int vPort = vAuth.lastIndexOf(':');
		String vHost = vPort >= 0 ? vAuth.substring(0, vPort) : vAuth;
		return vHost.equalsIgnoreCase(aRequest.getServerName());
	}
}
