package Telbetix.smeui.wscspi.datastructure.interfaces;

import Telbetix.smeui.wscspi.datastructure.SubMet;

/**
 * Sottosezione: un metodo/messaggio del web service della sezione.
 */
public interface SubInterface {

	public String getId();

	public String getName();

	public SubConfInterface getConf();

	public SubMet getMet();

	/**
	 * Field layout of this Sub's response message.
	 */
	public SubMessageInterface getMessage();
}
