package Telbetix.smens.operation;

import Telbetix.smens.CommunicationData;

/**
 * Stampa di un file.
 */
public class OperationPrint extends OperationExec {

	public OperationPrint(CommunicationData aCommunicationData) {
		// Print is execution subtype 2.
		super(2, aCommunicationData);
	}
}
