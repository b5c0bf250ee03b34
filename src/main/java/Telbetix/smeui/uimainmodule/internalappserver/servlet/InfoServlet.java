package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.internalappserver.InternalAppServerManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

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

	@Override
	protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		doGet(aRequest, aResponse);
	}

	@Override
	protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException {
		UIGridXmlObject vGrid = InternalAppServerManager.getInstance().getOAVTable();
		aResponse.setContentType("application/xml;charset=" + Charset.defaultCharset().name());
		aResponse.getWriter().print(vGrid.getXml("Info", "", "Service Provider", "Info"));
		aResponse.getWriter().flush();
	}


	@Override
	protected UIGridXmlObject getInnerOAVTable() {
		String vServletCode = getServletDefinition() != null ? getServletDefinition().getName() : getClass().getSimpleName();
		String vServletName = getServletDefinition() != null ? getServletDefinition().getServicePath() : "";
		String vIp = UIVariableManager.getVarValue("*IP");
		String vPort = String.valueOf(InternalAppServerManager.getInstance().getHttpPort());
		UIGridXmlObject vRetGrid = UIXmlUtilities.createOAVTable();
		vRetGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0046", "Nome"), "", vServletCode, vServletName, "", "J/01", "", ""));
		vRetGrid.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1027", "URL"), "J1URL",
				InternalAppServerManager.getInstance().getProtocol() + vIp + (StringUtility.isNotEmptyString(vPort) ? ":" + vPort : "") + vServletName,
				vServletCode, "", "J/02", "", ""));
		return vRetGrid;
	}

	@Override
	String getParametersValue(HttpServletRequest aRequest) {
		return "";
	}

	@Override
	String[] getParametersList() {
		return new String[] {  };
	}
}
