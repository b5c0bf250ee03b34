package Telbetix.smeui.iotspi.utility;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Helpers for building and reading UI grids.
 */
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
		// Extra array elements are ignored and missing ones become "", so {"*ERROR"} gives an
		// empty description.
		for (String[] vError : aErrorList) {
			String vCod = vError.length > 0 ? vError[0] : "";
			String vDesc = vError.length > 1 ? vError[1] : "";
			vGrid.addRow(new UIGridRow("", "", "", new String[] { vCod, vDesc }));
		}
		return vGrid;
	}

	/**
	 * Converte una griglia in lista di righe; ogni riga associa il codice colonna al valore
	 * (stringa vuota per le celle senza valore).
	 */
	public static ArrayList<Hashtable<String, String>> gridToTableList(UIGridXmlObject aGrid) {
		ArrayList<Hashtable<String, String>> vRet = new ArrayList<Hashtable<String, String>>();
		// A null grid gives an empty list.
		if (aGrid == null) {
			return vRet;
		}
		UIGridColumn[] vColumns = aGrid.getColumns();
		int vRows = aGrid.getRowsCount();
		for (int vI = 0; vI < vRows; vI++) {
			Hashtable<String, String> vRow = new Hashtable<String, String>();
			// With null columns, each row still produces an entry, but an empty one.
			for (int vC = 0; vColumns != null && vC < vColumns.length; vC++) {
				String vCod = vColumns[vC].getCod();
				String vValue = aGrid.getValueForCell(vI, vCod);
				// Hashtable does not accept null values, hence the "".
				vRow.put(vCod, vValue == null ? "" : vValue);
			}
			vRet.add(vRow);
		}
		return vRet;
	}
}
