package Telbetix.smeui.iotspi.datastructure.interfaces;

import java.util.ArrayList;

/**
 * Struttura del messaggio di una Sub.
 */
public interface SubMessageInterface {

	/**
	 * Names of the fields that make up the Sub's message.
	 */
	public ArrayList<String> getMessageFieldNames();
}
