package Telbetix.smec_s.net.asup;

import Telbetix.smec_s.net.as400.AS400PasswordDialog;

import java.awt.Frame;

/**
 * Finestra di accesso al server Asup: la stessa dell'accesso AS400.
 */
public class AsupPasswordDialog extends AS400PasswordDialog {

	public AsupPasswordDialog(Frame aOwner, String aSystem, String aUser, String aPassword, String aEnvironment, boolean aSSOEnabled) {
		// All arguments pass unchanged to the AS400 dialog, so sign-on prompts look identical for
		// both servers.
		super(aOwner, aSystem, aUser, aPassword, aEnvironment, aSSOEnabled);
	}
}
