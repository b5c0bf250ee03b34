package Telbetix.smens.operation;

import Telbetix.smens.CommunicationData;

/**
 * Esecuzione su AS400: modo 1 comando, altrimenti chiamata di programma.
 */
public class OperationExecAS extends OperationExec {
	private int iExecutionMode;

	public OperationExecAS(int aExecutionMode, CommunicationData aCommunicationData) {
		// Always subtype 0. Mode 1 runs a command; any other value calls a program.
		super(0, aCommunicationData);
		iExecutionMode = aExecutionMode;
	}

	public int getExecutionMode() {
		return iExecutionMode;
	}
}
