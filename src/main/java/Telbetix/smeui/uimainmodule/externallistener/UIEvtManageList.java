package Telbetix.smeui.uimainmodule.externallistener;

import Telbetix.smec_s.utility.StringUtility;

import java.util.LinkedHashMap;

/**
 * Lista delle gestioni degli eventi di un listener. In configurazione (attributo EvtManage) e'
 * scritta come "CODICE=tipo,logtype;CODICE=tipo,logtype", con il tipo come codice (IgnoreLoc,
 * IgnoreSrv, LaterLoc, LaterSrv, Exec) o numero (0..4) e il log type numerico (facoltativo).
 */
public class UIEvtManageList {

	private LinkedHashMap<String, UIEvtManage> iList = new LinkedHashMap<String, UIEvtManage>();

	public void addEvtManage(String aEvtCode, int aEvtManageType, int aLogType) {
		addEvtManage(new UIEvtManage(aEvtCode, "", aEvtManageType, aLogType));
	}

	public void addEvtManage(UIEvtManage aEvtManage) {
		// Keys are upper-cased so lookups ignore case. Adding a code again replaces the entry but
		// keeps its first position in the order.
		iList.put(aEvtManage.getEvtCode().toUpperCase(), aEvtManage);
	}

	public UIEvtManage getEvtManage(String aEvtCode) {
		return aEvtCode == null ? null : iList.get(aEvtCode.toUpperCase());
	}

	/**
	 * Aggiunge le gestioni scritte nella stringa; falso se la stringa e' vuota o contiene una voce
	 * non valida (le voci valide prima di quella restano aggiunte).
	 */
	public boolean parse(String aEvtManage) {
		if (StringUtility.isEmptyString(aEvtManage)) {
			return false;
		}
		String[] vItems = aEvtManage.split(";");
		for (int i = 0; i < vItems.length; i++) {
			String vItem = vItems[i].trim();
			// Empty items, such as those from ";;" or a trailing ";", are skipped.
			if (vItem.length() == 0) {
				continue;
			}
			int vEq = vItem.indexOf('=');
			// A missing code or a missing '=' stops parsing with false.
			if (vEq <= 0) {
				return false;
			}
			String vCode = vItem.substring(0, vEq).trim();
			String[] vValues = vItem.substring(vEq + 1).split(",");
			// An empty type, as in "A=" or "A=,5", fails here.
			int vType = UIEvtManage.parseManageType(vValues[0]);
			if (vType < 0) {
				return false;
			}
			// The log type defaults to 0 (no log), and values after the second are ignored.
			// Example: "ALL=IgnoreLoc;PING=Exec,11" gives ALL with type 0 and log 0, and PING with
			// type 4 and log 11.
			int vLogType = 0;
			if (vValues.length > 1) {
				try {
					vLogType = Integer.parseInt(vValues[1].trim());
				} catch (NumberFormatException exc) {
					return false;
				}
			}
			addEvtManage(vCode, vType, vLogType);
		}
		return true;
	}

	public UIEvtManage[] toArray() {
		return iList.values().toArray(new UIEvtManage[iList.size()]);
	}

	/** La lista nel formato di configurazione letto da parse */
	public String toConfigString() {
		StringBuilder vSb = new StringBuilder();
		for (UIEvtManage vManage : iList.values()) {
			if (vSb.length() > 0) {
				vSb.append(";");
			}
			// The log type is always written, as in "PING=Exec,11", with the code in the case it
			// was added.
			vSb.append(vManage.getEvtCode()).append("=").append(vManage.getManageTypeString()).append(",").append(vManage.iLogType);
		}
		return vSb.toString();
	}

	/** La lista in forma leggibile: "CODICE: gestione, ..." */
	public String toDisplayString() {
		StringBuilder vSb = new StringBuilder();
		for (UIEvtManage vManage : iList.values()) {
			if (vSb.length() > 0) {
				vSb.append(", ");
			}
			vSb.append(vManage.getEvtCode()).append(": ").append(vManage.getEvtManageTypeDecode());
		}
		return vSb.toString();
	}
}
