package Telbetix.smec_s.net.standalone;

import Telbetix.smec_s.net.AbstractConnectionObject;

/**
 * Connessione senza host remoto: tiene soltanto i dati comuni di ogni connessione.
 */
public class StandaloneConnectionObject extends AbstractConnectionObject {

	public StandaloneConnectionObject(String aCodiceConnessione) {
		// Adds no state beyond what the superclass constructor takes.
		super(aCodiceConnessione);
	}
}
