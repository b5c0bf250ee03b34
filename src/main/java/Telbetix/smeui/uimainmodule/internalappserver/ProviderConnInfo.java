package Telbetix.smeui.uimainmodule.internalappserver;

/**
 * Connessione aperta su un provider remoto: tipo del provider, codice della connessione ottenuto
 * all'autenticazione e chiave privata con cui firmare (hash) le richieste.
 */
public class ProviderConnInfo {

	private String iProviderType;
	private String iCodConn;
	private String iPrivateHashKey;

	/**
	 * Values are stored as given, nulls included.
	 */
	public ProviderConnInfo(String aProviderType, String aCodConn, String aPrivateHashKey) {
		iProviderType = aProviderType;
		iCodConn = aCodConn;
		iPrivateHashKey = aPrivateHashKey;
	}

	public String getProviderType() {
		return iProviderType;
	}

	public String getCodConn() {
		return iCodConn;
	}

	public String getPrivateHashKey() {
		return iPrivateHashKey;
	}

	@Override
	public String toString() {
		// Only type and connection code; the hash key is left out of the text.
		return iProviderType + ";" + iCodConn;
	}
}
