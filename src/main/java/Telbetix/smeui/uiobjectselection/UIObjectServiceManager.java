package Telbetix.smeui.uiobjectselection;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

/**
 * Servizi su un tipo di oggetto (OAV, liste) eseguiti dal client. Di base risponde all'OAV con le
 * righe di tipo, parametro, codice e descrizione dell'oggetto 1.
 */
public class UIObjectServiceManager {

	protected UIFunInputStructure iFunInput = null;
	protected MainGuiFrame iMainFrame = null;

	public void setFunInput(UIFunInputStructure aFunInput) {
		iFunInput = aFunInput;
	}

	public void setMainFrame(MainGuiFrame aMainFrame) {
		iMainFrame = aMainFrame;
	}

	/** L'OAV dell'oggetto 1 per i metodi OAV; stringa vuota per gli altri. */
	public String requestService() {
		// Metodo is matched by prefix, ignoring case, so OAV, oav and OAV.ROT all qualify. A null
		// iFunInput gives an empty string.
		if (iFunInput == null || !iFunInput.getMetodo().toUpperCase().startsWith("OAV"))
			return "";
		UIGridXmlObject vOAVTable = UIXmlUtilities.createOAVTable();
		UIXmlUtilities.addOAVTPKDRows(vOAVTable, iFunInput.getOggetto(1), iFunInput.getCodiceOggetto2());
		// Only OAV.ROT, in any case, rotates the table; other OAV methods keep the rows unrotated.
		if ("OAV.ROT".equalsIgnoreCase(iFunInput.getMetodo()))
			vOAVTable = UIXmlUtilities.rotateOAVTable(vOAVTable);
		return vOAVTable.getXml("OAV", iFunInput.toString(), "Risultato richiesta OAV",
				"OAV oggetto " + iFunInput.getTipoOggetto1() + iFunInput.getParametroOggetto1());
	}
}
