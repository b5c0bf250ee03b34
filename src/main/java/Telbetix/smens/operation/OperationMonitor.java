package Telbetix.smens.operation;

import Telbetix.smens.CommunicationData;

/**
 * Operazione di controllo.
 */
public class OperationMonitor extends OperationGeneric {
	private int iSubtype;

	public OperationMonitor(int aSubtype, CommunicationData aCommunicationData) {
		// Type code 4. The subtype is kept exactly as given.
		super(TYPE_MONITOR, aCommunicationData);
		iSubtype = aSubtype;
	}

	public int getSubtype() {
		return iSubtype;
	}
}
