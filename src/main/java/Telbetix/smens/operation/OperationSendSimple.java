package Telbetix.smens.operation;

import Telbetix.smens.CommunicationData;

/**
 * Invio di un testo.
 */
public class OperationSendSimple extends OperationSend {

	public OperationSendSimple(CommunicationData aCommunicationData) {
		// Subtype 0, the plain text case of send.
		super(0, aCommunicationData);
	}
}
