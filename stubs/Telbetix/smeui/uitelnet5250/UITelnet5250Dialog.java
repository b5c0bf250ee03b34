package Telbetix.smeui.uitelnet5250;

import Telbetix.smeui.uimainmodule.MainGuiFrame;

import javax.swing.JOptionPane;

/**
 * Stand-in della finestra di emulazione terminale 5250 via telnet: l'emulatore non fa parte del
 * client, la finestra avvisa che non e' disponibile per il sistema della sessione.
 */
public class UITelnet5250Dialog {

	public UITelnet5250Dialog(MainGuiFrame aFrame) {
		JOptionPane.showMessageDialog(aFrame, getUnavailableText(MainGuiFrame.getSystem()), "Telnet 5250", JOptionPane.INFORMATION_MESSAGE);
	}

	static String getUnavailableText(String aHost) {
		return "Emulatore 5250 non disponibile in questo client (sistema " + (aHost == null ? "" : aHost) + ")";
	}
}
