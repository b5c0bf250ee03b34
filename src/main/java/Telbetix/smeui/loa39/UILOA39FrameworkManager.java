/*
 * Exposes an LOA39 framework to the UI through one text dispatcher. executeFun reads the method
 * code of an incoming fun, queries or drives the framework for networks, Sez and Sub entries,
 * their connectors and stored responses, and renders the result as grid or tree XML. A single
 * lazily created manager holds the framework, and init must run first: while the framework is
 * absent or not initialized, executeFun answers only with an error grid. init also sets the shared
 * exchange folder. The public lookup and unplug methods pass straight through to the framework.
 */
package Telbetix.smeui.loa39;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.loa39.datastructure.Network;
import Telbetix.smeui.loa39.datastructure.Sez;
import Telbetix.smeui.loa39.datastructure.Sub;
import Telbetix.smeui.loa39.interaction.UILOA39ConnectorInterface;
import Telbetix.smeui.loa39.interaction.datastructure.LOA39ConnectorInput;
import Telbetix.smeui.loa39.interaction.datastructure.LOA39ConnectorResponse;
import Telbetix.smeui.loa39.utility.Utilities;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidatastructure.uitreexml.UITreeNode;
import Telbetix.smeui.uidatastructure.uitreexml.UITreeXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UILOA39FrameworkManager {

	/**
	 * Method codes in dotted form; each constant's name is its code with the dot replaced by an
	 * underscore. executeFun matches several other codes, such as SUB.FUN or UNP.ALL, as plain
	 * string literals that have no constant here.
	 */
	public static enum Method {
		NTW_LST("NTW.LST"),
		NTW_TRE("NTW.TRE"),
		SEZ_LST("SEZ.LST"),
		SEZ_ATR("SEZ.ATR"),
		SUB_LST("SUB.LST"),
		SUB_MET("SUB.MET"),
		SUB_VAR("SUB.VAR"),
		SUB_MSG("SUB.MSG"),
		EVT_RSP("EVT.RSP"),
		SND_PNG("SND.PNG");

		private String iMethod;

		private Method(String aMethod) {
			iMethod = aMethod;
		}

		public String getMethod() {
			return iMethod;
		}

		/**
		 * Matches the dotted code case-insensitively, so "ntw.lst" gives NTW_LST. Returns null for
		 * null text or text with no matching code, where valueOf would compare against the
		 * constant name and throw instead.
		 */
		public static Method fromString(String text) {
	        if (text != null) {
	          for (Method b : Method.values()) {
	            if (text.equalsIgnoreCase(b.iMethod)) {
	              return b;
	            }
	          }
	        }
	        return null;
	    }		
	}

	/**
	 * Exchange folder SME.IFS/SMEDOC/LOA39, resolved by init. It is null until init reaches that
	 * step and stays null if the file lookup returns none.
	 */
	public static File DESTINATION_FOLDER = null;

	private static UILOA39FrameworkManager iManager = null;
	private UILOA39Framework iFramework;

	private UILOA39FrameworkManager() {
		
	}

	/**
	 * Creates the manager on the first call, and every later call returns that same instance. Its
	 * framework is replaced only by init or by the FMK.INI method.
	 */
	public static UILOA39FrameworkManager getInstance() {
		if (iManager == null) {
			iManager = new UILOA39FrameworkManager();
		}
		return iManager;
	}

	/**
	 * Returns false without building a framework when, outside server mode, PROVIDER_LOA39_ENABLED
	 * is not "true" in any case. It also returns false when the LOA39_SE program object is
	 * missing. Otherwise the result is whatever the new framework's own init reports.
	 */
	public boolean init() {
		if(!MainApplication.SERVER && !"true".equalsIgnoreCase(UIVariableManager.getVarValue("PROVIDER_LOA39_ENABLED"))) {
			LogManager.info(LogManager.LOGGER.ALL, "Manca variabile di attivazione " + "PROVIDER_LOA39_ENABLED" + "=true. Non inizializzo l'interfaccia LOA39.");
			return false;
		}

		// This existence check runs in server mode too; server mode skips only the variable check
		// above.
		if(!TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), "OJ", "*PGM", "LOA39_SE")) {
			LogManager.info(LogManager.LOGGER.ALL, "Manca il servizio LOA39_SE. Non posso inizializzare l'interfaccia LOA39.");
			return false;
		}

		String vDestFolder = UIVariableManager.getSolvedVarValue("SME.IFS") + File.separator + "SMEDOC" + File.separator + "LOA39";
		DESTINATION_FOLDER = FileUtility.getFile(vDestFolder, false, MainApplication.SERVER);
		// A failed folder lookup or mkdirs is only logged at debug level, and init goes on to
		// build the framework either way. mkdirs also returns false when the folder already
		// exists, so this message alone does not mean the folder is unusable.
		if(DESTINATION_FOLDER == null || !DESTINATION_FOLDER.mkdirs()) {
			LogManager.debug(LogManager.LOGGER.ALL, "Impossibile accedere alla cartella di scambio " + vDestFolder);
		}

		// Create the FrameWork
		iFramework = new UILOA39Framework();
		// iFramework is assigned before its init runs, so the manager keeps the new instance
		// whatever init returns.
		return iFramework.init();
	}

	/**
	 * Builds a tree whose only node is a root object carrying "root" in its last two fields.
	 */
	private UITreeXmlObject createTree() {

		UITreeXmlObject vXmlObject = new UITreeXmlObject();

		UITreeNode vTreeNode = new UITreeNode(new Oggetto("","","root", "root"));

		vXmlObject.setRoot(vTreeNode);

		return vXmlObject;
	}

	/**
	 * Compares the fun's method code case-insensitively and builds a grid or, for NTW.TRE only, a
	 * tree. After the branches, a non-null grid wins over a tree and is serialised with the fun
	 * string as its source. An unrecognised code, or a branch whose lookup finds nothing, leaves
	 * both null, and the method then returns null.
	 */
	public String executeFun(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {

		UIGridXmlObject vGrid = null;
		String vRet = null;
		UITreeXmlObject vTree = null;

		// If the framework is missing or not initialized, the error grid also shows the activation
		// variable and a live LOA39_SE existence test, so the cause is visible in the UI.
		if(getFramework() == null || !getFramework().isInitialized() ) {
			ArrayList<String[]> vErrorList = new ArrayList<>();
			vErrorList.add(new String[] {"*ERROR", "Framework nullo o non inizializzato"});
			vErrorList.add(new String[] {"Variabile " + "PROVIDER_LOA39_ENABLED", UIVariableManager.getVarValue("PROVIDER_LOA39_ENABLED")});
			vErrorList.add(new String[] {"Test esistenza servizio: " + "LOA39_SE", TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), "OJ", "*PGM", "LOA39_SE") + "" });
			UIGridXmlObject vErrorGrid = Utilities.getErrorTable(vErrorList);
			if(vErrorGrid != null) 
				vRet = vErrorGrid.getXml("Errore generico", aFunInputStructure.toString(), "", "");
			return vRet;
		}
			
		
		if(aFunInputStructure != null) {
			
			// Adds one row per network in HashMap iteration order, so rows are not sorted. The
			// code column prefixes the map key with LOA39_, so key 01 becomes LOA39_01; the other
			// two columns are the network id and name.
			if (Method.NTW_LST.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				HashMap<String, Network> vNetworkMap = getNetworkMap();
				vGrid = new UIGridXmlObject(new UIGridColumn[] {new UIGridColumn("COD", "Cod", "", "15", "O", "MBSCP_SET", "", ""),
						new UIGridColumn("NET","Network","","15","O", "","",""),
						new UIGridColumn("NAME","Name","","30","O", "","","")});

				Iterator<String> vKeysEnum = vNetworkMap.keySet().iterator();
				while(vKeysEnum.hasNext()) {
					String vKey = vKeysEnum.next();
					Network vNetwork = vNetworkMap.get(vKey);
					String vName = vNetwork.getName();
					String vId = vNetwork.getId();
					vGrid.addRow(new UIGridRow("","","",new String[] {"LOA39_" + vKey, vId, vName}));
				}
			} else if (Method.NTW_TRE.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				HashMap<String, Network> vNetworkMap = getNetworkMap();

				// Create the Tree
				vTree = new UITreeXmlObject();
				// The root label takes the environment from the current AS400 session.
				UITreeNode vTreeRoot = new UITreeNode(new Oggetto("","","Network", "Ambiente " +  MainGuiFrame.getAS400Session().getAmbiente()));
				
				vTree.setTitolo1("Network");
				vTree.setTitolo2("");
				vTree.setFun(aFunInputStructure.toString());
				vTree.setRoot(vTreeRoot);
				
				Iterator<String> vKeysEnum = vNetworkMap.keySet().iterator();
				while(vKeysEnum.hasNext()) {
					String vNetKey = vKeysEnum.next();
					Network vNetwork = vNetworkMap.get(vNetKey);
					String vNetName = vNetwork.getName();
					String vNetId = vNetwork.getId();

					// Network nodes use the same LOA39_ prefixed code as the NTW.LST rows.
					UITreeNode vNetNode = new UITreeNode(UIXmlUtilities.oggettoFromXmlElement(UIXmlUtilities.oggettoToXmlElement(vNetName,"MB", "SCP_SET", "LOA39_" + vNetKey, "Network " + vNetKey, "", false , "", false)));
					vTree.getRoot().getChildren().add(vNetNode);

					// Sez and Sub lookups go by the network id, not by the map key. A null map
					// leaves the current node without children, and the loop moves on to the next
					// entry.
					HashMap<String, Sez> vSezMap = getSezMap(vNetId);
					if(vSezMap == null) continue; 
					
					Iterator<String> vSezKeysEnum = vSezMap.keySet().iterator();
					while(vSezKeysEnum.hasNext()) {
						String vSezKey = vSezKeysEnum.next();
						Sez vSez = vSezMap.get(vSezKey);
						String vSezName = vSez.getName();
						String vSezId = vSez.getId();

						UITreeNode vSezNode = new UITreeNode(UIXmlUtilities.oggettoFromXmlElement(UIXmlUtilities.oggettoToXmlElement(vSezName, "SE", "SEZ.A39",  vSezKey, "Sez. " + vSezName, "", false , "", false)));
						vNetNode.getChildren().add(vSezNode);

						HashMap<String, Sub> vSubMap = getSubMap(vNetId, vSezId);
						if(vSubMap == null) continue; 
						
						Iterator<String> vSubKeysEnum = vSubMap.keySet().iterator();
						while(vSubKeysEnum.hasNext()) {
							String vSubKey = vSubKeysEnum.next();
							Sub vSub = vSubMap.get(vSubKey);
							String vSubName = vSub.getName();
							String vSubId = vSub.getId();

							// Sub nodes are the only level built with the boolean argument true.
							// Their first argument is the network name, and their text reuses the
							// "Sez. " prefix with the Sub name.
							UITreeNode vSubNode = new UITreeNode(UIXmlUtilities.oggettoFromXmlElement(UIXmlUtilities.oggettoToXmlElement(vNetName, "SE", "SUB.A39",  vSubKey, "Sez. " + vSubName, "", true , "", false)));
							vSezNode.getChildren().add(vSubNode);
						}
					}
				}

			} else if (Method.SEZ_LST.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				// Object code 1 is used as the network id. A null Sez map yields a grid with its
				// columns and no rows.
				String vNetworkName = aFunInputStructure.getCodiceOggetto1();
				
				HashMap<String, Sez> vStructure = getSezMap(vNetworkName);
				vGrid = new UIGridXmlObject(new UIGridColumn[] {new UIGridColumn("COD", "Cod", "", "15", "O", "", "", ""),
						new UIGridColumn("SEZ", LangManager.getMsgDef("MSG.0492", "Sezione"),"","15","O", "","",""),
					new UIGridColumn("NAME","Name","","30","O", "","","")});
				if(vStructure != null) {
					Iterator<String> vKeysEnum = vStructure.keySet().iterator();
					while(vKeysEnum.hasNext()) {
						String vKey = vKeysEnum.next();
						Sez vSez = vStructure.get(vKey);
						String vName = vSez.getName();
						String vId = vSez.getId();
						vGrid.addRow(new UIGridRow("","","",new String[] {vKey, vId, vName}));
					}
				}
			} else if (Method.SUB_LST.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				// Object codes 1 and 2 select network and Sez. A null Sub map gives a header-only
				// grid, as in SEZ.LST.
				String vNetworkName = aFunInputStructure.getCodiceOggetto1();
				String vSezName = aFunInputStructure.getCodiceOggetto2();

				HashMap<String, Sub> vSubTable = getSubMap(vNetworkName, vSezName);
				vGrid = new UIGridXmlObject(new UIGridColumn[] {new UIGridColumn("COD", "Cod", "", "15", "O", "", "", ""),
						new UIGridColumn("SUB",LangManager.getMsgDef("MSG.0989", "Subsezione"),"","15","O", "","",""),
					new UIGridColumn("NAME","Name","","30","O", "","","")});
				if(vSubTable != null) {
					Iterator<String> vKeysEnum = vSubTable.keySet().iterator();
					while(vKeysEnum.hasNext()) {
						String vKey = vKeysEnum.next();
						Sub vSub = vSubTable.get(vKey);
						String vName = vSub.getName();
						String vId = vSub.getId();
						vGrid.addRow(new UIGridRow("","","",new String[] {vKey, vId, vName}));
					}
				}
			} else if ("SUB.FUN".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				// SUB.FUN and SUB.MET set vRet here. Since vGrid is also non-null, the common step
				// after the branches builds the same XML again.
				String vNetworkName = aFunInputStructure.getCodiceOggetto1();
				String vSezName = aFunInputStructure.getCodiceOggetto2();
				String vSubName = aFunInputStructure.getCodiceOggetto3();
				Sub vSub = getSub(vNetworkName, vSezName, vSubName);
				if(vSub != null) {
					vGrid = vSub.getSubFun().getFunTable();
					if(vGrid != null)  {
						vRet = vGrid.getXml("", aFunInputStructure.toString(), vGrid.getTitolo1(), vGrid.getTitolo2());
					}
				}

			} else if ("SUB.MET".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				String vNetworkName = aFunInputStructure.getCodiceOggetto1();
				String vSezName = aFunInputStructure.getCodiceOggetto2();
				String vSubName = aFunInputStructure.getCodiceOggetto3();
				Sub vSub = getSub(vNetworkName, vSezName, vSubName);
				if(vSub != null) {
					vGrid = vSub.getMet().getMetTable();
					if(vGrid != null)  {
						vRet = vGrid.getXml("", aFunInputStructure.toString(), vGrid.getTitolo1(), vGrid.getTitolo2());
					}
				}
			} else if ("SUB.PRE".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				// The four pre/post branches resolve the Sub from object codes 1 to 3 and take one
				// of its tables. An unresolved Sub leaves vGrid null, and the call returns null.
				String vNetworkName = aFunInputStructure.getCodiceOggetto1();
				String vSezName = aFunInputStructure.getCodiceOggetto2();
				String vSubName = aFunInputStructure.getCodiceOggetto3();
				Sub vSub = getSub(vNetworkName, vSezName, vSubName);
				if(vSub != null) {
					vGrid = vSub.getSubPre().getPreTable();
				}
			} else if ("SUB.PST".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				String vNetworkName = aFunInputStructure.getCodiceOggetto1();
				String vSezName = aFunInputStructure.getCodiceOggetto2();
				String vSubName = aFunInputStructure.getCodiceOggetto3();
				Sub vSub = getSub(vNetworkName, vSezName, vSubName);
				if(vSub != null) {
					vGrid = vSub.getSubPost().getPostTable();
				}
			} else if ("SUB.PREV".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				String vNetworkName = aFunInputStructure.getCodiceOggetto1();
				String vSezName = aFunInputStructure.getCodiceOggetto2();
				String vSubName = aFunInputStructure.getCodiceOggetto3();
				Sub vSub = getSub(vNetworkName, vSezName, vSubName);
				if(vSub != null) {
					vGrid = vSub.getSubPre().getVar().getVarTable();
				}
			} else if ("SUB.PSTV".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				String vNetworkName = aFunInputStructure.getCodiceOggetto1();
				String vSezName = aFunInputStructure.getCodiceOggetto2();
				String vSubName = aFunInputStructure.getCodiceOggetto3();
				Sub vSub = getSub(vNetworkName, vSezName, vSubName);
				if(vSub != null) {
					vGrid = vSub.getSubPost().getVar().getVarTable();
				}
			} else if ("FMK.INI".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				// A fresh framework replaces the current one before its init runs, so the old
				// instance is dropped even when the new init fails. Either outcome is returned as
				// a one-row grid and logged to the WSPSPI logger.
				iFramework = new UILOA39Framework();
				if(iFramework.init()) {
					vGrid = new UIGridXmlObject(new UIGridColumn[] {new UIGridColumn("Cod", "Cod", "Cod", "30", "", "O", "", "", "", ""),
																	new UIGridColumn("Val", "Value", "Value", "999", "", "O", "", "", "", "")});
					vGrid.addRow(new UIGridRow("","","",new String[] {"*OK", "Inizializzazione interfaccia di esposizione dei Webservice effettuata"}));
					LogManager.info(LogManager.LOGGER.WSPSPI, "Inizializzazione interfaccia con i Webservice effettuata");
				} else {
					ArrayList<String[]> vErrorList = new ArrayList<>();
					vErrorList.add(new String[] {"*ERROR", "Inizializzazione interfaccia di esposizione dei Webservice fallita"});
					vGrid = Utilities.getErrorTable(vErrorList);
					LogManager.warn(LogManager.LOGGER.WSPSPI, "Inizializzazione interfaccia di esposizione dei Webservice fallita");
				}
			} else if ("SND.OUT".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				// Object codes 1 to 4 are the network, Sez, Sub and the method name passed to the
				// connector. The Sub is optional and only supplies the sub id. Without a resolved
				// Sez, no grid is built and the call returns null.
				String vNetworkName = aFunInputStructure.getCodiceOggetto1();
				String vSezName = aFunInputStructure.getCodiceOggetto2();
				String vSubName = aFunInputStructure.getCodiceOggetto3();
				String vSubMet = aFunInputStructure.getCodiceOggetto4();
				
				Sez vSez = getSez(vNetworkName, vSezName);
				Sub vSub = getSub(vNetworkName, vSezName, vSubName);

				if(vSez != null) {
					// The connector is looked up by Sez id, so every Sub under one Sez shares that
					// Sez's connector.
					UILOA39ConnectorInterface vAdapter = getFramework().getFieldConnector(vSez.getId());
					if(vAdapter != null) {
						LOA39ConnectorInput vInputStruct = new LOA39ConnectorInput();
						
						if(vSub != null) {
							vInputStruct.setSubId(vSub.getId());
						}
						String vMsgInput = aFunInputStructure.getInputValue("MSGOUT");
						// The parsed parameter list and the Met value are not used afterwards.
						// vSub is dereferenced here only when it was resolved.
						UIFunInputStructure.buildParamVarsList(vMsgInput);
						if(vSub != null) vSub.getMet().getValue("Name");
						
						LOA39ConnectorResponse vResp = vAdapter.invoke(vSubMet, vInputStruct);
						if(!vResp.isEmpty()) {
							// Columns are built from the first row's key order, each 255 wide and
							// named by the key. Each row's values are read in that row's own key
							// order. For example, a first row with keys A and B gives columns A
							// and B, and every row contributes its values in the order its own map
							// yields them.
							Iterator<HashMap<String, String>> vRowIter = vResp.getDataTable().iterator();
							HashMap<String, String> vFirstTable = vResp.getRow(0);
							Enumeration<String> vFieldNames = Collections.enumeration(new ArrayList<String>(vFirstTable.keySet()));
							ArrayList<String> vNames = new ArrayList<>();
							boolean vIsFirst = true;
							while(vRowIter.hasNext()) {
								HashMap<String, String> vRowElement  = vRowIter.next();
								if(vIsFirst) {
									Iterator<String> vFieldNameIter = vRowElement.keySet().iterator();
									ArrayList<UIGridColumn> vColumnList = new ArrayList<>(); 
									UIGridColumn vColumn = null;
									while(vFieldNameIter.hasNext()) {
										String vName = vFieldNameIter.next();
										String vCod = vName;
										String vTxt = vName;
										String vTooltipTxt = vName;
										String vOgg = "";

										vColumn = new UIGridColumn(vCod, vTxt, vTooltipTxt, "255", "O", vOgg, "", "", "", "");
										
										vColumnList.add(vColumn);
									}
									// The grid is created on the first row only, so the addRow
									// below always has a grid to add to.
									vGrid = new UIGridXmlObject(vColumnList.toArray(new UIGridColumn[vColumnList.size()]));
									vIsFirst = false;
								} 
								ArrayList<String> vValues = new ArrayList<>(); 
								Iterator<String> vFieldNameIter = vRowElement.keySet().iterator();
								while(vFieldNameIter.hasNext()) {
									String vName = vFieldNameIter.next();
									String vValue = vRowElement.get(vName);
									vValues.add(vValue);
								}
								vGrid.addRow(new UIGridRow("","","",vValues.toArray(new String[vValues.size()])));
							}
						} else {
							ArrayList<String[]> vErrorList = new ArrayList<>();
							// An error table starts from an empty list, and the message row is
							// added after it is built.
							vGrid = Utilities.getErrorTable(vErrorList);
							// This message reads the sub id, or the requested sub code when no Sub
							// was resolved.
							vGrid.addRow("","","",new String[] {LangManager.getMsgDef("MSG.0002", "Errore") ,LangManager.getMsgDef("MSG.0991", "Risposta vuota dal plugin %0", vSub != null ? vSub.getId() : vSubName)});
						}
					} else {
						ArrayList<String[]> vErrorList = new ArrayList<>();
						vGrid = Utilities.getErrorTable(vErrorList);
						// This branch is reached when the Sez resolved but no connector is
						// registered for its id; the message names that id.
						vGrid.addRow("","","",new String[] {LangManager.getMsgDef("MSG.0002", "Errore"),LangManager.getMsgDef("MSG.0992", "Adapter per Sez. %0 non trovato", vSez.getId())});
					}
				} 

				
				// Get the subsez
				// Get sez connector
				// Get parameters
				// Send the message to side -> with pgm name and parameters
				// Build the grid from response
			} else if (Method.SND_PNG.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo()) || "PLG.LST".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				// Create the grid
				vGrid = new UIGridXmlObject(new UIGridColumn[] {new UIGridColumn("KEY", "Key", "", "30", "O", "", "", "", "", ""),
						new UIGridColumn("VAL", "Value", "", "255", "O", "", "", "", "", "")});

				String vNetworkName = aFunInputStructure.getCodiceOggetto1();
				String vSezName  = aFunInputStructure.getCodiceOggetto2();

				// PLG.LST clears the Sez code, so it always pings a whole network or all networks,
				// never a single Sez.
				if("PLG.LST".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
					vSezName = "";
				}
				
				// An empty network code pings every Sez of every network. A network code alone
				// pings every Sez of that network, or adds a not-found row if the network is
				// unknown. Both codes ping just that Sez.
				if(StringUtility.isEmpty(vNetworkName)) {
					Set<String> networkKeys = getFramework().getNetworkMap().keySet();
					for(String networkKey : networkKeys) {
						Network vNetwork = getFramework().getNetworkMap().get(networkKey);
						pingNetwork(vNetwork, vGrid);
					}
				} else if(StringUtility.isEmpty(vSezName)) {
					Network vNetwork = getFramework().getNetworkMap().get(vNetworkName);
					if(vNetwork == null) {
						vGrid.addRow("","","",new String[] {LangManager.getMsgDef("MSG.0002", "Errore"),LangManager.getMsgDef("MSG.0993", "Network %0 non trovata", vNetworkName)});
					} else {
						pingNetwork(vNetwork, vGrid);
					}
				} else {
					pingSez(vNetworkName, vSezName, vGrid);
				}
			} else if ("UNP.PLG".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				// Unplugs the single Sez named by object codes 1 and 2 and reports one row: the
				// Sez id, the requested code, and the unplug result as "true" or "false". No row
				// is added when the network has no Sez map or the Sez is not found.
				String vNetworkName = aFunInputStructure.getCodiceOggetto1();
				String vSezName = aFunInputStructure.getCodiceOggetto2();

				HashMap<String, Sez> vStructure = getSezMap(vNetworkName);
				// Create the grid
				vGrid = new UIGridXmlObject(new UIGridColumn[] {new UIGridColumn("COD", "Cod", "", "15", "O", "", "", ""),
						new UIGridColumn("SEZ", LangManager.getMsgDef("MSG.0492", "Sezione"),"","15","O", "","",""),
						new UIGridColumn("STATUS", "Unplug", "", "5", "O", "", "", "")});
				if(vStructure != null) {
					Sez vSez = getSez(vNetworkName, vSezName);
					if(vSez != null) {
						String vId = vSez.getId();
						boolean vUnplugStatus = unplugSez(vSez);
						vGrid.addRow(new UIGridRow("","","",new String[] {vId, vSezName, Boolean.toString(vUnplugStatus)}));
					}
				}
			} else if ("UNP.ALL".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				// Unplugs every Sez of the network in map order. Here each row holds the Sez name
				// first, then its id, then the result.
				String vNetworkName = aFunInputStructure.getCodiceOggetto1();
				// Create the grid
				HashMap<String, Sez> vStructure = getSezMap(vNetworkName);
				vGrid = new UIGridXmlObject(new UIGridColumn[] {new UIGridColumn("COD", "Cod", "", "15", "O", "", "", ""),
						new UIGridColumn("SEZ", LangManager.getMsgDef("MSG.0492", "Sezione"),"","15","O", "","",""),
						new UIGridColumn("STATUS", "Unplug", "", "5", "O", "", "", "")});
				if(vStructure != null) {
					
					Iterator<String> vKeysEnum = vStructure.keySet().iterator();
					while(vKeysEnum.hasNext()) {
						String vKey = vKeysEnum.next();
						Sez vSez = vStructure.get(vKey);
						String vId = vSez.getId();
						boolean vUnplugStatus = unplugSez(vSez);
						vGrid.addRow(new UIGridRow("","","",new String[] {vSez.getName(), vId, Boolean.toString(vUnplugStatus)}));
					}
				}
			} else if (Method.EVT_RSP.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo())) {
				// Lists stored response files. Each key is a fun string that is parsed back so its
				// object code 1 can be compared with the requested code. An empty filter keeps
				// every entry. A key that does not parse is kept only when the filter is empty.
				UILOA39Framework vFrameWork = getFramework();
				HashMap<String, File> vResponseTable = vFrameWork.getResponseTable();
				vGrid = new UIGridXmlObject(new UIGridColumn[] {
						new UIGridColumn("RSP", "Response", "", "255", "O", "", "", ""),
						new UIGridColumn("FILP","Percorso","","255","O", "J7XML","",""),
						new UIGridColumn("FILN","Nome","","255","O", "","",""),
						new UIGridColumn("FILD","Folder","","255","O", "J6","","")});

				if(vResponseTable != null) {
					String vCodiceSub = aFunInputStructure.getCodiceOggetto(1);
					Iterator<String> vKeysEnum = vResponseTable.keySet().iterator();
					while(vKeysEnum.hasNext()) {
						String vKey = vKeysEnum.next();
						UIFunInputStructure vStruct = UIFunInputStructure.getFunInputStructure(vKey);
						if(StringUtility.isEmptyString(vCodiceSub) || ( vStruct != null && vStruct.getCodiceOggetto(1).equalsIgnoreCase(vCodiceSub)) ) {
							File vFile = vResponseTable.get(vKey);
							String vName = vFile.getName();
							String vParentPath = vFile.getParentFile().getAbsolutePath();
							// The row holds the key, the full path, the file name and the parent
							// folder path.
							vGrid.addRow(new UIGridRow("","","",new String[]{vKey, vFile.getAbsolutePath(), vName, vParentPath}));
						}
					}
				}
			}

			if(vGrid != null) {
				vRet = vGrid.getXml("", aFunInputStructure.toString(), vGrid.getTitolo1(), vGrid.getTitolo2());
			} else if (vTree != null) {
				vRet = vTree.getXml(); 
			}
		} else {
			// A null fun yields a generic error grid with "Fun nulla" as its source.
			ArrayList<String[]> vErrorList = new ArrayList<>();
			vErrorList.add(new String[] {"*ERROR", "Fun nulla"});
			UIGridXmlObject vErrorGrid = Utilities.getErrorTable(vErrorList);
			if(vErrorGrid != null) 
				vRet = vErrorGrid.getXml("Errore generico", "Fun nulla", "", "");
		}
		return vRet; 
	}

	/**
	 * Pings every Sez key of the network's structure, passing the network id as the network code.
	 * Each Sez adds exactly one row to the shared grid.
	 */
	private void pingNetwork(Network aNetwork, UIGridXmlObject aGrid) {
		
		Set<String> sezKeys = aNetwork.getNetworkStructure().keySet();
		for(String sezKey : sezKeys) {
			pingSez(aNetwork.getId(), sezKey, aGrid);				
		}
	}

	/**
	 * Adds one row per call: the Sez id with PING OK or PING ERROR from the connector's ping. If
	 * the Sez or its connector cannot be found, it adds an error row naming the requested Sez code
	 * instead. The response object only carries that single row to the loop below.
	 */
	private void pingSez(String aNetworkName, String aSezName, UIGridXmlObject aGrid) {

		
		LOA39ConnectorResponse vPingResponse = null;
		Sez vSez = getSez(aNetworkName, aSezName);
		if(vSez != null) {
			UILOA39ConnectorInterface vAdapter = getFramework().getFieldConnector(vSez.getId());
			if(vAdapter != null) {
				vPingResponse = new LOA39ConnectorResponse();
				HashMap<String, String> vRespTable = new HashMap<>();
				if(vAdapter.ping()) {
					vRespTable.put(vSez.getId(), "PING OK");
				} else {
					vRespTable.put(vSez.getId(), "PING ERROR");
				}
				vPingResponse.addRow(vRespTable);
			} 
		}
		
		if(vPingResponse != null) {
			Iterator<HashMap<String, String>> vIter = vPingResponse.getDataTable().iterator();
			while(vIter.hasNext()) {
				HashMap<String, String> vRow  = vIter.next();
				Iterator<Map.Entry<String, String>> it = vRow.entrySet().iterator();
			    while (it.hasNext()) {
			        Map.Entry<String, String> pair = it.next();
			        aGrid.addRow("","","",new String[] {pair.getKey(), pair.getValue()});
			    }	
			}	
		} else {
			aGrid.addRow("","","",new String[] {LangManager.getMsgDef("MSG.0002", "Errore") ,LangManager.getMsgDef("MSG.0992", "Adapter per Sez. %0 non trovato", aSezName)});
		}
	}
	
	/**
	 * Null until init or FMK.INI runs. Every pass-through below except unplugAll calls it without
	 * a null check.
	 */
	public UILOA39Framework getFramework() {
		return iFramework;
	}
	
	public HashMap<String, Sez> getSezMap(String aNetworkId) {
		return getFramework().getSezMap(aNetworkId);
	}

	public HashMap<String, Sub> getSubMap(String aNetworkId, String aSezId) {
		return getFramework().getSubMap(aNetworkId, aSezId);
	}
	
	public Sez getSez(String aNetworkId, String aSezId) {
		return getFramework().getSez(aNetworkId, aSezId);
	}

	public Sub getSub(String aNetworkId, String aSezId, String aSubId) {
		return getFramework().getSub(aNetworkId, aSezId, aSubId);
	}

	public HashMap<String, Network> getNetworkMap() {
		return getFramework().getNetworkMap();
	}

	public boolean unplugSez(Sez aSez) {
		return getFramework().unplugSez(aSez);
	}

	public boolean unplugNetwork(Network aNet) {
		return getFramework().unplugNetwork(aNet);
	}

	/**
	 * Returns true when no framework exists, since there is nothing to unplug.
	 */
	public boolean unplugAll() {
		if (getFramework() != null) {
			return getFramework().unplugAll();
		} 
		return true;
	}
}
