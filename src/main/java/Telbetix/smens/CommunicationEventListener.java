package Telbetix.smens;

/**
 * Ascoltatore degli eventi di comunicazione.
 */
public interface CommunicationEventListener {
	public void notification(CommunicationEvent evt);
}
