package Telbetix.smeui.uimainmodule.externallistener.socket;

import Telbetix.smeui.uimainmodule.externallistener.UIAbstractExternalListener;
import Telbetix.smeui.uimainmodule.externallistener.UIEvtManageList;
import Telbetix.smeui.uiutilities.uilogger.LogSettings;

/**
 * Listener di protocollo SOCKET: riceve gli eventi su una porta di questa macchina, indicata
 * dall'indirizzo; ogni riga ricevuta e' una funzione F(EVT;...).
 */
public class UISocketExternalListener extends UIAbstractExternalListener {

	public UISocketExternalListener(String aCod, String aTxt, String aAddress, String aLoadOnStartup, Long aMaxDelay, String aParamWizard,
			String aParam, String aMode, UIEvtManageList aEvtManage, LogSettings aLogSettings) {
		super(aCod, aTxt, aAddress, aLoadOnStartup, aMaxDelay, aParamWizard, aParam, aMode, aEvtManage, aLogSettings);
	}

	@Override
	public String getProtocol() {
		return "SOCKET";
	}

	/**
	 * Porta di ascolto: l'indirizzo (anche nella forma host:porta); -1 se non valida.
	 */
	public int getPort() {
		// A null address is treated as empty and so gives -1.
		String vAddress = getAddress() == null ? "" : getAddress().trim();
		int vColon = vAddress.lastIndexOf(':');
		try {
			// Only the text after the last colon counts, so "localhost:7000" and "7000" both give
			// 7000 and the host part is ignored. "host:" or "abc" give -1. Zero and negative
			// numbers come back as they are.
			return Integer.parseInt(vColon >= 0 ? vAddress.substring(vColon + 1) : vAddress);
		} catch (NumberFormatException exc) {
			return -1;
		}
	}
}
