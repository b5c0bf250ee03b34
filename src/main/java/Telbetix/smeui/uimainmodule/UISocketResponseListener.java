package Telbetix.smeui.uimainmodule;

/**
 * Avvisato quando una richiesta fatta alla sessione ha avuto la sua risposta.
 */
public interface UISocketResponseListener {

	/**
	 * aRequest is the request as sent, and aResponse is the answer received for it.
	 */
	public void onFinischedActionRequest(String aRequest, String aResponse);
}
