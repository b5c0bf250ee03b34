package Telbetix.smeui.uiobjectfield;

/**
 * Riceve le notifiche di description di un campo oggetto.
 */
public interface DescriptionListener {

	public void notifyDescription(FieldEvent aFieldEvent);
}
