package Telbetix.smeui.uiserverside.nodes;

/**
 * Avvisato quando un nodo si collega o si scollega dal server dei nodi.
 */
public interface NodeListener {

	/**
	 * Called with the name of a node that has just connected.
	 */
	public void notifyNodeConnected(String aNodeName);

	public void notifyNodeDisconnected(String aNodeCode);
}
