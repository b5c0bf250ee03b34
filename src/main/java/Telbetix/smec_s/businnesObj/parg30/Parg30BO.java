package Telbetix.smec_s.businnesObj.parg30;

import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetDataField;
import Telbetix.smec_s.net.NetDataFieldException;

/**
 * Business object dei parametri G30 di una funzione (messaggi JA*ESEFUN e JA*PARG30): descrizione
 * di un campo (flag "+" dopo l'ultimo) o valore di vocabolario per chiamata.
 */
public class Parg30BO extends NetBaseObject {
	/** campi della risposta, nell'ordine della parte dati */
	private NetDataField[] iResponseFields = {
			new NetDataField("Flag", NetDataField.STRING, 1, 0),
			new NetDataField("Descrizione", NetDataField.STRING, 50, 0),
			new NetDataField("TipoCampo", NetDataField.STRING, 1, 0),
			new NetDataField("TipoOggetto", NetDataField.STRING, 2, 0),
			new NetDataField("ParametroOggetto", NetDataField.STRING, 10, 0),
			new NetDataField("LunghezzaRisposta", NetDataField.STRING, 3, 0),
			new NetDataField("NumeroDecimali", NetDataField.STRING, 1, 0),
			new NetDataField("Valore", NetDataField.STRING, 30, 0),
			new NetDataField("ValueStart", NetDataField.STRING, 5, 0),
			new NetDataField("ValueEnd", NetDataField.STRING, 5, 0),
			new NetDataField("CodValore", NetDataField.STRING, 15, 0),
			new NetDataField("DescValore", NetDataField.STRING, 50, 0) };

	public NetDataField[] getAllInputDataFields() {
		return null;
	}

	/**
	 * Order and lengths fix the layout of the data part: 1+50+1+2+10+3+1+30+5+5+15+50 = 173
	 * characters. The numeric fields arrive as text and are parsed by CampoParG30.
	 */
	public NetDataField[] getAllResponseDataFields() {
		return iResponseFields;
	}

	/**
	 * Trimmed, so a flag of one blank reads as empty and does not match "+".
	 */
	public String getFlag() throws NetDataFieldException {
		return getResponseDataField("Flag").toString().trim();
	}

	public String getDescrizione() throws NetDataFieldException {
		return getResponseDataField("Descrizione").toString().trim();
	}

	public String getTipoCampo() throws NetDataFieldException {
		return getResponseDataField("TipoCampo").toString().trim();
	}

	public String getTipoOggetto() throws NetDataFieldException {
		return getResponseDataField("TipoOggetto").toString().trim();
	}

	public String getParametroOggetto() throws NetDataFieldException {
		return getResponseDataField("ParametroOggetto").toString().trim();
	}

	public String getLunghezzaRisposta() throws NetDataFieldException {
		return getResponseDataField("LunghezzaRisposta").toString().trim();
	}

	public String getNumeroDecimali() throws NetDataFieldException {
		return getResponseDataField("NumeroDecimali").toString().trim();
	}

	public String getValore() throws NetDataFieldException {
		return getResponseDataField("Valore").toString().trim();
	}

	public String getValueStart() throws NetDataFieldException {
		return getResponseDataField("ValueStart").toString().trim();
	}

	public String getValueEnd() throws NetDataFieldException {
		return getResponseDataField("ValueEnd").toString().trim();
	}

	public String getCodValore() throws NetDataFieldException {
		return getResponseDataField("CodValore").toString().trim();
	}

	public String getDescValore() throws NetDataFieldException {
		return getResponseDataField("DescValore").toString().trim();
	}

	/** Risposte date alla funzione: viaggiano nella parte dati, che non devono superare. */
	public void setRisposte(String aRisposte) throws NetDataFieldException {
		// A length equal to LUN_JACD2 is accepted. A longer value is rejected before anything is
		// set. Null passes the check unchanged.
		if (aRisposte != null && aRisposte.length() > LUN_JACD2)
			throw new NetDataFieldException("Risposte", NetDataFieldException.WRONG_VALUE_TYPE);
		setResponseD2(aRisposte);
	}
}
