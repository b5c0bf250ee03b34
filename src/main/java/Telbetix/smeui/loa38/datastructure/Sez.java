package Telbetix.smeui.loa38.datastructure;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.loa38.UILOA38Framework;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

import java.util.HashMap;

/**
 * Sezione LOA38: registra il proprio connettore (classe letta dal server) e carica le Sub.
 */
@Deprecated
public class Sez {

	/**
	 * Values are filled by init; until then all three are null.
	 */
	String iId = null;
	String iName = null;
	String iPluginClass = null;
	HashMap<String, Sub> iSubTable = new HashMap<String, Sub>();

	/**
	 * @return false se il connettore indicato non puo' essere registrato
	 */
	public boolean init(UILOA38Framework aFramework, String aId, String aName) {
		LogManager.log(LogManager.LOGGER.A38, "Inizializzo Sez: " + aId + " - " + aName);
		iId = aId;
		iName = aName;
		// The connector class comes from the first row of the SEZ_CLS grid. A missing grid, no
		// rows or an empty class name skip registration, and the Subs are still loaded.
		UIGridXmlObject vClassGrid = Network.readGrid(UILOA38Framework.Function.SEZ_CLS.getConfiguratedFunction(aId));
		if (vClassGrid != null && vClassGrid.getRowsCount() > 0) {
			iPluginClass = vClassGrid.getValueForCell(0, "Class");
			// Returns false only when a class is given and the framework refuses it; the Subs are
			// then not read.
			if (StringUtility.isNotEmptyString(iPluginClass) && !aFramework.addFieldConnector(aId, iPluginClass)) {
				return false;
			}
		}
		UIGridXmlObject vSubGrid = Network.readGrid(UILOA38Framework.Function.SUB_LIST.getConfiguratedFunction(aId));
		if (vSubGrid != null) {
			for (int vI = 0; vI < vSubGrid.getRowsCount(); vI++) {
				// Sub ids are "section id.Cod", e.g. "R.S" and "A" give "R.S.A"; a repeated Cod
				// replaces the earlier Sub.
				Sub vSub = new Sub(aId + "." + vSubGrid.getValueForCell(vI, "Cod"), vSubGrid.getValueForCell(vI, "Txt"));
				iSubTable.put(vSub.getId(), vSub);
			}
		}
		return true;
	}

	public String getId() {
		return iId;
	}

	public String getName() {
		return iName;
	}

	public String getPluginClass() {
		return iPluginClass;
	}

	public HashMap<String, Sub> getSubTable() {
		return iSubTable;
	}
}
