package Telbetix.smens.operation;

import Telbetix.smens.CommunicationData;

/**
 * Invio di una e-mail.
 */
public class OperationInternetEMail extends OperationInternet {

	public OperationInternetEMail(CommunicationData aCommunicationData) {
		// Subtype 1 marks the internet operation as e-mail.
		super(1, aCommunicationData);
	}
}
