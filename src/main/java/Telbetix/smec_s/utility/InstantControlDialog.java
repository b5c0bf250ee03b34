package Telbetix.smec_s.utility;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Dialogo di scelta di un istante (ora). getValue() restituisce il codice dell'ora nel formato
 * del parametro (I1: "1" = hhmm, altrimenti hhmmss); null se annullato.
 */
public class InstantControlDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private JSpinner iSpinner;
	private String iParametro;
	private String iValue = null;

	public InstantControlDialog(Dialog aOwner, String aTitle, boolean aModal, Date aInitial, String aParametro) {
		super(aOwner, aTitle, aModal);
		init(aInitial, aParametro);
	}

	public InstantControlDialog(Frame aOwner, String aTitle, boolean aModal, Date aInitial, String aParametro) {
		super(aOwner, aTitle, aModal);
		init(aInitial, aParametro);
	}

	private void init(Date aInitial, String aParametro) {
		iParametro = aParametro;
		// The spinner steps by minute. With no initial date, the current time is used.
		iSpinner = new JSpinner(new SpinnerDateModel(aInitial == null ? new Date() : aInitial, null, null, java.util.Calendar.MINUTE));
		// Parameter "1" shows hours and minutes. Any other value, null included, also shows
		// seconds.
		iSpinner.setEditor(new JSpinner.DateEditor(iSpinner, "1".equals(aParametro) ? "HH:mm" : "HH:mm:ss"));
		JButton vOk = new JButton("OK");
		JButton vCancel = new JButton("Annulla");
		vOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The value is set only on OK, from the spinner's current date.
				iValue = TelbetixFormatUtility.dateToHourCode((Date) iSpinner.getValue(), "I1", iParametro);
				// When the dialog is modal, hiding it returns control to the caller of
				// setVisible(true).
				setVisible(false);
			}
		});
		vCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel resets the value to null even after an earlier OK.
				iValue = null;
				setVisible(false);
			}
		});
		JPanel vButtons = new JPanel(new FlowLayout());
		vButtons.add(vOk);
		vButtons.add(vCancel);
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(iSpinner, BorderLayout.CENTER);
		getContentPane().add(vButtons, BorderLayout.SOUTH);
		setSize(260, 110);
	}

	/**
	 * Read this after the dialog is hidden. null means cancelled or never confirmed.
	 */
	public String getValue() {
		return iValue;
	}
}
