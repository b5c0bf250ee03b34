package Telbetix.smeui.uiworkflow;

import Telbetix.smeui.wfd.LoocupWFDManager;
import Telbetix.smeui.wfd.net.api.Scriptable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modifica della regola (script) di un elemento della rete, o dell'intera rete se l'elemento e'
 * null: lo script modificato e confermato sostituisce il precedente.
 */
public class EditRuleAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private UIWorkflowDesignModule iModule;
	private Scriptable iScriptable;

	public EditRuleAction(UIWorkflowDesignModule aModule, String aLabel, Scriptable aScriptable) {
		super(aLabel);
		iModule = aModule;
		iScriptable = aScriptable;
	}

	@Override
	public void actionPerformed(ActionEvent aEvent) {
		LoocupWFDManager vManager = iModule.getWFDManager();
		// With no manager there is no net and nothing to edit.
		if (vManager == null) {
			return;
		}
		// A null element means the script of the whole net is edited.
		String vScript = iScriptable != null ? iScriptable.getScript() : vManager.getScript();
		JTextArea vText = new JTextArea(vScript, 15, 60);
		int vAnswer = JOptionPane.showConfirmDialog(iModule, new JScrollPane(vText), (String) getValue(NAME), JOptionPane.OK_CANCEL_OPTION);
		// The script is replaced only when confirmed and actually changed, so cancelling or
		// confirming the same text never marks the net as changed.
		if (vAnswer == JOptionPane.OK_OPTION && !vText.getText().equals(vScript)) {
			vManager.replaceScript(iScriptable, vText.getText());
		}
	}
}
