package Telbetix.smens;

import java.util.Hashtable;

/**
 * Dati di un'operazione, per nome (Indirizzo, Utente, Password, Testo, Orig_File_Path, ...).
 */
public class CommunicationData {
	private Hashtable<String, Object> iValues = new Hashtable<String, Object>();

	/** Valore del dato, null se non impostato. */
	public Object getValue(String aName) {
		return iValues.get(aName);
	}

	/** Imposta il dato; un valore null lo toglie. */
	public void setValue(String aName, Object aValue) {
		if (aValue == null)
			iValues.remove(aName);
		else
			iValues.put(aName, aValue);
	}
}
