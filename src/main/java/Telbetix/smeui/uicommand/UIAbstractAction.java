package Telbetix.smeui.uicommand;

import Telbetix.smeui.uimainmodule.AbstractModulePanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Azione di un tasto funzione o di un bottone legata al modulo che la espone: l'esecuzione passa
 * a performLoocupAction.
 */
public abstract class UIAbstractAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final AbstractModulePanel iModulePanel;

	public UIAbstractAction(AbstractModulePanel aModulePanel) {
		iModulePanel = aModulePanel;
	}

	public AbstractModulePanel getModulePanel() {
		return iModulePanel;
	}

	public void actionPerformed(ActionEvent aEvent) {
		// A disabled action does nothing even when a key binding or button still reaches it.
		if (isEnabled())
			performLoocupAction();
	}

	public abstract void performLoocupAction();
}
