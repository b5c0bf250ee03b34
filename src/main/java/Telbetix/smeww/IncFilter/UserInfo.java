package Telbetix.smeww.IncFilter;

import java.io.Serializable;

/**
 * Utente della sessione web, tenuto nella sessione http sotto la chiave $$WTX_USER_INFO:
 * codice utente e lingua.
 */
public class UserInfo implements Serializable {

	/**
	 * Fixed so that sessions already stored still deserialize after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	public static final String SESSION_KEY = "$$WTX_USER_INFO";

	private String iUtente = null;
	private String iLingua = null;

	public UserInfo(String aUtente, String aLingua) {
		iUtente = aUtente;
		iLingua = aLingua;
	}

	public String getUtente() {
		return iUtente;
	}

	public String getLingua() {
		return iLingua;
	}

	/**
	 * Only the language can change; the user code is set once, in the constructor.
	 */
	public void setLingua(String aLingua) {
		iLingua = aLingua;
	}
}
