package Telbetix.smeui.uicommand;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Finestra di salvataggio: per ogni chiave visibile di UISaveInfo tipo, parametro, codice e testo
 * (modificabili come indica l'informazione), la descrizione e le scelte di sovrascrittura e di
 * uscita dopo il salvataggio. getResponse restituisce l'informazione compilata, null se
 * annullata.
 */
public class UIDialogSave extends JDialog {

	private static final long serialVersionUID = 1L;

	private final UISaveInfo iSaveInfo;
	private final JTextField[][] iFields;
	private final JTextField iDescField = new JTextField(30);
	private final JCheckBox iOverwrite = new JCheckBox("Sovrascrivi");
	private final JCheckBox iExitAfterSave = new JCheckBox("Esci dopo il salvataggio");
	private UISaveInfo iResponse = null;
	private boolean iShown = false;

	public UIDialogSave(Frame aOwner, UISaveInfo aSaveInfo) {
		super(aOwner, "Salvataggio", true);
		iSaveInfo = aSaveInfo;
		// There is one row per key and four columns: tipo, parametro, codice, testo. Key K1 is row
		// 0.
		iFields = new JTextField[aSaveInfo.getKeyCount()][4];
		init(aOwner);
	}

	public UIDialogSave(Dialog aOwner, UISaveInfo aSaveInfo) {
		super(aOwner, "Salvataggio", true);
		iSaveInfo = aSaveInfo;
		iFields = new JTextField[aSaveInfo.getKeyCount()][4];
		init(aOwner);
	}

	private void init(Window aOwner) {
		// Zero rows means as many as needed; the five columns are the "K" label and the four
		// fields.
		JPanel vKeys = new JPanel(new GridLayout(0, 5, 4, 2));
		vKeys.setBorder(BorderFactory.createTitledBorder("Chiavi"));
		for (int vK = 1; vK <= iFields.length; vK++) {
			// A hidden key leaves its row null, and close relies on that to skip it.
			if (!iSaveInfo.isFieldVisible(vK))
				continue;
			vKeys.add(new JLabel("K" + vK));
			iFields[vK - 1][0] = field(iSaveInfo.getTipo(vK), iSaveInfo.isTipoEditable(vK), 4);
			iFields[vK - 1][1] = field(iSaveInfo.getParametro(vK), iSaveInfo.isParametroEditable(vK), 10);
			iFields[vK - 1][2] = field(iSaveInfo.getCodice(vK), iSaveInfo.isCodiceEditable(vK), 15);
			iFields[vK - 1][3] = field(iSaveInfo.getTesto(vK), iSaveInfo.isTestoEditable(vK), 25);
			for (JTextField vField : iFields[vK - 1])
				vKeys.add(vField);
		}
		JPanel vOptions = new JPanel(new FlowLayout(FlowLayout.LEFT));
		vOptions.add(new JLabel("Descrizione"));
		iDescField.setText(iSaveInfo.getDescrizione() == null ? "" : iSaveInfo.getDescrizione());
		vOptions.add(iDescField);
		iOverwrite.setSelected(iSaveInfo.getOverwrite());
		iOverwrite.setVisible(iSaveInfo.isCheckBoxOverwriteVisible());
		iExitAfterSave.setSelected(iSaveInfo.getExitAfterSave());
		iExitAfterSave.setVisible(iSaveInfo.isCheckBoxExitAfterSaveVisible());
		vOptions.add(iOverwrite);
		vOptions.add(iExitAfterSave);
		JPanel vButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		UILoocUpOKButton vSave = new UILoocUpOKButton(true);
		vSave.setText("Salva");
		vSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(false);
			}
		});
		JButton vNoSave = new JButton("Esci senza salvare");
		vNoSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(true);
			}
		});
		UILoocUpAnnullButton vCancel = new UILoocUpAnnullButton(true);
		vCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel copies nothing back into the save information. Closing the window by its
				// frame also leaves the response null.
				iResponse = null;
				setVisible(false);
			}
		});
		vButtons.add(vSave);
		vButtons.add(vNoSave);
		vButtons.add(vCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(vKeys, BorderLayout.NORTH);
		getContentPane().add(vOptions, BorderLayout.CENTER);
		getContentPane().add(vButtons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(aOwner);
	}

	private static JTextField field(String aValue, boolean aEditable, int aColumns) {
		JTextField vField = new JTextField(aValue == null ? "" : aValue, aColumns);
		vField.setEditable(aEditable);
		return vField;
	}

	/** Copia i valori nell'informazione di salvataggio e chiude. */
	private void close(boolean aExitWithoutSave) {
		for (int vK = 1; vK <= iFields.length; vK++) {
			// Column 0 is null only for hidden keys, whose rows were never filled.
			if (iFields[vK - 1][0] == null)
				continue;
			iSaveInfo.setTipo(vK, iFields[vK - 1][0].getText().trim());
			iSaveInfo.setParametro(vK, iFields[vK - 1][1].getText().trim());
			iSaveInfo.setCodice(vK, iFields[vK - 1][2].getText().trim());
			// The codice is written twice: by itself, and as code plus text under the key name
			// "K1", "K2" and so on.
			iSaveInfo.setKeyCodeDec("K" + vK, iFields[vK - 1][2].getText().trim(), iFields[vK - 1][3].getText().trim());
		}
		iSaveInfo.setDescrizione(iDescField.getText().trim());
		iSaveInfo.setOverwrite(iOverwrite.isSelected());
		iSaveInfo.setExitAfterSave(iExitAfterSave.isSelected());
		iSaveInfo.setExitWithoutSave(aExitWithoutSave);
		iResponse = iSaveInfo;
		setVisible(false);
	}

	/** Mostra la finestra (una volta) e restituisce l'informazione compilata; null se annullata. */
	public UISaveInfo getResponse() {
		// The dialog is modal, so setVisible blocks until a button hides it. Later calls return
		// the first answer without showing it again.
		if (!iShown) {
			iShown = true;
			setVisible(true);
		}
		return iResponse;
	}
}
