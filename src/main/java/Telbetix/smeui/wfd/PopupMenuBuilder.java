package Telbetix.smeui.wfd;

import Telbetix.smeui.wfd.net.api.Scriptable;

import javax.swing.JPopupMenu;

/**
 * Fornisce il menu contestuale di un elemento della rete (null: lo sfondo della rete).
 */
public interface PopupMenuBuilder {

	/**
	 * A null menu means nothing is shown.
	 */
	public JPopupMenu getPopupMenu(Scriptable aScriptable);
}
