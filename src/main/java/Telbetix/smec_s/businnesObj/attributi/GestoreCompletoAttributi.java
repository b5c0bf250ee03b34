/*
 * Reads the attributes of a parent object, given by type, parameter and code plus an optional
 * second parent, through one shared AttributiBO using message ATTOGG and function ATT. readAll
 * calls readFirst (method POS) and then readNext (method LET) until iLastElement is set, either by
 * a FINE receipt or by a NetDataFieldException. cercaAttributo makes a single VTS lookup for one
 * attribute code. Every method reuses the same iBO, so any field one call sets and the next does
 * not overwrite carries over.
 */
package Telbetix.smec_s.businnesObj.attributi;

import Telbetix.smec_s.datiBase.GestoreOggettiTelbeTix;
import Telbetix.smec_s.datiBase.OggettoGenerico;
import Telbetix.smec_s.net.NetDataFieldException;
import Telbetix.smec_s.utility.StringUtility;

import java.util.Vector;

/**
 * Classe di gestione attributi per tutti gli attributi privati di un oggetto.
 */
public class GestoreCompletoAttributi extends GestoreOggettiTelbeTix {
	/**
	 * Set by a FINE receipt or a failed read; readAll loops until it is true.
	 */
	boolean iLastElement = false;

	// Il secondo padre consente l'utilizzo di due padri

	String iTipoPadre = null;
	String iParametroPadre = null;
	String iCodicePadre = null;
	/**
	 * The second parent defaults to empty strings rather than null, so the BO always receives a
	 * value for it.
	 */
	String iTipoPadre2 = "";
	String iParametroPadre2 = "";
	String iCodicePadre2 = "";
	/**
	 * Set only by the eight-argument constructor and read only by cercaAttributo.
	 */
	private String iFilePath;

	AttributiBO iBO = new AttributiBO();

	String iConnectionKey = null;

	/** COSTRUTTORE HARD: parametri assoluti */
	public GestoreCompletoAttributi(String aConnectionKey, String aTipoPadre, String aParametroPadre, String aCodicePadre) { 
		super(aConnectionKey, aTipoPadre, aParametroPadre);
		iConnectionKey = aConnectionKey;
		iTipoPadre = aTipoPadre;
		iParametroPadre = aParametroPadre;
		iCodicePadre = aCodicePadre;
	}

	/** COSTRUTTORE SOFT: senza codice padre */ 
	public GestoreCompletoAttributi(String aConnectionKey, String aTipoPadre, String aParametroPadre) {
		// Leaves iCodicePadre null, so readAll, readFirst and readNext all return null; only
		// cercaAttributo does any work.
		super(aConnectionKey, aTipoPadre, aParametroPadre);
		iConnectionKey = aConnectionKey;
		iTipoPadre = aTipoPadre;
		iParametroPadre = aParametroPadre;
	}

	/** Per oggetti che hanno due padri */
	public GestoreCompletoAttributi(String aConnectionKey, String aTipoPadre, String aParametroPadre, String aCodicePadre, String aTipoPadre2, String aParametroPadre2, String aCodicePadre2) {
		this(aConnectionKey, aTipoPadre, aParametroPadre, aCodicePadre);
		iTipoPadre2 = aTipoPadre2;
		iParametroPadre2 = aParametroPadre2;
		iCodicePadre2 = aCodicePadre2;

	}

	/** Per oggetti che hanno due padri e filePath (con proxy)*/
	public GestoreCompletoAttributi(String aConnectionKey, String aTipoPadre, String aParametroPadre, String aCodicePadre, String aTipoPadre2, String aParametroPadre2, String aCodicePadre2, String aFilePath) {
		this(aConnectionKey, aTipoPadre, aParametroPadre, aCodicePadre);
		iTipoPadre2 = aTipoPadre2;
		iParametroPadre2 = aParametroPadre2;
		iCodicePadre2 = aCodicePadre2;
		iFilePath = aFilePath;
	}

	/** Implementa la lettura di tutti gli oggetti. */
	@Override
	public Vector readAll() {
		// Returns null, not an empty vector, when there is no parent code.
		if (iCodicePadre == null)
			return null;
		Vector vResult = new Vector();
		Attributo vFirst = (Attributo) readFirst();
		if (vFirst != null) {
			vResult.addElement(vFirst);
			// For example, POS returns A1, LET returns A2 (not FINE), and LET returns A3 with
			// FINE; the vector then holds A1, A2 and A3, because the record that comes with FINE
			// is kept.
			while (!isLastElement()) {
				Attributo vSucc = (Attributo) readNext();
				if (vSucc != null)  vResult.addElement(vSucc);
			}
		}
		return vResult;
	}

	/** Implementa la lettura del primo elemento. */
	@Override
	public OggettoGenerico readFirst() {
		if (iCodicePadre == null)
			return null;
		iLastElement = false;
		Attributo vResult = null;
		try {
			iBO.setTipoMessaggio("JA");
			iBO.setMessaggio("ATTOGG");
			iBO.setFunzione("ATT");
			iBO.setMetodo("POS");
			iBO.setTipo1(iTipoPadre);
			iBO.setParametro1(iParametroPadre);
			iBO.setCodice1(iCodicePadre);

			// secondo padre
			iBO.setTipo2(iTipoPadre2);
			iBO.setParametro2(iParametroPadre2);
			iBO.setCodice2(iCodicePadre2);

			iBO.execute(iConnectionKey);
			// An empty code together with an empty header means no record was returned.
			if (iBO.getCodice().length() == 0 && iBO.getIntestazione().length() == 0) {
				vResult = null;
			} else {
				vResult = new Attributo(iTipoPadre, iParametroPadre, iBO.getCodice(), iBO.getIntestazione(), iBO);
			}
			// Unlike a plain cursor end, the record received together with FINE is still returned.
			if (iBO.getRicevutaRitorno().equals("FINE"))
				iLastElement = true;
		} catch (NetDataFieldException e) {
		}
		return vResult;
	}

	/** Implementa la lettura del prossimo elemento. */
	@Override
	public OggettoGenerico readNext() {
		if (iCodicePadre == null)
			return null;
		// Reset before each call; a failed call ends the loop.
		iLastElement = false;
		Attributo vResult = null;
		try {
			// The message type is not set here; it relies on "JA" having been set on iBO by
			// readFirst or cercaAttributo.
			iBO.setMessaggio("ATTOGG");
			iBO.setFunzione("ATT");
			iBO.setMetodo("LET");
			iBO.setTipo1(iTipoPadre);
			iBO.setParametro1(iParametroPadre);
			iBO.setCodice1(iCodicePadre);

			// secondo padre
			iBO.setTipo2(iTipoPadre2);
			iBO.setParametro2(iParametroPadre2);
			iBO.setCodice2(iCodicePadre2);

			iBO.execute(iConnectionKey);
			// Builds an Attributo even when code and header are empty, so readAll may collect an
			// empty one.
			vResult = new Attributo(iTipoPadre, iParametroPadre, iBO.getCodice(), iBO.getIntestazione(), iBO);
			if (iBO.getRicevutaRitorno().equals("FINE"))
				iLastElement = true;
		} catch (NetDataFieldException e) {
			// execute or a getter failed before vResult was assigned, so null is returned and
			// readAll stops.
			iLastElement = true;
		}
		return vResult;
	}

	/** Segnala se la lettura e' conclusa. */
	private boolean isLastElement() {
		return iLastElement;
	}

	/* Effettua la ricerca del valore di un attributo */
	public Attributo cercaAttributo(String aCodiceAttributo) {
		Attributo vResult = null;
		try {
			iBO.setTipoMessaggio("JA");
			iBO.setMessaggio("ATTOGG");
			iBO.setFunzione("ATT");
			iBO.setMetodo("VTS");
			iBO.setTipo1(iTipoPadre);
			iBO.setParametro1(iParametroPadre);

			// Without a parent code, Codice1 is left as iBO already holds it.
			if (iCodicePadre != null) iBO.setCodice1(iCodicePadre);

			// secondo padre
			iBO.setTipo2(iTipoPadre2); 
			iBO.setParametro2(iParametroPadre2);
			iBO.setCodice2(iCodicePadre2);

			iBO.setCodice3(aCodiceAttributo);

			// The file path goes to the BO only when it is non-empty.
			if (StringUtility.isNotEmptyString(iFilePath)) iBO.setFilePath(iFilePath);

			iBO.execute(iConnectionKey);
			// Returns null when nothing is found or when the lookup throws.
			if (iBO.getCodice().length() == 0 && iBO.getIntestazione().length() == 0) {
				vResult = null;
			} else {
				vResult = new Attributo(iTipoPadre, iParametroPadre, iBO.getCodice(), iBO.getIntestazione(), iBO);
			}
		} catch (NetDataFieldException e) {
		}
		return vResult;
	}
}
