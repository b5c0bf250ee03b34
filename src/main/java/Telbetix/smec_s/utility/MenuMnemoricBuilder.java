package Telbetix.smec_s.utility;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Assegna a ogni voce di menu senza mnemonico la prima lettera del testo non ancora usata
 * dalle voci dello stesso livello.
 */
public class MenuMnemoricBuilder {

	public static void setMnemonics(JMenuBar aMenuBar) {
		// Top-level menus share one set, and each submenu starts a fresh set for its own items.
		Set<Character> vUsed = new HashSet<Character>();
		for (int i = 0; i < aMenuBar.getMenuCount(); i++) {
			JMenu vMenu = aMenuBar.getMenu(i);
			if (vMenu != null) {
				setMnemonic(vMenu, vUsed);
				setMnemonics(vMenu);
			}
		}
	}

	private static void setMnemonics(JMenu aMenu) {
		Set<Character> vUsed = new HashSet<Character>();
		Component[] vItems = aMenu.getMenuComponents();
		for (int i = 0; i < vItems.length; i++) {
			// Separators and other components that are not items are skipped.
			if (vItems[i] instanceof JMenuItem) {
				setMnemonic((JMenuItem) vItems[i], vUsed);
				if (vItems[i] instanceof JMenu) {
					setMnemonics((JMenu) vItems[i]);
				}
			}
		}
	}

	private static void setMnemonic(JMenuItem aItem, Set<Character> aUsed) {
		// An existing mnemonic is kept and reserved, so later items avoid it.
		if (aItem.getMnemonic() != 0) {
			aUsed.add(Character.valueOf(Character.toUpperCase((char) aItem.getMnemonic())));
			return;
		}
		String vText = aItem.getText();
		for (int i = 0; vText != null && i < vText.length(); i++) {
			char c = Character.toUpperCase(vText.charAt(i));
			// Only ASCII letters and digits are used, tried in text order: "File" then "Find"
			// gives F and I. An item with no free character gets none.
			if (Character.isLetterOrDigit(c) && c < 128 && aUsed.add(Character.valueOf(c))) {
				aItem.setMnemonic(c);
				return;
			}
		}
	}
}
