package Telbetix.smec_s.businnesObj.parg30;

import Telbetix.smec_s.datiBase.OggettoLocale;

import java.util.Vector;

/**
 * Domanda di un questionario G30: il campo letto e, per i campi vocabolario, i valori ammessi.
 */
public class DomandaG30 {
	private CampoParG30 iCampo;
	private Vector<OggettoLocale> iValori = new Vector<OggettoLocale>();

	/**
	 * The values start empty. For vocabulary fields, GestoreParametriG30 adds them in list order.
	 */
	public DomandaG30(CampoParG30 aCampo) {
		iCampo = aCampo;
	}

	public CampoParG30 getCampoParG30() {
		return iCampo;
	}

	/** Tipo dell'oggetto della risposta. */
	public String getTipo() {
		return iCampo.getTipoOggetto();
	}

	/** Parametro dell'oggetto della risposta. */
	public String getParametro() {
		return iCampo.getParametroOggetto();
	}

	public String getDescrizione() {
		return iCampo.getDescrizione();
	}

	public int getLunghezzaRisposta() {
		return iCampo.getLunghezzaRisposta();
	}

	public int getNumeroDecimaliRisposta() {
		return iCampo.getNumeroDecimali();
	}

	/** Posizione del primo valore nella lista del vocabolario. */
	public int getValueStart() {
		return iCampo.getValueStart();
	}

	/** Posizione successiva all'ultimo valore nella lista del vocabolario. */
	public int getValueEnd() {
		return iCampo.getValueEnd();
	}

	public void addValore(OggettoLocale aValore) {
		iValori.addElement(aValore);
	}

	public int getNumeroValori() {
		return iValori.size();
	}

	/**
	 * The index must be below getNumeroValori, or Vector.elementAt throws.
	 */
	public OggettoLocale getValoreAt(int aIndex) {
		return iValori.elementAt(aIndex);
	}
}
