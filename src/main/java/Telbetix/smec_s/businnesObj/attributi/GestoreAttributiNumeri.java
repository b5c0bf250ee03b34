package Telbetix.smec_s.businnesObj.attributi;

import Telbetix.smec_s.datiBase.GestoreOggettiTelbeTix;
import Telbetix.smec_s.datiBase.OggettoGenerico;
import Telbetix.smec_s.net.NetDataFieldException;

import java.util.Vector;

/**
 * Classe di gestione attributi.
 */
public class GestoreAttributiNumeri extends GestoreOggettiTelbeTix {
	boolean iLastElement = false;

	String iTipoObj; // Nuovo Tipo
	String iParametroObj; // Nuovo Parametro
	String iCodiceObj; // Nuovo Codice
	String iTipoObj2;	// Eventuale ulteriore oggetto padre dell'attributo
	String iParametroObj2;
	String iCodiceObj2;
	AttributiBO iBO;
	String iConnectionKey = null;

	/**
	 * COSTRUTTORE DI DEFAULT
	 */
	public GestoreAttributiNumeri(String aConnectionKey, String aTipoObj, String aParametroObj, String aCodiceObj, String aTipoObj2, String aParametroObj2, String aCodiceObj2) {
		super(aConnectionKey, aTipoObj, aParametroObj);
		iTipoObj = aTipoObj;
		iParametroObj = aParametroObj;
		iCodiceObj = aCodiceObj;
		iTipoObj2 = aTipoObj2;
		iParametroObj2 = aParametroObj2;
		iCodiceObj2 = aCodiceObj2;
		iConnectionKey = aConnectionKey;

	}

	/** Effettua la ricerca di tutti i valori associati all'attributo. */
	public Vector leggiValoriAttributo(String aCodiceAttributo) {
		// Each search builds a new BO, so a previous search's fields do not carry over; readAll
		// then reuses it.
		iBO = new AttributiBO();
		iBO.setTipoMessaggio("JA");
		iBO.setMessaggio("VENATT");
		iBO.setFunzione("SCAOGG");
		iBO.setTipo1("OA");
		// Parameter is parent type plus parent parameter, both upper-cased; a null type or
		// parameter throws here.
		iBO.setParametro1(iTipoObj.toUpperCase() + iParametroObj.toUpperCase());
		iBO.setCodice1(aCodiceAttributo);
		iBO.setCodice2(iCodiceObj);

		// opzionale: ulteriore oggetto padre
		iBO.setTipo3(iTipoObj2);
		iBO.setParametro3(iParametroObj2);
		iBO.setCodice3(iCodiceObj2);

		return readAll();
	}

	/** Effettua la ricerca di tutti i valori utilizzati dell'attributo. */
	public Vector leggiValoriUtilizzati(String aCodiceAttributo) {
		iBO = new AttributiBO();
		iBO.setTipoMessaggio("JA");
		iBO.setMessaggio("VENATT");
		iBO.setFunzione("SCAUTI");
		iBO.setTipo1("OA");
		iBO.setParametro1(iTipoObj.toUpperCase() + iParametroObj.toUpperCase());
		iBO.setCodice1(aCodiceAttributo);

		// opzionale: ulteriore oggetto padre
		iBO.setTipo3(iTipoObj2);
		iBO.setParametro3(iParametroObj2);
		iBO.setCodice3(iCodiceObj2);

		return readAll();
	}

	/** Effettua la ricerca di tutti i valori possibili per l'attributo. */
	public Vector leggiValoriPossibili(String aCodiceAttributo) {
		iBO = new AttributiBO();
		iBO.setTipoMessaggio("JA");
		iBO.setMessaggio("VENATT");
		iBO.setFunzione("SCATUT");
		iBO.setTipo1("OA");
		iBO.setParametro1(iTipoObj.toUpperCase() + iParametroObj.toUpperCase());
		iBO.setCodice1(aCodiceAttributo);

		// opzionale: ulteriore oggetto padre
		iBO.setTipo3(iTipoObj2);
		iBO.setParametro3(iParametroObj2);
		iBO.setCodice3(iCodiceObj2);

		return readAll();
	}

	/** Implementa la lettura di tutti gli oggetti. */
	@Override
	public Vector readAll() {
		// Stops when the server answers "FINE" or a read fails; a null element with no FINE is
		// skipped and reading continues.
		Vector vResult = new Vector();
		Attributo vFirst = (Attributo) readFirst();
		if (vFirst != null) {
			vResult.addElement(vFirst);
			while (!isLastElement()) {
				Attributo vSucc = (Attributo) readNext();
				if (vSucc != null)
					vResult.addElement(vSucc);
			}

		}
		return vResult;
	}

	/** Implementa la lettura del primo elemento. */
	@Override
	public OggettoGenerico readFirst() {
		iLastElement = false;
		Attributo vResult = null;
		try {
			iBO.setMetodo("POS");
			iBO.execute(iConnectionKey);
			// An empty code and header means no element, even if the call succeeded.
			if (iBO.getCodice().length() == 0 && iBO.getIntestazione().length() == 0) {
				vResult = null;
			} else {
				vResult = new Attributo(iTipoObj, iParametroObj, iBO.getCodice(), iBO.getIntestazione(), iBO);
			}
			// A "FINE" reply discards the element just read, so the record delivered with FINE is
			// never returned.
			if (!iBO.getRicevutaRitorno().equals("FINE")) {
				return vResult;
			} else {
				iLastElement = true;
				return null;
			}
		} catch (NetDataFieldException e) {
			// On a field error the element built so far (or null) is returned and iLastElement is
			// left unchanged.
			return vResult;
		}
	}

	/** Implementa la lettura del prossimo elemento. */
	@Override
	public OggettoGenerico readNext() {
		Attributo vResult = null;
		try {
			iBO.setMetodo("LET");
			iBO.execute(iConnectionKey);
			vResult = new Attributo(iTipoObj, iParametroObj, iBO.getCodice(), iBO.getIntestazione(), iBO);
			if (!iBO.getRicevutaRitorno().equals("FINE")) {
				return vResult;
			} else {
				iLastElement = true;
				return null;
			}
		} catch (NetDataFieldException e) {
			iLastElement = true;
			return vResult;
		}
	}

	/** Segnala se la lettura e' conclusa. */
	private boolean isLastElement() {
		return iLastElement;
	}
}
