package Telbetix.smec_s.businnesObj.datses;

import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetDataField;
import Telbetix.smec_s.net.NetDataFieldException;

/**
 * Business object dei dati di sessione (messaggio JA*DATSES): il codice sessione, il lavoro e
 * l'ambiente tornano nei campi della risposta.
 */
public class DatSesBO extends NetBaseObject {
	/**
	 * The order matters: session code (10), work code (28) and environment (10), 48 characters in
	 * all.
	 */
	private NetDataField[] iResponseFields = {
			new NetDataField("SessionID", NetDataField.STRING, 10, 0),
			new NetDataField("WorkID", NetDataField.STRING, 28, 0),
			new NetDataField("Ambiente", NetDataField.STRING, 10, 0) };

	public NetDataField[] getAllInputDataFields() {
		return null;
	}

	public NetDataField[] getAllResponseDataFields() {
		return iResponseFields;
	}

	public String getSessionID() throws NetDataFieldException {
		// Trimmed, so a blank reply gives an empty string; creaSessioneMaster then keeps the old
		// master key.
		return getResponseDataField("SessionID").toString().trim();
	}

	public String getWorkID() throws NetDataFieldException {
		return getResponseDataField("WorkID").toString().trim();
	}

	public String getAmbiente() throws NetDataFieldException {
		return getResponseDataField("Ambiente").toString().trim();
	}
}
