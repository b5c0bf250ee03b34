package Telbetix.smeui.wscspi.datastructure.wscconnector;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Risposta del connettore: righe di campi nome/valore, oppure una risposta libera (testo gia'
 * pronto da restituire).
 */
public class SPIWsCConnectorResponse {

	ArrayList<HashMap<String, String>> iDataTable = new ArrayList<HashMap<String, String>>();
	String iFreeResponse = null;

	public void addRow(HashMap<String, String> aRow) {
		iDataTable.add(aRow);
	}

	public ArrayList<HashMap<String, String>> getDataTable() {
		return iDataTable;
	}

	public HashMap<String, String> getRow(int aIndex) {
		// Throws IndexOutOfBoundsException when aIndex is not below the number of rows.
		return iDataTable.get(aIndex);
	}

	public String getFreeResponse() {
		return iFreeResponse;
	}

	public boolean isEmpty() {
		// True only when there are no rows and the free response is null or "".
		return iDataTable.isEmpty() && (iFreeResponse == null || iFreeResponse.length() == 0);
	}
}
