package Telbetix.smeui.loa39.interaction.datastructure;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Risposta del connettore: righe di campi nome/valore.
 */
public class LOA39ConnectorResponse {

	ArrayList<HashMap<String, String>> iDataTable = new ArrayList<HashMap<String, String>>();

	public void addRow(HashMap<String, String> aRow) {
		iDataTable.add(aRow);
	}

	public ArrayList<HashMap<String, String>> getDataTable() {
		return iDataTable;
	}

	/**
	 * Rows stay in the order they were added; an index outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public HashMap<String, String> getRow(int aIndex) {
		return iDataTable.get(aIndex);
	}

	public boolean isEmpty() {
		return iDataTable.isEmpty();
	}
}
