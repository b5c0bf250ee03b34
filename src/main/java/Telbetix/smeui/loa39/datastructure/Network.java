package Telbetix.smeui.loa39.datastructure;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.loa39.UILOA39Framework;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.HashMap;

import org.dom4j.Document;

/**
 * Rete LOA39: le sezioni lette dal server, indicizzate per id completo "rete.sezione". La lista
 * delle sezioni porta anche la classe del connettore (colonna "Class").
 */
public class Network {

	String iId = null;
	String iName = null;
	HashMap<String, Sez> iNetworkStructure = new HashMap<String, Sez>();

	public boolean init(UILOA39Framework aFramework, String aId, String aName) {
		LogManager.log(LogManager.LOGGER.WSPSPI, "Inizializzo Network: " + aId + " - " + aName);
		iId = aId;
		iName = aName;
		// Only a null grid, meaning an unreadable reply, fails the network; an empty grid gives a
		// network with no sections.
		UIGridXmlObject vGrid = readGrid(UILOA39Framework.Function.SEZ_LIST.getConfiguratedFunction(aId));
		if (vGrid == null) {
			return false;
		}
		for (int vI = 0; vI < vGrid.getRowsCount(); vI++) {
			Sez vSez = new Sez();
			// Section ids are "network id.Cod". A section whose connector cannot be instantiated
			// is left out, and a repeated id replaces the earlier section.
			if (vSez.init(aFramework, aId + "." + vGrid.getValueForCell(vI, "Cod"), vGrid.getValueForCell(vI, "Txt"),
					vGrid.getValueForCell(vI, "Class"))) {
				iNetworkStructure.put(vSez.getId(), vSez);
			}
		}
		return true;
	}

	/**
	 * @return la griglia restituita dalla funzione, null se la risposta non e' un XML valido
	 */
	static UIGridXmlObject readGrid(String aFun) {
		// Shared by Sez and Sub to read any configured function grid.
		String vXml = UIXmlProvider.readXml(UIFunInputStructure.getFunInputStructure(aFun));
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		return vDoc != null ? new UIGridXmlObject(vDoc) : null;
	}

	public HashMap<String, Sez> getNetworkStructure() {
		return iNetworkStructure;
	}

	public String getId() {
		return iId;
	}

	public String getName() {
		return iName;
	}
}
