package Telbetix.smeui.uiobjectfield;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uipopupmenu.UIPopupMenu;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * Etichetta che rappresenta un oggetto; con aMouseListener il click destro apre il menu popup
 * dell'oggetto.
 */
public class UIObjectLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	private final Oggetto iOggetto;

	public UIObjectLabel(final Window aContainer, final GuiEventListener aListener, final String aSessionID, String aTipo, String aParametro,
			String aCodice, String aTesto, boolean aMouseListener) {
		// The label text is also the description of the represented object.
		super(aTesto);
		iOggetto = new Oggetto(aTipo, aParametro, aCodice, aTesto);
		if (aMouseListener) {
			addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					// Both the platform popup trigger and a plain right-button release open the
					// menu, so it still opens where the trigger is reported on press.
					if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)
						new UIPopupMenu(aContainer, aListener, UIObjectLabel.this, aSessionID, iOggetto).show(UIObjectLabel.this, e.getX(), e.getY());
				}
			});
		}
	}

	public Oggetto getOggetto() {
		return iOggetto;
	}
}
