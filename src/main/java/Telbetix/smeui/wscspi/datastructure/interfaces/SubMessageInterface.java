package Telbetix.smeui.wscspi.datastructure.interfaces;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * Struttura del messaggio di risposta di una Sub: una riga per campo (Name, Alias, Ogg, ...).
 */
public interface SubMessageInterface {

	public ArrayList<Hashtable<String, String>> getConfTable();

	public boolean hasFieldName(String aName);

	/**
	 * Configuration row of field aName, with its columns kept in order.
	 */
	public LinkedHashMap<String, String> getDataRow(String aName);

	/**
	 * Tells whether the field's value is a pointer, as SubConfInterface does for variables.
	 */
	public boolean isPointerValue(String aName);
}
