package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.smec_s.icone.IconUtility;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * Pulsante a due stati con icona e tooltip diversi per lo stato selezionato e non selezionato.
 */
public class UIToggleButton extends JToggleButton {

	private static final long serialVersionUID = 1L;

	private final String iToolTipSelected;
	private final String iToolTipNotSelected;

	public UIToggleButton(String aIconSelected, String aIconNotSelected, String aToolTipSelected, String aToolTipNotSelected) {
		// A new button starts unselected, so it gets the not-selected icon here and the
		// not-selected tooltip below.
		super(new ImageIcon(IconUtility.getIcon(aIconNotSelected)));
		setSelectedIcon(new ImageIcon(IconUtility.getIcon(aIconSelected)));
		iToolTipSelected = aToolTipSelected;
		iToolTipNotSelected = aToolTipNotSelected;
		setFocusPainted(false);
		setToolTipText(aToolTipNotSelected);
	}

	@Override
	public void setSelected(boolean aSelected) {
		super.setSelected(aSelected);
		setToolTipText(aSelected ? iToolTipSelected : iToolTipNotSelected);
	}

	@Override
	protected void fireActionPerformed(java.awt.event.ActionEvent aEvent) {
		// A click toggles the selection through the model without calling setSelected, so the
		// tooltip is refreshed here, before the listeners run.
		setToolTipText(isSelected() ? iToolTipSelected : iToolTipNotSelected);
		super.fireActionPerformed(aEvent);
	}

	/**
	 * Fissa la dimensione del pulsante.
	 */
	public void fixSize(Dimension aSize) {
		setMinimumSize(aSize);
		setPreferredSize(aSize);
		setMaximumSize(aSize);
	}
}
