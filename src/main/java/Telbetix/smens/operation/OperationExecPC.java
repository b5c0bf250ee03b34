package Telbetix.smens.operation;

import Telbetix.smens.CommunicationData;

/**
 * Esecuzione sul PC: modo 0 esegue, altrimenti apre il file.
 */
public class OperationExecPC extends OperationExec {
	private int iExecutionMode;

	public OperationExecPC(int aExecutionMode, CommunicationData aCommunicationData) {
		// Always subtype 1. Mode 0 executes; any other value opens the file.
		super(1, aCommunicationData);
		iExecutionMode = aExecutionMode;
	}

	public int getExecutionMode() {
		return iExecutionMode;
	}
}
