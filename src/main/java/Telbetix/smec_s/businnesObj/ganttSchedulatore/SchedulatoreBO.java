package Telbetix.smec_s.businnesObj.ganttSchedulatore;

import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetDataField;
import Telbetix.smec_s.net.NetDataFieldException;

/**
 * Business object dello schedulatore: due operazioni schedulate per chiamata (la seconda nei campi
 * "2"/"Due").
 */
public class SchedulatoreBO extends NetBaseObject {
	/** campi della risposta, nell'ordine della parte dati */
	private NetDataField[] iResponseFields = {
			new NetDataField("Tipo", NetDataField.STRING, 2, 0),
			new NetDataField("Parametro", NetDataField.STRING, 10, 0),
			new NetDataField("Codice", NetDataField.STRING, 15, 0),
			new NetDataField("TipoRisorsaParametro", NetDataField.STRING, 10, 0),
			new NetDataField("CodiceLavorazione", NetDataField.STRING, 15, 0),
			new NetDataField("TipoRisorsaFase", NetDataField.STRING, 10, 0),
			new NetDataField("CodiceMacchina", NetDataField.STRING, 15, 0),
			new NetDataField("Fase", NetDataField.STRING, 5, 0),
			new NetDataField("CodiceArticolo", NetDataField.STRING, 15, 0),
			new NetDataField("CodiceMagazzino", NetDataField.STRING, 5, 0),
			new NetDataField("TipoEnte", NetDataField.STRING, 2, 0),
			new NetDataField("CodiceEnte", NetDataField.STRING, 15, 0),
			new NetDataField("Commessa", NetDataField.STRING, 15, 0),
			new NetDataField("Priorita", NetDataField.STRING, 3, 0),
			new NetDataField("DescrizioneOperazione", NetDataField.STRING, 35, 0),
			new NetDataField("QuantitaOrdinata", NetDataField.STRING, 15, 0),
			new NetDataField("QuantitaResidua", NetDataField.STRING, 15, 0),
			new NetDataField("DataInizio", NetDataField.STRING, 8, 0),
			new NetDataField("OraInizio", NetDataField.STRING, 6, 0),
			new NetDataField("DataFine", NetDataField.STRING, 8, 0),
			new NetDataField("OraFine", NetDataField.STRING, 6, 0),
			new NetDataField("DescrizioneRisorsa", NetDataField.STRING, 35, 0),
			new NetDataField("DescrizioneArticolo", NetDataField.STRING, 35, 0),
			new NetDataField("OreResidue", NetDataField.STRING, 9, 0),
			new NetDataField("OreAtrezzaggio", NetDataField.STRING, 9, 0),
			new NetDataField("StatoOperazione", NetDataField.STRING, 2, 0),
			new NetDataField("DataFineRichiesta", NetDataField.STRING, 8, 0),
			new NetDataField("DataFineSchedulata", NetDataField.STRING, 8, 0),
			new NetDataField("Tipo2", NetDataField.STRING, 2, 0),
			new NetDataField("Parametro2", NetDataField.STRING, 10, 0),
			new NetDataField("Codice2", NetDataField.STRING, 15, 0),
			new NetDataField("TipoRisorsaParametro2", NetDataField.STRING, 10, 0),
			new NetDataField("CodiceLavorazione2", NetDataField.STRING, 15, 0),
			new NetDataField("TipoRisorsaFase2", NetDataField.STRING, 10, 0),
			new NetDataField("CodiceMacchina2", NetDataField.STRING, 15, 0),
			new NetDataField("Fase2", NetDataField.STRING, 5, 0),
			new NetDataField("CodiceArticolo2", NetDataField.STRING, 15, 0),
			new NetDataField("CodiceMagazzino2", NetDataField.STRING, 5, 0),
			new NetDataField("TipoEnte2", NetDataField.STRING, 2, 0),
			new NetDataField("CodiceEnte2", NetDataField.STRING, 15, 0),
			new NetDataField("Commessa2", NetDataField.STRING, 15, 0),
			new NetDataField("Priorita2", NetDataField.STRING, 3, 0),
			new NetDataField("DescrizioneOperazione2", NetDataField.STRING, 35, 0),
			new NetDataField("QuantitaOrdinata2", NetDataField.STRING, 15, 0),
			new NetDataField("QuantitaResidua2", NetDataField.STRING, 15, 0),
			new NetDataField("DataInizio2", NetDataField.STRING, 8, 0),
			new NetDataField("OraInizio2", NetDataField.STRING, 6, 0),
			new NetDataField("DataFine2", NetDataField.STRING, 8, 0),
			new NetDataField("OraFine2", NetDataField.STRING, 6, 0),
			new NetDataField("DescrizioneRisorsa2", NetDataField.STRING, 35, 0),
			new NetDataField("DescrizioneArticolo2", NetDataField.STRING, 35, 0),
			new NetDataField("OreResidue2", NetDataField.STRING, 9, 0),
			new NetDataField("OreAtrezzaggio2", NetDataField.STRING, 9, 0),
			new NetDataField("StatoOperazione2", NetDataField.STRING, 2, 0),
			new NetDataField("DataFineRichiesta2", NetDataField.STRING, 8, 0),
			new NetDataField("DataFineSchedulata2", NetDataField.STRING, 8, 0) };

	/**
	 * No input data fields: every value this call needs is carried outside the data part, so this
	 * returns null.
	 */
	public NetDataField[] getAllInputDataFields() {
		return null;
	}

	/**
	 * The response is split by this array alone. A field renamed here must also be renamed in its
	 * getter, because getters look fields up by the exact string.
	 */
	public NetDataField[] getAllResponseDataFields() {
		return iResponseFields;
	}

	/**
	 * Every getter trims the fixed-width value, so a blank field comes back as "". Values stay
	 * text, so after trimming a numeric field such as Priorita sorts lexically: "12" comes before
	 * "5".
	 */
	public String getTipo() throws NetDataFieldException {
		return getResponseDataField("Tipo").toString().trim();
	}

	public String getParametro() throws NetDataFieldException {
		return getResponseDataField("Parametro").toString().trim();
	}

	public String getCodice() throws NetDataFieldException {
		return getResponseDataField("Codice").toString().trim();
	}

	public String getTipoRisorsaParametro() throws NetDataFieldException {
		return getResponseDataField("TipoRisorsaParametro").toString().trim();
	}

	public String getCodiceLavorazione() throws NetDataFieldException {
		return getResponseDataField("CodiceLavorazione").toString().trim();
	}

	public String getTipoRisorsaFase() throws NetDataFieldException {
		return getResponseDataField("TipoRisorsaFase").toString().trim();
	}

	public String getCodiceMacchina() throws NetDataFieldException {
		return getResponseDataField("CodiceMacchina").toString().trim();
	}

	public String getFase() throws NetDataFieldException {
		return getResponseDataField("Fase").toString().trim();
	}

	public String getCodiceArticolo() throws NetDataFieldException {
		return getResponseDataField("CodiceArticolo").toString().trim();
	}

	public String getCodiceMagazzino() throws NetDataFieldException {
		return getResponseDataField("CodiceMagazzino").toString().trim();
	}

	public String getTipoEnte() throws NetDataFieldException {
		return getResponseDataField("TipoEnte").toString().trim();
	}

	public String getCodiceEnte() throws NetDataFieldException {
		return getResponseDataField("CodiceEnte").toString().trim();
	}

	public String getCommessa() throws NetDataFieldException {
		return getResponseDataField("Commessa").toString().trim();
	}

	public String getPriorita() throws NetDataFieldException {
		return getResponseDataField("Priorita").toString().trim();
	}

	public String getDescrizioneOperazione() throws NetDataFieldException {
		return getResponseDataField("DescrizioneOperazione").toString().trim();
	}

	/**
	 * Quantities and hours are returned as the server's text, not converted to numbers. Any
	 * parsing and its decimal handling is left to the caller.
	 */
	public String getQuantitaOrdinata() throws NetDataFieldException {
		return getResponseDataField("QuantitaOrdinata").toString().trim();
	}

	public String getQuantitaResidua() throws NetDataFieldException {
		return getResponseDataField("QuantitaResidua").toString().trim();
	}

	/**
	 * Dates (8 characters) and times (6 characters) are returned unparsed. Start and end are split
	 * into separate date and time fields, so joining them is left to the caller.
	 */
	public String getDataInizio() throws NetDataFieldException {
		return getResponseDataField("DataInizio").toString().trim();
	}

	public String getOraInizio() throws NetDataFieldException {
		return getResponseDataField("OraInizio").toString().trim();
	}

	public String getDataFine() throws NetDataFieldException {
		return getResponseDataField("DataFine").toString().trim();
	}

	public String getOraFine() throws NetDataFieldException {
		return getResponseDataField("OraFine").toString().trim();
	}

	public String getDescrizioneRisorsa() throws NetDataFieldException {
		return getResponseDataField("DescrizioneRisorsa").toString().trim();
	}

	public String getDescrizioneArticolo() throws NetDataFieldException {
		return getResponseDataField("DescrizioneArticolo").toString().trim();
	}

	public String getOreResidue() throws NetDataFieldException {
		return getResponseDataField("OreResidue").toString().trim();
	}

	public String getOreAtrezzaggio() throws NetDataFieldException {
		return getResponseDataField("OreAtrezzaggio").toString().trim();
	}

	public String getStatoOperazione() throws NetDataFieldException {
		return getResponseDataField("StatoOperazione").toString().trim();
	}

	public String getDataFineRichiesta() throws NetDataFieldException {
		return getResponseDataField("DataFineRichiesta").toString().trim();
	}

	public String getDataFineSchedulata() throws NetDataFieldException {
		return getResponseDataField("DataFineSchedulata").toString().trim();
	}

	/**
	 * The first three getters of the second operation end in "Due", the rest in "2". All of them
	 * read the fields suffixed "2".
	 */
	public String getTipoDue() throws NetDataFieldException {
		return getResponseDataField("Tipo2").toString().trim();
	}

	public String getParametroDue() throws NetDataFieldException {
		return getResponseDataField("Parametro2").toString().trim();
	}

	public String getCodiceDue() throws NetDataFieldException {
		return getResponseDataField("Codice2").toString().trim();
	}

	/**
	 * From here on the second operation mirrors the first field for field, with the suffix "2".
	 */
	public String getTipoRisorsaParametro2() throws NetDataFieldException {
		return getResponseDataField("TipoRisorsaParametro2").toString().trim();
	}

	public String getCodiceLavorazione2() throws NetDataFieldException {
		return getResponseDataField("CodiceLavorazione2").toString().trim();
	}

	public String getTipoRisorsaFase2() throws NetDataFieldException {
		return getResponseDataField("TipoRisorsaFase2").toString().trim();
	}

	public String getCodiceMacchina2() throws NetDataFieldException {
		return getResponseDataField("CodiceMacchina2").toString().trim();
	}

	public String getFase2() throws NetDataFieldException {
		return getResponseDataField("Fase2").toString().trim();
	}

	public String getCodiceArticolo2() throws NetDataFieldException {
		return getResponseDataField("CodiceArticolo2").toString().trim();
	}

	public String getCodiceMagazzino2() throws NetDataFieldException {
		return getResponseDataField("CodiceMagazzino2").toString().trim();
	}

	public String getTipoEnte2() throws NetDataFieldException {
		return getResponseDataField("TipoEnte2").toString().trim();
	}

	public String getCodiceEnte2() throws NetDataFieldException {
		return getResponseDataField("CodiceEnte2").toString().trim();
	}

	public String getCommessa2() throws NetDataFieldException {
		return getResponseDataField("Commessa2").toString().trim();
	}

	public String getPriorita2() throws NetDataFieldException {
		return getResponseDataField("Priorita2").toString().trim();
	}

	public String getDescrizioneOperazione2() throws NetDataFieldException {
		return getResponseDataField("DescrizioneOperazione2").toString().trim();
	}

	public String getQuantitaOrdinata2() throws NetDataFieldException {
		return getResponseDataField("QuantitaOrdinata2").toString().trim();
	}

	public String getQuantitaResidua2() throws NetDataFieldException {
		return getResponseDataField("QuantitaResidua2").toString().trim();
	}

	public String getDataInizio2() throws NetDataFieldException {
		return getResponseDataField("DataInizio2").toString().trim();
	}

	public String getOraInizio2() throws NetDataFieldException {
		return getResponseDataField("OraInizio2").toString().trim();
	}

	public String getDataFine2() throws NetDataFieldException {
		return getResponseDataField("DataFine2").toString().trim();
	}

	public String getOraFine2() throws NetDataFieldException {
		return getResponseDataField("OraFine2").toString().trim();
	}

	public String getDescrizioneRisorsa2() throws NetDataFieldException {
		return getResponseDataField("DescrizioneRisorsa2").toString().trim();
	}

	public String getDescrizioneArticolo2() throws NetDataFieldException {
		return getResponseDataField("DescrizioneArticolo2").toString().trim();
	}

	public String getOreResidue2() throws NetDataFieldException {
		return getResponseDataField("OreResidue2").toString().trim();
	}

	public String getOreAtrezzaggio2() throws NetDataFieldException {
		return getResponseDataField("OreAtrezzaggio2").toString().trim();
	}

	public String getStatoOperazione2() throws NetDataFieldException {
		return getResponseDataField("StatoOperazione2").toString().trim();
	}

	public String getDataFineRichiesta2() throws NetDataFieldException {
		return getResponseDataField("DataFineRichiesta2").toString().trim();
	}

	public String getDataFineSchedulata2() throws NetDataFieldException {
		return getResponseDataField("DataFineSchedulata2").toString().trim();
	}
}
