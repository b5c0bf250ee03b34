package Telbetix.smeww.IncFilter;

import java.io.Serializable;

/**
 * Informazioni della sessione web, tenute nella sessione http sotto la chiave $$WTX_SESSION_INFO:
 * chiave del collegamento al server e codice del sito (sezione di configurazione).
 */
public class SessionInfo implements Serializable {

	/**
	 * Fixed so that sessions already stored still deserialize after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Attribute name under which FunzioneGenerica looks for this object in the http session.
	 */
	public static final String SESSION_KEY = "$$WTX_SESSION_INFO";

	private String iSessionKey = null;
	private String iWebKey = null;

	public SessionInfo(String aSessionKey, String aWebKey) {
		iSessionKey = aSessionKey;
		iWebKey = aWebKey;
	}

	public String getSessionKey() {
		return iSessionKey;
	}

	public String getWebKey() {
		return iWebKey;
	}
}
