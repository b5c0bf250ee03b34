package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smeui.loa39.UILOA39FrameworkManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.io.IOException;

/**
 * Esegue una funzione esposta dal framework delle funzioni pubbliche (LOA39) e ne restituisce
 * l'xml.
 * Parametri: codcon (connessione), fun, timestamp e hash (non richiesti per le richieste locali).
 */
public class A39Servlet extends FunctionServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected String execute(UIFunInputStructure aFun, String aCodConn) throws IOException {
		// Always runs against the main frame, whatever the connection; session and checksum checks
		// were already done in FunctionServlet.
		return UILOA39FrameworkManager.getInstance().executeFun(aFun, MainGuiFrame.getFramePrincipale());
	}
}
