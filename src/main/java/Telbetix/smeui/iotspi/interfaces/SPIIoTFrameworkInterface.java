package Telbetix.smeui.iotspi.interfaces;

import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTConnectorInterface;

/**
 * Servizi del framework usati da reti e sezioni.
 */
public interface SPIIoTFrameworkInterface {

	public SPIIoTConnectorInterface addFieldConnector(String aId, String aGeneratorClass) throws ClassNotFoundException, InstantiationException, IllegalAccessException;

	public SPIIoTConnectorInterface getFieldConnector(String aId);

	public boolean isServerAlive();
}
