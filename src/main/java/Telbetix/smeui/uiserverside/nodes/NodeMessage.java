package Telbetix.smeui.uiserverside.nodes;

import java.io.Serializable;

/**
 * Messaggio scambiato tra i nodi e il server dei nodi: mittente, destinatario, processo che lo
 * invia, codice operazione (vedi le costanti di NodeServer) e contenuto.
 */
public class NodeMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String iSource;
	private String iDest;
	private String iProcessName;
	/**
	 * One of the NodeServer codes. NodeHandler routes PING, the broadcasts and GETALLNODES by code
	 * alone, ignoring the destination.
	 */
	private int iOperationCode;
	/**
	 * Content travels through object serialization, so it must be Serializable or null.
	 */
	private Object iMsgContent;

	public NodeMessage(String aSource, String aDest, String aProcessName, int aOperationCode, Object aMsgContent) {
		iSource = aSource;
		iDest = aDest;
		iProcessName = aProcessName;
		iOperationCode = aOperationCode;
		iMsgContent = aMsgContent;
	}

	public String getSource() {
		return iSource;
	}

	public String getDest() {
		return iDest;
	}

	public int getOperationCode() {
		return iOperationCode;
	}

	public Object getMsgContent() {
		return iMsgContent;
	}

	@Override
	public String toString() {
		return "[" + iSource + " -> " + iDest + " (" + iProcessName + ") op=" + iOperationCode + "] " + iMsgContent;
	}
}
