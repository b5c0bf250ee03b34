package Telbetix.smeui.uitable;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;

/**
 * Valore di un campo in un record di tabella; quando il campo rappresenta un oggetto, l'oggetto
 * associato.
 */
public class ElementoRecord {

	private final CampoRecord iCampoRecord;
	private final Object iValore;
	private final Oggetto iOggettoAssociato;

	public ElementoRecord(CampoRecord aCampoRecord, Object aValore, Oggetto aOggettoAssociato) {
		iCampoRecord = aCampoRecord;
		// A null value is stored as "", so getValore never returns null; the associated object may
		// still be null.
		iValore = aValore == null ? "" : aValore;
		iOggettoAssociato = aOggettoAssociato;
	}

	public CampoRecord getCampoRecord() {
		return iCampoRecord;
	}

	public Object getValore() {
		return iValore;
	}

	public Oggetto getOggettoAssociato() {
		return iOggettoAssociato;
	}
}
