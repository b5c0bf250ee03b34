package Telbetix.smec_s.utility;

import java.util.Vector;

import Telbetix.smec_s.businnesObj.parg30.CampoParG30;
import Telbetix.smec_s.businnesObj.parg30.DomandaG30;

/**
 * Conversione fra i valori dei campi di una funzione G30 e la stringa a posizioni fisse
 * scambiata con il server: ogni campo occupa la sua lunghezza di risposta, i numerici a
 * lunghezza fissa con i decimali impliciti, gli altri allineati a sinistra.
 */
public class ParG30Utility {

	/** Campo di un elemento della lista (CampoParG30 o DomandaG30) */
	private static CampoParG30 getCampo(Object aElement) {
		// Any element other than DomandaG30 is cast to CampoParG30, so other types throw
		// ClassCastException.
		if (aElement instanceof DomandaG30) {
			return ((DomandaG30) aElement).getCampoParG30();
		}
		return (CampoParG30) aElement;
	}

	private static boolean isNumeric(CampoParG30 aCampo) {
		return TelbetixUtility.isNumericObject(aCampo.getTipoOggetto());
	}

	/** Valore del campo nel formato a posizioni fisse */
	private static String formatValue(CampoParG30 aCampo, String aValue) {
		int vLength = aCampo.getLunghezzaRisposta();
		if (isNumeric(aCampo)) {
			// The numeric text is read and then rewritten in the field's fixed format; text that
			// cannot be converted becomes 0.
			Double vNumber = TelbetixUtility.codeToDouble(aValue, vLength, aCampo.getNumeroDecimali(), false);
			return TelbetixUtility.doubleToCode(vNumber == null ? Double.valueOf(0) : vNumber, vLength, aCampo.getNumeroDecimali(), true);
		}
		return StringUtility.toSizedString(aValue, vLength, true);
	}

	/** Stringa di input della funzione: i valori aInput formattati secondo i campi aCampi */
	public static String prepareInput(Vector aCampi, Vector aInput) {
		StringBuffer vBuf = new StringBuffer();
		for (int i = 0; i < aCampi.size(); i++) {
			// Missing or null input values become empty text, so every field still takes its full
			// length and later fields keep their positions.
			String vValue = aInput != null && i < aInput.size() && aInput.elementAt(i) != null ? aInput.elementAt(i).toString() : "";
			vBuf.append(formatValue(getCampo(aCampi.elementAt(i)), vValue));
		}
		return vBuf.toString();
	}

	/**
	 * Stringa di input da una lista di campi (CampoParG30 o DomandaG30) che portano gia' il loro
	 * valore; gli altri elementi vengono uniti come sono.
	 */
	public static String prepareInput(Vector aValues) {
		StringBuffer vBuf = new StringBuffer();
		// A null list gives an empty string, and null elements are skipped.
		for (int i = 0; aValues != null && i < aValues.size(); i++) {
			Object vElement = aValues.elementAt(i);
			if (vElement instanceof CampoParG30 || vElement instanceof DomandaG30) {
				CampoParG30 vCampo = getCampo(vElement);
				vBuf.append(formatValue(vCampo, vCampo.getValore()));
			} else if (vElement != null) {
				vBuf.append(vElement.toString());
			}
		}
		return vBuf.toString();
	}

	/**
	 * Controlla i valori immessi: i numerici devono essere numeri che stanno nella lunghezza e
	 * nei decimali del campo, gli oggetti tipizzati devono essere validi. Restituisce i messaggi
	 * d'errore (vuoto se tutto e' corretto).
	 */
	public static Vector controllaInput(String aConnectionKey, Vector aCampi, Vector aInput) {
		Vector vErrors = new Vector();
		for (int i = 0; i < aCampi.size(); i++) {
			CampoParG30 vCampo = getCampo(aCampi.elementAt(i));
			String vValue = aInput != null && i < aInput.size() && aInput.elementAt(i) != null ? aInput.elementAt(i).toString() : "";
			// Empty values are not checked here.
			if (StringUtility.isEmptyString(vValue)) {
				continue;
			}
			TelbeTixObjectCheck vCheck = TelbetixUtility.isValidObject(aConnectionKey, vCampo.getTipoOggetto(), vCampo.getParametroOggetto(), vValue,
					vCampo.getLunghezzaRisposta(), vCampo.getNumeroDecimali(), 0);
			if (!vCheck.isValidObject()) {
				vErrors.addElement(vCampo.getDescrizione() + ": " + (vCheck.getErrorMessage() != null ? vCheck.getErrorMessage() : "valore non valido " + vValue));
			}
		}
		return vErrors;
	}

	/**
	 * Divide la risposta a posizioni fisse nei campi della struttura aCampi: restituisce i campi
	 * con il valore letto (i numerici convertiti dal formato a decimali impliciti).
	 */
	public static Vector elaboraRispostaParG30(Vector aCampi, String aResponse) {
		Vector vResult = new Vector();
		String vResponse = aResponse == null ? "" : aResponse;
		int vPos = 0;
		for (int i = 0; i < aCampi.size(); i++) {
			CampoParG30 vCampo = getCampo(aCampi.elementAt(i));
			// Each field consumes its response length even when the response is shorter; beyond
			// the end substring gives empty text. A negative length counts as 0.
			int vLength = Math.max(0, vCampo.getLunghezzaRisposta());
			String vValue = StringUtility.substring(vResponse, vPos, vLength);
			vPos += vLength;
			if (isNumeric(vCampo)) {
				Double vNumber = TelbetixUtility.codeToDouble(vValue, vLength, vCampo.getNumeroDecimali(), true);
				// If the numeric text cannot be converted, the raw substring is kept.
				if (vNumber != null) {
					vValue = TelbetixUtility.doubleToCode(vNumber, vLength, vCampo.getNumeroDecimali(), false);
				}
			} else {
				vValue = StringUtility.rightTrim(vValue);
			}
			// The field objects of aCampi are updated in place, and the same objects are returned.
			vCampo.setValore(vValue);
			vResult.addElement(vCampo);
		}
		return vResult;
	}
}
