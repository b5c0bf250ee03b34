package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Informazioni sul server interno (indirizzo, porta, stato, sessioni) in forma di tabella
 * oggetto-attributo-valore xml.
 */
public class InfoServlet extends UIAbstractServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * POST behaves exactly like GET, so clients may use either method.
	 */
	@Override
	protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		doGet(aRequest, aResponse);
	}

	@Override
	protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		// The table is built fresh for each request, so it shows the state at the moment of the
		// call.
		UIGridXmlObject vGrid = InternalAppServerManager.getInstance().getOAVTable();
		aResponse.setContentType("application/xml;charset=" + Charset.defaultCharset().name());
		aResponse.getWriter().print(vGrid.getXml("Info", "", "Service Provider", "Info"));
		aResponse.getWriter().flush();
	}


	/**
	 * This servlet takes no parameters, so the value and the list are both empty.
	 */
	@Override
	String getParametersValue(HttpServletRequest aRequest) {
		return "";
	}

	@Override
	String[] getParametersList() {
		return new String[] {  };
	}
}
