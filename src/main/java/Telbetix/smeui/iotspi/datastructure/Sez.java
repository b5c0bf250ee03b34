/*
 * Models one section of a network and wires it to its connector plugin. init reads the section's
 * class grid (TOg, Ogg, log flag, Pgm and connector class), checks that the class implements
 * SPIIoTConnectorInterface and registers it with the framework. It then loads the section's
 * name/value configuration and its list of Sub entries. Finally the connector registered under the
 * section id is initialised with a copy of the configuration plus all subs. The framework, the sub
 * table and the log flag remain as state that connectors reach through getFramework, getSubTable
 * and log.
 */
package Telbetix.smeui.iotspi.datastructure;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.iotspi.SPIIoTFramework;
import Telbetix.smeui.iotspi.datastructure.interfaces.SezConfInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTConnectorInterface;
import Telbetix.smeui.iotspi.interfaces.SPIIoTFrameworkInterface;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Document;

public class Sez implements SezInterface {

    /**
     * Set the first time log is called while logging is disabled, so the "not enabled" warning is
     * written at most once per Sez.
     */
    boolean iLogTryMade = false;

    public static final int TYPE_GENERIC = 0;

    int iType = TYPE_GENERIC;
    String iId = null;
    String iName = null;
    SezConfInterface iConf = null;
    String iPluginClass = null;
    String iTOgg = null;
    String iOgg = null;
    String iPgm = null;
    SPIIoTFrameworkInterface iFramework = null;
    /**
     * Subs keyed by full sub id (section id, dot, code); init fills this table and hands its
     * contents to the connector.
     */
    HashMap<String, SubInterface> iSubTable = new HashMap<>();
    private boolean iLogEnabled = false;

    /**
     * Loads the named class with Class.forName, which also runs its static initialisers. The class
     * is accepted only if it is SPIIoTConnectorInterface or a subtype; a class that cannot be
     * found is logged and reported as false.
     */
    public static boolean isProperInterface(String aClassName) {
        boolean vRet = false;

        Class c = null;
        try {
            c = Class.forName(aClassName);
            vRet = SPIIoTConnectorInterface.class.isAssignableFrom(c);
        } catch (ClassNotFoundException ex) {
            LogManager.log(LogManager.LOGGER.IOTSPI, "Test interfaccia plugin " + aClassName + ": fallito.");
        }
        return vRet;
    }

    public Sez() {

    }

    @Override
    public boolean init(SPIIoTFrameworkInterface aFramework, String aId, String aName) {
        LogManager.log(LogManager.LOGGER.IOTSPI, "Inizializzo Sez: " + aId + " - " + aName);
        boolean vRet = true;

        setId(aId);
        setName(aName);

        setFramework(aFramework);

        // Only row zero of the class grid is read; any further rows are ignored.
        String vClassFun = SPIIoTFramework.Function.SEZ_CLS.getConfiguratedFunction(this.getId());
        UIFunInputStructure vClassStruct = UIFunInputStructure.getFunInputStructure(vClassFun);
        String vClassList = UIXmlProvider.readXml(vClassStruct);
        Document vSezClassDocument = UIXmlUtilities.buildDocumentFromXmlString(vClassList);
        if (vSezClassDocument != null) {
            UIGridXmlObject vClassDataGrid = new UIGridXmlObject(vSezClassDocument);
            if (vClassDataGrid.getRowsCount() > 0) {
                String vTOgg = vClassDataGrid.getValueForCell(0, "TOg");
                LogManager.log(LogManager.LOGGER.IOTSPI, "Sez " + getId() + ". TOg: " + vTOgg);
                setTOgg(vTOgg);
                String vOgg = vClassDataGrid.getValueForCell(0, "Ogg");
                LogManager.log(LogManager.LOGGER.IOTSPI, "Sez " + getId() + ". Ogg: " + vOgg);
                setOgg(vOgg);
                String vLogEnabled = vClassDataGrid.getValueForCell(0, "Log");
                LogManager.log(LogManager.LOGGER.IOTSPI, "Sez " + getId() + ". Log: " + vLogEnabled);
                // UIXmlUtilities.isPositiveAttribute turns the Log column into the flag that
                // decides whether log() writes anything.
                boolean vLogEnabledCondition = UIXmlUtilities.isPositiveAttribute(vLogEnabled);
                setLogEnabled(vLogEnabledCondition);
                String vPgm = vClassDataGrid.getValueForCell(0, "Pgm");
                LogManager.log(LogManager.LOGGER.IOTSPI, "Sez " + getId() + ". Pgm: " + vPgm);
                setPgm(vPgm);
                String vClass = vClassDataGrid.getValueForCell(0, "Class");
                LogManager.log(LogManager.LOGGER.IOTSPI, "Sez " + getId() + ". Gestore: " + vClass);

                // Checked before registration, so addFieldConnector only receives a class that
                // implements the connector interface.
                if (!isProperInterface(vClass)) {
                    return false;
                }

                this.setPluginClass(vClass);
                try {
                    LogManager.log(LogManager.LOGGER.IOTSPI, "Registro " + vClass + " come gestore sez. " + getId());
                    // Registered under this section id, the same key that getFieldConnector uses
                    // below. Any of the caught failures, runtime ones included, ends init with
                    // false.
                    getFramework().addFieldConnector(this.getId(), vClass);
                } catch (InstantiationException ex) {
                    LogManager.error(LogManager.LOGGER.IOTSPI, ex);
                    return false;
                } catch (IllegalAccessException ex) {
                    LogManager.error(LogManager.LOGGER.IOTSPI, ex);
                    return false;
                } catch (ClassNotFoundException ex) {
                    LogManager.error(LogManager.LOGGER.IOTSPI, ex);
                    return false;
                } catch (RuntimeException ex) {
                    LogManager.error(LogManager.LOGGER.IOTSPI, ex);
                    return false;
                }
                String vConfFun = SPIIoTFramework.Function.SEZ_CNF.getConfiguratedFunction(this.getId());
                UIFunInputStructure vConfStruct = UIFunInputStructure.getFunInputStructure(vConfFun);
                String vConfString = UIXmlProvider.readXml(vConfStruct);
                Document vSezConfDocument = UIXmlUtilities.buildDocumentFromXmlString(vConfString);
                // A SezConf is set even when the configuration XML is missing. A section whose
                // class registered therefore always has a non-null, possibly empty conf, and its
                // connector gets initialised.
                SezConf vConf = new SezConf();
                if (vSezConfDocument != null) {
                    UIGridXmlObject vConfDataGrid = new UIGridXmlObject(vSezConfDocument);
                    int vRowsCount = vConfDataGrid.getRowsCount();
                    for (int vI = 0; vI < vRowsCount; vI++) {
                        String vName = vConfDataGrid.getValueForCell(vI, "Name");
                        String vValue = vConfDataGrid.getValueForCell(vI, "Value");
                        LogManager.log(LogManager.LOGGER.IOTSPI, "Aggiungo a Conf Sez " + vName + " - " + vValue);
                        // Rows with a repeated Name overwrite earlier ones, so the last value
                        // wins.
                        vConf.addValue(vName, vValue);
                    }
                }
                setConf(vConf);
            }
        }
        String vSubListFun = SPIIoTFramework.Function.SUB_LIST.getConfiguratedFunction(this.getId());
        UIFunInputStructure vSubListStruct = UIFunInputStructure.getFunInputStructure(vSubListFun);
        String vSubListString = UIXmlProvider.readXml(vSubListStruct);
        Document vSubListDocument = UIXmlUtilities.buildDocumentFromXmlString(vSubListString);
        if (vSubListDocument != null) {
            UIGridXmlObject vSubListDataGrid = new UIGridXmlObject(vSubListDocument);
            int vRowsCount = vSubListDataGrid.getRowsCount();
            for (int vI = 0; vI < vRowsCount; vI++) {
                String vCod = vSubListDataGrid.getValueForCell(vI, "Cod");
                String vDesc = vSubListDataGrid.getValueForCell(vI, "Txt");
                Sub vSub = new Sub();
                // Example: section N1.S01 and Cod A give sub id N1.S01.A, the key used both here
                // and by Sub.init for its own lookups.
                String vSubId = getId() + "." + vCod;
                // Each Sub is added whatever it loaded, so a Sub with a null conf or message still
                // appears in the table.
                vSub.init(vSubId, vDesc);
                this.addSub(vSubId, vSub);
            }
        }
        // Null when nothing is registered for this id, for example after an empty class grid.
        SPIIoTConnectorInterface vConnector = getFramework().getFieldConnector(getId());
        // Inizializzo il connettore con conf e subs.
        if (getConf() != null && vConnector != null) {
            IoTConnectorConf vConnectorConf = new IoTConnectorConf();
            // Keys come in HashMap order, so the connector receives entries in no particular row
            // order.
            ArrayList<String> vKeysSet = getConf().getKeys();
            Iterator<String> vKeyIter = vKeysSet.iterator();
            while (vKeyIter.hasNext()) {
                String vKey = vKeyIter.next();
                vConnectorConf.addData(vKey, getConf().getValue(vKey));
            }
            // The connector gets a new list holding the subs, not the table itself.
            vConnectorConf.addSubs(new ArrayList<>(iSubTable.values()));
            vConnector.init(this, vConnectorConf);
            // If the connector's sub list is still empty after its init, every sub of this section
            // is added to that list.
            if (vConnector.getSubList().size() == 0) {
                vConnector.getSubList().addAll(getSubTable().values());
            }
        }

        return vRet;
    }

    /**
     * Returns the sub previously stored under the same id, or null if the id is new.
     */
    public SubInterface addSub(String aSubId, SubInterface aSub) {
        return iSubTable.put(aSubId, aSub);
    }

    public SubInterface getSub(String aSubId) {
        return iSubTable.get(aSubId);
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
    public SezConfInterface getConf() {
        return iConf;
    }

    public void setConf(SezConfInterface aConf) {
        iConf = aConf;
    }

    @Override
    public String getPluginClass() {
        return iPluginClass;
    }

    public void setPluginClass(String aPluginClass) {
        iPluginClass = aPluginClass;
    }

    @Override
    public String getTOgg() {
        return iTOgg;
    }

    public void setTOgg(String aTOgg) {
        iTOgg = aTOgg;
    }

    @Override
    public String getOgg() {
        return iOgg;
    }

    public void setOgg(String aOgg) {
        iOgg = aOgg;
    }

    @Override
    public String getPgm() {
        return iPgm;
    }

    public void setPgm(String aPgm) {
        iPgm = aPgm;
    }

    public boolean isLogEnabled() {
        return iLogEnabled;
    }

    public void setLogEnabled(boolean aLogEnabled) {
        iLogEnabled = aLogEnabled;
    }

    public SPIIoTFrameworkInterface getFramework() {
        return iFramework;
    }

    public void setFramework(SPIIoTFrameworkInterface aFramework) {
        iFramework = aFramework;
    }

    public HashMap<String, SubInterface> getSubTable() {
        return iSubTable;
    }

    public int getType() {
        return iType;
    }

    public void setType(int aType) {
        iType = aType;
    }

    /**
     * False when no framework is set; otherwise the framework's answer to isServerAlive.
     */
    public boolean checkServerSession() {
        return getFramework() != null ? getFramework().isServerAlive() : false;
    }

    /**
     * Writes to a logger named by the IOTSPI code, a dash and the section id. While logging is
     * disabled, only the first call produces a single warning and later calls stay silent; while
     * enabled, every message is written.
     */
    public void log(String aMessage) {
        if (!iLogTryMade && !this.iLogEnabled) {
            iLogTryMade = true;
            LogManager.info(LogManager.LOGGER.IOTSPI.getCode().concat("-").concat(getId()), "Richiesta emissione log ma Log non abilitato per la sezione. Primo e ultimo avvertimento.");
        }
        if (this.iLogEnabled) {
            LogManager.info(LogManager.LOGGER.IOTSPI.getCode().concat("-").concat(getId()), aMessage);
        }
    }
}
