package Telbetix.smeui.iotspi.datastructure.interfaces;

/**
 * Variabili di stato di una Sub, lette e aggiornate per nome.
 */
public interface SubConfInterface {

	/**
	 * Reads a state variable by name. setValue only updates variables that already exist.
	 */
	public String getValue(String aKey);

	/**
	 * @return true se la variabile esiste ed e' stata aggiornata
	 */
	public boolean setValue(String aKey, String aValue);
}
