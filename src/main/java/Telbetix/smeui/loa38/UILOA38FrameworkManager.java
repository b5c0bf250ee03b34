package Telbetix.smeui.loa38;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.loa38.datastructure.Network;
import Telbetix.smeui.loa38.datastructure.Sez;
import Telbetix.smeui.loa38.datastructure.Sub;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.SezUnsupportedException;
import Telbetix.smeui.wscspi.utility.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Punto di accesso unico al framework LOA38: lo costruisce, lo chiude e risponde alle funzioni
 * di interrogazione di reti, sezioni e sub.
 */
@Deprecated
public class UILOA38FrameworkManager {

	/**
	 * Lazily created, and only one instance exists.
	 */
	private static UILOA38FrameworkManager iManager;
	private UILOA38Framework iFramework;

	private UILOA38FrameworkManager() {
	}

	public static synchronized UILOA38FrameworkManager getInstance() {
		if (iManager == null) {
			iManager = new UILOA38FrameworkManager();
		}
		return iManager;
	}

	public boolean init() {
		// Each call builds a new framework and replaces the previous reference.
		iFramework = new UILOA38Framework();
		boolean vRet = iFramework.init();
		LogManager.info(LogManager.LOGGER.A38, "Costruzione infrastruttura LOA38: " + (vRet ? "effettuata" : "fallita"));
		return vRet;
	}

	public UILOA38Framework getFramework() {
		return iFramework;
	}

	public boolean unplugAll() {
		// With no framework there is nothing to unplug, so this counts as success.
		return getFramework() == null || getFramework().unplugAll();
	}

	/**
	 * Metodi: NTW.LST (reti), SEZ.LST (sezioni della rete in oggetto 1), SUB.LST (sub della sezione
	 * in oggetto 2).
	 */
	public String executeFun(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) throws SezUnsupportedException {
		ArrayList<String[]> vErrorList = new ArrayList<String[]>();
		UIGridXmlObject vGrid = null;
		if (getFramework() == null || !getFramework().isInitialized()) {
			vErrorList.add(new String[] { "*ERROR", "Framework nullo o non inizializzato" });
		} else if (aFunInputStructure == null) {
			vErrorList.add(new String[] { "*ERROR", "Fun nulla" });
		} else {
			String vMethod = aFunInputStructure.getMetodo();
			// Method names are compared ignoring case.
			if ("NTW.LST".equalsIgnoreCase(vMethod)) {
				vGrid = newListGrid("NET", "Network");
				HashMap<String, Network> vMap = getFramework().getNetworkMap();
				for (String vKey : vMap.keySet()) {
					// Each row holds the map key, the id and the name, matching the columns of
					// newListGrid.
					vGrid.addRow(new UIGridRow("", "", "", new String[] { vKey, vMap.get(vKey).getId(), vMap.get(vKey).getName() }));
				}
			} else if ("SEZ.LST".equalsIgnoreCase(vMethod)) {
				vGrid = newListGrid("SEZ", "Sezione");
				// Object 1 is the network. A null map gives an empty grid rather than an error.
				HashMap<String, Sez> vMap = getFramework().getSezMap(aFunInputStructure.getCodiceOggetto1());
				if (vMap != null) {
					for (String vKey : vMap.keySet()) {
						vGrid.addRow(new UIGridRow("", "", "", new String[] { vKey, vMap.get(vKey).getId(), vMap.get(vKey).getName() }));
					}
				}
			} else if ("SUB.LST".equalsIgnoreCase(vMethod)) {
				vGrid = newListGrid("SUB", "Subsezione");
				// Object 1 is the network and object 2 is the section.
				HashMap<String, Sub> vMap = getFramework().getSubMap(aFunInputStructure.getCodiceOggetto1(), aFunInputStructure.getCodiceOggetto2());
				if (vMap != null) {
					for (String vKey : vMap.keySet()) {
						vGrid.addRow(new UIGridRow("", "", "", new String[] { vKey, vMap.get(vKey).getId(), vMap.get(vKey).getName() }));
					}
				}
			} else {
				// A null method shows as "null" in the message.
				vErrorList.add(new String[] { "*ERROR", "Metodo " + vMethod + " non gestito" });
			}
		}
		if (vGrid != null) {
			// A grid exists only on the success path, where the input is not null.
			return vGrid.getXml("", aFunInputStructure.toString(), "", "");
		}
		// Guards against null because the "Fun nulla" case reaches this line.
		return Utilities.getErrorTable(vErrorList).getXml("Errore generico", aFunInputStructure != null ? aFunInputStructure.toString() : "", "", "");
	}

	private UIGridXmlObject newListGrid(String aCod, String aTxt) {
		// The middle column code and title are the only parts that vary between lists.
		return new UIGridXmlObject(new UIGridColumn[] { //
				new UIGridColumn("COD", "Cod", "", "15", "O", "", "", ""), //
				new UIGridColumn(aCod, aTxt, "", "15", "O", "", "", ""), //
				new UIGridColumn("NAME", "Name", "", "30", "O", "", "", ""), //
		});
	}
}
