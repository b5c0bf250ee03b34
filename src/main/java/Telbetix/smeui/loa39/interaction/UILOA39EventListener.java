package Telbetix.smeui.loa39.interaction;

/**
 * Riceve gli eventi emessi dai connettori LOA39.
 */
public interface UILOA39EventListener {

	/**
	 * Invoked with an event carrying its source Sub id and data.
	 */
	public String fieldEventPerformed(UILOA39Event aEvent);
}
