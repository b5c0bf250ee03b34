package Telbetix.smens.operation;

import Telbetix.smens.CommunicationData;

/**
 * Operazione di esecuzione: 0 su AS400, 1 sul PC, 2 stampa, 3 lista comandi, 4 generazione PDF, 5 versione.
 */
public class OperationExec extends OperationGeneric {
	/**
	 * Set by the subclasses (0 AS400, 1 PC, 2 print). The value is not range-checked.
	 */
	private int iSubtype;

	public OperationExec(int aSubtype, CommunicationData aCommunicationData) {
		super(TYPE_EXEC, aCommunicationData);
		iSubtype = aSubtype;
	}

	public int getSubtype() {
		return iSubtype;
	}
}
