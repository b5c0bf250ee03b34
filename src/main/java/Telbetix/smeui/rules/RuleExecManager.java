package Telbetix.smeui.rules;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

/**
 * Esecuzione delle regole richiesta dal servizio interno.
 * Stand-in: il motore delle regole non fa parte di questo programma; ogni richiesta termina con
 * un errore, che il chiamante restituisce come risposta di errore.
 */
public class RuleExecManager {

	public String getResult(UIFunInputStructure aFunInputStructure) throws Exception {
		throw new UnsupportedOperationException("Motore regole non disponibile: " + aFunInputStructure);
	}
}
