package Telbetix.smeui.uimainmodule.internalappserver.servlet;

/**
 * Password ricevuta con l'autenticazione http di base.
 */
public class Credentials {

	private String iPassword;

	/**
	 * Only the password is kept, as given, null included.
	 */
	public Credentials(String aLogin, String aPassword) {
		iPassword = aPassword;
	}

	public String getPassword() {
		return iPassword;
	}
}
