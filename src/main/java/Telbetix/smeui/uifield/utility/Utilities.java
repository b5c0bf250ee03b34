package Telbetix.smeui.uifield.utility;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

import java.util.List;

/**
 * Utilita' delle risposte dell'interfaccia col campo.
 */
public class Utilities {

	/** La tabella degli errori: una riga per coppia {codice, messaggio}. */
	public static UIGridXmlObject getErrorTable(List<String[]> aErrors) {
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] { new UIGridColumn("Esito", "Esito", "", "10", "", "", "", ""),
				new UIGridColumn("Messaggio", "Messaggio", "", "256", "", "", "", "") });
		// A null list gives a table with the two columns and no rows.
		if (aErrors != null)
			for (String[] vErr : aErrors)
				if (vErr != null && vErr.length >= 2)
					vGrid.addRow("", "", "", new String[] { vErr[0], vErr[1] });
		return vGrid;
	}
}
