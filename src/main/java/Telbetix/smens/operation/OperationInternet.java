package Telbetix.smens.operation;

import Telbetix.smens.CommunicationData;

/**
 * Operazione internet: 0 FTP, 1 e-mail.
 */
public class OperationInternet extends OperationGeneric {
	private int iSubtype;

	/**
	 * Subclasses pass 0 for FTP and 1 for e-mail.
	 */
	public OperationInternet(int aSubtype, CommunicationData aCommunicationData) {
		super(TYPE_INTERNET, aCommunicationData);
		iSubtype = aSubtype;
	}

	public int getSubtype() {
		return iSubtype;
	}
}
