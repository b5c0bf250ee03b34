package Telbetix.smec_s.businnesObj.datogg;

import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetDataField;
import Telbetix.smec_s.net.NetDataFieldException;

/**
 * Business object della lettura dei dati di un oggetto (messaggio JA*DATOGG, funzione LET).
 */
public class LetturaBO extends NetBaseObject {
	/** campi della risposta, nell'ordine della parte dati */
	private NetDataField[] iResponseFields = {
			new NetDataField("Dati", NetDataField.STRING, 1024, 0) };

	public NetDataField[] getAllInputDataFields() {
		// Null: this object defines no input data fields.
		return null;
	}

	public NetDataField[] getAllResponseDataFields() {
		// The whole data part is read as one 1024-character field, trimmed by getDati.
		return iResponseFields;
	}

	public String getDati() throws NetDataFieldException {
		return getResponseDataField("Dati").toString().trim();
	}
}
