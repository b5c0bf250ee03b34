package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servizio di eco, per verificare che il server interno risponda: restituisce come testo il
 * parametro msg (o, senza parametro, "ECHO").
 */
public class EchoServlet extends UIAbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		doGet(aRequest, aResponse);
	}

	@Override
	protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		// This servlet does no session, timestamp or checksum check of its own.
		String vMsg = getParameterValue(aRequest, "msg");
		aResponse.setContentType("text/plain;charset=" + Charset.defaultCharset().name());
		aResponse.getWriter().print(vMsg == null ? "ECHO" : vMsg);
		aResponse.getWriter().flush();
	}


	@Override
	String getParametersValue(HttpServletRequest aRequest) {
		// The checksum input is msg alone.
		return getParameterValue(aRequest, "msg");
	}

	@Override
	String[] getParametersList() {
		return new String[] { "msg" };
	}
}
