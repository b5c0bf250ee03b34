package Telbetix.smens;

import java.util.Vector;

/**
 * Agente di comunicazione (client o server) che gira su un proprio thread e notifica gli eventi
 * ai suoi ascoltatori.
 */
public abstract class CommAgent extends Thread {
	/** ascoltatori degli eventi */
	protected Vector iListenerVector = new Vector(0, 1);

	public CommAgent(String aName) {
		super(aName);
	}

	public abstract void addCommunicationEventListener(CommunicationEventListener aListener);

	public abstract void notifyToAllListener(CommunicationEvent aEvent);
}
