/*
 * Answers UI function requests against a web-service plugin framework and returns each answer as
 * an XML string. A lazily created singleton holds one SPIWsCFramework that init or the FMK.INI
 * method builds. Every lookup of networks, sections and subs goes through whichever instance is
 * current at the time. executeFun compares the request's method code, ignoring case, against a
 * fixed chain of codes. Each branch fills a grid or a tree document, which a shared final step
 * serializes, or sets the result string directly. Send methods gather input values from the
 * request and invoke the section's connector, then map its rows into grid columns or UiForm
 * elements.
 */
package Telbetix.smeui.wscspi;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidatastructure.uitreexml.UITreeNode;
import Telbetix.smeui.uidatastructure.uitreexml.UITreeXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.SezUnsupportedException;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.wscspi.datastructure.Network;
import Telbetix.smeui.wscspi.datastructure.interfaces.SezConfInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubConfInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubMessageInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;
import Telbetix.smeui.wscspi.interaction.interfaces.SPIWsCConnectorInterface;
import Telbetix.smeui.wscspi.utility.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Document;
import org.dom4j.Element;

public class SPIWsCFrameworkManager {

	/**
	 * Root folder for files that hold pointer-valued response fields. It is public and static and
	 * is not assigned in this class. SND.OUT checks it for null and keeps the raw value when it is
	 * unset.
	 */
	public static File DESTINATION_FOLDER = null;

	/**
	 * Single manager handed out by getInstance. It is created on the first call and is not reset
	 * in this class.
	 */
	private static SPIWsCFrameworkManager iManager;
	/**
	 * Holds networks, sections, subs and their connectors. It is null until init or FMK.INI
	 * assigns an instance, and FMK.INI replaces it entirely. Every lookup method reads it through
	 * getFramework, so lookups always see the latest instance.
	 */
	private SPIWsCFramework iFramework;

	/**
	 * Method codes named by constants. FMK.INI, SND.OUT, SND.PAY, PLG.LST, UNP.PLG and UNP.ALL
	 * have no constant and are matched as literals inside executeFun.
	 */
	public enum Method {

		/**
		 * Each constant stores the dotted code that arrives in the request's method field, for
		 * example SEZ_LST carries SEZ.LST.
		 */
		NTW_LST("NTW.LST"), NTW_TRE("NTW.TRE"), SEZ_LST("SEZ.LST"), SEZ_ATR("SEZ.ATR"), SEZ_CNF("SEZ.CNF"), SUB_LST(
				"SUB.LST"), SUB_MET("SUB.MET"), SUB_VAR("SUB.VAR"), SUB_MSG("SUB.MSG"), EVT_RSP("EVT.RSP"), SND_PNG(
						"SND.PNG");

		private String iMethod;

		private Method(String aMethod) {
			iMethod = aMethod;
		}

		public String getMethod() {
			return iMethod;
		}

		/**
		 * Linear scan over all constants comparing the dotted code while ignoring case, so
		 * "sez.lst" yields SEZ_LST. Null or unknown text returns null instead of throwing.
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
	 * Private so that the only instance comes from getInstance.
	 */
	private SPIWsCFrameworkManager() {
	}

	/**
	 * Creates the manager on the first call and returns that same object afterwards. It does not
	 * build the framework, so init must still run before executeFun can do real work.
	 */
	public static SPIWsCFrameworkManager getInstance() {
		if (iManager == null) {
			iManager = new SPIWsCFrameworkManager();
		}
		return iManager;
	}

	/**
	 * Builds the framework only when both checks pass, and returns false before touching
	 * iFramework when either fails. The variable check applies only on a client, where
	 * MainApplication.SERVER is false. There, PROVIDER_UIWSC_ENABLED must equal "true" in any
	 * letter case. Server processes skip that check and go straight to the LOA38_SE test.
	 */
	public boolean init() {
		if (!MainApplication.SERVER && !"true".equalsIgnoreCase(UIVariableManager.getVarValue("PROVIDER_UIWSC_ENABLED"))) {
			LogManager.info(LogManager.LOGGER.WSCSPI, "Manca variabile di attivazione PROVIDER_UIWSC_ENABLED=true. Non inizializzo l'interfaccia LOA38.");
			return false;
		}
		// The LOA38_SE program object must exist for the current client session. Without it, init
		// logs the reason and returns false.
		if (!TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), "OJ", "*PGM", "LOA38_SE")) {
			LogManager.info(LogManager.LOGGER.WSCSPI, "Manca il servizio LOA38_SE. Non posso inizializzare l'interfaccia LOA38.");
			return false;
		}
		String vDestFolder = UIVariableManager.getSolvedVarValue("SME.IFS") + File.separator + "SMEDOC" + File.separator + "SPIWSC";

		LogManager.info(LogManager.LOGGER.WSCSPI, "Costruisco infrastruttura LOA38 - WSCSPI: ");
		// iFramework is replaced before the new instance's init runs, so it holds the new instance
		// whatever init returns.
		iFramework = new SPIWsCFramework();
		boolean vRet = iFramework.init();
		if (vRet) {
			// The printed framework structure is logged only after a successful init.
			String vStruttura = iFramework.printOut();
			LogManager.info(LogManager.LOGGER.WSCSPI, "Costruita infrastruttura LOA38 - WSCSPI: ");
			LogManager.info(LogManager.LOGGER.WSCSPI, vStruttura);
		} else {
			LogManager.info(LogManager.LOGGER.WSCSPI, "Fallita costruzione infrastruttura LOA38 - WSCSPI");
		}
		return vRet;
	}

	private UITreeXmlObject createTree() {
		UITreeXmlObject vXmlObject = new UITreeXmlObject();
		UITreeNode vTreeNode = new UITreeNode(new Oggetto("", "", "root", "root"));
		vXmlObject.setRoot(vTreeNode);
		return vXmlObject;
	}

	/**
	 * Returns the XML answer for one request. It returns null when no branch produces output, for
	 * example on an unknown method code or when the tree service returns no document. Branches
	 * either fill vGrid or vTreeDoc for the shared final step, or set vRet directly. A string set
	 * directly survives only when vGrid stays null. When a branch also sets vGrid, the final step
	 * rewrites vRet from the grid.
	 */
	public String executeFun(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) throws SezUnsupportedException {
		String vRet = null;
		// Every method code, FMK.INI included, needs a non-null framework that reports itself
		// initialized. Otherwise the outer else answers with a diagnostic grid.
		if (getFramework() != null && getFramework().isInitialized()) {
			if (aFunInputStructure != null) {

				// Both stay null in branches that answer with a string, which lets the final step
				// keep that string unchanged.
				UIGridXmlObject vGrid = null;
				Document vTreeDoc = null;

				// One row per network, in the HashMap's iteration order, which is unsorted. The
				// code column gets the prefix UIWSC_, so a network key NET1 shows as UIWSC_NET1,
				// and that column carries the MBSCP_SET object type.
				if (Method.NTW_LST.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo())) {
					HashMap<String, Network> vNetworkMap = getNetworkMap();
					vGrid = new UIGridXmlObject(new UIGridColumn[] { //
							new UIGridColumn("COD", "Cod", "", "15", "O", "MBSCP_SET", "", ""), //
							new UIGridColumn("NET", "Network", "", "15", "O", "", "", ""), //
							new UIGridColumn("NAME", "Name", "", "30", "O", "", "", ""), //
					});
					for (Iterator<String> vKeysEnum = vNetworkMap.keySet().iterator(); vKeysEnum.hasNext();) {
						String vKey = vKeysEnum.next();
						Network vNetwork = vNetworkMap.get(vKey);
						String vName = vNetwork.getName();
						String vId = vNetwork.getId();
						vGrid.addRow(new UIGridRow("", "", "", new String[] { "UIWSC_" + vKey, vId, vName }));
					}
				} else if (Method.NTW_TRE.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo())) {
					// The network keys act as a filter for the tree read below. A top-level
					// element survives only if its Codice attribute is one of these keys.
					HashMap<String, Network> vNetworkMap = getNetworkMap();

					// The fixed function string is parsed by getFunInputStructure. A null parse,
					// or XML that cannot be built into a document, leaves vTreeDoc null, and the
					// answer is then null.
					String vFun = "F(TRE;LOA07_SE;LIS.EXP) 1(;GRU;) 2(;;) P(Scp(LOA38_) AuEx(1)  FGr() FSe() FSu()  Sscp(1) Ric(1))";
					UIFunInputStructure vStruct = UIFunInputStructure.getFunInputStructure(vFun);
					if (vStruct != null) {
						String vXml = UIXmlProvider.readXml(vStruct);
						vTreeDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
						if (vTreeDoc != null) {
							// The Oggetto elements are copied into a new list before the loop.
							// Detaching an element while iterating the element's own live list
							// would change that list mid-loop. An element without Codice compares
							// as the empty string.
							ArrayList<Element> vGroupElList = new ArrayList(vTreeDoc.getRootElement().elements("Oggetto"));
							for (Iterator<Element> iterator = vGroupElList.iterator(); iterator.hasNext();) {
								Element vElement = iterator.next();
								if (!vNetworkMap.keySet().contains(vElement.attributeValue("Codice", ""))) {
									vElement.detach();
								}
							}
							// The Service element is relabelled with a fixed service code and with
							// the caller's function text, so the filtered tree answers as this
							// request.
							vTreeDoc.getRootElement().element("Service").addAttribute("Servizio", "JA_00_52");
							vTreeDoc.getRootElement().element("Service").addAttribute("Funzione", aFunInputStructure.toString());
						}
					}

				} else if (Method.SEZ_LST.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo())) {
					// Object 1 carries the network key. When getSezMap yields null for it, the
					// grid keeps only its three headers. The section column title is localized
					// through MSG.0492 and falls back to Sezione.
					String vNetworkName = aFunInputStructure.getCodiceOggetto1();
					HashMap<String, SezInterface> vStructure = getSezMap(vNetworkName);
					vGrid = new UIGridXmlObject(new UIGridColumn[] { //
							new UIGridColumn("COD", "Cod", "", "15", "O", "", "", ""), //
							new UIGridColumn("SEZ", LangManager.getMsgDef("MSG.0492", "Sezione"), "", "15", "O", "", "", ""), //
							new UIGridColumn("NAME", "Name", "", "30", "O", "", "", ""), //
					});
					if (vStructure != null) {
						for (Iterator<String> vKeysEnum = vStructure.keySet().iterator(); vKeysEnum.hasNext();) {
							String vKey = vKeysEnum.next();
							SezInterface vSez = vStructure.get(vKey);
							String vName = vSez.getName();
							String vId = vSez.getId();
							vGrid.addRow(new UIGridRow("", "", "", new String[] { vKey, vId, vName }));
						}
					}

				} else if (Method.SEZ_ATR.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo())) {
					// Builds an attribute sheet for one section. It starts with fixed CLS rows for
					// the section's own properties and then adds one CNF row per configuration
					// key. Values are turned into text by concatenating with the empty string, so
					// a null object shows as the text null. A missing section leaves only the four
					// headers.
					String vNetworkName = aFunInputStructure.getCodiceOggetto1();
					String vSezName = aFunInputStructure.getCodiceOggetto2();
					SezInterface vSez = getSez(vNetworkName, vSezName);
					vGrid = new UIGridXmlObject(new UIGridColumn[] { //
							new UIGridColumn("ORI", "Origine", "", "15", "O", "", "", ""), //
							new UIGridColumn("COD", "Cod", "", "15", "O", "", "", ""), //
							new UIGridColumn("NAME", "Name", "", "30", "O", "", "", ""), //
							new UIGridColumn("VAL", "Value", "", "255", "O", "", "", ""), //
					});
					if (vSez != null) {

						vGrid.addRow(new UIGridRow("", "", "", new String[] { "CLS", "SEZ", "Sez", vSez.getId() }));
						vGrid.addRow(new UIGridRow("", "", "", new String[] { "CLS", "NAME", "Name", vSez.getName() }));
						vGrid.addRow(new UIGridRow("", "", "", new String[] { "CLS", "CLS", "Class", vSez.getPluginClass() }));
						vGrid.addRow(new UIGridRow("", "", "", new String[] { "CLS", "TYP", "Type", vSez.getType() + "" }));
						vGrid.addRow(new UIGridRow("", "", "", new String[] { "CLS", "TOG", "TOg", vSez.getTOgg() + "" }));
						vGrid.addRow(new UIGridRow("", "", "", new String[] { "CLS", "OGG", "Ogg", vSez.getOgg() + "" }));
						vGrid.addRow(new UIGridRow("", "", "", new String[] { "CLS", "PGM", "Pgm", vSez.getPgm() + "" }));
						vGrid.addRow(new UIGridRow("", "", "", new String[] { "CLS", "URL", "Url", vSez.getUrl() + "" }));
						vGrid.addRow(new UIGridRow("", "", "", new String[] { "CLS", "HMD", "HttpMode", vSez.getHttpMode() + "" }));
						vGrid.addRow(new UIGridRow("", "", "", new String[] { "CLS", "HAU", "HttpAuth", vSez.getHttpAuthMode() + "" }));
						vGrid.addRow(
								new UIGridRow("", "", "", new String[] { "CLS", "HUS", "HttpAuthUser", vSez.getHttpAuthUser() + "" }));
						vGrid.addRow(new UIGridRow("", "", "",
								new String[] { "CLS", "HPW", "HttpAuthPassword", vSez.getHttpAuthPassword() + "" }));
						vGrid.addRow(
								new UIGridRow("", "", "", new String[] { "CLS", "B64", "Response B64", vSez.getB64Response() + "" }));

						SezConfInterface vConf = vSez.getConf();
						if (vConf != null) {
							// CNF rows follow the order in which getKeys returns the keys; key
							// name and label are the same text.
							ArrayList<String> vKeyList = new ArrayList(vConf.getKeys());

							for (Iterator<String> iterator = vKeyList.iterator(); iterator.hasNext();) {
								String vKey = iterator.next();
								String vValue = vConf.getValue(vKey);
								vGrid.addRow(new UIGridRow("", "", "", new String[] { "CNF", vKey, vKey, vValue }));
							}
						}
					}

				} else if (Method.SEZ_CNF.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo())) {
					// Same configuration entries as the CNF rows of SEZ_ATR, but shown as a bare
					// two-column name/value grid with no origin or code column.
					String vNetworkName = aFunInputStructure.getCodiceOggetto1();
					String vSezName = aFunInputStructure.getCodiceOggetto2();
					SezInterface vSez = getSez(vNetworkName, vSezName);
					vGrid = new UIGridXmlObject(new UIGridColumn[] { //
							new UIGridColumn("NAME", "Name", "", "30", "O", "", "", ""), //
							new UIGridColumn("VAL", "Value", "", "255", "O", "", "", ""), //
					});
					if (vSez != null) {
						SezConfInterface vConf = vSez.getConf();
						if (vConf != null) {
							for (Iterator<String> vKeyIter = vConf.getKeys().iterator(); vKeyIter.hasNext();) {
								String vKey = vKeyIter.next();
								String vValue = vConf.getValue(vKey);
								vGrid.addRow(new UIGridRow("", "", "", new String[] { vKey, vValue }));
							}
						}
					}

				} else if (Method.SUB_LST.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo())) {
					// Objects 1 and 2 select network and section. The section's subs are listed in
					// map order, and a null map leaves only the headers.
					String vNetworkName = aFunInputStructure.getCodiceOggetto1();
					String vSezName = aFunInputStructure.getCodiceOggetto2();
					HashMap<String, SubInterface> vSubTable = getSubMap(vNetworkName, vSezName);
					vGrid = new UIGridXmlObject(new UIGridColumn[] { //
							new UIGridColumn("COD", "Cod", "", "15", "O", "", "", ""), //
							new UIGridColumn("SUB", LangManager.getMsgDef("MSG.0989", "Subsezione"), "", "15", "O", "", "", ""), //
							new UIGridColumn("NAME", "Name", "", "30", "O", "", "", ""), //
					});
					if (vSubTable != null) {
						for (Iterator<String> vKeysEnum = vSubTable.keySet().iterator(); vKeysEnum.hasNext();) {
							String vKey = vKeysEnum.next();
							SubInterface vSub = vSubTable.get(vKey);
							String vName = vSub.getName();
							String vId = vSub.getId();
							vGrid.addRow(new UIGridRow("", "", "", new String[] { vKey, vId, vName }));
						}
					}

				} else if (Method.SUB_VAR.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo())) {
					// The grid comes from the sub's configuration table through
					// Utilities.getGridFromMap. The vRet set here is recomputed the same way by
					// the shared final step, because vGrid is non-null. An unknown sub leaves both
					// null, so the answer is null.
					String vNetworkName = aFunInputStructure.getCodiceOggetto1();
					String vSezName = aFunInputStructure.getCodiceOggetto2();
					String vSubName = aFunInputStructure.getCodiceOggetto3();
					SubInterface vSub = getSub(vNetworkName, vSezName, vSubName);
					if (vSub != null) {
						vGrid = Utilities.getGridFromMap(vSub.getConf().getConfTable());
						if (vGrid != null) {
							vRet = vGrid.getXml("", aFunInputStructure.toString(), vGrid.getTitolo1(), vGrid.getTitolo2());
						}
					}
				} else if (Method.SUB_MET.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo())) {
					// Same as SUB_VAR, but the grid is built from the sub's method table.
					String vNetworkName = aFunInputStructure.getCodiceOggetto1();
					String vSezName = aFunInputStructure.getCodiceOggetto2();
					String vSubName = aFunInputStructure.getCodiceOggetto3();
					SubInterface vSub = getSub(vNetworkName, vSezName, vSubName);
					if (vSub != null) {
						vGrid = Utilities.getGridFromMap(vSub.getMet().getMetTable());
						if (vGrid != null) {
							vRet = vGrid.getXml("", aFunInputStructure.toString(), vGrid.getTitolo1(), vGrid.getTitolo2());
						}
					}
				} else if (Method.SUB_MSG.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo())) {
					// Unlike the two previous branches, this one never answers null. A message
					// table that yields no grid produces an error table with one row of empty
					// strings. An unknown sub produces an *ERROR row. In both cases vGrid is set,
					// so the final step serializes it again.
					String vNetworkName = aFunInputStructure.getCodiceOggetto1();
					String vSezName = aFunInputStructure.getCodiceOggetto2();
					String vSubName = aFunInputStructure.getCodiceOggetto3();
					SubInterface vSub = getSub(vNetworkName, vSezName, vSubName);
					if (vSub != null) {
						vGrid = Utilities.getGridFromMap(vSub.getMessage().getConfTable());
						if (vGrid != null) {
							vRet = vGrid.getXml("", aFunInputStructure.toString(), vGrid.getTitolo1(), vGrid.getTitolo2());
						} else {
							ArrayList<String[]> vErrorList = new ArrayList();
							vErrorList.add(new String[] { "", "" });
							vGrid = Utilities.getErrorTable(vErrorList);
							LogManager.warn(LogManager.LOGGER.WSCSPI, "Informazioni relative a SUBMSG non esistente");
							vRet = vGrid.getXml();
						}
					} else {
						ArrayList<String[]> vErrorList = new ArrayList();
						vErrorList.add(new String[] { "*ERROR", "Informazioni relative a Sub non esistente" });
						vGrid = Utilities.getErrorTable(vErrorList);
						LogManager.warn(LogManager.LOGGER.WSCSPI, "Informazioni relative a Sub non esistente");
						vRet = vGrid.getXml();
					}
				} else if ("FMK.INI".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
					if ((iFramework != null) && iFramework.unplugAll()) {
						LogManager.info(LogManager.LOGGER.WSCSPI, "Unplug interfaccia con i Webservice effettuata");
					}
					iFramework = new SPIWsCFramework();
					if (iFramework.init()) {
						vGrid = new UIGridXmlObject(new UIGridColumn[] { //
								new UIGridColumn("Cod", "Cod", "Cod", "30", "", "O", "", "", "", ""), //
								new UIGridColumn("Val", "Value", "Value", "999", "", "O", "", "", "", ""), //
						});
						vGrid.addRow(new UIGridRow("", "", "", new String[] { "*OK", "Inizializzazione interfaccia con i Webservice effettuata" }));
						LogManager.info(LogManager.LOGGER.WSCSPI, "Inizializzazione interfaccia con i Webservice effettuata");
					} else {
						ArrayList<String[]> vErrorList = new ArrayList();
						vErrorList.add(new String[] { "*ERROR", "Inizializzazione interfaccia con i Webservice fallita" });
						vGrid = Utilities.getErrorTable(vErrorList);
						LogManager.warn(LogManager.LOGGER.WSCSPI, "Inizializzazione interfaccia con i Webservice fallita");
					}
				} else if ("SND.OUT".equalsIgnoreCase(aFunInputStructure.getMetodo())) {

					// Objects 1 to 4 give the network, section, sub and the method name passed to
					// the connector's invoke. A known section with an unknown sub answers with an
					// error table. An unknown section answers with a localized error row.
					String vNetworkName = aFunInputStructure.getCodiceOggetto1();
					String vSezName = aFunInputStructure.getCodiceOggetto2();
					String vSubName = aFunInputStructure.getCodiceOggetto3();
					String vSubMet = aFunInputStructure.getCodiceOggetto4();

					SezInterface vSez = getSez(vNetworkName, vSezName);
					SubInterface vSub = getSub(vNetworkName, vSezName, vSubName);
					if (vSez != null && vSub == null) {
						ArrayList<String[]> vErrorList = new ArrayList();
						vErrorList.add(new String[] { "*ERROR", "Informazioni relative a Sub non esistente" });
						vGrid = Utilities.getErrorTable(vErrorList);
					} else if (vSez != null) {
						// The connector is looked up by the section's id, not by the section key
						// from the request.
						SPIWsCConnectorInterface vAdapter = getFramework().getFieldConnector(vSez.getId());
						if (vAdapter != null) {
							SubMessageInterface vSubMessage = vSub.getMessage();
							SPIWsCConnectorInput vInputStruct = new SPIWsCConnectorInput();
							if (vSub != null) {
								vInputStruct.setSubId(vSub.getId());
							}

							// MSGOUT holds the parameter string that buildParamVarsList turns into
							// name/value pairs. The configured variables draw their values from
							// those pairs.
							String vMsgInput = aFunInputStructure.getInputValue("MSGOUT");
							String vA38Mode = aFunInputStructure.getInputValue("MODE");
							Hashtable<String, String> vParams = UIFunInputStructure.buildParamVarsList(vMsgInput);
							SubConfInterface vSubConf = vSub.getConf();

							// Each configured variable name becomes one input entry, in
							// getVarNames order. A plain variable takes its parameter value, or
							// null when MSGOUT lacks it. A pointer variable treats the parameter
							// as a file path and sends the file's content, or "" when no file is
							// found or reading fails. An empty name is still added, with "". No
							// default value is applied here, unlike SND.PAY.
							String vConfKeysArray[] = vSubConf.getVarNames();
							for (int vI = 0; vI < vConfKeysArray.length; vI++) {
								String vValue = "";
								String vConfKey = vConfKeysArray[vI];
								if (StringUtility.isNotEmptyString(vConfKey)) {
									String vTempValue = null;
									if ((vParams != null) && vParams.containsKey(vConfKey)) {
										vTempValue = vParams.get(vConfKey);
									}
									if (vSubConf.isPointerValue(vConfKey)) {
										File vFile = FileUtility.getFile(vTempValue);
										if (vFile != null) {
											try {
												vValue = FileUtility.readFile(vFile.getAbsolutePath());
											} catch (IOException ex) {
												ex.printStackTrace();
											}
										}
									} else {
										vValue = vTempValue;
									}
								}
								vInputStruct.addData(vConfKey, vValue);
							}
							LogManager.info(LogManager.LOGGER.WSCSPI, "Eseguo " + vMsgInput + " su " + vAdapter.getClass().getName());
							// The time around invoke is logged in milliseconds. This branch logs
							// it to the IOTSPI logger, while SND.PAY uses WSCSPI.
							long vPre = System.currentTimeMillis();
							SPIWsCConnectorResponse vResp = vAdapter.invoke(vSubMet, vInputStruct);
							long vPost = System.currentTimeMillis();
							LogManager.info(LogManager.LOGGER.IOTSPI,
									(vPost - vPre) + " ms. per esecuzione adapter " + vAdapter.getClass().getName());
							// A non-empty response is answered in one of two ways. If it carries
							// free text, that text is returned as it is and vGrid stays null.
							// Otherwise a grid is built from its row maps.
							if (!vResp.isEmpty()) {
								String vFreeResponse = vResp.getFreeResponse();
								if (StringUtility.isEmpty(vFreeResponse)) {
									Iterator<HashMap<String, String>> vRowIter = vResp.getDataTable().iterator();
									HashMap<String, String> vFirstTable = vResp.getRow(0);
									Collections.enumeration(new ArrayList<String>(vFirstTable.keySet()));
									new ArrayList<String>();
									boolean vIsFirst = true;
									while (vRowIter.hasNext()) {
										HashMap<String, String> vRowElement = vRowIter.next();
										// Columns are built once, from the keys of the first row.
										// Each later row contributes values by walking its own key
										// set. The rows are therefore expected to share the first
										// row's keys in the same iteration order, so that cells
										// line up with the columns.
										if (vIsFirst) {
											ArrayList<UIGridColumn> vNames = new ArrayList<UIGridColumn>();
											Iterator<String> vFieldNameIter = vRowElement.keySet().iterator();
											while (vFieldNameIter.hasNext()) {
												String vName = vFieldNameIter.next();
												UIGridColumn vColumn = null;
												String vCod = vName;
												String vTxt = vName;
												String vTooltipTxt = vName;
												String vOgg = "";
												// A field listed in the sub's message definition can
												// take a column code from its Alias and an object
												// type from its Ogg. Label and tooltip always keep
												// the raw field name. For example, a field AMT with
												// Alias IMPORTO gives column code IMPORTO titled
												// AMT.
												if (vSubMessage.hasFieldName(vName)) {
													LinkedHashMap<String, String> vDataRow = vSubMessage.getDataRow(vName);
													if (vDataRow != null) {
														String vRowCod = vDataRow.get("Alias");
														if (StringUtility.isNotEmptyString(vRowCod)) {
															vCod = vRowCod;
														}
														String vRowOgg = vDataRow.get("Ogg");
														if (StringUtility.isNotEmptyString(vRowOgg)) {
															vOgg = vRowOgg;
														}
													}
												}
												vColumn = new UIGridColumn(vCod, vTxt, vTooltipTxt, "255", "O", vOgg,
														"", "", "", "");
												vNames.add(vColumn);
											}
											vGrid = new UIGridXmlObject(vNames.toArray(new UIGridColumn[vNames.size()]));
											vIsFirst = false;
										}
										ArrayList<String> vValues = new ArrayList<String>();
										Iterator<String> vFieldNameIter = vRowElement.keySet().iterator();
										while (vFieldNameIter.hasNext()) {
											String vName = vFieldNameIter.next();
											String vValue = vRowElement.get(vName);
											// A pointer field is written to a new file in
											// DESTINATION_FOLDER/<*ENV value>/<sub id>. The file
											// name is the current milliseconds plus .txt, passed
											// through getNonOverwriteFile, and the cell then shows
											// that file's path. mkdirs returns false for a folder
											// that already exists, hence the exists check. If the
											// folder is unset or cannot be made, the raw value
											// stays in the cell.
											if (vSubMessage.isPointerValue(vName)) {
												if (DESTINATION_FOLDER != null) {
													File vNewFileDir = new File(DESTINATION_FOLDER,
															UIVariableManager.getVarValue("*ENV") + File.separator
																	+ vSub.getId());
													if (vNewFileDir.mkdirs() || vNewFileDir.exists()) {
														File vNewFile = FileUtility.getNonOverwriteFile(vNewFileDir, System.currentTimeMillis() + ".txt");
														FileUtility.write(vValue, vNewFile, false);
														vValue = vNewFile.getAbsolutePath();
													}
												}
											}
											vValues.add(vValue);
										}
										vGrid.addRow(new UIGridRow("", "", "", vValues.toArray(new String[vValues.size()])));
									}
								} else {
									vRet = vFreeResponse;
								}
							} else {
								// Empty response: the list row carries one text only. A localized
								// *ERROR row naming the sub id is then added to the table.
								ArrayList<String[]> vErrorList = new ArrayList();
								vErrorList.add(new String[] { "Risposta vuota dal plugin " + vSub.getId() });
								LogManager.info(LogManager.LOGGER.WSCSPI, "Risposta vuota dal plugin " + vSub.getId());
								vGrid = Utilities.getErrorTable(vErrorList);
								vGrid.addRow("", "", "",
										new String[] { LangManager.getMsgDef("MSG.0990", "*ERROR"), LangManager
												.getMsgDef("MSG.0991", "Risposta vuota dal plugin %0", vSub.getId()) });
							}
						} else {
							// The section exists but no connector is registered for its id. The
							// answer is an empty error table plus one localized row naming the
							// section id.
							ArrayList<String[]> vErrorList = new ArrayList();
							vGrid = Utilities.getErrorTable(vErrorList);
							vGrid.addRow("", "", "",
									new String[] { LangManager.getMsgDef("MSG.0990", "*ERROR"),
											LangManager.getMsgDef("MSG.0992", "Adapter per Sez. %0 non trovato", vSez.getId()) });
						}
					} else {
						ArrayList<String[]> vErrorList = new ArrayList();
						vGrid = Utilities.getErrorTable(vErrorList);
						vGrid.addRow("", "", "",
								new String[] { LangManager.getMsgDef("MSG.0990", "*ERROR"),
										LangManager.getMsgDef("MSG.0992", "Sez. %0 non trovata", vSezName) });
					}

				} else if ("SND.PAY".equalsIgnoreCase(aFunInputStructure.getMetodo())) {

					// Same lookups and object meanings as SND.OUT, but the answer is a UiForm
					// document. Every error case goes through buildErrorForm and sets vRet
					// directly, so vGrid stays null.
					String vNetworkName = aFunInputStructure.getCodiceOggetto1();
					String vSezName = aFunInputStructure.getCodiceOggetto2();
					String vSubName = aFunInputStructure.getCodiceOggetto3();
					String vSubMet = aFunInputStructure.getCodiceOggetto4();

					SezInterface vSez = getSez(vNetworkName, vSezName);
					SubInterface vSub = getSub(vNetworkName, vSezName, vSubName);
					if (vSez != null && vSub == null) {
						vRet = buildErrorForm(aFunInputStructure, "Richiesta per sub inesistente: " + vSubName);
					} else if (vSez != null) {
						SPIWsCConnectorInterface vAdapter = getFramework().getFieldConnector(vSez.getId());
						if (vAdapter != null) {
							SubMessageInterface vSubMessage = vSub.getMessage();
							SPIWsCConnectorInput vInputStruct = new SPIWsCConnectorInput();
							if (vSub != null) {
								vInputStruct.setSubId(vSub.getId());
							}
							String vMsgInput = aFunInputStructure.getInputValue("MSGOUT");
							// Debug dumps are on only when the DEBUG input equals "1", ignoring
							// case. An absent input means off.
							boolean vA38DebugMode = aFunInputStructure.getInputValue("DEBUG") != null
									? "1".equalsIgnoreCase(aFunInputStructure.getInputValue("DEBUG")) : false;

							Hashtable<String, String> vParams = UIFunInputStructure.buildParamVarsList(vMsgInput);

							// PAYLOAD is Base64 text. It is decoded into a string with the
							// platform default charset, and an empty input decodes to an empty
							// string.
							String vPayloadInput = aFunInputStructure.getInputValue("PAYLOAD", "");
							boolean vIsMD5Checked = true;
							String vMD5 = aFunInputStructure.getInputValue("MD5", "");
							LogManager.debug(LogManager.LOGGER.WSCSPI, "Chiamata con PAYLOAD " + vPayloadInput);
							String vDecodedPayload = "";
							try {
								vDecodedPayload = new String(Base64.decodeBase64(vPayloadInput.getBytes("UTF-8")));
							} catch (UnsupportedEncodingException e) {
								LogManager.error(LogManager.LOGGER.WSCSPI, "Eccezione durante decodifica payload, encoding non supportato.");
								e.printStackTrace();
							}

							// Se e' stato passato un MD5 lo si confronta con quello del payload decodificato
							String vPayloadMD5 = null;
							// The check runs only when an MD5 input is given; otherwise
							// vIsMD5Checked stays true. The digest of the decoded text's
							// default-charset bytes is printed as uppercase hex and compared
							// ignoring case, so a lowercase digest from the caller still matches.
							// If MD5 is unavailable, vPayloadMD5 stays null and the check counts
							// as passed.
							if (StringUtility.isNotEmptyString(vMD5)) {
								try {
									LogManager.info(LogManager.LOGGER.WSCSPI, "Verifica MD5 del payload in corso:");
									MessageDigest md5 = MessageDigest.getInstance("MD5");
									byte[] decodedPayloadDigest = md5.digest(vDecodedPayload.getBytes());
									vPayloadMD5 = DatatypeConverter.printHexBinary(decodedPayloadDigest);
								} catch (NoSuchAlgorithmException e1) {
									LogManager.error(LogManager.LOGGER.WSCSPI,
											"Eccezione durante verifica MD5 payload, algoritmo non supportato.");
									e1.printStackTrace();
								}
								if (vPayloadMD5 != null && !vPayloadMD5.equalsIgnoreCase(vMD5)) {
									LogManager.info(LogManager.LOGGER.WSCSPI, "MD5 calcolato: " + vPayloadMD5);
									vIsMD5Checked = false;

								} else {
									vIsMD5Checked = true;
								}
							}
							// On a mismatch, four dumps are written to temp files named with
							// object 6: encoded payload, decoded payload, expected digest and
							// computed digest. They go under the server session id, or the current
							// milliseconds when there is none. The answer is an error form, and
							// the connector is not called.
							if (vIsMD5Checked == false) {

								LogManager.info(LogManager.LOGGER.WSCSPI, "Verifica MD5 del PAYLOAD fallita");
								String vCodiceSessione = (SessionManager.getInstance() != null
										&& SessionManager.getInstance().getTransaction() != null
										&& SessionManager.getInstance().getTransaction().getServerSessionID() != null)
												? SessionManager.getInstance().getTransaction().getServerSessionID()
												: "" + System.currentTimeMillis();

								File vPayloadFile = FileUtility.getLoocupTempFile(vCodiceSessione, "WSCSPI",
										"encoded_payload_" + aFunInputStructure.getCodiceOggetto6() + ".txt");
								FileUtility.write(vPayloadInput, vPayloadFile, false);

								File vDecodedPayloadFile = FileUtility.getLoocupTempFile(vCodiceSessione, "WSCSPI",
										"decoded_payload_" + aFunInputStructure.getCodiceOggetto6() + ".txt");
								FileUtility.write(vDecodedPayload, vDecodedPayloadFile, false);

								File originalPayloadMd5 = FileUtility.getLoocupTempFile(vCodiceSessione, "WSCSPI",
										"original_payload_md5_" + aFunInputStructure.getCodiceOggetto6() + ".txt");
								FileUtility.write(vMD5, originalPayloadMd5, false);

								File decodedPayloadMd5 = FileUtility.getLoocupTempFile(vCodiceSessione, "WSCSPI",
										"decoded_payload_md5_" + aFunInputStructure.getCodiceOggetto6() + ".txt");
								FileUtility.write(vPayloadMD5, decodedPayloadMd5, false);

								LogManager.info(LogManager.LOGGER.WSCSPI,
										"Creati file di dump del PAYLOAD: " + vPayloadFile.getAbsolutePath());
								LogManager.info(LogManager.LOGGER.WSCSPI,
										"Creati file di dump del PAYLOAD decodificato: " + vDecodedPayloadFile.getAbsolutePath());
								LogManager.info(LogManager.LOGGER.WSCSPI,
										"Creati file di dump del MD5 PAYLOAD: " + originalPayloadMd5.getAbsolutePath());
								LogManager.info(LogManager.LOGGER.WSCSPI,
										"Creati file di dump del MD5 PAYLOAD decodificato: " + decodedPayloadMd5.getAbsolutePath());

								vRet = buildErrorForm(aFunInputStructure, "Verifica MD5 del PAYLOAD fallita: " + vPayloadMD5);

							} else {
								LogManager.debug(LogManager.LOGGER.WSCSPI, "PAYLOAD decodificato " + vDecodedPayload);
								// The decoded text is stored under Payload in the parameter table,
								// so a configured variable named Payload picks it up. The Payload
								// entry is also added to the input explicitly after the loop.
								vParams.put("Payload", vDecodedPayload);
								// Debug mode writes the same encoded and decoded payload dumps as
								// a failed check, but the call still goes ahead.
								if (vA38DebugMode) {
									String vCodiceSessione = (SessionManager.getInstance() != null
											&& SessionManager.getInstance().getTransaction() != null
											&& SessionManager.getInstance().getTransaction().getServerSessionID() != null)
													? SessionManager.getInstance().getTransaction().getServerSessionID()
													: "" + System.currentTimeMillis();

									File vPayloadFile = FileUtility.getLoocupTempFile(vCodiceSessione, "WSCSPI",
											"encoded_payload_" + aFunInputStructure.getCodiceOggetto6() + ".txt");
									FileUtility.write(vPayloadInput, vPayloadFile, false);

									File vDecodedPayloadFile = FileUtility.getLoocupTempFile(vCodiceSessione,
											"WSCSPI",
											"decoded_payload_" + aFunInputStructure.getCodiceOggetto6() + ".txt");
									FileUtility.write(vDecodedPayload, vDecodedPayloadFile, false);

									LogManager.info(LogManager.LOGGER.WSCSPI,
											"Abilitata modalità *DEBUG sulla chiamata, creati file di dump del PAYLOAD: "
													+ vPayloadFile.getAbsolutePath());
									LogManager.info(LogManager.LOGGER.WSCSPI, "Abilitata modalità *DEBUG sulla chiamata, creati file di dump del PAYLOAD decodificato: "
											+ vDecodedPayloadFile.getAbsolutePath());
								}

								SubConfInterface vSubConf = vSub.getConf();

								String vConfKeysArray[] = vSubConf.getVarNames();
								// Same mapping as in SND.OUT, with one difference. A variable
								// missing from the parameters falls back to the sub
								// configuration's default before the pointer check, so a pointer
								// default names a file whose content is sent.
								for (int vI = 0; vI < vConfKeysArray.length; vI++) {
									String vValue = "";
									String vConfKey = vConfKeysArray[vI];
									if (StringUtility.isNotEmptyString(vConfKey)) {
										String vTempValue = null;
										if ((vParams != null) && vParams.containsKey(vConfKey)) {
											vTempValue = vParams.get(vConfKey);
										}
										if (vTempValue == null) {
											vTempValue = vSubConf.getDefaultValue(vConfKey);
										}
										if (vSubConf.isPointerValue(vConfKey)) {
											File vFile = FileUtility.getFile(vTempValue);
											if (vFile != null) {
												try {
													vValue = FileUtility.readFile(vFile.getAbsolutePath());
												} catch (IOException ex) {
													ex.printStackTrace();
												}
											}
										} else {
											vValue = vTempValue;
										}
									}
									vInputStruct.addData(vConfKey, vValue);
								}
								vInputStruct.addData("Payload", vParams.get("Payload"));

								LogManager.info(LogManager.LOGGER.WSCSPI, "Eseguo " + vMsgInput + " su " + vAdapter.getClass().getName());
								long vPre = System.currentTimeMillis();
								SPIWsCConnectorResponse vResp = vAdapter.invoke(vSubMet, vInputStruct);
								long vPost = System.currentTimeMillis();
								LogManager.info(LogManager.LOGGER.WSCSPI,
										(vPost - vPre) + " ms. per esecuzione adapter " + vAdapter.getClass().getName());

								// vIsMD5Checked is always true at this point, because a failed
								// check took the other branch. So every non-empty response becomes
								// a UiForm here, and an empty one leads to the error form in the
								// else.
								if (vIsMD5Checked && !vResp.isEmpty()) {
									// All rows write into one UiForm document. Status becomes a
									// message with severity 90 when it is *ERROR and 30 otherwise.
									// ResponseCode becomes a message with severity 0. Each row
									// also gets its own Contenuto element.
									Document vRespDoc = UIXmlUtilities.buildLoocupDocument("UiForm", aFunInputStructure);
									Iterator<HashMap<String, String>> vRowIter = vResp.getDataTable().iterator();
									HashMap<String, String> vFirstTable = vResp.getRow(0);
									Collections.enumeration(new ArrayList<String>(vFirstTable.keySet()));
									new ArrayList<String>();
									while (vRowIter.hasNext()) {
										HashMap<String, String> vRowElement = vRowIter.next();
										if (vRowElement.get("Status") != null) {
											String vStatusCode = vRowElement.get("Status");
											UIXmlUtilities.addMessage(vRespDoc, "Status", vStatusCode,
													"*ERROR".equalsIgnoreCase(vStatusCode) ? 90 : 30,
													UIMessageObject.TYPE.INFORMATION);
										}
										if (vRowElement.get("ResponseCode") != null) {
											String vResponseCode = vRowElement.get("ResponseCode");
											UIXmlUtilities.addMessage(vRespDoc, "ResponseCode", vResponseCode, 0,
													UIMessageObject.TYPE.INFORMATION);
										}
										String vResponseB64 = vRowElement.get("ResponseString");
										String vResponseText = vRowElement.get("ResponseRawText");
										Element vContEl = vRespDoc.getRootElement().addElement("Contenuto");

										// When ResponseRawText is missing and only ResponsePart0
										// exists, that part is parsed and its trimmed root text
										// becomes the content. The part loop then starts at 1, so
										// the same part is not appended again. With two or more
										// parts the raw text stays null and every part from 0 on
										// is appended.
										int vPartIndex = 0;
										if (vResponseText == null) {
											String vPart0 = vRowElement.get("ResponsePart" + "0");
											String vPart1 = vRowElement.get("ResponsePart" + "1");
											if (vPart0 != null && vPart1 == null) {
												Document vPartDoc = UIXmlUtilities.buildDocumentFromXmlString(vPart0);
												if (vPartDoc != null) {
													vResponseText = vPartDoc.getRootElement().getTextTrim();
												}
												vPartIndex = 1;
											}
										}

										// For sections flagged for Base64 responses, the content
										// is encoded from its default-charset bytes. A null text
										// is first replaced by a notice string, which is encoded
										// in its place.
										if (vSez.getB64Response()) {
											LogManager.debug(LogManager.LOGGER.WSCSPI, "Richiesto codifica Base64 della risposta in " + vSez.getId());
											byte[] vEncodedArray = vResponseText != null ? StringUtility.encodeByteArrayToBase64(vResponseText.getBytes())
													: StringUtility.encodeByteArrayToBase64(("Risposta nulla o non valida dal plugin: " + vResponseText).getBytes());
											vResponseText = new String(vEncodedArray);

											LogManager.debug(LogManager.LOGGER.WSCSPI, "Genero MD5 della risposta di " + vSez.getId());
										} else {
											LogManager.debug(LogManager.LOGGER.WSCSPI, "Nessuna codifica Base64 della risposta in " + vSez.getId());
										}
										vContEl.addCDATA(vResponseText);

										// Parts named ResponsePart<n> are appended as the root
										// elements of their parsed documents. The loop stops at
										// the first missing index and at index 100 at most. A part
										// that does not parse is skipped without ending the loop.
										for (int vI = vPartIndex; vI < 100; vI++) {
											String vPart = vRowElement.get("ResponsePart" + vI);
											if (vPart == null) {
												break;
											}
											Document vPartDoc = UIXmlUtilities.buildDocumentFromXmlString(vPart);

											if (vPartDoc != null) {
												vRespDoc.getRootElement().add(vPartDoc.getRootElement());
											}
										}
									}
									// The whole document, holding every row's messages, content
									// and parts, is serialized once, after all rows are processed.
									vRet = vRespDoc.asXML();
								} else {
									if (!vResp.isEmpty()) {
										String vFreeResponse = vResp.getFreeResponse();
										if (StringUtility.isEmpty(vFreeResponse)) {
											Iterator<HashMap<String, String>> vRowIter = vResp.getDataTable().iterator();
											HashMap<String, String> vFirstTable = vResp.getRow(0);
											Collections.enumeration(new ArrayList<String>(vFirstTable.keySet()));
											new ArrayList<String>();
											boolean vIsFirst = true;
											while (vRowIter.hasNext()) {
												HashMap<String, String> vRowElement = vRowIter.next();
												if (vIsFirst) {
													ArrayList<UIGridColumn> vNames = new ArrayList<UIGridColumn>();
													Iterator<String> vFieldNameIter = vRowElement.keySet().iterator();
													while (vFieldNameIter.hasNext()) {
														String vName = vFieldNameIter.next();
														UIGridColumn vColumn = null;
														String vCod = vName;
														String vTxt = vName;
														String vTooltipTxt = vName;
														String vOgg = "";
														if (vSubMessage.hasFieldName(vName)) {
															LinkedHashMap<String, String> vDataRow = vSubMessage.getDataRow(vName);
															if (vDataRow != null) {
																String vRowCod = vDataRow.get("Alias");
																if (StringUtility.isNotEmptyString(vRowCod)) {
																	vCod = vRowCod;
																}
																String vRowOgg = vDataRow.get("Ogg");
																if (StringUtility.isNotEmptyString(vRowOgg)) {
																	vOgg = vRowOgg;
																}
															}
														}
														vColumn = new UIGridColumn(vCod, vTxt, vTooltipTxt, "255", "O", vOgg,
																"", "", "", "");
														vNames.add(vColumn);
													}
													vGrid = new UIGridXmlObject(vNames.toArray(new UIGridColumn[vNames.size()]));
													vIsFirst = false;
												}
												ArrayList<String> vValues = new ArrayList<String>();
												Iterator<String> vFieldNameIter = vRowElement.keySet().iterator();
												while (vFieldNameIter.hasNext()) {
													String vName = vFieldNameIter.next();
													String vValue = vRowElement.get(vName);
													if (vSubMessage.isPointerValue(vName)) {
														File vNewFileDir = new File(DESTINATION_FOLDER, UIVariableManager
																.getVarValue("*ENV") + File.separator + vSub.getId());
														if (vNewFileDir.mkdirs() || vNewFileDir.exists()) {
															File vNewFile = FileUtility.getNonOverwriteFile(vNewFileDir, System.currentTimeMillis() + ".txt");
															FileUtility.write(vValue, vNewFile, false);
															vValue = vNewFile.getAbsolutePath();
														}
													}
													vValues.add(vValue);
												}
												vGrid.addRow(new UIGridRow("", "", "", vValues.toArray(new String[vValues.size()])));
											}
										} else {
											vRet = vFreeResponse;
										}

									} else {
										LogManager.info(LogManager.LOGGER.WSCSPI, "Risposta vuota dal plugin " + vSub.getId());
										vRet = buildErrorForm(aFunInputStructure, "Risposta vuota dal plugin " + vSub.getId());
									}
								}
							}
						} else {
							// No connector for the section id means its plugin is not active. The
							// error form names the plugin class configured for the section.
							LogManager.info(LogManager.LOGGER.WSCSPI, "Plugin per sezione " + vSezName + " non attivo: " + vSez.getPluginClass());
							vRet = buildErrorForm(aFunInputStructure, "Plugin per sezione " + vSezName + " non attivo: " + vSez.getPluginClass());
						}

					} else {
						LogManager.info(LogManager.LOGGER.WSCSPI, "Richiesta per sezione inesistente: " + vSezName);
						vRet = buildErrorForm(aFunInputStructure, "Richiesta per sezione inesistente: " + vSezName);
					}

				} else if (Method.SND_PNG.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo())
						|| "PLG.LST".equalsIgnoreCase(aFunInputStructure.getMetodo())) {

					// One row per pinged section, holding its id and PING OK or PING ERROR. With
					// no network, every section of every network is pinged. With a network and no
					// section, that network's sections are pinged. With both, the one section is
					// pinged. PLG.LST clears the section, so it never pings a single section.
					vGrid = new UIGridXmlObject(new UIGridColumn[] { //
							new UIGridColumn("KEY", "Key", "", "30", "O", "", "", "", "", ""), //
							new UIGridColumn("VAL", "Value", "", "255", "O", "", "", "", "", ""), //
					});
					String vNetworkName = aFunInputStructure.getCodiceOggetto1();
					String vSezName = aFunInputStructure.getCodiceOggetto2();

					// per il metodo PLG.LST, che non ha l'oggetto 2, si fa il ping di tutte le sez della network
					if ("PLG.LST".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
						vSezName = "";
					}

					if (StringUtility.isEmpty(vNetworkName)) {
						// fare ping delle SEZ di ogni NET
						Set<String> networkKeys = getFramework().getNetworkMap().keySet();
						for (String networkKey : networkKeys) {
							Network vNetwork = getFramework().getNetworkMap().get(networkKey);
							pingNetwork(vNetwork, vGrid);
						}
					} else if (StringUtility.isEmpty(vSezName)) {
						// A network key that is not in the map yields one localized error row
						// instead of ping rows.
						Network vNetwork = getFramework().getNetworkMap().get(vNetworkName);
						if (vNetwork == null) {
							vGrid.addRow("", "", "",
									new String[] { LangManager.getMsgDef("MSG.0002", "Errore"),
											LangManager.getMsgDef("MSG.0993", "Network %0 non trovata", vNetworkName) });
						} else {
							// fare ping delle SEZ in NET
							pingNetwork(vNetwork, vGrid);
						}
					} else {
						// fare ping della SEZ indicata
						pingSez(vNetworkName, vSezName, vGrid);
					}
				} else if ("UNP.PLG".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
					// Unplugs one section chosen by network and section keys and reports the
					// result as true or false. Nothing is added when the network's section map or
					// the section itself is not found.
					String vNetworkName = aFunInputStructure.getCodiceOggetto1();
					String vSezName = aFunInputStructure.getCodiceOggetto2();

					HashMap<String, SezInterface> vStructure = getSezMap(vNetworkName);
					vGrid = new UIGridXmlObject(new UIGridColumn[] { //
							new UIGridColumn("COD", "Cod", "", "15", "O", "", "", ""), //
							new UIGridColumn("SEZ", LangManager.getMsgDef("MSG.0492", "Sezione"), "", "15", "O", "", "", ""), //
							new UIGridColumn("STATUS", "Unplug", "", "5", "O", "", "", ""), //
					});

					if (vStructure != null) {
						SezInterface vSez = getSez(vNetworkName, vSezName);
						if (vSez != null) {
							String vId = vSez.getId();
							boolean vUnplugStatus = unplugSez(vSez);
							vGrid.addRow(new UIGridRow("", "", "", new String[] { vId, vSezName, Boolean.toString(vUnplugStatus) }));
						}
					}

				} else if ("UNP.ALL".equalsIgnoreCase(aFunInputStructure.getMetodo())) {
					String vNetworkName = aFunInputStructure.getCodiceOggetto1();
					// Unplugs each section in the network's map, one row per section with the
					// unplug result. A null map leaves only the headers.
					HashMap<String, SezInterface> vStructure = getSezMap(vNetworkName);
					vGrid = new UIGridXmlObject(new UIGridColumn[] { //
							new UIGridColumn("COD", "Cod", "", "15", "O", "", "", ""), //
							new UIGridColumn("SEZ", LangManager.getMsgDef("MSG.0492", "Sezione"), "", "15", "O", "", "", ""), //
							new UIGridColumn("STATUS", "Unplug", "", "5", "O", "", "", ""), //
					});

					if (vStructure != null) {
						for (Iterator<String> vKeysEnum = vStructure.keySet().iterator(); vKeysEnum.hasNext();) {
							String vKey = vKeysEnum.next();
							SezInterface vSez = vStructure.get(vKey);
							String vId = vSez.getId();
							boolean vUnplugStatus = unplugSez(vSez);
							vGrid.addRow(new UIGridRow("", "", "", new String[] { vSez.getName(), vId, Boolean.toString(vUnplugStatus) }));
						}
					}

				} else if (Method.EVT_RSP.getMethod().equalsIgnoreCase(aFunInputStructure.getMetodo())) {
					// Lists the response files kept by the framework, keyed by function strings.
					// An empty object 1 shows every entry. Otherwise each key is parsed as a
					// function and kept when its object 1 equals the filter, ignoring case. Keys
					// that do not parse are dropped.
					SPIWsCFramework vFrameWork = getFramework();
					HashMap<String, File> vResponseTable = vFrameWork.getResponseTable();
					vGrid = new UIGridXmlObject(new UIGridColumn[] { //
							new UIGridColumn("RSP", "Response", "", "255", "O", "", "", ""), //
							new UIGridColumn("FILP", "Percorso", "", "255", "O", "J7XML", "", ""), //
							new UIGridColumn("FILN", "Nome", "", "255", "O", "", "", ""), //
							new UIGridColumn("FILD", "Folder", "", "255", "O", "J6", "", ""), //
					});

					if (vResponseTable != null) {
						String vCodiceSub = aFunInputStructure.getCodiceOggetto(1);
						for (Iterator<String> vKeysEnum = vResponseTable.keySet().iterator(); vKeysEnum.hasNext();) {
							String vKey = vKeysEnum.next();
							UIFunInputStructure vStruct = UIFunInputStructure.getFunInputStructure(vKey);
							if (StringUtility.isEmptyString(vCodiceSub)
									|| (vStruct != null && vStruct.getCodiceOggetto(1).equalsIgnoreCase(vCodiceSub))) {
								File vFile = vResponseTable.get(vKey);
								String vName = vFile.getName();
								// The file's own name and its parent folder fill separate columns,
								// next to the full path and the key.
								String vParentPath = vFile.getParentFile().getAbsolutePath();
								vGrid.addRow(new UIGridRow("", "", "", new String[] { vKey, vFile.getAbsolutePath(), vName, vParentPath }));
							}
						}
					}
				}

				// Shared serialization step. When any cell of the Esito column is *ERROR, a
				// severity-90 message is added, built from row 0's Esito and Desc cells: an Esito
				// of *ERROR and a Desc of X give "*ERROR: X". Row 0 is used whichever row holds
				// the *ERROR. With no grid, the tree XML is returned when there is one.
				if (vGrid != null) {
					String vEsito = null;
					String vDescrEsito = null;
					if (Arrays.asList(vGrid.getColumnValues("Esito")).contains("*ERROR")) {
						vEsito = vGrid.getValueForCell(0, "Esito");
						vDescrEsito = vGrid.getValueForCell(0, "Desc");
					}
					vRet = vGrid.getXml("", aFunInputStructure.toString(), vGrid.getTitolo1(), vGrid.getTitolo2());

					if (StringUtility.isNotEmptyString(vEsito)) {
						Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vRet);
						UIXmlUtilities.addMessage(90, vEsito + ": " + vDescrEsito, vDoc);
						vRet = vDoc.asXML();
					}
				} else {
					if (vTreeDoc != null) {
						vRet = vTreeDoc.asXML();
					}
				}

			} else {
				// A null request has no function to echo, so the error table gets fixed title
				// texts.
				ArrayList<String[]> vErrorList = new ArrayList();
				vErrorList.add(new String[] { "*ERROR", "Fun nulla" });
				UIGridXmlObject vErrorGrid = Utilities.getErrorTable(vErrorList);
				if (vErrorGrid != null) {
					vRet = vErrorGrid.getXml("Errore generico", "Fun nulla", "", "");
				}
			}
		} else {
			// Diagnostic grid for a missing or uninitialized framework. Besides the error row, it
			// reports the current PROVIDER_UIWSC_ENABLED value and whether LOA38_SE exists, which
			// are the same two checks init makes.
			ArrayList<String[]> vErrorList = new ArrayList();
			vErrorList.add(new String[] { "*ERROR", "Framework nullo o non inizializzato" });
			vErrorList.add(new String[] { "Variabile PROVIDER_UIWSC_ENABLED", UIVariableManager.getVarValue("PROVIDER_UIWSC_ENABLED") });
			vErrorList.add(new String[] { "Test esistenza servizio: LOA38_SE", TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), "OJ", "*PGM", "LOA38_SE") + "" });
			UIGridXmlObject vErrorGrid = Utilities.getErrorTable(vErrorList);
			if (vErrorGrid != null) {
				vRet = vErrorGrid.getXml("Errore generico", aFunInputStructure.toString(), "", "");
			}
		}
		LogManager.debug(LogManager.LOGGER.WSCSPI, "Risposta Framework WSCSPI: " + vRet);
		return vRet;

	}

	/**
	 * Pings each section key in the network's structure map. The network's id is passed as the
	 * network key for the section lookup.
	 */
	private void pingNetwork(Network aNetwork, UIGridXmlObject aGrid) {
		Set<String> sezKeys = aNetwork.getNetworkStructure().keySet();
		for (String sezKey : sezKeys) {
			pingSez(aNetwork.getId(), sezKey, aGrid);
		}
	}

	/**
	 * Adds one row with the section id and PING OK or PING ERROR, depending on the connector's
	 * ping. When the section or its connector is missing, it adds a localized error row naming the
	 * requested section key instead.
	 */
	private void pingSez(String aNetworkName, String aSezName, UIGridXmlObject aGrid) {
		SPIWsCConnectorResponse vPingResponse = null;
		SezInterface vSez = getSez(aNetworkName, aSezName);
		if (vSez != null) {
			SPIWsCConnectorInterface vAdapter = getFramework().getFieldConnector(vSez.getId());
			if (vAdapter != null) {
				// The response object wraps the single ping row, so the loop below copies exactly
				// one key/value pair into the grid.
				vPingResponse = new SPIWsCConnectorResponse();
				HashMap<String, String> vRespTable = new HashMap<String, String>();
				if (vAdapter.ping() == true) {
					vRespTable.put(vSez.getId(), "PING OK");
				} else {
					vRespTable.put(vSez.getId(), "PING ERROR");
				}
				vPingResponse.addRow(vRespTable);
			}
		}
		if (vPingResponse != null) {
			Iterator<HashMap<String, String>> vIter = vPingResponse.getDataTable().iterator();
			while (vIter.hasNext()) {
				HashMap<String, String> vRow = vIter.next();
				Iterator<Map.Entry<String, String>> it = vRow.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> pair = it.next();
					aGrid.addRow("", "", "", new String[] { pair.getKey(), pair.getValue() });
				}
			}
		} else {
			aGrid.addRow("", "", "", new String[] { LangManager.getMsgDef("MSG.0002", "Errore"),
					LangManager.getMsgDef("MSG.0992", "Adapter per Sez. %0 non trovato", aSezName) });
		}
	}

	/**
	 * Null until init or FMK.INI has run. unplugAll is the only delegate below that checks for
	 * null.
	 */
	public SPIWsCFramework getFramework() {
		return iFramework;
	}

	/**
	 * Thin delegates to the current framework. Their results follow the instance installed by the
	 * most recent init or FMK.INI.
	 */
	public HashMap<String, SezInterface> getSezMap(String aNetworkId) {
		return getFramework().getSezMap(aNetworkId);
	}

	public HashMap<String, SubInterface> getSubMap(String aNetworkId, String aSezId) {
		return getFramework().getSubMap(aNetworkId, aSezId);
	}

	public SezInterface getSez(String aNetworkId, String aSezId) {
		return getFramework().getSez(aNetworkId, aSezId);
	}

	public SubInterface getSub(String aNetworkId, String aSezId, String aSubId) {
		return getFramework().getSub(aNetworkId, aSezId, aSubId);
	}

	public HashMap<String, Network> getNetworkMap() {
		return getFramework().getNetworkMap();
	}

	public boolean unplugSez(SezInterface aSez) {
		return getFramework().unplugSez(aSez);
	}

	public boolean unplugNetwork(Network aNet) {
		return getFramework().unplugNetwork(aNet);
	}

	/**
	 * With no framework there is nothing to unplug, so it reports success.
	 */
	public boolean unplugAll() {
		if (getFramework() != null) {
			return getFramework().unplugAll();
		} else {
			return true;
		}
	}


	/**
	 * The UiForm answer of a failed request: Status *ERROR, the text as ResponseCode and as the
	 * content.
	 */
	private static String buildErrorForm(UIFunInputStructure aFunInputStructure, String aText) {
		Document vRespDoc = UIXmlUtilities.buildLoocupDocument("UiForm", aFunInputStructure);
		// Severity 90 marks the Status message as an error, the same level SND.PAY gives a *ERROR
		// status. The ResponseCode message uses severity 0.
		UIXmlUtilities.addMessage(vRespDoc, "Status", "*ERROR", 90, UIMessageObject.TYPE.INFORMATION);
		UIXmlUtilities.addMessage(vRespDoc, "ResponseCode", aText, 0, UIMessageObject.TYPE.INFORMATION);
		// The same text goes into ResponseCode and into the CDATA content, so a client reading
		// either one sees the reason.
		vRespDoc.getRootElement().addElement("Contenuto").addCDATA(aText);
		return vRespDoc.asXML();
	}
}
