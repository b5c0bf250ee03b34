package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.utility.StringUtility;

/**
 * Servizi di comunicazione: la funzione viene girata al modulo esterno di comunicazione (quello
 * sulla porta indicata dal parametro PORT, di default il modulo SMETRAY) che restituisce l'xml di
 * risposta. Protocollo: vedi UIExternalInvoker (richiesta |XML|funzione).
 */
public class UIExternalConnector {

	private UIExternalConnector() {
	}

	/**
	 * @return l'xml del modulo esterno, null se il modulo non risponde o non ha risposta
	 */
	public static String executeFunction(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
		// With no PORT parameter, the function goes to the module on SMETRAY_PORT.
		int vPort = MainGuiFrame.SMETRAY_PORT;
		String vPortParam = aFunInput.getParamValue("PORT");
		if (StringUtility.isNotEmptyString(vPortParam)) {
			try {
				// A non-numeric value, such as "abc", leaves the default port in place.
				vPort = Integer.parseInt(vPortParam.trim());
			} catch (NumberFormatException exc) {
				// resta il modulo di default
			}
		}
		// The |XML| prefix is the same framing that UISocketServer.handleMessage answers with the
		// function's xml.
		String vAnswer = UISocketClient.writeOnSocket(vPort, "|XML|" + aFunInput.toString());
		// "ERR" and no answer both become null, so the caller cannot tell them apart.
		return vAnswer == null || "ERR".equals(vAnswer) ? null : vAnswer;
	}
}
