/*
 * Builds the in-memory model of one network. init stores the framework, id and name, then reads
 * the section list through a configured XML function and creates one Sez per grid row. Each Sez id
 * is the network id, a dot and the row's Cod, and every Sez and Sub derives its own configuration
 * lookups from that prefixed id. Sections whose init fails are left out of the map. The network
 * data element is only stored and returned here.
 */
package Telbetix.smeui.iotspi.datastructure;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.iotspi.SPIIoTFramework;
import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.interfaces.SPIIoTFrameworkInterface;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.Element;

public class Network {

    SPIIoTFrameworkInterface iFramework = null;
    String iId = null;
    String iName = null;
    Element iNetworkDataElement = null;
    /**
     * Sections keyed by full Sez id, such as N1.S01 for network N1 and code S01.
     */
    HashMap<String, SezInterface> iNetworkStructure = new HashMap<>();

    public Network() {
    }

    /**
     * Always returns true, even when the list XML cannot be parsed, so callers see missing
     * sections only as an empty or partial map. A second call adds to the existing map rather than
     * clearing it.
     */
    public boolean init(SPIIoTFrameworkInterface aFramework, String aId, String aName) {
        LogManager.log(LogManager.LOGGER.IOTSPI, "Inizializzo Network: " + aId + " - " + aName);
        boolean vRet = true;
        this.setFramework(aFramework);
        this.setId(aId);
        this.setName(aName);
        // The setters must run first, because the function to call is resolved from the network id
        // just stored.
        String vFun = SPIIoTFramework.Function.SEZ_LIST.getConfiguratedFunction(getId());
        UIFunInputStructure vStruct = UIFunInputStructure.getFunInputStructure(vFun);
        String vList = UIXmlProvider.readXml(vStruct);
        Document vNetworksDocument = UIXmlUtilities.buildDocumentFromXmlString(vList);
        // An unparsable section list leaves the network with no sections but still reports
        // success.
        if (vNetworksDocument == null) {
            return vRet;
        }
        UIGridXmlObject vDataGrid = new UIGridXmlObject(vNetworksDocument);
        int vRows = vDataGrid.getRowsCount();
        for (int vI = 0; vI < vRows; vI++) {
            String vSezId = vDataGrid.getValueForCell(vI, "Cod");
            String vSezDesc = vDataGrid.getValueForCell(vI, "Txt");
            Sez vSez = new Sez();
            // Example: network N1 and row Cod S01 give Sez id N1.S01. A duplicate Cod replaces the
            // earlier Sez in the map, and a Sez whose init returns false is dropped.
            if (vSez.init(getFramework(), this.getId() + "." + vSezId, vSezDesc)) {
                iNetworkStructure.put(vSez.getId(), vSez);
            }
        }

        return vRet;
    }

    public HashMap<String, SezInterface> getNetworkStructure() {
        return iNetworkStructure;
    }

    public SezInterface getSez(String aSezId) {
        return iNetworkStructure.get(aSezId);
    }

    public String getId() {
        return iId;
    }

    public void setId(String aNetworkId) {
        this.iId = aNetworkId;
    }

    public SPIIoTFrameworkInterface getFramework() {
        return iFramework;
    }

    public void setFramework(SPIIoTFrameworkInterface aFramework) {
        this.iFramework = aFramework;
    }

    public void setNetworkDataElement(Element aNetworkDataElement) {
        this.iNetworkDataElement = aNetworkDataElement;
    }

    public Element getNetworkDataElement() {
        return this.iNetworkDataElement;
    }

    public String getName() {
        return this.iName;
    }

    public void setName(String aName) {
        iName = aName;
    }
}
