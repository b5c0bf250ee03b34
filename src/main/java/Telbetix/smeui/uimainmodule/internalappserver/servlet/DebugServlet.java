package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Pagina di diagnostica del server interno, solo per richieste da questa macchina: servlet
 * configurati e sessioni aperte, come xml. Il parametro what sceglie la lista (SLT = servlet,
 * SES = sessioni; di default entrambe in un unico documento).
 */
public class DebugServlet extends UIAbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		doGet(aRequest, aResponse);
	}

	@Override
	protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		// Local means the local and remote addresses are equal; a null local address counts as
		// remote.
		if (aRequest.getLocalAddr() == null || !aRequest.getLocalAddr().equals(aRequest.getRemoteAddr())) {
			aResponse.sendError(HttpServletResponse.SC_FORBIDDEN, "Debug disponibile solo in locale");
			return;
		}
		UIFunInputStructure vFun = new UIFunInputStructure();
		// Fixed function passed to the two list builders; no request parameter reaches it.
		vFun.setCompServFunMetodo("INT", "JA_00_46", "DBG");
		String vWhat = getParameterValue(aRequest, "what");
		StringBuilder vOut = new StringBuilder("<Debug>");
		// Any value of what other than SLT or SES gives an empty Debug element.
		if (vWhat == null || "SLT".equalsIgnoreCase(vWhat)) {
			vOut.append(stripHeader(InternalAppServerManager.getInstance().getServletDefintion(vFun)));
		}
		if (vWhat == null || "SES".equalsIgnoreCase(vWhat)) {
			vOut.append(stripHeader(SessionManager.getInstance().getListSessionInfo(vFun).getXml("Sessioni", vFun.toString(), "Service Provider", "Sessioni")));
		}
		vOut.append("</Debug>");
		aResponse.setContentType("application/xml;charset=" + Charset.defaultCharset().name());
		aResponse.getWriter().print(vOut.toString());
		aResponse.getWriter().flush();
	}

	/** Toglie la dichiarazione xml per unire piu' documenti */
	private static String stripHeader(String aXml) {
		if (aXml == null) {
			return "";
		}
		// Only a leading declaration is removed: "<?xml version="1.0"?><A/>" becomes "<A/>".
		// Without this, two declarations would end up inside Debug and the result would not be
		// well-formed xml.
		int vEnd = aXml.startsWith("<?xml") ? aXml.indexOf("?>") : -1;
		return vEnd >= 0 ? aXml.substring(vEnd + 2) : aXml;
	}


	@Override
	String getParametersValue(HttpServletRequest aRequest) {
		return getParameterValue(aRequest, "what");
	}

	@Override
	String[] getParametersList() {
		return new String[] { "what" };
	}
}
