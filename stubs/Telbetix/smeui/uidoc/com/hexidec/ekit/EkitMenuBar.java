package Telbetix.smeui.uidoc.com.hexidec.ekit;

import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Barra dei menu dell'editor (File, Modifica) di EkitCore; getMenuList restituisce i menu, che il
 * modulo può spostare nella barra della finestra principale.
 */
public class EkitMenuBar extends JMenuBar {

	private static final long serialVersionUID = 1L;

	private final ArrayList<JMenu> iMenuList = new ArrayList<JMenu>();

	@Override
	public JMenu add(JMenu aMenu) {
		iMenuList.add(aMenu);
		return super.add(aMenu);
	}

	public ArrayList<JMenu> getMenuList() {
		return new ArrayList<JMenu>(iMenuList);
	}
}
