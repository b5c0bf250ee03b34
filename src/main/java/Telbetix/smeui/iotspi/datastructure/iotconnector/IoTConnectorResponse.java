package Telbetix.smeui.iotspi.datastructure.iotconnector;

import java.util.LinkedHashMap;

/**
 * Risposta del connettore a una invocazione: coppie nome/valore in ordine di inserimento.
 */
public class IoTConnectorResponse {

	/**
	 * Insertion order is kept. HttpConnector fills it from a HashMap, so the order there is
	 * arbitrary.
	 */
	LinkedHashMap<String, String> iDataTable = new LinkedHashMap<String, String>();

	public String addData(String aKey, String aValue) {
		return iDataTable.put(aKey, aValue);
	}

	/**
	 * This is the live map, not a copy.
	 */
	public LinkedHashMap<String, String> getDataTable() {
		return iDataTable;
	}

	public boolean isEmpty() {
		return iDataTable.isEmpty();
	}
}
