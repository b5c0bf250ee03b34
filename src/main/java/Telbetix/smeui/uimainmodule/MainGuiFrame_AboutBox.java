/*
 * Builds the modal About dialog: a bottom row of settings toggles and buttons next to a
 * left-aligned label panel, and above it a grid holding the product image. The SSO checkbox and
 * the optional hint checkbox pass their state straight to KerberosConnManager and UIHintDialog on
 * every click, so there is no apply step. The OK button only hides and disposes the dialog. main
 * can also run the class on its own, printing the Java module version to standard output before
 * showing the dialog with no parent.
 */
package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.icone.IconUtility;
import Telbetix.smec_s.net.as400.KerberosConnManager;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.ParentModalDialog;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MainGuiFrame_AboutBox extends ParentModalDialog
{
	private static final long serialVersionUID = 1L;

	public static void main(String[] args)
	{
		// Stampa la versione del modulo Java.
		System.out.println(MainApplicationInfo.getJavaModuleVersion());
		SessionManager.getInstance().manageSystemExit(-1);
		try
		{
			// With a null parent the dialog has no owner frame, so closing its window is handled
			// below.
			MainGuiFrame_AboutBox dialog = new MainGuiFrame_AboutBox(null);
			dialog.addWindowListener(new WindowAdapter()
				{
					public void windowClosing(WindowEvent e)
					{
						// Standalone launch only: closing the window asks the session manager to
						// exit with code 0.
						SessionManager.getInstance().manageSystemExit(0);
					}
				});
			dialog.setVisible(true);
		}
		catch (Exception e)
		{
			LogManager.error(e);
		}
	}

	public MainGuiFrame_AboutBox(Frame aParent)
	{
		// true makes the dialog modal, so showing it blocks input to the parent until it is
		// closed.
		super(aParent, true);
		setTitle(LangManager.getMessage("TIT.0018"));
		getContentPane().setLayout(new BorderLayout());

		JPanel iSouthPanel = new JPanel();
		iSouthPanel.setLayout(new BorderLayout());
		getContentPane().add(iSouthPanel, BorderLayout.SOUTH);

		JPanel iButtonPanel = new JPanel();
		iSouthPanel.add(iButtonPanel, BorderLayout.EAST);
		
		// The initial tick reflects whether SSO is already enabled for the current system, read
		// when the dialog is built.
		JCheckBox vSSOCheckBox = new JCheckBox(LangManager.getMessage("MSG.0399"), KerberosConnManager.isSSOEnabled(MainGuiFrame.getSystem()));
		vSSOCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
		// Each click activates or deactivates SSO for the current system at once; closing the
		// dialog does not undo the change.
		vSSOCheckBox.addActionListener(new AbstractAction()
			{
				private static final long serialVersionUID = 310610463029448698L;
	
				public void actionPerformed(ActionEvent evt)
				{
					JCheckBox vCheck = (JCheckBox)evt.getSource();
					if (vCheck.isSelected())
					{
						KerberosConnManager.activateSSO(MainGuiFrame.getSystem());
					}
					else
					{
						KerberosConnManager.deactivateSSO(MainGuiFrame.getSystem());
					}
				}
			});
		iButtonPanel.add(vSSOCheckBox);

		// The hint checkbox is added only when hint dialogs are enabled; its label falls back to a
		// fixed Italian text when the message lookup returns empty.
		if (MainApplication.SHOW_HINT_DIALOG)
		{
			String vMsg = LangManager.getMessage("MSG.0398");
			if (StringUtility.isEmpty(vMsg))
			{
				vMsg = "Mostra suggerimenti all'avvio";
			}
			JCheckBox vHintCheckBox = new JCheckBox(vMsg, UIHintDialog.getVisualizableState());
			vHintCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
			vHintCheckBox.addActionListener(new AbstractAction()
				{
					private static final long serialVersionUID = 310610463029448698L;
		
					public void actionPerformed(ActionEvent evt)
					{
						JCheckBox vCheck = (JCheckBox)evt.getSource();
						UIHintDialog.setVisualizableState(vCheck.isSelected());
					}
				});
			iButtonPanel.add(vHintCheckBox);
		}
		
		// Pulsante che richiama la finestra che mostra i suggerimenti all'utente.
		JButton iShowHintButton = new JButton();
		iButtonPanel.add(iShowHintButton);
		iShowHintButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The hint window is opened modally with this dialog as its owner, so it stays
					// in front of the About box.
					UIHintDialog vDlg = new UIHintDialog(MainGuiFrame_AboutBox.this, true);
					vDlg.setVisible(true);
				}
			});
		iShowHintButton.setText(LangManager.getMessage("MSG.0400"));

		JButton iSystemInfoButton = new JButton();
		iButtonPanel.add(iSystemInfoButton);
		iSystemInfoButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Passes a fixed action string to the current transaction, leaving the About
					// box open.
					SessionManager.getInstance().getTransaction().guiActionRequested("F(INT;JA_00_10;SER.VAR) 1(J1;MNU;SER.VAR)");
				}
			});
		iSystemInfoButton.setText(LangManager.getMessage("LAB.0306"));

		JButton iOkButton = new JButton();
		iButtonPanel.add(iOkButton);
		iOkButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					MainGuiFrame_AboutBox.this.setVisible(false);
					// dispose releases the window's native resources after it is hidden; the
					// dialog cannot be shown again afterwards.
					MainGuiFrame_AboutBox.this.dispose();
				}
			});
		iOkButton.setText("OK");
		iOkButton.setIcon(new ImageIcon(IconUtility.getIcon("LOOCUP_ENTER")));

		JPanel iCopyrightPanel = new JPanel();
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		iCopyrightPanel.setLayout(flowLayout);
		iSouthPanel.add(iCopyrightPanel);

		JLabel vCopyrightSmeaSrlLabel = new JLabel();
		vCopyrightSmeaSrlLabel.setFont(new Font("", Font.BOLD, 12));
		iCopyrightPanel.add(vCopyrightSmeaSrlLabel);

		JPanel vMainPanel = new JPanel();
		vMainPanel.setLayout(new GridBagLayout());
		getContentPane().add(vMainPanel);

		JPanel iImagePanel = new JPanel();
		iImagePanel.setLayout(new BorderLayout());
		GridBagConstraints gridBagConstraintsImage = new GridBagConstraints();
		gridBagConstraintsImage.fill = GridBagConstraints.BOTH;
		gridBagConstraintsImage.weighty = 1.0;
		gridBagConstraintsImage.weightx = 1.0;
		// The image sits in row 1 and the info panel in row 0, so the info panel is laid out above
		// the picture; both share the spare space equally through their weights.
		gridBagConstraintsImage.gridy = 1;
		gridBagConstraintsImage.gridx = 0;
		vMainPanel.add(iImagePanel, gridBagConstraintsImage);

		JLabel iImageLabel = new JLabel();
		iImageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		iImageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// The image is loaded from a resource next to this class on the classpath.
		iImageLabel.setIcon(new ImageIcon(MainGuiFrame_AboutBox.class.getResource("loocup.jpg")));
		iImagePanel.add(iImageLabel, BorderLayout.CENTER);

		JPanel iInfoPanel = new JPanel();
		iInfoPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraintsInfo = new GridBagConstraints();
		gridBagConstraintsInfo.insets = new Insets(5, 5, 5, 5);
		gridBagConstraintsInfo.fill = GridBagConstraints.BOTH;
		gridBagConstraintsInfo.weighty = 1.0;
		gridBagConstraintsInfo.weightx = 1.0;
		gridBagConstraintsInfo.gridy = 0;
		gridBagConstraintsInfo.gridx = 0;
		vMainPanel.add(iInfoPanel, gridBagConstraintsInfo);

		// pack sizes the dialog to its contents first, so the centering step works with the final
		// size.
		pack();
		FrameUtilites.centraFinestra(this);
	}
}
