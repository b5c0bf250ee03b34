package Telbetix.smeui.wscspi.datastructure.wscconnector;

import java.util.LinkedHashMap;

/**
 * Dati in ingresso a una invocazione del connettore, riferiti a una Sub.
 */
public class SPIWsCConnectorInput {

	String iSubId = null;
	/**
	 * LinkedHashMap keeps the data in the order it was added.
	 */
	LinkedHashMap<String, String> iDataTable = new LinkedHashMap<String, String>();

	public String getSubId() {
		return iSubId;
	}

	public void setSubId(String aSubId) {
		iSubId = aSubId;
	}

	public String addData(String aKey, String aValue) {
		// A duplicate key overwrites the earlier value, which is returned.
		return iDataTable.put(aKey, aValue);
	}

	public String getData(String aKey) {
		return iDataTable.get(aKey);
	}

	public LinkedHashMap<String, String> getDataTable() {
		// Returns the live map, not a copy.
		return iDataTable;
	}
}
