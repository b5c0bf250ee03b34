package Telbetix.smens.operation;

import Telbetix.smens.CommunicationData;

/**
 * Operazione di invio al PC remoto: 0 testo, 1 file di testo, 2 file binario, 3 membro di file AS400.
 */
public class OperationSend extends OperationGeneric {
	private int iSubtype;

	public OperationSend(int aSubtype, CommunicationData aCommunicationData) {
		// Subclasses set 0 text, 1 text file, 2 binary file, 3 AS400 member.
		super(TYPE_SEND, aCommunicationData);
		iSubtype = aSubtype;
	}

	public int getSubtype() {
		return iSubtype;
	}
}
