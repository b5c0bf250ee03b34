package Telbetix.smeui.wscspi.datastructure;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.wscspi.SPIWsCFramework;
import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;

import java.util.HashMap;

import org.dom4j.Document;

/**
 * Rete WSCSPI: le sezioni lette dal server, indicizzate per id completo "rete.sezione".
 */
public class Network {

	String iId = null;
	String iName = null;
	HashMap<String, SezInterface> iNetworkStructure = new HashMap<String, SezInterface>();

	public boolean init(SPIWsCFramework aFramework, String aId, String aName) {
		LogManager.log(LogManager.LOGGER.WSCSPI, "Inizializzo Network: " + aId + " - " + aName);
		iId = aId;
		iName = aName;
		// The section list function is configured per net, so the id must be set first.
		String vFun = SPIWsCFramework.Function.SEZ_LIST.getConfiguratedFunction(getId());
		String vList = UIXmlProvider.readXml(UIFunInputStructure.getFunInputStructure(vFun));
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vList);
		// An unreadable answer leaves the network with no sections, yet it is still reported as
		// initialized.
		if (vDoc == null) {
			return true;
		}
		UIGridXmlObject vDataGrid = new UIGridXmlObject(vDoc);
		int vRows = vDataGrid.getRowsCount();
		for (int vI = 0; vI < vRows; vI++) {
			String vSezId = vDataGrid.getValueForCell(vI, "Cod");
			String vSezDesc = vDataGrid.getValueForCell(vI, "Txt");
			Sez vSez = new Sez();
			// Full id "rete.sezione", for example "N1.S01". Sections whose init fails are left
			// out, and a repeated id keeps the last one.
			if (vSez.init(aFramework, getId() + "." + vSezId, vSezDesc)) {
				iNetworkStructure.put(vSez.getId(), vSez);
			}
		}
		return true;
	}

	public HashMap<String, SezInterface> getNetworkStructure() {
		return iNetworkStructure;
	}

	public String getId() {
		return iId;
	}

	public String getName() {
		return iName;
	}
}
