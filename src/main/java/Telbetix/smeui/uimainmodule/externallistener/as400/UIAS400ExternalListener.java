package Telbetix.smeui.uimainmodule.externallistener.as400;

import Telbetix.smeui.uimainmodule.externallistener.UIAbstractExternalListener;
import Telbetix.smeui.uimainmodule.externallistener.UIEvtManageList;
import Telbetix.smeui.uiutilities.uilogger.LogSettings;

/**
 * Listener di protocollo AS400: riceve gli eventi dalla coda dati del server indicata
 * dall'indirizzo (nella forma LIBRERIA/CODA, o solo CODA nella libreria delle code); ogni
 * messaggio e' una funzione F(EVT;...). Parametro Wait: attesa di ogni lettura in secondi (5).
 */
public class UIAS400ExternalListener extends UIAbstractExternalListener {

	public static final String DEFAULT_QUEUE_LIB = "SMEUPUIDQ";

	public UIAS400ExternalListener(String aCod, String aTxt, String aAddress, String aLoadOnStartup, Long aMaxDelay, String aParamWizard,
			String aParam, String aMode, UIEvtManageList aEvtManage, LogSettings aLogSettings) {
		super(aCod, aTxt, aAddress, aLoadOnStartup, aMaxDelay, aParamWizard, aParam, aMode, aEvtManage, aLogSettings);
	}

	@Override
	public String getProtocol() {
		return "AS400";
	}

	public String getQueueLib() {
		String vAddress = getAddress() == null ? "" : getAddress().trim();
		int vSlash = vAddress.indexOf('/');
		// The library is taken only when the slash comes after position 0. Example: "LIB1/Q1"
		// gives LIB1 and Q1, while "Q1" or "/Q1" gives DEFAULT_QUEUE_LIB and Q1.
		return vSlash > 0 ? vAddress.substring(0, vSlash) : DEFAULT_QUEUE_LIB;
	}

	public String getQueueName() {
		String vAddress = getAddress() == null ? "" : getAddress().trim();
		int vSlash = vAddress.indexOf('/');
		// A slash at position 0 is still cut off here, unlike in getQueueLib.
		return vSlash >= 0 ? vAddress.substring(vSlash + 1) : vAddress;
	}

	public int getWait() {
		String vWait = getParameterValue("Wait");
		try {
			// Missing or non-numeric values give 5 seconds; zero or negative values are passed on
			// unchanged.
			return vWait == null ? 5 : Integer.parseInt(vWait.trim());
		} catch (NumberFormatException exc) {
			return 5;
		}
	}
}
