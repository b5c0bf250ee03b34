/*
 * Loads the networks assigned to the current lookup server by sending the NET_LIST function
 * through UIXmlProvider, parsing the returned XML and keeping each Network whose own init succeeds
 * in iNetworkMap, keyed by its code. Lookups then walk network, section and subcomponent maps, and
 * each lookup returns null as soon as a level is absent. Field connectors are created by
 * reflection, stored by id, and register this object as their event listener. The unplug methods
 * walk the same hierarchy and unplug the connector stored under each section's id, so init must
 * have filled the network map first.
 */
package Telbetix.smeui.wscspi;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.wscspi.datastructure.Network;
import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.wscspi.interaction.interfaces.SPIWsCConnectorInterface;
import Telbetix.smeui.wscspi.interaction.interfaces.SPIWsCEventInterface;
import Telbetix.smeui.wscspi.interaction.interfaces.SPIWsCEventListener;
import Telbetix.smeui.wscspi.interfaces.SPIWsCFrameworkInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class SPIWsCFramework implements SPIWsCEventListener, SPIWsCFrameworkInterface
{
	
	/**
	 * Each constant holds a function template whose %s placeholders are filled by position in
	 * getConfiguratedFunction. EVT_FWD takes four arguments and every other constant takes one.
	 */
	public enum Function
	{
		// 0 - Networks List
		NET_LIST(	"F(TRE;LOA38_SE;LIS.GRU ) 1(V3;LSE;%s)"),
		// 1 - Get field Connector
		SEZ_CLS(	"F(EXB;LOA38_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A38.CLSSEZ)) INPUT()"),
		// 2 - Get field Connector
		SEZ_HTP(	"F(EXB;LOA38_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A38.HTPSEZ)) INPUT()"),
		// 3 - Get field Connector
		SEZ_CNF(	"F(EXB;LOA38_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A38.CNFSEZ)) INPUT()"),
		// 4 - Sections List
		SEZ_LIST(	"F(EXB;LOA38_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::SEZ)) INPUT()"),
		// 5 - Subcomponents List
		SUB_LIST(	"F(EXB;LOA38_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::SUB)) INPUT()"),
		// 6 - Subcomponent Message
		SUB_MSG(	"F(EXB;LOA38_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A38.MSGOGG)) INPUT()"),
		// 7 - Subcomponent Methods
		SUB_MET(	"F(EXB;LOA38_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A38.SUBMET)) INPUT()"),
		// 8 - Subcomponent Variables List
		SUB_VAR(	"F(EXB;LOA38_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A38.SUBVAR)) INPUT()"),
		// 9 - Event forward to destination
		EVT_FWD("F(EXB;LOA38_SE;SND.MSG) 1(%s;%s;%s) INPUT(MSG(%s))");
		
		String iFun;
		
		private Function(String aFunction)
		{
			 iFun = aFunction;
		}
		
		public String getFunction()
		{
			return iFun;
		}
		
		/**
		 * A varargs call with no arguments passes an empty array, not null, so String.format still
		 * runs and throws MissingFormatArgumentException on a template containing %s. The raw
		 * template comes back only when null is passed explicitly. Example: NET_LIST with "" gives
		 * "F(TRE;LOA38_SE;LIS.GRU ) 1(V3;LSE;)".
		 */
		public String getConfiguratedFunction(Object ... args)
		{
			String vRet = iFun;
			if(args != null)
			{
				vRet = String.format(getFunction(), args);
			}
			return vRet;	
		}

	}
	

	/**
	 * unplugSez looks connectors up by section id, so a connector must be added under its
	 * section's id for it to be unplugged.
	 */
	HashMap<String, SPIWsCConnectorInterface> iFieldConnectorList = new HashMap<String, SPIWsCConnectorInterface>();
	HashMap<String, Network> iNetworkMap = new HashMap<String, Network>();
	/**
	 * addResponse keeps HashMap.put semantics: it returns the file previously stored under the
	 * key, or null.
	 */
	HashMap<String, File> iResponseTable = new HashMap<String, File>();
	
	/**
	 * Set at the end of init; it is true when at least one network was initialised and stored.
	 */
	private boolean iIsInitialized = false;
	
	public boolean init()
	{
		boolean vReturn = false;
		// The server code stays empty when there is no lookup server or its name is null. An empty
		// code asks for every network, as the comment below notes.
		String vServerCode = "";
		if(MainApplication.getLoocupServer() != null)
		{
			vServerCode = MainApplication.getLoocupServer().getServerName();
			if(vServerCode == null)
			{
				vServerCode = "";
			}
		}
		// The three branches only choose the log message; the request below is built the same way
		// in every case.
		if(MainApplication.getLoocupServer() == null)
		{
			LogManager.warn(LogManager.LOGGER.WSCSPI, "SPIWsCFramework inizio attivazione tutte le reti: NON ATTIVA MODALITA' SERVER.");
		}
		else if(StringUtility.isNotEmpty(vServerCode))
		{
			LogManager.info(LogManager.LOGGER.WSCSPI,"SPIWsCFramework inizio attivazione reti per TelbetixProvider: "+vServerCode);
		}
		else
		{
			LogManager.warn(LogManager.LOGGER.WSCSPI, "SPIWsCFramework inizio attivazione tutte le reti: PRESENTI VARIABILI A38_xxx");
		}
		
		
		// Carica le reti assegnate al provider (tutte se il codice e' vuoto)
		String vFun = Function.NET_LIST.getConfiguratedFunction(vServerCode);
		UIFunInputStructure vStruct = UIFunInputStructure.getFunInputStructure(vFun);
		String vList = UIXmlProvider.readXml(vStruct);
		// On a null reply or unparsable XML, init returns false before the flag is assigned, so
		// iIsInitialized keeps its previous value.
		if(vList == null)
		{
			LogManager.error(LogManager.LOGGER.WSCSPI, "SPIWsCFramework ERRORE Xml inizializzazione NULLO!");
			return vReturn;
		}
		Document vNetworksDocument = UIXmlUtilities.buildDocumentFromXmlString(vList);
		if(vNetworksDocument == null)
		{
			LogManager.error(LogManager.LOGGER.WSCSPI, "SPIWsCFramework ERRORE Xml inizializzazione NULLO!");
			return vReturn;
		}
		LogManager.debug(LogManager.LOGGER.WSCSPI, "SPIWsCFramework Xml inizializzazione:"+vList);
		
		// Leggo nodi di configurazione Elementi WSCSpi
		List<Element> vTempNetworksList = (vNetworksDocument.getRootElement()).elements("Oggetto");
		ArrayList<Element> vNetworksList = new ArrayList<Element>(vTempNetworksList);
		
		
		if((vNetworksList == null) || (vNetworksList.isEmpty()))
		{
			LogManager.warn(LogManager.LOGGER.WSCSPI, "Lista script assegnati al provider "+vServerCode+" vuota");
		}
		else
		{
			// This first pass gathers each element's Codice attribute, defaulting to "", for the
			// log line only; it does not affect which networks are built.
			String[] vGrpList = new String[vNetworksList.size()];
			int vI= 0;
			Iterator<Element> vIterator = vNetworksList.iterator();
			while(vIterator.hasNext())
			{
				Element vElement = vIterator.next();
				vGrpList[vI] = vElement.attributeValue("Codice", "");
				vI++;
			}
			LogManager.info(LogManager.LOGGER.WSCSPI, "Lista gruppi SPIWsCFramework:"+StringUtility.arrayToString(vGrpList, ","));
			
			Iterator<Element> vNetworksIter = vNetworksList.iterator();
			while(vNetworksIter.hasNext())
			{
				Element vNetworkXmlElement = vNetworksIter.next();
				
				// Elements that do not convert to an Oggetto are skipped without a log entry.
				Oggetto vNetworkDataObj = UIXmlUtilities.oggettoFromXmlElement(vNetworkXmlElement);
				if(vNetworkDataObj != null)
				{
					vNetworkDataObj.getTipo();
					vNetworkDataObj.getParametro();
					String vCodice = vNetworkDataObj.getCodice();
					String vDesc = vNetworkDataObj.getDescrizione();
					
					LogManager.log(LogManager.LOGGER.WSCSPI, "Trovata rete "+vCodice+" - "+vDesc);
					
					// Ora inizializzo
					Network vNetwork = new Network();
					try
					{
						// A false result or an exception logs the code and skips that network, and
						// the loop continues with the rest. If two elements share a code, the
						// later network replaces the earlier one in the map.
						boolean vInit = vNetwork.init(this, vCodice, vDesc);
						if(vInit)
						{
							getNetworkMap().put(vCodice, vNetwork);
							vReturn = true;
						}
						else
						{
							LogManager.error("Errore di inizializzazione del Network SPIWsC con codice: "+vCodice);
						}
					}
					catch(Exception exc)
					{
						LogManager.error("Errore di inizializzazione del Network SPIWsC con codice: "+vCodice, exc);
					}
				}
			}
		}
		iIsInitialized = vReturn;
		LogManager.log(LogManager.LOGGER.WSCSPI,"Fine inizializzazione Network SPIWsC, esito: "+iIsInitialized);
		
		return vReturn;
	}
	

	@Override
	public SPIWsCConnectorInterface getFieldConnector(String aId)
	{
		return getFieldConnectorList().get(aId);
	}
	
	/**
	 * The class is created through its no-argument constructor. A connector already stored under
	 * the same id is replaced without being unplugged. An empty class name returns false and
	 * stores nothing.
	 */
	@Override
	public boolean addFieldConnector(String aId, String aGeneratorClass)
	{
		boolean vResult = false;
		if(StringUtility.isNotEmptyString(aGeneratorClass))
		{
			try
			{
				Class vGeneratorClass = Class.forName(aGeneratorClass);
				SPIWsCConnectorInterface vEventGenerator = (SPIWsCConnectorInterface)vGeneratorClass.newInstance();
				// The connector is stored before it gets this as a listener, so it is already
				// findable by id when addEventListener runs.
				getFieldConnectorList().put(aId, vEventGenerator);
				vEventGenerator.addEventListener(this);
				vResult = true;
			}
			catch(ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException exc)
			{
				LogManager.error("Errore nella creazione istanza di classe: "+aGeneratorClass, exc);
			}
		}
		
		return vResult;
	}
	
	public HashMap<String, SPIWsCConnectorInterface> getFieldConnectorList()
	{
		return iFieldConnectorList;
	}

	/**
	 * Replacing the map changes what getFieldConnector and the unplug methods see from then on.
	 */
	public void setFieldConnectorList(HashMap<String, SPIWsCConnectorInterface> aFieldConnectorList)
	{
		this.iFieldConnectorList = aFieldConnectorList;
	}

	public HashMap<String, Network> getNetworkMap()
	{
		return iNetworkMap;
	}
	
	/**
	 * The source type, parameter and code fill the 1(...) part and the data goes into MSG(...).
	 * Example: ("A","B","C","x") gives "F(EXB;LOA38_SE;SND.MSG) 1(A;B;C) INPUT(MSG(x))". The
	 * method returns null when the formatted string fails the syntax check.
	 */
	public String forwardEventToDestination(String aSourceTipo, String aSourcePar, String aSourceCod, String aInputData)
	{
		String vRet = null;
		String vFun = Function.EVT_FWD.getConfiguratedFunction(
																aSourceTipo,
																aSourcePar,
																aSourceCod,
																aInputData);
		if(UIFunctionDecoder.isValidSyntaxFormat(vFun))
		{
			UIFunInputStructure vStruct = UIFunInputStructure.getFunInputStructure(vFun);
			vRet = UIXmlProvider.readXml(vStruct);
		}
		
		return vRet;
	}
	
	protected HashMap<String, File> getResponseTable()
	{
		return this.iResponseTable;
	}
	
	public File getResponse(String aKey)
	{
		return getResponseTable().get(aKey);
	}
	
	public File addResponse(String aKey, File aResponseFile)
	{
		return getResponseTable().put(aKey, aResponseFile);
	}
	
	/**
	 * A null section returns false. A section with no stored connector counts as unplugged and
	 * returns true.
	 */
	public boolean unplugSez(SezInterface aSez)
	{
		boolean vRet = false;
		if(aSez != null)
		{
			// Scollego il connettore della sezione, se presente
			SPIWsCConnectorInterface vConnector = getFieldConnector(aSez.getId());
			if(vConnector != null)
			{
				vRet = vConnector.unplug();
			}
			else
			{
				vRet = true;
			}
		}
		return vRet;
	}
	
	/**
	 * Sections are found through the network map by aNet's id, so a network missing from the map
	 * unplugs nothing and returns true. The result starts true and is ANDed with each section's
	 * result. unplugSez runs before the AND, so every section is attempted even after a failure.
	 */
	public boolean unplugNetwork(Network aNet)
	{
		boolean vRet = false;
		if(aNet != null)
		{
			vRet = true;
			HashMap<String, SezInterface> vStructure = getSezMap(aNet.getId());
			if(vStructure != null)
			{
				Iterator<String> vKeysEnum = vStructure.keySet().iterator();
				while(vKeysEnum.hasNext())
				{
					String vKey = vKeysEnum.next();
					SezInterface vSez = vStructure.get(vKey);
					boolean vUnplugStatus = unplugSez(vSez);
					vRet = vRet && vUnplugStatus;
				}
			}
		}
		return vRet;
	}
	
	/**
	 * An empty network map returns true. The result is false if any network reports a failed
	 * unplug, and every network is still attempted.
	 */
	public boolean unplugAll()
	{
		boolean vRet = true;

		HashMap<String, Network> vNetworkMap = getNetworkMap();
		Iterator<String> vKeysEnum = vNetworkMap.keySet().iterator();
		while(vKeysEnum.hasNext())
		{
			String vKey = vKeysEnum.next();
			Network vNetwork = vNetworkMap.get(vKey);
			vNetwork.getName();
			vNetwork.getId();
			
			boolean vUnplugStatus = unplugNetwork(vNetwork);
			vRet = vRet && vUnplugStatus;
		}
		return vRet;
	}

	/**
	 * Returns the network's live structure map, or null for an unknown network id.
	 */
	public HashMap<String, SezInterface> getSezMap(String aNetworkId)
	{
		HashMap<String, SezInterface> vRet = null;
		HashMap<String, Network> vNetworkMap = getNetworkMap();
		Network vNet = vNetworkMap.get(aNetworkId);
		if(vNet != null)
		{
			vRet = vNet.getNetworkStructure();
		}
		return vRet;
	}

	/**
	 * Returns null when either the network or the section is missing.
	 */
	public HashMap<String, SubInterface> getSubMap(String aNetworkId, String aSezId)
	{
		HashMap<String, SubInterface> vRet = null;
		HashMap<String, SezInterface> vSezTable = getSezMap(aNetworkId);
		if(vSezTable != null)
		{
			SezInterface vSez = vSezTable.get(aSezId);
			if(vSez != null)
			{
				vRet = vSez.getSubTable();
			}
		}
		return vRet;
	}
	
	public SezInterface getSez(String aNetworkId, String aSezId)
	{
		SezInterface vRet = null;
		HashMap<String, SezInterface> vSezTable = getSezMap(aNetworkId);
		if(vSezTable != null)
		{
			vRet = vSezTable.get(aSezId);
		}
		return vRet;
	}
	
	/**
	 * Chains getSubMap, so a missing network, section or subcomponent gives null.
	 */
	public SubInterface getSub(String aNetworkId, String aSezId, String aSubId)
	{
		SubInterface vRet = null;
		HashMap<String, SubInterface> vSubTable = getSubMap(aNetworkId, aSezId);
		if(vSubTable != null)
		{
			vRet = vSubTable.get(aSubId);
		}
		return vRet;
	}
	
	public boolean isInitialized()
	{
		return iIsInitialized;
	}
	
	/**
	 * Every event from a registered connector gets a null reply here.
	 */
	public String fieldEventPerformed(SPIWsCEventInterface aEvent)
	{
		return null;
	}
	
	
	
	/**
	 * Builds a text tree separated by CRLF, with one line per network, section indented by one tab
	 * and subcomponent by two. Null entries are left out, and iteration follows HashMap order.
	 */
	protected String printOut()
	{
		String vRet = "WSCSPI ************** ";
		HashMap<String, Network> vMap = getNetworkMap();
		Iterator<String> vKeyIter = vMap.keySet().iterator();
		while(vKeyIter.hasNext())
		{
			String vNetKey = vKeyIter.next();
			Network vNet = vMap.get(vNetKey);
			if(vNet != null)
			{
				vRet+="\r\nNet "+vNet.getName();
				HashMap<String, SezInterface> vSezMap = vNet.getNetworkStructure();
				Iterator<String> vSezKeyIter = vSezMap.keySet().iterator();
				while(vSezKeyIter.hasNext())
				{
					String vSezKey = vSezKeyIter.next();
					SezInterface vSez = vSezMap.get(vSezKey);
					if(vSez != null)
					{
						vRet+="\r\n\tSez "+vSez.getName();
						HashMap<String, SubInterface> vSubMap = vSez.getSubTable();
						Iterator<String> vSubKeyIter = vSubMap.keySet().iterator();
						while(vSubKeyIter.hasNext())
						{
							String vSubKey = vSubKeyIter.next();
							SubInterface vSub = vSubMap.get(vSubKey);
							if(vSub != null)
							{
								vRet+="\r\n\t\tSub "+vSub.getName();
							}
						}
					}
				}
			}
		}

		return vRet;
	}
	
}
