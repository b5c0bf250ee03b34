package Telbetix.smec_s.net.as400;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Finestra di cambio password dell'utente AS400: vecchia password, nuova e conferma.
 */
public class AS400ChangePasswordDialog extends JDialog {
	private JPasswordField iOldField = new JPasswordField(20);
	private JPasswordField iNewField = new JPasswordField(20);
	private JPasswordField iConfirmField = new JPasswordField(20);
	/**
	 * Package-private so that AS400PasswordDialog.buttons can set it when OK is pressed.
	 */
	boolean iConfirmed = false;

	public AS400ChangePasswordDialog(Frame aOwner, String aSystem, String aUser) {
		// The dialog is modal, so setVisible in prompt() blocks until the dialog closes.
		super(aOwner, "Change password - " + aUser + " (" + aSystem + ")", true);
		JPanel vFields = new JPanel(new GridLayout(0, 2, 4, 4));
		vFields.add(new JLabel("Old password"));
		vFields.add(iOldField);
		vFields.add(new JLabel("New password"));
		vFields.add(iNewField);
		vFields.add(new JLabel("Confirm password"));
		vFields.add(iConfirmField);
		getContentPane().add(vFields, BorderLayout.CENTER);
		getContentPane().add(AS400PasswordDialog.buttons(this), BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(aOwner);
	}

	/** Mostra la finestra; true se l'utente conferma. */
	public boolean prompt() {
		// Reset so that an earlier OK does not carry over when the dialog is shown again.
		iConfirmed = false;
		setVisible(true);
		// False after Cancel or after closing the window.
		return iConfirmed;
	}

	public String getOldPassword() {
		// Returns a new String on each call. There is no check here that the new password and the
		// confirmation match.
		return new String(iOldField.getPassword());
	}

	public String getNewPassword() {
		return new String(iNewField.getPassword());
	}

	public String getConfirmPassword() {
		return new String(iConfirmField.getPassword());
	}
}
