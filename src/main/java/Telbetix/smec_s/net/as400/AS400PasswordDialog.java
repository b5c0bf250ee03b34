package Telbetix.smec_s.net.as400;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Finestra di accesso all'AS400: sistema, utente, password, ambiente e accesso SSO.
 */
public class AS400PasswordDialog extends JDialog {
	private JTextField iSystemField = new JTextField(20);
	private JTextField iUserField = new JTextField(20);
	private JPasswordField iPasswordField = new JPasswordField(20);
	private JTextField iEnvironmentField = new JTextField(20);
	private JCheckBox iSSOCheck = new JCheckBox("SSO");
	private boolean iConfirmed = false;

	public AS400PasswordDialog(Frame aOwner, String aSystem, String aUser, String aPassword, String aEnvironment, boolean aSSOEnabled) {
		super(aOwner, "Sign on", true);
		// Null arguments become empty fields.
		iSystemField.setText(aSystem == null ? "" : aSystem);
		iUserField.setText(aUser == null ? "" : aUser);
		iPasswordField.setText(aPassword == null ? "" : aPassword);
		iEnvironmentField.setText(aEnvironment == null ? "" : aEnvironment);
		iSSOCheck.setSelected(aSSOEnabled);
		JPanel vFields = new JPanel(new GridLayout(0, 2, 4, 4));
		vFields.add(new JLabel("System"));
		vFields.add(iSystemField);
		vFields.add(new JLabel("User"));
		vFields.add(iUserField);
		vFields.add(new JLabel("Password"));
		vFields.add(iPasswordField);
		vFields.add(new JLabel("Environment"));
		vFields.add(iEnvironmentField);
		vFields.add(new JLabel(""));
		vFields.add(iSSOCheck);
		getContentPane().add(vFields, BorderLayout.CENTER);
		getContentPane().add(buttons(this), BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(aOwner);
	}

	/** Pulsanti OK e Annulla che chiudono la finestra. */
	static JPanel buttons(final JDialog aDialog) {
		JPanel vButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton vOk = new JButton("OK");
		JButton vCancel = new JButton("Cancel");
		vOk.addActionListener(e -> {
			if (aDialog instanceof AS400PasswordDialog) ((AS400PasswordDialog) aDialog).iConfirmed = true;
			if (aDialog instanceof AS400ChangePasswordDialog) ((AS400ChangePasswordDialog) aDialog).iConfirmed = true;
			aDialog.dispose();
		});
		// Cancel only closes the dialog, so iConfirmed stays false.
		vCancel.addActionListener(e -> aDialog.dispose());
		vButtons.add(vOk);
		vButtons.add(vCancel);
		// Pressing Enter acts as OK.
		aDialog.getRootPane().setDefaultButton(vOk);
		return vButtons;
	}

	/** Mostra la finestra; true se l'utente conferma. */
	public boolean prompt() {
		// Reset so that an earlier OK does not carry over when the dialog is shown again.
		iConfirmed = false;
		setVisible(true);
		return iConfirmed;
	}

	public String getSystemName() {
		return iSystemField.getText();
	}

	public String getUserId() {
		return iUserField.getText();
	}

	public String getPassword() {
		// Returns the password as a String, built anew on each call.
		return new String(iPasswordField.getPassword());
	}

	public String getEnvironment() {
		return iEnvironmentField.getText();
	}

	public boolean getSSOEnabled() {
		return iSSOCheck.isSelected();
	}
}
