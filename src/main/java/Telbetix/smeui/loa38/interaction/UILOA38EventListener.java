package Telbetix.smeui.loa38.interaction;

/**
 * Riceve gli eventi emessi dai connettori LOA38.
 */
public interface UILOA38EventListener {

	/**
	 * Invoked with an event carrying its source Sub id and data.
	 */
	public String fieldEventPerformed(UILOA38Event aEvent);
}
