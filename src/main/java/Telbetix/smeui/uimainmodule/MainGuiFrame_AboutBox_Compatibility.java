package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.lang.LangManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Finestra "informazioni su" semplice, usata quando non e' impostato HELPABOUT_METHOD: solo le
 * versioni del programma e dei moduli, senza immagini ne' opzioni.
 */
public class MainGuiFrame_AboutBox_Compatibility extends JDialog {

	private static final long serialVersionUID = 1L;

	public MainGuiFrame_AboutBox_Compatibility(MainGuiFrame aParent) {
		// Modal, so showing the dialog blocks the caller until OK closes it.
		super(aParent, LangManager.getMessage("TIT.0018"), true);
		getContentPane().setLayout(new BorderLayout());

		// Zero rows with one column puts each label on its own row, however many labels are added.
		JPanel vInfoPanel = new JPanel(new GridLayout(0, 1, 4, 4));
		vInfoPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		vInfoPanel.add(new JLabel("Looc.Up " + MainApplicationInfo.VERSION));
		vInfoPanel.add(new JLabel("Java: " + MainApplicationInfo.getJavaModuleVersion()));
		// Module versions are listed only when a parent frame is given.
		if (aParent != null) {
			vInfoPanel.add(new JLabel("SMEUICLT: " + nvl(MainGuiFrame.getSmeuiCltVersion())));
			vInfoPanel.add(new JLabel("SMETRAY: " + nvl(MainGuiFrame.getSmetrayVersion())));
		}
		getContentPane().add(vInfoPanel, BorderLayout.CENTER);

		JPanel vButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton vOkButton = new JButton("OK");
		vOkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		});
		vButtonPanel.add(vOkButton);
		getContentPane().add(vButtonPanel, BorderLayout.SOUTH);

		// The dialog is packed before centring so that centring uses its final size.
		pack();
		FrameUtilites.centraFinestra(this);
	}

	/**
	 * Without this, a missing version would print as the text "null".
	 */
	private static String nvl(String aValue) {
		return aValue == null ? "" : aValue;
	}
}
