package Telbetix.smens.operation;

import Telbetix.smens.CommunicationData;

/**
 * Trasferimento FTP (FTP_GET o FTP_PUT nel dato Tipo_Operazione); tipo dati 3 = binario.
 */
public class OperationInternetFTP extends OperationInternet {
	private int iDataType;

	public OperationInternetFTP(int aDataType, CommunicationData aCommunicationData) {
		super(0, aCommunicationData);
		// Always subtype 0. The data type is stored unchanged, with 3 meaning binary.
		iDataType = aDataType;
	}

	public int getDataType() {
		return iDataType;
	}
}
