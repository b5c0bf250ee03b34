package Telbetix.smeui.loa39;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.loa39.datastructure.Network;
import Telbetix.smeui.loa39.datastructure.Sez;
import Telbetix.smeui.loa39.datastructure.Sub;
import Telbetix.smeui.loa39.interaction.UILOA39ConnectorInterface;
import Telbetix.smeui.loa39.interaction.UILOA39Event;
import Telbetix.smeui.loa39.interaction.UILOA39EventForwarder;
import Telbetix.smeui.loa39.interaction.UILOA39EventListener;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariable;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * This class handles all the logic of the library.
 */
public class UILOA39Framework implements UILOA39EventListener, UILOA39EventForwarder {

    /**
     * These constants represent the functions used to communicate with the loocup server.<br>
     * Use the method {@link #getConfiguratedFunction(java.lang.Object[]) } to obtain the correct
     * Telbetix's function string that could be passed to {@link UIXmlProvider} class.<br>
     */
    public enum Function {

        /**
         * Function to get the networks list.<br>
         * Arguments: server code
         */
        NET_LIST("F(TRE;LOA39_SE;LIS.GRU ) 1(;;%s)"),
        /**
         * Function to get the sez list.<br>
         * Arguments: network code
         */
        SEZ_LIST("F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::SEZ)) INPUT()"),
        /**
         * Function to get the subs list.<br>
         * Arguments: network code
         */
        SUB_LIST("F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::SUB)) INPUT()"),
        /**
         * Function to get the metField list.<br>
         * Arguments: network code
         */
        SUB_FUN("F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.SUBFUN)) INPUT()"),
        /**
         * Function to get the metMet list.<br>
         * Arguments: network code
         */
        SUB_MET("F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.SUBMET)) INPUT()"),
        /**
         * Function to get the metpre list.<br>
         * Arguments: network code
         */
        SUB_PRE("F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.PRETRS)) INPUT()"),
        /**
         * Function to get the metpreVar list.<br>
         * Arguments: network code
         */
        SUB_PREVAR("F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.PREVAR)) INPUT()"),
        /**
         * Function to get the metPst list.<br>
         * Arguments: network code
         */
        SUB_PST("F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.PSTTRS)) INPUT()"),
        /**
         * Function to get the metPstVar list.<br>
         * Arguments: network code
         */
        SUB_PSTVAR("F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.PSTVAR)) INPUT()"),
        /**
         * Function to simulate event forwarding.<br>
         * Arguments: message source TIPO, source PAR, source COD, message data.
         */
        EVT_FWD("F(EXB;LOA39_SE;SND.MSG) 1(%s;%s;%s) INPUT(MSG(%s))");
        /**
         * String representing the function. It can contain the String.format place holders necessary for the
         * configuration.
         */
        String iFun;

        /**
         * Constructor.
         *
         * @param aFunction
         */
        Function(String aFunction) {
            iFun = aFunction;
        }

        /**
         * Get the function string.
         *
         * @return
         */
        public String getFunction() {
            return iFun;
        }

        /**
         *
         * Returns a String object representing this function's value.
         * Arguments in varargs are used to build the final string. If
         * args is null the original function is used instead.
         * Has the same behaviour that a similar method of the java.lang.String
         * class.
         * @param args
         * @return A String representation of this function's value.
         */
        public String getConfiguratedFunction(Object... args) {
            String vRet = iFun;
            if (args != null) {
                // String.format fills the %s placeholders in order, so the number of args must
                // match the constant: one for every list function, four for EVT_FWD. Surplus
                // arguments are ignored and missing ones throw MissingFormatArgumentException. An
                // explicit null array returns the raw template with its placeholders still in it.
                vRet = String.format(this.getFunction(), args);
            }
            return vRet;
        }
    }
    /**
     * Associates each field to the falsying mechanism.
     */
    HashMap<String, UILOA39ConnectorInterface> iFieldConnectorList = new HashMap<String, UILOA39ConnectorInterface>();
    /**
     * HashMap of Networks loaded (Networks represents a galaxy of functions).
     */
    HashMap<String, Network> iNetworkMap = new HashMap<String, Network>();
    HashMap<String, File> iResponseTable = new HashMap<String, File>();
    private boolean iIsInitialized = false;

    /**
     * Initialize the framework loading data about the available networks.
     *
     * @return Object state.
     */
    public boolean init() {
        boolean vRet = true;
        // The server code is used only when no variable with prefix A39_ exists.
        ArrayList<UIVariable> vVarList = UIVariableManager.selectVarList("A39_");
        String vServerCode = "";
        // The server name is sent only when no A39_ variable exists and a server is set; in every
        // other case NET_LIST is formatted with an empty string, giving "1(;;)".
        if (MainApplication.getLoocupServer() != null && vVarList.size() == 0) {
            vServerCode = MainApplication.getLoocupServer().getServerName();
            vServerCode = (vServerCode == null) ? "" : vServerCode;
        }
        try {
        // Carico le reti.
            String vFun = Function.NET_LIST.getConfiguratedFunction(vServerCode);
            UIFunInputStructure vStruct = UIFunInputStructure.getFunInputStructure(vFun);
            String vList = UIXmlProvider.readXml(vStruct);
            Document vNetworksDocument = UIXmlUtilities.buildDocumentFromXmlString(vList);
            // Only direct "Oggetto" children of the root are read, and each one becomes a
            // candidate network. A root with none of them leaves the map empty while init still
            // reports success.
            ArrayList<Element> vNetworksList = new ArrayList<Element>(vNetworksDocument.getRootElement().elements("Oggetto"));
            if (vNetworksList != null && vNetworksList.isEmpty() == false) {
                Iterator<Element> vNetworksIter = vNetworksList.iterator();
                while (vNetworksIter.hasNext()) {
                    Element vNetworkXmlElement = vNetworksIter.next();
                    Oggetto vNetworkDataObj = UIXmlUtilities.oggettoFromXmlElement(vNetworkXmlElement);
                    if (vNetworkDataObj != null) {
                        String vTipo = vNetworkDataObj.getTipo();
                        String vParametro = vNetworkDataObj.getParametro();
                        String vCodice = vNetworkDataObj.getCodice();
                        String vDesc = vNetworkDataObj.getDescrizione();
                        LogManager.log(LogManager.LOGGER.WSPSPI, "Trovata rete " + vCodice + " - " + vDesc);
                        Network vNetwork = new Network();
                        // A network is added only when its own init succeeds, so a failing network
                        // is skipped without failing the whole load. Networks with the same code
                        // overwrite each other, and the last one read wins.
                        if (vNetwork.init(this, vCodice, vDesc)) {
                            getNetworkMap().put(vCodice, vNetwork);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading or parsing returns false and leaves iIsInitialized
            // unchanged, so a failed first call keeps it false. Networks already put in the map
            // before the failure stay there.
            LogManager.error(e);
            return false;
        }
        // vRet is never changed from true, so reaching this line always marks the framework as
        // initialized.
        iIsInitialized = vRet;
        return vRet;
    }

    /**
     * Builds the INPUT string from the event data and forwards it to the server for the sub that generated the event.
     *
     * @param aEvent
     * @return The xml response of the server.
     */
    @Override
    public String fieldEventPerformed(UILOA39Event aEvent) {
        String vRet = null; // Data read from the stable, thus is the process activation result.
        HashMap<String, String> vTable = aEvent.getDataTable();
        Iterator<String> vKeys = vTable.keySet().iterator();
        // Il sub in input è solo colui che ha generato evento.
        String vSourceSubId = aEvent.getSourceSubId();
        String vInputToAs400 = "";
        // Each entry becomes "KEY(value)" and the entries are joined with single spaces; for
        // example {A=1, B=2} gives "A(1) B(2)". The order follows HashMap iteration and is not
        // guaranteed. An empty table gives "" and is still forwarded.
        while (vKeys.hasNext()) {
            String vKey = vKeys.next();
            String vValue = vTable.get(vKey);
            vInputToAs400 = vInputToAs400.concat(vKey + "(" + vValue + ")");
            if (vKeys.hasNext()) {
                vInputToAs400 = vInputToAs400.concat(" ");
            }
        }
        LogManager.debug(LogManager.LOGGER.WSPSPI, "Preparato INPUT(" + vInputToAs400 + ") per SUB " + vSourceSubId);
        // The source is always typed "SE"/"SUB" with the sub id as its code, which fills the three
        // positions of EVT_FWD's 1(...) part.
        vRet = forwardEventToDestination("SE", "SUB", vSourceSubId, vInputToAs400);
        return vRet;
    }

    /**
     * Get the field event connector given its identifier. Note that the field must be registered to any connector in
     * order to work with this framework.
     *
     * @param aId
     * @return
     */
    public UILOA39ConnectorInterface getFieldConnector(String aId) {
        return getFieldConnectorList().get(aId);
    }

    public void addFieldConnector(String aId, String aGeneratorClass) throws InstantiationException,
            IllegalAccessException {
        if (StringUtility.isNotEmptyString(aGeneratorClass)) {
            try {
                // The class is loaded by name and built through its no-arg constructor. A missing
                // class, or one that does not implement the connector interface, is only printed
                // and nothing is registered. Constructor failures propagate as
                // InstantiationException or IllegalAccessException.
                Class vGeneratorClass = Class.forName(aGeneratorClass);
                UILOA39ConnectorInterface vEventGenerator = (UILOA39ConnectorInterface) vGeneratorClass.newInstance();
                // The connector is registered before it gets this listener, and a second call with
                // the same id replaces the earlier connector in the map without unplugging it.
                getFieldConnectorList().put(aId, vEventGenerator);
                vEventGenerator.addEventListener(this);
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        }
    }

    public HashMap<String, UILOA39ConnectorInterface> getFieldConnectorList() {
        return iFieldConnectorList;
    }

    public void setFieldConnectorList(HashMap<String, UILOA39ConnectorInterface> aFieldConnectorList) {
        this.iFieldConnectorList = aFieldConnectorList;
    }

    public HashMap<String, Network> getNetworkMap() {
        return iNetworkMap;
    }

    /* UILOA39EventForwarder methods */
    /**
     * This methods handles the communication with the Loocup Server. After the simulated event is forwarder the
     * response of the processor is downloaded locally, a reference is add to the response table, and the xml string of
     * the response is returned. The reference to the response can be later given back by {@link #getResponse(java.lang.String)
     * }.
     *
     * @param aSourceTipo
     * @param aSourcePar
     * @param aSourceCod
     * @param aInputData
     * @return
     */
    @Override
    public String forwardEventToDestination(String aSourceTipo, String aSourcePar, String aSourceCod,
            String aInputData) {
        String vRet = null;
        String vFun = Function.EVT_FWD.getConfiguratedFunction(aSourceTipo, aSourcePar, aSourceCod, aInputData);
        // Nothing is sent when the formatted function fails the syntax check, and the method then
        // returns null.
        if (UIFunctionDecoder.isValidSyntaxFormat(vFun)) {
            UIFunInputStructure vStruct = UIFunInputStructure.getFunInputStructure(vFun);
            vRet = UIXmlProvider.readXml(vStruct);
            // Each response file is named after the current millisecond, so two responses in the
            // same millisecond write to the same file.
            File vResponseFile = FileUtility.getFile(FileUtility.getLoocupTempFolderPath(MainGuiFrame.getServerSessionID(),
                    "A39"), System.currentTimeMillis() + ".xml");
            UIXmlUtilities.buildXmlFileFromDocument(UIXmlUtilities.buildDocumentFromXmlString(vRet), vResponseFile);
            // Responses are keyed by the full function string, so repeating an identical event
            // replaces the file recorded for the earlier one.
            addResponse(vFun, vResponseFile);
        }
        return vRet;
    }

    protected HashMap<String, File> getResponseTable() {
        return iResponseTable;
    }

    public File getResponse(String aKey) {
        return getResponseTable().get(aKey);
    }

    public File addResponse(String aKey, File aResponseFile) {
        // Returns the file previously stored under the same key, or null.
        return getResponseTable().put(aKey, aResponseFile);
    }

    /**
     * This method removes the sez from the falsifying eventListeners.
     *
     * @param aSez
     * @return boolean
     */
    public boolean unplugSez(Sez aSez) {
        boolean vRet = false;
        if (aSez != null) {
            UILOA39ConnectorInterface vConnector = getFieldConnector(aSez.getId());
            if (vConnector != null) {
                // Only a sez with a registered connector is unplugged. A sez without one counts as
                // success, while a null sez counts as failure.
                vRet = vConnector.unplug();
            } else {
                // No impact
                vRet = true;
            }
        }
        return vRet;
    }

    /**
     * This method removes the net from the falsifying eventListeners.
     *
     * @param aNet
     * @return boolean
     */
    public boolean unplugNetwork(Network aNet) {
        boolean vRet = false;
        if (aNet != null) {
            HashMap<String, Sez> vStructure = getSezMap(aNet.getId());
            if (vStructure != null) {
                // The result starts as true and is combined with &&, so one failed sez makes it
                // false. Every sez is still attempted because unplugSez is called before the &&. A
                // network unknown to the map returns false.
                vRet = true;
                Iterator<String> vKeysEnum = vStructure.keySet().iterator();
                while (vKeysEnum.hasNext()) {
                    String vKey = vKeysEnum.next();
                    Sez vSez = vStructure.get(vKey);
                    boolean vUnplugStatus = unplugSez(vSez);
                    vRet = vRet && vUnplugStatus;
                }
            }
        }
        return vRet;
    }

    /**
     * This method removes all the objects from the falsifying eventListeners.
     *
     * @return boolean
     */
    public boolean unplugAll() {
        boolean vRet = true;
        // Per ogni sez cerco i connettori correlati a essa.
        HashMap<String, Network> vNetworkMap = getNetworkMap();
        Iterator<String> vKeysEnum = vNetworkMap.keySet().iterator();
        while (vKeysEnum.hasNext()) {
            String vKey = vKeysEnum.next();
            Network vNetwork = vNetworkMap.get(vKey);
            // These two values are read but not used.
            String vNetworkName = vNetwork.getName();
            String vNetworkCode = vNetwork.getId();
            boolean vUnplugStatus = unplugNetwork(vNetwork);
            // The status is evaluated before the &&, so every network is unplugged even after a
            // failure. An empty map returns true.
            vRet = vRet && vUnplugStatus;
        }
        return vRet;
    }

    /**
     * Obtain the table mapping the sez to their field for the given network.
     *
     * @param aNetworkId
     * @return The HashMap table mapping the sez's code to the corresponding Sez instance.
     */
    public HashMap<String, Sez> getSezMap(String aNetworkId) {
        HashMap<String, Sez> vRet = null;
        HashMap<String, Network> vNetworkMap = getNetworkMap();
        Network vNet = vNetworkMap.get(aNetworkId);
        if (vNet != null) {
            // Returns the network's own map and not a copy, so callers changing it change the
            // network.
            vRet = vNet.getNetworkStructure();
        }
        return vRet;
    }

    /**
     * Obtain the table mapping the fields to their sub for the given network and sez.
     *
     * @param aNetworkId
     * @param aSezId
     * @return The HashMap table mapping the sub's code to the corresponding Sub instance.
     */
    public HashMap<String, Sub> getSubMap(String aNetworkId, String aSezId) {
        HashMap<String, Sub> vRet = null;
        HashMap<String, Sez> vSezTable = getSezMap(aNetworkId);
        if (vSezTable != null) {
            Sez vSez = vSezTable.get(aSezId);
            if (vSez != null) {
                vRet = vSez.getSubTable();
            }
        }
        return vRet;
    }
    /**
     * Obtain the sez mapped with the given network and sez ids.
     *
     * @param aNetworkId
     * @param aSezId
     * @return
     */
    public Sez getSez(String aNetworkId, String aSezId) {
        Sez vRet = null;
        HashMap<String, Sez> vSezTable = getSezMap(aNetworkId);
        if (vSezTable != null) {
            vRet = vSezTable.get(aSezId);
        }
        return vRet;
    }

    /**
     * Obtain the sub mapped with the given network, sez and sub ids.
     *
     * @param aNetworkId
     * @param aSezId
     * @param aSubId
     * @return
     */
    public Sub getSub(String aNetworkId, String aSezId, String aSubId) {
        Sub vRet = null;
        HashMap<String, Sub> vSubTable = getSubMap(aNetworkId, aSezId);
        if (vSubTable != null) {
            vRet = vSubTable.get(aSubId);
        }
        return vRet;
    }

    /**
     * Get the Sub by specifying the method name.
     *
     * @param aMethodName
     * @return Obtain the first sub which contains as method the one given as parameter.
     * Returns null if none has been found.
     */
    public Sub getSubFromMethod(String aMethodName) {
        Sub vRet = null;
        ArrayList<Sub> vRetList = new ArrayList<Sub>();
        HashMap<String, Network> vNetMap = getNetworkMap();
        Iterator<Map.Entry<String, Network>> vNetIter = vNetMap.entrySet().iterator();
        while (vNetIter.hasNext()) {
            Map.Entry<String, Network> vNetEntry = vNetIter.next();
            Network vNet = vNetEntry.getValue();
            // This assumes every network, sez and sub has a structure, a sub table and a met
            // table. A null at any level throws NullPointerException, and so does a null
            // aMethodName once any sub is reached.
            Iterator<Map.Entry<String, Sez>> vSezIter = vNet.getNetworkStructure().entrySet().iterator();
            while (vSezIter.hasNext()) {
                Map.Entry<String, Sez> vSezEntry = vSezIter.next();
                Sez vSez = vSezEntry.getValue();
                Iterator<Map.Entry<String, Sub>> vSubIter = vSez.getSubTable().entrySet().iterator();
                while (vSubIter.hasNext()) {
                    Map.Entry<String, Sub> vSubEntry = vSubIter.next();
                    Sub vSub = vSubEntry.getValue();
                    // Only the "Value" cell of row 0 is compared, ignoring case.
                    String vMethod = vSub.getMet().getMetTable().getValueForCell(0, "Value");
                    if (aMethodName.equalsIgnoreCase(vMethod)) {
                        vRetList.add(vSub);
                    }
                }
            }
        }
        // Duplicate matches are only logged. Since the search runs over HashMaps, which of the
        // duplicates ends up being returned first is not defined.
        if (vRetList.size() > 1) {
            ArrayList<String> vSubCodeList = new ArrayList<String>();
            Iterator<Sub> vIterator = vRetList.iterator();
            while (vIterator.hasNext()) {
                Sub vSub = vIterator.next();
                vSubCodeList.add(vSub.getId());
            }
            LogManager.log(LogManager.LOGGER.WSPSPI, "Trovati Alias multipli: " + aMethodName + " - " + vSubCodeList.toString());
        }
        vRet = (vRetList.isEmpty()) ? null : vRetList.get(0);
        return vRet;
    }
    /**
     * Obtain the object state
     *
     * @return
     */
    public boolean isInitialized() {
        return iIsInitialized;
    }
}
