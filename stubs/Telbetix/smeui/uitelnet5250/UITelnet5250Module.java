package Telbetix.smeui.uitelnet5250;

import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Stand-in del modulo di emulazione terminale 5250 via telnet: l'emulatore non fa parte del
 * client, il modulo indica il sistema richiesto (codice dell'oggetto 1 o sistema della sessione).
 */
public class UITelnet5250Module extends AbstractModulePanel {

	private static final long serialVersionUID = 1L;

	public UITelnet5250Module(MainGuiFrame aMainFrame, UIFunInputStructure aFunInput) {
		super(aMainFrame, aFunInput);
		setLayout(new BorderLayout());
		String vHost = aFunInput != null && aFunInput.getCodiceOggetto1() != null && aFunInput.getCodiceOggetto1().length() > 0
				? aFunInput.getCodiceOggetto1() : MainGuiFrame.getSystem();
		add(new JLabel(UITelnet5250Dialog.getUnavailableText(vHost), SwingConstants.CENTER), BorderLayout.CENTER);
	}
}
