package Telbetix.smeui.uiobjectfield;

/**
 * Riceve le notifiche di tipo di un campo oggetto.
 */
public interface TipoListener {

	public void notifyTipo(FieldEvent aFieldEvent);
}
