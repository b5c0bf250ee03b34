package Telbetix.smeui.uiobjectfield;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.ParentModalDialog;
import Telbetix.smeui.uicommand.UILoocUpAnnullButton;
import Telbetix.smeui.uicommand.UILoocUpOKButton;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Finestra modale di scelta di un oggetto. Con aFixedTipo il tipo e il parametro sono quelli dati,
 * altrimenti si scelgono anche loro; con aMandatory un codice vuoto non conferma. Dopo la chiusura
 * getExitState vale "OK" o "ANNULLA".
 */
public class UIObjectSelectorExtended extends ParentModalDialog {

	private static final long serialVersionUID = 1L;

	public static final String EXIT_OK = "OK";
	public static final String EXIT_CANCEL = "ANNULLA";

	private UIObjectSelectorPanelExtended iPanel;
	private final JPanel iContent = new JPanel(new BorderLayout());
	/**
	 * Stays ANNULLA unless confirm succeeds, so any close that does not pass through confirm reads
	 * as cancelled.
	 */
	private String iExitState = EXIT_CANCEL;
	private Oggetto iSelectedObject = null;
	private boolean iCloseOnEventSelection = false;
	private boolean iMandatory;
	private GuiEventListener iParentListener;

	public UIObjectSelectorExtended(Frame aOwner, GuiEventListener aListener, String aSessionID, String aTipo, String aParametro, boolean aFixedTipo,
			boolean aUncontrolled, String aCodice, boolean aCaseSensitive, boolean aMandatory) {
		super(aOwner, true);
		init(aListener, aTipo, aParametro, aFixedTipo, aUncontrolled, aCodice, aCaseSensitive, aMandatory);
	}

	public UIObjectSelectorExtended(Dialog aOwner, GuiEventListener aListener, String aSessionID, String aTipo, String aParametro, boolean aFixedTipo,
			boolean aUncontrolled, String aCodice, boolean aCaseSensitive, boolean aMandatory) {
		super(aOwner, true);
		init(aListener, aTipo, aParametro, aFixedTipo, aUncontrolled, aCodice, aCaseSensitive, aMandatory);
	}

	private void init(GuiEventListener aListener, String aTipo, String aParametro, boolean aFixedTipo, boolean aUncontrolled, String aCodice,
			boolean aCaseSensitive, boolean aMandatory) {
		iMandatory = aMandatory;
		iParentListener = aListener;
		Window vOwner = this;
		// Without aFixedTipo the field starts with empty tipo and parametro, so the user picks
		// them too. aMandatory becomes level 1 (obbligatorio), with one description line shown.
		iPanel = UIObjectSelectorPanelExtended.preparePanel(null, aFixedTipo ? aTipo : "", aFixedTipo ? aParametro : "", aCodice, aCaseSensitive,
				aMandatory ? 1 : 0, vOwner, null, 1, aUncontrolled, aListener);
		iContent.add(iPanel, BorderLayout.CENTER);
		JPanel vButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		UILoocUpOKButton vOk = new UILoocUpOKButton(true);
		UILoocUpAnnullButton vCancel = new UILoocUpAnnullButton(true);
		vOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm();
			}
		});
		vCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clearing the selection keeps getSelectedObject null after a cancel, even if an
				// earlier confirm of the same dialog stored one.
				iExitState = EXIT_CANCEL;
				iSelectedObject = null;
				setVisible(false);
			}
		});
		vButtons.add(vOk);
		vButtons.add(vCancel);
		iContent.add(vButtons, BorderLayout.SOUTH);
		getContentPane().add(iContent);
	}

	/** Conferma la scelta se il campo e' valido (e, se obbligatorio, non vuoto). */
	protected void confirm() {
		Oggetto vOgg = iPanel.getSelectedObject();
		// Validity is checked before the mandatory rule, so a code that is invalid and also empty
		// shows SELEZIONE SBAGLIATA.
		if (!iPanel.hasValidResponse()) {
			iPanel.seterror("SELEZIONE SBAGLIATA");
			return;
		}
		// A code of only blanks counts as empty. Only iMandatory decides here, not the panel's
		// mandatory level.
		if (iMandatory && (vOgg == null || vOgg.getCodice() == null || vOgg.getCodice().trim().length() == 0)) {
			iPanel.seterror("SELEZIONE OBBLIGATORIA");
			return;
		}
		// Result and state are set before hiding, because hiding the modal dialog hands control
		// back to whoever opened it.
		iSelectedObject = vOgg;
		iExitState = EXIT_OK;
		setVisible(false);
	}

	/** Il listener delle funzioni della finestra che ha aperto la scelta. */
	public GuiEventListener getParentGuiEventListener() {
		return iParentListener;
	}

	public String getExitState() {
		return iExitState;
	}

	public Oggetto getSelectedObject() {
		return iSelectedObject;
	}

	/** Con true la scelta di un oggetto dal campo (ricerca) conferma subito la finestra. */
	public void setCloseOnEventSelection(boolean aClose) {
		iCloseOnEventSelection = aClose;
		// Each call with true adds one more listener. The flag is read when the event fires, so a
		// later call with false disables them without removing them.
		if (aClose)
			iPanel.getCodiceTextField().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (iCloseOnEventSelection)
						confirm();
				}
			});
	}

	public void setTitleBorder(String aTitle) {
		iContent.setBorder(BorderFactory.createTitledBorder(aTitle));
	}
}
