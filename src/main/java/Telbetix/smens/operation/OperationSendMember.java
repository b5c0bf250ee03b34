package Telbetix.smens.operation;

import Telbetix.smens.CommunicationData;

/**
 * Invio di un membro di un file AS400.
 */
public class OperationSendMember extends OperationSend {

	public OperationSendMember(CommunicationData aCommunicationData) {
		// Subtype 3, the AS400 member case of send.
		super(3, aCommunicationData);
	}
}
