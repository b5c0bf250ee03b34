package Telbetix.smeui.uimainmodule.session;

/**
 * Classe utilizzata per gestire le anomalie dei CheckSubsystem.
 */
public class CheckSubsystemException extends Exception {

	/**
	 * The message is passed unchanged to Exception.
	 */
	public CheckSubsystemException(String aMessage){
		super(aMessage);
	}
	
}
