package Telbetix.smeui.uidoc;

import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.UISaveInfo;
import Telbetix.smeui.uimainmodule.MainGuiFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * F15 dell'editor dei documenti: chiede i codici delle chiavi del documento da aprire (partendo
 * da quelle del documento corrente) e se aprirlo in vista divisa. getResponse è null se annullato.
 */
public class UIDocF15Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final UISaveInfo iSaveInfo;
	private final JTextField[] iCodes = new JTextField[3];
	private final JCheckBox iSplitted = new JCheckBox(LangManager.getMsgDef("NON.TRAD", "Vista divisa"));
	private UISaveInfo iResponse = null;

	public UIDocF15Dialog(MainGuiFrame aFather, UISaveInfo aSaveInfo) {
		super(aFather, LangManager.getMsgDef("NON.TRAD", "Apri documento"), true);
		iSaveInfo = aSaveInfo;
		JPanel vFields = new JPanel(new GridLayout(0, 2, 4, 4));
		// Only existing keys get a label and a field. The others are not shown and are not written
		// back on OK.
		boolean[] vExists = { aSaveInfo.existKey1(), aSaveInfo.existKey2(), aSaveInfo.existKey3() };
		for (int i = 0; i < 3; i++) {
			iCodes[i] = new JTextField(aSaveInfo.getCodice(i + 1), 20);
			if (vExists[i]) {
				String vTesto = aSaveInfo.getTesto(i + 1);
				// The label falls back to tipo followed by parametro when the key has no text.
				vFields.add(new JLabel(vTesto != null && vTesto.length() > 0 ? vTesto : aSaveInfo.getTipo(i + 1) + aSaveInfo.getParametro(i + 1)));
				vFields.add(iCodes[i]);
			}
		}
		JPanel vButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton vOk = new JButton("OK");
		// OK updates the codes in the given UISaveInfo itself and returns that same object.
		vOk.addActionListener(e -> {
			for (int i = 0; i < 3; i++) {
				if (vExists[i])
					iSaveInfo.setCodice(i + 1, iCodes[i].getText().trim());
			}
			iResponse = iSaveInfo;
			setVisible(false);
		});
		JButton vCancel = new JButton(LangManager.getMsgDef("LAB.0014", "Annulla"));
		vCancel.addActionListener(e -> {
			iResponse = null;
			setVisible(false);
		});
		// The split-view choice can be read whether the dialog ended with OK or Cancel.
		vButtons.add(iSplitted);
		vButtons.add(vOk);
		vButtons.add(vCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(vFields, BorderLayout.CENTER);
		getContentPane().add(vButtons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(aFather);
		// The dialog is modal and shown from the constructor, so the response can be read once the
		// constructor returns.
		setVisible(true);
	}

	public UISaveInfo getResponse() {
		return iResponse;
	}

	public boolean isSplittedViewWanted() {
		return iSplitted.isSelected();
	}
}
