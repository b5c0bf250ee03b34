/*
 * Builds one Sez from configuration read as XML grids and attaches it to a connector plugin
 * through the framework. init is the entry point. It sets the id, name and framework, then reads
 * the SEZ_HTP grid. With at least one row there, it uses a fixed plugin class; otherwise it reads
 * the class name from the SEZ_CLS grid. Both paths copy row-0 settings into fields, check the
 * class with isProperInterface, register it with addFieldConnector, load name/value settings
 * (SEZ_CNF) and Sub entries (SUB_LIST), and pass them to the connector's own init. The getters
 * then serve the connector and other callers, and log writes to a per-Sez logger.
 */
package Telbetix.smeui.wscspi.datastructure;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.wscspi.SPIWsCFramework;
import Telbetix.smeui.wscspi.datastructure.interfaces.SezConfInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.interaction.interfaces.SPIWsCConnectorInterface;
import Telbetix.smeui.wscspi.interfaces.SPIWsCFrameworkInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Document;

public class Sez
        implements SezInterface {

    /**
     * Set when a log call finds logging disabled, so the notice in log is written at most once per
     * instance.
     */
    boolean iLogTryMade = false;

    public static final int TYPE_GENERIC = 0;

    /**
     * Only TYPE_GENERIC is defined here and init never changes the type, so each Sub created in
     * init receives this value through getType unless setType was called first.
     */
    int iType = TYPE_GENERIC;
    String iId = null;
    String iName = null;
    SezConf iConf = null;
    String iPluginClass = null;
    String iTOgg = null;
    String iOgg = null;
    String iPgm = null;
    String iUrl = null;
    String iHttpMode = null;
    String iHttpAuthMode = null;
    String iHttpAuthUser = null;
    String iHttpAuthPassword = null;
    /**
     * Seconds, as named by setTimeout; init does not set it, so it stays 0 unless a caller does.
     */
    int iTimeout = 0;
    SPIWsCFrameworkInterface iFramework = null;
    /**
     * Keyed by Sub id in the form Sez id, dot, Cod. getSubTable hands out this same map, so
     * callers' changes are seen here.
     */
    HashMap<String, SubInterface> iSubTable = new HashMap<String, SubInterface>();

    /**
     * Filled from the Log column by init; decides whether log writes anything for this Sez.
     */
    private boolean iLogEnabled = false;
    /**
     * Filled from the B64Resp column of row 0 by init and exposed only through getB64Response.
     */
    private boolean iB64Response = false;

    /**
     * Returns true only when the named class loads and is SPIWsCConnectorInterface or a subtype of
     * it. Class.forName also runs the class's static initialisation. Only ClassNotFoundException
     * is caught, so a missing class yields false, while other loading errors propagate to the
     * caller of init.
     */
    public static boolean isProperInterface(String aClassName) {
        boolean vRet = false;
        Class c = null;
        try {
            LogManager.log(LogManager.LOGGER.WSCSPI, "Test interfaccia plugin " + aClassName + " con " + SPIWsCConnectorInterface.class.getName());
            c = Class.forName(aClassName);
            // isAssignableFrom compares the loaded class with the interface, so no plugin instance
            // is created by this check.
            vRet = SPIWsCConnectorInterface.class.isAssignableFrom(c);
            if (!vRet) {
                LogManager.warn(LogManager.LOGGER.WSCSPI, "WARN: NO PROPER INTERFACE. ClassName: " + aClassName);
            } else {
                LogManager.warn(LogManager.LOGGER.WSCSPI, "MATCHING INTERFACE. ClassName: " + aClassName);
            }
        } catch (ClassNotFoundException ex) {
            LogManager.error(LogManager.LOGGER.WSCSPI, "Test interfaccia plugin " + aClassName + ": fallito.");
            // con errore l'interfaccia non e' accettata
            LogManager.error(LogManager.LOGGER.WSCSPI, ex.getMessage(), ex);
        }

        return vRet;
    }

    /**
     * Returns true only if every step succeeds: settings grid found, class check passed, connector
     * registered, Sub list read, connector found, and the connector's own init accepted. Any other
     * outcome leaves vRet false, and the class check returns at once. Fields set before the
     * failing step keep their values, and nothing here removes a connector that was registered
     * before a later step failed.
     */
    public boolean init(SPIWsCFrameworkInterface aFramework, String aId, String aName) {

        LogManager.log(LogManager.LOGGER.WSCSPI, "Inizializzo Sez: " + aId + " - " + aName);

        boolean vRet = false;

        // The id must be set before any configured function is resolved, because every lookup
        // below passes getId().
        setId(aId);
        setName(aName);
        setFramework(aFramework);

        // The SEZ_HTP grid decides the path: at least one row selects the fixed plugin class,
        // while a missing document or zero rows falls through to the SEZ_CLS lookup.
        String vHtpFun = SPIWsCFramework.Function.SEZ_HTP.getConfiguratedFunction(getId());
        UIFunInputStructure vHtpStruct = UIFunInputStructure.getFunInputStructure(vHtpFun);
        String vHtpList = UIXmlProvider.readXml(vHtpStruct);
        Document vSezHtpDocument = UIXmlUtilities.buildDocumentFromXmlString(vHtpList);
        UIGridXmlObject vHtpDataGrid = (vSezHtpDocument != null) ? new UIGridXmlObject(vSezHtpDocument) : null;

        if (vHtpDataGrid != null && vHtpDataGrid.getRowsCount() > 0) {

            // si comporta che ci sia un solo connettore di tipo standard e che tutto vada ad un unico plugin configurato come connettore
            LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + " inizializzata tramite HTTPSEZ, assumo plugin standard");

            // sono nel contesto http delegate, devo solo ancillarmente fare un po' di inizializzazioni ed agganciare a tempo di esecuzione
            // il plugin

            String vTOgg = vHtpDataGrid.getValueForCell(0, "TOg");
            // Only row 0 of the grid is read; further rows are ignored on both paths.
            LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". TOg: " + vTOgg);
            setTOgg(vTOgg);
            String vOgg = vHtpDataGrid.getValueForCell(0, "Ogg");
            LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". Ogg: " + vOgg);
            setOgg(vOgg);

            String vLogEnabled = vHtpDataGrid.getValueForCell(0, "Log");
            LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". Log: " + vLogEnabled);
            // The raw string is turned into a boolean by isPositiveAttribute; the log line above
            // shows the raw configured value, not the resulting flag.
            boolean vLogEnabledCondition = UIXmlUtilities.isPositiveAttribute(vLogEnabled);
            setLogEnabled(vLogEnabledCondition);

            String vPgm = vHtpDataGrid.getValueForCell(0, "Pgm");
            LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". Pgm: " + vPgm);
            setPgm(vPgm);

            String vUrl = vHtpDataGrid.getValueForCell(0, "Url");
            LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". Url: " + vUrl);
            setUrl(vUrl);

            String vHttpMode = vHtpDataGrid.getValueForCell(0, "HttpMode");
            LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". HttpMode: " + vHttpMode);
            setHttpMode(vHttpMode);

            String vHttpAuthMode = vHtpDataGrid.getValueForCell(0, "HttpAuth");
            LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". HttpAuth: " + vHttpAuthMode);
            setHttpAuthMode(vHttpAuthMode);
            String vHttpAuthUserPassword = vHtpDataGrid.getValueForCell(0, "HttpUsPw");
            // le credenziali non vengono scritte in chiaro nel log
            LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". HttpUsPw: " + (vHttpAuthUserPassword != null ? "****" : null));
            String vHttpAuthUser = null;
            String vHttpAuthPassword = null;
            // A null or empty HttpUsPw leaves both user and password null. Otherwise the string is
            // split at the first colon: u:p:q gives user u and password p:q, while a value without
            // a colon becomes the user with an empty password.
            if (vHttpAuthUserPassword != null && vHttpAuthUserPassword.length() > 0) {
                int vColonIndex = vHttpAuthUserPassword.indexOf(":");
                if (vColonIndex < 0) {
                    vHttpAuthUser = vHttpAuthUserPassword;
                    vHttpAuthPassword = "";
                } else {
                    vHttpAuthUser = vHttpAuthUserPassword.substring(0, vColonIndex);
                    vHttpAuthPassword = vHttpAuthUserPassword.substring(vColonIndex + 1);
                }
            }
            LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". HttpAuthUser: " + vHttpAuthUser);
            setHttpAuthUser(vHttpAuthUser);
            LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". HttpAuthPassword: " + (vHttpAuthPassword != null ? "****" : null));
            setHttpAuthPassword(vHttpAuthPassword);

            // parte B64Response
            String vB64Response = vHtpDataGrid.getValueForCell(0, "B64Resp");
            LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". B64Resp: " + vB64Response);
            boolean vB64ResponseCondition = UIXmlUtilities.isPositiveAttribute(vB64Response);
            setB64Response(vB64ResponseCondition);

            // prendo il plugin standard connettore generico
            String vClass = "com.telbetix.wscspi.httpdelegate.HttpDelegatePlugin";
            // On this path the class name is fixed, so no Class column is consulted.
            LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". Gestore standard: " + vClass);

            // A failed check ends init at once with false, before the plugin class is stored or
            // registered.
            if (!isProperInterface(vClass)) {
                LogManager.error(LogManager.LOGGER.WSCSPI, "Fallito test di compatibilità con " + SPIWsCConnectorInterface.class.getName() + ": " + vClass);
                return false;
            }

            setPluginClass(vClass);
            // addFieldConnector registers the class under this Sez id, and the same id is used
            // below with getFieldConnector to fetch the connector back.
            LogManager.log(LogManager.LOGGER.WSCSPI, "Registro plugin standard " + vClass + " come gestore sez. " + getId());

            // PROVO A REGISTRARLO
            if (getFramework().addFieldConnector(getId(), vClass)) {
                // lo registro
                // leggo conf
                String vConfFun = SPIWsCFramework.Function.SEZ_CNF.getConfiguratedFunction(getId());
                // The SEZ_CNF grid is optional. A missing document still yields an empty SezConf,
                // so a configuration object exists whenever registration succeeded.
                UIFunInputStructure vConfStruct = UIFunInputStructure.getFunInputStructure(vConfFun);
                String vConfString = UIXmlProvider.readXml(vConfStruct);
                Document vSezConfDocument = UIXmlUtilities.buildDocumentFromXmlString(vConfString);
                SezConf vConf = new SezConf();
                if (vSezConfDocument != null) {
                    UIGridXmlObject vConfDataGrid = new UIGridXmlObject(vSezConfDocument);

                    int vRowsCount = vConfDataGrid.getRowsCount();

                    // Each row adds one Name/Value pair; how a repeated Name is treated is left to
                    // SezConf.addValue.
                    for (int vI = 0; vI < vRowsCount; vI++) {
                        String vName = vConfDataGrid.getValueForCell(vI, "Name");
                        String vValue = vConfDataGrid.getValueForCell(vI, "Value");
                        LogManager.log(LogManager.LOGGER.WSCSPI, "Aggiungo a Conf Sez " + vName + " - " + vValue);
                        vConf.addValue(vName, vValue);
                    }
                }

                // This is stored before the Sub list is read because the connector setup below
                // reads it back through getConf.
                setConf(vConf);

                // leggo SUB come da stub
                String vSubListFun = SPIWsCFramework.Function.SUB_LIST.getConfiguratedFunction(getId());
                UIFunInputStructure vSubListStruct = UIFunInputStructure.getFunInputStructure(vSubListFun);
                String vSubListString = UIXmlProvider.readXml(vSubListStruct);
                Document vSubListDocument = UIXmlUtilities.buildDocumentFromXmlString(vSubListString);
                // Unlike the configuration, a missing Sub list document is an error and leaves
                // init returning false.
                if (vSubListDocument != null) {

                    UIGridXmlObject vSubListDataGrid = new UIGridXmlObject(vSubListDocument);

                    int vRowsCount = vSubListDataGrid.getRowsCount();
                    for (int vI = 0; vI < vRowsCount; vI++) {
                        String vCod = vSubListDataGrid.getValueForCell(vI, "Cod");
                        String vDesc = vSubListDataGrid.getValueForCell(vI, "Txt");
                        // salvo a modello

                        Sub vSub = new Sub();
                        // A Sub id is the Sez id, a dot and the Cod cell: Sez S1 with Cod A gives
                        // S1.A. A repeated Cod replaces the earlier Sub in the table.
                        String vSubId = getId() + "." + vCod;
                        vSub.init(vSubId, vDesc, getType());

                        addSub(vSubId, vSub);
                    }

                    // inizializzo il connettore
                    SPIWsCConnectorInterface vConnector = getFramework().getFieldConnector(getId());

                    // getConf() was set just above to a new SezConf, so this test always passes
                    // here. A null connector, however, makes init return false without any log
                    // entry.
                    if (getConf() != null) {
                        if (vConnector != null) {
                            SPIWsCConnectorConf vConnectorConf = new SPIWsCConnectorConf();

                            // Every configuration key is copied into the connector configuration
                            // with its value from getConf.
                            ArrayList<String> vKeysSet = getConf().getKeys();
                            Iterator<String> vKeyIter = vKeysSet.iterator();
                            while (vKeyIter.hasNext()) {
                                String vKey = vKeyIter.next();
                                vConnectorConf.addData(vKey, getConf().getValue(vKey));
                            }

                            // The Subs are passed as a new list built from the table's values, so
                            // its order follows the HashMap's iteration order.
                            vConnectorConf.addSubs(new ArrayList<SubInterface>(iSubTable.values()));

                            // The connector receives this Sez itself, so during its own setup it
                            // can read the getters and call log.
                            if (vConnector.init(this, vConnectorConf)) {

                                // se, dopo l'init, non sono riuscito a determinare una lista, prendo quella della sezione

                                if (vConnector.getSubList().size() == 0) {
                                    // This fill reaches the connector only if getSubList returns
                                    // the connector's own modifiable list. The Subs added are the
                                    // same objects held in iSubTable.
                                    vConnector.getSubList().addAll(getSubTable().values());
                                }

                                // Success of the connector's init is the only point on this path
                                // where vRet becomes true.
                                vRet = true;
                            } else {
                                // non posso inizializzare (errore)
                                LogManager.error("Errore di inizializzazione sezione " + aId + " in WSCSPI. Inizializzazione del connettore fallita");
                            }
                        }// vConnector
                    }// getConf
                } else {
                    // lista sub sezioni fallita (errore)
                    LogManager.error("Errore di inizializzazione sezione " + aId + " in WSCSPI. Lista sub sezioni non corretta.");
                }
            } else {
                // non posso registrare il connettore (errore)
                LogManager.error("Errore di inizializzazione sezione " + aId + " in WSCSPI. Non posso registrare il connettore: " + vClass);
            }// addFieldConnector

        } else {

            // leggo classe plugin
            String vClassFun = SPIWsCFramework.Function.SEZ_CLS.getConfiguratedFunction(getId());
            // Fallback path: the plugin class name comes from the Class column of the SEZ_CLS grid
            // instead of being fixed.
            UIFunInputStructure vClassStruct = UIFunInputStructure.getFunInputStructure(vClassFun);
            String vClassList = UIXmlProvider.readXml(vClassStruct);
            Document vSezClassDocument = UIXmlUtilities.buildDocumentFromXmlString(vClassList);
            UIGridXmlObject vClassDataGrid = null;
            // A missing SEZ_CLS document is logged as an error. A document with zero rows instead
            // ends init with false and no log entry.
            if (vSezClassDocument != null) {
                vClassDataGrid = new UIGridXmlObject(vSezClassDocument);

                if (vClassDataGrid.getRowsCount() > 0) {

                    // Row 0 is read with the same columns and rules as the other path, including
                    // the credential split below.
                    String vTOgg = vClassDataGrid.getValueForCell(0, "TOg");
                    LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". TOg: " + vTOgg);
                    setTOgg(vTOgg);
                    String vOgg = vClassDataGrid.getValueForCell(0, "Ogg");
                    LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". Ogg: " + vOgg);
                    setOgg(vOgg);

                    String vLogEnabled = vClassDataGrid.getValueForCell(0, "Log");
                    LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". Log: " + vLogEnabled);
                    boolean vLogEnabledCondition = UIXmlUtilities.isPositiveAttribute(vLogEnabled);
                    setLogEnabled(vLogEnabledCondition);

                    String vPgm = vClassDataGrid.getValueForCell(0, "Pgm");
                    LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". Pgm: " + vPgm);
                    setPgm(vPgm);
                    String vUrl = vClassDataGrid.getValueForCell(0, "Url");
                    LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". Url: " + vUrl);
                    setUrl(vUrl);
                    String vHttpMode = vClassDataGrid.getValueForCell(0, "HttpMode");
                    LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". HttpMode: " + vHttpMode);
                    setHttpMode(vHttpMode);

                    String vHttpAuthMode = vClassDataGrid.getValueForCell(0, "HttpAuth");
                    LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". HttpAuth: " + vHttpAuthMode);
                    setHttpAuthMode(vHttpAuthMode);
                    String vHttpAuthUserPassword = vClassDataGrid.getValueForCell(0, "HttpUsPw");
                    // le credenziali non vengono scritte in chiaro nel log
                    LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". HttpUsPw: " + (vHttpAuthUserPassword != null ? "****" : null));
                    String vHttpAuthUser = null;
                    String vHttpAuthPassword = null;
                    // Same split as above; for example u:p gives user u and password p.
                    if (vHttpAuthUserPassword != null && vHttpAuthUserPassword.length() > 0) {
                        int vColonIndex = vHttpAuthUserPassword.indexOf(":");
                        if (vColonIndex < 0) {
                            vHttpAuthUser = vHttpAuthUserPassword;
                            vHttpAuthPassword = "";
                        } else {
                            vHttpAuthUser = vHttpAuthUserPassword.substring(0, vColonIndex);
                            vHttpAuthPassword = vHttpAuthUserPassword.substring(vColonIndex + 1);
                        }
                    }
                    LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". HttpAuthUser: " + vHttpAuthUser);
                    setHttpAuthUser(vHttpAuthUser);
                    LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". HttpAuthPassword: " + (vHttpAuthPassword != null ? "****" : null));
                    setHttpAuthPassword(vHttpAuthPassword);

                    // parte B64Response
                    String vB64Response = vClassDataGrid.getValueForCell(0, "B64Resp");
                    LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". B64Resp: " + vB64Response);
                    boolean vB64ResponseCondition = UIXmlUtilities.isPositiveAttribute(vB64Response);
                    setB64Response(vB64ResponseCondition);

                    // The configured name is checked before use. A class that cannot be found
                    // fails isProperInterface and stops init with false.
                    String vClass = vClassDataGrid.getValueForCell(0, "Class");
                    LogManager.log(LogManager.LOGGER.WSCSPI, "Sez " + getId() + ". Gestore: " + vClass);

                    if (!isProperInterface(vClass)) {
                        LogManager.error(LogManager.LOGGER.WSCSPI, "Fallito test di compatibilità con " + SPIWsCConnectorInterface.class.getName() + ": " + vClass);
                        return false;
                    }

                    setPluginClass(vClass);
                    // From here the steps match the other path: register, read configuration, read
                    // Subs, then initialise the connector.
                    LogManager.log(LogManager.LOGGER.WSCSPI, "Registro " + vClass + " come gestore sez. " + getId());

                    // PROVO A REGISTRARLO
                    if (getFramework().addFieldConnector(getId(), vClass)) {
                        // lo registro
                        // leggo conf
                        String vConfFun = SPIWsCFramework.Function.SEZ_CNF.getConfiguratedFunction(getId());
                        UIFunInputStructure vConfStruct = UIFunInputStructure.getFunInputStructure(vConfFun);
                        String vConfString = UIXmlProvider.readXml(vConfStruct);
                        Document vSezConfDocument = UIXmlUtilities.buildDocumentFromXmlString(vConfString);
                        UIGridXmlObject vConfDataGrid = null;
                        SezConf vConf = new SezConf();
                        // As before, a missing configuration document still produces an empty
                        // SezConf rather than an error.
                        if (vSezConfDocument != null) {
                            vConfDataGrid = new UIGridXmlObject(vSezConfDocument);
                            int vRowsCount = vConfDataGrid.getRowsCount();

                            for (int vI = 0; vI < vRowsCount; vI++) {
                                String vName = vConfDataGrid.getValueForCell(vI, "Name");
                                String vValue = vConfDataGrid.getValueForCell(vI, "Value");
                                LogManager.log(LogManager.LOGGER.WSCSPI, "Aggiungo a Conf Sez " + vName + " - " + vValue);
                                vConf.addValue(vName, vValue);
                            }
                        }
                        setConf(vConf);

                        // leggo SUB come da stub
                        String vSubListFun = SPIWsCFramework.Function.SUB_LIST.getConfiguratedFunction(getId());
                        UIFunInputStructure vSubListStruct = UIFunInputStructure.getFunInputStructure(vSubListFun);
                        String vSubListString = UIXmlProvider.readXml(vSubListStruct);
                        Document vSubListDocument = UIXmlUtilities.buildDocumentFromXmlString(vSubListString);
                        // A missing Sub list document here is logged as an error and leaves vRet
                        // false.
                        if (vSubListDocument != null) {

                            UIGridXmlObject vSubListDataGrid = new UIGridXmlObject(vSubListDocument);

                            int vRowsCount = vSubListDataGrid.getRowsCount();
                            for (int vI = 0; vI < vRowsCount; vI++) {
                                String vCod = vSubListDataGrid.getValueForCell(vI, "Cod");
                                String vDesc = vSubListDataGrid.getValueForCell(vI, "Txt");
                                // salvo a modello

                                Sub vSub = new Sub();
                                String vSubId = getId() + "." + vCod;
                                vSub.init(vSubId, vDesc, getType());

                                addSub(vSubId, vSub);
                            }

                            // inizializzo il connettore
                            SPIWsCConnectorInterface vConnector = getFramework().getFieldConnector(getId());

                            // Always true here because setConf ran just above; only a null
                            // connector or a failed connector init stops success.
                            if (getConf() != null) {
                                if (vConnector != null) {
                                    SPIWsCConnectorConf vConnectorConf = new SPIWsCConnectorConf();

                                    ArrayList<String> vKeysSet = getConf().getKeys();
                                    Iterator<String> vKeyIter = vKeysSet.iterator();
                                    while (vKeyIter.hasNext()) {
                                        String vKey = vKeyIter.next();
                                        vConnectorConf.addData(vKey, getConf().getValue(vKey));
                                    }

                                    vConnectorConf.addSubs(new ArrayList<SubInterface>(iSubTable.values()));

                                    // As on the other path, success here is the only way vRet
                                    // becomes true.
                                    if (vConnector.init(this, vConnectorConf)) {

                                        // se, dopo l'init, non sono riuscito a determinare una lista, prendo quella della sezione

                                        if (vConnector.getSubList().size() == 0) {
                                            vConnector.getSubList().addAll(getSubTable().values());
                                        }

                                        vRet = true;
                                    } else {
                                        // non posso inizializzare (errore)
                                        LogManager.error("Errore di inizializzazione sezione " + aId + " in WSCSPI. Inizializzazione del connettore fallita");
                                    }
                                }// vConnector
                            }// getConf
                        } else {
                            // lista sub sezioni fallita (errore)
                            LogManager.error("Errore di inizializzazione sezione " + aId + " in WSCSPI. Lista sub sezioni non corretta.");
                        }// vSubListDocument
                    } else {
                        // non posso registrare il connettore (errore)
                        LogManager.error("Errore di inizializzazione sezione " + aId + " in WSCSPI. Non posso registrare il connettore: " + vClass);
                    }// addFieldConnector
                }
            } else {
                // classe connettore non definita (errore)
                LogManager.error("Errore di inizializzazione sezione " + aId + " in WSCSPI. Classe connettore non definita");
            }// vSezClassDocument

        }

        // Reached on every path except the two early returns after a failed class check.
        return vRet;
    }// init

    /**
     * Returns the Sub previously stored under the same id, or null if there was none, as
     * HashMap.put does.
     */
    public SubInterface addSub(String aSubId, SubInterface aSub) {
        return iSubTable.put(aSubId, aSub);
    }

    /**
     * Returns null when no Sub has that id.
     */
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

    /**
     * Takes the concrete SezConf, while getConf exposes only SezConfInterface.
     */
    public void setConf(SezConf aConf) {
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

    @Override
    public String getUrl() {
        return iUrl;
    }

    public void setUrl(String aUrl) {
        iUrl = aUrl;
    }

    @Override
    public String getHttpMode() {
        return iHttpMode;
    }

    public void setHttpMode(String aHttpMode) {
        iHttpMode = aHttpMode;
    }

    public int getTimeout() {
        return iTimeout;
    }

    /**
     * Stores the value as given; nothing here checks or converts it.
     */
    public void setTimeout(int aSeconds) {
        iTimeout = aSeconds;
    }

    public boolean isLogEnabled() {
        return iLogEnabled;
    }

    public void setLogEnabled(boolean aLogEnabled) {
        iLogEnabled = aLogEnabled;
    }

    public SPIWsCFrameworkInterface getFramework() {
        return iFramework;
    }

    public void setFramework(SPIWsCFrameworkInterface aFramework) {
        iFramework = aFramework;
    }

    @Override
    public HashMap<String, SubInterface> getSubTable() {
        // Returns the live map, not a copy, so additions by callers such as the connector change
        // this Sez's table.
        return iSubTable;
    }

    @Override
    public int getType() {
        return iType;
    }

    public void setType(int aType) {
        iType = aType;
    }

    /**
     * Writes only when logging is enabled. The logger name is the WSCSPI code, an underscore and
     * the Sez id, so code X and id S1 give X_S1, and the message is prefixed with the id. The
     * first call while logging is disabled writes one notice instead. Later calls write nothing
     * unless setLogEnabled(true) is called, after which every call writes.
     */
    public void log(String aMessage) {
        if (!iLogTryMade && !iLogEnabled) {
            iLogTryMade = true;
            LogManager.info(LogManager.LOGGER.WSCSPI.getCode().concat("_").concat(getId()), "Richiesta emissione log ma Log non abilitato per la sezione. Primo e ultimo avvertimento.");
        }
        if (iLogEnabled) {
            String vText = getId() + ": " + aMessage;
            LogManager.info(LogManager.LOGGER.WSCSPI.getCode().concat("_").concat(getId()), vText);
        }
    }

    @Override
    public String getHttpAuthMode() {
        return iHttpAuthMode;
    }

    public void setHttpAuthMode(String aHttpAuthMode) {
        iHttpAuthMode = aHttpAuthMode;
    }

    @Override
    public String getHttpAuthUser() {
        return iHttpAuthUser;
    }

    public void setHttpAuthUser(String aHttpAuthUser) {
        iHttpAuthUser = aHttpAuthUser;
    }

    @Override
    public String getHttpAuthPassword() {
        return iHttpAuthPassword;
    }

    public void setHttpAuthPassword(String aHttpAuthPassword) {
        iHttpAuthPassword = aHttpAuthPassword;
    }

    @Override
    public boolean getB64Response() {
        return iB64Response;
    }

    /**
     * Set from the B64Resp column by init; within this class it is only read back through
     * getB64Response.
     */
    public void setB64Response(boolean aB64Response) {
        iB64Response = aB64Response;
    }

}
