package Telbetix.smec_s.utility.filesystemcache;

import java.util.List;

/**
 * Nodo di un albero: un dato e i nodi figli.
 */
public interface Node<T> {

	public T getData();

	public void setData(T aData);

	/**
	 * Callers add and remove children through this list; the interface offers no other way to
	 * change them.
	 */
	public List<Node<T>> getChildren();
}
