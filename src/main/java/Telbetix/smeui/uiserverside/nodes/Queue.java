package Telbetix.smeui.uiserverside.nodes;

import java.util.LinkedList;

/**
 * Coda di messaggi tra thread: remove() attende finche' non c'e' un elemento.
 */
public class Queue {

	private LinkedList<Object> iElements = new LinkedList<Object>();

	public synchronized void add(Object aElement) {
		iElements.addLast(aElement);
		// notifyAll wakes every waiting remover. Each one rechecks emptiness, so only one takes
		// the element.
		notifyAll();
	}

	/**
	 * Toglie e restituisce il primo elemento, attendendo che ce ne sia uno. Se il thread viene
	 * interrotto durante l'attesa restituisce null.
	 */
	public synchronized Object remove() {
		while (iElements.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException exc) {
				// The interrupt flag is restored and null is returned, so callers must treat null
				// as a stop signal.
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return iElements.removeFirst();
	}

	public synchronized int size() {
		return iElements.size();
	}

	public synchronized boolean isEmpty() {
		return iElements.isEmpty();
	}
}
