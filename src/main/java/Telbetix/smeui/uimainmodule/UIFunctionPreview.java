package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Anteprima di una funzione prima dell'esecuzione: mostra l'oggetto di partenza e la funzione, che
 * si puo' correggere (se modificabile) insieme al testo. Con OK getFunInputStructure restituisce la
 * funzione confermata, con Annulla null. La finestra e' modale e si apre con show().
 */
public class UIFunctionPreview extends JDialog {

	private static final long serialVersionUID = 1L;

	private GuiEventListener iGuiEventListener;
	private JTextField iFunctionField = new JTextField(60);
	private JTextField iTextField = new JTextField(60);
	/**
	 * This is set only by OK and cleared by Annulla. Closing the window from its frame leaves the
	 * previous value.
	 */
	private UIFunInputStructure iResult = null;

	public UIFunctionPreview(Frame aOwner, GuiEventListener aGuiEventListener, String aTipo, String aParametro, String aCodice,
			String aTesto, String aIcona, String aFunction) {
		// The dialog is modal, so making it visible blocks the caller until OK or Annulla hides
		// it. The constructors that take a function string always allow editing.
		super(aOwner, "Anteprima funzione", true);
		init(aGuiEventListener, aTipo, aParametro, aCodice, aTesto, aFunction, true);
	}

	public UIFunctionPreview(Dialog aOwner, GuiEventListener aGuiEventListener, String aTipo, String aParametro, String aCodice,
			String aTesto, String aIcona, String aFunction) {
		super(aOwner, "Anteprima funzione", true);
		init(aGuiEventListener, aTipo, aParametro, aCodice, aTesto, aFunction, true);
	}

	public UIFunctionPreview(Frame aOwner, GuiEventListener aGuiEventListener, String aTipo, String aParametro, String aCodice,
			String aTesto, String aIcona, UIFunInputStructure aFunInput) {
		this(aOwner, aGuiEventListener, aTipo, aParametro, aCodice, aTesto, aIcona, aFunInput, true);
	}

	/**
	 * @param aEditable la funzione si puo' modificare
	 */
	public UIFunctionPreview(Frame aOwner, GuiEventListener aGuiEventListener, String aTipo, String aParametro, String aCodice,
			String aTesto, String aIcona, UIFunInputStructure aFunInput, boolean aEditable) {
		super(aOwner, "Anteprima funzione", true);
		// A null structure is shown as an empty function field.
		init(aGuiEventListener, aTipo, aParametro, aCodice, aTesto, aFunInput == null ? "" : aFunInput.toString(), aEditable);
	}

	public UIFunctionPreview(Dialog aOwner, GuiEventListener aGuiEventListener, String aTipo, String aParametro, String aCodice,
			String aTesto, String aIcona, UIFunInputStructure aFunInput, boolean aEditable) {
		super(aOwner, "Anteprima funzione", true);
		init(aGuiEventListener, aTipo, aParametro, aCodice, aTesto, aFunInput == null ? "" : aFunInput.toString(), aEditable);
	}

	private void init(GuiEventListener aGuiEventListener, String aTipo, String aParametro, String aCodice, String aTesto,
			String aFunction, boolean aEditable) {
		iGuiEventListener = aGuiEventListener;
		getContentPane().setLayout(new BorderLayout());

		JPanel vFields = new JPanel(new GridLayout(0, 1, 2, 2));
		vFields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		vFields.add(new JLabel("Oggetto: " + nvl(aTipo) + " " + nvl(aParametro) + " " + nvl(aCodice)));
		vFields.add(new JLabel("Testo"));
		iTextField.setText(nvl(aTesto));
		vFields.add(iTextField);
		vFields.add(new JLabel("Funzione"));
		iFunctionField.setText(nvl(aFunction));
		iFunctionField.setEditable(aEditable);
		vFields.add(iFunctionField);
		getContentPane().add(vFields, BorderLayout.CENTER);

		JPanel vButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton vOk = new JButton("OK");
		vOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm();
			}
		});
		JButton vCancel = new JButton("Annulla");
		vCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancelling clears any result left from an earlier OK, so getFunInputStructure
				// returns null.
				iResult = null;
				setVisible(false);
			}
		});
		vButtons.add(vOk);
		vButtons.add(vCancel);
		getContentPane().add(vButtons, BorderLayout.SOUTH);
		// Enter in either field triggers OK.
		getRootPane().setDefaultButton(vOk);
		// The dialog is packed before it is centred, so its final size is known.
		pack();
		FrameUtilites.centraFinestra(this);
	}

	/**
	 * Conferma: la funzione deve avere una sintassi valida; il testo dell'anteprima va al listener.
	 */
	private void confirm() {
		// The trimmed text is validated. On invalid syntax the dialog stays open with the focus on
		// the function field and shows no message.
		String vFun = iFunctionField.getText().trim();
		if (!UIFunctionDecoder.isValidSyntaxFormat(vFun)) {
			iFunctionField.requestFocusInWindow();
			return;
		}
		// The result is built from the text in the field, so the user's edits replace the function
		// passed in.
		iResult = new UIFunctionDecoder(vFun).getFunInput();
		if (iGuiEventListener != null) {
			// The listener hears about the text only on OK, never on Annulla.
			iGuiEventListener.notifyFunctionPreviewText(iTextField.getText());
		}
		setVisible(false);
	}

	/**
	 * La funzione confermata, null se l'anteprima e' stata annullata.
	 */
	public UIFunInputStructure getFunInputStructure() {
		return iResult;
	}

	public String getTesto() {
		// This returns the current field text, even after Annulla.
		return iTextField.getText();
	}

	private static String nvl(String aValue) {
		return aValue == null ? "" : aValue;
	}
}
