package Telbetix.smedg.dgConf.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorgente delle selezioni di riga: avvisa gli ascoltatori registrati.
 */
public class dgSelectionEventGenerator {

	private final List<dgSelectionEventListener> iListeners = new ArrayList<dgSelectionEventListener>();

	public void addSelectionListener(dgSelectionEventListener aListener) {
		if (!iListeners.contains(aListener)) {
			iListeners.add(aListener);
		}
	}

	public void removeSelectionListener(dgSelectionEventListener aListener) {
		iListeners.remove(aListener);
	}

	/** Avvisa ogni ascoltatore che aRow e' stata selezionata. */
	public void fireSelection(String aRow) {
		dgSelectionEvent vEvt = new dgSelectionEvent(aRow);
		for (dgSelectionEventListener vL : new ArrayList<dgSelectionEventListener>(iListeners)) {
			vL.notification(vEvt, this);
		}
	}
}
