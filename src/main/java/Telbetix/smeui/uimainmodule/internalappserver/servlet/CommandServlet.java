package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.io.IOException;

/**
 * Esegue una funzione come comando dell'interfaccia (nel frame principale) e, a fine esecuzione,
 * restituisce l'xml prodotto.
 * Parametri: codcon (connessione), fun, timestamp e hash (non richiesti per le richieste locali).
 */
public class CommandServlet extends FunctionServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected String execute(UIFunInputStructure aFun, String aCodConn) throws IOException {
		return new ExecGuiEvent(getClass().getSimpleName()).execGuiEvent(aFun, aCodConn);
	}
}
