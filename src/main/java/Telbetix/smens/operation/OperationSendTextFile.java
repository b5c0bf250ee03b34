package Telbetix.smens.operation;

import Telbetix.smens.CommunicationData;

/**
 * Invio di un file di testo.
 */
public class OperationSendTextFile extends OperationSend {

	public OperationSendTextFile(CommunicationData aCommunicationData) {
		// Subtype 1, the text file case of send.
		super(1, aCommunicationData);
	}
}
