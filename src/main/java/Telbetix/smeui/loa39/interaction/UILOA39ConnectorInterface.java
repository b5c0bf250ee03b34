package Telbetix.smeui.loa39.interaction;

import Telbetix.smeui.loa39.interaction.datastructure.LOA39ConnectorInput;
import Telbetix.smeui.loa39.interaction.datastructure.LOA39ConnectorResponse;

/**
 * Connettore (plugin) di una sezione LOA39. Viene istanziato per nome classe dal framework.
 */
public interface UILOA39ConnectorInterface {

	/**
	 * Listeners receive the UILOA39Event instances this connector emits, each tagged with its
	 * source Sub id.
	 */
	public void addEventListener(UILOA39EventListener aListener);

	/**
	 * @param aMethod metodo della Sub da eseguire
	 */
	public LOA39ConnectorResponse invoke(String aMethod, LOA39ConnectorInput aInput);

	public boolean ping();

	public boolean unplug();
}
