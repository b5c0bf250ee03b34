package Telbetix.smeui.loa39.utility;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

import java.util.ArrayList;

public class Utilities {

	/**
	 * Griglia di esito con colonne "Esito" e "Desc"; ogni elemento della lista e' una riga.
	 */
	public static UIGridXmlObject getErrorTable(ArrayList<String[]> aErrorList) {
		// Delegates so that LOA39 and wscspi build the same error grid.
		return Telbetix.smeui.wscspi.utility.Utilities.getErrorTable(aErrorList);
	}
}
