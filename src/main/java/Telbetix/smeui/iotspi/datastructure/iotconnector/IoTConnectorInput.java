package Telbetix.smeui.iotspi.datastructure.iotconnector;

import java.util.HashMap;

/**
 * Dati in ingresso a una invocazione del connettore, riferiti a una Sub.
 */
public class IoTConnectorInput {

	/**
	 * This stays null until setSubId is called, and HttpConnector.invoke then answers empty.
	 */
	String iSubId = null;
	HashMap<String, String> iDataTable = new HashMap<String, String>();

	public String getSubId() {
		return iSubId;
	}

	public void setSubId(String aSubId) {
		iSubId = aSubId;
	}

	/**
	 * Returns the previous value for the key, or null.
	 */
	public String addData(String aKey, String aValue) {
		return iDataTable.put(aKey, aValue);
	}

	public String getData(String aKey) {
		return iDataTable.get(aKey);
	}
}
