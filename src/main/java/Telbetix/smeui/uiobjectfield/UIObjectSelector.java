package Telbetix.smeui.uiobjectfield;

import Telbetix.smeui.uimainmodule.events.GuiEventListener;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Finestra di scelta di un oggetto (vedi UIObjectSelectorExtended).
 */
public class UIObjectSelector extends UIObjectSelectorExtended {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds nothing to UIObjectSelectorExtended. Both constructors forward every argument
	 * unchanged, so the owner type only picks which superclass constructor runs.
	 */
	public UIObjectSelector(Frame aOwner, GuiEventListener aListener, String aSessionID, String aTipo, String aParametro, boolean aFixedTipo,
			boolean aUncontrolled, String aCodice, boolean aCaseSensitive, boolean aMandatory) {
		super(aOwner, aListener, aSessionID, aTipo, aParametro, aFixedTipo, aUncontrolled, aCodice, aCaseSensitive, aMandatory);
	}

	public UIObjectSelector(Dialog aOwner, GuiEventListener aListener, String aSessionID, String aTipo, String aParametro, boolean aFixedTipo,
			boolean aUncontrolled, String aCodice, boolean aCaseSensitive, boolean aMandatory) {
		super(aOwner, aListener, aSessionID, aTipo, aParametro, aFixedTipo, aUncontrolled, aCodice, aCaseSensitive, aMandatory);
	}
}
