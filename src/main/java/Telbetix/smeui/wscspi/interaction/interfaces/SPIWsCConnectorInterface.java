package Telbetix.smeui.wscspi.interaction.interfaces;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;

import java.util.ArrayList;

/**
 * Connettore (plugin) di una sezione verso un web service. Viene istanziato per nome classe.
 */
public interface SPIWsCConnectorInterface {

	/**
	 * Receives the section together with a configuration that carries its parameters and the Subs
	 * to handle.
	 */
	public boolean init(SezInterface aSez, SPIWsCConnectorConf aConfiguration);

	public void addEventListener(SPIWsCEventListener aListener);

	/**
	 * Subs the connector handles; each invoke refers to one of them through
	 * SPIWsCConnectorInput.getSubId.
	 */
	public ArrayList<SubInterface> getSubList();

	/**
	 * @param aMethod metodo della Sub da eseguire
	 */
	public SPIWsCConnectorResponse invoke(String aMethod, SPIWsCConnectorInput aInput);

	public boolean ping();

	public boolean unplug();
}
