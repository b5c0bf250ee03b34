package Telbetix.smeui.uiobjectfield;

/**
 * Riceve le notifiche di testo di un campo oggetto.
 */
public interface TestoListener {

	public void notifyTesto(FieldEvent aFieldEvent);
}
