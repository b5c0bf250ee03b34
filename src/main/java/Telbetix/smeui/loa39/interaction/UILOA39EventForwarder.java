package Telbetix.smeui.loa39.interaction;

/**
 * Inoltra un evento al server.
 */
public interface UILOA39EventForwarder {

	/**
	 * aInputData carries the event data that become the server INPUT.
	 */
	public String forwardEventToDestination(String aSourceTipo, String aSourcePar, String aSourceCod, String aInputData);
}
