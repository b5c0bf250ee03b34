/*
 * Loads one sub-element of a section. init stores the id and name, then fetches two grids through
 * configured XML functions keyed by the sub id: one becomes a SubConf of variables, the other a
 * SubMessage describing message fields. Either part stays null when its XML cannot be parsed, so
 * callers of getConf and getMessage must expect null.
 */
package Telbetix.smeui.iotspi.datastructure;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.iotspi.SPIIoTFramework;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubMessageInterface;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import org.dom4j.Document;

public class Sub implements SubInterface {

    String iId = null;
    String iName = null;
    SubConf iConf = null;
    SubMessageInterface iMessage = null;

    public Sub() {

    }

    /**
     * The id, built by Sez as section id, dot and code, is stored before the lookups because both
     * functions are resolved from it.
     */
    public boolean init(String aId, String aName) {
        boolean vRet = true;
        LogManager.log(LogManager.LOGGER.IOTSPI, "Inizializzo Sub: " + aId + " - " + aName);
        setId(aId);
        setName(aName);
        SubConf vSubConf = null;
        String vSubConfFun = SPIIoTFramework.Function.SUB_VAR.getConfiguratedFunction(this.getId());
        UIFunInputStructure vSubConfStruct = UIFunInputStructure.getFunInputStructure(vSubConfFun);
        String vSubConfString = UIXmlProvider.readXml(vSubConfStruct);
        Document vSubConfDocument = UIXmlUtilities.buildDocumentFromXmlString(vSubConfString);
        // The whole grid is kept; SubConf later finds entries through its Name and Value columns.
        if (vSubConfDocument != null) {
            UIGridXmlObject vSubConfDataGrid = new UIGridXmlObject(vSubConfDocument);
            vSubConf = new SubConf(vSubConfDataGrid);
            LogManager.log(LogManager.LOGGER.IOTSPI, "Carico configurazione Sub " + this.getId() + ": " + vSubConfDataGrid);
            setConf(vSubConf);
        }
        SubMessageInterface vMessageConf = null;
        String vMessageConfFun = SPIIoTFramework.Function.SUB_MSG.getConfiguratedFunction(this.getId());
        UIFunInputStructure vMessageConfStruct = UIFunInputStructure.getFunInputStructure(vMessageConfFun);
        String vMessageConfString = UIXmlProvider.readXml(vMessageConfStruct);
        Document vMessageConfDocument = UIXmlUtilities.buildDocumentFromXmlString(vMessageConfString);
        // Parsed independently of the variables grid, so a sub may have a message layout without
        // variables or the other way round.
        if (vMessageConfDocument != null) {
            UIGridXmlObject vConfDataGrid = new UIGridXmlObject(vMessageConfDocument);
            vMessageConf = new SubMessage(vConfDataGrid);
            LogManager.log(LogManager.LOGGER.IOTSPI, "Carico configurazione messaggio " + this.getId() + ": " + vConfDataGrid);
            setMessage(vMessageConf);
        }

        // Returns true in every case, whether or not either grid was loaded.
        return vRet;
    }

    @Override
    public String getId() {
        return iId;
    }

    public void setId(String aId) {
        iId = aId;
    }

    @Override
    public String getName() {
        return iName;
    }

    public void setName(String aName) {
        iName = aName;
    }

    @Override
    public SubConf getConf() {
        return iConf;
    }

    public void setConf(SubConf aConf) {
        iConf = aConf;
    }

    @Override
    public SubMessageInterface getMessage() {
        return iMessage;
    }

    public void setMessage(SubMessageInterface aMessage) {
        iMessage = aMessage;
    }

}
