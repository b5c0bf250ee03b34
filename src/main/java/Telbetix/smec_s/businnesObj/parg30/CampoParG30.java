package Telbetix.smec_s.businnesObj.parg30;

import Telbetix.smec_s.net.NetDataFieldException;
import Telbetix.smec_s.utility.LogManager;

/**
 * Campo di una funzione G30 letto dal server: descrizione, tipo campo ("V" = vocabolario), oggetto
 * della risposta, lunghezza, decimali, valore e posizione dei suoi valori nella lista del vocabolario.
 */
public class CampoParG30 {
	private String iDescrizione = "";
	private String iTipo = "";
	private String iTipoOggetto = "";
	private String iParametroOggetto = "";
	private int iLunghezzaRisposta = 0;
	private int iNumeroDecimali = 0;
	private String iValore = "";
	private int iValueStart = 0;
	private int iValueEnd = 0;

	/** Legge il campo dalla risposta corrente del business object. */
	public CampoParG30(Parg30BO aBO) {
		// A field read error stops the reading here. The fields not yet read keep their defaults
		// (empty strings, 0), and the error is logged.
		try {
			iDescrizione = aBO.getDescrizione();
			iTipo = aBO.getTipoCampo();
			iTipoOggetto = aBO.getTipoOggetto();
			iParametroOggetto = aBO.getParametroOggetto();
			iLunghezzaRisposta = toInt(aBO.getLunghezzaRisposta());
			iNumeroDecimali = toInt(aBO.getNumeroDecimali());
			iValore = aBO.getValore();
			iValueStart = toInt(aBO.getValueStart());
			iValueEnd = toInt(aBO.getValueEnd());
		} catch (NetDataFieldException exc) {
			LogManager.error(exc);
		}
	}

	/**
	 * Blank or non-numeric text gives 0: "  " and "1a" both give 0. " 12" gives 12 once trimmed.
	 */
	private static int toInt(String aValue) {
		try {
			return Integer.parseInt(aValue.trim());
		} catch (NumberFormatException exc) {
			return 0;
		}
	}

	public String getDescrizione() {
		return iDescrizione;
	}

	/** Tipo del campo ("V" = vocabolario). */
	public String getTipo() {
		return iTipo;
	}

	public String getTipoOggetto() {
		return iTipoOggetto;
	}

	public String getParametroOggetto() {
		return iParametroOggetto;
	}

	public int getLunghezzaRisposta() {
		return iLunghezzaRisposta;
	}

	public int getNumeroDecimali() {
		return iNumeroDecimali;
	}

	public String getValore() {
		return iValore;
	}

	public void setValore(String aValore) {
		iValore = aValore;
	}

	public int getValueStart() {
		return iValueStart;
	}

	public int getValueEnd() {
		return iValueEnd;
	}
}
