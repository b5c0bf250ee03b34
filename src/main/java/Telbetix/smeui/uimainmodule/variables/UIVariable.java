package Telbetix.smeui.uimainmodule.variables;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;

import java.io.Serializable;

/**
 * Variabile di sessione: codice, descrizione, tipo e parametro del valore (come un oggetto), valore
 * e origine (LOC = impostata dal client, INI = letta da file, LIN = letta dal sistema, ...).
 * Le variabili con codice che inizia per SERVER_VAR_PREFIX vivono sul server.
 */
public class UIVariable implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * isServerVar compares case-insensitively, so a code starting with "*srv_" is a server
	 * variable too.
	 */
	public static final String SERVER_VAR_PREFIX = "*SRV_";

	private String iCodVariabile;
	private String iDescrizione = "";
	private String iTipoValore = "";
	private String iParametroValore = "";
	private String iValore = "";
	private String iOrigine = "";

	/**
	 * Only the code is set; every other field stays "".
	 */
	public UIVariable(String aCodVariabile) {
		iCodVariabile = aCodVariabile;
	}

	public UIVariable(String aCodVariabile, String aDescrizione, String aValore) {
		this(aCodVariabile, aDescrizione, "", "", aValore, "");
	}

	public UIVariable(String aCodVariabile, String aDescrizione, String aValore, String aOrigine) {
		this(aCodVariabile, aDescrizione, "", "", aValore, aOrigine);
	}

	public UIVariable(String aCodVariabile, String aDescrizione, String aTipoValore, String aParametroValore, String aValore) {
		this(aCodVariabile, aDescrizione, aTipoValore, aParametroValore, aValore, "");
	}

	/**
	 * Null arguments other than the code become "", so only getCodVariabile can return null.
	 */
	public UIVariable(String aCodVariabile, String aDescrizione, String aTipoValore, String aParametroValore, String aValore, String aOrigine) {
		iCodVariabile = aCodVariabile;
		iDescrizione = aDescrizione == null ? "" : aDescrizione;
		iTipoValore = aTipoValore == null ? "" : aTipoValore;
		iParametroValore = aParametroValore == null ? "" : aParametroValore;
		iValore = aValore == null ? "" : aValore;
		iOrigine = aOrigine == null ? "" : aOrigine;
	}

	public static boolean isServerVar(String aCodVariabile) {
		// A null code is never a server variable.
		return aCodVariabile != null && aCodVariabile.toUpperCase().startsWith(SERVER_VAR_PREFIX);
	}

	public boolean isServerVar() {
		return isServerVar(iCodVariabile);
	}

	public String getCodVariabile() {
		return iCodVariabile;
	}

	public String getDescrizione() {
		return iDescrizione;
	}

	public String getTipoValore() {
		return iTipoValore;
	}

	public String getParametroValore() {
		return iParametroValore;
	}

	public String getValore() {
		return iValore;
	}

	/**
	 * Null becomes "", keeping getValore non-null.
	 */
	public void setValore(String aValore) {
		iValore = aValore == null ? "" : aValore;
	}

	public String getOrigine() {
		return iOrigine;
	}

	/**
	 * Il valore come oggetto del tipo e parametro della variabile, con la descrizione come testo.
	 */
	public Oggetto getValoreAsOggetto() {
		return new Oggetto(iTipoValore, iParametroValore, iValore, iDescrizione);
	}

	@Override
	public String toString() {
		return iCodVariabile + "=" + iValore;
	}
}
