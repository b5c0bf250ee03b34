package Telbetix.smeui.uiparg30.guiPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/**
 * Pulsante di forzatura di una domanda non controllata: lo stato del pulsante diventa il valore
 * "non controllare" della domanda.
 */
class ToggleForzaturaActionListener implements ActionListener {

	UIAbstractQuestionGUI adaptee;

	ToggleForzaturaActionListener(UIAbstractQuestionGUI adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		boolean vSelected = ((AbstractButton) e.getSource()).isSelected();
		adaptee.getQuestionObj().setValueCheckNonControllare(vSelected);
		// The runtime is optional. When it exists, the configuration is flagged as modified,
		// because the forcing flag is part of the configuration.
		if (adaptee.getQuestionObj().iRuntime != null)
			adaptee.getQuestionObj().iRuntime.setCfgModified(true);
	}
}
