package Telbetix.smeui.uiutilities.color;

import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

/**
 * Servizi sugli oggetti colore (J1 COL): l'OAV con il codice e le componenti rosso, verde, blu.
 */
public class UIColorServiceManager {

	MainGuiFrame iMainFrame = null;

	public UIColorServiceManager(MainGuiFrame aMainFrame) {
		iMainFrame = aMainFrame;
	}

	/** L'OAV del colore per il metodo OAV (solo la riga aOAVCode se data); stringa vuota per gli altri. */
	public String requestService(UIFunInputStructure aFunInput) {
		// Only the OAV method is served; every other method gets an empty answer.
		if (!"OAV".equalsIgnoreCase(aFunInput.getMetodo()))
			return "";
		String vCode = aFunInput.getCodiceOggetto1();
		String vOAVCode = aFunInput.getCodiceOggetto2();
		int[] vRgb = TelbetixFormatUtility.colorCodeToInt(vCode);
		UIGridXmlObject vOAVTable = UIXmlUtilities.createOAVTable();
		// Object 2 picks a single row: J/01 is the code, J/02 to J/04 are red, green and blue, and
		// empty picks all.
		if (StringUtility.isEmptyString(vOAVCode) || "J/01".equalsIgnoreCase(vOAVCode))
			vOAVTable.addRow(UIXmlUtilities.getOAVGridRow("Colore", "J1COL", vCode, vCode, "", "J/01", "", ""));
		String[] vNames = { "Rosso", "Verde", "Blu" };
		// If the code converts to null, only the J/01 row can appear.
		for (int vI = 0; vRgb != null && vI < 3 && vI < vRgb.length; vI++) {
			// vI values 0, 1 and 2 give J/02, J/03 and J/04.
			String vAttr = "J/0" + (vI + 2);
			if (StringUtility.isEmptyString(vOAVCode) || vAttr.equalsIgnoreCase(vOAVCode))
				vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(vNames[vI], "NR", "" + vRgb[vI], "" + vRgb[vI], "" + vRgb[vI], vAttr, "", ""));
		}
		return vOAVTable.getXml("OAV colore", aFunInput.toString(), "Risultato richiesta OAV",
				"OAV oggetto " + aFunInput.getTipoOggetto1() + aFunInput.getParametroOggetto1());
	}
}
