package Telbetix.smec_s.businnesObj.oggetti;

import Telbetix.smec_s.utility.TelbetixUtility;

/**
 * Tipo e parametro di un oggetto, ricavati dalla stringa unica tipo+parametro (ad esempio "TAABC"
 * = tipo "TA", parametro "ABC").
 */
public class TipoParametro {
	private String iTipo;
	private String iParametro;

	/**
	 * The helper must return at least two elements: the type at index 0 and the parameter at index
	 * 1.
	 */
	public TipoParametro(String aTipoParametro) {
		String[] vTP = TelbetixUtility.getTipoParametroAsVariable(aTipoParametro);
		iTipo = vTP[0];
		iParametro = vTP[1];
	}

	public String getTipo() {
		return iTipo;
	}

	public String getParametro() {
		return iParametro;
	}
}
