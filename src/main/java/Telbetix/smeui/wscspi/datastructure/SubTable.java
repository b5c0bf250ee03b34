package Telbetix.smeui.wscspi.datastructure;

import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * Tabella di righe di configurazione di una Sub, indicizzate per la colonna "Name". La colonna
 * "Dft" porta il valore di default, la colonna "Ptr" indica che il valore e' un percorso di file.
 */
class SubTable {

	ArrayList<Hashtable<String, String>> iConfTable = new ArrayList<Hashtable<String, String>>();

	SubTable(ArrayList<Hashtable<String, String>> aConfTable) {
		// Null becomes an empty list, so lookups need no check.
		if (aConfTable != null) {
			iConfTable = aConfTable;
		}
	}

	public ArrayList<Hashtable<String, String>> getConfTable() {
		return iConfTable;
	}

	Hashtable<String, String> getRow(String aName) {
		for (Hashtable<String, String> vRow : iConfTable) {
			String vName = vRow.get("Name");
			// Name matching ignores case, and with duplicate names the first row wins.
			if (vName != null && vName.equalsIgnoreCase(aName)) {
				return vRow;
			}
		}
		return null;
	}

	public String[] getVarNames() {
		ArrayList<String> vRet = new ArrayList<String>();
		for (Hashtable<String, String> vRow : iConfTable) {
			String vName = vRow.get("Name");
			// Rows without Name are skipped, and table order is kept.
			if (vName != null) {
				vRet.add(vName);
			}
		}
		return vRet.toArray(new String[vRet.size()]);
	}

	public String getDefaultValue(String aName) {
		Hashtable<String, String> vRow = getRow(aName);
		return vRow != null ? vRow.get("Dft") : null;
	}

	public boolean isPointerValue(String aName) {
		Hashtable<String, String> vRow = getRow(aName);
		// A missing row or a missing Ptr gives false.
		return vRow != null && UIXmlUtilities.isPositiveAttribute(vRow.get("Ptr"));
	}

	public boolean hasFieldName(String aName) {
		return getRow(aName) != null;
	}

	public LinkedHashMap<String, String> getDataRow(String aName) {
		Hashtable<String, String> vRow = getRow(aName);
		// Returns a copy, so changes do not reach the table. Its key order is the Hashtable's
		// iteration order, not the column order.
		return vRow != null ? new LinkedHashMap<String, String>(vRow) : null;
	}
}
