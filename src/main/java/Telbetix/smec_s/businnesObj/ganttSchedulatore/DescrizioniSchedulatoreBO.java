package Telbetix.smec_s.businnesObj.ganttSchedulatore;

import Telbetix.smec_s.net.NetBaseObject;
import Telbetix.smec_s.net.NetDataField;
import Telbetix.smec_s.net.NetDataFieldException;

/**
 * Business object delle descrizioni dello schedulatore: i valori di un'operazione, le loro
 * descrizioni (campi "D") e le intestazioni (campi "P").
 */
public class DescrizioniSchedulatoreBO extends NetBaseObject {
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
			new NetDataField("DTipo", NetDataField.STRING, 30, 0),
			new NetDataField("DParametro", NetDataField.STRING, 30, 0),
			new NetDataField("DCodice", NetDataField.STRING, 30, 0),
			new NetDataField("DTipoRisorsaParametro", NetDataField.STRING, 30, 0),
			new NetDataField("DCodiceLavorazione", NetDataField.STRING, 30, 0),
			new NetDataField("DTipoRisorsaFase", NetDataField.STRING, 30, 0),
			new NetDataField("DCodiceMacchina", NetDataField.STRING, 30, 0),
			new NetDataField("DFase", NetDataField.STRING, 30, 0),
			new NetDataField("DCodiceArticolo", NetDataField.STRING, 30, 0),
			new NetDataField("DCodiceMagazzino", NetDataField.STRING, 30, 0),
			new NetDataField("DTipoEnte", NetDataField.STRING, 30, 0),
			new NetDataField("DCodiceEnte", NetDataField.STRING, 30, 0),
			new NetDataField("DCommessa", NetDataField.STRING, 30, 0),
			new NetDataField("DPriorita", NetDataField.STRING, 30, 0),
			new NetDataField("DDescrizioneOperazione", NetDataField.STRING, 30, 0),
			new NetDataField("DQuantitaOrdinata", NetDataField.STRING, 30, 0),
			new NetDataField("DQuantitaResidua", NetDataField.STRING, 30, 0),
			new NetDataField("DDataInizio", NetDataField.STRING, 30, 0),
			new NetDataField("DOraInizio", NetDataField.STRING, 30, 0),
			new NetDataField("DDataFine", NetDataField.STRING, 30, 0),
			new NetDataField("DOraFine", NetDataField.STRING, 30, 0),
			new NetDataField("DDescrizioneRisorsa", NetDataField.STRING, 30, 0),
			new NetDataField("DDescrizioneArticolo", NetDataField.STRING, 30, 0),
			new NetDataField("DOreResidue", NetDataField.STRING, 30, 0),
			new NetDataField("DOreAtrezzaggio", NetDataField.STRING, 30, 0),
			new NetDataField("DStatoOperazione", NetDataField.STRING, 30, 0),
			new NetDataField("DDataFineRichiesta", NetDataField.STRING, 30, 0),
			new NetDataField("DDataFineSchedulata", NetDataField.STRING, 30, 0),
			new NetDataField("PTipo", NetDataField.STRING, 15, 0),
			new NetDataField("PParametro", NetDataField.STRING, 15, 0),
			new NetDataField("PCodice", NetDataField.STRING, 15, 0),
			new NetDataField("PTipoRisorsaParametro", NetDataField.STRING, 15, 0),
			new NetDataField("PCodiceLavorazione", NetDataField.STRING, 15, 0),
			new NetDataField("PTipoRisorsaFase", NetDataField.STRING, 15, 0),
			new NetDataField("PCodiceMacchina", NetDataField.STRING, 15, 0),
			new NetDataField("PFase", NetDataField.STRING, 15, 0),
			new NetDataField("PCodiceArticolo", NetDataField.STRING, 15, 0),
			new NetDataField("PCodiceMagazzino", NetDataField.STRING, 15, 0),
			new NetDataField("PTipoEnte", NetDataField.STRING, 15, 0),
			new NetDataField("PCodiceEnte", NetDataField.STRING, 15, 0),
			new NetDataField("PCommessa", NetDataField.STRING, 15, 0),
			new NetDataField("PPriorita", NetDataField.STRING, 15, 0),
			new NetDataField("PDescrizioneOperazione", NetDataField.STRING, 15, 0),
			new NetDataField("PQuantitaOrdinata", NetDataField.STRING, 15, 0),
			new NetDataField("PQuantitaResidua", NetDataField.STRING, 15, 0),
			new NetDataField("PDataInizio", NetDataField.STRING, 15, 0),
			new NetDataField("POraInizio", NetDataField.STRING, 15, 0),
			new NetDataField("PDataFine", NetDataField.STRING, 15, 0),
			new NetDataField("POraFine", NetDataField.STRING, 15, 0),
			new NetDataField("PDescrizioneRisorsa", NetDataField.STRING, 15, 0),
			new NetDataField("PDescrizioneArticolo", NetDataField.STRING, 15, 0),
			new NetDataField("POreResidue", NetDataField.STRING, 15, 0),
			new NetDataField("POreAtrezzaggio", NetDataField.STRING, 15, 0),
			new NetDataField("PStatoOperazione", NetDataField.STRING, 15, 0),
			new NetDataField("PDataFineRichiesta", NetDataField.STRING, 15, 0),
			new NetDataField("PDataFineSchedulata", NetDataField.STRING, 15, 0) };

	public NetDataField[] getAllInputDataFields() {
		// Null: this object defines no input data fields.
		return null;
	}

	public NetDataField[] getAllResponseDataFields() {
		// The same array is returned on every call. It holds 84 fields: 28 values (336
		// characters), 28 descriptions of 30 (840) and 28 headings of 15 (420), 1596 characters in
		// all.
		return iResponseFields;
	}

	/**
	 * Counting the fields end to end, this is columns 0-1. Every getter trims padding on both
	 * sides. The matching description is getDTipo and the heading is getPTipo.
	 */
	public String getTipo() throws NetDataFieldException {
		return getResponseDataField("Tipo").toString().trim();
	}

	/**
	 * Columns 2-11; pairs with getDParametro and getPParametro.
	 */
	public String getParametro() throws NetDataFieldException {
		return getResponseDataField("Parametro").toString().trim();
	}

	/**
	 * Columns 12-26; pairs with getDCodice and getPCodice.
	 */
	public String getCodice() throws NetDataFieldException {
		return getResponseDataField("Codice").toString().trim();
	}

	/**
	 * Columns 27-36; pairs with getDTipoRisorsaParametro and getPTipoRisorsaParametro.
	 */
	public String getTipoRisorsaParametro() throws NetDataFieldException {
		return getResponseDataField("TipoRisorsaParametro").toString().trim();
	}

	/**
	 * Columns 37-51; pairs with getDCodiceLavorazione and getPCodiceLavorazione.
	 */
	public String getCodiceLavorazione() throws NetDataFieldException {
		return getResponseDataField("CodiceLavorazione").toString().trim();
	}

	/**
	 * Columns 52-61; pairs with getDTipoRisorsaFase and getPTipoRisorsaFase.
	 */
	public String getTipoRisorsaFase() throws NetDataFieldException {
		return getResponseDataField("TipoRisorsaFase").toString().trim();
	}

	/**
	 * Columns 62-76; pairs with getDCodiceMacchina and getPCodiceMacchina.
	 */
	public String getCodiceMacchina() throws NetDataFieldException {
		return getResponseDataField("CodiceMacchina").toString().trim();
	}

	/**
	 * Columns 77-81, only 5 characters; pairs with getDFase and getPFase.
	 */
	public String getFase() throws NetDataFieldException {
		return getResponseDataField("Fase").toString().trim();
	}

	/**
	 * Columns 82-96; pairs with getDCodiceArticolo and getPCodiceArticolo.
	 */
	public String getCodiceArticolo() throws NetDataFieldException {
		return getResponseDataField("CodiceArticolo").toString().trim();
	}

	/**
	 * Columns 97-101, only 5 characters; pairs with getDCodiceMagazzino and getPCodiceMagazzino.
	 */
	public String getCodiceMagazzino() throws NetDataFieldException {
		return getResponseDataField("CodiceMagazzino").toString().trim();
	}

	/**
	 * Columns 102-103; pairs with getDTipoEnte and getPTipoEnte.
	 */
	public String getTipoEnte() throws NetDataFieldException {
		return getResponseDataField("TipoEnte").toString().trim();
	}

	/**
	 * Columns 104-118; pairs with getDCodiceEnte and getPCodiceEnte.
	 */
	public String getCodiceEnte() throws NetDataFieldException {
		return getResponseDataField("CodiceEnte").toString().trim();
	}

	/**
	 * Columns 119-133; pairs with getDCommessa and getPCommessa.
	 */
	public String getCommessa() throws NetDataFieldException {
		return getResponseDataField("Commessa").toString().trim();
	}

	/**
	 * Columns 134-136; pairs with getDPriorita and getPPriorita.
	 */
	public String getPriorita() throws NetDataFieldException {
		return getResponseDataField("Priorita").toString().trim();
	}

	/**
	 * Columns 137-171, 35 characters; pairs with getDDescrizioneOperazione and
	 * getPDescrizioneOperazione.
	 */
	public String getDescrizioneOperazione() throws NetDataFieldException {
		return getResponseDataField("DescrizioneOperazione").toString().trim();
	}

	/**
	 * Columns 172-186. Returned as trimmed text, so turning it into a number is left to the
	 * caller.
	 */
	public String getQuantitaOrdinata() throws NetDataFieldException {
		return getResponseDataField("QuantitaOrdinata").toString().trim();
	}

	/**
	 * Columns 187-201. Returned as text, like the ordered quantity.
	 */
	public String getQuantitaResidua() throws NetDataFieldException {
		return getResponseDataField("QuantitaResidua").toString().trim();
	}

	/**
	 * Columns 202-209, 8 characters; pairs with getDDataInizio and getPDataInizio.
	 */
	public String getDataInizio() throws NetDataFieldException {
		return getResponseDataField("DataInizio").toString().trim();
	}

	/**
	 * Columns 210-215, 6 characters; pairs with getDOraInizio and getPOraInizio.
	 */
	public String getOraInizio() throws NetDataFieldException {
		return getResponseDataField("OraInizio").toString().trim();
	}

	/**
	 * Columns 216-223, 8 characters; pairs with getDDataFine and getPDataFine.
	 */
	public String getDataFine() throws NetDataFieldException {
		return getResponseDataField("DataFine").toString().trim();
	}

	/**
	 * Columns 224-229, 6 characters; pairs with getDOraFine and getPOraFine.
	 */
	public String getOraFine() throws NetDataFieldException {
		return getResponseDataField("OraFine").toString().trim();
	}

	/**
	 * Columns 230-264, 35 characters; pairs with getDDescrizioneRisorsa and
	 * getPDescrizioneRisorsa.
	 */
	public String getDescrizioneRisorsa() throws NetDataFieldException {
		return getResponseDataField("DescrizioneRisorsa").toString().trim();
	}

	/**
	 * Columns 265-299, 35 characters; pairs with getDDescrizioneArticolo and
	 * getPDescrizioneArticolo.
	 */
	public String getDescrizioneArticolo() throws NetDataFieldException {
		return getResponseDataField("DescrizioneArticolo").toString().trim();
	}

	/**
	 * Columns 300-308, 9 characters. Returned as text with no conversion.
	 */
	public String getOreResidue() throws NetDataFieldException {
		return getResponseDataField("OreResidue").toString().trim();
	}

	/**
	 * Columns 309-317, 9 characters. Returned as text with no conversion.
	 */
	public String getOreAtrezzaggio() throws NetDataFieldException {
		return getResponseDataField("OreAtrezzaggio").toString().trim();
	}

	/**
	 * Columns 318-319; pairs with getDStatoOperazione and getPStatoOperazione.
	 */
	public String getStatoOperazione() throws NetDataFieldException {
		return getResponseDataField("StatoOperazione").toString().trim();
	}

	/**
	 * Columns 320-327, 8 characters; pairs with getDDataFineRichiesta and getPDataFineRichiesta.
	 */
	public String getDataFineRichiesta() throws NetDataFieldException {
		return getResponseDataField("DataFineRichiesta").toString().trim();
	}

	/**
	 * Columns 328-335, the last value field; the description block starts at column 336.
	 */
	public String getDataFineSchedulata() throws NetDataFieldException {
		return getResponseDataField("DataFineSchedulata").toString().trim();
	}

	/**
	 * Descriptions are 30 characters each, in the same order as the values. The nth one starts at
	 * 336 + 30n, so DTipo is columns 336-365.
	 */
	public String getDTipo() throws NetDataFieldException {
		return getResponseDataField("DTipo").toString().trim();
	}

	public String getDParametro() throws NetDataFieldException {
		return getResponseDataField("DParametro").toString().trim();
	}

	public String getDCodice() throws NetDataFieldException {
		return getResponseDataField("DCodice").toString().trim();
	}

	public String getDTipoRisorsaParametro() throws NetDataFieldException {
		return getResponseDataField("DTipoRisorsaParametro").toString().trim();
	}

	public String getDCodiceLavorazione() throws NetDataFieldException {
		return getResponseDataField("DCodiceLavorazione").toString().trim();
	}

	public String getDTipoRisorsaFase() throws NetDataFieldException {
		return getResponseDataField("DTipoRisorsaFase").toString().trim();
	}

	public String getDCodiceMacchina() throws NetDataFieldException {
		return getResponseDataField("DCodiceMacchina").toString().trim();
	}

	public String getDFase() throws NetDataFieldException {
		return getResponseDataField("DFase").toString().trim();
	}

	public String getDCodiceArticolo() throws NetDataFieldException {
		return getResponseDataField("DCodiceArticolo").toString().trim();
	}

	public String getDCodiceMagazzino() throws NetDataFieldException {
		return getResponseDataField("DCodiceMagazzino").toString().trim();
	}

	public String getDTipoEnte() throws NetDataFieldException {
		return getResponseDataField("DTipoEnte").toString().trim();
	}

	public String getDCodiceEnte() throws NetDataFieldException {
		return getResponseDataField("DCodiceEnte").toString().trim();
	}

	public String getDCommessa() throws NetDataFieldException {
		return getResponseDataField("DCommessa").toString().trim();
	}

	public String getDPriorita() throws NetDataFieldException {
		return getResponseDataField("DPriorita").toString().trim();
	}

	/**
	 * Only 30 characters, shorter than the 35 of the value it describes.
	 */
	public String getDDescrizioneOperazione() throws NetDataFieldException {
		return getResponseDataField("DDescrizioneOperazione").toString().trim();
	}

	public String getDQuantitaOrdinata() throws NetDataFieldException {
		return getResponseDataField("DQuantitaOrdinata").toString().trim();
	}

	public String getDQuantitaResidua() throws NetDataFieldException {
		return getResponseDataField("DQuantitaResidua").toString().trim();
	}

	public String getDDataInizio() throws NetDataFieldException {
		return getResponseDataField("DDataInizio").toString().trim();
	}

	public String getDOraInizio() throws NetDataFieldException {
		return getResponseDataField("DOraInizio").toString().trim();
	}

	public String getDDataFine() throws NetDataFieldException {
		return getResponseDataField("DDataFine").toString().trim();
	}

	public String getDOraFine() throws NetDataFieldException {
		return getResponseDataField("DOraFine").toString().trim();
	}

	public String getDDescrizioneRisorsa() throws NetDataFieldException {
		return getResponseDataField("DDescrizioneRisorsa").toString().trim();
	}

	public String getDDescrizioneArticolo() throws NetDataFieldException {
		return getResponseDataField("DDescrizioneArticolo").toString().trim();
	}

	public String getDOreResidue() throws NetDataFieldException {
		return getResponseDataField("DOreResidue").toString().trim();
	}

	public String getDOreAtrezzaggio() throws NetDataFieldException {
		return getResponseDataField("DOreAtrezzaggio").toString().trim();
	}

	public String getDStatoOperazione() throws NetDataFieldException {
		return getResponseDataField("DStatoOperazione").toString().trim();
	}

	public String getDDataFineRichiesta() throws NetDataFieldException {
		return getResponseDataField("DDataFineRichiesta").toString().trim();
	}

	/**
	 * Last description: 336 + 30 x 27 = 1146, so columns 1146-1175.
	 */
	public String getDDataFineSchedulata() throws NetDataFieldException {
		return getResponseDataField("DDataFineSchedulata").toString().trim();
	}

	/**
	 * Headings are 15 characters each, in the same order. The nth one starts at 1176 + 15n, so
	 * PTipo is columns 1176-1190.
	 */
	public String getPTipo() throws NetDataFieldException {
		return getResponseDataField("PTipo").toString().trim();
	}

	public String getPParametro() throws NetDataFieldException {
		return getResponseDataField("PParametro").toString().trim();
	}

	public String getPCodice() throws NetDataFieldException {
		return getResponseDataField("PCodice").toString().trim();
	}

	public String getPTipoRisorsaParametro() throws NetDataFieldException {
		return getResponseDataField("PTipoRisorsaParametro").toString().trim();
	}

	public String getPCodiceLavorazione() throws NetDataFieldException {
		return getResponseDataField("PCodiceLavorazione").toString().trim();
	}

	public String getPTipoRisorsaFase() throws NetDataFieldException {
		return getResponseDataField("PTipoRisorsaFase").toString().trim();
	}

	public String getPCodiceMacchina() throws NetDataFieldException {
		return getResponseDataField("PCodiceMacchina").toString().trim();
	}

	public String getPFase() throws NetDataFieldException {
		return getResponseDataField("PFase").toString().trim();
	}

	public String getPCodiceArticolo() throws NetDataFieldException {
		return getResponseDataField("PCodiceArticolo").toString().trim();
	}

	public String getPCodiceMagazzino() throws NetDataFieldException {
		return getResponseDataField("PCodiceMagazzino").toString().trim();
	}

	public String getPTipoEnte() throws NetDataFieldException {
		return getResponseDataField("PTipoEnte").toString().trim();
	}

	public String getPCodiceEnte() throws NetDataFieldException {
		return getResponseDataField("PCodiceEnte").toString().trim();
	}

	public String getPCommessa() throws NetDataFieldException {
		return getResponseDataField("PCommessa").toString().trim();
	}

	public String getPPriorita() throws NetDataFieldException {
		return getResponseDataField("PPriorita").toString().trim();
	}

	/**
	 * A 15-character heading for a 35-character value.
	 */
	public String getPDescrizioneOperazione() throws NetDataFieldException {
		return getResponseDataField("PDescrizioneOperazione").toString().trim();
	}

	public String getPQuantitaOrdinata() throws NetDataFieldException {
		return getResponseDataField("PQuantitaOrdinata").toString().trim();
	}

	public String getPQuantitaResidua() throws NetDataFieldException {
		return getResponseDataField("PQuantitaResidua").toString().trim();
	}

	public String getPDataInizio() throws NetDataFieldException {
		return getResponseDataField("PDataInizio").toString().trim();
	}

	public String getPOraInizio() throws NetDataFieldException {
		return getResponseDataField("POraInizio").toString().trim();
	}

	public String getPDataFine() throws NetDataFieldException {
		return getResponseDataField("PDataFine").toString().trim();
	}

	public String getPOraFine() throws NetDataFieldException {
		return getResponseDataField("POraFine").toString().trim();
	}

	public String getPDescrizioneRisorsa() throws NetDataFieldException {
		return getResponseDataField("PDescrizioneRisorsa").toString().trim();
	}

	public String getPDescrizioneArticolo() throws NetDataFieldException {
		return getResponseDataField("PDescrizioneArticolo").toString().trim();
	}

	public String getPOreResidue() throws NetDataFieldException {
		return getResponseDataField("POreResidue").toString().trim();
	}

	public String getPOreAtrezzaggio() throws NetDataFieldException {
		return getResponseDataField("POreAtrezzaggio").toString().trim();
	}

	public String getPStatoOperazione() throws NetDataFieldException {
		return getResponseDataField("PStatoOperazione").toString().trim();
	}

	public String getPDataFineRichiesta() throws NetDataFieldException {
		return getResponseDataField("PDataFineRichiesta").toString().trim();
	}

	/**
	 * Last heading: 1176 + 15 x 27 = 1581, so columns 1581-1595, the end of the 1596-character
	 * layout.
	 */
	public String getPDataFineSchedulata() throws NetDataFieldException {
		return getResponseDataField("PDataFineSchedulata").toString().trim();
	}
}
