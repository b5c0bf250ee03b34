package Telbetix.smens.operation;

import Telbetix.smens.CommunicationData;

/**
 * Invio di un file binario.
 */
public class OperationSendBinFile extends OperationSend {

	public OperationSendBinFile(CommunicationData aCommunicationData) {
		// Subtype 2, the binary file case of send.
		super(2, aCommunicationData);
	}
}
