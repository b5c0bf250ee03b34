package Telbetix.smeui.uidoc.viewer;

import Telbetix.smec_s.utility.lang.LangManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Scelta del livello massimo dei titoli del documento. getExitCondition: 0 = confermato, 1 = annullato.
 */
public class LevelDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JSpinner iLevel;
	/**
	 * Starts as cancelled, so closing the window from its title bar also reads as 1.
	 */
	private int iExitCondition = 1;

	public LevelDialog(Frame aOwner, boolean aModal, int aStartValue, UIDocViewer aViewer) {
		super(aOwner, LangManager.getMsgDef("NON.TRAD", "Livello massimo"), aModal);
		// SpinnerNumberModel throws when the start value is outside its bounds, so the value is
		// clamped to 1..9: 0 shows 1, 12 shows 9.
		iLevel = new JSpinner(new SpinnerNumberModel(Math.max(1, Math.min(9, aStartValue)), 1, 9, 1));
		JButton vOk = new JButton("OK");
		vOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iExitCondition = 0;
				// The dialog is only hidden, so the caller can still read the level and exit code
				// after a modal show returns.
				setVisible(false);
			}
		});
		JButton vCancel = new JButton(LangManager.getMsgDef("LAB.0014", "Annulla"));
		vCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iExitCondition = 1;
				setVisible(false);
			}
		});
		JPanel vCenter = new JPanel(new FlowLayout());
		vCenter.add(new JLabel(LangManager.getMsgDef("NON.TRAD", "Livello massimo")));
		vCenter.add(iLevel);
		JPanel vButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		vButtons.add(vOk);
		vButtons.add(vCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(vCenter, BorderLayout.CENTER);
		getContentPane().add(vButtons, BorderLayout.SOUTH);
	}

	public int getExitCondition() {
		return iExitCondition;
	}

	public int getLevel() {
		// The model holds Integer values because it was built from int arguments.
		return ((Integer) iLevel.getValue()).intValue();
	}
}
