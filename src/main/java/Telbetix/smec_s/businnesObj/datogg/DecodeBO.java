package Telbetix.smec_s.businnesObj.datogg;

import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetDataField;
import Telbetix.smec_s.net.NetDataFieldException;

/**
 * Business object della decodifica di un oggetto (messaggio JA*DATOGG, funzione VER).
 */
public class DecodeBO extends NetBaseObject {
	/** campi della risposta, nell'ordine della parte dati */
	private NetDataField[] iResponseFields = {
			new NetDataField("Decode", NetDataField.STRING, 50, 0) };

	public NetDataField[] getAllInputDataFields() {
		// Null: this object defines no input data fields.
		return null;
	}

	public NetDataField[] getAllResponseDataFields() {
		// A single 50-character field; getDecode trims its padding.
		return iResponseFields;
	}

	public String getDecode() throws NetDataFieldException {
		return getResponseDataField("Decode").toString().trim();
	}
}
