package Telbetix.smeui.uimainmodule.env;

import Telbetix.smec_s.utility.StringUtility;

/**
 * Ingresso utente (record del file IU) e sua decodifica. La decodifica porta nei primi 10
 * caratteri il codice dell'ambiente e di seguito la sua descrizione.
 */
public class IngressoUtente {

	/**
	 * Example: "AMB01     Produzione" gives the code "AMB01" and the description "Produzione".
	 */
	private static final int LUN_CODICE_AMBIENTE = 10;

	private String iCodiceIngressoUtente;
	private String iDecodificaIngressoUtente = null;

	public IngressoUtente(String aCodiceIngressoUtente) {
		iCodiceIngressoUtente = aCodiceIngressoUtente;
	}

	public String getCodiceIngressoUtente() {
		return iCodiceIngressoUtente;
	}

	public void setDecodificaIngressoUtente(String aDecodifica) {
		iDecodificaIngressoUtente = aDecodifica;
	}

	/**
	 * Valido se la decodifica ha restituito un testo.
	 */
	public boolean isValidIngressoUtente() {
		// A decoding made only of blanks counts as invalid.
		return StringUtility.isNotEmptyString(iDecodificaIngressoUtente) && iDecodificaIngressoUtente.trim().length() > 0;
	}

	public String getCodiceAmbiente() {
		if (iDecodificaIngressoUtente == null) {
			return null;
		}
		if (iDecodificaIngressoUtente.length() > LUN_CODICE_AMBIENTE) {
			return iDecodificaIngressoUtente.substring(0, LUN_CODICE_AMBIENTE).trim();
		}
		// A decoding of at most 10 characters is all code; its description is "".
		return iDecodificaIngressoUtente.trim();
	}

	public String getDecodificaAmbiente() {
		// At exactly 10 characters, the description is empty.
		if (iDecodificaIngressoUtente == null || iDecodificaIngressoUtente.length() <= LUN_CODICE_AMBIENTE) {
			return "";
		}
		return iDecodificaIngressoUtente.substring(LUN_CODICE_AMBIENTE).trim();
	}
}
