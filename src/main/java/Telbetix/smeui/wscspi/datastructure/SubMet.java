package Telbetix.smeui.wscspi.datastructure;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Metodi esposti da una Sub.
 */
public class SubMet {

	ArrayList<Hashtable<String, String>> iMetTable = null;

	public SubMet(ArrayList<Hashtable<String, String>> aMetTable) {
		// Kept as given, null included, unlike SubTable, which turns null into an empty list.
		iMetTable = aMetTable;
	}

	public ArrayList<Hashtable<String, String>> getMetTable() {
		return iMetTable;
	}
}
