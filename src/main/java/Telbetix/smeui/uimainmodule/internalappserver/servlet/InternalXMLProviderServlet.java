package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.io.IOException;

/**
 * Restituisce l'xml di una funzione letto dal provider di xml del client (servizi interni o
 * server della sessione), senza interfaccia.
 * Parametri: codcon (connessione), fun, timestamp e hash (non richiesti per le richieste locali).
 */
public class InternalXMLProviderServlet extends FunctionServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * aCodConn is not used here; the result depends only on the function structure.
	 */
	@Override
	protected String execute(UIFunInputStructure aFun, String aCodConn) throws IOException {
		return UIXmlProvider.readXml(aFun, true);
	}
}
