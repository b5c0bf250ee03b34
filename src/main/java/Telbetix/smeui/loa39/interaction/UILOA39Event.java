package Telbetix.smeui.loa39.interaction;

import java.util.HashMap;

/**
 * Evento emesso da un connettore LOA39 per una Sub: i dati diventano l'INPUT inoltrato al server.
 */
public class UILOA39Event {

	String iSourceSubId = null;
	HashMap<String, String> iDataTable = new HashMap<String, String>();

	public UILOA39Event(String aSourceSubId) {
		iSourceSubId = aSourceSubId;
	}

	public String getSourceSubId() {
		return iSourceSubId;
	}

	/**
	 * Returns the value previously stored under the key, or null; a repeated key overwrites.
	 */
	public String setData(String aKey, String aValue) {
		return iDataTable.put(aKey, aValue);
	}

	/**
	 * The map itself is returned, so the caller's changes show in the event.
	 */
	public HashMap<String, String> getDataTable() {
		return iDataTable;
	}
}
