package Telbetix.smeui.iotspi;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.iotspi.datastructure.Network;
import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTConnectorInterface;
import Telbetix.smeui.iotspi.utility.Utilities;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.SezUnsupportedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Punto di accesso unico al framework IOTSPI: lo costruisce, lo chiude e risponde alle funzioni
 * di interrogazione (reti, sezioni, sub) e di invocazione dei connettori.
 */
public class SPIIoTFrameworkManager {

	private static SPIIoTFrameworkManager iManager;
	private SPIIoTFramework iFramework;

	private SPIIoTFrameworkManager() {
	}

	/**
	 * Lazy singleton. synchronized keeps concurrent first calls from creating two managers.
	 */
	public static synchronized SPIIoTFrameworkManager getInstance() {
		if (iManager == null) {
			iManager = new SPIIoTFrameworkManager();
		}
		return iManager;
	}

	/**
	 * Each call builds a new framework and replaces the previous reference. The result is the
	 * framework's own init outcome.
	 */
	public boolean init() {
		LogManager.info(LogManager.LOGGER.IOTSPI, "Costruisco infrastruttura IOTSPI");
		iFramework = new SPIIoTFramework();
		boolean vRet = iFramework.init();
		if (vRet) {
			LogManager.info(LogManager.LOGGER.IOTSPI, iFramework.printOut());
		} else {
			LogManager.info(LogManager.LOGGER.IOTSPI, "Fallita costruzione infrastruttura IOTSPI");
		}
		return vRet;
	}

	public SPIIoTFramework getFramework() {
		return iFramework;
	}

	/**
	 * With no framework there is nothing to stop, and that counts as success.
	 */
	public boolean unplugAll() {
		if (getFramework() != null) {
			return getFramework().stop();
		}
		return true;
	}

	/**
	 * Metodi: NTW.LST (reti), SEZ.LST (sezioni della rete in oggetto 1), SUB.LST (sub della sezione
	 * in oggetto 2), SND.OUT (invoca il connettore della sezione per la sub in oggetto 3 con i dati
	 * di INPUT MSGOUT).
	 */
	public String executeFun(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) throws SezUnsupportedException {
		String vRet = null;
		ArrayList<String[]> vErrorList = new ArrayList<String[]>();
		UIGridXmlObject vGrid = null;
		// Every error branch leaves vGrid null, so the response becomes the error table.
		if (getFramework() == null || !getFramework().isInitialized()) {
			vErrorList.add(new String[] { "*ERROR", "Framework nullo o non inizializzato" });
		} else if (aFunInputStructure == null) {
			vErrorList.add(new String[] { "*ERROR", "Fun nulla" });
		} else {
			String vMethod = aFunInputStructure.getMetodo();
			String vNetworkName = aFunInputStructure.getCodiceOggetto1();
			String vSezName = aFunInputStructure.getCodiceOggetto2();
			// Method names are compared ignoring case. Object 1 is the network, object 2 the
			// section.
			if ("NTW.LST".equalsIgnoreCase(vMethod)) {
				vGrid = newListGrid("NET", "Network");
				HashMap<String, Network> vMap = getFramework().getNetworkMap();
				// Rows follow HashMap iteration order, which is not sorted.
				for (Iterator<String> vIter = vMap.keySet().iterator(); vIter.hasNext();) {
					String vKey = vIter.next();
					Network vNetwork = vMap.get(vKey);
					vGrid.addRow(new UIGridRow("", "", "", new String[] { vKey, vNetwork.getId(), vNetwork.getName() }));
				}
			} else if ("SEZ.LST".equalsIgnoreCase(vMethod)) {
				vGrid = newListGrid("SEZ", "Sezione");
				// A null map gives an empty grid with its columns, not an error.
				HashMap<String, SezInterface> vMap = getFramework().getSezMap(vNetworkName);
				if (vMap != null) {
					for (Iterator<String> vIter = vMap.keySet().iterator(); vIter.hasNext();) {
						String vKey = vIter.next();
						SezInterface vSez = vMap.get(vKey);
						vGrid.addRow(new UIGridRow("", "", "", new String[] { vKey, vSez.getId(), vSez.getName() }));
					}
				}
			} else if ("SUB.LST".equalsIgnoreCase(vMethod)) {
				vGrid = newListGrid("SUB", "Subsezione");
				HashMap<String, SubInterface> vMap = getFramework().getSubMap(vNetworkName, vSezName);
				if (vMap != null) {
					for (Iterator<String> vIter = vMap.keySet().iterator(); vIter.hasNext();) {
						String vKey = vIter.next();
						SubInterface vSub = vMap.get(vKey);
						vGrid.addRow(new UIGridRow("", "", "", new String[] { vKey, vSub.getId(), vSub.getName() }));
					}
				}
			} else if ("SND.OUT".equalsIgnoreCase(vMethod)) {
				SezInterface vSez = getFramework().getSez(vNetworkName, vSezName);
				SubInterface vSub = getFramework().getSub(vNetworkName, vSezName, aFunInputStructure.getCodiceOggetto3());
				// The connector is found by section id, so a missing section and a missing
				// connector give the same error. The sub is optional; without it no sub id is set.
				SPIIoTConnectorInterface vConnector = vSez != null ? getFramework().getFieldConnector(vSez.getId()) : null;
				if (vConnector == null) {
					vErrorList.add(new String[] { "*ERROR", "Connettore per Sez. " + vSezName + " non trovato" });
				} else {
					IoTConnectorInput vInput = new IoTConnectorInput();
					if (vSub != null) {
						vInput.setSubId(vSub.getId());
					}
					// MSGOUT is parsed into key/value pairs, and each pair is passed to the
					// connector as data.
					Hashtable<String, String> vParams = UIFunInputStructure.buildParamVarsList(aFunInputStructure.getInputValue("MSGOUT"));
					if (vParams != null) {
						for (String vKey : vParams.keySet()) {
							vInput.addData(vKey, vParams.get(vKey));
						}
					}
					// A null response still returns the NAME/VAL grid, with no rows.
					IoTConnectorResponse vResp = vConnector.invoke(vInput);
					vGrid = new UIGridXmlObject(new UIGridColumn[] { //
							new UIGridColumn("NAME", "Name", "", "30", "O", "", "", ""), //
							new UIGridColumn("VAL", "Value", "", "255", "O", "", "", ""), //
					});
					if (vResp != null) {
						for (String vKey : vResp.getDataTable().keySet()) {
							vGrid.addRow(new UIGridRow("", "", "", new String[] { vKey, vResp.getDataTable().get(vKey) }));
						}
					}
				}
			} else {
				vErrorList.add(new String[] { "*ERROR", "Metodo " + vMethod + " non gestito" });
			}
		}
		if (vGrid != null) {
			// aFunInputStructure cannot be null here, because a grid is built only after the null
			// check.
			vRet = vGrid.getXml("", aFunInputStructure.toString(), "", "");
		} else {
			UIGridXmlObject vErrorGrid = Utilities.getErrorTable(vErrorList);
			// The error path can run with a null fun, hence the guard.
			vRet = vErrorGrid.getXml("Errore generico", aFunInputStructure != null ? aFunInputStructure.toString() : "", "", "");
		}
		LogManager.debug(LogManager.LOGGER.IOTSPI, "Risposta Framework IOTSPI: " + vRet);
		return vRet;
	}

	/**
	 * Three columns: the map key, the id under aCod, and the name.
	 */
	private UIGridXmlObject newListGrid(String aCod, String aTxt) {
		return new UIGridXmlObject(new UIGridColumn[] { //
				new UIGridColumn("COD", "Cod", "", "15", "O", "", "", ""), //
				new UIGridColumn(aCod, aTxt, "", "15", "O", "", "", ""), //
				new UIGridColumn("NAME", "Name", "", "30", "O", "", "", ""), //
		});
	}
}
