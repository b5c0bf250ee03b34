package Telbetix.smeui.uidatastructure.uigridxml.tablepanel;

/**
 * Riceve le selezioni di oggetti di una tabella.
 */
public interface ObjectSelectionListener {

	/**
	 * Called once per selection, with the objects of all the chosen rows in the event.
	 */
	public void notifyObjectSelection(ObjectSelectionEvent aEvent);
}
