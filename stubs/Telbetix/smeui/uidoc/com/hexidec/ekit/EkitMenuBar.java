package Telbetix.smeui.uidoc.com.hexidec.ekit;

import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * STAND-IN of the menu bar of the Ekit HTML editor component (com.hexidec.ekit) bundled with the
 * documents editor: the editor's menus (File, Modifica) of EkitCore; getMenuList gives the menus,
 * which the module can move into the main window's bar.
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
