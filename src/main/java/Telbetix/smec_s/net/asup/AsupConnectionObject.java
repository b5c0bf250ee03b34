package Telbetix.smec_s.net.asup;

import Telbetix.smec_s.net.AbstractConnectionObject;

/**
 * Connessione a un server Asup: tiene il socket JSON aperto all'accesso, usato da tutte le
 * richieste della sessione.
 */
public class AsupConnectionObject extends AbstractConnectionObject {
	/**
	 * Null until setSocketClient is called; this class never opens or closes the client.
	 */
	private JsonSocketClient iSocketClient = null;

	public AsupConnectionObject(String aCodiceConnessione) {
		super(aCodiceConnessione);
	}

	public JsonSocketClient getSocketClient() {
		return iSocketClient;
	}

	public void setSocketClient(JsonSocketClient aSocketClient) {
		iSocketClient = aSocketClient;
	}
}
