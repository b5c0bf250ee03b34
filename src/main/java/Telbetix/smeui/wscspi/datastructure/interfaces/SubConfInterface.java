package Telbetix.smeui.wscspi.datastructure.interfaces;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Variabili di una Sub: una riga per variabile (Name, Value, ...).
 */
public interface SubConfInterface {

	public ArrayList<Hashtable<String, String>> getConfTable();

	public String[] getVarNames();

	/**
	 * Default value of a variable listed by getVarNames.
	 */
	public String getDefaultValue(String aVarName);

	public boolean isPointerValue(String aVarName);
}
