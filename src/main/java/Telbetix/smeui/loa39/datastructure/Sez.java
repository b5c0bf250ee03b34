package Telbetix.smeui.loa39.datastructure;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.loa39.UILOA39Framework;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

import java.util.HashMap;

/**
 * Sezione LOA39: registra il proprio connettore e carica le Sub.
 */
public class Sez {

	String iId = null;
	String iName = null;
	String iPluginClass = null;
	HashMap<String, Sub> iSubTable = new HashMap<String, Sub>();

	/**
	 * @return false se il connettore indicato non puo' essere istanziato
	 */
	public boolean init(UILOA39Framework aFramework, String aId, String aName, String aPluginClass) {
		LogManager.log(LogManager.LOGGER.WSPSPI, "Inizializzo Sez: " + aId + " - " + aName + " - " + aPluginClass);
		iId = aId;
		iName = aName;
		iPluginClass = aPluginClass;
		// An empty class name means no connector; the Subs are still loaded.
		if (StringUtility.isNotEmptyString(aPluginClass)) {
			try {
				aFramework.addFieldConnector(aId, aPluginClass);
			} catch (InstantiationException | IllegalAccessException ex) {
				LogManager.error(LogManager.LOGGER.WSPSPI, ex);
				return false;
			}
		}
		UIGridXmlObject vSubGrid = Network.readGrid(UILOA39Framework.Function.SUB_LIST.getConfiguratedFunction(aId));
		if (vSubGrid != null) {
			for (int vI = 0; vI < vSubGrid.getRowsCount(); vI++) {
				Sub vSub = new Sub();
				// Sub ids are "section id.Cod", e.g. "R.S" and "A" give "R.S.A"; a repeated Cod
				// overwrites.
				vSub.init(aId + "." + vSubGrid.getValueForCell(vI, "Cod"), vSubGrid.getValueForCell(vI, "Txt"));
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
