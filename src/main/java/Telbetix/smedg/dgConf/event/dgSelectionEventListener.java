package Telbetix.smedg.dgConf.event;

/**
 * Chi vuole sapere quale riga del file schema e' stata selezionata.
 */
public interface dgSelectionEventListener {

	public void notification(dgSelectionEvent aEvt, dgSelectionEventGenerator aGen);
}
