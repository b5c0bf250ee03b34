package Telbetix.smeui.iotspi.interaction.interfaces;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;

import java.util.ArrayList;

/**
 * Connettore (plugin) di una sezione verso il campo. Viene istanziato per nome classe dal framework.
 */
public interface SPIIoTConnectorInterface {

	/**
	 * Called once before the other methods. HttpConnector answers 503 until it has run.
	 */
	public boolean init(SezInterface aSez, IoTConnectorConf aConfiguration);

	public void addEventListener(SPIIoTEventListener aListener);

	/**
	 * HttpConnector returns the last data received for the given Sub.
	 */
	public IoTConnectorResponse invoke(IoTConnectorInput aDataTable);

	public boolean ping();

	public ArrayList<SubInterface> getSubList();

	/**
	 * After unplug, HttpConnector's ping returns false and its requests get 503.
	 */
	public boolean unplug();
}
