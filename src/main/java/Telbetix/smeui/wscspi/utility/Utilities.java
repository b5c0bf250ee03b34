package Telbetix.smeui.wscspi.utility;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

import java.util.ArrayList;
import java.util.Hashtable;

public class Utilities {

	/**
	 * Griglia di esito con colonne "Esito" e "Desc"; ogni elemento della lista e' una riga
	 * (codice, descrizione).
	 */
	public static UIGridXmlObject getErrorTable(ArrayList<String[]> aErrorList) {
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] { //
				new UIGridColumn("Esito", "Esito", "", "15", "O", "", "", ""), //
				new UIGridColumn("Desc", "Descrizione", "", "255", "O", "", "", ""), //
		});
		// aErrorList must not be null; an empty list gives a grid with headers only.
		for (String[] vError : aErrorList) {
			// Short arrays are padded with "": {"KO"} gives the row ("KO", "").
			String vCod = vError.length > 0 ? vError[0] : "";
			String vDesc = vError.length > 1 ? vError[1] : "";
			vGrid.addRow(new UIGridRow("", "", "", new String[] { vCod, vDesc }));
		}
		return vGrid;
	}

	/**
	 * Griglia con una colonna per chiave della prima riga e una riga per elemento della lista;
	 * null se la lista e' vuota.
	 */
	public static UIGridXmlObject getGridFromMap(ArrayList<Hashtable<String, String>> aTable) {
		if (aTable == null || aTable.isEmpty()) {
			return null;
		}
		// Columns come only from the first row's keys, in Hashtable iteration order, so the order
		// is not the insertion order.
		ArrayList<String> vKeys = new ArrayList<String>(aTable.get(0).keySet());
		UIGridColumn[] vColumns = new UIGridColumn[vKeys.size()];
		for (int vI = 0; vI < vKeys.size(); vI++) {
			vColumns[vI] = new UIGridColumn(vKeys.get(vI), vKeys.get(vI), "", "255", "O", "", "", "");
		}
		UIGridXmlObject vGrid = new UIGridXmlObject(vColumns);
		for (Hashtable<String, String> vRow : aTable) {
			String[] vValues = new String[vKeys.size()];
			for (int vI = 0; vI < vKeys.size(); vI++) {
				// Keys missing from a later row give ""; keys found only in later rows are
				// dropped.
				String vValue = vRow.get(vKeys.get(vI));
				vValues[vI] = vValue == null ? "" : vValue;
			}
			vGrid.addRow(new UIGridRow("", "", "", vValues));
		}
		return vGrid;
	}

	/**
	 * Converte una griglia in lista di righe (codice colonna -> valore).
	 */
	public static ArrayList<Hashtable<String, String>> gridToTableList(UIGridXmlObject aGrid) {
		return Telbetix.smeui.iotspi.utility.Utilities.gridToTableList(aGrid);
	}
}
