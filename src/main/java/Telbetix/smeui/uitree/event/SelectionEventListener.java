package Telbetix.smeui.uitree.event;

import Telbetix.smeui.uitree.UITreePanel;

/**
 * Riceve le selezioni dei nodi di un albero.
 */
public interface SelectionEventListener {

	/**
	 * The firing panel is passed in, so one listener can serve several trees.
	 */
	public void notification(SelectionEvent aEvent, UITreePanel aPanel);
}
