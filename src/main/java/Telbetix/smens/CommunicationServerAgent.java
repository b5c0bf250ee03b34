package Telbetix.smens;

/**
 * Applicazione server che riceve gli eventi di comunicazione: sistema e modalita' di esecuzione.
 */
public interface CommunicationServerAgent extends CommunicationEventListener {
	public String getSystem();

	public String getMode();
}
