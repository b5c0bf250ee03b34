package Telbetix.smeui.uidoc.rulesbuild;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Composizione di un'espressione di una regola: il testo si scrive o si compone con i pulsanti
 * Variabile e Operatore (scelti con il selettore degli oggetti delle regole).
 */
public class ExpressionComposerDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JTextField iExpression = new JTextField(40);
	private final RuleObjectSelector iSelector;
	private String iResult = "";

	public ExpressionComposerDialog(Frame aFather, String aTitle, RuleObjectSelector aSelector) {
		// The title is joined to "Espressione" with no separator, so any space must be in aTitle.
		super(aFather, aTitle + "Espressione", true);
		iSelector = aSelector;
		// build shows the modal dialog, so the constructor returns only after OK, Cancel or close.
		build();
	}

	public ExpressionComposerDialog(Dialog aFather, String aTitle, RuleObjectSelector aSelector) {
		super(aFather, aTitle + "Espressione", true);
		iSelector = aSelector;
		build();
	}

	private void build() {
		JPanel vButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton vVar = new JButton("Variabile");
		vVar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				append(iSelector.getVariable());
			}
		});
		JButton vOp = new JButton("Operatore");
		vOp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				append(iSelector.getOperator());
			}
		});
		JButton vOk = new JButton("OK");
		vOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iResult = iExpression.getText();
				setVisible(false);
			}
		});
		JButton vCancel = new JButton("Annulla");
		vCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iResult = "";
				setVisible(false);
			}
		});
		vButtons.add(vVar);
		vButtons.add(vOp);
		vButtons.add(vOk);
		vButtons.add(vCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(iExpression, BorderLayout.CENTER);
		getContentPane().add(vButtons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
		// This must stay last, because the modal dialog blocks here until it is hidden.
		setVisible(true);
	}

	private void append(String aText) {
		// Null or empty selector results are ignored.
		if (aText == null || aText.length() == 0)
			return;
		String vText = iExpression.getText();
		// Parts are joined with one space: "A" followed by "=" gives "A =".
		iExpression.setText(vText.length() == 0 ? aText : vText + " " + aText);
	}

	/**
	 * @return l'espressione confermata, "" se annullata
	 */
	public String getExpressionComposed() {
		// Closing with the window button also gives "", the initial value.
		return iResult;
	}
}
