package Telbetix.smec_s.businnesObj.attributi;

import Telbetix.smec_s.datiBase.OggettoTelbeTix;
import Telbetix.smec_s.net.NetDataFieldException;
import Telbetix.smec_s.utility.StringUtility;

/**
 * Classe che modella l'attributo di un'oggetto del programma.
 *
 */
public class Attributo extends OggettoTelbeTix {
	/**
	 * All fields stay null until set, either by the BO constructor or by the setters.
	 */
	String iData = null;
	String iValore = null;
	String iNumAttributo = null;
	String iDataInizioValidita = null;
	String iDataFineValidita = null;
	String iTipoValore = null;
	String iParametroValore = null;
	String iCategoria = null;
	String iLivello = null;
	String iDeviazione = null;
	String iDecodifica = null;

	/** COSTRUTTORE BASE */
	public Attributo(String aTipoPadre, String aParametroPadre, String aCodice, String aDescrizione) {
		// The parent's type and parameter are concatenated to form the object parameter, with
		// fixed type "OA".
		super("OA", aTipoPadre + aParametroPadre, aCodice, aDescrizione, true);
	}

	/** COSTRUTTORE PARAMETRICO: legge i dati dal BO */
	public Attributo(String aTipoPadre, String aParametroPadre, String aCodice, String aDescrizione, AttributiBO aBO) {
		this(aTipoPadre, aParametroPadre, aCodice, aDescrizione);

		try {
			iData = aBO.getData();
			iNumAttributo = aBO.getNumAttributo();
			iDataInizioValidita = aBO.getDataInizioValidita();
			iDataFineValidita = aBO.getDataFineValidita();
			iTipoValore = aBO.getTipo();
			iParametroValore = aBO.getParametro();
			iCategoria = aBO.getCategoria();
			iLivello = aBO.getLivello();
			iDeviazione = aBO.getDeviazione();
			iDecodifica = aBO.getDecodifica();
			// With no value type, a non-empty decoding wins over the raw value; typed values
			// always use the raw value.
			if (StringUtility.isEmptyString(iTipoValore)) {
				if (!StringUtility.isEmptyString(iDecodifica))
					iValore = iDecodifica;
				else
					iValore = aBO.getValore();
			} else {
				iValore = aBO.getValore();
			}
		} catch (NetDataFieldException e) {}
	}

	/** Imposta la data dell'attributo. */
	public void setData(String aData) {
		iData = aData;
	}

	/** Imposta il valore dell'attributo. */
	public void setValore(String aValore) {
		iValore = aValore;
	}

	/** Imposta il numero di attributo. */
	public void setNumAttributo(String aNumAttributo) {
		iNumAttributo = aNumAttributo;
	}

	/** Imposta la data inizio validità dell'attributo. */
	public void setDataInizioValidita(String aDataInizioValidita) {
		iDataInizioValidita = aDataInizioValidita;
	}

	/** Imposta la data fine validità dell'attributo. */
	public void setDataFineValidita(String aDataFineValidita) {
		iDataFineValidita = aDataFineValidita;
	}

	/** Imposta il tipo valore dell'attributo. */
	public void setTipoValore(String aTipoValore) {
		iTipoValore = aTipoValore;
	}

	/** Imposta il parametro valore dell'attributo. */
	public void setParametroValore(String aParametroValore) {
		iParametroValore = aParametroValore;
	}

	/** Imposta la categoria dell'attributo. */
	public void setCategoria(String aCategoria) {
		iCategoria = aCategoria;
	}

	/** Imposta il livello dell'attributo. */
	public void setLivello(String aLivello) {
		iLivello = aLivello;
	}

	/** Imposta la deviazione dell'attributo. */
	public void setDeviazione(String aDeviazione) {
		iDeviazione = aDeviazione;
	}

	/** Imposta la decodifica dell'attributo. */
	public void setDecodifica(String aDecodifica) {
		iDecodifica = aDecodifica;
	}

	/** Restituisce la data dell'attributo. */
	public String getData() {
		return iData;
	}

	/** Restituisce il valore dell'attributo. */
	public String getValore() {
		return iValore;
	}

	/** Restituisce il numero di attributo. */
	public String getNumAttributo() {
		return iNumAttributo;
	}

	/** Restituisce la data inizio validità dell'attributo. */
	public String getDataInizioValidita() {
		return iDataInizioValidita;
	}

	/** Restituisce la data fine validità dell'attributo. */
	public String getDataFineValidita() {
		return iDataFineValidita;
	}

	/** Restituisce il tipo valore dell'attributo. */
	public String getTipoValore() {
		return iTipoValore;
	}

	/** Restituisce parametro valore dell'attributo. */
	public String getParametroValore() {
		return iParametroValore;
	}

	/** Restituisce la categoria dell'attributo. */
	public String getCategoria() {
		return iCategoria;
	}

	/** Restituisce il livello dell'attributo. */
	public String getLivello() {
		return iLivello;
	}

	/** Restituisce la deviazione dell'attributo. */
	public String getDeviazione() {
		return iDeviazione;
	}

	/** Restituisce la decodifica dell'attributo. */
	public String getDecodifica() {
		return iDecodifica;
	}

	/** Restituisce sempre il sottotipo attributo */
	@Override
	public int getSubtipoOggetto() {
		// Fixed subtype 4 marks attributes among OggettoTelbeTix subtypes.
		return 4;
	}

	@Override
	public String toString() {
		// iCodice is inherited from OggettoTelbeTix.
		return iCodice + ": " + this.getDescrizione();
	}
}
