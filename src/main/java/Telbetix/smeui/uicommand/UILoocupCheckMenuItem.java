package Telbetix.smeui.uicommand;

import Telbetix.smeui.uimainmodule.MainGuiFrame;

import javax.swing.JCheckBoxMenuItem;

/**
 * Voce di menu a spunta abilitata secondo il suo livello di autorizzazione sulla barra dei menu.
 */
public class UILoocupCheckMenuItem extends JCheckBoxMenuItem {

	private static final long serialVersionUID = 1L;

	private final String iAuthLevel;

	public UILoocupCheckMenuItem(String aText, String aAuthLevel) {
		super(aText);
		// A null level is stored as the empty string, so applyAuthorization always passes a
		// non-null level.
		iAuthLevel = aAuthLevel == null ? "" : aAuthLevel;
	}

	public void applyAuthorization() {
		// Check items always use the menu-bar mask, never the popup mask.
		setEnabled(UILoocupMenuBar.getAuthorizationFlag(MainGuiFrame.AUTH_MASK_MNUBAR, iAuthLevel) != 0);
	}
}
