package Telbetix.smeui.uipopupmenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mostra nel titolo del menu popup il testo della voce su cui passa il mouse.
 */
public class UIXMLMenuItemMouseAdapter extends MouseAdapter {

	private final UIPopupMenu iPopup;
	private final String iText;

	public UIXMLMenuItemMouseAdapter(UIPopupMenu aPopup, String aText) {
		iPopup = aPopup;
		iText = aText;
	}

	/**
	 * This sets the tooltip of the whole popup, not of the item. Leaving the item clears it.
	 */
	public void mouseEntered(MouseEvent aEvent) {
		iPopup.setToolTipText(iText);
	}

	public void mouseExited(MouseEvent aEvent) {
		iPopup.setToolTipText(null);
	}
}
