package Telbetix.smens;

import java.util.EventObject;

/**
 * Evento di comunicazione (apertura, chiusura, errore, ...) notificato dagli agenti.
 */
public class CommunicationEvent extends EventObject {
	private int iEvent;

	public CommunicationEvent(Object aSource, int aEvent) {
		super(aSource);
		iEvent = aEvent;
	}

	public int getEvent() {
		return iEvent;
	}
}
