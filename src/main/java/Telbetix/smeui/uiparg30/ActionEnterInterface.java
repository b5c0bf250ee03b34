package Telbetix.smeui.uiparg30;

import java.awt.event.ActionEvent;

/**
 * Contenitore di un questionario G30 che esegue la conferma (invio) richiesta dal pannello.
 */
public interface ActionEnterInterface {

	/**
	 * The panel only passes the confirm event along; the container carries it out.
	 */
	void actionEnterRequested(ActionEvent aEvent);
}
