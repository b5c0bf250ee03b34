package Telbetix.smeui.uimainmodule.session;

/**
 * Eccezione per gli errori di connessione ad un server
 *
 */
public class LoocupConnectionException extends Exception {
	
	/**
	 * Wraps a connection failure so that the cause is kept.
	 */
	public LoocupConnectionException(Exception ex){
		super(ex);
	}
	public LoocupConnectionException(String vErrMsg){
		super(vErrMsg);
	}

}
