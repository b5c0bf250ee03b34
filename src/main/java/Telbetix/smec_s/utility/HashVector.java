package Telbetix.smec_s.utility;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Elenco di elementi accessibili sia per chiave sia per posizione, nell'ordine di inserimento.
 * Una chiave gia' presente sostituisce l'elemento mantenendone la posizione.
 */
public class HashVector {

	private Hashtable iTable = new Hashtable();
	private Vector iKeys = new Vector();
	private Vector iElements = new Vector();

	public HashVector() {
	}

	/** Capacita' iniziale e incremento, come per Vector */
	public HashVector(int aInitialCapacity, int aCapacityIncrement) {
		// Only the two Vectors take these values; the Hashtable keeps its default capacity.
		iKeys = new Vector(aInitialCapacity, aCapacityIncrement);
		iElements = new Vector(aInitialCapacity, aCapacityIncrement);
	}

	public synchronized void put(String aKey, Object aElement) {
		// A repeated key keeps its first position. indexOf scans the key list, so each replacement
		// costs time linear in size.
		if (iTable.containsKey(aKey)) {
			iElements.setElementAt(aElement, iKeys.indexOf(aKey));
		} else {
			iKeys.addElement(aKey);
			iElements.addElement(aElement);
		}
		// The table is updated in both branches so get and elementAt return the same element.
		iTable.put(aKey, aElement);
	}

	public synchronized Object elementAt(int aIndex) {
		return iElements.elementAt(aIndex);
	}

	public synchronized Object get(String aKey) {
		// A null key gives null here, but put with a null key throws from the Hashtable.
		return aKey == null ? null : iTable.get(aKey);
	}

	public synchronized int size() {
		return iElements.size();
	}

	/** Elementi nell'ordine di inserimento */
	public synchronized Vector getElements() {
		// A copy is returned, so changes by the caller do not alter the stored order.
		return new Vector(iElements);
	}
}
