package Telbetix.smeui.loa38.interaction;

/**
 * Inoltra un evento al server.
 */
public interface UILOA38EventForwarder {

	/**
	 * aInputData carries the event data that become the server INPUT.
	 */
	public String forwardEventToDestination(String aSourceTipo, String aSourcePar, String aSourceCod, String aInputData);
}
