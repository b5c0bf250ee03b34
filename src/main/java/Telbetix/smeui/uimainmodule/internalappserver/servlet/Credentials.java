package Telbetix.smeui.uimainmodule.internalappserver.servlet;

/**
 * Utente e password ricevuti con l'autenticazione http di base.
 */
public class Credentials {

	private String iLogin;
	private String iPassword;

	public Credentials(String aLogin, String aPassword) {
		iLogin = aLogin;
		iPassword = aPassword;
	}

	public String getLogin() {
		return iLogin;
	}

	public String getPassword() {
		return iPassword;
	}
}
