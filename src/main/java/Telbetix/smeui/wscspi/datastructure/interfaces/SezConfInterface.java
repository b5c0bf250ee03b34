package Telbetix.smeui.wscspi.datastructure.interfaces;

import java.util.ArrayList;

/**
 * Configurazione di una sezione: coppie nome/valore.
 */
public interface SezConfInterface {

	/**
	 * Keys of the section configuration; each one is read back with getValue.
	 */
	public ArrayList<String> getKeys();

	public String getValue(String aKey);
}
