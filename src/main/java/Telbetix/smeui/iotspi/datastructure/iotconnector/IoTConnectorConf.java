package Telbetix.smeui.iotspi.datastructure.iotconnector;

import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Configurazione passata al connettore in fase di init: parametri della sezione e Sub gestite.
 */
public class IoTConnectorConf {

	HashMap<String, String> iDataTable = new HashMap<String, String>();
	ArrayList<SubInterface> iSubList = new ArrayList<SubInterface>();

	/**
	 * Returns the previous value for the key, or null.
	 */
	public String addData(String aKey, String aValue) {
		return iDataTable.put(aKey, aValue);
	}

	public String getData(String aKey) {
		return iDataTable.get(aKey);
	}

	/**
	 * Appends to the list, so adding the same list twice duplicates the Subs. Null is ignored.
	 */
	public void addSubs(ArrayList<SubInterface> aSubList) {
		if (aSubList != null) {
			iSubList.addAll(aSubList);
		}
	}

	/**
	 * This is the live list. HttpConnector keeps this same instance as its own.
	 */
	public ArrayList<SubInterface> getSubList() {
		return iSubList;
	}
}
