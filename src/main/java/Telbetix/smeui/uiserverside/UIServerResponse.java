package Telbetix.smeui.uiserverside;

import Telbetix.smec_s.utility.StringUtility;

/**
 * Blocco di risposta del server: controllo del blocco ("CONT" se seguono altri blocchi, "FINE"
 * per l'ultimo) seguito dai dati.
 */
public class UIServerResponse {

	/**
	 * A new response is the last block unless setMesCont says otherwise.
	 */
	private String iMesCont = "FINE";
	private String iData = "";

	public void setMesCont(String aMesCont) {
		iMesCont = aMesCont;
	}

	public String getData() {
		return iData;
	}

	/**
	 * @param aRightTrim toglie gli spazi finali (ultimo blocco)
	 */
	public void setData(String aData, boolean aRightTrim) {
		String vData = aData == null ? "" : aData;
		if (aRightTrim) {
			// Only trailing blanks are removed: "ab  " becomes "ab", while tabs and leading spaces
			// stay.
			int vEnd = vData.length();
			while (vEnd > 0 && vData.charAt(vEnd - 1) == ' ') {
				vEnd--;
			}
			vData = vData.substring(0, vEnd);
		}
		iData = vData;
	}

	@Override
	public String toString() {
		return StringUtility.toSizedString(iMesCont, 10, true) + iData;
	}
}
