package com.telbetix.asup.comobj;

/**
 * Richiesta di cambio password: utente, password attuale e nuova password.
 */
public class ChgpwdRequestBean extends SignonRequestBean {
	/**
	 * The user and current password come from SignonRequestBean.
	 */
	private String newPassword;

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String aNewPassword) {
		newPassword = aNewPassword;
	}
}
