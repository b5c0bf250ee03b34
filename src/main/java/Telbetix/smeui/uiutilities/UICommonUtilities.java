package Telbetix.smeui.uiutilities;

import java.util.Hashtable;

/**
 * Utilita' comuni dei generatori di documenti.
 */
public class UICommonUtilities {

	/**
	 * Legge da una specifica del tipo "P(percorso) H(10) W(20)" il valore di ogni chiave (ad es.
	 * "P("), fino alla prima occorrenza di aEnd che la segue. Le chiavi assenti non sono nella
	 * tabella.
	 */
	public static Hashtable<String, String> getTableValueFromSpec(String aSpec, String[] aKeys, String aEnd) {
		Hashtable<String, String> vRet = new Hashtable<String, String>();
		if (aSpec == null || aKeys == null)
			return vRet;
		for (String vKey : aKeys) {
			// Only the first occurrence counts, even inside a longer key: "H(" also matches in
			// "WH(5)".
			int vStart = aSpec.indexOf(vKey);
			if (vStart < 0)
				continue;
			vStart += vKey.length();
			// If aEnd never follows the key, the value runs to the end of the string.
			int vStop = aSpec.indexOf(aEnd, vStart);
			vRet.put(vKey, vStop < 0 ? aSpec.substring(vStart) : aSpec.substring(vStart, vStop));
		}
		return vRet;
	}
}
