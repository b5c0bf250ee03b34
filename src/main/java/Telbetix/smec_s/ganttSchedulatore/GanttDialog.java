package Telbetix.smec_s.ganttSchedulatore;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Messaggio modale del Gantt dello schedulatore, su due righe, chiuso con OK.
 */
public class GanttDialog extends JDialog {

	/**
	 * The dialog is modal and shown at the end of the constructor, so the constructor returns only
	 * after the dialog is closed.
	 */
	public GanttDialog(Frame aOwner, String aRiga1, String aRiga2) {
		super(aOwner, "Gantt", true);
		JPanel vText = new JPanel(new GridLayout(0, 1));
		vText.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		vText.add(new JLabel(aRiga1));
		vText.add(new JLabel(aRiga2));
		JPanel vButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton vOk = new JButton("OK");
		vOk.addActionListener(e -> dispose());
		vButtons.add(vOk);
		getContentPane().add(vText, BorderLayout.CENTER);
		getContentPane().add(vButtons, BorderLayout.SOUTH);
		// Pressing Enter triggers OK.
		getRootPane().setDefaultButton(vOk);
		pack();
		setLocationRelativeTo(aOwner);
		setVisible(true);
	}
}
