package Telbetix.smeui.loa38;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.loa38.datastructure.Network;
import Telbetix.smeui.loa38.datastructure.Sez;
import Telbetix.smeui.loa38.datastructure.Sub;
import Telbetix.smeui.loa38.interaction.UILOA38ConnectorInterface;
import Telbetix.smeui.loa38.interaction.UILOA38Event;
import Telbetix.smeui.loa38.interaction.UILOA38EventForwarder;
import Telbetix.smeui.loa38.interaction.UILOA38EventListener;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;

// The UILOA38Framework is the "core" of the LOA38 protocol implementation.
// It keeps track of all the networks, Sezs, Subs, connectors and event listeners
@Deprecated
public class UILOA38Framework implements UILOA38EventListener, UILOA38EventForwarder {

	// The Function enumeration stores all the functions used in this package.
	public enum Function {
		// This returns a list with all the networks
		NET_LIST("F(TRE;LOA38_SE;LIS.GRU ) 1(V3;LSE;%s)"),
		SEZ_CLS("F(EXB;LOA38_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A38.CLSSEZ)) INPUT()"),
		SEZ_CNF("F(EXB;LOA38_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A38.CNFSEZ)) INPUT()"),
		SEZ_LIST("F(EXB;LOA38_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::SEZ)) INPUT()"),
		SUB_LIST("F(EXB;LOA38_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::SUB)) INPUT()"),
		SUB_MSG("F(EXB;LOA38_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A38.MSGOGG)) INPUT()"),
		SUB_MET("F(EXB;LOA38_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A38.SUBMET)) INPUT()"),
		SUB_VAR("F(EXB;LOA38_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A38.SUBVAR)) INPUT()"),
		// Sends a message (event) from the given source
		EVT_FWD("F(EXB;LOA38_SE;SND.MSG) 1(%s;%s;%s) INPUT(MSG(%s))");

		// This holds the raw function (a String with formatting characters)
		String iFun;

		// The constructor: it initializes the iFun property
		Function(String aFunction) {
			iFun = aFunction;
		}

		// Returns the raw function, without any special formatting
		public String getFunction() {
			return iFun;
		}

		// Applies the inputs to the raw function and returns
		// the configured (formatted) function
		public String getConfiguratedFunction(Object... args) {
			String vRet = iFun;
			if (args != null) {
				// The raw text is returned only when args is null. Otherwise every %s needs a
				// matching argument: EVT_FWD takes four, all others one, and too few throws
				// MissingFormatArgumentException.
				vRet = String.format(getFunction(), args);
			}
			return vRet;
		}
	}

	HashMap<String, UILOA38ConnectorInterface> iFieldConnectorList = new HashMap<String, UILOA38ConnectorInterface>();
	HashMap<String, Network> iNetworkMap = new HashMap<String, Network>();
	HashMap<String, File> iResponseTable = new HashMap<String, File>();
	private boolean iIsInitialized = false;

	// The initialization method. In here, we retrieve all the networks
	// and initialize each of them. Returns true if at least one network
	// was initialized.
	public boolean init() {
		String vServerCode = "";
		boolean vReturn = false;

		// Reading the server code: it is passed to NET_LIST to select the networks
		if (MainApplication.getLoocupServer() != null) {
			vServerCode = MainApplication.getLoocupServer().getServerName();
			if (vServerCode == null) {
				// A missing server name becomes "", so NET_LIST is called with an empty third
				// parameter.
				vServerCode = "";
			}
		}
		if (MainApplication.getLoocupServer() == null) {
			LogManager.warn(LogManager.LOGGER.A38, "LOA38Framework inizio attivazione tutte le reti: NON ATTIVA MODALITA' SERVER.");
		} else {
			if (StringUtility.isNotEmpty(vServerCode)) {
				LogManager.info(LogManager.LOGGER.A38, "LOA38Framework inizio attivazione reti per TelbetixProvider: " + vServerCode);
			} else {
				LogManager.warn(LogManager.LOGGER.A38, "LOA38Framework inizio attivazione tutte le reti: PRESENTI VARIABILI A38_xxx");
			}
		}

		// Construction and execution of the function NET_LIST
		String vFun = Function.NET_LIST.getConfiguratedFunction(vServerCode);
		UIFunInputStructure vStruct = UIFunInputStructure.getFunInputStructure(vFun);
		String vList = UIXmlProvider.readXml(vStruct);

		// Converting the XML to a List of <Element>s. Thus, getting
		// the root element, searching for <Oggetto> tags and wrapping
		// everything into an ArrayList
		Document vNetworksDocument = UIXmlUtilities.buildDocumentFromXmlString(vList);
		// Only direct children of the root named Oggetto are read. Deeper or differently named
		// elements are ignored.
		ArrayList<Element> vNetworksList = new ArrayList<Element>(vNetworksDocument.getRootElement().elements("Oggetto"));

		if (vNetworksList != null && !vNetworksList.isEmpty()) {
			Element vNetworkXmlElement;
			Iterator<Element> vNetworksIter = vNetworksList.iterator();
			while (vNetworksIter.hasNext()) {
				vNetworkXmlElement = vNetworksIter.next();

				// Converting every <Oggetto> into an Oggetto and reading
				// the network code and description from it
				Oggetto vNetworkDataObj = UIXmlUtilities.oggettoFromXmlElement(vNetworkXmlElement);
				if (vNetworkDataObj != null) {
					String vNetworkType = vNetworkDataObj.getTipo();
					String vNetworkPar = vNetworkDataObj.getParametro();
					String vCodice = vNetworkDataObj.getCodice();
					String vDesc = vNetworkDataObj.getDescrizione();

					LogManager.log(LogManager.LOGGER.A38, "Trovata rete " + vCodice + " - " + vDesc);
					Network vNetwork = new Network();
					try {
						// Only successfully initialized networks are registered
						if (vNetwork.init(this, vCodice, vDesc)) {
							// A later network with the same code replaces the earlier one in the
							// map.
							getNetworkMap().put(vCodice, vNetwork);
							vReturn = true;
						} else {
							LogManager.error("Errore di inizializzazione del Network A38 con codice: " + vCodice);
						}
					} catch (Exception e) {
						LogManager.error("Errore di inizializzazione del Network A38 con codice: " + vCodice, e);
					}
				}
			}
		}
		// The framework counts as initialized when at least one network has registered. A run
		// where every network fails leaves it false.
		iIsInitialized = vReturn;
		LogManager.log("A38", "Fine inizializzazione Network A38, esito: "+iIsInitialized);
		return vReturn;
	}

	// Called by implementations of UILOA38EventListener. The event's data table
	// is turned into a list of key(value) pairs separated by spaces, which is
	// forwarded as the input of the source SUB. Returns the response.
	@Override
	public String fieldEventPerformed(UILOA38Event aEvent) {
		String vRet = null;
		HashMap<String, String> vTable = aEvent.getDataTable();
		Iterator<String> vKeys = vTable.keySet().iterator();
		String vSourceSubId = aEvent.getSourceSubId();
		String vInputToAs400 = "";
		while (vKeys.hasNext()) {
			String vKey = vKeys.next();
			String vValue = vTable.get(vKey);
			// Builds pairs such as {A=1, B=2} -> "A(1) B(2)", with no trailing space. The order
			// follows HashMap iteration, not insertion, and a null value is written as "A(null)".
			vInputToAs400 = vInputToAs400.concat(vKey + "(" + vValue + ")");
			if (vKeys.hasNext()) {
				vInputToAs400 = vInputToAs400.concat(" ");
			}
		}
		LogManager.debug(LogManager.LOGGER.A38, "Preparato INPUT(" + vInputToAs400 + ") per SUB " + vSourceSubId);
		// The event always goes out as source type SE, parameter SUB, so EVT_FWD becomes
		// "1(SE;SUB;<subId>) INPUT(MSG(<pairs>))".
		vRet = forwardEventToDestination("SE", "SUB", vSourceSubId, vInputToAs400);
		return vRet;
	}

	// Returns the UILOA38ConnectorInterface which is associated with the aId subject
	public UILOA38ConnectorInterface getFieldConnector(String aId) {
		return getFieldConnectorList().get(aId);
	}

	// Instantiates and registers a class which implements the
	// UILOA38ConnectorInterface with aId id
	public boolean addFieldConnector(String aId, String aGeneratorClass) {
		boolean vResult = false;
		Class vGeneratorClass;
		UILOA38ConnectorInterface vEventGenerator;
		if (StringUtility.isNotEmptyString(aGeneratorClass)) {
			try {
				vGeneratorClass = Class.forName(aGeneratorClass);
				// newInstance needs an accessible no-argument constructor. A class that does not
				// implement the interface fails on the cast and is caught, so nothing is
				// registered.
				vEventGenerator = (UILOA38ConnectorInterface) vGeneratorClass.newInstance();
				// The connector is stored before this framework subscribes as its listener.
				// Registering an existing id replaces the map entry but does not detach the old
				// connector's listener.
				getFieldConnectorList().put(aId, vEventGenerator);
				vEventGenerator.addEventListener(this);
				vResult = true;
			} catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
				LogManager.error("Errore nella creazione istanza di classe: " + aGeneratorClass, exc);
			}
		}
		return vResult;
	}

	public HashMap<String, UILOA38ConnectorInterface> getFieldConnectorList() {
		return iFieldConnectorList;
	}

	public void setFieldConnectorList(HashMap<String, UILOA38ConnectorInterface> aFieldConnectorList) {
		iFieldConnectorList = aFieldConnectorList;
	}

	public HashMap<String, Network> getNetworkMap() {
		return iNetworkMap;
	}

	// Forwards an event to the Telbetix side. This code does the following:
	// 1- Prepare the function EVT_FWD, with aInputData as MSG, and call it
	// 2- Write the response into a temporary XML file
	// 3- Register the file into the response table, which has the function as key
	@Override
	public String forwardEventToDestination(String aSourceTipo, String aSourcePar, String aSourceCod, String aInputData) {
		String vRet = null;
		String vFun = Function.EVT_FWD.getConfiguratedFunction(aSourceTipo, aSourcePar, aSourceCod, aInputData);
		// When the formatted function fails the syntax check, nothing is sent, no file is written
		// and null is returned.
		if (UIFunctionDecoder.isValidSyntaxFormat(vFun)) {
			UIFunInputStructure vStruct = UIFunInputStructure.getFunInputStructure(vFun);
			vRet = UIXmlProvider.readXml(vStruct);
			File vResponseFile = FileUtility.getFile(
				FileUtility.getLoocupTempFolderPath(MainGuiFrame.getServerSessionID(), "A38"),
				System.currentTimeMillis() + ".xml");
			UIXmlUtilities.buildXmlFileFromDocument(
				UIXmlUtilities.buildDocumentFromXmlString(vRet),
				vResponseFile);
			// The key is the whole formatted function text, so sending the same event again
			// replaces the earlier file in the table.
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
		// HashMap.put returns the file previously stored under this key, or null if there was
		// none.
		return getResponseTable().put(aKey, aResponseFile);
	}

	// Unplugs the Sez through its connector; a Sez without connector counts as unplugged
	public boolean unplugSez(Sez aSez) {
		boolean vRet = false;
		// A null Sez returns false, which makes the whole network result false.
		if (aSez != null) {
			UILOA38ConnectorInterface vConnector = getFieldConnector(aSez.getId());
			if (vConnector != null) {
				vRet = vConnector.unplug();
			} else {
				// A Sez with no registered connector has nothing to detach, so it is reported as
				// unplugged.
				vRet = true;
			}
		}
		return vRet;
	}

	// This unplugs a Network and its Sezs one by one
	public boolean unplugNetwork(Network aNet) {
		boolean vRet = false;
		if (aNet != null) {
			// A known network with no Sezs, or one whose id is not in the network map, still
			// counts as fully unplugged. Only a null network returns false.
			vRet = true;
			HashMap<String, Sez> vStructure = getSezMap(aNet.getId());
			if (vStructure != null) {
				// Iterating all the Sezs and unplugging them
				Iterator<String> vKeysEnum = vStructure.keySet().iterator();
				while (vKeysEnum.hasNext()) {
					String vKey = vKeysEnum.next();
					Sez vSez = vStructure.get(vKey);
					boolean vUnplugStatus = unplugSez(vSez);
					// unplugSez is called before the && on purpose, so every Sez is unplugged even
					// after an earlier one has failed. Written as vRet && unplugSez(vSez),
					// short-circuiting would skip the remaining Sezs.
					vRet = vRet && vUnplugStatus;
				}
			}
		}
		return vRet;
	}

	// Iterates all the networks and unplugs them all (see unplugNetwork)
	public boolean unplugAll() {
		// With no networks registered this returns true.
		boolean vRet = true;
		HashMap<String, Network> vNetworkMap = getNetworkMap();

		Iterator<String> vKeysEnum = vNetworkMap.keySet().iterator();
		while (vKeysEnum.hasNext()) {
			String vKey = vKeysEnum.next();
			Network vNetwork = vNetworkMap.get(vKey);

			String vNetworkDes = vNetwork.getName();
			String vNetworkKey = vNetwork.getId();
			boolean vUnplugStatus = unplugNetwork(vNetwork);
			vRet = vRet && vUnplugStatus;
		}
		return vRet;
	}

	// Returns the Sez map of the given network, or null if the network is unknown
	public HashMap<String, Sez> getSezMap(String aNetworkId) {
		HashMap<String, Sez> vRet = null;
		HashMap<String, Network> vNetworkMap = getNetworkMap();
		Network vNet = vNetworkMap.get(aNetworkId);
		if (vNet != null) {
			vRet = vNet.getNetworkStructure();
		}
		return vRet;
	}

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

	public Sez getSez(String aNetworkId, String aSezId) {
		Sez vRet = null;
		HashMap<String, Sez> vSezTable = getSezMap(aNetworkId);
		if (vSezTable != null) {
			vRet = vSezTable.get(aSezId);
		}
		return vRet;
	}

	public Sub getSub(String aNetworkId, String aSezId, String aSubId) {
		Sub vRet = null;
		HashMap<String, Sub> vSubTable = getSubMap(aNetworkId, aSezId);
		if (vSubTable != null) {
			vRet = vSubTable.get(aSubId);
		}
		return vRet;
	}

	public boolean isInitialized() {
		return iIsInitialized;
	}

	// This one uses the network code to find and return the corresponding one
	public Network getNetwork(String aNetworkId) {
		Network vRet = null;
		HashMap<String, Network> vNetworkTable = getNetworkMap();
		if (vNetworkTable != null) {
			vRet = vNetworkTable.get(aNetworkId);
		}
		return vRet;
	}
}
