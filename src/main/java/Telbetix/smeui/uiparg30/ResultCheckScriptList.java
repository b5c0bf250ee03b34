package Telbetix.smeui.uiparg30;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Esiti del controllo delle righe di uno script di configurazione.
 */
public class ResultCheckScriptList {

	private final List<ResultCheckScript> iResults = new ArrayList<ResultCheckScript>();

	public void add(ResultCheckScript aResult) {
		iResults.add(aResult);
	}

	/**
	 * Iterates in the order results were added; removing through the iterator changes the list.
	 */
	public Iterator<ResultCheckScript> getIterator() {
		return iResults.iterator();
	}

	public int size() {
		return iResults.size();
	}
}
