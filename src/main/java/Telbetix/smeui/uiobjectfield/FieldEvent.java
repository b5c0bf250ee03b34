package Telbetix.smeui.uiobjectfield;

import java.awt.event.FocusEvent;
import java.util.EventObject;

/**
 * Notifica di un campo oggetto: il tipo di notifica (0 tipo, 1 parametro, 2 testo,
 * 3 descrizione), la stringa notificata e, per il testo, l'evento di fuoco che l'ha causata.
 */
public class FieldEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public final int iTipoNotifica;
	public final String iStringaNotificata;
	public final FocusEvent iFocusEvent;

	/**
	 * No focus event: iFocusEvent is null.
	 */
	public FieldEvent(Object aSource, int aTipoNotifica, String aStringaNotificata) {
		this(aSource, aTipoNotifica, aStringaNotificata, null);
	}

	/**
	 * aFocusEvent may be null, so listeners must check it before use.
	 */
	public FieldEvent(Object aSource, int aTipoNotifica, String aStringaNotificata, FocusEvent aFocusEvent) {
		super(aSource);
		iTipoNotifica = aTipoNotifica;
		iStringaNotificata = aStringaNotificata;
		iFocusEvent = aFocusEvent;
	}
}
