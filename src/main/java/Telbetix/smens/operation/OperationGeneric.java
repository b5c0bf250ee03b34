package Telbetix.smens.operation;

import Telbetix.smens.CommunicationData;

/**
 * Operazione richiesta a SmeNS: tipo (invio, esecuzione, internet, monitor) e dati.
 */
public abstract class OperationGeneric {
	public static final int TYPE_SEND = 0;
	public static final int TYPE_EXEC = 1;
	public static final int TYPE_INTERNET = 2;
	/**
	 * The codes skip 3. Subclasses pass one of these four to the constructor, and getType returns
	 * it.
	 */
	public static final int TYPE_MONITOR = 4;

	private int iType;
	private CommunicationData iCommunicationData;

	protected OperationGeneric(int aType, CommunicationData aCommunicationData) {
		iType = aType;
		iCommunicationData = aCommunicationData;
	}

	public int getType() {
		return iType;
	}

	public CommunicationData getCommunicationData() {
		return iCommunicationData;
	}
}
