package Telbetix.smeui.uiobjectfield;

/**
 * Riceve le notifiche di parametro di un campo oggetto.
 */
public interface ParametroListener {

	public void notifyParametro(FieldEvent aFieldEvent);
}
