package Telbetix.smeui.uipopupmenu;

import javax.swing.JMenuItem;

/**
 * Voce dei menu popup sugli oggetti.
 */
public class UIMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds nothing to JMenuItem beyond this text constructor.
	 */
	public UIMenuItem(String aText) {
		super(aText);
	}
}
