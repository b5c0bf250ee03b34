package Telbetix.smeui.loa38.interaction;

/**
 * Connettore (plugin) di una sezione LOA38. Viene istanziato per nome classe dal framework.
 */
public interface UILOA38ConnectorInterface {

	/**
	 * Listeners receive the UILOA38Event instances emitted by this connector.
	 */
	public void addEventListener(UILOA38EventListener aListener);

	public boolean unplug();
}
