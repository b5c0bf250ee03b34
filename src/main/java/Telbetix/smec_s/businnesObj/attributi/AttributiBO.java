package Telbetix.smec_s.businnesObj.attributi;

import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetDataField;
import Telbetix.smec_s.net.NetDataFieldException;

/**
 * Business object degli attributi (messaggi JA*VENATT, JA*ATTOGG, JA*ATTFIL): un attributo per
 * chiamata, con la ricevuta "FINE" sull'ultimo.
 */
public class AttributiBO extends NetBaseObject {
	/** campi della risposta, nell'ordine della parte dati */
	private NetDataField[] iResponseFields = {
			new NetDataField("Codice", NetDataField.STRING, 15, 0),
			new NetDataField("Intestazione", NetDataField.STRING, 35, 0),
			new NetDataField("Data", NetDataField.STRING, 8, 0),
			new NetDataField("NumAttributo", NetDataField.STRING, 3, 0),
			new NetDataField("DataInizioValidita", NetDataField.STRING, 8, 0),
			new NetDataField("DataFineValidita", NetDataField.STRING, 8, 0),
			new NetDataField("Tipo", NetDataField.STRING, 2, 0),
			new NetDataField("Parametro", NetDataField.STRING, 10, 0),
			new NetDataField("Categoria", NetDataField.STRING, 3, 0),
			new NetDataField("Livello", NetDataField.STRING, 3, 0),
			new NetDataField("Deviazione", NetDataField.STRING, 15, 0),
			new NetDataField("Decodifica", NetDataField.STRING, 50, 0),
			new NetDataField("Valore", NetDataField.STRING, 50, 0) };

	public NetDataField[] getAllInputDataFields() {
		// Null: this object defines no input data fields.
		return null;
	}

	public NetDataField[] getAllResponseDataFields() {
		// The same array is returned on every call. Field order and lengths follow the data part
		// and add up to 210 characters.
		return iResponseFields;
	}

	public String getCodice() throws NetDataFieldException {
		// Each getter trims the fixed-width value. The name must match a name in iResponseFields
		// exactly.
		return getResponseDataField("Codice").toString().trim();
	}

	public String getIntestazione() throws NetDataFieldException {
		return getResponseDataField("Intestazione").toString().trim();
	}

	public String getData() throws NetDataFieldException {
		return getResponseDataField("Data").toString().trim();
	}

	public String getNumAttributo() throws NetDataFieldException {
		return getResponseDataField("NumAttributo").toString().trim();
	}

	public String getDataInizioValidita() throws NetDataFieldException {
		return getResponseDataField("DataInizioValidita").toString().trim();
	}

	public String getDataFineValidita() throws NetDataFieldException {
		return getResponseDataField("DataFineValidita").toString().trim();
	}

	public String getTipo() throws NetDataFieldException {
		return getResponseDataField("Tipo").toString().trim();
	}

	public String getParametro() throws NetDataFieldException {
		return getResponseDataField("Parametro").toString().trim();
	}

	public String getCategoria() throws NetDataFieldException {
		return getResponseDataField("Categoria").toString().trim();
	}

	public String getLivello() throws NetDataFieldException {
		return getResponseDataField("Livello").toString().trim();
	}

	public String getDeviazione() throws NetDataFieldException {
		return getResponseDataField("Deviazione").toString().trim();
	}

	public String getDecodifica() throws NetDataFieldException {
		return getResponseDataField("Decodifica").toString().trim();
	}

	public String getValore() throws NetDataFieldException {
		return getResponseDataField("Valore").toString().trim();
	}

	/** Percorso del file a cui si riferisce la richiesta: viaggia nella parte dati. */
	public void setFilePath(String aFilePath) {
		setResponseD2(aFilePath);
	}
}
