package Telbetix.smeui.wscspi.interfaces;

import Telbetix.smeui.wscspi.interaction.interfaces.SPIWsCConnectorInterface;

/**
 * Servizi del framework usati dalle sezioni.
 */
public interface SPIWsCFrameworkInterface {

	/**
	 * @return true se il connettore e' stato istanziato e registrato
	 */
	public boolean addFieldConnector(String aId, String aGeneratorClass);

	/**
	 * Returns the connector registered under aId by addFieldConnector.
	 */
	public SPIWsCConnectorInterface getFieldConnector(String aId);
}
