package Telbetix.smec_s.utility.autoclosingwindow;

/**
 * Finestra che si chiude da sola allo scadere di un ClosingTimer.
 */
public interface AutoCloseInterface {

	/** Chiamato allo scadere del tempo */
	public void onAutoClose();

	/** Chiamato a ogni passo del timer con il tempo residuo da mostrare */
	public void updateStatus(String aText);
}
