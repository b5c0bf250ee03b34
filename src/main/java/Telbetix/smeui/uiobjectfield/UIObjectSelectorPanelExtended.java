package Telbetix.smeui.uiobjectfield;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Pannello di scelta di un oggetto: il campo oggetto, la sua descrizione e una riga per l'errore.
 */
public class UIObjectSelectorPanelExtended extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Livelli di obbligatorieta' come in UISaveInfo: 0 non richiesto, 1 obbligatorio, 2 richiesto */
	private final int iMandatoryLevel;
	private final UIObjectField iField;
	private final JLabel iDescLabel = new JLabel();
	private final JLabel iErrorLabel = new JLabel();

	public UIObjectSelectorPanelExtended(Window aContainer, GuiEventListener aListener, Component aSource, String aName, String aTipo,
			String aParametro, String aCodice, boolean aCaseSensitive, int aMandatoryLevel, boolean aUncontrolled) {
		super(new BorderLayout());
		iMandatoryLevel = aMandatoryLevel;
		// The session is taken from MainGuiFrame, not from the caller.
		iField = new UIObjectField(aContainer, aListener, aSource, MainGuiFrame.getServerSessionID(), aTipo, aParametro, 0, 0, iDescLabel, aName,
				aCaseSensitive);
		// aUncontrolled turns off the field's response-length check.
		iField.setCheckResponseLengthEnabled(!aUncontrolled);
		// A null or empty aCodice leaves the field at its initial value.
		if (aCodice != null && aCodice.length() > 0)
			iField.setValue(aCodice);
		iErrorLabel.setForeground(Color.red);
		add(iField, BorderLayout.NORTH);
		add(iDescLabel, BorderLayout.CENTER);
		add(iErrorLabel, BorderLayout.SOUTH);
	}

	/**
	 * Il pannello per l'oggetto aTipo/aParametro con valore iniziale aCodice; aDescriptionLines a 0
	 * nasconde la descrizione.
	 */
	public static UIObjectSelectorPanelExtended preparePanel(String aName, String aTipo, String aParametro, String aCodice, boolean aCaseSensitive,
			int aMandatoryLevel, Window aContainer, Component aSource, int aDescriptionLines, boolean aUncontrolled, GuiEventListener aListener) {
		UIObjectSelectorPanelExtended vPanel = new UIObjectSelectorPanelExtended(aContainer, aListener, aSource, aName, aTipo, aParametro, aCodice,
				aCaseSensitive, aMandatoryLevel, aUncontrolled);
		// Zero or a negative count hides the description; any positive count shows it, and the
		// number itself is not used further.
		vPanel.iDescLabel.setVisible(aDescriptionLines > 0);
		return vPanel;
	}

	public UIObjectField getObjectField() {
		return iField;
	}

	public JTextField getCodiceTextField() {
		return iField.iTextField;
	}

	public Oggetto getSelectedObject() {
		return iField.getOggetto(false);
	}

	public boolean hasValidResponse() {
		return iField.hasValidResponse();
	}

	public boolean isInSearchRequestedState() {
		return iField.isInSearchRequestedState();
	}

	/**
	 * Levels 1 and 2 both count as mandatory; 0 and any other value do not.
	 */
	public boolean isMandatoryValue() {
		return iMandatoryLevel == 1 || iMandatoryLevel == 2;
	}

	/** Mostra l'errore sotto il campo. */
	public void seterror(String aError) {
		iErrorLabel.setText(aError);
		// A null or empty message clears the field's error state as well as the label text.
		iField.setErrorState(aError != null && aError.length() > 0);
	}
}
