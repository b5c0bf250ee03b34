package Telbetix.smec_s.businnesObj.oggetti;

import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetDataField;
import Telbetix.smec_s.net.NetDataFieldException;

/**
 * Business object della lista oggetti di un tipo e parametro: un oggetto (codice e descrizione)
 * per chiamata, con la ricevuta "FINE" dopo l'ultimo.
 */
public class OggettiBO extends NetBaseObject {
	/** campi della risposta, nell'ordine della parte dati */
	private NetDataField[] iResponseFields = {
			new NetDataField("Codice", NetDataField.STRING, 15, 0),
			new NetDataField("Descrizione", NetDataField.STRING, 50, 0) };

	/**
	 * This call declares no input data fields.
	 */
	public NetDataField[] getAllInputDataFields() {
		return null;
	}

	public NetDataField[] getAllResponseDataFields() {
		return iResponseFields;
	}

	/**
	 * The value is trimmed, so a code made of blanks reads as empty. GestoreOggetti takes an empty
	 * code as the end of the list.
	 */
	public String getCodice() throws NetDataFieldException {
		return getResponseDataField("Codice").toString().trim();
	}

	public String getDescrizione() throws NetDataFieldException {
		return getResponseDataField("Descrizione").toString().trim();
	}
}
