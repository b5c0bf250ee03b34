package Telbetix.smeui.uimainmodule.externallistener.java;

import Telbetix.smeui.uimainmodule.externallistener.UIAbstractExternalListener;
import Telbetix.smeui.uimainmodule.externallistener.UIEvtManageList;
import Telbetix.smeui.uiutilities.uilogger.LogSettings;

/**
 * Listener di protocollo JAVA: l'indirizzo e' la classe che implementa
 * UIJavaExternalListenerInterface. Parametri: Service (servizio che gestisce gli eventi) e Polling
 * (intervallo di controllo in millisecondi, 5000 se non indicato).
 */
public class UIJavaExternalListener extends UIAbstractExternalListener {

	/**
	 * Used when Polling is missing, is not a number, or is zero or negative.
	 */
	public static final long DEFAULT_POLLING = 5000L;

	public UIJavaExternalListener(String aCod, String aTxt, String aAddress, String aLoadOnStartup, Long aMaxDelay, String aParamWizard,
			String aParam, String aMode, UIEvtManageList aEvtManage, LogSettings aLogSettings) {
		super(aCod, aTxt, aAddress, aLoadOnStartup, aMaxDelay, aParamWizard, aParam, aMode, aEvtManage, aLogSettings);
	}

	@Override
	public String getProtocol() {
		return "JAVA";
	}

	/** Servizio che gestisce gli eventi del listener, null se non indicato */
	public String getManagingEvtService() {
		// A blank or all-space Service counts as not given, so callers get either null or a
		// trimmed name.
		String vService = getParameterValue("Service");
		return vService == null || vService.trim().length() == 0 ? null : vService.trim();
	}

	/** Intervallo di controllo, in millisecondi */
	public long getPolling() {
		String vPolling = getParameterValue("Polling");
		if (vPolling != null) {
			try {
				// Surrounding spaces are ignored: " 2000 " gives 2000 ms, while "0", "-10" or "2s"
				// all fall back to the default.
				long vValue = Long.parseLong(vPolling.trim());
				if (vValue > 0) {
					return vValue;
				}
			} catch (NumberFormatException exc) {
				// valore di default
			}
		}
		return DEFAULT_POLLING;
	}
}
